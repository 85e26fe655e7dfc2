/*
 * List-based twin of ExtFragment: the same back-key broadcast, top-of-stack removal, resume
 * handling and help button, built on a ListFragment. Subclasses must set parentView before
 * onResume, since setHelpButton searches it.
 */
package com.pridalor.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.HttpUtil;
import com.pridalor.nm.util.Lib;

public class ExtListFragment extends ListFragment {
    public boolean pendingPop;
    public boolean handleBackBtn;
    public View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment builds its default list view here, and that view is returned unless a
        // subclass replaces it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pendingPop = false;

        handleBackBtn = true;

        IntentFilter iff = new IntentFilter("backKeyIntent");
        // Each instance registers for "backKeyIntent" until its view is destroyed; the
        // top-of-stack check decides which one removes itself.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onBackKeyPress, iff);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBackKeyPress);
    }

    //handler for the "backKeyIntent" broadcast
    private BroadcastReceiver onBackKeyPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        HttpUtil.init();
        // Cleared before alerting, so a deferred error is reported on one resume only.
        if (pendingPop) {
            pendingPop = false;
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(null, false);
        }

        //Setup help button
        setHelpButton(parentView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Lib.RemoveProgress();
    }

    public void onBackPressed() {
        if (handleBackBtn) {
            if (FragmentUtil.amITop(this)) {
                FragmentUtil.remove();
            }
        }
    }

    /**
     * Bypasses handleBackBtn, so an explicit back button always removes this fragment when it is
     * on top.
     */
    public void backBtnCB() {
        if (FragmentUtil.amITop(this)) {
            FragmentUtil.remove();
        }
    }

    public void setHelpButton(View view) {
        ImageView buttonHelp = (ImageView) view.findViewById(R.id.ButtonHelp);
        if (buttonHelp != null) {
            // The tag must be a numeric string: getTag() is read without a null check, so a help
            // button with no tag throws, and Integer.parseInt throws on non-numeric text.
            Integer helpIndex = Integer.parseInt(buttonHelp.getTag().toString());
            // The button is only ever made visible here; if no help exists it keeps its layout
            // visibility.
            if (Globals.helpExistsForView(helpIndex)) {
                buttonHelp.setVisibility(View.VISIBLE);
            }
        }
    }
}
