/*
 * Lists the users who clapped one video, whose id comes from the id_video extra, and lets the user
 * follow or unfollow them. Pages of 20 are fetched through RestService with this activity as
 * listener: the first page builds the adapter and attaches an endless-scroll listener, later pages
 * are appended. addFollow and removeFollow record the target id and direction in fields, and when
 * a GetResponseAddFollow arrives, updateFollowList applies that change to EchoApp.followed and
 * saves it as JSON in SharedPreferences.
 */
package com.telnevio.echo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telnevio.echo.adapter.UserClapAdapter;
import com.telnevio.echo.classes.GetRequestAddFollow;
import com.telnevio.echo.classes.GetRequestClapUserVideo;
import com.telnevio.echo.classes.GetResponseAddFollow;
import com.telnevio.echo.classes.GetResponseClapUserVideo;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.listeners.EndlessScrollListener;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClapListActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    ProgressDialog progresDialogAsyncTask;

    ListView listView;
    /**
     * Stays 0 when the Intent has no extras.
     */
    int idVideo = 0;
    UserClapAdapter adapter;

    /**
     * Set by addFollow or removeFollow and read when the follow response arrives; a second call
     * before then overwrites the first one's values.
     */
    Boolean isAddFollow = false;
    int idUser = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clap_list);

        if (!EchoApp.isLoggedUser()){
            EchoApp.loadDataFromSharedPreferences(this);
        }

        listView = (ListView) findViewById(R.id.listView);

        super.initView(getResources().getString(R.string.claps_header_title), false);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            idVideo = extras.getInt("id_video");
        }

        // First page (offset 0, 20 rows) with the blocking dialog; later pages come from the
        // scroll listener without it.
        getClapUser(true, 0,20);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws existing rows each time the screen returns; nothing is fetched again.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void getClapUser(Boolean isShowDialog, int page, int resultsPerPage){
        if (isShowDialog){
            progresDialogAsyncTask = new ProgressDialog(this);
            progresDialogAsyncTask.setCancelable(false);
            progresDialogAsyncTask.setCanceledOnTouchOutside(false);
            progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
            progresDialogAsyncTask.show();
        }

        GetRequestClapUserVideo param = new GetRequestClapUserVideo();
        param.idVideo = idVideo;
        // Page is zero-based: page 2 with 20 per page gives offset 40 and limit 20, rows 41 to 60.
        param.offset = page*resultsPerPage;
        param.limit = resultsPerPage;

        RestService.getResponseService().getClapVideo(this, this, param);
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        if (progresDialogAsyncTask != null){
            progresDialogAsyncTask.dismiss();
        }

        // The dialog is dismissed for every response, including dialog-less page loads, before the
        // result is dispatched by type.
        if (result == null) {
            onTaskError(result);
        }else if (result instanceof  GetResponseAddFollow){
            updateFollowList();
        }else if (result instanceof  GetResponseClapUserVideo){
            // Later pages are added row by row to the existing adapter; the list and scroll
            // listener are set up only once, on the first response.
            if (adapter != null){
                for(int i = 0; i< ((GetResponseClapUserVideo) result).users.size(); i++){
                    adapter.add(((GetResponseClapUserVideo) result).users.get(i));
                }
                adapter.notifyDataSetChanged();
            }else{
                adapter = new UserClapAdapter(this, android.R.layout.simple_list_item_1,
                        ((GetResponseClapUserVideo) result).users);

                listView.setAdapter(adapter);
                // The page and limit given to onLoadMore go straight into getClapUser without the
                // dialog.
                listView.setOnScrollListener(new EndlessScrollListener(20) {
                    @Override
                    public void onLoadMore(int page, int limit) {
                        getClapUser(false, page, limit);
                    }
                }
                );
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null){
            progresDialogAsyncTask.dismiss();
        }

        // Only follow failures are shown; a failed or null page load just stops the spinner.
        if (result instanceof GetResponseAddFollow){
            EchoApp.showAlertError(this, getResources().getString(R.string.error_generic));
        }
    }

    public void addFollow(int idFollow){
        this.idUser = idFollow;
        isAddFollow = true;

        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        GetRequestAddFollow params = new GetRequestAddFollow();
        params.idUser = EchoApp.currentUser.getId();
        params.id = idFollow;
        // true asks the server to follow; removeFollow sends the same request with false.
        params.isAdd = true;

        RestService.getResponseService().putFollowUser(this, this, params);
    }

    public void removeFollow(int idFollow){

        this.idUser = idFollow;
        isAddFollow = false;

        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
        progresDialogAsyncTask.show();

        GetRequestAddFollow params = new GetRequestAddFollow();
        params.idUser = EchoApp.currentUser.getId();
        params.id = idFollow;
        params.isAdd = false;

        RestService.getResponseService().putFollowUser(this, this, params);
    }

    private void updateFollowList(){
        // Arrays.asList is fixed size, so it is copied into an ArrayList that can grow and shrink.
        List<Followed> list = new ArrayList<Followed>(Arrays.asList(EchoApp.followed));

        if (!isAddFollow){
            for(int i = 0; i<list.size(); i++){
                Followed selectedFollow = list.get(i);
                // Removes only the first entry with a matching id; the loop stops right after, so
                // any later duplicates stay.
                if (selectedFollow.getId() == idUser){
                    list.remove(i);
                    break;
                }
            }
        }else{
            // Appended with only its id set; an id already present ends up listed twice.
            Followed followed = new Followed();
            followed.setId(idUser);
            list.add(followed);
        }

        EchoApp.followed = new Followed[list.size()];
        // toArray fills the pre-sized array since the sizes match, so EchoApp.followed holds
        // exactly the updated list.
        EchoApp.followed = list.toArray(EchoApp.followed);
        SharedPreferences prefs = this.getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_version), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved as JSON under the key followed in preferences named by the app_version string;
        // commit writes synchronously before returning.
        editor.putString("followed", new Gson().toJson(EchoApp.followed));
        editor.commit();
    }
}
