/*
 * TextWatcher that rewrites an Editable after each change to lay the digits it holds into a mask.
 * afterTextChanged strips every non-digit, rebuilds the text and replaces the whole content. The
 * formatting flag stops that replace, which fires the watcher again, from recursing.
 */
package mobi.jalvato.android.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats typed digits by a mask: each '#' takes a digit, other characters are put in between.
 * E.g. "##/##" turns 0729 into 07/29.
 */
public class MaskTextWatcher implements TextWatcher {
    private final String mask;
    private boolean formatting = false;

    public MaskTextWatcher (String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged (Editable s) {
        if (formatting)
            return;
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder text = new StringBuilder();
        // Digits beyond the mask's '#' count are dropped: with "##/##", typing 07295 gives 07/29.
        // No digits gives an empty text.
        int next = 0;
        // A mask character is put in only before a digit, so deleting never gets stuck on one.
        for (int i = 0; i < mask.length() && next < digits.length(); i++)
            text.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
        // The replace runs only when the text is not already in shape.
        if (!text.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
        }
    }
}
