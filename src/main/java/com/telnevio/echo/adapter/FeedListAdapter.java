/*
 * Feeds a RecyclerView with a header row followed by one card per feed event. Each card shows a
 * video's title, uploader, description, time, event label, clap, comment and view counts,
 * duration, cover image and a circular uploader picture. The constructor inserts an empty Feed at
 * index 0 of the caller's list, so adapter positions and list indexes coincide and getItemViewType
 * treats position 0 as the header. onCreateViewHolder picks the header or card layout from that
 * type, and onBindViewHolder fills only card holders, wiring tappable areas to open the user,
 * video, comment or clap-list screens with a slide-in transition. Whole-row taps go to the
 * optional ItemClickListener, except on the header.
 */
package com.telnevio.echo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.ClapListActivity;
import com.telnevio.echo.CommentActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.VideoActivity;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.customViews.ExpandableTextView;
import com.telnevio.echo.models.Feed;

import java.util.List;

public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.ViewHolder> {

    /**
     * Shared with the caller: the constructor inserts into this same list, and every position
     * indexes it directly.
     */
    private List<Feed> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Used to inflate rows, start screens and load images; the click handlers cast it to Activity,
     * so it must be an Activity.
     */
    private Context ctx;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    public FeedListAdapter(Context context, List<Feed> data) {
        // Puts a blank Feed at index 0 of the passed list so the header occupies position 0, and
        // every real feed shifts up by one; for example, three feeds give getItemCount 4, with the
        // feeds at positions 1 to 3. The list must be modifiable, or add throws
        // UnsupportedOperationException.
        data.add(0, new Feed());
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.ctx = context;
    }

    // inflates the row layout from the XML when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        ViewHolder vh;

        // viewType comes from getItemViewType, so position 0 gets the header layout and every
        // other position gets the card layout.
        if (viewType == TYPE_ITEM) {
            v = mInflater.inflate(R.layout.row_feed_wide, parent, false);//Inflating the layout
            vh = new VHItem(v);//Creating ViewHolder and passing the object of type view

        } else if (viewType == TYPE_HEADER) {
            v = mInflater.inflate(R.layout.header_feed_wide, parent, false); //Inflating the layout
            vh = new VHHeader(v); //Creating ViewHolder and passing the object of type view

        } else {
            // Reached only for a type other than TYPE_HEADER or TYPE_ITEM, and getItemViewType
            // returns neither.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    /**
     * Indexes by adapter position, so getItem(0) is the blank header Feed and not the first real
     * one.
     */
    public Feed getItem(int pos) {
        return mData.get(pos);
    }

    /**
     * The count includes the header placeholder.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Header holders are left unbound, so the placeholder Feed at position 0 is never read
        // here.
        if (holder instanceof VHItem) {

            final Feed feed = mData.get(position);

            final String title = feed.getObj_video().getName();
            String name = feed.getObj_video().getUser().getFirstname();

            holder.videoTitleTextView.setText(title);
            holder.videoArtistNameTextView.setText(name);

            String descriptionStr = feed.getObj_video().getDescription();

            // A null or empty description hides the view with GONE, so it takes no space in the
            // card.
            if(descriptionStr != null && descriptionStr.length() > 0){
                holder.videoDescription.setVisibility(View.VISIBLE);
                // A new, empty SparseBooleanArray is passed on each bind, so this adapter keeps no
                // per-row state for the text between binds.
                holder.videoDescription.setText(feed.getObj_video()
                        .getDescription(), new SparseBooleanArray(), position);
            } else{
                holder.videoDescription.setVisibility(View.GONE);
            }

            holder.feedTimeInfo.setText(feed.getEvent_time_formatted());

            String eventLabelStr = feed.getEvent_label();
            // Rewrites the label; for example, "Posted by X" becomes "Original video by X", and
            // labels without the phrase are shown unchanged. getEvent_label must not return null,
            // or contains throws.
            if(eventLabelStr.contains("Posted by")){
                eventLabelStr = eventLabelStr.replace("Posted by", "Original video by");
            }
            holder.feedUserInfo.setText(eventLabelStr);

            // The counts are set as text; the clap count is also compared as a string in the clap
            // handler below.
            holder.numClaps.setText(feed.getObj_video().getNum_clap());
            holder.numComments.setText(feed.getObj_video().getNum_comment());
            holder.numViews.setText(feed.getObj_video().getNum_view());

            // Each tappable area carries the bound Feed as its tag, and its handler reads the tag
            // back, so a recycled row opens the Feed it currently shows.
            holder.rlUser.setTag(feed);
            holder.rlUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Feed feed = (Feed) view.getTag();

                    Intent i = new Intent(ctx, UserActivity.class);
                    i.putExtra("id_user", feed.getObj_video().getUser().getId());
                    ctx.startActivity(i);

                    // The transition runs on the hosting Activity right after startActivity, which
                    // is why ctx must be an Activity.
                    EchoTransition.transitionInFromRight((Activity) ctx);
                }
            });

            holder.rlGoVideo.setTag(feed);
            holder.rlGoVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Feed feed = (Feed) view.getTag();

                    Intent i = new Intent(ctx, VideoActivity.class);
                    // The video screen and the comment screen both receive the video id under
                    // "id_video".
                    i.putExtra("id_video", feed.getObj_video().getId());
                    ctx.startActivity(i);

                    EchoTransition.transitionInFromRight((Activity) ctx);
                }
            });


            holder.rlComment.setTag(feed);
            holder.rlComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Feed feed = (Feed) view.getTag();

                    Intent i = new Intent(ctx, CommentActivity.class);
                    i.putExtra("id_video", feed.getObj_video().getId());
                    ctx.startActivity(i);

                    EchoTransition.transitionInFromRight((Activity) ctx);
                }
            });

            holder.rlClaps.setTag(feed);
            holder.rlClaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Feed feed = (Feed) view.getTag();

                    // A count of exactly "0" makes the tap do nothing, so an empty clap list is
                    // never opened.
                    if (!feed.getObj_video().getNum_clap().equals("0")) {

                        Intent i = new Intent(ctx, ClapListActivity.class);
                        i.putExtra("id_video", feed.getObj_video().getId());
                        ctx.startActivity(i);

                        EchoTransition.transitionInFromRight((Activity) ctx);
                    }
                }
            });

            holder.rlViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // A missing duration uses INVISIBLE rather than GONE, so the badge keeps its space and
            // the card layout does not shift.
            if (feed.getObj_video().getDuration_formatted() != null) {
                holder.videoDuration.setVisibility(View.VISIBLE);
                holder.videoDuration.setText(feed.getObj_video().getDuration_formatted());
            } else {
                holder.videoDuration.setVisibility(View.INVISIBLE);
            }

            // The cover URL must be non-null; an empty one starts no load and shows the placeholder.
            if (feed.getObj_video().getS3_image_url().length() > 0) {
                Glide.with(ctx)
                        .load(feed.getObj_video().getS3_image_url())
                        .asBitmap()
                        .centerCrop()
                        .error(R.drawable.video_image_preview)
                        .placeholder(R.drawable.video_image_preview)
                        .into(new BitmapImageViewTarget(holder.videoCover));
            } else {
                // Clearing cancels any load still pending from the row's previous feed, so that
                // load cannot replace the placeholder when it finishes.
                Glide.clear(holder.videoCover);
                holder.videoCover.setImageResource(R.drawable.video_image_preview);
            }

            // The uploader picture is always requested. profile_preview shows while loading and on
            // error, and the setResource override wraps the bitmap in a circular drawable instead
            // of showing it square.
            Glide.with(ctx)
                    .load(feed.getObj_video().getUser().getS3_image_url())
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
        // Holders read mClickListener on each tap, so a listener set or replaced after rows exist
        // still takes effect.
        this.mClickListener = itemClickListener;
    }

    /**
     * Position 0 is reserved by the placeholder Feed inserted in the constructor.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;//ITEM with position 0 is the Header position
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Card holder; onBindViewHolder fills only holders of this type.
     */
    class VHItem extends ViewHolder //This is the Custom Item View that is there in our Recylerview
    {
        public VHItem(View v) {
            super(v);
        }
    }

    /**
     * Header holder for the header layout; its overridden onClick drops taps, so the
     * ItemClickListener never receives position 0.
     */
    class VHHeader extends ViewHolder { //This the Header Class containing the Header Items

        public VHHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            //NO CLICK FOR HEADER
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView videoTitleTextView;
        public TextView videoArtistNameTextView;
        public ExpandableTextView videoDescription;
        public ImageView videoCover;
        public ImageView userCover;
        public TextView feedUserInfo;
        public TextView feedTimeInfo;
        public TextView numClaps;
        public TextView numComments;
        public TextView numViews;
        public TextView videoDuration;
        public ImageView clapImage;
        public RelativeLayout rlClaps;
        public RelativeLayout rlComment;
        public RelativeLayout rlViews;
        public RelativeLayout rlGoVideo;
        public RelativeLayout rlUser;

        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder; an id missing from the inflated layout leaves
            // its field null.
            videoTitleTextView = (TextView) itemView.findViewById(R.id.video_title);
            videoArtistNameTextView = (TextView) itemView.findViewById(R.id.video_artist);
            videoDescription = (ExpandableTextView) itemView.findViewById(R.id.video_description);
            videoCover = (ImageView) itemView.findViewById(R.id.video_image);
            userCover = (ImageView) itemView.findViewById(R.id.user_image);
            feedUserInfo = (TextView) itemView.findViewById(R.id.feedby);
            feedTimeInfo = (TextView) itemView.findViewById(R.id.feedfrom);
            numClaps = (TextView) itemView.findViewById(R.id.num_claps);
            numComments = (TextView) itemView.findViewById(R.id.num_comments);
            numViews = (TextView) itemView.findViewById(R.id.num_views);
            videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
            clapImage = (ImageView) itemView.findViewById(R.id.img_claps);
            rlClaps = (RelativeLayout) itemView.findViewById(R.id.rlClaps);
            rlComment = (RelativeLayout) itemView.findViewById(R.id.rlComment);
            rlViews = (RelativeLayout) itemView.findViewById(R.id.rlViews);
            rlGoVideo = (RelativeLayout) itemView.findViewById(R.id.rlGoVideo);
            rlUser = (RelativeLayout) itemView.findViewById(R.id.rl_video_title);
            // The whole row sends its taps to onClick below; the inner areas get their own
            // listeners at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position counts the header, so the first real feed is 1. It may be
            // RecyclerView.NO_POSITION while an adapter update is waiting for layout.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


}
