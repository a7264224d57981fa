// Stand-in for the Facebook SDK's login button (a sign-in service, not rebuilt here).
package com.facebook.login.widget;

public class LoginButton {
}
