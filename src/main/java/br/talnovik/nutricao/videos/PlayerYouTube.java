/*
 * Plays one YouTube video in a player fragment and shows the title and description that arrive in
 * the starting intent under the EXTRA_ keys. The screen also has a share action and an Up button.
 * onCreate reads the extras, adds the player fragment and loads the video once the player reports
 * it is ready. A visit counter kept in the "config" preferences is read in onCreate and advanced
 * in onDestroy. That counter decides whether an interstitial ad is requested on this visit and
 * then shown when the screen is destroyed.
 */
package br.talnovik.nutricao.videos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import br.talnovik.nutricao.R;
import br.talnovik.nutricao.util.ConnectionDetector;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class PlayerYouTube extends AppCompatActivity {

	public static final String EXTRA_VIDEO_ID = "video_id";
	public static final String EXTRA_VIDEO_DESC = "video_desc";
	public static final String EXTRA_VIDEO_TITLE = "video_title";

	private String mVideoId = null;
	private String mVideoDesc = null;
	private String mVideoTitle = null;

	private InterstitialAd mInterstitial;

	/**
	 * adsvd holds the counter value read at creation, and vdads holds the value written back on
	 * destroy.
	 */
	int adsvd, vdads;
	SharedPreferences pref;

	TextView descricao, titulo;

	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerview);

		cd = new ConnectionDetector(getApplicationContext());

		// Being offline only shows a warning; the screen is still built and the player is still
		// initialized.
		if (!cd.isConnectingToInternet()) {

			Toast.makeText(this, R.string.action_internet, Toast.LENGTH_LONG)
					.show();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(R.string.app_name);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mVideoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
		mVideoDesc = getIntent().getStringExtra(EXTRA_VIDEO_DESC);
		mVideoTitle = getIntent().getStringExtra(EXTRA_VIDEO_TITLE);

		descricao = (TextView) findViewById(R.id.video_desc);
		titulo = (TextView) findViewById(R.id.video_title);

		descricao.setText(mVideoDesc);
		titulo.setText(mVideoTitle);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		YouTubePlayerSupportFragment youTubePlayerFragment = new YouTubePlayerSupportFragment();
		transaction.add(R.id.fragmentz, youTubePlayerFragment);
		transaction.commit();
		// The key is the same static field that VideosCanalEdu appends to its playlist requests.
		youTubePlayerFragment.initialize(VideosCanalEdu.key,
				new YouTubePlayer.OnInitializedListener() {

					// called when initialization completes successfully
					public void onInitializationSuccess(
							YouTubePlayer.Provider provider,
							YouTubePlayer youTubePlayer, boolean wasRestored) {
						// a restored player keeps its video
						if (!wasRestored) {
							// else load the video
							youTubePlayer.loadVideo(mVideoId);
						}
					}

					public void onInitializationFailure(YouTubePlayer.Provider provider,
							YouTubeInitializationResult result) {

					}

				});

		pref = getSharedPreferences("config", MODE_PRIVATE);

		// A counter that was never stored reads as 0.
		adsvd = pref.getInt("adsvd", 0);

		// The ad is only created and requested on a visit whose counter reads 2, so mInterstitial
		// stays null on the other visits.
		if (adsvd == 2) {

			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(getResources().getString(
					R.string.ad_unit_id));

			AdRequest adRequest = new AdRequest.Builder().addTestDevice(
					"B3EEABB8EE11C2BE770B684D95219ECB").build();

			mInterstitial.loadAd(adRequest);
		}

	}

	public void showInterstitial() {

		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share_main, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		

		// The shared text is the title, a blank line, the share_link_yt string followed directly
		// by the video id, and then the share_via and link_playstore strings.
		case R.id.menu_share:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mVideoTitle);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mVideoTitle
				+ "\n\n"
				+ getString(R.string.share_link_yt)
				+ mVideoId
				+ getString(R.string.share_via)
				+ getString(R.string.link_playstore));										
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_por)));
			

            return true;

		// The Up arrow just finishes this screen, returning to whatever started it.
		case android.R.id.home:

			finish();

			return true;

		default:

			return super.onOptionsItemSelected(aItem);
		}
	}

	public void onDestroy() {

		// The counter cycles: starting from 0, visits store 1, then 2, and the visit that read 2
		// shows the ad and stores 0, so starting from 0 the ad comes on every third visit.
		if (adsvd == 2) {

			mInterstitial.show();

			vdads = 0;

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsvd", vdads);
			// commit writes the counter synchronously, so it is saved before super.onDestroy runs.
			editor.commit();
		} else {
			vdads = adsvd + 1;

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("adsvd", vdads);
			editor.commit();
		}

		super.onDestroy();

	}

}
