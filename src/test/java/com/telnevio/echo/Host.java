/*
 * Shared helpers that every test uses to reach the server and to run the main looper. server()
 * starts EchoServer once, on a free port, and publishes its base URL as the echo.url_base
 * property, so it has to run before EchoApp loads. reset() cancels pending requests, empties the
 * store and signs the app out; signIn() builds on it and sends three requests through call().
 * call(), settle() and next() all wait through waitUntil(), which advances the looper's clock in
 * 100 ms steps under a 20 s wall-clock limit. queue() and settle() read private fields of
 * RestService and Volley by reflection.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.telnevio.echo.classes.GetRequestConfigs;
import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;
import com.telnevio.echo.server.EchoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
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

    /**
     * One instance per class loader, null until the first server() call.
     */
    private static EchoServer server;

    private Host() {
    }

    public static EchoServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port; urlBase() then reports the port it chose.
            server = EchoServer.start(0);
            System.setProperty("echo.url_base", server.urlBase());
        }
        return server;
    }

    /** A fresh store and a signed-out app, with no reply of an earlier test still to come. */
    public static EchoServer reset() {
        // queue() is null until RestService has sent its first request, so there may be nothing to
        // cancel.
        RequestQueue queue = queue();
        // The predicate matches every request, so no reply to an earlier test can reach a listener
        // of this one.
        if (queue != null) queue.cancelAll(request -> true);
        server().reset();
        EchoApp.removeUser(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * A fresh store, then signs in as the app's login does (token, configs, settings), so that
     * EchoApp holds the token, the configs and the user.
     */
    public static void signIn(String username, String password) {
        // The login reply supplies the token, and the configs and settings requests are sent only
        // after it, since each call() waits for its reply before the next request is sent.
        reset();
        GetRequestLogin login = new GetRequestLogin();
        login.username = username;
        login.password = password;
        call(cb -> RestService.getResponseService().getLogin(RuntimeEnvironment.getApplication(), cb, login));
        call(cb -> RestService.getResponseService().getConfigs(RuntimeEnvironment.getApplication(), cb, new GetRequestConfigs()));
        call(cb -> RestService.getResponseService().getSettings(RuntimeEnvironment.getApplication(), cb, new GetRequestSettings()));
    }

    /**
     * Lets a lambda hand call()'s listener to any RestService method.
     */
    interface Call {
        void send(AsyncTaskCompleteListener<IGetResponse> cb);
    }

    /** Sends one request through RestService and waits for its reply, which must succeed. */
    static IGetResponse call(Call call) {
        // One-element arrays let the anonymous listener write results that the waiting code can
        // read.
        final IGetResponse[] got = new IGetResponse[1];
        final boolean[] ok = new boolean[1];
        call.send(new AsyncTaskCompleteListener<IGetResponse>() {
            @Override
            public void onTaskComplete(IGetResponse result) {
                ok[0] = true;
                got[0] = result;
            }

            @Override
            public void onTaskError(IGetResponse result) {
                // An error sets got without setting ok, so the wait ends and the test fails with
                // "request failed".
                got[0] = result;
            }
        });
        // A request that never answers fails the test after waitUntil's 20 s limit.
        waitUntil(() -> got[0] != null);
        if (!ok[0]) fail("request failed");
        return got[0];
    }

    /** RestService's Volley queue, null before its first request. */
    static RequestQueue queue() {
        try {
            // If the field named queue is missing, the reflection error becomes an AssertionError.
            Field queue = RestService.class.getDeclaredField("queue");
            queue.setAccessible(true);
            return (RequestQueue) queue.get(RestService.getResponseService());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until every request sent through RestService since reset() has delivered its reply. */
    public static void settle() {
        waitUntil(() -> {
            // No queue means no request was ever sent, so there is nothing to wait for.
            if (queue() == null) return true;
            // Volley's set of requests still in flight, read again on every pass of the wait.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue());
            // The set is locked while it is iterated, because other threads change it.
            synchronized (requests) {
                // Requests cancelled by reset() whose delivery an earlier test's looper dropped stay listed.
                for (Object request : requests) {
                    // One request that is not cancelled keeps the wait going.
                    if (!((Request<?>) request).isCanceled()) return false;
                }
                return true;
            }
        });
    }

    /** Runs the main looper in 100 ms steps of its clock until the condition holds (20 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is measured on the wall clock, so a condition that never holds fails after
        // about 20 s however far the looper's clock has run.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                // Each pass moves the looper's clock 100 ms ahead and runs the tasks that fall
                // due; a reply that needs three passes advances the clock 300 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives background threads, such as network workers, time to post
                // their replies.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition are wrapped; the AssertionError from fail() is an
            // Error, not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    /** The activity destroyed and built again from its saved state and intent, as after a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> recreate(ActivityController<T> c) {
        Bundle state = new Bundle();
        // The state is saved before pause, stop and destroy, and the saved Bundle then goes to
        // setup() of a new controller built with the same class and intent.
        c.saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity((Class<T>) c.get().getClass(), c.getIntent()).setup(state);
    }

    /** Waits for the activity to start another one, checks its class and creates it. */
    public static <T extends Activity> T next(final Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait; polling covers a
        // start that happens only after a reply.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup() runs the whole lifecycle, so the returned activity is resumed and visible.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }
}
