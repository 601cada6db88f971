package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of a pinpad action.
 */
public class cPinpadActionReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cPinpadActionReply";

	public int ResultCode;

	public cPinpadActionReply() {
	}

	protected cPinpadActionReply(Parcel in) {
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

	public static final Creator<cPinpadActionReply> CREATOR = new Creator<cPinpadActionReply>() {
		@Override
		public cPinpadActionReply createFromParcel(Parcel in) {
			return new cPinpadActionReply(in);
		}

		@Override
		public cPinpadActionReply[] newArray(int size) {
			return new cPinpadActionReply[size];
		}
	};
}
