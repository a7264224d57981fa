/*
 * Decides whether the app runs on an emulator. A chain of with, then the optional
 * setCheckTelephony and setDebug, sets flags that the private detect reads. The public detect
 * posts that check to the main looper and hands its single boolean to the listener there, so the
 * answer comes later even when detect is called from the main thread.
 */
package org.cocos2dx.plugin.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Looks at the values an emulator gives away in Build (and, with telephony on, the operator that
 * the TelephonyManager reports) and answers once, on the main thread.
 */
public class EmulatorCheck {

	public interface OnEmulatorCheckListener {
		void onResult(boolean isEmulator);
	}

	private final Context mContext;
	/**
	 * Off by default, so only the Build fields are consulted unless the caller opts in.
	 */
	private boolean isCheckTelephony = false;
	private boolean isDebug = false;

	private EmulatorCheck(Context pContext) {
		mContext = pContext;
	}

	public static EmulatorCheck with(Context pContext) {
		return new EmulatorCheck(pContext);
	}

	public EmulatorCheck setCheckTelephony(boolean telephony) {
		isCheckTelephony = telephony;
		return this;
	}

	public EmulatorCheck setDebug(boolean debug) {
		isDebug = debug;
		return this;
	}

	public void detect(final OnEmulatorCheckListener pOnEmulatorCheckListener) {
		// A new Handler is made on each call; the listener runs after the current main-thread
		// task, never inline.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pOnEmulatorCheckListener.onResult(detect());
			}
		});
	}

	private boolean detect() {
		// One matching field is enough, and the checks short-circuit, so later fields are read
		// only while none has matched yet.
		boolean result = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk")
				|| Build.PRODUCT.equals("google_sdk");
		// The operator name is checked only when no Build field matched, and a missing
		// TelephonyManager counts as a real device.
		if (!result && isCheckTelephony) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
		}
		// The fingerprint and verdict are logged only when setDebug(true) was called.
		if (isDebug) {
			Log.d(getClass().getName(), "Build " + Build.FINGERPRINT + " emulator " + result);
		}
		return result;
	}
}
