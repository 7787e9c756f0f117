/*
 * Shows a set of videos as tappable cards stacked in one container. The videos are supplied first,
 * either parsed from a JSON array with Gson or passed as an array. onCreateView then inflates the
 * screen and keeps the host activity. createList builds one card per video inside llVideo, showing
 * its title, the uploader's first name and a cover image loaded with Glide. Tapping a card opens
 * VideoActivity for that video's id. createList needs both setCollection and onCreateView to have
 * run, because it reads collection, act and llVideo.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.VideoActivity;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.models.Video;

import org.json.JSONArray;

public class VideoCardListFragment extends BaseFragment {

    /**
     * Stays null until a setCollection overload runs, and createList iterates it without a null
     * check.
     */
    Video[] collection;

    Activity act;

    LinearLayout llVideo;

    /**
     * These three fields are reassigned for every card in createList, so after the loop they refer
     * to the last card's views.
     */
    TextView artistName;
    TextView videoTitle;
    ImageView cardImage;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout_* attributes on the root of fragment_video
        // are not applied against container.
        View v = inflater.inflate(R.layout.fragment_video, null);

        llVideo = (LinearLayout) v.findViewById(R.id.llVideo);

        // Kept for createList, which uses it for the inflater, Glide, the click intent and the
        // transition.
        act = getActivity();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public Video[] getCollection() {
        return collection;
    }

    public VideoCardListFragment setCollection(JSONArray data) {
        // Gson maps each JSON object to a Video by field name. Returning this lets the call be
        // chained.
        this.collection = new Gson().fromJson(data.toString(), Video[].class);
        return this;
    }
    public VideoCardListFragment setCollection(Video[] collection) {
        this.collection = collection;
        return this;
    }

    public void createList(final int layout) {

        LayoutInflater vi = LayoutInflater.from(act);

        // Clearing first makes a repeated call replace the cards rather than append to them.
        llVideo.removeAllViews();

        for (final Video video : getCollection()) {


            // The caller picks the card layout, which must contain rlVideoItem with artistName,
            // videoTitle and cardImage inside it.
            View v = vi.inflate(layout, null);
            RelativeLayout rlVideo = (RelativeLayout) v.findViewById(R.id.rlVideoItem);

            // *** video
            artistName = (TextView) rlVideo.findViewById(R.id.artistName);
            videoTitle = (TextView) rlVideo.findViewById(R.id.videoTitle);
            cardImage = (ImageView) rlVideo.findViewById(R.id.cardImage);

            videoTitle.setText(video.getName());
            artistName.setText(video.getUser().getFirstname());

            // An empty URL skips the Glide request and sets the preview drawable directly. Glide
            // uses the same drawable while loading and on error, so all three cases look the same
            // until an image arrives.
            if (video.getS3_image_url().length() > 0) {
                Glide.with(act)
                        .load(video.getS3_image_url())
                        .asBitmap()
                        .centerCrop()
                        .error(R.drawable.video_image_preview)
                        .placeholder(R.drawable.video_image_preview)
                        .into(new BitmapImageViewTarget(cardImage));
            } else {
                cardImage.setImageDrawable(EchoApp.getDrawable(act, R.drawable.video_image_preview));
            }

            // The tag carries the video to the listener, which reads it back from the clicked view
            // instead of capturing the loop variable.
            rlVideo.setTag(video);
            rlVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Video video = (Video) v.getTag();

                    // open VideoActivity when clicked
                    Intent i = new Intent(act, VideoActivity.class);
                    // Only the id is passed, under the key "id_video".
                    i.putExtra("id_video", video.getId());
                    act.startActivity(i);
                    // Runs after startActivity so that the transition applies to this launch.
                    EchoTransition.transitionInFromRight(act);
                }
            });

            // Cards are added in the order of the collection.
            llVideo.addView(rlVideo);
        }
    }

}
