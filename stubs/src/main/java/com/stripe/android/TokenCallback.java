// Stand-in for Stripe's TokenCallback: the outcome of tokenizing a card.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
