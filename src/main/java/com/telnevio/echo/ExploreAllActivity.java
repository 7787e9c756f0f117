/*
 * Shows a paged, single-column list of videos whose source is picked by the "type" extra: a user's
 * favourites or uploads, featured, new, trending, viewed, or one genre. onCreate shows a blocking
 * loader, sets the title and sends the request for page 0, then wires an endless scroll listener
 * that asks for later pages. Every reply comes back through onTaskComplete, which closes the
 * loader and, for code 200, hands the JSON array to addVideo; other codes go to onTaskError. The
 * askData flag is shared by the scroll listener and onTaskComplete, so the listener sends no new
 * page while one it sent is still pending.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.telnevio.echo.adapter.ExploreAllAdapter;
import com.telnevio.echo.classes.GetRequestFeatured;
import com.telnevio.echo.classes.GetRequestGenre;
import com.telnevio.echo.classes.GetRequestNew;
import com.telnevio.echo.classes.GetRequestTrending;
import com.telnevio.echo.classes.GetRequestUserFavourites;
import com.telnevio.echo.classes.GetRequestUserVideos;
import com.telnevio.echo.classes.GetRequestViewed;
import com.telnevio.echo.classes.GetResponseFeatured;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.classes.GetResponseGenre;
import com.telnevio.echo.classes.GetResponseNew;
import com.telnevio.echo.classes.GetResponseTrending;
import com.telnevio.echo.classes.GetResponseUserVideos;
import com.telnevio.echo.classes.GetResponseViewed;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class ExploreAllActivity extends BackActivity implements ExploreAllAdapter.ItemClickListener, AsyncTaskCompleteListener<IGetResponse> {

    /**
     * The loader dialog, built by showLoader in onCreate and dismissed by onTaskComplete or
     * onTaskError.
     */
    ProgressDialog progresDialogAsyncTask;
    ExploreAllAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreate; addVideo appends to it and then notifies the
     * adapter of the new range, so the list and the notification must change together.
     */
    List<Video> videos = new ArrayList<>();
    /**
     * Value of the "type" extra; it chooses both the screen title and which fetch method runs for
     * each page.
     */
    String dataType;
    /**
     * Owner of the favourites or uploads list; it is 0 when the "user_id" extra is absent.
     */
    int user_id;
    /**
     * Set only for the genre type, from the string extra "genre_id", and read by getGenre for
     * every page.
     */
    int genreId;
    /**
     * True from the moment the scroll listener sends a page until onTaskComplete handles a
     * matching reply, which blocks overlapping page loads.
     */
    boolean askData = false;
    RecyclerView recyclerView;
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Handles the first page and every later page for all list types; user_favourites replies come
     * as GetResponseUserVideos. askData is cleared after the page is appended or the error is
     * shown.
     */
    @Override
    public void onTaskComplete(IGetResponse response) {
        // Each block keeps the same order: close the loader, append on code 200 or report the
        // failure otherwise, then release askData so the next scroll can load.
        if (response instanceof GetResponseUserVideos) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseUserVideos) response).code == 200) {
                addUserVideos(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
        if (response instanceof GetResponseFeatured) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseFeatured) response).code == 200) {
                addFeatured(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
        if (response instanceof GetResponseNew) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseNew) response).code == 200) {
                addNew(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
        if (response instanceof GetResponseTrending) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseTrending) response).code == 200) {
                addTrending(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
        if (response instanceof GetResponseViewed) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseViewed) response).code == 200) {
                addViewed(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
        if (response instanceof GetResponseGenre) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            if (((GetResponseGenre) response).code == 200) {
                addGenre(response);
            } else {
                onTaskError(response);
            }
            askData = false;
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        boolean isNetworkAvailable = NetWorking.getInstance().isNetworkAvailable(this);
        String error = "";
        if (!isNetworkAvailable) {
            error = getResources().getString(R.string.error_network);
        } else {
            error = getResources().getString(R.string.error_generic);
            if (response instanceof GetResponseFeed) {
                error = getResources().getString(R.string.error_generic);
            }

        }

        if (error.length() > 0) {
            EchoApp.showAlertError(this, error);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it stays until a reply or an
     * error dismisses it.
     */
    private void showLoader() {
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    /**
     * Requests one page of the user's favourites; offset is the page index times the page size of
     * 20, so page 3 starts at item 60.
     */
    private void getUserFavourites(int id_user, int offset, Boolean showProgress) {
        GetRequestUserFavourites getRequestBase = new GetRequestUserFavourites();
        getRequestBase.setUser_id(id_user);
        getRequestBase.setLimit(20);
        getRequestBase.setOffset(offset*20);
        RestService.getResponseService().getUserFavourites(this, this, getRequestBase);
    }

    /**
     * Same 20-item paging as favourites, but for the user's own uploads.
     */
    private void getUserVideos(int id_user, int offset, Boolean showProgress) {
        GetRequestUserVideos getRequestBase = new GetRequestUserVideos();
        getRequestBase.setUser_id(id_user);
        getRequestBase.setLimit(20);
        getRequestBase.setOffset(offset*20);
        RestService.getResponseService().getUserVideos(this, this, getRequestBase);
    }

    /**
     * Featured and new lists use the same 20-item page, so page 1 asks for offset 20.
     */
    private void getFeatured(int offset, Boolean showProgress) {
        GetRequestFeatured getRequestBase = new GetRequestFeatured();
        getRequestBase.setLimit(20);
        getRequestBase.setOffset(offset*20);
        RestService.getResponseService().getFeatured(this, this, getRequestBase);
    }

    private void getNew(int offset, Boolean showProgress) {
        GetRequestNew getRequestBase = new GetRequestNew();
        getRequestBase.setLimit(20);
        getRequestBase.setOffset(offset*20);
        RestService.getResponseService().getNew(this, this, getRequestBase);
    }

    /**
     * Trending pages hold 30 items, so page 2 would map to offset 60; in the shown code only
     * onCreate calls this, with page 0.
     */
    private void getTrending(int offset, Boolean showProgress) {
        GetRequestTrending getRequestBase = new GetRequestTrending();
        getRequestBase.setLimit(30);
        getRequestBase.setOffset(offset*30);
        RestService.getResponseService().getTrending(this, this, getRequestBase);
    }

    /**
     * Viewed also uses 30-item pages, and only onCreate calls it, with page 0.
     */
    private void getViewed(int offset, Boolean showProgress) {
        GetRequestViewed getRequestBase = new GetRequestViewed();
        getRequestBase.setLimit(30);
        getRequestBase.setOffset(offset*30);
        RestService.getResponseService().getViewed(this, this, getRequestBase);
    }

    /**
     * Reads the genreId field, so it relies on onCreate having parsed "genre_id" first.
     */
    private void getGenre(int offset, Boolean showProgress) {
        GetRequestGenre getRequestBase = new GetRequestGenre();
        getRequestBase.setLimit(20);
        getRequestBase.setOffset(offset*20);
        getRequestBase.setGenre_id(genreId);
        RestService.getResponseService().getGenre(this, this, getRequestBase);
    }

    /**
     * Each add method casts to its own response type only to reach getData, then shares addVideo.
     */
    private void addUserVideos(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseUserVideos)response).getData();
        addVideo(jsonArray);
    }

    private void addFeatured(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseFeatured)response).getData();
        addVideo(jsonArray);
    }

    private void addNew(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseNew)response).getData();
        addVideo(jsonArray);
    }

    private void addTrending(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseTrending)response).getData();
        addVideo(jsonArray);
    }

    private void addViewed(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseViewed)response).getData();
        addVideo(jsonArray);
    }

    private void addGenre(IGetResponse response) {
        JSONArray jsonArray = ((GetResponseGenre)response).getData();
        addVideo(jsonArray);
    }

    /**
     * Gson maps the array's JSON text to Video objects; an empty array gives zero rows and a
     * zero-length insert.
     */
    private void addVideo(JSONArray jsonArray) {
        final Video[] pageVideos = new Gson().fromJson(jsonArray.toString(), Video[].class);
        // The page is added and notified together, posted to the RecyclerView queue instead of
        // during the callback, so no layout pass sees the new rows before their notification.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // curSize is read inside the runnable, just before the append, so a page of 20
                // added to 40 existing rows is reported as positions 40 to 59.
                int curSize = adapter.getItemCount();
                videos.addAll(Arrays.asList(pageVideos));
                adapter.notifyItemRangeInserted(curSize, pageVideos.length);
            }
        });
    }

    /**
     * showLoader runs before super.onCreate, so the dialog is up before the layout and title are
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoader();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_all);
        Intent intent = getIntent();
        dataType = intent.getStringExtra("type");
        user_id = intent.getIntExtra("user_id", 0);

        // Each case sets the title from a string resource, or from the genre's name in the shared
        // config, and sends page 0 under the loader.
        switch (dataType) {
            case "user_favourites":
                super.initView(getResources().getString(R.string.profile_lbl_my_favourite), false);
                getUserFavourites(user_id, 0, false);
                break;
            case "user_videos":
                super.initView(getResources().getString(R.string.explore_result_videos), false);
                getUserVideos(user_id, 0, false);
                break;
            case "featured":
                super.initView(getResources().getString(R.string.explore_result_featured), false);
                getFeatured(0, false);
                break;
            case "new":
                super.initView(getResources().getString(R.string.explore_result_new), false);
                getNew(0, false);
                break;
            case "trending":
                super.initView(getResources().getString(R.string.explore_result_trending), false);
                getTrending(0, false);
                break;
            case "viewed":
                super.initView(getResources().getString(R.string.explore_result_viewed), false);
                getViewed(0, false);
                break;
            case "genre":
                // "genre_id" arrives as a string extra, so it is parsed to an int before the title
                // lookup and the request.
                genreId = Integer.parseInt(intent.getStringExtra("genre_id"));
                super.initView(EchoApp.configObject.getGenreById(genreId).getName(), false);
                getGenre(0, false);
                break;
        }
        recyclerView = (RecyclerView) findViewById(R.id.rvVideo);
        // A span count of 1 makes the grid a single column.
        GridLayoutManager itemLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(itemLayoutManager);

        //scrollla eklemek icin
        scrollListener = new EndlessRecyclerViewScrollListener(itemLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener supplies the page number; setting askData afterwards keeps later
                // scroll events from sending again until onTaskComplete clears it.
                if(!askData) {
                    switch (dataType) {
                        case "user_favourites":
                            getUserFavourites(user_id, page, true);
                            break;
                        case "user_videos":
                            getUserVideos(user_id, page, true);
                            break;
                        case "featured":
                            getFeatured(page, true);
                            break;
                        case "new":
                            getNew(page, true);
                            break;
                        // The trending and viewed cases send no request.
                        case "trending":
                            break;
                        case "viewed":
                            break;
                        case "genre":
                            getGenre(page, true);
                            break;
                    }
                    askData = true;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter is built over the same videos list that addVideo later grows.
        adapter = new ExploreAllAdapter(this, videos);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Video video = adapter.getItem(position);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("id_video", video.getId());
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }

    @Override
    public void onClapsIconClick(int position, Video video) {
        Intent intent = new Intent(this, ClapListActivity.class);
        intent.putExtra("id_video", video.getId());
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }

    @Override
    public void onCommentsIconClick(int position, Video video) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("id_video", video.getId());
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }
}
