/*
 * Limits input by its size in GBK bytes rather than by characters. Each edit is trimmed so that
 * the existing text plus the inserted text fits within mMax bytes.
 */
package com.qihoo.lotterymate.view.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class LengthFilter implements InputFilter {

    private int mMax;

    public LengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // keep is the byte budget left for the insertion: mMax minus the current bytes, not
            // counting the span being replaced. With mMax 10, 8 bytes present and nothing
            // replaced, keep is 2.
            int keep = mMax - (dest.toString().getBytes("GBK").length
                    - dest.subSequence(dstart, dend).toString().getBytes("GBK").length);
            if (keep <= 0) {
                return "";
            } else if (keep >= source.toString().getBytes("GBK").length) {
                return null; // keep original
            } else {
                int abandon = 1;
                // Characters are dropped from the end of the insertion one at a time until its GBK
                // size fits keep.
                while (source.subSequence(start, end - abandon).toString().getBytes("GBK").length > keep) {
                    abandon++;
                }
                return source.subSequence(start, end - abandon);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
