/*
 * Binds each AppState menu item to one main-menu cell, with no extra entries. For each position it
 * fetches the item's icon at the menu icon size and its title. In grid mode it inflates a cell
 * layout and fills its title and icon views. In list mode it builds a styled TextView row.
 */
package mobi.jalvato.android.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.core.MenuItem;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.u788525.R;

class MainMenuAdapter extends BaseAdapter {
    final UMainActivity activity;

    MainMenuAdapter (UMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return AppState.getInstance().getItemCount();
    }

    @Override
    public Object getItem (int position) {
        // Not used
        return null;
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        AppState appState = AppState.getInstance ();
        MenuItem item = appState.getMenuItem(position);
        Drawable itemIcon = item.getIcon(activity.getResources(), activity.getResources().getDimensionPixelSize(R.dimen.mm_icon_size));
        String itemTitle = item.getTitle();

        // The grid flag is read from AppState on each call rather than stored in the adapter.
        if (AppState.getInstance().isGridMode()) {
            Context cont = activity.getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) cont
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            if (convertView == null) {
                gridView = inflater.inflate(R.layout.main_menu_item_layout_grid, null);
                // The layout listener is attached only when the view is first inflated, so a
                // recycled grid cell keeps the single listener it already has.
                gridView.addOnLayoutChangeListener(new GridItemLayoutListener(this));
            } else {
                gridView = convertView;
            }
            // Recycled views are rebound to the current position
            TextView textView = (TextView) gridView
                    .findViewById(R.id.grid_page_title);
            ImageView imageView = (ImageView) gridView
                    .findViewById(R.id.grid_page_icon);
            textView.setText(itemTitle);
            imageView.setImageDrawable(itemIcon);

            return gridView;
        } else {
            TextView itemView;
            if (convertView != null) {
                itemView = (TextView) convertView;
            } else {
                itemView = new TextView(activity, null, R.attr.uniMMItem);
            }

            itemView.setCompoundDrawables(itemIcon, null, null, null);
            itemView.setText(itemTitle);

            // Only list rows get UCell styling here; grid cells keep the look of their inflated
            // layout.
            UCell.applyCell (itemView, appState.getCellText(), 1, 0);
            return itemView;
        }
    }
}
