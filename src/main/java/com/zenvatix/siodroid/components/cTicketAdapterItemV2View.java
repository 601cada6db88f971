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

public class cTicketAdapterItemV2View extends ViewGroup {

    private String line1;
    private String line2;
    private String line3;
    private boolean remark2 = false;

    public void setLine1(String l) {
        line1 = l;
        invalidate();
    }

    public void setLine2(String l) {
        line2 = l;
        invalidate();
    }

    public void setLine3(String l) {
        line3 = l;
        invalidate();
    }

    /**
     * Unboxes the Boolean, so a null argument throws here rather than at draw time.
     */
    public void setRemark2(Boolean l) {
        remark2 = l;
        invalidate();
    }

    /**
     * Sets all three lines and the remark flag with a single invalidate instead of four.
     */
    public void setLine(String l,String n,String p,Boolean l2) {
        line1 = l;
        line2 = n;
        line3 = p;
        remark2 = l2;
        invalidate();
    }

    public cTicketAdapterItemV2View(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        Init();
    }

    public cTicketAdapterItemV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        Init();
    }

    private Paint mTextPaintLine1;
    private Paint mTextPaintLine2;
    private Paint mTextPaintLine3;

    int DEFCOLOR;
    int DEFCOLORB;
    int REMARKCOLOR;

    private int currentWidth = 0;
    private int currentHeight = 0;

    /**
     * Left empty because the view has no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private void Init(){
        DEFCOLOR = Color.argb(255,  96,  96,  96); //Gray 3
        DEFCOLORB = Color.argb(255, 32, 32, 32);    //Gray 1 (Casi negro)
        REMARKCOLOR = Color.BLUE; //Remarco

        mTextPaintLine1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine1.setColor(DEFCOLOR);
        // The 20 and 40 sizes only hold until onSizeChanged sets sizes from the real height.
        mTextPaintLine1.setTextSize(20f);
        mTextPaintLine1.setTypeface(psCommon.tf_Normal);
        mTextPaintLine1.setTextAlign(Paint.Align.LEFT);

        mTextPaintLine2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine2.setColor(DEFCOLOR);
        mTextPaintLine2.setTextSize(20f);
        mTextPaintLine2.setTypeface(psCommon.tf_Bold);
        mTextPaintLine2.setTextAlign(Paint.Align.LEFT);

        mTextPaintLine3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintLine3.setColor(DEFCOLORB);
        mTextPaintLine3.setTextSize(40f);
        mTextPaintLine3.setTypeface(psCommon.tf_Bold);
        mTextPaintLine3.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (line1 == null) line1 = "";

        //Draw Line1
        canvas.drawText(line1, 5, ((currentHeight / 2)) - (currentHeight / 2 - mTextPaintLine1.getTextSize()) / 2, mTextPaintLine1);

        //Acortar Paint2 si es necesario para que no se solape con el Paint3
        if (!remark2) mTextPaintLine2.setColor(DEFCOLOR);
        else mTextPaintLine2.setColor(REMARKCOLOR);

        if(line2 == null) line2 = "";
        if(line3 == null) line3 = "";

        Rect boundsLine3 = new Rect();
        mTextPaintLine3.getTextBounds(line3, 0, line3.length(), boundsLine3);
        String LINE2 = line2;
        for (; LINE2.length() > 0; LINE2 = LINE2.substring(0, LINE2.length() - 1))
        {
            Rect boundsLine1 = new Rect();
            mTextPaintLine2.getTextBounds(LINE2, 0, LINE2.length(), boundsLine1);

            // The 20 px margin covers the 5 px insets on both sides plus a gap between the two
            // texts.
            if (boundsLine1.width() + boundsLine3.width() <= currentWidth - 20)
                break;
        }

        //Draw Line2
        canvas.drawText(LINE2, 5, currentHeight - ((currentHeight / 2 - mTextPaintLine2.getTextSize()) / 2)-5, mTextPaintLine2);

        if (line3 == null) line3 = "";
        canvas.drawText(line3, currentWidth - 5, (currentHeight / 2) + (mTextPaintLine3.getTextSize() / 2)-5, mTextPaintLine3);

        // Logging runs only when the shared extended-log flag is on.
        if( psCommon.isExtendedLog ){
            Log.d("cTicketAdapterItemV2View->onDraw()", "line1 value is: "+line1 );
            Log.d("cTicketAdapterItemV2View->onDraw()", "line3 value is: "+line3 );
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        currentWidth = w;
        currentHeight = h;

        //Tamaños de texto en relacion a la altura de la vista
        if (mTextPaintLine1 != null)
            mTextPaintLine1.setTextSize(h / 3f);

        if (mTextPaintLine2 != null)
            mTextPaintLine2.setTextSize(h / 3f);

        if (mTextPaintLine3 != null)
            mTextPaintLine3.setTextSize(h / 1.5f);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
