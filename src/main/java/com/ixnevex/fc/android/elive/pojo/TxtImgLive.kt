/*
 * Gson fills this entry from JSON, and it can also be sent between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the fields in the same
 * order: id, liveId, contentList, userName, createTime, updateTime. If that order changes in one
 * place only, unparceling misreads every field that follows.
 */
package com.ixnevex.fc.android.elive.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class TxtImgLive() : Parcelable, LiveInfoInterface {

    @SerializedName("id")
    var id: Long? = null

    @SerializedName("live_id")
    var liveId: Long? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("create_time")
    var createTime: String? = null

    @SerializedName("update_time")
    var updateTime: String? = null

    @SerializedName("content")
    var contentList: List<ImgTxtContent>? = null

    /**
     * Counts the nested items only for content blocks of type 2 or 4. For example, a type-2 block
     * with 3 items and a type-4 block with 1 item give 4. Other types, and null lists, add
     * nothing.
     */
    fun getImgCount(): Int {
        var count = 0
        contentList?.forEach {
            when (it.type) {
                2 -> {
                    it.contentList?.forEach { _ -> count++ }
                }
                4 -> {
                    it.contentList?.forEach { _ -> count++ }
                }
            }
        }
        return count
    }

    constructor(parcel: Parcel) : this() {
        // Pairs with writeValue. The as? cast turns a written null into null instead of throwing.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        liveId = parcel.readValue(Long::class.java.classLoader) as? Long
        // Relies on ImgTxtContent's companion acting as its Parcelable.Creator, and it must match
        // writeTypedList below.
        contentList = parcel.createTypedArrayList(ImgTxtContent)
        userName = parcel.readString()
        createTime = parcel.readString()
        updateTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(liveId)
        parcel.writeTypedList(contentList)
        parcel.writeString(userName)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TxtImgLive> {
        override fun createFromParcel(parcel: Parcel): TxtImgLive {
            return TxtImgLive(parcel)
        }

        override fun newArray(size: Int): Array<TxtImgLive?> {
            return arrayOfNulls(size)
        }
    }
}
