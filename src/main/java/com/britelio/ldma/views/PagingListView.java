/*
 * Turns scrolling to the end of the list into one load request at a time. After startLoadMore
 * runs, no further request goes out until the owner calls setAdapter or setPagingListViewListener;
 * if neither is called again, paging stops.
 */
package com.britelio.ldma.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that calls startLoadMore once when its last row shows and the listener hasMore.
 * Setting a listener or an adapter ends that loading state, so the next page can be asked for.
 */
public class PagingListView extends ListView {

    private PagingListViewListener pagingListViewListener;
    private boolean isLoading;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the visible rows reach the end, e.g. a first visible row of 20 plus
                // 10 visible against 30 in total. An empty list never fires it, and hasMore is
                // asked last.
                if (pagingListViewListener != null && !isLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && pagingListViewListener.hasMore()) {
                    // Set before the call, so a scroll event during startLoadMore cannot start a
                    // second load.
                    isLoading = true;
                    pagingListViewListener.startLoadMore();
                }
            }
        });
    }

    public void setPagingListViewListener(PagingListViewListener listener) {
        pagingListViewListener = listener;
        isLoading = false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Cleared so that scroll callbacks for the new rows may ask for the next page.
        isLoading = false;
        super.setAdapter(adapter);
    }
}
