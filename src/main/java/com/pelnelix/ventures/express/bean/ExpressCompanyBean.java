/*
 * Express-company item that can be passed in Intents through Parcelable and sorted as
 * PinyinComparator.Sortable. Name, code and phone have only getters. sortLetters has a setter and
 * is written into the parcel with the other fields.
 */
package com.pelnelix.ventures.express.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnelix.ventures.express.utils.PinyinComparator;

/**
 * 快递公司（公司列表 expressList 的一项）；simpleName 是查询时的公司编码
 */
public class ExpressCompanyBean implements Parcelable, PinyinComparator.Sortable {

    private String expName;
    private String simpleName;
    private String phone;
    private String sortLetters;

    public ExpressCompanyBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    protected ExpressCompanyBean(Parcel in) {
        expName = in.readString();
        simpleName = in.readString();
        phone = in.readString();
        sortLetters = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild items and arrays from a parcel.
     */
    public static final Creator<ExpressCompanyBean> CREATOR = new Creator<ExpressCompanyBean>() {
        @Override
        public ExpressCompanyBean createFromParcel(Parcel in) {
            return new ExpressCompanyBean(in);
        }

        @Override
        public ExpressCompanyBean[] newArray(int size) {
            return new ExpressCompanyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the contract the Parcel constructor reads back.
        dest.writeString(expName);
        dest.writeString(simpleName);
        dest.writeString(phone);
        dest.writeString(sortLetters);
    }

    public String getExpName() {
        return expName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
