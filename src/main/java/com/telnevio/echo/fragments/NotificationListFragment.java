/*
 * Lists the current user's notifications in pages of 20, with pull-to-refresh and endless
 * scrolling, and also shows new notifications as they arrive. onResume reloads page 0, and
 * onTaskComplete replaces or extends notificationList according to restartData. Between onStart
 * and onStop, a local broadcast receiver puts each incoming notification at the top of the list
 * when its entity type is visible and its id is not already listed. Tapping a notification marks
 * an unread one as read and opens the screen chosen by EchoNotificationManager.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.R;
import com.telnevio.echo.adapter.NotificationListAdapter;
import com.telnevio.echo.classes.EchoNotificationManager;
import com.telnevio.echo.classes.GetRequestInboxMessageGroups;
import com.telnevio.echo.classes.GetRequestPutNotificationAsRead;
import com.telnevio.echo.classes.GetResponseInboxNotification;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.NotificationModel;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse>, NotificationListAdapter.NotificationListAdapterListener {
    View vNoData;
    NotificationListAdapter mListAdapter;
    private List<NotificationModel> notificationList = new ArrayList<>();
    ProgressDialog progresDialogAsyncTask;
    SwipeRefreshLayout srlSwipe;
    /**
     * Cached in onCreateView and used for requests, dialogs and navigation.
     */
    Activity activity;

    /**
     * True after a page-0 request, so the next list response clears notificationList before adding
     * to it.
     */
    boolean restartData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        vNoData = view.findViewById(R.id.vNoData);
        activity = getActivity();

        RecyclerView rvNotificationListList = (RecyclerView) view.findViewById(R.id.rvNotificationListList);

        // The adapter is rebuilt with each view but wraps the same notificationList, which the
        // receiver also changes.
        mListAdapter = new NotificationListAdapter(getContext(), notificationList, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvNotificationListList.setLayoutManager(layoutManager);
        rvNotificationListList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvNotificationListList.setAdapter(mListAdapter);

        // Page n requests offset n*20.
        rvNotificationListList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getNotifications(page);
            }
        });

        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications(0);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop with the same receiver instance, so
        // broadcasts are only handled while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.telnevio.echo.received_notification_broadcast"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches from the first page and replaces whatever the list held.
        getNotifications(0);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        // Only the notification fetch is cancelled here.
        RestService.getResponseService().cancelGetInboxNotificationsTask();
        super.onDestroyView();
    }

    private void getNotifications(int page) {
        if (mListAdapter.getItemCount() == 0) {
            showLoader();
        }

        restartData = page == 0;
        // The inbox message-group request type is reused here, with the user id, a limit of 20 and
        // offset page*20 (page 2 gives offset 40).
        RestService.getResponseService().getNotifications(activity, this, new GetRequestInboxMessageGroups(EchoApp.currentUser.getId(), 20, page * 20));
    }

    private void showLoader() {
        progresDialogAsyncTask = new ProgressDialog(activity);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(activity.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    // On task's complete
    @Override
    public void onTaskComplete(IGetResponse response) {

        // The progress dialog and the spinner are cleared first, whatever the response.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }
        // A null response is reported as an error.
        if (response == null)

            onTaskError(null);

        else if (response instanceof GetResponseInboxNotification) {
            if (restartData) {
                notificationList.clear();
            }
            // The count is taken before appending so that only the new rows are announced; a
            // refresh redraws everything instead.
            int fItemCount = mListAdapter.getItemCount();
            notificationList.addAll(((GetResponseInboxNotification) response).getNotificationList());

            if (!restartData) {
                mListAdapter.notifyItemRangeInserted(fItemCount, notificationList.size() - fItemCount);
            } else {
                mListAdapter.notifyDataSetChanged();
            }
            // The empty-state view shows only when the list is still empty after the load.
            vNoData.setVisibility(notificationList.size() > 0 ? View.GONE : View.VISIBLE);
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
        // Every failure shows the same no-data message.
        EchoApp.showAlertError(activity, getResources().getString(R.string.error_no_data));
    }

    /**
     * The read request has no listener, so no callback follows, and the local model's read state
     * is not changed here.
     */
    @Override
    public void onItemClick(int position, NotificationModel notification) {
        if (!notification.isMessageRead()) {
            RestService.getResponseService().setNotificationAsRead(activity, null, new GetRequestPutNotificationAsRead(notification.getId()));
        }
        // The target id is -1 when the notification has no entity, and a null intent means there
        // is no screen to open, so nothing happens.
        Intent intent = EchoNotificationManager.getIntentByType(activity, notification.getGoTo(),
                notification.getEntity() != null ? notification.getEntity().getId() : -1);
        if (intent != null) {
            activity.startActivity(intent);
            EchoTransition.transitionInFromRight(activity);
        }
    }

    /**
     * Expects the notification as a Serializable extra under "notification".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            NotificationModel notification = (NotificationModel) intent.getSerializableExtra("notification");
            // Accepts notifications with no entity, or whose entity type EchoNotificationManager
            // reports as visible.
            if (notification.getEntity() == null || EchoNotificationManager.isVisible(notification.getEntity().getType())) {
                boolean exists = false;

                // Skip notifications that are already in the list
                for (NotificationModel n : notificationList) {
                    if (n.getId() == notification.getId()) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    // The newest notification goes to position 0 and only that row is announced,
                    // so the existing rows are not redrawn.
                    notificationList.add(0, notification);
                    mListAdapter.notifyItemInserted(0);
                    Log.d("Notification", "New notification has arrived");
                }
            }
        }
    };
}
