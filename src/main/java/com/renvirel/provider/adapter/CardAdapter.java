/*
 * Shows saved payment cards as masked numbers, with a check icon on the card flagged as default.
 * Taps on the card body or its delete icon send only the adapter position to CreditCardsFragment,
 * which looks the card up in its own list and handles selection or a delete confirmation. The card
 * list is read from the caller's list, so the fragment edits that list and then notifies the
 * adapter.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.fragments.CreditCardsFragment;
import com.renvirel.provider.models.datamodels.Card;

import java.util.ArrayList;

/**
 * adapter of cards
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private ArrayList<Card> cards;
    private CreditCardsFragment listener;

    public CardAdapter(CreditCardsFragment creditCardsFragment, ArrayList<Card> cards) {
        this.cards = cards;
        this.listener = creditCardsFragment;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Card card = cards.get(position);
        // Only the last four digits are shown, with a fixed mask in front, for example "4242"
        // becomes "****4242".
        String lastFour = "****" + card.getLastFour();
        holder.cardNumberText.setText(lastFour);
        // The check icon reflects the card's default flag; there is no separate selection state in
        // this adapter.
        boolean isSelectedCard = card.isIsDefault();
        holder.selectedIcon.setVisibility(isSelectedCard ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Card view holder
     */
    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomFontTextView cardNumberText;
        ImageView selectedIcon, deleteButton;
        LinearLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNumberText = (CustomFontTextView) itemView.findViewById(R.id.tvCardNumber);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDeleteCard);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.llCard);
            // The click target is the inner llCard layout rather than the whole item view, so taps
            // elsewhere in the row do nothing.
            cardLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // There is no default branch, so clicks from any other view id are ignored.
            switch (v.getId()) {
                case R.id.ivDeleteCard:
                    listener.confirmDeleteCard(getAdapterPosition());
                    break;
                case R.id.llCard:
                    listener.selectCard(getAdapterPosition());
                    break;
            }
        }
    }
}
