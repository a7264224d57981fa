package gsn.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gsn.zingplay.utils.social.GoogleUtils;

/**
 * The Google login screen: GoogleUtils runs the login from it and finishes it when done.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleUtils.initGoogleUtil(this);
        GoogleUtils.startGetAccesstoken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleUtils.onActivityResult(requestCode, resultCode, data);
    }
}
