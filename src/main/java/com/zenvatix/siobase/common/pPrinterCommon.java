package com.zenvatix.siobase.common;

/**
 * The printing options shared by the ticket printer drivers (compliant.printdrivers), the
 * printer command builder (components.printerlib) and the on-screen ticket view
 * (components.viewlib.CommandView, which takes them from here).
 */
public class pPrinterCommon {

    public enum PrintModeType {
        Normal,
        DoubleWidth,
        DoubleHeight,
        DoubleDouble
    }

    public enum BarCodeType {
        UPC_A,
        UPC_E,
        EAN13,
        EAN8,
        CODE39,
        ITF,
        CODABAR,
        CODE93,
        CODE128,
        CODE32
    }

    public enum BarCodeTextPositionType {
        Null,
        Upper,
        Down,
        UpperAndDown
    }

    /** ESC a n */
    public enum HAlignType {
        Left,
        Center,
        Right
    }

    /** ESC - n, where n = 0: underline off, 1: single underline, 2: double underline */
    public enum UnderlineType {
        Null,
        Single,
        Double
    }

    /** ESC M n, where n = 0: large font, 1: small font */
    public enum CustomPrinterFontType {
        FontLarge,
        FontSmall,
    }
}
