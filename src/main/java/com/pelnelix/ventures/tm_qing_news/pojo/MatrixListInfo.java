/*
 * Carries one matrix entry's id, name, logo, counts, creation time and follow value, and lets
 * Android pass it between components through a Parcel. The Parcel constructor reads the fields
 * back in the same order that writeToParcel writes them. CREATOR hands that constructor to the
 * framework when it rebuilds single objects or arrays.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class MatrixListInfo implements Parcelable {

    private int matrix_id;
    private String matrix_name;
    private String matrix_logo;
    private int identify;
    private int scan_num;
    private String create_time;
    private int follow;

    /**
     * Reads must keep the exact order and types used in writeToParcel, because a Parcel stores no
     * field names. Adding or moving a field here without the same change there shifts every later
     * value into the wrong field.
     */
    protected MatrixListInfo(Parcel in) {
        this.matrix_id = in.readInt();
        this.matrix_name = in.readString();
        this.matrix_logo = in.readString();
        this.identify = in.readInt();
        this.scan_num = in.readInt();
        this.create_time = in.readString();
        this.follow = in.readInt();
    }

    /**
     * Android looks this up by the name CREATOR when unparceling, so it must stay public, static
     * and final.
     */
    public static final Creator<MatrixListInfo> CREATOR = new Creator<MatrixListInfo>() {
        @Override
        public MatrixListInfo createFromParcel(Parcel in) {
            return new MatrixListInfo(in);
        }

        @Override
        public MatrixListInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller then fills.
            return new MatrixListInfo[size];
        }
    };

    public int getMatrix_id() {
        return matrix_id;
    }

    public void setMatrix_id(int matrix_id) {
        this.matrix_id = matrix_id;
    }

    public String getMatrix_name() {
        return matrix_name;
    }

    public void setMatrix_name(String matrix_name) {
        this.matrix_name = matrix_name;
    }

    public String getMatrix_logo() {
        return matrix_logo;
    }

    public void setMatrix_logo(String matrix_logo) {
        this.matrix_logo = matrix_logo;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public int getScan_num() {
        return scan_num;
    }

    public void setScan_num(int scan_num) {
        this.scan_num = scan_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.matrix_id);
        dest.writeString(this.matrix_name);
        dest.writeString(this.matrix_logo);
        dest.writeInt(this.identify);
        dest.writeInt(this.scan_num);
        dest.writeString(this.create_time);
        dest.writeInt(this.follow);
    }
}
