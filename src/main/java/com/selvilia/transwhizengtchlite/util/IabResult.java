package com.selvilia.transwhizengtchlite.util;

/**
 * Result of an in-app billing call: a response code (0 is success) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
}
