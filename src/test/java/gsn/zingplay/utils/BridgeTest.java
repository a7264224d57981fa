/*
 * Checks the bridge helpers that the game's script calls: UIHelper dialogs and what they report
 * under the dialog handler, the retry loop of the no-network dialog, NetworkUtility's rules for
 * counting a network, ZPJNI calls that start system intents, open other apps or read device facts,
 * and the tracker's on and off switch. Results are read only after settle, so work posted to the
 * main or GL thread has run before a check.
 */
package gsn.zingplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import gsn.game.AppTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {

    /**
     * Presses one button of the newest dialog and settles so its report reaches the script; the
     * dialog is returned so a caller can compare it with the one shown next.
     */
    private AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        settle();
        return dialog;
    }

    @Test
    public void dialogsReportTheirButtonAndIgnoreBack() {
        UIHelper.showYesNoDialog("t", "m", "OK", "No", 5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A back press, down then up, and a touch outside the dialog must all leave it open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        UIHelper.showYesNoDialog("t", "m", "OK", "No", 5);
        click(DialogInterface.BUTTON_NEGATIVE);
        UIHelper.showOkDialog("t", "m", "OK", 7);
        click(DialogInterface.BUTTON_POSITIVE);
        // Each report names the type the caller passed and the button, 0 for positive and 1 for
        // negative; the OK dialog of type 7 gives type 7, button 0.
        assertEquals(List.of("{\"type\":5,\"button\":0}", "{\"type\":5,\"button\":1}", "{\"type\":7,\"button\":0}"), results("dialog"));
    }

    @Test
    public void noNetworkDialogRetriesUntilANetworkOrExit() {
        // With no Wi-Fi or mobile info at all, retry replaces the first dialog with a new one and
        // reports nothing.
        setNetworks(null, null);
        UIHelper.showNoNetwork();
        AlertDialog first = click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(first != second);
        assertTrue(results("dialog").isEmpty());
        // Once mobile is connected, retry reports type 1, button 0; exit on a fresh dialog reports
        // type 1, button 1.
        setNetworks(null, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        click(DialogInterface.BUTTON_POSITIVE);
        UIHelper.showNoNetwork();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("{\"type\":1,\"button\":0}", "{\"type\":1,\"button\":1}"), results("dialog"));
    }

    @Test
    public void networkCountsConnectingWifiButOnlyConnectedMobile() {
        // Wi-Fi counts while still connecting, mobile only when connected, so checkNetworkAvaiable
        // returns 1 in the first case and 0 in the second.
        setNetworks(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING), null);
        assertEquals(1, NetworkUtility.checkNetworkAvaiable());
        setNetworks(null, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
        assertEquals(0, NetworkUtility.checkNetworkAvaiable());
        setNetworks(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED), network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        // Disconnected Wi-Fi beside connected mobile is enough for the overload that takes a
        // Context.
        assertTrue(NetworkUtility.checkNetworkAvaiable(activity));
        String ip = NetworkUtility.getLocalIpAddress();
        // The address depends on the host running the test, so either an empty string or a dotted
        // IPv4 form outside the loopback range is accepted.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
    }

    /**
     * A null argument removes that network type's info, so the manager reports no network of that
     * type.
     */
    private void setNetworks(NetworkInfo wifi, NetworkInfo mobile) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Maps the coarse state to its detailed state, with anything neither connected nor
        // connecting made disconnected; the info is built with subtype 0 and marked available.
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
    }

    @Test
    public void systemCallsStartTheirIntents() {
        // callPhoneNumber must start ACTION_CALL on a tel: URI, sendMessage an smsto: URI with the
        // text in sms_body, and sendEmail an intent wrapping an rfc822 mail intent under
        // EXTRA_INTENT.
        ZPJNI.callPhoneNumber("0123");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123", call.getDataString());
        ZPJNI.sendMessage("0123", "hi");
        Intent sms = nextStarted();
        assertEquals("smsto:0123", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        ZPJNI.sendEmail("a@b.c", "s", "body");
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("a@b.c", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ZPJNI.openURLUpdate("https://update.example/app");
        assertEquals("https://update.example/app", nextStarted().getDataString());
        ZPJNI.vibrate(300);
        // The vibrator shadow records the duration passed to ZPJNI.vibrate.
        assertEquals(300, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // With checkActivities on, starting an intent that no activity resolves throws, so
        // sendMessage must show its toast instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ZPJNI.sendMessage("0123", "hi");
        assertEquals("Device not support sms", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAppSendsTheReportOrOpensTheStore() {
        // Before install the app is missing to both checks and openApp opens its store page by
        // package id; after installApp it opens the app's launcher activity with the account, this
        // package's name and a support report.
        assertFalse(ZPJNI.isAppInstalled("vn.support.app"));
        assertFalse(ZPJNI.checkInstallApp("vn.support.app"));
        ZPJNI.openApp("vn.support.app", "user1");
        assertEquals("market://details?id=vn.support.app", nextStarted().getDataString());
        installApp("vn.support.app");
        assertTrue(ZPJNI.isAppInstalled("vn.support.app"));
        assertTrue(ZPJNI.checkInstallApp("vn.support.app"));
        ZPJNI.openApp("vn.support.app", "user1");
        Intent open = nextStarted();
        assertEquals("vn.support.app.Main", open.getComponent().getClassName());
        assertEquals("user1", open.getStringExtra("Account"));
        assertEquals("gsn.game.zingplaynew1", open.getStringExtra("PackageName"));
        String report = open.getStringExtra("HoTroInterContent");
        // The report begins with the game code and version, then the account, and holds the device
        // model on a line of its own.
        assertTrue(report, report.startsWith("GameVersion: zingplaynew1 1\nAccount: user1\n"));
        assertTrue(report, report.contains("DeviceType: " + Build.MODEL + "\n"));
    }

    @Test
    public void deviceFactsComeFromTheDeviceAndManifest() throws Exception {
        assertEquals("1.0.1", ZPJNI.getVersionString());
        assertEquals("1", ZPJNI.getVersionCode());
        assertEquals("v1.0", ZPJNI.getVersion());
        assertEquals("1", ZPJNI.getVersionForCode());
        // The storage path is empty in this environment.
        assertEquals("", ZPJNI.getPathStorage());
        assertEquals(Build.MODEL, ZPJNI.getPhoneModel());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), ZPJNI.getOsVersion());
        // getIMEI returns the Android ID set just above.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", ZPJNI.getIMEI());
        assertTrue(ZPJNI.getMac().length() > 0);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With the operator set and no SIM ready, getTelephoneInfo returns the operator code; with
        // both slots ready it returns an empty string.
        shadowOf(tm).setNetworkOperator("45204");
        assertEquals("45204", ZPJNI.getTelephoneInfo());
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        assertEquals("", ZPJNI.getTelephoneInfo());
    }

    @Test
    public void trackingReachesTheTrackerOnlyWhileEnabled() {
        // Only "1" turns logging on, while "x" and "0" both turn it off, so of the nine events
        // sent only the seven sent before them are logged.
        ZPJNI.enableGSNLog("1");
        ZPJNI.sendLogin("id1", "facebook", "open1", "zing1");
        ZPJNI.logLoadStart();
        ZPJNI.logLoadSuccess("1");
        ZPJNI.logUpdateError("e");
        ZPJNI.logJSError("f.js", "3", "boom", "v2");
        ZPJNI.logLoadImageFail("a.png");
        ZPJNI.logLoginFail("google", "2", "acc", "msg");
        ZPJNI.enableGSNLog("x");
        ZPJNI.logLoadStart();
        ZPJNI.enableGSNLog("0");
        ZPJNI.logLoadStart();
        List<String> events = logs("GSNTracker");
        assertEquals(7, events.size());
        // Each event is pipe-separated, with its name first and its arguments last; event 2 is the
        // load success, whose "1" is logged as true.
        assertTrue(events.get(0), events.get(0).startsWith("login|") && events.get(0).endsWith("|id1|facebook|open1|zing1"));
        assertTrue(events.get(2).endsWith("|true"));
        assertTrue(events.get(4).endsWith("|f.js|3|boom|v2"));
        assertTrue(events.get(6).endsWith("|google|2|acc|msg"));
    }
}
