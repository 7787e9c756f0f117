/*
 * Lists notifications as rows showing an image, the content, the elapsed time and a read/unread
 * background, and reports taps to the listener with the bound position and notification. The
 * holder's bind uses the notification entity's type, checked with
 * EchoNotificationManager.isCircularImage, to choose between a round profile picture and a
 * rectangular video preview. That one choice sets the placeholder, the error image and the shape
 * of the loaded bitmap. Ids come from the model, and the colours match the message group list.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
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
import com.telnevio.echo.classes.EchoNotificationManager;
import com.telnevio.echo.models.NotificationModel;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationListViewHolder> {

    private Context mContext;
    private List<NotificationModel> notificationList;

    /**
     * The click handler calls this without a null check, so the constructor requires a listener.
     */
    NotificationListAdapterListener listener;

    public interface NotificationListAdapterListener {
        void onItemClick(int position, NotificationModel notification);
    }

    public NotificationListAdapter(Context context, List<NotificationModel> notificationList, @NonNull NotificationListAdapterListener listener) {
        mContext = context;
        this.notificationList = notificationList;

        this.listener = listener;
    }

    @Override
    public NotificationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, which leaves attachment to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_list, parent, false);
        return new NotificationListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationListViewHolder holder, int position) {
        NotificationModel notification = notificationList.get(position);

        holder.bind(notification, position);
    }

    @Override
    public long getItemId(int position) {
        return notificationList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class NotificationListViewHolder extends RecyclerView.ViewHolder {

        View vContainer;
        ImageView ivAvatar;
        TextView tvContent;
        TextView tvDate;

        NotificationListViewHolder(View container) {
            super(container);

            vContainer = container;
            ivAvatar = (ImageView) container.findViewById(R.id.ivAvatar);
            tvContent = (TextView) container.findViewById(R.id.tvContent);
            tvDate = (TextView) container.findViewById(R.id.tvDate);
        }

        /**
         * position is final so the click handler can capture it. It stays the bind-time index
         * until the row is bound again.
         */
        public void bind(final NotificationModel notification, final int position) {
            //image
            String s3_url = notification.getS3_url();

            // A null entity counts as not circular. For example, an entity type that
            // isCircularImage accepts gets profile_preview, while any other type, or no entity,
            // gets video_image_preview.
            final int placeholder = (notification.getEntity() != null && EchoNotificationManager.isCircularImage(notification.getEntity().getType())) ?
                    R.drawable.profile_preview : R.drawable.video_image_preview;
            if (s3_url != null) {
                // The same drawable serves as placeholder and error image, so a failed load looks
                // the same as one still in progress.
                Glide.with(mContext)
                        .load(s3_url)
                        .asBitmap()
                        .centerCrop()
                        .error(placeholder)
                        .placeholder(placeholder)
                        .into(new BitmapImageViewTarget(ivAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                // The same entity test runs again here. A false result gives an
                                // uncropped RoundedBitmapDrawable, so video previews stay
                                // rectangular.
                                circularBitmapDrawable.setCircular(notification.getEntity() != null && EchoNotificationManager.isCircularImage(notification.getEntity().getType()));
                                ivAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                // The row's earlier load is cancelled so it does not land over the placeholder.
                Glide.clear(ivAvatar);
                ivAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, placeholder));
            }

            tvContent.setText(notification.getContent());
            tvDate.setText(notification.getElapsed_time());
            // Both colours are set on every bind, so a recycled row drops the previous
            // notification's read state.
            vContainer.setBackgroundColor(
                    !notification.isMessageRead() ? mContext.getResources().getColor(R.color.message_group_not_read_bg) :
                            mContext.getResources().getColor(R.color.message_group_read_bg));

            // The listener is replaced on each bind, so a tap reports the notification currently
            // in this row.
            vContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, notification);
                }
            });
        }
    }
}
