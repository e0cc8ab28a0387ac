/*
 * Loads one YouTube channel's videos from the YouTube Data API v3 search endpoint into a scrolling
 * list, one page of results per request. LoadVideos fetches the first page when the view is
 * created. loadMaisVideos appends the next page when EndlessScrollListener sees the end of the
 * list near, or when the refresh menu item is tapped. The tasks share pagina (the next page
 * token), videoLista (every row loaded so far) and the loading and refresh flags. onStop cancels a
 * running task and onStart starts one of the same kind again; tapping a row opens PlayerYouTube
 * for that video.
 */
package br.talnovik.nutricao.videos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;
import br.talnovik.nutricao.util.ConnectionDetector;
import br.talnovik.nutricao.util.JSONParser;
import br.talnovik.nutricao.util.ServiceHandler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosNutrFoco extends ListFragment {
	private static final String KEY_TITLE = "title";
	/**
	 * The hosting activity, captured in onCreateView; the tasks use it as their Context and to
	 * post work to the UI thread.
	 */
	FragmentActivity myApp;
	private ProgressBar bar,barLista;
	private AsyncTask<String, String, String> vTask;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Grows across pages and is never cleared, so each new adapter shows every row loaded so far;
	 * each map is keyed by the TAG_ constants.
	 */
	ArrayList<HashMap<String, String>> videoLista;
	TextView Info,txtNet;
	JSONArray videos = null;

	static final String TAG_ITEMS = "items";
	static final String TAG_TITULO = "title";
	static final String TAG_DESC = "description";
	static final String TAG_IMG = "thumbnails";
	static final String TAG_ID = "";
	static final String TAG_ID_VIDEO = "videoId";
	static final String TAG_PAGINA = "nextPageToken";
	
	/**
	 * pagina holds the nextPageToken of the last response; empty means either that no page has
	 * loaded yet or that the last page was reached, and the menu and scroll loads refuse to run
	 * while it is empty.
	 */
	String pagina = "",
		   qtd = "10",        // quantidade de videos por pagina
		   canal = "UCtAnHBf4tJY0-dVzIlrNAEA",
		   part = "snippet,id",
		   order = "date";
	static String key = "YOUR_API_KEY";
	VideosAdapter adapter;
	MenuItem refreshItem;
	/**
	 * refresh decides whether the menu shows a spinner or the refresh icon; loading is true while
	 * a page is pending and stays true until the list has grown, so the scroll listener starts no
	 * second request meanwhile.
	 */
	private boolean refresh = false, loading = true;
	// load cut short by onStop, started again by onStart
	private boolean interrompido = false;
	private static String url;
	ConnectionDetector cd;
	View v;
	ListView listview;
	
	
	/**
	 * Keeps the title in the arguments bundle under KEY_TITLE, so the framework can restore it
	 * when it recreates the fragment.
	 */
	public static VideosNutrFoco newInstance(String title) {
		VideosNutrFoco fragment = new VideosNutrFoco();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                     Bundle savedInstanceState) {
		
		myApp = getActivity();
		cd = new ConnectionDetector(myApp.getApplicationContext());
		v = inflater.inflate(R.layout.videoslista, container, false);
		
    	setHasOptionsMenu(true);
    	
		final AdView adView = (AdView) v.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // The banner stays hidden until onAdLoaded fires, so a failed ad leaves no empty space
        // above the list.
        adView.setVisibility(View.GONE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	adView.setVisibility(View.VISIBLE);
            }
        });
		
		videoLista = new ArrayList<HashMap<String, String>>();
		// A new list starts again from the first page.
		pagina = "";
		
		bar = (ProgressBar) v.findViewById(R.id.progressBar);
    	barLista = (ProgressBar) v.findViewById(R.id.progressBarLista);
    	listview = (ListView) v.findViewById(android.R.id.list);
    	
    	Info = (TextView)v.findViewById(R.id.txtNet);
    	// Retry path for the offline message: with a connection it hides the message and runs the
    	// first-page load again; without one it only shows a toast.
    	Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get Internet status
				if(!cd.isConnectingToInternet()){
			   		Toast.makeText(myApp, R.string.action_internet, Toast.LENGTH_LONG).show();
				}else{
					setRefresh(true);
					Info.setVisibility(View.GONE);
					vTask = (AsyncTask<String, String, String>) new LoadVideos().execute();
				}
			}
		});
        
        listview.setOnScrollListener(new EndlessScrollListener());
    	
    	bar.setVisibility(View.VISIBLE);
        // Offline start: the list and spinner are hidden and the message shown, but LoadVideos
        // below still runs; its onPostExecute makes the list visible only if a connection exists
        // by then.
        if(!cd.isConnectingToInternet()){
           setRefresh(false);
           bar.setVisibility(View.GONE);
           Info.setVisibility(View.VISIBLE);
           listview.setVisibility(View.GONE);
        }
        else{
           setRefresh(true);
        }
    	
    	vTask = (AsyncTask<String, String, String>) new LoadVideos().execute();
    	
    	return v;
	}
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		// Runs again after every setRefresh, because invalidateOptionsMenu rebuilds the menu; the
		// refresh flag at that moment picks a spinner action view or the static icon.
		refreshItem = menu.add(0, R.id.menu_refresh, 1, "Atualizar");
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (refresh) {
			refreshItem.setActionView(R.layout.l_progress);
		} else {
			refreshItem.setIcon(R.drawable.ic_menu_refresh_holo_dark);
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// get Internet status
			if(!cd.isConnectingToInternet()){
		   		Toast.makeText(getActivity(), R.string.action_internet,
		   			           Toast.LENGTH_LONG).show();
			}else{
				// An empty token cannot request a next page, so the user only gets a toast
				// instead.
				if(pagina.toString().equals(""))Toast.makeText(getActivity(), R.string.loadvideos,
			               Toast.LENGTH_SHORT).show();
				else {
					vTask = new loadMaisVideos().execute();
					setRefresh(true);
				 }
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Needs the fragment to be attached, since getActivity() is dereferenced to redraw the menu.
	 */
	public void setRefresh(boolean actionRefresh) {
		refresh = actionRefresh;
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		vTask.cancel(true);
	}
	
	@Override
	public void onStop() {
		// Remembers whether a load was cut off, so that onStart knows whether to start it again.
		interrompido = vTask.getStatus() == AsyncTask.Status.RUNNING;
		vTask.cancel(true);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (interrompido) {
			interrompido = false;
			// Starts a new task of the same kind as the cancelled one; it requests again with the
			// current pagina, so an interrupted first load begins at page one again.
			vTask = vTask instanceof LoadVideos ? new LoadVideos().execute() : new loadMaisVideos().execute();
		}
	}
    
    class LoadVideos extends AsyncTask<String, String, String> {

    	@Override
         protected void onPreExecute() {
            super.onPreExecute();
            setRefresh(true);
         }
    	
    	
		@Override  
		protected String doInBackground(String... args) {
			ServiceHandler sh = new ServiceHandler();
        	
	        // With pagina empty the pageToken parameter is blank and the API returns the first
	        // page; qtd "10" becomes maxResults=10.
	        VideosNutrFoco.url = "https://www.googleapis.com/youtube/v3/" +
	        					  "search?channelId=" + canal +
	        					  "&part=" + part +
	        					  "&order=" + order +
	        					  "&type=video" +
	        					  "&maxResults=" + qtd +
	        					  "&pageToken=" + pagina +
	        					  "&key=" + key;
	        
	        String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
	        
			
			// A null response adds no rows, but onPostExecute still runs and hides the spinner.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					VideosNutrFoco.this.videos = jsonObj.getJSONArray(TAG_ITEMS);                  
					for (int i = 0; i < videos.length(); i++) {
						JSONObject c = VideosNutrFoco.this.videos.getJSONObject(i);

						JSONObject snippet = c.getJSONObject("snippet");
						JSONObject thumbneil = snippet.getJSONObject("thumbnails");
						JSONObject def = thumbneil.getJSONObject("medium");
						JSONObject idJSON = c.getJSONObject("id");
						
						// Storing each json item in variable
						String id = idJSON.getString("videoId");
						String thumbnail = def.getString("url");
						String titulo = snippet.getString(TAG_TITULO);
						String desc = snippet.getString(TAG_DESC);
						// The last page has no nextPageToken, so pagina becomes empty and further
						// loads stop; the same value is written once for each item.
						try {
						   pagina = jsonObj.getString(TAG_PAGINA);
						}
						catch (JSONException x) {
					  	   pagina = "";  
					    }  
						
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_TITULO, titulo);
						map.put(TAG_IMG, thumbnail);
						map.put(TAG_ID_VIDEO, id);
						map.put(TAG_DESC, desc);
						map.put(TAG_PAGINA, pagina);

						// adding HashList to ArrayList
						videoLista.add(map);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			}
			return null; 
		}

		@Override  
		protected void onPostExecute(final String theResult) {
			// onPostExecute already runs on the UI thread, so the views can be changed here.
			bar.setVisibility(View.GONE);
			setRefresh(false);
			
			myApp.runOnUiThread(new Runnable(){
				@Override
				public void run() {
				     	listview = (ListView)v.findViewById(android.R.id.list);
				     	if(cd.isConnectingToInternet())listview.setVisibility(View.VISIBLE);
	
						// Adiciona a lista no Adapter
						adapter = new VideosAdapter(myApp, videoLista);
						listview.setAdapter(adapter);
				
						// selecting single ListView item
					    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									                int position, long id) {
								
								String titulo = ((TextView) view.findViewById(R.id.userVideoTitleTextView)).getText().toString();
								String descricao = ((TextView) view.findViewById(R.id.userVideoDescTextView)).getText().toString();
								String video_id = ((TextView) view.findViewById(R.id.userVideoIdTextView)).getText().toString();
								 
								// Starting new intent
								Intent in = new Intent(myApp.getApplicationContext(),
										PlayerYouTube.class);
								// Sending video id to Player
								in.putExtra("video_id", video_id);
								in.putExtra("video_desc", descricao);
								in.putExtra("video_title", titulo);
								// NO_HISTORY removes the player from the back stack once the user
								// leaves it.
								in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(in);  
								}
								});
					}
			});
		}
    }
    
    
    private class loadMaisVideos extends AsyncTask<String, String, String> {

    	@Override
         protected void onPreExecute() {
    		barLista.setVisibility(View.VISIBLE);
    		setRefresh(true);
         }
    	
    	
		@Override  
		protected String doInBackground(String... args) {
			ServiceHandler sh = new ServiceHandler();
        	
	        VideosNutrFoco.url = "https://www.googleapis.com/youtube/v3/" +
		        "search?channelId=" + canal + 
		        "&part=" + part +
		        "&order=" + order +
		        "&type=video" +
		        "&maxResults=" + qtd + 
		        "&pageToken=" + pagina +
		        "&key=" + key;
	        
	        String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
	        
	        // no further page: discard the response
	        if (pagina.toString().equals("")) {
	        	loading = true;
	        	jsonStr = null;
	        }
	        
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					videos = jsonObj.getJSONArray(TAG_ITEMS);                   
					for (int i = 0; i < videos.length(); i++) {
						JSONObject c = videos.getJSONObject(i);

						JSONObject snippet = c.getJSONObject("snippet");
						JSONObject thumbneil = snippet.getJSONObject("thumbnails");
						JSONObject def = thumbneil.getJSONObject("medium");
						JSONObject idJSON = c.getJSONObject("id");
						
						// Storing each json item in variable
						String id = idJSON.getString("videoId");
						String thumbnail = def.getString("url");
						String titulo = snippet.getString(TAG_TITULO);
						String desc = snippet.getString(TAG_DESC);
						try {
							pagina = jsonObj.getString(TAG_PAGINA);
						}
						catch (JSONException x) {
					  	  pagina = "";  
						}
						
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_ID, thumbnail);
						map.put(TAG_TITULO, titulo);
						map.put(TAG_IMG, thumbnail);
						map.put(TAG_ID_VIDEO, id);
						map.put(TAG_DESC, desc);
						map.put(TAG_PAGINA, pagina);

						// adding HashList to ArrayList
						videoLista.add(map);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			}
			return null; 
		}

		@Override  
		protected void onPostExecute(String theResult) {
		  	
			myApp.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					setRefresh(false);
				    // Runs after each next-page load, whether or not rows were added, and turns
				    // the spinner at the foot of the list off again.
				    barLista.setVisibility(View.GONE);
				    // The new adapter resets the scroll position, so the first visible row is
				    // saved here. If row 7 was on top, the list reopens with row 7 at the top.
				    int i = listview.getFirstVisiblePosition();
					
					// update UI de volta no UI thread
					adapter = new VideosAdapter(myApp, videoLista);
					listview.setAdapter(adapter);
					listview.setSelectionFromTop(i, 0);
				}
			});
		}
    }
    
    /**
     * Asks for the next page when the last rows of the list come into view; it only starts a
     * request when pagina is non-empty and a connection exists.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener { 
        private int visibleThreshold = 1;
        private int currentPage = 0;
        private int previousTotal = 0;
        
        public EndlessScrollListener() { }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // While a load is pending, the list only counts as updated once totalItemCount exceeds
            // the total it had before: for example previousTotal 0 and a first page of 10 rows
            // gives loading false and previousTotal 10.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // Fires when at most visibleThreshold rows remain below the visible ones: with 10
            // rows, 6 visible and the first visible at 3, 10 - 6 = 4 <= 3 + 1, so the next page is
            // requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !pagina.toString().equals("") && cd.isConnectingToInternet()) {
            	vTask = new loadMaisVideos().execute();
                // Setting the flag at once stops the scroll events that follow from starting
                // duplicate requests before this one adds rows.
                loading = true;
            }
           
        } 

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
    }
}
