package com.quanomex.dashboarda.graph;

import android.support.v7.widget.CardView;

/**
 * Base of the Kospen chart cards. init() shows the card's chart; subclasses draw in show(),
 * redraw in update() and hide in dismiss(), running the given action when the animation ends.
 */
public abstract class KospenCardController {
    /**
     * The card that holds the chart; it is fixed at construction.
     */
    protected final CardView mCard;

    protected KospenCardController(CardView card) {
        mCard = card;
    }

    public void init() {
        // Nothing is left to do once the chart has been drawn.
        show(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The default does nothing and never runs the action. A subclass must run the action itself
     * when its animation ends.
     */
    protected void show(Runnable action) {
    }

    protected void update() {
    }

    /**
     * The default does nothing and never runs the action.
     */
    protected void dismiss(Runnable action) {
    }
}
