/*
 * Builds list rows for comments. getView inflates or reuses a row_comment view, then fills in the
 * commenter's first name, the message and the date string. It loads a circular avatar through
 * Glide and makes the user area open UserActivity for that commenter. The list given to the
 * constructor is the same one ArrayAdapter holds, so count and items are read straight from it.
 * getFormattedDate and printTime turn ISO-style timestamps into display text; they share the one
 * dataFormat field and change its pattern, so getFormattedDate relies on it holding the ISO
 * pattern when called.
 */
package com.telnevio.echo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.models.Comment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CommentAdapter extends ArrayAdapter<Comment> {
    /**
     * Same reference as the list passed to super, so changing it and then calling
     * notifyDataSetChanged refreshes the rows; getCount and getItem read it directly.
     */
    public ArrayList<Comment> comments;
    /**
     * One mutable formatter shared by getFormattedDate and printTime, whose pattern changes from
     * call to call; SimpleDateFormat is not thread-safe, so keep its use on one thread.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private Context ctx;

    public CommentAdapter(Context ctx, int resourceId, ArrayList<Comment> objects) {
        super(ctx, resourceId, objects);
        this.ctx = ctx;
        this.comments = objects;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a comment when items are
        // inserted or removed.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = comments.get(position);
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout attributes on the row's root element are not
            // applied.
            view = inflater.inflate(R.layout.row_comment, null);
            //Pretty cheap ViewHolder hack
            holder = new ViewHolder();
            holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
            holder.tvFullName = (TextView) view.findViewById(R.id.tvFullName);
            holder.imgUser = (ImageView) view.findViewById(R.id.imgUser);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.rlUser = (RelativeLayout) view.findViewById(R.id.rlUser);
            // The holder rides on the view's tag, so a recycled convertView skips the findViewById
            // lookups.
            view.setTag(holder);

            // Otherwise reuse the holder stored on the recycled view
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null comment returns the row untouched, so a recycled row keeps whatever its previous
        // binding showed.
        if (comment != null && ctx != null) {
            { // Fill in the comment's holder with info
                holder.tvFullName.setText(comment.getUser().getFirstame());
                holder.tvComment.setText(comment.getMessage());
                // Shows getDate() exactly as stored, with no reformatting.
                holder.tvDate.setText(comment.getDate());

                // getS3_image_url() must be non-null. An empty URL skips the network load and sets
                // the placeholder, so a recycled row does not keep the previous commenter's photo.
                if (comment.getUser().getS3_image_url().length() > 0) {
                    Glide.with(ctx)
                            .load(comment.getUser().getS3_image_url())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.profile_preview)
                            .into(new BitmapImageViewTarget(holder.imgUser){
                                @Override
                                protected void setResource(Bitmap resModel) {
                                    // setCircular clips the bitmap to a circle taken from its
                                    // shorter side.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(ctx.getResources(), resModel);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.imgUser.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } else {
                    // Cancels any Glide request still bound to this ImageView, so a slow load
                    // started for an earlier row cannot land after the placeholder is set.
                    Glide.clear(holder.imgUser);
                    holder.imgUser.setImageDrawable(EchoApp.getDrawable(ctx, R.drawable.profile_preview));
                }

                // The listener reads the comment back from rlUser's tag when the click happens.
                holder.rlUser.setTag(comment);
                holder.rlUser.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Comment u = (Comment) v.getTag();
                        Intent i = new Intent(ctx.getApplicationContext(), UserActivity.class);
                        i.putExtra("id_user", u.getUser().getId());
                        ctx.startActivity(i);
                        // ctx must be an Activity here or the cast throws ClassCastException; the
                        // transition runs after startActivity so it applies to that launch.
                        EchoTransition.transitionInFromRight((Activity) ctx);
                    }
                });

            }
        }

        return view;
    }

    /**
     * Parses timestamps such as "2015-03-04T10:20:30+0000". When the date is today's,
     * it returns printTime's relative text. Otherwise it returns the "dd MMMM yyyy HH:mm" form.
     * Any exception returns "". Parsing happens before the pattern switch, so a parse failure
     * leaves the input pattern intact.
     */
    public String getFormattedDate(Context context, String d) {
        String s="";

        try {

            Date s2 = dataFormat.parse(d);
            long messageTime = s2.getTime();
            Calendar messageCalendar = Calendar.getInstance();
            messageCalendar.setTimeInMillis(messageTime);
            Calendar nowCalendar = Calendar.getInstance();

            // Switched before branching so the non-today branches format with the display pattern;
            // the today branch calls printTime, which resets the pattern to ISO for its own parse.
            dataFormat.applyPattern("dd MMMM yyyy HH:mm");

            // "Today" means the same year and day of year in the device time zone. For example, a
            // message from 23:50 yesterday fails this test at 00:00 even though it is ten minutes
            // old, and gets the full date form.
            if (nowCalendar.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)
                    && nowCalendar.get(Calendar.DAY_OF_YEAR) == messageCalendar.get(Calendar.DAY_OF_YEAR)) {
                s = printTime(d);

            } else if (nowCalendar.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)) {
                s = dataFormat.format(s2);

            } else {
                s = dataFormat.format(s2);
            }

        } catch (Exception e) {

            return "";
        }

        // Restores the ISO pattern so the next call can parse; printTime already left it ISO, but
        // the other branches did not.
        dataFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");

        return s;

    }

    /**
     * Returns how long ago strDate was for differences under one day: whole hours as "Nh "
     * (trailing space included) when at least one hour has passed, otherwise whole minutes as "N
     * min". Under a minute, a day or more, or a future time all give "".
     */
    public String printTime(String strDate) {

        Date date = null;
        try {
            // Set first because getFormattedDate may have switched the shared formatter to the
            // display pattern.
            dataFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            date = dataFormat.parse(strDate);

            Date now = new Date();

            long different = now.getTime() - date.getTime();

            // toDays truncates, so 25 hours gives 1 day and therefore an empty result.
            int days = (int) TimeUnit.MILLISECONDS.toDays(different);

            // Hours are left over after whole days, and minutes after whole hours. For example, 2h
            // 35m elapsed gives days 0, hours 2 and minutes 155 - 120 = 35, and the text "2h ".
            int hours = (int) (TimeUnit.MILLISECONDS.toHours(different) - TimeUnit.DAYS.toHours(days));
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(different) - (TimeUnit.MILLISECONDS.toHours(different) * 60));

            String s = "";

            // A future timestamp gives a negative difference, so no count is positive and the text
            // stays "".
            if (days == 0) {
                if (hours > 0) {
                    s = hours + "h ";
                }else if (minutes > 0 ) {
                    s = minutes + " min";
                }
            }

            return s;


        }
        catch (ParseException e) {
            // Text that does not parse is logged and yields "".
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Caches the row's child views; getView stores it as the row's tag.
     */
    static class ViewHolder {
        TextView tvFullName;
        TextView tvComment;
        ImageView imgUser;
        TextView tvDate;
        RelativeLayout rlUser;
    }
}
