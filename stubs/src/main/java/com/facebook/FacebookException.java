package com.facebook;

/**
 * Stands in for the Facebook Android SDK's com.facebook.FacebookException: an error reported to a
 * FacebookCallback. The stand-in login never reports one.
 */
public class FacebookException extends RuntimeException {
}
