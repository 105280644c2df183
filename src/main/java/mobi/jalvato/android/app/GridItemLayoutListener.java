/*
 * Layout listener for a grid cell that makes its grid_page_icon as tall as it is wide once the
 * cell has a width. It sets the height only when it differs, so the relayout it asks for settles
 * the cell.
 */
package mobi.jalvato.android.app;

import android.view.View;
import android.widget.ImageView;

import mobi.jalvato.android.u788525.R;

/**
 * Keeps a grid cell's icon square as the grid sizes its column.
 */
class GridItemLayoutListener implements View.OnLayoutChangeListener {

    GridItemLayoutListener (MainMenuAdapter adapter) {
    }

    @Override
    public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final ImageView icon = (ImageView) v.findViewById(R.id.grid_page_icon);
        if (icon.getWidth() > 0 && icon.getLayoutParams().height != icon.getWidth()) {
            icon.getLayoutParams().height = icon.getWidth();
            // requestLayout is posted rather than called here, since this runs inside a layout
            // pass.
            icon.post(new Runnable() {
                @Override
                public void run () {
                    icon.requestLayout();
                }
            });
        }
    }
}
