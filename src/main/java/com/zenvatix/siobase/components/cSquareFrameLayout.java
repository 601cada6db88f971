package com.zenvatix.siobase.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is always as tall as it is wide (for square image frames in grids).
 */
public class cSquareFrameLayout extends FrameLayout {

    public cSquareFrameLayout(Context context) {
        super(context);
    }

    public cSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cSquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the width decides both sides
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
