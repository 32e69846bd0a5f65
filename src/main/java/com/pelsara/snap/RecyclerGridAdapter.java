/*
 * Feeds a RecyclerView grid from one list of DevicePhoto, images, which the constructor fills from
 * one of three sources: a server album, a frame's inbox or now-showing set, or a MediaStore bucket
 * on the device. Album and now-showing lists are first looked up in StoreUserInformation's cache
 * and fetched through PELSARAWebServices only when that lookup is empty; the results are appended
 * to images and saved back. Binding loads a cell through Glide when its photo has a thumb URI and
 * otherwise asks the server for the picture. The image view's tag guards that request so a
 * recycled cell is not overwritten. Checked state lives on each DevicePhoto, not on the views.
 */
package com.pelsara.snap;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of photos backed by `images`. The constructor picks the source: a PELSARA album, a frame's
 * inbox or now-showing set, or a device MediaStore bucket.
 */
public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.Holder> {

    List<ContactsContract.Contacts.Data> list = Collections.emptyList();
    /**
     * Backing list for every position: onBindViewHolder, getItemCount and the checked-item helpers
     * all index it, so any change to it must be followed by a notify call.
     */
    public ArrayList<DevicePhoto> images = new ArrayList<>();
    Context context;
    private Context currentContext;
    private static final String TAG = "RecyclerGridAdapter";
    private ProgressBar gridViewProgressBar;
    private PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
    private PELSARAFramePhotoCollection frame = new PELSARAFramePhotoCollection();
    private String mCurrentParentName = "";
    /**
     * A View visibility value applied to every cell's checkbox on each bind.
     */
    public int mVisibility;
    private boolean mHasInboxPictures = false;
    /**
     * Photos shown in inbox mode, supplied by the caller; only their ids and names are copied into
     * images.
     */
    private ArrayList<PELSARAPhoto> mInboxPhotos;
    ArrayList<String> downloadedPictures;
    public HashMap hmTaskMap = new HashMap();
    /**
     * Path segment sent with each pictureRequest; it stays empty for a device bucket and for any
     * mode other than 0 or 1.
     */
    String parentAlbumOrFrameOrInbox = "";

    /**
     * With mode 0, parentType chooses the source: "PELSARA" is an album, "Frame" is a frame, and
     * anything else is a device bucket id. With mode 1 the grid shows the frame inbox when
     * inboxPictures is true and now-showing otherwise. Any other mode leaves the grid empty.
     * parentAlbumOrFrameOrInbox is fixed here and sent with every later picture request.
     */
    public RecyclerGridAdapter(Context currentContext, int visibility, String parentID, String parentName, String parentType, int mode, boolean inboxPictures, ArrayList<PELSARAPhoto> inboxPhotos, boolean SelectedTabIsNow, ProgressBar gridProgressbar) {
        this.currentContext = currentContext;
        gridViewProgressBar = gridProgressbar;
        images = new ArrayList<>();
        mVisibility = visibility;
        mCurrentParentName = parentName;
        mHasInboxPictures = inboxPictures;
        mInboxPhotos = inboxPhotos;
        hmTaskMap = new HashMap();
        downloadedPictures = new ArrayList<>();

        if (mode == 0) {
            // Add all of the current album or the selected frame.
            if (parentType.equals("PELSARA")) {
                parentAlbumOrFrameOrInbox = "/album/";
                // setAlbumInfo must run before albumrequest, because the cache lookup and the
                // server request both use the name and id it stores in album.
                setAlbumInfo(parentID, parentName);
                if (images.size() == 0) {
                    albumrequest(currentContext);
                }
            } else if (parentType.equals("Frame")) {
                // Likewise stores the frame id and name that requestFrame keys its cache lookup
                // and server request on.
                setFrameInfo(parentID, parentName);    // also sets current album null
                if (!SelectedTabIsNow) {
                    parentAlbumOrFrameOrInbox = "/frame/inbox/";
                    if (images.size() == 0) {
                        // This branch depends only on SelectedTabIsNow, so inbox photos come from
                        // inboxPhotos here whatever inboxPictures says.
                        for (PELSARAPhoto photo : mInboxPhotos) {
                            DevicePhoto aPhoto = new DevicePhoto(photo.photoID, photo.photoName);
                            images.add(aPhoto);
                        }
                    }
                } else {
                    parentAlbumOrFrameOrInbox = "/frame/nowShowing/";
                    if (images.size() == 0) {
                        requestFrame(currentContext);
                    }
                }
            } else {
                images = new ArrayList<>();
                // Runs the MediaStore query synchronously on the calling thread, with parentID
                // used as the bucket id.
                images = populateDevicePhotos(parentID);
            }
        } else if (mode == 1) {
            setFrameInfo(parentID, parentName);    // also sets current album null
            // Add all the inbox pictures.
            if (mHasInboxPictures) {
                parentAlbumOrFrameOrInbox = "/frame/inbox/";
                for (PELSARAPhoto photo : mInboxPhotos) {
                    DevicePhoto aPhoto = new DevicePhoto(photo.photoID, photo.photoName);
                    images.add(aPhoto);
                }
            } else {
                parentAlbumOrFrameOrInbox = "/frame/nowShowing/";
                requestFrame(currentContext);
            }
        }
    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    public Object getItem(int position) {
        if (position < images.size()) {

            return images.get(position);
        } else {
            return null;
        }
    }


    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        super.onViewAttachedToWindow(holder);

        // The first cell to attach hides the spinner; isShown keeps later attaches from setting it
        // again.
        if (gridViewProgressBar.isShown()) {
            gridViewProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the album as current and the frame as null, so only one of the two is current after
     * the call; setFrameInfo does the mirror image.
     */
    public void setAlbumInfo(String aID, String aName) {
        album.setAlbumId(aID);
        album.setAlbumName(aName);
        StoreUserInformation.saveCurrentAlbum(currentContext, album);
        StoreUserInformation.saveCurrentFrame(currentContext, null);
    }

    public void setFrameInfo(String aID, String aName) {

        frame.setFrameId(aID);
        frame.setFrameName(aName);
        StoreUserInformation.saveCurrentAlbum(currentContext, null);
        StoreUserInformation.saveCurrentFrame(currentContext, frame);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_recycler, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        //Reset current image.
        holder.imageView.setImageDrawable(null);
        // The checkbox id is reset to the adapter position on every bind, because holders are
        // reused, so code holding the checkbox can recover its position from getId.
        holder.checkBox.setId(position);
        holder.checkBox.setVisibility(mVisibility);
        setCheckBox(holder.checkBox, position);


        DevicePhoto deviceImage = images.get(position);
        Uri devicePhotoUri = deviceImage.getThumbUri();
        // The image view's tag holds the photo it shows, so a late server picture for a photo
        // bound before is not drawn into it.
        holder.imageView.setTag(deviceImage);

        // Photos from populateDevicePhotos carry a content URI and load straight from it; a failed
        // load shows empty_thumbnail.
        if (devicePhotoUri != null) {
            //if thumbnail uri found in device picture
            Glide
                    .with(holder.imageView.getContext())
                    .load(devicePhotoUri)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.empty_thumbnail)
                    .into(holder.imageView);
        } else {
            //No thumbnail found request the picture.
            requestPicture(position, deviceImage, holder.imageView);
        }
    }

    /**
     * Reads the flag from the DevicePhoto, not from the view, so a recycled checkbox takes the
     * state of its new position.
     */
    public void setCheckBox(CheckBox cb, int position) {
        if (images.get(position).isChecked()) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }

    /**
     * Returns null, not an empty list, when images is empty; otherwise it returns a new list of
     * the checked photos in grid order, which may be empty.
     */
    public ArrayList<DevicePhoto> checkedItems() {
        if (images != null && images.size() > 0) {
            ArrayList<DevicePhoto> aList = new ArrayList<DevicePhoto>();

            for (DevicePhoto aPhoto : images) {
                if (aPhoto.checked) {// Add the select photos to the DevicePhotoList
                    aList.add(aPhoto);
                }
            }
            return aList;
        }

        return null;
    }

    /**
     * Clears the checked flag on each photo in place; nothing is notified here, so checkboxes
     * already bound keep showing their old state until they are rebound.
     */
    public void unCheckItems() {
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {

                DevicePhoto photo = images.get(i);
                if (photo.checked) {
                    photo.setChecked(false);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * pos may run from 0 to images.size(). notifyItemInserted shifts the later cells: inserting at
     * 2 in a five-item list moves items 2 to 4 into positions 3 to 5.
     */
    public void insert(int pos, DevicePhoto dp) {
        images.add(pos, dp);
        notifyItemInserted(pos);
    }

    /**
     * The position comes from indexOf, so the first element equal to dp is the one removed and
     * notified.
     */
    public void remove(DevicePhoto dp) {
        int position = images.indexOf(dp);
        images.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A non-empty cached list for the frame is appended at once. Only an empty cache triggers
     * frameRequest, whose success appends the server photos and saves them as the cache entry for
     * the frame.
     */
    private void requestFrame(final Context context) {
        final ArrayList<DevicePhoto> devicePhotos = new ArrayList<>();

        ArrayList<DevicePhoto> frameList = StoreUserInformation.retriveAlbumorFrame(context, frame.photoCollectionName, frame.photoCollectionID);
        if (frameList.size() > 0) {
            for (int i = 0; i < frameList.size(); i++) {
                DevicePhoto photo = frameList.get(i);
                images.add(photo);
                notifyDataSetChanged();
            }
        } else {
            PELSARAWebServices.getInstance(context).frameRequest(StoreUserInformation.getUserName(currentContext), StoreUserInformation.getServerKey(currentContext), frame, new PELSARAWebServicesInterface.FrameRequestListener() {
                @Override
                public void frameRequestFailed(PELSARAFramePhotoCollection framePhotoCollection, String errorMessage) {
                    // Failure is logged and the spinner hidden; images stays unchanged.
                    Log.i(TAG, "DeviceImageAdapter.frameRequestFailed " + errorMessage);
                    gridViewProgressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void frameRequestSuccessful(PELSARAFramePhotoCollection framePhotoCollection, ArrayList<PELSARAPhoto> photoList) {
                    ArrayList<DevicePhoto> devicePhotos = new ArrayList<>();

                    for (int i = 0; i < photoList.size(); i++) {
                        DevicePhoto photo = new DevicePhoto(photoList.get(i).photoID, photoList.get(i).photoName);
                        // Each photo is tagged with its collection's name and id before being
                        // cached, so entries read back later keep their parent.
                        photo.setParentName(framePhotoCollection.photoCollectionName);
                        photo.setParentId(framePhotoCollection.photoCollectionID);
                        devicePhotos.add(photo);
                        images.add(photo);
                        notifyDataSetChanged();
                    }

                    // Saved after the loop so the cache holds the full list; the next adapter
                    // built for this frame takes the cached branch and skips the network.
                    StoreUserInformation.saveAlbumOrFrame(currentContext, devicePhotos, framePhotoCollection.photoCollectionName, framePhotoCollection.photoCollectionID);
                }
            });
        }
    }

    /**
     * Same cache-then-server flow as requestFrame, keyed on album's name and id.
     */
    private void albumrequest(final Context context) {
        ArrayList<DevicePhoto> albumList = StoreUserInformation.retriveAlbumorFrame(context, album.photoCollectionName, album.photoCollectionID);
        if (albumList.size() > 0) {
            for (int i = 0; i < albumList.size(); i++) {
                DevicePhoto photo = albumList.get(i);
                images.add(photo);
                notifyDataSetChanged();
            }
        } else {
            PELSARAWebServices.getInstance(context).albumRequest(StoreUserInformation.getUserName(currentContext), StoreUserInformation.getServerKey(currentContext), album, new PELSARAWebServicesInterface.AlbumRequestListener() {
                @Override
                public void albumRequestFailed(PELSARAAlbumPhotoCollection albumPhotoCollection, String errorMessage) {
                    Log.i(TAG, "DeviceImageAdapter.albumRequestFailed " + errorMessage);
                    // The spinner must be hidden here: with no cells added, no attach happens to
                    // hide it in onViewAttachedToWindow.
                    gridViewProgressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void albumRequestSuccessful(PELSARAAlbumPhotoCollection albumPhotoCollection, ArrayList<PELSARAPhoto> photoList) {
                    ArrayList<DevicePhoto> devicePhotos = new ArrayList<>();

                    for (int i = 0; i < photoList.size(); i++) {
                        DevicePhoto photo = new DevicePhoto(photoList.get(i).photoID, photoList.get(i).photoName);
                        photo.setParentName(albumPhotoCollection.photoCollectionName);
                        photo.setParentId(albumPhotoCollection.photoCollectionID);
                        devicePhotos.add(photo);
                        images.add(photo);
                        notifyDataSetChanged();
                    }

                    StoreUserInformation.saveAlbumOrFrame(currentContext, devicePhotos, albumPhotoCollection.photoCollectionName, albumPhotoCollection.photoCollectionID);
                }
            });
        }
    }

    public ArrayList<DevicePhoto> populateDevicePhotos(final String id) {
        Uri collection;
        // From Android Q the external volume is named through getContentUri(VOLUME_EXTERNAL);
        // older versions use the fixed EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};

        // The bucket id is passed as a bound selection argument rather than being joined into the
        // SQL text.
        String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] selectionArgs = {id};
        // Newest first by date taken.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = currentContext.getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);
        ArrayList<DevicePhoto> deviceImages = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String photoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long devicePhotoID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // withAppendedId joins collection and the row id, so row id 42 gives
                // collection/42. That one URI is then stored as both the full URI and the thumb
                // URI.
                Uri uri = ContentUris.withAppendedId(collection, devicePhotoID);

                //Create a DevicePhoto object and add to ArrayList
                DevicePhoto image = new DevicePhoto(photoId, name);
                image.setParentName(bucketName);
                image.setUri(uri);
                image.setThumbUri(uri);

                deviceImages.add(image);

            }

            cursor.close();
        }

        // A null cursor yields an empty list, leaving the grid with no cells.
        return deviceImages;
    }

    /**
     * Fetches a server image for a photo with no thumb URI, using the path chosen in the
     * constructor and mCurrentParentName. On success it loads the result into thumbNailImage
     * while that view still shows devicePhoto.
     */
    public void requestPicture(int position, final DevicePhoto devicePhoto, final ImageView thumbNailImage) {
        if (devicePhoto.getParentName() == null) {
            if (StoreUserInformation.retriveCurrentAlbum(currentContext) != null) {
                StoreUserInformation.retriveCurrentAlbum(currentContext);
            } else {
                StoreUserInformation.retriveCurrentFrame(currentContext);
            }
        }

        // The server path comes from parentAlbumOrFrameOrInbox and the collection from
        // mCurrentParentName; the photo's id and name are wrapped in a new PELSARAPhoto.
        PELSARAWebServices.getInstance(currentContext)
                .pictureRequest("Grid", StoreUserInformation.getUserName(currentContext), StoreUserInformation.getServerKey(currentContext), parentAlbumOrFrameOrInbox, new PELSARAPhoto(devicePhoto.photoID, devicePhoto.photoName), mCurrentParentName, false, new PELSARAWebServicesInterface.PictureRequestListener() {
                    @Override
                    public void pictureRequestFailed(DevicePhoto photo, String errorMessage) {
                        // Failure is only logged, and the cell keeps the blank image it was given
                        // at bind.
                        Log.i(TAG, "DeviceImageAdapter.pictureRequestFailed " + errorMessage);
                    }

                    @Override
                    public void pictureRequestSuccessful(DevicePhoto photo, Bitmap bitmap) {
                        // The path is written to devicePhoto, the object held in images, rather
                        // than only to the photo the listener receives.
                        devicePhoto.setThumbFilePath(photo.getThumbFilePath());

                        // The memory cache is skipped, so the image is read from the thumb file
                        // rather than from a cached copy for the same URI. A view recycled for
                        // another photo meanwhile is left to that photo.
                        if (thumbNailImage.getTag() == devicePhoto) {
                            Glide
                                    .with(thumbNailImage.getContext())
                                    .load(devicePhoto.getThumbUri())
                                    .centerCrop()
                                    .skipMemoryCache(true)
                                    .error(R.drawable.empty_thumbnail)
                                    .into(thumbNailImage);
                        }
                    }
                });
    }

    public class Holder extends RecyclerView.ViewHolder {

        SnapCheckableImageView imageView;
        CheckBox checkBox;
        int position;

        Holder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageViewGrid);
            checkBox = itemView.findViewById(R.id.recycler_grid_item_checkbox);

            // The item view's tag is its checkbox, so code that receives only the item view can
            // reach the checkbox.
            itemView.setTag(checkBox);
        }
    }

}
