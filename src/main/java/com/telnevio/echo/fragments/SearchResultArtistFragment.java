/*
 * Lists the band results of the advanced search and lets the user follow or unfollow a band. The
 * list starts with the bands already held in EchoApp.advanceSearchObject. Scrolling near the end
 * calls doSearch, which builds a request from the same search object, and onTaskComplete appends
 * the users it returns. addFollow and removeFollow store the target id and direction, block the
 * screen with a dialog and send the request. When the reply arrives, updateFollowList applies the
 * stored change to EchoApp.followed and persists it.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.adapter.UserAdapter;
import com.telnevio.echo.classes.GetRequestAdSearchType;
import com.telnevio.echo.classes.GetRequestAddFollow;
import com.telnevio.echo.classes.GetResponseAdSearchType;
import com.telnevio.echo.classes.GetResponseAddFollow;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.interfaces.ISearchFragment;
import com.telnevio.echo.listeners.EndlessScrollListener;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResultArtistFragment extends Fragment implements
		ISearchFragment,
		AsyncTaskCompleteListener<IGetResponse> {

	UserAdapter adapter;
	ListView listView;
	Activity act;
	ProgressDialog progresDialogAsyncTask;
	int offset = 0;
	int limit = 20;
	/**
	 * Read by updateFollowList when a follow reply arrives. Each addFollow or removeFollow call
	 * overwrites it and idUser, so a reply is applied with the values of the most recent call.
	 */
	Boolean isAddFollow = false;
	int idUser = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_search_result,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.listView);

		act = getActivity();
		adapter = new UserAdapter(act, android.R.layout.simple_list_item_1, EchoApp.advanceSearchObject.getArtists(), this);
		listView.setAdapter(adapter);
		// The listener is built with the page size, and each page it reports becomes one doSearch
		// call with type "s".
		listView.setOnScrollListener(new EndlessScrollListener(limit) {
			@Override
			public void onLoadMore(int page, int limit) {
				doSearch(page, "s");
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// adapter is only assigned in onCreateView, so this skips the redraw if that has not run
		// yet.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void addFollow(int id) {
		idUser = id;
		isAddFollow = true;
		// Back presses and outside touches cannot close the dialog; only onTaskComplete or
		// onTaskError dismisses it.
		progresDialogAsyncTask = new ProgressDialog(act);
		progresDialogAsyncTask.setCancelable(false);
		progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
		progresDialogAsyncTask.show();

		GetRequestAddFollow params = new GetRequestAddFollow();
		params.idUser = EchoApp.currentUser.getId();
		params.id = id;
		params.isAdd = true;
		RestService.getResponseService().putFollowUser(act, this, params);
	}
	
	public void removeFollow(int id) {
		idUser = id;
		isAddFollow = false;
		progresDialogAsyncTask = new ProgressDialog(act);
		progresDialogAsyncTask.setCancelable(false);
		progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
		progresDialogAsyncTask.show();

		GetRequestAddFollow params = new GetRequestAddFollow();
		params.idUser = EchoApp.currentUser.getId();
		params.id = id;
		params.isAdd = false;
		RestService.getResponseService().putFollowUser(act, this, params);
	}

	private void updateFollowList() {
		// EchoApp.followed is an array, so it is copied into a mutable list, changed there, and
		// written back as a new array.
		List<Followed> tmp = new ArrayList<>(Arrays.asList(EchoApp.followed));

		// Unfollowing removes only the first entry whose id matches. Following appends a Followed
		// that carries nothing but the id.
		if(!isAddFollow) {
			for(int i = 0; i < tmp.size(); i++) {
				if(tmp.get(i).getId() == idUser) {
					tmp.remove(i);
					break;
				}
			}
		}
		else {
			Followed f = new Followed();
			f.setId(idUser);
			tmp.add(f);
		}

		// toArray fills the presized array and returns it, so EchoApp.followed ends with exactly
		// tmp.size() entries.
		EchoApp.followed = new Followed[tmp.size()];
		EchoApp.followed = tmp.toArray(EchoApp.followed);

		// Mode 0 is Context.MODE_PRIVATE, and the file is named by the app_version string. commit
		// writes synchronously, so the JSON is stored before this returns.
		SharedPreferences prefs = act.getSharedPreferences(FacebookSdk.getApplicationContext().getResources().getString(R.string.app_version), 0);
		SharedPreferences.Editor editor = prefs.edit();

		String jsonFollowed = new Gson().toJson(EchoApp.followed);
		editor.putString("followed", jsonFollowed);
		editor.commit();
	}

	@Override
	public void onTaskComplete(IGetResponse response) {

		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}

		// A null response goes to onTaskError, where instanceof is false for null, so only the
		// dialog is dismissed and no alert appears.
		if (response == null) {
			onTaskError(response);
		} else {
			if (response instanceof GetResponseAddFollow) {
				updateFollowList();
			}
			else if (response instanceof GetResponseAdSearchType) {
				for (int i = 0; i <((GetResponseAdSearchType) response).users.size(); i++) {
					adapter.add(((GetResponseAdSearchType) response).users.get(i));
				}

				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onTaskError(IGetResponse response) {
		if (progresDialogAsyncTask != null) {
			progresDialogAsyncTask.dismiss();
		}

		// Only a follow reply shows the generic error. A failed search page is dropped without a
		// message.
		if (response instanceof GetResponseAddFollow) {
			EchoApp.showAlertError(act, act.getResources().getString((R.string.error_generic)));
		}
	}

	private void doSearch(int page, String type) {
		GetRequestAdSearchType params = new GetRequestAdSearchType();
		params.city = EchoApp.advanceSearchObject.getCity();
		params.rangeMin = EchoApp.advanceSearchObject.getRangeMin();
		params.rangeMax = EchoApp.advanceSearchObject.getRangeMax();
		params.genres = EchoApp.advanceSearchObject.getAdGenres();
		params.instruments = EchoApp.advanceSearchObject.getAdInstruments();
		// The offset is page times limit, so with a limit of 20, page 2 asks for rows starting at
		// 40.
		params.offset = page*limit;
		params.limit = limit;
		params.type = type;
		params.collaboration = EchoApp.advanceSearchObject.isCollaboration();

		RestService.getResponseService().getAdvanceSearchType(act, this, params);
	}
}
