package es.lorlavan.paysys.clientServicesSSM;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSUser from a Parcel written by its writeToParcel.
 */
class RedCLSUserCreator implements Parcelable.Creator<RedCLSUser> {

	@Override
	public RedCLSUser createFromParcel(Parcel in) {
		return new RedCLSUser(in);
	}

	@Override
	public RedCLSUser[] newArray(int size) {
		return new RedCLSUser[size];
	}
}
