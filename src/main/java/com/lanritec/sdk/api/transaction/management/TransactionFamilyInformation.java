/*
 * Carries a transaction family's id, sequence count and number, state and net amount under JSON
 * keys and across Android Parcels. Unlike TransactionFamilyDetail, it hands both the enum and the
 * BigDecimal to iM3ParcelHelper and does no null checks of its own for them. The Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TransactionFamilyInformation implements Parcelable {
	@SerializedName("FamilyId")
	private String mFamilyId;
	/**
	 * Primitive ints are 0 when the JSON lacks the key or no setter is called.
	 */
	@SerializedName("FamilySequenceCount")
	private int mFamilySequenceCount;
	@SerializedName("FamilySequenceNumber")
	private int mFamilySequenceNumber;
	@SerializedName("FamilyState")
	private TransactionState mFamilyState;
	@SerializedName("NetAmount")
	private BigDecimal mNetAmount;

	public TransactionFamilyInformation() {
		
	}
	
	/**
	 * Private, reached through CREATOR. The two ints sit between the string and the enum, so any
	 * new field must be added at the same position in both this constructor and writeToParcel.
	 */
	private TransactionFamilyInformation(Parcel source) {
		mFamilyId = source.readString();
		mFamilySequenceCount = source.readInt();
		mFamilySequenceNumber = source.readInt();
		mFamilyState = iM3ParcelHelper.readEnum(source, TransactionState.class);
		mNetAmount = iM3ParcelHelper.readBigDecimal(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFamilyId);
		dest.writeInt(mFamilySequenceCount);
		dest.writeInt(mFamilySequenceNumber);
		iM3ParcelHelper.writeEnum(dest, mFamilyState);
		// The amount goes last, and the helper's write call must match its read call in the
		// constructor.
		iM3ParcelHelper.writeBigDecimal(dest, mNetAmount);
	}
	
	/**
	 * Lets Android rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Creator<TransactionFamilyInformation> CREATOR = new Creator<TransactionFamilyInformation>() {
		@Override
		public TransactionFamilyInformation createFromParcel(Parcel source) {
			return new TransactionFamilyInformation(source);
		}

		@Override
		public TransactionFamilyInformation[] newArray(int size) {
			return new TransactionFamilyInformation[size];
		}
	};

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
	 * @return the familySequenceCount
	 */
	public int getFamilySequenceCount() {
		return mFamilySequenceCount;
	}

	/**
	 * @param familySequenceCount the familySequenceCount to set
	 */
	public void setFamilySequenceCount(int familySequenceCount) {
		this.mFamilySequenceCount = familySequenceCount;
	}

	/**
	 * @return the familySequenceNumber
	 */
	public int getFamilySequenceNumber() {
		return mFamilySequenceNumber;
	}

	/**
	 * @param familySequenceNumber the familySequenceNumber to set
	 */
	public void setFamilySequenceNumber(int familySequenceNumber) {
		this.mFamilySequenceNumber = familySequenceNumber;
	}

	/**
	 * @return the familyState
	 */
	public TransactionState getFamilyState() {
		return mFamilyState;
	}

	/**
	 * @param familyState the familyState to set
	 */
	public void setFamilyState(TransactionState familyState) {
		this.mFamilyState = familyState;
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
}
