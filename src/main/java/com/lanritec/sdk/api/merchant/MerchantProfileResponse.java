/*
 * Turns a service reply into an array of merchant profiles and accepts either a JSON array or a
 * single JSON object as the body.
 */
package com.lanritec.sdk.api.merchant;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class MerchantProfileResponse extends ApiResponse {
    /**
     * Stays null unless the reply was successful and had a non-null body.
     */
    private MerchantProfile[] mMerchantProfileList;

    public MerchantProfile[] getList() {
        return mMerchantProfileList;
    }

    public static MerchantProfileResponse create(ConnectionResponse response) {
        MerchantProfileResponse merchantProfileResponse = ApiResponse.create(response, MerchantProfileResponse.class);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create();
        if (merchantProfileResponse.isSuccessful() && response.getBody() != null) {
            // Leading whitespace is trimmed before the check, so a body like "  [{...},{...}]"
            // parses as two profiles, and any other body, an empty one included, is read as one
            // object.
            if (response.getBody().trim().startsWith("[")) {
                merchantProfileResponse.mMerchantProfileList = gson.fromJson(response.getBody(), new TypeToken<MerchantProfile[]>() {
                }.getType());
            } else {
                // A single object is wrapped in a one-element array so callers read both body
                // shapes through getList.
                merchantProfileResponse.mMerchantProfileList = new MerchantProfile[1];
                merchantProfileResponse.mMerchantProfileList[0] = gson.fromJson(response.getBody(), MerchantProfile.class);
            }
        }
        return merchantProfileResponse;
    }
}
