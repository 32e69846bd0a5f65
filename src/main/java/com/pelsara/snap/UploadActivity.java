/*
 * Runs the upload flow for photos chosen elsewhere in the app. Without storage permission it opens
 * ErrorActivity and finishes. Otherwise, on first creation with a matching fragmentName, it shows
 * DestinationsDisplayFragment, passing the intent extras as its arguments. When the picker reports
 * a destination through the callback, uploadPicture copies the destination map into a Bundle and
 * swaps in UploadPictureFragment. Back pressed from that fragment ends the activity with RESULT_OK
 * and the albumOrFrame extra.
 */
package com.pelsara.snap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.DevicePhoto;
import com.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadActivity extends AppCompatActivity implements DestinationsDisplayFragment.DestinationsDisplayFragmentCallBacks {
    /**
     * Tags under which the two fragments are added to upload_container; onBackPressed looks the
     * picker up by a literal that must equal the first tag.
     */
    private static final String DESTINATIONS_DISPLAY_FRAGMENT_TAG = "Destinations_Display_fragment_tag";
    private static final String UPLOAD_PICTURE_FRAGMENT_TAG = "UPLOAD_PICTURE_fragment_tag";
    private Toolbar uploadActivityToolBar;
    /**
     * Taken from the launching intent in onCreate and handed back in the result intent when Back
     * finishes the activity; stays null if the intent had no extras.
     */
    String albumOrFrame;
    public static final String TAG = "UploadActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The permission check runs before super.onCreate, and both branches still call it. The
        // else branch passes null so no saved fragment state is restored into an activity that is
        // about to finish.
        if (PermissionUtil.hasStoragePermission(this)) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_upload);

            uploadActivityToolBar = findViewById(R.id.upload_view_toolbar);
            setSupportActionBar(uploadActivityToolBar);
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                String fragmentName = (String) extras.get("fragmentName");
                albumOrFrame = (String) extras.get("albumOrFrame");
                // Only these two names put the destination picker in the container. A missing or
                // other fragmentName leaves the container empty, and a recreated activity keeps
                // the fragments the manager restored.
                if (savedInstanceState == null && fragmentName != null && (fragmentName.equals("destinationsDisplayFragment") || fragmentName.equals("ListViewFragment"))) {
                    // The width extra is cleared in the same extras Bundle that becomes the
                    // picker's arguments, so the picker sees a null width.
                    extras.putString("width", null);
                    DestinationsDisplayFragment destinationsDisplayFragment = DestinationsDisplayFragment.newInstance();
                    destinationsDisplayFragment.setArguments(extras);
                    getSupportFragmentManager().beginTransaction().replace(R.id.upload_container, destinationsDisplayFragment, DESTINATIONS_DISPLAY_FRAGMENT_TAG).commit();
                }
            }
        } else {
            super.onCreate(null);
            Intent intent = new Intent(this, ErrorActivity.class);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Builds UploadPictureFragment's arguments from the picker's map. The Boolean and Integer
     * values are unboxed, so the map must hold is_gallery, multiple_selected, parentPosition,
     * visibility, hasInboxPictures and "Now Showing", or a NullPointerException follows. A value
     * of another type than the cast throws ClassCastException.
     */
    public void uploadPicture(Context applicationContext, HashMap destination) {

        // The upload screen runs without the activity's app bar; nothing here shows it again.
        findViewById(R.id.upload_view_appbar).setVisibility(View.GONE);
        boolean isGallery = (Boolean) destination.get(getString(R.string.is_gallery));
        // Read under the literal key devicePhotos but stored below under the selected_photos_key
        // resource string, which is the key UploadPictureFragment reads.
        ArrayList<DevicePhoto> selectedPhotos = (ArrayList<DevicePhoto>) destination.get("devicePhotos");
        ArrayList<DevicePhoto> customizedPhotos = (ArrayList<DevicePhoto>) destination.get("customized_photos_key");
        ArrayList<DevicePhoto> inboxPhotoList = (ArrayList<DevicePhoto>) destination.get(getString(R.string.inbox_photos_key));


        ArrayList<PELSARAAlbumPhotoCollection> PELSARAAlbums = (ArrayList<PELSARAAlbumPhotoCollection>) destination.get("PELSARAAlbums");
        ArrayList<PELSARAFramePhotoCollection> PELSARAFrames = (ArrayList<PELSARAFramePhotoCollection>) destination.get("PELSARAFrames");
        ArrayList<PELSARAGroupPhotoCollection> PELSARAGroups = (ArrayList<PELSARAGroupPhotoCollection>) destination.get("PELSARAGroups");

        String sendNow = (String) destination.get("sendNow");
        String selectedParentName = (String) destination.get(getString(R.string.selectedParentName));
        DevicePhoto selectedPhoto = (DevicePhoto) destination.get(getString(R.string.selected_photo_key));
        boolean mMultipleSelect = (Boolean) destination.get(getString(R.string.multiple_selected));

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(getResources().getString(R.string.selected_photos_key), selectedPhotos);
        arguments.putParcelableArrayList(getResources().getString(R.string.inbox_photos_key), inboxPhotoList);
        arguments.putParcelableArrayList(getResources().getString(R.string.customized_photos_key), customizedPhotos);

        arguments.putParcelableArrayList(getResources().getString(R.string.PELSARAAlbums_key), PELSARAAlbums);
        arguments.putParcelableArrayList(getResources().getString(R.string.PELSARAFrames_key), PELSARAFrames);
        arguments.putParcelableArrayList(getResources().getString(R.string.PELSARAGroups_key), PELSARAGroups);
        arguments.putBoolean(getResources().getString(R.string.is_gallery), isGallery);
        arguments.putString("sendNow", sendNow);
        arguments.putString(getString(R.string.selectedParentName), selectedParentName);
        arguments.putParcelable(getString(R.string.selected_photo_key), selectedPhoto);
        arguments.putBoolean(getString(R.string.multiple_selected), mMultipleSelect);

        // putInt and putBoolean take primitives, so these unboxings fail if the key is absent.
        arguments.putInt("parentPosition", (Integer) destination.get("parentPosition"));
        arguments.putInt("visibility", (Integer) destination.get("visibility"));

        arguments.putBoolean("hasInboxPictures", (Boolean) destination.get("hasInboxPictures"));
        arguments.putBoolean("Now Showing", (Boolean) destination.get("Now Showing"));
        arguments.putString("fragmentName", (String) destination.get("fragmentName"));
        arguments.putCharSequence("menuItemTitle", (CharSequence) destination.get("menuItemTitle"));
        arguments.putString("name", (String) destination.get("name"));
        arguments.putString("id", (String) destination.get("id"));
        arguments.putString("gallery", (String) destination.get("gallery"));
        arguments.putString("albumOrFrame", (String) destination.get("albumOrFrame"));

        UploadPictureFragment uploadPictureFragment = UploadPictureFragment.newInstance();
        uploadPictureFragment.setArguments(arguments);


        // replace removes the picker from the container. The back stack entry is added, but
        // onBackPressed finishes the activity instead of popping while this fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.upload_container, uploadPictureFragment, UPLOAD_PICTURE_FRAGMENT_TAG).addToBackStack(UPLOAD_PICTURE_FRAGMENT_TAG).commit();


    }

    @Override
    public void onDestinationsDisplayFragmentItemSelected(HashMap destination) {
        uploadPicture(getApplicationContext(), destination);
    }

    /**
     * From the picker or an empty screen, Back behaves normally. From any other fragment the
     * activity finishes with RESULT_OK and returns albumOrFrame to the caller.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // This literal must match DESTINATIONS_DISPLAY_FRAGMENT_TAG. If no picker was added the
        // lookup gives null, and equals then returns false. With no fragment shown, Back behaves
        // normally too.
        DestinationsDisplayFragment destinationsDisplayFragment = (DestinationsDisplayFragment) getSupportFragmentManager().findFragmentByTag("Destinations_Display_fragment_tag");
        if (currentFragment == null || currentFragment.equals(destinationsDisplayFragment)) {
            super.onBackPressed();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("albumOrFrame", albumOrFrame);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Walks every fragment the manager holds and keeps the last visible one, so if several are
     * visible the latest in the manager's list wins. Returns null when none is visible, and
     * onBackPressed then takes the normal path.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment currentFragment = null;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    currentFragment = fragment;
                }
            }
        }
        return currentFragment;
    }


}
