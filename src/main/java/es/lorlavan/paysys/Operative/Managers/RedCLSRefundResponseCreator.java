package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSRefundResponse from a Parcel written by its writeToParcel.
 */
class RedCLSRefundResponseCreator implements Parcelable.Creator<RedCLSRefundResponse> {

	@Override
	public RedCLSRefundResponse createFromParcel(Parcel in) {
		return new RedCLSRefundResponse(in);
	}

	@Override
	public RedCLSRefundResponse[] newArray(int size) {
		return new RedCLSRefundResponse[size];
	}
}
