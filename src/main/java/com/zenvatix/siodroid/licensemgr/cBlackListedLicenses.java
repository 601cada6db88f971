/*
 * Checks whether a license string appears in the bundled blacklist asset by reading it line by
 * line. A line matches when its trimmed text contains the license as a substring. If the asset
 * cannot be opened or read, the result is Correct rather than BlackListed.
 */
package com.zenvatix.siodroid.licensemgr;

import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class cBlackListedLicenses {

	public enum LicenseStatus {
	    BlackListed,
	    Correct
	}
	
	/**
	 * Because contains is used, a license that is only part of a longer listed entry is also
	 * reported as BlackListed.
	 */
	public static LicenseStatus getLicenseStatus(String license) {
		final InputStream myInput;
		try {
			myInput = cMain.context.getAssets().open("black_list_licenses.csv");
		} catch (IOException e) {
			return LicenseStatus.Correct;
		}
		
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
					return LicenseStatus.BlackListed;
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
		
		return LicenseStatus.Correct;
	}
	
}
