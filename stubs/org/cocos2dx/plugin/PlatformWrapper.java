// Stand-in for the Cocos2d-x plug-in framework's platform plug-in: its context and the real
// device facts that CSTool reads.
package org.cocos2dx.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class PlatformWrapper {

    public Context mContext;

    public PlatformWrapper(Context context) {
        mContext = context;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public long getAvailableRAM() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }
}
