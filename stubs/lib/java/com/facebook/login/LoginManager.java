// Stand-in for com.facebook.login.LoginManager of the Facebook SDK. The served SDK throws at
// getInstance().logOut() unless it was initialized with an app id of Facebook's, which this
// build has not; the app only logs out through it. Not to be on the class path beside the real one.
package com.facebook.login;

public class LoginManager {
    private static LoginManager instancia;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instancia == null) {
            instancia = new LoginManager();
        }
        return instancia;
    }

    /** No Facebook session is ever opened here, so there is nothing to end. */
    public void logOut() {
    }
}
