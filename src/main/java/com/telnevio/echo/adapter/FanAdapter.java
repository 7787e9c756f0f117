/*
 * Builds list rows for users. getView inflates or reuses a row_fan view, then shows the user's
 * first name, a role label and a circular avatar loaded with Glide. The rlImgUser container is
 * hidden on every bound row. The constructor's list is the one ArrayAdapter also holds, so
 * getCount and getItem read it directly, and the position serves as the item id.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.models.SpectatorRole;
import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class FanAdapter extends ArrayAdapter<User> {
    /**
     * Same reference as the list passed to super; change it and call notifyDataSetChanged to
     * refresh the rows.
     */
    public ArrayList<User> users;
    private Context ctx;

    public FanAdapter(Context ctx, int resourceId, ArrayList<User> objects) {
        super(ctx, resourceId, objects);
        this.ctx = ctx;
        this.users = objects;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout attributes on the row's root element are not
            // applied.
            view = inflater.inflate(R.layout.row_fan, null);
            //Pretty cheap ViewHolder hack
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.imgUser = (ImageView) view.findViewById(R.id.imgUser);
            holder.tvType = (TextView) view.findViewById(R.id.tvType);
            holder.rlImgUser = (RelativeLayout) view.findViewById(R.id.rlImgUser);
            // The holder is kept on the view's tag, so a recycled convertView skips the lookups.
            view.setTag(holder);

            // Otherwise reuse the holder stored on the recycled view
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null user returns the row untouched, so a recycled row keeps the previous user's
        // content.
        if (user != null && ctx != null) {
            { // Fill in the user's holder with info
                holder.tvName.setText(user.getFirstame());
                // A spectator role takes precedence over an artist type. If neither is set, tvType
                // is emptied, so a recycled row does not keep the previous user's label.
                if (user.getSpectator_role() != null) {
                    // The getSpectator_role() value is cast to SpectatorRole to read its name.
                    holder.tvType.setText(((SpectatorRole) user.getSpectator_role()).getName());
                } else if(user.getArtist_type() != null) {
                    holder.tvType.setText(user.getArtist_type().getName());
                } else {
                    holder.tvType.setText("");
                }

                // getS3_image_url() must be non-null; an empty URL skips Glide and shows the
                // placeholder drawable.
                if (user.getS3_image_url().length() > 0) {
                    Glide.with(ctx)
                            .load(user.getS3_image_url())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.profile_preview)
                            .into(new BitmapImageViewTarget(holder.imgUser){
                                @Override
                                protected void setResource(Bitmap resModel) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(ctx.getResources(), resModel);
                                    // Clips the loaded bitmap to a circle taken from its shorter
                                    // side.
                                    circularBitmapDrawable.setCircular(true);
                                    holder.imgUser.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } else
                    holder.imgUser.setImageDrawable(EchoApp.getDrawable(ctx, R.drawable.profile_preview));

                // Runs for every bound user, whatever the role or image.
                holder.rlImgUser.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Caches the row's child views; getView stores it as the row's tag.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvType;
        ImageView imgUser;
        RelativeLayout rlImgUser;
    }
}
