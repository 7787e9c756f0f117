/*
 * Turns the backend's JSON replies into typed response objects by handing out a pair of Volley
 * listeners for each backend call: one for a successful reply and one for a failed request. Most
 * success listeners treat a non-null "data" member as success, setting code 200 and an empty
 * error, and otherwise set 500. Some first copy payload parts into response fields, or into static
 * state on EchoApp and the preferences file named by R.string.app_version. Error listeners map
 * timeouts and lost connections to localized strings, and otherwise read the server body,
 * preferring "error.message" and then "errors". Results reach the caller through
 * AsyncTaskCompleteListener: onTaskComplete for replies, which may carry null when parsing throws,
 * and onTaskError for failures.
 */
package com.telnevio.echo.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.classes.GetRequestAdSearchType;
import com.telnevio.echo.classes.GetRequestClapVideo;
import com.telnevio.echo.classes.GetRequestFavouriteVideo;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetRequestSearchType;
import com.telnevio.echo.classes.GetRequestUserName;
import com.telnevio.echo.classes.GetResponseAdSearch;
import com.telnevio.echo.classes.GetResponseAdSearchType;
import com.telnevio.echo.classes.GetResponseAddFollow;
import com.telnevio.echo.classes.GetResponseChallenge;
import com.telnevio.echo.classes.GetResponseChallengeVideoList;
import com.telnevio.echo.classes.GetResponseChallenges;
import com.telnevio.echo.classes.GetResponseClapUserVideo;
import com.telnevio.echo.classes.GetResponseClapVideo;
import com.telnevio.echo.classes.GetResponseCoinTransactions;
import com.telnevio.echo.classes.GetResponseComment;
import com.telnevio.echo.classes.GetResponseConfigs;
import com.telnevio.echo.classes.GetResponseCredentials;
import com.telnevio.echo.classes.GetResponseDeleteMessageGroup;
import com.telnevio.echo.classes.GetResponseDeleteUser;
import com.telnevio.echo.classes.GetResponseDeleteVideo;
import com.telnevio.echo.classes.GetResponseExplore;
import com.telnevio.echo.classes.GetResponseFBLogin;
import com.telnevio.echo.classes.GetResponseFan;
import com.telnevio.echo.classes.GetResponseFaq;
import com.telnevio.echo.classes.GetResponseFavouriteVideo;
import com.telnevio.echo.classes.GetResponseFeatured;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.classes.GetResponseFollow;
import com.telnevio.echo.classes.GetResponseGenre;
import com.telnevio.echo.classes.GetResponseGiftList;
import com.telnevio.echo.classes.GetResponseInboxMessage;
import com.telnevio.echo.classes.GetResponseInboxMessageGroup;
import com.telnevio.echo.classes.GetResponseInboxNotification;
import com.telnevio.echo.classes.GetResponseInboxUnreadCount;
import com.telnevio.echo.classes.GetResponseIncome;
import com.telnevio.echo.classes.GetResponseIncomeInstruction;
import com.telnevio.echo.classes.GetResponseLeaderboard;
import com.telnevio.echo.classes.GetResponseLeaderboardInterval;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseNew;
import com.telnevio.echo.classes.GetResponsePaypalAccount;
import com.telnevio.echo.classes.GetResponsePointTransactions;
import com.telnevio.echo.classes.GetResponsePostVideo;
import com.telnevio.echo.classes.GetResponseProfile;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.classes.GetResponseRechargeList;
import com.telnevio.echo.classes.GetResponseRegister;
import com.telnevio.echo.classes.GetResponseReport;
import com.telnevio.echo.classes.GetResponseResetPassword;
import com.telnevio.echo.classes.GetResponseSearch;
import com.telnevio.echo.classes.GetResponseSearchType;
import com.telnevio.echo.classes.GetResponseSendComment;
import com.telnevio.echo.classes.GetResponseSendGift;
import com.telnevio.echo.classes.GetResponseSendMessage;
import com.telnevio.echo.classes.GetResponseSetNotificationAsRead;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.classes.GetResponseShareVideo;
import com.telnevio.echo.classes.GetResponseStatisticVideo;
import com.telnevio.echo.classes.GetResponseTrending;
import com.telnevio.echo.classes.GetResponseTrustInAppPurchase;
import com.telnevio.echo.classes.GetResponseUpdateBio;
import com.telnevio.echo.classes.GetResponseUpdateCity;
import com.telnevio.echo.classes.GetResponseUpdateCollaboration;
import com.telnevio.echo.classes.GetResponseUpdateNotification;
import com.telnevio.echo.classes.GetResponseUpdatePassword;
import com.telnevio.echo.classes.GetResponseUserName;
import com.telnevio.echo.classes.GetResponseUserVideos;
import com.telnevio.echo.classes.GetResponseVideo;
import com.telnevio.echo.classes.GetResponseViewed;
import com.telnevio.echo.classes.GetResponseWithdrawalList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.AccessToken;
import com.telnevio.echo.models.ArtistType;
import com.telnevio.echo.models.Comment;
import com.telnevio.echo.models.CompetitionId;
import com.telnevio.echo.models.Config;
import com.telnevio.echo.models.Faq;
import com.telnevio.echo.models.Feed;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.models.Message;
import com.telnevio.echo.models.MessageGroup;
import com.telnevio.echo.models.ShortUser;
import com.telnevio.echo.models.SpectatorRole;
import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so one instance can build listeners for any number of requests. Everything a
 * listener needs is captured when its factory method runs, and shared results are written to
 * static fields on EchoApp or to preferences.
 */
public class ListenerService {
    /**
     * Receives the raw body as text and parses it itself. A body with no usable "error" member is
     * the token payload: Gson maps the whole object onto AccessToken, which becomes
     * EchoApp.accessToken and is saved under "access_token", so later listeners such as the
     * settings one can attach it to the user. A body with "error" gives code 404 and the server's
     * "error_description".
     */
    public Response.Listener<String> getLoginResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetResponseLogin responseLogin = null;
                try {
                    responseLogin = new GetResponseLogin();
                    // A body that is not JSON throws here, and the catch below then passes null to
                    // onTaskComplete instead of a response object.
                    JSONObject json = new JSONObject(response);
                    // isNull is true both when "error" is absent and when it holds JSON null. So
                    // {"access_token":"t","error":null} still counts as a successful login.
                    if(json.isNull("error")){
                        EchoApp.accessToken = new Gson().fromJson(json.toString(), AccessToken.class);
                        // Every preference write in this class uses this same file name, taken
                        // from R.string.app_version, so all stored session values live in one
                        // file.
                        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("access_token", new Gson().toJson(EchoApp.accessToken));
                        // commit() writes synchronously before returning, so the stored token is
                        // on disk by the time the callback runs.
                        editor.commit();

                        responseLogin.code = 200;
                        responseLogin.error =  "";
                    }else{
                        responseLogin.code = 404;
                        // getString throws when "error_description" is missing, so an error body
                        // without it also ends as a null result through the catch.
                        responseLogin.error = json.getString("error_description");
                    }
                } catch (Exception e) {
                    // Any failure in parsing or storing yields null here. Callers of
                    // onTaskComplete must check for null before reading code or error.
                    responseLogin = null;
                }
                callback.onTaskComplete(responseLogin);
            }
        };
        return successListener;
    }
    /**
     * Builds the GetResponseLogin sent through onTaskError when the login request itself fails.
     * Timeouts and lost connections get localized strings and keep the constructed code. Other
     * failures read the server body: {"error":{"message":"Bad credentials"}} gives code 404 with
     * that text, {"errors":"x"} gives "x" with the code untouched, and {} gives an empty message.
     */
    public Response.ErrorListener getLoginResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseLogin errorLogin = new GetResponseLogin();
                JSONObject json;
                // Volley reports a timeout and a missing connection as separate VolleyError
                // subclasses. They are checked first because neither carries a server body to
                // read.
                if (error instanceof TimeoutError){
                    errorLogin.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorLogin.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        // When the error has no networkResponse, this line throws; the single
                        // catch-all below then leaves an empty message. The bytes are decoded with
                        // the platform's default charset.
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            // Handles servers that report validation problems under "errors"
                            // rather than "error". getString returns the JSON text of an array or
                            // object value, so ["a","b"] arrives as that literal text.
                            if(json.isNull("errors")){
                                errorLogin.error = "";
                            }else{
                                errorLogin.error = json.getString("errors");
                            }
                        }else {
                            // Swaps the outer object for the nested one so that "message" is read
                            // inside "error". A non-object "error" value throws and falls into the
                            // catch.
                            json = json.getJSONObject("error");
                            errorLogin.code = 404;
                            errorLogin.error = json.getString("message");
                        }
                    }catch(Exception e){
                        errorLogin.error = "";
                    }
                }
                callback.onTaskError(errorLogin);
            }
        };
        return errorListener;
    }

    /**
     * Handles the FB login reply in the same way as the plain login: no "error" member means the
     * body is an AccessToken, stored in EchoApp.accessToken and under "access_token". Both logins
     * write the same static field and key, so whichever succeeds last replaces the earlier token.
     * An error body gives code 404 with "error_description".
     */
    public Response.Listener<String> getFbLoginResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetResponseFBLogin responseLogin = null;
                try {
                    responseLogin = new GetResponseFBLogin();
                    // A body that is not JSON throws, and the callback then receives null rather
                    // than a GetResponseFBLogin.
                    JSONObject json = new JSONObject(response);
                    if(json.isNull("error")){
                        EchoApp.accessToken = new Gson().fromJson(json.toString(), AccessToken.class);
                        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("access_token", new Gson().toJson(EchoApp.accessToken));
                        // A synchronous commit, as in the plain login, so the saved token is
                        // readable as soon as the callback runs.
                        editor.commit();

                        responseLogin.code = 200;
                        responseLogin.error =  "";
                    }else{
                        responseLogin.code = 404;
                        responseLogin.error = json.getString("error_description");
                    }
                } catch (Exception e) {
                    // Parsing or storage failures collapse to null, so the caller sees no code at
                    // all and must check for null.
                    responseLogin = null;
                }
                callback.onTaskComplete(responseLogin);
            }
        };
        return successListener;
    }
    /**
     * Error path for the FB login. It differs from the plain login error listener only in its
     * catch blocks, which show the exception's own localized text instead of an empty string. A
     * malformed body or a missing networkResponse therefore surfaces technical text to whoever
     * displays the error.
     */
    public Response.ErrorListener getFbLoginResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFBLogin errorLogin = new GetResponseFBLogin();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorLogin.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorLogin.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        // Order of checks: a nested "error" object wins. Otherwise a top-level
                        // "errors" value is used, and with neither the message is left empty.
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorLogin.error = "";
                            }else{
                                errorLogin.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            // Code 404 is set only when the server sent an "error" object; network
                            // failures and the "errors" form keep the constructed code.
                            errorLogin.code = 404;
                            errorLogin.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        // The parser's message is passed on as the user-facing error, for example
                        // when "error" is a plain string rather than an object.
                        errorLogin.error = e.getLocalizedMessage();
                    }catch(Exception e){
                        errorLogin.error = e.getLocalizedMessage();
                    }
                }
                callback.onTaskError(errorLogin);
            }
        };
        return errorListener;
    }

    /**
     * Loads the signed-in user's session from "data". The "user" member becomes
     * EchoApp.currentUser, with the current EchoApp.accessToken and "registration_step" attached.
     * "followed" becomes EchoApp.followed, and "competition_ids" becomes EchoApp.competition, or
     * an empty array when it is null or absent. All four values are then saved to preferences. A
     * login listener should have set EchoApp.accessToken first, or the stored user carries
     * whatever token is current.
     */
    public Response.Listener<JSONObject> getSettingsResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSettings responseSettings = null;
                try {
                    responseSettings = new GetResponseSettings();
                    // A reply without "data" is still delivered through onTaskComplete, but with
                    // code 500 and no change to EchoApp state.
                    if(!response.isNull("data")){
                        responseSettings.code = 200;
                        responseSettings.error = "";

                        if(EchoApp.currentUser == null){
                            EchoApp.currentUser = new User();
                        }
                        JSONObject json = response.getJSONObject("data");
                        // getString hands Gson the JSON text of the nested user object, so the
                        // user is rebuilt from the reply alone and nothing from the previous
                        // EchoApp.currentUser carries over.
                        EchoApp.currentUser = new Gson().fromJson(json.getString("user"), User.class);
                        // Attaches the token object held in EchoApp, so a user restored from
                        // preferences later includes the token that was current when the settings
                        // arrived.
                        EchoApp.currentUser.setAccess_token(EchoApp.accessToken);
                        EchoApp.currentUser.setRegistration_step(json.getString("registration_step"));

                        // getString throws when "followed" is missing. By then EchoApp.currentUser
                        // has already been replaced, so that case leaves a new user in memory,
                        // nothing saved, and a null result.
                        EchoApp.followed = new Gson().fromJson(json.getString("followed"), Followed[].class);
                        // Example: "competition_ids":[{...},{...}] gives a two-element
                        // CompetitionId array, while "competition_ids":null or an absent key gives
                        // a zero-length array.
                        if(!json.isNull("competition_ids")){
                            EchoApp.competition = new Gson().fromJson(json.getString("competition_ids"), CompetitionId[].class);
                        }else{
                            // Keeps EchoApp.competition non-null, so readers can take its length
                            // without a null check.
                            EchoApp.competition = new CompetitionId[0];
                        }

                        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The user is stored as Gson JSON text under "user", the same key the
                        // profile and put-user listeners write, so the latest of those three wins.
                        editor.putString("user", new Gson().toJson(EchoApp.currentUser));
                        editor.putString("followed", new Gson().toJson(EchoApp.followed));
                        editor.putString("competition", new Gson().toJson(EchoApp.competition));
                        // Stored both inside the saved user and as its own string key, so it can
                        // be read without deserializing the user.
                        editor.putString("registration_step", json.getString("registration_step"));
                        editor.commit();
                    }else{
                        responseSettings.code = 500;
                        responseSettings.error =  "";
                    }
                } catch (JSONException e) {
                    // Parse failures deliver null through onTaskComplete rather than an error
                    // object through onTaskError.
                    responseSettings = null;
                }
                callback.onTaskComplete(responseSettings);
            }
        };
        return successListener;
    }
    /**
     * Error path for the settings call. A server "error" object sets code 500 and its "message";
     * the "errors" form and network failures keep the constructed code. Any failure while reading
     * the body, including a missing networkResponse, leaves an empty message.
     */
    public Response.ErrorListener getSettingsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSettings errorSetting = new GetResponseSettings();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSetting.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSetting.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        // Example: body {"errors":"Session expired"} leaves the code as
                        // constructed and the message as that text; body
                        // {"error":{"message":"Forbidden"}} sets 500 and "Forbidden".
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSetting.error = "";
                            }else{
                                errorSetting.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorSetting.code = 500;
                            errorSetting.error = json.getString("message");
                        }
                    }catch(Exception e){
                        errorSetting.error = "";
                    }
                }
                callback.onTaskError(errorSetting);
            }
        };
        return errorListener;
    }

    /**
     * Handles the reply that issues a credentials token, stored in EchoApp.accessTokenCredentials.
     * That field is separate from the login token in EchoApp.accessToken, and this listener does
     * not write it to preferences. A body with "error" gets code 500 and the generic localized
     * message instead of the server's own text.
     */
    public Response.Listener<String> getCredentialResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetResponseCredentials responseCredential = null;
                try {
                    responseCredential = new GetResponseCredentials();
                    JSONObject json = new JSONObject(response);
                    if(json.isNull("error")){
                        // Gson maps the whole reply onto AccessToken, so the reply's top-level
                        // members must follow the same layout as a login token.
                        EchoApp.accessTokenCredentials = new Gson().fromJson(json.toString(), AccessToken.class);
                        responseCredential.code = 200;
                        responseCredential.error =  "";
                    }else{
                        responseCredential.code = 500;
                        // The server's description is not shown here; the user always sees
                        // R.string.error_generic for this kind of failure.
                        responseCredential.error = ctx.getResources().getString(R.string.error_generic);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or a Gson failure, gives null to onTaskComplete.
                    responseCredential = null;
                }
                callback.onTaskComplete(responseCredential);
            }
        };
        return successListener;
    }
    /**
     * Error path for the credentials call. A nested "error" object gives code 500 with its
     * "message". Both catch blocks leave an empty message, so a broken body reads the same as a
     * body with neither "error" nor "errors".
     */
    public Response.ErrorListener getCredentialResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseCredentials errorCredential = new GetResponseCredentials();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorCredential.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorCredential.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorCredential.error = "";
                            }else{
                                errorCredential.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorCredential.code = 500;
                            errorCredential.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorCredential.error = "";
                    }catch(Exception e){
                        errorCredential.error = "";
                    }
                }
                callback.onTaskError(errorCredential);
            }
        };
        return errorListener;
    }

    /**
     * Unlike most success listeners, this one splits its outcome across both callbacks.
     * onTaskComplete is called only when "data" is present. onTaskError receives code 404 with the
     * no_email string otherwise, and also receives a freshly constructed GetResponseLogin when
     * anything inside the try throws.
     */
    public Response.Listener<JSONObject> getPasswordResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseLogin responseLogin = null;
                try {
                    responseLogin = new GetResponseLogin();
                    if(!response.isNull("data")){
                        responseLogin.code = 200;
                        responseLogin.error =  "";
                        // Called inside the try, so an exception thrown by the caller's own
                        // onTaskComplete is caught below and reported again through onTaskError.
                        callback.onTaskComplete(responseLogin);
                    }else{
                        responseLogin.code = 404;
                        // The message comes from R.string.no_email regardless of what the server
                        // put in the reply.
                        responseLogin.error = ctx.getResources().getString(R.string.no_email);
                        callback.onTaskError(responseLogin);
                    }
                } catch (Exception e) {
                    callback.onTaskError(new GetResponseLogin());
                }
            }
        };
        return successListener;
    }
    /**
     * Error path for the password call. It uses R.string.network_timeout_error and
     * R.string.network_error, different resource names from the error_network_timeout and
     * error_network used by most other listeners. A nested "error" object gives code 404 and its
     * "message".
     */
    public Response.ErrorListener getPasswordResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseLogin errorLogin = new GetResponseLogin();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorLogin.error =   ctx.getResources().getString(R.string.network_timeout_error);
                }else if (error instanceof NoConnectionError){
                    errorLogin.error = ctx.getResources().getString(R.string.network_error);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorLogin.error = "";
                            }else{
                                errorLogin.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorLogin.code = 404;
                            errorLogin.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorLogin.error = "";
                    }catch(Exception e){
                        errorLogin.error = "";
                    }
                }
                callback.onTaskError(errorLogin);
            }
        };
        return errorListener;
    }


    /**
     * Replaces EchoApp.configObject with the parsed "data" object, then checks seven lists:
     * typologies, artist types, genres, instruments, spectator roles, variables and parameters. If
     * any is null, the result has code 500 and the error_network string, and nothing is saved,
     * though EchoApp.configObject already holds the parsed object. If all are present, the config
     * is saved under "config" and the code stays 200.
     */
    public Response.Listener<JSONObject> getConfigsResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseConfigs responseConfig = null;
                try {
                    responseConfig = new GetResponseConfigs();
                    if(!response.isNull("data")){
                        responseConfig.code = 200;
                        responseConfig.error = "";
                        JSONObject json = response.getJSONObject("data");
                        // Assigned before validation, so other code reading EchoApp.configObject
                        // sees the new object even when the check below rejects it.
                        EchoApp.configObject = new Gson().fromJson(json.toString(), Config.class);
                        if(EchoApp.configObject.getTypologies()==null || EchoApp.configObject.getArtist_types()==null ||
                                EchoApp.configObject.getGenres()==null || EchoApp.configObject.getInstruments()==null ||
                                EchoApp.configObject.getSpectator_roles()==null || EchoApp.configObject.getVariables()==null ||
                                EchoApp.configObject.getParameters()==null){

                            responseConfig.code = 500;
                            // A config reply missing a list is reported with the network error
                            // string, so to the user it looks like a connectivity failure.
                            responseConfig.error =  ctx.getResources().getString(R.string.error_network);

                        }else{
                            SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The whole validated Config is stored as Gson JSON under "config", so
                            // a later start can rebuild it with Gson without asking the server
                            // again.
                            editor.putString("config", new Gson().toJson(EchoApp.configObject));
                            editor.commit();
                        }
                    }else{
                        // A reply with no "data" leaves EchoApp.configObject untouched and reports
                        // 500 with an empty message.
                        responseConfig.code = 500;
                        responseConfig.error = "";
                    }
                } catch (JSONException e) {
                    // Only JSONException is handled here, and it turns into a null result for
                    // onTaskComplete.
                    responseConfig = null;
                }
                callback.onTaskComplete(responseConfig);
            }
        };
        return successListener;
    }
    /**
     * Error path for the config call. It is the one error listener here that takes its code from
     * the server. In a nested "error" object, a numeric "code" is used, and 500 is the fallback
     * when "code" is null or absent. Network failures and the "errors" form keep the constructed
     * code.
     */
    public Response.ErrorListener getConfigsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseConfigs errorconfig = new GetResponseConfigs();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorconfig.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorconfig.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorconfig.error = "";
                            }else{
                                errorconfig.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            // Example: {"error":{"code":403,"message":"Denied"}} gives code 403
                            // with "Denied"; {"error":{"message":"Down"}} gives 500 with "Down".
                            // getInt also accepts a numeric string such as "403".
                            if(json.isNull("code")){
                                errorconfig.code = 500;
                            }else{
                                errorconfig.code = json.getInt("code");
                            }
                            errorconfig.error = json.getString("message");
                        }
                    }catch (JSONException e){
                        errorconfig.error = "";
                    }catch(Exception e){
                        errorconfig.error = "";
                    }
                }
                callback.onTaskError(errorconfig);
            }
        };
        return errorListener;
    }




    /**
     * Reports only whether the registration reply has "data". Nothing from the payload is read or
     * stored, so the caller must fetch any new session data separately, for example through the
     * login and settings calls.
     */
    public Response.Listener<JSONObject> getRegisterResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseRegister responseRegister = new GetResponseRegister();
                if(!response.isNull("data")){
                    responseRegister.code = 200;
                    responseRegister.error = "";
                }else{
                    responseRegister.code = 500;
                    responseRegister.error = "";
                }
                callback.onTaskComplete(responseRegister);
            }
        };
        return successListener;
    }
    /**
     * Error path for registration. When the nested "error" object has no "message", the value of
     * its first key is shown instead, which suits per-field validation errors. A JSONException's
     * own text becomes the message, while any other exception leaves it empty.
     */
    public Response.ErrorListener getRegisterResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseRegister errorRegister = new GetResponseRegister();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorRegister.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorRegister.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorRegister.error = "";
                            }else{
                                errorRegister.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            // Code 500 is set before the message is chosen, so it applies both
                            // when "message" exists and when the first-key fallback is used.
                            errorRegister.code = 500;
                            if(json.isNull("message")){
                                // Example: {"error":{"email":"Already taken"}} has no "message",
                                // so names() yields ["email"] and the message becomes "Already
                                // taken". Which key comes first when several exist depends on the
                                // JSONObject's key order.
                                if (json.names().length() > 0) {
                                    errorRegister.error = json.getString(json.names().getString(0));
                                }
                            }else{
                                errorRegister.error = json.getString("message");
                            }
                        }
                    }catch(JSONException e){
                        errorRegister.error = e.getMessage();
                    }catch(Exception e){
                        errorRegister.error = "";
                    }
                }
                callback.onTaskError(errorRegister);
            }
        };
        return errorListener;
    }

    /**
     * The caller must already have applied its edits to EchoApp.currentUser, because that object,
     * not the reply, is what gets saved under "user". The save happens first and regardless of the
     * "data" check, so the local copy is stored even when the reply then reports 500.
     */
    public Response.Listener<JSONObject> getPutUserResponseListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponsePutUser responseUser = new GetResponsePutUser();
                SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Serializing the static user means any field changed in memory, including the
                // attached access token, is written to preferences as it stands.
                editor.putString("user", new Gson().toJson(EchoApp.currentUser));
                editor.commit();

                if(!response.isNull("data")){
                    responseUser.code = 200;
                    responseUser.error = "";
                }else{
                    responseUser.code = 500;
                    responseUser.error = "";
                }
                callback.onTaskComplete(responseUser);
            }
        };
        return successListener;
    }
    /**
     * Error path for the user update. A nested "error" object yields 500 and its "message". A
     * JSONException's text becomes the message, so a malformed body shows parser text; other
     * exceptions, such as a missing networkResponse, give an empty message.
     */
    public Response.ErrorListener getPutUserResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponsePutUser userError = new GetResponsePutUser();
                JSONObject json;
                if (error instanceof TimeoutError){
                    userError.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    userError.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                userError.error = "";
                            }else{
                                userError.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            userError.code = 500;
                            userError.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        userError.error = e.getMessage();
                    }catch(Exception e){
                        userError.error = "";
                    }
                }
                callback.onTaskError(userError);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the upload reply contains "data"; the reply's contents, such as any
     * identifier of the new video, are not passed to the caller.
     */
    public Response.Listener<JSONObject> getPostVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponsePostVideo responsePostVideo = new GetResponsePostVideo();
                if(!response.isNull("data")){
                    responsePostVideo.code = 200;
                    responsePostVideo.error = "";
                }else{
                    responsePostVideo.code = 500;
                    responsePostVideo.error = "";
                }
                callback.onTaskComplete(responsePostVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for the video upload. Timeouts and lost connections get localized strings. An
     * "error" object gives 500 and its "message", a JSONException gives the parser text, and other
     * failures give an empty message.
     */
    public Response.ErrorListener getPostVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponsePostVideo videoError = new GetResponsePostVideo();
                JSONObject json;
                if (error instanceof TimeoutError){
                    videoError.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    videoError.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                videoError.error = "";
                            }else{
                                videoError.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            videoError.code = 500;
                            videoError.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        videoError.error = e.getMessage();
                    }catch(Exception e){
                        videoError.error = "";
                    }
                }
                callback.onTaskError(videoError);
            }
        };
        return errorListener;
    }

    /**
     * Handles the reply to a GetRequestUserName lookup. isEmail is true when the request carried a
     * non-empty email, so the caller can tell which field the answer concerns. A "data" array with
     * at least one element sets isContinue true, and an empty array sets it false; both go through
     * onTaskComplete with 200. A missing "data" goes through onTaskError with 404 and isContinue
     * false.
     */
    public Response.Listener<JSONObject> getUsernameResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestUserName request){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUserName responseUser = new GetResponseUserName();
                // request.email is read before the try block, so the request must carry a non-null
                // email string, empty when a username was sent instead.
                responseUser.isEmail = (request.email.length()>0);
                try {
                    if (!response.isNull("data")) {
                        responseUser.code = 200;
                        responseUser.error = "";
                        // getJSONArray throws if "data" is an object rather than an array, which
                        // sends the flow to the catch below.
                        JSONArray json = response.getJSONArray("data");
                        // Example: "data":[{"id":5}] gives isContinue true; "data":[] gives false
                        // with the same code 200.
                        if (json.length() > 0) {
                            responseUser.isContinue = true;
                        } else {
                            responseUser.isContinue = false;
                        }
                        callback.onTaskComplete(responseUser);
                    } else {
                        responseUser.code = 404;
                        responseUser.error = "";
                        responseUser.isContinue = false;
                        callback.onTaskError(responseUser);
                    }
                } catch (Exception e) {
                    // In this failure path the callback receives a GetResponseLogin with
                    // constructed defaults, so isEmail and isContinue are not available to the
                    // caller.
                    callback.onTaskError(new GetResponseLogin());
                }
            }
        };
        return successListener;
    }
    /**
     * Error path for the lookup. It repeats the isEmail flag from the request so the caller can
     * place the message beside the right field. It uses network_timeout_error and network_error
     * strings, and code 404 for a server "error" object. Both catch blocks leave an empty message.
     */
    public Response.ErrorListener getUsernameErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestUserName request){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUserName responseUser = new GetResponseUserName();
                responseUser.isEmail = (request.email.length()>0);
                JSONObject json;
                if (error instanceof TimeoutError){
                    responseUser.error =   ctx.getResources().getString(R.string.network_timeout_error);
                }else if (error instanceof NoConnectionError){
                    responseUser.error = ctx.getResources().getString(R.string.network_error);
                }else {
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                responseUser.error = "";
                            }else{
                                responseUser.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            responseUser.code = 404;
                            responseUser.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        responseUser.error = "";
                    }catch(Exception e){
                        responseUser.error = "";
                    }
                }
                callback.onTaskError(responseUser);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the account deletion reply has "data". No stored session values are
     * cleared here; EchoApp state and preferences stay as they are for the caller to handle.
     */
    public Response.Listener<JSONObject> getDeleteUserResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseDeleteUser responseUser = new GetResponseDeleteUser();
                if(!response.isNull("data")){
                    responseUser.code = 200;
                    responseUser.error = "";
                }else{
                    responseUser.code = 500;
                    responseUser.error = "";
                }
                callback.onTaskComplete(responseUser);
            }
        };
        return successListener;
    }
    /**
     * Error path for account deletion. A nested "error" object gives 500 and its "message", a
     * JSONException passes the parser text on, and other exceptions, including a missing
     * networkResponse, give an empty message.
     */
    public Response.ErrorListener getDeleteUserResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseDeleteUser userError = new GetResponseDeleteUser();
                JSONObject json;
                if (error instanceof TimeoutError){
                    userError.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    userError.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                userError.error = "";
                            }else{
                                userError.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            userError.code = 500;
                            userError.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        userError.error = e.getMessage();
                    }catch(Exception e){
                        userError.error = "";
                    }
                }
                callback.onTaskError(userError);
            }
        };
        return errorListener;
    }

    /**
     * Outcome of the password reset request: 200 when "data" is present, otherwise 500. Both go
     * through onTaskComplete, so the caller must inspect the code to tell them apart.
     */
    public Response.Listener<JSONObject> getPutResetPasswordResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseResetPassword responseResetPassword = new GetResponseResetPassword();
                if(!response.isNull("data")){
                    responseResetPassword.code = 200;
                    responseResetPassword.error = "";
                }else{
                    responseResetPassword.code = 500;
                    responseResetPassword.error = "";
                }
                callback.onTaskComplete(responseResetPassword);
            }
        };
        return successListener;
    }
    /**
     * Error path for the password reset. Timeout and no-connection errors use the
     * error_network_timeout and error_network strings. A nested "error" object sets 500, and a
     * JSONException's message is shown as is.
     */
    public Response.ErrorListener getPutResetPasswordResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseResetPassword userError = new GetResponseResetPassword();
                JSONObject json;
                if (error instanceof TimeoutError){
                    userError.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    userError.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                userError.error = "";
                            }else{
                                userError.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            userError.code = 500;
                            userError.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        userError.error = e.getMessage();
                    }catch(Exception e){
                        userError.error = "";
                    }
                }
                callback.onTaskError(userError);
            }
        };
        return errorListener;
    }

    /**
     * Builds a list of Feed entries from a "data" array. Each element holds its video as a nested
     * object under the key "0", next to "event_label", "event_time" and "event_time_formatted".
     * The finished list is set on the response only after every element parsed; one malformed
     * element discards the whole list and the callback gets null.
     */
    public Response.Listener<JSONObject> getFeedResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFeed responseFeed = null;
                try {
                    responseFeed = new GetResponseFeed();
                    if(!response.isNull("data")){
                        responseFeed.code = 200;
                        responseFeed.error = "";
                        JSONArray jFeed = response.getJSONArray("data");
                        ArrayList<Feed> feedList = new ArrayList<Feed>();
                        // Example:
                        // "data":[{"0":{"id":7},"event_label":"liked","event_time":"t","event_time_formatted":"f"}]
                        // gives one Feed whose video was built by Gson from {"id":7}. An empty
                        // array gives an empty list with code 200.
                        for(int i=0; i<jFeed.length(); i++){
                            JSONObject jObj = jFeed.getJSONObject(i);
                            // The video sits under the string key "0"; getJSONObject throws if
                            // that key is missing or not an object.
                            JSONObject jVideo = jObj.getJSONObject("0");
                            Video video = new Gson().fromJson(jVideo.toString(), Video.class);
                            Feed feed = new Feed();
                            feed.setEvent_label(jObj.getString("event_label"));
                            feed.setEvent_time(jObj.getString("event_time"));
                            feed.setEvent_time_formatted(jObj.getString("event_time_formatted"));
                            feed.setObj_video(video);
                            feedList.add(feed);
                        }
                        responseFeed.setFeedList(feedList);
                    }else{
                        responseFeed.code = 500;
                        responseFeed.error = "";
                    }
                } catch (JSONException e) {
                    // The partly built list is dropped with the response, so the caller receives
                    // null rather than a shorter feed.
                    responseFeed = null;
                }
                callback.onTaskComplete(responseFeed);
            }
        };
        return successListener;
    }
    /**
     * Error path for the feed. Server "error" objects give 500 and their "message", the "errors"
     * form gives its text with the code unchanged, and any exception while reading the body gives
     * an empty message.
     */
    public Response.ErrorListener getFeedResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFeed errorFeed = new GetResponseFeed();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFeed.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFeed.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFeed.error = "";
                            }else{
                                errorFeed.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFeed.code = 500;
                            errorFeed.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFeed.error = "";
                    }catch(Exception e){
                        errorFeed.error = "";
                    }
                }
                callback.onTaskError(errorFeed);
            }
        };
        return errorListener;
    }

    /**
     * Hands the raw "data" object to setExploreData without reading it here, so the response class
     * decides how the explore payload is interpreted. If "data" is an array rather than an object,
     * getJSONObject throws and the callback gets null.
     */
    public Response.Listener<JSONObject> getExploreResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseExplore responseExplore = null;
                try {
                    responseExplore = new GetResponseExplore();
                    if(!response.isNull("data")){
                        responseExplore.code = 200;
                        responseExplore.error = "";

                        responseExplore.setExploreData(response.getJSONObject("data"));
                    }else{
                        responseExplore.code = 500;
                        responseExplore.error = "";
                    }
                } catch (JSONException e) {
                    responseExplore = null;
                }
                callback.onTaskComplete(responseExplore);
            }
        };
        return successListener;
    }
    /**
     * Error path for explore. A timeout or lost connection is reported with a localized string.
     * For a server error, "error.message" with code 500 wins over a top-level "errors" value, and
     * a body that cannot be read gives an empty message.
     */
    public Response.ErrorListener getExploreResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseExplore errorExplore = new GetResponseExplore();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorExplore.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorExplore.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorExplore.error = "";
                            }else{
                                errorExplore.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorExplore.code = 500;
                            errorExplore.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorExplore.error = "";
                    }catch(Exception e){
                        errorExplore.error = "";
                    }
                }
                callback.onTaskError(errorExplore);
            }
        };
        return errorListener;
    }

    /**
     * Passes the "data" object to setData unparsed. A reply without "data" gives 500 with an empty
     * message, and a "data" value that is not an object gives null to the callback.
     */
    public Response.Listener<JSONObject> getLeaderboardResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseLeaderboard responseLeaderboard = null;
                try {
                    responseLeaderboard = new GetResponseLeaderboard();
                    if(!response.isNull("data")){
                        responseLeaderboard.code = 200;
                        responseLeaderboard.error = "";

                        responseLeaderboard.setData(response.getJSONObject("data"));
                    }else{
                        responseLeaderboard.code = 500;
                        responseLeaderboard.error = "";
                    }
                } catch (JSONException e) {
                    responseLeaderboard = null;
                }
                callback.onTaskComplete(responseLeaderboard);
            }
        };
        return successListener;
    }
    /**
     * Error path for the leaderboard. Same body rules as the other lists: nested "error" object
     * gives 500 and its "message", "errors" gives its text, otherwise empty. Any read failure,
     * including a missing networkResponse, gives an empty message.
     */
    public Response.ErrorListener getLeaderboardResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseLeaderboard errorLeaderboard = new GetResponseLeaderboard();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorLeaderboard.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorLeaderboard.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorLeaderboard.error = "";
                            }else{
                                errorLeaderboard.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorLeaderboard.code = 500;
                            errorLeaderboard.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorLeaderboard.error = "";
                    }catch(Exception e){
                        errorLeaderboard.error = "";
                    }
                }
                callback.onTaskError(errorLeaderboard);
            }
        };
        return errorListener;
    }

    /**
     * Same handling as the leaderboard listener, for the leaderboard interval reply: the "data"
     * object is forwarded as is to setData, and a missing "data" gives 500.
     */
    public Response.Listener<JSONObject> getLeaderboardIntervalResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseLeaderboardInterval responseLeaderboardInterval = null;
                try {
                    responseLeaderboardInterval = new GetResponseLeaderboardInterval();
                    if(!response.isNull("data")){
                        responseLeaderboardInterval.code = 200;
                        responseLeaderboardInterval.error = "";

                        responseLeaderboardInterval.setData(response.getJSONObject("data"));
                    }else{
                        responseLeaderboardInterval.code = 500;
                        responseLeaderboardInterval.error = "";
                    }
                } catch (JSONException e) {
                    responseLeaderboardInterval = null;
                }
                callback.onTaskComplete(responseLeaderboardInterval);
            }
        };
        return successListener;
    }
    /**
     * Error path for the leaderboard interval. Example: {"error":{"message":"Unknown interval"}}
     * gives code 500 with that text; a timeout gives the error_network_timeout string and keeps
     * the constructed code.
     */
    public Response.ErrorListener getLeaderboardIntervalResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseLeaderboardInterval errorLeaderboardInterval = new GetResponseLeaderboardInterval();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorLeaderboardInterval.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorLeaderboardInterval.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorLeaderboardInterval.error = "";
                            }else{
                                errorLeaderboardInterval.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorLeaderboardInterval.code = 500;
                            errorLeaderboardInterval.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorLeaderboardInterval.error = "";
                    }catch(Exception e){
                        errorLeaderboardInterval.error = "";
                    }
                }
                callback.onTaskError(errorLeaderboardInterval);
            }
        };
        return errorListener;
    }

    /**
     * Expects "data" to be an array and passes it to setData unparsed. A "data" object instead of
     * an array throws, and the callback gets null. An empty array is passed through, and the reply
     * is still reported as 200.
     */
    public Response.Listener<JSONObject> getUserVideosResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUserVideos responseUserVideos = null;
                try {
                    responseUserVideos = new GetResponseUserVideos();
                    if(!response.isNull("data")){
                        responseUserVideos.code = 200;
                        responseUserVideos.error = "";

                        responseUserVideos.setData(response.getJSONArray("data"));
                    }else{
                        responseUserVideos.code = 500;
                        responseUserVideos.error = "";
                    }
                } catch (JSONException e) {
                    responseUserVideos = null;
                }
                callback.onTaskComplete(responseUserVideos);
            }
        };
        return successListener;
    }
    /**
     * Error path for a user's video list. Both catch blocks give an empty message, so an
     * unreadable body and a body with neither "error" nor "errors" look the same to the caller.
     */
    public Response.ErrorListener getUserVideosResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUserVideos errorUserVideos = new GetResponseUserVideos();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUserVideos.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUserVideos.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUserVideos.error = "";
                            }else{
                                errorUserVideos.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUserVideos.code = 500;
                            errorUserVideos.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUserVideos.error = "";
                    }catch(Exception e){
                        errorUserVideos.error = "";
                    }
                }
                callback.onTaskError(errorUserVideos);
            }
        };
        return errorListener;
    }

    /**
     * Forwards the "data" array to setData. The same shape rules as the user video list apply: an
     * array is required, and its absence gives 500.
     */
    public Response.Listener<JSONObject> getFeaturedResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFeatured responseFeatured = null;
                try {
                    responseFeatured = new GetResponseFeatured();
                    if(!response.isNull("data")){
                        responseFeatured.code = 200;
                        responseFeatured.error = "";

                        responseFeatured.setData(response.getJSONArray("data"));
                    }else{
                        responseFeatured.code = 500;
                        responseFeatured.error = "";
                    }
                } catch (JSONException e) {
                    responseFeatured = null;
                }
                callback.onTaskComplete(responseFeatured);
            }
        };
        return successListener;
    }
    /**
     * Error path for the featured list. A nested "error" object sets code 500; other outcomes
     * leave the code as constructed and choose the message by failure type.
     */
    public Response.ErrorListener getFeaturedResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFeatured errorFeatured = new GetResponseFeatured();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFeatured.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFeatured.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFeatured.error = "";
                            }else{
                                errorFeatured.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFeatured.code = 500;
                            errorFeatured.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFeatured.error = "";
                    }catch(Exception e){
                        errorFeatured.error = "";
                    }
                }
                callback.onTaskError(errorFeatured);
            }
        };
        return errorListener;
    }

    /**
     * Forwards the "data" array of the viewed list to setData. A null or missing "data" gives 500
     * with an empty message through onTaskComplete.
     */
    public Response.Listener<JSONObject> getViewedResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseViewed responseViewed = null;
                try {
                    responseViewed = new GetResponseViewed();
                    if(!response.isNull("data")){
                        responseViewed.code = 200;
                        responseViewed.error = "";

                        responseViewed.setData(response.getJSONArray("data"));
                    }else{
                        responseViewed.code = 500;
                        responseViewed.error = "";
                    }
                } catch (JSONException e) {
                    responseViewed = null;
                }
                callback.onTaskComplete(responseViewed);
            }
        };
        return successListener;
    }
    /**
     * Error path for the viewed list. Example: a server body {"errors":"Not allowed"} gives the
     * message "Not allowed" with the code unchanged.
     */
    public Response.ErrorListener getViewedResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseViewed errorViewed = new GetResponseViewed();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorViewed.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorViewed.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorViewed.error = "";
                            }else{
                                errorViewed.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorViewed.code = 500;
                            errorViewed.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorViewed.error = "";
                    }catch(Exception e){
                        errorViewed.error = "";
                    }
                }
                callback.onTaskError(errorViewed);
            }
        };
        return errorListener;
    }

    /**
     * Forwards the genre "data" array to setData. The success path sends 200 and the missing-data
     * path sends 500, both via onTaskComplete; a JSONException sends null.
     */
    public Response.Listener<JSONObject> getGenreResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseGenre responseGenre = null;
                try {
                    responseGenre = new GetResponseGenre();
                    if(!response.isNull("data")){
                        responseGenre.code = 200;
                        responseGenre.error = "";

                        responseGenre.setData(response.getJSONArray("data"));
                    }else{
                        responseGenre.code = 500;
                        responseGenre.error = "";
                    }
                } catch (JSONException e) {
                    responseGenre = null;
                }
                callback.onTaskComplete(responseGenre);
            }
        };
        return successListener;
    }
    /**
     * Error path for the genre call. The message is chosen by failure type as in the other error
     * listeners, and a nested "error" object adds code 500.
     */
    public Response.ErrorListener getGenreResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseViewed errorViewed = new GetResponseViewed();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorViewed.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorViewed.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorViewed.error = "";
                            }else{
                                errorViewed.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorViewed.code = 500;
                            errorViewed.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorViewed.error = "";
                    }catch(Exception e){
                        errorViewed.error = "";
                    }
                }
                callback.onTaskError(errorViewed);
            }
        };
        return errorListener;
    }

    /**
     * Forwards the "data" array of the newest list to setData, unparsed. A non-array "data" value
     * throws and becomes a null result.
     */
    public Response.Listener<JSONObject> getNewResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseNew responseNew = null;
                try {
                    responseNew = new GetResponseNew();
                    if(!response.isNull("data")){
                        responseNew.code = 200;
                        responseNew.error = "";

                        responseNew.setData(response.getJSONArray("data"));
                    }else{
                        responseNew.code = 500;
                        responseNew.error = "";
                    }
                } catch (JSONException e) {
                    responseNew = null;
                }
                callback.onTaskComplete(responseNew);
            }
        };
        return successListener;
    }
    /**
     * Error path for the newest list. Timeout, then lost connection, then the server body are
     * checked in that order, and the first match decides the message.
     */
    public Response.ErrorListener getNewResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseNew errorNew = new GetResponseNew();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorNew.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorNew.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorNew.error = "";
                            }else{
                                errorNew.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorNew.code = 500;
                            errorNew.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorNew.error = "";
                    }catch(Exception e){
                        errorNew.error = "";
                    }
                }
                callback.onTaskError(errorNew);
            }
        };
        return errorListener;
    }

    /**
     * Forwards the trending "data" array to setData. A reply without "data" gives 500 with an
     * empty message.
     */
    public Response.Listener<JSONObject> getTrendingResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseTrending responseTrending = null;
                try {
                    responseTrending = new GetResponseTrending();
                    if(!response.isNull("data")){
                        responseTrending.code = 200;
                        responseTrending.error = "";

                        responseTrending.setData(response.getJSONArray("data"));
                    }else{
                        responseTrending.code = 500;
                        responseTrending.error = "";
                    }
                } catch (JSONException e) {
                    responseTrending = null;
                }
                callback.onTaskComplete(responseTrending);
            }
        };
        return successListener;
    }
    /**
     * Error path for trending. A nested "error" object gives 500 with its "message"; an "errors"
     * value gives its text as a string, even when it is an array or object.
     */
    public Response.ErrorListener getTrendingResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseTrending errorTrending = new GetResponseTrending();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorTrending.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorTrending.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorTrending.error = "";
                            }else{
                                errorTrending.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorTrending.code = 500;
                            errorTrending.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorTrending.error = "";
                    }catch(Exception e){
                        errorTrending.error = "";
                    }
                }
                callback.onTaskError(errorTrending);
            }
        };
        return errorListener;
    }

    /**
     * Builds one Video from the "data" object with Gson and stores it as currentVideo. When "data"
     * is absent, currentVideo is left as constructed and the code is 500.
     */
    public Response.Listener<JSONObject> getVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseVideo responseVideo = null;
                try {
                    responseVideo = new GetResponseVideo();
                    if(!response.isNull("data")){
                        responseVideo.code = 200;
                        responseVideo.error = "";
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Gson reads the object's JSON text, so only members that match fields of
                        // Video are kept.
                        responseVideo.currentVideo = new Gson().fromJson(jsonObject.toString(), Video.class);
                    }else{
                        responseVideo.code = 500;
                        responseVideo.error = "";
                    }
                } catch (JSONException e) {
                    responseVideo = null;
                }
                callback.onTaskComplete(responseVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for a single video. A nested "error" object gives 500 and its "message"; body
     * read failures give an empty message.
     */
    public Response.ErrorListener getVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFeed errorFeed = new GetResponseFeed();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFeed.error =   ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFeed.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFeed.error = "";
                            }else{
                                errorFeed.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFeed.code = 500;
                            errorFeed.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFeed.error = "";
                    }catch(Exception e){
                        errorFeed.error = "";
                    }
                }
                callback.onTaskError(errorFeed);
            }
        };
        return errorListener;
    }

    /**
     * Reads four flags from the "data" object: "clapped", "favourites", "reported" and "shared".
     * Each must be present and boolean-like: getBoolean accepts true/false and the strings
     * "true"/"false", and throws on anything else, which turns the whole result into null.
     */
    public Response.Listener<JSONObject> getStatisticVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseStatisticVideo responseStatisticVideo = null;
                try {
                    responseStatisticVideo = new GetResponseStatisticVideo();
                    if(!response.isNull("data")){
                        responseStatisticVideo.code = 200;
                        responseStatisticVideo.error = "";

                        JSONObject json = response.getJSONObject("data");
                        // Example:
                        // {"data":{"clapped":true,"favourites":false,"reported":false,"shared":"true"}}
                        // gives isClapped true, isFavourite false, isReported false and isShared
                        // true.
                        responseStatisticVideo.isClapped = json.getBoolean("clapped");
                        responseStatisticVideo.isFavourite = json.getBoolean("favourites");
                        responseStatisticVideo.isReported = json.getBoolean("reported");
                        responseStatisticVideo.isShared = json.getBoolean("shared");
                    }else{
                        responseStatisticVideo.code = 500;
                        responseStatisticVideo.error = "";
                    }
                } catch (JSONException e) {
                    responseStatisticVideo = null;
                }
                callback.onTaskComplete(responseStatisticVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for the video statistics call. A timeout or lost connection gets a localized
     * string, and a server "error" object adds code 500.
     */
    public Response.ErrorListener getStatisticVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseStatisticVideo errorStatisticVideo = new GetResponseStatisticVideo();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorStatisticVideo.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorStatisticVideo.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorStatisticVideo.error = "";
                            }else{
                                errorStatisticVideo.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorStatisticVideo.code = 500;
                            errorStatisticVideo.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorStatisticVideo.error = "";
                    }catch(Exception e){
                        errorStatisticVideo.error = "";
                    }
                }
                callback.onTaskError(errorStatisticVideo);
            }
        };
        return errorListener;
    }

    /**
     * Echoes the request's isAdded flag into isAdd, so the caller knows whether a clap was being
     * added or removed without keeping its own state. The reply's "data" is only checked for
     * presence.
     */
    public Response.Listener<JSONObject> getClapVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestClapVideo requestClapVideo){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseClapVideo responseClapVideo = new GetResponseClapVideo();
                responseClapVideo.isAdd = requestClapVideo.isAdded;
                if(!response.isNull("data")){
                    responseClapVideo.code = 200;
                    responseClapVideo.error = "";
                }else{
                    responseClapVideo.code = 500;
                    responseClapVideo.error = "";
                }
                callback.onTaskComplete(responseClapVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for a clap. It also echoes isAdded from the request, which lets the caller undo
     * the matching local change when the request fails.
     */
    public Response.ErrorListener getClapVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestClapVideo requestClapVideo){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseClapVideo errorClapVideo = new GetResponseClapVideo();
                // Set before the failure type is examined, so isAdd is filled in on every path,
                // including timeouts.
                errorClapVideo.isAdd = requestClapVideo.isAdded;
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorClapVideo.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorClapVideo.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorClapVideo.error = "";
                            }else{
                                errorClapVideo.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorClapVideo.code = 500;
                            errorClapVideo.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorClapVideo.error = "";
                    }catch(Exception e){
                        errorClapVideo.error = "";
                    }
                }
                callback.onTaskError(errorClapVideo);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the share reply has "data"; the result is 200 or 500 through
     * onTaskComplete.
     */
    public Response.Listener<JSONObject> getShareVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseShareVideo responseShareVideo = new GetResponseShareVideo();
                if(!response.isNull("data")){
                    responseShareVideo.code = 200;
                    responseShareVideo.error = "";
                }else{
                    responseShareVideo.code = 500;
                    responseShareVideo.error = "";
                }
                callback.onTaskComplete(responseShareVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for sharing. A nested "error" object gives 500 and its "message"; an unreadable
     * body gives an empty message.
     */
    public Response.ErrorListener getShareVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseShareVideo errorShareVideo = new GetResponseShareVideo();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorShareVideo.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorShareVideo.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorShareVideo.error = "";
                            }else{
                                errorShareVideo.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorShareVideo.code = 500;
                            errorShareVideo.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorShareVideo.error = "";
                    }catch(Exception e){
                        errorShareVideo.error = "";
                    }
                }
                callback.onTaskError(errorShareVideo);
            }
        };
        return errorListener;
    }

    /**
     * Same pattern as the clap listener: isAdd comes from the GetRequestFavouriteVideo, so the
     * caller learns whether the favourite was being set or cleared. Only the presence of "data" is
     * checked.
     */
    public Response.Listener<JSONObject> getFavouriteVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestFavouriteVideo requestFavouriteVideo){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFavouriteVideo responseFavouriteVideo = new GetResponseFavouriteVideo();
                responseFavouriteVideo.isAdd = requestFavouriteVideo.isAdded;
                if(!response.isNull("data")){
                    responseFavouriteVideo.code = 200;
                    responseFavouriteVideo.error = "";
                }else{
                    responseFavouriteVideo.code = 500;
                    responseFavouriteVideo.error = "";
                }
                callback.onTaskComplete(responseFavouriteVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for a favourite change. isAdd is copied from the request before any branch, so
     * the caller can revert its local state on every kind of failure.
     */
    public Response.ErrorListener getFavouriteVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestFavouriteVideo requestFavouriteVideo){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFavouriteVideo errorFavouriteVideo = new GetResponseFavouriteVideo();
                errorFavouriteVideo.isAdd = requestFavouriteVideo.isAdded;
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFavouriteVideo.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFavouriteVideo.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFavouriteVideo.error = "";
                            }else{
                                errorFavouriteVideo.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFavouriteVideo.code = 500;
                            errorFavouriteVideo.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFavouriteVideo.error = "";
                    }catch(Exception e){
                        errorFavouriteVideo.error = "";
                    }
                }
                callback.onTaskError(errorFavouriteVideo);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the report reply has "data"; nothing from the reply is stored.
     */
    public Response.Listener<JSONObject> getReportResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseReport responseReport = new GetResponseReport();
                if(!response.isNull("data")){
                    responseReport.code = 200;
                    responseReport.error = "";
                }else{
                    responseReport.code = 500;
                    responseReport.error = "";
                }
                callback.onTaskComplete(responseReport);
            }
        };
        return successListener;
    }
    /**
     * Error path for reporting a video. Example: {"error":{"message":"Already reported"}} gives
     * code 500 with that text; a body with neither member gives an empty message.
     */
    public Response.ErrorListener getReportResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseReport errorReport = new GetResponseReport();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorReport.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorReport.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorReport.error = "";
                            }else{
                                errorReport.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorReport.code = 500;
                            errorReport.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorReport.error = "";
                    }catch(Exception e){
                        errorReport.error = "";
                    }
                }
                callback.onTaskError(errorReport);
            }
        };
        return errorListener;
    }

    /**
     * Builds Comment objects from the "data" array. Each comment gets its text from "content", its
     * date from "elapsed_time", and a User with only firstname, id and, when present, the image
     * URL from the nested "user". Any missing required member throws, and the callback then gets
     * null instead of a partial list.
     */
    public Response.Listener<JSONObject> getVideoCommentResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseComment responseComment = null;
                try {
                    responseComment = new GetResponseComment();
                    if(!response.isNull("data")){
                        responseComment.code = 200;
                        responseComment.error = "";
                        JSONArray jcomments = response.getJSONArray("data");
                        for(int i=0; i<jcomments.length(); i++){
                            JSONObject jComment = jcomments.getJSONObject(i);
                            Comment comment = new Comment();
                            // The user is created here because the lines below fill it in through
                            // getUser().
                            comment.setUser(new User());
                            comment.setMessage(jComment.getString("content"));
                            comment.setDate(jComment.getString("elapsed_time"));

                            JSONObject jUser = jComment.getJSONObject("user");
                            comment.getUser().setFirstname(jUser.getString("firstname"));
                            comment.getUser().setId(jUser.getInt("id"));
                            // The image URL is optional: a null or absent "s3_image_url" leaves
                            // the User's own default in place instead of throwing.
                            if(!jUser.isNull("s3_image_url")){
                                comment.getUser().setS3_image_url(jUser.getString("s3_image_url"));
                            }

                            // Comments are added in the order of the "data" array; no sorting
                            // happens here.
                            responseComment.comments.add(comment);
                        }
                    }else{
                        responseComment.code = 500;
                        responseComment.error = "";
                    }
                } catch (JSONException e) {
                    responseComment = null;
                }
                callback.onTaskComplete(responseComment);
            }
        };
        return successListener;
    }
    /**
     * Error path for loading comments. A nested "error" object sets code 500. Other outcomes only
     * set a message, and both catch blocks leave it empty.
     */
    public Response.ErrorListener getVideoCommentResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseComment errorComment = new GetResponseComment();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorComment.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorComment.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorComment.error = "";
                            }else{
                                errorComment.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorComment.code = 500;
                            errorComment.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorComment.error = "";
                    }catch(Exception e){
                        errorComment.error = "";
                    }
                }
                callback.onTaskError(errorComment);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the new comment reply has "data". The created comment is not parsed, so
     * the caller has to reload the list to show it.
     */
    public Response.Listener<JSONObject> getVideoPutCommentResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSendComment responseSendComment = new GetResponseSendComment();
                if(!response.isNull("data")){
                    responseSendComment.code = 200;
                    responseSendComment.error = "";
                }else{
                    responseSendComment.code = 500;
                    responseSendComment.error = "";
                }
                callback.onTaskComplete(responseSendComment);
            }
        };
        return successListener;
    }
    /**
     * Error path for posting a comment. Timeouts and lost connections use localized strings; a
     * nested "error" object gives 500 and its "message".
     */
    public Response.ErrorListener getVideoPutCommentResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSendComment errorSendComment = new GetResponseSendComment();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSendComment.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSendComment.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSendComment.error = "";
                            }else{
                                errorSendComment.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorSendComment.code = 500;
                            errorSendComment.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSendComment.error = "";
                    }catch(Exception e){
                        errorSendComment.error = "";
                    }
                }
                callback.onTaskError(errorSendComment);
            }
        };
        return errorListener;
    }

    /**
     * Parses a user profile from "data" into responseProfile.user. When the request's isMine flag
     * is set, the same data also replaces EchoApp.currentUser, gets the current
     * EchoApp.accessToken attached, and is saved under "user". The profile is parsed twice with
     * Gson, so the static user and the returned user are separate objects.
     */
    public Response.Listener<JSONObject> getProfileResponseListener(final Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestProfile getRequest){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseProfile responseProfile = null;
                try {
                    responseProfile = new GetResponseProfile();
                    if(!response.isNull("data")){
                        responseProfile.code = 200;
                        responseProfile.error = "";

                        if(getRequest.isMine){
                            if(EchoApp.currentUser == null){
                                EchoApp.currentUser = new User();
                            }
                            // getString returns the JSON text of the "data" object, which Gson
                            // turns into a fresh User; fields the reply omits get Gson's defaults
                            // rather than keeping earlier values.
                            EchoApp.currentUser = new Gson().fromJson(response.getString("data"), User.class);
                            EchoApp.currentUser.setAccess_token(EchoApp.accessToken);

                            SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user", new Gson().toJson(EchoApp.currentUser));
                            editor.commit();
                        }
                        // The returned profile has no access token attached; only the copy kept in
                        // EchoApp gets one.
                        responseProfile.user = new User();
                        responseProfile.user = new Gson().fromJson(response.getString("data"), User.class);
                    }else{
                        responseProfile.code = 500;
                        responseProfile.error = "";
                    }
                    // The callback is reached only through this line, inside the try.
                    callback.onTaskComplete(responseProfile);
                } catch (JSONException e) {}
            }
        };
        return successListener;
    }
    /**
     * Error path for a profile. A nested "error" object gives 500 and its "message", the "errors"
     * form gives its text, and any exception gives an empty message.
     */
    public Response.ErrorListener getProfileResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseProfile errorProfile = new GetResponseProfile();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorProfile.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorProfile.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorProfile.error = "";
                            }else{
                                errorProfile.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorProfile.code = 500;
                            errorProfile.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorProfile.error = "";
                    }catch(Exception e){
                        errorProfile.error = "";
                    }
                }
                callback.onTaskError(errorProfile);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the deletion reply has "data". Local lists that still hold the deleted
     * video are not touched here.
     */
    public Response.Listener<JSONObject> getDeleteMyVideoResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseDeleteVideo responseDeleteVideo = new GetResponseDeleteVideo();
                if(!response.isNull("data")){
                    responseDeleteVideo.code = 200;
                    responseDeleteVideo.error = "";
                }else{
                    responseDeleteVideo.code = 500;
                    responseDeleteVideo.error = "";
                }
                callback.onTaskComplete(responseDeleteVideo);
            }
        };
        return successListener;
    }
    /**
     * Error path for deleting a video. A JSONException's message becomes the user-facing error;
     * other exceptions, such as a missing networkResponse, leave it empty.
     */
    public Response.ErrorListener getDeleteMyVideoResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseDeleteVideo errorDeleteVideo = new GetResponseDeleteVideo();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorDeleteVideo.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorDeleteVideo.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorDeleteVideo.error = "";
                            }else{
                                errorDeleteVideo.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorDeleteVideo.code = 500;
                            errorDeleteVideo.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorDeleteVideo.error = e.getMessage();
                    }catch(Exception e){
                        errorDeleteVideo.error = "";
                    }
                }
                callback.onTaskError(errorDeleteVideo);
            }
        };
        return errorListener;
    }

    /**
     * Builds fan users from the "data" array with id and firstname, plus the optional image URL,
     * artist type and spectator role. For both nested types, code and name are filled from the
     * same "name" member, and only the id is read separately. A missing "id" or "firstname" throws
     * and makes the whole result null.
     */
    public Response.Listener<JSONObject> getFansResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFan responseFan = null;
                try {
                    responseFan = new GetResponseFan();
                    if(!response.isNull("data")){
                        responseFan.code = 200;
                        responseFan.error = "";
                        JSONArray jFans = response.getJSONArray("data");
                        for(int i=0; i<jFans.length(); i++){
                            JSONObject jUser = jFans.getJSONObject(i);
                            User user = new User();
                            user.setId(jUser.getInt("id"));
                            user.setFirstname(jUser.getString("firstname"));
                            if(!jUser.isNull("s3_image_url")){
                                user.setS3_image_url(jUser.getString("s3_image_url"));
                            }
                            // A null or absent "artist_type" leaves the user without one; an
                            // object is turned into an ArtistType with "id" and "name" required.
                            if(!jUser.isNull("artist_type")){
                                JSONObject jArtist = jUser.getJSONObject("artist_type");
                                ArtistType artistType = new ArtistType();
                                artistType.setId(jArtist.getInt("id"));
                                // Example: "artist_type":{"id":3,"name":"band"} gives an
                                // ArtistType with id 3 and both code and name "band".
                                artistType.setCode(jArtist.getString("name"));
                                artistType.setName(jArtist.getString("name"));
                                user.setArtist_type(artistType);
                            }
                            // Handled the same way as the artist type, and independently of it, so
                            // a user can end up with both, either or neither.
                            if(!jUser.isNull("spectator_role")){
                                JSONObject jSpectatorRole = jUser.getJSONObject("spectator_role");
                                SpectatorRole spectatorRole = new SpectatorRole();
                                spectatorRole.setId(jSpectatorRole.getInt("id"));
                                spectatorRole.setCode(jSpectatorRole.getString("name"));
                                spectatorRole.setName(jSpectatorRole.getString("name"));
                                user.setSpectator_role(spectatorRole);
                            }
                            responseFan.fans.add(user);
                        }
                    }else{
                        responseFan.code = 500;
                        responseFan.error = "";
                    }
                } catch (JSONException e) {
                    responseFan = null;
                }
                callback.onTaskComplete(responseFan);
            }
        };
        return successListener;
    }
    /**
     * Error path for the fan list. Network failures use localized strings; a server "error" object
     * gives 500 with its "message".
     */
    public Response.ErrorListener getFansResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFan errorFan = new GetResponseFan();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFan.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFan.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFan.error = "";
                            }else{
                                errorFan.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFan.code = 500;
                            errorFan.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFan.error = "";
                    }catch(Exception e){
                        errorFan.error = "";
                    }
                }
                callback.onTaskError(errorFan);
            }
        };
        return errorListener;
    }

    /**
     * Parses the followed users exactly as the fan listener does, reading spectator role before
     * artist type, and adds them to the response's fans list. Missing "id" or "firstname" in any
     * element makes the whole result null.
     */
    public Response.Listener<JSONObject> getFollowingResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFollow responseFollow = null;
                try {
                    responseFollow = new GetResponseFollow();
                    if(!response.isNull("data")){
                        responseFollow.code = 200;
                        responseFollow.error = "";
                        JSONArray jFans = response.getJSONArray("data");
                        for(int i=0; i<jFans.length(); i++){
                            JSONObject jUser = jFans.getJSONObject(i);
                            User user = new User();
                            user.setId(jUser.getInt("id"));
                            user.setFirstname(jUser.getString("firstname"));
                            if(!jUser.isNull("s3_image_url")){
                                user.setS3_image_url(jUser.getString("s3_image_url"));
                            }
                            // Optional: only a non-null "spectator_role" object is read, and its
                            // "name" fills both code and name.
                            if(!jUser.isNull("spectator_role")){
                                JSONObject jSpectator = jUser.getJSONObject("spectator_role");
                                SpectatorRole spectatorRole = new SpectatorRole();
                                spectatorRole.setId(jSpectator.getInt("id"));
                                spectatorRole.setCode(jSpectator.getString("name"));
                                spectatorRole.setName(jSpectator.getString("name"));
                                user.setSpectator_role(spectatorRole);
                            }
                            if(!jUser.isNull("artist_type")){
                                JSONObject jArtist = jUser.getJSONObject("artist_type");
                                ArtistType artistType = new ArtistType();
                                artistType.setId(jArtist.getInt("id"));
                                artistType.setCode(jArtist.getString("name"));
                                artistType.setName(jArtist.getString("name"));
                                user.setArtist_type(artistType);
                            }
                            responseFollow.fans.add(user);
                        }
                    }else{
                        responseFollow.code = 500;
                        responseFollow.error = "";
                    }
                } catch (JSONException e) {
                    responseFollow = null;
                }
                callback.onTaskComplete(responseFollow);
            }
        };
        return successListener;
    }
    /**
     * Error path for the following list. The body is read only for errors other than a timeout or
     * lost connection, and any failure while reading it leaves an empty message.
     */
    public Response.ErrorListener getFollowingResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFollow errorFollow = new GetResponseFollow();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFollow.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFollow.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFollow.error = "";
                            }else{
                                errorFollow.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFollow.code = 500;
                            errorFollow.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFollow.error = "";
                    }catch(Exception e){
                        errorFollow.error = "";
                    }
                }
                callback.onTaskError(errorFollow);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the bio update reply has "data". EchoApp.currentUser is not changed
     * here, so any local copy of the bio must be updated by the caller.
     */
    public Response.Listener<JSONObject> getPutUpdateBioResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUpdateBio responseUpdateBio = new GetResponseUpdateBio();
                if(!response.isNull("data")){
                    responseUpdateBio.code = 200;
                    responseUpdateBio.error = "";
                }else{
                    responseUpdateBio.code = 500;
                    responseUpdateBio.error = "";
                }
                callback.onTaskComplete(responseUpdateBio);
            }
        };
        return successListener;
    }
    /**
     * Error path for the bio update. Example: {"errors":"Too long"} gives "Too long" with the code
     * unchanged; {"error":{"message":"Too long"}} gives the same text with code 500.
     */
    public Response.ErrorListener getPutUpdateBioResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUpdateBio errorUpdateBio = new GetResponseUpdateBio();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUpdateBio.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUpdateBio.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUpdateBio.error = "";
                            }else{
                                errorUpdateBio.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUpdateBio.code = 500;
                            errorUpdateBio.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUpdateBio.error = "";
                    }catch(Exception e){
                        errorUpdateBio.error = "";
                    }
                }
                callback.onTaskError(errorUpdateBio);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the follow reply has "data". EchoApp.followed is not updated here; the
     * settings listener is what refreshes that array.
     */
    public Response.Listener<JSONObject> getAddFollowResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseAddFollow responseAddFollow = new GetResponseAddFollow();
                if(!response.isNull("data")){
                    responseAddFollow.code = 200;
                    responseAddFollow.error = "";
                }else{
                    responseAddFollow.code = 500;
                    responseAddFollow.error = "";
                }
                callback.onTaskComplete(responseAddFollow);
            }
        };
        return successListener;
    }
    /**
     * Error path for following a user. A nested "error" object sets 500, and both catch blocks
     * leave an empty message.
     */
    public Response.ErrorListener getAddFollowResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseAddFollow errorAddFollow = new GetResponseAddFollow();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorAddFollow.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorAddFollow.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorAddFollow.error = "";
                            }else{
                                errorAddFollow.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorAddFollow.code = 500;
                            errorAddFollow.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorAddFollow.error = "";
                    }catch(Exception e){
                        errorAddFollow.error = "";
                    }
                }
                callback.onTaskError(errorAddFollow);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the password change reply has "data". The stored token and preferences
     * are left untouched.
     */
    public Response.Listener<JSONObject> getPutPasswordResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUpdatePassword responseUpdatePassword = new GetResponseUpdatePassword();
                if(!response.isNull("data")){
                    responseUpdatePassword.code = 200;
                    responseUpdatePassword.error = "";
                }else{
                    responseUpdatePassword.code = 500;
                    responseUpdatePassword.error = "";
                }
                callback.onTaskComplete(responseUpdatePassword);
            }
        };
        return successListener;
    }
    /**
     * Error path for the password change. Unlike the password listener, it uses the
     * error_network_timeout and error_network strings and code 500 for a server "error" object.
     */
    public Response.ErrorListener getPutPasswordResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUpdatePassword errorUpdatePassword = new GetResponseUpdatePassword();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUpdatePassword.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUpdatePassword.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUpdatePassword.error = "";
                            }else{
                                errorUpdatePassword.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUpdatePassword.code = 500;
                            errorUpdatePassword.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUpdatePassword.error = "";
                    }catch(Exception e){
                        errorUpdatePassword.error = "";
                    }
                }
                callback.onTaskError(errorUpdatePassword);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the city update reply has "data"; nothing is saved locally.
     */
    public Response.Listener<JSONObject> getPutCityResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUpdateCity responseUpdateCity = new GetResponseUpdateCity();
                if(!response.isNull("data")){
                    responseUpdateCity.code = 200;
                    responseUpdateCity.error = "";
                }else{
                    responseUpdateCity.code = 500;
                    responseUpdateCity.error = "";
                }
                callback.onTaskComplete(responseUpdateCity);
            }
        };
        return successListener;
    }
    /**
     * Error path for the city update. The message comes from "error.message", then "errors", and
     * is empty when neither is present or the body cannot be read.
     */
    public Response.ErrorListener getPutCityResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUpdateCity errorUpdateCity = new GetResponseUpdateCity();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUpdateCity.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUpdateCity.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUpdateCity.error = "";
                            }else{
                                errorUpdateCity.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUpdateCity.code = 500;
                            errorUpdateCity.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUpdateCity.error = "";
                    }catch(Exception e){
                        errorUpdateCity.error = "";
                    }
                }
                callback.onTaskError(errorUpdateCity);
            }
        };
        return errorListener;
    }

    /**
     * Builds Faq entries from the "data" array: the title comes from "name" and the description
     * from "description". Both must be present in every element, or the whole result becomes null.
     */
    public Response.Listener<JSONObject> getFaqResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseFaq responseFaq = null;
                try {
                    responseFaq = new GetResponseFaq();
                    if(!response.isNull("data")){
                        responseFaq.code = 200;
                        responseFaq.error = "";
                        JSONArray jfaqs = response.getJSONArray("data");
                        for(int i=0; i<jfaqs.length(); i++){
                            JSONObject jFaq = jfaqs.getJSONObject(i);
                            Faq faq = new Faq();
                            // Example: {"name":"How to upload?","description":"Tap +"} gives a Faq
                            // titled "How to upload?" with description "Tap +".
                            faq.setTitle(jFaq.getString("name"));
                            faq.setDescription(jFaq.getString("description"));
                            responseFaq.faqs.add(faq);
                        }
                    }else{
                        responseFaq.code = 500;
                        responseFaq.error = "";
                    }
                } catch (JSONException e) {
                    responseFaq = null;
                }
                callback.onTaskComplete(responseFaq);
            }
        };
        return successListener;
    }
    /**
     * Error path for the FAQ list. A nested "error" object gives code 500 with its "message".
     */
    public Response.ErrorListener getFaqResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseFaq errorFaq = new GetResponseFaq();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorFaq.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorFaq.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorFaq.error = "";
                            }else{
                                errorFaq.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorFaq.code = 500;
                            errorFaq.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorFaq.error = "";
                    }catch(Exception e){
                        errorFaq.error = "";
                    }
                }
                callback.onTaskError(errorFaq);
            }
        };
        return errorListener;
    }

    /**
     * Splits a combined search reply into two lists: "data.video" entries become Video objects in
     * videos, and "data.user" entries become User objects in artists. Both arrays must exist, even
     * if empty; a missing one throws and makes the result null.
     */
    public Response.Listener<JSONObject> getSearchResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSearch responseSearch = null;
                try {
                    responseSearch = new GetResponseSearch();
                    if(!response.isNull("data")){
                        responseSearch.code = 200;
                        responseSearch.error = "";
                        JSONObject jSearch = response.getJSONObject("data");
                        JSONArray jVideos = jSearch.getJSONArray("video");
                        for(int i = 0; i<jVideos.length(); i++){
                            // Each element is converted to text and back through Gson, so every
                            // Video is built only from members named like its fields.
                            Video video = new Gson().fromJson(jVideos.getJSONObject(i).toString(), Video.class);
                            responseSearch.videos.add(video);
                        }
                        // Read only after every video has parsed, so a failure here still ends in
                        // a null result with the videos discarded.
                        JSONArray jArtists = jSearch.getJSONArray("user");
                        for(int i = 0; i<jArtists.length(); i++){
                            User user = new Gson().fromJson(jArtists.getJSONObject(i).toString(), User.class);
                            responseSearch.artists.add(user);
                        }
                    }else{
                        responseSearch.code = 500;
                        responseSearch.error = "";
                    }
                } catch (JSONException e) {
                    responseSearch = null;
                }
                callback.onTaskComplete(responseSearch);
            }
        };
        return successListener;
    }
    /**
     * Error path for the combined search. Timeouts and lost connections use localized strings;
     * server bodies follow the "error.message", then "errors", order.
     */
    public Response.ErrorListener getSearchResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSearch errorSearch = new GetResponseSearch();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSearch.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSearch.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSearch.error = "";
                            }else{
                                errorSearch.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorSearch.code = 500;
                            errorSearch.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSearch.error = "";
                    }catch(Exception e){
                        errorSearch.error = "";
                    }
                }
                callback.onTaskError(errorSearch);
            }
        };
        return errorListener;
    }

    /**
     * Fills a single result list chosen by the request's type, and copies that type into the
     * response so the caller knows which list to read. The "data" array is read even when the type
     * matches neither branch.
     */
    public Response.Listener<JSONObject> getSearchTypeResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestSearchType requestSearchType){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSearchType responseSearchType = null;
                try {
                    responseSearchType = new GetResponseSearchType();
                    if(!response.isNull("data")){
                        responseSearchType.code = 200;
                        responseSearchType.error = "";
                        JSONArray jSearchType = response.getJSONArray("data");
                        // "v" fills videos and "s" fills artists. Any other type leaves both lists
                        // empty but still reports 200.
                        if(requestSearchType.type.equals("v")){
                            for(int i = 0; i<jSearchType.length(); i++){
                                Video video = new Gson().fromJson(jSearchType.getJSONObject(i).toString(), Video.class);
                                responseSearchType.videos.add(video);
                            }
                        }else if(requestSearchType.type.equals("s")){
                            for(int i = 0; i<jSearchType.length(); i++){
                                User user = new Gson().fromJson(jSearchType.getJSONObject(i).toString(), User.class);
                                responseSearchType.artists.add(user);
                            }
                        }
                        // Set only on the success path; the missing-data and error paths leave the
                        // type as constructed.
                        responseSearchType.type = requestSearchType.type;
                    }else{
                        responseSearchType.code = 500;
                        responseSearchType.error = "";
                    }
                } catch (JSONException e) {
                    responseSearchType = null;
                }
                callback.onTaskComplete(responseSearchType);
            }
        };
        return successListener;
    }
    /**
     * Error path for a typed search. The request is accepted but not read here, so the error
     * response carries no type.
     */
    public Response.ErrorListener getSearchTypeResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestSearchType requestSearchType){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSearchType errorSearchType = new GetResponseSearchType();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSearchType.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSearchType.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSearchType.error = "";
                            }else{
                                errorSearchType.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorSearchType.code = 500;
                            errorSearchType.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSearchType.error = "";
                    }catch(Exception e){
                        errorSearchType.error = "";
                    }
                }
                callback.onTaskError(errorSearchType);
            }
        };
        return errorListener;
    }

    /**
     * Splits the reply into "data.soloist" users, stored in artists, and "data.band" users, stored
     * in bands, both built with Gson. Both arrays are required; a missing one makes the result
     * null.
     */
    public Response.Listener<JSONObject> getAdSearchResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseAdSearch responseAdSearch = null;
                try {
                    responseAdSearch = new GetResponseAdSearch();
                    if(!response.isNull("data")){
                        responseAdSearch.code = 200;
                        responseAdSearch.error = "";
                        JSONObject jSearch = response.getJSONObject("data");
                        JSONArray jArtists = jSearch.getJSONArray("soloist");
                        for(int i = 0; i<jArtists.length(); i++){
                            User user = new Gson().fromJson(jArtists.getJSONObject(i).toString(), User.class);
                            responseAdSearch.artists.add(user);
                        }
                        // Example: "soloist":[{...}] and "band":[] give one artist and no bands,
                        // with code 200.
                        JSONArray jBands = jSearch.getJSONArray("band");
                        for(int i = 0; i<jBands.length(); i++){
                            User user = new Gson().fromJson(jBands.getJSONObject(i).toString(), User.class);
                            responseAdSearch.bands.add(user);
                        }
                    }else{
                        responseAdSearch.code = 500;
                        responseAdSearch.error = "";
                    }
                } catch (JSONException e) {
                    responseAdSearch = null;
                }
                callback.onTaskComplete(responseAdSearch);
            }
        };
        return successListener;
    }
    /**
     * Error path for the soloist and band search. A nested "error" object gives 500 and its
     * "message"; body read failures give an empty message.
     */
    public Response.ErrorListener getAdSearchResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseAdSearch errorAdSearch = new GetResponseAdSearch();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorAdSearch.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorAdSearch.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorAdSearch.error = "";
                            }else{
                                errorAdSearch.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorAdSearch.code = 500;
                            errorAdSearch.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorAdSearch.error = "";
                    }catch(Exception e){
                        errorAdSearch.error = "";
                    }
                }
                callback.onTaskError(errorAdSearch);
            }
        };
        return errorListener;
    }

    /**
     * Parses every "data" element into a User, whatever the type, and copies the request's type
     * into the response so the caller can tell which kind of list it received.
     */
    public Response.Listener<JSONObject> getAdSearchTypeResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback, final GetRequestAdSearchType requestSearchType){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseAdSearchType responseAdSearchType = null;
                try {
                    responseAdSearchType = new GetResponseAdSearchType();
                    if(!response.isNull("data")){
                        responseAdSearchType.code = 200;
                        responseAdSearchType.error = "";
                        JSONArray jSearchType = response.getJSONArray("data");
                        for(int i = 0; i<jSearchType.length(); i++){
                            User user = new Gson().fromJson(jSearchType.getJSONObject(i).toString(), User.class);
                            responseAdSearchType.users.add(user);
                        }
                        responseAdSearchType.type = requestSearchType.type;
                    }else{
                        responseAdSearchType.code = 500;
                        responseAdSearchType.error = "";
                    }
                } catch (JSONException e) {
                    responseAdSearchType = null;
                }
                callback.onTaskComplete(responseAdSearchType);
            }
        };
        return successListener;
    }
    /**
     * Error path for a typed soloist or band search. The response type is not set here, so callers
     * cannot read the requested type from a failure.
     */
    public Response.ErrorListener getAdSearchTypeResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseAdSearchType errorSearchType = new GetResponseAdSearchType();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSearchType.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSearchType.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSearchType.error = "";
                            }else{
                                errorSearchType.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorSearchType.code = 500;
                            errorSearchType.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSearchType.error = "";
                    }catch(Exception e){
                        errorSearchType.error = "";
                    }
                }
                callback.onTaskError(errorSearchType);
            }
        };
        return errorListener;
    }

    /**
     * Builds the list of users who clapped a video from the "data" array, reading only id,
     * firstname and the optional image URL from each element's nested "user".
     */
    public Response.Listener<JSONObject> getClapUserResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseClapUserVideo responseClapUser = null;
                try {
                    responseClapUser = new GetResponseClapUserVideo();
                    if(!response.isNull("data")){
                        responseClapUser.code = 200;
                        responseClapUser.error = "";
                        JSONArray jClaps = response.getJSONArray("data");
                        for(int i=0; i<jClaps.length(); i++){
                            JSONObject jClap = jClaps.getJSONObject(i);
                            // Each array element wraps the user under "user"; a bare user object
                            // without that member throws and makes the result null.
                            JSONObject jUser = jClap.getJSONObject("user");
                            User user = new User();
                            user.setId(jUser.getInt("id"));
                            user.setFirstname(jUser.getString("firstname"));
                            if(!jUser.isNull("s3_image_url")){
                                user.setS3_image_url(jUser.getString("s3_image_url"));
                            }
                            responseClapUser.users.add(user);
                        }
                    }else{
                        responseClapUser.code = 500;
                        responseClapUser.error = "";
                    }
                } catch (JSONException e) {
                    responseClapUser = null;
                }
                callback.onTaskComplete(responseClapUser);
            }
        };
        return successListener;
    }
    /**
     * Error path for the list of users who clapped. A server "error" object gives 500 with its
     * "message", and both catch blocks leave an empty message.
     */
    public Response.ErrorListener getClapUserTypeResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseClapUserVideo errorClapUser = new GetResponseClapUserVideo();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorClapUser.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorClapUser.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorClapUser.error = "";
                            }else{
                                errorClapUser.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorClapUser.code = 500;
                            errorClapUser.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorClapUser.error = "";
                    }catch(Exception e){
                        errorClapUser.error = "";
                    }
                }
                callback.onTaskError(errorClapUser);
            }
        };
        return errorListener;
    }

    /**
     * Builds MessageGroup entries from the "data" array. Each needs "owner" and "linked" objects,
     * which become ShortUser through Gson, plus "elapsed_time", "id", "message_read" and
     * "content". The list is set on the response only after every element parsed.
     */
    public Response.Listener<JSONObject> getInboxMessageGroupsResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseInboxMessageGroup responseInboxMessageGroup = null;
                try {
                    responseInboxMessageGroup = new GetResponseInboxMessageGroup();
                    if(!response.isNull("data")){
                        responseInboxMessageGroup.code = 200;
                        responseInboxMessageGroup.error = "";
                        JSONArray jMessageGroup = response.getJSONArray("data");
                        ArrayList<MessageGroup> messageGroupList = new ArrayList<MessageGroup>();
                        for(int i=0; i<jMessageGroup.length(); i++){
                            JSONObject jObj = jMessageGroup.getJSONObject(i);
                            JSONObject jOwner = jObj.getJSONObject("owner");
                            JSONObject jLinked = jObj.getJSONObject("linked");
                            ShortUser owner = new Gson().fromJson(jOwner.toString(), ShortUser.class);
                            ShortUser linked = new Gson().fromJson(jLinked.toString(), ShortUser.class);
                            MessageGroup messageGroup = new MessageGroup();
                            messageGroup.setElapsed_time(jObj.getString("elapsed_time"));
                            messageGroup.setId(jObj.getInt("id"));
                            // getBoolean also accepts the strings "true" and "false"; any other
                            // value throws and discards the whole list.
                            messageGroup.setMessage_read(jObj.getBoolean("message_read"));
                            messageGroup.setOwner(owner);
                            messageGroup.setLinked(linked);
                            messageGroup.setContent(jObj.getString("content"));
                            messageGroupList.add(messageGroup);
                        }
                        responseInboxMessageGroup.setMessageGroupList(messageGroupList);
                    }else{
                        responseInboxMessageGroup.code = 500;
                        responseInboxMessageGroup.error = "";
                    }
                } catch (JSONException e) {
                    responseInboxMessageGroup = null;
                }
                callback.onTaskComplete(responseInboxMessageGroup);
            }
        };
        return successListener;
    }
    /**
     * Error path for the conversation list. A timeout or lost connection gives a localized string;
     * a server "error" object adds code 500.
     */
    public Response.ErrorListener getInboxMessageGroupsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseInboxMessageGroup errorInboxMessageGroup = new GetResponseInboxMessageGroup();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorInboxMessageGroup.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorInboxMessageGroup.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorInboxMessageGroup.error = "";
                            }else{
                                errorInboxMessageGroup.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorInboxMessageGroup.code = 500;
                            errorInboxMessageGroup.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorInboxMessageGroup.error = "";
                    }catch(Exception e){
                        errorInboxMessageGroup.error = "";
                    }
                }
                callback.onTaskError(errorInboxMessageGroup);
            }
        };
        return errorListener;
    }

    /**
     * Builds Message entries from the "data" array. Each needs "sender" and "receiver" objects,
     * mapped to ShortUser, plus "elapsed_time", "day", "id" and "content". Order follows the
     * server array, and one malformed element makes the whole result null.
     */
    public Response.Listener<JSONObject> getInboxMessagesResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseInboxMessage responseInboxMessage = null;
                try {
                    responseInboxMessage = new GetResponseInboxMessage();
                    if(!response.isNull("data")){
                        responseInboxMessage.code = 200;
                        responseInboxMessage.error = "";
                        JSONArray jMessages = response.getJSONArray("data");
                        ArrayList<Message> messageList = new ArrayList<Message>();
                        for(int i=0; i<jMessages.length(); i++){
                            JSONObject jObj = jMessages.getJSONObject(i);
                            JSONObject jSender = jObj.getJSONObject("sender");
                            JSONObject jReceiver = jObj.getJSONObject("receiver");
                            ShortUser sender = new Gson().fromJson(jSender.toString(), ShortUser.class);
                            ShortUser receiver = new Gson().fromJson(jReceiver.toString(), ShortUser.class);
                            Message message = new Message();
                            message.setElapsed_time(jObj.getString("elapsed_time"));
                            // "day" is stored as the server sends it; nothing here groups or sorts
                            // messages by it.
                            message.setDay(jObj.getString("day"));
                            message.setId(jObj.getInt("id"));
                            message.setSender(sender);
                            message.setReceiver(receiver);
                            message.setContent(jObj.getString("content"));
                            messageList.add(message);
                        }
                        responseInboxMessage.setMessageList(messageList);
                    }else{
                        responseInboxMessage.code = 500;
                        responseInboxMessage.error = "";
                    }
                } catch (JSONException e) {
                    responseInboxMessage = null;
                }
                callback.onTaskComplete(responseInboxMessage);
            }
        };
        return successListener;
    }
    /**
     * Error path for the messages of a conversation. Both catch blocks give an empty message, and
     * a nested "error" object gives code 500.
     */
    public Response.ErrorListener getInboxMessagesResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseInboxMessage errorInboxMessage = new GetResponseInboxMessage();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorInboxMessage.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorInboxMessage.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorInboxMessage.error = "";
                            }else{
                                errorInboxMessage.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorInboxMessage.code = 500;
                            errorInboxMessage.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorInboxMessage.error = "";
                    }catch(Exception e){
                        errorInboxMessage.error = "";
                    }
                }
                callback.onTaskError(errorInboxMessage);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the conversation deletion reply has "data"; no local list is changed.
     */
    public Response.Listener<JSONObject> getDeleteMessageGroupResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseDeleteMessageGroup responseDeleteMessageGroup = new GetResponseDeleteMessageGroup();
                if(!response.isNull("data")){
                    responseDeleteMessageGroup.code = 200;
                    responseDeleteMessageGroup.error = "";
                }else{
                    responseDeleteMessageGroup.code = 500;
                    responseDeleteMessageGroup.error = "";
                }
                callback.onTaskComplete(responseDeleteMessageGroup);
            }
        };
        return successListener;
    }
    /**
     * Error path for deleting a conversation. A JSONException's text becomes the message, while
     * other exceptions, including a missing networkResponse, leave it empty.
     */
    public Response.ErrorListener getDeleteMessageGroupResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseDeleteMessageGroup errorDeleteMessageGroup = new GetResponseDeleteMessageGroup();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorDeleteMessageGroup.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorDeleteMessageGroup.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorDeleteMessageGroup.error = "";
                            }else{
                                errorDeleteMessageGroup.error = json.getString("errors");
                            }
                        }else{
                            json = json.getJSONObject("error");
                            errorDeleteMessageGroup.code = 500;
                            errorDeleteMessageGroup.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorDeleteMessageGroup.error = e.getMessage();
                    }catch(Exception e){
                        errorDeleteMessageGroup.error = "";
                    }
                }
                callback.onTaskError(errorDeleteMessageGroup);
            }
        };
        return errorListener;
    }

    /**
     * Parses the sent message echoed back in "data" into a Message with Gson and stores it with
     * setData, so the caller can add it to the conversation without reloading.
     */
    public Response.Listener<JSONObject> getSendMessageResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSendMessage responseSendMessage = null;
                try {
                    responseSendMessage = new GetResponseSendMessage();
                    if(!response.isNull("data")){
                        responseSendMessage.code = 200;
                        responseSendMessage.error = "";
                        // If "data" is not an object, getJSONObject throws and the callback gets
                        // null.
                        Message message = new Gson().fromJson(response.getJSONObject("data").toString(), Message.class);
                        responseSendMessage.setData(message);
                    }else{
                        responseSendMessage.code = 500;
                        responseSendMessage.error = "";
                    }
                } catch (JSONException e) {
                    responseSendMessage = null;
                }
                callback.onTaskComplete(responseSendMessage);
            }
        };
        return successListener;
    }
    /**
     * Error path for sending a message. A nested "error" object gives 500 with its "message"; a
     * JSONException passes the parser text on.
     */
    public Response.ErrorListener getSendMessageResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSendMessage errorSendMessage = new GetResponseSendMessage();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSendMessage.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSendMessage.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSendMessage.error = "";
                            }else{
                                errorSendMessage.error = json.getString("errors");
                            }
                        }else{
                            json = json.getJSONObject("error");
                            errorSendMessage.code = 500;
                            errorSendMessage.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSendMessage.error = e.getMessage();
                    }catch(Exception e){
                        errorSendMessage.error = "";
                    }
                }
                callback.onTaskError(errorSendMessage);
            }
        };
        return errorListener;
    }

    /**
     * When "data" is present, Gson maps the whole reply, not just "data", onto a new
     * GetResponseInboxNotification that replaces the default one. code and error are set
     * afterwards, so members of the same names in the reply cannot override them.
     */
    public Response.Listener<JSONObject> getInboxNotificationsResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseInboxNotification responseInboxNotification = new GetResponseInboxNotification();
                if(!response.isNull("data")){
                    responseInboxNotification = new Gson().fromJson(response.toString(), GetResponseInboxNotification.class);
                    responseInboxNotification.code = 200;
                    responseInboxNotification.error = "";
                }else{
                    responseInboxNotification.code = 500;
                    responseInboxNotification.error = "";
                }
                callback.onTaskComplete(responseInboxNotification);
            }
        };
        return successListener;
    }
    /**
     * Error path for the notification list. Example: a timeout gives the error_network_timeout
     * string; {"error":{"message":"Expired"}} gives code 500 with "Expired".
     */
    public Response.ErrorListener getInboxNotificationsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseInboxNotification errorInboxNotification = new GetResponseInboxNotification();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorInboxNotification.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorInboxNotification.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorInboxNotification.error = "";
                            }else{
                                errorInboxNotification.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorInboxNotification.code = 500;
                            errorInboxNotification.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorInboxNotification.error = "";
                    }catch(Exception e){
                        errorInboxNotification.error = "";
                    }
                }
                callback.onTaskError(errorInboxNotification);
            }
        };
        return errorListener;
    }

    /**
     * The callback may be null here, so the request can be sent as fire-and-forget; the reply is
     * then checked and dropped.
     */
    public Response.Listener<JSONObject> getSetNotificationAsReadResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSetNotificationAsRead responseSetNotificationAsRead = new GetResponseSetNotificationAsRead();
                if(!response.isNull("data")){
                    responseSetNotificationAsRead.code = 200;
                    responseSetNotificationAsRead.error = "";
                }else{
                    responseSetNotificationAsRead.code = 500;
                    responseSetNotificationAsRead.error = "";
                }
                // Without this check a caller that passes no callback would get a
                // NullPointerException from a listener, unlike the other factories, which require
                // a callback.
                if(callback!=null) {
                    callback.onTaskComplete(responseSetNotificationAsRead);
                }
            }
        };
        return successListener;
    }
    /**
     * Error path for marking a notification as read. The callback is again optional, and a
     * JSONException's text becomes the message.
     */
    public Response.ErrorListener getSetNotificationAsReadResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSetNotificationAsRead errorSetNotificationAsRead = new GetResponseSetNotificationAsRead();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSetNotificationAsRead.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSetNotificationAsRead.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSetNotificationAsRead.error = "";
                            }else{
                                errorSetNotificationAsRead.error = json.getString("errors");
                            }
                        }else{
                            json = json.getJSONObject("error");
                            errorSetNotificationAsRead.code = 500;
                            errorSetNotificationAsRead.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSetNotificationAsRead.error = e.getMessage();
                    }catch(Exception e){
                        errorSetNotificationAsRead.error = "";
                    }
                }
                // Skipped when no callback was given, so failures of a fire-and-forget request go
                // unreported.
                if(callback!=null) {
                    callback.onTaskError(errorSetNotificationAsRead);
                }
            }
        };
        return errorListener;
    }

    /**
     * Like the notification listener, maps the whole reply onto a fresh
     * GetResponseInboxUnreadCount with Gson. It then copies the notification unread count into
     * EchoApp.inboxCount, so other screens can read the latest count without a callback of their
     * own.
     */
    public Response.Listener<JSONObject> getCountUnreadInboxResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseInboxUnreadCount responseInboxUnreadCount = new GetResponseInboxUnreadCount();
                if(!response.isNull("data")){
                    responseInboxUnreadCount = new Gson().fromJson(response.toString(), GetResponseInboxUnreadCount.class);
                    // Updated only on the success path; a reply without "data" or a failed request
                    // leaves the previous EchoApp.inboxCount in place.
                    EchoApp.inboxCount = responseInboxUnreadCount.getNotificationUnreadCount();
                    responseInboxUnreadCount.code = 200;
                    responseInboxUnreadCount.error = "";
                }else{
                    responseInboxUnreadCount.code = 500;
                    responseInboxUnreadCount.error = "";
                }
                callback.onTaskComplete(responseInboxUnreadCount);
            }
        };
        return successListener;
    }
    /**
     * Error path for the unread count. It does not touch EchoApp.inboxCount and reports through
     * onTaskError with a message chosen by failure type.
     */
    public Response.ErrorListener getCountUnreadInboxResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseInboxUnreadCount errorInboxUnreadCount = new GetResponseInboxUnreadCount();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorInboxUnreadCount.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorInboxUnreadCount.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorInboxUnreadCount.error = "";
                            }else{
                                errorInboxUnreadCount.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorInboxUnreadCount.code = 500;
                            errorInboxUnreadCount.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorInboxUnreadCount.error = "";
                    }catch(Exception e){
                        errorInboxUnreadCount.error = "";
                    }
                }
                callback.onTaskError(errorInboxUnreadCount);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the collaboration setting reply has "data"; nothing is stored locally.
     */
    public Response.Listener<JSONObject> getPutUpdateCollaborationResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUpdateCollaboration responseUpdateCollaboration = new GetResponseUpdateCollaboration();
                if(!response.isNull("data")){
                    responseUpdateCollaboration.code = 200;
                    responseUpdateCollaboration.error = "";
                }else{
                    responseUpdateCollaboration.code = 500;
                    responseUpdateCollaboration.error = "";
                }
                callback.onTaskComplete(responseUpdateCollaboration);
            }
        };
        return successListener;
    }
    /**
     * Error path for the collaboration setting. A nested "error" object gives 500 and its
     * "message", and any read failure gives an empty message.
     */
    public Response.ErrorListener getPutUpdateCollaborationResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUpdateCollaboration errorUpdateCollaboration = new GetResponseUpdateCollaboration();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUpdateCollaboration.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUpdateCollaboration.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUpdateCollaboration.error = "";
                            }else{
                                errorUpdateCollaboration.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUpdateCollaboration.code = 500;
                            errorUpdateCollaboration.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUpdateCollaboration.error = "";
                    }catch(Exception e){
                        errorUpdateCollaboration.error = "";
                    }
                }
                callback.onTaskError(errorUpdateCollaboration);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the notification settings reply has "data"; neither EchoApp nor
     * preferences are changed.
     */
    public Response.Listener<JSONObject> getPutUpdateNotificationResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseUpdateNotification responseUpdateNotification = new GetResponseUpdateNotification();
                if(!response.isNull("data")){
                    responseUpdateNotification.code = 200;
                    responseUpdateNotification.error = "";
                }else{
                    responseUpdateNotification.code = 500;
                    responseUpdateNotification.error = "";
                }
                callback.onTaskComplete(responseUpdateNotification);
            }
        };
        return successListener;
    }
    /**
     * Error path for the notification settings. The server's "errors" value is shown as text when
     * there is no "error" object, and the code is left as constructed.
     */
    public Response.ErrorListener getPutUpdateNotificationResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseUpdateNotification errorUpdateNotification = new GetResponseUpdateNotification();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorUpdateNotification.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorUpdateNotification.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorUpdateNotification.error = "";
                            }else{
                                errorUpdateNotification.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorUpdateNotification.code = 500;
                            errorUpdateNotification.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorUpdateNotification.error = "";
                    }catch(Exception e){
                        errorUpdateNotification.error = "";
                    }
                }
                callback.onTaskError(errorUpdateNotification);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole reply onto a new GetResponseChallenges with Gson when "data" is present, then
     * sets code 200 and an empty error over whatever the reply contained.
     */
    public Response.Listener<JSONObject> getChallengesResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseChallenges responseChallenges = new GetResponseChallenges();
                if(!response.isNull("data")){
                    responseChallenges = new Gson().fromJson(response.toString(), GetResponseChallenges.class);
                    responseChallenges.code = 200;
                    responseChallenges.error = "";
                }else{
                    responseChallenges.code = 500;
                    responseChallenges.error = "";
                }
                callback.onTaskComplete(responseChallenges);
            }
        };
        return successListener;
    }
    /**
     * Error path for the challenge list. A nested "error" object gives 500 with its "message";
     * network failures use localized strings.
     */
    public Response.ErrorListener getChallengesResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseChallenges errorChallenges = new GetResponseChallenges();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorChallenges.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorChallenges.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorChallenges.error = "";
                            }else{
                                errorChallenges.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorChallenges.code = 500;
                            errorChallenges.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorChallenges.error = "";
                    }catch(Exception e){
                        errorChallenges.error = "";
                    }
                }
                callback.onTaskError(errorChallenges);
            }
        };
        return errorListener;
    }

    /**
     * Same whole-reply Gson mapping for a single challenge. A reply without "data" keeps the
     * default object and reports 500.
     */
    public Response.Listener<JSONObject> getChallengeResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseChallenge responseChallenge = new GetResponseChallenge();
                if(!response.isNull("data")){
                    responseChallenge = new Gson().fromJson(response.toString(), GetResponseChallenge.class);
                    responseChallenge.code = 200;
                    responseChallenge.error = "";
                }else{
                    responseChallenge.code = 500;
                    responseChallenge.error = "";
                }
                callback.onTaskComplete(responseChallenge);
            }
        };
        return successListener;
    }
    /**
     * Error path for a single challenge. Example: {"errors":"Closed"} gives "Closed" and keeps the
     * constructed code.
     */
    public Response.ErrorListener getChallengeResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseChallenge errorChallenge = new GetResponseChallenge();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorChallenge.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorChallenge.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorChallenge.error = "";
                            }else{
                                errorChallenge.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorChallenge.code = 500;
                            errorChallenge.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorChallenge.error = "";
                    }catch(Exception e){
                        errorChallenge.error = "";
                    }
                }
                callback.onTaskError(errorChallenge);
            }
        };
        return errorListener;
    }

    /**
     * Gson maps the whole reply onto GetResponseChallengeVideoList; code and error are set after
     * mapping, so the reply cannot change them.
     */
    public Response.Listener<JSONObject> getChallengeVideoListResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseChallengeVideoList responseChallengeVideoList = new GetResponseChallengeVideoList();
                if(!response.isNull("data")){
                    responseChallengeVideoList = new Gson().fromJson(response.toString(), GetResponseChallengeVideoList.class);
                    responseChallengeVideoList.code = 200;
                    responseChallengeVideoList.error = "";
                }else{
                    responseChallengeVideoList.code = 500;
                    responseChallengeVideoList.error = "";
                }
                callback.onTaskComplete(responseChallengeVideoList);
            }
        };
        return successListener;
    }
    /**
     * Error path for a challenge's video list. Both catch blocks leave an empty message.
     */
    public Response.ErrorListener getChallengeVideoListResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseChallengeVideoList errorChallengeVideoList = new GetResponseChallengeVideoList();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorChallengeVideoList.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorChallengeVideoList.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorChallengeVideoList.error = "";
                            }else{
                                errorChallengeVideoList.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorChallengeVideoList.code = 500;
                            errorChallengeVideoList.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorChallengeVideoList.error = "";
                    }catch(Exception e){
                        errorChallengeVideoList.error = "";
                    }
                }
                callback.onTaskError(errorChallengeVideoList);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole reply onto a fresh GetResponseRechargeList with Gson when "data" is present;
     * otherwise reports 500 on the default object.
     */
    public Response.Listener<JSONObject> getRechargeListResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseRechargeList responseRecharge = new GetResponseRechargeList();
                if(!response.isNull("data")){
                    responseRecharge = new Gson().fromJson(response.toString(), GetResponseRechargeList.class);
                    responseRecharge.code = 200;
                    responseRecharge.error = "";
                }else{
                    responseRecharge.code = 500;
                    responseRecharge.error = "";
                }
                callback.onTaskComplete(responseRecharge);
            }
        };
        return successListener;
    }
    /**
     * Error path for the recharge list. A nested "error" object gives code 500 and its "message".
     */
    public Response.ErrorListener getRechargeListResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseRechargeList errorRecharge = new GetResponseRechargeList();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorRecharge.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorRecharge.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorRecharge.error = "";
                            }else{
                                errorRecharge.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorRecharge.code = 500;
                            errorRecharge.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorRecharge.error = "";
                    }catch(Exception e){
                        errorRecharge.error = "";
                    }
                }
                callback.onTaskError(errorRecharge);
            }
        };
        return errorListener;
    }

    /**
     * When "data" is present, the result is the object Gson builds from the whole reply; when it
     * is absent, the default object with code 500 is sent.
     */
    public Response.Listener<JSONObject> getTrustInAppPurchaseResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseTrustInAppPurchase responseTrustInAppPurchase = new GetResponseTrustInAppPurchase();
                if(!response.isNull("data")){
                    responseTrustInAppPurchase.code = 200;
                    responseTrustInAppPurchase.error = "";
                    responseTrustInAppPurchase = new Gson().fromJson(response.toString(), GetResponseTrustInAppPurchase.class);
                }else{
                    responseTrustInAppPurchase.code = 500;
                    responseTrustInAppPurchase.error = "";
                }
                callback.onTaskComplete(responseTrustInAppPurchase);
            }
        };
        return successListener;
    }
    /**
     * Error path for the purchase check. A server "error" object gives code 404 here, where the
     * other money-related listeners use 500.
     */
    public Response.ErrorListener getTrustInAppPurchaseResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseTrustInAppPurchase errorTrustInAppPurchase = new GetResponseTrustInAppPurchase();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorTrustInAppPurchase.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorTrustInAppPurchase.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorTrustInAppPurchase.error = "";
                            }else{
                                errorTrustInAppPurchase.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorTrustInAppPurchase.code = 404;
                            errorTrustInAppPurchase.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorTrustInAppPurchase.error = "";
                    }catch(Exception e){
                        errorTrustInAppPurchase.error = "";
                    }
                }
                callback.onTaskError(errorTrustInAppPurchase);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole reply onto GetResponseIncome with Gson, then sets code 200 and an empty
     * error; a reply without "data" gives 500.
     */
    public Response.Listener<JSONObject> getIncomeResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseIncome responseIncome = new GetResponseIncome();
                if(!response.isNull("data")){
                    responseIncome = new Gson().fromJson(response.toString(), GetResponseIncome.class);
                    responseIncome.code = 200;
                    responseIncome.error = "";
                }else{
                    responseIncome.code = 500;
                    responseIncome.error = "";
                }
                callback.onTaskComplete(responseIncome);
            }
        };
        return successListener;
    }
    /**
     * Error path for the income call. A timeout, a lost connection and a server body are told
     * apart in that order.
     */
    public Response.ErrorListener getIncomeResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseIncome errorIncome = new GetResponseIncome();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorIncome.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorIncome.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorIncome.error = "";
                            }else{
                                errorIncome.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorIncome.code = 500;
                            errorIncome.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorIncome.error = "";
                    }catch(Exception e){
                        errorIncome.error = "";
                    }
                }
                callback.onTaskError(errorIncome);
            }
        };
        return errorListener;
    }

    /**
     * Same whole-reply mapping for the income instructions; code and error are set after Gson so
     * they reflect this listener's decision.
     */
    public Response.Listener<JSONObject> getIncomeInstructionResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseIncomeInstruction responseIncomeInstruction = new GetResponseIncomeInstruction();
                if(!response.isNull("data")){
                    responseIncomeInstruction = new Gson().fromJson(response.toString(), GetResponseIncomeInstruction.class);
                    responseIncomeInstruction.code = 200;
                    responseIncomeInstruction.error = "";
                }else{
                    responseIncomeInstruction.code = 500;
                    responseIncomeInstruction.error = "";
                }
                callback.onTaskComplete(responseIncomeInstruction);
            }
        };
        return successListener;
    }
    /**
     * Error path for the income instructions. A nested "error" object gives 500 and its "message";
     * unreadable bodies give an empty message.
     */
    public Response.ErrorListener getIncomeInstructionResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseIncomeInstruction errorIncomeInstruction = new GetResponseIncomeInstruction();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorIncomeInstruction.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorIncomeInstruction.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorIncomeInstruction.error = "";
                            }else{
                                errorIncomeInstruction.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorIncomeInstruction.code = 500;
                            errorIncomeInstruction.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorIncomeInstruction.error = "";
                    }catch(Exception e){
                        errorIncomeInstruction.error = "";
                    }
                }
                callback.onTaskError(errorIncomeInstruction);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole withdrawal list reply with Gson when "data" is present. A missing "data"
     * keeps the default object and reports 500.
     */
    public Response.Listener<JSONObject> getWithdrawalListResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseWithdrawalList responseWithdrawalList = new GetResponseWithdrawalList();
                if(!response.isNull("data")){
                    responseWithdrawalList = new Gson().fromJson(response.toString(), GetResponseWithdrawalList.class);
                    responseWithdrawalList.code = 200;
                    responseWithdrawalList.error = "";
                }else{
                    responseWithdrawalList.code = 500;
                    responseWithdrawalList.error = "";
                }
                callback.onTaskComplete(responseWithdrawalList);
            }
        };
        return successListener;
    }
    /**
     * Error path for the withdrawal list. Both catch blocks leave an empty message, and a server
     * "error" object adds code 500.
     */
    public Response.ErrorListener getWithdrawalListResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseWithdrawalList errorWithdrawalList = new GetResponseWithdrawalList();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorWithdrawalList.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorWithdrawalList.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorWithdrawalList.error = "";
                            }else{
                                errorWithdrawalList.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorWithdrawalList.code = 500;
                            errorWithdrawalList.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorWithdrawalList.error = "";
                    }catch(Exception e){
                        errorWithdrawalList.error = "";
                    }
                }
                callback.onTaskError(errorWithdrawalList);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole account reply onto a fresh GetResponsePaypalAccount with Gson, then sets code
     * 200 and an empty error; without "data" it reports 500.
     */
    public Response.Listener<JSONObject> getPaypalAccountResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponsePaypalAccount responsePaypalAccount = new GetResponsePaypalAccount();
                if(!response.isNull("data")){
                    responsePaypalAccount = new Gson().fromJson(response.toString(), GetResponsePaypalAccount.class);
                    responsePaypalAccount.code = 200;
                    responsePaypalAccount.error = "";
                }else{
                    responsePaypalAccount.code = 500;
                    responsePaypalAccount.error = "";
                }
                callback.onTaskComplete(responsePaypalAccount);
            }
        };
        return successListener;
    }
    /**
     * Error path for the account call. A JSONException's own text becomes the message, while other
     * exceptions leave it empty.
     */
    public Response.ErrorListener getPaypalAccountResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponsePaypalAccount errorPaypalAccount = new GetResponsePaypalAccount();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorPaypalAccount.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorPaypalAccount.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorPaypalAccount.error = "";
                            }else{
                                errorPaypalAccount.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorPaypalAccount.code = 500;
                            errorPaypalAccount.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorPaypalAccount.error = e.getMessage();
                    }catch(Exception e){
                        errorPaypalAccount.error = "";
                    }
                }
                callback.onTaskError(errorPaypalAccount);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole gift list reply with Gson when "data" is present; code and error are written
     * afterwards.
     */
    public Response.Listener<JSONObject> getGiftListResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseGiftList responseGiftList = new GetResponseGiftList();
                if(!response.isNull("data")){
                    responseGiftList = new Gson().fromJson(response.toString(), GetResponseGiftList.class);
                    responseGiftList.code = 200;
                    responseGiftList.error = "";
                }else{
                    responseGiftList.code = 500;
                    responseGiftList.error = "";
                }
                callback.onTaskComplete(responseGiftList);
            }
        };
        return successListener;
    }
    /**
     * Error path for the gift list. A nested "error" object gives 500 with its "message"; the
     * "errors" form leaves the code unchanged.
     */
    public Response.ErrorListener getGiftListResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseGiftList errorGiftList = new GetResponseGiftList();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorGiftList.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorGiftList.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorGiftList.error = "";
                            }else{
                                errorGiftList.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorGiftList.code = 500;
                            errorGiftList.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorGiftList.error = "";
                    }catch(Exception e){
                        errorGiftList.error = "";
                    }
                }
                callback.onTaskError(errorGiftList);
            }
        };
        return errorListener;
    }

    /**
     * Reports only whether the gift reply has "data". Any balance the reply might contain is not
     * read, so the caller must refresh it separately.
     */
    public Response.Listener<JSONObject> getGiftResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseSendGift responseSendGift = new GetResponseSendGift();
                if(!response.isNull("data")){
                    responseSendGift.code = 200;
                    responseSendGift.error = "";
                }else{
                    responseSendGift.code = 500;
                    responseSendGift.error = "";
                }
                callback.onTaskComplete(responseSendGift);
            }
        };
        return successListener;
    }
    /**
     * Error path for sending a gift. A JSONException's text is shown as the message, and a server
     * "error" object gives 500 with its "message".
     */
    public Response.ErrorListener getGiftResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseSendGift errorSendGift = new GetResponseSendGift();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorSendGift.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorSendGift.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorSendGift.error = "";
                            }else{
                                errorSendGift.error = json.getString("errors");
                            }
                        }else{
                            json = json.getJSONObject("error");
                            errorSendGift.code = 500;
                            errorSendGift.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorSendGift.error = e.getMessage();
                    }catch(Exception e){
                        errorSendGift.error = "";
                    }
                }
                callback.onTaskError(errorSendGift);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole coin transaction reply onto GetResponseCoinTransactions with Gson when "data"
     * is present; otherwise reports 500.
     */
    public Response.Listener<JSONObject> getCoinTransactionsResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponseCoinTransactions responseCoinTransactions = new GetResponseCoinTransactions();
                if(!response.isNull("data")){
                    responseCoinTransactions = new Gson().fromJson(response.toString(), GetResponseCoinTransactions.class);
                    responseCoinTransactions.code = 200;
                    responseCoinTransactions.error = "";
                }else{
                    responseCoinTransactions.code = 500;
                    responseCoinTransactions.error = "";
                }
                callback.onTaskComplete(responseCoinTransactions);
            }
        };
        return successListener;
    }
    /**
     * Error path for the coin transactions. Example: {"error":{"message":"Unavailable"}} gives
     * code 500 with "Unavailable"; a lost connection gives the error_network string.
     */
    public Response.ErrorListener getCoinTransactionsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponseCoinTransactions errorCoinTransactions = new GetResponseCoinTransactions();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorCoinTransactions.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorCoinTransactions.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorCoinTransactions.error = "";
                            }else{
                                errorCoinTransactions.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorCoinTransactions.code = 500;
                            errorCoinTransactions.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorCoinTransactions.error = "";
                    }catch(Exception e){
                        errorCoinTransactions.error = "";
                    }
                }
                callback.onTaskError(errorCoinTransactions);
            }
        };
        return errorListener;
    }

    /**
     * Maps the whole point transaction reply with Gson, in the same way as the coin transaction
     * listener, then sets code 200 and an empty error.
     */
    public Response.Listener<JSONObject> getPointTransactionsResponseListener(Context context, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetResponsePointTransactions responsePointTransactions = new GetResponsePointTransactions();
                if(!response.isNull("data")){
                    responsePointTransactions = new Gson().fromJson(response.toString(), GetResponsePointTransactions.class);
                    responsePointTransactions.code = 200;
                    responsePointTransactions.error = "";
                }else{
                    responsePointTransactions.code = 500;
                    responsePointTransactions.error = "";
                }
                callback.onTaskComplete(responsePointTransactions);
            }
        };
        return successListener;
    }
    /**
     * Error path for the point transactions. The message comes from "error.message", then
     * "errors", and is empty when neither is present or the body cannot be read.
     */
    public Response.ErrorListener getPointTransactionsResponseErrorListener(final Context ctx, final AsyncTaskCompleteListener<IGetResponse> callback){
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GetResponsePointTransactions errorPointTransactions = new GetResponsePointTransactions();
                JSONObject json;
                if (error instanceof TimeoutError){
                    errorPointTransactions.error = ctx.getResources().getString(R.string.error_network_timeout);
                }else if (error instanceof NoConnectionError){
                    errorPointTransactions.error = ctx.getResources().getString(R.string.error_network);
                }else{
                    try {
                        String body = new String(error.networkResponse.data);
                        json = new JSONObject(body);
                        if(json.isNull("error")){
                            if(json.isNull("errors")){
                                errorPointTransactions.error = "";
                            }else{
                                errorPointTransactions.error = json.getString("errors");
                            }
                        }else {
                            json = json.getJSONObject("error");
                            errorPointTransactions.code = 500;
                            errorPointTransactions.error = json.getString("message");
                        }
                    }catch(JSONException e){
                        errorPointTransactions.error = "";
                    }catch(Exception e){
                        errorPointTransactions.error = "";
                    }
                }
                callback.onTaskError(errorPointTransactions);
            }
        };
        return errorListener;
    }
}
