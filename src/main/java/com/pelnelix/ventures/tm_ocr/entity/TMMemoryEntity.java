/*
 * One saved recognition record, stored by greenDAO with an auto-increment id and passed between
 * screens as a Parcelable. The type is the index of the recognition kind, time is a formatted
 * string and value is the recognised text. The parcel constructor must read the fields in the same
 * order that writeToParcel writes them.
 */
package com.pelnelix.ventures.tm_ocr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 一条识别记录：类型（0 文字、1 银行卡、2 身份证、3 驾驶证、4 行驶证、5 车牌、6 票据）、扫描时间、识别出的文字
 */
@Entity
public class TMMemoryEntity implements Parcelable {

    /**
     * Stays null until the record is inserted, after which greenDAO fills in the assigned id.
     */
    @Id(autoincrement = true)
    private Long id;
    private int type;
    private String time;
    private String value;

    public TMMemoryEntity(Long id, int type, String time, String value) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.value = value;
    }

    public TMMemoryEntity() {
    }

    protected TMMemoryEntity(Parcel in) {
        // A leading byte flags whether an id follows: 0 means null, so a record that has not been
        // saved keeps no id across the parcel.
        id = in.readByte() == 0 ? null : in.readLong();
        type = in.readInt();
        time = in.readString();
        value = in.readString();
    }

    public static final Creator<TMMemoryEntity> CREATOR = new Creator<TMMemoryEntity>() {
        @Override
        public TMMemoryEntity createFromParcel(Parcel in) {
            return new TMMemoryEntity(in);
        }

        @Override
        public TMMemoryEntity[] newArray(int size) {
            return new TMMemoryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the read side: a flag byte, then the id only when present, then type, time and
        // value.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(type);
        dest.writeString(time);
        dest.writeString(value);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
