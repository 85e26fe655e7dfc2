/*
 * A dialog that passes every touch event it receives to an optional listener after the base dialog
 * has processed it.
 */
package com.pridalor.nm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        myOnTouchEventListener = null;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        myOnTouchEventListener = null;
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        myOnTouchEventListener = null;
    }

    /**
     * Null means no listener, and touches are then handled only by the base dialog.
     */
    OnTouchEventListener myOnTouchEventListener = null;

    //Later or in the method where you need to use the interface,
    // set a listener for your interface
    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener){
        this.myOnTouchEventListener = onTouchEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is ignored and true is always returned, so every touch reaching the
        // dialog counts as consumed; the listener, if set, sees the event after the base handling.
        super.onTouchEvent(event);
        if (myOnTouchEventListener != null)
            this.myOnTouchEventListener.onTouchEvent(event);
        return true;

    }
}
