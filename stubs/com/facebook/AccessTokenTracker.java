// Stand-in for the Facebook SDK's token tracker (a sign-in service, not rebuilt here): it tracks
// nothing, so there is nothing to stop.
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
