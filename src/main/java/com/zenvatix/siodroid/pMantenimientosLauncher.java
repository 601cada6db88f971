/*
 * Hosts a single configuration or maintenance page chosen by the caller, picked from the integer
 * "LAUNCH" intent extra. onCreate builds the header and a footer with help and back buttons, then
 * CreateOption builds the page object and stores it in its own field. DestroyOption asks the open
 * page whether it may close, and the back key and the back button only finish the activity when it
 * agrees. SetScreenView re-binds the layouts and, through ExecuteSequenceRefresh, redraws the
 * current page after a configuration change. Switch_devices toggles between the two device pages,
 * and several pages hand control back through listeners that finish the activity or restart the
 * app.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.assist.aBienvenida;
import com.zenvatix.siodroid.assist.aBorradoParcial;
import com.zenvatix.siodroid.assist.aBorradoTotal;
import com.zenvatix.siodroid.assist.aCambiarPasswordAdmin;
import com.zenvatix.siodroid.assist.aClasificaciones;
import com.zenvatix.siodroid.assist.aClasificacionesSINO;
import com.zenvatix.siodroid.assist.aClientes;
import com.zenvatix.siodroid.assist.aDataInfoEmpresa;
import com.zenvatix.siodroid.assist.aDemos;
import com.zenvatix.siodroid.assist.aDescuentos;
import com.zenvatix.siodroid.assist.aDevices;
import com.zenvatix.siodroid.assist.aDevicesSimple;
import com.zenvatix.siodroid.assist.aDevoluiva;
import com.zenvatix.siodroid.assist.aDiferenciaciones;
import com.zenvatix.siodroid.assist.aDiferenciacionesSINO;
import com.zenvatix.siodroid.assist.aDivisas;
import com.zenvatix.siodroid.assist.aExport;
import com.zenvatix.siodroid.assist.aFin;
import com.zenvatix.siodroid.assist.aIdiomasTextos;
import com.zenvatix.siodroid.assist.aImport;
import com.zenvatix.siodroid.assist.aImpresorasProduccion;
import com.zenvatix.siodroid.assist.aImpresorasProduccionSINO;
import com.zenvatix.siodroid.assist.aImpuestos;
import com.zenvatix.siodroid.assist.aInstalacion;
import com.zenvatix.siodroid.assist.aLicenciaJSON;
import com.zenvatix.siodroid.assist.aLicenciaJSONUpgrade;
import com.zenvatix.siodroid.assist.aLicenciasCLI;
import com.zenvatix.siodroid.assist.aMediosPago;
import com.zenvatix.siodroid.assist.aModelos;
import com.zenvatix.siodroid.assist.aModificadores;
import com.zenvatix.siodroid.assist.aModificadoresSINO;
import com.zenvatix.siodroid.assist.aPacks;
import com.zenvatix.siodroid.assist.aPacksSINO;
import com.zenvatix.siodroid.assist.aParametros;
import com.zenvatix.siodroid.assist.aParametrosExporters;
import com.zenvatix.siodroid.assist.aParametrosFiscalization;
import com.zenvatix.siodroid.assist.aProveedores;
import com.zenvatix.siodroid.assist.aPuestos;
import com.zenvatix.siodroid.assist.aRegiones;
import com.zenvatix.siodroid.assist.aSFTP;
import com.zenvatix.siodroid.assist.aSiodroidServer;
import com.zenvatix.siodroid.assist.aSiogesServer;
import com.zenvatix.siodroid.assist.aTarifas;
import com.zenvatix.siodroid.assist.aTarifasWide;
import com.zenvatix.siodroid.assist.aTerminales;
import com.zenvatix.siodroid.assist.aTipoLicencia;
import com.zenvatix.siodroid.assist.aTips;
import com.zenvatix.siodroid.assist.aUsuarios;
import com.zenvatix.siodroid.assist.aZonasPuestosSINO;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cLoginPassword;

import java.util.ArrayList;

/**
 * Activity that hosts one page object at a time in mainLayout, keeping it in a per-page field
 * until DestroyOption closes it.
 */
public class pMantenimientosLauncher extends cSiodroidActivity {
	/**
	 * Key of the page being shown. It stays None until onCreate reads the intent extra, and
	 * DestroyOption, ExecuteSequenceRefresh and Switch_devices all dispatch on it.
	 */
	private cCommon.AssistPagesEnum AssistPage =cCommon.AssistPagesEnum.None;
	/**
	 * Set to this in onCreate. Page constructors and anonymous listeners use it to reach the
	 * application object and build cards.
	 */
	protected Context context = null;
	protected LinearLayout mainLayout;
	protected LinearLayout footerLayout;
	/**
	 * One field per page kind. Each stays null until CreateOption builds that page, and
	 * DestroyOption sets it back to null once the page agrees to close.
	 */
	private aBienvenida aBIE = null;
	private aLicenciaJSONUpgrade aLICJSONUPG = null;
	private aLicenciaJSON aLICJSON= null;

	private aLicenciasCLI aLICSCLI= null;
	private aDemos aDEM = null;
	private aTipoLicencia aTLI = null;
	private aInstalacion aINS = null;
	private aParametros aPAR = null;
	private aRegiones aREG = null;
	private aModelos aMOD = null;
	private aDivisas aDIV = null;
	private aMediosPago aMED = null;
	private aImpuestos aIMP = null;
	private aDataInfoEmpresa aIEM = null;
	private aUsuarios aUSR = null;
	private aDiferenciacionesSINO aDSN = null;
	private aDiferenciaciones aDIF = null;
	private aClasificacionesSINO aCSN = null;
	private aClasificaciones aCLA = null;
	private aModificadoresSINO aMSN = null;
	private aModificadores aMDF = null;
	private aPacksSINO aPSN = null;
	private aPacks aPAC = null;
	private aImpresorasProduccionSINO aASN = null;
	private aImpresorasProduccion aIPP = null;
	private aTarifas aTAR = null;
	private aArticulos aART=null;
	private aTarifasWide aTWI = null;
	private aZonasPuestosSINO aZSN = null;
	private aPuestos aPUE = null;
	private aDescuentos aDES = null;
	private aClientes aCLI = null;
	private aProveedores aPRO = null;
	private aFin aFIN = null;
	private aDevices aDEV = null;
	private aDevicesSimple aDSI = null;
	private aSiodroidServer aSDR = null;
	private aSiogesServer aSIO = null;
	private aCambiarPasswordAdmin aCAM = null;
	private aBorradoParcial aBPA = null;
	private aBorradoTotal aBTO = null;
	private aExport aEXP = null;
	private aImport aIMM = null;
	private aIdiomasTextos aIDI = null;
	private aDevoluiva aDEIVA = null;
	private aParametrosExporters aPAEXP = null;
	private aTips aTIP = null;
	private aTerminales aTER = null;
	private aParametrosFiscalization aFIS = null;
	private aSFTP aSFT = null;

	/**
	 * Declared as Object because CreateFooter stores a Button on large screens and an ImageButton
	 * otherwise, so every use casts to the type chosen there.
	 */
	public Object btAyuda;
	public Object btCerrar;
	
	/**
	 * Shared by the footer back button. It mirrors onKeyDown, so the back key and the back button
	 * behave the same way.
	 */
	public View.OnClickListener ClickCerrar=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The activity ends with RESULT_CANCELED only when the current page accepts closing. A
			// refusal leaves both the activity and the page open.
			if (DestroyOption(AssistPage)){
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
     };
     /**
      * Footer help button handler, which opens the help for the current screen through ShowHelp.
      */
     public View.OnClickListener ClickAyuda=new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			ShowHelp();
  		}
       };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is assigned before super.onCreate so that it already holds "Assist" while the base
		// class runs.
		TAG ="Assist";

		super.onCreate(savedInstanceState);
		context=this;
		
		SetTitle(R.string.configassist);
		// The content view must be set before SetScreenView, because SetScreenView looks up the
		// header, main and footer layouts with findViewById.
		setContentView(R.layout.assist);
        // AssistPage is still None at this point, so SetScreenView binds the layouts but skips the
        // page refresh, since no page exists yet.
        SetScreenView();
		// CreateFooter adds its buttons to footerLayout, which SetScreenView has just assigned.
		// Swapping these two calls would add views to a null layout.
		CreateFooter();
		
		SetActionBar();
		
		// The page comes from the integer "LAUNCH" extra. A missing extra gives index 0, which
		// getByIndex maps to an enum value.
		AssistPage = cCommon.AssistPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH",0));
		// CreateOption builds the page inside mainLayout. For Backup it starts another activity
		// instead of building a page.
		CreateOption(AssistPage);
	}

	/**
	 * Empty override. The page objects supply their own actions, so this activity adds no menu
	 * entries.
	 */
	@Override
	protected void MenuCreated() {

	}
	
	/**
	 * Only delegates to the base class. The Backup case starts its activity with request code
	 * 9901, and no result is handled here.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rebinds the background, the header and the layout references, then redraws the current
		// page for the new configuration.
		SetScreenView();
 	}
	
	/**
	 * Looks up the layouts from the current content view, colours the background, rebuilds the
	 * header, and refreshes the open page once one has been chosen.
	 */
	private void SetScreenView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		
		int MajorOrientation=cMain.context.getResources().getConfiguration().orientation;
		
		 RelativeLayout lv=(RelativeLayout)findViewById(R.layout.assist);
		 lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		
		 LinearLayout mCabecera=(LinearLayout)findViewById(R.id.assist_cabecera);
		 // MountCabecera fills the header container with this activity's context.
		 MountCabecera(context,mCabecera);
		 
		 mainLayout=(LinearLayout)findViewById(R.id.assist_mainlayout);
		 footerLayout=(LinearLayout)findViewById(R.id.assist_footer);
	     
	     // The guard keeps ExecuteSequenceRefresh from running during onCreate, before
	     // CreateOption has built any page object.
	     if (AssistPage != cCommon.AssistPagesEnum.None)
	    	 ExecuteSequenceRefresh(AssistPage);
	}
	/**
	 * Builds the footer bar: help on the left (id 100) and back on the right (id 101). Large
	 * screens get text buttons and smaller ones get icon-only buttons.
	 */
	public void CreateFooter(){
		RelativeLayout layout=new RelativeLayout(context);
		RelativeLayout.LayoutParams LP0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(LP0);
		// Screens above eight inches get 4 px of vertical padding. Smaller screens get none, so
		// the footer stays compact.
		if (pBasics.isPlus8Inch()){
			layout.setPadding(8, 4, 8, 4);
		}else{
			layout.setPadding(8, 0, 8, 0);
		}
		// The RelativeLayout fills the footer so that the right-aligned back button sits at the
		// far edge.
		footerLayout.addView(layout);
		
		// Large screens use Button with a drawable above localized text at size 12. The else
		// branch uses ImageButton with the icon only and a padded background.
		if (pBasics.isPlus8Inch()){
			btAyuda=new Button(context);
			((Button)btAyuda).setOnClickListener(ClickAyuda);
			
			((Button)btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.help, 0, 0);
			// Without alignment rules, the help button sits at the top-left of the RelativeLayout.
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((Button)btAyuda).setId(100);
			((Button)btAyuda).setTextColor(Color.WHITE);
			((Button)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable);

			if (pBasics.isPlus8Inch()){
				((Button)btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
				((Button)btAyuda).setTextSize(12);
				((Button)btAyuda).setTypeface(cMain.tf_Normal);
			}
			
			
			((Button)btAyuda).setLayoutParams(LP1);
			// The help button is added first, so it lies under the back button in drawing order.
			// The two do not overlap, because the back button is aligned right.
			layout.addView((Button)btAyuda);
			
			// The back button uses the same ClickCerrar handler as the back key, with the
			// localized Menu caption.
			btCerrar=new Button(context);
			((Button)btCerrar).setOnClickListener(ClickCerrar);
			((Button)btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back, 0, 0);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// ALIGN_PARENT_RIGHT pins the back button to the right edge, opposite the help button.
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((Button)btCerrar).setId(101);
			((Button)btCerrar).setTextColor(Color.WHITE);
			((Button)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable);

			if (pBasics.isPlus8Inch()){
				((Button)btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
				((Button)btCerrar).setTextSize(12);
				((Button)btCerrar).setTypeface(cMain.tf_Normal);
			}
			((Button)btCerrar).setLayoutParams(LP2);
			
			layout.addView((Button)btCerrar);
		}else{
			// Smaller screens get icon-only ImageButtons with the button_assist_drawable_pad
			// background.
			btAyuda=new ImageButton(context);
			((ImageButton)btAyuda).setOnClickListener(ClickAyuda);
			
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((ImageButton)btAyuda).setId(100);
			((ImageButton)btAyuda).setImageResource(R.drawable.help);
			((ImageButton)btAyuda).setLayoutParams(LP1);
			((ImageButton)btAyuda).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			layout.addView((ImageButton)btAyuda);
			
			btCerrar=new ImageButton(context);
			((ImageButton)btCerrar).setOnClickListener(ClickCerrar);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The right alignment matches the large-screen branch, so both footer layouts put back
			// on the right.
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ImageButton)btCerrar).setId(101);
			((ImageButton)btCerrar).setImageResource(R.drawable.back);
			((ImageButton)btCerrar).setLayoutParams(LP2);
			((ImageButton)btCerrar).setBackgroundResource(R.drawable.button_assist_drawable_pad);
			layout.addView((ImageButton)btCerrar);
		}
	}

	/**
	 * The back key is consumed in every case. It returns true whether or not the page allowed
	 * closing, so the default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When DestroyOption returns false, the page stays on screen, for example a page whose
			// CanClose reports pending work.
			if (DestroyOption(AssistPage)){
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}else{
			// All keys other than back go to the base activity, and its answer is returned.
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Toggles between the Devices and DispositivosSimple pages. The current page is closed without
	 * asking CanClose, and the other page is built in its place. Any other AssistPage value does
	 * nothing.
	 */
	public void Switch_devices(){
		switch (AssistPage) {
		case Devices:
			if (aDEV!=null){
				aDEV.Close();
				aDEV=null;
			}
			// AssistPage is updated before the new page is built, so later DestroyOption and
			// refresh calls target the new page.
			AssistPage = cCommon.AssistPagesEnum.DispositivosSimple;
			aDSI=new aDevicesSimple(mainLayout,this,this);
			// isOnAsistente is set to true only on this switching path. CreateOption builds the
			// device pages without setting it.
			aDSI.isOnAsistente=true;
			aDSI.layoutActionsPDA=layoutActionsPDA;
			// Each new page gets a switch listener that calls back into this method, so the user
			// can keep toggling. Devices leads to DispositivosSimple and then back to Devices.
			aDSI.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
				
				@Override
				public void onSwitch() {
					Switch_devices();	
				}
			});
			aDSI.CreateLayout("main");
			break;
		// This is the mirror of the Devices case. It closes the simple page and builds the full
		// devices page with the same wiring.
		case DispositivosSimple:
			if (aDSI!=null){
				aDSI.Close();
				aDSI=null;
			}
			AssistPage = cCommon.AssistPagesEnum.Devices;
			aDEV=new aDevices(mainLayout,this,this);
			aDEV.isOnAsistente=true;
			aDEV.layoutActionsPDA=layoutActionsPDA;
			aDEV.setOnSwitchAction(new aDevices.OnSwitchAction() {
				
				@Override
				public void onSwitch() {
					Switch_devices();	
				}
			});
			aDEV.CreateLayout("main");			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the page for the given key. Most cases follow the same steps: construct it with
	 * mainLayout and this activity, pass layoutActionsPDA, then call CreateLayout("main"). Some
	 * cases also register listeners that close the activity or restart the app. AssistPage is not
	 * changed here.
	 */
	public void CreateOption(cCommon.AssistPagesEnum page){
		  
	      switch (page) {
	      		// Both device pages get a switch listener, so a page opened here can later be
	      		// swapped through Switch_devices.
	      		case Devices:
					aDEV=new aDevices(mainLayout,this,this);
					aDEV.layoutActionsPDA=layoutActionsPDA;
					aDEV.setOnSwitchAction(new aDevices.OnSwitchAction() {
						
						@Override
						public void onSwitch() {
							Switch_devices();	
						}
					});
					aDEV.CreateLayout("main");
					break;
				case DispositivosSimple:
					aDSI=new aDevicesSimple(mainLayout,this,this);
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
					aBIE=new aBienvenida(mainLayout,this,this);
					aBIE.layoutActionsPDA=layoutActionsPDA;
					aBIE.CreateLayout("main");
					break;
				// When the license finishes for the Belgium region, the license page is closed and
				// the Fiscalization page is built in the same layout.
				case Licencia:
					aLICJSON = new aLicenciaJSON(mainLayout,this,this);
					aLICJSON.layoutActionsPDA=layoutActionsPDA;
					aLICJSON.setOnLicenseCompletedListener(new aLicenciaJSON.OnLicenseCompletedListener() {

						@Override
						public void onLicensedOnBelgiumRegion(Object sender) {
							DestroyOption(cCommon.AssistPagesEnum.Licencia);
							CreateOption(cCommon.AssistPagesEnum.Fiscalization);
						}
					});
					aLICJSON.CreateLayout("main");
					break;
				// The upgrade page has two callbacks. A Belgium-region license leads to the
				// Fiscalization page, and an aborted action closes the upgrade page.
				case LicenciaUpgrade:
					aLICJSONUPG= new aLicenciaJSONUpgrade(mainLayout,this,this);
					aLICJSONUPG.layoutActionsPDA=layoutActionsPDA;
					aLICJSONUPG.setOnLicenseCompletedListener(new aLicenciaJSONUpgrade.OnLicenseCompletedListener() {
						@Override
						public void onLicensedOnBelgiumRegion(Object sender) {
							DestroyOption(cCommon.AssistPagesEnum.Licencia);
							CreateOption(cCommon.AssistPagesEnum.Fiscalization);
						}

						// On abort only the upgrade page is destroyed, so mainLayout stays without
						// a page until the user leaves.
						@Override
						public void onLicenseActionAborted() {
							DestroyOption(cCommon.AssistPagesEnum.LicenciaUpgrade);
						}
					});
					aLICJSONUPG.CreateLayout("main");
					break;
					case LicenciasCli:
						aLICSCLI = new aLicenciasCLI(mainLayout,this,this);
						aLICSCLI.layoutActionsPDA=layoutActionsPDA;
						aLICSCLI.CreateLayout("main");
						break;

					// The demo page is built with isAsistente false. Its load callback decides
					// whether the app restarts.
					case Demo:
						aDEM = new aDemos(mainLayout,this,this);
						aDEM.layoutActionsPDA=layoutActionsPDA;
						aDEM.isAsistente=false;
						aDEM.setOnDemoLoadedListener(new aDemos.OnDemoLoadedListener() {
							
							@Override
							public void onDemoLoaded(Object sender,final boolean value) {
								// A false value leaves everything unchanged. A true value marks
								// the assistant as finished in the CLNT config, closes the demo
								// page, and schedules a restart.
								if (value) {
									gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
			    					// CanClose is called before Close here, just as DestroyOption
			    					// calls them. Its return value is not checked.
			    					aDEM.CanClose();
			    					aDEM.Close();
			    					
									// The callback is registered before ShowMessage, so it is in
									// place when the message is dismissed. It clears itself first
									// so that later messages do not restart the app again.
									pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
										
										@Override
										public void MessageCallback() {
											pMessage.setOnMessageCallback(null);
											cMain glob = (cMain)context.getApplicationContext();
											glob.RestartApp(pMantenimientosLauncher.this);
										}
									});
									
									// Shows the restart notice. The restart itself happens in the
									// callback registered just above.
									pMessage.ShowMessage(pMantenimientosLauncher.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
								}
							}
						});
						aDEM.CreateLayout("main");
						break;

					case TipoLicencia:
						aTLI = new aTipoLicencia(mainLayout,this,this);
						aTLI.layoutActionsPDA=layoutActionsPDA;
						aTLI.CreateLayout("main");
						break;
					case TipoInstalacion:
						aINS = new aInstalacion(mainLayout,this,this);
						aINS.layoutActionsPDA=layoutActionsPDA;
						aINS.CreateLayout("main");
						break;

					// The Parametros close listener is registered after CreateLayout, unlike the
					// server pages, which register theirs before.
					case Parametros:
						aPAR = new aParametros(mainLayout,this,this);
						aPAR.layoutActionsPDA=layoutActionsPDA;
						aPAR.CreateLayout("main");
						// When the parameters page reports it has closed, the activity ends with
						// RESULT_CANCELED.
						aPAR.setOnCloseActions(new aParametros.OnCloseActions() {
							
							@Override
							public void onClose() {
								setResult(RESULT_CANCELED, getIntent());
								finish();
							}
						});
						break;

					case Region:
						aREG = new aRegiones(mainLayout,this,this);
						aREG.layoutActionsPDA=layoutActionsPDA;
						aREG.CreateLayout("main");
						break;

					case Modelo:
						aMOD = new aModelos(mainLayout,this,this);
						aMOD.layoutActionsPDA=layoutActionsPDA;
						aMOD.CreateLayout("main");
						break;

					case Divisas:
						aDIV = new aDivisas(mainLayout,this,this);
						aDIV.layoutActionsPDA=layoutActionsPDA;
						aDIV.CreateLayout("main");
						break;

					case MediosPago:
						aMED = new aMediosPago(mainLayout,this,this);
						aMED.layoutActionsPDA=layoutActionsPDA;
						aMED.CreateLayout("main");
						break;

					case Impuestos:
						aIMP = new aImpuestos(mainLayout,this,this);
						aIMP.layoutActionsPDA=layoutActionsPDA;
						aIMP.CreateLayout("main");
						break;

					case InfoEmpresa:
						aIEM = new aDataInfoEmpresa(mainLayout,this,this);
						aIEM.layoutActionsPDA=layoutActionsPDA;
						aIEM.CreateLayout("main");
						break;

					case Usuarios:
						aUSR = new aUsuarios(mainLayout,this,this);
						aUSR.layoutActionsPDA=layoutActionsPDA;
						aUSR.CreateLayout("main");
						break;


					case DiferenciacionesSINO:
						aDSN = new aDiferenciacionesSINO(mainLayout,this,this);
						aDSN.layoutActionsPDA=layoutActionsPDA;
						aDSN.CreateLayout("main");
						break;

					case Diferenciaciones:
						aDIF = new aDiferenciaciones(mainLayout,this,this);
						aDIF.layoutActionsPDA=layoutActionsPDA;
						aDIF.CreateLayout("main");
						break;

					case ClasificacionesSINO:
						aCSN = new aClasificacionesSINO(mainLayout,this,this);
						aCSN.layoutActionsPDA=layoutActionsPDA;
						aCSN.CreateLayout("main");
						break;

					case Clasificaciones:
						aCLA = new aClasificaciones(mainLayout,this,this);
						aCLA.layoutActionsPDA=layoutActionsPDA;
						aCLA.CreateLayout("main");
						break;

					case ModificadoresSINO:
						aMSN = new aModificadoresSINO(mainLayout,this,this);
						aMSN.layoutActionsPDA=layoutActionsPDA;
						aMSN.CreateLayout("main");
						break;

					case Modificadores:
						aMDF = new aModificadores(mainLayout,this,this);
						aMDF.layoutActionsPDA=layoutActionsPDA;
						aMDF.CreateLayout("main");
						break;

					case PacksSINO:
						aPSN = new aPacksSINO(mainLayout,this,this);
						aPSN.layoutActionsPDA=layoutActionsPDA;
						aPSN.CreateLayout("main");
						break;

					case Packs:
						aPAC = new aPacks(mainLayout,this,this);
						aPAC.layoutActionsPDA=layoutActionsPDA;
						aPAC.CreateLayout("main");
						break;

					case ProduccionSINO:
						aASN = new aImpresorasProduccionSINO(mainLayout,this,this);
						aASN.layoutActionsPDA=layoutActionsPDA;
						aASN.CreateLayout("main");
						break;

					case Produccion:
						aIPP = new aImpresorasProduccion(mainLayout,this,this);
						aIPP.layoutActionsPDA=layoutActionsPDA;
						aIPP.CreateLayout("main");
						break;

					case Tarifas:
						aTAR = new aTarifas(mainLayout,this,this);
						aTAR.layoutActionsPDA=layoutActionsPDA;
						aTAR.CreateLayout("main");
						break;

					case Articulos:
						aART = new aArticulos(mainLayout,this,this);
						aART.layoutActionsPDA=layoutActionsPDA;
						aART.CreateLayout("main");
						break;

					case ZonasSINO:
						aZSN = new aZonasPuestosSINO(mainLayout,this,this);
						aZSN.layoutActionsPDA=layoutActionsPDA;
						aZSN.CreateLayout("main");
						break;

					case Puestos:
						aPUE = new aPuestos(mainLayout,this,this);
						aPUE.layoutActionsPDA=layoutActionsPDA;
						aPUE.CreateLayout("main");
						break;

					// Descuentos and Clientes are the only cases that replace the window title,
					// using a localized selection prompt, before the page is built.
					case Descuentos:
						SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Descuento));
						aDES = new aDescuentos(mainLayout,this,this);
						aDES.layoutActionsPDA=layoutActionsPDA;
						aDES.CreateLayout("main");
						break;

					case Clientes:
						SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Cliente));
						aCLI = new aClientes(mainLayout,this,this);
						aCLI.layoutActionsPDA=layoutActionsPDA;
						aCLI.CreateLayout("main");
						break;

					case Proveedores:
						aPRO = new aProveedores(mainLayout,this,this);
						aPRO.layoutActionsPDA=layoutActionsPDA;
						aPRO.CreateLayout("main");
						break;



					case End:
						aFIN = new aFin(mainLayout,this,this);
						aFIN.layoutActionsPDA=layoutActionsPDA;
						aFIN.CreateLayout("main");
						break;
					case TarifasAvanzadas:
						aTWI = new aTarifasWide(mainLayout,this,this);
						aTWI.layoutActionsPDA=layoutActionsPDA;
						aTWI.CreateLayout("main");
						break;
					// Both server pages get a close listener that ends the activity with
					// RESULT_CANCELED when the page finishes.
					case SiodroidServer:
						aSDR = new aSiodroidServer(mainLayout,this,this);
						aSDR.layoutActionsPDA=layoutActionsPDA;
						aSDR.setOnCloseActions(new aSiodroidServer.OnCloseActions() {
							
							@Override
							public void onClose() {
								setResult(RESULT_CANCELED, getIntent());
								finish();
							}
						});
						aSDR.CreateLayout("main");
						break;
					case SiogesServer:
						aSIO = new aSiogesServer(mainLayout,this,this);
						aSIO.layoutActionsPDA=layoutActionsPDA;
						aSIO.setOnCloseActions(new aSiogesServer.OnCloseActions() {
							
							@Override
							public void onClose() {
								setResult(RESULT_CANCELED, getIntent());
								finish();
							}
						});
						aSIO.CreateLayout("main");
						break;
					case PasswordAdmin:
						aCAM = new aCambiarPasswordAdmin(mainLayout,this,this);
						aCAM.layoutActionsPDA=layoutActionsPDA;
						aCAM.CreateLayout("main");
						break;
		      		// Both deletion pages restart the whole app through the application object
		      		// once they raise their restart event, instead of only finishing this
		      		// activity.
		      		case BorradoVentas:
		      			aBPA = new aBorradoParcial(mainLayout,this,this);
		      			aBPA.layoutActionsPDA=layoutActionsPDA;
		      			aBPA.setOnRestartEvent(new aBorradoParcial.OnRestartEvent() {

							@Override
							public void OnRestart() {
								cMain glob = (cMain)context.getApplicationContext();
								glob.RestartApp(pMantenimientosLauncher.this);
							}
						});
		      			aBPA.CreateLayout("main");
		      			break;
		      		case BorradoTotal:
		      			aBTO = new aBorradoTotal(mainLayout,this,this);
		      			aBTO.layoutActionsPDA=layoutActionsPDA;
		      			aBTO.setOnRestartEvent(new aBorradoTotal.OnRestartEvent() {
		      				
							@Override
							public void OnRestart() {
								cMain glob = (cMain)context.getApplicationContext();
								glob.RestartApp(pMantenimientosLauncher.this);
							}
						});
		      			aBTO.CreateLayout("main");
		      			break;
		      		case ExportarDatos:
		  				aEXP = new aExport(mainLayout,this,this);
		  				aEXP.layoutActionsPDA=layoutActionsPDA;
		  				aEXP.CreateLayout("main");
		      			break;
		      		case ImportarDatos:
		  				aIMM = new aImport(mainLayout,this,this);
		  				aIMM.layoutActionsPDA=layoutActionsPDA;
		  				aIMM.CreateLayout("main");
		      			break;
		      		case Idiomas:
		  				aIDI = new aIdiomasTextos(mainLayout,this,this);
		  				aIDI.layoutActionsPDA=layoutActionsPDA;
		  				aIDI.CreateLayout("main");
		      			break;
		      		case Devoluiva:
		  				aDEIVA = new aDevoluiva(mainLayout,this,this);
		  				aDEIVA.layoutActionsPDA=layoutActionsPDA;
		  				aDEIVA.CreateLayout("main");
		      			break;
					// This is the only page whose constructor also takes the page key, here
					// PaymentGateway.
					case PaymentGateway:
						aPAEXP = new aParametrosExporters(mainLayout,this,this,cCommon.AssistPagesEnum.PaymentGateway);
						aPAEXP.layoutActionsPDA=layoutActionsPDA;
						aPAEXP.CreateLayout("main");
						break;
				case Propinas:
					aTIP = new aTips(mainLayout,this,this);
					aTIP.layoutActionsPDA=layoutActionsPDA;
					aTIP.CreateLayout("main");
			      	break;
				// Fiscalization receives layoutActionsPDA as a constructor argument instead of a
				// field assignment, and CreateLayout is not called in this method.
				case Fiscalization:
					aFIS = new aParametrosFiscalization(mainLayout,this,this,layoutActionsPDA);
					// When the fiscalization page closes, the activity finishes with
					// RESULT_CANCELED.
					aFIS.setOnCloseActions(new aParametrosFiscalization.OnCloseActions() {

						@Override
						public void onClose() {
							setResult(RESULT_CANCELED, getIntent());
							finish();
						}
					});
					break;
				// Backup builds no page in mainLayout. It stores a completion callback and starts
				// pBackupRestore for a result with request code 9901.
				case Backup:
					OnBackupReturnOnMenu = new onBackupReturn() {

						@Override
						public void onCompleted() {
							// The callback clears its own reference before finishing, so it can
							// run only once.
							OnBackupReturnOnMenu=null;

							setResult(RESULT_CANCELED, getIntent());
							finish();
						}
					};


					Intent BCK = new Intent(this,pBackupRestore.class);

					startActivityForResult(BCK, 9901);
					break;
				case Terminales:
					aTER = new aTerminales(mainLayout,this,this);
					aTER.layoutActionsPDA=layoutActionsPDA;
					aTER.CreateLayout("main");
					break;

					// SFTP first shows an unbound password card titled with the localized JSON
					// password caption. The SFTP page is built only after the card's confirm
					// button accepts the entered value.
					case SFTP:
						final cLoginPassword cAMS = new cLoginPassword(context, context);
						cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_json));
						cAMS.setCardKind(pEnum.CardKind.Unbound);
						cAMS.setCardParent(context);
						// The handler's Boolean result decides what happens to the card. True
						// accepts the entry, and false keeps the card open with the field cleared.
						cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

							@Override
							public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
								boolean b;

								// Button 0 is the confirm button. Any other button id ends the
								// activity with RESULT_CANCELED and returns true.
								if (ButtonId == 0) {
									// The entered value is compared with a fixed string. On a
									// match the aSFTP page is built in mainLayout with the same
									// wiring as the other pages.
									try {
										if (pBasics.isEquals(cAMS.GetCurrentValue(), "900123456")) {
											aSFT = new aSFTP(mainLayout, pMantenimientosLauncher.this, pMantenimientosLauncher.this);
											aSFT.layoutActionsPDA = layoutActionsPDA;
											aSFT.CreateLayout("main");
											b = true;
										}else{
											// A mismatch shows the password error toast and clears
											// the field, so the user can type again.
											gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
											cAMS.ClearCurrentValue();
											b=false;
										}
									}catch (Exception e){
										// If reading or comparing the value throws, the result is
										// treated like a wrong password: error toast, cleared
										// field, and false.
										gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
										cAMS.ClearCurrentValue();
										b=false;
									}
								}else{
									setResult(RESULT_CANCELED, getIntent());
									finish();
									b=true;
								}
								return b;
							}
						});
						cAMS.CreateLayout("main");
						break;
				// None builds nothing and leaves mainLayout empty.
				case None:
					// do nothing
					break;
			}
	}
	/**
	 * Closes the page for the given key if its object exists and its CanClose agrees. It returns
	 * false as soon as a page refuses, leaving that field set. Otherwise it returns true,
	 * including when no page of that kind is open.
	 */
	public boolean DestroyOption(cCommon.AssistPagesEnum page){
		// b is never changed after this line, so every path that does not return early yields
		// true.
		boolean b=true;
		
	      switch (page) {
		      	// With aDEV null the case simply breaks. A null field counts as already closed.
		      	case Devices:
						if (aDEV!=null){
							if (aDEV.CanClose()){
								aDEV.Close();
								aDEV=null;
							}else{
								return false;
							}
						}
						break;
				case DispositivosSimple:
					if (aDSI!=null){
						if (aDSI.CanClose()){
							aDSI.Close();
							aDSI=null;
						}else{
							return false;
						}
					}
					break;
				case Bienvenido:
					if (aBIE!=null){
						if (aBIE.CanClose()){
							aBIE.Close();
							aBIE=null;
						}else{
							return false;
						}
					}
					break;
				case Licencia:
					if (aLICJSON!=null){
						if (aLICJSON.CanClose()){
							aLICJSON.Close();
							aLICJSON=null;
						}else{
							return false;
						}
					}
					break;
				case LicenciaUpgrade:
					if (aLICJSONUPG!=null){
						if (aLICJSONUPG.CanClose()){
							aLICJSONUPG.Close();
							aLICJSONUPG=null;
						}else{
							return false;
						}
					}
					break;
				case LicenciasCli:
					if (aLICSCLI!=null){
						if (aLICSCLI.CanClose()){
							aLICSCLI.Close();
							aLICSCLI=null;
						}else{
							return false;
						}
					}
					break;
				case Demo:
					if (aDEM!=null){
						if (aDEM.CanClose()){
							aDEM.Close();
							aDEM=null;
						}else{
							return false;
						}
					}
					break;
				case TipoLicencia:
					if (aTLI!=null){
						if (aTLI.CanClose()){
							aTLI.Close();
							aTLI=null;
						}else{
							return false;
						}
					}
					break;
				case TipoInstalacion:
					if (aINS!=null){
						if (aINS.CanClose()){
							aINS.Close();
							aINS=null;
						}else{
							return false;
						}
					}
					break;

				case Parametros:
					if (aPAR!=null){
						if (aPAR.CanClose()){
							aPAR.Close();
							aPAR=null;
						}else{
							return false;
						}
					}
					break;

				case Region:
					if (aREG!=null){
						if (aREG.CanClose()){
							aREG.Close();
							aREG=null;
						}else{
							return false;
						}
					}
					break;

				case Modelo:
					if (aMOD!=null){
						if (aMOD.CanClose()){
							aMOD.Close();
							aMOD=null;
						}else{
							return false;
						}
					}
					break;

				case Divisas:
					if (aDIV!=null){
						if (aDIV.CanClose()){
							aDIV.Close();
							aDIV=null;
						}else{
							return false;
						}
					}
					break;

				case MediosPago:
					if (aMED!=null){
						if (aMED.CanClose()){
							aMED.Close();
							aMED=null;
						}else{
							return false;
						}
					}
					break;

				case Impuestos:
					if (aIMP!=null){
						if (aIMP.CanClose()){
							aIMP.Close();
							aIMP=null;
						}else{
							return false;
						}
					}
					break;

				case InfoEmpresa:
					if (aIEM!=null){
						if (aIEM.CanClose()){
							aIEM.Close();
							aIEM=null;
						}else{
							return false;
						}
					}
					break;

				case Usuarios:
					if (aUSR!=null){
						if (aUSR.CanClose()){
							aUSR.Close();
							aUSR=null;
						}else{
							return false;
						}
					}
					break;

				case DiferenciacionesSINO:
					if (aDSN!=null){
						if (aDSN.CanClose()){
							aDSN.Close();
							aDSN=null;
						}else{
							return false;
						}
					}
					break;

				case Diferenciaciones:
					if (aDIF!=null){
						if (aDIF.CanClose()){
							aDIF.Close();
							aDIF=null;
						}else{
							return false;
						}
					}
					break;

				case ClasificacionesSINO:
					if (aCSN!=null){
						if (aCSN.CanClose()){
							aCSN.Close();
							aCSN=null;
						}else{
							return false;
						}
					}
					break;

				case Clasificaciones:
					if (aCLA!=null){
						if (aCLA.CanClose()){
							aCLA.Close();
							aCLA=null;
						}else{
							return false;
						}
					}
					break;

				case ModificadoresSINO:
					if (aMSN!=null){
						if (aMSN.CanClose()){
							aMSN.Close();
							aMSN=null;
						}else{
							return false;
						}
					}
					break;

				case Modificadores:
					if (aMDF!=null){
						if (aMDF.CanClose()){
							aMDF.Close();
							aMDF=null;
						}else{
							return false;
						}
					}
					break;

				case PacksSINO:
					if (aPSN!=null){
						if (aPSN.CanClose()){
							aPSN.Close();
							aPSN=null;
						}else{
							return false;
						}
					}
					break;

				case Packs:
					if (aPAC!=null){
						if (aPAC.CanClose()){
							aPAC.Close();
							aPAC=null;
						}else{
							return false;
						}
					}
					break;

				case ProduccionSINO:
					if (aASN!=null){
						if (aASN.CanClose()){
							aASN.Close();
							aASN=null;
						}else{
							return false;
						}
					}
					break;

				case Produccion:
					if (aIPP!=null){
						if (aIPP.CanClose()){
							aIPP.Close();
							aIPP=null;
						}else{
							return false;
						}
					}
					break;

				case Tarifas:
					if (aTAR!=null){
						if (aTAR.CanClose()){
							aTAR.Close();
							aTAR=null;
						}else{
							return false;
						}
					}
					break;
				case Articulos:
					if (aART!=null){
						if (aART.CanClose()){
							aART.Close();
							aART=null;
						}else{
							return false;
						}
					}
					break;
				case ZonasSINO:
					if (aZSN!=null){
						if (aZSN.CanClose()){
							aZSN.Close();
							aZSN=null;
						}else{
							return false;
						}
					}
					break;

				case Puestos:
					if (aPUE!=null){
						if (aPUE.CanClose()){
							aPUE.Close();
							aPUE=null;
						}else{
							return false;
						}
					}
					break;

				case Descuentos:
					if (aDES!=null){
						if (aDES.CanClose()){
							aDES.Close();
							aDES=null;
						}else{
							return false;
						}
					}
					break;

				case Clientes:
					if (aCLI!=null){
						if (aCLI.CanClose()){
							aCLI.Close();
							aCLI=null;
						}else{
							return false;
						}
					}
					break;

				case Proveedores:
					// with no page open, continues with the next case
					if (aPRO!=null){
						if (aPRO.CanClose()){
							aPRO.Close();
							aPRO=null;
						}else{
							return false;
						}
						// This break is reached only when aPRO was open. A null aPRO runs into the
						// End case, which may close aFIN.
						break;
					}
				case End:
						if (aFIN!=null){
							if (aFIN.CanClose()){
								aFIN.Close();
								aFIN=null;
							}else{
								return false;
							}
						}
						// End breaks unconditionally, so a fall-through from Proveedores stops
						// here.
						break;
				// Cases from here to SFTP break only inside their non-null branch. A chain started
				// here stops at the first case whose page field is non-null, or at an
				// unconditional break.
				case TarifasAvanzadas:
					// with no page open, continues with the next cases
					if (aTWI!=null){
						if (aTWI.CanClose()){
							aTWI.Close();
							aTWI=null;
						}else{
							return false;
						}
						break;
					}
				case SiodroidServer:
					if (aSDR!=null){
						if (aSDR.CanClose()){
							aSDR.Close();
							aSDR=null;
						}else{
							return false;
						}
						break;
					}
				case SiogesServer:
					if (aSIO!=null){
						if (aSIO.CanClose()){
							aSIO.Close();
							aSIO=null;
						}else{
							return false;
						}
					}
					// SiogesServer breaks unconditionally, so a fall-through from TarifasAvanzadas
					// or SiodroidServer ends here.
					break;
				case PasswordAdmin:
					// with no page open, continues with the next cases
					if (aCAM!=null){
						if (aCAM.CanClose()){
							aCAM.Close();
							aCAM=null;
						}else{
							return false;
						}
						break;
					}
				case BorradoVentas:
					if (aBPA!=null){
						if (aBPA.CanClose()){
							aBPA.Close();
							aBPA=null;
						}else{
							return false;
						}
						break;
					}
				case BorradoTotal:
					if (aBTO!=null){
						if (aBTO.CanClose()){
							aBTO.Close();
							aBTO=null;
						}else{
							return false;
						}
						break;
					}
				case ExportarDatos:
					if (aEXP!=null){
						if (aEXP.CanClose()){
							aEXP.Close();
							aEXP=null;
						}else{
							return false;
						}
						break;
					}
				case ImportarDatos:
					if (aIMM!=null){
						if (aIMM.CanClose()){
							aIMM.Close();
							aIMM=null;
						}else{
							return false;
						}
						break;
					}
				case Idiomas:
					if (aIDI!=null){
						if (aIDI.CanClose()){
							aIDI.Close();
							aIDI=null;
						}else{
							return false;
						}
						break;
					}
				case Devoluiva:
					if (aDEIVA!=null){
						if (aDEIVA.CanClose()){
							aDEIVA.Close();
							aDEIVA=null;
						}else{
							return false;
						}
						break;
					}
				case PaymentGateway:
					if (aPAEXP!=null){
						if (aPAEXP.CanClose()){
							aPAEXP.Close();
							aPAEXP=null;
						}else{
							return false;
						}
						break;
					}
				case Propinas:
					if (aTIP!=null){
						if (aTIP.CanClose()){
							aTIP.Close();
							aTIP=null;
						}else{
							return false;
						}
						break;
					}
				case Fiscalization:
					if (aFIS!=null){
						if (aFIS.CanClose()){
							aFIS.Close();
							aFIS=null;
						}else{
							return false;
						}
						break;
					}
				case Terminales:
					if (aTER!=null){
						if (aTER.CanClose()){
							aTER.Close();
							aTER=null;
						}else{
							return false;
						}
						break;
					}
				// SFTP is the last case and breaks unconditionally, which ends every fall-through
				// chain that starts at PasswordAdmin or later.
				case SFTP:
					if (aSFT!=null){
						if (aSFT.CanClose()){
							aSFT.Close();
							aSFT=null;
						}else{
							return false;
						}
					}
					break;
			}

	    // Reached only after no page refused to close. ClickCerrar and onKeyDown finish the
	    // activity only on this true result.
	    return b;
	}
	/**
	 * Calls RefreshView on the page object for the given key. SetScreenView calls it after a
	 * configuration change, once AssistPage is no longer None. Keys without a case here, such as
	 * LicenciaUpgrade, LicenciasCli, Articulos, ZonasSINO, End and Backup, are not refreshed.
	 */
	public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum page){
		switch (page) {
			// Each case dereferences the page field directly, so the matching page object must
			// already exist when its key is passed.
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
			case PasswordAdmin:
				aCAM.RefreshView();
				break;
			case BorradoVentas:
				aBPA.RefreshView();
				break;
			case BorradoTotal:
				aBTO.RefreshView();
				break;
			case ExportarDatos:
				aEXP.RefreshView();
				break;				
			case ImportarDatos:
				aIMM.RefreshView();
				break;	
			case Idiomas:
				aIDI.RefreshView();
				break;				
			case Devoluiva:
				aDEIVA.RefreshView();
				break;	
			case PaymentGateway:
				aPAEXP.RefreshView();
				break;
			case Propinas:
				aTIP.RefreshView();
				break;
			case Fiscalization:
				aFIS.RefreshView();
				break;
			case Terminales:
				aTER.RefreshView();
				break;
			case SFTP:
				aSFT.RefreshView();
				break;

			// None has no page object, so there is nothing to refresh.
			case None:
				//do nothing
				break;
		}
	}
}
