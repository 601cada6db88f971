/*
 * Carries a user name and a session id across Android parcels. The Context passed to the
 * constructor and to the lookup methods is never stored. Each lookup fetches stored activation
 * data through RedCLSUserInfoManager or device data through DeviceInfo at call time.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSUser implements Parcelable {
	private String name = null;
	private String jsession = null;
	
	
	public RedCLSUser(final Context context, final String username) {
		this.setName(username);
	}
	
	
	public String getActivationCode(final Context context) {
		RedCLSUserInfo info = RedCLSUserInfoManager.getInfo(context, this.getName());
		// Returns null when no complete user info is saved for this name.
		return info == null ? null : info.getActivationCode();
	}
	
	public String getAppBundle(final Context context) {
		return DeviceInfo.getAppBundle(context);
	}
	
	public int getDc(final Context context) {
		RedCLSUserInfo info = RedCLSUserInfoManager.getInfo(context, this.getName());
		// Returns -1 when no complete user info is saved, so callers can tell that case apart from
		// a stored dc, which getInfo only accepts when it is positive.
		return info == null ? -1 : info.getDc(context);
	}
	
	public String getUniqueDispositiveIdentifier(final Context context) {
		return DeviceInfo.getUniqueDeviceIdentifier(context);
	}
	
	
	/**
	 * Reads fields in the same order writeToParcel writes them, name first and then jsession.
	 * Reordering either side would swap the two values.
	 */
	protected RedCLSUser(final Parcel in) {
		this.setName(in.readString());
		this.setJsession(in.readString());
	}
	
	
	
	public String getJsession() {
		return jsession;
	}
	
	public String getName() {
		return name;
	}
	
	public void setJsession(final String jsession) {
		this.jsession = jsession;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	
	public static final Parcelable.Creator<RedCLSUser> CREATOR = new RedCLSUserCreator();
	
	
	@Override
	public int describeContents() {
		// Returns 0 because only two strings are written and no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.getName());
		dest.writeString(this.getJsession());
	}
}
