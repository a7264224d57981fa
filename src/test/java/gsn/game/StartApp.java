/*
 * Runs as a test but asserts nothing, so it passes whenever startup does not throw; its output is
 * the only result.
 */
package gsn.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: plays the launcher's part, starting AppActivity from the launch
 * intent, and prints what it shows and the log lines that the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // visible() attaches the window, which gives the decor view that the content frame is
        // looked up in below.
        Activity activity = Robolectric.buildActivity(AppActivity.class, launch).create().start().resume().visible().get();
        System.out.println("Started " + activity.getComponentName().flattenToShortString() + ", showing:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        System.out.println("Log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
    }

    /**
     * Depth-first walk: each view prints its class and laid-out size, then each child prints two
     * spaces deeper, so a frame with one child prints two lines, the child indented by four
     * spaces.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
