/*
 * Lets a screen enable, disable and query its continue button.
 */
package com.telnevio.echo.interfaces;

public interface IButtonListContainer {
    
    void disableContinueButton();

    void enableContinueButton();

    boolean isContinueButtonEnabled();
}
