package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccounts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Stands in for the Facebook Android SDK's com.facebook.login.LoginManager. There is no Facebook
 * login screen here: a login signs in the account registered with StandInAccounts, or is
 * cancelled when none is. As when the real login screen finishes, the outcome comes back on the
 * main thread through the activity's onActivityResult, which the app forwards to its
 * CallbackManager and so to the registered FacebookCallback.
 */
public class LoginManager {

    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * permissions is ignored: the same registered account signs in whatever is asked for, whereas
     * the SDK asks the user to grant those permissions.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final String token = StandInAccounts.registeredToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode = Activity.RESULT_CANCELED;
                if (token != null) {
                    data.putExtra(EXTRA_TOKEN, token);
                    resultCode = Activity.RESULT_OK;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (InvocationTargetException e) {
                    // An exception thrown by the app's own result chain surfaces as itself.
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
