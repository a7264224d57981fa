package gsn.zingplay.utils;

import gsn.game.ZingPlayActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Hands the result of an asynchronous call back to the game's script, which waits for it under
 * the handler's name.
 */
public class HandleHelper {

    /**
     * Runs on the GL thread, as the script engine needs; data reaches the script as one quoted
     * string literal, whatever text it holds.
     */
    public static void stopHandler(final String name, final String data) {
        ZingPlayActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("HandleHelper.stopHandler(" + JSONObject.quote(name) + ", " + JSONObject.quote(data) + ")");
            }
        });
    }
}
