/*
 * Holds the description of a terminal application as a bean that Gson maps to and from JSON
 * through the SerializedName keys and that Android can pass between components as a Parcelable. It
 * covers hardware, PIN and read capabilities, encryption type, identifying strings, a version date
 * and nested EMV terminal data. The Parcel constructor and writeToParcel form a pair that must
 * handle the fields in one fixed order: one boolean, five enums, a date, six strings, then the
 * nested EMVTerminalData. CREATOR is how the framework rebuilds an instance, and it goes straight
 * into that constructor.
 */
package com.lanritec.sdk.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.transaction.EMVTerminalData;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ApplicationConfigurationData extends BaseRequestComponent implements Parcelable {

    /**
     * Primitive, so it stays false when a JSON payload omits the key or no setter is called, while
     * every other field here stays null.
     */
    @SerializedName("ApplicationAttended") private boolean mIsApplicationAttended;
    @SerializedName("ApplicationLocation") private ApplicationLocation mApplicationLocation;
    @SerializedName("HardwareType") private HardwareType mHardwareType;
    @SerializedName("PINCapability") private PinCapability mPinCapability;
    @SerializedName("ReadCapability") private ReadCapability mReadCapability;
    @SerializedName("EncryptionType") private EncryptionType mEncryptionType;
    @SerializedName("SoftwareVersionDate") private Date mSoftwareVersionDate;
    @SerializedName("ApplicationName") private String mApplicationName;
    @SerializedName("DeveloperId") private String mDeveloperId;
    @SerializedName("SerialNumber") private String mSerialNumber;
    @SerializedName("SoftwareVersion") private String mSoftwareVersion;
    @SerializedName("VendorId") private String mVendorId;
    @SerializedName("DeviceSerialNumber") private String mDeviceSerialNumber;
    /**
     * Nested Parcelable, so it is written last in writeToParcel and read last in the Parcel
     * constructor.
     */
    @SerializedName("EMVTerminalData") private EMVTerminalData mEMVTerminalData;

    /**
     * Used to build an instance through setters, and by Gson when it reads JSON.
     */
    public ApplicationConfigurationData() { }

    /**
     * Reads in exactly the order writeToParcel writes, because each read takes the next value from
     * the Parcel. Inserting, removing or reordering one line here without the same change there
     * shifts every later field onto the wrong data.
     */
    protected ApplicationConfigurationData(Parcel in) {
        mIsApplicationAttended = iM3ParcelHelper.readBoolean(in);
        mApplicationLocation = iM3ParcelHelper.readEnum(in, ApplicationLocation.class);
        mHardwareType = iM3ParcelHelper.readEnum(in, HardwareType.class);
        mPinCapability = iM3ParcelHelper.readEnum(in, PinCapability.class);
        mReadCapability = iM3ParcelHelper.readEnum(in, ReadCapability.class);
        mEncryptionType = iM3ParcelHelper.readEnum(in, EncryptionType.class);
        // The wire encoding of the date is whatever iM3ParcelHelper.writeDate produced, so
        // readDate and writeDate must stay paired.
        mSoftwareVersionDate = iM3ParcelHelper.readDate(in);
        mApplicationName = in.readString();
        mDeveloperId = in.readString();
        mSerialNumber =  in.readString();
        mSoftwareVersion = in.readString();
        mVendorId = in.readString();
        mDeviceSerialNumber = in.readString();
        // The EMVTerminalData class loader lets the nested object's CREATOR be found during
        // unmarshalling. A null written on the other side reads back as null.
        mEMVTerminalData = in.readParcelable(EMVTerminalData.class.getClassLoader());
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, and newArray only allocates
     * an array of nulls of the given size.
     */
    public static final Creator<ApplicationConfigurationData> CREATOR = new Creator<ApplicationConfigurationData>() {
        @Override
        public ApplicationConfigurationData createFromParcel(Parcel in) {
            return new ApplicationConfigurationData(in);
        }

        @Override
        public ApplicationConfigurationData[] newArray(int size) {
            return new ApplicationConfigurationData[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor. No superclass state is
        // written here, so a copy rebuilt from a Parcel carries only the fields declared in this
        // class.
        iM3ParcelHelper.writeBoolean(dest, mIsApplicationAttended);
        iM3ParcelHelper.writeEnum(dest, mApplicationLocation);
        iM3ParcelHelper.writeEnum(dest, mHardwareType);
        iM3ParcelHelper.writeEnum(dest, mPinCapability);
        iM3ParcelHelper.writeEnum(dest, mReadCapability);
        iM3ParcelHelper.writeEnum(dest, mEncryptionType);
        iM3ParcelHelper.writeDate(dest, mSoftwareVersionDate);
        dest.writeString(mApplicationName);
        dest.writeString(mDeveloperId);
        dest.writeString(mSerialNumber);
        dest.writeString(mSoftwareVersion);
        dest.writeString(mVendorId);
        dest.writeString(mDeviceSerialNumber);
        // Passes the caller's flags on to the nested object's write.
        dest.writeParcelable(mEMVTerminalData, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special contents such as file descriptors are reported for this object.
        return 0;
    }

    // endregion

    public boolean isApplicationAttended() {
        return mIsApplicationAttended;
    }

    public void setApplicationAttended(boolean applicationAttended) {
        mIsApplicationAttended = applicationAttended;
    }

    public ApplicationLocation getApplicationLocation() {
        return mApplicationLocation;
    }

    public void setApplicationLocation(ApplicationLocation applicationLocation) {
        mApplicationLocation = applicationLocation;
    }

    public HardwareType getHardwareType() {
        return mHardwareType;
    }

    public void setHardwareType(HardwareType hardwareType) {
        mHardwareType = hardwareType;
    }

    public PinCapability getPinCapability() {
        return mPinCapability;
    }

    public void setPinCapability(PinCapability pinCapability) {
        mPinCapability = pinCapability;
    }

    public ReadCapability getReadCapability() {
        return mReadCapability;
    }

    public void setReadCapability(ReadCapability readCapability) {
        mReadCapability = readCapability;
    }

    public EncryptionType getEncryptionType() {
        return mEncryptionType;
    }

    public void setEncryptionType(EncryptionType encryptionType) {
        mEncryptionType = encryptionType;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public String getDeveloperId() {
        return mDeveloperId;
    }

    public void setDeveloperId(String developerId) {
        mDeveloperId = developerId;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        mSoftwareVersion = softwareVersion;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public void setVendorId(String vendorId) {
        mVendorId = vendorId;
    }

    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        mDeviceSerialNumber = deviceSerialNumber;
    }

    /**
     * Returns the stored Date reference itself, so a caller that changes it changes this object
     * too.
     */
    public Date getSoftwareVersionDate() {
        return mSoftwareVersionDate;
    }

    /**
     * Stores the given Date reference without copying it.
     */
    public void setSoftwareVersionDate(Date softwareVersionDate) {
        mSoftwareVersionDate = softwareVersionDate;
    }

    /**
     * Accepts null, and a null nested object passes through writeToParcel and the Parcel
     * constructor as null.
     */
    public void setEMVTerminalData(EMVTerminalData data) {
        mEMVTerminalData = data;
    }

    public EMVTerminalData getEMVTerminalData() {
        return mEMVTerminalData;
    }
}
