/*
 * Shows the progress of one upload of the photos in its arguments. onCreateView reads the photos
 * and flags, puts a thumbnail for each photo into a horizontal strip and sets the counter on
 * CustomProgressBar. It then registers a local broadcast receiver and binds UploadService, which
 * receives the argument Bundle once it connects. Each success broadcast raises mCounter, advances
 * the bar by eachIncrement and removes the leftmost thumbnail, and the Done button appears once
 * the strip is empty. Failure broadcasts show an alert. onDetach unbinds the service and
 * unregisters the receiver.
 */
package com.pelsara.snap;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.CustomProgressBar;
import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadPictureFragment extends Fragment {

    private static final String TAG = "UploadPictureFragment";

    String mSelectedParentName;
    private ProgressBar mProgressBar;
    CustomProgressBar progressBar;

    /**
     * Set again from the arguments in onCreateView, so these initial empty lists only last until
     * the view is created.
     */
    ArrayList<DevicePhoto> mSelectedPhotos = new ArrayList<>();
    ArrayList<DevicePhoto> mCustomizedPhotos = new ArrayList<>();
    /**
     * Holds the selected photos that had no customized copy, once the customized copies have taken
     * mSelectedPhotos' place.
     */
    ArrayList<DevicePhoto> tempSelectedPics = new ArrayList<>();
    ArrayList<PELSARAAlbumPhotoCollection> mPELSARAAlbums = new ArrayList<>();
    ArrayList<PELSARAFramePhotoCollection> mPELSARAFrames = new ArrayList<>();
    ArrayList<PELSARAGroupPhotoCollection> mPELSARAGroups = new ArrayList<>();
    /**
     * Percent added per successful photo, found by integer division in onCreateView. For 3 photos
     * it is 100 / 3 = 33, so the bar ends at 99, while the label reads 3/3.
     */
    int eachIncrement = 0;
    String mSendNow;
    Handler handler;
    SnapCheckableImageView imageView;
    HorizontalScrollView horizontalScrollView;
    LinearLayout layout;
    Button doneButton;
    boolean isGallery = false;


    /**
     * Count of successful uploads reported by broadcasts; reset to 0 in onCreateView.
     */
    private int mCounter;
    boolean mMultipleSelect;
    int totalSelectedPictures = 0;

    private UploadService uploadService;
    private boolean serviceBound;
    /**
     * The first connection starts the upload of this fragment's arguments; the mark it leaves in
     * them keeps a fragment restored with a recreated activity from sending the photos again.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            uploadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder binder) {
            // The service returns a LocalBinder, so it runs in this process and is used directly.
            uploadService = ((UploadService.LocalBinder) binder).getService();
            if (!getArguments().getBoolean("uploadStarted")) {
                getArguments().putBoolean("uploadStarted", true);
                uploadService.uploadPictures(getContext(), getArguments());
            }
        }
    };

    public static UploadPictureFragment newInstance() {
        UploadPictureFragment fragment = new UploadPictureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        ArrayList<DevicePhoto> duplicatemCustomizedPhotos = new ArrayList<>();

        // Each key here must match the one UploadActivity.uploadPicture used to store the value; a
        // missing list comes back as null.
        mSelectedParentName = arguments.getString(getString(R.string.selectedParentName));
        ArrayList<DevicePhoto> selectedPhotos = arguments.getParcelableArrayList(getResources().getString(R.string.selected_photos_key));

        DevicePhoto selectedPhoto = arguments.getParcelable(getResources().getString(R.string.selected_photo_key));
        // mSelectedPhotos refers to the list returned from the arguments, not a copy, so the
        // removeAll below acts on that object.
        mSelectedPhotos = selectedPhotos;
        mCustomizedPhotos = arguments.getParcelableArrayList(getResources().getString(R.string.customized_photos_key));
        if (mCustomizedPhotos == null) {
            mCustomizedPhotos = new ArrayList<>();
        }

        mPELSARAAlbums = arguments.getParcelableArrayList(getResources().getString(R.string.PELSARAAlbums_key));
        mPELSARAFrames = arguments.getParcelableArrayList(getResources().getString(R.string.PELSARAFrames_key));
        mPELSARAGroups = arguments.getParcelableArrayList(getResources().getString(R.string.PELSARAGroups_key));
        mMultipleSelect = arguments.getBoolean(getResources().getString(R.string.multiple_selected));
        isGallery = arguments.getBoolean(getResources().getString(R.string.is_gallery));
        mSendNow = arguments.getString("sendNow");

        mCounter = 0;

        handler = new Handler();
        View v = inflater.inflate(R.layout.upload_process, container, false);
        progressBar = (CustomProgressBar) v.findViewById(R.id.progress_bar);
        horizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.horizontal_scroll);

        // Must run after horizontalScrollView is found, because setTopMargin sets its layout
        // parameters.
        setTopMargin();
        layout = (LinearLayout) v.findViewById(R.id.linear);
        doneButton = (Button) v.findViewById(R.id.upload_done_button);

        // Done goes through the activity's Back handling, which finishes the activity with
        // RESULT_OK while this fragment is shown.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        HashMap linkDestinations = new HashMap();

        linkDestinations.put(getString(R.string.PELSARAAlbums_key), mPELSARAAlbums);
        linkDestinations.put(getString(R.string.PELSARAFrames_key), mPELSARAFrames);
        linkDestinations.put(getString(R.string.PELSARAGroups_key), mPELSARAGroups);
        linkDestinations.put("sendNow", mSendNow);
        linkDestinations.put(getString(R.string.selectedParentName), mSelectedParentName);

        if (mMultipleSelect) {
            // Gallery uploads count and show the selected photos as given. mSelectedPhotos.get(0)
            // below needs at least one photo in the list.
            if (isGallery) {
                if (selectedPhotos != null) {
                    totalSelectedPictures = selectedPhotos.size();
                    eachIncrement = 100 / totalSelectedPictures;
                }
                progressBar.setProgress(0, mCounter, totalSelectedPictures, mCounter + "/" + totalSelectedPictures, false);
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        showImagesOnScrollView(selectedPhotos.get(i), i);
                    }
                }
                ArrayList<DevicePhoto> photoList = new ArrayList<>();
                photoList.add(mSelectedPhotos.get(0));
                linkDestinations.put(getString(R.string.selected_photos_key), photoList);
            } else {
                // Customized copies replace the selected photos with the same name
                if (mCustomizedPhotos != null && mCustomizedPhotos.size() > 0) {
                    for (DevicePhoto customizedPhoto : mCustomizedPhotos) {
                        for (DevicePhoto selectedPhoto1 : mSelectedPhotos) {
                            if (customizedPhoto.photoName.equals(selectedPhoto1.photoName)) {
                                duplicatemCustomizedPhotos.add(customizedPhoto);
                                break;
                            }
                        }
                    }
                }
                if (duplicatemCustomizedPhotos.size() > 0) {
                    // removeAll compares by DevicePhoto.equals, not by photoName, so a matched
                    // selected photo is dropped only if it equals its customized copy.
                    mSelectedPhotos.removeAll(duplicatemCustomizedPhotos);
                }
                ArrayList<DevicePhoto> uploadedPhotos = new ArrayList<DevicePhoto>();
                uploadedPhotos.addAll(mSelectedPhotos);
                // Continuing the example, if b is removed, this gives {a, c, b2},
                // totalSelectedPictures 3 and eachIncrement 33, and there are three thumbnails.
                uploadedPhotos.addAll(mCustomizedPhotos);
                totalSelectedPictures = uploadedPhotos.size();
                eachIncrement = 100 / totalSelectedPictures;
                if (uploadedPhotos.size() > 0) {
                    for (int i = 0; i < uploadedPhotos.size(); i++) {
                        showImagesOnScrollView(uploadedPhotos.get(i), i);
                    }
                }
                if (mCustomizedPhotos != null && mCustomizedPhotos.size() > 0) {
                    if (mSelectedPhotos.size() > 0) {
                        // Keeps the list of photos without a customized copy, {a, c} in the
                        // example. mSelectedPhotos is then pointed at a new list of the customized
                        // copies, so this reference keeps the old contents.
                        tempSelectedPics = mSelectedPhotos;

                    }
                    mSelectedPhotos = new ArrayList<>();
                    mSelectedPhotos.addAll(mCustomizedPhotos);
                    progressBar.setProgress(0, mCounter, totalSelectedPictures, mCounter + "/" + totalSelectedPictures, false);
                    ArrayList<DevicePhoto> photoList = new ArrayList<>();
                    photoList.add(mSelectedPhotos.get(0));
                    linkDestinations.put(getString(R.string.selected_photos_key), photoList);
                } else {
                    progressBar.setProgress(0, mCounter, totalSelectedPictures, mCounter + "/" + totalSelectedPictures, false);
                    linkDestinations.put(getString(R.string.selected_photos_key), mSelectedPhotos);
                }
            }
        } else {

            // A single photo fills the bar in one step: one success gives 1 × 100 = 100 and the
            // label 1/1.
            totalSelectedPictures = 1;
            eachIncrement = 100;
            mSelectedPhotos = new ArrayList<>();
            mSelectedPhotos.add(selectedPhoto);
            showImagesOnScrollView(selectedPhoto, 0);
            if (selectedPhoto != null) {
                ArrayList<DevicePhoto> photoList = new ArrayList<>();
                photoList.add(selectedPhoto);
                linkDestinations.put(getString(R.string.selected_photos_key), photoList);
                mCounter = 0;
                progressBar.setProgress(0, 0, totalSelectedPictures, mCounter + "/" + totalSelectedPictures, false);
            }

        }

        // UploadService gets getArguments() when it connects, not the lists built above; those
        // only set the thumbnails and counts shown here.
        bindUploadService();


        return v;
    }

    /**
     * The photo's index becomes the view id. Each thumbnail is 400 by 400 pixels, and its image
     * comes from the full image Uri, or from the thumbnail Uri if that is null. With neither, the
     * view is added with no image loaded.
     */
    private void showImagesOnScrollView(DevicePhoto photo, int id) {
        imageView = new SnapCheckableImageView(getActivity());
        imageView.setId(id);
        imageView.setLayoutParams(new ActionBar.LayoutParams(400, 400));
        imageView.setPadding(2, 2, 2, 2);
        Uri uri = photo.getUri();
        if (uri == null) {
            uri = photo.getThumbUri();
        }

        if (uri != null)
            Glide.with(getActivity()).load(uri).centerCrop().placeholder(R.drawable.place_holder).error(R.drawable.empty_thumbnail).into(imageView);
        layout.addView(imageView);
    }


    /**
     * After 100 ms, scrolls right by the width of the leftmost thumbnail and removes it. Each
     * success removes one view, so the Done button appears after as many successes as there are
     * thumbnails.
     */
    private void scrollImages() {
        getActivity().getWindowManager().getDefaultDisplay();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layout.getChildCount() > 0) {
                    int scrollX = horizontalScrollView.getScrollX() + layout.getChildAt(0).getWidth();
                    horizontalScrollView.smoothScrollTo(scrollX, horizontalScrollView.getScrollY());
                    layout.removeViewAt(0);
                    Log.d(TAG, "removed a child...we now have " + layout.getChildCount()
                            + " children");
                    if (layout.getChildCount() == 0) {
                        doneButton.setVisibility(View.VISIBLE);
                    }
                }


            }
        }, 100);
    }

    @Override
    public void onDetach() {
        // Ends the binding and the receiver with the fragment's attachment, so broadcasts after
        // detach do not reach views or the activity.
        unbindUploadService();
        super.onDetach();
    }

    /**
     * Returns true after handing Back to the activity, which finishes with RESULT_OK while this
     * fragment is current.
     */
    public boolean overrideBackButtonPress() {
        getActivity().onBackPressed();
        return true;
    }

    private void cancelRequestAndDisplayAlert() {

        // Cancels every request tagged upload in the shared Volley queue before the generic
        // failure alert.
        RequestQueue queue = PELSARAWebServices.getInstance(getActivity()).getRequestQueue();
        if (queue != null) queue.cancelAll("upload");
        failureAlert();
    }


    private void failureAlert() {
        failureAlert("Picture upload failed. Please try again.");
    }

    private void failureAlert(String msg) {
        new AlertDialog.Builder(getActivity()).setTitle("Alert").setMessage(msg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTopMargin();

    }

    /**
     * Uses a top margin of 40 or 70 pixels (not dp), split at a screen height of 1600 pixels.
     * onConfigurationChanged calls it again because heightPixels changes with rotation.
     */
    public void setTopMargin() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (metrics.heightPixels < 1600) {
            params.setMargins(0, 40, 0, 0);
            horizontalScrollView.setLayoutParams(params);
        } else {
            params.setMargins(0, 70, 0, 0);
            horizontalScrollView.setLayoutParams(params);
        }

    }

    /**
     * Only binds when no service is connected. The receiver is registered before binding, so
     * broadcasts from an upload started in onServiceConnected are not missed. BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    private void bindUploadService() {
        if (uploadService == null) {
            registerReceiver();
            serviceBound = getActivity().bindService(new Intent(getContext(),
                    UploadService.class), serviceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds whenever bound, connected or not. The receiver is always unregistered.
     */
    private void unbindUploadService() {
        if (serviceBound) getActivity().unbindService(serviceConn);
        serviceBound = false;
        unregisterReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bcastReceiver,
                new IntentFilter(getResources().getString(R.string.action_picture_upload_status)));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bcastReceiver);
    }

    /**
     * The count extra reports several finished photos in one broadcast and defaults to 1. Example:
     * with 4 photos, eachIncrement is 25, and a broadcast with count 2 from mCounter 0 sets the
     * bar to 25 (1/4) and then 50 (2/4), and schedules two thumbnail removals.
     */
    private BroadcastReceiver bcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);

            if (success) {
                int count = 1;
                if (intent.hasExtra("count"))
                    count = intent.getIntExtra("count", 1);

                for (int i = 0; i < count; i++) {
                    mCounter = mCounter + 1;
                    // The last argument is true only when mCounter reaches totalSelectedPictures.
                    progressBar.setProgress(mCounter * eachIncrement, mCounter, totalSelectedPictures, mCounter + "/" + totalSelectedPictures, (mCounter == totalSelectedPictures));
                    scrollImages();
                }
            } else {
                String msg = intent.getStringExtra("error_message");
                // An absent or blank error_message is replaced by a generic message, so the alert
                // always has text.
                if (msg == null || msg.trim().length() == 0)
                    msg = "One or more errors occured, try again.";
                failureAlert(msg);
            }
        }
    };
}
