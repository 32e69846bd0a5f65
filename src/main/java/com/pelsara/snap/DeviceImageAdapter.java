/*
 * Backs a GridView of photo thumbnails whose items come from one of several sources: a device
 * MediaStore bucket, a list of inbox photos, or an album or frame. Albums and frames are read from
 * StoreUserInformation's stored lists or else fetched through the web services. The constructor
 * picks the source and fills `images`, and server callbacks append to it later and call
 * notifyDataSetChanged. getView binds each cell and picks a thumbnail from MemoryCache, a
 * GridImageTask or Glide. Selection is tracked per position in three places at once:
 * DevicePhoto.checked, the `thumbnailsselection` flags and the cell checkboxes in `mCheckboxes`;
 * checkItem and uncheckItem update all three together.
 */
package com.pelsara.snap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.imageUtils.MemoryCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceImageAdapter extends BaseAdapter {
	private static final String TAG = "DeviceImageAdapter";

	private Context currentContext;
	/**
	 * Static, so each new adapter's constructor replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;

	public ViewHolder mHolder;
	private PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
	private PELSARAFramePhotoCollection frame = new PELSARAFramePhotoCollection();

	/**
	 * Per-position selection flags, sized in the constructor to the number of items loaded at that
	 * moment; getView reads it only when it is non-empty.
	 */
	private boolean[] thumbnailsselection;

	/**
	 * Checkbox last bound for each position, indexed like `images` and filled by setCheckBox from
	 * getView.
	 */
	private ArrayList<CheckBox> mCheckboxes = new ArrayList<CheckBox>();

	public ArrayList<DevicePhoto> images = new ArrayList<DevicePhoto>();
	private FrameLayout.LayoutParams mLayoutParams;

	/**
	 * Copied from the GridView in the constructor; while it is 0, getCount reports no items at
	 * all.
	 */
	private int mNumColumns = 0;
	/**
	 * Visibility value applied to the checkbox of every cell getView binds.
	 */
	private int mVisibility;

	private boolean mCheckable;

	/**
	 * Given to any photo without a parent name when its cell is bound, so it becomes part of that
	 * photo's cache key.
	 */
	private String mCurrentParentName = "";

	private boolean mHasInboxPictures = false;
	private ArrayList<PELSARAPhoto> mInboxPhotos;
	
	/**
	 * Maps a position to the GridImageTask started for it, so getView starts at most one task per
	 * position until a click, long click or generic motion replaces the map with an empty one.
	 */
	public HashMap hmTaskMap = new HashMap(); //task map


	public boolean getItemsCheckable() {
		return mCheckable;
	}


	public int getNumColumns() {
		return mNumColumns;
	}

	private static class ViewHolder {
		SnapCheckableImageView imageview;
		CheckBox checkbox;
		int id;
	}

	/**
	 * Turning checking off clears every photo's checked flag; the flags array and checkboxes are
	 * left as they are, and each image view takes the new value when getView next binds it.
	 */
	public void setItemsCheckable(boolean checkable) {
		mCheckable = checkable;

		if (!checkable){
			for (DevicePhoto photo: images) {
				photo.setChecked(false);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Acts as a toggle: an unchecked item becomes checked and its checkbox and flag are set, while
	 * a checked item goes to uncheckItem. For example, position 3 of 5 items, unchecked, ends with
	 * checked true and thumbnailsselection[3] true. Out-of-range positions are ignored.
	 */
	public void checkItem(int position) {
		if (images != null && images.size() > 0 && position >= 0 && position < images.size()) {
			if (!images.get(position).checked) {
				images.get(position).checked = true;
				checkCheckBox(position);
				notifyDataSetChanged();
			}else{ //Item is already checked, then uncheck it
				uncheckItem(position);
			}
		}
	}

	public void uncheckItem(int position) {
		if (images != null && images.size() > 0 && position >= 0 && position < images.size()) {
			images.get(position).checked = false;
			unCheckCheckBox(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Requires a checkbox already bound at this position and a flags array longer than it;
	 * otherwise the list lookup, the null entry or the array access throws.
	 */
	public void checkCheckBox(int position){
		CheckBox checkbox = mCheckboxes.get(position);
		if(!checkbox.isChecked()){
			checkbox.setChecked(true);
		}

		if(!thumbnailsselection[position]){
			thumbnailsselection[position] = true;
		}
	}

	public void unCheckCheckBox(int position){
		CheckBox checkbox = mCheckboxes.get(position);
		if(checkbox.isChecked()){
			checkbox.setChecked(false);
		}

		if(thumbnailsselection[position]){
			thumbnailsselection[position] = false;
		}
	}

	/**
	 * Positions past the end may arrive out of order; the positions skipped hold null until bound.
	 */
	public void setCheckBox(CheckBox v, int position){
		// For example, with 2 entries and position 5, nulls are added at 2, 3 and 4 and the box
		// goes in at 5; a position below the size replaces the entry in place.
		if(mCheckboxes.size() > position){
			mCheckboxes.set(position, v);
		}else{
			while(mCheckboxes.size() < position){
				mCheckboxes.add(null);
			}
			mCheckboxes.add(position, v);
		}
	}

	/**
	 * For method 0, type "PELSARA" loads an album, "Frame" loads a frame (from the inbox list unless
	 * a server request is needed), and any other type treats parentId as a MediaStore bucket id.
	 * Method 1 loads a frame from the inbox when it has items, else from the server. Any other
	 * method leaves the list empty.
	 */
	public DeviceImageAdapter(Context context, int visibility, String parentId, String parentName, String type, PictureGridFragment parent, GridView gridView, int method, boolean hasInboxItems, ArrayList<PELSARAPhoto> inboxPhotos, boolean serverRequired) {
		currentContext = context;
		images = new ArrayList<DevicePhoto>();
		mLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		inflater = (LayoutInflater) currentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVisibility = visibility;
		// Read once here; a later change to the grid's column count does not reach getCount.
		mNumColumns = gridView.getNumColumns();
		mCheckboxes = new ArrayList<>();
		mCurrentParentName = parentName;
		mHasInboxPictures = hasInboxItems;
		mInboxPhotos = inboxPhotos;

		hmTaskMap = new HashMap(); //task map

		
		// Method 0
		if (method == 0) {
			if (type.equals("PELSARA")) {
				setAlbumInfo(parentId, parentName);
				// `images` was replaced by an empty list above and setAlbumInfo does not touch it,
				// so this check passes on construction.
				if (images.size() == 0) {
					albumrequest(context);
				}
			}else if(type.equals("Frame")){
				setFrameInfo(parentId, parentName);
				// Without a server request the frame's items are copied from the inbox list, which
				// must then be non-null.
				if(!serverRequired){
					if(images.size() == 0){
						for (PELSARAPhoto photo : mInboxPhotos) {
							DevicePhoto devicePhoto = new DevicePhoto(photo.photoID, photo.photoName);
							images.add(devicePhoto);
						} //Inbox photos
					}
				}else{ // Server required
					if (images.size() == 0) {
						requestFrame(context);
					}
				}

			}else{
				images = new ArrayList<DevicePhoto>();
				// The MediaStore query returns a new list that replaces the empty one.
				images = populateDevicePhotos(parentId);
			}
			
		//Method 1
		}else if (method == 1){
			setFrameInfo(parentId, parentName);

			// Method 1 chooses by the hasInboxItems flag rather than by serverRequired.
			if (mHasInboxPictures) {
				for (PELSARAPhoto photo : mInboxPhotos) {
					DevicePhoto devicePhoto = new DevicePhoto(photo.photoID, photo.photoName);
					images.add(devicePhoto);
				} //Inbox photos
			}else{
				requestFrame(context);
			}
		}

		// The length is fixed at the number of items added synchronously; when a list is filled
		// only by a later server callback it stays at 0, which the checkbox click handler detects
		// and rebuilds.
		thumbnailsselection = new boolean[images.size()];
		if(thumbnailsselection.length > 0){
			for(boolean b : thumbnailsselection){
				b = false;
			}
		}
	}

	/**
	 * Saves this album as current and passes null for the current frame, so only one of the two is
	 * set; requestPicture reads the album first and falls back to the frame.
	 */
	public void setAlbumInfo(String albumId, String name) {
		album.setAlbumId(albumId);
		album.setAlbumName(name);
		StoreUserInformation.saveCurrentAlbum(currentContext, album);
		StoreUserInformation.saveCurrentFrame(currentContext, null);

	}

	/**
	 * Mirror of setAlbumInfo: passes null for the album and saves this frame.
	 */
	public void setFrameInfo(String frameId, String name) {
		frame.setFrameId(frameId);
		frame.setFrameName(name);
		StoreUserInformation.saveCurrentAlbum(currentContext, null);
		StoreUserInformation.saveCurrentFrame(currentContext, frame);

	}

	@Override
	public int getCount() {
		if (getNumColumns() == 0) {
			return 0;
		} else {
			return images.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the photo's hashCode, so they are only as stable as that method.
		return images.get(position).hashCode();
	}


	/**
	 * Holds the last task started by getView; each new task overwrites it.
	 */
	GridImageTask mTask;
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A new cell is inflated and its holder stored in the view's tag; a recycled cell has its
		// bitmap cleared so the previous item's thumbnail is not shown while this one loads.
		if (convertView == null) {


			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_grid_items, parent, false); //Use the ViewGroup item fragment_grid_items for views in GridView

			mHolder.imageview = (SnapCheckableImageView) convertView
					.findViewById(R.id.gridImageView);

			mHolder.imageview.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mHolder.checkbox = (CheckBox) convertView.findViewById(R.id.grid_item_checkbox);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
			mHolder.imageview.setImageBitmap(null);
		}

		// Both views carry the position as their id: the checkbox handler reads it back with
		// getId, and GridImageTask compares the holder's id with its own position to detect a
		// recycled cell.
		mHolder.checkbox.setId(position);
		mHolder.imageview.setId(position);
		mHolder.id = position;
		mHolder.checkbox.setVisibility(mVisibility);
		setCheckBox(mHolder.checkbox, position);
		mHolder.checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				int id = cb.getId();
				// Rebuilds the flags array at the current list size when the constructor left it
				// empty.
				if (thumbnailsselection.length == 0) {
					thumbnailsselection = new boolean[images.size()];
					if(thumbnailsselection.length > 0){
						for(boolean b : thumbnailsselection){
							b = false;
						}
					}
				}
				// The checkbox state is flipped by hand, then the click is forwarded to the grid's
				// item-click listener with this cell's position.
				if (thumbnailsselection[id]) {
					thumbnailsselection[id] = false;
					cb.setChecked(false);
					uncheckItem(id);
				} else {
					cb.setChecked(true);
					thumbnailsselection[id] = true;
					checkItem(id);
				}

				((GridView) parent).performItemClick(v, position, 0);
			}
		});

		mHolder.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending CancelAll requests at the click of an image.
				PELSARAWebServices.getInstance(currentContext).getRequestQueue().cancelAll("Grid");
				((GridView) parent).performItemClick(v, position, 0);
			}
		});

		mHolder.imageview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((GridView) parent).performItemClick(v, position, 0);
				return true;
			}
		});

		mHolder.imageview.checkable = mCheckable;

		// Restores the checkbox from the flags array, since a recycled checkbox still shows the
		// state of its previous position.
		if(thumbnailsselection.length > 0){
			mHolder.checkbox.setChecked(thumbnailsselection[position]);
		}

		if(images.get(position).getParentName() == null){
			images.get(position).setParentName(mCurrentParentName);
		}

		Bitmap bmCache = null;
		// Cache lookup order: first "<parent>_<photoName>_thumb", then the Uri, then
		// "<filePath>_thumb". For example, parent "Beach" and name "a.jpg" give the key
		// "Beach_a.jpg_thumb".
		if(MemoryCache.getInstance().get(images.get(position).getParentName() + "_" + images.get(position).photoName + "_thumb") != null){ //If present in cache then set from here
			bmCache = MemoryCache.getInstance().get(images.get(position).getParentName() + "_" + images.get(position).photoName + "_thumb");
		} else if (images.get(position).getUri() != null) {
			bmCache = MemoryCache.getInstance().get(images.get(position).getUri());
		} else if (images.get(position).getFilePath() !=null){
			bmCache = MemoryCache.getInstance().get(images.get(position).getFilePath() + "_" + "thumb");
		}

		// Photos with neither Uri nor file path use a cached thumbnail; without one, a
		// GridImageTask is started unless the map already holds a task for this position.
		if( images.get(position).getUri() == null && images.get(position).getFilePath() == null){
			if(bmCache != null && bmCache.getByteCount() > 0){ //Set image from cache
				// Cached thumbnails are shown scaled to 100 by 100 pixels.
				Bitmap scaled = Bitmap.createScaledBitmap(bmCache, 100, 100, true);
				mHolder.imageview.setImageBitmap(scaled);
			}else if(bmCache == null && images.get(position).getFilePath() == null && hmTaskMap.containsKey(position) == false){
				mTask = new GridImageTask(position, mHolder);
				
				hmTaskMap.put(position, mTask);
				mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, images.get(position));
			}
		}else if(bmCache !=null){
			Bitmap scaled = Bitmap.createScaledBitmap(bmCache, 100, 100, true);
			mHolder.imageview.setImageBitmap(scaled);
		}//Else load from the original image

		else{
			// Clearing first cancels any Glide load still pending for this recycled view before
			// the new 300 by 300 center-cropped load starts.
			Glide.with(mHolder.imageview.getContext()).clear(mHolder.imageview);
			Uri imageUri = images.get(position).getUri();
			// Gallery photos carry their content address as the file path and no Uri.
			Glide.with(mHolder.imageview.getContext())
					.load(imageUri != null ? imageUri : images.get(position).getFilePath())
					.override(300, 300)
					.centerCrop()
					.placeholder(R.drawable.place_holder)
					.error(R.drawable.empty_thumbnail)
					.into(mHolder.imageview);
		}


		mHolder.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting a new empty map lets getView start tasks again for positions it binds
				// after this.
				hmTaskMap = new HashMap(); //On click of any item the task map is emptied
				// Sending CancelAll requests at the click of an image.
				PELSARAWebServices.getInstance(currentContext).getRequestQueue().cancelAll("Grid");
				
				((GridView) parent).performItemClick(v, position, 0);
			}
		});

		mHolder.imageview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				// Same reset of the task map as on a click, then the long click is forwarded as an
				// item click.
				hmTaskMap = new HashMap();
				((GridView) parent).performItemClick(v, position, 0);
				return true;
			}
		});

		mHolder.imageview.setOnGenericMotionListener(new View.OnGenericMotionListener() {
			@Override
			public boolean onGenericMotion(View v, MotionEvent event) {
				hmTaskMap = new HashMap();
				// Hover, scroll and other motion pass on to the grid; only a button press clicks.
				if (event.getActionMasked() != MotionEvent.ACTION_BUTTON_PRESS) {
					return false;
				}
				((GridView) parent).performItemClick(v, position, 0);
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Requests the thumbnail of a picture, taken from the memory cache if present,
	 * otherwise requested through the web services.
	 */
	public void requestPicture(final int position, final DevicePhoto photo) {

		// When the photo has no parent name, the current album or else the current frame supplies
		// it; one of the two must be saved, as setAlbumInfo or setFrameInfo does.
		String parentName = "";
		if (photo.getParentName() != null) {  //Photo has parentname
			parentName = photo.getParentName();
		} else {
			if (StoreUserInformation.retriveCurrentAlbum(currentContext) != null) {
				parentName = StoreUserInformation.retriveCurrentAlbum(currentContext).photoCollectionName;
			} else {
				parentName = StoreUserInformation.retriveCurrentFrame(currentContext).photoCollectionName;
			}
		}

		Bitmap bm = null;

		if(MemoryCache.getInstance().get(parentName + "_" + photo.photoName + "_thumb") != null){
			bm = MemoryCache.getInstance().get(parentName + "_" + photo.photoName + "_thumb");
		}

		// A cached thumbnail is put back under the same key, and the item is re-set at its
		// position so the grid redraws it.
		if(bm != null && bm.getByteCount() > 0){
			MemoryCache.getInstance().put(parentName + "_" + photo.photoName + "_thumb", bm);
			// The grid task calls this off the UI thread, so the list and the grid change on it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					images.set(position, photo);
					notifyDataSetChanged();
				}
			});
		}else{ // thumbnail not loaded
			final String sParentName = parentName;
			// The request is tagged "Grid" so an image click's cancelAll("Grid") drops it while
			// still pending.
			PELSARAWebServices.getInstance(currentContext).pictureRequest("Grid", StoreUserInformation.getUserName(currentContext), StoreUserInformation.getServerKey(currentContext), "/",
					new PELSARAPhoto(photo.photoID, photo.photoName), photo.getParentName(), false,
							new PELSARAWebServicesInterface.PictureRequestListener() {

								@Override
								public void pictureRequestSuccessful(
										DevicePhoto originalphoto, Bitmap bitmap) {

									// The grid entry is replaced by a new photo holding the id,
									// the name and the path of the thumbnail file saved for it.
									DevicePhoto gridphoto = new DevicePhoto(
											originalphoto.photoID, originalphoto.photoName);

									//Set file path to take images from long term storage
									String dir = SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/com.pelsara.snap/";
									// For example, parent "Beach" and name "a.jpg" give "<external
									// pictures dir>/com.pelsara.snap/Beach/a.jpg"; with a path
									// set, getView takes the cache or Glide branch for this item
									// next time.
									String filePath = dir + sParentName + "/" + originalphoto.photoName;
									gridphoto.setFilePath(filePath);

									images.set(position, gridphoto);
									notifyDataSetChanged();
								}

								@Override
								public void pictureRequestFailed(DevicePhoto photo, String message) {
									Log.i(TAG, "DeviceImageAdapter.pictureRequestFailed " + message);
								}

							});

		}
	}

	/**
	 * Loads the device photos of the given media bucket.
	 * 
	 * @param bucketId bucket id of the gallery
	 * @return the photos, newest first
	 */
	private ArrayList<DevicePhoto> populateDevicePhotos(String bucketId) {
		// From Android Q on, the external volume's images URI is built by name; earlier versions
		// use the fixed external content URI.
		Uri store = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
				MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DISPLAY_NAME };

		final String orderBy = MediaStore.Images.Media.DATE_TAKEN
				+ " DESC";

		// The bucket id is bound as a selection argument rather than pasted into the query text.
		final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
		final String[] selectionArgs = { bucketId };

		final Cursor cursor = currentContext.getContentResolver().query(store,
				projection, selection, selectionArgs, orderBy);
		ArrayList<DevicePhoto> photos = new ArrayList<DevicePhoto>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final String photoName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				final String parentName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				final String photoID = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				// The content URI built from the store URI and _ID is kept as the file path
				// string, which getView hands to Glide when the photo has no Uri.
				Uri contentUri = Uri.withAppendedPath(store, photoID);
				if(contentUri != null){
					String filePath = contentUri.toString();
					DevicePhoto dp = new DevicePhoto(photoID, photoName);
					dp.setParentName(parentName);
					dp.setFilePath(filePath);
					photos.add(dp);
				}
			}
			cursor.close();
		}

		return photos;
	}


	/**
	 * Loads one server photo's thumbnail off the UI thread: doInBackground runs requestPicture for
	 * its position, and onPostExecute shows the photo's stored thumbnail if the cell still shows
	 * that position.
	 */
	private class GridImageTask extends AsyncTask<DevicePhoto , Void, Bitmap> {
		
		private volatile boolean running = true;

		private int mPosition = 0;
		private ViewHolder mHolder;
		
		/**
		 * Held weakly so a pending task does not keep the cell's image view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public GridImageTask (int position, ViewHolder holder) {
			this.mPosition = position;
			this.mHolder = holder;
			this.imageViewReference = new WeakReference<ImageView>(mHolder.imageview);
		}
		
		@Override
		protected Bitmap doInBackground(DevicePhoto... photos) {
			// Runs off the UI thread
			
			if(!isCancelled()) {
				DevicePhoto photo = photos[0];
			// requestPicture either posts the update to the main thread or starts a web request,
			// so the result returned here is the thumbnail the photo already held, set from the
			// cache by requestFrame or albumrequest.
			requestPicture(mPosition, photo);
			return photo.getThumbnail();
		}
			return null;
	}
		
		@Override
		protected void onCancelled() {
			mTask.cancel(true);
			running = false;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (isCancelled()) {
				bitmap = null; // if cancelled, we dont want to update the ui
			}
			
			// Comparing the holder's id with the task's position stops a result from landing on a
			// cell that has since been recycled for another item.
			if (this.mHolder.id == mPosition && bitmap != null && imageViewReference != null) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 100, 100,  true);
				imageViewReference.get().setImageBitmap(scaled); //set image on the UI Thread
				notifyDataSetChanged();
			}
		}
	}
	
	

	private void requestFrame(Context context) {

		ArrayList<DevicePhoto> gridPhotos = new ArrayList<DevicePhoto>();

		// A list stored under the frame's name and id is used first; only when it is empty is the
		// frame requested from the server.
		ArrayList<DevicePhoto> albumFrameList = StoreUserInformation.retriveAlbumorFrame(context, frame.photoCollectionName, frame.photoCollectionID);
		if (albumFrameList.size() > 0) { // This reads from cache/file
			for (int i=0; i<albumFrameList.size(); i++)
			{
				DevicePhoto dp = albumFrameList.get(i);
				if(MemoryCache.getInstance().get(frame.photoCollectionName + "_" + dp.photoName + "_thumb") != null){ //If present in cache then set from here
					if(MemoryCache.getInstance().get(frame.getFrameName() + "_" + dp.photoName + "_thumb").getByteCount() > 0){
						dp.setThumbnail(MemoryCache.getInstance().get(frame.photoCollectionName + "_" + dp.photoName + "_thumb"));
					}
				}
				images.add(dp);
				// The grid is notified after each appended item, so it updates as the list grows.
				notifyDataSetChanged();
			}
		} else {

			PELSARAWebServices.getInstance(context).frameRequest(
					StoreUserInformation.getUserName(currentContext),
					StoreUserInformation.getServerKey(currentContext), frame,
					new PELSARAWebServicesInterface.FrameRequestListener() {

						@Override
						public void frameRequestSuccessful(
								PELSARAFramePhotoCollection frame,
								ArrayList<PELSARAPhoto> pelsaraPhotos) {
							ArrayList<DevicePhoto> devicePhotos = new ArrayList<DevicePhoto>();
							for (int i = 0; i < pelsaraPhotos.size(); i++) {

								DevicePhoto gridNew = new DevicePhoto(
										pelsaraPhotos.get(i).photoID, pelsaraPhotos
												.get(i).photoName);
								gridNew.setParentName(frame.photoCollectionName);
								gridNew.setParentId(frame.photoCollectionID);
								devicePhotos.add(gridNew);

								if(MemoryCache.getInstance().get(frame.photoCollectionName + "_" + pelsaraPhotos.get(i).photoName + "_thumb") != null){ //If present in cache then set from here
									if(MemoryCache.getInstance().get(frame.getFrameName() + "_" + pelsaraPhotos.get(i).photoName + "_thumb").getByteCount() > 0){
										gridNew.setThumbnail(MemoryCache.getInstance().get(frame.photoCollectionName + "_" + pelsaraPhotos.get(i).photoName + "_thumb"));
									}
								}

								images.add(gridNew);
								notifyDataSetChanged();
							}

							// Saving the built list means the next request for this frame reads
							// the stored list instead of the server.
							StoreUserInformation.saveAlbumOrFrame(
									currentContext,
									devicePhotos,
									frame.photoCollectionName, frame.photoCollectionID);
						}

						@Override
						public void frameRequestFailed(
								PELSARAFramePhotoCollection frame, String message) {
							// On failure the list stays as it was and only a log line is written.
							Log.i(TAG, "DeviceImageAdapter.frameRequestFailed " + message);
						}

					});
		}
	}

	private void albumrequest(Context context) {

		// Same flow as requestFrame for an album: stored list first, otherwise an album request
		// whose result is appended and then saved.
		ArrayList<DevicePhoto> albumFrameList = StoreUserInformation.retriveAlbumorFrame(context, album.photoCollectionName, album.photoCollectionID);

		if (albumFrameList.size() > 0) {
			for (int i=0; i<albumFrameList.size(); i++)
			{
				DevicePhoto dp = albumFrameList.get(i);
				if(MemoryCache.getInstance().get(album.photoCollectionName + "_" + dp.photoName + "_thumb") != null){ //If present in cache then set from here
					if(MemoryCache.getInstance().get(album.getAlbumName() + "_" + dp.photoName + "_thumb").getByteCount() > 0){
						dp.setThumbnail(MemoryCache.getInstance().get(album.photoCollectionName + "_" + dp.photoName + "_thumb"));
					}
				}
				images.add(dp);
				notifyDataSetChanged();
			}
		} else {
			PELSARAWebServices.getInstance(context).albumRequest(
					StoreUserInformation.getUserName(currentContext),
					StoreUserInformation.getServerKey(currentContext), album,
					new PELSARAWebServicesInterface.AlbumRequestListener() {

						@Override
						public void albumRequestSuccessful(
								PELSARAAlbumPhotoCollection album,
								ArrayList<PELSARAPhoto> pelsaraPhotos) {
							ArrayList<DevicePhoto> devicePhotos = new ArrayList<DevicePhoto>();

							for (int i = 0; i < pelsaraPhotos.size(); i++) {

								DevicePhoto gridNew = new DevicePhoto(
										pelsaraPhotos.get(i).photoID, pelsaraPhotos
												.get(i).photoName);
								gridNew.setParentName(album.photoCollectionName);
								gridNew.setParentId(album.photoCollectionID);
								devicePhotos.add(gridNew);

								if(MemoryCache.getInstance().get(album.photoCollectionName + "_" + pelsaraPhotos.get(i).photoName + "_thumb") != null){ //If present in cache then set from here
									if(MemoryCache.getInstance().get(album.getAlbumName() + "_" + pelsaraPhotos.get(i).photoName + "_thumb").getByteCount() > 0){
										gridNew.setThumbnail(MemoryCache.getInstance().get(album.photoCollectionName + "_" + pelsaraPhotos.get(i).photoName + "_thumb"));
									}
								}
								images.add(gridNew);

								notifyDataSetChanged();
							}
							// Stores the fetched album so later requests read it from the stored
							// list.
							StoreUserInformation.saveAlbumOrFrame(
									currentContext,
									devicePhotos,
									album.photoCollectionName, album.photoCollectionID);

						}

						@Override
						public void albumRequestFailed(
								PELSARAAlbumPhotoCollection album, String message) {
							Log.i(TAG, "DeviceImageAdapter.albumRequestFailed " + message);
						}
					});
		}
	}
}
