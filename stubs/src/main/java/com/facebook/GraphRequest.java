package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Facebook Android SDK's com.facebook.GraphRequest (only the /me request). It
 * answers from the account registered with StandInAccounts when the access token is that
 * account's, with the fields asked for in the "fields" parameter (id always); any other token gets
 * a null object. The callback runs on the main thread, as the real one does.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns a GraphRequestAsyncTask. The answer is built at once
     * on the calling thread, and only the callback is posted.
     */
    public void executeAsync() {
        final JSONObject object = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        synchronized (StandInAccounts.class) {
            if (accessToken == null || StandInAccounts.accessToken == null
                    || !StandInAccounts.accessToken.equals(accessToken.getToken())) {
                // A token that doesn't match gives a null object and an empty GraphResponse,
                // whereas the SDK's response carries an error.
                return null;
            }
            String fields = parameters.getString("fields", "id,name");
            try {
                JSONObject object = new JSONObject();
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("name")) {
                        object.put("name", StandInAccounts.name);
                    } else if (field.equals("email") && StandInAccounts.email != null) {
                        object.put("email", StandInAccounts.email);
                    } else if (field.equals("location") && StandInAccounts.location != null) {
                        object.put("location", new JSONObject().put("name", StandInAccounts.location));
                    }
                }
                object.put("id", StandInAccounts.userId);
                return object;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
