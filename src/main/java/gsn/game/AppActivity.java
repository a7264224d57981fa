/*
 * Entry activity that adds nothing of its own and runs ZingPlayActivity's startup unchanged.
 */
package gsn.game;

import android.os.Bundle;

/**
 * Main Activity class
 */
public class AppActivity extends ZingPlayActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
