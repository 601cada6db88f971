/*
 * Runs a screen where a user is picked from a paged table or identified by a card from a WAN or
 * PRX reader, and is then either logged in or has a check-in/check-out recorded. Table picks go
 * through ExecuteLogin and its optional password dialog, and card reads go through two listeners
 * with the same logic. Both can call addWorkinInfoIsNeeded, which may record a check-in before
 * login. selectInOutScreen writes the in/out record directly or, under the Belgian fiscal engine,
 * through a zero-priced ticket finalized by cCobroRapido while the global cMain user is
 * temporarily swapped. A finished login fills static cMain fields and the lastuser preference, and
 * finishActivity returns result 1; cancelling returns RESULT_CANCELED.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cUsuariosTableAdapter;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBInOut;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cLoginPassword;

import java.util.ArrayList;
import java.util.Date;

public class pLoginNew extends cSiodroidActivity {

	/**
	 * Taken from the INSIDEPLANO extra. When true, the success toast is skipped and a card login
	 * must match the current training state.
	 */
	private Boolean INSIDEPLANO;
	/**
	 * Only passed back to the caller, in finishActivity's result intent.
	 */
	private Boolean AUTOLOGIN;
	
	/**
	 * Code of the user being logged in. ExecuteLogin and the card listeners set it, and
	 * saveLastLogin reads it for cMain.USUARIO and the lastuser preference.
	 */
	private String USUARIO = "";
	/**
	 * True for login mode, false for check-in/check-out mode. After onCreate, only SetMode changes
	 * it.
	 */
	private Boolean mIsForLogin= true;
	/**
	 * When true, the mode switch button is disabled so the user cannot leave the starting mode.
	 */
	private Boolean mIsForced = false;
	/**
	 * Null when no WAN device is loaded and after CloseDevices; ExecuteLogin reads null as no WAN
	 * card reader.
	 */
	gsDeviceWAN DeviceWAN;
	
	private Context context;
	
	LinearLayout tableUsuarios;
	RelativeLayout lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags default to false when the caller omits the extra.
		INSIDEPLANO= getIntent().getBooleanExtra("INSIDEPLANO", false);
		AUTOLOGIN= getIntent().getBooleanExtra("AUTOLOGIN", false);
		
		TAG = "Login";
		Log.d(TAG, "Activity State: onCreate()");
		
		context = this;
		
		super.onCreate(savedInstanceState);
		sHelpCaption = "AYUDA_LOGIN";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login); 
		
		// Without extras the screen starts in login mode and is not forced.
		mIsForLogin = getIntent().getBooleanExtra("ISFORLOGIN", true);
		mIsForced = getIntent().getBooleanExtra("ISFORCED", false);
	
		// Any connection kind other than local forces login mode and locks the switch, so
		// check-in/check-out mode is only reachable on a local connection.
		if(cCore.ConnectionKind!=cCore.ConnectionKindEnum.local){
			mIsForLogin = true;
			mIsForced = true;
		}
		
		cCommon.SetAdminPwdPerFlavour();
		
		// Runs after the extras and the connection override, because SetScreenView reads
		// mIsForLogin and mIsForced to set up the switch and the table.
		SetScreenView();
		SetActionBar();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back cancels the screen: permissions are cleared and RESULT_CANCELED is set before
        // finishing. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
        	cDBUsuarios.ClearPermissions();
            finishActivity(false, true);
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig); 
	    // Re-inflates the whole layout, which rebinds the views and rebuilds the switch, the
	    // action bar and the user table for the new configuration.
	    SetScreenView(); 
	} 
	
	int orientation;
	
	private void SetScreenView() {
		setContentView(R.layout.login_new);
		LinearLayout mCabecera;
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		this.orientation = getResources().getConfiguration().orientation;
		
		lv = (RelativeLayout)findViewById(R.layout.login_new);
		// Starts with the login background; SetMode below replaces it with the colour for the
		// actual mode.
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));
		
		mCabecera = (LinearLayout) findViewById(R.id.login_cabecera);
		MountCabecera(context, mCabecera);
		
		tableUsuarios = (LinearLayout) findViewById(R.id.login_table_usuarios);
		
		Button login_switch=(Button) findViewById(R.id.button_change);
		login_switch.setBackgroundResource(R.drawable.btn_siodroid_orange);
		// Flips the mode first, so doConnect reloads the table with the new value of mIsForLogin.
		login_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetMode(!mIsForLogin);
				doConnect(mIsForLogin);
			}
		});

		if (mIsForced) {
			//No admitimos que ciertos usuarios cambien de modo de acceso
			login_switch.setEnabled(false);
		}
		
		// The switch shows only when CLNT/USE_MARCAJES is exactly "A" and the connection is local.
		// These are also the first two conditions under which addWorkinInfoIsNeeded may record a
		// check-in.
		if(!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A")) {
			login_switch.setVisibility(View.GONE);
		}
		if(cCore.ConnectionKind!=cCore.ConnectionKindEnum.local){
			login_switch.setVisibility(View.GONE);
		}
		
		// Must run after lv is bound, since SetMode sets lv's background.
		SetMode(mIsForLogin);
		
		SetLoginActions();

		// Must come after tableUsuarios is bound, since the adapter is sized into it.
		doConnect(mIsForLogin);
	}
	
	/**
	 * Sets the flag, title, switch text and drawable, and background for the given mode. Login
	 * mode shows an orange switch labelled for in/out; in/out mode shows a blue switch labelled
	 * for login. A missing switch view is tolerated.
	 */
	private void SetMode(Boolean isForLogin) {
		if (isForLogin) {
			mIsForLogin = true;
			this.SetTitle(R.string.logindeusuario);

			Button login_switch=(Button) findViewById(R.id.button_change);
			if(login_switch!=null){
				login_switch.setText(cCommon.getLanguageString("LOGIN_WORKINGINOUT"));
				login_switch.setBackgroundResource(R.drawable.btn_siodroid_orange);
			}

			lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));
		}
        else {
        	mIsForLogin = false;
        	this.SetTitle(R.string.INOUTSCREEN);

        	Button login_switch=(Button) findViewById(R.id.button_change);
			if(login_switch!=null){
				login_switch.setText(cCommon.getLanguageString("LOGIN_LOGIN"));
				login_switch.setBackgroundResource(R.drawable.btn_siodroid_blue);
			}

			lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforwork", ""));
        }
	}

	@Override
	public void onPause(){
		// Devices are released on pause and reopened in onResume, so card reads reach this screen
		// only between those two calls.
		CloseDevices();
		
		super.onPause();
	}
	
	@Override
	public void onResume(){
		OpenDevices();
			
		super.onResume();
	}
	
	/**
	 * Open the devices.
	 */
	private void OpenDevices(){
		try {
			// Attaches the WAN serial listener and, if configured, the PRX callback. Both feed the
			// card handlers below.
			DeviceWAN = dDevices.LoadDeviceWAN();
			if(DeviceWAN!=null){
				DeviceWAN.setOnSerialReceiverListener(Device_OnAsyncDataReceived);
				DeviceWAN.InitAsync();
			}
			if (cCommon.IsPRXDeviceConfigured()){
				cCommon.AddPRXDeviceCallback(PRXOnAsyncDataReceived);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Close the devices.
	 */
	private void CloseDevices(){
		// Stops async reads and detaches the listener before closing and disposing the port. It
		// then nulls the field, so ExecuteLogin sees no WAN reader.
		if(DeviceWAN!= null){
			DeviceWAN.CloseAsync();
			DeviceWAN.setOnSerialReceiverListener(null);
			DeviceWAN.ClosePort();
			DeviceWAN.DisposePort();
			DeviceWAN = null;
		}
		
		// Removes the same callback instance that OpenDevices added.
		if (cCommon.IsPRXDeviceConfigured()){
			cCommon.RemovePRXDeviceCallback(PRXOnAsyncDataReceived);
		}		
	}
	
	/**
	 * Handles a card string from the WAN device. The work is posted to tableUsuarios so the
	 * lookup, dialogs and finishing run on the UI thread. If the table view is null, the read is
	 * dropped.
	 */
	gsBaseDevice.OnSerialReceiverListener Device_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
		
		@Override
		public void onSerialReceived(final String CADENA) {
			if (tableUsuarios != null) {
				tableUsuarios.post(new Runnable() {
					public void run() {
						// *************************************
						// Obtenemos el usuario
						final ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
						boolean _TRAINING;
						
						if(CV !=null){
							// Inside the plan in login mode, the card's training state (TipoAcceso
							// "T") must equal cMain.TRAINING. For example, a training card while a
							// normal session is active gets the incompatible user alert and
							// nothing else.
							if (INSIDEPLANO && mIsForLogin){
								if(CV.getAsString("TipoAcceso").equals("T")){
									_TRAINING = true;
								} else {
									_TRAINING = false;
								}
								if (cMain.TRAINING != _TRAINING){
									gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
									
									TheMensaje.setKind(pEnum.MensajeKind.Alert);
									TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
	        						TheMensaje.setExtendedInfo("");
	        						TheMensaje.Run();
									return;
								}
							}
							
							if (mIsForLogin){
								// **************************************
								// Si es para login
								if(!addWorkinInfoIsNeeded(CV, false)){
									cMain.USUARIO = CV.getAsString("Codigo");
									cMain.USUARIO_NOMBRE= CV.getAsString("Nombre");
									cMain.USUARIO_FOTO= CV.getAsByteArray("Imagen");
									if(CV.getAsString("TipoAcceso").equals("T")){
										cMain.TRAINING= true;
									} else {
										cMain.TRAINING = false;
									}
		
									if (!INSIDEPLANO)
										gsSioToast.ShowLoginToast(cCommon.getLanguageString(R.string.loginexito));
										
									// Sets the global user from the card data, then replicates it,
									// logs it, stores lastuser and returns result 1. This path
									// leaves cMain.USUARIO_FORCEDADMIN untouched.
									cCommon.ReplicateUser();
									
									pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login","Login Successful.");
									
									USUARIO = CV.getAsString("Codigo");
									SharedPreferences SP;
									SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
									SharedPreferences.Editor EE;
									EE = SP.edit();
									EE.putString("lastuser",USUARIO);
									EE.commit();
									
									cDBUsuarios.ClearPermissions();
									
									finishActivity(true, true);
								} 
							} else {
								// ************************************** 
								// Si es para marcar entrada/salida
								selectInOutScreen(CV,false, null);
							}
						} else {
							gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
							
							TheMensaje.setKind(pEnum.MensajeKind.Alert);
							TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
							TheMensaje.setExtendedInfo("");
							TheMensaje.Run();
						}
					}
				});
			}
		}
	};
	
	/**
	 * Same flow as the WAN listener, for data from the PRX reader.
	 */
	cCommon.IPRXReceiver PRXOnAsyncDataReceived = new cCommon.IPRXReceiver(){

		@Override
		public void DataReceived(final String CADENA) {
			if (tableUsuarios!=null) {
				tableUsuarios.post(new Runnable() {
                    public void run() {
                        // A read equal to the PRX empty sequence is ignored, with no lookup and no
                        // alert.
                        if (!pBasics.isEquals(CADENA, cCommon.GetPRXEmptySequence())) {
                            // *************************************
                            // Obtenemos el usuario
                            final ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
                            boolean _TRAINING;
                            if (CV != null) {
                                // Same training state check as the WAN path: a mismatch shows the
                                // alert and stops.
                                if (INSIDEPLANO && mIsForLogin) {
                                    if (CV.getAsString("TipoAcceso").equals("T")) {
                                        _TRAINING = true;
                                    } else {
                                        _TRAINING = false;
                                    }
                                    if (cMain.TRAINING != _TRAINING) {
                                        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                        TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                        TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                                        TheMensaje.setExtendedInfo("");
                                        TheMensaje.Run();
                                        return;
                                    }
                                }

                                if (mIsForLogin) {
                                    // **************************************
                                    // Si es para login
                                    if (!addWorkinInfoIsNeeded(CV, false)) {
                                        cMain.USUARIO = CV.getAsString("Codigo");
                                        cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");
                                        cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");
                                        if (CV.getAsString("TipoAcceso").equals("T")) {
                                            cMain.TRAINING = true;
                                        } else {
                                            cMain.TRAINING = false;
                                        }

                                        if (!INSIDEPLANO)
                                            gsSioToast.ShowLoginToast(cCommon.getLanguageString(R.string.loginexito));

                                        cCommon.ReplicateUser();

                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login", "Login Successful.");

                                        USUARIO = CV.getAsString("Codigo");
                                        SharedPreferences SP;
                                        SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                                        SharedPreferences.Editor EE;
                                        EE = SP.edit();
                                        EE.putString("lastuser", USUARIO);
                                        EE.commit();

                                        cDBUsuarios.ClearPermissions();

                                        finishActivity(true, true);
                                    }
                                } else {
                                    // **************************************
                                    // Si es para marcar entrada/salida
                                    selectInOutScreen(CV, false, null);
                                }
                            } else {
                                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
                                TheMensaje.setExtendedInfo("");
                                TheMensaje.Run();
                            }
                        }
                    }
                });
			}
		}
	};
	
	@Override
	protected void MenuCreated(){
	}
	
	gsActionBar ABAR = null;
	
	/**
	 * Builds an action bar anchored to layoutActionsPDA with the single Continuar action, which
	 * DoAction handles.
	 */
	public void SetLoginActions(){
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = this.ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored); 
		
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}
	
	@Override
	protected void DoAction(gsAction action){
		// Continuar leaves without logging in, just like Back: permissions are cleared and
		// RESULT_CANCELED is returned.
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			cDBUsuarios.ClearPermissions();
			finishActivity(false, true);
		}
	}

	protected String GetLastUser() {
		// Returns "" when no user has been stored; the value is passed to the table adapter.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cMain.context);
		return settings.getString("lastuser", "");
	}

	cUsuariosTableAdapter usuariosTableAdapter;

	/**
	 * Creates a new adapter on each call. A mode switch or a recorded check-in therefore reloads
	 * the table for the current mode and returns to page 1.
	 */
	protected void doConnect(Boolean ISLOGIN){
		// Creamos el adaptador
		usuariosTableAdapter = new cUsuariosTableAdapter(context, GetLastUser(), INSIDEPLANO, ISLOGIN);
		usuariosTableAdapter.setImagesVisibility(true);
		
		// Atamos el manejador de eventos
		usuariosTableAdapter.setOnElementSelected (new cUsuariosTableAdapter.OnElementSelected()
		{

			@Override
			public void onLongClick(Object sender, Object codigo, ContentValues USUARIO){
				final ContentValues USR = USUARIO;
				ExecuteLogin(USR);
			}
			@Override
			public void onClick(Object sender, Object codigo, ContentValues USUARIO){
				final ContentValues USR = USUARIO;
				ExecuteLogin(USR);
			}
		});
		int TABLECOLUMNS;
		int TABLEROWS;
		// Grid size follows the screen diagonal. For example, 7 inches falls in the <=8 branch,
		// giving 3 columns x 4 rows = 12 users per page. 10.1 inches gives 5 x 3 = 15, and
		// anything above 11 gives 6 x 3 = 18.
		if(pBasics.screenInches<=5){
			// 5 pulgadas
			TABLECOLUMNS = 3;
			TABLEROWS = 3;
		}else if(pBasics.screenInches<=8){
			// 7 pulgadas
			TABLECOLUMNS = 3;
			TABLEROWS = 4;
		}else if(pBasics.screenInches<=11){
			// 10 pulgadas
			TABLECOLUMNS = 5;
			TABLEROWS = 3;
		} else {
			// Infinitas pulgadas
			TABLECOLUMNS = 6;
			TABLEROWS = 3;
		}
		usuariosTableAdapter.setDimensions(TABLECOLUMNS, TABLEROWS, tableUsuarios);
		usuariosTableAdapter.setPage(1);
	}

	/**
	 * Turns a table selection into a login or in/out record. It may do so at once, through the
	 * password dialog, or not at all when a card reader must be used. A null selection clears
	 * USUARIO and warns.
	 */
	protected void ExecuteLogin(ContentValues USR){
		
		if (USR != null){
			USUARIO = USR.getAsString("Codigo");
			Boolean ISEMPTYPASS = false;
			// A null or empty Password means the user enters with no dialog.
			if(!pBasics.isNotNullAndEmpty(USR.getAsString("Password"))) ISEMPTYPASS=true;
			
			if (USUARIO.equals("")){
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.seleccioneprimerounusuario));
			} else {
				// By Java precedence this reads as (no PRX and no WAN reader) || ADMIN || no card
				// code. The password path runs when any of these holds. Otherwise a user with a
				// card code is told to use the reader.
				if ((!cCommon.IsPRXDeviceConfigured()) && (DeviceWAN==null) || pBasics.isEquals("ADMIN", USR.getAsString("Codigo")) || !pBasics.isNotNullAndEmpty(USR.getAsString("CodigoTarjeta"))){
					if (ISEMPTYPASS){
						//Entramos sin pedir password
						if (mIsForLogin){
							saveLastLogin(USR, false, false);
						} else {
							selectInOutScreen(USR, false, null);
						}
					} else {
						final ContentValues USERFINAL = USR;
						// Password dialog. ValueButtonClick returning false keeps it open with the
						// entry cleared.
						final cLoginPassword cAMS = new cLoginPassword(context, context); 
						cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya));
						cAMS.setCardKind(pEnum.CardKind.Unbound);
						
						cAMS.setCardParent(context);
						cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler(){
							@Override
							public Boolean ValueButtonClick(Object sender,
									int ButtonId, ArrayList<String> value) {
								Boolean accepted = true;
								// Only button 0 checks the entry; any other button returns true
								// untouched.
								if (ButtonId==0){
									try {
										String TT = cAMS.GetCurrentValue(); 
										ContentValues USR = USERFINAL;
										// A match goes to login or to an in/out record, depending
										// on the current mode.
										if (pBasics.isEquals(TT, USR.getAsString("Password"))){
					    					if (mIsForLogin){
					    						saveLastLogin(USR, false, false);
					    					} else {
					    						selectInOutScreen(USR, false, null);
					    					}
										} else {
											// For ADMIN, a wrong entry can still move
											// PHASEDIRECTPASS: two specific values in successive
											// tries take it 0 to 1 to 2, and any other entry
											// resets it to 0. At 2, the login or in/out proceeds
											// with isForced true.
											if (pBasics.isEquals("ADMIN", USR.getAsString("Codigo"))){
												if (PHASEDIRECTPASS==0 && pBasics.isEquals(TT, "6666")) {
													PHASEDIRECTPASS=1;
												} else if (PHASEDIRECTPASS==1 && pBasics.isEquals(TT, "5555")) {
													PHASEDIRECTPASS=2;
												} else {
													PHASEDIRECTPASS=0;
												}
												
												if (PHASEDIRECTPASS==2){
													if (mIsForLogin){
														saveLastLogin(USR, true, false);
													} else {
														selectInOutScreen(USR, true, null);
													}
													return true;
												}
											}

											// A wrong entry, including an ADMIN entry that did not
											// reach phase 2, shows the error, clears the field and
											// keeps the dialog.
											accepted = false;
											gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
											cAMS.ClearCurrentValue();
										}
									} catch (Exception e){
										accepted = false;
										gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
										cAMS.ClearCurrentValue();
									}
								}
								return accepted;
							}
						});
						cAMS.CreateLayout("main");
					}
				} else {
					// Shown when a reader exists and the user, who is not ADMIN, has a card code.
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
					
					TheMensaje.setKind(pEnum.MensajeKind.Alert);
					TheMensaje.setMessage(cCommon.getLanguageString(R.string.Use_dispositivo_RFID_WAN));
					TheMensaje.setExtendedInfo("");
					TheMensaje.Run();
				}
			}
		} else {
			USUARIO = "";
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.seleccioneprimerounusuario));
		}
	}
	
	/**
	 * Phase of the ADMIN entry sequence in the password dialog. It is a field, so it keeps its
	 * value across dialogs for the life of the activity.
	 */
	int PHASEDIRECTPASS = 0;
	/**
	 * Completes a login. It first gives addWorkinInfoIsNeeded the chance to record a check-in. If
	 * that check-in went to the fiscal box, it does nothing now and the fiscal box callback calls
	 * it again later with workLogged true.
	 */
	public void saveLastLogin(ContentValues CV, boolean isForced, boolean workLogged){
		// workLogged true skips the check-in test entirely; the fiscal box callback uses this
		// after writing the record itself.
		if (workLogged ||!addWorkinInfoIsNeeded(CV, isForced)){
		    // The code comes from the USUARIO field; name, photo and TipoAcceso come from CV.
		    cMain.USUARIO = USUARIO;
		    cMain.USUARIO_NOMBRE= CV.getAsString("Nombre");
			cMain.USUARIO_FOTO= CV.getAsByteArray("Imagen");
		    if (pBasics.isEquals(CV.getAsString("TipoAcceso"),"T")) cMain.TRAINING= true; else cMain.TRAINING=false;
			
		    // True only when it comes from the ADMIN phase sequence, directly or carried through
		    // the fiscal box callback.
		    cMain.USUARIO_FORCEDADMIN= isForced;
		    SharedPreferences SP;
			SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
			SharedPreferences.Editor EE;
			EE = SP.edit();
			EE.putString("lastuser",USUARIO);
			EE.commit();
		    
		    if (!INSIDEPLANO) gsSioToast.ShowLoginToast(cCommon.getLanguageString(R.string.loginexito));
			cCommon.ReplicateUser();
			pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login","Login Successful.");
			
			// Returns result 1 to the caller after clearing permissions.
			cDBUsuarios.ClearPermissions();
			
			finishActivity(true, true);
		}
	}
	
	/**
	 * True only when all four hold: local connection, USE_MARCAJES "A", last in/out not "I", and
	 * selectInOutScreen(CV, isForced, "I") returning false. The terms short-circuit, so the
	 * check-in call runs only after the first three pass. It has side effects: it records "I"
	 * directly and returns true, giving a result of false and an immediate login; or it starts the
	 * fiscal box and returns false, giving a result of true and a deferred login.
	 */
	private boolean addWorkinInfoIsNeeded(ContentValues CV, Boolean isForced) {
		//Si es autorizado
		//si no es error
		//Registro de entrada
		return ((cCore.ConnectionKind==cCore.ConnectionKindEnum.local) && 
				pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A") &&
				!pBasics.isEquals(cDBInOut.GetLastInOut(CV.getAsString("Codigo")), "I") &&
				!selectInOutScreen(CV, isForced, "I"));
	}
	

	/**
	 * Set the result of this activity and optionally finish it.
	 * @param isCorrect If true, it considers this a correct login/inOut.
	 * @param forceFinish If true, finish this activity. 
	 */
	public void finishActivity(boolean isCorrect, boolean forceFinish) {
		// Result code 1 means success, any other outcome sets RESULT_CANCELED. The AUTOLOGIN flag
		// always travels back in the intent. With forceFinish false, only the result is set.
		final Intent callingIntent = new Intent();
		callingIntent.putExtra("AUTOLOGIN", AUTOLOGIN);
		if (isCorrect)  
			setResult(1, callingIntent);
		else   
			setResult(RESULT_CANCELED, callingIntent);
		
		if (forceFinish)
	    	finish();
	}
	
	/**
	 * Callback for DoIt: OnFinalize after a successful finalization, OnFail otherwise.
	 */
	private interface onDoItFinalize {
		abstract void OnFinalize();
		abstract void OnFail();
	}
	
	/**
	 * With the Belgian fiscal engine and a user other than ADMIN, it records the in/out as a
	 * fiscal ticket instead of writing it directly. The ticket is created, printed and finalized
	 * asynchronously, and the cMain user is swapped to the checking user meanwhile.
	 */
	private Boolean doSendToFiscalBox(ContentValues _USR, String _VALUE, boolean isForced) {
		Boolean result;
		if ((cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) &&
				(!pBasics.isEquals("ADMIN", _USR.getAsString("Codigo")))) {
				gsDevicePRTStatus.getPrinterStatusAndQuestion(
					dDevices.LoadDevicePRT(), 
					new gsDevicePRTStatus.PrinterStatusListener() {
						@Override
						public void onResult(
								com.zenvatix.siobase.components.devices.gsDevicePRTStatus.Status status) {
							// Only an Ok printer status goes on; for any other status this code
							// records nothing.
							if (status==gsDevicePRTStatus.Status.Ok) {
								
								// Saves the current global user so OnFinalize and OnFail can
								// restore it after the ticket is done.
								LAST_USER_BEFORE_FB = cMain.USUARIO;
								LAST_TRAINING_BEFORE_FB = cMain.TRAINING;
								LAST_USERNAME_BEFORE_FB = cMain.USUARIO_NOMBRE;
								LAST_USERPHOTO_BEFORE_FB = cMain.USUARIO_FOTO;
								
								// Makes the checking user the global user while the ticket is
								// built, so ReplicateUser and the ticket use that identity.
								cMain.USUARIO = _USR.getAsString("Codigo");
								cMain.USUARIO_NOMBRE = cTicket.getNombreUsuario(_USR.getAsString("Codigo"));
								cMain.TRAINING = cTicket.IsUsuarioTraining(_USR.getAsString("Codigo"));
								cCommon.ReplicateUser();

								String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
								// The cash register code defaults to "01" when CAJA/CAJA is unset.
								if (!pBasics.isNotNullAndEmpty(CAJA)) CAJA = "01";
								
								cDBTicket.cCommCreateTicket cCommInstance = new cDBTicket.cCommCreateTicket();
								cDBTicket.cCommCreateTicketData DATA = new cDBTicket.cCommCreateTicketData();
								DATA.TRAINING = cMain.TRAINING;
								DATA.ZONA = null;
								DATA.PUESTO = null;
								DATA.TARIFA = "1";
								DATA.CAJA = CAJA;
								
								cCommInstance.setOnNewTicketListener(
										new cDBTicket.cCommCreateTicket.OnNewTicketListener() {
									@Override
									public void onNewTicketCreated(syTickets.syResult resultado,
											sdTicket elemento) {
										// The ticket is filled and sent only when creation returns
										// syOK.
										if (resultado==syTickets.syResult.syOK) {
											
											sdTicket TICKET = elemento;

											// Header state "A", with charge, creation and ticket
											// dates set to now and the checking user as both
											// creator and charger.
											TICKET.GetCabecera().setEstado("A");
											TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
											TICKET.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
											TICKET.GetCabecera().setFechaTicket(pBasics.getFieldFromDate(new Date()));
											TICKET.GetCabecera().setUsuarioCobro(_USR.getAsString("Codigo"));
											TICKET.GetCabecera().setUsuarioCobro_Nombre(cTicket.getNombreUsuario(_USR.getAsString("Codigo")));
											TICKET.GetCabecera().setUsuarioCreacion(_USR.getAsString("Codigo"));
											TICKET.GetCabecera().setUsuarioCreacion_Nombre(cTicket.getNombreUsuario(_USR.getAsString("Codigo")));
											
											
											sdTicketLinea TL = new sdTicketLinea();
											TL.setUsuarioCreacion(_USR.getAsString("Codigo"));
											TL.setEstado("A");
											TL.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
											// "I" produces the ARBEIDIN line; any other value
											// produces the ARBEIDUIT line.
											if(pBasics.isEquals(_VALUE, "I")) {
												TL.setCodigoArticulo("ARBEIDIN");
												TL.setNombre("ARBEID IN");
												TL.setNombreArticulo("ARBEID IN");
											} else {
												TL.setCodigoArticulo("ARBEIDUIT");
												TL.setNombre("ARBEID UIT");
												TL.setNombreArticulo("ARBEID UIT");
											}
											// One unit at price 0 with a single 0% tax line on tax
											// code "4", so the ticket totals zero and DoIt
											// finalizes it as a 0 cash payment.
											TL.setUnidades(1F);
											TL.setImporteArticulo(0F);
											TL.setTipo("1");
											TL.setPerteneceA(null);
											TL.setTarifa("1");						    								
			
											sdTicketLineaImpuesto TLI = TL.AddImpuestoLinea();
											TLI.setImpuesto("4");
											TLI.setPorcentajeIVA(0F);
											TLI.setPorcentajeRECARGO(0F);
											
											TICKET.AddTicketLinea(TL);
											
											DoIt(TICKET, new onDoItFinalize() {
												@Override
												public void OnFinalize() {

													// Restores the user that was active before the swap,
													// then writes the in/out record.
													cMain.USUARIO = LAST_USER_BEFORE_FB;
													cMain.TRAINING = LAST_TRAINING_BEFORE_FB;
													cMain.USUARIO_FOTO = LAST_USERPHOTO_BEFORE_FB;
													cMain.USUARIO_NOMBRE = LAST_USERNAME_BEFORE_FB;
													cCommon.ReplicateUser();
													
													// The record, log and table refresh must run on the
													// main thread. When the callback arrives elsewhere,
													// the same steps are posted through a main-looper
													// Handler.
													if (Looper.myLooper() == Looper.getMainLooper()){
														cDBInOut.AddInOut(_USR.getAsString("Codigo"), _VALUE);
														if(pBasics.isEquals(_VALUE, "I")) {
															pLogger.AddSimpleEntry(pLogger.EntryKind.Login, 
																	"InOut", "User "+_USR.getAsString("Nombre")+ " check-in at "+pBasics.getStringFromDate(new Date()));
														}
														if(pBasics.isEquals(_VALUE, "O")) {
															pLogger.AddSimpleEntry(pLogger.EntryKind.Login, 
																	"InOut", "User "+_USR.getAsString("Nombre")+ " check-out at "+pBasics.getStringFromDate(new Date()));
														}
														// Reloads the table, then in login mode completes
														// the deferred login with workLogged true so the
														// check-in test is skipped.
														doConnect(mIsForLogin);
					
														if (mIsForLogin){
															saveLastLogin(_USR, isForced, true);
														}							
													} else {
														
														Handler mainHandler = new Handler(Looper.getMainLooper());
														
														mainHandler.post(new Runnable() {
															@Override
													         public void run() {
																cDBInOut.AddInOut(_USR.getAsString("Codigo"), _VALUE);
																if(pBasics.isEquals(_VALUE, "I")) {
																	pLogger.AddSimpleEntry(pLogger.EntryKind.Login, 
																			"InOut", "User "+_USR.getAsString("Nombre")+ " check-in at "+pBasics.getStringFromDate(new Date()));
																}
																if(pBasics.isEquals(_VALUE, "O")) {
																	pLogger.AddSimpleEntry(pLogger.EntryKind.Login, 
																			"InOut", "User "+_USR.getAsString("Nombre")+ " check-out at "+pBasics.getStringFromDate(new Date()));
																}
																doConnect(mIsForLogin);
										    					if (mIsForLogin){
										    						saveLastLogin(_USR, isForced, true);
										    					}
												         }
														});
													}
												}

												@Override
												public void OnFail() {

													// On failure only the user is restored: no in/out
													// record is written and a deferred login is not
													// completed.
													cMain.USUARIO = LAST_USER_BEFORE_FB;
													cMain.TRAINING = LAST_TRAINING_BEFORE_FB;
													cMain.USUARIO_FOTO = LAST_USERPHOTO_BEFORE_FB;
													cMain.USUARIO_NOMBRE = LAST_USERNAME_BEFORE_FB;
													cCommon.ReplicateUser();
												}
											});
										}
									}
								});
								cCommInstance.execute(DATA);							
							}
						}
					}, 
					context);

			// True as soon as the printer query has started, before its outcome is known. The
			// caller then writes no record of its own.
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/* Current user state saved while the fiscal box ticket is sent, restored afterwards */
	String LAST_USER_BEFORE_FB;
	boolean LAST_TRAINING_BEFORE_FB;
	String LAST_USERNAME_BEFORE_FB;
	byte[] LAST_USERPHOTO_BEFORE_FB;
	
	
	/**
	 * Finalizes the ticket through cCobroRapido and reports the boolean result to FinalizeHandle.
	 * A null handle simply gets no call.
	 */
	private void DoIt(final sdTicket TICKET, 
			final onDoItFinalize FinalizeHandle) {
		
		// IMPRACTIVA becomes "S" when unset or when printing is forced. It is written back, so the
		// value stays in the configuration after this call.
		String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
		if(!pBasics.isNotNullAndEmpty(VALOR)) VALOR = "S";
		if(cCommon.IsPrintingForced()) VALOR = "S";
		gsConfigData.SetConfig("CAJA", "IMPRACTIVA",VALOR);
		
    	// Every existing payment on the ticket is set to state "D" before finalizing.
    	for (sdTicketPago pago: TICKET.GetPagosTicket())
    		pago.setEstado("D");
    	
		final cCobroRapido CR;
		final cMain applicationContext = (cMain) context.getApplicationContext();

		CR = new cCobroRapido();

		CR.CTICKETPREVIEW = null;
		
		CR.DeviceDRA = null;
		CR.DeviceVFD = null;
		CR.RECOBRO = false;
		
		// The ticket is also published globally as cMain.TICKET_COBRO.
		cMain.TICKET_COBRO= TICKET;
		CR.TICKET = TICKET;
		CR.context = context;
		
		//Gravado fiscal en registradora.
		CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
			
			@Override
			public void onResult(Object sender, boolean resultado) {
				if (resultado) {
					if (FinalizeHandle!=null)
						FinalizeHandle.OnFinalize();
				} else {
					if (FinalizeHandle!=null) 
						FinalizeHandle.OnFail();
				}
			}
		});
		
		// Fast finalization with amount 0 in cash. The result comes back through the listener
		// above.
		CR.FinalizarFast(0F, cCobroRapido.FastCobroKindEnum.Cash);
    	
	}

	/**
	 * Records a check-in or check-out for CV. Returns true when the record was written here, and
	 * false when the fiscal box path took over and will write it later.
	 */
	public boolean selectInOutScreen(ContentValues CV, boolean isForced, String value) {
		// *******************************************
		// Presentamos la pantalla de marcar usuario
		gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.USEROK));
		pLogger.AddSimpleEntry(pLogger.EntryKind.Login,"InOut","User Authenticated Successful.");
		
		// With no value given, it toggles from the user's last record. Last "I" gives "O"; last
		// "O" or none gives "I".
		if (!pBasics.isNotNullAndEmpty(value)) {
			// *******************************************
			// Mostramos si es un checkin o un checkout
			if (pBasics.isEquals(cDBInOut.GetLastInOut(CV.getAsString("Codigo")), "I")) value = "O"; else value = "I";
		}

		// The direct path writes the record, logs it and reloads the table synchronously.
		if (!doSendToFiscalBox(CV, value, isForced)) {				
			cDBInOut.AddInOut(CV.getAsString("Codigo"), value);
	    	if(pBasics.isEquals(value, "I")) {
	    		pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User "+CV.getAsString("Nombre")+ " check-in at "+pBasics.getStringFromDate(new Date()));
	    	}
	    	if(pBasics.isEquals(value, "O")) {
	    		pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User "+CV.getAsString("Nombre")+ " check-out at "+pBasics.getStringFromDate(new Date()));
	    	}
			doConnect(mIsForLogin);
			return true;
		} else {
			return false;
		}
	}
}
