package com.lanritec.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.utils.iM3ParcelHelper;

/**
 * This class contains information required to make an API call including which account
 * a call will be made to, and what profile/workflow to be used.
 */
public class ApiConfiguration implements Parcelable {
    private boolean mIsProductionEnabled = true;
    /**
     * Service id, key, workflow id and profile id stay null until their setters are called. Null
     * survives a parcel round trip because writeString and readString carry it.
     */
    private String mServiceId;
    private String mServiceKey;
    private String mWorkflowId;
    private String mApplicationProfileId;

    /**
     * Rebuilds a configuration from a Parcel. Fields are read in exactly the order writeToParcel
     * writes them, so reordering either side alone shifts every later value.
     */
    protected ApiConfiguration(Parcel in) {
        mIsProductionEnabled = iM3ParcelHelper.readBoolean(in);
        mServiceId = in.readString();
        mServiceKey = in.readString();
        mWorkflowId = in.readString();
        mApplicationProfileId = in.readString();
    }

    /**
     * Construct an APIConfiguration
     *
     * @param isProductionEnabled true if requests are to be sent to the production API servers
     */
    public ApiConfiguration(boolean isProductionEnabled) {
        // Only the production flag is set here; the ids and the key must be supplied through
        // setters.
        mIsProductionEnabled = isProductionEnabled;
    }

    /**
     * Get whether requests will be sent to production API servers
     *
     * @return true if requests will be sent to the production API servers
     */
    public boolean isProductionEnabled() {
        return mIsProductionEnabled;
    }

    /**
     * Change the value controlling whether requests will be sent to the production API servers
     *
     * @param isProductionEnabled true if requests are to be sent to the production API servers
     */
    public void setProductionEnabled(boolean isProductionEnabled) {
        mIsProductionEnabled = isProductionEnabled;
    }

    /**
     * Get serviceId used for the request
     *
     * @return The serviceId to be used for the requests
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * Set serviceId used for the request
     *
     * @param serviceId The serviceId to be used for the requests
     */
    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    /**
     * Get serviceKey used for the request
     *
     * @return The serviceKey to be used for the requests
     */
    public String getServiceKey() {
        return mServiceKey;
    }

    /**
     * Set serviceKey used for the request
     *
     * @param serviceKey The serviceKey to be used for the requests
     */
    public void setServiceKey(String serviceKey) {
        mServiceKey = serviceKey;
    }

    /**
     * Get workflowId used for the request
     *
     * @return The workflowId to be used for the requests
     */
    public String getWorkflowId() {
        return mWorkflowId;
    }

    /**
     * Set workflowId used for the request
     *
     * @param workflowId The workflowId to be used for the requests
     */
    public void setWorkflowId(String workflowId) {
        mWorkflowId = workflowId;
    }

    /**
     * Get applicationProfileId used for the request
     *
     * @return The applicationProfileId to be used for the requests
     */
    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    /**
     * Set applicationProfileId used for the request
     *
     * @param applicationProfileId The applicationProfileId to be used for the requests
     */
    public void setApplicationProfileId(String applicationProfileId) {
        mApplicationProfileId = applicationProfileId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor: the boolean first, then
        // the four strings.
        iM3ParcelHelper.writeBoolean(dest, mIsProductionEnabled);
        dest.writeString(mServiceId);
        dest.writeString(mServiceKey);
        dest.writeString(mWorkflowId);
        dest.writeString(mApplicationProfileId);
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it must stay public
     * static final.
     */
    public static final Creator<ApiConfiguration> CREATOR = new Creator<ApiConfiguration>() {
        @Override
        public ApiConfiguration createFromParcel(Parcel in) {
            return new ApiConfiguration(in);
        }

        @Override
        public ApiConfiguration[] newArray(int size) {
            return new ApiConfiguration[size];
        }
    };
}
