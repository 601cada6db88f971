package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSTotalsGroup from a Parcel written by its writeToParcel.
 */
class RedCLSTotalsGroupCreator implements Parcelable.Creator<RedCLSTotalsGroup> {

	@Override
	public RedCLSTotalsGroup createFromParcel(Parcel in) {
		return new RedCLSTotalsGroup(in);
	}

	@Override
	public RedCLSTotalsGroup[] newArray(int size) {
		return new RedCLSTotalsGroup[size];
	}
}
