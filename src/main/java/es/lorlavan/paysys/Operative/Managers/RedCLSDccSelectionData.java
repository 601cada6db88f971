package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Defines the data needed to show the DCC (Dynamic Currency Change) to a customer and letting
 * him to select between local currency or foreign one.</p>
 */
public class RedCLSDccSelectionData implements Parcelable {

    /**
     * The XML tag of the amount in the alternative currency.
     */
    protected static final String CURRENCY_CHANGE_AMOUNT = "ImporteDivisa";
    /**
     * The XML tag of the alternative currency code.
     */
    protected static final String CURRENCY_CHANGE_CODE = "CodigoDivisa";
    /**
     * The XML tag of the alternative currency name.
     */
    protected static final String CURRENCY_CHANGE_NAME = "NombreDivisa";
    /**
     * The XML tag of the alternative currency symbol.
     */
    protected static final String CURRENCY_CHANGE_SYMBOL = "SimboloDivisa";
    /**
     * The XML tag of the DCC conversion rate with commission.
     */
    protected static final String CURRENCY_RATE_WITH_COMMISSION = "TasaDivisaConComision";
    /**
     * The XML tag of the DCC conversion rate without commission.
     */
    protected static final String CURRENCY_RATE_WITH_OUT_COMMISSION = "TasaDivisaSinComision";
    /**
     * The XML tag of the value needed for printing the Merchant's Name in the receipt.
     */
    protected static final String NAME_ENT_TERM_ACT = "NombreEntTermAct";
    /**
     * The XML tag of the original transaction amount.
     */
    protected static final String ORIGINAL_AMOUNT = "ImporteOriginal";
    /**
     * The XML tag of the original transaction currency.
     */
    protected static final String ORIGINAL_CURRENCY = "MonedaOriginal";
    /**
     * The XML tag of the percentage of DCC commissions.
     */
    protected static final String PERCENTAGE_COMMISSION = "PorcentajeComision";
    /**
     * The builder associated to this Parcelable object.
     */
    public static final Parcelable.Creator<RedCLSDccSelectionData> CREATOR = new Creator<RedCLSDccSelectionData>() {

        @Override
        public RedCLSDccSelectionData createFromParcel(Parcel source) {
            return new RedCLSDccSelectionData(source);
        }

        @Override
        public RedCLSDccSelectionData[] newArray(int size) {
            return new RedCLSDccSelectionData[size];
        }
    };
    /**
     * This field defines the amount of the transaction in the alternative currency.
     */
    private float currencyChangeAmount;
    /**
     * This field defines the amount of the transaction in the local currency.
     */
    private String originalAmount = null;
    /**
     * This field defines the code of the transaction currency.
     */
    private String originalCurrency = null;
    /**
     * This field defines the currency code for the alternative currency.
     */
    private String currencyChangeCode = null;
    /**
     * This field defines the name of the alternative currency.
     */
    private String currencyChangeName = null;
    /**
     * This field defines the symbol of the alternative currency.
     */
    private String currencyChangeSymbol = null;
    /**
     * This field defines the percentage of DCC commissions to be applied.
     */
    private String percentageCommission = null;
    /**
     * This field defines the DCC conversion rate with commission.
     */
    private String currencyRateWithCommission = null;
    /**
     * This field defines the DCC conversion rate without commission.
     */
    private String currencyRateWithOutCommission = null;
    /**
     * This field defines the value needed for printing the Merchant's Name in the receipt.
     */
    private String nameEntTermAct = null;

    /**
     * The constructor for the <code>RedCLSDccSelectionData</code> class.
     */
    protected RedCLSDccSelectionData() {

    }

    /**
     * The constructor from a <code>Parcel</code>.
     * @param source The parcel whence to read the data.
     */
    protected RedCLSDccSelectionData(Parcel source) {
        readFromParcel(source);
    }

    /**
     * A helper method that fills all the fields using the
     * values stored in a <code>Parcel</code>.
     * @param source The parcel whence the data are read.
     */
    private void readFromParcel(Parcel source) {
        setOriginalAmount(source.readString());
        setOriginalCurrency(source.readString());
        setCurrencyChangeAmount(source.readFloat());
        setCurrencyChangeCode(source.readString());
        setCurrencyChangeName(source.readString());
        setCurrencyChangeSymbol(source.readString());
        setPercentageCommission(source.readString());
        setCurrencyRateWithCommission(source.readString());
        setCurrencyRateWithOutCommission(source.readString());
        setNameEntTermAct(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method returns the amount of the transaction in the alternative currency.
     * @return The amount in the alternative currency.
     */
    public float getCurrencyChangeAmount() {
        return currencyChangeAmount;
    }

    /**
     * This method returns the alternative currency code.
     * @return The currency code.
     */
    public String getCurrencyChangeCode() {
        return currencyChangeCode;
    }

    /**
     * This method returns the currency name.
     * @return The currency name.
     */
    public String getCurrencyChangeName() {
        return currencyChangeName;
    }

    /**
     * This method returns the currency symbol.
     * @return The currency symbol.
     */
    public String getCurrencyChangeSymbol() {
        return currencyChangeSymbol;
    }

    /**
     * This method returns the DCC conversion rate with commission.
     * @return The DCC conversion rate with commission.
     */
    public String getCurrencyRateWithCommission() {
        return currencyRateWithCommission;
    }

    /**
     * This method returns the DCC conversion rate without commission.
     * @return The DCC conversion rate without commission.
     */
    public String getCurrencyRateWithOutCommission() {
        return currencyRateWithOutCommission;
    }

    /**
     * This method returns the value needed for printing the Merchant's Name in the receipt.
     * @return The Merchant's Name.
     */
    public String getNameEntTermAct() {
        return nameEntTermAct;
    }

    /**
     * This method returns the amount of the transaction in the local currency.
     * @return The amount in the local currency.
     */
    public String getOriginalAmount() {
        return originalAmount;
    }

    /**
     * This method returns the code of the transaction currency.
     * @return The transaction currency.
     */
    public String getOriginalCurrency() {
        return originalCurrency;
    }

    /**
     * This method returns the percentage of DCC commissions to be applied.
     * @return The percentage of DCC commissions.
     */
    public String getPercentageCommission() {
        return percentageCommission;
    }

    /**
     * This method stores the amount of the transaction in the alternative currency.
     * @param currencyChangeAmount The amount in the alternative currency.
     */
    protected void setCurrencyChangeAmount(float currencyChangeAmount) {
        this.currencyChangeAmount = currencyChangeAmount;
    }

    /**
     * This method parses and stores the amount of the transaction in the alternative currency.
     * @param currencyChangeAmount The amount in the alternative currency, as text.
     */
    protected void setCurrencyChangeAmount(String currencyChangeAmount) {
        setCurrencyChangeAmount(Float.parseFloat(currencyChangeAmount));
    }

    /**
     * This method stores the alternative currency code.
     * @param currencyChangeCode The code to be stored.
     */
    protected void setCurrencyChangeCode(String currencyChangeCode) {
        this.currencyChangeCode = currencyChangeCode;
    }

    /**
     * This method stores the currency name.
     * @param currencyChangeName The name to be stored.
     */
    protected void setCurrencyChangeName(String currencyChangeName) {
        this.currencyChangeName = currencyChangeName;
    }

    /**
     * This method stores the currency symbol.
     * @param currencyChangeSymbol The symbol to be stored.
     */
    protected void setCurrencyChangeSymbol(String currencyChangeSymbol) {
        this.currencyChangeSymbol = currencyChangeSymbol;
    }

    /**
     * This method sets the DCC conversion rate with commission.
     * @param currencyRateWithCommission The DCC conversion rate with commission.
     */
    protected void setCurrencyRateWithCommission(String currencyRateWithCommission) {
        this.currencyRateWithCommission = currencyRateWithCommission;
    }

    /**
     * This method sets the DCC conversion rate without commission.
     * @param currencyRateWithOutCommission The DCC conversion rate without commission.
     */
    protected void setCurrencyRateWithOutCommission(String currencyRateWithOutCommission) {
        this.currencyRateWithOutCommission = currencyRateWithOutCommission;
    }

    /**
     * This method sets the value needed for printing the Merchant's Name in the receipt.
     * @param nameEntTermAct The Merchant's Name.
     */
    protected void setNameEntTermAct(String nameEntTermAct) {
        this.nameEntTermAct = nameEntTermAct;
    }

    /**
     * This method sets the original transaction amount.
     * @param originalAmount The original transaction amount.
     */
    protected void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    /**
     * This method sets the transaction currency code.
     * @param originalCurrency The transaction currency code.
     */
    protected void setOriginalCurrency(String originalCurrency) {
        this.originalCurrency = originalCurrency;
    }

    /**
     * This method sets the percentage of DCC commissions to be applied.
     * @param percentageCommission The percentage of DCC commissions.
     */
    protected void setPercentageCommission(String percentageCommission) {
        this.percentageCommission = percentageCommission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getOriginalAmount());
        dest.writeString(getOriginalCurrency());
        dest.writeFloat(getCurrencyChangeAmount());
        dest.writeString(getCurrencyChangeCode());
        dest.writeString(getCurrencyChangeName());
        dest.writeString(getCurrencyChangeSymbol());
        dest.writeString(getPercentageCommission());
        dest.writeString(getCurrencyRateWithCommission());
        dest.writeString(getCurrencyRateWithOutCommission());
        dest.writeString(getNameEntTermAct());
    }
}
