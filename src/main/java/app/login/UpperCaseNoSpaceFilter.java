/*
 * An input filter that upper-cases inserted text with AllCaps, carries over its spans, and removes
 * every space before the text goes into the field. Because it always returns a new builder, every
 * edit is replaced by its result; for example, typing "a b" inserts "AB".
 */
package app.login;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;

public class UpperCaseNoSpaceFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int destStart, int destEnd) {
        // AllCaps is run on the same source range and destination that this filter received.
        CharSequence text = new InputFilter.AllCaps().
            filter(source, start, end, dest, destStart, destEnd);
        // AllCaps returns null when the source needs no change
        if (text == null) {
            text = source;
        }
        SpannableStringBuilder result = new SpannableStringBuilder(text);

        // Each span of the upper-cased text is set again on the builder at the same start, end and
        // flags.
        if (text instanceof Spanned) {
            Spanned spans = (Spanned) text;
            Object[] spanList = spans.getSpans(0, text.length(), Object.class);
            if (spanList != null) {
                for (Object span : spanList) {
                    result.setSpan(span, spans.getSpanStart(span),
                        spans.getSpanEnd(span), spans.getSpanFlags(span));
                }
            }
        }
        // drop every space, collected from the end so the indices stay valid
        ArrayList<Integer> spaceIndices = new ArrayList<>();
        // The scan runs backwards, so the indices are collected in descending order; for example
        // "A B C" gives [3, 1], and deleting index 3 and then index 1 leaves "ABC".
        for (int i = result.length() - 1; i >= 0; i--) {
            char[] c = new char[1];
            result.getChars(i, i + 1, c, 0);
            if (' ' == c[0]) {
                spaceIndices.add(i);
            }
        }
        for (Integer i : spaceIndices) {
            result.delete(i, i + 1);
        }
        // The result is never null, so the field always inserts this builder in place of the typed
        // range.
        return result;
    }
}
