/*
 * Drives the app's Facebook helpers for login, photo sharing, the friends list and game requests,
 * then answers each screen they start for a result and checks the JSON the app reports on each
 * channel or the toast it shows. The current token and the Graph friends list are static, so they
 * are reset after every test to keep one test's sign-in out of the next.
 */
package gsn.zingplay.utils.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import gsn.game.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AppTestBase {

    @After
    public void clearServer() {
        // The current token is static and outlives the test, so a token left here would let a
        // later share skip its login.
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.serverFriends = new JSONArray();
    }

    /** Answers the screen that the app started for a result, as that screen would. */
    private void answer(String action, int resultCode, Intent data) {
        // Anything the helper queued runs first, so the screen it starts is recorded before it is
        // looked up.
        settle();
        // A wrong action fails here, and if nothing was started, started is null and the next line
        // throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Robolectric delivers this to the activity's onActivityResult with the original request
        // code, which is the key CallbackManager uses to find the registered callback.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void loginReportsTheTokenOrAFailure() throws Exception {
        FacebookUtils.getAccessToken();
        // A cancelled login reaches onCancel and is expected to report error 1 with an empty
        // token.
        answer(LoginManager.ACTION, Activity.RESULT_CANCELED, null);
        FacebookUtils.getAccessToken();
        // On RESULT_OK the LoginManager reader stores "tok1" as the current token, and the second
        // report carries it, in that order.
        answer(LoginManager.ACTION, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
        assertEquals(List.of("{\"error\":1,\"access_token\":\"\"}", "{\"error\":0,\"access_token\":\"tok1\"}"), results("login_facebook"));
        FacebookUtils.logout();
        // Logout clears the static current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareWithoutATokenLogsInFirst() throws Exception {
        // Built now but registered only at the second share, so the first share runs with nothing
        // resolving ShareDialog.ACTION.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.facebook.katana";
        share.activityInfo.name = "Share";
        // No current token exists yet, so sharing is expected to start the login screen rather
        // than the share screen.
        FacebookUtils.openDialogSharePhoto("");
        answer(LoginManager.ACTION, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
        // After a successful login, the share reports -1 while no activity resolves the share
        // action.
        assertEquals(List.of("{\"error\":-1}"), results("share_fb"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(ShareDialog.ACTION), share);
        // The token from the earlier login is still current, so this share goes straight to the
        // share screen and reports error 0 as the second share result.
        FacebookUtils.openDialogSharePhoto("");
        answer(ShareDialog.ACTION, Activity.RESULT_OK, new Intent());
        assertEquals("{\"error\":0}", results("share_fb").get(1));
        // Logins started by sharing report only on share_fb, never on login_facebook.
        assertEquals(List.of(), results("login_facebook"));
        // Clearing the token forces login again, and cancelling it makes the third share report
        // error 1.
        AccessToken.setCurrentAccessToken(null);
        FacebookUtils.openDialogSharePhoto("");
        answer(LoginManager.ACTION, Activity.RESULT_CANCELED, null);
        assertEquals("{\"error\":1}", results("share_fb").get(2));
    }

    @Test
    public void friendsComeFromTheGraphServer() throws Exception {
        FacebookUtils.getAppUsers();
        // Read without waiting, so the missing-token failure is expected to be reported at once.
        assertEquals("{\"error\":1}", result("getFriends").toString());
        GraphRequest.serverFriends = new JSONArray("[{\"id\":\"7\",\"name\":\"An\"}]");
        AccessToken.setCurrentAccessToken(new AccessToken("tok1"));
        FacebookUtils.getAppUsers();
        // GraphRequest answers on a new thread, so this waits for the second result before reading
        // it.
        awaitResults("getFriends", 2);
        assertEquals("{\"error\":0,\"data\":[{\"id\":\"7\",\"name\":\"An\"}]}", result("getFriends").toString());
    }

    @Test
    public void inviteReportsItsOutcomeWithAToast() throws Exception {
        FacebookUtils.sendInvite("link", "come play");
        ArrayList<String> to = new ArrayList<>(List.of("u1", "u2"));
        // Two recipients are returned, so the success report carries number 2.
        answer(GameRequestDialog.ACTION, Activity.RESULT_OK, new Intent().putExtra("request", "r1").putStringArrayListExtra("to", to));
        assertEquals("Yêu cầu đã được gửi", ShadowToast.getTextOfLatestToast());
        FacebookUtils.sendInvite("link", "come play");
        answer(GameRequestDialog.ACTION, Activity.RESULT_CANCELED, null);
        assertEquals("Yêu cầu đã bị hủy", ShadowToast.getTextOfLatestToast());
        // Success counts the recipients (2), a cancel reports number 0 with error 1, and both
        // carry type 1.
        assertEquals(List.of("{\"number\":2,\"error\":0,\"type\":1}", "{\"number\":0,\"error\":1,\"type\":1}"), results("request"));
    }
}
