/*
 * Holds one video entry as it arrives in JSON and lets Android pass it between components as a
 * Parcelable. Gson fills the fields from response keys, using @SerializedName where the key
 * differs from the field name. The nested TransCode type carries one element of the transcode_info
 * array. The Parcel constructor and writeToParcel must handle the same fields in the same order
 * and with the same types, because a Parcel is read back by position and carries no keys. Nested
 * lists, including aboutList of further VideoItem objects, are written with typed-list calls and
 * rebuilt through each element type's CREATOR.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Most fields are private with getter and setter pairs. isScreenCast, defineNum, style,
 * smallIndex, coverHeight, goodInfo, the three *Front counters and aboutList are public and used
 * directly. All of them except isScreenCast are still written to and read from a Parcel.
 */
public class VideoItem implements Parcelable {
    /**
     * Neither the Parcel constructor nor writeToParcel touches this field, so an instance rebuilt
     * from a Parcel always has false here, whatever the sending instance held.
     */
    public boolean isScreenCast;

    /**
     * Because the class is static, it holds no reference to an enclosing VideoItem, and its
     * CREATOR can build it on its own. Only template_type, url and definition survive a Parcel
     * round trip.
     */
    public static class TransCode implements Parcelable {
        @SerializedName("template_type")
        public int template_type;
        @SerializedName("url")
        public String url;
        @SerializedName("definition")
        public String definition;
        /**
         * This field has no annotation and is not parceled. Under Gson's default naming it is
         * filled only from a JSON key named currentCode, and a copy read from a Parcel always has
         * 0 here.
         */
        public int currentCode;
        /**
         * Reads the three values in exactly the order writeToParcel writes them. A new parceled
         * field must be added at the same position in both methods, or every later value is read
         * from the wrong slot.
         */
        protected TransCode(Parcel in) {
            template_type = in.readInt();
            url = in.readString();
            definition = in.readString();
        }

        /**
         * Android's unmarshalling finds this public static field by the name CREATOR. VideoItem
         * also passes it to createTypedArrayList to rebuild its transCode list.
         */
        public static final Creator<TransCode> CREATOR = new Creator<TransCode>() {
            @Override
            public TransCode createFromParcel(Parcel in) {
                return new TransCode(in);
            }

            @Override
            public TransCode[] newArray(int size) {
                return new TransCode[size];
            }
        };

        /**
         * Returning 0 declares that no file descriptors are among the written values. The same
         * holds for VideoItem.describeContents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(template_type);
            dest.writeString(url);
            dest.writeString(definition);
        }
    }
    /**
     * 标清
     */
    @SerializedName("define_num")
    public String defineNum;
    /**
     * Gson uses this no-argument constructor when it builds an instance from JSON. Any field whose
     * key is missing from the response keeps its Java default: 0, null or false.
     */
    public VideoItem() {
    }

    /**
     * Reads every parceled field in the sequence writeToParcel wrote it. A Parcel stores no field
     * names, so a read that is reordered, added or removed shifts all later values and corrupts
     * the object. For example, reading an int where a string was written misaligns everything
     * after it. Each read must also match the type of its write: readInt with writeInt, readString
     * with writeString.
     */
    protected VideoItem(Parcel in) {
        plate_video_id = in.readInt();
        plate_id = in.readInt();
        sort = in.readInt();
        status = in.readInt();
        state = in.readInt();
        state_time = in.readString();
        defineNum = in.readString();
        video_id = in.readInt();
        matrix_id = in.readInt();
        site_code = in.readString();
        video_title = in.readString();
        key_word = in.readString();
        video_intro = in.readString();
        watermark = in.readString();
        video_img = in.readString();
        thumbnail = in.readString();
        video_src = in.readString();
        video_time = in.readString();
        create_user = in.readString();
        reporter = in.readString();
        editor = in.readString();
        position = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        is_ad = in.readInt();
        is_reprint = in.readInt();
        is_comment = in.readInt();
        is_check_comment = in.readInt();
        default_forward_num = in.readInt();
        forward_num = in.readInt();
        default_scan_num = in.readInt();
        scan_num = in.readInt();
        default_thumbs_up_num = in.readInt();
        thumbs_up_num = in.readInt();
        is_original = in.readInt();
        resource = in.readString();
        external_links = in.readString();
        about = in.readString();
        create_time = in.readString();
        time = in.readString();
        id = in.readInt();
        title = in.readString();
        img = in.readString();
        comment_num = in.readInt();
        comment_count = in.readInt();
        like_id = in.readInt();
        star_id = in.readInt();
        share_url = in.readString();
        matrix_name = in.readString();
        matrix_logo = in.readString();
        is_follow = in.readInt();
        video_width = in.readString();
        video_height = in.readString();
        is_login = in.readInt();
        type = in.readInt();
        style = in.readString();
        smallIndex = in.readInt();
        coverHeight = in.readInt();
        topic_id = in.readInt();
        topic_name = in.readString();
        member_identify = in.readInt();
        is_adv = in.readInt();
        // writeTypedList stores -1 for a null list, and createTypedArrayList returns null on
        // reading it. A null adRespList therefore comes back as null, not as an empty list. The
        // same applies to the adVideoDetails, transCode and aboutList reads.
        adRespList = in.createTypedArrayList(VideoAdResp.CREATOR);
        adVideoDetails = in.createTypedArrayList(AdVideoDetails.CREATOR);
        themeId = in.readInt();
        informationCount = in.readInt();
        transCode = in.createTypedArrayList(TransCode.CREATOR);
        typeIcon = in.readString();
        // writeParcelable stores the class name before the object's contents. The GoodInfo class
        // loader lets readParcelable resolve that name. A null goodInfo was written as a null name
        // and is read back as null.
        goodInfo = in.readParcelable(GoodInfo.class.getClassLoader());
        forwardNumFront = in.readInt();
        scanNumFront = in.readInt();
        thumbsUpNumFront = in.readInt();
        // isPlaying travels as one byte, 1 for true and 0 for false. Any non-zero byte reads as
        // true.
        isPlaying = in.readByte() != 0;
        // The read is recursive. Each related item is rebuilt through this class's own CREATOR,
        // which calls this constructor again, so a related item's own aboutList is restored as
        // well, to whatever depth the data has.
        aboutList = in.createTypedArrayList(VideoItem.CREATOR);
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. flags is passed on
     * only to the nested goodInfo write; the typed lists are written without it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(plate_video_id);
        dest.writeInt(plate_id);
        dest.writeInt(sort);
        dest.writeInt(status);
        dest.writeInt(state);
        dest.writeString(state_time);
        dest.writeString(defineNum);
        dest.writeInt(video_id);
        dest.writeInt(matrix_id);
        dest.writeString(site_code);
        dest.writeString(video_title);
        dest.writeString(key_word);
        dest.writeString(video_intro);
        dest.writeString(watermark);
        dest.writeString(video_img);
        dest.writeString(thumbnail);
        dest.writeString(video_src);
        dest.writeString(video_time);
        dest.writeString(create_user);
        dest.writeString(reporter);
        dest.writeString(editor);
        dest.writeString(position);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(is_ad);
        dest.writeInt(is_reprint);
        dest.writeInt(is_comment);
        dest.writeInt(is_check_comment);
        dest.writeInt(default_forward_num);
        dest.writeInt(forward_num);
        dest.writeInt(default_scan_num);
        dest.writeInt(scan_num);
        dest.writeInt(default_thumbs_up_num);
        dest.writeInt(thumbs_up_num);
        dest.writeInt(is_original);
        dest.writeString(resource);
        dest.writeString(external_links);
        dest.writeString(about);
        dest.writeString(create_time);
        dest.writeString(time);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(comment_num);
        dest.writeInt(comment_count);
        dest.writeInt(like_id);
        dest.writeInt(star_id);
        dest.writeString(share_url);
        dest.writeString(matrix_name);
        dest.writeString(matrix_logo);
        dest.writeInt(is_follow);
        dest.writeString(video_width);
        dest.writeString(video_height);
        dest.writeInt(is_login);
        dest.writeInt(type);
        dest.writeString(style);
        dest.writeInt(smallIndex);
        dest.writeInt(coverHeight);
        dest.writeInt(topic_id);
        dest.writeString(topic_name);
        dest.writeInt(member_identify);
        dest.writeInt(is_adv);
        // writeTypedList writes the element count followed by each element's writeToParcel output,
        // or -1 for a null list. The count is what createTypedArrayList uses to know how many
        // elements to rebuild.
        dest.writeTypedList(adRespList);
        dest.writeTypedList(adVideoDetails);
        dest.writeInt(themeId);
        dest.writeInt(informationCount);
        dest.writeTypedList(transCode);
        dest.writeString(typeIcon);
        // This call writes the class name ahead of the object's data, which is why the reading
        // side needs a class loader.
        dest.writeParcelable(goodInfo, flags);
        dest.writeInt(forwardNumFront);
        dest.writeInt(scanNumFront);
        dest.writeInt(thumbsUpNumFront);
        // A boolean is written as a byte, 1 or 0, because the constructor reads it back with
        // readByte.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeTypedList(aboutList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Besides rebuilding top-level items, this CREATOR rebuilds aboutList elements, so nested
     * related videos pass through the same constructor.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public int getPlate_video_id() {
        return plate_video_id;
    }

    public void setPlate_video_id(int plate_video_id) {
        this.plate_video_id = plate_video_id;
    }

    public int getPlate_id() {
        return plate_id;
    }

    public void setPlate_id(int plate_id) {
        this.plate_id = plate_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_time() {
        return state_time;
    }

    public void setState_time(String state_time) {
        this.state_time = state_time;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getMatrix_id() {
        return matrix_id;
    }

    public void setMatrix_id(int matrix_id) {
        this.matrix_id = matrix_id;
    }

    public String getSite_code() {
        return site_code;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getKey_word() {
        return key_word;
    }

    public void setKey_word(String key_word) {
        this.key_word = key_word;
    }

    public String getVideo_intro() {
        return video_intro;
    }

    public void setVideo_intro(String video_intro) {
        this.video_intro = video_intro;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_src() {
        return video_src;
    }

    public void setVideo_src(String video_src) {
        this.video_src = video_src;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public int getIs_reprint() {
        return is_reprint;
    }

    public void setIs_reprint(int is_reprint) {
        this.is_reprint = is_reprint;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getIs_check_comment() {
        return is_check_comment;
    }

    public void setIs_check_comment(int is_check_comment) {
        this.is_check_comment = is_check_comment;
    }

    public int getDefault_forward_num() {
        return default_forward_num;
    }

    public void setDefault_forward_num(int default_forward_num) {
        this.default_forward_num = default_forward_num;
    }

    public int getForward_num() {
        return forward_num;
    }

    public void setForward_num(int forward_num) {
        this.forward_num = forward_num;
    }

    public int getDefault_scan_num() {
        return default_scan_num;
    }

    public void setDefault_scan_num(int default_scan_num) {
        this.default_scan_num = default_scan_num;
    }

    public int getScan_num() {
        return scan_num;
    }

    public void setScan_num(int scan_num) {
        this.scan_num = scan_num;
    }

    public int getDefault_thumbs_up_num() {
        return default_thumbs_up_num;
    }

    public void setDefault_thumbs_up_num(int default_thumbs_up_num) {
        this.default_thumbs_up_num = default_thumbs_up_num;
    }

    public int getThumbs_up_num() {
        return thumbs_up_num;
    }

    public void setThumbs_up_num(int thumbs_up_num) {
        this.thumbs_up_num = thumbs_up_num;
    }

    public int getIs_original() {
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getExternal_links() {
        return external_links;
    }

    public void setExternal_links(String external_links) {
        this.external_links = external_links;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTime() {
        return time;
    }

    /**
     * Unlike the other setters, this one returns the item itself, so calls can be chained. For
     * example, new VideoItem().setTime(t) yields the new item with time already set.
     */
    public VideoItem setTime(String time) {
        this.time = time;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public int getStar_id() {
        return star_id;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }


    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getVideo_width() {
        return video_width;
    }

    public void setVideo_width(String video_width) {
        this.video_width = video_width;
    }

    public String getVideo_height() {
        return video_height;
    }

    public void setVideo_height(String video_height) {
        this.video_height = video_height;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getMember_identify() {
        return member_identify;
    }

    public void setMember_identify(int member_identify) {
        this.member_identify = member_identify;
    }

    public int getIs_adv() {
        return is_adv;
    }

    public void setIs_adv(int is_adv) {
        this.is_adv = is_adv;
    }

    /**
     * Returns the stored list reference itself. Changes a caller makes to the returned list
     * therefore change this item's list too, and setAdRespList keeps the caller's list in the same
     * way.
     */
    public List<VideoAdResp> getAdRespList() {
        return adRespList;
    }

    public void setAdRespList(List<VideoAdResp> adRespList) {
        this.adRespList = adRespList;
    }

    public List<AdVideoDetails> getAdVideoDetails() {
        return adVideoDetails;
    }

    public void setAdVideoDetails(List<AdVideoDetails> adVideoDetails) {
        this.adVideoDetails = adVideoDetails;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Gson sets these private fields from JSON keys of the same name under its default naming, and
     * the Parcel constructor sets them as well. Values such as longitude, latitude, video_width
     * and video_height are kept as strings exactly as received and are not parsed here.
     */
    private int plate_video_id;
    private int plate_id;
    private int sort;
    private int status;
    private int state;
    private String state_time;
    private int video_id;
    private int matrix_id;
    private String site_code;
    private String video_title;
    private String key_word;
    private String video_intro;
    private String watermark;
    private String video_img;
    private String thumbnail;
    private String video_src;
    private String video_time;
    private String create_user;
    private String reporter;
    private String editor;
    private String position;
    private String longitude;
    private String latitude;
    private int is_ad;
    private int is_reprint;
    private int is_comment;
    private int is_check_comment;
    private int default_forward_num;
    private int forward_num;
    private int default_scan_num;
    private int scan_num;
    private int default_thumbs_up_num;
    private int thumbs_up_num;
    private int is_original;
    private String resource;
    private String external_links;
    private String about;
    private String create_time;
    private String time;
    private int id;
    private String title;
    private String img;
    private int comment_num;
    private int comment_count;
    private int like_id;
    private int star_id;
    private String share_url;
    private String matrix_name;
    private String matrix_logo;
    private int is_follow;
    private String video_width; //视频宽
    private String video_height; //视频高
    private int is_login;
    private int type; //1主题  2滚动  3轮播  4直播 5banner
    public String style; //0 横版  1竖版
    public int smallIndex;
    public int coverHeight;
    private int topic_id;       //专题id
    private String topic_name;  //专题名称
    private int member_identify; //有认证 1,无认证 0
    private int is_adv;          //是否是广告 1表示广告 0不是广告
    /**
     * Despite its field name, this list is filled from the JSON key data, while adVideoDetails
     * comes from adv_list. A response without one of these keys leaves that list null.
     */
    @SerializedName("data")
    private List<VideoAdResp> adRespList;
    @SerializedName("adv_list")
    private List<AdVideoDetails> adVideoDetails;
    @SerializedName("theme_id")
    private int themeId;
    @SerializedName("information_count")
    private int informationCount;

    /**
     * isPlaying has no serialized name and is changed at runtime through setPlaying. It is the
     * only boolean that is parceled, written as a byte near the end of the sequence.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    private boolean isPlaying;
    /**
     * informationCount is filled from the key information_count and is parceled just after
     * themeId.
     */
    public int getInformationCount() {
        return informationCount;
    }

    public void setInformationCount(int informationCount) {
        this.informationCount = informationCount;
    }
    /**
     * Holds one TransCode per element of transcode_info. No initializer creates an empty list, so
     * the field is null when the key is absent, and a Parcel round trip keeps that null.
     */
    @SerializedName("transcode_info")
    private List<TransCode> transCode;

    public List<TransCode> getTransCode() {
        return transCode;
    }

    public void setTransCode(List<TransCode> transCode) {
        this.transCode = transCode;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    @SerializedName("type_icon")
    private String typeIcon;   // 对应滚动、多图、视频类型的首页垂直tab标签
    
    /**
     * May be null. writeParcelable and readParcelable both accept null, so a null value survives a
     * Parcel round trip unchanged.
     */
    @SerializedName("goods_info")
    public GoodInfo goodInfo;
    
    /**
     * The three *Front counters are separate from forward_num, scan_num and thumbs_up_num. Each is
     * taken from its own _front key and parceled after goodInfo.
     */
    @SerializedName("forward_num_front")
    public int forwardNumFront;
    
    @SerializedName("scan_num_front")
    public int scanNumFront;
    
    @SerializedName("thumbs_up_num_front")
    public int thumbsUpNumFront;
    
    /**
     * This list has the same type as the enclosing class, so both Gson parsing and Parcel writing
     * recurse into it. A cycle, such as an item placed in its own aboutList, would make
     * writeToParcel recurse without end.
     */
    @SerializedName("about_list")
    public List<VideoItem> aboutList;
}
