package mobi.jalvato.android.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.u788525.R;
import mobi.jalvato.android.util.BitmapUtils;

/**
 * Main menu with a header image or header text above the menu items,
 * shown as a grid or as a list.
 */
public class MainMenuFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Set true in onActivityCreated and cleared in onDestroyView. While false, updateHeader does nothing, because it looks up
     * its views through getView().
     */
    private boolean headerReady = false;

    private MainMenuAdapter menuAdapter = null;

    @Override
    public int menuCount () {
        return getMainActivity().getMenuCount();
    }

    /**
     * Shows the header image when a path is set and the bitmap loads, and otherwise falls back to
     * the styled header text. Exactly one of the two views stays visible.
     */
    void updateHeader () {
        if (headerReady) {
            AppState appState = AppState.getInstance ();
            ImageView headerImage = (ImageView) getView().findViewById (R.id.mm_img);
            TextView headerText = (TextView) getView().findViewById (R.id.mm_txt);

            String headerImagePath = appState.getHeaderImagePath();
            Bitmap bmp;
            if (headerImagePath.length() <= 0 || (bmp = BitmapUtils.loadBitmap(headerImagePath)) == null) {
                UCell.applyCell(headerText, appState.getCellText(), 2, 0);
                UCell.applyCellStyle(headerText, appState.getCellText(), 2);
                headerText.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
            }
            else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Scales the image to the screen width and keeps its aspect ratio. E.g. a 540x300
                // bitmap on a 1080-pixel-wide screen gives 1080*300/540 = 600. Multiplying first
                // keeps integer division from losing precision.
                int imageHeight = dm.widthPixels * bmp.getHeight() / bmp.getWidth();
                headerImage.setMaxHeight(imageHeight);
                headerImage.setMinimumHeight(imageHeight);
                // Bounds adjustment is enabled only when the scaled height is below the bitmap's
                // own height, so only when the image is shrunk.
                headerImage.setAdjustViewBounds(imageHeight < bmp.getHeight());
                headerImage.setImageBitmap(bmp);
                headerImage.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
            }
            // Null on the first call from onActivityCreated, because the adapter is created after that header
            // update.
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chooses the grid or list layout for the menu.
     *
     * @param savedInstanceState fragment cold start information
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollOffset = 0;
        if (AppState.getInstance().isGridMode())
            layoutId = R.layout.main_menu_layout_grid_3;
        else
            layoutId = R.layout.main_menu_layout_list;
    }

    /**
     * Set up and display the UI
     *
     * @param savedInstanceState fragment cold/hot start information
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerReady = true;
        UMainActivity mainActivity = getMainActivity();
        // Header and adapter are set up once per view. onDestroyView resets menuAdapter to null, so the next
        // view binds again.
        if (menuAdapter == null) {
            updateHeader();
            menuAdapter = mainActivity.createMainMenuAdapter();
            // The cast must match the layout chosen in onCreate from the same grid-mode flag.
            AbsListView menuBody = AppState.getInstance().isGridMode()
                    ? (GridView) getView().findViewById (R.id.mm_body)
                    : (ListView) getView().findViewById (R.id.mm_body);
            UCell.bindAdapter(menuBody, menuAdapter, this);
        }
        // Runs every time, also when the adapter already exists.
        mainActivity.selectMenuItem(null);
    }

    @Override
    public void onDestroyView () {
        // Cleared so later updateHeader calls are ignored and onActivityCreated builds a fresh adapter for the
        // next view.
        headerReady = false;
        menuAdapter = null;
        super.onDestroyView();
    }

    /**
     * Handler for item clicks
     *
     * @param parent ignored
     * @param view ignored
     * @param position index of the clicked item
     * @param id ignored
     */
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        // Positions past the configured item count are ignored.
        if (position < AppState.getInstance().getItemCount()) {
            getMainActivity().openMenuItem(position);
        }
    }
}
