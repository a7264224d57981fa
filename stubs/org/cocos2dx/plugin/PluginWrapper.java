// Stand-in for the Cocos2d-x plug-in framework: it has no plug-ins to hand the context, the GL
// view, onResume or onPause to.
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {

    public static void init(Context context) {
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
