/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one fragment container whose
 * content the drawer swaps. onCreate shows the home fragment on a first launch, starts a
 * background version check when a connection is reported, and builds the drawer, whose click
 * handler maps each list position to a fragment. The version task stores the fetched title,
 * message, version and link in the activity's fields, and its UI-thread step compares that version
 * with the app's own before offering an update dialog. Saved state carries the drawer selection
 * and the toolbar title across recreation, and the back button works through the drawer, the web
 * history and a double-press exit, in that order.
 */
package br.talnovik.nutricao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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
import br.talnovik.nutricao.util.ConnectionDetector;
import br.talnovik.nutricao.util.JSONParser;
import br.talnovik.nutricao.videos.VideosCanalEdu;
import br.talnovik.nutricao.videos.VideosDicas;
import br.talnovik.nutricao.videos.VideosNutrFoco;
import br.talnovik.nutricao.videos.VideosTecnicas;
import br.talnovik.nutricao.videos.VideosVidaSaude;
import br.talnovik.nutricao.webview.WebViewFragment;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Nutricao extends AppCompatActivity {

    /**
     * Assigned by the builder at the end of onCreate and used again by back handling and state
     * saving; onBackPressed checks it for null before use.
     */
    private Drawer result = null;
    /**
     * Set on every onCreate from the launching intent's notificacao extra, 0 when the extra is
     * absent; being static, it holds the value from the most recent creation of any instance.
     */
    public static int noti;
    ConnectionDetector cd;
    /**
     * Set by the first back press that reaches the exit branch and cleared 2000 ms later, so only
     * a second press inside that window leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    SharedPreferences pref;

    /**
     * The version task writes json and the four strings below on its background thread, and its
     * onPostExecute reads them; json stays null when the request yields nothing, which both steps
     * test before touching the strings.
     */
    JSONObject json;
    JSONParser jParser = new JSONParser();

    /**
     * Endpoint the version task posts to, with an empty parameter list.
     */
    private static String versao = "https://nutrition-app.example/android/nutricao/info.json";
    String txttitulo, txtmsg, txtversao, txtlink;

    // JSON Node names
    private static final String TAG_TITULO = "titulo";
    private static final String TAG_MSG = "mensagem";
    private static final String TAG_VERSAO = "versao";
    private static final String TAG_LINK = "link";

    /**
     * Kept only so onDestroy can cancel a check that is still running; it stays null when no
     * connection was reported at start-up.
     */
    private AsyncTask<String, String, String> lTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Read before the drawer is built, so the value is in place by the time any fragment is
        // created from a click.
        noti = getIntent().getIntExtra("notificacao", 0);

        // Home is shown first so the container is never empty before the user picks a drawer item.
        // A recreated activity (after a rotation) keeps the fragment that was restored, and its title.
        if (savedInstanceState == null) {
            Home homeFragment = new Home();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, homeFragment).commit();
        } else {
            setTitle(savedInstanceState.getCharSequence("titulo"));
        }

        // The version check runs only when the detector reports a connection; otherwise no request
        // is made and no update dialog can appear during this activity's life.
        cd = new ConnectionDetector(Nutricao.this);

        if(cd.isConnectingToInternet()){
            lTask = new carregaversao().execute();
        }

        // The click handler below picks fragments by list position, so the order of addDrawerItems
        // is the contract. Home is 0, and the sections and dividers take positions 1, 5, 13, 18,
        // 24 and 26. Inserting or removing an item shifts every later case number.
        // withSavedInstance receives the bundle written by onSaveInstanceState, so a recreated
        // activity restores the drawer selection.
        result = new DrawerBuilder(this)
                .withRootView(R.id.drawer_container)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(R.layout.header)
                .addDrawerItems(
                    new PrimaryDrawerItem().withName(R.string.item_home).withIcon(FontAwesome.Icon.faw_home),
                    new SectionDrawerItem().withName(R.string.item_dicionario),
                    new PrimaryDrawerItem().withName(R.string.item_termos).withIcon(FontAwesome.Icon.faw_book),
                    new PrimaryDrawerItem().withName(R.string.item_vitaminas).withIcon(FontAwesome.Icon.faw_apple),
                    new PrimaryDrawerItem().withName(R.string.item_minerais).withIcon(FontAwesome.Icon.faw_diamond),
                    new SectionDrawerItem().withName(R.string.item_ferramentas),
                    new PrimaryDrawerItem().withName(R.string.item_adipometro).withIcon(FontAwesome.Icon.faw_clock_o),
                    new PrimaryDrawerItem().withName(R.string.item_imc).withIcon(FontAwesome.Icon.faw_calculator),
                    new PrimaryDrawerItem().withName(R.string.item_iac).withIcon(FontAwesome.Icon.faw_calculator),
                    new PrimaryDrawerItem().withName(R.string.item_geb).withIcon(FontAwesome.Icon.faw_calculator),
                    new PrimaryDrawerItem().withName(R.string.item_get).withIcon(FontAwesome.Icon.faw_calculator),
                    new PrimaryDrawerItem().withName(R.string.item_gsadp).withIcon(FontAwesome.Icon.faw_calculator),
                    new PrimaryDrawerItem().withName(R.string.item_gcadp).withIcon(FontAwesome.Icon.faw_calculator),
                    new SectionDrawerItem().withName(R.string.item_info),
                    new PrimaryDrawerItem().withName(R.string.item_piramide).withIcon(FontAwesome.Icon.faw_caret_up),
                    new PrimaryDrawerItem().withName(R.string.item_noticias).withIcon(FontAwesome.Icon.faw_rss),
                    new PrimaryDrawerItem().withName(R.string.item_concursos).withIcon(FontAwesome.Icon.faw_search_plus),
                    new PrimaryDrawerItem().withName(R.string.item_empregos).withIcon(FontAwesome.Icon.faw_suitcase),
                    new SectionDrawerItem().withName(R.string.item_videos),
                    new PrimaryDrawerItem().withName(R.string.item_tecnicas).withIcon(FontAwesome.Icon.faw_youtube_play),
                    new PrimaryDrawerItem().withName(R.string.item_vddicas).withIcon(FontAwesome.Icon.faw_youtube_play),
                    new PrimaryDrawerItem().withName(R.string.item_vdnef).withIcon(FontAwesome.Icon.faw_youtube_play),
                    new PrimaryDrawerItem().withName(R.string.item_vsaude).withIcon(FontAwesome.Icon.faw_youtube_play),
                    new PrimaryDrawerItem().withName(R.string.item_portaledu).withIcon(FontAwesome.Icon.faw_youtube_play),
                    new DividerDrawerItem(),
                    new SecondaryDrawerItem().withName(R.string.item_politica).withIcon(FontAwesome.Icon.faw_lock),
                    new DividerDrawerItem(),
                    new SecondaryDrawerItem().withName(R.string.item_sobre).withIcon(FontAwesome.Icon.faw_exclamation_circle)
                ) // add the items we want to use with our Drawer
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {

                        // One WebViewFragment is created on every click. It is used only by the
                        // concursos, empregos and politica cases, which set the URL from a string
                        // resource before the fragment is shown.
                        Fragment fragment = null;
                        WebViewFragment web = new WebViewFragment();

                        // Each non-web case creates its fragment through newInstance and passes
                        // the clicked item's name string as its argument. For example, position 7
                        // is the eighth item added, the IMC calculator, so ImcFragment receives
                        // the text of R.string.item_imc.
                        switch (position){
                            case 0:
                                fragment = Home.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 2:
                                fragment = DicionarioFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 3:
                                fragment = VitaminasFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 4:
                                fragment = MineraisFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 6:
                                fragment = AdipometroFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 7:
                                fragment = ImcFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 8:
                                fragment = IacFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 9:
                                fragment = GebFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 10:
                                fragment = GetFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 11:
                                fragment = GsadpFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 12:
                                fragment = GcadpFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 14:
                                fragment = PiramideFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 15:
                                fragment = Rss.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 16:
                                fragment = web;
                                web.setUrl(getString(R.string.concursos_web)); break;
                            case 17:
                                fragment = web;
                                web.setUrl(getString(R.string.empregos_web)); break;
                            case 19:
                                fragment = VideosTecnicas.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 20:
                                fragment = VideosDicas.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 21:
                                fragment = VideosNutrFoco.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 22:
                                fragment = VideosVidaSaude.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 23:
                                fragment = VideosCanalEdu.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                            case 25:
                                fragment = web;
                                web.setUrl(getString(R.string.politicas_web)); break;
                            case 27:
                                fragment = SobreFragment.newInstance(getResources().getString(((Nameable) drawerItem).getNameRes())); break;
                        }

                        // Positions with no case, such as section headers and dividers, leave
                        // fragment null, so the container is not touched.
                        if (fragment != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                        // The title is set from the item's name resource even when no fragment was
                        // swapped, as long as the item implements Nameable.
                        if (drawerItem instanceof Nameable) {
                            toolbar.setTitle(((Nameable) drawerItem).getNameRes());
                        }
                        // Returning false does not mark the click as consumed, so the library
                        // carries on with its own handling of the click.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * The drawer state and the toolbar title are written into the bundle before super saves it.
     * onCreate reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = result.saveInstanceState(outState);
        // The key titulo must match the one onCreate reads back with getCharSequence when it
        // restores the title.
        outState.putCharSequence("titulo", ((Toolbar) findViewById(R.id.toolbar)).getTitle());
        super.onSaveInstanceState(outState);
    }

    /** A version check still running is cancelled, so it shows no dialog on a finished activity. */
    @Override
    protected void onDestroy() {
        if (lTask != null) lTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // The drawer is checked first, then the shared static WebView's own history; the exit
        // logic runs only when neither has anything to undo.
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else if(WebViewFragment.viewContentWebView != null && WebViewFragment.viewContentWebView.canGoBack()){
            WebViewFragment.viewContentWebView.goBack();
        } else {

            // On the confirmed second press, super finishes the activity, and the four counters
            // adsrss, adsbpm, adsvd and adsadp in the private config preferences are reset to 0.
            // commit writes them synchronously before the method returns.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                SharedPreferences.Editor edit = getSharedPreferences("config", MODE_PRIVATE).edit();
                edit.putInt("adsrss", 0);
                edit.putInt("adsbpm", 0);
                edit.putInt("adsvd", 0);
                edit.putInt("adsadp", 0);
                edit.commit();
                return;
            }

            // The first press only arms the flag and shows the exit hint; the activity stays open.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.txt_sairapp), Toast.LENGTH_SHORT).show();

            // The Handler is bound to the main thread's looper, so the reset runs on the same
            // thread that reads the flag in onBackPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }



    /**
     * Inner, non-static task, so its steps read and write the activity's fields directly and hold
     * a reference to the activity while they run.
     */
    class carregaversao extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // Runs off the main thread. A null result skips parsing and is later seen by
            // onPostExecute as "no update information".
            json = jParser.makeHttpRequest(versao,"POST", params);

            if(json != null) {
                // The four getString calls run in order, so a missing key leaves that field and
                // every field after it unassigned. The JSONException is printed and not rethrown,
                // and json is still non-null when onPostExecute runs.
                try {
                    txtversao = json.getString(TAG_VERSAO);
                    txtlink = json.getString(TAG_LINK);
                    txtmsg = json.getString(TAG_MSG);
                    txttitulo = json.getString(TAG_TITULO);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result is not used; onPostExecute works only from the fields filled above.
            return null;
        }

        protected void onPostExecute(String file_url) {

            // The dialog is built inside a Runnable that runs on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {

                    if(json != null) {
                        String s, sv;
                        s = getString(R.string.app_versao);
                        // Both versions drop their dots and are compared as plain integers. For
                        // example, an app version of 1.4 becomes 14 and a remote version of 1.5
                        // becomes 15, so 14 < 15 shows the dialog; equal or lower remote versions
                        // show nothing.
                        sv = s.replace(".","");

                        txtversao = txtversao.replace(".", "");

                        int vi = Integer.parseInt(sv);
                        int vs = Integer.parseInt(txtversao);

                        // The dialog's title and message come from the response fields, so the
                        // server controls the wording shown to the user.
                        if (vi < vs) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Nutricao.this);
                            alertDialogBuilder.setTitle(txttitulo);
                            alertDialogBuilder.setMessage(txtmsg);

                            alertDialogBuilder.setPositiveButton(R.string.txtSim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the response's link to whichever app handles
                                    // ACTION_VIEW for that URI.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(txtlink)));
                                }
                            });

                            // The negative button has an empty handler, so pressing it only
                            // dismisses the dialog.
                            alertDialogBuilder.setNegativeButton(R.string.txtNao, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }
                }
            });
        }
    }
}
