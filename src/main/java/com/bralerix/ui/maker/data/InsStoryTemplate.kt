package com.bralerix.ui.maker.data

import android.os.Parcel
import android.os.Parcelable
import com.bralerix.data.model.Item

/** A puzzle/story template from the content server: frame image and photo-slot count. */
class InsStoryTemplate(
    val key: String?,
    val thumbUrl: String?,
    val frameUrl: String? = null,
    val slots: Int = 1
) : Item(), Parcelable {
    /**
     * Reads must follow writeToParcel's order: key, thumbUrl, frameUrl, then slots. Adding a field
     * means changing both places in step.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readString(), p.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key); dest.writeString(thumbUrl); dest.writeString(frameUrl); dest.writeInt(slots)
    }

    override fun describeContents() = 0

    /**
     * A companion object named CREATOR becomes the static CREATOR field that Android looks up to
     * unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<InsStoryTemplate> {
        override fun createFromParcel(p: Parcel) = InsStoryTemplate(p)
        override fun newArray(size: Int) = arrayOfNulls<InsStoryTemplate>(size)
    }
}
