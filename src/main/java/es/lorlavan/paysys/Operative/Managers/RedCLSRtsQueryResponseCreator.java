package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSRtsQueryResponse from a Parcel written by its writeToParcel.
 */
class RedCLSRtsQueryResponseCreator implements Parcelable.Creator<RedCLSRtsQueryResponse> {

	@Override
	public RedCLSRtsQueryResponse createFromParcel(Parcel in) {
		return new RedCLSRtsQueryResponse(in);
	}

	@Override
	public RedCLSRtsQueryResponse[] newArray(int size) {
		return new RedCLSRtsQueryResponse[size];
	}
}
