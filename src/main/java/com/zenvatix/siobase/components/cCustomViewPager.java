package com.zenvatix.siobase.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be switched off (setPagingEnabled(false)); the
 * pages can still be changed with setCurrentItem, and the pages' own views still get touches.
 */
public class cCustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public cCustomViewPager(Context context) {
        super(context);
    }

    public cCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
