package com.lanritec.sdk.api.transaction;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;

/**
 * Represents the response from a request to send a receipt.
 */
public class SendReceiptResponse extends ApiResponse {

    /**
     * Creates a new instance of SendReceiptResponse based on the data from the ConnectionResponse if possible; else,
     * returns {@code null}.
     *
     * @param httpResponse A {@link ConnectionResponse} used to create a new SendReceiptResponse.
     * @return SendReceiptResponse object if created; else null
     */
    public static SendReceiptResponse create(ConnectionResponse httpResponse) {
        // Only narrows the generic ApiResponse.create to this type. The class adds no fields of
        // its own.
        return ApiResponse.create(httpResponse, SendReceiptResponse.class);
    }
}
