package com.lanritec.sdk.api.transaction.capture;

import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;

/**
 * Response of a capture: the gateway answers with the captured transaction's result.
 */
public class BankCardCaptureResponse extends BankCardTransactionResponse {

    public static BankCardCaptureResponse create(ConnectionResponse httpResponse) {
        return create(httpResponse, BankCardCaptureResponse.class);
    }
}
