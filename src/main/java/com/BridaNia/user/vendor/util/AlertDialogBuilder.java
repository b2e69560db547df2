/*
 * Shows a message dialog whose buttons depend on the DialogButton chosen, and reports the pressed
 * button to the caller's event as a DialogResult. show sets the message, adds one or two buttons
 * with listeners built by answer, then displays the dialog.
 */
package com.BridaNia.user.vendor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.BridaNia.user.vendor.interfaces.AlertDialogEvent;

/**
 * Shows a message dialog with the given buttons; the button pressed answers the event.
 */
public class AlertDialogBuilder {

    public enum DialogButton {
        OK, OK_CANCEL, YES_NO
    }

    public enum DialogResult {
        OK, CANCEL, YES, NO
    }

    public static void show(Context context, String message, DialogButton button, final AlertDialogEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // OK adds a single positive button, while OK_CANCEL and YES_NO also add a negative one. A
        // null button throws NullPointerException at this switch.
        switch (button) {
            case OK:
                builder.setPositiveButton("OK", answer(event, DialogResult.OK));
                break;
            case OK_CANCEL:
                builder.setPositiveButton("OK", answer(event, DialogResult.OK));
                builder.setNegativeButton("Cancel", answer(event, DialogResult.CANCEL));
                break;
            case YES_NO:
                builder.setPositiveButton("Yes", answer(event, DialogResult.YES));
                builder.setNegativeButton("No", answer(event, DialogResult.NO));
                break;
        }
        builder.show();
    }

    /**
     * Each listener carries its own fixed result, so the which index passed to onClick is never
     * consulted.
     */
    private static DialogInterface.OnClickListener answer(final AlertDialogEvent event, final DialogResult result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dialog.dismiss();
                event.onAnswerDialog(result);
            }
        };
    }
}
