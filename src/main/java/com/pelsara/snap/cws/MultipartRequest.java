/*
 * Builds the upload body only when Volley calls getBody on its network thread. It reads the
 * picture through the ContentResolver, adds metadata parts for content URIs, and shrinks the
 * picture only when DataManager sets a size limit. The boundary is fixed for each request, so the
 * header and the body agree.
 */
package com.pelsara.snap.cws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * POSTs one photo as multipart/form-data: a form field per known PictureMetadata value, then the
 * image as the "file" part. Photos larger than DataManager's maximum size are scaled down and sent
 * as JPEG. The reply body is delivered as text.
 */
public class MultipartRequest extends Request<String> {

    private final Context mContext;
    private final DevicePhoto mPhoto;
    private final Response.Listener<String> mListener;
    private final String mBoundary;

    public MultipartRequest(Context context, String url, DevicePhoto photo, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mContext = context;
        mPhoto = photo;
        mListener = listener;
        // Made once here because both getBodyContentType and getBody must use the same value.
        mBoundary = FileUtil.generateBoundary();
        // Caching is off so an upload reply is never served from Volley's cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Reads the picture on the network thread. An unreadable picture throws, which Volley reports
     * to the error listener.
     */
    @Override
    public byte[] getBody() {
        Uri uri = getPhotoUri();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Metadata parts are added only for content URIs, so file URIs and plain paths send
            // just the file part.
            if ("content".equals(uri.getScheme())) {
                PictureMetadata metadata = new PictureMetadata(mContext.getContentResolver(), uri);
                for (PictureMetadata.Key key : PictureMetadata.Key.values()) {
                    String value = metadata.get(key);
                    if (value != null) {
                        // Each form field is a boundary line, a Content-Disposition header, a
                        // blank line, the value and CRLF.
                        write(body, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + key.getName() + "\"\r\n\r\n" + value + "\r\n");
                    }
                }
            }
            write(body, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + mPhoto.photoName
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            body.write(readPicture(uri));
            // The closing boundary ends with "--" to mark the last part.
            write(body, "\r\n--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            throw new UncheckedIOException("unable to read picture " + mPhoto.photoName, e);
        }
        return body.toByteArray();
    }

    /**
     * The photo's Uri, else its file path, which may hold a content or file Uri or a plain path.
     */
    private Uri getPhotoUri() {
        if (mPhoto.getUri() != null) {
            return mPhoto.getUri();
        }
        // A plain path such as /sdcard/a.jpg parses with no scheme, so it is turned into a file
        // URI instead.
        Uri uri = Uri.parse(mPhoto.getFilePath());
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(mPhoto.getFilePath()));
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Returns the bytes as stored, or a JPEG scaled to fit DataManager's maximum size when the
     * picture is larger.
     */
    private byte[] readPicture(Uri uri) throws IOException {
        // openInputStream accepts both content and file URIs, so one path serves every source.
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();

        DataManager dataManager = DataManager.getInstance(mContext);
        int maxWidth = dataManager.maxPhotoWidth;
        int maxHeight = dataManager.maxPhotoHeight;
        // A zero or negative limit on either side means no limit, and the original bytes go out
        // untouched.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return data;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, so the full bitmap is not decoded when no shrinking is
        // needed.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= maxWidth && height <= maxHeight) {
            return data;
        }
        // Sample by powers of two while the decoded picture still covers the target, then scale.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles only while both halved sides still reach the limit. For
        // 4000x3000 with a 1000x1000 limit: 2 passes (2000, 1500), 4 fails (750 is below 1000), so
        // decoding uses 2.
        while (width / (options.inSampleSize * 2) >= maxWidth && height / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // If the picture can't be decoded, the original bytes are sent.
        if (bitmap == null) {
            return data;
        }
        // The scale uses the original dimensions, not the sampled ones. For 4000x3000 it is
        // min(0.25, 0.333) = 0.25, giving 1000x750, and Math.max keeps each side at least 1 pixel.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        // Reuses the buffer that held the original bytes, which were already copied into data.
        out.reset();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The text is decoded with the charset from the response headers, falling back to
            // UTF-8.
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
