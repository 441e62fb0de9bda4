package com.britelio.ldma.views;

/**
 * Asked by PagingListView for the next page once its last row shows.
 */
public interface PagingListViewListener {

    void startLoadMore();

    boolean hasMore();
}
