/*
 * Holds a printer's settings. Cache_Commands copies the named entries from the device model's
 * command list into fields, and each getter reads one field, falling back to a fixed default when
 * the entry is missing. Cache_Commands must run before the getters; until then every field is null
 * and only defaults come back. getProtocolBase maps the PROTOCOL text to an enum, and getProtocol
 * turns four families into their graphic variants. The LENGTH value, "60" when absent, chooses
 * both the paper size in SizeInInches and the template folder in constructPath.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

public class gsDevicePRT extends gsBaseDevice {

	public gsDevicePRT()
	{
		super();
	}

	public gsDevicePRT(gsBaseDevice pRDEVICE)
	{
		super(pRDEVICE);
	}
	
	protected gsDeviceCommand	COMMAND_SETPITCH;
	protected gsDeviceCommand	COMMAND_LARGE;
	protected gsDeviceCommand	COMMAND_SMALL;
	protected gsDeviceCommand	COMMAND_CHARACTERS;
	protected gsDeviceCommand	COMMAND_LENGTH;
	protected gsDeviceCommand	COMMAND_PRINTLOGOTIPO;
	protected gsDeviceCommand	COMMAND_PROTOCOL;
	protected gsDeviceCommand	COMMAND_FISCAL;
	protected gsDeviceCommand	COMMAND_FISCAL_PRT;
	protected gsDeviceCommand	COMMAND_FISCAL_PRV;
	protected gsDeviceCommand	COMMAND_GRAPHIC_MODE;

	@Override
	public int Command_Test() {
		return 0;
	}
	
	@Override
	protected void Cache_Commands()
	{
		// All fields are cleared first, so reloading with a model that lacks a command cannot
		// leave an earlier model's command cached. If a name appears twice in the list, the later
		// entry wins.
		super.Cache_Commands();
		
		COMMAND_SETPITCH = null;
		COMMAND_LARGE = null;
		COMMAND_SMALL = null;
		COMMAND_CHARACTERS = null;
		COMMAND_LENGTH = null;
		COMMAND_PRINTLOGOTIPO = null;
		COMMAND_PROTOCOL = null;
		COMMAND_FISCAL = null;
		COMMAND_FISCAL_PRT = null;
		COMMAND_FISCAL_PRV = null;
		COMMAND_GRAPHIC_MODE = null;
		
		// Names are matched with case-sensitive equals, so "setpitch" would not fill
		// COMMAND_SETPITCH.
		for (gsDeviceCommand gsDC:this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("SETPITCH"))
				COMMAND_SETPITCH = gsDC;
			if (gsDC.getCommand().equals("LARGE"))
				COMMAND_LARGE = gsDC;
			if (gsDC.getCommand().equals("SMALL"))
				COMMAND_SMALL = gsDC;
			if (gsDC.getCommand().equals("CHARACTERS"))
				COMMAND_CHARACTERS = gsDC;
			if (gsDC.getCommand().equals("LENGTH"))
				COMMAND_LENGTH = gsDC;
			if (gsDC.getCommand().equals("PRINTLOGOTIPO"))
				COMMAND_PRINTLOGOTIPO = gsDC;
			if (gsDC.getCommand().equals("PROTOCOL"))
				COMMAND_PROTOCOL = gsDC;
			if (gsDC.getCommand().equals("FISCAL"))
				COMMAND_FISCAL = gsDC;
			if (gsDC.getCommand().equals("FISCAL_PRT"))
				COMMAND_FISCAL_PRT = gsDC;
			if (gsDC.getCommand().equals("FISCAL_PRV"))
				COMMAND_FISCAL_PRV = gsDC;
			if (gsDC.getCommand().equals("GRAPHICMODE"))
				COMMAND_GRAPHIC_MODE = gsDC;
		}
		
	}

	public pEnum.PrinterModelEnum getProtocol()
	{
		// Only AltGraph, Citaq, CITAQV1 and Normal are refined. For example, base Citaq with
		// getGraphicPrint() true becomes Citaq_Graphic. Every other family is returned unchanged.
		pEnum.PrinterModelEnum EI = this.getProtocolBase();
		
		switch (EI) {
			case Aclas:
				break;
			case Casio:
				break;
			case Protech6610:
				break;
			case Kaser:
				break;
			case AltGraph:
			{
				if (this.getGraphicPrint())
				{
					EI = pEnum.PrinterModelEnum.AltGraph_Graphic;
				}
				else
					EI = pEnum.PrinterModelEnum.AltGraph;
				break;
			}

			case Citaq:
			{
				if (this.getGraphicPrint())
				{
					EI = pEnum.PrinterModelEnum.Citaq_Graphic;
				}
				else
					EI = pEnum.PrinterModelEnum.Citaq;
				break;
			}

			case CITAQV1:
			{
				if (this.getGraphicPrint())
				{
					EI = pEnum.PrinterModelEnum.CITAQV1_Graphic;
				}
				else
					EI = pEnum.PrinterModelEnum.CITAQV1;
			break;
			}

			case Normal:
			{
				if (this.getGraphicPrint())
				{
					EI = pEnum.PrinterModelEnum.Normal_Graphic;
				}
				else
					EI = pEnum.PrinterModelEnum.Normal;
			break;
			}
			case CHDROID:
				break;
			case Flytech:
				break;
			case P2C:
				break;
			case RAW:
				break;
			default:
				break;
		}
		
		return EI;
	}

	public pEnum.PrinterModelEnum getProtocolBase(){
		// A missing PROTOCOL command gives Normal, and so does any value that matches none of the
		// listed names. The chain stops at the first match.
		return	COMMAND_PROTOCOL==null ? pEnum.PrinterModelEnum.Normal :
			pBasics.isEquals("CASIO",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Casio :
			pBasics.isEquals("ACLAS",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Aclas :
			pBasics.isEquals("PROTECH6610",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Protech6610 :
			pBasics.isEquals("KASER",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Kaser :
			pBasics.isEquals("CITAQ",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Citaq :
			pBasics.isEquals("ALTGRAPH",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.AltGraph :
			pBasics.isEquals("P2C",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.P2C :
			pBasics.isEquals("CHDROID",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.CHDROID :
			pBasics.isEquals("FLYTECH",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.Flytech :
			pBasics.isEquals("CITAQV1",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.CITAQV1 :
			pBasics.isEquals("RAW",this.COMMAND_PROTOCOL.getValue()) ? pEnum.PrinterModelEnum.RAW :
			pEnum.PrinterModelEnum.Normal;
	}

	public boolean IsFiscal(){
		// The value is upper-cased before the comparison, so "yes" and "Yes" also count. A missing
		// command, name or value gives false.
		return COMMAND_FISCAL!=null && COMMAND_FISCAL.getCommand()!=null && COMMAND_FISCAL.getValue()!=null && pBasics.isEquals(this.COMMAND_FISCAL.getValue().toUpperCase(),"YES");
	}

	public boolean IsGraphicModeAvailable(){
		// Same rule as IsFiscal: only a value that reads "YES" in any letter case enables graphic
		// mode.
		return COMMAND_GRAPHIC_MODE!=null && COMMAND_GRAPHIC_MODE.getCommand()!=null && COMMAND_GRAPHIC_MODE.getValue()!=null && pBasics.isEquals(this.COMMAND_GRAPHIC_MODE.getValue().toUpperCase(),"YES");
	}
	
	public String GetFiscal_PRT(){
		// Returns the raw configured value, or null when the command or its value is missing.
		return COMMAND_FISCAL_PRT!=null && COMMAND_FISCAL_PRT.getValue()!=null? 
			COMMAND_FISCAL_PRT.getValue():
			null;
	}

	public String GetFiscal_PRV(){
		return COMMAND_FISCAL_PRV!=null && COMMAND_FISCAL_PRV.getValue()!=null? 
			COMMAND_FISCAL_PRV.getValue():
			null;
	}

	public byte[] Get_Command_Pitch(){
		byte[] xRet;
		// Each character of the converted value is cast to one byte, so only its low 8 bits
		// survive. With no SETPITCH command, the two bytes 0x1B 0x4D are returned.
		if (COMMAND_SETPITCH!=null){
			String Sequence = this.COMMAND_SETPITCH.getValueConverted();
			xRet = new byte[Sequence.length()];
			for (int i=0;i<this.COMMAND_SETPITCH.getValueConverted().length();i++)
			{
				xRet[i] = (byte)this.COMMAND_SETPITCH.getValueConverted().charAt(i);
			}
		}
		else 
			xRet = new byte[] {0x1B, 0x4D};
		return xRet;
	}

	public byte[] Get_Command_Large(){
		byte[] xRet;
		if (COMMAND_LARGE!=null){
			String Sequence = this.COMMAND_LARGE.getValueConverted();
			xRet = new byte[Sequence.length()];
			for (int i=0;i<this.COMMAND_LARGE.getValueConverted().length();i++)
			{
				xRet[i] = (byte)this.COMMAND_LARGE.getValueConverted().charAt(i);
			}
		}
		else 
			xRet = new byte[] {0x00};
		return xRet;
	}

	public byte[] Get_Command_Small(){
		byte[] xRet;
		if (COMMAND_SMALL!=null){
			String Sequence = this.COMMAND_SMALL.getValueConverted();
			xRet = new byte[Sequence.length()];
			for (int i=0;i<this.COMMAND_SMALL.getValueConverted().length();i++)
			{
				xRet[i] = (byte)this.COMMAND_SMALL.getValueConverted().charAt(i);
			}
		}
		else 
			xRet = new byte[] {0x01};
		return xRet;
	}

	public String Get_Command_Characters(){
		// The regex "\\\\" matches one backslash, so a configured "xml\chars.xml" becomes
		// "xml/chars.xml".
		return	COMMAND_CHARACTERS!=null? COMMAND_CHARACTERS.getValue().replaceAll("\\\\", "/"):
				"xml/InternationalChars.xml";
	}

	public boolean Get_Command_PrintLogotipo(){
		// Logo printing is on unless the value is exactly "N". A missing command also means on.
		return	COMMAND_PRINTLOGOTIPO==null || !pBasics.isEquals(COMMAND_PRINTLOGOTIPO.getValue(),"N") ? true : false;
	}

	public String Get_Command_Length(){
		// "60" is the default width, and both SizeInInches and constructPath treat it as the base
		// layout.
		return	COMMAND_LENGTH!=null? COMMAND_LENGTH.getValue():
				"60";
	}

	public void Set_CommandLength(String valor){
		// Replaces the cached command with a new one that carries only a value. The next
		// Cache_Commands call overwrites it from the model.
		this.COMMAND_LENGTH = new gsDeviceCommand();
		this.COMMAND_LENGTH.setValue(valor);
	}

	public void Set_CommandCharacters(String valor){
		this.COMMAND_CHARACTERS = new gsDeviceCommand();
		this.COMMAND_CHARACTERS.setValue(valor);
	}


	public static int SizeInInches(gsDevicePRT DevicePRT)
	{
		// A null device, "60", "dotmatrix", "80nocompress" and any unrecognised length all give 3.
		// Only "57", "casio" and "57nocompress" give 2. Comparisons ignore case.
		int xRet = 3;
		if (DevicePRT!=null && !DevicePRT.Get_Command_Length().equalsIgnoreCase("60"))
		{
			if (DevicePRT.Get_Command_Length().equalsIgnoreCase("57"))
			{
				xRet = 2;
			}
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("dotmatrix"))
			{
				xRet = 3;
			}
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("casio"))
			{
				xRet = 2;
			}
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("80nocompress"))
			{
				xRet = 3;
			}
			else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("57nocompress"))
			{
				xRet = 2;
			}
		}
		return xRet;
	}
	
	public static String constructPath(gsDevicePRT DevicePRT, String xmlfile, String regionPrefix){
		// The prefix is "xml/<region>/", or "xml/default/" when regionPrefix is null or empty. For
		// example, region "es", length "57" and file "ticket.xml" give "xml/es/57mm/ticket.xml".
		String PREFIX="xml/";
		if (pBasics.isNotNullAndEmpty(regionPrefix))
			PREFIX += regionPrefix + "/";
		else
			PREFIX += "default/";
		return 	DevicePRT == null ? 
					PREFIX + xmlfile :
				DevicePRT.Get_Command_Length().equalsIgnoreCase("60") ? 
					PREFIX + xmlfile  : 
				DevicePRT.Get_Command_Length().equalsIgnoreCase("57") ? 
					PREFIX + "57mm/" + xmlfile :
				DevicePRT.Get_Command_Length().equalsIgnoreCase("dotmatrix") ? 
					PREFIX + "dotmatrix/" + xmlfile :
				DevicePRT.Get_Command_Length().equalsIgnoreCase("casio") ? 
					PREFIX + "casio/" + xmlfile :
				DevicePRT.Get_Command_Length().equalsIgnoreCase("80nocompress") ?
					DevicePRT.getGraphicPrint() && !pBasics.isEquals("PRT00029",DevicePRT.getDeviceModel().getDeviceCode())? 
						PREFIX + xmlfile :
						PREFIX + "80nocompress/" + xmlfile :
				DevicePRT.Get_Command_Length().equalsIgnoreCase("57nocompress") ?
						DevicePRT.getGraphicPrint()? 
							PREFIX + "57mm/" + xmlfile :
							PREFIX + "57nocompress/" + xmlfile :
				PREFIX + xmlfile;
	}
	
	/**
	 * Ignores the device and its length: it always resolves to the region's base folder, for
	 * example "xml/default/ticket.xml".
	 */
	public static String constructPathOnly60mm(gsDevicePRT DevicePRT, String xmlfile, String regionPrefix){
		String PREFIX="xml/";
		if (pBasics.isNotNullAndEmpty(regionPrefix))
			PREFIX += regionPrefix + "/";
		else
			PREFIX += "default/";
		return 	PREFIX + xmlfile;
	}
}
