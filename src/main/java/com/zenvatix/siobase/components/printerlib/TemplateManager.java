/*
 * Turns XML print templates into one raw byte stream for a receipt printer. Templates are parsed
 * with JDOM and cached under a language key plus a template key, and Init is meant to run before
 * any template is loaded. GenerateRawData takes the printer model from DevicePRT, then walks the
 * cached template: ParseChild and ParseCommand dispatch each Command element on its name
 * attribute, switch and loop elements recurse, and each handler builds one CommandPrinter object.
 * Values come from the caller's data object by reflection over public fields, through
 * AttributeHashtable.getMapValue. The commands' bytes are joined in document order and passed to
 * the printer driver together with a paper width. PrinterModel and PrintLanguage are instance
 * state that every handler reads, so one manager should render one document at a time.
 */
package com.zenvatix.siobase.components.printerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.viewlib.ImageRasterHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class TemplateManager
{	
	public static boolean isLogoLoaded = false;
    /**
     * Overwritten at the start of every GenerateRawData call and then passed to each command
     * constructor, so a value set by a caller lasts only until the next render.
     */
    public pEnum.PrinterModelEnum PrinterModel= pEnum.PrinterModelEnum.Normal;

	/**
	 * Set only by Init; LoadTemplate checks it but still loads when it is false.
	 */
	private Boolean m_Init = false;
	
	/**
	 * Holds parsed templates under the key languageKey + "_" + templateKey.
	 */
	private TemplateCacheManager m_Cache = new TemplateCacheManager();
	/**
	 * Private and never assigned in this class, so every handler that takes a label mapper
	 * receives this null value.
	 */
	private LocalizeLabelMapper m_LabelMapper = null;
  /**
   * When null, GenerateRawData uses the Normal model, a graphic width of 450 and 80 mm paper.
   * Otherwise it supplies the protocol, the paper-width string and the graphic width, and it is
   * also passed to every SetFont command.
   */
  public  gsDevicePRT DevicePRT=null;
  /**
   * -1 means use cComponentsCommon.getLanguage(). Any other value forces the language used for
   * translation, column fitting, RTL reversal and tables.
   */
  public int PrintLanguage = -1;
	/**
	 * Passes the stream to StringConverterHelper and marks the manager as ready; call it once
	 * before loading templates.
	 */
	public void Init(InputStream inputStream)
	{
		StringConverterHelper.Init(inputStream);
		m_Init = true;
	}
	  
	public void LoadTemplate(InputStream filename, String languageKey,String templateKey)
	{
		// The exception is thrown and caught at once, so a missing Init only prints a stack trace
		// and the template is still loaded below.
		if (!m_Init)
		{
			try {
				throw new Exception("Please call Init before to start load templates");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_Cache.LoadTemplate(filename, languageKey, templateKey);
	}

	/**
	 * Renders the template stored under languageKey/templateKey with obj as the data source and
	 * returns driver-processed printer bytes. A template that is not cached yields an empty
	 * command list, and the driver still processes the resulting empty buffer.
	 */
	public byte[] GenerateRawData(String languageKey,String templateKey,Object obj)
	{
    // The model is resolved on every call because every parse method below reads PrinterModel when
    // it builds its command.
    if (DevicePRT!=null)
    {
      PrinterModel= DevicePRT.getProtocol();
    }
    else
    {
      PrinterModel= pEnum.PrinterModelEnum.Normal;
    }
    // Two passes follow: the first sums the byte sizes so the buffer can be allocated once, and
    // the second copies each command's bytes at a running offset. For example, commands of 3, 0
    // and 5 bytes give an 8-byte buffer with offsets 0, 3 and 3.
    CommandPrinter.CommandPrinterList cmdList = this.GenerateCommandList(languageKey,templateKey,obj);
		int sz = 0;
		for (CommandPrinter cmdPrinter : cmdList)
		{
			// Null entries come from switches that print nothing, unknown names or failed
			// handlers; both passes skip them, so they add no bytes.
			if (cmdPrinter != null) {
				try {
					sz  += cmdPrinter.SizeInByte();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		byte[] buffer = new byte[sz];
		int index =0;

		for (CommandPrinter cmdPrinter : cmdList)
		{
  		if (cmdPrinter != null) {
  			try {
  				// The offset is advanced in its own try, so a command whose copy fails still keeps
  				// its SizeInByte slot in the buffer, left as zero bytes.
  				System.arraycopy(cmdPrinter.GetRawData(), 0, buffer, index, cmdPrinter.SizeInByte());
  			} catch (Exception e1) {
  				e1.printStackTrace();
  			}
  			try {
  				index += cmdPrinter.SizeInByte();
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		}
		}
	
	byte [] data;
	
        	// Without a device the graphic width is fixed at 450 and the paper at 80 mm.
        	if (DevicePRT == null){
             data=cDriverGeneric.getDriver(PrinterModel).getProcessedData(buffer, 450, pEnum.PrinterWidth.mm80);
        } else {
        	pEnum.PrinterWidth PW = pEnum.PrinterWidth.mm80;
        	// The command-length string is compared case-insensitively. "57", "casio" and
        	// "57nocompress" select 57 mm, "dotmatrix" selects dot matrix, and "60",
        	// "80nocompress" or any other text fall back to 80 mm.
        	if(DevicePRT.Get_Command_Length().equalsIgnoreCase("60")){
        		PW = pEnum.PrinterWidth.mm80;
        	}else if(DevicePRT.Get_Command_Length().equalsIgnoreCase("57")){
        		PW =  pEnum.PrinterWidth.mm57;
        	}else if(DevicePRT.Get_Command_Length().equalsIgnoreCase("dotmatrix")){
        		PW =  pEnum.PrinterWidth.dotMatrix;
        	}else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("casio")){
        		PW =  pEnum.PrinterWidth.mm57;
        	}else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("80nocompress")){
			PW = pEnum.PrinterWidth.mm80;
		}else if (DevicePRT.Get_Command_Length().equalsIgnoreCase("57nocompress")){
			PW = pEnum.PrinterWidth.mm57;
		}else{
        		PW = pEnum.PrinterWidth.mm80;
        	}
          // The device's own graphic width is used here instead of the fixed 450.
          data=cDriverGeneric.getDriver(PrinterModel).getProcessedData(buffer, DevicePRT.getGraphicWidth(), PW);
        }
			
		return data;
	}

	//region <<< Generate Command List >>>
	
	private CommandPrinter.CommandPrinterList GenerateCommandList(String languageKey,String templateKey,Object obj) {
		// A template that was never loaded, or whose XML failed to parse, is absent from the
		// cache, and the render then produces no commands.
		Document xmlTemplate = m_Cache.getTemplate(languageKey, templateKey);
    // CommandPrinterList is an inner class of CommandPrinter, so an outer instance is created only
    // to construct the list; the parse methods use the same pattern.
    CommandPrinter.CommandPrinterList commandList = new CommandPrinter(PrinterModel).new CommandPrinterList();
		if (xmlTemplate == null) return commandList;
		AttributeHashtable attributes = new AttributeHashtable(xmlTemplate.getRootElement().getAttributes());
		String docLanguage = (String) attributes.get("language");
		String languageResourceName = (String)attributes.get("path");
		// Only the root's direct children are parsed here; nesting below them is handled by switch
		// and loop.
		commandList.AddRange(ParseChild(xmlTemplate.getRootElement(), obj, m_LabelMapper));
		return commandList;
	}	


	/**
	 * Flattens the commands produced by each child element into one array, keeping document order.
	 * Each child is expected to be a Command element.
	 */
	private CommandPrinter[] ParseChild(Element node, Object obj, LocalizeLabelMapper htLabels)
	{
    CommandPrinter.CommandPrinterList list = new CommandPrinter(PrinterModel).new CommandPrinterList();
		for (Element command : node.getChildren())
		{
			list.AddRange(this.ParseCommand(command,obj,htLabels));
		}
		return list.toArray(new CommandPrinter[list.size()]);
	}

	/**
	 * Repeats the loop element's children once for each item of a List held in the master's field
	 * named by "on". getField finds only public fields, including inherited ones. A missing field
	 * or a null list gives an empty array. For example, a list of 3 items and 2 child commands
	 * give 6 commands, with each item acting as the data object for its pass.
	 */
	private CommandPrinter[] ParseCommandLoop(Element command,Object master,LocalizeLabelMapper htLabels)
	{
		AttributeHashtable attributes = new AttributeHashtable(command.getAttributes());
		String loopField = (String)attributes.get("on");
		Field field = null;		
		try {
			field = master.getClass().getField(loopField);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		List iList = null;
		try {
			// When the field lookup failed, field is null and iList stays null, so the loop body
			// is skipped.
			if (field != null) iList = (List)field.get(master);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    CommandPrinter.CommandPrinterList list = new CommandPrinter(PrinterModel).new CommandPrinterList();
		if (iList != null)
		{
			for (Object obj : iList)
			{
				// Each item replaces master as the data object, so mappings inside the loop are
				// resolved against the item rather than the outer object.
				list.AddRange(this.ParseChild(command, obj, htLabels)); 
			}
		}	
		return list.toArray(new CommandPrinter[list.size()]);
	}

	/**
	 * Renders the children only when the mapped value (or the literal "string" attribute) is
	 * present and is not "no". The value must be a String, because it is cast to String.
	 */
	private CommandPrinter[] ParseCommandSwitch(Element command,Object master,LocalizeLabelMapper htLabels)
	{		
		AttributeHashtable attributes = new AttributeHashtable(command.getAttributes());
		String s = (String)attributes.get("print");
		String value = (String)attributes.getMapValue(master);
    CommandPrinter[] printers;
		// For example, a mapped field holding "NO" or null suppresses the block, while "yes" or
		// any other text prints it. The suppressed case returns one null entry, which
		// GenerateRawData skips.
		if ((value == null) || (value.toLowerCase().compareTo("no") == 0))
		{
			printers = new CommandPrinter[]{ null };
		}
		else
		{
      CommandPrinter.CommandPrinterList list = new CommandPrinter(PrinterModel).new CommandPrinterList();
			for (Element node : command.getChildren())
			{
				// Children share the switch's data object; switch adds no new scope, unlike loop.
				list.AddRange(this.ParseCommand(node,master,htLabels));
			}
			printers = list.toArray(new CommandPrinter[list.size()]);
		}
		return printers;
	}

	/**
	 * Maps one Command element to its printer commands by the lowercased name attribute. An
	 * element with another tag name is only logged and is still processed. The name attribute is
	 * required, because toLowerCase on a missing one throws NullPointerException out of the whole
	 * render.
	 */
	private CommandPrinter[] ParseCommand(Element command,Object obj,LocalizeLabelMapper htLabels)
	{
		if ((command.getName().compareToIgnoreCase("Command") != 0))
		{
			try {
				throw new Exception("Invalid node type. Command element is expected");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CommandPrinter[] printers = null;
		AttributeHashtable attributes = new AttributeHashtable(command.getAttributes());
		String s=((String)attributes.get("name")).toLowerCase();
		// Only switch and loop can yield several commands; every other name yields an array with
		// exactly one entry, which may be null.
		if (s.equals("switch"))
		{
			printers = this.ParseCommandSwitch(command,obj,htLabels);
		}
		else if (s.equals("loop"))
		{
			printers = this.ParseCommandLoop(command,obj,htLabels);
		}
		else
		{
			CommandPrinter commandPrinter = null;
			// The tests are separate ifs rather than else-ifs, but s is a single string and the
			// names are distinct, so at most one handler runs.
			if (s.equalsIgnoreCase("printlogotipocabecera")){
				commandPrinter = this.ParseCommandPrintLogotipoCabecera(attributes);
			}
			if (s.equalsIgnoreCase("printlogotipopie")){
				commandPrinter = this.ParseCommandPrintLogotipoPie(attributes);
			}
			if (s.equalsIgnoreCase("linefeed")){
				commandPrinter = this.ParseCommandPrintAndFeed(attributes);
			}
			if (s.equalsIgnoreCase("unitfeed")){
				commandPrinter = this.ParseCommandPrintAndUnitFeed(attributes);
			}
			if (s.equalsIgnoreCase("setfont")){
				commandPrinter = this.ParseCommandSetFont(attributes);
			}
			if (s.equalsIgnoreCase("setleftmargin")){
				commandPrinter = this.ParseCommandSetLeftMargin(attributes);
			}
			if (s.equalsIgnoreCase("sethalign")){
				commandPrinter = this.ParseCommandSetHAlign(attributes);
			}
			if (s.equalsIgnoreCase("setcharsize")){
				commandPrinter = this.ParseCommandSetCharSize(attributes);
			}
			if (s.equalsIgnoreCase("printstring")){
				commandPrinter = this.ParseCommandPrintString(attributes,obj);
			}
			if (s.equalsIgnoreCase("printbarcode")){
				commandPrinter = this.ParseCommandPrintBarcode(attributes,obj);
			}
			if (s.equalsIgnoreCase("printsmallimage")){
				commandPrinter = this.ParseCommandPrintSmallImage(attributes);
			}
			if (s.equalsIgnoreCase("defineimage")){
				commandPrinter = this.ParseCommandDefineImage(attributes,obj);
			}
			if (s.equalsIgnoreCase("printimagedefined")){
				commandPrinter = this.ParseCommandPrintImageDefined(attributes);
			}
			if (s.equalsIgnoreCase("resetimagedefined")){
				commandPrinter = this.ParseCommandResetImageDefined(attributes);
			}
			if (s.equalsIgnoreCase("printlabel")){
				commandPrinter = this.ParseCommandPrintLabel(attributes,htLabels);
			}
			if (s.equalsIgnoreCase("printmoney")){
				commandPrinter = this.ParseCommandPrintMoney(attributes,obj,htLabels);
			}
			if (s.equalsIgnoreCase("printdecimal")){
				commandPrinter = this.ParseCommandPrintDecimal(attributes,obj,htLabels);
			}
			if (s.equalsIgnoreCase("cutpaper")){
				commandPrinter = this.ParseCommandCutPaper(attributes);
			}
			if (s.equalsIgnoreCase("settable")){
				commandPrinter = this.ParseCommandSetTable(attributes);
			}
			if (s.equalsIgnoreCase("settabs")){
				commandPrinter = this.ParseCommandSetTabs(attributes);
			}
			if (s.equalsIgnoreCase("newline")){
				commandPrinter = this.ParseCommandNewLine(attributes);
			}
			if (s.equalsIgnoreCase("drawline")){
				commandPrinter = this.ParseCommandDrawLine(attributes);
			}
			if (s.equalsIgnoreCase("setunderline"))
			{
				commandPrinter = this.ParseCommandSetUnderline(attributes);
			}
			if (s.equalsIgnoreCase("setposition")){
				commandPrinter = this.ParseCommandSetPosition(attributes);
			}
			if (s.equalsIgnoreCase("definexyunit")){
				commandPrinter = this.ParseCommandDefineXYUnit(attributes);
			}
			if (s.equalsIgnoreCase("defineinterline")){
				commandPrinter = this.ParseCommandDefineInterline(attributes);
			}
			if (s.equalsIgnoreCase("definedefaultinterline")){
				commandPrinter = this.ParseCommandDefineDefaultInterline(attributes);
			}
			if (s.equalsIgnoreCase("definecustomchar")){
				commandPrinter = this.ParseCommandDefineCustomChar(attributes);
			}
			if (s.equalsIgnoreCase("setcustomchar")){
				commandPrinter = this.ParseCommandSetCustomChar(attributes);
			}
			if (s.equalsIgnoreCase("papertocut")){
				commandPrinter = this.ParseCommandAlignPaperToCut(attributes);
			}
			if (s.equalsIgnoreCase("reset")){
				commandPrinter = this.ParseCommandReset(attributes);
			}
			if (s.equalsIgnoreCase("opendrawer")){
				commandPrinter = this.ParseCommandOpenDrawer(attributes);
			}
			if (s.equalsIgnoreCase("color")){
				commandPrinter = this.ParseCommandColor(attributes);
			}
			if (s.equalsIgnoreCase("inverted")){
				commandPrinter = this.ParseCommandInverted(attributes);
			}
			if (s.equalsIgnoreCase("beep")){
				commandPrinter = this.ParseCommandBeep(attributes);
			}

			
			// Reached for an unrecognised name and also when a handler returns null, such as
			// settabs without tabs or a constructor that threw; both cases are only logged.
			if (commandPrinter == null) try {
        try {
          throw new Exception("Command unkown");
        } catch (Exception e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
			// The single entry is kept even when null; GenerateRawData skips nulls when it sizes
			// and copies.
			printers = new CommandPrinter[]{ commandPrinter };
		}
		return printers;
	}	


	private CommandPrinter.CommandPrintLogotipoCabecera ParseCommandPrintLogotipoCabecera(AttributeHashtable attributes)
	{
		CommandPrinter.CommandPrintLogotipoCabecera cmd = null;

		 // The attributes are ignored; the logo command depends only on the printer model.
		 cmd = new CommandPrinter(PrinterModel).new CommandPrintLogotipoCabecera(PrinterModel);

		return cmd;
		
		
	}
	
	private CommandPrinter.CommandPrintLogotipoPie ParseCommandPrintLogotipoPie(AttributeHashtable attributes)
	{
		CommandPrinter.CommandPrintLogotipoPie cmd = null;

		 cmd = new CommandPrinter(PrinterModel).new CommandPrintLogotipoPie(PrinterModel);

		return cmd;
		
		
	}
	
	private CommandPrinter.CommandPrintAndFeed ParseCommandPrintAndFeed(AttributeHashtable attributes)
	{
		CommandPrinter.CommandPrintAndFeed cmd = null;
		// A missing "line" attribute gives 0 lines; a non-numeric one throws NumberFormatException
		// from Integer.parseInt.
		int line = attributes.getIntValue("line");
	
		cmd = new CommandPrinter(PrinterModel).new CommandPrintAndFeed(PrinterModel);
		cmd.SetLineNumber(line);
  	
		return cmd;
	}

	private CommandPrinter.CommandPrintAndUnitFeed ParseCommandPrintAndUnitFeed(AttributeHashtable attributes)
	{
		CommandPrinter.CommandPrintAndUnitFeed cmd = null;
		// Byte.parseByte accepts only -128..127, so a value such as "200" throws instead of
		// wrapping.
		byte unit = attributes.getByteValue("unit");
	
		cmd = new CommandPrinter(PrinterModel).new CommandPrintAndUnitFeed(PrinterModel,unit);
    	
		return cmd;
	}

	private CommandPrinter.CommandSetFont ParseCommandSetFont(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetFont cmd = null;
		cmd = new CommandPrinter(PrinterModel).new CommandSetFont(PrinterModel);
    // The font defaults to FontLarge when absent. DevicePRT is passed as is and may be null when
    // no device is set.
    cmd.SetFont(attributes.getFont("font"),DevicePRT);
  
		return cmd;
	}

	private CommandPrinter.CommandSetLeftMargin ParseCommandSetLeftMargin(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetLeftMargin cmd = null;
		// Defaults to 0 when the margin attribute is absent.
		int margin = attributes.getIntValue("margin");
	
		cmd = new CommandPrinter(PrinterModel).new CommandSetLeftMargin(PrinterModel);
		cmd.SetMargin(margin);
  	
		return cmd;
	}

	private CommandPrinter.CommandSetHAlign ParseCommandSetHAlign(AttributeHashtable attributes)
	{
		
	
		CommandPrinter.CommandSetHAlign cmd = null;
		// Defaults to Left only when the attribute is absent; an unrecognised value decodes to
		// null after a logged error.
		pPrinterCommon.HAlignType align = attributes.getHAlign("align");
		cmd = new CommandPrinter(PrinterModel).new CommandSetHAlign(PrinterModel,align);
  	
		return cmd;
	}

	private CommandPrinter.CommandColor ParseCommandColor(AttributeHashtable attributes)
	{
		CommandPrinter.CommandColor cmd = null;
		
		String valor = (String)attributes.get("value");
		// Only "red", in any case, selects 1; any other value, or a missing attribute, selects 0.
		if (pBasics.isEqualsIgnoreCase("red",valor)){
			cmd = new CommandPrinter(PrinterModel).new CommandColor(PrinterModel,1);
		}else{
			cmd = new CommandPrinter(PrinterModel).new CommandColor(PrinterModel,0);			
		} 
  	
		return cmd;
	}

	private CommandPrinter.CommandInverted ParseCommandInverted(AttributeHashtable attributes)
	{
		CommandPrinter.CommandInverted cmd = null;
		
		String valor = (String)attributes.get("value");
		
		// Only "true" selects 1 here; unlike getBoolValue, "yes" is not accepted and gives 0.
		if (pBasics.isEqualsIgnoreCase("true",valor)){
			cmd = new CommandPrinter(PrinterModel).new CommandInverted(PrinterModel,1);
		}else{
			cmd = new CommandPrinter(PrinterModel).new CommandInverted(PrinterModel,0);			
		}
		
  	
		return cmd;
	}


	private CommandPrinter.CommandBeep ParseCommandBeep(AttributeHashtable attributes)
	{
		CommandPrinter.CommandBeep cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandBeep(PrinterModel);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandSetCharSize ParseCommandSetCharSize(AttributeHashtable attributes)
	{
		
		// Both factors default to 0 when absent.
		byte x =  attributes.getByteValue("x");
		byte y =  attributes.getByteValue("y");
		CommandPrinter.CommandSetCharSize cmd = null;
		try {
			cmd = new CommandPrinter(PrinterModel).new CommandSetCharSize(PrinterModel,x,y);
		} catch (Exception e) {
			e.printStackTrace();
		}
   	
		return cmd;
	}	
	
	
	
	// Recorta o rellena la cadena hasta size; en idiomas asiáticos los caracteres > 255 cuentan doble
	 private String getFilledString(String s,byte size,Boolean bOnLeft, int LAN){
		 String AA;
		 // A size of 0, the default when fixedlen is absent, returns the text unchanged.
		 if(size==0){
			 AA=s;
		 }else{
			 if (pBasics.getLanguageKind(LAN) == pEnum.enumLanguageKind.NotAsian){
				 // Non-Asian text is measured in chars: longer text is cut to size and shorter
				 // text is padded through pBasics.padLeft or padRight.
				 if (s.length() >= size) { 
					 AA = s.substring(0,size);
				 }else{
					 if (bOnLeft){
                         AA = pBasics.padLeft(s, size);
					 }else{
                          AA = pBasics.padRight(s, size);
					 }
				 }						
			 }else{
				int long_total = 0,ipos;
				 //se mide el tamaño de la cadena China o Japonesa
				 for (ipos = 0; ipos<s.length() && long_total<size; ipos++){
					if (s.charAt(ipos)> 255){
						long_total+=2;
					}else{
						long_total+=1;
					}
				 }
				 // A two-column character that crosses the limit is dropped, and the result is
				 // padded to size columns.
				 if (long_total > size){
					 // Continuing the example, the count 6 exceeds 5, so ipos drops to 3 and the
					 // count to 4, and one space of padding follows.
					 ipos--;
					 long_total -= 2;
					 s = s.substring(0,ipos);
				 }
				 // An exact fit, such as size 4 reached after two wide chars, is cut at ipos with
				 // no padding.
				 if (long_total >= size){
					 //justo o demasiado, se corta y ya
					 AA = s.substring(0,ipos);
				 }else{
					 if (bOnLeft){
						 AA = s;
						 // Prepends size - long_total spaces, one at a time, so the text is
						 // right-aligned within the column.
						 for (int ii = 0; ii<(size-long_total);ii++){
							 AA = " " + AA;
						 }							 
					 }else{
						 AA = s;
						 // Appends the same number of spaces, left-aligning the text.
						 for (int ii = 0; ii<(size-long_total);ii++){
							 AA += " ";
						 }							 
					 }
				 }
			 }
		 }
		return AA;
	 }

	private CommandPrintString ParseCommandPrintString(AttributeHashtable attributes,Object obj)
	{
		// The value comes from the "mapping" field path when present, otherwise from the literal
		// "string" attribute.
		Object value = attributes.getMapValue(obj);
		
			Boolean bNewLine = false;
			bNewLine = attributes.getBoolValue("linefeed");
			Boolean bTraduct = false;
			bTraduct = attributes.getBoolValue("translate");
			
			String formatString = (String)attributes.get("format");
			byte fixedLen =  attributes.getByteValue("fixedlen");
			Boolean bFillOnLeft = false;
			bFillOnLeft = attributes.getBoolValue("fillonleft");
			String valueString;
		
		if(formatString!=null && value!=null){
			
			if(value.getClass().getName().equalsIgnoreCase("Date")){
				valueString=String.valueOf(value);
				
			}else{
				
				valueString=String.valueOf(value);
			}
			
		}else{
			// A missing value prints as an empty string, which is still padded to fixedlen.
			if (value != null){
			 valueString = value.toString();
			 
			}else{
				valueString="";
			}
		}

		// Translation happens before fitting, so fixedlen limits the translated text and not the
		// key.
		if (bTraduct){
			if (PrintLanguage==-1) {
				valueString = cComponentsCommon.getMasterLanguageString(valueString);
			} else {
				valueString = cComponentsCommon.getMasterLanguageString(valueString, PrintLanguage);
			}
		}
	
	// The same language decides column widths in getFilledString and RTL handling below.
	int LAN=PrintLanguage;
	if (LAN==-1) { LAN = cComponentsCommon.getLanguage(); }
	// The order matters: padding is added before reversal, so padding added on the right ends up
	// on the left of reversed text.
	valueString = getFilledString(valueString, fixedLen, bFillOnLeft, LAN);

		// Si es lenguaje RTL, damos la vuelta a las letras
		if (pBasics.IsLanguageRTL(LAN)) {
			valueString = getInvertedString(valueString); 
		}

	CommandPrintString cmd = null;
	try {
		// A constructor failure leaves cmd null; ParseCommand then logs it and GenerateRawData
		// skips it.
		cmd = new CommandPrintString(PrinterModel,valueString,bNewLine,LAN);
	} catch (Exception e) {
		e.printStackTrace();
	}
    	
		return cmd;
	}
	
	/**
	 * Reverses the text only when it contains a char above 255, so digits, codes and Latin-only
	 * strings keep their order in RTL languages. StringBuilder.reverse keeps surrogate pairs in
	 * order.
	 */
	private String getInvertedString(String s) {
		Boolean bRevertir = getIsStringSuitableForInverted(s);
		String R = s;
		if (bRevertir) {
			StringBuilder sb = new StringBuilder(s);
			R = sb.reverse().toString();
		}
		return R;
	}
	
	/**
	 * True when any char is above 255; an empty string gives false.
	 */
	private boolean getIsStringSuitableForInverted(String s) {
	    boolean Es_CodeOver255=false;
	    char[] chars = s.toCharArray();
	    for (char c:chars) {
	        if (c > 255) { 
	        	
	    		Es_CodeOver255=true;
	        }
	    }
	    return Es_CodeOver255;
	}
	/**
	 * Obtiene la region
	 * @return int Identificador de la region
	 */
	private static int GetRegionFromProvider()
	{
		// Si no se informa, retornamos región por defecto.
		if(!pBasics.isNotNullAndEmpty(psCommon.CURRENT_REGION)) return -1;
		// When set, CURRENT_REGION must hold a decimal integer; parseInt throws
		// NumberFormatException otherwise, and callers do not catch it.
		return Integer.parseInt(psCommon.CURRENT_REGION);
	}		
	/**
	 * Formats a mapped numeric value as money and emits it as a plain print-string command. The
	 * CommandPrintMoney object is used only for its getFormatString output and is not itself added
	 * to the list.
	 */
	private CommandPrintString ParseCommandPrintMoney(AttributeHashtable attributes,Object obj,LocalizeLabelMapper htLabels)
	{
		Float value;
		byte fixedLen =  attributes.getByteValue("fixedlen");
		Boolean bFillOnLeft = false;
		bFillOnLeft = attributes.getBoolValue("fillonleft");  
		Boolean bNewLine = false;
			bNewLine = attributes.getBoolValue("linefeed");
		// Se pueden mostrar las monedas
		Boolean bShowCurrency = false;
		bShowCurrency = attributes.getBoolValue("showcurrency");
		
	try{
		// Any failure, including a missing mapping (null.toString()) or non-numeric text, prints
		// 0. Float keeps about 7 significant digits, so 16777217 becomes 16777216.
		value = Float.parseFloat(attributes.getMapValue(obj).toString());
	}
	catch (Exception ex)
	{
		value = 0F;
	}
	// La región 21 usa una posición menos
	if (GetRegionFromProvider() == 21 && fixedLen > 0)
	{				
		// The > 0 guard keeps 0, which means no fitting, from becoming -1.
		fixedLen--;
	}
	int LAN = PrintLanguage;
	if (LAN==-1) { LAN = cComponentsCommon.getLanguage(); }
	CommandPrinter.CommandPrintMoney commandpm= new CommandPrinter(PrinterModel).new CommandPrintMoney(PrinterModel);
	// Currency display follows showcurrency; the label mapper passed in is the one given to the
	// parse chain.
	String s = commandpm.getFormatString(htLabels,value,bShowCurrency); 
	s=getFilledString(s,fixedLen,bFillOnLeft, LAN);
	CommandPrintString cmd = null;
		try {
			cmd = new CommandPrintString(PrinterModel,s,bNewLine,LAN);
		} catch (Exception e) {
			e.printStackTrace();
		}
   	
		return cmd;
	}
	
	
	/**
	 * Prints a mapped number with a fixed count of decimals, using the shared psCommon formatters,
	 * fitted to fixedlen.
	 */
	private CommandPrintString ParseCommandPrintDecimal(AttributeHashtable attributes,Object obj,LocalizeLabelMapper htLabels)
	{
		Float value;
		byte fixedLen =  attributes.getByteValue("fixedlen");
		Boolean bFillOnLeft = false;
		bFillOnLeft = attributes.getBoolValue("fillonleft");  
		Boolean bNewLine = false;
			bNewLine = attributes.getBoolValue("linefeed");
		Boolean bShowCurrency = false;
		bShowCurrency = attributes.getBoolValue("showcurrency");
		byte numdecimales =  attributes.getByteValue("numdec");
		Boolean sindecimales = false;
		sindecimales = attributes.getBoolValue("nondec");
		
	try{
		// As with money, an unreadable or missing value prints as 0.
		value = Float.parseFloat(attributes.getMapValue(obj).toString());
	}
	catch (Exception ex)
	{
		value = 0F;
	}

	// Three decimals is the default, so numdec 0 or any value outside 1..3 falls through the
	// switch and keeps it. nondec=yes overrides numdec and uses no decimals.
	String s = psCommon.value_3dec.format(value);
	if(sindecimales){
		 s = psCommon.value_0dec.format(value);
	}else{
		switch (numdecimales){
			case 1:
				 s = psCommon.value_1dec.format(value);
				 break;
			case 2:
				 s = psCommon.value_2dec.format(value);
				 break;
			case 3:
				 s = psCommon.value_3dec.format(value);
				 break;
		}
	}
	int LAN = PrintLanguage;
	if (LAN==-1) { LAN = cComponentsCommon.getLanguage(); }
	
	// Decimals are fitted with the same rules as text, so a value wider than fixedlen is cut from
	// the right.
	s=getFilledString(s,fixedLen,bFillOnLeft, LAN);
	CommandPrintString cmd = null;
		try {
			cmd = new CommandPrintString(PrinterModel,s,bNewLine,LAN);
		} catch (Exception e) {
			e.printStackTrace();
		}
   	
		return cmd;
	}
	

	/**
	 * Builds a barcode from the mapped value, encoded through CommandPrintString.GetBytes. The
	 * value must be present, since toString is called on it.
	 */
	private CommandPrinter.CommandPrintBarcode ParseCommandPrintBarcode(AttributeHashtable attributes,Object obj)
	{
		CommandPrinter.CommandPrintBarcode cmd = null;

		 // CODE39 when the attribute is absent; an unrecognised name becomes null after a logged
		 // error.
		 pPrinterCommon.BarCodeType type =attributes.getBarcodeType("barcode");
		 Object value = attributes.getMapValue(obj);
		 byte[] barcode = new CommandPrintString(PrinterModel).GetBytes(value.toString(), false,PrinterModel);
		 // Height defaults to 162 when absent, and must fit a signed byte when given.
		 byte height = attributes.getByteValue("height", (byte)162);
		 cmd = new CommandPrinter(PrinterModel).new CommandPrintBarcode(PrinterModel,
			attributes.getFont("font"),
			attributes.getBarcodeTextPos("textposition"),
			height,
			type,
			barcode);
  	
		return cmd;
	}
	
	private CommandPrintSmallImage ParseCommandPrintSmallImage(AttributeHashtable attributes)
	{
		CommandPrintSmallImage cmd = null;
		// The "filename" attribute is a file path read through BitmapFactory.decodeFile, which
		// gives null for a missing or unreadable file.
		Bitmap image = attributes.getBitmap("filename");
		Boolean bDoubleDensity = false;
		bDoubleDensity = attributes.getBoolValue("doubledensity");
		// The raster layout depends on doubledensity, which defaults to false.
		byte[] raw = ImageRasterHelper.ConvertShortBitmap(image,true,bDoubleDensity);
		cmd = new CommandPrintSmallImage(PrinterModel,raw);
  	
		return cmd;
	}

	private Bitmap ResizeBitmap(Bitmap b,int nWidth,int nHeight)
	{
		Bitmap newBitmap = Bitmap.createBitmap(nWidth,nHeight,Bitmap.Config.ARGB_4444);

		Canvas c = new Canvas(newBitmap);
		c.drawARGB(0,0,0,0);
		
		Rect src = new Rect();
		src.top=0;
		src.left=0;
		src.right=b.getWidth();
		src.bottom=b.getHeight();
		Rect dst = new Rect();
		dst.top=0;
		dst.left=0;
		dst.right=nWidth;
		dst.bottom=nHeight;
		c.drawBitmap(b,src,dst,null);
		
		return newBitmap;
		
	}
	
	/**
	 * Defines a stored image from a mapped byte[] of encoded image data. The mapped field must
	 * hold a byte[] or null, because of the cast.
	 */
	private CommandPrinter.CommandDefineImage ParseCommandDefineImage(AttributeHashtable attributes,Object obj)
	{
		CommandPrinter.CommandDefineImage cmd = null;
		Object value = attributes.getMapValue(obj);

    Bitmap image = this.ConvertColorImageToBW((byte[])value);
		
    // The driver decides the payload: a Bitmap when imageAsBitmap is true, even if it is null.
    // Otherwise raw bytes come from the driver's own processing, from ConvertBitmap or, when
    // doubleBytesSize is true, from decodeBitmap.
    if (cDriverGeneric.getDriver(PrinterModel).imageAsBitmap())
    {
      cmd = new CommandPrinter(PrinterModel).new CommandDefineImage(PrinterModel,image);
    }
    else
    {
      if (image!=null)
      {
        if (cDriverGeneric.getDriver(PrinterModel).ownBitmapProcess())
        {
          byte[] raw =cDriverGeneric.getDriver(PrinterModel).doBitmapProcess(image, true,cDriverGeneric.getDriver(PrinterModel).doubleBytesSize());
          cmd = new CommandPrinter(PrinterModel).new CommandDefineImage(PrinterModel,raw);
        }
        else
        {
          if (!cDriverGeneric.getDriver(PrinterModel).doubleBytesSize())
          {
            byte[] raw = ImageRasterHelper.ConvertBitmap(image, true, cDriverGeneric.getDriver(PrinterModel).doubleBytesSize());
            cmd = new CommandPrinter(PrinterModel).new CommandDefineImage(PrinterModel, raw);
          }
          else
          {
            byte[] raw = ImageRasterHelper.decodeBitmap(image);
            cmd = new CommandPrinter(PrinterModel).new CommandDefineImage(PrinterModel, raw);
          }
        }
      }
      else
      {
        // Null image data still yields a command, carrying a null byte array instead of raw bytes.
        cmd = new CommandPrinter(PrinterModel).new CommandDefineImage(PrinterModel,(byte[])null);
      }
    }
		return cmd;
	}


  /**
   * Only decodes encoded image bytes into a Bitmap and leaves its colours unchanged. Null input,
   * or data BitmapFactory cannot decode, gives null.
   */
  public Bitmap ConvertColorImageToBW(byte[] ORIGEN)
  {
    Bitmap image=null;

    if (ORIGEN!=null)
    {
      ByteArrayInputStream ms = new ByteArrayInputStream(ORIGEN);
      image=BitmapFactory.decodeStream(ms);
      try
      {
        ms.close();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
    else
      {
        image = null;
      }
    return image;
}


  /**
   * Decodes the bytes and fits the image into a 576x168 white canvas, keeping its aspect ratio and
   * centring it on the free axis.
   */
  public Bitmap ConvertColorImageToBWCASIO(byte[] ORIGEN)
{
  Bitmap imageDes=null;

  if (ORIGEN!=null)
  {
    ByteArrayInputStream ms = new ByteArrayInputStream(ORIGEN);
    Bitmap imageSrc=BitmapFactory.decodeStream(ms);
    try
    {
      ms.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }

    // 288 and 84 below are half of these two sizes and are used to centre the scaled image.
    int XMAX=576;
    int YMAX=168;

    imageDes = Bitmap.createBitmap(XMAX,YMAX,Bitmap.Config.ARGB_8888);
    imageDes.setDensity(72);
    int XSIZE=imageSrc.getWidth();
    int YSIZE=imageSrc.getHeight();

    double XRATIO = (double)XSIZE/(double)XMAX;
    double YRATIO = (double)YSIZE/(double)YMAX;

    Rect rc1=null;

    // The larger ratio sets the scale. For example, a 200x336 source has ratios 0.35 and 2, so it
    // scales by 2 to 100x168 and is placed at x 238..338.
    if (XRATIO<YRATIO)
    {
      //===Se mantiene el origen en Y
      int xSizeFinal=(int)(XSIZE/YRATIO);
      int ySizeFinal=(int)(YSIZE/YRATIO);

      rc1 = new Rect(288-xSizeFinal/2,0,288-xSizeFinal/2+xSizeFinal,ySizeFinal);
    }
    else
    {
      //===Se mantiene el origen en X
      int xSizeFinal=(int)(XSIZE/XRATIO);
      // For example, a 1152x168 source has ratios 2 and 1, so it scales by 2 to 576x84 and is
      // placed at y 42..126.
      int ySizeFinal=(int)(YSIZE/XRATIO);

      rc1 = new Rect(0,84-ySizeFinal/2,xSizeFinal,84-ySizeFinal/2+ySizeFinal);
    }

    Canvas c=new Canvas(imageDes);
    c.drawColor(Color.WHITE);
    c.drawBitmap(imageSrc, null, rc1,null);
  }
  else
  {
    imageDes = null;
  }

  return imageDes;
}


	
	private CommandPrinter.CommandPrintImageDefined ParseCommandPrintImageDefined(AttributeHashtable attributes)
	{
		CommandPrinter.CommandPrintImageDefined cmd = null;
		
		// Normal when absent; an unrecognised mode becomes null after a logged error.
		pPrinterCommon.PrintModeType mode = attributes.getPrintMode("printmode");
	
		cmd = new CommandPrinter(PrinterModel).new CommandPrintImageDefined(PrinterModel,mode);
		
  	
		return cmd;
	}

	private CommandPrinter.CommandPrintLabel ParseCommandPrintLabel(AttributeHashtable attributes,LocalizeLabelMapper htLabels)
	{
		CommandPrinter.CommandPrintLabel cmd = null;
		// The label key is resolved by CommandPrintLabel through the mapper.
		String label = (String) attributes.get("labelkey");
		Boolean bNewLine = false;
		bNewLine = attributes.getBoolValue("linefeed");
		
		try {
			cmd = new CommandPrinter(PrinterModel).new CommandPrintLabel(PrinterModel,htLabels, label,bNewLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmd;
	}
	
	private CommandPrinter.CommandCutPaper ParseCommandCutPaper(AttributeHashtable attributes)
	{
		CommandPrinter.CommandCutPaper cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandCutPaper(PrinterModel);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandSetTable ParseCommandSetTable(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetTable cmd = null;

		// The table command receives the effective print language, with the same -1 fallback used
		// elsewhere.
		int LAN = PrintLanguage;
		if (LAN==-1) { LAN = cComponentsCommon.getLanguage(); }
    cmd = new CommandPrinter(PrinterModel).new CommandSetTable(PrinterModel,LAN);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandNewLine ParseCommandNewLine(AttributeHashtable attributes)
	{
		CommandPrinter.CommandNewLine cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandNewLine(PrinterModel);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandResetImageDefined ParseCommandResetImageDefined(AttributeHashtable attributes)
	{
		CommandPrinter.CommandResetImageDefined cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandResetImageDefined(PrinterModel);
  	
		return cmd;
	}

	private CommandPrinter.CommandReset ParseCommandReset(AttributeHashtable attributes)
	{
		CommandPrinter.CommandReset cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandReset(PrinterModel);
  
		return cmd;
	}
	
	private CommandPrinter.CommandOpenDrawer ParseCommandOpenDrawer(AttributeHashtable attributes)
	{
		CommandPrinter.CommandOpenDrawer cmd = null;
		
		 cmd = new CommandPrinter(PrinterModel).new CommandOpenDrawer(PrinterModel);
  	
		return cmd;
	}
	
	
	/**
	 * Sets tab stops from a comma-separated "tabs" list. For example, "8,16,24" gives {8, 16, 24}.
	 * Spaces are not trimmed, so "8, 16" throws NumberFormatException, and each value must fit a
	 * signed byte.
	 */
	private CommandPrinter.CommandSetTabs ParseCommandSetTabs(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetTabs cmd = null;
		
		String parm = (String)attributes.get("tabs");
		if(parm==null)try { 
			try {
				throw new Exception("tabs attribute must be defined");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}catch (Exception e1) {
			e1.printStackTrace();
		}

		// A missing list returns null after logging, and ParseCommand then logs it a second time
		// as unknown.
		if (parm == null) return cmd;
		String s[] = parm.split(",");
	byte[] tabs = new byte[s.length];
		
		for(int i=0;i<s.length;i++){
			tabs[i]=Byte.parseByte(s[i]);
		}
		
		 cmd = new CommandPrinter(PrinterModel).new CommandSetTabs(PrinterModel, tabs);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandDrawLine ParseCommandDrawLine(AttributeHashtable attributes)
	{
		CommandPrinter.CommandDrawLine cmd = null;
		
		// Width defaults to 0 when the attribute is absent.
		int w = attributes.getIntValue("width");
	
		 cmd = new CommandPrinter(PrinterModel).new CommandDrawLine(PrinterModel, w);
  	
		return cmd;
	}
	
	
	private CommandPrinter.CommandSetPosition ParseCommandSetPosition(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetPosition cmd = null;
		
		// The position defaults to 0 when x is absent.
		int x = attributes.getIntValue("x");
		
		cmd = new CommandPrinter(PrinterModel).new CommandSetPosition(PrinterModel, x);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandDefineXYUnit ParseCommandDefineXYUnit(AttributeHashtable attributes)
	{
		CommandPrinter.CommandDefineXYUnit cmd = null;
		
		// Both units default to 0 and must fit a signed byte.
		byte x =  attributes.getByteValue("x");
		byte y = attributes.getByteValue("y");
		cmd = new CommandPrinter(PrinterModel).new CommandDefineXYUnit(PrinterModel,x,y);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandDefineInterline ParseCommandDefineInterline(AttributeHashtable attributes)
	{
		CommandPrinter.CommandDefineInterline cmd = null;

		// The interline amount is read from the "y" attribute and defaults to 0.
		byte n =  attributes.getByteValue("y");
	
		 cmd = new CommandPrinter(PrinterModel).new CommandDefineInterline(PrinterModel,n);
  	
		return cmd;
	}

	private CommandPrinter.CommandAlignPaperToCut ParseCommandAlignPaperToCut(AttributeHashtable attributes)
	{
		CommandPrinter.CommandAlignPaperToCut cmd = null;

		 cmd = new CommandPrinter(PrinterModel).new CommandAlignPaperToCut(PrinterModel);
  	
		return cmd;
	}

	
	
	private CommandPrinter.CommandDefineDefaultInterline ParseCommandDefineDefaultInterline(AttributeHashtable attributes)
	{
		CommandPrinter.CommandDefineDefaultInterline cmd = null;
		
		cmd = new CommandPrinter(PrinterModel).new CommandDefineDefaultInterline(PrinterModel);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandSetUnderline ParseCommandSetUnderline(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetUnderline cmd = null;
		
		// Null underline when the attribute is absent; an unrecognised value becomes null after a
		// logged error.
		pPrinterCommon.UnderlineType line = attributes.getUnderlineType("value");
	
		cmd = new CommandPrinter(PrinterModel).new CommandSetUnderline(PrinterModel, line);
  	
		return cmd;
	}
	
	
	/**
	 * Defines custom glyphs for the codes startcode..endcode from a comma-separated list of image
	 * paths. The filenames attribute is required, because split is called on it.
	 */
	private CommandPrinter.CommandDefineCustomChar ParseCommandDefineCustomChar(AttributeHashtable attributes)
	{
		CommandPrinter.CommandDefineCustomChar cmd = null;
		
		byte c1 = attributes.getByteValue("startcode");
		byte c2 =  attributes.getByteValue("endcode");
		String filenames = (String) attributes.get("filenames");

		String files[] = filenames.split(",");
		Bitmap[] bitmaps = new Bitmap[files.length];
		byte buffer[];
		int bufSize = 0;
		int idx = 0;
		
		List<byte[]> listbuffers = new ArrayList<byte[]>();
		
		for(int i=0;i<bitmaps.length;i++)
		{
			bitmaps[i] = BitmapFactory.decodeFile(files[i].trim());
			// A file that cannot be decoded gives a null bitmap, which is passed on to the raster
			// converter and later read for its width.
			buffer = ImageRasterHelper.ConvertShortBitmap(bitmaps[i],false,false);
			listbuffers.add(buffer);
			// Each glyph takes one width byte plus its raster. For example, rasters of 12 and 15
			// bytes give 29 bytes: width at 0, raster at 1..12, width at 13 and raster at 14..28.
			bufSize += buffer.length+1;
		}

		byte raw[] = new byte[bufSize];

		for(int i=0;i<bitmaps.length;i++)
		{
			buffer = listbuffers.get(i);
			// The cast keeps only the low 8 bits of the width, so a width of 256 is stored as 0.
			raw[idx++]=(byte)bitmaps[i].getWidth();
			System.arraycopy(buffer,0,raw,idx,buffer.length);
			idx += buffer.length;
		}
	
		cmd = new CommandPrinter(PrinterModel).new CommandDefineCustomChar(PrinterModel,c1,c2,raw);
  	
		return cmd;
	}
	
	private CommandPrinter.CommandSetCustomChar ParseCommandSetCustomChar(AttributeHashtable attributes)
	{
		CommandPrinter.CommandSetCustomChar cmd = null;
		
		Boolean bFlag = false;
		// Only "yes" or "true" switch custom characters on; anything else switches them off.
		bFlag = attributes.getBoolValue("value");
	
		cmd = new CommandPrinter(PrinterModel).new CommandSetCustomChar(PrinterModel,bFlag);
  	
		return cmd;
	}

	//endregion
	class TemplateCacheManager extends Hashtable
	{
		public TemplateCacheManager()
		{
			super();
		}

        /**
         * A second template with the same key pair replaces the first. For example, "es" and
         * "ticket" are stored under "es_ticket".
         */
        public void Add(Document template,String languageKey, String templateKey)
        {
        	String key = languageKey + "_" + templateKey;
        	put(key, template);
        }

        /**
         * A stream that fails to parse is logged and the cache is left unchanged, so rendering
         * that key later produces nothing.
         */
        public void LoadTemplate(InputStream filename,String languageKey,String templateKey)
        {
            SAXBuilder builder = new SAXBuilder();
            Document template = null;
			try {
				template = builder.build(filename);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("TemplateManager.LoadTemplate",e.getMessage());
				e.printStackTrace();
			}
            if (template == null) return;
            Add(template,languageKey,templateKey);
            Element rootElement = template.getRootElement();
        }
        
        /**
         * Returns null when no template was stored under the pair.
         */
        public Document getTemplate(String languageKey, String templateKey)
        {
        	String key = languageKey + "_" + templateKey;
        	return (Document)get(key);
        }
	}

	class AttributeHashtable extends Hashtable
	{
		/**
		 * Lookup tables from lowercase attribute text to enum values. They start null, so the
		 * constructor's null checks always pass and every instance builds its own tables.
		 */
		private Hashtable m_DecodeHAlign = null;
		private Hashtable m_DecodeBarcodeTextPos = null;
		private Hashtable m_DecodeBarcodeType = null;
		private Hashtable m_DecodePrintMode = null;
		private Hashtable m_DecodeUnderlineType = null;
		private Hashtable m_DecodeFont = null;

		/**
		 * Copies one element's attributes with lowercased names and values kept as written, so
		 * lookups must use lowercase keys. Names differing only in case collapse into one entry,
		 * and the last one wins.
		 */
		public AttributeHashtable(List<Attribute> attributes)
		{
			super(attributes.size());	

			if (m_DecodeHAlign == null)
			{
				m_DecodeHAlign = new Hashtable();
				m_DecodeHAlign.put("left",  pPrinterCommon.HAlignType.Left);
				m_DecodeHAlign.put("center",  pPrinterCommon.HAlignType.Center);
				m_DecodeHAlign.put("right",  pPrinterCommon.HAlignType.Right);
			}

			if (m_DecodeBarcodeTextPos == null)
			{
				m_DecodeBarcodeTextPos = new Hashtable();
				m_DecodeBarcodeTextPos.put("null",  pPrinterCommon.BarCodeTextPositionType.Null);
				m_DecodeBarcodeTextPos.put("down",  pPrinterCommon.BarCodeTextPositionType.Down);
				m_DecodeBarcodeTextPos.put("upper",  pPrinterCommon.BarCodeTextPositionType.Upper);
				m_DecodeBarcodeTextPos.put("upper down",  pPrinterCommon.BarCodeTextPositionType.UpperAndDown);
			}

			if (m_DecodeBarcodeType == null)
			{
				m_DecodeBarcodeType = new Hashtable();
				m_DecodeBarcodeType.put("codabar", pPrinterCommon.BarCodeType.CODABAR);
				m_DecodeBarcodeType.put("code128", pPrinterCommon.BarCodeType.CODE128);
				m_DecodeBarcodeType.put("code32", pPrinterCommon.BarCodeType.CODE32);
				m_DecodeBarcodeType.put("code39", pPrinterCommon.BarCodeType.CODE39);
				m_DecodeBarcodeType.put("code93", pPrinterCommon.BarCodeType.CODE93);
				m_DecodeBarcodeType.put("ean13", pPrinterCommon.BarCodeType.EAN13);
				m_DecodeBarcodeType.put("ean8", pPrinterCommon.BarCodeType.EAN8);
				m_DecodeBarcodeType.put("itf", pPrinterCommon.BarCodeType.ITF);
				m_DecodeBarcodeType.put("upc a", pPrinterCommon.BarCodeType.UPC_A);
				m_DecodeBarcodeType.put("upc e", pPrinterCommon.BarCodeType.UPC_E);
			}

			if (m_DecodePrintMode == null)
			{
				m_DecodePrintMode = new Hashtable();
				m_DecodePrintMode.put("normal",  pPrinterCommon.PrintModeType.Normal);
				m_DecodePrintMode.put("doubledouble",  pPrinterCommon.PrintModeType.DoubleDouble);
				m_DecodePrintMode.put("doubleheight",  pPrinterCommon.PrintModeType.DoubleHeight);
				m_DecodePrintMode.put("doublewidth",  pPrinterCommon.PrintModeType.DoubleWidth);
			}

			if (m_DecodeUnderlineType == null)
			{
				m_DecodeUnderlineType = new Hashtable();
				m_DecodeUnderlineType.put("null",  pPrinterCommon.UnderlineType.Null);
				m_DecodeUnderlineType.put("single",  pPrinterCommon.UnderlineType.Single);
				m_DecodeUnderlineType.put("double",  pPrinterCommon.UnderlineType.Double);
			}

			if (m_DecodeFont == null)
			{
				m_DecodeFont = new Hashtable();
				m_DecodeFont.put("large",  pPrinterCommon.CustomPrinterFontType.FontLarge);
				m_DecodeFont.put("small",  pPrinterCommon.CustomPrinterFontType.FontSmall);
			}

			for (Attribute attr : attributes)
			{
				this.put(attr.getName().toLowerCase(), (Object)attr.getValue());
			}
		}
	
		/**
		 * The value is lowercased before the lookup, so "Center" and "CENTER" both match. An
		 * unknown value is logged and returned as null, which the getters return instead of their
		 * default.
		 */
		private Object getDecode(Hashtable decodeTable, String k, String errMsg)
		{
			Object v = decodeTable.get(k.toLowerCase());

			if (v == null)
			{
				try {
					try {
						throw new Exception("Unkown code for " + errMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			return v;
		}

		public Bitmap getBitmap(String key)
		{
			 // The attribute holds a file path; a missing attribute or file gives a null Bitmap.
			 String filename = (String)this.get(key);
			
		Bitmap image = BitmapFactory.decodeFile(filename);
			
			return image;
		}

		public byte getByteValue(String key, byte def)
		{
			String parm = (String)this.get(key);

			// Absent keys give def; present text must parse as a signed byte, or
			// NumberFormatException is thrown to the handler.
			return (parm != null) ? Byte.parseByte(parm) : def;
		}

		public byte getByteValue(String key)
		{
			return getByteValue(key, (byte)0);
		}
		
		public int getIntValue(String key)
		{
			int def = 0;
			String parm = (String)this.get(key);
			// Absent keys give 0; present text must parse as an int.
			return (parm == null) ? def : Integer.parseInt(parm);
		}

		/**
		 * Resolves the value a command prints. "mapping" is a dot-separated path of public field
		 * names read from obj, and it takes precedence over the literal "string" attribute. For
		 * example, "Customer.Name" reads obj.Customer and then its Name field. A missing field, or
		 * a null partway along the path, gives null.
		 */
		@SuppressWarnings("unused")
		public Object getMapValue(Object obj)
		{
			Object rvalue = null;
			String mapping = (String)this.get("mapping");
			String str = (String)this.get("string");
			
			if (mapping != null)
			{
				String[] fieldName = mapping.split("\\.");
				Object value = obj;
				for(int i=0;i<fieldName.length;i++){
					Field field = null;
					try {
						field = value.getClass().getField(fieldName[i]);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					// A path segment naming no public field ends the walk with null, even if
					// earlier segments resolved.
					if (field == null) { rvalue = null; break; }
					try {
						rvalue = field.get(value);
					} catch (IllegalArgumentException e) {
						Log.e("TemplateManager", "Field = "+value);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					// Descend into the nested object for the next path segment
					value = rvalue;
					// A null intermediate value stops the walk, and null is returned for the rest
					// of the path.
					if (value == null) break;
				}				
			}else{
				if (str != null)
				{
					rvalue = str;
				}else
				{
					rvalue = null;
				}
			}
			return rvalue;
		}
		
		public Boolean getBoolValue(String key)
		{
            Boolean ret = false;

            String v = (String)get(key);

            // Only "yes" or "true", in any case, count as true; a missing attribute or any other
            // text is false.
            if ((v != null) && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true")))
            {
                ret = true;
            }

            return ret;
		}

		/**
		 * Left when absent; otherwise decoded through the table, so an unknown value gives null.
		 */
		public pPrinterCommon.HAlignType getHAlign(String key)
		{
			pPrinterCommon.HAlignType align = pPrinterCommon.HAlignType.Left;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				align = (pPrinterCommon.HAlignType)getDecode(m_DecodeHAlign, parm, "horizontal align.");
			}

			return align;
		}


		/**
		 * Null position when absent; accepts "null", "down", "upper" and "upper down".
		 */
		public pPrinterCommon.BarCodeTextPositionType getBarcodeTextPos(String key)
		{
			pPrinterCommon.BarCodeTextPositionType pos = pPrinterCommon.BarCodeTextPositionType.Null;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				pos = (pPrinterCommon.BarCodeTextPositionType)getDecode(m_DecodeBarcodeTextPos, parm, "barcode text position.");
			}
			
			return pos;
		}

		/**
		 * CODE39 when absent. Names containing a space, such as "upc a", must be written with that
		 * space.
		 */
		public pPrinterCommon.BarCodeType getBarcodeType(String key)
		{
			pPrinterCommon.BarCodeType code = pPrinterCommon.BarCodeType.CODE39;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				code = (pPrinterCommon.BarCodeType)getDecode(m_DecodeBarcodeType, parm, "barcode type.");
			}

			return code;
		}

		/**
		 * Normal when absent; also accepts doubledouble, doubleheight and doublewidth.
		 */
		public pPrinterCommon.PrintModeType getPrintMode(String key)
		{
			pPrinterCommon.PrintModeType code = pPrinterCommon.PrintModeType.Normal;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				code = (pPrinterCommon.PrintModeType)getDecode(m_DecodePrintMode, parm, "print mode type.");
			}

			return code;
		}

		/**
		 * Null when absent; also accepts single and double.
		 */
		public pPrinterCommon.UnderlineType getUnderlineType(String key)
		{
			pPrinterCommon.UnderlineType code = pPrinterCommon.UnderlineType.Null;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				code = (pPrinterCommon.UnderlineType)getDecode(m_DecodeUnderlineType, parm, "underline type.");
			}

			return code;
		}

		/**
		 * FontLarge when absent; only "large" and "small" decode.
		 */
		public pPrinterCommon.CustomPrinterFontType getFont(String key)
		{
			pPrinterCommon.CustomPrinterFontType code = pPrinterCommon.CustomPrinterFontType.FontLarge;
			String parm = (String)this.get(key);

			if (parm != null)
			{
				code = (pPrinterCommon.CustomPrinterFontType)getDecode(m_DecodeFont, parm, "font.");
			}

			return code;
		}
	}
}
