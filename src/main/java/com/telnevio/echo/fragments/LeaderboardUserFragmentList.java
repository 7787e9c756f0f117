/*
 * Shows a paged leaderboard of users for one board kind (artists or collaborators) and one time
 * interval (daily, weekly or total), both passed in the fragment arguments. onCreate resolves the
 * arguments and builds the adapter over mList. onCreateView connects endless scrolling and
 * pull-to-refresh to getList, which sends a 10-item request to RestService with this fragment as
 * the listener. onTaskComplete then either replaces or extends mList, using the restartData flag
 * that getList set before the request. Tapping a row opens that user's profile.
 */
package com.telnevio.echo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.adapter.LeaderboardAllAdapter;
import com.telnevio.echo.classes.GetRequestLeaderboardInterval;
import com.telnevio.echo.classes.GetResponseLeaderboard;
import com.telnevio.echo.classes.GetResponseLeaderboardInterval;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.User;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardUserFragmentList extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, LeaderboardAllAdapter.ItemClickListener {
    /**
     * Keys under which newInstance stores the two enums and onCreate reads them back.
     */
    private static final String BOARD_TYPE_ARGS_KEY = "com.telnevio.echo.fragments.LeaderboardUserFragmentList.boardType";
    private static final String TYPE_ARGS_KEY = "com.telnevio.echo.fragments.LeaderboardUserFragmentList.type";
    private LeaderboardFragment.Type mBoardType;
    private Type mType;

    private SwipeRefreshLayout srlSwipe;
    /**
     * Set by getList before each request: true for page 0, so the next successful response clears
     * mList before adding to it; false makes it append.
     */
    boolean restartData = false;

    private LeaderboardAllAdapter mListAdapter;
    /**
     * Shared by reference with the adapter and never reassigned, so every change is made in place
     * (clear/addAll) and followed by an adapter notification.
     */
    private List<User> mList = new ArrayList<>();

    public LeaderboardUserFragmentList() {
        // Required empty public constructor
    }

    /**
     * Either enum may be null here; onCreate then falls back to ARTISTS and DAILY.
     */
    public static LeaderboardUserFragmentList newInstance(LeaderboardFragment.Type boardType, Type type) {
        LeaderboardUserFragmentList fragment = new LeaderboardUserFragmentList();
        Bundle args = new Bundle();
        args.putSerializable(BOARD_TYPE_ARGS_KEY, boardType);
        args.putSerializable(TYPE_ARGS_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or null argument yields the default below instead of leaving the field null,
        // which getList's switches rely on.
        Bundle args = getArguments();
        LeaderboardFragment.Type boardType = (LeaderboardFragment.Type) args.getSerializable(BOARD_TYPE_ARGS_KEY);
        if(boardType != null) {
            mBoardType = boardType;
        } else {
            mBoardType = LeaderboardFragment.Type.ARTISTS;
        }

        Type type = (Type) args.getSerializable(TYPE_ARGS_KEY);
        if(type != null) {
            mType = type;
        } else {
            mType = Type.DAILY;
        }

        // set up the list adapter
        mListAdapter = new LeaderboardAllAdapter(getContext(), mList, mBoardType, mType);
        // The adapter is built in onCreate, not onCreateView, so a recreated view reattaches the
        // same adapter and the rows already loaded.
        mListAdapter.setClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leaderboard_user, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvList);

        // set up the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mListAdapter);

        // The listener's page numbers map to offsets in getList; for example, page 1 requests
        // offset 10.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Page 0 is left to pull-to-refresh, so scrolling only appends pages from offset
                // 10 onward and never resets the list.
                if(page > 0) {
                    getList(page);
                }
            }
        });

        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        // A refresh asks for page 0, which makes the next response replace the list instead of
        // extending it.
        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(0);
            }
        });

        return view;
    }

    /**
     * Builds a request for 10 users at offset page*10 (page 2 gives offset 20) for the interval
     * named by getStringFromType; the result comes back through onTaskComplete or onTaskError on
     * this fragment.
     */
    private void getList(int page){
        restartData = page == 0;
        GetRequestLeaderboardInterval request = new GetRequestLeaderboardInterval();
        request.setInterval(getStringFromType());
        request.setLimit(10);
        request.setOffset(page*10);

        // Both endpoints take the same request object; only the board kind decides which one is
        // called.
        switch (mBoardType) {
            case ARTISTS:
                RestService.getResponseService().getLeaderboardInterval(getContext(), this, request);
                break;
            case COLLABORATORS:
                RestService.getResponseService().getLeaderboardContributorsInterval(getContext(), this, request);
                break;
        }
    }

    /**
     * Replaces the whole content from outside and redraws every row; restartData is not touched.
     */
    public void setList(List<User> list){
        mList.clear();
        mList.addAll(list);
        mListAdapter.notifyDataSetChanged();
    }

    // On task's complete
    @Override
    public void onTaskComplete(IGetResponse response) {
        // The refresh spinner is stopped before anything else, whatever the response turns out to
        // be.
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // Responses of other types are ignored after the spinner has been stopped.
        if (response instanceof GetResponseLeaderboardInterval) {
            GetResponseLeaderboardInterval leaderboardResponse = (GetResponseLeaderboardInterval) response;
            // Any code other than 200 goes to onTaskError; a 200 with null data leaves the list as
            // it was.
            if (leaderboardResponse.code == 200) {
                JSONObject json = leaderboardResponse.getData();
                if (json != null) {
                    if (restartData) {
                        mList.clear();
                    }
                    // The count is taken before appending so only the new rows are announced; with
                    // 10 rows shown and 10 arriving, this notifies an insert of 10 rows at
                    // position 10.
                    int fItemCount = mListAdapter.getItemCount();
                    mList.addAll(getListFromJsonObject(json, getStringFromType()));

                    if (restartData) {
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        mListAdapter.notifyItemRangeInserted(fItemCount, mList.size() - fItemCount);
                    }
                }
            } else {
                onTaskError(response);
            }
        }
    }

    /**
     * Picks the message in steps: a generic text, replaced by a network text when offline, or by
     * the server's error string when the response is a GetResponseLeaderboard with a non-empty
     * error.
     */
    @Override
    public void onTaskError(IGetResponse response) {
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // Checking error
        String alertError = getResources().getString(R.string.error_generic);
        if (!NetWorking.getInstance().isNetworkAvailable(getContext())) {
            alertError = getResources().getString(R.string.error_network);
        } else {
            if (response instanceof GetResponseLeaderboard) {
                GetResponseLeaderboard getResponse = (GetResponseLeaderboard) response;
                if (getResponse.error != null && getResponse.error.length() > 0) {
                    alertError = getResponse.error;
                }
            }
        }
        if (alertError.length() > 0) {
            EchoApp.showAlertError(getContext(), alertError);
        }
    }

    /**
     * Expects data shaped as {interval: {"users": [...]}} and lets Gson map each array element to
     * a User; any JSONException from a missing or wrongly typed key yields an empty list, so
     * nothing is added.
     */
    private List<User> getListFromJsonObject(JSONObject jsonObject, String type) {
        try {
            // org.json's getJSONObject throws when the key is absent instead of returning null, so
            // the catch below is the path taken for a missing interval.
            JSONObject jsonTypeObject = jsonObject.getJSONObject(type);
            if (jsonTypeObject != null) {
                Gson gson = new Gson();
                User[] objArray = gson.fromJson(jsonTypeObject.getJSONArray("users").toString(), User[].class);
                if (objArray != null) {
                    return new ArrayList<>(Arrays.asList(objArray));
                }
            }
        } catch (JSONException e) {
        }
        return new ArrayList<>();
    }

    /**
     * The returned name is used both as the request's interval and as the key looked up in the
     * response data, so the two must match; "daily" is the default.
     */
    private String getStringFromType(){
        String stringType = "daily";
        switch (mType) {
            case DAILY:
                stringType = "daily";
                break;
            case WEEKLY:
                stringType = "weekly";
                break;
            case TOTAL:
                stringType = "total";
                break;
        }
        return stringType;
    }

    /**
     * Passes the user's id under "id_user", then applies the slide-in transition after starting
     * the activity.
     */
    @Override
    public void onItemClick(View view, int position) {
        User user = mListAdapter.getItem(position);
        Intent userIntent = new Intent(getActivity(), UserActivity.class);
        userIntent.putExtra("id_user", user.getId());
        startActivity(userIntent);
        EchoTransition.transitionInFromRight(getActivity());
    }

    /**
     * Time window of the leaderboard, turned into a request string by getStringFromType.
     */
    public enum Type {
        DAILY, WEEKLY, TOTAL
    }
}
