/*
 * Renders genre tiles into the llGenre container, showing at most the first six at first plus a
 * grey "Show More" tile that expands the list to the whole collection. The fragment keeps two
 * arrays: collection holds every genre, realCollection holds the ones currently drawn.
 * setCollection must run before createList, and createList needs onCreateView to have run first,
 * because it uses llGenre and act. Tapping a genre opens ExploreAllActivity with type "genre" and
 * that genre's id.
 */
package com.telnevio.echo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.ExploreAllActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.models.Genre;

import java.util.Arrays;

public class GenreListFragment extends BaseFragment {
    LinearLayout llGenre;
    TextView genreName;
    Activity act;
    /**
     * Self-reference used by the "Show More" click listener to reset the visible set and rebuild
     * the list.
     */
    GenreListFragment frag;
    Genre[] collection;
    Genre[] realCollection;
    public GenreListFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_genre, null);
        llGenre = (LinearLayout) mainView.findViewById(R.id.llGenre);

        act = getActivity();
        frag = this;
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }//onDetach

    public Genre[] getCollection() {
        return collection;
    }//getCollection

    /**
     * Setting a collection always resets the visible set to its first six entries, so a new
     * collection starts collapsed; for example, 10 genres gives a realCollection of 6. Returns
     * this so calls can be chained.
     */
    public GenreListFragment setCollection(Genre[] collection) {
        this.collection = collection;
        this.setRealCollection (this.getSmallCollection());
        return this;
    }//setCollection

    public Genre[] getSmallCollection() {
        // At most the first six genres; fewer if the collection is shorter.
        return Arrays.copyOfRange(this.getCollection(), 0, Math.min(this.getCollection().length, 6));
    }//getSmallCollection

    public Genre[] getRealCollection() {
        return realCollection;
    }//getRealCollection

    public void setRealCollection(Genre[] realCollection) {
        this.realCollection = realCollection;
    }//setRealCollection

    /**
     * Rebuilds the whole list from realCollection on each call, which is what lets the "Show More"
     * tile call it again after the visible set changes.
     */
    public void createList() {
        Genre[] collection = getRealCollection();
        LayoutInflater inflaterItem = LayoutInflater.from(act);

        // Clearing first keeps a second call from appending duplicate tiles after the existing
        // ones.
        llGenre.removeAllViews();
        for ( final Genre genre : collection ){
            View itemView = inflaterItem.inflate(R.layout.fragment_genre_item, null);
            RelativeLayout rlGenreItem = (RelativeLayout) itemView.findViewById(R.id.rlGenreItem);

            RelativeLayout rlBackground = (RelativeLayout) itemView.findViewById(R.id.rlBackground);
            // The genreName field is overwritten for each tile and ends up holding the last tile's
            // text view.
            genreName = (TextView) rlGenreItem.findViewById(R.id.genreName);
            genreName.setText(genre.getName());

            // An empty color keeps the layout's default shape color; a non-empty one must be in a
            // form Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            if( genre.getColor().length() > 0 ){
                // Change color of genre shape.
                // mutate() gives this item its own state; the layout's drawable is shared.
                GradientDrawable gd = (GradientDrawable) rlBackground.getBackground().mutate();
                gd.setColor(Color.parseColor(genre.getColor()));
            }//if

            rlGenreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act, ExploreAllActivity.class);
                    i.putExtra("type", "genre");
                    i.putExtra("genre_id", String.valueOf(genre.getId()));
                    act.startActivity(i);

                    EchoTransition.transitionInFromRight(act);
                }
            });//onClick

            llGenre.addView(rlGenreItem);
        }//for

        // The extra tile appears only while genres are hidden: 10 against 6 shows it, 10 against
        // 10 after expanding does not, and 4 against 4 never shows it.
        if ( getCollection().length > getRealCollection().length ) {
            View itemView = inflaterItem.inflate(R.layout.fragment_genre_item, null);
            RelativeLayout rlGenreItem = (RelativeLayout) itemView.findViewById(R.id.rlGenreItem);
            RelativeLayout rlBackground = (RelativeLayout) itemView.findViewById(R.id.rlBackground);
            genreName = (TextView) rlGenreItem.findViewById(R.id.genreName);
            genreName.setText("Show More");

            // Change color of genre shape (its own copy, as for the genres above).
            GradientDrawable gd = (GradientDrawable) rlBackground.getBackground().mutate();
            gd.setColor(Color.parseColor("#999999"));

            rlGenreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding replaces the visible set with the full collection; it only
                    // collapses again when setCollection is called.
                    frag.setRealCollection(frag.getCollection());
                    frag.createList();
                }
            });//onClick

            llGenre.addView(rlGenreItem);
        }//if

    }//createList

}/* end class */
