/*
 * Bridges Zalo login, friend lists and image upload between native game code and Java. Login and
 * friend results are passed as JSON strings to HandleHelper.stopHandler under fixed keys. An
 * upload decodes the image on the UI thread, then runs an AsyncTask that posts a multipart form
 * and passes the JSON reply to the native onZaloUploadImg on the GL thread. App id and secret come
 * from ZingPlayActivity.instance, so that activity must exist before these calls.
 */
package gsn.zingplay.utils.social;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.HandleHelper;
import gsn.zingplay.utils.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaloUtils {
	public static final long ownPrivateKey = 9999;

	private static final String URL_ZALO_ACESSTOKEN = "https://oauth.zaloapp.com/v2/access_token";
	private static final String URL_ZALO_UPLOAD_IMAGE = "https://openapi.zaloapp.com/upload";
	public static final int REQUEST_CODE = 0x9A;
	public static final int MAX_FRIENDS = 1000;
	public static final int OAUTH_MODE	= 0;
	public static final int PAY_MODE	= 1;

	public static native void onZaloGetProfile(String json);
	public static native void onZaloUploadImg(String json);

	/**
	 * Only error and oauthCode (stored under "access_token") go into the JSON, while mode, uId and
	 * uName are dropped; stopHandler runs only if both puts succeed.
	 */
	public static void onZaloCallback(int mode, int error, long uId, String uName, String oauthCode)
	{
		//--build JSON format from param
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("error", error);
			jObj.put("access_token", oauthCode);
			
			//------stop HANDLER
			HandleHelper.stopHandler("login_zalo",jObj.toString());
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static int countFriend;
	private static JSONObject friendJSON;
	/**
	 * The same string releases both the "getFriends" and "getInvitableFriends" handlers, so either
	 * waiting request receives an identical friend list.
	 */
	public static void onZaloGetFriends(String jFriends)
	{
		//-------stop HANDLER
		HandleHelper.stopHandler("getFriends",jFriends);
		HandleHelper.stopHandler("getInvitableFriends",jFriends);
	}

	public static long uID = -1;
	public static String OauthCODE = "";
	private static String logoID = "";
	private static String access_token_openapi = "";

	//*********************************************************************************************
	private static boolean inited = false;
    public static void init()
    {
        // Sets the flag only on the first call, so repeated calls do nothing.
        if (!inited) {
        	inited = true;
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
	private static boolean initService = false;
    public static void authenticate()
    {
	}
	public static void unauthenticate()
    {
	}
	public static void getProfile()
    {
	}
	public static void getFriends()
    {
	}
	public static void sendMessage(String listFriends)
    {
	}
	//*****************************************************************************
	private static boolean initPayment = false;
	public static void payment(String user, String uid, String type, String samount)
    {
    	// A non-numeric samount throws NumberFormatException before anything is printed; "100"
    	// with uid "u1" and type "t" prints "PURCHASE ZALO u1/t/100".
    	int amount = Integer.parseInt(samount);
    	System.out.println("PURCHASE ZALO "+uid+"/"+type+"/"+amount);
    }
	public static void smsPayment(String user, String uid, int amount)
    {
	}
	public static void paymentGoogleIAP(String user, String uid, String itemId, String samount)
    {
	}
	//*******************************************************************************************
	public static String getZaloAppID()
    {
		return ZingPlayActivity.instance.ZALO_ID;
	}
	public static String getZaloID()
    {
		return "";
	}
	public static String getZaloAppSecret()
    {
		return ZingPlayActivity.instance.ZALO_SECRET;
	}
	public static String getZaloOauthCODE()
	{
		return "";
	}
	public static void uploadImage(final String accessTok, final String path)
	{
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				Bitmap tmp = null;
				// An empty path leaves tmp null, which the upload task later replaces with the
				// application icon.
				if (!path.equals("")) tmp = BitmapFactory.decodeFile(path);
				
				HttpRequestUploadImage tk = new HttpRequestUploadImage(tmp);
				// The task reads its arguments by position: upload URL, app id, then access token.
				tk.execute(URL_ZALO_UPLOAD_IMAGE, getZaloAppID(), accessTok);
			}
		});
	}
	//************************************************************************************
	//*		Task to request a Zalo access token from an OAuth code
	//************************************************************************************
	private static class HttpRequestGetAccessToken extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url_Openapi) 
		{
			// Arguments are positional: token endpoint URL, app id, app secret, OAuth code.
			String url = url_Openapi[0];
			String app_id = url_Openapi[1];
			String app_secret = url_Openapi[2];
			String code = url_Openapi[3];
			
	        try {
				HttpURLConnection con = (HttpURLConnection)(new URL(url).openConnection());
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.connect();
				// The body is sent in three writes forming one form-encoded string, with values
				// concatenated exactly as given.
				con.getOutputStream().write(("app_id="+app_id).getBytes());
				con.getOutputStream().write(("&app_secret="+app_secret).getBytes());
				con.getOutputStream().write(("&code="+code).getBytes());

				//*** get response message
				InputStream is = con.getInputStream();
				byte[] b = new byte[1024];
				StringBuffer buffer =new StringBuffer();
				int read;
				// Reads the reply in 1024-byte chunks, turning each chunk into a String on its own
				// with the platform default charset.
				while ((read = is.read(b)) != -1) {
				  buffer.append(new String(b, 0, read));
				}
				con.disconnect();

				String ret = buffer.toString();
				// the response carries the access token, so only its size is logged
				Log.i("HAAAAAAAAAAAAA","access token response: "+ret.length()+" chars");
				// Only lengths are logged; the substring stops before the first "}", so the brace
				// itself is not counted.
				if (ret.contains("}")) {
					String json = ret.substring(0,ret.indexOf("}"));
					Log.i("HAAAAAAAAAAAAA","access token JSON: "+json.length()+" chars");
				}
				return null;
	        } catch (Throwable t) {
	        }
			return null;
		}
	}
 	//************************************************************************************
	//*		Task to upload an image; the JSON response goes to onZaloUploadImg
	//************************************************************************************
	static class HttpRequestUploadImage extends AsyncTask<String, Void, String>
	{
		/**
		 * May be null when the task is created; doInBackground then fills it with the application
		 * icon.
		 */
		private Bitmap b = null;
		
		public HttpRequestUploadImage(Bitmap bitmap) {
			b = bitmap;
		}
		protected String doInBackground(String... url_Openapi) 
		{
			String url = url_Openapi[0];
			String appId = url_Openapi[1];
			String accessToken = url_Openapi[2];
			
			// no image given: fall back to the application icon
			if (b == null) {
				PackageManager pm = ZingPlayActivity.instance.getPackageManager();
			    ApplicationInfo ai = null;
				try {
					ai = pm.getApplicationInfo(ZingPlayActivity.instance.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
			    // The icon is a resource id taken from the ApplicationInfo looked up just above.
			    b = BitmapFactory.decodeResource(ZingPlayActivity.instance.getResources(), ai.icon);
			}
 			
            ByteArrayOutputStream baos = new ByteArrayOutputStream();    
            // PNG is lossless, so the quality argument 0 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 0, baos);
	         
	        try {
				//*** build MultiPart MessageContent for HttpRequest
	        	HttpClient client = new HttpClient(url);
	            // Parts go out in this order: act, appid, accessTok, then the image bytes as file
	            // part "upload" named logo.png. The multipart body is closed before the response
	            // is read.
	            client.connectForMultipart();
	            client.addFormPart("act", "image");
	            client.addFormPart("appid", appId);
	            client.addFormPart("accessTok", accessToken);
	            client.addFilePart("upload", "logo.png", baos.toByteArray());
	            client.finishMultipart();

				//*** get Response from HttpRquest
				String data = client.getResponse();
				// If the reply has no "}", native code is never called on this path.
				if (data.contains("}")) {
					// Keeps text up to and including the first "}": for {"error":0}xyz, indexOf
					// gives 10, so substring(0, 11) returns {"error":0}.
					final String json = data.substring(0, data.indexOf("}")+1);
					
					//---pass the upload response to native code on the GL thread
					ZingPlayActivity.instance.runOnGLThread(new Runnable() {
						public void run() {
							ZaloUtils.onZaloUploadImg(json);
						}
					});
				}
	        } catch(Throwable t) {
	            t.printStackTrace();
				// the upload failed: the caller still gets an answer
				ZingPlayActivity.instance.runOnGLThread(new Runnable() {
					public void run() {
						ZaloUtils.onZaloUploadImg("{\"error\":1}");
					}
				});
	        }
	        // The result is always null, so native code learns the outcome only through the
	        // onZaloUploadImg posts above.
	        return null;
	    }
	    protected void onPostExecute(String data)
	    {
	    }
	}
}
