package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A ReturnById is a request to return or cancel a previous captured
 * transaction. This return or cancel request will not undo the capture, but
 * instead offset the transaction from the final settlement to the acquirer. It
 * is a new transaction based on an existing captured transaction.
 *
 */

public class ReturnByIdRequest extends BaseRequestComponent {

    /**
     * The value sent in the "$type" field, which names this request type to the service. It is
     * kept constant and used as the default for mType.
     */
    private static final String TYPE = "ReturnById,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";

    /**
     * The Application Profile ID of the request, defaulting to the one configured in LanriTecApi.
     */
    @SerializedName("ApplicationProfileId")
    private String mApplicationProfileId = LanriTecApi.getApplicationProfileId();

    /**
     * The $type element of the request.
     *
     * Notes: This return or void transaction must pass the same Application
     * Profile ID and Merchant Profile ID which are associated with the origin
     * captured transaction.
     */
    @SerializedName("$type")
    private String mType = TYPE;
    /**
     * The Merchant Profile ID of the request, defaulting to the one configured in LanriTecApi.
     * Both the Application Profile ID and Merchant Profile ID must be supplied
     * together.
     * <p>
     * Notes: This return or void transaction must pass the same Application
     * Profile ID and Merchant Profile ID which are associated with the origin
     * captured transaction.
     *
     */
    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId = LanriTecApi.getMerchantProfileId();
    /**
     * Capture data describing how this return or void differs from the original capture.
     * <p>
     * Notes: The DifferenceData is typically only populated when the amount of this
     * void or return differs from the original capture. For example, a user is
     * returning only two of three items in a single capture.
     * </p>
     */
    @SerializedName("DifferenceData")
    private BankCardCapture mDifferenceData;

    /**
     * Field initializers run once per instance, so the profile IDs are copied from LanriTecApi when
     * the object is built. Later changes to that configuration do not reach existing requests; use
     * the setters instead.
     */
    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(final String applicationProfileId) {
        mApplicationProfileId = applicationProfileId;
    }

    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    public void setMerchantProfileId(final String merchantProfileId) {
        mMerchantProfileId = merchantProfileId;
    }

    public BankCardCapture getDifferenceData() {
        return mDifferenceData;
    }

    public void setDifferenceData(final BankCardCapture differenceData) {
        mDifferenceData = differenceData;
    }

    /**
     * Serializes with the ordered Gson serializer and the custom types registered for
     * TRANSACTION_CANCEL, rather than a plain Gson instance. This keeps the JSON field layout that
     * the helper defines for this request type.
     */
    public String getBody() {
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_CANCEL));
        return gson.toJson(this);
    }
}
