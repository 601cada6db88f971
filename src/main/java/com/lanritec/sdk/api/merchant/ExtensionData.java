/*
 * A Parcelable with no state. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance passed through a Parcel comes back as a new empty object.
 */
package com.lanritec.sdk.api.merchant;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtensionData implements Parcelable {

    public ExtensionData() { }

    /**
     * Consumes no bytes from the Parcel. Any field added to this class needs a matching read here
     * and a matching write in writeToParcel.
     */
    protected ExtensionData(Parcel in) { }

    public static final Creator<ExtensionData> CREATOR = new Creator<ExtensionData>() {
        @Override
        public ExtensionData createFromParcel(Parcel in) {
            return new ExtensionData(in);
        }

        @Override
        public ExtensionData[] newArray(int size) {
            return new ExtensionData[size];
        }
    };

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion
}
