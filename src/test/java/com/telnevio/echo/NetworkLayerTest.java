/*
 * Checks RestService's request methods against the Host server. Each call goes through send(),
 * which turns the listener-based call into a blocking one: it waits until either callback fires
 * and records which one did. One test follows the app's start chain in order (credentials,
 * configs, login, settings) and compares the static EchoApp fields each step fills with the
 * server's own data. The others drive error replies and check the code each listener reports, and
 * that a cancelled profile request never calls back. setUp calls Host.reset() before every test.
 */
package com.telnevio.echo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.echo.classes.GetRequestConfigs;
import com.telnevio.echo.classes.GetRequestFaq;
import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetRequestRegister;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetResponse;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.AccessToken;
import com.telnevio.echo.services.RestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RestService and ListenerService against the API server replacement: the start and login chain
 * as the app joins it, and the error paths and cancelling that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * The Robolectric application, passed as the context to every RestService call.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Fetched once per test instance and used for every call, including the cancel and the
     * requests after it.
     */
    private final RestService rest = RestService.getResponseService();

    /** One reply: which callback got it, and the response. */
    private static final class Reply {
        boolean complete;
        GetResponse response;
    }

    @Before
    public void setUp() {
        Host.reset();
    }

    private Reply send(Host.Call call) {
        final Reply reply = new Reply();
        // Either callback sets it; the one-slot array lets the anonymous listener change it.
        final boolean[] done = new boolean[1];
        call.send(new AsyncTaskCompleteListener<IGetResponse>() {
            @Override
            public void onTaskComplete(IGetResponse result) {
                reply.complete = true;
                // Both callbacks cast the result to GetResponse, so any other IGetResponse type
                // would throw ClassCastException here.
                reply.response = (GetResponse) result;
                done[0] = true;
            }

            @Override
            public void onTaskError(IGetResponse result) {
                reply.response = (GetResponse) result;
                done[0] = true;
            }
        });
        // Blocks until one callback has run; a request that never answers leaves the test waiting
        // inside Host.waitUntil.
        Host.waitUntil(() -> done[0]);
        return reply;
    }

    private static void assertCompleted(Reply reply) {
        assertTrue("onTaskComplete", reply.complete);
        // Checks both the path and the code, so a complete reply with a code other than 200 still
        // fails.
        assertEquals(200, reply.response.code);
    }

    private GetRequestLogin login(String username, String password) {
        GetRequestLogin login = new GetRequestLogin();
        login.username = username;
        login.password = password;
        return login;
    }

    @Test
    public void credentialsConfigsLoginAndSettingsHoldWhatTheServerSent() throws Exception {
        // The credentials call needs no login; it fills accessTokenCredentials with a bearer
        // token.
        assertCompleted(send(cb -> rest.getCredential(ctx, cb)));
        assertEquals("bearer", EchoApp.accessTokenCredentials.getToken_type());

        assertCompleted(send(cb -> rest.getConfigs(ctx, cb, new GetRequestConfigs())));
        JsonObject sent;
        // Fetches the same configs endpoint straight from the server, so the parsed
        // EchoApp.configObject is compared with the raw "data" object rather than with fixed
        // values.
        try (InputStreamReader in = new InputStreamReader(new URL(Host.server().urlBase() + "/configs").openStream(), "UTF-8")) {
            sent = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
        // Checks both the count and one element by index, so a dropped or reordered genre fails.
        assertEquals(sent.getAsJsonArray("genres").size(), EchoApp.configObject.getGenres().length);
        assertEquals(sent.getAsJsonArray("genres").get(1).getAsJsonObject().get("name").getAsString(),
                EchoApp.configObject.getGenres()[1].getName());
        String endpoint = EchoApp.configObject.getParameterByCode("aws_s3_endpoint").getValue();
        // The S3 endpoint must be on the fake server's host; the expected prefix is urlBase with
        // its "/api/v2" path removed.
        assertTrue(endpoint, endpoint.startsWith(Host.server().urlBase().replace("/api/v2", "")));

        assertCompleted(send(cb -> rest.getLogin(ctx, cb, login("luca", "luca1234"))));
        assertEquals("bearer", EchoApp.accessToken.getToken_type());
        assertFalse(EchoApp.accessToken.getAccess_token().isEmpty());

        // Settings runs after login, and the assertions below read currentUser, which this call
        // filled.
        assertCompleted(send(cb -> rest.getSettings(ctx, cb, new GetRequestSettings())));
        JsonObject luca = Host.server().user(1);
        assertEquals(luca.get("username").getAsString(), EchoApp.currentUser.getUsername());
        assertEquals(luca.get("email").getAsString(), EchoApp.currentUser.getEmail());
        assertEquals(120, EchoApp.currentUser.getNum_coins());
        // The user's stored token must be the same one login saved.
        assertEquals(EchoApp.accessToken, EchoApp.currentUser.getAccess_token());
        assertTrue(EchoApp.isLoggedUser());
        assertTrue(EchoApp.currentUser.isRegistrationComplete());
    }

    @Test
    public void wrongPasswordTakesTheLogin404PathWithTheServersText() {
        // A wrong password must end in onTaskError, not onTaskComplete.
        Reply reply = send(cb -> rest.getLogin(ctx, cb, login("luca", "wrong")));

        assertFalse(reply.complete);
        assertEquals(404, reply.response.code);
        assertEquals("Invalid username and password combination.", reply.response.error);
        // The failed login leaves no token behind.
        assertNull(EchoApp.accessToken);
    }

    @Test
    public void errorRepliesCarryEachListenersCode() {
        Host.signIn("luca", "luca1234");
        // A token the server no longer knows: configs answers code 1000, which MainActivity turns
        // into a sign-out.
        EchoApp.accessToken = new Gson().fromJson("{\"access_token\":\"forgotten\",\"token_type\":\"bearer\"}", AccessToken.class);
        Reply configs = send(cb -> rest.getConfigs(ctx, cb, new GetRequestConfigs()));
        assertFalse(configs.complete);
        assertEquals(1000, configs.response.code);

        // A sign-up with no data: the register listener's 500 with the server's text.
        Host.reset();
        assertCompleted(send(cb -> rest.getCredential(ctx, cb)));
        Reply register = send(cb -> rest.postRegister(ctx, cb, new GetRequestRegister()));
        assertFalse(register.complete);
        assertEquals(500, register.response.code);
        assertEquals("Username, email and password are required.", register.response.error);

        // A reset for an email no account uses: the password listener's 404.
        GetRequestLogin forgot = new GetRequestLogin();
        forgot.email = "nobody@echo.test";
        // The password request carries the credentials token and its type, taken from the reply
        // just received.
        forgot.token = EchoApp.accessTokenCredentials.getAccess_token();
        forgot.typeToken = EchoApp.accessTokenCredentials.getToken_type();
        Reply password = send(cb -> rest.getPassword(ctx, cb, forgot));
        assertFalse(password.complete);
        assertEquals(404, password.response.code);
    }

    @Test
    public void cancelledRequestDeliversNothing() {
        Host.signIn("luca", "luca1234");
        final boolean[] delivered = new boolean[1];
        rest.getProfile(ctx, new AsyncTaskCompleteListener<IGetResponse>() {
            @Override
            public void onTaskComplete(IGetResponse result) {
                delivered[0] = true;
            }

            @Override
            public void onTaskError(IGetResponse result) {
                delivered[0] = true;
            }
        }, new GetRequestProfile(2));
        // Cancelled right after queueing, before any wait gives the request a chance to run.
        rest.cancelGetProfileTask();

        // Two later round trips through the same queue come back; the cancelled one never does.
        assertCompleted(send(cb -> rest.getProfile(ctx, cb, new GetRequestProfile(3))));
        assertCompleted(send(cb -> rest.getFaq(ctx, cb, new GetRequestFaq())));
        // Checked only after two later requests have completed, so the cancelled one would have
        // had time to answer if it were still live.
        assertFalse(delivered[0]);
    }
}
