// Stand-in for Twitter Kit's Twitter: starting the kit needs nothing here.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
