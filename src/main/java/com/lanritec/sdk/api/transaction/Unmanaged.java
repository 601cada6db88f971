package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Unmanaged complex type is used because the type or contents of these elements is
 * determined by the requesting application and is opaque to CWS.
 */
public class Unmanaged implements Parcelable {

    /**
     * Opaque content held as one string; nothing in this class checks or parses it.
     */
    @SerializedName("Any")
    private String mAny;

    public Unmanaged() {
    }

    /**
     * Single string field. readString returns null when null was written, so an unset value
     * survives the round trip.
     */
    protected Unmanaged(Parcel in) {
        mAny = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAny);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Unmanaged> CREATOR = new Creator<Unmanaged>() {
        @Override
        public Unmanaged createFromParcel(Parcel in) {
            return new Unmanaged(in);
        }

        @Override
        public Unmanaged[] newArray(int size) {
            return new Unmanaged[size];
        }
    };

    public String getAny() {
        return mAny;
    }

    public void setAny(String any) {
        mAny = any;
    }
}
