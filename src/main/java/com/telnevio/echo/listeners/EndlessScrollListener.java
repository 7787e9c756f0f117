package com.telnevio.echo.listeners;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // Variables
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int limit = 20; // page size passed to onLoadMore

    /**
     * Instanciate listener with the default limit
     */
    public EndlessScrollListener() {
    }

    /**
     * Instanciate listener with a custom limit
     * @param limit
     */
    public EndlessScrollListener(int limit) {
        this.limit = limit;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Still loading, check if we are done loading
        if (loading && (totalItemCount > previousTotal)) { // more items have arrived
            loading = false;
            previousTotal = totalItemCount;
            currentPage += 1; // keep track of pages
        }

        // Load more data
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + 20) {
            onLoadMore(currentPage, limit);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

    }

    /**
     * Called when the list has reached the last elements
     * @param page
     */
    public abstract void onLoadMore(int page, int limit);
}
