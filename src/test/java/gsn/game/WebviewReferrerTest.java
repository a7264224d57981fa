/*
 * Checks two pieces that the game bridge reaches. ZingPlayWebview is opened from the intents that
 * ZPJNI.openURL and openHTML start, and its settings, header title, refresh and back buttons and
 * script interface are exercised. The referrer receiver is fed a broadcast, and the stored value
 * is then read back through ZPJNI.getRefer and ZingPlayReferrer.getReferrerKey.
 */
package gsn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gsn.zingplay.R;

import gsn.zingplay.utils.ZPJNI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebviewReferrerTest extends AppTestBase {

    /**
     * setup takes the page through create, start, resume and visible, so its views and WebView
     * client exist before the test touches them.
     */
    private ActivityController<ZingPlayWebview> open(Intent intent) {
        return Robolectric.buildActivity(ZingPlayWebview.class, intent).setup();
    }

    @Test
    public void webviewLoadsShowsTitlesReloadsAndCloses() {
        ZPJNI.openURL("https://news.example/a");
        // The intent that ZPJNI.openURL started is replayed into a real page, so the page loads
        // the URL given to the bridge.
        ZingPlayWebview page = open(nextStarted()).get();
        WebView web = page.findViewById(R.id.webviewzp);
        ShadowWebView shadow = shadowOf(web);
        TextView title = page.findViewById(R.id.lbTitle);
        assertEquals("https://news.example/a", shadow.getLastLoadedUrl());
        // A remote page runs JavaScript but gets no file access; the local asset page further down
        // gets file access.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ((WebAppInterface) shadow.getJavascriptInterface("Android")).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Following a link shows the loading text until onPageFinished puts the page's title in
        // the header.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/b");
        assertEquals("Loading ...", title.getText().toString());
        shadow.getWebViewClient().onPageFinished(web, "https://news.example/b");
        assertEquals(web.getTitle(), title.getText().toString());
        // Loading a blank page first shows that refresh reloads the last link followed, not
        // whatever the WebView holds now.
        web.loadUrl("about:blank");
        page.findViewById(R.id.btnRefresh).performClick();
        assertEquals("https://news.example/b", shadow.getLastLoadedUrl());
        page.openLink("https://news.example/c");
        assertEquals("https://news.example/c", shadow.getLastLoadedUrl());
        // The back button finishes the page.
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());

        ZPJNI.openHTML("file:///android_asset/help.html");
        WebView local = open(nextStarted()).get().findViewById(R.id.webviewzp);
        assertTrue(local.getSettings().getAllowFileAccess());
        assertEquals("file:///android_asset/help.html", shadowOf(local).getLastLoadedUrl());
        // Opened with no URL extra, the page loads its default portal address.
        WebView plain = open(new Intent(activity, ZingPlayWebview.class)).get().findViewById(R.id.webviewzp);
        assertEquals("http://portal.example", shadowOf(plain).getLastLoadedUrl());
    }

    @Test
    public void referrerIsStoredAndItsKeysRead() {
        // The referrer arrives URL-encoded and is stored decoded; each key's value is then read
        // from it, and a key that is absent gives DEFAULT.
        activity.sendBroadcast(new Intent(ZingPlayReferrer.INTENT_ACTION).setPackage(activity.getPackageName())
                .putExtra(ZingPlayReferrer.REFERRER, "utm_source%3Dg%26utm_medium%3Dcpc"));
        // settle lets the broadcast be delivered before the stored value is read.
        settle();
        assertEquals("utm_source=g&utm_medium=cpc", ZPJNI.getRefer());
        assertEquals("cpc", ZingPlayReferrer.getReferrerKey("utm_medium"));
        assertEquals("g", ZingPlayReferrer.getReferrerKey("utm_source"));
        assertEquals(ZingPlayReferrer.DEFAULT, ZingPlayReferrer.getReferrerKey("utm_campaign"));
    }
}
