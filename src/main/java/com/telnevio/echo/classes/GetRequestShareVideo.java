/*
 * Share request reusing the statistic request's video and user ids unchanged.
 */
package com.telnevio.echo.classes;

public class GetRequestShareVideo extends GetRequestStatisticVideo {

}
