/*
 * Groups the bank card services, workflows and two untyped service lists from a
 * service-information JSON body, filled by Gson through the @SerializedName keys and copied across
 * processes as a Parcelable. The parcel carries the bank card list, the two Object lists and then
 * the workflow list. The private Parcel constructor mirrors that order, which is not the order the
 * fields are declared in.
 */
package com.lanritec.sdk.api.serviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceInformation implements Parcelable {

    @SerializedName("BankcardServices")
    private List<BankCardService> mBankCardServiceList;

    @SerializedName("Workflows")
    private List<Workflow> mWorkflowList;

    /**
     * Elements are untyped, and writeList sends each one through Parcel.writeValue, which throws a
     * RuntimeException for a type it cannot write. These two lists must therefore hold only values
     * Parcel can write, such as strings, numbers, maps or lists.
     */
    @SerializedName("ElectronicCheckingServices")
    private List<Object> mElectronicCheckingServicesList;

    @SerializedName("StoredValueServices")
    private List<Object> mStoredValueServicesList;

    public ServiceInformation() {
    }

    private ServiceInformation(Parcel parcel) {
        // A list written as null by writeTypedList comes back here as null rather than empty, so
        // callers of the getters must handle null.
        mBankCardServiceList = parcel.createTypedArrayList(BankCardService.CREATOR);
        mElectronicCheckingServicesList = parcel.readArrayList(Object.class.getClassLoader());
        mStoredValueServicesList = parcel.readArrayList(Object.class.getClassLoader());
        mWorkflowList = parcel.createTypedArrayList(Workflow.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order in step with the Parcel constructor: bank cards, electronic
        // checking, stored value, then workflows.
        dest.writeTypedList(mBankCardServiceList);
        dest.writeList(mElectronicCheckingServicesList);
        dest.writeList(mStoredValueServicesList);
        dest.writeTypedList(mWorkflowList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ServiceInformation> CREATOR =
            new Parcelable.Creator<ServiceInformation>() {
                @Override
                public ServiceInformation createFromParcel(Parcel parcel) {
                    return new ServiceInformation(parcel);
                }

                @Override
                public ServiceInformation[] newArray(int size) {
                    return new ServiceInformation[size];
                }
            };

    public List<BankCardService> getBankCardServiceList() {
        return mBankCardServiceList;
    }

    public void setBankCardServiceList(List<BankCardService> bankCardServiceList) {
        this.mBankCardServiceList = bankCardServiceList;
    }

    public List<Object> getElectronicCheckingServicesList() {
        return mElectronicCheckingServicesList;
    }

    public void setElectronicCheckingServicesList(List<Object> electronicCheckingServicesList) {
        this.mElectronicCheckingServicesList = electronicCheckingServicesList;
    }

    public List<Workflow> getWorkflowList() {
        return mWorkflowList;
    }

    public void setWorkflowList(List<Workflow> workflowList) {
        this.mWorkflowList = workflowList;
    }

    public List<Object> getStoredValueServicesList() {
        return mStoredValueServicesList;
    }

    public void setStoredValueServicesList(List<Object> storedValueServicesList) {
        this.mStoredValueServicesList = storedValueServicesList;
    }

}
