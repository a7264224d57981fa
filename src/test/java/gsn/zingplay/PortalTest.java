/*
 * Checks the handoff from the ZingPlay portal app. A launch intent carrying a bundle with session,
 * token, social id and type, error and callback flag must reach the script under login_zingplay as
 * one JSON result. Later calls replay the cached session, clear it with logout, ask the portal app
 * for a new one, and check the intents that closeGame and goStore start.
 */
package gsn.zingplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import gsn.game.AppActivity;
import gsn.game.AppTestBase;
import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.ZPJNI;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PortalTest extends AppTestBase {

    /**
     * The JSON the script should receive for the bundle that portalLaunch builds with error 0.
     */
    private static final String SESSION = "{\"error\":0,\"sessionKey\":\"s1\",\"accessToken\":\"t1\",\"openID\":\"o1\",\"socialType\":2}";

    private Intent portalLaunch(int error, int callBack) {
        Bundle b = new Bundle();
        b.putString(ZingPlay.ZP_BUNDLE_SESSION, "s1");
        b.putString(ZingPlay.ZP_BUNDLE_TOKEN, "t1");
        b.putString(ZingPlay.ZP_BUNDLE_SOCIAL_ID, "o1");
        b.putInt(ZingPlay.ZP_BUNDLE_SOCIAL_TYPE, 2);
        b.putInt(ZingPlay.ZP_BUNDLE_ERROR, error);
        b.putInt(ZingPlay.ZP_BUNDLE_CALL_BACK, callBack);
        return launchIntent().putExtra(ZingPlay.ZP_BUNDLE_KEY, b);
    }

    /** Starts the app from intent once the portal's info, loaded on a thread of its own, is in. */
    private void startFrom(Intent intent) throws InterruptedException {
        // Counting the lines logged when the portal info is set, before creating the activity,
        // lets the loop wait up to 100 times 20 ms for one more line before the activity is
        // started and resumed.
        int loaded = Collections.frequency(logs("ZingPlaySDK"), "ZingPlay set default info");
        ZingPlayActivity.isStart = false;
        controller = Robolectric.buildActivity(AppActivity.class, intent).create();
        for (int i = 0; i < 100 && Collections.frequency(logs("ZingPlaySDK"), "ZingPlay set default info") == loaded; i++) {
            Thread.sleep(20);
        }
        activity = controller.start().resume().visible().get();
    }

    @Test
    public void portalLaunchGivesTheSessionAndCachesIt() throws Exception {
        startFrom(portalLaunch(0, 1));
        assertEquals(List.of(SESSION), results("login_zingplay"));
        // Before the portal app is installed, openSessionGame reports error 3 with empty fields;
        // once it is installed, the cached session is sent again.
        ZingPlay.shared().openSessionGame();
        installApp(ZingPlay.ZING_PLAY_PACKAGE);
        ZingPlay.shared().openSessionGame();
        assertEquals(List.of(SESSION, "{\"error\":3,\"sessionKey\":\"\",\"accessToken\":\"\",\"openID\":\"\",\"socialType\":2}",
                SESSION), results("login_zingplay"));
        // After logout no session is cached, so the game asks the portal app instead, starting an
        // intent whose bundle carries the game id and this package's name, and no new result
        // arrives.
        ZingPlay.shared().logout();
        ZingPlay.shared().openSessionGame();
        Bundle asked = nextStarted().getBundleExtra(ZingPlay.ZP_BUNDLE_KEY);
        assertEquals("1", asked.getString(ZingPlay.ZP_BUNDLE_GAMEID));
        assertEquals("gsn.game.zingplaynew1", asked.getString(ZingPlay.ZP_BUNDLE_PACKAGE));
        assertEquals(3, results("login_zingplay").size());
        // closeGame opens the portal app here because the launch had callback flag 1; the second
        // test shows that flag 0 starts nothing.
        ZPJNI.closeGame();
        assertEquals(ZingPlay.ZING_PLAY_PACKAGE, nextStarted().getComponent().getPackageName());
        ZingPlay.shared().goStore();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void portalErrorsAndNewIntentsReachTheGame() throws Exception {
        startFrom(portalLaunch(5, 0));
        // A launch with error 5 passes that error through to the script.
        assertEquals(5, new JSONObject(results("login_zingplay").get(0)).getInt("error"));
        installApp(ZingPlay.ZING_PLAY_PACKAGE);
        ZPJNI.closeGame();
        assertNull(nextStarted());
        // A new intent sent to the running activity gives the script a second result with the full
        // session.
        controller.newIntent(portalLaunch(0, 1));
        assertEquals(SESSION, results("login_zingplay").get(1));
    }
}
