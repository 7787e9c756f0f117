/*
 * Binds Video objects to row_song rows showing title, uploader first name, clap, comment and view
 * counts, and a center-cropped thumbnail loaded by Glide with a placeholder. A ViewHolder kept in
 * each row's tag spares recycled rows the view lookups.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.models.Video;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<Video> {

    private Context ctx;
    /**
     * Same list handed to the superclass; getCount and getItem read it directly.
     */
    public ArrayList<Video> videos;

    public VideoAdapter(Context context, int textViewResourceId,
                       ArrayList<Video> objects) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.videos = objects;
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Video getItem(int location) {
        return this.videos.get(location);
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
        Video video = this.videos.get(position);
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_song, null);
            holder = new ViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.imgVideo = (ImageView) convertView.findViewById(R.id.imgVideo);
            holder.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
            holder.num_claps = (TextView) convertView.findViewById(R.id.num_claps);
            holder.num_comments = (TextView) convertView.findViewById(R.id.num_comments);
            holder.num_views = (TextView) convertView.findViewById(R.id.num_views);
            // Holder kept in the tag for reuse on recycling.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null video or context the row keeps its previous content.
        if(video != null && this.ctx != null){
            holder.tvName.setText(video.getName());
            holder.tvUser.setText(video.getUser().getFirstname());
            holder.num_claps.setText(video.getNum_clap());
            holder.num_comments.setText(video.getNum_comment());
            holder.num_views.setText(video.getNum_view());
            // Loads straight into a plain bitmap target, so the thumbnail keeps its cropped
            // rectangle; starting a load on the same view replaces its earlier request.
            Glide.with(this.ctx).load(video.getS3_image_url()).asBitmap().centerCrop().placeholder(R.drawable.video_image_preview).into(new BitmapImageViewTarget(holder.imgVideo));
        }

        return convertView;
    }

    /**
     * Caches the six child views of a video row.
     */
    static class ViewHolder {
        ImageView imgVideo;
        TextView tvName;
        TextView tvUser;
        TextView num_claps;
        TextView num_comments;
        TextView num_views;
    }
}
