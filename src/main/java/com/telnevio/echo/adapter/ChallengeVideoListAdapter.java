/*
 * Lists the competition videos of one challenge as ranked rows, all using one layout. The
 * challenge given to the constructor decides per row whether claps or the winner block show and
 * how the cover is framed, while the video list supplies the content. Clicks are wired once per
 * holder and resolve the video at click time from the adapter position.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.models.CompetitionVideo;

import java.util.List;

public class ChallengeVideoListAdapter extends RecyclerView.Adapter<ChallengeVideoListAdapter.ChallengeVideoViewHolder> {
    private Context mContext;
    private List<CompetitionVideo> mVideoList;
    private ChallengeVideoListAdapterListener mListener;
    /**
     * Must not be null: bind reads its status for every row and again inside each image callback.
     */
    private Challenge mChallenge;

    public ChallengeVideoListAdapter(Context context, List<CompetitionVideo> videoList, ChallengeVideoListAdapterListener listener, @NonNull Challenge challenge) {
        this.mContext = context;
        this.mVideoList = videoList;
        this.mListener = listener;
        this.mChallenge = challenge;
    }

    @Override
    public ChallengeVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_challenger, parent, false);
        return new ChallengeVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChallengeVideoViewHolder holder, int position) {
        holder.bind(mVideoList.get(position), position);
    }

    @Override
    public long getItemId(int position) {
        return mVideoList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    class ChallengeVideoViewHolder extends RecyclerView.ViewHolder {
        TextView tvPosition;
        ImageView ivVideoCover;
        View llClapsContainer;
        TextView tvClapCount;
        View rlWinnerContainer;
        TextView tvVideoName;
        TextView tvDate;
        TextView tvArtist;

        ChallengeVideoViewHolder(View itemView) {
            super(itemView);
            tvPosition = (TextView) itemView.findViewById(R.id.tvPosition);
            ivVideoCover = (ImageView) itemView.findViewById(R.id.ivVideoCover);
            llClapsContainer = itemView.findViewById(R.id.llClapsContainer);
            tvClapCount = (TextView) itemView.findViewById(R.id.tvClapCount);
            rlWinnerContainer = itemView.findViewById(R.id.rlWinnerContainer);
            tvVideoName = (TextView) itemView.findViewById(R.id.tvVideoName);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvArtist = (TextView) itemView.findViewById(R.id.tvArtist);
            // The listener is attached only if one was given at construction. It is set once per
            // holder rather than on each bind, so it looks up the current position when clicked
            // instead of capturing one.
            if (mListener != null)
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row being removed has no position and reports nothing.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        mListener.onItemClick(getAdapterPosition(), mVideoList.get(getAdapterPosition()));
                    }
                });
        }

        void bind(final CompetitionVideo video, final int position) {
            // Rank is 1-based: position 0 shows "1", position 4 shows "5".
            tvPosition.setText(String.format("%d", position +1));
            String videoCoverUrl = video.getCoverUrl();

            // Null or empty cover URLs show the preview drawable. Otherwise Glide loads the bitmap
            // and setResource passes it through EchoApp.getRoundedCornerBitmap before display.
            if (videoCoverUrl != null && videoCoverUrl.length() > 0) {
                Glide.with(mContext).load(videoCoverUrl).asBitmap().centerCrop().error(R.drawable.video_image_preview).placeholder(R.drawable.video_image_preview).into(new BitmapImageViewTarget(ivVideoCover) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Only the top video of a past challenge is drawn with Color.RED; every
                        // other row uses Color.TRANSPARENT with 0 as the fourth argument.
                        if (mChallenge.getStatus() == Challenge.ChallengeStatus.PAST && position == 0) {
                            ivVideoCover.setImageBitmap(EchoApp.getRoundedCornerBitmap(resource, Color.RED, 5, 5, mContext));
                        } else {
                            ivVideoCover.setImageBitmap(EchoApp.getRoundedCornerBitmap(resource, Color.TRANSPARENT, 5, 0, mContext));
                        }
                    }
                });
            } else
                ivVideoCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.video_image_preview));

            // ACTIVE challenges show the clap count and never the winner block. PAST challenges
            // hide claps and show the winner block only at position 0, the top of the list. Any
            // other status leaves both containers as the recycled view had them.
            switch (mChallenge.getStatus()) {
                case ACTIVE:
                    llClapsContainer.setVisibility(View.VISIBLE);
                    rlWinnerContainer.setVisibility(View.GONE);
                    tvClapCount.setText(video.getNumClap());
                    break;
                case PAST:
                    llClapsContainer.setVisibility(View.GONE);
                    if (position == 0) rlWinnerContainer.setVisibility(View.VISIBLE);
                    else rlWinnerContainer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            tvVideoName.setText(video.getName());
            tvDate.setText(video.getElapsedTime());
            if (video.getUser() != null)
                tvArtist.setText(video.getUser().getFirstname());
        }
    }
    /**
     * onItemClick receives the adapter position at click time and the video at that position in
     * the list.
     */
    public interface ChallengeVideoListAdapterListener {
        void onItemClick(int position, CompetitionVideo video);
    }
}
