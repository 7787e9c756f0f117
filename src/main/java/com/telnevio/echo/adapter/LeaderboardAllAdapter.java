/*
 * Shows a leaderboard of users in a RecyclerView; each row gives the user's first name, a score
 * for the chosen period, a circular profile picture and a rank. The period (daily, weekly or
 * total) selects which resonance value is shown. The board type, read when a holder is created,
 * switches the score caption and icon for the collaborators board. The first three positions get
 * gold, silver and bronze medals and the rest get a number, and row taps go to the optional
 * ItemClickListener with the adapter position.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.fragments.LeaderboardFragment;
import com.telnevio.echo.fragments.LeaderboardUserFragmentList;
import com.telnevio.echo.models.User;

import java.util.List;

public class LeaderboardAllAdapter extends RecyclerView.Adapter<LeaderboardAllAdapter.ViewHolder> {

    /**
     * Expected in rank order: position 0 gets the gold medal, and rank numbers are derived from
     * the position.
     */
    private List<User> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context ctx;
    private static final int TYPE_ITEM = 1;
    /**
     * Fixed for the adapter's lifetime; the ViewHolder constructor reads it to relabel rows for
     * the collaborators board.
     */
    private LeaderboardFragment.Type boardType;
    /**
     * Selects which resonance getter onBindViewHolder reads.
     */
    private LeaderboardUserFragmentList.Type type;


    public LeaderboardAllAdapter(Context context, List<User> data,
                                 LeaderboardFragment.Type boardType,
                                 LeaderboardUserFragmentList.Type type) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.ctx = context;
        this.type = type;
        this.boardType = boardType;
    }

    // inflates the row layout from the XML when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        ViewHolder vh;

        // getItemViewType always returns TYPE_ITEM, so every row uses row_leader.
        if (viewType == TYPE_ITEM) {
            v = mInflater.inflate(R.layout.row_leader, parent, false);//Inflating the layout
            vh = new VHItem(v);//Creating ViewHolder and passing the object of type view
        }
        else {
            // Unreachable through getItemViewType, which returns a single type.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return vh;
    }

    public User getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // binds the data to the TextView and ImageView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // onCreateViewHolder creates only VHItem holders, so this check always passes.
        if (holder instanceof VHItem) {

            final User user = mData.get(position);
            holder.userTitleTextView.setText(user.getFirstname());

            // Starts at 0 and is replaced by the getter for the period; a period not listed in the
            // switch shows 0.
            Integer numResonance = 0;
            switch (type){
                case DAILY:
                    numResonance = user.getResonance_daily();
                    break;
                case WEEKLY:
                    numResonance = user.getResonance_weekly();
                    break;
                case TOTAL:
                    numResonance = user.getResonance();
                    break;
            }

            holder.userResonanceTextView.setText(String.valueOf(numResonance));

            // Positions 0 to 2 show the gold, silver and bronze medals and hide the number. Each
            // branch sets both views because a recycled row keeps whatever visibility it had last.
            if (position == 0){
                holder.imgPodium.setVisibility(View.VISIBLE);
                holder.tvPostPodium.setVisibility(View.INVISIBLE);
                holder.imgPodium.setImageDrawable(EchoApp.getDrawable(ctx, R.drawable.medal_gold));
            } else if (position == 1){
                holder.imgPodium.setVisibility(View.VISIBLE);
                holder.tvPostPodium.setVisibility(View.INVISIBLE);
                holder.imgPodium.setImageDrawable(EchoApp.getDrawable(ctx, R.drawable.medal_silver));
            } else if (position == 2){
                holder.imgPodium.setVisibility(View.VISIBLE);
                holder.tvPostPodium.setVisibility(View.INVISIBLE);
                holder.imgPodium.setImageDrawable(EchoApp.getDrawable(ctx, R.drawable.medal_bronze));
            } else {
                holder.imgPodium.setVisibility(View.INVISIBLE);
                holder.tvPostPodium.setVisibility(View.VISIBLE);

                // Ranks are one-based; for example, position 3 shows "4".
                holder.tvPostPodium.setText(String.valueOf(position+1));
            }

            // profile_preview shows while loading and on error, and setResource is overridden to
            // display the loaded bitmap as a circle.
            Glide.with(ctx)
                    .load(user.getS3_image_url())
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(holder.userCover) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.userCover.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * A single view type with no header, so position 0 is a real user.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    class VHItem extends ViewHolder //This is the Custom Item View that is there in our Recylerview
    {
        public VHItem(View v) {
            super(v);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView userTitleTextView;
        public TextView tvGained;
        public TextView userResonanceTextView;
        public ImageView userCover;
        public ImageView imgResonance;
        public ImageView imgPodium;
        public TextView tvPostPodium;

        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder. The collaborators change below is made here
            // rather than at bind time because boardType never changes for this adapter.
            tvGained = (TextView) itemView.findViewById(R.id.tvGained);
            userTitleTextView = (TextView) itemView.findViewById(R.id.tvName);
            userResonanceTextView = (TextView) itemView.findViewById(R.id.tvResonance);
            userCover = (ImageView) itemView.findViewById(R.id.imgUser);
            imgPodium = (ImageView) itemView.findViewById(R.id.imgPodium);
            imgResonance = (ImageView) itemView.findViewById(R.id.imgResonance);
            tvPostPodium = (TextView) itemView.findViewById(R.id.tvPostPodium);

            // On the collaborators board the caption reads "Donated" and the icon becomes a coin;
            // other boards keep the layout's own text and icon.
            if (boardType == LeaderboardFragment.Type.COLLABORATORS){
                tvGained.setText("Donated");

                imgResonance.setImageDrawable(
                        ContextCompat.getDrawable(ctx, R.drawable.ic_coin));
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes getAdapterPosition, which equals the list index here and may be
            // RecyclerView.NO_POSITION while an update is waiting for layout.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
