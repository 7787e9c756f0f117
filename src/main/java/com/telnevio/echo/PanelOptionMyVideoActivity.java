/*
 * Options panel for the video held in EchoApp.currentVideoViewer, offering share, delete or
 * cancel. Share fills the text templates with the video title, the owner's first name and a link
 * built from the config's url_video_share variable, then sends an ACTION_SEND intent and closes.
 * Delete takes two steps: showAlertDeleteMyVideo swaps the action panel for a confirmation, and OK
 * shows a blocking progress dialog and calls the REST delete with this activity as the listener. A
 * 200 code sets EchoApp.isDeleteVideo and finishes; any other code goes through onTaskError. Back
 * is ignored, so the panel closes only through its buttons.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestDeleteVideo;
import com.telnevio.echo.classes.GetResponseDeleteVideo;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

//------------------------------------------------------------------------------------
//OPCIONE ELIMINAR Y COMPARTIR VIDEO

public class PanelOptionMyVideoActivity extends Activity implements AsyncTaskCompleteListener<IGetResponse> {
	Button btnCancel, btnDelete, btnShare;
	RelativeLayout rlAlert, rlAction;

	String urlVideo = "";
	String titleVideo = "";
	String userVideoName = "";

	/**
	 * The |nome_video|, |user_video| and |link_video| markers are replaced in the share click
	 * handler.
	 */
	String share_txt = "Look at this video \"|nome_video|\" by \"|user_video|\" on Echo!\n |link_video|";
	String title_txt = "\"|nome_video|\" on Echo!";

	/**
	 * Stays null until a delete starts, which is why both callbacks check it before dismissing.
	 */
	ProgressDialog progresDialogAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_option_my_video);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		rlAlert = (RelativeLayout) findViewById(R.id.rlAlert);
		rlAction = (RelativeLayout) findViewById(R.id.rlAction);

		// The confirmation panel stays hidden until Delete is tapped.
		rlAlert.setVisibility(View.GONE);

		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = share_txt.replace("|nome_video|", titleVideo).replace("|user_video|", userVideoName).replace("|link_video|", urlVideo);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.putExtra(Intent.EXTRA_SUBJECT, title_txt.replace("|nome_video|", titleVideo));
				intent.setType("text/plain");
				startActivity(intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDeleteVideo();
			}
		});

		// The VIDEO_ID marker in the configured template is replaced by the viewer video's id; for
		// example, id 42 turns ".../VIDEO_ID" into ".../42". These fields are filled before any
		// click can read them.
		urlVideo = EchoApp.configObject.getVariableByName("url_video_share").getValue();
		urlVideo = urlVideo.replace("VIDEO_ID", "" + EchoApp.currentVideoViewer.getId());
		titleVideo = EchoApp.currentVideoViewer.getName();
		userVideoName = EchoApp.currentVideoViewer.getUser().getFirstname();
	}

	@Override
	public void onBackPressed() {
	}

	private void doDeleteVideo() {
		showAlertDeleteMyVideo();
	}

	@Override
	public void onTaskComplete(IGetResponse response) {
		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}

		if (response instanceof GetResponseDeleteVideo) {
			int code = ((GetResponseDeleteVideo) response).code;
			// Only code 200 counts as a successful delete.
			if (code == 200) {
				EchoApp.isDeleteVideo = true;
				finish();
				EchoTransition.transitionOutToRight(this);
			} else {
				onTaskError(response);
			}
		}
	}

	@Override
	public void onTaskError(IGetResponse response) {
		String msg = "";

		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}

		// The network check comes first, so an offline failure shows the network message even for
		// a delete response; any other response type with the network up leaves msg empty and
		// shows no alert.
		boolean isNetworkAvailable = NetWorking.getInstance().isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			msg = getResources().getString(R.string.error_network);
		} else if (response instanceof GetResponseDeleteVideo) {
			msg = getResources().getString(R.string.error_generic);
		}

		// With the network up, a failed delete shows the generic message.
		if (msg.length() > 0) {
			EchoApp.showAlertError(this, msg);
		}
	}

	public void showAlertDeleteMyVideo() {
		// Replaces the |video_title| marker in the confirmation text with the video name.
		String message = getResources().getString(R.string.profile_delete_my_video).replace("|video_title|", titleVideo);
		TextView tv = (TextView) findViewById(R.id.tvMessage);
		tv.setText(message);
		Button btnClose = (Button) findViewById(R.id.btnClose);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing the confirmation ends the whole panel instead of returning to the action
				// buttons.
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteMyVideo();
			}
		});

		rlAlert.setVisibility(View.VISIBLE);
		// INVISIBLE hides the action buttons but keeps their space in the layout.
		rlAction.setVisibility(View.INVISIBLE);
	}

	private void deleteMyVideo() {
		progresDialogAsyncTask = new ProgressDialog(this);
		// Cannot be cancelled, so the user waits until one of the callbacks dismisses it.
		progresDialogAsyncTask.setCancelable(false);
		progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
		progresDialogAsyncTask.show();

		GetRequestDeleteVideo requestDeleteVideo = new GetRequestDeleteVideo();
		requestDeleteVideo.idVideo = EchoApp.currentVideoViewer.getId();
		// This activity is passed in both argument positions, and it implements the completion
		// listener that receives the result.
		RestService.getResponseService().deleteMyVideo(this, this, requestDeleteVideo);
	}
}
