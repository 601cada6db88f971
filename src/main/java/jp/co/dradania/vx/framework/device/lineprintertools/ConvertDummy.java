/*
 * Stands in for a line-printer command converter: instead of device control codes, each command is
 * turned into readable text, such as the literal word "ESC" followed by the method name and its
 * arguments, encoded with the character code handed to the base class. Most command methods append
 * one encoded chunk to the caller's list and return that same list, so the order of calls sets the
 * order of chunks. printCrLf adds nothing, and printNormal adds nothing for empty text.
 * printNormal is the one method that parses input: it splits the text at real ESC characters, uses
 * the base class's escAnalyze to recognise escape sequences, and gathers all resulting lines into
 * a single chunk. Both setBitmap variants return their bytes directly rather than adding them to a
 * list.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Locale;

/**
 * ESCキーは「ESC」と表記し、 改行は「\r\n」で表記される
 */
public class ConvertDummy extends LinePrinterConvertBase{

    /** ESC, Escape, 0x1B */
    private static final char ESC = 0x1B;
    /** 改行コード CR+LF */
    private static final String LF = "\r\n";

    /**
     * コンストラクタ
     */
    public ConvertDummy(){
        // With no argument, "UTF-8" is passed to the base class as the character code.
        super("UTF-8");
    }

    /**
     * コンストラクタ
     */
    public ConvertDummy(final String code){
        // The given code is passed to the base class unchanged.
        super(code);
    }

    @Override
    public List<byte[]> background(final List<byte[]> codeList, final boolean enable, final int dotPitch) {
        // For example, background(true, 8) adds the text "ESC background(true, 8)" plus CR+LF.
        // "ESC" here is the three letters, not the 0x1B character.
        codeList.add(getBytes("ESC background(" + enable + ", " + dotPitch + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> barCode(final List<byte[]> codeList, final BarCodeSymbology symbology, final int width, final int height,
                                final BarCodeAlignment alignment, final BarCodeTextPosition textPosition, final String data) {
        // Only width, height, alignment, text position and data are written, one labelled line
        // each; the symbology argument does not appear in the output.
        String text = "ESC barCode()" + LF
                + " widht        = " + width + LF
                + " heigth       = " + height + LF
                + " alignment    = " + alignment +LF
                + " textPosition = " + textPosition + LF
                + " data         = [" + data + "]" + LF;
        codeList.add(getBytes(text));
        return codeList;
    }

    @Override
    public List<byte[]> cutPaper(final List<byte[]> codeList, final int cutType) {
        codeList.add(getBytes("ESC cutPaper(" + cutType + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> deviceSelect(final List<byte[]> codeList, final boolean printerUse, final boolean autoUse, final boolean serialUse) {
        codeList.add(getBytes("ESC deviceSelect(" + printerUse + ", " + autoUse + ", " + serialUse + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> feedLines(final List<byte[]> codeList, final int lines) {
        codeList.add(getBytes("ESC feedLines(" + lines + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> feedReverse(final List<byte[]> codeList, final int lines) {
        codeList.add(getBytes("ESC feedReverse(" + lines + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> feedUnits(final List<byte[]> codeList, final int dotPitch) {
        codeList.add(getBytes("ESC feedUnits(" + dotPitch + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> fontSelect(final List<byte[]> codeList, final int fontType) {
        codeList.add(getBytes("ESC fontSelect(" + fontType + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> printBitmap(final List<byte[]> codeList, final int index) {
        codeList.add(getBytes("ESC printBitmap(" + index + ")" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> printBottomLogo(final List<byte[]> codeList) {
        codeList.add(getBytes("ESC printBottomLogo()" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> printCrLf(final List<byte[]> codeList) {
        // Returns the list untouched and adds no chunk; printNormal already ends every segment it
        // writes with CR+LF.
        return codeList;
    }

    @Override
    public List<byte[]> printNormal(final List<byte[]> codeList, final String text) {

        // Empty text returns the list unchanged, so no empty chunk is added. Null text throws a
        // NullPointerException here.
        if(text.length() == 0){
            return codeList;
        }

        String sendMessage;

        // The initial capacity of 128 is only a starting size; the builder grows as needed.
        StringBuilder printBuffer = new StringBuilder(128);     // 印字コード分あらかじめ確保

        int length = text.length();
        String work = text;
        // length always equals work.length() at the top of the loop, and every branch removes at
        // least one character from work, so the loop ends once the text is consumed.
        while (length > 0) {
            int lengthEsc = work.indexOf(ESC);
            // With no ESC left, the rest of the text becomes one line and the loop ends on the
            // next check.
            if(lengthEsc == -1) {
                // ESCは存在しない
                printBuffer.append(work);
                printBuffer.append(LF);
                work = "";
                length = 0;
            }else if(lengthEsc == 0) {
                // ESCが含まれる部分の判定処理
                final List<String> escAnaList = escAnalyze(work);

                // As used below, escAnalyze's entry 0 names the sequence type, entry 1 is the
                // matched text whose length is skipped, and entries 2 and 3 are the two bracketed
                // values. A result with fewer than 3 entries counts as unrecognised: only the
                // leading ESC character is copied out as is.
                if (escAnaList.size() < 3) {
                    // 解析結果が怪しいものは１バイト送る
                    printBuffer.append(work.substring(0, 1));
                    work = work.substring(1);
                    length = work.length();
                    // continue is needed because work has already been advanced here, so the
                    // shared substring step at the end of the loop must not run again.
                    continue;
                }

                // The type is matched against the names of the EscType constants.
                final String escType = escAnaList.get(0);
                if (escType.equals(EscType.ESC_BC.toString())) {
                    // For example, a result of [ESC_BC's name, sequence, "1", "2"] writes "ESC bC
                    // [1][2]" followed by CR+LF. The branches below differ only in the label.
                    sendMessage = String.format(Locale.US, "ESC bC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_UC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC uC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_IC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC iC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_RC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC rC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_RVC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC rvC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_SC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC sC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_1C.toString())) {
                    sendMessage = String.format(Locale.US, "ESC 1C [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_2C.toString())) {
                    sendMessage = String.format(Locale.US, "ESC 2C [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_3C.toString())) {
                    sendMessage = String.format(Locale.US, "ESC 3C [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_4C.toString())) {
                    sendMessage = String.format(Locale.US, "ESC 4C [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_HC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC hC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_VC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC vC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_FC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC fC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_CA.toString())) {
                    sendMessage = String.format(Locale.US, "ESC cA [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_RA.toString())) {
                    sendMessage = String.format(Locale.US, "ESC rA [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_LA.toString())) {
                    sendMessage = String.format(Locale.US, "ESC lA [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_N.toString())) {
                    sendMessage = String.format(Locale.US, "ESC N [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_TBC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC tbC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_TPC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC tpC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                } else if (escType.equals(EscType.ESC_STC.toString())) {
                    sendMessage = String.format(Locale.US, "ESC stC [%s][%s]", escAnaList.get(2), escAnaList.get(3));
                    printBuffer.append(sendMessage);
                    printBuffer.append(LF);
                }

                // The matched sequence is skipped even when its type matched none of the branches
                // above, in which case nothing is written for it.
                length = escAnaList.get(1).length();
            }else{
                // ESCは存在するが他の文字が含まれている
                printBuffer.append(work.substring(0, lengthEsc));
                printBuffer.append(LF);
                // Text before the ESC becomes its own line, and the ESC stays at the front for the
                // next pass. For example, "AB" + ESC + … writes "AB" plus CR+LF, and work then
                // starts at the ESC.
                length = lengthEsc;
            }
            // This drops the characters handled in this pass: the whole rest, the escape sequence,
            // or the plain text before the ESC.
            work = work.substring(length);
            length = work.length();
        }

        // 文字列が存在する場合設定する
        final byte[] sendData = getBytes(printBuffer.toString());
        // The buffer can still be empty, for instance when the text held only escape sequences of
        // unmatched types, so an empty chunk is not added.
        if (sendData.length > 0) {
            codeList.add(sendData);
        }
        return codeList;
    }

    @Override
    public List<byte[]> printStamp(final List<byte[]> codeList) {
        // Fixed text; this method takes no arguments to report.
        codeList.add(getBytes("ESC printStamp()" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> printTopLogo(final List<byte[]> codeList) {
        codeList.add(getBytes("ESC printTopLogo()" + LF));
        return codeList;
    }

    @Override
    public List<byte[]> ruledLine(final List<byte[]> codeList, final int pointStart, final int pointLength,
                                  final int igArg, final int lineWidth, final int lineStyle,
                                  final int lineColor) {

        // igArg is reported under the label "direction"; all six values go on separate labelled
        // lines.
        String text = "ESC ruledLine()" + LF
                + " positionStart = " + pointStart + LF
                + " positionLen   = " + pointLength + LF
                + " direction     = " + igArg + LF
                + " width         = " + lineWidth + LF
                + " style         = " + lineStyle + LF
                + " color         = " + lineColor + LF;
        codeList.add(getBytes(text));

        return codeList;
    }

    /**
     * byte型を返却する
     * @param index ID
     * @param bitmap Bitmap
     * @return バイナリデータ
     */
    @Override
    public byte[] setBitmap(final int index, final Bitmap bitmap){
        // The bytes are returned to the caller rather than appended to a list.
        String text = "ESC setBitmap(" + index + ")" + LF;

        // Adds the size and pixel configuration, for example " 100x50 ARGB_8888" plus CR+LF. A
        // null bitmap throws a NullPointerException here.
        text = text + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig() + LF;

        return getBytes(text);
    }

    @Override
    public byte[] setBitmap(final android.graphics.Bitmap[] bmpList) {
        // The initial capacity of 50 is only a starting size; each bitmap adds one line.
        StringBuilder text = new StringBuilder(50);
        text.append("ESC setBitmap()");
        text.append(LF);

        // Each line starts with the bitmap's position in the array, for example " 0 100x50
        // ARGB_8888". An empty array yields only the header line.
        for (int i = 0; i < bmpList.length; i++) {
            text.append(String.format(Locale.US, " %d %dx%d %s", i, bmpList[i].getWidth(), bmpList[i].getHeight(), bmpList[i].getConfig()));
            text.append(LF);
        }
        return getBytes(text.toString());
    }

    @Override
    public List<byte[]> twoDimensionCode(final List<byte[]> codeList, final BarCodeSymbology type, final int flag, final int
            correctLevel, final int mag, final int unit, final int maskPattern, final BarCodeAlignment align, final String data) {
        // The header always says QRCode, whatever type is passed, and only the data is listed; the
        // other settings are not written.
        String text = "ESC QRCode()" + LF
                + " data         = [" + data + "]" + LF;
        codeList.add(getBytes(text));
        return codeList;
    }

}
