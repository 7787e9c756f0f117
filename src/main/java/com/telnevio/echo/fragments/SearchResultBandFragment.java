/*
 * Lists the band results of the advanced search in the same way as the artist results, and lets
 * the user follow or unfollow a band. The adapter starts from the bands held in
 * EchoApp.advanceSearchObject. Endless scrolling fetches further pages through doSearch with type
 * "b", and each reply is appended to the adapter. A follow change goes through addFollow or
 * removeFollow, which record the target and direction in fields before sending the request. The
 * reply handler then reads those fields to update EchoApp.followed and save it as JSON.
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

public class SearchResultBandFragment extends Fragment implements
		ISearchFragment,
		AsyncTaskCompleteListener<IGetResponse> {

	UserAdapter adapter;
	ListView listView;
	Activity act;
	ProgressDialog progresDialogAsyncTask;
	int offset = 0;
	int limit = 20;
	/**
	 * Set by addFollow or removeFollow and read by updateFollowList when the reply arrives. A
	 * later call replaces it, and idUser too, before an earlier reply is handled.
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
		// The extra true argument is what sets this adapter apart from the one in the artist list.
		adapter = new UserAdapter(act, android.R.layout.simple_list_item_1, EchoApp.advanceSearchObject.getBands(), true, this);
		listView.setAdapter(adapter);
		// Each page the scroll listener reports, sized by limit, triggers one doSearch request for
		// type "b".
		listView.setOnScrollListener(new EndlessScrollListener(limit) {
			@Override
			public void onLoadMore(int page, int limit) {
				doSearch(page, "b");
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The redraw is skipped while onCreateView has not yet created the adapter.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void addFollow(int id) {
		idUser = id;
		isAddFollow = true;
		// The dialog is modal until a callback dismisses it, so the user cannot start a second
		// follow change meanwhile.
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
		// The array is wrapped in a new ArrayList, because the list from Arrays.asList cannot grow
		// or shrink.
		List<Followed> tmp = new ArrayList<>(Arrays.asList(EchoApp.followed));

		// When unfollowing, the loop breaks after the first match, so only one entry is removed.
		// When following, a new entry holding just the id is appended.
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

		EchoApp.followed = new Followed[tmp.size()];
		EchoApp.followed = tmp.toArray(EchoApp.followed);

		// The preferences file is named by the app_version string and opened with mode 0
		// (MODE_PRIVATE). The whole array is saved under "followed" as Gson JSON.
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

		// A null reply is passed to onTaskError, where the instanceof test fails on null, so the
		// dialog is closed without an alert.
		if (response == null) {
			onTaskError(response);
		} else {
			if (response instanceof GetResponseAddFollow) {
				updateFollowList();
			}
			else if (response instanceof GetResponseAdSearchType) {
				// Users are added to the adapter one at a time, and notifyDataSetChanged then
				// redraws the list once.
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
		// The page is turned into an offset: page 3 with limit 20 gives offset 60.
		params.offset = page*limit;
		params.limit = limit;
		params.type = type;
		params.collaboration = EchoApp.advanceSearchObject.isCollaboration();

		RestService.getResponseService().getAdvanceSearchType(act, this, params);
	}
}
