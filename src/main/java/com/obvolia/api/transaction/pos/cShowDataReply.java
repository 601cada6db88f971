package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of showing data on the pinpad.
 */
public class cShowDataReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cShowDataReply";

	public int ResultCode;

	public cShowDataReply() {
	}

	protected cShowDataReply(Parcel in) {
		ResultCode = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ResultCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<cShowDataReply> CREATOR = new Creator<cShowDataReply>() {
		@Override
		public cShowDataReply createFromParcel(Parcel in) {
			return new cShowDataReply(in);
		}

		@Override
		public cShowDataReply[] newArray(int size) {
			return new cShowDataReply[size];
		}
	};
}
