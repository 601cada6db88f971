/*
 * Keeps a log of user actions in a file and reads it back as fixed-width text blocks.
 * AddSimpleEntry writes each entry through a java.util.logging FileHandler to a file under the
 * external storage root when it is mounted, or under the data directory otherwise. GetLogFilename
 * builds the same path, so the two block readers find what the writer produced. Each entry carries
 * the app version and the psCommon user code next to the entity and action, so psCommon.context
 * must be set before anything is logged. The size-limited writer holds the class lock, and both
 * writers also lock on the mLoggerFilename string.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class pLoggerSimple{

	private static final int MAX_FILE_SIZE = 1024 * 1024; // Log file will be maximum 1 MB. If this size is reached, a new file will be created overwritting the old one.

	/**
	 * Serves both as the log file name and as the lock object the two writers synchronize on, so
	 * it must keep referring to the same String instance.
	 */
	private static String mLoggerFilename = "loggersimple.log";

	/**
	 * Goes through the size-limited writer, so entries land in the file that GetLogFilename and
	 * the block readers use.
	 */
	public static void AddSimpleEntry(String entity,String action){
		mAddSimpleEntryLimitedSize(entity,action);
	}
	/**
	 * Appends one pipe-separated line to app-private storage as date|version padded to 12|user
	 * code padded to 6|entity padded to 50|action, which is a different place from the path
	 * GetLogFilename returns.
	 */
	private static void mAddSimpleEntry(String entity,String action){
		
		String filename = mLoggerFilename;
		
		try {
			synchronized(mLoggerFilename){
				
				FileOutputStream outputStream = psCommon.context.openFileOutput(filename, Context.MODE_APPEND);
				
				String string = getSpainFromDate(new Date()) + "|";
				string += fillString(GetVersion(),12) + "|";
				string += fillString(psCommon.mCodigoUsuario,6) + "|";
				string += fillString(entity,50) + "|";
				string += action;
				
				outputStream.write((string + "\n").getBytes());
				outputStream.close();
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * mAddSimpleEntryLimitedSize builds the identical path inline, so the two must be changed
	 * together.
	 */
	public static String GetLogFilename() {
		String filename = mLoggerFilename;
		String path = "";
		if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = Environment.getDataDirectory().getAbsolutePath();
		}

		return (path + "/Android/data/com.zenvatix.siodroid/" + filename);

	}
	
	/**
	 * Reads the whole log as UTF-8 and cuts it into strings of exactly 128 characters, padding the
	 * last with spaces; a missing or empty file yields an empty list. Example: 300 single-byte
	 * characters give blocks of 128, 128 and 44 characters plus 84 spaces.
	 */
	public static ArrayList<String> GetLogContentIn128BytesBlocks() {

		ArrayList<String> DATA = new ArrayList<String>();

		String filename = GetLogFilename();

		File file;
		long dataSize;
		InputStream myInput;
		try {
			file = new File(filename);
			// File.length returns 0 for a file that does not exist, so this check also covers a
			// missing log.
			dataSize = file.length();
			if(dataSize <= 0) return DATA;
			myInput = new FileInputStream(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return DATA;
		}

		try
		{
			String UTF8 = "UTF-8";
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInput, UTF8));


			String VALOR = "";
			char[] buffer = new char[1];
			// Reads one character per step; dataSize only bounds the loop, and reaching EOF
			// normally ends it first.
			for(int i=0;i<dataSize;i++){
				// Multi-byte characters make the file hold fewer chars than bytes
				if(reader.read(buffer,0,1) < 0) break;
				VALOR += String.valueOf(buffer);
				if(VALOR.length() >= 128) {
					DATA.add(VALOR);
					VALOR = "";
				}
			}

			// Padding keeps every block the same width; a file that ends exactly on a block
			// boundary adds no padded block.
			if(VALOR.length() > 0) {
				while (VALOR.length() < 128) VALOR += " ";
				DATA.add(VALOR);
			}

			if(myInput == null) return DATA;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return DATA;
		}catch (IOException e) {
			e.printStackTrace();
			return DATA;
		}

		try {
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return DATA;
	}

	/**
	 * Gives the same output as the 128-character reader but 64 characters wide, and fills a char
	 * buffer with bulk reads. Example: 150 characters give two full blocks and a third of 22
	 * characters plus 42 spaces.
	 */
	public static ArrayList<String> GetLogContentIn64BytesBlocks() {

		ArrayList<String> DATA = new ArrayList<String>();

		String filename = GetLogFilename();

		File file;
		long dataSize;
		InputStream myInput;
		try {
			file = new File(filename);
			dataSize = file.length();
			if(dataSize <= 0) return DATA;
			myInput = new FileInputStream(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return DATA;
		}

		try
		{
			String UTF8 = "UTF-8";
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInput, UTF8));


			char[] buffer = new char[64];
			int count = 0;
			int n;
			// read may return fewer characters than asked, so count tracks how full the buffer is
			// and the next read continues at that offset; -1 at EOF ends the loop.
			while((n = reader.read(buffer,count,64-count)) > 0) {
				count += n;
				if(count == 64) {
					// String.valueOf copies the buffer, so it can be reused for the next block.
					DATA.add(String.valueOf(buffer));
					count = 0;
				}
			}
			if(count > 0) {
				String VALOR = String.valueOf(buffer,0,count);
				while (VALOR.length() < 64) VALOR += " ";
				DATA.add(VALOR);
			}

			if(myInput == null) return DATA;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return DATA;
		}catch (IOException e) {
			e.printStackTrace();
			return DATA;
		}

		try {
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return DATA;
	}
	
	/**
	 * Each call opens a fresh FileHandler in append mode, publishes one record and closes it,
	 * which releases the handler's file lock so the next call can reopen the same file.
	 */
	private static synchronized void mAddSimpleEntryLimitedSize(String entity,String action){
		
		String filename = mLoggerFilename;
		String path = "";
		
		if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = Environment.getDataDirectory().getAbsolutePath();
		}
		
		String filenamefull = path + "/Android/data/com.zenvatix.siodroid/" + filename;
		
		FileHandler fh = null;
		try {
			// If the handler cannot be created, fh stays null and the entry is dropped after the
			// stack trace.
			fh = new FileHandler(filenamefull,MAX_FILE_SIZE,1,true);
			
			fh.setFormatter(new SimpleFormatter());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		String string = "";
		// Escribir en el log
		try {
			synchronized(mLoggerFilename){
				if(fh != null){
					// The message holds only the entity and action; SimpleFormatter adds the
					// timestamp, the source class and method (the version and padded user code set
					// below) and the level.
					string = string + fillString(entity,50) + "|";
					string = string + action;
					string = string + "\n";
					LogRecord LR = new LogRecord(Level.INFO,string);
					LR.setSourceClassName("SIODROID " + GetVersion());
					LR.setSourceMethodName("USER: " + fillString(psCommon.mCodigoUsuario,6));
					fh.publish(LR);
				    fh.close();
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Forces a string to exactly maxlen characters: cut when it is longer, right-padded with
	 * spaces when it is shorter, and all spaces when pBasics.isNotNullAndEmpty rejects it.
	 * Example: ("ABC", 6) gives "ABC   " and ("ABCDEFGH", 6) gives "ABCDEF".
	 */
	private static String fillString(String cadena,int maxlen){
		String temporal = "";
		if(pBasics.isNotNullAndEmpty(cadena)) temporal = cadena;
		if(temporal.length() > maxlen) temporal = temporal.substring(0, maxlen);
		while(temporal.length()<maxlen)
			temporal += " ";
		return temporal;
	}

	/**
	 * Formats as dd/MM/yyyy HH:mm:ss with a 24-hour clock, and a null date gives an empty string;
	 * a new formatter per call means no SimpleDateFormat is shared between threads.
	 */
	private static String getSpainFromDate(Date date) {
		String resultado = "";
		if (date != null) {
			SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(date));
			resultado = nowYYYYMMDD.toString();
		}
		return resultado;
	}
	
	/**
	 * Reads the running package's versionName through psCommon.context, returning an empty string
	 * if the package lookup fails.
	 */
	private static String GetVersion(){
		PackageManager PM=psCommon.context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = PM.getPackageInfo(psCommon.context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		return pInfo.versionName;
	}
	
	/**
	 * Appends one [key:value] pair per entry in valueSet iteration order, using each value's
	 * toString, and skips null values as well. Example: code=A1 and qty=3 give [code:A1][qty:3],
	 * and an empty ContentValues gives an empty string.
	 */
	public static String ConvertContentValues(ContentValues CV){
		String resultado = "";
		
		Set<Map.Entry<String, Object>> s = CV.valueSet();
	     Iterator<Map.Entry<String, Object>> itr = s.iterator();
	     while(itr.hasNext())
	     {
	          Map.Entry<String, Object> me = itr.next();
	          // Binary values are left out of the text
	          if(me.getValue() != null && !pBasics.isEquals(me.getValue().getClass().getSimpleName(), "byte[]")){
	        	  resultado += "[" + me.getKey() + ":" + me.getValue() + "]";
	          }
	     }
	     
		return resultado;
	}
	
	/**
	 * Produces Keys: [KEYS] Values: [v1; v2; ], with every value, the last one included, followed
	 * by "; ". An empty array gives Values: [], and VALUES itself must not be null because it is
	 * iterated directly.
	 */
	public static String ConvertKeys(String KEYS,String[] VALUES){
		String resultado = "";
		resultado += "Keys: [" + KEYS + "]";
		resultado += " Values: [";
		for(String i : VALUES){
			resultado += i + "; ";
		}
		resultado += "]";
		return resultado;
	}
}
