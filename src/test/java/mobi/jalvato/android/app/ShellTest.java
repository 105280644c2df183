/*
 * Tests the shell around the main menu: the definition download and its progress dialog, the timed
 * splash, and the menu as a list and as a grid. Each test builds UMainActivity fresh against the
 * stub server. One test rewrites the served definition to drop the splash and header image and to
 * switch on the grid.
 */
package mobi.jalvato.android.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import mobi.jalvato.android.checkout.CheckoutFragment;
import mobi.jalvato.android.u788525.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestCase {

    @Test
    public void loadShowsItsProgressAndCancelAbortsIt () {
        PausedExecutorService background = new PausedExecutorService();
        // Holding background tasks lets the test stop after the first download and inspect the
        // dialog mid-load.
        ShadowPausedAsyncTask.overrideExecutor(background);
        UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        background.runNext();
        idle();
        // The definition of the 9 downloads: it and its 8 images.
        assertEquals(1, dialog.getProgress());
        assertEquals(9, dialog.getMax());
        // Cancel must stop the remaining downloads: after runAll nothing is queued, the dialog is
        // gone and no content fragment was ever shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        background.runAll();
        idle();
        assertFalse(background.hasQueuedTasks());
        assertFalse(dialog.isShowing());
        assertNull(shown(activity));
    }

    @Test
    public void splashShowsForThreeSecondsThenTheMenu () throws Exception {
        UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("s") != null);
        // This is looper time, not wall time. At 2.9 s the splash is still up; at 3.0 s the menu
        // replaces it and the splash fragment is removed.
        shadowOf(getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shown(activity));
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(shown(activity) instanceof MainMenuFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("s"));
    }

    @Test
    public void menuListsItemsUnderTheHeaderImageAndOpensTheirCheckout () throws Exception {
        UMainActivity activity = startApp();
        // With a header image in the definition, the menu shows the image view and hides the text
        // header.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mm_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mm_txt).getVisibility());
        ListView menu = (ListView) activity.findViewById(R.id.mm_body);
        assertEquals(3, menu.getCount());
        // Builds row 1 straight from the adapter; its left compound drawable is the item's icon.
        TextView row = (TextView) menu.getAdapter().getView(1, null, menu);
        assertEquals("Moka pot", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);
        menu.performItemClick(null, 1, 1);
        idle();
        assertTrue(shown(activity) instanceof CheckoutFragment);
        assertEquals("Moka pot", activity.getTitle().toString());
    }

    @Test
    public void withoutSplashOrHeaderImageTheGridMenuComesAtOnce () throws Exception {
        JSONObject definition = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/apps/788525.json")), StandardCharsets.UTF_8));
        // Removing these keys from the stub's own file and serving the result gives this one test
        // no splash and no header image.
        definition.remove("splash");
        definition.remove("header_image");
        StubServer.served.put("apps/788525", definition.put("grid", true).toString());
        UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mm_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mm_img).getVisibility());
        GridView menu = (GridView) activity.findViewById(R.id.mm_body);
        // With grid set, mm_body is a GridView of three columns, and each cell holds its item's
        // title in grid_page_title.
        assertEquals(3, menu.getNumColumns());
        View cell = menu.getAdapter().getView(2, null, menu);
        assertEquals("Mug", ((TextView) cell.findViewById(R.id.grid_page_title)).getText().toString());
    }
}
