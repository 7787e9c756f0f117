/*
 * Shows the conversation between the current user and a linked user passed in the launching
 * intent, with a box for sending new messages. onCreate reads the linked user, fills the header,
 * asks for that user's full profile and loads the first page of messages; the scroll listener asks
 * for later pages. Every reply comes back through onTaskComplete or onTaskError, which pick their
 * branch by the response type. mPage and mNewPage share the paging state: a request records its
 * page in mNewPage, a success commits it to mPage, and a failure rolls it back.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.telnevio.echo.adapter.MessageListAdapter;
import com.telnevio.echo.classes.GetRequestInboxMessages;
import com.telnevio.echo.classes.GetRequestProfile;
import com.telnevio.echo.classes.GetRequestSendMessage;
import com.telnevio.echo.classes.GetResponseInboxMessage;
import com.telnevio.echo.classes.GetResponseProfile;
import com.telnevio.echo.classes.GetResponseSendMessage;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Instrument;
import com.telnevio.echo.models.Message;
import com.telnevio.echo.models.ShortUser;
import com.telnevio.echo.models.User;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>{

	ProgressDialog progresDialogAsyncTask;

	public static final String LINKED_TAG = "Linked";

	/**
	 * mPage is the last page that loaded; mNewPage is the page of the request in flight.
	 */
	private int mPage = 0;
	private int mNewPage = 0;

	MessageListAdapter mListAdapter;
	LinearLayoutManager mLayoutManager;

	ProgressBar pbProgress;

	Button btnSend;
	EditText etMessage;

	private ShortUser linked;

	// Message list
	private List<Message> messageList = new ArrayList<Message>();

	@Override
	public void onBackPressed() {
		// Pending message and profile requests are cancelled before the screen closes.
		RestService.getResponseService().cancelGetMessagesTask();
		RestService.getResponseService().cancelGetProfileTask();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_list);

		// The request builders read EchoApp.currentUser ids, so the stored user is loaded when
		// none is in memory.
		if (!EchoApp.isLoggedUser())
			EchoApp.loadDataFromSharedPreferences(this);

		pbProgress = (ProgressBar) findViewById(R.id.pbProgress);

		btnSend = (Button) findViewById(R.id.btnSend);
		etMessage = (EditText) findViewById(R.id.etMessage);
		etMessage.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Send stays off until the text holds a non-space character; "   " trims to length 0
			// and disables it.
			public void afterTextChanged(Editable s) {
				boolean isEnabled = s.toString().trim().length() > 0;
				btnSend.setEnabled(isEnabled);
				btnSend.setClickable(isEnabled);
			}
		});

		RecyclerView rvHome = (RecyclerView) findViewById(R.id.rvMessageList);

		mListAdapter = new MessageListAdapter(this, messageList);
		mLayoutManager = new LinearLayoutManager(this);
		// A reversed layout puts position 0 at the bottom, so index 0 of messageList sits next to
		// the input box and later indexes appear higher up.
		mLayoutManager.setReverseLayout(true);

		rvHome.setLayoutManager(mLayoutManager);
		rvHome.setAdapter(mListAdapter);
		rvHome.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// The scroll listener supplies the page number to fetch next.
				getMessages(page);
			}
		});

		// The intent must carry a ShortUser under LINKED_TAG; the header and both requests below
		// read it.
		linked = (ShortUser) getIntent().getSerializableExtra(LINKED_TAG);

		setHeader();

		// The profile reply rebuilds linked with a fuller description and refreshes the header.
		RestService.getResponseService().getProfile(this, this, new GetRequestProfile(linked.getId(), false));

		getMessages(0);
	}

	private void setHeader() {
		super.initView(linked.getFirstname(), linked.getDescription(), linked.getS3_image_url());
	}

	private void getMessages(int page) {

		mNewPage = page;

		// Only the first page shows the progress bar; later pages load without it.
		if (page == 0) {
			pbProgress.setVisibility(View.VISIBLE);
		}
		// Pages hold 20 messages at offset 20 * page, so page 2 asks for 20 starting at offset 40.
		RestService.getResponseService().getMessages(this, this,
				new GetRequestInboxMessages(EchoApp.currentUser.getId(), linked.getId(), 20, 20 * page));
	}


	private void showLoader() {
		progresDialogAsyncTask = new ProgressDialog(this);
		progresDialogAsyncTask.setCancelable(false);
		progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		progresDialogAsyncTask
				.setMessage(getResources().getString(R.string.waitText));
		progresDialogAsyncTask.show();
	}

	/**
	 * The blocking dialog stays up until the reply or error dismisses it; the text is trimmed, so
	 * " hi " is sent as "hi".
	 */
	public void sendMessage(View v) {
		showLoader();
		RestService.getResponseService().sendMessage(this, this,
				new GetRequestSendMessage(EchoApp.currentUser.getId(), linked.getId(), etMessage.getText().toString().trim()));
	}

	public void reloadData(View v) {
		if (v instanceof Button) {
			// The reload button hides itself and the list restarts from page 0.
			v.setVisibility(View.GONE);
		}
		getMessages(0);
	}

	@Override
	public void onTaskComplete(IGetResponse result) {
		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}
		if (pbProgress.getVisibility() == View.VISIBLE) {
			pbProgress.setVisibility(View.GONE);
		}
		// A null result counts as a failure; in onTaskError it matches no type, so only the
		// progress views are cleared.
		if (result == null) {
			onTaskError(null);
		} else if (result instanceof GetResponseInboxMessage) {

			mPage = mNewPage;

			// Page 0 replaces the whole list; a later page is appended, e.g. 20 shown plus 20 new
			// gives notifyItemRangeInserted(20, 20).
			if (mPage == 0) {
				messageList.clear();
				messageList.addAll(((GetResponseInboxMessage)result).getMessageList());
				mListAdapter.notifyDataSetChanged();
			} else {
				int currentSize = mListAdapter.getItemCount();
				messageList.addAll(((GetResponseInboxMessage)result).getMessageList());
				mListAdapter.notifyItemRangeInserted(currentSize, messageList.size() - currentSize);
			}
		} else if(result instanceof GetResponseSendMessage) {
			// Clearing the input also disables Send through the watcher; the sent message goes in
			// at index 0, the bottom, and the list scrolls to it.
			etMessage.setText("");
			messageList.add(0, ((GetResponseSendMessage)result).getData());
			mListAdapter.notifyItemInserted(0);
			mLayoutManager.scrollToPositionWithOffset(0,0);
		} else if(result instanceof GetResponseProfile) {

			GetResponseProfile response = (GetResponseProfile) result;

			if (response.code == 200) {
				User user = response.user;

				StringBuilder sbInstruments = new StringBuilder();
				String description = "";

				// For artists whose type is not "band" (case and spaces ignored), instruments are
				// joined and the trailing ", " cut, so "Guitar, Drums, " becomes "Guitar, Drums";
				// anyone else gets the artist type name if it has one.
				if (user.isArtist() && !user.getArtist_type().getName().toLowerCase().trim().equals("band")) {
					for (Instrument instrument : user.getInstruments()) {
						sbInstruments.append(instrument.getName()).append(", ");
					}

					if (sbInstruments.toString().length() > 0) {
						description = new StringBuilder(sbInstruments.toString().substring(0, sbInstruments.length()-2)).toString();
					}
				} else {
					if (user.getArtist_type() != null && user.getArtist_type().getName() != null) {
						description = user.getArtist_type().getName();
					}
				}

				// An empty description still yields " from " followed by the city.
				linked = new ShortUser(user.getId(), user.getFirstname(), user.getS3_image_url(), description + " from " + user.getCity());

				setHeader();
			} else {
				// In onTaskError a profile response matches no branch, so a failed profile only
				// clears the progress views.
				onTaskError(result);
			}
		}
	}

	@Override
	public void onTaskError(IGetResponse result) {
		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}
		if (pbProgress.getVisibility() == View.VISIBLE) {
			pbProgress.setVisibility(View.GONE);
		}
		if (result instanceof GetResponseInboxMessage) {
			// Rolling back keeps the next request from treating the failed page as loaded.
			mNewPage = mPage;
			// An alert and the reload button appear only when nothing is shown; a failed later
			// page leaves the list as it is.
			if (mListAdapter.getItemCount() == 0) {
				EchoApp.showAlertError(this, getResources().getString(
						R.string.error_no_data));
				findViewById(R.id.btnReload).setVisibility(View.VISIBLE);
			}
		} else if(result instanceof GetResponseSendMessage) {
			// The typed text is kept, since the input is cleared only on a successful send.
			EchoApp.showAlertError(this, getResources().getString(
					R.string.error_no_data));
		}
    }
}
