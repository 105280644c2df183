/*
 * Holds one product's id, name, display price, local image file path and layout type. Only package
 * code can create one, since the constructor is package-private.
 */
package mobi.jalvato.android.core;

/**
 * A product sold through a menu item. The image is the downloaded file's path.
 */
public class ProductInfo {
    private final String productId;
    private final String name;
    private final String price;
    private final String imagePath;
    private final int layoutType;

    ProductInfo (String productId, String name, String price, String imagePath, int layoutType) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.imagePath = imagePath;
        this.layoutType = layoutType;
    }

    public String getProductId () {
        return productId;
    }

    public String getName () {
        return name;
    }

    public String getPrice () {
        return price;
    }

    /**
     * Returns the local file path given at construction, not a remote address.
     */
    public String getImageUrl () {
        return imagePath;
    }

    /**
     * 1 shows the product cell in a row, 2 stacks it.
     */
    public int getLayoutType () {
        return layoutType;
    }
}
