/*
 * Shows a conversation's messages, using one of two row layouts per item. getItemViewType compares
 * each message's sender id with the current user held in EchoApp, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder hands the message to the holder's bind, which loads the
 * sender avatar as a circle and sets the content and elapsed time. A single holder class serves
 * both layouts, so both must contain the ivAvatar, tvDate and tvContent ids.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.telnevio.echo.models.Message;

import java.util.List;

/*
    This class is used to manage all chat between this user and the current user
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    /**
     * These are the view types returned by getItemViewType. onCreateViewHolder treats any value
     * other than 1 as a received message.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context mContext;
    private List<Message> messageList;

    public MessageListAdapter(Context context, List<Message> messageList) {
        mContext = context;
        this.messageList = messageList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_list_mine, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_list_linked, parent, false);
        }

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messageList.get(position);

        holder.bind(message);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);
        // EchoApp.currentUser must be set before the list is laid out. For example, with a current
        // user id of 7, a message from sender 7 uses the "mine" layout and one from sender 9 uses
        // the "linked" layout.
        if (message.getSenderId() == EchoApp.currentUser.getId()) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the message ids, not positions.
        return messageList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /*
        This class only bind Message information to the corresponding views
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;
        TextView tvDate;
        TextView tvContent;

        MessageViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }

        void bind(Message message) {
            //image
            String s3_url = message.getSenderAvatar();
            // The load starts whatever avatar link the message has. The placeholder shows while
            // loading and the error drawable if the load fails, and the new request replaces any
            // load left on the recycled view.
            Glide.with(mContext)
                    .load(s3_url)
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(ivAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The bitmap is drawn as a circular RoundedBitmapDrawable, so avatars
                            // appear round on both layouts.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            tvContent.setText(message.getContent());
            tvDate.setText(message.getElapsed_time());
        }
    }
}
