package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of the DCC currency choice.
 */
public class cSelectDCCReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cSelectDCCReply";

	public int ResultCode;

	public cSelectDCCReply() {
	}

	protected cSelectDCCReply(Parcel in) {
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

	public static final Creator<cSelectDCCReply> CREATOR = new Creator<cSelectDCCReply>() {
		@Override
		public cSelectDCCReply createFromParcel(Parcel in) {
			return new cSelectDCCReply(in);
		}

		@Override
		public cSelectDCCReply[] newArray(int size) {
			return new cSelectDCCReply[size];
		}
	};
}
