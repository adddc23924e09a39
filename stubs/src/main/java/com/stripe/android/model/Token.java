// Stand-in for Stripe's Token: the id a tokenized card goes by, with the card.
package com.stripe.android.model;

public class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
