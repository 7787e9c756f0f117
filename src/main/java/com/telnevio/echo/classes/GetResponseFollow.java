/*
 * Reuses GetResponseFan unchanged, so it exposes the same public fans list.
 */
package com.telnevio.echo.classes;

public class GetResponseFollow extends GetResponseFan {
}
