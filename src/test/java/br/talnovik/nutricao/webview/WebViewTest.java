package br.talnovik.nutricao.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import br.talnovik.nutricao.Nutricao;
import br.talnovik.nutricao.NutricaoTest;
import br.talnovik.nutricao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void aPageLoadsInTheWebViewAndKeepsItsLinks() throws Exception {
        Nutricao activity = NutricaoTest.start();
        NutricaoTest.tap(activity, 17);
        WebView page = WebViewFragment.viewContentWebView;
        assertEquals(activity.getString(R.string.empregos_web), shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://nutrition-app.example/vaga"));
    }

    @Test
    public void aRotationLoadsTheSamePageAgain() throws Exception {
        ActivityController<Nutricao> controller = Robolectric.buildActivity(Nutricao.class).setup();
        NutricaoTest.tap(controller.get(), 16);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.concursos_web),
                shadowOf(WebViewFragment.viewContentWebView).getLastLoadedUrl());
    }

    @Test
    public void backStepsBackInThePageHistoryBeforeLeaving() throws Exception {
        Nutricao activity = NutricaoTest.start();
        NutricaoTest.tap(activity, 16);
        WebView page = WebViewFragment.viewContentWebView;
        // A link followed inside the page.
        shadowOf(page).pushEntryToHistory(activity.getString(R.string.concursos_web));
        shadowOf(page).pushEntryToHistory("https://nutrition-app.example/concursos/edital");

        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.txt_sairapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherScreenLeavesThePageHistoryAlone() throws Exception {
        Nutricao activity = NutricaoTest.start();
        NutricaoTest.tap(activity, 25);
        shadowOf(WebViewFragment.viewContentWebView).pushEntryToHistory(activity.getString(R.string.politicas_web));
        shadowOf(WebViewFragment.viewContentWebView).pushEntryToHistory("https://nutrition-app.example/politica/cookies");
        NutricaoTest.tap(activity, 0);

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.txt_sairapp), ShadowToast.getTextOfLatestToast());
    }
}
