/*
 * Classifies a motherboard serial by looking it up in two bundled asset lists. The demo list is
 * searched first, and a match there returns CorrectDEMO. Otherwise the regular list gives Correct
 * or NotListed. Only the regular-list result is cached in a static field, so later calls return it
 * at once without reading assets, whatever license they pass. Demo matches and failures to open an
 * asset are never cached.
 */
package com.zenvatix.siodroid.licensemgr;

import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class cCHD6800Licenses {

	public enum MotherboardStatus {
	    NotListed,
	    Correct,
	    CorrectDEMO
	}
	
	/**
	 * Null means nothing is cached yet; it is set only after the regular list has been searched,
	 * and then it is never cleared.
	 */
	private static MotherboardStatus LAST_MOTHERBOARD_STATUS = null;
	
	public static MotherboardStatus getMotherboardStatus(String license) {
		if (LAST_MOTHERBOARD_STATUS != null) {
			return LAST_MOTHERBOARD_STATUS;
		} else {
			InputStream myInput;
			try {
				myInput = cMain.context.getAssets().open("CL-680-demoserials.csv");
			} catch (IOException e) {
				return MotherboardStatus.NotListed;
			}

			MotherboardStatus MS = getMotherboardStatus(license, myInput);
			if (MS==MotherboardStatus.Correct) {
				return MotherboardStatus.CorrectDEMO;
			} else {
				try {
					myInput = cMain.context.getAssets().open("CL-680-serials.csv");
				} catch (IOException e) {
					return MotherboardStatus.NotListed;
				}

				LAST_MOTHERBOARD_STATUS = getMotherboardStatus(license, myInput);
				return LAST_MOTHERBOARD_STATUS;
			}
		}
	}
	
	/**
	 * Returns Correct when any trimmed line contains the license as a substring, otherwise
	 * NotListed, including when reading fails. The stream is closed on both paths, so each call
	 * needs a freshly opened asset stream.
	 */
	private static MotherboardStatus getMotherboardStatus(String license, final InputStream myInput){
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInput, "UTF-8"));
			String line;
			while ((line = reader.readLine())!=null) {
				if (line != null && line.trim().contains(license)) {
					try {
						myInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return MotherboardStatus.Correct;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return MotherboardStatus.NotListed;
	}
	
}
