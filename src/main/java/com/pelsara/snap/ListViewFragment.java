/*
 * Builds a list screen of phone gallery buckets, PELSARA albums or frames, depending on the static
 * parentName and listChildName values read from the arguments. onCreateView inflates the view
 * once, picks a data source and calls setToAdapter. Gallery buckets come from a MediaStore query
 * in getGalleryPictures, after a storage-permission check on Android M and later. PELSARA albums
 * come from StoreUserInformation's shared preferences. setToAdapter chooses the adapter and click
 * handler with the same name tests. It maps a tapped position back into albums or frames and
 * passes it to the host activity. A missing permission sends the user to ErrorActivity with the
 * argument bundle and finishes the activity.
 */
package com.pelsara.snap;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.util.ErrorMessageUtil;
import com.util.PermissionUtil;
import com.util.PictureUtil;

import java.util.ArrayList;

/**
 * Lists phone gallery buckets, PELSARA albums or frames, chosen by the "parentName" and "name"
 * arguments. Taps go to the hosting activity through ListViewFragmentCallBacks.
 */
public class ListViewFragment extends Fragment {

    private static final String TAG = "ListViewFragment";

    private ListViewFragmentCallBacks mCallbacks;
    private Toolbar listViewToolBar;
    /**
     * Both names are static, so every instance shares them and the most recent onCreateView wins.
     * The click handler reads them when the tap happens, not when it is set.
     */
    private static String parentName;
    private static String listChildName;

    /**
     * onCreateView replaces this list on each pass with the frames held by StoreUserInformation.
     */
    private ArrayList<PELSARAFramePhotoCollection> frames = new ArrayList<PELSARAFramePhotoCollection>();
    private ArrayList<PELSARAAlbumPhotoCollection> albums = new ArrayList<PELSARAAlbumPhotoCollection>();
    /**
     * Bucket display names from the last MediaStore query, added in the same pass and order as the
     * albums built there.
     */
    private String[] saphoneAlbums = null;
    ListViewThumbnailAdapter listViewAdapter;
    ListView listView;
    String[] saAlbumNames;
    ArrayList<String> sanames = new ArrayList<>();
    View inflatedView;
    DrawerLayout navDrawer;
    /**
     * The arguments are captured once and survive view recreation because the instance is
     * retained. They are also forwarded to ErrorActivity.
     */
    Bundle bundle;

    //Static function to use when creating ListViewFragment
    public static ListViewFragment newInstance() {
        ListViewFragment frg = new ListViewFragment();
        Bundle bundle = new Bundle();
        frg.setArguments(bundle);
        return frg;
    }
    public ListViewFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // setRetainInstance is called in both onCreateView and onActivityCreated. A retained
        // instance keeps inflatedView, albums and bundle across activity recreation, which the
        // checks below rely on.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        if (bundle == null) {
            bundle = getArguments();
        }
        frames = StoreUserInformation.getframes();

        parentName = (String) bundle.get("parentName");
        listChildName = (String) bundle.get("name");

        final String id = (String) bundle.get("id");

        // The view is inflated once and reused. The drawer and toolbar are looked up from the
        // current activity on every pass, since a recreated activity brings new ones.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_listview, container, false);
            listView = (ListView) inflatedView.findViewById(R.id.listView);
        }
        navDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        listViewToolBar = (Toolbar) getActivity().findViewById(R.id.content_view_toolbar);
        listViewToolBar.setNavigationIcon(R.drawable.ic_dehaze_white_24px);

        // Gallery mode covers three cases: parentName null, parentName equal to the gallery
        // string, or parentName equal to the albums string with name equal to the gallery string.
        // Every other combination reads PELSARA albums.
        if (parentName == null || parentName.equals(getString(R.string.gallery)) || (parentName.equals(getString(R.string.albums)) && listChildName.equals(getString(R.string.gallery)))) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.phoneGallery);

            // The gallery is queried again whenever the PELSARA name array or the album list is
            // empty. A retained instance that already holds both skips the query.
            if (saAlbumNames == null || saAlbumNames.length == 0 || albums == null || albums.size() == 0) {
                // Below Android M, storage permission is granted at install time, so the query
                // runs without a runtime check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getGalleryPictures();
                } else {
                    getPermissionsToAccessGallery();
                }
            }
        } else {
            // PELSARA albums come from shared preferences. Without storage permission the user is
            // sent to ErrorActivity instead.
            if ((PermissionUtil.hasStoragePermission(getActivity()))) {
                // Names and albums are read from preferences by two separate calls. The PELSARA
                // adapter receives both.
                sanames = StoreUserInformation.retriveSharedPreferencesAlbumNames(getActivity());
                saAlbumNames = sanames.toArray(new String[sanames.size()]);

                albums = StoreUserInformation.retriveSharedPreferencesAlbumsWithThumbnails(getActivity());

                setToAdapter();
            } else {
                displayGoToSettingsPage();
            }
        }


        listViewToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The drawer is only opened when it is closed, so a repeated tap does not restart
                // the opening.
                if (!navDrawer.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
                    navDrawer.openDrawer(Gravity.START | Gravity.LEFT);
                }
            }

        });


        return inflatedView;
    }

    /**
     * The adapter is picked with the same name tests as onCreateView. For example, parentName
     * "albums" with name "pelsara" uses saAlbumNames. parentName "displays" builds one name per
     * frame and passes no album list. The albums-plus-gallery case only sets an adapter when at
     * least one bucket was found.
     */
    private void setToAdapter() {
        if (parentName != null && !parentName.equals(getString(R.string.gallery))) {
            if (parentName.equals(getString(R.string.albums))) {
                if (listChildName.equals(getString(R.string.pelsara))) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.pelsara_albums);
                    listViewAdapter = new ListViewThumbnailAdapter(getActivity(), saAlbumNames, albums, listChildName);
                    listView.setAdapter(listViewAdapter);
                } else if (listChildName.equalsIgnoreCase(getString(R.string.gallery))) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.phoneGallery);

                    if ((albums.size() > 0)) {
                        listViewAdapter = new ListViewThumbnailAdapter(getActivity(), saphoneAlbums, albums, listChildName);
                        listView.setAdapter(listViewAdapter);
                    }
                }
            } else if (parentName.equals(getString(R.string.displays))) {
                // The frame names are taken in list order, so a row position equals an index into
                // frames.
                String[] frameNames = new String[frames.size()];
                for (int i = 0; i < frames.size(); i++) {
                    frameNames[i] = frames.get(i).getFrameName();
                }
                listViewAdapter = new ListViewThumbnailAdapter(getActivity(), frameNames, null, parentName);
                listView.setAdapter(listViewAdapter);
            }
        } else {
            listViewAdapter = new ListViewThumbnailAdapter(getActivity(), saphoneAlbums, albums, listChildName);
            listView.setAdapter(listViewAdapter);
        }

        // The click handler is set again on every call. It looks up the tapped position in albums
        // or frames, so those lists must stay in the order the adapter was given.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (parentName != null && !parentName.equals(getString(R.string.gallery))) {
                    if (parentName.equals(getString(R.string.albums))) {
                        if (listChildName.equals(getString(R.string.gallery))) {
                            selectItem(0, albums.get(position).photoCollectionName, albums.get(position).photoCollectionID, listChildName);
                        } else if (listChildName.equals(getString(R.string.pelsara))) {
                            // An album without photos shows an error instead of opening an empty
                            // photo screen.
                            if (albums.get(position).getPhotos() != null && albums.get(position).getPhotos().size() != 0) {
                                selectItem(0, albums.get(position).getAlbumName(), albums.get(position).getAlbumId(), listChildName);
                            } else {
                                ErrorMessageUtil.showErrorMessage(getActivity(), "No picture(s) to display.");
                            }
                        }
                    } else if (parentName.equals(getString(R.string.displays))) {
                        if (frames.get(position).getPhotos().size() == 0) {
                            ErrorMessageUtil.showErrorMessage(getActivity(), "No picture(s) to display.");
                        } else {
                            // The first argument of selectItem is 1 for a frame and 0 for a
                            // gallery bucket or an album.
                            selectItem(1, frames.get(position).getFrameName(), frames.get(position).getFrameId(), parentName);
                        }
                    }
                } else {
                    // In plain gallery mode, the gallery string is passed as the child name,
                    // whatever name the arguments held.
                    selectItem(0, albums.get(position).photoCollectionName, albums.get(position).photoCollectionID, getString(R.string.gallery));
                }
            }

        });
    }


    /**
     * When no host is attached, the tap is dropped.
     */
    private void selectItem(final int fragcode, final String name, final String id, final String childName) {
        if (mCallbacks != null) {
            mCallbacks.onListViewFragmentItemSelected(fragcode, name, id, childName);
        }

    }


    public interface ListViewFragmentCallBacks {
        /**
         * Called when an item in the list is selected.
         */
        void onListViewFragmentItemSelected(int fragcode, String name, String id, String childName);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ListViewFragmentCallBacks fails here with a
            // ClassCastException that carries a fixed message.
            mCallbacks = (ListViewFragmentCallBacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getPermissionsToAccessGallery() {
        // Without permission, the activity is replaced by ErrorActivity, which receives the
        // original arguments.
        if (!(PermissionUtil.hasStoragePermission(getActivity()))) {
            final Intent in = new Intent(getActivity(), ErrorActivity.class);
            in.putExtra("bundle", bundle);
            startActivity(in);
            getActivity().finish();
        } else {
            getGalleryPictures();
        }
    }

    /**
     * Always redirects, without checking permission first. It is only called after the permission
     * check has failed.
     */
    public void displayGoToSettingsPage() {
        final Intent in = new Intent(getActivity(), ErrorActivity.class);
        in.putExtra("bundle", bundle);
        startActivity(in);
        getActivity().finish();

    }


    /*
     * Queries the device for the albums in the gallery, one entry per bucket.
     **/
    public void getGalleryPictures() {
        // This local list hides the sanames field, so the PELSARA names stored there are left
        // unchanged.
        final ArrayList<String> sanames = new ArrayList<String>();

        Uri externalContentUri;
        // From Android Q on, the content URI is built for the external volume name. Earlier
        // versions use the fixed external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            externalContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        final ArrayList<PELSARAAlbumPhotoCollection> localAlbums = new ArrayList<>();


        final String[] PROJECTION = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DISPLAY_NAME};

        // Newest pictures come first, so the first row seen for each bucket is its latest picture,
        // and that picture becomes the bucket's thumbnail.
        final String sort = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        final Cursor cursor = getActivity().getContentResolver().query(externalContentUri, PROJECTION, null, null, sort);
        // Keeps the buckets already added, so each bucket gets one entry however many images it
        // holds. contains() is a linear scan, so the work grows with rows times buckets.
        final ArrayList<String> addedAlbumIds = new ArrayList<String>();

        localAlbums.clear();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();


                // The bucket id is read as a long and stored as its decimal string.
                album.photoCollectionID = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));

                if (!addedAlbumIds.contains(album.photoCollectionID)) {
                    album.photoCollectionName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    sanames.add(album.photoCollectionName);


                    // PictureUtil counts the bucket's images with its own query, once per new
                    // bucket.
                    album.setPhotoCount(Integer.toString(PictureUtil.getGalleryAlbumImageCount(this.getContext(), album.photoCollectionID)));


                    final String thumbnailImageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    final Uri thumbnailFileUri = Uri.withAppendedPath(externalContentUri, thumbnailImageId);
                    if (thumbnailFileUri != null) {
                        album.ThumbnailPath = thumbnailFileUri.toString();
                        // ContentUris appends the numeric row id. For example, id 42 gives the
                        // external images URI followed by "/42".
                        album.thumbnailUri = ContentUris.withAppendedId(externalContentUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        album.ThumbnailId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

                        localAlbums.add(album);
                        addedAlbumIds.add(album.photoCollectionID);
                    }
                }
            }

            // saphoneAlbums is only replaced when the query returned a cursor. A null cursor
            // leaves the earlier names and an empty album list.
            saphoneAlbums = sanames.toArray(new String[sanames.size()]);


            cursor.close();
        }

        // The new list replaces albums only after the loop ends, so the old list stays in place
        // while the query runs.
        albums = localAlbums;
        setToAdapter();

    }
}
