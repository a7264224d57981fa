// Stand-in for the Facebook SDK's app links (a sign-in service, not rebuilt here): the deferred
// link is answered off the caller's thread from what the stand-in's Graph server holds.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    /** The deferred link that the stand-in's Graph server holds: none until a test gives one. */
    public static Uri serverDeferredLink = null;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        final Uri link = serverDeferredLink;
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link))).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
