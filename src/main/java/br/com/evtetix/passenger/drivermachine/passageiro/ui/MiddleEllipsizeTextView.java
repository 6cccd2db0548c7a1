/*
 * Middle-ellipsizes text that overflows a multi-line TextView. After the normal measure, it counts
 * the characters laid out in the visible lines. If the text is longer than that, it replaces the
 * text with a version that keeps the start and end and puts "..." in the middle. The trimmed text
 * is exactly the visible length.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

public class MiddleEllipsizeTextView extends AppCompatTextView {
    public MiddleEllipsizeTextView(Context context) {
        super(context);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final String RETICENCIAS = "...";
    private final int RETICENCIAS_LENGTH = RETICENCIAS.length();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Trimming only happens when maxLines is above 1, so single-line views keep the platform's
        // own ellipsizing.
        if (getMaxLines() > 1) {
            int origLength = getText().length();
            int visibleLength = getVisibleLength();
            if (origLength > visibleLength) {
                // Three characters are reserved for "...", so the trimmed text fits the visible
                // count exactly.
                int lengthToKeep = visibleLength - RETICENCIAS_LENGTH;
                setText(smartTrim(getText().toString(), lengthToKeep));
            }
        }
    }

    private String smartTrim(String text, int targetWidth) {
        if (text == null)
            return null;

        if (targetWidth < 1) {
            return text;
        }

        if (text.length() <= targetWidth) {
            return text;
        }

        if (targetWidth == 1) {
            return text.charAt(0) + RETICENCIAS;
        }

        // The removed span is centered on the text's midpoint. For a 10-character text and a
        // target of 6: mid=5, toRemove=4, left=2, right=2, giving
        // substring(0,3)+"..."+substring(7), 9 characters in all.
        int mid = (int) Math.ceil(text.length() / 2f);
        int toRemove = text.length() - targetWidth;
        int left = (int) Math.ceil(toRemove / 2f);
        int right = toRemove - left;
        return text.substring(0, mid - left) + RETICENCIAS + text.substring(mid + right);
    }

    private int getVisibleLength() {
        int start = getLayout().getLineStart(0);
        // The last visible line is the smaller of maxLines and the actual line count.
        int endLinhas = getMaxLines() > getLineCount() ? getLineCount() : getMaxLines();
        int end = 0;
        try {
            end = getLayout().getLineEnd(endLinhas - 1);
        } catch (Exception e) {
            CrashUtil.logException(new Exception("Falha ao obter LineEnd: " + e));
            CrashUtil.log("MaxLines: " + getMaxLines());
            CrashUtil.log("LineCount: " + getLineCount());
            CrashUtil.log("Texto: " + getText().toString());
            return getText().toString().length();
        }
        return getText().toString().substring(start, end).length();
    }
}
