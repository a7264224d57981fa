/*
 * Wraps one TelephonyManager, taken from the application context, in a lazily made process-wide
 * instance, and answers readiness for SIM slot indexes 0 and 1 by comparing each slot's state with
 * SIM_STATE_READY.
 */
package gsn.zingplay.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Whether the SIM in each of the first two slots is ready, as the TelephonyManager reports it.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;

    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            // The application context is kept rather than the caller's, so no Activity is held;
            // calls after the first ignore their context argument.
            telephonyInfo = new TelephonyInfo(context.getApplicationContext());
        }
        return telephonyInfo;
    }

    public boolean isSIM1Ready() {
        return telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isSIM2Ready() {
        return telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
    }
}
