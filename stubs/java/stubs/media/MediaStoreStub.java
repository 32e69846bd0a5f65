// Stand-in for the device's MediaStore images provider (authority "media"): rows and bytes come from the image files in a folder whose subfolders are the buckets.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Serves content://media/external/images/media and .../media/<id>. Each image file in a subfolder
 * of the folder is a row: _id from its bucket and name, bucket_id from the subfolder's path,
 * datetaken from the file's modification time. Selections take the form "column=?" or
 * "column='value'"; sort orders "column [ASC|DESC]". Inserted images go to the "Pictures" bucket.
 */
public class MediaStoreStub extends ContentProvider {

    private static final String[] COLUMNS = {Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
            Media.DATE_TAKEN, Media.DISPLAY_NAME, Media.DATA};
    private static File folder = new File(System.getProperty("media.folder", "media"));

    /** Sets the folder whose subfolders are the gallery's buckets (default: system property media.folder). */
    public static void setFolder(File mediaFolder) {
        folder = mediaFolder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().startsWith(Media.EXTERNAL_CONTENT_URI.getPath())) {
            return null;
        }
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            final int column = column(order[0]);
            Comparator<Object[]> byColumn = new Comparator<Object[]>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Object[] a, Object[] b) {
                    return ((Comparable<Object>) a[column]).compareTo(b[column]);
                }
            };
            Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int c = column(columns[i]);
                values[i] = c < 0 ? null : row[c];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = file(uri);
        return file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
    }

    /** Creates an empty file in the "Pictures" bucket, named after DISPLAY_NAME; its bytes come through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(Media.DISPLAY_NAME);
        // Only DISPLAY_NAME is read here, and the uri is ignored. Every file gets a timestamp and
        // ".jpg" appended whatever its type, while the real provider also honors values such as
        // MIME_TYPE and RELATIVE_PATH.
        File file = new File(new File(folder, "Pictures"), (name == null ? "image" : name) + "_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, (Long) row(file)[0]);
    }

    /** Deletes the files of the matching rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Object[] row : rows(uri, selection, selectionArgs)) {
            if (new File((String) row[5]).delete()) {
                count++;
            }
        }
        return count;
    }

    /** Rows hold nothing beyond their files, so an update changes nothing; it counts the matching rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return rows(uri, selection, selectionArgs).size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException("No image " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static File file(Uri uri) {
        List<Object[]> rows = rowId(uri) < 0 ? Collections.<Object[]>emptyList() : rows(uri, null, null);
        return rows.isEmpty() ? null : new File((String) rows.get(0)[5]);
    }

    private static long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<Object[]> rows = new ArrayList<>();
        File[] buckets = folder.listFiles();
        if (buckets == null) {
            return rows;
        }
        Arrays.sort(buckets);
        long id = rowId(uri);
        for (File bucket : buckets) {
            File[] files = bucket.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                Object[] row = row(file);
                if (type != null && type.startsWith("image/") && (id < 0 || row[0].equals(id))
                        && matches(row, selection, selectionArgs)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static Object[] row(File file) {
        File bucket = file.getParentFile();
        // The real provider's _ID is the row id in its database. Here it is a hash of the bucket
        // and file name, so an image gets a new id when its file is renamed or moved.
        long id = (bucket.getName() + "/" + file.getName()).hashCode() & 0x7fffffffL;
        long bucketId = bucket.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
        return new Object[]{id, bucketId, bucket.getName(), file.lastModified(), file.getName(), file.getAbsolutePath()};
    }

    private static boolean matches(Object[] row, String selection, String[] selectionArgs) {
        if (selection == null) {
            return true;
        }
        String[] parts = selection.split("=", 2);
        String value = parts[1].trim();
        value = value.equals("?") ? selectionArgs[0] : value.replace("'", "");
        return value.equals(String.valueOf(row[column(parts[0].trim())]));
    }

    private static int column(String name) {
        return Arrays.asList(COLUMNS).indexOf(name);
    }
}
