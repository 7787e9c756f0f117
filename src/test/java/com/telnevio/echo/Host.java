package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.server.EchoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: starts the API server replacement once per class loader, points the app at it
 * (echo.url_base, read when EchoApp loads), and runs the main looper while replies arrive.
 */
public final class Host {

    private static EchoServer server;

    private Host() {
    }

    public static EchoServer server() {
        if (server == null) {
            server = EchoServer.start(0);
            System.setProperty("echo.url_base", server.urlBase());
        }
        return server;
    }

    /** A fresh store and a signed-out app. */
    public static EchoServer reset() {
        server().reset();
        EchoApp.removeUser(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs the main looper in 100 ms steps of its clock until the condition holds (20 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, checks its class and creates it. */
    public static <T extends Activity> T next(final Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }
}
