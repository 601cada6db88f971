package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSDateVirtualQueryResponse from a Parcel written by its writeToParcel.
 */
class DateVirtualQueryResponseCreator implements Parcelable.Creator<RedCLSDateVirtualQueryResponse> {

	@Override
	public RedCLSDateVirtualQueryResponse createFromParcel(Parcel in) {
		return new RedCLSDateVirtualQueryResponse(in);
	}

	@Override
	public RedCLSDateVirtualQueryResponse[] newArray(int size) {
		return new RedCLSDateVirtualQueryResponse[size];
	}
}
