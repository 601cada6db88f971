/*
 * Tab view for a TabPageIndicator, built around a child TextView with id text1. init stores the
 * parent, text and index, and picks a background drawable from the colour scheme and the selected
 * state. It sets up the text layout only on the first call, then applies the typeface and colour
 * on every call. setSioSelected stores the new state and reruns init with the stored values.
 * onMeasure limits the width to the parent's mMaxTabWidth, so init must run before the first
 * measure or dpToPx call, because mParent is only set there.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;

public class TabView extends LinearLayout {

    private int mIndex;
    private int mTextMaxLines = 3;
    private TabPageIndicator mParent;
    private String mText;
    private boolean mTextScroll = false;
    private boolean mIsSelected = false;
    private boolean mAlreadyInitialized = false;
    private pEnum.ColorDominant mColorDominant = pEnum.ColorDominant.blue;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The global colour replaces the blue default at construction, so only a later
        // setColorDominant call can override it.
        mColorDominant = psCommon.currentPragma.COLORDOMINANT;
    }

    public void setTextMaxLines(int value) {
        mTextMaxLines = value;
    }

    public void setTextScroll(boolean value) {
        mTextScroll = value;
    }

    public void setColorDominant(pEnum.ColorDominant value) {
        mColorDominant = value;
    }

    /**
     * Delegates to the parent indicator, so it fails if init has not yet set mParent.
     */
    public int dpToPx(int dp){
        return mParent.dpToPx(dp);
    }

    public void init(TabPageIndicator parent, String text, int index) {
        mParent = parent;
        mIndex = index;
        mText = text;

        // A colour outside these three cases leaves whatever background the view already had.
        switch (mColorDominant) {
            case blue:
                if (mIsSelected)
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue_selected);
                else
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_blue);
                break;
            case green:
                if (mIsSelected)
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green_selected);
                else
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_green);
                break;
            case orange:
                if (mIsSelected)
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange_selected);
                else
                    setBackgroundResource(R.drawable.vpi__tab_indicator_v2_orange);
                break;
        }

        TextView textView = (TextView) findViewById(android.R.id.text1);

        // Line count, marquee and size are applied only on the first init, so setTextMaxLines and
        // setTextScroll have no effect once the tab has been initialised; later calls from
        // setSioSelected only restyle.
        if (!mAlreadyInitialized) {

            if(mTextScroll) {
                textView.setMaxLines(1);
                textView.setSingleLine(true);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMarqueeRepeatLimit(-1);
                textView.setHorizontallyScrolling(true);
                // A MARQUEE ellipsis only scrolls while the TextView is selected, and -1 makes it
                // repeat without limit.
                textView.setSelected(true);
            }else {
                textView.setMaxLines(mTextMaxLines);
                textView.setSingleLine(false);
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mAlreadyInitialized = true;
        }

        if(mIsSelected){
            textView.setTypeface(psCommon.tf_Bold);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_selected));
        }
        else {
            textView.setTypeface(psCommon.tf_Normal);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_no_selected));
        }

        // Each init call installs a fresh listener that replaces the old one; a tap on the text is
        // forwarded as a click on the whole tab.
        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                View view = (View)v.getParent();
                TabView.this.performClick();
            }
        });
        // The text argument is written only when pBasics.isNotNullAndEmpty rejects the current
        // text, so a label that is already shown is not replaced on re-init.
        if (!pBasics.isNotNullAndEmpty(textView.getText().toString())) {
            textView.setText(text);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view measures normally first, and remeasures at exactly the limit only if it came
        // out wider; a limit of 0 or less disables this. For example, with a limit of 200, a width
        // of 260 is remeasured to 200 and a width of 150 stays as it is.
        if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setSioSelected(boolean value) {

        // Reuses the values stored by the first init; calling this before init passes a null
        // parent and text.
        mIsSelected = value;
        init(mParent, mText, mIndex);
    }
}
