/*
 * Shows one product in a LinearLayout inflated from the ucell layout, and offers static helpers
 * that copy a CellStyle's colours and sizes onto any view. create inflates a cell, picks its
 * orientation from the layout type and paints the kind-1 background for the variant. bind then
 * fills the image, name and price, styling both texts as kind 1. Both read the shared style from
 * AppState, so it must be loaded before a cell is made.
 */
package mobi.jalvato.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.jalvato.android.u788525.R;

/**
 * A product cell (layout ucell), and the helpers that apply a CellStyle to views.
 */
public class UCell extends LinearLayout {

    /**
     * The inflater needs this two-argument constructor to build this class from the ucell layout.
     */
    public UCell (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the kind's background; variant 1 takes the alternate one.
     */
    public static void applyCell (View view, CellStyle style, int kind, int variant) {
        view.setBackgroundColor(style.getBackground(kind, variant));
    }

    /**
     * Applies the kind's text colour and size.
     */
    public static void applyCellStyle (TextView view, CellStyle style, int kind) {
        view.setTextColor(style.getTextColor(kind));
        // Sizes are in scaled pixels, so the user's font scale applies: a size of 16 becomes 16sp,
        // not 16 raw pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getSize(kind));
    }

    /**
     * Sets the text unless it is null, styles the view and shows it.
     */
    public static void styleText (TextView view, CellStyle style, int kind, CharSequence text) {
        if (text != null)
            view.setText(text);
        applyCellStyle(view, style, kind);
        // The view is shown unconditionally, so a view hidden in the layout becomes visible even
        // when text is null and its old text stays.
        view.setVisibility(View.VISIBLE);
    }

    public static void styleInput (EditText input, CellStyle style, int kind) {
        applyCellStyle(input, style, kind);
    }

    public static void styleLayout (View layout, CellStyle style, int kind, int variant) {
        applyCell(layout, style, kind, variant);
    }

    public static void bindAdapter (AbsListView view, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        view.setAdapter(adapter);
        view.setOnItemClickListener(listener);
    }

    /**
     * Product images take a third of the screen's width, in a square.
     */
    public static int getImageWidth () {
        // Uses the whole display's metrics, not the activity window. On a 1080-pixel-wide screen
        // this gives 360, and integer division drops any remainder.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 3;
    }

    public static int getImageHeight () {
        return getImageWidth();
    }

    public static UCell create (Activity activity, ViewGroup parent, int layoutType, int variant) {
        // With attachToRoot false, parent only supplies layout params, and the caller must add the
        // cell itself. The cast holds only while ucell's root is a UCell.
        UCell cell = (UCell) activity.getLayoutInflater().inflate(R.layout.ucell, parent, false);
        // Layout type 2 stacks image over text; any other value, including 1, lays them side by
        // side.
        cell.setOrientation(layoutType == 2 ? VERTICAL : HORIZONTAL);
        applyCell(cell, AppState.getInstance().getCellStyle(), 1, variant);
        return cell;
    }

    /**
     * Shows the product's image, at most height pixels high, its name and its price.
     */
    public void bind (ProductInfo product, int index, Bitmap image, int height) {
        ImageView imageView = (ImageView) findViewById(R.id.ucell_image);
        // setMaxHeight takes effect only with adjustViewBounds on, which also keeps the image's
        // aspect ratio within that height.
        imageView.setMaxHeight(height);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(image);
        CellStyle style = AppState.getInstance().getCellStyle();
        styleText((TextView) findViewById(R.id.ucell_title), style, 1, product.getName());
        styleText((TextView) findViewById(R.id.ucell_text), style, 1, product.getPrice());
    }
}
