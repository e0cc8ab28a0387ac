/*
 * Loads the news list each time the view is created. carrega checks for an active network and
 * either starts a CarregaFeed task or shows the txtNet notice, which retries when tapped. The task
 * parses the feed off the main thread, stores it in feed and builds one two-line row per item in
 * feed order. Because of that order, a row's position is also the index of the item whose link a
 * tap opens. onDestroyView cancels the task held in fTask.
 */
package br.talnovik.nutricao.noticias;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.talnovik.nutricao.R;
import br.talnovik.nutricao.util.ConnectionDetector;
import br.talnovik.nutricao.util.DOMParser;
import br.talnovik.nutricao.util.RSSFeed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * News: reads the app's RSS feed off the main thread and lists each item's title and date. A tap
 * opens the item's link in whichever app handles it.
 */
public class Rss extends Fragment {

    private static final String KEY_TITLE = "title";

    View v, txtNet;
    ListView lista;
    RSSFeed feed;
    /**
     * The load most recently started, kept so onDestroyView can cancel it.
     */
    private AsyncTask<String, Void, RSSFeed> fTask;

    public static Rss newInstance(String title) {
        Rss fragment = new Rss();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.l_rss, container, false);
        lista = (ListView) v.findViewById(R.id.listRss);

        txtNet = v.findViewById(R.id.txtNet);
        txtNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View t) {
                carrega();
            }
        });
        carrega();
        return v;
    }

    // Offline, the screen says so instead of loading; a tap on the text tries again.
    private void carrega() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            txtNet.setVisibility(View.GONE);
            fTask = new CarregaFeed().execute(getString(R.string.rss_feed));
        } else {
            txtNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // A load still running when the screen goes away does not touch its views.
        if (fTask != null) fTask.cancel(true);
        super.onDestroyView();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; a cancelled
     * task gets onCancelled instead of onPostExecute.
     */
    class CarregaFeed extends AsyncTask<String, Void, RSSFeed> {

        @Override
        protected RSSFeed doInBackground(String... urls) {
            // 1 reads every item of the feed.
            return new DOMParser().parseXml(urls[0], 1);
        }

        @Override
        protected void onPostExecute(RSSFeed result) {
            // Kept in the field because the click listener below reads items from it by position.
            feed = result;
            ArrayList<HashMap<String, String>> itens = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < feed.getItemCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("titulo", feed.getItem(i).getTitle());
                map.put("data", feed.getItem(i).getDate());
                itens.add(map);
            }
            // simple_list_item_2 has two text views; the keys titulo and data fill text1 and text2
            // respectively.
            lista.setAdapter(new SimpleAdapter(getActivity(), itens, android.R.layout.simple_list_item_2,
                    new String[] { "titulo", "data" }, new int[] { android.R.id.text1, android.R.id.text2 }));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the feed's first item; the link opens in any app that handles
                    // ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getItem(position).getLink())));
                }
            });
        }
    }
}
