/*
 * Holds one service entry of a workflow: Gson maps the JSON keys Ordinal, ServiceId, Name and
 * ServiceType onto four fields, and the Parcelable methods carry those same fields through an
 * Android Parcel. Reading and writing use one fixed field order, the int first and then three
 * strings, so the constructor and writeToParcel must be changed together.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorkflowService implements Parcelable {
    @SerializedName("Ordinal")
    private int mOrdinal;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("Name")
    private String mServiceName;

    @SerializedName("ServiceType")
    private String mServiceType;

    /**
     * The only constructor declared here; it reads fields in exactly the order writeToParcel
     * writes them, so reordering one side shifts every later value.
     */
    protected WorkflowService(Parcel in) {
        mOrdinal = in.readInt();
        mServiceId = in.readString();
        mServiceName = in.readString();
        mServiceType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrdinal);
        dest.writeString(mServiceId);
        dest.writeString(mServiceName);
        dest.writeString(mServiceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it must stay
     * public, static and keep that name.
     */
    public static final Creator<WorkflowService> CREATOR = new Creator<WorkflowService>() {
        @Override
        public WorkflowService createFromParcel(Parcel in) {
            return new WorkflowService(in);
        }

        @Override
        public WorkflowService[] newArray(int size) {
            return new WorkflowService[size];
        }
    };

    public int getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(int ordinal) {
        this.mOrdinal = ordinal;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }
}
