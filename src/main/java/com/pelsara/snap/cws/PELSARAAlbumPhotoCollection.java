/*
 * Holds album data for the album screens and moves it between them as a Parcelable. The id and
 * name live in PhotoCollection's photoCollectionID and photoCollectionName, and the album getters
 * and setters read and write those same fields. The photo list and the count string are stored
 * separately and are not kept in step with each other.
 */
package com.pelsara.snap.cws;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A server album, or a phone gallery bucket shown as an album. Sorts by name, ignoring case.
 */
public class PELSARAAlbumPhotoCollection extends PhotoCollection implements Parcelable, Comparable<PELSARAAlbumPhotoCollection> {

    /** Content id of the album's thumbnail picture (for a gallery bucket, the image's display name). */
    public String ThumbnailId;
    /** Gallery buckets only: content URI string of the newest image. */
    public String ThumbnailPath;
    public Uri thumbnailUri;

    /**
     * A display string that starts at "0" and changes only through setPhotoCount, never through
     * setPhotos.
     */
    private String photoCount = "0";
    /**
     * getPhotos returns this same list, so changes made by a caller go straight into the album.
     */
    private ArrayList<PELSARAPhoto> photos = new ArrayList<PELSARAPhoto>();
    private boolean checked;

    public PELSARAAlbumPhotoCollection() {
    }

    /**
     * Must read in the same order writeToParcel writes. Uri.CREATOR also restores a null
     * thumbnailUri.
     */
    protected PELSARAAlbumPhotoCollection(Parcel in) {
        photoCollectionID = in.readString();
        photoCollectionName = in.readString();
        ThumbnailId = in.readString();
        ThumbnailPath = in.readString();
        thumbnailUri = Uri.CREATOR.createFromParcel(in);
        photoCount = in.readString();
        photos = in.createTypedArrayList(PELSARAPhoto.CREATOR);
        checked = in.readByte() != 0;
    }

    public String getAlbumId() {
        return photoCollectionID;
    }

    public void setAlbumId(String albumId) {
        photoCollectionID = albumId;
    }

    public String getAlbumName() {
        return photoCollectionName;
    }

    public void setAlbumName(String albumName) {
        photoCollectionName = albumName;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public ArrayList<PELSARAPhoto> getPhotos() {
        return photos;
    }

    /**
     * Adds one photo to the album.
     */
    public void setPhotos(PELSARAPhoto photo) {
        photos.add(photo);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(PELSARAAlbumPhotoCollection other) {
        // String.valueOf turns a null name into "null", so such albums sort as that text instead
        // of throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(photoCollectionName), String.valueOf(other.photoCollectionName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoCollectionID);
        dest.writeString(photoCollectionName);
        dest.writeString(ThumbnailId);
        dest.writeString(ThumbnailPath);
        Uri.writeToParcel(dest, thumbnailUri);
        dest.writeString(photoCount);
        dest.writeTypedList(photos);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PELSARAAlbumPhotoCollection> CREATOR = new Creator<PELSARAAlbumPhotoCollection>() {
        @Override
        public PELSARAAlbumPhotoCollection createFromParcel(Parcel in) {
            return new PELSARAAlbumPhotoCollection(in);
        }

        @Override
        public PELSARAAlbumPhotoCollection[] newArray(int size) {
            return new PELSARAAlbumPhotoCollection[size];
        }
    };
}
