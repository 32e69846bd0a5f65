/*
 * Supplies the rows of a ListView, each with an album label and photo count, a "next" arrow and a
 * thumbnail. getView fills a recycled row through a ViewHolder. When mParent is set and is not
 * "Gallery", the thumbnail comes from MemoryCache or from the row's DevicePhoto; if neither has
 * one, a ThumbnailTask is started once per position. That task calls requestPicture on a pool
 * thread, and a successful download is cached and triggers notifyDataSetChanged so getView runs
 * again. Otherwise Glide loads album.ThumbnailPath. hmPhotos, hmTasks and mPhoto are shared by
 * getView, the task and the request listener.
 */
package com.pelsara.snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.imageUtils.MemoryCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows album names, photo counts and thumbnail images in a listview.
 */
public class ListViewThumbnailAdapter extends ArrayAdapter<String> {

    /**
     * Used for inflating rows and for web service and user-information lookups.
     */
    private Context currentContext;

    private static final String TAG = "ThumbnailAdapter";

    /**
     * Holder of the row getView bound most recently; it is reassigned on every call.
     */
    ViewHolder mHolder;

    /**
     * Maps a row position to its DevicePhoto, or to null when the album has no ThumbnailId; the
     * request listener replaces an entry with a photo carrying the downloaded bitmap.
     */
    HashMap hmPhotos = new HashMap();

    /**
     * Maps a row position to its ThumbnailTask; entries are only added, so each position starts at
     * most one task for the adapter's lifetime.
     */
    HashMap hmTasks = new HashMap();

    /**
     * Last photo handled by getView or by the request listener, overwritten by both.
     */
    private DevicePhoto mPhoto;

    /**
     * One album per row, in the same order as values; getView indexes it by position.
     */
    public ArrayList<PELSARAAlbumPhotoCollection> mAlbums = new ArrayList<PELSARAAlbumPhotoCollection>();

    /**
     * "Gallery" or null selects Glide loading; any other value selects the cache and web-service
     * path.
     */
    private String mParent;

    private String[] values;


    private class ThumbnailTask
            extends AsyncTask<DevicePhoto,Void,Bitmap>
    {
        private int mPosition;
        private DevicePhoto devicePhoto;
        private ViewHolder holder;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public ThumbnailTask(int position, DevicePhoto photo, ViewHolder holder)
        {
            mPosition=position;
            devicePhoto = photo;
            this.holder = holder;

        }

        /**
         * requestPicture either reuses a stored bitmap or sends a request; the value returned here
         * is whatever thumbnail the photo holds at this moment, and a downloaded picture reaches
         * the row through the request listener instead.
         */
        @Override
        protected Bitmap doInBackground(DevicePhoto... params)
        {
            requestPicture(mPosition,params[0]);
            return params[0].getThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap photo)
        {
            // On the UI thread, the bitmap is scaled to 180x240 and kept on the photo so a later
            // getView finds it; it is drawn only if the holder still shows this row. Example: a
            // task for row 3 that finishes after the view was recycled for row 9 sees
            // holder.position 9, so only the photo is updated.
            if( photo != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(photo, 180, 240, false);
                devicePhoto.setThumbnail(bitmap);
                if(mPosition == holder.position) {
                    holder.thumbNailImageView.setImageBitmap(bitmap);
                    notifyDataSetChanged();
                }
            }
        }

    }
    /**
     * Caches a row's child views; position records which row the recycled view currently shows,
     * which ThumbnailTask checks before drawing.
     */
    private static class ViewHolder {
        TextView textLabel;
        ImageView imageViewArrow;
        SnapCheckableImageView thumbNailImageView;
        int position;
    }

    /**
     * values gives the row labels; albumList may be null and is kept by reference, not copied
     * here.
     */
    public ListViewThumbnailAdapter(Context context, String[] values, ArrayList<PELSARAAlbumPhotoCollection> albumList, String parent) {
        super(context,R.layout.fragment_listview, values);
        this.currentContext=context;
        mParent = parent;
        this.values=values;
        mAlbums = albumList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) currentContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_list_item, parent,
                    false);

            mHolder = new ViewHolder();
            mHolder.textLabel = (TextView) convertView.findViewById(R.id.listItem_label);
            mHolder.imageViewArrow=(ImageView) convertView.findViewById(R.id.imgArrowHolder);
            mHolder.thumbNailImageView = (SnapCheckableImageView) convertView.findViewById(R.id.listItem_logo);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Recording the row lets pending tasks detect that this view has been recycled.
        mHolder.position=position;

        mHolder.textLabel.setPadding(40,40,130,40);
        mHolder.textLabel.setTextSize(16);

        // When mAlbums is non-null it needs an entry for every position, since get(position) is
        // called before the null check on the element.
        if(mAlbums != null && mAlbums.get(position) != null) {
            mHolder.textLabel.setText(values[position] + "\n" +mAlbums.get(position).getPhotoCount());
        }
        else {
            mHolder.textLabel.setText(values[position]);
        }
        mHolder.imageViewArrow.setImageResource(R.drawable.ic_navigate_next_black_24dp);

        // Cancels requests tagged "List", the tag requestPicture uses, then forwards the tap as an
        // item click; parent must be a ListView for the cast.
        mHolder.imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PELSARAWebServices.getInstance(currentContext).getRequestQueue().cancelAll("List");
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        // Clears the previous row's bitmap from a recycled view before this row's image is chosen.
        mHolder.thumbNailImageView.setImageBitmap(null);

        // Runs on every bind, so the position's entry is rebuilt from the album and replaces any
        // earlier one; a null or empty ThumbnailId stores null.
        if((mParent != null && !mParent.equals("Gallery")) && mAlbums != null && mAlbums.size() > 0) {
            PELSARAAlbumPhotoCollection album = mAlbums.get(position);
            if( album.ThumbnailId != null)
            {
                if(!album.ThumbnailId.equals("")) {
                    mPhoto = new DevicePhoto(album.ThumbnailId, album.ThumbnailId);
                    mPhoto.setParentId(album.photoCollectionID);
                    mPhoto.setParentName(album.photoCollectionName);
                    mPhoto.setFilePath(null);
                }
                else mPhoto = null;
            }
            else mPhoto = null;
            hmPhotos.put(position,mPhoto);
        }

        if(mParent != null && !mParent.equals("Gallery")) {
            mPhoto = (DevicePhoto) hmPhotos.get(position);

            if (mPhoto != null) {
                // Key is parent name, "_", photo name, "_thumbnail", the same form requestPicture
                // writes; for parent "Trips" and name "a1" it is "Trips_a1_thumbnail".
                Bitmap thumbnail = MemoryCache.getInstance().get(mPhoto.getParentName() + "_" + mPhoto.photoName + "_thumbnail");

                if (thumbnail == null) {
                    thumbnail = mPhoto.getThumbnail();
                }
                // A bitmap with zero bytes counts as missing.
                if (thumbnail != null && thumbnail.getByteCount() > 0) {
                    mPhoto.setThumbnail(thumbnail);
                    mHolder.thumbNailImageView.setImageBitmap(thumbnail);
                } else {
                    // Load the thumbnail in the background, once per position.
                    if(!hmTasks.containsKey(position)) {
                        // The task gets the holder so it can check on completion whether the view
                        // still shows this position.
                        ThumbnailTask task = new ThumbnailTask(position, mPhoto, mHolder);
                        hmTasks.put(position, task);
                        task.executeOnExecutor(ThumbnailTask.THREAD_POOL_EXECUTOR, mPhoto);
                    }
                }

            } else {
                // An album without a thumbnail id shows the empty_thumbnail drawable on white.
                mHolder.thumbNailImageView.setBackgroundColor(Color.WHITE);
                mHolder.thumbNailImageView.setImageResource(R.drawable.empty_thumbnail);
            }
        } else {
            // Gallery path: the label uses the collection name rather than values[position].
            mPhoto = null;
            if(mAlbums != null && mAlbums.size() > 0) {
                PELSARAAlbumPhotoCollection album = mAlbums.get(position);
                DevicePhoto photo = new DevicePhoto(album.ThumbnailId, album.ThumbnailId);
                photo.setUri(album.thumbnailUri);
                photo.setParentId(album.photoCollectionID);
                photo.setParentName(album.photoCollectionName);
                mHolder.textLabel.setText(album.photoCollectionName + "\n" +mAlbums.get(position).getPhotoCount());

                // Glide centre-crops the image, shows place_holder while loading and
                // empty_thumbnail on error.
                if(album.ThumbnailId != null && !album.ThumbnailId.equals("")) {
                    Glide.with(mHolder.thumbNailImageView.getContext())
                            .load(album.ThumbnailPath)
                            .centerCrop()
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.empty_thumbnail)
                            .into(mHolder.thumbNailImageView);
                }
            }
        }

        return convertView;
    }

    /**
     * Called from ThumbnailTask on a pool thread. A thumbnail on the photo takes precedence over
     * the cached one; when either exists it is set on the photo and the full-size photo is
     * cleared, otherwise the picture is requested from "/album/" with the stored user name and
     * server key.
     */
    public void requestPicture( final int position, final DevicePhoto photo) {
        final String sParentName = photo.getParentName();
        Bitmap thumbnail = null;

        if(MemoryCache.getInstance().get(sParentName + "_" + photo.photoName + "_thumbnail") != null)
            thumbnail = MemoryCache.getInstance().get(sParentName + "_" + photo.photoName + "_thumbnail");

        if (photo.getThumbnail() != null) {
            thumbnail = photo.getThumbnail();
        }

        if (thumbnail != null && thumbnail.getByteCount() > 0) {
            photo.setFullSizePhoto(null);
            photo.setThumbnail(thumbnail);
        } else {
            // The "List" tag matches the cancelAll call in the arrow's click handler.
            PELSARAWebServices.getInstance(currentContext).pictureRequest("List", StoreUserInformation.getUserName(currentContext),
                    StoreUserInformation.getServerKey(currentContext), "/album/", new PELSARAPhoto(photo.photoID, photo.photoName),
                    photo.getParentName(), false, new PELSARAWebServicesInterface.PictureRequestListener() {

                        @Override
                        public void pictureRequestSuccessful(DevicePhoto devicePhoto, Bitmap bitmap) {

                            mPhoto = new DevicePhoto(devicePhoto.photoID, devicePhoto.photoName);
                            mPhoto.setThumbnail(bitmap);

                            hmPhotos.put(position, mPhoto);

                            // The key uses the parent name captured before the request, so the
                            // redraw below finds this bitmap through MemoryCache even though
                            // getView rebuilds the position's photo.
                            MemoryCache.getInstance().put(sParentName + "_" + devicePhoto.photoName + "_thumbnail", bitmap);

                            notifyDataSetChanged();
                        }

                        @Override
                        public void pictureRequestFailed(DevicePhoto photo, String error) {
                            // Failure is only logged; hmTasks still holds the position, so this
                            // adapter does not start another task for it.
                            Log.i(TAG, "DeviceImageAdapter.pictureRequestFailed " + error);

                        }
                    }) ;

        }
    }
}
