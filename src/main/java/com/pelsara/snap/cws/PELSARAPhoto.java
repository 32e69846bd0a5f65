package com.pelsara.snap.cws;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture on the server: photoID is its name there and photoName its content id, the value
 * pictureRequest and sendToRequest send.
 */
public class PELSARAPhoto implements Parcelable {

    public String photoID;
    public String photoName;

    public PELSARAPhoto(String photoID, String photoName) {
        this.photoID = photoID;
        this.photoName = photoName;
    }

    protected PELSARAPhoto(Parcel in) {
        photoID = in.readString();
        photoName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoID);
        dest.writeString(photoName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PELSARAPhoto> CREATOR = new Creator<PELSARAPhoto>() {
        @Override
        public PELSARAPhoto createFromParcel(Parcel in) {
            return new PELSARAPhoto(in);
        }

        @Override
        public PELSARAPhoto[] newArray(int size) {
            return new PELSARAPhoto[size];
        }
    };
}
