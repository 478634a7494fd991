package com.bralerix.data.model.pack

import android.os.Parcel
import android.os.Parcelable
import com.kika.kikaguide.moduleBussiness.Lock
import coolfont.CoolFontResource
import org.json.JSONObject

/** One image of a wallpaper pack (home or lock screen). */
class PackContent(var imageUrl: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(imageUrl)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PackContent> {
        override fun createFromParcel(source: Parcel) = PackContent(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<PackContent>(size)
        fun from(json: JSONObject?, url: (String) -> String) = json?.let { PackContent(url(it.optString("imageUrl"))) }
    }
}

/** The wallpaper part of a theme pack, shown behind the tryout keyboard. */
class WallPackContent(
    var key: String? = null,
    var wallContent: PackContent? = null,
    var lockContent: PackContent? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeParcelable(wallContent, flags)
        dest.writeParcelable(lockContent, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WallPackContent> {
        override fun createFromParcel(source: Parcel) = WallPackContent(
            source.readString(),
            source.readParcelable(PackContent::class.java.classLoader),
            source.readParcelable(PackContent::class.java.classLoader)
        )

        override fun newArray(size: Int) = arrayOfNulls<WallPackContent>(size)
    }
}

/** Cool-font part of a pack: the sample text and the letters it maps to. */
class FontContent(val preText: String, val mapping: String)

fun FontContent.toCoolFontResource(): CoolFontResource? =
    if (mapping.length < 26) null else CoolFontResource(preText, mapping)

/** A theme pack from the content server: keyboard, wallpapers and cool font under one lock. */
class PackItem(
    val key: String?,
    val title: String?,
    val lock: Lock?,
    val keyboardPackage: String?,
    val keyboardPreview: String?,
    val keyboardUrl: String?,
    val wallContent: PackContent?,
    val lockContent: PackContent?,
    val fontContent: FontContent?
) {
    companion object {
        /** Reads a pack; url turns the catalog's image paths into addresses. */
        fun from(json: JSONObject, url: (String) -> String): PackItem {
            val kb = json.optJSONObject("keyboard")
            val font = json.optJSONObject("fontContent")
            return PackItem(
                json.optString("key"), json.optString("title"),
                json.optJSONObject("lock")?.let { Lock(it.optInt("type")) },
                kb?.optString("pkg"), kb?.optString("preview")?.let(url), kb?.optString("url"),
                PackContent.from(json.optJSONObject("wallContent"), url),
                PackContent.from(json.optJSONObject("lockContent"), url),
                font?.let { FontContent(it.optString("preText"), it.optString("mapping")) }
            )
        }
    }
}

/** The keyboard resource of a pack. */
class KeyboardDetail(val packageName: String, val previewImg: String, val downloadUrl: String) {
    companion object {
        fun from(item: PackItem): KeyboardDetail? {
            val pkg = item.keyboardPackage
            if (pkg.isNullOrEmpty()) return null
            return KeyboardDetail(pkg, item.keyboardPreview ?: "", item.keyboardUrl ?: "")
        }
    }
}

/** An image of the pack's wallpaper row in the unlock panel. */
class WallpaperEntry(val isLockWallpaper: Boolean, val imageUri: String?)

abstract class RalveTraUnlockItem(val type: String, var unlockState: Int?) {
    var select = false
    val isSelect get() = select
}

class RalveTraUnlockKeyboard(unlockState: Int?, var theme: KeyboardDetail?) :
    RalveTraUnlockItem("keyboard", unlockState)

class RalveTraUnlockWallpaper(unlockState: Int?, var list: List<WallpaperEntry>?) :
    RalveTraUnlockItem("wallpaper", unlockState)

class RalveTraUnlockCoolFont(unlockState: Int?, var coolFontResource: CoolFontResource?) :
    RalveTraUnlockItem("cool_font", unlockState) {
    val preText get() = coolFontResource?.preText ?: "Abc"
}
