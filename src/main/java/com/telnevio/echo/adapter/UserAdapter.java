/*
 * Binds a list of User objects to recycled row views, showing name, instruments, resonance, a
 * round avatar and a follow toggle. getView reuses a ViewHolder kept in each row's tag and fills
 * it from the user at that position. It reads the shared EchoApp.currentUser and EchoApp.followed
 * to decide whether the follow button shows and in which state. A follow click is passed to
 * addFollow or removeFollow on whichever of three fragment classes the ISearchFragment is, then
 * flips the user's flag and restyles the button in place. A tap on the row box opens UserActivity
 * for that user.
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
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.fragments.SearchFragment;
import com.telnevio.echo.fragments.SearchResultArtistFragment;
import com.telnevio.echo.fragments.SearchResultBandFragment;
import com.telnevio.echo.interfaces.ISearchFragment;
import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<User> {

    /**
     * Used to inflate rows, load images, resolve drawables and start UserActivity; the row click
     * also casts it to Activity for the transition.
     */
    private Context ctx;
    /**
     * The same list handed to the superclass, so getCount and getItem read it directly and changes
     * to it appear after notifyDataSetChanged.
     */
    public ArrayList<User> users;
    private ISearchFragment searchFragment;
    /**
     * When true every row hides the instrument line; the first constructor leaves it false.
     */
    private Boolean isBand = false;
    /**
     * Scratch result of the followed lookup, shared by all getView calls and reset to false before
     * each search.
     */
    boolean isFounded  = false;

    /**
     * Leaves isBand false, so rows show the instrument line.
     */
    public UserAdapter(Context context, int textViewResourceId,
                       ArrayList<User> objects, ISearchFragment searchFragment) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.users = objects;
        this.searchFragment = searchFragment;
    }

    /**
     * Lets the caller pass isBand true to hide the instrument line on every row.
     */
    public UserAdapter(Context context, int textViewResourceId,
                       ArrayList<User> objects, Boolean isBand, ISearchFragment searchFragment) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.users = objects;
        this.isBand = isBand;
        this.searchFragment = searchFragment;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own users list rather than asking the superclass.
        return this.users.size();
    }

    @Override
    public User getItem(int location) {
        return this.users.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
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
        // A row is inflated only when no recycled view is offered; otherwise the holder from its
        // tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_user, null);
            holder = new ViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvResonance = (TextView) convertView.findViewById(R.id.tvResonance);
            holder.btnFollow = (Button) convertView.findViewById(R.id.btnFollow);
            holder.rlBoxUser = (RelativeLayout) convertView.findViewById(R.id.rlBoxUser);
            // Keeping the holder in the tag spares recycled rows the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null user or context the row is returned unchanged, still showing whatever it
        // held last.
        if(user != null && this.ctx != null){
            holder.tvName.setText(user.getFirstame());

            if (this.isBand){
                holder.tvType.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                // Joins instrument names with a trailing ", " after each one.
                for (int i = 0; i < user.getInstruments().length; i++){
                    sb.append(user.getInstruments()[i].getName() + ", ");
                }
                // Strips the last ", ": for Guitar and Drums the builder holds "Guitar, Drums, "
                // (15 chars) and substring(0, 13) gives "Guitar, Drums".
                if (sb.length() > 0) {
                    holder.tvType.setText(sb.substring(0, sb.length() - 2));
                }
                else{
                    // Cleared so a recycled row does not keep the previous user's instruments.
                    holder.tvType.setText("");
                }
                holder.tvType.setVisibility(View.VISIBLE);
            }

            // Appending "" makes a String, so the CharSequence overload of setText is used instead
            // of the int one that treats the number as a resource id.
            holder.tvResonance.setText(user.getResonance()+"");

            // An empty URL skips Glide and shows the local placeholder.
            if(user.getS3_image_url().length() > 0) {
                final ViewHolder holderRef = holder;
                // Loads the avatar as a bitmap, center-cropped, with the placeholder shown until
                // it arrives; the custom target decides how the bitmap is drawn.
                Glide.with(this.ctx).load(user.getS3_image_url()).asBitmap().centerCrop().placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(holder.imgUser) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the bitmap in a circular drawable so the avatar is drawn as a
                        // circle.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holderRef.imgUser.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }else{
                // The row's earlier load is cancelled so it does not land over the placeholder.
                Glide.clear(holder.imgUser);
                holder.imgUser.setImageDrawable(EchoApp.getDrawable(this.ctx, R.drawable.profile_preview));
            }

            //logged user can't follow himself.
            if(user.getId() != EchoApp.currentUser.getId()){
                // Made visible again because a recycled row may have had the button hidden for the
                // logged user.
                holder.btnFollow.setVisibility(View.VISIBLE);

                // Reset per row because the field keeps the previous row's result.
                isFounded = false;
                // Linear scan of the global followed array; null slots are skipped and the loop
                // stops at the first matching id.
                for(int i = 0;i<EchoApp.followed.length;i++){
                    if(EchoApp.followed[i] != null && EchoApp.followed[i].getId() == user.getId()) {
                        isFounded = true;
                        break;
                    }
                }

                if(isFounded){
                    // The user's flag is set again from EchoApp.followed on every bind, and the
                    // click handler reads this flag to choose follow or unfollow.
                    user.setIsFollowed(true);
                    holder.btnFollow.setBackground(EchoApp.getDrawable(this.ctx, R.drawable.button_talent_background_on));
                    holder.btnFollow.setTextColor(Color.WHITE);
                }else{
                    user.setIsFollowed(false);
                    holder.btnFollow.setBackground(EchoApp.getDrawable(this.ctx, R.drawable.button_talent_background_off));
                    holder.btnFollow.setTextColor(EchoApp.getColor(this.ctx, R.color.buttonBorderColor));
                }

                // The click handler reads the user back from this tag.
                holder.btnFollow.setTag(user);

                final ViewHolder holderRef = holder;
                holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final User user = (User) view.getTag();
                        // Decides the action from the flag set during bind or by the previous
                        // click on this row.
                        if(user.getIsFollowed()){
                            // Sends the request to the concrete fragment type; if the
                            // ISearchFragment is none of the three, no call is made but the button
                            // still toggles below.
                            if(searchFragment instanceof SearchFragment){
                                ((SearchFragment) searchFragment).removeFollow(user.getId());
                            }else if(searchFragment instanceof SearchResultArtistFragment){
                                ((SearchResultArtistFragment) searchFragment).removeFollow(user.getId());
                            }else if(searchFragment instanceof SearchResultBandFragment){
                                ((SearchResultBandFragment) searchFragment).removeFollow(user.getId());
                            }
                            // Only the user's flag and the button change here; EchoApp.followed is
                            // not touched, and the next bind sets the flag again from that array.
                            user.setIsFollowed(false);
                            holderRef.btnFollow.setBackground(EchoApp.getDrawable(UserAdapter.this.ctx, R.drawable.button_talent_background_off));
                            holderRef.btnFollow.setTextColor(EchoApp.getColor(UserAdapter.this.ctx, R.color.buttonBorderColor));
                        } else {
                            if(searchFragment instanceof SearchFragment){
                                ((SearchFragment) searchFragment).addFollow(user.getId());
                            }else if(searchFragment instanceof SearchResultArtistFragment){
                                ((SearchResultArtistFragment) searchFragment).addFollow(user.getId());
                            }else if(searchFragment instanceof SearchResultBandFragment){
                                ((SearchResultBandFragment) searchFragment).addFollow(user.getId());
                            }
                            user.setIsFollowed(true);
                            holderRef.btnFollow.setBackground(EchoApp.getDrawable(UserAdapter.this.ctx, R.drawable.button_talent_background_on));

                            holderRef.btnFollow.setTextColor(Color.WHITE);
                        }
                    }
                });
            }else{
                // Hidden on the logged user's own row.
                holder.btnFollow.setVisibility(View.GONE);
            }

            // The row box carries the user so the click handler can read the id.
            holder.rlBoxUser.setTag(user);
            holder.rlBoxUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = (User)view.getTag();
                    Intent intent = new Intent(UserAdapter.this.ctx, UserActivity.class);
                    // The profile screen gets the user id under the "id_user" extra.
                    intent.putExtra("id_user", user.getId());
                    UserAdapter.this.ctx.startActivity(intent);
                    // Casts the context to Activity to run the slide-in transition, so the adapter
                    // must be built with an Activity.
                    EchoTransition.transitionInFromRight((Activity)UserAdapter.this.ctx);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views; filled once when a row is inflated.
     */
    static class ViewHolder {
        TextView tvName;
        ImageView imgUser;
        TextView tvType;
        TextView tvResonance;
        Button btnFollow;
        RelativeLayout rlBoxUser;
    }
}
