/*
 * Robolectric tests that drive the login screens through their real buttons and fields and check
 * what the app shows or starts next. The static helpers alert, landsOn, type, openLogin and logIn
 * are shared: AuthSettingsTest imports alert and type. Host supplies the fake server, the waiting
 * and the next-screen creation. Each test resets Host and pauses the choreographer first, and the
 * tests only work in that order.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 4 and 8: log in, forced password change, forgot password, email support. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    @Before
    public void setUp() {
        // EchoTransition's keyboard listener lays the footer out again on every layout; with
        // Robolectric's default instant frames that never ends, so frames follow the clock here.
        ShadowChoreographer.setPaused(true);
        Host.reset();
    }

    /** Waits for an alert (not the progress dialog), returns its message and closes it. */
    static String alert() {
        // A one-element array lets the lambda hand back the dialog it found, since a lambda may
        // only capture effectively final locals.
        final Dialog[] d = new Dialog[1];
        // While a request runs, the latest dialog can be the progress dialog; waiting until the
        // latest showing dialog is not a ProgressDialog skips it.
        Host.waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && !(d[0] instanceof ProgressDialog));
        // android.R.id.message is the message view of a standard alert dialog.
        String text = ((TextView) d[0].findViewById(android.R.id.message)).getText().toString();
        // Dismissing the alert makes the next alert() call wait for a new dialog instead of
        // finding this one still showing.
        d[0].dismiss();
        return text;
    }

    /** Waits for the activity to start the given screen, without creating it (Home's own feed
     *  requests would otherwise answer into the next test). */
    static void landsOn(Activity from, Class<? extends Activity> cls) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees only a start
        // that came after the previous one.
        Host.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reaches the login screen through the prelogin button, as a user would; Host.next waits for
     * the started intent and creates the LoginActivity from it.
     */
    static LoginActivity openLogin() {
        PreloginActivity prelogin = Robolectric.buildActivity(PreloginActivity.class).setup().get();
        prelogin.findViewById(R.id.btnLogin).performClick();
        return Host.next(prelogin, LoginActivity.class);
    }

    static void logIn(LoginActivity login, String username, String password) {
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void logInLandsHomeAndAWrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        // A wrong password must bring up the no-login alert and leave the same login screen in
        // place, so the correct password can be tried on it next.
        logIn(login, "sara", "wrong");
        assertEquals(login.getString(R.string.alert_no_login), alert());

        logIn(login, "sara", "sara1234");
        landsOn(login, HomeActivity.class);
    }

    @Test
    public void aForcedPasswordChangeSavesTheNewPassword() {
        LoginActivity login = openLogin();
        // These credentials belong to an account the server flags for a new password, so login
        // leads to ResetPasswordActivity instead of Home.
        logIn(login, "giulia", "temp1234");
        ResetPasswordActivity reset = Host.next(login, ResetPasswordActivity.class);

        type(reset, R.id.reset_password, "fresh1234");
        // Mismatched password and confirmation must be refused with the not-equal alert, leaving
        // the reset screen open for the corrected retry.
        type(reset, R.id.reset_confirm_password, "fresh4321");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals(reset.getString(R.string.alert_no_password_equal), alert());

        type(reset, R.id.reset_confirm_password, "fresh1234");
        reset.findViewById(R.id.btnReset).performClick();
        landsOn(reset, HomeActivity.class);
        // The server clears the flag only when the current password sent along was right.
        assertFalse(Host.server().user(6).get("ask_new_password").getAsBoolean());
    }

    @Test
    public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnForgetPassword).performClick();
        ForgotPasswordActivity forgot = Host.next(login, ForgotPasswordActivity.class);

        // An address with nothing after the at sign must fail the format check.
        type(forgot, R.id.forgot_password_email, "sara@");
        forgot.findViewById(R.id.btnSendForgotPassword).performClick();
        assertEquals(forgot.getString(R.string.alert_no_format_email), alert());

        // A well-formed address that the server does not know must get the no_email alert rather
        // than a success.
        type(forgot, R.id.forgot_password_email, "nobody@Mail.echo-test2.org");
        forgot.findViewById(R.id.btnSendForgotPassword).performClick();
        assertEquals(forgot.getString(R.string.no_email), alert());

        // Only a known address gets the send_password alert.
        type(forgot, R.id.forgot_password_email, "sara@echo.test");
        forgot.findViewById(R.id.btnSendForgotPassword).performClick();
        assertEquals(forgot.getString(R.string.send_password), alert());
    }

    @Test
    public void emailSupportOpensAMailToTheSupportAddress() {
        PreloginActivity prelogin = Robolectric.buildActivity(PreloginActivity.class).setup().get();
        prelogin.findViewById(R.id.btnEmail).performClick();

        // The support button starts a chooser; the actual mail intent travels inside it as
        // EXTRA_INTENT and is unwrapped below.
        Intent chooser = shadowOf(prelogin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type is what makes the chooser offer mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Echo support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
