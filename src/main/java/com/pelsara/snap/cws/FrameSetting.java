/*
 * Holds one frame setting and passes it between screens as a Parcelable, with its option list
 * parcelled alongside.
 */
package com.pelsara.snap.cws;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One receiver setting of a frame: the title shown, the element name the server uses for it, and
 * its options.
 */
public class FrameSetting implements Parcelable {

    public String displayName;
    public String frameSettingName;
    public ArrayList<FrameSettingOption> options;

    public FrameSetting(String displayName, String frameSettingName, ArrayList<FrameSettingOption> options) {
        this.displayName = displayName;
        this.frameSettingName = frameSettingName;
        this.options = options;
    }

    protected FrameSetting(Parcel in) {
        displayName = in.readString();
        frameSettingName = in.readString();
        // Must read in the same order writeToParcel writes. A null options list is written as null
        // and comes back null.
        options = in.createTypedArrayList(FrameSettingOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(frameSettingName);
        // Writes each option through its own writeToParcel.
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrameSetting> CREATOR = new Creator<FrameSetting>() {
        @Override
        public FrameSetting createFromParcel(Parcel in) {
            return new FrameSetting(in);
        }

        @Override
        public FrameSetting[] newArray(int size) {
            return new FrameSetting[size];
        }
    };
}
