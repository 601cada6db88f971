/*
 * Activity screen offering two backup and restore destinations, SD card and Dropbox, plus a
 * Continuar action that closes it. The permission level arrives in the PERMISOS intent extra and
 * becomes a BackupRestoreOperations value. That value is forwarded, under the same key, to
 * whichever destination activity is opened. The layout is rebuilt on each configuration change,
 * which recreates the click listeners and the action bar.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pBackupRestore extends cSiodroidActivity {

	private Context context;
	gsActionBar ABAR=null;
	
	pEnum.BackupRestoreOperations PERM_OP;
	
	LinearLayout btSDCARD,btDROPBOX;

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {	
		TAG="pBackupRestoreDropbox";  
		Log.d(TAG, "Activity State: onCreate()");	    
	    context=this;
	    
        super.onCreate(savedInstanceState);  
        
        // Uses index 2 when the extra is missing.
        PERM_OP=pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2)); 
        
        sHelpCaption="BACKUP_CAPTION";
        sHelpBody=cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);
        
        SetTitle( R.string.Copia_de_Seguridad );
        SetScreenView();  
        SetActionBar();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig); 
		// setContentView replaces every view, so the buttons, listeners and action bar are all set
		// up again.
		SetScreenView();
	}
	
	@Override
	protected void MenuCreated()
	{
	}
	
    private void SetScreenView() 
    {
			setContentView(R.layout.backuprestore);
			
			WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WM.getDefaultDisplay(); 
			
			int orientation = getResources().getConfiguration().orientation;	
			
			RelativeLayout lv = (RelativeLayout) findViewById(R.layout.backuprestore);
	    	// The solid colour is replaced right after by a drawable. Portrait and square
	    	// orientations pick "background_main_landscape"; landscape picks "background_main".
	    	lv.setBackgroundColor(0xFF000080);
	    	if (orientation==Configuration.ORIENTATION_PORTRAIT || orientation==Configuration.ORIENTATION_SQUARE)
				lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
	    	else
	    		lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
			
	    	
	    	LinearLayout mCabecera = (LinearLayout) findViewById(R.id.backup_cabecera);
			// Fills the header container with the base class's shared header content.
			MountCabecera(context,mCabecera);
			
			btSDCARD = (LinearLayout) findViewById(R.id.ll_sdcard);
			btDROPBOX = (LinearLayout) findViewById(R.id.ll_dropbox);
			
			btSDCARD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					do_SdCard();
				}
			});
		
			
	        btDROPBOX.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					
					do_DropBox();
					
				}
			});
	        
	        SetLoginActions();
	        
    }

    
    /**
     * Builds a new anchored action bar inside layoutActionsPDA with a single Continuar action;
     * each screen rebuild makes another one.
     */
    public void SetLoginActions(){

        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu; 
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
        
        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar),"aa_continuar")); 
        
        ABAR.CreateVisualComponent();
        
        ABAR.Show();
    }
    
    @Override
	protected void DoAction(gsAction action)
    {
       
        // Only the continuar code finishes the activity; other actions are ignored.
        if (action.getCodigo().equalsIgnoreCase("continuar"))
        	finish();
      }

	protected void do_SdCard()
    {
		 Intent int_sdcard=new Intent(this, pBackupRestoreSDCARD.class);
		 // Passes on PERM_OP's value, so the destination screen gets the same permission level
		 // this screen received.
		 int_sdcard.putExtra("PERMISOS",PERM_OP.value());
         startActivity(int_sdcard);	
       
    }
    protected void do_DropBox()
    {
    	 Intent int_dropbox=new Intent(this, pBackupRestoreDropbox.class);
		 int_dropbox.putExtra("PERMISOS",PERM_OP.value());
         startActivity(int_dropbox);	
    }
}
