// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data-binding adapters
// library (not served here). Only setText, which the generated bindings call.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

public class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    /** Sets the text unless it is the same (so the cursor and spans are not reset). */
    public static void setText(TextView view, CharSequence text) {
        final CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return;
            }
        } else if (!mudou(text, oldText)) {
            return;
        }
        view.setText(text);
    }

    private static boolean mudou(CharSequence a, CharSequence b) {
        if ((a == null) != (b == null)) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return !a.toString().contentEquals(b);
    }
}
