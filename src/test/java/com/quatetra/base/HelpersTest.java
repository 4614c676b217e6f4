/*
 * Robolectric tests for shared helpers: EkBasicTask's split between a background run and a UI run,
 * StringUtils.search's matching, and EkSettingsAdapter's routing of view types and binds to the
 * item that owns each position. Results leave anonymous callbacks through one-element arrays, and
 * holders are built ahead of time so the assertions can compare identities.
 */
package com.quatetra.base;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatetra.base.adapter.settings.EkSettingsAdapter;
import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.base.async.EkBasicTask;
import com.quatetra.base.utils.StringUtils;
import com.quatetra.ekbicing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aBasicTaskRunsInTheBackgroundThenHandsItsResultToTheUi() throws Exception {
        // One-element arrays because the anonymous callbacks can only capture effectively final
        // locals but still have to hand values back.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        new EkBasicTask<>(new EkBasicTask.BgRun<String, String>() {
            @Override
            public String run(String station) {
                threads[0] = Thread.currentThread();
                return station + " done";
            }
        }, new EkBasicTask.UiRun<String>() {
            @Override
            public void run(String response) {
                threads[1] = Thread.currentThread();
                result[0] = response;
            }
        }).execute("Plaza España");
        // The UI run arrives later through the main looper, so the test waits for the result
        // before checking which threads ran.
        AppTestSupport.waitUntil("the UI run", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals("Plaza España done", result[0]);
        // The background run must not use the main thread, and the UI run must use it.
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void searchIsBlindToCaseAndAccents() {
        assertTrue(StringUtils.search("Plaza ESPAÑA", "españa"));
        // The extra word "de" does not appear in the text, so there is no match even though the
        // other words agree apart from the accent.
        assertFalse(StringUtils.search("Plaza España", "plaza de espana"));
    }

    /**
     * Two distinct holder classes, so the adapter can tell which item a holder belongs to.
     */
    static class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }
    }

    static class Other extends RecyclerView.ViewHolder {
        Other(View view) {
            super(view);
        }
    }

    /** A settings row that builds a holder of the given class and records what it binds. */
    static class Item<VH extends RecyclerView.ViewHolder> extends EkSettingsItem<VH> {
        final List<RecyclerView.ViewHolder> bound = new ArrayList<>();
        private final VH mHolder;

        Item(Class<VH> holderClass, VH holder) {
            super(holderClass);
            mHolder = holder;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent) {
            // Hands back the prebuilt holder so the test can check by identity which item created
            // it.
            return mHolder;
        }

        @Override
        protected void onBindViewHolder(VH holder) {
            bound.add(holder);
        }
    }

    @Test
    public void eachSettingsRowBuildsAndBindsItsOwnHolder() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        Row row = new Row(new View(parent.getContext()));
        Other other = new Other(new View(parent.getContext()));
        Item<Row> first = new Item<>(Row.class, row);
        Item<Other> second = new Item<>(Other.class, other);
        EkSettingsAdapter adapter = new EkSettingsAdapter(new ArrayList<EkSettingsItem>(Arrays.asList(first, second)));

        // The view type of position 1 leads back to the second item, whose onCreateViewHolder
        // supplies the holder.
        assertSame(other, adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)));
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(other, 1);
        // A holder of another class is not bound
        adapter.onBindViewHolder(other, 0);
        // Binding other at position 0 left first's list untouched, so each item received only its
        // own holder.
        assertEquals(Arrays.asList(row), first.bound);
        assertEquals(Arrays.<RecyclerView.ViewHolder>asList(other), second.bound);
    }
}
