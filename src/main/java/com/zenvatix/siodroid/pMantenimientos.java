/*
 * Builds the maintenance menu screen as a tabbed set of button grids and opens a separate
 * maintenance page for each button pressed. SetScreenView inflates the layout and calls
 * MountMenuComponent, which fills the shared Editores list with descriptors: a CONTAINER tab
 * component first, then tab pages and button grids chosen by installation type. gsComponentCreator
 * turns that list into views; after that, MountMenuButtons attaches buttons to each grid and
 * ActivateElements enables, disables, removes or adds buttons from permissions, configuration,
 * license and fiscal engine. Pressed buttons reach OECCL, which starts either pIdioma or
 * pMantenimientosLauncher. When the launcher returns, onActivityResult re-runs ActivateElements on
 * the same grids.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsActionBar.gsActionBarKindEnum;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.cCommon.AssistPagesEnum;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.licensemgr.cLicenseManager.LicenseKind;

import java.util.ArrayList;

/**
 * Activity for the maintenance menu; screen building, button rules and result handling all go
 * through the Editores list below.
 */
public class pMantenimientos extends cSiodroidActivity {

	/**
	 * Log tag used for the lifecycle log in onCreate.
	 */
	public static final String TAG = "pMantenimientos";

	gsEditTabComponent TCOM ;

	/**
	 * Container that receives the generated tab component; it is looked up again on every
	 * SetScreenView because setContentView replaces the view tree.
	 */
	private LinearLayout body ;
	/**
	 * Set to this in onCreate; the listener, the action bar and the component builder all use it
	 * as their Context.
	 */
	private Context context;
	/**
	 * Replaced with a new action bar each time SetMantenimientosActions runs, so after a rotation
	 * it points to the bar of the current view tree.
	 */
	gsActionBar ABAR = null ;

	/**
	 * Flat list of every editor descriptor; nesting is expressed only through setEditorParent.
	 * MountMenuComponent clears it and adds CONTAINER first, so index 0 is the tab component that
	 * getPageActual and setPageActual read.
	 */
	ArrayList<gsEditor> Editores = new ArrayList<gsEditor>() ;

	//Those editors' onSelectListner go here. Launches the next activity for the selected button.
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {

		// Receives the pressed button's Codigo as value. "LAN" opens the language picker; any
		// other code is looked up in every button grid, and each match starts
		// pMantenimientosLauncher with that button's page number.
		@Override
		public void onSelect(Object sender, Object value, boolean isConfirmation, int layer) {
			Intent pML ;
			Bundle bndlanimation ;

			// The LAN button carries AssistPagesEnum.None, so it is handled here and never reaches
			// the launcher.
			if (pBasics.isEquals( (String) value , "LAN" )) {
				pML = new Intent ( context , pIdioma.class ) ;

				// Request code 3 sends the result to the language branch of onActivityResult.
				startActivityForResult(pML, 3);
			}
			else {
				// The listener gets only a code, so the page number has to be found by scanning
				// the buttons of each grid.
				for (gsEditor ED : Editores ) {
					if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
					{
						// Skips grids whose component has not been created, or whose button list
						// is empty, instead of dereferencing null.
						if ( ((gsAbstractEditGridView) ED.getComponentReference() ) != null) {
							if ( ((gsAbstractEditGridView) ED.getComponentReference() ).getButtons() != null) {
								for (pButtonSimple BS : ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() ) {
									if (pBasics.isEquals(BS.Codigo, (String) value)) {
										pML = new Intent ( context , pMantenimientosLauncher.class ) ;
										bndlanimation = new Bundle();
										// MountGenericButton stores apage.value() in InfoExtra,
										// and this cast reads it back as the LAUNCH extra that
										// tells the launcher which page to open.
										pML.putExtra("LAUNCH", (Integer) BS.InfoExtra );
										// Request code 30 makes onActivityResult refresh the
										// button states when the launched page closes.
										startActivityForResult(pML, 30);
									}
								}
							}
						}

					}
				}
			}
		}



	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lifecycle trace only; it does not affect the screen.
		Log.d(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);

		// Must be set before SetScreenView, because the builders and the action bar are created
		// with this Context.
		context = this;

		SetTitle( R.string.Configuracion );
		// The help caption and body are stored on inherited fields before the view is built.
		sHelpCaption       = "AYUDA_CONFIGURACION" ;
		sHelpBody	         = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Configuration);
		// Builds the view tree, the grids and the actions bar; the same method runs again on
		// rotation.
		SetScreenView();
		SetActionBar();
	}

	// Being calling when the screen has changed orientation
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The whole screen is rebuilt on an orientation change, and the open tab is carried across
		// the rebuild.
		super.onConfigurationChanged(newConfig);

		// Read from the old tab component before SetScreenView replaces Editores. Example: the
		// user is on the third tab, so VV is 2; after the rebuild setPageActual(2) reopens that
		// tab instead of the first.
		int VV = getPageActual() ;
		SetScreenView();
		setPageActual(VV);
	}

	//Processes de activity results depends on requerid code
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes match the ones used in OECCL: 30 for the maintenance launcher and 3 for
		// the language picker. Any other code is ignored.
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
			// ActivateElements re-reads permissions and configuration, so the grids match the
			// state left by the page that just closed.
			case 30: 
				ActivateElements();
				// -1 is Activity.RESULT_OK; with that result the whole process is ended rather
				// than just this activity.
				if (resultCode == -1)
				{
					android.os.Process.killProcess(android.os.Process.myPid());   
				}
				break;

			case 3:
				// Only result code 1 from pIdioma shows the notice; any other result leaves the
				// screen unchanged.
				if (resultCode == 1 ) {
					// The chosen language index comes from the private "languagedef" preferences;
					// -1 is the default when "IDIOMA" has not been stored.
					int IDI = getSharedPreferences("languagedef",MODE_PRIVATE).getInt("IDIOMA", -1) ;

					// With no stored index the restart notice uses the plain string lookup;
					// otherwise the same string is fetched with IDI, for the language just picked.
					if (IDI == -1) {
						gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Alert,
								cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_),
								"",
								this, IDI);
					} else {
						// IDI is passed both to the string lookup and to the message call.
						gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Alert,
								cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_, IDI),
								"",
								this, IDI);
					}
				}
				break;

		}
	}

	//Creates and sets the screen view when the screen changes orientation
	private void SetScreenView() {
		// setContentView discards the previous views, so every component below must be created
		// again; this is why the method runs both from onCreate and from onConfigurationChanged.
		setContentView(R.layout.mantenimientos);
		RelativeLayout lv = (RelativeLayout) findViewById(R.layout.mantenimientos);

		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The orientation is read but is not used later in this method.
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;

		int ico = cInterface.getColorElement( cMain.currentPragma.PRAGMAKIND , "activitybackgroundcolor" , "" );
		lv.setBackgroundColor( ico );

		//Mount the head of activity.
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.menu_cabecera);
		// The header is filled by the inherited MountCabecera inside the menu_cabecera layout.
		MountCabecera(context, mCabecera);

		// Must be found after setContentView and before MountMenuComponent, which creates the tab
		// component inside this layout.
		body = (LinearLayout) findViewById(R.id.mantenimientos_body);	

		// The menu is built first; the action bar comes after it.
		MountMenuComponent() ;
		SetMantenimientosActions() ;
	}

	@Override
	protected void MenuCreated() {
	}

	//Mounts the floor of the activity. Actions buttons and related stuff.
	public void SetMantenimientosActions () {
		// Builds a bar anchored in the inherited layoutActionsPDA with one action; its code
		// "Continuar" is what DoAction compares against.
		ABAR = new gsActionBar(context) ;
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")) ;

		// The visual component has to be created before Show can display it.
		ABAR.CreateVisualComponent() ;

		ABAR.Show() ;
	}

	//Closes the activity when the continue action is pressed
	@Override
	protected void DoAction(gsAction action)
	{
		// The comparison ignores case, so the "Continuar" code set in SetMantenimientosActions
		// matches; any other action code does nothing.
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			finish();
		}

	}

	//Mounts the Active class that is going to hold the MenuComponent
	private void MountMenuComponent () {

		// Clearing first stops a rebuild after rotation from piling up duplicate descriptors, and
		// makes CONTAINER the first entry.
		Editores.clear();

		//A esta primera clase la creamos por ser el componente superior que va a contener  los otros (son tabpages dentro de un bloque principal)
		gsEditor MC = new gsEditor() ;
		// The container fills the body; its tab captions do not scroll and may wrap onto two
		// lines.
		MC.setEditorHeight(LayoutParams.FILL_PARENT);
		MC.setEditorWidth(LayoutParams.FILL_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabComponent);
		MC.setEditorLabel("") ;
		// Tab pages find this descriptor through GetEditorByName("CONTAINER") to set it as their
		// parent.
		MC.setEditorName("CONTAINER") ;
		MC.setEditorParent(null) ;

		MC.setTabCaptionScroll(false) ;
		MC.setTabCaptionMaxLines(2) ;

		Editores.add(MC) ; 

		// All descriptors have to be in Editores before creation. Buttons are attached after
		// creation, because MountMenuButtons calls setButtons on each grid's component reference,
		// read from its editor after CreateComponentsFromEditorCollection.
		MountMenuOptions();
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores,  null , context , body) ;

		// Fills the grids that now exist; the chosen button set has to match the tab set
		// MountMenuOptions just built.
		MountMenuButtons(); 

		// Runs last because it acts on buttons already placed in the grids.
		ActivateElements();
	}

	//Mounts the del TabComponent del editor
	private void MountMenuOptions() {

		// ISCLI builds the two-tab layout whatever TIPOINSTALACION holds. Otherwise "1", "2" and
		// "3" choose the layout and any other value, null included, falls back to the seven-tab
		// Tipo1 layout. Example: a stored "5" gives seven tabs.
		if (cMain.currentPragma.ISCLI){
			//cli only
			MountMenuTipo2();
		} else {
			String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
			if (pBasics.isEquals(resultado, "1")) {
				MountMenuTipo1();
			} else if (pBasics.isEquals(resultado, "2")) {
				MountMenuTipo2();
			} else if (pBasics.isEquals(resultado, "3")) {
				MountMenuTipo3();
			} else {
				MountMenuTipo1();
			}
		}

	}

	/**
	 * Returns a full-size, non-scrollable tab page descriptor with the given caption, attached to
	 * editorParent; it is not added to Editores here, the caller does that.
	 */
	private gsEditor MountTabPage (String editorName , String editorCaption , gsEditor editorParent) {
		gsEditor MC = new gsEditor() ;
		MC.setEditorHeight(LayoutParams.FILL_PARENT);
		MC.setEditorWidth(LayoutParams.FILL_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabPage);
		MC.setEditorLabel(editorCaption) ;
		MC.setEditorName(editorName) ;
		MC.setEditorParent(editorParent) ;

		MC.setTabPageIsScrollable(false) ;

		return MC ;
	}

	/**
	 * Returns a full-size button grid descriptor: buttons sorted by text, 4 columns by 4 rows, 2
	 * columns in low mode, fixed 100 by 100 cells, SelectionONEPLUS mode. Translation is off
	 * because the button names are already localized through getLanguageString.
	 */
	private gsEditor MountTabPageGrid (String editorName , gsEditor editorParent ) {
		//Creamos el elemento de edicion buttongrid
		gsEditor MC = new gsEditor() ;
		MC.setEditorHeight(LayoutParams.FILL_PARENT);
		MC.setEditorWidth(LayoutParams.FILL_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
		MC.setEditorLabel("") ;
		MC.setEditorName(editorName) ;
		MC.setEditorParent(editorParent) ;

		MC.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		MC.setGridViewKind(pEnum.GridViewKind.Buttons);			

		MC.setGridCellsCanDecreaseSize(false);
		MC.setGridCellsCanIncreaseSize(false);
		MC.setGridCols(4);
		MC.setGridColsLow(2);
		MC.setGridRows(4);
		MC.setGridItemsWidth((double) 100);
		MC.setGridItemsHeight((double) 100);
		MC.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
		MC.setFieldOrder(null);

		MC.setMustBeTranslated(false) ;

		return MC ;
	}

	/**
	 * Linear search that returns the first descriptor with that name, or null. Callers dereference
	 * the result directly, so each name asked for must exist in the current layout; GRID3 to
	 * GRID7, for example, exist only in Tipo1.
	 */
	private gsEditor GetEditorByName (final String name) {
		for (gsEditor e : Editores) {
			if (pBasics.isEquals(e.getEditorName(),  name)) return e ;
		}
		return null ;
	}

	//Mounts the del TabComponent del editor TIPO1
	private void MountMenuTipo1() {
		// Each tab is added before its grid, so GetEditorByName("TABn") finds the parent already
		// in the list; this layout yields TAB1 to TAB7, each holding GRID1 to GRID7.
		Editores.add(MountTabPage("TAB1", cCommon.getLanguageString(R.string.Mantenimientos_generales), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		Editores.add(MountTabPage("TAB2", cCommon.getLanguageString(R.string.Configuracion_basica_de_la_Empresa), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

		Editores.add(MountTabPage("TAB3", cCommon.getLanguageString(R.string.Mantenimientos_avanzados), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID3", GetEditorByName("TAB3")));

		Editores.add(MountTabPage("TAB4", cCommon.getLanguageString(R.string.Articulos_y_Tarifas), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID4", GetEditorByName("TAB4")));

		Editores.add(MountTabPage("TAB5", cCommon.getLanguageString(R.string.Zonas_de_Consumo), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID5", GetEditorByName("TAB5")));

		Editores.add(MountTabPage("TAB6", cCommon.getLanguageString(R.string.Otros_Mantenimientos), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID6", GetEditorByName("TAB6")));

		Editores.add(MountTabPage("TAB7", cCommon.getLanguageString(R.string.Utilidades), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID7", GetEditorByName("TAB7")));


	}

	//Mounts the del TabComponent del editor TIPO2
	private void MountMenuTipo2() {
		// Two tab and grid pairs, TAB1/GRID1 and TAB2/GRID2, which are the only grids
		// MountButtonsTipo2 fills.
		Editores.add(MountTabPage("TAB1", cCommon.getLanguageString(R.string.Mantenimientos_generales), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		Editores.add(MountTabPage("TAB2", cCommon.getLanguageString(R.string.Utilidades), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

	}

	//Mounts the del TabComponent del editor TIPO3
	private void MountMenuTipo3() {

		// Same two-tab structure and captions as Tipo2; only the buttons set by MountButtonsTipo3
		// differ.
		Editores.add(MountTabPage("TAB1", cCommon.getLanguageString(R.string.Mantenimientos_generales), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

		Editores.add(MountTabPage("TAB2", cCommon.getLanguageString(R.string.Utilidades), GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

	}

	//Mounts the Maintenance's buttons
	private void MountMenuButtons() {
		// ISCLI always gets the two-tab buttons, matching MountMenuOptions. Otherwise chosen by
		// TIPOINSTALACION. Any other value, including null, leaves all grids without buttons.
		String resultado = gsConfigData.GetConfig("CAJA" ,"TIPOINSTALACION" ) ;
		if (cMain.currentPragma.ISCLI)
		{
			MountButtonsTipo2() ;
		} else if ( pBasics.isEquals(resultado,  "1"))
		{
			MountButtonsTipo1() ;
		} else if (pBasics.isEquals(resultado,  "2"))
		{
			MountButtonsTipo2() ;
		} else if (pBasics.isEquals(resultado,  "3"))
		{
			MountButtonsTipo3() ;
		}
	}

	//Mounts the opciones for tabpages
	private void MountButtonsTipo1(){
		//Cremos la coleccion de botones para el tab1
		ArrayList<pButtonSimple> bTAB1 = new ArrayList<pButtonSimple>() ;
		// Codes are what OECCL and ActivateElements match on; the enum value becomes the
		// launcher's page number.
		bTAB1.add(MountGenericButton("LAN", cCommon.getLanguageString(R.string.Idiomas), "a_menu_idiomas", AssistPagesEnum.None));			
		bTAB1.add(MountGenericButton("LIC", cCommon.getLanguageString(R.string.Licenciar), "a_menu_licenciar", AssistPagesEnum.Licencia));
		bTAB1.add(MountGenericButton("LIA", cCommon.getLanguageString(R.string.LicenciarActualizacion), "a_menu_actualizar", AssistPagesEnum.LicenciaUpgrade));
		bTAB1.add(MountGenericButton("LIS", cCommon.getLanguageString(R.string.LICENCIASCLI), "a_menu_licenciascli", AssistPagesEnum.LicenciasCli));

		bTAB1.add(MountGenericButton("DEM", cCommon.getLanguageString(R.string.CargaDemo), "a_menu_demo", AssistPagesEnum.Demo));
		bTAB1.add(MountGenericButton("REG", cCommon.getLanguageString(R.string.Regiones), "a_menu_region", AssistPagesEnum.Region));
		bTAB1.add(MountGenericButton("MOD", cCommon.getLanguageString(R.string.Modelos), "a_menu_modelos", AssistPagesEnum.Modelo));
		bTAB1.add(MountGenericButton("DIS", cCommon.getLanguageString(R.string.Dispositivos), "a_menu_devices", AssistPagesEnum.DispositivosSimple));
		bTAB1.add(MountGenericButton("TER", cCommon.getLanguageString(R.string.Terminales), "a_menu_terminales", AssistPagesEnum.Terminales));

		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setButtons(bTAB1);  
		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab2
		ArrayList<pButtonSimple> bTAB2 = new ArrayList<pButtonSimple>() ;

		// US2 stays enabled only for the ADMIN user and USR only with UP_MODIFICARUSUARIOS;
		// ActivateElements sets both.
		bTAB2.add(MountGenericButton("EMP", cCommon.getLanguageString(R.string.Datos_Empresa), "a_menu_empresa", AssistPagesEnum.InfoEmpresa));
		bTAB2.add(MountGenericButton("DIV", cCommon.getLanguageString(R.string.Divisas), "a_menu_divisas", AssistPagesEnum.Divisas));
		bTAB2.add(MountGenericButton("IMP", cCommon.getLanguageString(R.string.Impuestos), "a_menu_taxes", AssistPagesEnum.Impuestos));
		bTAB2.add(MountGenericButton("MED", cCommon.getLanguageString(R.string.Medios_de_Pago), "a_menu_mediopago", AssistPagesEnum.MediosPago));
		bTAB2.add(MountGenericButton("USR", cCommon.getLanguageString(R.string.Usuarios), "a_menu_usuarios", AssistPagesEnum.Usuarios));
		bTAB2.add(MountGenericButton("US2", cCommon.getLanguageString(R.string.Cambiar_Contrasenya_Admin), "a_menu_usuario_admin", AssistPagesEnum.PasswordAdmin));
		bTAB2.add(MountGenericButton("IDI", cCommon.getLanguageString(R.string.Idiomas_textos), "a_menu_idioma", AssistPagesEnum.Idiomas));

		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setButtons(bTAB2);    			

		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab3
		ArrayList<pButtonSimple> bTAB3 = new ArrayList<pButtonSimple>() ;

		// Buttons come in pairs: the code ending in 0 opens the on/off page and the one ending in
		// 1 opens the editor, which ActivateElements enables only when the matching CLNT flag is
		// "S".
		bTAB3.add(MountGenericButton("DI0", cCommon.getLanguageString(R.string._DIFERENCIACIONES_), "a_menu_diferenciaciones_yesno", AssistPagesEnum.DiferenciacionesSINO));
		bTAB3.add(MountGenericButton("DI1", cCommon.getLanguageString(R.string.Diferenciaciones), "a_menu_diferenciaciones", AssistPagesEnum.Diferenciaciones));
		bTAB3.add(MountGenericButton("PR0", cCommon.getLanguageString(R.string._CLASIFICACIONES_), "a_menu_clasificaciones_yesno", AssistPagesEnum.ClasificacionesSINO));
		bTAB3.add(MountGenericButton("PR1", cCommon.getLanguageString(R.string.Clasificaciones), "a_menu_clasificaciones", AssistPagesEnum.Clasificaciones));
		bTAB3.add(MountGenericButton("MO0", cCommon.getLanguageString(R.string._MODIFICADORES_), "a_menu_modificadores_yesno", AssistPagesEnum.ModificadoresSINO));
		bTAB3.add(MountGenericButton("MO1", cCommon.getLanguageString(R.string.Modificadores), "a_menu_modificadores", AssistPagesEnum.Modificadores));
		bTAB3.add(MountGenericButton("PA0", cCommon.getLanguageString(R.string._PACKS_), "a_menu_packs_yesno", AssistPagesEnum.PacksSINO));
		bTAB3.add(MountGenericButton("PA1", cCommon.getLanguageString(R.string.Packs), "a_menu_packs", AssistPagesEnum.Packs));
		bTAB3.add(MountGenericButton("GP0", cCommon.getLanguageString(R.string._GRUPOSPRODUCCION_), "a_menu_produccion_yesno", AssistPagesEnum.ProduccionSINO));
		bTAB3.add(MountGenericButton("GP1", cCommon.getLanguageString(R.string.Grupo_de_Produccion), "a_menu_produccion", AssistPagesEnum.Produccion));


		((gsAbstractEditGridView) GetEditorByName("GRID3").getComponentReference()).setButtons(bTAB3);    			

		((gsAbstractEditGridView) GetEditorByName("GRID3").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab4
		ArrayList<pButtonSimple> bTAB4 = new ArrayList<pButtonSimple>() ;

		// Article and rate buttons get no later rule in ActivateElements, so they stay enabled as
		// created.
		bTAB4.add(MountGenericButton("ART", cCommon.getLanguageString(R.string.Articulos), "a_menu_articulos", AssistPagesEnum.Articulos));
		bTAB4.add(MountGenericButton("TAR", cCommon.getLanguageString(R.string.Tarifas), "a_menu_tarifas", AssistPagesEnum.Tarifas));
		bTAB4.add(MountGenericButton("TAA", cCommon.getLanguageString(R.string.Tarifas_Adv_), "a_menu_tarifas_rapido", AssistPagesEnum.TarifasAvanzadas));


		((gsAbstractEditGridView) GetEditorByName("GRID4").getComponentReference()).setButtons(bTAB4);    			

		((gsAbstractEditGridView) GetEditorByName("GRID4").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab5
		ArrayList<pButtonSimple> bTAB5 = new ArrayList<pButtonSimple>() ;

		// PUE is enabled only when CLNT ZONASPUESTOSSINO is "S"; ZO0 gets no state rule.
		bTAB5.add(MountGenericButton("ZO0", cCommon.getLanguageString(R.string._ZONAS_Y_PUESTOS_), "a_menu_ivaincluido", AssistPagesEnum.ZonasSINO));
		bTAB5.add(MountGenericButton("PUE", cCommon.getLanguageString(R.string.Zonas_y_Puestos_de_Consumo), "a_menu_puestos", AssistPagesEnum.Puestos));


		((gsAbstractEditGridView) GetEditorByName("GRID5").getComponentReference()).setButtons(bTAB5);    			

		((gsAbstractEditGridView) GetEditorByName("GRID5").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab6
		ArrayList<pButtonSimple> bTAB6 = new ArrayList<pButtonSimple>() ;

		// In the Tipo1 layout GRID6 is also the target for the buttons ActivateElements may add:
		// TIPS, PAYMENT, FISCAL and SFTP.
		bTAB6.add(MountGenericButton("DTO", cCommon.getLanguageString(R.string.Descuentos), "a_menu_dto", AssistPagesEnum.Descuentos));
		bTAB6.add(MountGenericButton("CLI", cCommon.getLanguageString(R.string.Clientes), "a_menu_clientes", AssistPagesEnum.Clientes));
		bTAB6.add(MountGenericButton("PRO", cCommon.getLanguageString(R.string.Proveedores), "a_menu_proveedores", AssistPagesEnum.Proveedores));
		bTAB6.add(MountGenericButton("PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), "a_menu_propiedades", AssistPagesEnum.Parametros));

		((gsAbstractEditGridView) GetEditorByName("GRID6").getComponentReference()).setButtons(bTAB6);    			

		((gsAbstractEditGridView) GetEditorByName("GRID6").getComponentReference()).setOnControlSelectListener(OECCL);

		//Ahora creamos los del tab7
		ArrayList<pButtonSimple> bTAB7 = new ArrayList<pButtonSimple>() ;

		// IMM, EXP, VDV and VTO depend on UP_UTILIDADES; BCK is removed when the license is a
		// demo.
		bTAB7.add(MountGenericButton("IMM", cCommon.getLanguageString(R.string.Importacion_de_Datos), "a_menu_import", AssistPagesEnum.ImportarDatos));
		bTAB7.add(MountGenericButton("EXP", cCommon.getLanguageString(R.string.Exportacion_de_Datos), "a_menu_export", AssistPagesEnum.ExportarDatos));
		bTAB7.add(MountGenericButton("VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), "database_delete_ventas", AssistPagesEnum.BorradoVentas));
		bTAB7.add(MountGenericButton("VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), "database_delete", AssistPagesEnum.BorradoTotal));
		bTAB7.add(MountGenericButton("BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), "database_backup", AssistPagesEnum.Backup));

		((gsAbstractEditGridView) GetEditorByName("GRID7").getComponentReference()).setButtons(bTAB7);    			

		((gsAbstractEditGridView) GetEditorByName("GRID7").getComponentReference()).setOnControlSelectListener(OECCL);

	}

	//Mounts the opciones for tabpages
	private void MountButtonsTipo2(){
		//Cremos la coleccion de botones para el tab1
		ArrayList<pButtonSimple> bTAB1 = new ArrayList<pButtonSimple>() ;
		// The code REG here opens the SiogesServer page, not the Region page it opens in Tipo1, so
		// the same code can mean different pages per layout.
		bTAB1.add(MountGenericButton("LAN", cCommon.getLanguageString(R.string.Idiomas), "a_menu_idiomas", AssistPagesEnum.None));		
		bTAB1.add(MountGenericButton("LIC", cCommon.getLanguageString(R.string.Licenciar), "a_menu_licenciar", AssistPagesEnum.Licencia));
		bTAB1.add(MountGenericButton("REG", cCommon.getLanguageString(R.string.__SiogesServer), "a_menu_sioges", AssistPagesEnum.SiogesServer));
		bTAB1.add(MountGenericButton("DIS", cCommon.getLanguageString(R.string.Dispositivos), "a_menu_devices", AssistPagesEnum.DispositivosSimple));
		bTAB1.add(MountGenericButton("PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), "a_menu_propiedades", AssistPagesEnum.Parametros));

		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setButtons(bTAB1);    
		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);

		//Cremos la coleccion de botones para el tab2
		ArrayList<pButtonSimple> bTAB2 = new ArrayList<pButtonSimple>() ;
		// This grid has no IMM or EXP; the utilities rule in ActivateElements finds nothing to
		// change for those codes here.
		bTAB2.add(MountGenericButton("VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), "database_delete", AssistPagesEnum.BorradoVentas));
		bTAB2.add(MountGenericButton("VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), "database_delete", AssistPagesEnum.BorradoTotal));
		bTAB2.add(MountGenericButton("BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), "database_backup", AssistPagesEnum.Backup));
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setButtons(bTAB2);    			
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);

	}

	//Mounts the opciones for tabpages
	private void MountButtonsTipo3(){

		//Cremos la coleccion de botones para el tab1
		ArrayList<pButtonSimple> bTAB1 = new ArrayList<pButtonSimple>() ;
		// Same as Tipo2 except that REG opens the SiodroidServer page with its own image.
		bTAB1.add(MountGenericButton("LAN", cCommon.getLanguageString(R.string.Idiomas), "a_menu_idiomas", AssistPagesEnum.None));			
		bTAB1.add(MountGenericButton("LIC", cCommon.getLanguageString(R.string.Licenciar), "a_menu_licenciar", AssistPagesEnum.Licencia));
		bTAB1.add(MountGenericButton("REG", cCommon.getLanguageString(R.string.__SiodroidServer), "a_menu_siodroid", AssistPagesEnum.SiodroidServer));
		bTAB1.add(MountGenericButton("DIS", cCommon.getLanguageString(R.string.Dispositivos), "a_menu_devices", AssistPagesEnum.DispositivosSimple));
		bTAB1.add(MountGenericButton("PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), "a_menu_propiedades", AssistPagesEnum.Parametros));

		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setButtons(bTAB1);    			
		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(OECCL);

		//Cremos la coleccion de botones para el tab2
		ArrayList<pButtonSimple> bTAB2 = new ArrayList<pButtonSimple>() ;
		bTAB2.add(MountGenericButton("VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), "database_delete", AssistPagesEnum.BorradoVentas));
		bTAB2.add(MountGenericButton("VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), "database_delete", AssistPagesEnum.BorradoTotal));
		bTAB2.add(MountGenericButton("BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), "database_backup", AssistPagesEnum.Backup));
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setButtons(bTAB2);    			
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(OECCL);

	}

	private pButtonSimple MountGenericButton (final String codigo , final String nombre , final String imagen , final AssistPagesEnum apage) {
		pButtonSimple BS = new pButtonSimple() ;
		BS.Codigo = codigo ;
		BS.Nombre = nombre ;
		BS.Imagen = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND , imagen  , "" );
		BS.Enabled = true ;
		BS.InfoExtra = apage.value() ;
		return BS ;
	}

	//Check where the elements go
	private void ActivateElements() { 

		//Desactivamos ADMIN si no lo es
		if ( pBasics.isEquals( cMain.USUARIO , "ADMIN")) { SetElementEstado("US2" , true); }
		else { SetElementEstado("US2" , false); }


		//Activamos Utilidades si es posible
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_UTILIDADES)) { SetElementEstado("VDV",true); SetElementEstado("VTO",true);SetElementEstado("IMM",true);SetElementEstado("EXP",true);}
		else { SetElementEstado("VDV",false); SetElementEstado("VTO",false);SetElementEstado("IMM",false);SetElementEstado("EXP",false);}

		//Activamos Usuarios si es posible
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARUSUARIOS)) { SetElementEstado("USR",true); }
		else { SetElementEstado("USR",false); }

		//Activamos Clientes si es posible
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)) { SetElementEstado("CLI",true); }
		else { SetElementEstado("CLI",false); }

		// Activar las diferenciaciones
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"DIFERENCIACIONESSINO") , "S" )) { SetElementEstado("DI1",true ); }
		else { SetElementEstado("DI1",false); }

		// Activar las clasificaciones
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"CLASIFICACIONESSINO") , "S" )) { SetElementEstado("PR1",true ); }
		else { SetElementEstado("PR1",false); }

		// Activar los modificadores
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"MODIFICADORESSINO") , "S" )) { SetElementEstado("MO1",true ); }
		else { SetElementEstado("MO1",false); }

		// Activar los packs
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"PACKSSINO") , "S" )) { SetElementEstado("PA1",true ); }
		else { SetElementEstado("PA1",false); }

		// Activar los grupos de produccion
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"GRUPOSPRODUCCIONSINO") , "S" )) { SetElementEstado("GP1",true ); }
		else { SetElementEstado("GP1",false); }

		// Activar Zonas y Puestos
		if ( pBasics.isEquals ( gsConfigData.GetConfig("CLNT" ,"ZONASPUESTOSSINO") , "S" )) { SetElementEstado("PUE",true ); }
		else { SetElementEstado("PUE",false); }

		// Licencia: se quita en CHDROID; si no hay licencia o es BETA se activa; si no, según la persistencia de la licencia
		if (pBasics.isCHDROID()) RemoveElementIfExist("LIC");
		else
			if (!cMain.isLicensed || cMain.currentPragma.ISBETA)  SetElementEstado("LIC" , true);
			else
				switch (cLicenseManager.getLicensePersistence()) {
					// Reached only when the build is not CHDROID and the app is licensed and not
					// beta. SAAS, INICIAL and EXPIRATION persistence keep the license button
					// usable.
					case SAAS:
					case INICIAL:
					case EXPIRATION:
						SetElementEstado("LIC" , true);
						break;
					// Any other persistence kind disables the license button.
					default:
						SetElementEstado("LIC" , false);
				}

		// Activar o desactivar los terminales
		switch (cCore.ConnectionKind)
		{
			// Terminals can only be used with a local connection kind.
			case local: SetElementEstado("TER",true); break ;
			default:   SetElementEstado("TER",false); break ;
		}

		// cargar demo
		if (!cCommon.IsSuitableForDemo()) {
			// Disabled rather than removed, so the demo button comes back if a later run finds the
			// setup suitable.
			SetElementEstado("DEM", false);
		} else {
			SetElementEstado("DEM", true);
		}

		//Quitamos la licencia para CLI
		if (cMain.currentPragma.ISCLI) {
			// Runs after the license block, so CLI builds lose LIC even when it was just enabled;
			// nothing in this method adds LIC back.
			RemoveElementIfExist("LIC");
		}

		//conidicon de licensia Upgrade
		if (!cCommon.IsSuitableForUpgrade()) {
			// A button removed here is not restored by later runs after the launcher returns,
			// because SetElementEstado only changes buttons still in a grid; it comes back only
			// when SetScreenView rebuilds the grids.
			RemoveElementIfExist("LIA");
		} else {
			SetElementEstado("LIA" , true);
		}

		//conidicon de licensias CLI
		if (!cCommon.IsSuitableForCliLicenses()) {
			// Same remove-or-enable rule as LIA, driven by IsSuitableForCliLicenses.
			RemoveElementIfExist("LIS");
		} else {
			SetElementEstado("LIS" , true);
		}

		//el botón DEIVA se oculta siempre
		if (!gsRegionData.GetConfigBoolean("DEVOLUIVA")) {
			RemoveElementIfExist("DEIVA");
		} else {
			RemoveElementIfExist("DEIVA");
		}

		//solo mostramos las propinas si se pueden pagar
		if (!gsRegionData.GetConfigBoolean("TIPS")) {
			// The tips button is added only to the grid named GRID6, which only the Tipo1 layout
			// has, so in the two-tab layouts nothing is added.
			RemoveElementIfExist("TIPS");
		} else {
			AddElementIfNotExists("GRID6" , MountGenericButton("TIPS", cCommon.getLanguageString(R.string.Propinas), "a_menu_propinas", AssistPagesEnum.Propinas));
		}

		//Bélgica:
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)	{
			// Placed after the UP_UTILIDADES check, so with the Belgium fiscal engine VDV and VTO
			// end up disabled even for users who hold that permission.
			SetElementEstado("VDV",false);
			SetElementEstado("VTO",false);
		}

		//SIODROID ONE
		if ( cLicenseManager.getLicenseKind() == LicenseKind.SIODROIDONE ){

			// IDI is also removed unconditionally near the end of this method, so on this branch
			// it is removed twice.
			RemoveElementIfExist("IDI");

			RemoveElementIfExist("PRO");

			RemoveElementIfExist("DI0");
			RemoveElementIfExist("DI1");

			RemoveElementIfExist("PR0");
			RemoveElementIfExist("PR1");

		}

		//si el modelo de datáfono es configurable, mostrar boton para configurarlo
		gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
		// PAYMENT is added only when a TEF device with a model exists and the payment exporter
		// reports that model as configurable; each other path removes it.
		if (DeviceTEF != null) {

			if (DeviceTEF.getDeviceModel() != null) {
				if (cExporterPaymentSkeleton.isConfigurable(DeviceTEF.getDeviceModel().getDeviceCode()))
				{
					cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), null) ;

					// The caption and image come from the payment implementation for the device
					// code, both queried with an empty argument.
					AddElementIfNotExists("GRID6" , MountGenericButton("PAYMENT", cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), null).getOptionMenuText(""), 
							cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), null).getOptionMenuImage("") , AssistPagesEnum.PaymentGateway));
				}
				else {
					RemoveElementIfExist("PAYMENT");
				}
			}
			else {
				RemoveElementIfExist("PAYMENT");
			}
		}
		else {
			RemoveElementIfExist("PAYMENT");
		}

		//comprobar si tiene FISCALES
		String resultado = gsConfigData.GetConfig("CAJA" ,"TIPOINSTALACION" ) ;
		// The target grid follows the stored TIPOINSTALACION value, not ISCLI: "1" adds FISCAL to
		// GRID6, "2" or "3" add it to GRID1. Example: HKA with "2" adds FISCAL to GRID1 with the
		// a_menu_vmax image. Honduras, Colombia and Germany add it only for "1".
		switch (cCommon.getFiscalEngine())
		{
			case Belgium: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_boite", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "2")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_boite", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "3")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_boite", AssistPagesEnum.Fiscalization)); }
				break;
			case HKA: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "2")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "3")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				break;
			case VMAX: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "2")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "3")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_vmax", AssistPagesEnum.Fiscalization)); }
				break;
			case Peru: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_peru", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "2")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_peru", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "3")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_peru", AssistPagesEnum.Fiscalization)); }
				break;
			case Honduras: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_honduras", AssistPagesEnum.Fiscalization)); }
				break;
			case Colombia: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_colombia", AssistPagesEnum.Fiscalization)); }
				break;
			case Germany: 
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_germany", AssistPagesEnum.Fiscalization)); }
				break;
			case BematechPanama:
				if (pBasics.isEquals(resultado,  "1")) { AddElementIfNotExists("GRID6" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_panama", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "2")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_panama", AssistPagesEnum.Fiscalization)); }
				if (pBasics.isEquals(resultado,  "3")) { AddElementIfNotExists("GRID1" , MountGenericButton("FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), "a_menu_panama", AssistPagesEnum.Fiscalization)); }
				break;

			// Engines with no case here remove FISCAL, which clears a button left over from an
			// earlier run in a different fiscal setup.
			default:
				RemoveElementIfExist("FISCAL");
				break; 
		}

		//demo
		if (cLicenseManager.isDemo()) { RemoveElementIfExist("BCK"); }

		//idiomas siempre fuera
		RemoveElementIfExist("IDI");


		// Parámetros SFTP solo en Canarias
		if ( cCommon.IsRegionCanarias()) { AddElementIfNotExists("GRID6" , MountGenericButton("SFTP", cCommon.getLanguageString(R.string.Parametros_sftp), "a_menu_json", AssistPagesEnum.SFTP));  }
		else { RemoveElementIfExist("SFTP"); }

	}

	/**
	 * Sets Enabled on every button with that code in every grid, with no early exit, then passes
	 * the same list back to setButtons so the grid redraws. An unknown code changes nothing except
	 * that redraw.
	 */
	private void SetElementEstado ( String elemento , boolean estado ) {  
		for (gsEditor ED : Editores ) {
			if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
			{
				if ( ((gsAbstractEditGridView) ED.getComponentReference() ) != null) {
					if ( ((gsAbstractEditGridView) ED.getComponentReference() ).getButtons() != null) {
						for (pButtonSimple BS : ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() ) {
							if (pBasics.isEquals(BS.Codigo, elemento)) {
								BS.Enabled = estado ;
							}
						}

						( (gsAbstractEditGridView) ED.getComponentReference() ).setButtons( ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() );
					}
				}

			}
		}
	}

	/**
	 * Removes at most one button with that code per grid and then refreshes that grid; grids
	 * without the code are only redrawn.
	 */
	private void RemoveElementIfExist ( String elemento ) {  
		for (gsEditor ED : Editores ) {
			if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
			{
				if ( ((gsAbstractEditGridView) ED.getComponentReference() ) != null) {
					if ( ((gsAbstractEditGridView) ED.getComponentReference() ).getButtons() != null) {
						for (pButtonSimple BS : ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() ) {
							if (pBasics.isEquals(BS.Codigo, elemento)) {
								( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons().remove(BS) ;
								// Leaving the for-each right after remove keeps the loop from
								// stepping on through the list it just changed.
								break ;
							}
						}
						( (gsAbstractEditGridView) ED.getComponentReference() ).setButtons( ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() );
					}
				}

			}
		}
	}

	/**
	 * Adds bsNew only to the grid whose editor name equals grupo, and only when no button in that
	 * grid has the same code; duplicate codes in other grids are not checked. An unknown grid name
	 * adds nothing.
	 */
	private void AddElementIfNotExists ( String grupo , pButtonSimple bsNew  ) {  
		for (gsEditor ED : Editores ) {
			if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
			{
				if ( ((gsAbstractEditGridView) ED.getComponentReference() ) != null) {

					if (pBasics.isEquals ( grupo, ED.getEditorName() ))
						if ( ((gsAbstractEditGridView) ED.getComponentReference() ).getButtons() != null) {
							// Set when a button with the new button's code is already in the
							// target grid.
							boolean est = false ;

							for (pButtonSimple BS : ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() ) {
								 if (pBasics.isEquals(BS.Codigo, bsNew.Codigo)) {
									 est = true ;
									 break ;
								 }
							}
							if (!est) {
								( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons().add(bsNew) ;
								( (gsAbstractEditGridView) ED.getComponentReference() ).setButtons( ( (gsAbstractEditGridView) ED.getComponentReference() ).getButtons() );
							} else {
								// The code already exists, so the outer loop over editors ends
								// too; no other grid can match grupo in this build.
								break ;
							}
						}
				}

			}
		}
	}

	/**
	 * Relies on index 0 holding the CONTAINER tab component after creation; an empty Editores
	 * makes get(0) throw. onConfigurationChanged calls it before the rebuild, so it reads the old
	 * component.
	 */
	protected int getPageActual(){
		//Obtenemos el elemento de edicion superior
		gsEditor ED = Editores.get(0) ;
		//Es un tab componente
		return  ((gsAbstractEditTabComponent) ED.getComponentReference()).GetCurrentPage() ;
	}

	/**
	 * Called after the rebuild, so it sets the page on the newly created tab component at index 0.
	 */
	protected void setPageActual(final int value){
		//Obtenemos el elemento de edicion superior
		gsEditor ED = Editores.get(0) ;
		//Es un tab componente
		((gsAbstractEditTabComponent) ED.getComponentReference()).SetCurrentPage(value) ;
	}

}
