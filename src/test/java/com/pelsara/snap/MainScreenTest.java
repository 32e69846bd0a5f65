/*
 * Robolectric tests for the main screen reached after a sign-in served by AppHost. Each test
 * starts from a fresh MainActivity. It drives the navigation drawer, the list fragments for server
 * albums, gallery buckets and displays, the photo grid and the full-screen viewer. It then checks
 * their text, the fragments shown in R.id.container, the thumbnails cached in MemoryCache or
 * written to the app's Pictures directory, and what StoreUserInformation keeps. The helpers open a
 * list row into a PictureGridFragment and wait until its RecyclerView has laid out photos, because
 * loading is asynchronous.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.imageUtils.MemoryCache;
import com.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Reassigned by tests that build a second MainActivity, so the helpers always look at the
     * latest screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        main = AppHost.signIn();
    }

    private String drawerText() {
        // The drawer's visible text as AppHost.screenText flattens it, used for contains-checks on
        // group and item labels.
        return AppHost.screenText(main.findViewById(R.id.navigation_drawer));
    }

    private Fragment shown() {
        // Whichever fragment currently occupies the main content container, or null when none
        // does.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicking a row replaces the list with a PictureGridFragment. Two waits are needed: first for
     * that fragment and its view, then for the adapter to hold items and the RecyclerView to lay
     * out children. Without the second, tap() and findViewHolderForAdapterPosition would find
     * nothing.
     */
    private RecyclerView openGrid(int row) {
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(null, row, 0);
        AppHost.waitUntil("the grid", () -> shown() instanceof PictureGridFragment && shown().getView() != null);
        RecyclerView grid = shown().getView().findViewById(R.id.recyclerviewGrid);
        AppHost.waitUntil("the grid's photos", () -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return grid;
    }

    private static File thumbnail(String folder, String contentId) {
        // For example, folder "/album/Summer Trip" and id "c1001" give <external Pictures
        // dir>/com.pelsara.snap/album/Summer Trip/c1001, the file the albums list is expected to
        // write.
        return new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "com.pelsara.snap" + folder + "/" + contentId);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void drawerShowsTheMemberTheGroupsAndTheVersion() {
        assertEquals(AppHost.USER, ((TextView) main.findViewById(R.id.nay_bar_username)).getText().toString());
        String drawer = drawerText();
        for (String line : new String[]{"Albums", "PELSARA", "Gallery", "My Photos", "Kitchen Frame", "Living Room",
                "Activity", "Sent photos", "ACCOUNT", "Default Destinations", "Settings", "Sign Out", "Version 2.1.4"}) {
            assertTrue(line + " in\n" + drawer, drawer.contains(line));
        }
    }

    @Test
    public void drawerPositionsFollowTheFramesGroup() {
        AppHost.clickDrawer(main, "Activity", "Sent photos");
        assertTrue(shown() instanceof SentPhotosFragment);

        // Emptying the frames list drops the "My Photos" group from a newly built screen. Clicks
        // on later groups must still open the right fragment even though their positions have
        // moved.
        StoreUserInformation.setFrames(new ArrayList<PELSARAFramePhotoCollection>());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(!drawerText().contains("My Photos"));
        AppHost.clickDrawer(main, "Activity", "Sent photos");
        assertTrue(shown() instanceof SentPhotosFragment);
        AppHost.clickDrawer(main, "ACCOUNT", "Settings");
        // Settings replace the drawer's own fragment rather than the main container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof MainSettingsFragment);
    }

    @Test
    public void aFramesReplyAfterTheMainScreenIsGoneIsIgnored() {
        AppHost.clickDrawer(main, "My Photos", "Kitchen Frame");
        AppHost.waitUntil("the frame info", () -> main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof FrameInfoFragment);
        // A second main screen is built, its drawer's first child list found, and one item clicked
        // there before the screen is destroyed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ExpandableListView drawer = (ExpandableListView) ((ViewGroup) screen.get().findViewById(R.id.navigation_drawer)).getChildAt(0);
        // Requests are recorded from this point; the wait below passes once that set is empty,
        // meaning the frame request was answered after the screen was already destroyed.
        Set<Object> sent = AppHost.requestsFromNowOn();
        // Packed position (1, 0) is the first child of the second group; it is converted to the
        // flat list position that performItemClick expects.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        screen.pause().stop().destroy();
        AppHost.waitUntil("the frame's reply", sent::isEmpty);
    }

    @Test
    public void galleryListsTheBucketsAndOpensABucketsPhotos() {
        AppHost.clickDrawer(main, "Albums", "Gallery");
        String list = AppHost.screenText(main.findViewById(R.id.container));
        // Bucket labels show the photo count on the next line; Camera holds 2 photos and Holidays
        // 1.
        assertTrue(list, list.contains("Camera\n2") && list.contains("Holidays\n1"));
        ListView buckets = main.findViewById(R.id.listView);
        PELSARAAlbumPhotoCollection bucket = ((ListViewThumbnailAdapter) buckets.getAdapter()).mAlbums.get(0);
        // A bucket's thumbnail path string and its thumbnail URI must describe the same picture.
        assertEquals(bucket.ThumbnailPath, bucket.thumbnailUri.toString());
        // Bucket order is not fixed, so the Camera row is found by its label before being opened.
        int camera = ((TextView) buckets.getChildAt(0).findViewById(R.id.listItem_label)).getText().toString().startsWith("Camera") ? 0 : 1;
        RecyclerView grid = openGrid(camera);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(((RecyclerGridAdapter) grid.getAdapter()).images.get(0).getUri());
    }

    private ListView showList(String parentName) {
        // Only the "parentName" argument decides what the list shows; the gallery and displays
        // strings give different rows.
        Bundle arguments = new Bundle();
        arguments.putString("parentName", parentName);
        ListViewFragment list = ListViewFragment.newInstance();
        list.setArguments(arguments);
        // commitNow makes the fragment's views exist before findViewById runs on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, list, Constants.LIST_VIEW_FRAGMENT_TAG).commitNow();
        ListView rows = main.findViewById(R.id.listView);
        AppHost.waitUntil("the list's rows", () -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void theListOpenedForTheGalleryOrTheDisplaysShowsItsRows() {
        // Without its first character the text would not start with "Camera", so the row index is
        // chosen from the flattened text.
        String list = AppHost.screenText(showList(main.getString(R.string.gallery)));
        assertTrue(list, list.contains("Camera\n2") && list.contains("Holidays\n1"));
        assertEquals(2, openGrid(list.startsWith("Camera") ? 0 : 1).getAdapter().getItemCount());

        list = AppHost.screenText(showList(main.getString(R.string.displays)));
        assertTrue(list, list.contains("Kitchen Frame") && list.contains("Living Room"));
    }

    @Test
    public void theListsMenuButtonOpensTheDrawerOnARecreatedScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        Toolbar toolbar = screen.get().findViewById(R.id.content_view_toolbar);
        View menuButton = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            menuButton = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : menuButton;
        }
        assertNotNull("the menu button", menuButton);
        menuButton.performClick();
        DrawerLayout drawer = screen.get().findViewById(R.id.drawer_layout);
        AppHost.waitUntil("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void serverAlbumsShowCountsAndThumbnailsAndTheGridFetchesItsPhotos() {
        // After sign-in the content shows the server albums list, with photo counts under the
        // names (Summer Trip 3, Family 2).
        assertEquals("PELSARA Albums", main.getSupportActionBar().getTitle().toString());
        String list = AppHost.screenText(main.findViewById(R.id.container));
        assertTrue(list, list.contains("Summer Trip\n3") && list.contains("Family\n2"));
        // Memory cache keys are built as album name, content id and "_thumbnail"; the same
        // thumbnail must also be written to disk.
        AppHost.waitUntil("the album thumbnails", () -> MemoryCache.getInstance().get("Summer Trip_c1001_thumbnail") != null);
        assertTrue(thumbnail("/album/Summer Trip", "c1001").isFile());

        RecyclerView grid = openGrid(0);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Opening the grid downloads the remaining two thumbnails into files of non-zero length.
        AppHost.waitUntil("the thumbnail files", () -> thumbnail("/album/Summer Trip", "c1002").length() > 0
                && thumbnail("/album/Summer Trip", "c1003").length() > 0);
    }

    @Test
    @Config(qualifiers = "w120dp-h160dp")
    public void aLateThumbnailStaysOutOfAViewRecycledForAnotherPhoto() {
        RecyclerView grid = openGrid(0);
        RecyclerGridAdapter adapter = (RecyclerGridAdapter) grid.getAdapter();
        AppHost.waitUntil("the first thumbnail", () -> adapter.images.get(0).getThumbUri() != null);
        assertNull(adapter.images.get(1).getThumbUri());
        // Scrolling down and back binds the first photo's view to the second photo, whose thumbnail
        // is asked for, and to the first photo again before that thumbnail comes.
        RecyclerGridAdapter.Holder holder = (RecyclerGridAdapter.Holder) grid.findViewHolderForAdapterPosition(0);
        // Binding the first holder to photo 1 and then back to photo 0 makes photo 1's thumbnail
        // request finish after the view already shows photo 0.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        AppHost.waitUntil("the second thumbnail", () -> adapter.images.get(1).getThumbUri() != null);
        // The view's Glide target tag holds its current request, whose string form names the
        // loaded model. It must still name photo 0's thumbnail, so the late reply was not placed
        // in the reused view.
        String shown = holder.imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString();
        assertTrue(shown, shown.contains("model=" + adapter.images.get(0).getThumbUri() + ","));
    }

    @Test
    public void tappingAPhotoOpensTheViewerWithTheFullSizePicture() {
        RecyclerView grid = openGrid(0);
        // Tapping the second of three photos titles the viewer "2 of 3".
        AppHost.tap(grid, 1, false);
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        assertEquals("2 of 3", ((TextView) viewer.getActionBar().getCustomView().findViewById(R.id.picture_viewer_Title)).getText().toString());
        // The viewer's full-size picture is cached under the "_mezz" key and is 640 pixels wide
        // here.
        AppHost.waitUntil("the full-size picture", () -> MemoryCache.getInstance().get("Summer Trip_c1002_mezz") != null);
        assertEquals(640, MemoryCache.getInstance().get("Summer Trip_c1002_mezz").getWidth());
    }

    private static View page(PhotoViewerActivity viewer, int position, int id) {
        // Relies on the viewer's fragments being listed in page order, so index 0 is the first
        // page.
        return viewer.getSupportFragmentManager().getFragments().get(position).getView().findViewById(id);
    }

    @Test
    public void theViewerShowsADevicePhotoByItsPathAndEndsTheSpinnerWhenOneCannotLoad() {
        DevicePhoto byPath = new DevicePhoto("1", "IMG_0001.jpg");
        byPath.setFilePath(AppHost.galleryFile("IMG_0001.jpg"));
        // Replacing "0001" in a real gallery path gives a file that does not exist, so this page
        // cannot load.
        DevicePhoto gone = new DevicePhoto("2", "IMG_0009.jpg", Uri.fromFile(new File(AppHost.galleryFile("IMG_0001.jpg").replace("0001", "0009"))));
        // Passes the photo list, the selected photo, two flags, the bucket name and an empty map,
        // then the viewer is taken from the next started intent.
        main.selectedPhotoToDisplayInViewer(new ArrayList<>(Arrays.asList(byPath, gone)), byPath, false, true, "Camera", new HashMap());
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        // Once the spinners end, page 0 holds the fitted photo: the scale min(1080/320, 600/240) =
        // 2.5 turns 320 into 800.
        AppHost.waitUntil("both spinners to end", () -> page(viewer, 0, R.id.fullPhotoActivity_progress).getVisibility() == View.GONE
                && page(viewer, 1, R.id.fullPhotoActivity_progress).getVisibility() == View.GONE);
        // The 320x240 photo, fitted into the 1080x600 that the viewer asks Glide for.
        assertEquals(800, ((ImageView) page(viewer, 0, R.id.imageView)).getDrawable().getIntrinsicWidth());
        // The image view of the page that failed to load stays visible.
        assertEquals(View.VISIBLE, page(viewer, 1, R.id.imageView).getVisibility());
    }

    @Test
    public void theViewerEndsItsSpinnerWhenTheServerHasNoLongerAPicture() {
        ArrayList<DevicePhoto> cached = new ArrayList<>();
        // The second constructor argument is the photo name. The cached Summer Trip album is given
        // a content id, c1009, that the server does not serve, so the viewer's fetch fails.
        cached.add(new DevicePhoto("removed.jpg", "c1009"));
        StoreUserInformation.saveAlbumOrFrame(main, cached, "Summer Trip", "a101");
        AppHost.tap(openGrid(0), 0, false);
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        AppHost.waitUntil("the spinner to end", () -> page(viewer, 0, R.id.fullPhotoActivity_progress).getVisibility() == View.GONE);
        // Even when the fetch fails, the spinner ends and the image view stays visible.
        assertEquals(View.VISIBLE, page(viewer, 0, R.id.imageView).getVisibility());
    }

    @Test
    public void selectModeAndTheSnackbarsNextOpenTheViewerOnTheSelection() {
        RecyclerView grid = openGrid(0);
        Toolbar toolbar = main.findViewById(R.id.content_view_toolbar);
        MenuItem select = toolbar.getMenu().findItem(R.id.action_select);
        assertEquals("Select", select.getTitle().toString());
        // The select action toggles selection mode, and its menu title swaps between Select and
        // Cancel.
        toolbar.getMenu().performIdentifierAction(R.id.action_select, 0);
        assertEquals("Cancel", select.getTitle().toString());
        AppHost.tap(grid, 0, false);
        AppHost.tap(grid, 2, false);
        // In select mode taps check photos instead of opening the viewer, so photos 0 and 2 make a
        // selection of two.
        ArrayList<DevicePhoto> checked = ((RecyclerGridAdapter) grid.getAdapter()).checkedItems();
        assertEquals(2, checked.size());
        ViewGroup root = (ViewGroup) main.findViewById(android.R.id.content);
        TextView next = findText(root, "Next");
        assertNotNull("the Snackbar's Next", next);
        // The Snackbar's Next opens the viewer on the selection only, giving "1 of 2" and the
        // multiple-selection flag.
        next.performClick();
        PhotoViewerActivity viewer = AppHost.startNext(main, PhotoViewerActivity.class);
        assertEquals("1 of 2", ((TextView) viewer.getActionBar().getCustomView().findViewById(R.id.picture_viewer_Title)).getText().toString());
        assertTrue(viewer.getIntent().getBooleanExtra(main.getString(R.string.multiple_selected), false));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text matches regardless of
     * case; returns null when nothing matches.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && text.equalsIgnoreCase(((TextView) group.getChildAt(i)).getText().toString())) {
                return (TextView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                TextView found = findText((ViewGroup) group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void albumAndFrameCachesAreKeyedByNameAndId() {
        ArrayList<DevicePhoto> photos = new ArrayList<>();
        photos.add(new DevicePhoto("beach.jpg", "c1001"));
        StoreUserInformation.saveAlbumOrFrame(main, photos, "Summer Trip", "a101");
        // The photo name comes back from a cache stored under both the album name and the id; the
        // same name with id a102 is a separate, empty entry.
        assertEquals("c1001", StoreUserInformation.retriveAlbumorFrame(main, "Summer Trip", "a101").get(0).photoName);
        assertTrue(StoreUserInformation.retriveAlbumorFrame(main, "Summer Trip", "a102").isEmpty());

        PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
        album.setAlbumId("a101");
        album.setAlbumName("Summer Trip");
        StoreUserInformation.saveCurrentAlbum(main, album);
        assertEquals("a101", StoreUserInformation.retriveCurrentAlbum(main).getAlbumId());
        // Saving null clears the current album, so a later read returns null.
        StoreUserInformation.saveCurrentAlbum(main, null);
        assertNull(StoreUserInformation.retriveCurrentAlbum(main));

        // Frames are stored by name; the id and the UDP flag must survive the round trip, and an
        // unknown name reads back as null.
        PELSARAFramePhotoCollection frame = StoreUserInformation.getframes().get(0);
        StoreUserInformation.saveSharedPreferencesFrame(main, frame, frame.photoCollectionName);
        PELSARAFramePhotoCollection saved = StoreUserInformation.retriveSharedPreferencesFrame(main, frame.photoCollectionName);
        assertEquals(frame.photoCollectionID, saved.photoCollectionID);
        assertEquals(frame.isUdpEnabled(), saved.isUdpEnabled());
        assertNull(StoreUserInformation.retriveSharedPreferencesFrame(main, "no such frame"));
    }
}
