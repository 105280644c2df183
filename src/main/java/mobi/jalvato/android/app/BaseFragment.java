/*
 * Base screen for the main activity's content frame: a subclass sets layoutId, onCreateView
 * inflates it, and setLoading drives the progress dialog shared with UMainActivity.
 */
package mobi.jalvato.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the main activity, inflated from layoutId.
 */
public class BaseFragment extends Fragment {

    protected int layoutId;
    protected int scrollOffset;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutId, container, false);
    }

    public UMainActivity getMainActivity () {
        return (UMainActivity) getActivity();
    }

    /**
     * Returns 0 here; a subclass may override it.
     */
    public int menuCount () {
        return 0;
    }

    /**
     * Shows the progress dialog, or ends it.
     */
    public void setLoading (boolean loading) {
        // Ending goes through the activity, which finds the dialog by its tag "p" and ends it as
        // not cancelled.
        if (loading)
            new ProgressDialogFragment().show(getFragmentManager(), "p");
        else
            getMainActivity().updateProgress(-1, 0, false);
    }
}
