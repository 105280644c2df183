/*
 * Tests the side drawer, push token registration and the update offer against the stub server.
 * Drawer tests click rows by position and check the intents and dialogs they start. Update tests
 * serve a newer version and follow the offer, the fragment tagged "u", to either no change or a
 * download that opens the installer and finishes the activity. Some tests hold background tasks in
 * a PausedExecutorService to run each step explicitly.
 */
package mobi.jalvato.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import java.io.File;

import mobi.jalvato.android.checkout.CheckoutFragment;
import mobi.jalvato.android.checkout.CustomerStorage;
import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.u788525.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PushRegistration;
import stubs.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerPushUpdateTest extends AppTestCase {

    @Test
    public void drawerRowsOpenTheItemsShareAndInfo () throws Exception {
        UMainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // There are five rows without a stored session; a signed-in customer adds a sixth, the
        // exit row.
        assertEquals(5, drawer.getCount());
        // Row 3 is share: it starts a chooser wrapping the send intent, so the text is read from
        // the chooser's EXTRA_INTENT.
        drawer.performItemClick(null, 3, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fresh coffee, delivered: try this shop's app.", share.getStringExtra(Intent.EXTRA_TEXT));
        drawer.performItemClick(null, 4, 4);
        assertEquals("Orders are delivered within five working days.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Row 2 opens that item's checkout, titled with the item; idle lets the fragment
        // transaction run.
        drawer.performItemClick(null, 2, 2);
        idle();
        assertTrue(shown(activity) instanceof CheckoutFragment);
        assertEquals("Mug", activity.getTitle().toString());
    }

    @Test
    public void exitSignsTheCustomerOutAndGoes () throws Exception {
        new CustomerStorage(RuntimeEnvironment.getApplication()).save("{\"authentication_token\": \"t1\"}");
        UMainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getCount());
        // Row 5 is exit: it clears the stored customer, and the drawer shrinks back to five rows
        // in place.
        drawer.performItemClick(null, 5, 5);
        assertNull(new CustomerStorage(activity).load());
        assertEquals(5, drawer.getCount());
    }

    @Test
    public void theDeviceTokenIsRegistered () throws Exception {
        UMainActivity activity = startApp();
        String token = PushRegistration.getToken(activity);
        // Registration runs in the background, so the test polls until the stub server has
        // recorded the token.
        waitFor(() -> StubServer.pushTokens.contains(token));
    }

    private static AlertDialog askUpdate (UMainActivity activity) throws Exception {
        // Once the "u" fragment exists, the latest alert dialog is the one it shows.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("u") != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onlyANewerVersionIsOfferedAndNoLeavesAllAsItWas () throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Held tasks run only when the test calls runAll or runNext. The loop below repeats
        // because each finished task may queue another.
        ShadowPausedAsyncTask.overrideExecutor(background);
        UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        // The load, then the push and the update check, which finds the app's own version.
        while (background.runAll() > 0)
            idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertNull(fragments.findFragmentByTag("u"));
        // Serving version 2 makes the update look newer, so the explicit check below offers it.
        StubServer.served.put("apps/788525/update", "{\"version\": 2, \"url\": \"files/update.apk\"}");
        AppState.getInstance().requestUpdate(activity, 3, true);
        background.runAll();
        // No closes the offer and starts nothing: neither "u" nor "p" remains, and the activity
        // keeps running.
        askUpdate(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(fragments.findFragmentByTag("u"));
        assertNull(fragments.findFragmentByTag("p"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void yesDownloadsTheUpdateOpensItForInstallAndCloses () throws Exception {
        StubServer.served.put("apps/788525/update", "{\"version\": 2, \"url\": \"files/update.apk\"}");
        UMainActivity activity = startApp();
        askUpdate(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(activity::isFinishing);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Equal lengths show the stub's whole file was written to the path the intent points at.
        assertEquals(new File("stubs/data/files/update.apk").length(), new File(install.getData().getPath()).length());
    }

    @Test
    public void cancellingTheDownloadClosesWithoutInstalling () throws Exception {
        StubServer.served.put("apps/788525/update", "{\"version\": 2, \"url\": \"files/update.apk\"}");
        UMainActivity activity = startApp();
        AlertDialog ask = askUpdate(activity);
        // The executor is swapped only after the offer shows, so the download queued by Yes waits
        // until cancel has been clicked.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        background.runAll();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancelling still finishes the activity, but it sends no intent and leaves no partial
        // file in the cache.
        assertFalse(new File(activity.getCacheDir(), "update.apk").exists());
    }
}
