package com.quatetra.base.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.quatetra.base.async.Run;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Generic pagination adapter
 * Extends an animation adapter in order to give some animation options when the data has been replaced
 * Included some helper functions for handling multiple view and loading rows
 * Designed to be used with {@link EkPaginationScrollListener}
 *
 * @param <D> Class that contains the data
 */
public abstract class EkPaginationAdapter<D> extends EkAnimationAdapter<RecyclerView.ViewHolder> implements EkPaginationScrollListener.AdapterWithLoading {

    /**
     * Header types
     */
    public enum HeaderType {
        /**
         * No header will be added
         */
        None,
        /**
         * A new header will be added
         */
        StandaloneHeader,
        /**
         * The first row is shown as header, without adding a new row
         */
        FirstDataHeader
    }

    // Base view types set
    private static final int VIEW_TYPE_LOADING = 0;
    /**
     * Header and loading types sit below VIEW_TYPE_SHIFT, so subclass data types are shifted by it
     * to avoid clashing. For example, data type 2 becomes 1002 and is shifted back before
     * onCreateDataViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_SHIFT = 1000;

    // Data and loading row
    protected List<D> mData = new ArrayList<>();      // The downloaded data
    protected boolean mLoadingMode;                   // While true, a new row (view type = VIEW_TYPE_LOADING) is added at the end of the recycler view
    private final int mLoadingLayoutRes;

    // Header type
    protected HeaderType mHeaderType = HeaderType.None;

    // Data comparison
    private boolean mRequiredSameOrder = true;

    // Views to be shown and hidden when empty / non-empty
    protected View mEmptyView;
    protected View mNonEmptyView;

    /**
     * Base constructor
     *
     * @param theInitialData         Initial array of data to be shown
     * @param loadingLayoutResource  Layout resource of the loading row
     */
    public EkPaginationAdapter(List<D> theInitialData, int loadingLayoutResource) {
        // The caller's list is kept, not copied, and later edits mutate it in place. It must be
        // mutable and non-null, since size() and clear() are called on it without checks.
        mData = theInitialData;
        mLoadingLayoutRes = loadingLayoutResource;

        // Set some good-looking animations at first
        setInterpolator(new DecelerateInterpolator());
        // A duration of 0 makes the replacement animation instant until a subclass changes it.
        setDuration(0);
    }

    /**
     * Base constructor (without loading row)
     *
     * @param theInitialData Initial array of data to be shown
     */
    public EkPaginationAdapter(List<D> theInitialData) {
        // -1 means there is no loading layout. Turning loading mode on with this constructor would
        // then try to inflate an invalid resource.
        this(theInitialData, -1);
    }

    /**
     * Determine whether an item should span the whole layout
     *
     * @param position The position of the item
     * @return true if it's a loading item (loading row) or header
     */
    public boolean isWideItem(int position) {
        int viewType = getItemViewType(position);
        return viewType == VIEW_TYPE_LOADING || viewType == VIEW_TYPE_HEADER;
    }

    /**
     * Set pair of views that will show/hide when the list is empty
     *
     * @param theEmptyView    The view to be shown when the list is empty and hidden when the list not empty
     * @param theNonEmptyView The view to be hidden when the list is empty and show when the list not empty
     */
    public void setEmptyView(View theEmptyView, View theNonEmptyView) {
        mEmptyView = theEmptyView;
        mNonEmptyView = theNonEmptyView;
    }

    /**
     * Set the header being shown in the list
     * If the header row appears or disappears, the insertion or removal is notified
     *
     * @param theHeaderType The header type (check different header modes)
     */
    public void setHeader(HeaderType theHeaderType) {
        if (mHeaderType != theHeaderType) {
            // Only StandaloneHeader adds a row 0, so only a change into or out of it inserts or
            // removes that row. FirstDataHeader binds the existing data row 0 as the header, so that
            // row is rebound when the mode starts or ends.
            boolean dataRowChanges = !isEmpty()
                    && (mHeaderType == HeaderType.FirstDataHeader || theHeaderType == HeaderType.FirstDataHeader);
            boolean hadHeader = mHeaderType == HeaderType.StandaloneHeader;
            mHeaderType = theHeaderType;
            boolean hasHeader = mHeaderType == HeaderType.StandaloneHeader;
            if (hadHeader != hasHeader) {
                if (hasHeader) {
                    notifyItemInserted(0);
                } else {
                    notifyItemRemoved(0);
                }
            }
            if (dataRowChanges) {
                notifyItemChanged(getGlobalPosition(0));
            }
        }
    }

    /**
     * Check if the current header mode shows a header
     *
     * @return True when the first row is a header; FirstDataHeader needs a first data row
     */
    private boolean hasHeader() {
        return mHeaderType == HeaderType.StandaloneHeader || (mHeaderType == HeaderType.FirstDataHeader && !isEmpty());
    }

    /**
     * Notify anything referring to the header being shown
     */
    public final void notifyHeaderChanged() {
        if (hasHeader()) {
            notifyItemChanged(0);
        }
    }

    /**
     * Set if the method matching elements should consider the order
     * By default, it is true
     *
     * @param theRequiredSameOrder If true, two lists are considered the same when all the elements are equal and in the same order
     *                             If false, two lists are considered the same when all the elements are contained in the other
     */
    public void setRequiredSameOrder(boolean theRequiredSameOrder) {
        mRequiredSameOrder = theRequiredSameOrder;
    }

    /**
     * Show or hide the loading row
     * When the status changes, the insertion or removal of the row is notified
     *
     * @param theLoadingMode True if the loading row should be shown
     */
    @Override
    public void setLoadingMode(boolean theLoadingMode) {
        setLoadingMode(theLoadingMode, true);
    }

    /**
     * Check if the loading row is visible
     *
     * @return True if the loading row is shown
     */
    @Override
    public boolean isLoadingMode() {
        return mLoadingMode;
    }

    /**
     * Check if there is any element at all in the data set
     * It doesn't take into account whether the header is shown
     * Loading row is not counted
     *
     * @return True if there are no elements in the data set
     */
    public boolean isEmpty() {
        return mData == null || mData.isEmpty();
    }

    /**
     * Clear the current data set
     * If there is an Empty and/or NonEmpty view assigned, it will be shown/hidden accordingly
     * By default, loading row is not shown
     *
     * @return true if the data set had elements to be removed
     */
    public synchronized boolean clear() {
        return setData(new ArrayList<D>(), true);
    }

    /**
     * Set the data list that will be shown on the layout
     * If the data set is the same size, it will notify as 'changed'. If the size is lesser it will remove the 'spare' elements and if it's bigger it will add the extra elements
     * If the data is different order of same size, it will notify as 'all elements changes'.
     * Because of how the method works, it is better to have the same ordered lists and we need the data set to be previously 'saved'. If lost, we must set the force parameter as true
     * If there is an Empty and/or NonEmpty view assigned, it will be shown/hidden accordingly and the loading row will be set to invisible
     *
     * @param theData The new data to be shown in the layout
     * @return true if the data set has had any change
     */
    public synchronized boolean setData(List<D> theData) {
        return setData(theData, false);
    }

    public synchronized boolean setData(List<D> theData, boolean force) {
        boolean result = false;
        setLoadingMode(false, false);

        int previousSize = mData.size();
        // Compares the current size with the incoming size. For example, 10 old items and 7 new
        // ones give 3 spare rows to remove. theData must not be null.
        int spareOnes = mData.size() - theData.size();

        if (force) {
            // Copied first, so the adapter's own list handed back is not lost by the clear
            List<D> newData = new ArrayList<>(theData);
            mData.clear();
            mData.addAll(newData);
            notifyDataSetChanged();
            // In force mode the result is true only when the list shrank. A growing or reordered
            // list still returns false even though everything was redrawn.
            result = spareOnes > 0;
        } else {

            // This is to compare where the 'new items' start differing from the current elements
            int firstDifferentIndex = findFirstDifferentItem(mData, theData, mRequiredSameOrder);
            // Unordered, only the same items in another order count as unchanged; any other change
            // replaces every row with the new data
            if (!mRequiredSameOrder && (firstDifferentIndex < theData.size() || spareOnes != 0)) {
                firstDifferentIndex = 0;
            }

            // If there are spare elements (a less row list), it removes them and only adds when there are changed elements that matters
            List<D> listToAdd;
            if (firstDifferentIndex < mData.size()) {
                List<D> different = mData.subList(firstDifferentIndex, mData.size());
                // Clearing the subList view removes the tail from mData itself, so the new tail is
                // appended to mData through the same view.
                different.clear();
                listToAdd = different;
            } else {
                listToAdd = mData;
            }

            // Add elements for a changed set
            if (firstDifferentIndex < theData.size()) {
                listToAdd.addAll(theData.subList(firstDifferentIndex, theData.size()));
            }

            // Range remove of spare items
            if (spareOnes > 0) {
                // Spare rows are reported at the end of the new range. For example, old 10 and new
                // 7 removes 3 rows starting at data index 7.
                notifyItemRangeRemoved(getGlobalPosition(theData.size()), spareOnes);
                result = true;
            }

            // Below, the changed items and the new elements are notified
            // When the order is not required, just the first elements are notified and the rest are ranged inserted, simplifying everything
            if (mRequiredSameOrder) {
                // This counts the remaining rows from the first difference. For example, old 10, new 7
                // and a first difference at 4 gives 3 rows changed from index 4.
                int modificationCount = Math.min(previousSize, theData.size()) - firstDifferentIndex;
                if (modificationCount > 0) {
                    notifyItemRangeChanged(getGlobalPosition(firstDifferentIndex), modificationCount);
                    result = true;
                }
            } else if (firstDifferentIndex < theData.size()) {

                // It's the smallest value between the new and the old set. This is because sometimes there may be additional elements which are not notified as changed
                // but inserted. When this occurs, the inserted is larger than the modified and we want to only notify the 'changed' ones
                int modifyCount = Math.min(previousSize, theData.size());
                // In unordered mode the whole overlapping range from 0 is refreshed.
                notifyItemRangeChanged(getGlobalPosition(0), modifyCount);
                result = true;

            }

            // Range insert of new items
            int insertionCount = theData.size() - previousSize;
            // Rows beyond the old size are reported as inserted, in addition to any change
            // notifications above.
            if (insertionCount > 0) {
                notifyItemRangeInserted(getGlobalPosition(previousSize), insertionCount);
                result = true;
            }
        }

        checkEmptyView();
        return result;

    }

    /**
     * Method used by the setData to find the first different item between two lists
     *
     * @param base              The list that acts as base, that the new data is compared with
     * @param newData           The list that we compare with the base
     * @param requiredSameOrder If true, both lists must be equal and in the same order to be an equal set. If false, we don't take into account the order but just if all the elements exist
     * @return The index of the first different item, or the count of matching items if none differs
     */
    private int findFirstDifferentItem(List<D> base, List<D> newData, boolean requiredSameOrder) {
        int i = 0;

        if (newData != null && !newData.isEmpty()) {

            if (requiredSameOrder) {
                // Relies on equals of D and on base items being non-null.
                while (i < base.size() && i < newData.size() && base.get(i).equals(newData.get(i))) {
                    i++;
                }
            } else {
                // The contains check makes this quadratic in the list sizes, and items that are
                // repeated or reordered still count as matching.
                while (i < newData.size() && base.contains(newData.get(i))) {
                    i++;
                }
            }
        }

        return i;
    }

    /**
     * Append data elements to the existing ones
     * Only the inserted range is notified to the layout instead of a whole data replace
     * By default, loading row is not shown
     *
     * @param theData The new data to be appended
     */
    public synchronized void appendData(List<D> theData) {
        setLoadingMode(false, false);
        int previousSize = mData.size();
        mData.addAll(theData);
        // theData must not be null; an empty list notifies an insertion of zero rows.
        notifyItemRangeInserted(getGlobalPosition(previousSize), theData.size());
        checkEmptyView();
    }

    /**
     * Update an element when it has 'equals' implemented
     *
     * @param theElement The element to be updated
     * @return true if it has found the same element
     */
    public synchronized boolean updateElement(D theElement) {
        setLoadingMode(false, false);
        boolean found = false;
        ListIterator<D> iterator = mData.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            D object = iterator.next();
            if (object.equals(theElement)) {
                iterator.set(theElement);
                notifyItemChanged(getGlobalPosition(index));
                found = true;
                break;
            }
        }
        checkEmptyView();
        return found;
    }

    /**
     * Add an element in the last position of the list
     * By default, loading row is not shown
     *
     * @param theElement The new element to be shown
     */
    public synchronized void addElement(D theElement) {
        setLoadingMode(false, false);
        int previousSize = mData.size();
        mData.add(theElement);
        notifyItemInserted(getGlobalPosition(previousSize));
        checkEmptyView();
    }

    /**
     * Add an element in the given position
     * By default, loading row is not shown
     *
     * @param position   The position for the element to be added. If the position is not between 0 and list size, the operation is not performed
     * @param theElement The element to be added
     */
    public synchronized void addElement(int position, D theElement) {
        setLoadingMode(false, false);
        if (position >= 0 && position <= mData.size()) {
            mData.add(position, theElement);
            notifyItemInserted(getGlobalPosition(position));
            checkEmptyView();
        }
    }

    /**
     * Update an element and move it to a position when it has 'equals' implemented
     *
     * @param theElement  The element to be updated
     * @param newPosition The position for the element to be moved. If the position is not between 0 and list size, the operation is not performed
     * @return true if it has found the same element
     */
    public synchronized boolean updateAndMove(D theElement, int newPosition) {
        boolean found = false;
        setLoadingMode(false, false);
        if (newPosition >= 0 && newPosition < mData.size()) {
            int dataIndex = mData.indexOf(theElement);
            if (dataIndex >= 0) {
                // The move is notified with the global positions from before and after, then the
                // moved row is rebound to show the updated element.
                mData.remove(dataIndex);
                mData.add(newPosition, theElement);
                int globalCurrent = getGlobalPosition(dataIndex);
                int globalNewPosition = getGlobalPosition(newPosition);
                notifyItemMoved(globalCurrent, globalNewPosition);
                notifyItemChanged(globalNewPosition);
            }
            checkEmptyView();
            // found stays false when newPosition is out of range, even if the element exists.
            found = dataIndex >= 0;
        }

        return found;
    }

    /**
     * Remove an element given a 'match' run
     *
     * @param matchRun The run that matches the elements and returns true for the object to be removed
     */
    public synchronized void removeElement(Run<Boolean, D> matchRun) {
        ListIterator<D> iterator = mData.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            D object = iterator.next();
            if (matchRun.run(object)) {
                // Only the first match is removed.
                iterator.remove();
                notifyItemRemoved(getGlobalPosition(index));
                break;
            }
        }
        checkEmptyView();
    }

    /**
     * Find an element given a 'match' run
     *
     * @param matchRun The run that matches the elements and returns true for the object to be returned
     * @return The first matching element, or null if none matches
     */
    public synchronized D findElement(Run<Boolean, D> matchRun) {
        Iterator<D> iterator = mData.iterator();
        while (iterator.hasNext()) {
            D object = iterator.next();
            if (matchRun.run(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Remove an element given an specific position
     *
     * @param position The position of the element to be removed
     */
    public synchronized void removeElement(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(getGlobalPosition(position));
            checkEmptyView();
        }
    }

    /**
     * Remove a range of elements
     *
     * @param start The index (inclusive) in which the removing process will start
     * @param end   The index (exclusive) in which the removing process will end
     */
    public synchronized void removeRange(int start, int end) {
        // start greater than end is not rejected here, and subList would throw for it.
        if (start >= 0 && end <= mData.size()) {
            mData.subList(start, end).clear();
            notifyItemRangeRemoved(getGlobalPosition(start), end - start);
            checkEmptyView();
        }
    }

    /**
     * Get the data from the adapter
     *
     * @return The list of data
     */
    public List<D> getData() {
        return mData;
    }

    /**
     * When a pair of views are provided and the list is empty, the first one is shown and the second one hidden
     * The item count includes the header and loading rows
     */
    protected void checkEmptyView() {
        if (mEmptyView != null) {
            // getItemCount includes the header and loading rows, so a standalone header or a
            // loading row keeps the empty view hidden even with no data.
            mEmptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            if (mNonEmptyView != null) {
                mNonEmptyView.setVisibility(getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Set if the loading mode is shown in next getItemCount
     *
     * @param theLoadingMode False if the loading row will be hidden / True if it will be shown
     * @param checkEmpty     If True, the check empty view is performed
     */
    private void setLoadingMode(boolean theLoadingMode, boolean checkEmpty) {
        // The flag is changed before notifying so that getItemCount already reflects the new row.
        // On insert the loading row is last; on removal the old last index equals the new count.
        if (mLoadingMode != theLoadingMode) {
            mLoadingMode = theLoadingMode;
            if (mLoadingMode) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
        if (checkEmpty) {
            checkEmptyView();
        }
    }

    /**
     * Calculate the data position of the element given a layout position
     *
     * @param globalPosition The layout position including header and other rows
     * @return The data position
     */
    private int getDataPosition(int globalPosition) {
        // Only StandaloneHeader adds an extra row. With FirstDataHeader, row 0 is data item 0 but
        // is bound as the header instead.
        return mHeaderType == HeaderType.StandaloneHeader ? globalPosition - 1 : globalPosition;
    }

    /**
     * Calculate the layout position of the element given a data position
     *
     * @param dataPosition The data position
     * @return The layout position including header and other rows
     */
    private int getGlobalPosition(int dataPosition) {
        return mHeaderType == HeaderType.StandaloneHeader ? dataPosition + 1 : dataPosition;
    }

    /**
     * Determine the view type of each data item
     *
     * @param dataPosition The position of the data item
     * @return The view type of the data item
     */
    public abstract int getDataViewType(int dataPosition);

    @Override
    public final int getItemViewType(int position) {
        // The header check comes first. Any position at or past the last data row is the loading
        // row, which also covers positions reached during count changes.
        return position == 0 && hasHeader() ? VIEW_TYPE_HEADER : position >= getGlobalPosition(getItemsSize()) ? VIEW_TYPE_LOADING :
                getDataViewType(getDataPosition(position)) + VIEW_TYPE_SHIFT;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mLoadingLayoutRes, parent, false);
            holder = new LoadingViewHolder(v);
        } else if (viewType == VIEW_TYPE_HEADER) {
            holder = onCreateHeaderViewHolder(parent);
        } else {
            holder = onCreateDataViewHolder(parent, viewType - VIEW_TYPE_SHIFT);
        }

        return holder;
    }

    /**
     * Create the header view holder, if used
     * It is called for the first row whenever the header mode is StandaloneHeader, or FirstDataHeader with data
     * If no header is used, this method is not called
     *
     * @param parent Parent of the view (recycler view)
     * @return The created ViewHolder (null by default)
     */
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Create a data view holder for a given view type
     *
     * @param parent   Parent of the view (recycler view)
     * @param viewType The type of view
     * @return The created ViewHolder
     */
    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (hasHeader() && position == 0) {
            onBindHeaderViewHolder(holder);
        } else if (getDataPosition(position) < mData.size()) {
            onBindDataViewHolder(holder, getDataPosition(position));
        }
    }

    /**
     * Bind the header view holder, if used
     * If a header is being used, this method is executed for the first row instead of onBindDataViewHolder
     * If no header is used, this method is not called
     *
     * @param holder The element used to show the layout being recycled
     */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Nothing to do, nothing to show
    }

    /**
     * Bind the data view holder
     *
     * @param holder        The element used to show the layout being recycled
     * @param dataPosition  The position of the data (0-indexed) being shown in the layout. To get the layout index position, use {@link #getGlobalPosition(int)}
     */
    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition);

    @Override
    public final int getItemCount() {
        int result = getItemsSize();
        if (mLoadingMode) {
            result++;
        }
        if (mHeaderType == HeaderType.StandaloneHeader) {
            result++;
        }
        return result;
    }

    /**
     * Get the size of the 'real' list of data.
     * It doesn't take into account whether the loading mode or the header is being shown
     *
     * @return The number of data elements without loading row
     */
    protected int getItemsSize() {
        return mData.size();
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // No per-item animators, so only the base adapter behaviour applies.
        return new Animator[0];
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }


}
