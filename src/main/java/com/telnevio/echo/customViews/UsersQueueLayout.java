/*
 * Builds a horizontal row of avatar ImageViews from a list of users, rebuilding all children each
 * time setUserList runs. Images load through Glide and, once a bitmap arrives, are passed to
 * EchoApp.createRoundedBitmapDrawableWithBorder before being shown.
 */
package com.telnevio.echo.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.models.ShortUser;

import java.util.ArrayList;

/**
 * A row of round user avatars, each one overlapping the previous one by a third, in list order.
 */
public class UsersQueueLayout extends LinearLayout {

    /**
     * Converted to pixels with the screen density, e.g. 32dp at density 2.0 gives 64px.
     */
    private static final int AVATAR_SIZE_DP = 32;

    public UsersQueueLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public UsersQueueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the avatars shown with one per user. A user without an image URL shows the
     * profile preview.
     */
    public void setUserList(ArrayList<ShortUser> users) {
        // Old avatars are removed first, so a null list leaves the row empty.
        removeAllViews();
        if (users == null)
            return;

        int size = Math.round(AVATAR_SIZE_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < users.size(); i++) {
            final ImageView ivAvatar = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // The negative margin pulls each later avatar over the one before; at 64px this is
            // -64/3 = -21px with Java's integer division.
            if (i > 0)
                params.leftMargin = -size / 3;
            ivAvatar.setLayoutParams(params);
            addView(ivAvatar);

            String avatarUrl = users.get(i).getS3_image_url();
            if (avatarUrl != null && avatarUrl.length() > 0) {
                // The placeholder shows while loading and the error image if loading fails;
                // setResource replaces Glide's plain bitmap with the drawable built from it.
                Glide.with(getContext()).load(avatarUrl).asBitmap().centerCrop().error(R.drawable.profile_preview).placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        ivAvatar.setImageDrawable(EchoApp.createRoundedBitmapDrawableWithBorder(getContext(), resource, 4, Color.WHITE));
                    }
                });
            } else
                ivAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_preview));
        }
    }
}
