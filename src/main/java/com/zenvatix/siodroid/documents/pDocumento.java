/*
 * Runs the screen that edits one stored document of class PP, PC, AC, AV or IN, with a product
 * catalogue, a document view (cDocumentoVista) and a keyboard panel chosen by class, laid out side
 * by side on large screens or as two ViewPager pages plus a keyboard on smaller ones. onCreate
 * builds the views through SetScreenView, then asks the document view to create or load the
 * document. onDocumentoReaded later sets DOCUMENTO and LOADED, and most input handlers wait for
 * LOADED. Typed codes, barcodes, card reads and catalogue taps all reach AddProductoGeneric, and
 * the document callbacks run ReconcileProducts. Closing paths save or delete asynchronously, then
 * call setResult and finish.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.components.cBotoneraDocumento;
import com.zenvatix.siodroid.components.cBotoneraDocumentoAC;
import com.zenvatix.siodroid.components.cBotoneraDocumentoIN;
import com.zenvatix.siodroid.components.cBotoneraDocumentoPC;
import com.zenvatix.siodroid.components.cBotoneraDocumentoPP;
import com.zenvatix.siodroid.components.cDocumentoProductos;
import com.zenvatix.siodroid.components.cDocumentoProductosAdapterItem;
import com.zenvatix.siodroid.components.cDocumentoVista;
import com.zenvatix.siodroid.components.dDocumentoProductoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDocumento;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistDocFamilias;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.pMantenimientosLauncher;
import com.zenvatix.siodroid.pMantenimientosSelector;
import com.zenvatix.siodroid.reports.aListadoFramework;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pDocumento extends cSiodroidActivity{
    public static final String TAG = "Documento";
    
    static Integer ACTIVITY_CREATE = 0;

    private static final int MAX_AVAILABLE = 1;

    private cBotoneraDocumento cMV;
	private Context context;
	private String CLASE;
    /**
     * Document number from the "CODIGO" extra: -1 asks for a new document, any other value is
     * loaded by class and number, and 0 is what a missing extra yields.
     */
    private Integer CODIGO;
    /**
     * With CODIGO -1, true makes onCreate create the document at once behind the busy indicator;
     * false only pre-creates it and marks the screen LOADED immediately.
     */
    private Boolean AUTOCREATE = false;
    /**
     * Name of the keyboard region to show when the keyboard is built; onPause stores the current
     * region here, and an empty value makes onResume fall back to cMV.getDefaultKeyboard().
     */
    private String LAST_KEYBOARD_STATE = "";
    /**
     * Last family chosen in the catalogue, written by both onFamiliaSelect handlers.
     */
    private String FAMILIA = "";
    /**
     * Gate for user input: catalogue taps, keyboard Save/Descartar/Enter, toolbar actions and
     * scanner/card reads are ignored while false; it is set true by onDocumentoReaded or by the
     * not-found paths that give control back to the user.
     */
    private boolean LOADED = false;
    /**
     * Set true when CerrarPantalla_Internal starts a save and reset to false on every onPause.
     */
    protected boolean SAVED = false;

    /**
     * Current tariff code and name, copied from the document view's onTarifaChanged callback;
     * CrearNuevoDocumento writes them into a new header and the template/generation actions price
     * articles with TARIFA.
     */
    protected String TARIFA;
    protected String TARIFA_NOMBRE;
    protected String ANALITICA = "";
    protected boolean TODOS = false;

    private cDocumentoVista CDOCUMENTO;
    private sdDocumento DOCUMENTO;

    private dDocumentoProductoLinea LPRODUCTO;
    private cDocumentoProductos CPRODUCTOS;

    gsActionBar BBAR;
    gsActionBar BBARPRINT;
    
    CirclePageIndicator indicator;
    
    /**
     * True once onResume's delayed runnable has built the keyboard; it stops later resumes from
     * building it again and lets OLCL refresh it on resize. onDestroy resets it.
     */
    boolean ISKEYBOARDVISIBLE = false;
    sliderPagerAdapter vPageAdapter;
    cCustomViewPager vPager;
    LinearLayout keyboardView;
    LinearLayout rootView;
    LinearLayout mCabecera;
    RelativeLayout MAINLAYOUT;
    
    Object SYNCSETSEMAPHORE = new Object();
    boolean ISPAYTRANSMIITING = false;
    
	/**
	 * Result intent handed to setResult by every closing path; it carries CLASE (or CAJA), CODIGO
	 * and LASTACTION extras for the calling screen.
	 */
	protected Intent callingIntent;

	private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
            
    
    // Refreshes the keyboard page when the main layout changes size while the keyboard is shown
    View.OnLayoutChangeListener OLCL = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Skips layouts whose four edges are all zero and layouts whose bounds did not change,
			// so only a real resize re-applies the current keyboard region; the 500 ms delay lets
			// the new layout settle before cMV.setPage redraws the page.
			if (left != 0 || top != 0 || right != 0 || bottom!=0){
				if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom){
					if (ISKEYBOARDVISIBLE){
	            		MAINLAYOUT.postDelayed(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						try{
	    							Log.d("OLCL", "Refreshing KEYBOARD");
	    							cMV.setPage(cMV.getRegionActual());
	    						}catch(Exception E){
	    							E.printStackTrace();
	    						}
	    					}
	    				}, 500);
	            	}    					
				}
			}
		}
	};
	
    /**
     * Reads the intent extras, sets title and help by class, builds the screen and then starts
     * creating or loading the document. If SetScreenView fails the activity closes at once through
     * ForceCerrarPantalla with LASTACTION "LOCK". The demo-expiry callback is registered before
     * CheckExpireDemo is called, so its result can be handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "pDocumento: onCreate()");
        super.onCreate(savedInstanceState);
        
		context = this;
		
		CLASE = this.getIntent().getStringExtra("CLASE");
        CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
        AUTOCREATE = this.getIntent().getBooleanExtra("AUTOCREATE", false);
        
        this.LAST_KEYBOARD_STATE = "";

		// PP, PC, AC and IN get both a title and a help section; AV only gets a title, and any
		// other class keeps the inherited help text and title.
		if (pBasics.isEquals("PP", CLASE)) {
			this.sHelpCaption = "AYUDA_DOCUMENTOS";
			this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido);
            SetTitle(R.string.PROPUESTA_DE_PEDIDO);
		}

		if (pBasics.isEquals("PC", CLASE)) {
			this.sHelpCaption = "AYUDA_DOCUMENTOS";
			this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra);
            SetTitle(R.string.PEDIDO_DE_COMPRA);
		}
		
		if (pBasics.isEquals("AC", CLASE)) {
			this.sHelpCaption = "AYUDA_DOCUMENTOS";
			this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra);
            SetTitle(R.string.ALBARAN_DE_COMPRA);
		}

		if (pBasics.isEquals("AV", CLASE))
            SetTitle(R.string.ALBARAN_DE_VENTA);
		
		if (pBasics.isEquals("IN", CLASE)) {
			this.sHelpCaption = "AYUDA_DOCUMENTOS";
			this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario);
            SetTitle(R.string.INVENTARIO);
		}
        
        // The catalogue is first filled without an analytic (null, not "all"); once the loaded
        // document reports its supplier or customer, onDocumentoReaded or onAnaliticaChanged
        // initializes it again with that value.
        cPersistDocFamilias.Initialize(CLASE, null, false);
        
        if (!SetScreenView()){
			ForceCerrarPantalla();
		}else{
	        LOADED = false;
	        
	        // New document: with AUTOCREATE the busy indicator is raised here and is removed by
	        // onDocumentoReaded once CreateNewDocumento reports the result; without it the
	        // document is only pre-created, and input is allowed straight away.
	        if (CODIGO == -1){
	        	if (AUTOCREATE){
	        		// IOB is shown only if no busy dialog is already up; IOBOBJECT serializes this
	        		// check against the dismiss in onDocumentoReaded and the closing methods.
	        		synchronized (IOBOBJECT){
		        		if (IOB==null){
		        			IOB = inoutBusy.show(this, true);
		        		};
		        	};

	        		CDOCUMENTO.CreateNewDocumento(CLASE);
	        	}else{
	        		CDOCUMENTO.PreCreateNewDocumento(CLASE);
	            	LOADED = true;
	        	}

				// On small screens page 1 of the pager is the product catalogue, so a new document
				// opens on the products rather than on the empty ticket page.
				if (!pBasics.isPlus8Inch() && vPager != null)
	        		vPager.setCurrentItem(1);
	        }else{
	        	// Existing document: it is loaded by class and number, or redisplayed from the
	        	// object already held; both calls leave the busy indicator up until
	        	// onDocumentoReaded runs.
	        	if (DOCUMENTO == null){
	        		Log.d(TAG, "Documento = null");
	        		synchronized (IOBOBJECT){
		        		if (IOB==null){
		        			IOB = inoutBusy.show(this, true);
		        		};
		        	};
	        		CDOCUMENTO.ShowDocumento(CLASE, CODIGO);
	        	}else{
	        		Log.d(TAG, "Documento != null");
	        		synchronized (IOBOBJECT){
		        		if (IOB==null){
		        			IOB = inoutBusy.show(this, true);
		        		};
		        	};
	        		CDOCUMENTO.ShowDocumento(DOCUMENTO);
	        	}        		
	        }
	        
	        SetActionBar();

			// The callback removes itself before acting. A false result asks whether to enter the
			// licence now: OK opens the licence page with request code 32, handled in
			// onActivityResult, and any other answer ends the process.
			cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
				@Override
				public void ExpiredDemoChecked(boolean resultado) {
					cCommon.removeOnCheckExpiredDemoCallback();
					if (!resultado) {
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__), context, new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult resultado) {
								if (resultado == pQuestion.DialogResult.OK) {
									Intent pML = new Intent(context, pMantenimientosLauncher.class);
									Bundle b = new Bundle();

									pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
									startActivityForResult(pML, 32);
								} else {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
						});
					}
				}
			});

			cCommon.CheckExpireDemo(this, false);
		}
    }
    
    /**
     * The keyboard panel is built after a 500 ms delay, once per activity instance, because the
     * hosting views must be laid out first. The layout listener is added then, so later size
     * changes refresh the visible keyboard page.
     */
    @Override
	public void onResume()
	{
		super.onResume();

		// The barcode scanner is opened on each resume and closed in onPause, so scans only reach
		// ExternalBarcodeReaded while the screen is in front.
		OpenDevices();

		if (!ISKEYBOARDVISIBLE){
			MAINLAYOUT.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try{
						String NEW_KEYBOARD_STATE = "";
						
						if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE))
							NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
						else
							NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();

						// Large screens host the keyboard in venta_lyactions next to the ticket;
						// small screens put it in keyboardView under the pager. In both cases the
						// document view is given the new panel through setBotonera.
						if (pBasics.isPlus8Inch()){
							cMV.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyactions), pDocumento.this, NEW_KEYBOARD_STATE, (LinearLayout)findViewById(R.id.venta_lyticket));
							LAST_KEYBOARD_STATE = NEW_KEYBOARD_STATE;
							if (CDOCUMENTO != null)
								CDOCUMENTO.setBotonera(cMV);
						}else{
							cMV.CreateVisualComponent(keyboardView, pDocumento.this, NEW_KEYBOARD_STATE, vPager);
							LAST_KEYBOARD_STATE = NEW_KEYBOARD_STATE;
							if (CDOCUMENTO != null)
								CDOCUMENTO.setBotonera(cMV);
						}
					}catch(Exception E){
						E.printStackTrace();
					}
						
					// Set even when building the keyboard threw, so a failed build is not retried
					// on the next resume.
					ISKEYBOARDVISIBLE = true;
				}
			}, 500);

			// Removing before adding keeps OLCL registered once even if this branch runs again.
			MAINLAYOUT.removeOnLayoutChangeListener(OLCL);
			MAINLAYOUT.addOnLayoutChangeListener(OLCL);
		}
	}
    
    @Override
	public void onPause() {
    	// Remembers the visible keyboard region so that a rebuilt keyboard reopens on the same
    	// page instead of the default.
    	if (cMV != null)
    		LAST_KEYBOARD_STATE = cMV.getRegionActual();

		CloseDevices();
    	
     	Log.d(TAG, "pDocumento: onPause() isFinishing is " + this.isFinishing());

     	SAVED = false;
		super.onPause();
	}
    
    @Override
	public void onStop() { 
     	Log.d(TAG, "pDocumento: onStop() isFinishing is " + this.isFinishing());
		super.onStop();
	}
    
    @Override
	public void onRestart() {
     	Log.d(TAG, "pDocumento: onRestart() isFinishing is " + this.isFinishing());
		super.onRestart();
	}
    
    @Override
    public void onDestroy() {
    	Log.d(TAG, "pDocumento: onDestroy() isFinishing is " + this.isFinishing());

		this.ISKEYBOARDVISIBLE = false;
		super.onDestroy();
    }

	/**
	 * Clears any toast and logs the character code of the key; the Back key runs the discard flow
	 * and is reported as handled, and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean THEKEY = false;
		
		cCommon.ClearSIOTOAST();
        
        char x = (char)event.getUnicodeChar();
        Integer charCode = Integer.valueOf(x);
        Log.d("pDocumento", "Carácter SCANNER leido: " + charCode);
    	    	
		if (keyCode == KeyEvent.KEYCODE_BACK){
			DescartarDocumento();
			THEKEY = true;
		}else{
			THEKEY = super.onKeyDown(keyCode, event);
		}

		return THEKEY;
	}

	/**
	 * Every event except the menu key is consumed here (returns true) without reaching the base
	 * dispatcher, and only ACTION_UP events are acted on. This lets a keyboard-style scanner type
	 * into the panel: each printable character is appended to the panel value and Enter runs the
	 * panel's Enter handler through SimulateKeyPress.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean THEKEY = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			THEKEY = super.dispatchKeyEvent(event);
		}else{
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
					DescartarDocumento();
                }else if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                	Log.d("pDocumento", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");

                	cMV.SimulateKeyPress("Enter");
                }else{
                    // Printable characters (e.g. from a keyboard-wedge scanner) are appended to the keyboard value
                    char unicodeChar = (char) event.getUnicodeChar();

                    // Only characters above carriage return pass, and four specific key codes are
                    // excluded; for example a scan of "841" followed by Enter appends '8', '4' and
                    // '1', leaving "841" in the panel, then submits it like the on-screen Enter
                    // key.
                    if (unicodeChar >'\r' && unicodeChar !='\n' && unicodeChar !='\r' && event.getKeyCode()!=59 && event.getKeyCode()!=60 && event.getKeyCode()!=113 && event.getKeyCode()!=114){                   	
                        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCtrlPressed() && unicodeChar !=0) {
                            cMV.setValue(cMV.getValueAsString() + unicodeChar);
                        }
                    }
                }
            }
		}
		
		return THEKEY;
	}
	/**
	 * Handles a code from the scanner or the camera, but only when LOADED; the work is posted to
	 * the main layout so it runs on the UI thread whatever thread the device callback used.
	 */
	public void ExternalBarcodeReaded(final String barcode){
		if (this.LOADED)
			this.MAINLAYOUT.post(new Runnable() {

				@Override
				public void run() {
					// When descomponeCodigoBarras reports a valid composite code, its article
					// code, its optional units (default 1) and its optional price are used; a null
					// price leaves the price to the document view.
					cTicket.CBARPORPESOINFO CC = cTicket.descomponeCodigoBarras(barcode);

					if (CC.isValid){
						Float unidades = 1f;
						if (CC.unidades != null)
							unidades = CC.unidades;

						try{
							ContentValues CV = cTicket.GetArticuloByCodigo(CC.codigo);
							if (CV != null){
								// The panel is cleared only once the article exists; if the
								// document is not yet created, LOADED drops and the busy indicator
								// is raised, and onDocumentoReaded restores both.
								KB_Clear();

								if (DOCUMENTO == null){
									LOADED = false;
									synchronized (IOBOBJECT){
										if (IOB==null){
											IOB = inoutBusy.show(pDocumento.this, true);
										};
									};
								}

								if (CC.precio == null){
									CDOCUMENTO.AddProductoGeneric(CC.codigo, unidades, null, null, null, cPersistDocArticulos.generateArticulo(CC.codigo,CLASE));
									return;
								}else{
									CDOCUMENTO.AddProductoGeneric(CC.codigo, unidades, null, null, CC.precio, cPersistDocArticulos.generateArticulo(CC.codigo,CLASE));
									return;
								}

							}
						}catch(Exception E){
							// A lookup failure shows the error with its stack trace, then gives
							// input back to the user and empties the panel.
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
							LOADED = true;
							KB_Clear();
							return;
						}

						// Reached when the composite code's article does not exist; the modal
						// question only informs, and its answer is ignored.
						pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
						if (PQ.Run()){}

						LOADED = true;
						KB_Clear();
					}else{
						// A code that is not composite is looked up as a plain barcode and added
						// through AddProducto, so any units or price typed in the panel apply to
						// it.
						ContentValues CV = cTicket.GetArticuloByCodigoBarras(barcode);
						if (CV != null){
							AddProducto(CV.getAsString("Codigo"), cPersistDocArticulos.generateArticulo(CV.getAsString("Codigo"),CLASE));
							return;
						}

						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
					}
				}
			});
	}

	/**
	 * Scanner device loaded by OpenDevices; null when none is configured, in which case both
	 * OpenDevices and CloseDevices do nothing.
	 */
	gsDeviceSCN DeviceSCN = null;

	/**
	 * Wires the scanner's serial callback to ExternalBarcodeReaded before starting it
	 * asynchronously, so no code read after start-up is missed.
	 */
	public void OpenDevices(){
        DeviceSCN = dDevices.LoadDeviceSCN();
		if (DeviceSCN != null){
			DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
				@Override
				public void onSerialReceived(String CADENA) {
					ExternalBarcodeReaded(CADENA);	
				}
			});
			DeviceSCN.InitAsync();
		}
	}
	
	public void CloseDevices(){
		if (DeviceSCN != null){
			DeviceSCN.CloseAsync();
		}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Builds the whole screen and returns false only when the layout lacks views the large-screen
	 * layout needs or the small-screen catalogue cannot be built; onCreate then closes the
	 * activity. Both branches create CDOCUMENTO and CPRODUCTOS with matching listeners, and
	 * CreateVisualComponents must run before SetDocumentoActions because the keyboard listener
	 * refers to CDOCUMENTO and CPRODUCTOS.
	 */
	private boolean SetScreenView(){	
		if (!pBasics.IsFullSize()){
			setContentView(R.layout.ventasimple);
		}else{
			setContentView(R.layout.venta);
		}
		
		int orientation= cMain.context.getResources().getConfiguration().orientation;
	
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		wm.getDefaultDisplay();
		
		if (!pBasics.IsFullSize()){
			MAINLAYOUT =  ((RelativeLayout) findViewById(R.layout.venta));	
		}else{	
			MAINLAYOUT =  ((RelativeLayout) findViewById(R.layout.venta));
		}
		
		mCabecera = (LinearLayout)findViewById(R.id.venta_cabecera);
		MountCabecera(context,mCabecera);

		// Large screens show catalogue, ticket and keyboard side by side; smaller screens use the
		// pager branch below.
		if (pBasics.isPlus8Inch()) {

			boolean isMaxi = false;
			if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDDOCKEYSIZE"),"S"))
				isMaxi = true;
			
			// A large-screen device with a layout lacking the catalogue or right-hand panel gets
			// an "incorrect resolution" message and the screen is not built.
			if (findViewById(R.id.venta_lyarticulos) == null || findViewById(R.id.venta_lyopticket) == null){
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
			
				return false;
			};
			
			// With the large-key option ("KEYBOARDDOCKEYSIZE" = "S") the left panel and the
			// ticket/keyboard panel share the width 6:4 through their layout weights.
			if (isMaxi){
				LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)((RelativeLayout)findViewById(R.id.venta_lyleft)).getLayoutParams();
				LP.weight = 6f;

				LP = (LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.venta_lyopticket)).getLayoutParams();
				LP.weight = 4f;
			}
			
			
			CPRODUCTOS = new cDocumentoProductos(context);
			CPRODUCTOS.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyarticulos), this);
			
			CPRODUCTOS.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {
				
				@Override
				public void onFamiliaSelect(String familia) {
					cCommon.ClearSIOTOAST();
					
					FAMILIA = familia;
				}
				
				@Override
				public void onArticuloSelect(String articulo, cPersistDocArticulos.cArticulo ARTICULO) {
					cCommon.ClearSIOTOAST();

					// Catalogue taps are ignored until the document is loaded, so an article
					// cannot be added to a document that is still being created.
					if (LOADED){
						AddProducto(articulo, ARTICULO);
					}
				}

				@Override
				public void onArticuloLongSelect(cDocumentoProductosAdapterItem elemento, cPersistDocArticulos.cArticulo ARTICULO) {
					cCommon.ClearSIOTOAST();
					
					if (LOADED){
						if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market){
							ShowLongClickPopup(elemento, ARTICULO);
						}
					}
				}
			});
			
			
			// Opens the first family of the catalogue initialized in onCreate, so products show
			// before the document finishes loading.
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());

			
			// ReadOnly is false so lines can be edited; the view draws into venta_lyticket.
			CDOCUMENTO = new cDocumentoVista(context, CLASE);
	    	CDOCUMENTO.ReadOnly = false;
			CDOCUMENTO.CreateVisualComponent((LinearLayout)findViewById(R.id.venta_lyticket));
			
			CDOCUMENTO.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {
				
				@Override
				public void onDocumentoSaved() {
					
				}
				
				// Called when the document view finishes creating or loading. It always dismisses
				// the busy indicator; a null document closes the screen with "LOCK", otherwise the
				// document is kept and input is enabled.
				@Override
				public void onDocumentoReaded(sdDocumento elemento) {
					synchronized (IOBOBJECT){
						inoutBusy.destroy(IOB);
						IOB = null;
					};

					if (elemento == null){
						ForceCerrarPantalla();
						return;
					}else{
						DOCUMENTO = elemento;
						LOADED = true;
					}



					// A document with no supplier or customer opens the matching picker (nothing
					// for IN and PP); otherwise the catalogue is re-initialized for that analytic
					// and reopened on its first family.
					if (!pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica())){
						AnaliticaButtonClick();
					}else{
						ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
						cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
						CPRODUCTOS.RefreshView();
						CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
					}
					
					// Runs after the analytic step so the in-use marks are set on the catalogue
					// articles as they are after the re-initialization.
					ReconcileProducts();
				}
				
				@Override
				public void onDocumentoChanged(sdDocumento elemento) {
					ReconcileProducts();
				}
				
				@Override
				public void onLineAdded(sdDocumento elemento) {
					ReconcileProducts();
				}

				// Applies the panel value to the tapped line and returns true when it was used,
				// which tells the document view the tap was handled; with an empty panel it
				// returns false. Every branch that handles the value also clears the panel, and
				// all edits go between Freeze and UnFreeze.
				@Override
				public boolean onLineClicked(sdDocumentoLinea elemento) {
					cCommon.ClearSIOTOAST();
					
					boolean THEKEY = false;
					
					if (!KB_IsEmpty()){
						// A value containing "%" is a line discount; it needs the discount
						// permission and must lie between 0 and 100, e.g. "15%" sets 15 while
						// "150%" shows "discount not allowed".
						if (KB_IsPercent()){
		    				if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
								KB_Clear();
		    					THEKEY = true;
		    				}else{
		    					if (KB_GetPercent() < 0 || KB_GetPercent() > 100){
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
									KB_Clear();
			    					THEKEY = true;
		    					}else{
									elemento.Freeze();
									elemento.setPorcentajeDescuento(KB_GetPercent());
									elemento.UnFreeze();
									KB_Clear();
			    					THEKEY = true;
		    					}
		    				}
						}else{
							// A "units*" value changes the line's units if the user may modify
							// lines; zero units ("0*") marks the line with state "D" instead of
							// changing its quantity.
							if (KB_IsUnits()){
			    				if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
								}else{
									if (KB_GetUnits() == 0){
										elemento.Freeze();
										elemento.setEstado("D");
										elemento.UnFreeze();
									}else{
										// Unless PLUS_MINUS is enabled, new line values must keep
										// the document's sign: a document totalling 50 rejects
										// "-2*" on a line priced 10 because -2 × 10 = -20, and the
										// handler returns at once without clearing the panel.
										if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")){
											if (DOCUMENTO.GetCabecera().getImporte() > 0 && KB_GetUnits()*elemento.getImporteArticulo() < 0){
												cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);		
												return true;
											}
											if (DOCUMENTO.GetCabecera().getImporte() < 0 && KB_GetUnits()*elemento.getImporteArticulo() > 0){
												cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);		
												return true;
											}
										}

	    								// Reducing the units keeps the removed quantity as a discarded duplicate line
	    								if (KB_GetUnits() < elemento.getUnidades()){
	    									// Example: the line has 5 units and the panel holds
	    									// "3*": tNew copies the line, gets state "D" and 5 - 3
	    									// = 2 units, is appended without a creation notice and
	    									// numbered with the new line count, and the original
	    									// line is then set to 3 units.
	    									sdDocumentoLinea tNew = new sdDocumentoLinea();
							    			
	    									tNew.Freeze();
	    									
	    									cDocumento.DuplicateLinea(elemento, tNew);
											tNew.setEstado("D");
	                        				tNew.setUnidades(elemento.getUnidades() - KB_GetUnits());
							    		
	    									tNew.Freeze();
	    									
							    			DOCUMENTO.AddDocumentoLineaNoNotifyCreation(tNew);
							    			tNew.setLinea(DOCUMENTO.GetLineasDocumento().size());
							    			tNew.setEstado("D");
							    			
		    								tNew.UnFreezeNoMessage();
	    								}
										
	        							elemento.Freeze();
	        							elemento.setUnidades(KB_GetUnits());
	        							elemento.UnFreeze();
									}
			    				}
							}
													
							// A price part (e.g. "3*2.5", or plain "2.5") replaces the line's unit
							// price only when CanChangePrice allows it for that article; this runs
							// after the units branch, so "3*2.5" changes both.
							if (KB_IsPrice() && CDOCUMENTO.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistDocArticulos.generateArticulo(elemento.getCodigoArticulo(),CLASE))){
								elemento.Freeze();
								
								// With a tax-included tariff the typed price is stored as is;
								// otherwise it is converted through getImporteConImpuestos, using
								// the article's UnidadValor, so the line always holds a
								// tax-inclusive price.
								if (cCacheTarifa.GetTarifaIVAINCLUIDO(DOCUMENTO.GetCabecera().getTarifa())){
    								elemento.setImporteArticulo(KB_GetPrice());
	    						}else{
									ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());									
									elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(), DOCUMENTO.GetCabecera().getTarifa(), KB_GetPrice(), "1", elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
	    						}
								
								elemento.UnFreeze();
							}
							
							KB_Clear();
	    					THEKEY = true;
						}
					}

					return THEKEY;
				}
				
				// Tapping the document header switches the keyboard to its "header" page and
				// reports the tap as handled.
				@Override
				public boolean onCabeceraClicked() {
					if (cMV != null)
						cMV.setPage("header");
					
					return true;
				}
			});
			
			// Tariff changes only update the fields used for new headers and pricing; analytic
			// changes also re-filter the catalogue and reopen its first family.
			CDOCUMENTO.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
				
				@Override
				public void onTarifaChanged(String tarifacodigo, String tarifanombre) {
					TARIFA = tarifacodigo;
					TARIFA_NOMBRE = tarifanombre;
				}
				
				@Override
				public void onAnaliticaChanged(String analitica) {
					ANALITICA = analitica;

					cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
					CPRODUCTOS.RefreshView();
					CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
				}
			});
			
			
			// Once the right panel has a height, splits it between the ticket (2/3) and the keyboard (1/3)
			final ViewTreeObserver vto = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			    @Override 
			    public boolean onPreDraw() { 
			    	int HEIGHT = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getHeight();
			    	
			    	// A height of 0 means the panel is not laid out yet; the listener stays
			    	// registered and is tried on the next frame. Once the height is known it
			    	// removes itself, whether or not the observer it captured is still alive, and
			    	// splits the panel. Example: height 900 px at density 2 gives a ticket of 600
			    	// - 40 = 560 px and a keyboard of 300 px.
			    	if (HEIGHT != 0){ 	
				    	if (vto.isAlive()) {
				            vto.removeOnPreDrawListener(this); 
				        } else { 
				            if (((LinearLayout)findViewById(R.id.venta_lyopticket)) != null){ 
				                final ViewTreeObserver VT = ((LinearLayout)findViewById(R.id.venta_lyopticket)).getViewTreeObserver(); 
				                VT.removeOnPreDrawListener(this); 
				            } 
				        } 
				    	
						LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.venta_lyticket)).getLayoutParams();
						LP.height = (int)((HEIGHT/3f)*2f) - (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						((LinearLayout)findViewById(R.id.venta_lyticket)).setLayoutParams(LP);
						
						LinearLayout.LayoutParams LP1 = (LinearLayout.LayoutParams)((LinearLayout)findViewById(R.id.venta_lyactions)).getLayoutParams();
						LP1.height = (int)(HEIGHT/3f);
						
						((LinearLayout)findViewById(R.id.venta_lyactions)).setLayoutParams(LP1);
			    	}
			    	
			        return true; 
			    } 
			}
			); 
		}else{
	    	// Small screens: a page indicator and a two-page pager are added to venta_lyticket,
	    	// page 0 holding the document view and page 1 the catalogue, with the keyboard panel
	    	// placed after the pager in rootView.
	    	indicator = new CirclePageIndicator(context);
	    	LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    	indicator.setLayoutParams(LP);
			indicator.setPadding(0, 0, 0, 8);
			indicator.setBackgroundColor(Color.TRANSPARENT);
			indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));
	    	
			
	    	vPageAdapter = new sliderPagerAdapter();
	    	vPager = new cCustomViewPager(context);
	    	RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

	    	vPager.setLayoutParams(LP2);
	    	vPager.setAdapter(vPageAdapter);

			
			indicator.setViewPager(vPager);
	    	indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	    	
	    	((LinearLayout)findViewById(R.id.venta_lyticket)).addView(indicator);

	    	rootView = new LinearLayout(context);
	    	rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			rootView.setOrientation(LinearLayout.VERTICAL);
	    	((LinearLayout)findViewById(R.id.venta_lyticket)).addView( rootView );
	    	rootView.addView(vPager);
	    	
	    	keyboardView = new LinearLayout(context);
	    	keyboardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	    	keyboardView.setOrientation(LinearLayout.VERTICAL);
	    	rootView.addView(keyboardView);
			
	    	// Page 0 of the pager: the document view's container.
	    	LL[0] = new LinearLayout(context);
			LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			LL[0].setOrientation(LinearLayout.VERTICAL);
			LL[0].setPadding(10, 0, 10, 0);

	    	
			CDOCUMENTO = new cDocumentoVista(context, CLASE);
	    	CDOCUMENTO.ReadOnly = false;
			CDOCUMENTO.CreateVisualComponent(LL[0]);
			
			CDOCUMENTO.setOnDocumentoListener(new cDocumentoVista.OnDocumentoListener() {
				
				@Override
				public void onDocumentoSaved() {
					
				}
				
				// Same flow as the large-screen callback, except that the product line panel is
				// pointed at the document and the in-use marks are refreshed before the analytic
				// step, and a null document closes the screen without returning early.
				@Override
				public void onDocumentoReaded(sdDocumento elemento) {
					synchronized (IOBOBJECT){
						inoutBusy.destroy(IOB);
						IOB = null;
					};

					if (elemento == null){
						ForceCerrarPantalla();
					}else{
						DOCUMENTO = elemento;
						LOADED = true;
								
						if (LPRODUCTO != null)
							LPRODUCTO.setDocumento(DOCUMENTO);

						ReconcileProducts();

						if (!pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica())){
							AnaliticaButtonClick();
						}else{
							ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
							cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
							CPRODUCTOS.RefreshView();
							CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
						}
					}
				}
				
				@Override
				public void onDocumentoChanged(sdDocumento elemento) {
					ReconcileProducts();
				}
				
				@Override
				public void onLineAdded(sdDocumento elemento) {
					ReconcileProducts();
				}

				// Same rules as the large-screen handler for discounts and prices, but a units
				// value is written straight onto the line: there is no zero-units discard, no sign
				// check and no split into a discarded remainder line.
				@Override
				public boolean onLineClicked(sdDocumentoLinea elemento) {
					cCommon.ClearSIOTOAST();
					
					boolean THEKEY = false;
					
					if (!KB_IsEmpty()){
						if (KB_IsPercent()){
		    				if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)){
								pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
								KB_Clear();
		    					THEKEY = true;
		    				}else{
		    					if (KB_GetPercent() < 0 || KB_GetPercent() > 100){
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
									KB_Clear();
			    					THEKEY = true;
		    					}else{
									elemento.Freeze();
									elemento.setPorcentajeDescuento(KB_GetPercent());
									elemento.UnFreeze();
									KB_Clear();
			    					THEKEY = true;
		    					}
		    				}
						}else{
							if (KB_IsUnits()){
			    				if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)){
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
			    				}else{
			    					elemento.Freeze();
            						elemento.setUnidades(KB_GetUnits());
            						elemento.UnFreeze();
			    				}
							}
													
							if (KB_IsPrice() && CDOCUMENTO.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistDocArticulos.generateArticulo(elemento.getCodigoArticulo(),CLASE))){
								elemento.Freeze();
								
								if (cCacheTarifa.GetTarifaIVAINCLUIDO(DOCUMENTO.GetCabecera().getTarifa())){
    								elemento.setImporteArticulo(KB_GetPrice());
	    						}else{
									ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());									
									elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(), DOCUMENTO.GetCabecera().getTarifa(), KB_GetPrice(), "1", elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
	    						}
								
								
								elemento.UnFreeze();
							}
							
							KB_Clear();
	    					THEKEY = true;
						}
					}

					return THEKEY;
				}
				
				@Override
				public boolean onCabeceraClicked() {
					if (cMV != null)
						cMV.setPage("header");
					
					return true;
				}
			});
			
			CDOCUMENTO.SetOnValuesChanged(new cDocumentoVista.OnValuesChanged() {
				
				@Override
				public void onTarifaChanged(String tarifacodigo, String tarifanombre) {
					TARIFA = tarifacodigo;
					TARIFA_NOMBRE = tarifanombre;
				}
				
				@Override
				public void onAnaliticaChanged(String analitica) {
					ANALITICA = analitica;
					cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
					CPRODUCTOS.RefreshView();
					CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
				}
			});
			
			// Removes itself on its first call; the height it reads is not used, so the pager page
			// gets no explicit sizing here.
			final ViewTreeObserver vto = LL[0].getViewTreeObserver(); 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			    @Override 
			    public boolean onPreDraw() { 
			    	if (vto.isAlive()) {
			            vto.removeOnPreDrawListener(this); 
			        } else { 
			            if (LL[0] != null){ 
			                final ViewTreeObserver VT = LL[0].getViewTreeObserver(); 
			                VT.removeOnPreDrawListener(this); 
			            } 
			        } 

					LL[0].getHeight();
					
			    	
			        return true; 
			    } 
			}
			); 			
			
	    	// Page 1 of the pager: the inflated products layout with the product line panel
	    	// (productos_linea) above the catalogue grid (productos_grid).
	    	LL[1] = new LinearLayout(context);
			LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			LL[1].setOrientation(LinearLayout.VERTICAL);
			LL[1].setPadding(10, 0, 10, 0);
			
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout RL = (RelativeLayout) infalInflater.inflate(R.layout.productos, LL[1], false);
			LL[1].addView(RL);
			
			
			LPRODUCTO = new dDocumentoProductoLinea(context, ((RelativeLayout)RL.findViewById(R.id.productos_linea)));
			LPRODUCTO.Initialize();

			
			
			CPRODUCTOS = new cDocumentoProductos(context);
			CPRODUCTOS.SetDocumento(DOCUMENTO);
			// If the catalogue cannot be built inside productos_grid the device gets the
			// "incorrect resolution" message and SetScreenView reports failure.
			try{
				CPRODUCTOS.CreateVisualComponent(((LinearLayout)RL.findViewById(R.id.productos_grid)), this);
			}catch(Exception E){
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
				return false;
			}
			
			CPRODUCTOS.setOnProductoListener(new cDocumentoProductos.OnProductoListener() {

				@Override
				public void onFamiliaSelect(String familia) {
					cCommon.ClearSIOTOAST();
					
					FAMILIA = familia;
					
				}
				
				@Override
				public void onArticuloSelect(String articulo, cPersistDocArticulos.cArticulo ARTICULO) {
					cCommon.ClearSIOTOAST();

					if (LOADED){
						AddProducto(articulo, ARTICULO);
					}
				}

				@Override
				public void onArticuloLongSelect(cDocumentoProductosAdapterItem elemento, cPersistDocArticulos.cArticulo ARTICULO) {
					cCommon.ClearSIOTOAST();
					
					if (LOADED){
						if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market){
							ShowLongClickPopup(elemento, ARTICULO);
						}
					}
				}
			});
			
			// The document view is given the product line panel so it can show the selected
			// product there.
			CDOCUMENTO.PRODUCTOLINEA = LPRODUCTO;
			
			
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());

			
		}
		
		CDOCUMENTO.setOnLineaDescartadaListener(new cDocumentoVista.OnLineaDescartadaListener(){

			@Override
			public void LineaDescartada(sdDocumentoLinea elemento) {
			}
			
		});
		
		// Keyboard first, then toolbar: the keyboard listener and SetDocumentoActions both work on
		// the components created above.
		this.CreateVisualComponents();
		this.SetDocumentoActions();
		
		return true;
	}
	
	/**
	 * Picks the keyboard panel subclass for the class (AV uses the base panel), applies the
	 * large-key option and installs one listener that handles custom keys (page switches, date,
	 * generate, save, discard) and Enter. Enter turns the typed text into a line or a customer
	 * selection.
	 */
	protected void CreateVisualComponents() {
		if (pBasics.isEquals("PP", CLASE))
			cMV = new cBotoneraDocumentoPP(context, "DOCUMENT");
		
		if (pBasics.isEquals("PC", CLASE))
			cMV = new cBotoneraDocumentoPC(context, "DOCUMENT");
		
		if (pBasics.isEquals("AC", CLASE))
			cMV = new cBotoneraDocumentoAC(context, "DOCUMENT");
		
		if (pBasics.isEquals("AV", CLASE))
			cMV = new cBotoneraDocumento(context, "DOCUMENT");
		
		if (pBasics.isEquals("IN", CLASE))
			cMV = new cBotoneraDocumentoIN(context, "DOCUMENT");

		
		cMV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDDOCKEYSIZE"),"S")){
			cMV.isMaxi = true;
		}
		
		
		cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

			@Override
			public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {
				cCommon.ClearSIOTOAST();

				if (keypulsada != null){
					if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom){
						// Park1 and Park2 only switch keyboard pages ("mini" and "default"),
						// clearing the header highlight first.
						if (pBasics.isEquals(keypulsada.getCode(), "Park1")){
							if (CDOCUMENTO != null)
								CDOCUMENTO.unRemarkCabecera();

							cMV.setPage("mini");
						}

						if (pBasics.isEquals(keypulsada.getCode(), "Park2")){
							if (CDOCUMENTO != null)
								CDOCUMENTO.unRemarkCabecera();

							cMV.setPage("default");
						}
						
						if (pBasics.isEquals(keypulsada.getCode(), "Fecha")){
							if (CDOCUMENTO != null)
								CDOCUMENTO.unRemarkCabecera();
							
							cMV.setPage("default");
							
							// The date card opens on the header's creation date; confirming writes
							// the chosen date back into the header, and nothing happens when no
							// document exists.
							if (DOCUMENTO != null){
								final aCambioFecha aCFE = new aCambioFecha(context, context);

								aCFE.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
								aCFE.setCardKind(pEnum.CardKind.Unbound);
								aCFE.setCardParent(context);
								aCFE.FechaActual = pBasics.getDateFromField(DOCUMENTO.GetCabecera().getFechaCreacion());
								aCFE.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

									@Override
									public Boolean ValueButtonClick(Object sender,
																	int ButtonId, ArrayList<String> value) {
										
										DOCUMENTO.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(aCFE.GetCurrentValue()));
										return true;
									}
								});
								aCFE.CreateLayout("main");
							}
						}
						
						if (pBasics.isEquals(keypulsada.getCode(), "Generar")){
							if (CDOCUMENTO != null)
								CDOCUMENTO.unRemarkCabecera();
							
							// Generation keeps the keyboard on "default" or "mini", switching
							// other pages to "mini", before asking to generate orders from this
							// document.
							if (!pBasics.isEquals("default", cMV.getRegionActual()) && !pBasics.isEquals("mini", cMV.getRegionActual()))
								cMV.setPage("mini");
							
							DoGenerarDocumentoPedidos();
						}
						
						// Save requires LOADED. With no document the screen closes with "LOCK"; a
						// document with no lines is deleted and the screen returns LASTACTION "D"
						// once the delete completes; otherwise CerrarPantalla saves it and returns
						// "P".
						if (pBasics.isEquals(keypulsada.getCode(), "Save") && LOADED) {
							if (DOCUMENTO == null){
								ForceCerrarPantalla();
							}else{
								if (DOCUMENTO.GetLineasDocumento().size() == 0) {
									if (DOCUMENTO != null){
										cDBDocumento.cCommDeleteDocumento cCommInstance = new cDBDocumento.cCommDeleteDocumento();
										cDBDocumento.cCommDeleteDocumentoData DATA = new cDBDocumento.cCommDeleteDocumentoData();
										
										DATA.TRAINING = cMain.TRAINING;
										DATA.CLASE = DOCUMENTO.GetCabecera().getClase();
										DATA.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();
										
										cCommInstance.execute(DATA);
										cCommInstance.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {
											
											@Override
											public void onCompleted(syDocumentos.syResult resultado, sdDocumento elemento) {
												callingIntent = new Intent();
												callingIntent.putExtra("CLASE", CLASE);
												callingIntent.putExtra("CODIGO", 0);
												callingIntent.putExtra("LASTACTION", "D");
												
												DOCUMENTO = null;
												
												if (CDOCUMENTO != null){
													CDOCUMENTO.CloseView();
													CDOCUMENTO.Destroy();
												}
												CDOCUMENTO = null;
												
												setResult(1, callingIntent);      		
									        	finish();
													
											}
										});	
									}
								}else{
									CerrarPantalla("P");
								}
							}
						}
						
						if (pBasics.isEquals(keypulsada.getCode(), "Descartar") && LOADED) {
								DescartarDocumento();
						}
						
					}
					
					// Enter tries, in this order: units parsing, a card swipe, a composite
					// barcode, a barcode lookup and an article code lookup. It returns at the
					// first match and otherwise shows "product not found". With no document yet,
					// LOADED is cleared so further input waits for onDocumentoReaded.
					if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter && LOADED){
						if (DOCUMENTO == null){
							LOADED = false;
						}
						
						if (!KB_IsEmpty()){
							String VALOR = "";
							Float UNIDADES = 1f;
							
							// Input format: [units*]code
							if (cMV.getValueAsString().indexOf("*") > 0){
								UNIDADES = 1f;
								// A units part that does not parse keeps 1, e.g. "2*8412" gives 2
								// units of "8412" while "x*8412" gives 1 unit; a value starting
								// with "*" has the star at index 0 and is treated whole as the
								// code.
								try{UNIDADES = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));}catch(Exception E){};;
								VALOR = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*")+1);								
							}else{
								UNIDADES = 1f;
								VALOR = cMV.getValueAsString();
							}
							
							if (pBasics.isNotNullAndEmpty(VALOR)){
								// Card swipe data: select the customer by card
								if (VALOR.length() > 2 && pBasics.isEquals(VALOR.substring(0,1), "%")){
									// Swipe data is recognised only when a card reader device is
									// configured; a known card sets the document's customer from
									// the card, and in every case the panel is cleared and input
									// re-enabled without adding a line. Example: "%1234?" looks up
									// card "1234".
									gsDeviceWAN DeviceWAN = dDevices.LoadDeviceWAN();
									
									if (DeviceWAN != null){
										String CADENA = VALOR;
										
										ContentValues CV = cTicket.GetClienteByTarjeta(CADENA.replace("%", "").replace("?", ""));
										
										if (CV != null){
											KB_Clear();
								        	CDOCUMENTO.setAnalitica(CV);
								        	LOADED = true;
											return;
										}
									}
										
									LOADED = true;
									KB_Clear();
									return;	
								}
								
								// Composite codes are added with their embedded units (if any) and
								// price; an exception or unknown article falls through to the
								// not-found question and does not try the plain lookups below.
								cTicket.CBARPORPESOINFO CC = cTicket.descomponeCodigoBarras(VALOR);
								
								if (CC.isValid){
									if (CC.unidades != null)
										UNIDADES = CC.unidades;
									
									try{
										ContentValues CV = cTicket.GetArticuloByCodigo(CC.codigo);
										if (CV != null){
											KB_Clear();

											if (DOCUMENTO == null){
												LOADED = false;
												synchronized (IOBOBJECT){
													if (IOB==null){
														IOB = inoutBusy.show(pDocumento.this, true);
													};
												};
											}

											if (CC.precio == null){
												CDOCUMENTO.AddProductoGeneric(CC.codigo, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(CC.codigo,CLASE));
												return;
											}else{
												CDOCUMENTO.AddProductoGeneric(CC.codigo, UNIDADES, null, null, CC.precio, cPersistDocArticulos.generateArticulo(CC.codigo,CLASE));
												return;
											}
										}
									}catch(Exception E){}
									
									pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
									if (PQ.Run()){}
									
									LOADED = true;
									KB_Clear();
									return;
								} 
								
								// A barcode match replaces VALOR with the article's own code
								// before adding, so the line stores the article code rather than
								// the scanned barcode.
								try{
									ContentValues CV = cTicket.GetArticuloByCodigoBarras(VALOR);
									if (CV != null){
										KB_Clear();
										VALOR = CV.getAsString("Codigo");

										if (DOCUMENTO == null){
											LOADED = false;
											synchronized (IOBOBJECT){
												if (IOB==null){
													IOB = inoutBusy.show(pDocumento.this, true);
												};
											};
										}

										CDOCUMENTO.AddProductoGeneric(VALOR, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(VALOR,CLASE));
										return;
									}
								}catch(Exception E){}
								
								// Last attempt: VALOR taken as an article code; exceptions in
								// either lookup are swallowed so the flow reaches the not-found
								// message.
								try{
									if (cTicket.GetArticuloByCodigo(VALOR) != null){
										KB_Clear();

										if (DOCUMENTO == null) {
											LOADED = false;
											synchronized (IOBOBJECT) {
												if (IOB == null) {
													IOB = inoutBusy.show(pDocumento.this, true);
												}
											}
										}

										CDOCUMENTO.AddProductoGeneric(VALOR, UNIDADES, null, null, null, cPersistDocArticulos.generateArticulo(VALOR,CLASE));
										return;
									}
								}catch(Exception E){}
								
								pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
								if (PQ.Run()){}
								
								LOADED = true;
							}
						}
						
						// Runs after every Enter that reaches the end, including an empty panel,
						// so the typed text never carries over to the next entry.
						KB_Clear();
					}
				}
				
			}
			
			// Leaving the "header" page clears the header highlight, and on small screens
			// catalogue images are shown only on the "mini" page, where the catalogue has room for
			// them.
			@Override
			public void onPageSelected(String oldPage, String newPage) {
				if (!pBasics.isEquals("header", newPage))
					if (CDOCUMENTO != null)
						CDOCUMENTO.unRemarkCabecera();
				
				if (pBasics.isEquals("mini", newPage)){
					if (!pBasics.isPlus8Inch())
						CPRODUCTOS.setImagesVisibility(true);
				}else{
					if (!pBasics.isPlus8Inch())
						CPRODUCTOS.setImagesVisibility(false);
				}
			}
		});
		
	}
	
	@Override
	protected void MenuCreated() {
	}
	
	/**
	 * Builds the anchored toolbar: Continuar only on small screens, a camera barcode action only
	 * when the configured scanner is a camera, Buscar and Imprimir for every class, and
	 * class-specific template, generate, order, discount, supplier and filter actions; AV adds
	 * nothing of its own.
	 */
	public void SetDocumentoActions(){
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = this.ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        if (!pBasics.isPlus8Inch())
	        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
        
        
        gsDeviceSCN TEMPO = dDevices.LoadDeviceSCN();
        
        if (TEMPO != null){
        	if (TEMPO.IsCamera())
        		ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar"));

        if (pBasics.isEquals("PP", CLASE)){
	        ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla), "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar), "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        
        if (pBasics.isEquals("PC", CLASE)){
	        ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla), "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar), "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento), "aa_descuentos")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor), "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro), "aa_filter")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        
        if (pBasics.isEquals("AC", CLASE)){
        	ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla), "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Generar", cCommon.getLanguageString(R.string.Generar), "aa_genera")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Pedido", cCommon.getLanguageString(R.string.Pedido), "aa_pedido")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Descuento", cCommon.getLanguageString(R.string.Descuento), "aa_descuentos")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Proveedor", cCommon.getLanguageString(R.string.Proveedor), "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
	        ABAR.AddAction(CreateAction("Filtro", cCommon.getLanguageString(R.string.Filtro), "aa_filter")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        
        if (pBasics.isEquals("AV", CLASE)){
        }
        
        if (pBasics.isEquals("IN", CLASE)){
	        ABAR.AddAction(CreateAction("Plantilla", cCommon.getLanguageString(R.string.Plantilla), "aa_plantilla")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        
        ABAR.AddAction(CreateAction("Imprimir", cCommon.getLanguageString(R.string.Imprimir), "aa_print")).setForceShow(gsAction.ForceShowEnum.Icon);
        
        ABAR.CreateVisualComponent();
        ABAR.Show();
	}
	
	/**
	 * Toolbar actions are ignored until LOADED and are matched by code without regard to case.
	 * Each is checked independently, so one call runs at most the single branch whose code
	 * matches.
	 */
	@Override
	protected void DoAction(gsAction action){
		cCommon.ClearSIOTOAST();
		
		if (LOADED){
			if (action.getCodigo().equalsIgnoreCase("continuar")){
				if (!LOADED)
					return;
				
				if (DOCUMENTO != null){
					// Continuar on a document with no lines starts its deletion without waiting
					// for it and closes at once with LASTACTION "D"; a document with lines, or no
					// document, goes through CerrarPantalla with "P".
					if (DOCUMENTO.GetLineasDocumento().size() == 0){
						if (DOCUMENTO != null){
							cDBDocumento.cCommDeleteDocumento cCommInstance = new cDBDocumento.cCommDeleteDocumento();
							cDBDocumento.cCommDeleteDocumentoData DATA = new cDBDocumento.cCommDeleteDocumentoData();
							
							DATA.TRAINING = cMain.TRAINING;
							DATA.CLASE = DOCUMENTO.GetCabecera().getClase();
							DATA.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();
							
							cCommInstance.execute(DATA);
						}
						
						callingIntent = new Intent();
						callingIntent.putExtra("CLASE", CLASE);
						callingIntent.putExtra("CODIGO", 0);
						callingIntent.putExtra("LASTACTION", "D");
						
						DOCUMENTO = null;
						
						if (CDOCUMENTO != null){
							CDOCUMENTO.CloseView();
							CDOCUMENTO.Destroy();
						}
						CDOCUMENTO = null;
						
						setResult(1, callingIntent);      		
			        	finish();
					}else{
						CerrarPantalla("P");
					}
				}else{
					CerrarPantalla("P");
				}
			}
			
			if (action.getCodigo().equalsIgnoreCase("Cliente")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}else{
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}
			};
			
			if (action.getCodigo().equalsIgnoreCase("Proveedor")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewAnaliticas();
				}else{
					CDOCUMENTO.PARENTACTIVITY = this;					
					CDOCUMENTO.ShowViewAnaliticas();
				}
			};
			
			if (action.getCodigo().equalsIgnoreCase("Descuento")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewDescuentos();
				}else{
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewDescuentos();
				}
			};
			
			if (action.getCodigo().equalsIgnoreCase("Tarifa")){
				if (CDOCUMENTO != null){
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewTarifas();
				}else{
					CDOCUMENTO.PARENTACTIVITY = this;
					CDOCUMENTO.ShowViewTarifas();
				}
			};
			
			// Article search limited to articles; a chosen article goes through AddProducto, so
			// typed units or price still apply.
			if (action.getCodigo().equalsIgnoreCase("Buscar")){
				cBusqueda cAMS = new cBusqueda(context, context);
				
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
				cAMS.cBusquedaKind = cBusqueda.cBusquedaKindEnum.onlyArt;
				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(context);
				cAMS.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
					
					@Override
					public Boolean ArticuloButtonClick(int ButtonId, String Codigo,
							ContentValues Articulo) {
						
						AddProducto(Codigo, cPersistDocArticulos.generateArticulo(Codigo,CLASE));
						
						return true;
					}
				});
				cAMS.CreateLayout("main");
			}
			
			// The camera barcode listener clears itself before forwarding, so each TakeBarcode
			// delivers one code to ExternalBarcodeReaded.
			if (action.getCodigo().equalsIgnoreCase("CodBarras")){
				pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded(){
					@Override
					public void BarcodeReaded(String barcode) {
						pPipes.setOnBarcodeReaded(null);
						
						ExternalBarcodeReaded(barcode);
					}
				});

				pPipes.TakeBarcode();
			}
			
			if (action.getCodigo().equalsIgnoreCase("Plantilla")){
				DoPlantilla();
			};
			
			if (action.getCodigo().equalsIgnoreCase("Generar")){
				DoGenerarDesdeUnidadesVendidas();
			};
			
			if (action.getCodigo().equalsIgnoreCase("Pedido")){
				DoSeleccionarPedido();
			};
			
			if (action.getCodigo().equalsIgnoreCase("Imprimir")){
				DoPrintDocumento();
			};
	
			if (action.getCodigo().equalsIgnoreCase("Filtro")){
				ShowFilterActionsPopup();
			};
		}
	}

	public void ShowFilterActionsPopup(){
	    BBAR = new gsActionBar(context);
	    BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
	    BBAR.setParentView(findActionBar(this));
	    BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

	    BBAR.AddAction(CreateAction("PROPIOS", cCommon.getLanguageString(R.string.Propios), cCommon.getDrawable(R.drawable.act_propios), ""));
	    BBAR.AddAction(CreateAction("TODOS", cCommon.getLanguageString(R.string.Todos), cCommon.getDrawable(R.drawable.act_todos), ""));

	    BBAR.CreateVisualComponent();
	    BBAR.Show();
	}

	/**
	 * With no document the screen closes immediately. Otherwise the user confirms first, and the
	 * result is sent only after the close, or after the delete completes, so the caller never sees
	 * a document that is still being removed.
	 */
	private void DescartarDocumento() {
		if (DOCUMENTO == null){
			callingIntent = new Intent();
			callingIntent.putExtra("CLASE", CLASE);
			callingIntent.putExtra("CODIGO", 0);
			callingIntent.putExtra("LASTACTION", "D");

			if (CDOCUMENTO != null){
				CDOCUMENTO.CloseView();
				CDOCUMENTO.Destroy();
			}
			CDOCUMENTO = null;
			
			setResult(1, callingIntent);      		
        	finish();
			
		}else{
	    	pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_descartar_las_modificaciones_del_Documento_actual_), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
				
				@Override
				public void onResult(Object sender, pQuestion.DialogResult resultado) {
			    	if (resultado == pQuestion.DialogResult.OK){
        	    		// An existing document with lines is just closed; new or empty documents are deleted
        	    		if (DOCUMENTO.GetLineasDocumento().size() != 0 && CODIGO != -1){
							callingIntent = new Intent();
							callingIntent.putExtra("CAJA", "");
							callingIntent.putExtra("CODIGO", 0);
							callingIntent.putExtra("LASTACTION", "D");
							
							DOCUMENTO = null;
							
							if (CDOCUMENTO != null){
								CDOCUMENTO.CloseView();
								CDOCUMENTO.Destroy();
							}
							CDOCUMENTO = null;
							
							setResult(1, callingIntent);      		
				        	finish();
				        	
        	    		}else{
								cDBDocumento.cCommDeleteDocumento cCommInstance = new cDBDocumento.cCommDeleteDocumento();
								cDBDocumento.cCommDeleteDocumentoData DATA = new cDBDocumento.cCommDeleteDocumentoData();

								DATA.TRAINING = cMain.TRAINING;
								DATA.CLASE = DOCUMENTO.GetCabecera().getClase();
								DATA.CODIGO = DOCUMENTO.GetCabecera().getNumDocumento();

								cCommInstance.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {

									@Override
									public void onCompleted(syDocumentos.syResult resultado, sdDocumento elemento) {
										callingIntent = new Intent();
										callingIntent.putExtra("CAJA", "");
										callingIntent.putExtra("CODIGO", 0);
										callingIntent.putExtra("LASTACTION", "D");

										DOCUMENTO = null;

										if (CDOCUMENTO != null){
											CDOCUMENTO.CloseView();
											CDOCUMENTO.Destroy();
										}
										CDOCUMENTO  = null;

										setResult(1, callingIntent);
										finish();

									}
								});

								cCommInstance.execute(DATA);
			        		}
			    	}
				}
			});
		}
	}
	
	/**
	 * Request 32 is the licence page opened from the demo-expiry callback: if still unlicensed, a
	 * message is shown and the process ends once it is dismissed. Request 50 with result 1 stamps
	 * the current user as creator. Everything else, including the customer (100) and supplier
	 * (102) pickers, goes to the document view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	
		Bundle extra = null;
		
		if (intent != null)
			extra = intent.getExtras();
		else
			extra = null;
		
		switch (requestCode) {
			case 32: {
				if (!cMain.isLicensed){

					pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							pMessage.removeOnMessageCallback();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});

					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
				}
			};break;
	
			case 50:{
				if (resultCode == 1){
					if (DOCUMENTO != null)
	        			DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
	        	}
			};break;
			
			default:{
				if (CDOCUMENTO != null)
					CDOCUMENTO.onActivityResult(requestCode, resultCode, intent);
			};break;
		}
	}
	
	/**
	 * Resets the screen to a new document of the given class with automatic creation. Demo
	 * installations that are not local count documents per day before going on, and every
	 * twentieth daily ticket triggers a licence expiry check; the load branch below matches
	 * onCreate's.
	 */
	private void CreateDocumento(String clase){
    	CLASE = clase;
		this.CODIGO = -1;
		this.AUTOCREATE = true;
		this.LOADED = false;
		
		// Demo installations are limited to a number of documents per day
		if (cMain.isDemo && cCore.ConnectionKind!=cCore.ConnectionKindEnum.local){
	    	// The counter key is today's date as yyyyMMdd in the "licensedef" preferences; a
	    	// missing key starts at 1, otherwise the stored count is incremented and saved before
	    	// the limit test.
	    	SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	    	
	    	Date now = new Date();
	    	StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(now));
	    		    	
	    	String CAD = nowYYYYMMDD.toString();
	    	
	    	SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
    		
	    	int VECES = 0;
	    	
	    	if (!SP.contains(CAD)){
	    		SharedPreferences.Editor EDT = SP.edit();
	    		
	    		EDT.putInt(CAD, 1);
	    		
	    		EDT.commit();
	    		
	    		VECES = 1;
	    	}else{
	    		VECES = SP.getInt(CAD, 0)+1;
	    		
	    		SharedPreferences.Editor EDT = SP.edit();
	    		
	    		EDT.putInt(CAD, VECES);
	    		
	    		EDT.commit();
	    	}
	    	
		    // Example: the 21st call on the same date stores 21, which exceeds 20, so a limit
		    // message is shown and the screen closes through ForceCerrarPantalla when it is
		    // dismissed.
		    if (VECES > 20){
		    	pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

					@Override
					public void MessageCallback() {
						ForceCerrarPantalla();
					}
				});
		    	
				pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

				SetActionBar();
				return;
		    }
		}
		
		// Also true when the daily count is 0, so the check runs at 0, 20, 40 and so on.
		if (cTicket.getzTicket().NumeroTicketsDiario() % 20 == 0)
			cCommon.CheckExpireLicense(this, true);
		
    	if (CODIGO == -1){
    		if (AUTOCREATE){
    			synchronized (IOBOBJECT){
	        		if (IOB==null){
	        			IOB = inoutBusy.show(this, true);
	        		};
	        	};

        		CDOCUMENTO.CreateNewDocumento(CLASE);
        	}else{
        		CDOCUMENTO.PreCreateNewDocumento(CLASE);
            	LOADED = true;
        	}

			if (!pBasics.isPlus8Inch() && vPager != null)
        		vPager.setCurrentItem(1);
        }else{
        	if (DOCUMENTO == null){
        		Log.d(TAG, "Ticket = null");
        		synchronized (IOBOBJECT){
	        		if (IOB==null){
	        			IOB = inoutBusy.show(this, true);
	        		};
	        	};
        		CDOCUMENTO.ShowDocumento(CLASE, CODIGO);
        	}else{
        		Log.d(TAG, "Ticket != null");
        		synchronized (IOBOBJECT){
	        		if (IOB==null){
	        			IOB = inoutBusy.show(this, true);
	        		};
	        	};
        		CDOCUMENTO.ShowDocumento(DOCUMENTO);
        	}        		
        }
	}
			
	/**
	 * Closes without saving and returns LASTACTION "LOCK" with the original class and number; the
	 * busy indicator, catalogue and keyboard references are released first.
	 */
	protected void ForceCerrarPantalla(){
		synchronized (IOBOBJECT){
			inoutBusy.destroy(IOB);
			IOB = null;
    	};

		callingIntent = new Intent();
		callingIntent.putExtra("CLASE", CLASE);
		callingIntent.putExtra("CODIGO", CODIGO);
		callingIntent.putExtra("LASTACTION", "LOCK");
		
		CDOCUMENTO = null;
		
		if (CPRODUCTOS != null){
			CPRODUCTOS.CloseView();
			CPRODUCTOS.Destroy();
		}
		CPRODUCTOS = null;
		
		cMV = null;

		setResult(1, callingIntent);
	    finish();
	}
	
	protected void CerrarPantalla(String __LASTACTION){
		final String _LASTACTION = __LASTACTION;
		
		this.CerrarPantalla_Internal(_LASTACTION);
	}
	
	/**
	 * Saves the document through the document view and only in its completion callback builds the
	 * result from the header's class and number, releases the views and finishes. With no document
	 * the result has CODIGO 0 and the screen closes at once; with no document view nothing is
	 * done.
	 */
	protected void CerrarPantalla_Internal(final String __LASTACTION){
		SAVED = true;

		synchronized (IOBOBJECT){
			inoutBusy.destroy(IOB);
			IOB = null;
    	};

		if (CDOCUMENTO != null){
			if (DOCUMENTO != null){
				CDOCUMENTO.SaveDocumento(new cDBDocumento.OncCommCompleted() {
					@Override
					public void onCompleted(syDocumentos.syResult resultado, sdDocumento elemento) {
						callingIntent = new Intent();
						callingIntent.putExtra("CLASE", DOCUMENTO.GetCabecera().getClase());
						callingIntent.putExtra("CODIGO", DOCUMENTO.GetCabecera().getNumDocumento());
						callingIntent.putExtra("LASTACTION", __LASTACTION);

						DOCUMENTO = null;

						if (CDOCUMENTO != null){
							CDOCUMENTO.CloseView();
							CDOCUMENTO.Destroy();
						}
						CDOCUMENTO = null;

						if (CPRODUCTOS != null){
							CPRODUCTOS.CloseView();
							CPRODUCTOS.Destroy();
						}
						CPRODUCTOS = null;

						cMV = null;

						setResult(1, callingIntent);
						finish();
					}
				});
			}else{
				callingIntent = new Intent();
				callingIntent.putExtra("CAJA", "");
				callingIntent.putExtra("CODIGO", 0);
				callingIntent.putExtra("LASTACTION", __LASTACTION);

				DOCUMENTO = null;
				
				if (CDOCUMENTO != null){
					CDOCUMENTO.CloseView();
					CDOCUMENTO.Destroy();
				}
				CDOCUMENTO = null;

				if (CPRODUCTOS != null){
					CPRODUCTOS.CloseView();
					CPRODUCTOS.Destroy();
				}
				CPRODUCTOS = null;
				
				cMV = null;
				
				setResult(1, callingIntent);
				finish();
			}
		}
	}

	/**
	 * Adds an article using the panel value: "3*" gives 3 units at the default price, "3*2.5"
	 * gives 3 units at 2.5, and a plain "7" is read as a price of 7 for one unit. A price that
	 * CanChangePrice refuses empties the panel and adds nothing; the panel is cleared before the
	 * add.
	 */
	protected void AddProducto(String producto, cPersistDocArticulos.cArticulo ARTICULO){
		cCommon.ClearSIOTOAST();

		if (DOCUMENTO == null){
			LOADED = false;
			synchronized (IOBOBJECT){
				if (IOB==null){
					IOB = inoutBusy.show(this, true);
				};
			};
		}

		Float unidades = 1f;
		Float importe = null;

		if (!KB_IsEmpty()){

			if (KB_IsUnits()){
				unidades = KB_GetUnits();
			}

			if (KB_IsPrice()){
				if (!CDOCUMENTO.CanChangePrice(producto, true, ARTICULO)){
					KB_Clear();
					return;
				}

				importe = KB_GetPrice();
			}
		}

		KB_Clear();

		if (CDOCUMENTO != null){
			CDOCUMENTO.AddProductoGeneric(producto, unidades, null, null, importe, ARTICULO);
		}
	}
	
	/**
	 * Opens the customer selector with request code 100; the result reaches the document view
	 * through the default branch of onActivityResult.
	 */
	public void ShowViewClientes()
	{
		Intent pML = new Intent(context, pMantenimientosSelector.class);
		Bundle b = new Bundle();
		
		pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
		pML.putExtra("ALLOWRESIZE", true);
		pML.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Clientes));
		
		startActivityForResult(pML, 100);
	}
	
	/**
	 * Same as ShowViewClientes for suppliers, with request code 102.
	 */
	public void ShowViewProveedores()
	{
		Intent pML = new Intent(context, pMantenimientosSelector.class);
		Bundle b = new Bundle();
		
		pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
		pML.putExtra("ALLOWRESIZE", true);
		pML.putExtra("FORZEDTITLE", cCommon.getLanguageString(R.string.Proveedores));
		
		startActivityForResult(pML, 102);
	}


	protected void KB_Clear(){
		if (cMV != null)
			cMV.clearValue();
	}
	
	/**
	 * True when there is no keyboard panel or its value is null or empty.
	 */
	protected boolean KB_IsEmpty(){
		boolean THEKEY = true;

		if (cMV != null)
			if (pBasics.isNotNullAndEmpty(cMV.getValueAsString()))
				THEKEY = false;
			else
				THEKEY = true;
		
		return THEKEY;
	}
	
	protected boolean KB_IsPercent(){
		boolean THEKEY = false;

		if (cMV != null)
			if (pBasics.isNotNullAndEmpty(cMV.getValueAsString()))
				THEKEY = cMV.getValueAsString().contains("%");
		
		return THEKEY;
	}

	/**
	 * The number before the first "%": "15%" gives 15, and text that does not parse ("a%") gives
	 * 0.
	 */
	protected float KB_GetPercent(){
		float THEKEY = 0f;
		
		if (this.KB_IsPercent()){
			try{
				String VV = cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("%"));
				THEKEY = Float.parseFloat(VV);
			}catch(Exception E){}
		}
		
		return THEKEY;
	}

	/**
	 * A lone "-" is rewritten to "-1*" as a side effect, and the KB_ readers below do the same.
	 * Any other non-percent value has a price unless it ends with its "*", e.g. "2.5" and "3*2.5"
	 * do, "3*" does not.
	 */
	protected boolean KB_IsPrice(){
		boolean THEKEY = false;
		
		if (!this.KB_IsEmpty()){
			if (!this.KB_IsPercent()){
				if (pBasics.isEquals(cMV.getValueAsString(), "-"))
					cMV.setValue("-1*");
				
				THEKEY = true;
				if (cMV.getValueAsString().indexOf("*")!=-1){
					if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length() -1){
						THEKEY = true;
					}else{
						THEKEY = false;
					}
				}
			}
		}
		
		return THEKEY;
	}

	/**
	 * The whole value when there is no "*", otherwise the text after the first "*": "3*2.5" gives
	 * 2.5, "*5" gives 5; anything unparseable gives 0.
	 */
	protected float KB_GetPrice(){
		float THEKEY = 0f;
		
		if (!this.KB_IsEmpty()){
			if (!this.KB_IsPercent()){
				if (pBasics.isEquals(cMV.getValueAsString(), "-"))
					cMV.setValue("-1*");
				
				if (cMV.getValueAsString().indexOf("*")==-1){
					try{THEKEY = Float.parseFloat(cMV.getValueAsString());}catch(Exception E){}
				}else{
					if (cMV.getValueAsString().indexOf("*")<cMV.getValueAsString().length()){
						try{THEKEY = Float.parseFloat(cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") +1));}catch(Exception E){}
					}else{
						THEKEY = 0f;
					}
				}
			}
		}
		
		return THEKEY;
	}

	/**
	 * Units are present only when a "*" comes after at least one character: "3*" and "3*2.5"
	 * qualify, "*5" and "12" do not, and "-" becomes "-1*", giving -1 units.
	 */
	protected boolean KB_IsUnits(){
		boolean THEKEY = false;
		
		if (!this.KB_IsEmpty()){
			if (!this.KB_IsPercent()){
				if (pBasics.isEquals(cMV.getValueAsString(), "-"))
					cMV.setValue("-1*");
				
				if (cMV.getValueAsString().indexOf("*")>0){
					THEKEY = true;
				}
			}
		}
		return THEKEY;
	}

	/**
	 * Defaults to 1 when no units part is present or it does not parse, e.g. "0*" gives 0, "x*"
	 * gives 1.
	 */
	protected float KB_GetUnits(){
		float THEKEY = 1f;
		
		if (!this.KB_IsEmpty()){
			if (!this.KB_IsPercent()){
				if (pBasics.isEquals(cMV.getValueAsString(), "-"))
					cMV.setValue("-1*");
				
				if (cMV.getValueAsString().indexOf("*")>0){
					try{THEKEY = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));}catch(Exception E){};
				}
			}
		}
		
		return THEKEY;
	}



	public interface CreatePopupViewListener {
		void OnShow(gsActionBar source);
	}

	public interface OnFrameworkListener {
		void ListadoFinished(boolean resultado);
	}
	
    /**
     * When set, ShowLongClickPopup hands it the built popup instead of showing the popup itself.
     */
    CreatePopupViewListener onCreatePopupViewListener = null;

	public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
		onCreatePopupViewListener = listener;
	}

	/**
	 * Long-press popup anchored on the catalogue item with two price actions; both are always
	 * listed, but disabled when CanChangePrice refuses the article, and each carries the article
	 * in InfoExtra for DoPopupAction.
	 */
	public void ShowLongClickPopup(cDocumentoProductosAdapterItem elemento, cPersistDocArticulos.cArticulo ARTICULO){
	    ABAR = new gsActionBar(context);
	    ABAR.setParentView(elemento);
	    ABAR.SelectedBackground = cCommon.getDrawable(R.drawable.gridview_closedborder_3_blue);
	    ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

	    
	    if (CDOCUMENTO.CanChangePrice(elemento.getCodigo(), false, ARTICULO)){
		    ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO));
	    }else
		    ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO,false));
	   
	    
	    if (CDOCUMENTO.CanChangePrice(elemento.getCodigo(), false, ARTICULO)){
		    ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO));
	    }else
		    ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO, false));
    
	    if (onCreatePopupViewListener != null){
	    	onCreatePopupViewListener.OnShow(ABAR);
	    }else{
		    ABAR.CreateVisualComponent();
		    ABAR.Show();
	    }
	}

	/**
	 * Builds a custom toolbar action whose clicks go to OALIST and then DoPopupAction; elemento is
	 * stored in InfoExtra for the handler.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento){
		gsAction gsA = new gsAction();
		
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		
		gsA.addOnActionListener(OALIST);
		gsA.InfoExtra = elemento;
		
		return gsA;
	}
	/**
	 * Same as the four-argument version but applies the given enabled state after the default
	 * true.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento, boolean enabled){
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
	}

    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {

		@Override
		public void onDoAction(gsAction action, String datasourceid,
				String codigo) {
			
			DoPopupAction(action);
			
		}

		@Override
		public void onChangeEnabled(gsAction action) {
		}
	};
	
	protected void DoPopupAction(gsAction action){
		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")){
			Float unidades = 1f;
			
			if (!KB_IsEmpty()){
				
				if (KB_IsUnits()){
					unidades = KB_GetUnits();
				}
				
				KB_Clear();
			}

	    	CDOCUMENTO.ShowViewChangePriceAuto(((cPersistDocArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistDocArticulos.cArticulo)action.InfoExtra);

	    	ABAR.Hide();
		}

		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")){
			Float unidades = 1f;
			
			if (!KB_IsEmpty()){
				
				if (KB_IsUnits()){
					unidades = KB_GetUnits();
				}
				
				KB_Clear();
			}
			
	    	CDOCUMENTO.ShowViewChangePriceTarifaAuto(((cPersistDocArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistDocArticulos.cArticulo)action.InfoExtra);

	    	ABAR.Hide();
		}

		if (pBasics.isEquals(action.getCodigo(), "TICKET")){
	    	DoPrintDocumentoTicket();

	    	BBARPRINT.Hide();
		}

		if (pBasics.isEquals(action.getCodigo(), "GOOGLE")){
	    	DoPrintDocumentoOther(pEnum.PrintAction.GooglePrint);

	    	BBARPRINT.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "CSV")){
	    	DoPrintDocumentoOther(pEnum.PrintAction.ExportCSV);

	    	BBARPRINT.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "PDF")){
	    	DoPrintDocumentoOther(pEnum.PrintAction.ExportPDF);

	    	BBARPRINT.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "EMAIL")){
	    	DoPrintDocumentoOther(pEnum.PrintAction.SendEmail);

	    	BBARPRINT.Hide();
		}

		if (action.getCodigo().equalsIgnoreCase("PROPIOS")){
			TODOS = false;
		
			cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
		}

		if (action.getCodigo().equalsIgnoreCase("TODOS")){
			TODOS = true;
			
			cPersistDocFamilias.Initialize(CLASE, ANALITICA, TODOS);
			CPRODUCTOS.ExecuteFamiliaSeleccion(cPersistDocFamilias.getFirstFamilia());
		}
	}
	/**
	 * Generating orders requires a non-zero cCore._Version and a current document; after
	 * confirmation, Fase0 saves the document and Fase1 splits it into purchase orders.
	 */
	public void DoGenerarDocumentoPedidos(){
		if (cCore._Version != 0){
			if (DOCUMENTO != null){
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_generar_los_pedidos_desde_este_documento_) + "\n\n" + cCommon.getLanguageString(R.string.Este_documento_se_guardara_automaticamente_), context, new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
				    	if (resultado == pQuestion.DialogResult.OK){
				    		DoGenerarDocumentoPedidosFase0();
				    	}
					}
				});
			}else{
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__primero_tiene_que_crear_un_documento_));
			}
		}else{
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_generar_pedidos_actualice_a_la_verson_PRO_));
		}
	}
	
	/**
	 * Saves first and generates only in the save's completion callback, so Fase1 works on a stored
	 * document.
	 */
	protected void DoGenerarDocumentoPedidosFase0(){
		if (CDOCUMENTO != null){
			CDOCUMENTO.SaveDocumento(new cDBDocumento.OncCommCompleted() {
				
				@Override
				public void onCompleted(syDocumentos.syResult resultado, sdDocumento elemento) {
					DoGenerarDocumentoPedidosFase1();
							
				}
			});
		}
	}
	
	/**
	 * Creates and saves an empty purchase order ("PC") numbered by NextDocumento, in state "A",
	 * owned by the current user and set to the given supplier and tariff.
	 */
	public sdDocumento CrearNuevoDocumentoGenerador(String analitica, String tarifa){
		sdDocumento Documento = new sdDocumento();
		Documento.GetCabecera().Freeze();
		
		Documento.GetCabecera().setClase("PC");
		Documento.GetCabecera().setNumDocumento(cDocumento.NextDocumento("PC"));
		Documento.GetCabecera().setEstado("A");

		Documento.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
		Documento.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
		Documento.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
		Documento.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
		Documento.GetCabecera().setTarifa(tarifa);
		Documento.GetCabecera().setAnalitica(analitica);
		
		Documento.GetCabecera().UnFreeze();
	
		cDocumento.SaveDocumento(Documento);
		
		return Documento;
	}
	
	// Splits the proposal lines into purchase orders per supplier; leftovers go to the first created order or the first supplier
	protected void DoGenerarDocumentoPedidosFase1(){		
		// Trace: suppliers A and B, lines X, Y and Z; A's tariff prices only X, B's prices X and
		// Y. Pass A creates an order, say 101, with X, marks X "D" and remembers 101 in PRIDOC;
		// pass B creates order 102 with Y; Z, priced by neither, is appended to order 101. Copied
		// lines keep the proposal's price, not the supplier's.
		sdDocumento NDOC = null;
		Integer PRIDOC = 0;
		
		// With no suppliers nothing is generated and the proposal stays open.
		if (cDocumento.GetNumeroProveedores() <= 0){
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Para_poder_generar_pedidos__tiene_que_tener_creado__como_minimo__un_proveedor_));
		}else{
			for (ContentValues PROVEEDOR : cDocumento.GetProveedores()){
				ContentValues TARIFA = cTicket.GetTarifaByCodigo(PROVEEDOR.getAsString("Tarifa"));
				
				if (TARIFA != null){
					for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()){
						
						// Only active lines ("A") with non-zero units are moved; each moved line
						// is marked "D", so later suppliers and the leftover pass skip it.
						if (pBasics.isEquals("A", DL.getEstado()) && DL.getUnidades() != 0){
							if (cDocumento.GetImporteArticulo(TARIFA.getAsString("Codigo"), DL.getCodigoArticulo(),"PC") != 0){
				
								if (NDOC == null){
									NDOC = CrearNuevoDocumentoGenerador(PROVEEDOR.getAsString("Codigo"), TARIFA.getAsString("Codigo"));
									if (PRIDOC == 0)
										PRIDOC = NDOC.GetCabecera().getNumDocumento();
								}
								
								sdDocumentoLinea DLNEW = NDOC.AddLineaDocumento();
	
								DLNEW.Freeze();
								
								DLNEW.setCodigoArticulo(DL.getCodigoArticulo());
								DLNEW.setNombreArticulo(DL.getNombreArticulo());
								DLNEW.setImporteArticulo(DL.getImporteArticulo());
								
								DLNEW.setTarifa(DL.getTarifa());
								DLNEW.setUnidades(DL.getUnidades());
								DLNEW.setUsuarioCreacion(DL.getUsuarioCreacion());
								DLNEW.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
								
								DLNEW.setCodigoImpuesto(DL.getCodigoImpuesto());
								DLNEW.setPorcentajeIva(DL.getPorcentajeIva());
								DLNEW.setPorcentajeRecargo(DL.getPorcentajeRecargo());
								DLNEW.setPorcentajeDescuento(DL.getPorcentajeDescuento());
								
								// The new line's number is its index in the new order.
								DLNEW.setLinea(NDOC.GetLineasDocumento().indexOf(DLNEW));

								DLNEW.UnFreeze();
								
								DL.setEstado("D");
							}
						}					
					}
					
					if (NDOC != null){
						cDocumento.SaveDocumento(NDOC);
					}
					
					// Reset so each supplier starts a separate order.
					NDOC = null;
				}
			}		
			
			for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()){
				if (pBasics.isEquals("A", DL.getEstado()) && DL.getUnidades() != 0){	
					
					// Leftovers go to the first order created (reloaded by number); when none was
					// created a new order is opened for the first supplier using its "Tarifa"
					// value.
					if (PRIDOC != 0 && NDOC == null)
						NDOC = cDocumento.GetDocumentoByCodigo("PC", PRIDOC);
					
					if (NDOC == null)
						NDOC = CrearNuevoDocumentoGenerador(cDocumento.GetProveedores().get(0).getAsString("Codigo"), cDocumento.GetProveedores().get(0).getAsString("Tarifa"));
		
					sdDocumentoLinea DLNEW = NDOC.AddLineaDocumento();
	
					DLNEW.Freeze();
					
					DLNEW.setCodigoArticulo(DL.getCodigoArticulo());
					DLNEW.setNombreArticulo(DL.getNombreArticulo());
					DLNEW.setImporteArticulo(DL.getImporteArticulo());
					
					DLNEW.setTarifa(DL.getTarifa());
					DLNEW.setUnidades(DL.getUnidades());
					DLNEW.setUsuarioCreacion(DL.getUsuarioCreacion());
					DLNEW.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
					
					DLNEW.setCodigoImpuesto(DL.getCodigoImpuesto());
					DLNEW.setPorcentajeIva(DL.getPorcentajeIva());
					DLNEW.setPorcentajeRecargo(DL.getPorcentajeRecargo());
					DLNEW.setPorcentajeDescuento(DL.getPorcentajeDescuento());
					
					DLNEW.setLinea(NDOC.GetLineasDocumento().indexOf(DLNEW));

					DLNEW.UnFreeze();
					
					DL.setEstado("D");
				}
			}
					
			if (NDOC != null){
				cDocumento.SaveDocumento(NDOC);
			}
			
			// The proposal is reloaded by its number as class "PP", closed with state "C" and
			// saved, then the screen returns LASTACTION "D".
			NDOC = cDocumento.GetDocumentoByCodigo("PP", DOCUMENTO.GetCabecera().getNumDocumento());
			if (NDOC != null){
				NDOC.GetCabecera().setEstado("C");
			
				cDocumento.SaveDocumento(NDOC);
			}

			callingIntent = new Intent();
			callingIntent.putExtra("CLASE", CLASE);
			callingIntent.putExtra("CODIGO", 0);
			callingIntent.putExtra("LASTACTION", "D");

			DOCUMENTO = null;
			
			if (CDOCUMENTO != null){
				CDOCUMENTO.CloseView();
				CDOCUMENTO.Destroy();
			}
			CDOCUMENTO = null;
			
			setResult(1, callingIntent);      		
        	finish();
		}
	}
	
	/**
	 * Only for purchase delivery notes (AC) whose supplier is set: the picker lists that
	 * supplier's purchase orders ("PC"). After confirmation, each active line of the chosen order
	 * is added with its units, price and discount, and the order is closed ("C") so it cannot be
	 * inserted again.
	 */
	public void DoSeleccionarPedido(){
		if (pBasics.isEquals("AC", CLASE)){
			if (DOCUMENTO != null){
				if (pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica())){
					final aSeleccionPedido aSEP = new aSeleccionPedido(context, context);
					
					aSEP.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_Pedido));
					aSEP.setCardKind(pEnum.CardKind.Unbound);
					aSEP.setCardParent(context);
					
					aSEP.setOnSeleccionPedido(new aSeleccionPedido.OnSeleccionPedido() {
						
						@Override
						public void pedidoSelected(boolean action, final Integer codigo) {
							// A cancelled pick or order number 0 does nothing.
							if (action && codigo != 0){
						    	pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_insertar_el_pedido_) + " " + codigo + " " + cCommon.getLanguageString(R.string._en_el_albaran_actual_) + "\n" + cCommon.getLanguageString(R.string.El_pedido_se_cerrara_y_no_se_podra_insertar_en_ningun_otro_albaran_), context, new pQuestion.OnDialogResult() {
													
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado) {
								    	if (resultado == pQuestion.DialogResult.OK){
											String PedClase = "";
											
											if (pBasics.isEquals("AC", CLASE))
												PedClase = "PC";
											
											if (pBasics.isEquals("AV", CLASE))
												PedClase = "PV";
											
											sdDocumento DOC = cDocumento.GetDocumentoByCodigo(PedClase, codigo);
											if (DOC != null){
												for (sdDocumentoLinea DL : DOC.GetLineasDocumento()){
													if (pBasics.isEquals("A", DL.getEstado())){
														ContentValues Art = cDocumento.GetArticuloByCodigo(DL.getCodigoArticulo());
														
														if (CDOCUMENTO != null)
															CDOCUMENTO.AddProductoGeneric(DL.getCodigoArticulo(), DL.getUnidades(), null, null, DL.getImporteArticulo(), cPersistDocArticulos.generateArticulo(DL.getCodigoArticulo(),CLASE), DL.getPorcentajeDescuento());
													}
												}
												
												DOC.GetCabecera().setEstado("C");
												cDocumento.SaveDocumento(DOC);

												pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_pedido_) + " " + String.valueOf(codigo) + " " + cCommon.getLanguageString(R.string._se_ha_insertado_correctamente_en_el_albaran_actual_) + "\n" + cCommon.getLanguageString(R.string.El_pedido_se_ha_cerrado_));
											}else{
												pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Se ha producido un error al insetar el pedido ") + " " + String.valueOf(codigo) + " " + cCommon.getLanguageString(R.string._en_el_albaran_actual_));
											}
								    	}
									}
								});
							}
						}
					});
					
					aSEP.CLASE = "PC";
					aSEP.ANALITICA = DOCUMENTO.GetCabecera().getAnalitica();
					aSEP.CreateLayout("main");
				}else{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));
				}
			}else{
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_un_proveedor));
			}
		}
	}
	/**
	 * After confirmation, fills an empty document with every catalogue article at zero units and
	 * the current tariff's price. An inventory (IN) also takes zero-priced articles. For articles
	 * with children, each child is added at the parent's price with the parent's article data. For
	 * classes that need a supplier or customer a missing document only opens the picker, so the
	 * "must have a document" message follows.
	 */
	public void DoPlantilla(){
		String CADENA = "";
		
		if (pBasics.isEquals("AC", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de compra?");
		
		if (pBasics.isEquals("AV", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un albarán de venta?");
		
		if (pBasics.isEquals("PC", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de compra?");
		
		if (pBasics.isEquals("PV", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un pedido de venta?");
		
		if (pBasics.isEquals("PP", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de una propuesta de pedido?");
		
		if (pBasics.isEquals("IN", CLASE))
			CADENA = cCommon.getLanguageString("¿Desea crear automáticamente una plantilla vacía de un inventario?");
		
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), CADENA, context, new pQuestion.OnDialogResult() {
			
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK){
					if (DOCUMENTO == null){
						CrearNuevoDocumento();
					}
					
					if (DOCUMENTO != null){
						if (DOCUMENTO.GetLineasDocumento().size() == 0){
							for (cPersistDocFamilias.cFamilia CFA : cPersistDocFamilias.getFamilias()){
								if (CFA != null && CFA.articulos != null && CFA.articulos.getArticulos() != null){
									for (cPersistDocArticulos.cArticulo CDO : CFA.articulos.getArticulos()){
										Float precio = cDocumento.GetImporteArticulo(TARIFA, CDO.codigo,CLASE);
										
										if (CDO.haschildren == false){
											if (precio != 0 || pBasics.isEquals("IN", CLASE)){
												if (CDOCUMENTO != null)
													CDOCUMENTO.AddProductoGeneric(CDO.codigo, 0f, null, null, precio, CDO);
											}
										}else{
											if (precio != 0 || pBasics.isEquals("IN", CLASE)){
												for (ContentValues CV : cDocumento.GetArticuloChildrens(CDO.codigo)){
													if (CDOCUMENTO != null)
														CDOCUMENTO.AddProductoGeneric(CV.getAsString("Codigo"), 0f, null, null, precio, CDO);
												}
											}
										}
									}
								}
							}							
						}else{
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
						}
					}else{
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
					}
				}
			}
		});
	}

    /**
     * IN and PP are created at once without an analytic; the others open the supplier or customer
     * picker and create nothing here.
     */
    public void CrearNuevoDocumento(){
    	if (pBasics.isEquals("IN", CLASE) || pBasics.isEquals("PP", CLASE))
    		CrearNuevoDocumento(null);
    	else
    		AnaliticaButtonClick();
    }
    
	/**
	 * Builds a header in state "A" numbered by NextDocumento for the current class and user, with
	 * the current tariff, sets the analytic only for PC, AC and AV, makes it the current document
	 * and saves it.
	 */
	public void CrearNuevoDocumento(String analitica){
		sdDocumento Documento = new sdDocumento();
		
		Documento.GetCabecera().Freeze();
		
		Documento.GetCabecera().setClase(CLASE);
		Documento.GetCabecera().setNumDocumento(cDocumento.NextDocumento(CLASE));
		Documento.GetCabecera().setEstado("A");

		Documento.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
		Documento.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
		Documento.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
		Documento.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
		Documento.GetCabecera().setTarifa(TARIFA);
		Documento.GetCabecera().setTarifa_Nombre(TARIFA_NOMBRE);
		
		Documento.GetCabecera().UnFreeze();
		
		DOCUMENTO = Documento;
		
		if (pBasics.isNotNullAndEmpty(analitica)){
			if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE)){
				cDocumento.Cambiar_Analitica(DOCUMENTO, analitica);
			}
			
			if (pBasics.isEquals("AV", CLASE)){
				cDocumento.Cambiar_Analitica(DOCUMENTO, analitica);
			}
		}

		cDocumento.SaveDocumento(Documento);
	}
	
	/**
	 * PC and AC pick a supplier, AV a customer; other classes do nothing.
	 */
	public void AnaliticaButtonClick(){	
		if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE)){
			ShowViewProveedores();
		}
		
		if (pBasics.isEquals("AV", CLASE)){
			ShowViewClientes();
		}    		
	}

	/**
	 * After confirmation, fills an empty document with sold quantities: plain articles use their
	 * udvendidas count, and children of a parent article use sales after the date of the last
	 * document of this class holding that child. Articles without a price in the current tariff or
	 * with no sales are skipped.
	 */
	public void DoGenerarDesdeUnidadesVendidas(){
    	pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_automaticamente_un_pedido_de_las_cantidades_vendidas_desde_el_ultimo_pedido_), context, new pQuestion.OnDialogResult() {
									
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
		    	if (resultado == pQuestion.DialogResult.OK){
					
					if (DOCUMENTO == null){
						CrearNuevoDocumento();
					}
					
					if (DOCUMENTO != null){
						if (DOCUMENTO.GetLineasDocumento().size() == 0){
							for (cPersistDocFamilias.cFamilia CFA : cPersistDocFamilias.getFamilias()){
								if (CFA != null && CFA.articulos != null && CFA.articulos.getArticulos() != null){
									for (cPersistDocArticulos.cArticulo CDO : CFA.articulos.getArticulos()){
										Float precio = cDocumento.GetImporteArticulo(TARIFA, CDO.codigo,CLASE);
										
										if (CDO.haschildren == false){
											if (precio != 0){
												if (CDO.udvendidas > 0){
													if (CDOCUMENTO != null)
														CDOCUMENTO.AddProductoGeneric(CDO.codigo, CDO.udvendidas, null, null, precio, CDO);
												}
											}
										}else{
											if (precio != 0){
												for (ContentValues CV : cDocumento.GetArticuloChildrens(CDO.codigo)){
													Float UN = cDocumento.GetVentasAfterDate(CV.getAsString("Codigo"), cDocumento.GetLastDocumentoDate(CV.getAsString("Codigo"), CLASE));
													
													if (UN > 0){
														if (CDOCUMENTO != null)
															CDOCUMENTO.AddProductoGeneric(CV.getAsString("Codigo"), UN, null, null, precio, CDO);
													}
												}
											}
										}
									}
								}
							}							
						}else{
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_puede_contener_ninguna_linea_));
						}
					}else{
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_tener_un_documento_creado_));
					}
		    	}
			}
		});
	};
	
	// Marks the catalogue articles that already have an active line in the document
	private void ReconcileProducts(){
		// Runs over every catalogue article and compares its in-use flag with
		// GetProductIsInserted, writing only the ones that differ.
		if (DOCUMENTO != null && CDOCUMENTO != null){
			for (cPersistDocFamilias.cFamilia CFA : cPersistDocFamilias.getFamilias()){
				if (CFA != null && CFA.articulos != null && CFA.articulos.getArticulos() != null){
					for (cPersistDocArticulos.cArticulo CDO : CFA.articulos.getArticulos()){
						final boolean LOC = GetProductIsInserted(CDO.codigo);
						
						if (CDO.getProductIsInUse() != LOC)
							CDO.setProductIsInUse(LOC);
					}
				}
			}
		}
	}
	
	/**
	 * True when the document has at least one active ("A") line for the code with non-zero units;
	 * discarded lines and zero-unit template lines do not count.
	 */
	private boolean GetProductIsInserted(String codigo) {
		boolean THEKEY = false;
		
		for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()){
			if (pBasics.isEquals(codigo, DL.getCodigoArticulo()) && pBasics.isEquals("A", DL.getEstado()) && DL.getUnidades() != 0){
				THEKEY = true;
				break;
			}
		}
	
		return THEKEY;
	}


	/**
	 * Floating print menu: ticket printer, export to CSV, PDF and email, plus a print/preview
	 * option only on KitKat or later and when isCHDROID is false. Its choices are handled in
	 * DoPopupAction.
	 */
	public void DoPrintDocumento(){
	    BBARPRINT = new gsActionBar(context);
	    BBARPRINT.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
	    BBARPRINT.setParentView(findActionBar(this));
	    BBARPRINT.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

	    BBARPRINT.AddAction(CreateAction("TICKET", cCommon.getLanguageString(R.string.Impresion_en_impresora_de_Tickets), cCommon.getDrawable(R.drawable.act_prt), ""));
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !pBasics.isCHDROID()){
	    	BBARPRINT.AddAction(CreateAction("GOOGLE", cCommon.getLanguageString(R.string.Impresion___Previsualizacion), cCommon.getDrawable(R.drawable.act_gcloud), ""));
	    }
	 
	    BBARPRINT.AddAction(CreateAction("CSV", cCommon.getLanguageString(R.string.Exportacion_EXCEL), cCommon.getDrawable(R.drawable.act_excel), ""));
	    BBARPRINT.AddAction(CreateAction("PDF", cCommon.getLanguageString(R.string.Exportacion_PDF), cCommon.getDrawable(R.drawable.act_acrobat), ""));
	    BBARPRINT.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email), ""));

	    BBARPRINT.CreateVisualComponent();
	    BBARPRINT.Show();
	}
	
	/**
	 * Sends the current document to the ticket printer; any exception is shown as an error message
	 * with its stack trace.
	 */
	public void DoPrintDocumentoTicket(){
		try{
			cDocumento.PrintDocumento(DOCUMENTO, 1);
		}catch(Exception E){cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());};
	}

	/**
	 * Builds the hidden printing grid inside venta_dummy with the requested command; building the
	 * layout also runs the command, and its finish closes the grid and reports success or failure.
	 */
	public void DoPrintDocumentoOther(final pEnum.PrintAction command){
		final cDocumentPrinting cAMS = new cDocumentPrinting((LinearLayout)findViewById(R.id.venta_dummy), context, this);
		
		cAMS.PRINTCOMMAND = command;
		cAMS.setCardCaption("");
		cAMS.setCardKind(pEnum.CardKind.None);
		cAMS.setCardParent(context);

		cAMS.setOnFrameworkListener(new OnFrameworkListener() {
			
			@Override
			public void ListadoFinished(boolean resultado) {
				cAMS.Close();
				if (resultado)
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Listado_finalizado_ok));
				else
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Listado_finalizado_ko));
			}
		});
		
		cAMS.CreateLayout("tmp");
	}

	
	// Builds a hidden grid with the document lines so it can be printed or exported
	class cDocumentPrinting extends gsGenericData{
		/**
		 * Data source "tmp", backed by the TMP_DOC table built in CreateCustomTable and filled in
		 * Comp_Any_ToTable.
		 */
		gsGenericDataSource TTable;

		pEnum.PrintAction PRINTCOMMAND;
		
		
		/**
		 * Builds a hidden grid page inside the given parent; the activity passed as form also
		 * receives the help texts and is used in Command_Generic to run the print framework.
		 */
		public cDocumentPrinting(Object theParent, Context theContext, cSiodroidActivity form) {
			super(null);
			
			context = theContext;
			
			Claves.add("Codigo");
			
			InstantiatePage((LinearLayout)theParent, R.string.Clasificaciones);
			
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			form.setHelpCaption(R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo);
			form.setHelpMessage(R.string.HELPCLASIFICACIONES);
			
			AddLayer(true, 250, false);
			AddLayer(true, LinearLayout.LayoutParams.MATCH_PARENT, false);
			
			PageLayout = pEnum.pageLayout.Single_Not_Scroll;
			
			ActivityMenu = form.ActivityMenu;
			ActivityForm = form;
		}

		public void InstantiatePage(LinearLayout root, int idcaption) {
			RelativeLayout RL = new RelativeLayout(context);
			root.addView(RL);
			viewRoot = RL;
		}
		
		/**
		 * Declares the seven columns and their grid editors, adds sum totals under the gross and
		 * net columns, then creates and fills the temporary table. The fields must exist before
		 * the editors that refer to them, and the table must exist before it is filled.
		 */
		@Override
		public void CreateFields() {
			FieldAdd("tmp", "Articulo", "DM_CODIGO_50", false, false);
			FieldAdd("tmp", "Nombre", "DM_NOMBRE_60", false, false);
			FieldAdd("tmp", "Unidades", "DM_NUMERIC_3DEC", false, false);
			FieldAdd("tmp", "Precio_Unitario", "DM_MONEY", false, false);
			FieldAdd("tmp", "Total_Bruto", "DM_MONEY", false, false);
			FieldAdd("tmp", "Descuento", "DM_MONEY", false, false);
			FieldAdd("tmp", "Total", "DM_MONEY", false, false);


			EditorAdd("tmp", pEnum.EditorKindEnum.Grid,"Gr_Main", null, 50, 170, -1,-1 , cCommon.getLanguageString("Artículo"), GetDataSourceFindById("tmp"), true, "", 0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Articulo", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 170, 120, 0, cCommon.getLanguageString("Artículo"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Articulo"), "DM_CODIGO_50", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 200, 0, cCommon.getLanguageString("Nombre"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Unidades", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Unidades"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Precio_Unitario", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Precio Un."), GetDataSourceFindById("tmp").FieldCollectionFindByName("Precio_Unitario"), "DM_MONEY", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Total_Bruto", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Total Bruto"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Total_Bruto"), "DM_MONEY", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Descuento", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Descuento"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Descuento"), "DM_MONEY", true,0);
			EditorAdd("tmp", pEnum.EditorKindEnum.Edit, "Ed_Total", GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), GetDataSourceFindById("tmp").FieldCollectionFindByName("Total"), "DM_MONEY", true,0);

			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total_Bruto").setColumnOperationLiteral("");

			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
			GetDataViewFindById("tmp").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral("");

			CreateCustomTable();
			Comp_Any_ToTable();
		}

		/**
		 * Takes the edit grid behind "Gr_Main" and hands it to the listing framework with the
		 * chosen command; the framework's finish is passed on through PrintFinishedEvent.
		 */
		public void Command_Generic(pEnum.PrintAction command){
			gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("tmp").EditorCollectionFindByName("Gr_Main").getComponentReference();
			gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();

			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Articulos), "", null, new aListadoFramework.OnFrameworkListener() {
				@Override
				public void ListadoFinished(boolean resultado) {
					PrintFinishedEvent(resultado);
				}
			});
		}


		/**
		 * Once the view is ready the command runs at once, so no user action is needed on this
		 * hidden page.
		 */
		@Override
		protected void ViewInitialized() {
			this.Command_Generic(this.PRINTCOMMAND);
		}

		@Override
		public void CreateActions() {
			
		}

		@Override
		public void CreateDataConnection() {
			QueryAdd("tmp", "", "internal");             
			           
			GetDataSourceFindById("tmp").ActivateDataConnection(false);

		}

		@Override
		public void CreateFilterBar() {
		}

		@Override
		public void CreateToolBar() {
			
		}

		@Override
		public void CreateFooterBar() {
		}

		
		
		public void setOnFrameworkListener(OnFrameworkListener listener) {
			this.onFrameworkListener = listener;
		}
		
		public OnFrameworkListener onFrameworkListener;

		protected void PrintFinishedEvent(boolean resultado){
			if (this.onFrameworkListener != null)
				this.onFrameworkListener.ListadoFinished(resultado);
		}
		
		/**
		 * Recreates TMP_DOC on every use, then points the data source at it; a failure in any
		 * statement skips the remaining ones and shows the error.
		 */
		protected void CreateCustomTable(){
			try {
				this.TTable = GetDataSourceFindById("tmp");
				String QUERY = "";

		        QUERY = "DROP TABLE [TMP_DOC]";
		        this.TTable.setQuery(QUERY);
		        this.TTable.ExecuteSQL();
		        
		        QUERY = "CREATE TABLE [TMP_DOC] (\n"; 
		        QUERY += "  [Articulo] nvarchar(50)\n";
		        QUERY += ", [Nombre] nvarchar(80)\n";
		        QUERY += ", [Unidades] numeric (18,2)\n";
        		QUERY += ", [Precio_Unitario] numeric (18,2)\n";
		        QUERY += ", [Total_Bruto] numeric (18,2)\n";
		        QUERY += ", [Descuento] numeric (18,2)\n";
		        QUERY += ", [Total] numeric (18,2)\n";
		        QUERY += ");";
		        this.TTable.setQuery(QUERY);
		        this.TTable.ExecuteSQL();

		        this.TTable.setQuery("SELECT * FROM TMP_DOC");
			} catch (Exception E) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
			}
		}
		
		/**
		 * Copies every line with non-zero units that is not discarded ("D"). Example: 2 units at
		 * 10 with a line total of 18 give a gross of 20, a discount column of 18 - 20 = -2 and a
		 * total of 18.
		 */
		protected void Comp_Any_ToTable(){
			try {
				this.TTable.ClearData("TMP_DOC");
				
				for (sdDocumentoLinea DL : DOCUMENTO.GetLineasDocumento()){
					if (DL.getUnidades() != 0 && !pBasics.isEquals("D", DL.getEstado())){
						ContentValues newrow = new ContentValues();
						newrow.put("Articulo", DL.getCodigoArticulo());
						newrow.put("Nombre", DL.getNombreArticulo());
						newrow.put("Unidades", DL.getUnidades());
						newrow.put("Precio_Unitario", DL.getImporteArticulo());
						newrow.put("Total_Bruto", DL.getUnidades() * DL.getImporteArticulo());
						newrow.put("Descuento", DL.getImporteTotal() - (DL.getUnidades() * DL.getImporteArticulo()));
						newrow.put("Total", DL.getImporteTotal());
						
						this.TTable.Insert("TMP_DOC", newrow);
					}
				}
				
				GetDataSourceFindById("tmp").RefreshCursor();
			} catch (Exception E) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Error);
				TheMensaje.setMessage(E.getMessage());
				TheMensaje.setStackTrace(E.getStackTrace());
				TheMensaje.Run();
			}
		}
	}


    /**
     * Card read handler: only while LOADED, and run on the UI thread. A customer card sets the
     * document's customer; otherwise a user card switches the logged-in user, which is refused
     * when its training mode ("TipoAcceso" "T") differs from the current one. A card matching
     * neither shows an invalid-card alert.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
		@Override
		public void onSerialReceived(final String CADENA) {
			if (LOADED && MAINLAYOUT != null){
				MAINLAYOUT.post(new Runnable() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						ContentValues CV1 = cTicket.GetClienteByTarjeta(CADENA);

						if (CV1 != null){							
							if (DOCUMENTO != null){
				        		CDOCUMENTO.setAnalitica(CV1);
				        	}
						}else{
							ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
							if (CV != null){
								boolean _TRAINING = false;
								
				        		if (CV.getAsString("TipoAcceso").equals("T")){
				        			_TRAINING = true;
								}else{
									_TRAINING = false;
								}
																							
					        	if (cMain.TRAINING != _TRAINING){
					        		gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
									TheMensaje.setKind(pEnum.MensajeKind.Alert);
									TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
									TheMensaje.setExtendedInfo("");
									TheMensaje.Run();
					        	}else{
					        		// On a switch the new user's code, name and photo replace the
					        		// global session values, the code is saved as "lastuser",
					        		// permissions are cleared before any later IsUserAllowed
					        		// check, and the open document's creator becomes the new user.
					        		cMain.USUARIO = CV.getAsString("Codigo");
					        		cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");

						        	cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");
						        	if (CV.getAsString("TipoAcceso").equals("T")){
						        		cMain.TRAINING = true;
									}else{
										cMain.TRAINING = false;
									}

						        	gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
						        	cCommon.ReplicateUser();
						        	
						        	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);

									SharedPreferences.Editor EE = SP.edit();
									EE.putString("lastuser", CV.getAsString("Codigo"));
									EE.commit();
									
									cDBUsuarios.ClearPermissions();
						        	
						        	if (DOCUMENTO != null)
						        		DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
					        	}
							}else{
				        		gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
								TheMensaje.setKind(pEnum.MensajeKind.Alert);
								TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida));
								TheMensaje.setExtendedInfo("");
								TheMensaje.Run();
				        	}
						}
						
						
					}
				});
			}
		}
	};

	/**
	 * Same card handling as DeviceWAN_OnAsyncDataReceived; only the alert shown for an unknown
	 * card differs.
	 */
	gsBaseDevice.OnSerialReceiverListener DevicePRX_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
		@Override
		public void onSerialReceived(final String CADENA) {
			if (LOADED && MAINLAYOUT != null){
				MAINLAYOUT.post(new Runnable() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						ContentValues CV1 = cTicket.GetClienteByTarjeta(CADENA);

						if (CV1 != null){							
							if (DOCUMENTO != null){
								CDOCUMENTO.setAnalitica(CV1);
				        	}
						}else{
							ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
							if (CV != null){
								boolean _TRAINING = false;
								
				        		if (CV.getAsString("TipoAcceso").equals("T")){
				        			_TRAINING = true;
								}else{
									_TRAINING = false;
								}
																							
					        	if (cMain.TRAINING != _TRAINING){
					        		gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
									TheMensaje.setKind(pEnum.MensajeKind.Alert);
									TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
									TheMensaje.setExtendedInfo("");
									TheMensaje.Run();
					        	}else{
					        		cMain.USUARIO = CV.getAsString("Codigo");
					        		cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");

						        	cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");
						        	if (CV.getAsString("TipoAcceso").equals("T")){
						        		cMain.TRAINING = true;
									}else{
										cMain.TRAINING = false;
									}

						        	gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
						        	cCommon.ReplicateUser();
						        	
						        	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);

									SharedPreferences.Editor EE = SP.edit();
									EE.putString("lastuser", CV.getAsString("Codigo"));
									EE.commit();
									
									cDBUsuarios.ClearPermissions();
									
						        	if (DOCUMENTO != null)
						        		DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
					        	}
							}else{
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

	/**
	 * Pager adapter over the two pages in LL: page views are added at index 0 on creation, matched
	 * by identity, removed on destroy, and no state is saved or restored.
	 */
	private class sliderPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return LL.length;
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
		    LinearLayout  theObject = LL[position];
		    ((ViewPager) collection).addView(theObject,0);
		    
		    return theObject;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((LinearLayout) arg2);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((LinearLayout) arg1);
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

	}
	
	

	/**
	 * Static, so the busy-indicator lock is shared by every instance of this screen.
	 */
	private static final Object IOBOBJECT = new Object();

	/**
	 * The two pager pages built in SetScreenView on small screens: 0 is the document view, 1 the
	 * catalogue with its product line panel.
	 */
	LinearLayout[] LL = new LinearLayout[2];
    /**
     * Toolbar shared by the anchored action bar from SetDocumentoActions and the long-press price
     * popup; building either replaces the other, so DoPopupAction hides whichever was built last.
     */
    gsActionBar ABAR = null;

    /**
     * Busy dialog shown while a document is created or loaded; always read and written under
     * IOBOBJECT, and reset to null whenever it is dismissed.
     */
    inoutBusy IOB = null;

}
