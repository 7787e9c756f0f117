/*
 * Same flow as the genre picker, applied to instruments. The shared EchoApp.advanceSearchObject's
 * ad instruments are copied on entry, and a ButtonlistFragment is bound to the configured
 * instrument list and the shared object. The continue button's text color reflects whether any
 * instrument is chosen. Back puts the snapshot back; continue closes and keeps the current state.
 */
package com.telnevio.echo;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.fragments.ButtonlistFragment;
import com.telnevio.echo.models.Instrument;

import java.util.ArrayList;

public class AdInstrumentActivity extends BackActivity {

    /**
     * Snapshot of the ad instruments taken in onCreate; it is a separate list, so edits to the
     * shared one don't reach it.
     */
    ArrayList<Instrument> instruments = new ArrayList<Instrument>();
    TextView tvSubTitle;
    Button btnSend;

    @Override
    public void onBackPressed() {
        // Replaces whatever this screen changed with the entry snapshot before closing.
        EchoApp.advanceSearchObject.setAdInstruments(instruments);
        finish();
        EchoTransition.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_instrument);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvSubTitle = (TextView) findViewById(R.id.ad_talent_title);

        Shader textShader = new LinearGradient(0, 0, 500, 200, new int[]{
                EchoApp.getColor(this, R.color.colorRed),
                EchoApp.getColor(this, R.color.colorViolet)
        }, null, Shader.TileMode.CLAMP);
        tvSubTitle.getPaint().setShader(textShader);

        super.initView(getResources().getString(R.string.advance_search_header_title), false);

        for (Instrument item: EchoApp.advanceSearchObject.getAdInstruments()) {
            instruments.add(item);
        }

        ButtonlistFragment btnList = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
        btnList.setCollection(EchoApp.configObject.getInstruments());
        btnList.setObjectToUpdate(EchoApp.advanceSearchObject);
        btnList.isSearch = true;
        btnList.createButtonList();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text color is the only record of the enabled state; white means enabled.
                if(isContinueButtonEnabled()){
                    finish();
                    EchoTransition.transitionOutToRight(AdInstrumentActivity.this);
                }
            }
        });

        // The initial color follows the shared selection: an empty one starts disabled.
        if(EchoApp.advanceSearchObject.getAdInstruments().size() > 0){
            enableContinueButton();
        }else{
            disableContinueButton();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ButtonlistFragment btnList = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talent_fragment);
        btnList.displayButtonLayout();
    }

    /**
     * Compares the current text color with the resolved white resource; any other color, including
     * the disabled red, reads as disabled.
     */
    public boolean isContinueButtonEnabled(){
        btnSend = (Button) findViewById(R.id.btnSend);
        return (btnSend.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite));
    }

    public void disableContinueButton(){
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
    }

    public void enableContinueButton(){
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));
    }
}
