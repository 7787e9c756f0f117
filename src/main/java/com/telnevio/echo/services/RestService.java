/*
 * Turns each app action into one Volley request. A public method fills |name| placeholders in an
 * EchoApp URL template or appends ids and encoded query text, builds a JSON body with body() or
 * from EchoApp.currentUser or currentVideo, and picks an Authorization string. json() or form()
 * wraps these with the listener pair, and add() queues the request under its tag. The header text
 * is computed when the public method runs, so a token stored later does not change a request
 * already queued. The queue exists only after the first add, so the cancel methods do nothing
 * before then.
 */
package com.telnevio.echo.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.telnevio.echo.classes.GetRequestAdSearch;
import com.telnevio.echo.classes.GetRequestAdSearchType;
import com.telnevio.echo.classes.GetRequestAddFollow;
import com.telnevio.echo.classes.GetRequestChallenge;
import com.telnevio.echo.classes.GetRequestChallenges;
import com.telnevio.echo.classes.GetRequestClapUserVideo;
import com.telnevio.echo.classes.GetRequestClapVideo;
import com.telnevio.echo.classes.GetRequestComment;
import com.telnevio.echo.classes.GetRequestCompetitionVideoList;
import com.telnevio.echo.classes.GetRequestConfigs;
import com.telnevio.echo.classes.GetRequestCountUnreadInbox;
import com.telnevio.echo.classes.GetRequestDeleteMessageGroup;
import com.telnevio.echo.classes.GetRequestDeleteUser;
import com.telnevio.echo.classes.GetRequestDeleteVideo;
import com.telnevio.echo.classes.GetRequestExplore;
import com.telnevio.echo.classes.GetRequestFBLogin;
import com.telnevio.echo.classes.GetRequestFan;
import com.telnevio.echo.classes.GetRequestFaq;
import com.telnevio.echo.classes.GetRequestFavouriteVideo;
import com.telnevio.echo.classes.GetRequestFeatured;
import com.telnevio.echo.classes.GetRequestFeed;
import com.telnevio.echo.classes.GetRequestFollow;
import com.telnevio.echo.classes.GetRequestGenre;
import com.telnevio.echo.classes.GetRequestGiftList;
import com.telnevio.echo.classes.GetRequestInboxMessageGroups;
import com.telnevio.echo.classes.GetRequestInboxMessages;
import com.telnevio.echo.classes.GetRequestIncome;
import com.telnevio.echo.classes.GetRequestIncomeInstruction;
import com.telnevio.echo.classes.GetRequestLeaderboard;
import com.telnevio.echo.classes.GetRequestLeaderboardInterval;
import com.telnevio.echo.classes.GetRequestLogin;
import com.telnevio.echo.classes.GetRequestNew;
import com.telnevio.echo.classes.GetRequestPaypalAccount;
import com.telnevio.echo.classes.GetRequestPostVideo;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetRequestPutNotificationAsRead;
import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetRequestPutUserDeviceToken;
import com.telnevio.echo.classes.GetRequestRechargeList;
import com.telnevio.echo.classes.GetRequestRegister;
import com.telnevio.echo.classes.GetRequestReport;
import com.telnevio.echo.classes.GetRequestResetPassword;
import com.telnevio.echo.classes.GetRequestSearch;
import com.telnevio.echo.classes.GetRequestSearchType;
import com.telnevio.echo.classes.GetRequestSendComment;
import com.telnevio.echo.classes.GetRequestSendGift;
import com.telnevio.echo.classes.GetRequestSendMessage;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetRequestShareVideo;
import com.telnevio.echo.classes.GetRequestStatisticVideo;
import com.telnevio.echo.classes.GetRequestTransactionsHistory;
import com.telnevio.echo.classes.GetRequestTrending;
import com.telnevio.echo.classes.GetRequestTrustInAppPurchase;
import com.telnevio.echo.classes.GetRequestUpdateBio;
import com.telnevio.echo.classes.GetRequestUpdateCity;
import com.telnevio.echo.classes.GetRequestUpdateCollaboration;
import com.telnevio.echo.classes.GetRequestUpdateNotification;
import com.telnevio.echo.classes.GetRequestUpdatePassword;
import com.telnevio.echo.classes.GetRequestUserFavourites;
import com.telnevio.echo.classes.GetRequestUserName;
import com.telnevio.echo.classes.GetRequestUserVideos;
import com.telnevio.echo.classes.GetRequestVideo;
import com.telnevio.echo.classes.GetRequestViewed;
import com.telnevio.echo.classes.GetRequestWithdrawalList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.AccessToken;
import com.telnevio.echo.models.Genre;
import com.telnevio.echo.models.Instrument;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends every API call. One instance per process holds one Volley queue and one ListenerService,
 * so the cancel methods, called without a context, reach requests started from any screen. Each
 * request is tagged with the name of the method that sent it, and its reply goes to the matching
 * ListenerService pair. Calls other than the three token calls carry
 * "Authorization: token_type access_token" from the user token or the client credentials token.
 */
public class RestService {

    /**
     * Set once by getResponseService and never cleared, so the queue and listeners live as long as
     * the process.
     */
    private static RestService instance;

    /**
     * Stays null until add sees its first request; cancel checks for null and does nothing in that
     * case.
     */
    private RequestQueue queue;
    /**
     * Source of the success and error callbacks; each call asks it for the pair that handles its
     * reply, passing the caller's context and callback.
     */
    private ListenerService listeners = new ListenerService();

    public static RestService getResponseService() {
        if (instance == null) {
            instance = new RestService();
        }
        return instance;
    }

    // ----- OAuth token calls (form bodies, no Authorization) -----

    public void getLogin(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLogin request) {
        // Password grant sent as a form POST: the app's client id and secret plus the user's name
        // and password. form() adds no Authorization header, so this works with no token stored.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", EchoApp.clientID);
        params.put("client_secret", EchoApp.clientSecret);
        params.put("username", request.username);
        params.put("password", request.password);
        add(ctx, form(EchoApp.url_login, params,
                listeners.getLoginResponseListener(ctx, cb),
                listeners.getLoginResponseErrorListener(ctx, cb)), "getLogin");
    }

    /**
     * Client credentials grant: only the credential id and secret, no user, so it can run before
     * anyone logs in.
     */
    public void getCredential(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", EchoApp.clientCredentialID);
        params.put("client_secret", EchoApp.clientCredentialSecret);
        add(ctx, form(EchoApp.url_credentials, params,
                listeners.getCredentialResponseListener(ctx, cb),
                listeners.getCredentialResponseErrorListener(ctx, cb)), "getCredential");
    }

    /**
     * Same five form fields as getLogin, including grant_type password, but posted to url_fblogin
     * and answered through the Facebook login pair; username and password are sent exactly as the
     * request holds them.
     */
    public void postFbLogin(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFBLogin request) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", EchoApp.clientID);
        params.put("client_secret", EchoApp.clientSecret);
        params.put("username", request.username);
        params.put("password", request.password);
        add(ctx, form(EchoApp.url_fblogin, params,
                listeners.getFbLoginResponseListener(ctx, cb),
                listeners.getFbLoginResponseErrorListener(ctx, cb)), "postFbLogin");
    }

    // ----- Session, account and user -----

    public void getSettings(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSettings request) {
        // With no user token stored, userToken returns null and this GET goes without an
        // Authorization header.
        add(ctx, json(Request.Method.GET, EchoApp.url_settings, null, userToken(),
                listeners.getSettingsResponseListener(ctx, cb),
                listeners.getSettingsResponseErrorListener(ctx, cb)), "getSettings");
    }

    public void getConfigs(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestConfigs request) {
        // Uses the credentials token when nobody is logged in, so the configs can load before
        // login.
        add(ctx, json(Request.Method.GET, EchoApp.url_configs, null, userOrCredentialsToken(),
                listeners.getConfigsResponseListener(ctx, cb),
                listeners.getConfigsResponseErrorListener(ctx, cb)), "getConfigs");
    }

    /**
     * The request carries the credentials token and its type itself.
     */
    public void getPassword(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLogin request) {
        // authorization(type, token) returns null for a null or empty request.token, and the POST
        // then goes without the header.
        add(ctx, json(Request.Method.POST, EchoApp.url_forget_password, body("email", request.email),
                authorization(request.typeToken, request.token),
                listeners.getPasswordResponseListener(ctx, cb),
                listeners.getPasswordResponseErrorListener(ctx, cb)), "getPassword");
    }

    public void postRegister(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestRegister request) {
        // No user exists yet, so the header comes from EchoApp.accessTokenCredentials; a null city
        // or email leaves that key out of the body.
        add(ctx, json(Request.Method.POST, EchoApp.url_register,
                body("username", request.username, "password", request.password,
                        "email", request.email, "city", request.city),
                authorization(EchoApp.accessTokenCredentials),
                listeners.getRegisterResponseListener(ctx, cb),
                listeners.getRegisterResponseErrorListener(ctx, cb)), "postRegister");
    }

    /**
     * Asks by whichever of userName and email is filled in.
     */
    public void getUserName(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUserName request) {
        // An empty email selects the username query; request.email must not be null, since
        // length() is called on it. Example: email "" and userName "ann lee" give url_user_id +
        // "?username=ann+lee".
        String url = request.email.length() > 0
                ? EchoApp.url_user_id + "?email=" + encode(request.email)
                : EchoApp.url_user_id + "?username=" + encode(request.userName);
        // The request goes to both listeners as well, so the reply handler sees which lookup was
        // made.
        add(ctx, json(Request.Method.GET, url, null, userOrCredentialsToken(),
                listeners.getUsernameResponseListener(ctx, cb, request),
                listeners.getUsernameErrorListener(ctx, cb, request)), "getUserName");
    }

    public void deleteUser(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestDeleteUser request) {
        // DELETE on url_user_id/{idUser} with no body; needs the user token.
        add(ctx, json(Request.Method.DELETE, EchoApp.url_user_id + "/" + request.idUser, null, userToken(),
                listeners.getDeleteUserResponseListener(ctx, cb),
                listeners.getDeleteUserResponseErrorListener(ctx, cb)), "deleteUser");
    }

    /**
     * The request carries only the id, so the body is the current user without its token and
     * password; a device token request sends only the push token.
     */
    public void putUser(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestPutUser request) {
        JSONObject body;
        // Checked first so a device token request sends only its push token; a null push token
        // leaves an empty object.
        if (request instanceof GetRequestPutUserDeviceToken) {
            body = body("push_token", ((GetRequestPutUserDeviceToken) request).getDeviceToken());
        } else {
            // Sends every field of the serialized current user except the two removed below.
            body = currentUserJson();
            // Keeps the stored token and password out of the PUT body; remove ignores a key that
            // is absent.
            body.remove("access_token");
            body.remove("password");
        }
        // The URL id comes from request.id while the body describes EchoApp.currentUser, so the
        // two must refer to the same user.
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.id, body, userToken(),
                listeners.getPutUserResponseListener(ctx, cb),
                listeners.getPutUserResponseErrorListener(ctx, cb)), "putUser");
    }

    public void putUserType(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestPutUser request) {
        // Copies only the three typology fields from the current user's JSON; opt returns null for
        // a missing one and body() then leaves it out. It shares putUser's listener pair but has
        // its own tag.
        JSONObject user = currentUserJson();
        JSONObject body = body("typology", user.opt("typology"),
                "artist_type", user.opt("artist_type"),
                "spectator_role", user.opt("spectator_role"));
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.id, body, userToken(),
                listeners.getPutUserResponseListener(ctx, cb),
                listeners.getPutUserResponseErrorListener(ctx, cb)), "putUserType");
    }

    public void putBio(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUpdateBio request) {
        // Bio, city, collaboration and notification updates each PUT a single key to
        // url_user_id/{idUser}; only the key and the listener pair differ. A null bio sends an
        // empty object.
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.idUser, body("bio", request.bio), userToken(),
                listeners.getPutUpdateBioResponseListener(ctx, cb),
                listeners.getPutUpdateBioResponseErrorListener(ctx, cb)), "putBio");
    }

    public void putCity(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUpdateCity request) {
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.idUser, body("city", request.city), userToken(),
                listeners.getPutCityResponseListener(ctx, cb),
                listeners.getPutCityResponseErrorListener(ctx, cb)), "putCity");
    }

    public void putCollaboration(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUpdateCollaboration request) {
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.idUser,
                body("collaboration", request.collaboration), userToken(),
                listeners.getPutUpdateCollaborationResponseListener(ctx, cb),
                listeners.getPutUpdateCollaborationResponseErrorListener(ctx, cb)), "putCollaboration");
    }

    public void putNotification(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUpdateNotification request) {
        add(ctx, json(Request.Method.PUT, EchoApp.url_user_id + "/" + request.idUser,
                body("notification", request.notification), userToken(),
                listeners.getPutUpdateNotificationResponseListener(ctx, cb),
                listeners.getPutUpdateNotificationResponseErrorListener(ctx, cb)), "putNotification");
    }

    public void putPassword(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUpdatePassword request) {
        // |id_user| in url_update_password is filled with the id; the body carries the old and new
        // password.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_update_password, "id_user", request.idUser),
                body("oldPassword", request.oldPassword, "password", request.password), userToken(),
                listeners.getPutPasswordResponseListener(ctx, cb),
                listeners.getPutPasswordResponseErrorListener(ctx, cb)), "putPassword");
    }

    public void putResetPassword(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestResetPassword request) {
        // Like putPassword but keyed currentPassword and sent to url_reset_password; still needs
        // the user token.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_reset_password, "id_user", request.idUser),
                body("currentPassword", request.currentPassword, "password", request.password), userToken(),
                listeners.getPutResetPasswordResponseListener(ctx, cb),
                listeners.getPutResetPasswordResponseErrorListener(ctx, cb)), "putResetPassword");
    }

    // ----- Videos -----

    /**
     * The request carries only the ids, so the video data comes from EchoApp.currentVideo.
     * competition_id is sent only for a challenge video (-1 means none).
     */
    public void postVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestPostVideo request) {
        // Starts empty so a failed parse leaves an object whose opt calls all return null; for
        // example a null currentVideo makes Gson output "null", which new JSONObject rejects, and
        // the body then holds at most competition_id.
        JSONObject video = new JSONObject();
        try {
            video = new JSONObject(new Gson().toJson(EchoApp.currentVideo));
        } catch (JSONException e) {
        }
        // Only these seven keys are copied from the serialized video; keys the video lacks, or
        // holds as null, are dropped by body(). genres and instruments go in as the arrays or
        // objects parsed from Gson's output.
        JSONObject body = body("name", video.opt("name"),
                "description", video.opt("description"),
                "s3_video_url", video.opt("s3_video_url"),
                "s3_image_url", video.opt("s3_image_url"),
                "duration", video.opt("duration"),
                "genres", video.opt("genres"),
                "instruments", video.opt("instruments"));
        // Example: a challenge id of 12 adds "competition_id": 12 as a JSON number.
        if (request.competition_id != -1) {
            body = put(body, "competition_id", request.competition_id);
        }
        // POSTed with the user token to url_post_video.
        add(ctx, json(Request.Method.POST, EchoApp.url_post_video, body, userToken(),
                listeners.getPostVideoResponseListener(ctx, cb),
                listeners.getPostVideoResponseErrorListener(ctx, cb)), "postVideo");
    }

    public void getFeed(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFeed request) {
        // fill puts the user id into |user_id|, then page fills |limit| and |offset|; the other
        // paged lists below follow the same order.
        String url = page(fill(EchoApp.url_feed, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getFeedResponseListener(ctx, cb),
                listeners.getFeedResponseErrorListener(ctx, cb)), "getFeed");
    }

    public void getExplore(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestExplore request) {
        // No paging or placeholders; the URL is used as it stands.
        add(ctx, json(Request.Method.GET, EchoApp.url_explore, null, userToken(),
                listeners.getExploreResponseListener(ctx, cb),
                listeners.getExploreResponseErrorListener(ctx, cb)), "getExplore");
    }

    public void getUserVideos(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUserVideos request) {
        // Same template filling as getFeed, on url_user_videos.
        String url = page(fill(EchoApp.url_user_videos, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getUserVideosResponseListener(ctx, cb),
                listeners.getUserVideosResponseErrorListener(ctx, cb)), "getUserVideos");
    }

    /**
     * Answers through the user videos pair, the reply type the list screen handles.
     */
    public void getUserFavourites(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestUserFavourites request) {
        // Its tag is "getUserFavourites", distinct from getUserVideos', and no cancel method
        // targets it.
        String url = page(fill(EchoApp.url_user_favourites, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getUserVideosResponseListener(ctx, cb),
                listeners.getUserVideosResponseErrorListener(ctx, cb)), "getUserFavourites");
    }

    public void getFeatured(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFeatured request) {
        // Featured, new, trending and viewed lists differ only in template and listener pair; each
        // template is filled with |limit| and |offset| only.
        add(ctx, json(Request.Method.GET, page(EchoApp.url_featured, request.getLimit(), request.getOffset()), null, userToken(),
                listeners.getFeaturedResponseListener(ctx, cb),
                listeners.getFeaturedResponseErrorListener(ctx, cb)), "getFeatured");
    }

    public void getNew(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestNew request) {
        add(ctx, json(Request.Method.GET, page(EchoApp.url_new, request.getLimit(), request.getOffset()), null, userToken(),
                listeners.getNewResponseListener(ctx, cb),
                listeners.getNewResponseErrorListener(ctx, cb)), "getNew");
    }

    public void getTrending(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestTrending request) {
        add(ctx, json(Request.Method.GET, page(EchoApp.url_trending, request.getLimit(), request.getOffset()), null, userToken(),
                listeners.getTrendingResponseListener(ctx, cb),
                listeners.getTrendingResponseErrorListener(ctx, cb)), "getTrending");
    }

    public void getViewed(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestViewed request) {
        add(ctx, json(Request.Method.GET, page(EchoApp.url_viewed, request.getLimit(), request.getOffset()), null, userToken(),
                listeners.getViewedResponseListener(ctx, cb),
                listeners.getViewedResponseErrorListener(ctx, cb)), "getViewed");
    }

    public void getGenre(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestGenre request) {
        // |genre_id| is filled before paging; a template without it is returned unchanged by fill.
        String url = page(fill(EchoApp.url_genre, "genre_id", request.getGenre_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getGenreResponseListener(ctx, cb),
                listeners.getGenreResponseErrorListener(ctx, cb)), "getGenre");
    }

    public void getVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestVideo request) {
        // The id is appended raw, so url_video must end exactly where the id goes.
        add(ctx, json(Request.Method.GET, EchoApp.url_video + request.idVideo, null, userToken(),
                listeners.getVideoResponseListener(ctx, cb),
                listeners.getVideoResponseErrorListener(ctx, cb)), "getVideo");
    }

    public void getStatisticVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestStatisticVideo request) {
        // The video id fills |id_video| and the user id is appended at the end; the clap, share
        // and favourite PUTs build their URLs the same way.
        add(ctx, json(Request.Method.GET, fill(EchoApp.url_statistic_video, "id_video", request.idVideo) + request.idUser, null, userToken(),
                listeners.getStatisticVideoResponseListener(ctx, cb),
                listeners.getStatisticVideoResponseErrorListener(ctx, cb)), "getStatisticVideo");
    }

    /**
     * Claps (isAdded true) or takes the clap back (false).
     */
    public void getClappedVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestClapVideo request) {
        // Sends clapped as a JSON boolean; the request is also handed to both listeners so the
        // handler knows which state was asked for.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_clap_video, "id_video", request.idVideo) + request.idUser,
                body("clapped", request.isAdded), userToken(),
                listeners.getClapVideoResponseListener(ctx, cb, request),
                listeners.getClapVideoResponseErrorListener(ctx, cb, request)), "getClappedVideo");
    }

    public void ShareVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestShareVideo request) {
        // Always sends shared true; no value comes from the request.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_share_video, "id_video", request.idVideo) + request.idUser,
                body("shared", true), userToken(),
                listeners.getShareVideoResponseListener(ctx, cb),
                listeners.getShareVideoResponseErrorListener(ctx, cb)), "ShareVideo");
    }

    public void FavouriteVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFavouriteVideo request) {
        // Same shape as getClappedVideo with the key favourites and its own listener pair.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_favourite_video, "id_video", request.idVideo) + request.idUser,
                body("favourites", request.isAdded), userToken(),
                listeners.getFavouriteVideoResponseListener(ctx, cb, request),
                listeners.getFavouriteVideoResponseErrorListener(ctx, cb, request)), "FavouriteVideo");
    }

    public void ReportVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestReport request) {
        // Fills |id_user| then |id_video|, then appends the URL-encoded report code; request.code
        // must not be null because encode passes it to URLEncoder. The POST has no body.
        String url = fill(fill(EchoApp.url_report_video, "id_user", request.idUser), "id_video", request.idVideo)
                + encode(request.code);
        add(ctx, json(Request.Method.POST, url, null, userToken(),
                listeners.getReportResponseListener(ctx, cb),
                listeners.getReportResponseErrorListener(ctx, cb)), "ReportVideo");
    }

    public void getVideoComments(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestComment request) {
        // The limit fills |limit| but the offset is appended raw, so url_video_comments must end
        // where the offset value goes.
        String url = fill(fill(EchoApp.url_video_comments, "id_video", request.idVideo), "limit", request.limit)
                + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getVideoCommentResponseListener(ctx, cb),
                listeners.getVideoCommentResponseErrorListener(ctx, cb)), "getVideoComments");
    }

    public void putVideoComments(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSendComment request) {
        // PUT with the comment text as message; a null message sends an empty object.
        String url = fill(fill(EchoApp.url_video_send_comments, "id_video", request.idVideo), "id_user", request.idUser);
        add(ctx, json(Request.Method.PUT, url, body("message", request.message), userToken(),
                listeners.getVideoPutCommentResponseListener(ctx, cb),
                listeners.getVideoPutCommentResponseErrorListener(ctx, cb)), "putVideoComments");
    }

    public void deleteMyVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestDeleteVideo request) {
        // DELETE with the video id appended to url_delete_video.
        add(ctx, json(Request.Method.DELETE, EchoApp.url_delete_video + request.idVideo, null, userToken(),
                listeners.getDeleteMyVideoResponseListener(ctx, cb),
                listeners.getDeleteMyVideoResponseErrorListener(ctx, cb)), "deleteMyVideo");
    }

    public void getClapVideo(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestClapUserVideo request) {
        // Paging is appended here as ?limit=..&offset=.. rather than through placeholders.
        String url = fill(EchoApp.url_clap_user, "id_video", request.idVideo)
                + "?limit=" + request.limit + "&offset=" + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getClapUserResponseListener(ctx, cb),
                listeners.getClapUserTypeResponseErrorListener(ctx, cb)), "getClapVideo");
    }

    // ----- Profiles, fans and following -----

    public void getProfile(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestProfile request) {
        // Tagged with TAG_PROFILE so cancelGetProfileTask can drop it; the request goes to the
        // success listener as well.
        add(ctx, json(Request.Method.GET, EchoApp.url_get_profile + request.idUser, null, userToken(),
                listeners.getProfileResponseListener(ctx, cb, request),
                listeners.getProfileResponseErrorListener(ctx, cb)), TAG_PROFILE);
    }

    public void getFans(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFan request) {
        // Fills |id_user| and |limit|, then appends the offset; getFollowing below is the same on
        // url_following.
        String url = fill(fill(EchoApp.url_fans, "id_user", request.idUser), "limit", request.limit) + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getFansResponseListener(ctx, cb),
                listeners.getFansResponseErrorListener(ctx, cb)), "getFans");
    }

    public void getFollowing(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFollow request) {
        String url = fill(fill(EchoApp.url_following, "id_user", request.idUser), "limit", request.limit) + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getFollowingResponseListener(ctx, cb),
                listeners.getFollowingResponseErrorListener(ctx, cb)), "getFollowing");
    }

    /**
     * PUT follows, DELETE unfollows.
     */
    public void putFollowUser(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestAddFollow request) {
        // Fills |id_user| and |id| in url_add_follow_user; the same URL takes PUT or DELETE by
        // request.isAdd, and both answer through the add follow pair.
        String url = fill(fill(EchoApp.url_add_follow_user, "id_user", request.idUser), "id", request.id);
        add(ctx, json(request.isAdd ? Request.Method.PUT : Request.Method.DELETE, url, null, userToken(),
                listeners.getAddFollowResponseListener(ctx, cb),
                listeners.getAddFollowResponseErrorListener(ctx, cb)), "putFollowUser");
    }

    public void getFaq(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestFaq request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_faq, null, userToken(),
                listeners.getFaqResponseListener(ctx, cb),
                listeners.getFaqResponseErrorListener(ctx, cb)), "getFaq");
    }

    // ----- Leaderboards -----

    public void getLeaderboard(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLeaderboard request) {
        // Overall and contributor leaderboards share one listener pair and differ only in URL;
        // their interval variants share another.
        add(ctx, json(Request.Method.GET, EchoApp.url_leaderboard, null, userToken(),
                listeners.getLeaderboardResponseListener(ctx, cb),
                listeners.getLeaderboardResponseErrorListener(ctx, cb)), "getLeaderboard");
    }

    public void getLeaderboardContributors(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLeaderboard request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_leaderboard_contributors, null, userToken(),
                listeners.getLeaderboardResponseListener(ctx, cb),
                listeners.getLeaderboardResponseErrorListener(ctx, cb)), "getLeaderboardContributors");
    }

    public void getLeaderboardInterval(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLeaderboardInterval request) {
        // interval() encodes the interval text into |interval| before paging.
        add(ctx, json(Request.Method.GET, interval(EchoApp.url_leaderboard_interval, request), null, userToken(),
                listeners.getLeaderboardIntervalResponseListener(ctx, cb),
                listeners.getLeaderboardIntervalResponseErrorListener(ctx, cb)), "getLeaderboardInterval");
    }

    public void getLeaderboardContributorsInterval(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestLeaderboardInterval request) {
        add(ctx, json(Request.Method.GET, interval(EchoApp.url_leaderboard_contributors_interval, request), null, userToken(),
                listeners.getLeaderboardIntervalResponseListener(ctx, cb),
                listeners.getLeaderboardIntervalResponseErrorListener(ctx, cb)), "getLeaderboardContributorsInterval");
    }

    // ----- Search -----

    public void getSearch(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSearch request) {
        // The word is URL-encoded and appended, so url_search must end with the query key; a null
        // word throws in URLEncoder.
        add(ctx, json(Request.Method.GET, EchoApp.url_search + encode(request.word), null, userToken(),
                listeners.getSearchResponseListener(ctx, cb),
                listeners.getSearchResponseErrorListener(ctx, cb)), "getSearch");
    }

    public void getSearchType(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSearchType request) {
        // Adds the encoded type and paging after the word; tagged TAG_SEARCH_TYPE so
        // cancelGetSearchTypeTask can drop it.
        String url = EchoApp.url_search + encode(request.word)
                + "&type=" + encode(request.type) + "&limit=" + request.limit + "&offset=" + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getSearchTypeResponseListener(ctx, cb, request),
                listeners.getSearchTypeResponseErrorListener(ctx, cb, request)), TAG_SEARCH_TYPE);
    }

    /**
     * All filters are built by advanceSearchUrl.
     */
    public void getAdvanceSearch(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestAdSearch request) {
        add(ctx, json(Request.Method.GET, advanceSearchUrl(request), null, userToken(),
                listeners.getAdSearchResponseListener(ctx, cb),
                listeners.getAdSearchResponseErrorListener(ctx, cb)), "getAdvanceSearch");
    }

    public void getAdvanceSearchType(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestAdSearchType request) {
        // The request passes as a GetRequestAdSearch to advanceSearchUrl; type and paging come
        // after the collaboration flag.
        String url = advanceSearchUrl(request)
                + "&type=" + encode(request.type) + "&limit=" + request.limit + "&offset=" + request.offset;
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getAdSearchTypeResponseListener(ctx, cb, request),
                listeners.getAdSearchTypeResponseErrorListener(ctx, cb)), "getAdvanceSearchType");
    }

    // ----- Inbox -----

    public void getMessageGroups(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestInboxMessageGroups request) {
        // The inbox lists, challenges and money calls below use TAG_ constants so their cancel
        // methods match.
        String url = page(fill(EchoApp.url_inbox_message_groups, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getInboxMessageGroupsResponseListener(ctx, cb),
                listeners.getInboxMessageGroupsResponseErrorListener(ctx, cb)), TAG_INBOX_MESSAGE_GROUPS);
    }

    public void getNotifications(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestInboxMessageGroups request) {
        String url = page(fill(EchoApp.url_inbox_notifications, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getInboxNotificationsResponseListener(ctx, cb),
                listeners.getInboxNotificationsResponseErrorListener(ctx, cb)), TAG_INBOX_NOTIFICATIONS);
    }

    /**
     * Called with a null callback; both listeners allow it.
     */
    public void setNotificationAsRead(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestPutNotificationAsRead request) {
        // Fills |notification_id|; messageRead goes in the body as the request holds it.
        add(ctx, json(Request.Method.PUT, fill(EchoApp.url_set_notification_as_read, "notification_id", request.id),
                body("messageRead", request.messageRead), userToken(),
                listeners.getSetNotificationAsReadResponseListener(ctx, cb),
                listeners.getSetNotificationAsReadResponseErrorListener(ctx, cb)), "setNotificationAsRead");
    }

    public void getCountOfUnreadInbox(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestCountUnreadInbox request) {
        // No paging: only |user_id| is filled.
        add(ctx, json(Request.Method.GET, fill(EchoApp.url_get_count_unread_inbox, "user_id", request.getUser_id()), null, userToken(),
                listeners.getCountUnreadInboxResponseListener(ctx, cb),
                listeners.getCountUnreadInboxResponseErrorListener(ctx, cb)), "getCountOfUnreadInbox");
    }

    public void getMessages(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestInboxMessages request) {
        // Fills |sender_id| then |receiver_id|, then paging; the same two placeholders shape
        // sendMessage and sendGift.
        String url = page(fill(fill(EchoApp.url_inbox_messages, "sender_id", request.getSender_id()),
                "receiver_id", request.getReceiver_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getInboxMessagesResponseListener(ctx, cb),
                listeners.getInboxMessagesResponseErrorListener(ctx, cb)), TAG_MESSAGES);
    }

    public void sendMessage(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSendMessage request) {
        // POSTs content to the sender and receiver URL; a null content gives an empty body.
        String url = fill(fill(EchoApp.url_send_message, "sender_id", request.getSenderId()), "receiver_id", request.getReceiverId());
        add(ctx, json(Request.Method.POST, url, body("content", request.getContent()), userToken(),
                listeners.getSendMessageResponseListener(ctx, cb),
                listeners.getSendMessageResponseErrorListener(ctx, cb)), "sendMessage");
    }

    public void deleteMessageGroup(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestDeleteMessageGroup request) {
        // DELETE with |owner_id| and |linked_id| filled and no body.
        String url = fill(fill(EchoApp.url_delete_inbox_message_group, "owner_id", request.ownerId), "linked_id", request.linkedId);
        add(ctx, json(Request.Method.DELETE, url, null, userToken(),
                listeners.getDeleteMessageGroupResponseListener(ctx, cb),
                listeners.getDeleteMessageGroupResponseErrorListener(ctx, cb)), "deleteMessageGroup");
    }

    // ----- Challenges -----

    public void getChallenges(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestChallenges request) {
        add(ctx, json(Request.Method.GET, page(EchoApp.url_get_challenges, request.getLimit(), request.getOffset()), null, userToken(),
                listeners.getChallengesResponseListener(ctx, cb),
                listeners.getChallengesResponseErrorListener(ctx, cb)), TAG_CHALLENGES);
    }

    public void getChallenge(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestChallenge request) {
        // Only |competition_id| is filled; no paging.
        add(ctx, json(Request.Method.GET, fill(EchoApp.url_get_challenge, "competition_id", request.getCompetition_id()), null, userToken(),
                listeners.getChallengeResponseListener(ctx, cb),
                listeners.getChallengeResponseErrorListener(ctx, cb)), TAG_CHALLENGE);
    }

    public void getChallengeVideoList(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestCompetitionVideoList request) {
        String url = page(fill(EchoApp.url_get_challenge_video_list, "competition_id", request.getCompetition_id()),
                request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getChallengeVideoListResponseListener(ctx, cb),
                listeners.getChallengeVideoListResponseErrorListener(ctx, cb)), TAG_CHALLENGE_VIDEO_LIST);
    }

    // ----- Gifts, coins and points -----

    public void getGiftList(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestGiftList request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_get_gift_list, null, userToken(),
                listeners.getGiftListResponseListener(ctx, cb),
                listeners.getGiftListResponseErrorListener(ctx, cb)), TAG_GIFT_LIST);
    }

    public void sendGift(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestSendGift request) {
        String url = fill(fill(EchoApp.url_send_gift, "sender_id", request.getSenderId()), "receiver_id", request.getReceiverId());
        // POSTs giftId to the sender and receiver URL.
        add(ctx, json(Request.Method.POST, url, body("giftId", request.getGiftId()), userToken(),
                listeners.getGiftResponseListener(ctx, cb),
                listeners.getGiftResponseErrorListener(ctx, cb)), "sendGift");
    }

    public void getRechargeList(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestRechargeList request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_get_recharge_list, null, userToken(),
                listeners.getRechargeListResponseListener(ctx, cb),
                listeners.getRechargeListResponseErrorListener(ctx, cb)), TAG_RECHARGE_LIST);
    }

    /**
     * The user in the URL is the current user; the request holds only the purchase.
     */
    public void checkInAppPurchase(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestTrustInAppPurchase request) {
        // EchoApp.currentUser must be set, since its getId is called here; productId and
        // purchaseToken go in the body.
        add(ctx, json(Request.Method.POST, fill(EchoApp.url_trust_in_app_purchase, "user_id", EchoApp.currentUser.getId()),
                body("productId", request.getProductId(), "purchaseToken", request.getPurchaseToken()), userToken(),
                listeners.getTrustInAppPurchaseResponseListener(ctx, cb),
                listeners.getTrustInAppPurchaseResponseErrorListener(ctx, cb)), "checkInAppPurchase");
    }

    public void getIncome(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestIncome request) {
        add(ctx, json(Request.Method.GET, fill(EchoApp.url_get_income, "user_id", request.getUserId()), null, userToken(),
                listeners.getIncomeResponseListener(ctx, cb),
                listeners.getIncomeResponseErrorListener(ctx, cb)), TAG_INCOME);
    }

    public void getIncomeInstruction(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestIncomeInstruction request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_get_income_instruction, null, userToken(),
                listeners.getIncomeInstructionResponseListener(ctx, cb),
                listeners.getIncomeInstructionResponseErrorListener(ctx, cb)), TAG_INCOME_INSTRUCTION);
    }

    public void getWithdrawalList(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestWithdrawalList request) {
        add(ctx, json(Request.Method.GET, EchoApp.url_get_withdrawal_list, null, userToken(),
                listeners.getWithdrawalListResponseListener(ctx, cb),
                listeners.getWithdrawalListResponseErrorListener(ctx, cb)), TAG_WITHDRAWAL_LIST);
    }

    public void sendPaypalAccount(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestPaypalAccount request) {
        // |user_id| comes from request.userId; the chosen withdrawal id and the account go in the
        // body, and TAG_SEND_PAYPAL_ACCOUNT lets cancelSendPaypalAccountTask drop it while
        // pending.
        add(ctx, json(Request.Method.POST, fill(EchoApp.url_post_withdrawal, "user_id", request.userId),
                body("withdrawalId", request.withdrawalId, "paypalAccount", request.paypalAccount), userToken(),
                listeners.getPaypalAccountResponseListener(ctx, cb),
                listeners.getPaypalAccountResponseErrorListener(ctx, cb)), TAG_SEND_PAYPAL_ACCOUNT);
    }

    public void getCoinTransactions(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestTransactionsHistory request) {
        // Coin and point histories differ only in template and listener pair; both page the same
        // way.
        String url = page(fill(EchoApp.url_get_coin_history, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getCoinTransactionsResponseListener(ctx, cb),
                listeners.getCoinTransactionsResponseErrorListener(ctx, cb)), TAG_COIN_TRANSACTIONS);
    }

    public void getPointTransactions(Context ctx, AsyncTaskCompleteListener<IGetResponse> cb, GetRequestTransactionsHistory request) {
        String url = page(fill(EchoApp.url_get_point_history, "user_id", request.getUser_id()), request.getLimit(), request.getOffset());
        add(ctx, json(Request.Method.GET, url, null, userToken(),
                listeners.getPointTransactionsResponseListener(ctx, cb),
                listeners.getPointTransactionsResponseErrorListener(ctx, cb)), TAG_POINT_TRANSACTIONS);
    }

    // ----- Cancellation: drops every request of one call type; neither listener runs -----

    private static final String TAG_PROFILE = "getProfile";
    /**
     * Every constant spells the name of the method that uses it, matching the literal tags of the
     * other calls.
     */
    private static final String TAG_MESSAGES = "getMessages";
    private static final String TAG_INBOX_MESSAGE_GROUPS = "getMessageGroups";
    private static final String TAG_INBOX_NOTIFICATIONS = "getNotifications";
    private static final String TAG_CHALLENGES = "getChallenges";
    private static final String TAG_CHALLENGE = "getChallenge";
    private static final String TAG_CHALLENGE_VIDEO_LIST = "getChallengeVideoList";
    private static final String TAG_GIFT_LIST = "getGiftList";
    private static final String TAG_RECHARGE_LIST = "getRechargeList";
    private static final String TAG_INCOME = "getIncome";
    private static final String TAG_INCOME_INSTRUCTION = "getIncomeInstruction";
    private static final String TAG_WITHDRAWAL_LIST = "getWithdrawalList";
    private static final String TAG_COIN_TRANSACTIONS = "getCoinTransactions";
    private static final String TAG_POINT_TRANSACTIONS = "getPointTransactions";
    private static final String TAG_SEND_PAYPAL_ACCOUNT = "sendPaypalAccount";
    private static final String TAG_SEARCH_TYPE = "getSearchType";

    /**
     * Only calls tagged with one of these constants have a cancel method; calls tagged with
     * literals have none here.
     */
    public void cancelGetProfileTask() {
        cancel(TAG_PROFILE);
    }

    public void cancelGetMessagesTask() {
        cancel(TAG_MESSAGES);
    }

    public void cancelGetInboxMessageGroupsTask() {
        cancel(TAG_INBOX_MESSAGE_GROUPS);
    }

    public void cancelGetInboxNotificationsTask() {
        cancel(TAG_INBOX_NOTIFICATIONS);
    }

    public void cancelGetChallengesTask() {
        cancel(TAG_CHALLENGES);
    }

    public void cancelGetChallengeTask() {
        cancel(TAG_CHALLENGE);
    }

    public void cancelGetChallengeVideoListTask() {
        cancel(TAG_CHALLENGE_VIDEO_LIST);
    }

    public void cancelGetGiftListTask() {
        cancel(TAG_GIFT_LIST);
    }

    public void cancelGetRechargeListTask() {
        cancel(TAG_RECHARGE_LIST);
    }

    public void cancelGetIncomeTask() {
        cancel(TAG_INCOME);
    }

    public void cancelGetIncomeInstructionTask() {
        cancel(TAG_INCOME_INSTRUCTION);
    }

    public void cancelGetWithdrawalListTask() {
        cancel(TAG_WITHDRAWAL_LIST);
    }

    public void cancelGetCoinTransactionsTask() {
        cancel(TAG_COIN_TRANSACTIONS);
    }

    public void cancelGetPointTransactionsTask() {
        cancel(TAG_POINT_TRANSACTIONS);
    }

    public void cancelSendPaypalAccountTask() {
        cancel(TAG_SEND_PAYPAL_ACCOUNT);
    }

    public void cancelGetSearchTypeTask() {
        cancel(TAG_SEARCH_TYPE);
    }

    // ----- Helpers -----

    /**
     * The queue is made on first use from the application context, since callers pass
     * activities, services and fragment contexts.
     */
    private void add(Context ctx, Request<?> request, String tag) {
        // ctx must be non-null on the first call; later calls do not use it for the queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        // The tag is set before queuing so a cancel issued right after add already matches.
        request.setTag(tag);
        queue.add(request);
    }

    private void cancel(String tag) {
        if (queue != null) {
            // Volley compares tags by reference; every tag here is a compile-time string constant,
            // which Java interns, so equal names are the same object.
            queue.cancelAll(tag);
        }
    }

    private JsonObjectRequest json(int method, String url, JSONObject body, final String authorization,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The header string is captured now, when the public method runs, not when Volley sends
        // the request.
        return new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A null authorization means no header, as for userToken when no user token is
                // stored.
                if (authorization != null) {
                    headers.put("Authorization", authorization);
                }
                return headers;
            }
        };
    }

    /**
     * POST whose body Volley builds from getParams as a URL-encoded form; the reply reaches the
     * listener as the raw string.
     */
    private StringRequest form(String url, final Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the same map each time; there is no getHeaders override, so no
                // Authorization is sent.
                return params;
            }
        };
    }

    /**
     * The user token. Both token statics are null after EchoApp.removeUser; no header is sent then.
     */
    private String userToken() {
        return authorization(EchoApp.accessToken);
    }

    private String userOrCredentialsToken() {
        // Logged in: the user token; otherwise the credentials token. If the chosen token is null
        // the call goes without the header.
        return authorization(EchoApp.isLoggedUser() ? EchoApp.accessToken : EchoApp.accessTokenCredentials);
    }

    private String authorization(AccessToken token) {
        if (token == null) {
            return null;
        }
        // Example: token type Bearer and access token abc give "Bearer abc".
        return authorization(token.getToken_type(), token.getAccess_token());
    }

    private String authorization(String type, String token) {
        // A null or empty token yields null, so the caller sends no header rather than a bare
        // type.
        if (token == null || token.length() == 0) {
            return null;
        }
        return type + " " + token;
    }

    /**
     * Fills one |name| placeholder of a template.
     */
    private String fill(String template, String name, Object value) {
        // String.replace swaps every occurrence, and a missing placeholder leaves the template as
        // is; the value goes in unencoded and null becomes "null". Example:
        // fill("v/|id_video|/s/", "id_video", 42) gives "v/42/s/".
        return template.replace("|" + name + "|", String.valueOf(value));
    }

    private String page(String template, int limit, int offset) {
        // Example: "l=|limit|&o=|offset|" with 20 and 40 gives "l=20&o=40".
        return fill(fill(template, "limit", limit), "offset", offset);
    }

    private String interval(String template, GetRequestLeaderboardInterval request) {
        // The interval text is encoded before filling, so spaces become +; paging then follows as
        // in page.
        return page(fill(template, "interval", encode(request.getInterval())), request.getLimit(), request.getOffset());
    }

    /**
     * City first (the template ends in "c="), then the filters; genres and instruments repeat
     * their key once per id.
     */
    private String advanceSearchUrl(GetRequestAdSearch request) {
        // Example: city "San Jose", range 1 to 5, genres 2 and 3, no instruments, collaboration
        // false give url_advance_search +
        // "San+Jose&rangeMin=1&rangeMax=5&genres[]=2&genres[]=3&collaboration=0"; the brackets are
        // not encoded.
        StringBuilder url = new StringBuilder(EchoApp.url_advance_search);
        url.append(encode(request.city));
        url.append("&rangeMin=").append(request.rangeMin);
        url.append("&rangeMax=").append(request.rangeMax);
        // request.genres and request.instruments must not be null; an empty list adds no key.
        for (Genre genre : request.genres) {
            url.append("&genres[]=").append(genre.getId());
        }
        for (Instrument instrument : request.instruments) {
            url.append("&instruments[]=").append(instrument.getId());
        }
        url.append("&collaboration=").append(request.collaboration ? 1 : 0);
        return url.toString();
    }

    private String encode(String value) {
        try {
            // Form encoding: spaces become +, reserved characters become %XX of their UTF-8 bytes.
            // A null value throws NullPointerException from URLEncoder.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch does not run in
            // practice.
            return value;
        }
    }

    /**
     * Builds a JSON body from key, value pairs. A null value leaves its key out.
     */
    private JSONObject body(Object... pairs) {
        JSONObject json = new JSONObject();
        // pairs must alternate String key and value with even length: an odd count reads past the
        // end and throws, and a non-String key fails the cast. Example: body("a", 1, "b", null)
        // gives {"a":1}.
        for (int i = 0; i < pairs.length; i += 2) {
            json = put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private JSONObject put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put drops the key for a null value and throws JSONException for a NaN or
            // infinite number; the exception is caught, so the body simply lacks that key.
            json.put(key, value);
        } catch (JSONException e) {
        }
        return json;
    }

    private JSONObject currentUserJson() {
        try {
            // Builds a new object on each call, so callers can remove keys without touching
            // EchoApp.currentUser; a null user makes Gson output "null", which fails to parse and
            // yields an empty object.
            return new JSONObject(new Gson().toJson(EchoApp.currentUser));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
