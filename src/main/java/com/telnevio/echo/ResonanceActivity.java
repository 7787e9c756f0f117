/*
 * Shows a user's resonance score inside a pulsing animation, taking every figure from the
 * launching intent's extras. When the id in the extras equals the signed-in user's id, the
 * resonance and the counts of claps, comments, shares, posts, follows and challenges appear around
 * the first pulsator. For anyone else only the resonance appears, in a second pulsator layout, and
 * the breakdown is hidden.
 */
package com.telnevio.echo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.commons.EchoApp;

import java.text.DecimalFormat;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class ResonanceActivity extends BackActivity {
    LinearLayout llDetails;
    RelativeLayout llPulsator;
    RelativeLayout llPulsator2;
    PulsatorLayout pulsator;
    PulsatorLayout pulsator2;
    TextView tvResonance;
    TextView tvResonance2;
    TextView tvClaps;
    TextView tvComment;
    TextView tvShare;
    TextView tvPost;
    TextView tvFollow;
    TextView tvChallenge;
    /**
     * Groups digits using the default locale's separator and shows no decimals, so 1234567 becomes
     * "1,234,567" in an English locale.
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,###");
    int idUser=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resonance);
        super.initView(getResources().getString(R.string.resonance_header_title),false);

        llDetails = (LinearLayout) findViewById(R.id.llDetails);
        pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        pulsator2 = (PulsatorLayout) findViewById(R.id.pulsator2);

        tvResonance = (TextView) findViewById(R.id.tvResonance);
        tvResonance2 = (TextView) findViewById(R.id.tvResonance2);
        tvClaps = (TextView) findViewById(R.id.tvClaps);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvPost = (TextView) findViewById(R.id.tvPost);
        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvChallenge = (TextView) findViewById(R.id.tvChallenge);

        llPulsator = (RelativeLayout) findViewById(R.id.llPulsator);
        llPulsator2 = (RelativeLayout) findViewById(R.id.llPulsator2);

        Bundle b=getIntent().getExtras();
        // Expects the launching intent to carry extras. Bundle.getInt returns 0 for a missing key,
        // so any count not supplied is shown as "0".
        idUser=b.getInt("id_user");

        // Only a viewer looking at their own resonance sees the detailed counts.
        if(idUser==EchoApp.currentUser.getId()){
            tvResonance.setText(format.format(b.getInt("resonance")));
            tvClaps.setText(format.format(b.getInt("num_claps")));
            tvComment.setText(format.format(b.getInt("num_comment")));
            tvShare.setText(format.format(b.getInt("num_share")));
            tvPost.setText(format.format(b.getInt("num_post")));
            tvFollow.setText(format.format(b.getInt("num_follow")));
            tvChallenge.setText(format.format(b.getInt("num_challenges")));
            llDetails.setVisibility(View.VISIBLE);
            llPulsator.setVisibility(View.VISIBLE);
            llPulsator2.setVisibility(View.GONE);
            // Only the visible pulsator is started. The other branch starts pulsator2 instead.
            pulsator.start();
        }else{
            llDetails.setVisibility(View.GONE);
            llPulsator.setVisibility(View.GONE);
            llPulsator2.setVisibility(View.VISIBLE);
            tvResonance2.setText(format.format(b.getInt("resonance")));
            pulsator2.start();
        }
    }
}
