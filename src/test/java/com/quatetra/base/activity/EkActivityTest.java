/*
 * Robolectric tests of EkActivity run on a minimal Host subclass. They cover back-press listeners,
 * keyboard detection from the content height, and alert and confirm dialogs with optional actions.
 * They also follow the static active and foreground activity as the lifecycle moves between two
 * instances. Dialog clicks go through a helper that lets posted work run and then checks that the
 * dialog closed.
 */
package com.quatetra.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quatetra.ekbicing.AppTestSupport;
import com.quatetra.ekbicing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EkActivityTest {

    public static class Host extends EkActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme goes in before super.onCreate, while no views exist yet; a plain View as
            // content avoids needing a layout resource.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }
    }

    @Test
    public void everyBackListenerIsAskedAndAnyTrueStopsTheDefault() {
        // setup takes the activity through create, start and resume before the test acts.
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        final List<String> asked = new ArrayList<>();
        // An array so the test can switch what the first listener returns after it has been added.
        final boolean[] intercept = {true};
        activity.addOnBackPressedListener(new EkActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                asked.add("first");
                return intercept[0];
            }
        });
        EkActivity.OnBackPressedListener second = new EkActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                asked.add("second");
                return false;
            }
        };
        activity.addOnBackPressedListener(second);
        activity.onBackPressed();
        // Both listeners were asked although the first returned true, and that true kept the
        // activity from finishing.
        assertEquals(2, asked.size());
        assertFalse(activity.isFinishing());

        activity.removeOnBackPressedListener(second);
        intercept[0] = false;
        activity.onBackPressed();
        // Only the first listener remains, adding one entry; with every answer false the default
        // back behaviour finishes the activity.
        assertEquals(3, asked.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theKeyboardIsShownWhenTheContentShrinksPastTheThreshold() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        int root = content.getRootView().getHeight();
        int threshold = activity.getResources().getDimensionPixelSize(R.dimen.keyboard_diff_threshold);
        // At exactly threshold pixels shorter than the root the keyboard counts as hidden, and one
        // pixel more counts as shown: with a root of 800 and a threshold of 100, a 700 px content
        // reads hidden and 699 reads shown.
        content.layout(0, 0, content.getWidth(), root - threshold);
        assertFalse(activity.isKeyboardShown());
        content.layout(0, 0, content.getWidth(), root - threshold - 1);
        assertTrue(activity.isKeyboardShown());
    }

    @Test
    public void dialogsRunTheirActionsAndAllowNone() throws Exception {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        final List<String> ran = new ArrayList<>();
        Runnable ok = new Runnable() {
            @Override
            public void run() {
                ran.add("ok");
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                ran.add("cancel");
            }
        };
        activity.showAlert(R.string.location_perm_title, R.string.location_perm_auto_message, R.string.ok, ok);
        click(DialogInterface.BUTTON_POSITIVE);
        activity.showConfirmDialog(R.string.location_perm_title, R.string.location_perm_user_message, R.string.ok, ok,
                R.string.close, cancel);
        click(DialogInterface.BUTTON_NEGATIVE);
        activity.showConfirmDialog(R.string.location_perm_title, R.string.location_perm_user_message, R.string.ok, ok,
                R.string.close, cancel);
        click(DialogInterface.BUTTON_POSITIVE);
        // Negative runs the cancel action and positive runs the ok action, giving the order ok,
        // cancel, ok.
        assertEquals("[ok, cancel, ok]", ran.toString());

        // Null actions are accepted: the buttons still close the dialogs and nothing more is
        // recorded.
        activity.showAlert(R.string.location_perm_title, R.string.location_perm_auto_message, R.string.ok, null);
        click(DialogInterface.BUTTON_POSITIVE);
        activity.showConfirmDialog(R.string.location_perm_title, R.string.location_perm_user_message, R.string.ok, null,
                R.string.close, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, ran.size());
    }

    private static void click(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Gives work posted by the click time to run before checking that the dialog was
        // dismissed.
        AppTestSupport.runFor(50);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void activeAndForegroundFollowTheLifecycle() {
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).create();
        // create alone makes the activity the active one; it becomes the foreground one only after
        // resume.
        assertSame(first.get(), EkActivity.getActive());
        first.start().resume();
        assertSame(first.get(), EkActivity.getForeground());

        ActivityController<Host> second = Robolectric.buildActivity(Host.class).create().start();
        first.pause();
        second.resume();
        first.stop();
        // The second was started before the first paused, so after the first stops both references
        // point to the second.
        assertSame(second.get(), EkActivity.getActive());
        assertSame(second.get(), EkActivity.getForeground());

        second.pause();
        // Pausing the last activity clears the foreground one, and stopping it then clears the
        // active one.
        assertNull(EkActivity.getForeground());
        second.stop();
        assertNull(EkActivity.getActive());
    }
}
