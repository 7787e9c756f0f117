/*
 * Shows the message passed under the SendChallengeVideoService dialog-message extra and keeps the
 * layout's own text when the extra is absent. dismiss closes the screen through the back action.
 */
package com.telnevio.echo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setTitle("");

        String message = getIntent().getStringExtra("com.telnevio.echo.SendChallengeVideoService.intent_extra_dialog_message");
        if (message != null) {
            ((TextView) findViewById(R.id.tvMessage)).setText(message);
        }
    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler.
     */
    public void dismiss(View view) {
        onBackPressed();
    }
}
