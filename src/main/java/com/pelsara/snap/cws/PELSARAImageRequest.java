package com.pelsara.snap.cws;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelsara.snap.SnapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a pictureRequest XML body and decodes the image bytes of the reply, sampled down to about
 * the given size. For the "medium" size the received bytes are also saved as the thumbnail file
 * whose path PELSARAWebServices.pictureRequest hands on to its listener.
 */
public class PELSARAImageRequest extends Request<Bitmap> {

    private static final String TAG = "PELSARAImageRequest";

    private final Response.Listener<Bitmap> mListener;
    private final String mXml;
    private final int mMaxHeight;
    private final int mMaxWidth;
    private final Bitmap.Config mDecodeConfig;
    private final String mSize;
    private final String mPhotoName;
    private final String mFrameAlbumName;
    private final String mParentAlbumOrFrameOrInbox;

    public PELSARAImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener, String xml,
                               int height, int width, Bitmap.Config decodeConfig, ImageView.ScaleType scaleType,
                               String size, String photoName, String sFrameAlbumName, String parentAlbumOrFrameOrInbox) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mXml = xml;
        mMaxHeight = height;
        mMaxWidth = width;
        mDecodeConfig = decodeConfig;
        mSize = size;
        mPhotoName = photoName;
        mFrameAlbumName = sFrameAlbumName;
        mParentAlbumOrFrameOrInbox = parentAlbumOrFrameOrInbox;
        // All requests go to one URL, so a cached reply would answer the wrong request.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mXml.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Halve while the result still covers the requested size in both directions.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= mMaxWidth && options.outHeight / (sampleSize * 2) >= mMaxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = mDecodeConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        }
        if ("medium".equals(mSize)) {
            saveThumbnail(data);
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Writes the bytes to the path pictureRequest builds, unless that path leaves the app's
     * pictures folder. A failed write is only logged.
     */
    private void saveThumbnail(byte[] data) {
        String prefix = SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/com.pelsara.snap";
        File file = new File(prefix + mParentAlbumOrFrameOrInbox + mFrameAlbumName + "/" + mPhotoName);
        try {
            if (!file.getCanonicalPath().startsWith(new File(prefix).getCanonicalPath() + File.separator)) {
                return;
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unable to save thumbnail " + file, e);
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
