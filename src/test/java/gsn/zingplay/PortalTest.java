package gsn.zingplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import gsn.game.AppTestBase;
import gsn.zingplay.utils.ZPJNI;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PortalTest extends AppTestBase {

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

    /** The portal's info is loaded on a thread of its own at start. */
    private void awaitPortalInfo() throws InterruptedException {
        for (int i = 0; i < 100 && !logs("ZingPlaySDK").contains("ZingPlay set default info"); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void portalLaunchGivesTheSessionAndCachesIt() throws Exception {
        restart(portalLaunch(0, 1));
        assertEquals(List.of(SESSION), results("login_zingplay"));
        awaitPortalInfo();
        ZingPlay.shared().openSessionGame();
        installApp(ZingPlay.ZING_PLAY_PACKAGE);
        ZingPlay.shared().openSessionGame();
        assertEquals(List.of(SESSION, "{\"error\":3,\"sessionKey\":\"\",\"accessToken\":\"\",\"openID\":\"\",\"socialType\":2}",
                SESSION), results("login_zingplay"));
        ZingPlay.shared().logout();
        ZingPlay.shared().openSessionGame();
        Bundle asked = nextStarted().getBundleExtra(ZingPlay.ZP_BUNDLE_KEY);
        assertEquals("1", asked.getString(ZingPlay.ZP_BUNDLE_GAMEID));
        assertEquals("gsn.game.zingplaynew1", asked.getString(ZingPlay.ZP_BUNDLE_PACKAGE));
        assertEquals(3, results("login_zingplay").size());
        ZPJNI.closeGame();
        assertEquals(ZingPlay.ZING_PLAY_PACKAGE, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void portalErrorsAndNewIntentsReachTheGame() throws Exception {
        restart(portalLaunch(5, 0));
        assertEquals(5, new JSONObject(results("login_zingplay").get(0)).getInt("error"));
        installApp(ZingPlay.ZING_PLAY_PACKAGE);
        ZPJNI.closeGame();
        assertNull(nextStarted());
        controller.newIntent(portalLaunch(0, 1));
        assertEquals(SESSION, results("login_zingplay").get(1));
    }
}
