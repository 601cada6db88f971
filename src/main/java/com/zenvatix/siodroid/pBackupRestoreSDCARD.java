/*
 * Lets the user back up the app's databases into a folder they pick, or restore them from one,
 * reporting progress and results through dialogs. Each button asks for confirmation, opens a
 * directory selector that starts at the last path saved in the "backup" preferences, and saves the
 * chosen path again. Backup and restore each run as a background task that reports through a
 * listener: 0 means success, -1 failure and -3 (restore only) an incomplete backup folder. Restore
 * first lists the backup subfolders for the user to pick. It then closes every data connection,
 * overwrites the local database files and restarts the app.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class pBackupRestoreSDCARD extends cSiodroidActivity  {
	
	gsActionBar ABAR = null;
    private Context context;
    
	LinearLayout btCopia;
	LinearLayout btRestaura;
	
	/**
	 * Decides which of the two buttons is enabled; it is read from the "PERMISOS" intent extra in
	 * onCreate and checked again each time the screen is rebuilt.
	 */
	pEnum.BackupRestoreOperations PERM_OP;
	
	protected sioFileSelector sFS = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// TAG is set before anything logs, and context before super.onCreate, so both are ready if
		// the base class uses them during its own setup.
		this.TAG = "pBackupRestoreSDCARD";	  	 
    	Log.d(TAG, "Activity State: onCreate()");

        context = this;
        
        super.onCreate(savedInstanceState);
        
        // With no "PERMISOS" extra the enum entry at index 2 is used.
        PERM_OP = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2));
        
        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

		SetTitle(R.string.Copia_de_Seguridad);
        SetScreenView();
        
        SetActionBar();

    }
	
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) 
    {
       super.onConfigurationChanged(newConfig);
       // The whole layout is inflated again on rotation, so buttons, listeners and the action bar
       // are all rebuilt by SetScreenView rather than kept.
       SetScreenView();
    }
	
    
    private void SetScreenView()
    {
    	
    	setContentView(R.layout.backuprestoresdcard);
    	
    	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay(); 
        int orientation = this.getResources().getConfiguration().orientation;

		RelativeLayout lv =(RelativeLayout)findViewById(R.layout.backuprestoresdcard);
		lv.setBackgroundColor(0xFF000080);
		
		// Portrait and square orientations get the "background_main_landscape" drawable; every
		// other orientation gets "background_main".
		if ((orientation == Configuration.ORIENTATION_PORTRAIT) || (orientation == Configuration.ORIENTATION_SQUARE))
	    	 lv.setBackgroundDrawable (cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape",""));
	     else
	    	 lv.setBackgroundDrawable (cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main",""));

		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.backup_cabecera);
		
		MountCabecera(this.context, mCabecera);
		
		btCopia = (LinearLayout) 						findViewById(R.id.ll_backup);
		
		// Backup is allowed for Backup or BackupAndRestore; otherwise the button is disabled and
		// dimmed to 30% alpha.
		if ((PERM_OP == pEnum.BackupRestoreOperations.Backup) || (PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore))
		{
			btCopia.setEnabled(true);
			btCopia.setAlpha(1.0f);
		}
		else
		{
			btCopia.setEnabled(false);
			btCopia.setAlpha(0.30f);
		}

		btRestaura = (LinearLayout) 				findViewById(R.id.ll_restore);
		// Restore is allowed for Restore or BackupAndRestore, following the same enabled/alpha
		// rule as the backup button.
		if ((PERM_OP == pEnum.BackupRestoreOperations.Restore) || (PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore))
		{
			btRestaura.setEnabled(true);
			btRestaura.setAlpha(1.0f);
		}
		else
		{
			btRestaura.setEnabled(false);
			btRestaura.setAlpha(0.30f);
		}
		
		btCopia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOptionBackupClick();
			}
		});

		btRestaura.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOptionRestoreClick();
			}
		});
		
		
		// Runs last, after setContentView, so the action bar attaches to the freshly inflated
		// layoutActionsPDA.
		SetLoginActions();
		
	}

	@Override
	protected void MenuCreated() {
		
	}
	

    public void SetLoginActions()
    {
    	// A new action bar is built on every call, so each rebuild of the screen makes a fresh one
    	// with the single "Continuar" action.
    	ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		ABAR.CreateVisualComponent();
		ABAR.Show();
    }
	
	@Override
	protected void DoAction(gsAction action)
	{
		// The match ignores case, so the "Continuar" action created in SetLoginActions closes the
		// activity.
		if (action.getCodigo().equalsIgnoreCase("continuar"))
		{
			finish();
		}
		
	}

    /**
     * Enables both buttons whatever PERM_OP allows, without restoring their alpha.
     */
    private void ActivateActions()
    {
		btCopia.setEnabled(true);
		btRestaura.setEnabled(true);
    }

    /**
     * Accepts null and swallows close errors, so the finally blocks can close streams whether or
     * not they were opened or already closed.
     */
    private static void closeQuietly(Closeable c)
    {
    	if (c == null) return;
    	try { c.close(); } catch (Exception e) { }
    }
    
    public void onOptionBackupClick() {
    	
        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEAHACERCOPIASEGURIDAD), this.context);
        // The selector opens only if the user confirms; declining does nothing.
        if (PQ.Run())
        {
       		String PA = "";
       		// The last directory used for backup or restore is shared under one key, so both flows
       		// start the selector in the same place.
       		SharedPreferences SP = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE);
       		PA = SP.getString("path", "");

       		
       		((cSiodroidActivity) this.context).LaunchFileSelectorDirectory(
    		   			"",
    		   			pEnum.sioFileSelectorKind.SelectDirectory,
    		   			PA,
    					new cSiodroidActivity.FileSelectorListener() 
       		   			{
       		   				@Override
       		   				public void FileSelected(
       		   						int result, 
       		   						String path, 
       		   						String file,
       		   						String infoextra) 
								{
									ActivityBackExecuteBackup(result, path, file, infoextra);
								}
       		   			});
		}
        	
    }

    private void ActivityBackExecuteBackup(int result, 
						String path, 
						String file,
						String infoextra)
    {
    		// Cancelled selection leaves the saved path and files untouched.
    		if (result == Activity.RESULT_OK)
    		{
    			SharedPreferences SP = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE);
    			SharedPreferences.Editor EE = SP.edit();
    			EE.putString("path", path);
    			// commit writes synchronously, so the path is stored before the backup task
    			// starts.
    			EE.commit();

    			uploadFile(path);
    		}

    }

    public void onOptionRestoreClick() 
    {
        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEARECUPERARCOPIASEGURIDAD), this.context);
        if (PQ.Run())
        {

       		String PA = "";
       		SharedPreferences SP = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE);
       		PA = SP.getString("path", "");
    		
       		((cSiodroidActivity) this.context).LaunchFileSelectorDirectory(
        			"",
        			pEnum.sioFileSelectorKind.SelectDirectory,
        			PA,
        			new cSiodroidActivity.FileSelectorListener() 
        				{
        					@Override
        					public void FileSelected(
        							int result, 
        							String path, 
        							String file,
        							String infoextra) 
        					{
       							ActivityBackExecuteRestore(result, path, file, infoextra);
        					}
        				});
        	
        }
    }
    
    private void ActivityBackExecuteRestore(
    		int result, 
    		String path, 
    		String file, 
    		String infoextra)
    {
    	if (result == Activity.RESULT_OK)
    	{
 			SharedPreferences SP = cMain.context.getSharedPreferences("backup", Context.MODE_PRIVATE);
 			SharedPreferences.Editor EE = SP.edit();
 			EE.putString("path", path);
 			EE.commit();
 			// The chosen folder is expected to contain one subfolder per backup, as created by
 			// cCallBackupFiles.
 			listBackups(path);
    	}
	}

	
    private void uploadFile(String path)
    {
    	// For this license kind a modal warning is shown first, but the backup still runs
    	// afterwards.
    	if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER)
    	{
    		pMessage.ShowMessageModal(this.context, 
					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.BACKUP_WARNING), 
					pEnum.MensajeKind.Alert);
    	}
    	
      	cCallBackupFiles CBF = new cCallBackupFiles();
      	CBF.theContext = context;
      	
      	CBF.setOnTaskCompleted(new OnTaskCompleted() {
			@Override
			public void TaskCompleted(Integer resultado) {
				
	        	switch (resultado.intValue()) 
	        	{
			        	// Only -1 is treated as failure; any other code records the backup time
			        	// and reports success.
			        	case -1:
							pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, 
											cCommon.getLanguageString(R.string.Informacion_al_usuario), 
											cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
			        	break;
			        	default:
			        		cMain.saveLastBackupNow();
							pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, 
											cCommon.getLanguageString(R.string.Informacion_al_usuario), 
											cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
			        	break;
	        	}
			}
		});
      	
      	cCallBackupFilesInfo CBI = new cCallBackupFilesInfo();
      	// The flag tells the task whether the live database files sit in the external files
      	// directory or in the app's databases directory.
      	CBI.onSDCARD = cPreferences.SDCARD;
      	CBI.path = path;
      	
      	CBF.execute(CBI);
    }
    
	private void listBackups(String path)
	{
      	cCallGetFiles CGF = new cCallGetFiles();
      	CGF.theContext = context;
      	
      	CGF.setOnListingCompleted(new OnListingCompleted() {
			@SuppressWarnings("unchecked")
			@Override
			public void TaskCompleted(Integer resultado, ArrayList<String> backupsList) 
			{
				// The comparator orders names in reverse, ignoring case, and the listing's result
				// code is not checked, so after a failed listing the dialog shows whatever names
				// were collected.
				Collections.sort(backupsList, new SortBasedOnName());
				// create a charsequence with the names ... and allow user to select for restore
			    CharSequence[] items;

			   ArrayList<String> AL = new ArrayList<String>();
			   // Directorios mostrados, en el mismo orden que AL
			   final ArrayList<String> FL = new ArrayList<String>();
			   // AL holds display labels and FL the matching folder names; both are filled only
			   // when parsing succeeds, so a dialog position indexes FL directly.
			   for (String S : backupsList)
			   {

				   String CC,TT;
				   try
				   {
					   // Folder names are "backup" + two-digit register + date field, so for
					   // "backup03…" characters 6–8 give "03" and the rest is the date field;
					   // names that are too short or whose date does not parse throw and are left
					   // out of the list.
					   CC = S.substring(6, 8);

					   //Procesa la fecha !!!
					   TT = S.substring(8);

					   AL.add(cCommon.getLanguageString(R.string.Caja_) + CC + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(TT)) +  " " +  pBasics.getStringFromTime(pBasics.getDateFromField(TT)));
					   FL.add(S);
				   }
				   catch (Exception E)
				   {

				   }

			   }
			    items = AL.toArray(new CharSequence[AL.size()]);
								    
			    AlertDialog.Builder builder = new AlertDialog.Builder(pBackupRestoreSDCARD.this);
			    builder.setTitle(cCommon.getLanguageString("Seleccione ..."));
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, final int pos) 
			        {
			        	// Looks up the folder name by position in FL, which stays aligned with the
			        	// labels shown.
			        	final String FI = FL.get(pos);
			            pQuestion.RunNoModal(
			            		cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			            		cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + String.valueOf(items[pos]), 
			            		pBackupRestoreSDCARD.this, new pQuestion.OnDialogResult() 
			            		{
									@Override
									public void onResult(Object sender,	pQuestion.DialogResult resultado) 
									{
										if (resultado == pQuestion.DialogResult.OK)
										{
											// The selected path is joined to the folder name with
											// no separator, so it must already end with one.
											downloadFile(path + FI);
										}
									}
			            		});
			        }
			    });
			    AlertDialog dialog = builder.create();
			    dialog.show();
			}
		});
      	
      	// The selected directory is listed off the UI thread; the callback above runs on the UI
      	// thread in onPostExecute.
      	CGF.execute(path);
	}
	
	private void downloadFile(String directorio) 
	{
		cCallRestoreFiles CRF = new cCallRestoreFiles();
		CRF.theContext = context;
      	
		CRF.setOnTaskCompleted(new OnTaskCompleted() {
			@Override
			public void TaskCompleted(Integer resultado) 
			{
				switch (resultado.intValue()) 
	        	{
		        	// -3 comes from the restore task when the folder cannot be listed or lacks the
		        	// expected database set; nothing has been overwritten in that case.
		        	case -3:
						pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore));
						break;
				
		        	case -1:
						pMessage.ShowMessage(pBackupRestoreSDCARD.this.context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
		        	break;
		        	// On success, cached images are deleted and per-region data is forced before
		        	// the app restarts, so nothing from the old data is kept in memory.
		        	default:
		        		pMessage.ShowMessageModal(pBackupRestoreSDCARD.this.context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_));
		        		pImageDir.DeleteAllImages();
		        		cSecuence.ForceDataPerRegion();
		        		((cMain) context.getApplicationContext()).RestartApp(pBackupRestoreSDCARD.this);
		        			
		        	break;
	        	}
			}
		});
      	
		
		CRF.execute(directorio);

	}

	/**
	 * Collects the names of the subdirectories of one path for listBackups.
	 */
	public class cCallGetFiles extends AsyncTask<String, Object, Integer> 
	{
		
		private ProgressDialog dialog;
		public Context theContext;
	    public OnListingCompleted onListingCompleted = null;
	    ArrayList<String> backupsList = new ArrayList<String>();	    

	    public void setOnListingCompleted(OnListingCompleted listener)
	    {
	      onListingCompleted = listener;
	    }
	    
		@Override 
		protected void onPreExecute() 
		{
			// A non-cancellable progress dialog covers the listing; it is dismissed in
			// onPostExecute.
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.ACCEDIENDODROPBOX), cCommon.getLanguageString(R.string.LISTANDODROPBOX), true);
		}
		
		@Override
		protected Integer doInBackground(String... args) 
		{

			File FF;
	        String PATH = args[0];
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			try 
			{
				// The list is an instance field handed to the listener, so it is cleared before
				// each fill.
				backupsList.clear();
				
				FF = new File(PATH);
		        if(FF!=null)
		        {
		            // listFiles returns null when the path is not a readable directory; the loop
		            // then throws and the task returns -1.
		            File[] file = FF.listFiles();
		            
		            for(File f: file) 
		            { 
		                // Only directories are kept, since each backup is stored as a folder;
		                // plain files are skipped.
		                if (f.isDirectory())
		                {
		                	backupsList.add(f.getName());
		                }
		            }   
		        }
			    
			}
			catch (Exception e) 
			{
				Log.e("BackupToSDCARD", "Something went wrong while downloading.");
				return -1;
			} 

			return 0;
			
		}

		protected void onPostExecute(Integer result) 
		{
			dialog.cancel();
			
			if (onListingCompleted != null) 
			{
		        // The list is passed even when the result is -1, possibly empty.
		        onListingCompleted.TaskCompleted(result, backupsList);
			}
		}

	}

	public interface OnListingCompleted {
	    void TaskCompleted(Integer resultado, ArrayList<String> backupsList);
	}
	
	@SuppressWarnings("rawtypes")
	public class SortBasedOnName implements Comparator
	{
		    /**
		     * The arguments are compared in swapped order, giving descending order: "backup02…"
		     * sorts before "backup01…".
		     */
		    public int compare(Object o1, Object o2)
		    {    
                String dd1 = (String) o1;
                String dd2 = (String) o2;
                return dd2.compareToIgnoreCase(dd1);
		    }
	}
	
	
	/**
	 * Copies a backup folder over the live database files, then deletes local databases that have
	 * no copy in the backup.
	 */
	public class cCallRestoreFiles extends AsyncTask<String, String, Integer> 
	{
		
		private ProgressDialog dialog;
		public Context theContext;
	    public OnTaskCompleted onTaskCompleted = null;
	    
	    public void setOnTaskCompleted(OnTaskCompleted listener)
	    {
	      onTaskCompleted = listener;
	    }
	    
		@Override 
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RECUPERANDO), "", true);
		}
		
		@Override 
		protected void onProgressUpdate(String... values){
			super.onProgressUpdate(values);
		
	     	// Progress text arrives from publishProgress calls in doInBackground and doFile.
	     	if (dialog != null)
	     		dialog.setMessage(values[0]);
			
		}
		
		@Override
		protected Integer doInBackground(String... args) 
		{

			String PATH = args[0];
			int iFilesFound = 0;
			
			File folder = new File(PATH);
			// A missing or unreadable folder yields null and is reported as an incomplete backup.
			File[] files = folder.listFiles();
			if (files == null)
				return -3;
			
			// Counts how many of the nine required database files are present, comparing names
			// without case.
			for (int F = 0; F <= files.length - 1; F++) 
			{
				String S = files[F].getName(); 
				
				if (pBasics.isEqualsIgnoreCase("catalog.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("devices.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("global.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("language.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("regions.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", S))
				{
					iFilesFound++;
				}
				if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", S))
				{
					iFilesFound++;
				}
			}
			
			
			// Exactly nine matches are required; a folder missing any of them is rejected before
			// anything is closed or overwritten.
			if (iFilesFound != 9)
			{
				return -3;
			}
			
			// Read once so every file in this run goes to the same storage location.
			Boolean onSDCARD = cPreferences.SDCARD;

			//Cierra todas las conexiones de datos ...
        	for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections)
        	{
        		// All connections are closed before the files under them are overwritten.
        		DC.CloseDataConnection();
        	}

			// Every file in the folder is copied, not only the nine that were counted.
			File f = new File(PATH);
			File[] file = f.listFiles();
			for (int F = 0; F <= file.length - 1; F++) 
			{
				Log.d("Files", "FileName:" + file[F].getName());

		        // The app's databases directory is the parent of the files directory plus
		        // "databases", and it is created if missing.
		        String PATH1 = cMain.context.getFilesDir().getParent(); 

		        File basedirectory = new File(PATH1);
		  	    File subdirectory = new File(basedirectory,"databases");

		  	    if(!subdirectory.exists()){
		  	    	subdirectory.mkdirs();
		  	    }

		  	    PATH1 = PATH1 + "/databases/"; 

				// PATH2, the external files directory, is filled only when external storage is
				// mounted writable.
				String state = Environment.getExternalStorageState();

				boolean mExternalStorageAvailable = false;
				boolean mExternalStorageWriteable = false;
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				} else {
					// Something else is wrong. It may be one of many other
					// states, but
					// all we need to know is we can neither read nor write
					mExternalStorageAvailable = mExternalStorageWriteable = false;
				}

				String PATH2 = "";
				File FF;
				if ((!mExternalStorageAvailable) || (!mExternalStorageWriteable)) 
				{
				} 
				else 
				{					
					if (android.os.Build.VERSION.SDK_INT >= 0)
					{
						FF = psCommon.context.getExternalFilesDir(null);
						PATH2 = FF.getAbsolutePath() + "/";
					}
					else
					{
						FF = Environment.getExternalStorageDirectory();
						PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
					}
				}

				File Destino;
				// The SDCARD preference picks between the internal databases directory and the
				// external files directory as the destination.
				if (!onSDCARD)
				{	
					Destino = new File(PATH1);
				}
				else
				{
					Destino = new File(PATH2);
				}
				
				String FTOWRITE;
				
	        	publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + file[F].getName() + "]");
				
				// The license backup is written under "licensesbak.sqlite" rather than its own
				// name.
				if (pBasics.isEquals("licensesback.sqlite", file[F].getName()))
				{
					FTOWRITE = "licensesbak.sqlite";
				}
				else
				{
					FTOWRITE = file[F].getName();
				}
				
				// File.toString drops the trailing slash of PATH1, so the "/" added here is needed
				// to form the destination path.
				int resultado = doFile(PATH + "/" + file[F].getName(), Destino + "/" + FTOWRITE); 
    			// A copy error stops the restore at once; files copied earlier in this loop are
    			// already overwritten.
    			if (resultado != 0)
    				return resultado;
				
				// After the license copy is written, licenses are reconciled against the current
				// license and hardware id, then that temporary copy is deleted.
				if (pBasics.isEquals("licensesback.sqlite", file[F].getName()))
				{
					//Reconcilia las licencias ...
					cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(), cLicenseManager.getHWID());

					File DEL = new File(Destino + "/" + FTOWRITE);
					if (DEL.exists()) DEL.delete();
				}
				
			}
				
        	int i = 0;
        	for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections)
        	{
        		i++;
        		// The "local", "internal" and "dummy" connections are never backed up, so they are
        		// never checked or deleted here either.
        		if (DC.DatabaseName.equals("local") || 
        			DC.DatabaseName.equals("internal") ||
        			DC.DatabaseName.equals("dummy"))
        		{
        			//DB Internal no se respalda ni restaura ...
        		}
        		else
        		{
        			
        			String PATH1 = cMain.context.getFilesDir().getParent(); 
	
			        File basedirectory = new File(PATH1);
			  	    File subdirectory = new File(basedirectory,"databases");
	
			  	    if(!subdirectory.exists()){
			  	    	subdirectory.mkdirs();
			  	    }
	
			  	    PATH1 = PATH1 + "/databases/"; 
	
					String state = Environment.getExternalStorageState();
	
					boolean mExternalStorageAvailable = false;
					boolean mExternalStorageWriteable = false;
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// We can read and write the media
						mExternalStorageAvailable = mExternalStorageWriteable = true;
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						// We can only read the media
						mExternalStorageAvailable = true;
						mExternalStorageWriteable = false;
					} else {
						// Something else is wrong. It may be one of many other
						// states, but
						// all we need to know is we can neither read nor write
						mExternalStorageAvailable = mExternalStorageWriteable = false;
					}
	
					String PATH2 = "";
					File FF;
					if ((!mExternalStorageAvailable) || (!mExternalStorageWriteable)) 
					{
					} 
					else 
					{					
						if (android.os.Build.VERSION.SDK_INT >= 0)
						{
							FF = psCommon.context.getExternalFilesDir(null);
							PATH2 = FF.getAbsolutePath() + "/";
						}
						else
						{
							FF = Environment.getExternalStorageDirectory();
							PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
						}
					}
	
					File Destino;
					if (!onSDCARD)
					{	
						Destino = new File(PATH1 + DC.DatabaseFile);
					}
					else
					{
						Destino = new File(PATH2 + DC.DatabaseFile);					
					}
					
					String FTOREAD;
					
		        	publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + DC.DatabaseName + "]");
					
					// The licenses connection is stored in the backup as "licensesback.sqlite", so
					// that is the name checked for it.
					if (pBasics.isEquals("licenses", DC.DatabaseName))
					{
						FTOREAD = "licensesback.sqlite";
					}
					else
					{
						FTOREAD = DC.DatabaseFile;
					}
									
					File origen = new File(PATH + "/" + FTOREAD);
					// A database that has no file in the backup is closed and its local file
					// deleted, so after a restore the local set matches the backup.
					if (!origen.exists())
					{
						DC.CloseDataConnection();

						//Si no existe en la copia, elimina la base de datos local ...
						File DEL = new File(Destino.getAbsolutePath());
						DEL.delete();
					}
				}
			}
		
			return 0;
		}

		private Integer doFile(String fileOrigen, String fileDestino)
		{
			// Returns 0 on success and -1 on failure, except when the source path contains
			// "licenses", in which case a copy error still returns 0.
			Integer returnValue = 0;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try
			{
	 	         inputStream = new FileInputStream(fileOrigen);
	
	 	         outputStream = new FileOutputStream(fileDestino);
	
	 	        publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + fileDestino + "]");
	 	         
	 	         // Copies in 1 KB chunks until read signals end of stream.
	 	         byte[] buffer = new byte[1024];
	 	         int length;
	 	         while ((length = inputStream.read(buffer)) > 0){
	 	             outputStream.write(buffer, 0, length);
	 	         }
	
	 	         inputStream.close();
	 	         outputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (!fileOrigen.contains("licenses"))
				{
					returnValue = -1; 
				}
			}
			finally
			{
				// Closes the streams again in case the copy threw before the explicit close above.
				closeQuietly(inputStream);
				closeQuietly(outputStream);
			}

			return returnValue;
		}
		
		protected void onPostExecute(Integer result) 
		{
			// The dialog is dismissed on the UI thread before the listener runs, whatever the
			// result.
			dialog.cancel();
			if (onTaskCompleted != null) 
			{
		        onTaskCompleted.TaskCompleted(result);
			}
		}
	}

	/**
	 * Copies every backed-up database into a new timestamped folder under the chosen path.
	 */
	public class cCallBackupFiles extends AsyncTask<cCallBackupFilesInfo, String, Integer> 
	{
		
		private ProgressDialog dialog;
		public Context theContext;
	    public OnTaskCompleted onTaskCompleted = null;
	    
	    public void setOnTaskCompleted(OnTaskCompleted listener)
	    {
	      onTaskCompleted = listener;
	    }
	    
		@Override 
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
		}
		
		@Override 
		protected void onProgressUpdate(String... values){
			super.onProgressUpdate(values);
		
	     	if (dialog != null)
	     		dialog.setMessage(values[0]);
			
		}
		
		@Override
		protected Integer doInBackground(cCallBackupFilesInfo... args) 
		{

			boolean onSDCARD = args[0].onSDCARD;
		 	String NewFileName;
	        String path = args[0].path;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			
			try 
			{
				
				// The register number comes from config; if it is null or empty, "01" is used.
				String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
				if (!pBasics.isNotNullAndEmpty(CAJA))
					CAJA = "01";

				try
				{		// Forzamos el formato de la caja...
					// Formats the register to at least two digits, e.g. "3" becomes "03"; a
					// non-numeric value falls back to "01".
					int CC = Integer.parseInt(CAJA);
				      // Add the format
					DecimalFormat dFormat =  new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
				    CAJA = dFormat.format(CC); 
	    		}
				catch (Exception E)
				{
					CAJA = "01";
				}
				
				// The path is joined with no separator, so the selected directory must end with
				// one; the result is path + "backup" + register + date field, the layout
				// listBackups parses.
				NewFileName = path + "backup" + CAJA + pBasics.getFieldFromDate(new Date());
	
				// mkdirs also creates any missing parent folders; each run makes a new dated
				// folder.
				new File(NewFileName).mkdirs();

				int i = 0;
	        	for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections)
	        	{
	        		i++;
	        		// Connections named "local", "internal" or "dummy" are skipped, which matches
	        		// the restore side.
	        		if (DC.DatabaseName.equals("local") ||
	        			DC.DatabaseName.equals("internal") ||
	        			DC.DatabaseName.equals("dummy"))
	        		{
	        			//DB Internal no se respalda ...
	        		}
	        		else
	        		{
	        			String PATH1 = cMain.context.getFilesDir().getParent(); 
        
				        File basedirectory = new File(PATH1);
				  	    File subdirectory = new File(basedirectory,"databases");
        
				  	    if(!subdirectory.exists()){
				  	    	subdirectory.mkdirs();
				  	    }
        
				  	    PATH1 = PATH1 + "/databases/"; 
        
						String state = Environment.getExternalStorageState();
        
						boolean mExternalStorageAvailable = false;
						boolean mExternalStorageWriteable = false;
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// We can read and write the media
							mExternalStorageAvailable = mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
							// We can only read the media
							mExternalStorageAvailable = true;
							mExternalStorageWriteable = false;
						} else {
							// Something else is wrong. It may be one of many other
							// states, but
							// all we need to know is we can neither read nor write
							mExternalStorageAvailable = mExternalStorageWriteable = false;
						}
        
						String PATH2 = "";
						File FF;
						if ((!mExternalStorageAvailable) || (!mExternalStorageWriteable)) 
						{
						} 
						else 
						{					
							if (android.os.Build.VERSION.SDK_INT >= 0)
							{
								FF = psCommon.context.getExternalFilesDir(null);
								PATH2 = FF.getAbsolutePath() + "/";
							}
							else
							{
								FF = Environment.getExternalStorageDirectory();
								PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
							}
						}
        
						File Origen;
						// Reads from the same location the restore writes to, chosen by the
						// onSDCARD flag.
						if (!onSDCARD)
						{	
							Origen = new File(PATH1 + DC.DatabaseFile);
						}
						else
						{
							Origen = new File(PATH2 + DC.DatabaseFile);					
						}
	
						inputStream = new FileInputStream(Origen);
						
						String FTOCREATE;
						
						// The licenses database is saved as "licensesback.sqlite", the name the
						// restore task counts and maps back.
						if (pBasics.isEquals("licenses", DC.DatabaseName))
						{
							FTOCREATE = "licensesback.sqlite";
						}
						else
						{
							FTOCREATE = DC.DatabaseFile;
						}
						
						outputStream = new FileOutputStream(NewFileName + "/" + FTOCREATE);
 	 	         
	 	        		publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + DC.DatabaseName + "]");
 	 	         
 	 	         		byte[] buffer = new byte[1024];
 	 	         		int length;
 	 	         		// Copies in 1 KB chunks; the streams are closed right after each file so
 	 	         		// they are not reassigned while open.
 	 	         		while ((length = inputStream.read(buffer)) > 0){
 	 	             		outputStream.write(buffer, 0, length);
 	 	         		}
	
 	 	         		inputStream.close();
 	 	         		outputStream.close();
 	 	         		
	        		}
	        	}
				    
			}
			catch (Exception e) 
			{
				// Any failure, such as a missing database file, aborts the backup with -1; files
				// already written to the new folder stay there.
				e.printStackTrace();
				return -1;
			} 
			finally
			{
				closeQuietly(inputStream);
				closeQuietly(outputStream);
			}

			return 0;
			
		}

		protected void onPostExecute(Integer result) 
		{
			dialog.cancel();
			
			if (onTaskCompleted != null) 
			{
		        onTaskCompleted.TaskCompleted(result);
			}
		}
	
		
	}
	
	/**
	 * Carries the storage flag and target path from uploadFile into the backup task.
	 */
	public class cCallBackupFilesInfo
	{
		boolean onSDCARD;
		String path;
	}

	/**
	 * Receives the task result on the UI thread: 0 for success, -1 for failure, and for restore -3
	 * when the backup folder is incomplete.
	 */
	public interface OnTaskCompleted {
	    void TaskCompleted(Integer resultado);
	}

}
