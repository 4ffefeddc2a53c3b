/*
 * Holds one advertisement record that Gson fills from JSON and that Android can copy through a
 * Parcel, for example inside the advert list of Information. Most fields are private with getter
 * and setter pairs, while the three jump fields are public and mapped through explicit JSON names.
 * The Parcel constructor and writeToParcel form a pair: the constructor must read exactly the
 * sequence of ints and strings that writeToParcel wrote, so a new field has to be added at the
 * same position in both.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdvertisResp implements Parcelable {

    /**
     * Without SerializedName, these private fields take their JSON keys from the field names under
     * Gson's default naming, which is why they keep snake_case.
     */
    private int id;
    private int tenant_id;
    private String name;
    private String style_id;
    private String title;
    private String brand_name;
    private String promote_type;
    private int view_num;
    private int click_num;
    private String external_url;
    private String show_img;
    private String resource_url;
    private String create_time;
    private String update_time;
    private String delete_time;
    private String tag;
    /**
     * The jump fields come first in the parcel layout even though they are declared last; what
     * must match writeToParcel is the reading order, not the declaration order.
     */
    public  @SerializedName("jump_type")
    int jumpType;
    public @SerializedName("android_param")
    String androidParam;
    public @SerializedName("android_url")
    String androidSrc;

    /**
     * Reads fields in the sequence writeToParcel writes them: the three jump fields, then id
     * through tag. A Parcel carries no field names, so swapping two reads of the same type would
     * put values in the wrong fields, and mixing up an int and a string would misalign every later
     * read.
     */
    protected AdvertisResp(Parcel in) {
        jumpType=in.readInt();
        androidParam = in.readString();
        androidSrc = in.readString();
        id = in.readInt();
        tenant_id = in.readInt();
        name = in.readString();
        style_id = in.readString();
        title = in.readString();
        brand_name = in.readString();
        promote_type = in.readString();
        view_num = in.readInt();
        click_num = in.readInt();
        external_url = in.readString();
        show_img = in.readString();
        resource_url = in.readString();
        create_time = in.readString();
        update_time = in.readString();
        delete_time = in.readString();
        tag = in.readString();
    }



    /**
     * Android looks up this public static CREATOR when rebuilding the object, and Information
     * passes it to createTypedArrayList to restore its advert list.
     */
    public static final Creator<AdvertisResp> CREATOR = new Creator<AdvertisResp>() {
        @Override
        public AdvertisResp createFromParcel(Parcel in) {
            return new AdvertisResp(in);
        }

        @Override
        public AdvertisResp[] newArray(int size) {
            return new AdvertisResp[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(int tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getPromote_type() {
        return promote_type;
    }

    public void setPromote_type(String promote_type) {
        this.promote_type = promote_type;
    }

    public int getView_num() {
        return view_num;
    }

    public void setView_num(int view_num) {
        this.view_num = view_num;
    }

    public int getClick_num() {
        return click_num;
    }

    public void setClick_num(int click_num) {
        this.click_num = click_num;
    }

    public String getExternal_url() {
        return external_url;
    }

    public void setExternal_url(String external_url) {
        this.external_url = external_url;
    }

    public String getShow_img() {
        return show_img;
    }

    public void setShow_img(String show_img) {
        this.show_img = show_img;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the jump fields first and then the rest. Strings may be null; Parcel records that and
     * gives null back on read, while the int fields round-trip as plain values. This must stay in
     * step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jumpType);
        dest.writeString(androidParam);
        dest.writeString(androidSrc);
        dest.writeInt(id);
        dest.writeInt(tenant_id);
        dest.writeString(name);
        dest.writeString(style_id);
        dest.writeString(title);
        dest.writeString(brand_name);
        dest.writeString(promote_type);
        dest.writeInt(view_num);
        dest.writeInt(click_num);
        dest.writeString(external_url);
        dest.writeString(show_img);
        dest.writeString(resource_url);
        dest.writeString(create_time);
        dest.writeString(update_time);
        dest.writeString(delete_time);
        dest.writeString(tag);
    }
}
