// Stand-in for Twitter Kit's SessionManager: the app clears the active session through it; sign-in keeps no session here.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public void clearActiveSession() {
    }
}
