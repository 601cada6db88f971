/*
 * Draws one line of text, vertically centred, directly on the canvas of a childless ViewGroup.
 * setLine, setLine1 and setRemark1 store the text and flag and request a redraw. onSizeChanged
 * derives the text size from the height, which onDraw then uses for the text position and colour.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.psCommon;

public class cTicketAdapterItemV2ViewItem extends ViewGroup {

    private String line1;
    /**
     * Chosen in onDraw: false paints the text in DEFCOLOR, true in REMARKCOLOR.
     */
    private boolean remark1;

    public void setLine1(String l) {
        line1 = l;
        invalidate();
    }

    public void setRemark1(boolean r){
        remark1 = r;
        invalidate();
    }

    public void setLine(String l, boolean r) {
        line1 = l;
        remark1 = r;
        invalidate();
    }

    public cTicketAdapterItemV2ViewItem(Context context) {
        super(context);
        // Clearing this flag lets a ViewGroup run onDraw.
        setWillNotDraw(false);
        Init();
    }

    public cTicketAdapterItemV2ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        Init();
    }

    private Paint mTextPaintLine1;

    int DEFCOLOR;
    int REMARKCOLOR;

    private int currentWidth = 0;
    private int currentHeight = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private void Init(){
        DEFCOLOR                  = Color.argb(255,  96,  96,  96); //Gray 3
        REMARKCOLOR               = Color.BLUE; //Remarco

        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        mTextPaintLine1.setTextSize(20f);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw Line1
        if (mTextPaintLine1 != null) {

            // The colour is set again on every draw, so toggling remark1 takes effect on the next
            // invalidate.
            if(!remark1) mTextPaintLine1.setColor(DEFCOLOR);
            else mTextPaintLine1.setColor(REMARKCOLOR);
            // The baseline h/2 + size/2 roughly centres the glyphs; for h = 90 the size is 50 and
            // the baseline 70. Any exception from drawText is swallowed, so the draw pass carries
            // on.
            try {
                canvas.drawText(line1 , 5, (currentHeight / 2 + (mTextPaintLine1.getTextSize() / 2)), mTextPaintLine1);
            }
            catch (Exception ex) {
                //Si no hay texto no se dibuja nada
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The text size is the height divided by 1.8, so 90 px gives a size of 50.
        currentWidth = w;
        currentHeight = h;

        //Tamaño de texto en relacion a la altura de la vista
        if (mTextPaintLine1 != null)
            mTextPaintLine1.setTextSize(h / 1.8f);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
