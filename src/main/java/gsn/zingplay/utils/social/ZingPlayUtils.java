/*
 * Turns ZingPlay portal login results into a JSON reply for the waiting "login_zingplay" handler.
 * getListener hands out one lazily created listener. On success it copies session, token, social
 * id and social type from ZingPlay.shared() and posts them to the GL thread. On failure it reports
 * the error code straight away, and both paths end in onZingPlayPortalResponse.
 */
package gsn.zingplay.utils.social;

import android.util.Log;

import gsn.game.ZingPlayActivity;
import gsn.zingplay.IZingPlayListener;
import gsn.zingplay.ZingPlay;
import gsn.zingplay.utils.HandleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ZingPlayUtils {
	private static ZingPlayListener zingInstace = null;

	/**
	 * Creates the listener on the first call and returns that same object afterwards.
	 */
	public static ZingPlayListener getListener() {
		if (zingInstace == null) {
			zingInstace = new ZingPlayListener();
		}
		return zingInstace;
	}

	//---------------------------------------------------------------------
	public static class ZingPlayListener implements IZingPlayListener {

		@Override
		public void onResponseFail(int reason) {
			// A failure reports its error code with empty session, token and id, on the calling
			// thread rather than the GL thread.
			ZingPlayUtils.onZingPlayPortalResponse(reason, "", "", "", ZingPlay.shared().getSocialType());
		}
		
		@Override
		public void onResponseSession(String result) {
			Log.i("ZingPlayUtils","===================>>>>>>>>>>>>> PORTAL CALLED  <<<<<<<<<<======================="+ZingPlay.shared().getParams());

			// These values are read now, so the GL-thread runnable reports the state as it stood
			// when the response arrived.
			final String sessionKey = ZingPlay.shared().getSession();
			final String accessToken = ZingPlay.shared().getToken();
			final String openID = ZingPlay.shared().getSocialID();
			final int socialType = ZingPlay.shared().getSocialType();
		
			ZingPlayActivity.instance.runOnGLThread(new Runnable() {
				public void run() {
					ZingPlayUtils.onZingPlayPortalResponse(0,sessionKey, accessToken, openID,socialType);
				}
			});
		}
	}

	/**
	 * Writes keys error, sessionKey, accessToken, openID and socialType, with 0 for success.
	 * stopHandler still runs after a JSONException, sending whichever fields were added.
	 */
	public static void onZingPlayPortalResponse(int errCode, String sessionKey, String accessToken, String openID, int socialType) 
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", errCode);
			obj.put("sessionKey", sessionKey);
			obj.put("accessToken", accessToken);
			obj.put("openID", openID);
			obj.put("socialType", socialType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HandleHelper.stopHandler("login_zingplay", obj.toString());
	}
}
