/*
 * Adapts an InputFilter to two static InflateView routines, picking one by the mode fixed at
 * construction and passing the stored text plus every filter argument.
 */
package in.dortarix.hypersdk.core;

import android.text.InputFilter;
import android.text.Spanned;

public final class InflateViewInputFilter implements InputFilter {

    public final int mode;
    public final String text;

    public InflateViewInputFilter(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Mode 0 selects h; any other value, e.g. 1 or -1, selects j.
        switch (mode) {
            case 0: return InflateView.h(text, source, start, end, dest, dstart, dend);
            default: return InflateView.j(text, source, start, end, dest, dstart, dend);
        }
    }
}
