// Stand-in for Stripe's Stripe client: tokenizing answers an error (unpaid) unless a test has called setTokenizingSucceeds(true).
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    private static boolean tokenizingSucceeds;

    /** For tests only: lets createToken hand out tokens for valid cards. */
    public static void setTokenizingSucceeds(boolean succeeds) {
        tokenizingSucceeds = succeeds;
    }

    public void createToken(final Card card, final String publishableKey, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!tokenizingSucceeds) {
                    callback.onError(new Exception("Stripe cannot be reached; the card was not tokenized"));
                } else if (publishableKey == null || publishableKey.isEmpty()) {
                    callback.onError(new IllegalArgumentException("Invalid publishable key"));
                } else if (!card.validateCard()) {
                    callback.onError(new Exception("Your card's details are invalid"));
                } else {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", ""), card));
                }
            }
        });
    }
}
