package com.quatetra.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quatetra.ekbizi.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Common base activity class that adds special behavior on top of AppCompatActivity
 */
public abstract class EkActivity extends AppCompatActivity {

    // For tracking active and in foreground instances
    private static EkActivity mForeground;
    /**
     * Static, so one slot is shared by every EkActivity. Each subclass overwrites it on create and
     * start; it is cleared only by the same instance, so a later activity's value is never wiped
     * by an earlier one stopping.
     */
    private static EkActivity mActive;

    // For multiple notification of back press
    private Set<OnBackPressedListener> mOnBackPressedListeners = new HashSet<>();

    /**
     * Get the EkActivity currently in foreground
     *
     * @return The EkActivity currently in foreground
     */
    public static EkActivity getForeground() {
        return mForeground;
    }

    /**
     * Get the EkActivity instance that has activity life cycle flow
     *
     * @return The EkActivity instance that has started and has not stopped yet
     */
    public static EkActivity getActive() {
        return mActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads mark this instance active, so whichever one the platform calls,
        // the slot is filled before onStart.
        mActive = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        mActive = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super so the field only names an activity that has completed resume. The
        // paired onPause clears it only if this instance still owns it, because the next
        // activity's onResume can run before this one's onStop.
        mForeground = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The identity check keeps a newer foreground activity from being cleared when an older
        // one pauses late.
        if (mForeground == this) {
            mForeground = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActive = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same identity rule as onPause: a newer activity may already have started, so only the
        // owner clears the slot.
        if (mActive == this) {
            mActive = null;
        }
    }

    /**
     * Add one of the back pressed listeners which intercep onBackPressed event
     *
     * @param listener The listener to be added to the call stack.
     *                 Every time {@link #onBackPressed()} is called, the listener will be notified and decide whether to intercept or not
     */
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListeners.add(listener);
    }

    /**
     * Remove one of the back pressed listeners which intercep onBackPressed event
     *
     * @param listener The listener to be removed from the call stack. If the listener is not present in the listeners stack, nothing will happen
     */
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        boolean callSuper = true;
        // Every listener is asked, even after one has intercepted, so all registered listeners see
        // each press. The set gives no fixed order and ignores duplicate registrations.
        for (OnBackPressedListener listener : mOnBackPressedListeners) {
            if (listener.onBackPressed()) {
                callSuper = false;
            }
        }

        // The default back behaviour runs only when no listener returned true; with no listeners
        // it always runs.
        if (callSuper) {
            super.onBackPressed();
        }
    }

    /**
     * Helper method to detect if the software keyboard is shown
     * Compares the root view height with the content view height
     *
     * @return true when the keyboard is shown
     */
    public boolean isKeyboardShown() {
        int diffThreshold = getResources().getDimensionPixelSize(R.dimen.keyboard_diff_threshold);

        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The decor root spans the window while the content view shrinks when the keyboard takes
        // space. For example, 1920 minus 1100 gives a difference of 820 px, which counts as shown
        // only if it exceeds the threshold dimension.
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        return heightDiff > diffThreshold;
    }

    /**
     * Show a dialog to notify an information to the user and handle the OK button click
     *
     * @param alertTitle         Resource id of the dialog's title
     * @param alertMessage       Resource id of the dialog's message
     * @param okButtonText       Resource id of the dialog ok button
     * @param todoWhenOkClicked  Action to execute when the ok button is pressed
     */
    protected void showAlert(int alertTitle, int alertMessage, int okButtonText, final Runnable todoWhenOkClicked) {
        // Null actions are allowed for both dialogs; the button still dismisses the dialog and
        // nothing else runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (todoWhenOkClicked != null) {
                            todoWhenOkClicked.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Show a confirmation dialog with two buttons to let the user to take an action
     *
     * @param confirmTitle            Resource id of the dialog's title
     * @param confirmMessage          Resource id of the dialog's message
     * @param okButtonText            Resource id of the dialog ok button
     * @param todoWhenOkClicked       Action to execute when the ok button is pressed
     * @param cancelButtonText        Resource id of the dialog cancel button
     * @param todoWhenCancelClicked   Action to execute when the cancel button is pressed
     */
    protected void showConfirmDialog(int confirmTitle, int confirmMessage, int okButtonText, final Runnable todoWhenOkClicked, int cancelButtonText, final Runnable todoWhenCancelClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder
                .setTitle(confirmTitle)
                .setMessage(confirmMessage)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (todoWhenOkClicked != null) {
                            todoWhenOkClicked.run();
                        }
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (todoWhenCancelClicked != null) {
                            todoWhenCancelClicked.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Listener for intercept back pressed events
     */
    public interface OnBackPressedListener {
        /**
         * Called when {@link EkActivity#onBackPressed()} is called in the current activity
         * Every registered listener is notified. When any of them returns true, the super method is not executed
         *
         * @return true if the onBackPressed has been intercepted
         */
        boolean onBackPressed();
    }


}
