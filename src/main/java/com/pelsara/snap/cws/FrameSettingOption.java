/*
 * Holds a single frame-setting option that screens can pass as a Parcelable and sort with
 * Collections.sort or a sorted list.
 */
package com.pelsara.snap.cws;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a frame setting, such as a picture interval. Options with numeric values sort by
 * value (5 before 30 before 300) ahead of the others; ties and non-numeric values sort by name,
 * ignoring case.
 */
public class FrameSettingOption implements Parcelable, Comparable<FrameSettingOption> {

    public String optionName;
    public String optionValue;
    public boolean selected;

    public FrameSettingOption() {
    }

    protected FrameSettingOption(Parcel in) {
        optionName = in.readString();
        optionValue = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int compareTo(FrameSettingOption other) {
        // Parsing happens on every comparison, and values that fail to parse count as non-numeric.
        Double value = number(optionValue);
        Double otherValue = number(other.optionValue);
        if (value != null && otherValue != null) {
            int result = value.compareTo(otherValue);
            // Equal numbers fall through to the name comparison, so "30"/"b" sorts after "30"/"A".
            if (result != 0) return result;
        } else if (value != null || otherValue != null) {
            // Exactly one side is numeric, and that side comes first.
            return value != null ? -1 : 1;
        }
        // String.valueOf turns a null name into "null", so null names sort as that text instead of
        // throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(optionName), String.valueOf(other.optionName));
    }

    private static Double number(String text) {
        if (text == null) return null;
        try {
            // The value is trimmed first, so " 30 " counts as 30.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor.
        dest.writeString(optionName);
        dest.writeString(optionValue);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrameSettingOption> CREATOR = new Creator<FrameSettingOption>() {
        @Override
        public FrameSettingOption createFromParcel(Parcel in) {
            return new FrameSettingOption(in);
        }

        @Override
        public FrameSettingOption[] newArray(int size) {
            return new FrameSettingOption[size];
        }
    };
}
