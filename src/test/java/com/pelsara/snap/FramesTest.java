/*
 * Robolectric tests that drive a signed-in main screen through the drawer pages of the seeded
 * "Kitchen Frame". Each test starts from a freshly seeded AppHost, opens the frame's info page,
 * clicks rows of its list and reads the shown text through AppHost.screenText or the newest
 * dialog. Server replies arrive on the main looper, so each check waits on it through
 * AppHost.waitUntil. The expected counts, photo names and setting texts come from the photo
 * service's seeded data.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.snap.cws.FrameSetting;
import com.pelsara.snap.cws.FrameSettingOption;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FramesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // start must come before signIn, because it resets the web service singleton and the
        // stored user state that signing in fills.
        AppHost.start();
        main = AppHost.signIn();
        AppHost.clickDrawer(main, "My Photos", "Kitchen Frame");
        // Waits for both the fragment type and its view, since clickRow and drawerText read
        // getView().
        AppHost.waitUntil("the frame info", () -> drawerFragment() instanceof FrameInfoFragment && drawerFragment().getView() != null);
    }

    private Fragment drawerFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private void clickRow(int row) {
        ((ListView) drawerFragment().getView().findViewById(R.id.listView)).performItemClick(null, row, 0);
        // A condition that is already true skips the loop, so this only runs the main looper's
        // pending work once.
        AppHost.waitUntil("the main looper", () -> true);
    }

    private String drawerText() {
        return AppHost.screenText(drawerFragment().getView());
    }

    private RecyclerView grid() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PictureGridFragment);
        RecyclerView grid = shown.getView().findViewById(R.id.recyclerviewGrid);
        // The grid fills only after the photo reply arrives, so an empty adapter means not ready
        // yet.
        AppHost.waitUntil("the grid's photos", () -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    private static String dialogText() {
        // Only the newest dialog is read, so each check sees the message from the click just
        // before it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void frameInfoShowsNowShowingAndNewPhotosCounts() {
        assertEquals("Kitchen Frame", ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.nav_view_toolbar)).getTitle().toString());
        String info = drawerText();
        // The 2 and 1 here match the sizes of the now-showing and inbox grids checked in the next
        // test.
        assertTrue(info, info.contains("Now showing\n2\n") && info.contains("New Photos\n1\n") && info.contains("Invite a Guest") && info.contains("Settings"));
    }

    @Test
    public void nowShowingAndNewPhotosOpenTheFramesGrids() {
        // Row 0 opens the frame's now-showing grid and row 1 its inbox; photoName holds the
        // content id the server returns.
        clickRow(0);
        RecyclerView nowShowing = grid();
        assertEquals(2, nowShowing.getAdapter().getItemCount());
        assertEquals("c2001", ((RecyclerGridAdapter) nowShowing.getAdapter()).images.get(0).photoName);

        // Back must return to the frame info page before row 1 can be clicked there.
        main.onBackPressed();
        AppHost.waitUntil("the frame info", () -> drawerFragment() instanceof FrameInfoFragment);
        clickRow(1);
        RecyclerView inbox = grid();
        assertEquals(1, inbox.getAdapter().getItemCount());
        assertEquals("c2003", ((RecyclerGridAdapter) inbox.getAdapter()).images.get(0).photoName);
    }

    @Test
    public void inviteAGuestChecksTheFieldsAndShowsTheServersMessage() {
        clickRow(2);
        assertTrue(drawerFragment() instanceof InviteGuestFragment);
        ClearableEditText firstName = drawerFragment().getView().findViewById(R.id.inviteGuest_editTxtFirstName);
        ClearableEditText email = drawerFragment().getView().findViewById(R.id.inviteGuest_editTxtEmail);
        drawerFragment().getView().findViewById(R.id.inviteGuest_button).performClick();
        // The first-name check runs before the email check, so an empty form reports the name
        // first.
        assertEquals("Please enter First Name.", dialogText());
        firstName.setText("Robin");
        drawerFragment().getView().findViewById(R.id.inviteGuest_button).performClick();
        assertEquals("Please enter a valid email address.", dialogText());

        email.setText("robin@example.com");
        drawerFragment().getView().findViewById(R.id.inviteGuest_button).performClick();
        // Passes once the server's reply dialog includes the guest's first name.
        AppHost.waitUntil("the server's answer", () -> dialogText().contains("Robin"));
    }

    @Test
    public void theInviteFormTakesATouchWithNoFocusAndALeaveBeforeTheReply() {
        clickRow(2);
        android.view.View form = drawerFragment().getView();
        if (main.getCurrentFocus() != null) {
            main.getCurrentFocus().clearFocus();
        }
        long time = SystemClock.uptimeMillis();
        // The form gets a touch while no view has focus; the test asserts nothing about it beyond
        // not failing.
        form.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));

        ((ClearableEditText) form.findViewById(R.id.inviteGuest_editTxtFirstName)).setText("Robin");
        ((ClearableEditText) form.findViewById(R.id.inviteGuest_editTxtEmail)).setText("robin@example.com");
        // Tracking starts before the click so the invite request is in the set; the set empties
        // only once its reply is handed to the app.
        Set<Object> sent = AppHost.requestsFromNowOn();
        form.findViewById(R.id.inviteGuest_button).performClick();
        // Leaving the form before the reply arrives must still bring back the frame info page.
        main.onBackPressed();
        AppHost.waitUntil("the invitation's reply", sent::isEmpty);
        assertTrue(drawerFragment() instanceof FrameInfoFragment);
    }

    @Test
    public void settingsListTheFourSettingsAndChoosingAnOptionSavesIt() {
        clickRow(3);
        AppHost.waitUntil("the settings", () -> drawerText().contains("Transition"));
        String settings = drawerText();
        assertTrue(settings, settings.contains("Picture Interval\n1 minute") && settings.contains("Display On Time\n7:00 AM")
                && settings.contains("Display Off Time\n10:00 PM") && settings.contains("Transition\nFade"));

        ((ListView) drawerFragment().getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        AppHost.waitUntil("the options", () -> drawerFragment() instanceof FrameSettingOptionsFragment && drawerFragment().getView() != null);
        ListView options = drawerFragment().getView().findViewById(R.id.listView);
        // The first setting, Picture Interval, offers five choices, starting at 10 seconds; index
        // 3 is the one chosen.
        assertEquals(5, options.getCount());
        assertEquals("10 seconds", options.getItemAtPosition(0));
        options.performItemClick(null, 3, 0);

        final ArrayList<FrameSetting> fromServer = new ArrayList<>();
        PELSARAFramePhotoCollection frame = StoreUserInformation.getframes().get(0);
        // Each pass sends a fresh settings request, waits for its reply in a nested waitUntil, and
        // then checks whether option 3 of the first setting is marked selected on the server.
        AppHost.waitUntil("the server to keep it", () -> {
            PELSARAWebServices.getInstance(main).getReceiverSettingsRequest(AppHost.USER, StoreUserInformation.getServerKey(main), frame,
                    new PELSARAWebServicesInterface.GetReceiverSettingsListener() {
                        @Override
                        public void getReceiverSettingsSuccesful(PELSARAFramePhotoCollection f, ArrayList<FrameSetting> settingsList) {
                            fromServer.clear();
                            fromServer.addAll(settingsList);
                        }

                        @Override
                        public void getReceiverSettingsFailed(PELSARAFramePhotoCollection f, String message) {
                        }
                    });
            AppHost.waitUntil("the settings reply", () -> !fromServer.isEmpty());
            return fromServer.get(0).options.get(3).selected;
        });
        android.view.View row = options.getChildAt(3);
        // The arrow marks only the chosen row: it is visible on row 3 and invisible on row 2.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.imgArrowHolder).getVisibility());
        assertEquals(android.view.View.INVISIBLE, options.getChildAt(2).findViewById(R.id.imgArrowHolder).getVisibility());
    }

    @Test
    public void settingsListEveryCachedSetting() {
        ArrayList<FrameSetting> cached = new ArrayList<>();
        // Five settings are cached, one more than the four listed from the server, each with a
        // single option named High.
        for (String name : new String[]{"Picture Interval", "Display On Time", "Display Off Time", "Transition", "Brightness"}) {
            FrameSettingOption option = new FrameSettingOption();
            option.optionName = "High";
            cached.add(new FrameSetting(name, name, new ArrayList<>(Collections.singletonList(option))));
        }
        // The settings are saved under the frame's name, and the list is checked right after the
        // click, with no wait for a settings reply.
        StoreUserInformation.saveFrameSettings(main, cached, "Kitchen Frame");
        clickRow(3);
        assertTrue(drawerText(), drawerText().contains("Transition\nHigh") && drawerText().contains("Brightness\nHigh"));
    }
}
