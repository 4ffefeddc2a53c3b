/*
 * Parcelable city entry carrying the plate prefix and that city's engine-number and frame-number
 * rules. sortLetters makes it sortable by PinyinComparator. Fields are parcelled in declaration
 * order, and the parcel constructor must read them in that same order.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pelnelix.ventures.express.utils.PinyinComparator;

/**
 * 可查询的城市。engine / classa 为 "1" 时要填发动机号 / 车架号，engineno / classno 是要填的后几位（"0" 为全部）；
 * abbr 是车牌前缀
 */
public class CityBean implements Parcelable, PinyinComparator.Sortable {

    private String city_name;
    private String cityPrefix;
    private String abbr;
    private String engine;
    private String engineno;
    /**
     * class is a Java keyword, so Gson maps the JSON key "class" onto classX.
     */
    @SerializedName("class")
    private String classX;
    private String classa;
    private String classno;
    /**
     * Set through setSortLetters and returned by getSortLetters, the value
     * PinyinComparator.Sortable sorts on.
     */
    private String sortLetters;

    public CityBean() {
    }

    protected CityBean(Parcel in) {
        city_name = in.readString();
        cityPrefix = in.readString();
        abbr = in.readString();
        engine = in.readString();
        engineno = in.readString();
        classX = in.readString();
        classa = in.readString();
        classno = in.readString();
        sortLetters = in.readString();
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor: city_name first,
     * sortLetters last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city_name);
        dest.writeString(cityPrefix);
        dest.writeString(abbr);
        dest.writeString(engine);
        dest.writeString(engineno);
        dest.writeString(classX);
        dest.writeString(classa);
        dest.writeString(classno);
        dest.writeString(sortLetters);
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCityPrefix() {
        return cityPrefix;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getEngineno() {
        return engineno;
    }

    public void setEngineno(String engineno) {
        this.engineno = engineno;
    }

    public void setClassX(String classX) {
        this.classX = classX;
    }

    public String getClassa() {
        return classa;
    }

    public void setClassa(String classa) {
        this.classa = classa;
    }

    public String getClassno() {
        return classno;
    }

    public void setClassno(String classno) {
        this.classno = classno;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
