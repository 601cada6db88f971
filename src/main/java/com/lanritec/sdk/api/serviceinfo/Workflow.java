/*
 * Represents one named workflow with its service and workflow identifiers and a list of
 * WorkflowService entries. Gson fills it from the @SerializedName keys, and it is carried across
 * processes as a Parcelable. The three strings and then the typed list are written and read in the
 * same order.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Workflow implements Parcelable {

    @SerializedName("Name")
    private String mName;

    @SerializedName("ServiceId")
    private String mServiceId;

    @SerializedName("WorkflowId")
    private String mWorkflowId;

    /**
     * Can be null after the no-argument constructor, and also after unparcelling a list written as
     * null, because createTypedArrayList then returns null.
     */
    @SerializedName("WorkflowServices")
    private List<WorkflowService> mServices;


    public Workflow() {
    }

    private Workflow(Parcel parcel) {
        // Reads mirror writeToParcel. The three strings cannot be told apart in the parcel, so
        // reordering only one side would silently swap the name and the ids.
        mName = parcel.readString();
        mServiceId = parcel.readString();
        mWorkflowId = parcel.readString();
        mServices = parcel.createTypedArrayList(WorkflowService.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mServiceId);
        dest.writeString(mWorkflowId);
        dest.writeTypedList(mServices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Workflow> CREATOR = new Parcelable.Creator<Workflow>() {
        @Override
        public Workflow createFromParcel(Parcel parcel) {
            return new Workflow(parcel);
        }

        @Override
        public Workflow[] newArray(int size) {
            return new Workflow[size];
        }
    };

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public String getWorkflowId() {
        return mWorkflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.mWorkflowId = workflowId;
    }

    public List<WorkflowService> getServices() {
        return mServices;
    }

    public void setServices(List<WorkflowService> services) {
        this.mServices = services;
    }
}
