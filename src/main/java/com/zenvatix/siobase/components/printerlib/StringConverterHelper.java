/*
 * Replaces characters in text before it is sent to a printer, using a list of char-to-sequence
 * mappings held in one static mapper. Init parses that list from an XML stream, and Convert
 * applies it, returning the text unchanged while no mapper is loaded. CharMapper keeps the
 * mappings in list order and, per printer model, chooses whether to apply them and whether to swap
 * the euro sign and code point 165 for bytes from that model's driver. Save writes the same XML
 * layout that getCharMapper reads, so a map built in code, as Create builds one, can later be
 * reloaded through Init.
 */
package com.zenvatix.siobase.components.printerlib;

import android.content.Context;

import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class StringConverterHelper implements Serializable {
	//Example of creating a CharMapper
	//Maps the common accented chars to nothing and saves the result to AInternationalChars.xml
	public void Create(){
		CharMapper InternationalChar2PlainChar = new CharMapper();

		InternationalChar2PlainChar.add('ñ', new char[] {});
		InternationalChar2PlainChar.add('Ñ', new char[] {});
		InternationalChar2PlainChar.add('è', new char[] {});
		InternationalChar2PlainChar.add('é', new char[] {});
		InternationalChar2PlainChar.add('ì', new char[] {});
		InternationalChar2PlainChar.add('í', new char[] {});
		InternationalChar2PlainChar.add('ù', new char[] {});
		InternationalChar2PlainChar.add('ú', new char[] {});
		InternationalChar2PlainChar.add('à', new char[] {});
		InternationalChar2PlainChar.add('á', new char[] {});
		InternationalChar2PlainChar.add('ò', new char[] {});
		InternationalChar2PlainChar.add('ó', new char[] {});
		InternationalChar2PlainChar.add('È', new char[] {});
		InternationalChar2PlainChar.add('É', new char[] {});
		InternationalChar2PlainChar.add('Ì', new char[] {});
		InternationalChar2PlainChar.add('Í', new char[] {});
		InternationalChar2PlainChar.add('Ù', new char[] {});
		InternationalChar2PlainChar.add('Ú', new char[] {});
		InternationalChar2PlainChar.add('À', new char[] {});
		InternationalChar2PlainChar.add('Á', new char[] {});
		InternationalChar2PlainChar.add('Ò', new char[] {});
		InternationalChar2PlainChar.add('Ó', new char[] {});
		InternationalChar2PlainChar.add('°', new char[] {});

		// Save writes through cComponentsCommon.context, so that context must be set before Create
		// runs.
		InternationalChar2PlainChar.Save("AInternationalChars.xml");
	}

	/**
	 * Shared by every caller of Convert; it stays null until Init assigns it.
	 */
	private static CharMapper m_Mapper = null;

	//Loads the char map from an XML stream
	public static void Init(InputStream filename){
		// CharMapper is an inner class, so a throwaway StringConverterHelper is needed to create
		// one; getCharMapper then builds and returns a separate, filled mapper.
		m_Mapper = (new StringConverterHelper()).new CharMapper().getCharMapper(filename);
	}

	//Converts a String applying the maps
	public static String Convert(String sIn, pEnum.PrinterModelEnum printer){
		if (m_Mapper != null)
			return m_Mapper.ApplyReplace(sIn, printer);
		else
			return sIn;
	}

	//IMPLEMENTATION
	public class CharConvert implements Serializable{
		public char OrigChar;
		public char[] InternationalChar;

		//Constructor 1
		public CharConvert(){

		}
		//Constructor 2
		public CharConvert(char OrigChar, char[] InternationalChar){
			this.OrigChar = OrigChar;
			this.InternationalChar = InternationalChar;
		}

		/**
		 * Replaces every occurrence of OrigChar with the whole InternationalChar sequence. An
		 * empty array deletes the char, so mapping 'ñ' to {} turns "año" into "ao".
		 */
		public String ApplyReplace(String sIn){
			char c = this.OrigChar;
			return sIn.replace(Character.toString(this.OrigChar), new String(this.InternationalChar));
		}

		/**
		 * Same as ApplyReplace, but the replacement text first passes through the Kaser driver's
		 * getMappedStringConverted.
		 */
		public String ApplyReplaceKaser(String sIn){
			char c = this.OrigChar;
			return sIn.replace(Character.toString(this.OrigChar), cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).getMappedStringConverted(new String(this.InternationalChar)));
		}

		public String toString(){
			// For OrigChar 'a' and {'x','y'} this builds "Convert: a = x y ", with a trailing
			// space.
			String sRet = "Convert: " + this.OrigChar + " = ";
			for(int i = 0; i < this.InternationalChar.length; i++){
				sRet += Character.toString(this.InternationalChar[i]) + " ";
			}
			return sRet;
		}
	}

	public class CharMapper extends ArrayList<CharConvert> implements Serializable{
		private final static char _euroChar = '\u20ac';

		public void add(char c, char[] ca){
			
			
			super.add(new CharConvert(c, ca));
		}

		public boolean add(CharConvert cc){
			return super.add(cc);
		}

		public String ApplyReplace(String sIn, pEnum.PrinterModelEnum printer){
			String sRet = sIn;
			// On Kaser, the mappings run before the euro swap, so the driver's euro bytes are
			// never touched by the mappings.
			if (printer == pEnum.PrinterModelEnum.Kaser){
				for(CharConvert item: CharMapper.this){
					sRet = item.ApplyReplace(sRet);
				}
				//KASER
				try {
					// Decoding with ISO8859-1 turns each driver byte into the char of the same
					// value (0–255), so a later cast to byte gives back the driver's bytes. If
					// decoding fails, the trace is printed and sRet keeps its previous value.
					sRet = sRet.replace(Character.toString(_euroChar), new String(cDriverGeneric.getDriver(pEnum.PrinterModelEnum.Kaser).euroCharacter(),"ISO8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else if (cDriverGeneric.getDriver(printer).isGraphicPrinting()){
				// Graphic printers get the original text, with no mappings and no euro or yen
				// swap.
				sRet = sIn;
			}
			else{
				if (printer == pEnum.PrinterModelEnum.Protech6610){
					try {
						sRet = sRet.replace(Character.toString(_euroChar), new String(cDriverGeneric.getDriver(printer).euroCharacter(),"ISO8859-1"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else if (printer == pEnum.PrinterModelEnum.P2C){
					try {
						sRet = sRet.replace(Character.toString(_euroChar), new String(cDriverGeneric.getDriver(printer).euroCharacter(),"ISO8859-1"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else{
					try {
						sRet = sRet.replace(Character.toString(_euroChar), new String(cDriverGeneric.getDriver(printer).euroCharacter(),"ISO8859-1"));
						// This branch alone also replaces code point 165 with the driver's yen
						// bytes, decoded as Shift_JIS.
						sRet = sRet.replace(Character.toString((char)165), new String(cDriverGeneric.getDriver(printer).yenCharacter(),"Shift_JIS"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Here the mappings run after the euro and yen swaps, so chars produced by those
				// swaps can themselves be remapped.
				for(CharConvert item: CharMapper.this){
					sRet = item.ApplyReplace(sRet);
				}
			}

			return sRet;
		}

		/**
		 * Expects a root whose children each hold an OrigChar element and an InternationalChar
		 * element. Both carry decimal char codes, for example OrigChar 241 with no
		 * InternationalChar children, which maps 'ñ' to nothing. Text that is not a number makes
		 * Integer.valueOf throw.
		 */
		public CharMapper getCharMapper(InputStream filename){
			CharMapper cm = new CharMapper();


			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities from the stream
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document template = null;
			try {
				template = builder.build( filename );
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Element root = template.getRootElement();

			for(Object oKeep: root.getChildren()){
				Element aKeep = (Element)oKeep;
				String valor = aKeep.getChild("OrigChar").getValue();
				CharConvert cc = new CharConvert();
				int iOrig = Integer.valueOf(valor);
				cc.OrigChar = (char)iOrig;
				Element eIC = aKeep.getChild("InternationalChar");
				// This is a scratch buffer with room for ten codes; the loop below copies only the
				// iii codes actually read into an array of exact length.
				char[] ap = new char[10];
				int iii = 0;
				for(Object InTChar: eIC.getChildren()){
					Element InTC = (Element)InTChar;
					int valorIC = Integer.valueOf(InTC.getValue());
					ap[iii] = (char)valorIC;
					iii += 1;
				}

				cc.InternationalChar = new char[iii];
				for(int i=0; i<iii; i += 1){
					cc.InternationalChar[i] = ap[i];
				}
				cm.add(cc);
			}

			return cm;
		}

		//Saver
		public void Save(String filename){
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE creates or overwrites the file in the app's private storage. Each
				// step below prints any exception and carries on to the next.
				fos = cComponentsCommon.context.openFileOutput(filename, Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				writeObject(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//Writes the XML that getCharMapper reads: one CharConvert per entry, chars as their codes
		private synchronized void writeObject(OutputStream stream) throws IOException {
			Element root = new Element("CharMapper");
			for(int i = 0; i < this.size(); i++){
				Element eIC = new Element("InternationalChar");
				for(char c: this.get(i).InternationalChar){
					eIC.addContent(new Element("char").setText(String.valueOf((int) c)));
				}
				// OrigChar and InternationalChar are added under the names that getCharMapper
				// looks up. For example, 'é' mapped to {'e'} is written as OrigChar 233 with one
				// char element of 101.
				root.addContent(new Element("CharConvert").addContent(new Element("OrigChar").setText(String.valueOf((int) this.get(i).OrigChar))).addContent(eIC));
			}
			new XMLOutputter().output(new Document(root), stream);
		}
	}
}
