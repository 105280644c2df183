/*
 * Gives each app test a stub server started before it, with the served overrides and payment
 * approval reset after, so one test's answers do not leak into the next. Replies to background
 * requests run on the main looper, which the tests drain by idling it in a poll loop.
 */
package mobi.jalvato.android.app;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement, and the app as a person would, up to its main menu.
 */
public abstract class AppTestCase {

    @Before
    public void startServer () throws Exception {
        StubServer.start();
    }

    @After
    public void resetServer () {
        StubServer.served.clear();
        StubServer.approvePayments = false;
    }

    /**
     * Runs the main thread until done, as the background requests reply.
     */
    public static void waitFor (Callable<Boolean> done) throws Exception {
        // Polls every 5 ms, running queued main-thread work between checks, and fails after 20
        // seconds of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            Thread.sleep(5);
        }
    }

    public static void idle () {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app after its load and splash, showing the main menu.
     */
    public static UMainActivity startApp () throws Exception {
        final UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        // Waits for either the splash fragment tagged "s" or, when there is no splash, the menu
        // itself. The 3 seconds of looper time then let a splash run out.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("s") != null
                || shown(activity) instanceof MainMenuFragment);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return activity;
    }

    public static Object shown (UMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(mobi.jalvato.android.u788525.R.id.content_frame);
    }
}
