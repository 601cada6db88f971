package com.zenvatix.siobase.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog that asks for one line of text (e.g. a file name). Callers override onOkClicked to
 * use what was typed, and onCancelClicked to follow a Cancel.
 */
public abstract class pInputDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private final EditText input;

    /** titleId and messageId are string resources. */
    public pInputDialog(Context context, int titleId, int messageId) {
        super(context);
        setTitle(titleId);
        setMessage(messageId);
        input = new EditText(context);
        input.setSingleLine(true);
        setView(input);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(android.R.string.cancel, this);
    }

    /**
     * Receives the text typed when OK is pressed; the dialog closes either way. The result tells
     * whether the input was accepted.
     */
    public abstract boolean onOkClicked(String input);

    /** Called when Cancel is pressed; closes the dialog. */
    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onOkClicked(input.getText().toString());
            dialog.dismiss();
        } else {
            onCancelClicked(dialog);
        }
    }
}
