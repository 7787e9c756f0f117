/*
 * Asks its subclass for the next page when the user scrolls near the end of a linear list.
 * onScrolled compares the item count with the count seen before: growth ends the current load, a
 * shrink resets paging, and reaching the threshold while idle calls onLoadMore and waits again.
 */
package com.telnevio.echo.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // Variables
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so nothing is requested until the first items arrive and raise the count above
     * 0.
     */
    private boolean loading = true;
    private int visibleThreshold = 5; // items left below the last visible one before loading more
    private LinearLayoutManager layoutManager;

    /**
     * Instanciate listener for a linear (or grid) layout manager
     * @param layoutManager
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // The list was replaced by a shorter one (e.g. a refresh from page 0): start again
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // Still loading, check if we are done loading
        if (loading && (totalItemCount > previousTotal)) { // more items have arrived
            loading = false;
            previousTotal = totalItemCount;
        }

        // Load more data: the first page asked for here is page 1
        if (!loading && lastVisibleItem + visibleThreshold > totalItemCount) {
            currentPage += 1;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Called when the list has reached the last elements
     * @param page
     * @param totalItemsCount
     * @param view
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
