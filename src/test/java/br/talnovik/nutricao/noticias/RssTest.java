/*
 * Checks the news screen at drawer position 15. When online, it lists the feed's items with a
 * title and a date, and a tap opens the item's link with ACTION_VIEW. When offline, it shows a
 * notice instead, and a tap on the notice loads the list only once the network is back. Loading is
 * awaited by polling the list count.
 */
package br.talnovik.nutricao.noticias;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;
import br.talnovik.nutricao.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

    @Test
    public void theNewsListShowsTitlesAndDatesAndATapOpensTheLink() throws Exception {
        Nutricao activity = NutricaoTest.start();
        ListView list = (ListView) NutricaoTest.tap(activity, 15).getView().findViewById(R.id.listRss);
        // The list fills after the screen opens, so the test polls until all four items are
        // present.
        Wait.until(() -> list.getCount() == 4);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Consumo de ultraprocessados cresce entre jovens",
                ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Mon, 14 Dec 2026 09:30:00", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        // The second row is tapped, so the link checked is that row's, not the first one's.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://nutrition-app.example/noticias/guia-alimentar", link.getDataString());
    }

    @Test
    public void offlineTheNewsScreenSaysSoAndATapRetriesOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so that the same network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Connectivity is cut before the activity starts, so the screen sees the offline state
        // from its creation.
        shadowOf(cm).setActiveNetworkInfo(null);
        View screen = NutricaoTest.tap(NutricaoTest.start(), 15).getView();
        View offline = screen.findViewById(R.id.txtNet);
        ListView list = (ListView) screen.findViewById(R.id.listRss);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        // A retry while still offline keeps the notice and loads nothing.
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(0, list.getCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        offline.performClick();
        // Once online, a tap hides the notice at once and the items arrive afterwards.
        assertEquals(View.GONE, offline.getVisibility());
        Wait.until(() -> list.getCount() == 4);
    }
}
