/*
 * Gson model of an image and text entry, made of a numeric type and a list of strings, that can
 * also be passed through a Parcel. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them, type first and then the list, or the values would be misread.
 */
package com.ixnevex.fc.android.elive.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ImgTxtContent() : Parcelable {
    @SerializedName("type")
    var type: Int? = null
    @SerializedName("content")
    var contentList: List<String>? = null

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep a null type as null, which a plain int would not.
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        // Gives null when a null list was written.
        contentList = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeStringList(contentList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the static CREATOR field to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ImgTxtContent> {
        override fun createFromParcel(parcel: Parcel): ImgTxtContent {
            return ImgTxtContent(parcel)
        }

        override fun newArray(size: Int): Array<ImgTxtContent?> {
            return arrayOfNulls(size)
        }
    }

}
