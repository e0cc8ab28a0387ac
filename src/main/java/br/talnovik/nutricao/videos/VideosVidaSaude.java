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

/**
 * Lists a YouTube channel's videos, newest first and 10 per request. More pages are appended on
 * scroll or on refresh.
 */
public class VideosVidaSaude extends ListFragment {
	
	FragmentActivity myApp;
    ConnectionDetector cd;
	private ProgressBar bar, barLista;
	JSONParser jsonParser = new JSONParser();
	ArrayList<HashMap<String, String>> videoLista;
	JSONArray videos = null;	
	TextView Info, txtNet;	
	// Variavel de Controle de Pagina
	String pagina = "";	
	// Layout do Adapter
	VideosAdapter adapter;
	// Variavel url
	private static String url;
	// Variavel com a lista
	ListView listview;
	// Variavel View
	View v;
	// Variavel do botão refresh
    MenuItem refreshItem;
    // Variavel a de atualização do botão refresh
    private boolean refresh = false;
    // Tarefa de carregamento em execucao
    private AsyncTask<String, String, String> vTask;
	// if nao estiver carregando
	private boolean loading = true;
	// Carregamento interrompido por onStop, a recomecar em onStart
	private boolean interrompido = false;
		
	// CHAVE DE ACESSO AO SERVIDOR
	static String key = "YOUR_API_KEY";
	
	// VALOR QUE SERÁ EXIBIDO NA PAGINA
	String qtd = "10";
	
	// CANAL DO YOUTUBE
	String canal = "UCpOKqTChGaGw-Oj53kk4jsg";
	
	// PARTE A SER TRABALHADA
	String part = "snippet,id";
	
	// ORDEM A SER ORDERNADA OS VIDEOS
	String order = "date";
	
	// TOKEN DA PAGINA
	static final String TAG_PAGINA = "nextPageToken";
	static final String TAG_ID = "";
	static final String TAG_ITEMS = "items";
	static final String TAG_IMG = "thumbnails";
	static final String TAG_ID_VIDEO = "videoId";
	static final String TAG_TITULO = "title";
	static final String TAG_DESC = "description";
	
	private static final String KEY_TITLE = "title";
	
	
	// novo fragment
	public static VideosVidaSaude newInstance(String title) {
		// The title travels in the arguments Bundle, so it survives the framework recreating the
		// fragment.
		VideosVidaSaude fragment = new VideosVidaSaude();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}
	
	// Metodo principal da tela
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		myApp = getActivity();
		cd = new ConnectionDetector(myApp.getApplicationContext());
		// VARIAVEL PARA LATOUT XML
		v = inflater.inflate(R.layout.videoslista, container, false);		
		
		// Permitir que este frament controle o MENU
		setHasOptionsMenu(true);

		// Variavel do ADS
		final AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		// The ad view takes no space until an ad has actually loaded.
		adView.setVisibility(View.GONE);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
		    public void onAdLoaded() {
		        adView.setVisibility(View.VISIBLE);		    
		    }
		});		
	
		// SETAR VARIAVEIS DE SAIDAS DE DADOS
		videoLista = new ArrayList<HashMap<String, String>>();
		// A new list starts again from the first page.
		pagina = "";
		
		// Progressbar do conteudo
		bar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		// Progressbar lista
		barLista = (ProgressBar) v.findViewById(R.id.progressBarLista);
		
		// Variavel do da lista
		listview = (ListView) v.findViewById(android.R.id.list);
		
		// Variavel do textview que dá erro
		Info = (TextView) v.findViewById(R.id.txtNet);
		
		// Variavel click do textview
		Info.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Tapping the error text retries the first load, but only when a connection is
				// present.
				boolean conexao = cd.isConnectingToInternet();	
				// Nem conectado
				if (!conexao){
					Toast.makeText(myApp, R.string.action_internet, Toast.LENGTH_LONG).show();
				} else {
					setRefresh(true);
					// Esconder o textview de erro
					Info.setVisibility(View.GONE);
															
					// Object do LoadVideos
					vTask = new LoadVideos().execute();
				}
			}
		});
			
		
		//paginar a lista quando o usuario deslizar a lista
		listview.setOnScrollListener(new EndlessScrollListener());
		// Barra de progresso visivel
		bar.setVisibility(View.VISIBLE);			
		// Verifica a conexão
		if(!cd.isConnectingToInternet()){
			// Paro o progresso
			setRefresh(false);
			// Offline at start: the spinners stop and only the error text is shown.
			bar.setVisibility(View.GONE);
			// Mostro a informação de erro
			Info.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);				
		} else {				
			// Mostro o progresso
			setRefresh(true);
		}
		// Object do LoadVideos
		vTask = new LoadVideos().execute();

		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);

	    // The item is re-added on every menu rebuild and is always shown in the action bar.
	    refreshItem = menu.add(0, R.id.menu_refresh, 1, "Atualizar");
	    refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	    // The options menu is rebuilt on each invalidate, so this flag decides between a progress
	    // view and the plain icon.
	    if (refresh) {
	        refreshItem.setActionView(R.layout.l_progress);
	    } else {
	        refreshItem.setIcon(R.drawable.ic_menu_refresh_holo_dark);
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // menu atualizar
	        case R.id.menu_refresh:
	        	// Verifica a conexão
	        	boolean conexao = cd.isConnectingToInternet();
	        	// Nem conectado
	        	if (!conexao){
	        		Toast.makeText(getActivity(), R.string.action_internet, Toast.LENGTH_LONG).show();
	        	} else {
	        		// Refresh never reloads from the start. It fetches the next page and appends
	        		// it, and with no page token it only shows a message.
	        		if(pagina.toString().equals("")){
	        			Toast.makeText(getActivity(), R.string.loadvideos, Toast.LENGTH_SHORT).show();
	        		} else {
	        			// Object do loadMaisVideos (REFRESH)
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
     * Stores the state and forces the menu to redraw, which switches the refresh item between
     * spinner and icon.
     */
    public void setRefresh(boolean refreshing) {
        refresh = refreshing;
        // Força o menu redesenhar o item.
        getActivity().invalidateOptionsMenu();
    }
	
	// TAREFA DE SEGUNDO PLANO
	class LoadVideos extends AsyncTask<String, String, String> {
		
		@Override
        protected void onPreExecute() {
			super.onPreExecute();    			
			// Shows the spinner in the menu while the first page loads.
			setRefresh(true);		
		}

		@Override
		protected String doInBackground(String... args) {
			// Setar o ServiceHandler
			ServiceHandler sh = new ServiceHandler();
			
			// CONTATENA URL COM OS DADOS PARA ENVIAR AO SERVIDOR
			url = "https://www.googleapis.com/youtube/v3/search?channelId="+canal+"&part="+part+"&order="+order+"&type=video&maxResults="+qtd+"&pageToken="+pagina+"&key="+key;
			
			// OBTEM DADOS A PARTIR DA URL 
			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			
			// VERIFICA SE O ARQUIVO OBTIDO E VÁLIDO
			if (jsonStr != null) {
				// A JSON error ends the loop at the failing item. Items parsed before it are
				// already in videoLista and stay there.
				try {
					// Gerar Objeto JSON
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// PEGAR OS ITENS DO OBJETO JSON
					videos = jsonObj.getJSONArray(TAG_ITEMS);
					
					// foreach para os itens            				
					for(int i = 0; i < videos.length(); i++) {
						JSONObject e = videos.getJSONObject(i);
						
						// Pegar o ID do Video
						String id_video = e.getJSONObject("id").getString(TAG_ID_VIDEO);
						
						// Pegar o snippet
						JSONObject snippet = e.getJSONObject("snippet");
						
						// Pegar a imagem do video
						JSONObject thumb = snippet.getJSONObject(TAG_IMG);
						
						// Pegar medio URL
						JSONObject thumbnails = thumb.getJSONObject("medium");
						
						// Pegar o titulo do video
						String titulo = snippet.getString(TAG_TITULO);
						
						// Pegar a descricao do video
						String descricao = snippet.getString(TAG_DESC);
						
						// Pegar o link da imagem aprtir do medium thumb
						String thumbnail_url = thumbnails.getString("url");
						
						// CONTROLE DE PAGINACAO
						try {
							// Every item in a response carries the same page token. A missing
							// nextPageToken means this is the last page, and the empty string then
							// stops scrolling and refresh from requesting more.
							pagina = jsonObj.getString("nextPageToken");
						} catch(JSONException je) {
							pagina = "";
						}
						
						// Criar nova hashmap
						HashMap<String, String> map = new HashMap<String, String>();
	        	        
	        	        // Add Key
	        	        map.put(TAG_TITULO, titulo);
	        	                        
	        	        // Add Key
	        	        map.put(TAG_IMG, thumbnail_url);
	        	        
	        	        // Add Key
	        	        map.put(TAG_ID_VIDEO, id_video);
	        	        
	        	        // Add Key
	        	        map.put(TAG_DESC, descricao);
	        	        
	        	        // Add Key
	        	        map.put(TAG_PAGINA, pagina);
	        	        
	        	        // Add Key a lista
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
			// Desabilitar a barra de progressão
            bar.setVisibility(View.GONE);            
            setRefresh(false);
            // Updating parsed JSON data into ListView
            myApp.runOnUiThread(new Runnable() {
                public void run() {
                	
                	
                	// Variavel com a lista
            		listview = (ListView) v.findViewById(android.R.id.list);
            		
            		// Verifica a conexão
                    boolean conexao = cd.isConnectingToInternet();	
            		            		
            		// Aparecer a lista
            		if(conexao) {			
            			// The list stays hidden when offline, leaving the error text in its place.
            			listview.setVisibility(View.VISIBLE);
            		}			
                            		 
                	// SETAR O ADAPTER
                	adapter = new VideosAdapter(myApp, videoLista);
                	listview.setAdapter(adapter);
                	
                	// Abrir o video ao clicar no item
                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {								                																	                	
							// Playback data comes from the row's TextViews, so the adapter must
							// fill the title, description and id views of each row.
							String title = ((TextView) view.findViewById(R.id.userVideoTitleTextView)).getText().toString();
							String desc = ((TextView) view.findViewById(R.id.userVideoDescTextView)).getText().toString();
							String video_id = ((TextView) view.findViewById(R.id.userVideoIdTextView)).getText().toString();
                    	
							Intent intent = new Intent(myApp.getApplicationContext(), PlayerYouTube.class);
							
							intent.putExtra("video_id", video_id);
							intent.putExtra("video_desc", desc);
							intent.putExtra("video_title", title);
							// The player is not kept in the back stack after the user leaves it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);      
						}
                    });
                }
            });
		}
	}
	
	// CLASS LOADMAISVIDEOS
	private class loadMaisVideos extends AsyncTask<String, String, String> {

		@Override
	    protected void onPreExecute() {  
			// Shows the progress bar below the list while another page loads.
			barLista.setVisibility(View.VISIBLE);			
			setRefresh(true);
		}

		@Override
		protected String doInBackground(String... args) {
			// Setar o ServiceHandler
			ServiceHandler sh = new ServiceHandler();
			
			// CONTATENA URL COM OS DADOS PARA ENVIAR AO SERVIDOR
			url = "https://www.googleapis.com/youtube/v3/search?channelId="+canal+"&part="+part+"&order="+order+"&type=video&maxResults="+qtd+"&pageToken="+pagina+"&key="+key;
			
			// OBTEM DADOS A PARTIR DA URL 
			String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			
			// Sem proxima pagina: descarta a resposta
			if (pagina.toString().equals("")) {
				// With no next page the response is dropped and loading stays true, so the scroll
				// listener stays blocked while the list does not grow.
				loading = true;
				jsonStr = null;
			}
			                        
			// VERIFICA SE O ARQUIVO OBTIDO E VÁLIDO
			if (jsonStr != null) {

				// As in the first load, items added before a JSON error are kept.
				try {
					// Gerar Objeto JSON
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// PEGAR OS ITENS DO OBJETO JSON
					videos = jsonObj.getJSONArray(TAG_ITEMS);

					// foreach para os itens            				
					for(int i = 0; i < videos.length(); i++) {
						JSONObject e = videos.getJSONObject(i);
						
						// Pegar o ID do Video
						String id_video = e.getJSONObject("id").getString(TAG_ID_VIDEO);
						
						// Pegar o snippet
						JSONObject snippet = e.getJSONObject("snippet");
						
						// Pegar a imagem do video
						JSONObject thumb = snippet.getJSONObject(TAG_IMG);
						
						// Pegar medio URL
						JSONObject thumbnails = thumb.getJSONObject("medium");
						
						// Pegar o titulo do video
						String titulo = snippet.getString(TAG_TITULO);
						
						// Pegar a descricao do video
						String descricao = snippet.getString(TAG_DESC);
						
						// Pegar o link da imagem aprtir do medium thumb
						String thumbnail_url = thumbnails.getString("url");
						
						// CONTROLE DE PAGINACAO
						try {
							// Same rule as the first load: the token is shared by all items, and
							// an empty token ends paging.
							pagina = jsonObj.getString("nextPageToken");
						} catch(JSONException je) {		
							pagina = "";
						}
						
						// Criar nova hashmap
						HashMap<String, String> map = new HashMap<String, String>();
						                    
						// Add ID
						map.put(TAG_ID, thumbnail_url);
	        	        
	        	        // Add Key
	        	        map.put(TAG_TITULO, titulo);
	        	                        
	        	        // Add Key
	        	        map.put(TAG_IMG, thumbnail_url);
	        	        
	        	        // Add Key
	        	        map.put(TAG_ID_VIDEO, id_video);
	        	        
	        	        // Add Key
	        	        map.put(TAG_DESC, descricao);
	        	        
	        	        // Add Key
	        	        map.put(TAG_PAGINA, pagina);
	        	        
	        	        // Add Key a lista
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
            // Updating parsed JSON data into ListView
            myApp.runOnUiThread(new Runnable() {
                public void run() {
                	setRefresh(false);		
                	barLista.setVisibility(View.GONE);
                	// Get the top item of ListView before refreshing
                    int position = listview.getFirstVisiblePosition();
                    
                    // Refresh ListView
                    adapter = new VideosAdapter(myApp, videoLista);
                	// The adapter is rebuilt over the whole accumulated videoLista, so earlier
                	// pages stay and the new page follows them.
                	listview.setAdapter(adapter);
                	
                    // Set new position to make it look as if nothing changed
                    listview.setSelectionFromTop(position, 0);      
                }
                // FIM runOnUIThread
            });
		}
		// FIM POSTEXECUTE
	}
	// FIM CLASS loadMaisVideos
	
	// Metodo para carregar mais dados quando o usuario deslizar a pagina
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
	// variavel controle de visibilidade
	private int visibleThreshold = 1;

	// variave de paginação
	private int currentPage = 0;

	// variavel lista total
	private int previousTotal = 0;

	public EndlessScrollListener() {
	}
    
    /**
     * visibleThreshold sets how many rows before the end a load starts. The default is 1.
     */
    public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The loading flag clears only once the list has grown past the last size seen. For
		// example, with previousTotal 0 and a first page of 10 rows, it becomes false and
		// previousTotal becomes 10.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;														
			}
		}
		
		// This fires when the last row is within visibleThreshold rows of the screen. For example,
		// with 10 rows, 6 visible and first visible 3: 10 - 6 = 4 <= 3 + 1, so the next page is
		// requested.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			
			// if flag is false, we are not loading so load the next page of 
			// results
			if(!pagina.toString().equals("")){
		        // Verifica a conexão
				boolean conexao = cd.isConnectingToInternet();
				if(conexao){
					
					// Objeto do loadMaisVideos (Deslizar paginacao)
					vTask = new loadMaisVideos().execute();					
					// Set right after starting the task, so later scroll callbacks start no second
					// request until the list grows again.
					loading = true;
		        } 
			}// Carrega mais videos
		}// Existem mais videos a serem executados?
	}// EXISTEM MAIS VIDEOS

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	}
	// END CLASS ENDLESS SCROLL LISTENER
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask skips onPostExecute, so the list and progress views are not
		// updated by it.
		vTask.cancel(true);
	}
	
	@Override
	public void onStop () {
	    // Cancels the pending load when the fragment stops, so it does not finish while the screen
	    // is not visible. onStart starts it again.
	    interrompido = vTask.getStatus() == AsyncTask.Status.RUNNING;
	    vTask.cancel(true);
	    super.onStop();	    
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    if (interrompido) {
	        interrompido = false;
	        vTask = vTask instanceof LoadVideos ? new LoadVideos().execute() : new loadMaisVideos().execute();
	    }
	}
	
}
// FIM DA CLASS GERAL... (*_*)
