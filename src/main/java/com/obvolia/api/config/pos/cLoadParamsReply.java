package com.obvolia.api.config.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: result of a parameter load (0 done).
 */
public class cLoadParamsReply implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.config.pos.cLoadParamsReply";

	public int ResultCode;

	public cLoadParamsReply() {
	}

	protected cLoadParamsReply(Parcel in) {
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

	public static final Creator<cLoadParamsReply> CREATOR = new Creator<cLoadParamsReply>() {
		@Override
		public cLoadParamsReply createFromParcel(Parcel in) {
			return new cLoadParamsReply(in);
		}

		@Override
		public cLoadParamsReply[] newArray(int size) {
			return new cLoadParamsReply[size];
		}
	};
}
