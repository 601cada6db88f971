/*
 * Turns print requests into command byte arrays for a line printer and queues them in order. Each
 * public method appends arrays to the caller's list and returns that same list, so calls chain
 * into one print job. Text goes through printNormal, which removes embedded escape sequences
 * parsed by escAnalyze and turns the bold, underline and reset kinds into printer commands. For a
 * TIS620 instance, text instead goes through printNormalThai, which lays Thai text out as up to
 * three rows: marks above, base characters and marks below. The constructor sets a static mode
 * flag and fills static lookup arrays, so the most recently built instance picks the text path for
 * every instance.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertTmU220 extends LinePrinterConvertBase {
    private static final byte CR = 13;
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;
    private static final byte LF = 10;
    /**
     * Static, so it is shared by all instances and reflects only the encoding passed to the most
     * recent constructor.
     */
    private static boolean isThai3PassMode;
    /**
     * Holds the last value sent by fontSelect: 0 or 1.
     */
    private int mFont;
    private int mHeight;
    private int mWidth;
    private static final char[] tones = {'è', 'é', 'ê', 'ë'};
    private static final char[] superscripts = {'Ñ', 'Ô', 'Õ', 'Ö', '×', 'ç', 'ì', 'í', 'î'};
    private static final char[] subscripts = {'Ø', 'Ù', 'Ú'};
    /**
     * Keyed by an upper-mark char code. The inner map takes the char code that follows it to one
     * replacement glyph code, so that pair prints in a single column.
     */
    static final Map<Character, HashMap<Character, Character>> fontMap = InitCustomThaiFont();
    /**
     * Stays all '\0' until a TIS620 instance is built. The constructor then fills it with tones,
     * then superscripts, then subscripts, in that order.
     */
    private static char[] combiningChars = new char[tones.length + superscripts.length + subscripts.length];
    /**
     * Holds the marks that go on the upper row: tones followed by superscripts.
     */
    private static char[] upperMarkers = new char[tones.length + superscripts.length];

    /**
     * Builds five inner maps, one for each of the char codes 209 and 212–215, with follower codes
     * mapped to glyph codes 128–148. For example, 209 followed by 232 gives 128.
     */
    private static Map<Character, HashMap<Character, Character>> InitCustomThaiFont() {
        Map<Character, HashMap<Character, Character>> thaiFont = new HashMap<>();
        thaiFont.put(Character.valueOf((char) 209), new HashMap());
        thaiFont.get((char) 209).put(Character.valueOf((char) 232), (char) 128);
        thaiFont.get((char) 209).put(Character.valueOf((char) 233), (char) 129);
        thaiFont.get((char) 209).put(Character.valueOf((char) 234), (char) 130);
        thaiFont.get((char) 209).put(Character.valueOf((char) 235), (char) 131);
        thaiFont.put(Character.valueOf((char) 212), new HashMap());
        thaiFont.get((char) 212).put(Character.valueOf((char) 232), (char) 132);
        thaiFont.get((char) 212).put(Character.valueOf((char) 233), (char) 133);
        thaiFont.get((char) 212).put(Character.valueOf((char) 234), (char) 134);
        thaiFont.get((char) 212).put(Character.valueOf((char) 235), (char) 135);
        thaiFont.get((char) 212).put(Character.valueOf((char) 236), (char) 136);
        thaiFont.put(Character.valueOf((char) 213), new HashMap());
        thaiFont.get((char) 213).put(Character.valueOf((char) 232), (char) 137);
        thaiFont.get((char) 213).put(Character.valueOf((char) 233), (char) 138);
        thaiFont.get((char) 213).put(Character.valueOf((char) 234), (char) 139);
        thaiFont.get((char) 213).put(Character.valueOf((char) 235), (char) 140);
        thaiFont.put(Character.valueOf((char) 214), new HashMap());
        thaiFont.get((char) 214).put(Character.valueOf((char) 232), (char) 141);
        thaiFont.get((char) 214).put(Character.valueOf((char) 233), (char) 142);
        thaiFont.get((char) 214).put(Character.valueOf((char) 234), (char) 143);
        thaiFont.get((char) 214).put(Character.valueOf((char) 235), (char) 144);
        thaiFont.put(Character.valueOf((char) 215), new HashMap());
        thaiFont.get((char) 215).put(Character.valueOf((char) 232), (char) 145);
        thaiFont.get((char) 215).put(Character.valueOf((char) 233), (char) 146);
        thaiFont.get((char) 215).put(Character.valueOf((char) 234), (char) 147);
        thaiFont.get((char) 215).put(Character.valueOf((char) 235), (char) 148);
        return thaiFont;
    }

    /**
     * Requires a non-empty list. It copies the last array, appends CR and LF, and puts the longer
     * array back in the same slot, so the line end stays attached to the text it ends.
     */
    private List<byte[]> addCrLf(List<byte[]> list) {
        int size = list.size();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            // ByteArrayOutputStream does not throw here, but OutputStream.write(byte[]) declares
            // IOException, so the catch is needed to compile.
            b.write(list.get(size - 1));
        } catch (IOException e) {
        }
        b.write(CR);
        b.write(LF);
        list.set(size - 1, b.toByteArray());
        return list;
    }

    /**
     * Returns the list untouched and ignores value, so the calls that bracket logo output add no
     * bytes.
     */
    private List<byte[]> changeLeftMargin(List<byte[]> list, int value) {
        return list;
    }

    /**
     * The escape parsing matches printNormal, but here bytes decides only whether any output is
     * made. The rows are built from convertText, which holds only the text between escape
     * sequences.
     */
    private List<byte[]> printNormalThai(List<byte[]> list, String text) {
        if (text.length() == 0) {
            return list;
        }
        StringBuilder bytes = new StringBuilder(128);
        StringBuilder convertText = new StringBuilder(128);
        String work = text;
        // Each pass consumes a leading chunk of work: all of it when no ESC is left, one escape
        // sequence when ESC is first, or the plain text before the next ESC.
        for (int textLength = work.length(); textLength > 0; textLength = work.length()) {
            int escPos = work.indexOf(ESC);
            if (escPos == -1) {
                bytes.append(work);
                convertText.append(work);
                work = "";
            } else if (escPos == 0) {
                List<String> retList = escAnalyze(work);
                // A result with fewer than three parts is not a recognised sequence. The lone ESC
                // char is kept and scanning moves on by one char.
                if (retList.size() < 3) {
                    bytes.append(work.substring(0, 1));
                    work = work.substring(1);
                    int textLength2 = work.length();
                    continue;
                }
                String cmdType = retList.get(0);
                if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_BC.toString())) {
                    // "!" in the third part means "turn off", so it gives ESC 'E' 0. Any other
                    // value gives ESC 'E' 1.
                    char n = (char) (!retList.get(2).equals("!") ? 1 : 0);
                    bytes.append(String.format("%cE%c", ESC, Character.valueOf(n)));
                } else if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_UC.toString())) {
                    // Off ("!") gives 0. An empty parameter or one of 1 or less gives 1. A larger
                    // number gives 2, so a parameter of "3" yields ESC '-' 2. A parameter that is
                    // not a number makes Integer.valueOf throw NumberFormatException.
                    char n2 = !retList.get(2).equals("!") ? (retList.get(3).length() <= 0 || 1 >= Integer.valueOf(retList.get(3)).intValue()) ? (char) 1 : (char) 2 : (char) 0;
                    bytes.append(String.format("%c-%c", ESC, Character.valueOf(n2)));
                } else if (!cmdType.equals(LinePrinterConvertBase.EscType.ESC_IC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_RC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_RVC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_SC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_1C.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_2C.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_3C.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_4C.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_HC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_VC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_FC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_CA.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_RA.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_LA.toString())) {
                    if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_N.toString())) {
                        Byte bt = ESC;
                        bytes.append(String.format("%cE%c", bt, 0));
                        bytes.append(String.format("%c-%c", bt, 0));
                    } else if (!cmdType.equals(LinePrinterConvertBase.EscType.ESC_TBC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_TPC.toString())) {
                        cmdType.equals(LinePrinterConvertBase.EscType.ESC_STC.toString());
                    }
                }
                // The second part is the raw sequence as it appeared, so its length is exactly how
                // much to skip.
                work = work.substring(retList.get(1).length());
            } else {
                bytes.append(work.substring(0, escPos));
                convertText.append(work.substring(0, escPos));
                work = work.substring(escPos);
            }
        }
        // Output is made only when the text is not empty once escapes are removed. A string made
        // only of escape sequences therefore adds nothing.
        if (getBytes(bytes.toString()).length > 0 && convertText.length() > 0) {
            // The base row holds up to 128 base characters. The mark rows are 40 columns wide and
            // space-filled, so an untouched column prints blank.
            byte[] underTone = new byte[128];
            byte[] upperTone = new byte[40];
            Arrays.fill(upperTone, (byte) 32);
            byte[] cr_lf = {CR, LF};
            byte[] contrastUpperTone = new byte[40];
            Arrays.fill(contrastUpperTone, (byte) 32);
            byte[] lowerTone = new byte[40];
            Arrays.fill(lowerTone, (byte) 32);
            int compositeCnt = 0;
            boolean thaiFlg = false;
            byte[] convertBytes = getBytes(convertText.toString());
            int length = convertBytes.length;
            int index = 0;
            // One pass over the encoded bytes. Base bytes move to the next base column. Marks go
            // into the mark rows at the column of the base before them, or at the next free column
            // if a mark came just before.
            while (index < length) {
                byte b = convertBytes[index];
                // Masking with 0xff turns the signed byte into its unsigned code, so byte 232
                // matches the char 'è' in the lookup arrays.
                char c = (char) (b & 0xff);
                int composite = String.valueOf(combiningChars).indexOf(String.valueOf(c));
                int upperToneIndex = String.valueOf(upperMarkers).indexOf(String.valueOf(c));
                int lowerToneIndex = String.valueOf(subscripts).indexOf(String.valueOf(c));
                if (composite != -1) {
                    // a combining mark is placed in the column of the preceding base character
                    int offset = thaiFlg ? compositeCnt - 1 : compositeCnt;
                    if (upperToneIndex != -1) {
                        upperTone[offset] = b;
                        Map<Character, Character> thaiFont = fontMap.get(Character.valueOf(c));
                        // Example: base X, then 209, then 232. X fills base column 0. The byte 209
                        // lands in upperTone[0]. The next byte, 232, is in fontMap's entry for
                        // 209, so upperTone[0] becomes 128. The extra index++ below skips 232 so
                        // it is not handled again.
                        if (thaiFont != null && index + 1 < length) {
                            int thaiWork = Character.valueOf((char) (convertBytes[index + 1] & 0xff)).charValue();
                            if (thaiFont.containsKey(Character.valueOf((char) thaiWork))) {
                                upperTone[offset] = (byte) (thaiFont.get(Character.valueOf((char) thaiWork)).charValue() & 0xff);
                                index++;
                            }
                        }
                    }
                    // A subscript goes to the lower row at the same column. Tones and superscripts
                    // never go there, because the subscripts are not in upperMarkers.
                    if (lowerToneIndex != -1) {
                        lowerTone[offset] = b;
                    }
                    // Clearing the flag means that a second mark in a row is placed at
                    // compositeCnt, not at compositeCnt - 1.
                    thaiFlg = false;
                } else {
                    // Any byte that is not a mark, including spaces and digits, takes its own
                    // column on the base row.
                    underTone[compositeCnt] = b;
                    compositeCnt++;
                    thaiFlg = true;
                }
                index++;
            }
            // Trims the base row to the number of base characters, so the printer does not get
            // unused zero bytes.
            byte[] underTone2 = new byte[compositeCnt];
            for (int i = 0; i < compositeCnt; i++) {
                underTone2[i] = underTone[i];
            }
            // The upper row, followed by CR LF, is queued only if at least one column is no longer
            // a space.
            if (!Arrays.equals(contrastUpperTone, upperTone)) {
                list.add(upperTone);
                list.add(cr_lf);
            }
            list.add(underTone2);
            // The base row is queued with no line end of its own. The lower row, if any, follows
            // after a CR LF, and the caller's printCrLf adds the final line end.
            if (!Arrays.equals(contrastUpperTone, lowerTone)) {
                list.add(cr_lf);
                list.add(lowerTone);
            }
        }
        return list;
    }

    /**
     * Sets the encoding flag on mEncoding for the six known names. Any other name sets no flag.
     */
    public ConvertTmU220(String encode) {
        super(encode);
        this.mWidth = 1;
        this.mHeight = 1;
        this.mFont = 0;
        if (encode.equals("ISO-8859-1")) {
            this.mEncoding.setPC858(true);
        } else if (encode.equals("GB2312")) {
            this.mEncoding.setGB2312(true);
        } else if (encode.equals("BIG5")) {
            this.mEncoding.setBIG5(true);
        } else if (encode.equals("MS932")) {
            this.mEncoding.setSJIS(true);
        } else if (encode.equals("TIS620")) {
            this.mEncoding.setTIS620(true);
        } else if (encode.equals("CP864")) {
            this.mEncoding.setCP864(true);
        }
        // Refilling the static arrays gives the same content on every TIS620 construction, so
        // repeated construction is harmless.
        if (encode.equals("TIS620")) {
            isThai3PassMode = true;
            System.arraycopy(tones, 0, combiningChars, 0, tones.length);
            System.arraycopy(superscripts, 0, combiningChars, tones.length, superscripts.length);
            System.arraycopy(subscripts, 0, combiningChars, tones.length + superscripts.length, subscripts.length);
            System.arraycopy(tones, 0, upperMarkers, 0, tones.length);
            System.arraycopy(superscripts, 0, upperMarkers, tones.length, superscripts.length);
            return;
        }
        // Any other encoding turns the three-row Thai path off for every instance.
        isThai3PassMode = false;
    }

    /**
     * Without Thai mode, the text, with supported escapes turned into printer commands, is encoded
     * into at most one array. Nothing is added when the result is empty.
     */
    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printNormal(List<byte[]> list, String text) {
        if (isThai3PassMode) {
            return printNormalThai(list, text);
        }
        if (text.length() == 0) {
            return list;
        }
        StringBuilder bytes = new StringBuilder(128);
        String work = text;
        for (int textLength = work.length(); textLength > 0; textLength = work.length()) {
            int escPos = work.indexOf(ESC);
            if (escPos == -1) {
                bytes.append(work);
                work = "";
            } else if (escPos == 0) {
                List<String> retList = escAnalyze(work);
                // An unrecognised ESC is passed through as a literal char, then parsing resumes
                // one char later.
                if (retList.size() < 3) {
                    bytes.append(work.substring(0, 1));
                    work = work.substring(1);
                    int textLength2 = work.length();
                    continue;
                }
                String cmdType = retList.get(0);
                if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_BC.toString())) {
                    char n = (char) (!retList.get(2).equals("!") ? 1 : 0);
                    bytes.append(String.format("%cE%c", ESC, Character.valueOf(n)));
                } else if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_UC.toString())) {
                    char n2;
                    if (!retList.get(2).equals("!")) {
                        // Same mapping as in printNormalThai: "!" gives 0, an empty or ≤1
                        // parameter gives 1, and anything larger gives 2.
                        if (retList.get(3).length() <= 0 || 1 >= Integer.valueOf(retList.get(3)).intValue()) {
                            n2 = (char) 1;
                        } else {
                            n2 = (char) 2;
                        }
                    } else {
                        n2 = 0;
                    }
                    bytes.append(String.format("%c-%c", ESC, Character.valueOf(n2)));
                } else if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_IC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_RC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_RVC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_SC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_1C.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_2C.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_3C.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_4C.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_HC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_VC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_FC.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_CA.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_RA.toString()) || cmdType.equals(LinePrinterConvertBase.EscType.ESC_LA.toString())) {
                    // not supported by this printer
                } else if (cmdType.equals(LinePrinterConvertBase.EscType.ESC_N.toString())) {
                    // A reset sends both emphasis off and underline off, one after the other.
                    Byte bt = ESC;
                    bytes.append(String.format("%cE%c", bt, 0));
                    bytes.append(String.format("%c-%c", bt, 0));
                } else if (!cmdType.equals(LinePrinterConvertBase.EscType.ESC_TBC.toString()) && !cmdType.equals(LinePrinterConvertBase.EscType.ESC_TPC.toString())) {
                    cmdType.equals(LinePrinterConvertBase.EscType.ESC_STC.toString());
                }
                // Other recognised kinds, such as ESC_TBC and ESC_TPC, add no bytes but are still
                // skipped here.
                work = work.substring(retList.get(1).length());
            } else {
                bytes.append(work.substring(0, escPos));
                work = work.substring(escPos);
            }
        }
        // getBytes encodes the whole line at once, after all escape parsing, so the inserted
        // command bytes are encoded together with the text.
        byte[] sendBytes = getBytes(bytes.toString());
        if (sendBytes.length > 0) {
            list.add(sendBytes);
        }
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printCrLf(List<byte[]> list) {
        // With queued output, the line end is attached to the last array. With an empty list, a
        // separate two-byte CR LF array is added.
        if (list.size() > 0) {
            return addCrLf(list);
        }
        byte[] iBuf = {CR, LF};
        list.add(iBuf);
        return list;
    }

    /**
     * Only the eight listed escape kinds produce a line end. Any other text leaves the list
     * unchanged.
     */
    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printCrLf(List<byte[]> list, String text) {
        if (!text.equals(LinePrinterConvertBase.EscType.ESC_P.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_FP.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_SP.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_LF.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_UF.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_B.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_TL.toString()) && !text.equals(LinePrinterConvertBase.EscType.ESC_BL.toString())) {
            return list;
        }
        return printCrLf(list);
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printBitmap(List<byte[]> list, int logo) {
        // Logo numbers outside 1–10 are ignored without adding bytes. In range, a four-byte FS 'p'
        // command carrying the number is queued.
        if (logo >= 1 && 10 >= logo) {
            byte[] iBuf = {FS, 112, (byte) logo, 48};
            changeLeftMargin(list, 0);
            list.add(iBuf);
            changeLeftMargin(list, getLeftMargin());
        }
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printTopLogo(List<byte[]> list) {
        changeLeftMargin(list, 0);
        byte[] iBuf = {FS, 112, 1, 0};
        list.add(iBuf);
        changeLeftMargin(list, getLeftMargin());
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> printBottomLogo(List<byte[]> list) {
        // Same as printTopLogo, but for image 2.
        changeLeftMargin(list, 0);
        byte[] iBuf = {FS, 112, 2, 0};
        list.add(iBuf);
        changeLeftMargin(list, getLeftMargin());
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> openDrawer(List<byte[]> list, int no) {
        // Any drawer number other than 0 or 1 falls back to 0.
        if (no != 1 && no != 0) {
            no = 0;
        }
        byte[] iBuf = {ESC, 112, (byte) no, 100, 100};
        list.add(iBuf);
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> cutPaper(List<byte[]> list, int cutType) {
        // cutType is ignored, and the same two-byte ESC 'm' command is always queued.
        list.add(new byte[]{ESC, 109});
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> feedLines(List<byte[]> list, int line) {
        byte[] iBuf = new byte[3];
        // Clamps to 0–255. byteValue keeps the low eight bits, so 300 becomes 255, which is stored
        // as byte 0xFF.
        Integer val = Integer.valueOf(line <= 0 ? 0 : line >= 255 ? 255 : line);
        iBuf[0] = ESC;
        iBuf[1] = 100;
        iBuf[2] = val.byteValue();
        list.add(iBuf);
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> feedUnits(List<byte[]> list, int unit) {
        byte[] iBuf = new byte[3];
        // Same clamp as feedLines, sent with ESC 'J' instead of ESC 'd'.
        Integer val = Integer.valueOf(unit <= 0 ? 0 : unit >= 255 ? 255 : unit);
        iBuf[0] = ESC;
        iBuf[1] = 74;
        iBuf[2] = val.byteValue();
        list.add(iBuf);
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> fontSelect(List<byte[]> list, int font) {
        // Only 1 and 2 are accepted and become 0 and 1. Other values queue nothing and leave mFont
        // unchanged.
        if (1 <= font && font <= 2) {
            byte[] iBuf = new byte[3];
            iBuf[0] = ESC;
            iBuf[1] = 77;
            switch (font) {
                case 2:
                    this.mFont = 1;
                    break;
                default:
                    this.mFont = 0;
                    break;
            }
            iBuf[2] = (byte) this.mFont;
            list.add(iBuf);
        }
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public byte[] setBitmap(Bitmap[] logoImage) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(FS);
        b.write(113);
        // write(int) keeps only the low eight bits, so the image count must be at most 255.
        b.write(logoImage.length);
        for (int i = 0; i < logoImage.length; i++) {
            try {
                int w = logoImage[i].getWidth();
                int h = logoImage[i].getHeight();
                // Width and height are sent in units of eight pixels, low byte first, with any
                // remainder dropped. A width of 384 gives 48 and 0. A height of 2050 gives 256,
                // sent as 0 and 1.
                b.write((w / 8) % 256);
                b.write((w / 8) / 256);
                b.write((h / 8) % 256);
                b.write((h / 8) / 256);
                // The image data follows its own size bytes, so each image's header and data stay
                // together in order.
                b.write(gray2imgY(w, h, bmp2gray(logoImage[i]), 200));
            } catch (IOException e) {
            }
        }
        return b.toByteArray();
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> barCode(List<byte[]> list, LinePrinterConvertBase.BarCodeSymbology barClass, int kind, int height, LinePrinterConvertBase.BarCodeAlignment alignment, LinePrinterConvertBase.BarCodeTextPosition textPosition, String value) {
        return list;
    }

    @Override // jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase
    public List<byte[]> twoDimensionCode(List<byte[]> list, LinePrinterConvertBase.BarCodeSymbology barClass, int kind, int version, int quietMode, int correct, int height, LinePrinterConvertBase.BarCodeAlignment alignment, String value) {
        return list;
    }
}
