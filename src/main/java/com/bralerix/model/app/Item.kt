/*
 * Carries three nullable strings through a Parcel. The Parcel constructor must read key, name and
 * pkgName in the order writeToParcel writes them, because values are read back by position.
 */
package com.bralerix.model.app

import android.os.Parcel
import android.os.Parcelable

/** A theme reference passed between screens ("key_item" extra). */
class Item() : Parcelable {
    var key: String? = null
    var name: String? = null
    var pkgName: String? = null

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        name = parcel.readString()
        pkgName = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(name)
        dest.writeString(pkgName)
    }

    override fun describeContents() = 0

    /**
     * A companion named CREATOR gives the class the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel) = Item(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Item>(size)
    }
}
