/*
 * Lists minerals from the database in a searchable list and opens the chosen one in MineraisVer
 * with all of its text columns. Both the initial list and each search query go through lista and
 * busca. These two methods are overridable, so the layout, adapter, click handling and search can
 * be reused with another table. onCreateView builds the view, database helper and banner, then
 * displayListView binds the cursor and the filter; onDestroyView releases both. Search text
 * reaches the filter only after the search item is selected, which mSearchCheck tracks.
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

@SuppressLint("NewApi") public class MineraisFragment extends Fragment
{
	private static final String KEY_TITLE = "title";
	/**
	 * Root of the inflated layout, read by displayListView to find the list, so it is assigned
	 * first.
	 */
	View                        v;
	/**
	 * Set when the search item is selected and cleared on each menu creation; both query callbacks
	 * check it.
	 */
	private boolean 			mSearchCheck;
	private SimpleCursorAdapter dataAdapter;
	private NutricaoDbAdapter 	dbHelper;
	private MenuItem 			searchMenuItem;
	
	public static MineraisFragment newInstance(String text) {

		MineraisFragment f = new MineraisFragment();
		Bundle b = new Bundle();
		
		b.putString(KEY_TITLE, text);

		f.setArguments(b);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		v = inflater.inflate(R.layout.l_minerais, container, false);
		// Created per view because onDestroyView closes it.
		dbHelper = new NutricaoDbAdapter(getActivity());
		
		AdView mAdView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		// Hidden until onAdLoaded fires, so an unfilled slot takes no space.
		mAdView.setVisibility(View.GONE);
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				mAdView.setVisibility(View.VISIBLE);
			}
		});

		// Must follow the dbHelper assignment, since lista queries through it.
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
		
		// A rebuilt menu turns filtering off until the search item is tapped again.
		mSearchCheck = false;
		
	}
	 
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		}
		// Every item is reported as handled, whether or not the switch matched it.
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
		// Goes through lista rather than the helper directly, so an override decides the table.
		Cursor cursor = lista(dbHelper);
		
		String[] columns = new String[] { "nome" };
		
		// Pairs with columns by position: only nome is bound into each row, and the other columns
		// are read on click.
		int[] to = new int[] { R.id.txtMinerais, };
		
		// The cursor must contain _id for CursorAdapter. Flags 0 mean no content observer, so rows
		// change only when the filter swaps the cursor.
		dataAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), R.layout.l_minerais_list, cursor, columns, to, 0);
		ListView listView = (ListView) v.findViewById(R.id.listView1);
		
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				// The adapter hands back its cursor positioned on the tapped row. Both lista and
				// busca must return _id, nome, descricao, funcoes, carencia, excesso, fontes and
				// necessidades, or getColumnIndexOrThrow throws.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				String nome = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
				String descricao = cursor.getString(cursor.getColumnIndexOrThrow("descricao"));
				String funcao = cursor.getString(cursor.getColumnIndexOrThrow("funcoes"));
				String carencia = cursor.getString(cursor.getColumnIndexOrThrow("carencia"));
				String excesso= cursor.getString(cursor.getColumnIndexOrThrow("excesso"));
				String fontes = cursor.getString(cursor.getColumnIndexOrThrow("fontes"));
				String necessidades = cursor.getString(cursor.getColumnIndexOrThrow("necessidades"));


				Intent input = new Intent(getActivity(), MineraisVer.class);
				input.putExtra("id", _id);
				input.putExtra("nome", nome);
				input.putExtra("descricao", descricao);
				// Column funcoes travels under the extra key funcao, which is the key MineraisVer
				// reads back.
				input.putExtra("funcao", funcao);
				input.putExtra("carencia", carencia);
				input.putExtra("excesso", excesso);
				input.putExtra("fontes", fontes);
				input.putExtra("necessidades", necessidades);
				
				startActivity(input);
			}
		});
		
		dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Called on a worker thread per filter request; the returned cursor replaces the
				// adapter's and the old one is closed.
				return busca(dbHelper, constraint.toString());
			}
		});
	}

	// The table listed; VitaminasFragment lists vitamins through the same screen.
	Cursor lista(NutricaoDbAdapter db)
	{
		return db.ListaMinerais();
	}

	/**
	 * Receives each filter string, including an empty one after the search text is cleared; the
	 * cursor it returns becomes the list's.
	 */
	Cursor busca(NutricaoDbAdapter db, String nome)
	{
		return db.BuscaMineraisPorNome(nome);
	}
    
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			if (mSearchCheck)
			{
				// Does nothing until the search item has been tapped. Returning false keeps the
				// SearchView's own submit handling.
				dataAdapter.getFilter().filter(query.toString());
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			if (mSearchCheck)
			{
				// Re-filters on each text change while searching is on.
				dataAdapter.getFilter().filter(newText.toString());
			}
			return false;
		}
	};
}
