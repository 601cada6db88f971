package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSDateQueryResponse from a Parcel written by its writeToParcel.
 */
class DateQueryResponseCreator implements Parcelable.Creator<RedCLSDateQueryResponse> {

	@Override
	public RedCLSDateQueryResponse createFromParcel(Parcel in) {
		return new RedCLSDateQueryResponse(in);
	}

	@Override
	public RedCLSDateQueryResponse[] newArray(int size) {
		return new RedCLSDateQueryResponse[size];
	}
}
