/*
 * Follow response with only the inherited code and error fields.
 */
package com.telnevio.echo.classes;

public class GetResponseAddFollow extends GetResponse {}
