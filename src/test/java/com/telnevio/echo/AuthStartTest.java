/*
 * Robolectric tests of the splash MainActivity: where it sends no stored user, a complete user and
 * an unfinished sign-up. They also check that a splash paused before its startup chain ends opens
 * nothing until resumed, and then opens only once, and that a token the server rejects logs the
 * user out. Each test starts after Host.reset(), and Host.signIn prepares the stored user before
 * the splash is built.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.telnevio.echo.commons.EchoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.telnevio.echo.AuthLoginTest.landsOn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash runs credentials, configs and settings, then lands where the user belongs. */
@RunWith(RobolectricTestRunner.class)
public class AuthStartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    private static Activity splash() {
        // setup() creates, starts and resumes the splash, so callers can immediately look for the
        // activity it started.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void landsOnTheScreenThatFitsTheStoredUser() {
        // A new user (nothing stored) goes to the prelogin screen.
        Host.next(splash(), PreloginActivity.class);

        // A complete user goes home; an unfinished sign-up goes to the user type screen.
        Host.signIn("sara", "sara1234");
        landsOn(splash(), HomeActivity.class);
        Host.signIn("newbie", "newbie1234");
        // The second sign-in replaces the complete user with one lacking the sign-up steps, and a
        // fresh splash then opens UserTypeActivity.
        Host.next(splash(), UserTypeActivity.class);
    }

    @Test
    public void aSplashLeftBeforeItsChainEndsOpensNothingAndOnReturnOpensOnce() {
        Host.signIn("sara", "sara1234");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash is paused right after setup, so its chain ends while it is in the background.
        // Even after settling and four more seconds of main-looper time, nothing may have started.
        c.pause();
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // On resume the pending destination opens once. The repeated settle and idle then prove no
        // second start follows.
        c.resume();
        landsOn(c.get(), HomeActivity.class);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsDropsTheUser() {
        Host.signIn("sara", "sara1234");
        Context app = RuntimeEnvironment.getApplication();
        // Overwrites the stored token JSON under access_token, in the preferences named by
        // app_version, with a token the server does not know. commit() writes synchronously, so
        // the splash sees it. The splash must then go to prelogin, report no logged user and leave
        // the stored token empty.
        app.getSharedPreferences(app.getString(R.string.app_version), Context.MODE_PRIVATE).edit()
                .putString("access_token", "{\"access_token\":\"stale\",\"token_type\":\"bearer\"}").commit();

        Host.next(splash(), PreloginActivity.class);
        assertFalse(EchoApp.isLoggedUser());
        assertTrue(app.getSharedPreferences(app.getString(R.string.app_version), Context.MODE_PRIVATE)
                .getString("access_token", "").isEmpty());
    }
}
