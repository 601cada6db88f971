package com.obvolia.api.config.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of a language change.
 */
public class cSetLanguageReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.config.pos.cSetLanguageReply";

	public int ResultCode;

	public cSetLanguageReply() {
	}

	protected cSetLanguageReply(Parcel in) {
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

	public static final Creator<cSetLanguageReply> CREATOR = new Creator<cSetLanguageReply>() {
		@Override
		public cSetLanguageReply createFromParcel(Parcel in) {
			return new cSetLanguageReply(in);
		}

		@Override
		public cSetLanguageReply[] newArray(int size) {
			return new cSetLanguageReply[size];
		}
	};
}
