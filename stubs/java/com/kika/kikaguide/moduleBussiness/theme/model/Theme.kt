// Stand-in for the maker's theme module (com.kika.kikaguide): the theme record that the content
// server describes, with the fields this app reads.
package com.kika.kikaguide.moduleBussiness.theme.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Theme(
    var key: String? = null,
    var pkg_name: String? = null,
    var name: String? = null,
    var preview: String? = null
) : Serializable

/** A theme designer record. */
class Designer(var name: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Designer> {
        override fun createFromParcel(source: Parcel) = Designer(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<Designer>(size)
    }
}
