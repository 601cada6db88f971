package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * Base of the objects sent to the gateway. getBody gives the JSON of the object; requests that need
 * a fixed field order override it with JsonOrderHelper.
 */
public abstract class BaseRequestComponent implements Parcelable {

    public String getBody() {
        return new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create().toJson(this);
    }

    /**
     * Components without a parcelling constructor of their own travel as their JSON body.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getBody());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
