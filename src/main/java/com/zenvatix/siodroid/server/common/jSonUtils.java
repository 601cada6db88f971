package com.zenvatix.siodroid.server.common;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class jSonUtils {

	// Appends the STX/ETX terminator to the message
	public static String ParseJson(String origen) {
		if (origen == null)
			return "\u0002\u0003";
		else
			return origen + "\u0002\u0003";
	}
	
	public static String NormalizeJSON(String org) {
		return pBasics.isNotNullAndEmpty(org)?org.replace("\"", "'"):org;
	}
	
	public static String GetJson (ContentValues r) {		
		StringBuilder json = new StringBuilder();

		int index = 0;
		for( Map.Entry<String, Object> TT : r.valueSet()) {
			if (!"Imagen".equals(TT.getKey())) {
				if (TT.getValue() == null) {
					json.append(String.format("\"%s\" : \"%s\"", TT.getKey(), "")); 
					if (index < r.size() - 1 && !(TT.getValue() instanceof byte[])) json.append(", ");
				} else {
					if (!(TT.getValue() instanceof byte[])) {
						json.append(String.format("\"%s\" : \"%s\"", TT.getKey(), NormalizeJSON(String.valueOf(TT.getValue())))); 
						if (index < r.size() - 1 && !(TT.getValue() instanceof byte[])) json.append(", ");						
					}
				}
			}
			
			index++;
		}

		String BEFORE = json.toString();
		try {
			if(BEFORE.substring(BEFORE.length()-2).equals(", ")) BEFORE = BEFORE.substring(0, BEFORE.length()-2);
		} catch (Exception e) {};
		
		return "{" + BEFORE + "}";
	}
	
	public static String GetJson (ContentValues r, String onlyField) {		
		StringBuilder json = new StringBuilder();
		
		int index = 0;
		for( Map.Entry<String, Object> TT : r.valueSet()) {
			if (!"Imagen".equals(TT.getKey())  && pBasics.isEquals(onlyField, TT.getKey())) {
				if (TT.getValue() == null) {					
				} else {
					if (!(TT.getValue() instanceof byte[])) {
						json.append(String.format("\"%s\"", NormalizeJSON(String.valueOf(TT.getValue()))));
					}
				}
			}
			
			index++;
		}
		
		String BEFORE = json.toString();
		try {
			if(BEFORE.substring(BEFORE.length()-2).equals(", ")) BEFORE = BEFORE.substring(0, BEFORE.length()-2);
		} catch (Exception e) {};
		
		return BEFORE;
	}
	
	public static boolean IsCodeInside(String codigo, String[] values) {
		if (values!=null) for (String v : values) {if (pBasics.isEquals(codigo, v)) return true;};			
		return false;
	}
	
	public static byte[] GetLowResImage(byte[] origin) {
		Bitmap _bitmap = pImage.GetImagefromBytesNew(origin);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] bitmapdata = bos.toByteArray();
		return bitmapdata;
	}
}
