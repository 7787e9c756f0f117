/*
 * Loads the withdrawal requirements and FAQs from RestService and lets the user confirm them.
 * onCreate shows the progress bar and starts the request. onTaskComplete fills the requirements
 * text, inflates one row per FAQ into llFaqs, hides the FAQ heading when the list is empty and
 * enables the agree button. agreeRequirements sets RESULT_OK before leaving, so the caller can
 * tell an agreement from a plain back press.
 */
package com.telnevio.echo;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevio.echo.classes.GetRequestIncomeInstruction;
import com.telnevio.echo.classes.GetResponseIncomeInstruction;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.models.Faq;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;

public class WithdrawalInstructionActivity extends AppCompatActivity implements AsyncTaskCompleteListener<IGetResponse> {

    /**
     * Visible from the start of the request until either callback runs.
     */
    ProgressBar pbProgress;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EchoTransition.transitionOutToBottom(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_instruction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView tvit = (TextView)findViewById(R.id.tvtitleHeader);
        tvit.setText(getString(R.string.withdrawal_instruction_header_title));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);

        getIncomeInstruction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the service to cancel the instruction request when the screen is destroyed.
        RestService.getResponseService().cancelGetIncomeInstructionTask();
    }

    private void getIncomeInstruction()
    {
        pbProgress.setVisibility(View.VISIBLE);

        RestService.getResponseService().getIncomeInstruction(this, this, new GetRequestIncomeInstruction());
    }

    /**
     * The View argument is unused. setResult must come before onBackPressed, which finishes the
     * activity and returns whatever result is set at that moment.
     */
    public void agreeRequirements(View view) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);

        // A null reply takes the error path, and a reply of any other type is ignored.
        if (response == null)
            onTaskError(null);
        else if (response instanceof GetResponseIncomeInstruction)
        {
            View btnAgree = findViewById(R.id.btnAgree);

            // The code enables this button only here, after a successful reply, and an error
            // leaves it as it was.
            btnAgree.setEnabled(true);

            GetResponseIncomeInstruction getResponseIncomeInstruction = (GetResponseIncomeInstruction) response;

            TextView tvRequirementsContent = (TextView)findViewById(R.id.tvRequirements);
            tvRequirementsContent.setText(getResponseIncomeInstruction.getRequirements());

            ArrayList<Faq> faqArrayList = getResponseIncomeInstruction.getFaqList();

            // An empty list adds no rows and hides the FAQ heading instead.
            if (faqArrayList.size() > 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                LinearLayout llFaqs = (LinearLayout) findViewById(R.id.llFaqs);

                for (int i = 0; i < faqArrayList.size(); i++) {
                    Faq faq = faqArrayList.get(i);

                    // Inflating against llFaqs without attaching gives the row LinearLayout params
                    // from its parent, and the margin code below copies those. The row itself is
                    // attached by addView.
                    View v = layoutInflater.inflate(R.layout.row_withdrawal_instruction_faq, llFaqs, false);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);

                    tvTitle.setText(faq.getTitle());
                    tvDescription.setText(faq.getDescription());

                    // Every FAQ after the first gets a top margin
                    if (i > 0) {
                        // Built from plain ViewGroup params, so only width and height carry over.
                        // setMargins then fixes left, right and bottom at 0 and converts 34 dp to
                        // pixels for the top.
                        LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(v.getLayoutParams());
                        tagLayoutParams.setMargins(0, EchoApp.getPixelFromDp(this, 34), 0, 0);
                        v.setLayoutParams(tagLayoutParams);
                    }

                    // Rows are appended in list order. The request is made once per onCreate, so
                    // llFaqs is filled once.
                    llFaqs.addView(v);
                }
            } else
            {
                View tvFaqsTitle = findViewById(R.id.tvFaqsTitle);

                tvFaqsTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        pbProgress.setVisibility(View.GONE);

        String errorMessage = getResources().getString(R.string.error_generic);

        // Error text is taken only from a GetResponseIncomeInstruction and only when non-empty.
        // Otherwise the generic message is shown.
        if (response != null && response instanceof GetResponseIncomeInstruction) {
            GetResponseIncomeInstruction getResponseIncomeInstruction = (GetResponseIncomeInstruction) response;

            if (getResponseIncomeInstruction.error != null && getResponseIncomeInstruction.error.length() > 0)
                errorMessage = getResponseIncomeInstruction.error;
        }

        EchoApp.showAlertError(this, errorMessage);
    }
}
