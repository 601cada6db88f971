package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The DateRange object defines a period in time
 * that is bounded by the StartDateTime and EndDateTime.
 *
 */

public class DateRange extends BaseRequestComponent implements Parcelable {

    /**
     * The upper bound of the period. Must be set to a value later than the lower bound.
     */
    @SerializedName("EndDateTime")
    private Date mEndDateTime;
    /**
     * The lower bound of the period.
     */
    @SerializedName("StartDateTime")
    private Date mStartDateTime;

    /**
     * Rebuilds a DateRange from a parcel by reading the fields in the same order writeToParcel
     * wrote them.
     */
    public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
        @Override
        public DateRange createFromParcel(final Parcel in) {
            return new DateRange(in);
        }

        @Override
        public DateRange[] newArray(final int size) {
            return new DateRange[size];
        }
    };

    public DateRange() {
    }

    /**
     * Reads the end date before the start date, matching writeToParcel. Changing the order on one
     * side only would swap the two bounds.
     */
    protected DateRange(final Parcel in) {
        mEndDateTime = iM3ParcelHelper.readDate(in);
        mStartDateTime = iM3ParcelHelper.readDate(in);
    }

    /**
     * Writes the end date first, then the start date. Nothing here checks that the end is later
     * than the start; the caller must keep that rule.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        iM3ParcelHelper.writeDate(dest, mEndDateTime);
        iM3ParcelHelper.writeDate(dest, mStartDateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getEndDateTime() {
        return mEndDateTime;
    }

    public void setEndDateTime(final Date endDateTime) {
        mEndDateTime = endDateTime;
    }

    public Date getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(final Date startDateTime) {
        mStartDateTime = startDateTime;
    }
}
