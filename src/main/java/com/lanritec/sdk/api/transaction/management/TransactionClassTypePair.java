/*
 * Pairs a transaction class string with a transaction type string, mapped to the JSON keys
 * "TransactionClass" and "TransactionType" and passed across Android Parcels. The two strings are
 * written and read in the same order, class first, and either may be null.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionClassTypePair implements Parcelable {
	@SerializedName("TransactionClass")
	private
	String mTransactionClass;
	@SerializedName("TransactionType")
	private
	String mTransactionType;
	
	public TransactionClassTypePair(){
		
	}

	/**
	 * readString returns null where writeString was given null, so an unset value survives the
	 * round trip as null.
	 */
	protected TransactionClassTypePair(Parcel in) {
		mTransactionClass = in.readString();
		mTransactionType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the constructor: class first, then type.
		dest.writeString(mTransactionClass);
		dest.writeString(mTransactionType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static final Creator<TransactionClassTypePair> CREATOR = new Creator<TransactionClassTypePair>() {
		@Override
		public TransactionClassTypePair createFromParcel(Parcel in) {
			return new TransactionClassTypePair(in);
		}

		@Override
		public TransactionClassTypePair[] newArray(int size) {
			return new TransactionClassTypePair[size];
		}
	};




	/**
	 * @return the transactionClass
	 */
	public String getTransactionClass() {
		return mTransactionClass;
	}

	/**
	 * @param transactionClass the transactionClass to set
	 */
	public void setTransactionClass(String transactionClass) {
		this.mTransactionClass = transactionClass;
	}

	/**
	 * @return the transactionType
	 */
	public String getTransactionType() {
		return mTransactionType;
	}

	/**
	 * @param transactionType the transactionType to set
	 */
	public void setTransactionType(String transactionType) {
		this.mTransactionType = transactionType;
	}
}
