/*
 * Links the game to a companion launcher app and passes login sessions to an IZingPlayListener.
 * Init reads the game id from manifest metadata and then, on a background thread, loads the
 * launcher info and the cached session from the activity's preferences. openSessionGame returns a
 * fresh cached session, or launches the launcher with the game id, package and SDK version in a
 * bundle. The launcher answers with a bundle on the activity intent, which handleResponse parses
 * from onResume or onNewIntent. A successful reply is timestamped and saved back to preferences.
 */
package gsn.zingplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ZingPlay {

	public static final boolean ENABLE_ZP_SERVICE = false;
	public static final String ZING_PLAY_PACKAGE = "gsn.game.zingplaynew";
	public static final String ZING_PLAY_ID = "";
	public static final String ZING_PLAY_STORE = "";
	public static final String ZP_SERVICE_LIVE = "http://play.service.example/zpp/services/service.php?store=zp_android";
	public static final String ZP_SERVICE_PRIVATE = "http://203.0.113.10/mobile/service.php?store=zp_android";
	public static final String ZP_BUNDLE_KEY = "zp_sdk_bundle";
	public static final String ZP_BUNDLE_SESSION = "zp_bundle_session";
	public static final String ZP_BUNDLE_TOKEN = "zp_bundle_token";
	public static final String ZP_BUNDLE_SOCIAL_ID = "zp_bundle_socialId";
	public static final String ZP_BUNDLE_SOCIAL_TYPE = "zp_bundle_socialType";
	public static final String ZP_BUNDLE_ERROR = "zp_bundle_error";
	public static final String ZP_BUNDLE_PARAMS = "zp_bundle_params";
	public static final String ZP_BUNDLE_CALL_BACK = "zp_bundle_call_back";
	public static final String KEY_SESSION = "zp_session";
	public static final String KEY_TOKEN = "zp_token";
	public static final String KEY_SOCIAL_ID = "zp_socialId";
	public static final String KEY_TIME_EXPIRED = "zp_time_expired";
	public static final String KEY_SOCIAL = "zp_socialType";
	public static final String KEY_PARAMS = "zp_params";
	public static final String KEY_ERROR = "zp_error";
	public static final String KEY_GAME_ID = "ZingPlayAppID";

	public static final String ZP_KEY_ID = "zp_id";
	public static final String ZP_KEY_STORE = "store_url";
	public static final String ZP_KEY_PACKAGE = "zp_package";
	public static final String ZP_KEY_TIME = "time_expired_session";

	public static final String ZP_BUNDLE_PACKAGE = "zp_sdk_package";
	public static final String ZP_BUNDLE_GAMEID = "zp_sdk_game_id";
	public static final String ZP_BUNDLE_VERSION = "zp_sdk_version";

	
	/**
	 * Default session lifetime in seconds, copied into _zpTimeExpired.
	 */
	public static final int ZING_PLAY_TIME = 3600;
	public static final int ZING_PLAY_SDK_VERSION = 4;
	public static final int TIME_OUT_SERVICE = 5;
	
	private static ZingPlay _inst;

	private String _session;
	private String _token;
	private String _socialId;
	/**
	 * Holds the epoch seconds at which the session was received; checkCacheAvaiable measures the
	 * session's age from it.
	 */
	private int _timeExpired;
	private int _socialType;
	private String _params;
	private int _gameId;
	private String _gamePackage;

	private Activity _activity;
	private IZingPlayListener _listener;

	/**
	 * Taken from the reply's callback flag; closeGame returns to the launcher only when it is set.
	 */
	private boolean _isCallFromZingPlay = false;
	private boolean _isInitSuccess = false;
	private boolean _isProcessDone = false;
	
	private String _zpId;
	/**
	 * Maximum session age in seconds accepted by checkCacheAvaiable.
	 */
	private int _zpTimeExpired;
	private String _zpStore;
	private String _zpPackage;
	
	private String _zpUrlService;

	public ZingPlay() {
		Log.v("ZingPlaySDK", "ZingPlaySDK version 1.1.0");
	}

	public static ZingPlay shared() {
		if (_inst == null)
			_inst = new ZingPlay();
		
		return _inst;
	}

	/**
	 * If the metadata lookup fails, the error is only printed and _gameId stays 0. The launcher
	 * package and the cached session are filled by the background thread, so openSessionGame
	 * depends on that thread having finished.
	 */
	public void initZingPlay(Activity activity) {
		_activity = activity;
		_zpUrlService = ZP_SERVICE_LIVE;
				
		try {
			_gamePackage = _activity.getPackageName();
			_gameId = _activity.getPackageManager()
					.getApplicationInfo(_gamePackage, PackageManager.GET_META_DATA).metaData
					.getInt(KEY_GAME_ID);

			Log.v("ZingPlaySDK", "App Info : " + _gameId + "/" + _gamePackage);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// update zingplay info
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadZingPlayInfo();
			}
		}).start();
	}
	

	/**
	 * Differs from initZingPlay only in the service URL it stores.
	 */
	public void initPortal(Activity activity) {
		_activity = activity;
		_zpUrlService = ZP_SERVICE_PRIVATE;
				
		try {
			_gamePackage = _activity.getPackageName();
			_gameId = _activity.getPackageManager()
					.getApplicationInfo(_gamePackage, PackageManager.GET_META_DATA).metaData
					.getInt(KEY_GAME_ID);

			Log.v("ZingPlaySDK", "App Info : " + _gameId + "/" + _gamePackage);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// update zingplay info
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadZingPlayInfo();
			}
		}).start();
	}
	
	public void setListener(IZingPlayListener listener) {
		_listener = listener;
	}

	/**
	 * Requires setListener first. For example, a session received 1000 seconds ago with a
	 * 3600-second limit is returned at once; if the launcher is not installed the listener gets 3;
	 * if no launch intent exists, nothing is reported.
	 */
	public void openSessionGame() {
		if (checkZingPlayInstalled()) {
			if (checkCacheAvaiable()) {
				_listener.onResponseSession(_session);
			} else {
				Intent intent = _activity.getPackageManager()
						.getLaunchIntentForPackage(_zpPackage);

				if (intent != null) {
					Bundle b = new Bundle();
					b.putString(ZP_BUNDLE_GAMEID, String.valueOf(_gameId));
					b.putString(ZP_BUNDLE_PACKAGE, _gamePackage);
					b.putString(ZP_BUNDLE_VERSION, String.valueOf(ZING_PLAY_SDK_VERSION));
					intent.putExtra(ZP_BUNDLE_KEY, b);
					_activity.startActivity(intent);
					// Stays false until handleResponse has processed the launcher's reply.
					_isProcessDone = false;
					Log.v("ZingPlaySDK", "CallBack ZingPlay");
				}
			}
		} else {
			_listener.onResponseFail(3);

		}
	}

	public void onResume() {
		Log.v("ZingPlaySDK","onResume");
		
		// Checks the launching intent on every resume; the handled bundle is removed from it so
		// that it is not processed again.
		handleResponse(_activity.getIntent()); 
	}
	
	public void onNewIntent(Intent intent) {
		Log.v("ZingPlaySDK","onNewIntent");
		handleResponse(intent);
	}

	private void handleResponse(Intent intent) {
		Log.v("ZingPlaySDK", "-->processResponse");
		if (intent != null) {
			Bundle b = intent.getBundleExtra(ZP_BUNDLE_KEY);
			if (b == null) {
				Log.v("ZingPlaySDK", "getbundleFail");
				return;
			} else {
				Log.v("ZingPlaySDK", "getbundleSuccess");
			}

			_session = b.getString(ZP_BUNDLE_SESSION);
			_token = b.getString(ZP_BUNDLE_TOKEN);
			_socialId = b.getString(ZP_BUNDLE_SOCIAL_ID);
			_params = b.getString(ZP_BUNDLE_PARAMS);
			// A missing int key reads as 0, so a reply without an error code counts as success.
			_socialType = b.getInt(ZP_BUNDLE_SOCIAL_TYPE);
			int _error = b.getInt(ZP_BUNDLE_ERROR);
			_isCallFromZingPlay = (b.getInt(ZP_BUNDLE_CALL_BACK) == 1);

			// parse Zing Play Info
			parseZingPlayInfo();

			// 0 means success, other values are passed to onResponseFail, and -1 returns early,
			// which leaves the bundle on the intent so it is seen again on the next resume.
			if (_error == 0) {
				_timeExpired = (int) (System.currentTimeMillis() / 1000L);

				saveCache();
				_listener.onResponseSession(_session);
			} else if (_error == -1) {
				return;
			} else {
				_listener.onResponseFail(_error);
			}
			intent.removeExtra(ZP_BUNDLE_KEY);

			_isProcessDone = true;
		}
	}

	/**
	 * A non-empty params string from the reply replaces the launcher package used for later
	 * launches.
	 */
	private void parseZingPlayInfo()
	{
		if (this._params != null && !this._params.equalsIgnoreCase("")) {
			_zpPackage = this._params;
		}
	}
	
	/**
	 * The cleared values are persisted, so the cache check fails from now on because the session
	 * is empty.
	 */
	public void logout() {
		_session = "";
		_token = "";
		_socialId = "";
		_params = "";
		_socialType = -1;
		_timeExpired = 0;

		saveCache();
	}

	public void returnZingPlay() {
		// Falls back to the built-in package when none is known; if the package has no launch
		// intent, nothing happens.
		if (_zpPackage == null) {
			_zpPackage = ZING_PLAY_PACKAGE;
		}
		Intent intent = _activity.getPackageManager()
				.getLaunchIntentForPackage(_zpPackage);


		if (intent != null) {
			Log.v("ZingPlaySDK", "openZingPlay " + _zpPackage);
			_activity.startActivity(intent);
		}
	}

	public void closeGame() {
		Log.v("ZingPlaySDK","closeGame");
		if (_isCallFromZingPlay) {
			returnZingPlay();
		}
	}

	public void closeAndBack() {
		closeGame();
		// Ends the process right after asking the launcher to start.
		System.exit(0);
	}

	public void goStore() {
		// Posted to the UI thread so that it can be called from any thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(_zpStore));
				_activity.startActivity(i);
			}
		});
	}

	public String getToken() {
		return _token;
	}

	public String getSocialID() {
		return _socialId;
	}

	public String getSession() {
		return _session;
	}

	public int getSocialType() {
		return _socialType;
	}

	public String getParams() {
		return _params;
	}

	private void loadZingPlayInfo() {
		processZingPlayInfo();
	}
	
	/**
	 * Saves the launcher info when it is already valid, otherwise reads it from preferences and,
	 * failing that, uses the built-in defaults; it then restores the cached session.
	 */
	private void processZingPlayInfo() {
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();		
		
		if (validateZPInfo()) {
			// update zingplay successes
			editor.putString(ZP_KEY_ID, _zpId);
			editor.putString(ZP_KEY_STORE, _zpStore);
			editor.putString(ZP_KEY_PACKAGE, _zpPackage);
			editor.putInt(ZP_KEY_TIME, _zpTimeExpired);
			editor.commit();
			Log.v("ZingPlaySDK", "ZingPlay info from server");
		} else {
			// update from cache
			Log.v("ZingPlaySDK", "ZingPlay load info cache");
			_zpId = sharedPref.getString(ZP_KEY_ID, "");
			_zpStore = sharedPref.getString(ZP_KEY_STORE, "");
			_zpPackage = sharedPref.getString(ZP_KEY_PACKAGE, "");
			_zpTimeExpired = sharedPref.getInt(ZP_KEY_TIME, -1);
			
			if(!validateZPInfo())
			{
				_zpId = ZING_PLAY_ID;
				_zpPackage = ZING_PLAY_PACKAGE;
				_zpStore = ZING_PLAY_STORE;
				_zpTimeExpired = ZING_PLAY_TIME;
				Log.v("ZingPlaySDK", "ZingPlay default info ");
			}
		}

		// use default info
		_zpId = ZING_PLAY_ID;
		// These assignments run after either branch, so the launcher fields always end up holding
		// the built-in constants, whatever was stored or received.
		_zpPackage = ZING_PLAY_PACKAGE;
		_zpStore = ZING_PLAY_STORE;
		_zpTimeExpired = ZING_PLAY_TIME;
		Log.v("ZingPlaySDK", "ZingPlay set default info");
		
		// With nothing stored, the session is empty, the time is 0 and the social type is -1, so
		// the cache check fails.
		_session = sharedPref.getString(KEY_SESSION, "");
		_token = sharedPref.getString(KEY_TOKEN, "");
		_socialId = sharedPref.getString(KEY_SOCIAL_ID, "");
		_timeExpired = sharedPref.getInt(KEY_TIME_EXPIRED, 0);
		_socialType = sharedPref.getInt(KEY_SOCIAL, -1);
		_params = sharedPref.getString(KEY_PARAMS, "");
		
		_isInitSuccess = true;
	}

	
	/**
	 * Only the package is checked; the id, store and expiry may hold any value.
	 */
	private boolean validateZPInfo() {
		if (_zpPackage == null || _zpPackage.equalsIgnoreCase("")) {
				return false;
		}
		
		return true;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the only signal used.
	 */
	private boolean checkZingPlayInstalled() {
		PackageManager pm = _activity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(_zpPackage,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private boolean checkCacheAvaiable() {
		int curTime = (int) (System.currentTimeMillis() / 1000L);
		// For example, with curTime 5000, a receive time of 2000 and a limit of 3600, the age 3000
		// is within the limit, so a non-empty session is reused.
		return (curTime - _timeExpired) <= _zpTimeExpired
				&& (!_session.equals(""));
	}

	/**
	 * commit writes synchronously, so the saved session survives an immediate exit such as
	 * closeAndBack.
	 */
	private void saveCache() {
		SharedPreferences sharedPref = _activity
				.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(KEY_SESSION, _session);
		editor.putString(KEY_TOKEN, _token);
		editor.putString(KEY_SOCIAL_ID, _socialId);
		editor.putInt(KEY_TIME_EXPIRED, _timeExpired);
		editor.putInt(KEY_SOCIAL, _socialType);
		editor.putString(KEY_PARAMS, _params);

		editor.commit();
	}
}
