/*
 * Holds the result of a bank card transaction as read from a JSON response body, with each field
 * mapped by a Gson SerializedName key. The static create method hands a ConnectionResponse and
 * this class to ApiResponse's generic create, which builds the instance. After that the object is
 * read through getters. Only the EMV data and the cardholder name have setters, and the cardholder
 * name is transient, so callers set it rather than it being filled from JSON.
 */
package com.lanritec.sdk.api.transaction.auth;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.transaction.Addendum;
import com.lanritec.sdk.api.transaction.AdviceResponse;
import com.lanritec.sdk.api.transaction.AvsResult;
import com.lanritec.sdk.api.transaction.CaptureState;
import com.lanritec.sdk.api.transaction.CardType;
import com.lanritec.sdk.api.transaction.CommercialCardResponse;
import com.lanritec.sdk.api.transaction.CvResult;
import com.lanritec.sdk.api.transaction.EmvDataResponse;
import com.lanritec.sdk.api.transaction.PrepaidCard;
import com.lanritec.sdk.api.transaction.Resubmit;
import com.lanritec.sdk.api.transaction.ReturnedAci;
import com.lanritec.sdk.api.transaction.ServiceTransactionDateTime;
import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.api.transaction.TransactionStatus;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A Bankcard transaction response.
 */
public class BankCardTransactionResponse extends ApiResponse {

    /**
     * A primitive, so it reads false when the key is missing rather than null.
     */
    @SerializedName("IsAcknowledged")
    private boolean mIsAcknowledged;

    @SerializedName("AdviceResponse")
    private AdviceResponse mAdviceResponse;

    @SerializedName("CommercialCardResponse")
    private CommercialCardResponse mCommercialCardResponse;

    @SerializedName("CardType")
    private CardType mCardType;

    @SerializedName("ReturnedACI")
    private ReturnedAci mReturnedAci;

    @SerializedName("CVResult")
    private CvResult mCvResult;

    @SerializedName("CaptureState")
    private CaptureState mCaptureState;

    @SerializedName("TransactionState")
    private TransactionState mTransactionState;

    /**
     * Parsed into the TransactionStatus type; the plain string code arrives separately under
     * StatusCode.
     */
    @SerializedName("Status")
    private TransactionStatus mStatus;

    @SerializedName("Resubmit")
    private Resubmit mResubmit;

    @SerializedName("PrepaidCard")
    private PrepaidCard mPrepaidCard;

    /**
     * The amounts start at BigDecimal.ZERO, so when the instance is built through its constructor
     * and the key is absent, the getter returns zero, not null. A key that is present with a JSON
     * null still sets the field to null under Gson's reflective binding.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount = BigDecimal.ZERO;

    @SerializedName("FeeAmount")
    private BigDecimal mFeeAmount = BigDecimal.ZERO;

    @SerializedName("FinalBalance")
    private BigDecimal mFinalBalance = BigDecimal.ZERO;

    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount = BigDecimal.ZERO;

    @SerializedName("SettlementDate")
    private Date mSettlementDate;

    /**
     * The field name differs from its key: it holds the StatusCode value, while the Status key
     * feeds mStatus.
     */
    @SerializedName("StatusCode")
    private String mTransactionStatusCode;

    @SerializedName("StatusMessage")
    private String mStatusMessage;

    @SerializedName("ApprovalCode")
    private String mApprovalCode;

    /**
     * Read from the response body, unlike the transient id kept on BankCardTransaction, which
     * never reaches the JSON.
     */
    @SerializedName("TransactionId")
    private String mTransactionId;

    @SerializedName("OriginatorTransactionId")
    private String mOriginatorTransactionId;

    @SerializedName("BatchId")
    private String mBatchId;

    @SerializedName("ServiceTransactionId")
    private String mServiceTransactionId;

    /**
     * Holds the card number exactly as the response sends it; the class applies no masking of its
     * own.
     */
    @SerializedName("MaskedPAN")
    private String mMaskedPAN;

    @SerializedName("Reference")
    private String mReference;

    @SerializedName("Expire")
    private String mExpire;

    @SerializedName("OrderId")
    private String mOrderId;

    @SerializedName("PaymentAccountDataToken")
    private String mPaymentAccountDataToken;

    @SerializedName("RetrievalReferenceNumber")
    private String mRetrievalReferenceNumber;

    @SerializedName("CardLevel")
    private String mCardLevel;

    @SerializedName("DowngradeCode")
    private String mDowngradeCode;

    @SerializedName("AuthorizationServerUrl")
    private String mAuthorizationServerUrl;

    @SerializedName("AVSResult")
    private AvsResult mAVSResult;

    @SerializedName("Addendum")
    private Addendum mAddendum;

    @SerializedName("ServiceTransactionDateTime")
    private ServiceTransactionDateTime mServiceTransactionDateTime;

    /**
     * One of two fields with a setter, so a caller may replace the parsed EMV data after create
     * returns.
     */
    @SerializedName("EMVDataResponse")
    private EmvDataResponse mEmvDataResponse;

    // Not read from the response JSON; set through its setter.
    private transient String mCardholderName;

    @SerializedName("MerchantId")
    private String mMerchantId;

    /**
     * Declared after the transient cardholder name but, unlike it, filled from the JSON under the
     * TerminalId key, as MerchantId is under its own key.
     */
    @SerializedName("TerminalId")
    private String mTerminalId;

    public boolean isAcknowledged() {
        return mIsAcknowledged;
    }

    public AdviceResponse getAdviceResponse() {
        return mAdviceResponse;
    }

    public CommercialCardResponse getCommercialCardResponse() {
        return mCommercialCardResponse;
    }

    public CardType getCardType() {
        return mCardType;
    }

    public ReturnedAci getReturnedAci() {
        return mReturnedAci;
    }

    public CvResult getCvResult() {
        return mCvResult;
    }

    public CaptureState getCaptureState() {
        return mCaptureState;
    }

    public TransactionState getTransactionState() {
        return mTransactionState;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public Resubmit getResubmit() {
        return mResubmit;
    }

    public PrepaidCard getPrepaidCard() {
        return mPrepaidCard;
    }

    /**
     * BigDecimal is immutable, so handing out the field itself lets no caller change the stored
     * amount.
     */
    public BigDecimal getAmount() {
        return mAmount;
    }

    public BigDecimal getFeeAmount() {
        return mFeeAmount;
    }

    public BigDecimal getFinalBalance() {
        return mFinalBalance;
    }

    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    public Date getSettlementDate() {
        return mSettlementDate;
    }

    public String getTransactionStatusCode() {
        return mTransactionStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public String getApprovalCode() {
        return mApprovalCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getOriginatorTransactionId() {
        return mOriginatorTransactionId;
    }

    public String getBatchId() {
        return mBatchId;
    }

    public String getServiceTransactionId() {
        return mServiceTransactionId;
    }

    public String getMaskedPAN() {
        return mMaskedPAN;
    }

    public String getReference() {
        return mReference;
    }

    public String getExpire() {
        return mExpire;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPaymentAccountDataToken() {
        return mPaymentAccountDataToken;
    }

    public String getRetrievalReferenceNumber() {
        return mRetrievalReferenceNumber;
    }

    public String getCardLevel() {
        return mCardLevel;
    }

    public String getDowngradeCode() {
        return mDowngradeCode;
    }

    public String getAuthorizationServerUrl() {
        return mAuthorizationServerUrl;
    }

    public AvsResult getAVSResult() {
        return mAVSResult;
    }

    public Addendum getAddendum() {
        return mAddendum;
    }

    public ServiceTransactionDateTime getServiceTransactionDateTime() {
        return mServiceTransactionDateTime;
    }

    public EmvDataResponse getEmvDataResponse() {
        return mEmvDataResponse;
    }

    /**
     * Overwrites whatever was parsed from the EMVDataResponse key; passing null clears it.
     */
    public void setEmvDataResponse(EmvDataResponse emvDataResponse) {
        mEmvDataResponse = emvDataResponse;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    /**
     * The only way the cardholder name gets a value, since the field is transient and skipped when
     * the JSON is parsed.
     */
    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getTerminalId() {
        return mTerminalId;
    }

    /**
     * Passing the class literal lets the generic create in ApiResponse produce this subtype, so
     * this method can return a BankCardTransactionResponse directly.
     */
    public static BankCardTransactionResponse create(ConnectionResponse httpResponse) {
        return create(httpResponse, BankCardTransactionResponse.class);
    }

}
