/*
 * Main activity and request handler of the app. onCreate shows the progress dialog and starts
 * AppState.load, whose end comes back as handleAction(2, ok). From there the splash, or the main
 * menu at once, push registration and an update check follow. Menu items open a CheckoutFragment
 * at step 1, and both the checkout's Finish and Back lead to the main menu. The progress and exit
 * dialogs share the tag "p", which updateProgress looks up, and onResponse ends the exit dialog
 * when the update download returns.
 */
package mobi.jalvato.android.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import mobi.jalvato.android.checkout.CheckoutCallback;
import mobi.jalvato.android.checkout.CheckoutFragment;
import mobi.jalvato.android.checkout.CustomerStorage;
import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.core.MenuFeatures;
import mobi.jalvato.android.core.MenuItem;
import mobi.jalvato.android.core.RequestHandler;
import mobi.jalvato.android.u788525.R;
import stubs.PushRegistration;

/**
 * Loads the app's definition, then shows the splash, the main menu, the drawer and the checkout.
 */
public class UMainActivity extends FragmentActivity
        implements AdapterView.OnItemClickListener, RequestHandler {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Set by selectMenuItem, which is where the drawer list gets its rows, so a drawer click finds
     * it set.
     */
    private DrawerMenuAdapter drawerAdapter = null;
    private CheckoutCallback checkoutCallback;
    /**
     * Makes the main menu show once even when action 1 comes twice.
     */
    private boolean menuShown = false;
    /**
     * Path of the downloaded update, set by startUpdate and read when action 4 installs it.
     */
    private String updateFile = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Finishing a checkout returns to the main menu.
        checkoutCallback = new CheckoutCallback(getString(R.string.server_url)) {
            @Override
            public void onFinish (FragmentManager fragmentManager) {
                showMainMenu();
            }
        };
        // Shown before load so load's progress reports find a dialog under "p".
        new ProgressDialogFragment().show(getSupportFragmentManager(), "p");
        AppState.getInstance().load(this);
    }

    /**
     * 1: the splash ended (flag: by its timer), which may come twice; 2: the definition is loaded
     * (flag: ok); 4: the update's download ended (flag: cancelled).
     */
    public void handleAction (int action, boolean flag) {
        if (action == 1 && !menuShown) {
            menuShown = true;
            showMainMenu();
        } else if (action == 2) {
            updateProgress(-1, 0, !flag);
            if (flag) {
                // When no splash is shown, the menu comes at once, as if the splash had ended.
                if (!SplashFragment.showSplash(getSupportFragmentManager()))
                    handleAction(1, false);
                new PushTask(this).execute((Object[]) new String[] {PushRegistration.getToken(this)});
                // Update check with request id 3; true asks the user before downloading.
                AppState.getInstance().requestUpdate(this, 3, true);
            }
        } else if (action == 4 && !flag) {
            // Hands the saved file to the package installer by its MIME type; this runs only when
            // the download was not cancelled.
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(updateFile)), "application/vnd.android.package-archive"));
        }
    }

    /**
     * Shows pos of total in the progress dialog; a negative pos ends it, and its end runs at once,
     * since a dialog that ends aborts what is running then.
     */
    public void updateProgress (int pos, int total, boolean cancelled) {
        ProgressDialogFragment dialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("p");
        if (dialog != null) {
            dialog.updateProgress(pos, total, cancelled);
            if (pos < 0)
                getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showFragment (Fragment fragment) {
        // replace drops whatever screen the content frame showed, a checkout included.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void showMainMenu () {
        showFragment(new MainMenuFragment());
    }

    int getMenuCount () {
        return AppState.getInstance().getItemCount();
    }

    MainMenuAdapter createMainMenuAdapter () {
        return new MainMenuAdapter(this);
    }

    /**
     * Binds the drawer anew and closes it; the title names the item, or the app when null.
     */
    void selectMenuItem (MenuItem item) {
        setTitle(item == null ? getString(R.string.app_name) : item.getTitle());
        drawerAdapter = new DrawerMenuAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Opens the checkout of the item's product.
     */
    void openMenuItem (int position) {
        MenuItem item = AppState.getInstance().getMenuItem(position);
        selectMenuItem(item);
        // Starts at step 1 with null checkout data; later steps carry the data along through
        // CheckoutCallback.openStep.
        showFragment(new CheckoutFragment(checkoutCallback, item.getProduct(), position, null, 1));
    }

    /**
     * Drawer rows: the menu items, then share, info and exit.
     */
    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // Rows below itemCount are menu items; the rest index the adapter's extra items, e.g. with
        // 3 items position 4 reads extra index 1. The value found there picks the action: 1
        // shares, 2 shows the info, 3 clears the stored customer session.
        int itemCount = AppState.getInstance().getItemCount();
        if (position < itemCount) {
            openMenuItem(position);
            return;
        }
        MenuFeatures features = AppState.getInstance().getFeatures();
        int extra = drawerAdapter.getExtraItems().get(position - itemCount);
        if (extra == 1) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, features.getShareText());
            startActivity(Intent.createChooser(share, getString(R.string.lbl_share)));
        } else if (extra == 2) {
            new AlertDialog.Builder(this).setTitle(R.string.lbl_info).setMessage(features.getInfoText())
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (extra == 3) {
            // A null session makes CustomerStorage.load return null, so isCustomer turns false.
            new CustomerStorage(this).save(null);
            // Integer.valueOf picks remove(Object), dropping the value 3 rather than the row at
            // index 3; notifyDataSetChanged then redraws the drawer without it.
            drawerAdapter.getExtraItems().remove(Integer.valueOf(3));
            drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected (android.view.MenuItem item) {
        // Only the home button, enabled in onCreate, toggles the drawer; other items get the
        // default handling.
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        if (drawerLayout.isDrawerOpen(drawerList))
            drawerLayout.closeDrawer(drawerList);
        else
            drawerLayout.openDrawer(drawerList);
        return true;
    }

    /**
     * Back in a checkout returns to the main menu.
     */
    @Override
    public void onBackPressed () {
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CheckoutFragment)
            showMainMenu();
        else
            super.onBackPressed();
    }

    /**
     * Downloads the update while the exit dialog shows; the download's end ends the dialog.
     */
    public void startUpdate () {
        // Tagged "p" like the progress dialog, so updateProgress finds it when the download
        // returns.
        new ExitDialogFragment().show(getSupportFragmentManager(), "p");
        updateFile = new File(getCacheDir(), "update.apk").getPath();
        // Request id 4, a GET whose body is saved to updateFile; the reply is then that path, or
        // null on failure.
        AppState.getInstance().sendRequest(4, AppState.getInstance().getUpdateUrl(), updateFile, 1, this, null);
    }

    @Override
    public void onResponse (int id, String response) {
        // A null reply means the download failed, so the dialog ends as cancelled.
        updateProgress(-1, 0, response == null);
    }
}
