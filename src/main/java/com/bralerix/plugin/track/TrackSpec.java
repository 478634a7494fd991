/*
 * Bundles a page's tracking fields and free-form string extras so they can travel in an intent.
 * put stores the spec under KEY, and from reads it back after setting the class loader. The
 * setters and copyFrom keep the five string fields non-null.
 */
package com.bralerix.plugin.track;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Analytics parameters carried between screens in intents, always under {@link #KEY}. */
public class TrackSpec implements Parcelable {
    /** The one intent extra key that every track helper uses for the spec. */
    public static final String KEY = "extra_track_spec";

    private String pageName = "";
    private String type = "";
    private String title = "";
    private String key = "";
    private String unlockList = "";
    private final Bundle extras = new Bundle();

    public TrackSpec() {}

    /**
     * Reads in the exact order writeToParcel writes, so adding a field means changing both.
     */
    protected TrackSpec(Parcel in) {
        pageName = in.readString();
        type = in.readString();
        title = in.readString();
        key = in.readString();
        unlockList = in.readString();
        // readBundle with this class's loader lets Parcelable values inside the extras be rebuilt.
        extras.putAll(in.readBundle(getClass().getClassLoader()));
    }

    public String getPageName() { return pageName; }
    /**
     * Null becomes an empty string, so the getters never return null.
     */
    public void setPageName(String pageName) { this.pageName = pageName == null ? "" : pageName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type == null ? "" : type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key == null ? "" : key; }
    public String getUnlockList() { return unlockList; }
    public void setUnlockList(String unlockList) { this.unlockList = unlockList == null ? "" : unlockList; }

    /**
     * Returns this so calls chain, e.g. spec.putExtra("a", "1").putExtra("b", "2").
     */
    public TrackSpec putExtra(String name, String value) {
        extras.putString(name, value);
        return this;
    }

    public String getExtra(String name) { return extras.getString(name); }

    /**
     * Returns the live bundle: changes made through it show up in this spec.
     */
    public Bundle getExtras() { return extras; }

    /** Copies every field of other into this spec. */
    public void copyFrom(TrackSpec other) {
        if (other == null) return;
        pageName = other.pageName; type = other.type; title = other.title; key = other.key;
        unlockList = other.unlockList;
        // Extras are merged, not replaced: keys only in this spec survive, and keys in both take
        // other's value.
        extras.putAll(other.extras);
    }

    public static void put(Intent intent, TrackSpec spec) {
        if (spec != null) intent.putExtra(KEY, spec);
    }

    public static TrackSpec from(Intent intent) {
        if (intent == null) return null;
        // Setting the loader first lets the extras find TrackSpec when they are unparcelled.
        intent.setExtrasClassLoader(TrackSpec.class.getClassLoader());
        // Null when the intent holds no spec under KEY.
        return intent.getParcelableExtra(KEY);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(key);
        dest.writeString(unlockList);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<TrackSpec> CREATOR = new Creator<TrackSpec>() {
        @Override
        public TrackSpec createFromParcel(Parcel in) { return new TrackSpec(in); }

        @Override
        public TrackSpec[] newArray(int size) { return new TrackSpec[size]; }
    };
}
