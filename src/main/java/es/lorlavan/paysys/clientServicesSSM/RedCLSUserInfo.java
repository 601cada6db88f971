package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/**
 * What enrollment stored for a user on this device (see RedCLSUserInfoManager).
 */
public class RedCLSUserInfo {
	private String preferencesKey;
	private String userId;
	private String terminalId;
	private String appId;
	private String activationCode;
	private int dc = -1;

	public String getPreferencesKey() {
		return preferencesKey;
	}

	public void setPreferencesKey(final String preferencesKey) {
		this.preferencesKey = preferencesKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getTerId() {
		return terminalId;
	}

	public void setTerminalId(final String terminalId) {
		this.terminalId = terminalId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(final String activationCode) {
		this.activationCode = activationCode;
	}

	public int getDc(final Context context) {
		return dc;
	}

	/** The control digit is the dc stored at enrollment. */
	public int getControlDigit(final Context context) {
		return dc;
	}

	public void setDc(final int dc) {
		this.dc = dc;
	}
}
