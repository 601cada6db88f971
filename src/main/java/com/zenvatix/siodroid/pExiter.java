/*
 * Finishes itself as soon as it is resumed, then on destruction resets the shared session state in
 * cMain and psCommon and exits the whole process.
 */
package com.zenvatix.siodroid;

import android.os.Bundle;

import com.zenvatix.siobase.common.psCommon;

public class pExiter extends cSiodroidActivity {

	
	boolean ISSERVER;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		ISSERVER = getIntent().getBooleanExtra("ISSERVER", false);
		
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	finish();
    }

	@Override
	public void onDestroy(){
		super.onDestroy();

        //Reiniciamos el estado de sesión
        cMain.isFirstExecution = true;
        cMain.TICKETACTUAL = null;
		cMain.USUARIO = "";
		psCommon.mCaducarInformado=false;
		// The process exit is skipped only when the "ISSERVER" extra was true.
		if (!ISSERVER) {
			System.exit(0);
		}
	}
	
	
}
