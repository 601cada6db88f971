/*
 * Keeps printer formatting, bitmap and connection settings as public fields that mirror keys in
 * one SharedPreferences store. Both constructors bind the store and then call LoadSettings, so
 * every field starts from its stored value or a built-in default. Each setting has a pair of
 * methods. The one-argument form assigns the field and then commits that single key through
 * UpdateSettings(String). The no-argument form commits whatever the field currently holds, so a
 * caller can assign the public field directly and then persist it. UpdateSettings() writes every
 * field in one edit and one commit.
 */
package ibz.techconsulting.posprinterdriver.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Class is used to process the Printer Shared Preference settings.
 */

public class PrinterConfiguration extends Activity {

	/**
	 * Only a key equal to this string makes setUsbDeviceProfileKey(int, int, String) store the
	 * IDs. Because the field is public and not final, reassigning it changes which key is
	 * accepted.
	 */
	public static String USB_HARDWARE_POS_PRINTER = "POS";	//This string is for use as the USB profile key string
	
	public static String PRINTER_SETTING = "USBPrinter";
	/**
	 * Private preference key names, one per formatting field. UpdateSettings(String) dispatches on
	 * these same strings, so each must stay distinct; two equal keys would write both fields under
	 * one key in a single edit.
	 */
	private static String PARM_BOLD = "setBold";
	private static String PARM_REVERSE = "setReverse";
	private static String PARM_UNDERLINE = "setUnderline";
	private static String PARM_DOUBLESTRIKE = "setDoubleStrike";
	private static String PARM_UPSIDEDOWN = "setUpsideDown";
	private static String PARM_ROTATE = "setRotation";
	private static String PARM_TYPEFACE = "setTypeFace";
	private static String PARM_BOUNDARY_H = "setBoundaryHeight";
	private static String PARM_BOUNDARY_W = "setBoundaryWidth";
	private static String PARM_DENSITY = "setDensity";
	private static String PARM_BMP_WIDTH = "setBmpWidth";
	private static String PARM_BMP_HEIGHT = "setBmpHeight";
	private static String PARM_BMP_SCALE_W = "setBmpScaleWidth";
	private static String PARM_BMP_SCALE_H = "setBmpScaleHeight";
	private static String PARM_BMP_SOURCE_SCALING = "setBmpSourceScaling";
	private static String PARM_BMP_THRESHOLD = "setBmpThreshold";
	private static String PARM_PRINTER_WIDTH = "setPrinterWidth";
	private static String PARM_D_END_PARAGRAPH = "setDotsEndParagraph";
	private static String PARM_D_LINE_SPACING = "setDotsLineSpacing";
	private static String PARM_LINE_SPACING = "setLineSpacing";
	private static String PARM_D_CHAR_SPACING = "setDotsCharSpacing";
	private static String PARM_D_LEFT_INDENT = "setDotsLeftIndent";
	private static String PARM_ADD_CRLF = "setNewLine";
	
	/**
	 * Public keys, so callers can pass them straight to UpdateSettings(String). They are also the
	 * names the values are stored under.
	 */
	public static String PARAM_PRINTERNAME = "printerName";
	public static String PARAM_PRINTERADDRESS = "printerAddress";
	public static String PARAM_USB_VENDOR = "VendorID";
	public static String PARAM_USB_PRODUCT = "ProductID";
	public static String PARAM_FILENAME = "fileName";
	public static String PARAM_BITMAP = "bitmap";
	public static String PARAM_BITMAP_TOP = "bitmapTop";
	public static String PARAM_BITMAP_BOTTOM = "bitmapBottom";
	
		
	/**
	 * Backing store, bound once in a constructor. Every load and commit in this class goes through
	 * it.
	 */
	private SharedPreferences printerPref;

	public boolean isBold;
	public boolean isReverse;
	public boolean isUnderline;
	public boolean isDoubleStrike;
	public boolean isUpsideDown;
	public boolean isRotate;
	public int typeface;
	public int boundaryHeight;
	public int boundaryWidth;
	/**
	 * Defaults to 203 when no value is stored. bmpSourceScaling also falls back to this loaded
	 * value.
	 */
	public int dpiDensity;
	public int bmpOriginalWidth;	//custom bitmap object attributes
	public int bmpOriginalHeight;
	public int bmpScaledWidth;
	public int bmpScaledHeight;
	public int bmpSourceScaling;
	/**
	 * Defaults to 0x7F when no value is stored.
	 */
	public int bmpThreshold;		//BLACK/WHITE threshold setting
	/**
	 * Defaults to 575 when no value is stored.
	 */
	public int printerWidth;
	public int dotsEndParagraph;
	public int dotsLineSpacing;
	public int lineSpacing;
	public int dotsCharSpacing;
	public int dotsLeftIndent;
	public boolean isNewLine;
	
	//printer specific parameters:
	public String btPrinterName;
	/**
	 * Loads as null when no value is stored, while fullFileName and fullBitmap load as an empty
	 * string.
	 */
	public String btPrinterAddress;
	public String fullFileName;
	public String fullBitmap;
	public boolean bmpPrintTop;
	public boolean bmpPrintBottom;
	/**
	 * This initializer is always overwritten, because both constructors run LoadSettings, which
	 * reads the key with a default of 0.
	 */
	public int vendorId = 0x0000;
	public int productId = 0x0000;
	
	
	/**
	 * Wraps an existing store and loads all fields from it at once. A null store fails inside
	 * LoadSettings.
	 */
	public PrinterConfiguration(SharedPreferences printerPref){
		this.printerPref = printerPref;
		LoadSettings();
	}
	
	/**
	 * Opens a private preferences file under the given name, creating it if needed, and then loads
	 * all fields from it.
	 */
	public PrinterConfiguration(Context context, String prefsFilePath){
		this.printerPref = context.getSharedPreferences(prefsFilePath,Context.MODE_PRIVATE);
		LoadSettings();
	}
	
	/**
	 * Stores the IDs only when key matches USB_HARDWARE_POS_PRINTER exactly under contentEquals.
	 * Any other key leaves both fields and the store unchanged, and a null key throws. For
	 * example, (0x0416, 0x5011, "POS") sets both fields and then commits them.
	 */
	public void setUsbDeviceProfileKey(int vid, int pid, String key){				//for USB POS printers, stores the VendorID and ProductID values
		if(key.contentEquals(USB_HARDWARE_POS_PRINTER)){
			vendorId = vid;
			productId = pid;
			setUsbDeviceProfileKey();
		}
	}
	
	/**
	 * Persists the current vendorId and productId as two separate single-key commits. Between the
	 * two commits, the store can hold a new vendor with the old product.
	 */
	public void setUsbDeviceProfileKey(){
		
		UpdateSettings(PARAM_USB_VENDOR);
		UpdateSettings(PARAM_USB_PRODUCT);
	}
	
	/**
	 * Overwrites every field from the store, so any field change that was not committed is lost.
	 * Keys that were never written yield the defaults given here.
	 */
	public void LoadSettings(){
		isBold = printerPref.getBoolean(PARM_BOLD, false);
		isReverse = printerPref.getBoolean(PARM_REVERSE, false);
		isUnderline = printerPref.getBoolean(PARM_UNDERLINE, false);
		isUpsideDown = printerPref.getBoolean(PARM_UPSIDEDOWN, false);
		isRotate = printerPref.getBoolean(PARM_ROTATE, false);
		isDoubleStrike = printerPref.getBoolean(PARM_DOUBLESTRIKE, false);
		typeface = printerPref.getInt(PARM_TYPEFACE, 0);
		boundaryHeight = printerPref.getInt(PARM_BOUNDARY_H, 0);
		boundaryWidth = printerPref.getInt(PARM_BOUNDARY_W, 0);
		dpiDensity = printerPref.getInt(PARM_DENSITY, 203);
		bmpOriginalWidth = printerPref.getInt(PARM_BMP_WIDTH, 0);
		bmpOriginalHeight = printerPref.getInt(PARM_BMP_HEIGHT, 0);
		bmpScaledWidth = printerPref.getInt(PARM_BMP_SCALE_W, 0);
		bmpScaledHeight = printerPref.getInt(PARM_BMP_SCALE_H, 0);
		// Must come after the dpiDensity read, because its default is the density just loaded.
		// With nothing stored, both fields end up as 203. Once a value is stored for this key,
		// later density changes no longer affect it.
		bmpSourceScaling = printerPref.getInt(PARM_BMP_SOURCE_SCALING, dpiDensity);
		bmpThreshold = printerPref.getInt(PARM_BMP_THRESHOLD, 0x7F);
		printerWidth = printerPref.getInt(PARM_PRINTER_WIDTH, 575);
		dotsEndParagraph = printerPref.getInt(PARM_D_END_PARAGRAPH, 0);
		dotsLineSpacing = printerPref.getInt(PARM_D_LINE_SPACING, 0);
		lineSpacing = printerPref.getInt(PARM_LINE_SPACING, 0);
		dotsCharSpacing = printerPref.getInt(PARM_D_CHAR_SPACING, 0);
		dotsLeftIndent = printerPref.getInt(PARM_D_LEFT_INDENT, 0);
		isNewLine = printerPref.getBoolean(PARM_ADD_CRLF, false);
		btPrinterName = printerPref.getString(PARAM_PRINTERNAME, null);
		btPrinterAddress = printerPref.getString(PARAM_PRINTERADDRESS, null);
		fullFileName = printerPref.getString(PARAM_FILENAME, "");
		fullBitmap = printerPref.getString(PARAM_BITMAP, "");
		bmpPrintTop = printerPref.getBoolean(PARAM_BITMAP_TOP, false);
		bmpPrintBottom = printerPref.getBoolean(PARAM_BITMAP_BOTTOM, false);
		vendorId = printerPref.getInt(PARAM_USB_VENDOR, 0);
		productId = printerPref.getInt(PARAM_USB_PRODUCT, 0);
		
	}
	
	/**
	 * Persists only the field whose key equals param. The checks are independent ifs rather than
	 * else-ifs, so every comparison runs, but distinct keys mean at most one put happens. An
	 * unrecognised param commits an empty edit and changes nothing, and a null param throws. For
	 * example, UpdateSettings("setBold") writes isBold under "setBold".
	 */
	public void UpdateSettings(String param){
		Editor editor = printerPref.edit();
		
		if(param.contentEquals(PARM_BOLD))
			editor.putBoolean(param, isBold);
		if(param.contentEquals(PARM_REVERSE))
			editor.putBoolean(param, isReverse);
		if(param.contentEquals(PARM_UNDERLINE))
			editor.putBoolean(param, isUnderline);
		if(param.contentEquals(PARM_DOUBLESTRIKE))
			editor.putBoolean(param, isDoubleStrike);
		if(param.contentEquals(PARM_UPSIDEDOWN))
			editor.putBoolean(param, isUpsideDown);
		if(param.contentEquals(PARM_ROTATE))
			editor.putBoolean(param, isRotate);
		if(param.contentEquals(PARM_TYPEFACE))
			editor.putInt(param, typeface);
		if(param.contentEquals(PARM_BOUNDARY_H))
			editor.putInt(param, boundaryHeight);
		if(param.contentEquals(PARM_BOUNDARY_W))
			editor.putInt(param, boundaryWidth);
		if(param.contentEquals(PARM_DENSITY))
			editor.putInt(param, dpiDensity);
		if(param.contentEquals(PARM_BMP_WIDTH))
			editor.putInt(param, bmpOriginalWidth);
		if(param.contentEquals(PARM_BMP_HEIGHT))
			editor.putInt(param, bmpOriginalHeight);
		if(param.contentEquals(PARM_BMP_SCALE_W))
			editor.putInt(param, bmpScaledWidth);
		if(param.contentEquals(PARM_BMP_SCALE_H))
			editor.putInt(param, bmpScaledHeight);
		if(param.contentEquals(PARM_BMP_SOURCE_SCALING))
			editor.putInt(param, bmpSourceScaling);
		if(param.contentEquals(PARM_BMP_THRESHOLD))
			editor.putInt(param, bmpThreshold);
		if(param.contentEquals(PARM_PRINTER_WIDTH))
			editor.putInt(param, printerWidth);
		if(param.contentEquals(PARM_D_END_PARAGRAPH))
			editor.putInt(param, dotsEndParagraph);
		if(param.contentEquals(PARM_D_LINE_SPACING))
			editor.putInt(param, dotsLineSpacing);
		if(param.contentEquals(PARM_LINE_SPACING))
			editor.putInt(param, lineSpacing);
		if(param.contentEquals(PARM_D_CHAR_SPACING))
			editor.putInt(param, dotsCharSpacing);
		if(param.contentEquals(PARM_D_LEFT_INDENT))
			editor.putInt(param, dotsLeftIndent);
		if(param.contentEquals(PARM_ADD_CRLF))
			editor.putBoolean(param, isNewLine);
		// SharedPreferences treats a null string here as removing the key. LoadSettings then reads
		// it back as its null default.
		if(param.contentEquals(PARAM_PRINTERNAME))
			editor.putString(param, btPrinterName);
		if(param.contentEquals(PARAM_PRINTERADDRESS))
			editor.putString(param, btPrinterAddress);
		// Storing an empty string keeps the key present, and it reads back as the same empty
		// string that is the load default.
		if(param.contentEquals(PARAM_FILENAME))
			editor.putString(param, fullFileName);
		if(param.contentEquals(PARAM_BITMAP))
			editor.putString(param, fullBitmap);
		if(param.contentEquals(PARAM_BITMAP_TOP))
			editor.putBoolean(param, bmpPrintTop);
		if(param.contentEquals(PARAM_BITMAP_BOTTOM))
			editor.putBoolean(param, bmpPrintBottom);		
		if(param.contentEquals(PARAM_USB_VENDOR))
			editor.putInt(param, vendorId);	
		if(param.contentEquals(PARAM_USB_PRODUCT))
			editor.putInt(param, productId);	
		
		
		// commit writes synchronously and returns whether the write succeeded. That result is
		// discarded, so a failed write goes unnoticed and the fields still hold the new values.
		editor.commit();
	}
	
	/**
	 * Writes every field in one edit, so the store sees all values together in a single commit
	 * rather than one commit per key. Use it after assigning several public fields directly.
	 */
	public void UpdateSettings(){
		Editor editor = printerPref.edit();

			editor.putBoolean(PARM_BOLD, isBold);
			editor.putBoolean(PARM_REVERSE, isReverse);
			editor.putBoolean(PARM_UNDERLINE, isUnderline);
			editor.putBoolean(PARM_DOUBLESTRIKE, isDoubleStrike);
			editor.putBoolean(PARM_UPSIDEDOWN, isUpsideDown);
			editor.putBoolean(PARM_ROTATE, isRotate);
			editor.putInt(PARM_TYPEFACE, typeface);
			editor.putInt(PARM_BOUNDARY_H, boundaryHeight);
			editor.putInt(PARM_BOUNDARY_W, boundaryWidth);
			editor.putInt(PARM_DENSITY, dpiDensity);
			editor.putInt(PARM_BMP_WIDTH, bmpOriginalWidth);
			editor.putInt(PARM_BMP_HEIGHT, bmpOriginalHeight);
			editor.putInt(PARM_BMP_SCALE_W, bmpScaledWidth);
			editor.putInt(PARM_BMP_SCALE_H, bmpScaledHeight);
			editor.putInt(PARM_BMP_SOURCE_SCALING, bmpSourceScaling);
			editor.putInt(PARM_BMP_THRESHOLD, bmpThreshold);
			editor.putInt(PARM_PRINTER_WIDTH, printerWidth);
			editor.putInt(PARM_D_END_PARAGRAPH, dotsEndParagraph);
			editor.putInt(PARM_D_LINE_SPACING, dotsLineSpacing);
			editor.putInt(PARM_LINE_SPACING, lineSpacing);
			editor.putInt(PARM_D_CHAR_SPACING, dotsCharSpacing);
			editor.putInt(PARM_D_LEFT_INDENT, dotsLeftIndent);
			editor.putBoolean(PARM_ADD_CRLF, isNewLine);
			editor.putString(PARAM_PRINTERNAME, btPrinterName);
			editor.putString(PARAM_PRINTERADDRESS, btPrinterAddress);
			editor.putString(PARAM_FILENAME, fullFileName);
			editor.putString(PARAM_BITMAP, fullBitmap);
			editor.putBoolean(PARAM_BITMAP_TOP, bmpPrintTop);
			editor.putBoolean(PARAM_BITMAP_BOTTOM, bmpPrintBottom);		
			editor.putInt(PARAM_USB_VENDOR, vendorId);	
			editor.putInt(PARAM_USB_PRODUCT, productId);		
			
			editor.commit();
	}
	
	/**
	 * Assigns and immediately commits this one key. The no-argument overload below commits the
	 * field's current value without changing it.
	 */
	public void isBold(boolean data){
		isBold = data;
		UpdateSettings(PARM_BOLD);
	}
	/**
	 * Persists a value that was set through the public field. Without this call, the change lives
	 * only in memory and is lost on the next LoadSettings.
	 */
	public void isBold(){
		UpdateSettings(PARM_BOLD);
	}
	public void isReverse(boolean data){
		isReverse = data;
		UpdateSettings(PARM_REVERSE);
	}
	public void isReverse(){
		UpdateSettings(PARM_REVERSE);
	}
	public void isUnderline(boolean data){
		isUnderline = data;
		UpdateSettings(PARM_UNDERLINE);
	}
	public void isUnderline(){
		UpdateSettings(PARM_UNDERLINE);
	}
	public void isDoubleStrike(boolean data){
		isDoubleStrike = data;
		UpdateSettings(PARM_DOUBLESTRIKE);
	}
	public void isDoubleStrike(){
		UpdateSettings(PARM_DOUBLESTRIKE);
	}
	public void isUpsideDown(boolean data){
		isUpsideDown = data;
		UpdateSettings(PARM_UPSIDEDOWN);
	}
	public void isUpsideDown(){
		UpdateSettings(PARM_UPSIDEDOWN);
	}
	public void isRotate(boolean data){
		isRotate = data;
		UpdateSettings(PARM_ROTATE);
	}
	public void isRotate(){
		UpdateSettings(PARM_ROTATE);
	}
	/**
	 * Stores the integer exactly as given. No range is enforced here or in UpdateSettings.
	 */
	public void typeface(int data){
		typeface = data;
		UpdateSettings(PARM_TYPEFACE);
	}
	public void typeface(){
		UpdateSettings(PARM_TYPEFACE);
	}
	public void boundaryHeight(int data){
		boundaryHeight = data;
		UpdateSettings(PARM_BOUNDARY_H);
	}
	public void boundaryHeight(){
		UpdateSettings(PARM_BOUNDARY_H);
	}
	public void boundaryWidth(int data){
		boundaryWidth = data;
		UpdateSettings(PARM_BOUNDARY_W);
	}
	public void boundaryWidth(){
		UpdateSettings(PARM_BOUNDARY_W);
	}
	/**
	 * Changing the density does not update bmpSourceScaling. That field follows the density only
	 * as a load default, and only while its own key is absent.
	 */
	public void dpiDensity(int data){
		dpiDensity = data;
		UpdateSettings(PARM_DENSITY);
	}
	public void dpiDensity(){
		UpdateSettings(PARM_DENSITY);
	}
	public void bmpOriginalWidth(int data){
		bmpOriginalWidth = data;
		UpdateSettings(PARM_BMP_WIDTH);
	}
	public void bmpOriginalWidth(){
		UpdateSettings(PARM_BMP_WIDTH);
	}
	public void bmpOriginalHeight(int data){
		bmpOriginalHeight = data;
		UpdateSettings(PARM_BMP_HEIGHT);
	}
	public void bmpOriginalHeight(){
		UpdateSettings(PARM_BMP_HEIGHT);
	}
	public void bmpScaledWidth(int data){
		bmpScaledWidth = data;
		UpdateSettings(PARM_BMP_SCALE_W);
	}
	public void bmpScaledWidth(){
		UpdateSettings(PARM_BMP_SCALE_W);
	}
	public void bmpScaledHeight(int data){
		bmpScaledHeight = data;
		UpdateSettings(PARM_BMP_SCALE_H);
	}
	public void bmpScaledHeight(){
		UpdateSettings(PARM_BMP_SCALE_H);
	}
	
	/**
	 * Once committed, this value replaces the density-based default on every later load.
	 */
	public void bmpSourceScaling(int data){
		bmpSourceScaling = data;
		UpdateSettings(PARM_BMP_SOURCE_SCALING);
	}
	public void bmpSourceScaling(){
		UpdateSettings(PARM_BMP_SOURCE_SCALING);
	}
	
	/**
	 * Stores the threshold exactly as given, with no bounds check. LoadSettings supplies 0x7F only
	 * when the key is absent.
	 */
	public void bmpThreshold(int data){
		bmpThreshold = data;
		UpdateSettings(PARM_BMP_THRESHOLD);
	}
	public void bmpThreshold(){
		UpdateSettings(PARM_BMP_THRESHOLD);
	}
	
	/**
	 * Stores the width exactly as given. LoadSettings falls back to 575 only when the key is
	 * absent.
	 */
	public void printerWidth(int data){
		printerWidth = data;
		UpdateSettings(PARM_PRINTER_WIDTH);
	}
	public void printerWidth(){
		UpdateSettings(PARM_PRINTER_WIDTH);
	}
	
	public void dotsEndParagraph(int data){
		dotsEndParagraph = data;
		UpdateSettings(PARM_D_END_PARAGRAPH);
	}
	public void dotsEndParagraph(){
		UpdateSettings(PARM_D_END_PARAGRAPH);
	}
	
	public void dotsLineSpacing(int data){
		dotsLineSpacing = data;
		UpdateSettings(PARM_D_LINE_SPACING);
	}
	public void dotsLineSpacing(){
		UpdateSettings(PARM_D_LINE_SPACING);
	}
	
	public void lineSpacing(int data){
		lineSpacing = data;
		UpdateSettings(PARM_LINE_SPACING);
	}
	public void lineSpacing(){
		UpdateSettings(PARM_LINE_SPACING);
	}
	
	public void dotsCharSpacing(int data){
		dotsCharSpacing = data;
		UpdateSettings(PARM_D_CHAR_SPACING);
	}
	public void dotsCharSpacing(){
		UpdateSettings(PARM_D_CHAR_SPACING);
	}
	
	public void dotsLeftIndent(int data){
		dotsLeftIndent = data;
		UpdateSettings(PARM_D_LEFT_INDENT);
	}
	public void dotsLeftIndent(){
		UpdateSettings(PARM_D_LEFT_INDENT);
	}
	
	/**
	 * Persists the isNewLine flag under the "setNewLine" key.
	 */
	public void isNewLine(boolean data){
		isNewLine = data;
		UpdateSettings(PARM_ADD_CRLF);
	}
	public void isNewLine(){
		UpdateSettings(PARM_ADD_CRLF);
	}
	
    //printer specific parameters:
	public void btPrinterName(String data){
		// Passing null removes the stored name, so a later LoadSettings reads it back as null.
		btPrinterName = data;
		UpdateSettings(PARAM_PRINTERNAME);
	}
	public void btPrinterName(){
		UpdateSettings(PARAM_PRINTERNAME);
	}
	
	/**
	 * Passing null removes the stored address, so a later LoadSettings reads it back as null.
	 */
	public void btPrinterAddress(String data){
		btPrinterAddress = data;
		UpdateSettings(PARAM_PRINTERADDRESS);
	}
	public void btPrinterAddress(){
		UpdateSettings(PARAM_PRINTERADDRESS);
	}
	
	/**
	 * The value is stored as given; nothing here checks that the named file exists.
	 */
	public void fullFileName(String data){
		fullFileName = data;
		UpdateSettings(PARAM_FILENAME);
	}
	public void fullFileName(){
		UpdateSettings(PARAM_FILENAME);
	}
	
	/**
	 * Stored as a plain string, like fullFileName. A later load returns an empty string only when
	 * the key was never written or was removed.
	 */
	public void fullBitmap(String data){
		fullBitmap = data;
		UpdateSettings(PARAM_BITMAP);
	}
	public void fullBitmap(){
		UpdateSettings(PARAM_BITMAP);
	}
	
	/**
	 * bmpPrintTop and bmpPrintBottom are independent flags, each committed under its own key. Both
	 * load as false by default.
	 */
	public void bmpPrintTop(boolean data){
		bmpPrintTop = data;
		UpdateSettings(PARAM_BITMAP_TOP);
	}
	public void bmpPrintTop(){
		UpdateSettings(PARAM_BITMAP_TOP);
	}
	
	/**
	 * Commits only the bottom flag, so the stored top flag is left as it was.
	 */
	public void bmpPrintBottom(boolean data){
		bmpPrintBottom = data;
		UpdateSettings(PARAM_BITMAP_BOTTOM);
	}
	public void bmpPrintBottom(){
		UpdateSettings(PARAM_BITMAP_BOTTOM);
	}
}
