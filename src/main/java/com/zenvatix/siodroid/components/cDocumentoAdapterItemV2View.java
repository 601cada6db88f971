/*
 * Draws a row's three texts straight onto the canvas instead of using child views. The texts are
 * the quantity-and-price line at the upper left, the article name at the lower left and a large
 * right-aligned total. Setters store the strings and invalidate. onSizeChanged scales every font
 * to the view's height, and onDraw trims the name so that it ends before the total.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;

public class cDocumentoAdapterItemV2View extends ViewGroup {

    private String line1;
    private String line2;
    private String line3;
    private boolean remark2 = false;
    int DEFCOLOR;
    int REMARKCOLOR;

    public void setLine1(String value){
        this.line1 = value;
        invalidate();
    }

    public void setLine2(String value){
        this.line2 = value;
        invalidate();
    }

    public void setLine3(String value){
        this.line3 = value;
        invalidate();
    }

    /**
     * When set, the name line is drawn in blue instead of the default grey.
     */
    public void setRemark2(Boolean value){
        this.remark2 = value;
        invalidate();
    }

    public void setLine(String value1, String value2, String value3, Boolean valueremark2){
        this.line1 = value1;
        this.line2 = value2;
        this.line3 = value3;

        this.remark2 = valueremark2;

        invalidate();
    }

    private Paint mTextPaintLine1;
    private Paint mTextPaintLine2;
    private Paint mTextPaintLine3;

    private int currentWidth = 0;
    private int currentHeight = 0;

    public cDocumentoAdapterItemV2View(Context context) {
        super(context);

        // ViewGroup skips onDraw by default, so drawing must be enabled for the texts to appear.
        setWillNotDraw(false);

        Init();
    }

    public cDocumentoAdapterItemV2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);

        Init();
    }

    /**
     * Empty because the texts are painted and there are no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * These sizes (20, 20, 40) hold only until the first onSizeChanged, which replaces them with
     * height-based sizes.
     */
    private void Init() {
        DEFCOLOR = Color.argb(255,96,96,96);
        REMARKCOLOR = Color.BLUE;

        // Create our Paint and set its color
        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        mTextPaintLine1.setTextSize(20);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);

        // Create our Paint and set its color
        mTextPaintLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine2.setColor(DEFCOLOR);
        mTextPaintLine2.setTextSize(20);
        mTextPaintLine2.setTypeface(psCommon.tf_Bold);
        mTextPaintLine2.setTextAlign(Paint.Align.LEFT);

        // Create our Paint and set its color
        mTextPaintLine3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine3.setColor(DEFCOLOR);
        mTextPaintLine3.setTextSize(40);
        mTextPaintLine3.setTypeface(psCommon.tf_Bold);
        mTextPaintLine3.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (line1 == null)
        {
            line1 = "";
        }

        canvas.drawText(line1, 5, currentHeight/2 - (currentHeight/2 - mTextPaintLine1.getTextSize())/2.0F, mTextPaintLine1);

        if (remark2 == false)
            mTextPaintLine2.setColor(DEFCOLOR);
        else
            mTextPaintLine2.setColor(REMARKCOLOR);

        if (line2 == null)
        {
            line2 = "";
        }
        if (line3 == null) {
            line3 = "";
        }

        String LINE2 = line2;

        // Trim the name until it fits beside the total
        Rect bounds1 = new Rect();
        mTextPaintLine3.getTextBounds(line3, 0, line3.length(), bounds1);
        // Drops one trailing character at a time until the name's width plus the total's width
        // fits in the width minus 20. If nothing fits, the name becomes empty. Each pass measures
        // the text again.
        while(LINE2.length() > 0)
        {
            Rect bounds = new Rect();
            mTextPaintLine2.getTextBounds(LINE2, 0, LINE2.length(), bounds);

            if (bounds.width() + bounds1.width() <= this.currentWidth - 20)
                break;
            else
                LINE2 = LINE2.substring(0, LINE2.length() - 1);
        }

        // At height 60, the name's baseline is 60 - (30 - 20) / 2 - 5 = 50.
        canvas.drawText(LINE2, 5, currentHeight - (currentHeight/2 - mTextPaintLine2.getTextSize())/2.0F - 5, mTextPaintLine2);

        if (line3 == null) {
            line3 = "";
        }

        // Right-aligned at 5px from the right edge. At height 60 the font is 40, giving a baseline
        // of 30 + 20 - 5 = 45.
        canvas.drawText(line3, currentWidth - 5, 0 + currentHeight/2 + (mTextPaintLine3.getTextSize()/2) - 5, mTextPaintLine3);

        if (psCommon.isExtendedLog) {
            Log.d("cTicketAdapterItemV2View->onDraw()", "line1 value is: " + line1);
            Log.d("cTicketAdapterItemV2View->onDraw()", "line3 value is: " + line3);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.currentWidth = w;
        this.currentHeight = h;
        if (mTextPaintLine1 != null) {
            mTextPaintLine1.setTextSize(h / 3.0F);
        }
        if (mTextPaintLine2 != null) {
            mTextPaintLine2.setTextSize(h / 3.0F);
        }
        if (mTextPaintLine3 != null)
            mTextPaintLine3.setTextSize(h / 1.5F);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
