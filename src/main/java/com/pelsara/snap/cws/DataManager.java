package com.pelsara.snap.cws;

import android.content.Context;

/**
 * In-memory session values set at login: the server key and the largest photo size the server
 * takes (0 means no limit).
 */
public class DataManager {

    private static DataManager sInstance;

    public String serverKey;
    public int maxPhotoWidth;
    public int maxPhotoHeight;

    private DataManager() {
    }

    public static synchronized DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }
}
