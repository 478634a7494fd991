/*
 * A parcelable pair of a target activity class name and an extras bundle, written and read in that
 * order.
 */
package com.bralerix.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/** An intent to forward: the target activity's class name and its extras. */
class IntentPack(val className: String?, val extras: Bundle?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(className)
        dest.writeBundle(extras)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IntentPack> {
        /**
         * Fields are read in the order writeToParcel writes them, and this class's loader is used
         * to rebuild the bundle's contents.
         */
        override fun createFromParcel(p: Parcel) = IntentPack(p.readString(), p.readBundle(IntentPack::class.java.classLoader))
        override fun newArray(size: Int) = arrayOfNulls<IntentPack>(size)
    }
}
