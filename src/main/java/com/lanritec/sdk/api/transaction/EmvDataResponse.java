package com.lanritec.sdk.api.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Encapsulates response values for EMV data contained within an authorization response
 */
public class EmvDataResponse implements Parcelable {

    /**
     * The SerializedName keys, not the Java field names, must match the keys of the authorization
     * response JSON. Renaming a field is harmless, but changing a key silently leaves that field
     * at its default.
     */
    @SerializedName("AuthorizationResponseCode")
    private String mAuthorizationResponseCode;
    @SerializedName("IssuerAuthenticationData")
    private String mIssuerAuthenticationData;
    @SerializedName("ApplicationId")
    private String mApplicationId;
    @SerializedName("ApplicationTransactionCount")
    private String mApplicationTransactionCount;
    @SerializedName("Cryptogram")
    private String mCryptogram;
    /**
     * This is a primitive int, so it stays 0 when the key is absent from the JSON. That reads the
     * same as code 00 described on its getter, and a caller cannot tell the two apart.
     */
    @SerializedName("CardAuthenticationResultsCode")
    private int mCardAuthenticationResultsCode;
    @SerializedName("DedicatedFileName")
    private String mDedicatedFileName;
    @SerializedName("IssuerScriptTemplate1")
    private String mIssuerScriptTemplate1;
    @SerializedName("IssuerScriptTemplate2")
    private String mIssuerScriptTemplate2;
    /**
     * Like the results code, a missing key leaves this at 0 rather than null.
     */
    @SerializedName("ResponseCode")
    private int mResponseCode;
    @SerializedName("TerminalVerifyResult")
    private String mTerminalVerifyResult;
    @SerializedName("ApplicationName")
    private String mApplicationName;
    @SerializedName("CryptogramInfoData")
    private String mCryptogramInfoData;
    @SerializedName("IssuerAppData")
    private String mIssuerAppData;
    @SerializedName("TransactionStatusInformation")
    private String mTransactionStatusInformation;
    @SerializedName("TransactionType")
    private String mTransactionType;
    /**
     * Both amounts stay null when the JSON lacks them, and the parcel code below carries that null
     * through.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;
    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount;

    /**
     * Empty Constructor.
     */
    public EmvDataResponse() {
    }

    /**
     * Restores the fields in exactly the order writeToParcel writes them, which is not the
     * declaration order. Parcel data holds no field names, so a read added, removed or moved here
     * must be mirrored there. Otherwise every later value lands in the wrong field.
     */
    protected EmvDataResponse(Parcel in) {
        mApplicationId = in.readString();
        mApplicationTransactionCount = in.readString();
        mAuthorizationResponseCode = in.readString();
        // The two int fields are read with readInt at these exact positions. Putting a string read
        // in their place would shift the rest of the stream.
        mCardAuthenticationResultsCode = in.readInt();
        mCryptogram = in.readString();
        mDedicatedFileName = in.readString();
        mIssuerAuthenticationData = in.readString();
        mIssuerScriptTemplate1 = in.readString();
        mIssuerScriptTemplate2 = in.readString();
        mResponseCode = in.readInt();
        mTerminalVerifyResult = in.readString();
        mTransactionStatusInformation = in.readString();
        mTransactionType = in.readString();
        // The amounts travel as Serializable objects, so readSerializable returns Object and needs
        // the cast. A null written on the other side comes back as null.
        mAmount = (BigDecimal) in.readSerializable();
        mCashBackAmount = (BigDecimal) in.readSerializable();
        // These three follow the amounts on both sides, even though ApplicationName is declared
        // earlier. Keep their positions paired with the writes.
        mApplicationName = in.readString();
        mCryptogramInfoData = in.readString();
        mIssuerAppData = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; keep the two lists
        // in step.
        dest.writeString(mApplicationId);
        dest.writeString(mApplicationTransactionCount);
        dest.writeString(mAuthorizationResponseCode);
        dest.writeInt(mCardAuthenticationResultsCode);
        dest.writeString(mCryptogram);
        dest.writeString(mDedicatedFileName);
        dest.writeString(mIssuerAuthenticationData);
        dest.writeString(mIssuerScriptTemplate1);
        dest.writeString(mIssuerScriptTemplate2);
        dest.writeInt(mResponseCode);
        dest.writeString(mTerminalVerifyResult);
        dest.writeString(mTransactionStatusInformation);
        dest.writeString(mTransactionType);
        // writeSerializable accepts null, so unset amounts need no guard here.
        dest.writeSerializable(mAmount);
        dest.writeSerializable(mCashBackAmount);
        dest.writeString(mApplicationName);
        dest.writeString(mCryptogramInfoData);
        dest.writeString(mIssuerAppData);
    }

    /**
     * Android looks this field up by the exact name CREATOR to rebuild instances, so it must stay
     * public, static and final.
     */
    public static final Creator<EmvDataResponse> CREATOR = new Creator<EmvDataResponse>() {
        @Override
        public EmvDataResponse createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume exactly what writeToParcel
            // produced.
            return new EmvDataResponse(in);
        }

        @Override
        public EmvDataResponse[] newArray(int size) {
            return new EmvDataResponse[size];
        }
    };

    /**
     * Get the Application transaction count.
     * @return A String representing the Application transaction count.
     */
    public String getApplicationTransactionCount() {
        return mApplicationTransactionCount;
    }

    /**
     * Set the Application transaction count.
     * @param applicationTransactionCount A String representing the Application transaction count.
     */
    public void setApplicationTransactionCount(String applicationTransactionCount) {
        mApplicationTransactionCount = applicationTransactionCount;
    }

    /**
     * Get the Application Id.
     * @return A String representing the Application Id.
     */
    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * Set the Application Id.
     * @param applicationId the Application Id.
     */
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    /**
     * Get the AuthorizationResponseCode
     * @return A String representing the AuthorizationResponseCode.
     */
    public String getAuthorizationResponseCode() {
        return mAuthorizationResponseCode;
    }

    /**
     * Set the AuthorizationResponseCode
     * @param authorizationResponseCode A String representing the AuthorizationResponseCode.
     */
    public void setAuthorizationResponseCode(String authorizationResponseCode) {
        mAuthorizationResponseCode = authorizationResponseCode;
    }

    /**
     * Get the IssuerAuthenticationData
     * @return A String representing the IssuerAuthenticationData.
     */
    public String getIssuerAuthenticationData() {
        return mIssuerAuthenticationData;
    }

    /**
     * Set the IssuerAuthenticationData
     * @param issuerAuthenticationData A String representing the IssuerAuthenticationData.
     */
    public void setIssuerAuthenticationData(String issuerAuthenticationData) {
        mIssuerAuthenticationData = issuerAuthenticationData;
    }

    /**
     * Get the Card Authentication Results Code
     * @return An Integer representing the Card Authentication Results Code.
     *
     * <p>
     *     A code indicating whether or not the transaction passed, failed, or was unable to be authenticated by the
     *     processor.
     * </p>
     *
     * <p>Card Authentication Results Codes:</p>
     * <ul>
     *  <li>00: Authentication passed.</li>
     *  <li>01: Authentication failed.</li>
     *  <li>02: Authentication passed/Issuer sent second factor authentication data.</li>
     *  <li>04: In the unlikely event that the gateway cannot return a response or the gateway returned an invalid response.</li>
     * </ul>
     */
    public int getCardAuthenticationResultsCode() {
        // A value of 0 is also what an absent JSON key yields.
        return mCardAuthenticationResultsCode;
    }

    /**
     * Set the Card Authentication Results Code
     * @param cardAuthenticationResultsCode An Integer representing the Card Authentication Results Code.
     */
    public void setCardAuthenticationResultsCode(int cardAuthenticationResultsCode) {
        mCardAuthenticationResultsCode = cardAuthenticationResultsCode;
    }

    /**
     * Get the Transaction Cryptogram
     * @return A String representing the Transaction Cryptogram.
     */
    public String getCryptogram() {
        return mCryptogram;
    }

    /**
     * Set the Transaction Cryptogram
     * @param cryptogram A String representing the Transaction Cryptogram.
     */
    public void setCryptogram(String cryptogram) {
        mCryptogram = cryptogram;
    }

    /**
     * Get the DedicatedFileName
     * @return A String representing the DedicatedFileName.
     */
    public String getDedicatedFileName() {
        return mDedicatedFileName;
    }

    /**
     * Set the DedicatedFileName
     * @param dedicatedFileName A String representing the DedicatedFileName.
     */
    public void setDedicatedFileName(String dedicatedFileName) {
        mDedicatedFileName = dedicatedFileName;
    }

    /**
     * Get the IssuerScriptTemplate1
     * @return A String representing the IssuerScriptTemplate1.
     */
    public String getIssuerScriptTemplate1() {
        return mIssuerScriptTemplate1;
    }

    /**
     * Set the IssuerScriptTemplate1
     * @param issuerScriptTemplate1 A String representing the IssuerScriptTemplate1.
     */
    public void setIssuerScriptTemplate1(String issuerScriptTemplate1) {
        mIssuerScriptTemplate1 = issuerScriptTemplate1;
    }

    /**
     * Get the IssuerScriptTemplate2
     * @return A String representing the IssuerScriptTemplate2.
     */
    public String getIssuerScriptTemplate2() {
        return mIssuerScriptTemplate2;
    }

    /**
     * Set the IssuerScriptTemplate2
     * @param issuerScriptTemplate2 A String representing the IssuerScriptTemplate2.
     */
    public void setIssuerScriptTemplate2(String issuerScriptTemplate2) {
        mIssuerScriptTemplate2 = issuerScriptTemplate2;
    }

    /**
     * Get the Response Code
     * @return An Integer representing the Response Code.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Set the Response Code
     * @param responseCode An Integer representing the Response Code.
     */
    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * Get the TerminalVerifyResult
     * @return A String representing the TerminalVerifyResult.
     */
    public String getTerminalVerifyResult() {
        return mTerminalVerifyResult;
    }

    /**
     * Set the TerminalVerifyResult
     * @param terminalVerifyResult A String representing the TerminalVerifyResult.
     */
    public void setTerminalVerifyResult(String terminalVerifyResult) {
        mTerminalVerifyResult = terminalVerifyResult;
    }

    /**
     * Get the TransactionStatusInformation
     * @return A String representing the TransactionStatusInformation.
     */
    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    /**
     * Set the TransactionStatusInformation
     * @param transactionStatusInformation A String representing the TransactionStatusInformation.
     */
    public void setTransactionStatusInformation(String transactionStatusInformation) {
        mTransactionStatusInformation = transactionStatusInformation;
    }

    /**
     * Get the TransactionType
     * @return A String representing the TransactionType.
     */
    public String getTransactionType() {
        return mTransactionType;
    }

    /**
     * Set the TransactionType
     * @param transactionType A String representing the TransactionType.
     */
    public void setTransactionType(String transactionType) {
        mTransactionType = transactionType;
    }

    /**
     * Get the Amount
     * @return A BigDecimal representing the Amount.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Set the Amount
     * @param amount A BigDecimal representing the Amount.
     */
    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    /**
     * Get the CashBackAmount
     * @return A BigDecimal representing the CashBackAmount.
     */
    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    /**
     * Set the CashBackAmount
     * @param cashBackAmount A BigDecimal representing the CashBackAmount.
     */
    public void setCashBackAmount(BigDecimal cashBackAmount) {
        mCashBackAmount = cashBackAmount;
    }

    /**
     * Get the Application Name
     * @return A String representing the Application Name.
     */
    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * Set the Application Name
     * @param applicationName A String representing the Application Name.
     */
    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    /**
     * Get the CryptogramInfoData
     * @return A String representing the CryptogramInfoData.
     */
    public String getCryptogramInfoData() {
        return mCryptogramInfoData;
    }

    /**
     * Set the CryptogramInfoData
     * @param cryptogramInfoData A String representing the CryptogramInfoData.
     */
    public void setCryptogramInfoData(String cryptogramInfoData) {
        mCryptogramInfoData = cryptogramInfoData;
    }

    /**
     * Get the IssuerAppData
     * @return A String representing the IssuerAppData.
     */
    public String getIssuerAppData() {
        return mIssuerAppData;
    }

    /**
     * Set the IssuerAppData
     * @param issuerAppData A String representing the IssuerAppData.
     */
    public void setIssuerAppData(String issuerAppData) {
        mIssuerAppData = issuerAppData;
    }
}
