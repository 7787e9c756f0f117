/*
 * Lists a video's comments and posts new ones. onResume drops the adapter and asks RestService for
 * the first 20 comments. Each answer arrives in onTaskComplete, which builds the adapter on the
 * first non-empty page and appends the later pages that an endless scroll listener requests.
 * Sending posts the typed text, then clears the adapter and reloads from page 0, so the list is
 * rebuilt rather than patched. The video comes from the id_video extra or, when that is absent,
 * from EchoApp.currentVideoViewer, whose comment count this screen also updates.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telnevio.echo.adapter.CommentAdapter;
import com.telnevio.echo.classes.GetRequestComment;
import com.telnevio.echo.classes.GetRequestSendComment;
import com.telnevio.echo.classes.GetResponseComment;
import com.telnevio.echo.classes.GetResponseSendComment;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessScrollListener;
import com.telnevio.echo.services.RestService;

public class CommentActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {
    EditText edComment;
    ListView listView;
    CommentAdapter adapter;
    Button btnSend;
    /**
     * Shared by the first page load and by sending. Whichever comment-list answer comes next
     * dismisses it, so the dialog opened by sendComments stays up until the reloaded list arrives.
     */
    ProgressDialog progresDialogAsyncTask;
    RelativeLayout rlComment;
    int height=0;
    /**
     * -1 means no id_video extra was given. Every request then uses EchoApp.currentVideoViewer
     * instead, and only in that case is the viewer's comment count changed.
     */
    int videoId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Restores the saved session when none is loaded, since sendComments later reads
        // EchoApp.currentUser.
        if(!EchoApp.isLoggedUser())
            EchoApp.loadDataFromSharedPreferences(this);

        edComment = (EditText) findViewById(R.id.ed_comment);
        btnSend = (Button) findViewById(R.id.btnSend);
        listView = (ListView) findViewById(R.id.listViewComment);
        rlComment = (RelativeLayout) findViewById(R.id.rlComment);

        videoId = getIntent().getIntExtra("id_video", -1);

        super.initView(getResources().getString(R.string.comment_header_title));
        super.noAllCapsTitle();

        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        height = edComment.getHeight();
        // Together these make the field start at one line, grow with the text up to ten lines and
        // scroll inside itself past that. The enter key inserts a newline rather than firing an
        // editor action.
        edComment.setSingleLine(false);
        edComment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        edComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edComment.setLines(1);
        edComment.setMaxLines(10);
        edComment.setVerticalScrollBarEnabled(true);
        edComment.setMovementMethod(ScrollingMovementMethod.getInstance());
        edComment.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_INSET);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text sends nothing, but the keyboard below is hidden on every click.
                if(edComment.getText().length() > 0)
                {
                    sendComments();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(edComment.getWindowToken(),
                            0);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the adapter makes the next comment answer build a new adapter and scroll
        // listener, so returning to the screen reloads from the first page instead of appending to
        // the old list.
        adapter = null;
        getComments(true, 0, 20);
    }

    private void getComments(Boolean showProgress, int page, int limit)
    {
        if(showProgress) {
            // The list stays hidden until an answer with comments makes it visible. Later pages
            // skip this, so the shown list is not hidden while more load.
            listView.setVisibility(View.INVISIBLE);
            if (progresDialogAsyncTask == null) {
                progresDialogAsyncTask = new ProgressDialog(this);
                progresDialogAsyncTask.setCancelable(false);
                progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
                progresDialogAsyncTask.show();
            }
            else
                progresDialogAsyncTask.show();
        }

        GetRequestComment requestComment = new GetRequestComment();
        requestComment.idVideo = videoId != -1 ? videoId : EchoApp.currentVideoViewer.getId();
        requestComment.limit = limit;
        // Pages are zero-based: page 2 with limit 20 asks for offset 40, the 41st comment onward.
        requestComment.offset = page*limit;


        RestService service = RestService.getResponseService();
        service.getVideoComments(this, this, requestComment);
    }

    private void sendComments()
    {
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        GetRequestSendComment sendComment = new GetRequestSendComment();
        sendComment.idVideo = videoId != -1 ? videoId : EchoApp.currentVideoViewer.getId();
        sendComment.idUser = EchoApp.currentUser.getId();
        sendComment.message = edComment.getText().toString();

        RestService service = RestService.getResponseService();
        service.putVideoComments(this, this, sendComment);
    }


    @Override
    public void onTaskComplete(IGetResponse response) {
        if(response == null)
        {
            // A null answer is reported as the generic error.
            onTaskError(null);
        }
        else if(response instanceof GetResponseComment)
        {
            if(progresDialogAsyncTask != null)
                progresDialogAsyncTask.dismiss();
            GetResponseComment getResponseComment = (GetResponseComment)response;

            if(getResponseComment.comments.size() > 0) {

                // The first non-empty page creates the adapter and installs the endless scroll
                // listener, which passes its own page and limit back to getComments without the
                // progress dialog. Every later page is appended here.
                if (adapter == null) {
                    adapter = new CommentAdapter(this, android.R.layout.simple_list_item_1, ((GetResponseComment) response).comments);
                    listView.setAdapter(adapter);

                    listView.setOnScrollListener(new EndlessScrollListener(20) {
                        @Override
                        public void onLoadMore(int page, int limit) {
                            getComments(false, page, limit);
                        }
                    });
                } else {

                    for (int i = 0; i < getResponseComment.comments.size(); i++) {
                        adapter.add(getResponseComment.comments.get(i));
                    }

                    adapter.notifyDataSetChanged();
                }

                listView.setVisibility(View.VISIBLE);

                if(videoId == -1 && adapter.comments.size() > Integer.parseInt(EchoApp.currentVideoViewer.getNum_comment())) {
                    // The viewer's count is raised to the comments now held by the adapter; a
                    // count above one loaded page stays as it is.
                    EchoApp.currentVideoViewer.setNum_comment("" + adapter.comments.size());
                }
            }
            else
            {
                // An empty page hides the list only before anything has loaded. An empty later
                // page leaves the current list shown.
                if(adapter == null)
                    listView.setVisibility(View.INVISIBLE);
            }
        }
        else if (response instanceof GetResponseSendComment)
        {
            edComment.setText("");

            // The new comment is not inserted locally. The list is rebuilt from page 0, and the
            // dialog opened by sendComments closes when that reload answers.
            adapter = null;
            getComments(false, 0, 20);

            if(videoId == -1) {
                // Counts up by one per sent comment: a stored "4" becomes "5".
                int numberComment = Integer.parseInt(EchoApp.currentVideoViewer.getNum_comment());
                EchoApp.currentVideoViewer.setNum_comment("" + (++numberComment));
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        String alertError = "";

        // Only a null response produces a message. A non-null error response just closes the
        // dialog.
        if (response == null) {
            alertError = getResources().getString(R.string.error_generic);
        }
        if (alertError.length() > 0) {
            EchoApp.showAlertError(this, alertError);
        }
    }
}
