/*
 * Turns text into the bytes of a print command and can append a new-line command's bytes. The
 * stored command is rebuilt each time the text is set, so a later change to the new-line flag has
 * no effect until SetText is called again.
 */
package com.zenvatix.siobase.components.viewlib;

public class CommandPrintString extends CommandView {

	private Boolean m_AppendNewLine=false;
	private CommandNewLine m_NewLine=new CommandNewLine();
	
	public CommandPrintString() {
		super();
	}
	
	public CommandPrintString(String text) throws Exception {
		this(text, false);
	}
	
	public CommandPrintString(String text, Boolean bNewline) throws Exception {
		super();
		setNeedParam(false);
		m_AppendNewLine=bNewline;
		SetText(text);
	}
	
	
	
	public Boolean getNewLine() {
		return m_AppendNewLine;
	}

	public void setNewLine(Boolean value) {
		m_AppendNewLine=value;
	}

	/**
	 * Keeps only the low eight bits of each char. Chars 0–255 become the byte of the same value,
	 * while a char such as the euro sign (8364) loses its high byte.
	 */
	public byte[] GetBytes(String param, Boolean bInternationChar){
		char[] chars;
		if (bInternationChar){
			chars= StringConverterHelper.Convert(param).toCharArray();
		}
		else 
		{
			chars= param.toCharArray();
		}
		byte[] bytes = new byte[chars.length];
		for(int i = 0; i < chars.length; i++) bytes[i] = (byte)chars[i];
		
		return bytes;
	}
	
	public void SetText(String param) throws Exception{		
		setCommand(GetBytes(param,true));
		
		if (m_AppendNewLine){
			// Joins the text bytes just stored by setCommand with the raw bytes of the new-line
			// command. The text must therefore be set first, or the new line would follow stale
			// data.
			byte[] newCommand=new byte[SizeInByte()+m_NewLine.SizeInByte()];
			System.arraycopy(GetRawData(), 0, newCommand, 0, SizeInByte());
			System.arraycopy(m_NewLine.GetRawData(), 0, newCommand, SizeInByte(), m_NewLine.SizeInByte());
			setCommand(newCommand);
		}
	}
	
	public void SetText(String param, Boolean bNewline) throws Exception{		
		// The flag is set before SetText because SetText reads it to decide whether to append the
		// new line.
		m_AppendNewLine = bNewline;
		SetText(param);
	}
}
