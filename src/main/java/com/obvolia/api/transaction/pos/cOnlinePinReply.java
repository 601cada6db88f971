package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of an online PIN entry.
 */
public class cOnlinePinReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cOnlinePinReply";

	public int ResultCode;

	public cOnlinePinReply() {
	}

	protected cOnlinePinReply(Parcel in) {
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

	public static final Creator<cOnlinePinReply> CREATOR = new Creator<cOnlinePinReply>() {
		@Override
		public cOnlinePinReply createFromParcel(Parcel in) {
			return new cOnlinePinReply(in);
		}

		@Override
		public cOnlinePinReply[] newArray(int size) {
			return new cOnlinePinReply[size];
		}
	};
}
