/*
 * Sets out what every receipt printer driver provides. A static factory maps a printer model to a
 * new driver instance, and subclasses supply the byte sequences for text styling, paper handling,
 * images and the cash drawer, plus flags that describe how they treat images. The paper width is
 * the one piece of shared state: getProcessedData stores it, so subclass code that reads
 * mPrinterWidth sees the width from the latest call. Replies to the status and paper queries are
 * decoded from the first byte of the printer's answer.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;

public abstract class cDriverGeneric {

	/**
	 * Starts at 80 mm and changes through setPawerWidth or getProcessedData. It is public, so
	 * other code can also assign it directly.
	 */
	public pEnum.PrinterWidth mPrinterWidth = pEnum.PrinterWidth.mm80;

	/**
	 * Returns a fresh driver on every call. A model with no case here falls to default and yields
	 * null, so the caller must check the result.
	 */
	public static cDriverGeneric getDriver(pEnum.PrinterModelEnum printer) {
		cDriverGeneric m = null;
		switch (printer) {
            case Aclas:
				m = new cDriverAclas();
				break;
            case Normal:
				m = new cDriverEscP2();
				break;
            case Casio:
				m = new cDriverCasio();
				break;
            case Protech6610:
				m = new cDriverProtech6610();
				break;
            case AltGraph:
				m = new cDriverAltGraph();
				break;
            case Citaq:
				m = new cDriverCitaq();
				break;
            case Citaq_Graphic:
				m = new cDriverGraphicCitaq();
				break;
            case P2C:
				m = new cDriverP2C();
				break;
            case CHDROID:
				m = new cDriverCHDROID();
				break;
            case Flytech:
				m = new cDriverFlytech();
				break;
            case CITAQV1:
				m = new cDriverCITAQV1();
				break;
            case CITAQV1_Graphic:
				m = new cDriverGraphicCITAQV1();
				break;
            case Normal_Graphic:
				m = new cDriverGraphicEscP2();
				break;
            case AltGraph_Graphic:
				m = new cDriverGraphicAltGraph();
				break;
			case RAW:
				m = new cDriverRaw();
				break;
            default:
				break;
		}
		return m;
	}

	public abstract byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType type);

	public abstract byte[] commandSetFont();

	public abstract byte[] commandNewLine();

	public abstract byte[] euroCharacter();

	public abstract byte[] yenCharacter();

	public abstract String adjustText(String texttoProcess);

	/**
	 * The base version returns the same array untouched and ignores devicewidth. Its only effect
	 * is to store value as the current paper width.
	 */
	public byte[] getProcessedData(byte[] org, int devicewidth, pEnum.PrinterWidth value) {
		setPawerWidth(value);
		return org;
	}

	public abstract byte[] commandNoInverted();

	public abstract byte[] commandInverted();

	public abstract byte[] commandSetCharSize_Value(byte col, byte row);

	public abstract byte[] commandSetCharSize();

	public abstract byte[] commandCutPaper();

	public abstract byte[] commandBeep();

	public abstract byte[] commandDefineImage_Image(byte[] imagewithsize);

	public abstract byte[] commandDefineImage_Image(Bitmap image);

	public abstract byte[] commandDefineImage();

	public abstract byte[] commandPrintLogotipoCabecera();

	public abstract byte[] commandPrintLogotipoPie();

	public abstract byte[] commandColorBlack();

	public abstract byte[] commandColorRed();

	public abstract byte[] commandPrintImageDefined();

	public abstract byte[] commandPrintAndFeed();

	public abstract byte[] commandPrintAndFeed_LineNumber(int linenumber);

	public abstract byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type);

	public abstract byte[] commandResetImageDefined();

	public abstract byte[] commandOpenCashDrawer();

	public abstract byte[] commandReset();

	public abstract byte[] commandSetTabs();

	public abstract byte[] commandSetPosition();

	public abstract byte[] commandSetTabs_Values(byte[] val);

	public abstract byte[] commandSetPosition_Value(int val);

	public abstract byte[] commandSetTable(int table);

	public abstract byte[] commandSetLeftMargin();

	public abstract byte[] commandSetLeftMargin_Value(int val);

	public abstract byte[] commandSetUnderline(pPrinterCommon.UnderlineType type);

	public abstract byte[] commandSetHAlign(pPrinterCommon.HAlignType type);

	public abstract byte[] commandAlignPaperToCut();

	public abstract boolean implementsImage();

	public abstract boolean supportsImageStorage();

	public abstract boolean doubleBytesSize();

	public abstract boolean imageAsBitmap();

	public abstract boolean ownBitmapProcess();

	public abstract byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes);

	public void setPawerWidth(pEnum.PrinterWidth mPrinterWidth
	) {
		this.mPrinterWidth = mPrinterWidth;
	}

	public String getMappedStringConverted(String mOrg) {
		return mOrg;
	}

	/**
	 * Returns null whenever a subclass does not override it.
	 */
	public byte[] commandCodeBar(int option, int width, int height, int charPanel, byte[] datatoPrint) {
		return null;
	}

	public boolean isGraphicPrinting() {
		return false;
	}

	/**
	 * Both query sequences default to an empty array when a subclass does not override them.
	 */
	public byte[] getStatusByteSequence() {
		return new byte[]{};
	}

	public byte[] getPaperByteSequence() {
		return new byte[]{};
	}

	/**
	 * Reads only the first byte, so the reply must hold at least one byte. The result is true
	 * unless bit 2 (0x04) or bit 6 (0x40) is set. For example, 0x12 gives true, while 0x16 and
	 * 0x52 give false.
	 */
	public boolean processStatusResponse(byte[] reponse) {
		boolean res = true;
		if (
				((reponse[0] & 0x04) == 0x04) || ((reponse[0] & 0x40) == 0x40)
				)
			res = false;
		return res;
	}

	/**
	 * Returns -1 when bits 2 and 3 are both set, otherwise -2 when bits 5 and 6 are both set,
	 * otherwise 0. The first test wins, so 0x6C gives -1 and 0x60 gives -2. 0x04 alone gives 0
	 * because each test needs both bits of its pair.
	 */
	public int processPaperResponse(byte[] reponse) {
		int res = 0;


		if ((reponse[0] & 0xc) == 0xc)	// 0xc = 1100
		res = -1;
		else if ((reponse[0] & 0x60) == 0x60) // 0x60 = 1100000
		res = -2;

		return res;

	}

}
