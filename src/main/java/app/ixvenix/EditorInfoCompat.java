/*
 * Stores the text around the cursor and the selection bounds in an EditorInfo's extras bundle,
 * under three fixed keys an input method can read back.
 */
package app.ixvenix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

@SuppressLint("PrivateConstructorForUtilityClass")
public final class EditorInfoCompat {
    public static void setSurroundingText(
            EditorInfo editorInfo,
            CharSequence surroundingText,
            int selectionStart,
            int selectionEnd) {
        // A fresh EditorInfo can have no extras bundle, so one is created here and the puts below
        // work on any input.
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }

        // The text is copied into a SpannableStringBuilder, so later edits to the caller's object
        // don't reach the stored value. A null text is stored as null.
        SpannableStringBuilder surroundingSpannedText =
                surroundingText != null ? new SpannableStringBuilder(surroundingText) : null;

        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", surroundingSpannedText);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionStart);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }
}
