/*
 * Singleton bridge that hands a payment token to an external payment app and turns the activity
 * result it returns into listener callbacks. payOrder checks that the app is installed, stores the
 * listener and launches a deep link built from the app id and the token under a fixed request
 * code. The host activity must forward its onActivityResult here; that method matches the code,
 * reports success or an error, and drops the listener. initWithAppId should run before payOrder,
 * because otherwise mAppId stays 0 in the link. navigateToStore opens the app's store page and
 * falls back to a web URL.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Locale;

public class ZaloPaySDK {

    private static ZaloPaySDK instance = new ZaloPaySDK();

    public static ZaloPaySDK getInstance() {
        return instance;
    }

    public static final String PACKAGE_IN_PLAY_STORE = "vn.com.vng.zalopay";

    /**
     * Ties the launched payment intent to its result; onActivityResult ignores every other request
     * code.
     */
    private static final int ZALOPAY_REQUEST_CODE = 1020;

    /**
     * Positional slots: %1$d takes mAppId and %2$s the token, so app id 42 and token abc end in
     * ?appid=42&zptranstoken=abc.
     */
    private static final String ZALOPAY_REQUEST_URI =
            "zalopay://weldalia.vn?appid=%1$d&zptranstoken=%2$s";

    private ZaloPayListener mListener;

    private int mAppId;

    private ZaloPaySDK() {
    }


    public void initWithAppId(int appId) {
        this.mAppId = appId;
    }


    // region handle ActivityResult from ZaloPay

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result to the caller when no payment is pending or the code
        // belongs to another request.
        if (mListener == null || requestCode != ZALOPAY_REQUEST_CODE) {
            return false;
        }

        // RESULT_OK goes on to read the extras; a cancel maps to USER_CANCEL and any other result
        // code to INVALID_RESPONSE, each with detail 0.
        switch (resultCode) {
            case Activity.RESULT_OK:
                handleActivityResult(data);
                break;
            case Activity.RESULT_CANCELED:
                mListener.onPaymentError(ZaloPayErrorCode.USER_CANCEL, 0);
                break;
            default:
                mListener.onPaymentError(ZaloPayErrorCode.INVALID_RESPONSE, 0);
                break;
        }

        // in any case, set mListener to null
        mListener = null;
        // With the listener cleared, a second delivery of this request code returns false at the
        // check above.
        return true;
    }

    private void handleActivityResult(Intent data) {
        if (mListener == null) {
            throw new IllegalStateException("mListener should not be null at this state");
        }
        try {
            if (data == null) {
                mListener.onPaymentError(ZaloPayErrorCode.INVALID_RESPONSE, 0);
            } else {
                // A missing code extra reads as 0; any value other than
                // ZaloPayErrorCode.SUCCESS.getValue() is reported as PAYMENT_ERROR, with the raw
                // code passed through as the second argument.
                int code = data.getIntExtra("code", 0);
                if (code != ZaloPayErrorCode.SUCCESS.getValue()) {
                    mListener.onPaymentError(ZaloPayErrorCode.PAYMENT_ERROR, code);
                } else {
                    String transactionId = data.getStringExtra("transactionId");
                    mListener.onPaymentSucceeded(transactionId);
                }
            }
        } catch (NumberFormatException e) {
            mListener.onPaymentError(ZaloPayErrorCode.EXCEPTION_PARSING_RESPONSE, 0);
        }
    }
// endregion

    public void payOrder(@NonNull Activity activity, @NonNull String zpTranstoken, @NonNull ZaloPayListener listener) {
        System.out.println("PAY ORDER ");
        // When the app is not installed, the listener is called at once and never stored, so
        // onActivityResult reports nothing for this call.
        if (!isZaloPayInstalled(activity)) {
            listener.onPaymentError(ZaloPayErrorCode.ZALO_PAY_NOT_INSTALLED, 0);
            System.out.println("PAY ORDER 1");
            return;
        }
        System.out.println("PAY ORDER 2");
        mListener = listener;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(Locale.getDefault(), ZALOPAY_REQUEST_URI, mAppId, zpTranstoken)));
        activity.startActivityForResult(intent, ZALOPAY_REQUEST_CODE);
        System.out.println("PAY ORDER 3");
    }

    private boolean isZaloPayInstalled(Activity activity) {
        String packageName = ZaloPaySDK.PACKAGE_IN_PLAY_STORE;
        try {
            // Installation is tested by asking for the package's info; the lookup throws when the
            // package is absent, and any exception counts as not installed.
            activity.getApplicationContext().getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_ACTIVITIES
            );
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void navigateToStore(@NonNull Context context) {
        Uri uriUrl = Uri.parse("market://details?id=" + PACKAGE_IN_PLAY_STORE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        // A null from resolveActivity means no app handles the market scheme, so the same listing
        // is opened as an https URL instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Market (Google play) app seems not installed, let's try to open a WebBrowser
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + PACKAGE_IN_PLAY_STORE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
