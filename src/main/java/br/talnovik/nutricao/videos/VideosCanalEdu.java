/*
 * Lists the videos of one YouTube playlist through the Data API v3 playlistItems endpoint and
 * pages through it with the nextPageToken, which is stored in pagina. LoadVideos fetches the first
 * page and installs the adapter and the row click handler. loadMaisVideos appends later pages when
 * the scroll listener or the refresh menu item asks for them. Both tasks add to the shared
 * videoLista and rebuild the adapter over it. The refresh and loading flags coordinate the menu
 * spinner and the scroll trigger, and vTask tracks the last task so that onStop, onStart and
 * onDestroy can cancel or restart it. Tapping a row opens PlayerYouTube with that row's title,
 * description and video id.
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

public class VideosCanalEdu extends ListFragment {

	ConnectionDetector cd;

	JSONParser jsonParser = new JSONParser();
	JSONArray videos = null;
	/**
	 * Appended to every playlist request and also read by PlayerYouTube to initialize its player.
	 */
	static String key = "YOUR_YOUTUBE_API_KEY";
	/**
	 * Holds the next-page token from the last response. It is empty before the first page and
	 * again after a response without a token; the scroll listener and the refresh item treat empty
	 * as "no further page".
	 */
	String pagina="";
	/**
	 * Sent as maxResults, so each request asks for up to 10 items.
	 */
	String qtd="10";
	String lista="PL7khAzK6Gt56yOs4NZUx4jnVUmliPUvhA";
	String part="snippet,id";
	String order="date";

	/**
	 * Static and rebuilt by each task just before its request.
	 */
	private static String url;

	
	private ProgressBar bar;
	private ProgressBar barLista;

	ListView listview;
	FragmentActivity myApp;
	TextView txtNet;
	TextView Info;

	private static final String KEY_TITLE = "title";

	ArrayList<HashMap<String, String>> videoLista;

	VideosAdapter adapter;
	View v;
	MenuItem refreshItem;

	/**
	 * Read by onCreateOptionsMenu: true shows a progress view in the refresh item, and false shows
	 * the refresh icon.
	 */
	private boolean refresh = false;

	// indica se a lista está carregando mais itens
	private boolean loading = true;

	// load cut short by onStop, started again by onStart
	private boolean interrompido = false;

	/**
	 * The last started task. onStop and onDestroy cancel it, and onStart uses its class to choose
	 * which kind to restart.
	 */
	private AsyncTask<String, String, String> vTask;

	static final String TAG_ITEMS = "items";
	static final String TAG_ID = "";
	static final String TAG_PAGINA = "nextPageToken";
	static final String TAG_TITULO = "title";
	static final String TAG_DESC = "description";
	static final String TAG_IMG = "thumbnails";

	static final String TAG_ID_VIDEO = "videoId";
	

	/**
	 * Builds the fragment with the given title kept in its argument bundle under KEY_TITLE.
	 */
	public static VideosCanalEdu newInstance(String title) {
		VideosCanalEdu f = new VideosCanalEdu();

		Bundle b = new Bundle();
		b.putString(KEY_TITLE, title);
		f.setArguments(b);

		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

		// The host activity is cached here because the tasks and the click handler use it as their
		// context after onCreateView returns.
		myApp = getActivity();

		cd = new ConnectionDetector(myApp.getApplicationContext());

		v = inflater.inflate(R.layout.videoslista, container, false);

		setHasOptionsMenu(true);

		final AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"B3EEABB8EE11C2BE770B684D95219ECB").build();
		// The banner stays hidden until onAdLoaded, so a failed ad takes no space.
		adView.setVisibility(View.GONE);
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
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
		Info = (TextView) v.findViewById(R.id.txtNet);

		// txtNet is shown when the first load found no connection; tapping it retries a full
		// first-page load once a connection is available.
		Info.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!cd.isConnectingToInternet()) {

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

		// When offline, the spinner is hidden, the notice is shown and the list is hidden; the
		// first load below still runs in both cases, and its onPostExecute only shows the list
		// again when connected.
		if (!cd.isConnectingToInternet()) {

			setRefresh(false);

			bar.setVisibility(View.GONE);

			Info.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);

		} else {

			setRefresh(true);

		}

		vTask = new LoadVideos().execute();

		return v;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The refresh item is added in code rather than inflated, so it is recreated each time
		// setRefresh invalidates the menu.
		refreshItem = menu.add(0, R.id.menu_refresh, 1, "Atualizar");

		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (refresh)

			refreshItem.setActionView(R.layout.l_progress);

		else

			refreshItem.setIcon(R.drawable.ic_menu_refresh_holo_dark);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Offline shows a warning, and an empty token shows the loadvideos message; only with a
		// next-page token is another page requested.
		case R.id.menu_refresh:

			if (!cd.isConnectingToInternet()) {

				Toast.makeText(getActivity(), R.string.action_internet,
						Toast.LENGTH_LONG).show();
			}else if(pagina.toString().equals("")){
				
				Toast.makeText(getActivity(), R.string.loadvideos,
						Toast.LENGTH_SHORT).show();
				
			} else {

				vTask = new loadMaisVideos().execute();

				setRefresh(true);

			}

			return true;

		default:

			return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * Invalidating the options menu makes onCreateOptionsMenu run again, which swaps the refresh
	 * item between spinner and icon.
	 */
	public void setRefresh(boolean refresh) {

		this.refresh = refresh;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Requests the next page when the list is scrolled near its end. The loading flag lets only
	 * one request start at a time: it is set when a request starts and cleared when the item count
	 * grows. With the default threshold of 1, a total of 10 items with 5 visible triggers once the
	 * first visible row reaches 4, because 10-5=5 <= 4+1.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// total de itens abaixo do ítem visível que fará o carregamento
		// funcionar. Ex: com o valor 5 quando faltar 5 itens para chegar ao
		// final do scroll, uma nova página será carregada.
		private int visibleThreshold = 1;
		// a página atual
		private int currentPage = 0;
		// o número total de itens da lista
		private int previousTotal = 0;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// On the first call with items, previousTotal is 0 and the total is 10, so loading
			// clears and previousTotal becomes 10; the next clear needs more than 10 items.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// An empty token means the last page was reached, so no request is made and
				// loading stays false.
				if(pagina.toString().equals("")){} else {
				
					if (cd.isConnectingToInternet()) {
				
				// Executa a tarefa assíncrona pra pegar uma nova página de
				// itens
					
				vTask = new loadMaisVideos().execute();

				// informa que está carregando itens
				loading = true;
					}
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Fetches the first page (or re-fetches from the current token when retried) and then installs
	 * the adapter and the row click listener.
	 */
	class LoadVideos extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setRefresh(true);

		}

		/**
		 * getting all videos from url
		 * */
		protected String doInBackground(String... args) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			
			// The pageToken parameter is empty on the first request and carries nextPageToken
			// afterwards.
			url = "https://www.googleapis.com/youtube/v3/playlistItems?part="
					+ part + "&playlistId=" + lista + "&maxResults=" + qtd
					+ "&pageToken=" + pagina + "&key=" + key;

			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			
			// A null response leaves videoLista unchanged. On a JSON error, the rows already added
			// stay and the rest of the page is dropped.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting Array of Videos
					videos = jsonObj.getJSONArray(TAG_ITEMS);

					// looping through All Videos
					for (int i = 0; i < videos.length(); i++) {
						// Each item needs snippet.thumbnails.medium.url,
						// snippet.resourceId.videoId, a title and a description; if any of these
						// is missing, the exception ends the whole loop.
						JSONObject c = videos.getJSONObject(i);

						JSONObject s = c.getJSONObject("snippet");
						JSONObject t = s.getJSONObject(TAG_IMG);
						JSONObject img = t.getJSONObject("medium");
						JSONObject r = s.getJSONObject("resourceId");

						String id = r.getString(TAG_ID_VIDEO);
						String thumbnails = img.getString("url");
						String title = s.getString(TAG_TITULO);
						String description = s.getString(TAG_DESC);

						try {

							// Read again for each item, but it is the same page-level value; an
							// absent token becomes "", which marks the last page.
							pagina = jsonObj.getString(TAG_PAGINA);

						} catch (JSONException e) {

							pagina = "";

						}

						// tmp hashmap for single video
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_TITULO, title);
						map.put(TAG_IMG, thumbnails);
						map.put(TAG_DESC, description);
						map.put(TAG_ID_VIDEO, id);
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

		/**
		 * After completing background task hide the progress bar and
		 * fill the list
		 * **/

		protected void onPostExecute(String file_url) {
			
			// onPostExecute already runs on the UI thread, where the spinner and menu state are
			// updated.
			bar.setVisibility(View.GONE);

			setRefresh(false);

			myApp.runOnUiThread(new Runnable() {

				public void run() {

					listview = (ListView) v.findViewById(android.R.id.list);

					if (cd.isConnectingToInternet()) {

						listview.setVisibility(View.VISIBLE);

					}

					/**
					 * Updating parsed JSON data into ListView
					 * */
					adapter = new VideosAdapter(myApp, videoLista);

					// The adapter is built over the same videoLista object that later pages append
					// to.
					listview.setAdapter(adapter);

					// Get listview
					ListView lv = getListView();

					// listview on item click listener
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// getting values from selected ListItem
							String titulo = ((TextView) view
									.findViewById(R.id.userVideoTitleTextView))
									.getText().toString();
							String desc = ((TextView) view
									.findViewById(R.id.userVideoDescTextView))
									.getText().toString();
							String idv = ((TextView) view
									.findViewById(R.id.userVideoIdTextView))
									.getText().toString();

							// Iniciar a tela PlayerYouTube
							Intent in = new Intent(myApp.getApplicationContext(),
									PlayerYouTube.class);
							// Mandando os dados do vídeo para a tela seguinte
							in.putExtra(PlayerYouTube.EXTRA_VIDEO_ID, idv);
							in.putExtra(PlayerYouTube.EXTRA_VIDEO_DESC, desc);
							in.putExtra(PlayerYouTube.EXTRA_VIDEO_TITLE, titulo);
							// With NO_HISTORY the player is not kept on the back stack once the
							// user leaves it.
							in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							// Iniciando a Intent
							startActivity(in);

						}
					});
				}

			});

		}

	}

	/**
	 * Appends the next page to videoLista and rebuilds the adapter, keeping the scroll position.
	 */
	private class loadMaisVideos extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

			// The smaller list spinner shows while a further page loads.
			barLista.setVisibility(View.VISIBLE);

			setRefresh(true);

		}

		@Override
		protected String doInBackground(String... args) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			url = "https://www.googleapis.com/youtube/v3/playlistItems?part="
					+ part + "&playlistId=" + lista + "&maxResults=" + qtd
					+ "&pageToken=" + pagina + "&key=" + key;

			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

			// without a next page token there is nothing more to load
			if (pagina.toString().equals("")) {
				// Keeping loading true stops the scroll listener from firing again until the item
				// count grows.
				loading = true;
				jsonStr = null;
			}

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting Array of Videos
					videos = jsonObj.getJSONArray(TAG_ITEMS);

					// looping through All Videos
					for (int i = 0; i < videos.length(); i++) {
						JSONObject c = videos.getJSONObject(i);

						JSONObject s = c.getJSONObject("snippet");
						JSONObject t = s.getJSONObject(TAG_IMG);
						JSONObject img = t.getJSONObject("medium");
						JSONObject r = s.getJSONObject("resourceId");

						String id = r.getString(TAG_ID_VIDEO);
						String thumbnails = img.getString("url");
						String title = s.getString(TAG_TITULO);
						String description = s.getString(TAG_DESC);

						try {

							pagina = jsonObj.getString(TAG_PAGINA);

						} catch (JSONException e) {

							pagina = "";

						}

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_ID, thumbnails);

						map.put(TAG_TITULO, title);
						map.put(TAG_IMG, thumbnails);
						map.put(TAG_DESC, description);
						map.put(TAG_ID_VIDEO, id);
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
		protected void onPostExecute(String file_url) {

			myApp.runOnUiThread(new Runnable() {

				public void run() {

					setRefresh(false);

					barLista.setVisibility(View.GONE);

					int lastViewPosition = listview.getFirstVisiblePosition();

					adapter = new VideosAdapter(myApp, videoLista);

					listview.setAdapter(adapter);

					// Replacing the adapter resets the scroll, so the list is moved back to the
					// old first visible row: first visible 7 puts row 7 at the top.
					listview.setSelectionFromTop(lastViewPosition, 0);

				}

			});

		}

	}

	/**
	 * cancel(true) also interrupts the background thread if the task is still running.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		vTask.cancel(true);

	}

	@Override
	public void onStop() {

		// A cancelled task skips onPostExecute, so a load cut short here does not touch the views.
		// onStart starts it again.
		interrompido = vTask.getStatus() == AsyncTask.Status.RUNNING;
		vTask.cancel(true);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only a load that was running at onStop is restarted. It is the same kind as before and
		// uses the current pagina: a cut-short first load reruns LoadVideos, and anything else
		// reruns loadMaisVideos.
		if (interrompido) {
			interrompido = false;
			vTask = vTask instanceof LoadVideos ? new LoadVideos().execute() : new loadMaisVideos().execute();
		}
	}

}
