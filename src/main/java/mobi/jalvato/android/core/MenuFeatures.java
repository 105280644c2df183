/*
 * Reads the share and info texts once from the features object. A null object or a missing key
 * gives an empty text, and each has method reports only a non-empty text, so an empty value also
 * turns the feature off.
 */
package mobi.jalvato.android.core;

import org.json.JSONObject;

/**
 * The definition's features: the share and info texts, each empty when not offered.
 */
public class MenuFeatures {
    private final String shareText;
    private final String infoText;

    MenuFeatures (JSONObject features) {
        shareText = features == null ? "" : features.optString("share");
        infoText = features == null ? "" : features.optString("info");
    }

    public boolean hasShare () {
        return shareText.length() > 0;
    }

    public boolean hasInfo () {
        return infoText.length() > 0;
    }

    public String getShareText () {
        return shareText;
    }

    public String getInfoText () {
        return infoText;
    }
}
