/*
 * Base fragment that ties each instance to a local back-key broadcast and removes itself from the
 * fragment stack only when it is on top. On resume it re-initialises HTTP state, shows a deferred
 * error alert if one is pending, and reveals its help button when help exists. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so subclasses overriding these
 * must call super. Subclasses must set parentView before onResume, because setHelpButton looks up
 * the button in it.
 */
package com.pridalor.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.HttpUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.view.MainView;

public class ExtFragment extends Fragment {

    public boolean pendingPop;
    public boolean handleBackBtn;
    public View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so subclasses still create their own view; this
        // call mainly resets the flags and registers the receiver.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pendingPop = false;

        // Subclasses may clear this after calling super to ignore the back-key broadcast;
        // backBtnCB still works.
        handleBackBtn = true;

        IntentFilter iff = new IntentFilter("backKeyIntent");
        // Every instance registers for the same broadcast until its view is destroyed, so each
        // back key press reaches all fragments on the stack; only the top one acts.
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
        // The flag is cleared first, so the error alert is shown once rather than on every later
        // resume.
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
     * Unlike onBackPressed this ignores handleBackBtn, so an on-screen back button removes the top
     * fragment even when broadcast handling is disabled.
     */
    public void backBtnCB() {
        if (FragmentUtil.amITop(this)) {
            FragmentUtil.remove();
        }
    }

    public void setHelpButton(View view) {
        ImageView buttonHelp = (ImageView) view.findViewById(R.id.ButtonHelp);
        if (buttonHelp != null) {

            // MainView picks its help index by role, distributor or not; every other fragment
            // reads the index from the button's tag.
            if (this instanceof MainView) {
                if (Globals.appMode == Types.RoleType.DISTRIBUTOR) {
                    if (Globals.helpExistsForView(getActivity().getResources().getInteger(R.integer.HELP_MAIN_VIEW))) {
                        buttonHelp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (Globals.helpExistsForView(getActivity().getResources().getInteger(R.integer.HELP_SUBMAIN_VIEW))) {
                        buttonHelp.setVisibility(View.VISIBLE);
                    }
                }
            }

            else {

                // With no tag the button keeps whatever visibility the layout gave it; this method
                // only ever shows the button and never hides it.
                Object tag = buttonHelp.getTag();
                if (tag != null) {
                    Integer helpIndex = Integer.parseInt(tag.toString());
                    if (Globals.helpExistsForView(helpIndex)) {
                        buttonHelp.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
