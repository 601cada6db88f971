package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.google.gson.annotations.SerializedName;

/**
 * PagingParameters defines the Page and PageSize properties which are used to create a paging mechanism in the
 * QueryTransactionsParameters object.
 *
 */

public class PagingParameters extends BaseRequestComponent implements Parcelable {
    /**
     * Used to navigate between pages returned in the response. This value must
     * not be less than 1.
     */
    @SerializedName("Page")
    private int mPage;
    /**
     * Defines the number of records contained in a page.
     */
    @SerializedName("PageSize")
    private int mPageSize;

    public static final Creator<PagingParameters> CREATOR = new Creator<PagingParameters>() {
        @Override
        public PagingParameters createFromParcel(final Parcel in) {
            return new PagingParameters(in);
        }

        @Override
        public PagingParameters[] newArray(final int size) {
            return new PagingParameters[size];
        }
    };

    /**
     * Both values default to 0. Page must be set to 1 or more before the request is sent, because
     * nothing here enforces that.
     */
    public PagingParameters() {
    }

    /**
     * Reads page then page size, the same order writeToParcel uses.
     */
    protected PagingParameters(final Parcel in) {
        mPage = in.readInt();
        mPageSize = in.readInt();
    }

    /**
     * Plain ints, so there is no null case. The order must match the parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mPage);
        dest.writeInt(mPageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(final int page) {
        mPage = page;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(final int pageSize) {
        mPageSize = pageSize;
    }
}
