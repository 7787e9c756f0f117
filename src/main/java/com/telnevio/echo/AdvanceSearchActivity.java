/*
 * Hosts the advanced search form and owns the shared EchoApp.advanceSearchObject, creating a fresh
 * one in onCreate and clearing it in onDestroy. The genre and instrument pickers it opens work on
 * that object while it lives. onResume refreshes the genre and instrument labels from the object
 * each time the user returns. doSearch copies the city, range and collaboration toggle into the
 * object, shows a blocking progress dialog and sends a request built from it through RestService.
 * The outcome arrives in onTaskComplete or onTaskError, and a search response is stored on the
 * object before the result screen opens.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appyvet.rangebar.RangeBar;
import com.telnevio.echo.classes.GetRequestAdSearch;
import com.telnevio.echo.classes.GetResponseAdSearch;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.AdvanceSearchObject;
import com.telnevio.echo.models.Genre;
import com.telnevio.echo.models.Instrument;
import com.telnevio.echo.services.RestService;

import java.text.DecimalFormat;

public class AdvanceSearchActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    TextView tvGenre, tvInstrument;
    EditText edCity;
    Button btnSearch;
    RangeBar rangeBar;
    /**
     * Selected range, kept as the range bar's pin indices; it starts as the full span.
     */
    int rangeMin = RANGE_MIN;
    int rangeMax = RANGE_MAX;
    RelativeLayout rlBoxTalent, rlBoxMusic;
    ProgressDialog progresDialogAsyncTask;

    int widthScreen = 0;
    /**
     * Grouping pattern whose commas are later swapped for dots, e.g. 10000 prints as 10,000 and
     * then 10.000 when the locale groups with commas.
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    static final int RANGE_MIN = 0;
    static final int RANGE_MAX = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_search);
        // A new object on every creation, so selections from an earlier visit don't carry over.
        EchoApp.advanceSearchObject = new AdvanceSearchObject();

        tvGenre = (TextView) findViewById(R.id.tvGenre);
        tvInstrument = (TextView) findViewById(R.id.tvInstrument);
        edCity = (EditText) findViewById(R.id.tvCity);
        rangeBar = (RangeBar) findViewById(R.id.rangeBar);
        rlBoxTalent = (RelativeLayout) findViewById(R.id.rlBoxTalent);
        rlBoxMusic = (RelativeLayout) findViewById(R.id.rlBoxMusic);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        rangeBar.setTickStart(RANGE_MIN);
        rangeBar.setTickEnd(RANGE_MAX);
        rangeBar.setConnectingLineColor(EchoApp.getColor(this, R.color.buttonBorderColor));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // The listener keeps the indices, not the pin strings; those indices are what
                // doSearch later sends as the range.
                if(rangeMin != leftPinIndex){
                    rangeMin = leftPinIndex;
                }

                if(rangeMax != rightPinIndex){
                    rangeMax = rightPinIndex;
                }

                TextView textViewSalary = (TextView) findViewById(R.id.search_ad_lbl_5);
                textViewSalary.setText(formatter.format(rangeMin).replace(",", ".") + " - " + formatter.format(rangeMax).replace(",", "."));
                // Hint color while the full 0–10000 span is selected, input color once either end
                // moves.
                textViewSalary.setTextColor(rangeMin == RANGE_MIN && rangeMax == RANGE_MAX ? ContextCompat.getColor(AdvanceSearchActivity.this, R.color.hint) : ContextCompat.getColor(AdvanceSearchActivity.this, R.color.colorInputText));
            }
        });

        Shader textShader = new LinearGradient(0, 0, 500, 200, new int[]{
                EchoApp.getColor(this, R.color.colorRed),
                EchoApp.getColor(this, R.color.colorViolet)
        }, null, Shader.TileMode.CLAMP);

        // The talent box opens the instrument picker and the music box opens the genre picker.
        rlBoxTalent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdvanceSearchActivity.this, AdInstrumentActivity.class);
                AdvanceSearchActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(AdvanceSearchActivity.this);
            }
        });

        rlBoxMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdvanceSearchActivity.this, AdGenreActivity.class);
                AdvanceSearchActivity.this.startActivity(intent);
                EchoTransition.transitionInFromRight(AdvanceSearchActivity.this);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        edCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit to the city turns the search button back on.
                enableButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        widthScreen = point.x;
        super.initView(getResources().getString(R.string.advance_search_header_title), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here, so any screen reading the shared object after this activity is destroyed
        // gets null.
        EchoApp.advanceSearchObject = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on return from either picker, so both labels
        // track the shared object.
        StringBuilder stringText = new StringBuilder();

        Genre[] genreList = EchoApp.advanceSearchObject.getGenres();
        // Names are joined with ", " and the else branch drops the trailing two characters, e.g.
        // Rock and Jazz give "Rock, Jazz, " and then "Rock, Jazz".
        for (int i = 0, z = genreList.length; i < z; i++) {
            stringText.append(genreList[i].getName() + ", ");
        }
        // An empty array leaves the builder empty, so the hint text and hint color are shown
        // instead.
        if(stringText.length() == 0){
            tvGenre.setText(getResources().getString(R.string.search_ad_music_hint));
            tvGenre.setTextColor(ContextCompat.getColor(this, R.color.hint));
        }
        else{
            tvGenre.setText(stringText.toString().substring(0, stringText.length() - 2));
            tvGenre.setTextColor(ContextCompat.getColor(this, R.color.colorInputText));
        }

        // Resets the builder so it can be reused for the instrument label.
        stringText.setLength(0);
        Instrument[] instrumentList = EchoApp.advanceSearchObject.getInstruments();
        for (int i = 0, z = instrumentList.length; i < z; i++) {
            stringText.append(instrumentList[i].getName() + ", ");
        }

        if(stringText.length() > 0){
            tvInstrument.setText(stringText.toString().substring(0, stringText.length() - 2));
            tvInstrument.setTextColor(ContextCompat.getColor(this, R.color.colorInputText));
        }
        else{
            tvInstrument.setText(getResources().getString(R.string.search_ad_talent_hint));
            tvInstrument.setTextColor(ContextCompat.getColor(this, R.color.hint));
        }

        // The search button ends up enabled on every resume, whatever the selections.
        enableButton();
    }

    private void enableButton(){
        btnSearch.setTextColor(Color.WHITE);
        btnSearch.setEnabled(true);
    }

    @Override
    public void onTaskComplete(IGetResponse result) {

        // The dialog exists only after doSearch has run, hence the null check.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // A null result goes to the error path, which shows the no-data alert.
        if (result == null) {
            onTaskError(result);
            return;
        }

        // Any other response type is ignored once the dialog is closed.
        if(result instanceof GetResponseAdSearch){
            // Results are stored on the shared object rather than passed in the intent.
            EchoApp.advanceSearchObject.setArtists(((GetResponseAdSearch) result).artists);
            EchoApp.advanceSearchObject.setBands(((GetResponseAdSearch) result).bands);

            Intent intent = new Intent(this, AdSearchResultActivity.class);
            startActivity(intent);
            EchoTransition.transitionInFromRight(this);
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        EchoApp.showAlertError(this, getResources().getString(R.string.error_no_data));
    }

    private void doSearch(){

        EchoApp.advanceSearchObject.setCity(edCity.getText().toString());
        EchoApp.advanceSearchObject.setRangeMin(rangeMin);
        EchoApp.advanceSearchObject.setRangeMax(rangeMax);
        // The toggle is read only at search time; no listener tracks it.
        EchoApp.advanceSearchObject.setCollaboration(((ToggleButton) findViewById(R.id.tbCollaborations)).isChecked());

        progresDialogAsyncTask = new ProgressDialog(this);
        // Neither back nor an outside touch can cancel it, so only onTaskComplete or onTaskError
        // close it.
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        // The request is filled from the shared object, so it carries the ad genres and ad
        // instruments chosen in the two pickers along with the values set just above.
        GetRequestAdSearch model = new GetRequestAdSearch();
        model.city = EchoApp.advanceSearchObject.getCity();
        model.rangeMin = EchoApp.advanceSearchObject.getRangeMin();
        model.rangeMax = EchoApp.advanceSearchObject.getRangeMax();
        model.genres = EchoApp.advanceSearchObject.getAdGenres();
        model.instruments = EchoApp.advanceSearchObject.getAdInstruments();
        model.collaboration = EchoApp.advanceSearchObject.isCollaboration();

        // This activity fills both arguments; as the AsyncTaskCompleteListener it receives the
        // outcome.
        RestService.getResponseService().getAdvanceSearch(this, this, model);
    }
}
