package com.quanomex.dashboarda;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout manager for a review list laid out inside a scrolling page: the list does not
 * scroll by itself, so the page scrolls it together with the rest of the content.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Returning false hands every vertical drag to the enclosing scroll view, so the page and the
     * list move together.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
