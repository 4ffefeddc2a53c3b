/*
 * Parcelable car record: plate, carCode, carEngineCode, city, the last query's fine, points and
 * untreated count as strings, plus a long timestamp. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so a new field must be added to both at the same
 * position.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存的车辆（存为 tm_vi_cars 里的 JSON），连同最近一次查询的违章合计
 */
public class CarBean implements Parcelable {

    private String carNumber;
    private String carCode;
    private String carEngineCode;
    private String cityName;
    /**
     * Totals are kept as strings and shown as they stand; CarsAdapter shows a query prompt while
     * untreated is empty.
     */
    private String totalFine;
    private String totalPoints;
    private String untreated;
    /**
     * The only field not stored as a string; it goes last in the parcel as a long.
     */
    private long lastUpdateTime;

    public CarBean() {
    }

    protected CarBean(Parcel in) {
        carNumber = in.readString();
        carCode = in.readString();
        carEngineCode = in.readString();
        cityName = in.readString();
        totalFine = in.readString();
        totalPoints = in.readString();
        untreated = in.readString();
        lastUpdateTime = in.readLong();
    }

    /**
     * Creator that Android uses to rebuild a CarBean from a Parcel and to allocate arrays of it.
     */
    public static final Creator<CarBean> CREATOR = new Creator<CarBean>() {
        @Override
        public CarBean createFromParcel(Parcel in) {
            return new CarBean(in);
        }

        @Override
        public CarBean[] newArray(int size) {
            return new CarBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carNumber);
        dest.writeString(carCode);
        dest.writeString(carEngineCode);
        dest.writeString(cityName);
        dest.writeString(totalFine);
        dest.writeString(totalPoints);
        dest.writeString(untreated);
        dest.writeLong(lastUpdateTime);
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public String getCarEngineCode() {
        return carEngineCode;
    }

    public void setCarEngineCode(String carEngineCode) {
        this.carEngineCode = carEngineCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTotalFine() {
        return totalFine;
    }

    public void setTotalFine(String totalFine) {
        this.totalFine = totalFine;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getUntreated() {
        return untreated;
    }

    public void setUntreated(String untreated) {
        this.untreated = untreated;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
