/*
 * Shows a horizontal progress dialog with a cancel button and takes its updates from
 * updateProgress. A negative position ends the dialog: it records the cancelled flag and
 * dismisses. Any other position sets the maximum and the current progress. The cancel button and
 * pausing both call AppState.abort, so leaving the screen also stops the running operation.
 */
package mobi.jalvato.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.u788525.R;

public class ProgressDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    /**
     * Package-visible so subclasses can read it. In this class it is set only when updateProgress
     * ends the dialog.
     */
    boolean cancelled = false;

    void updateProgress (int pos, int total, boolean cancelled) {
        // For example, updateProgress(-1, 0, true) closes the dialog with cancelled set to true,
        // while updateProgress(3, 10, false) shows 3 of 10.
        if (pos < 0) {
            this.cancelled = cancelled;
            dismiss();
        }
        else {
            final ProgressDialog progressDialog = (ProgressDialog) getDialog();
            // getDialog returns null before onCreateDialog has run or after dismissal, so any
            // update made then is dropped.
            if (progressDialog != null) {
                progressDialog.setMax(total);
                progressDialog.setProgress(pos);
            }
        }
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        ProgressDialog progressDialog = new ProgressDialog(getActivity ());

        progressDialog.setTitle(R.string.lbl_loading);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lbl_cancel), this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside touches are ignored, so only the cancel button, a pause or a
        // negative position closes the dialog.
        setCancelable(false);

        return progressDialog;
    }

    /**
     * Handle the cancel button click.
     *
     * @param dialog the DialogInterface this dialog creates
     * @param which the button selected
     */
    @Override
    public void onClick (DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_NEGATIVE)
            AppState.getInstance().abort ();
    }

    /**
     * Dismiss the dialog and abort the running operation
     */
    @Override
    public void onPause () {
        dismissAllowingStateLoss();
        AppState.getInstance().abort ();
        super.onPause();
    }
}
