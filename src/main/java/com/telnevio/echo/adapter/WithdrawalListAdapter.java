/*
 * RecyclerView adapter listing withdrawal options, each with its name and diamond cost. Each bind
 * compares the option's value with the diamond balance: options costing more are dimmed and lose
 * their click listener, and the others get the theme's selectable background and report clicks to
 * the listener with position and item. The balance comes from the constructor or setmNumDiamonds,
 * and -1 disables the check.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnevio.echo.R;
import com.telnevio.echo.models.Withdrawal;

import java.util.List;

public class WithdrawalListAdapter extends RecyclerView.Adapter<WithdrawalListAdapter.WithdrawalListViewHolder>{

    private Context mContext;
    /**
     * Diamond balance used to grey out options; -1 means unknown and leaves every option enabled.
     */
    private int mNumDiamonds;
    private List<Withdrawal> mWithDrawalList;
    private WithdrawalListAdapterListener mListener;

    public WithdrawalListAdapter(Context context, int numDiamonds, List<Withdrawal> whiteWithdrawalList, WithdrawalListAdapterListener listener){
        mContext = context;
        mNumDiamonds = numDiamonds;
        mWithDrawalList = whiteWithdrawalList;
        mListener = listener;
    }

    @Override
    public WithdrawalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_withdrawal_list, parent, false);
        // Tints the diamonds container's background with the btn_logout color using SRC_IN, once
        // per created view.
        v.findViewById(R.id.llDiamondsContainer).getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.btn_logout), PorterDuff.Mode.SRC_IN);
        return new WithdrawalListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WithdrawalListViewHolder holder, int position){
        // Binding is delegated to the holder, which also receives the position for the click
        // callback.
        holder.bind(mWithDrawalList.get(position), position);
    }

    @Override
    public int getItemCount(){
        return mWithDrawalList.size();
    }

    /**
     * Only stores the value; rows already shown keep their state until they are bound again.
     */
    public void setmNumDiamonds(int n){
        mNumDiamonds = n;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class WithdrawalListViewHolder extends RecyclerView.ViewHolder{

        TextView tvValue;
        TextView tvDiamonds;

        WithdrawalListViewHolder(View row){
            super(row);
            tvValue = (TextView) row.findViewById(R.id.tvValue);
            tvDiamonds = (TextView) row.findViewById(R.id.tvDiamonds);
        }

        void bind(Withdrawal withdrawal, int position){
            tvValue.setText(withdrawal.getName());
            // Shows the cost as a plain decimal number.
            tvDiamonds.setText(String.format("%d", withdrawal.getValue()));
            // -1 means the diamond count is unknown, so every option stays selectable
            if (mNumDiamonds != -1 && withdrawal.getValue() > mNumDiamonds){
                // With a balance of 100, an option worth 150 lands here and is dimmed with its
                // listener removed, while one worth exactly 100 stays selectable.
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setAlpha(0.5f);
                itemView.setOnClickListener(null);
            }else{
                // Resolves the theme's selectableItemBackground so the row shows touch feedback;
                // this also undoes the white background of a recycled dimmed row.
                TypedValue outValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                itemView.setBackgroundResource(outValue.resourceId);
                itemView.setAlpha(1.0f);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null listener makes taps do nothing.
                        if (mListener != null){
                            // Reports the position captured when this row was bound.
                            mListener.onItemClick(position, withdrawal);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback for taps on affordable withdrawal options.
     */
    public interface WithdrawalListAdapterListener{
        void onItemClick(int position, Withdrawal withdrawal);
    }
}
