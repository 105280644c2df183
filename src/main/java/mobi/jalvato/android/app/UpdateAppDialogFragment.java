/*
 * Asks the user whether to update the app, in a dialog that cannot be cancelled. On yes, it starts
 * the update through the activity when AppState has an update URL, and otherwise asks AppState to
 * request one. On no, nothing further happens. The dialog is dismissed on every pause, so the
 * question must be shown again by whoever raised it.
 */
package mobi.jalvato.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.u788525.R;

public class UpdateAppDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.ttl_update_app);
        builder.setMessage(R.string.hlp_update_app);
        builder.setPositiveButton(R.string.lbl_yes, this);
        builder.setNegativeButton(R.string.lbl_no, this);
        return builder.create ();
    }
    /**
     * Handle the 'yes' / 'no' button click.
     *
     * @param dialog the DialogInterface this dialog creates
     * @param which the button selected
     */
    @Override
    public void onClick (DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            UMainActivity mainActivity = (UMainActivity) getActivity ();
            // The fragment may be detached when the click arrives; the click is then ignored.
            if (mainActivity != null) {
                AppState appState = AppState.getInstance();
                // An empty update URL sends the flow to AppState.requestUpdate instead of
                // startUpdate.
                if (appState.getUpdateUrl().length() > 0)
                    mainActivity.startUpdate ();
                else
                    appState.requestUpdate(mainActivity,1,false);
            }
        }
    }

    @Override
    public void onPause () {
        // Dismissing with state loss allowed means the dialog is not restored with the activity
        // after a pause.
        dismissAllowingStateLoss();
        super.onPause();
    }
}
