/*
 * Shows a splash image from AppState's splash path as a frameless dialog and reports its end to
 * UMainActivity through handleAction. showSplash adds the fragment under tag "s" only when none
 * exists, and returns false when no bitmap loads, so the caller can skip the splash. onCreateView
 * schedules run after 3000 ms, or at once when there is no image. run reports an automatic finish
 * while the splash is still active. onPause clears that flag, reports a manual finish and
 * dismisses.
 */
package mobi.jalvato.android.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.u788525.R;
import mobi.jalvato.android.util.BitmapUtils;

public class SplashFragment extends DialogFragment
        implements Runnable {

    private boolean splashActive = false;
    private Bitmap splashImage = null;

    private static Bitmap loadSplashBitmap () {
        Bitmap bmp = null;
        String splashPath = AppState.getInstance ().getSplashPath();
        // An empty path skips loading, so the method returns null.
        if (splashPath.length() >= 1)
            bmp = BitmapUtils.loadBitmap(splashPath);
        return bmp;
    }

    static boolean showSplash (FragmentManager fragmentManager) {
        // If a splash is already attached, for example one restored after the activity was
        // recreated, this returns true without loading another bitmap.
        if (fragmentManager.findFragmentByTag("s") == null) {
            Bitmap bmp = loadSplashBitmap();
            if (bmp == null)
                return false;
            SplashFragment sf = new SplashFragment ();
            sf.splashImage = bmp;
            sf.show(fragmentManager, "s");
        }
        return true;
    }

    private void finishSplash (boolean automatically) {
        UMainActivity mainActivity = (UMainActivity) getActivity ();
        if (mainActivity != null)
            mainActivity.handleAction(1, automatically);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        splashActive = true;
        view = inflater.inflate(R.layout.splash, container, false);

        // splashImage is a plain field that is not saved with the fragment, so a fragment restored
        // by the framework arrives here with null and loads the bitmap again.
        if (splashImage == null) {
            splashImage = loadSplashBitmap ();
        }
        if (splashImage == null)
            view.post(this);
        else {
            ImageView splashView = (ImageView) view.findViewById(R.id.ucell_image);
            splashView.setImageBitmap(splashImage);
            view.postDelayed(this, 3000);
        }

        setCancelable(false);
        return view;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Finish the splash if it is still active and close it
     */
    @Override
    public void run () {
        // After onPause has cleared the flag, the timer no longer reports an automatic finish.
        if (splashActive) {
            finishSplash (true);
        }
        // Dismiss only while resumed, because once onPause has run it has already dismissed the
        // dialog.
        if (isResumed())
            dismiss();
    }

    @Override
    public void onPause () {
        // The flag is cleared first so that a run still pending on the view does not report a
        // second, automatic finish.
        splashActive = false;
        finishSplash (false);
        dismissAllowingStateLoss();
        super.onPause();
    }
}
