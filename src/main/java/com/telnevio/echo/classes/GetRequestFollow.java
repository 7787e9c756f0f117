/*
 * Reuses the fan request's user id, limit and offset unchanged.
 */
package com.telnevio.echo.classes;

public class GetRequestFollow extends GetRequestFan {}
