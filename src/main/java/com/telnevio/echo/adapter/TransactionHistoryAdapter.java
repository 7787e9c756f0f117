/*
 * Lists coin and point transactions in one row layout. bind checks the transaction's runtime
 * subclass, and each subclass supplies its own icon resource, localized message, value text and
 * value colour. The elapsed time comes from the shared Transaction type, and row ids come from the
 * model.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevio.echo.R;
import com.telnevio.echo.models.Transaction;
import com.telnevio.echo.models.TransactionCoins;
import com.telnevio.echo.models.TransactionPoints;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder> {

    private Context mContext;
    private List<Transaction> mList;

    public TransactionHistoryAdapter(Context context, List<Transaction> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = mList.get(position);

        holder.bind(transaction);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvDescription;
        TextView tvDate;
        TextView tvValue;

        TransactionViewHolder(View view) {
            super(view);

            ivIcon = (ImageView) view.findViewById(R.id.ivTransactionIcon);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvValue = (TextView) view.findViewById(R.id.tvValue);
        }

        void bind(Transaction transaction) {
            // Any other Transaction subclass keeps these empty strings. Its icon and value colour
            // are not set, so a recycled row keeps those of the previous transaction.
            String description = "";
            String value = "";
            if (transaction instanceof TransactionCoins) {
                TransactionCoins coins = (TransactionCoins) transaction;
                // getIconId must be a drawable resource id; ContextCompat resolves it for the
                // current theme.
                ivIcon.setImageDrawable(ContextCompat.getDrawable(mContext, coins.getIconId()));
                description = coins.getMessage(mContext);
                value = coins.getValue();
                // The colour is set before the text, and only in the matching branch, so coins and
                // points can each colour their values differently.
                tvValue.setTextColor(coins.getColor(mContext));
            } else if (transaction instanceof TransactionPoints) {
                TransactionPoints points = (TransactionPoints) transaction;
                ivIcon.setImageDrawable(ContextCompat.getDrawable(mContext , points.getIconId()));
                description = points.getMessage(mContext);
                value = points.getValue();
                tvValue.setTextColor(points.getColor(mContext));
            }

            tvDescription.setText(description);
            // The date is set for every subclass, including ones that match neither branch.
            tvDate.setText(transaction.getElapsedTime());
            tvValue.setText(value);
        }
    }
}
