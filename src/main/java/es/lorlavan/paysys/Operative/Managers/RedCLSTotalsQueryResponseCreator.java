package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSTotalsQueryResponse from a Parcel written by its writeToParcel.
 */
class RedCLSTotalsQueryResponseCreator implements Parcelable.Creator<RedCLSTotalsQueryResponse> {

	@Override
	public RedCLSTotalsQueryResponse createFromParcel(Parcel in) {
		return new RedCLSTotalsQueryResponse(in);
	}

	@Override
	public RedCLSTotalsQueryResponse[] newArray(int size) {
		return new RedCLSTotalsQueryResponse[size];
	}
}
