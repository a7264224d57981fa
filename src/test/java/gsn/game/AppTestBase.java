package gsn.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts AppActivity as the launcher does, and reads what the app hands to the game's script.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        ZingPlayActivity.isStart = false;
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        activity = controller.get();
    }

    protected Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Runs what waits on the main thread, then waits for the GL thread to run what it holds and
     * what that hands on to it once more.
     */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int hop = 0; hop < 2; hop++) {
            final CountDownLatch done = new CountDownLatch(1);
            ZingPlayActivity.instance.runOnGLThread(done::countDown);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The data of each result the game's script got under handler, in order. */
    protected List<String> results(String handler) {
        settle();
        String prefix = "HandleHelper.stopHandler(" + JSONObject.quote(handler) + ", ";
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                try {
                    found.add((String) new JSONTokener(item.msg.substring(prefix.length())).nextValue());
                } catch (Exception e) {
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return found;
    }

    /** The results under handler, waiting up to five seconds for count of them from other threads. */
    protected List<String> awaitResults(String handler, int count) throws InterruptedException {
        List<String> found = results(handler);
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(50);
            found = results(handler);
        }
        return found;
    }

    /** The last result under handler, waiting for the first one. */
    protected JSONObject result(String handler) throws Exception {
        List<String> found = awaitResults(handler, 1);
        if (found.isEmpty()) {
            throw new AssertionError("no result for " + handler);
        }
        return new JSONObject(found.get(found.size() - 1));
    }

    /** Starts the app again, as a new process would, from intent. */
    protected void restart(Intent intent) {
        ZingPlayActivity.isStart = false;
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Installs a package with a launcher activity. */
    protected static void installApp(String pkg) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Intent nextStarted() {
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }
}
