/*
 * Shows the photos handed in through the launching intent as a swipeable pager, lets the user open
 * the current page in a photo editor, and passes the chosen photos on to the upload screen. The
 * intent extras Bundle is shared state: onCreate reads the photo lists from it, each edit result
 * writes the changed list back into it, and sendClick reuses the same Bundle as the upload
 * activity's extras. Edits are tracked in hmUri and mCustomizedPhotos. A non-empty hmUri makes
 * onBackClick ask whether to keep them, and answering no deletes the edited images. Opening the
 * editor goes through openCustomizer, which from API 23 checks storage permissions first and
 * resumes in onRequestPermissionsResult. A non-cancelled upload result is handed back to this
 * activity's caller and the viewer closes.
 */
package com.pelsara.snap;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.imageUtils.MemoryCache;
import com.util.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic;
import ly.img.android.pesdk.assets.font.basic.FontPackBasic;
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic;
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic;
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons;
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes;
import ly.img.android.pesdk.backend.model.constant.OutputMode;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;

public class PhotoViewerActivity extends FragmentActivity {

    /**
     * Read from the is_gallery extra; in multi-select mode a true value makes sendClick drop every
     * customized photo before uploading.
     */
    Boolean mGallery;
    private static final String TAG = "PhotoViewerActivity";
    TextView tvTitle;
    /**
     * Chooses how an edit result is applied (true replaces the current page in place, false
     * appends a copy) and whether sendClick sends the whole list or only the current page.
     */
    boolean mMultipleSelect;
    /**
     * The list the pager shows, read from the selected_photos_key extra; edit results change it
     * and store it back in BUNDLE under the same key.
     */
    ArrayList<DevicePhoto> checkedPhotos;
    Button btnSend;
    /**
     * The last URI returned by the editor; deleteCustomizedFile also reuses it as its loop
     * variable.
     */
    Uri editedImageUri;

    private CustomViewPager mPager;
    /**
     * The intent extras, or null when there are none; sendClick is only wired up when this is
     * non-null, since it reads and writes it.
     */
    private Bundle BUNDLE;
    private DeviceImageFragmentStatePagerAdapter mPagerAdapter;
    private ArrayList<DevicePhoto> mDevicePhotos = new ArrayList<>();
    /**
     * Edited copies made in this session; they are sent to the upload screen under
     * customized_photos_key only when the list is non-empty.
     */
    private ArrayList<DevicePhoto> mCustomizedPhotos = new ArrayList<>();
    private ArrayList<DevicePhoto> mMultiSelectedPhotos = new ArrayList<DevicePhoto>();

    /**
     * Maps a photo name to its edited image URI. Keys are the original name in multi-select mode
     * and the name with "_cust" added in single mode. Any entry counts as an unsaved edit in
     * onBackClick.
     */
    HashMap<String, Uri> hmUri = new HashMap<>();
    /**
     * Request codes that route results in onActivityResult.
     */
    private static final int CUSTOMIZE_IMAGE_REQUEST = 1;
    private static final int UPLOAD_PROCESS_REQUEST = 121;

    /**
     * The code after the layout depends on the selected_photos_key extra. Without that extra the
     * pager gets no adapter and the send button gets no click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Without storage permission show the error screen instead */
        if (!PermissionUtil.hasStoragePermission(this)) {
            // Passing null skips restoring saved fragment state for a screen that finishes at
            // once, but super.onCreate must still run before finish.
            super.onCreate(null);
            startActivity(new Intent(this, ErrorActivity.class));
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        //Customize Action bar
        ActionBar abar = getActionBar();

        // The theme must supply an action bar, otherwise getActionBar returns null and this call
        // throws.
        abar.setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);

        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setTitle("Back");
        getActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom view carries the "N of M" page counter shown instead of the normal title.
        View customView = inflater.inflate(R.layout.picture_viewer_action_bar, null);

        tvTitle = (TextView) customView.findViewById(R.id.picture_viewer_Title);
        getActionBar().setCustomView(customView);
        // Each creation starts with no recorded edits, so the unsaved-edit dialog only covers this
        // session.
        hmUri = new HashMap<>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both bounds take the longer screen side, giving a square limit; a 1080 by 2340 screen
        // gives 2340 by 2340.
        int imageWidth = Math.max(dm.heightPixels, dm.widthPixels);
        int imageHeight = Math.max(dm.heightPixels, dm.widthPixels);
        mPager = (CustomViewPager) findViewById(R.id.pager);
        btnSend = (Button) findViewById(R.id.btnViewSend);
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setText("Send");
        btnSend.setTextSize(20);

        BUNDLE = this.getIntent().getExtras();

        if ((BUNDLE != null && BUNDLE.getParcelableArrayList(getResources().getString(R.string.selected_photos_key)) != null)) {

            checkedPhotos = BUNDLE.getParcelableArrayList(getResources().getString(R.string.selected_photos_key));
            DevicePhoto selectedDevicePhoto = BUNDLE.getParcelable(getResources().getString(R.string.selected_photo_key));
            mMultipleSelect = BUNDLE.getBoolean(getResources().getString(R.string.multiple_selected));
            // Until sendClick rebuilds it, this field refers to the same list object as
            // checkedPhotos.
            mMultiSelectedPhotos = checkedPhotos;
            mGallery = BUNDLE.getBoolean(getResources().getString(R.string.is_gallery));

            mPagerAdapter = new DeviceImageFragmentStatePagerAdapter(getSupportFragmentManager(),
                    this,
                    imageWidth,
                    imageHeight,
                    checkedPhotos,
                    mMultipleSelect,
                    mGallery);
            mPager.setAdapter(mPagerAdapter);
            // Keeps two pages on each side of the current one alive, so nearby swipes need no
            // rebuild.
            mPager.setOffscreenPageLimit(2);
            // Jumps to the selected photo by a case-insensitive name match. mDevicePhotos collects
            // every photo up to and including the match, or all of them if none match. With no
            // match the pager stays on page 0.
            if (selectedDevicePhoto != null && mPagerAdapter.getCount() > 0) {

                for (int i = 0; i < mPagerAdapter.getCount(); i++) {

                    DevicePhoto devicePhoto = mPagerAdapter.getDevicePhotoAtPosition(i);
                    mDevicePhotos.add(devicePhoto);
                    if (devicePhoto.photoName
                            .equalsIgnoreCase(selectedDevicePhoto.photoName)) {
                        mPager.setCurrentItem(i);
                        break;
                    }
                }
            }

            // The numbers are added before the string is joined, so page index 0 of 5 shows "1 of
            // 5".
            tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
            tvTitle.setTextSize(16);
            // All three callbacks refresh the counter from the pager's current item, so it follows
            // drags as well as programmatic page changes.
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
                }

                @Override
                public void onPageSelected(int position) {
                    tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
                }
            });
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendClick();
                }
            });
        }
    }


    /**
     * In single mode only the current page is sent. In multi mode the shown list is sent: gallery
     * mode clears the customized photos, and otherwise any customized photo not named like the
     * first entry is taken out of the list.
     */
    private void sendClick() {

        int position = mPager.getCurrentItem();
        DevicePhoto devicePhoto = mPagerAdapter.getDevicePhotoAtPosition(position);
        // The current page's photo goes to the upload screen under selected_photo_key whatever the
        // mode.
        BUNDLE.putParcelable(getResources().getString(R.string.selected_photo_key), devicePhoto);
        // Read back from BUNDLE, which onActivityResult keeps in step with checkedPhotos after
        // each edit.
        ArrayList<DevicePhoto> multiSelectedPhotos = BUNDLE.getParcelableArrayList(getResources().getString(R.string.selected_photos_key));
        ArrayList<DevicePhoto> displayedSelectedPhotos = new ArrayList<>();
        mMultiSelectedPhotos = new ArrayList<>();
        if (!mMultipleSelect) {
            mMultiSelectedPhotos.add(devicePhoto);
        } else {
            if (mGallery) {
                mCustomizedPhotos = new ArrayList<>();
            } else if (multiSelectedPhotos != null && mCustomizedPhotos.size() > 0) {

                // A multi-mode edit puts the same object in the list and in mCustomizedPhotos. For
                // pages [A, B] with B edited to B', B' differs from A by name and is removed, so
                // [A] is sent and B' goes under customized_photos_key.
                for (DevicePhoto customizedPhoto : mCustomizedPhotos) {
                    if (!(multiSelectedPhotos.get(0).photoName.equals(customizedPhoto.photoName)))
                        displayedSelectedPhotos.add(customizedPhoto);
                }

                multiSelectedPhotos.removeAll(displayedSelectedPhotos);
            }
            mMultiSelectedPhotos.addAll(multiSelectedPhotos);
        }
        Intent upload = new Intent(getApplicationContext(), UploadActivity.class);
        BUNDLE.putString("fragmentName", "destinationsDisplayFragment");
        // Replaces the list in BUNDLE, so the upload screen sees the trimmed or single-photo list.
        BUNDLE.putParcelableArrayList(getResources().getString(R.string.selected_photos_key), mMultiSelectedPhotos);
        if (mCustomizedPhotos.size() > 0) {
            BUNDLE.putParcelableArrayList(getResources().getString(R.string.customized_photos_key), mCustomizedPhotos);
        }
        upload.putExtras(BUNDLE);
        // The upload screen's answer returns in onActivityResult under UPLOAD_PROCESS_REQUEST.
        startActivityForResult(upload, UPLOAD_PROCESS_REQUEST);
        overridePendingTransition(R.anim.com_adobe_image_slide_in_bottom, R.anim.com_adobe_image_slide_out_bottom);

    }


    /**
     * Saves the bitmap as a new MediaStore image titled "Title" and returns the resulting content
     * URI string as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass().getName(), "onActivityResult:req=" + requestCode + " res=" + resultCode);

        switch (requestCode) {

            case UPLOAD_PROCESS_REQUEST:
                // Any result other than a cancel is passed to this activity's caller as RESULT_OK
                // with goto set to ListView, and the viewer closes. A cancel leaves it open.
                if (resultCode != RESULT_CANCELED) {
                    data.putExtra("goto", "ListView");
                    data.putExtra("albumOrFrame", data.getStringExtra("albumOrFrame"));
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case CUSTOMIZE_IMAGE_REQUEST:

                if (RESULT_OK == resultCode) {
                    // Multi-select: the edited copy keeps the original's id and name and takes the
                    // current page's place in the list.
                    if (mMultipleSelect) {

                        editedImageUri = data.getParcelableExtra(ImgLyIntent.RESULT_IMAGE_URI);
                        int position = mPager.getCurrentItem();
                        int count = 0;
                        DevicePhoto devicePhoto = mPagerAdapter.getDevicePhotoAtPosition(position);
                        if (editedImageUri != null) {
                            DevicePhoto customizedPhoto = new DevicePhoto(devicePhoto.photoID, devicePhoto.photoName, editedImageUri);
                            customizedPhoto.setFilePath(editedImageUri.toString());
                            customizedPhoto.setCustomized(true);
                            // hmUri is keyed by the original name here, so a later edit of a photo
                            // takes the place of the earlier one in hmUri and mCustomizedPhotos, as
                            // it does on the page.
                            if (!hmUri.containsKey(devicePhoto.photoName)) {
                                hmUri.put(devicePhoto.photoName, editedImageUri);
                                mCustomizedPhotos.add(customizedPhoto);
                            } else {
                                hmUri.put(devicePhoto.photoName, editedImageUri);
                                mCustomizedPhotos.remove(customizedPhoto);
                                mCustomizedPhotos.add(customizedPhoto);
                            }
                            customizedPhoto.setFullSizePhoto(null);
                            if (checkedPhotos != null && checkedPhotos.size() > 0) {
                                // The copy goes in at the current index, so page order and the
                                // counter's total stay the same.
                                count = mPager.getCurrentItem();
                                if (checkedPhotos.size() > 0) {
                                    checkedPhotos.remove(count);
                                    checkedPhotos.add(count, customizedPhoto);
                                }
                                mPagerAdapter.setDataSet(checkedPhotos);
                                BUNDLE.putParcelableArrayList(getResources().getString(R.string.selected_photos_key), checkedPhotos);
                                mPagerAdapter.notifyDataSetChanged();
                                // Setting the adapter again rebuilds the pages and resets the
                                // pager to page 0, so the saved index is restored on the next
                                // line.
                                mPager.setAdapter(mPagerAdapter);
                                mPager.setCurrentItem(count);
                                tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
                            }
                        }
                    } else {
                        // Single-select: the original page stays, and the edit is appended as a
                        // new page whose id and name end in "_cust", for example "IMG_1.jpg"
                        // becomes "IMG_1.jpg_cust".
                        editedImageUri = data.getParcelableExtra(ImgLyIntent.RESULT_IMAGE_URI);
                        int position = mPager.getCurrentItem();
                        int count = 0;
                        DevicePhoto devicePhoto = mPagerAdapter.getDevicePhotoAtPosition(position);
                        if (editedImageUri != null) {
                            DevicePhoto customizedPhoto = new DevicePhoto(devicePhoto.photoID + "_cust", devicePhoto.photoName + "_cust", editedImageUri);
                            customizedPhoto.setFilePath(editedImageUri.toString());
                            customizedPhoto.setCustomized(true);
                            // A second edit of the same page gives the same key, so only the first
                            // copy is recorded in hmUri and mCustomizedPhotos, while each edit is
                            // still appended to the list.
                            if (!hmUri.containsKey(customizedPhoto.photoName)) {
                                hmUri.put(customizedPhoto.photoName, editedImageUri);
                                mCustomizedPhotos.add(customizedPhoto);
                            }
                            customizedPhoto.setFullSizePhoto(null);
                            // Taken before the append, this is the index the new page gets: with 3
                            // pages it is 3, so the pager moves to the added copy.
                            count = mPagerAdapter.getCount();
                            if (checkedPhotos != null && checkedPhotos.size() > 0) {
                                checkedPhotos.add(checkedPhotos.size(), customizedPhoto);
                            }
                            BUNDLE.putParcelableArrayList(getResources().getString(R.string.selected_photos_key), checkedPhotos);
                            mPagerAdapter.notifyDataSetChanged();
                            mPager.setCurrentItem(count);
                            tvTitle.setText(mPager.getCurrentItem() + 1 + " of " + checkedPhotos.size());
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Closes without setting a result, so unless one was already set the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button takes the plain back path, without the unsaved-edit dialog that
            // onBackClick shows.
            case android.R.id.home:
                Bundle extras = new Bundle();
                extras.putString("parentName", getString(R.string.albums));
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A single confirmed tap and a double tap both toggle the send button. Every callback returns
     * false, reporting the event as not consumed.
     */
    class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleBottomActionBar();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBottomActionBar();
            return false;
        }
    }

    /**
     * Holds the view given to openCustomizer so onRequestPermissionsResult can resume with it
     * after the permission prompt.
     */
    private View image;

    /**
     * Below API 23 there are no runtime permissions, so the editor opens directly.
     */
    public void openCustomizer(View image) {
        this.image = image;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCustomizerAfterCheck(image);
        } else {
            getPermissionsToOpenCustomizer(image);
        }
    }

    /**
     * Each call builds a fresh settings list with the basic asset packs; openCustomizerAfterCheck
     * then adds the load source to it.
     */
    private SettingsList createSettingsList() {
        // Create a new settings model where we can configure it
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();

        // Set a filter list into the filter tool
        settingsList.getSettingsModel(UiConfigFilter.class).setFilterList(FilterPackBasic.getFilterPack());

        // Set a font list into the text tool
        settingsList.getSettingsModel(UiConfigText.class).setFontList(FontPackBasic.getFontPack());

        // Set a frame list into the frame tool
        settingsList.getSettingsModel(UiConfigFrame.class).setFrameList(FramePackBasic.getFramePack());

        // Set an overlay list into the overlay tool
        settingsList.getSettingsModel(UiConfigOverlay.class).setOverlayList(OverlayPackBasic.getOverlayPack());

        //Set a sticker list into the sticker tool
        settingsList.getSettingsModel(UiConfigSticker.class).setStickerLists(StickerPackEmoticons.getStickerCategory(), StickerPackShapes.getStickerCategory());

        // Set export settings
        settingsList.getSettingsModel(PhotoEditorSaveSettings.class)
                .setOutputMode(OutputMode.EXPORT_IF_NECESSARY);


        return settingsList;
    }

    public void openCustomizerAfterCheck(View image) {

        int position = mPager.getCurrentItem();
        // The album or frame name is only used to build the cache key, so "Trips" and "IMG_1.jpg"
        // look up "Trips_IMG_1.jpg_mezz".
        String selectedAlbumOrFrame = (String) BUNDLE.get("selectedParentName");
        // A missing or empty extra falls back to the stored current album's collection name.
        if (selectedAlbumOrFrame == null || selectedAlbumOrFrame.equals("")) {
            selectedAlbumOrFrame = StoreUserInformation.retriveCurrentAlbum(getApplicationContext()).photoCollectionName;
        }
        DevicePhoto devicePhoto = mPagerAdapter.getDevicePhotoAtPosition(position);
        Bitmap bmp = MemoryCache.getInstance().get(
                selectedAlbumOrFrame + "_" + devicePhoto.photoName + "_mezz");
        Uri fileUri = null;
        // The editor source is chosen in order: the photo's URI, then its file path (a URI string
        // as it is, a plain path as a file URI), then the cached bitmap saved into MediaStore. With
        // none of them the editor is not opened.
        if (devicePhoto.getUri() != null) {
            fileUri = devicePhoto.getUri();
        } else if (devicePhoto.getFilePath() != null) {
            File file = new File(devicePhoto.getFilePath());
            // A value that already has a scheme is kept as it is. A plain path such as
            // /sdcard/DCIM/a.jpg has none and becomes a file URI.
            fileUri = Uri.parse(devicePhoto.getFilePath());
            if (fileUri.getScheme() == null)
                fileUri = Uri.fromFile(file);
        } else if (bmp != null) {
            // This inserts a new MediaStore image each time the editor is opened from a cached
            // bitmap.
            fileUri = getImageUri(getApplicationContext(), bmp);
        }
        if (fileUri != null) {
            try {
                SettingsList settingsList = createSettingsList();

                settingsList.getSettingsModel(LoadSettings.class)
                        .setSource(fileUri);

                // Create a new builder
                PhotoEditorBuilder photoEditorBuilder = new PhotoEditorBuilder(this);

                // The edited result returns in onActivityResult under CUSTOMIZE_IMAGE_REQUEST.
                photoEditorBuilder
                        .setSettingsList(settingsList)
                        .startActivityForResult(this, CUSTOMIZE_IMAGE_REQUEST);

            } catch (Exception e) {
                // A failure while building or launching the editor is only printed, and the editor
                // does not open.
                e.printStackTrace();
            }
        }
    }

    public void onBackClick(View view) {
        // Any recorded edit triggers the keep-or-delete dialog first; otherwise the viewer closes
        // straight away.
        if (hmUri.size() > 0) {

            CustomizedPhotoDialog();
        } else
            onBackPressed();
    }

    /**
     * For each recorded edit, deletes the matching "_original" MediaStore row if there is one, a
     * file in Pictures named after the edited URI, and the MediaStore rows whose DATA equals the
     * edited URI's path. It then forgets the customized photos and closes the viewer.
     */
    private void deleteCustomizedFile() {
        for (String key_photoName : hmUri.keySet()) {
            editedImageUri = hmUri.get(key_photoName);
            //deleting Original file
            Uri originalImageUri = hmUri.get(key_photoName + "_original");
            if (originalImageUri != null) {
                // The id is the last path segment of the original URI, so ".../media/57" gives
                // "57". A non-numeric segment makes parseInt throw, which ends the loop.
                String val[] = originalImageUri.toString().split("/");
                String originalImageID = val[val.length - 1];
                Integer.parseInt(originalImageID);
                // From API 29 the external volume's content URI is used, and before that
                // EXTERNAL_CONTENT_URI.
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                getContentResolver().delete(uri, MediaStore.Images.Media._ID + "=?", new String[]{originalImageID});
            }

            // The file name is the part after the last dash in the final path segment, so
            // "edit-IMG_5.jpg" gives IMG_5.jpg.
            String editedPhoto = editedImageUri.getPathSegments().get(editedImageUri.getPathSegments().size() - 1);
            String[] val = editedPhoto.split("-");
            String photoName = val[val.length - 1];
            File file = new File("/storage/emulated/0/Pictures/" + photoName);
            if (file.exists()) {
                file.delete();
            }
            //deleting edited file
            if (editedImageUri != null) {
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                // Rows are matched on the DATA column, so the edited URI's path must equal the
                // stored file path.
                getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?", new String[]{editedImageUri.getPath()});
            }
        }
        mCustomizedPhotos = new ArrayList<>();
        onBackPressed();
    }

    /**
     * YES keeps the edited images and closes the viewer. NO deletes them first, and
     * deleteCustomizedFile closes the viewer itself.
     */
    public void CustomizedPhotoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Customized Images Not Saved");
        builder.setMessage("Would you like to save your customized images?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                onBackPressed();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCustomizedFile();
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only an INVISIBLE button becomes VISIBLE. Any other state, GONE included, becomes INVISIBLE,
     * so VISIBLE becomes INVISIBLE and GONE becomes INVISIBLE.
     */
    private void toggleBottomActionBar() {

        if (btnSend.getVisibility() != View.VISIBLE && !btnSend.isShown() && btnSend.getVisibility() != View.GONE) {
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnSend.setVisibility(View.INVISIBLE);
        }

    }

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * If permission is missing, the request's result arrives in onRequestPermissionsResult, which
     * opens the editor. Otherwise the editor opens at once.
     */
    public void getPermissionsToOpenCustomizer(final View image) {

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentapiVersion < Build.VERSION_CODES.M) {
            return;
        }

        if (!PermissionUtil.hasStoragePermission(this)) {

            requestPermissions(PermissionUtil.getPermissionsList(),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {

            openCustomizerAfterCheck(image);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Each of the four permissions starts as granted, so only a denial actually
                // returned in grantResults blocks the editor. A permission that was not in the
                // request, or an empty result array, counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the checked permissions
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.BROADCAST_STICKY, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check permissions
                if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(Manifest.permission.BROADCAST_STICKY) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                    // Uses the view stored by openCustomizer, because this callback receives no
                    // view of its own.
                    openCustomizerAfterCheck(image);

                } else {

                    Toast.makeText(getApplicationContext(), "Cannot open Customizer since you denied permission to access phone gallery.", Toast.LENGTH_SHORT).show();

                }
                break;

            // Request codes other than this one go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
