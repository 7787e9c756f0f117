/*
 * Collects the details for a new video upload (title, description, cover image, and instrument and
 * genre picks) and writes them onto the shared EchoApp.currentVideo. The two ButtonlistFragments
 * get the config's instrument and genre collections and update currentVideo directly. The Send
 * button has no enabled flag: enableContinueButton stores its state as a text color, and
 * isContinueButtonEnabled reads that color back. Image picks return through onActivityResult, and
 * onResume switches between the add-image placeholder and the preview depending on the video's
 * real path. Send copies the title and description onto currentVideo, sets the upload and resize
 * flags, and finishes.
 */
package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.commons.EchoUpload;
import com.telnevio.echo.fragments.ButtonlistFragment;
import com.telnevio.echo.models.Config;
import com.telnevio.echo.models.Instrument;
import com.telnevio.echo.models.SpectatorRole;

public class NewVideoActivity extends BackActivity {

	/**
	 * Set first thing in onCreate so the anonymous listeners and the EchoUpload calls have this
	 * activity as their context.
	 */
	Activity act;

	private TextInputEditText titleVideo;
	private EditText descriptionVideo;
	private ImageView imageVideoBitmap;
	Button btnSend;
	ImageButton buttonImage, buttonImage2;
	ImageView imgUser;
	TextView tvLen;

	RelativeLayout rlAddImage, rlScreen, rlFooter;

	//Verifica la flecha para regresar
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EchoTransition.transitionOutToBottom(this);
	}

	//Trigger despues de seleccionar la foto de la galeria o de la camara
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; only request codes 1 (gallery) and 2 (camera)
		// load an image, but any OK result rechecks the button.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					EchoUpload.imageFromGallery(act, imageVideoBitmap, resultCode, data);
					break;

				case 2:
					EchoUpload.imageFromCamera(act, imageVideoBitmap, resultCode, data);
					break;
			}
			// The real path is one of the Send conditions, so the button state is recomputed after
			// each image result.
			enableContinueButton();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so both fragments get their padding reapplied each time the
		// window regains focus; the casts require both fragments to be ButtonlistFragment.
		if (hasFocus) {
			((ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talentFragment)).setFixedHorizontalPadding();
			((ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.genreFragment)).setFixedHorizontalPadding();
		}
	}

	/**
	 * Deshabilita el botón Send que pasa al siguiente paso
	 */
	public void disableContinueButton() {
		// Only the text color changes; isContinueButtonEnabled compares against the white color,
		// so any other color counts as disabled.
		btnSend.setTextColor(EchoApp.getColor(this, R.color.colorRedDisabled));
	}

	public void enableContinueButton() {
		// Resetting to red first means a single failed condition leaves the button disabled; for
		// example, a title of "  " trims to length 0 and the button stays red.
		disableContinueButton();

		if (titleVideo.getText().toString().trim().length() > 0 && EchoApp.currentVideo.getRealPath().toString().length() > 0 &&
				EchoApp.currentVideo.getGenres().length > 0 && EchoApp.currentVideo.getInstruments().length > 0) {
			btnSend.setTextColor(EchoApp.getColor(this, R.color.colorTextWhite));
		}
	}

	/**
	 * Verifica si el botón está completo y listo para ir al siguiente paso
	 */
	public boolean isContinueButtonEnabled() {
		// Looks the button up again on each call instead of trusting the field.
		btnSend = (Button) findViewById(R.id.btnSend);
		return btnSend.getCurrentTextColor() == EchoApp.getColor(this, R.color.colorTextWhite);
	}

	//---------------------------------------------------------------------------
	//LOADING ACTIVITY NEW VIDEO LAYOUT
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_new_video);

		//Obtener ultimos datos de configuracion
		SharedPreferences sp = getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_version), 0);
		// Config is read from the "config" key of the prefs file named by the app_version string;
		// with the empty default, the existing EchoApp.configObject is kept.
		String configJson = sp.getString("config", "");
		if (configJson.length() > 0) {
			EchoApp.configObject = new Gson().fromJson(configJson, Config.class);
		}

		btnSend = (Button) findViewById(R.id.btnSend);
		titleVideo = (TextInputEditText) findViewById(R.id.titleVideo);
		descriptionVideo = (EditText) findViewById(R.id.descriptionVideo);
		imageVideoBitmap = (ImageView) findViewById(R.id.imageVideoBitmap);
		imgUser = (ImageView) findViewById(R.id.imgUser);
		rlAddImage = (RelativeLayout) findViewById(R.id.rlAddImage);
		tvLen = (TextView) findViewById(R.id.tvLen);

		//Talent Instrument buttonlists
		ButtonlistFragment buttonlistTalent = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.talentFragment);
		// configObject must be non-null here, whether loaded from prefs above or already set
		// elsewhere.
		buttonlistTalent.setCollection(EchoApp.configObject.getInstruments());
		buttonlistTalent.setObjectToUpdate(EchoApp.currentVideo);
		buttonlistTalent.setButtonPerRow(500);
		buttonlistTalent.createButtonList();

		//Genres buttonlists
		ButtonlistFragment buttonlistGenre = (ButtonlistFragment) getSupportFragmentManager().findFragmentById(R.id.genreFragment);
		buttonlistGenre.setCollection(EchoApp.configObject.getGenres());
		buttonlistGenre.setObjectToUpdate(EchoApp.currentVideo);
		buttonlistGenre.setButtonPerRow(500);
		buttonlistGenre.createButtonList();

		//Title
		titleVideo.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
				enableContinueButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the raw length including spaces; for example, "Hi " displays "3 / 60".
				tvLen.setText(s.length() + " / 60");
			}
		});

		titleVideo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					titleVideo.setBackground(EchoApp.getDrawable(act, R.drawable.input_border_on));
				} else {
					titleVideo.setBackground(EchoApp.getDrawable(act, R.drawable.input_border_off));
				}
			}
		});

		//Titulo Desccripción
		descriptionVideo.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				// The description is not a Send condition, but edits still rerun the check.
				enableContinueButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		descriptionVideo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					descriptionVideo.setBackground(EchoApp.getDrawable(act, R.drawable.input_border_on));
				} else {
					descriptionVideo.setBackground(EchoApp.getDrawable(act, R.drawable.input_border_off));
				}
			}
		});

		//Buscar imagen del video
		buttonImage = (ImageButton) findViewById(R.id.tap);
		buttonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both image buttons start the same EchoUpload flow with the "picture_video" tag.
				EchoUpload.doCamera(act, "picture_video");
			}
		});

		//Trigger editar imagen
		buttonImage2 = (ImageButton) findViewById(R.id.tap2);
		buttonImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EchoUpload.doCamera(act, "picture_video");
			}
		});

		//Continuar
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps while the text is red do nothing.
				if (isContinueButtonEnabled()) {
					// These values go onto the shared currentVideo before finishing, so whatever
					// reads currentVideo after this screen closes sees them.
					EchoApp.currentVideo.setProgressUpload(true);
					EchoApp.currentVideo.setStartResize(true);
					EchoApp.currentVideo.setDescription(descriptionVideo.getText().toString());
					EchoApp.currentVideo.setName(titleVideo.getText().toString());
					finish();
					EchoTransition.transitionOutToBottom(act);
				}
			}
		});

		initView(getResources().getString(R.string.new_video_header_title), false);
		rlScreen = (RelativeLayout) findViewById(R.id.rl_main);
		rlFooter = (RelativeLayout) findViewById(R.id.rl_footer);
		// The keyboard listener works on the main layout and the footer looked up just above.
		EchoTransition.addOpenKeyboardListener(rlScreen, rlFooter);

		//Cargando imagen de usuario y si no esta disponible colocar imagen por defecto
		if (EchoApp.currentUser.getS3_image_url().length() > 0) {
			Glide.with(this).load(EchoApp.currentUser.getS3_image_url()).asBitmap().centerCrop().error(R.drawable.profile_preview).placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(imgUser) {
				@Override
				protected void setResource(Bitmap resource) {
					// Each loaded bitmap is replaced with a rounded drawable that has a white
					// border of width 5.
					RoundedBitmapDrawable circularBitmapDrawable = EchoApp.createRoundedBitmapDrawableWithBorder(act, resource, 5, Color.WHITE);
					imgUser.setImageDrawable(circularBitmapDrawable);
				}
			});
		} else {
			imgUser.setImageDrawable(EchoApp.getDrawable(this, R.drawable.profile_preview));
		}

		((TextView) findViewById(R.id.tvName)).setText(EchoApp.currentUser.getFirstame());

		//TEXTO PERFIL DEBAJO DEL NOMBRE
		StringBuilder profile_text = new StringBuilder("");
		// The subtitle comes from the spectator role first, then the band's artist type, and
		// otherwise the user's instruments joined with commas.
		if (EchoApp.currentUser.isSpectator()) {
			profile_text.append(((SpectatorRole) EchoApp.currentUser.getSpectator_role()).getName());
		} else if (EchoApp.currentUser.isBand()) {
			profile_text.append(EchoApp.currentUser.getArtist_type().getName());
		} else {
			Instrument[] instruments = EchoApp.currentUser.getInstruments();
			StringBuilder instruments_text = new StringBuilder();
			for (Instrument instrument : instruments) {
				instruments_text.append(instrument.getName() + ", ");
			}
			if (instruments_text.length() > 0) {
				// Removes the trailing ", "; for example, Guitar and Bass build "Guitar, Bass, "
				// (14 chars), and substring(0, 12) gives "Guitar, Bass". With no instruments the
				// subtitle stays empty.
				profile_text.append(instruments_text.toString().substring(0, instruments_text.length() - 2));
			}
		}
		((TextView) findViewById(R.id.tvRole)).setText(profile_text.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides any upload dialog still showing when the screen comes back, for example after the
		// camera or gallery returns.
		EchoUpload.hideDialog(act);

		//ONLY LOAD VIDEO IMAGE
		if (EchoApp.currentVideo.getRealPath().toString().length() > 0) {
			rlAddImage.setVisibility(View.GONE);
			imageVideoBitmap.setVisibility(View.VISIBLE);
			buttonImage2.setVisibility(View.VISIBLE);
		} else {
			rlAddImage.setVisibility(View.VISIBLE);
			imageVideoBitmap.setVisibility(View.GONE);
			buttonImage2.setVisibility(View.GONE);
		}
	}

}
