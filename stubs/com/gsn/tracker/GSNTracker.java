// Stand-in for the maker's GSN tracker: it keeps the partner id and, while logging is on, writes
// each event with its fields and the partner id to the log instead of sending it.
package com.gsn.tracker;

import android.util.Log;

public class GSNTracker {

    private static String partnerID = "";
    private static boolean enableLog = false;

    public static void setPartnerID(String id) {
        partnerID = id;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void login(String accountId, String accountType, String openAccount, String zingName) {
        log("login", accountId, accountType, openAccount, zingName);
    }

    public static void logLoadStart() {
        log("loadStart");
    }

    public static void logLoadSuccess(boolean skipUpdate) {
        log("loadSuccess", String.valueOf(skipUpdate));
    }

    public static void logUpdateError(String msg) {
        log("updateError", msg);
    }

    public static void logJSError(String fName, String line, String msg, String jsVersion) {
        log("jsError", fName, line, msg, jsVersion);
    }

    public static void logImageLoadFail(String fName) {
        log("imageLoadFail", fName);
    }

    public static void logLoginFail(String loginType, String errorType, String accountName, String message) {
        log("loginFail", loginType, errorType, accountName, message);
    }

    private static void log(String event, String... fields) {
        if (enableLog) {
            Log.i("GSNTracker", event + "|" + partnerID + "|" + String.join("|", fields));
        }
    }
}
