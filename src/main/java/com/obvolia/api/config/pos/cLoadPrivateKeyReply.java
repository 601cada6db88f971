package com.obvolia.api.config.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of a private key load.
 */
public class cLoadPrivateKeyReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.config.pos.cLoadPrivateKeyReply";

	public int ResultCode;

	public cLoadPrivateKeyReply() {
	}

	protected cLoadPrivateKeyReply(Parcel in) {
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

	public static final Creator<cLoadPrivateKeyReply> CREATOR = new Creator<cLoadPrivateKeyReply>() {
		@Override
		public cLoadPrivateKeyReply createFromParcel(Parcel in) {
			return new cLoadPrivateKeyReply(in);
		}

		@Override
		public cLoadPrivateKeyReply[] newArray(int size) {
			return new cLoadPrivateKeyReply[size];
		}
	};
}
