/*
 * Wraps the Facebook SDK for login, photo sharing, game requests and friend listing, and reports
 * each outcome as a JSON string to HandleHelper.stopHandler under a key ("login_facebook",
 * "share_fb", "request" or "getFriends"). initSessionSocial must run first: it stores the
 * activity, creates the shared CallbackManager and registers the login, share and request
 * callbacks on it. onActivityResult must then pass the host activity's results to that manager so
 * the callbacks fire. The isShare and photo statics link a share to a login: with no token,
 * openDialogSharePhoto starts a login, and the login success callback resumes the share with the
 * stored path.
 */
package gsn.zingplay.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import gsn.zingplay.utils.HandleHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

	private static final String EMAIL = "email";
	static CallbackManager callbackManager;
	static AccessTokenTracker accessTokenTracker;
	static GameRequestDialog requestDialog;
	static ShareDialog shareDialog;
	static String accessTokenApp;
	/**
	 * True only while a login started by openDialogSharePhoto is running; each login callback
	 * reads it to choose between reporting a login and continuing or ending the share, then resets
	 * it to false.
	 */
	static boolean isShare = false;
	/**
	 * Path of the photo waiting for that login to finish; the login success handler passes it back
	 * to openDialogSharePhoto.
	 */
	static String photo = "";

	LoginButton loginButton;

	private static Activity m_Activity;
	private static Bundle m_SavedInstance;

	// Init all resource for login
	public static void initSessionSocial(Activity activity, Bundle savedInstanceState) {
		System.out.println("INIT FACEBOOK ***************888 ");
		m_SavedInstance = savedInstanceState;
		m_Activity = activity;
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// One CallbackManager is shared by the login, share and request callbacks registered
		// below, and onActivityResult forwards to it, so it must exist before any activity result
		// arrives.
		callbackManager = CallbackManager.Factory.create();
		// Clears any share pending from an earlier session so the next login success is reported
		// as a plain login.
		isShare = false;
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult _loginResult) {
				System.out.println("ON SUCCESS ");
				// A plain login reports its token through callbackGetAccessToken; a
				// share-triggered login reruns openDialogSharePhoto, which now finds a token and
				// shows the dialog.
				if (!isShare) {
					callbackGetAccessToken();
				} else {
					openDialogSharePhoto(photo);
				}
				isShare = false;
			}

			@Override
			public void onCancel() {
				System.out.println("ON Cancel ");
				// A failed login is reported with error 1 and an empty token, the same shape
				// callbackGetAccessToken sends with error 0.
				JSONObject obj = new JSONObject();
				try {
					obj.put("error", 1);
					obj.put("access_token", "");
					HandleHelper.stopHandler("login_facebook", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A login started by openDialogSharePhoto also ends that share.
				if (isShare) {
					onDialogShareResult(1);
				}
				isShare = false;
			}

			@Override
			public void onError(FacebookException exception) {
				System.out.println("ON ERROR ");
				JSONObject obj = new JSONObject();
				try {
					obj.put("error", 1);
					obj.put("access_token", "");
					HandleHelper.stopHandler("login_facebook", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isShare) {
					onDialogShareResult(1);
				}
				isShare = false;
			}
		});

		// Stopping the previous tracker before replacing it keeps repeated init calls from leaving
		// older trackers running.
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

			}
		};
		// Share dialog
		shareDialog = new ShareDialog(activity);
		// Share outcomes map to error codes: 0 on success, 1 on cancel or error;
		// openDialogSharePhoto sends -1 when the dialog cannot be shown or building the content
		// throws.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			public void onCancel() {
				System.out.println("ON CANNCEL ");
				FacebookUtils.onDialogShareResult(1);
			}

			public void onError(FacebookException error) {
				System.out.println("ON ERROR " + error.getMessage());
				FacebookUtils.onDialogShareResult(1);
			}

			public void onSuccess(Sharer.Result result) {
				System.out.println("ON SUCCESS ");
				FacebookUtils.onDialogShareResult(0);
			}
		});

		// Invite friends dialog
		requestDialog = new GameRequestDialog(activity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				String id = result.getRequestId();
				// The recipient count goes out as "number" with error 0 and type 1 under
				// "request"; cancel and error send number 0 with error 1.
				int size = result.getRequestRecipients().size();
				System.out.println("REQUEST " + id + " " + result.getRequestRecipients().size());
				Log.i("FACEBOOK UTIL ", "RESPONSE REQUEST SEND SUCCESS ");
				JSONObject obj = new JSONObject();
				try {
					obj.put("number", size);
					obj.put("error", 0);
					obj.put("type", 1);
				} catch (Exception e) {
				}
				nativeRequestResult(obj.toString());
				Toast.makeText(m_Activity.getApplicationContext(), "Yêu cầu đã được gửi", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				System.out.println("ON CANCEL SEND FACEBOOK ********** ");
				Log.i("FACEBOOK UTIL ", "RESPONSE REQUEST SEND CANCEL ");
				JSONObject obj = new JSONObject();
				try {
					obj.put("number", 0);
					obj.put("error", 1);
					obj.put("type", 1);
				} catch (Exception e) {
				}
				nativeRequestResult(obj.toString());
				Toast.makeText(m_Activity.getApplicationContext(), "Yêu cầu đã bị hủy", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException error) {
				Log.i("FACEBOOK UTIL ", "RESPONSE REQUEST SEND ERROR ");
				System.out.println("ON ERROR SEND FACEBOOK ********** ");
				JSONObject obj = new JSONObject();
				try {
					obj.put("number", 0);
					obj.put("error", 1);
					obj.put("type", 1);
				} catch (Exception e) {
				}

				Toast.makeText(m_Activity.getApplicationContext(), "Yêu cầu đã bị hủy", Toast.LENGTH_SHORT).show();
				nativeRequestResult(obj.toString());
			}
		});
	}

	// ACCESS TOKEN
	public static void getAccessToken() {
		// Only starts the login; the outcome arrives through the callback registered in
		// initSessionSocial once onActivityResult feeds the result to the CallbackManager.
		LoginManager.getInstance().logInWithReadPermissions(m_Activity,
				Arrays.asList("public_profile", "user_friends"));
	}

	// Return accessToken
	public static String callbackGetAccessToken() {
		// Reads the token the SDK holds after a login; the login success callback is the shown
		// caller, so a current token is expected here.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		accessTokenApp = accessToken.getToken();
		System.out.println("ACCESS TOKEN ");
		Log.i("FACEBOOK UTIL ", "ACCESSTOKEN ");
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", 0);
			obj.put("access_token", accessTokenApp);
			HandleHelper.stopHandler("login_facebook", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the same token string that was just sent to the handler.
		return accessToken.getToken();
	}

	// Logout facebook
	public static void logout() {
		System.out.println("LOG OUT FACE ************************ ");
		LoginManager.getInstance().logOut();
	}

	/**
	 * Share photo to facebook page
	 */
	public static void openDialogSharePhoto(String photoPath) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		FacebookUtils.photo = photoPath;
		// No token yet: mark the share pending and log in first. Success brings control back here
		// with the stored path; cancel or error reports error 1 under "share_fb".
		if (accessToken == null) {
			isShare = true;
			getAccessToken();
		} else {
			accessTokenApp = accessToken.getToken();
			System.out.println("ACCESS TOKEN get app user ");
			// canShow checks that the dialog can present photo content; if not, -1 is reported
			// without opening anything.
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				try {
					// The file is decoded into a Bitmap; any exception while building or showing
					// the content reports -1.
					Bitmap image = BitmapFactory.decodeFile(photoPath);
					SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
					SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
					shareDialog.show(content);
				} catch (Exception e) {
					System.out.println(e.toString());
					FacebookUtils.onDialogShareResult(-1);
				}
			} else {
				onDialogShareResult(-1);
			}
		}

	}

	// Return error for dialog share
	static public void onDialogShareResult(int _error) {
		// Example: onDialogShareResult(1) sends {"error":1} under "share_fb".
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", _error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("ONDIALOG RESULT " + _error);
		HandleHelper.stopHandler("share_fb", obj.toString());
	}

	// Get app user using from facebook
	public static void getAppUsers() {
		System.out.println("GET APP USER *********888 ");
		// Facebook Api ( get friends using from app)
		GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray jsonArray, GraphResponse response) {
						System.out.println("APP FRIENDS " + response.getRawResponse());
						JSONObject json = new JSONObject();
						try {
							// A failed request gives no array.
							json.put("error", jsonArray == null ? 1 : 0);
							json.put("data", jsonArray);
						} catch (JSONException e) {
						}
						nativeReceiveAppUser(json.toString());
					}
				});

		Bundle parameters = new Bundle();
		// Asks for each friend's id, name and picture, up to 500 per response.
		parameters.putString("fields", "id,name,picture");
		parameters.putString("limit", "500");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	public static void sendInvite(String strLink, String strMessage) {
		// Only the message goes into the request; the result comes back through the request dialog
		// callback under "request".
		GameRequestContent content = new GameRequestContent.Builder().setMessage(strMessage).build();
		requestDialog.show(content);
	}

	public static void nativeReceiveAppUser(String _jData) {
		HandleHelper.stopHandler("getFriends", _jData);
	}

	public static void nativeRequestResult(String _jData) {
		HandleHelper.stopHandler("request", _jData);
	}

	public static native void nativeGetAccessToken(String _accessToken);

	public static native void nativeLoginFailed();

	/**
	 * Must be called from the host activity's onActivityResult after initSessionSocial, because
	 * callbackManager is created there.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
