/*
 * Lists either the fans of a user or the users that user follows, chosen by the "is_fan" extra,
 * with pages of 20 loaded as the list scrolls. onResume clears the adapter and requests page 0
 * under a blocking dialog; onTaskComplete then builds the adapter and attaches an
 * EndlessScrollListener whose later pages are fetched without the dialog and appended to the same
 * adapter. Tapping a user opens their profile, and isShowUserProfile lets the return from a
 * profile opened in fan mode skip one reload.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnevio.echo.adapter.FanAdapter;
import com.telnevio.echo.classes.GetRequestFan;
import com.telnevio.echo.classes.GetRequestFollow;
import com.telnevio.echo.classes.GetResponseFan;
import com.telnevio.echo.classes.GetResponseFollow;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessScrollListener;
import com.telnevio.echo.models.User;
import com.telnevio.echo.services.RestService;

public class FollowingActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    ProgressDialog progresDialogAsyncTask;
    FanAdapter adapter;
    ListView listView;
    /**
     * Set from the "is_fan" extra; it chooses the title, the request sent and the scroll listener
     * installed.
     */
    Boolean isFan = false;
    /**
     * The user whose fans or follows are listed, from the "id_user" extra.
     */
    int idUser=0;
    /**
     * Set on an item tap only when isFan is true; the next onResume consumes it and skips the
     * reload, keeping the loaded list.
     */
    Boolean isShowUserProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                User user = adapter.getItem(i);
                if (isFan) {
                    isShowUserProfile = true;
                } else {
                    isShowUserProfile = false;
                }
                Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                intent.putExtra("id_user", user.getId());
                startActivity(intent);
                EchoTransition.transitionInFromRight(FollowingActivity.this);
            }
        });

        // Absent keys read as false and 0, so without "is_fan" the screen shows follows.
        Bundle extras = getIntent().getExtras();
        isFan = extras.getBoolean("is_fan");
        idUser = extras.getInt("id_user");

        if (isFan) {
            super.initView(getResources().getString(R.string.fan_header_title), false);
        } else {
            super.initView(getResources().getString(R.string.follow_header_title), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A return from a fan's profile skips the reload once; any other resume drops the adapter
        // so the reply builds a fresh list from page 0.
        if (isShowUserProfile) {
            isShowUserProfile = false;
        } else {
            adapter = null;
            if (isFan) {
                getFans(true, 0, 20);
            } else {
                adapter = null;
                getFollowing(true, 0, 20);
            }
        }
    }

    /**
     * With showProgress true, as on resume, the list is hidden and the single dialog is created
     * once and shown again later; scroll loads pass false and show nothing. offset is page times
     * pageSize, so page 2 of 20 starts at item 40.
     */
    private void getFans(Boolean showProgress, int page, int pageSize) {
        if (showProgress) {
            listView.setVisibility(View.INVISIBLE);
            if (progresDialogAsyncTask == null) {
                progresDialogAsyncTask = new ProgressDialog(this);
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();
            } else {
                progresDialogAsyncTask.show();
            }
        }
        GetRequestFan getRequestFan = new GetRequestFan();
        getRequestFan.idUser = idUser;
        getRequestFan.limit = pageSize;
        getRequestFan.offset = page*pageSize;
        RestService.getResponseService().getFans(this, this, getRequestFan);
    }

    /**
     * Same flow as getFans, but sends a GetRequestFollow for the users being followed.
     */
    private void getFollowing(Boolean showProgress, int page, int pageSize) {
        if (showProgress) {
            listView.setVisibility(View.INVISIBLE);
            if (progresDialogAsyncTask == null) {
                progresDialogAsyncTask = new ProgressDialog(this);
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();
            } else {
                progresDialogAsyncTask.show();
            }
        }
        GetRequestFollow getRequestFollow = new GetRequestFollow();
        getRequestFollow.idUser = idUser;
        getRequestFollow.limit = pageSize;
        getRequestFollow.offset = page*pageSize;
        RestService.getResponseService().getFollowing(this, this, getRequestFollow);
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        // A null reply is reported first and then falls through to the last else, which keeps the
        // list hidden while no adapter exists.
        if (response == null) {
            onTaskError(response);
        }
        // Excluding GetResponseFollow keeps a follow reply out of this branch even if it is also a
        // GetResponseFan.
        if (response instanceof GetResponseFan && !(response instanceof GetResponseFollow)) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            GetResponseFan getResponseFan = (GetResponseFan) response;
            if (getResponseFan.fans.size() > 0) {
                // The first non-empty page creates the adapter and its scroll listener; later
                // pages are appended to that adapter.
                if (adapter == null) {
                    adapter = new FanAdapter(this, android.R.layout.simple_list_item_1, getResponseFan.fans);
                    listView.setAdapter(adapter);
                    // The listener passes limit, the page size. With page 1 and 20
                    // loaded items, the request uses limit 20 and offset 20.
                    listView.setOnScrollListener(new EndlessScrollListener(20) {
                        @Override
                        public void onLoadMore(int page, int limit) {
                            getFans(false, page, limit);
                        }
                    });
                } else {
                    // Items are added one by one and the adapter is notified once, so the ListView
                    // refreshes a single time per page.
                    for ( int i = 0; i < getResponseFan.fans.size(); i++) {
                        adapter.add(getResponseFan.fans.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                listView.setVisibility(View.VISIBLE);
            } else {
                // An empty first page keeps the list hidden; an empty later page changes nothing.
                if (adapter == null) {
                    listView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (response instanceof  GetResponseFollow) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            // This branch has no size check, so an empty reply still installs an adapter and shows
            // the list.
            if (adapter != null) {
                for (int i = 0; i < ((GetResponseFollow) response).fans.size(); i++) {
                    adapter.add(((GetResponseFollow) response).fans.get(i));
                }
                adapter.notifyDataSetChanged();
            } else {
                adapter = new FanAdapter(this, android.R.layout.simple_list_item_1, ((GetResponseFollow) response).fans);
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new EndlessScrollListener(20) {
                    @Override
                    public void onLoadMore(int page, int limit) {
                        getFollowing(false, page, limit);
                    }
                });
            }
            listView.setVisibility(View.VISIBLE);
        } else {
            if (adapter == null) {
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        String error = "";

        if (response == null) {
            error = getResources().getString(R.string.error_generic);
        }

        if (error.length() > 0) {
            EchoApp.showAlertError(this, error);
        }
    }
}
