package com.pridalor.nm.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.view.StartupScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one fragment stack, shown in StartupScreen's fragmentContainer. A fragment added on
 * top hides the one below, which keeps its views and state until it is shown again.
 */
public class FragmentUtil {

    /**
     * Bottom first; the last entry is the fragment on screen.
     */
    private static final List<Fragment> stack = new ArrayList<Fragment>();
    // The activity the stack belongs to; a new StartupScreen starts with an empty stack.
    private static StartupScreen stackActivity = null;

    public static void add(Fragment fragment) {
        sync();
        // sync must run before this read, since it may switch stackActivity. A current activity is
        // required.
        FragmentManager fm = stackActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment top = getTop();
        if (top != null) {
            // Hidden, not removed, so its view and state survive until remove shows it again.
            ft.hide(top);
        }
        ft.add(R.id.fragmentContainer, fragment);
        stack.add(fragment);
        commit(fm, ft);
    }

    /**
     * Pops the top fragment and shows the one below. When the stack is left empty and nothing is
     * added in the same turn of the main loop (as LoginView and Lib.logout do), the activity
     * finishes, so back on the last screen leaves the app.
     */
    public static void remove() {
        sync();
        if (stack.isEmpty()) {
            return;
        }
        FragmentManager fm = stackActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(stack.remove(stack.size() - 1));
        Fragment top = getTop();
        if (top != null) {
            ft.show(top);
        }
        // Runs in the next turn of the main loop: the popped fragment's code that follows its
        // backBtnCB still has its activity.
        ft.commitAllowingStateLoss();
        finishIfLeftEmpty();
    }

    public static void removeAll() {
        sync();
        if (stack.isEmpty()) {
            return;
        }
        FragmentManager fm = stackActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // All are removed in one transaction with nothing shown, so no lower fragment reappears on
        // the way down.
        for (Fragment fragment : stack) {
            ft.remove(fragment);
        }
        stack.clear();
        commit(fm, ft);
        finishIfLeftEmpty();
    }

    public static Fragment getTop() {
        sync();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // Only identity is compared, so a detached fragment that still hears broadcasts gets false.
    public static boolean amITop(Fragment fragment) {
        return fragment == getTop();
    }

    private static void sync() {
        // Compared by identity. Fragments of another activity belong to its FragmentManager, so
        // the list is dropped, not carried over.
        if (stackActivity != Globals.currentActivity) {
            stack.clear();
            stackActivity = Globals.currentActivity;
        }
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        // May run from static code while the activity is paused.
        ft.commitAllowingStateLoss();
        // While the activity starts, its FragmentManager runs the transaction itself (running it
        // here, from a fragment's onCreateView, would create that fragment a second time).
        if (!NmApplication.isActivityVisible()) {
            return;
        }
        try {
            // Attach at once, so getTop().getActivity() works right after add.
            fm.executePendingTransactions();
        } catch (IllegalStateException ex) {
            // Called from inside another transaction or off the main thread: it runs next.
        }
    }

    private static void finishIfLeftEmpty() {
        if (stack.isEmpty()) {
            // Captured now so the check below can tell whether another activity took over the
            // stack in the meantime.
            final StartupScreen activity = stackActivity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when it runs: an add in the same turn (as logout does right
                    // after removeAll) keeps the activity open.
                    if (stackActivity == activity && stack.isEmpty()) {
                        activity.finish();
                    }
                }
            });
        }
    }
}
