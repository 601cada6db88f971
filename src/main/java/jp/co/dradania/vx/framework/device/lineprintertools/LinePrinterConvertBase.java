/*
 * Parses printer text that mixes plain characters, CR/LF breaks and escape sequences made of ESC,
 * '|', optional symbols, digits, up to two lowercase letters and an uppercase letter. escSplit
 * cuts one token off the front and returns its type, text and remainder, so repeated calls on the
 * remainder walk the whole text. For escape tokens it calls escAnalyze, which passes the trailing
 * data of the R, Q and dL forms to analyzeR, analyzeQ and analyzeDL. Every List<byte[]> method
 * takes the command list and returns it, and only printCrLf(command) adds bytes here. bmp2gray,
 * followed by gray2imgX or gray2imgY, turns a Bitmap into packed one-bit dot data.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * USBラインプリンタ・IoTプリンター印字コマンド変換（基底クラス）
 */
public abstract class LinePrinterConvertBase {

    /**
     * エスケープシーケンス文字
     */
    private static final char ESC = '\u001b';
    /**
     * CR
     */
    private static final char CR = '\r';
    /**
     * LF
     */
    private static final char LF = '\n';
    /**
     * 文字列エンコーディング
     */
    protected Encoding mEncoding = null;
    /**
     * 左余白
     */
    private int mLeftMargin = 0;
    /**
     * ロゴ領域・左余白を変更する
     */
    private boolean mChangeLogoMargin = false;

    /**
     * バーコード種別
     *
     */
    public enum BarCodeSymbology {
        /**
         * UPC-A
         */
        BAR_UPCA,
        /**
         * UPC-E
         */
        BAR_UPCE,
        /**
         * JAN8
         */
        BAR_JAN8,
        /**
         * JAN13
         */
        BAR_JAN13,
        /**
         * ITF
         */
        BAR_ITF,
        /**
         * CODABAR
         */
        BAR_CODABAR,
        /**
         * CODE39
         */
        BAR_CODE39,
        /**
         * CODE93
         */
        BAR_CODE93,
        /**
         * CODE128
         */
        BAR_CODE128,
        /**
         * QRCODE
         */
        BAR_QRCODE
    }

    /**
     * バーコード配置
     *
     */
    public enum BarCodeAlignment {
        /**
         * 左詰め
         */
        BAR_LEFT,
        /**
         * 中央揃え
         */
        BAR_CENTER,
        /**
         * 右詰め
         */
        BAR_RIGHT
    }

    /**
     * バーコード文字出力位置
     *
     */
    public enum BarCodeTextPosition {
        /**
         * しない
         */
        BAR_NONE,
        /**
         * 上
         */
        BAR_ABOVE,
        /**
         * 下
         */
        BAR_BELOW
    }

    /**
     * ESCタイプ
     *
     */
    public enum EscType {
        /**
         * エラー
         */
        ESC_ERROR,
        /**
         * 通常印字
         */
        ESC_NORMAL,
        /**
         * CRLF改行
         */
        ESC_CRLF,
        /**
         * ESC|P
         */
        ESC_P,
        /**
         * ESC|fP
         */
        ESC_FP,
        /**
         * ESC|sP
         */
        ESC_SP,
        /**
         * ESC|{n}B
         */
        ESC_B,
        /**
         * ESC|tL
         */
        ESC_TL,
        /**
         * ESC|bL
         */
        ESC_BL,
        /**
         * ESC|sL
         */
        ESC_SL,
        /**
         * ESC|lF
         */
        ESC_LF,
        /**
         * ESC|uF
         */
        ESC_UF,
        /**
         * ESC|rF
         */
        ESC_RF,
        /**
         * ESC|{n}R
         */
        ESC_R,
        /**
         * ESC|{n}Q
         */
        ESC_Q,
        /**
         * ESC|*{n}dL
         */
        ESC_DL,
        /**
         * ESC|{n}fT
         */
        ESC_FT,
        /**
         * ESC|bC
         */
        ESC_BC,
        /**
         * ESC|uC
         */
        ESC_UC,
        /**
         * ESC|iC
         */
        ESC_IC,
        /**
         * ESC|rC
         */
        ESC_RC,
        /**
         * ESC|rvC
         */
        ESC_RVC,
        /**
         * ESC|sC
         */
        ESC_SC,
        /**
         * ESC|1C
         */
        ESC_1C,
        /**
         * ESC|2C
         */
        ESC_2C,
        /**
         * ESC|3C
         */
        ESC_3C,
        /**
         * ESC|4C
         */
        ESC_4C,
        /**
         * ESC|{n}hC
         */
        ESC_HC,
        /**
         * ESC|{n}vC
         */
        ESC_VC,
        /**
         * ESC|fC
         */
        ESC_FC,
        /**
         * ESC|cA
         */
        ESC_CA,
        /**
         * ESC|rA
         */
        ESC_RA,
        /**
         * ESC|lA
         */
        ESC_LA,
        /**
         * ESC|N
         */
        ESC_N,
        /**
         * ESC|tbC
         */
        ESC_TBC,
        /**
         * ESC|tpC
         */
        ESC_TPC,
        /**
         * ESC|stC
         */
        ESC_STC,
        /**
         * ESC|{n}E
         */
        ESC_E,
        /**
         * ESC||bB
         */
        ESC_BB,
        /**
         * ESC||{n}H
         */
        ESC_H,
        /**
         * ESC||{n}I
         */
        ESC_I,
        /**
         * ESC||{0-7}D
         */
        ESC_D,
        /**
         * ESC|fO
         */
        ESC_FO
    }

    /**
     * コンストラクタ
     *
     * @param encoding プリンタ用文字列エンコーディング
     */
    protected LinePrinterConvertBase(String encoding) {
        // The encoding name goes straight to Encoding. In this class getBytes is the only member
        // that uses the resulting object, and because the field is protected it can also be
        // reached from subclasses.
        mEncoding = new Encoding(encoding);
    }

    /**
     * ESCシーケンス解析
     *
     * @param string ESCキャラクタから始まる文字列
     * @return 解析結果（ESCタイプ、シーケンス文字列、記号、数字、付加データ）
     */
    public List<String> escAnalyze(String string) {
        // 戻り値
        List<String> retList = new ArrayList<String>();
        // 文字列長
        int len = string.length();
        // Any rejected input gives an empty list. On success the list holds the ESC type name, the
        // sequence text from ESC through the command letter (or through its payload), the symbol
        // part and the digit part. Payload forms then add the payload or the fields parsed from
        // it. A string shorter than 2 is rejected before charAt can go out of range.
        if (2 > len) {
            return retList;
        }
        if (string.charAt(0) != ESC) {
            // ESC以外
            return retList;
        }
        // An ESC followed by anything other than '|' is not one of these sequences, so the result
        // stays empty.
        if (string.charAt(1) != '|') {
            // |以外
            return retList;
        }
        // 記号
        StringBuilder sbHalf = new StringBuilder();
        // 数字
        StringBuilder sbFull = new StringBuilder();
        // 小文字
        StringBuilder sbLower = new StringBuilder();
        // 大文字
        StringBuilder sbUpper = new StringBuilder();
        // 解析ステータス
        int escPos = 1;
        // escPos tracks which part is being read. At 1, symbols are allowed; 2 follows symbols or
        // digits; 3 follows lowercase letters; 4 follows an uppercase letter that names no
        // command; 5 means the command letter is done and i points at its data. Parts must come in
        // the order symbols, digits, lowercase, uppercase, and a character from an earlier part
        // after a later one returns the empty list.
        for (int i = 2; i < len; i++) {
            char ch = string.charAt(i);
            if (escPos <= 4) {
                // Symbols are accepted only while escPos is 1. A single '|' leaves escPos at 1 so
                // that a second symbol may follow, which builds the "||" and "|!" prefixes. A
                // first '!' or '*', or any second symbol, moves escPos to 2, so at most two
                // symbols are kept; for example ESC then "||!" gives sbHalf "|!".
                if (ch == '|' || ch == '!' || ch == '*') {
                    // 半角記号
                    if (escPos > 1) {
                        return retList;
                    }
                    sbHalf.append(ch);
                    // 先頭の|のみの場合は続けて記号を受け付ける
                    if (ch != '|' || sbHalf.length() > 1) {
                        escPos = 2;
                    }
                } else if ('0' <= ch && ch <= '9') {
                    // 半角数字
                    if (escPos > 2) {
                        return retList;
                    }
                    // Digits may follow symbols or other digits, and their count has no limit.
                    // Payload forms later read the whole run with Integer.valueOf, so a run beyond
                    // int range throws NumberFormatException out of this method.
                    sbFull.append(ch);
                    escPos = 2;
                } else if ('a' <= ch && ch <= 'z') {
                    // 半角小文字
                    if (escPos > 3) {
                        return retList;
                    }
                    sbLower.append(ch);
                    // A third lowercase letter rejects the sequence. The longest lowercase parts
                    // matched below, such as "rv" and "st", have two letters.
                    if (sbLower.length() > 2) {
                        // 小文字は2文字まで
                        return retList;
                    }
                    escPos = 3;
                } else if ('A' <= ch && ch <= 'Z') {
                    // 半角大文字
                    sbUpper.append(ch);
                    // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                    if (sbUpper.toString().equals("A")) {
                        // Each uppercase branch compares all of sbUpper with one letter, so a
                        // branch can only match when this is the first uppercase letter. For A,
                        // lowercase c, r or l with no digits or symbols gives ESC_CA, ESC_RA or
                        // ESC_LA; for example ESC then "|cA" yields [ESC_CA, the four-character
                        // sequence, "", ""].
                        if (sbLower.toString().equals("c")) {
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_CA.toString());
                            }
                        } else if (sbLower.toString().equals("r")) {
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_RA.toString());
                            }
                        } else if (sbLower.toString().equals("l")) {
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_LA.toString());
                            }
                        }
                        // This is the result shape shared by the single-letter commands: type,
                        // sequence text through this uppercase letter, symbol part and digit part.
                        // When no type was added, returning the still-empty list signals
                        // rejection, and the later branches end the same way.
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                        // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                    } else if (sbUpper.toString().equals("B")) {
                        // Without lowercase, B needs digits and no symbol to give ESC_B, as in ESC
                        // then "|3B" with digits "3". With lowercase b it needs the "|" or "|!"
                        // prefix to give ESC_BB, as in ESC then "||bB".
                        if (sbLower.toString().length() == 0) {
                            if (sbFull.length() > 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_B.toString());
                            }
                        } else if (sbLower.toString().equals("b")) {
                            if (sbHalf.toString().equals("|") || sbHalf.toString().equals("|!")) {
                                retList.add(EscType.ESC_BB.toString());
                            }
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("C")) {
                        // Without lowercase, C needs no symbol and a digit part of exactly "1",
                        // "2", "3" or "4", which gives ESC_1C to ESC_4C. No digits, or any other
                        // digit text such as "5" or "01", adds nothing and the sequence is
                        // rejected.
                        if (sbLower.toString().length() == 0) {
                            if (sbFull.toString().equals("1")) {
                                // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                                if (sbHalf.length() == 0) {
                                    retList.add(EscType.ESC_1C.toString());
                                }
                            } else if (sbFull.toString().equals("2")) {
                                // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                                if (sbHalf.length() == 0) {
                                    retList.add(EscType.ESC_2C.toString());
                                }
                            } else if (sbFull.toString().equals("3")) {
                                // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                                if (sbHalf.length() == 0) {
                                    retList.add(EscType.ESC_3C.toString());
                                }
                            } else if (sbFull.toString().equals("4")) {
                                // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                                if (sbHalf.length() == 0) {
                                    retList.add(EscType.ESC_4C.toString());
                                }
                            }
                        } else if (sbLower.toString().equals("b")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() == 0 && (sbHalf.length() == 0 || sbHalf.toString().equals("!"))) {
                                // bC, iC, rvC, tbC and tpC share one rule: no digits, and either
                                // no symbol or exactly "!". Any other symbol or digit part leaves
                                // the list empty.
                                retList.add(EscType.ESC_BC.toString());
                            }
                        } else if (sbLower.toString().equals("u")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0 || sbHalf.toString().equals("!")) {
                                // uC, and likewise stC, accept no symbol or "!" and allow any
                                // digit part, including none.
                                retList.add(EscType.ESC_UC.toString());
                            }
                        } else if (sbLower.toString().equals("i")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() == 0 && (sbHalf.length() == 0 || sbHalf.toString().equals("!"))) {
                                retList.add(EscType.ESC_IC.toString());
                            }
                        } else if (sbLower.toString().equals("r")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0) {
                                // rC, and likewise sC, reject any symbol but allow any digit part,
                                // including none.
                                retList.add(EscType.ESC_RC.toString());
                            }
                        } else if (sbLower.toString().equals("rv")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() == 0 && (sbHalf.length() == 0 || sbHalf.toString().equals("!"))) {
                                retList.add(EscType.ESC_RVC.toString());
                            }
                        } else if (sbLower.toString().equals("s")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_SC.toString());
                            }
                        } else if (sbLower.toString().equals("h")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() > 0 && sbHalf.length() == 0) {
                                // hC, and likewise vC, need at least one digit and no symbol, as
                                // in ESC then "|2hC".
                                retList.add(EscType.ESC_HC.toString());
                            }
                        } else if (sbLower.toString().equals("v")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() > 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_VC.toString());
                            }
                        } else if (sbLower.toString().equals("f")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            // 記号はなし
                            if (sbHalf.length() == 0) {
                                // 数字なし
                                if (sbFull.length() == 0) {
                                    retList.add(EscType.ESC_FC.toString());
                                } else {
                                    // When fC has digits, there must be exactly nine, read as
                                    // three 3-digit values that are each at most 255. For example
                                    // "255000128" splits into 255, 0 and 128 and is accepted,
                                    // while "256000000" or an eight-digit run is rejected.
                                    if (sbFull.length() == 9) {
                                        String color1 = sbFull.substring(0, 3);
                                        String color2 = sbFull.substring(3, 6);
                                        String color3 = sbFull.substring(6, 9);
                                        if (Integer.valueOf(color1) <= 255 &&
                                                Integer.valueOf(color2) <= 255 &&
                                                Integer.valueOf(color3) <= 255) {
                                            retList.add(EscType.ESC_FC.toString());
                                        }
                                    }
                                }
                            }
                        } else if (sbLower.toString().equals("tb")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() == 0 && (sbHalf.length() == 0 || sbHalf.toString().equals("!"))) {
                                retList.add(EscType.ESC_TBC.toString());
                            }
                        } else if (sbLower.toString().equals("tp")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbFull.length() == 0 && (sbHalf.length() == 0 || sbHalf.toString().equals("!"))) {
                                retList.add(EscType.ESC_TPC.toString());
                            }
                        } else if (sbLower.toString().equals("st")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0 || sbHalf.toString().equals("!")) {
                                retList.add(EscType.ESC_STC.toString());
                            }
                        }
                        // Any lowercase part not listed above, or a C form whose checks failed,
                        // leaves the list empty, and that empty list is returned as a rejection.
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                        // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                    } else if (sbUpper.toString().equals("D")) {
                        // ESC|D{1桁}の解析
                        if (sbLower.toString().length() == 0 && sbHalf.toString().equals("|") &&
                            (sbFull.toString().equals("0") || sbFull.toString().equals("1") ||
                             sbFull.toString().equals("2") || sbFull.toString().equals("3") ||
                             sbFull.toString().equals("4") || sbFull.toString().equals("5") ||
                             sbFull.toString().equals("6") || sbFull.toString().equals("7"))) {
                            // D takes exactly the "|" prefix and one digit from 0 to 7, as in ESC
                            // then "||5D". "8", or two digits such as "05", fail because the digit
                            // string is compared as a whole.
                            retList.add(EscType.ESC_D.toString());
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("E")) {
                        // E opens a payload form. It needs digits, no symbol and no lowercase;
                        // escPos becomes 5 and the next loop pass reads that many data characters.
                        // If E is the last character, the loop ends and the empty list is
                        // returned.
                        if (sbLower.toString().length() == 0 && sbFull.length() > 0 && sbHalf.length() == 0) {
                            escPos = 5;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("F")) {
                        // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                        if (sbLower.toString().equals("l")) {
                            // lF, uF and rF reject any symbol but allow any digit part.
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_LF.toString());
                            }
                        } else if (sbLower.toString().equals("u")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_UF.toString());
                            }
                        } else if (sbLower.toString().equals("r")) {
                            // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_RF.toString());
                            }
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                        // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                    } else if (sbUpper.toString().equals("L")) {
                        // Lowercase d with digits and exactly the "*" prefix makes L a payload
                        // form, ESC_DL, which is parsed later by analyzeDL; an example is ESC then
                        // "|*12dL" followed by 12 data characters. t, b or s with nothing else
                        // give ESC_TL, ESC_BL and ESC_SL.
                        if (sbLower.toString().equals("d")) {
                            // ESC|xxxyyy{Aa{b}
                            if (sbFull.length() > 0 && sbHalf.toString().equals("*")) {
                                escPos = 5;
                            } else {
                                return retList;
                            }
                        } else if (sbLower.toString().equals("t")) {
                            // ESC!xxxyyy{Aa{b}
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_TL.toString());
                            }
                        } else if (sbLower.toString().equals("b")) {
                            // ESC!xxxyyy{Aa{b}
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_BL.toString());
                            }
                        } else if (sbLower.toString().equals("s")) {
                            // ESC!xxxyyy{Aa{b}
                            if (sbFull.length() == 0 && sbHalf.length() == 0) {
                                retList.add(EscType.ESC_SL.toString());
                            }
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("N")) {
                        // ESC|xxxyyy{Aa{b}
                        if (sbLower.toString().length() == 0 && sbFull.length() == 0 && sbHalf.length() == 0) {
                            // N must stand alone, with nothing between "|" and the letter.
                            retList.add(EscType.ESC_N.toString());
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("O")) {
                        // ESC|xxxyyy{Aa{b}
                        if (sbLower.toString().equals("f")) {
                            // O with lowercase f is accepted whatever symbols or digits come
                            // before it. O with any other lowercase part, or none, gives an empty
                            // list.
                            retList.add(EscType.ESC_FO.toString());
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("P")) {
                        // ESC|xxxyyy{Aa{b} ESC!xxxyyy{Aa}
                        if (sbLower.toString().length() == 0) {
                            // P, fP and sP allow digits but reject any symbol.
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_P.toString());
                            }
                        } else if (sbLower.toString().equals("f")) {
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_FP.toString());
                            }
                        } else if (sbLower.toString().equals("s")) {
                            if (sbHalf.length() == 0) {
                                retList.add(EscType.ESC_SP.toString());
                            }
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("R")) {
                        // R, and likewise Q, need digits, no lowercase, and either no symbol or
                        // "*". escPos 5 then reads a payload whose length is the digit value, as
                        // in ESC then "|*20R" followed by 20 data characters.
                        if (sbLower.toString().length() == 0 && sbFull.length() > 0 &&
                            (sbHalf.toString().length() == 0 || sbHalf.toString().equals("*"))) {
                            escPos = 5;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("Q")) {
                        if (sbLower.toString().length() == 0 && sbFull.length() > 0 &&
                                (sbHalf.toString().length() == 0 || sbHalf.toString().equals("*"))) {
                            escPos = 5;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("T")) {
                        if (sbLower.toString().equals("f")) {
                            if (sbFull.length() > 0 && sbHalf.length() == 0) {
                                // Only lowercase f with digits and no symbol, as in ESC then
                                // "|3fT", gives ESC_FT.
                                retList.add(EscType.ESC_FT.toString());
                            }
                        }
                        if (retList.size() > 0) {
                            retList.add(string.substring(0, i + 1));
                            retList.add(sbHalf.toString());
                            retList.add(sbFull.toString());
                            return retList;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("H")) {
                        // H, and likewise I, require exactly the "|" prefix plus digits before
                        // moving to the payload state. An example is ESC then "||222H" followed by
                        // the data.
                        if (sbLower.toString().length() == 0 && sbFull.length() > 0 &&
                            sbHalf.toString().equals("|")) {
                            escPos = 5;
                        } else {
                            return retList;
                        }
                    } else if (sbUpper.toString().equals("I")) {
                        if (sbLower.toString().length() == 0 && sbFull.length() > 0 &&
                                sbHalf.toString().equals("|")) {
                            escPos = 5;
                        } else {
                            return retList;
                        }
                    } else {
                        // A 〜 Z
                        escPos = 4;
                    }
                } else {
                    // Any character outside the symbols, ASCII digits and ASCII letters rejects
                    // the sequence, including spaces and non-ASCII text.
                    return retList;
                }
            } else {
                // escPos = 5の場合の処理
                if (sbUpper.toString().equals("I")) {
                    // ESC|Iは数字部でデータ長を取得する
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    // From here, i is the index of the first character after the command letter,
                    // and the digit value n is the payload length. The payload spans indices i to
                    // i+n-1, and the returned sequence text runs from index 0 through the payload.
                    // For example ESC then "||3I" then "ABC" has i = 5 and n = 3, giving payload
                    // "ABC" and an 8-character sequence.
                    len = string.length();
                    // If fewer than n characters remain, the whole sequence is rejected with the
                    // empty list rather than returning a partial payload.
                    if (len >= (i + sbFullNum)) {
                        String barcode = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_I.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());
                        retList.add(barcode);
                        return retList;
                    } else {
                        // データのサイズ不正
                        return retList;
                    }
                } else if (sbUpper.toString().equals("H")) {
                    // ESC|Hのデータ長は222固定
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    len = string.length();
                    // H accepts only a digit value of 222 and needs all 222 data characters to be
                    // present. Any other count is rejected, even when enough text follows.
                    if (len >= (i + sbFullNum) && sbFullNum == 222) {
                        String logo = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_H.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());
                        retList.add(logo);
                        return retList;
                    } else {
                        // Logoのサイズ不正
                        return retList;
                    }
                } else if (sbUpper.toString().equals("E")) {
                    // ESC|Eは数字部でデータ長を取得する
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    len = string.length();
                    if (len >= (i + sbFullNum)) {
                        String qrData = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_E.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());
                        retList.add(qrData);
                        return retList;
                    } else {
                        // データのサイズ不正
                        return retList;
                    }
                } else if (sbUpper.toString().equals("Q")) {
                    // ESC|Qの実行属性は描画関係と設定関係が複合
                    // 数字部で描画データのバイト数を取得する
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    // Q takes n characters as drawing and setup data and hands them to analyzeQ.
                    // analyzeQ either appends its parsed fields after the four header items or
                    // clears the whole list when the data does not parse.
                    len = string.length();
                    if (len >= (i + sbFullNum)) {
                        String drawData = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_Q.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());

                        // 描画、設定データ解析
                        analyzeQ(drawData, retList);
                        return retList;
                    } else {
                        // Drawingのサイズ不正
                        return retList;
                    }
                } else if (sbUpper.toString().equals("R")) {
                    // ESC|Rの実行属性は描画関係
                    // 数字部で描画データのバイト数を取得する
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    // R follows the same steps using analyzeR, and the dL form does so using
                    // analyzeDL. In both cases a failed parse also clears the type and sequence
                    // items already added here.
                    len = string.length();
                    if (len >= (i + sbFullNum)) {
                        // 描画データ
                        String drawData = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_R.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());
                        // 描画データ解析
                        analyzeR(drawData, retList);
                        return retList;
                    } else {
                        // Drawingのサイズ不正
                        return retList;
                    }
                } else if (sbUpper.toString().equals("L")) {
                    // ESC|Lの実行属性は描画関係
                    // 数字部で描画データのバイト数を取得する
                    int sbFullNum = Integer.valueOf(sbFull.toString());
                    len = string.length();
                    if (len >= (i + sbFullNum)) {
                        // 描画データ
                        String drawData = string.substring(i, i + sbFullNum);
                        retList.add(EscType.ESC_DL.toString());
                        retList.add(string.substring(0, i + sbFullNum));
                        retList.add(sbHalf.toString());
                        retList.add(sbFull.toString());
                        // 描画データ解析
                        analyzeDL(drawData, retList);
                        return retList;
                    } else {
                        // Drawingのサイズ不正
                        return retList;
                    }
                } else {
                    return retList;
                }
            }
        }
        // The loop reaches this point in three cases: the text ends before a command completes (as
        // with ESC then "|12" and no letter); an uppercase letter named no command, after which
        // every later character either rejects or extends sbUpper past one letter; or the text
        // ends right after a payload command letter. Items are only ever added immediately before
        // a return, so the list is empty here.
        return retList;
    }

    /**
     * 先頭要素の分割
     *
     * @param string 編集元文字列
     * @return ESCタイプ、先頭要素文字列、残り文字列
     */
    public List<String> escSplit(String string) {
        // 戻り値
        List<String> retList = new ArrayList<String>();
        // 文字列長
        int len = string.length();
        // Every non-empty input gives exactly three items: a type name, the token text and the
        // remaining text; an empty string gives an empty list. For example "AB\r\nC" gives
        // [ESC_NORMAL, "AB", "\r\nC"], then [ESC_CRLF, "\r\n", "C"], then [ESC_NORMAL, "C", ""].
        if (0 == len) {
            return retList;
        }
        // 通常文字
        StringBuilder sbNormal = new StringBuilder();
        // Plain characters are gathered until the first ESC, CR or LF. That control character then
        // either ends the plain token or, when it sits at index 0, becomes the token itself.
        for (int i = 0; i < len; i++) {
            char ch = string.charAt(i);
            // 残り文字列
            String remain;
            if (ch == ESC) {
                // sbNormal is empty only when the ESC is at index 0, which is why the whole string
                // can go to escAnalyze. If plain text comes first, it is returned as its own token
                // and the ESC waits for the next call.
                if (sbNormal.length() > 0) {
                    retList.add(EscType.ESC_NORMAL.toString());
                    retList.add(sbNormal.toString());
                    remain = string.substring(i);
                } else {
                    List<String> escList = escAnalyze(string);
                    // escAnalyze returns either nothing or at least four items, so this test
                    // catches a rejection. The loop then ends with retList empty, and the fallback
                    // below emits ESC_ERROR.
                    if (escList.size() <= 2) {
                        break;
                    }
                    // Only the type and the sequence text are kept; the symbol, digit and payload
                    // items from escAnalyze are dropped. The remainder starts right after the
                    // sequence, which is a prefix of the string.
                    retList.add(escList.get(0));
                    String escString = escList.get(1);
                    retList.add(escString);
                    remain = string.substring(escString.length());
                }
            } else if (ch == CR) {
                if (sbNormal.length() > 0) {
                    retList.add(EscType.ESC_NORMAL.toString());
                    retList.add(sbNormal.toString());
                    remain = string.substring(i);
                } else {
                    retList.add(EscType.ESC_CRLF.toString());
                    // A CR at index 0 forms one ESC_CRLF token in three ways: as a lone CR ending
                    // the string, as a CR LF pair, or alone when anything else follows it.
                    // charAt(i + 1) stays in range because len is at least 2 on that path.
                    if (len == 1) {
                        retList.add(string);
                        remain = "";
                    } else if (string.charAt(i + 1) == LF) {
                        retList.add(string.substring(0, 2));
                        remain = string.substring(2);
                    } else {
                        retList.add(string.substring(0, 1));
                        remain = string.substring(1);
                    }
                }
            } else if (ch == LF) {
                if (sbNormal.length() > 0) {
                    retList.add(EscType.ESC_NORMAL.toString());
                    retList.add(sbNormal.toString());
                    remain = string.substring(i);
                } else {
                    // A lone LF is also reported as ESC_CRLF, with the single LF as its text.
                    retList.add(EscType.ESC_CRLF.toString());
                    retList.add(string.substring(0, 1));
                    remain = string.substring(1);
                }
            } else {
                sbNormal.append(ch);
                continue;
            }
            // Each handled control character ends the loop after one token; only plain characters
            // keep it going.
            retList.add(remain);
            break;
        }
        // retList is still empty here in two cases: the whole string was plain text, or the
        // leading ESC was rejected.
        if (retList.size() == 0) {
            if (sbNormal.length() > 0) {
                // 全て通常文字
                retList.add(EscType.ESC_NORMAL.toString());
                retList.add(string);
                retList.add("");
            } else {
                // 解析できないESCは読み飛ばす
                retList.add(EscType.ESC_ERROR.toString());
                retList.add("");
                retList.add(string.substring(1));
            }
        }
        return retList;
    }

    /**
     * ESC|Rの実行属性の解析処理
     *
     * @param decorateData ESC|Rの実行属性以降文字列
     * @param retList 解析結果格納配列
     */
    protected void analyzeR(String decorateData, List<String> retList) {
        // 半角文字
        StringBuilder sbHalf = new StringBuilder();
        // 描画A
        StringBuilder sbDrawA = new StringBuilder();
        // 描画B
        StringBuilder sbDrawB = new StringBuilder();
        // 描画C
        StringBuilder sbDrawC = new StringBuilder();
        // 描画D
        StringBuilder sbDrawD = new StringBuilder();
        // 描画E
        StringBuilder sbDrawE = new StringBuilder();

        // 文字列長
        int len = decorateData.length();
        // The ESC R data is read as marker letters s, h, w, a, t and d in that order, each value
        // being the text between one marker and the next. The text after d must end with 'e', and
        // what lies before that 'e' is the E value. Success appends six values to retList.
        // Failure, including empty data, clears retList, and with it the items escAnalyze already
        // put there.
        if (0 == len) {
            retList.clear();
            return;
        }
        // 解析ステータス
        int escPos = 0;
        // escPos counts the markers seen so far. A marker out of order, or any other character
        // before 's' or after 'd', stops the scan and leaves the values gathered up to then for
        // the final check, so these values cannot contain marker letters. For example
        // "s1h200w300a-2t-12dXYZe" gives 1, 200, 300, -2, -12 and XYZ.
        for (int i = 0; i < len; i++) {
            char ch = decorateData.charAt(i);
            if (ch == 's') {
                if (escPos != 0) {
                    break;
                }
                escPos = 1;
            } else if (ch == 'h') {
                if (escPos != 1) {
                    break;
                }
                escPos = 2;
            } else if (ch == 'w') {
                if (escPos != 2) {
                    break;
                }
                escPos = 3;
            } else if (ch == 'a') {
                if (escPos != 3) {
                    break;
                }
                escPos = 4;
            } else if (ch == 't') {
                if (escPos != 4) {
                    break;
                }
                escPos = 5;
            } else if (ch == 'd') {
                if (escPos != 5) {
                    break;
                }
                escPos = 6;
                // E is taken in one step as everything between d and the final 'e', so unlike the
                // other values it may contain marker letters. If the data does not end in 'e', E
                // stays empty and the check below fails.
                if (decorateData.charAt(len - 1) == 'e') {
                    sbDrawE.append(decorateData.substring(i + 1, len - 1));
                }
            } else {
                if (escPos == 1) {
                    sbHalf.append(ch);
                } else if (escPos == 2) {
                    sbDrawA.append(ch);
                } else if (escPos == 3) {
                    sbDrawB.append(ch);
                } else if (escPos == 4) {
                    sbDrawC.append(ch);
                } else if (escPos == 5) {
                    sbDrawD.append(ch);
                } else {
                    break;
                }
            }
        }
        // Apart from non-empty symbol, A, B and E values, C must be exactly "-1", "-2" or "-3" and
        // D exactly "-11", "-12" or "-13". These are compared as text, so "-01" fails.
        if (sbHalf.length() > 0 && sbDrawA.length() > 0 && sbDrawB.length() > 0 && sbDrawE.length() > 0 &&
            (sbDrawC.toString().equals("-1") || sbDrawC.toString().equals("-2") || sbDrawC.toString().equals("-3")) &&
            (sbDrawD.toString().equals("-11") || sbDrawD.toString().equals("-12") || sbDrawD.toString().equals("-13"))) {
            retList.add(sbHalf.toString());
            retList.add(sbDrawA.toString());
            retList.add(sbDrawB.toString());
            retList.add(sbDrawC.toString());
            retList.add(sbDrawD.toString());
            retList.add(sbDrawE.toString());
        } else {
            retList.clear();
        }
    }

    /**
     * ESC|dLの実行属性の解析処理
     *
     * @param decorateData ESC|dLの実行属性以降文字列
     * @param retList 解析結果格納配列
     */
    protected void analyzeDL(String decorateData, List<String> retList) {
        // 半角文字
        StringBuilder sbHalf = new StringBuilder();
        // 描画A
        StringBuilder sbDrawA = new StringBuilder();
        // 描画B
        StringBuilder sbDrawB = new StringBuilder();
        // 描画C
        StringBuilder sbDrawC = new StringBuilder();
        // 描画D
        StringBuilder sbDrawD = new StringBuilder();
        // 描画E
        StringBuilder sbDrawE = new StringBuilder();

        // 文字列長
        int len = decorateData.length();
        // The ESC dL data is read with markers p, ',', d, w, s and c in that order. The text
        // between each pair of markers fills one value, and the text after c fills the last.
        // Success appends six values; failure, including empty data, clears retList and so rejects
        // the whole escAnalyze result.
        if (0 == len) {
            retList.clear();
            return;
        }
        // 解析ステータス
        int escPos = 0;
        // Unlike in analyzeR, the last value here is gathered character by character, so a marker
        // letter inside it stops the scan and cuts the value short. For example "p10,20d1w3s2c5"
        // gives 10, 20, 1, 3, 2 and 5.
        for (int i = 0; i < len; i++) {
            char ch = decorateData.charAt(i);
            if (ch == 'p') {
                if (escPos != 0) {
                    break;
                }
                escPos = 1;
            } else if (ch == ',') {
                if (escPos != 1) {
                    break;
                }
                escPos = 2;
            } else if (ch == 'd') {
                if (escPos != 2) {
                    break;
                }
                escPos = 3;
            } else if (ch == 'w') {
                if (escPos != 3) {
                    break;
                }
                escPos = 4;
            } else if (ch == 's') {
                if (escPos != 4) {
                    break;
                }
                escPos = 5;
            } else if (ch == 'c') {
                if (escPos != 5) {
                    break;
                }
                escPos = 6;
            } else {
                if (escPos == 1) {
                    sbHalf.append(ch);
                } else if (escPos == 2) {
                    sbDrawA.append(ch);
                } else if (escPos == 3) {
                    sbDrawB.append(ch);
                } else if (escPos == 4) {
                    sbDrawC.append(ch);
                } else if (escPos == 5) {
                    sbDrawD.append(ch);
                } else if (escPos == 6) {
                    sbDrawE.append(ch);
                } else {
                    break;
                }
            }
        }
        // The symbol, A, C and E values must be non-empty; B must be "1" or "2", and D must be one
        // of "1" to "4", each compared as exact text.
        if (sbHalf.length() > 0 && sbDrawA.length() > 0 && sbDrawC.length() > 0 && sbDrawE.length() > 0 &&
                (sbDrawB.toString().equals("1") || sbDrawB.toString().equals("2")) &&
                (sbDrawD.toString().equals("1") || sbDrawD.toString().equals("2") || sbDrawD.toString().equals("3") ||
                 sbDrawD.toString().equals("4"))) {
            retList.add(sbHalf.toString());
            retList.add(sbDrawA.toString());
            retList.add(sbDrawB.toString());
            retList.add(sbDrawC.toString());
            retList.add(sbDrawD.toString());
            retList.add(sbDrawE.toString());
        } else {
            retList.clear();
        }
    }

    /**
     * ESC|Qの実行属性の解析処理
     *
     * @param decorateData ESC|Qの実行属性以降文字列
     * @param retList 解析結果格納配列
     */
    protected void analyzeQ(String decorateData, List<String> retList) {
        // 半角文字
        StringBuilder sbHalf = new StringBuilder();
        // 描画A
        StringBuilder sbDrawA = new StringBuilder();
        // 描画B
        StringBuilder sbDrawB = new StringBuilder();
        // 描画C
        StringBuilder sbDrawC = new StringBuilder();
        // 描画D
        StringBuilder sbDrawD = new StringBuilder();
        // 描画E
        StringBuilder sbDrawE = new StringBuilder();
        // 描画F
        StringBuilder sbDrawF = new StringBuilder();
        // 設定A
        StringBuilder sbSetupA = new StringBuilder();

        // 文字列長
        int len = decorateData.length();
        // The ESC Q data is read with markers s, n, o, p, q, l, a and d in that order. Seven
        // values come from the gaps between markers, and a setup value is everything after d.
        // Success appends eight items; failure, including empty data, clears retList.
        if (0 == len) {
            retList.clear();
            return;
        }
        // 解析ステータス
        int escPos = 0;
        for (int i = 0; i < len; i++) {
            char ch = decorateData.charAt(i);
            if (ch == 's') {
                if (escPos != 0) {
                    break;
                }
                escPos = 1;
            } else if (ch == 'n') {
                if (escPos != 1) {
                    break;
                }
                escPos = 2;
            } else if (ch == 'o') {
                if (escPos != 2) {
                    break;
                }
                escPos = 3;
            } else if (ch == 'p') {
                if (escPos != 3) {
                    break;
                }
                escPos = 4;
            } else if (ch == 'q') {
                if (escPos != 4) {
                    break;
                }
                escPos = 5;
            } else if (ch == 'l') {
                if (escPos != 5) {
                    break;
                }
                escPos = 6;
            } else if (ch == 'a') {
                if (escPos != 6) {
                    break;
                }
                escPos = 7;
            } else if (ch == 'd') {
                if (escPos != 7) {
                    break;
                }
                escPos = 8;
                // The setup value is taken whole, so it may contain any letters, and the scan then
                // stops on its first character. For example "s1n2o3p4q5l6a7dXY" gives 1 to 7 and
                // then XY, while data ending at d leaves the setup value empty.
                sbSetupA.append(decorateData.substring(i + 1, len));
            } else {
                if (escPos == 1) {
                    sbHalf.append(ch);
                } else if (escPos == 2) {
                    sbDrawA.append(ch);
                } else if (escPos == 3) {
                    sbDrawB.append(ch);
                } else if (escPos == 4) {
                    sbDrawC.append(ch);
                } else if (escPos == 5) {
                    sbDrawD.append(ch);
                } else if (escPos == 6) {
                    sbDrawE.append(ch);
                } else if (escPos == 7) {
                    sbDrawF.append(ch);
                } else {
                    break;
                }
            }
        }
        // All eight values only need to be non-empty; their contents are not checked.
        if (sbHalf.length() > 0 && sbDrawA.length() > 0 && sbDrawB.length() > 0 && sbDrawC.length() > 0 &&
            sbDrawD.length() > 0 && sbDrawE.length() > 0 && sbDrawF.length() > 0 && sbSetupA.length() > 0) {
            retList.add(sbHalf.toString());
            retList.add(sbDrawA.toString());
            retList.add(sbDrawB.toString());
            retList.add(sbDrawC.toString());
            retList.add(sbDrawD.toString());
            retList.add(sbDrawE.toString());
            retList.add(sbDrawF.toString());
            retList.add(sbSetupA.toString());
        } else {
            retList.clear();
        }
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param source  編集元文字列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printNormal(List<byte[]> command, String source) {
        // source is not read, and the same list object comes back unchanged.
        return command;
    }

    /**
     * CRLFを追加する
     *
     * @param command 伝送コマンドバイト列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printCrLf(List<byte[]> command) {
        // Appends one two-byte element, CR then LF, to the caller's list and returns that same
        // list, so the caller's list changes in place.
        command.add(new byte[]{CR, LF});

        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param source  編集元文字列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printCrLf(List<byte[]> command, String source) {
        // This overload ignores source and, unlike printCrLf(command), adds no bytes.
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param data    編集元文字列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> receipt(List<byte[]> command, String data) {
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param line    行数
     * @return 編集後伝送バイト列
     */
    public List<byte[]> feedLines(List<byte[]> command, int line) {
        // feedLines, feedUnits and feedReverse all return the list without reading their count, so
        // zero or negative counts have no effect here.
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param units   単位
     * @return 編集後伝送バイト列
     */
    public List<byte[]> feedUnits(List<byte[]> command, int units) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command 伝送コマンドバイト列
     * @param lines   行数
     * @return 編集後伝送バイト列
     */
    public List<byte[]> feedReverse(List<byte[]> command, int lines) {
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param num     カット種別
     * @return 編集後伝送バイト列
     */
    public List<byte[]> cutPaper(List<byte[]> command, int num) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command 伝送コマンドバイト列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printStamp(List<byte[]> command) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command  伝送コマンドバイト列
     * @param drawer   キャッシュドロワー
     * @return 編集後伝送バイト列
     */
    public List<byte[]> openDrawer(List<byte[]> command, int drawer) {
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printTopLogo(List<byte[]> command) {
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printBottomLogo(List<byte[]> command) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command 伝送コマンドバイト列
     * @param numOfPage ページ数
     * @return 編集後伝送バイト列
     */
    public List<byte[]> printBitmap(List<byte[]> command, int numOfPage) {
        return command;
    }

    /**
     * 一枚画像の場合は
     * 
     * @param num 番号
     * @param bitmap ビットマップイメージ
     * @return 無条件出力
     */
    public byte[] setBitmap(int num, Bitmap bitmap) {
        // Returns a new zero-length array whatever num and bitmap hold, so this class yields no
        // image bytes.
        return new byte[0];
    }

    /**
     * 複数枚のイメージ
     * 
     * @param bitmap ビットマップイメージ
     * @return 無条件出力
     */
    public byte[] setBitmap(Bitmap[] bitmap) {
        // Returns an empty array for any array of bitmaps, including an empty one.
        return new byte[0];
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param usePage ページ使用フラグ(true:使用)
     * @param usePdl ページ記述言語使用フラグ(true:使用)
     * @param useRaster ラスタ使用フラグ(true:使用)
     * @return 編集後伝送バイト列
     */
    public List<byte[]> deviceSelect(List<byte[]> command, boolean usePage, boolean usePdl, boolean useRaster) {
        return command;
    }

    /**
     * 何もしない
     *
     * @param command 伝送コマンドバイト列
     * @param font フォント
     * @return 編集後伝送バイト列
     */
    public List<byte[]> fontSelect(List<byte[]> command, int font) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command 伝送コマンドバイト列
     * @param invert 白黒反転(true:反転)
     * @param twoColor 2色フラグ
     * @return 編集後伝送バイト列
     */
    public List<byte[]> background(List<byte[]> command, boolean invert, int twoColor) {
        return command;
    }

    /**
     * 何もしない
     * 
     * @param command 伝送コマンドバイト列
     * @param symbology バーコード種別
     * @param type バーコード大きさ
     * @param scale バーコード大きさ
     * @param alignment バーコード配置
     * @param position バーコード文字出力位置
     * @param data バーコードデータ
     * @return 編集後伝送バイト列
     */
    public List<byte[]> barCode(List<byte[]> command, BarCodeSymbology symbology, int type, int scale,
            BarCodeAlignment alignment, BarCodeTextPosition position, String data) {
        // None of the bar code settings or the data are read here; the list comes back as given.
        return command;
    }

    /**
     * 何もしない
     * @param command 伝送コマンドバイト列
     * @param symbology バーコード種別
     * @param size 2次元コードメインサイズ
     * @param subSize 2次元コードサブサイズ
     * @param moduleSize 2次元コードモジュールサイズ
     * @param module 2次元コードモジュールタイプ
     * @param errLevel 2次元コード誤り訂正レベル
     * @param align バーコード配置
     * @param data バーコードデータ
     * @return 編集後印字コマンド
     */
    public List<byte[]> twoDimensionCode(List<byte[]> command, BarCodeSymbology symbology, int size, int subSize,
                                         int moduleSize, int module, int errLevel, BarCodeAlignment align,
                                         String data) {
        return command;
    }

    /**
     * 何もしない
     * @param command 伝送コマンドバイト列
     * @param enable 罫線表示有効状態
     * @param x 線オフセットX
     * @param y 線オフセットY
     * @param width 線幅
     * @param height 線高さ
     * @param kind 線種
     * @return 編集後印字コマンド
     */
    public List<byte[]> ruledLine(List<byte[]> command, int enable, int x, int y, int width, int height, int kind) {
        return command;
    }

    /**
     * 文字コンバータ
     *
     * @param string 編集元文字列
     * @return 編集後伝送バイト列
     */
    protected byte[] getBytes(String string) {

        // The conversion is entirely delegated to the Encoding built in the constructor from the
        // encoding name.
        return mEncoding.getBytes(string);
    }

    /**
     * 左余白位置の取得
     *
     * @return 左余白位置
     */
    public int getLeftMargin() {
        // Within this class mLeftMargin is only read here and only written by setLeftMargin, which
        // accepts any int, including negative values.
        return mLeftMargin;
    }

    /**
     * 左余白位置の設定
     *
     * @param newLeftMargin 左余白位置
     */
    public void setLeftMargin(int newLeftMargin) {
        mLeftMargin = newLeftMargin;
    }

    /**
     * ロゴ領域、左余白変更有無取得
     *
     * @return ロゴ領域・左余白を変更する
     */
    public boolean isChangeLogoMargin() {
        // Within this class mChangeLogoMargin is only read here and written by its setter; it
        // starts out false.
        return mChangeLogoMargin;
    }

    /**
     * ロゴ領域、左余白変更有無設定
     *
     * @param changeLogoMargin ロゴ領域・左余白を変更する
     */
    public void setChangeLogoMargin(boolean changeLogoMargin) {
        mChangeLogoMargin = changeLogoMargin;
    }

    protected byte[] bmp2gray(Bitmap bitmap) {
        // Produces one gray byte per pixel in row order, at index x + y * width, for gray2imgX or
        // gray2imgY to pack.
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();

        // Both width and height must be multiples of 8; for example a 384 by 100 image returns an
        // empty array because 100 % 8 is 4.
        if (bmpW % 8 != 0 || bmpH % 8 != 0) {
            // イメージの幅、高さは8の倍数でなければならない
            byte[] grayLv = {};
            return grayLv;
        }

        int[] argbLv = new int[bmpW * bmpH];
        // getPixels copies the whole image as ARGB ints with stride bmpW, so argbLv[x + y * bmpW]
        // is the pixel at column x, row y.
        bitmap.getPixels(argbLv, 0, bmpW, 0, 0, bmpW, bmpH);

        byte[] grayLv = new byte[bmpH * bmpW];

        for (int y = 0; y < bmpH; y++) {
            for (int x = 0; x < bmpW; x++) {
                int argb = argbLv[x + y * bmpW];
                // Weighted luminance uses weights 299, 587 and 114, which sum to 1000, and ignores
                // alpha. For example red 200, green 100, blue 50 gives (59800 + 58700 + 5700) /
                // 1000 = 124, and white gives 255.
                int gray = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
                if (gray < 0) {
                    gray = 0;
                } else if (gray > 255) {
                    gray = 255;
                }
                // Levels above 127 are stored as negative bytes; readers mask with & 0xff to get
                // back 0 to 255, as gray2imgX and gray2imgY do.
                grayLv[x + y * bmpW] = (byte) gray;
            }
        }

        return grayLv;
    }

    protected byte[] gray2imgX(int width, int height, byte[] grayLv, int threshold) {
        // Packs gray levels row by row at one bit per pixel and eight pixels per byte, with the
        // leftmost pixel in the most significant bit. A bit is 1 when the level is at or below
        // threshold, so a threshold of 255 sets every bit. width must be a multiple of 8, or an
        // empty array is returned; height is not checked here.
        if (width % 8 != 0) {
            return new byte[0];
        }

        // Each row fills exactly width / 8 bytes, so no partial byte is left at the end of a row.
        // For example 16 by 2 pixels gives 4 bytes, with row 0 in bytes 0 and 1.
        byte[] imgLv = new byte[(width / 8) * height];

        int imgByteCount = 0;
        for (int y = 0; y < height; y++) {
            int imgBit = 8;
            int imgByteValue = 0;
            for (int x = 0; x < width; x++) {
                // grayLv must hold at least width * height values, or the index goes out of
                // bounds. The mask undoes the signed byte.
                int gray = grayLv[x + y * width] & 0xff;
                int imgBitValue = 0;
                if (gray <= threshold) {
                    imgBitValue = 1;
                }
                // imgBit counts down from 7 to 0, so the first pixel of each byte lands in bit 7.
                // For example a row of gray 0, then six 255s, then 0, with threshold 128, packs to
                // 10000001, which is 0x81.
                imgBit--;
                imgByteValue = imgByteValue | (imgBitValue << imgBit);
                // After eight pixels the byte is stored and both counters reset for the next
                // eight.
                if (imgBit == 0) {
                    imgLv[imgByteCount] = (byte) imgByteValue;
                    imgByteCount++;
                    imgBit = 8;
                    imgByteValue = 0;
                }
            }
        }

        return imgLv;
    }

    protected byte[] gray2imgY(int width, int height, byte[] grayLv, int threshold) {
        // Packs the same gray levels column by column: each column's pixels, top first, fill
        // height / 8 bytes, with the top pixel in the most significant bit. Column 0's bytes come
        // first, then column 1's. height must be a multiple of 8, or the result is empty; width is
        // not checked here.
        if (height % 8 != 0) {
            return new byte[0];
        }

        // For width 3 and height 24 the result has 9 bytes, with column x at indices 3x to 3x + 2.
        byte[] imgLv = new byte[(height / 8) * width];

        int imgByteCount = 0;
        for (int x =0; x < width; x++) {
            int imgBit = 8;
            int imgByteValue = 0;
            for (int y = 0; y < height; y++) {
                // Even though columns are walked, the input is still read in row-major order at x
                // + y * width, so grayLv must hold width * height values.
                int gray = grayLv[x + y * width] & 0xff;
                int imgBitValue = 0;
                if (gray <= threshold) {
                    imgBitValue = 1;
                }
                imgBit--;
                imgByteValue = imgByteValue | (imgBitValue << imgBit);
                if (imgBit == 0) {
                    imgLv[imgByteCount] = (byte) imgByteValue;
                    imgByteCount++;
                    imgBit = 8;
                    imgByteValue = 0;
                }
            }
        }
        return imgLv;
    }
}
