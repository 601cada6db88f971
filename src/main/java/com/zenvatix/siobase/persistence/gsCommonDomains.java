/*
 * Builds and holds a shared, static registry of field data domains, each a gsDataDomain carrying
 * an id, alignment, info kind, domain kind and field size, and for two of them a static lookup
 * list. Initialize must run before anything else: it creates DomainCollection and fills it through
 * the private Create_Domain_* builders, each of which configures one domain and appends it.
 * GetDataDomainFindById then resolves a domain by its exact id with a linear scan.
 * Adjust_Domain_Money later rewrites the info kind of the DM_MONEY entry in place, so every holder
 * of that object sees the change.
 */
package com.zenvatix.siobase.persistence;

import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;
import java.util.Iterator;

public class gsCommonDomains {

	/**
	 * Shared by all callers and null until Initialize runs; GetDataDomainFindById and
	 * Adjust_Domain_Money both dereference it, so calling either earlier throws
	 * NullPointerException. Each Initialize call replaces the list with a fresh one, so
	 * gsDataDomain objects fetched before that are no longer the ones in it.
	 */
	public static ArrayList<gsDataDomain> DomainCollection;

	public static void Initialize(){
		// Creating a new list on every call keeps a repeated Initialize from appending a second
		// copy of each domain, which the lookup would shadow because it returns the first match.
		DomainCollection = new ArrayList<gsDataDomain>();
		
		// The call order fixes the list order, which is the order GetDataDomainFindById scans;
		// with all ids distinct this changes only search time, not results. DM_NUMERIC_2DEC is
		// added before DM_NUMERIC_3DEC although their builders appear in the other order below.
		Create_Domain_Memo();
		Create_Domain_String();
		Create_Domain_Codigo_20();
		Create_Domain_Codigo_50();
		Create_Domain_Nombre_2();
		Create_Domain_Nombre_5();
		Create_Domain_Nombre_10();
		Create_Domain_Nombre_16();
		Create_Domain_Nombre_20();
		Create_Domain_Nombre_30();
		Create_Domain_Nombre_40();
		Create_Domain_Nombre_50();
		Create_Domain_Nombre_60();
		Create_Domain_Money();
		Create_Domain_Percent_2Dec();
		Create_Domain_Percent_3Dec();
		Create_Domain_Percent_4Dec();
		Create_Domain_State();
		Create_Domain_Image();
		Create_Domain_PASSWORD_100();
		Create_Domain_PASSWORD_100a();
		Create_Domain_CPOSTAL();
		Create_Domain_NUMERIC_0Dec();
		Create_Domain_NUMERIC_2Dec();
		Create_Domain_NUMERIC_3Dec();
		Create_Domain_NUMERIC_4Dec();
		Create_Domain_Date();
		Create_Domain_DateTime();
		Create_Domain_Meses();
	}
	
	/**
	 * Returns the first domain whose id equals id exactly, by case-sensitive String.equals:
	 * "DM_NOMBRE_30" yields the 30-wide string domain, while "dm_nombre_30" matches nothing. An id
	 * rejected by pBasics.isNotNullAndEmpty returns null without logging; an id that passes but
	 * matches no entry is logged as an error and also returns null, so callers must check the
	 * result for null.
	 */
	public static gsDataDomain GetDataDomainFindById(String id){
		
		if(pBasics.isNotNullAndEmpty(id)){
			Iterator<gsDataDomain> iterator = DomainCollection.iterator();
			while (iterator.hasNext()) {
				gsDataDomain dd = iterator.next();
				// The stored id is the receiver of equals, so an entry with a null id would throw
				// here; every builder in this class sets a non-null id.
				if(dd.getDomain_Id().equals(id)){
					return dd;
				}
			}
			
			Log.e("gsCommonDomains", "Domain doesn't exists: "+id);
		}
		return null;
		
	}
	
	/**
	 * Each builder below follows the same steps: create a gsDataDomain, set id, alignment, info
	 * kind, kind and field size, then append it to DomainCollection, which is the only way its
	 * result becomes reachable. Date-time, date, string, memo, money, percent, image and numeric
	 * domains all set FieldSize 0.
	 */
	private static void Create_Domain_DateTime(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_DATETIME");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.DateTime);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Date(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_DATE");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Date);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_String(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_STRING");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Memo(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_MEMO");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Memo);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	/**
	 * DM_CODIGO_20 and DM_NOMBRE_20 have identical settings and differ only in id, so they resolve
	 * to two separate objects; the same holds for DM_CODIGO_50 and DM_NOMBRE_50.
	 */
	private static void Create_Domain_Codigo_20(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_CODIGO_20");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(20);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Codigo_50(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_CODIGO_50");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(50);
		DomainCollection.add(gDomain);
	}
	/**
	 * The DM_NOMBRE_* builders share every setting except the id suffix and FieldSize, and the
	 * size always equals the suffix: 2, 5, 10, 16, 20, 30, 40, 50 or 60.
	 */
	private static void Create_Domain_Nombre_2(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_2");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(2);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_5(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_5");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(5);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_10(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_10");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(10);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_16(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_16");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(16);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_20(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_20");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(20);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_30(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_30");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(30);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_40(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_40");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(40);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_50(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_50");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(50);
		DomainCollection.add(gDomain);
	}
	private static void Create_Domain_Nombre_60(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NOMBRE_60");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(60);
		DomainCollection.add(gDomain);
	}

	/**
	 * Starts at Money_2_Dec; Adjust_Domain_Money can later switch this entry to 0, 1 or 3
	 * decimals. The money, percent and numeric domains are the only ones aligned Right; every
	 * other domain is Left.
	 */
	private static void Create_Domain_Money(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_MONEY");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Percent_2Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_PERCENT_2DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_2_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Percent_3Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_PERCENT_3DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_3_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_Percent_4Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_PERCENT_4DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Percent_4_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	/**
	 * A LookupStatic domain: besides the usual settings it fills its lookup with two key/display
	 * entries, "A" tagged True and "I" tagged False. It then names the lookup after the domain id
	 * and maps the source key and display to "Key" and "Value". Only this domain and DM_MESES call
	 * setMustBeTranstated(true), and only they are given lookup values.
	 */
	private static void Create_Domain_State(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_ESTADO");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		gDomain.setMustBeTranstated(true);
		gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A","Activo", pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I","Inactivo", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_ESTADO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
    	// AttachBinding runs after the values, lookup kind, name and source columns are all set,
    	// the same order DM_MESES uses.
    	gDomain.getDomain_Lookup().AttachBinding();
		DomainCollection.add(gDomain);
	}
	
	private static void Create_Domain_Image(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_IMAGEN");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Image);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}
	
	private static void Create_Domain_PASSWORD_100(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_PASSWORD_100");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(100);
		DomainCollection.add(gDomain);
	}

	/**
	 * Identical to DM_PASSWORD_100 apart from the id, so the two ids resolve to separate objects
	 * with the same Password kind and FieldSize 100.
	 */
	private static void Create_Domain_PASSWORD_100a(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_PASSWORD_100A");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Password);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(100);
		DomainCollection.add(gDomain);
	}

	/**
	 * Left-aligned string with FieldSize 5, the same settings as DM_NOMBRE_5 under another id.
	 */
	private static void Create_Domain_CPOSTAL(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_POSTAL");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(5);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_NUMERIC_0Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NUMERIC_0DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_0_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_NUMERIC_3Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NUMERIC_3DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_3_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_NUMERIC_2Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NUMERIC_2DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_2_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	private static void Create_Domain_NUMERIC_4Dec(){
		gsDataDomain gDomain = new gsDataDomain();
		gDomain.setDomain_Id("DM_NUMERIC_4DEC");
		gDomain.setDomain_Align(pEnum.DataDomainAlign.Right);
		gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.Numeric_4_Dec);
		gDomain.setDomain_Kind(pEnum.DataDomainKind.AsIs);
		gDomain.setDomain_FieldSize(0);
		DomainCollection.add(gDomain);
	}

	/**
	 * Lookup domain built like DM_ESTADO, but with twelve entries whose keys are the zero-padded
	 * strings "01" to "12" in ascending order. Each entry is tagged None rather than True or
	 * False.
	 */
	private static void Create_Domain_Meses(){
		gsDataDomain gDomain = new gsDataDomain();
	    gDomain.setDomain_Id("DM_MESES");
	    gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
	    gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
	    gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
		gDomain.setMustBeTranstated(true);
	    gDomain.setDomain_FieldSize(20);
	    gDomain.getDomain_Lookup().CreateValue("01","Enero", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("02","Febrero", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("03","Marzo", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("04","Abril", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("05","Mayo", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("06","Junio", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("07","Julio", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("08","Agosto", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("09","Septiembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("10","Octubre", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("11","Noviembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().CreateValue("12","Diciembre", pEnum.gsDataDomainLookUpValueStatEnum.None);
	    gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
	    gDomain.getDomain_Lookup().setLookupName("DM_MESES");
	    gDomain.getDomain_Lookup().setLookupSourceKey("Key");
	    gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
		gDomain.getDomain_Lookup().AttachBinding();
	    DomainCollection.add(gDomain);
	}
	
	/**
	 * Sets the DM_MONEY entry's info kind from a decimal count: 0 to 3 select Money_0_Dec to
	 * Money_3_Dec, and any other value, e.g. 4 or -1, falls back to Money_2_Dec, the kind
	 * Create_Domain_Money sets. The change is made on the shared object, so domains already
	 * fetched through GetDataDomainFindById see it; a later Initialize rebuilds the list and
	 * resets money to 2 decimals.
	 */
	public static void Adjust_Domain_Money(int ndecimales){
		
	    // The loop does not stop at the match; it checks every entry, and only entries whose id
	    // equals "DM_MONEY" are changed.
	    for (gsDataDomain DD : DomainCollection) {
			// The if has the whole switch as its single statement, so entries with other ids are
			// skipped entirely.
			if (pBasics.isEquals("DM_MONEY", DD.getDomain_Id()))
	    		switch (ndecimales) {
	                case 0:
	                    DD.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_0_Dec);
	                    break;
	                case 1:
	                    DD.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_1_Dec);
	                    break;
	                case 2:
	                    DD.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
	                    break;
	                case 3:
	                    DD.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_3_Dec);
	                    break;
	                default:
	                    DD.setDomain_InfoKind(pEnum.DataDomainInfoKind.Money_2_Dec);
	                    break;
	    		}
		}
	}
}
