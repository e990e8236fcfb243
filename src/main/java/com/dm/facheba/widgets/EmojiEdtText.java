/*
 * Appends one InputFilter to the ones already set; it scans each inserted text by code point and
 * drops those counted as emoji.
 */
package com.dm.facheba.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji: typed or pasted characters outside the Basic Multilingual Plane
 * and the dingbat/misc-symbol ranges are dropped. Filters set in the layout (e.g. maxLength) stay.
 */
public class EmojiEdtText extends EditText {

    public EmojiEdtText(Context context) {
        super(context);
        addEmojiFilter();
    }

    public EmojiEdtText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public EmojiEdtText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    private void addEmojiFilter() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int n = Character.charCount(cp);
                    // Counted as emoji: any character that needs a surrogate pair, U+2600 to
                    // U+27BF, variation selector-16 (U+FE0F) and the zero-width joiner (U+200D).
                    boolean emoji = n > 1 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D;
                    // The builder is made only at the first dropped code point, copying what came
                    // before it: for "a", then a surrogate-pair character, then "b", it starts as
                    // "a", later gets "b" appended, and the filter returns "ab".
                    if (emoji && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!emoji && kept != null) {
                        kept.appendCodePoint(cp);
                    }
                    i += n;
                }
                return kept; // null keeps the source as it is
            }
        };
        setFilters(filters);
    }
}
