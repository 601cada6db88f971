package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSSignatureResponse from a Parcel written by its writeToParcel.
 */
class RedCLSSignatureResponseCreator implements Parcelable.Creator<RedCLSSignatureResponse> {

	@Override
	public RedCLSSignatureResponse createFromParcel(Parcel in) {
		return new RedCLSSignatureResponse(in);
	}

	@Override
	public RedCLSSignatureResponse[] newArray(int size) {
		return new RedCLSSignatureResponse[size];
	}
}
