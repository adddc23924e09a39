/*
 * Holds both a card list and a single card; a reply may carry either key, and a key that is not
 * sent leaves its field null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Card;

import java.util.List;

public class CardsResponse extends BaseResponse {
    @SerializedName("cards")
    private List<Card> cards;
    @SerializedName("card")
    private Card card;

    public List<Card> getCards() {
        return cards;
    }

    public Card getCard() {
        return card;
    }
}
