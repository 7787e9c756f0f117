/*
 * Response type with no fields or methods beyond its GetResponse base.
 */
package com.telnevio.echo.classes;

public class GetResponseDeleteVideo extends GetResponse{
}
