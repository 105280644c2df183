/*
 * Pairs a menu entry's title with an icon file path and the product it sells. The icon is decoded
 * from disk anew on each getIcon call, and nothing is kept between calls.
 */
package mobi.jalvato.android.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import mobi.jalvato.android.util.BitmapUtils;

public class MenuItem {
    private final String title;
    private final String iconPath;
    private final ProductInfo product;

    MenuItem (String title, String iconPath, ProductInfo product) {
        this.title = title;
        this.iconPath = iconPath;
        this.product = product;
    }

    public String getTitle () {
        return title;
    }

    public ProductInfo getProduct () {
        return product;
    }

    /**
     * The icon file as a size x size drawable, with its bounds set, or null when it does not load.
     */
    public Drawable getIcon (Resources resources, int size) {
        // An empty path skips the decode, and a file that fails to decode also ends in a null
        // return.
        Bitmap bmp = iconPath.length() > 0 ? BitmapUtils.loadBitmap(iconPath) : null;
        if (bmp == null)
            return null;
        Drawable icon = new BitmapDrawable(resources, bmp);
        // Bounds must be set because a drawable without them draws nothing as a TextView compound
        // drawable. A size of 48 gives a 48x48 box whatever the bitmap's own size.
        icon.setBounds(0, 0, size, size);
        return icon;
    }
}
