/*
 * Reads images from the device's shared media store through the ContentResolver. One method lists
 * the photos of an album chosen by display name as DevicePhoto objects, and another counts the
 * images in an album chosen by bucket id. A third works out a grid column count from the screen
 * width. Both queries pick the images collection URI by API level, and each closes its cursor
 * before returning.
 */
package com.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;

public class PictureUtil {

    private static final String TAG = PictureUtil.class.getSimpleName();
    private static final int HEIGHT = 1;
    private static final int WIDTH = 2;

    /**
     * method to get list of photos present in photo gallery
     * @param context
     * @param folderName
     */

    public static ArrayList<DevicePhoto> getListOfLocalGalleryPictures(Context context,String folderName){

        ArrayList<DevicePhoto> listOfImages = null;
        Uri collection;
        // From Android Q the external volume collection is looked up by name; older versions use
        // the fixed EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL
            );
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // The projection of columns getting from the database.
        // The query will return a cursor with this set of columns

        String[] projection = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME
        };
        // Return only that photos
        final String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?";
        // Passed as a selection argument rather than joined into the clause, so the folder name is
        // matched as a literal value.
        final String[] selectionArgs = {folderName};
        // Newest photo first.
        final String sortOrder =  MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);
        // Created before the null check, so a null cursor gives back an empty list rather than
        // null.
        listOfImages= new ArrayList<>();

        if (cursor != null){
            while (cursor.moveToNext()) {
                int nameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                String name = cursor.getString(nameColumn);
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                String idOfThePhoto = cursor.getString(idColumn);

                // Each photo's content URI is the collection URI with the row id appended, for
                // example the collection URI followed by "/42" for id 42. This string is stored as
                // the photo's file path.
                Uri photoUri = Uri.withAppendedPath(collection, idOfThePhoto);
                if(photoUri != null) {
                    String photoUriString = photoUri.toString();
                    DevicePhoto photo = new DevicePhoto(idOfThePhoto, name);
                    photo.setParentName(folderName);
                    photo.setFilePath(photoUriString);
                    listOfImages.add(photo);
                }
            }
            cursor.close();
        }
    return listOfImages;
    }

    /**
     * Counts images whose BUCKET_ID equals id. The null projection fetches every column, but only
     * the row count is used. Returns 0 when the query gives no cursor.
     */
    public static int getGalleryAlbumImageCount(Context context, String id) {
        Uri collection;
        int count = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL
            );
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(collection , null,
                                                            MediaStore.Images.Media.BUCKET_ID + "=?",new String[] {id}, null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Converts the screen width from pixels to density-independent units, divides by 120 and
     * rounds to the nearest integer. For 1080 px at density 3.0 that is 360 / 120 = 3 columns; a
     * width under 60 units rounds to 0.
     */
    public static int getSpanCountForGridLayout(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float thumbnailWidth = displayMetrics.widthPixels / displayMetrics.density;

        final int columnCount = Math.round(thumbnailWidth / 120.0F);

        return columnCount;
    }

}
