package com.bralerix.ui.dialog.pelvezo

import android.os.Parcel
import android.os.Parcelable

/** The "apply" (leaving the tryout page) variant; unparcels to itself. */
object PelveZoApply : PelveZoType() {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PelveZoApply> {
        override fun createFromParcel(p: Parcel) = PelveZoApply
        override fun newArray(size: Int) = arrayOfNulls<PelveZoApply>(size)
    }
}
