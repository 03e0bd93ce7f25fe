package com.rensafen.indiafmradio.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number field within min..max: an edit whose result is not a whole number in that range
 * is refused.
 */
public class MinMaxFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int input = Integer.parseInt(result);
            if (input >= min && input <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number, so the edit is refused below.
        }
        return "";
    }
}
