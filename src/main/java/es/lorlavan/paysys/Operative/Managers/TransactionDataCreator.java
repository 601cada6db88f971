package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSTransactionData from a Parcel written by its writeToParcel.
 */
class TransactionDataCreator implements Parcelable.Creator<RedCLSTransactionData> {

	@Override
	public RedCLSTransactionData createFromParcel(Parcel in) {
		return new RedCLSTransactionData(in);
	}

	@Override
	public RedCLSTransactionData[] newArray(int size) {
		return new RedCLSTransactionData[size];
	}
}
