// Stand-in for the Cocos2d-x plug-in framework: it keeps the context and the GL view, and has no
// plug-ins to pass onResume and onPause to.
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {

    private static Context sContext;
    private static GLSurfaceView sGLSurfaceView;

    public static void init(Context context) {
        sContext = context;
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
        sGLSurfaceView = value;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
