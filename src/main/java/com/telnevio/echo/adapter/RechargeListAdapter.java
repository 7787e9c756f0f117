/*
 * Shows recharge offers as rows with a coin amount and a price, and passes the tapped offer to a
 * listener that may be null. The price label's background is tinted once per inflated row in
 * onCreateViewHolder rather than on each bind. Item ids are list positions rather than model ids.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnevio.echo.R;
import com.telnevio.echo.models.Recharge;

import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.RechargeListViewHolder> {

    public interface RechargeListAdapterListener {
        void onItemClick(int position, Recharge recharge);
    }

    private Context mContext;
    private List<Recharge> mRechargeList;
    private RechargeListAdapterListener mListener;

    public RechargeListAdapter(Context context, List<Recharge> rechargeList, RechargeListAdapterListener listener) {
        mContext = context;
        mRechargeList = rechargeList;
        mListener = listener;
    }

    @Override
    public RechargeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recharge_list, parent, false);
        // The row layout must give tvPrize a background, or getBackground returns null and this
        // throws. SRC_IN paints the btn_logout colour wherever the drawable is opaque, so its
        // shape is kept.
        view.findViewById(R.id.tvPrize).getBackground()
                .setColorFilter(ContextCompat.getColor(mContext, R.color.btn_logout), PorterDuff.Mode.SRC_IN);
        return new RechargeListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeListViewHolder holder, int position) {
        Recharge recharge = mRechargeList.get(position);

        holder.bind(recharge, position);
    }

    @Override
    public int getItemCount() {
        return mRechargeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an offer's id changes whenever items before it are added or
        // removed.
        return position;
    }

    class RechargeListViewHolder extends RecyclerView.ViewHolder {

        TextView tvCoins;
        TextView tvPrize;

        RechargeListViewHolder(View container) {
            super(container);

            tvCoins = (TextView) container.findViewById(R.id.tvCoins);
            tvPrize = (TextView) container.findViewById(R.id.tvPrize);
        }

        void bind(final Recharge recharge, final int position) {
            // The %d format requires getValue to be an integral number; a value of 500, for
            // example, shows as "500".
            tvCoins.setText(String.format("%d", recharge.getValue()));
            tvPrize.setText(recharge.getPrice());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional here, so a null listener just ignores taps.
                    if (mListener != null) {
                        mListener.onItemClick(position, recharge);
                    }
                }
            });
        }
    }
}
