package com.obvolia.api.transaction.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pinpad to host: the pinpad asks for a transaction (OperationType 0 sale, 1 refund).
 */
public class cTransactionRequest implements Parcelable {
	/** The broadcast action this reply travels under. */
	public static final String action_Tag = "com.obvolia.api.transaction.pos.cTransactionRequest";

	public int OperationType;

	public cTransactionRequest() {
	}

	protected cTransactionRequest(Parcel in) {
		OperationType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(OperationType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<cTransactionRequest> CREATOR = new Creator<cTransactionRequest>() {
		@Override
		public cTransactionRequest createFromParcel(Parcel in) {
			return new cTransactionRequest(in);
		}

		@Override
		public cTransactionRequest[] newArray(int size) {
			return new cTransactionRequest[size];
		}
	};
}
