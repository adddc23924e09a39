// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key and secret (the sign-in stand-in sends them nowhere).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
