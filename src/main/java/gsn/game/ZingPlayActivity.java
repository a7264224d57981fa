/*
 * Hosts a Cocos2d-x game surface and wires several SDKs to it within a single running activity.
 * onCreate reads manifest meta-data into the public fields, drops a duplicate that was only
 * brought to front, then runs a one-time setup guarded by the static isStart flag. That setup
 * publishes the activity in the static instance, caches the Wi-Fi address, initialises the social,
 * payment and analytics SDKs and fetches a Facebook deferred link. The static helpers for toasts,
 * permissions and the IP address work through that instance, so they need the setup to have run
 * first. Lifecycle callbacks and activity results are forwarded to the plugin and SDK layers.
 */
package gsn.game;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.gsn.tracker.GSNTracker;

import gsn.game.billing.GSNGoogleBilling;
import gsn.zingplay.ZingPlay;
import gsn.zingplay.utils.social.FacebookUtils;
import gsn.zingplay.utils.social.GoogleUtils;
import gsn.zingplay.utils.social.ZingPlayUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.utils.EmulatorDetector;

import vn.weldalia.sdk.ZaloPaySDK;

public class ZingPlayActivity extends Cocos2dxActivity {

    static {
        // Loaded when the class is first used, before any activity code runs, so the two native
        // methods below can be resolved.
        System.loadLibrary("cocos2djs");
    }

    /**
     * Static, so it survives within one process: the setup block below runs once per live
     * activity; an instance that finishes early leaves it unset, and onDestroy clears it.
     */
    public static boolean isStart = false;

    /**
     * Implemented in the native library loaded by the static block above.
     */
    private static native boolean nativeIsLandScape();

    private static native boolean nativeIsDebug();

    /**
     * These are filled from the manifest meta-data by loadMetaData; they stay empty strings until
     * then, and become null for any key the manifest lacks, since Bundle.getString returns null
     * for a missing key.
     */
    public String APP_NAME="";
    public  String GAME_CODE="";
    public String FACEBOOK_ID ="";
    public String ZALO_ID ="";

    public String ZALO_SECRET ="";
    public String ZALO_PAYMENT_KEY ="";
    public String APPSFLYER_ID="";
    public String GOOGLE_IAP_CODE ="";
    public String APP_ZALO_PAY_ID = "";
    public String VERSION_FOR_CODE="";
    public boolean isEmulator = false;
    public static boolean getAccess = false;
    /**
     * Set by the activity that completes the setup in onCreate; the static helpers below and the
     * deep-link callback read it, so they need it set first.
     */
    public static ZingPlayActivity instance =null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("ONCREATE **********************************8 ");
        if (!isStart)
        {
            // Runs before the brought-to-front check, so even an instance that is about to finish
            // loads and logs the meta-data.
            loadMetaData();
            // Activity was only brought to front again: close this duplicate instance
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

                finish();
                return;
            }
            // Set only past the duplicate check, so a finished duplicate never claims the flag.
            isStart = true;

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Cached in the static field once per setup; getLocalIpAddress returns this snapshot
            // and does not read Wi-Fi again.
            hostIPAdress = getHostIpAddress();
            // Published here, before processDeepLink, whose callback reads instance to reach the
            // shared preferences.
            instance = this;
            FacebookUtils.initSessionSocial(this, savedInstanceState);

            try {
                Log.i("Emulator","Check Emulator");
                // The detector is only constructed here; any exception it throws is logged and
                // startup continues.
                new EmulatorDetector(this,false, true, true, null);
            } catch (Exception ex) {
                Log.i("Emulator","Error Check Emulator "+ex.getMessage());
            }
            try {
                // APP_ZALO_PAY_ID must be a decimal integer; if the meta-data key is missing the
                // field is null, parseInt throws, and the failure is logged while ZaloPay
                // initialisation is skipped.
                ZaloPaySDK.getInstance().initWithAppId(Integer.parseInt(APP_ZALO_PAY_ID));
            } catch (Exception e1) {
                Log.i("ZaloPlay SDK", "ERROR ");
            }
            try {
                // Failures here are ignored so analytics setup cannot stop startup.
                AppEventsLogger.activateApp(this);
            } catch (Exception e) {
            }

            // This only starts the deep-link fetch; its result arrives later in a callback.
            processDeepLink();
            ZingPlay.shared().initZingPlay(this);
            ZingPlay.shared().setListener(ZingPlayUtils.getListener());
        }
    }


    /**
     * Fetches the Facebook deferred app link only while no source is stored under sourceFB in the
     * fb_tracking preferences. A target URI with source=abc becomes partner id fbabc, which is
     * passed to GSNTracker and stored, so later launches skip the fetch; a missing or empty source
     * stores nothing, so the fetch repeats on the next setup.
     */
    private void processDeepLink() {
        SharedPreferences fbTracking = getSharedPreferences("fb_tracking", MODE_PRIVATE);
        String sourceFB = fbTracking.getString("sourceFB", "");
        if (sourceFB.equals("")) {
            // fetch the Facebook deferred app link once, until a source is stored
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // A null result means no deferred link was found; only the log line
                            // runs.
                            if (null != appLinkData) {
                                Uri targetUri = appLinkData.getTargetUri();
                                if (targetUri != null) {

                                    String source = targetUri.getQueryParameter("source");
                                    if (source != null && !source.equals("")) {
                                        source = "fb"+source;
                                        GSNTracker.setPartnerID(source);
                                        SharedPreferences fbTracking = instance.getSharedPreferences("fb_tracking", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = fbTracking.edit();
                                        editor.putString("sourceFB", source);
                                        editor.commit();

                                    }

                                    Log.i("facebook", "onDeferredAppLinkDataFetched: " + targetUri.toString());
                                }

                            } else {
                                Log.i("facebook", "onDeferredAppLinkDataFetched: empty");
                            }
                        }

                    });
        }

    }

    private Cocos2dxGLSurfaceView glSurfaceView;

    /**
     * Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer,
     * then hands the view to PluginWrapper after PluginWrapper.init.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        this.glSurfaceView = new Cocos2dxGLSurfaceView(this);
        this.glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        return this.glSurfaceView;
    }

    static String hostIPAdress = "0.0.0.0";
    /**
     * The code reads the packed int low byte first, shifting one byte down before each mask:
     * 0x0100A8C0 gives 192, 168, 0 and 1, so the result is 192.168.0.1. An int of 0, as with no
     * Wi-Fi address, gives 0.0.0.0.
     */
    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        StringBuilder builder = new StringBuilder();
        builder.append(ip & 0xff).append('.').append(
                (ip >>>= 8) & 0xff).append('.').append(
                (ip >>>= 8) & 0xff).append('.').append(
                (ip >>>= 8) & 0xff);
        return builder.toString();
    }

    public static String getLocalIpAddress() {
        return hostIPAdress;
    }




    /**
     * GET_META_DATA is needed for ai.metaData to be filled. Only NameNotFoundException is caught,
     * and then the fields keep their earlier values. The secret and the payment key are logged
     * only as null or masked.
     */
    public void loadMetaData()
    {
        try
        {

            ApplicationInfo  ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            APP_NAME = bundle.getString("APP_NAME");
            GAME_CODE = bundle.getString("GAME_CODE");

            FACEBOOK_ID = bundle.getString("com.facebook.sdk.ApplicationId");
            ZALO_ID = bundle.getString("ZL_APP_ID");
            ZALO_SECRET = bundle.getString("ZL_SERCRET");
            ZALO_PAYMENT_KEY = bundle.getString("ZL_PAYMENT");
            APPSFLYER_ID = bundle.getString("APPSFLYER_ID");
            GOOGLE_IAP_CODE = bundle.getString("GOOGLE_IAP_CODE");
            APP_ZALO_PAY_ID = bundle.getString("APP_ZALO_PAY_ID");
            VERSION_FOR_CODE = bundle.getString("VERSION_FOR_CODE");
            Log.i("META-DATA", "APP_NAME "+APP_NAME);
            Log.i("META-DATA", "GAME_CODE "+GAME_CODE);
            Log.i("META-DATA", "FACEBOOK_ID "+FACEBOOK_ID);
            Log.i("META-DATA", "ZALO_ID "+ ZALO_ID);
            Log.i("META-DATA", "ZALO_SECRET "+(ZALO_SECRET == null ? "null" : "***"));
            Log.i("META-DATA", "ZALO_PAYMENT_KEY "+(ZALO_PAYMENT_KEY == null ? "null" : "***"));
            Log.i("META-DATA", "APPSFLYER_ID "+APPSFLYER_ID);
            Log.i("META-DATA", "GOOGLE_IAP_CODE "+GOOGLE_IAP_CODE);
            Log.i("META-DATA", "VERSION_FOR_CODE "+VERSION_FOR_CODE);
        }catch (PackageManager.NameNotFoundException e)
        {
            Log.e("META-DATA", e.getMessage());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that ran the setup clears isStart, so destroying a finished duplicate
        // leaves the running activity's flag set.
        if (instance == this) {
            isStart = false;
        }
        // Billing cleanup errors are swallowed so they do not propagate out of onDestroy.
        try {
            GSNGoogleBilling.instance().onDestroy();
        } catch (Exception e)
        {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to all four SDK handlers in turn; nothing here filters by requestCode.
        FacebookUtils.onActivityResult(requestCode, resultCode, data);
        GoogleUtils.onActivityResult(requestCode, resultCode, data);
        GSNGoogleBilling.instance().onActivityResult(requestCode,resultCode, data);
        ZaloPaySDK.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // PluginWrapper resume and pause mirror the activity lifecycle; ZingPlay is told about
        // resume but not about pause here.
        PluginWrapper.onResume();
        ZingPlay.shared().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when a new intent is delivered to the already running activity instead of
        // creating a new one.
        ZingPlay.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }


    /**
     * Posts to the UI thread so callers on any thread can use it; the toast is built on the static
     * instance rather than this.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(instance, toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean checkPermission(String permission)
    {
        // Below API 23 there are no runtime permissions, so every permission counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only if every listed permission is granted; an empty list, or any API below 23, gives
     * true.
     */
    public static boolean checkPermissions(String... Permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : Permissions)
            {
                if (!checkPermission(p))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The user's answer comes back through onRequestPermissionsResult with the same responseCode.
     */
    public static void requestPermission(final String permission, final int responseCode)
    {
        // Like the other static helpers, this needs instance to be set, which happens when an
        // activity runs the setup in onCreate.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("PERMISSION", "RequestPermission " +permission +"|" +responseCode);
                ActivityCompat.requestPermissions(instance, new String[]{permission}, responseCode);
            }
        });
    }

    /**
     * TargetApi only silences the lint check, so callers must be on API 23 or higher. The result
     * is true when the user has denied the permission before without choosing not to be asked
     * again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkDeniedPermission(String permission)
    {
       return instance.shouldShowRequestPermissionRationale(permission);
    }
    /**
     * Only the first grant result is read, which matches requestPermission asking for one
     * permission at a time; an empty array, as on a cancelled request, is reported as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           GoogleUtils.onPermissionResult(requestCode, true);
        } else {
            GoogleUtils.onPermissionResult(requestCode, false);
        }

    }

}
