/*
 * Checks the three drawer lists that open a detail activity, and the term detail screen itself.
 * listFilterOpen walks one list through its whole cycle (full list, search filter, cleared filter,
 * filter again, tap) and returns the started intent. Each test feeds that intent to the detail
 * activity and checks what it shows. The last test checks a visit counter kept across detail
 * instances, and the text that the share item sends.
 */
package br.talnovik.nutricao.dicionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;
import br.talnovik.nutricao.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DicionarioTest {

    /**
     * Each adapter item is a cursor already moved to its row, so only the named column is read. A
     * missing column throws.
     */
    static List<String> rows(ListView list, String column) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            names.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return names;
    }

    /**
     * Opens the drawer entry, checks the list against all, searches the prefix, checks the
     * result, clears the search, and taps the first row found by the prefix; returns the intent
     * that the tap started.
     */
    static Intent listFilterOpen(int position, String column, List<String> all, String prefix, List<String> found)
            throws Exception {
        Nutricao activity = NutricaoTest.start();
        Fragment screen = NutricaoTest.tap(activity, position);
        ListView list = (ListView) screen.getView().findViewById(R.id.listView1);
        assertEquals(all, rows(list, column));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The search item is clicked so that its action view is expanded before queries are set.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        search.setQuery(prefix, false);
        // Filtering may not finish within the call, so each stage polls until the rows match.
        Wait.until(() -> rows(list, column).equals(found));
        search.setQuery("", false);
        Wait.until(() -> rows(list, column).equals(all));
        // The filter is applied a second time to prove it still works after being cleared, and the
        // tap below uses that filtered first row.
        search.setQuery(prefix, false);
        Wait.until(() -> rows(list, column).equals(found));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void termsListInLocaleOrderFilterByPrefixAndOpen() throws Exception {
        // The expected order puts accented initials among their plain letters ("Ácido" before
        // "Anabolismo", "Índice" after "Fibra"). The lowercase "ca" still finds the capitalized
        // terms.
        Intent open = listFilterOpen(2, "termo", Arrays.asList("Ácido graxo", "Anabolismo", "Caloria", "Carboidrato",
                "Catabolismo", "Fibra alimentar", "Índice glicêmico", "Lipídio", "Metabolismo basal", "Proteína"),
                "ca", Arrays.asList("Caloria", "Carboidrato", "Catabolismo"));

        DicionarioVer ver = Robolectric.buildActivity(DicionarioVer.class, open).setup().get();
        assertEquals("Caloria", NutricaoTest.title(ver));
        assertEquals("Caloria", ((TextView) ver.findViewById(R.id.txtNome)).getText().toString());
        // Only the first 19 characters are compared, which is exactly the length of "Unidade de
        // energia.".
        assertEquals("Unidade de energia.", ((TextView) ver.findViewById(R.id.txtDesc)).getText().toString().substring(0, 19));
    }

    @Test
    public void vitaminsListFilterAndOpenInTheMineralScreen() throws Exception {
        // Vitamins open in the same detail activity as minerals, which fills six text fields.
        Intent open = listFilterOpen(3, "nome", Arrays.asList("Ácido fólico", "Niacina", "Vitamina A", "Vitamina C",
                "Vitamina D", "Vitamina E", "Vitamina K"),
                "Vitamina D", Arrays.asList("Vitamina D"));

        MineraisVer ver = Robolectric.buildActivity(MineraisVer.class, open).setup().get();
        assertEquals("Vitamina D", NutricaoTest.title(ver));
        int[] fields = {R.id.txtDesc, R.id.txtFuncao, R.id.txtCarencia, R.id.txtExcesso, R.id.txtFontes, R.id.txtNecessidades};
        for (int field : fields) {
            assertTrue(((TextView) ver.findViewById(field)).getText().length() > 10);
        }
        assertEquals("15 µg (600 UI) por dia para adultos até 70 anos.",
                ((TextView) ver.findViewById(R.id.txtNecessidades)).getText().toString());
    }

    @Test
    public void mineralsListFilterAndOpen() throws Exception {
        Intent open = listFilterOpen(4, "nome", Arrays.asList("Cálcio", "Ferro", "Iodo", "Magnésio", "Potássio",
                "Sódio", "Zinco"),
                "F", Arrays.asList("Ferro"));

        MineraisVer ver = Robolectric.buildActivity(MineraisVer.class, open).setup().get();
        assertEquals("Ferro", NutricaoTest.title(ver));
        assertEquals("Carnes vermelhas, fígado, feijão, lentilha e folhas verde-escuras.",
                ((TextView) ver.findViewById(R.id.txtFontes)).getText().toString());
    }

    @Test
    public void detailSharesNameAndTextAndCountsVisitsZeroOneTwo() throws Exception {
        Intent open = new Intent().putExtra("id", "2").putExtra("termo", "Caloria").putExtra("descricao", "Unidade de energia.");
        // Four visits give 0, 1, 2, 0: the counter outlives each destroyed instance and wraps
        // after 2.
        for (int visit = 0; visit < 4; visit++) {
            ActivityController<DicionarioVer> screen = Robolectric.buildActivity(DicionarioVer.class, open).setup();
            assertEquals(visit % 3, screen.get().adsdic);
            screen.destroy();
        }

        DicionarioVer ver = screen(open);
        shadowOf(ver).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(ver).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Dicionário de termos [Caloria]", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the name, a blank line, the description, then the share-via text and
        // the store link.
        assertEquals("Caloria\n\nUnidade de energia." + ver.getString(R.string.share_via) + ver.getString(R.string.link_playstore),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Idles the main looper to flush any work still queued by the share click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DicionarioVer screen(Intent open) {
        return Robolectric.buildActivity(DicionarioVer.class, open).setup().get();
    }
}
