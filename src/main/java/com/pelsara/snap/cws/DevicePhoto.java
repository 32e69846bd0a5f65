package com.pelsara.snap.cws;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

/**
 * A photo as the screens handle it: one from the phone's gallery (uri, or filePath holding a
 * content URI string), an edited copy, or a server picture (photoName is then its content id).
 * Two photos are equal when their photoID and photoName are. The bitmaps stay in memory and are
 * not parcelled.
 */
public class DevicePhoto implements Parcelable {

    public String photoID;
    public String photoName;
    public boolean checked;

    private Uri uri;
    private Uri thumbUri;
    private String filePath;
    private String thumbFilePath;
    private String parentName;
    private String parentId;
    private boolean customized;
    private Bitmap thumbnail;
    private Bitmap fullSizePhoto;

    public DevicePhoto(String photoID, String photoName) {
        this.photoID = photoID;
        this.photoName = photoName;
    }

    public DevicePhoto(String photoID, String photoName, Uri uri) {
        this(photoID, photoName);
        this.uri = uri;
    }

    protected DevicePhoto(Parcel in) {
        photoID = in.readString();
        photoName = in.readString();
        checked = in.readByte() != 0;
        uri = Uri.CREATOR.createFromParcel(in);
        thumbUri = Uri.CREATOR.createFromParcel(in);
        filePath = in.readString();
        thumbFilePath = in.readString();
        parentName = in.readString();
        parentId = in.readString();
        customized = in.readByte() != 0;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    /**
     * Sets the path of the thumbnail file; a non-null path also becomes the thumb URI.
     */
    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
        if (thumbFilePath != null) {
            thumbUri = Uri.fromFile(new File(thumbFilePath));
        }
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFullSizePhoto(Bitmap fullSizePhoto) {
        this.fullSizePhoto = fullSizePhoto;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCustomized() {
        return customized;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    /**
     * The partner picture id that sendUploadRequest writes unescaped: photoID with every character
     * other than a letter, digit, '-' or '_' replaced by '_', so it is safe in XML.
     */
    public String getPpid() {
        return String.valueOf(photoID).replaceAll("[^A-Za-z0-9_-]", "_");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevicePhoto)) return false;
        DevicePhoto other = (DevicePhoto) o;
        return Objects.equals(photoID, other.photoID) && Objects.equals(photoName, other.photoName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoID, photoName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoID);
        dest.writeString(photoName);
        dest.writeByte((byte) (checked ? 1 : 0));
        Uri.writeToParcel(dest, uri);
        Uri.writeToParcel(dest, thumbUri);
        dest.writeString(filePath);
        dest.writeString(thumbFilePath);
        dest.writeString(parentName);
        dest.writeString(parentId);
        dest.writeByte((byte) (customized ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevicePhoto> CREATOR = new Creator<DevicePhoto>() {
        @Override
        public DevicePhoto createFromParcel(Parcel in) {
            return new DevicePhoto(in);
        }

        @Override
        public DevicePhoto[] newArray(int size) {
            return new DevicePhoto[size];
        }
    };
}
