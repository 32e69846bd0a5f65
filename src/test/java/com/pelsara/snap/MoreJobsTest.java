/*
 * Robolectric tests for jobs reached from a signed-in main screen or from the sign-in and
 * permission screens. They cover editing a photo in the viewer and sending the edited copy, photos
 * shared to the app through LoginActivity, and the camera action. They also cover the settings
 * cache size, the sign-out cleanup, and ErrorActivity's storage permission flow. Started
 * activities are taken from Robolectric's shadows and driven by hand, including results that are
 * fed back with receiveResult. The static storage "never ask again" flag is reset before each test
 * because one test sets it.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.StringOperations;
import com.pelsara.snap.cws.imageUtils.MemoryCache;
import com.util.Constants;
import com.util.PictureUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;

/**
 * A tall screen lets drawer and settings lists lay out every row, so rows such as Sign Out can be
 * found by their text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MoreJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // A static flag outlives a single test; afterNeverAskAgain sets it to true, and the other
        // tests expect the first-time permission path.
        Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN = false;
    }

    /**
     * Opens the Gallery, its first bucket and the first photo, then returns the viewer started by
     * that tap.
     */
    private PhotoViewerActivity galleryViewer(MainActivity main) {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        AppHost.waitUntil("the grid", () -> main.findViewById(R.id.recyclerviewGrid) != null);
        RecyclerView grid = main.findViewById(R.id.recyclerviewGrid);
        AppHost.waitUntil("the grid's photos", () -> grid.getChildCount() > 0);
        AppHost.tap(grid, 0, false);
        return AppHost.startNext(main, PhotoViewerActivity.class);
    }

    private static String title(PhotoViewerActivity viewer) {
        return ((TextView) viewer.getActionBar().getCustomView().findViewById(R.id.picture_viewer_Title)).getText().toString();
    }

    @Test
    public void customizeAddsTheEditedCopyWhichSendCarriesAndBackAsksAboutIt() {
        PhotoViewerActivity viewer = galleryViewer(AppHost.signIn());
        assertEquals("1 of 1", title(viewer));
        SendTest.findText(viewer.getWindow().getDecorView(), "Customize").performClick();
        ShadowActivity.IntentForResult editing = shadowOf(viewer).getNextStartedActivityForResult();
        // Running the editor activity on the intent it was started with; the assert below checks
        // it finishes with RESULT_OK, and its result intent is then handed back to the viewer.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editing.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(viewer).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The edited copy is added as a new page, so one photo becomes "2 of 2".
        assertEquals("2 of 2", title(viewer));

        viewer.findViewById(R.id.btnViewSend).performClick();
        Intent upload = shadowOf(viewer).getNextStartedActivity();
        // The upload intent carries the edited copy separately, as exactly one customized photo
        // whose file is not empty.
        ArrayList<DevicePhoto> customized = upload.getParcelableArrayListExtra(viewer.getString(R.string.customized_photos_key));
        assertEquals(1, customized.size());
        assertTrue(customized.get(0).isCustomized());
        assertTrue(new File(customized.get(0).getUri().getPath()).length() > 0);

        // Back with an edited copy pending asks for confirmation; the positive button finishes the
        // viewer.
        SendTest.findText(viewer.getActionBar().getCustomView(), "Back").performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the viewer to close", viewer::isFinishing);
    }

    @Test
    public void customizeOpensAPhotoKnownByItsPathAndNothingForAPictureNotFetched() {
        MainActivity main = AppHost.signIn();
        // A gallery photo as PictureUtil lists it: its content URI kept as the file path, no URI.
        DevicePhoto byPath = PictureUtil.getListOfLocalGalleryPictures(main, "Holidays").get(0);
        PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
        album.setAlbumId("a101");
        album.setAlbumName("Summer Trip");
        StoreUserInformation.saveCurrentAlbum(main, album);
        // A photo with content id c1009, which the server does not serve, in the stored current
        // album.
        DevicePhoto notFetched = new DevicePhoto("removed.jpg", "c1009");
        main.selectedPhotoToDisplayInViewer(new ArrayList<>(Arrays.asList(byPath, notFetched)), byPath, false, false, "Summer Trip", new HashMap());
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);

        SendTest.findText(viewer.getWindow().getDecorView(), "Customize").performClick();
        ShadowActivity.IntentForResult editing = shadowOf(viewer).getNextStartedActivityForResult();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editing.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        SendTest.findText(viewer.getWindow().getDecorView(), "Customize").performClick();
        ShadowActivity.IntentForResult next = shadowOf(viewer).getNextStartedActivityForResult();
        assertTrue(next == null || !next.intent.getComponent().getClassName().equals(PhotoEditorActivity.class.getName()));
    }

    @Test
    public void photosSharedToTheAppPassSignInAndOpenInTheViewer() {
        // Saved credentials let LoginActivity sign in by itself while holding the shared intent.
        new PrefManagerLogin(AppHost.app()).saveLoginDetails(AppHost.USER, StringOperations.md5Hash(AppHost.PASSWORD));
        // The content id is the gallery file path's hash with the sign bit cleared by the mask, so
        // it is never negative.
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                String.valueOf(new File(AppHost.galleryFile("IMG_0100.jpg")).getPath().hashCode() & 0x7fffffff));
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo)
                .setClass(AppHost.app(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shared).setup().get();
        AppHost.waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The shared photo travels through MainActivity, which opens the viewer on it alone ("1 of
        // 1") with the same URI.
        MainActivity main = AppHost.startNext(login, MainActivity.class);
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        assertEquals("1 of 1", title(viewer));
        DevicePhoto selected = viewer.getIntent().getParcelableExtra(viewer.getString(R.string.selected_photo_key));
        assertEquals(photo, selected.getUri());
    }

    @Test
    public void theCameraActionOpensTheTakenPictureInTheViewer() throws Exception {
        MainActivity main = AppHost.signIn();
        ((Toolbar) main.findViewById(R.id.content_view_toolbar)).getMenu().performIdentifierAction(R.id.action_camera, 0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names the file the camera should write; copying a gallery picture
        // there stands in for the camera's output before the result is delivered.
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(AppHost.galleryFile("IMG_0001.jpg")).toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        DevicePhoto taken = viewer.getIntent().getParcelableExtra(viewer.getString(R.string.selected_photo_key));
        // The taken picture reaches the viewer by its file path and is treated as a gallery photo.
        assertEquals(picture.getAbsolutePath(), taken.getFilePath());
        assertTrue(viewer.getIntent().getBooleanExtra(viewer.getString(R.string.is_gallery), false));
    }

    @Test
    public void withoutCameraPermissionTheCameraActionAsksForIt() {
        MainActivity main = AppHost.signIn();
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA);
        ((Toolbar) main.findViewById(R.id.content_view_toolbar)).getMenu().performIdentifierAction(R.id.action_camera, 0);
        // With camera permission denied, the action requests it under the camera request code and
        // starts no capture.
        assertEquals(Constants.PREMISSION_CAMERA_RESULT_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(next == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));
    }

    @Test
    public void settingsShowTheCacheSizeAndClearCacheEmptiesIt() {
        MainActivity main = AppHost.signIn();
        AppHost.waitUntil("the album thumbnails", () -> MemoryCache.getInstance().get("Summer Trip_c1001_thumbnail") != null
                && MemoryCache.getInstance().get("Family_c1004_thumbnail") != null);
        // A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, and 4,000,000 / 1024 = 3906, so the
        // cache size is at least 3906 in these units.
        MemoryCache.getInstance().put("picture", Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        AppHost.clickDrawer(main, "ACCOUNT", "Settings");
        TextView size = main.findViewById(R.id.textViewmemoryCacheSize);
        assertTrue(MemoryCache.getInstance().size() >= 3906);
        // Settings show the cache size divided by 1000 followed by " MB"; Clear Cache brings both
        // the text and the cache to zero.
        assertEquals(MemoryCache.getInstance().size() / 1000f + " MB", size.getText().toString());
        main.findViewById(R.id.clear_cache_item).performClick();
        assertEquals("0 MB", size.getText().toString());
        assertEquals(0, MemoryCache.getInstance().size());
    }

    @Test
    public void aSettingsRowReusedForAnotherPositionDropsTheCacheRowsParts() {
        ListView parent = new ListView(AppHost.app());
        CustomListViewAdapter adapter = new CustomListViewAdapter(AppHost.app(), new String[]{"", "Facebook photos", "", "Clear Cache"},
                "MainSettingsFragment", null, null, new ArrayList<>());
        // The view built for position 3 ("Clear Cache") is passed back as the convert view for
        // position 2, as a ListView does when it recycles rows.
        View row = adapter.getView(2, adapter.getView(3, null, parent), parent);
        TextView second = row.findViewById(R.id.listItem_label_2);
        // The reused row must lose the cache row's second label and its click listener and show
        // the arrow again.
        assertEquals("", second.getText().toString());
        assertFalse(second.hasOnClickListeners());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgArrowHolder).getVisibility());
    }

    @Test
    public void signOutClearsFilesPreferencesAndSentPhotosAndShowsSignIn() throws Exception {
        MainActivity main = AppHost.signIn();
        File pictures = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "com.pelsara.snap/album/x");
        pictures.getParentFile().mkdirs();
        // A file under the app's Pictures folder and a sent-photo entry give the sign-out
        // something to clear.
        Files.write(pictures.toPath(), new byte[]{1});
        StoreUserInformation.getSentPhotos().put(new DevicePhoto("1", "a.jpg"), "Family");
        ((View) SendTest.findText(main.findViewById(R.id.navigation_drawer), "Sign Out").getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing happens after the dialog is confirmed, so the test waits for the file to
        // disappear before checking the rest.
        AppHost.waitUntil("the sign-out", () -> !pictures.exists());
        assertNull(StoreUserInformation.getUserName(main));
        assertTrue(new PrefManagerLogin(main).isUserLogedOut());
        assertTrue(StoreUserInformation.getSentPhotos().isEmpty());
        // The sign-in screen is started with FLAG_ACTIVITY_CLEAR_TOP, and the screen it opens has
        // an empty name field and no automatic sign-in.
        assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginActivity login = AppHost.startNext(main, LoginActivity.class);
        assertEquals("", ((TextView) login.findViewById(R.id.sign_in_name_text_view)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void permissionScreenAsksAgainAndAGrantGoesOnToSignIn() {
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage reading denied, ErrorActivity offers "Grant Access", and the button
        // requests permission again under the storage request code.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        TextView button = error.findViewById(R.id.btnGoToSettings);
        assertEquals("Grant Access", button.getText().toString());
        button.performClick();
        assertEquals(Constants.PREMISSION_STORAGE_RESULT_CODE, shadowOf(error).getLastRequestedPermission().requestCode);
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grant results of all zeros mean every permission was granted, which sends the user on to
        // LoginActivity.
        error.onRequestPermissionsResult(203, shadowOf(error).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0});
        assertEquals(LoginActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterNeverAskAgainTheButtonOpensTheSettingsDialog() {
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        // Camera granted (0) but both storage permissions denied (-1) sets the static
        // never-ask-again flag and restarts ErrorActivity.
        error.onRequestPermissionsResult(203, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, -1, -1});
        assertTrue(Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN);
        ErrorActivity restarted = AppHost.startNext(error, ErrorActivity.class);
        TextView button = restarted.findViewById(R.id.btnGoToSettings);
        // After never-ask-again the button reads "Open Settings" and shows a dialog fragment
        // tagged "dialog" that explains the storage permission.
        assertEquals("Open Settings", button.getText().toString());
        button.performClick();
        AppHost.waitUntil("the dialog", () -> restarted.getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = restarted.getFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(restarted.getString(R.string.dialog_content_ask_Storage_permission_mssg),
                ((TextView) dialog.findViewById(R.id.infodialog_fragment_textview)).getText().toString());
    }
}
