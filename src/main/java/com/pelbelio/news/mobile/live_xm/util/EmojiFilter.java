/*
 * Input filter that strips from typed or pasted text every char outside a fixed allow-list of
 * UTF-16 ranges, which removes emoji among others. filter walks the inserted range, keeps allowed
 * chars, and drops excluded ones together with a completing low surrogate. It returns the kept
 * text, and keeps the styling only when nothing was removed.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 用于过滤一些EditText输入内容
 */
public class EmojiFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        StringBuffer buffer = new StringBuffer();

        // Only the chars from start to end are new; dest and its replaced range are not consulted.
        for (int i = start; i < end; i++) {

            char codePoint = source.charAt(i);

            if (!getIsEmoji(codePoint)) {

                buffer.append(codePoint);

            } else {

                // The skip also drops the following char when it completes a surrogate pair, so
                // both halves go together. A single excluded char is removed alone.
                if (Character.isHighSurrogate(codePoint) && i + 1 < end
                        && Character.isLowSurrogate(source.charAt(i + 1))) {
                    i++;
                }

                continue;

            }

        }

        CharSequence cs;

        // A new sequence is returned even when nothing changed, so the inserted text is always
        // replaced, at worst by an equal copy.
        if (source instanceof Spanned && buffer.length() == end - start) {

            SpannableString ss = new SpannableString(buffer);

            // Spans keep their source offsets, so they are copied only when no chars were
            // removed.
            TextUtils.copySpansFrom((Spanned) source, start, end, null, ss, 0);

            cs = ss;

        } else {

            cs = buffer;

        }

        return cs;
    }

    /**
     * Returns true for any char that falls in no listed range. Surrogates 0xD800 to 0xDFFF fall in
     * none, so every supplementary character, including emoji in those planes, is excluded. Some
     * ASCII symbols are excluded too, such as ';' (0x3B) through '?' (0x3F), while 'A' (0x41) and
     * CJK ideographs within 0x32A0 to 0xD7FF are kept.
     */
    public boolean getIsEmoji(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||

                ((codePoint >= 0x20) && (codePoint <= 0x29)) ||
                ((codePoint >= 0x2A) && (codePoint <= 0x3A)) ||
                ((codePoint >= 0x40) && (codePoint <= 0xA8)) ||
                ((codePoint >= 0xAF) && (codePoint <= 0x203B)) ||
                ((codePoint >= 0x203D) && (codePoint <= 0x2048)) ||
                ((codePoint >= 0x2050) && (codePoint <= 0x20E2)) ||
                ((codePoint >= 0x20E4) && (codePoint <= 0x2100)) ||
                ((codePoint >= 0x21AF) && (codePoint <= 0x2300)) ||
                ((codePoint >= 0x23FF) && (codePoint <= 0x24C1)) ||
                ((codePoint >= 0x24C3) && (codePoint <= 0x2500)) ||
                ((codePoint >= 0x2800) && (codePoint <= 0x2933)) ||
                ((codePoint >= 0x2936) && (codePoint <= 0x2AFF)) ||
                ((codePoint >= 0x2C00) && (codePoint <= 0x3029)) ||
                ((codePoint >= 0x3031) && (codePoint <= 0x303C)) ||
                ((codePoint >= 0x303E) && (codePoint <= 0x3296)) ||
                ((codePoint >= 0x32a0) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFE0e)) ||
                ((codePoint >= 0xFE10) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }
}
