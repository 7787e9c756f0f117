/*
 * Declares no methods; it only marks the types that implement it.
 */
package com.telnevio.echo.interfaces;

public interface IGetRequest {
}
