/*
 * Gathers image metadata for a content URI into a map keyed by the nested Key enum. The
 * constructor first reads the first row of the resolver's query. It copies any column that matches
 * a Key, reformats the date, and notes the file path or, failing that, a document ID. When fewer
 * than five keys were found, or a thumbnail is asked for, it turns the document ID into a file
 * path through the media store and fills the remaining keys from that file's EXIF tags. Callers
 * then read values through get, which returns null for keys never found.
 */
package com.pelsara.snap.cws;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PictureMetadata {

    /**
     * Number of keys below which the table lookup counts as incomplete and the EXIF pass runs; Key
     * declares seven values, so this happens whenever three or more are missing.
     */
    private static final int FULL = 5;
    /**
     * Matches the EXIF date layout, so dates from the table and from EXIF end up in one text form.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * Set only when the table row gives no file path; it may carry a prefix before a colon, which
     * is stripped before the second lookup.
     */
    private String doc_id = null;
    private HashMap<Key,String> map = null;
    /**
     * Stays null unless get_thumbnail was passed and the file's EXIF data holds an embedded
     * thumbnail.
     */
    private byte[] thumbnail = null;

    public PictureMetadata(ContentResolver resolver, Uri uri, boolean get_thumbnail) {

        map = new HashMap<Key,String>();
        String filePath = null;

        try {
            // Any failure here, including a null cursor, is logged and leaves the map partly
            // filled; the EXIF pass below still runs.
            Cursor cursor = resolver.query(uri,null,null,null,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) > -1) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                // The document ID is kept only when the DATA column gave no path, since it is used
                // only to find that path later.
                if (filePath == null && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DOCUMENT_ID) > -1) {
                    doc_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DOCUMENT_ID));
                }
                for (Key key : Key.values()) {
                    if (cursor.getColumnIndex(key.getColumn()) > -1) {
                        String value = cursor.getString(cursor.getColumnIndex(key.getColumn()));
                        // The table stores the date as milliseconds since the epoch, rewritten
                        // here as yyyy:MM:dd HH:mm:ss in the default time zone; a value that does
                        // not parse as a long is stored unchanged.
                        if (key == Key.DATE_TAKEN && value != null) {
                            try {
                                value = SDF.format(new Date(Long.parseLong(value))); // re-format
                            } catch (Exception e) {
                            }
                        }
                        // Null column values are skipped, so a missing key reads as null from get.
                        if (value != null) {
                            map.put(key, value);
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(getClass().getName(),"error getting data from table",e);
        }

        // The size counts only values the table supplied; for example, with only name, date and
        // orientation found it is 3, which is below FULL, so EXIF is consulted.
        if (map.size() < FULL || get_thumbnail) {
            if (filePath == null && doc_id != null) {
                // Keeps only the part after the first colon, so an ID of the form prefix:42
                // becomes 42, which is then matched against the media _ID column.
                if (doc_id.indexOf(':') > -1) {
                    doc_id = doc_id.substring(doc_id.indexOf(':') + 1);
                }
                Log.i(getClass().getName(),"i should see if i can find document " + doc_id);
                // From Android Q on, the volume-named content URI is used; older versions use the
                // fixed external URI.
                Cursor cursor = resolver.query(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media._ID + "=?", new String[]{doc_id}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (filePath != null) {
                // lookup exif data
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    // Each EXIF value fills only a key the table left empty, so table values win;
                    // getAttribute can return null, and that null is stored as the value.
                    if (map.get(Key.DATE_TAKEN) == null) {
                        map.put(Key.DATE_TAKEN, exif.getAttribute(ExifInterface.TAG_DATETIME));
                    }
                    if (map.get(Key.ORIENTATION) == null) {
                        map.put(Key.ORIENTATION, exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                    }
                    // Latitude and longitude are written together when the file has GPS tags,
                    // replacing a single one the table may have supplied.
                    if (map.get(Key.LATITUDE) == null || map.get(Key.LONGITUDE) == null) {
                        float[] latlong = new float[2];
                        if (exif.getLatLong(latlong)) {
                            map.put(Key.LATITUDE, String.valueOf(latlong[0]));
                            map.put(Key.LONGITUDE, String.valueOf(latlong[1]));
                        }
                    }
                    if (map.get(Key.MAKE) == null) {
                        map.put(Key.MAKE, exif.getAttribute(ExifInterface.TAG_MAKE));
                    }
                    if (map.get(Key.MODEL) == null) {
                        map.put(Key.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
                    }
                    // The thumbnail is read only when asked for and only when a file path was
                    // found.
                    if (get_thumbnail && exif.hasThumbnail()) {
                        thumbnail = exif.getThumbnail();
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "error getting exif from " + filePath, e);
                }
            }
        }
    }

    /**
     * Passes false for the thumbnail, so the EXIF pass runs only when fewer than FULL keys came
     * from the table.
     */
    public PictureMetadata(ContentResolver resolver, Uri uri) {
        this(resolver,uri,false);
    }

    public String get(Key key) {
        return map.get(key);
    }

    @Override
    public String toString() { return map.toString(); }

    /**
     * Each constant pairs a media-store column name, used for the table lookup, with a label
     * string; MAKE and MODEL use plain names, so when the query has no such column they come only
     * from EXIF.
     */
    public enum Key {
        NAME(MediaStore.Images.ImageColumns.DISPLAY_NAME,"Name"),
        DATE_TAKEN(MediaStore.Images.ImageColumns.DATE_TAKEN,"DateTime"),
        ORIENTATION(MediaStore.Images.ImageColumns.ORIENTATION,"Orientation"),
        LATITUDE(MediaStore.Images.ImageColumns.LATITUDE,"GPS Latitude"),
        LONGITUDE(MediaStore.Images.ImageColumns.LONGITUDE,"GPS Longitude"),
        MAKE("Make","Make"),
        MODEL("Model","Model");

        private String column = null;
        private String name = null;

        Key(String column,String name) {
            this.column = column;
            this.name = name;
        }

        public String getColumn() { return column; }
        public String getName() { return name; }
    }

}
