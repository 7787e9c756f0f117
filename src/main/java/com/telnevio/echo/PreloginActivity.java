/*
 * Shows the first screen for users who are not signed in, offering email login, registration,
 * Facebook registration and an email to support. The Facebook path begins with LoginManager, whose
 * callback is registered against callbackManager and built by CallbackService with this activity
 * as its argument. onActivityResult then forwards the SDK's result to that callback. A
 * GetResponseFBLogin with code 200 triggers a settings request, and a GetResponseSettings with
 * code 200 opens either the home screen or the Facebook data confirmation screen depending on
 * whether the current user's registration is complete. Failures are shown in a dialog from
 * showAlert.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetResponseFBLogin;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.CallbackService;
import com.telnevio.echo.services.RestService;

import java.util.Arrays;

public class PreloginActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>{
	
	Button btnLogin, btnRegister, btnRegisterFB, btnEmail;
	CallbackManager callbackManager;
	ProgressDialog progresDialogAsyncTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook SDK never delivers the login result to the
		// callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelogin);
		// The callback manager must exist before the login buttons can start a Facebook login,
		// because onActivityResult uses it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new CallbackService().getFacebookCallback(this));

		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnRegister = (Button)findViewById(R.id.btnRegister);
		btnRegisterFB = (Button)findViewById(R.id.btnFBRegister);
		btnEmail = (Button)findViewById(R.id.btnEmail);

		
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(PreloginActivity.this, LoginActivity.class);
		        PreloginActivity.this.startActivity(mainIntent);
		        EchoTransition.transitionInFromRight(PreloginActivity.this);
			}
		});
		
		btnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_email)});
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_email_subject));
				intent.putExtra(Intent.EXTRA_TEXT, "");
				
				startActivity(Intent.createChooser(intent, getApplicationContext().getResources().getString(R.string.client_email)));
			}
		});
		
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(PreloginActivity.this, RegisterActivity.class);
		        PreloginActivity.this.startActivity(mainIntent);
		        EchoTransition.transitionInFromRight(PreloginActivity.this);
			}
		});
		
		btnRegisterFB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks Facebook for the profile, email and location read permissions; the outcome
				// returns through onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(PreloginActivity.this, Arrays.asList("public_profile", "email", "user_location"));
			}
		});
	}
	
	
	@Override
	public void onTaskComplete(IGetResponse result) {
		if(result instanceof GetResponseFBLogin) {
			GetResponseFBLogin response = (GetResponseFBLogin)result;
			// Only code 200 continues to the settings request; any other code shows the server's
			// error text.
			if(response.code == 200) {
				getSettings();
			}
			else {
				this.showAlert(response.error);
			}
		}
		if(result instanceof GetResponseSettings) {
			GetResponseSettings settings = (GetResponseSettings)result;
			if(settings.code == 200) {
				// Users whose registration is incomplete are sent to confirm their Facebook data
				// instead of going home.
				if (EchoApp.currentUser.isRegistrationComplete() == true) {
					gotoHome();
				}
				else {
					gotoFBConfirm();
				}
			}
			else {
				this.showAlert(settings.error);
			}
		}
	}

	@Override
	public void onTaskError(IGetResponse result) {
		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
        }
		// A missing network connection takes priority over any response-specific message.
		if(NetWorking.getInstance().isNetworkAvailable(this) == false) {
			showAlert(getResources().getString(R.string.error_network));
		}
		else {
			// Stays empty when the result has no matching type or the Facebook response has no
			// error text, so the dialog then shows no message.
			String message = "";
			if(result instanceof GetResponseFBLogin) {
				GetResponseFBLogin response = (GetResponseFBLogin)result;
				if(response.error != null) {
					message = response.error;
				}
			}
			else if(result instanceof GetResponseLogin) {
				GetResponseLogin response = (GetResponseLogin)result;
				// A 404 login response means the account was not found and gets its own message;
				// all other codes get the generic one.
				if(response.code == 404) {
					message = getResources().getString(R.string.alert_no_login);
				}
				else {
					message = getResources().getString(R.string.error_generic);
				}
			}
			else if(result instanceof GetResponseSettings) {
				message = getResources().getString(R.string.error_generic);
			}
			showAlert(message);
		}
	}
	
	private void gotoFBConfirm() {
		Intent mainIntent = new Intent(PreloginActivity.this, ConfirmFbDataActivity.class);
		PreloginActivity.this.startActivity(mainIntent);
		EchoTransition.transitionInFromRight(this);
	}
	
	private void gotoHome() {
		Intent mainIntent = new Intent(PreloginActivity.this, HomeActivity.class);
		PreloginActivity.this.startActivity(mainIntent);
		EchoTransition.transitionOutToBottom(this);
		// Closes this activity and those below it in the task that share its affinity, so back
		// from the home screen does not return to the login flow.
		finishAffinity();
	}

	private void getSettings() {
		GetRequestSettings param = new GetRequestSettings();
		RestService.getResponseService().getSettings(this, this, param);
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap; the Ok button has no listener and
	 * simply closes it.
	 */
	public void showAlert(String msg){
	    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setMessage(msg);
	    alertDialog.setCancelable(false);
	    alertDialog.setPositiveButton("Ok", null);
	    alertDialog.show();
	}
}
