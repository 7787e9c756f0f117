package com.facebook;

/**
 * Stands in for the Facebook Android SDK's com.facebook.FacebookCallback: the outcome of a login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
