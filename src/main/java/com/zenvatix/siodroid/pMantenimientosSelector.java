/*
 * Hosts one assistant page inside a shared screen and hands its outcome back to the caller.
 * onCreate reads the launch extras and builds the header, the main area and a three-button footer.
 * It then maps the LAUNCH index to a page and builds the matching assistant in mainLayout through
 * CreateOption. Each page value has its own assistant field: CreateOption fills it,
 * ExecuteSequenceRefresh redraws it after a configuration change, GetContentvalues reads its
 * current record and DestroyOption closes and clears it. Apply, Back, the back key and some
 * assistant callbacks end the activity with setResult and finish.
 */
package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevoluiva;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasWide;
import com.zenvatix.siodroid.assist.aTips;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.customize.api.cInterface;

public class pMantenimientosSelector extends cSiodroidActivity {

	/**
	 * Set to this activity in onCreate before CreateFooter and CreateOption, which both build
	 * views and assistants with it.
	 */
	protected Context context;

	/**
	 * Container the assistant pages draw into. It is looked up in SetScreenView and passed to each
	 * assistant constructor in CreateOption, so it must be set before CreateOption runs.
	 */
	protected LinearLayout mainLayout;
	/**
	 * Footer container filled by CreateFooter. It is null until SetScreenView has run, so
	 * CreateFooter must come after that call.
	 */
	protected LinearLayout footerLayout;

	/**
	 * One field per assistant page. CreateOption sets only the field that matches the page it is
	 * given. DestroyOption sets a field back to null once its assistant agrees to close.
	 */
	private aBienvenida aBIE = null;
	private aDevices aDEV = null;
	private aImpuestos aIMP = null;
	private aMediosPago aMED = null;
	private aDivisas aDIV = null;
	private aModelos aMOD = null;
	private aRegiones aREG = null;
	private aUsuarios aUSR = null;
	private aParametros aPAR = null;
	private aInstalacion aINS = null;
	private aDataInfoEmpresa aIEM = null;
	private aClasificaciones aCLA = null;
	private aClasificacionesSINO aCSN = null;
	private aPacksSINO aPSN =null;
	private aModificadores aMDF = null;
	private aModificadoresSINO aMSN = null;
	private aPacks aPAC = null;
	private aImpresorasProduccionSINO aASN = null;
	private aImpresorasProduccion aIPP = null;
	private aTarifas aTAR = null;
	private aArticulos aART = null;
	private aZonasPuestosSINO aZSN = null;
	private aPuestos aPUE = null;
	private aDescuentos aDES = null;
	private aClientes aCLI = null;
	private aProveedores aPRO = null;
	private aFin aFIN = null;
	private aTarifasWide aTWI = null;
	private aDiferenciaciones aDIF = null;
	private aDiferenciacionesSINO aDSN = null;
	private aSiodroidServer aSDR = null;
	private aSiogesServer aSIO = null;
	private aDevoluiva aDEIVA = null;
	private aTips aTIP = null;

	/**
	 * Page shown by this activity. It is still None during the first SetScreenView call in
	 * onCreate, so no refresh runs then; it is set from the LAUNCH extra just before CreateOption.
	 */
	private cCommon.AssistPagesEnum AssistPage = cCommon.AssistPagesEnum.None; 

	/**
	 * Read from the DATAEXTRA extra and used only by the Articulos page, as its
	 * AUTOCREATECODFAMILIA value. getStringExtra gives null when the extra is absent, so this can
	 * be null.
	 */
	String DATAEXTRA;
	/**
	 * From the AUTOCREATE extra, defaulting to false when absent; passed only to the Articulos
	 * assistant.
	 */
	boolean AUTOCREATE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		TAG = "Assist";
		Log.d(TAG, "Activity State: onCreate()");

		// The inherited resize flag and the other extras are read from the launching intent before
		// super.onCreate runs. A missing ALLOWRESIZE extra gives false.
		ALLOW_RESIZE_ON_KEYBOARD = getIntent().getBooleanExtra("ALLOWRESIZE", false);

		AUTOCREATE = getIntent().getBooleanExtra("AUTOCREATE", false);
		
		DATAEXTRA = getIntent().getStringExtra("DATAEXTRA");
				
		super.onCreate(savedInstanceState);

		context = this;

		String THETITLE = getIntent().getStringExtra("FORZEDTITLE");
		// A missing or empty FORZEDTITLE gives an empty title.
		if (pBasics.isNotNullAndEmpty(THETITLE))
			SetTitle(THETITLE);
		else 
			SetTitle("");

		// The layout must be inflated before SetScreenView, which looks up the header, main and
		// footer containers in it.
		setContentView(R.layout.assist);

		SetScreenView();
		
		// Needs footerLayout and context, both assigned by the steps above.
		CreateFooter();
		
		SetActionBar();

		// A missing LAUNCH extra is read as index 0, which getByIndex then maps to a page value.
		AssistPage = cCommon.AssistPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH", 0));
		
		// CreateOption is called only here in the shown code. Later configuration changes refresh
		// the existing assistant through SetScreenView instead of building a new one.
		CreateOption(AssistPage);
	}
	
	/**
	 * Empty override: this screen does no menu work.
	 */
	@Override
	protected void MenuCreated(){
		
	}

	/**
	 * Results from activities started for result go straight to the base class; this screen adds
	 * no handling of its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Se captura la llamada a una actividad lanzada mediante startactivityforresult
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-reads the containers and redraws the header. Because AssistPage is set by now, it
		// also refreshes the current assistant through ExecuteSequenceRefresh.
		SetScreenView();
	}

	/**
	 * Looks up the screen containers, paints the background and header, and refreshes the page if
	 * one is set. It is called from onCreate and on each configuration change, so it must tolerate
	 * both the first pass and repeats.
	 */
	private void SetScreenView() {

		final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay();

		int orientation = cMain.context.getResources().getConfiguration().orientation;
		
		RelativeLayout lv = (RelativeLayout) findViewById(R.layout.assist);
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor",""));

		LinearLayout mCabecera = (LinearLayout)findViewById(R.id.assist_cabecera);	    
		// MountCabecera fills the header container using this activity as context.
		MountCabecera(context, mCabecera);

		mainLayout = (LinearLayout)findViewById(R.id.assist_mainlayout);

		footerLayout = (LinearLayout)findViewById(R.id.assist_footer);

		if (AssistPage != cCommon.AssistPagesEnum.None)
  		   ExecuteSequenceRefresh(AssistPage);
	}

	/****************************************************************************
	 * RELLENO DE LOS DIFERENTES FOOTERS
	 ****************************************************************************/
	public Object btAplicar; 
	/**
	 * Apply asks the page for its selected record. If there is one, it attaches it to the
	 * launching intent as CurrentRecord and returns result code 1.
	 */
	public View.OnClickListener ClickAplicar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ContentValues CV = GetContentvalues(AssistPage);
			// GetContentvalues yields a record only for Descuentos, Clientes and Proveedores. On
			// any other page, or when nothing is selected, this shows the no-selection message and
			// keeps the activity open.
			if (CV == null){
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_));
				return;
			}
			
			// The record travels back on the same intent that started this activity, which
			// setResult then hands to the caller.
			getIntent().putExtra("CurrentRecord", CV);

	    	// The page is closed before finish. If its CanClose refuses, the field stays set but
	    	// the activity still finishes.
	    	DestroyOption(AssistPage);

			// Code 1 marks a returned record; the Articulos auto-create path uses the same code,
			// and the cancel paths use RESULT_CANCELED.
			setResult(1, getIntent());
			finish();
		}
	};

	public Object btCerrar;
	/**
	 * Back button: closes the page and returns RESULT_CANCELED with the original intent, the same
	 * steps as the hardware back key in onKeyDown.
	 */
	public View.OnClickListener ClickCerrar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	DestroyOption(AssistPage);

			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	};

	public Object btAyuda;
	/**
	 * Help only calls ShowHelp; it neither closes the page nor sets a result.
	 */
	public View.OnClickListener ClickAyuda = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowHelp();
		}
	};
	
	/**
	 * Builds the footer row with help, apply and close buttons. Screens larger than eight inches
	 * get text Buttons with an icon above a 12-point label. Smaller screens get icon-only
	 * ImageButtons with a padded background. The three button fields are typed Object so that
	 * either kind can be stored in them.
	 */
	public void CreateFooter(){
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams LP0 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(LP0);
		// On large screens the padding is 8 at the sides and 4 at the top and bottom; on small
		// screens it is 8 at the sides only.
		if (pBasics.isPlus8Inch())
			layout.setPadding(8, 4, 8, 4);
		else 
			layout.setPadding(8, 0, 8, 0);
		// The row is attached to the footer first, and the buttons are then added to it in place.
		footerLayout.addView(layout);
		
  	   	if (pBasics.isPlus8Inch()) {
  	   		//************************************************************************************************
  	   		//**** AYUDA  ************************************************************************************
  	   		//************************************************************************************************
  	   		
			btAyuda = new Button(context);
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			// The icon goes in the top slot, the second argument of
			// setCompoundDrawablesWithIntrinsicBounds, so it sits above the label.
			int iImg = R.drawable.help;
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, iImg, 0, 0);
			// Without any alignment rule, the help button sits at the left edge of the relative
			// layout.
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((Button)btAyuda).setId(100);
			((Button)btAyuda).setTextColor(Color.WHITE);
    		((Button)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
				((Button)btAyuda).setTextSize(12);
	    		((Button)btAyuda).setTypeface(cMain.tf_Normal);
			}
    		((Button)btAyuda).setLayoutParams(LP1);
    	    layout.addView(((Button)btAyuda));

  	   		//************************************************************************************************
  	   		//**** APLICAR ***********************************************************************************
  	   		//************************************************************************************************

			btAplicar = new Button(context);
			((Button)btAplicar).setOnClickListener(ClickAplicar);
			iImg = R.drawable.forward;
			((Button)btAplicar).setCompoundDrawablesWithIntrinsicBounds(0, iImg, 0, 0);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Apply is pinned to the right edge, and its id 101 serves as the anchor for the close
			// button.
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((Button)btAplicar).setId(101);
			((Button)btAplicar).setTextColor(Color.WHITE);
    		((Button)btAplicar).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btAplicar).setText(cCommon.getLanguageString(R.string.Aceptar));
				((Button)btAplicar).setTextSize(12);
	    		((Button)btAplicar).setTypeface(cMain.tf_Normal);
			}
    		((Button)btAplicar).setLayoutParams(LP2);
    	    layout.addView(((Button)btAplicar));

  	   		//************************************************************************************************
  	   		//**** CERRAR ************************************************************************************
  	   		//************************************************************************************************
  	   		
			btCerrar = new Button(context);
			((Button)btCerrar).setOnClickListener(ClickCerrar);
			iImg = R.drawable.salir;
			((Button)btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, iImg, 0, 0);
			RelativeLayout.LayoutParams LP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The close button is placed left of apply by apply's id, so apply must get its id
			// before this rule is built. The distinct ids 100, 101 and 102 keep these relative
			// rules unambiguous.
			LP3.addRule(RelativeLayout.LEFT_OF, ((Button)btAplicar).getId());
			((Button)btCerrar).setId(102);
			((Button)btCerrar).setTextColor(Color.WHITE);
    		((Button)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btCerrar).setText(cCommon.getLanguageString(R.string.Volver));
				((Button)btCerrar).setTextSize(12);
	    		((Button)btCerrar).setTypeface(cMain.tf_Normal);
			}
    		((Button)btCerrar).setLayoutParams(LP3);
    	    layout.addView(((Button)btCerrar));
  	   	}
  	   	else{
  	   		
  	   		//************************************************************************************************
  	   		//**** AYUDA  ************************************************************************************
  	   		//************************************************************************************************
  	   		
			btAyuda = new ImageButton(context);
			((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
			// Same placement as the large-screen branch: help at the left, apply at the right and
			// close just left of apply, but with images only.
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((ImageButton)btAyuda).setId(100);
			((ImageButton)btAyuda).setImageResource(R.drawable.help);
			((ImageButton)btAyuda).setLayoutParams(LP1);
			((ImageButton)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);
    	    layout.addView(((ImageButton)btAyuda));

  	   		//************************************************************************************************
  	   		//**** APLICAR ***********************************************************************************
  	   		//************************************************************************************************

			btAplicar = new ImageButton(context);
			((ImageButton)btAplicar).setOnClickListener(ClickAplicar);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ImageButton)btAplicar).setId(101);
			((ImageButton)btAplicar).setImageResource(R.drawable.forward);
			((ImageButton)btAplicar).setLayoutParams(LP2);
			((ImageButton)btAplicar).setBackgroundResource(R.drawable.button_assist_drawable_pad);
    	    layout.addView(((ImageButton)btAplicar));

  	   		//************************************************************************************************
  	   		//**** CERRAR ************************************************************************************
  	   		//************************************************************************************************
  	   		
			btCerrar = new ImageButton(context);
			((ImageButton)btCerrar).setOnClickListener(ClickCerrar);
			RelativeLayout.LayoutParams LP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Relies on apply already having id 101, set a few lines above.
			LP3.addRule(RelativeLayout.LEFT_OF, ((ImageButton)btAplicar).getId());
			((ImageButton)btCerrar).setId(102);
			((ImageButton)btCerrar).setImageResource(R.drawable.salir);
			((ImageButton)btCerrar).setLayoutParams(LP3);
			((ImageButton)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable_pad);
    	    layout.addView(((ImageButton)btCerrar));
  	   	}

	}
	

	/**
	 * Atencion a los botones pulsados en el tlf. Sólo se controla el botón de volver
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// true means the key was consumed. Any key other than back is passed on to the base class
		// handler.
		boolean theReturn=false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
	    	// Back closes the page and cancels, matching ClickCerrar.
	    	DestroyOption(AssistPage);

			setResult(RESULT_CANCELED, getIntent());
			finish();
			
			theReturn=true;
			break;
		}

		if (!theReturn)
			theReturn=super.onKeyDown(keyCode, event);

		return theReturn;

	}

	/**
	 * Builds the assistant for the given page in mainLayout and lays it out under the name main.
	 * An unlisted value such as None builds nothing, so later refresh and destroy calls for it
	 * also do nothing.
	 */
	public void CreateOption(cCommon.AssistPagesEnum page){

		switch(page){ 
		case Bienvenido:																			
			aBIE = new aBienvenida(mainLayout, this, this);
			// In every case layoutActionsPDA is handed to the assistant before CreateLayout is
			// called.
			aBIE.layoutActionsPDA=layoutActionsPDA;
			aBIE.CreateLayout("main");
			break;

		case Parametros:																			
			aPAR = new aParametros(mainLayout, this, this);
			aPAR.layoutActionsPDA=layoutActionsPDA;
			aPAR.CreateLayout("main");
			// Parametros can end the activity on its own: its close callback returns
			// RESULT_CANCELED and finishes without going through DestroyOption.
			aPAR.setOnCloseActions(new aParametros.OnCloseActions() {
				
				@Override
				public void onClose() {

					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
			});
			break;
			
		case TipoInstalacion:																			
			aINS = new aInstalacion(mainLayout, this, this);
			aINS.layoutActionsPDA=layoutActionsPDA;
			aINS.CreateLayout("main");
			break;

		case Region:																				
			aREG = new aRegiones(mainLayout, this, this);
			aREG.layoutActionsPDA=layoutActionsPDA;
			aREG.CreateLayout("main");
			break;

		case Modelo:																				
			aMOD = new aModelos(mainLayout, this, this);
			aMOD.layoutActionsPDA=layoutActionsPDA;
			aMOD.CreateLayout("main");
			break;

		case Divisas:																			
			aDIV = new aDivisas(mainLayout, this, this);
			aDIV.layoutActionsPDA=layoutActionsPDA;
			aDIV.CreateLayout("main");
			break;

		case MediosPago:																			
			aMED = new aMediosPago(mainLayout, this, this);
			aMED.layoutActionsPDA=layoutActionsPDA;
			aMED.CreateLayout("main");
			break;

		case Impuestos:																			
			aIMP = new aImpuestos(mainLayout, this, this);
			aIMP.layoutActionsPDA=layoutActionsPDA;
			aIMP.CreateLayout("main");
			break;

		case Devices:																			
			aDEV = new aDevices(mainLayout, this, this);
			aDEV.layoutActionsPDA=layoutActionsPDA;
			aDEV.CreateLayout("main");
			break;

		case InfoEmpresa:																			
			aIEM = new aDataInfoEmpresa(mainLayout, this, this);
			aIEM.layoutActionsPDA=layoutActionsPDA;
			aIEM.CreateLayout("main");
			break;

		case Usuarios:																			
			aUSR = new aUsuarios(mainLayout, this, this);
			aUSR.layoutActionsPDA=layoutActionsPDA;
			aUSR.CreateLayout("main");
			break;

		case DiferenciacionesSINO:																			
			aDSN = new aDiferenciacionesSINO(mainLayout, this, this);
			aDSN.layoutActionsPDA=layoutActionsPDA;
			aDSN.CreateLayout("main");
			break;

		case Diferenciaciones:																			
			aDIF = new aDiferenciaciones(mainLayout, this, this);
			aDIF.layoutActionsPDA=layoutActionsPDA;
			aDIF.CreateLayout("main");
			break;

		case ClasificacionesSINO:																			
			aCSN = new aClasificacionesSINO(mainLayout, this, this);
			aCSN.layoutActionsPDA=layoutActionsPDA;
			aCSN.CreateLayout("main");
			break;

		case Clasificaciones:																			
			aCLA = new aClasificaciones(mainLayout, this, this);
			aCLA.layoutActionsPDA=layoutActionsPDA;
			aCLA.CreateLayout("main");
			break;

		case ModificadoresSINO:																			
			aMSN = new aModificadoresSINO(mainLayout, this, this);
			aMSN.layoutActionsPDA=layoutActionsPDA;
			aMSN.CreateLayout("main");
			break;

		case Modificadores:																			
			aMDF = new aModificadores(mainLayout, this, this);
			aMDF.layoutActionsPDA=layoutActionsPDA;
			aMDF.CreateLayout("main");
			break;

		case Packs:																			
			aPAC = new aPacks(mainLayout, this, this);
			aPAC.layoutActionsPDA=layoutActionsPDA;
			aPAC.CreateLayout("main");
			break;			
			
		case PacksSINO:																			
			aPSN = new aPacksSINO(mainLayout, this, this);
			aPSN.layoutActionsPDA=layoutActionsPDA;
			aPSN.CreateLayout("main");
			break;			

		case ProduccionSINO:																			
			aASN = new aImpresorasProduccionSINO(mainLayout, this, this);
			aASN.layoutActionsPDA=layoutActionsPDA;
			aASN.CreateLayout("main");
			break;			

		case Produccion:																			
			aIPP = new aImpresorasProduccion(mainLayout, this, this);
			aIPP.layoutActionsPDA=layoutActionsPDA;
			aIPP.CreateLayout("main");
			break;			

		case Tarifas:																			
			aTAR = new aTarifas(mainLayout, this, this);
			aTAR.layoutActionsPDA=layoutActionsPDA;
			aTAR.CreateLayout("main");
			break;			

		case Articulos:																			
			aART = new aArticulos(mainLayout, this, this);
			// The auto-create flag and DATAEXTRA, used as the family code, are copied in before
			// CreateLayout.
			aART.AUTOCREATEARTICULO = this.AUTOCREATE;
			aART.AUTOCREATECODFAMILIA = this.DATAEXTRA;
			aART.layoutActionsPDA=layoutActionsPDA;
			// Set before CreateLayout. When the article work completes, the assistant is closed
			// and the activity returns 1 if an article was auto-created, or RESULT_CANCELED
			// otherwise.
			aART.ArticuloCreatedListener = new aArticulos.IArticuloCreated() {
				
				@Override
				public void Completed(boolean AutoCreated) {

					// The result of CanClose is not checked here: Close runs either way and aART
					// keeps its reference.
					aART.CanClose();
					aART.Close();
					
					if (AutoCreated){
						setResult(1, getIntent());
					}
					else{
						setResult(RESULT_CANCELED, getIntent());
					}
					
					finish();

				}
			};
			aART.CreateLayout("main");
			break;			

		case ZonasSINO:																			
			aZSN = new aZonasPuestosSINO(mainLayout, this, this);
			aZSN.layoutActionsPDA=layoutActionsPDA;
			aZSN.CreateLayout("main");
			break;			

		case Puestos:																			
			aPUE = new aPuestos(mainLayout, this, this);
			aPUE.layoutActionsPDA=layoutActionsPDA;
			aPUE.CreateLayout("main");
			break;			

		case Descuentos:																			
			aDES = new aDescuentos(mainLayout, this, this);
			aDES.layoutActionsPDA=layoutActionsPDA;
			aDES.CreateLayout("main");
			break;			

		case Clientes:																			
			aCLI = new aClientes(mainLayout, this, this);
			aCLI.layoutActionsPDA=layoutActionsPDA;
			aCLI.CreateLayout("main");
			break;			

		case Proveedores:																			
			aPRO = new aProveedores(mainLayout, this, this);
			aPRO.layoutActionsPDA=layoutActionsPDA;
			aPRO.CreateLayout("main");
			break;			

		case End:																				
			aFIN = new aFin(mainLayout, this, this);
			aFIN.layoutActionsPDA=layoutActionsPDA;
			aFIN.CreateLayout("main");
			break;

		case TarifasAvanzadas:																				
			aTWI = new aTarifasWide(mainLayout, this, this);
			aTWI.layoutActionsPDA=layoutActionsPDA;
			aTWI.CreateLayout("main");
			break;

		case SiodroidServer:																				
			aSDR = new aSiodroidServer(mainLayout, this, this);
			aSDR.layoutActionsPDA=layoutActionsPDA;
			aSDR.CreateLayout("main");
			break;

		case SiogesServer:																				
			aSIO = new aSiogesServer(mainLayout, this, this);
			aSIO.layoutActionsPDA=layoutActionsPDA;
			aSIO.CreateLayout("main");
			break;

		case Devoluiva:																				
			aDEIVA = new aDevoluiva(mainLayout, this, this);
			aDEIVA.layoutActionsPDA=layoutActionsPDA;
			aDEIVA.CreateLayout("main");
			break;

		case Propinas:																				
			aTIP = new aTips(mainLayout, this, this);
			aTIP.layoutActionsPDA=layoutActionsPDA;
			aTIP.CreateLayout("main");
			break;
		}

	}

	/**
	 * Closes the page's assistant only if its CanClose allows it, then clears the field so that a
	 * repeat call does nothing. A refusal leaves the assistant open and the field set.
	 */
	public void DestroyOption(cCommon.AssistPagesEnum page){

		switch(page){
		case Bienvenido:																			
			if (aBIE != null)
				if (aBIE.CanClose()){
					aBIE.Close();
					aBIE = null;
				}																	
			break;
		case Parametros:																			
			if (aPAR != null)
				if (aPAR.CanClose()){
					aPAR.Close();
					aPAR = null;
				}																	
			break;
		case TipoInstalacion:																			
			if (aINS != null)
				if (aINS.CanClose()){
					aINS.Close();
					aINS = null;
				}																	
			break;
		case Region:																			
			if (aREG != null)
				if (aREG.CanClose()){
					aREG.Close();
					aREG = null;
				}																	
			break;
		case Modelo:																			
			if (aMOD != null)
				if (aMOD.CanClose()){
					aMOD.Close();
					aMOD = null;
				}																	
			break;
		case Divisas:																			
			if (aDIV != null)
				if (aDIV.CanClose()){
					aDIV.Close();
					aDIV = null;
				}																	
			break;
		case MediosPago:																			
			if (aMED != null)
				if (aMED.CanClose()){
					aMED.Close();
					aMED = null;
				}																	
			break;
		case Impuestos:																			
			if (aIMP != null)
				if (aIMP.CanClose()){
					aIMP.Close();
					aIMP = null;
				}																	
			break;
		case Devices:																			
			if (aDEV != null)
				if (aDEV.CanClose()){
					aDEV.Close();
					aDEV = null;
				}																	
			break;
		case InfoEmpresa:																			
			if (aIEM != null)
				if (aIEM.CanClose()){
					aIEM.Close();
					aIEM = null;
				}																	
			break;
		case Usuarios:																			
			if (aUSR != null)
				if (aUSR.CanClose()){
					aUSR.Close();
					aUSR = null;
				}																	
			break;
		case DiferenciacionesSINO:																			
			if (aDSN != null)
				if (aDSN.CanClose()){
					aDSN.Close();
					aDSN = null;
				}																	
			break;
		case Diferenciaciones:																			
			if (aDIF != null)
				if (aDIF.CanClose()){
					aDIF.Close();
					aDIF = null;
				}																	
			break;
		case ClasificacionesSINO:																			
			if (aCSN != null)
				if (aCSN.CanClose()){
					aCSN.Close();
					aCSN = null;
				}																	
			break;
		case Clasificaciones:																			
			if (aCLA != null)
				if (aCLA.CanClose()){
					aCLA.Close();
					aCLA = null;
				}																	
			break;
		case ModificadoresSINO:																			
			if (aMSN != null)
				if (aMSN.CanClose()){
					aMSN.Close();
					aMSN = null;
				}																	
			break;
		case Modificadores:																			
			if (aMDF != null)
				if (aMDF.CanClose()){
					aMDF.Close();
					aMDF = null;
				}																	
			break;
		case PacksSINO:																			
			if (aPSN != null)
				if (aPSN.CanClose()){
					aPSN.Close();
					aPSN = null;
				}																	
			break;
		case Packs:																			
			if (aPAC != null)
				if (aPAC.CanClose()){
					aPAC.Close();
					aPAC = null;
				}																	
			break;
		case ProduccionSINO:																			
			if (aASN != null)
				if (aASN.CanClose()){
					aASN.Close();
					aASN = null;
				}																	
			break;
		case Produccion:																			
			if (aIPP != null)
				if (aIPP.CanClose()){
					aIPP.Close();
					aIPP = null;
				}																	
			break;
		case Tarifas:																			
			if (aTAR != null)
				if (aTAR.CanClose()){
					aTAR.Close();
					aTAR = null;
				}																	
			break;
		case Articulos:																			
			if (aART != null)
				if (aART.CanClose()){
					aART.Close();
					aART = null;
				}																	
			break;
		case ZonasSINO:																			
			if (aZSN != null)
				if (aZSN.CanClose()){
					aZSN.Close();
					aZSN = null;
				}																	
			break;
		case Puestos:																			
			if (aPUE != null)
				if (aPUE.CanClose()){
					aPUE.Close();
					aPUE = null;
				}																	
			break;
		case Descuentos:																			
			if (aDES != null)
				if (aDES.CanClose()){
					aDES.Close();
					aDES = null;
				}																	
			break;
		case Clientes:																			
			if (aCLI != null)
				if (aCLI.CanClose()){
					aCLI.Close();
					aCLI = null;
				}																	
			break;
		// If aPRO is null or closes, control also runs into End and tries to close aFIN. If aPRO
		// refuses, the return skips aFIN.
		case Proveedores:																			
			if (aPRO != null)
				if (aPRO.CanClose()){
					aPRO.Close();
					aPRO = null;
				}
				else
					return;
			// sin break: continúa con el cierre del caso siguiente
		case End:																			
			// Reached for End or by fall-through from Proveedores; the break here ends that chain.
			if (aFIN != null)
				if (aFIN.CanClose()){
					aFIN.Close();
					aFIN = null;
				}																	
			break;
		// Closing TarifasAvanzadas runs on through SiodroidServer and SiogesServer, so it also
		// tries aSDR and then aSIO. A refusal at aTWI or aSDR returns before the later ones are
		// tried.
		case TarifasAvanzadas:																			
			if (aTWI != null)
				if (aTWI.CanClose()){
					aTWI.Close();
					aTWI = null;
				}
				else
					return;
			// sin break: continúa con el cierre de los casos siguientes
		case SiodroidServer:																			
			// Reached directly for SiodroidServer or from TarifasAvanzadas. After aSDR it goes on
			// to aSIO unless aSDR refuses to close.
			if (aSDR != null)
				if (aSDR.CanClose()){
					aSDR.Close();
					aSDR = null;
				}
				else
					return;
			// sin break: continúa con el cierre del caso siguiente
		case SiogesServer:																			
			// Reached for SiogesServer or by fall-through from the two cases above; its break ends
			// the chain.
			if (aSIO != null)
				if (aSIO.CanClose()){
					aSIO.Close();
					aSIO = null;
				}																	
			break;
		case Devoluiva:																			
			if (aDEIVA != null)
				if (aDEIVA.CanClose()){
					aDEIVA.Close();
					aDEIVA = null;
				}																	
			break;
		case Propinas:																			
			if (aTIP != null)
				if (aTIP.CanClose()){
					aTIP.Close();
					aTIP = null;
				}																	
			break;
		}
	}

	/**
	 * Redraws the existing assistant of the given page, as after a configuration change.
	 * RefreshView is called without a null check, so CreateOption must already have built the
	 * assistant for that page. Articulos, ZonasSINO and End have no case and get no refresh here.
	 */
	public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum page){
		switch(page){
		case Bienvenido:																			
			aBIE.RefreshView();
			break;
		case TipoInstalacion:																			
			aINS.RefreshView();
			break;
		case Parametros:																			
			aPAR.RefreshView();
			break;
		case Region:																			
			aREG.RefreshView();
			break;
		case Modelo:																			
			aMOD.RefreshView();
			break;
		case Divisas:																			
			aDIV.RefreshView();
			break;
		case MediosPago:																			
			aMED.RefreshView();
			break;
		case Impuestos:																			
			aIMP.RefreshView();
			break;
		case Devices:																			
			aDEV.RefreshView();
			break;
		case InfoEmpresa:																			
			aIEM.RefreshView();
			break;
		case Usuarios:																			
			aUSR.RefreshView();
			break;
		case DiferenciacionesSINO:																			
			aDSN.RefreshView();
			break;
		case Diferenciaciones:																			
			aDIF.RefreshView();
			break;
		case ClasificacionesSINO:																			
			aCSN.RefreshView();
			break;
		case Clasificaciones:																			
			aCLA.RefreshView();
			break;
		case ModificadoresSINO:																			
			aMSN.RefreshView();
			break;
		case Modificadores:																			
			aMDF.RefreshView();
			break;
		case PacksSINO:																			
			aPSN.RefreshView();
			break;
		case Packs:																			
			aPAC.RefreshView();
			break;
		case ProduccionSINO:																			
			aASN.RefreshView();
			break;
		case Produccion:																			
			aIPP.RefreshView();
			break;
		case Tarifas:																			
			aTAR.RefreshView();
			break;
		case Puestos:																			
			aPUE.RefreshView();
			break;
		case Descuentos:																			
			aDES.RefreshView();
			break;
		case Clientes:																			
			aCLI.RefreshView();
			break;
		case Proveedores:																			
			aPRO.RefreshView();
			break;
		case TarifasAvanzadas:																			
			aTWI.RefreshView();
			break;
		case SiodroidServer:																			
			aSDR.RefreshView();
			break;
		case SiogesServer:																			
			aSIO.RefreshView();
			break;
		case Devoluiva:																			
			aDEIVA.RefreshView();
			break;
		case Propinas:																			
			aTIP.RefreshView();
			break;
		}
	}

	/**
	 * Returns the selected record of the page for the Apply button. Only Descuentos, Clientes and
	 * Proveedores report one, read from their main layout. Every other page returns null, which
	 * ClickAplicar treats as nothing selected.
	 */
	public ContentValues GetContentvalues(cCommon.AssistPagesEnum page){
		ContentValues cv = null;
		
		switch(page){ 
		case Descuentos:																			
			cv = aDES.GetCurrentRecordContentValues("main");
			break;
		case Clientes:																			
			cv = aCLI.GetCurrentRecordContentValues("main");
			break;
		case Proveedores:																			
			cv = aPRO.GetCurrentRecordContentValues("main");
			break;
		}
		
		return cv;
	}
	
}
