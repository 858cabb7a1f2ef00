/*
 * Builds a dialog that reports a connection error and offers two buttons, retry and exit. Each
 * button calls back into the host activity, which must implement ErrorDialogListener.
 */
package com.dalleren.melronia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** Connection-error dialog; Riprova and Esci are handled by the host activity. */
public class ErrorDialogFragment extends DialogFragment {

    public interface ErrorDialogListener {
        void onDialogExit(DialogFragment dialog);

        void onDialogRetry(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is not cancelable, so back or an outside tap can't dismiss it; the user must
        // pick a button.
        setCancelable(false);
        // The cast fails with a ClassCastException when the host activity does not implement
        // ErrorDialogListener.
        final ErrorDialogListener listener = (ErrorDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.connection_error)
                .setPositiveButton(R.string.riprova, (d, which) -> listener.onDialogRetry(this))
                .setNegativeButton(R.string.esci, (d, which) -> listener.onDialogExit(this))
                .create();
    }
}
