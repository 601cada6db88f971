/*
 * Wraps a single Unmanaged value under the JSON key Unmanaged and passes it through a Parcel as a
 * nested Parcelable.
 */
package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing the Addendum Object
 * <p/>
 * Object ID: Addendum
 */
public class Addendum implements Parcelable {

    @SerializedName("Unmanaged")
    private Unmanaged mUnmanaged;

    // Public Constructor
    public Addendum() {}

    // Parcelling Constructor
    protected Addendum(Parcel in) {
        // Uses the class loader of Unmanaged so the nested object's CREATOR can be found; this
        // read pairs with the single writeParcelable call in writeToParcel.
        mUnmanaged = in.readParcelable(Unmanaged.class.getClassLoader());
    }

    // Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUnmanaged, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Addendum> CREATOR = new Creator<Addendum>() {
        @Override
        public Addendum createFromParcel(Parcel in) {
            return new Addendum(in);
        }

        @Override
        public Addendum[] newArray(int size) {
            return new Addendum[size];
        }
    };
}
