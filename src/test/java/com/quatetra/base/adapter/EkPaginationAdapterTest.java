/*
 * Robolectric tests of EkPaginationAdapter and EkPaginationScrollListener against a real
 * RecyclerView inside an activity. Rows is a minimal subclass whose rows are TextViews, and an
 * observer records every change notification as text. notifiedAndShown returns both the
 * notifications since its last call and the rows actually laid out, so each assertion checks what
 * was reported and what is on screen. The cases cover whole-list replacement in ordered and
 * unordered mode, single-row edits, header and loading rows, the empty view and scroll-driven
 * pagination.
 */
package com.quatetra.base.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetra.base.async.Run;
import com.quatetra.ekbicing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EkPaginationAdapterTest {

    /** Rows are TextViews 50 px high showing their string; the header shows "header" or "H:" + row 0. */
    static class Rows extends EkPaginationAdapter<Object> {
        Rows(List<Object> data) {
            super(data, android.R.layout.simple_list_item_1);
        }

        @Override
        public int getDataViewType(int dataPosition) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // The fixed 50 px height makes scroll distances map to rows: twenty rows stack to 1000
            // px.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return onCreateDataViewHolder(parent, 0);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            ((TextView) holder.itemView).setText(mHeaderType == HeaderType.FirstDataHeader ? "H:" + mData.get(0) : "header");
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
            ((TextView) holder.itemView).setText(String.valueOf(mData.get(dataPosition)));
        }
    }

    private final List<String> mNotified = new ArrayList<>();
    private Rows mAdapter;
    private RecyclerView mList;

    @Before
    public void setUp() {
        mAdapter = new Rows(list("a", "b", "c", "d"));
        // Each callback is written as a short string, such as "inserted 4+2" for two rows inserted
        // at 4, so a test can compare a whole sequence at once.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mNotified.add("all");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                mNotified.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                mNotified.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                mNotified.add("removed " + start + "+" + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                mNotified.add("moved " + from + ">" + to);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        mList.setAdapter(mAdapter);
        activity.setContentView(mList);
    }

    /** The notifications since the last call, then what the list shows once laid out. */
    private String notifiedAndShown() throws Exception {
        String notified = mNotified.toString();
        mNotified.clear();
        AppTestSupport.runFor(50);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            // Loading rows are told apart by their holder type because they are not this
            // subclass's TextViews.
            shown.add(mList.getChildViewHolder(row) instanceof EkPaginationAdapter.LoadingViewHolder
                    ? "loading" : ((TextView) row).getText().toString());
        }
        return notified + " " + shown;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void setDataNotifiesWhatChangedInOrderedMode() throws Exception {
        assertTrue(mAdapter.setData(list("a", "b", "c", "d", "e", "f")));
        // Growing the list keeps the first four rows and reports only the two new ones at 4.
        assertEquals("[inserted 4+2] [a, b, c, d, e, f]", notifiedAndShown());
        assertTrue(mAdapter.setData(list("a", "x", "c")));
        // Shrinking from six rows to three removes positions 3 to 5 first, then marks from the
        // first differing row, 1, through the new end as changed.
        assertEquals("[removed 3+3, changed 1+2] [a, x, c]", notifiedAndShown());
        assertTrue(mAdapter.setData(list("c", "x", "a")));
        // Every row from the first difference, 0, is marked changed even though x stayed in place.
        assertEquals("[changed 0+3] [c, x, a]", notifiedAndShown());
        assertFalse(mAdapter.setData(list("c", "x", "a")));
        assertEquals("[] [c, x, a]", notifiedAndShown());
        // The adapter's own list, edited and handed back, is kept
        mAdapter.getData().add("b");
        mAdapter.setData(mAdapter.getData(), true);
        // With true the call reports the whole list as changed.
        assertEquals("[all] [c, x, a, b]", notifiedAndShown());
        assertTrue(mAdapter.clear());
        assertEquals("[all] []", notifiedAndShown());
    }

    @Test
    public void setDataInUnorderedModeShowsTheNewDataUnlessOnlyTheOrderChanged() throws Exception {
        mAdapter.setRequiredSameOrder(false);
        // When order is not required, the same rows in another order count as no change: false,
        // nothing sent, and the old order stays on screen.
        assertFalse(mAdapter.setData(list("d", "c", "b", "a")));
        assertEquals("[] [a, b, c, d]", notifiedAndShown());
        assertTrue(mAdapter.setData(list("a", "b", "c", "z")));
        // Once the contents differ, every overlapping row is marked changed: 4 rows against 4
        // gives changed 0+4.
        assertEquals("[changed 0+4] [a, b, c, z]", notifiedAndShown());
        assertTrue(mAdapter.setData(list("c", "y")));
        // Four rows to two: the tail 2+2 is removed first, then the remaining 2 rows are marked
        // changed.
        assertEquals("[removed 2+2, changed 0+2] [c, y]", notifiedAndShown());
        assertTrue(mAdapter.setData(list("y", "c", "e")));
        // Two rows to three: the existing two are marked changed, then the extra row is inserted
        // at 2.
        assertEquals("[changed 0+2, inserted 2+1] [y, c, e]", notifiedAndShown());
    }

    @Test
    public void elementEditsNotifyTheirRows() throws Exception {
        mAdapter.appendData(list("e", "f"));
        mAdapter.addElement("g");
        mAdapter.addElement(0, "0");
        // Position 99 is past the end, so nothing is inserted and nothing is notified.
        mAdapter.addElement(99, "never");
        assertEquals("[inserted 4+2, inserted 6+1, inserted 0+1] [0, a, b, c, d, e, f, g]", notifiedAndShown());

        // After "0" went in at the front, c sits at 3, hence changed 3+1; an element with no equal
        // row returns false.
        assertTrue(mAdapter.updateElement("c"));
        assertFalse(mAdapter.updateElement("zz"));
        // Equal to "a", with new content shown as "A"
        Object newA = new Object() {
            @Override
            public boolean equals(Object row) {
                return "a".equals(row);
            }

            @Override
            public String toString() {
                return "A";
            }
        };
        // updateAndMove finds the row equal to newA, the a at 1, moves it to 7 and marks 7
        // changed, so it now shows A.
        assertTrue(mAdapter.updateAndMove(newA, 7));
        // The list holds 8 rows, so position 8 is past the end and the call returns false without
        // notifying.
        assertFalse(mAdapter.updateAndMove("b", 8));
        assertEquals("[changed 3+1, moved 1>7, changed 7+1] [0, b, c, d, e, f, g, A]", notifiedAndShown());

        // Only the first row the predicate accepts is removed, c at 2, though d, e, f and g also
        // match.
        mAdapter.removeElement(new Run<Boolean, Object>() {
            @Override
            public Boolean run(Object row) {
                return row.toString().compareTo("c") >= 0;
            }
        });
        mAdapter.removeElement(0);
        mAdapter.removeElement(42);
        // From b, d, e, f, g, A, removeRange(2, 4) drops e and f because the end is exclusive.
        mAdapter.removeRange(2, 4);
        assertEquals("[removed 2+1, removed 0+1, removed 2+2] [b, d, g, A]", notifiedAndShown());
        assertEquals("d", mAdapter.findElement(new Run<Boolean, Object>() {
            @Override
            public Boolean run(Object row) {
                return row.equals("d");
            }
        }));
    }

    @Test
    public void headersLoadingRowAndEmptyViews() throws Exception {
        assertEquals("[] [a, b, c, d]", notifiedAndShown());
        mAdapter.setHeader(EkPaginationAdapter.HeaderType.FirstDataHeader);
        // The first-data header is drawn in row 0's place, so no row is added and only row 0 is
        // changed.
        assertEquals("[changed 0+1] [H:a, b, c, d]", notifiedAndShown());
        mAdapter.setHeader(EkPaginationAdapter.HeaderType.StandaloneHeader);
        mAdapter.addElement("e");
        // A standalone header inserts its own row at 0, row a at 1 is redrawn plain, and the new e
        // lands at 5 because every data row shifted by one.
        assertEquals("[inserted 0+1, changed 1+1, inserted 5+1] [header, a, b, c, d, e]", notifiedAndShown());
        mAdapter.setHeader(EkPaginationAdapter.HeaderType.FirstDataHeader);
        // Leaving standalone mode removes the header row and redraws row 0 as the header again.
        assertEquals("[removed 0+1, changed 0+1] [H:a, b, c, d, e]", notifiedAndShown());
        mAdapter.setHeader(EkPaginationAdapter.HeaderType.None);
        assertEquals("[changed 0+1] [a, b, c, d, e]", notifiedAndShown());

        mAdapter.setLoadingMode(true);
        assertTrue(mAdapter.isLoadingMode());
        assertEquals("[inserted 5+1] [a, b, c, d, e, loading]", notifiedAndShown());
        mAdapter.appendData(list("f"));
        assertFalse(mAdapter.isLoadingMode());
        // Appending data ends loading mode: the loading row at 5 is removed and the new row is
        // inserted there.
        assertEquals("[removed 5+1, inserted 5+1] [a, b, c, d, e, f]", notifiedAndShown());

        View empty = new View(mList.getContext());
        mAdapter.setEmptyView(empty, mList);
        mAdapter.clear();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, mList.getVisibility());
        // With no data there is no first data row to show as the header
        mAdapter.setHeader(EkPaginationAdapter.HeaderType.FirstDataHeader);
        mAdapter.setLoadingMode(true);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, mList.getVisibility());
        // The "all" comes from clear; with no data only the loading row is inserted, at 0, and no
        // header row appears.
        assertEquals("[all, inserted 0+1] [loading]", notifiedAndShown());
        mAdapter.addElement("g");
        // The first element replaces the loading row, and as row 0 it is drawn as the header, H:g.
        assertEquals("[removed 0+1, inserted 0+1] [H:g]", notifiedAndShown());
    }

    @Test
    public void scrollingNearTheEndPaginatesOnceUntilLoadedAndNeverAfterTheEnd() throws Exception {
        List<Object> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            twenty.add("row " + i);
        }
        mAdapter.setData(twenty, true);
        AppTestSupport.runFor(50);
        final int[] pages = new int[1];
        EkPaginationScrollListener listener = new EkPaginationScrollListener(mList) {
            @Override
            public void onPaginate() {
                pages[0]++;
                // Switching to loading mode in the callback stands for a request in flight; the
                // test expects no second page until data arrives.
                mAdapter.setLoadingMode(true);
            }
        };
        mList.scrollBy(0, 100);
        assertEquals(0, pages[0]);
        mList.scrollBy(0, 600);
        mList.scrollBy(0, 50);
        // After the longer scrolls, exactly one page has been requested.
        assertEquals(1, pages[0]);

        mAdapter.appendData(list("row 20"));
        AppTestSupport.runFor(50);
        // Once the end is marked as reached, scrolling asks for no page, even though loading mode
        // has ended.
        listener.setReachedEnd(true);
        mList.scrollBy(0, 100);
        assertEquals(1, pages[0]);
    }

    @Test
    public void theScrollListenerNeedsAnAdapterAndALayoutManager() {
        RecyclerView bare = new RecyclerView(mList.getContext());
        // Each pass must throw, first with neither adapter nor layout manager and then with only
        // an adapter set; the AssertionError is not caught, so it fails the test.
        for (int i = 0; i < 2; i++) {
            try {
                new EkPaginationScrollListener(bare) {
                    @Override
                    public void onPaginate() {
                    }
                };
                throw new AssertionError("accepted");
            } catch (IllegalArgumentException expected) {
                bare.setAdapter(mAdapter);
            }
        }
    }
}
