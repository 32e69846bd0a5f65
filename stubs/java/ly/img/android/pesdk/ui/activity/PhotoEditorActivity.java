// Stand-in for the photo editor SDK (class PhotoEditorActivity): exports the source image, re-encoded as a JPEG, into the app's pictures folder and returns that copy.
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoEditorActivity extends Activity {

    private static final String TAG = "PhotoEditorActivity";

    /**
     * Reads the source from the Intent's data (a content Uri, a file Uri or a plain path), writes
     * "edit-<time>.jpg" and finishes with its file Uri, or cancels when the source is no image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        File copy = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "edit-" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = ContentResolver.SCHEME_CONTENT.equals(source.getScheme())
                ? getContentResolver().openInputStream(source) : new FileInputStream(source.getPath());
             OutputStream out = new FileOutputStream(copy)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_OK, new Intent().putExtra(ImgLyIntent.RESULT_IMAGE_URI, Uri.fromFile(copy)));
        } catch (IOException e) {
            Log.e(TAG, "Export failed", e);
            copy.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
