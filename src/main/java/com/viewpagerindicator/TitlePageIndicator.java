package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip above a ViewPager with the titles of the current page and its neighbours, and a footer
 * line with an indicator (triangle or underline) under the current title. Titles come from an
 * adapter that is a TitleProvider (else from PagerAdapter.getPageTitle). setViewPager takes over the
 * pager's page-change listener and forwards every event to the one given with
 * setOnPageChangeListener.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public enum IndicatorStyle {
        None, Triangle, Underline
    }

    private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFooterLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFooterIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mColorText = Color.GRAY;
    private int mColorSelected = Color.BLACK;
    private boolean mBoldSelected = false;
    private float mFooterLineHeight;
    private float mFooterIndicatorHeight;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.None;
    private final float mPadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPadding = 8 * density;
        mFooterLineHeight = density;
        mFooterIndicatorHeight = 3 * density;
        mPaintText.setTextSize(15 * density);
        mPaintFooterLine.setStyle(Paint.Style.FILL);
        mPaintFooterIndicator.setStyle(Paint.Style.FILL);
        setFooterColor(Color.BLACK);
    }

    public void setFooterColor(int color) {
        mPaintFooterLine.setColor(color);
        mPaintFooterIndicator.setColor(color);
        invalidate();
    }

    public void setFooterLineHeight(float height) {
        mFooterLineHeight = height;
        invalidate();
    }

    public void setFooterIndicatorHeight(float height) {
        mFooterIndicatorHeight = height;
        invalidate();
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mFooterIndicatorStyle = style;
        invalidate();
    }

    public void setTextColor(int color) {
        mColorText = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mColorSelected = color;
        invalidate();
    }

    public void setSelectedBold(boolean bold) {
        mBoldSelected = bold;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mPaintText.setTypeface(typeface);
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        if (mViewPager == null) return 0;
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private String getTitle(int position) {
        PagerAdapter adapter = mViewPager.getAdapter();
        CharSequence title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(position) : adapter.getPageTitle(position);
        return title == null ? "" : title.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float width = getWidth();
        float height = getHeight();
        float textY = mPadding - mPaintText.ascent();
        float center = width / 2f;

        float selLeft = 0, selRight = 0;
        for (int i = Math.max(0, mCurrentPage - 1); i <= Math.min(count - 1, mCurrentPage + 1); i++) {
            String title = getTitle(i);
            boolean selected = i == mCurrentPage;
            mPaintText.setFakeBoldText(selected && mBoldSelected);
            mPaintText.setColor(selected ? mColorSelected : mColorText);
            float w = mPaintText.measureText(title);
            float left;
            if (selected) {
                left = center - w / 2f;
                selLeft = left;
                selRight = left + w;
            } else if (i < mCurrentPage) {
                left = mPadding;
            } else {
                left = width - w - mPadding;
            }
            canvas.drawText(title, left, textY, mPaintText);
        }

        canvas.drawRect(0, height - mFooterLineHeight, width, height, mPaintFooterLine);
        switch (mFooterIndicatorStyle) {
            case Triangle:
                Path path = new Path();
                path.moveTo(center, height - mFooterLineHeight - mFooterIndicatorHeight);
                path.lineTo(center + mFooterIndicatorHeight, height - mFooterLineHeight);
                path.lineTo(center - mFooterIndicatorHeight, height - mFooterLineHeight);
                path.close();
                canvas.drawPath(path, mPaintFooterIndicator);
                break;
            case Underline:
                canvas.drawRect(selLeft - mPadding, height - mFooterLineHeight - mFooterIndicatorHeight, selRight + mPadding, height - mFooterLineHeight, mPaintFooterIndicator);
                break;
            case None:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = (int) (mPaintText.descent() - mPaintText.ascent() + 2 * mPadding + mFooterLineHeight + mFooterIndicatorHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
