/*
 * Shows the open tickets of one zone, either as a plan of positions (dPlano) or as a list
 * (dListaTickets), and sends each ticket action from those views to other activities or to
 * cDBTicket background commands. While the activity is resumed, a Timer refreshes the shared
 * cListaTicketsAdapter every five seconds. A failed refresh can close the screen, and a successful
 * one dismisses the busy dialog kept in IOB under the IOBOBJECT lock. Login runs either through
 * pLoginNew (request code 50) or through a PRX callback, and onActivityResult decides after each
 * sale whether to ask for login again or open a new ticket. On full-size screens a side
 * cTicketVista mirrors the selected ticket. Moving a ticket takes two events: onTicketBeginMove
 * stores the origin fields, then onTicketEndMove makes MoveTicket load origin and destination,
 * merge or relocate, save with unlock and, for a merge, delete the origin.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraPlanoInferior;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketAdapterV2;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cZonasAdapter;
import com.zenvatix.siodroid.components.dListaTickets;
import com.zenvatix.siodroid.components.dPlano;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cBusqueda;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Activity state is kept in plain fields shared by the UI callbacks, the Timer task and the
 * cDBTicket completion listeners. The busy-dialog pair IOB/IOBOBJECT is the only state guarded by
 * a lock.
 */
public class pPlano extends cSiodroidActivity {
	public final static String TAG = "Plano";
	/**
	 * Current zone code. It is set from the ZONA intent extra, then from the CLNT/ZONAPORDEFECTO
	 * config on every SetScreenView, then from the spinner. SetNombreZona replaces it with the
	 * first zone of zonasAdapter, or with "", when the value is not found there.
	 */
	public String ZONA = "";
	/**
	 * Display name of ZONA as read from tm_Zonas by SetNombreZona, or the SIN_ZONA language string
	 * when no row matches.
	 */
	public String NOMBREZONA = "";
	private Context context;
	LinearLayout mCabecera;
	private dPlano thePlano;
	private dListaTickets theListaTickets;
	private cZonasAdapter zonasAdapter = null;
	public cListaTicketsAdapter listaticketsAdapter;
	/**
	 * Side ticket panel. It is only created in SetScreenView when pBasics.IsFullSize() is true,
	 * which is why most uses check it for null first.
	 */
	private cTicketVista CTICKET;
	/**
	 * Read-only ticket view inside the preview PopupWindow. It is created by ShowPopup, then
	 * destroyed and set to null by that popup's Aceptar button.
	 */
	private cTicketVista CTICKET1;
	/**
	 * Header of the ticket last selected in the plan or list on full-size screens, or null when an
	 * empty position was chosen. The ticket-saved and ticket-deleted listeners compare it by caja
	 * and numticket to decide whether the side panel must change.
	 */
	private sdTicketCabecera LASTTICKET;
	private String LASTZONA = "";
	private String LASTPUESTO = "";
	/**
	 * True when the list view is shown instead of the plan. SetScreenView reads it to restore the
	 * same view after the layout is rebuilt.
	 */
	private Boolean vistalista = false;
	/**
	 * Kept as a field so the listener object registered with cCommon.setOnTicketListener stays
	 * referenced by this activity.
	 */
	private cCommon.OnTicketSavedListener tsListener = null;
	private boolean AUTO_SALE = false;
	/**
	 * True while the user has picked a ticket to move and has not yet dropped it on a destination
	 * or cancelled. Change it only through setIsMooving, so the cancel button and thePlano stay in
	 * step.
	 */
	private boolean isMooving = false;
	PopupWindow Popup;
	/* Propiedades para mover Tickets */
	String ORIGEN_CAJA;
	Integer ORIGEN_CODIGO;
	sdTicketCabecera ORIGEN_TICKET;
	public boolean getIsMooving() {
		return isMooving;
	}
	/**
	 * Requires bt_cancelmove to be assigned, which SetScreenView does before any plan callback can
	 * fire. Entering move mode shows the cancel button and calls thePlano.BeginMoving; leaving it
	 * hides the button and calls EndMoving.
	 */
	public void setIsMooving(boolean value) {
		isMooving = value;
		if (isMooving) {
			bt_cancelmove.setVisibility(View.VISIBLE);
			if (thePlano != null) thePlano.BeginMoving();
		} else {
			bt_cancelmove.setVisibility(View.GONE);
			if (thePlano != null) thePlano.EndMoving();
		}//if
	}//setIsMooving()
	Button bt_cancelmove;
	
	/**
	 * Registered in onResume and removed in onPause, and only when a PRX Dallas reader is
	 * configured. Reader data equal to the empty sequence logs out any user except ADMIN and
	 * finishes. Any other data is treated as a card identifier and looked up with
	 * cTicket.GetUsuarioByTarjeta.
	 */
	cCommon.IPRXReceiver PRXDataReceiver = new cCommon.IPRXReceiver() {
		@Override
    	public void DataReceived(String data) {
			if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
				if (!pBasics.isEquals(cMain.USUARIO,"ADMIN")) {
					cMain.USUARIO = "";
					cMain.USUARIO_NOMBRE = "";
					cMain.USUARIO_FOTO = null;
					finish();
				}//if
			} else {
				ContentValues CV = cTicket.GetUsuarioByTarjeta(data);
				if (CV != null) {
					boolean _TRAINING;
					// A card user with TipoAcceso "T" is a training user. If that flag differs
					// from the current cMain.TRAINING session, the card is rejected with an alert
					// and the session user is left unchanged.
					if (CV.getAsString("TipoAcceso").equals("T")) {
						_TRAINING = true;
					} else {
						_TRAINING = false;
					}//if
					if (cMain.TRAINING != _TRAINING) {
						gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
		    			TheMensaje.setKind(pEnum.MensajeKind.Alert);
		    			TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
		    			TheMensaje.setExtendedInfo("");
		    			TheMensaje.RunNoModal();
					} else {
						// Switches the session user in the static cMain fields, so every later
						// permission check and ticket command in this screen runs under the card
						// owner.
						cMain.USUARIO = CV.getAsString("Codigo");
						cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");
						cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");
						if (CV.getAsString("TipoAcceso").equals("T")) {
							cMain.TRAINING = true;
						} else {
							cMain.TRAINING = false;
						}//if
						gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
	
						cCommon.ReplicateUser ();
						
						// The new user code is persisted as "lastuser" in the default shared
						// preferences. commit() writes synchronously on this thread, and
						// cDBUsuarios.ClearPermissions() runs only after cMain already holds the
						// new user.
						SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
			    		SharedPreferences.Editor EE = SP.edit();
			    		EE.putString("lastuser", CV.getAsString("Codigo"));
			    		EE.commit();
			    		cDBUsuarios.ClearPermissions();
					}//if
				} else {
					// Unknown card: the alert is non-modal, and clearing the user and finishing
					// the activity happen only when the dialog reports a result.
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	    			TheMensaje.setKind(pEnum.MensajeKind.Alert);
	    			TheMensaje.setMessage(cCommon.getLanguageString(R.string.LLAVE_DALLAS_NO_REGISTRADA));
	    			TheMensaje.setExtendedInfo("");
	    			TheMensaje.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
						@Override
						public void onResult(Object sender, Boolean resultado) {
							cMain.USUARIO = "";
							cMain.USUARIO_NOMBRE = "";
							cMain.USUARIO_FOTO = null;
							finish();
						}
	    			});
	    			TheMensaje.RunNoModal();
				}//if
			}//if
    	}//DataReceived()
	};
	//IPRXReceiverCallback

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. zonasAdapter must exist before SetScreenView, because the spinner and
		// SetNombreZona read it, and SetScreenView must run before the list-mode block below,
		// because it creates thePlano and theListaTickets.
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		context = this;
		SetTitle(R.string.listadeticketsabiertos);
		// LASTCOBRADO defaults to true when the extra is absent. It is read when the login started
		// by onResume returns (request code 50).
		LASTCOBRADO = getIntent().getBooleanExtra("LASTCOBRADO", true);
		AUTO_SALE = getIntent().getBooleanExtra("AUTO_SALE", true);
		
		//Datos ayuda
		sHelpCaption = "Ayuda";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Plano);
		
		// Medios and familias caches are initialised, and the tarifa/impuesto IVA caches are
		// cleared, before any ticket view is built.
		cPersistMedios.Initialize();
		cPersistFamilias.Initialize();
		
		cTicket.clearTarifasIva ();
		cTicket.clearImpuestosIva ();
		
		// May be null when the extra is absent. SetScreenView then applies ZONAPORDEFECTO, and
		// SetNombreZona falls back to the first zone.
		ZONA = getIntent().getStringExtra("ZONA");
		
		zonasAdapter = new cZonasAdapter(this);
		
		SetActionBar ();
		SetScreenView ();
		//Mostramos por defecto la lista.
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ZONASPUESTOSSINO"), "S")) {
		} else {
			// When CLNT/ZONASPUESTOSSINO is not "S", the list view is forced at start. This
			// repeats what SetScreenView does for vistalista, and it disables the grid/real
			// toggle, which only applies to the plan.
			Button bt1 = (Button) findViewById(R.id.plano_toolbar_gridbutton);
			Button bt2 = (Button) findViewById(R.id.plano_toolbar_viewbutton);
			vistalista = true;
			thePlano.setVisibility(View.GONE);
			theListaTickets.setVisibility(View.VISIBLE);
			theListaTickets.SetZonaAndRefresh(ZONA);
			bt2.setText(cCommon.getLanguageString(R.string.PLANO));
			bt1.setEnabled(false);
		}//if
		// Registered after SetScreenView, so CTICKET already exists on full-size screens when the
		// first save notification can arrive.
		InitializeTicketSavedListener ();
		
		gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
	}//onCreate()
	
	private void SetLogin () {
		// Request code 50 is handled in onActivityResult. A cancelled login closes this screen; a
		// successful one marks ALREADY_LOGGED and may open a new sale.
		Intent login = new Intent(this, pLoginNew.class);
		login.putExtra("INSIDEPLANO", true);
		startActivityForResult(login, 50);
	}//SetLogin()
	
	private void InitializeTicketSavedListener () {
		// Crear Listener
		tsListener = new cCommon.OnTicketSavedListener () {
			@Override
			public void onTicketSaved (String ZONA, String PUESTO, sdTicketCabecera TICKET) {
				//Comprobar si debemos refrescar el ticket
				if (pBasics.IsFullSize() && TICKET != null) {
					//Si no hay ticket utilizar el guardado.
					if (LASTTICKET == null) {
						// With nothing selected, a saved ticket is still mirrored. A ticket with
						// estado "A" empties the panel and releases its listeners; any other
						// estado is reloaded into CTICKET.
						if (TICKET.getEstado().equals("A")) {
							CTICKET.ShowEmptyTicket();
							//Liberar
							TICKET.clearAllListeners();
							CTICKET.TICKET = null;
						} else {
							if (CTICKET != null) {
								CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
							}//if
							CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
						}//if
					} else {
						//El ticket que se acaba de salvar es el selecionado?
						if (LASTTICKET.getCaja().equals(TICKET.getCaja()) &&
							LASTTICKET.getNumticket().equals(TICKET.getNumticket())) {
							// Only a save of the ticket currently selected (same caja and
							// numticket as LASTTICKET) changes the side panel; saves of other
							// tickets are ignored.
							if (TICKET.getEstado().equals("A")) {
								CTICKET.ShowEmptyTicket();
								//Liberar
								TICKET.clearAllListeners();
								CTICKET.TICKET = null;
							} else {
								if (CTICKET != null) {
									CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
								}//if
							}//if
						}//if
					}//if
				}//if
			}//onTicketSaved()
			@Override
			public void onTicketDeleted (String ZONA, String PUESTO, String CAJA, Integer CODIGO) {
				//Solo borrar el ticket si es el ticket seleccionado
				if (pBasics.IsFullSize() && LASTTICKET != null) {
					if (LASTTICKET.getCaja().equals(CAJA) &&
						(LASTTICKET.getNumticket() == null ? CODIGO == null : LASTTICKET.getNumticket().equals(CODIGO))) {
						if (CTICKET != null) {
							CTICKET.ShowEmptyTicket();
						}//if
					}//if
				}//if
			}//onTicketDeleted()
		};//tsListener = new OnTicketSavedListener ()
		cCommon.setOnTicketListener(tsListener);
	}//InitializeTicketSavedListener()
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    SetScreenView ();
	}//onConfigurationChanged()

	@Override
	public void onStart() {
		super.onStart();
		// ISRUN is also set in onResume and cleared in onPause and onStop. The delayed failure
		// runnable in onResume checks it before finishing the activity.
		ISRUN = true;
	}//onStart()

	@Override
	public void onDestroy() {
		super.onDestroy();
	}//onDestroy()

	/**
	 * Refresh timer. It is created in onResume when null and cancelled and nulled by onPause or by
	 * a failed refresh, so each resume starts a fresh schedule.
	 */
	Timer TIMER;

	@Override
	public void onResume() {
		Log.d("onResume", "Function called");
		ISRUN = true;
		if(TIMER==null){
			//actualizamos cada 5 segundos el LISTADO DE PLANO
			TIMER = new Timer();
			Log.d("onResume", "busyDialog engaged");
			synchronized (IOBOBJECT) {
				if(IOB==null)
					IOB = inoutBusy.show(context, true);
			}//synchronized
		}//if
		TIMER.purge();
    	// The task runs on the Timer's own thread: first after 300 ms, then every 5000 ms. Each
    	// run re-attaches the completion listener, then calls Refresh on whatever adapter the
    	// field holds at that moment, which may be one rebuilt by a configuration change.
    	TIMER.schedule(new TimerTask() {
    		@Override
    		public void run() {
    	    	listaticketsAdapter.setOnListaTicketsAdapterListener(new cListaTicketsAdapter.OnListaTicketsAdapterListener () {
    				@Override
    				public void onDataCompleted (final Boolean resultado) {
    					// On a failed refresh the timer is stopped here, on the callback thread,
    					// so no further refresh is scheduled while the UI runnable below is still
    					// pending.
    					if (!resultado) {
    						if (TIMER != null) {
    							TIMER.cancel();
    							TIMER.purge();
    							TIMER = null;
    						}//if
    					}//if
    					((LinearLayout) findViewById(R.id.plano_surface)).postDelayed(new Runnable() {
        		    		@Override
        		    		public void run() {
        		    			try {
        		    				// The timer is checked again because another callback or
        		    				// onPause may have nulled it in the meantime.
        		    				if (!resultado) {
        		    					if (TIMER != null) {
        		    						TIMER.cancel();
        		    						TIMER.purge();
        		    						TIMER = null;
        		    					}//if
        		    					synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
        		    					}//synchronized
	        		    				//Salimos al principal
	        		    				if (ISRUN) {
	        		    					// The error text depends on whether the terminal works
	        		    					// against the local database or a remote connection.
	        		    					if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
	        		    						pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.erroraccesolistaticketsserver));
	        		    					} else {
	        		    						pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.erroraccesolistatickets));
	        		    					}//if
	            		    				// Before finishing, the application-wide
	            		    				// ventaFamiliasAdapter is invalidated and dropped, and
	            		    				// the side panel is closed. The continue action, the
	            		    				// back key and a cancelled login follow the same exit
	            		    				// sequence.
	            		    				cMain applicationContext = (cMain) context.getApplicationContext();
	        								if (applicationContext.ventaFamiliasAdapter != null) {
	        									applicationContext.ventaFamiliasAdapter.notifyDataSetInvalidated();
	        									applicationContext.ventaFamiliasAdapter = null;
	        								}//if	        		    				
	            		    				if (CTICKET != null) {
	            		    					CTICKET.CloseView();
	            		    				}//if
	            		    				finish();
	        		    				}//if
        		    				} else {
        		    					//Si se actualiza el plano, cancelamos la barra Busy.
            		    				synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
            		    				}//synchronized
        		    				}//if
		    					} catch (Exception E) {
		    						// Exceptions from the UI work are reported to Crashlytics and
		    						// not rethrown; the busy dialog is still removed just below.
		    						Crashlytics.logException(E);
		    					}//try
		    					//De cualquier forma cancelamos la barra Busy.
		    					synchronized (IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
		    					}//synchronized
        		    		}//run()
        		    	}, 300);
    				}//onDataCompleted()
    			});
    	    	listaticketsAdapter.Refresh();
    		}//run()
    	}, 300, 5000);
    	// The adapter is published globally while this screen is resumed, and onPause sets it back
    	// to null.
    	cMain.LISTATICKETSADAPTER = listaticketsAdapter;
    	Log.d("pPLano", "ALREADY_LOGGED is " + ALREADY_LOGGED);
    	// ALREADY_LOGGED becomes true after a successful login (request 50) and false after
    	// returning from a sale (request 10). So with CLNT/USUARIOSINO "S", every return from a
    	// sale asks for login again.
    	if (!ALREADY_LOGGED) {
			//leer si se obliga a login en plano
			if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
				// Lanzar el login con un pequeño retardo
				new Handler().postDelayed(new Runnable() {
			        // Runs 100 ms after onResume, on the Handler of the current (main) thread, so
			        // the login activity starts after this one has finished resuming.
			        public void run() {
			        	SetLogin();
			        }//run()
			    }, 100);
			} else {
				// Data Receiver
				if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
					// Without forced login, a configured Dallas reader identifies users through
					// PRXDataReceiver instead.
					cCommon.AddPRXDeviceCallback(PRXDataReceiver);
				}//if
			}//if
		} else {
			// Data Receiver
			if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
				cCommon.AddPRXDeviceCallback(PRXDataReceiver);
			}//if
		}//if
		// super.onResume is called last, after the timer and login logic have been set up.
		super.onResume();
	}//onResume()

	@Override
	public void onPause() {
		// Everything set up in onResume is torn down here: the reader callback, the timer, the
		// busy dialog and the global adapter reference. ISRUN becomes false so a pending failure
		// runnable will not finish the activity.
		if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
			cCommon.RemovePRXDeviceCallback(PRXDataReceiver);
		}//if
		ISRUN = false;
		if(TIMER!=null){
			TIMER.cancel();
			TIMER.purge();
			TIMER=null;
		}//if
		synchronized (IOBOBJECT) {
			inoutBusy.destroy(IOB);
			IOB = null;
		}//synchronized
		cMain.LISTATICKETSADAPTER = null;
		super.onPause();
	}//onPause()

	@Override
	public void onStop() {

		super.onStop();
		// ISRUN is cleared again after onStop, which covers a stop that happens without a new
		// onResume.
		ISRUN = false;
	}//onStop()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent ) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent == null) return;
		Bundle extras;
		Integer __CODIGO;
		String __LASTACTION;
		extras = intent.getExtras();
		switch(requestCode) {
		// A cancelled login leaves the plan with the same exit sequence as the continue action.
		case 50:
			if (resultCode == RESULT_CANCELED) {
				cMain applicationContext = (cMain) context.getApplicationContext();
				if (applicationContext.ventaFamiliasAdapter != null) {
					applicationContext.ventaFamiliasAdapter.notifyDataSetInvalidated();
					applicationContext.ventaFamiliasAdapter = null;
				}//if
				if (CTICKET != null) {
					CTICKET.CloseView();
				}//if
				finish();
			} else {
				// After a successful login the action bar is rebuilt and the options menu
				// invalidated, so they reflect the logged-in state.
				ALREADY_LOGGED = true;
				SetPlanoActions ();
				supportInvalidateOptionsMenu();
				// With LASTCOBRADO true, resultCode 1 opens a new position-less ticket, unless
				// CLNT/MODELO is "1" or CLNT/FORZARMESASINO is "S". Any other resultCode closes
				// the plan.
				if (LASTCOBRADO) {
					if (resultCode == 1) {
						if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1") &&
							!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")) {
							CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
						}//if
					} else {
						cMain applicationContext = (cMain) context.getApplicationContext();
						if (applicationContext.ventaFamiliasAdapter != null) {
							applicationContext.ventaFamiliasAdapter.notifyDataSetInvalidated();
							applicationContext.ventaFamiliasAdapter = null;
						}//if
						if (CTICKET != null) {
							CTICKET.CloseView();
						}//if
						finish();
					}//if
				}//if
			}//if
			break;
		case 10:
			// Returning from a sale resets ALREADY_LOGGED, so the next onResume asks for login
			// again when CLNT/USUARIOSINO is "S".
			ALREADY_LOGGED = false;
			Log.d("pPlano", "Returning from ACTIVITY_VENTA");
			SetPlanoActions ();
			supportInvalidateOptionsMenu();
			if (pBasics.IsFullSize()) {
				extras.getString("CAJA");
				__CODIGO = extras.getInt("CODIGO", 0);
				__LASTACTION = extras.getString("LASTACTION");
				// A nonzero CODIGO means pVenta came back with a ticket, so LASTCOBRADO is
				// cleared. A zero CODIGO empties the side panel. The LASTACTION check below can
				// then set LASTCOBRADO again.
				if (__CODIGO != 0) {
					LASTCOBRADO = false;
				} else {
					if (CTICKET != null) {
						CTICKET.TICKET = null;
						CTICKET.ShowEmptyTicket();
					}//if
				}//if
				// LASTACTION "C" sets LASTCOBRADO. With forced login the flag only matters for the
				// next login result; without it, a new ticket opens directly. Example: USUARIOSINO
				// "N", LASTACTION "C", MODELO "2" gives CreateTicket("", "", caja, false), and
				// pVenta starts again unless FORZARMESASINO is "S".
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
					//leer si se vuelve a pedir contraseña
					if (pBasics.isEquals(__LASTACTION, "C")) {
						LASTCOBRADO = true;
					} else {
						LASTCOBRADO = false;
					}//if
				} else {
					if (pBasics.isEquals(__LASTACTION, "C")) {
						LASTCOBRADO = true;
						if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
							CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
						}//if
					} else {
						LASTCOBRADO = false;
					}//if
				}//if
			} else {
				// The small-screen flow matches the full-size one, except that there is no side
				// panel to clear and, with forced login, SetLogin is called here directly.
				extras.getString("CAJA");
				extras.getInt("CODIGO", 0);
				__LASTACTION = extras.getString("LASTACTION");
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USUARIOSINO"), "S")) {
					//leer si se vuelve a pedir contraseña
					if (pBasics.isEquals(__LASTACTION, "C")) {
						LASTCOBRADO = true;
					} else {
						LASTCOBRADO = false;
					}//if
					SetLogin();
				} else {
					if (pBasics.isEquals(__LASTACTION, "C")) {
						LASTCOBRADO = true;
						if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
							CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
						}//if
					} else {
						LASTCOBRADO = false;
					}//if
				}//if
			}//if
			break;
		case 12:
			// Returning from pPad. On full-size screens a zero CODIGO clears the side panel;
			// CTICKET exists there because SetScreenView creates it whenever IsFullSize() is true.
			supportInvalidateOptionsMenu();
			if (pBasics.IsFullSize()) {
				extras.getString("CAJA");
				__CODIGO = extras.getInt("CODIGO", 0);
				if (__CODIGO == 0) {
					CTICKET.TICKET = null;
					CTICKET.ShowEmptyTicket();
				}//if
			}//if
			break;
		}//switch
	}//onActivityResult()

	//InicializarComponentes
	private void SetScreenView () {
		// Rebuilds the whole screen on each call: the layout by screen size, a fresh shared list
		// adapter, the plan and list views with their listeners, the toolbar buttons and, on
		// full-size screens, a new side panel. Both views share one cListaTicketsAdapter, so the
		// Timer's Refresh updates whichever of them is visible.
		if (!pBasics.IsFullSize()) {
			this.setContentView(R.layout.ticketsencursosimple);
		} else {
			this.setContentView(R.layout.ticketsencurso);
		}//if
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int orientation = cMain.context.getResources().getConfiguration().orientation;
		RelativeLayout lv;
		if (!pBasics.IsFullSize()) {
			lv = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		} else {
			lv = (RelativeLayout) findViewById(R.layout.ticketsencurso);
		}//if
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));
		
		// The header is mounted before the plan and list views are added to plano_surface.
		mCabecera = (LinearLayout) findViewById(R.id.plano_cabecera);
		MountCabecera (context, mCabecera);
		LinearLayout plano = (LinearLayout) findViewById(R.id.plano_surface);
		listaticketsAdapter = new cListaTicketsAdapter(context);
		thePlano = new dPlano(context, listaticketsAdapter);
		thePlano.ParentActivity = this;
		thePlano.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		thePlano.setPadding(0, 0, 0, 0);
		// Plan callbacks. Each action clears any pending SIO toast before acting. Selection only
		// updates the LASTTICKET, LASTZONA and LASTPUESTO state on full-size screens.
		thePlano.setOnPlanoListener(new dPlano.OnPlanoListener () {
			@Override
			public void onPuestoSelect (final String ZONA, final String PUESTO, final sdTicketCabecera TICKET) {
				if (TICKET != null) {
					if (pBasics.IsFullSize()) {
						LASTTICKET = TICKET;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET != null) {
							CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
						}//if
					}//if
				} else {
					if (pBasics.IsFullSize()) {
						LASTTICKET = null;
						LASTZONA = ZONA;
						LASTPUESTO = PUESTO;
						if (CTICKET != null) {
							CTICKET.ShowEmptyTicket();
						}//if
					}//if
				}//if
			}//onPuestoSelect()
			@Override
			public void onTicketPreview (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA, CODIGO, TICKET);
			}//onTicketPreview()
			@Override
			public void onTicketRecover (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				// Licence kind pad opens the sale screen pVenta (request 10); any other kind opens
				// pPad (request 12).
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad) {
					RecoverTicket(CAJA, CODIGO, TICKET);
				} else {
					RecoverTicketMENU(CAJA, CODIGO, TICKET);
				}//if
			}//onTicketRecover()
			@Override
			public void onTicketDelete(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DeleteTicket(CAJA, CODIGO, TICKET);
			}//onTicketDelete()
			@Override
			public void onTicketDesbloquea(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA, CODIGO, TICKET);
			}//onTicketDesbloquea()
			@Override
			public void onTicketNew(final String ZONA, final String PUESTO, final String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad) {
					CreateTicket(ZONA, PUESTO, CAJA, true);
				} else {
					CreateTicketMENU(ZONA, PUESTO, CAJA);
				}//if
			}//onTicketNew()
			@Override
			public void onTicketProforma(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA, CODIGO, TICKET);
			}//onTicketProforma()
			@Override
			public void onTicketBeginMove(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				// Begin of a move: the origin is stored in fields because the destination arrives
				// later through a separate onTicketEndMove callback.
				ORIGEN_CAJA = CAJA;
				ORIGEN_CODIGO = CODIGO;
				ORIGEN_TICKET = TICKET;
				setIsMooving(true);
			}//onTicketBeginMove()
			@Override
			public void onTicketEndMove(final String CAJA, final Integer CODIGO, final String ZONA, final String PUESTO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				// MoveTicket is called before move mode is turned off, so thePlano.EndMoving runs
				// only after MoveTicket has returned.
				MoveTicket(CAJA, CODIGO, ZONA, PUESTO, TICKET);
				setIsMooving(false);
			}//onTicketEndMove()
		});//new OnPlanoListener ()
		// Both views are added hidden; the vistalista block further down makes exactly one of them
		// visible.
		thePlano.setVisibility(LinearLayout.GONE);
		plano.addView(thePlano);
		theListaTickets = new dListaTickets(context, listaticketsAdapter);
		theListaTickets.ParentActivity = this;
		theListaTickets
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		theListaTickets.setPadding(0, 0, 0, 0);
		// List callbacks mirror the plan ones, but the list has no positions. So selection clears
		// LASTZONA and LASTPUESTO, and there are no move callbacks.
		theListaTickets.setOnListaTicketsListener(new dListaTickets.OnListaTicketsListener() {

			@Override
			public void onTicketPreview(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ShowPopup(CAJA, CODIGO, TICKET);
			}//onTicketPreview()
			
			@Override
			public void onTicketSelect(final sdTicketCabecera TICKET) {
				if (TICKET != null) {

					if (pBasics.IsFullSize()) {
						LASTTICKET = TICKET;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET != null) {
							CTICKET.ShowTicket(TICKET.getCaja(), TICKET.getNumticket());
						}//if
					}//if
				} else {

					if (pBasics.IsFullSize()) {

						LASTTICKET = null;
						LASTZONA = "";
						LASTPUESTO = "";
						if (CTICKET != null) {
							CTICKET.ShowEmptyTicket();
						}//if
					}//if
				}//if

			}//onTicketSelect()
			@Override
			public void onTicketRecover(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad) {
					RecoverTicket(CAJA, CODIGO, TICKET);
				} else {
					RecoverTicketMENU(CAJA, CODIGO, TICKET);
				}//if
			}//onTicketRecover()
			@Override
			public void onTicketDelete(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				DeleteTicket(CAJA, CODIGO, TICKET);
			}//onTicketDelete()
			@Override
			public void onTicketDesbloquea(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				DesbloqueaTicket(CAJA, CODIGO, TICKET);
			}//onTicketDesbloquea()
			@Override
			public void onTicketNew(final String ZONA, final String PUESTO, final String CAJA) {
				cCommon.ClearSIOTOAST();
				if (cCore.LicenseKind == cCore.LicenseKindEnum.pad) {
					CreateTicket(ZONA, PUESTO, CAJA, true);
				} else {
					CreateTicketMENU(ZONA, PUESTO, CAJA);
				}//if
			}//onTicketNew()
			@Override
			public void onTicketProforma(final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
				cCommon.ClearSIOTOAST();
				ProformaTicket(CAJA, CODIGO, TICKET);
			}//onTicketProforma()
		});//new OnListaTicketsListener ()
		theListaTickets.setVisibility(LinearLayout.GONE);
		plano.addView(theListaTickets);
		//Cargar ComboZonas
		Spinner spin = (Spinner) findViewById(R.id.plano_toolbar_zona);
		spin.setAdapter(zonasAdapter);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner item's toString() is used as the zone code. SetNombreZona then
				// resolves the name and pushes the zone to thePlano.
				String Code = arg0.getItemAtPosition(arg2).toString();
				ZONA = Code;
				ExecuteZonaSeleccion();
			}//onItemSelected()
			public void onNothingSelected(AdapterView<?> arg0) {
				//IGUAL NO HACEMOS NADA
			}//onNothingSelected()
		});//new OnItemSelectedListener()
		// The zone button only opens the spinner programmatically, and its caption shows
		// NOMBREZONA.
		Button bt = (Button) findViewById(R.id.plano_toolbar_zonabutton);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				Spinner spin = (Spinner) findViewById(R.id.plano_toolbar_zona);
				spin.performClick();
			}//onClick()
		});//new View.OnClickListener 
		//Botones de modo de vista
		final Button bt1 = (Button) findViewById(R.id.plano_toolbar_gridbutton);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				// The button caption names the mode the user would switch to: CUADRICULA while the
				// real layout is shown, REAL while the grid is shown.
				thePlano.setRejillaView(!thePlano.getRejillaView());
				if (!(thePlano.getRejillaView() == true))
				((Button) v).setText(cCommon.getLanguageString(R.string.CUADRICULA));
				else ((Button) v).setText(cCommon.getLanguageString(R.string.REAL));
			}//onClick()
		});//new View.OnClickListener ()
		final Button bt2 = (Button) findViewById(R.id.plano_toolbar_viewbutton);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				// Switching to the list disables the grid/real button, since that toggle applies
				// only to the plan. Each switch calls SetZonaAndRefresh on the view being shown,
				// so it loads the current ZONA.
				if (!vistalista) {
					vistalista = true;
					thePlano.setVisibility(LinearLayout.GONE);
					theListaTickets.setVisibility(LinearLayout.VISIBLE);
					theListaTickets.SetZonaAndRefresh(ZONA);
					((Button) v).setText(cCommon.getLanguageString(R.string.PLANO));
					bt1.setEnabled(false);
				} else {
					vistalista = false;
					thePlano.setVisibility(LinearLayout.VISIBLE);
					theListaTickets.setVisibility(LinearLayout.GONE);
					thePlano.SetZonaAndRefresh(ZONA);
					((Button) v).setText(cCommon.getLanguageString(R.string.LISTA));
					bt1.setEnabled(true);
				}//if
			}//onClick()
		});//new View.OnClickListener ()
		
		bt_cancelmove = (Button) findViewById(R.id.plano_toolbar_cancelmove);
        bt_cancelmove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cCommon.ClearSIOTOAST();
				// Cancelling a move only leaves move mode; the ORIGEN_* fields keep their values
				// until the next onTicketBeginMove.
				setIsMooving(false);
			}
		});
        bt_cancelmove.setTextColor(Color.WHITE);
        bt_cancelmove.setText(cCommon.getLanguageString(R.string.Cancelar));
        
		// Re-applies the view mode kept in vistalista, so after a configuration change the user
		// stays in list or plan view.
		if (vistalista) {
			vistalista = true;
			thePlano.setVisibility(LinearLayout.GONE);
			theListaTickets.setVisibility(LinearLayout.VISIBLE);
			theListaTickets.SetZonaAndRefresh(ZONA);
			bt2.setText(cCommon.getLanguageString(R.string.PLANO));
			bt1.setEnabled(false);
		} else {
			vistalista = false;
			thePlano.setVisibility(LinearLayout.VISIBLE);
			theListaTickets.setVisibility(LinearLayout.GONE);
			thePlano.SetZonaAndRefresh(ZONA);
			bt2.setText(cCommon.getLanguageString(R.string.LISTA));
			bt1.setEnabled(true);
		}//if
		if (!thePlano.getRejillaView() ) {
			bt1.setText(cCommon.getLanguageString(R.string.CUADRICULA));
		} else {
			bt1.setText(cCommon.getLanguageString(R.string.REAL));
		}//if
		if (pBasics.IsFullSize()) {
			CTICKET = new cTicketVista(context);
			CTICKET.CreateVisualComponent((LinearLayout) findViewById(R.id.ticket_surface));
		}//if
		// Resizes a preview popup that survived the rebuild. Full-size screens get a width of
		// display minus 50, capped at 500 (1280 px gives 500, 480 px gives 430), and a height of
		// display minus 150. Small screens take the full display. Both orientations use the same
		// sizes.
		if (IsDisplayPortrait()) {
			if ((Popup != null) && (Popup.isShowing())) {
				if (pBasics.IsFullSize()) {
					int xWidth = display.getWidth() - 50;
					if (xWidth > 500) xWidth = 500;
					Popup.update(xWidth, display.getHeight() - 150);
				} else {
					Popup.update(display.getWidth(), display.getHeight());
				}//if
			}//if
		} else {
			if ((Popup != null) && (Popup.isShowing())) {
				if (pBasics.IsFullSize()) {
					int xWidth = display.getWidth() - 50;
					if (xWidth > 500) xWidth = 500;
					Popup.update(xWidth, display.getHeight() - 150);
				} else {
					Popup.update(display.getWidth(), display.getHeight());
				}//if
			}//if
		}//if
		// A non-empty CLNT/ZONAPORDEFECTO overrides ZONA on every rebuild, including after a
		// configuration change.
		String AA = gsConfigData.GetConfig("CLNT", "ZONAPORDEFECTO");
		if (pBasics.isNotNullAndEmpty(AA)) {
			ZONA = AA;
		}//if
		// SetNombreZona must run after thePlano exists, because it ends by calling
		// thePlano.SetZona.
		SetNombreZona();
		CreateVisualComponent();
		SetPlanoActions ();
	}//SetScreenView()
	
	protected void CreateVisualComponent () {
		//RELLENO PARTE INFERIOR DE LA PANTALLA CON LOS BOTONES
		if (pBasics.isPlus8Inch()) {
			cMI = new cBotoneraPlanoInferior(context, "LOWER");
			cMI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S")) {
				cMI.isMaxi = true;
			}//if
			// Keys are disabled from region and client config: reprint and gift ticket follow the
			// region flags, and New Ticket is disabled when positions are forced
			// (CLNT/FORZARMESASINO "S").
			if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
				cMI.setKeyState("default", "PrintLastSale", false);
			}//if
			if (!gsRegionData.GetConfigBoolean("TICKET_REGALO")) {
				cMI.setKeyState("default", "Regalo", false);
			}//if
			//Acción de añadir un ticket
			if (pBasics.isEquals("S",gsConfigData.GetConfig("CLNT", "FORZARMESASINO"))) {
				cMI.setKeyState("default", "NewTicket", false);
			}//if
			cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
				@Override
				public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {
					//Check Default Actions
					if (pBasics.isEquals(keypulsada.getCode(), "OpenCashD")) {
						Accion_AbrirCajon ();
					}//if
					if (pBasics.isEquals(keypulsada.getCode(), "PrintLastSale")) {
						Accion_Reimprimir ();
					}//if
					if (pBasics.isEquals(keypulsada.getCode(), "EmailLastSale")) {
						Accion_EmailLastTicket ();
					}//if
					if (pBasics.isEquals(keypulsada.getCode(), "DailyCash")) {
						Accion_AddMovimientoCaja();
					}//if
					if (pBasics.isEquals(keypulsada.getCode(), "Regalo")) {
						Accion_Regalo();
					}//if
					if (pBasics.isEquals(keypulsada.getCode(), "NewTicket")) {
						CreateTicket("", "", gsConfigData.GetConfig("CAJA", "CAJA"), false);
					}//if
				}//onKeyPress()
				@Override
				public void onPageSelected (String oldPage, String newPage) {	
				}//onPageSelected()
	        });
	        // The panel is built in a pre-draw callback, once plano_lyadmob is in the view tree.
	        // The listener removes itself first, from the captured observer or a fresh one, so the
	        // panel is built only once per attach.
	        final ViewTreeObserver vtokeyb = ((LinearLayout) findViewById(R.id.plano_lyadmob)).getViewTreeObserver();
	        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        	@Override
			    public boolean onPreDraw() {
			    	if (vtokeyb.isAlive()) {
			    		vtokeyb.removeOnPreDrawListener(this);
					} else {
						if ((LinearLayout) findViewById(R.id.plano_lyadmob) != null) {
							ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.plano_lyadmob)).getViewTreeObserver();
							VT.removeOnPreDrawListener(this);
						}//if
					}//if
					// Errors while building the panel are only printed, and the draw continues
					// without the panel.
					try {
						String NEW_KEYBOARD_STATE = cMI.getDefaultKeyboard ();
						cMI.CreateVisualComponent((LinearLayout) findViewById(R.id.plano_lyadmob), pPlano.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.plano_center));
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}//try
			        return true;
			    }//onPreDraw()
			});
		}//if
	}//CreateVisualComponent()
	cBotoneraPlanoInferior cMI;
	@Override
	protected void MenuCreated () {
	}//MenuCreated()
	
	gsActionBar ABAR = null;
	/**
	 * Builds a new anchored action bar on each call. Continuar is always added, Buscar only for
	 * the pad licence, and Acciones only on screens of 8 inches or less.
	 */
	public void SetPlanoActions () {
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"))
		.setForceShow(gsAction.ForceShowEnum.IconText);
		if (cCore.LicenseKind == cCore.LicenseKindEnum.pad) {
			ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar"))
			.setForceShow(gsAction.ForceShowEnum.IconText);
		}//if
		if (!pBasics.isPlus8Inch()) {
			ABAR.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones"))
			.setForceShow(gsAction.ForceShowEnum.IconText);
		}//if
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}//SetPlanoActions()
	@Override
	protected void DoAction (gsAction action) {
		cCommon.ClearSIOTOAST();
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			cMain applicationContext = (cMain) context.getApplicationContext();
			if (applicationContext.ventaFamiliasAdapter != null) {
				applicationContext.ventaFamiliasAdapter.notifyDataSetInvalidated();
				applicationContext.ventaFamiliasAdapter = null;
			}//if
			if (CTICKET != null) {
				CTICKET.CloseView();
			}//if
			finish();
		}//if
		if (action.getCodigo().equalsIgnoreCase("Buscar")) {
			// Search is not offered under the menu licence, even if a Buscar action reaches here.
			if (cCore.LicenseKind == cCore.LicenseKindEnum.menu) {
				return;
			}//if
			cBusqueda cAMS = new cBusqueda(context, context);
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyTik;
			cAMS.setCardParent(context);
			cAMS.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener () {
				@Override
				public Boolean ArticuloButtonClick(int ButtonId, String Codigo, ContentValues Articulo) {
					return true;
				}//ArticuloButtonClick()	
				
			});//new cBusqueda.OnArticuloButtonClickListener ()
			cAMS.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener () {
				@Override
				public Boolean TicketButtonClick (int ButtonId, String Caja, int Codigo, String Info) {
					// Search button 0 reopens the ticket in pVenta. Button 3 opens pCobro with
					// CODIGO -1 and RECOBRO true, handing over the ticket through the static
					// cMain.TICKET_COBRO rather than by code. Other button ids are only
					// acknowledged.
					switch (ButtonId) {
					case 0:
						RecoverTicket(Caja, Codigo, null);
						break;
					case 3:
						cMain applicationContext = (cMain) context.getApplicationContext();
						sdTicket TT = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);
						
						Intent pCobro = new Intent(pPlano.this, pCobro.class);
						pCobro.putExtra("CAJA", Caja);
						pCobro.putExtra("CODIGO", new Integer(-1));
						pCobro.putExtra("ZONA", ZONA);
						pCobro.putExtra("PUESTO", "");
						
						pCobro.putExtra("FAST", false);
						pCobro.putExtra("FASTIMPORTE", 0f);
						pCobro.putExtra("COBROCAJA", "");
						pCobro.putExtra("COBROCODIGO", 0);
						pCobro.putExtra("RECOBRO", true);
						cMain.TICKET_COBRO = TT;
						startActivity(pCobro);
						break;
					}//switch
					return true;
				}//TicketButtonClick()	
				
			});//new cBusqueda.OnTicketButtonClickListener ()
			cAMS.CreateLayout("tickets");
		}//if
		//Búsquedas y acciones avanzadas
		if (action.getCodigo().equalsIgnoreCase("Acciones")) {
			ShowActionsPopup ();
		}//if
	}//DoAction()
	
	gsActionBar BBAR;
	/**
	 * One listener is shared by every popup action built with CreateAction, and it forwards each
	 * one to DoPopupAction.
	 */
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction action, String datasourceid, String codigo) {
			DoPopupAction(action);
		}//onDoAction()
		@Override
		public void onChangeEnabled(gsAction action) {
		}//onChangeEnabled()
	};
	public void ShowActionsPopup () {
		// A new floating bar is built on each call. Reprint and gift-ticket entries appear only
		// when the region config allows them, which matches the lower key panel.
		BBAR = new gsActionBar(context);
		BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
		BBAR.setParentView(findActionBar(this));
		BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon), cCommon.getDrawable(R.drawable.act_cajon), ""));
		if (gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
			BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir), cCommon.getDrawable(R.drawable.act_reimprimir), ""));
		}//if
		BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja), cCommon.getDrawable(R.drawable.act_movcaja), ""));
		if (gsRegionData.GetConfigBoolean("TICKET_REGALO")) {
			BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo), cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
		}//if
		BBAR.CreateVisualComponent();
		BBAR.Show();
	}//ShowActionsPopup()
	
	/**
	 * Builds an enabled custom toolbar action wired to OALIST. elemento is stored in InfoExtra.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, String elemento)
	{
		gsAction gsA = new gsAction();
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);
		gsA.InfoExtra = elemento;
		return gsA;
	}//CreateAction()
	//Con estado habilitado
	public gsAction CreateAction(String codigo, String caption, Drawable image, String elemento, boolean enabled) {
		gsAction gsA = new gsAction();
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);
		gsA.setIsEnabled(enabled);
		gsA.InfoExtra = elemento;
		return gsA;
	}//CreateAction()
	
	/**
	 * Each branch hides BBAR after running its action. BBAR is always set first, because these
	 * codes exist only on actions built by ShowActionsPopup.
	 */
	protected void DoPopupAction (gsAction action) {
		if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {
			//ABRIR CAJON
			Accion_AbrirCajon ();
			BBAR.Hide();
		}//if
		if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {
			Accion_Reimprimir ();
			BBAR.Hide();
		}//if
		if (pBasics.isEquals(action.getCodigo(), "CAJA")) {
			Accion_AddMovimientoCaja();
			BBAR.Hide();
		}//if
		if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {
			Accion_Regalo();
			BBAR.Hide();
		}//if
	}//DoPopupAction()
	
	void Accion_AbrirCajon () {
		// Needs the UP_ABRIRCAJON permission. The drawer pulse is recorded with
		// cTicket.AddCashDrawerOpenAction only after the pulse has been sent.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
			DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else {
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}//if
	}//Accion_AbrirCajon()
	
	public void DRA_OpenDrawer() {
		// When no drawer device is configured, nothing happens and no message is shown. Otherwise
		// the port is opened, pulsed, closed and disposed within this one call.
		gsDeviceDRA DeviceDRA = dDevices.LoadDeviceDRA();
		if (DeviceDRA != null) {
			DeviceDRA.OpenPort(); //Call DeviceDRA.OpenPort() to open connection
			DeviceDRA.Command_OpenDrawer(); //Call DeviceDRA.Command_OpenDrawer() to only pulse
			DeviceDRA.ClosePort(); //Call DeviceDRA.ClosePort() to close connection
			DeviceDRA.DisposePort();
		}//if
	}//DRA_OpenDrawer()
	
	void Accion_EmailLastTicket () {
		// LastCobroCodigo 0 means no ticket has been charged yet in this session.
		if (cMain.LastCobroCodigo == 0) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		} else {
			final sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
			if (lastTicket != null) {
				cCobroRapido.SendTicketEmail(lastTicket, "", null);
			}//if
		}//if
	}//Accion_EmailLastTicket()
	
	void Accion_FicheRepas () {
		if (cMain.LastCobroCodigo == 0) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		}//if
	}//Accion_FicheRepas()
	
	void Accion_Reimprimir () {
		//Verificar la posibilidad de reimprimir tickets
		if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
		} else if (cMain.LastCobroCodigo == 0) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		} else {
			//Retrieve the corresponding ticket
			if (dDevices.IsDeviceConfiguredPRT()) try {
				final sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
				gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
				if (DevicePRT != null) {
					// The print format comes from CLNT/FORMATO and defaults to 1 when empty.
					// Example: "" prints with format 1, "3" with format 3. A non-numeric value
					// throws in parseInt and reaches the catch below.
					String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
					if (!pBasics.isNotNullAndEmpty(sFormato)) {
						int iFormato = 1;
						cPrintParser.PrintTicket(cTicket.getzTicket(), lastTicket, iFormato, true, false, true);
						DevicePRT.ClosePort();
						DevicePRT.DisposePort();
					} else {
						int iFormato = Integer.parseInt(sFormato);
						cPrintParser.PrintTicket(cTicket.getzTicket(), lastTicket, iFormato, true, false, true);
						DevicePRT.ClosePort();
						DevicePRT.DisposePort();
					}//if
				}//if
			} catch (Exception E) {
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), E.toString());
			} else {
				// With no local printer configured, local connections try the same print path, but
				// any exception is silently dropped. siodroid and sioges connections send caja,
				// code and training flag to cDBTicket.cCommPrintTicket.
				switch (cCore.ConnectionKind) {
				case local:
					try {
						final sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
						gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
						if (DevicePRT != null) {
							String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
							if (!pBasics.isNotNullAndEmpty(sFormato)) {
								int iFormato = 1;
								cPrintParser.PrintTicket(cTicket.getzTicket(), lastTicket, iFormato, true, false, true);
								DevicePRT.ClosePort();
								DevicePRT.DisposePort();
							} else {
								int iFormato = Integer.parseInt(sFormato);
								cPrintParser.PrintTicket(cTicket.getzTicket(), lastTicket, iFormato, true, false, true);
								DevicePRT.ClosePort();
								DevicePRT.DisposePort();
							}//if
						} else {
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
						}//if
					} catch (Exception E) {
					}//try
					break;
				case siodroid:
				case sioges:
					cDBTicket.cCommPrintTicket cCommInstance = new cDBTicket.cCommPrintTicket();
					cDBTicket.cCommPrintTicketData DATA = new cDBTicket.cCommPrintTicketData();
					DATA.CAJA = cMain.LastCobroCaja;
					DATA.CODIGO = cMain.LastCobroCodigo;
					DATA.TRAINING = cMain.TRAINING;

					cCommInstance.execute(DATA);

					break;
				}//switch
			}//if
		}//if
	}//Accion_Reimprimir()
	
	void Accion_Regalo () {
		// Compares through pBasics.isEquals against an Integer 0, which means no previous ticket.
		if (pBasics.isEquals(Integer.valueOf(0), cMain.LastCobroCodigo)) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
		} else {
			//Reimprimir último?
			pQuestion PQ = new pQuestion (cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);
			// pQuestion.Run() returns the user's answer; the gift reprint goes ahead only when it
			// is true.
			if (PQ.Run()) {
				// This follows the same branching as Accion_Reimprimir, but calls
				// PrintTicketRegalo, catches only IOException, and remote connections use
				// cCommPrintTicketRegalo.
				if (dDevices.IsDeviceConfiguredPRT()) try {
					final sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
					String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
					// Print ticket
					if (dDevices.IsDeviceConfiguredPRT()) {
						if (cCommon.isNotNullAndEmpty(sFormato)) {
							cTicket.getzTicket().PrintTicketRegalo(lastTicket, Integer.parseInt(sFormato), true);
						} else {
							cTicket.getzTicket().PrintTicketRegalo(lastTicket, 1, true);
						}//if
					}//if
				} catch (IOException e) {
					e.printStackTrace();
				} else {
					switch (cCore.ConnectionKind) {
					case local:
						try {
							final sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja, cMain.LastCobroCodigo);
							String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
							// Print ticket
							if (dDevices.IsDeviceConfiguredPRT()) {
								if (cCommon.isNotNullAndEmpty(sFormato)) {
									cTicket.getzTicket().PrintTicketRegalo(lastTicket, Integer.parseInt(sFormato), true);
								} else {
									cTicket.getzTicket().PrintTicketRegalo(lastTicket, 1, true);
								}//if
							}//if
						} catch (IOException e) {
							e.printStackTrace();
						}//try
						break;
					case siodroid:
					case sioges:
						cDBTicket.cCommPrintTicketRegalo cCommProformaInstance = new cDBTicket.cCommPrintTicketRegalo();
						cDBTicket.cCommPrintTicketRegaloData DATA = new cDBTicket.cCommPrintTicketRegaloData();
						DATA.TRAINING = cMain.TRAINING;
						DATA.CAJA = cMain.LastCobroCaja;
						DATA.CODIGO = cMain.LastCobroCodigo;
						cCommProformaInstance.execute(DATA);
						break;
					}//switch
				}//if
			}//if
		}//if 
	}//Accion_Regalo()
	
	private void Accion_AddMovimientoCaja () {
		// Opens the cash module on its Movimientos page for the current caja and its open parte.
		// Request code 33 has no case in onActivityResult.
		Intent iCajaMovimientos = new Intent(this, pCaja.class);
		iCajaMovimientos.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
		iCajaMovimientos.putExtra("CAJA", cTicket.Get_Caja());
		iCajaMovimientos.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
		startActivityForResult(iCajaMovimientos, 33);
	}//Accion_AddMovimientoCaja()
	
	boolean FTIME = true;
	/**
	 * True between onStart/onResume and onPause/onStop. The failure runnable in onResume reads it
	 * to decide whether to finish the activity.
	 */
	boolean ISRUN = false;
	/**
	 * Set from the LASTCOBRADO intent extra and by the sale-return logic. When true, the next
	 * successful login can open a new ticket.
	 */
	boolean LASTCOBRADO = true;
	/**
	 * Busy dialog shared by the refresh timer, the delete command and the cash fast payment. Every
	 * show and destroy happens inside synchronized(IOBOBJECT), and callers show a new one only
	 * when it is null.
	 */
	inoutBusy IOB = null;
	/**
	 * Static lock, so it is shared by every pPlano instance, not just this one.
	 */
	private static final Object IOBOBJECT = new Object();
	protected boolean ALREADY_LOGGED = false;
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// The back key runs the same cleanup as the continue action. It still returns
		// super.onKeyDown, so the default back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cCommon.ClearSIOTOAST();
			cMain applicationContext = (cMain) context.getApplicationContext();
			if (applicationContext.ventaFamiliasAdapter != null) {
				applicationContext.ventaFamiliasAdapter.notifyDataSetInvalidated();
				applicationContext.ventaFamiliasAdapter = null;
			}//if
			if (CTICKET != null) {
				CTICKET.CloseView();
			}//if
		}//if
		return super.onKeyDown(keyCode, event);
	}
	
	protected void ProformaTicket (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
		// Loads the full ticket asynchronously with cTicketAdapterV2. The proforma starts from
		// onTicketReaded, and a null ticket stops it.
		final cTicketAdapterV2 ticketAdapter = new cTicketAdapterV2(getBaseContext(), true);
		ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
			@Override
			public void onTicketReaded(sdTicket elemento) {
				if (elemento != null) {
					doProformaFase1 (elemento);
				}//if
			}//onTicketReaded()
			
			@Override
			public void onTicketChanged(sdTicket elemento) {
			}//onTicketChanged()
		});
		ticketAdapter.go(CAJA, CODIGO);
	}//ProformaTicket()
	
	private void doProformaFase1 (final sdTicket TICKET) {
		// The printer status is checked first, with the user possibly asked through
		// getPrinterStatusAndQuestion, and only status Ok continues. Under the Belgium fiscal
		// engine the ticket is fiscalized before printing; otherwise doProformaFase2 runs at once.
		gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				if (status == gsDevicePRTStatus.Status.Ok) {
					if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
						//Emitir a través de la máquina fiscal.
						try {
							final cPrintParser.FiscalKindEnum KIND;
							// Importe zero or above gives a proforma sale; a negative importe
							// gives a proforma refund. Example: -4.5 gives ProformaRefund.
							if (TICKET.GetCabecera().getImporte() >= 0f) {
								KIND= cPrintParser.FiscalKindEnum.ProformaSale;
							} else {
								KIND= cPrintParser.FiscalKindEnum.ProformaRefund;
							}//KIND
							new SimpleDateFormat("yyyyMMddHHmmss");
							// Stamps the header with the fiscal caja, a fiscal number equal to
							// numticket, the current date and the current user before
							// fiscalization. Each failure path below clears these fields again.
							TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
							TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
							TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
							TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
							TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));
							cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener () {
								@Override
								public void onFinished(final Transmission.Status status) {
									//Controlar Error.
									if (status == Transmission.Status.OK ||
										status == Transmission.Status.WARNING) {
										// The fiscalize callback may arrive on any thread. UI work
										// and doProformaFase2 therefore run directly only on the
										// main looper; otherwise they are posted to it.
										if (Looper.myLooper() == Looper.getMainLooper()) { // UI
											if (status == Transmission.Status.WARNING) {
												gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
											}//if
											doProformaFase2 (TICKET);
											
										} else { // NOT UI
											Handler mainHandler = new Handler(Looper.getMainLooper());
											Runnable myRunnable = new Runnable() {
												@Override
												public void run() {
													if (status == Transmission.Status.WARNING) {
														gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
													}//if
													doProformaFase2 (TICKET);
												}
											};
											mainHandler.post(myRunnable);
										}//if
									} else {
										// Only OK and WARNING continue to printing. Any other
										// status shows FALLO_ENVIO_FISCAL and reverts the stamped
										// header fields, and the proforma is not printed.
										if (Looper.myLooper() == Looper.getMainLooper()) { // UI
											//Dar error y continuar.
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
						    				TICKET.GetCabecera().setCajaFiscal("");
											TICKET.GetCabecera().setNumfiscal(null);
											TICKET.GetCabecera().setFechaCobro("");
											TICKET.GetCabecera().setUsuarioCobro("");
											TICKET.GetCabecera().setUsuarioCobro_Nombre("");
										} else { // NOT UI
											Handler mainHandler = new Handler(Looper.getMainLooper());
											Runnable myRunnable = new Runnable() {
												@Override
												public void run() {
													//Dar error y continuar.
													pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
								    				TICKET.GetCabecera().setCajaFiscal("");
													TICKET.GetCabecera().setNumfiscal(null);
													TICKET.GetCabecera().setFechaCobro("");
													TICKET.GetCabecera().setUsuarioCobro("");
													TICKET.GetCabecera().setUsuarioCobro_Nombre("");
												}
											};
											mainHandler.post(myRunnable);
										}
									}//if
								}//onFinished()
							});
						} catch (IOException e) {
							// An IOException from FiscalizeTicket reverts the stamped fields
							// without showing any message.
							TICKET.GetCabecera().setCajaFiscal("");
							TICKET.GetCabecera().setNumfiscal(null);
							TICKET.GetCabecera().setFechaCobro("");
							TICKET.GetCabecera().setUsuarioCobro("");
							TICKET.GetCabecera().setUsuarioCobro_Nombre("");
						}
					} else {
						doProformaFase2 (TICKET);
					}//if
				}//if
			}//onResult()
		}, context);
	}//doProformaFase1()
	
	private void doProformaFase2 (final sdTicket TICKET) {
		//Imprimir ticket
		if (dDevices.IsDeviceConfiguredPRT()) {
			try {
				String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
				// Print ticket
				if (dDevices.IsDeviceConfiguredPRT()) {
					if (cCommon.isNotNullAndEmpty(sFormato)) {
						cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
					} else {
						cTicket.getzTicket().PrintProforma(TICKET, 1, true);
					}//if
				}//if
			} catch (IOException e) {
				e.printStackTrace();
			}//try
			//Actualizar datos del ticket.
			for (sdTicketPago pago : TICKET.GetPagosTicket()) {
				pago.setEstado("D");
			}//for
		} else {
			// With no local printer, the local connection tries to print and then updates the
			// payments. The remote kinds hand the ticket to cCommProformaTicket and make the same
			// updates in its completion callback.
			switch (cCore.ConnectionKind) {
			case local:
				try {
					String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
					// Print ticket
					if (dDevices.IsDeviceConfiguredPRT()) {
						if (cCommon.isNotNullAndEmpty(sFormato)) {
							cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
						} else {
							cTicket.getzTicket().PrintProforma(TICKET, 1, true);
						}//if
					}//if
				} catch (IOException e) {
					e.printStackTrace();
				}//try
				//Actualizar datos del ticket.
				for (sdTicketPago pago : TICKET.GetPagosTicket()) {
					pago.setEstado("D");
				}//for
				//Evitar conservar datos de la máquina fiscal.
				TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
				TICKET.DeleteInfoExtraTicket("PLU_HASH");
				TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
				TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
				TICKET.DeleteInfoExtraTicket("BFB_DATE");
				TICKET.DeleteInfoExtraTicket("BFB_TIME");
				TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
				TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
				// Undoes the fiscal header stamps that doProformaFase1 set under the Belgium
				// engine.
				TICKET.GetCabecera().setCajaFiscal("");
				TICKET.GetCabecera().setNumfiscal(null);
				TICKET.GetCabecera().setFechaCobro("");
				TICKET.GetCabecera().setUsuarioCobro("");
				TICKET.GetCabecera().setUsuarioCobro_Nombre("");
				break;
			case siodroid:
			case sioges:
				cDBTicket.cCommProformaTicket cCommProformaInstance = new cDBTicket.cCommProformaTicket();
				cDBTicket.cCommProformaTicketData DATA = new cDBTicket.cCommProformaTicketData();
				DATA.TRAINING = cMain.TRAINING;
				DATA.CAJA = TICKET.GetCabecera().getCaja();
				DATA.CODIGO = TICKET.GetCabecera().getNumticket();
				cCommProformaInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
					@Override
					public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {
						//Actualizar datos del ticket.
						for (sdTicketPago pago : TICKET.GetPagosTicket()) {
							pago.setEstado("D");
						}//for
						//Evitar conservar datos de la máquina fiscal.
						TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
						TICKET.DeleteInfoExtraTicket("PLU_HASH");
						TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
						TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
						TICKET.DeleteInfoExtraTicket("BFB_DATE");
						TICKET.DeleteInfoExtraTicket("BFB_TIME");
						TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
						TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
						TICKET.GetCabecera().setCajaFiscal("");
						TICKET.GetCabecera().setNumfiscal(null);
						TICKET.GetCabecera().setFechaCobro("");
						TICKET.GetCabecera().setUsuarioCobro("");
						TICKET.GetCabecera().setUsuarioCobro_Nombre("");
					}//onCompleted()
				});
				cCommProformaInstance.execute(DATA);
				break;
			}//switch
		}//if
	}//doProformaFase2()
	
	/**
	 * With a position, the position is first checked as free through cCommGetPuestoIsFree before
	 * pVenta opens. Without a position, pVenta opens directly unless CLNT/FORZARMESASINO is "S",
	 * and then nothing happens. CODIGO -1 asks pVenta for a new ticket, and request 10 brings the
	 * result back.
	 */
	protected void CreateTicket (final String ZONA, final String PUESTO, final String CAJA, final boolean AUTOCREATE) {
		//Validamos que si hay puesto no esté ocupado por otro terminal.
		if (pBasics.isNotNullAndEmpty(PUESTO)) {
			cDBTicket.cCommGetPuestoIsFreeData DATA = new cDBTicket.cCommGetPuestoIsFreeData();
			// The free-position check uses cCore._TrainingUsuario, whereas the other commands in
			// this screen pass cMain.TRAINING.
			DATA.TRAINING = cCore._TrainingUsuario;
			DATA.ZONA = ZONA;
			DATA.PUESTO = PUESTO;
			cDBTicket.cCommGetPuestoIsFree INSTANCE = new cDBTicket.cCommGetPuestoIsFree();
			INSTANCE.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener() {
				@Override
				public void onGetPuestoIsFreeReceived(Boolean resultado) {
					// Runs when the background check completes, and may open pVenta from that
					// callback.
					if (resultado == true) {
						Intent pVenta = new Intent(pPlano.this, pVenta.class);
						pVenta.putExtra("CAJA", CAJA);
						pVenta.putExtra("CODIGO", new Integer(-1));
						pVenta.putExtra("ZONA", ZONA);
						pVenta.putExtra("PUESTO", PUESTO);
						pVenta.putExtra("AUTOCREATE", AUTOCREATE);
						startActivityForResult(pVenta, 10);
					} else {
						pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("TERM_LOCK")); //El puesto está siendo atendido por otro Terminal.
					}//if
				}//onGetPuestoIsFreeReceived()
			});//new OnGetPuestoIsFreeListener()
			INSTANCE.execute(new cDBTicket.cCommGetPuestoIsFreeData [] {DATA});
		} else {
			if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "FORZARMESASINO"), "S")) {
				Intent pVenta = new Intent(this, pVenta.class);
				pVenta.putExtra("CAJA", CAJA);
				pVenta.putExtra("CODIGO", new Integer(-1));
				pVenta.putExtra("ZONA", ZONA);
				pVenta.putExtra("PUESTO", PUESTO);
				pVenta.putExtra("AUTOCREATE", AUTOCREATE);
				startActivityForResult(pVenta, 10);
			}//if
		}//if
	}//CreateTicket()
	
	protected void CreateTicketMENU (final String ZONA, final String PUESTO, final String CAJA){
		// Under the menu licence a new ticket opens in pPad with CODIGO -1 and request 12, without
		// the free-position check that CreateTicket makes.
		Intent pPad = new Intent(this, pPad.class);
		pPad.putExtra("CAJA", CAJA);
		pPad.putExtra("CODIGO", new Integer(-1));
		pPad.putExtra("ZONA", ZONA);
		pPad.putExtra("PUESTO", PUESTO);
		startActivityForResult(pPad, 12);
	}//CreateTicketMENU()
	
	protected void RecoverTicket (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
		// Reopens an existing ticket by caja and code only; the header argument is not passed on.
		Intent pVenta = new Intent(this, pVenta.class);
		pVenta.putExtra("CAJA", CAJA);
		pVenta.putExtra("CODIGO", CODIGO);
		startActivityForResult(pVenta, 10);
	}//RecoverTicket()
	
	protected void RecoverTicketMENU (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
		Intent pPad = new Intent(this, pPad.class);
		pPad.putExtra("CAJA", CAJA);
		pPad.putExtra("CODIGO", CODIGO);
		startActivityForResult(pPad, 12);
	}//RecoverTicketMENU()
	
	protected void DeleteTicket (final String CAJA, final Integer CODIGO, final sdTicketCabecera TICKET) {
		// Needs the UP_BORRARTICKET permission and a non-modal confirmation. If the header is
		// null, confirming does nothing. With IMPRIMIR_DESCARTES the ticket is voided and settled
		// by fast payment; otherwise it is deleted through cCommDeleteTicket.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET)) {
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarticket), cMain.context,
					cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK) {
								if (TICKET != null) {
									if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
										// Voiding needs printer status Ok. Under the Belgium
										// engine the fiscal device must also report OK or WARNING
										// before the ticket is loaded.
										gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
											@Override
											public void onResult(final gsDevicePRTStatus.Status status) {
												if (status == gsDevicePRTStatus.Status.Ok) {
													if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
														cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus () {
															@Override
															public void onStatus (Transmission.Status status) {
																if (status == Transmission.Status.OK ||
																	status == Transmission.Status.WARNING) {
																	if (Looper.myLooper() == Looper.getMainLooper()) { // UI
																		cTicketAdapterV2 ticketAdapter = new cTicketAdapterV2(getBaseContext(), true);
																		ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																			@Override
																			public void onTicketReaded(sdTicket elemento) {
																				if (elemento != null) {
																					// The loaded ticket is voided and logged, then
																					// passed to ShowFastCobro, which finalizes it with a
																					// fast payment of 0.
																					cTicket.getzTicket().VoidTicket(elemento);
																					pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted",
																						"Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());
																					ShowFastCobro(elemento);
																				}//if
																			}//onTicketReaded()
																			@Override
																			public void onTicketChanged(sdTicket elemento) {
																			}//onTicketChanged()
																		});
																		ticketAdapter.go(TICKET.getCaja(), TICKET.getNumticket());
																	} else { // NOT UI
																		Handler mainHandler = new Handler(Looper.getMainLooper());
																	
																		Runnable myRunnable = new Runnable() {
																			@Override
																			public void run() {
																				cTicketAdapterV2 ticketAdapter = new cTicketAdapterV2(getBaseContext(), true);
																				ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
																					@Override
																					public void onTicketReaded(sdTicket elemento) {
																						if (elemento != null) {
																							cTicket.getzTicket().VoidTicket(elemento);
																							pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted",
																								"Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());
																							ShowFastCobro(elemento);
																						}//if
																					}//onTicketReaded()
																					@Override
																					public void onTicketChanged(sdTicket elemento) {
																					}//onTicketChanged()
																				});
																				ticketAdapter.go(TICKET.getCaja(), TICKET.getNumticket());
																			}
																		};//myRunnable = new Runnable()
																		mainHandler.post(myRunnable);
																	}//if
																} else {
																	// With the fiscal device offline, only
																	// DISPOSITIVO_FISCAL_NO_CONECTADO is shown, on the
																	// main thread, and the ticket is left as it was.
																	if (Looper.myLooper() == Looper.getMainLooper()) { // UI
																		pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
																	} else { // NOT UI
																		Handler mainHandler = new Handler(Looper.getMainLooper());
																		Runnable myRunnable = new Runnable() {
																			@Override
																			public void run() {
																				pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
																			}
																		};
																		mainHandler.post(myRunnable);
																	}//if
																}//if
															}
														});//cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus ()
													
													} else {
														cTicketAdapterV2 ticketAdapter = new cTicketAdapterV2(getBaseContext(), true);
														ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
															@Override
															public void onTicketReaded(sdTicket elemento) {
																if (elemento != null) {
																	cTicket.getzTicket().VoidTicket(elemento);
																	pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted",
																		"Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());
																	ShowFastCobro(elemento);
																}//if
															}//onTicketReaded()
															@Override
															public void onTicketChanged(sdTicket elemento) {
															}//onTicketChanged()
														});
														ticketAdapter.go(TICKET.getCaja(), TICKET.getNumticket());
													}//if
												}//if
											}//onResult
										}, context);
									} else {
										//Lanzar la eliminación.
										synchronized (IOBOBJECT) {
											// A busy dialog is shown unless one is already up; the
											// completion runnable below removes it.
											if (IOB == null) {
												IOB = inoutBusy.show(pPlano.this, true);
											}//if
										}//synchronized
										cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
										cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
										DATA.TRAINING = cMain.TRAINING;
										DATA.CAJA = CAJA;
										DATA.CODIGO = CODIGO;
										DATA.USUARIO = cMain.USUARIO;
										// ONLYOWNER is passed straight from the CLNT/BLOQUEO
										// config, and the user is sent with the request.
										DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
										cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
											@Override
											public void onCompleted(final syTickets.syResult resultado,final sdTicket elemento) {
												// Completion may arrive off the UI thread, so
												// dismissing the dialog and any ERROR_DELETE_TICKET
												// message are posted to the main looper.
												Handler handler = new Handler(Looper.getMainLooper());
												Runnable myRunnable = new Runnable() {
												@Override
													public void run() {
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}//synchronized
													if (resultado != syTickets.syResult.syOK) {
														pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
													}//if
												}//run()
												};
												handler.post(myRunnable);
											}//onCompleted()
										});//new cDBTicket.OncCommCompleted ()
										cCommInstance.execute(DATA);
									}//if
								}//if
							}//if
						}//onResult()
					});//new OnDialogResult ()
		} else {
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}//if
	}//DeleteTicket()
	
	/**
	 * Cached per activity instance. NotAnalyzed means tm_MediosPago has not been read yet; after
	 * the first call the result is reused.
	 */
	protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;
	protected cCobroRapido.FastCobroKindEnum getFastCobroKind () {
		// --> Recupere si existe alguna forma de pago en efectivo o con tarjeta, definir el FAST por defecto.
		if (mFastCobroKind == cCobroRapido.FastCobroKindEnum.NotAnalyzed) {
			// Scans active payment methods for Tipo "T" and "C". Only "T" gives CreditCard, only
			// "C" gives Cash, and both or neither fall back to CLNT/TIPOCOBRORAPIDO, where "T"
			// means CreditCard and anything else means Cash. Example: rows C and T with config ""
			// give Cash.
			boolean HASCASH = false;
			boolean HASCREDIT = false;
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			VACT.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
			VACT.ActivateDataConnection();
			Cursor THECURSOR = VACT.GetCursor().getCursor();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the config fallback decides.
			THECURSOR.moveToFirst();
			while (!THECURSOR.isAfterLast()) {
				if ((THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null) && (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("T"))) {
					HASCREDIT = true;
				}//if
				if ("C".equals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")))) {
					HASCASH = true;
				}//if
				THECURSOR.moveToNext();
			}//while
			THECURSOR.close();
			VACT.CloseDataConnection();
			VACT.Destroy();
			if (!HASCASH && HASCREDIT) {
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
			} else
			if (HASCASH && !HASCREDIT) {
				mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
			} else {
				//Por defecto, si hay más de una forma
				String TIPOCOBRORAPIDO = gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO");
				if (pBasics.isEquals("T", TIPOCOBRORAPIDO)) {
					mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
				} else {
					mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
				}//if
			}//if
			return mFastCobroKind;
		} else {
			return mFastCobroKind;
		}//if
	}//getFastCobroKind()
	private static final int MAX_AVAILABLE = 1;
	/**
	 * One fair permit, so only one fast payment runs at a time. tryAcquire drops a second request
	 * silently, and the permit is returned in both outcomes of the cCobroRapido listener.
	 */
	private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
	private void ShowFastCobro(final sdTicket TICKET) {
		Log.v("pVenta", "ShowFastCobro() called!");
		if (TICKET != null) {
			//CHECKING FOR SSOC on Belgian Fiscal Rules
			if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
				String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);
				boolean isSSOCVALID = true;
				if (!pBasics.isNotNullAndEmpty(SSOC))  {
					isSSOCVALID = false;
				} else {
					if (SSOC.length() != 11) {
						isSSOCVALID = false;
					}//if
				}//if
				if (!isSSOCVALID) {
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	    			TheMensaje.setKind(pEnum.MensajeKind.Alert);
	    			TheMensaje.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
	    			TheMensaje.setExtendedInfo("");
	    			TheMensaje.Run();
	    			return;
				}//if
			}//if
			switch (getFastCobroKind()) {
			case Cash:
				if(available.tryAcquire())
				{
					synchronized (IOBOBJECT) {
						if (IOB == null) {
							IOB = inoutBusy.show(context, true);
						}//if
					}//synchronized
					
					// CAJA/IMPRACTIVA is set to "S" when empty or when printing is forced, and
					// written back to the config, so the change persists after this payment.
					String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if (!pBasics.isNotNullAndEmpty(VALOR)) {
						VALOR = "S";
					}
					if (cCommon.IsPrintingForced()) {
						VALOR = "S";
					}
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
					// Every payment of the ticket gets estado "D" before FinalizarFast is called
					// with an amount of 0.
					for (sdTicketPago pago : TICKET.GetPagosTicket()) {
						pago.setEstado("D");
					}//for
					cMain applicationContext = (cMain) context.getApplicationContext();
					cCobroRapido CR = new cCobroRapido();
					CR.CTICKETPREVIEW = null;
					CR.DeviceDRA = null;
					CR.DeviceVFD = null;
					CR.RECOBRO = false;
					// The ticket is also published in the static cMain.TICKET_COBRO.
					cMain.TICKET_COBRO = TICKET;
					CR.TICKET = TICKET;
					CR.context = context;
					CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener () {
						@Override
						public void onResult(Object sender, boolean resultado)
						{
							if (resultado)
							{ //Resultado OK
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}//synchronized
								} catch (Exception E) {
								}//try
								available.release();
							}//if
							else //Resultado error
							{
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}//synchronized
								} catch (Exception E) {
								}//try
								available.release();
							}//if
						}//onResult()
					});//new OnCobroRapidoListener ()
					CR.FinalizarFast(0.0f, cCobroRapido.FastCobroKindEnum.Cash);
				}
				break;
			case CreditCard:
				// The card branch matches the cash one, except that it shows no busy dialog, loads
				// the TEF device and sets mEXPY to null.
				if (available.tryAcquire()) {
					String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if (!pBasics.isNotNullAndEmpty(VALOR)) {
						VALOR = "S";
					}
					if (cCommon.IsPrintingForced()) {
						VALOR = "S";
					}
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
					for (sdTicketPago pago : TICKET.GetPagosTicket()) {
						pago.setEstado("D");
					}//for
					cMain applicationContext = (cMain) context.getApplicationContext();
					dDevices.LoadDeviceTEF();
					cCobroRapido CR = new cCobroRapido();
					CR.mEXPY = null;
					CR.CTICKETPREVIEW = null;
					CR.DeviceDRA = null;
					CR.DeviceVFD = null;
					CR.RECOBRO = false;
					cMain.TICKET_COBRO = TICKET;
					CR.TICKET = TICKET;
					CR.context = context;
					CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener () {
						@Override
						public void onResult(Object sender, boolean resultado) {
							if (resultado) { //Resultado OK
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}//synchronized
								} catch (Exception E) {
								}//try
								available.release();
							} else { //Resultado error
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}//synchronized
								} catch (Exception E) {
								}//try
								available.release();
							}//if
						}//onResult()
					});//new OnCobroRapidoListener ()
					CR.FinalizarFast(0.0f, cCobroRapido.FastCobroKindEnum.CreditCard);
				}//if
				break;
			}//switch
		}//if
	}//ShowFastCobro()
	
	protected void DesbloqueaTicket (final String cAJA, final Integer cODIGO, final sdTicketCabecera tICKET) {
		// Needs UP_RESCATEBLOQUEADO and two confirmations. The first prompt reads
		// tICKET.getOwner(), so the header must not be null when this is called.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_RESCATEBLOQUEADO)) {
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseadesbloquearticket) + "\n" + cCommon.getLanguageString("Está en uso en el terminal") + " " + tICKET.getOwner() + ".", cMain.context,
					cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK) {
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("¿Desea desbloquear este ticket2?"), cMain.context,
										cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
											@Override
											public void onResult(Object sender, pQuestion.DialogResult resultado) {
												if (resultado == pQuestion.DialogResult.OK) {
													if (tICKET != null) {
														// The unlock command is started without a completion
														// listener, so no result is shown and the views are
														// not refreshed here.
														cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
														cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
														DATA.TRAINING = cMain.TRAINING;
														DATA.CAJA = cAJA;
														DATA.CODIGO = cODIGO;
														cCommInstance.execute(DATA);
													}//if
												}//if
											}//onResult()
									});//new OnDialogResult ()
								}//if
							}//onResult()
					});//new OnDialogResult ()
		} else {
			gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}//if
	}//DesbloqueaTicket()
	
	protected void ShowPopup (String Caja, Integer Codigo, sdTicketCabecera ticket) {
		// Inflates a read-only ticket view into a popup. On full-size screens the width is
		// (display minus 50) / 3 and the height is display minus 200; for example 1280 x 800 gives
		// 410 x 600. Small screens take the full display.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutInflater.inflate(R.layout.vistaticketpreview, null);
		CTICKET1 = new cTicketVista(layout.getContext());
		CTICKET1.ReadOnly = true;
		CTICKET1.CreateVisualComponent((LinearLayout) layout.findViewById(R.id.container));
		CTICKET1.ShowTicket(Caja, Codigo);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int xWidth = display.getWidth() - 50; //Se resta 50pix para dejar un margen a los lados. 
		xWidth = xWidth / 3;
		if (pBasics.IsFullSize()) {
			Popup = new PopupWindow(layout, xWidth, display.getHeight() - 200);
		} else {
			Popup = new PopupWindow(layout, display.getWidth(), display.getHeight());
		}//if
		// Elevation exists from Lollipop; older versions get a drawable background instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Popup.setElevation(10);
		} else {
			Popup.setBackgroundDrawable(psCommon.getMasterDrawable("gridview_ticketpreview_under21"));
		}//if
		
		Popup.setOutsideTouchable(false);
		Button BT = (Button) layout.findViewById(R.id.btsalir);
		BT.setText(cCommon.getLanguageString("Aceptar"));
		BT.setOnClickListener(new View.OnClickListener() {
			// Aceptar destroys the preview view before dismissing, and nulls CTICKET1 so a later
			// ShowPopup starts clean.
			@Override
			public void onClick(View v) {
				if (CTICKET1 != null) {
					CTICKET1.Destroy();
				}//if
				CTICKET1 = null;
				Popup.dismiss();
			}//onClick()
		});//new Button.OnClickListener ()
		Popup.setFocusable(true);
		Popup.showAtLocation((View) findViewById(R.id.plano_cabecera), Gravity.CENTER, 0, 30);
	}//ShowPopup()
	
	protected void ExecuteZonaSeleccion() {
		//Acción por defecto
		SetNombreZona();
	}//ExecuteZonaSeleccion()
	
	protected void SetNombreZona() {
		//Seleccionamos el nombre de la zona.
		//Si no está el actual, le vamos a seleccionar el primero.
		Spinner spinner = (Spinner) findViewById(R.id.plano_toolbar_zona);
		// Selects ZONA in the spinner. When it is not in zonasAdapter, the first zone is used, or
		// "" when the adapter is empty.
		boolean finded = false;
		for (int i = 0; i < zonasAdapter.getCount(); i++) {
			if (zonasAdapter.getItem(i).equals(ZONA)) {
				((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(i);
				finded = true;
				break;
			}//if
		}//for
		if (!finded) {
			ZONA = "";
			if (zonasAdapter.getCount() > 0) {
				ZONA = (String) zonasAdapter.getItem(0);
				((Spinner) findViewById(R.id.plano_toolbar_zona)).setSelection(0);
			}//if
		}//if
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		// Escapar comillas simples del código de zona
		VACT.setQuery("SELECT * from tm_Zonas where Codigo = '" + (ZONA == null ? null : ZONA.replace("'", "''")) + "'");
		VACT.ActivateDataConnection();
		Cursor THECURSOR = VACT.GetCursor().getCursor();
		// If no row matches, the button and NOMBREZONA show SIN_ZONA. The plan still receives ZONA
		// through thePlano.SetZona.
		if (THECURSOR.getCount() > 0) {
			THECURSOR.moveToFirst();
			((Button) findViewById(R.id.plano_toolbar_zonabutton)).setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
			NOMBREZONA = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
		} else {
			((Button) findViewById(R.id.plano_toolbar_zonabutton)).setText(cCommon.getLanguageString(R.string.SIN_ZONA));
			NOMBREZONA = cCommon.getLanguageString(R.string.SIN_ZONA);
		}//if
		THECURSOR.close();
		VACT.CloseDataConnection();
		VACT.Destroy();
		thePlano.SetZona(ZONA);
	}//SetNombreZona()	
	
	public void MoveTicket (
			final String CAJA, 
			final Integer CODIGO,
			final String ZONA,
			final String PUESTO,
			final sdTicketCabecera TICKET) {
		//FIRST LOAD ORG TICKET
		final String dCaja;
		final Integer dCodigo;
		if (ORIGEN_TICKET != null) {
			dCaja = ORIGEN_TICKET.getCaja();
			dCodigo = ORIGEN_TICKET.getNumticket();
		} else {
			if (pBasics.isNotNullAndEmpty(ORIGEN_CAJA) && !(ORIGEN_CODIGO == 0)) {
				dCaja = ORIGEN_CAJA;
				dCodigo = ORIGEN_CODIGO;
			} else {
				// __Error__
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
						cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
				return;
			}//if
		}//if
		final String INFO_ORG_TICKET_CAJA = dCaja;
		final Integer INFO_ORG_TICKET_CODIGO = dCodigo;
		// A destination header means there is a ticket at the drop point, so the user is asked to
		// merge. Otherwise the question is about moving, and a negative answer aborts before any
		// load.
		if ((!pBasics.isNotNull(CAJA) && !(CODIGO == 0)) || (TICKET != null)) {
			pQuestion PQ = new pQuestion (cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_unir_el_ticket_con_el_ticket_del_puesto_seleccionado__), context);
			if (!PQ.Run()) {
				return;
			}//if
		} else {
			pQuestion PQ = new pQuestion (cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_mover_ticket_al_puesto_seleccionado__), context);
			if (!PQ.Run()) {
				return;
			}//if
		}//if
		// Loading happens in two levels: the origin first, with ReadOnly false, then, for a merge,
		// the destination. Every save below passes UNLOCK true.
		cDBTicket.cCommGetTicket cCommInstance = new cDBTicket.cCommGetTicket();
		cDBTicket.cCommGetTicketData DATA = new cDBTicket.cCommGetTicketData();

		DATA.CAJA = dCaja;
		DATA.CODIGO = dCodigo;
		DATA.TRAINING = cMain.TRAINING;
		DATA.ReadOnly = false;
		//Thread Which Gets ORG ticket
		cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(final syTickets.syResult resultado,final sdTicket elemento) {
				// A failed or empty origin load shows Error_al_recuperar_el_ticket_ and stops the
				// move.
				if (elemento != null && resultado == syTickets.syResult.syOK) {
					final String ORIGEN_ZONA = elemento.GetCabecera().getZona();
					final String ORIGEN_PUESTO = elemento.GetCabecera().getPuesto();
					//SECOND LOAD DEST TICKET
					if ((!pBasics.isNotNull(CAJA) && !(CODIGO == 0)) || (TICKET != null)) {
						//Get Attributes
						String CAJA_DEST;
						Integer CODIGO_DEST;
						if (TICKET != null) {
							CAJA_DEST = TICKET.getCaja();
							CODIGO_DEST = TICKET.getNumticket();
						} else {
							if (pBasics.isNotNullAndEmpty(CAJA) && !(CODIGO == 0)) {
								CAJA_DEST = CAJA;
								CODIGO_DEST = CODIGO;
							} else {
								// __Error__
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
										cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
								return;
							}//if
						}//if
						// The destination is loaded by caja and code in the same way, and the
						// merge itself runs in this second callback.
						cDBTicket.cCommGetTicket cCommInstance2 = new cDBTicket.cCommGetTicket();
						cDBTicket.cCommGetTicketData DATA2 = new cDBTicket.cCommGetTicketData();
						DATA2.CAJA = CAJA_DEST;
						DATA2.CODIGO = CODIGO_DEST;
						DATA2.TRAINING = cMain.TRAINING;
						DATA2.ReadOnly = false;
						cCommInstance2.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(final syTickets.syResult resultado,final sdTicket elementodestino) {
								if (elementodestino != null && resultado == syTickets.syResult.syOK) {
									// Under the Belgium engine a merge needs the fiscal device to
									// report exactly OK (WARNING is not enough here) and then
									// printer status Ok.
									if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
										cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus () {
											@Override
											public void onStatus (Transmission.Status status) {
												if (status == Transmission.Status.OK) {
													Handler mainHandler = new Handler(Looper.getMainLooper());
													Runnable myRunnable = new Runnable() {
														@Override
														public void run() {
															gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
																@Override
																public void onResult(final gsDevicePRTStatus.Status status) {
																	if (status == gsDevicePRTStatus.Status.Ok) {
																		Handler mainHandler = new Handler(Looper.getMainLooper());
																		Runnable myRunnable = new Runnable() {
																			@Override
																			public void run() {
																				// Moves the origin lines into the destination, saves
																				// the destination unlocked and without printing,
																				// then deletes the origin without a kitchen print.
																				// If the save fails, the origin is kept.
																				AnyadeTicket(elemento, elementodestino);
																				//EVITAMOS DEJAR BLOQUEADOS TICKETS ORIGINAL Y DESTINO
																				cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
																				cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
																				DATA.TICKET = elementodestino;
																				DATA.TRAINING = cMain.TRAINING;
																				DATA.PRINT = false;
																				DATA.UNLOCK = true;
																				cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
																					@Override
																					public void onCompleted(final syTickets.syResult resultado,final sdTicket elementozz) {
																						if (resultado != syTickets.syResult.syOK) {
																							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
																									cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
																							return;
																						}//if
																						cDBTicket.cCommDeleteTicket cCommDeleteT = new cDBTicket.cCommDeleteTicket();
																						cDBTicket.cCommDeleteTicketData DATAD = new cDBTicket.cCommDeleteTicketData();
																						DATAD.TRAINING = cMain.TRAINING;
																						DATAD.CAJA = elemento.GetCabecera().getCaja();
																						DATAD.CODIGO = elemento.GetCabecera().getNumticket();
																						DATAD.USUARIO = cMain.USUARIO;
																						DATAD.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
																						DATAD.PRINTKITCHEN = false;
																						cCommDeleteT.execute(DATAD);
																						pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved",
																							"Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + String.valueOf(INFO_ORG_TICKET_CODIGO) + "moved from " +
																							"ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to " +
																							"ZONE=" + ZONA + " TABLE=" + PUESTO);
																						// doProformaFase1 gets a header-only copy with zero
																						// amounts, not the saved ticket.
																						doProformaFase1(getOnlyCabecera(elementodestino));
																						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information,
																								cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																					}//onCompleted()
																				});
																				cCommInstance.execute(DATA);
																			}
																		};
																		mainHandler.post(myRunnable);
																	}//if
																}//onResult()
															}, context);
														}
													};//myRunnable = new Runnable()
													mainHandler.post(myRunnable);
												} else {
													if (Looper.myLooper() == Looper.getMainLooper()) { // UI
														pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
													} else { // NOT UI
														Handler mainHandler = new Handler(Looper.getMainLooper());
														Runnable myRunnable = new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
															}
														};
														mainHandler.post(myRunnable);
													}//if
												}//if
											}
										});//cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus ()
										} else {
										// Outside the Belgium engine the merge runs directly, with
										// the same save-then-delete order, and without the
										// proforma step.
										AnyadeTicket(elemento, elementodestino);
										//EVITAMOS DEJAR BLOQUEADOS TICKETS ORIGINAL Y DESTINO
										cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
										cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
										DATA.TICKET = elementodestino;
										DATA.TRAINING = cMain.TRAINING;
										DATA.PRINT = false;
										DATA.UNLOCK = true;
										cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
											@Override
											public void onCompleted(final syTickets.syResult resultado, final sdTicket elementozz) {
												if (resultado != syTickets.syResult.syOK) {
													cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
															cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
													return;
												}//if
												cDBTicket.cCommDeleteTicket cCommDeleteT = new cDBTicket.cCommDeleteTicket();
												cDBTicket.cCommDeleteTicketData DATAD = new cDBTicket.cCommDeleteTicketData();
												DATAD.TRAINING = cMain.TRAINING;
												DATAD.CAJA = elemento.GetCabecera().getCaja();
												DATAD.CODIGO = elemento.GetCabecera().getNumticket();
												DATAD.USUARIO = cMain.USUARIO;
												DATAD.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
												DATAD.PRINTKITCHEN = false;
												cCommDeleteT.execute(DATAD);
												pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved",
													"Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + String.valueOf(INFO_ORG_TICKET_CODIGO) + "moved from " +
													"ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to " +
													"ZONE=" + ZONA + " TABLE=" + PUESTO);
												cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information,
														cCommon.getLanguageString(R.string.Proceso_finalizado), "");
											}//onCompleted()
										});
										cCommInstance.execute(DATA);
									}//if
								} else {
									// __Error__
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
											cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
											"");
								}//if
							}//onCompleted()
						});
						cCommInstance2.execute(DATA2);
					} else {
						// Moving to an empty position keeps the ticket and only changes its zona
						// and puesto. Under the Belgium engine this also refreshes Puesto_Nombre
						// and runs a header-only proforma.
						if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
							cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus () {
								@Override
								public void onStatus (Transmission.Status status) {
									if (status == Transmission.Status.OK) {
										Handler mainHandler = new Handler(Looper.getMainLooper());
										Runnable myRunnable = new Runnable() {
											@Override
											public void run() {
												gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
													@Override
													public void onResult(gsDevicePRTStatus.Status status) {
														if (status == gsDevicePRTStatus.Status.Ok) { 
															Handler mainHandler = new Handler(Looper.getMainLooper());
															Runnable myRunnable = new Runnable() {
																@Override
																public void run() {
																	// Zona and puesto are set before GetPuestoByCodigo,
																	// because the lookup reads them back from the
																	// header.
																	elemento.GetCabecera().setZona(ZONA);
																	elemento.GetCabecera().setPuesto(PUESTO);
																	ContentValues CV_PUESTO = cTicket.GetPuestoByCodigo(
																		pBasics.Normalize(elemento.GetCabecera().getZona()),
																		pBasics.Normalize(elemento.GetCabecera().getPuesto()));
																	if (CV_PUESTO != null) {
																		elemento.GetCabecera().setPuesto_Nombre(CV_PUESTO.getAsString("Nombre"));
																	}//if
																	//Ajuste de tarifa
																	if (pBasics.isNotNullAndEmpty(ZONA)) {
																		//Leemos Zona
																		ContentValues CV_TARIFA = cTicket.GetTarifaByZona(ZONA);
																		if (!pBasics.isEquals(elemento.GetCabecera().getTarifa(), CV_TARIFA.getAsString("Codigo"))) {
																			cTicket.Cambiar_Tarifa_Ticket(elemento, CV_TARIFA.getAsString("Codigo"), null, true);
																		}//if
																	}//if
																	//EVITAMOS DEJAR BLOQUEADOS TICKETS ORIGINAL Y DESTINO
																	cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
																	cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
																	DATA.TICKET = elemento;
																	DATA.TRAINING = cMain.TRAINING;
																	DATA.PRINT = false;
																	DATA.UNLOCK = true;
																	cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
																		@Override
																		public void onCompleted(final syTickets.syResult resultado,final sdTicket elemento) {
																			// The move is logged and reported as finished
																			// whatever resultado the save returned.
																			pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved",
																				"Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + String.valueOf(INFO_ORG_TICKET_CODIGO) + "moved from " +
																				"ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to " +
																				"ZONE=" + ZONA + " TABLE=" + PUESTO);
																			doProformaFase1(getOnlyCabecera(elemento));
																			cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information,
																				cCommon.getLanguageString(R.string.Proceso_finalizado), "");
																		}//onCompleted()
																	});
																	cCommInstance.execute(DATA);
																}
															};
															mainHandler.post(myRunnable);
														}//if
													}//onResult()
												}, context);
											}
										};
										mainHandler.post(myRunnable);
									} else {
										if (Looper.myLooper() == Looper.getMainLooper()) { // UI
											pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
										} else { // NOT UI
											Handler mainHandler = new Handler(Looper.getMainLooper());
											Runnable myRunnable = new Runnable() {
												@Override
												public void run() {
													pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
												}
											};
											mainHandler.post(myRunnable);
										}//if
									}//if
								}
							});//cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus ()
						} else {
							//NO THERE IS TICKET. MOVE alone to a new dest
							elemento.GetCabecera().setZona(ZONA);
							elemento.GetCabecera().setPuesto(PUESTO);
							//Ajuste de tarifa
							if (pBasics.isNotNullAndEmpty(ZONA)) {
								//Leemos Zona
								ContentValues CV_TARIFA = cTicket.GetTarifaByZona(ZONA);
								if (!pBasics.isEquals(elemento.GetCabecera().getTarifa(), CV_TARIFA.getAsString("Codigo"))) {
									cTicket.Cambiar_Tarifa_Ticket(elemento, CV_TARIFA.getAsString("Codigo"), null, true);
								}//if
							}//if
							//EVITAMOS DEJAR BLOQUEADOS TICKETS ORIGINAL Y DESTINO
							cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
							cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
							DATA.TICKET = elemento;
							DATA.TRAINING = cMain.TRAINING;
							DATA.PRINT = false;
							DATA.UNLOCK = true;
							cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(final syTickets.syResult resultado,final sdTicket elemento) {
									pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved",
										"Terminal=" + INFO_ORG_TICKET_CAJA + " Receipt=" + String.valueOf(INFO_ORG_TICKET_CODIGO) + "moved from " +
										"ZONE= " + ORIGEN_ZONA + " TABLE=" + ORIGEN_PUESTO + " moved to " +
										"ZONE=" + ZONA + " TABLE=" + PUESTO);
									cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information,
											cCommon.getLanguageString(R.string.Proceso_finalizado), "");
								}//onCompleted()
							});
							cCommInstance.execute(DATA);
						}//if
					}//if
				} else {
					// __Error__
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,
							cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
				}//if
			}//onCompleted()
		});//new cDBTicket.OncCommCompleted ()
		// Only the origin load starts here; every later step runs in the completion callbacks
		// above.
		cCommInstance.execute(DATA);
	}//MoveTicket()
	
	protected sdTicket getOnlyCabecera (final sdTicket TicketOrigen) {
		// Builds a fresh ticket that copies identity, users, tarifa, client, zone, state, type,
		// tax settings, jornada and report fields from the source. All amounts and the print count
		// are zero, the abono link is cleared, and no lines or payments are copied.
		final sdTicket TicketDestino = new sdTicket();
		
		//Propiedades de la cabecera
		TicketDestino.GetCabecera().setCaja(TicketOrigen.GetCabecera().getCaja());
		TicketDestino.GetCabecera().setNumticket(TicketOrigen.GetCabecera().getNumticket());
		TicketDestino.GetCabecera().setFechaCreacion(TicketOrigen.GetCabecera().getFechaCreacion());
		TicketDestino.GetCabecera().setUsuarioCreacion(TicketOrigen.GetCabecera().getUsuarioCreacion());
		TicketDestino.GetCabecera().setUsuarioCobro(TicketOrigen.GetCabecera().getUsuarioCobro());
		TicketDestino.GetCabecera().setImporte(0f);
		TicketDestino.GetCabecera().setImporte_Bruto(0f);
		TicketDestino.GetCabecera().setImporte_Descuentos(0f);
		TicketDestino.GetCabecera().setBaseImponible(0f);
		TicketDestino.GetCabecera().setImpuestos(0f);
		TicketDestino.GetCabecera().setTarifa(TicketOrigen.GetCabecera().getTarifa());
		TicketDestino.GetCabecera().setCliente(TicketOrigen.GetCabecera().getCliente());
		TicketDestino.GetCabecera().setZona(TicketOrigen.GetCabecera().getZona());
		TicketDestino.GetCabecera().setPuesto(TicketOrigen.GetCabecera().getPuesto());
		TicketDestino.GetCabecera().setPuesto_Nombre(TicketOrigen.GetCabecera().getPuesto_Nombre());
		TicketDestino.GetCabecera().setEstado(TicketOrigen.GetCabecera().getEstado());
		TicketDestino.GetCabecera().setTipo(TicketOrigen.GetCabecera().getTipo());
		TicketDestino.GetCabecera().setCajaAbono(null);
		TicketDestino.GetCabecera().setCodigoAbono(0);
		TicketDestino.GetCabecera().setNumImpresiones(0f);
		TicketDestino.GetCabecera().setTipoVenta(TicketOrigen.GetCabecera().getTipoVenta());
		TicketDestino.GetCabecera().setTipoImpuesto(TicketOrigen.GetCabecera().getTipoImpuesto());
		TicketDestino.GetCabecera().setImpuestoIncluido(TicketOrigen.GetCabecera().getImpuestoIncluido());
		TicketDestino.GetCabecera().setJornada(TicketOrigen.GetCabecera().getJornada());
		TicketDestino.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
		TicketDestino.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
		return TicketDestino;
	}//getOnlyCabecera()
	
	protected void AnyadeTicket(final sdTicket ticket, final sdTicket TicketDestino) {
		//Movemos todas las lineas al ticket destino.
		boolean HayMas = true;
		// Always looks at the first remaining line. A type "1" or "2" line is copied to the
		// destination and removed; a line of any other type ends the loop and stays in the origin
		// with everything after it.
		while (ticket.GetLineasTicket().size() > 0 && HayMas) { //si no encuentra registros salimos.
			HayMas = false;
			if (pBasics.isEquals(ticket.GetLineasTicket().get(0).getTipo(), "1") || 
				pBasics.isEquals(ticket.GetLineasTicket().get(0).getTipo(), "2")) {
				//Añadimos (primera posición)
				HayMas = true; //hay mas registros y los procesamos
				final sdTicketLinea TL = TicketDestino.AddLineaTicket();
				cTicket.getzTicket().DuplicateLinea(ticket.GetLineasTicket().get(0), TL);
				TL.setUnidades(ticket.GetLineasTicket().get(0).getUnidades());
				TL.setUnidadesCocina(ticket.GetLineasTicket().get(0).getUnidadesCocina());
				//Linea temporal
				TL.setLinea(TicketDestino.GetLineasTicket().size() + 1000);
				if (pBasics.isEquals(ticket.GetLineasTicket().get(0).getTipo(), "2")) {
					//Tenemos que mirar si tenemos personalizados y mover esas lineas (tipo 3)
					boolean Acabado = false;
					// Type "3" lines belonging to the head line (PerteneceA equal to its Linea) go
					// with it and are re-pointed to the new line. Deleting inside the for loop
					// shifts the indices, so the scan repeats until a pass finds no match.
					while (!Acabado) {
						Acabado = true;
						synchronized (ticket.lineasLockObject) {
							for (int i = 0; i < ticket.GetLineasTicket().size(); i++) {
								if (pBasics.isEquals(ticket.GetLineasTicket().get(i).getTipo(), "3") && 
									ticket.GetLineasTicket().get(i).getPerteneceA() == ticket.GetLineasTicket().get(0).getLinea()) {
									Acabado = false;
									//Añadirlo
									final sdTicketLinea TL1 = TicketDestino.AddLineaTicket();
									cTicket.getzTicket().DuplicateLinea(ticket.GetLineasTicket().get(i), TL1);
									TL1.setUnidades(ticket.GetLineasTicket().get(i).getUnidades());
									TL1.setLinea(TicketDestino.GetLineasTicket().size() + 1000);

									TL1.setPerteneceA(TL.getLinea());
									//Eliminar ya
									ticket.DeleteLineaTicket(i);
								}//if
							}//for
						}//synchronized
					}//while
				}//if
				// The head is deleted only after its type "3" lines, so index 0 still holds it
				// throughout the inner scan.
				ticket.DeleteLineaTicket(0); //borramos la primera linea.
				// Pack completeness is worked out against the destination after the line and its
				// type "3" lines have been added.
				TL.setIsPackComplete(cTicket.IsPackComplete(TicketDestino, TL));
			}//if
		}//while
		// At the end the origin ticket is repriced to the destination's tarifa when the two
		// differ.
		if (!pBasics.isEquals(ticket.GetCabecera().getTarifa(), TicketDestino.GetCabecera().getTarifa())) {
			cTicket.Cambiar_Tarifa_Ticket(ticket, TicketDestino.GetCabecera().getTarifa(), null, true);
		}//if
	}//AnyadeTicket()
}//public class pPlano
