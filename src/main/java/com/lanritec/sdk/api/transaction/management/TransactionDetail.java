/*
 * Groups three parts of one transaction (its information, the complete transaction and its family
 * information) under JSON keys, and carries them across Android Parcels.
 * TransactionDetailsResponse fills arrays of this type from a response body with Gson, so the
 * @SerializedName keys must match that JSON. Parcel reading and writing use one fixed order:
 * information, complete, family.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionDetail implements Parcelable{
	@SerializedName("TransactionInformation")
	private
	TransactionInformation mTransactionInformation;
	@SerializedName("CompleteTransaction")
	private
	CompleteTransaction mCompleteTransaction;
	@SerializedName("FamilyInformation")
	private
	TransactionFamilyInformation mTransactionFamilyInformation;
	
	/**
	 * Declared ahead of the constructors. Android finds it by the name CREATOR when rebuilding
	 * instances from a Parcel.
	 */
	public static final Creator<TransactionDetail> CREATOR = new Creator<TransactionDetail>() {
		@Override
		public TransactionDetail createFromParcel(Parcel in) {
			return new TransactionDetail(in);
		}

		@Override
		public TransactionDetail[] newArray(int size) {
			return new TransactionDetail[size];
		}
	};

	public TransactionDetail() {

	}

	/**
	 * Each nested object is read with its own class loader, in the same order writeToParcel wrote
	 * it. A null part written by writeParcelable comes back as null.
	 */
	protected TransactionDetail(Parcel in) {
		mTransactionInformation = in.readParcelable(TransactionInformation.class.getClassLoader());
		mCompleteTransaction = in.readParcelable(CompleteTransaction.class.getClassLoader());
		mTransactionFamilyInformation = in.readParcelable(TransactionFamilyInformation.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order requires the same change in the Parcel constructor.
		dest.writeParcelable(mTransactionInformation, flags);
		dest.writeParcelable(mCompleteTransaction, flags);
		dest.writeParcelable(mTransactionFamilyInformation, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the transactionInformation
	 */
	public TransactionInformation getTransactionInformation() {
		return mTransactionInformation;
	}

	/**
	 * @param transactionInformation the transactionInformation to set
	 */
	public void setTransactionInformation(TransactionInformation transactionInformation) {
		this.mTransactionInformation = transactionInformation;
	}

	/**
	 * @return the completeTransaction
	 */
	public CompleteTransaction getCompleteTransaction() {
		return mCompleteTransaction;
	}

	/**
	 * @param completeTransaction the completeTransaction to set
	 */
	public void setCompleteTransaction(CompleteTransaction completeTransaction) {
		this.mCompleteTransaction = completeTransaction;
	}

	/**
	 * @return the transactionFamilyInformation
	 */
	public TransactionFamilyInformation getTransactionFamilyInformation() {
		return mTransactionFamilyInformation;
	}

	/**
	 * @param transactionFamilyInformation the transactionFamilyInformation to set
	 */
	public void setTransactionFamilyInformation(TransactionFamilyInformation transactionFamilyInformation) {
		this.mTransactionFamilyInformation = transactionFamilyInformation;
	}
}
