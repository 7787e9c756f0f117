/*
 * Lets the user choose a profile type, either fan (spectator) with one of six roles, or artist as
 * soloist or band. Each choice is written into EchoApp.currentUser by looking up the tapped view's
 * tag string in EchoApp.configObject. clickManager reacts to taps by swapping drawables,
 * backgrounds and text colours, and the Continue button's text colour doubles as its enabled flag,
 * which isContinueButtonEnabled reads back. In registration mode Continue opens GenreActivity; in
 * profile mode loadProfile preselects the stored choice and Continue sends putUserType, whose
 * result returns to onTaskComplete or onTaskError.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestPutUser;
import com.telnevio.echo.classes.GetResponsePutUser;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.NetWorking;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.SpectatorRole;
import com.telnevio.echo.services.RestService;

/**
 * Acts as both the Continue button's click listener and the callback target for the REST request,
 * so onTaskComplete and onTaskError are only reached after onClick has sent putUserType in profile
 * mode.
 */
public class UserTypeActivity extends BackActivity implements View.OnClickListener, AsyncTaskCompleteListener<IGetResponse> {
    ImageButton usertype_fan;
    ImageButton usertype_artist;
    ImageView imageButton;
    ImageView artist_soloist;
    ImageView artist_band;
    RelativeLayout rlTypeMessage;
    RelativeLayout rlFan;
    RelativeLayout rlArtist;
    RelativeLayout spectatorRole;
    TextView textButton;
    Button button;
    View rlView;
    /**
     * Set from the is_profile extra in onCreate; when true the screen edits an existing user
     * instead of continuing registration, which changes the header, the button label and what
     * onClick does.
     */
    Boolean isProfile = false;
    /**
     * Set from the is_no_back extra and passed to hiddenBtnBack, but only in registration mode;
     * profile mode ignores it.
     */
    Boolean isNoBack = false;
    /**
     * Created only in the profile branch of onClick, so it stays null until a request has been
     * sent; the callbacks check for null before dismissing it.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Called whenever a typology is chosen, so the prompt disappears once either the fan or the
     * artist panel becomes visible.
     */
    public void hideInitialMessage() {
        rlTypeMessage = (RelativeLayout) findViewById(R.id.rlTypeMessage);
        rlTypeMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Full alpha marks the fan button as the active typology and reveals the spectator role panel;
     * it is always paired with hideArtistType so only one sub-panel shows at a time.
     */
    public void showSpectatorRole() {
        usertype_fan = (ImageButton) findViewById(R.id.usertype_fan);
        usertype_fan.setAlpha(1.0f);

        rlFan = (RelativeLayout) findViewById(R.id.rlFan);
        rlFan.setVisibility(View.VISIBLE);
    }

    /**
     * Half alpha dims the fan button as unselected, the counterpart of showSpectatorRole.
     */
    public void hideSpectatorRole() {
        usertype_fan = (ImageButton) findViewById(R.id.usertype_fan);
        usertype_fan.setAlpha(0.5f);

        rlFan = (RelativeLayout) findViewById(R.id.rlFan);
        rlFan.setVisibility(View.INVISIBLE);
    }

    public void hideArtistType() {
        usertype_artist = (ImageButton) findViewById(R.id.usertype_artist);
        usertype_artist.setAlpha(0.5f);

        rlArtist = (RelativeLayout) findViewById(R.id.rlArtist);
        rlArtist.setVisibility(View.INVISIBLE);
    }

    public void showArtistType() {
        usertype_artist = (ImageButton) findViewById(R.id.usertype_artist);
        usertype_artist.setAlpha(1.0f);

        rlArtist = (RelativeLayout) findViewById(R.id.rlArtist);
        rlArtist.setVisibility(View.VISIBLE);
    }

    /**
     * The fan button's tag holds the typology code; the looked-up typology object is stored on the
     * shared current user, so the choice survives after this activity finishes.
     */
    public void selectFanUserType() {
        String code = (String) usertype_fan.getTag();
        EchoApp.currentUser.setTypology(EchoApp.configObject.getTypologyByCode(code));
    }

    public void selectArtistUserType() {
        String code = (String) usertype_artist.getTag();
        EchoApp.currentUser.setTypology(EchoApp.configObject.getTypologyByCode(code));
    }

    /**
     * Stores the artist type whose code sits in the soloist image's tag; the band variant below
     * does the same with the band image's tag.
     */
    public void selectArtistUserTypeSoloist() {
        String code = (String) artist_soloist.getTag();
        EchoApp.currentUser.setArtist_type(EchoApp.configObject.getArtistTypeByCode(code));
    }

    public void selectArtistUserTypeBand() {
        String code = (String) artist_band.getTag();
        EchoApp.currentUser.setArtist_type(EchoApp.configObject.getArtistTypeByCode(code));
    }

    /**
     * Each of the six role selectors reads the role code from the tag of the matching tile layout
     * and stores the looked-up role on the current user, replacing any earlier role.
     */
    public void selectSpectatorRoleFan() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_fan);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    public void selectSpectatorRolePromoter() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_promoter);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    public void selectSpectatorRoleComposer() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_composer);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    public void selectSpectatorRoleManager() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_manager);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    public void selectSpectatorRoleProducer() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_producer);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    public void selectSpectatorRoleLabel() {
        spectatorRole = (RelativeLayout) findViewById(R.id.user_type_rl_label);
        String code = (String) spectatorRole.getTag();
        EchoApp.currentUser.setSpectator_role(EchoApp.configObject.getSpectatorRoleByCode(code));
    }

    /**
     * Shows one option as selected by setting its "on" image and white title text; this overload
     * and the one taking only source and image are not called from this class.
     */
    public void enableSelected(int source, int image, int text) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);

        textButton = (TextView) findViewById(text);
        textButton.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Used for every selection in this class: besides the image and white title it swaps the
     * tile's background, so the root id must be the tile layout that holds the image and text.
     */
    public void enableSelectedWithBackgroundAndText(int source, int image, int text, int root, int background) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);

        textButton = (TextView) findViewById(text);
        textButton.setTextColor(Color.parseColor("#FFFFFF"));

        rlView = findViewById(root);
        rlView.setBackgroundResource(background);
    }

    /**
     * Inverse of the method above, with dark gray title text; disableAllSpectatorRole and
     * disableAllArtistType call it for every tile before one is turned back on.
     */
    public void disableSelectedWithBackgroundAndText(int source, int image, int text, int root, int background) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);

        textButton = (TextView) findViewById(text);
        textButton.setTextColor(Color.parseColor("#4c4c4c"));

        rlView = findViewById(root);
        rlView.setBackgroundResource(background);
    }

    public void enableSelected(int source, int image) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);
    }

    /**
     * Unselected text here comes from the colorTextGray resource rather than the hard-coded gray
     * used by disableSelectedWithBackgroundAndText.
     */
    public void disableSelected(int source, int image, int text) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);

        textButton = (TextView) findViewById(text);
        textButton.setTextColor(EchoApp.getColor(this, R.color.colorTextGray));
    }

    public void disableSelected(int source, int image) {
        imageButton = (ImageView) findViewById(source);
        imageButton.setImageResource(image);
    }

    // Spectator Role
    public void disableAllSpectatorRole() {
        // Fan
        disableSelectedWithBackgroundAndText(R.id.imgFan, R.drawable.user_type_fan_off, R.id.tvTitleFan, R.id.user_type_rl_fan, R.drawable.rounded_button_artist_type_off);
        // Promoter
        disableSelectedWithBackgroundAndText(R.id.imgPromoter, R.drawable.user_type_promoter_off, R.id.tvTitlePromoter, R.id.user_type_rl_promoter, R.drawable.rounded_button_artist_type_off);
        // Composer
        disableSelectedWithBackgroundAndText(R.id.imgComposer, R.drawable.user_type_composer_off, R.id.tvTitleComposer, R.id.user_type_rl_composer, R.drawable.rounded_button_artist_type_off);
        // Manager
        disableSelectedWithBackgroundAndText(R.id.imgManager, R.drawable.user_type_manager_off, R.id.tvTitleManager, R.id.user_type_rl_manager, R.drawable.rounded_button_artist_type_off);
        // Producer
        disableSelectedWithBackgroundAndText(R.id.imgProducer, R.drawable.user_type_producer_off, R.id.tvTitleProducer, R.id.user_type_rl_producer, R.drawable.rounded_button_artist_type_off);
        // Label
        disableSelectedWithBackgroundAndText(R.id.imgLabel, R.drawable.user_type_label_off, R.id.tvTitleLabel, R.id.user_type_rl_label, R.drawable.rounded_button_artist_type_off);
    }

    /**
     * Resets both artist tiles to the plain soloist and band images and the "off" background, so a
     * following enable leaves exactly one tile highlighted.
     */
    public void disableAllArtistType() {
        // Soloist
        disableSelectedWithBackgroundAndText(R.id.usertype_soloist, R.drawable.soloist, R.id.usertype_soloist_text, R.id.rl_usertype_soloist, R.drawable.rounded_button_artist_type_off);
        // Band
        disableSelectedWithBackgroundAndText(R.id.usertype_band, R.drawable.band, R.id.usertype_band_text, R.id.rl_usertype_band, R.drawable.rounded_button_artist_type_off);
    }

    /**
     * Greys the button text only; the button still receives clicks, and onClick relies on
     * isContinueButtonEnabled to ignore them.
     */
    public void disableContinueButton() {
        button = (Button) findViewById(R.id.btnContinue);
        button.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
    }

    public void enableContinueButton() {
        button = (Button) findViewById(R.id.btnContinue);
        button.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));
    }

    /**
     * Enabled means the current text colour equals colorTextWhite, so any other colour given to
     * the button text would read as disabled.
     */
    public boolean isContinueButtonEnabled() {
        button = (Button) findViewById(R.id.btnContinue);
        return button.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite);
    }

    /**
     * Registration continues with genre selection; this activity stays on the back stack, unlike
     * the profile path, which finishes it.
     */
    private void gotoGenre() {
        // goto genre selection
        Intent intent = new Intent(this, GenreActivity.class);
        startActivity(intent);
        EchoTransition.transitionInFromRight(this);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void clickManager(View view) {
        switch (view.getId()) {
            // Each role case follows one order: clear all role tiles, highlight the tapped one,
            // enable Continue, then store the role. Clearing first keeps a single tile
            // highlighted.
            case R.id.user_type_rl_fan:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgFan, R.drawable.user_type_fan_on, R.id.tvTitleFan, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleFan();
                break;
            case R.id.user_type_rl_promoter:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgPromoter, R.drawable.user_type_promoter_on, R.id.tvTitlePromoter, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRolePromoter();
                break;
            case R.id.user_type_rl_composer:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgComposer, R.drawable.user_type_composer_on, R.id.tvTitleComposer, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleComposer();
                break;
            case R.id.user_type_rl_manager:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgManager, R.drawable.user_type_manager_on, R.id.tvTitleManager, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleManager();
                break;
            case R.id.user_type_rl_producer:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgProducer, R.drawable.user_type_producer_on, R.id.tvTitleProducer, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleProducer();
                break;
            case R.id.user_type_rl_label:
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgLabel, R.drawable.user_type_label_on, R.id.tvTitleLabel, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleLabel();
                break;

            // Artist subtype cases mirror the role cases, clearing only the artist tiles so the
            // hidden spectator panel is left untouched.
            case R.id.rl_usertype_soloist:
                disableAllArtistType();
                enableSelectedWithBackgroundAndText(R.id.usertype_soloist, R.drawable.soloist_active, R.id.usertype_soloist_text, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectArtistUserTypeSoloist();
                break;
            case R.id.rl_usertype_band:
                disableAllArtistType();
                enableSelectedWithBackgroundAndText(R.id.usertype_band, R.drawable.band_active, R.id.usertype_band_text, view.getId(), R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectArtistUserTypeBand();
                break;

            // Switching typology disables Continue and clears highlighting on both panels, so a
            // role or subtype must be tapped again before continuing. Any role or artist type
            // already stored on currentUser stays as it was; only the UI is reset.
            case R.id.usertype_fan:
                disableContinueButton();
                disableAllSpectatorRole();
                disableAllArtistType();
                hideInitialMessage();
                showSpectatorRole();
                hideArtistType();
                selectFanUserType();
                break;
            // Same steps as the fan case with the panels reversed: the artist panel is shown, the
            // role panel hidden, and the artist typology stored.
            case R.id.usertype_artist:
                disableContinueButton();
                disableAllSpectatorRole();
                disableAllArtistType();
                hideInitialMessage();
                showArtistType();
                hideSpectatorRole();
                selectArtistUserType();
                break;
        }
    }

    /**
     * The eight ids cover both artist tiles and all six role tiles; each gets its own one-shot
     * listener through setHeightFromWidth.
     */
    private void setAllDimensions() {
        Integer[] RLsArray = {R.id.rl_usertype_band, R.id.rl_usertype_soloist, R.id.user_type_rl_fan, R.id.user_type_rl_label, R.id.user_type_rl_producer, R.id.user_type_rl_manager, R.id.user_type_rl_composer,
                R.id.user_type_rl_promoter};
        for (int i = 0; i < RLsArray.length; i++) {
            // keep each option square
            setHeightFromWidth(RLsArray[i]);
        }
        // Keep the main layout square
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_main);
        // Measured sizes are only known after a layout pass, so the height is set from inside a
        // global layout listener rather than directly in onCreate.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once; otherwise the requestLayout below
                // would trigger further layout callbacks and reset the height each time.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Fix height to width
                int parentHeight = layout.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                // Copying the measured width into the height makes the layout square, for example
                // a width of 720 pixels gives a height of 720 pixels.
                layoutParams.height = parentHeight;
                layout.requestLayout();

            }
        });
    }

    /**
     * Same one-shot squaring as the main layout, for a single tile; the id must belong to a
     * RelativeLayout or the cast fails.
     */
    public void setHeightFromWidth(Integer idRSource) {
        final RelativeLayout layout = (RelativeLayout) findViewById(idRSource);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once per tile after its first layout; later width changes are not tracked.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Fix height to width
                int parentHeight = layout.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.height = parentHeight;
                layout.requestLayout();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those made by the select
        // and show helpers.
        setContentView(R.layout.activity_user_type);

        button = (Button) findViewById(R.id.btnContinue);
        button.setOnClickListener(this);

        usertype_fan = (ImageButton) findViewById(R.id.usertype_fan);
        usertype_artist = (ImageButton) findViewById(R.id.usertype_artist);
        artist_soloist = (ImageView) findViewById(R.id.usertype_soloist);
        artist_band = (ImageView) findViewById(R.id.usertype_band);


        // When there are no extras both flags keep their false defaults, which means registration
        // mode with the back button setting left at false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false for a missing key, so an intent carrying only one of the
            // two extras leaves the other false.
            isProfile = extras.getBoolean("is_profile");
            isNoBack = extras.getBoolean("is_no_back");
        }

        // loadProfile runs before initView so the stored selection is already drawn when the
        // header is set up; it reads EchoApp.currentUser, which must already be populated.
        if (isProfile) {
            loadProfile();
            super.initView(getResources().getString(R.string.setting_header_title), false);
            button.setText(getResources().getString(R.string.btn_confirm));
        } else {
            super.initView(getResources().getString(R.string.register_header_title));
            super.hiddenBtnBack(isNoBack);
            button.setText(getResources().getString(R.string.btn_continue));
        }

        // Called last so the listeners are attached once the content view exists; they fire after
        // the first layout pass, after onCreate returns.
        setAllDimensions();
    }

    @Override
    public void onClick(View v) {
        // Taps while the text is greyed do nothing, so a typology and then a role or subtype must
        // be chosen first.
        if (isContinueButtonEnabled()) {
            if (isProfile) {
                //loading progress dialog
                progresDialogAsyncTask = new ProgressDialog(this);
                // The dialog cannot be dismissed by the user; only onTaskComplete or onTaskError
                // closes it.
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();

                //request to api to update the user type
                GetRequestPutUser objRequest = new GetRequestPutUser();
                // Only the user id is set on the request object here; the selections were stored
                // on EchoApp.currentUser by the select helpers.
                objRequest.id = EchoApp.currentUser.getId();

                // This activity is passed twice, once as context and once as the completion
                // listener that receives the response.
                RestService.getResponseService().putUserType(this, this, objRequest);
            } else {
                // Registration mode sends no request; the choices stay on currentUser for the
                // following screens.
                gotoGenre();
            }
        }
    }

    /**
     * Rebuilds the screen from the stored user by replaying the same steps clickManager performs
     * for a tap, so the UI and currentUser end up in the same state as after manual selection.
     */
    private void loadProfile() {
        // Spectators get the fan panel and fan typology; all other users take the artist branch.
        if (EchoApp.currentUser.isSpectator()) {
            disableContinueButton();
            disableAllArtistType();
            hideInitialMessage();
            showSpectatorRole();
            hideArtistType();
            // Continue stays disabled at this point and is only enabled if the stored role code
            // matches one of the six known codes.
            selectFanUserType();

            // Select the assigned spectator role
            if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("fan")) {
                // load Fan to main screen
                disableAllSpectatorRole();
                // Role codes are compared after lowercasing and trimming, so a stored code such as
                // " Promoter " still matches "promoter". A code matching none of the six leaves
                // every tile off and Continue disabled.
                enableSelectedWithBackgroundAndText(R.id.imgFan, R.drawable.user_type_fan_on, R.id.tvTitleFan, R.id.user_type_rl_fan, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleFan();
            } else if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("promoter")) {
                // load Promoter to main screen
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgPromoter, R.drawable.user_type_promoter_on, R.id.tvTitlePromoter, R.id.user_type_rl_promoter, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRolePromoter();
            } else if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("composer")) {
                // load Composer to main screen
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgComposer, R.drawable.user_type_composer_on, R.id.tvTitleComposer, R.id.user_type_rl_composer, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleComposer();
            } else if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("manager")) {
                // load Manager to main screen
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgManager, R.drawable.user_type_manager_on, R.id.tvTitleManager, R.id.user_type_rl_manager, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleManager();
            } else if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("producer")) {
                // load Producer to main screen
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgProducer, R.drawable.user_type_producer_on, R.id.tvTitleProducer, R.id.user_type_rl_producer, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleProducer();
            } else if (((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getCode().toLowerCase().trim().equals("label")) {
                // load Label to main screen
                disableAllSpectatorRole();
                enableSelectedWithBackgroundAndText(R.id.imgLabel, R.drawable.user_type_label_on, R.id.tvTitleLabel, R.id.user_type_rl_label, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectSpectatorRoleLabel();
            }
        } else {
            // Artist branch: the role panel is hidden and cleared, and the artist typology is
            // stored before a subtype is picked.
            disableContinueButton();
            disableAllSpectatorRole();
            hideInitialMessage();
            showArtistType();
            hideSpectatorRole();
            selectArtistUserType();

            // Only a band is checked explicitly; every other artist falls to soloist, so one
            // subtype is always highlighted and Continue is always enabled in this branch.
            if (EchoApp.currentUser.isBand()) {
                disableAllArtistType();
                enableSelectedWithBackgroundAndText(R.id.usertype_band, R.drawable.band_active, R.id.usertype_band_text, R.id.rl_usertype_band, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectArtistUserTypeBand();
            } else { // not a band -> default = soloist
                disableAllArtistType();
                enableSelectedWithBackgroundAndText(R.id.usertype_soloist, R.drawable.soloist_active, R.id.usertype_soloist_text, R.id.rl_usertype_soloist, R.drawable.rounded_button_artist_type_on);
                enableContinueButton();
                selectArtistUserTypeSoloist();
            }
        }
    }

    /**
     * Reached after the putUserType request; the dialog is dismissed first so it cannot stay on
     * screen whatever the outcome.
     */
    public void onTaskComplete(IGetResponse param) {
        // dismiss dialog
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // Responses of any other type only close the dialog and leave the screen open.
        if (param instanceof GetResponsePutUser) {
            GetResponsePutUser response = (GetResponsePutUser) param;
            // Code 200 closes the screen and returns to the caller with the slide-out animation;
            // any other code is handled as an error.
            if (response.code == 200) {
                finish();
                EchoTransition.transitionOutToRight(this);
            } else {
                // onTaskError dismisses the dialog again; the null check there makes that second
                // call harmless.
                this.onTaskError(param);
            }
        }
    }

    /**
     * Picks the message shown to the user; a generic response error takes precedence over the
     * network message because it is assigned later.
     */
    public void onTaskError(IGetResponse param) {
        // dismiss dialog
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // If the network is up and the response is not a failed GetResponsePutUser, this empty
        // string is what gets shown.
        String strErrorMsg = "";
        // Connectivity is checked at the time of the error, not at request time, so the network
        // message reflects the current state.
        if (!NetWorking.getInstance().isNetworkAvailable(this)) {
            strErrorMsg = getResources().getString(R.string.error_network);
        }
        if (param instanceof GetResponsePutUser) {
            GetResponsePutUser response = (GetResponsePutUser) param;
            // A failed response code overrides any network message set above, so only one message
            // is ever shown.
            if (response.code != 200) {
                strErrorMsg = getResources().getString(R.string.error_generic);
            }
        }
        // The alert is shown even when no message was selected.
        EchoApp.showAlertError(this, strErrorMsg);
    }
}
