/*
 * Seeds t0_Dispositivos with the built-in printer, cash drawer and display entries for the
 * detected hardware model, and reports how many entries each model gets. Both methods test the
 * pBasics model checks in the same order, so the first matching check decides. A model that
 * matches none gets no rows and a count of zero. createDefaultDevices clears the table first, so
 * it replaces any configured devices instead of adding to them.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDefaultDevices {
	
	/**
	 * Returns the number of rows createDefaultDevices inserts for the same model; for example, a
	 * CHDROID device gives 3 (printer, drawer and display). Keep the two methods in step when
	 * adding a model.
	 */
	public static int numberOfDefaltDevices() {

		int numberDefaut = 0;
	
    	if(pBasics.isDYNAMICA910inch()) {
    		numberDefaut = 0;
    	}else if(pBasics.isCitaqH() || pBasics.isCitaqV()){
    		numberDefaut = 2;
    	}else if(pBasics.isCitaqV1()) {
    		numberDefaut = 1;
    	}else if (pBasics.isSunmiT1()) {
    		numberDefaut = 2;
    	}else if(pBasics.isP2C()) {
    		numberDefaut = 2;
    	}else if(pBasics.isFLYTECH()) {
    		numberDefaut = 1;
    	}else if (pBasics.isCHDROID()) {
    		numberDefaut = 3;
    	}else if (pBasics.isRCH()) {
    		numberDefaut = 2;
    	}else{
	    	numberDefaut = 0;
    	}

    	return numberDefaut;
    	
	}
	
    /**
     * Wipes every device row, then inserts the defaults for the detected model. Each model branch
     * opens its own main-connection data source and closes and destroys it after its inserts.
     */
    public static void createDefaultDevices() {
	   	
	   	gsGenericDataSource DASO1 = new gsGenericDataSource(null);
       	DASO1.setConnectionId("main");
       	// Null selection and arguments are passed, so no filter limits the delete.
       	DASO1.Delete("t0_Dispositivos", null, null);
       	DASO1.CloseDataConnection();
       	DASO1.Destroy();
       	
       	// Dynamica 9/10 inch is checked first, so it ends with an empty table whatever later
       	// checks would say.
       	if(pBasics.isDYNAMICA910inch()) {
       		// no default devices for this model
       	}else if(pBasics.isCitaqH() || pBasics.isCitaqV()){

       		gsGenericDataSource DASO = new gsGenericDataSource(null);
       		DASO.setConnectionId("main");

       		ContentValues CV;
			// The 2-inch Citaq V variant differs only in device_codigo (PRT00030 instead of
			// PRT00021); port, speed and line settings are the same.
			if (!pBasics.isCitaqV2inches()) {
				 CV = new ContentValues();
				CV.put("device_kind", "PRT");
				CV.put("device_codigo", "PRT00021");
				CV.put("device_port", "/dev/ttyS1");
				// Every row in this method uses parity 0, bits 1 and stop bits 1, except the RCH
				// drawer.
				CV.put("device_speed", 115200);
				CV.put("device_parity", 0);
				CV.put("device_bits", 1);
				CV.put("device_stopbits", 1);
				CV.put("device_kind_codigo", "PRT");
			}else {
				 CV = new ContentValues();
				CV.put("device_kind", "PRT");
				CV.put("device_codigo", "PRT00030");
				CV.put("device_port", "/dev/ttyS1");
				CV.put("device_speed", 115200);
				CV.put("device_parity", 0);
				CV.put("device_bits", 1);
				CV.put("device_stopbits", 1);
				CV.put("device_kind_codigo", "PRT");
			}
           	DASO.Insert("t0_Dispositivos", CV);

           	// The Citaq drawer shares the printer's port /dev/ttyS1 and speed 115200.
           	ContentValues CV1 = new ContentValues();
           	CV1.put("device_kind", "DRA");
           	CV1.put("device_codigo", "DRA00002");
           	CV1.put("device_port", "/dev/ttyS1");
           	CV1.put("device_speed", 115200);
           	CV1.put("device_parity", 0);
           	CV1.put("device_bits", 1);
           	CV1.put("device_stopbits", 1);
           	CV1.put("device_kind_codigo", "DRA");
            DASO.Insert("t0_Dispositivos", CV1);

           	DASO.CloseDataConnection();
           	DASO.Destroy();
           	
       	}else if(pBasics.isCitaqV1()) {

       		gsGenericDataSource DASO = new gsGenericDataSource(null);
       		DASO.setConnectionId("main");

           	// Citaq V1 gets only a printer, with no port and speed 0, in graphic mode S with a
           	// graphic width of 384.
           	ContentValues CV = new ContentValues();
           	CV.put("device_kind", "PRT");
           	CV.put("device_codigo", "PRT00026");
           	CV.put("device_port", "");
           	CV.put("device_speed", 0);
           	CV.put("device_parity", 0);
           	CV.put("device_bits", 1);
           	CV.put("device_stopbits", 1);
           	CV.put("device_kind_codigo", "PRT");
           	CV.put("device_graphicmode","S");
           	CV.put("device_graphicwidth",384);
           	DASO.Insert("t0_Dispositivos", CV);

           	DASO.CloseDataConnection();
           	DASO.Destroy();
           	
       	}else if (pBasics.isSunmiT1()) {

       		gsGenericDataSource DASO = new gsGenericDataSource(null);
       		DASO.setConnectionId("main");

           	// The Sunmi T1 printer is set up like the Citaq V1 one, but with a different code and
           	// a graphic width of 576.
           	ContentValues CV = new ContentValues();
           	CV.put("device_kind", "PRT");
           	CV.put("device_codigo", "PRT00029");
           	CV.put("device_port", "");
           	CV.put("device_speed", 0);
           	CV.put("device_parity", 0);
           	CV.put("device_bits", 1);
           	CV.put("device_stopbits", 1);
           	CV.put("device_kind_codigo", "PRT");
           	CV.put("device_graphicmode","S");
           	CV.put("device_graphicwidth",576);
           	DASO.Insert("t0_Dispositivos", CV);

           	// The Sunmi T1 drawer also has no port and speed 0, and sets no graphic fields.
           	ContentValues CV1 = new ContentValues();
           	CV1.put("device_kind", "DRA");
           	CV1.put("device_codigo", "DRA00014");
           	CV1.put("device_port", "");
           	CV1.put("device_speed", 0);
           	CV1.put("device_parity", 0);
           	CV1.put("device_bits", 1);
           	CV1.put("device_stopbits", 1);
           	CV1.put("device_kind_codigo", "DRA");
           	DASO.Insert("t0_Dispositivos", CV1);

           	DASO.CloseDataConnection();
           	DASO.Destroy();

		}else if(pBasics.isP2C()) {
       		gsGenericDataSource DASO = new gsGenericDataSource(null);
       		DASO.setConnectionId("main");
           	// The P2C printer and drawer both use /dev/ttyS3 at 57600.
           	ContentValues CV = new ContentValues();
           	CV.put("device_kind", "PRT");
           	CV.put("device_codigo", "PRT00024");
           	CV.put("device_port", "/dev/ttyS3");
           	CV.put("device_speed", 57600);
           	CV.put("device_parity", 0);
           	CV.put("device_bits", 1);
           	CV.put("device_stopbits", 1);
           	CV.put("device_kind_codigo", "PRT");
           	DASO.Insert("t0_Dispositivos", CV);
          
           	ContentValues CV1 = new ContentValues();
           	CV1.put("device_kind", "DRA");
           	CV1.put("device_codigo", "DRA00002");
           	CV1.put("device_port", "/dev/ttyS3");
           	CV1.put("device_speed", 57600);
           	CV1.put("device_parity", 0);
           	CV1.put("device_bits", 1);
           	CV1.put("device_stopbits", 1);
           	CV1.put("device_kind_codigo", "DRA");
            DASO.Insert("t0_Dispositivos", CV1);

           	DASO.CloseDataConnection();
           	DASO.Destroy();
           	
       	}else if(pBasics.isFLYTECH()) {
       		gsGenericDataSource DASO = new gsGenericDataSource(null);
       		DASO.setConnectionId("main");
           	// Flytech gets a single printer at 9600 whose device_port holds 0619/0116 rather than
           	// a /dev path.
           	ContentValues CV = new ContentValues();
           	CV.put("device_kind", "PRT");
           	CV.put("device_codigo", "PRT00025");
           	CV.put("device_port", "0619/0116");
           	CV.put("device_speed", 9600);
           	CV.put("device_parity", 0);
           	CV.put("device_bits", 1);
           	CV.put("device_stopbits", 1);
           	CV.put("device_kind_codigo", "PRT");
           	DASO.Insert("t0_Dispositivos", CV);
          
           	DASO.CloseDataConnection();
           	DASO.Destroy();

           	}else if (pBasics.isCHDROID()) {
	       	
	       	gsGenericDataSource DASO = new gsGenericDataSource(null);
	       	DASO.setConnectionId("main");
	
		    // CHDROID inserts three rows (printer, drawer and VFD), all with no port and speed
		    // 38400.
		    ContentValues CV = new ContentValues();
		    CV.put("device_kind", "PRT");
		    CV.put("device_codigo", "PRT00020");
		    CV.put("device_port", "");
		    CV.put("device_speed", 38400);
		    CV.put("device_parity", 0);
		    CV.put("device_bits", 1);
		    CV.put("device_stopbits", 1);
		    CV.put("device_kind_codigo", "PRT");
		    DASO.Insert("t0_Dispositivos", CV);
		    
		    ContentValues CV1 = new ContentValues();
		    CV1.put("device_kind", "DRA");
		    CV1.put("device_codigo", "DRA00013");
		    CV1.put("device_port", "");
		    CV1.put("device_speed", 38400);
		    CV1.put("device_parity", 0);
		    CV1.put("device_bits", 1);
		    CV1.put("device_stopbits", 1);
		    CV1.put("device_kind_codigo", "DRA");
		    DASO.Insert("t0_Dispositivos", CV1);
		    
		    // This third row, of kind VFD, is why numberOfDefaltDevices counts 3 for this model.
		    ContentValues CV2 = new ContentValues();
		    CV2.put("device_kind", "VFD");
		    CV2.put("device_codigo", "VFD00013");
		    CV2.put("device_port", "");
		    CV2.put("device_speed", 38400);
		    CV2.put("device_parity", 0);
		    CV2.put("device_bits", 1);
		    CV2.put("device_stopbits", 1);
		    CV2.put("device_kind_codigo", "VFD");
		    DASO.Insert("t0_Dispositivos", CV2);
	           	
	       	DASO.CloseDataConnection();
	       	DASO.Destroy();
	       	
       	}else if (pBasics.isRCH()) {
	       	
	       	gsGenericDataSource DASO = new gsGenericDataSource(null);
	       	DASO.setConnectionId("main");
	
		    // The RCH printer uses /dev/ttymxc1 at 460800.
		    ContentValues CV = new ContentValues();
		    CV.put("device_kind", "PRT");
		    CV.put("device_codigo", "PRT00004");
		    CV.put("device_port", "/dev/ttymxc1");
		    CV.put("device_speed", 460800);
		    CV.put("device_parity", 0);
		    CV.put("device_bits", 1);
		    CV.put("device_stopbits", 1);
		    CV.put("device_kind_codigo", "PRT");
		    DASO.Insert("t0_Dispositivos", CV);
		    
		    // The RCH drawer has no port, speed 1, and zero bits and stop bits, unlike every other
		    // row, which uses 1 and 1.
		    ContentValues CV1 = new ContentValues();
		    CV1.put("device_kind", "DRA");
		    CV1.put("device_codigo", "DRA00007");
		    CV1.put("device_port", "");
		    CV1.put("device_speed", 1);
		    CV1.put("device_parity", 0);
		    CV1.put("device_bits", 0);
		    CV1.put("device_stopbits", 0);
		    CV1.put("device_kind_codigo", "DRA");
		    DASO.Insert("t0_Dispositivos", CV1);
		    
	       	DASO.CloseDataConnection();
	       	DASO.Destroy();
	
       	}
	}
	
}
