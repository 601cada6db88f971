/*
 * Backs up the app's SQLite databases to a Dropbox folder and restores a chosen backup over the
 * local files. onResume stores the OAuth2 token that the Dropbox sign-in flow returns in the
 * "dropboxauth" preferences under "AUTH". ActivateActions then enables the backup, restore and
 * logout buttons from PERM_OP and from whether that token is stored. Backup runs cCallBackupFiles.
 * Restore runs cCallGetFiles to list the backup folders, then again on the chosen folder, and
 * feeds its file names to cCallRestoreFiles. Each task hands an integer code to a listener on the
 * UI thread, and the listener shows the message or re-authenticates.
 */
package com.zenvatix.siodroid;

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

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class pBackupRestoreDropbox extends cSiodroidActivity  {

	
	/**
	 * Set to this activity in onCreate. Used as the owner of the progress dialogs and messages,
	 * and passed to every task as theContext.
	 */
	private Context context; 
		
	//
	pEnum.BackupRestoreOperations PERM_OP;
	//
	LinearLayout btCopia;
	/**
	 * Each of the three buttons starts disabled at 0.3 alpha in SetScreenView, and ActivateActions
	 * enables it.
	 */
	LinearLayout btRestaura;
	LinearLayout btLogout;
	/**
	 * Lets onResume launch the sign-in flow once when no token is stored. On a later resume still
	 * without a token the activity finishes. The restore callback sets it back to true before
	 * re-authenticating so that a second missing token is treated as a fresh start.
	 */
	private boolean FIRST_TIME =true;
	
	gsActionBar ABAR = null;

	/**
	 * App key passed to the Dropbox OAuth2 flow. The token it yields is picked up by
	 * Auth.getOAuth2Token in onResume.
	 */
	private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	/**
	 * Opens the Dropbox sign-in in a separate activity. The result arrives only when this activity
	 * resumes, through Auth.getOAuth2Token in onResume.
	 */
	private void StartAuthentication() {
		Auth.startOAuth2Authentication(getApplicationContext(), APP_KEY);
	}
	
	/**
	 * Builds a new client on every call from the token currently in preferences, so a token stored
	 * or removed takes effect on the next request. The background tasks call it from their worker
	 * threads.
	 */
	private DbxClientV2 getClient() {
        DbxRequestConfig config = new DbxRequestConfig("dropbox/sample-app", "en_US");
        String ACCESS_TOKEN = recoverKeys();
        DbxClientV2 client = new DbxClientV2(config, ACCESS_TOKEN);
        return client;
    }
	
	//Guardamos el "keys" en las preferences para su futuro uso
	private void storeKeys(String auth) {
	    // Save the access tokens
	    SharedPreferences SP = getSharedPreferences("dropboxauth", Context.MODE_PRIVATE);
	    SharedPreferences.Editor EDT = SP.edit();
	    EDT.putString("AUTH", auth);
	    // commit writes synchronously, so the stored token is in place before onResume goes on to
	    // ActivateActions.
	    EDT.commit();
	}
	
	private void removeKeys() {
	    // Delete the access tokens
	    SharedPreferences SP = getSharedPreferences("dropboxauth", Context.MODE_PRIVATE);
	    SharedPreferences.Editor EDT = SP.edit();
	    // Only "AUTH" is removed here. The backup failure path also clears "KEY" and "SECRET"
	    // itself.
	    EDT.remove("AUTH");	    
	    EDT.commit();
	}
	
	private boolean isStoreKeys()
	{
		SharedPreferences SP = getSharedPreferences ("dropboxauth", Context.MODE_PRIVATE);
		// Button state depends on the key being present, not on its value.
		return SP.contains("AUTH");
	}
	
    private String recoverKeys() {
    	
    	//Recuperamos de las preferences el token de acceso para el dropbox
	    SharedPreferences SP = getSharedPreferences ("dropboxauth", Context.MODE_PRIVATE);
	    // Returns the empty default when no token was ever stored.
	    String KEY=SP.getString("AUTH", "");

	    return KEY;
	}
		
	@Override
    public void onStart() {
        super.onStart();		 
    }
	
	@Override
    public void onResume () {
		super.onResume();
		
		// The value is non-null only when returning from the sign-in flow. It is then persisted so
		// that later resumes and getClient can use it.
		String accessToken = Auth.getOAuth2Token();
        if (accessToken != null)
        	storeKeys(accessToken);
        else
        {
        	// No new token and none stored: the first resume starts sign-in. A resume after the
        	// user came back without authorizing closes the screen.
        	if (!pBasics.isNotNullAndEmpty(recoverKeys()))
        	{
	        	removeKeys();
		    	//Si tengo actions y no me he autentificado... no puede ser y salgo.
		    	if (FIRST_TIME)
		    	{
		    		FIRST_TIME=false;
		    		StartAuthentication();
		    	}
		    	else
		    		finish();					    		    	        	
        	}
        }
        // Runs on every resume, including right after finish(), so the buttons reflect whether a
        // token is now stored.
        ActivateActions();
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {	
		
		TAG="pBackupRestoreDropbox";
		Log.d(TAG, "Activity State: onCreate()");
		context = this;	
		
	    super.onCreate(savedInstanceState);
	    
	    // The caller passes the allowed operations as an enum index in the "PERMISOS" extra. Index
	    // 2 is used when the extra is absent.
	    PERM_OP = pEnum.BackupRestoreOperations.getByIndex(getIntent().getIntExtra("PERMISOS", 2));   
	    
	    sHelpCaption = "BACKUP_CAPTION";
	    sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);
	    
	    //Titulo
	    SetTitle(R.string.Copia_de_Seguridad);

	    //Cargamos la vista
	    SetScreenView();
	    SetActionBar();
	    
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Reinflating the layout picks the background for the new orientation. It also creates new
	    // button views, which SetScreenView disables and wires again.
	    SetScreenView();
	}

	@SuppressWarnings("deprecation")
	private void SetScreenView()
	{
		setContentView(R.layout.backuprestoredropbox);
		//Obtenemos el tamaño de pantalla
		@SuppressWarnings("unused")
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int orientation = getResources().getConfiguration().orientation; 
		
		// The root RelativeLayout is looked up with the layout resource id as its view id.
		RelativeLayout lv = (RelativeLayout)findViewById(R.layout.backuprestoredropbox);
		
		lv.setBackgroundColor(0xFF000080);//Azul marino
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_SQUARE)
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"background_main_landscape",""));
		else			
			lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"background_main",""));
		LinearLayout mCabecera = (LinearLayout)findViewById(R.id.backup_cabecera);		
		MountCabecera(context,mCabecera);
		
		// All three buttons start disabled and dimmed. Only ActivateActions turns them on, once
		// the permissions and the stored token are known.
		btCopia = (LinearLayout)findViewById(R.id.ll_backup);
		btCopia.setEnabled(false);
		btCopia.setAlpha(0.3f);
			
	 	btRestaura = (LinearLayout)findViewById(R.id.ll_restore);
	 	btRestaura.setEnabled(false);
	 	btRestaura.setAlpha(0.3f);

	 	btLogout = (LinearLayout)findViewById(R.id.ll_logout);
	 	btLogout.setEnabled(false);
	 	btLogout.setAlpha(0.3f);
			        	
		// Backup uploads the database files to a new timestamped folder.
		btCopia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
			    uploadFile();				
			  }
		});
		
		// Restore first lists the backup folders so the user can choose one.
		btRestaura.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
			    listBackups();				
			  }
		});
		
		// Logout asks for confirmation, then forgets the token.
		btLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
			    logout();				
			  }
		});
		
		//Botones de logins		
		SetLoginActions();		
	}	
	
	@Override
	protected void MenuCreated()
	{}
	
	//Creación de acciones
	public void SetLoginActions()
	{
					
		//Creamos la barra de acciones
		ABAR = new gsActionBar(context);
		
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		
		//Boton continuar
		ABAR.AddAction(CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar),"aa_continuar"));
		
		//Carga las imagenes de las acciones
		ABAR.CreateVisualComponent();

		//La mostramos
		ABAR.Show();
		
	}
	
	//Acciones
	@Override
	protected void DoAction(gsAction action)
	{
		// Matches the "Continuar" action added in SetLoginActions, ignoring case. Any other action
		// code is ignored.
		if (action.getCodigo().equalsIgnoreCase("continuar"))
		{
			finish();
		}			
	}
	
	
	/**
	 * Enables a button at full alpha only when PERM_OP allows its operation and a token is stored;
	 * otherwise it is disabled at 0.3 alpha. Logout depends only on the token.
	 */
	private void ActivateActions()
	{
		//Grabar copia de seguridad
		if (PERM_OP==pEnum.BackupRestoreOperations.Backup || PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore)
		{
			if (isStoreKeys())
			{
				btCopia.setEnabled(true);
				btCopia.setAlpha(1f);
			}
			else
			{
				btCopia.setEnabled(false);
				btCopia.setAlpha(0.3f);
			}
		}
		else 
		{
			btCopia.setEnabled(false);
			btCopia.setAlpha(0.3f);			
		}
		
		//Recuperar copia de seguridad
		if (PERM_OP==pEnum.BackupRestoreOperations.Restore || PERM_OP==pEnum.BackupRestoreOperations.BackupAndRestore)
		{
			if (isStoreKeys())
			{
				btRestaura.setEnabled(true);
				btRestaura.setAlpha(1f);
			}
			else
			{
				btRestaura.setEnabled(false);
				btRestaura.setAlpha(0.3f);
			}				
		}
		else
		{
			btRestaura.setEnabled(false);
			btRestaura.setAlpha(0.3f);						
		}

		//Logout dropbox
		if (isStoreKeys())
		{
			btLogout.setEnabled(true);
			btLogout.setAlpha(1f);
		}
		else
		{
			btLogout.setEnabled(false);
			btLogout.setAlpha(0.3f);
		}			
				
	}
	
	/**
	 * On server licences a modal warning is shown before the upload task starts. The task reads
	 * the database files from internal storage or from the external files directory according to
	 * cPreferences.SDCARD.
	 */
	private void uploadFile() {				
		
		//Aviso previo en licencias de servidor
    	if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDSERVER)
			pMessage.ShowMessageModal(context, 
					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
					cCommon.getLanguageString(R.string.BACKUP_WARNING), 
					pEnum.MensajeKind.Alert);
		
		
		//Thread Copia
    	cCallBackupFiles CBF=new cCallBackupFiles();
		CBF.theContext=context;
		CBF.setOnTaskCompleted(new OnTaskCompleted(){
			@Override
			public void TaskCompleted(Integer resultado) {
				switch (resultado)
				{
					// -1 is the task's result for any read or upload error. The upload stops at
					// the first failing file.
					case -1:
						pMessage.ShowMessage(context, 
								cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
						break;
					// Handles -2 by disabling backup and restore, clearing every stored Dropbox
					// key and restarting sign-in, so the next resume stores a new token.
					case -2:
						pMessage.ShowMessageModal(context, 
								cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								cCommon.getLanguageString(R.string.FALLODROPBOX));
						btCopia.setEnabled(false);
						btRestaura.setEnabled(false);
					    SharedPreferences SP = getSharedPreferences("dropboxauth", Context.MODE_PRIVATE);
					    SharedPreferences.Editor ED = SP.edit();
					    ED.remove("AUTH");
					    ED.remove("KEY");
					    ED.remove("SECRET");					    					  
					    ED.commit();
					    StartAuthentication();
						break;
					// Any other code counts as success, including the task's 0, and records the
					// time of the last backup.
					default:
						cMain.saveLastBackupNow();
						pMessage.ShowMessage(context, 
								cCommon.getLanguageString(R.string.Informacion_al_usuario), 
								cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
				}					
			}					
		});			
		
		// The SDCARD flag reaches doInBackground as params[0].
		CBF.execute(cPreferences.SDCARD);
		
	}
	
	private void logout() {

		pQuestion PQ=new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEALOGOUTDROPBOX),this);
		// Only a confirmed answer removes the token and closes the screen. The next opening of
		// this screen then starts sign-in again.
		if (PQ.Run())
		{
		    removeKeys();
		    finish();
		}			
	}
	
    /**
     * Runs cCallGetFiles with no folder, so the list holds the top-level entry names. It sorts
     * them in descending order and shows one readable line per backup folder.
     */
    private void listBackups() {
    	
    	//Thread Listado
    	cCallGetFiles CGF=new cCallGetFiles();
		CGF.theContext=context;
		CGF.setOnListingCompleted(new OnListingCompleted(){
			@Override
			public void TaskCompleted(Integer resultado,final ArrayList<String> backupsList) {
		        //Ordenamos la lista de backups
		        Collections.sort(backupsList, new SortBasedOnName());		        
		        //Mostramos el dropdown de opciones de backup
		        ArrayList<String> AL = new ArrayList<String>();
		        // FL keeps only the names that parsed, in the same order as AL, so a dialog
		        // position maps to the right folder name. A failed listing leaves backupsList
		        // empty, and the dialog then has no items.
		        final ArrayList<String> FL = new ArrayList<String>();
		        for (String s:backupsList)
		        {
		        	try
		        	{
			        	// Names are "backup" (6 characters) + two-digit till + date field. For
			        	// "backup03" followed by a date, CC is "03" and TT is the date text. Names
			        	// too short or with an unparsable date throw and are skipped.
			        	String CC=s.substring(6,8);
			        	String TT=s.substring(8);
			        	AL.add(cCommon.getLanguageString(R.string.Caja_) + CC + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(TT)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(TT)));
			        	FL.add(s);
		        	}
		        	catch (Exception ex)
		        	{}
		        }
		        
		        //Mostramos el dialogo de seleccion
		        final CharSequence[] items=AL.toArray(new CharSequence[AL.size()]);
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(pBackupRestoreDropbox.this);
		        builder.setTitle(cCommon.getLanguageString("Seleccione ..."));
		        // Choosing an item asks for confirmation non-modally. Only OK starts downloadFile
		        // with the folder name at that position.
		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int pos) {
		            	final String FI=FL.get(pos);
		            	
		            	pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario)
		            			, cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + String.valueOf(items[pos]),pBackupRestoreDropbox.this, 
		            			new pQuestion.OnDialogResult(){
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado) {
										
										if (resultado==pQuestion.DialogResult.OK)
										{
							            	downloadFile(FI);
										}										
									}
		            			}
		            	);
		            }
		        });
		        AlertDialog dialog = builder.create();		        
		        dialog.show();							
			}					
		});			
		
		CGF.execute();
		
    }
    
    
    
    /**
     * Raw Comparator that casts both items to String and compares them in reverse, ignoring case.
     * "backup02…" sorts before "backup01…", and within one till number the order follows the text
     * of the date field.
     */
    public class SortBasedOnName implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            //Orden descendente por nombre, sin distinguir mayusculas
            String dd1=(String)o1;
            String dd2=(String)o2;
            return dd2.compareToIgnoreCase(dd1);
        }
    }
     
    /**
     * Two-step restore. It first lists the files inside the chosen folder, then passes the folder
     * name and those file names to cCallRestoreFiles.
     */
    private void downloadFile(final String directorio) {
    	
    	//Abrimos cada uno de los archivos relacionados con ese directorio
    	cCallGetFiles CGF=new cCallGetFiles();
		CGF.theContext=context;
		CGF.setOnListingCompleted(new OnListingCompleted(){
			@Override
			public void TaskCompleted(Integer resultado,final ArrayList<String> backupsList) {			
		    	//Lanzamos la restauración
		    	cCallRestoreFilesData RFD=new cCallRestoreFilesData();
				RFD.PATH=directorio;
				RFD.backupsList=backupsList;
				
		    	cCallRestoreFiles CRF=new cCallRestoreFiles();
				CRF.theContext=context;
				CRF.setOnTaskCompleted(new OnTaskCompleted(){
					@Override
					public void TaskCompleted(Integer resultado) {
						switch (resultado)
						{
							// -1 is returned when getting metadata for or downloading any file
							// fails. Earlier files may already have been overwritten by then.
							case -1:
								pMessage.ShowMessage(context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_));
								break;
							// Handles -2 by clearing the token and resetting FIRST_TIME before
							// restarting sign-in, so onResume can start the flow again.
							case -2:
								pMessage.ShowMessageModal(context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.FALLODROPBOX));
								btCopia.setEnabled(false);
								btRestaura.setEnabled(false);
								removeKeys();
								FIRST_TIME=true;
								StartAuthentication();
								break;
							// -3 means the folder lacked one of the nine required database files.
							// It is returned before any file is downloaded or deleted.
							case -3:
								pMessage.ShowMessage(context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore));
								break;
							// On success the cached images are deleted and per-region data is
							// forced, then the whole app is restarted so it reopens the restored
							// databases.
							default:				
								pMessage.ShowMessageModal(context, 
										cCommon.getLanguageString(R.string.Informacion_al_usuario), 
										cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_));
								
								pImageDir.DeleteAllImages();

    							cSecuence.ForceDataPerRegion();
    							
								((cMain)context.getApplicationContext()).RestartApp(pBackupRestoreDropbox.this);
						}					
					}					
				});

				CRF.execute(RFD);
				
			}
		});
		
		// The folder name becomes the listing path "/<folder>/".
		CGF.execute(directorio);    	
    	    	
    }
     
    /**
     * Bundles the folder name with its file names, because the task's execute takes a single
     * parameter type.
     */
    public class cCallRestoreFilesData
    {
    	public String PATH;
    	public ArrayList<String> backupsList;
    }
    
	/**
	 * Restores one backup folder on a worker thread, showing each file name in a progress dialog.
	 * It returns 0 on success, -1 on a download error and -3 on an incomplete backup.
	 */
	public class cCallRestoreFiles extends AsyncTask<cCallRestoreFilesData, String, Integer> {
		private ProgressDialog dialog;
		public Context theContext;
		cCallRestoreFilesData RFD;
	
		public OnTaskCompleted onTaskCompleted=null;

		public void setOnTaskCompleted(OnTaskCompleted listener) {
			onTaskCompleted=listener;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RECUPERANDO), "", true);
		}
		
		@Override
		protected void onProgressUpdate(String... strings) {
	         super.onProgressUpdate(strings);
	         
	         if (dialog!=null)
	        	 dialog.setMessage(strings[0]); 	         
	    }
		
		@Override
		protected Integer doInBackground(cCallRestoreFilesData... params) {
			RFD=params[0];
			int resultado=0;
					
			//Vemos si tenemos que copiar a una tarjeta de memoria externa
			Boolean onSDCARD=cPreferences.SDCARD;
			
			//Primero, cerramos todas las conexiones con las db que existan antes de copiar
			for (gsGenericDataConnection DC:gsGenericDataConnections.DataConnections)
				DC.CloseDataConnection();
				
			//Vemos si tenemos todos los archivos que necesitamos
			int iFilesFound=0;
			// Each listed name can match at most one of the nine required names, so the count
			// equals how many of them the folder holds. Extra files do not raise it.
			for (String s:RFD.backupsList)
			{
				
				if (pBasics.isEqualsIgnoreCase("catalog.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("devices.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("global.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("language.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("licensesback.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("regions.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite",s))
					iFilesFound++;
				if (pBasics.isEqualsIgnoreCase("tr_log.sqlite",s))
					iFilesFound++;
			};
			
			// Any missing required file aborts with -3 before a local file changes, though the
			// connections are already closed.
			if (iFilesFound!=9) //Siempre tiene que ser igual
				return -3;
			
			//Restauramos los archivos
		    for (String s:RFD.backupsList)
	        {
		
		        //Ruta origen0
		        String PATH1=cMain.context.getFilesDir().getParent ();
		        File basedirectory = new File(PATH1); 
		        File subdirectory = new File(basedirectory, "databases");
		        if (!subdirectory.exists())
		        	subdirectory.mkdirs();
		        PATH1+="/databases/";
				
				String state = Environment.getExternalStorageState();
				boolean mExternalStorageAvailable = false;
				boolean mExternalStorageWriteable = false;
				// The external path is set only when the storage is mounted read-write.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				} else {
					// Something else is wrong. It may be one of many other states, but all we need
					//  to know is we can neither read nor write
					mExternalStorageAvailable = mExternalStorageWriteable = false;
				}
				
				
				String PATH2="";
				if (mExternalStorageAvailable && mExternalStorageWriteable)
				{
					if (Build.VERSION.SDK_INT>=0)
					{
				        File FF=psCommon.context.getExternalFilesDir(null);
				        PATH2=FF.getAbsolutePath()+"/";
					} 
					else
					{  
				        File FF=Environment.getExternalStorageDirectory();
				        PATH2=FF.getAbsolutePath()+"/Android/data/factory.com/files/";
					}
				}
				
				File Destino;
				if (!onSDCARD)
					Destino=new File(PATH1);
				else
					Destino=new File(PATH2);
	            
	            publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + s + "]");
	            
	            String FTOWRITE;
	            // The licences backup is saved as "licensesbak.sqlite", separate from the live
	            // licences database, and is reconciled from there.
	            if (!pBasics.isEquals("licensesback.sqlite", s))
	            	FTOWRITE=s;
	            else
	            	FTOWRITE="licensesbak.sqlite";	            
	            FileMetadata metadata;
	    		try {
	    			metadata = (FileMetadata) getClient().files().getMetadata("/" +
	    				    RFD.PATH + "/" +
	    				    s);
	    			resultado=doFileStreamed(metadata,Destino+"/" + FTOWRITE);
	    			
	    		} catch (DbxException e1) {
	    			resultado=-1;	    			
	    		}catch (Exception e) {
	    			resultado=-1;
	    		}
	    		
	    		// Stops at the first non-zero result, so later files are not restored.
	    		if (resultado!=0)
	    			return resultado;
	    		
	    		//Reconciliamos las licencias si existe el fichero de backup
	    		if (pBasics.isEquals("licensesback.sqlite", s))
	    		{
	    			//Reconciliamos las licencias
	    			cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(),cLicenseManager.getHWID());
	    			
	    			//Intentamos borrar el fichero
	    			File DEL=new File(Destino + "/" + FTOWRITE);
	    			if (DEL.exists())
	    				DEL.delete();
    			}
				        	
	        }
			
		    //Ahora borramos todas aquellas db que se hayan quedado sobrantes
		    int index=0;
		    // Second pass: a database whose file is absent from the backup is closed and its local
		    // file deleted, so that the local set matches the backup. Connections named local,
		    // internal and dummy are left untouched.
		    for (gsGenericDataConnection DC:gsGenericDataConnections.DataConnections)
		    {
		    	index++;
		    	if (!(DC.DatabaseName.equals("local")) && !(DC.DatabaseName.equals("internal")) && !(DC.DatabaseName.equals("dummy")))
					{
					//Ruta origen0
			        String PATH1=cMain.context.getFilesDir().getParent ();
			        File basedirectory = new File(PATH1); 
			        File subdirectory = new File(basedirectory, "databases");
			        if (!subdirectory.exists())
			        	subdirectory.mkdirs();
			        PATH1+="/databases/";
					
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
						// Something else is wrong. It may be one of many other states, but all we need
						//  to know is we can neither read nor write
						mExternalStorageAvailable = mExternalStorageWriteable = false;
					}
					String PATH2="";
					if (mExternalStorageAvailable && mExternalStorageWriteable)
					{
						if (Build.VERSION.SDK_INT>=0)
						{
					        File FF=psCommon.context.getExternalFilesDir(null);
					        PATH2=FF.getAbsolutePath()+"/";
						} 
						else
						{  
					        File FF=Environment.getExternalStorageDirectory();
					        PATH2=FF.getAbsolutePath()+"/Android/data/factory.com/files/";
						}
					}
					
					File Destino;
					if (!onSDCARD)
						Destino=new File(PATH1+DC.DatabaseFile);
					else
						Destino=new File(PATH2+DC.DatabaseFile);
		            
		            publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + DC.DatabaseName + "]");
		            
		            //Borramos el archivo si no está en la copia
		            try {
		            	String FTOREAD;
			            // Licences were uploaded as "licensesback.sqlite", so that is the name
			            // looked for in the backup.
			            if (!pBasics.isEquals("licenses", DC.DatabaseName))
			            	FTOREAD=DC.DatabaseFile;
			            else
			            	FTOREAD="licensesback.sqlite";	     
			            Boolean FileExists=false;
					    for (String s:RFD.backupsList)
				        {
					    	// Both names are lowercased before comparing, so case differences
					    	// between the listing and the connection's file name do not cause a
					    	// deletion.
					    	if (pBasics.isEquals(s.toLowerCase(), FTOREAD.toLowerCase()))
					    	{
					    		FileExists=true;
					    		break;
					    	}
						}
						//Borramos la db sino existe el fichero de copia
						if (!FileExists)
						{
							DC.CloseDataConnection();
							File Borrar = new File(Destino.getAbsolutePath());
							Borrar.delete();
						}					

					} catch (Exception ex) {
				        // A failed deletion is only logged, and the restore still reports success.
				        Log.e("pBackupRestore", "Error deleting obsolete files");
				    }
		            
		            if (resultado!=0)
		    			return resultado;
		            
					}		    	
		    }
		    
			return resultado;
		}
		
		/**
		 * Downloads the given revision of the remote file straight into a FileOutputStream at
		 * fileDestino, replacing any existing file. It returns 0; download and I/O errors
		 * propagate to doInBackground, which turns them into -1.
		 */
		private int doFileStreamed(FileMetadata fileOrigen,String fileDestino) throws IOException, DbxException
		{
		
			BufferedInputStream br = null;
			boolean brOpened=false;
			BufferedOutputStream bw=null;
			boolean bwOpened=false;
			
			int resultado=0;
		
		    try {
		    	getClient().files().download(fileOrigen.getPathLower(),fileOrigen.getRev()).download(new FileOutputStream(fileDestino));
		    } 
		    finally {
		    	//Cerramos las conexiones en el caso de que se hayan quedado abiertas
		    	if (bwOpened) bw.close();
		        if (brOpened) br.close();	
		        if (fileDestino.contains("licenses"))
		        {
		        	
		        }		        
		    }

			return resultado;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before the listener runs, and both happen on the UI thread.
			dialog.cancel();
			if (onTaskCompleted!=null)
				onTaskCompleted.TaskCompleted(result);				
		}

	}	
	
	public interface OnTaskCompleted{
	     /**
	      * Receives the result code of a backup or restore task on the UI thread: 0 for success,
	      * negative values for the error cases.
	      */
	     void TaskCompleted(Integer resultado);
	}    
	
	
	//////////////////////////////////////
	//Obtenemos la lista de backups
	//////////////////////////////////////
	public interface OnListingCompleted{
	     /**
	      * Receives the listing result (0 or -1) together with the entry names. On -1 the list is
	      * empty.
	      */
	     void TaskCompleted(Integer resultado,ArrayList<String> backupsList);
	}    
	
	
	
	/**
	 * Lists entry names in Dropbox on a worker thread. With no argument it lists the top level
	 * where the backup folders are; with a folder name it lists that folder's files.
	 */
	public class cCallGetFiles extends AsyncTask<Object, Object, Integer> {
		private ProgressDialog dialog;
		public Context theContext;
	
		public OnListingCompleted onListingCompleted=null;
		ArrayList<String> backupsList=new ArrayList<String>();

		public void setOnListingCompleted(OnListingCompleted listener) {
			onListingCompleted=listener;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.ACCEDIENDODROPBOX), cCommon.getLanguageString(R.string.LISTANDODROPBOX), true);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			String PATH="";
			try
			{
				 // An argument that is not a String is swallowed, and the path then stays at the
				 // top level.
				 if (params!=null)
			        	if (params.length>0)
			        		PATH="/"+ ((String)params[0]) + "/";
			} catch (Exception ex)
			{
				
			}
			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		    try {
		    		    
		    	// Cleared before the call, so a failure leaves an empty list rather than partial
		    	// results.
		    	backupsList.clear();
		    	
		    	ListFolderResult rootEntry = getClient().files().listFolder(PATH);		    	
		    	for (Metadata entry : rootEntry.getEntries())		    	
		    	{		    	
		    		backupsList.add(entry.getName());
		    	}		    		
		    	
		    } catch (DbxException e) {
		        // Only Dropbox API errors are caught and become -1.
		        Log.e("BackupToDropbox", "Something went wrong while downloading.");
		        return -1; 
		    }
		    	   
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.cancel();
			if (onListingCompleted!=null)
				onListingCompleted.TaskCompleted(result, backupsList);				
		}

	}	
	
	/**
	 * Uploads each real database file to a new folder on Dropbox named "/backup" + till + current
	 * date field, with params[0] choosing internal or external storage as the source.
	 */
	public class cCallBackupFiles extends AsyncTask<Boolean, String, Integer> {
		private ProgressDialog dialog;
		public Context theContext;
	
		public OnTaskCompleted onTaskCompleted=null;

		public void setOnTaskCompleted(OnTaskCompleted listener) {
			onTaskCompleted=listener;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
		}
		
		@Override
		protected void onProgressUpdate(String... strings) {
	         super.onProgressUpdate(strings);
	         
	         if (dialog!=null)
	        	 dialog.setMessage(strings[0]); 	         
	    }

		@Override
		protected Integer doInBackground(Boolean... params) {
			//Vemos si tenemos que copiar a una tarjeta de memoria externa
			boolean onSDCARD=params[0];
			
			try
			{
				
				String NewFileName="";
				int index=0;
				
				//Extraemos el número de caja del disposivo
				String CAJA=gsConfigData.GetConfig("CAJA", "CAJA");
				if (!pBasics.isNotNullAndEmpty(CAJA))
					CAJA="01";
				try
				{
		    		int CC=Integer.parseInt(CAJA);
		    		//Formateamos el número para que sea "2 dígitos"
		    		DecimalFormat dFormat=new DecimalFormat("00",psCommon.siodroidDecimalFormatSymbols);
		    		CAJA=dFormat.format(CC);
				}
				catch (Exception iex)
				{
					CAJA="01";
				}
				
				//Obtenemos la fecha y la unimos con el número de caja para crear el nombre de un archivo completamente unico
				NewFileName="/backup" + CAJA + pBasics.getFieldFromDate(new Date());
				
				//Recorremos todas las conexiones creadas para copiar sus respectivas db.
				for (gsGenericDataConnection DC:gsGenericDataConnections.DataConnections)
				{
					index++;
					// Skips the connections named local, internal and dummy, the same set the
					// restore leaves untouched.
					if (!(DC.DatabaseName.equals("local")) && !(DC.DatabaseName.equals("internal")) && !(DC.DatabaseName.equals("dummy")))
					{
						//Ruta origen0
				        String PATH1=cMain.context.getFilesDir().getParent ();
				        File basedirectory = new File(PATH1); 
				        File subdirectory = new File(basedirectory, "databases");
				        if (!subdirectory.exists())
				        	subdirectory.mkdirs();
				        PATH1+="/databases/";
						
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
							// Something else is wrong. It may be one of many other states, but all we need
							//  to know is we can neither read nor write
							mExternalStorageAvailable = mExternalStorageWriteable = false;
						}
						String PATH2="";
						if (mExternalStorageAvailable && mExternalStorageWriteable)
						{
							if (Build.VERSION.SDK_INT>=0)
							{
						        File FF=psCommon.context.getExternalFilesDir(null);
						        PATH2=FF.getAbsolutePath()+"/";
							} 
							else
							{  
						        File FF=Environment.getExternalStorageDirectory();
						        PATH2=FF.getAbsolutePath()+"/Android/data/factory.com/files/";
							}
						}
						
						File Origen;
						if (!onSDCARD)
							Origen=new File(PATH1+DC.DatabaseFile);
						else
							Origen=new File(PATH2+DC.DatabaseFile);
			            
			            InputStream inputStream = new FileInputStream(Origen);
			            
			            publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + DC.DatabaseName + "]");
			            
			            try {			            	
			            	long totalSize=Origen.length();
			            	String FTOCREATE;
				            // Licences are uploaded as "licensesback.sqlite", one of the nine
				            // names the restore requires.
				            if (!pBasics.isEquals("licenses", DC.DatabaseName))
				            	FTOCREATE=DC.DatabaseFile;
				            else
				            	FTOCREATE="licensesback.sqlite";		            	
							// OVERWRITE replaces a file of the same path if it already exists in
							// the folder.
							getClient().files().uploadBuilder(NewFileName + "/" + FTOCREATE).withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(inputStream);
			     		} 
			     		catch (DbxException e) {
			     			e.printStackTrace();
			     			// Returns at the first failed upload, leaving a partial folder. The
			     			// restore's nine-file check rejects such a folder with -3 when it
			     			// lacks a required file.
			     			return -1;
			     		}			    
			            catch (Exception e) {
			                Log.e("BackupToDropbox", "Something went wrong while uploading.");
			                return -1; 
			            }

						inputStream.close();
			            
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Errors outside the upload, such as a missing source file opened by
				// FileInputStream, also end the task with -1.
				return -1;				
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the progress dialog, then reports the code to uploadFile's listener on the
			// UI thread.
			dialog.cancel();
			if (onTaskCompleted!=null)
				onTaskCompleted.TaskCompleted(result);				
		}

	}	
	
}
