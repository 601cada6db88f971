package com.obvolia.api.transaction.host;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Host to pinpad: an action (cipher data, show data...) with the key to use.
 */
public class cPinpadAction implements Parcelable {
	public int KeyBank;
	public int KeyIndex;
	public int KeyMode;
	public int Flags;
	public String Data;

	public cPinpadAction() {
	}

	protected cPinpadAction(Parcel in) {
		KeyBank = in.readInt();
		KeyIndex = in.readInt();
		KeyMode = in.readInt();
		Flags = in.readInt();
		Data = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(KeyBank);
		dest.writeInt(KeyIndex);
		dest.writeInt(KeyMode);
		dest.writeInt(Flags);
		dest.writeString(Data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<cPinpadAction> CREATOR = new Creator<cPinpadAction>() {
		@Override
		public cPinpadAction createFromParcel(Parcel in) {
			return new cPinpadAction(in);
		}

		@Override
		public cPinpadAction[] newArray(int size) {
			return new cPinpadAction[size];
		}
	};
}
