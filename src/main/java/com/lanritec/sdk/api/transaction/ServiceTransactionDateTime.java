package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Date, time and time zone of a transaction at the processing service.
 */
public class ServiceTransactionDateTime {

    @SerializedName("Date")
    private String mDate;

    @SerializedName("Time")
    private String mTime;

    @SerializedName("TimeZone")
    private String mTimeZone;

    public ServiceTransactionDateTime() {
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }
}
