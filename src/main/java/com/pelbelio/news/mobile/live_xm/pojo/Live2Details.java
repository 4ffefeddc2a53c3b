/*
 * Holds one live event's details as parsed from JSON: counts, times, cover, share fields and plate
 * ids. It is carried between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same 29 fields in the same order and with the same widths, because a
 * Parcel stores values by position with no names. CREATOR is how Android rebuilds an instance.
 * Every private field has a plain getter and setter, while style, showType, plateliveId and
 * plateId are public fields with no accessors.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Live2Details implements Parcelable {


    /**
     * id : 活动id
     * status : 活动状态
     * name : 活动名称
     * minicode : 活动号码
     * subtitle : 活动主标
     * category_id : 分类id
     * live_cover : 封面图
     * start_time : 开始时间
     * end_time : 结束时间
     * is_panorama : 是否是全景直播
     * preview_address : 预览地址
     * open_countdown : 是否开启倒计时
     * open_subscribe :是否开启预约
     * view_count : 数量
     * virtual_view_count : 虚拟化实际数量
     * view_repeat : 真实数量
     * virtual_online_num : 在线人数
     * online_repeat : 真实人数
     * favour_count : 点赞数量
     * virtual_favour_count :虚拟化点赞
     * favour_repeat : 真实点赞
     * share_url : 分享链接
     * comment_count : 评论数量
     * virtual_comment_count :虚拟化实际数量
     * comment_repeat :真实数量
     * share_config : 用分享配置信息
     */

    public String style;
    private int id;
    private int status;
    private String name;
    private String minicode;
    private String subtitle;
    private int category_id;
    private String live_cover;
    private String start_time;
    private String end_time;
    private int open_countdown;
    private int is_panorama;
    private int open_subscribe;
    private int view_count;
    private int virtual_view_count;
    private int view_repeat;
    private int virtual_online_num;
    /**
     * online_repeat is a String while the counts around it are int, so it is parceled with
     * readString and writeString. Changing its type means changing both parcel methods.
     */
    private String online_repeat;
    private int favour_count;
    private int virtual_favour_count;
    private int favour_repeat;
    private int comment_count;
    private int virtual_comment_count;
    private int comment_repeat;
    /**
     * share_config is kept as a raw String, so any structure inside it is not parsed here.
     */
    private String share_config;
    private String share_url;
    private String preview_address;
    /**
     * These three have explicit JSON keys and camelCase names, and they are parceled last, after
     * preview_address.
     */
    @SerializedName("show_type")  public int showType;
    /**
     * plateliveId and plateId are long and use readLong/writeLong. Reading one with readInt would
     * take only 4 of its 8 bytes and shift every value after it.
     */
    @SerializedName("platelive_id")  public long plateliveId;
    @SerializedName("plate_id")  public long plateId;

    /**
     * Reads fields in exactly the order writeToParcel writes them. style is neither read here nor
     * written there, so an instance rebuilt from a Parcel has style null.
     */
    protected Live2Details(Parcel in) {
        // Example: id 7 and status 1 are written as two ints and read back in the same order.
        // Swapping these two lines would give id 1 and status 7 with no error raised.
        id = in.readInt();
        status = in.readInt();
        name = in.readString();
        minicode = in.readString();
        subtitle = in.readString();
        category_id = in.readInt();
        live_cover = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        open_countdown = in.readInt();
        is_panorama = in.readInt();
        open_subscribe = in.readInt();
        view_count = in.readInt();
        virtual_view_count = in.readInt();
        view_repeat = in.readInt();
        virtual_online_num = in.readInt();
        online_repeat = in.readString();
        favour_count = in.readInt();
        virtual_favour_count = in.readInt();
        favour_repeat = in.readInt();
        comment_count = in.readInt();
        virtual_comment_count = in.readInt();
        comment_repeat = in.readInt();
        share_config = in.readString();
        share_url = in.readString();
        preview_address = in.readString();
        showType = in.readInt();
        plateliveId = in.readLong();
        plateId = in.readLong();
    }

    /**
     * The getters and setters below are direct field access with no checks, so setters accept any
     * value, including null for String fields.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinicode() {
        return minicode;
    }

    public void setMinicode(String minicode) {
        this.minicode = minicode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getLive_cover() {
        return live_cover;
    }

    public void setLive_cover(String live_cover) {
        this.live_cover = live_cover;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getOpen_countdown() {
        return open_countdown;
    }

    public void setOpen_countdown(int open_countdown) {
        this.open_countdown = open_countdown;
    }

    public int getIs_panorama() {
        return is_panorama;
    }

    public void setIs_panorama(int is_panorama) {
        this.is_panorama = is_panorama;
    }

    public int getOpen_subscribe() {
        return open_subscribe;
    }

    public void setOpen_subscribe(int open_subscribe) {
        this.open_subscribe = open_subscribe;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getVirtual_view_count() {
        return virtual_view_count;
    }

    public void setVirtual_view_count(int virtual_view_count) {
        this.virtual_view_count = virtual_view_count;
    }

    public int getView_repeat() {
        return view_repeat;
    }

    public void setView_repeat(int view_repeat) {
        this.view_repeat = view_repeat;
    }

    public int getVirtual_online_num() {
        return virtual_online_num;
    }

    public void setVirtual_online_num(int virtual_online_num) {
        this.virtual_online_num = virtual_online_num;
    }

    /**
     * Returns the raw String from JSON or the Parcel, not a parsed number.
     */
    public String getOnline_repeat() {
        return online_repeat;
    }

    public void setOnline_repeat(String online_repeat) {
        this.online_repeat = online_repeat;
    }

    public int getFavour_count() {
        return favour_count;
    }

    public void setFavour_count(int favour_count) {
        this.favour_count = favour_count;
    }

    public int getVirtual_favour_count() {
        return virtual_favour_count;
    }

    public void setVirtual_favour_count(int virtual_favour_count) {
        this.virtual_favour_count = virtual_favour_count;
    }

    public int getFavour_repeat() {
        return favour_repeat;
    }

    public void setFavour_repeat(int favour_repeat) {
        this.favour_repeat = favour_repeat;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getVirtual_comment_count() {
        return virtual_comment_count;
    }

    public void setVirtual_comment_count(int virtual_comment_count) {
        this.virtual_comment_count = virtual_comment_count;
    }

    public int getComment_repeat() {
        return comment_repeat;
    }

    public void setComment_repeat(int comment_repeat) {
        this.comment_repeat = comment_repeat;
    }

    public String getShare_config() {
        return share_config;
    }

    public void setShare_config(String share_config) {
        this.share_config = share_config;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getPreview_address() {
        return preview_address;
    }

    public void setPreview_address(String preview_address) {
        this.preview_address = preview_address;
    }

    /**
     * 0 means the parceled data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(minicode);
        dest.writeString(subtitle);
        dest.writeInt(category_id);
        dest.writeString(live_cover);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeInt(open_countdown);
        dest.writeInt(is_panorama);
        dest.writeInt(open_subscribe);
        dest.writeInt(view_count);
        dest.writeInt(virtual_view_count);
        dest.writeInt(view_repeat);
        dest.writeInt(virtual_online_num);
        dest.writeString(online_repeat);
        dest.writeInt(favour_count);
        dest.writeInt(virtual_favour_count);
        dest.writeInt(favour_repeat);
        dest.writeInt(comment_count);
        dest.writeInt(virtual_comment_count);
        dest.writeInt(comment_repeat);
        dest.writeString(share_config);
        dest.writeString(share_url);
        dest.writeString(preview_address);
        // The annotated fields go last: showType as an int, then plateliveId and plateId as longs.
        dest.writeInt(showType);
        dest.writeLong(plateliveId);
        dest.writeLong(plateId);
    }


    /**
     * Android finds this through the public static final field named CREATOR when unparceling, for
     * example from Intent extras or a Bundle.
     */
    public static final Creator<Live2Details> CREATOR = new Creator<Live2Details>() {
        @Override
        public Live2Details createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which expects the read position to be at this
            // object's first field.
            return new Live2Details(in);
        }

        @Override
        public Live2Details[] newArray(int size) {
            // Returns an array of the given size filled with null, used by Parcel when reading
            // arrays of this type.
            return new Live2Details[size];
        }
    };
}
