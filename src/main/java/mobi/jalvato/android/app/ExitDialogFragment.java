package mobi.jalvato.android.app;

import android.content.DialogInterface;

import mobi.jalvato.android.core.AppState;

/**
 * Progress dialog whose cancel button or dismissal closes the whole app.
 */
public class ExitDialogFragment extends ProgressDialogFragment {

    private void exitApp () {
        UMainActivity mainActivity = (UMainActivity) getActivity ();
        if (mainActivity != null)
            mainActivity.handleAction(4, cancelled);
        AppState.getInstance().close(null, true);
    }

    /**
     * Handle the cancel button click.
     *
     * @param dialog the DialogInterface this dialog creates
     * @param which the button selected
     */
    @Override
    public void onClick (DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Set before exitApp so the reported flag reflects the cancel.
            cancelled = true;
            exitApp ();
        }
    }

    @Override
    public void onPause () {
        dismissAllowingStateLoss();
        exitApp ();
        super.onPause();
    }

}
