/*
 * Wraps image bytes as a printer command: the command bytes are 0x1B 0x2A, and the image bytes
 * become its parameters, which are marked as required.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.siobase.common.pEnum;

class CommandPrintSmallImage extends CommandPrinter {
	private byte[] m_CommandPrintImage = new byte[] { 0x1B, 0x2A };

	public CommandPrintSmallImage(pEnum.PrinterModelEnum value, byte[] image) {
		super(value);
		setNeedParam(true);
		setCommand(m_CommandPrintImage);
		this.SetImage(image);
	}

	public CommandPrintSmallImage(pEnum.PrinterModelEnum value) {
		// Passes null as the image, so SetImage can supply the bytes later.
		this(value, null);
	}

	public void SetImage(byte[] image) {
		setParams(image);
	}
}
