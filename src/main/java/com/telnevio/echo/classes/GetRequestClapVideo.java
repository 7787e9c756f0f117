/*
 * Video statistic request that adds a boxed isAdded flag, true by default.
 */
package com.telnevio.echo.classes;

public class GetRequestClapVideo extends GetRequestStatisticVideo {

    public Boolean isAdded = true;
}
