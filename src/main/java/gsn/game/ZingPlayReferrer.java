/*
 * Stores the install referrer string from the Play Store broadcast and later parses it as an
 * ampersand-separated list of key=value pairs. onReceive URL-decodes the extra and writes it to
 * the private referrer preferences; the static getters read it back through
 * ZingPlayActivity.instance, so that activity must be set up first.
 */
package gsn.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLDecoder;

public class ZingPlayReferrer extends BroadcastReceiver {

    public static final String INTENT_ACTION = "com.android.vending.INSTALL_REFERRER";
    public static final String REFERRER = "referrer";
    public static final String S_KEY = "&";
    public static final String S_VALUE = "=";


    public static final String DEFAULT = "";
    public static String getFullReferrer()
    {
        Activity act = ZingPlayActivity.instance;
        SharedPreferences pref = act.getApplicationContext().getSharedPreferences(REFERRER, Context.MODE_PRIVATE);
        // The stored value was already decoded once on receipt.
        return pref.getString(REFERRER, DEFAULT);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Any failure, such as a missing action or referrer extra, is caught and only logged,
            // leaving the stored value unchanged.
            if (intent != null && intent.getAction().equals(INTENT_ACTION)) {

                String rawReferrer = intent.getStringExtra(REFERRER);

                String pId = URLDecoder.decode(rawReferrer);
                if (pId != null) {
                    context.getSharedPreferences(REFERRER, Context.MODE_PRIVATE).edit().putString(REFERRER,pId).commit();
                    System.out.println("REFFERER  " + pId);
                }
            }
        } catch (Exception e) {
            Log.i("INSTALL_REFERRER", "ZP Get Referrer fail !");
        }
    }

    /**
     * Returns the value of the first matching key, and the split limit keeps any further equals
     * signs in the value: for a=1&b=x=y, key b gives x=y. An absent key gives an empty string.
     */
    public static String getReferrerKey(String key)
    {
        String ref = getFullReferrer();
        System.out.println("REFFERER  " + ref);
        for (String pair : ref.split(S_KEY)) {
            String[] kv = pair.split(S_VALUE, 2);
            if (kv.length == 2 && kv[0].equals(key)) {
                return kv[1];
            }
        }
        return DEFAULT;
    }
}
