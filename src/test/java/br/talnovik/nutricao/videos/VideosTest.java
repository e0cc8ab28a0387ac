package br.talnovik.nutricao.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;
import br.talnovik.nutricao.Wait;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    Nutricao activity;
    ListView list;

    /** Opens the drawer entry and waits for its first page. */
    void open(int position, int firstPage) throws Exception {
        activity = NutricaoTest.start();
        list = (ListView) NutricaoTest.tap(activity, position).getView().findViewById(android.R.id.list);
        Wait.until(() -> list.getCount() == firstPage);
    }

    String row(int position, String key) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> video = (HashMap<String, String>) list.getItemAtPosition(position);
        return video.get(key);
    }

    /** Refresh adds the next page, or only says that there is none. */
    void refresh(int count) throws Exception {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Wait.until(() -> list.getCount() == count);
    }

    void refreshAtTheEnd() throws Exception {
        int count = list.getCount();
        refresh(count);
        assertEquals(activity.getString(R.string.loadvideos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistsListTenAtATimeAndScrollingToTheEndAddsTheRest() throws Exception {
        open(20, 10);
        assertEquals("Como montar um prato saudável", row(0, "title"));
        assertEquals("Lanches práticos para o trabalho", row(1, "title"));
        assertTrue(row(0, "description").startsWith("Metade do prato"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(row(0, "videoId"), ((TextView) first.findViewById(R.id.userVideoIdTextView)).getText().toString());
        ImageView thumb = (ImageView) first.findViewById(R.id.userVideoThumbImageView);
        Wait.until(() -> thumb.getDrawable() != null);

        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Wait.until(() -> list.getCount() == 13);
        assertEquals("Chás e infusões", row(12, "title"));
        refreshAtTheEnd();

        open(19, 3);
        assertEquals("Como usar o adipômetro", row(0, "title"));
        open(23, 3);
        assertEquals("Alimentação escolar", row(0, "title"));
        refreshAtTheEnd();
    }

    @Test
    public void channelSearchesListNewestFirstAndRefreshAddsTheNextPage() throws Exception {
        open(22, 10);
        assertEquals("Vida e saúde: saúde mental", row(0, "title"));
        assertEquals("Vida e saúde: imunidade", row(1, "title"));
        refresh(12);
        assertEquals("Vida e saúde: caminhada diária", row(11, "title"));
        refreshAtTheEnd();

        open(21, 4);
        assertEquals("Nutrição em foco: ferro e anemia", row(0, "title"));
        refreshAtTheEnd();
    }

    @Test
    public void aLoadCutShortByLeavingTheScreenRunsAgainOnReturn() throws Exception {
        for (int position : new int[] {20, 21, 22, 23}) {
            ActivityController<Nutricao> controller = Robolectric.buildActivity(Nutricao.class).setup();
            list = (ListView) NutricaoTest.tap(controller.get(), position).getView().findViewById(android.R.id.list);
            controller.pause().stop().restart().resume();
            Wait.until(() -> list.getCount() >= 3);
        }
    }

    @Test
    public void offlineTheListShowsTheOfflineTextAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = NutricaoTest.start();
        View screen = NutricaoTest.tap(activity, 21).getView();
        TextView offline = (TextView) screen.findViewById(R.id.txtNet);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, screen.findViewById(android.R.id.list).getVisibility());
        offline.performClick();
        assertEquals(activity.getString(R.string.action_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        offline.performClick();
        assertEquals(View.GONE, offline.getVisibility());
        Wait.until(() -> screen.findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTappedVideoPlaysInThePlayerAndSharesItsLink() throws Exception {
        open(20, 10);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, play.getFlags());

        PlayerYouTube player = Robolectric.buildActivity(PlayerYouTube.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Como ler o rótulo dos alimentos", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.video_desc)).getText().toString().startsWith("Lista de ingredientes"));
        String id = row(2, "videoId");
        TextView stage = (TextView) player.getSupportFragmentManager().findFragmentById(R.id.fragmentz).getView();
        assertEquals("YouTube: " + id, stage.getText().toString());

        shadowOf(player).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Como ler o rótulo dos alimentos\n\n" + player.getString(R.string.share_link_yt) + id
                + player.getString(R.string.share_via) + player.getString(R.string.link_playstore),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
