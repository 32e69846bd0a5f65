/*
 * Shows one photo in a zoomable PhotoView, getting its pixels from one of three sources.
 * newInstance puts the photo, size and gallery flag into the arguments, and onCreate reads them
 * back. onCreateView then loads by URI or file path through Glide, or uses the in-memory cache
 * under a "parent_photo_mezz" key, or, outside gallery mode, asks the server through
 * requestPicture. showProgress swaps the image view and the progress bar while a load runs.
 * Bitmaps from the server are stored in the cache under the same key form, so later views find
 * them.
 */
package com.pelsara.snap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.imageUtils.MemoryCache;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {
    /**
     * When true and the cache has no bitmap, onCreateView makes no server request and the view
     * stays empty.
     */
    private boolean isGallery;
    /**
     * Comes from the arguments and is replaced by requestPicture on a cache hit or a server
     * success. onCreateView calls its getters without a null check, so the arguments need a photo.
     */
    private DevicePhoto currentPhoto;

    private int mImageWidth;
    private int mImageHeight;
    private PhotoView mImageView;
    /**
     * Adds zoom and pan to mImageView; update() is called after each new image so the attacher
     * measures the new drawable.
     */
    PhotoViewAttacher mAttacher;
    private View mProgressBar;

    // Keys
    private static final String DEVICE_PHOTO = "device_photo";
    private static final String IMAGE_WIDTH = "image_width";
    private static final String IMAGE_HEIGHT = "image_height";
    private static final String isGalleryKey = "isgallery_key";
    private static final String TAG = "PhotoFragment";

    public PhotoFragment() {

    }

    /**
     * isgallery is unboxed by putBoolean, so passing null throws a NullPointerException.
     */
    public static PhotoFragment newInstance(DevicePhoto devicePhoto, int imageWidth, int imageHeight, Boolean isgallery ) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEVICE_PHOTO, devicePhoto);
        args.putInt(IMAGE_WIDTH, imageWidth);
        args.putInt(IMAGE_HEIGHT, imageHeight);
        args.putBoolean(isGalleryKey, isgallery);

        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: a null photo, false, and sizes of 0.
        if (getArguments() != null) {
            if (getArguments().getParcelable(DEVICE_PHOTO) != null) {
                currentPhoto = getArguments().getParcelable(DEVICE_PHOTO);
            }

            isGallery = getArguments().getBoolean(isGalleryKey);
            mImageWidth = getArguments().getInt(IMAGE_WIDTH);
            mImageHeight = getArguments().getInt(IMAGE_HEIGHT);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);

        /**
         * Find all relevant views
         */
        mImageView = (PhotoView) rootView.findViewById(R.id.imageView);
        mAttacher = new PhotoViewAttacher(mImageView);

        //Show progress while loading images
        mProgressBar = rootView.findViewById(R.id.fullPhotoActivity_progress);

        // A URI or a file path means a local image, which Glide loads; without either, the photo
        // must come from the cache or the server.
        if(this.currentPhoto.getUri() != null || this.currentPhoto.getFilePath() != null) {
            showProgress(true);
            Uri imagePath = currentPhoto.getUri();

            // Glide decodes to at most 1080x600, which keeps large local images small in memory.
            // Without a URI the file path is loaded; Glide reads a string with a scheme as a URI
            // and one without as a file.
            Glide.with(mImageView.getContext())
                    .load(imagePath != null ? imagePath : currentPhoto.getFilePath())
                    .override(1080, 600)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // isAdded is checked because showProgress calls getResources, which
                            // throws once the fragment is detached.
                            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE && isAdded()) {
                                showProgress(false);
                            }
                            // Returning false lets Glide go on and set the drawable into the view
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The image view is shown again so the error drawable is seen.
                            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE && isAdded()) {
                                showProgress(false);
                            }
                            // Returning false lets Glide show the error drawable set below.
                            return false;
                        }
                    })
                    .error(R.drawable.empty_thumbnail)
                    .into(mImageView);

            mAttacher.update();

        } else {
            // The key joins parent and photo name, so parent "Trip" and photo "IMG42" give
            // "Trip_IMG42_mezz". A cached bitmap with a byte count of 0 counts as missing.
            if( MemoryCache.getInstance().get(this.currentPhoto.getParentName() + "_" + this.currentPhoto.photoName + "_mezz")!=null &&
                MemoryCache.getInstance().get(this.currentPhoto.getParentName() + "_" + this.currentPhoto.photoName + "_mezz").getByteCount()>0) {
                mImageView.setImageBitmap(MemoryCache.getInstance().get(this.currentPhoto.getParentName() + "_" + this.currentPhoto.photoName + "_mezz"));
                mAttacher.update();
            } else if( !isGallery && MemoryCache.getInstance().get(this.currentPhoto.getParentName() + "_" + this.currentPhoto.photoName + "_mezz") == null) {
                showProgress(true);
                requestPicture(this.getActivity(), this.currentPhoto);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAttacher is only created in onCreateView; cleanup releases the attacher's hold on the
        // image view.
        mAttacher.cleanup();
    }

    /**
     * The parent name for the cache key comes from the stored current album, or from the current
     * frame when there is no album. The server request uses the photo's own parent name instead.
     */
    public void requestPicture(final Context context, final DevicePhoto photo) {

        PELSARAAlbumPhotoCollection album = StoreUserInformation.retriveCurrentAlbum(context);
        String sParentName;

        if (album == null) {
            // The frame's result is read without a null check, so a frame must be stored when no
            // album is.
            sParentName = StoreUserInformation.retriveCurrentFrame(context).photoCollectionName;
        } else {
            sParentName = album.photoCollectionName;
        }

        Bitmap bmp = null;
        if( MemoryCache.getInstance().get(sParentName + "_" + photo.photoName + "_mezz") != null)
        {
            bmp = MemoryCache.getInstance().get(sParentName + "_" + photo.photoName + "_mezz");
        }
        // A cache hit skips the network: the bitmap and parent name are put on the photo, and it
        // becomes the current photo.
        if (bmp != null && bmp.getByteCount() > 0) {
            mImageView.setImageBitmap(bmp);
            photo.setFullSizePhoto(bmp);
            photo.setParentName(sParentName);

            this.currentPhoto = photo;

            mAttacher.update();

            // The progress bar is hidden only if the view really holds a drawable after the bitmap
            // is set.
            if (hasImage(mImageView)) {
                showProgress(false);
            }
        } else {
            // A final copy, so the anonymous listener below can capture the name.
            final String parentName = sParentName;
            /**
             * Req TO SERVER
             */

            PELSARAWebServices.getInstance(context).pictureRequest("FullPhoto", StoreUserInformation.getUserName(context), StoreUserInformation.getServerKey(context), null, new PELSARAPhoto(photo.photoID, photo.photoName), photo.getParentName(), true, new PELSARAWebServicesInterface.PictureRequestListener() {
                @Override
                public void pictureRequestFailed(DevicePhoto devicePhoto, String message) {
                    // Failure is logged and the progress bar hidden; the cache is left unchanged.
                    Log.i(TAG, "DeviceImageAdapter.pictureRequestFailed " + message);
                    if (mProgressBar.getVisibility() == View.VISIBLE && isAdded()) {
                        showProgress(false);
                    }

                }

                @Override
                public void pictureRequestSuccessful(DevicePhoto devicePhoto, Bitmap bm) {
                    // The returned name may carry the "_mezz" suffix and is cut before it:
                    // "IMG42_mezz" becomes "IMG42", and "a_b_mezz" becomes "a_b".
                    if (devicePhoto.photoName.contains("_mezz")) {
                        devicePhoto.photoName = devicePhoto.photoName.substring(0, devicePhoto.photoName.lastIndexOf("_mezz"));
                    }
                    // The new photo keeps only the ID, the trimmed name and the parent; the bitmap
                    // goes into the cache, not onto this object.
                    DevicePhoto receivedPhoto = new DevicePhoto(
                            devicePhoto.photoID, devicePhoto.photoName);
                    receivedPhoto.setParentName(parentName);
                    currentPhoto = receivedPhoto;

                    mImageView.setImageBitmap(bm);
                    mAttacher.update();
                    // The trimmed name is used here, so this key matches the form looked up in
                    // onCreateView and requestPicture.
                    MemoryCache.getInstance().put(parentName + "_" + currentPhoto.photoName + "_mezz", bm);
                    // The bar is hidden only when it is both shown and visible, so a bar that is
                    // already hidden isn't animated again.
                    if (hasImage(mImageView) && mProgressBar.isShown() && mProgressBar.getVisibility() == View.VISIBLE) {
                        showProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Shows the progress bar depending on the boolean, fading the image view the opposite way.
     * @param show - value to set progress bar view to. True to show, false to hide.
     */
    public void showProgress(final boolean show) {
        // The platform's short animation duration, so both fades use the same timing.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and again when the fade ends. setListener replaces the
        // animator's earlier listener, so when calls overlap, the last call's end state wins.
        mImageView.setVisibility(show ? View.GONE : View.VISIBLE);
        mImageView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mImageView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // The progress bar is switched opposite to the image view, so exactly one of the two is
        // left visible.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Returns whether the view holds a drawable, and for a BitmapDrawable whether it has a bitmap.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        // Any other drawable, such as a ColorDrawable, counts as an image as long as it isn't
        // null.
        if (hasImage && drawable instanceof BitmapDrawable) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }
}
