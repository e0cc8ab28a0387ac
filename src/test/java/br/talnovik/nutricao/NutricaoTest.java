/*
 * Robolectric tests of the main activity Nutricao: the starting screen, the drawer's entries and
 * the screen each one opens, state kept across a rotation, the version-check dialog, and the back
 * key's two-press exit. The static helpers build on one another: start gives a resumed activity,
 * drawer reads its Drawer from the field named result, tap clicks a row and returns the fragment
 * then in frame_container, and title reads the toolbar. NAMES ties drawer positions to name
 * resources for several tests.
 */
package br.talnovik.nutricao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import br.talnovik.nutricao.adipometro.AdipometroFragment;
import br.talnovik.nutricao.calculos.GcadpFragment;
import br.talnovik.nutricao.calculos.GebFragment;
import br.talnovik.nutricao.calculos.GetFragment;
import br.talnovik.nutricao.calculos.GsadpFragment;
import br.talnovik.nutricao.calculos.IacFragment;
import br.talnovik.nutricao.calculos.ImcFragment;
import br.talnovik.nutricao.dicionario.DicionarioFragment;
import br.talnovik.nutricao.dicionario.MineraisFragment;
import br.talnovik.nutricao.dicionario.VitaminasFragment;
import br.talnovik.nutricao.home.Home;
import br.talnovik.nutricao.noticias.Rss;
import br.talnovik.nutricao.piramide.PiramideFragment;
import br.talnovik.nutricao.sobre.SobreFragment;
import br.talnovik.nutricao.videos.VideosCanalEdu;
import br.talnovik.nutricao.videos.VideosDicas;
import br.talnovik.nutricao.videos.VideosNutrFoco;
import br.talnovik.nutricao.videos.VideosTecnicas;
import br.talnovik.nutricao.videos.VideosVidaSaude;
import br.talnovik.nutricao.webview.WebViewFragment;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.time.Duration;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NutricaoTest {

    /**
     * One entry per drawer position, 28 in all; 0 marks an item that is not Nameable, which the
     * order check compares as 0. A position indexes this array directly, so NAMES[10] is item_get.
     */
    static final int[] NAMES = {R.string.item_home, R.string.item_dicionario, R.string.item_termos,
            R.string.item_vitaminas, R.string.item_minerais, R.string.item_ferramentas, R.string.item_adipometro,
            R.string.item_imc, R.string.item_iac, R.string.item_geb, R.string.item_get, R.string.item_gsadp,
            R.string.item_gcadp, R.string.item_info, R.string.item_piramide, R.string.item_noticias,
            R.string.item_concursos, R.string.item_empregos, R.string.item_videos, R.string.item_tecnicas,
            R.string.item_vddicas, R.string.item_vdnef, R.string.item_vsaude, R.string.item_portaledu, 0,
            R.string.item_politica, 0, R.string.item_sobre};

    /**
     * setup drives create, start and resume, so the activity is ready for taps.
     */
    public static Nutricao start() {
        return Robolectric.buildActivity(Nutricao.class).setup().get();
    }

    /**
     * Renaming the activity's result field breaks every test that uses the drawer.
     */
    static Drawer drawer(Nutricao activity) throws Exception {
        return Wait.field(activity, "result");
    }

    /** Taps the drawer entry at the position Nutricao's listener receives. */
    public static Fragment tap(Nutricao activity, int position) throws Exception {
        ListView list = drawer(activity).getListView();
        // The header is list row 0.
        list.performItemClick(null, position + 1, 0);
        // The click only schedules the fragment transaction; idling the main looper runs it before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // If a tap opens nothing, this still returns the previous screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static String title(android.app.Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startShowsHomeUnderTheToolbarAndTheDrawerEntriesInOrder() throws Exception {
        Nutricao activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Home);
        assertEquals("Nutrição", title(activity));

        // The drawer must hold exactly as many items as NAMES, so a new entry needs its name added
        // here at its position.
        assertEquals(NAMES.length, drawer(activity).getDrawerItems().size());
        for (int i = 0; i < NAMES.length; i++) {
            Object item = drawer(activity).getDrawerItems().get(i);
            assertEquals("entry " + i, NAMES[i], item instanceof Nameable ? ((Nameable) item).getNameRes() : 0);
        }
    }

    @Test
    public void theAdsActivityIsDeclaredWithTheConfigChangesTheAdsSdkAsks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo ad = app.getPackageManager().getActivityInfo(
                new ComponentName(app, "com.google.android.gms.ads.AdActivity"), 0);
        int asked = ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION
                | ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        // Masking with asked checks that all seven flags are declared while still allowing extra
        // ones.
        assertEquals(asked, ad.configChanges & asked);
    }

    @Test
    public void eachMappedEntryOpensItsScreenAndNamesTheToolbar() throws Exception {
        Nutricao activity = start();
        // Maps each position to its exact class; positions 1, 5, 13, 18, 24 and 26 are never
        // tapped. The taps run in order on one activity, so each starts from the previous screen.
        Object[][] screens = {{0, Home.class}, {2, DicionarioFragment.class}, {3, VitaminasFragment.class},
                {4, MineraisFragment.class}, {6, AdipometroFragment.class}, {7, ImcFragment.class},
                {8, IacFragment.class}, {9, GebFragment.class}, {10, GetFragment.class}, {11, GsadpFragment.class},
                {12, GcadpFragment.class}, {14, PiramideFragment.class}, {15, Rss.class},
                {16, WebViewFragment.class}, {17, WebViewFragment.class}, {19, VideosTecnicas.class},
                {20, VideosDicas.class}, {21, VideosNutrFoco.class}, {22, VideosVidaSaude.class},
                {23, VideosCanalEdu.class}, {25, WebViewFragment.class}, {27, SobreFragment.class}};
        for (Object[] screen : screens) {
            int position = (Integer) screen[0];
            // assertSame on the class demands the exact type, so VideosTecnicas and its parent
            // VideosDicas cannot pass for each other.
            assertSame("position " + position, screen[1], tap(activity, position).getClass());
            assertEquals(activity.getString(NAMES[position]), title(activity));
        }
        // The three web entries share WebViewFragment, so they are told apart by the URL each
        // loads into the static view.
        int[][] pages = {{16, R.string.concursos_web}, {17, R.string.empregos_web}, {25, R.string.politicas_web}};
        for (int[] page : pages) {
            tap(activity, page[0]);
            assertEquals(activity.getString(page[1]), shadowOf(WebViewFragment.viewContentWebView).getLastLoadedUrl());
        }
    }

    @Test
    public void aRotationKeepsTheScreenItsTitleAndTheDrawerSelection() throws Exception {
        ActivityController<Nutricao> controller = Robolectric.buildActivity(Nutricao.class).setup();
        tap(controller.get(), 7);
        // Recreates the activity as a configuration change would; the IMC screen, its drawer row
        // and its title must come back.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Nutricao activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ImcFragment);
        // The header is list row 0.
        assertEquals(8, drawer(activity).getListView().getCheckedItemPosition());
        assertEquals(activity.getString(R.string.item_imc), title(activity));
    }

    @Test
    public void aHigherVersionOnTheServerOffersTheUpdateLink() throws Exception {
        Nutricao activity = start();
        // get blocks up to 15 seconds for the background work, then idling runs onPostExecute on
        // the main looper.
        AsyncTask<?, ?, ?> check = Wait.field(activity, "lTask");
        check.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nova versão disponível", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A versão 1.1.0 do Nutrição"));
        // The positive button must start a view intent for the app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=br.talnovik.nutricao", link.getDataString());
    }

    @Test
    public void leavingBeforeTheVersionArrivesShowsNoDialog() throws Exception {
        ActivityController<Nutricao> controller = Robolectric.buildActivity(Nutricao.class).setup();
        AsyncTask<?, ?, ?> check = Wait.field(controller.get(), "lTask");
        // If this same dialog is still the latest after teardown, none appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().stop().destroy();
        try {
            check.get(15, TimeUnit.SECONDS);
        } catch (CancellationException e) {
            // cancelled while the request ran
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(check.isCancelled());
    }

    @Test
    public void anEqualVersionOrNoConnectionShowsNoDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity must not start the version check, so lTask stays
        // null.
        shadowOf(cm).setActiveNetworkInfo(null);
        Nutricao activity = start();
        assertNull(Wait.field(activity, "lTask"));

        activity.json = new JSONObject();
        activity.txtversao = activity.getString(R.string.app_versao);
        // Runs onPostExecute directly with an empty JSON object and txtversao equal to the app's
        // own version; no dialog may follow.
        activity.new carregaversao().onPostExecute(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        Nutricao activity = start();
        SharedPreferences config = activity.getSharedPreferences("config", 0);
        // commit stores the four non-zero ad counters at once; the exit must set all of them back
        // to 0.
        config.edit().putInt("adsrss", 1).putInt("adsbpm", 2).putInt("adsvd", 2).putInt("adsadp", 1).commit();

        Drawer drawer = drawer(activity);
        // Opened without animation, so the drawer counts as open at once for the press below.
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        activity.onBackPressed();
        // The drawer took the press: no exit warning. Its closing animation never settles here.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        drawer.getDrawerLayout().closeDrawer(drawer.getSlider(), false);

        activity.onBackPressed();
        // With the drawer shut, the first press only shows the txt_sairapp warning.
        assertEquals(activity.getString(R.string.txt_sairapp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the 2 s window a single press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press within two seconds of the latest warning finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        for (String counter : new String[] {"adsrss", "adsbpm", "adsvd", "adsadp"}) {
            // -1 as the default, so a removed key fails the check instead of passing as 0.
            assertEquals(counter, 0, config.getInt(counter, -1));
        }
    }
}
