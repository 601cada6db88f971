/*
 * Holds the parts of a transaction request (tender, transaction, customer, reporting and
 * application configuration data) and carries them both as JSON, through the @SerializedName keys
 * and the fixed "$type" value, and across Android Parcels. The Parcel constructor reads the five
 * nested objects in exactly the order writeToParcel writes them, so the two must always change
 * together. The accessors are plain field reads and writes with no checks, so any of the parts may
 * be null.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.google.gson.annotations.SerializedName;

public class Transaction extends BaseRequestComponent implements Parcelable {
	/**
	 * A constant type discriminator sent under the "$type" key. It has no setter and is not
	 * written to the Parcel, because the field initializer gives every new instance the same
	 * value, including one built from a Parcel.
	 */
	@SerializedName("$type")
	private final String mType = "BankcardTransactionPro,http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard/Pro";
	
	@SerializedName("TenderData")
	private 
	TenderData mTenderData;
	
	@SerializedName("TransactionData")
	private
	TransactionData mTransactionData;
	
	@SerializedName("CustomerData")
	private
	CustomerData mCustomerData;
	
	@SerializedName("ReportingData")
	private
	ReportingData mReportingData;
	
	@SerializedName("ApplicationConfigurationData")
	private
	ApplicationConfigurationData mApplicationConfigurationData;
	
	public Transaction() {
	}

	/**
	 * Rebuilds an instance for CREATOR. writeParcelable records each object's class and accepts
	 * null, so readParcelable with the matching class loader restores a null part as null.
	 */
	protected Transaction(Parcel in) {
		mTenderData = in.readParcelable(TenderData.class.getClassLoader());
		mTransactionData = in.readParcelable(TransactionData.class.getClassLoader());
		mCustomerData = in.readParcelable(CustomerData.class.getClassLoader());
		mReportingData = in.readParcelable(ReportingData.class.getClassLoader());
		mApplicationConfigurationData = in.readParcelable(ApplicationConfigurationData.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the wire order: tender, transaction, customer, reporting, configuration.
		// Reordering it without changing the constructor would hand each field another field's
		// data.
		dest.writeParcelable(mTenderData, flags);
		dest.writeParcelable(mTransactionData, flags);
		dest.writeParcelable(mCustomerData, flags);
		dest.writeParcelable(mReportingData, flags);
		dest.writeParcelable(mApplicationConfigurationData, flags);
	}

	@Override
	public int describeContents() {
		// Zero means none of the written contents are file descriptors.
		return 0;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
		@Override
		public Transaction createFromParcel(Parcel in) {
			return new Transaction(in);
		}

		@Override
		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};

	/**
	 * @return the tenderData
	 */
	public TenderData getTenderData() {
		return mTenderData;
	}

	/**
	 * @param tenderData the tenderData to set
	 */
	public void setTenderData(TenderData tenderData) {
		this.mTenderData = tenderData;
	}

	/**
	 * @return the transactionData
	 */
	public TransactionData getTransactionData() {
		return mTransactionData;
	}

	/**
	 * @param transactionData the transactionData to set
	 */
	public void setTransactionData(TransactionData transactionData) {
		this.mTransactionData = transactionData;
	}

	/**
	 * @return the customerData
	 */
	public CustomerData getCustomerData() {
		return mCustomerData;
	}

	/**
	 * @param customerData the customerData to set
	 */
	public void setCustomerData(CustomerData customerData) {
		this.mCustomerData = customerData;
	}

	/**
	 * @return the reportingData
	 */
	public ReportingData getReportingData() {
		return mReportingData;
	}

	/**
	 * @param reportingData the reportingData to set
	 */
	public void setReportingData(ReportingData reportingData) {
		this.mReportingData = reportingData;
	}

	/**
	 * @return the applicationConfigurationData
	 */
	public ApplicationConfigurationData getApplicationConfigurationData() {
		return mApplicationConfigurationData;
	}

	/**
	 * @param applicationConfigurationData the applicationConfigurationData to set
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void setApplicationConfigurationData(ApplicationConfigurationData applicationConfigurationData) {
		this.mApplicationConfigurationData = applicationConfigurationData;
	}
	
}
