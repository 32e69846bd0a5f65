/*
 * Runs the photo-sending flow end to end under Robolectric. Each test signs in, opens a photo grid
 * from the main screen's list, and picks one or more photos. It passes through PhotoViewerActivity
 * to reach UploadActivity, chooses destinations in the expandable destination list and fires send
 * from the toolbar menu. Results are checked by asking the photo service directly through
 * albumPictures and inbox, and by reading StoreUserInformation's sent-photo and
 * default-destination stores. Every helper starts from the signed-in activity that setUp stores in
 * main, and AppHost.waitUntil makes each asynchronous step block until its view or reply exists.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.PhotoCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The h1200dp qualifier makes the screen 1200dp tall, so the RecyclerView can lay out more rows as
 * real children before sendScreen taps them by index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SendTest {

    /**
     * Replaced before every test, so no test sees navigation left over from another.
     */
    private MainActivity main;

    /**
     * The calls keep a fixed order: the host starts, the upload service is provided, and only then
     * does sign-in return the MainActivity that every test needs.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.provideUploadService();
        main = AppHost.signIn();
    }

    /** Opens the first album or bucket, selects the given photos (one opens directly) and presses Send. */
    private UploadActivity sendScreen(int... photos) {
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Clicking list item 0 opens the grid asynchronously, so the grid's id is polled until it
        // resolves instead of being read at once.
        AppHost.waitUntil("the grid", () -> main.findViewById(R.id.recyclerviewGrid) != null);
        RecyclerView grid = main.findViewById(R.id.recyclerviewGrid);
        // Only the last requested index is waited for, so callers pass the largest index last. For
        // sendScreen(0, 2) it waits until the grid has at least 3 children.
        AppHost.waitUntil("the grid's photos", () -> grid.getChildCount() > photos[photos.length - 1]);
        // With several photos, the first tap passes true and the others pass false. Traced for
        // sendScreen(0, 2): tap 0 (true), tap 2, tap 0, tap 0, then Next.
        if (photos.length > 1) {
            AppHost.tap(grid, photos[0], true);
            for (int i = 1; i < photos.length; i++) {
                AppHost.tap(grid, photos[i], false);
            }
            AppHost.tap(grid, photos[0], false);
            AppHost.tap(grid, photos[0], false);
            // The Next control is found by its visible text, searched from the activity's content
            // root, rather than by an id.
            findText(main.findViewById(android.R.id.content), "Next").performClick();
        } else {
            AppHost.tap(grid, photos[0], false);
        }
        // Both hand-offs go through AppHost.startNext, and the UploadActivity is returned so tests
        // can read its intent and destination list.
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        viewer.findViewById(R.id.btnViewSend).performClick();
        return AppHost.startNext(viewer, UploadActivity.class);
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text matches,
     * ignoring case, so "next" matches "NEXT". A leaf that is not a TextView, or a tree with no
     * match, gives null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A group's children are scanned only when getGroup(g) equals the group string, because that
     * test sits in the inner loop's condition. The first PhotoCollection child with a matching
     * photoCollectionName has its packed child position turned into a flat list position and is
     * clicked. If nothing matches, an AssertionError naming "group > name" fails the test.
     */
    static void choose(ExpandableListView list, String group, String name) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; group.equals(list.getExpandableListAdapter().getGroup(g)) && c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object child = list.getExpandableListAdapter().getChild(g, c);
                if (child instanceof PhotoCollection && name.equals(((PhotoCollection) child).photoCollectionName)) {
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no destination " + group + " > " + name);
    }

    /**
     * Tests pass either the upload container or the navigation drawer as root, so one lookup
     * serves both the upload screen and the default-destinations screen.
     */
    private static ExpandableListView destinations(View root) {
        return root.findViewById(R.id.destinationExpandableListView);
    }

    /**
     * Sends through the toolbar menu's action_send, as a menu tap would, then blocks until the
     * upload finishes.
     */
    private static void send(UploadActivity upload) {
        ((Toolbar) upload.findViewById(R.id.upload_view_toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        awaitDone(upload);
    }

    /**
     * The upload counts as finished only when the done button exists and is VISIBLE; a button that
     * is present but hidden keeps the wait going.
     */
    private static void awaitDone(UploadActivity upload) {
        AppHost.waitUntil("the upload", () -> upload.findViewById(R.id.upload_done_button) != null
                && upload.findViewById(R.id.upload_done_button).getVisibility() == View.VISIBLE);
    }

    /**
     * Queries an album on the service with the stored server key and collects its photo IDs.
     */
    private List<String> albumPictures(String albumId, String name) {
        final List<String> names = new ArrayList<>();
        PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
        album.setAlbumId(albumId);
        album.setAlbumName(name);
        PELSARAWebServices.getInstance(main).albumRequest(AppHost.USER, StoreUserInformation.getServerKey(main), album,
                new PELSARAWebServicesInterface.AlbumRequestListener() {
                    @Override
                    public void albumRequestSuccessful(PELSARAAlbumPhotoCollection a, ArrayList<PELSARAPhoto> photos) {
                        for (PELSARAPhoto photo : photos) {
                            names.add(photo.photoID);
                        }
                        // The trailing "" marks success and keeps the list non-empty even for an
                        // empty album, so the wait ends. An album with two photos gives [id1, id2,
                        // ""].
                        names.add("");
                    }

                    @Override
                    public void albumRequestFailed(PELSARAAlbumPhotoCollection a, String message) {
                        // On failure the list holds only the message, so contains() checks fail
                        // unless a message happens to equal a photo name.
                        names.add(message);
                    }
                });
        AppHost.waitUntil("the album", () -> !names.isEmpty());
        return names;
    }

    private List<String> inbox(String frameName) {
        final List<String> names = new ArrayList<>();
        PELSARAFramePhotoCollection frame = null;
        // Keeps the last frame whose name matches; if none matches, frame stays null and is passed
        // to inboxRequest as it is.
        for (PELSARAFramePhotoCollection f : StoreUserInformation.getframes()) {
            frame = frameName.equals(f.photoCollectionName) ? f : frame;
        }
        PELSARAWebServices.getInstance(main).inboxRequest(AppHost.USER, StoreUserInformation.getServerKey(main), frame,
                new PELSARAWebServicesInterface.InboxRequestListener() {
                    @Override
                    public void inboxRequestSuccessful(PELSARAFramePhotoCollection f, ArrayList<PELSARAPhoto> photos) {
                        for (PELSARAPhoto photo : photos) {
                            names.add(photo.photoID);
                        }
                        // The same "" marker as in albumPictures, so size() - 1 is the photo
                        // count, as used in the Kitchen Frame test.
                        names.add("");
                    }

                    @Override
                    public void inboxRequestFailed(PELSARAFramePhotoCollection f, String message) {
                        names.add(message);
                    }
                });
        AppHost.waitUntil("the inbox", () -> !names.isEmpty());
        return names;
    }

    @Test
    public void aGalleryPhotoIsUploadedToAnAlbumAndAFrame() {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        UploadActivity upload = sendScreen(0);
        // The expected name is taken from the upload intent's parcelable extra, so the checks
        // compare against the photo the upload screen actually received.
        String bucketPhoto = ((DevicePhoto) upload.getIntent().getParcelableExtra(main.getString(R.string.selected_photo_key))).photoName;
        String groups = AppHost.screenText(destinations(upload.findViewById(R.id.upload_container)));
        // Group order is checked by position in the screen text: "My Displays" must come before
        // "PELSARA Albums".
        assertTrue(groups, groups.indexOf("My Displays") < groups.indexOf("PELSARA Albums") && groups.contains("Create Album")
                && groups.contains("Guest Displays") && groups.contains("Groups"));
        choose(destinations(upload.findViewById(R.id.upload_container)), "PELSARA Albums", "Summer Trip");
        choose(destinations(upload.findViewById(R.id.upload_container)), "My Displays", "Living Room");
        send(upload);
        assertTrue(albumPictures("a101", "Summer Trip").contains(bucketPhoto));
        assertTrue(inbox("Living Room").contains(bucketPhoto));
        // The one sent-photo record's value names both destinations in a single string, album
        // first and then display.
        assertEquals("Summer Trip, Living Room", StoreUserInformation.getSentPhotos().values().iterator().next());
    }

    @Test
    public void aRecreatedUploadScreenKeepsItsUploadAndSendsOnce() {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        Intent intent = sendScreen(0).getIntent();
        String photo = ((DevicePhoto) intent.getParcelableExtra(main.getString(R.string.selected_photo_key))).photoName;
        // A second UploadActivity is built from the same intent, and send is started on it before
        // it is recreated mid-flight.
        ActivityController<UploadActivity> screen = Robolectric.buildActivity(UploadActivity.class, intent).setup();
        choose(destinations(screen.get().findViewById(R.id.upload_container)), "PELSARA Albums", "Family");
        ((Toolbar) screen.get().findViewById(R.id.upload_view_toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        screen.recreate();
        // The wait uses screen.get() after recreate, so it watches the new instance, not the
        // destroyed one.
        awaitDone(screen.get());
        List<String> family = albumPictures("a102", "Family");
        // indexOf equals lastIndexOf only when the photo is in Family exactly once, which shows
        // the recreated screen did not send it again.
        assertTrue(family.toString(), family.contains(photo) && family.indexOf(photo) == family.lastIndexOf(photo));
    }

    @Test
    public void backOnAnUploadScreenWithoutAPickerLeavesIt() {
        // Built without intent extras, so the screen has no picker state and back must finish it.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        upload.onBackPressed();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aFrameThatTakesItAsksSendInstantlyOrTonight() {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        UploadActivity upload = sendScreen(0);
        choose(destinations(upload.findViewById(R.id.upload_container)), "My Displays", "Kitchen Frame");
        ((Toolbar) upload.findViewById(R.id.upload_view_toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        // Choosing this frame makes send show a dialog, taken as the latest dialog, whose
        // send-instantly button completes the upload.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.btn_sendInstantly)).performClick();
        awaitDone(upload);
        // The 1 subtracted is inbox's trailing "" marker, so [p1, p2, ""] gives 3 - 1 = 2 photos.
        assertEquals(2, inbox("Kitchen Frame").size() - 1);
    }

    @Test
    public void serverPhotosAreCopiedAndTheProgressCountsEachOfThem() {
        // No drawer item is clicked first, so the grid comes from whatever list the main screen
        // shows after sign-in.
        UploadActivity upload = sendScreen(0, 2);
        choose(destinations(upload.findViewById(R.id.upload_container)), "PELSARA Albums", "Family");
        send(upload);
        List<String> family = albumPictures("a102", "Family");
        assertTrue(family.toString(), family.contains("beach.jpg") && family.contains("dunes.jpg"));
        // Two photos give two sent-photo records, one for each copied photo.
        assertEquals(2, StoreUserInformation.getSentPhotos().size());
    }

    @Test
    public void createAlbumMakesItOnTheServerAndSelectsIt() {
        UploadActivity upload = sendScreen(1);
        ExpandableListView list = destinations(upload.findViewById(R.id.upload_container));
        // Clicking child 0 of group 1 opens an AlertDialog with a text field, where the new
        // album's name is typed.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Road Trip");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is polled until the new name shows, so send runs only after the album exists
        // and is selected.
        AppHost.waitUntil("the new album", () -> AppHost.screenText(list).contains("Road Trip"));
        send(upload);
        String created = null;
        // The created album's id is read from the stored album list (last match wins) because the
        // test cannot know it in advance.
        for (PELSARAAlbumPhotoCollection album : StoreUserInformation.retriveSharedPreferencesAlbumsWithThumbnails(main)) {
            created = "Road Trip".equals(album.photoCollectionName) ? album.photoCollectionID : created;
        }
        assertTrue(albumPictures(created, "Road Trip").contains("sunset.jpg"));
    }

    /**
     * Depth-first search for the first EditText. The instanceof check in the loop condition makes
     * any non-group view that is not an EditText return null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFailedUploadShowsTheAlert() {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        UploadActivity upload = sendScreen(0);
        DevicePhoto photo = upload.getIntent().getParcelableExtra(main.getString(R.string.selected_photo_key));
        // Deleting the gallery file behind the selected photo makes the upload fail, so the error
        // alert appears.
        new java.io.File(AppHost.galleryFile(photo.photoName)).delete();
        choose(destinations(upload.findViewById(R.id.upload_container)), "PELSARA Albums", "Family");
        ((Toolbar) upload.findViewById(R.id.upload_view_toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        // Waits until the latest dialog is actually showing, then requires it to have a non-empty
        // message.
        AppHost.waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
    }

    @Test
    public void sentPhotosListNewestFirstAndTheMenuClearsThem() {
        // An older record is seeded before the real send, so the list must put the new Family
        // entry above Summer Trip.
        StoreUserInformation.getSentPhotos().put(new DevicePhoto("0", "older.jpg"), "Summer Trip");
        AppHost.clickDrawer(main, "Albums", "Gallery");
        UploadActivity upload = sendScreen(0);
        String bucketPhoto = ((DevicePhoto) upload.getIntent().getParcelableExtra(main.getString(R.string.selected_photo_key))).photoName;
        choose(destinations(upload.findViewById(R.id.upload_container)), "PELSARA Albums", "Family");
        send(upload);
        assertTrue(albumPictures("a102", "Family").contains(bucketPhoto));
        AppHost.clickDrawer(main, "Activity", "Sent photos");
        String sent = AppHost.screenText(main.findViewById(R.id.container));
        assertTrue(sent, sent.indexOf("Sent To: Summer Trip") > sent.indexOf("Sent To: Family"));
        Toolbar toolbar = main.findViewById(R.id.content_view_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_clear_sent_photos, 0);
        assertTrue(StoreUserInformation.getSentPhotos().isEmpty());
        // After clearing, the list view is left with no adapter at all, not an empty one.
        assertEquals(null, ((ListView) main.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void defaultDestinationsAreSavedCountedAndSelectedBySendsSwitch() {
        AppHost.clickDrawer(main, "ACCOUNT", "Default Destinations");
        View drawer = main.findViewById(R.id.navigation_drawer);
        // Default destinations are picked in the drawer's own destination list, which the same
        // choose helper handles.
        choose(destinations(drawer), "PELSARA Albums", "Family");
        choose(destinations(drawer), "My Displays", "Living Room");
        main.onBackPressed();
        // Back must return the drawer to NavigationDrawerFragment before its count can be read.
        AppHost.waitUntil("the drawer", () -> main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
        assertEquals(2, StoreUserInformation.getDefaultDestinations(main).size());
        // The drawer entry shows the stored count on the line below its title.
        assertTrue(AppHost.screenText(main.findViewById(R.id.navigation_drawer)).contains("Default Destinations\n2"));

        UploadActivity upload = sendScreen(0);
        ((Switch) upload.findViewById(R.id.default_switch)).setChecked(true);
        send(upload);
        assertTrue(inbox("Living Room").contains("beach.jpg"));
    }
}
