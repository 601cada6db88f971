/*
 * Runs the payment screen for the ticket that the caller places in cMain.TICKET_COBRO: it builds
 * the layout, takes amounts from an on-screen keypad and payment-method buttons, and adds payment
 * lines to the shared ticket. Totals are redrawn by ShowInfoTicket whenever the ticket listener
 * fires on the main thread or a payment line is deleted. Devices are loaded in onResume and
 * released in onPause, and the card payment exporter follows onStop and onRestart. Finishing runs
 * isReadyToFinalize, then doFinalizar0 and cCobroRapido, then endExecution. Leaving, proforma, PRX
 * events and completed sales all close with result code 2 and a COBRADO extra, except in RECOBRO
 * mode; splitting starts pCobroDividirTicket with request 22.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraCobro;
import com.zenvatix.siodroid.components.cDivisasAdapter;
import com.zenvatix.siodroid.components.cMediosPago;
import com.zenvatix.siodroid.components.cMenuCobro;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketLineasCobro;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cTiposTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.database.cPersistTiposTicket;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cCobroDevoluiva;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class pCobro extends cSiodroidActivity {
	public static final String TAG = "pCobro";
	
	static Integer ACTIVITY_CREATE=0;
	private Context context;
	
	public static Handler handler = null;
	
	/**
	 * Read from the launching intent in onCreate; ZONA and PUESTO are passed on unchanged to the
	 * split-ticket screen.
	 */
	private String CAJA;
	private String ZONA;
	private String PUESTO;
	private Integer CODIGO;
	
	private Button but_dividirTicket;

	private TextView val_dividirTicket;
	private TextView lit_importePendiente;
	private TextView val_importeTicket;
	private TextView val_importeCobrado;
	private TextView val_importePendiente;
	private String FAMILIA = "";

	/**
	 * Result intent built just before each finish that reports back, always carrying the boolean
	 * extra COBRADO; the result code used with it is 2 in every shown path.
	 */
	protected Intent callingIntent;

	cCobroRapido CR;

		
	private cTiposTicket CTIPOSTICKET;
	private cMediosPago CMEDIOSPAGO;
	private cTicketLineasCobro CLINEASCOBRO;
	private cTicketVista CTICKET;
	private cMenuCobro CMENUCOBRO;
	private cBotoneraCobro CBOTONERACOBRO;
	private cTicketPreview CTICKETPREVIEW;
	private Spinner spinDivisa;


	/**
	 * True when the launching intent asks for RECOBRO. Leaving then finishes without setting a
	 * result, endExecution does the same, and SetCobroActions hides the proforma, split, customer,
	 * discount and drawer buttons.
	 */
	private boolean RECOBRO;
	/**
	 * Same object as cMain.TICKET_COBRO when the screen opens; it is replaced only after a
	 * successful return from the split screen (request 22).
	 */
	private sdTicket TICKET;

	gsDeviceVFD DeviceVFD;
	gsDeviceDRA DeviceDRA;
	gsDeviceWAN DeviceWAN;
	gsDeviceSCN DeviceSCN;
	gsDeviceTEF DeviceTEF;
	/**
	 * Keeps the totals in step with ticket edits made elsewhere, for example discounts or customer
	 * changes made through CTICKET; only onTicketChanged reacts.
	 */
	sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
		@Override
		public void onTicketChanged(sdTicket elemento) {
			// Changes reported from a non-main thread are ignored here, so the totals stay as they
			// are until the next main-thread event calls ShowInfoTicket.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				Log.v("pCobro", "OTLISTENER CALLED");
				ShowInfoTicket();
			}
		}

		@Override
		public void onLineaAdded(sdTicketLinea linea) {

		}

		@Override
		public void onCobroAdded(sdTicketPago linea) {

		}

		@Override
		public void onInfoExtraAdded(sdTicketInfoExtra linea) {

		}
	};
	
	/**
	 * Set by the delayed keypad runnable in onResume so the keypad is built only on the first
	 * resume; reset in onDestroy.
	 */
	boolean ISKEYBOARDVISIBLE = false;
	
	RelativeLayout MAINLAYOUT = null;
	LinearLayout SUB8LAYOUT = null;
	
	/**
	 * Characters collected from hardware key-up events by dispatchKeyEvent; ProcesaCadena consumes
	 * and clears it when ENTER arrives.
	 */
	String CCAADD = "";
	
	/**
	 * Registered in OpenDevices and removed in CloseDevices, only when the PRX device is
	 * configured and is of the Dallas kind.
	 */
	cCommon.IPRXReceiver PRXAsyncReceiver= new cCommon.IPRXReceiver() {
		@Override
		public void DataReceived(String data) {
			
			// Only the empty sequence matters, and never for the ADMIN user. Both configured
			// behaviours then do the same thing: drop every payment not in state T and close with
			// COBRADO false.
			if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
				if (!pBasics.isEquals(cMain.USUARIO,"ADMIN")) {
					switch (cCommon.GetPRXSalesScreenBehavior()) {
						case ParkReceipt:
							removePagos(TICKET);
							callingIntent = new Intent();
							callingIntent.putExtra("COBRADO", false);
							if (CTICKETPREVIEW != null)
								CTICKETPREVIEW.Destroy();
							CTICKETPREVIEW = null;
							if (CLINEASCOBRO != null)
								CLINEASCOBRO.Destroy();
							CLINEASCOBRO = null;
							setResult(2, callingIntent);
							finish();
							break;
						case TenderReceipt:
							removePagos(TICKET);
							callingIntent = new Intent();
							callingIntent.putExtra("COBRADO", false);
							if (CTICKETPREVIEW != null)
								CTICKETPREVIEW.Destroy();
							CTICKETPREVIEW = null;
							if (CLINEASCOBRO != null)
								CLINEASCOBRO.Destroy();
							CLINEASCOBRO = null;
							setResult(2, callingIntent);
							finish();
							break;
					}
				}
			}
		}
	};

	/**
	 * Shared handler for the serial scanner and for the camera barcode action in DoAction. A
	 * string that matches a customer card assigns that customer through CTICKET. Otherwise it goes
	 * to the DEVOLUIVA form if that form is open, or else into the keypad value.
	 */
	gsBaseDevice.OnSerialReceiverListener SERIAL_SCN_RECEIVER = new gsBaseDevice.OnSerialReceiverListener() {
		@Override
		public void onSerialReceived(final String CADENA) {
			((TextView)findViewById(R.id.cobro_ed_totalticket)).post(new Runnable() {
				@Override
				public void run() {

					ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
					if (CV!=null) {
						// PERO VAMOS A TOMAR QUE ES UNA ASIGNACIÓN DE CLIENTE
						CTICKET.setCliente(CV);

					} else {
						if (cAMS00!=null)
						{
							cAMS00.SetCodigoActual(CADENA);
						} else
						CBOTONERACOBRO.setValue(CADENA);
					}
				}
			});

		}

	};
	/**
	 * Rebuilt together by InitializeConverters every time UseDivisa runs; nFormat holds the
	 * currency pattern used for the totals and the voucher prompts on this screen.
	 */
	private DecimalFormat dFormat; //Articulos
	private DecimalFormat uFormat; //Unidades
	private DecimalFormat percentFormat; //Percentage
	private DecimalFormat percentFormat3dec; //Percentage 3 decimal
	private DecimalFormat percentFormat4dec; //Percentage
	private DecimalFormat nFormat; //Moneda
	private DecimalFormat unidadesFormat; //Decimal
	private DecimalFormat notCurrecyFormat; //Decimal
	private DecimalFormat value_0dec;
	private DecimalFormat value_1dec;
	private DecimalFormat value_2dec;
	private DecimalFormat value_3dec;
	
	/**
	 * Set by UseDivisa for the selected currency. Base amounts are multiplied by
	 * currencyConversion before display and in getPendiente; for example, a total of 10 with a
	 * conversion of 1.1 is shown as 11.
	 */
	String currencyFormat;
	int currencyDecimals;
	String currencySymbol;
	float currencyConversion;
	boolean currencyDerecha;

	/**
	 * Created at most once per activity instance in OpenDevices, and only when a payment terminal
	 * device exists. It is started there and in onRestart, stopped in onStop, and reset to null on
	 * a resume without a terminal.
	 */
	cExporterPaymentSkeleton mEXPY = null;

	//Slider
	LinearLayout rootView;
	sliderPagerAdapter vPageAdapter;
	ViewPager vPager;
	CirclePageIndicator indicator;

	/**
	 * Handles the keypad's special keys by their code, ignoring case. Each check is a separate if,
	 * so a code runs only its own block, and an unknown code does nothing.
	 */
	gsKeyboardPanel.OnKeyboardPanelListener OKPL = new gsKeyboardPanel.OnKeyboardPanelListener() {
		@Override
		public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {
			
			// Alternate1 switches to the action page that matches the current print setting, so
			// the page shown agrees with IMPRACTIVA.
			if (pBasics.isEqualsIgnoreCase("Alternate1", keypulsada.getCode())) {
				String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
				if (CBOTONERACOBRO != null) {
					if (pBasics.isEquals("S", VALOR))
						CBOTONERACOBRO.setPage("actions");
					else
						CBOTONERACOBRO.setPage("actionsnoprt");
				}
			}
			if (pBasics.isEqualsIgnoreCase("Alternate2", keypulsada.getCode())) {
				if (CBOTONERACOBRO != null)
					CBOTONERACOBRO.setPage("default");
			}
			
			if (pBasics.isEqualsIgnoreCase("Finalizar", keypulsada.getCode())) {
				doFinalizar(null);
			}
			if (pBasics.isEqualsIgnoreCase("Proforma", keypulsada.getCode())) {
				doProforma();
			}
			
			if (pBasics.isEqualsIgnoreCase("Dividir", keypulsada.getCode())) {
				DividirTicket();
			}
			// Fraccionar asks for confirmation first. It then clears the keypad, applies
			// DividirTicket with the cleared value, voids the payments and opens the split screen
			// with request 22, which onActivityResult handles.
			if (pBasics.isEqualsIgnoreCase("Fraccionar", keypulsada.getCode())) {
				if (CTICKET != null){
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK){
								CBOTONERACOBRO.clearValue();
								DividirTicket();
								
								// Payments are marked D rather than removed, so they stay in the
								// list. ShowInfoTicket, getPendiente and the tip helpers skip D
								// lines; lines in state T keep their state.
								for(sdTicketPago TP : TICKET.GetPagosTicket()) {
									//S Poner estado a D
									if (!pBasics.isEquals(TP.getEstado(), "T"))
										TP.setEstado("D");
								}

								if (CTICKETPREVIEW != null)
									CTICKETPREVIEW.Freeze();

								// FAST, FASTIMPORTE, COBROCAJA, COBROCODIGO and RECOBRO are always
								// sent with fixed values from this screen; only the box, ticket
								// number, zone and post vary.
								Intent pCobroDT = new Intent(pCobro.this, pCobroDividirTicket.class);
								pCobroDT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
								pCobroDT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
								pCobroDT.putExtra("ZONA", ZONA);
								pCobroDT.putExtra("PUESTO",PUESTO);
								pCobroDT.putExtra("FAST",false);
								pCobroDT.putExtra("FASTIMPORTE",0f);
								pCobroDT.putExtra("COBROCAJA","");
								pCobroDT.putExtra("COBROCODIGO",0);
								pCobroDT.putExtra("RECOBRO",false);
								startActivityForResult(pCobroDT, 22);
							}
						}
					});
				}
			}
			
			if (pBasics.isEqualsIgnoreCase("Discount", keypulsada.getCode())) {
				if (CTICKET!=null) {
					CTICKET.PARENTACTIVITY = pCobro.this;
					CTICKET.ShowViewDescuentos();
				}
			}
			
			if (pBasics.isEqualsIgnoreCase("Customer", keypulsada.getCode())) {
				if (CTICKET!=null) {
					CTICKET.PARENTACTIVITY = pCobro.this;
					CTICKET.ShowViewClientes();
				}
			}

			// Opening the drawer needs the UP_ABRIRCAJON permission. When the permission is
			// granted, the opening is also recorded through cTicket.AddCashDrawerOpenAction.
			if (pBasics.isEqualsIgnoreCase("Drawer", keypulsada.getCode()))
			{
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
					DRA_OpenDrawer();
					cTicket.AddCashDrawerOpenAction();
				} else {
					gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
				}
			}

			if (pBasics.isEqualsIgnoreCase("Print", keypulsada.getCode()))
			{
				// Where printing is always on or forced the key cannot turn printing off. It only stores "S" again.
				if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced()) {
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
					CBOTONERACOBRO.setPage("actions");
				} else {
					// Otherwise the key flips IMPRACTIVA between S and N and shows the matching
					// action page; any value other than S counts as off and becomes S.
					String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
					if (pBasics.isEquals("S", VALOR)) {
						gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
						CBOTONERACOBRO.setPage("actionsnoprt");
					} else {
						gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
						CBOTONERACOBRO.setPage("actions");
					}
				}
			}
			
		}

		@Override
		public void onPageSelected(String oldPage, String newPage) {
		}
	};

	/**
	 * When ACTION_FRACCIONAR is set, ShowInfoTicket enables it only for positive totals and always
	 * disables it under the Belgian fiscal engine, then refreshes ABAR's menu.
	 */
	gsActionBar ABAR = null;
	gsAction ACTION_FRACCIONAR = null;
	
	/**
	 * The order of steps matters. TICKET must be read before SetScreenView hands it to the
	 * components. The currency formats must exist before any totals are drawn. SetPropina must
	 * come after SetScreenView, because it adds lines through CLINEASCOBRO.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);

		context = this;

		SetTitle(R.string.tituloventa);
		sHelpCaption = "Ayuda___Cobro";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tender);

		CAJA = getIntent().getStringExtra("CAJA");
		ZONA = getIntent().getStringExtra("ZONA");
		PUESTO = getIntent().getStringExtra("PUESTO");
		CODIGO = getIntent().getIntExtra("CODIGO", 0);
		RECOBRO = getIntent().getBooleanExtra("RECOBRO", false);

		cMain aplicacion = (cMain) context.getApplicationContext();
		// The ticket is handed over through a static field, so the caller must set
		// cMain.TICKET_COBRO before starting this activity; a null ticket leaves the listener
		// unregistered.
		TICKET = cMain.TICKET_COBRO;

		if (TICKET!=null)
			TICKET.addOnTicketListener(OTLISTENER);

		// Builds nFormat and the conversion factor before SetScreenView, so the first
		// ShowInfoTicket has a format to use.
		InitializeDefaultDivisa();
		
		// Normalises the print flag: a missing or empty value, or forced printing, is stored back
		// as S, so later reads see a value.
		String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
		if (!pBasics.isNotNullAndEmpty(VALOR))
			VALOR = "S";

		if (cCommon.IsPrintingForced())
			VALOR = "S";

		gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);

		// Establecemos la interfaz
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Clears the re-entry guards used by doProforma and doFinalizar0.
		IS_PROFORMA = false;
		IS_COBRANDO = false;
		
		SetScreenView();
		SetActionBar();

		SetPropina();
	}

	/**
	 * Adds the automatic tip line when CLNT TIPS_ACTIVATED is S and TIPS_MANUALAUTO is A. This
	 * also runs after a split return and when an empty tip entry finds nothing overpaid. The base
	 * is the ticket total, or the taxable base when TIPS_ANTESTAX is A. For example, a base of 50
	 * with TIPS_PORCENTAJE 10 adds 5.
	 */
	private void SetPropina() {
		if (TICKET!=null) {
			if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
				//Si está activado automático
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
					//Aplicamos propina
					String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
					String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
					String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
					String COMENSALES_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
					String IMPUESTOS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ANTESTAX");
					// Integer.valueOf and Float.valueOf throw on a null or non-numeric setting,
					// and the empty catch then skips the tip without any message.
					try {
						int nCom = Integer.valueOf(COMENSALES_ANTERIOR);
						// The tip applies only when the number of diners reaches TIPS_COMENSALES;
						// with a setting of 4, a ticket for 3 gets no tip.
						if (TICKET.GetCabecera().getComensales() >= nCom) {
							Float F1 = TICKET.GetCabecera().getImporte();
							if (pBasics.isEquals("A", IMPUESTOS_ANTERIOR))
								F1 = TICKET.GetCabecera().getBaseImponible();
							Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
							Float F3 = F1 * F2 / 100f;

							// With TIPS_SOLOMESAS set to N every ticket qualifies; any other value
							// limits the tip to tickets that have a post (puesto) assigned.
							if (pBasics.isEquals(MESAS_ANTERIOR,"N")) {
								CLINEASCOBRO.AddProducto(CODIGOPAGO_ANTERIOR, F3, CURRENTDIVISA);
							} else {
								if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto()))
									CLINEASCOBRO.AddProducto(CODIGOPAGO_ANTERIOR, F3, CURRENTDIVISA);
							}
						}
					} catch (Exception e) {

					}

				}

			}



		}
	}

	/**
	 * Without a default currency row, UseDivisa(null) falls back to the CLNT DIVISA setting and
	 * then to the device locale.
	 */
	private void InitializeDefaultDivisa() {
		ContentValues DV = cDBDivisas.GetDefaultDivisa();
		if (DV == null) {
			UseDivisa(null);
		} else {
			UseDivisa(cDBDivisas.GetDefaultDivisa().getAsString("Codigo"));
		}
	}

	/**
	 * Devices are reopened on every resume. The keypad is built once, 500 ms after the post: into
	 * cobro_botonera on plus-8-inch screens, otherwise into SUB8LAYOUT, the first slider page. On
	 * plus-8-inch screens the preview is drawn after 800 ms. Each runnable is posted only when
	 * MAINLAYOUT is non-null.
	 */
	public void onResume() {
		super.onResume();

		OpenDevices();
		
		// This unbraced if governs the whole if/else that follows, so neither branch runs once the
		// keypad has been built.
		if (!ISKEYBOARDVISIBLE)
		if (pBasics.isPlus8Inch())
		{
			if (MAINLAYOUT != null)
				MAINLAYOUT.postDelayed(new Runnable() {
					public void run() {
						try {
							CBOTONERACOBRO.CreateVisualComponent((LinearLayout)findViewById(R.id.cobro_botonera), pCobro.this, "default", 	null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ISKEYBOARDVISIBLE = true;
					}
				}, 500);
			if (MAINLAYOUT != null)
				MAINLAYOUT.postDelayed(new Runnable() {
					public void run() {
						try {
							CTICKETPREVIEW.ShowTicket(TICKET, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 800);
			
		} else {
			if (SUB8LAYOUT!=null)
				if (MAINLAYOUT != null)
					MAINLAYOUT.postDelayed(new Runnable() {
						public void run() {
							try {
								CBOTONERACOBRO.CreateVisualComponent(SUB8LAYOUT, pCobro.this, "default", null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ISKEYBOARDVISIBLE = true;
						}
					}, 500);
		}
	}

	/**
	 * Counterpart of OpenDevices in onResume; ports and callbacks are released whenever the screen
	 * leaves the foreground.
	 */
	public void onPause() {
		super.onPause();
		CloseDevices();
		
	};

	/**
	 * Stops the terminal payment procedure, which onRestart starts again; CloseDevices leaves the
	 * exporter untouched.
	 */
	public void onStop()
	{
		Log.i(TAG, TAG + ": onStop()");
		super.onStop();
		StopPaymentProcedure();
		
	};
	
	public void onRestart()
	{
		Log.i(TAG, TAG + ": onRestart()");
		super.onRestart();
		if (DeviceTEF != null && mEXPY != null)
			mEXPY.startPaymentProcedure(this);
	};
	/**
	 * The ticket outlives this activity through cMain, so the listener is removed here to stop it
	 * from calling ShowInfoTicket on a destroyed screen.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (TICKET!=null)
			TICKET.removeOnTicketListener(OTLISTENER);

		ISKEYBOARDVISIBLE = false;
	}

	/**
	 * BACK runs the same leave flow as the Continuar action and is reported as handled; the
	 * scanned character is only logged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		char scannedChar = (char) event.getUnicodeChar();

		boolean handled = true;

		Log.d("pVenta", "Carácter SCANNER leido: " + (int) scannedChar);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doContinuar();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * Every event except MENU is reported as handled without reaching the default dispatch, so
	 * views never receive raw keys. Only key-up events are acted on. For example, a scanner
	 * sending 1, 2, 3 and ENTER leaves "123" in CCAADD, and ProcesaCadena then moves it to the
	 * keypad.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		
		// MANEJO DE TECLA MENU
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			handled = super.dispatchKeyEvent(event);
		} else
			if (event.getAction()==KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					doContinuar();
				} else 
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: " + "KEYCODE_ENTER");
					ProcesaCadena();
				} else 
				{
					char scannedChar = (char) event.getUnicodeChar();

					
					// Carriage return, line feed, shift keys and keys with no Unicode character
					// (value 0) are not added to the buffer.
					if (scannedChar != '\r' && scannedChar != '\n')
						if ((event.getKeyCode()!=KeyEvent.KEYCODE_SHIFT_LEFT) && (event.getKeyCode()!=KeyEvent.KEYCODE_SHIFT_RIGHT) )
							if (event.getAction() == KeyEvent.ACTION_UP) {
								if (scannedChar != 0)
									CCAADD+=scannedChar;
							}
				}

			}
		
		
		return handled;
	}
	
	/**
	 * A buffer of more than two characters that starts with % is treated as card data. The % and ?
	 * characters are stripped, so "%1234?" looks up card "1234", and the customer changes only
	 * when a WAN device is loaded. Anything else goes to the keypad. The buffer is emptied in both
	 * cases.
	 */
	private void ProcesaCadena() {
		if (CCAADD.length()>2 && pBasics.isEquals(CCAADD.substring(0, 1), "%")) {
			if (DeviceWAN != null) {
				ContentValues CV = cTicket.GetClienteByTarjeta(CCAADD.replace("%","").replace("?", ""));
				if (CV!=null) {
					cTicket.Cambiar_Cliente(TICKET, CV.getAsString("Codigo"));
				}
			}
			CCAADD = "";
		} else {
			CBOTONERACOBRO.setValue(CCAADD);
			CCAADD = "";
		}
	}

	/**
	 * Loads the display, drawer, WAN, scanner and terminal devices again on each resume. It opens
	 * ports for the drawer, WAN and scanner, and registers the PRX callback.
	 */
	public void OpenDevices() {
		
		DeviceVFD = dDevices.LoadDeviceVFD();
		DeviceDRA = dDevices.LoadDeviceDRA();
		DeviceWAN = dDevices.LoadDeviceWAN();
		DeviceSCN = dDevices.LoadDeviceSCN();
		DeviceTEF = dDevices.LoadDeviceTEF();

		if (DeviceDRA != null)
			DeviceDRA.OpenPort();

		if (DeviceWAN != null) {
			DeviceWAN.OpenPort();
			// WAN input gives the DEVOLUIVA form priority. Only when that form is closed is the
			// string looked up as a customer card, changing the ticket's customer through
			// cTicket.Cambiar_Cliente.
			DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
				@Override
				public void onSerialReceived(final String CADENA) {
					((TextView)findViewById(R.id.cobro_ed_totalticket)).post(new Runnable() {
						@Override
						public void run() {
							if (cAMS00!=null)
							{
								cAMS00.SetCodigoActual(CADENA);
							} else {
								ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
								if (CV!=null) {
									cTicket.Cambiar_Cliente(TICKET, CV.getAsString("Codigo"));
								}
							}
						}
					});
				}
			});
			// ATENCIÓN: Esta instrucción debe ejecutarse en onResume
			DeviceWAN.InitAsync();
		}
		
		if (DeviceSCN != null) {
			DeviceSCN.OpenPort();
			DeviceSCN.setOnSerialReceiverListener(SERIAL_SCN_RECEIVER);
			// ATENCIÓN: Esta instrucción debe ejecutarse en onResume
			DeviceSCN.InitAsync();
		}

		// The exporter is created only when none exists yet, so later resumes reuse it and only
		// refresh mCallerActivity.
		if (DeviceTEF != null) {
			if (mEXPY == null)
			{
				mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
				if (mEXPY!=null)
					mEXPY.startPaymentProcedure(this);
			}
			if (mEXPY!=null)
				mEXPY.mCallerActivity = this;
		} else {
			mEXPY = null;
		}

		if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
			cCommon.AddPRXDeviceCallback(PRXAsyncReceiver);
	}

	
	/**
	 * The display and drawer are closed, disposed and set to null, so VFD_* and DRA_* do nothing
	 * until the next resume. WAN and scanner only get CloseAsync and keep their references.
	 */
	public void CloseDevices() {
		if (DeviceVFD != null) {
			DeviceVFD.ClosePort();
			DeviceVFD.DisposePort();
			DeviceVFD = null;
		}

		if (DeviceDRA != null) {
			DeviceDRA.ClosePort();
			DeviceDRA.DisposePort();
			DeviceDRA = null;
		}

		if (DeviceWAN != null) {
			DeviceWAN.CloseAsync();
		}

		if (DeviceSCN != null) {
			DeviceSCN.CloseAsync();
		}

		if (DeviceTEF != null) {
			if (mEXPY != null) {
			}
		}
		
		if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
			cCommon.RemovePRXDeviceCallback(PRXAsyncReceiver);
	}

	/**
	 * Only acts when both a terminal device and its exporter exist.
	 */
	public void StopPaymentProcedure() {
		if (DeviceTEF!=null)
			if (mEXPY!=null)
				mEXPY.stopPaymentProcedure();
	}

	/**
	 * Outcome reported by isReadyToFinalize: OK continues, AskForCustomer requires a customer to
	 * be chosen first, and Abort stops finalization.
	 */
	public enum ReadyToFinalizeListenerEnum {
		OK, AskForCustomer, Abort
	}

	public interface IReadyToFinalizeListener {
		void CurrentStatus(ReadyToFinalizeListenerEnum status);
	}

	/**
	 * Runs the regional checks before a sale may be finalized. The listener may be null. When a
	 * message is shown, the status is delivered only after the user dismisses it; otherwise it is
	 * delivered at once. A null ticket gives Abort.
	 */
	public static void isReadyToFinalize(final Context context, final sdTicket TICKET, final IReadyToFinalizeListener listener) {

		if (TICKET == null) {
			if (listener != null) listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
			return;
		}

		//Caso Perú
		if (cCommon.IsRegionPeru()) {
			// Peru: a missing FSC_TAX_PERU_IMPCLI aborts after an error message. Otherwise a total
			// at or above it needs a customer. With a threshold of 700, a total of 750 with no
			// customer gives AskForCustomer, while a total of 699 gives OK.
			String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
			if (!pBasics.isNotNullAndEmpty(VALOR)) {
				pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
					@Override
					public void MessageCallback() {
						if (listener != null)
							listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
					}
				});

			} else {

				Float V = Float.valueOf(VALOR);
				if (TICKET.GetCabecera().getImporte() >= V) {

					if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
						if (listener != null)
							listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
					} else {
						if (listener != null)
							listener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
					}
				} else {
					if (listener != null)
						listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
				}

			}
		} else {	// PERU

			// Germany follows the Peru rule, using the FSC_TAX_GER_IMPCLI threshold and its own
			// error text.
			if (cCommon.IsRegionGermany()) {
				String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_IMPCLI");
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							if (listener != null)
								listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
						}
					});

				} else {
					Float V = Float.valueOf(VALOR);
					if (TICKET.GetCabecera().getImporte() >= V) {
						if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
							if (listener != null)
								listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
						} else {
							if (listener != null)
								listener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
						}
					} else {
						if (listener != null)
							listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
					}
				}
			} else {	// ALEMANIA

				//Caso Honduras
				if (cCommon.IsRegionHonduras()) {
					Date TODAY = new Date();

					String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
					Date MAXIMUM = null;
					try {
						MAXIMUM = pBasics.getDateFromField(s);
					} catch (Exception e) {
						pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
							@Override
							public void MessageCallback() {
								if (listener != null)
									listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
							}
						});
						return;
					}
					if (MAXIMUM == null) {
						pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
							@Override
							public void MessageCallback() {
								if (listener != null)
									listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
							}
						});
						return;
					} else {
						//SI LA FECHA YA PASO ---
						if (MAXIMUM.compareTo(TODAY) <= 0) {
							pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
								@Override
								public void MessageCallback() {
									if (listener != null)
										listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
								}
							});
							return;
						}
						
						String mCAJA = gsConfigData.GetConfig("CAJA", "CAJA");
						if (!pBasics.isNotNullAndEmpty(mCAJA))
							mCAJA = "01";
						
						// NEWFACNUM is the fiscal number obtained from cTicket for this box, and
						// it is compared with the configured upper limit MAXFACT.
						int NEWFACNUM = cTicket.getzTicket().NextFiscalReadOnly(mCAJA);

						String ULTFRA = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
						int MAXFACT = 0;
						try {
							MAXFACT = Integer.parseInt(ULTFRA);
						} catch (Exception e) {
							pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_NOT_SET"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
								@Override
								public void MessageCallback() {
									if (listener != null)
										listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
								}
							});
							return;
						}
						if (NEWFACNUM>MAXFACT) {
							pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"), pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
								@Override
								public void MessageCallback() {
									if (listener != null)
										listener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
								}
							});
							return;
						} else {
							// TimeUnit conversion truncates, so 29.9 days left counts as 29 and
							// triggers the under-30-days warning.
							long diff = MAXIMUM.getTime() - TODAY.getTime();
							//SI FALTA MENOS DE 1 MES (30 DIAS)
							if (((int)TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS))<30) {
								// The reminder appears only on tickets whose number is a multiple
								// of 100, and it still ends with OK.
								if (TICKET.GetCabecera().getNumticket()%100 == 0) {
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback() {
										@Override
										public void MessageCallback() {
											if (listener != null)
												listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
										}
									});
									return;
								}
							}

							//SI FALTAN MENOS DE 1000 TICKETS
							if ((MAXFACT-NEWFACNUM)<=1000) {
								if (TICKET.GetCabecera().getNumticket()%100 == 1) {
                                    pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback() {
										@Override
										public void MessageCallback() {
											if (listener != null)
												listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
										}
									});
									return;
								}
							}
							
							
						}
					}
				}

				// Reached by every region other than Peru and Germany, including Honduras tickets
				// that passed all checks without a warning.
				if (listener != null)
					listener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
			}

		}



	}
	public void VFD_Clear() {
		if (DeviceVFD != null)
			DeviceVFD.Command_SendClear();
	}

	/**
	 * Paid here sums getTotalRecibido over lines in state A or T. ShowInfoTicket sums getImporte
	 * instead, so the two screens can show different paid amounts. The change comes from
	 * cTicket.CalcularCambio. Callers must ensure TICKET is non-null.
	 */
	public void VFD_Preview() {
		Float Pagado = 0f;
		
		for (sdTicketPago tPA : TICKET.GetPagosTicket()) {
			// PAGOS ACTIVOS
			if (pBasics.isEquals(tPA.getEstado(), "A") || pBasics.isEquals(tPA.getEstado(), "T"))
				Pagado+=tPA.getTotalRecibido();
		}
		
		Float Cambio = cTicket.CalcularCambio(TICKET);
		
		if (DeviceVFD != null)
			DeviceVFD.Command_ShowPayment(TICKET.GetCabecera().getNumticket(), TICKET.GetCabecera().getImporte(), Pagado, Cambio, cMain.nFormatNoSymbol);
	}

	/**
	 * Does nothing while no drawer is loaded, for example after CloseDevices in onPause.
	 */
	public void DRA_OpenDrawer() {
		if (DeviceDRA != null)
			DeviceDRA.Command_OpenDrawer();
	}
	
	/**
	 * Rebuilds the whole layout and creates new component instances through SetScreenView, so any
	 * state held only in the old views is lost.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SetScreenView();
	}

    /**
     * Chooses the layout by screen size, then builds the backgrounds, header, payment methods,
     * ticket types, lines, keypad, preview, totals, print toggle, split controls, ticket view and
     * currency spinner, and finally the actions. If setContentView fails, the screen closes with
     * COBRADO false.
     */
    @SuppressLint("NewApi")
	private void SetScreenView() {
	    try {
            if (!pBasics.IsFullSize()) {
                // PARA PANTALLA 8
                setContentView(R.layout.cobrosimple);
            } else {
                // PARA PANTALLA 11
                setContentView(R.layout.cobro);
            }
        } catch (Exception e1) {
            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO", false);
            setResult(2, callingIntent);
            finish();
            return;
        }

		WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		windowManager.getDefaultDisplay();

        int orientation = cMain.context.getResources().getConfiguration().orientation;

        View LL_0 = findViewById(R.id.ll_totalticket);
        if (LL_0 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                LL_0.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
            else
                LL_0.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
        }
        View LL_1 = findViewById(R.id.ll_totalentregado);
        if (LL_1 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                LL_1.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
            else
                LL_1.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion1", "")));
        }
        View LL_2 = findViewById(R.id.cobro_lymedios);
        if (LL_2 != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                LL_2.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
            else
                LL_2.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablepaymentregion2", "")));
        }

		if (!pBasics.IsFullSize()) {
			// PARA PANTALLA 8
			MAINLAYOUT = (RelativeLayout) findViewById(R.layout.cobro);
		} else {
			// PARA PANTALLA 11
			MAINLAYOUT = (RelativeLayout) findViewById(R.layout.cobro);
		}

        LinearLayout mCabecera = (LinearLayout) findViewById(R.id.cobro_cabecera);
        MountCabecera(context, mCabecera);


		// MEDIOSPAGO
		CMEDIOSPAGO = new cMediosPago(context);
		CMEDIOSPAGO.setDivisa(cDBDivisas.GetDefaultDivisa());
		CMEDIOSPAGO.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lymedios), this);
		CMEDIOSPAGO.setOnMediosPagoListener(new cMediosPago.OnMediosPagoListener() {
			@Override
			public void onMedioPagoSelect(String mediopago) {
				AddLineaPago(mediopago);
			}

			@Override
			public void onOtherActionSelect(String action) {
				AddOtherAction(action);
			}

			@Override
			public void onDivisaSelect() {
				DivisaAction();
			}
		});

		// Plus-8-inch screens show the ticket types as a panel. Smaller screens show a single
		// button that opens a single-choice dialog, preselected at the ticket's current type.
		if (pBasics.isPlus8Inch()) {
			// TIPOSTICKET
			CTIPOSTICKET = new cTiposTicket(context);
			CTIPOSTICKET.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lytipos), this);
			CTIPOSTICKET.SetTicket(TICKET);
			CTIPOSTICKET.setOnTiposTicketListener(new cTiposTicket.OnTiposTicketListener() {
				@Override
				public void onTipoTicketSelect(String tipoticket) {
					TipoTicketChanged(tipoticket);
				}
			});
		} else {
			// TIPOS TICKET BOTON

			final Button BUTTON_TIPOTICKET = (Button) findViewById(R.id.cobro_button_tipoticket);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				BUTTON_TIPOTICKET.setBackground(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));
			else
				BUTTON_TIPOTICKET.setBackgroundDrawable(context.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawabletipoticket", "")));

			if (BUTTON_TIPOTICKET != null) {
				BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(TICKET.GetCabecera().getTipoTicket()));
				BUTTON_TIPOTICKET.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						new AlertDialog.Builder(context)
						.setSingleChoiceItems(cPersistTiposTicket.getAllAvaible(), cPersistTiposTicket.getPositionForCodigo(TICKET.GetCabecera().getTipoTicket()), null)
						.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
								// The checked position is mapped through getTiposTicket(), so that
								// list must keep the same order as the items from getAllAvaible().
								int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								final String NEW_CODIGO = cPersistTiposTicket.getTiposTicket().get(selectedPosition).codigo;

								// The button text, the ticket header and TipoTicketChanged are
								// updated in a later main-thread message, after the dialog has
								// been dismissed.
								Handler handler = new Handler(Looper.getMainLooper());
								handler.post(new Runnable() {
									@Override
									public void run() {
										BUTTON_TIPOTICKET.setText(cPersistTiposTicket.getNombre(NEW_CODIGO));
										TICKET.GetCabecera().setTipoTicket(NEW_CODIGO);
										TipoTicketChanged(NEW_CODIGO);
									}
								});

							}
						}).show();
					}
				});
			}

		}





		// TICKETCOBRO
		if (pBasics.IsFullSize()) {
		}

		// On plus-8-inch screens the lines, keypad and preview have fixed panels; the keypad
		// itself is created later in onResume.
		if (pBasics.isPlus8Inch()) {
			// LINEASCOBRO
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
			CLINEASCOBRO.ShowTicket(TICKET);
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {
				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onTicketReaded(sdTicket elemento) {

				}

				@Override
				public void onTicketChanged(sdTicket elemento) {
				}

				@Override
				public void onPagoDeleted(sdTicketPago elemento) {
					ShowInfoTicket();
				}

				// Lines carrying a PAYMENT_ID, meaning a terminal-processed payment, need
				// confirmation. Run returns the user's answer, and false blocks the deletion.
				@Override
				public boolean onBeforePagoDeleted(sdTicketPago elemento) {

					boolean allowed = true;

					if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {

						pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);
						if (!PQ.Run())
							allowed = false;
					}

					return allowed;

				}
			});

			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);
			((LinearLayout) findViewById(R.id.cobro_botonera)).setPadding(3, 3, 3, 3);

			// Waits until cobro_panels has been laid out with a non-zero height, removes itself
			// and sizes the lines panel to that height divided by 2.2; a height of 660 gives 300.
			// It returns true so that drawing goes ahead.
			final ViewTreeObserver vto = ((RelativeLayout) findViewById(R.id.cobro_panels)).getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					final int HEIGHT = ((RelativeLayout) findViewById(R.id.cobro_panels)).getHeight();

					if (HEIGHT != 0) {
						// The captured observer may no longer be alive, so the listener is then
						// removed through the view's current observer.
						if (vto.isAlive()) {
							vto.removeOnPreDrawListener(this);
						} else {
							if ((RelativeLayout) findViewById(R.id.cobro_panels) != null) {
								ViewTreeObserver VT = ((RelativeLayout) findViewById(R.id.cobro_panels)).getViewTreeObserver();
								VT.removeOnPreDrawListener(this);
							}
						}

						RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.cobro_lylineas)).getLayoutParams();
						LP.height = (int) (HEIGHT / 2.2f);
						((LinearLayout) findViewById(R.id.cobro_lylineas)).setLayoutParams(LP);
					}

					return true;
				}
			});

			// PREVIEW
			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_preview));
		} else {
			// Smaller screens use a three-page slider from LL: page 0 holds the keypad
			// (SUB8LAYOUT, filled in onResume), page 1 the payment lines and page 2 the preview.
			rootView = (LinearLayout) findViewById(R.id.cobro_slider);

			LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL[0].setPadding(10, 5, 10, 5);

			SUB8LAYOUT = LL[0];
			
			CBOTONERACOBRO = new cBotoneraCobro(context, "PAYMENT");
			CBOTONERACOBRO.setOnKeyboardPanelListener(OKPL);

			LL[1] = new LinearLayout(context);
			LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[1].setPadding(5, 5, 5, 5);

			// LINEASCOBRO
			CLINEASCOBRO = new cTicketLineasCobro(context);
			CLINEASCOBRO.CreateVisualComponent(LL[1]);
			CLINEASCOBRO.ShowTicket(TICKET);
			CLINEASCOBRO.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {
				@Override
				public void onTicketSaved() {
				}

				@Override
				public void onTicketReaded(sdTicket elemento) {

				}

				@Override
				public void onTicketChanged(sdTicket elemento) {
				}

				@Override
				public void onPagoDeleted(sdTicketPago elemento) {
					ShowInfoTicket();
				}

				@Override
				public boolean onBeforePagoDeleted(sdTicketPago elemento) {

					boolean allowed = true;

					if (pBasics.isNotNullAndEmpty(elemento.getPAYMENT_ID())) {

						pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), context);
						if (!PQ.Run())
							allowed = false;
					}

					return allowed;

				}
			});


			// PREVIEW
			LL[2] = new LinearLayout(context);
			LL[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LL[2].setPadding(10, 5, 10, 5);

			CTICKETPREVIEW = new cTicketPreview(context);
			CTICKETPREVIEW.CreateVisualComponent(LL[2]);

			// PARA EL SLIDE
			indicator = new CirclePageIndicator(context);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(Color.TRANSPARENT);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));

			indicator.setOnPageChangeListener(new MyPageChangeListener());

			vPageAdapter = new sliderPagerAdapter();

			vPager = new ViewPager(context);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			vPager.setLayoutParams(LP2);

			rootView.addView(indicator);
			rootView.addView(vPager);


			vPager.setAdapter(vPageAdapter);
			indicator.setViewPager(vPager);

			// FIN PARA EL SLIDE

		}

		// The totals start blank and are filled by ShowInfoTicket.
		val_importeTicket = (TextView) findViewById(R.id.cobro_ed_totalticket);
		val_importeCobrado = (TextView) findViewById(R.id.cobro_ed_totalentregado);
		val_importePendiente = (TextView) findViewById(R.id.cobro_ed_totalpendiente);
		lit_importePendiente = (TextView) findViewById(R.id.cobro_lb_totalpendiente);


		val_importeTicket.setText("");
		val_importeCobrado.setText("");
		val_importePendiente.setText("");
		lit_importePendiente.setText("");
		
		final Button BT_PRINTYN = (Button) findViewById(R.id.cobro_bt_imprimirsino);
		// When printing is always on or forced, the flag is stored as S, and on full-size screens
		// the button is disabled so it cannot be turned off.
		if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced()) {
			gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
			if (pBasics.IsFullSize()) {
				IniButtonStyle(BT_PRINTYN);
				BT_PRINTYN.setEnabled(false);
			}
		}
		else
		{
			if (BT_PRINTYN!=null) {
				if (pBasics.IsFullSize())
					IniButtonStyle(BT_PRINTYN);
				// Each tap flips IMPRACTIVA between S and N and changes the colour to red or green
				// and the label to inactive or active; any value other than S counts as off.
				BT_PRINTYN.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");

						if (pBasics.isEquals("S", VALOR)) {
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred", "")));
							else
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred", "")));
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
						} else {
							gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
								BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
							else
								BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
							BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));
						}
					}
				});
				// The initial look follows the stored flag: N stays N, and anything else is
				// rewritten to S and shown as active.
				if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) {
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "N");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,	"drawablebuttonkeyboardred", "")));
					else
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred", "")));
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
				} else {
					gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						BT_PRINTYN.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND,	"drawablebuttonkeyboardgreen", "")));
					else
						BT_PRINTYN.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
					BT_PRINTYN.setText(cCommon.getLanguageString(R.string.Imp__Activa));
				}
			}
		}
		
		

		// DIVIDIR TICKET
		but_dividirTicket = (Button) findViewById(R.id.cobro_bt_dividirticket);
		if (pBasics.IsFullSize())
			IniButtonStyle(but_dividirTicket);
		// The split button applies DividirTicket with the keypad value, as in the keypad Dividir
		// key.
		if (but_dividirTicket != null) {
			but_dividirTicket.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DividirTicket();
				}
			});
		}

		val_dividirTicket = (TextView) findViewById(R.id.cobro_ed_dividirticket);
		if (val_dividirTicket != null) {
			val_dividirTicket.setTypeface(psCommon.tf_Bold);
			val_dividirTicket.setTextColor(0XFF0D47A1);
			val_dividirTicket.setText("");
		}

		// CTICKET shares the same ticket object and is used for the customer and discount views
		// and for forwarded activity results.
		CTICKET = new cTicketVista(context);
		CTICKET.ReadOnly = false;
		CTICKET.TICKET = TICKET;

		// The currency spinner is invisible and has zero size. It is added only so that
		// DivisaAction can open its list with performClick. A selection sets the payment-method
		// currency, rebuilds the formats through UseDivisa and redraws the totals.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			spinDivisa = new Spinner(context, null,android.R.attr.spinnerStyle,0);
		} else {
			spinDivisa = new Spinner(context);
		}

		spinDivisa.setAdapter(new cDivisasAdapter(context));
		spinDivisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String CODIGO = (String) parent.getItemAtPosition(position);
				ContentValues CV = cDBDivisas.GetDivisa(CODIGO);
				CMEDIOSPAGO.setDivisa(CV);
				UseDivisa(CODIGO);
				ShowInfoTicket();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
    	spinDivisa.setVisibility(View.INVISIBLE);
    	spinDivisa.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    	
    	((LinearLayout)findViewById(R.id.cobro_lymedios)).addView(spinDivisa);
    	
    	// Runs last because it looks up the buttons of the layout that has just been set.
    	SetCobroActions();
	}
	
	/**
	 * Only the GERMW ticket type with FSC_TAX_GER_WORK set to A opens the work form. It is
	 * prefilled from the GERMAN_PARAM1..4 extras, and button 0 writes the four values back; any
	 * other button leaves them as they were.
	 */
	private void TipoTicketChanged(String new_codigo) {
		if (pBasics.isEquals("GERMW", new_codigo)) {
			String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK");
			if (pBasics.isEquals("A", VALOR)) {
				
				final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);

				if (TICKET.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
					cVGW.Param1 = TICKET.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();	
				if (TICKET.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
					cVGW.Param2 = TICKET.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();	
				if (TICKET.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
					cVGW.Param3 = TICKET.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();	
				if (TICKET.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
					cVGW.Param4 = TICKET.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();	
				
				cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
				cVGW.setCardKind(pEnum.CardKind.Unbound);
				cVGW.setCardParent(context);
				cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {

						if (ButtonId == 0) {
							TICKET.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());	
							TICKET.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());	
							TICKET.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());	
							TICKET.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());									
						}
						return true;
					}
				});
				cVGW.CreateLayout("main");
				
				
				
			}
		}
	}

	@Override
	protected void MenuCreated() {
		// a phone's action bar shows an item's title only where the item has no icon
		if (!pBasics.isPlus8Inch()) for (int i = 0; i < ActivityMenu.size(); i++) ActivityMenu.getItem(i).setIcon(null);
	};

	/**
	 * Shared text size (15 sp) and typeface for the screen's buttons; a null button is ignored.
	 */
	protected void IniButtonStyle(Button bt) {
		if (bt != null) {
			bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			bt.setTypeface(psCommon.tf_Normal);
		}
	}

	/**
	 * Builds the anchored action bar with Continuar, Finalizar and, only for a camera scanner,
	 * CodBarras. On plus-8-inch screens it also styles and wires the layout buttons; in RECOBRO
	 * mode five of them are hidden instead of wired.
	 */
	public void SetCobroActions() {
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
		gsDeviceSCN SCANNER = dDevices.LoadDeviceSCN();
		if (SCANNER != null) {
			if (SCANNER.IsCamera())
				ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
		}
		ABAR.AddAction(CreateAction("Finalizar", cCommon.getLanguageString(R.string.Finalizar), "aa_finalizar")).setForceShow(gsAction.ForceShowEnum.IconText);
		
		if (pBasics.isPlus8Inch()) {
			final Button BT_CONTINUAR = (Button) findViewById(R.id.buttonSalir);
			if (BT_CONTINUAR != null) {
				IniButtonStyle(BT_CONTINUAR);
			}
			final Button BT_PROFORMA = (Button) findViewById(R.id.buttonProforma);
			IniButtonStyle(BT_PROFORMA);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				BT_PROFORMA.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			else
				BT_PROFORMA.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			final Button BT_FINALIZAR = (Button) findViewById(R.id.buttonFinalizar);
			IniButtonStyle(BT_FINALIZAR);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				BT_FINALIZAR.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
			else
				BT_FINALIZAR.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));

			
			Button BT_SPLITRECEIPT = (Button) findViewById(R.id.cobro_bt_dividirticket_tickets);
			if (BT_SPLITRECEIPT != null)
				IniButtonStyle(BT_SPLITRECEIPT);
			Button BT_CUSTOMER = (Button) findViewById(R.id.cobro_bt_customer);
			if (BT_CUSTOMER != null)
				IniButtonStyle( BT_CUSTOMER );
			Button BT_DISCOUNT = (Button) findViewById(R.id.cobro_bt_discount);
			if (BT_DISCOUNT != null)
				IniButtonStyle( BT_DISCOUNT );
			Button BT_CASHDRAWER = (Button) findViewById(R.id.cobro_bt_drawer);
			if (BT_CASHDRAWER != null)
				IniButtonStyle( BT_CASHDRAWER );
			
			
			if (RECOBRO) {
				if (BT_PROFORMA != null)
					BT_PROFORMA.setVisibility(View.INVISIBLE);
				if (BT_SPLITRECEIPT != null)
					BT_SPLITRECEIPT.setVisibility(View.INVISIBLE);
				if (BT_CUSTOMER != null) 
					BT_CUSTOMER.setVisibility(View.INVISIBLE);
				if (BT_DISCOUNT != null) 
					BT_DISCOUNT.setVisibility(View.INVISIBLE);
				if (BT_CASHDRAWER != null) 
					BT_CASHDRAWER.setVisibility(View.INVISIBLE);
			} else {
				if (BT_PROFORMA != null)
					BT_PROFORMA.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							doProforma();
						}
					});
				if (BT_SPLITRECEIPT != null)
					BT_SPLITRECEIPT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (CTICKET != null){
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado) {
										if (resultado == pQuestion.DialogResult.OK){
											CBOTONERACOBRO.clearValue();
											DividirTicket();
											
											for(sdTicketPago TP : TICKET.GetPagosTicket()) {
												//S Poner estado a D
												if (!pBasics.isEquals(TP.getEstado(), "T"))
													TP.setEstado("D");
											}
											
											if (CTICKETPREVIEW != null)
												CTICKETPREVIEW.Freeze();
											
											Intent pCobroDT = new Intent(pCobro.this, pCobroDividirTicket.class);
											pCobroDT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
											pCobroDT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
											pCobroDT.putExtra("ZONA", ZONA);
											pCobroDT.putExtra("PUESTO",PUESTO);
											pCobroDT.putExtra("FAST",false);
											pCobroDT.putExtra("FASTIMPORTE",0f);
											pCobroDT.putExtra("COBROCAJA","");
											pCobroDT.putExtra("COBROCODIGO",0);
											pCobroDT.putExtra("RECOBRO",false);
											startActivityForResult(pCobroDT, 22);
										}
									}
								});
							}
						}
					});
				if (BT_CUSTOMER != null)
					BT_CUSTOMER.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							if (CTICKET!=null) {
								CTICKET.PARENTACTIVITY = pCobro.this;
								CTICKET.ShowViewClientes();
							}
						}
					});
				if (BT_DISCOUNT != null) 
					BT_DISCOUNT.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							if (CTICKET!=null) {
								CTICKET.PARENTACTIVITY = pCobro.this;
								CTICKET.ShowViewDescuentos();
							}
						}
					});
				if (BT_CASHDRAWER != null) 
					BT_CASHDRAWER.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) 
						{
							if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
								DRA_OpenDrawer();
								cTicket.AddCashDrawerOpenAction();
							} else {
								gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
							}
						}
					});	
					
			}
			
			// Continuar and Finalizar are wired in both modes; their handlers decide what RECOBRO
			// changes.
			if (BT_CONTINUAR != null) {
				BT_CONTINUAR.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doContinuar();
					}
				});
			}
			if (BT_FINALIZAR != null) {
				BT_FINALIZAR.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doFinalizar(null);
					}
				});
			}
		}
		ABAR.CreateVisualComponent();
		ABAR.Show();

	}

	/**
	 * Maps action codes, ignoring case. Unlike the keypad and button paths, fraccionar here
	 * neither clears the keypad nor calls DividirTicket before opening the split screen.
	 */
	@Override
	protected void DoAction(gsAction action) {
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			doContinuar();
		} else if (action.getCodigo().equalsIgnoreCase("proforma")) {
			doProforma();
		} else if (action.getCodigo().equalsIgnoreCase("finalizar")) {
			doFinalizar(null);
		} else if (action.getCodigo().equalsIgnoreCase("cliente")) {
			if (CTICKET!=null) {
				CTICKET.PARENTACTIVITY = pCobro.this;
				CTICKET.ShowViewClientes();
			}
		} else if (action.getCodigo().equalsIgnoreCase("descuento")) {
			if (CTICKET!=null) {
				CTICKET.PARENTACTIVITY = pCobro.this;
				CTICKET.ShowViewDescuentos();
			}
		} else if (action.getCodigo().equalsIgnoreCase("fraccionar")) {
			
			if (CTICKET!=null) {
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK){

							for(sdTicketPago TP : TICKET.GetPagosTicket()) {
								//S Poner estado a D
								if (!pBasics.isEquals(TP.getEstado(), "T"))
									TP.setEstado("D");
							}
							if (CTICKETPREVIEW != null)
								CTICKETPREVIEW.Freeze();
							
							Intent pCobroDT = new Intent(pCobro.this, pCobroDividirTicket.class);
							pCobroDT.putExtra("CAJA", TICKET.GetCabecera().getCaja());
							pCobroDT.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
							pCobroDT.putExtra("ZONA", ZONA);
							pCobroDT.putExtra("PUESTO",PUESTO);
							pCobroDT.putExtra("FAST",false);
							pCobroDT.putExtra("FASTIMPORTE",0f);
							pCobroDT.putExtra("COBROCAJA","");
							pCobroDT.putExtra("COBROCODIGO",0);
							pCobroDT.putExtra("RECOBRO",false);
							startActivityForResult(pCobroDT, 22);
						}
					}
				});
			}
		} else if (action.getCodigo().equalsIgnoreCase("cajon")) {
			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
				DRA_OpenDrawer();
				cTicket.AddCashDrawerOpenAction();
			} else {
				gsSioToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
			}
			 
		} else if (action.getCodigo().equalsIgnoreCase("CodBarras")) {
			pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
				@Override
				public void BarcodeReaded(String barcode) {
					pPipes.setOnBarcodeReaded(null);
					SERIAL_SCN_RECEIVER.onSerialReceived(barcode);
				}
			});
			pPipes.TakeBarcode();
			
		}
	}

	/**
	 * Request 9000 passes the terminal result to CR. Request 22 handles the split screen's return.
	 * Every other request goes to CTICKET, which opened the customer and discount screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras;
		if (intent != null) {
			extras = intent.getExtras();
		} else {
			extras = null;
		}

		cMain aplicacion;

		switch (requestCode) {
			case 9000:
				// Only result code 1 together with a result extra of APPROVED continues as
				// success; any other combination continues as failure with the returned result
				// text, if there is one.
				if(resultCode == 1){
					if("APPROVED".equals(intent.getExtras().getString("result"))){
						if (CR!=null)
							CR.CobroTefContinue(true,"");
					} else {
						if (CR!=null) {
							if (intent!=null)
								CR.CobroTefContinue(false,intent.getExtras().getString("result"));
							else
								CR.CobroTefContinue(false,"");
						}
					}
				} else {
					if (CR!=null) {
						if (intent!=null)
							CR.CobroTefContinue(false,intent.getExtras().getString("result"));
						else
							CR.CobroTefContinue(false,"");
					}
				}
				break;
            case 22:
                if (TICKET!=null) {

                    // Volvemos a sincronizar el ticket

                    if (resultCode == 1) {

                        if (CTICKETPREVIEW != null)
                            CTICKETPREVIEW.Freeze();

                        aplicacion = (cMain) context.getApplicationContext();
                        // DuplicarTicketCompleto receives the split screen's ticket and
                        // TICKET_COBRO. TICKET is then re-read from TICKET_COBRO and handed again
                        // to the lines, the ticket view and the preview.
                        cTicket.getzTicket().DuplicarTicketCompleto(cMain.TICKET_COBRO_DIVIDIR, cMain.TICKET_COBRO);
                        TICKET = cMain.TICKET_COBRO;

						// Re-applies the automatic tip to the ticket returned by the split screen.
						SetPropina();

                        CLINEASCOBRO.ShowTicket(TICKET);
                        CTICKET.TICKET = TICKET;
                        if (CTICKETPREVIEW != null)
                            CTICKETPREVIEW.UnFreeze();
                        try {
                            CTICKETPREVIEW.ShowTicket(TICKET, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ShowInfoTicket();
                    } else {
                        aplicacion = (cMain) context.getApplicationContext();

                        if (CTICKETPREVIEW != null)
                            CTICKETPREVIEW.UnFreeze();

                        // On cancel, the static reference is pointed back at this screen's ticket
                        // and the preview is unfrozen.
                        cMain.TICKET_COBRO = TICKET;
                    }
                }
		        break;
		        
			default:
				if (CTICKET != null)
					CTICKET.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}
	protected void doOption(String opcion) {
	};

	/**
	 * Without payment lines, it closes at once with COBRADO false. Otherwise it asks first, and
	 * asks a second time when an active (state A) line carries a terminal PAYMENT_ID, then drops
	 * every payment not in state T and closes. In RECOBRO mode it only finishes.
	 */
	protected void doContinuar() {
		
		if (!RECOBRO) {
			// ABORTAR 
			if (TICKET.GetPagosTicket().size() <= 0){
				callingIntent = new Intent();
				callingIntent.putExtra("COBRADO", false);
				if (CTICKETPREVIEW != null)
					CTICKETPREVIEW.Destroy();
				CTICKETPREVIEW = null;
				if (CLINEASCOBRO != null)
					CLINEASCOBRO.Destroy();
				CLINEASCOBRO = null;
				setResult(2, callingIntent);
				finish();
			} else {
				
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK){
							
							// BUSCAMOS TARJETAS
							boolean  HAY_QUE_ABONAR = false;
							for(sdTicketPago TP : TICKET.GetPagosTicket()) {
								if (pBasics.isNotNullAndEmpty(TP.getPAYMENT_ID()) && pBasics.isEquals("A", TP.getEstado())) 
									HAY_QUE_ABONAR = true; 
							} 
							
							if (HAY_QUE_ABONAR) {
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEAS_COBRADA_TEF), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado) {
										if (resultado == pQuestion.DialogResult.OK){
											removePagos(TICKET);
											callingIntent = new Intent();
											callingIntent.putExtra("COBRADO", false);
											if (CTICKETPREVIEW != null)
												CTICKETPREVIEW.Destroy();
											CTICKETPREVIEW = null;
											if (CLINEASCOBRO != null)
												CLINEASCOBRO.Destroy();
											CLINEASCOBRO = null;
											setResult(2, callingIntent);
											finish();
										}
									}
								});
								
							} else {
								removePagos(TICKET);
								callingIntent = new Intent();
								callingIntent.putExtra("COBRADO", false);
								if (CTICKETPREVIEW != null)
									CTICKETPREVIEW.Destroy();
								CTICKETPREVIEW = null;
								if (CLINEASCOBRO != null)
									CLINEASCOBRO.Destroy();
								CLINEASCOBRO = null;
								setResult(2, callingIntent);
								finish();
								
								
							}
						}
					}
				});
			}
		} else {
			finish();
		}
	};
	
	/**
	 * Removes every payment not in state T, restarting the scan after each removal so that shifted
	 * indices are never skipped. For example, [A, T, D] becomes [T, D], then [T], and a final pass
	 * finds nothing and stops.
	 */
	protected void removePagos(sdTicket TICKET){
		boolean Encontrado = true;
		while ((TICKET.GetPagosTicket().size()>0) && (Encontrado)) {
			Encontrado = false;
			for (int i = 0; i < TICKET.GetPagosTicket().size(); i++) {
				if (!pBasics.isEquals(TICKET.GetPagosTicket().get(i).getEstado(), "T")) {
					TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(i));
					Encontrado = true;
					break;
				}
			}
		}
		
		
	}
	/**
	 * Re-entry guard for the proforma. It is set only after confirmation and reset on each exit
	 * path: success, fiscal failure, IOException or a printer status other than Ok.
	 */
	boolean IS_PROFORMA = false;
	protected void doProforma() {

		if (IS_PROFORMA) return;

		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar") , new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK){
					IS_PROFORMA = true;

					if (CTICKETPREVIEW!=null)
						CTICKETPREVIEW.FreezeView();
					removePagos(TICKET);

					// The proforma continues only when the printer status check reports Ok.
					gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
						@Override
						public void onResult(gsDevicePRTStatus.Status status) {

							if (status == gsDevicePRTStatus.Status.Ok) {

								//PROFORMA FISCALIZADO BELGICA
								if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
									try {
										cPrintParser.FiscalKindEnum KIND;

										if (TICKET.GetCabecera().getImporte().floatValue() >= 0f)
											KIND = cPrintParser.FiscalKindEnum.ProformaSale;
										else
											KIND = cPrintParser.FiscalKindEnum.ProformaRefund;

										SimpleDateFormat xSDF = new SimpleDateFormat("yyyyMMddHHmmss");
										TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
										TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
										TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
										TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
										TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

										cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {

											@Override
											public void onFinished(final Transmission.Status status) {

												// OK and WARNING both continue, WARNING with a long
												// toast. Any other status shows an error and clears
												// the stamped fields so the ticket is not left
												// marked as fiscalized.
												if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {

													// The fiscalization callback may arrive off the main
													// thread; in that case the UI work is posted to the
													// main looper.
													if (Looper.myLooper() == Looper.getMainLooper()) {
														// Estamos en el mainLoop

														if (status == Transmission.Status.WARNING)
															gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

														doProformaContinue();
														IS_PROFORMA = false;

													} else {

														Handler mainHandler = new Handler(Looper.getMainLooper());
														mainHandler.post(new Runnable() {
															@Override
															public void run() {

																if (status == Transmission.Status.WARNING)
																	gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

																doProformaContinue();
																IS_PROFORMA = false;
															}
														});
													}
												}
												else {

													if (Looper.myLooper() == Looper.getMainLooper()) {
														// Estamos en el mainLoop
														pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

														TICKET.GetCabecera().setCajaFiscal("");
														TICKET.GetCabecera().setNumfiscal(null);
														TICKET.GetCabecera().setFechaCobro("");
														TICKET.GetCabecera().setUsuarioCobro("");
														TICKET.GetCabecera().setUsuarioCobro_Nombre("");
														IS_PROFORMA = false;

													} else {

														Handler mainHandler = new Handler(Looper.getMainLooper());
														mainHandler.post(new Runnable() {
															@Override
															public void run() {

																pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

																TICKET.GetCabecera().setCajaFiscal("");
																TICKET.GetCabecera().setNumfiscal(null);
																TICKET.GetCabecera().setFechaCobro("");
																TICKET.GetCabecera().setUsuarioCobro("");
																TICKET.GetCabecera().setUsuarioCobro_Nombre("");
																IS_PROFORMA = false;
															}
														});
													}

												}
											}
										});

									} catch (IOException e) {
										IS_PROFORMA = false;
									}
								} else {

									doProformaContinue();
									IS_PROFORMA = false;

								}


							} else {
								IS_PROFORMA = false;
							}
						}
					}, context);

				}
			}
		});
	}

	/**
	 * With a printer configured, it prints the proforma with CLNT FORMATO (1 when empty), voids
	 * all payments, deletes the signature extras and fiscal header fields, and stays on screen.
	 * Without a printer, it saves, re-reads and copies the ticket, then registers the proforma
	 * remotely or closes locally with COBRADO false.
	 */
	private void doProformaContinue() {
		if (dDevices.IsDeviceConfiguredPRT()) {
			try {
				String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
				if (dDevices.IsDeviceConfiguredPRT()) {
					if (cCommon.isNotNullAndEmpty(sFormato)) {
						cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
					} else {
						cTicket.getzTicket().PrintProforma(TICKET,1, true);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Every line is marked D here, including lines in state T, unlike removePagos.
			for(sdTicketPago pago : TICKET.GetPagosTicket())
				pago.setEstado("D");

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
		} else {

			// Creamos cCommSaveTicket para guardar como proforma el ticket
			cDBTicket.cCommSaveTicket tCobro = new cDBTicket.cCommSaveTicket();
			cDBTicket.cCommSaveTicketData DATA1 = new cDBTicket.cCommSaveTicketData();
			DATA1.TRAINING = cMain.TRAINING;
			DATA1.TICKET = TICKET;
			DATA1.PRINT = false;
			tCobro.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
				@Override
				public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
					if (resultado == syTickets.syResult.syOK) {
						// Volvemos a leer el ticket para actualizar sus datos
						cDBTicket.cCommGetTicket cCommRInstance = new cDBTicket.cCommGetTicket();
						cDBTicket.cCommGetTicketData RDATA = new cDBTicket.cCommGetTicketData();
						RDATA.TRAINING = cMain.TRAINING;
						RDATA.CAJA = TICKET.GetCabecera().getCaja();
						RDATA.CODIGO = TICKET.GetCabecera().getNumticket();
						cCommRInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
							@Override
							public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
								if (resultado == syTickets.syResult.syOK) {
									Log.d("pCobro", "READED AFTER SAVED");
									if (elemento != null)
										cTicket.getzTicket().DuplicarTicketCompleto(elemento, TICKET);
									// Remote connection kinds (sioges, siodroid) send the proforma
									// command and clean up in its callback; the local kind cleans
									// up and closes right away.
									switch (cCore.ConnectionKind) {
										case sioges:
										case siodroid:
											cDBTicket.cCommProformaTicket cCommProformaInstance = new cDBTicket.cCommProformaTicket();
											cDBTicket.cCommProformaTicketData DATA = new cDBTicket.cCommProformaTicketData();
											DATA.TRAINING = cMain.TRAINING;
											DATA.CAJA = TICKET.GetCabecera().getCaja();
											DATA.CODIGO = TICKET.GetCabecera().getNumticket();
											cCommProformaInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
												@Override
												public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
													for(sdTicketPago pago : TICKET.GetPagosTicket())
														pago.setEstado("D");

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

													callingIntent = new Intent();
													callingIntent.putExtra("COBRADO", false);
													if (CTICKETPREVIEW != null)
														CTICKETPREVIEW.Destroy();
													CTICKETPREVIEW = null;
													if (CLINEASCOBRO != null)
														CLINEASCOBRO.Destroy();
													CLINEASCOBRO = null;
													setResult(2, callingIntent);
													finish();
												}
											});
											cCommProformaInstance.execute(DATA);
											break;
										case local:
											try {
												String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
												if (dDevices.IsDeviceConfiguredPRT()) {
													if (cCommon.isNotNullAndEmpty(sFormato)) {
														cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
													} else {
														cTicket.getzTicket().PrintProforma(TICKET,1, true);
													}
												}
											} catch (IOException e) {
												e.printStackTrace();
											}

											for(sdTicketPago pago : TICKET.GetPagosTicket())
												pago.setEstado("D");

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

											callingIntent = new Intent();
											callingIntent.putExtra("COBRADO", false);
											if (CTICKETPREVIEW != null)
												CTICKETPREVIEW.Destroy();
											CTICKETPREVIEW = null;
											if (CLINEASCOBRO != null)
												CLINEASCOBRO.Destroy();
											CLINEASCOBRO = null;
											setResult(2, callingIntent);
											finish();
											break;
									}
								}
							}
						});
						cCommRInstance.execute(RDATA);
					}
				}
			});
			tCobro.execute(DATA1);

		}
	}

	/**
	 * True while a finalization started by doFinalizar0 is running; the completion listener clears
	 * it.
	 */
	private boolean IS_COBRANDO = false;
	/**
	 * ELVALE, the voucher line created by AddLineaPago, is passed through unchanged.
	 * AskForCustomer opens the customer view, and finalization resumes on the main looper only
	 * when a customer was chosen. Abort does nothing further.
	 */
	private void doFinalizar(final sdTicketPago ELVALE) {

		isReadyToFinalize(this, TICKET, new IReadyToFinalizeListener() {
			@Override
			public void CurrentStatus(ReadyToFinalizeListenerEnum status) {

				switch (status) {
					case OK:
						doFinalizar0(ELVALE);
						break;
					case AskForCustomer:
						CTICKET.PARENTACTIVITY = pCobro.this;
						CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback() {
							@Override
							public void WindowClosed(boolean selected) {

								if (selected) {

									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {
											doFinalizar0(ELVALE);
										}
									});


								} else {
									pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
								}

							}
						});

						break;
					default:
						break;
				}

			}
		});

	}
		
	/**
	 * The printer is replaced with null unless printing is always on, forced or switched on, so
	 * the status check runs without a printer. When the status is Ok, a new cCobroRapido gets the
	 * exporter, preview, drawer, display, RECOBRO flag, ticket and context, and its success result
	 * calls endExecution.
	 */
	private void doFinalizar0(final sdTicketPago ELVALE) {

		if (IS_COBRANDO) return;

			gsDevicePRT PRT = dDevices.LoadDevicePRT();
			if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA"))) {
			} else {
				PRT = null;
			}

			gsDevicePRTStatus.getPrinterStatusAndQuestion(PRT, new gsDevicePRTStatus.PrinterStatusListener() {
				@Override
				public void onResult(final gsDevicePRTStatus.Status status) {

					if (status == gsDevicePRTStatus.Status.Ok) {

						CR = new cCobroRapido();
						CR.mEXPY = mEXPY;
						CR.CTICKETPREVIEW = CTICKETPREVIEW;
						CR.DeviceDRA = DeviceDRA;
						CR.DeviceVFD = DeviceVFD;
						CR.RECOBRO = RECOBRO;
						CR.TICKET = TICKET;
						CR.context = context;
						CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
							@Override
							public void onResult(Object sender, boolean resultado) {
								IS_COBRANDO = false;
								if (resultado)
									endExecution();
							}
						});

						IS_COBRANDO = true;
						CR.doFinalizar(ELVALE);
					}

				}
			}, context);

	}

	/**
	 * Closes after a completed payment with COBRADO true, destroying the preview and lines first.
	 * In RECOBRO mode it finishes without setting a result.
	 */
	private void endExecution() {
		if (!RECOBRO) {
			callingIntent = new Intent();
			callingIntent.putExtra("COBRADO", true);
			if (CTICKETPREVIEW != null)
				CTICKETPREVIEW.Destroy();
			CTICKETPREVIEW = null;
			if (CLINEASCOBRO != null)
				CLINEASCOBRO.Destroy();
			CLINEASCOBRO = null;
			setResult(2, callingIntent);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Sums getImporte over non-voided lines whose payment method type is P (tip). For example, a
	 * tip line of 2 and a cash line of 20 give 2.
	 */
	protected Float getTipValue() {
		Float V = 0f;
		if (TICKET!=null) {
			for(sdTicketPago TP : TICKET.GetPagosTicket()) 
			if (!pBasics.isEquals(TP.getEstado(), "D"))
				if (isPropina(TP.getMedioPago()))
				{
					V+=TP.getImporte();
				}
			}
		
		return V;
	}

	/**
	 * True when any non-voided tip line exists; AddLineaPago uses it to allow only one tip line.
	 */
	protected boolean isTipEntered() {
		boolean V = false;
		if (TICKET!=null) {
			for(sdTicketPago TP : TICKET.GetPagosTicket()) 
				if (!pBasics.isEquals(TP.getEstado(), "D"))
					if (isPropina(TP.getMedioPago()))
					{
						V = true;
					}
		}
		
		return V;
	}

	/**
	 * Shows the total as the header amount plus tips, and the paid amount as the non-voided,
	 * non-tip lines, both multiplied by currencyConversion. When paid is below the total, the
	 * orange pending amount is shown. Otherwise the green change amount is shown, recomputed from
	 * unconverted amounts and formatted with cMain.nFormat. For example, a total of 20 plus a tip
	 * of 2 with 25 paid shows 22 and a change of 3.
	 */
	private void ShowInfoTicket() {
		
		View LL_PENDIENTE;

		if (TICKET != null) {
			Log.v("pCobro", "ShowInfoTicket CALLED");
			float imp_Ticket = TICKET.GetCabecera().getImporte();
			if (imp_Ticket<=0) {
				if (ACTION_FRACCIONAR!=null) {
					ACTION_FRACCIONAR.setIsEnabled(false);
					if (ABAR!=null) {
						ABAR.UpdateMenu();
					}
				}
			} else {
				if (ACTION_FRACCIONAR!=null) {
					ACTION_FRACCIONAR.setIsEnabled(true);
					if (ABAR!=null) {
						ABAR.UpdateMenu();
					}
				}
			}

			// The Belgian engine disables splitting whatever the total, overriding the enable just
			// above.
			if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
				if (ACTION_FRACCIONAR != null) {
					ACTION_FRACCIONAR.setIsEnabled(false);
					if (ABAR != null) {
						ABAR.UpdateMenu();
					}
				}
			}

			// SUMAMOS POSIBLE PROPINA
			imp_Ticket+=getTipValue();
			
			imp_Ticket*=currencyConversion;
			val_importeTicket.setText(nFormat.format(imp_Ticket));

			float TT2 = 0f;
			for(sdTicketPago TP : TICKET.GetPagosTicket())
				if (!pBasics.isEquals(TP.getEstado(), "D"))
					if (!isPropina(TP.getMedioPago()))
					{
						TT2+=TP.getImporte();
					}	

			TT2*=currencyConversion;
			val_importeCobrado.setText(nFormat.format(TT2));
			
			
			if ((TT2 - imp_Ticket) < 0) {
				LL_PENDIENTE = findViewById(R.id.ll_totalpendiente);
				if (LL_PENDIENTE != null) {
					LL_PENDIENTE.setBackgroundResource(R.drawable.gridview_closedborder_3_orange);
				}
				lit_importePendiente.setText(R.string.Falta_por_Pagar_);
				lit_importePendiente.setTextColor(0xffbf360c);
				val_importePendiente.setTextColor(0xffbf360c);
				val_importePendiente.setText(nFormat.format(Math.abs(TT2 - imp_Ticket)));
			} else {
				LL_PENDIENTE = findViewById(R.id.ll_totalpendiente);
				if (LL_PENDIENTE != null) {
					LL_PENDIENTE.setBackgroundResource(R.drawable.gridview_closedborder_3_green);
				}
				lit_importePendiente.setText(R.string.Total_a_Devolver_);
				lit_importePendiente.setTextColor(0xff1b5e20);
				val_importePendiente.setTextColor(0xff1b5e20);
				float imp_Ticket1 = TICKET.GetCabecera().getImporte();

				// SUMAMOS POSIBLE PROPINA
				imp_Ticket1+=getTipValue();

				float TT1 = 0f;
				for(sdTicketPago TP : TICKET.GetPagosTicket())
					if (!pBasics.isEquals(TP.getEstado(), "D"))
						if (!isPropina(TP.getMedioPago()))
							TT1+=TP.getImporte();
				
				val_importePendiente.setText(cMain.nFormat.format(Math.abs(TT1 - imp_Ticket1)));
			}

			// Mirrors the totals on the customer display, when one is loaded.
			VFD_Preview();
		} else {
			LL_PENDIENTE = findViewById(R.id.ll_totalpendiente);
			if (LL_PENDIENTE != null) {
				LL_PENDIENTE.setBackgroundResource(R.drawable.gridview_closedborder_3_orange);
			}
			val_importeTicket.setText("");
			val_importeCobrado.setText("");
			val_importePendiente.setText("");
			lit_importePendiente.setText(R.string.Falta_por_Pagar_);
			lit_importePendiente.setTextColor(0xffbf360c);
			val_importePendiente.setTextColor(0xffbf360c);
			VFD_Clear();
		}
	}

	/**
	 * A payment method is a tip when cPersistMedios reports type P; AddLineaPago checks tips
	 * through cTicket.getTipoMedio instead.
	 */
	private boolean isPropina(String MEDIO) {
		return pBasics.isEquals(cPersistMedios.getTipo(MEDIO), "P");
	}
	
	/**
	 * Returns (total + tips) × conversion minus (non-tip paid) × conversion; a positive result is
	 * still owed and a negative one is overpaid. For example, a total of 20 with 25 paid and a
	 * conversion of 1 gives −5. A null ticket gives 0.
	 */
	private float getPendiente() {
		float TT = 0f;
		float PROP = 0f;
		if (TICKET == null) {
			return 0f;
		} else {
			for(sdTicketPago TP : TICKET.GetPagosTicket()) {
				if (!pBasics.isEquals(TP.getEstado(), "D")) {
					if (!isPropina(TP.getMedioPago()))
					{
						TT+=TP.getImporte();
					} else {
						PROP+=TP.getImporte();
					}						
				}
			}
			
			TT*=currencyConversion;
					
			float imp_Ticket = TICKET.GetCabecera().getImporte()+PROP;
			
			return (imp_Ticket*currencyConversion) - TT;
		}
	}

	/**
	 * Turns the selected payment method plus the keypad value into a payment line, by method type.
	 * An unknown method is ignored. A deferred method (A) needs a customer. Vouchers (V) are
	 * issued or redeemed, R multiplies a configured value, tips (P) have their own rules, and any
	 * other type adds the amount typed or the pending amount.
	 */
	private void AddLineaPago(String MEDIO) {

		// CONTROLAMOS SI SE HA SELECCIONADO EL MEDIO DE PAGO VALE
		String MPAGO = cPersistMedios.getTipo(MEDIO);

		if (MPAGO == null) {
			CBOTONERACOBRO.clearValue();
			return;
		}

		if (pBasics.isEquals(MPAGO, "A")) {
			if (!pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())) {
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No puede aplicar una forma de pago aplazada si no tiene un cliente asignado al ticket."));
				CBOTONERACOBRO.clearValue();
				return;
			}
		}

		// The raw keypad text is read as a voucher code; text that is not a number becomes 0.
		double LECTURA_VALOR = 0;
		try {
			LECTURA_VALOR = Double.valueOf(CBOTONERACOBRO.getValueAsString());
		} catch (Exception e1) {
			LECTURA_VALOR = 0;
		}

		// A voucher cannot settle an exactly paid ticket. When the ticket is overpaid, it offers
		// to finish the sale and issue a voucher for the excess, so a pending of −5 gives a
		// voucher of 5. When money is still owed, it redeems the voucher code typed in the keypad.
		if (pBasics.isEquals(MPAGO, "V")) {
			float PENDIENTE = getPendiente();

			// vale.
			if (PENDIENTE == 0) {
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_puede_utilizar_la_formade_pago_VALE_el_tickets_de_cobro_exacto_));
				CBOTONERACOBRO.clearValue();
				return;
			} else {
				// SI LA PENDIENTE ES NEGATIVA
				// TENGO QUE PREGUNTAR SI DESEA FINALIZAR EL TICKET E IMPRIMIRLO Y
				// EL QEURIMIENTO DEL VALE
				if (PENDIENTE < 0) {
					pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_finalizar_el_ticket__imprimirlo_y_generar_un_vale_de) + " " + nFormat.format(Math.abs(getPendiente())) + "?", context);
					if (PQ.Run()) {
						// FINALIZAR
						doFinalizar(CLINEASCOBRO.AddProductoVale(MEDIO, -PENDIENTE));
						CBOTONERACOBRO.clearValue();
						ShowInfoTicket();
						return;

					} else {
						CBOTONERACOBRO.clearValue();
						return;
					}
				} else if (PENDIENTE > 0) {
					// SI LA PENDIENTE ES POSITIVA
					if (LECTURA_VALOR == 0) {
						// PEDIR NÚMERO DE VALE
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Introduza_antes_el_codigo_del_vale_a_utilizar_));
						CBOTONERACOBRO.clearValue();
						return;
					} else {
						// The code is padded to ten digits and split into kind (1 digit), box (2)
						// and invoice (7). For example, 1020001234 gives kind 1, box 02 and
						// invoice 1234, while 12345 gives kind 0, box 00 and invoice 12345.
						DecimalFormat valeFormat10 = new DecimalFormat("0000000000", psCommon.siodroidDecimalFormatSymbols);
						DecimalFormat valeFormat7 = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);

						
						String LL = valeFormat10.format(LECTURA_VALOR);
		
						final String NKIND = LL.substring(0, 1);
						final String NCAJA = LL.substring(1, 3);
						final String NFACTURA = LL.substring(3);
						
		
						// LECTURA
						cDBTicket.cCommGetValeData VUD = new cDBTicket.cCommGetValeData();
						VUD.TRAINING = cMain.TRAINING;
						VUD.CAJA = NCAJA;
						try {
							VUD.CODIGO = Integer.valueOf(NFACTURA);
						} catch (Exception e) {
							VUD.CODIGO = 0;
						}
						VUD.TIPO = Integer.valueOf(NKIND);
		
						cDBTicket.cCommGetVale cVUD = new cDBTicket.cCommGetVale();
						// The lookup is asynchronous and the keypad is cleared straight after
						// execute. A voucher that is found is refused if a non-voided line already
						// carries the same reference; otherwise a line for the voucher's received
						// total is added.
						cVUD.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
							@Override
							public void onCompleted(syTickets.syResult resultado, sdTicketPago elemento) {
								final sdTicketPago TICKETVALELINEA = elemento;
								if (TICKETVALELINEA != null) {
									String VALEREF = NKIND + NCAJA + NFACTURA;
									for (sdTicketPago PREG : TICKET.GetPagosTicket())
										if (pBasics.isEquals(PREG.getVale(), VALEREF))
											if (!pBasics.isEquals(PREG.getEstado(), "D")) {
												pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Vale_ya_utilizado_));
												return;
											}
		
									CLINEASCOBRO.AddProductoUsoVale(MEDIO, TICKETVALELINEA.getTotalRecibido(), VALEREF);
									CBOTONERACOBRO.clearValue();
									ShowInfoTicket();
								} else {
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Vale_no_localizado_));
									CBOTONERACOBRO.clearValue();
									return;
								}
		
							}
						});
						cVUD.execute(VUD);
						CBOTONERACOBRO.clearValue();
						return;
					}
				}

			}
		}

		float LECTURA_VALOR_F = CBOTONERACOBRO.getValueAsFloat();

		// VALOR DE MEDIO DE PAGO NEGATIVO
		if (pBasics.isEquals(MPAGO, "R")) {
			if (LECTURA_VALOR_F == 0)
				LECTURA_VALOR_F = 1;
			LECTURA_VALOR_F = LECTURA_VALOR_F * cPersistMedios.getValor(MEDIO);
		} else {
			// SI NO APUNTAMOS LO QUE FALTA

			if (LECTURA_VALOR_F == 0)
				if (!pBasics.isEquals(MPAGO, "P"))
					LECTURA_VALOR_F = getPendiente();
		}
		
		// CONTROLAMOS SI ES PROPINA
		if (pBasics.isEquals(cTicket.getTipoMedio(MEDIO), "P")) {
			if (LECTURA_VALOR_F != 0) {

				if (isTipEntered()) {
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
					CBOTONERACOBRO.clearValue();
					return;
				}

				if (Math.abs(LECTURA_VALOR_F)>Math.abs(GetMaxReomendedTip(TICKET))) {

					if (!new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_TIP_REACHED"), context).Run()) {
						return;
					}
				}
				CLINEASCOBRO.AddProducto(MEDIO, LECTURA_VALOR_F, CURRENTDIVISA);
				CBOTONERACOBRO.clearValue();
				ShowInfoTicket();
				return;
			} else {
				if (LECTURA_VALOR_F == 0) {

					if (isTipEntered()) {
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
						CBOTONERACOBRO.clearValue();
						return;
					}

					if (getPendiente() < 0) {

						if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_aplicar_el_sobrante_de) + " " + nFormat.format(Math.abs(getPendiente())) + " " + cCommon.getLanguageString(R.string.a_propina__finalizar_el_ticket_e_imprimirlo_), context).Run()) {
							// Vamos a aplicar el sobrante a una propina y finalizar el ticket.
							if (Math.abs(getPendiente())>Math.abs(GetMaxReomendedTip(TICKET))) {

								if (!new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_TIP_REACHED"), context).Run()) {
									return;
								}
							}

							CLINEASCOBRO.AddProducto(MEDIO, -getPendiente(), CURRENTDIVISA);
							doFinalizar(null);
							CBOTONERACOBRO.clearValue();
							ShowInfoTicket();
							return;
						} else {
							CBOTONERACOBRO.clearValue();
							return;
						}

					} else {
						SetPropina();
						CBOTONERACOBRO.clearValue();
						return;
					}
				}
			}
		}

		// A zero amount adds no line; the keypad is cleared in either case.
		if (LECTURA_VALOR_F != 0)
			CLINEASCOBRO.AddProducto(MEDIO, LECTURA_VALOR_F, CURRENTDIVISA);
		CBOTONERACOBRO.clearValue();
	}

	/**
	 * Returns the rounded ticket total multiplied by TIPS_PORCENTAJEAVISO and divided by 100; a
	 * total of 47.6 with 15 gives 48 × 15 / 100 = 7.2. A missing or unreadable setting leaves
	 * 999999999.
	 */
	double GetMaxReomendedTip(sdTicket TA){
		double d = 999999999;

		double V = Math.round(TA.GetCabecera().getImporte());

		String MAXPOR = gsConfigData.GetConfig("CLNT","TIPS_PORCENTAJEAVISO");
		if (pBasics.isNotNullAndEmpty(MAXPOR)){
			try {
				double M = Double.valueOf(MAXPOR);
				d = V * M / 100;
			} catch (Exception e) {

			}
		}

		return d;
	}


	/**
	 * Non-null only while the DEVOLUIVA form is open; during that time the scanner and WAN
	 * handlers send their codes to it.
	 */
	cCobroDevoluiva cAMS00 = null;
	/**
	 * Currency code passed with every line added; an empty value means the configured base
	 * currency.
	 */
	String CURRENTDIVISA = "";
	/**
	 * Only DEVOLUIVA is handled. Button 0 with a value stores DEVOLUIVA_CUSTOMER and sets
	 * DEVOLUIVA_LINKED to N. An empty value, or any other button, asks before deleting an existing
	 * assignment. The form reference is then cleared.
	 */
	private void AddOtherAction(String ACTION) {
		if (pBasics.isEquals("DEVOLUIVA", ACTION)) {
			cAMS00 = new cCobroDevoluiva(context, context);

			if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
				cAMS00.CodigoActual = TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();

			cAMS00.setCardCaption(cCommon.getLanguageString(R.string.devoluiva_customer));
			cAMS00.setCardKind(pEnum.CardKind.Unbound);
			cAMS00.setCardParent(context);
			cAMS00.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {

					if (ButtonId == 0) {
						// SI ACEPTA
						if (pBasics.isNotNullAndEmpty(cAMS00.GetCurrentValue())) {
							TICKET.SetInfoExtraTicket("DEVOLUIVA_CUSTOMER", cAMS00.GetCurrentValue());
							TICKET.SetInfoExtraTicket("DEVOLUIVA_LINKED", "N");
							CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
						} else {
							if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), context, new pQuestion.OnDialogResult()
								{
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado)
									{
										if (resultado == pQuestion.DialogResult.OK)
										{
											TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
											TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
											CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
										}
									}
								});

						}
					} else {
						// SI DESEA QUITARLO

						if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null)
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), context, new pQuestion.OnDialogResult()
							{
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado)
								{
									if (resultado == pQuestion.DialogResult.OK)
									{
										TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
										TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
										CLINEASCOBRO.GetAdapter().notifyDataSetChanged();
									}
								}
							});
					}
					cAMS00 = null;
					return true;
				}
			});
			cAMS00.CreateLayout("main");
		}
	}
	
	@SuppressLint("NewApi")
	private void DivisaAction() {
		spinDivisa.performClick();
	}

	/**
	 * Reads the keypad as a number of diners. A positive count shows and stores each person's
	 * share of the total plus tips, so 60 shared by 4 gives 15. Zero or less hides the panel and
	 * stores 0. The keypad is cleared in both cases.
	 */
	private void DividirTicket() {
		float LECTURA_VALOR = CBOTONERACOBRO.getValueAsFloat();
		if (LECTURA_VALOR>0) {
			findViewById(R.id.cobro_lydividir).setVisibility(View.VISIBLE);
			val_dividirTicket.setText(cCommon.getLanguageString(R.string.El_importe_a_pagar_por_cada_uno_de_los) + " " + new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols).format(LECTURA_VALOR) + " " + cCommon.getLanguageString(R.string.comensales_es_) + " " + cMain.nFormat.format((TICKET.GetCabecera().getImporte()+getTipValue())/LECTURA_VALOR));
			if (TICKET!=null)
				if (TICKET.GetCabecera()!=null) {
					TICKET.GetCabecera().setDividirEntre(LECTURA_VALOR);
					TICKET.GetCabecera().setTotalDividir((TICKET.GetCabecera().getImporte()+getTipValue())/LECTURA_VALOR);
				}
		} else {
			findViewById(R.id.cobro_lydividir).setVisibility(View.GONE);
			val_dividirTicket.setText("");
			if (TICKET!=null)
				if (TICKET.GetCabecera()!=null) {
					TICKET.GetCabecera().setDividirEntre(0f);
					TICKET.GetCabecera().setTotalDividir(0f);
				}
		}

		CBOTONERACOBRO.clearValue();
	}

	/**
	 * CURRENTDIVISA keeps the argument as given. An empty code falls back to CLNT DIVISA. With no
	 * code, or no matching tm_Divisas row, the locale currency is used with the symbol on the
	 * right and a conversion of 1. A row with Decimales 2, Derecha N and Simbolo $ gives
	 * '$'#,###,##0.00.
	 */
	protected void UseDivisa(String DIVISA) {
		CURRENTDIVISA = DIVISA;
		if (!pBasics.isNotNullAndEmpty(DIVISA))
			DIVISA = gsConfigData.GetConfig("CLNT", "DIVISA");

		String DIVISA1 = gsConfigData.GetConfig("CLNT", "DIVISA");
		
		if (!pBasics.isNotNullAndEmpty(DIVISA)) {
			switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
			case 0:
				currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
				break;
			case 1:
				currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
				break;
			case 2:
				currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
				break;
			case 3:
				currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
				break;
			default:
				currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
				break;
			}
			currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
			currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			currencyDerecha = true;
			currencyConversion = 1;
		} else {
			gsGenericDataSource dDivisa = new gsGenericDataSource(null);
			dDivisa.setConnectionId("main");
			// Single quotes in the code are doubled so that the code fits inside the SQL string
			// literal.
			dDivisa.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + DIVISA.replace("'", "''") + "'");
			dDivisa.ActivateDataConnection(false);
			
			if (dDivisa.GetCursor().getCursor().getCount() > 0) {
				dDivisa.GetCursor().moveToFirst();
				if (pBasics.isEquals(dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {
					// Decimal counts from 0 to 3 get matching patterns; any other count falls back
					// to two decimals.
					switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {
					case 0:
						currencyFormat = "#,###,##0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
						break;
					case 1:
						currencyFormat = "#,###,##0.0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
						break;
					case 2:
						currencyFormat = "#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
						break;
					case 3:
						currencyFormat = "#,###,##0.000'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
						break;
					default:
						currencyFormat = "#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
						break;
					}
					currencyDerecha = true;
				} else {
					switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {
					case 0:
						currencyFormat = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
						break;
					case 1:
						currencyFormat = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
						break;
					case 2:
						currencyFormat = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
						break;
					case 3:
						currencyFormat = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
						break;
					default:
						currencyFormat = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
						break;
					}
					currencyDerecha = false;
				}
				currencySymbol = dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"));
				currencyConversion = dDivisa.GetCursor().getCursor().getFloat(dDivisa.GetCursor().getCursor().getColumnIndex("Conversion"));
			} else {
				switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
				case 0:
					currencyFormat = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 1:
					currencyFormat = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 2:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				case 3:
					currencyFormat = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				default:
					currencyFormat = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
					break;
				}
				currencyDecimals = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
				currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
				currencyDerecha = true;
				currencyConversion = 1;
			}
			dDivisa.CloseDataConnection();
			dDivisa.Destroy();
		}

		// The configured base currency always displays unconverted, whatever its row says.
		if (pBasics.isEquals(DIVISA, DIVISA1))
			currencyConversion = 1;

		InitializeConverters(currencyFormat, currencyDecimals, currencySymbol, currencyDerecha);
	}

	/**
	 * Quoted text in a DecimalFormat pattern is printed literally, which places the currency
	 * symbol; grouping and decimal separators come from psCommon.siodroidDecimalFormatSymbols.
	 */
	private void InitializeConverters(String currency, int decimals, String symbol, boolean derecha) {
		dFormat = new DecimalFormat("000000", psCommon.siodroidDecimalFormatSymbols);
		uFormat = new DecimalFormat("0.000", psCommon.siodroidDecimalFormatSymbols);
		
		notCurrecyFormat  = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);

		value_0dec = new DecimalFormat("#,##0", psCommon.siodroidDecimalFormatSymbols);
		value_1dec = new DecimalFormat("#,##0.0", psCommon.siodroidDecimalFormatSymbols);
		value_2dec = new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols);
		value_3dec = new DecimalFormat("#,##0.000", psCommon.siodroidDecimalFormatSymbols);
		
		nFormat = new DecimalFormat(currency, psCommon.siodroidDecimalFormatSymbols);
		currencyDecimals = decimals;
		currencyFormat = currency;
		currencySymbol = symbol;
		currencyDerecha = derecha;
	}
	
	/**
	 * Serves the three fixed pages in LL. Each page is added to the pager when instantiated and
	 * removed when destroyed, and saveState returns null, so no pager state is restored.
	 */
	private class sliderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return LL.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			LinearLayout theObject = LL[position];

			((ViewPager) collection).addView(theObject, 0);
			return theObject;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (LinearLayout) object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	/**
	 * Page 2 is the preview, so the ticket is drawn only while that page is selected; other pages
	 * clear the preview by passing null.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {

			focusedPage = position;
			if (position == 2) {
				try {
					CTICKETPREVIEW.ShowTicket(TICKET, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					CTICKETPREVIEW.ShowTicket(null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	private int focusedPage = 0;
	/**
	 * Slider pages, filled in SetScreenView on smaller screens: index 0 keypad, 1 payment lines, 2
	 * preview.
	 */
	LinearLayout[] LL = new LinearLayout[3];
}
