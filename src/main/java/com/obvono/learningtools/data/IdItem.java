/*
 * Carries a name and its id across process and screen boundaries as a Parcelable. writeToParcel
 * writes the name and then the id, and CREATOR reads them back in that order. toString returns
 * only the name, so an adapter that shows items by their string form shows the name.
 */
package com.obvono.learningtools.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A name with its id; shown by its name in lists and suggestions. */
public class IdItem implements Parcelable {
    public static final Creator<IdItem> CREATOR = new Creator<IdItem>() {
        @Override
        public IdItem createFromParcel(Parcel in) {
            // The order of the reads must match writeToParcel (string first, then long), or the
            // fields get swapped bytes.
            return new IdItem(in.readString(), in.readLong());
        }

        @Override
        public IdItem[] newArray(int size) {
            return new IdItem[size];
        }
    };

    public final String name;
    public final long id;

    public IdItem(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(id);
    }
}
