/*
 * Lists the current user's message groups in pages of 20, with pull-to-refresh, endless scrolling,
 * delete and open actions. onResume reloads page 0 each time the fragment resumes. getMessages
 * records in restartData whether the list is to be replaced and sends the request with this
 * fragment as the listener. onTaskComplete dispatches on the response type: an inbox response
 * replaces or extends messageGroupList, while a delete response removes the row saved in
 * deleteItemPosition. A blocking progress dialog covers loads into an empty list and every delete,
 * and is dismissed by either callback.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.MessageListActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.adapter.MessageGroupListAdapter;
import com.telnevio.echo.classes.GetRequestDeleteMessageGroup;
import com.telnevio.echo.classes.GetRequestInboxMessageGroups;
import com.telnevio.echo.classes.GetResponseDeleteMessageGroup;
import com.telnevio.echo.classes.GetResponseInboxMessageGroup;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.MessageGroup;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupListFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, MessageGroupListAdapter.MessageGroupListAdapterListener {

    View vNoData;
    MessageGroupListAdapter mListAdapter;
    private List<MessageGroup> messageGroupList = new ArrayList<>();
    ProgressDialog progresDialogAsyncTask;
    SwipeRefreshLayout srlSwipe;
    /**
     * Written by deleteItem before its request and read when the delete response arrives; it is -1
     * until the first delete.
     */
    int deleteItemPosition = -1;
    Activity activity;
    /**
     * True after a page-0 request, so the next inbox response clears the list before adding to it.
     */
    boolean restartData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity is cached here and used for requests, dialogs and starting activities.
        activity = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        vNoData = view.findViewById(R.id.vNoData);
        RecyclerView rvMessageList = (RecyclerView) view.findViewById(R.id.rvMessageList);

        // The adapter is rebuilt with each view, but it wraps the same messageGroupList, so loaded
        // groups carry over.
        mListAdapter = new MessageGroupListAdapter(getContext(), messageGroupList, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvMessageList.setLayoutManager(layoutManager);
        rvMessageList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvMessageList.setAdapter(mListAdapter);

        // Page n requests offset n*20; a page 0 from the listener would also reset the list.
        rvMessageList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getMessages(page);
            }
        });

        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessages(0);
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This also serves as the first load: every return to the fragment refetches from the
        // first page and replaces the list.
        getMessages(0);
    }

    @Override
    public void onDestroyView() {
        // Only the inbox fetch is cancelled here; a delete request that is still pending is not.
        RestService.getResponseService().cancelGetInboxMessageGroupsTask();
        super.onDestroyView();
    }

    private void getMessages(int page) {
        // The blocking dialog appears only while nothing is on screen; otherwise the swipe
        // spinner, or nothing, shows progress.
        if (mListAdapter.getItemCount() == 0) {
            showLoader();
        }

        restartData = page == 0;
        // For example, page 3 asks for 20 groups starting at offset 60 for the current user.
        RestService.getResponseService().getMessageGroups(activity, this, new GetRequestInboxMessageGroups(EchoApp.currentUser.getId(), 20, page * 20));
    }

    private void showLoader() {
        // A new non-cancelable dialog is created on each call and stored in the field, so the user
        // waits until a callback dismisses it.
        progresDialogAsyncTask = new ProgressDialog(activity);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(activity.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    // On task's complete
    @Override
    public void onTaskComplete(IGetResponse response) {

        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // A null response is handled as an error.
        if (response == null)

            onTaskError(response);

        else if (response instanceof GetResponseInboxMessageGroup) {
            if (restartData) {
                messageGroupList.clear();
            }
            // The count is taken before appending so that only the newly added rows are announced
            // to the adapter.
            int fItemCount = mListAdapter.getItemCount();
            messageGroupList.addAll(((GetResponseInboxMessageGroup) response).getMessageGroupList());

            if (!restartData) {
                mListAdapter.notifyItemRangeInserted(fItemCount, messageGroupList.size() - fItemCount);
            } else {
                mListAdapter.notifyDataSetChanged();
            }
            // The empty-state view shows only when no groups remain after the load.
            vNoData.setVisibility(messageGroupList.size() > 0 ? View.GONE : View.VISIBLE);

        } else if (response instanceof GetResponseDeleteMessageGroup) {
            // After the row is removed, the following rows are rebound from that position on, so
            // the positions they hand to listener callbacks stay current.
            messageGroupList.remove(deleteItemPosition);
            mListAdapter.notifyItemRemoved(deleteItemPosition);
            mListAdapter.notifyItemRangeChanged(deleteItemPosition, mListAdapter.getItemCount());
            vNoData.setVisibility(messageGroupList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // Every failure shows the same no-data message, whatever the response holds.
        EchoApp.showAlertError(activity, getResources().getString(R.string.error_no_data));
    }

    /**
     * Saves the position for the later removal and asks the server to delete the group, identified
     * by its owner id and linked id.
     */
    @Override
    public void deleteItem(int position, MessageGroup messageGroup) {
        showLoader();
        deleteItemPosition = position;
        RestService.getResponseService().deleteMessageGroup(activity, this, new GetRequestDeleteMessageGroup(messageGroup.getOwnerId(), messageGroup.getLinkedId()));
    }

    /**
     * Opens the conversation, passing the group's linked value under "Linked", and slides it in
     * from the right.
     */
    @Override
    public void onItemClick(int position, MessageGroup messageGroup) {
        Intent messageIntent = new Intent(activity, MessageListActivity.class);
        messageIntent.putExtra("Linked", messageGroup.getLinked());
        activity.startActivity(messageIntent);
        EchoTransition.transitionInFromRight(activity);
    }
}
