/*
 * Binds users to rows of the clap list with name, round avatar and a follow button whose label
 * reads follow or unfollow. getView reuses a ViewHolder from each row's tag and checks the shared
 * EchoApp.currentUser and EchoApp.followed to show and style the button. Follow clicks cast the
 * context to ClapListActivity and call its addFollow or removeFollow before the row is restyled. A
 * tap on the row box opens UserActivity, so the context is also cast to Activity.
 */
package com.telnevio.echo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.ClapListActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.ISearchFragment;
import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class UserClapAdapter extends ArrayAdapter<User> {

    /**
     * Serves as inflater source, as ClapListActivity for follow calls and as Activity for the
     * transition.
     */
    private Context ctx;
    /**
     * Same list given to the superclass; getCount and getItem read it directly.
     */
    public ArrayList<User> users;
    private ISearchFragment searchFragment;
    private Boolean isBand = false;
    /**
     * Scratch result of the followed lookup, reset before each search.
     */
    boolean isFounded  = false;

    public UserClapAdapter(Context context, int textViewResourceId,
                           ArrayList<User> objects) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.users = objects;
        this.searchFragment = searchFragment;
    }

    /**
     * Counts the adapter's own users list.
     */
    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public User getItem(int location) {
        return this.users.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and changes when items move.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = this.users.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows use the row_user_clap layout, so the holder only needs name, avatar, button and
            // box.
            convertView = inflater.inflate(R.layout.row_user_clap, null);
            holder = new ViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
            holder.btnFollow = (Button) convertView.findViewById(R.id.btnFollow);
            holder.rlBoxUser = (RelativeLayout) convertView.findViewById(R.id.rlBoxUser);
            // Holder is kept in the tag so recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null user or context the row is returned with its previous content.
        if(user != null && this.ctx != null){
            holder.tvName.setText(user.getFirstame());

            // An empty URL skips Glide and shows the placeholder directly.
            if(user.getS3_image_url().length() > 0) {
                final ViewHolder holderRef = holder;
                Glide.with(this.ctx).load(user.getS3_image_url()).asBitmap().centerCrop().placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(holder.imgUser) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The fetched bitmap is drawn as a circle.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holderRef.imgUser.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }else{
                holder.imgUser.setImageDrawable(EchoApp.getDrawable(this.ctx, R.drawable.profile_preview));
            }

            //logged user can't follow himself.
            if(user.getId() != EchoApp.currentUser.getId()){
                // Visible again because a recycled row may have had it hidden.
                holder.btnFollow.setVisibility(View.VISIBLE);

                isFounded = false;
                // Scans the global followed array, skipping null slots and stopping at the first
                // matching id.
                for(int i = 0;i<EchoApp.followed.length;i++){
                    if(EchoApp.followed[i] != null && EchoApp.followed[i].getId() == user.getId()) {
                        isFounded = true;
                        break;
                    }
                }

                if(isFounded){
                    // Flag, colors and label are all set from the lookup so each bind shows the
                    // current state.
                    user.setIsFollowed(true);
                    holder.btnFollow.setBackground(EchoApp.getDrawable(this.ctx, R.drawable.button_talent_background_on));
                    holder.btnFollow.setTextColor(Color.WHITE);
                    holder.btnFollow.setText(this.ctx.getString(R.string.user_unfollow));
                }else{
                    user.setIsFollowed(false);
                    holder.btnFollow.setBackground(EchoApp.getDrawable(this.ctx, R.drawable.button_talent_background_off));
                    holder.btnFollow.setTextColor(EchoApp.getColor(this.ctx, R.color.buttonBorderColor));
                    holder.btnFollow.setText(this.ctx.getString(R.string.user_follow));
                }

                // The click handler reads the user back from this tag.
                holder.btnFollow.setTag(user);

                final ViewHolder holderRef = holder;
                holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final User user = (User) view.getTag();
                        // Chooses the action from the flag set during bind or by the last click.
                        if(user.getIsFollowed()){
                            ((ClapListActivity)ctx).removeFollow(user.getId());
                            // Only the flag and button change here; the next bind sets the flag
                            // again from EchoApp.followed.
                            user.setIsFollowed(false);
                            holderRef.btnFollow.setBackground(EchoApp.getDrawable(UserClapAdapter.this.ctx, R.drawable.button_talent_background_off));
                            holderRef.btnFollow.setTextColor(EchoApp.getColor(UserClapAdapter.this.ctx, R.color.buttonBorderColor));
                            holderRef.btnFollow.setText(UserClapAdapter.this.ctx.getString(R.string.user_follow));
                        } else {
                            ((ClapListActivity)ctx).addFollow(user.getId());
                            // Mirror of the unfollow branch: flag set, filled background, white
                            // text and the unfollow label.
                            user.setIsFollowed(true);
                            holderRef.btnFollow.setBackground(EchoApp.getDrawable(UserClapAdapter.this.ctx, R.drawable.button_talent_background_on));
                            holderRef.btnFollow.setTextColor(Color.WHITE);
                            holderRef.btnFollow.setText(UserClapAdapter.this.ctx.getString(R.string.user_unfollow));
                        }
                    }
                });
            }else{
                // Hidden on the logged user's own row.
                holder.btnFollow.setVisibility(View.GONE);
            }

            holder.rlBoxUser.setTag(user);
            holder.rlBoxUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = (User)view.getTag();
                    Intent intent = new Intent(UserClapAdapter.this.ctx, UserActivity.class);
                    // The profile screen receives the id under "id_user".
                    intent.putExtra("id_user", user.getId());
                    UserClapAdapter.this.ctx.startActivity(intent);
                    // Casts the context to Activity for the slide-in transition.
                    EchoTransition.transitionInFromRight((Activity)UserClapAdapter.this.ctx);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the four child views of a clap row.
     */
    static class ViewHolder {
        TextView tvName;
        ImageView imgUser;
        Button btnFollow;
        RelativeLayout rlBoxUser;
    }
}
