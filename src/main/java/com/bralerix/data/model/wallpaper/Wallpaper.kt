package com.bralerix.data.model.wallpaper

import android.os.Parcel
import android.os.Parcelable
import com.bralerix.data.model.Item
import org.json.JSONObject
import java.io.Serializable

/** Lock state of a wallpaper: 0 locked, 1 unlocked. */
data class State(var value: Int) : Serializable

fun State.set(state: State) {
    value = state.value
}

data class Author(val name: String?) : Serializable

/** The image of a wallpaper; type is its kind ("static", "parallax", "gravity", "video"). */
data class WallpaperImage(val imageUrl: String?, val type: String = "static") : Serializable

/** One wallpaper of the content server, or the built-in one. Parcelled through Serializable. */
data class Wallpaper(
    val key: String = "",
    val thumbUrl: String? = null,
    val content: WallpaperImage = WallpaperImage(null),
    val author: Author? = null,
    val isInternalWallpaper: Boolean = false,
    val isPack: Boolean = false,
    val state: State? = State(1)
) : Parcelable, Serializable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(source: Parcel) = source.readSerializable() as Wallpaper
        override fun newArray(size: Int) = arrayOfNulls<Wallpaper>(size)

        fun from(json: JSONObject) = Wallpaper(
            json.optString("key"), json.optString("thumbUrl"),
            WallpaperImage(json.optString("imageUrl"), json.optString("type", "static")),
            json.optString("author").takeIf { it.isNotEmpty() }?.let { Author(it) },
            isPack = json.optBoolean("isPack"),
            state = State(if (json.optBoolean("locked")) 0 else 1)
        )
    }
}

fun Wallpaper?.isLocked(): Boolean = this?.state?.value == 0

/** A preview row of the wallpaper feed. */
class WallpaperPreviewItem(val wallpaper: Wallpaper?) : Item()
