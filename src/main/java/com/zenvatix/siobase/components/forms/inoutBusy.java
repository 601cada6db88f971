/*
 * Shows a modal dialog in the NewDialog style whose only content is a spinner, used as a busy
 * indicator. The static show overloads fill in defaults and all end in the full overload, which
 * builds, shows and returns the dialog. The defaults are an empty title, not cancelable, no cancel
 * listener and the tint from default_dark. Callers keep the returned dialog and later pass it to
 * destroy.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zenvatix.siobase.components.R;

public class inoutBusy extends Dialog {

    /**
     * This is the spinner tint for overloads without a dark argument; true selects the dark grey
     * filter.
     */
    private static boolean default_dark=true;

    public inoutBusy(Context context) {
        super(context,R.style.NewDialog);
    }

    public static inoutBusy show1s(Context context) {
        return show(context, "", "", false,false,null,default_dark);
    }

    public static inoutBusy show(Context context,boolean dark) {
        return show(context, "", "", false,false,null,dark);
    }

    public static inoutBusy show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, false, null,default_dark);
    }

    public static inoutBusy show(Context context, CharSequence title,
                                 CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null,default_dark);
    }

    public static inoutBusy show(Context context, CharSequence title,
                                 CharSequence message, boolean indeterminate,
                                 boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null,default_dark);
    }

    /**
     * The dialog is shown before it is returned, so callers get a dialog that is already visible.
     */
    public static inoutBusy show(Context context, CharSequence title,
                                 CharSequence message, boolean indeterminate,
                                 boolean cancelable, DialogInterface.OnCancelListener cancelListener,boolean dark) {
        inoutBusy dialog = new inoutBusy(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar PB = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        // MULTIPLY scales each colour channel of the spinner. White (0xff) leaves the colours
        // unchanged, while 0xff424242 scales each channel to 66/255, about 26%, darkening it.
        if (!dark)
            PB.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else
            PB.getIndeterminateDrawable().setColorFilter(0xff424242, PorterDuff.Mode.MULTIPLY);
        dialog.addContentView(PB, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();

        return dialog;
    }

    /**
     * Accepts null, and any exception thrown by dismiss is caught and ignored.
     */
    public static void destroy(inoutBusy pd) {
        if (pd != null) try {
            pd.dismiss();
        } catch (Exception ex) {
        }
    }
}
