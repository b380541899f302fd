// Stands in for the Facebook SDK's com.facebook.login.LoginManager (not served; a sign-in
// service): logOut does nothing.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
