/*
 * Holds a send-to group's id and name, which sit in fields inherited from PhotoCollection, along
 * with its frame count and a checked flag. It is passed through a Parcel by writing and reading
 * those four values in one fixed order, and it sorts by name, ignoring case.
 */
package com.pelsara.snap.cws;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of frames that can be sent to at once. Sorts by name, ignoring case.
 */
public class PELSARAGroupPhotoCollection extends PhotoCollection implements Parcelable, Comparable<PELSARAGroupPhotoCollection> {

    public int frameCount;

    private boolean checked;

    public PELSARAGroupPhotoCollection() {
    }

    protected PELSARAGroupPhotoCollection(Parcel in) {
        photoCollectionID = in.readString();
        photoCollectionName = in.readString();
        // The count is read as an int between the name and the checked byte, matching
        // writeToParcel.
        frameCount = in.readInt();
        checked = in.readByte() != 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(PELSARAGroupPhotoCollection other) {
        // A null name compares as the text "null" instead of throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(photoCollectionName), String.valueOf(other.photoCollectionName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoCollectionID);
        dest.writeString(photoCollectionName);
        dest.writeInt(frameCount);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PELSARAGroupPhotoCollection> CREATOR = new Creator<PELSARAGroupPhotoCollection>() {
        @Override
        public PELSARAGroupPhotoCollection createFromParcel(Parcel in) {
            return new PELSARAGroupPhotoCollection(in);
        }

        @Override
        public PELSARAGroupPhotoCollection[] newArray(int size) {
            return new PELSARAGroupPhotoCollection[size];
        }
    };
}
