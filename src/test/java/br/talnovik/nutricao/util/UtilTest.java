package br.talnovik.nutricao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    static final String FEED = "https://nutrition-app.example/android/nutricao/noticias.xml";

    @Test
    public void theFeedParserReadsAllItemsOrTheNumberAskedAndStripsTheZone() {
        RSSFeed all = new DOMParser().parseXml(FEED, 1);
        assertEquals(4, all.getItemCount());
        assertEquals("Tue, 01 Dec 2026 11:45:00", all.getItem(3).getDate());
        assertEquals("https://nutrition-app.example/noticias/concurso-nutricionistas", all.getItem(3).getLink());

        assertEquals(2, new DOMParser().parseXml(FEED, 2).getItemCount());
        assertEquals(2, DOMParser.qtdnull);
        assertEquals(0, new DOMParser().parseXml("https://nutrition-app.example/nada.xml", 1).getItemCount());
    }

    @Test
    public void anItemWithAnEmptyElementLosesNoItem() throws Exception {
        File feed = File.createTempFile("feed", ".xml");
        Files.write(feed.toPath(), ("<rss><channel><item>\n<title>Um</title>\n<description></description>\n</item>\n"
                + "<item>\n<title>Dois</title>\n</item></channel></rss>").getBytes(StandardCharsets.UTF_8));
        RSSFeed parsed = new DOMParser().parseXml(feed.toURI().toString(), 1);
        assertEquals(2, parsed.getItemCount());
        assertEquals("Um", parsed.getItem(0).getTitle());
        assertEquals("Dois", parsed.getItem(1).getTitle());
    }

    @Test
    public void theJsonParserPostsOrGetsAndGivesNullForAnythingButJson() {
        ArrayList<NameValuePair> params = new ArrayList<>(Arrays.asList(new BasicNameValuePair("app", "nutricao")));
        String info = "https://nutrition-app.example/android/nutricao/info.json";
        assertEquals("1.1.0", new JSONParser().makeHttpRequest(info, "POST", params).optString("versao"));
        assertEquals("1.1.0", new JSONParser().makeHttpRequest(info, "GET", params).optString("versao"));
        assertNull(new JSONParser().makeHttpRequest(FEED, "GET", params));
        assertNull(new JSONParser().makeHttpRequest("https://nutrition-app.example/nada.json", "POST", params));
    }

    @Test
    public void theServiceHandlerGivesTheBodyWhateverItsStatus() {
        String body = new ServiceHandler().makeServiceCall(
                "https://www.googleapis.com/youtube/v3/search?channelId=x&part=snippet,id&key=", 1);
        assertTrue(body.contains("missing a valid API key"));
    }

    @Test
    public void aNetworkThatIsNotConnectedCountsAsOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(new ConnectionDetector(app).isConnectingToInternet());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(new ConnectionDetector(app).isConnectingToInternet());
    }
}
