/*
 * Starts the app up to its main menu under Robolectric and prints what is visible, walking the
 * view tree depth-first from the decor view. It prints each non-empty text on its own line and
 * "[image]" for each image view holding a drawable. It asserts nothing, so it fails only if the
 * start itself fails or times out.
 */
package mobi.jalvato.android.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): UMainActivity under Robolectric, with the server replacement in
 * stubs/, printing what the screen shows once the start is done. Surefire's default test run
 * leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestCase {

    @Test
    public void start () throws Exception {
        print(startApp().getWindow().getDecorView());
    }

    private static void print (View view) {
        // A hidden view ends the walk here, so a hidden group's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println("[image]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
