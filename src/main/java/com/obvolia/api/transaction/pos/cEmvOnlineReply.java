package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of the online step of an EMV transaction.
 */
public class cEmvOnlineReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cEmvOnlineReply";

	public int ResultCode;

	public cEmvOnlineReply() {
	}

	protected cEmvOnlineReply(Parcel in) {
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

	public static final Creator<cEmvOnlineReply> CREATOR = new Creator<cEmvOnlineReply>() {
		@Override
		public cEmvOnlineReply createFromParcel(Parcel in) {
			return new cEmvOnlineReply(in);
		}

		@Override
		public cEmvOnlineReply[] newArray(int size) {
			return new cEmvOnlineReply[size];
		}
	};
}
