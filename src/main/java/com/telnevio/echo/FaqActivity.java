/*
 * Loads the FAQ entries from the server each time the screen resumes and shows them in a ListView.
 * getFaqs hides the list and shows a blocking dialog before sending the request; onTaskComplete
 * closes the dialog and, for a non-empty reply, installs a new adapter and reveals the list. A
 * null reply goes to onTaskError, which shows the generic error alert.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telnevio.echo.adapter.FaqAdapter;
import com.telnevio.echo.classes.GetRequestFaq;
import com.telnevio.echo.classes.GetResponseFaq;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.services.RestService;

public class FaqActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    FaqAdapter adapter;
    ListView listView;
    ProgressDialog progresDialogAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        listView = (ListView) findViewById(R.id.listView);
        super.initView(getResources().getString(R.string.faq_header_title), false);
    }

    /**
     * Loading in onResume refreshes the list every time the user comes back to this screen, not
     * only on first open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFaqs();
    }

    private void getFaqs() {
        listView.setVisibility(View.INVISIBLE);
        // A dialog still up from an earlier resume is closed before the new one.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();
        GetRequestFaq getRequestFaq = new GetRequestFaq();
        RestService.getResponseService().getFaq(this, this, getRequestFaq);
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        // A null reply is reported as an error; the instanceof check below is then false, so
        // nothing else runs.
        if (response == null) {
            onTaskError(response);
        }
        if (response instanceof GetResponseFaq) {
            if (progresDialogAsyncTask != null) {
                progresDialogAsyncTask.dismiss();
            }
            GetResponseFaq getResponseFaq = (GetResponseFaq) response;
            if (getResponseFaq.faqs.size() > 0) {
                // Each non-empty response, refreshes included, replaces the list's contents.
                adapter = new FaqAdapter(this, android.R.layout.simple_list_item_1, getResponseFaq.faqs);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            } else {
                // Either way an empty reply leaves the list as getFaqs left it, hidden.
                if (adapter == null) {
                    listView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        String error = "";

        error = getResources().getString(R.string.error_generic);

        if (error.length() > 0) {
            EchoApp.showAlertError(this, error);
        }
    }
}
