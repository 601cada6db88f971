/*
 * Runs a multi-page setup wizard inside one activity. Each page is a helper object drawn into the
 * shared main layout, and footer buttons or a page's own close callback move between pages.
 * ExecuteSequence drives every step in three phases: it closes the current page (stopping if the
 * page refuses), asks a routing function for the next page, then builds that page. The routing
 * functions branch on values in gsConfigData, such as CAJA/TIPOINSTALACION and the CLNT feature
 * switches, and some of them write those values too. Reaching the Comenzar step saves the final
 * settings and finishes with result 1; confirming exit finishes with result 0.
 */
package com.zenvatix.siodroid;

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
import android.widget.RelativeLayout.LayoutParams;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pMessage.OnMessageCallback;
import com.zenvatix.siobase.common.pPragma.pragmaKindEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pQuestion.DialogResult;
import com.zenvatix.siobase.common.pQuestion.OnDialogResult;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon.AssistPagesEnum;
import com.zenvatix.siodroid.cCommon.FISCAL_ENGINES;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDemos;
import com.zenvatix.siodroid.assist.aDemos.OnDemoLoadedListener;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevices.OnSwitchAction;
import com.zenvatix.siodroid.assist.aDevicesSimple;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aLicenciaCLI;
import com.zenvatix.siodroid.assist.aLicenciaJSON;
import com.zenvatix.siodroid.assist.aLicenciaJSONUpgrade;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aParametros.OnCloseActions;
import com.zenvatix.siodroid.assist.aParametrosFiscalization;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasSimple;
import com.zenvatix.siodroid.assist.aTipoLicencia;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aUsuariosSimple;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * Keeps one field per wizard page. ExecuteSequence and Switch_devices null a page's field when
 * they close that page, and assign it when they build the page, so a non-null field means the page
 * is on screen or has not been torn down yet.
 */
public class pAssist extends cSiodroidActivity{

	/**
	 * Direction of the most recent navigation, true for backward. Pages that end themselves
	 * through an OnCloseActions callback (Parametros, SiodroidServer, SiogesServer, Fiscalization)
	 * re-run ExecuteSequence with this value, so the wizard keeps moving the way the user last
	 * went.
	 */
	boolean LAST_EXEC_ACTION=false;

	/**
	 * Set to this in onCreate before any view is built. CreateFooter uses it to construct buttons,
	 * MountCabecera receives it, and the Demo listener reaches the application object through it
	 * to restart the app.
	 */
	protected Context context;
	/**
	 * mainLayout is handed to every page constructor as the container the page draws into.
	 * footerLayout receives the navigation bar from CreateFooter. SetScreenView looks both up
	 * again on every call, including after a configuration change.
	 */
	protected LinearLayout mainLayout, footerLayout;
	/**
	 * Typed as Object because CreateFooter stores a Button on screens where pBasics.isPlus8Inch
	 * holds and an ImageButton otherwise. Any code using these fields must cast to the type that
	 * matches that same screen check.
	 */
	public Object btSalir, btAyuda, btSiguiente, btAnterior;
	/**
	 * Welcome page. Starts as null and is set only while Bienvenido is the current page.
	 */
	private aBienvenida aBIE = null;
	private aLicenciaCLI aLICCLI;
	private aLicenciaJSON aLICJSON;
	private aLicenciaJSONUpgrade aLICUPG;
	private aInstalacion aINS;
	private aParametros aPAR;
	private aSiogesServer aSIO;
	private aSiodroidServer aSDR;
	private aImpresorasProduccion aIPP;
	private aImpresorasProduccionSINO aASN;
	private aRegiones aREG;
	private aDemos aDEM;
	private aTipoLicencia aTLI;
	private aModelos aMOD;
	private aDivisas aDIV;
	private aMediosPago aMED;
	private aImpuestos aIMP;
	private aUsuarios aUSR;
	private aClasificaciones aCLA;
	private aClasificacionesSINO aCSN;
	private aDiferenciaciones aDIF;
	private aDiferenciacionesSINO aDSN;
	private aModificadores aMDF;
	private aModificadoresSINO aMSN;
	private aPacks aPAC;
	private aPacksSINO aPSN;
	private aTarifas aTAR;
	private aArticulos aART;
	private aProveedores aPRO;
	private aClientes aCLI;
	private aDescuentos aDES;
	private aFin aFIN;
	private aDataInfoEmpresa aIEM;
	private aDevices aDEV;
	private aDevicesSimple aDSI;
	private aParametrosFiscalization aFIS;
	private aZonasPuestosSINO aZSN;
	private aPuestos aPUE;
	private aUsuariosSimple aUSI;
	private aTarifasSimple aTSI;

    //Botonera
    public View.OnClickListener ClickSalir = new View.OnClickListener() {
        // Asks for confirmation before leaving the wizard. The same dialog is shown for the
        // hardware Back key in onKeyDown.
        public void onClick(View v){
        	// The dialog is non-modal, so this call returns at once and the user's choice arrives
        	// later in onResult. Cancelling leaves the wizard exactly as it was.
        	pQuestion.RunNoModal(
        			cCommon.getLanguageString(R.string.Salir),
        			cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_),
        			cMain.context,
        			cCommon.getLanguageString("Aceptar"),
        			cCommon.getLanguageString("Cancelar"),
        			new OnDialogResult() {

						@Override
						public void onResult(Object sender, DialogResult resultado) {
							// Only an OK answer closes the activity. Result code 0 marks an
							// abandoned wizard; the Comenzar and finished-demo paths return 1
							// instead.
							if (resultado==DialogResult.OK){
		        				setResult(0, getIntent());
								pAssist.this.finish();
							}
						}
					}
        			);
        }
    };
    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        // Help is delegated to ShowHelp with no change to the wizard state.
        public void onClick(View v){
        	ShowHelp();
        }
    };
    public View.OnClickListener ClickAnterior = new View.OnClickListener() {
        // Back button: one backward step, which records true in LAST_EXEC_ACTION.
        public void onClick(View v){
        	ExecuteSequence(true);
        }
    };
    public View.OnClickListener ClickSiguiente = new View.OnClickListener() {
        // Next button: one forward step, which records false in LAST_EXEC_ACTION.
        public void onClick(View v){
        	ExecuteSequence(false);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState){
		// TAG is set before the first Log call so the lifecycle message is tagged for this screen.
		TAG = "Assist";
		Log.d(TAG, "Activity State: onCreate()");

		//Establecemos el título
		super.onCreate(savedInstanceState);
		context = this;
        SetTitle(R.string.configassist);

        // The assist layout supplies assist_cabecera, assist_mainlayout and assist_footer, which
        // SetScreenView looks up by id.
        setContentView(R.layout.assist);

        SetScreenView();

        CreateFooter();

        SetActionBar();

        // First step. The close phase matches nothing for None, so routing goes straight to the
        // welcome page.
        ExecuteSequence();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        SetScreenView();
	}

    /**
     * Current wizard step. Every routing function switches on it, and ExecuteSequence changes it
     * between closing the old page and building the new one. It stays None until the first step
     * runs.
     */
    private AssistPagesEnum AssistPage = AssistPagesEnum.None;

	/**
	 * Rebinds the header, main and footer layouts from the content view. It runs once from
	 * onCreate and again on each configuration change.
	 */
	private void SetScreenView() {

		//Know the current configuration of the screen
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        RelativeLayout vi = (RelativeLayout) findViewById(R.layout.assist);

		//Cabecera
		LinearLayout cabeceraLayout = (LinearLayout) findViewById(R.id.assist_cabecera);
		// Rebuilds the title header into assist_cabecera, which is why this runs again on rotation
		// as well as at startup.
		MountCabecera(context, cabeceraLayout);

		mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
		footerLayout = (LinearLayout) findViewById(R.id.assist_footer);

        // In launcher mode the system's lower navigation bar is hidden on every call, so rotation
        // does not bring it back.
        if (cMain.currentPragma.ISLAUNCHER) {
			pBasics.hideLowerBar(this, vi);
		}

        // On the call from onCreate no page exists yet (AssistPage is None), so refreshing is
        // skipped. Otherwise ExecuteSequenceRefresh would dereference null page fields.
        if (AssistPage!=AssistPagesEnum.None) {
            ExecuteSequenceRefresh(AssistPage);
        }
	}

	/**
	 * Builds the four-button navigation bar into footerLayout. It is called once from onCreate; a
	 * second call would add a second bar. The ids 99 to 102 act as anchors for the RelativeLayout
	 * rules: Exit at the left, Help right of Exit, Next at the right, Back left of Next.
	 */
	public void CreateFooter(){

		//Crear layout vacío
		RelativeLayout retValue = new RelativeLayout(context);
		// The container fills the footer so ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT push the
		// buttons to the footer's edges.
		LayoutParams layoutParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		retValue.setLayoutParams(layoutParams);
		// setPadding takes raw pixels. Large screens get 4 px of vertical padding, other screens
		// none, with 8 px on each side in both cases.
		if (pBasics.isPlus8Inch()) {
			retValue.setPadding(8, 4, 8, 4);
		} else {
			retValue.setPadding(8, 0, 8, 0);
		}

		footerLayout.addView(retValue);

        // Large screens get text buttons with an icon drawn above the text. Smaller screens get
        // icon-only ImageButtons with a padded background.
        if (pBasics.isPlus8Inch()){
			//Generar nuevos componentes para este layout
			btSalir = new Button(context);
			((Button)btSalir).setOnClickListener(ClickSalir);
			((Button)btSalir).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.salir, 0, 0);
			LayoutParams tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first button sits at the left edge and gets id 99, which the Help button's
			// RIGHT_OF rule refers to.
			tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((Button)btSalir).setId(99);
			((Button)btSalir).setTextColor(Color.WHITE);
			((Button)btSalir).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btSalir).setText(cCommon.getLanguageString(R.string.Salir));
				((Button)btSalir).setTextSize(12);
				((Button)btSalir).setTypeface(cMain.tf_Normal);
			} else
				((Button)btSalir).setTextSize(0);
			((Button)btSalir).setLayoutParams(tempLayoutParams);
			retValue.addView((Button)btSalir);

			//Generar nuevos componentes para este layout
			btAyuda = new Button(context);
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.help, 0, 0);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Help is placed immediately to the right of the Exit button (id 99).
			tempLayoutParams.addRule(RelativeLayout.RIGHT_OF, 99);
			((Button)btAyuda).setId(100);
			((Button)btAyuda).setTextColor(Color.WHITE);
			((Button)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
				((Button)btAyuda).setTextSize(12);
				((Button)btAyuda).setTypeface(cMain.tf_Normal);
			}
			((Button)btAyuda).setLayoutParams(tempLayoutParams);
			retValue.addView((Button)btAyuda);

			//Generar nuevos componentes para este layout
			btSiguiente = new Button(context);
			((Button)btSiguiente).setOnClickListener(ClickSiguiente);
			((Button)btSiguiente).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.forward, 0, 0);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Next is pinned to the right edge and gets id 101, so the Back button can sit to its
			// left.
			tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((Button)btSiguiente).setId(101);
			((Button)btSiguiente).setTextColor(Color.WHITE);
			((Button)btSiguiente).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btSiguiente).setText(cCommon.getLanguageString(R.string.Siguiente));
				((Button)btSiguiente).setTextSize(12);
				((Button)btSiguiente).setTypeface(cMain.tf_Normal);
			}
			((Button)btSiguiente).setLayoutParams(tempLayoutParams);
			retValue.addView((Button)btSiguiente);

			//Generar nuevos componentes para este layout
			btAnterior = new Button(context);
			((Button)btAnterior).setOnClickListener(ClickAnterior);
			((Button)btAnterior).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back, 0, 0);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Back is placed left of Next (id 101), so the forward and backward controls are
			// grouped on the right.
			tempLayoutParams.addRule(RelativeLayout.LEFT_OF, 101);
			((Button)btAnterior).setId(102);
			((Button)btAnterior).setTextColor(Color.WHITE);
			((Button)btAnterior).setBackgroundResource(R.drawable.button_assist_drawable);
			if (pBasics.isPlus8Inch()) {
				((Button)btAnterior).setText(cCommon.getLanguageString(R.string.Anterior));
				((Button)btAnterior).setTextSize(12);
				((Button)btAnterior).setTypeface(cMain.tf_Normal);
			}
			((Button)btAnterior).setLayoutParams(tempLayoutParams);
			retValue.addView((Button)btAnterior);
		}
		else
		{
			//Generar nuevos componentes para este layout
			btSalir = new ImageButton(context);
			((ImageButton)btSalir).setOnClickListener(ClickSalir);
			LayoutParams tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((ImageButton)btSalir).setImageResource(R.drawable.salir);
			((ImageButton)btSalir).setId(99);
			((ImageButton)btSalir).setLayoutParams(tempLayoutParams);
			((ImageButton)btSalir).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			retValue.addView((ImageButton)btSalir);

			//Generar nuevos componentes para este layout
			btAyuda = new ImageButton(context);
			((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tempLayoutParams.addRule(RelativeLayout.RIGHT_OF, 99);
			((ImageButton)btAyuda).setId(100);
			((ImageButton)btAyuda).setImageResource(R.drawable.help);
			((ImageButton)btAyuda).setLayoutParams(tempLayoutParams);
			((ImageButton)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			retValue.addView((ImageButton)btAyuda);

			//Generar nuevos componentes para este layout
			btSiguiente = new ImageButton(context);
			((ImageButton)btSiguiente).setOnClickListener(ClickSiguiente);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ImageButton)btSiguiente).setId(101);
			((ImageButton)btSiguiente).setImageResource(R.drawable.forward);
			((ImageButton)btSiguiente).setLayoutParams(tempLayoutParams);
			((ImageButton)btSiguiente).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			retValue.addView((ImageButton)btSiguiente);

			//Generar nuevos componentes para este layout
			btAnterior = new ImageButton(context);
			((ImageButton)btAnterior).setOnClickListener(ClickAnterior);
			tempLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Same LEFT_OF rule on id 101 as in the large-screen bar, keeping Back next to Next.
			tempLayoutParams.addRule(RelativeLayout.LEFT_OF, 101);
			((ImageButton)btAnterior).setId(102);
			((ImageButton)btAnterior).setImageResource(R.drawable.back);
			((ImageButton)btAnterior).setLayoutParams(tempLayoutParams);
			((ImageButton)btAnterior).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			retValue.addView((ImageButton)btAnterior);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean volverClick = false;

	    if ((keyCode == KeyEvent.KEYCODE_BACK)) // Back
	    {
	    	// Same non-modal confirmation as ClickSalir. The activity only finishes, with result
	    	// 0, if the user chooses OK.
	    	pQuestion.RunNoModal(
	    			cCommon.getLanguageString(R.string.Salir),
	    			cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_),
	    			cMain.context,
	    			cCommon.getLanguageString("Aceptar"),
	    			cCommon.getLanguageString("Cancelar"),
	    			new OnDialogResult() {

						@Override
						public void onResult(Object sender, DialogResult resultado) {
							if (resultado==DialogResult.OK){
		        				setResult(0, getIntent());
								pAssist.this.finish();
							}
						}
					}
	    			);
	        // Returning true marks Back as handled, so the base class does not also finish the
	        // activity while the dialog is shown.
	        volverClick = true;
	    }
	      return volverClick ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Forward step with no arguments. onCreate uses it to open the first page.
	 */
	public void ExecuteSequence(){
		//Make Sequence
		ExecuteSequence(false);
	}

	/**
	 * Swaps between the full and simple devices pages in place. Both pages register a switch
	 * callback that calls back here. Unlike ExecuteSequence, the outgoing page is closed without
	 * asking CanClose, and LAST_EXEC_ACTION is left alone. Any other current page makes this a
	 * no-op.
	 */
	public void Switch_devices(){
		//Alterna entre la página de dispositivos completa y la simple
		switch (AssistPage){
		case Devices:
			if (aDEV!=null){
				aDEV.Close();
				aDEV=null;
			}
			// AssistPage changes before the new page is built, so a refresh or a later navigation
			// step treats the simple devices page as current.
			AssistPage=AssistPagesEnum.DispositivosSimple;
			aDSI = new aDevicesSimple(mainLayout, this, this);
			// Like every page built by this activity, the page is flagged as running inside the
			// wizard and shares the activity's layoutActionsPDA.
			aDSI.isOnAsistente=true;
			aDSI.layoutActionsPDA=layoutActionsPDA;
			aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {

				@Override
				public void onSwitch() {
					Switch_devices();
				}
			});
			aDSI.CreateLayout("main");
			break;
		case DispositivosSimple:
			if (aDSI!=null){
				aDSI.Close();
				aDSI=null;
			}
			AssistPage=AssistPagesEnum.Devices;
			aDEV = new aDevices(mainLayout, this, this);
			aDEV.isOnAsistente=true;
			aDEV.layoutActionsPDA=layoutActionsPDA;
			aDEV.setOnSwitchAction(new OnSwitchAction() {

				@Override
				public void onSwitch() {
					Switch_devices();
				}
			});
			aDEV.CreateLayout("main");
			break;
		}
	}

	/**
	 * One wizard step in three phases: close the current page, pick the next one through a routing
	 * function, build it. If the current page's CanClose returns false, the method returns early,
	 * AssistPage is unchanged and the page stays on screen.
	 */
	public void ExecuteSequence(boolean anterior)
	{
		// The direction is recorded even when the close phase then aborts, so a page closing
		// itself afterwards follows the last button the user pressed.
		LAST_EXEC_ACTION=anterior;
		//Close the last window
		switch (AssistPage){
			case Devices:
				if (aDEV!=null){
					if (!aDEV.CanClose())
						return;
					aDEV.Close();
					aDEV=null;
				}
				break;
			case DispositivosSimple:
				if (aDSI!=null){
					if (!aDSI.CanClose())
						return;
					aDSI.Close();
					aDSI=null;
				}
				break;
			case Bienvenido:
				if (aBIE!=null){
					if (!aBIE.CanClose())
						return;
					aBIE.Close();
					aBIE=null;
				}
				break;
			case Licencia:
				// The licence page type depends on ISCLI, and creation uses the same test, so the
				// close phase reaches the field that was actually filled.
				if (cMain.currentPragma.ISCLI){
					if (aLICCLI!=null){
						if (!aLICCLI.CanClose())
							return;
						aLICCLI.Close();
						aLICCLI=null;
					}
				}
				else{
					if (aLICJSON!=null){
						if (!aLICJSON.CanClose())
							return;
						aLICJSON.Close();
						aLICJSON=null;
					}
				}
				break;
			case LicenciaUpgrade:
				if (aLICUPG!=null){
					if (!aLICUPG.CanClose())
						return;
					aLICUPG.Close();
					aLICUPG=null;
				}
				break;
			// The demo page can mark the wizard finished while loading a demo. When
			// CLNT/ASISTENTEFINALIZADO is "S" after closing it, the activity finishes with result
			// 1 and routing is skipped.
			case Demo:
				if (aDEM!=null){
					if (!aDEM.CanClose())
						return;
					aDEM.Close();
					aDEM=null;
					//Comprobar
					if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO"), "S"))
	            	{
						setResult(1, getIntent());
						pAssist.this.finish();
						return;
	            	}
				}
				break;
			case TipoLicencia:
				if (aTLI!=null){
					if (!aTLI.CanClose())
						return;
					aTLI.Close();
					aTLI=null;
				}
				break;
			case TipoInstalacion:
				if (aINS!=null){
					if (!aINS.CanClose())
						return;
					aINS.Close();
					aINS=null;
				}
				break;
			// The Parametros field is also cleared by its own onClose callback before that
			// callback re-enters this method. In that case this branch finds null and goes
			// straight to routing.
			case Parametros:
				if (aPAR!=null){
					if (!aPAR.CanClose())
						return;
					if (aPAR!=null)
						aPAR.Close();
	    			aPAR=null;
				}
				break;
			case Region:
				if (aREG!=null){
					if (!aREG.CanClose())
						return;
					aREG.Close();
					aREG=null;
				}
				break;
			case Modelo:
				if (aMOD!=null){
					if (!aMOD.CanClose())
						return;
					aMOD.Close();
					aMOD=null;
				}
				break;
			case Divisas:
				if (aDIV!=null){
					if (!aDIV.CanClose())
						return;
					aDIV.Close();
					aDIV=null;
				}
				break;
			case MediosPago:
				if (aMED!=null){
					if (!aMED.CanClose())
						return;
					aMED.Close();
					aMED=null;
				}
				break;
			case Impuestos:
				if (aIMP!=null){
					if (!aIMP.CanClose())
						return;
					aIMP.Close();
					aIMP=null;
				}
				break;
			case InfoEmpresa:
				if (aIEM!=null){
					if (!aIEM.CanClose())
						return;
					aIEM.Close();
					aIEM=null;
				}
				break;
			case Usuarios:
				if (aUSR!=null){
					if (!aUSR.CanClose())
						return;
					aUSR.Close();
					aUSR=null;
				}
				break;
			case Descuentos:
				if (aDES!=null){
					if (!aDES.CanClose())
						return;
					aDES.Close();
					aDES=null;
				}
				break;
			case DiferenciacionesSINO:
				if (aDSN!=null){
					if (!aDSN.CanClose())
						return;
					aDSN.Close();
					aDSN=null;
				}
				break;
			case Diferenciaciones:
				if (aDIF!=null){
					if (!aDIF.CanClose())
						return;
					aDIF.Close();
					aDIF=null;
				}
				break;
			case Clasificaciones:
				if (aCLA!=null){
					if (!aCLA.CanClose())
						return;
					aCLA.Close();
					aCLA=null;
				}
				break;
			case ClasificacionesSINO:
				if (aCSN!=null){
					if (!aCSN.CanClose())
						return;
					aCSN.Close();
					aCSN=null;
				}
				break;
			case ModificadoresSINO:
				if (aMSN!=null){
					if (!aMSN.CanClose())
						return;
					aMSN.Close();
					aMSN=null;
				}
				break;
			case Modificadores:
				if (aMDF!=null){
					if (!aMDF.CanClose())
						return;
					aMDF.Close();
					aMDF=null;
				}
				break;
			case PacksSINO:
				if (aPSN!=null){
					if (!aPSN.CanClose())
						return;
					aPSN.Close();
					aPSN=null;
				}
				break;
			case Packs:
				if (aPAC!=null){
					if (!aPAC.CanClose())
						return;
					aPAC.Close();
					aPAC=null;
				}
				break;
			case ProduccionSINO:
				if (aASN!=null){
					if (!aASN.CanClose())
						return;
					aASN.Close();
					aASN=null;
				}
				break;
			case Produccion:
				if (aIPP!=null){
					if (!aIPP.CanClose())
						return;
					aIPP.Close();
					aIPP=null;
				}
				break;
			case Tarifas:
				if (aTAR!=null){
					if (!aTAR.CanClose())
						return;
					aTAR.Close();
					aTAR=null;
				}
				break;
			case Articulos:
				if (aART!=null){
					if (!aART.CanClose())
						return;
					aART.Close();
					aART=null;
				}
				break;
			case ZonasSINO:
				if (aZSN!=null){
					if (!aZSN.CanClose())
						return;
					aZSN.Close();
					aZSN=null;
				}
				break;
			case Puestos:
				if (aPUE!=null){
					if (!aPUE.CanClose())
						return;
					aPUE.Close();
					aPUE=null;
				}
				break;
			case Clientes:
				if (aCLI!=null){
					if (!aCLI.CanClose())
						return;
					aCLI.Close();
					aCLI=null;
				}
				break;
			case Proveedores:
				if (aPRO!=null){
					if (!aPRO.CanClose())
						return;
					aPRO.Close();
					aPRO=null;
				}
			case SiodroidServer:
				if (aSDR!=null){
					if (!aSDR.CanClose())
						return;
					aSDR.Close();
					aSDR=null;
				}
			case SiogesServer:
				if (aSIO!=null){
					if (!aSIO.CanClose())
						return;
					aSIO.Close();
					aSIO=null;
				}
			case End:
				if (aFIN!=null){
					if (!aFIN.CanClose())
						return;
					aFIN.Close();
					aFIN=null;
				}
				break;
			case Fiscalization:
				if (aFIS!=null){
					if (!aFIS.CanClose())
						return;
					aFIS.Close();
					aFIS=null;
				}
				break;
			case UsuariosSimple:
				if (aUSI!=null){
					if (!aUSI.CanClose())
						return;
					aUSI.Close();
					aUSI=null;
				}
				break;
			case TarifasSimple:
				if (aTSI!=null){
					if (!aTSI.CanClose())
						return;
					aTSI.Close();
					aTSI=null;
				}
				break;
		}
		//Establecer nuevo estado
		if ((cMain.currentPragma.PRAGMAKIND==pragmaKindEnum.royal_market
				|| cMain.currentPragma.PRAGMAKIND==pragmaKindEnum.royal_beta
				|| cMain.currentPragma.PRAGMAKIND==pragmaKindEnum.cashr_beta
				|| cMain.currentPragma.PRAGMAKIND==pragmaKindEnum.cashr_market
				|| cMain.currentPragma.PRAGMAKIND == pragmaKindEnum.hello_market
				|| cMain.currentPragma.PRAGMAKIND==pragmaKindEnum.hello_beta
				|| cMain.currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cashr_market
				|| cMain.currentPragma.PRAGMAKIND == pragmaKindEnum.hello_cashr_beta
				|| cMain.currentPragma.PRAGMAKIND == pragmaKindEnum.chd_market
				) && pBasics.isCHDROID()){
			if (anterior)
				AssistPage=getPreviousPageNew();
			else
				AssistPage=getNextPageNew();
		}else {
			// Cli installs follow the shorter path in getNextPageCli and getPreviousPageCli, which
			// skips licence, region and catalogue pages.
			if (cMain.currentPragma.ISCLI){
				if (anterior){
					//Nav to previous
					AssistPage=getPreviousPageCli();
				}
				else{
					//Nav to next
					AssistPage=getNextPageCli();
				}
			}else {
				if (anterior){
					//Nav to previous
					AssistPage=getPreviousPageNew();
				}
				else{
					//Nav to next
					AssistPage=getNextPageNew();
				}
			}
		}
		//Create new window
		switch (AssistPage){
		// Each page is built the same way: construct it with mainLayout and this as both activity
		// and host, mark it as inside the wizard, share layoutActionsPDA, then
		// CreateLayout("main") draws it. A page whose AssistPage value has no case here builds
		// nothing.
		case Devices:
			aDEV = new aDevices(mainLayout, this, this);
			aDEV.isOnAsistente=true;
			aDEV.layoutActionsPDA=layoutActionsPDA;
			// The full devices page can ask to switch to the simple one, which goes through
			// Switch_devices instead of a normal step.
			aDEV.setOnSwitchAction(new OnSwitchAction() {

				@Override
				public void onSwitch() {
					Switch_devices();
				}
			});
			aDEV.CreateLayout("main");
			break;
		case DispositivosSimple:
			aDSI = new aDevicesSimple(mainLayout, this, this);
			aDSI.isOnAsistente=true;
			aDSI.layoutActionsPDA=layoutActionsPDA;
			aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {

				@Override
				public void onSwitch() {
					Switch_devices();
				}
			});
			aDSI.CreateLayout("main");
			break;
		case Bienvenido:
			aBIE = new aBienvenida(mainLayout, this, this);
			aBIE.isOnAsistente=true;
			aBIE.layoutActionsPDA=layoutActionsPDA;
			aBIE.CreateLayout("main");
			break;
		case Licencia:
			// Mirrors the close phase: the CLI licence page when ISCLI is set, otherwise the JSON
			// licence page.
			if (cMain.currentPragma.ISCLI){
				aLICCLI = new aLicenciaCLI(mainLayout, this, this);
				aLICCLI.isOnAsistente=true;
				aLICCLI.layoutActionsPDA=layoutActionsPDA;
				aLICCLI.CreateLayout("main");
			}
			else{
				aLICJSON = new aLicenciaJSON(mainLayout, this, this);
				aLICJSON.isOnAsistente=true;
				aLICJSON.layoutActionsPDA=layoutActionsPDA;
				aLICJSON.CreateLayout("main");
			}
			break;
		case LicenciaUpgrade:
			aLICUPG = new aLicenciaJSONUpgrade(mainLayout, this, this);
			aLICUPG.isOnAsistente=true;
			aLICUPG.layoutActionsPDA=layoutActionsPDA;
			aLICUPG.CreateLayout("main");
			break;
		case Demo:
			aDEM = new aDemos(mainLayout, this, this);
			aDEM.isOnAsistente=true;
			aDEM.layoutActionsPDA=layoutActionsPDA;
			// Fires once the demo page has loaded demo data. When value is true, the page is
			// closed here, the wizard is marked finished, and a message is shown whose
			// acknowledgement restarts the app. Because of the finished flag, a later step out of
			// Demo will finish the activity.
			aDEM.setOnDemoLoadedListener(new OnDemoLoadedListener() {

				@Override
				public void onDemoLoaded(Object sender, boolean value) {
					if (value){
						aDEM.CanClose();
						aDEM.Close();
						// This flag is what ExecuteSequence's Demo close branch and the welcome
						// flow rely on to treat setup as complete.
						gsConfigData.SetConfig("CLNT","ASISTENTEFINALIZADO", "S");
						pMessage.setOnMessageCallback(new OnMessageCallback() {

							@Override
							public void MessageCallback() {
            					// The message callback is global, so it is cleared before
            					// restarting; a later message would otherwise trigger another
            					// restart.
            					pMessage.setOnMessageCallback(null);
	            				((cMain)pAssist.this.context.getApplicationContext()).RestartApp(pAssist.this);
							}
						});
        				// The restart only happens after the user dismisses this information
        				// message, through the callback set just above.
        				pMessage.ShowMessage(
        						pAssist.this, 
        						cCommon.getLanguageString(R.string.Informacion_al_usuario), 
        						cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
					}
				}
			});
			aDEM.CreateLayout("main");
			break;
		case TipoLicencia:
			aTLI = new aTipoLicencia(mainLayout, this, this);
			aTLI.isOnAsistente=true;
			aTLI.layoutActionsPDA=layoutActionsPDA;
			aTLI.CreateLayout("main");
			break;
		case TipoInstalacion:
			aINS = new aInstalacion(mainLayout, this, this);
			aINS.isOnAsistente=true;
			aINS.layoutActionsPDA=layoutActionsPDA;
			aINS.CreateLayout("main");
			break;
		case Parametros:
			aPAR = new aParametros(mainLayout, this, this);
			aPAR.isOnAsistente=true;
	        aPAR.layoutActionsPDA = layoutActionsPDA;
			aPAR.CreateLayout("main");
			// Lets the page end itself. The handler closes and nulls the page, then calls
			// ExecuteSequence in the last direction. Since aPAR is already null, the close phase
			// skips CanClose, and routing starts from Parametros: forward goes to End, backward
			// depends on TIPOINSTALACION.
			aPAR.setOnCloseActions(new OnCloseActions() {
				
				@Override
				public void onClose() {
					if (aPAR!=null)
						aPAR.Close();
	    			aPAR=null;
    				ExecuteSequence(LAST_EXEC_ACTION);
				}
			});
			break;
		case Region:
			aREG = new aRegiones(mainLayout, this, this);
			aREG.isOnAsistente=true;
			aREG.layoutActionsPDA=layoutActionsPDA;
			aREG.CreateLayout("main");
			break;
		case Modelo:
			aMOD = new aModelos(mainLayout, this, this);
			aMOD.isOnAsistente=true;
			aMOD.layoutActionsPDA=layoutActionsPDA;
			aMOD.CreateLayout("main");
			break;
		case Divisas:
			aDIV = new aDivisas(mainLayout, this, this);
			aDIV.isOnAsistente=true;
			aDIV.layoutActionsPDA=layoutActionsPDA;
			aDIV.CreateLayout("main");
			break;
		case MediosPago:
			aMED = new aMediosPago(mainLayout, this, this);
			aMED.isOnAsistente=true;
			aMED.layoutActionsPDA=layoutActionsPDA;
			aMED.CreateLayout("main");
			break;
		case Impuestos:
			aIMP = new aImpuestos(mainLayout, this, this);
			aIMP.isOnAsistente=true;
			aIMP.layoutActionsPDA=layoutActionsPDA;
			aIMP.CreateLayout("main");
			break;
		case InfoEmpresa:
			aIEM = new aDataInfoEmpresa(mainLayout, this, this);
			aIEM.isOnAsistente=true;
			aIEM.layoutActionsPDA=layoutActionsPDA;
			aIEM.CreateLayout("main");
			break;
		case Usuarios:
			aUSR = new aUsuarios(mainLayout, this, this);
			aUSR.isOnAsistente=true;
			aUSR.layoutActionsPDA=layoutActionsPDA;
			aUSR.CreateLayout("main");
			break;
		case Descuentos:
			aDES = new aDescuentos(mainLayout, this, this);
			aDES.isOnAsistente=true;
			aDES.layoutActionsPDA=layoutActionsPDA;
			aDES.CreateLayout("main");
			break;
		case DiferenciacionesSINO:
			aDSN = new aDiferenciacionesSINO(mainLayout, this, this);
			aDSN.isOnAsistente=true;
			aDSN.layoutActionsPDA=layoutActionsPDA;
			aDSN.CreateLayout("main");
			break;
		case Diferenciaciones:
			aDIF = new aDiferenciaciones(mainLayout, this, this);
			aDIF.isOnAsistente=true;
			aDIF.layoutActionsPDA=layoutActionsPDA;
			aDIF.CreateLayout("main");
			break;
		case Clasificaciones:
			aCLA = new aClasificaciones(mainLayout, this, this);
			aCLA.isOnAsistente=true;
			aCLA.layoutActionsPDA=layoutActionsPDA;
			aCLA.CreateLayout("main");
			break;
		case ClasificacionesSINO:
			aCSN = new aClasificacionesSINO(mainLayout, this, this);
			aCSN.isOnAsistente=true;
			aCSN.layoutActionsPDA=layoutActionsPDA;
			aCSN.CreateLayout("main");
			break;
		case ModificadoresSINO:
			aMSN = new aModificadoresSINO(mainLayout, this, this);
			aMSN.isOnAsistente=true;
			aMSN.layoutActionsPDA=layoutActionsPDA;
			aMSN.CreateLayout("main");
			break;
		case Modificadores:
			aMDF = new aModificadores(mainLayout, this, this);
			aMDF.isOnAsistente=true;
			aMDF.layoutActionsPDA=layoutActionsPDA;
			aMDF.CreateLayout("main");
			break;
		case PacksSINO:
			aPSN = new aPacksSINO(mainLayout, this, this);
			aPSN.isOnAsistente=true;
			aPSN.layoutActionsPDA=layoutActionsPDA;
			aPSN.CreateLayout("main");
			break;
		case Packs:
			aPAC = new aPacks(mainLayout, this, this);
			aPAC.isOnAsistente=true;
			aPAC.layoutActionsPDA=layoutActionsPDA;
			aPAC.CreateLayout("main");
			break;
		case ProduccionSINO:
			aASN = new aImpresorasProduccionSINO(mainLayout, this, this);
			aASN.isOnAsistente=true;
			aASN.layoutActionsPDA=layoutActionsPDA;
			aASN.CreateLayout("main");
			break;
		case Produccion:
			aIPP = new aImpresorasProduccion(mainLayout, this, this);
			aIPP.isOnAsistente=true;
			aIPP.layoutActionsPDA=layoutActionsPDA;
			aIPP.CreateLayout("main");
			break;
		case Tarifas:
			aTAR = new aTarifas(mainLayout, this, this);
			aTAR.isOnAsistente=true;
			aTAR.layoutActionsPDA=layoutActionsPDA;
			aTAR.CreateLayout("main");
			break;
		case Articulos:
			aART = new aArticulos(mainLayout, this, this);
			aART.isOnAsistente=true;
			aART.layoutActionsPDA=layoutActionsPDA;
			aART.CreateLayout("main");
			break;
		case ZonasSINO:
			aZSN = new aZonasPuestosSINO(mainLayout, this, this);
			aZSN.isOnAsistente=true;
			aZSN.layoutActionsPDA=layoutActionsPDA;
			aZSN.CreateLayout("main");
			break;
		case Puestos:
			aPUE = new aPuestos(mainLayout, this, this);
			aPUE.isOnAsistente=true;
			aPUE.layoutActionsPDA=layoutActionsPDA;
			aPUE.CreateLayout("main");
			break;
		case Clientes:
			aCLI = new aClientes(mainLayout, this, this);
			aCLI.isOnAsistente=true;
			aCLI.layoutActionsPDA=layoutActionsPDA;
			aCLI.CreateLayout("main");
			break;
		case Proveedores:
			aPRO = new aProveedores(mainLayout, this, this);
			aPRO.isOnAsistente=true;
			aPRO.layoutActionsPDA=layoutActionsPDA;
			aPRO.CreateLayout("main");
			break;
		case SiodroidServer:
			aSDR = new aSiodroidServer(mainLayout, this, this);
			aSDR.isOnAsistente=true;
			aSDR.layoutActionsPDA=layoutActionsPDA;
			// Same self-close pattern as Parametros. Routing then continues from SiodroidServer:
			// forward to DispositivosSimple, backward to TipoInstalacion.
			aSDR.setOnCloseActions(new aSiodroidServer.OnCloseActions() {

				@Override
				public void onClose() {
					if (aSDR!=null){
						aSDR.Close();
					}
					aSDR=null;

					ExecuteSequence(LAST_EXEC_ACTION);
				}
			});
			aSDR.CreateLayout("main");
			break;
		case SiogesServer:
			aSIO = new aSiogesServer(mainLayout, this, this);
			aSIO.isOnAsistente=true;
			aSIO.layoutActionsPDA=layoutActionsPDA;
			// Same self-close pattern, for the SiogesServer page.
			aSIO.setOnCloseActions(new aSiogesServer.OnCloseActions() {

				@Override
				public void onClose() {
					if (aSIO!=null){
						aSIO.Close();
					}
					aSIO=null;

					ExecuteSequence(LAST_EXEC_ACTION);
				}
			});
			aSIO.CreateLayout("main");
			break;
		case End:
			aFIN = new aFin(mainLayout, this, this);
			aFIN.isOnAsistente=true;
			aFIN.layoutActionsPDA=layoutActionsPDA;
			aFIN.CreateLayout("main");
			break;
		case Fiscalization:
			// This page takes layoutActionsPDA through its constructor, and no CreateLayout call
			// follows here. Its close callback closes it, nulls the field and continues in the
			// last direction.
			aFIS = new aParametrosFiscalization(mainLayout, this, this, layoutActionsPDA);
			aFIS.setOnCloseActions(new aParametrosFiscalization.OnCloseActions() {
				
				@Override
				public void onClose() {
					aFIS.Close();
					aFIS=null;
    				ExecuteSequence(LAST_EXEC_ACTION);
				}
			});
			break;
		case UsuariosSimple:
			aUSI = new aUsuariosSimple(mainLayout, this, this);
			aUSI.isOnAsistente=true;
			aUSI.layoutActionsPDA=layoutActionsPDA;
			aUSI.CreateLayout("main");
			break;
		case TarifasSimple:
			aTSI = new aTarifasSimple(mainLayout, this, this);
			aTSI.isOnAsistente=true;
			aTSI.layoutActionsPDA=layoutActionsPDA;
			aTSI.CreateLayout("main");
			break;
		// Comenzar has no page of its own. It saves the final settings and finishes with result 1,
		// leaving AssistPage as Comenzar.
		case Comenzar:
			//Marcar el asistente como finalizado
			gsConfigData.SetConfig("CLNT","ASISTENTEFINALIZADO", "S");
			//Caja por defecto si no hay ninguna
			String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
			// Gives the till code "01" when CAJA/CAJA is null or empty, so a default exists even
			// if no page set one.
			if (!pBasics.isNotNullAndEmpty(CAJA))
				gsConfigData.SetConfig("CAJA", "CAJA", "01");
            String SERVIDOR = gsConfigData.GetConfig("CAJA","SERVIDORSIOGES");
            if (!pBasics.isNotNullAndEmpty(SERVIDOR)){
            }
            //Crear la tabla de usuarios si no se ha hecho aún
            cDBUsuarios.CheckPermissionTable();
			//Activar información de impresora activa
			gsConfigData.SetConfig("CAJA", "IMPRACTIVA", "S");
	        //Cerrar esta ventana
	        setResult(1, getIntent());
			pAssist.this.finish();
			break;
		}
	}
	
    /**
     * Asks the page object for newPage to redraw, after a configuration change. It assumes that
     * page's field is non-null. Steps with no case here, such as LicenciaUpgrade, Articulos,
     * ZonasSINO, End and TarifasSimple, are not refreshed.
     */
    public void ExecuteSequenceRefresh(AssistPagesEnum newPage){

    	switch (newPage){
    	case Devices:
    		aDEV.RefreshView();
			break;
    	case DispositivosSimple:
    		aDSI.RefreshView();
    		break;
    	case Bienvenido:
			aBIE.RefreshView();
    		break;
    	case Licencia:
    		aLICJSON.RefreshView();
    		break;
    	case Demo:
    		aDEM.RefreshView();
    		break;
    	case TipoLicencia:
    		aTLI.RefreshView();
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
    	case InfoEmpresa:
    		aIEM.RefreshView();
    		break;
    	case Usuarios:
    		aUSR.RefreshView();
    		break;
    	case Descuentos:
    		aDES.RefreshView();
    		break;
    	case DiferenciacionesSINO:
    		aDSN.RefreshView();
    		break;
    	case Diferenciaciones:
    		aDIF.RefreshView();
    		break;
    	case Clasificaciones:
    		aCLA.RefreshView();
    		break;
    	case ClasificacionesSINO:
    		aCSN.RefreshView();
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
    	case Clientes:
    		aCLI.RefreshView();
    		break;
    	case Proveedores:
    		aPRO.RefreshView();
    		break;
    	case SiodroidServer:
    		aSDR.RefreshView();
    		break;
    	case SiogesServer:
    		aSIO.RefreshView();
    		break;
		case Fiscalization:
			aFIS.RefreshView();
			break;
		case UsuariosSimple:
			aUSI.RefreshView();
			break;
		}
    }
    
	/**
	 * Forward routing for the New flow. Some branches write configuration (TIPOINSTALACION forced
	 * to "1", model defaults, AdjustQuestions), so calling it has side effects and it should only
	 * run from ExecuteSequence's step. An unlisted step returns itself, so the same page is
	 * rebuilt.
	 */
	public AssistPagesEnum getNextPageNew(){
		//Función que devuelve siguiente
		switch (AssistPage){
		// Leaving either devices page first re-checks the feature switches against the configured
		// devices. A fiscal engine sends the user to Fiscalization; otherwise TIPOINSTALACION "1"
		// goes to InfoEmpresa and any other value goes to Parametros.
		case Devices:
		case DispositivosSimple:
			AdjustQuestions();
			String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
			if (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None){
				return AssistPagesEnum.Fiscalization;
			}
			else if (pBasics.isEquals(resultado, "1"))
        	{
				return AssistPagesEnum.InfoEmpresa;
        	}
        	else
        	{
				return AssistPagesEnum.Parametros;
        	}
		// When the licence is forced, the licence pages are skipped: Demo if the device is
		// suitable for one, otherwise a standalone install ("1") is forced and the flow jumps to
		// Region. Without a forced licence, isDemo chooses between the full licence page and the
		// upgrade page.
		case Bienvenido:
			if (cMain.isForcedLicensed()) {
				if (cCommon.IsSuitableForDemo()) {
					//Primero el de demo
					return AssistPagesEnum.Demo;
				}
				gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
				return AssistPagesEnum.Region;
			}
			return cLicenseManager.isDemo() ? AssistPagesEnum.Licencia : AssistPagesEnum.LicenciaUpgrade;
		case Licencia:
		case LicenciaUpgrade:
			// Demo-suitable devices see the demo page first, and the install type is settled when
			// leaving it.
			if (cCommon.IsSuitableForDemo()){
				//Primero el de demo
				return AssistPagesEnum.Demo;
			}
			// For these two licence kinds the install type is not asked: TIPOINSTALACION is set to
			// "1" and the flow goes to Region.
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
				gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
				return AssistPagesEnum.Region;
			}
			return AssistPagesEnum.TipoInstalacion;
		case Demo:
			// Besides the two single-install licence kinds, a demo licence also forces install
			// type "1" and skips the TipoInstalacion page.
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER || cLicenseManager.isDemo()) {
				gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
				return AssistPagesEnum.Region;
			}
			return AssistPagesEnum.TipoInstalacion;
        case TipoInstalacion:
        	//Queda en función del tipo de conexión que se haya elegido
        	resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
        	// "1" continues with local setup at Region, "2" goes to SiogesServer, and any other
        	// value, including null or empty, goes to SiodroidServer.
        	if (pBasics.isEquals(resultado, "1"))
        	{
        		return AssistPagesEnum.Region;
        	}else if (pBasics.isEquals(resultado, "2"))
        	{
        		return AssistPagesEnum.SiogesServer;
        	}
        	else
        	{
        		return AssistPagesEnum.SiodroidServer;
        	}
		case Parametros:
    		return AssistPagesEnum.End;
        case Region:
        	return AssistPagesEnum.Modelo;
        // Writes the model's default feature switches, then lets AdjustQuestions override them
        // based on the configured devices. This must happen before later steps read those
        // switches.
        case Modelo:
        	CreateModeloDefaultValues();
        	AdjustQuestions();
        	// Visits only what still needs setting up. For example, with currencies created, no
        	// payment methods and no precreated taxes, the next page is MediosPago, and leaving it
        	// goes to Impuestos.
        	return (!cCommon.isDivisasCreated() ? AssistPagesEnum.Divisas : 
        		(!cCommon.isMediosPagoCreated() ? AssistPagesEnum.MediosPago : 
        			(cCommon.isTaxesPrecreated() ? AssistPagesEnum.DispositivosSimple : AssistPagesEnum.Impuestos)));
		case Divisas:
			return (!cCommon.isMediosPagoCreated() ? AssistPagesEnum.MediosPago : 
				(cCommon.isTaxesPrecreated() ? AssistPagesEnum.DispositivosSimple : AssistPagesEnum.Impuestos));
		case MediosPago:
			return (cCommon.isTaxesPrecreated() ? AssistPagesEnum.DispositivosSimple : AssistPagesEnum.Impuestos);
		case Impuestos:
			return AssistPagesEnum.DispositivosSimple;
		case InfoEmpresa:
			// The simple users page appears only when no users exist yet and IsRegionBelgica is
			// false; otherwise the full users page is used.
			return (!cCommon.isUsersCreated() && !cCommon.IsRegionBelgica() ? AssistPagesEnum.UsuariosSimple : AssistPagesEnum.Usuarios);
		case UsuariosSimple:
    	case Usuarios:
			// Same rule for rates: TarifasSimple when no rates exist, otherwise the full Tarifas
			// page.
			return (!cCommon.isTarifasCreated() ? AssistPagesEnum.TarifasSimple : AssistPagesEnum.Tarifas);
		case Descuentos:
			return AssistPagesEnum.Parametros;
		case Diferenciaciones:
			// The catalogue pages form one chain, each shown only if its CLNT switch is "S". For
			// example, with modifiers "N", packs "S" and production "S", the next page is Packs,
			// then Produccion, then Articulos.
			return (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos)));
		case Modificadores:
			return (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos));
		case Packs:
			return (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos);
		case Produccion:
			return AssistPagesEnum.Articulos;
		case TarifasSimple:
		case Tarifas:
			// Entry to the catalogue chain. Differentiations are checked first through
			// CLNT/DIFERENCIACIONESSINO. For example, model "2" on a licence other than the
			// single-install one stores "S", so the next page is Diferenciaciones.
			return (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"), "S") ? AssistPagesEnum.Diferenciaciones : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos))));
		case Articulos:
			// The zones and posts page is shown only when CLNT/ZONASPUESTOSSINO is "S"; otherwise
			// Articulos leads straight to Descuentos.
			return (isPuestosActive() ? AssistPagesEnum.Puestos : AssistPagesEnum.Descuentos);
		case Puestos:
			return AssistPagesEnum.Descuentos;
		case SiodroidServer:
			return AssistPagesEnum.DispositivosSimple;
		case SiogesServer:
            return AssistPagesEnum.DispositivosSimple;
        case End:
        	// End leads to the Comenzar step, which saves settings and closes the wizard.
        	return AssistPagesEnum.Comenzar;
		case Fiscalization:
			// After fiscal setup, a standalone install ("1") continues with company data, and any
			// other install type goes to Parametros.
			return (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1") ? AssistPagesEnum.InfoEmpresa : AssistPagesEnum.Parametros);
		case None:
			// Starting point: the first call from onCreate, with AssistPage None, opens the
			// welcome page.
			return AssistPagesEnum.Bienvenido;
		default:
			return AssistPage;
		}
	}
	
	/**
	 * Backward routing for the New flow. It mirrors getNextPageNew but writes nothing to
	 * configuration. Steps with no earlier page, such as Bienvenido, return themselves, so Back
	 * there rebuilds the same page.
	 */
	public AssistPagesEnum getPreviousPageNew() {
		//Función que devuelve anterior
		switch (AssistPage){
		case Devices:
		case DispositivosSimple:
			String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
        	// For a standalone install, Back walks the Modelo to Impuestos chain in reverse and
        	// lands on the last page the forward path would have shown. For example, with
        	// precreated taxes and no payment methods created, it lands on MediosPago.
        	if (pBasics.isEquals(resultado, "1"))
        	{
        		return (!cCommon.isTaxesPrecreated() ? AssistPagesEnum.Impuestos : (!cCommon.isMediosPagoCreated() ? AssistPagesEnum.MediosPago : (!cCommon.isDivisasCreated() ? AssistPagesEnum.Divisas : AssistPagesEnum.Modelo)));
        	}
        	else if (pBasics.isEquals(resultado, "2"))
        	{
        		return AssistPagesEnum.SiogesServer;
        	}
        	else
        	{
        		return AssistPagesEnum.SiodroidServer;
        	}
		case Bienvenido:
        	return AssistPagesEnum.Bienvenido;
        case Licencia:
		case LicenciaUpgrade:
			return AssistPagesEnum.Bienvenido;
		case Demo:
			// Undoes the welcome branching: forced licences came straight from Bienvenido, others
			// came from the licence or upgrade page, chosen by isDemo.
			return cMain.isForcedLicensed() ?
					AssistPagesEnum.Bienvenido :
					(cLicenseManager.isDemo() ? AssistPagesEnum.Licencia : AssistPagesEnum.LicenciaUpgrade);
		case TipoInstalacion:
			// Reverses the licence step: the demo page if the device qualified for one, otherwise
			// whichever licence page isDemo selects.
			return cCommon.IsSuitableForDemo() ?
					AssistPagesEnum.Demo :
					(cLicenseManager.isDemo() ? AssistPagesEnum.Licencia : AssistPagesEnum.LicenciaUpgrade);
			
        case Parametros:
        	resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
        	// A standalone install reached Parametros through Descuentos. Other install types came
        	// from Fiscalization or the simple devices page, depending on whether a fiscal engine
        	// is set.
        	if (pBasics.isEquals(resultado, "1"))
        		return AssistPagesEnum.Descuentos;
        	else if (pBasics.isEquals(resultado, "2"))
        		return (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None ? AssistPagesEnum.Fiscalization : AssistPagesEnum.DispositivosSimple);
        	else
        		return (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None ? AssistPagesEnum.Fiscalization : AssistPagesEnum.DispositivosSimple);
		case Region:
			// Forced licences reached Region from Demo or Bienvenido. Otherwise, for install type
			// "1", the demo page, the licence page (for the two single-install kinds) or
			// TipoInstalacion is chosen; for any other type, TipoInstalacion.
			if (cMain.isForcedLicensed()){
				return cCommon.IsSuitableForDemo() ? 
						AssistPagesEnum.Demo : 
						AssistPagesEnum.Bienvenido;
			}
			return pBasics.isEquals("1", gsConfigData.GetConfig("CAJA", "TIPOINSTALACION")) ?
					(cCommon.IsSuitableForDemo() ?
							AssistPagesEnum.Demo :
							(cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER
									? (cLicenseManager.isDemo() ? AssistPagesEnum.Licencia : AssistPagesEnum.LicenciaUpgrade)
									: AssistPagesEnum.TipoInstalacion)) :
					AssistPagesEnum.TipoInstalacion;
		case Modelo:
			return AssistPagesEnum.Region;
		case Divisas:
			return AssistPagesEnum.Modelo;
		case MediosPago:
			return (!cCommon.isDivisasCreated() ? AssistPagesEnum.Divisas : AssistPagesEnum.Modelo);
		case Impuestos:
			// Skips back over pages the forward path skipped. For example, with payment methods
			// and currencies already created, Back from Impuestos goes to Modelo.
			return (!cCommon.isMediosPagoCreated() ? AssistPagesEnum.MediosPago : (!cCommon.isDivisasCreated() ? AssistPagesEnum.Divisas : AssistPagesEnum.Modelo));
		case InfoEmpresa:
			// Reverses the devices step: Fiscalization when a fiscal engine is set, otherwise the
			// simple devices page.
			if (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None)
				return AssistPagesEnum.Fiscalization;
			return AssistPagesEnum.DispositivosSimple;
		case UsuariosSimple:
		case Usuarios:
			return AssistPagesEnum.InfoEmpresa;
		case Descuentos:
			return (isPuestosActive() ? AssistPagesEnum.Puestos : AssistPagesEnum.Articulos);
		case Diferenciaciones:
			// Back from the catalogue chain always lands on the full Tarifas page, never on
			// TarifasSimple.
			return AssistPagesEnum.Tarifas;
		case Modificadores:
			return (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Tarifas);
		case Packs:
			return (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Tarifas));
		case Produccion:
			return (isPacksActive() ? AssistPagesEnum.Packs : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Tarifas)));
		case Tarifas:
		case TarifasSimple:
			return (!cCommon.isUsersCreated() && !cCommon.IsRegionBelgica() ? AssistPagesEnum.UsuariosSimple : AssistPagesEnum.Usuarios);
		case Articulos:
			// Walks the catalogue chain backward, returning the nearest active page. For example,
			// with only modifiers "S", Back from Articulos goes to Modificadores.
			return (isProduccionActive() ? AssistPagesEnum.Produccion : (isPacksActive() ? AssistPagesEnum.Packs : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Tarifas ))));
		case Puestos:
			return AssistPagesEnum.Articulos;
		case SiodroidServer:
			return AssistPagesEnum.TipoInstalacion;
		case SiogesServer:
            return AssistPagesEnum.TipoInstalacion;
        case End:
        	return AssistPagesEnum.Parametros;
		case Fiscalization:
			// Back from fiscal setup always goes to the simple devices page, whichever devices
			// page came before.
			return AssistPagesEnum.DispositivosSimple;
		default:
			return AssistPage;
		}
	}
	
	/**
	 * Alternative forward routing. Bienvenido always forces install type "1", Region adjusts tips,
	 * Modelo skips the currency and payment-method pages, and isDevicesCreated chooses between the
	 * full and simple devices pages.
	 */
	public AssistPagesEnum getNextPageCashR(){
		//Función que devuelve siguiente
		switch (AssistPage){
		case Devices:
		case DispositivosSimple:
			AdjustQuestions();
			if (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None){
				return AssistPagesEnum.Fiscalization;
			}
			else return AssistPagesEnum.InfoEmpresa;
		case Bienvenido:
			// Install type is written as "1" before any branch, so the TipoInstalacion check
			// further on normally takes the Region path.
			gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
			return cCommon.IsSuitableForDemo() ?
					AssistPagesEnum.Demo :
					(cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER
							? AssistPagesEnum.Region
							: AssistPagesEnum.TipoInstalacion);
		case Demo:
			return AssistPagesEnum.Region;
		case TipoInstalacion:
			//Queda en función del tipo de conexión que se haya elegido
			String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
			if (pBasics.isEquals(resultado, "1"))
			{
				return AssistPagesEnum.Region;
			}else if (pBasics.isEquals(resultado, "2"))
			{
				return AssistPagesEnum.SiogesServer;
			}
			else
			{
				return AssistPagesEnum.SiodroidServer;
			}
		case Parametros:
			return AssistPagesEnum.End;
		case Region:
			// Tip settings follow the region chosen on this page, before the model page is shown.
			AdjustTips();
			return AssistPagesEnum.Modelo;
		case Modelo:
			//Ya no se pregunta MP ni Divisas
			CreateModeloDefaultValues();
        	AdjustQuestions();
			// For example, with precreated taxes and devices already set up, Modelo goes straight
			// to the full Devices page.
			return (cCommon.isTaxesPrecreated() ? (cCommon.isDevicesCreated() ? AssistPagesEnum.Devices : AssistPagesEnum.DispositivosSimple) : AssistPagesEnum.Impuestos);
		case Impuestos:
			return (cCommon.isDevicesCreated() ? AssistPagesEnum.Devices : AssistPagesEnum.DispositivosSimple);
		case InfoEmpresa:
			return (!cCommon.isUsersCreated() && !cCommon.IsRegionBelgica() ? AssistPagesEnum.UsuariosSimple : AssistPagesEnum.Usuarios);
		case UsuariosSimple:
		case Usuarios:
			// Folds the rates step into user exit: TarifasSimple only when no rates exist,
			// otherwise straight into the catalogue chain.
			return (!cCommon.isTarifasCreated() ? AssistPagesEnum.TarifasSimple : (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"), "S") ? AssistPagesEnum.Diferenciaciones : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos)))));
		case Descuentos:
			return AssistPagesEnum.Parametros;
		case Diferenciaciones:
			return (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos)));
		case Modificadores:
			return (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos));
		case Packs:
			return (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos);
		case Produccion:
			return AssistPagesEnum.Articulos;
		case Articulos:
			return (isPuestosActive() ? AssistPagesEnum.Puestos : AssistPagesEnum.Descuentos);
		case Puestos:
			return AssistPagesEnum.Descuentos;
		case SiodroidServer:
			return AssistPagesEnum.DispositivosSimple;
		case SiogesServer:
			return AssistPagesEnum.DispositivosSimple;
		case End:
			return AssistPagesEnum.Comenzar;
		case Fiscalization:
			return AssistPagesEnum.InfoEmpresa;
		case TarifasSimple:
			return (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "DIFERENCIACIONESSINO"), "S") ? AssistPagesEnum.Diferenciaciones : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isPacksActive() ? AssistPagesEnum.Packs : (isProduccionActive() ? AssistPagesEnum.Produccion : AssistPagesEnum.Articulos))));
        case None:
			return AssistPagesEnum.Bienvenido;
		default:
			return AssistPage;
		}
	}
	
	/**
	 * Backward routing matching getNextPageCashR. Back from the catalogue chain lands on Usuarios
	 * instead of a rates page, since forward routing can skip rates.
	 */
	public AssistPagesEnum getPreviousPageCashR() {
		//Función que devuelve anterior
		switch (AssistPage){
		case Devices:
		case DispositivosSimple:
			return (cCommon.isTaxesPrecreated() ? AssistPagesEnum.Modelo : AssistPagesEnum.Impuestos);
		case Bienvenido:
			return AssistPagesEnum.Bienvenido;
		case Demo:
			return AssistPagesEnum.Bienvenido;
		case Parametros:
			return AssistPagesEnum.Descuentos;
		case Region:
			// Leaving Region backward also re-applies the tip settings for the current region.
			AdjustTips();
			return (cCommon.IsSuitableForDemo() ? AssistPagesEnum.Demo : AssistPagesEnum.Bienvenido);
		case Modelo:
			return AssistPagesEnum.Region;
		case Impuestos:
			return AssistPagesEnum.Modelo;
		case InfoEmpresa:
			// Mirrors the forward step: Fiscalization if a fiscal engine is set, otherwise the
			// devices page that isDevicesCreated selects.
			return (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None ? AssistPagesEnum.Fiscalization : (cCommon.isDevicesCreated() ? AssistPagesEnum.Devices : AssistPagesEnum.DispositivosSimple));
		case UsuariosSimple:
		case Usuarios:
			return AssistPagesEnum.InfoEmpresa;
		case Descuentos:
			return (isPuestosActive() ? AssistPagesEnum.Puestos : AssistPagesEnum.Articulos);
		case Diferenciaciones:
			return AssistPagesEnum.Usuarios;
		case Modificadores:
			return (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Usuarios);
		case Packs:
			return (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Usuarios));
		case Produccion:
			return (isPacksActive() ? AssistPagesEnum.Packs : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Usuarios)));
		case Articulos:
			return (isProduccionActive() ? AssistPagesEnum.Produccion : (isPacksActive() ? AssistPagesEnum.Packs : (isModificadoresActive() ? AssistPagesEnum.Modificadores : (isDiferenciacionesActive() ? AssistPagesEnum.Diferenciaciones : AssistPagesEnum.Usuarios))));
		case Puestos:
			return AssistPagesEnum.Articulos;
		case End:
			return AssistPagesEnum.Parametros;
		case Fiscalization:
			return (cCommon.isDevicesCreated() ? AssistPagesEnum.Devices : AssistPagesEnum.DispositivosSimple);
		default:
			return AssistPage;
		}
	}

	/**
	 * Forward routing for Cli installs: welcome, install type, server page, devices, optional
	 * fiscal setup, parameters, End, then Comenzar. Steps not listed return themselves.
	 */
	public AssistPagesEnum getNextPageCli(){
		//Función que devuelve siguiente
		switch (AssistPage){
		case Devices:
		case DispositivosSimple:
			// The feature switches are still re-checked against the configured devices when
			// leaving the devices pages.
			AdjustQuestions();
			String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
			if (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None){
				return AssistPagesEnum.Fiscalization;
			}
			else return AssistPagesEnum.Parametros;
		case Bienvenido:
			return AssistPagesEnum.TipoInstalacion;
        case TipoInstalacion:
        	//Queda en función del tipo de conexión que se haya elegido
        	return (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "2") ? AssistPagesEnum.SiogesServer : AssistPagesEnum.SiodroidServer);
		case Parametros:
    		return AssistPagesEnum.End;
		case SiodroidServer:
            return AssistPagesEnum.DispositivosSimple;
		case SiogesServer:
            return AssistPagesEnum.DispositivosSimple;
        case End:
        	return AssistPagesEnum.Comenzar;
		case Fiscalization:
			resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
			return AssistPagesEnum.Parametros;
        case None:
			return AssistPagesEnum.Bienvenido;
		default:
			return AssistPage;
		}
	}
	
	/**
	 * Backward routing for Cli installs, mirroring getNextPageCli. Welcome and install type both
	 * lead back to Bienvenido.
	 */
	public AssistPagesEnum getPreviousPageCli() {
		//Función que devuelve anterior
		switch (AssistPage){
		case Devices:
		case DispositivosSimple:
        	//Queda en función del tipo de conexión que se haya elegido
        	return (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "2") ? AssistPagesEnum.SiogesServer : AssistPagesEnum.SiodroidServer);
		case Bienvenido:
        	return AssistPagesEnum.Bienvenido;
        case TipoInstalacion:
        	return AssistPagesEnum.Bienvenido;
        case Parametros:
        	return (cCommon.getFiscalEngine()!=FISCAL_ENGINES.None ? AssistPagesEnum.Fiscalization : AssistPagesEnum.DispositivosSimple);
		case SiodroidServer:
        	return AssistPagesEnum.TipoInstalacion;
		case SiogesServer:
        	return AssistPagesEnum.TipoInstalacion;
        case End:
        	return AssistPagesEnum.Parametros;
		case Fiscalization:
			return AssistPagesEnum.DispositivosSimple;
		default:
			return AssistPage;
		}
	}

	/**
	 * Writes the five CLNT feature switches from CLNT/MODELO. Models 1 and 4 turn on everything
	 * except differentiations, model 5 does the same but leaves zones off, model 3 turns
	 * everything off, and model 2 turns everything off except differentiations, which depend on
	 * the licence. Any other value, including null, leaves the switches untouched.
	 */
	protected void CreateModeloDefaultValues() {
		//Escogemos los valores por defecto en función del modelo
		String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
		if (pBasics.isEquals("1",resultado)){
			gsConfigData.SetConfig("CLNT","DIFERENCIACIONESSINO", "N");
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
			gsConfigData.SetConfig("CLNT","PACKSSINO", "S");
			gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO", "S");
			gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO", "S");
		}
		else if (pBasics.isEquals("2",resultado))
    	{
			//No se activan las diferenciaciones cuando es SiodroidOne
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE){
				gsConfigData.SetConfig("CLNT","DIFERENCIACIONESSINO", "N");
			}
			else {
				gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
			}
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "N");
			gsConfigData.SetConfig("CLNT","PACKSSINO", "N");
			gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO", "N");
			gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO", "N");
    	}
    	else if (pBasics.isEquals("3",resultado))
    	{
			gsConfigData.SetConfig("CLNT","DIFERENCIACIONESSINO", "N");
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "N");
			gsConfigData.SetConfig("CLNT","PACKSSINO", "N");
			gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO", "N");
			gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO", "N");
    	}
    	else if (pBasics.isEquals("4",resultado))
    	{
			gsConfigData.SetConfig("CLNT","DIFERENCIACIONESSINO", "N");
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
			gsConfigData.SetConfig("CLNT","PACKSSINO", "S");
			gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO", "S");
			gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO", "S");
    	}
    	else if (pBasics.isEquals("5",resultado))
    	{
			gsConfigData.SetConfig("CLNT","DIFERENCIACIONESSINO", "N");
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
			gsConfigData.SetConfig("CLNT","PACKSSINO", "S");
			gsConfigData.SetConfig("CLNT","GRUPOSPRODUCCIONSINO", "S");
			gsConfigData.SetConfig("CLNT","ZONASPUESTOSSINO", "N");
    	}
	}

	/**
	 * Overrides the modifiers and production switches after the model defaults. If none of the six
	 * CO devices is configured, both become "N". Otherwise models 1, 4 and 5 set both to "S" and
	 * models 2 and 3 set both to "N". For example, model 1 with no CO device ends with modifiers
	 * "N", so routing skips Modificadores.
	 */
	public void AdjustQuestions() {
		//Sin dispositivos CO configurados se desactivan modificadores y producción
		if (!(dDevices.IsDeviceConfiguredCO1() || dDevices.IsDeviceConfiguredCO2() || dDevices.IsDeviceConfiguredCO3() || dDevices.IsDeviceConfiguredCO4() || dDevices.IsDeviceConfiguredCO5() || dDevices.IsDeviceConfiguredCO6())){
			gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "N");
			gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
		}else{
			//Dependiendo del modelo, los otros valores dependen del modelo
			String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
			if (pBasics.isEquals("1",resultado)){
				gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
				gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
			}
	    	else if (pBasics.isEquals("2",resultado))
	    	{
				gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "N");
				gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
	    	}
	    	else if (pBasics.isEquals("3",resultado))
	    	{
				gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "N");
				gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
	    	}
	    	else if (pBasics.isEquals("4",resultado))
	    	{
				gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
				gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
	    	}
	    	else if (pBasics.isEquals("5",resultado))
	    	{
				gsConfigData.SetConfig("CLNT","MODIFICADORESSINO", "S");
				gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
	    	}
		}
	}
	
	/**
	 * True only when CLNT/CLASIFICACIONESSINO equals "S" according to pBasics.isEquals; "N", empty
	 * or missing count as inactive.
	 */
	public static boolean isClasificacionesActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","CLASIFICACIONESSINO"));
	}
	
	/**
	 * Routing reads this to decide whether Diferenciaciones is part of the backward chain.
	 */
	public static boolean isDiferenciacionesActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","DIFERENCIACIONESSINO"));
	}
	
	/**
	 * True only for "S". The value comes from CreateModeloDefaultValues, which AdjustQuestions may
	 * then override.
	 */
	public static boolean isModificadoresActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","MODIFICADORESSINO"));
	}
	
	public static boolean isPacksActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","PACKSSINO"));
	}
	
	/**
	 * Production is active only for "S"; AdjustQuestions forces "N" when no CO device is
	 * configured.
	 */
	public static boolean isProduccionActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","GRUPOSPRODUCCIONSINO"));
	}
	
	/**
	 * True for models 1, 4 and 5, the same models for which AdjustQuestions can turn production
	 * on.
	 */
	public static boolean isProduccionPossible() {
		String resultado = gsConfigData.GetConfig("CLNT", "MODELO");
        return (pBasics.isEquals("1",resultado) || pBasics.isEquals("4",resultado) || pBasics.isEquals("5",resultado));
	}
	
	/**
	 * Decides whether Puestos sits between Articulos and Descuentos in both routing directions.
	 */
	public static boolean isPuestosActive() {
		return pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","ZONASPUESTOSSINO"));
	}
	
	/**
	 * Sets tip configuration from the region: the USA region seeds tip defaults, and any other
	 * region removes the tip keys.
	 */
	public void AdjustTips(){
		if (cCommon.IsRegionUsa()){
			ActivateTips();
		}else{
			DeactivateTips();
		}
	}
	
	/**
	 * Seeds the six CLNT tip keys with fixed defaults. TIPS_ACTIVATED is written as "N" and
	 * TIPS_PORCENTAJE as empty, so the defaults exist while the feature stays off.
	 */
	public void ActivateTips(){
		gsConfigData.SetConfig("CLNT", "TIPS_ACTIVATED", "N");
		gsConfigData.SetConfig("CLNT", "TIPS_MANUALAUTO", "M");
		gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", "5");
		gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", "");
		gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", "N");
		gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", "1");
	}

	/**
	 * Deletes the same six keys that ActivateTips writes, so a later switch back to the USA region
	 * starts again from the defaults.
	 */
	public void DeactivateTips(){
		gsConfigData.DelConfig("CLNT", "TIPS_ACTIVATED");
		gsConfigData.DelConfig("CLNT", "TIPS_MANUALAUTO");
		gsConfigData.DelConfig("CLNT", "TIPS_CODIGOPAGO");
		gsConfigData.DelConfig("CLNT", "TIPS_PORCENTAJE");
		gsConfigData.DelConfig("CLNT", "TIPS_SOLOMESAS");
		gsConfigData.DelConfig("CLNT", "TIPS_COMENSALES");
	}
}
