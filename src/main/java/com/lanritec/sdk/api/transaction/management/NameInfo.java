package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.lanritec.sdk.api.BaseRequestComponent;

/**
 * Name of a customer: first, middle and last name.
 */
public class NameInfo extends BaseRequestComponent implements Parcelable {

    @SerializedName("First")
    private String mFirst;

    @SerializedName("Middle")
    private String mMiddle;

    @SerializedName("Last")
    private String mLast;

    public NameInfo() {
    }

    protected NameInfo(Parcel in) {
        mFirst = in.readString();
        mMiddle = in.readString();
        mLast = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirst);
        dest.writeString(mMiddle);
        dest.writeString(mLast);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameInfo> CREATOR = new Creator<NameInfo>() {
        @Override
        public NameInfo createFromParcel(Parcel in) {
            return new NameInfo(in);
        }

        @Override
        public NameInfo[] newArray(int size) {
            return new NameInfo[size];
        }
    };

    public String getFirst() {
        return mFirst;
    }

    public void setFirst(String first) {
        mFirst = first;
    }

    public String getMiddle() {
        return mMiddle;
    }

    public void setMiddle(String middle) {
        mMiddle = middle;
    }

    public String getLast() {
        return mLast;
    }

    public void setLast(String last) {
        mLast = last;
    }
}
