/*
 * Draws a single text line directly on the canvas, in grey or, when remark1 is set, in blue. The
 * font size follows the view's height, and onDraw paints the stored string vertically centred at
 * 5px from the left.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;

public class cDocumentoAdapterItemV2ViewItem extends ViewGroup {

    private String line1;
    int DEFCOLOR;
    int REMARKCOLOR;
    private boolean remark1;

    public void setLine1(String value){
        this.line1 = value;
        invalidate();
    }

    public void setRemark1(boolean value){
        this.remark1 = value;
        invalidate();
    }

    public void setLine(String value1, boolean valueremark1){
        this.line1 = value1;

        this.remark1 = valueremark1;

        invalidate();
    }

    private Paint mTextPaintLine1;

    private int currentWidth = 0;
    private int currentHeight = 0;

    public cDocumentoAdapterItemV2ViewItem(Context context) {
        super(context);

        // Without this, ViewGroup would skip onDraw and nothing would be painted.
        setWillNotDraw(false);

        Init();
    }

    public cDocumentoAdapterItemV2ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);

        Init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    private void Init() {
        DEFCOLOR = Color.argb(255,96,96,96);
        REMARKCOLOR = Color.BLUE;

        // Create our Paint and set its color
        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        mTextPaintLine1.setTextSize(20);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTextPaintLine1 != null) {
            if (!remark1)
                mTextPaintLine1.setColor(DEFCOLOR);
            else
                mTextPaintLine1.setColor(REMARKCOLOR);

            // Any exception from drawText is swallowed, so a failing draw leaves the row blank
            // instead of crashing.
            try {
                // Baseline is half the height plus half the font size. At height 36, the font is
                // 20 and the baseline is 18 + 10 = 28.
                canvas.drawText(line1, 5, currentHeight / 2 + (mTextPaintLine1.getTextSize() / 2), mTextPaintLine1);
            }
            catch(Exception ex)
            {
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.currentWidth = w;
        this.currentHeight = h;
        if (mTextPaintLine1 != null) {
            // Replaces the initial size of 20 with the height divided by 1.8, so the text grows
            // with the row.
            mTextPaintLine1.setTextSize(h / 1.8F);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
