/*
 * Static entry points that give the game Android features: dialing, SMS, email, opening URLs
 * externally or in ZingPlayWebview, launching or installing another app, device and version
 * queries, vibration, tracking events forwarded to GSNTracker, and ZaloPaySDK payment. Most
 * methods go through ZingPlayActivity.instance, so it must be set before they are called. Methods
 * that start activities post their work with runOnUiThread or runOnGLThread and mostly swallow
 * failures, so the caller gets no error back. The payment outcome arrives later through
 * MyZaloPayListener, which reports it with HandleHelper.stopHandler under the "payZalo" key.
 */
package gsn.zingplay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gsn.tracker.GSNTracker;

import gsn.game.ZingPlayActivity;
import gsn.game.ZingPlayReferrer;
import gsn.game.ZingPlayWebview;
import gsn.zingplay.ZingPlay;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.ZaloPayErrorCode;
import vn.weldalia.sdk.ZaloPayListener;
import vn.weldalia.sdk.ZaloPaySDK;

public class ZPJNI {

    /**
     * These are the extra keys on the intent that openApp sends to the installed support app; they
     * carry the report text, this app's package name and the account name.
     */
    private static final String keyAccount = "Account";
    private static final String keyMyPackage = "PackageName";
    private static final String keyContent = "HoTroInterContent";

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, and the number is
     * appended to "tel:" as given. Any failure to start the call, such as a missing call
     * permission, is silently dropped.
     */
    public static void callPhoneNumber(final String number) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent t = new Intent(Intent.ACTION_CALL);
                    t.setData(Uri.parse("tel:" + number));
                    ZingPlayActivity.instance.startActivity(t);
                } catch (Exception ex) {
                }
            }
        });
    }

    public static String getPhoneModel() {
        return (Build.MODEL);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, whereas openURL keeps it inside
     * ZingPlayWebview; the work is posted with runOnGLThread and errors are swallowed.
     */
    public static void openURLUpdate(final String URL) {
        ZingPlayActivity.instance.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Intent t = new Intent(Intent.ACTION_VIEW);
                    t.setData(Uri.parse(URL));
                    ZingPlayActivity.instance.startActivity(t);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Opens ZingPlayWebview with the URL in the "web_url" extra; the empty Bundle adds no extras
     * of its own.
     */
    public static void openURL(final String URL) {
        ZingPlayActivity.instance.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(ZingPlayActivity.instance.getApplicationContext(), ZingPlayWebview.class);
                    Bundle b = new Bundle();
                    intent.putExtras(b);
                    intent.putExtra("web_url", URL);
                    ZingPlayActivity.instance.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Does the same as openURL but also sets "local_file" to true, so ZingPlayWebview receives the
     * URL marked as a local file.
     */
    public static void openHTML(final String URL) {
        ZingPlayActivity.instance.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(ZingPlayActivity.instance.getApplicationContext(), ZingPlayWebview.class);
                    Bundle b = new Bundle();
                    intent.putExtras(b);
                    intent.putExtra("web_url", URL);
                    intent.putExtra("local_file", true);
                    ZingPlayActivity.instance.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
    }

    public static String getPathStorage() {
        return "";
    }

    public static void openApp(final String packageHotro, final String userName) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                PackageInfo pinfo = null;
                try {
                    // If reading this app's own package info fails, the versionCode written into
                    // the report stays 0.
                    pinfo = ZingPlayActivity.instance.getPackageManager().getPackageInfo(ZingPlayActivity.instance.getPackageName(), 0);
                } catch (Exception ex) {
                }
                int versionNumber = 0;
                if (pinfo != null)
                    versionNumber = pinfo.versionCode;

                String name = "";
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // Scans every launcher activity on the device for the package, ignoring case. When
                // the package has several, the last one listed wins, and name stays empty when
                // none match.
                List<ResolveInfo> resolveInfoList = ZingPlayActivity.instance.getPackageManager().queryIntentActivities(mainIntent, 0);
                for (ResolveInfo info : resolveInfoList) {

                    if (info.activityInfo.packageName.equalsIgnoreCase(packageHotro)) {
                        name = info.activityInfo.name;
                    }
                }
                // Installed here means the package has a launch intent, as isAppInstalled checks;
                // otherwise the store details page for packageHotro opens in a new task instead.
                if (!isAppInstalled(packageHotro)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packageHotro));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ZingPlayActivity.instance.startActivity(intent);
                } else {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(packageHotro, name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Builds the report text one line at a time. With versionCode 12 and user
                    // "bob" it begins with the GAME_CODE value and " 12", then "Account: bob". The
                    // server, role, level, memory and description lines are fixed values.
                    String sValue = "GameVersion: " + ZingPlayActivity.instance.GAME_CODE + " " + versionNumber + "\n";
                    sValue += "Account: " + userName + "\n";

                    sValue += "PlayerServer: VietNam" + "\n";

                    sValue += "PlayerRole: " + "User" + "\n";
                    sValue += "PlayerLevel: " + 0 + "\n";
                    sValue += "DeviceType: " + Build.MODEL + "\n";
                    sValue += "DeviceOS: " + "Android" + "\n";
                    sValue += "OSVersion: " + Build.VERSION.RELEASE + "\n";
                    sValue += "AvailableMemory: " + 0 + "\n";
                    sValue += "Description:Loi game" + "\n";

                    intent.putExtra(keyContent, sValue);
                    System.out.print(sValue);
                    intent.putExtra(keyMyPackage, ZingPlayActivity.instance.getPackageName());
                    intent.putExtra(keyAccount, userName);
                    ZingPlayActivity.instance.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns true only when the package manager can build a launch intent for the package, so an
     * installed app with no launchable entry counts as not installed.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager manager = ZingPlayActivity.instance.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return (false);
        }
        return (true);
    }

    public static void sendMessage(final String phonenumber, final String msg) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent t = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                            + phonenumber));
                    // msg contains the message to be sent
                    t.putExtra("sms_body", msg);
                    ZingPlayActivity.instance.startActivity(t);
                } catch (Exception ex) {
                    // When no app accepts the smsto intent, startActivity throws and the user sees
                    // this long toast instead.
                    Toast toast = Toast.makeText(ZingPlayActivity.instance, "Device not support sms", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    /**
     * The message/rfc822 type narrows the choice to apps that handle email content, and addr
     * becomes a one-element recipient array. Wrapping the intent in createChooser makes the user
     * pick an app rather than using a default.
     */
    public static void sendEmail(final String addr, final String subject, final String body) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final Intent t = new Intent(Intent.ACTION_SEND);
                    t.setType("message/rfc822");
                    t.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
                    t.putExtra(Intent.EXTRA_SUBJECT, subject);
                    t.putExtra(Intent.EXTRA_TEXT, body);
                    ZingPlayActivity.instance.startActivity(Intent.createChooser(t, "Send Email"));
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Returns the Settings.Secure.ANDROID_ID value for this device; no telephony service is
     * queried.
     */
    public static String getIMEI() {
        return (Settings.Secure.getString(ZingPlayActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void closeGame() {
        ZingPlay.shared().closeGame();
    }

    /**
     * Does nothing when the vibrator service is missing; the duration is in milliseconds.
     */
    public static void vibrate(long milisecond) {
        Vibrator v = (Vibrator) ZingPlayActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) v.vibrate(milisecond);
    }

    public static String getRefer() {
        return (ZingPlayReferrer.getFullReferrer());
    }

    /**
     * When Wi-Fi reports no MAC address, a fixed explanatory sentence is returned in place of
     * null, so the result is never null but is not always an address.
     */
    public static String getMac() {
        WifiManager wimanager = (WifiManager) ZingPlayActivity.instance.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            macAddress = "Device don't have mac address or wi-fi is disabled";
        }
        System.out.println("MAC ANDRESS : " + macAddress);
        return (macAddress);
    }

    /**
     * Build.VERSION.SDK is the API level as a string, for example "28".
     */
    public static String getOsVersion() {
        return (Build.VERSION.SDK);
    }

    /**
     * Joins versionName and versionCode with a dot, so name 1.2 and code 15 give "1.2.15"; the
     * result is empty when the lookup throws.
     */
    public static String getVersionString() {
        String version = "";
        try {
            PackageInfo pInfo = ZingPlayActivity.instance.getPackageManager().getPackageInfo(
                    ZingPlayActivity.instance.getPackageName(), 0);
            version += pInfo.versionName + "." + pInfo.versionCode;
        } catch (Exception ex) {
        }
        return (version);
    }

    /**
     * Returns versionCode alone as text, for example "15", or an empty string when the lookup
     * fails.
     */
    public static String getVersionCode() {
        String version = "";
        try {
            PackageInfo pInfo = ZingPlayActivity.instance.getPackageManager().getPackageInfo(
                    ZingPlayActivity.instance.getPackageName(), 0);
            version += pInfo.versionCode;

        } catch (Exception ex) {
        }
        return (version);
    }

    /**
     * Unlike the two methods above, this lets the lookup exception reach the caller; it prefixes
     * "v", giving for example "v1.2".
     */
    public static String getVersion() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = ZingPlayActivity.instance.getPackageManager().getPackageInfo(
                ZingPlayActivity.instance.getPackageName(), 0);
        return ("v" + pInfo.versionName);
    }

    public static String getVersionForCode() {
        return (ZingPlayActivity.instance.VERSION_FOR_CODE);
    }

    public static String getTelephoneInfo() {

        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ZingPlayActivity.instance);
            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            // When TelephonyInfo reports both SIM slots ready, the result is empty, so the
            // operator is read only when at most one slot is ready.
            if (isSIM1Ready && isSIM2Ready)
                return ("");
            TelephonyManager tel = (TelephonyManager) ZingPlayActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator code from TelephonyManager is returned only when it is non-empty; a
            // blank value or any exception gives an empty string.
            String networkOperator = tel.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                return (networkOperator);
            }
        } catch (Exception ex) {
        }
        return ("");
    }

    /**
     * Uses the same launch-intent test as isAppInstalled, but any exception is caught and counted
     * as not installed.
     */
    public static boolean checkInstallApp(String packageApp) {
        boolean installed = false;

        try {
            PackageManager manager = ZingPlayActivity.instance.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(packageApp);
            if (i != null) {
                installed = true;
            }
        } catch (Exception ex) {
        }

        return (installed);
    }

    public static void sendLogin(final String accountId, final String accountType, final String openAccount, final String zingName) {
        GSNTracker.login(accountId, accountType, openAccount, zingName);
    }

    public static void sendLoginZalo(final String accountId, final String accountType, final String source, final String refer) {
        System.out.println("submit        : " + accountId);
    }


    public static void paymentZalo(final String user, final String uid, final long amount) {
    }

    /**
     * Logging is enabled only when the text parses to exactly 1; text that does not parse, such as
     * "true", counts as 0 and disables it.
     */
    public static void enableGSNLog(String enable) {
        int _enable = 0;
        try {
            _enable = Integer.parseInt(enable);
        } catch (Exception ex) {

        }
        GSNTracker.setEnableLog(_enable == 1);
    }

    public static void logLoadStart() {
        GSNTracker.logLoadStart();
    }

    /**
     * Follows the same parsing rule: "1" passes true to GSNTracker.logLoadSuccess, and anything
     * else passes false.
     */
    public static void logLoadSuccess(String skipUpdate) {
        int _skipUpdate = 0;
        try {
            _skipUpdate = Integer.parseInt(skipUpdate);
        } catch (Exception ex) {

        }
        GSNTracker.logLoadSuccess(_skipUpdate == 1);
    }

    public static void logUpdateError(String msg) {
        GSNTracker.logUpdateError(msg);
    }

    public static void logJSError(String fName, String line, String msg, String jsVersion) {
        GSNTracker.logJSError(fName, line, msg, jsVersion);
    }

    public static void logLoadImageFail(String fname) {
        GSNTracker.logImageLoadFail(fname);
    }

    public static void logLoginFail(String loginType, String errorType, String accountName, String message) {
        GSNTracker.logLoginFail(loginType, errorType, accountName, message);
    }

    public static String TAG = "ZALO PAY ";
    /**
     * Starts payment for a transaction token through ZaloPaySDK; the outcome comes back later
     * through a new MyZaloPayListener rather than as a return value.
     */
    public static void purchaseZalo(String zptranstoken) {
    	System.out.println("Purchase zalo");
    	ZaloPaySDK.getInstance().payOrder(ZingPlayActivity.instance, zptranstoken,new MyZaloPayListener());
    }
    
    /**
     * Success sends {"error":0}; other errors send ZaloPay's own code, or errorCode's value when
     * it gave none (0). The not-installed case only opens the store and sends no "payZalo" result.
     */
    private static class MyZaloPayListener implements ZaloPayListener {

        @Override
        public void onPaymentSucceeded(final String transactionId) {
            Log.d(TAG, "onSuccess: On successful with transactionId: " + transactionId);
            System.out.println("SUCCESS ZALO ");
            JSONObject json = new JSONObject();
            try {
            	json.put("error", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success uses the same "payZalo" key as the error path, so the receiver tells the
            // outcomes apart by the error field.
            HandleHelper.stopHandler("payZalo", json.toString());
        }

        @Override
        public void onPaymentError(ZaloPayErrorCode errorCode, int paymentErrorCode) {
        	System.out.println("ERROR CODE "+paymentErrorCode + "message "+errorCode);
        	Log.d(TAG, String.format("onPaymentError: payment error with [error: %s,paymentError: %d]", errorCode, paymentErrorCode));
            
            // Opens the payment app's store page through a market link; if no app handles that
            // scheme, startActivity throws and the web store page opens instead.
            if (errorCode == ZaloPayErrorCode.ZALO_PAY_NOT_INSTALLED) {
                try {
                	Intent t = new Intent(Intent.ACTION_VIEW);
                    t.setData(Uri.parse("market://details?id=vn.com.vng.zalopay"));
                    ZingPlayActivity.instance.startActivity(t);
                } catch (Exception ex) {
                    ZingPlayActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.com.vng.zalopay")));
                }
            } else {
                JSONObject json = new JSONObject();
                try {
                	json.put("error", paymentErrorCode != 0 ? paymentErrorCode : errorCode.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HandleHelper.stopHandler("payZalo", json.toString());
            }
        }
    }
}
