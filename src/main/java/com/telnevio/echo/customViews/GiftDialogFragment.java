/*
 * Bottom sheet for choosing a gift for an artist, with a second page for buying coins. Building
 * the view attaches the gift page and starts a chain of requests: the gift list, then the recharge
 * list with the coin balance. Both child fragments are fed when the second reply arrives. A header
 * button steps through three states: after an error it reloads, on the gift page it opens the
 * recharge page, and on the recharge page it returns. The host listener gets true when a gift is
 * confirmed and false on dismiss or cancel.
 */
package com.telnevio.echo.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.R;
import com.telnevio.echo.classes.GetRequestGiftList;
import com.telnevio.echo.classes.GetRequestRechargeList;
import com.telnevio.echo.classes.GetResponseGiftList;
import com.telnevio.echo.classes.GetResponseRechargeList;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.fragments.GiftListFragment;
import com.telnevio.echo.fragments.RechargeListFragment;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Gift;
import com.telnevio.echo.models.User;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.List;

public class GiftDialogFragment extends DialogFragment implements AsyncTaskCompleteListener<IGetResponse>, GiftListFragment.GiftListFragmentListener, RechargeListFragment.RechargeListFragmentListener {

    public interface GiftDialogFragmentListener {
        void onDialogDismiss(boolean isSent);
    }

    /**
     * ERROR is the starting state and the state after a failed load; the header button's action
     * depends on the current value.
     */
    private enum dialogState {
        ERROR,
        GIFT,
        RECHARGE
    }

    private Context mContext;
    private GiftDialogFragmentListener mListener;
    String mArtistName;
    int mArtistId;

    ProgressBar pbProgress;
    Button btnHeaderButton;
    TextView tvCurrentCoins;
    FrameLayout flContainer;

    /**
     * Coin balance from the latest recharge reply or recharge page update; the gift page reads it
     * through getNumCoins.
     */
    private int mNumCoins;
    private dialogState currentState = dialogState.ERROR;

    /**
     * Held between the two replies: filled by the gift reply and handed to the gift page only when
     * the recharge reply arrives.
     */
    private List<Gift> mGiftList = new ArrayList<>();

    GiftListFragment mGiftFragment;
    RechargeListFragment mRechargeFragment;

    /**
     * Values go into plain fields rather than fragment arguments; only name and id are carried
     * across recreation, through onSaveInstanceState.
     */
    public static GiftDialogFragment newInstance(Context context, @Nullable GiftDialogFragmentListener listener, User artist) {
        GiftDialogFragment fragment = new GiftDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        fragment.init(context, listener, artist.getFirstame(), artist.getId());
        return fragment;
    }

    private void init(Context context, @Nullable GiftDialogFragmentListener listener, String artistName, int artistId) {
        mContext = context;
        mListener = listener;
        mArtistName = artistName;
        mArtistId = artistId;

        currentState = dialogState.ERROR;
    }

    /**
     * A sheet the framework recreates (after a rotation, say) takes its host as context and its
     * artist from the saved state; it has no listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mArtistName = savedInstanceState.getString("artistName");
            mArtistId = savedInstanceState.getInt("artistId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("artistName", mArtistName);
        outState.putInt("artistId", mArtistId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift, null);


        Window window = getDialog().getWindow();

        //Remove the title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);

        //Remove default dialog border
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
            //Ignore any error
        }

        //Dialog can be cancelled
        setCancelable(true);

        // The host activity's window is also anchored at the bottom, as EchoUpload does for its
        // own sheet.
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().setGravity(Gravity.BOTTOM);
        }

        pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
        flContainer = (FrameLayout) view.findViewById(R.id.flContainer);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        tvCurrentCoins = (TextView) view.findViewById(R.id.tvCurrentCoins);

        btnHeaderButton = (Button) view.findViewById(R.id.btnHeaderButton);
        btnHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentState) {
                    case ERROR: {
                        // In ERROR the button reloads, restarting the gift-then-recharge chain.
                        getGiftList();
                        break;
                    }

                    case GIFT: {
                        changeState(dialogState.RECHARGE, true);
                        // The container grows to 400 dp for the recharge page and goes back to 224
                        // dp for the gift page; ERROR leaves its height as it is.
                        ViewGroup.LayoutParams lp = flContainer.getLayoutParams();
                        lp.height = EchoApp.getPixelFromDp(mContext, 400);
                        flContainer.setLayoutParams(lp);
                        break;
                    }

                    case RECHARGE: {
                        changeState(dialogState.GIFT, true);
                        ViewGroup.LayoutParams lp = flContainer.getLayoutParams();
                        lp.height = EchoApp.getPixelFromDp(mContext, 224);
                        flContainer.setLayoutParams(lp);
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        // Both child fragments are created once and then swapped by changeState. Only the gift
        // page is attached at first, in place of a page the framework restored.
        mGiftFragment = GiftListFragment.newInstance(mArtistId, mArtistName, this);
        mRechargeFragment = RechargeListFragment.newInstance(this);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, mGiftFragment)
                .commit();

        // Loading starts at once; the header button stays hidden until a reply ends the chain, by
        // success or by error.
        getGiftList();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with this request code are forwarded to the recharge page before the default
        // handling.
        if (requestCode == 10001) {
            mRechargeFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Either request may still be pending when the sheet goes, because the recharge request
        // starts only after the gift reply, so both are cancelled.
        RestService.getResponseService().cancelGetGiftListTask();
        RestService.getResponseService().cancelGetRechargeListTask();

        super.onDestroy();
    }

    /**
     * Hides the header button and shows the progress bar until onTaskComplete or onTaskError
     * restores them; getRechargeList does the same for the second step.
     */
    private void getGiftList() {
        btnHeaderButton.setVisibility(View.INVISIBLE);
        pbProgress.setVisibility(View.VISIBLE);
        RestService.getResponseService().getGiftList(mContext, this, new GetRequestGiftList());

    }

    private void getRechargeList() {
        btnHeaderButton.setVisibility(View.INVISIBLE);
        pbProgress.setVisibility(View.VISIBLE);
        RestService.getResponseService().getRechargeList(mContext, this, new GetRequestRechargeList());
    }

    /** Back or a touch outside cancels the sheet without dismiss(); the listener is told too. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDialogDismiss(false);
        }
    }

    /**
     * Reports false before closing; onItemConfirmed calls super.dismiss() to skip this, so a
     * confirmed gift reports only true.
     */
    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onDialogDismiss(false);
        }
        super.dismiss();
    }

    /**
     * Keeps the count for getNumCoins and shows it as a plain integer, e.g. 1500 as "1500".
     */
    private void updateNumCoins(int numCoins) {
        mNumCoins = numCoins;

        tvCurrentCoins.setText(String.format("%d", numCoins));
    }

    /**
     * Sets the header label for the state and, when changePage is true, swaps the container to the
     * matching child page; ERROR never swaps pages.
     */
    private void changeState(dialogState newState, boolean changePage) {
        this.currentState = newState;

        switch (this.currentState) {
            case ERROR: {
                btnHeaderButton.setText(mContext.getString(R.string.reload_caps));
                break;
            }

            case GIFT: {
                btnHeaderButton.setText(mContext.getString(R.string.recharge));
                if (changePage) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flContainer, mGiftFragment)
                            .commit();
                }
                break;
            }

            case RECHARGE: {
                btnHeaderButton.setText(mContext.getString(R.string.close));
                if (changePage) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flContainer, mRechargeFragment)
                            .commit();
                }
                break;
            }

            default:
                break;
        }
    }

    //region AsyncTaskCompleteListener

    @Override
    public void onTaskComplete(IGetResponse response) {
        // A null reply counts as a failure and gets the generic error.
        if (response == null) {
            onTaskError(null);
        }
        else if (response instanceof GetResponseGiftList) {
            GetResponseGiftList listResponse = (GetResponseGiftList) response;
            // The list is replaced rather than appended, so a reload after an error does not
            // duplicate entries; the recharge request follows.
            mGiftList.clear();
            mGiftList.addAll(listResponse.getGiftList());

            getRechargeList();
        }
        else if (response instanceof GetResponseRechargeList) {
            pbProgress.setVisibility(View.GONE);
            btnHeaderButton.setVisibility(View.VISIBLE);

            GetResponseRechargeList rechargeResponse = (GetResponseRechargeList) response;
            updateNumCoins(rechargeResponse.getNumCoins());

            mGiftFragment.updateData(mGiftList, mNumCoins);
            mRechargeFragment.updateProductList(rechargeResponse.getRechargeList());

            // changePage is false because the gift page was already attached in onCreateView; only
            // the header label changes.
            changeState(dialogState.GIFT, false);
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        // A failure at either step brings back the header button, now labelled for reload. The
        // reply's own error text is shown when present, otherwise the generic message, which a
        // null reply always gets.
        pbProgress.setVisibility(View.GONE);
        btnHeaderButton.setVisibility(View.VISIBLE);
        changeState(dialogState.ERROR, false);

        if (response instanceof GetResponseGiftList) {
            GetResponseGiftList listResponse = (GetResponseGiftList) response;
            if (listResponse.error != null && listResponse.error.length() > 0) {
                EchoApp.showAlertError(mContext, listResponse.error);
            } else {
                EchoApp.showAlertError(mContext, getResources().getString(R.string.error_generic));
            }
        }
        else if (response instanceof GetResponseRechargeList) {
            GetResponseRechargeList rechargeResponse = (GetResponseRechargeList) response;
            if (rechargeResponse.error != null && rechargeResponse.error.length() > 0) {
                EchoApp.showAlertError(mContext, rechargeResponse.error);
            } else {
                EchoApp.showAlertError(mContext, getResources().getString(R.string.error_generic));
            }
        }
        else {
            EchoApp.showAlertError(mContext, getResources().getString(R.string.error_generic));
        }
    }

    //endregion

    //region GiftListFragmentListener

    @Override
    public void onItemConfirmed() {
        // Sends true and closes through super.dismiss(), so the false from this class's dismiss()
        // is not sent as well.
        if (mListener != null) {
            mListener.onDialogDismiss(true);
        }
        super.dismiss();
    }

    @Override
    public int getNumCoins() {
        return mNumCoins;
    }

    //endregion

    //region RechargeListFragmentListener

    @Override
    public void onUpdateNumCoins(int numCoins) {
        updateNumCoins(numCoins);
        //Note: If the execution does not go through this line, user will not see the changes between "Gift" and "Recharge" pages
        // until an explicitly update is done.
        mGiftFragment.updateData(null, numCoins);

    }

    //endregion
}
