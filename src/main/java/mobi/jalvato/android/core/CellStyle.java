/*
 * Reads per-kind display settings from a JSON style section and falls back to fixed defaults at
 * every level. A null section, a missing kind or a missing key each give the default colour,
 * background or size. Kinds are looked up by their number as a string key.
 */
package mobi.jalvato.android.core;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A style section of the definition. Each kind (1 text, 2 header, 6 button) has a text colour,
 * a background, an alternate background for variant 1 and a text size.
 */
public class CellStyle {
    private final JSONObject section;

    CellStyle (JSONObject section) {
        this.section = section == null ? new JSONObject() : section;
    }

    private JSONObject kind (int kind) {
        JSONObject style = section.optJSONObject(String.valueOf(kind));
        return style == null ? new JSONObject() : style;
    }

    public int getTextColor (int kind) {
        return Color.parseColor(kind(kind).optString("color", "#212121"));
    }

    public int getBackground (int kind, int variant) {
        String background = kind(kind).optString("background", "#FFFFFF");
        // Variant 1 falls back to the plain background when no alternate is given, so a kind with
        // only "background" paints both variants the same.
        if (variant == 1)
            background = kind(kind).optString("alternate_background", background);
        return Color.parseColor(background);
    }

    public int getSize (int kind) {
        return kind(kind).optInt("size", 16);
    }
}
