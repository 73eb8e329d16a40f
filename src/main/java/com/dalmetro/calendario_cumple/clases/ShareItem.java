/*
 * Holds a share option, made of an icon resource id and a label, as a Parcelable so that a list of
 * these items can travel in a Bundle; ShareSheetFragment reads its grid items this way.
 * writeToParcel and the Parcel constructor must keep the same field order, the int first and then
 * the string.
 */
package com.dalmetro.calendario_cumple.clases;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareItem implements Parcelable {
    private int iconResId;
    private String label;

    public ShareItem(int iconResId, String label) {
        this.iconResId = iconResId;
        this.label = label;
    }

    protected ShareItem(Parcel in) {
        iconResId = in.readInt();
        label = in.readString();
    }

    public static final Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }
    };

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(iconResId);
        parcel.writeString(label);
    }
}
