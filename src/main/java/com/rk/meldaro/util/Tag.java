/*
 * A plain data holder for a record tag (id, name, description, color) that Android can pass in a
 * Parcel through the static CREATOR.
 */
package com.rk.meldaro.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.backup2.ParcelCreator;

/**
 * Represents a text tag for records.
 */
public class Tag implements Parcelable {

    /**
     * Identifier.
     */
    public long id;

    /**
     * Tag name.
     */
    public String name;

    /**
     * Tag description.
     */
    public String description;

    /**
     * Tag color.
     */
    public int color;

    /**
     * Default constructor.
     */
    public Tag() {
        super();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Tag> CREATOR = new ParcelCreator(1);

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, name, description, color. Any reader of these parcels must
        // read them back in exactly this order and with these types.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(color);
    }
}
