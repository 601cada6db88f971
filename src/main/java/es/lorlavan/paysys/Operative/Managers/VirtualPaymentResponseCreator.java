package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSVirtualPaymentResponse from a Parcel written by its writeToParcel.
 */
class VirtualPaymentResponseCreator implements Parcelable.Creator<RedCLSVirtualPaymentResponse> {

	@Override
	public RedCLSVirtualPaymentResponse createFromParcel(Parcel in) {
		return new RedCLSVirtualPaymentResponse(in);
	}

	@Override
	public RedCLSVirtualPaymentResponse[] newArray(int size) {
		return new RedCLSVirtualPaymentResponse[size];
	}
}
