package com.rensafen.indiafmradio.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number field at most max: an edit whose result is not a whole number or passes max is
 * refused. The field's minimum is checked on save, so a number may be typed digit by digit.
 */
public class MinMaxFilter implements InputFilter {

    private final int max;

    public MinMaxFilter(String min, String max) {
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int input = Integer.parseInt(result);
            if (input <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number, so the edit is refused below.
        }
        return "";
    }
}
