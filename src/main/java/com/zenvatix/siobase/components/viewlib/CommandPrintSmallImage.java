/*
 * Builds a view command from a fixed two-byte prefix, marked as needing a parameter, with the
 * given image bytes stored as that parameter.
 */
package com.zenvatix.siobase.components.viewlib;

class CommandPrintSmallImage extends CommandView{
	private byte[] m_CommandPrintImage = new byte[] { 0x1b, 0x2A };
	
	public CommandPrintSmallImage(byte[] imageData){
		super();
		setNeedParam(true);
		setCommand(m_CommandPrintImage);
		SetImage(imageData);	
	}
	
	public CommandPrintSmallImage(){
		this(null);
	}
	
	public void SetImage(byte[] imageData){
		setParams(imageData);		
	}
	
}
