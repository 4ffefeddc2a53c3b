/*
 * Empty Parcelable base. It writes no fields and reads none, so a parceled instance comes back as
 * a fresh object with no state. CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TMBaseShare implements Parcelable {

    /**
     * Reads nothing from the Parcel, matching writeToParcel, which writes nothing.
     */
    protected TMBaseShare(Parcel in) {
    }

    public TMBaseShare() {

    }

    public static final Creator<TMBaseShare> CREATOR = new Creator<TMBaseShare>() {
        @Override
        public TMBaseShare createFromParcel(Parcel in) {
            return new TMBaseShare(in);
        }

        @Override
        public TMBaseShare[] newArray(int size) {
            return new TMBaseShare[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
