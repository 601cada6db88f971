/*
 * Rewrites fixed label texts inside a string according to a region code. It uses a static list of
 * per-region substitution tables, which Initialize fills and FindEntry applies in list order.
 */
package com.zenvatix.siobase.common;

import java.util.ArrayList;
import java.util.HashMap;

public class pRegionDictionarys {
	private static ArrayList<pRegionDictionary> dictionaries = new ArrayList<pRegionDictionary>();
	
	//Sustituciones de texto por código de región
	public static void Initialize(){
		// Each call appends another full set of tables; nothing clears the list.
		pRegionDictionary pRD;
		
		pRD = new pRegionDictionary();
		pRD.region = "17";
			pRD.translations.put("SIRET:", "TVA:");
		dictionaries.add(pRD);
		
		pRD = new pRegionDictionary();
		pRD.region = "26";
			pRD.translations.put("VAT:", "GST:");
		dictionaries.add(pRD);
		
		pRD = new pRegionDictionary();
		pRD.region = "25";
			pRD.translations.put("NIF", "RTN");
		dictionaries.add(pRD);
		
		pRD = new pRegionDictionary();
		pRD.region = "10";
			pRD.translations.put("VAT:", "ABN:");
			pRD.translations.put("VAT Number", "ABN");
		dictionaries.add(pRD);
		
		pRD = new pRegionDictionary();
		pRD.region = "6";
			pRD.translations.put("NIF", "NIT");
		dictionaries.add(pRD);
		
	}
	
	public static String FindEntry(String orgcad, String region){
		// The list is created at its declaration, so this check never fires; Initialize must have
		// run for any text to change.
		if (dictionaries==null) Initialize();

		if (pBasics.isNotNullAndEmpty(region)){
			String SOURCE = orgcad;
			for (pRegionDictionary pRD:dictionaries){
				if (pBasics.isEquals(pRD.region, region)){
					for (String AA:pRD.translations.keySet()){
						// Replaces every occurrence of each key. For example, region "10" turns
						// "VAT: 12" into "ABN: 12". orgcad must not be null when a table matches.
						SOURCE = SOURCE.replace(AA, pRD.translations.get(AA));
					}
				}
			}
			orgcad = SOURCE;
		}
		
		return orgcad;
	}
	
	public static class pRegionDictionary{
		public String region; 
		public HashMap<String, String> translations = new HashMap<String, String>();		
	}
}
