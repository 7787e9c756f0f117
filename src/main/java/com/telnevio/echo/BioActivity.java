/*
 * Edits the signed-in user's bio. The field starts with EchoApp.currentUser's bio, confirm sends
 * the trimmed text through RestService, and this activity receives the result as listener. A
 * GetResponseUpdateBio result copies the trimmed text into currentUser and closes the screen; any
 * other completion leaves it open.
 */
package com.telnevio.echo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;

import com.telnevio.echo.classes.GetRequestUpdateBio;
import com.telnevio.echo.classes.GetResponseUpdateBio;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class BioActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    ProgressDialog progresDialogAsyncTask;

    TextInputEditText edBio;
    TextInputLayout ilBio;
    Button btnConfirm;

    /**
     * Applied twice: as the counter limit of the TextInputLayout and as a LengthFilter that stops
     * typing or pasting past 320 characters.
     */
    private final int MAX_LENGTH = 320;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);

        ilBio = (TextInputLayout) findViewById(R.id.ilBio);
        edBio = (TextInputEditText) findViewById(R.id.edBio);

        btnConfirm = (Button) findViewById(R.id.bio_btn_confirm);
        ilBio.setCounterMaxLength(MAX_LENGTH);

        edBio.setText(EchoApp.currentUser.getBio());
        edBio.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdateBio();
            }
        });

        // Runs after setContentView so the toolbar lookups in initView find their views.
        super.initView(getResources().getString(R.string.setting_header_title));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void doUpdateBio(){
        progresDialogAsyncTask = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the screen stays blocked until onTaskComplete or
        // onTaskError dismisses it.
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        GetRequestUpdateBio params = new GetRequestUpdateBio();
        params.idUser = EchoApp.currentUser.getId();
        params.bio = edBio.getText().toString().trim();
        RestService.getResponseService().putBio(this, this, params);
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        if (progresDialogAsyncTask != null){
            progresDialogAsyncTask.dismiss();
        }

        if (result instanceof  GetResponseUpdateBio){
            // Re-reads and trims the field rather than keeping the sent value; currentUser changes
            // only after the server answered with this response type.
            EchoApp.currentUser.setBio(edBio.getText().toString().trim());
            finish();
            EchoTransition.transitionOutToRight(this);
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null){
            progresDialogAsyncTask.dismiss();
        }

        String s = "";

        // Only a null result gets the generic alert; a non-null error result just dismisses the
        // dialog.
        if (result == null) s = getResources().getString(R.string.error_generic);

        if (s.length() > 0){
            EchoApp.showAlertError(this, s);
        }
    }
}
