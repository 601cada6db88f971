/*
 * Drives a line printer through a device object and the converter it supplies. open binds a
 * device, starts a printer session and resets the session state. printNormal splits marked-up text
 * into escape commands and plain runs: plain text gathers in mText, and each command is turned
 * into byte chunks by the converter and written to the device. close sends whatever text or
 * converted bytes remain, adds a line end and closes the device. Calls must follow open, then
 * printing, setBitmap, openDrawer or getStatus, then close; each of those returns ERR_NOTOPEN when
 * no device is bound. Device results are mapped into the Response codes, and the cancel flag is
 * the only state read and written under a lock.
 */
package jp.co.dradania.vx.framework.device;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase;
import jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterDeviceBase;
import jp.co.dradania.vx.framework.device.lineprintertools.NetworkPrinterInfo;
import jp.co.dradania.vx.framework.device.lineprintertools.PrinterInfo;
import jp.co.dradania.vx.framework.device.lineprintertools.SerialPrinterInfo;

public class LinePrinter {
    public static final String DEVICE_HOST_LOCALHOST = "localhost";
    public static final int OPENMODE_COMMON = 1;
    public static final int OPENMODE_EXCLUSIVE = 2;

    /**
     * Set by a successful open and cleared by close; null means not open, and each device-using
     * method checks it first.
     */
    private LinePrinterDeviceBase mDevice = null;
    /**
     * Converter taken from the device at open; it turns text and escape commands into lists of
     * byte arrays, which write then sends to the device.
     */
    private LinePrinterConvertBase mConvert = null;
    /**
     * Plain text collected by printNormal between commands; it is converted only when a command, a
     * line end, raw data or close flushes it, and is then emptied with setLength(0).
     */
    private StringBuilder mText = null;

    //印字データ
    private List<byte[]> mConvertedBuffer = null;
    /**
     * True until the first print after open completes device init and passes the margin settings
     * to the converter; open sets it again, so this happens once per session.
     */
    private boolean mFirst = true;

    //キャンセルフラグ
    private boolean mIsCancel = false;
    /**
     * Guards mIsCancel only; cancel sets the flag, and the next check in openDrawer or either
     * printNormal clears it and stops, so one cancel request stops one operation.
     */
    private Object mCancelLock = new Object();

    /**
     * Adds serial printers first, then network printers, to one list. Any exception ends the
     * search silently, so the result may hold only the serial results or be empty, but it is never
     * null.
     */
    public static List<PrinterInfo> getPrinterInfo() {
        ArrayList<PrinterInfo> infoList = new ArrayList<>();
        try {
            //シリアルプリンタ検索
            infoList.addAll(new SerialPrinterInfo().search());
            //ネットワーク検索
            infoList.addAll(new NetworkPrinterInfo().search());
        } catch(Exception e) {
        }
        return infoList;
    }

    /**
     * Fails with ERR_PARAMETER if a device is already bound, without touching either device. The
     * device is opened, then a printer session is started; if the session fails the device is
     * closed again and the session's code is returned. Fields and buffers are set only after both
     * steps succeed, so a failed open leaves this object unopened. A cancel made before open is
     * cleared so it cannot abort the first print.
     */
    public int open(LinePrinterDeviceBase device) {
        int resultCode = Response.SUCCESS;
        if (mDevice != null) {
            resultCode = Response.ERR_PARAMETER;
            return resultCode;
        }

        resultCode = resultConvert(device.open());
        if(resultCode == Response.SUCCESS) {
            resultCode = resultConvert(device.openPrinterSession());
            if(resultCode != Response.SUCCESS) {
                device.close();
            }
        }
        if(resultCode != Response.SUCCESS) {
            return resultCode;
        }
        // The buffers are replaced rather than cleared, so nothing queued in an earlier session
        // carries over.
        mText = new StringBuilder(128);
        mConvertedBuffer = new ArrayList<>();
        mDevice = device;
        mConvert = mDevice.getConverter();
        mFirst = true;

        synchronized (mCancelLock) {
            mIsCancel = false;
        }
        return resultCode;
    }

    /**
     * Sends what is still pending before closing: the merged converted bytes, then the leftover
     * text converted, then a line end from printCrLf, added only when something was pending. The
     * device is closed after a write failure too. The fields are cleared at the end, so later
     * calls report ERR_NOTOPEN.
     */
    public int close() {
        if(mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        int result_code = Response.SUCCESS;

        List<byte[]> buffer = new ArrayList<>();
        if(!mConvertedBuffer.isEmpty()) {
            buffer = addAll(buffer);
        }
        //テキストバッファが残っていたら
        if(mText.length() > 0) {
            // mText is not emptied here, unlike in flushText, because the field is set to null
            // below.
            buffer = mConvert.printNormal(buffer, mText.toString());
        }
        if(!buffer.isEmpty()) {
            buffer = mConvert.printCrLf(buffer);
            try {
                write(buffer);
            } catch(IOException e) {
                //書き込み失敗→詳細エラーを返す
                result_code = Response.ERR_UNDEFINED;
                // Example: if getLastError gives ERR_PAPEREMPTY (-104), that code is returned; if
                // it gives SUCCESS or an unlisted value, resultConvert yields SUCCESS or
                // ERR_UNDEFINED and ERR_UNDEFINED stays.
                int tmp_code = resultConvert(mDevice.getLastError());
                if(tmp_code != Response.SUCCESS) {
                    result_code = tmp_code;
                }
            }
        }
        //デバイスを閉じる(書き込み失敗時は印刷のエラーを優先)
        int close_code = resultConvert(mDevice.close());
        // A write error set above takes priority; a close failure is reported only when printing
        // succeeded.
        if(close_code != Response.SUCCESS && result_code == Response.SUCCESS) {
            result_code = close_code;
        }

        mDevice = null;
        mConvert = null;
        mText = null;

        return result_code;
    }

    /**
     * A pending cancel is consumed here and returns CANCELED without writing. The converter builds
     * the drawer command for timeMsec into a fresh list, which is written only if non-empty;
     * pending text and converted bytes stay pending. Failures are mapped the same way as in close.
     */
    public int openDrawer(int timeMsec) {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        synchronized (mCancelLock) {
            if (mIsCancel) {
                mIsCancel = false;
                return Response.CANCELED;
            }
        }
        int result_code = Response.SUCCESS;
        try {
            List<byte[]> buffer = new ArrayList<>();
            buffer = mConvert.openDrawer(buffer, timeMsec);
            if(buffer.size() > 0) {
                write(buffer);
            }
        } catch(IOException e) {
            //書き込み失敗→詳細エラーを返す
            result_code = Response.ERR_UNDEFINED;
            int tmp_code = resultConvert(mDevice.getLastError());
            if(tmp_code != Response.SUCCESS) {
                result_code = tmp_code;
            }
        }
        return result_code;
    }

    /**
     * Parses text piece by piece: escSplit returns a list whose element 0 is used as the command
     * type, element 1 as the matched piece and element 2 as the remainder, and the loop keeps
     * working on the remainder until it is empty or cannot be split. Plain runs are appended to
     * mText; most commands flush pending text, convert themselves and write at once. Returns
     * CANCELED when a cancel or an unsplittable remainder leaves text unparsed, and the mapped
     * device error on an IOException.
     */
    public int printNormal(String text) {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        if (text == null) {
            return Response.ERR_PARAMETER;
        }
        // Empty text returns before the cancel check, so it does not consume a pending cancel.
        if (text.length() == 0) {
            return Response.SUCCESS;
        }

        synchronized (mCancelLock) {
            if (mIsCancel) {
                mIsCancel = false;
                return Response.CANCELED;
            }
        }

        // mFirst stays true when init fails, so the next print tries the init and margin setup
        // again.
        if (mFirst) {
            //コンバータに初期化情報を渡す
            try {
                mDevice.init();
                mConvert.setChangeLogoMargin(mDevice.isChangeLogoMargin());
                mConvert.setLeftMargin(mDevice.getLeftMargin());
                mFirst = false;
            } catch (IOException e) {
                int result_code = resultConvert(mDevice.getLastError());
                if(result_code != Response.SUCCESS) {
                    return result_code;
                }
                return Response.ERR_UNDEFINED;
            }
        }

        List<byte[]> buffer = new ArrayList<>();
        int ResultCode = Response.SUCCESS;
        try {
            // cmd_length is the length of the unparsed remainder; each branch reassigns text to
            // element 2 of the split before the next pass.
            int cmd_length = text.length();
            while (cmd_length > 0) {
                List<String> cmds = mConvert.escSplit(text);
                // Stopping here leaves text non-empty, so the method returns CANCELED below rather
                // than SUCCESS.
                if (cmds.size() < 3) {
                    //分割できない場合は中断
                    break;
                }

                String cutCommand = cmds.get(0);
                // ESC_FO converts the pending text into mConvertedBuffer instead of writing it;
                // nothing is written in this pass, and those bytes go out with the next flush,
                // ESC_CRLF, raw data or close.
                if(cutCommand.equals(LinePrinterConvertBase.EscType.ESC_FO.toString())) {
                    //テキストをバッファリング
                    if(mText.length() > 0) {
                        mConvertedBuffer = mConvert.printNormal(mConvertedBuffer, mText.toString());
                        mText.setLength(0);
                    }
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_P.toString())) {
                    // cutCode defaults to 100 when element 3 from escAnalyze is empty; an argument
                    // of 50, for example, passes 50 to cutPaper. write returns the same list
                    // emptied, so buffer is ready for the next pass.
                    buffer = flushText(buffer, cutCommand);
                    int cutCode = 100;
                    String codeStr = mConvert.escAnalyze(cmds.get(1)).get(3);
                    if(codeStr.length() > 0) {
                        cutCode = Integer.valueOf(codeStr);
                    }
                    //カット位置で印刷するコマンド→印刷
                    buffer = write(mConvert.cutPaper(buffer, cutCode));
                } else if(cutCommand.equals(LinePrinterConvertBase.EscType.ESC_SP.toString())) {
                    // ESC_SP adds the device's feed lines when positive, then the cut, then the
                    // stamp, all sent in one write, so the stamp bytes follow the cut bytes.
                    buffer = flushText(buffer, cutCommand);
                    int lines = mDevice.getFeedLines();
                    if (lines > 0) {
                        //フッターラインを印刷
                        buffer = mConvert.feedLines(buffer, lines);
                    }
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    int cutCode = 100;
                    String codeStr = args.get(3);
                    if(codeStr.length() > 0) {
                        cutCode = Integer.valueOf(codeStr);
                    }
                    buffer = mConvert.cutPaper(buffer, cutCode);
                    //カット後にスタンプを付けて印刷
                    buffer = write(mConvert.printStamp(buffer));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_FP.toString())) {
                    // Same sequence as ESC_SP, but without the stamp after the cut.
                    buffer = flushText(buffer, cutCommand);
                    int lines = mDevice.getFeedLines();
                    if (lines > 0) {
                        //フッターラインを印刷
                        buffer = mConvert.feedLines(buffer, lines);
                    }
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    int cutCode = 100;
                    String codeStr = args.get(3);
                    if(codeStr.length() > 0) {
                        cutCode = Integer.valueOf(codeStr);
                    }
                    //カット位置で印刷するコマンド→印刷
                    buffer = write(mConvert.cutPaper(buffer, cutCode));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_B.toString())) {
                    // Bitmap output is added only when escAnalyze reports the same command in
                    // element 0; the width comes from element 3 and is parsed with no default. The
                    // write happens even when the check fails, so the flushed text is still sent.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int width = Integer.valueOf(args.get(3));
                        buffer = mConvert.printBitmap(buffer, width);
                        mText.setLength(0);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_TL.toString())) {
                    // Logo and stamp commands take no arguments; each flushes text and writes the
                    // converter's output at once.
                    buffer = flushText(buffer, cutCommand);
                    buffer = write(mConvert.printTopLogo(buffer));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_BL.toString())) {
                    buffer = flushText(buffer, cutCommand);
                    buffer = write(mConvert.printBottomLogo(buffer));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_SL.toString())) {
                    buffer = flushText(buffer, cutCommand);
                    buffer = write(mConvert.printStamp(buffer));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_LF.toString())) {
                    // The line count defaults to 1 when element 3 is empty; an argument of 3, for
                    // example, passes 3 to feedLines.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int lines = 1;
                        String linesStr = args.get(3);
                        if(linesStr.length() > 0) {
                            lines = Integer.valueOf(linesStr);
                        }
                        buffer = mConvert.feedLines(buffer, lines);
                        mText.setLength(0);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_UF.toString())) {
                    // Same argument handling as ESC_LF, but the count goes to feedUnits and also
                    // defaults to 1.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int units = 1;
                        String unitsStr = args.get(3);
                        if(unitsStr.length() > 0) {
                            units = Integer.valueOf(unitsStr);
                        }
                        buffer = mConvert.feedUnits(buffer, units);
                        mText.setLength(0);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_RF.toString())) {
                    // Same argument handling as ESC_LF, with the count, default 1, passed to
                    // feedReverse.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int lines = 1;
                        String linesStr = args.get(3);
                        if(linesStr.length() > 0) {
                            lines = Integer.valueOf(linesStr);
                        }
                        buffer = mConvert.feedReverse(buffer, lines);
                        mText.setLength(0);
                    }
                    buffer = write(buffer);
                }  else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_E.toString())) {
                    // ISO-8859-1 encodes each char from 0 to 255 as a single byte of the same
                    // value, so element 4 reaches the device as raw bytes without conversion.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        byte[] picode = args.get(4).getBytes("ISO-8859-1");
                        buffer.add(picode);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_R.toString())) {
                    buffer = flushText(buffer, cutCommand);
                    // Element 4 picks the symbology from the listed codes 101 to 104 and 106 to
                    // 110, element 7 the alignment (-1 left, -2 center, -3 right) and element 8
                    // the text position (-11 none, -12 above, -13 below). If any of the three
                    // matches no case, the barcode is skipped without an error but the flushed
                    // text is still written. scale is passed to barCode before height, the reverse
                    // of the parse order.
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        LinePrinterConvertBase.BarCodeSymbology symbol = null;
                        int size = Integer.valueOf(args.get(4));
                        switch(size) {
                            case 101: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_UPCA; break;
                            case 102: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_UPCE; break;
                            case 103: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_JAN8; break;
                            case 104: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_JAN13; break;
                            case 106: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_ITF; break;
                            case 107: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_CODABAR; break;
                            case 108: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_CODE39; break;
                            case 109: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_CODE93; break;
                            case 110: symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_CODE128; break;
                        }
                        int height = Integer.valueOf(args.get(5));
                        int scale = Integer.valueOf(args.get(6));

                        LinePrinterConvertBase.BarCodeAlignment align = null;
                        int alignint = Integer.valueOf(args.get(7));
                        switch(alignint) {
                            case -1: align = LinePrinterConvertBase.BarCodeAlignment.BAR_LEFT; break;
                            case -2: align = LinePrinterConvertBase.BarCodeAlignment.BAR_CENTER; break;
                            case -3: align = LinePrinterConvertBase.BarCodeAlignment.BAR_RIGHT; break;
                        }
                        LinePrinterConvertBase.BarCodeTextPosition textPos = null;
                        int textPosint = Integer.valueOf(args.get(8));
                        switch(textPosint) {
                            case -11: textPos = LinePrinterConvertBase.BarCodeTextPosition.BAR_NONE; break;
                            case -12: textPos = LinePrinterConvertBase.BarCodeTextPosition.BAR_ABOVE; break;
                            case -13: textPos = LinePrinterConvertBase.BarCodeTextPosition.BAR_BELOW; break;
                        }
                        String data = args.get(9);
                        if(symbol != null && align != null && textPos != null) {
                            buffer = mConvert.barCode(buffer, symbol, scale, height, align, textPos, data);
                        }
                    }
                    buffer = write(buffer);
                }  else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_Q.toString())) {
                    // Only the code 201 in element 4 selects a QR code; any other value, or empty
                    // data in element 11, skips output. Alignment starts at center, so any value
                    // other than -1 or -3 centers the symbol.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        LinePrinterConvertBase.BarCodeSymbology symbol = null;
                        int size = Integer.valueOf(args.get(4));
                        if(size == 201) {
                            symbol = LinePrinterConvertBase.BarCodeSymbology.BAR_QRCODE;
                        }
                        int rotation = Integer.valueOf(args.get(5));
                        int fontscale = Integer.valueOf(args.get(6));
                        int errorCorrect = Integer.valueOf(args.get(7));
                        int symbolNumber = Integer.valueOf(args.get(8));
                        int cellSize = Integer.valueOf(args.get(9));

                        int alignint = Integer.valueOf(args.get(10));
                        LinePrinterConvertBase.BarCodeAlignment align = LinePrinterConvertBase.BarCodeAlignment.BAR_CENTER;
                        switch (alignint) {
                            case -3: align = LinePrinterConvertBase.BarCodeAlignment.BAR_RIGHT; break;
                            case -1: align = LinePrinterConvertBase.BarCodeAlignment.BAR_LEFT; break;
                        }
                        String data = args.get(11);
                        if(symbol != null && align != null && data.length() > 0) {
                            buffer = mConvert.twoDimensionCode(buffer, symbol, rotation, fontscale, errorCorrect, symbolNumber, cellSize, align, data);
                        }
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_DL.toString())) {
                    // Elements 4 to 9 are start x, start y, end x, end y, line and reverse, each
                    // parsed as an int with no default and passed unchanged to ruledLine.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int startX = Integer.valueOf(args.get(4));
                        int startY = Integer.valueOf(args.get(5));
                        int endX = Integer.valueOf(args.get(6));
                        int endY = Integer.valueOf(args.get(7));
                        int line = Integer.valueOf(args.get(8));
                        int isReverse = Integer.valueOf(args.get(9));
                        buffer = mConvert.ruledLine(buffer, startX, startY, endX, endY, line, isReverse);
                    }
                    buffer = write(buffer);
                }  else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_FT.toString())) {
                    // The font code in element 3 has no empty-string default here, unlike ESC_LF
                    // or ESC_P, so it must be numeric.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        int code = Integer.valueOf(args.get(3));
                        buffer = mConvert.fontSelect(buffer, code);
                        mText.setLength(0);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_BB.toString())) {
                    // isReverse is true unless element 2 is exactly "|!"; the shade defaults to 0
                    // when element 3 is empty.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        boolean isReverse = !args.get(2).equals("|!");
                        String shadeStr = args.get(3);
                        int shadeCode = 0;
                        if(shadeStr.length() > 0) {
                            shadeCode = Integer.valueOf(shadeStr);
                        }
                        buffer = mConvert.background(buffer, isReverse, shadeCode);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_H.toString())) {
                    // Element 4 is handed to the converter's receipt method as it stands, with no
                    // parsing.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if(args.size() > 0 && cutCommand.equals(args.get(0))) {
                        String data= args.get(4);
                        buffer = mConvert.receipt(buffer, data);
                    }
                    buffer = write(buffer);
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_I.toString())) {
                    //読み飛ばす(キャンセル確認なし)
                    text = cmds.get(2);
                    cmd_length = text.length();
                    continue;
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_D.toString())) {
                    // The code is split into flags by subtraction: 4 sets lcd, 2 keypad, 1
                    // operation. Example: 7 gives all three, 5 gives lcd and operation, 2 gives
                    // keypad only, and an empty argument gives 0, all false.
                    buffer = flushText(buffer, cutCommand);
                    List<String> args = mConvert.escAnalyze(cmds.get(1));
                    if (args.size() > 0 && cutCommand.equals(args.get(0))) {
                        String dev = args.get(3);
                        int code = 0;
                        if (dev.length() > 0) {
                            code = Integer.valueOf(dev);
                        }
                        boolean lcd = false;
                        if (code >= 4) {
                            code -= 4;
                            lcd = true;
                        }
                        boolean keypad = false;
                        if (code >= 2) {
                            code -= 2;
                            keypad = true;
                        }
                        boolean operation = code >= 1;

                        buffer = mConvert.deviceSelect(buffer, operation, keypad, lcd);
                    }
                    buffer = write(buffer);
                }else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_CRLF.toString())) {
                    // A line end does not go through flushText: it merges converted bytes, passes
                    // mText to printNormal even when it is empty, and always writes printCrLf
                    // output, so a bare line end still sends the converter's line-end bytes.
                    if (!mConvertedBuffer.isEmpty()) {
                        //コンバート済みバッファがあれば追加
                        buffer = addAll(buffer);
                    }
                    List<byte[]> buf = mConvert.printNormal(buffer, mText.toString());
                    mText.setLength(0);
                    buffer = write(mConvert.printCrLf(buf));
                } else if (cutCommand.equals(LinePrinterConvertBase.EscType.ESC_ERROR.toString())) {
                    //読み飛ばす(キャンセル確認なし)
                    text = cmds.get(2);
                    cmd_length = text.length();
                    continue;
                } else {
                    //通常テキストはバッファに貯める(キャンセル確認なし)
                    mText.append(cmds.get(1));
                    // Any command type not matched above also lands here, so its element 1 is
                    // appended to mText as plain text.
                    text = cmds.get(2);
                    cmd_length = text.length();
                    continue;
                }

                text = cmds.get(2);
                // Checked only after a branch that reached the end of the loop body. text already
                // holds the remainder, so a cancel returns CANCELED below only when something is
                // left unparsed, and SUCCESS when the cancelled command was the last piece.
                synchronized (mCancelLock) {
                    if (mIsCancel) {
                        mIsCancel = false;
                        break;
                    }
                }

                //バッファがあれば次の行を続ける
                cmd_length = text.length();
            }
        }catch(IOException e) {
            // Only IOException is caught here; chunks written in earlier passes stay sent, and
            // pending text or converted bytes not yet written remain buffered.
            ResultCode = resultConvert(mDevice.getLastError());
            if (ResultCode == Response.SUCCESS) {
                ResultCode = Response.ERR_UNDEFINED;
            }
        }

        //未処理の文字列が残っている場合は中断扱い
        if (ResultCode == Response.SUCCESS && text.length() > 0) {
            // Example: if a cancel stops the loop after the first of two commands, the first
            // command's output has been written but the second is left in text, so CANCELED is
            // returned.
            return Response.CANCELED;
        }
        return ResultCode;
    }

    /**
     * Raw bytes bypass the converter: pending converted bytes, then pending text, then data go out
     * in one write, keeping print order. Returns SUCCESS, or the mapped device error on an
     * IOException, the same way as the text overload.
     */
    protected int printNormal(byte[] data) {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        if (data == null) {
            return Response.ERR_PARAMETER;
        }
        if (data.length == 0) {
            return Response.SUCCESS;
        }

        synchronized (mCancelLock) {
            if (mIsCancel) {
                mIsCancel = false;
                return Response.CANCELED;
            }
        }

        // This path also passes the margin settings to the converter, as it may be the first print
        // after open.
        if (mFirst) {
            try {
                mDevice.init();
                mConvert.setChangeLogoMargin(mDevice.isChangeLogoMargin());
                mConvert.setLeftMargin(mDevice.getLeftMargin());
                mFirst = false;
            } catch (IOException e) {
                int result_code = resultConvert(mDevice.getLastError());
                if(result_code != Response.SUCCESS) {
                    return result_code;
                }
                return Response.ERR_UNDEFINED;
            }
        }

        List<byte[]> buffer = new ArrayList<>();
        if (!mConvertedBuffer.isEmpty()) {
            //コンバート済みバッファがあれば追加
            buffer = addAll(buffer);
        }
        //テキストバッファが残っていたら
        if (mText.length() > 0) {
            // No printCrLf is added here, unlike flushText, so no line end is inserted between the
            // pending text and data.
            buffer = mConvert.printNormal(buffer, mText.toString());
            mText.setLength(0);
        }
        buffer.add(data);
        try {
            write(buffer);
            return Response.SUCCESS;
        } catch (IOException e) {
            int result_code = resultConvert(mDevice.getLastError());
            if(result_code != Response.SUCCESS) {
                return result_code;
            }
            return Response.ERR_UNDEFINED;
        }
    }

    //デバイスの戻り値を公開用の戻り値に変換する(未知の値はERR_UNDEFINED)
    protected int resultConvert(int result) {
        // Each listed code passes through unchanged; CANCELED is not listed, so a device returning
        // it would become ERR_UNDEFINED. Example: -104 stays -104, while -200 becomes -117.
        switch (result) {
            case Response.ERR_BUSY:
            case Response.ERR_UNRECOVERABLE:
            case Response.ERR_BUFFEROVER:
            case Response.ERR_PRINTER_CONNECTION:
            case Response.ERR_OFFLINE:
            case Response.ERR_OVERHEAT:
            case Response.ERR_HEADOPEN:
            case Response.ERR_PAPEREMPTY:
            case Response.ERR_PAPERJAM:
            case Response.ERR_TIMEOUT:
            case Response.ERR_POWER_FAILURE:
            case Response.ERR_BOARD_CONNECTION:
            case Response.ERR_BOARD_NOTRUNNING:
            case Response.ERR_SERVICE_CONNECTION:
            case Response.ERR_SERVICE_NOTRUNNING:
            case Response.ERR_OPENCONFLICT:
            case Response.ERR_NOTOPEN:
            case Response.ERR_PARAMETER:
            case Response.SUCCESS:
                return result;
            default:
                return Response.ERR_UNDEFINED;
        }
    }

    /**
     * Converts the bitmap to bytes for slot bitmapNumber and stores them on the device without
     * touching pending print data. Any exception, whether from conversion or from the device, is
     * logged and reported as ERR_PARAMETER rather than as a device error.
     */
    public int setBitmap(int bitmapNumber, Bitmap bitmap) {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        try {
            byte[] data = mConvert.setBitmap(bitmapNumber, bitmap);
            return resultConvert(mDevice.setImage(bitmapNumber, data));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(),
                    "setBitmap(int bitmapNumber, Bitmap data) occured an error. Please check the 'data' param.");
            return Response.ERR_PARAMETER;
        }
    }

    /**
     * All bitmaps are converted into one byte array and stored with a single setImage call; errors
     * are handled as in the single-bitmap form.
     */
    public int setBitmap(Bitmap[] bitmaps) {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        try {
            byte[] data = mConvert.setBitmap(bitmaps);
            return resultConvert(mDevice.setImage(data));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(),
                    "setBitmap(Bitmap[] data) occured an error. Please check the 'data' param.");
            return Response.ERR_PARAMETER;
        }
    }

    /**
     * Writes the chunks in list order, then empties the same list and returns it, so callers reuse
     * it as the next working buffer. If a write throws, the list is not cleared and the exception
     * propagates to the caller; chunks before the failing one are already sent.
     */
    protected List<byte[]> write(List<byte[]> buffer) throws IOException {
        for (byte[] data : buffer) {
            mDevice.write(data);
        }
        buffer.clear();
        return buffer;
    }

    //コンバート済みバッファと残りのテキストをバッファに追加する
    private List<byte[]> flushText(List<byte[]> buffer, String cutCommand) {
        // Converted bytes go first, then the pending text closed by printCrLf for the given
        // command, so text ends its line before the command's own output. The line end is added
        // only when there was text.
        if (!mConvertedBuffer.isEmpty()) {
            //コンバート済みバッファがあれば追加
            buffer = addAll(buffer);
        }
        //テキストバッファが残っていたら
        if (mText.length() > 0) {
            buffer = mConvert.printNormal(buffer, mText.toString());
            mText.setLength(0);
            buffer = mConvert.printCrLf(buffer, cutCommand);
        }
        return buffer;
    }

    /**
     * Concatenates all pending converted arrays into one and appends it, so the device gets them
     * in a single write; clearing the list afterwards keeps the same bytes from being sent twice.
     * Writing to a ByteArrayOutputStream does not fail in practice, so the catch only prints the
     * trace.
     */
    private List<byte[]> addAll(List<byte[]> list) {
        ByteArrayOutputStream convertBuffer = new ByteArrayOutputStream();
        for(byte[] buf : mConvertedBuffer) {
            try {
                convertBuffer.write(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        list.add(convertBuffer.toByteArray());
        mConvertedBuffer.clear();
        return list;
    }

    /**
     * Only sets the flag and does not interrupt a write in progress; the flag waits for the next
     * check in openDrawer or printNormal, or is cleared by open.
     */
    public void cancel() {
        //キャンセルフラグをtrueにする
        synchronized (mCancelLock) {
            mIsCancel = true;
        }
    }

    /**
     * The device's status code is mapped through resultConvert; any exception from the query
     * becomes ERR_PARAMETER.
     */
    public int getStatus() {
        if (mDevice == null) {
            return Response.ERR_NOTOPEN;
        }
        try {
            return resultConvert(mDevice.getStatus());
        } catch(Exception e) {
            return Response.ERR_PARAMETER;
        }
    }

    /**
     * Result codes returned by the public methods; SUCCESS is 0 and every other code is negative.
     */
    public class Response {
        public static final int CANCELED = -118;
        public static final int ERR_BOARD_CONNECTION = -7;
        public static final int ERR_BOARD_NOTRUNNING = -6;
        public static final int ERR_BUFFEROVER = -115;
        public static final int ERR_BUSY = -112;
        public static final int ERR_HEADOPEN = -105;
        public static final int ERR_NOTOPEN = -2;
        public static final int ERR_OFFLINE = -108;
        public static final int ERR_OPENCONFLICT = -3;
        public static final int ERR_OVERHEAT = -106;
        public static final int ERR_PAPEREMPTY = -104;
        public static final int ERR_PAPERJAM = -103;
        public static final int ERR_PARAMETER = -1;
        public static final int ERR_POWER_FAILURE = -8;
        public static final int ERR_PRINTER_CONNECTION = -109;
        public static final int ERR_SERVICE_CONNECTION = -5;
        public static final int ERR_SERVICE_NOTRUNNING = -4;
        public static final int ERR_TIMEOUT = -9;
        public static final int ERR_UNDEFINED = -117;
        public static final int ERR_UNRECOVERABLE = -116;
        public static final int SUCCESS = 0;
    }
}
