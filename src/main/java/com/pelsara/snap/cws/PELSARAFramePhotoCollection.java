/*
 * Holds one frame's id and name, which sit in fields inherited from PhotoCollection, along with
 * its flags and the photos it shows. The protected constructor rebuilds an instance from a Parcel
 * by reading the fields in exactly the order writeToParcel writes them, and CREATOR is how Android
 * reaches that constructor. compareTo orders frames by name, ignoring case.
 */
package com.pelsara.snap.cws;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A photo frame ("display") of the member, or one the member is a guest of. Sorts by name,
 * ignoring case.
 */
public class PELSARAFramePhotoCollection extends PhotoCollection implements Parcelable, Comparable<PELSARAFramePhotoCollection> {

    public boolean owner;
    public boolean xmppEnabled;
    /** The pictures the frame is now showing. */
    public ArrayList<PELSARAPhoto> photos = new ArrayList<PELSARAPhoto>();

    /** Whether the frame takes "Send Instantly". */
    private boolean udpEnabled;
    private boolean checked;

    public PELSARAFramePhotoCollection() {
    }

    /**
     * The caller's list is stored, not copied, so later setPhotos calls add to that same list.
     */
    public PELSARAFramePhotoCollection(String frameId, String frameName, ArrayList<PELSARAPhoto> photos) {
        photoCollectionID = frameId;
        photoCollectionName = frameName;
        this.photos = photos;
    }

    protected PELSARAFramePhotoCollection(Parcel in) {
        photoCollectionID = in.readString();
        photoCollectionName = in.readString();
        owner = in.readByte() != 0;
        xmppEnabled = in.readByte() != 0;
        // The photo list is read through PELSARAPhoto.CREATOR between the xmppEnabled and
        // udpEnabled bytes, so moving or adding a field here needs the same change in
        // writeToParcel.
        photos = in.createTypedArrayList(PELSARAPhoto.CREATOR);
        udpEnabled = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    public String getFrameId() {
        return photoCollectionID;
    }

    public void setFrameId(String frameId) {
        photoCollectionID = frameId;
    }

    public String getFrameName() {
        return photoCollectionName;
    }

    public void setFrameName(String frameName) {
        photoCollectionName = frameName;
    }

    public ArrayList<PELSARAPhoto> getPhotos() {
        return photos;
    }

    /**
     * Adds one photo to the frame.
     */
    public void setPhotos(PELSARAPhoto photo) {
        // Appends one photo to the current list instead of replacing it.
        photos.add(photo);
    }

    public boolean isUdpEnabled() {
        return udpEnabled;
    }

    public void setUdpEnabled(boolean udpEnabled) {
        this.udpEnabled = udpEnabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(PELSARAFramePhotoCollection other) {
        // String.valueOf turns a null name into "null", so a frame with no name sorts as if named
        // "null" instead of throwing; for "kitchen" against "Living", k comes before l, so the
        // result is negative.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(photoCollectionName), String.valueOf(other.photoCollectionName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoCollectionID);
        dest.writeString(photoCollectionName);
        // Each boolean travels as one byte, 1 or 0, and is read back with != 0.
        dest.writeByte((byte) (owner ? 1 : 0));
        dest.writeByte((byte) (xmppEnabled ? 1 : 0));
        dest.writeTypedList(photos);
        dest.writeByte((byte) (udpEnabled ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PELSARAFramePhotoCollection> CREATOR = new Creator<PELSARAFramePhotoCollection>() {
        @Override
        public PELSARAFramePhotoCollection createFromParcel(Parcel in) {
            return new PELSARAFramePhotoCollection(in);
        }

        @Override
        public PELSARAFramePhotoCollection[] newArray(int size) {
            return new PELSARAFramePhotoCollection[size];
        }
    };
}
