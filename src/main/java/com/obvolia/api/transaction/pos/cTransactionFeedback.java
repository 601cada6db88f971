package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: progress of the running transaction (Type says which step).
 */
public class cTransactionFeedback implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cTransactionFeedback";

	public int Type;

	public cTransactionFeedback() {
	}

	protected cTransactionFeedback(Parcel in) {
		Type = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<cTransactionFeedback> CREATOR = new Creator<cTransactionFeedback>() {
		@Override
		public cTransactionFeedback createFromParcel(Parcel in) {
			return new cTransactionFeedback(in);
		}

		@Override
		public cTransactionFeedback[] newArray(int size) {
			return new cTransactionFeedback[size];
		}
	};
}
