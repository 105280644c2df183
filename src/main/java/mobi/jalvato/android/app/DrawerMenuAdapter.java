/*
 * Supplies the rows of a drawer list: first every menu item held by AppState, then a short tail of
 * extra entries picked once in the constructor. A position below AppState's item count maps to a
 * menu item, and any higher position indexes extraItems, so getCount is the sum of the two. Each
 * row is one TextView with a left compound icon, reused when the list recycles a view and styled
 * by UCell.applyCell with AppState's cell text settings. Because the extras are fixed at
 * construction, a change in features or customer status only shows once a new adapter is built.
 */
package mobi.jalvato.android.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.jalvato.android.checkout.CustomerStorage;
import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.core.MenuFeatures;
import mobi.jalvato.android.core.MenuItem;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.u788525.R;

class DrawerMenuAdapter extends BaseAdapter {

    final UMainActivity activity;
    /**
     * Extra row codes in display order; they are added only in the constructor.
     */
    private ArrayList<Integer> extraItems = new ArrayList<Integer> ();

    public DrawerMenuAdapter(UMainActivity activity) {
        super();
        this.activity = activity;
        MenuFeatures features = AppState.getInstance ().getFeatures();
        // 1 = share, 2 = info, 3 = exit
        if (features != null && features.hasShare())
            extraItems.add (1);
        if (features != null && features.hasInfo ())
            extraItems.add (2);
        // The exit entry depends on the customer check, not on the menu features. The adds run in
        // a fixed order, so with info enabled and a customer present the list is [2, 3].
        if (CustomerStorage.isCustomer (activity.getApplicationContext ()))
            extraItems.add (3);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the rows this adapter
     * reports.
     */
    public ArrayList <Integer> getExtraItems () {
        return extraItems;
    }

    @Override
    public int getCount() {
        // For example, 5 menu items plus share and exit give 7 rows, and positions 5 and 6 are the
        // extras.
        return AppState.getInstance().getItemCount() + extraItems.size ();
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
        TextView itemView;

        // A recycled view is cast straight to TextView, which holds because this adapter only ever
        // creates TextView rows.
        if (convertView != null) {
            itemView = (TextView) convertView;
        } else {
            itemView = new TextView(activity, null, R.attr.uniMMItem);
        }

        Drawable itemIcon;
        String itemTitle;
        int itemCount = AppState.getInstance().getItemCount();

        // With 5 menu items, position 6 falls to the else branch and reads extraItems.get(1).
        if (position < itemCount) {
            MenuItem item = appState.getMenuItem(position);
            itemIcon = item.getIcon(activity.getResources(), activity.getResources().getDimensionPixelSize(R.dimen.mm_icon_size));
            itemTitle = item.getTitle();
        }
        else {
            int iconId;
            int drawableSize = activity.getResources().getDimensionPixelSize(R.dimen.mm_icon_size);
            switch (extraItems.get(position - itemCount)) {
                case 1:
                    iconId = R.drawable.ic_drawer_share;
                    itemTitle = activity.getString(R.string.lbl_share);
                    break;
                case 2:
                    iconId = R.drawable.ic_drawer_info;
                    itemTitle = activity.getString(R.string.lbl_info);
                    break;

                case 3:
                    iconId = R.drawable.ic_drawer_exit;
                    itemTitle = activity.getString(R.string.lbl_exit);
                    break;

                default:
                    iconId = R.drawable.ic_launcher;
                    itemTitle = "Default Value";
                    break;
            }
            // A drawable from getDrawable carries no bounds, and setCompoundDrawables needs them,
            // so the next line sets a square of the menu icon size. Menu items get their size
            // through getIcon instead.
            itemIcon = activity.getResources().getDrawable(iconId);
            itemIcon.setBounds(0, 0, drawableSize, drawableSize);
        }

        itemView.setCompoundDrawables(itemIcon, null, null, null);
        itemView.setText(itemTitle);

        // Styling is applied on every bind, so a recycled view picks up the current cell text
        // settings.
        UCell.applyCell (itemView, appState.getCellText(), 1, 0);
        return itemView;
    }
}
