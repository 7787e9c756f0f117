/*
 * Lists gifts in a RecyclerView, each row showing a sticker image and a price, and dims any row
 * whose price is above the user's coin count. The coin count is given at construction and can be
 * changed later with setNumCoins, which rebinds every row. Taps on an affordable row go to the
 * optional GiftListAdapterListener with the row's position and gift.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.models.Gift;

import java.util.List;

public class GiftListAdapter  extends RecyclerView.Adapter<GiftListAdapter.GiftListViewHolder> {

    private Context mContext;
    private List<Gift> mGiftList;
    private int mNumCoins = -1;
    private GiftListAdapterListener mListener;

    public interface GiftListAdapterListener {
        void onItemClick(int position, Gift gift);
    }

    public GiftListAdapter(Context context, List<Gift> giftList, int numCoins,
                           @Nullable GiftListAdapterListener listener) {
        mContext = context;
        mGiftList = giftList;
        mNumCoins = numCoins;
        mListener = listener;
    }

    @Override
    public GiftListAdapter.GiftListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gift_list, parent, false);
        return new GiftListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftListAdapter.GiftListViewHolder holder, int position) {
        holder.bind(mGiftList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mGiftList.size();
    }

    /**
     * Stores the new balance and rebinds every row, so each row's affordability is checked again
     * against it.
     */
    public void setNumCoins(int numCoins) {
        mNumCoins = numCoins;
        notifyDataSetChanged();
    }

    /**
     * Ids are just positions, so an item's id changes whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class GiftListViewHolder extends RecyclerView.ViewHolder{

        ImageView ivGift;
        TextView tvPrice;

        GiftListViewHolder(View itemView) {
            super(itemView);

            ivGift = (ImageView) itemView.findViewById(R.id.ivGift);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }

        /**
         * position is captured at bind time; the listener reports that value until the row is
         * bound again.
         */
        void bind(final Gift gift, final int position) {

            String imageUrl = gift.getStickerUrl();

            // A null URL cancels the row's earlier load, sets the placeholder and starts no request.
            if (imageUrl != null) {
                Glide.with(mContext)
                        .load(imageUrl)
                        .asBitmap()
                        .fitCenter()
                        .error(R.drawable.profile_preview)
                        .placeholder(R.drawable.profile_preview)
                        .into(new BitmapImageViewTarget(ivGift) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Shows the decoded bitmap as it is, without any extra shaping.
                                ivGift.setImageBitmap(resource);
                            }
                        });
            }

            else {
                Glide.clear(ivGift);
                ivGift.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.profile_preview));
            }

            // String.format uses the default locale, so the digits follow the device's locale.
            tvPrice.setText(String.format("%d", gift.getPrice()));

            // Setting a listener makes the view clickable, so the affordability check must come
            // after this line for it to be able to disable the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(position, gift);
                    }
                }
            });

            // Equal balance and price counts as affordable; for example, 50 coins and a price of
            // 50 give a clickable row at full opacity, while 49 coins give half opacity and no
            // taps.
            if (mNumCoins >= gift.getPrice()) {
                itemView.setAlpha(1.0f);
                itemView.setClickable(true);
            }
            else {
                itemView.setAlpha(0.5f);
                itemView.setClickable(false);
            }
        }
    }
}
