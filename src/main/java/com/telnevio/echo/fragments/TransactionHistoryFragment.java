/*
 * Shows one kind of transaction history, coins or points, in a paged RecyclerView with
 * pull-to-refresh. newInstance stores the chosen type in the arguments, and onCreateView reads it
 * back and loads page 0. Further pages come from the endless-scroll listener and a refresh reloads
 * page 0, each through getTransactionList. That method sets restartData, which onTaskComplete
 * later reads to decide whether to replace the list or append to it. onDestroyView cancels any
 * pending request of the current type.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.R;
import com.telnevio.echo.adapter.TransactionHistoryAdapter;
import com.telnevio.echo.classes.GetRequestTransactionsHistory;
import com.telnevio.echo.classes.GetResponseCoinTransactions;
import com.telnevio.echo.classes.GetResponsePointTransactions;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessRecyclerViewScrollListener;
import com.telnevio.echo.models.Transaction;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionHistoryFragment extends Fragment implements AsyncTaskCompleteListener<IGetResponse> {
    /**
     * The key under which newInstance stores the type and onCreateView reads it.
     */
    private static final String TYPE_ARGUMENTS_KEY = "com.telnevio.echo.TransactionHistory.type";

    public enum TransactionType {
        COINS, POINTS
    }

    /**
     * The type is stored as a Serializable in the arguments. The fragment must be created here,
     * because onCreateView calls getArguments() and would fail if it returned null.
     */
    public static TransactionHistoryFragment newInstance(TransactionType type) {
        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_ARGUMENTS_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    SwipeRefreshLayout srlSwipe;
    Activity act;
    ProgressDialog progresDialogAsyncTask;
    TransactionHistoryAdapter mListAdapter;
    /**
     * Falls back to COINS when the arguments hold no type.
     */
    TransactionType mCurrentType = TransactionType.COINS;
    private List<Transaction> mList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        Object tmp = getArguments().get(TYPE_ARGUMENTS_KEY);
        if (tmp != null) {
            mCurrentType = (TransactionType) tmp;
        }

        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        // The dialog is built once and reused by every request, but it is shown only while the
        // list is empty.
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));

        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvList);
        mListAdapter = new TransactionHistoryAdapter(act, mList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(mLayoutManager);
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvList.setAdapter(mListAdapter);
        rvList.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getTransactionList(page);
            }
        });

        srlSwipe = (SwipeRefreshLayout) view.findViewById(R.id.srlSwipe);
        srlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransactionList(0);
            }
        });

        getTransactionList(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        // This cancels only the pending request matching the fragment's type, before the view that
        // the callbacks touch is torn down.
        switch (mCurrentType) {
            case COINS:
                RestService.getResponseService().cancelGetCoinTransactionsTask();
                break;
            case POINTS:
                RestService.getResponseService().cancelGetPointTransactionsTask();
                break;
        }
        super.onDestroyView();
    }

    boolean restartData = false;

    private void getTransactionList(int page) {
        // On a first load the empty list shows the blocking dialog. Later pages and refreshes do
        // not, since the swipe spinner or the list itself is already visible.
        if (mListAdapter.getItemCount() == 0) {
            progresDialogAsyncTask.show();
        }

        // Page 0 replaces the list, and any other page appends to it. A reply still on its way is
        // cancelled, so the one that arrives is this page's.
        restartData = (page == 0);
        // Both types send the same request: the current user's id, 20, and page * 20, so page 3
        // sends 60.
        switch (mCurrentType) {
            case COINS:
                RestService.getResponseService().cancelGetCoinTransactionsTask();
                RestService.getResponseService()
                        .getCoinTransactions(act,
                                this,
                                new GetRequestTransactionsHistory(EchoApp.currentUser.getId(), 20, page * 20));
                break;
            case POINTS:
                RestService.getResponseService().cancelGetPointTransactionsTask();
                RestService.getResponseService()
                        .getPointTransactions(act,
                                this,
                                new GetRequestTransactionsHistory(EchoApp.currentUser.getId(), 20, page * 20));
                break;
        }
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        // The dialog and the refresh spinner are stopped first, so they end on success, failure or
        // a null reply alike.
        progresDialogAsyncTask.dismiss();

        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }

        if (response == null) {
            onTaskError(null);
        } else if (response instanceof GetResponseCoinTransactions) {
            // restartData holds the value set by the latest getTransactionList call, so a refresh
            // clears the old rows before the new ones are added.
            if (restartData) {
                mList.clear();
            }

            // The size is read after any clearing and before adding. Appending 20 rows to 40
            // existing ones gives notifyItemRangeInserted(40, 20), which animates only the new
            // rows.
            int curSize = mListAdapter.getItemCount();

            mList.addAll(Arrays.asList(((GetResponseCoinTransactions) response).getCoinTransactionList()));

            if (!restartData) {
                mListAdapter.notifyItemRangeInserted(curSize, mList.size() - curSize);
            }
            else {
                mListAdapter.notifyDataSetChanged();
            }
        } else if (response instanceof GetResponsePointTransactions) {
            // Handled the same way as the coin branch, using the point transaction list.
            if (restartData) {
                mList.clear();
            }

            int curSize = mListAdapter.getItemCount();

            mList.addAll(Arrays.asList(((GetResponsePointTransactions) response).getPointTransactionList()));

            if (!restartData) {
                mListAdapter.notifyItemRangeInserted(curSize, mList.size() - curSize);
            }
            else {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        progresDialogAsyncTask.dismiss();

        if (srlSwipe.isRefreshing()) {
            srlSwipe.setRefreshing(false);
        }

        // The generic message is used unless the response carries non-empty error text. A null
        // response keeps the generic message.
        String error = getString(R.string.error_generic);

        if (response instanceof GetResponseCoinTransactions) {
            GetResponseCoinTransactions tmp = (GetResponseCoinTransactions) response;
            if (tmp.error != null && tmp.error.length() > 0) {
                error = tmp.error;
            }
        } else if (response instanceof GetResponsePointTransactions) {
            GetResponsePointTransactions tmp = (GetResponsePointTransactions) response;
            if (tmp.error != null && tmp.error.length() > 0) {
                error = tmp.error;
            }
        }

        EchoApp.showAlertError(act, error);
    }
}
