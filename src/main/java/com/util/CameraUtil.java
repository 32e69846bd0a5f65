/*
 * Downsamples an image from a content URI toward a 1024 by 1024 bound. When its EXIF orientation
 * asks for a 90, 180 or 270 degree turn, it rotates the image and writes the result as a JPEG to
 * the given file. All the work happens inside the constructor, which throws on I/O failure. The
 * stream is opened twice, first to read only the bounds and then to decode with the chosen sample
 * size. Images whose orientation is normal, missing or of another kind are decoded but not
 * written.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.pelsara.snap.SnapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraUtil {


    /**
     * Constructing the object is the whole operation; the instance keeps no state afterward.
     */
    public CameraUtil(Context c, Uri u, File file) throws Exception {
        handleSamplingAndRotationBitmap(c, u, file);
    }


    private void handleSamplingAndRotationBitmap(Context context, Uri selectedImage, File file)
            throws IOException {
        int MAX_HEIGHT = 1024;
        int MAX_WIDTH = 1024;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Its return value is dropped, so any rotated bitmap reaches the caller only through the
        // written file.
        rotateImageIfRequired(bitmap, selectedImage, file);
    }


    /**
     * Starts from the smaller of the two rounded side ratios, then raises it until the sampled
     * pixel count is at most twice the requested area. For 4000x3000 against 1024x1024, the ratios
     * round to 4 and 3, so it starts at 3; 12,000,000/9 is about 1,333,333, under the 2,097,152
     * cap, so 3 is returned. Images within both bounds keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Dividing by the square reflects that a sample size of n keeps about one in n*n
            // pixels.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;

    }


    private Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage, File file) throws IOException {

        // The URI's path string is read as a file path, so this needs that path to name a readable
        // file; otherwise an IOException leaves the constructor.
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        // A missing tag defaults to normal and so takes the default branch.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90, file);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180, file);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270, file);

            default:
                return img;
        }
    }


    private Bitmap rotateImage(Bitmap img, int degree, File file) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps the width and height of the new bitmap.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);
        createDirectoryAndSaveFile(rotatedImg, file.getName(), file);
        return rotatedImg;
    }


    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName, File file) {
        // This makes a Pictures folder under the app's external pictures directory; the JPEG
        // itself goes to the file argument, wherever that is.
        File direct = new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Pictures/");
        if (!direct.exists()) {
            File fileDirectory = new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Pictures/");
            fileDirectory.mkdirs();
        }
        // Passing false truncates and overwrites the file instead of appending; failures are
        // printed, not rethrown, so the caller cannot tell whether the write worked.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            imageToSave.recycle();
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
