/*
 * Shows the current user's feed as a single-column list, fetched from the REST service twenty
 * items at a time. onViewCreated wires the RecyclerView, the endless scroll listener and a
 * FeedListAdapter built over the feeds list. onResume clears the rows and requests the first page.
 * onTaskComplete appends each page through addFeed and, when the first page comes back empty,
 * reveals the empty-feed text. Errors show a modal alert chosen by connectivity, and a tap on a
 * row opens VideoActivity for that item's video.
 */
package com.telnevio.echo.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.HomeActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.VideoActivity;
import com.telnevio.echo.adapter.FeedListAdapter;
import com.telnevio.echo.classes.GetRequestFeed;
import com.telnevio.echo.classes.GetResponseFeed;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Feed;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class FeedsFragment extends BaseFragment implements FeedListAdapter.ItemClickListener, AsyncTaskCompleteListener<IGetResponse> {

    /**
     * The host is cast to HomeActivity, so the cast fails if the fragment is placed in any other
     * activity.
     */
    HomeActivity act;
    FeedListAdapter adapter, feedListAdapter;
    ProgressDialog progresDialogAsyncTask;
    ProgressBar pbProgress;
    RecyclerView recyclerView;
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Page number of the last request sent; showEmptyFeedInfo uses it to show the empty message
     * only for page 0.
     */
    int refPage = 0;
    /**
     * The adapter is built over this list; addFeed appends to it and then notifies the adapter of
     * the inserted range.
     */
    List<Feed> feeds = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFeeds = inflater.inflate(R.layout.fragment_feeds, container, false);
        act = (HomeActivity) getActivity();
        pbProgress = (ProgressBar) viewFeeds.findViewById(R.id.pbProgress);
        // Tints the progress drawable blue, with SRC_IN keeping its shape.
        pbProgress.getProgressDrawable().setColorFilter(Color.parseColor("#0064fe"), PorterDuff.Mode.SRC_IN);
        super.initView(viewFeeds, getResources().getString(R.string.feed_header_title), false);
        return viewFeeds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-cancelable dialog is shown and the first 20 items are requested on every resume,
        // in place of the rows shown so far (the header placeholder at index 0 stays).
        feeds.subList(1, feeds.size()).clear();
        adapter.notifyDataSetChanged();
        showLoader();
        // Page 0 at offset 0; later pages come from the scroll listener, with offsets taken from
        // the item count.
        getFeed(0, 0);
    }

    private void addFeed(final GetResponseFeed getResponseFeed) {
        // Posting runs the addition and its notification together on a later pass of the UI
        // loop, outside any layout or scroll pass in progress. RecyclerView rejects adapter
        // updates made during those passes, and a pass between the two would show the rows early.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // curSize is read inside the runnable, after any earlier posted additions have
                // run, so the inserted range starts at the real end. Example: a header plus 20
                // rows gives 21, so the next 20 are reported at positions 21 to 40.
                int curSize = adapter.getItemCount();
                feeds.addAll(getResponseFeed.getFeedList());
                adapter.notifyItemRangeInserted(curSize, getResponseFeed.getFeedList().size());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is an adapter position; VideoActivity receives that item's video id under
        // "id_video".
        Feed feed = adapter.getItem(position);
        Intent intent = new Intent(act, VideoActivity.class);
        intent.putExtra("id_video", feed.getObj_video().getId());
        act.startActivity(intent);
        EchoTransition.transitionInFromRight(act);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) act.findViewById(R.id.feedList);
        // A grid with one column lays the rows out as a vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(act, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The count includes the header row, so the next page starts at count - 1. With
                // only the header shown, the first page is still on its way.
                if (totalItemsCount > 1)
                    getFeed(page, totalItemsCount - 1);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The adapter is created here and used by onResume, which runs later in the fragment
        // lifecycle.
        adapter = new FeedListAdapter(act, this.feeds);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        TextView gradientText = (TextView) act.findViewById(R.id.feed_empty_title);
        // Paints the empty-feed title with a red-to-violet gradient from (0,0) to (500,200) in
        // pixels; CLAMP extends the end colors beyond that span.
        LinearGradient linear = new LinearGradient(0, 0, 500, 200,
                new int[]{EchoApp.getColor(act, R.color.colorRed), EchoApp.getColor(act, R.color.colorViolet)}, null, Shader.TileMode.CLAMP);
        gradientText.getPaint().setShader(linear);
    }

    private void showLoader() {
        // A dialog still up from an earlier resume is closed before the new one.
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
    }

    /**
     * refPage is recorded before sending so the callback can tell the first page from later ones.
     * The limit is fixed at twenty, and the offset comes from the caller.
     */
    private void getFeed(int page, int offset) {
        this.refPage = page;
        GetRequestFeed getRequestFeed = new GetRequestFeed();
        // The request is made for the logged-in user held in EchoApp.currentUser.
        getRequestFeed.setUser_id(EchoApp.currentUser.getId());
        getRequestFeed.setLimit(20);
        getRequestFeed.setOffset(offset);
        RestService.getResponseService().getFeed(act, this, getRequestFeed);
    }

    private void showEmptyFeedInfo(GetResponseFeed getResponseFeed) {
        // Only an empty first page counts as an empty feed; an empty later page leaves the list as
        // it is.
        if (getResponseFeed.getFeedList().size() == 0 && refPage == 0) {
            TextView et = (TextView) act.findViewById(R.id.feed_empty_title);
            et.setVisibility(View.VISIBLE);
            et = (TextView) act.findViewById(R.id.feed_empty_content);
            et.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskComplete(IGetResponse getResponse) {
        if (getResponse instanceof GetResponseFeed) {
            GetResponseFeed getResponseFeed = (GetResponseFeed) getResponse;
            // The dialog is closed here only on code 200; any other code closes it in onTaskError.
            if (getResponseFeed.code == 200) {
                if (progresDialogAsyncTask != null)
                    progresDialogAsyncTask.dismiss();

                addFeed(getResponseFeed);
                showEmptyFeedInfo(getResponseFeed);
            } else {
                onTaskError(getResponse);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse getResponse) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        // An offline failure gets the network message; otherwise a feed response gets the generic
        // message.
        if (!NetWorking.getInstance().isNetworkAvailable(act)) {
            showAlert(getResources().getString(R.string.error_network));
        } else {
            String error = "";
            if (getResponse instanceof GetResponseFeed)
                error = getResources().getString(R.string.error_generic);
            showAlert(error);
        }
    }

    /**
     * A non-cancelable alert whose only button simply closes it.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(act.getResources().getString(R.string.errorTitle));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_continue,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Values under 100 show and update the bar, and 100 or more hides it, so 100 marks a finished
     * load.
     */
    public void handleProgressBar(int progress) {
        if (progress < 100) {
            if (pbProgress.getVisibility() != View.VISIBLE)
                pbProgress.setVisibility(View.VISIBLE);
            pbProgress.setProgress(progress);
        } else
            pbProgress.setVisibility(View.GONE);
    }
}
