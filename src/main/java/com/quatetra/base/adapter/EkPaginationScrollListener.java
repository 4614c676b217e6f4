package com.quatetra.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Pagination Scroll Listener
 */
public abstract class EkPaginationScrollListener extends RecyclerView.OnScrollListener {

    // Rows before reaching the end of the list to automatically load
    private static final int ROWS_BEFORE_PAGINATION = 3;

    // Layout and adapter. @see setAdapter() and @see setLayoutManager()
    private AdapterWithLoading mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The number of items from the end that triggers loading. It is recomputed whenever the layout
     * manager is set.
     */
    private int mDeltaElements = 1;
    private boolean mReachedEnd;

    public EkPaginationScrollListener(RecyclerView theRecyclerView) {
        if (theRecyclerView.getAdapter() == null) {
            throw new IllegalArgumentException("RecyclerView must have an Adapter before setting it to PaginationScrollListener");
        }
        if (theRecyclerView.getLayoutManager() == null) {
            throw new IllegalArgumentException("RecyclerView must have a LayoutManager before setting it to PaginationScrollListener");
        }
        if (!(theRecyclerView.getAdapter() instanceof AdapterWithLoading)) {
            // Only the interface is checked, so any AdapterWithLoading is accepted, not just
            // pagination adapters.
            throw new IllegalArgumentException("RecyclerView must have an Adapter that extends BasePaginationAdapter");
        }
        mAdapter = (AdapterWithLoading) theRecyclerView.getAdapter();
        mLayoutManager = theRecyclerView.getLayoutManager();
        refreshData();

        theRecyclerView.addOnScrollListener(this);
    }

    /**
     * Set the adapter that will receive the loading events
     * If there is an adapter in the list and this method is called, previous one will lose the notification capability
     *
     * @param theAdapter The adapter that implements AdapterWithLoading interface (example : extends EkPaginationAdapter)
     */
    public void setAdapter(AdapterWithLoading theAdapter) {
        mAdapter = theAdapter;
    }

    /**
     * Set the layout manager that will receive the loading events
     * The recycler must be of LinearLayoutManager, GridLayoutManager or StaggeredGridLayoutManager (and all that extend those)
     * If there is a listener in the list and this method is called, previous one will lose the notification capability
     *
     * @param theLayoutManager The layout manager that will be used in the recyclerView
     */
    public void setLayoutManager(RecyclerView.LayoutManager theLayoutManager) {
        mLayoutManager = theLayoutManager;
        refreshData();
    }

    /**
     * Refresh the base data of the layout, assigned when setting the layout manager (either in constructor or in setLayoutManager)
     */
    public void refreshData() {
        if (mLayoutManager instanceof GridLayoutManager) {
            // Grid layouts count whole rows. For example, 2 spans times 3 rows gives a trigger 6
            // items from the end. A linear list uses 1 + 3 = 4.
            mDeltaElements = ((GridLayoutManager) mLayoutManager).getSpanCount() * ROWS_BEFORE_PAGINATION;
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            mDeltaElements = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount() * ROWS_BEFORE_PAGINATION;
        } else {
            mDeltaElements = 1 + ROWS_BEFORE_PAGINATION;
        }
    }

    /**
     * Service API call may reach the end of the data
     *
     * @param theReachedEnd True if the service can't provide more data
     */
    public void setReachedEnd(boolean theReachedEnd) {
        mReachedEnd = theReachedEnd;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // No paging once the end is reached or while a load is shown, so repeated scroll events do
        // not fire onPaginate again until setLoadingMode(false). onPaginate should turn loading
        // mode on to get this guard.
        if (!mReachedEnd && mAdapter != null && !mAdapter.isLoadingMode()) {
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch. Other
            // layout manager types never paginate.
            if (mLayoutManager instanceof LinearLayoutManager) {
                int item = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                if (item >= mLayoutManager.getItemCount() - mDeltaElements) {
                    onPaginate();
                }
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                int[] items = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                for (int item : items) {
                    // Any span near the end triggers loading, and break makes it fire only once
                    // per scroll event.
                    if (item >= mLayoutManager.getItemCount() - mDeltaElements) {
                        onPaginate();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Execute the paginate load when the last visible item gets close enough to the end of the list
     */
    public abstract void onPaginate();

    /**
     * Pagination adapter need to implement this class
     */
    public interface AdapterWithLoading {

        /**
         * Show or hide the loading row
         *
         * @param activateLoading True if it needs to be activated, false if hidden
         */
        void setLoadingMode(boolean activateLoading);

        /**
         * Check if the loading row is visible
         *
         * @return True if the loading row is shown
         */
        boolean isLoadingMode();

    }

}
