/*
 * Stores and loads a user's activation data in a private SharedPreferences file named by
 * RedCLSCifradoUtil.SHA of the user name, so each user has a separate file. saveInfo writes the
 * fields of an init response together with a dc value. getInfo reads them back and returns data
 * only when every field is present.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;

public class RedCLSUserInfoManager {
	
	
	/**
	 * Returns null when hashing fails. Both public methods then skip all preference access.
	 */
	private static String getPreferencesName(final String username) {
		String preferencesName = null;
		try {
			preferencesName = RedCLSCifradoUtil.SHA(username);
		} catch (final RedCLSCifradoException ex) {
			Log.e("RedCLSUserInfoManager", "Error: Imposible to get preferences name by user.");
		}
		return preferencesName;
	}
	
	
	/**
	 * All or nothing: if userId, terId, appId or codAct is missing, or dc is zero or less, the
	 * method returns null, even though a partly filled object was created.
	 */
	public static RedCLSUserInfo getInfo(final Context ctx, final String usr) {
		RedCLSUserInfo info = null;
		String preferencesKey = getPreferencesName(usr);
		if (preferencesKey != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(preferencesKey , Context.MODE_PRIVATE);
			info = new RedCLSUserInfo();
			String userId = prefs.getString("userId", null);
			String terminalId = prefs.getString("terId", null);
			String appUid = prefs.getString("appId", null);
			String code = prefs.getString("codAct", null);
			int dc = prefs.getInt("dc", -1);
			if (preferencesKey == null || userId == null || terminalId == null || appUid == null || code == null || dc <= 0) {
				info = null;
			} else {
				info.setPreferencesKey(preferencesKey);
				info.setUserId(userId);
				info.setTerminalId(terminalId);
				info.setAppId(appUid);
				info.setActivationCode(code);
				info.setDc(dc);
			}
		}
		return info;
	}
	
	/**
	 * The ok result only reflects whether a preferences name could be derived. Saving a dc of 0 or
	 * less succeeds here, but getInfo will then report no info for this user.
	 */
	protected static boolean saveInfo(final Context ctx, final String usr, final RedCLSInitResponse response, final int dc) {
		boolean ok = false;
		String preferencesKey = getPreferencesName(usr);
		if (preferencesKey != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(preferencesKey , Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("userId", response.getUserId());
			edit.putString("terId", response.getTerminalId());
			edit.putString("appId", response.getAppId());
			edit.putString("codAct", response.getActivationCode());
			edit.putInt("dc", dc);
			// commit writes synchronously, so getInfo called right after sees the new values.
			edit.commit();
			ok = true;
		}
		return ok;
	}
}
