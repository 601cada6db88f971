/*
 * Holds four totals for one kind of operation: counts of authorized and refused transactions, and
 * two float amounts. It also moves them across Android Parcels. The key constants are the XML
 * element names the totals parser matches. The String setters turn that element text into numbers.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSTotalsGroup implements Parcelable {

	public static final Parcelable.Creator<RedCLSTotalsGroup> CREATOR = new RedCLSTotalsGroupCreator();

	// Keys
	public static final String AUTHORIZED_TRANSACTIONS = "autorizadas";
	public static final String REFUSED_TRANSACTIONS = "denegadas";
	public static final String AMOUNT_AUTHORIZED = "importe_autorizadas";
	public static final String DTO_AUTHORIZATIONS = "dto_autorizadas";

	/**
	 * Each value stays -1 until a setter runs, which tells an absent element apart from a real
	 * zero.
	 */
	private int authorizedTransactions = -1;
	private int refusalsTransactions = -1;
	private float amountAuthorizations = -1;
	private float dtoAuthorizations = -1;

	public RedCLSTotalsGroup() {

	}

	protected RedCLSTotalsGroup(Parcel in) {
		this.authorizedTransactions = in.readInt();
		this.refusalsTransactions = in.readInt();
		this.amountAuthorizations = in.readFloat();
		this.dtoAuthorizations = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getAmountAuthorizations() {
		return this.amountAuthorizations;
	}

	public int getAuthorizedTransactions() {
		return this.authorizedTransactions;
	}

	public float getDtoAuthorizations() {
		return this.dtoAuthorizations;
	}

	public int getRefusalsTransactions() {
		return this.refusalsTransactions;
	}

	public void setAmountAuthorizations(float amountAuthorizations) {
		this.amountAuthorizations = amountAuthorizations;
	}

	public void setAmountAuthorizations(String amountAuthorizations) {
		// Float.parseFloat turns "12.50" into 12.5f and throws NumberFormatException on empty or
		// non-numeric text. A float keeps about seven significant digits, so 12345678.91 is stored
		// as 12345679.0.
		this.amountAuthorizations = Float.parseFloat(amountAuthorizations);
	}

	public void setAuthorizedTransactions(int authorizedTransactions) {
		this.authorizedTransactions = authorizedTransactions;
	}

	public void setAuthorizedTransactions(String authorizedTransactions) {
		// Integer.parseInt turns "7" into 7, but throws NumberFormatException on " 7" or "7.0".
		this.authorizedTransactions = Integer.parseInt(authorizedTransactions);
	}

	public void setDtoAuthorizations(float dtoAuthorizations) {
		this.dtoAuthorizations = dtoAuthorizations;
	}

	public void setDtoAuthorizations(String dtoAuthorizations) {
		this.dtoAuthorizations = Float.parseFloat(dtoAuthorizations);
	}

	public void setRefusalsTransactions(int refusalsTransactions) {
		this.refusalsTransactions = refusalsTransactions;
	}

	public void setRefusalsTransactions(String refusalsTransactions) {
		this.refusalsTransactions = Integer.parseInt(refusalsTransactions);
	}

	/**
	 * Write order must match the Parcel constructor: two ints, then two floats.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.authorizedTransactions);
		parcel.writeInt(this.refusalsTransactions);
		parcel.writeFloat(this.amountAuthorizations);
		parcel.writeFloat(this.dtoAuthorizations);
	}

}
