/*
 * Gets a Google OAuth access token for login and reports {"error","token"} under "login_google"
 * through HandleHelper.stopHandler. getAccessToken first gates on the READ_CONTACTS permission,
 * and openGoogleLogin then starts LoginActivity. startGetAccesstoken picks or adds a Google
 * account using the activity stored by initGoogleUtil, and asyncGetToken fetches the token on a
 * background thread. Recoverable failures open a Play services dialog or intent, and
 * onActivityResult then retries with the saved email or reports failure; the stored activity is
 * finished when the flow ends. The permission counters are static, so they persist across calls.
 */
package gsn.zingplay.utils.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import gsn.game.LoginActivity;
import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.HandleHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUtils {

	/**
	 * Scope string passed to GoogleAuthUtil.getToken on every token request.
	 */
	private static final String SCOPE = "oauth2: https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.google.com/m8/feeds";
	/**
	 * Both recovery codes get the same retry-or-fail handling in onActivityResult.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	/**
	 * Code for the READ_CONTACTS request, matched in onPermissionResult.
	 */
	static final int REQUEST_PERMISSION_ACCOUNT = 13013;
	static Activity m_Activity;

	/**
	 * Account name chosen in startGetAccesstoken and reused by onActivityResult to retry; the
	 * retry is skipped while it is null.
	 */
	static String mEmail = null;

	public static int nCountRequest = 0;
	public static int nCountDenied = 0;

	public static void initGoogleUtil(Activity _activity) {
		m_Activity = _activity;
	}

	public static void getAccessToken() {
		if (ZingPlayActivity.checkPermission(android.Manifest.permission.READ_CONTACTS)) {
			Log.i("GOOGLE", "Start Login Google");
			openGoogleLogin();
		} else { // request permission
			Log.i("GOOGLE", "Request Account Permission");
			// Trace: the first call without permission requests it (nCountRequest 0 to 1). Later
			// calls request again when checkDeniedPermission returns true. When it returns false,
			// the first such call only shows a toast (nCountDenied 0 to 1), and calls after that
			// open the login without the permission.
			if (nCountRequest == 0) {
				nCountRequest++;
				Log.i("GOOGLE", "Request Permission -1|" + nCountRequest);
				ZingPlayActivity.requestPermission(android.Manifest.permission.READ_CONTACTS, REQUEST_PERMISSION_ACCOUNT);
			} else {
				boolean allow = ZingPlayActivity.checkDeniedPermission(android.Manifest.permission.READ_CONTACTS);
				Log.i("GOOGLE", "Check Denied Permission " + allow + "|" + nCountDenied);
				if (allow == false) { // first deny
					if (nCountDenied == 0) { // popup system bi bi deny
						nCountDenied++;
						ZingPlayActivity.instance.showToast("You denied this permission !!!");
					} else {
						Log.i("GOOGLE", "Force Login Google");
						openGoogleLogin();
					}
				} else {
					Log.i("GOOGLE", "Request Permission -2");
					ZingPlayActivity.requestPermission(android.Manifest.permission.READ_CONTACTS, REQUEST_PERMISSION_ACCOUNT);
				}
			}
		}
	}

	// Open google login
	public static void openGoogleLogin() {
		// Starts LoginActivity on the UI thread, setting ZingPlayActivity.getAccess to true first.
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {

			public void run() {
				System.out.println("START LOGIN GOOGLE ");
				ZingPlayActivity.getAccess = true;
				Intent intent = new Intent(ZingPlayActivity.instance, LoginActivity.class);
				ZingPlayActivity.instance.startActivity(intent);
			}
		});
	}

	// First time will call account manager
	public static void startGetAccesstoken() {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Account[] accounts = AccountManager.get(m_Activity.getApplicationContext()).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

				// With no Google account on the device, AccountManager is asked to add one. Its
				// callback reads the accounts again and uses the first one, or finishes the
				// activity and reports error 1 if there are still none.
				if (accounts.length == 0) {
					AccountManager am = AccountManager.get(m_Activity.getApplicationContext());
					am.addAccount(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, null, null, null, m_Activity, new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							Account[] accounts = AccountManager.get(m_Activity.getApplicationContext())
									.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
							if (accounts.length != 0) {
								mEmail = accounts[0].name;
								asyncGetToken(m_Activity, mEmail, SCOPE); // get accesstoken with scope
							} else {
								m_Activity.finish();
								resultToken(1, "");
							}

						}
					}, null);
				} else {
					// With accounts present, the first one is used and no picker is shown.
					mEmail = accounts[0].name;
					Log.i("ACCOUNT_GOOGLE", mEmail);
					asyncGetToken(m_Activity, mEmail, SCOPE); // get accesstoken with scope
				}
			}
		});

	}

	// get access token with scope
	public static void asyncGetToken(final Context context, final String email, final String scope) {
		// getToken blocks, so it runs on a new thread. Success reports error 0 with the token and
		// finishes the activity; each of the three exceptions goes to handleException, which moves
		// to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String Token = GoogleAuthUtil.getToken(context, email, scope);
					Log.i("GG_ACCESSTOKEN", "token received");
					resultToken(0, Token);
					m_Activity.finish();
				} catch (UserRecoverableAuthException e) {
					handleException(e);
				} catch (IOException e) {
					handleException(e);
				} catch (GoogleAuthException e) {
					handleException(e);
				}
			}
		}).start();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For either recovery code, null data counts as failure. RESULT_OK retries with the saved
		// email, RESULT_CANCELED reports error 1, and any other result code does nothing.
		if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			if (data == null) {
				resultToken(1, "");
				m_Activity.finish();
			} else {
				if (resultCode == Activity.RESULT_OK) {
					if (mEmail != null)
						asyncGetToken(m_Activity, mEmail, SCOPE);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					resultToken(1, "");
					m_Activity.finish();
				}
			}
		}
	}

	private static void handleException(final Exception e) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				// GooglePlayServicesAvailabilityException extends UserRecoverableAuthException, so
				// it must be tested first or it would take the intent branch.
				if (e instanceof GooglePlayServicesAvailabilityException) {
					// The Google Play services APK is old, disabled, or not
					// present.
					// Show a dialog created by Google Play services that allows
					// the user to update the APK
					int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, m_Activity,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					// Unable to authenticate, such as when the user has not
					// yet granted
					// the app access to the account, but the user can fix this.
					// Forward the user to an activity in Google Play services.
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					// The recovery activity's result returns to onActivityResult under this code
					// and is handled like a Play services error.
					m_Activity.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				} else {
					// A network or other auth error: the login fails.
					resultToken(1, "");
					m_Activity.finish();
				}
			}
		});
	}

	/**
	 * Example: resultToken(1, "") sends {"error":1,"token":""} under "login_google"; only a
	 * successful getToken sends error 0.
	 */
	static void resultToken(int error, String acctoken) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", error);
			obj.put("token", acctoken);
			HandleHelper.stopHandler("login_google", obj.toString());
		} catch (JSONException e) {
			Log.i("DETTTTTTTTTTTTTTTTTTTTTTTT", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Granted opens LoginActivity; denied only shows a toast and sends nothing under
	 * "login_google".
	 */
	public static void onPermissionResult(int requestCode, boolean isGranted) {
		if (requestCode == REQUEST_PERMISSION_ACCOUNT) {
			if (isGranted) {
				Log.i("GOOGLE", "Account Permisison Granted -> Login Google");
				openGoogleLogin();
			} else {
				Log.i("GOOGLE", "Account Permisison Denied -> Login Failed");
				ZingPlayActivity.instance.showToast("Please enable permission to login Google !");
			}
		}
	}
}
