/*
 * Shows one dictionary term passed in the starting Intent's extras and lets the user share it as
 * plain text. onCreate fills the toolbar and text views from the id, termo and descricao extras.
 * It then reads the visit count kept under adsdic in the config preferences and loads an
 * interstitial only when that count is 2. onDestroy either advances the count or, at 2, shows the
 * interstitial and resets the count, so the interstitial appears at most once per three visits.
 */
package br.talnovik.nutricao.dicionario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.talnovik.nutricao.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DicionarioVer extends AppCompatActivity
{
	String TermoID;
	String TermoNome;
	String TermoDesc;

	SharedPreferences pref;
    private InterstitialAd mInterstitial;
    
    MenuItem shareItem;
    
    /**
     * Holds the value onDestroy writes back; adsdic keeps the count read in onCreate.
     */
    int dicads = 0;
    int adsdic = 0;
    
	TextView TxtID;
	TextView TxtNome;
	TextView TxtDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_dicionario_adapter);
		
		Intent input = getIntent();
		if (input != null)
		{
			// A missing extra leaves its field null, which setText shows as empty text.
			TermoID = input.getStringExtra("id");
			TermoNome = input.getStringExtra("termo");
			TermoDesc = input.getStringExtra("descricao");
		}
		
		Toolbar toolbar_p = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar_p);
		getSupportActionBar().setTitle(TermoNome);
		getSupportActionBar().setHomeButtonEnabled(true); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		
		TxtID = (TextView) findViewById(R.id.txtID);
		TxtNome = (TextView) findViewById(R.id.txtNome);
		TxtDesc = (TextView) findViewById(R.id.txtDesc);
		
		TxtID.setText(TermoID);
		TxtNome.setText(TermoNome);
		TxtDesc.setText(TermoDesc);
		
		/**************************************************** ADS ******************************************************/
        pref = getSharedPreferences("config", MODE_PRIVATE);
        adsdic = pref.getInt("adsdic", 0);
        
        // Only the visit that reads 2 creates mInterstitial, and only that visit's onDestroy uses
        // it.
        if (adsdic == 2)
        {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            mInterstitial.loadAd(adRequest);
        }
        
        // The banner stays hidden until it has loaded, so a failed load leaves no blank area.
        AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		mAdView.setVisibility(View.GONE);
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void showInterstitial()
	{
		// Requires mInterstitial, which exists only when onCreate read a count of 2. An ad that is
		// still loading is skipped, not waited for.
		if (mInterstitial.isLoaded())
		{
			mInterstitial.show();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		switch (itemId)
		{
		case android.R.id.home: 
			finish();
			return true;
			
		case R.id.menu_share:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// Subject is the label text followed by the term in brackets; a term Caloria gives the
			// label followed by [Caloria].
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_dic_termos)+"["+TermoNome+"]");
			// share_via follows the description with no separator added here, so any spacing must
			// come from that string.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, TermoNome+"\n\n"+TermoDesc+getString(R.string.share_via)+getString(R.string.link_playstore));
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_por)));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Uses the count read in onCreate, so a change made meanwhile by another instance of this
		// screen is overwritten. A rotation recreates the screen within the same visit, so it
		// leaves the count alone.
		if(adsdic == 2 && !isChangingConfigurations())
		{
			// Example: visits that read 0 and 1 store 1 and 2. The visit that reads 2 shows the ad
			// here and stores 0, which restarts the cycle.
			showInterstitial();
			dicads = 0;
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsdic", dicads);
			// commit writes synchronously, so the new count is stored before the activity is gone.
			editor.commit();
			
		}
		else if(!isChangingConfigurations())
		{
			dicads = adsdic +1;
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsdic", dicads);
			editor.commit();
		}

		super.onDestroy();
	}
}
