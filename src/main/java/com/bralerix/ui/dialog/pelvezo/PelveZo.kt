package com.bralerix.ui.dialog.pelvezo

import android.os.Parcel
import android.os.Parcelable

/** The app promoted in the app-exchange dialog. */
class AppContent(
    val title: String?,
    val color: String?,
    val picUrl: String?,
    val packageName: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(color)
        dest.writeString(picUrl)
        dest.writeString(packageName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AppContent> {
        override fun createFromParcel(p: Parcel) = AppContent(p.readString(), p.readString(), p.readString(), p.readString())
        override fun newArray(size: Int) = arrayOfNulls<AppContent>(size)
    }
}

/** Which app-exchange dialog: [PelveZoStay] on leaving the app, PelveZoApply on leaving the tryout page. */
abstract class PelveZoType : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {}
    override fun describeContents() = 0
}

/** The app-exit retention variant; unparcels to itself. */
object PelveZoStay : PelveZoType() {
    val EXIT: PelveZoType get() = this

    @JvmField
    val CREATOR = object : Parcelable.Creator<PelveZoStay> {
        override fun createFromParcel(p: Parcel) = PelveZoStay
        override fun newArray(size: Int) = arrayOfNulls<PelveZoStay>(size)
    }
}
