/*
 * Shows a list of playlist videos fetched page by page from the YouTube Data API playlistItems
 * endpoint, and opens PlayerYouTube for a tapped row. onCreateView builds the views and starts
 * LoadVideos for the first page. Later pages come from loadMaisVideos, which the
 * EndlessScrollListener starts near the end of the list and the refresh menu item can also start.
 * Both tasks append rows to the shared videoLista and store the response's next-page token in
 * pagina. The shared loading flag keeps the scroll listener from asking again until the list has
 * grown, and the refresh flag decides whether the menu shows a spinner or an icon.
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

public class VideosDicas extends ListFragment {
	/**
	 * Appended as the key query parameter of every request URL.
	 */
	static String key = "YOUR_API_KEY";

	static final String TAG_ITEMS = "items";
	JSONParser jsonParser = new JSONParser();
	JSONArray videos = null;
	private ProgressBar bar;
	private ProgressBar barLista;

	TextView Info;
	/**
	 * Next-page token from the last response; it is empty before the first load and after the last
	 * page, and the menu and the scroll listener both treat empty as nothing more to fetch.
	 */
	String pagina = "";
	/**
	 * Sent as maxResults, so each request asks for at most 10 items.
	 */
	String qtd = "10";
	String lista = "PL7khAzK6Gt57msIv024PJemBo4BK6xTQI";
	String part = "snippet,id";
	String order = "date";

	private AsyncTask<String, String, String> vTask;

	// JSON Node names
	static final String TAG_PAGINA = "nextPageToken";
	static final String TAG_TITULO = "title";
	static final String TAG_ID = "";
	static final String TAG_IMG = "thumbnails";
	static final String TAG_DESC = "description";
	static final String TAG_ID_VIDEO = "videoId";

	private static final String KEY_TITLE = "title";

	/**
	 * Rebuilt on the background thread just before each request.
	 */
	private static String url;

	ListView listview;
	VideosAdapter adapter;

	ConnectionDetector cd;

	/**
	 * Rows appended by both tasks and handed to a new VideosAdapter after each load; each map
	 * holds the title, thumbnail URL, video id, description and the page token current when it was
	 * parsed.
	 */
	ArrayList<HashMap<String, String>> videoLista;

	private boolean refresh = false;

	/**
	 * Starts true so the scroll listener waits until the first page raises the item count above
	 * zero before it may ask for more.
	 */
	private boolean loading = true;

	// load cut short by onStop, started again by onStart
	private boolean interrompido = false;

	FragmentActivity myApp;
	View v;

	TextView txtNet;

	MenuItem refreshItem;

	/**
	 * Stores the given title in the fragment arguments under KEY_TITLE.
	 */
	public static VideosDicas newInstance(String title) {
		VideosDicas frag = new VideosDicas();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApp = getActivity();

		cd = new ConnectionDetector(myApp.getApplicationContext());

		v = inflater.inflate(R.layout.videoslista, container, false);

		setHasOptionsMenu(true);

		final AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

		// The ad view stays hidden until onAdLoaded fires, so no empty space is shown when no ad
		// arrives.
		adView.setVisibility(View.GONE);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		// Each new view gets a fresh list, so rows from an earlier view are not shown a second
		// time.
		videoLista = new ArrayList<HashMap<String, String>>();
		// A new list starts again from the first page.
		pagina = "";

		bar = (ProgressBar) v.findViewById(R.id.progressBar);

		barLista = (ProgressBar) v.findViewById(R.id.progressBarLista);
		listview = (ListView) v.findViewById(android.R.id.list);

		Info = (TextView) v.findViewById(R.id.txtNet);

		Info.setOnClickListener(new View.OnClickListener() {

			// Tapping the no-connection text retries the first page once a connection exists;
			// otherwise it only shows a toast.
			public void onClick(View v) {

				if (cd.isConnectingToInternet() == false) {
					Toast.makeText(myApp, R.string.action_internet,
							Toast.LENGTH_LONG).show();
				} else {
					setRefresh(true);
					Info.setVisibility(View.GONE);
					vTask = new LoadVideos().execute();

				}
			}
		});

		listview.setOnScrollListener(new EndlessScrollListener());

		bar.setVisibility(View.VISIBLE);

		// Offline, the spinner and list are hidden and the no-connection text is shown in their
		// place.
		if (cd.isConnectingToInternet() == false) {
			setRefresh(false);
			bar.setVisibility(View.GONE);
			Info.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);

		} else
			setRefresh(true);

		vTask = new LoadVideos().execute();

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Rebuilt on every invalidateOptionsMenu call from setRefresh, so the refresh flag picks a
		// progress view or the plain icon.
		refreshItem = menu
				.add(0, R.id.menu_refresh, 1, "Atualizar");

		refreshItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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

			if (cd.isConnectingToInternet() == false) {
				Toast.makeText(getActivity(), R.string.action_internet,
						Toast.LENGTH_LONG).show();
			} else {
				// An empty token means either the first page has not arrived or the last page was
				// reached, so a toast is shown instead of a request.
				if (pagina.toString().equals("")) {
					Toast.makeText(getActivity(), R.string.loadvideos,
							Toast.LENGTH_SHORT).show();

				} else {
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
	 * Stores the flag, then invalidates the menu so onCreateOptionsMenu redraws the item to match.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
		getActivity().invalidateOptionsMenu();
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

			// With pagina empty the URL ends in "&pageToken=&key=...", which asks for the first
			// page.
			url = "https://www.googleapis.com/youtube/v3/playlistItems?part="
					+ part + "&playlistId=" + lista + "&maxResults=" + qtd
					+ "&pageToken=" + pagina + "&" + "key=" + key;
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

			// A null response adds no rows, but onPostExecute still runs and sets the adapter.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					videos = jsonObj.getJSONArray(TAG_ITEMS);

					// looping through all videos
					for (int i = 0; i < videos.length(); i++) {
						JSONObject c = videos.getJSONObject(i);

						JSONObject d = c.getJSONObject("snippet");
						JSONObject e = d.getJSONObject(TAG_IMG);
						JSONObject f = e.getJSONObject("medium");
						JSONObject id = d.getJSONObject("resourceId");

						// Storing each json item in variable
						String contentId = id.getString("videoId");

						String img = f.getString("url");
						String title = d.getString(TAG_TITULO);
						String desc = d.getString(TAG_DESC);

						try {
							// Read inside the loop, so a response with zero items leaves pagina
							// unchanged; a last page without nextPageToken makes getString throw
							// and sets pagina to empty.
							pagina = jsonObj.getString(TAG_PAGINA);
						} catch (JSONException ex) {
							pagina = "";
						}

						// Adding each item to HashMap key =>value
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(KEY_TITLE, title);
						map.put(TAG_IMG, img);
						map.put(TAG_ID_VIDEO, contentId);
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
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);
			setRefresh(false);

			myApp.runOnUiThread(new Runnable() {
				public void run() {

					listview = (ListView) v.findViewById(android.R.id.list);

					if (cd.isConnectingToInternet()) {
						listview.setVisibility(View.VISIBLE);

					}

					// Getting adapter by passing VideoLista ArrayList
					adapter = new VideosAdapter(myApp, videoLista);

					listview.setAdapter(adapter);
					// The click handler reads title, description and id back from the row's
					// TextViews, not from videoLista, so the adapter must fill those three views.
					getListView().setOnItemClickListener(
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									String title = ((TextView) view
											.findViewById(R.id.userVideoTitleTextView))
											.getText().toString();

									String desc = ((TextView) view
											.findViewById(R.id.userVideoDescTextView))
											.getText().toString();

									String videoID = ((TextView) view
											.findViewById(R.id.userVideoIdTextView))
											.getText().toString();

									Intent intent = new Intent(
											myApp.getApplicationContext(),
											PlayerYouTube.class);

									intent.putExtra("video_id", videoID);
									intent.putExtra("video_desc", desc);
									intent.putExtra("video_title", title);
									// With NO_HISTORY the player is not kept in the back stack
									// once the user leaves it.
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);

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

			url = "https://www.googleapis.com/youtube/v3/playlistItems?part="
					+ part + "&playlistId=" + lista + "&maxResults=" + qtd
					+ "&pageToken=" + pagina + "&" + "key=" + key;
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

			// No further page: discard the response
			if (pagina.toString().equals("")) {
				// Setting loading here makes the scroll listener wait for the list to grow before
				// asking again.
				loading = true;
				jsonStr = null;
			}

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					videos = jsonObj.getJSONArray(TAG_ITEMS);

					// looping through all videos
					for (int i = 0; i < videos.length(); i++) {
						JSONObject c = videos.getJSONObject(i);

						JSONObject d = c.getJSONObject("snippet");
						JSONObject e = d.getJSONObject(TAG_IMG);
						JSONObject f = e.getJSONObject("medium");
						JSONObject id = d.getJSONObject("resourceId");

						// Storing each json item in variable
						String contentId = id.getString("videoId");

						String img = f.getString("url");
						String title = d.getString(TAG_TITULO);
						String desc = d.getString(TAG_DESC);

						try {
							pagina = jsonObj.getString(TAG_PAGINA);
						} catch (JSONException ex) {
							pagina = "";
						}

						// Adding each item to HashMap key =>value
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_ID, img);
						map.put(KEY_TITLE, title);
						map.put(TAG_IMG, img);
						map.put(TAG_ID_VIDEO, contentId);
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
		protected void onPostExecute(String result) {

			myApp.runOnUiThread(new Runnable() {
				public void run() {

					// Updating parsed JSON data into ListView
					setRefresh(false);
					barLista.setVisibility(View.GONE);
					// Replacing the adapter moves the list back to the top, so the first visible
					// row is saved and restored below.
					int position = listview.getFirstVisiblePosition();
					adapter = new VideosAdapter(myApp, videoLista);

					listview.setAdapter(adapter);
					// Setting new scroll position
					listview.setSelectionFromTop(position, 0);

				}
			});

		}

	}

	/**
	 * Worked case: loading starts true; after the first page totalItemCount 10 exceeds
	 * previousTotal 0, so loading turns false and previousTotal becomes 10. With visibleItemCount
	 * 6 and firstVisibleItem 3, 10 - 6 = 4 is at most 3 + 1 = 4, so loadMaisVideos starts and
	 * loading stays true until the total passes 10.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// / The minimum amount of items to have below your current scroll
		// position
		// / before loading more.
		private int visibleThreshold = 1;

		// / The current offset index of data you have loaded
		private int currentPage = 0;

		// / The total number of items in the dataset after the last load
		private int previousTotal = 0;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only a grown item count clears loading, so a load that adds no rows leaves further
			// scroll loads blocked.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;

				}
			}

			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				if (!pagina.toString().equals("")) {

					// Offline, no request is made and loading stays false, so the next scroll
					// event tries again.
					if (cd.isConnectingToInternet()) {
						vTask = new loadMaisVideos().execute();
						loading = true;
					}

				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running page load when the fragment goes away.
		vTask.cancel(true);
	}

	@Override
	public void onStop() {
		// Cancelling before the fragment stops keeps onPostExecute from running and touching the
		// views afterwards. onStart starts a load cut short again.
		interrompido = vTask.getStatus() == AsyncTask.Status.RUNNING;
		vTask.cancel(true);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (interrompido) {
			interrompido = false;
			// An AsyncTask instance can run only once, so a new task of the same class as the
			// cancelled one is created; it reuses the current pagina.
			vTask = vTask instanceof LoadVideos ? new LoadVideos().execute() : new loadMaisVideos().execute();
		}
	}
}
