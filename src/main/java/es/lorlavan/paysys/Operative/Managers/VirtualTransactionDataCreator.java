package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSVirtualTransactionData from a Parcel written by its writeToParcel.
 */
class VirtualTransactionDataCreator implements Parcelable.Creator<RedCLSVirtualTransactionData> {

	@Override
	public RedCLSVirtualTransactionData createFromParcel(Parcel in) {
		return new RedCLSVirtualTransactionData(in);
	}

	@Override
	public RedCLSVirtualTransactionData[] newArray(int size) {
		return new RedCLSVirtualTransactionData[size];
	}
}
