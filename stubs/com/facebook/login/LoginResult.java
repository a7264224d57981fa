// Stand-in for the Facebook SDK's login result (a sign-in service, not rebuilt here).
package com.facebook.login;

public class LoginResult {
}
