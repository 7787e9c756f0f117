/*
 * Builds the Facebook login callback used by the prelogin screen. On success it sends an
 * asynchronous Graph "me" request for name, email and location using the returned token. When that
 * request answers with a JSON object, it fills a login request with the Facebook id as username
 * and the token as password, replaces the shared EchoApp.fbUser with the profile fields, and posts
 * the login through RestService. Cancel does nothing, and an error shows its localized message in
 * the activity's alert.
 */
package com.telnevio.echo.services;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.telnevio.echo.PreloginActivity;
import com.telnevio.echo.classes.GetRequestFBLogin;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.models.FBUser;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackService {

    /**
     * Each call returns a new callback that holds on to the given activity, which is still used
     * after the Graph request finishes on its own schedule.
     */
    public  FacebookCallback<LoginResult> getFacebookCallback(final PreloginActivity currentActivity) {

        FacebookCallback<LoginResult> sfLoginResult =   new FacebookCallback<LoginResult>() {

            public void onSuccess(LoginResult loginResult) {
                final AccessToken fBAccessToken = loginResult.getAccessToken();
                final Bundle parameters = new Bundle();
                // The "fields" parameter limits the profile data the Graph request returns to
                // these three fields, besides the "id" read below.
                parameters.putString("fields", "name,email,location");
                // The Graph callback receives a null object when the request fails, and then
                // nothing happens: no login is posted and no alert is shown.
                GraphRequest request = GraphRequest.newMeRequest(fBAccessToken,new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if(object != null) {
                            try {
                                GetRequestFBLogin getRequestFBLogin = new GetRequestFBLogin();
                                // getString throws JSONException when "id" is absent, which jumps
                                // to the catch and skips the login post entirely.
                                getRequestFBLogin.username = object.getString("id");
                                getRequestFBLogin.password = fBAccessToken.getToken();

                                // EchoApp.fbUser is replaced before postFbLogin runs. A missing
                                // "email" or "name" (a declined permission) is left empty for the
                                // confirm form to ask for.
                                EchoApp.fbUser = new FBUser();
                                // isNull is true both for an absent key and for a JSON null, so
                                // the nested lookups run only on a present location; a location
                                // without "name" throws and skips the login.
                                if(!object.isNull("location")){
                                    if(object.getJSONObject("location").getString("name") != null){
                                        EchoApp.fbUser.setCity(object.getJSONObject("location").getString("name"));
                                    }
                                }
                                EchoApp.fbUser.setEmail(object.optString("email"));
                                EchoApp.fbUser.setFirstname(object.optString("name"));
                                // Reached only when no JSONException was thrown above, so the
                                // server login is posted only after EchoApp.fbUser holds the new
                                // profile.
                                RestService.getResponseService().postFbLogin(currentActivity, currentActivity, getRequestFBLogin);

                            } catch (JSONException ex) {
                            }
                        }
                    }
                });
                // The fields list must be attached before executeAsync, or the request would go
                // out without it.
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                // Only the error path gives the user feedback here; a cancelled login leaves the
                // screen unchanged.
                currentActivity.showAlert(e.getLocalizedMessage());
            }
        };

        return sfLoginResult;
    }
}
