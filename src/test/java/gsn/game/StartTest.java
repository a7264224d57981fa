/*
 * Checks the launch path of AppActivity under Robolectric: that startup fills the meta-data fields
 * and shows the GL view, that a relaunch brought to front finishes at once, that a deferred
 * Facebook app link is fetched and stored only once, and that the permission, toast and
 * local-address helpers of ZingPlayActivity answer from the shadowed system. Each test starts from
 * an activity that AppTestBase has already set up.
 */
package gsn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.facebook.applinks.AppLinkData;

import gsn.zingplay.utils.ZPJNI;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class StartTest extends AppTestBase {

    @Test
    public void startFillsMetaDataAndShowsTheGLView() {
        // The static instance must point at the running activity, since the static helpers used in
        // these tests act through it.
        assertSame(activity, ZingPlayActivity.instance);
        assertEquals("ZingPlay", activity.APP_NAME);
        assertEquals("zingplaynew1", activity.GAME_CODE);
        assertEquals("100000000000001", activity.FACEBOOK_ID);
        assertEquals("1000000000000000001", activity.ZALO_ID);
        assertEquals("42", activity.APP_ZALO_PAY_ID);
        assertEquals("1", activity.VERSION_FOR_CODE);
        // Only the length is checked, which shows the key was read in full without tying the test
        // to its content.
        assertTrue(activity.GOOGLE_IAP_CODE.length() > 300);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(shadowOf(activity.getWindow()).getFlag(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        controller.pause().stop().destroy();
        // After the first activity is destroyed, a launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT
        // must finish itself, and a plain launch after it must become the instance again.
        Intent front = launchIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(AppActivity.class, front).setup().get().isFinishing());
        AppActivity again = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
        assertSame(again, ZingPlayActivity.instance);
    }

    @Test
    public void deferredFacebookLinkIsStoredOnce() throws Exception {
        try {
            // The link AppLinkData hands back when fetched; the finally block resets it to null so
            // other tests get no link.
            AppLinkData.serverDeferredLink = Uri.parse("https://fb.example/app?source=abc");
            restart(launchIntent());
            android.content.SharedPreferences prefs = activity.getSharedPreferences("fb_tracking", Context.MODE_PRIVATE);
            // The stored source shows up later than the start, so the test polls up to 100 times
            // at 20 ms, about two seconds.
            for (int i = 0; i < 100 && prefs.getString("sourceFB", "").isEmpty(); i++) {
                Thread.sleep(20);
            }
            // The source query value is stored with an fb prefix: source=abc becomes fbabc.
            assertEquals("fbabc", prefs.getString("sourceFB", ""));
            ZPJNI.enableGSNLog("1");
            ZPJNI.logLoadStart();
            // With logging on, the load-start event carries the stored source as its second field.
            assertEquals("loadStart|fbabc|", logs("GSNTracker").get(0));
            // Counting the facebook log lines before a second start with a different link shows
            // that no new fetch happens: the count and the stored value stay the same.
            int fetched = logs("facebook").size();
            AppLinkData.serverDeferredLink = Uri.parse("https://fb.example/app?source=xyz");
            restart(launchIntent());
            // A fixed wait, since nothing is expected to arrive that could be polled for.
            Thread.sleep(200);
            assertEquals(fetched, logs("facebook").size());
            assertEquals("fbabc", prefs.getString("sourceFB", ""));
        } finally {
            AppLinkData.serverDeferredLink = null;
        }
    }

    @Test
    public void permissionsToastAndAddress() {
        // CALL_PHONE is not granted yet, while checkPermissions with no argument is expected to be
        // true.
        assertFalse(ZingPlayActivity.checkPermission(Manifest.permission.CALL_PHONE));
        assertTrue(ZingPlayActivity.checkPermissions());
        ZingPlayActivity.requestPermission(Manifest.permission.CALL_PHONE, 7);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A request with no answer yet is not a denial, so checkDeniedPermission stays false.
        assertFalse(ZingPlayActivity.checkDeniedPermission(Manifest.permission.CALL_PHONE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.VIBRATE);
        assertTrue(ZingPlayActivity.checkPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.VIBRATE));
        activity.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        // The Wi-Fi info is set before a restart, so the new start reads it, and the loopback
        // address comes back in dotted form.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        restart(launchIntent());
        assertEquals("127.0.0.1", ZingPlayActivity.getLocalIpAddress());
    }
}
