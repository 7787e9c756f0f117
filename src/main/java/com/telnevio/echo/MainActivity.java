package com.telnevio.echo;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.telnevio.echo.classes.GetRequestConfigs;
import com.telnevio.echo.classes.GetRequestSettings;
import com.telnevio.echo.classes.GetResponseConfigs;
import com.telnevio.echo.classes.GetResponseCredentials;
import com.telnevio.echo.classes.GetResponseLogin;
import com.telnevio.echo.classes.GetResponseSettings;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

/**
 * Splash screen. Each resume re-reads stored data, then requests credentials for a guest or
 * configs for a logged user. Configs are followed by settings when a user is logged in, and
 * navigation comes three seconds after the last successful response.
 */
public class MainActivity extends BaseActivity implements
		AsyncTaskCompleteListener<IGetResponse> {

	ProgressDialog progresDialogAsyncTask;

	/**
	 * Handler of splash screen messages
	 */
	private Handler splashHandler = new Handler() {
		// Message codes are 0 for prelogin, 1 for home and 2 for the user type screen; any other
		// code navigates nowhere.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:

				// Close the splash screen and goes to the prelogin screen
				gotoPrelogin();
				break;

			case 1:

				// Close the splash screen and goes to the home screen
				gotoHome();
				break;

			case 2:

				// Go to the user_type screen
				gotoUserType();
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadDataFromSharedPreferences();

		// A logged user skips the credentials request and starts the chain at configs.
		if (EchoApp.isLoggedUser()) {

			// Get configs only
			getConfigs();
		} else {

			// Get credentials
			getCredentials();
		}
	}

	/**
	 * Each resume starts the chain again, so the screen a paused or closed splash had queued is
	 * dropped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		splashHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onTaskComplete(IGetResponse result) {
		// Replies that reach a paused or closed splash lead nowhere.
		if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;

		// Response from credentials request
		if (result instanceof GetResponseCredentials) {
			GetResponseCredentials response = (GetResponseCredentials) result;

			if (response.code == 200) {

				// Get configs
				getConfigs();
			} else {
				showAlert(response.error);
			}
		}

		// Response from config request
		if (result instanceof GetResponseConfigs) {

			GetResponseConfigs response = (GetResponseConfigs) result;

			if (response.code == 200) {

				// Stored data is re-read so the login check below sees what is stored now, not
				// what onResume loaded.
				loadDataFromSharedPreferences();

				if (EchoApp.isLoggedUser()) {

					// Get settings
					getSettings();
				} else {

					// Go to the prelogin screen
					Message msg = new Message();
					msg.what = 0;
					// The 3000 ms delay keeps the splash visible before leaving.
					splashHandler.sendMessageDelayed(msg, 3000);
				}
			} else {
				// Only a failed configs response offers a retry, and the retry restarts from
				// credentials even for a logged user.
				showAlertRepeat(response.error);
			}
		}

		// Response from settings request
		if (result instanceof GetResponseSettings) {

			GetResponseSettings response = (GetResponseSettings) result;

			if (response.code == 200) {

				// Users with unfinished registration go to the user type screen instead of home.
				if(EchoApp.currentUser.isRegistrationComplete()) {

					// Go to the home screen
					Message msg = new Message();
					msg.what = 1;
					splashHandler.sendMessageDelayed(msg, 3000);
				} else {

					// Go to the user_type screen
					Message msg = new Message();
					msg.what = 2;
					splashHandler.sendMessageDelayed(msg, 3000);
				}
			} else {
				showAlert(response.error);
			}
		}
	}


	@Override
	public void onTaskError(IGetResponse result) {
		if (progresDialogAsyncTask != null)
			progresDialogAsyncTask.dismiss();

		// Checks for internet availability
		if (!NetWorking.getInstance().isNetworkAvailable(this)) {

			showAlert(getResources().getString(R.string.error_network));
		} else {

			String msg = "";

			// Response from login request
			if (result instanceof GetResponseLogin){
				GetResponseLogin response = (GetResponseLogin) result;

				if (response.code == 404)
					msg = getResources()
							.getString(R.string.alert_no_login);
				else {
					msg = getResources().getString(R.string.error_generic);
				}
			}else if (result instanceof GetResponseSettings) {
				msg = getResources().getString(
						R.string.error_generic);
			} else if (result instanceof GetResponseConfigs) {

				GetResponseConfigs response = (GetResponseConfigs) result;

				// Code 1000: drop the stored user and go back to the prelogin screen
				if(response.code == 1000) {
					// Code 1000 drops the stored user and leaves without any alert.
					EchoApp.removeUser(this);
					gotoPrelogin();
					return;
				} else {
					msg = getResources().getString(
							R.string.error_generic);
				}
			} else if (result instanceof GetResponseCredentials) {
				msg = getResources().getString(
						R.string.error_generic);
			}

			// For result types not listed above, msg stays empty and no alert is shown.
			if (msg.length() > 0) {
				showAlert(msg);
			}
		}
	}

	private void showAlert(final String msg) {
		EchoApp.showAlertError(this, msg);
	}

	private void showAlertRepeat(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.errorTitle));
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setMessage(msg);
		// The dialog cannot be dismissed, so the retry button is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.btn_repeat,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						getCredentials();
					}
				});

		builder.show();
	}

	/**
	 * Goes to associated intent
	 */
	private void gotoUserType() {
		Intent mainIntent = new Intent(this, UserTypeActivity.class);
		// Unlike the other targets, this one does not finish the splash, so it stays on the back
		// stack.
		mainIntent.putExtra("is_no_back", true);
		startActivity(mainIntent);

		EchoTransition.transitionInFromBottom(this);
	}

	/**
	 * Goes to associated intent
	 */
	private void gotoPrelogin() {
		Intent mainIntent = new Intent(this, PreloginActivity.class);
		startActivity(mainIntent);

		EchoTransition.transitionInFromBottom(this);

		finish();
	}

	/**
	 * Goes to associated intent
	 */
	private void gotoHome() {
		Intent mainIntent = new Intent(this, HomeActivity.class);
		startActivity(mainIntent);

		EchoTransition.transitionInFromRight(this);

		finish();
	}

	private void getSettings() {
		GetRequestSettings request = new GetRequestSettings();
		RestService.getResponseService().getSettings(this, this, request);
	}

	private void getCredentials() {
		RestService.getResponseService().getCredential(this, this);
	}


	private void getConfigs() {
		GetRequestConfigs request = new GetRequestConfigs();
		RestService.getResponseService().getConfigs(this, this, request);
	}

	private void loadDataFromSharedPreferences() {
		EchoApp.loadDataFromSharedPreferences(getApplicationContext());
	}

}
