/*
 * Feeds a RecyclerView with row_song rows for a list of videos. Each row shows the title, the
 * uploader's first name, the clap, comment and view counts, and a cover loaded by Glide and passed
 * through EchoApp.getRoundedCornerBitmap. There is one view type, so onCreateViewHolder builds a
 * VHItem and onBindViewHolder fills it from mData at that position. Each ViewHolder wires three
 * click targets once, when it is created, and forwards them to the ItemClickListener given to
 * setClickListener; it reads that listener and the row position only when a click happens.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.telnevio.echo.models.Video;

import java.util.List;

public class ExploreAllAdapter extends RecyclerView.Adapter<ExploreAllAdapter.ViewHolder> {

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    private List<Video> mData;
    private ItemClickListener mClickListener;
    private Context ctx;


    public ExploreAllAdapter(Context context, List<Video> data) {
        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so callers change it and then notify the adapter.
        this.mData = data;
        this.ctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_ITEM) {
            // Inflated against parent with attachToRoot false: the row's layout params are
            // resolved, and RecyclerView attaches the view itself.
            view = mInflater.inflate(R.layout.row_song, parent, false);
            return new VHItem(view);
        } else {
            // Only TYPE_ITEM is supported; any other value throws.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Reads from the same list the rows are bound from, so an out-of-range id throws.
     */
    public Video getItem(int id) {
        return mData.get(id);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every holder comes from onCreateViewHolder as a VHItem, so this check passes for every
        // row.
        if (holder instanceof VHItem) {
            final Video currentVideo = this.mData.get(position);
            holder.videoTitleTextView.setText(currentVideo.getName());
            holder.videoArtistNameTextView.setText(currentVideo.getUser().getFirstname());
            holder.numClaps.setText(currentVideo.getNum_clap());
            holder.numComments.setText(currentVideo.getNum_comment());
            holder.numViews.setText(currentVideo.getNum_view());

            Glide.with(ctx)
                    .load(currentVideo.getS3_image_url())
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.video_image_preview)
                    .placeholder(R.drawable.video_image_preview)
                    .into(new BitmapImageViewTarget(holder.videoCover){
                        @Override
                        protected void setResource(Bitmap resModel) {
                            // Replaces Glide's default setResource, so the cover shows the bitmap
                            // returned by EchoApp.getRoundedCornerBitmap and not the raw download.
                            Bitmap output = EchoApp.getRoundedCornerBitmap(resModel, 0, 4, android.graphics.Color.TRANSPARENT, ctx);
                            holder.videoCover.setImageBitmap(output);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // receives click events from the list items
    public interface ItemClickListener {
        /**
         * A row tap passes the clicked view and adapter position; the two icon callbacks pass the
         * position and the Video at that position.
         */
        void onItemClick(View view, int position);
        void onClapsIconClick(int position, Video ve);
        void onCommentsIconClick(int position, Video vi);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // May be set at any time, even after rows exist, because the handlers read mClickListener
        // only when tapped; null turns all three callbacks off.
        this.mClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Marker subclass with nothing added; onBindViewHolder fills only holders of this type.
     */
    class VHItem extends ViewHolder {
        public VHItem(View itemView) {
            super(itemView);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView videoTitleTextView;
        public TextView videoArtistNameTextView;
        public ImageView videoCover;
        public TextView numClaps;
        public TextView numComments;
        public TextView numViews;

        /**
         * Inner, non-static class, so its handlers reach the adapter's mClickListener and mData.
         * Views are looked up once here and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            videoTitleTextView = (TextView) itemView.findViewById(R.id.tvName);
            videoArtistNameTextView = (TextView) itemView.findViewById(R.id.tvUser);
            videoCover = (ImageView) itemView.findViewById(R.id.imgVideo);
            numClaps = (TextView) itemView.findViewById(R.id.num_claps);
            numComments = (TextView) itemView.findViewById(R.id.num_comments);
            numViews = (TextView) itemView.findViewById(R.id.num_views);

            itemView.findViewById(R.id.llClaps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // getAdapterPosition is read at click time, so the Video matches the row's
                        // current place even after items above it have moved.
                        int position = ViewHolder.this.getAdapterPosition();
                        mClickListener.onClapsIconClick(position, mData.get(position));
                    }
                }
            });
            itemView.findViewById(R.id.llComments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        int position = ViewHolder.this.getAdapterPosition();
                        mClickListener.onCommentsIconClick(position, mData.get(position));
                    }
                }
            });
            // Taps on llClaps and llComments are handled by their own listeners; taps elsewhere on
            // the row go to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
