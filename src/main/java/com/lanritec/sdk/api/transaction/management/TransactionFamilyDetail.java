/*
 * Describes one transaction family (several ids, a service key, a state, three amounts, a capture
 * time, metadata and member transaction ids), read from JSON via @SerializedName keys and carried
 * across Android Parcels. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Because the writer replaces missing amounts and dates with zero values, a round
 * trip does not preserve every null. Setters and getters store and return the given references
 * directly.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionFamilyDetail implements Parcelable{
	@SerializedName("BatchId")
	private
	String mBatchId;
	@SerializedName("CustomerId")
	private
	String mCustomerId;
	@SerializedName("FamilyId")
	private
	String mFamilyId;
	/**
	 * Defaults to LanriTecApi.getMerchantProfileId() when the object is built. Gson keeps this
	 * default only when the JSON lacks the key, and the Parcel constructor always overwrites it.
	 */
	@SerializedName("MerchantProfileId")
	private
	String mMerchantProfileId = LanriTecApi.getMerchantProfileId();
	@SerializedName("ServiceKey")
	private
	String mServiceKey;
	@SerializedName("FamilyState")
	private
	TransactionState mTransactionState;
	@SerializedName("CapturedAmount")
	private
	BigDecimal mCapturedAmount;
	@SerializedName("LastAuthorizedAmount")
	private
	BigDecimal mLastAuthorizedAmount;
	@SerializedName("NetAmount")
	private
	BigDecimal mNetAmount;
	@SerializedName("CaptureDateTime")
	private
	Date mCaptureDateTime;

	@SerializedName("TransactionMetaData")
	private List<TransactionMetaData> mTransactionMetaData;

	@SerializedName("TransactionIds")
	private String[] mTransactionIds;
	
	public TransactionFamilyDetail(){
		
	}

	/**
	 * Private, so Parcel-built instances come only through CREATOR.
	 */
	private TransactionFamilyDetail(Parcel in) {
		mBatchId = in.readString();
		mCustomerId = in.readString();
		mFamilyId = in.readString();
		mMerchantProfileId = in.readString();
		mServiceKey = in.readString();
		// The enum goes through iM3ParcelHelper at the same position writeToParcel used, so the
		// two calls must stay paired.
		mTransactionState = iM3ParcelHelper.readEnum(in, TransactionState.class);
		// The writer never stores null here, so these parse without a null check. A null amount
		// comes back as BigDecimal zero: a null capturedAmount is written as "0" and read back as
		// 0.
		mCapturedAmount = new BigDecimal(in.readString());
		mLastAuthorizedAmount = new BigDecimal(in.readString());
		mNetAmount = new BigDecimal(in.readString());
		// A null capture time was written as 0, so it returns as a Date at 0 milliseconds after
		// the epoch rather than null.
		mCaptureDateTime = new Date(in.readLong());
		// readTypedList fills a list it is given, so an empty one is created first. A null list
		// written by writeTypedList is recreated as this empty list.
		mTransactionMetaData = new ArrayList<>();
		in.readTypedList(mTransactionMetaData, TransactionMetaData.CREATOR);
		// createStringArray gives back null when a null array was written. Unlike the metadata
		// list, a null transactionIds therefore stays null.
		mTransactionIds = in.createStringArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mBatchId);
		dest.writeString(mCustomerId);
		dest.writeString(mFamilyId);
		dest.writeString(mMerchantProfileId);
		dest.writeString(mServiceKey);
		iM3ParcelHelper.writeEnum(dest, mTransactionState);
		// BigDecimal.toString may use exponent notation, such as "1E+3", which the
		// BigDecimal(String) constructor in the reader parses back to the same value.
		dest.writeString(mCapturedAmount == null ? BigDecimal.ZERO.toString() : mCapturedAmount.toString());
		dest.writeString(mLastAuthorizedAmount == null ? BigDecimal.ZERO.toString() : mLastAuthorizedAmount.toString());
		dest.writeString(mNetAmount == null ? BigDecimal.ZERO.toString() : mNetAmount.toString());
		// Null is written as 0 because writeLong takes a primitive long.
		dest.writeLong((mCaptureDateTime == null) ? 0 : mCaptureDateTime.getTime());
		// writeTypedList accepts null, and the reader rebuilds the elements with
		// TransactionMetaData.CREATOR, so both sides must use that type.
		dest.writeTypedList(mTransactionMetaData);
		dest.writeStringArray(mTransactionIds);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TransactionFamilyDetail> CREATOR = new Parcelable.Creator<TransactionFamilyDetail>() {
		@Override
		public TransactionFamilyDetail createFromParcel(Parcel in) {
			return new TransactionFamilyDetail(in);
		}

		@Override
		public TransactionFamilyDetail[] newArray(int size) {
			return new TransactionFamilyDetail[size];
		}
	};

	/**
	 * @return the batchId
	 */
	public String getBatchId() {
		return mBatchId;
	}

	/**
	 * @param batchId the batchId to set
	 */
	public void setBatchId(String batchId) {
		this.mBatchId = batchId;
	}

	/**
	 * @return the customerId
	 */
	public String getCustomerId() {
		return mCustomerId;
	}

	/**
	 * @param customerId the customerId to set
	 */
	public void setCustomerId(String customerId) {
		this.mCustomerId = customerId;
	}

	/**
	 * @return the familyId
	 */
	public String getFamilyId() {
		return mFamilyId;
	}

	/**
	 * @param familyId the familyId to set
	 */
	public void setFamilyId(String familyId) {
		this.mFamilyId = familyId;
	}

	/**
	 * @return the merchantProfileId
	 */
	public String getMerchantProfileId() {
		return mMerchantProfileId;
	}

	/**
	 * @param merchantProfileId the merchantProfileId to set
	 */
	public void setMerchantProfileId(String merchantProfileId) {
		this.mMerchantProfileId = merchantProfileId;
	}

	/**
	 * @return the serviceKey
	 */
	public String getServiceKey() {
		return mServiceKey;
	}

	/**
	 * @param serviceKey the serviceKey to set
	 */
	public void setServiceKey(String serviceKey) {
		this.mServiceKey = serviceKey;
	}

	/**
	 * @return the transactionState
	 */
	public TransactionState getTransactionState() {
		return mTransactionState;
	}

	/**
	 * @param transactionState the transactionState to set
	 */
	public void setTransactionState(TransactionState transactionState) {
		this.mTransactionState = transactionState;
	}

	/**
	 * @return the capturedAmount
	 */
	public BigDecimal getCapturedAmount() {
		return mCapturedAmount;
	}

	/**
	 * @param capturedAmount the capturedAmount to set
	 */
	public void setCapturedAmount(BigDecimal capturedAmount) {
		this.mCapturedAmount = capturedAmount;
	}

	/**
	 * @return the lastAuthorizedAmount
	 */
	public BigDecimal getLastAuthorizedAmount() {
		return mLastAuthorizedAmount;
	}

	/**
	 * @param lastAuthorizedAmount the lastAuthorizedAmount to set
	 */
	public void setLastAuthorizedAmount(BigDecimal lastAuthorizedAmount) {
		this.mLastAuthorizedAmount = lastAuthorizedAmount;
	}

	/**
	 * @return the netAmount
	 */
	public BigDecimal getNetAmount() {
		return mNetAmount;
	}

	/**
	 * @param netAmount the netAmount to set
	 */
	public void setNetAmount(BigDecimal netAmount) {
		this.mNetAmount = netAmount;
	}

	/**
	 * @return the captureDateTime
	 */
	public Date getCaptureDateTime() {
		return mCaptureDateTime;
	}

	/**
	 * @param captureDateTime the captureDateTime to set
	 */
	public void setCaptureDateTime(Date captureDateTime) {
		this.mCaptureDateTime = captureDateTime;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it change this object.
	 */
	public List<TransactionMetaData> getTransactionMetaData() {
		return mTransactionMetaData;
	}

	public void setTransactionMetaData(List<TransactionMetaData> mTransactionMetaData) {
		this.mTransactionMetaData = mTransactionMetaData;
	}

	/**
	 * The same holds for the array: the caller receives the stored reference.
	 */
	public String[] getTransactionIds() {
		return mTransactionIds;
	}

	public void setTransactionIds(String[] mTransactionIds) {
		this.mTransactionIds = mTransactionIds;
	}
}
