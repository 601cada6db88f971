/*
 * Renders XML print templates into a list of formatted text lines, each a TemplateCreatedItem
 * holding text, alignment, text size, a two-character size tag and an optional image. Init creates
 * the first line and must run before generation; LoadTemplate then points m_Cache at a parsed
 * template that it finds in, or adds to, the static templateCache list. GenerateRawData walks the
 * root's Command children in document order, ParseCommand dispatches on each element's name
 * attribute, and text commands funnel into ConstructString, which writes at column xCol into the
 * last line and starts a new line on linefeed. AItems, xCol and LAST_TAG are instance state kept
 * across calls, so a second generation appends to the same list.
 */
package com.zenvatix.siobase.components.viewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TemplateManager {

	public Context mContext;

	/**
	 * sizeNormal is applied by setfont "large" and sizeCompress by setfont "small"; sizeCompress
	 * is also the size of the first line created by Init.
	 */
	public float sizeNormal = 12;
	public float sizeCompress = 7.9f;
	
	/**
	 * Set only by Init; LoadTemplate checks it but only prints a stack trace and carries on when
	 * it is false.
	 */
	private Boolean m_Init = false;
	/**
	 * Output lines in order; the last element is always the line being written, and newline,
	 * linefeed and defineimage append a fresh one.
	 */
	private  ArrayList<TemplateCreatedItem> AItems;
	/**
	 * Replaced by LoadTemplate with a manager shared through the static templateCache list, so
	 * several TemplateManager instances can read the same parsed Document.
	 */
	private TemplateCacheManager m_Cache = new TemplateCacheManager();	
	/**
	 * This class never assigns the mapper, so every parse call receives it as null.
	 */
	private LocalizeLabelMapper m_LabelMapper = null;
	/**
	 * Handed to CommandSetFont.SetFont when a setfont command is parsed.
	 */
	public gsDevicePRT DevicePRT = null;
	/**
	 * -1 means no explicit language; the print commands then fall back to
	 * cComponentsCommon.getLanguage().
	 */
	public int PrintLanguage = -1;
	/**
	 * Column in the current line where the next text is written; advanced by ConstructString,
	 * reset to 0 on each new line and set directly by setposition.
	 */
	private int xCol = 0;
	/**
	 * Two-character size code copied onto each line that is written: first width, then height, "1"
	 * for normal and "2" for magnified; setfont resets it to "11".
	 */
	private String LAST_TAG = "11";

	/**
	 * Calling Init again replaces AItems, discarding lines produced earlier; StringConverterHelper
	 * receives the stream before any template is parsed.
	 */
	public void Init(InputStream inputstream) {
		StringConverterHelper.Init(inputstream);
		
		m_Init = true;
		
		AItems = new ArrayList<TemplateCreatedItem>();
		AItems.add(new TemplateCreatedItem());
		AItems.get(AItems.size() - 1)._AccessText.setGravity(Gravity.LEFT);
		AItems.get(AItems.size() - 1)._AccessText.setTextSize(sizeCompress);
	}

	/**
	 * Static and shared by every TemplateManager; entries are matched on file name, language and
	 * template key and are never removed.
	 */
	public static ArrayList<TemplateCache> templateCache = new ArrayList<TemplateCache>();
	
	/**
	 * One cached template entry: the three lookup keys plus a manager that holds the parsed
	 * Document.
	 */
	public  class TemplateCache {
		String filenamestring;
		String languageKey;
		String templateKey;
		/**
		 * TemplateCacheManager is an inner class, so a throwaway TemplateManager is built only to
		 * serve as its outer instance; that instance's Init never runs.
		 */
		private TemplateCacheManager m_Cache = new TemplateManager().new TemplateCacheManager();	
	}
	
	/**
	 * The stream is only read when no cached entry matches the three keys; on a cache hit it is
	 * left untouched.
	 */
	public void LoadTemplate(InputStream filename,String languageKey,String templateKey,String filenamestring){
		
		if (m_Init == false)
			try {
				throw new Exception("Please call Init before to start load templates");
			} catch (Exception e) {				
				e.printStackTrace();
			}
		
		m_Cache = getTemplateCache(filename,languageKey,templateKey,filenamestring);
		
	}
	
	
	/**
	 * Returns AItems itself rather than a copy, and the keys must match those given to
	 * LoadTemplate, since the template is looked up as languageKey + "_" + templateKey.
	 */
	public ArrayList<TemplateCreatedItem> GenerateRawData(String languageKey,String templateKey,Object master){
		GenerateCommandList(languageKey,templateKey,master);
		return  AItems;
	}
	
	/**
	 * With no cached template nothing is parsed and AItems is left unchanged; otherwise output
	 * reaches AItems through the side effects of ParseCommand.
	 */
	private CommandView.CommandPrinterList GenerateCommandList(String languageKey,String templateKey,Object master){

		Document TemplateXML = m_Cache.getTemplate(languageKey, templateKey);

		CommandView.CommandPrinterList m_Commands = new CommandView().new CommandPrinterList();
		if (TemplateXML == null) return m_Commands;
		
		AttributeHashtable attrs = new AttributeHashtable(TemplateXML.getRootElement().getAttributes());
		String docLanguage = (String)attrs.get("language");
		String languageResourceName = (String)attrs.get("path");
				
		m_Commands.AddRange(ParseChild(TemplateXML.getRootElement(), master, m_LabelMapper));				
		
		return m_Commands;
		
	}

	/**
	 * Each child element is handed to ParseCommand in document order, and each command edits
	 * AItems, xCol or LAST_TAG as it runs.
	 */
	private CommandView[ ] ParseChild(Element ne,Object master,LocalizeLabelMapper htLabels){
		CommandView.CommandPrinterList M_Commands = new CommandView().new CommandPrinterList();
				
		for (Element NODE: ne.getChildren()){
			
			ParseCommand(NODE,master, htLabels);
		
		}
		
		return M_Commands.toArray(new CommandView[M_Commands.size()]);
	}
	
	/**
	 * The "on" attribute names a public field of master whose value must be a java.util.List; each
	 * list element becomes the master for another pass over this element's children, so mappings
	 * inside the loop resolve against the element. For example on="lines" with three entries
	 * renders the children three times; a missing field only prints a stack trace and produces no
	 * output.
	 */
	private CommandView[] ParseCommandLoop(Element e,Object master,LocalizeLabelMapper htLabels) {

		AttributeHashtable attrs = new AttributeHashtable(e.getAttributes());
		String parm = (String) attrs.get("on");
		Field F = null;
		try {
			F = master.getClass().getField(parm);
		} catch (SecurityException e1) {
			
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			
			e1.printStackTrace();
		}
		List ilist = null;
		try {
			if (F != null) ilist = (List) F.get(master);
		} catch (IllegalArgumentException e1) {			
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {			
			e1.printStackTrace();
		}

		CommandView.CommandPrinterList m_Commands = new CommandView().new CommandPrinterList();
		
		if (ilist != null) {
			for (Object obj : ilist) {
				m_Commands.AddRange(ParseChild(e, obj,htLabels));
			}
		}

		return m_Commands.toArray(new CommandView[m_Commands.size()]);
	}

	/**
	 * The condition comes from getMapValue, so it is either the mapped field, which must hold a
	 * String, or the literal "string" attribute. Children render unless the value is null or
	 * equals "no" in any case, so "false" or "0" still print.
	 */
	private CommandView[] ParseCommandSwitch(Element e, Object master,LocalizeLabelMapper htLabels) {
		AttributeHashtable attrs = new AttributeHashtable(e.getAttributes());
		String parm = (String) attrs.get("print");
		String VALUE = (String)attrs.getMapValue(master);

		CommandView[] Ohre = null;

		if (VALUE != null && !VALUE.toLowerCase().equals("no")) {
			
			CommandView.CommandPrinterList m_Commands = new CommandView().new CommandPrinterList();

			for (Element NODE : e.getChildren()) {
				ParseCommand(NODE, master,htLabels);
			}
			
			Ohre =  m_Commands.toArray(new CommandView[m_Commands.size()]);

		} else Ohre = new CommandView[] { null };
		
		return Ohre;
	}
	
	/**
	 * A non-Command element is only reported and still parsed; the name attribute is required
	 * because it is lower-cased before dispatch. Each test is independent, names are matched
	 * without regard to case, and an unknown name does nothing.
	 */
	private void ParseCommand(Element e,Object master,LocalizeLabelMapper htLabels){

		if (e.getName().equalsIgnoreCase("Command") == false)
			try {
				throw new Exception("Invalid node type. Command element is expected");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		// Attribute names are lower-cased here, so every getter below must be called with a
		// lower-case key.
		AttributeHashtable attrs = new AttributeHashtable(e.getAttributes());
		String CMDNAME = (String)attrs.get("name");
		CMDNAME = CMDNAME.toLowerCase();
		
		if (CMDNAME.equals("switch")){
			ParseCommandSwitch(e, master,htLabels);
		}

		if (CMDNAME.equals("loop")){
			ParseCommandLoop(e, master,htLabels);
		}
		
		if (CMDNAME.equalsIgnoreCase("printlogotipocabecera")) {
			ParseCommandPrintLogotipoCabecera(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("printlogotipopie")) {
			ParseCommandPrintLogotipoPie(attrs);
		}
		
		if (CMDNAME.equalsIgnoreCase("linefeed")){
			ParseCommandPrintAndFeed(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("unitfeed")){
			ParseCommandPrintAndUnitFeed(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("setfont")){
			ParseCommandSetFont(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("setleftmargin")){
			ParseCommandSetLeftMargin(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("sethalign")){
			ParseCommandSetHAlign(attrs);
		}

		if (CMDNAME.equalsIgnoreCase("setcharsize")){
			ParseCommandSetCharSize(attrs);
		}
		
		if (CMDNAME.equalsIgnoreCase("printstring")){
			ParseCommandPrintString(attrs,master);
		}
		if (CMDNAME.equalsIgnoreCase("printbarcode")){
			ParseCommandPrintBarcode(attrs,master);
		}
		if (CMDNAME.equalsIgnoreCase("printsmallimage")){
			ParseCommandPrintSmallImage(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("defineimage")){
			ParseCommandDefineImage(attrs,master);
		}
		if (CMDNAME.equalsIgnoreCase("printimagedefined")){
			ParseCommandPrintImageDefined(attrs);
		}
		
		if (CMDNAME.equalsIgnoreCase("resetimagedefined")){
			ParseCommandResetImageDefined(attrs);
		}
		
		if (CMDNAME.equalsIgnoreCase("printlabel")){
			ParseCommandPrintLabel(attrs,htLabels);
		}
		if (CMDNAME.equalsIgnoreCase("printmoney")){
			ParseCommandPrintMoney(attrs,master,htLabels);
		}
		if (CMDNAME.equalsIgnoreCase("printdecimal")){
			ParseCommandPrintDecimal(attrs,master,htLabels);
		}
		
		if (CMDNAME.equalsIgnoreCase("cutpaper")){
			ParseCommandCutPaper(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("settable")){
			ParseCommandSetTable(attrs);			
		}
		if (CMDNAME.equalsIgnoreCase("settabs")){
			ParseCommandSetTabs(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("newline")){
			ParseCommandNewLine(attrs);
		}		
		if (CMDNAME.equalsIgnoreCase("drawline")){
			ParseCommandDrawLine(attrs);
		}		
		if (CMDNAME.equalsIgnoreCase("setunderline")){
			ParseCommandSetUnderline(attrs);
		}		
		if (CMDNAME.equalsIgnoreCase("setposition")){
			ParseCommandSetPosition(attrs);
		}		
		if (CMDNAME.equalsIgnoreCase("definexyunit")){
			ParseCommandDefineXYUnit(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("defineinterline")){
			ParseCommandDefineInterline(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("definedefaultinterline")){
			ParseCommandDefineDefualtInterline(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("definecustomchar")){
			ParseCommandDefineCustomChar(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("setcustomchar")){
			ParseCommandSetCustomChar(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("papertocut")){
			ParseCommandAlignPaperToCut(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("reset")){
			ParseCommandReset(attrs);
		}
		if (CMDNAME.equalsIgnoreCase("opendrawer")){
			ParseCommandOpenDrawer(attrs);
		}
		
	}
	
	/**
	 * Overlays cadena onto the current line starting at xCol rather than appending. With the line
	 * "ABCDEFGH", xCol 2 and cadena "xy", T2 becomes "AB" + "xy" = "ABxy", the tail "EFGH" beyond
	 * T2's length is kept, giving "ABxyEFGH", and xCol moves to 4.
	 */
	private void ConstructString(String cadena,Boolean bNewLine){
		String T1 = AItems.get(AItems.size()-1)._AccessText.getText();
		
		// A freshly appended line has null text, so it is treated as empty before padding.
		if (T1 == null) T1="";
		
		//RELLENO CON ESPACIOS HASTA LA POSICION DE COL
		T1 = pBasics.padRight(T1,xCol); 
		
		//CORTAMOS SI SE PASA
		String T2 = T1.substring(0,xCol);
		
		//CONCATENAMOS LA CADENA
		T2 = T2 + cadena;

		//SI EXISTEN MAS CARACTERES SE CONSERVAN DETRAS DE LA CADENA
		if (T1.length() > T2.length()){
			// The end index reduces to T1.length(), so this keeps every character of the old line
			// past the new text.
			T2 = T2 + T1.substring(T2.length(), (T2.length() + (T1.length()-T2.length())));
		}
		
		AItems.get(AItems.size() -1)._AccessText.setText(T2);
		AItems.get(AItems.size() -1)._AccessText.setTag(LAST_TAG);
		// xCol advances by character count, not display width, so a double-width character counts
		// as one column here.
		xCol += cadena.length();
		
		// The new line inherits the previous line's gravity and text size, so alignment and font
		// carry forward until changed, and it gets the current LAST_TAG.
		if (bNewLine){
			
			AItems.add(new TemplateCreatedItem());
			
			if (AItems.size() <=1){
				AItems.get(AItems.size() -1)._AccessText.setGravity(Gravity.LEFT);
				AItems.get(AItems.size() -1)._AccessText.setTextSize(sizeCompress);
				AItems.get(AItems.size() -1)._AccessText.setTag(LAST_TAG);
			}else{
				AItems.get(AItems.size() -1)._AccessText.setGravity(AItems.get(AItems.size()-2)._AccessText.getGravity());
				AItems.get(AItems.size() -1)._AccessText.setTextSize(AItems.get(AItems.size()-2)._AccessText.getTextSize());
				AItems.get(AItems.size() -1)._AccessText.setTag(LAST_TAG);
			}
			xCol = 0;
		}
	}
	
	private void ParseCommandPrintLogotipoCabecera(AttributeHashtable attrs){
	}
	
	private void ParseCommandPrintLogotipoPie(AttributeHashtable attrs){
	}	
	
	/**
	 * Appends one empty line per count; a missing "line" attribute gives 0 and adds nothing, and
	 * the first call closes whatever the current line holds.
	 */
	private void ParseCommandPrintAndFeed(AttributeHashtable attrs){
				
		int line = attrs.getIntValue("line");
		for (int i=0;i<line;i++){
			ConstructString("", true);
		}
	}

	private void ParseCommandPrintAndUnitFeed(AttributeHashtable attrs){
	}	

	/**
	 * Only the current line's text size changes: "small" selects sizeCompress, and "large" or an
	 * absent attribute selects sizeNormal. An unrecognised font name decodes to null, so the size
	 * is left alone. LAST_TAG is reset to "11", cancelling any earlier setcharsize.
	 */
	private CommandView.CommandSetFont ParseCommandSetFont(AttributeHashtable attrs) {
		CommandView.CommandSetFont CMD = new CommandView().new CommandSetFont();
		CMD.SetFont(attrs.getFont("font"), DevicePRT);
		
		if (attrs.getFont("font") != null) switch (attrs.getFont("font")) {
		case FontSmall: {
				AItems.get(AItems.size() -1)._AccessText.setTextSize(sizeCompress);
			break;
		}
		case FontLarge: {
				AItems.get(AItems.size() -1)._AccessText.setTextSize(sizeNormal);
			break;
		}}

		LAST_TAG = "11";
		AItems.get(AItems.size() -1)._AccessText.setTag(LAST_TAG);
		
		return CMD;
	}
	
	/**
	 * A missing "margin" attribute gives 0.
	 */
	private CommandView.CommandSetLeftMargin ParseCommandSetLeftMargin(AttributeHashtable attrs) {
		int margin = attrs.getIntValue("margin");		
		CommandView.CommandSetLeftMargin CMD = new CommandView().new CommandSetLeftMargin();
		CMD.SetMargin(margin);
		return CMD;
	}

	/**
	 * Only the current line is realigned; later lines inherit the gravity when ConstructString or
	 * defineimage appends them. An absent attribute means Left, while an unrecognised value
	 * decodes to null and leaves the gravity unchanged.
	 */
	private void ParseCommandSetHAlign(AttributeHashtable attrs) {

		CommandView.HAlignType align = attrs.getHAlign("align");
		if (align != null) switch (align) {
		case Center: {
				AItems.get(AItems.size() -1)._AccessText.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		}
		case Left: {
				AItems.get(AItems.size() -1)._AccessText.setGravity(Gravity.LEFT);
			break;
		}
		case Right: {
				AItems.get(AItems.size() -1)._AccessText.setGravity(Gravity.RIGHT);
			break;
		}

		}

	}	

	private void ParseCommandSetCharSize(AttributeHashtable attrs) {
		byte x = attrs.getByteValue("x");
		byte y = attrs.getByteValue("y");
				
		// Tag holds width and height: "1" for normal size, "2" for any magnification
		String Z = "";
		// Only exactly 1 counts as normal, so x=2, y=1 gives "21", and a missing attribute reads
		// as 0 and yields "2".
		if (x == 1) Z = "1"; else Z = "2";
		if (y == 1) Z+= "1"; else Z+= "2";
		
		LAST_TAG = Z;
		AItems.get(AItems.size() -1)._AccessText.setTag(LAST_TAG);
		
	}

/**
 * Fits T to size display columns; size 0 returns T unchanged. For non-Asian languages T is cut to
 * size characters or padded with spaces, on the left when bOnLeft is true. For Asian languages a
 * character above 255 counts as two columns.
 */
private String getFilledString(String T,byte size,Boolean bOnLeft,int LAN) {
        
        if (size == 0) return T;
                
        String oString = "";
        
        //NORMAL SITUATION...FILL LENGTH
        if (pBasics.getLanguageKind(LAN) == pEnum.enumLanguageKind.NotAsian){        
	        
	        if (T.length() >= size) oString = T.substring(0, size);
	
	        else{
	
	                if (bOnLeft) oString = pBasics.padLeft(T, size);
	                else oString = pBasics.padRight(T, size);
	
	        }
        //IN CASE OF ORIENTAL LANGUAGES FILL WIDTH
        } else {
        	//TRUNCAR
     	   int j = 0;
     	   int pos;
     	   // Counts columns until size is reached or T ends. With size 5 and T = "A", a wide char,
     	   // "B", j ends at 4 with pos 3, so one space of padding follows.
     	   for (pos=0;pos<T.length() && j<size;pos++){
     		   if (T.charAt(pos) >255){
     			   j += 2;
     		   }else{
     			   j += 1;
     		   }
     	   }

     	  // j can only overshoot by one, when the last character counted was wide, so that
     	  // character is dropped. With size 4 and "A", wide, wide, "B", j reaches 5 at pos 3,
     	  // backs off to pos 2 and j 3, and one space pads "A" plus a wide char to four columns.
     	  if (j > size){
     		  pos--;
     		  j -= 2;
     		  T = T.substring(0, pos);
     	  }
     	  if (j >= size) oString = T.substring(0, pos);
          else{

     	        if (bOnLeft){
     	        	oString = T;
     	        	for (int i = 0;i<(size - j) ;i++){
     	        		oString = " " + oString;
     	        	}
     	        }
                else{
                	oString = T;
		        	for (int i = 0;i<(size - j) ;i++){
		        		oString += " ";
		        	}
                }

          }
        	
        }
        
        return oString;
}

	private String getFilledString_OLD(String T,byte size,Boolean bOnLeft) {
		
		if (size == 0) return T;
		
		String oString = "";
		
		if (T.length() >= size) oString = T.substring(0, size);
		
		else{
			
				if (bOnLeft) oString = pBasics.padLeft(T, size);
				else oString = pBasics.padRight(T, size);
			
		}
		
		return oString;
		
	}

	/**
	 * The value comes from the mapped field path, or from the literal "string" attribute when
	 * there is no mapping; a null value prints as an empty string padded to fixedlen.
	 */
	private void ParseCommandPrintString(AttributeHashtable attrs,Object obj) {

		Object value = attrs.getMapValue(obj);
		Boolean bNewLine = attrs.getBoolValue("linefeed");
		Boolean bTraduct = attrs.getBoolValue("translate");
		
		String FORMAT = (String)attrs.get("format");
		
		byte fixedLength = attrs.getByteValue("fixedlen");
		Boolean bFillOnLeft = attrs.getBoolValue("fillonleft");

		String VALUER = "";
		if (FORMAT != null && value != null){
			if (value.getClass().getName().equalsIgnoreCase("Date") ){
					VALUER = String.valueOf(value);
			}else{
					VALUER = String.valueOf(value);
			}
		}else{
			if (value != null){
				VALUER = value.toString();
			}
		}

		// A PrintLanguage of -1 falls back to the global language; if that is also -1, translation
		// uses the overload without a language argument.
		int LAN = PrintLanguage;
		
		if (LAN == -1 ){
			LAN = cComponentsCommon.getLanguage();
		}
		
		if (bTraduct){
			if (LAN == -1){
				VALUER =  cComponentsCommon.getMasterLanguageString(VALUER);
			}else{
				VALUER =  cComponentsCommon.getMasterLanguageString(VALUER, LAN);
			}
		}
		
		// Padding runs after translation, so fixedlen limits the translated text.
		VALUER = getFilledString(VALUER,fixedLength,bFillOnLeft,LAN);
		
		ConstructString(VALUER, bNewLine);

	}

	/**
	 * The mapped value's toString() is parsed as a float; a null mapping, a missing field or
	 * unparseable text all end in the catch and print an amount of 0.
	 */
	private void ParseCommandPrintMoney(AttributeHashtable attrs,Object obj,LocalizeLabelMapper htLabels) {
		
		byte fixedLength = attrs.getByteValue("fixedlen");
		Boolean bFillOnLeft = attrs.getBoolValue("fillonleft");		
		Boolean bNewLine = attrs.getBoolValue("linefeed");
		Boolean bShowCurrency = attrs.getBoolValue("showcurrency");
				
		float AMOUNT = 0;
		
		try {
			AMOUNT = Float.parseFloat(attrs.getMapValue(obj).toString());
		} catch (Exception e) {
			AMOUNT = 0;
		}
		
		CommandView.CommandPrintMoney NC = new CommandView().new CommandPrintMoney();
		// Currency symbol and layout come from CommandPrintMoney.getFormatString using the label
		// mapper and the showcurrency flag.
		String T = NC.getFormatString(htLabels, AMOUNT, bShowCurrency);
		
		int LAN = PrintLanguage;
		
		if (LAN == -1 ){
			LAN = cComponentsCommon.getLanguage();
		}
		
		T = getFilledString(T, fixedLength, bFillOnLeft,LAN);
		
		ConstructString(T, bNewLine);
		
	}

	/**
	 * Chooses the format from psCommon: nondec forces value_0dec, numdec 1, 2 or 3 picks the
	 * matching formatter, and any other numdec, including a missing one, keeps the three-decimal
	 * default. Parse failures print 0 as in printmoney.
	 */
	private void ParseCommandPrintDecimal(AttributeHashtable attrs,Object obj,LocalizeLabelMapper htLabels) {
		byte fixedLength = attrs.getByteValue("fixedlen");
		Boolean bFillOnLeft = attrs.getBoolValue("fillonleft");
		Boolean bNewLine = attrs.getBoolValue("linefeed");
		Boolean bShowCurrency = attrs.getBoolValue("showcurrency");
		
		byte numdecimales = attrs.getByteValue("numdec");
		Boolean sindecimales = attrs.getBoolValue("nondec");
				
		float AMOUNT = 0;
		
		try {
			AMOUNT = Float.parseFloat(attrs.getMapValue(obj).toString());
		} catch (Exception e) {
			AMOUNT = 0;
		}
		
		String IMPORTE = psCommon.value_3dec.format(AMOUNT);
		
		if (sindecimales){
			IMPORTE = psCommon.value_0dec.format(AMOUNT);
		}else{
						
			switch (numdecimales ){
				case 1:
					IMPORTE = psCommon.value_1dec.format(AMOUNT);
					break;
				case 2:
					IMPORTE = psCommon.value_2dec.format(AMOUNT);
					break;	
				case 3:
					IMPORTE = psCommon.value_3dec.format(AMOUNT);
					break;	
			}
			
		}

		int LAN = PrintLanguage;
		
		if (LAN == -1 ){
			LAN = cComponentsCommon.getLanguage();
		}
		
		IMPORTE = getFilledString(IMPORTE, fixedLength, bFillOnLeft,LAN);
		
		ConstructString(IMPORTE, bNewLine);
	}

	private void ParseCommandPrintBarcode(AttributeHashtable attrs,Object obj) {
		CommandView.BarCodeType type = attrs.getBarcodeType("barcode");
		Object value = attrs.getMapValue(obj);
		
		byte[] bytes = new CommandPrintString().GetBytes(value.toString(), false);
		byte barcodeheight = attrs.getByteValue("height", (byte)0xa2);
	}

	/**
	 * The "filename" attribute is a file-system path given to BitmapFactory.decodeFile, and the
	 * raster is built by ImageRasterHelper with the doubledensity flag.
	 */
	private CommandPrintSmallImage ParseCommandPrintSmallImage(AttributeHashtable attrs) {
		Bitmap image = attrs.getBitmap("filename");
		Boolean bDoubleDensity = attrs.getBoolValue("doubledensity");
		byte[] raw = ImageRasterHelper.ConvertShortBitmap(image, true,bDoubleDensity);
		CommandPrintSmallImage cmd = new CommandPrintSmallImage(raw);
		return cmd;
	}
	
	/**
	 * Scales the whole source into an nWidth by nHeight ARGB_4444 bitmap by drawing it from the
	 * full source rectangle into the full target rectangle, over a fully transparent background.
	 */
	private Bitmap ResizeBitmap(Bitmap b,int nWidth,int nHeight ){
        //copy source bitmap to target bitmap
        Bitmap result = Bitmap.createBitmap(nWidth, nHeight,Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        //fill with fully transparent pixels
        canvas.drawARGB(0, 0, 0, 0);
        
        //draw origin bitmap to target and resize its
        Rect r1 = new Rect();
        r1.top = 0;
        r1.left = 0;
        r1.right = b.getWidth();
        r1.bottom = b.getHeight();
        
        Rect r2 = new Rect();
        r2.top = 0;
        r2.left = 0;
        r2.right = nWidth;
        r2.bottom = nHeight;
        canvas.drawBitmap(b, r1, r2, null);
            
        return result;
    }

	/**
	 * The mapped field must hold a byte array of encoded image data. The decoded bitmap, or null
	 * when decoding fails, is attached to the current line, and a new line is then started with
	 * inherited gravity and size at column 0; unlike ConstructString, the new line's tag is not
	 * set.
	 */
	private void ParseCommandDefineImage(AttributeHashtable attrs,Object obj) {

		Object value = attrs.getMapValue(obj);
		Bitmap bitmap = ConvertColorImageToBW((byte[])value);
				
		if (bitmap!=null){
			AItems.get(AItems.size()-1)._Image = bitmap;
		}else{
			AItems.get(AItems.size()-1)._Image = null;
		}
			
		AItems.add(new TemplateCreatedItem());
		
		if (AItems.size() <=1){
			AItems.get(AItems.size() -1)._AccessText.setGravity(Gravity.LEFT);
			AItems.get(AItems.size() -1)._AccessText.setTextSize(sizeCompress);
		}else{
			AItems.get(AItems.size() -1)._AccessText.setGravity(AItems.get(AItems.size()-2)._AccessText.getGravity());
			AItems.get(AItems.size() -1)._AccessText.setTextSize(AItems.get(AItems.size()-2)._AccessText.getTextSize());
			
		}
		
		xCol = 0;

	}
	
	/**
	 * Only decodes the bytes with BitmapFactory and does no colour conversion; it returns null for
	 * null input, for data BitmapFactory cannot decode, or when decoding raises OutOfMemoryError.
	 */
	public Bitmap ConvertColorImageToBW(byte[] ORIGEN){
		
		Bitmap R = null;
		
		try {
			if (ORIGEN != null){
				ByteArrayInputStream ms = new ByteArrayInputStream(ORIGEN);
				R = BitmapFactory.decodeStream(ms);
			}

		} catch (OutOfMemoryError ex) {
				
		}
		
		return R;
		
	}
	
	private CommandView.CommandPrintImageDefined ParseCommandPrintImageDefined(AttributeHashtable attrs) {
		CommandView.PrintModeType printMode = attrs.getPrintMode("printmode");
		CommandView.CommandPrintImageDefined cmd = new CommandView().new CommandPrintImageDefined(printMode);
		return cmd;
	}

	/**
	 * The labelkey text is written as-is; the label mapper argument is not consulted.
	 */
	private void ParseCommandPrintLabel(AttributeHashtable attrs,LocalizeLabelMapper htLabels) {
		
		String labelkey = (String)attrs.get("labelkey");
		Boolean bNewLine = attrs.getBoolValue("linefeed");
		
		ConstructString(labelkey, bNewLine);
		
	}

	private void ParseCommandCutPaper(AttributeHashtable attrs) {
	}
	
	private void ParseCommandSetTable(AttributeHashtable attrs) {
	}	

	/**
	 * Closes the current line and starts a new one at column 0, even when the current line is
	 * empty.
	 */
	private void ParseCommandNewLine(AttributeHashtable attrs){
		
			ConstructString("", true);
	}	
		
	private void ParseCommandResetImageDefined(AttributeHashtable attrs) {
	}		
	
	private void ParseCommandReset(AttributeHashtable attrs) {
	}	
	
	private void ParseCommandOpenDrawer(AttributeHashtable attrs) {
	}
	
	/**
	 * Expects a comma-separated list such as "8,16,24", giving bytes {8,16,24}; each entry must
	 * fit in -128..127 and have no spaces, since Byte.parseByte throws on "8, 16". A missing
	 * attribute is reported and returns null.
	 */
	private CommandView.CommandSetTabs ParseCommandSetTabs(AttributeHashtable attrs) {
		String parm = (String) attrs.get("tabs");
		if (parm == null) {
			try {
				throw new Exception("tabs attribute must be defined");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		String t[] = parm.split(",");
		byte[] tabs = new byte[t.length];
		for (int i = 0; i < t.length; i++) {
			tabs[i] = Byte.parseByte(t[i]);
		}
		
		CommandView.CommandSetTabs cmd = new CommandView().new CommandSetTabs(tabs);
		return cmd;
	}	

	private CommandView.CommandDrawLine ParseCommandDrawLine(AttributeHashtable attrs) {
		
		int w = attrs.getIntValue("width");
		CommandView.CommandDrawLine cmd = new CommandView().new CommandDrawLine(w);
		return cmd;	
	}	
	
	/**
	 * Moves the write column within the current line: a position past the end is padded with
	 * spaces by ConstructString, and a smaller one overwrites existing text. A missing "x" gives
	 * 0.
	 */
	private void ParseCommandSetPosition(AttributeHashtable attrs) {
		
		int x = attrs.getIntValue("x");
		xCol = x;
	}
			
	private CommandView.CommandDefineXYUnit ParseCommandDefineXYUnit(AttributeHashtable attrs) {				
		byte x = attrs.getByteValue("x");
		byte y = attrs.getByteValue("y");
		CommandView.CommandDefineXYUnit cmd = new CommandView().new CommandDefineXYUnit(x, y);
		return cmd;
	}
	
	private CommandView.CommandDefineInterline ParseCommandDefineInterline(AttributeHashtable attrs) {					
		byte n = attrs.getByteValue("y");
		CommandView.CommandDefineInterline cmd = new CommandView().new CommandDefineInterline(n);
		return cmd;
	}		
	
	private void ParseCommandAlignPaperToCut(AttributeHashtable attrs) {
	}
	
	private CommandView.CommandDefineDefualtInterline ParseCommandDefineDefualtInterline(AttributeHashtable attrs) {
		CommandView.CommandDefineDefualtInterline cmd = new CommandView().new CommandDefineDefualtInterline();
		return cmd;
	}
	
	private CommandView.CommandSetUnderline ParseCommandSetUnderline(AttributeHashtable attrs) {
		CommandView.UnderlineType line = attrs.getUnderlineType("value");
		CommandView.CommandSetUnderline cmd = new CommandView().new CommandSetUnderline(line);
		return cmd;
	}
	
	private void ParseCommandDefineCustomChar(AttributeHashtable attrs) {
	}
	
	private void ParseCommandSetCustomChar(AttributeHashtable attrs) {
	}
	
	/**
	 * Maps lower-cased attribute names to their string values and carries the tables that turn
	 * keyword values into CommandView enums; when two attributes differ only in case, the later
	 * one wins.
	 */
	class AttributeHashtable extends Hashtable {

		private Hashtable m_DecodeHAlign = null;
		private Hashtable m_DecodeBarcodeTextPos = null;
		private Hashtable m_DecodeBarcodeType = null;
		private Hashtable m_DecodePrintMode = null;
		private Hashtable m_DecodeUnderlineType = null;
		private Hashtable m_DecodeFont = null;

		public AttributeHashtable(List<Attribute> attributes) {
			super(attributes.size());

			if (m_DecodeHAlign == null) {
				m_DecodeHAlign = new Hashtable(); 				
				m_DecodeHAlign.put("left", CommandView.HAlignType.Left); 
				m_DecodeHAlign.put("center", CommandView.HAlignType.Center); 
				m_DecodeHAlign.put("right", CommandView.HAlignType.Right); 
			}
			
			if (m_DecodeBarcodeTextPos == null) {
				m_DecodeBarcodeTextPos = new Hashtable(); 				
				m_DecodeBarcodeTextPos.put("null", CommandView.BarCodeTextPositionType.Null); 
				m_DecodeBarcodeTextPos.put("down", CommandView.BarCodeTextPositionType.Down); 
				m_DecodeBarcodeTextPos.put("upper", CommandView.BarCodeTextPositionType.Upper); 
				m_DecodeBarcodeTextPos.put("upper down", CommandView.BarCodeTextPositionType.UpperAndDown);
			}
			
			if (m_DecodeBarcodeType == null) {
				m_DecodeBarcodeType = new Hashtable(); 				
				m_DecodeBarcodeType.put("codabar", CommandView.BarCodeType.CODABAR); 
				m_DecodeBarcodeType.put("code128", CommandView.BarCodeType.CODE128); 
				m_DecodeBarcodeType.put("code32", CommandView.BarCodeType.CODE32);
				m_DecodeBarcodeType.put("code39", CommandView.BarCodeType.CODE39);
				m_DecodeBarcodeType.put("code93", CommandView.BarCodeType.CODE93);
				m_DecodeBarcodeType.put("ean13", CommandView.BarCodeType.EAN13);
				m_DecodeBarcodeType.put("ean8", CommandView.BarCodeType.EAN8);
				m_DecodeBarcodeType.put("itf", CommandView.BarCodeType.ITF);
				m_DecodeBarcodeType.put("upc a", CommandView.BarCodeType.UPC_A);
				m_DecodeBarcodeType.put("upc e", CommandView.BarCodeType.UPC_E);
			}
			
			if (m_DecodePrintMode == null) {
				m_DecodePrintMode = new Hashtable();
				m_DecodePrintMode.put("normal",CommandView.PrintModeType.Normal);
				m_DecodePrintMode.put("doubledouble",CommandView.PrintModeType.DoubleDouble);
				m_DecodePrintMode.put("doubleheight",CommandView.PrintModeType.DoubleHeight);
				m_DecodePrintMode.put("doublewidth",CommandView.PrintModeType.DoubleWidth);
			}
			
			if (m_DecodeUnderlineType == null) {
				m_DecodeUnderlineType = new Hashtable(); 
				m_DecodeUnderlineType.put("null",CommandView.UnderlineType.Null);
				m_DecodeUnderlineType.put("single",CommandView.UnderlineType.Single);
				m_DecodeUnderlineType.put("double",CommandView.UnderlineType.Double);
			}
			
			if (m_DecodeFont == null) {
				m_DecodeFont = new Hashtable(); 
				m_DecodeFont.put("large",CommandView.CustomPrinterFontType.FontLarge);
				m_DecodeFont.put("small",CommandView.CustomPrinterFontType.FontSmall);
			}
			
			// Keys are lower-cased but values keep their case; the decode lookups lower-case the
			// value themselves.
			for (Attribute attr : attributes) {
				String k = attr.getName();
				put(k.toLowerCase(), attr.getValue());
			}
		}

		/**
		 * An unknown value prints a stack trace and returns null, so each typed getter returns its
		 * default only when the attribute is absent and null when it is unrecognised.
		 */
		private Object getDecode(Hashtable decodeTable, String k, String errMsg) {
			Object v = decodeTable.get(k.toLowerCase());
			
			if (v == null) {
				try {
					throw new Exception("Unkown code for " + errMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return v;
		}

		public Bitmap getBitmap(String key) {
			String filename = (String) get(key);
			Bitmap image = BitmapFactory.decodeFile(filename);
			return image;
		}

		/**
		 * Byte.parseByte throws for non-numeric text or values outside -128..127, such as "200",
		 * and nothing here catches it, so the exception leaves GenerateRawData.
		 */
		public byte getByteValue(String key, byte def) {
			String parm = (String) get(key);			
			return parm!=null?Byte.parseByte(parm):def;
		}

		public byte getByteValue(String key) {
			return getByteValue(key, (byte) 0);
		}

		/**
		 * Absent means 0; non-numeric text throws NumberFormatException.
		 */
		public int getIntValue(String key) {
			String parm = (String) get(key);			
			return parm==null?0:Integer.parseInt(parm);
		}
		
		/**
		 * "mapping" is a dot path of public fields read by reflection: "customer.name" reads
		 * obj.customer and then its name field. A missing field or a null step yields null, and
		 * when mapping is present the literal "string" attribute is ignored.
		 */
		public Object getMapValue(Object obj) {	
			
			Object rvalue = null;
			
			String mapping = (String)get("mapping");
			String str = (String)get("string");
			
			if (mapping != null) {
				String[] fieldName = mapping.split("\\.");

				Object value = obj;
				for (int i = 0; i < fieldName.length; i++) {

					Field field = null;
					try {
						field = value.getClass().getField(fieldName[i]);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					if (field == null) { rvalue = null; break; }
					
					try {
						rvalue = field.get(value);
						value = rvalue;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (value == null) break;
					
				}
				
			}else{
				
				if (str != null) rvalue = str;
				
			}

			return rvalue;
		}


		/**
		 * Only "yes" or "true", in any case, count as true; an absent attribute or any other text
		 * is false.
		 */
		public Boolean getBoolValue(String key) {
			Boolean ret = false;
			
			String v = (String) get(key);
									
			if (v != null){
				if (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true")) ret = true;
			}
			return ret;
		}

		/**
		 * Absent means Left.
		 */
		public CommandView.HAlignType getHAlign(String key) {
			
			CommandView.HAlignType align = CommandView.HAlignType.Left;
			
			String parm = (String) get(key);
			if (parm != null) {
				align = (CommandView.HAlignType) getDecode(m_DecodeHAlign, parm, "horizontal align.");
			}
			
			return align;
			
		}
		
		/**
		 * Absent means Null.
		 */
		public CommandView.BarCodeTextPositionType getBarcodeTextPos(String key) {
			
			CommandView.BarCodeTextPositionType pos = CommandView.BarCodeTextPositionType.Null;
			
			String parm = (String) get(key);
			
			if (parm != null) {
				pos = (CommandView.BarCodeTextPositionType) getDecode(m_DecodeBarcodeTextPos,
						parm, "barcode text position.");
			}
			
			return pos;
		}
		
		/**
		 * Absent means CODE39.
		 */
		public CommandView.BarCodeType getBarcodeType(String key) {

			CommandView.BarCodeType code = CommandView.BarCodeType.CODE39;
			
			String parm = (String) get(key);
			
			if (parm != null) {
				code = (CommandView.BarCodeType) getDecode(m_DecodeBarcodeType,
						parm, "barcode type.");
			}
			
			return code;
		}
		
		/**
		 * Absent means Normal.
		 */
		public CommandView.PrintModeType getPrintMode(String key) {

			CommandView.PrintModeType code = CommandView.PrintModeType.Normal;
			
			String parm = (String) get(key);
			
			if (parm != null) {
				code = (CommandView.PrintModeType) getDecode(m_DecodePrintMode,
						parm, "print mode type.");
			}
			
			return code;
		}
		
		/**
		 * Absent means Null.
		 */
		public CommandView.UnderlineType getUnderlineType(String key) {

			CommandView.UnderlineType code = CommandView.UnderlineType.Null;
			
			String parm = (String) get(key);
			
			if (parm != null) {
				code = (CommandView.UnderlineType) getDecode(m_DecodeUnderlineType,
						parm, "underline type.");
			}
			
			return code;
		}
		
		/**
		 * Absent means FontLarge, which setfont maps to sizeNormal.
		 */
		public CommandView.CustomPrinterFontType getFont(String key) {

			CommandView.CustomPrinterFontType code = CommandView.CustomPrinterFontType.FontLarge;
			
			String parm = (String) get(key);
			
			if (parm != null) {
				code = (CommandView.CustomPrinterFontType) getDecode(m_DecodeFont, parm, "font.");
			}
			
			return code;
		}
	}

	/**
	 * One output line: its text settings, an optional image set by defineimage, and a new-page
	 * flag that this class never changes.
	 */
	public class TemplateCreatedItem {
		public Bitmap _Image;
		public Boolean _IsNewPage = false;
		public AccessText _AccessText = new AccessText();
	}
	
	/**
	 * Plain holder for one line's gravity (android.view.Gravity constants), text size, text and
	 * two-character size tag.
	 */
	public class AccessText {
		
		private int gravity;
		private float textSize;
		private String text;
		private String tag;
		
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public float getTextSize() {
			return textSize;
		}
		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}
		public int getGravity() {
			return gravity;
		}
		public void setGravity(int gravity) {
			this.gravity = gravity;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
		
	}

	/**
	 * Holds parsed Documents under the key languageKey + "_" + templateKey, so "es" and "ticket"
	 * are stored as "es_ticket".
	 */
	class TemplateCacheManager extends Hashtable {

		public TemplateCacheManager() {
		}

		public void Add(Document template, String languageKey, String templateKey) {
			String key = languageKey + "_" + templateKey;
			put(key, template);
		}

		/**
		 * Parses the stream with JDOM's SAXBuilder and stores the Document under the combined key.
		 */
		public void LoadTemplate(InputStream filename,String languageKey, String templateKey) {
			SAXBuilder  builder = new SAXBuilder();
			// Never resolve external entities while parsing templates
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document template = null;

			try {
				template = builder.build(filename);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On a parse error nothing is stored, so getTemplate returns null and generation
			// produces no lines.
			if (template == null) return;

			Add(template, languageKey, templateKey);
			Element rootNode = template.getRootElement();
		}

		public Document getTemplate(String languageKey, String templateKey) {
			String key = languageKey + "_" + templateKey;
			return (Document) get(key);
		}
	}
	
	/**
	 * Searches the static list for an entry matching all three keys; the loop does not stop at the
	 * first match, so the last matching entry is used.
	 */
	public  static TemplateCacheManager getTemplateCache(InputStream filename,String languageKey,String templateKey,String filenamestring){
		
		TemplateCacheManager TMP = null;
		
		for (TemplateCache TT : templateCache ){
			
			if (pBasics.isEquals(TT.filenamestring, filenamestring)){
				
				if (pBasics.isEquals(TT.templateKey, templateKey)){
					
					if (pBasics.isEquals(TT.languageKey, languageKey)){
						TMP = TT.m_Cache; 
					}					
				}								
			}			
		}
		
		// On a miss a new entry is parsed from the stream and added even when parsing failed, so
		// later calls with the same keys reuse that empty manager without reading a stream again.
		if (TMP == null){
			TemplateCache TC = new TemplateManager().new TemplateCache();
			TC.filenamestring = filenamestring;
			TC.languageKey = languageKey;
			TC.templateKey = templateKey;
			TC.m_Cache.LoadTemplate(filename, languageKey, templateKey);
			templateCache.add(TC);			
			TMP = TC.m_Cache;
		}
		
		return TMP;
		
		
	}
	

}
