// Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt here): the share
// screen is started for a result, and shows only where the device has an app for it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION = "com.facebook.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return FacebookSdk.getApplicationContext().getPackageManager().resolveActivity(new Intent(ACTION), 0) != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(SharePhotoContent content) {
        activity.startActivityForResult(new Intent(ACTION).putExtra("photo", content.photos.get(0).bitmap), REQUEST_CODE);
    }
}
