/*
 * Holds one terminal's values (fuc, terminal, type, csb, merchantKey, merchant name, city, a list
 * of service names, a user signature and a RedCLSUser) and moves them across Android Parcels.
 * Values come either from the full constructor or from readFromParcel. readFromParcel must read
 * fields in exactly the order writeToParcel writes them, or every later field picks up the wrong
 * data.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;

import java.util.ArrayList;
import java.util.List;

public class RedCLSTerminalData implements Parcelable {

	public static final Parcelable.Creator<RedCLSTerminalData> CREATOR = new RedCLSTerminalDataCreator();

	public static final int TPV_VIRTUAL = 1;
	public static final int TPV_PC = 2;

	private String fuc = null;
	private String terminal = null;
	private Integer type = null;
	private String csb = null;
	/**
	 * Protected and with no getter, so only subclasses and classes in this package can reach
	 * merchantKey. It is still written to and read from the Parcel like the other fields.
	 */
	protected String merchantKey = null;
	private String merchantName = null;
	private String city = null;
	private List<String> services = null;
	private String userSignature = null;
	private RedCLSUser user = null;

	/**
	 * Passes each value through its setter except merchantKey, which is assigned directly.
	 * services and user are stored as given, so a later change to the caller's list shows up here.
	 */
	public RedCLSTerminalData(String fuc, String terminal, int type, String csb, String merchantKey, String merchantName, String city, List<String> services,
			String userSignature, RedCLSUser user) {
		this.setFuc(fuc);
		this.setTerminal(terminal);
		this.setType(type);
		this.setCsb(csb);
		this.merchantKey = merchantKey;
		this.setMerchantName(merchantName);
		this.setCity(city);
		this.setServices(services);
		this.setUserSignature(userSignature);
		this.setUser(user);
	}

	public RedCLSTerminalData() {

	}

	/**
	 * Expects a Parcel produced by writeToParcel.
	 */
	public RedCLSTerminalData(Parcel in) {
		this.readFromParcel(in);
	}

	private void setType(int type) {
		this.type = type;
	}

	private void setFuc(String fuc) {
		this.fuc = fuc;
	}

	private void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	private void setCsb(String csb) {
		this.csb = csb;
	}

	private void setCity(String city) {
		this.city = city;
	}

	private void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCity() {
		return this.city;
	}

	public String getCsb() {
		return this.csb;
	}

	public String getFuc() {
		return this.fuc;
	}

	public String getMerchantName() {
		return this.merchantName;
	}

	public List<String> getServices() {
		return this.services;
	}

	public String getTerminal() {
		return this.terminal;
	}

	public int getType() {
		return this.type;
	}

	public RedCLSUser getUser() {
		return this.user;
	}

	public String getUserSignature() {
		return this.userSignature;
	}

	/**
	 * Public, so it can refill an existing instance. services is replaced with a new ArrayList
	 * that readStringList then fills, so a list handed in earlier is not changed. The user is
	 * built with this class's class loader.
	 */
	public void readFromParcel(Parcel in) {
		this.setFuc(in.readString());
		this.setTerminal(in.readString());
		this.setType(in.readInt());
		this.setCsb(in.readString());
		this.merchantKey = in.readString();
		this.setMerchantName(in.readString());
		this.setCity(in.readString());
		this.setServices(new ArrayList<String>());
		in.readStringList(this.getServices());
		this.setUserSignature(in.readString());
		this.setUser((RedCLSUser) in.readParcelable(RedCLSTerminalData.class.getClassLoader()));
	}

	public void setServices(List<String> services) {
		this.services = services;
	}

	public void setUser(RedCLSUser user) {
		this.user = user;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	/**
	 * This order defines the Parcel layout. A new field must go in at the same position in
	 * readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.getFuc());
		parcel.writeString(this.getTerminal());
		parcel.writeInt(this.getType());
		parcel.writeString(this.getCsb());
		parcel.writeString(this.merchantKey);
		parcel.writeString(this.getMerchantName());
		parcel.writeString(this.getCity());
		parcel.writeStringList(this.getServices());
		parcel.writeString(this.getUserSignature());
		parcel.writeParcelable(this.getUser(), i);
	}
}
