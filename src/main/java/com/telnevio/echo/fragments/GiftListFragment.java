/*
 * Shows an artist's gifts in a three-column grid and sends the one the user confirms. Tapping a
 * gift opens a confirmation dialog. Confirming shows a non-cancelable progress dialog and sends a
 * sendGift request for the current user, the artist and the gift. The result arrives in
 * onTaskComplete or onTaskError, which close the progress dialog and then either notify the
 * owner's callback or show an alert. The owner refreshes the grid through updateData, which edits
 * the list the adapter was given.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnevio.echo.R;
import com.telnevio.echo.adapter.GiftListAdapter;
import com.telnevio.echo.classes.GetRequestSendGift;
import com.telnevio.echo.classes.GetResponseSendGift;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.customViews.ConfirmToSendGiftDialog;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Gift;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends Fragment implements GiftListAdapter.GiftListAdapterListener, AsyncTaskCompleteListener<IGetResponse> {

    /**
     * getNumCoins supplies the user's coin count when the view is built; onItemConfirmed is called
     * after a successful send.
     */
    public interface GiftListFragmentListener {
        int getNumCoins();
        void onItemConfirmed();
    }

    private static final String ARTIST_ARGUMENTS_KEY = "com.telnevio.echo.fragments.GiftListFragment.artist";
    private static final String ARTIST_ID_ARGUMENTS_KEY = "com.telnevio.echo.fragments.GiftListFragment.artistId";
    private static final int NUMBER_OF_COLUMNS = 3;

    RecyclerView rvList;
    int mArtistId;
    String mArtistName;
    GiftListAdapter mListAdapter;
    Activity act;
    GiftListFragmentListener mCallback;
    /**
     * The same list object is handed to the adapter, so updateData clears and refills it in place
     * rather than replacing it.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    /**
     * Built in onCreateView and shown while a send is in flight, so the user cannot keep acting
     * until the response arrives.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * The callback is held in a field, not in the arguments, so a fragment recreated by the
     * framework takes its parent fragment (the gift sheet) as callback in onAttach. It must be set
     * before onCreateView, which calls getNumCoins on it.
     */
    public static GiftListFragment newInstance(int artistId, String artist, @NonNull GiftListFragmentListener callback) {
        GiftListFragment newFragment = new GiftListFragment();

        Bundle args = new Bundle();
        args.putString(ARTIST_ARGUMENTS_KEY, artist);
        args.putInt(ARTIST_ID_ARGUMENTS_KEY, artistId);

        newFragment.setArguments(args);
        newFragment.setCallback(callback);

        return newFragment;
    }

    public GiftListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills the callback when newInstance did not already set one, so a callback that was
        // passed in directly takes precedence.
        if (mCallback == null && getParentFragment() instanceof GiftListFragmentListener) {
            mCallback = (GiftListFragmentListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        // A missing artist name becomes an empty string for the dialog, and a missing artist id
        // defaults to 0.
        mArtistName = getArguments().getString(ARTIST_ARGUMENTS_KEY);
        if (mArtistName == null) mArtistName = "";
        mArtistId = getArguments().getInt(ARTIST_ID_ARGUMENTS_KEY, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);

        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));

        rvList = (RecyclerView) view.findViewById(R.id.rvList);
        // Reads the coin count from mCallback here, so the callback must be set before the view is
        // created.
        mListAdapter = new GiftListAdapter(act, mGiftList, this.mCallback.getNumCoins(), this);
        rvList.setLayoutManager(new GridLayoutManager(act, NUMBER_OF_COLUMNS));
        rvList.setAdapter(mListAdapter);

        return view;
    }

    /**
     * A null collection keeps the current gifts but still passes the new coin count to the
     * adapter. This uses mListAdapter, so it must be called after onCreateView.
     */
    public void updateData(@Nullable List<Gift> collection, int numCoins) {
        if (collection != null) {
            mGiftList.clear();
            mGiftList.addAll(collection);
        }
        mListAdapter.setNumCoins(numCoins);
    }

    @Override
    public void onItemClick(int position, final Gift gift) {
        ConfirmToSendGiftDialog confirmGiftDialog = new ConfirmToSendGiftDialog(act, mArtistName, gift.getStickerUrl(), new ConfirmToSendGiftDialog.ConfirmToSendGiftDialogListener() {
            @Override
            public void onDialogDismiss(boolean success) {
                // false means the dialog was dismissed without confirming, so nothing is sent.
                if (success) {

                    progresDialogAsyncTask.show();

                    GetRequestSendGift arg = new GetRequestSendGift(EchoApp.currentUser.getId(), mArtistId, gift.getId());
                    // GiftListFragment.this is passed because, inside the anonymous listener,
                    // plain this would refer to the dialog listener rather than to the fragment
                    // that receives the response.
                    RestService.getResponseService().sendGift(act, GiftListFragment.this, arg);
                }
            }
        });
        confirmGiftDialog.show();
    }

    public void setCallback(GiftListFragmentListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // The dialog is dismissed before branching, so both the success path and the error path
        // close it.
        if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        // A null result is treated as a failure and shows the generic error message.
        if (result == null) {
            onTaskError(null);
        } else if (result instanceof GetResponseSendGift) {
            mCallback.onItemConfirmed();
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null) progresDialogAsyncTask.dismiss();

        // The generic message is replaced by the server's error text only when that text is
        // non-empty.
        String msg = getResources().getString(R.string.error_generic);
        if (result instanceof GetResponseSendGift) {
            GetResponseSendGift resp = (GetResponseSendGift) result;
            if (resp.error != null && resp.error.length() > 0) msg = resp.error;
        }
        EchoApp.showAlertError(act, msg);
    }
}
