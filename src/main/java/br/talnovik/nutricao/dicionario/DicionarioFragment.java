/*
 * Shows the dictionary's terms in a searchable list and opens the chosen term in DicionarioVer.
 * onCreateView inflates the layout, creates a NutricaoDbAdapter, starts a banner ad and then calls
 * displayListView. That method binds the cursor from ListaTermos to the list and installs a filter
 * that re-queries through BuscaTermoPorNome. The options menu adds a SearchView whose text feeds
 * that filter, but only after the search item has been selected, which mSearchCheck tracks. The
 * adapter's cursor and the database helper are released in onDestroyView.
 */
package br.talnovik.nutricao.dicionario;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import br.talnovik.nutricao.R;
import br.talnovik.nutricao.util.NutricaoDbAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi") public class DicionarioFragment extends Fragment
{
	private static final String KEY_TITLE = "title";
	
	/**
	 * Root of the inflated layout; displayListView looks the list up in it, so it must be set
	 * before that call.
	 */
	View                        v;
	/**
	 * True once the search item has been selected. Each menu creation resets it, and the query
	 * listener ignores text while it is false.
	 */
	private boolean 			mSearchCheck;
	private SimpleCursorAdapter dataAdapter;
	private NutricaoDbAdapter 	dbHelper;
	
	/**
	 * Stores the text under KEY_TITLE in the arguments bundle, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static DicionarioFragment newInstance(String text) {

		DicionarioFragment f = new DicionarioFragment();
		Bundle b = new Bundle();
		
		b.putString(KEY_TITLE, text);

		f.setArguments(b);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		v = inflater.inflate(R.layout.l_dicionario, container, false);
		// A new helper is made for each view, because onDestroyView closes it.
		dbHelper = new NutricaoDbAdapter(getActivity());
		
		
		AdView mAdView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		// Kept GONE so the layout reserves no space until the listener below reports a loaded ad.
		mAdView.setVisibility(View.GONE);
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				mAdView.setVisibility(View.VISIBLE);
			}
		});
		
		// Runs after dbHelper is created, since displayListView queries it.
		displayListView();
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.busca_main, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));

		EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.material_drawer_icons));
		
		searchView.setOnQueryTextListener(onQuerySearchView);
		// A freshly built menu starts with filtering off until the search item is selected again.
		mSearchCheck = false;
		
	}
	 
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		}
		// Reports every item as handled, including ids the switch does not match.
		return true;
	}
    
	@Override
	public void onDestroyView()
	{
		// The list's cursor and the database go with the view that shows them.
		dataAdapter.changeCursor(null);
		dbHelper.close();
		super.onDestroyView();
	}
    
    private void displayListView()
	{
		Cursor cursor = dbHelper.ListaTermos();
		
		String[] columns = new String[] { "termo" };
		
		int[] to = new int[] { R.id.txtTermo };
		
		// CursorAdapter needs an _id column in the cursor. Flags 0 register no content observer,
		// so the list changes only when the filter swaps in a new cursor.
		dataAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.l_dicionario_list, cursor, columns, to, 0);
		ListView listView = (ListView) v.findViewById(R.id.listView1);
		
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				// The adapter returns its cursor moved to the tapped row. Because descricao is
				// read here, ListaTermos and BuscaTermoPorNome must both return that column, or
				// getColumnIndexOrThrow throws.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				String termo = cursor.getString(cursor.getColumnIndexOrThrow("termo"));
				String descricao = cursor.getString(cursor.getColumnIndexOrThrow("descricao"));
				Intent input = new Intent(getActivity(), DicionarioVer.class);
				input.putExtra("id", _id);
				input.putExtra("termo", termo);
				input.putExtra("descricao", descricao);
				startActivity(input);
			}
		});
		
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Runs off the main thread for each filter request; the adapter then swaps in the
				// returned cursor and closes the old one.
				return dbHelper.BuscaTermoPorNome(constraint.toString());
			}
		});
	}
	
	 private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener()
	 {
		 @Override
		 public boolean onQueryTextSubmit(String query)
		 {
			 // Ignored until the search item has been tapped. Returning false leaves the
			 // SearchView's default submit handling in place.
			 if (mSearchCheck)
			 {
				 dataAdapter.getFilter().filter(query.toString());
			 }
				return false;
			}
	 
			@Override
			public boolean onQueryTextChange(String newText)
			{
				if (mSearchCheck)
				{
					// Filters on every change of the text, so clearing the field re-runs the query
					// with an empty string.
					dataAdapter.getFilter().filter(newText.toString());
				}
				return false;
			}
	 };
}
