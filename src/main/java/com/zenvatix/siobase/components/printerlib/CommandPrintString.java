/*
 * Turns text into the bytes of a printer command. The full constructor first runs the text through
 * the model's driver adjustment. SetText then encodes it, as UTF-8 for Casio, or otherwise
 * converted and encoded by language kind, and stores the result as the command. When the newline
 * flag is set, SetText appends the raw bytes of a newline command.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.io.UnsupportedEncodingException;

public class CommandPrintString extends CommandPrinter {
	private Boolean m_AppendNewLine = false;
	private int LANGUAGE = 0;

	public CommandPrintString(pEnum.PrinterModelEnum value) {
		super(value);
	}

	public CommandPrintString(pEnum.PrinterModelEnum value, String text, Boolean bNewline, int langu) throws Exception {
		super(value);
		setNeedParam(false);
		m_AppendNewLine = bNewline;
		// Both fields are assigned before SetText because SetText reads m_AppendNewLine and
		// GetBytes reads LANGUAGE.
		LANGUAGE = langu;
		this.SetText(cDriverGeneric.getDriver(PrinterModel).adjustText(text));
	}

	public CommandPrintString(pEnum.PrinterModelEnum value, String text, int langu) throws Exception {
		this(value, text, false, langu);
	}

	public Boolean getNewLine() {
		return m_AppendNewLine;
	}

	public void setNewLine(Boolean value) {
		m_AppendNewLine = value;
	}

	public byte[] GetBytes(String s, Boolean convert, pEnum.PrinterModelEnum printer) {
		byte[] b;
		if (convert)
			s = StringConverterHelper.Convert(s, printer);
		// Drivers that print graphically get the platform default charset, which skips the
		// language-based choice.
		if (cDriverGeneric.getDriver(printer).isGraphicPrinting())
			b = s.getBytes();
		else if (printer != pEnum.PrinterModelEnum.Protech6610)
			try {
				// Chinese maps to GBK, Japanese to Shift_JIS and anything else to ISO8859-1; the
				// Protech6610 branch below uses the same mapping but catches only
				// UnsupportedEncodingException.
				switch (pBasics.getLanguageKind(LANGUAGE)) {
				case Chinesse:
					b = s.getBytes("GBK");
					break;
				case Japanese:
					b = s.getBytes("Shift_JIS");
					break;
				default:
					b = s.getBytes("ISO8859-1");
					break;
				}

			} catch (Exception e) {
				// si falla la codificación, cada carácter se copia como byte
				char[] c = s.toCharArray();
				b = new byte[c.length];
				for (int i = 0; i < c.length; i++)
					b[i] = (byte) c[i];
			}
		else {
			try {
				switch (pBasics.getLanguageKind(LANGUAGE)) {
				case Chinesse:
					b = s.getBytes("GBK");
					break;
				case Japanese:
					b = s.getBytes("Shift_JIS");
					break;
				default:
					b = s.getBytes("ISO8859-1");
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				char[] c = s.toCharArray();
				b = new byte[c.length];
				for (int i = 0; i < c.length; i++)
					b[i] = (byte) c[i];
			}
		}
		return b;
	}

	public void SetText(String text) throws Exception {
		// Tratamiento especial para las impresoras casio
		if (PrinterModel == pEnum.PrinterModelEnum.Casio)
			setCommand(text.getBytes("UTF-8"));
		else {
			setCommand(GetBytes(text, true, PrinterModel));
		}

		// The newline goes after the encoded text: a 5-byte text with a 2-byte newline gives 7
		// bytes, with the text at offsets 0 to 4 and the newline at 5 and 6.
		if (m_AppendNewLine) {
			CommandNewLine m_NewLine = new CommandNewLine(PrinterModel);

			byte[] raw = new byte[this.SizeInByte() + m_NewLine.SizeInByte()];
			System.arraycopy(this.GetRawData(), 0, raw, 0, this.SizeInByte());
			System.arraycopy(m_NewLine.GetRawData(), 0, raw, this.SizeInByte(), m_NewLine.SizeInByte());
			setCommand(raw);
		}
	}

	public void SetText(String text, Boolean bNewline) throws Exception {
		// The flag is kept and also applies to later SetText calls on this object.
		m_AppendNewLine = bNewline;
		this.SetText(text);
	}

}
