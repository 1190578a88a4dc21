/*
 * Upper-cases typed or pasted text and strips every ' ' character from it before it reaches the
 * field, keeping any spans the text carries.
 */
package app.login2;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;

public class UpperCaseNoSpaceFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Convert to uppercase
            CharSequence upperCased = new InputFilter.AllCaps().filter(source, start, end, dest, dstart, dend);
            // Under the InputFilter contract null means no change, so the source is used as it is.
            if (upperCased == null) {
                upperCased = source;
            }

            // Prepare SpannableStringBuilder to modify the string
            SpannableStringBuilder workingSpanned = new SpannableStringBuilder(upperCased);

            // Preserve the original spans while modifying the string
            if (upperCased instanceof Spanned) {
                Spanned spannedUCSequence = (Spanned) upperCased;
                Object[] spans = spannedUCSequence.getSpans(0, upperCased.length(), Object.class);
                if (spans != null) {
                    for (Object span : spans) {
                        workingSpanned.setSpan(span,
                                spannedUCSequence.getSpanStart(span),
                                spannedUCSequence.getSpanEnd(span),
                                spannedUCSequence.getSpanFlags(span));
                    }
                }
            }

            // Collect the positions of spaces, last first
            ArrayList<Integer> indexesToRemove = new ArrayList<>();
            // Scans from the end so the list holds indices in descending order, and deleting later
            // positions first leaves earlier indices valid; for "A B C" it removes index 3 and
            // then 1, giving "ABC".
            for (int i = workingSpanned.length() - 1; i >= 0; i--) {
                char currentChar = workingSpanned.charAt(i);
                if (currentChar == ' ') {
                    indexesToRemove.add(i);
                }
            }

            // Apply removal and return the cleaned result
            for (Integer index : indexesToRemove) {
                workingSpanned.delete(index, index + 1);
            }

            // Returned as the replacement for the inserted range; pasting only spaces returns an
            // empty builder, so nothing is inserted.
            return workingSpanned;
    }
}
