/*
 * Presents an options panel for the video held in EchoApp.currentVideoViewer, letting the user
 * share it inside Echo, share it through another app, toggle it as a favourite, or report it.
 * Three overlaid layouts act as states: rlAction holds the option buttons, rlReport holds the two
 * report reasons, and rlResultAction holds a confirmation message. Each server call goes through
 * RestService with this activity as listener, so results arrive in onTaskComplete or onTaskError.
 * Those callbacks update the video's statistic object, which other screens also read, and then
 * call updateButton to redraw the buttons from it. A successful share or report shows the
 * confirmation and closes the activity a second later through alertHandler.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestFavouriteVideo;
import com.telnevio.echo.classes.GetRequestReport;
import com.telnevio.echo.classes.GetRequestShareVideo;
import com.telnevio.echo.classes.GetResponseFavouriteVideo;
import com.telnevio.echo.classes.GetResponseReport;
import com.telnevio.echo.classes.GetResponseShareVideo;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class PanelOptionVideoActivity extends Activity implements AsyncTaskCompleteListener<IGetResponse>{
	Button btnShareEcho, btnShare, btnFavourite, btnReport, btnCancel, btnReport1, btnReport2, btnReportCancel;
	RelativeLayout rlAction, rlResultAction, rlReport;
	TextView tvResultAction;
	String urlVideo = "";
	String titleVideo = "";
	String userVideoName = "";
	/**
	 * Template for the external share text; every |nome_video|, |user_video| and |link_video| is
	 * replaced in the btnShare handler, so a video titled Sunset gives the subject "Sunset" on
	 * Echo! through title_txt.
	 */
	String share_txt = "Look at this video \"|nome_video|\" by \"|user_video|\" on Echo!\n |link_video|";
	String title_txt = "\"|nome_video|\" on Echo!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_option_video);
		tvResultAction = (TextView)findViewById(R.id.tvResultAction);
		btnShareEcho = (Button)findViewById(R.id.btnShareEcho);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnFavourite = (Button)findViewById(R.id.btnFavourite);
		btnReport = (Button)findViewById(R.id.btnReport);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		rlAction = (RelativeLayout)findViewById(R.id.rlAction);
		rlResultAction = (RelativeLayout)findViewById(R.id.rlResultAction);
		
		rlReport = (RelativeLayout)findViewById(R.id.rlReport);
		btnReport1 = (Button)findViewById(R.id.btnReport1);
		btnReport2 = (Button)findViewById(R.id.btnReport2);
		btnReportCancel = (Button)findViewById(R.id.btnReportCancel);
		
		// Starts in the action state; the report and result panels are shown only after the
		// matching button or response.
		rlAction.setVisibility(View.VISIBLE);
		rlResultAction.setVisibility(View.INVISIBLE);
		rlReport.setVisibility(View.INVISIBLE);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnReportCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both reason buttons send the report directly, passing a fixed code string that the
		// request carries to the server.
		btnReport1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doReportVideo("inappropriate");
			}
		});
		
		btnReport2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doReportVideo("spam");
			}
		});
		
		// The share link comes from the server config variable url_video_share with the literal
		// VIDEO_ID replaced by the video id, so id 42 puts 42 in its place;
		// EchoApp.currentVideoViewer and the config must be set before this activity starts.
		urlVideo = EchoApp.configObject.getVariableByName("url_video_share").getValue();
		urlVideo = urlVideo.replace("VIDEO_ID", "" + EchoApp.currentVideoViewer.getId());
		
		userVideoName = EchoApp.currentVideoViewer.getUser().getFirstname();
		titleVideo = EchoApp.currentVideoViewer.getName();
		
		btnShareEcho.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShareVideo();
			}
		});	
		
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands plain text to whatever app the user picks, then closes the panel at once,
				// because no server result is awaited for this kind of share.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, share_txt.replace("|nome_video|", titleVideo).replace("|user_video|", userVideoName).replace("|link_video|", urlVideo));
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title_txt.replace("|nome_video|", titleVideo));
		    	sharingIntent.setType("text/plain");
		    	startActivity(sharingIntent);   
		    	finish();
			}
		});	
		
		btnFavourite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doFavouriteVideo();
			}
		});
		
		// Only swaps panels; the report request itself is sent by btnReport1 or btnReport2.
		btnReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlAction.setVisibility(View.INVISIBLE);
				rlResultAction.setVisibility(View.INVISIBLE);
				rlReport.setVisibility(View.VISIBLE);
			}
		});	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every button from the shared statistic, which may have changed while the
		// activity was paused.
		updateButton();
	} 

	@Override
	public void onTaskComplete(IGetResponse result) {
		// Marks the video as shared, swaps to the confirmation panel and queues a message so
		// alertHandler closes the activity after 1000 ms.
		if(result instanceof GetResponseShareVideo) {
			EchoApp.currentVideoViewer.getStatistic().setShared(true);
			btnShareEcho.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
			btnShareEcho.setTextColor(Color.WHITE);
			btnShareEcho.setEnabled(false);
			
			tvResultAction.setText(getResources().getString(R.string.video_shared_success));
			rlAction.setVisibility(View.INVISIBLE);
			rlResultAction.setVisibility(View.VISIBLE);
			
			Message msg = new Message();
			alertHandler.sendMessageDelayed(msg, 1000);
		}
		else if(result instanceof GetResponseFavouriteVideo) {
			finish();
		}
		else if(result instanceof GetResponseReport) {
			tvResultAction.setText(getResources().getString(R.string.video_report_success));
			rlAction.setVisibility(View.INVISIBLE);
			rlResultAction.setVisibility(View.VISIBLE);
			rlReport.setVisibility(View.INVISIBLE);
			
			Message msg = new Message();
			alertHandler.sendMessageDelayed(msg, 1000);
		}
		// Runs after every branch so the buttons match the statistic, for example the share button
		// text switching to its on label.
		updateButton();
	}
	
	@Override
	public void onTaskError(IGetResponse result) {
		// A null result carries no type to branch on, so only the buttons are redrawn.
		if(result == null) {
			updateButton();
			return;
		}
		
		// Reverts the optimistic styling from doShareVideo and brings the action panel back so the
		// user can retry.
		if(result instanceof GetResponseShareVideo) {
			EchoApp.currentVideoViewer.getStatistic().setShared(false);
			btnShareEcho.setBackground(EchoApp.getDrawable(this, R.drawable.video_option_button));
			btnShareEcho.setTextColor(Color.BLACK);
			btnShareEcho.setText(getResources().getString(R.string.video_button_options_share_echo_off));
			btnShareEcho.setEnabled(true);
		
			rlAction.setVisibility(View.VISIBLE);
			rlResultAction.setVisibility(View.INVISIBLE);
		}
		else if(result instanceof GetResponseReport) {
			rlAction.setVisibility(View.VISIBLE);
			rlResultAction.setVisibility(View.INVISIBLE);
			rlReport.setVisibility(View.INVISIBLE);
		}
		else if(result instanceof GetResponseFavouriteVideo) {
			// Undoes the flip from doFavouriteVideo, which the server did not accept.
			EchoApp.currentVideoViewer.getStatistic().setFavourite(!EchoApp.currentVideoViewer.getStatistic().getFavourite());
		}
		updateButton();
	}
	
	/**
	 * Each of the three buttons gets the red bordered style with white text when its flag is set,
	 * and the plain style with black text otherwise. Share and report are disabled once set, while
	 * favourite stays enabled both ways so it can be toggled off.
	 */
	private void updateButton() {
		if(EchoApp.currentVideoViewer.getStatistic().getShared()) {
			btnShareEcho.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
			btnShareEcho.setTextColor(Color.WHITE);
			btnShareEcho.setText(getResources().getString(R.string.video_button_options_share_echo_on));
			btnShareEcho.setEnabled(false);
		}
		else {
			btnShareEcho.setBackground(EchoApp.getDrawable(this, R.drawable.video_option_button));
			btnShareEcho.setTextColor(Color.BLACK);
			btnShareEcho.setText(getResources().getString(R.string.video_button_options_share_echo_off));
			btnShareEcho.setEnabled(true);
		}
		
		if(EchoApp.currentVideoViewer.getStatistic().getFavourite()) {
			btnFavourite.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
			btnFavourite.setTextColor(Color.WHITE);
			btnFavourite.setText(getResources().getString(R.string.video_button_options_favourite_on));
			btnFavourite.setEnabled(true);
		}
		else {
			btnFavourite.setBackground(EchoApp.getDrawable(this, R.drawable.video_option_button));
			btnFavourite.setTextColor(Color.BLACK);
			btnFavourite.setText(getResources().getString(R.string.video_button_options_favourite_off));
			btnFavourite.setEnabled(true);
		}	
		
		if(EchoApp.currentVideoViewer.getStatistic().getReported()) {
			btnReport.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
			btnReport.setTextColor(Color.WHITE);
			btnReport.setText(getResources().getString(R.string.video_button_options_report_on));
			btnReport.setEnabled(false);
		}
		else {
			btnReport.setBackground(EchoApp.getDrawable(this, R.drawable.video_option_button));
			btnReport.setTextColor(Color.BLACK);
			btnReport.setText(getResources().getString(R.string.video_button_options_report_off));
			btnReport.setEnabled(true);
		}			
	}
	
	/**
	 * Styles and disables the share button right after sending, so a second tap cannot send
	 * another request before the response. Its text changes only when updateButton runs after the
	 * response.
	 */
	private void doShareVideo() {
		GetRequestShareVideo request = new GetRequestShareVideo();
		request.idVideo = EchoApp.currentVideoViewer.getId();
		request.idUser = EchoApp.currentUser.getId();
		RestService.getResponseService().ShareVideo(this, this, request);
		
		btnShareEcho.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
		btnShareEcho.setTextColor(Color.WHITE);
		btnShareEcho.setEnabled(false);
	}
	
	/**
	 * Optimistic toggle: the statistic and button flip before the request is sent, and onTaskError
	 * flips the statistic back if the server rejects it. When adding, the button stays disabled
	 * until onTaskComplete closes the activity or onTaskError re-enables it through updateButton.
	 */
	private void doFavouriteVideo() {
		GetRequestFavouriteVideo request = new GetRequestFavouriteVideo();
		request.idVideo = EchoApp.currentVideoViewer.getId();
		request.idUser = EchoApp.currentUser.getId();
		// The current value decides the direction: a favourite video sends isAdded false to remove
		// it.
		if(EchoApp.currentVideoViewer.getStatistic().getFavourite() == true) {
			request.isAdded = false;
			
			
			btnFavourite.setBackground(EchoApp.getDrawable(this, R.drawable.video_option_button));
			btnFavourite.setTextColor(Color.BLACK);
			btnFavourite.setText(getResources().getString(R.string.video_button_options_favourite_off));
			btnFavourite.setEnabled(true);
			
			EchoApp.currentVideoViewer.getStatistic().setFavourite(false);
		}
		else {
			btnFavourite.setBackground(EchoApp.getDrawable(this, R.drawable.video_options_backgound_red_with_border));
			btnFavourite.setTextColor(Color.WHITE);
			btnFavourite.setText(getResources().getString(R.string.video_button_options_favourite_on));
			btnFavourite.setEnabled(false);
			
			EchoApp.currentVideoViewer.getStatistic().setFavourite(true);
		}

		RestService.getResponseService().FavouriteVideo(this, this, request);
	}
	
	private void doReportVideo(String code) {
		GetRequestReport request = new GetRequestReport();
		request.idVideo = EchoApp.currentVideoViewer.getId();
		request.idUser = EchoApp.currentUser.getId();
		request.code = code;
		RestService.getResponseService().ReportVideo(this, this, request);
	}
	
	/**
	 * Left empty so the back key does nothing; the panel closes only through the cancel buttons,
	 * the external share, a favourite success or alertHandler.
	 */
	@Override
	public void onBackPressed() { 
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; any
	 * message closes the activity whatever it holds.
	 */
	private Handler alertHandler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {			 
			   finish();
			   super.handleMessage(msg);
		   }
	};
}
