/*
 * Callback for receiving the result of a dialog built by AlertDialogBuilder.
 */
package com.BridaNia.user.vendor.interfaces;

import com.BridaNia.user.vendor.util.AlertDialogBuilder;

public interface AlertDialogEvent {
    void onAnswerDialog(AlertDialogBuilder.DialogResult result);
}
