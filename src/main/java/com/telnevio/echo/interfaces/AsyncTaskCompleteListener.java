/*
 * Callback with one method for a successful result and one for an error, both typed T.
 */
package com.telnevio.echo.interfaces;

public interface AsyncTaskCompleteListener<T> {
        public void onTaskComplete(T result);
        public void onTaskError(T result);
}
