/*
 * Walks the Google sign-in helpers through the contacts permission prompt, the login screen they
 * start, token lookup in Robolectric's account manager, the recovery screen shown when no token is
 * stored, and the add-account path, checking toasts and the login_google JSON. GoogleUtils keeps
 * static request and denial counters that the permission steps depend on across calls, so both are
 * zeroed before each test.
 */
package gsn.zingplay.utils.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;

import gsn.game.AppTestBase;
import gsn.game.LoginActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GoogleTest extends AppTestBase {

    /**
     * Tokens are stored for this account under the helper's own scope (see scope()), so lookups
     * made by the helper find them.
     */
    private static final Account ACCOUNT = new Account("an@gmail.com", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

    @Before
    public void resetCounts() {
        GoogleUtils.nCountRequest = 0;
        GoogleUtils.nCountDenied = 0;
    }

    private ShadowAccountManager accounts() {
        // Robolectric's shadow lets tests add accounts without any system account UI.
        return shadowOf(AccountManager.get(activity));
    }

    /** Opens LoginActivity from the intent the app started, as Android would. */
    private LoginActivity openLogin() {
        Intent started = nextStarted();
        // Fails unless the helper's next started screen is LoginActivity.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras on, and setup() takes the screen
        // through create, start and resume.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        settle();
        return login.get();
    }

    @Test
    public void permissionIsAskedThenToastThenLogin() {
        GoogleUtils.getAccessToken();
        // The first call without the contacts permission is expected to request it with code
        // 13013.
        assertEquals(13013, shadowOf(activity).getLastRequestedPermission().requestCode);
        GoogleUtils.getAccessToken();
        settle();
        // The second call is expected to show the denial toast instead of asking again.
        assertEquals("You denied this permission !!!", ShadowToast.getTextOfLatestToast());
        GoogleUtils.getAccessToken();
        openLogin();
        // An empty grant array counts as not granted, so the activity is expected to show the
        // enable-permission toast.
        activity.onRequestPermissionsResult(13013, new String[]{Manifest.permission.READ_CONTACTS}, new int[0]);
        settle();
        assertEquals("Please enable permission to login Google !", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        GoogleUtils.getAccessToken();
        // With the permission granted, the login screen opens directly.
        openLogin();
    }

    @Test
    public void loginTakesTheFirstAccountsToken() throws Exception {
        accounts().addAccount(ACCOUNT);
        // Only the first account gets a token, so a token of "gtoken" in the report shows that the
        // first account was used.
        accounts().addAccount(new Account("other@gmail.com", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
        AccountManager.get(activity).setAuthToken(ACCOUNT, scope(), "gtoken");
        GoogleUtils.openGoogleLogin();
        LoginActivity login = openLogin();
        assertEquals("{\"error\":0,\"token\":\"gtoken\"}", result("login_google").toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void noTokenOpensTheRecoveryScreenAndRetries() throws Exception {
        accounts().addAccount(ACCOUNT);
        GoogleUtils.openGoogleLogin();
        LoginActivity login = openLogin();
        ShadowActivity.IntentForResult recovery = null;
        // Up to 100 polls of 20 ms, about 2 seconds, for the recovery screen; if it never starts,
        // recovery stays null and the next line throws.
        for (int i = 0; i < 100 && recovery == null; i++) {
            Thread.sleep(20);
            settle();
            recovery = shadowOf(login).getNextStartedActivityForResult();
        }
        assertEquals(GoogleAuthUtil.ACTION_GRANT, recovery.intent.getAction());
        AccountManager.get(activity).setAuthToken(ACCOUNT, scope(), "granted");
        // An OK result triggers a retry, which now finds the token stored just before.
        shadowOf(login).receiveResult(recovery.intent, Activity.RESULT_OK, new Intent());
        assertEquals("{\"error\":0,\"token\":\"granted\"}", result("login_google").toString());
        // Cancelling the same recovery appends a failure, leaving the earlier success in place.
        shadowOf(login).receiveResult(recovery.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("{\"error\":0,\"token\":\"granted\"}", "{\"error\":1,\"token\":\"\"}"), results("login_google"));
        AccountManager.get(activity).removeAccountExplicitly(ACCOUNT);
        // With the account removed, the retry finds no account, and its failure arrives later,
        // hence waiting for a third result.
        shadowOf(login).receiveResult(recovery.intent, Activity.RESULT_OK, new Intent());
        assertEquals("{\"error\":1,\"token\":\"\"}", awaitResults("login_google", 3).get(2));
    }

    @Test
    public void addAccountFlowReportsOnce() throws Exception {
        GoogleUtils.openGoogleLogin();
        LoginActivity login = openLogin();
        // An account of another type ends the flow with one failure and finishes the login screen.
        accounts().addAccount(new Account("an", "com.other"));
        assertEquals(List.of("{\"error\":1,\"token\":\"\"}"), results("login_google"));
        assertTrue(login.isFinishing());
        GoogleUtils.openGoogleLogin();
        openLogin();
        accounts().addAccount(ACCOUNT);
        AccountManager.get(activity).setAuthToken(ACCOUNT, scope(), "added");
        settle();
        // Adding a Google account with a stored token is expected to add exactly one success after
        // the earlier failure.
        assertEquals(List.of("{\"error\":1,\"token\":\"\"}", "{\"error\":0,\"token\":\"added\"}"), awaitResults("login_google", 2));
    }

    private static String scope() throws Exception {
        // SCOPE is private, so it is read by reflection; get(null) works because the field is
        // static.
        java.lang.reflect.Field f = GoogleUtils.class.getDeclaredField("SCOPE");
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
