/*
 * Shows a grid of toggle buttons, one per genre or instrument item, and mirrors each toggle into
 * an IGenresTalent target. The caller sets the collection, the target and optionally buttonPerRow,
 * isProfile or isSearch, then calls createButtonList after onCreateView has created talent_ll.
 * createButtonList fills talent_ll with horizontal rows of up to buttonPerRow buttons, each tagged
 * with its item id. A button's on or off state lives only in its text color; a click flips it,
 * adds or removes the item from the target, and asks the host activity to re-evaluate its continue
 * button. displayButtonLayout or setFixedHorizontalPadding can then adjust button padding.
 */
package com.telnevio.echo.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevio.echo.AdGenreActivity;
import com.telnevio.echo.AdInstrumentActivity;
import com.telnevio.echo.GenreActivity;
import com.telnevio.echo.InstrumentActivity;
import com.telnevio.echo.NewVideoActivity;
import com.telnevio.echo.R;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.IButtonListable;
import com.telnevio.echo.interfaces.IGenresTalent;
import com.telnevio.echo.models.Genre;
import com.telnevio.echo.models.Instrument;

public class ButtonlistFragment extends Fragment {
    /**
     * Receives an add or remove call on every toggle, so it must be set before any button can be
     * clicked.
     */
    IGenresTalent objToUpdate;
    /**
     * Its runtime array type, Genre[] or Instrument[], chooses which branch handles clicks and
     * preselection; an array of any other IButtonListable class gets buttons that do nothing when
     * clicked.
     */
    IButtonListable[] collection;
    LinearLayout talent_ll;
    Context ctx ;
    /**
     * Maximum buttons per row; for example 7 items with 3 per row give rows of 3, 3 and 1.
     */
    int buttonPerRow = 3 ;

    /**
     * When true, buttons whose id matches one of EchoApp.currentUser's genres or instruments start
     * switched on, and the host must be a GenreActivity or InstrumentActivity because of the casts
     * in createNewObjectButton.
     */
    public Boolean isProfile = false;

    /**
     * When true, preselection comes from EchoApp.advanceSearchObject instead, and the host must be
     * an AdGenreActivity or AdInstrumentActivity.
     */
    public Boolean isSearch = false;

    public ButtonlistFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buttonlist, container, false);
        talent_ll = (LinearLayout)view.findViewById(R.id.talent_ll);
        // ctx is used for dp conversion and colors while building buttons, so createButtonList
        // must run after this method.
        ctx = getActivity();
        return view;

    }

    /**
     * Set the collection variable that this fragment will display
     * @param collection a collection extending IButtonListable
     */
    public void setCollection(IButtonListable[] collection){
        this.collection = collection;

    }

    public void setObjectToUpdate(IGenresTalent targetObject){
        this.objToUpdate = targetObject;
    }


    /**
     * Set the number of button per row. Default is 3.
     * Please set it right after creating the fragment
     * @param nbButtonPerRow
     */
    public void setButtonPerRow(int nbButtonPerRow){
        this.buttonPerRow = nbButtonPerRow;
    }

    /**
     * Colleciton Getter
     * @return collection The collection of IButtonListable-implementing objects
     */
    private IButtonListable[] getCollection(){
        return this.collection;

    }

    private void disableButton(TextView btn){
        btn.setBackground(EchoApp.getDrawable(getActivity(), R.drawable.button_talent_background_off));
        btn.setTextColor(EchoApp.getColor(getActivity(), R.color.text_color_fan));
    }


    private void removeGenreFromCollectionUser(TextView btn){
        // The tag is the item id stored by createNewObjectButton; it is resolved through
        // EchoApp.configObject before being handed to the target.
        int intId = (int) btn.getTag();
        objToUpdate.removeGenre(EchoApp.configObject.getGenreById(intId));
    }
    private void removeInstrumentFromCollectionUser(TextView btn){
        int intId = (int) btn.getTag();
        objToUpdate.removeInstrument(EchoApp.configObject.getInstrumentById(intId));
    }
    private void enableButton(TextView btn){
        btn.setBackground(EchoApp.getDrawable(getActivity(), R.drawable.button_talent_background_on));
        btn.setTextColor(EchoApp.getColor(getActivity(), R.color.colorTextWhite));
    }
    private void addGenreToCollectionUser(TextView btn) {
        int intId = (int) btn.getTag();
        objToUpdate.addGenre(EchoApp.configObject.getGenreById(intId));
    }
    private void addInstrumentToCollectionUser(TextView btn) {
        int intId = (int) btn.getTag();
        objToUpdate.addInstrument(EchoApp.configObject.getInstrumentById(intId));
    }
    /**
     * On/off is read from the text color alone: enableButton sets colorTextWhite and disableButton
     * sets text_color_fan, so any other code changing the text color changes the state this
     * reports.
     */
    private boolean isButtonOn(TextView btn) {
        return btn.getCurrentTextColor() == EchoApp.getColor(getActivity(), R.color.colorTextWhite);
    }
    /**
     * Create onclick listener for buttons
     * @param textViewObject
     * @return
     */
    View.OnClickListener clickButton(final TextView textViewObject) {
        // Each listener is bound to its own TextView; the collection's array type is checked on
        // every click rather than once at creation.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCollection() instanceof Genre[]) {
                    if (isButtonOn(textViewObject)) {
                        disableButton(textViewObject);
                        removeGenreFromCollectionUser(textViewObject);
                    } else {

                        enableButton(textViewObject);
                        addGenreToCollectionUser(textViewObject);
                    }

                    if(getActivity() instanceof GenreActivity) {
                        GenreActivity act = (GenreActivity)getActivity();
                        // The continue button is first disabled and then re-enabled only when the
                        // target still holds at least one genre, so it tracks the count after each
                        // toggle.
                        act.disableContinueButton();
                        if(objToUpdate.getGenres().length > 0 ){
                            act.enableContinueButton();
                        }
                    }
                    else if(getActivity() instanceof NewVideoActivity) {
                        NewVideoActivity act = (NewVideoActivity)getActivity();
                        act.disableContinueButton();
                        // A new video needs both genres and instruments present and non-empty
                        // before continuing, so one list alone keeps the button disabled.
                        if(objToUpdate.getGenres() != null &&
                                objToUpdate.getInstruments() != null &&
                                objToUpdate.getGenres().length > 0 &&
                                objToUpdate.getInstruments().length > 0 ){
                            act.enableContinueButton();
                        }

                    }
                    else if(getActivity() instanceof AdGenreActivity) {
                        AdGenreActivity act = (AdGenreActivity)getActivity();
                        act.disableContinueButton();

                        if(objToUpdate.getGenres().length > 0 ){
                            act.enableContinueButton();
                        }


                    }
                }
                // A collection has a single array type, so only one of these two branches runs for
                // a given click.
                if(getCollection() instanceof Instrument[]) {

                    if (isButtonOn(textViewObject)) {
                        disableButton(textViewObject);
                        removeInstrumentFromCollectionUser(textViewObject);
                    } else {
                        enableButton(textViewObject);
                        addInstrumentToCollectionUser(textViewObject);
                    }
                    if(getActivity() instanceof InstrumentActivity) {
                        InstrumentActivity act = (InstrumentActivity)getActivity();
                        act.disableContinueButton();
                        if(objToUpdate.getInstruments().length > 0 ){
                            act.enableContinueButton();
                        }
                    }
                    else if(getActivity() instanceof NewVideoActivity) {
                        NewVideoActivity act = (NewVideoActivity)getActivity();
                        act.disableContinueButton();
                        if(objToUpdate.getGenres() != null &&
                                objToUpdate.getInstruments() != null &&
                                objToUpdate.getGenres().length > 0 &&
                                objToUpdate.getInstruments().length > 0 ){
                            act.enableContinueButton();
                        }
                    }
                    // Unlike the chain above, this check is a separate if, so it is tested even
                    // when an earlier activity check matched.
                    if(getActivity() instanceof AdInstrumentActivity) {
                        AdInstrumentActivity act = (AdInstrumentActivity)getActivity();
                        act.disableContinueButton();
                        if(objToUpdate.getInstruments().length > 0 ){
                            act.enableContinueButton();
                        }


                    }
                }
                }
        };
    }
    /**
     * Update all the button's horizontal padding so that all the rows width are equal.
     */
    public void displayButtonLayout() {
        // Widths are zero until talent_ll has been laid out, so this must run after a layout pass.
        // Example: goalWidth 900 and a row of three buttons 600 wide give (900-600)/6 = 50 px on
        // each side, so each button grows by 100 px and the row gains 300 px.
        int goalWidth = talent_ll.getWidth();
        for(int i =0; i< talent_ll.getChildCount() ;i++) {
            // The cast holds because createButtonList adds only row LinearLayouts to talent_ll.
            LinearLayout childrenLinearLayout = (LinearLayout) talent_ll.getChildAt(i);
            int rowActualWidth = childrenLinearLayout.getWidth();
            for(int j = 0 ; j< childrenLinearLayout.getChildCount() ; j++){
                View tv = childrenLinearLayout.getChildAt(j);
                float demi_rest = (goalWidth - rowActualWidth) / 6;
                int newPadding = Math.round(demi_rest);
                tv.setPadding(newPadding, EchoApp.getPixelFromDp(ctx,10), newPadding, EchoApp.getPixelFromDp(ctx, 10));
            }
        }
    }

    /**
     * Gives every button the same 25dp horizontal and 10dp vertical padding, regardless of row
     * width.
     */
    public void setFixedHorizontalPadding() {
        for(int i =0; i< talent_ll.getChildCount() ;i++){
            LinearLayout linelayout = (LinearLayout) talent_ll.getChildAt(i);
            for(int j = 0 ; j< linelayout.getChildCount() ; j++){
                View tv = linelayout.getChildAt(j);
                tv.setPadding(EchoApp.getPixelFromDp(ctx,25), EchoApp.getPixelFromDp(ctx, 10), EchoApp.getPixelFromDp(ctx,25), EchoApp.getPixelFromDp(ctx, 10));
            }
        }
    }

    private LinearLayout createNewLinearLayout(){
        //Create a line
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The 11dp top and bottom padding sets the vertical gap between rows.
        layout.setPadding(0, EchoApp.getPixelFromDp(ctx, 11), 0, EchoApp.getPixelFromDp(ctx, 11) );
        return layout;
    }

    private TextView createNewObjectButton(IButtonListable buttonObject, int background){
        //Create new button

        TextView tvIns = new TextView(getActivity());
        LinearLayout.LayoutParams lpTVIns = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTVIns.setMargins(EchoApp.getPixelFromDp(ctx, 7) , 0, EchoApp.getPixelFromDp(ctx,7), 0);
        tvIns.setLayoutParams(lpTVIns);
        tvIns.setGravity(4);
        tvIns.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvIns.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvIns.setText(buttonObject.getName());
        tvIns.setTextColor(EchoApp.getColor(ctx, R.color.text_color_fan));
        tvIns.setBackground(EchoApp.getDrawable(getActivity(), R.drawable.button_talent_background_off));
        // The id stored here is what the add and remove helpers read back on click.
        tvIns.setTag(buttonObject.getId());

        // The listener is attached before preselection; the enableButton calls below only change
        // colors and make no call on objToUpdate.
        tvIns.setOnClickListener(clickButton(tvIns));

        if(isProfile) {

            if (getCollection() instanceof Genre[]) {
                ((GenreActivity)getActivity()).disableContinueButton();
                // Compares ids rather than objects, so a user genre matches any button carrying
                // the same id; the first match switches the button on and stops the scan.
                for(int i=0 ; i<EchoApp.currentUser.getGenres().length ; i++) {
                    if (EchoApp.currentUser.getGenres()[i].getId() == buttonObject.getId()  ) {
                        enableButton(tvIns);
                        break;
                    }
                }
            }
            if (getCollection() instanceof Instrument[]) {
                ((InstrumentActivity)getActivity()).disableContinueButton();
                for(int i=0 ; i<EchoApp.currentUser.getInstruments().length ; i++) {
                    if (EchoApp.currentUser.getInstruments()[i].getId() == buttonObject.getId()  ) {
                        enableButton(tvIns);
                        break;
                    }
                }
            }
        }

        if(isSearch) {

            if (getCollection() instanceof Genre[]) {
                ((AdGenreActivity)getActivity()).disableContinueButton();

                // Each matching id in the advance search object's genres switches this button on,
                // just as the user's genres do in profile mode.
                Genre[] genres = EchoApp.advanceSearchObject.getGenres();

                for (Genre genre : genres) {
                    if (genre.getId() == buttonObject.getId()) {
                        enableButton(tvIns);
                        break;
                    }

                }
            }

            if (getCollection() instanceof Instrument[]) {
                ((AdInstrumentActivity)getActivity()).disableContinueButton();

                Instrument[] instrument = EchoApp.advanceSearchObject.getInstruments();

                for (Instrument ins :  instrument) {
                    if (ins.getId() == buttonObject.getId() ) {
                        enableButton(tvIns);
                        break;
                    }

                }



            }
        }

        return tvIns;
    }

    public void createButtonList() {
        try{
            // The first row is created before the loop; a row is added to talent_ll only once it
            // already holds iMaxElem buttons, and a fresh row takes its place.
            IButtonListable[] locArray = getCollection();
            int iMaxElem = buttonPerRow;
            int background = R.drawable.button_talent_background_off;
            LinearLayout layout = createNewLinearLayout();
            for(int i=0 ; i<locArray.length ; i++) {
                //Add line to prev
                if (layout.getChildCount() == iMaxElem) {
                    talent_ll.addView(layout);
                    layout = createNewLinearLayout();
                }
                TextView buttonElem = createNewObjectButton(locArray[i], background);
                //Add button to line
                layout.addView(buttonElem);


            }
            // The last row is added even when partial, or empty when the collection has no items;
            // each call appends rows to whatever talent_ll already holds.
            talent_ll.addView(layout);
        }catch(Exception ex){}

    }

}
