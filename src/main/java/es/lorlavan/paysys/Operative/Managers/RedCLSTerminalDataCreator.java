package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RedCLSTerminalData from a Parcel written by its writeToParcel.
 */
class RedCLSTerminalDataCreator implements Parcelable.Creator<RedCLSTerminalData> {

	@Override
	public RedCLSTerminalData createFromParcel(Parcel in) {
		return new RedCLSTerminalData(in);
	}

	@Override
	public RedCLSTerminalData[] newArray(int size) {
		return new RedCLSTerminalData[size];
	}
}
