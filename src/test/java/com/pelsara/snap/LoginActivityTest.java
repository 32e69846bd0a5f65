/*
 * Robolectric tests for the sign-in screen, run against whatever AppHost.start() sets up before
 * each test. Most tests launch LoginActivity the way the launcher does, then fill in and submit
 * the form through type(). They check four things: field validation, a successful sign-in that
 * stores the member's data and opens MainActivity, the error dialog for a wrong password or a lost
 * connection, and what happens when storage permission is missing. Sign-in runs asynchronously, so
 * results are awaited with AppHost.waitUntil before they are asserted.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelsara.snap.cws.DataManager;
import com.pelsara.snap.cws.StringOperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Builds the same MAIN/LAUNCHER intent the home screen sends; setup() runs create, start and
     * resume, so the form's views exist when this returns.
     */
    private LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /**
     * Both fields must be filled before the click, because the click handler reads them at that
     * moment.
     */
    private void type(LoginActivity login, String name, String password) {
        ((TextView) login.findViewById(R.id.sign_in_name_text_view)).setText(name);
        ((TextView) login.findViewById(R.id.password_text_view)).setText(password);
        // Every test that signs in goes through this click, so changing the button's id or handler
        // affects them all.
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void launcherShowsTheSignInForm() {
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.login_form).isShown());
        assertTrue(login.findViewById(R.id.sign_in_name_text_view).isShown());
        assertTrue(login.findViewById(R.id.password_text_view).isShown());
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());
    }

    @Test
    public void fieldChecksRefuseAnEmptyAndAThreeLetterName() {
        LoginActivity login = launch();
        TextView name = login.findViewById(R.id.sign_in_name_text_view);
        // An empty name and the three-letter name "abc" are both refused with the same sign-in
        // error text on the name field.
        type(login, "", AppHost.PASSWORD);
        assertEquals(login.getString(R.string.sign_in_error_message), name.getError());
        type(login, "abc", AppHost.PASSWORD);
        assertEquals(login.getString(R.string.sign_in_error_message), name.getError());
        // A valid name with the short password "abc" must put an error on the password field
        // instead.
        type(login, AppHost.USER, "abc");
        assertNotNull(((TextView) login.findViewById(R.id.password_text_view)).getError());
        assertTrue(login.findViewById(R.id.login_form).isShown());
        // A refused form never starts another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInStoresTheMembersDataAndOpensTheMainScreen() {
        LoginActivity login = launch();
        type(login, AppHost.USER, AppHost.PASSWORD);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still finds it.
        AppHost.waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppHost.USER, StoreUserInformation.getUserName(login));
        // The server key kept in preferences and the one held by DataManager must be the same
        // value after sign-in.
        assertEquals(StoreUserInformation.getServerKey(login), DataManager.getInstance(login).serverKey);
        assertEquals(1600, DataManager.getInstance(login).maxPhotoWidth);
        // These counts (2 frames, 1 guest frame, 1 group, 2 albums) and the 1600 photo width come
        // from the replies AppHost serves.
        assertEquals(2, StoreUserInformation.getframes().size());
        assertEquals(1, StoreUserInformation.getGuestFrames().size());
        assertEquals(1, StoreUserInformation.getGroups().size());
        assertEquals(2, StoreUserInformation.retriveSharedPreferencesAlbumsWithThumbnails(login).size());
        assertEquals(AppHost.USER, new PrefManagerLogin(login).getUsername());
        // The saved password is the MD5 hash of the typed one, never the plain text.
        assertEquals(StringOperations.md5Hash(AppHost.PASSWORD), new PrefManagerLogin(login).getPassword());
    }

    @Test
    public void wrongPasswordShowsTheSignInError() {
        LoginActivity login = launch();
        type(login, AppHost.USER, "wrong-password");
        AppHost.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password must show the same message as the field checks, but in a dialog, and
        // must stay on the sign-in screen.
        assertEquals(login.getString(R.string.sign_in_error_message), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLostConnectionAtEachStepOfSignInShowsAnErrorAndTheFormAgain() throws Exception {
        for (int request = 1; request <= 3; request++) {  // login, destinations, albums
            // Restarting AppHost each round means the request count for stopServerAtRequest begins
            // again from the first request.
            AppHost.start();
            LoginActivity login = launch();
            // ShadowAlertDialog's latest dialog can outlive a round, so the wait below looks for a
            // dialog different from this one.
            AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
            AppHost.stopServerAtRequest(request);
            type(login, AppHost.USER, AppHost.PASSWORD);
            AppHost.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != earlier);
            // After the failure the form must be visible again and the progress view hidden,
            // whichever step failed.
            assertTrue(login.findViewById(R.id.login_form).isShown());
            assertFalse(login.findViewById(R.id.login_progress).isShown());
        }
    }

    @Test
    public void savedCredentialsSignInByThemselves() {
        // Storing the name and hashed password before launch makes LoginActivity sign in without
        // typing, reaching MainActivity as if the form had been submitted.
        new PrefManagerLogin(AppHost.app()).saveLoginDetails(AppHost.USER, StringOperations.md5Hash(AppHost.PASSWORD));
        LoginActivity login = launch();
        AppHost.waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionTheRequestFollowsAndADenialShowsTheErrorScreen() {
        // With storage reading denied, a sign-in whose credentials are accepted asks for
        // permissions instead of opening the main screen.
        shadowOf(AppHost.app()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = launch();
        type(login, AppHost.USER, AppHost.PASSWORD);
        AppHost.waitUntil("the permission request", () -> shadowOf(login).getLastRequestedPermission() != null);
        assertEquals(203, shadowOf(login).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Grant results follow the Android constants (0 granted, -1 denied), so here the first
        // requested permission is granted and the other two are refused, which must lead to
        // ErrorActivity.
        login.onRequestPermissionsResult(203, asked, new int[]{0, -1, -1});
        assertEquals(ErrorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
