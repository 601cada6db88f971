package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Changes a gateway user's password. The old password also signs the request.
 */
public class ChangePasswordRequest extends BaseRequestComponent {

    @SerializedName("UserName")
    private String mUsername;

    @SerializedName("Password")
    private String mOldPassword;

    @SerializedName("NewPassword")
    private String mNewPassword;

    public ChangePasswordRequest(String username, String oldPassword, String newPassword) {
        mUsername = username;
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getOldPassword() {
        return mOldPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public String getBody() {
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.UPDATE_USER_CREDENTIALS));
        return gson.toJson(this);
    }
}
