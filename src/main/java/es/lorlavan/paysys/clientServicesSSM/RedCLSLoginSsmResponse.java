/*
 * Turns a login reply into typed data: the expiry days, the user type, a CSB list and a list of
 * merchants, each holding its terminals. getDataFromJson reads the top-level fields and then
 * builds the merchant list, and each merchant builds its terminal list. Each terminal's key
 * arrives enciphered and is deciphered with TDES. The secret, Context and user name given to the
 * constructor are shared by every terminal built here. After parsing, setJsession pushes one
 * session id into each terminal's own RedCLSUser.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSLoginSsmResponse extends RedCLSGenericLibraryResponse {
	private static final String TAG = "RedCLSLoginSsmResponse";
	
	public static final int MERCHANT_USER = 2;
	public static final int TERMINAL_USER = 3;
	
	
	private String userName = null;
	private String secret = null;
	private Context context = null;
	private String terminalIdDb = null;;
	private Integer daysExpire = null;
	private Integer userType = null;
	private List<String> csbList = null;
	private List<RedCLSMerchantData> merchantList = null;
	
	
	
	// The TDES key is built from the app licence, device data, the activation code and the secret
	private String decipherData(final String data) {
		// Concatenation order is part of the key, so changing it yields a different TDES key and
		// garbage output. The activation code comes from user info saved for this user name
		// through RedCLSUserInfoManager, so that info must exist before any terminal key is
		// deciphered.
		StringBuilder key = new StringBuilder();
		key.append(RedCLSConfigurationLibrary.getAppLicense()).append(DeviceInfo.getUniqueDeviceIdentifier(getContext()))
			.append(DeviceInfo.getAppBundle(getContext())).
			append(
					RedCLSUserInfoManager.getInfo(getContext(), getUserName()).getActivationCode()).
			append(getSecret());
		return RedCLSCifradoUtil.decipherTdes(data, key.toString());
	}
	
	
	/**
	 * These three values must be set before getDataFromJson runs, because getJsonArrayListTerminal
	 * reads the secret, Context and user name for every terminal it builds.
	 */
	protected RedCLSLoginSsmResponse(final String secret, final Context ctx, final String userName) {
		this.setSecret(secret);
		this.setContext(ctx);
		this.setUserName(userName);
	}
	
	protected List<String> getCsbList() {
		return csbList;
	}
	
	@Override
	protected void getDataFromJson(final JSONObject mJsonResponse) {
		// The superclass parses its own fields first. The lines below then read terminalId,
		// diasCad, tipoUsuario, listaCsb and listaComercios into this class.
		super.getDataFromJson(mJsonResponse);
		this.setTerminalIdDb(RedCLSJSONParser.getJsonString(mJsonResponse, "terminalId"));
		this.setDaysExpire(RedCLSJSONParser.getJsonInt(mJsonResponse, "diasCad"));
		this.setUserType(RedCLSJSONParser.getJsonInt(mJsonResponse, "tipoUsuario"));
		this.setCsbList(RedCLSJSONParser.getJsonArrayListString(mJsonResponse, "listaCsb"));
		this.setMerchantList(this.getJsonArrayListMerchant(mJsonResponse, "listaComercios"));
	}
	
	/**
	 * Each element of the array under tag gives its id, its servicios and a nested listaTerm
	 * array, which becomes one RedCLSMerchantData. For example, two elements give a list of two
	 * merchants in array order.
	 */
	protected List<RedCLSMerchantData> getJsonArrayListMerchant(final JSONObject mJsonResponse, final String tag) {
		List<RedCLSMerchantData> retorno = new ArrayList<RedCLSMerchantData>();
		try {
			JSONArray jsonArray = mJsonResponse.getJSONArray(tag);
			for (int i = 0; i < jsonArray.length(); i++) {
				String fuc = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "id");
				ArrayList<String> services = RedCLSJSONParser.getJsonArrayListString(jsonArray.getJSONObject(i), "servicios");
				List<RedCLSTerminalData> terminalList = this.getJsonArrayListTerminal(jsonArray.getJSONObject(i), "listaTerm");
				retorno.add(new RedCLSMerchantData(fuc, services, terminalList));
			}
		} catch (final JSONException ex) {
			// On any JSON failure, such as a missing tag, the whole merchant list becomes null and
			// not empty. setJsession and callers of getMerchantList must therefore allow for null.
			Log.e(TAG, "Exception parsing the JSON - MerchantList", ex);
			retorno = null;
		}
		return retorno;
	}
	
	/**
	 * Unlike the merchant parser, a failure here keeps the terminals already added, so the caller
	 * gets a list that may be partial or empty but never null.
	 */
	protected List<RedCLSTerminalData> getJsonArrayListTerminal(final JSONObject mJsonResponse, final String tag) {
		List<RedCLSTerminalData> retorno = new ArrayList<RedCLSTerminalData>();
		try {
			JSONArray jsonArray = mJsonResponse.getJSONArray(tag);
			for (int i = 0; i < jsonArray.length(); i++) {
				String fuc = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "fuc");
				String terminal = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "terminal");
				Integer csbType = RedCLSJSONParser.getJsonInt(jsonArray.getJSONObject(i), "tipo");
				String csb = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "csb");
				// claveCom is deciphered per terminal with the key built in decipherData. The
				// plain value is what RedCLSTerminalData receives.
				String key = decipherData(RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "claveCom"));
				String merchantName = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "nomCom");
				String city = RedCLSJSONParser.getJsonString(jsonArray.getJSONObject(i), "ciudad");
				ArrayList<String> services = RedCLSJSONParser.getJsonArrayListString(jsonArray.getJSONObject(i), "servicios");
				// Every terminal gets a fresh RedCLSUser holding only the user name. Its session
				// id stays unset until setJsession runs.
				retorno.add(new RedCLSTerminalData(fuc, terminal, csbType, csb, key, merchantName, city, services, this.getSecret(), new RedCLSUser(this.context, this.getUserName())));
			}
		} catch (final JSONException ex) {
			// The exception is only logged, and the loop stops at the failing element.
			Log.e(TAG, "Exception parsing the JSON - TerminalList", ex);
		}
		return retorno;
	}
	
	public Integer getDaysExpire() {
		return this.daysExpire;
	}
	
	public List<RedCLSMerchantData> getMerchantList() {
		return merchantList;
	}
	
	/**
	 * Unset values print as "null", since the getters return boxed or nullable values.
	 */
	public String getStringRepresentation() {
		StringBuilder retorno = new StringBuilder();
		retorno.append("Expire: " + this.getDaysExpire()).append("\nUser Type: " + this.getUserType())
			.append("\nCode: " + this.getCode()).append("\nDesc: " + this.getDesc())
			.append("\nOperation: " + this.getOperation());
		return retorno.toString();
	}
	
	protected String getTerminalIdDb() {
		return terminalIdDb;
	}
	
	public Integer getUserType() {
		return userType;
	}
	
	protected void setCsbList(final ArrayList<String> csbList) {
		this.csbList = csbList;
	}
	
	protected void setDaysExpire(final Integer daysExpire) {
		this.daysExpire = daysExpire;
	}
	
	/**
	 * Each terminal owns a separate RedCLSUser, so the session id must be written to all of them.
	 * With a null merchant list this does nothing, and the terminal lists are never null because
	 * getJsonArrayListTerminal always returns a list.
	 */
	protected void setJsession(final String jsession) {
		if (this.merchantList != null) {
			for (RedCLSMerchantData currentMerchantData : this.merchantList) {
				for (RedCLSTerminalData currentTerminalData : currentMerchantData.getTerminalList()) {
					currentTerminalData.getUser().setJsession(jsession);
				}
			}
		}
	}
	
	protected void setMerchantList(final List<RedCLSMerchantData> merchantList) {
		this.merchantList = merchantList;
	}
	
	protected void setTerminalIdDb(final String terminalIdDb) {
		this.terminalIdDb = terminalIdDb;
	}
	
	protected void setUserType(final Integer userType) {
		this.userType = userType;
	}
	
	
	
	private String getUserName() {
		return this.userName;
	}
	private void setUserName(final String userName) {
		this.userName = userName;
	}
	private String getSecret() {
		return secret;
	}
	private void setSecret(final String secret) {
		this.secret = secret;
	}
	private Context getContext() {
		return context;
	}
	private void setContext(final Context ctx) {
		this.context = ctx;
	}

}
