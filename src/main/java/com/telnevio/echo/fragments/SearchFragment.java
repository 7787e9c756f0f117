/*
 * Runs a search screen that keeps a word history, sends search requests and shows the results in
 * two side-by-side lists, videos and artists, switched by two tab buttons. A word typed with the
 * keyboard's search action goes through doSearch, which saves it as a comma-joined string under
 * "USER_WORDS" in a SharedPreferences file named by the app_version string. A word picked from the
 * history list skips that step, and both paths then go to the one-argument getSearch. Every server
 * reply, whether a first search, a further page or a follow change, comes back through
 * onTaskComplete, which picks its branch by the response's class. Result adapters are set to null
 * before each new word so that onTaskComplete builds them again, and isResult decides whether
 * onResume rebuilds the history view.
 */
package com.telnevio.echo.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.telnevio.echo.R;
import com.telnevio.echo.UserActivity;
import com.telnevio.echo.VideoActivity;
import com.telnevio.echo.adapter.AdapterSearch;
import com.telnevio.echo.adapter.UserAdapter;
import com.telnevio.echo.adapter.VideoAdapter;
import com.telnevio.echo.classes.GetRequestAddFollow;
import com.telnevio.echo.classes.GetRequestSearch;
import com.telnevio.echo.classes.GetRequestSearchType;
import com.telnevio.echo.classes.GetResponseAddFollow;
import com.telnevio.echo.classes.GetResponseSearch;
import com.telnevio.echo.classes.GetResponseSearchType;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.commons.EchoTransition;
import com.telnevio.echo.interfaces.AsyncTaskCompleteListener;
import com.telnevio.echo.interfaces.IGetResponse;
import com.telnevio.echo.interfaces.ISearchFragment;
import com.telnevio.echo.listeners.EndlessScrollListener;
import com.telnevio.echo.models.Followed;
import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Video;
import com.telnevio.echo.services.RestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends BaseFragment implements
		AsyncTaskCompleteListener<IGetResponse>, ISearchFragment {

	/**
	 * Host activity captured in onCreateView; used for resources, preferences, dialogs and
	 * starting activities.
	 */
	Activity act;
	EditText edSearch;
	ListView listView,listViewArtist,listViewVideo;
	RelativeLayout rlSearchNoWord,rlSearchSmart,rlSearchResultTab;
	AdapterSearch adapter;
	/**
	 * History shown in listView; once built, its last entry is the search_delete label, which
	 * every handler finds by lower-casing it, removing spaces and comparing the result with
	 * "deletesearch".
	 */
	ArrayList<String> words=new ArrayList<String>();;
	/**
	 * Screen width in pixels; the off-screen result list sits at this X, and the tab cursor is
	 * half of it wide.
	 */
	int widthScreen=0;
	LinearLayout lineCursor;
	Button btnVideo,btnArtist;
	ProgressDialog progresDialogAsyncTask;
	/**
	 * Set once the result tab has slid in or a result was opened, so that coming back from
	 * VideoActivity or UserActivity keeps the results on screen; onDetach clears it.
	 */
	Boolean isResult=false;
	int status=0 ; //0:Video,1:Artist
	ImageButton imgClear;
	VideoAdapter adapterVideo;
	UserAdapter adapterArtist,adapterBand;
	/**
	 * Target of the follow request in flight, read by updateFollowList when its response arrives,
	 * together with isAddFollow.
	 */
	int idUser=0;
	Boolean isAddFollow=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search, container,
				false);
		act = getActivity();
		isNoBack=false;
		
		lineCursor=(LinearLayout)view.findViewById(R.id.lineCursor);
		edSearch = (EditText)view.findViewById(R.id.ed_search);
		listView=(ListView)view.findViewById(R.id.listView);
		listViewVideo=(ListView)view.findViewById(R.id.listViewVideo);
		listViewArtist=(ListView)view.findViewById(R.id.listViewArtist);
		rlSearchNoWord=(RelativeLayout)view.findViewById(R.id.rlSearchNoWord);
		rlSearchSmart=(RelativeLayout)view.findViewById(R.id.rlSearchSmart);
		rlSearchResultTab=(RelativeLayout)view.findViewById(R.id.rlSearchResultTab);
		btnVideo=(Button)view.findViewById(R.id.btnSong);
		btnArtist=(Button)view.findViewById(R.id.btnArtist);
		imgClear=(ImageButton)view.findViewById(R.id.imgClear);
		
		//Get width of screen
		Display display=act.getWindowManager().getDefaultDisplay();
		Point size= new Point();
		display.getSize(size);
		widthScreen=size.x;
		
		ViewGroup.MarginLayoutParams margin=(ViewGroup.MarginLayoutParams)lineCursor.getLayoutParams();
		// Two tabs share the width, so the cursor covers half; on a 1080-pixel screen it is 540
		// wide.
		margin.width	=widthScreen/2;
		lineCursor.setLayoutParams(margin);
		
		btnVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnVideo.setTextColor(EchoApp.getColor(act, R.color.buttonBorderColor));
				btnArtist.setTextColor(EchoApp.getColor(act, R.color.text_color_fan));
				// Animates only when the artist list is on screen: on a 1080 screen the video list
				// slides from -1080 to 0 and the artist list from 0 to 1080. Otherwise the lists
				// are just snapped into place.
				if(status==1){
					ObjectAnimator video = ObjectAnimator.ofFloat(listViewVideo, "translationX", -(widthScreen),0);
					video.setDuration(500);
					video.start();
					ObjectAnimator artist = ObjectAnimator.ofFloat(listViewArtist, "translationX", 0,widthScreen);
					artist.setDuration(500);
					artist.start();
				}
				else{
					listViewVideo.setX(0);
					listViewArtist.setX(widthScreen);
				}
				moveCursor(btnVideo);
				status=0;
			}
		});
		
		btnArtist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnVideo.setTextColor(EchoApp.getColor(act, R.color.text_color_fan));
				btnArtist.setTextColor(EchoApp.getColor(act, R.color.buttonBorderColor));
				// Mirror of the video tab: the lists slide only when leaving the video tab, and
				// the video list ends at -width.
				if(status==0){
					ObjectAnimator video = ObjectAnimator.ofFloat(listViewVideo, "translationX",0, -(widthScreen));
					video.setDuration(500);
					video.start();
					ObjectAnimator artist = ObjectAnimator.ofFloat(listViewArtist, "translationX",widthScreen,0);
					artist.setDuration(500);
					artist.start();
				}
				else{
					listViewVideo.setX(widthScreen);
					listViewArtist.setX(0);
				}
				moveCursor(btnArtist);
				status=1;
			}
		});
		
		imgClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edSearch.setText("");
			}
		});
		
		
		
		listViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Set before leaving so that onResume on return does not park the result tab off
		    	// screen.
		    	isResult=true;
		    	Video video=adapterVideo.getItem(position);
		    	Intent i = new Intent(act,
				 		VideoActivity.class);
				i.putExtra("id_video", video.getId());
				act.startActivity(i);
				EchoTransition.transitionInFromRight(act);
		    }

		});
		
		listViewArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	isResult=true;
		    	User user=adapterArtist.getItem(position);
		    	Intent i = new Intent(act,
				 		UserActivity.class);
				i.putExtra("id_user", user.getId());
				startActivity(i);
				EchoTransition.transitionInFromRight(act);
		    }

		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 
				 //Get selection
				String selection =adapter.getItem(position);
				 // The delete entry wipes the history in memory, in the list and in preferences;
				 // any other entry searches that word.
				 if(selection.toLowerCase().replace(" ","").trim().equals("deletesearch")){
					 adapter=null;
					 listView.setVisibility(View.GONE);
					 rlSearchNoWord.setVisibility(View.VISIBLE);
					 words=new ArrayList<String>();
					 //Clear saved words in SharedPreferences
					 SharedPreferences pref = act.getSharedPreferences(
					 FacebookSdk.getApplicationContext().getResources().getString(R.string.app_version), 0); 
					 SharedPreferences.Editor editor = pref.edit();
					 editor.remove("USER_WORDS");
					 editor.commit();
				 }
				 else {
					 // As in doSearch, the lists are built fresh for this word.
					 status=0;
					 adapterBand=null;
					 adapterArtist=null;
					 adapterVideo=null;
					 getSearch(selection.trim());
				 }
				 
				 
			 }
		});
		
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the keyboard's search action starts a search; returning false for other
				// actions lets the default handling go on.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					doSearch(edSearch.getText().toString(), edSearch);
					return true;
				}
				return false;
			}
		});
		
		super.initView(view, getResources().getString(R.string.search_header_title), false);
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the flag makes the next onResume show the word history again instead of old
		// results.
		isResult=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(!isResult){
			// The result tab waits off screen to the right until a full search response slides it
			// in.
			rlSearchResultTab.setX(widthScreen);
			
			//Init ListView
			 SharedPreferences pref = act.getSharedPreferences(FacebookSdk.getApplicationContext()
					 .getResources().getString(R.string.app_version), 0); 
			 //Get previous words if exist
			 String words= pref.getString("USER_WORDS", "");
			 if(words.length()>0){
				 // The stored string is split on commas; for example "rock,jazz" becomes rock,
				 // jazz, then the delete label is appended.
				 String arrayWords[]=words.split(",");
				 this.words.clear();
				 for(int i=0;i<arrayWords.length;i++){
					 this.words.add(arrayWords[i]);
				 }
				 //Add delete all words
				 this.words.add(act.getResources().getString(R.string.search_delete));
				 adapter=new AdapterSearch(act, android.R.layout.simple_list_item_1, this.words);
				 listView.setAdapter(adapter);
				 listView.setVisibility(View.VISIBLE);
				 rlSearchNoWord.setVisibility(View.GONE);
			 }
			 else{
				 listView.setVisibility(View.GONE);
				 rlSearchNoWord.setVisibility(View.VISIBLE);
			 }
		}
		
		// Any result lists that already exist are redrawn when the fragment comes back.
		if(adapterVideo!=null)
			adapterVideo.notifyDataSetChanged();
		if(adapterArtist!=null)
			adapterArtist.notifyDataSetChanged();
		if(adapterBand!=null)
			adapterBand.notifyDataSetChanged();
		
	}

	
	private void doSearch(String word,EditText edSearch){
		
		// Only an empty string stops here; a word made only of spaces still goes on to the
		// request.
		if(word.length()==0)
			return;
		
		// Back to the video tab, with the adapters dropped so that onTaskComplete builds new lists
		// for this word rather than keeping the last word's ones.
		status=0;
		adapterBand=null;
		adapterArtist=null;
		adapterVideo=null;
		//hide keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(
			    Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
			
		//Test if word exist
		Boolean isExist=false;
		// Duplicates are found ignoring case and surrounding spaces, so an existing word is
		// neither added nor saved again.
		for(String w:words){
			if(w.toLowerCase().trim().equals(word.toLowerCase().trim())){
				isExist=true;
				break;
			}
		}
		//if not exist in ListView of previous word then add to it
		if(!isExist){
			// The new word lands after the delete entry: rock, delete plus jazz gives rock,
			// delete, jazz; the saved string skips the delete entry and becomes "rock,jazz".
			words.add(word.trim());
			adapter=new AdapterSearch(act, android.R.layout.simple_list_item_1, words);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			rlSearchNoWord.setVisibility(View.GONE);
			//Save words on SharedPreferences
			String newWord="";
			 for(String w:words){
				if(!w.toLowerCase().replace(" ","").trim().equals("deletesearch"))
					newWord+=w+",";
			}
			// Drops the trailing comma left by the loop, so "rock,jazz," becomes "rock,jazz".
			newWord=newWord.substring(0,newWord.length()-1);
			SharedPreferences.Editor editor = act.getSharedPreferences(
					 FacebookSdk.getApplicationContext().getResources().getString(R.string.app_version), 0).edit();
			 editor.putString("USER_WORDS",newWord);
			 editor.commit();
		}
		
		//Remove the delete entry
		 for(int i=0;i<words.size();i++){
			 if(words.get(i).toLowerCase().replace(" ", "").trim().equals("deletesearch")){
			     words.remove(i);
			     break;
			 }
		 }
		
		 //Add it again at the end
		 words.add(act.getResources().getString(R.string.search_delete));
		
			 
		getSearch(word.trim());
			 
		
	}
	
	 private void getSearch(String word){
		//Reset cursor width
		ViewGroup.MarginLayoutParams margin=(ViewGroup.MarginLayoutParams)lineCursor.getLayoutParams();
		// The cursor width is set again for each search, half the screen as in onCreateView.
		margin.width	=widthScreen/2;
		lineCursor.setLayoutParams(margin);
		//Dialog
		progresDialogAsyncTask=new ProgressDialog(act);
		progresDialogAsyncTask.setCancelable(false);
		progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.waitText));
		progresDialogAsyncTask.show();
		
		//Get Request; a next page of the earlier word still on its way is dropped, as its list is
		//built anew
		RestService.getResponseService().cancelGetSearchTypeTask();
		GetRequestSearch getRequestSearch=new GetRequestSearch();
		getRequestSearch.word=word;
		// Writes the word back into the box because the paging listeners read their word from
		// edSearch, not from this argument.
		edSearch.setText(word);
		// Passes this fragment as listener, so the reply comes back through onTaskComplete.
		RestService.getResponseService().getSearch(act, this, getRequestSearch);
}
	 
		/**
		 * Fetches one page of 20 for one kind of result: page 2 asks for offset 40 and limit 20.
		 * The type string is matched in onTaskComplete, where "v" is videos, "s" is artists and
		 * anything else is bands.
		 */
		private void getSearch(String word,int offset,String type) {
			 GetRequestSearchType getRequestSearchType=new GetRequestSearchType();
			 getRequestSearchType.word=word;
			 getRequestSearchType.limit=20;
			 getRequestSearchType.offset=offset*20;
			 getRequestSearchType.type=type;
			 RestService
			 .getResponseService().getSearchType(act,this,getRequestSearchType);
		}
		

	

	@Override
	public void onTaskComplete(IGetResponse result) {

		// The dialog is dismissed first, whichever reply arrived.
		if(progresDialogAsyncTask!=null)
			progresDialogAsyncTask.dismiss();
		
		if (result == null) {
			onTaskError(result);
		} else if(result instanceof GetResponseSearch && !(result instanceof GetResponseSearchType)){
			btnVideo.setTextColor(EchoApp.getColor(act, R.color.buttonBorderColor));
			btnArtist.setTextColor(EchoApp.getColor(act, R.color.text_color_fan));
			moveCursor(btnVideo);
			GetResponseSearch getResponseSearch = (GetResponseSearch) result;
			
			//Check if there are no results
				if(getResponseSearch.videos.size()==0 && getResponseSearch.artists.size()==0 && getResponseSearch.bands.size()==0)
					onTaskError(result);
				else{
					// Adapters are only built when null, and doSearch and the history click set
					// them to null before each new word.
					if(adapterVideo==null){
						adapterVideo=new VideoAdapter(act, android.R.layout.simple_list_item_1, getResponseSearch.videos);
						//Send array to adapter
						listViewVideo.setAdapter(adapterVideo);
						// The page number given by the scroll listener goes to the three-argument
						// getSearch with type "v".
						listViewVideo.setOnScrollListener(new EndlessScrollListener(20) {
							@Override
							public void onLoadMore(int page, int limit) {
								getSearch(edSearch.getText().toString(), page, "v");
							}

						});
					}
					
					if(adapterArtist==null){
						adapterArtist=new UserAdapter(act, android.R.layout.simple_list_item_1, getResponseSearch.artists,this);
						listViewArtist.setAdapter(adapterArtist);
						listViewArtist.setOnScrollListener(new EndlessScrollListener(20) {
							@Override
							public void onLoadMore(int page, int limit) {
								getSearch(edSearch.getText().toString(), page, "s");
							}

						});
					}
					
					// Matches status 0, set before the request: the video list is on screen and
					// the artist list is parked one screen width to the right.
					listViewArtist.setX(widthScreen);
					listViewVideo.setX(0);
					// The result tab slides in only the first time; after that isResult keeps it
					// in place.
					if(!isResult){
						ObjectAnimator tab = ObjectAnimator.ofFloat(rlSearchResultTab, "translationX",  widthScreen, 0);
						tab.setDuration(500);
						tab.start();
						isResult=true;
					}
					
				}
				
		}
		else if(result instanceof GetResponseSearchType){
			GetResponseSearchType getResponseSearchType = (GetResponseSearchType) result;
			// A page reply is appended to the adapter for its type; the notify line sits outside
			// the loop, so it runs once after all items are added.
			if(getResponseSearchType.type.equals("v")){
				for(int i=0;i<getResponseSearchType.videos.size();i++)
					adapterVideo.add(getResponseSearchType.videos.get(i));
					adapterVideo.notifyDataSetChanged();
			}
			else if(getResponseSearchType.type.equals("s")){
				for(int i=0;i<getResponseSearchType.artists.size();i++)
					adapterArtist.add(getResponseSearchType.artists.get(i));
					adapterArtist.notifyDataSetChanged();
			}
			else{
				for(int i=0;i<getResponseSearchType.bands.size();i++)
					adapterBand.add(getResponseSearchType.bands.get(i));
					adapterBand.notifyDataSetChanged();
			}
		}
		else if(result instanceof GetResponseAddFollow){
			updateFollowList();
		}
	}

	@Override
	public void onTaskError(IGetResponse result) {
		if(progresDialogAsyncTask!=null)
			progresDialogAsyncTask.dismiss();
		
		// A failed page load shows nothing; a null reply, an empty search or any other failure
		// shows the no-data alert.
		if(!(result instanceof GetResponseSearchType))
			EchoApp.showAlertError(act, act.getResources().getString(R.string.error_no_data));	
		
	}


	   private void moveCursor(Button btn){
		// Slides the cursor from where it is now to the X of the button that was pressed.
		ObjectAnimator anim = ObjectAnimator.ofFloat(lineCursor, "translationX", lineCursor.getX(), btn.getX());
		anim.setDuration(500);
		anim.start();
	}
	   
	   

	   //-----------------------------------Follow Functions-----------------------------------------------
	   
		@Override
		public void addFollow(int idUser) {
			// The id and direction are kept so that updateFollowList knows what to change when the
			// reply arrives.
			this.idUser=idUser;
			isAddFollow=true;
			//Dialog
			progresDialogAsyncTask=new ProgressDialog(act);
			progresDialogAsyncTask.setCancelable(false);
			progresDialogAsyncTask.setCanceledOnTouchOutside(false);
			progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
			progresDialogAsyncTask.show();
			
			GetRequestAddFollow getRequestAddFollow=new GetRequestAddFollow();
			// The current user is sent as the follower and the given id as the user being
			// followed.
			getRequestAddFollow.idUser=EchoApp.currentUser.getId();
			getRequestAddFollow.id=idUser;
			getRequestAddFollow.isAdd=true;
			RestService
			.getResponseService().putFollowUser(act,this,getRequestAddFollow);
		}

		@Override
		public void removeFollow(int idUser) {
			// Same request as addFollow with isAdd false; updateFollowList then removes the id
			// instead of adding it.
			this.idUser=idUser;
			isAddFollow=false;
			//Dialog
			progresDialogAsyncTask=new ProgressDialog(act);
			progresDialogAsyncTask.setCancelable(false);
			progresDialogAsyncTask.setCanceledOnTouchOutside(false);
			progresDialogAsyncTask.setMessage(getResources().getString(R.string.waitText));
			progresDialogAsyncTask.show();
			
			GetRequestAddFollow getRequestAddFollow=new GetRequestAddFollow();
			getRequestAddFollow.idUser=EchoApp.currentUser.getId();
			getRequestAddFollow.id=idUser;
			getRequestAddFollow.isAdd=false;
			RestService
			.getResponseService().putFollowUser(act,this,getRequestAddFollow);
		}
		
		/**
		 * Called from onTaskComplete after a follow change; it updates EchoApp.followed and saves
		 * the list as JSON in preferences.
		 */
		private void updateFollowList(){
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// cannot add or remove items.
			List<Followed> followList = new ArrayList<Followed>(Arrays.asList( EchoApp.followed));
			//Remove user if it was removed from follow list
			if(!isAddFollow){
				for(int i=0;i<followList.size();i++){
					// Only the first entry with a matching id is removed.
					if(followList.get(i).getId()==idUser){
						followList.remove(i);
						break;
					}
				}
			}
			else{
				 // The new entry carries only the id; no other field is set here.
				 Followed newFollow=new Followed();
				 newFollow.setId(idUser);
				 followList.add(newFollow);
			}
			
			//return it to followList 
			EchoApp.followed=new Followed[followList.size()];
			// toArray fills the array of exactly the list's size that was allocated just before.
			EchoApp.followed=followList.toArray(EchoApp.followed);
			
			 //save it in SharedPreferences
			 SharedPreferences pref = act.getSharedPreferences(
					 FacebookSdk.getApplicationContext().getResources().getString(R.string.app_version), 0); 
			 SharedPreferences.Editor editor = pref.edit();
			 Gson gson = new Gson();
			 // Saved under "followed" in the same preferences file as the search history.
			 String json = gson.toJson(EchoApp.followed);
			 editor.putString("followed", json); 
			 editor.commit();
			 
		}	  
}
