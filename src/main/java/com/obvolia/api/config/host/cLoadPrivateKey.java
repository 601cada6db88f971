package com.obvolia.api.config.host;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Host to pinpad: load a private key into a key bank slot.
 */
public class cLoadPrivateKey implements Parcelable {
	public int KeyBank;
	public int KeyIndex;
	public int KeyClass;
	public int KeyUse;
	public int TransportKeyBank;
	public int TransportKeyIndex;
	public int CypherMethod;
	public String KeyValue;
	public String KeyCheck;
	public String KeyVersion;

	public cLoadPrivateKey() {
	}

	protected cLoadPrivateKey(Parcel in) {
		KeyBank = in.readInt();
		KeyIndex = in.readInt();
		KeyClass = in.readInt();
		KeyUse = in.readInt();
		TransportKeyBank = in.readInt();
		TransportKeyIndex = in.readInt();
		CypherMethod = in.readInt();
		KeyValue = in.readString();
		KeyCheck = in.readString();
		KeyVersion = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(KeyBank);
		dest.writeInt(KeyIndex);
		dest.writeInt(KeyClass);
		dest.writeInt(KeyUse);
		dest.writeInt(TransportKeyBank);
		dest.writeInt(TransportKeyIndex);
		dest.writeInt(CypherMethod);
		dest.writeString(KeyValue);
		dest.writeString(KeyCheck);
		dest.writeString(KeyVersion);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<cLoadPrivateKey> CREATOR = new Creator<cLoadPrivateKey>() {
		@Override
		public cLoadPrivateKey createFromParcel(Parcel in) {
			return new cLoadPrivateKey(in);
		}

		@Override
		public cLoadPrivateKey[] newArray(int size) {
			return new cLoadPrivateKey[size];
		}
	};
}
