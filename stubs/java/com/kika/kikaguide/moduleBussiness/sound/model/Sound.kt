// Stand-in for the maker's sound module (com.kika.kikaguide): the keyboard key-sound record that the
// content server describes. type 2 built in, 3 from another package, 4 the theme's own, 5 remote.
package com.kika.kikaguide.moduleBussiness.sound.model

import android.os.Parcel
import android.os.Parcelable

class Sound(
    var key: String? = null,
    var name: String? = null,
    var type: Int = 5,
    var icon: String? = null,
    var preview: String? = null,
    var download_url: String? = null,
    var pkgName: String? = null,
) : Parcelable {
    var isDownloading = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key); dest.writeString(name); dest.writeInt(type); dest.writeString(icon)
        dest.writeString(preview); dest.writeString(download_url); dest.writeString(pkgName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Sound> {
        override fun createFromParcel(p: Parcel) = Sound(
            p.readString(), p.readString(), p.readInt(), p.readString(), p.readString(), p.readString(), p.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<Sound>(size)
    }
}
