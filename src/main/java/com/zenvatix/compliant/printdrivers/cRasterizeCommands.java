/*
 * Turns a byte buffer of text lines with angle-bracket markup into printable pieces: a Bitmap for
 * each text line, the string "FEED" for blank lines, the tag string itself for the
 * predefined-image commands, and a byte[] for a rawdata block. A caller loads the bytes with
 * setCommandToProcess and keeps calling either processNextCommand (one CR LF line per call) or
 * processNextCommandGeneric (one text run or one tag per call) until isEnded is true. Alignment,
 * size, double width/height and colour set by tags persist across calls in the mLAST_* fields. The
 * constructor computes the pixel text sizes once by finding the size at which a printer-specific
 * number of monospace 'Z' columns fills mAreaWidth, and textAsBitmap uses those sizes for every
 * line.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.util.Arrays;

public class cRasterizeCommands {

    /**
     * Markup commands recognised in the print stream
     */

    String[] Commands = new String[] {
            "\r\n",
            "<printimagedefinednormal>",
            "<printimagedefineddwidth>",
            "<printimagedefineddheight>",
            "<printimagedefineddouble>",
            "<colorred>",
            "<colorblack>",
            "<inverted>",
            "<noinverted>",
            "<alignleft>",
            "<aligncenter>",
            "<alignright>",
            "<charsizefontlarge>",
            "<charsizefontsmall>",
            "<charsizenormalwidth>",
            "<charsizedoublewidth>",
            "<charsizenormalheight>",
            "<charsizedoubleheight>",
            "<leftmargin value=",                   //  : the value up to the closing '>' is skipped
            "<rawdata>",                            //  : <rawdata>data</rawdata>
    };

    /**
     * Processer variables
     */
    byte[] mCommandToProcess;

    /**
     * Text sizes computed for the printer width
     */
    private Float mST_COMPRESS;
    /**
     * Bold monospace size that fits the compressed column count; textAsBitmap uses it only as the
     * base for double-height small text, multiplied by mST_COMPRESS_2X.
     */
    private Float mST_COMPRESSBOLD;
    /**
     * A ratio, not a size: the size that fits the double-width compressed column count divided by
     * mST_COMPRESS. On mm80 the counts are 26 and 54, so with monospace widths growing with size
     * the ratio comes out near 54/26, about 2.08.
     */
    private Float mST_COMPRESS_2X;

    /**
     * Size at which COLUMNAS_NORMAL plain monospace characters fill mAreaWidth; used for large
     * text that is neither double width nor double height.
     */
    private Float mST_NORMAL;
    /**
     * Bold counterpart of mST_NORMAL, used as the base for double-height large text.
     */
    private Float mST_NORMALBOLD;
    /**
     * Ratio of the size fitting COLUMNAS_NORMAL_2X columns to mST_NORMAL; on mm80 that is roughly
     * 40/21, about 1.9.
     */
    private Float mST_NORMAL_2X;

    /**
     * Alignment kept between calls; getPaintAlign maps it to Paint.Align only for computing the x
     * position in textAsBitmap.
     */
    enum TextAlign {
        Left,
        Center,
        Right
    }

    /**
     * Pixel width of every bitmap produced and the target width for the size fitting, so it must
     * be positive: Bitmap.createBitmap rejects a zero width.
     */
    int mAreaWidth = 0;
    /**
     * Chooses the column counts in GenerateRealTextSizes.
     */
    pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;

    /**
     * FontSizeBig and FontSizeSmall act as tokens, not pixel sizes: textAsBitmap compares its size
     * argument to them with == to pick mST_NORMAL or mST_COMPRESS, and any other value leaves the
     * text size at 0.
     */
    Float FontSizeBig = (float) 20;
    Float FontSizeSmall = (float) 16;

    /**
     * The mLAST_* fields are the style carried from one call to the next, so a tag on one line
     * still applies to later lines until another tag changes it.
     */
    TextAlign mLAST_TEXT_ALIGN =TextAlign.Left;
    float mLAST_TEXT_SIZE = FontSizeBig;
    boolean mLAST_TEXT_SIZE_DOUBLE_WIDTH = false;
    boolean mLAST_TEXT_SIZE_DOUBLE_HEIGHT = false;
    int mLAST_TEXT_COLOR = Color.BLACK;

    /**
     * The two arguments must be stored before GenerateRealTextSizes runs, because it reads both
     * fields; with areaWidth of 0 or less every size falls back to 10 and both ratios to 1.
     */
    public cRasterizeCommands(int areaWidth, pEnum.PrinterWidth printerWidth) {
        mAreaWidth = areaWidth;
        mPrinterWidth = printerWidth;

        mLAST_TEXT_ALIGN = TextAlign.Left;
        mLAST_TEXT_SIZE = FontSizeBig;

        GenerateRealTextSizes();
    }
    /**********************************************************************
     * Get and proccess the commands, channging them into objects or bitmaps
     */

    /**
     * Set the pending command to process
     */
    public void setCommandToProcess(byte[] org){
        // The array is cloned, so later changes to the caller's array do not reach the pending
        // buffer; null becomes an empty buffer, which isEnded reports as finished.
        if (org!=null) mCommandToProcess = org.clone();
        else mCommandToProcess = new byte[0];
    }

    /**
     * Check the end of the print process
     */
    public boolean isEnded(){
        // The buffer becomes null when processNextCommandGeneric renders the last text, and empty
        // when processNextCommand consumes the last line.
        return (mCommandToProcess == null || mCommandToProcess.length <= 0);
    }

    /**
     * Process the next command in the stack and return the resulting object byte[] or bitmap in an object
     */
    public Object processNextCommand(){
        // Line-based path: takes the bytes up to the first CR LF, keeps the rest for the next
        // call, and hands the line to processNextCommand_internal.
        String mCadena = "";
        Object ReturnedObject = null;

        // Gives -1 when no CR LF pair exists, including when the buffer has fewer than two bytes.
        int indiceEndOfLine = indexOf(mCommandToProcess,new byte[] {13,10});

        try {
            // Decoded with the platform default charset. For "AB\r\nCD" the index is 2 and the
            // line is "AB".
            if (indiceEndOfLine>=0) mCadena = new String(Arrays.copyOfRange(mCommandToProcess,0,indiceEndOfLine));
            else mCadena = new String(mCommandToProcess);
        } catch (Exception e) {
            // On failure mCadena stays "", which processNextCommand_internal turns into "FEED".
            e.printStackTrace();
        }

        // Drops the line and its two-byte terminator. For "AB\r\nCD" (length 6) the index 2 is
        // below 5, so the copy starts at 4 and leaves "CD"; for "AB\r\n" the copy from 4 to 4
        // leaves an empty buffer. With no CR LF the whole buffer was the line, so it is emptied.
        if (indiceEndOfLine>=0 && indiceEndOfLine<mCommandToProcess.length-1) mCommandToProcess = Arrays.copyOfRange(mCommandToProcess,indiceEndOfLine+2,mCommandToProcess.length);
        else mCommandToProcess = new byte[0];

        ReturnedObject = processNextCommand_internal(mCadena);

        return ReturnedObject;
    }

    /**
     * Returns "FEED" for a blank line, a tag string for an image command, a byte[] for rawdata, or
     * a Bitmap of the remaining text; none of these branches leaves the result null.
     */
    protected Object processNextCommand_internal(String cadena){
        Object ReturnedObject = null;
        boolean isSpecificCommand = false;

        // Blank lines, as judged by pBasics.isNotNullAndEmpty, become a paper feed.
        if (!pBasics.isNotNullAndEmpty(cadena)) ReturnedObject = "FEED";
        else if (pBasics.isEquals("\r\n",cadena)) ReturnedObject = "FEED";
        else {
            // The image tags are tested in this order and the first match wins; the line's other
            // text is not rendered and the persisted style is left untouched.
            if (cadena.contains("<printimagedefinednormal>")) {
                cadena.replace("<printimagedefinednormal>", "");
                isSpecificCommand = true;
                // The tag itself is returned so the caller can act on the image command.
                ReturnedObject = "<printimagedefinednormal>";
            }else if (cadena.contains("<printimagedefineddwidth>")) {
                cadena.replace("<printimagedefineddwidth>", "");
                isSpecificCommand = true;
                ReturnedObject = "<printimagedefineddwidth>";
            }else if (cadena.contains("<printimagedefineddheight>")) {
                cadena.replace("<printimagedefineddheight>", "");
                isSpecificCommand = true;
                ReturnedObject = "<printimagedefineddheight>";
            }else if (cadena.contains("<printimagedefineddouble>")) {
                cadena.replace("<printimagedefineddouble>", "");
                isSpecificCommand = true;
                ReturnedObject = "<printimagedefineddouble>";
            }else{
                // Tags modify these local copies of the persisted style; they are written back at
                // the commit below only when the line is rendered as text or a feed.
                boolean mV_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
                boolean mV_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
                int mV_TEXT_COLOR = mLAST_TEXT_COLOR;
                TextAlign mV_ALIGN = mLAST_TEXT_ALIGN;
                float mV_TEXT_SIZE = mLAST_TEXT_SIZE;

                // Every tag is tested on its own, so several tags on one line combine. When
                // conflicting tags appear, the later test in this sequence wins wherever they sit
                // in the line: "<alignright>X<alignleft>" ends up Right. String.replace removes
                // every occurrence of the tag.
                if (cadena.contains("<colorred>")) {
                    mV_TEXT_COLOR = Color.RED;
                    cadena = cadena.replace("<colorred>","");
                }
                if (cadena.contains("<colorblack>")) {
                    mV_TEXT_COLOR = Color.BLACK;
                    cadena = cadena.replace("<colorblack>","");
                }
                // The inverted tags are stripped from the text but change no style.
                if (cadena.contains("<inverted>")) {
                    cadena = cadena.replace("<inverted>","");
                }
                if (cadena.contains("<noinverted>")) {
                    cadena = cadena.replace("<noinverted>","");
                }
                if (cadena.contains("<alignleft>")) {
                    mV_ALIGN = TextAlign.Left;
                    cadena = cadena.replace("<alignleft>","");
                }
                if (cadena.contains("<aligncenter>")) {
                    mV_ALIGN = TextAlign.Center;
                    cadena = cadena.replace("<aligncenter>","");
                }
                if (cadena.contains("<alignright>")) {
                    mV_ALIGN = TextAlign.Right;
                    cadena = cadena.replace("<alignright>","");
                }
                // If both size tags appear, small wins because it is tested second.
                if (cadena.contains("<charsizefontlarge>")) {
                    mV_TEXT_SIZE = FontSizeBig;
                    cadena = cadena.replace("<charsizefontlarge>","");
                }
                if (cadena.contains("<charsizefontsmall>")) {
                    mV_TEXT_SIZE = FontSizeSmall;
                    cadena = cadena.replace("<charsizefontsmall>","");
                }
                if (cadena.contains("<charsizenormalwidth>")) {
                    mV_TEXT_SIZE_DOUBLE_WIDTH = false;
                    cadena = cadena.replace("<charsizenormalwidth>","");
                }
                if (cadena.contains("<charsizedoublewidth>")) {
                    mV_TEXT_SIZE_DOUBLE_WIDTH = true;
                    cadena = cadena.replace("<charsizedoublewidth>","");
                }
                if (cadena.contains("<charsizenormalheight>")) {
                    mV_TEXT_SIZE_DOUBLE_HEIGHT = false;
                    cadena = cadena.replace("<charsizenormalheight>","");
                }
                if (cadena.contains("<charsizedoubleheight>")) {
                    mV_TEXT_SIZE_DOUBLE_HEIGHT = true;
                    cadena = cadena.replace("<charsizedoubleheight>","");
                }
                // Removes the first leftmargin tag together with everything up to the next '>';
                // the value is discarded. "<leftmargin value=12>Total" leaves "Total". Without a
                // following '>' the tag text stays in the line.
                if (cadena.contains("<leftmargin value=")) {
                    int i = cadena.indexOf("<leftmargin value=");
                    int j = i + ("<leftmargin value=").length();
                    for (int x = j; x< cadena.length();x++){
                        // x stays below the length, so the one-character substring is always in
                        // range.
                        if (pBasics.isEquals(">",cadena.substring(x,x+1))){
                            String SUB = cadena.substring(i,x+1);
                            cadena= cadena.replace(SUB,"");
                            break;
                        }
                    }
                }
                // A rawdata line returns its payload and skips the style commit, so style tags on
                // the same line are not kept.
                if (cadena.contains("<rawdata>")) {
                    isSpecificCommand = true;

                    int begin = "<rawdata>".length();
                    int end = cadena.indexOf("</rawdata>");

                    // begin is the tag length, so the slice is correct only when <rawdata> opens
                    // the remaining text, and the String index of "</rawdata>" serves as a byte
                    // index only for single-byte characters. "<rawdata>ABC</rawdata>" gives begin
                    // 9, end 12 and the bytes "ABC". If the closing tag is absent, end is -1 and
                    // Arrays.copyOfRange throws IllegalArgumentException.
                    ReturnedObject = Arrays.copyOfRange(cadena.getBytes(),begin,end);
                }

                // Commit the style from this line so later lines inherit it.
                if (!isSpecificCommand) {
                    mLAST_TEXT_ALIGN = mV_ALIGN;
                    mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                    mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                    mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;
                    mLAST_TEXT_COLOR = mV_TEXT_COLOR;

                    // Add pending text line, if any
                    if (!pBasics.isNotNullAndEmpty(cadena)) ReturnedObject = "FEED";
                    else {
                        // The committed flags equal the local ones here, so the bitmap uses
                        // exactly the style just saved.
                        Bitmap BM = textAsBitmap(cadena,mV_TEXT_SIZE,mV_TEXT_COLOR,getPaintAlign(mV_ALIGN),mLAST_TEXT_SIZE_DOUBLE_WIDTH, mLAST_TEXT_SIZE_DOUBLE_HEIGHT,false);
                        ReturnedObject = BM;
                    }
                }
            }
        }

        return ReturnedObject;
    }

    /**
     * Get the equivalent paint align for a text align
     */
    private Paint.Align getPaintAlign(TextAlign ta){
        // Center is also the default branch; Left and Right are mapped explicitly.
        Paint.Align align;

        switch (ta){
            default:
            case Center:
                align = Paint.Align.CENTER;
                break;
            case Left:
                align = Paint.Align.LEFT;
                break;
            case Right:
                align = Paint.Align.RIGHT;
                break;
        }

        return align;
    }

    /**
     * Search for a sequence of bytes in a long array
     */
    public int indexOf(byte[] outerArray, byte[] smallerArray) {
        // Plain sliding comparison; the bound keeps i+j inside outerArray and yields no iterations
        // (so -1) when the pattern is longer. An empty pattern matches at 0.
        for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
            boolean found = true;
            for(int j = 0; j < smallerArray.length; ++j) {
                if (outerArray[i+j] != smallerArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    /**************************************************************
     * TEXT RENDER FUNCTIONS
     * Renders a line of text into a bitmap as wide as the print area
     */
    public Bitmap textAsBitmap(String text,float textSizeRef,int textColor, Paint.Align align,boolean doublewidth,boolean doubleheight,boolean addInterLined) {
        // Builds one bitmap mAreaWidth pixels wide and exactly one text line tall, with the text
        // drawn in monospace at the size chosen from the precomputed values.
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.LINEAR_TEXT_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
        // Double-height text uses bold, matching the bold sizes measured in GenerateRealTextSizes.
        if(!doubleheight)paint.setTypeface(Typeface.MONOSPACE);
        else paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        float textSize = 0;
        // textSizeRef is compared by value against the token sizes; the Float is unboxed for the
        // comparison.
        if (textSizeRef == FontSizeBig) textSize = mST_NORMAL;
        if (textSizeRef == FontSizeSmall) textSize = mST_COMPRESS;

        // Plain text: the fitted size for the chosen column count.
        if(!doubleheight && !doublewidth) paint.setTextSize(textSize);
        // Both doubled: the bold size is enlarged by the ratio and the horizontal scale stays 1,
        // so glyphs grow in both directions and a line holds about COLUMNAS_*_2X characters.
        if(doubleheight && doublewidth){
            if (textSizeRef == FontSizeBig) textSize = mST_NORMALBOLD*mST_NORMAL_2X;
            if (textSizeRef == FontSizeSmall) textSize = mST_COMPRESSBOLD*mST_COMPRESS_2X;
            paint.setTextSize(textSize);
        }
        // Double width only: the height stays at the plain size while setTextScaleX stretches
        // glyphs horizontally by the ratio.
        if(!doubleheight && doublewidth){
            if (textSizeRef == FontSizeBig) paint.setTextScaleX(mST_NORMAL_2X);
            if (textSizeRef == FontSizeSmall) paint.setTextScaleX(mST_COMPRESS_2X);
            paint.setTextSize(textSize);
        }
        // Double height only: the bold size is enlarged by the ratio and the horizontal scale is
        // divided by the same ratio, so glyph height grows while each character keeps roughly its
        // plain width.
        if (doubleheight && !doublewidth){
            if (textSizeRef == FontSizeBig) textSize = mST_NORMALBOLD*mST_NORMAL_2X;
            if (textSizeRef == FontSizeSmall) textSize = mST_COMPRESSBOLD*mST_COMPRESS_2X;
            if (textSizeRef == FontSizeBig) paint.setTextScaleX(1/mST_NORMAL_2X);
            if (textSizeRef == FontSizeSmall) paint.setTextScaleX(1/mST_COMPRESS_2X);
            paint.setTextSize(textSize);
        }
        paint.setColor(textColor);

        //GENERATE THE BITMAP WE NEED FOR THE TEXT TO BE RENDER INTO
        float iLineHeight = -paint.ascent();
        //The desired bitmap size base on text info
        int Width = mAreaWidth;
        // ascent() is negative, so -ascent plus descent is the full line height, rounded to the
        // nearest pixel; the baseline is drawn at -ascent so the tallest glyphs touch the top
        // edge.
        int Height = (int)(iLineHeight + paint.descent() + 0.5f);
        if (addInterLined){
            Height+=0;
        }

        // Create bitmap (map!)
        Bitmap image = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        // Create a canvas associated to the "map", to be able to draw text in the "map"
        Canvas canvas = new Canvas(image);
        // Set background to white
        canvas.drawColor(Color.WHITE);
        // Width of the rendered text
        float iTextRenderedSize = paint.measureText(text) + 0.5f;
        // Pos X (Left)
        float iPos = 0;
        // The paint's own alignment stays at its default, so drawText treats iPos as the left
        // edge. For an area of 576 and measured text 300.5, center gives 288 - 150.25 = 137.75;
        // right gives 275.5. Text wider than the area gets a negative x for right alignment and is
        // clipped by the bitmap bounds.
        switch (align){
            case LEFT:
                iPos = 0;
                break;
            case CENTER:
                iPos = (mAreaWidth/2) - (iTextRenderedSize/2);
                break;
            case RIGHT:
                iPos = mAreaWidth - iTextRenderedSize;
                break;
        }

        // Render the text
        canvas.drawText(text, iPos, iLineHeight , paint);

        // Return the map
        return image;
    }


    /**
     * Measure real text sizes for the printer width
     */
    private void GenerateRealTextSizes(){
        // Each size is found by fitting a row of 'Z' characters into the area width; the doubled
        // sizes are stored as ratios to the plain sizes so textAsBitmap can multiply or scale by
        // them.
        int WIDTH_AREA = mAreaWidth;

        int COLUMNAS_NORMAL = 0;
        int COLUMNAS_COMPRESS = 0;
        int COLUMNAS_NORMAL_2X = 0;
        int COLUMNAS_COMPRESS_2X = 0;

        pEnum.PrinterWidth TOTAL_COLUNMS = mPrinterWidth;

        // A printer width not listed here leaves every count 0, which makes every measurement fall
        // back to 10 and both ratios 1.
        switch (TOTAL_COLUNMS){
            case mm80:
                COLUMNAS_NORMAL = 40;
                COLUMNAS_COMPRESS = 54;
                COLUMNAS_NORMAL_2X = 21;
                COLUMNAS_COMPRESS_2X = 26;
                break;
            case mm57:
                COLUMNAS_NORMAL = 31;
                COLUMNAS_COMPRESS = 41;
                COLUMNAS_NORMAL_2X = 16;
                COLUMNAS_COMPRESS_2X = 20;
                break;
            case dotMatrix:
                COLUMNAS_NORMAL = 33;
                COLUMNAS_COMPRESS = 39;
                COLUMNAS_NORMAL_2X = 16;
                COLUMNAS_COMPRESS_2X = 19;
                break;
        }

        //STEP 1 LOAD THE CHOOSEN FONT
        TextPaint paint = new TextPaint();
        String TEXTO_TO_MEASURE = "";

        paint.setTypeface(Typeface.MONOSPACE);

        //STEP TWO MEASURE THE SIZE THAT FITS EACH NUMBER OF COLUMNS IN THE AREA
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_NORMAL);
        mST_NORMAL = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA);

        paint.setTypeface(Typeface.MONOSPACE);
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_COMPRESS);
        mST_COMPRESS = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA);

        // Bold monospace is measured separately because its advance may differ from the regular
        // face at the same size.
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_NORMAL);
        mST_NORMALBOLD = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA);

        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_COMPRESS);
        mST_COMPRESSBOLD = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA);

        // Double size factors relative to the normal sizes
        paint.setTypeface(Typeface.MONOSPACE);
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_NORMAL_2X);
        // mST_NORMAL must already be computed, since it is the divisor. On mm80, fitting 21
        // columns instead of 40 yields a ratio near 1.9.
        mST_NORMAL_2X = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA)/mST_NORMAL;

        paint.setTypeface(Typeface.MONOSPACE);
        TEXTO_TO_MEASURE = GenerateDummyText(COLUMNAS_COMPRESS_2X);
        mST_COMPRESS_2X = GetTextSize(paint,TEXTO_TO_MEASURE,WIDTH_AREA)/mST_COMPRESS;
    }
    /**
     *
     * AUXILIAR DUMMY FUNTIONS FOR RENDER TEXT AS BITMAP
     */
    private String GenerateDummyText(int columnas){
        // Builds a string of n 'Z' characters; 0 or less gives "". Any letter would do in a
        // monospace face since all advances are equal.
        String cadena = "";
        while (cadena.length()<columnas){
            cadena = cadena + "Z";
        }
        return cadena;
    }
    /**
     * Get the text size that makes the string fill the given width, 10 if it can't be computed
     */
    private Float GetTextSize(TextPaint paint,String TEXTO_TO_MEASURE,int WIDTH_TO_MEASURE) {
        // 10 is returned when the paint is null, the text is empty or the width is 0 or less.
        float Rsize = 10;
        float Rfinal = 0;

        if (paint != null) {
            // subpixel, linear text and bitmap filtering
            paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            if (pBasics.isNotNullAndEmpty(TEXTO_TO_MEASURE)) {
                if(WIDTH_TO_MEASURE>0){
                    //FIRST LOOP, get me integer Size of text
                    Rsize = 0;
                    Rfinal = 0;
                    // Coarse search: grows the size by whole units until the text reaches the
                    // width, then backs off one unit. Suppose size 23 measures 570 and 24 measures
                    // 595 against 576: the loop stops at 24 and Rsize drops to 23.
                    while (Rfinal<WIDTH_TO_MEASURE){
                        Rsize++;
                        paint.setTextSize(Rsize);
                        Rfinal = paint.measureText(TEXTO_TO_MEASURE);
                    }
                    Rsize--;
                    //SECOND LOOP, get me decimals second position
                    Rfinal = 0;
                    // Fine search from that integer in steps of 0.01 until the width is reached
                    // again, then one step back, giving the largest size found whose measured
                    // width stays below the target.
                    while (Rfinal < WIDTH_TO_MEASURE) {
                        Rsize = Rsize + (float) 0.01;
                        paint.setTextSize(Rsize);
                        Rfinal = paint.measureText(TEXTO_TO_MEASURE);
                    }
                    Rsize = Rsize - (float) 0.01;

                    // Rfinal is the width at the first size that reached the target, one step
                    // above the returned size.
                    Log.v("RCOM","text size computed: " + Rsize +
                            " && " +
                            "measureText computed: " + Rfinal);
                }
            }
        }
        return Rsize;
    }

    /**
     * Check if contains a command and get the closer one for processing
     */
    protected int getNextCommandPosition(byte[] cadena){
        // Gives the earliest byte index at which any entry of Commands occurs, "\r\n" included.
        // The first non-negative result from pBasics.findArray sets Position and only smaller
        // non-negative ones replace it after that.
        int Position = -1;
        if (cadena == null) return Position;
        else {
            for (String copar:Commands){
                int j = pBasics.findArray(cadena,copar.getBytes());
                if (Position == -1) Position = j;
                if (j>=0 && j<Position){
                    Position = j;
                }
            }
        }

        return Position;
    }

    /**
     * Take the command next in the array
     */
    protected String getNextCommandCommand(byte[] cadena) {
        // Same scan as getNextCommandPosition but on the decoded String, returning the tag text at
        // the earliest position, or null when no tag occurs. The two results point at the same tag
        // only while characters before it are single bytes.
        String Command = null;

        if (cadena == null) return Command;
        else {
            String temporal = new String(cadena);
            int Position = -1;
            for (String copar:Commands){
                int j = temporal.indexOf(copar);
                if (Position == -1) {
                    Position = j;
                    if (Position != -1) Command = copar;
                }
                if (j>=0 && j<Position) {
                    Position = j;
                    Command = copar;
                }
            }
        }

        return Command;
    }

    protected byte[] jumpNextCommand(byte[] org,int index){
        byte[] RES = null;
        // index equal to the length yields an empty array; an index outside 0..length also yields
        // an empty array rather than throwing.
        if (index>=0 && index<=org.length) RES = Arrays.copyOfRange(org,index, org.length);
        else RES = new byte[0];
        return RES;
    }

    /**
     * Another processing way ono single bytes
     */
    public Object processNextCommandGeneric(){
        // Tag-by-tag path: each call consumes either the text before the next tag (returned as a
        // Bitmap), one style tag (returning null), or a rawdata block (returning its bytes).
        // Callers must check isEnded first, because the buffer is set to null once the last text
        // is rendered.
        int nextCommandIndex = getNextCommandPosition(mCommandToProcess);
        String nextCommand = getNextCommandCommand(mCommandToProcess);

        Object ReturnedObject = null;

        //Take the last text options rendered
        TextAlign mV_ALIGN = mLAST_TEXT_ALIGN;
        float mV_TEXT_SIZE = mLAST_TEXT_SIZE;
        boolean mV_TEXT_SIZE_DOUBLE_HEIGHT = mLAST_TEXT_SIZE_DOUBLE_HEIGHT;
        boolean mV_TEXT_SIZE_DOUBLE_WIDTH = mLAST_TEXT_SIZE_DOUBLE_WIDTH;
        int mV_TEXT_COLOR = mLAST_TEXT_COLOR;

        // No tag remains: the whole buffer is one text run, and nulling the buffer makes isEnded
        // true.
        if(!pBasics.isNotNullAndEmpty(nextCommand)) {
            // Decoded with the platform default charset.
            String CADENA = new String(mCommandToProcess,0,mCommandToProcess.length);

            Bitmap BM = textAsBitmap(CADENA,mV_TEXT_SIZE,mV_TEXT_COLOR,getPaintAlign(mV_ALIGN),mLAST_TEXT_SIZE_DOUBLE_WIDTH,mLAST_TEXT_SIZE_DOUBLE_HEIGHT,true);
            ReturnedObject = BM;
            mCommandToProcess = null;
        }else if (pBasics.isEquals("\r\n",nextCommand) || nextCommandIndex>0) {
            String CADENA = new String(mCommandToProcess,0,nextCommandIndex);
            Bitmap BM = textAsBitmap(CADENA,mV_TEXT_SIZE,mV_TEXT_COLOR,getPaintAlign(mV_ALIGN),mLAST_TEXT_SIZE_DOUBLE_WIDTH,mLAST_TEXT_SIZE_DOUBLE_HEIGHT,true);
            ReturnedObject = BM;
            // A line break is consumed together with the text; any other tag stays in the buffer
            // and is handled by the next call.
            if (pBasics.isEquals("\r\n",nextCommand)) nextCommandIndex = nextCommandIndex + 2;
            mCommandToProcess = jumpNextCommand(mCommandToProcess,nextCommandIndex);
        }else{
            // Here the tag sits at index 0, so skipping by its length removes exactly that tag.
            // The colour branches update only the colour.
            if (nextCommand.contains("<colorred>")) {
                mV_TEXT_COLOR = Color.RED;
                mLAST_TEXT_COLOR = mV_TEXT_COLOR;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<colorred>".length());
            }else if (nextCommand.contains("<colorblack>")) {
                mV_TEXT_COLOR = Color.BLACK;
                mLAST_TEXT_COLOR = mV_TEXT_COLOR;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<colorblack>".length());
            }else if (nextCommand.contains("<inverted>")) {
                //AUN POR DESARROLLAR

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<inverted>".length());
            }else if (nextCommand.contains("<noinverted>")) {
                //AUN POR DESARROLLAR

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<noinverted>".length());
            }else if (nextCommand.contains("<alignleft>")) {
                // Each of these branches writes back every style field, but the untouched ones
                // come from locals loaded from those same fields, so only the targeted field
                // changes.
                mV_ALIGN = TextAlign.Left;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<alignleft>".length());
            }else if (nextCommand.contains("<aligncenter>")) {
                mV_ALIGN = TextAlign.Center;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<aligncenter>".length());
            }else if (nextCommand.contains("<alignright>")) {
                mV_ALIGN = TextAlign.Right;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<alignright>".length());
            }else if (nextCommand.contains("<charsizefontlarge>")) {
                mV_TEXT_SIZE = FontSizeBig;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizefontlarge>".length());
            }else if (nextCommand.contains("<charsizefontsmall>")) {
                mV_TEXT_SIZE = FontSizeSmall;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizefontsmall>".length());
            }else if (nextCommand.contains("<charsizenormalwidth>")) {
                mV_TEXT_SIZE_DOUBLE_WIDTH = false;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizenormalwidth>".length());
            }else if (nextCommand.contains("<charsizedoublewidth>")) {
                mV_TEXT_SIZE_DOUBLE_WIDTH = true;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizedoublewidth>".length());
            }else if (nextCommand.contains("<charsizenormalheight>")) {
                mV_TEXT_SIZE_DOUBLE_HEIGHT = false;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizenormalheight>".length());
            }else if (nextCommand.contains("<charsizedoubleheight>")) {
                mV_TEXT_SIZE_DOUBLE_HEIGHT = true;
                mLAST_TEXT_ALIGN = mV_ALIGN;
                mLAST_TEXT_SIZE = mV_TEXT_SIZE;
                mLAST_TEXT_SIZE_DOUBLE_HEIGHT = mV_TEXT_SIZE_DOUBLE_HEIGHT;
                mLAST_TEXT_SIZE_DOUBLE_WIDTH = mV_TEXT_SIZE_DOUBLE_WIDTH;

                mCommandToProcess = jumpNextCommand(mCommandToProcess,"<charsizedoubleheight>".length());
            }else if (nextCommand.contains("<leftmargin value=")) {
                //<leftmargin value= ==>> the value starts right after ("<leftmargin value=").length() and is skipped up to '>'
                int i = nextCommand.indexOf("<leftmargin value=");
                // Because the tag starts at index 0 of the buffer, j is also the buffer offset
                // just past "<leftmargin value=".
                int j = i + ("<leftmargin value=").length();

                int x = j;
                // Scans the buffer for the '>' byte and drops everything up to and including it,
                // discarding the margin value.
                y: for (x = j; x< mCommandToProcess.length;x++){
                    byte B[] = new byte[] {62};
                    if (B[0] == mCommandToProcess[x]){
                        mCommandToProcess = jumpNextCommand(mCommandToProcess,x+1);
                        break y;
                    }
                }
            }
            // nextCommand holds a single tag, so this test only passes for rawdata.
            // "<rawdata>AB</rawdata>Z" gives begin 9 and end 11, returns "AB", and the jump to 21
            // leaves "Z".
            if (nextCommand.contains("<rawdata>")) {
                int begin = "<rawdata>".length();
                int end = pBasics.findArray(mCommandToProcess,"</rawdata>".getBytes());

                byte[] theResult = Arrays.copyOfRange(mCommandToProcess,begin,end);
                mCommandToProcess = jumpNextCommand(mCommandToProcess,"</rawdata>".length() + end);

                ReturnedObject = theResult;
            }
        }

        // Null here means a style or inverted tag was consumed and there is nothing to print for
        // this call.
        return ReturnedObject;
    }
}
