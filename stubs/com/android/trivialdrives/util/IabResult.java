package com.android.trivialdrives.util;

/**
 * Stand-in for the in-app billing helper's result (the helper is not served by a registry): a
 * response code, 0 on success.
 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
