// Stand-in for AutoFitTextView's AutoResizeTextView (com.lb.auto_fit_textview), which no registry
// serves: a TextView that shrinks its text size (down to a minimum) until the text fits its width
// and height, as gsEditComboBox uses it.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;
    private final float mMinTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        adjust();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjust();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjust();
    }

    private void adjust() {
        if (mMaxTextSize == 0) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        Rect bounds = new Rect();
        while (size > mMinTextSize) {
            paint.setTextSize(size);
            paint.getTextBounds(text, 0, text.length(), bounds);
            float lineHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
            if (paint.measureText(text) <= width && lineHeight <= height) {
                break;
            }
            size -= 1;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
    }
}
