/*
 * Base screen for pages whose toolbar holds a back button plus either a title (with optional
 * subtitle and round avatar) or a pair of toggle buttons. A subclass calls one initView form after
 * setting a layout that contains R.id.tool_bar. Each form looks the views up again and sends the
 * back button to onBackPressed. The isNoBack flag, set through hiddenBtnBack, then blocks both
 * that button and the system back key, and the shown code keeps one header button disabled at a
 * time.
 */
package com.telnevio.echo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.commons.EchoTransition;

public class BackActivity extends BaseActivity {

    TextView tvtitleHeader;
    Button button1;
    Button button2;
    ImageButton imgBack;
    Toolbar toolbar;
    Boolean isNoBack = false;

    TextView tvSubtitleHeader;
    ImageView ivAvatarHeader;

    @Override
    public void onBackPressed(){
        // Both the hardware back key and the toolbar button end up here, so this one check
        // suppresses both.
        if (isNoBack) return;
        super.onBackPressed();
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after setContentView with a layout holding R.id.tool_bar; otherwise findViewById
     * returns null and the next lookup throws. The title is forced to all caps.
     */
    public void initView(String title){
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        imgBack = (ImageButton)toolbar.findViewById(R.id.btnBack);
        tvtitleHeader = (TextView) toolbar.findViewById(R.id.tvtitleHeader);
        tvtitleHeader.setAllCaps(true);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvtitleHeader.setText(title);
    }

    /**
     * Same as the one-argument form except that b decides whether the title shows in all caps.
     */
    public void initView(String title, boolean b){
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        imgBack = (ImageButton)toolbar.findViewById(R.id.btnBack);
        tvtitleHeader = (TextView) toolbar.findViewById(R.id.tvtitleHeader);
        tvtitleHeader.setAllCaps(b);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvtitleHeader.setText(title);
    }

    public void initView(String title, String subtitle, String profile_image){
        // Reuses the two-argument setup with caps off, so toolbar is already assigned for the
        // lookups below.
        initView(title, false);

        tvSubtitleHeader = (TextView) toolbar.findViewById(R.id.tvSubtitleHeader);
        tvSubtitleHeader.setText(subtitle);

        ivAvatarHeader = (ImageView) toolbar.findViewById(R.id.ivAvatarHeader);

        // With a null image no load starts and the avatar keeps whatever the layout gives it.
        if (profile_image != null){

            // Glide shows profile_preview while loading and again if the load fails; only a loaded
            // bitmap reaches setResource below.
            Glide.with(this)
                    .load(profile_image)
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(ivAvatarHeader) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The bitmap is wrapped in a circular drawable rather than set
                            // directly, so the avatar is drawn round.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivAvatarHeader.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * Sets no title text. With isFirstActive true, button1 starts dimmed and clickable while
     * button2 is opaque and disabled, shown as the current choice; false gives the reverse.
     */
    public void initViewWithButtons(String button1_text, String button2_text, boolean allCapsButton, boolean isFirstActive){
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        imgBack = (ImageButton)toolbar.findViewById(R.id.btnBack);
        button1 = (Button) toolbar.findViewById(R.id.button1);
        button1.setAllCaps(allCapsButton);
        button2 = (Button) toolbar.findViewById(R.id.button2);
        button2.setAllCaps(allCapsButton);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        button1.setText(button1_text);
        button2.setText(button2_text);

        setEnableButton(button1, isFirstActive);
        setEnableButton(button2, !isFirstActive);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHeaderButton1();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHeaderButton2();
            }
        });
    }
    
    /**
     * Needs imgBack, so call it after one of the init methods; the flag also makes the system back
     * key a no-op while the button is hidden.
     */
    public void hiddenBtnBack(Boolean isNoBack){
        this.isNoBack = isNoBack;

        if (this.isNoBack){
            imgBack.setVisibility(View.GONE);
        }else{
            imgBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only valid after an initView form has found tvtitleHeader.
     */
    public void noAllCapsTitle(){
        tvtitleHeader.setAllCaps(false);
    }

    /**
     * Protected so subclasses can react to the header buttons; an override that skips super loses
     * this toggle. Tapping button1 makes it the disabled, selected one and frees button2.
     */
    protected void clickHeaderButton1(){
        setEnableButton(button1, false);
        setEnableButton(button2, true);
    }
    protected void clickHeaderButton2(){
        setEnableButton(button1, true);
        setEnableButton(button2, false);
    }

    // An enabled button is dimmed and clickable; the selected one is opaque and disabled
    private void setEnableButton(Button button, boolean isActive){
        button.setAlpha(isActive ? 0.3f : 1.0f);
        button.setClickable(isActive);
        button.setEnabled(isActive);
    }
}
