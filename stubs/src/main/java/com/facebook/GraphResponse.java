package com.facebook;

/**
 * Stands in for the Facebook Android SDK's com.facebook.GraphResponse: the reply of a Graph
 * request, passed to its callback (the app reads nothing from it).
 */
public class GraphResponse {

    /**
     * Carries neither data nor an error, unlike the SDK's GraphResponse.
     */
    GraphResponse() {
    }
}
