/*
 * Shows one mineral's details, received as Intent extras, and lets the user share them as plain
 * text. onCreate copies the eight extras into the Vitaminas fields and the matching text views. It
 * then reads the count stored under adsmine in the config preferences and loads an interstitial
 * only when that count is 2. onDestroy either shows that ad and resets the count to 0, or stores
 * the count plus one, so the interstitial appears at most once per three visits. The adsmine key
 * is separate from adsdic, so this cycle advances independently of the term screen's.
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

public class MineraisVer extends AppCompatActivity
{
	/**
	 * Filled from the extras read in onCreate; each stays null when its extra is absent.
	 */
	String VitaminasID;
	String VitaminasNome;
	String VitaminasDesc;
	String VitaminasFuncao;
	String VitaminasCarencia;
	String VitaminasExcesso;
	String VitaminasFontes;
	String VitaminasNecessidades;

	SharedPreferences pref;
    private InterstitialAd mInterstitial;
    
    /**
     * Value written back in onDestroy; adsmine keeps the count read in onCreate.
     */
    int mineads = 0;
    int adsmine = 0;
    
	TextView TxtID;
	TextView TxtNome;
	TextView TxtDesc;
	TextView TxtFuncao;
	TextView TxtCarencia;
	TextView TxtExcesso;
	TextView TxtFontes;
	TextView TxtNecessidades;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_minerais_adapter);
		
		Intent input = getIntent();
		if (input != null)
		{
			VitaminasID = input.getStringExtra("id");
			VitaminasNome = input.getStringExtra("nome");
			VitaminasDesc = input.getStringExtra("descricao");
			// The key funcao matches what MineraisFragment puts, not the column name funcoes.
			VitaminasFuncao = input.getStringExtra("funcao");
			VitaminasCarencia = input.getStringExtra("carencia");
			VitaminasExcesso = input.getStringExtra("excesso");
			VitaminasFontes = input.getStringExtra("fontes");
			VitaminasNecessidades = input.getStringExtra("necessidades");
		}
		
		Toolbar toolbar_p = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar_p);
		getSupportActionBar().setTitle(VitaminasNome);
		getSupportActionBar().setHomeButtonEnabled(true); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		
		TxtID = (TextView) findViewById(R.id.txtID);
		TxtNome = (TextView) findViewById(R.id.txtNome);
		TxtDesc = (TextView) findViewById(R.id.txtDesc);
		TxtFuncao = (TextView) findViewById(R.id.txtFuncao);
		TxtCarencia = (TextView) findViewById(R.id.txtCarencia);
		TxtExcesso = (TextView) findViewById(R.id.txtExcesso);
		TxtFontes = (TextView) findViewById(R.id.txtFontes);
		TxtNecessidades = (TextView) findViewById(R.id.txtNecessidades);
		
		// A null field shows as empty text in its view.
		TxtID.setText(VitaminasID);
		TxtNome.setText(VitaminasNome);
		TxtDesc.setText(VitaminasDesc);
		TxtFuncao.setText(VitaminasFuncao);
		TxtCarencia.setText(VitaminasCarencia);
		TxtExcesso.setText(VitaminasExcesso);
		TxtFontes.setText(VitaminasFontes);
		TxtNecessidades.setText(VitaminasNecessidades);
		
		/**************************************************** ADS ******************************************************/
        pref = getSharedPreferences("config", MODE_PRIVATE);
        adsmine = pref.getInt("adsmine", 0);
        
        // Only a visit that reads 2 creates mInterstitial, and only that visit's onDestroy calls
        // showInterstitial.
        if (adsmine == 2)
        {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            mInterstitial.loadAd(adRequest);
        }
        
        // The banner stays GONE until it has loaded, so a failed request leaves no gap.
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
		// Depends on mInterstitial from onCreate, which exists only when the stored count was 2.
		// An unfinished load is skipped.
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
			// The subject is the name alone, without the bracketed label the term screen uses.
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, VitaminasNome);
			// Each section is its heading, a newline, its text, then a blank line. A null field is
			// concatenated as the word null. The share_via and link strings close the text.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, VitaminasNome+"\n\n"+
					VitaminasDesc+"\n\n"+getString(R.string.txt_dic_min_fun)+"\n"+VitaminasFuncao+"\n\n"+
					getString(R.string.txt_dic_min_car)+"\n"+VitaminasCarencia+"\n\n"+
					getString(R.string.txt_dic_min_exc)+"\n"+VitaminasExcesso+"\n\n"+
					getString(R.string.txt_dic_min_foa)+"\n"+VitaminasFontes+"\n\n"+
					getString(R.string.txt_dic_min_nes)+"\n"+VitaminasNecessidades+"\n\n"+
					getString(R.string.share_via)+getString(R.string.link_playstore));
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
		if(adsmine == 2 && !isChangingConfigurations())
		{
			// Example: visits that read 0 and 1 store 1 and 2. The one that reads 2 tries to show
			// the ad here and stores 0.
			showInterstitial();
			mineads = 0;
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsmine", mineads);
			// commit writes synchronously, so the count is saved before the activity finishes.
			editor.commit();
			
		}
		else if(!isChangingConfigurations())
		{
			// A count below 2 goes up by one for each visit that is closed.
			mineads = adsmine +1;
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsmine", mineads);
			editor.commit();
		}

		super.onDestroy();
	}
}
