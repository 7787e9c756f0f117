/*
 * Shows a set of users as a vertical stack of cards, each with a first name and an image, where
 * tapping a card opens UserActivity for that user. setCollection parses a JSON array into User
 * objects and returns the fragment for chaining. createList then inflates one card per user from
 * the given layout. onCreateView must have run first, since it sets llVideo and act, and
 * setCollection must have been called so that the collection is not null.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.models.User;

import org.json.JSONArray;

public class UserListFragment extends BaseFragment {

	LinearLayout llVideo;
	Activity act;

	TextView artistName;
	ImageView cardImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, null);

		llVideo = (LinearLayout) view.findViewById(R.id.llVideo);
		act = getActivity();

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	User[] collection;
	public User[] getCollection() {
		return collection;
	}
	public UserListFragment setCollection(JSONArray list) {
		// Gson maps the array's string form to User[], so each element must match the User fields.
		collection = new Gson().fromJson(list.toString(), User[].class);
		return this;
	}

	/**
	 * view is a layout resource id, and each inflated layout must contain an rlVideoItem holding
	 * artistName and cardImage.
	 */
	public void createList(int view) {
		LayoutInflater layoutInflater = LayoutInflater.from(act);
		// Earlier cards are removed, so calling this again rebuilds the list rather than adding to
		// it.
		llVideo.removeAllViews();

		for (final User user : getCollection()) {
			RelativeLayout card = (RelativeLayout) layoutInflater.inflate(view, null).findViewById(R.id.rlVideoItem);

			artistName = (TextView) card.findViewById(R.id.artistName);
			cardImage = (ImageView) card.findViewById(R.id.cardImage);

			artistName.setText(user.getFirstname());
			// Glide shows profile_preview while loading and again if loading fails.
			Glide.with(act).load(user.getS3_image_url()).asBitmap().centerCrop().error(R.drawable.profile_preview).placeholder(R.drawable.profile_preview).into(cardImage);

			card.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(act, UserActivity.class);
					// The user's id goes into the "id_user" extra, the key this intent uses for
					// the user being opened.
					i.putExtra("id_user", user.getId());

					act.startActivity(i);
					EchoTransition.transitionInFromRight(act);
				}
			});

			llVideo.addView(card);
		}
	}


}
