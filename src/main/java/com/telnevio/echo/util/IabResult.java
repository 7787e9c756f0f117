/*
 * Wraps a billing response code with a readable message. Every message carries the code, and
 * isSuccess only compares the code with IabHelper.BILLING_RESPONSE_RESULT_OK.
 */
package com.telnevio.echo.util;

/**
 * Outcome of an in-app billing operation: a response code (one of the billing service's
 * BILLING_RESPONSE_RESULT_* codes or IabHelper's IABHELPER_* codes) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // An empty message is replaced by the code, so the text always says what happened.
        if (message == null || message.trim().length() == 0) {
            mMessage = "Response code " + response;
        } else {
            // A given message keeps the code appended: message "Bad" with code 7 is stored as "Bad
            // (response: 7)".
            mMessage = message + " (response: " + response + ")";
        }
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    /**
     * Any code other than BILLING_RESPONSE_RESULT_OK counts as a failure, including IabHelper's
     * own codes.
     */
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
