/*
 * Holds the shared constants for print-job intents, numeric result codes and a version label, plus
 * helpers for checking files, splitting a bitmap width into bytes and padding text to a line
 * width. CheckFile and CheckFileFromUriString run the same checks in the same order and differ
 * only in how they build the File. alignLeftRight uses alignRight when both words do not fit on
 * one line. VERSION is concatenated once, when the class loads.
 */
package ibz.techconsulting.posprinterdriver.api;

import java.io.File;
import java.net.URI;

public class PosPrinterUtilities {
	//Intent constants
	public static final String INTENT_CATEGORY_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	public static final String INTENT_CATEGORY_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	public static final String INTENT_CATEGORY_PRINT_TEXT = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_TEXT";
	public static final String INTENT_CATEGORY_PRINT_TEXT_IMAGE = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_TEXT_IMAGE";
	public static final String INTENT_CATEGORY_PRINT_TEXT_IMAGE_TOP = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_TEXT_IMAGE_TOP";
	public static final String INTENT_CATEGORY_PRINT_IMAGE = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_IMAGE";
	public static final String INTENT_CATEGORY_IMAGE_SETTINGS = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_IMAGE_SETTINGS";
	public static final String INTENT_CATEGORY_CHARACTER_SETTINGS = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_CHARACTER_SETTINGS";
	public static final String INTENT_CATEGORY_DEVICE_SETTINGS = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_DEVICE_SETTINGS";
	public static final String INTENT_CATEGORY_INFO = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_INFO";

	public static final String INTENT_CATEGORY_PRINT_DATA = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_DATA";

	public static final String INTENT_CATEGORY_PRINT_DATA_IMAGE = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_DATA_IMAGE";
	public static final String INTENT_CATEGORY_PRINT_DATA_IMAGE_TOP = "ibz.techconsulting.usbposprinterdriver.category.INTENT_CATEGORY_PRINT_DATA_IMAGE_TOP";
	public static final String INTENT_EXTRA_PRINTABLE_DATA = "ibz.techconsulting.usbposprinterdriver.PRINTABLE_DATA";
	// File check and print result constants
	public static final int PRINTFILE_OK = 0;
	public static final int PRINTFILE_COMPLETED = 1;
	public static final int PRINTFILE_FILE_NOT_EXIST = 2;
	public static final int PRINTFILE_IS_DIRECTORY = 3;
	public static final int PRINTFILE_IO_EXCEPTION = 4;
	public static final int PRINTFILE_HIDDEN = 5;
	public static final int PRINTFILE_NOT_A_FILE = 6;
	public static final int PRINTFILE_BITMAP_TOO_BIG = 7;
	public static final int PRINTER_NOT_FOUND = 8;
	public static final int USB_DISABLED = 9;

	public static final int PICKFILE_RESULT_CODE = 3;
	public static final int PICKBITMAP_RESULT_CODE = 4;

	public static final int PRINTER_MAX_WIDTH = 300;
	//Constant for Version
	public static final String VERSION = Version._Library_Name() + " Ver. " + Version._Library_Version() + "." + Version._Library_Build();
	//Constructor
	public PosPrinterUtilities(){

	}// End Constructor

	/**
	 * The checks run in order, so a hidden directory reports PRINTFILE_IS_DIRECTORY. A path that
	 * does not exist fails isFile and reports PRINTFILE_NOT_A_FILE; PRINTFILE_FILE_NOT_EXIST is
	 * not returned here.
	 */
	public int CheckFile(String fName){

		File inFile = new File(fName);

		if(inFile.isDirectory()){
			
			return PRINTFILE_IS_DIRECTORY;
		}
		
		if(inFile.isHidden()){
			
			return PRINTFILE_HIDDEN;
		}
		
		if(!inFile.isFile()){
			
			return PRINTFILE_NOT_A_FILE;
		}
		
		return PRINTFILE_OK;
	}// End CheckFile

	public int CheckFileFromUriString(String fName){

		// URI.create throws IllegalArgumentException on a malformed string, and File(URI) throws
		// it for a URI that is not an absolute file: URI, so both reach the caller.
		File inFile = new File(URI.create(fName));

		if(inFile.isDirectory()){
			
			return PRINTFILE_IS_DIRECTORY;
		}
		
		if(inFile.isHidden()){
			
			return PRINTFILE_HIDDEN;
		}
		
		if(!inFile.isFile()){
			
			return PRINTFILE_NOT_A_FILE;
		}
		
		return PRINTFILE_OK;
	}// End CheckFileFromUriString
	
	public String getFilePathFromUri(String fName){

		// The same URI rules as in CheckFileFromUriString apply here.
		File inFile = new File(URI.create(fName));
		return inFile.getPath();
	}// End getFilePathFromUri
	
	public String getFileNameFromPathString(String fullFilePath){
		String fName = null;

		File inFile = new File(fullFilePath);
		// Returns null when the path does not exist; otherwise it returns only the last name
		// component.
		if (inFile.exists()) 
			fName = inFile.getName();
		return fName;
	}// End getFileNameFromPathString
	
	public int getBitmapWidthLSB(int width) {

		// Low byte of the width; for 300 (0x012C) this gives 0x2C, that is 44.
		return width & 0xFF;

	}

	public int getBitmapWidthMSB(int width) {

		// The shift moves the high byte down and the mask keeps 8 bits; for 300 this gives 1, and
		// 1*256+44 rebuilds 300.
		return (width >>> 8) & 0xFF;

	}
	
	//Function to centre the word in the middle of the line
	private String alignCenter(int maxLineChars, String inString){

		// Only left padding is added, using the floor of half the spare width: for 32 columns and
		// "TOTAL" that is (32-5)/2 = 13 spaces. Null and empty input give "", and text longer than
		// the line is returned unchanged.
		String temp_ = ""; //Dummy variable to build the string
		String s = ""; //Variable to return

		if(inString == null){
			s = temp_;
		}else if(inString.isEmpty()){
			s = temp_;
		}else if(maxLineChars > (inString.length() - 1)){

			int spaces = (maxLineChars - inString.length())/2;

			for(int j = 0; j < spaces; j++){

				temp_+= " ";
			}

			temp_ += inString;

			s = temp_;
		}else{

			s = inString;
		}

		return s;
	} // End function alignCenter
	

	private String truncateAfterLastChar(String inString, char c){

		String s;

		// The result excludes c itself: "receipt.txt" with '.' gives "receipt"; without c the
		// string is returned whole.
		int i_ = inString.lastIndexOf(c);

		if(i_ >= 0){

			s = inString.substring(0, inString.lastIndexOf(c)); //0 to index of c

		}else{

			s = inString;
		}
		return s;
	}// End truncateAfterLastChar

	//Function to put one word at the left and one at the right of the line
	private String alignLeftRight(int maxLineChars, String left, String right){
		// Both words must be non-null. For 32 columns, "Total" and "9.50" get 32-9 = 23 spaces,
		// filling the line exactly. A combined length equal to or above the width puts the right
		// word on its own right-aligned line.
		String s = "";

		if((left.length() + right.length()) < maxLineChars){
			int spaces = (maxLineChars - (left.length() + right.length()));

			s = left;

			for(int j = 0; j<spaces; j++){

				s += " ";
			}

			s += right;
		}
		else{		
			s = left + '\n' + alignRight(maxLineChars, right);
		}
		return s;
	}//End function alignLeftRight

	//Function to align right the word at end of the line
	private String alignRight(int maxLineChars, String inString){

		// Pads on the left so the text ends at column maxLineChars. Text as long as the line or
		// longer is returned unchanged, and null becomes "".
		String temp_ = ""; //Dummy variable to build the string
		String s = ""; //Variable to return

		if(inString == null){
			s = temp_;
		}else if(inString.isEmpty()){
			s = temp_;
		}else if(maxLineChars > inString.length()){

			int spaces = (maxLineChars - inString.length());

			for(int j = 0; j < spaces; j++){

				temp_+= " ";
			}

			temp_ += inString;

			s = temp_;
		}else{

			s = inString;
		}

		return s;
	}// End function alignRight
}
