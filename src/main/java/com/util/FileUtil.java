/*
 * Reads, writes, sizes and deletes app files, choosing external or internal storage on every call
 * by whether external storage is mounted. External files live in a .pelsara folder under the app's
 * external pictures directory, created with a README on first use. Internal files go to the app's
 * private file area. Since the check repeats each time, a file written while storage was mounted
 * is looked for internally if storage is later unmounted. The class also offers helpers for
 * multipart boundaries, recursive deletion, a simple dialog and small preview bitmaps.
 */
package com.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.pelsara.snap.SnapApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileUtil {

    /**
     * The leading dot marks the folder as hidden on Unix-like file systems.
     */
    private static final String DIR_NAME = ".pelsara";

    private static final String README = "This directory is used by the PELSARA Snap application.  It holds " +
            "pictures that have been prepared for upload.  The application will delete files here upon " +
            "successful upload. Do not delete any files in this directory unless your PELSARA Snap outbox is " +
            "empty.";

    /**
     * While storage is mounted this returns the same temp.jpg path every time, so callers share
     * one file; otherwise it returns a new uniquely named file in the default temp directory, or
     * null if creating it fails.
     */
    public static File getTempFile()
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return new File(getExternalDirectory(),"temp.jpg");
        } else {
            try {
                // The suffix is used as given, with no dot added, so the name ends in jpg without
                // a dot.
                return File.createTempFile("temp", "jpg");
            } catch (IOException e) {
                Log.e("com.pelsara.util.FileUtil","unable to create temp file",e);
                return null;
            }
        }
    }

    /**
     * Both branches take a bare file name and replace existing contents; the external branch also
     * creates the .pelsara folder if needed, while the internal one opens in MODE_PRIVATE.
     */
    public static FileOutputStream getFileOutputStream(Context context, String fileName) throws FileNotFoundException
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return getExternalFileOutputStream(fileName);
        } else {
            return getInternalFileOutputStream(context, fileName);
        }
    }

    /**
     * Throws FileNotFoundException when the file is absent from whichever store is current.
     */
    public static FileInputStream getFileInputStream(Context context, String fileName) throws FileNotFoundException
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return getExternalFileInputStream(fileName);
        } else {
            return getInternalFileInputStream(context, fileName);
        }
    }



    private static FileOutputStream getExternalFileOutputStream(String fileName) throws FileNotFoundException
    {
        File dir = getExternalDirectory();

        File file = new File(dir, fileName);
        return new FileOutputStream(file);
    }

    private static FileOutputStream getInternalFileOutputStream(Context context, String fileName) throws FileNotFoundException
    {
        return context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }

    private static FileInputStream getExternalFileInputStream(String fileName) throws FileNotFoundException
    {
        File dir = getExternalDirectory();

        File file = new File(dir, fileName);
        return new FileInputStream(file);
    }

    private static FileInputStream getInternalFileInputStream(Context context, String fileName) throws FileNotFoundException
    {
        return context.openFileInput(fileName);
    }

    public static void deleteFile(Context context, String fileName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            deleteExternalFile(fileName);
        } else {
            deleteInternalFile(context, fileName);
        }
    }

    private static void deleteExternalFile(String fileName) {
        // Builds the path directly rather than through getExternalDirectory, so deleting never
        // creates the folder or README; the boolean result of delete is ignored.
        new File(new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), DIR_NAME), fileName).delete();
    }

    private static void deleteInternalFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Returns -1 when the file does not exist in the current store, while an empty file returns 0,
     * so callers can tell the two apart.
     */
    public static long getFileSize(Context context, String fileName)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getExternalFileSize(fileName);
        } else {
         return getInternalFileSize(context, fileName);
        }
    }

    private static long getExternalFileSize(String fileName)
    {
        File file = new File(new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), DIR_NAME), fileName);
        if (file.exists())
        {
            return file.length();
        } else {
            return -1;
        }
    }

    private static long getInternalFileSize(Context context, String fileName)
    {
        File file = context.getFileStreamPath(fileName);
        if (file.exists())
        {
            return file.length();
        } else {
            return -1;
        }
    }

    /**
     * Checks for the folder on each call and creates it when missing, so the external stream
     * methods always open files inside an existing folder.
     */
    private static File getExternalDirectory() {
        File dir = new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),DIR_NAME);
        if (!dir.exists()) {
            initExternalDirectory(dir);
        }
        return dir;
    }

    private static void initExternalDirectory(File dir)
    {
        try {
            // mkdir creates only the .pelsara level and relies on getExternalFilesDir having made
            // its parent.
            dir.mkdir();
            File file = new File(dir,"README");
            // The README is written only when the folder is first created, since this method runs
            // only when the folder is missing.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(README.getBytes());
                out.flush();
            }
        } catch (Exception e) {
            Log.e("com.pelsara.util.FileUtil","unable to init ext dir",e);
        }
    }

    public byte[] getData(String url) {

        File file = new File(url);
        byte[] data = new byte[1024];

        return data;

    }

    private String generateContentType() {
        return "multipart/form-data; boundary=" + generateBoundary();
    }
    /**
     * Picks a length from 30 to 40, since nextInt(11) gives 0 to 10, and draws each character from
     * a 64-symbol set of letters, digits, dash and underscore; a count of 35 gives a 35-character
     * boundary.
     */
    public static String generateBoundary() {
        final String chars =
                "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder builder = new StringBuilder();

        Random random = new Random();
        int count = random.nextInt(11) + 30;

        for (int i = 0; i < count; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();

    }

    /**
     * Deletes depth-first so each directory is already empty when its own delete runs. An entry
     * named "com.pelsara.snap" has its contents removed but is itself kept.
     */
    public static void deleteDirectoryTree(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            // Recursion ends at plain files, which fall straight through to the delete below.
            for (File child : fileOrDirectory.listFiles())
                deleteDirectoryTree(child);
        }
            if (!fileOrDirectory.getName().equals("com.pelsara.snap"))
                fileOrDirectory.delete();
    }

    /**
     * Ok closes the dialog through AlertDialog's default dismissal and No cancels it; the dialog
     * is cancelable, so the back button also closes it.
     */
    public void showMessage(Context c, String title, String msg) {

        AlertDialog.Builder b;
        b = new AlertDialog.Builder(c);
        b.setMessage(msg);
        b.setCancelable(true);
        b.setTitle(title);
        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        b.create().show();
    }

public void getVisibleFragment()
{

}

    /**
     * Decodes the whole file, then scales it to 64 pixels tall with the width set by its aspect
     * ratio; 1920x1080 gives 64 times 1.777..., about 113.78, cut to 113 wide. A missing or
     * undecodable file ends in the catch block and returns null.
     */
    public Bitmap getImageBitmap(String urlString) {
        Bitmap bitmap = null;
        File file = new File(urlString);
        try {
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            Float imageWidth = new Float(bitmap.getWidth());
            Float imageHeight = new Float(bitmap.getHeight());
            Float ratio = (imageWidth / imageHeight);
            // The final false turns off filtering, so scaling uses nearest-neighbor sampling.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int)(64f * ratio), 64, false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            return newBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
