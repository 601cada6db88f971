/*
 * Main menu activity of a sales terminal app: it runs the start-up chain, shows a six-tile grid
 * and sends taps to login, configuration, sales, reports, cash count, and either exit or an
 * external-apps submenu. Start-up is a chain of callbacks and activity results: onResume checks
 * beta expiry, then on first execution CheckAllLicenses, ShowIdioma, ShowEula,
 * ShowVersionchangeLog and ShowSplash. The splash result (request 0) enables devices, offers
 * synchronisation and ends in doAutoLogin. Static cMain state (user, name, photo, training flag,
 * first-execution flag) is written by card readers, login results and shutdown, and
 * UpdateMenuOptions turns it into enabled tiles. Each launched activity's request code selects its
 * branch in onActivityResult, while ISACTIVITYRUNNING, ON_VENTA and isQuitting guard delayed
 * checks, double sale entry and teardown in onDestroy.
 */
package com.zenvatix.siodroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pConnectionStatus;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pLoggerSimple;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cAlarmForSendingEmail;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTerminal;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.forms.fEula;
import com.zenvatix.siodroid.forms.fWhatsNew;
import com.zenvatix.siodroid.helpers.cCaja;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.reports.aListadoZClosed_Addendum;
import com.zenvatix.siodroid.server.Core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Extends cSiodroidActivity and uses its inherited members SetTitle, SetActionBar, MountCabecera,
 * ActivityMenu, layoutActionsPDA, sHelpCaption and sHelpBody. One instance owns the devices,
 * adapters and flags declared here, while user and licence state live in static cMain and cCore
 * fields that outlive it.
 */
public class pMenu extends cSiodroidActivity {
	/**
	 * Set to this activity in onCreate and used as the context for dialogs, messages and intents
	 * created inside anonymous callbacks, where this would refer to the callback object instead.
	 */
	private Context context;
	/**
	 * Log tag used in onCreate and in the full-shutdown log line of onDestroy.
	 */
	public static final String TAG = "Menu";
	static Integer ACTIVITY_CREATE = 0;

	/**
	 * Request code for the backup-only screen opened from the exit dialog; when it returns, with
	 * any result code, onActivityResult shuts the application down.
	 */
	static final int ACTIVITY_BACKUP_FOR_EXIT = 33333;

    /**
     * Set true just before onResume schedules a delayed Z-report check, and set back to false on
     * each finishing path of CheckCierreZ and of its cZReport callbacks.
     */
    boolean ISCHECKINGZ = false;
    /**
     * Time of the last scheduled Z-report check, used by onResume to keep checks at least six
     * seconds apart. It is an instance field, so each new menu activity starts again from null.
     */
    Date LASTCHECKINGZ = null;

    /**
     * True between onResume and onPause; the Z-report check posted by onResume runs only if this
     * is still true when its two-second delay ends.
     */
    protected boolean ISACTIVITYRUNNING = false;
    
    cCaja cI_E;

    /**
     * Menu grid, assigned in SetScreenView. Both card-reader listeners post their work through it,
     * so card data arriving before the first full draw is ignored.
     */
    GridView grid;
    /**
     * Adapter for the six main tiles; built in ShowIdioma and on the language result, and
     * recreated by onResume when it is still null.
     */
    private MainMenuAdapter mainMenuAdapter;

    /**
     * Serial device loaded by OpenDevices; CloseDevices stops, closes, disposes and nulls it, so
     * at most one instance is held at a time.
     */
    gsDeviceWAN DeviceWAN;
	/**
	 * Becomes true only when the splash returns a non-zero result code; until then OpenDevices
	 * opens nothing.
	 */
	boolean ISSPLASHED=false;

	boolean ISFIRSTTIME=true;

    /**
     * Handles a card string from the serial device. A known card logs its employee in, sets
     * training mode when its access type is T and refreshes the tiles; an unknown card shows an
     * alert and leaves the current user unchanged.
     */
    gsBaseDevice.OnSerialReceiverListener Device_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
		@Override
		public void onSerialReceived(final String CADENA) {
            // post moves the lookup onto the grid's UI thread, where toasts, dialogs and adapter
            // refreshes are allowed; when no grid exists yet the string is dropped.
            if (grid != null)
            grid.post(new Runnable() {
				@Override
				public void run() {
					// A null result means no employee matches the card string, which selects the
					// alert branch.
					ContentValues CV=cTicket.GetUsuarioByTarjeta(CADENA);
					if(CV!=null)
					{
						// All four cMain user fields are written before ReplicateUser and
						// UpdateMenuOptions, which read the new user.
						cMain.USUARIO=CV.getAsString("Codigo");
						cMain.USUARIO_NOMBRE=CV.getAsString("Nombre");
						cMain.USUARIO_FOTO=CV.getAsByteArray("Imagen");
						if(CV.getAsString("TipoAcceso").equals("T"))
		                {
			                cMain.TRAINING=true;
			            }else
		                {
			                cMain.TRAINING=false;
			            }

						gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
						// ReplicateUser runs after the cMain fields are set, and UpdateMenuOptions
						// plus notifyDataSetChanged redraw the grid with new enabled flags and the
						// user's name under the first tile.
						cCommon.ReplicateUser();
						UpdateMenuOptions();
						mainMenuAdapter.notifyDataSetChanged();
					}else{
						// The alert is built on the activity context held in the context field,
						// since this code runs inside a Runnable.
						gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
						TheMensaje.setKind(pEnum.MensajeKind.Alert);
	                	TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
	                	TheMensaje.setExtendedInfo("");
	                	TheMensaje.Run();
					}
				}
			});
		}
	};
	/**
	 * Handles strings from the PRX reader. The reader's empty sequence means the card was taken
	 * away and logs out anyone except ADMIN. A known card that differs from the current user logs
	 * that user in; the same card read again changes nothing. An unknown card shows an alert and
	 * then logs out, ADMIN included.
	 */
	cCommon.IPRXReceiver PRXOnAsyncDataReceived = new cCommon.IPRXReceiver() {

        @Override
        public void DataReceived(final String CADENA) {
            if (grid != null)
            grid.post(new Runnable() {
                @Override
                public void run() {
			        // Example: when the string just read equals the value from
			        // GetPRXEmptySequence, no card is present and the logout branch runs.
			        String RELEASE_STR = cCommon.GetPRXEmptySequence();
			        if (pBasics.isEquals(RELEASE_STR,CADENA)){
						// ADMIN keeps the session when the card is removed, so an administrator
						// logged in some other way is not dropped by the reader.
						if (!pBasics.isEquals(cMain.USUARIO,"ADMIN")){
			        		//FUE LIBERADO!! LOGOUT
			        		cMain.USUARIO="";
			        		cMain.USUARIO_NOMBRE="";
			        		cMain.USUARIO_FOTO=null;
			        		cMain.TRAINING=false;
							gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.logoutexito));
			        		
			        		cCommon.ReplicateUser();
			        		UpdateMenuOptions();
			        		mainMenuAdapter.notifyDataSetChanged();
			        	}
			        }else{
			        	ContentValues CV=cTicket.GetUsuarioByTarjeta(CADENA);
			        	if(CV!=null)
			        	{
			        		// Comparing codes keeps repeated reads of the same card from showing
			        		// the login toast and redrawing the grid again.
			        		if (!pBasics.isEquals(cMain.USUARIO,CV.getAsString("Codigo"))){
			        			cMain.USUARIO=CV.getAsString("Codigo");
			        			cMain.USUARIO_NOMBRE=CV.getAsString("Nombre");
			        			cMain.USUARIO_FOTO=CV.getAsByteArray("Imagen");
			        			if(CV.getAsString("TipoAcceso").equals("T"))
				                {
					                cMain.TRAINING=true;
					            }else
				                {
					                cMain.TRAINING=false;
					            }

								gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
			        		
			        			cCommon.ReplicateUser();
			        			UpdateMenuOptions();
			        			mainMenuAdapter.notifyDataSetChanged();
			        		}
			        	}else{
			        		// Unlike the serial listener, an unrecognised card here also clears
			        		// the current user after the alert.
			        		gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			        		TheMensaje.setKind(pEnum.MensajeKind.Alert);
		                	TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
		                	TheMensaje.setExtendedInfo("");
		                	TheMensaje.Run();
		                	//TARJETA NO VALIDA: LOGOUT
	                		cMain.USUARIO="";
	                		// Clearing name, photo and training together with the code keeps the
	                		// identify tile and training state from showing the previous user.
	                		cMain.USUARIO_NOMBRE="";
	                		cMain.USUARIO_FOTO=null;
	                		cMain.TRAINING=false;
							gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.logoutexito));
	                		
	                		cCommon.ReplicateUser();
	                		UpdateMenuOptions();
	                		mainMenuAdapter.notifyDataSetChanged();
			        	}
			        }
                }
            });
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Marks in shared cMain state that the menu activity has been created, before any other
        // set-up step.
        cMain.ALREADY_RUNNING = true;
		Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting through Fabric for this application.
        Fabric.with(this, new Crashlytics());
        // Kiosk pragma //
        if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
            ForceKioskUser();
        }

		context=this;
		
		// cCommon keeps a current context; it is refreshed here, again in onResume and after the
		// splash, so shared helpers use this activity.
		cCommon.UpdateContext(this);
		SetTitle(R.string.menuprincipal);
        // Help caption and body shown by the inherited help support for this screen.
        sHelpCaption = "AYUDA_INDICE";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MainMenu);
        SetActionBar();
        // Starts with the reduced layout that shows only the header; the full grid appears later
        // when SetScreenView is called from onResume, doAutoLogin or a login result.
        SetScreenViewStarting();
        
        // On a first run onSDCARD takes the configured SDCARD preference; on later runs it takes
        // the value stored from the last boot.
        if(!cPreferences.isFirstTime()){
        	gsGenericCommon.gsGenericCommonValues.onSDCARD = cPreferences.getLastBootSDCARD();
        }else{
        	gsGenericCommon.gsGenericCommonValues.onSDCARD = cPreferences.SDCARD;
        }

        //CARGAR CONSTANTES!! gsConfigData
        gsConfigData.Clear();
	}

    /**
     * Installs the KIOSK user in training mode without forced admin rights and stores it as
     * lastuser in the default preferences. commit writes synchronously, so the preference is saved
     * before ReplicateUser runs.
     */
    protected void ForceKioskUser() {

        // Kiosk user
        cMain.USUARIO = "KIOSK";
        cMain.USUARIO_NOMBRE = "KIOSK";
        cMain.USUARIO_FOTO = null;
        cMain.TRAINING = true;
        cMain.USUARIO_FORCEDADMIN = false;
        // Uses cMain.context rather than this activity for the default preferences; both resolve
        // to the same default preference file of the package.
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
        final SharedPreferences.Editor EE = SP.edit();
        EE.putString("lastuser", cMain.USUARIO);
        EE.commit();
        cCommon.ReplicateUser();
    }
	
	@Override
	public void onStop() {
        super.onStop();
	}

	/**
	 * Reopens devices, then does the rest only when CheckExpireBeta reports true. The first
	 * execution logs the start and launches the licence chain; later resumes recreate missing
	 * adapters, refresh tile states and draw the full grid. Both paths then may schedule a
	 * Z-report check, request missing runtime permissions and create the inner directory.
	 */
	@Override
	public void onResume() {
        super.onResume();
        
        // Set before anything is scheduled, so a delayed Z check posted below sees the activity as
        // running.
        this.ISACTIVITYRUNNING = true;

        // Closing first releases any device and PRX callback left from an earlier resume, so
        // OpenDevices does not register a second listener.
        CloseDevices();
        OpenDevices();
        
        cCommon.UpdateContext(this);
		cCommon.CheckExpireBeta(this, new cCommon.IBetaExpireCallback() {
			@Override
			public void onChecked(boolean resultado) {
				// A false result leaves the screen as it is: no licence chain, no Z check and no
				// permission request.
				if (resultado){
					// isFirstExecution is set back to true in onDestroy, so each new menu instance
					// repeats the licence, language, EULA and splash chain.
					if (cMain.isFirstExecution){
        				pMessage.AddErrorLog("SIODROID", "Application started", null);
			        	cMain.isFirstExecution=false;

                		// Tiles are refreshed before the licence chain starts; the grid itself is
                		// still the reduced layout, so only adapter state changes here.
                		UpdateMenuOptions();
                		if (mainMenuAdapter != null)
                			mainMenuAdapter.notifyDataSetChanged();
                		if (appsMenuAdapter != null)
                			appsMenuAdapter.notifyDataSetChanged();

				        Log.d("SIODROID->pMenu", "isFirstExecution condition is true");
				        Log.d("SIODROID->pMenu", "cMain.USUARIO is " + cMain.USUARIO);
				        if (cMain.USUARIO.equals("")){
				        	CheckAllLicenses();
				        }else{
				        	CheckAllLicenses();
				        }
					}else{
						// In launcher mode both adapters must exist, because tile 5 swaps the grid
						// to the apps submenu; the apps adapter is created only in this branch.
						if (cMain.currentPragma.ISLAUNCHER){
							if (mainMenuAdapter == null)
								mainMenuAdapter = new MainMenuAdapter(pMenu.this);
							if (appsMenuAdapter == null)
								appsMenuAdapter = new AppsMenuAdapter(pMenu.this);
							UpdateMenuOptions();
							if (IS_ON_APP_MENU){
								if (appsMenuAdapter != null)
									appsMenuAdapter.notifyDataSetChanged();
								else if (mainMenuAdapter != null)
									mainMenuAdapter.notifyDataSetChanged();
							}
						}else{
							// Outside launcher mode only the main adapter is needed; it is
							// recreated if this instance has never built one.
							if (mainMenuAdapter == null){
								Log.d("onResume()", "Recreating mainMenuAdapter");
								mainMenuAdapter = new MainMenuAdapter(pMenu.this);
							}
							UpdateMenuOptions();
							if (mainMenuAdapter != null)
								mainMenuAdapter.notifyDataSetChanged();
						}
						Log.d("onResume()", "Painting SCREEN");
						// Replaces the starting layout with the full grid, which also rebinds the
						// click listener and rebuilds the action bar.
						SetScreenView();
					}

			        //CADUCADOS AL RESUMIR!!
			        if (LASTCHECKINGZ==null) LASTCHECKINGZ = new Date();
			        // The null check just above sets LASTCHECKINGZ to now, so the first resume of
			        // an instance skips the check. Example: resumes at 0 s, 4 s and 10 s schedule
			        // a check only at 10 s, after which another 6 s must pass.
			        if ((new Date().getTime()-LASTCHECKINGZ.getTime())>=6*1000) { //6 Segundos
			        	LASTCHECKINGZ = new Date();
			        	ISCHECKINGZ=true;
			        	// The check is posted to the main looper with a two-second delay and is
			        	// skipped if onPause has run in the meantime.
			        	Handler mainHandler = new Handler(Looper.getMainLooper());
			        	mainHandler.postDelayed(new Runnable() {
					      @Override
					      public void run() {
			                // ISCHECKINGZ was already set to true; when the activity is no longer
			                // running CheckCierreZ is not called, so nothing here clears the flag.
			                if (ISACTIVITYRUNNING)
					    	    CheckCierreZ();
					      }
			        	}, 2000);
			        }

			        // Permission Test //
			        if (ContextCompat.checkSelfPermission(pMenu.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(pMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
			            || ContextCompat.checkSelfPermission(pMenu.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(pMenu.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
			            || ContextCompat.checkSelfPermission(pMenu.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			            // If any one of the five permissions is missing, all five are requested
			            // together with request code 0, answered in onRequestPermissionsResult.
			            ActivityCompat.requestPermissions(pMenu.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
			                ,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION},0);
			        }

			        // Inner Permission Test //
			        pBasics.TestAndCreateInnerDirectory();
				}
			 }
        });
	}

    /**
     * Handles only request code 0, the runtime permission request made in onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result is checked; in the array built by onResume it belongs to
                // READ_EXTERNAL_STORAGE, which is enough to create the inner directory again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Inner Permission Test //
                    pBasics.TestAndCreateInnerDirectory();
                }
                return;
        }
    }

    /**
     * Closes pending Z reports automatically. It proceeds only when cSecuence is initialised, a
     * user is logged in, the connection kind is local and the CLNT setting USE_INFORMEZ is A;
     * every other path just clears ISCHECKINGZ. The outcome arrives through cZReport callbacks,
     * which can run after this method has returned.
     */
    public void CheckCierreZ() {
    	//RUTINA DE COMPROBACION DE CIERRE AUTOMATICO
        //SENCILLA CORRESPONDIENTE AL CIERREZ
        if (!cSecuence.isInitialized) {
        	// Each early exit clears the flag set by onResume, so a later resume can schedule a
        	// new check.
        	ISCHECKINGZ=false;
        } else if (!pBasics.isNotNullAndEmpty(cMain.USUARIO)) {
        	ISCHECKINGZ=false;
        } else if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
        	ISCHECKINGZ=false;
        } else {
        	// Settings are read through gsConfigData with the CLNT group; the comparison below
        	// uses pBasics.isEquals against A.
        	String CIERREZ=gsConfigData.GetConfig("CLNT", "USE_INFORMEZ");
        	String CIERREZAUTO=gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO");
        	CIERREZAUTO="A";

        	if (pBasics.isEquals("A", CIERREZ))
        	{
        		if (pBasics.isEquals("A", CIERREZAUTO))
        		{
        			// false is passed as the first argument. Closed reports come back in
        			// onCompleted as display labels plus their numbers; pending tickets are
        			// reported through onPendingTickets instead.
        			cZReport.CloseAllZReports(false, new cZReport.OnCloseAllReports() {

						@Override
						public void onClosing(String value) {
							// onClosing only clears the flag; the report list is handled in
							// onCompleted.
							ISCHECKINGZ=false;
						}
        	
						@Override
						public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers) {
							// An empty list means nothing was closed: no email, no SFTP upload and
							// no dialog, only the flag reset at the end.
							if (zReports.size()>0){

		                		//Send auto email for closed reports
		                		aListadoZClosed_Addendum.CreateAndSendAutoEmail(zReportsNumbers,new aListadoZClosed_Addendum.SendEmailCallback() {
									@Override
									public void completed(boolean success) {
									}})
		                		;

		                		//Send closed reports by SFTP
                                if (cCommon.IsEnabledExportingReceiptsJsonSFTPAuto())
		                		   aListadoZClosed_Addendum.CreateAndSendAutoSFTP(zReportsNumbers,new aListadoZClosed_Addendum.SendEmailCallback() {
									@Override
									public void completed(boolean success) {
									}})
		                		;
								
		                		// Builds the summary. Up to four labels are joined with commas and
		                		// the last separator is cut off; more than four show the first
		                		// two, an ellipsis and the last two. Example: A, B, C gives the
		                		// count line then A, B, C; six labels A to F give A, B ... E, F.
		                		String CADENA = zReports.size() + " " + cCommon.getLanguageString("_informes_z_cerrados") + "\n";
		                		if (zReports.size()<=4){
		                			for (String ALelement : zReports) {
		                				CADENA+=ALelement + ", ";
									}
		                			// Removes the trailing comma and space that the loop appended
		                			// after the last label; the list is non-empty here, so the
		                			// string always ends with them.
		                			CADENA=CADENA.substring(0, CADENA.length()-2);
		                		}else{
		                			// With five or more labels the middle ones are dropped to keep
		                			// the message short.
		                			CADENA+=zReports.get(0) + ", ";
		                			CADENA+=zReports.get(1) + " ... ";
		                			CADENA+=zReports.get(zReports.size()-2) + ", ";
		                			CADENA+=zReports.get(zReports.size()-1);
		                		}
		                			
		                		final String CADENA_NEW = CADENA;
		                		// The question is asked only when cPrintParser.CloseZ() returns
		                		// false; accepting opens the Z report page with request code 40.
		                		if (!cPrintParser.CloseZ()){
		                			Handler mainHandlerTotal = new Handler(Looper.getMainLooper());
		                			mainHandlerTotal.post(new Runnable() {
		                				@Override
		                				public void run() {
		                					// Posting to the main looper keeps the dialog on the
		                					// UI thread whatever thread delivers onCompleted.
		                					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), CADENA_NEW + "\n" + cCommon.getLanguageString(R.string._desea_ir_a_informe_z), psCommon.context, new pQuestion.OnDialogResult() {
												
												@Override
												public void onResult(Object sender, pQuestion.DialogResult resultado) {
													if (resultado == pQuestion.DialogResult.OK){
														Handler mainHandlerTotal = new Handler(Looper.getMainLooper());
				                						mainHandlerTotal.post(new Runnable() {
				                							@Override
			    	                						public void run() {
					                							// The Z report page is reached through
					                							// pInformesLauncher with its InformeZ_New page value
					                							// in the LAUNCH extra.
					                							Intent pML = new Intent(psCommon.context, pInformesLauncher.class);
					                							pML.putExtra("LAUNCH", cCommon.InformePagesEnum.InformeZ_New.value());
					                							startActivityForResult(pML, 40);
					                	            		}});
													}
												}});
		                	            }});
		                		}
							}
							// Cleared as soon as the dialog is posted, not when it is answered, so
							// the check counts as finished before the user replies.
							ISCHECKINGZ=false;     		
						}
						
						@Override
						public void onPendingTickets() {
							// One-shot callback: it unregisters itself when the message is
							// dismissed and only then clears ISCHECKINGZ.
							pMessage.OnMessageCallback CALLBACK = new pMessage.OnMessageCallback() {
        						@Override
        						public void MessageCallback() {
            						pMessage.setOnMessageCallback(null);
            						ISCHECKINGZ=false;     		
            					}
        					};
        					
							pMessage.setOnMessageCallback(CALLBACK);
	        		    	pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
						}
					} );
        		}else{
        			ISCHECKINGZ=false;     		
        		}
        	}else{
    			ISCHECKINGZ=false;     		
            }
    	}
		
	}
	
	/**
	 * Chains two asynchronous checks: CheckExpireDemo, then, if it passes, CheckExpireLicense,
	 * whose completion calls ShowIdioma to continue start-up. A failed demo check asks whether to
	 * enter a definitive licence; accepting opens the licence page with request 32, declining ends
	 * the process.
	 */
	protected void CheckAllLicenses() {
		
		// The callback is registered before CheckExpireDemo is called and removes itself on
		// delivery, so it handles a single result.
		cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
			
			@Override
			public void ExpiredDemoChecked(boolean resultado) {
				Log.v("CheckAllLicenses", "ExpireDemoChecked callback with resultado = " + String.valueOf(resultado));
	    		cCommon.removeOnCheckExpiredDemoCallback();

	    		if (resultado){
	    			// The licence callback is set before CheckExpireLicense runs and also removes
	    			// itself before moving on to ShowIdioma.
	    			cCommon.setOnCheckLicenseCallback(new cCommon.OnCheckLicenseCallback() {
		        		
		        		@Override
		        		public void LicenseChecked() {
		        			Log.v("CheckAllLicenses", "CheckLicenseCallback received");
		    				cCommon.removeOnCheckLicenseCallback();
		        			
		    				Log.e("pMenu", "Before ShowIdioma on CheckAllLicenses()");
	            			ShowIdioma();
		        		}
		    		});
		    		
	    			cCommon.CheckExpireLicense(context, false);
	    			Log.v("CheckAllLicenses", "CheckExpireLicense() called");
	    			

	    		}else{
	    			
	    			// A false demo result lands here; the answer decides between the licence page
	    			// and ending the process.
	    			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__), context, new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK){
					        	Intent pML = new Intent(context, pMantenimientosLauncher.class);
                            
                                Bundle pBundle = new Bundle();
                                pML.putExtra("LAUNCH", cCommon.AssistPagesEnum.Licencia.value());
                                startActivityForResult(pML, 32);
							}else{
								// killProcess ends the process immediately, so onDestroy and its
								// service and receiver cleanup do not run.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					});
	    			
	    		}
			}
		});
		
		// The second argument is true only while isDemoLicenseChecked is still false, which in
		// practice is the first call, because the flag is set right after.
		cCommon.CheckExpireDemo(context, !cMain.isDemoLicenseChecked);
		Log.v("CheckAllLicenses", "CheckExpireDemo() called");
		
		cMain.isDemoLicenseChecked = true;
	}
	
	@Override
	public void onPause() {
        // Cleared before the devices close so a Z check still waiting on its delay sees the
        // activity as stopped; devices reopen in onResume.
        this.ISACTIVITYRUNNING = false;
        this.CloseDevices();
        super.onPause();
	}
	
	/**
	 * Loads and starts the serial device and registers the PRX callback, but only after the splash
	 * has been accepted. Because onActivityResult is delivered before onResume, devices open on
	 * the resume that follows the splash result. Any exception is caught and ignored, so onResume
	 * carries on.
	 */
	private void OpenDevices(){
    	try{
    		//Devices are opened only once the splash has been accepted
        	if (this.ISSPLASHED){
        		// A null result means no serial device is configured; then only the PRX reader, if
        		// any, is hooked.
        		DeviceWAN = dDevices.LoadDeviceWAN();
        		if (DeviceWAN!=null){
        			DeviceWAN.setOnSerialReceiverListener(Device_OnAsyncDataReceived);
        			DeviceWAN.InitAsync();
        		}
        		// The PRX callback is added only when a PRX device is configured, the same
        		// condition CloseDevices uses to remove it.
        		if(cCommon.IsPRXDeviceConfigured()){
        			cCommon.AddPRXDeviceCallback(PRXOnAsyncDataReceived);
        		}
        	}
    	}
    	catch(Exception ex)
    	{
    	}
    }
    
    /**
     * Releases what OpenDevices set up; it is safe to call when nothing is open, since each part
     * is guarded.
     */
    private void CloseDevices(){
    	if (DeviceWAN!=null){
    		// Order matters: asynchronous reading stops, the listener is dropped, then the port is
    		// closed and disposed before the object is forgotten.
    		DeviceWAN.CloseAsync();
    		DeviceWAN.setOnSerialReceiverListener(null);
    		DeviceWAN.ClosePort();
    		DeviceWAN.DisposePort();
    		DeviceWAN = null;
    	}
    	if(cCommon.IsPRXDeviceConfigured()){
			cCommon.RemovePRXDeviceCallback(PRXOnAsyncDataReceived);
		}
    }
    
    private void UpdateMenuOptions(){
    	if (mainMenuAdapter!=null){

            // SetAsMenu and SetAsPad rebuild all label arrays, so they run before the caption of
            // tile 0 is set below; the other order would lose that caption.
            if (cCore.LicenseKind == cCore.LicenseKindEnum.menu){
                mainMenuAdapter.SetAsMenu();
            }
            if (cCore.LicenseKind == cCore.LicenseKindEnum.pad){
                mainMenuAdapter.SetAsPad();
            }

            // With no user only identify stays enabled, plus exit when not in launcher mode.
            if (cMain.USUARIO.equals("")){
                //IDENTIFICAR
                mainMenuAdapter.lEnabled[0]=true;
        		// With no user the hint under identify is the plain Identificar1 text instead of a
        		// name.
        		mainMenuAdapter.lMiniTextos[0]=cCommon.getLanguageString(R.string.Identificar1);

        		//CONFIGURAR
                mainMenuAdapter.lEnabled[1] = false;
                //VENDER
                mainMenuAdapter.lEnabled[2]=false;
                //ESTADISTICAS
                mainMenuAdapter.lEnabled[3]=false;
                //ARQUEO
                mainMenuAdapter.lEnabled[4]=false;
                //SALIR
                mainMenuAdapter.lEnabled[5]=!cMain.currentPragma.ISLAUNCHER; //Launcher Needs false
			}else{
                //IDENTIFICAR
                mainMenuAdapter.lEnabled[0]=true;
        		// The logged user's name replaces the hint under the identify tile.
        		mainMenuAdapter.lMiniTextos[0] = cMain.USUARIO_NOMBRE;

        		//CONFIGURAR
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CONFIGURACION))
                    mainMenuAdapter.lEnabled[1]=true;
                else 
                    mainMenuAdapter.lEnabled[1]=false;
                
                //VENDER
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
                {
                    // With the Belgium fiscal engine the ADMIN user cannot sell; other users, and
                    // every user with any other engine, can.
                    if (cMain.USUARIO.equals("ADMIN"))
                        mainMenuAdapter.lEnabled[2] = false;
                    else 
                        mainMenuAdapter.lEnabled[2] = true;
                }else
                    mainMenuAdapter.lEnabled[2] = true;
                //ESTADISTICAS
                if (cMain.currentPragma.ISCLI){
                    mainMenuAdapter.lEnabled[3]=false;
                }
                else {
                	// TIPO stays empty when reading the setting throws, which disables statistics
                	// below.
                	String TIPO = "";
                	try {
                		TIPO=gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
                	} catch (Exception e) {
                	}
                    // Statistics need both the UP_ESTADISTICAS permission and installation type 1
                    // in the CAJA settings.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ESTADISTICAS) && pBasics.isEquals("1", TIPO)){
                        mainMenuAdapter.lEnabled[3]=true;
                    }
                    else
                        mainMenuAdapter.lEnabled[3]=false;
                }
                //ARQUEO
                if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CIERRE_CAJA))
                    mainMenuAdapter.lEnabled[4]=true;
                else
                    mainMenuAdapter.lEnabled[4]=false;

                //SALIR
                if (cMain.currentPragma.ISLAUNCHER){
                    // In launcher mode tile 5 opens the apps submenu and needs permission for
                    // Android settings or for external apps; outside launcher mode a logged user
                    // always gets exit.
                    if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ANDROIDCONFIG) || cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EXTERNALAPPS))
                        mainMenuAdapter.lEnabled[5]=true;
                    else 
                        mainMenuAdapter.lEnabled[5]=false;
                }else
                    mainMenuAdapter.lEnabled[5]=true;
			}
    	}

        // Apps submenu tiles: 0 web, 1 email, 2 files, 3 remote support, 4 Android settings; index
        // 5, back, is not touched here and keeps its initial true.
        if(appsMenuAdapter!=null){

            //ANDROID SETTINGS@4
            if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ANDROIDCONFIG))
                appsMenuAdapter.lEnabled[4]=true;
            else
                appsMenuAdapter.lEnabled[4]=false;

            // Web, email and file tiles share the UP_EXTERNALAPPS permission.
            if(cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EXTERNALAPPS)){
                appsMenuAdapter.lEnabled[0] = true;
            	appsMenuAdapter.lEnabled[1] = true;
            	appsMenuAdapter.lEnabled[2] = true;
            	
            	// Remote support also needs its app to have a launch intent, checked through
            	// IsRemoteSupportInstalled.
            	if(IsRemoteSupportInstalled()){
            		 appsMenuAdapter.lEnabled[3] = true;
                }
                else{
                    appsMenuAdapter.lEnabled[3] = false;
                }
            }else{
                appsMenuAdapter.lEnabled[0] = false;
                appsMenuAdapter.lEnabled[1] = false;
                appsMenuAdapter.lEnabled[2] = false;
                appsMenuAdapter.lEnabled[3] = false;
            }
        }
    }
    
    /**
     * Shows the licence agreement once. A stored EULA flag in the languagedef preferences skips
     * straight to ShowVersionchangeLog; accepting stores the flag and continues the chain;
     * rejecting ends the process.
     */
    private void ShowEula(){
        cCommon.GetIdioma();
        // GetIdioma runs first, then the EULA flag is read from languagedef, the same preference
        // file where ShowIdioma keeps IDIOMA.
        SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        Boolean Mostrado = SP.getBoolean("EULA",false);
        if(!Mostrado){
                    fEula DialogWN = new fEula();
                    DialogWN.setContext(this);
                    DialogWN.setOnDialogDismissListener(new gsGenericData.OnDialogDismissListener() {

                        @Override
						public void DialogDismiss(DialogInterface dialog) {
                        }
                    });
                    
                    DialogWN.setOnEulaCloseListener(new fEula.OnEulaCloseListener() {

                        @Override
						public void EulaClose(Object sender,boolean result) {
                            // commit stores the flag synchronously before the chain moves on, so a
                            // crash later in start-up does not show the agreement again.
                            if (result){
                                SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        		                SharedPreferences.Editor EE = SP.edit();
        		                EE.putBoolean("EULA", true);
        		                EE.commit();
                                ShowVersionchangeLog();
                            }else{
                                // Rejecting the agreement ends the process at once, without the
                                // onDestroy teardown.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
                    
                    DialogWN.CreateLayout("main");
        }else {
                    ShowVersionchangeLog();
        }
    }
    
    /**
     * Shows the what's-new dialog when cCommon.GetBuild exceeds the VERSION stored in languagedef,
     * then continues to the splash; otherwise it goes straight to the splash. Example: a missing
     * VERSION reads as 0, so any positive build shows the dialog.
     */
    private void ShowVersionchangeLog(){
        //Show what's new if the build is newer than the last one seen
    	SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
    	int iVersion = SP.getInt("VERSION", 0);
        if (cCommon.GetBuild()>iVersion){
            fWhatsNew DialogWN = new fWhatsNew();
            DialogWN.setContext(this);
			
            DialogWN.setOnWhatsNewCloseListener(new fWhatsNew.OnWhatsNewCloseListener() {

                @Override
				public void WhatsNewClose(Object sender) {
                    ShowSplash();
                }
            });
            

            DialogWN.CreateLayout("main");
        }else {
                    ShowSplash();
        }
    }
    
    private void ShowSplash(){
        //SHOW SPLASH
        Intent splash = new Intent(context, pSplash.class);
        // Request code 0; the splash result decides in onActivityResult whether the application
        // quits or continues start-up.
        startActivityForResult(splash, 0);
	}
	
    /**
     * An IDIOMA of -1, the default when nothing is stored, opens the language picker with request
     * 3. A stored value builds a fresh main adapter for the current licence kind and moves on to
     * ShowEula.
     */
    private void ShowIdioma(){
        SharedPreferences SP = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        int Idioma = SP.getInt("IDIOMA",-1);
        if (Idioma==-1){
        	Intent pIdioma = new Intent(context, pIdioma.class);
        	startActivityForResult(pIdioma, 3);
        }else{
        	// A new adapter replaces any earlier one, so its labels are built in the language now
        	// stored.
        	mainMenuAdapter = new MainMenuAdapter(this);

            if (cCore.LicenseKind == cCore.LicenseKindEnum.menu){
                mainMenuAdapter.SetAsMenu();
            }
            if (cCore.LicenseKind == cCore.LicenseKindEnum.pad){
                mainMenuAdapter.SetAsPad();
            }
			Log.e("pMenu", "Before SHOWEULA on ShowIdioma");
            ShowEula();
        }
    }
    
    /**
     * Continues the flow of each activity started for a result, keyed by request code: 0 splash, 3
     * language, 5 synchronisation, 51 and 53 login, 50 login inside the floor plan, 10 and 13
     * sales, 32 and 34 licence, and the exit backup. Other codes, such as 40 from the Z report
     * page, fall to default and do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);        
        
        switch (requestCode) {
	    	case 0: //SPLASH
                    cMain.isFirstExecution = false;
                    // resultCode 0 equals RESULT_CANCELED, which is also what a back press from
                    // the splash returns; isQuitting makes onDestroy do the full teardown.
                    if (resultCode == 0){
                        //Shutdown the process
                        isQuitting = true;
                        ShutdownApplication();
                    }
                    else{
                        // Tries to license from the device serial; only a Successful result shows
                        // a message, other results pass silently.
                        cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
        					@Override
        					public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
        						switch(result){
        							case Successful:
        								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SIODROID_SERIAL_LICENSED));
        							break;
        							default:
        							break;
        						}
        	            	}
        				});

                        // NO CRASH REPORTS FOR COMMON BETA //
                        if (cMain.currentPragma.SENDERRORSTOHOCKEY && cMain.currentPragma.PRAGMAKIND!= pPragma.pragmaKindEnum.common_beta){
                            CrashManager.register(this, cMain.currentPragma.HOCKEYAPPID);
                        }
                        // From here OpenDevices opens devices on the resume that follows this
                        // result.
                        this.ISSPLASHED=true;
                        
                        cCommon.UpdateContext(this);
                        // The update manager is registered only when the network probe answers
                        // with what equal to 1 and a HockeyApp id is set.
                        pConnectionStatus.getInstance(this).isNetworkAvailable(new Handler() {
        					@Override
        					public void handleMessage(Message msg) {
        						if (msg.what == 1){
	                                if (pBasics.isNotNullAndEmpty(cMain.HOCKEYAPPID) ) {
                                        UpdateManager.register(pMenu.this , cMain.HOCKEYAPPID);
                                    }
        						}
        					}
        				}, 1000);
                        
                        // Moves on to the optional synchronisation question and then auto-login.
                        ShowIfServerLinked();
                    }
                    break;
    			
    		case ACTIVITY_BACKUP_FOR_EXIT:
        		ShutdownApplication();
        		break;
    			
	    	case 3: //IDIOMA
	    		// Result 1 means a language was chosen and continues to the EULA; result 2 closes
	    		// the menu; any other result leaves the starting screen waiting.
	    		if (resultCode==1){
	    	    	mainMenuAdapter = new MainMenuAdapter(this);

                    if (cCore.LicenseKind == cCore.LicenseKindEnum.menu){
                        mainMenuAdapter.SetAsMenu();
                    }
                    if (cCore.LicenseKind == cCore.LicenseKindEnum.pad){
                        mainMenuAdapter.SetAsPad();
                    }

		        	Log.e("pMenu", "Before SHOWEULA on onActivityResult");
		        	ShowEula();
	    		}
	    		if (resultCode==2){
                    finish();
	    		}
	            break;
	    	// After synchronisation, whatever its result, start-up continues with auto-login.
	    	case 5: //SINCRONIZAR
	    			doAutoLogin();
	            break;
	            
	    	// Return from the auto-login form; the full grid is drawn in every case. A cancelled
	    	// auto-login leaves the program through ShutdownProcess outside launcher mode; a
	    	// successful one registers this terminal with the CAJA setting in the background.
	    	case 51: //AUTOLOGIN
	    		SetTitle(R.string.menuprincipal);
	            SetScreenView();
	            supportInvalidateOptionsMenu();
	                               
	            if (resultCode==RESULT_CANCELED){
	                if (intent!=null){
	                    Bundle extras = intent.getExtras();
	                    if (extras!=null){
	                    	// getBoolean yields false when the extra is absent, so a cancelled
	                    	// manual login does not lead to the exit dialog.
	                    	boolean __AUTOLOGIN = extras.getBoolean("AUTOLOGIN");
	                    	//ONLY IF ITS AUTOLOGIN ... EXIT
	                        if (__AUTOLOGIN && !psCommon.currentPragma.ISLAUNCHER){
	                            ShutdownProcess();
	                        }
	                    }
	                }
	            }else{
	                // The terminal data carries only the CAJA value; execute runs the registration
	                // off the current call.
	                cDBTerminal.cCommSetTerminal DBT = new cDBTerminal.cCommSetTerminal();
	                cDBTerminal.cCommSetTerminalData DBTDATA = new cDBTerminal.cCommSetTerminalData(); 
	                DBTDATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");         
	                DBT.execute(DBTDATA);
	            }
	            break;
	            
	    	// Only result 1 refreshes the options menu; other results leave the menu as it is.
	    	case 53: //LOGIN
	    		if (resultCode==1){
	    			supportInvalidateOptionsMenu();
	            }
	            break;
	            
	        // Return from a sale started with request 10. ON_VENTA is cleared so
	        // ShowVenta_Internal can start another sale, the update manager is re-registered when
	        // the network is up, and LASTACTION C chains into the next sale or the floor plan.
	        case 10: //VENTA
	        	ON_VENTA = false;
                // unregister before register keeps a single update manager registration across
                // repeated sales.
                pConnectionStatus.getInstance(this).isNetworkAvailable(new Handler() {
    				@Override
    				public void handleMessage(Message msg) {
    					if (msg.what == 1){
    						if (pBasics.isNotNullAndEmpty(cMain.HOCKEYAPPID) ){
                        		UpdateManager.unregister();
                        		UpdateManager.register(pMenu.this, cMain.HOCKEYAPPID);
                    		}
    					}
    				}
    			}, 1000);
    			
        		if (intent != null){	
                    Bundle extras = intent.getExtras();
                    // Both branches read the same extras and differ only in the settings test: on
                    // full-size screens a new sale starts only when MODELO is empty and
                    // FORZARMESASINO is not S; otherwise MODELO must not be 1. Failing the test
                    // opens the floor plan.
                    if (pBasics.IsFullSize()){
                        String __CAJA = extras.getString("CAJA");
                        int __CODIGO = extras.getInt("CODIGO",0);
                        String __LASTACTION = extras.getString("LASTACTION");

                        if (pBasics.isEquals(__LASTACTION,"C")){
	                    	String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
	                   		String forzarmesa = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
	                   		if (pBasics.isEquals(resultado, "")){
		                        if (!pBasics.isEquals(forzarmesa, "S")){
		                        	String loginneeded = gsConfigData.GetConfig("CLNT", "USUARIOSINO");
		                        	
		                        	// USUARIOSINO S asks for a user first through pLoginNew with
		                        	// request 50, whose result 1 opens the sale; otherwise the
		                        	// sale opens directly with CODIGO -1 and empty ZONA and
		                        	// PUESTO.
		                        	if (pBasics.isEquals(loginneeded,"S")){
		                        		//Pedir Usuario.
		                        		Intent login = new Intent(this, pLoginNew.class);     			
		                        		login.putExtra("INSIDEPLANO", true);
		                        		startActivityForResult(login, 50);
		                        	}else{
		                        		Intent pVenta = new Intent(this, pVenta.class);     			
		                            	pVenta.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
		                            	pVenta.putExtra("CODIGO", new Integer(-1));
		                            	pVenta.putExtra("ZONA", "");
		                            	pVenta.putExtra("PUESTO", "");
		                            	startActivityForResult(pVenta, 10);
		                        	}
		                        }
		                        else{
		                            // The floor plan is started without a result, so its return
		                            // does not pass through onActivityResult.
		                            Intent pVenta = new Intent(this, pPlano.class);
		                            startActivity(pVenta);
		                        }
	                        }
	                        else{
	                            Intent pVenta = new Intent(this, pPlano.class);
	                            startActivity(pVenta);
	                        }
                        }
                        else{
                            Intent pVenta = new Intent(this, pPlano.class);
                            pVenta.putExtra("LASTCOBRADO", false);
                            startActivity(pVenta);
                        }
                    }
                    else{
                        String __CAJA = extras.getString("CAJA");
                        int __CODIGO = extras.getInt("CODIGO",0);
                        String __LASTACTION = extras.getString("LASTACTION");

                        if (pBasics.isEquals(__LASTACTION,"C")){
                        	String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
                        	if (!pBasics.isEquals(resultado, "1")){
                        		String loginneeded = gsConfigData.GetConfig("CLNT", "USUARIOSINO");
                        		
                        		if (pBasics.isEquals(loginneeded,"S")){
                        			//Pedir Usuario.
                        			Intent login = new Intent(this, pLoginNew.class);     			
                        			login.putExtra("INSIDEPLANO", true);
                        			startActivityForResult(login, 50);
                        		}else{
                        			Intent pVenta = new Intent(this, pVenta.class);     			
                        			pVenta.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
                        			pVenta.putExtra("CODIGO", new Integer(-1));
                        			pVenta.putExtra("ZONA", "");
                        			pVenta.putExtra("PUESTO", "");
                        			startActivityForResult(pVenta, 10);
                        		}
                        	}
                        	else{
                        		Intent pVenta = new Intent(this, pPlano.class);
                        		startActivity(pVenta);
                        	}
                        }
                        else{
                            // Any LASTACTION other than C returns to the floor plan with
                            // LASTCOBRADO false.
                            Intent pVenta = new Intent(this, pPlano.class);
                            pVenta.putExtra("LASTCOBRADO", false);
                            startActivity(pVenta);
                        }
                    }
        		}
	            break;
	        // Return from the floor plan started by ShowVenta_Internal; it only releases the
	        // double-entry guard.
	        case 13: //VENTA RAPIDA
	        	ON_VENTA = false;
	        	break;
	        case 50: //LOGIN DENTRO DEL PLANO

        			// Only result 1, a successful login, starts the sale with the same extras as a
        			// direct sale; other results stay on the menu.
        			if (resultCode==1){
           		 	//ENTRAR A VENTA DIRECTA		
                    Intent pVB = new Intent(this, pVenta.class);     			
                    pVB.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
                    pVB.putExtra("CODIGO", new Integer(-1));
                    pVB.putExtra("ZONA", "");
                    pVB.putExtra("PUESTO", "");
                    startActivityForResult(pVB, 10);
	        		
                    supportInvalidateOptionsMenu();
	           		}
	           		break;
	    		
	       // Return from the licence page. Still unlicensed shows the DemoFinalizada message and
	       // ends the process when it is dismissed; licensed resumes start-up at ShowIdioma.
	       case 32: //LICENCIA
	    	       
	    	       if (!cMain.isLicensed) {

	    	            // One-shot callback that unregisters itself before ending the process.
	    	            pMessage.OnMessageCallback CALLBACK = new pMessage.OnMessageCallback() {
	    	                @Override
	    	                public void MessageCallback() {
	    	                    pMessage.removeOnMessageCallback();
	    	                    android.os.Process.killProcess(android.os.Process.myPid());
	    	                }
	    	            };

	    	            pMessage.setOnMessageCallback(CALLBACK);
	    	            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
	    	        }else{
	    	        	Log.e("pMenu", "Before ShowIdioma on onActivityResult()->ACTIVITY_FORCELICENCIAR");
	    	            ShowIdioma();
	    	        }
	    	        break;
	    			
	       // For INICIAL, SAAS and EXPIRATION licence persistence the process ends 500 ms later
	       // when fewer days than GRACE_PERIOD remain. Each case returns, so nothing after the
	       // switch runs. Example: with days left one below GRACE_PERIOD the kill is scheduled;
	       // with exactly GRACE_PERIOD days left it is not.
	       case 34:
	    	        //Kill the process when the remaining licensed days are below the grace period
	    	        switch (cLicenseManager.getLicensePersistence()) {
	    	        	case INICIAL:
	    	        	case SAAS: {
	    	        		int nDias = cLicenseManager.getMontlyDaysUntilEnd();
	    	        		if (nDias < cLicenseManager.GRACE_PERIOD) {
	    	        			// Handler() binds to the calling thread's looper, here the UI
	    	        			// thread, which also runs the delayed kill.
	    	        			Handler handler = new Handler();
	    	        			handler.postDelayed(new Runnable() {
	    	        				@Override
	    	        				public void run() {
	    	        					android.os.Process.killProcess(android.os.Process.myPid());
	    	        				}
	    	        			}, 500);
	    	        		}
	    	        		return;
	    	        	}
	    	        	case EXPIRATION: {
	    	        		int nDias1 = cLicenseManager.getMontlyDaysUntilEnd();
	    	        		if (nDias1 < cLicenseManager.GRACE_PERIOD) {
	    	        			Handler handler = new Handler();
	    	        			handler.postDelayed(new Runnable() {
	    	        				@Override
	    	        				public void run() {
	    	        					android.os.Process.killProcess(android.os.Process.myPid());
	    	        				}
	    	        			}, 500);
	    	        		}
	    	        		return;
	    	        	}
	    	        	default:
	    	        		return;
	    	        }
	       // Unknown request codes are ignored.
	       default:
	    	        break;
    	}
    }
    
    
    /**
     * Redraws for the new configuration with whichever layout is current, so the full grid
     * recomputes its column count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
       
        if(!mISMINIVIEW)
        	SetScreenView();
        else{
        	SetScreenViewStarting();
        }
    }
    
    /**
     * Adapter for the launcher's external-apps submenu: six fixed tiles (web, email, files, remote
     * support, Android settings, back) with icon, title and hint. lEnabled is public so
     * UpdateMenuOptions can set it; getView reads it to dim tiles.
     */
    public class AppsMenuAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Icon side in pixels, fixed at construction from the screen height; a rotation needs a
         * new adapter to change it.
         */
        int XSIZE=0;
        private Drawable[] lImagenes;
        private String[] lTextos;
        private String[] lMiniTextos;
        /**
         * One flag per tile, in the same order as the arrays built by SetAsPad; all start enabled.
         */
        public Boolean[] lEnabled = {true,true,true,true,true,true};
        // Constructor
        public AppsMenuAdapter(Context context) {
            mContext = context;
            
            Display display = getWindowManager().getDefaultDisplay();
            Point OUTSIZE = new Point();
            display.getSize(OUTSIZE);
            
            // Example: a portrait screen 1920 px tall gives 192 px icons; a landscape screen 800
            // px tall gives 800/7 = 114 px, since integer division drops the remainder.
            if (cSiodroidActivity.IsDisplayPortrait()){
            	  XSIZE=(int)(OUTSIZE.y/10);
            }else{
            	XSIZE=(int)(OUTSIZE.y/7);
            }
            
            // Unlike MainMenuAdapter, this constructor fills the arrays itself, so the adapter is
            // ready as soon as it exists.
            SetAsPad();
        }
        
        /**
         * Builds three parallel arrays; index i of each belongs to tile i, and the length of
         * lImagenes is what getCount returns.
         */
        public void SetAsPad(){
            lImagenes = new Drawable[]{
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_web_browser",""),
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_email2_reader",""),
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_file_explorer",""),
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_remote",""),
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_android_settings",""),
            	cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_regresar","")};
            
            lTextos = new String[] {
            		cCommon.getLanguageString(R.string.MENU_WEB),
            		cCommon.getLanguageString(R.string.MENU_EMAIL),
            		cCommon.getLanguageString(R.string.MENU_FILEEXPLORER),
            		cCommon.getLanguageString(R.string.MENU_REMOTE),
            		cCommon.getLanguageString(R.string.ANDROID_SETTINGS),
                    cCommon.getLanguageString(R.string.MENU_VOLVER)};
            
            lMiniTextos = new String[] {
            		cCommon.getLanguageString(R.string.MENU_WEB1),
            		cCommon.getLanguageString(R.string.MENU_EMAIL1),
            		cCommon.getLanguageString(R.string.MENU_FILEEXPLORER1),
            		cCommon.getLanguageString(R.string.MENU_REMOTE1),
            		cCommon.getLanguageString(R.string.ANDROID_SETTINGS1),
                    cCommon.getLanguageString(R.string.MENU_VOLVER1)};
        }
        
        @Override
        public int getCount() {
            return lImagenes.length;
        }

        @Override
        public Object getItem(int position) {
            return lImagenes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "NewApi", "NewApi" })
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gridItem = inflater.inflate(R.layout.menu_item, parent, false);

                ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "mainmenumaindescription",""));
                ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "mainmenusecondarydescription",""));

                ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setText(lTextos[position].toUpperCase());
                if(cMain.tf_Bold != null) ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setTypeface(cMain.tf_Bold);

                ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setText(lMiniTextos[position]);
                if(cMain.tf_Normal != null) ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setTypeface(cMain.tf_Normal);

                ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setImageDrawable(lImagenes[position]);
                // The image's layout params are either RelativeLayout or LinearLayout ones,
                // depending on the menu_item layout; both are resized to XSIZE and set back so the
                // new size is applied.
                if (((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams() instanceof RelativeLayout.LayoutParams){
                    RelativeLayout.LayoutParams RL  = (RelativeLayout.LayoutParams)((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams();
                    RL.height = XSIZE;
                    RL.width = XSIZE;
                    ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setLayoutParams(RL);
                }else{
                    LinearLayout.LayoutParams RL  = (LinearLayout.LayoutParams)((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams();
                    RL.height = XSIZE;
                    RL.width = XSIZE;
                    ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setLayoutParams(RL);
                }
                ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setImageDrawable(lImagenes[position]);
                gridItem.setEnabled(lEnabled[position]);
                gridItem.setClickable(!lEnabled[position]);
                
                // pBasics.isPlus30() selects setAlpha; otherwise a zero-length AlphaAnimation with
                // fillAfter holds the view at the chosen alpha, 1.0 for enabled and 0.3 for
                // disabled tiles.
                if (pBasics.isPlus30()){
                	if(lEnabled[position])
	                	gridItem.setAlpha(1.0f);
	                else
	                	gridItem.setAlpha(0.3f);
                }else{
	                if(lEnabled[position]){
	                	 AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f); //Fixed alpha, fully visible
	                     alpha.setDuration(0);
	                     alpha.setFillAfter(true);
	                     gridItem.startAnimation(alpha);
	                }else{
	                	 AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f); //Fixed alpha, dimmed
	                     alpha.setDuration(0);
	                     alpha.setFillAfter(true);
	                     gridItem.startAnimation(alpha);
	                }
                }
                return gridItem;
        }
    }
    
    /**
     * Adapter for the six main tiles. The constructor only sizes the icons; the arrays stay null
     * until SetAsPad or SetAsMenu runs, so one of them must be called before the adapter is
     * attached, or getCount fails on a null array.
     */
    public class MainMenuAdapter extends BaseAdapter {
        private Context mContext;
        int XSIZE=0;
        private Drawable[] lImagenes;
        private String[] lTextos;
        private String[] lMiniTextos;
        /**
         * Public so UpdateMenuOptions writes it directly; six entries, one per tile, all enabled
         * until the first update.
         */
        public Boolean[] lEnabled = {true,true,true,true,true,true};
        // Constructor
        public MainMenuAdapter(Context context) {
            mContext = context;
            Display display = getWindowManager().getDefaultDisplay();
            Point OUTSIZE = new Point();
            display.getSize(OUTSIZE);
            
            // Same sizing rule as AppsMenuAdapter: screen height divided by 10 in portrait and by
            // 7 in landscape.
            if (cSiodroidActivity.IsDisplayPortrait()){
            	  XSIZE=(int)(OUTSIZE.y/10);
            }else{
            	XSIZE=(int)(OUTSIZE.y/7);
            }
        }
        
        /**
         * Pad licence variant, with the sale tile at index 2. In launcher mode tile 5 is the
         * applications submenu, otherwise exit.
         */
        public void SetAsPad()
        {
            if (cMain.currentPragma.ISLAUNCHER)
            {
                lImagenes = new Drawable[] {
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_identifica",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_configurar",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_venta",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_estadisticas",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_cierre",""),
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_applications","")
                };
            }else{
                lImagenes = new Drawable[] {
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_identifica",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_configurar",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_venta",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_estadisticas",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_cierre",""),
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_salir","")
                };
            }
            if (cMain.currentPragma.ISLAUNCHER){
                lTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar), 
                		cCommon.getLanguageString(R.string.configurar),
                		cCommon.getLanguageString(R.string.Vender),
                		cCommon.getLanguageString(R.string.Estadisticas),
                		cCommon.getLanguageString(R.string.Arquear), 
                		cCommon.getLanguageString(R.string.MENU_APLICACIONES)
                };
            }else{
                lTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar),
                		cCommon.getLanguageString(R.string.configurar), 
                		cCommon.getLanguageString(R.string.Vender),
                		cCommon.getLanguageString(R.string.Estadisticas),
                		cCommon.getLanguageString(R.string.Arquear),
                		cCommon.getLanguageString(R.string.Salir)
                };
            }
            if (cMain.currentPragma.ISLAUNCHER){
                lMiniTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar1), 
                		cCommon.getLanguageString(R.string.Configurar1), 
                		cCommon.getLanguageString(R.string.Vender1), 
                		cCommon.getLanguageString(R.string.Estadisticas1), 
                		cCommon.getLanguageString(R.string.Arquear1),
                		cCommon.getLanguageString(R.string.MENU_APLICACIONES1)
                };
            }else{
                lMiniTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar1), 
                		cCommon.getLanguageString(R.string.Configurar1), 
                		cCommon.getLanguageString(R.string.Vender1), 
                		cCommon.getLanguageString(R.string.Estadisticas1), 
                		cCommon.getLanguageString(R.string.Arquear1),
                		cCommon.getLanguageString(R.string.Salir_del_Programa)
                };
            }
        }
        
        /**
         * Menu licence variant: same layout as SetAsPad, but tile 2 uses the menu pad icon and
         * texts, which SetScreenView's click handler routes to ShowCartaDigital.
         */
        public void SetAsMenu()
        {
            if (cMain.currentPragma.ISLAUNCHER){
	            lImagenes = new Drawable[] {
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_identifica",""), 
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_configurar",""), 
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_pad",""), 
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_estadisticas",""), 
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_cierre",""),
	            		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_applications","")
	            };
            }else{
                lImagenes = new Drawable[] {
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_identifica",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_configurar",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_pad",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_estadisticas",""), 
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_cierre",""),
                		cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "menu_salir","")
                };
            }
            if (cMain.currentPragma.ISLAUNCHER){
                lTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar),
                		cCommon.getLanguageString(R.string.configurar), 
                		cCommon.getLanguageString(R.string.MenuPAD), 
                		cCommon.getLanguageString(R.string.Estadisticas), 
                		cCommon.getLanguageString(R.string.Arquear),
                		cCommon.getLanguageString(R.string.MENU_APLICACIONES)
                };
            }else{
                lTextos = new String[] {
                		cCommon.getLanguageString(R.string.Identificar),
                		cCommon.getLanguageString(R.string.configurar), 
                		cCommon.getLanguageString(R.string.MenuPAD), 
                		cCommon.getLanguageString(R.string.Estadisticas), 
                		cCommon.getLanguageString(R.string.Arquear),
                		cCommon.getLanguageString(R.string.Salir)
                };
            }
            if (cMain.currentPragma.ISLAUNCHER){
                lMiniTextos = new String[] 
                {
                		cCommon.getLanguageString(R.string.Identificar1), 
                		cCommon.getLanguageString(R.string.Configurar1), 
                		cCommon.getLanguageString(R.string.MenuPAD1), 
                		cCommon.getLanguageString(R.string.Estadisticas1), 
                		cCommon.getLanguageString(R.string.Arquear1),
                		cCommon.getLanguageString(R.string.MENU_APLICACIONES1)
                };
            }else{
                lMiniTextos = new String[] 
		        {
                		cCommon.getLanguageString(R.string.Identificar1), 
                		cCommon.getLanguageString(R.string.Configurar1), 
                		cCommon.getLanguageString(R.string.MenuPAD1), 
                		cCommon.getLanguageString(R.string.Estadisticas1), 
                		cCommon.getLanguageString(R.string.Arquear1),
                		cCommon.getLanguageString(R.string.Salir_del_Programa)
                };
            }
        }
        
        /**
         * Fails if neither SetAsPad nor SetAsMenu has run, since lImagenes is still null.
         */
        @Override
        public int getCount() {
            return lImagenes.length;
        }

        @Override
        public Object getItem(int position) {
            return lImagenes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Same rendering as AppsMenuAdapter.getView over this adapter's arrays; the enabled flags
         * come from UpdateMenuOptions.
         */
        @SuppressLint({ "NewApi", "NewApi" })
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gridItem = inflater.inflate(R.layout.menu_item, parent, false);
                
                ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "mainmenumaindescription",""));
                ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "mainmenusecondarydescription",""));

                ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setText(lTextos[position].toUpperCase());
                if(cMain.tf_Bold != null) ((TextView) gridItem.findViewById(R.id.menu_item_textmain)).setTypeface(cMain.tf_Bold);

                ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setText(lMiniTextos[position]);
                if(cMain.tf_Normal != null) ((TextView) gridItem.findViewById(R.id.menu_item_textaux)).setTypeface(cMain.tf_Normal);

                ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setImageDrawable(lImagenes[position]);
                if (((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams() instanceof RelativeLayout.LayoutParams){
                    RelativeLayout.LayoutParams RL  = (RelativeLayout.LayoutParams)((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams();
                    RL.height = XSIZE;
                    RL.width = XSIZE;
                    ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setLayoutParams(RL);
                }else{
                    LinearLayout.LayoutParams RL  = (LinearLayout.LayoutParams)((ImageView) gridItem.findViewById(R.id.menu_item_image)).getLayoutParams();
                    RL.height = XSIZE;
                    RL.width = XSIZE;
                    ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setLayoutParams(RL);
                }
                ((ImageView) gridItem.findViewById(R.id.menu_item_image)).setImageDrawable(lImagenes[position]);
                gridItem.setEnabled(lEnabled[position]);
                gridItem.setClickable(!lEnabled[position]);
                if (pBasics.isPlus30()){
	                if(lEnabled[position])
	                	gridItem.setAlpha(1.0f);
	                else
	                	gridItem.setAlpha(0.3f);
                }else{
	                if(lEnabled[position]){
	                	 AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f); //Fixed alpha, fully visible
	                     alpha.setDuration(0);
	                     alpha.setFillAfter(true);
	                     gridItem.startAnimation(alpha);
	                }else{
	                	 AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f); //Fixed alpha, dimmed
	                     alpha.setDuration(0);
	                     alpha.setFillAfter(true);
	                     gridItem.startAnimation(alpha);
	                }
                }
                return gridItem;
        }
    }
    
    /**
     * Action bar rebuilt by SetMenuActions each time the full grid is drawn.
     */
    gsActionBar ABAR = null;
    /**
     * True while the launcher grid shows the apps submenu. Main tile 5 sets it, submenu tile 5
     * clears it, and SetScreenView reads it to keep the right adapter across redraws.
     */
    boolean IS_ON_APP_MENU = false;
    /**
     * Created only in launcher mode in onResume; stays null otherwise.
     */
    private AppsMenuAdapter appsMenuAdapter;
    
    /**
     * Builds a new anchored action bar over layoutActionsPDA with the inherited ActivityMenu;
     * SetScreenView calls it last, after the layout is in place.
     */
    public void SetMenuActions(){
    	ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
        ABAR.CreateVisualComponent();
        ABAR.Show();
    }
    
    /**
     * Reduced layout used until the menu is ready: background colour and header only, with no
     * grid, and mISMINIVIEW true so a rotation redraws this same layout.
     */
    private void SetScreenViewStarting(){	
    	this.mISMINIVIEW = true;
    	setContentView(R.layout.menustarting);
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int orientation = cMain.context.getResources().getConfiguration().orientation; 
    	
    	RelativeLayout lv = (RelativeLayout)findViewById(R.layout.menustarting);
    	lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
    	
    	LinearLayout mCabecera = (LinearLayout) findViewById(R.id.menu_cabecera);
    	MountCabecera(context, mCabecera);    			
	}
    
    /**
     * True while the reduced starting layout is shown; onConfigurationChanged uses it to choose
     * which layout to redraw.
     */
    protected boolean mISMINIVIEW = true; 
    /**
     * Draws the full menu. setContentView replaces the whole view tree, so the grid, selector,
     * adapter, click listener and action bar are all set again on each call.
     */
    private void SetScreenView(){        
    	this.mISMINIVIEW = false;
		setContentView(R.layout.menu);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int orientation = cMain.context.getResources().getConfiguration().orientation; 

    	RelativeLayout lv = (RelativeLayout)findViewById(R.layout.menu);
    	lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
    	
        // Hide System and Nav - bar //
    	if (cMain.currentPragma.ISLAUNCHER)
        pBasics.hideLowerBar(this, lv);

    	LinearLayout mCabecera = (LinearLayout) findViewById(R.id.menu_cabecera);
    	MountCabecera(context, mCabecera);
    	
    	ImageView mLogotipoMenu = (ImageView) findViewById(R.id.logotipoMenu);
        if(mLogotipoMenu != null)
        	mLogotipoMenu.setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "logosiodroidmenu",""));
		
        // The grid field is replaced here, and later card-reader callbacks post to this new grid.
        grid = (GridView) findViewById(R.id.menu_grid);
        
    	// One column in portrait, three in landscape: six tiles form six rows, or two rows of
    	// three.
    	if (this.IsDisplayPortrait()){
    		grid.setNumColumns(1);
    	}else{
    		grid.setNumColumns(3);
    	}
    	
    	int selector=cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "menu_selector","");
    	grid.setSelector(selector);
    	
        // Only launcher mode can show the apps submenu; IS_ON_APP_MENU keeps the submenu visible
        // across redraws.
        if (cMain.currentPragma.ISLAUNCHER){
        	if (IS_ON_APP_MENU){
        		grid.setAdapter(appsMenuAdapter);
        	}
        	else{
        		grid.setAdapter(mainMenuAdapter);         
            }
        }else{
            grid.setAdapter(mainMenuAdapter);
        }
        
        // Positions map directly to tile indexes. Outside launcher mode tile 5 exits through the
        // confirmation dialog; in launcher mode tile 5 opens the apps submenu, whose positions 0
        // to 5 are web, email, files, remote support, Android settings and back.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	if (!cMain.currentPragma.ISLAUNCHER){
	                switch (position) {
	                    case 0: //IDENTIFICA    	            
	                    	ShowLoginForm(false);
	                    break;
	                    case 1: //CONFIGURAR
	                    	ShowConfigurarForm();
	                    break;
	                    case 2: //VENDER - MenuPAD LICENSE IN SAME BUTTON
	                    	// The sale tile follows the licence kind: pad opens ShowVenta, menu
	                    	// opens ShowCartaDigital, and any other kind does nothing.
	                    	switch (cCore.LicenseKind)
	                        {
	                            case pad:
	                                ShowVenta();
	                            break;
	                            case menu:
	                                ShowCartaDigital();
	                            break;
	                        }
	                    break;
	                    case 3: //INFORMES
	                    	ShowInformes();
	                    break;
	                    case 4: //ARQUEO
	                    	ShowCierre();                        
	                    break;
	                    case 5: //SALIR
	                    	if (cMain.currentPragma.ISLAUNCHER){
                                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dialogIntent);
                            }else{
                            	ExitApplication();
	                    	}
                        break;
	                }
            	}else{
            		// In launcher mode the same grid serves both menus, so IS_ON_APP_MENU decides
            		// how a position is read.
            		if (!IS_ON_APP_MENU){
            			switch (position) {
	                	 	case 0: //IDENTIFICA    	            
	                    		ShowLoginForm(false);
	                    	break;
	                    	case 1: //CONFIGURAR
	                    		ShowConfigurarForm();
	                    	break;
	                    	case 2: //VENDER - MenuPAD LICENSE IN SAME BUTTON
	                    		switch (cCore.LicenseKind)
	                        	{
	                            	case pad:
	                            		ShowVenta();
	                            	break;
	                            	case menu:
	                                	ShowCartaDigital();
	                            	break;
	                        	}
	                    	break;
	                    	case 3: //INFORMES
	                    		ShowInformes();
	                    	break;
	                    	case 4: //ARQUEO
	                    		ShowCierre();                        
	                    	break;
	                    	case 5: //APLICACIONES EXTERNAS
	                    		// Swapping the adapter changes the grid's content in place without
	                    		// drawing a new layout.
	                    		IS_ON_APP_MENU = true;
	                    		grid.setAdapter(appsMenuAdapter);
	                    	break;
	                	}
            		}else{
            			switch (position){
            				case 0: //WEB
            					OpenDefaultWebBrowser();
            				break;
            				case 1: //EMAIL
            					OpenDefaultEmailComposer();
        					break;
            				case 2: //FILE EXPLORER
        						OpenDefaultFileManager();
    						break;
            				case 3: //REMOTE
        						OpenRemoteSupport();
    						break;
            				case 4: //ANDROID SETTINGS
                                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dialogIntent);
    						break;
    						case 5: //VOLVER
    							// Back returns to the main tiles by restoring the main adapter.
    							IS_ON_APP_MENU = false;
    							grid.setAdapter(mainMenuAdapter);
            				break;
            			}
            		}
            	}
            }
        });
        // The action bar is rebuilt on every full draw because setContentView replaced its parent
        // view.
        SetMenuActions();
	}
    
    /**
     * Back is always consumed: outside launcher mode it opens the exit dialog, in launcher mode it
     * does nothing. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if (!cMain.currentPragma.ISLAUNCHER)
    		   ShutdownProcess();
    		
            handled = true;
        }
    	
    	if (!handled){
    		handled = super.onKeyDown(keyCode, event);
        }
    	
    	return handled;       
    }
	
	/**
	 * Opens synchronisation without waiting for a result, unlike ShowIfServerLinked, which uses
	 * request 5.
	 */
	protected void ShowSincronizarForm() {
		Intent sincronizar = new Intent(this, pSincronizar.class);
        startActivity(sincronizar);
    }
	
	/**
	 * Manual login uses request 53 and auto-login request 51, so onActivityResult can tell whether
	 * a cancel should lead to exit.
	 */
	private void ShowLoginForm(boolean AUTOLOGIN){
		if (!AUTOLOGIN){
	    	Intent login = new Intent(this, pLoginNew.class);
	    	login.putExtra("AUTOLOGIN", AUTOLOGIN);
	    	startActivityForResult(login, 53);
    	}else{
    		Intent login = new Intent(this, pLoginNew.class);
	    	login.putExtra("AUTOLOGIN", AUTOLOGIN);
	    	startActivityForResult(login, 51);
    	}
	}

	/**
	 * Opens the configuration screen without waiting for a result.
	 */
	private void ShowConfigurarForm(){
		Intent configurar = new Intent(this, pMantenimientos.class);
	    startActivity(configurar);
    }
	
	/**
	 * Opens the reports screen without waiting for a result.
	 */
	private void ShowInformes(){
		Intent informes = new Intent(this, pInformes.class);
		startActivity (informes);
	}
	
	/**
	 * Opens pPad only when the licence kind is menu, after initialising cPersistFamilias, with
	 * CODIGO -1 and empty ZONA and PUESTO; request 10 routes its return through the sale branch of
	 * onActivityResult.
	 */
	private void ShowCartaDigital(){
		
		String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
       		
		String forzarmesa = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
        	
		if ((cCore.LicenseKind == cCore.LicenseKindEnum.menu)) {
			cPersistFamilias.Initialize();
			Intent pCarta = new Intent(this, pPad.class);     			
        	pCarta.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
        	pCarta.putExtra("CODIGO", new Integer(-1));
        	pCarta.putExtra("ZONA", "");
        	pCarta.putExtra("PUESTO", "");
        	startActivityForResult(pCarta, 10);
		}
        
	}
	
	/**
	 * Clears LAST_STOCKS_AVAILABLE, then opens the sales journey in the background. A locked
	 * journey only shows cZReport messages: for server connections without the reopen option, and
	 * locally with it when the user has UP_REOPENJORNADA. Any other result goes on to
	 * ShowVenta_Internal.
	 */
	private void ShowVenta() {
		cCommon.LAST_STOCKS_AVAILABLE = null;
		
		cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if(resultado == syTickets.syResult.syLOCKJOURNEY){
					switch(cCore.ConnectionKind){
						case siodroid:
						case sioges:
							cZReport.CanEnterNewSalesOnlyMessages(true, false);
						break;
						case local:
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_REOPENJORNADA)){
								cZReport.CanEnterNewSalesOnlyMessages(true, true);
							}else{
								cZReport.CanEnterNewSalesOnlyMessages(true, false);
							}
						break;
						default:
						break;
					}
					
				}else{
					ShowVenta_Internal();
				}
			}
		});
		// The listener above must be set before execute, since the result is delivered only
		// through it.
		cCommInstance.execute((Void)null);		
	}
	
	//EVITA ENTRAR DOS VECES EN LA VENTA
	private boolean ON_VENTA = false;
	/**
	 * Set by the shutdown methods and read in onDestroy to decide whether the whole application is
	 * torn down.
	 */
	protected Boolean isQuitting=false;
	/**
	 * Starts the sale screen at most once at a time. ON_VENTA stays true until the sale (request
	 * 10) or floor plan (request 13) returns to onActivityResult.
	 */
	private void ShowVenta_Internal(){
		
		if (!ON_VENTA){
			
			ON_VENTA = true;
				
			String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
           		
			String forzarmesas = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");
            
            // The direct sale screen is used only when MODELO is not 1, the licence is pad and
            // FORZARMESASINO is not S; in every other case the floor plan opens with AUTO_SALE
            // false and request 13.
            if (!pBasics.isEquals(resultado, "1") && cCore.LicenseKind == cCore.LicenseKindEnum.pad) 
            {
            	if (!pBasics.isEquals(forzarmesas, "S")){
                	String loginneeded = gsConfigData.GetConfig("CLNT", "USUARIOSINO");
                	boolean ALREADY_LOGGED = false;
                	
                	// With a Dallas-type PRX reader whose last read differs from its empty
                	// sequence a key is present, so the user counts as already identified.
                	if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()){
                     	if (!pBasics.isEquals(cCommon.GetPRXEmptySequence(), cCommon.GetPRXLastValueReaded()))
                     		ALREADY_LOGGED = true;
                	}
                	// The two branches differ only in the ASK_USER extra, added when USUARIOSINO
                	// is S and no reader key is present.
                	if (pBasics.isEquals(loginneeded,"S") && !ALREADY_LOGGED){
                		//Pedir Usuario.
                		cPersistFamilias.Initialize();
                        Intent pVenta = new Intent(this, pVenta.class);
                		pVenta.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
                    	pVenta.putExtra("CODIGO", new Integer(-1));
                    	pVenta.putExtra("ZONA", "");
                    	pVenta.putExtra("PUESTO", "");
                    	pVenta.putExtra("ASK_USER",true);
                    	startActivityForResult(pVenta, 10);
                	}else{
                		cPersistFamilias.Initialize();
                        Intent pVenta = new Intent(this, pVenta.class);
                		pVenta.putExtra("CAJA",  gsConfigData.GetConfig("CAJA", "CAJA"));
                    	pVenta.putExtra("CODIGO", new Integer(-1));
                    	pVenta.putExtra("ZONA", "");
                    	pVenta.putExtra("PUESTO", "");
                		startActivityForResult(pVenta, 10);
                	}
            	}
            	else{
                    Intent pVenta = new Intent(this, pPlano.class);
                    pVenta.putExtra("AUTO_SALE", false);
                    startActivityForResult(pVenta, 13);
            	}
            }
            else{
                Intent pVenta = new Intent(this, pPlano.class);
                pVenta.putExtra("AUTO_SALE", false);
                startActivityForResult(pVenta, 13);
            }
		}
	}

    /**
     * Opens the cash screen on its Caja page without waiting for a result.
     */
    private void ShowCierre() {
		Intent cierrecaja = new Intent(this, pCaja.class);
		cierrecaja.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
		startActivity(cierrecaja);
	}
    
    /**
     * Exit always goes through the confirmation dialog of ShutdownProcess.
     */
    private void ExitApplication(){
    	ShutdownProcess();
    }
    
    /**
     * Starts one fixed browser activity by explicit component; if it cannot start, the exception
     * is printed and nothing else happens.
     */
    private void OpenSpecificApplication()
    {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.google.android.browser",
                "com.google.android.browser.BrowserActivity"));
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        try{   
        	startActivity(intent);   
        }catch(Exception e){
    		e.printStackTrace();
        }
    }
    /**
     * Starts the launcher activity of packageName. Returns true only when a launch intent exists
     * and startActivity did not throw; a package without one returns false without a message.
     */
    private boolean OpenApp(Context context, String packageName) {
		   PackageManager manager = context.getPackageManager();
		   Intent i = null;
		   boolean Is_Open = false;
		   try {
		       i = manager.getLaunchIntentForPackage(packageName);
		       if (i != null) {
		           i.addCategory(Intent.CATEGORY_LAUNCHER);
		           context.startActivity(i);
		           Is_Open = true;
		       }
		   } catch (Exception e) {
			   Is_Open = false;
		   }
		   return Is_Open;
	}
    /**
     * Reports whether packageName has a launch intent, so an installed app without a launcher
     * activity also counts as not installed.
     */
    private boolean IsAppInstalled(Context context, String packageName) {
		   PackageManager manager = context.getPackageManager();
		   Intent i = null;
		   boolean Is_installed = false;
		   try {
		       i = manager.getLaunchIntentForPackage(packageName);
		       if (i == null) {
		           Is_installed = false; 
		       }else
		       Is_installed = true;
		   } catch (Exception e) {
			   Is_installed = false;
		   }
		   return Is_installed;
	}
    
    /**
     * Finds which app would open an http URI by default, then starts that app's own launcher entry
     * rather than the URI. A message is shown when nothing resolves or the resolved package has no
     * launch intent.
     */
    private void OpenDefaultWebBrowser(){
    	    String url = "http://";

    	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	    ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);              
    	    if ( resolveInfo != null && resolveInfo.activityInfo != null) {
    	        String packageName = resolveInfo.activityInfo.packageName;
    	        // getLaunchIntentForPackage is asked twice, once to test for null and once to
    	        // build the intent that is started.
    	        if (pBasics.isNotNullAndEmpty(packageName) && getPackageManager().getLaunchIntentForPackage(packageName) != null)
    	            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
    	        else
    	            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_WEB_NOT_FOUND));   
    	    }else
    	        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_WEB_NOT_FOUND));   
    	    
    }
    /**
     * Opens the email app through ACTION_MAIN with CATEGORY_APP_EMAIL; an
     * ActivityNotFoundException when none exists is caught by the general catch and shown as a
     * message.
     */
    private void OpenDefaultEmailComposer(){
    	Intent intent;
		try {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_EMAIL);
		    startActivity(intent);
		} catch (Exception e) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_MAIL_NOT_FOUND));
		}
    }
    
    private void OpenDefaultFileManager(){
    	
    	// When pBasics.isCHDROID() holds, the storage root itself is viewed, with no MIME type.
    	if (pBasics.isCHDROID()){

    		File root = new File(Environment.getExternalStorageDirectory().getPath()+"/");

		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);

			// From Android 7.0 a file URI passed in an intent raises FileUriExposedException, so a
			// FileProvider content URI is used; its authority, package name plus .fileProvider,
			// must match a provider declared in the manifest.
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){

				Uri photoURI = FileProvider.getUriForFile(psCommon.context,
						psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", root);

				intent.setData(photoURI);
			}else{
				intent.setData(Uri.fromFile(root));
			}

		    // setFlags replaces any earlier flags; the read grant lets the receiving app open the
		    // content URI.
		    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try{
				startActivity(intent);
			} catch(ActivityNotFoundException e){
				e.printStackTrace();
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_EXPLORER_NOT_FOUND));
			}

		}
    	else if (pBasics.isSunmiT1()){
    		// Targets one fixed file manager package; the folder goes in an extra keyed by the
    		// ACTION_VIEW string, not in the intent data.
    		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
    		shareIntent.setType("*/*");
    		shareIntent.putExtra(Intent.ACTION_VIEW, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download")));
    		shareIntent.setPackage("com.estrongs.android.pop");
    		try{
    			startActivity(shareIntent);
    		} catch(ActivityNotFoundException e){
    			e.printStackTrace();
    			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_EXPLORER_NOT_FOUND));
    		}
    	}
    	else if (pBasics.isDYNAMICA910inch() || pBasics.isECOMINI() || pBasics.isECOPLUS() || pBasics.isECOPLUSA9() || pBasics.isECOPLUSOCTACORE() || pBasics.isECOPLUS66()){
    		//EXCEPCION PARA ECOS!
    		final String NEXT_OPEN_ASTRO_PACKAGE = "org.openintents.filemanager";
	  	  	// If that package has no launch intent, this branch falls back to viewing the Download
	  	  	// folder the same way as the generic case.
	  	  	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(NEXT_OPEN_ASTRO_PACKAGE);
	  	  	
	        if (!(LaunchIntent == null)){
	        	try {
	                startActivity(LaunchIntent);
		    	} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_EXPLORER_NOT_FOUND));
				}
	        }else{
				File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download");
				Uri uri = Uri.fromFile(root);

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);

				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){

					Uri photoURI = FileProvider.getUriForFile(psCommon.context,
							psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", root);

					intent.setDataAndType(photoURI, "*/*");
				}else{
					intent.setDataAndType(Uri.fromFile(root), "*/*");
				}
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try{
					startActivity(intent);
				} catch(ActivityNotFoundException e){
					e.printStackTrace();
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_EXPLORER_NOT_FOUND));
				}
	        }
    	}else{
    		// Generic case: the Download folder under external storage, viewed with any MIME type.
    		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download");
    		Uri uri = Uri.fromFile(root);
    		
    		Intent intent = new Intent();
    		intent.setAction(android.content.Intent.ACTION_VIEW);

			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){


				Uri photoURI = FileProvider.getUriForFile(psCommon.context,
						psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", root);

				intent.setDataAndType(photoURI, "*/*");
			}else{
				intent.setDataAndType(Uri.fromFile(root), "*/*");
			}

    		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		
    		try{
    			startActivity(intent);
    		} catch(ActivityNotFoundException e){
    			e.printStackTrace();
    			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.APP_EXPLORER_NOT_FOUND));
    		}
    	}
    }
    /**
     * Opens the remote-support app by package; when it has no launch intent OpenApp just returns
     * false and no message is shown.
     */
    private void OpenRemoteSupport(){
    	OpenApp(this, "com.teamviewer.quicksupport.market");
    }
    /**
     * Gates tile 3 of the apps submenu in UpdateMenuOptions.
     */
    private boolean IsRemoteSupportInstalled(){
    	return IsAppInstalled(this, "com.teamviewer.quicksupport.market");
    }
    
	/**
	 * Sets isFirstExecution back to true so a new menu instance repeats start-up. Only when
	 * isQuitting is set is the application torn down; otherwise destruction ends here.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		cMain.isFirstExecution=true;
		
		if (isQuitting){
    		
            // Finalizes the device queue and resets sequence and expiry flags before the branch
            // below decides between a full and a partial stop.
            gsDeviceQManager.Finalize();
    		cSecuence.isInitialized=false;
    		psCommon.mCaducarInformado=false;
    		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
    		// getBoolean defaults to false, so a missing ed_autostart preference takes the full
    		// shutdown path.
    		if (!SP.getBoolean("ed_autostart",false)){
    			cMain.context.stopService(new Intent(cMain.context,Core.class));
    			cMain.stopMyService();
    			
    			cSecuence.ReleaseBroadcastReceiver();
    			pLogger.AddSimpleEntry(pLogger.EntryKind.System, "SIODROID", "Program stopped.");
    			pLoggerSimple.AddSimpleEntry("SIODROID", "Program stopped.");
        		
    			Log.d (TAG,"******************************************** FINALIZANDO COMPLETO ******************************************");
    			// After the Core service is stopped, the receiver released and the stop logged,
    			// System.exit ends the whole process.
    			System.exit(0);
    		}else{
            cSecuence.ReleaseBroadcastReceiver();

            Log.d("Menu","******************************************** FINALIZANDO PARCIAL ******************************************");
			// With autostart enabled the services keep running; only the receiver is released and
			// the activity finishes.
			finish();
    		}
    	}
	}
	
	/**
	 * For non-local connections asks whether to synchronise first: yes opens pSincronizar with
	 * request 5, whose return calls doAutoLogin; no calls it directly. Local connections go
	 * straight to doAutoLogin.
	 */
	protected void ShowIfServerLinked(){
		if(cCore.ConnectionKind != cCore.ConnectionKindEnum.local){
    		
    		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Main_Mensaje_Sincronizar"), context, cCommon.getLanguageString("Main_Sincronizar"), cCommon.getLanguageString("Main_NoSincronizar"), new pQuestion.OnDialogResult() {
				
				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado) {
					if (resultado == pQuestion.DialogResult.OK){
						Intent PSI = new Intent(pMenu.this, pSincronizar.class);
				    	startActivityForResult(PSI, 5);
					}else{
						doAutoLogin();
					}
				}
			});
		}else{
		    doAutoLogin();
		}
	}
	
    protected void doAutoLogin() {
    	cAlarmForSendingEmail.SetProgramm(context);
    	cMain.isFirstExecution=false;
	    // isNotNullAndEmpty treats both null and an empty string as no user.
	    if (!pBasics.isNotNullAndEmpty(cMain.USUARIO)){
	        Log.d("pMenu", "USUARIO IS EMPTY ... CALLING LOGIN FORM!!");
	        ShowLoginForm(true);	    		        				        			        			
	    }else {
		    Log.d("pMenu", "USUARIO IS NOT EMPTY ... " + cMain.USUARIO);
		    SetTitle(R.string.menuprincipal);
		    SetScreenView();
		    supportInvalidateOptionsMenu();

            //KIOSK: DIRECTO A LA VENTA
            if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market){
            ShowVenta();
            }
	    }
    }
    
    /**
     * Asks before exiting. In demo mode there are two buttons, exit or continue. Otherwise the
     * text shows the days since the last backup and a third button opens a backup-only screen
     * whose return, under ACTIVITY_BACKUP_FOR_EXIT, exits.
     */
    protected void ShutdownProcess()
	{
		if(cCore.isDemo){
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), cCommon.getLanguageString(R.string._Desea_realmente_salir_del_programa_), context, cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString("Boton_Continuar"), new pQuestion.OnDialogResult() {
			
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				// Same effect as ShutdownApplication: clears ticket and user, marks quitting and
				// finishes.
				if (resultado == pQuestion.DialogResult.OK){
    				cMain.TICKETACTUAL = null;
    				cMain.USUARIO="";
    				isQuitting=true;
    				finish();
				}
			}
		});
		}else{
			//Offer a backup before leaving, showing the days since the last one
			String TEXTO = cCommon.getLanguageString("Literal_Dias_Ultima_Copia").replace("%x", String.valueOf(sinceDays()));
			// The %x placeholder of the first text receives sinceDays(), which is 999 when no
			// backup date is stored.
			TEXTO = TEXTO + "\n\n" + cCommon.getLanguageString("Literal_Salir_Con_Copias");
			// OK exits, NEUTRAL backs up first, and any other answer keeps the program running.
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), TEXTO, context, cCommon.getLanguageString("Boton_Salir"), cCommon.getLanguageString("Boton_Continuar"), cCommon.getLanguageString("Boton_Copias"), new pQuestion.OnDialogResult() {

				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado) {
					switch (resultado) {
						case OK:
							ShutdownApplication();
						break;
						case NEUTRAL:
							Intent PBR = new Intent(pMenu.this, pBackupRestore.class);
							PBR.putExtra("BACKUP_ONLY", true);
							startActivityForResult(PBR, ACTIVITY_BACKUP_FOR_EXIT);
						break;
						default:
						break;
					}
				}
			});
		}
	 }
    
    /**
     * Days since LastBackupDate in the backupdef preferences, or 999 when none is stored. If
     * parsing or counting throws, NUM_DAYS keeps its 999 as well.
     */
    protected int sinceDays(){
    		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            StringBuilder nowYYYYMMDD = new StringBuilder( dateformat.format( new Date())) ;
            nowYYYYMMDD.toString();
            
    		SharedPreferences SP = cMain.context.getSharedPreferences("backupdef", Context.MODE_PRIVATE);
    		String LD = SP.getString("LastBackupDate", "");
    		
            int NUM_DAYS = 999;
    		
    		if(!pBasics.isNotNullAndEmpty(LD)){
    			//if backup never done ... put SPECIAL 999 DAYS
    			return NUM_DAYS;  
    		}else{
    			
    			try {
        			
    				Date AHORA = new Date();
        			Date ULTIMA = pBasics.getDateFromField(LD);
        			
        			// Both dates go through DateToCalendar, and daysBetween counts a partial day
        			// as a whole one.
        			NUM_DAYS = (int)daysBetween(DateToCalendar(ULTIMA), DateToCalendar(AHORA));
        			
    			} catch (Exception e) {
    			}
    			
                return (NUM_DAYS);  
    		}
                
    }
    
    /**
     * Counts one-day steps from startDate while it is still before endDate, so a partial day
     * counts as one. Example: Monday 10:00 to Wednesday 09:00 steps to Tuesday 10:00 and Wednesday
     * 10:00, giving 2. An endDate at or before startDate gives 0. The loop runs once per day, so
     * its cost grows with the gap.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {  
        Calendar date = (Calendar) startDate.clone();  
        long daysBetween = 0;  
        while (date.before(endDate)) {  
          date.add(Calendar.DAY_OF_MONTH, 1);  
          daysBetween++;  
        }  
        return daysBetween;  
    }
    /**
     * Wraps a Date in a Calendar in the default time zone and locale for daysBetween.
     */
    public static Calendar DateToCalendar(Date date){ 
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
  	}
    /**
     * Stores now in the format written by pBasics.getFieldFromDate, which sinceDays reads back
     * with getDateFromField.
     */
    protected void saveLastBackupNow(){
    	
    	SharedPreferences SP = cMain.context.getSharedPreferences("backupdef", Context.MODE_PRIVATE);
		SharedPreferences.Editor EDT = SP.edit();
				
		EDT.putString("LastBackupDate", pBasics.getFieldFromDate(new Date()));
		EDT.commit();			                    		
	}
    
    /**
     * Clears ticket and user and sets isQuitting, so after finish the onDestroy teardown runs.
     */
    protected void ShutdownApplication(){
    	cMain.TICKETACTUAL = null;
    	cMain.USUARIO="";
    	isQuitting=true;
    	finish();
	}
    /**
     * Same clearing but with isQuitting false, so finish closes only this activity and onDestroy
     * skips the teardown.
     */
    protected void ShutdownApplicationForRestart(){
    	cMain.TICKETACTUAL = null;
    	cMain.USUARIO="";
    	isQuitting=false;
    	finish();
	}
}
