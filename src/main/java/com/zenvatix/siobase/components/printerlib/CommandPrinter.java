/*
 * Builds printer control sequences as byte arrays. Each command object holds a command prefix and
 * optional parameter bytes. GetRawData joins them once SizeInByte has checked that any required
 * parameters are present. The nested subclasses fill those two arrays either from fixed byte
 * prefixes or from bytes returned by the driver that cDriverGeneric.getDriver selects for
 * PrinterModel. Several subclasses mark parameters as required in their constructor and expect a
 * setter to be called before the raw bytes are read. The nested classes are inner, not static, so
 * each one needs an enclosing CommandPrinter instance to be created.
 */
package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pEnum.PrinterModelEnum;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeTextPositionType;
import com.zenvatix.siobase.common.pPrinterCommon.BarCodeType;
import com.zenvatix.siobase.common.pPrinterCommon.CustomPrinterFontType;
import com.zenvatix.siobase.common.pPrinterCommon.HAlignType;
import com.zenvatix.siobase.common.pPrinterCommon.PrintModeType;
import com.zenvatix.siobase.common.pPrinterCommon.UnderlineType;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.viewlib.ImageRasterHelper;

import java.util.ArrayList;

public class CommandPrinter {

    /**
     * Leading bytes of the command. They must be set before SizeInByte or GetRawData runs, because
     * both read their length without a null check.
     */
    private byte[] m_Command = null;
    /**
     * Optional trailing bytes; null means the command has no parameters.
     */
    private byte[] m_Params = null;
    /**
     * When true, a null m_Params makes SizeInByte throw instead of producing a command with its
     * parameters missing.
     */
    private Boolean m_NeedParam = false;
    /**
     * Chosen at construction; subclasses pass it to cDriverGeneric.getDriver to pick
     * model-specific bytes, and the barcode command branches on it directly.
     */
    public PrinterModelEnum PrinterModel = PrinterModelEnum.Normal;

    public CommandPrinter(PrinterModelEnum value) {
        this.PrinterModel = value;
    }

    protected Boolean getNeedParam() {
        return m_NeedParam;
    }

    protected void setNeedParam(Boolean value) {
        m_NeedParam = value;
    }

    protected byte[] getCommand() {
        return m_Command;
    }

    protected void setCommand(byte[] value) {
        m_Command = value;
    }

    protected byte[] getParams() {
        return m_Params;
    }

    protected void setParams(byte[] value) {
        m_Params = value;
    }

    /**
     * The total is the command length plus the params length, counting null params as 0; for
     * example, command {27,37} with params {1} gives 3. It throws "Missed params" first when
     * parameters are required but still null.
     */
    public int SizeInByte() throws Exception {
        int result = 0;

        if (m_NeedParam == true && m_Params == null)
            throw new Exception("Missed params");

        result = m_Command.length;
        result += m_Params == null ? 0 : m_Params.length;

        return result;
    }

    /**
     * Sizing the buffer through SizeInByte runs the missing-params check before any copying. The
     * command goes at offset 0 and the params follow it directly, so {27,37} plus {1} becomes
     * {27,37,1}.
     */
    public byte[] GetRawData() throws Exception {
        byte[] result = new byte[SizeInByte()];

        System.arraycopy(m_Command, 0, result, 0, m_Command.length);

        if (m_Params != null)
            System.arraycopy(m_Params, 0, result, m_Command.length, m_Params.length);

        return result;
    }

    /**
     * Ordered list of commands. AddRange appends in array order and keeps duplicates, and a null
     * array fails in the for-each loop.
     */
    public class CommandPrinterList extends ArrayList<CommandPrinter> {

        public void AddRange(CommandPrinter[] comandos) {
            for(CommandPrinter value : comandos) {
                this.add(value);
            }
        }

    }

    /* Command ESC % ARG1 */
    class CommandSetCustomChar extends CommandPrinter {
        /**
         * Fixed two-byte prefix 27, 37; the single parameter byte is added in the constructor.
         */
        private byte[] m_CommandSetCustomChar = new byte[] { 27, 37 };

        public CommandSetCustomChar(PrinterModelEnum value,Boolean Default) {
            super(value);

            this.setNeedParam(true);
            this.setCommand(m_CommandSetCustomChar);
            // false maps to 0 and true to 1. A null Boolean fails here, because the comparison
            // unboxes it.
            this.setParams(new byte[] { (byte)(Default==false?0:1) });
        }
    }

    /* Command ESC & ARG1 ARG2 ARG3 [ARGI...] */
    class CommandDefineCustomChar extends CommandPrinter {
        /**
         * All three bytes, including the trailing 3, are a fixed prefix sent with every
         * definition.
         */
        private byte[] m_CommandDefineCustomChar = new byte[] { 27, 38, 3 };

        public CommandDefineCustomChar(PrinterModelEnum value, byte InitialValue, byte EndValue,  byte[] CharDefinition) {
            super(value);

            this.setNeedParam(true);
            this.setCommand(m_CommandDefineCustomChar);

            // The params hold the initial and end values followed by the definition bytes. For
            // example, 65, 66 and a 24-byte definition give 26 params and, with the 3-byte prefix,
            // 29 bytes in all.
            this.setParams(new byte[2 + CharDefinition.length ]);
            this.getParams()[0] = InitialValue;
            this.getParams()[1] = EndValue;
            System.arraycopy(CharDefinition, 0, this.getParams(), 2, CharDefinition.length);
        }
    }

    /**
     * Renders a one-pixel horizontal rule into a w-by-8 bitmap and stores its raster conversion as
     * the params. This constructor sets no command bytes itself.
     */
    class CommandDrawLine extends CommandPrintSmallImage {

        public CommandDrawLine(PrinterModelEnum value, int w) {
            super(value);

            // w must be positive, since Bitmap.createBitmap rejects zero or negative sizes.
            Bitmap btm = Bitmap.createBitmap(w, 8, Bitmap.Config.ARGB_8888);

            Canvas gfx  = new Canvas(btm);
            Paint  pen  = new Paint();

            pen.setColor(Color.WHITE);

            // The white fill comes first so the bitmap background is opaque white and not
            // transparent, and the black line is then drawn across the full width at y = 4.
            gfx.drawRect(0f, 0f, (float)w, 8f, pen);
            pen.setColor(Color.BLACK);
            gfx.drawLine(0f, 4f, (float)w, 4f, pen);

            this.setParams(ImageRasterHelper.ConvertShortBitmap(btm,true,false));
        }
    }

    /* Command is only Command (no Params) */
    class CommandOpenDrawer extends CommandPrinter {

        public CommandOpenDrawer(PrinterModelEnum value) {
            super(value);
            // All bytes come from the driver, and no params are set, so NeedParam stays false.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandOpenCashDrawer());
        }
    }

    class CommandReset extends CommandPrinter {

        public CommandReset(PrinterModelEnum value) {
            super(value);
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandReset());
        }

    }

    class CommandResetImageDefined extends CommandPrinter {

        /**
         * With the empty command and null params, SizeInByte returns 0 and the command contributes
         * no bytes when the driver lacks image support.
         */
        private byte[] m_CommandEmpty = new byte[0];

        public CommandResetImageDefined(PrinterModelEnum value) {
            super(value);
            // Only drivers that report image support supply a reset sequence; otherwise the
            // command falls back to the empty array.
            if (cDriverGeneric.getDriver(PrinterModel).implementsImage())
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandResetImageDefined());
            else {
                this.setCommand(m_CommandEmpty);
                this.setParams(null);
            }
        }
    }

    class CommandPrintImageDefined extends CommandPrinter {

        private byte[] m_CommandEmpty = new byte[0];

        public CommandPrintImageDefined(PrinterModelEnum value, PrintModeType modo) {
            super(value);
            if (cDriverGeneric.getDriver(PrinterModel).implementsImage()) {
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintImageDefined());
                // The driver turns the print mode into the parameter bytes that follow its
                // print-image prefix.
                this.setParams(cDriverGeneric.getDriver(PrinterModel).commandPrintImageDefined_Mode(modo));
            } else {
                this.setCommand(m_CommandEmpty);
                this.setParams(null);
            }
        }
    }

    class CommandDefineImage extends CommandPrinter {

        private byte[] m_CommandDefineImageEmpty = new byte[0];

        /**
         * A null image or a driver without image support both leave an empty command with no
         * params, so nothing is emitted.
         */
        public CommandDefineImage(PrinterModelEnum value, Bitmap image) {
            super(value);

            if (cDriverGeneric.getDriver(PrinterModel).implementsImage()) {
                if (image != null) {
                    this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandDefineImage());
                    this.setParams(cDriverGeneric.getDriver(PrinterModel).commandDefineImage_Image(image));
                } else {
                    this.setCommand(m_CommandDefineImageEmpty);
                    this.setParams(null);
                }
            } else {
                this.setCommand(m_CommandDefineImageEmpty);
                this.setParams(null);
            }
        }

        /**
         * Same fallback rules as the Bitmap constructor, but the bytes are handed unchanged to the
         * driver's byte-array overload of commandDefineImage_Image.
         */
        public CommandDefineImage(PrinterModelEnum value, byte[] imageWithSize) {
            super(value);

            if (cDriverGeneric.getDriver(PrinterModel).implementsImage()) {
                if (imageWithSize != null) {
                    this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandDefineImage());
                    this.setParams(cDriverGeneric.getDriver(PrinterModel).commandDefineImage_Image(imageWithSize));
                } else {
                    this.setCommand(m_CommandDefineImageEmpty);
                    this.setParams(null);
                }
            } else {
                this.setCommand(m_CommandDefineImageEmpty);
                this.setParams(null);
            }
        }
    }

    class CommandAlignPaperToCut extends CommandPrinter {

        public CommandAlignPaperToCut(PrinterModelEnum value) {
            super(value);
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandAlignPaperToCut());
        }
    }

    class CommandCutPaper extends CommandPrinter {

        public CommandCutPaper(PrinterModelEnum value) {
            super(value);
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandCutPaper());
        }

    }

    class CommandSetTable extends CommandPrinter {

        public CommandSetTable(PrinterModelEnum value,int LANGU) {
            super(value);
            // LANGU is passed through unchanged; the driver alone decides the bytes.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetTable(LANGU));
        }
    }

    class CommandPrintBarcode extends CommandPrinter {

        /**
         * Fixed two-byte prefixes used only on the non-Kaser path. Each one is followed by a
         * single value byte.
         */
        private byte[] m_CommandBarCodeSetFont = new byte[] { (byte)0x1D, 0x66 };
        private byte[] m_CommandBarCodeSetTextPosition = new byte[] { (byte)0x1D, 0x48 };
        /**
         * Five fixed bytes: the first prefix with its fixed value 0x02, then the height prefix,
         * which is completed by the caller's height byte.
         */
        private byte[] m_CommandBarCodeSetHeight = new byte[] { (byte)0x1D, 0x77, 0x02, (byte)0x1D, 0x68 };
        private byte[] m_CommandBarCodePrint = new byte[] { (byte)0x1D, (byte)0x6B };

        public CommandPrintBarcode(PrinterModelEnum value, CustomPrinterFontType font,BarCodeTextPositionType position,byte height, BarCodeType type, byte[] barcode) {
            super(value);

            SetAndPrintBarCode(value,font,position,height,type,barcode);
        }

        public CommandPrintBarcode(PrinterModelEnum value, CustomPrinterFontType font,BarCodeTextPositionType position,BarCodeType type, byte[] barcode) {
            super(value);

            // Uses a default height of 0xa2, which is 162.
            SetAndPrintBarCode(value,font,position,(byte)0xa2,type,barcode);
        }

        /**
         * The non-Kaser branch builds the whole sequence inline in the command array. The Kaser
         * branch maps the same enums to the same numbers but leaves the byte layout to the driver.
         * Params are never set in either branch.
         */
        private void SetAndPrintBarCode(PrinterModelEnum value, CustomPrinterFontType font,BarCodeTextPositionType position,byte height, BarCodeType type, byte[] barcode) {

            if (value != PrinterModelEnum.Kaser) {
                byte _font = 0;

                byte _position = 0;
                byte _type = 0;

                // Comando para especificar la fuente general de los códigos
                switch (font) {
                    case FontLarge:
                        _font = 0;
                        break;
                    case FontSmall:
                        _font = 1;
                        break;
                }

                switch (position) {
                    case Null:
                        _position = 0;
                        break;
                    case Upper:
                        _position = 1;
                        break;
                    case Down:
                        _position = 2;
                        break;
                    case UpperAndDown:
                        _position = 3;
                        break;
                }

                byte[] buf1 = new byte[] { m_CommandBarCodeSetFont[0], m_CommandBarCodeSetFont[1], _font };

                // Comando para especificar la posición de los textos en los códigos
                byte[] buf2 = new byte[] { m_CommandBarCodeSetTextPosition[0], m_CommandBarCodeSetTextPosition[1], _position };

                // Comando para especificar la altura en los códigos
                byte[] buf3 = new byte[] { m_CommandBarCodeSetHeight[0], m_CommandBarCodeSetHeight[1], m_CommandBarCodeSetHeight[2], m_CommandBarCodeSetHeight[3], m_CommandBarCodeSetHeight[4], height };

                // The length is 3 + 3 + 6 + 2 for the fixed parts, plus the barcode, plus 2 for
                // the type byte and the trailing 0x00. A 13-byte barcode therefore gives 29 bytes.
                this.setCommand(new byte[buf1.length + buf2.length + buf3.length + m_CommandBarCodePrint.length + barcode.length + 2]);

                // idx is the write cursor; each block advances it by its own length so the next
                // block starts right after it.
                int idx = 0;

                System.arraycopy(buf1, 0, this.getCommand(), idx, buf1.length);
                idx += buf1.length;

                System.arraycopy(buf2, 0, this.getCommand(), idx, buf2.length);
                idx += buf2.length;

                System.arraycopy(buf3, 0, this.getCommand(), idx, buf3.length);
                idx += buf3.length;

                // Comando para imprimir un codigo de barras
                System.arraycopy(m_CommandBarCodePrint, 0, this.getCommand(), idx, m_CommandBarCodePrint.length);
                idx += m_CommandBarCodePrint.length;

                switch (type) {
                    case UPC_A:
                        _type = 0x00;
                        break;
                    case UPC_E:
                        _type = 0x01;
                        break;
                    case EAN13:
                        _type = 0x02;
                        break;
                    case EAN8:
                        _type = 0x03;
                        break;
                    case CODE39:
                        _type = 0x04;
                        break;
                    case ITF:
                        _type = 0x05;
                        break;
                    case CODABAR:
                        _type = 0x06;
                        break;
                    case CODE93:
                        _type = 0x07;
                        break;
                    case CODE128:
                        _type = 0x08;
                        break;
                    case CODE32:
                        _type = 0x14;
                        break;

                }

                // The type byte goes right after the print prefix, and the barcode data follows
                // it.
                this.getCommand()[idx++] = _type;
                System.arraycopy(barcode, 0, this.getCommand(), idx, barcode.length);
                idx += barcode.length;

                // At this point idx is the last slot of the array, which receives the 0x00
                // terminator.
                this.getCommand()[idx] = 0x00;

            } else {

                // The Kaser values match the non-Kaser mapping one for one. Only the assembly
                // differs.
                int vFontSize = 0;
                int vPosition = 0;
                int vType = 0;

                switch (font) {
                    case FontLarge:
                        vFontSize = 0;
                        break;
                    case FontSmall:
                        vFontSize = 1;
                        break;
                }

                switch (position) {
                    case Null:
                        vPosition = 0;
                        break;
                    case Upper:
                        vPosition = 1;
                        break;
                    case Down:
                        vPosition = 2;
                        break;
                    case UpperAndDown:
                        vPosition = 3;
                        break;
                }

                switch (type) {
                    case UPC_A:
                        vType = 0x00;
                        break;
                    case UPC_E:
                        vType = 0x01;
                        break;
                    case EAN13:
                        vType = 0x02;
                        break;
                    case EAN8:
                        vType = 0x03;
                        break;
                    case CODE39:
                        vType = 0x04;
                        break;
                    case ITF:
                        vType = 0x05;
                        break;
                    case CODABAR:
                        vType = 0x06;
                        break;
                    case CODE93:
                        vType = 0x07;
                        break;
                    case CODE128:
                        vType = 0x08;
                        break;
                    case CODE32:
                        vType = 0x14;
                        break;
                }

                // The driver receives the numeric font, position and type plus the raw height and
                // barcode, and returns the complete sequence.
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandCodeBar(vFontSize,vPosition, height, vType, barcode));

            }
        }

    }

    class CommandSetTabs extends CommandPrinter {

        public CommandSetTabs(PrinterModelEnum value,byte[] tabs) {
            super(value);

            SetTabs(tabs);
        }

        /**
         * Can be called again after construction to replace both the command and the tab values.
         */
        public void SetTabs(byte[] tabs) {
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetTabs());
            this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetTabs_Values(tabs));
        }
    }


    class CommandSetCharSize extends CommandPrinter {

        private byte[] m_CommandSetCharSize = new byte[] { (byte)0x1D, (byte)0x21 };

        public CommandSetCharSize(PrinterModelEnum value,byte x, byte y) throws Exception {
            super(value);

            SetSize(x, y);
        }

        public void SetSize(byte x, byte y) throws Exception {

            // x and y must each be between 1 and 8. For example, (2, 1) passes and (0, 1) throws.
            // Because the check comes first, a failed call leaves the previous command and params
            // unchanged.
            if (x < 1 || x > 8 || y < 1 || y > 8)
                throw new Exception("Invalid char size");

            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetCharSize());
            this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetCharSize_Value(x,y));
        }
    }

    // ESC J n: imprime y avanza n unidades.
    class CommandPrintAndUnitFeed extends CommandPrinter {

        /**
         * Fixed prefix followed by a single byte n; for example, n = 24 gives {0x1B, 0x4A, 24}.
         */
        private byte[] m_CommandPrintAndUnitFeed = new byte[] { (byte)0x1B, 0x4A };

        public CommandPrintAndUnitFeed(PrinterModelEnum value, byte n) {
            super(value);
            SetFeed(n);

        }

        public void SetFeed(byte n) {
            this.setCommand(m_CommandPrintAndUnitFeed);
            this.setParams(new byte[] { n });
        }

    }

    // Si se especifica un parámetro es el tamaño de interlinea que se
    // utilizará, si no el defecto es 64.
    class CommandDefineInterline extends CommandPrinter {

        private byte[] m_CommandDefineInterline = new byte[] { (byte)0x1B, (byte)0x33 };

        public CommandDefineInterline(PrinterModelEnum value, byte n) {
            super(value);
            SetInterline(n);

        }

        /**
         * Delegates with n = 64, so the default interline is produced by the same SetInterline
         * path.
         */
        public CommandDefineInterline(PrinterModelEnum value) {
            this(value, (byte)64);
        }

        public void SetInterline(byte n) {
            this.setCommand(m_CommandDefineInterline);
            this.setParams(new byte[] { n });
        }

    }

    class CommandDefineDefaultInterline extends CommandPrinter {

        private byte[] m_CommandDefineDefualtInterline = new byte[] { (byte)0x1B, 0x32 };


        public CommandDefineDefaultInterline(PrinterModelEnum value) {
            super(value);
            // Fixed two-byte command with no params.
            this.setCommand(m_CommandDefineDefualtInterline);

        }

    }

    class CommandDefineXYUnit extends CommandPrinter {

        /**
         * Fixed prefix followed by the two bytes x and y.
         */
        private byte[] m_CommandDefineXYUnit = new byte[] { (byte)0x1D, (byte)0x50 };

        public CommandDefineXYUnit(PrinterModelEnum value, byte x, byte y) {
            super(value);
            SetUnit(x, y);
        }

        public CommandDefineXYUnit(PrinterModelEnum value) {
            // Defaults both units to 0.
            this(value, (byte)0, (byte)0);
        }

        public void SetUnit(byte x, byte y) {
            this.setCommand(m_CommandDefineXYUnit);
            this.setParams(new byte[] { x, y });
        }
    }

    class CommandSetPosition extends CommandPrinter {

        public CommandSetPosition(PrinterModelEnum value,int pos) {
            super(value);

            this.SetPosition(pos);
        }

        /**
         * The driver supplies both the prefix and the encoding of pos, so the byte width of the
         * value depends on the model.
         */
        public void SetPosition(int pos) {
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetPosition());
            this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetPosition_Value(pos));
        }
    }

    class CommandSetHAlign extends CommandPrinter {

        private byte[] m_CommandSetHAlign = new byte[] { (byte)0x1B, (byte)0x61 };
        private byte[] m_CommandSetHAlignCasio = new byte[] { (byte)0x1B, (byte)0x7C };

        public CommandSetHAlign(PrinterModelEnum value,HAlignType align) {
            super(value);
            SetAlign(align);
        }

        public void SetAlign(HAlignType align) {
            // Only the command is set; the driver encodes the alignment into it and no params are
            // used.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetHAlign(align));
        }

    }

    class CommandSetUnderline extends CommandPrinter {
        public CommandSetUnderline(PrinterModelEnum value,UnderlineType line) {
            super(value);
            SetUnderline(line);
        }

        public void SetUnderline(UnderlineType line) {
            // As with alignment, the driver returns the whole sequence for the chosen underline
            // type.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetUnderline(line));
        }
    }

    class CommandPrintLogotipoPie extends CommandPrinter {

        public CommandPrintLogotipoPie(PrinterModelEnum value) {
            super(value);
            // Footer logo bytes come wholly from the driver.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintLogotipoPie());
        }

    }

    class CommandPrintLogotipoCabecera extends CommandPrinter {

        public CommandPrintLogotipoCabecera(PrinterModelEnum value) {
            super(value);
            // Header logo bytes come wholly from the driver.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintLogotipoCabecera());
        }
    }

    class CommandNewLine extends CommandPrinter {

        public CommandNewLine(PrinterModelEnum value) {
            super(value);
            // Newline bytes come from the driver, so line endings can differ by model.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandNewLine());
        }
    }

    public class CommandPrintDecimal extends CommandPrintString {

        /**
         * The value is formatted first, then the newline flag is set, and the formatted string is
         * passed to SetText.
         */
        public CommandPrintDecimal(PrinterModelEnum value,LocalizeLabelMapper htLabels,Float v,Boolean bNewLine) throws Exception {
            super(value);

            String s = getFormatString(htLabels,v);
            setNewLine(bNewLine);

            SetText(s);
        }

        public String getFormatString(LocalizeLabelMapper htLabels,Float v) {
            // The formatting depends only on the shared psCommon.uFormat formatter.
            return psCommon.uFormat.format(v);
        }

    }

    public class CommandPrintMoney extends CommandPrintString {

        /**
         * Leaves the text unset so it can be supplied later.
         */
        public CommandPrintMoney(PrinterModelEnum value) {
            super(value);
        }

        public CommandPrintMoney(PrinterModelEnum value,LocalizeLabelMapper htLabels,Float v,Boolean bShowCurrency,Boolean bNewLine) throws Exception {
            super(value);

            String s = getFormatString(htLabels,v,bShowCurrency);
            setNewLine(bNewLine);

            SetText(s);
        }

        public String getFormatString(LocalizeLabelMapper htLabels,Float v,Boolean bShowCurrency) {
            // true selects psCommon.nFormat and false selects notCurrecyFormat. A null
            // bShowCurrency fails when it is unboxed.
            return bShowCurrency ? psCommon.nFormat.format(v) : psCommon.notCurrecyFormat.format(v);
        }

    }

    public class CommandPrintLabel extends CommandPrintString {

        public CommandPrintLabel(PrinterModelEnum value,LocalizeLabelMapper htLabels,String labelKey,Boolean bNewLine) throws Exception {
            super(value);

            // The newline flag is set before the lookup, so it holds whether or not the label is
            // found.
            setNewLine(bNewLine);

            // Any exception from the lookup, including one caused by a null htLabels, is caught
            // and replaced by the fixed text "Label not found".
            try {
                String s = htLabels.getValue(labelKey);
                SetText(s);
            } catch (Exception e) {
                SetText("Label not found");
            }
        }

    }

    class CommandSetFont extends CommandPrinter {

        /**
         * Params are marked as required, so SetFont must be called before SizeInByte or
         * GetRawData, or they throw "Missed params".
         */
        public CommandSetFont(PrinterModelEnum value) {
            super(value);

            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetFont());
            this.setNeedParam(true);
        }

        public void SetFont(CustomPrinterFontType font,gsDevicePRT DevicePRT) {

            // Every branch makes the same driver call, so the params depend only on font and the
            // printer model, not on DevicePRT.
            switch (PrinterModel) {
                case Normal:
                    if (DevicePRT == null)
                        this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
                    else
                        this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
                    break;
                default:
                    this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetFont_Font(font));
                    break;
            }
        }
    }

    class CommandSetLeftMargin extends CommandPrinter {

        /**
         * The margin value is required; SetMargin must run before the raw bytes are read.
         */
        public CommandSetLeftMargin(PrinterModelEnum value) {
            super(value);

            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandSetLeftMargin());
            this.setNeedParam(true);
        }

        public void SetMargin(int n) {
            // The driver encodes n into the parameter bytes.
            this.setParams(cDriverGeneric.getDriver(PrinterModel).commandSetLeftMargin_Value(n));
        }
    }

    public class CommandBeep extends CommandPrinter {
        public CommandBeep(PrinterModelEnum value) {
            super(value);

            // The beep needs no params; the driver bytes are the whole command.
            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandBeep());
            this.setNeedParam(false);
        }
    }

    public class CommandInverted extends CommandPrinter {
        public CommandInverted(PrinterModelEnum value,int inverted) { //1-->inverted   0->normal
            super(value);

            // Only 0 selects normal printing. Any other value, such as 2 or -1, selects inverted.
            if (inverted == 0)
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandNoInverted());
            else
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandInverted());

            this.setNeedParam(false);
        }
    }

    public class CommandColor extends CommandPrinter {
        public CommandColor(PrinterModelEnum value,int color) { //0-->black   1-->red
            super(value);

            // Only 0 selects black. Any other value selects red.
            if (color == 0)
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandColorBlack());
            else
                this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandColorRed());

            this.setNeedParam(false);
        }
    }

    public class CommandPrintAndFeed extends CommandPrinter {
        /**
         * The line count is required; SetLineNumber must be called before the raw bytes are read.
         */
        public CommandPrintAndFeed(PrinterModelEnum value) {
            super(value);

            this.setCommand(cDriverGeneric.getDriver(PrinterModel).commandPrintAndFeed());
            this.setNeedParam(true);
        }

        public void SetLineNumber(int n) {
            // The driver turns the line count n into the parameter bytes.
            this.setParams(cDriverGeneric.getDriver(PrinterModel).commandPrintAndFeed_LineNumber(n));
        }
    }
}
