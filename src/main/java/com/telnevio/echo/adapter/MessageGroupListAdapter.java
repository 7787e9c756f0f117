/*
 * Binds a list of message groups to swipeable rows in a RecyclerView. onCreateViewHolder inflates
 * the row, and the holder casts the row's root to a SwipeLayout and looks up its child views once.
 * onBindViewHolder then fills those views from the group at that position. The avatar is shown as
 * a circle, and the row background shows whether the group has been read. Tapping the row body or
 * the delete area first closes the swipe layout, then hands the bound position and group to the
 * listener. The adapter keeps the caller's list reference rather than a copy, so the caller must
 * change that list and then notify the adapter.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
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
import com.daimajia.swipe.SwipeLayout;
import com.telnevio.echo.R;
import com.telnevio.echo.models.MessageGroup;

import java.util.List;

public class MessageGroupListAdapter extends RecyclerView.Adapter<MessageGroupListAdapter.MessageGroupViewHolder> {

    private Context mContext;
    private List<MessageGroup> messageGroupList;
    MessageGroupListAdapterListener listener;

    /**
     * Both callbacks receive the position captured when the row was last bound, together with the
     * group bound at that moment.
     */
    public interface MessageGroupListAdapterListener {
        void onItemClick(int position, MessageGroup messageGroup);

        void deleteItem(int position, MessageGroup messageGroup);
    }

    public MessageGroupListAdapter(Context context, List<MessageGroup> messageGroupList, @NonNull MessageGroupListAdapterListener listener) {
        mContext = context;
        this.messageGroupList = messageGroupList;
        this.listener = listener;
    }

    @Override
    public MessageGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated against the parent so it gets RecyclerView layout params, but with
        // attachToRoot false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_group_list, parent, false);
        return new MessageGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageGroupViewHolder holder, int position) {
        final MessageGroup group = messageGroupList.get(position);
        // This is a final copy so the anonymous listeners can capture it. It keeps the bind-time
        // index until the row is bound again.
        final int pos = position;

        //image
        String s3_url = group.getLinkedAvatar();
        // Glide is only started when the group has an avatar link; without one the row's earlier
        // load is cancelled and the placeholder shown.
        if (s3_url != null) {
            // Glide shows profile_preview while loading and again if the load fails. Passing a
            // target for this ImageView replaces any load a recycled row still had running.
            Glide.with(mContext)
                    .load(s3_url)
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(holder.ivAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            Glide.clear(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.drawable.profile_preview);
        }

        holder.tvDate.setText(group.getElapsed_time());
        holder.tvUsername.setText(group.getLinkedUsername());
        holder.tvContent.setText(group.getContent());
        // Unread groups get the not-read colour and read groups the read colour. Both are set on
        // every bind so a recycled row never keeps the previous state.
        holder.vContainer.setBackgroundColor(
                !group.isMessageRead() ? mContext.getResources().getColor(R.color.message_group_not_read_bg) :
                        mContext.getResources().getColor(R.color.message_group_read_bg));

        holder.vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe layout is closed before notifying the listener, so the row is not left
                // pulled open when it is reused.
                holder.slSwipeLayout.close();
                listener.onItemClick(pos, group);
            }
        });
        // The delete area is looked up and its listener replaced on each bind, so the tap always
        // refers to the group currently bound.
        View vDeleteTextView = holder.slSwipeLayout.findViewById(R.id.vDeleteWrapper);
        vDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.slSwipeLayout.close();
                listener.deleteItem(pos, group);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the model rather than the position, so it follows the group when the
        // list order changes.
        return messageGroupList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return messageGroupList.size();
    }

    class MessageGroupViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout slSwipeLayout;
        View vContainer;
        ImageView ivAvatar;
        TextView tvDate;
        TextView tvUsername;
        TextView tvContent;

        MessageGroupViewHolder(View itemView) {
            super(itemView);

            // This cast requires the root of row_message_group_list to be a SwipeLayout; any other
            // root throws ClassCastException.
            slSwipeLayout = (SwipeLayout) itemView;
            slSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            vContainer = itemView.findViewById(R.id.vContainer);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvUsername = (TextView) itemView.findViewById(R.id.tvUsername);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }
}
