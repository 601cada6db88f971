/*
 * Shows a report menu: a tab container with four pages, each holding a grid of report buttons.
 * onCreate lays out the screen, builds the editor descriptions in Editores, creates their
 * components, then fills each grid with buttons whose InfoExtra carries a report page value.
 * Choosing a button starts pInformesLauncher with that value under request code 40. When it
 * returns, ActivateElements disables buttons again based on permissions, connection kind and
 * license. A configuration change rebuilds the whole screen but keeps the selected tab.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.ArrayList;

public class pInformes extends cSiodroidActivity {
	public static final String TAG = "pInformes";

	/**
	 * Replaced by a new action bar each time SetMantenimientosActions runs, which happens on every
	 * SetScreenView.
	 */
	gsActionBar ABAR = null;

	gsEditTabComponent TCOM;

	private Context context;
	private LinearLayout body;
	/**
	 * Parsed in onCreate from the int extra "CODIGOINFORME". If the extra is absent, the value of
	 * InformePagesEnum.None is used as the default.
	 */
	public cCommon.InformePagesEnum DEFAULT_INFORME;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		context = this;

		// getIntExtra returns None's own value when the key is missing, so getByIndex then
		// resolves to None.
		DEFAULT_INFORME = cCommon.InformePagesEnum.getByIndex(this.getIntent().getIntExtra("CODIGOINFORME",
				cCommon.InformePagesEnum.None.value()));

		SetTitle(R.string.Informes);

		// Caption key and help body for the Reports section, which the base activity shows as this
		// screen's help.
		sHelpCaption = "AYUDA_REPORTS";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Reports);

		SetScreenView();

		SetActionBar();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// SetScreenView calls setContentView and MountMenuComponent, which clears Editores and
		// builds a new tab component. So the current tab index is read first and restored
		// afterwards. For example, a user on the second page stays on it after rotating.
		int VV = getPageActual();
		SetScreenView();
		setPageActual(VV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 40 matches the request code used in OECCL. The result code and data are ignored, so any
		// return from the launcher reapplies the disabled button states.
		switch (requestCode) {
		case 40:
			ActivateElements();

			break;
		}
	}

	private void SetScreenView() {

		setContentView(R.layout.informes);

		RelativeLayout lv = findViewById(R.layout.informes);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		int orientation = cMain.context.getResources().getConfiguration().orientation;

		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

		LinearLayout mCabecera = findViewById(R.id.menu_cabecera);
		MountCabecera(context, mCabecera);

		// Must be assigned before MountMenuComponent, which creates all tab and grid components
		// inside this container.
		body = findViewById(R.id.informes_body);

		MountMenuComponent();

		SetMantenimientosActions();

	}

	@Override
	protected void MenuCreated() {
	}

	/**
	 * Builds an anchored action bar inside layoutActionsPDA with a single "Continuar" action, then
	 * creates and shows it.
	 */
	public void SetMantenimientosActions() {
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;
		ABAR.setParentView(layoutActionsPDA);

		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

		ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

		ABAR.CreateVisualComponent();
		ABAR.Show();
	}

	@Override
	protected void DoAction(gsAction action) {
		// Compared ignoring case, so the action code "Continuar" created in
		// SetMantenimientosActions matches here. No other action is handled.
		if (action.getCodigo().equalsIgnoreCase("continuar")) {
			finish();
		}
	}

	// Tabs

	ArrayList<gsEditor> Editores = new ArrayList<>();

	/**
	 * The order matters. The container goes in first, at index 0, which getPageActual and
	 * setPageActual rely on. Tab pages and grids follow, and all components are created from the
	 * finished list. Buttons are attached afterwards, to the components referenced by the grid
	 * editors, and their states are applied last.
	 */
	private void MountMenuComponent() {

		// Without clearing, a rebuild after a configuration change would append duplicates.
		// GetEditorByName would then return the stale first match instead of the new editor.
		Editores.clear();

		gsEditor MC = new gsEditor();
		MC.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabComponent);
		MC.setTabCaptionScroll(false);
		// Tab captions wrap onto at most two lines instead of scrolling.
		MC.setTabCaptionMaxLines(2);

		MC.setEditorLabel("");
		MC.setEditorName("CONTAINER");
		MC.setEditorParent(null);

		Editores.add(MC);

		MountMenuOptions();

		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null, context, body);

		MountMenuButtons();

		ActivateElements();

	}

	private void MountMenuOptions() {
		MountMenuTipo();
	}

	/**
	 * Describes one full-size, non-scrolling tab page placed under editorParent, with
	 * editorCaption as its label.
	 */
	private gsEditor MountTabPage(String editorName, String editorCaption, gsEditor editorParent) {
		gsEditor MC = new gsEditor();
		MC.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabPage);
		MC.setEditorLabel(editorCaption);
		MC.setEditorName(editorName);
		MC.setEditorParent(editorParent);
		MC.setTabPageIsScrollable(false);

		return MC;
	}

	/**
	 * Describes a full-size button grid under editorParent: 4 columns by 4 rows (2 columns via
	 * setGridColsLow), fixed 100 by 100 cells ordered by text. Translation is switched off because
	 * every button name passed in is already taken from getLanguageString.
	 */
	private gsEditor MountTabPageGrid(String editorName, gsEditor editorParent) {
		gsEditor MC = new gsEditor();
		MC.setEditorHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
		MC.setEditorLabel("");
		MC.setEditorName(editorName);
		MC.setEditorParent(editorParent);
		MC.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		MC.setGridViewKind(pEnum.GridViewKind.Buttons);
		MC.setGridCellsCanDecreaseSize(false);
		MC.setGridCellsCanIncreaseSize(false);
		MC.setGridCols(4);
		MC.setGridColsLow(2);
		MC.setGridRows(4);
		MC.setGridItemsWidth(100.0);
		MC.setGridItemsHeight(100.0);
		MC.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

		MC.setFieldOrder(null);
		MC.setMustBeTranslated(false);

		return MC;
	}

	/**
	 * Linear search returning the first editor whose name matches, or null. Callers dereference
	 * the result directly, so every name they ask for must already be in Editores.
	 */
	private gsEditor GetEditorByName(String name) {
		for (gsEditor editor : Editores) {
			if (pBasics.isEquals(editor.getEditorName(), name)) {
				return editor;
			}
		}

		return null;

	}

	/**
	 * Pages are added in the order TAB3, TAB2, TAB4, TAB1, so the numbers in the names do not
	 * reflect position. Each grid is added right after its page because its parent is found by
	 * name lookup, which only succeeds once the page is in Editores.
	 */
	private void MountMenuTipo() {

		// The Belgian region only changes this page's caption. The grid underneath is the same.
		if (cCommon.IsRegionBelgica()) {
			Editores.add(MountTabPage("TAB3",
					cCommon.getLanguageString(R.string.BELGIUMXZREPORTS),
					GetEditorByName("CONTAINER")));
		} else {
			Editores.add(MountTabPage("TAB3",
					cCommon.getLanguageString(R.string.Documentos_Fiscales),
					GetEditorByName("CONTAINER")));
		}

		Editores.add(MountTabPageGrid("GRID3", GetEditorByName("TAB3")));

		Editores.add(MountTabPage("TAB2",
				cCommon.getLanguageString(R.string.Estadisticas_Basicas),
				GetEditorByName("CONTAINER")));

		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));

		Editores.add(MountTabPage("TAB4",
				cCommon.getLanguageString(R.string.Estadisticas_Avanzadas),
				GetEditorByName("CONTAINER")));

		Editores.add(MountTabPageGrid("GRID4", GetEditorByName("TAB4")));

		Editores.add(MountTabPage("TAB1",
				cCommon.getLanguageString(R.string.Listado_de_Mantenimientos),
				GetEditorByName("CONTAINER")));

		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));

	}

	private void MountMenuButtons() {

		MountButtonsTipo();

	}

	/**
	 * Every grid receives its own button list and the shared OECCL listener. Button codes are
	 * unique across all four grids, which lets OECCL and SetElementEstado identify a button by
	 * code alone.
	 */
	private void MountButtonsTipo() {

		ArrayList<pButtonSimple> bTAB1 = new ArrayList<>();

		bTAB1.add(MountGenericButton("FAM",
				cCommon.getLanguageString(R.string.Lista_de_Familias),
				"a_menu_report", cCommon.InformePagesEnum.Familias));

		bTAB1.add(MountGenericButton("ART",
				cCommon.getLanguageString(R.string.Lista_de_Articulos),
				"a_menu_report", cCommon.InformePagesEnum.Articulos));

		bTAB1.add(MountGenericButton("CLI",
				cCommon.getLanguageString(R.string.Lista_de_Clientes),
				"a_menu_report", cCommon.InformePagesEnum.Clientes));

		bTAB1.add(MountGenericButton("PRO",
				cCommon.getLanguageString(R.string.Lista_de_Proveedores),
				"a_menu_report", cCommon.InformePagesEnum.Proveedores));

		bTAB1.add(MountGenericButton("TAR",
				cCommon.getLanguageString(R.string.Lista_de_Tarifas),
				"a_menu_report", cCommon.InformePagesEnum.Tarifas));

		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference()).setButtons(bTAB1);

		((gsAbstractEditGridView) GetEditorByName("GRID1")
				.getComponentReference())
				.setOnControlSelectListener(OECCL);

		ArrayList<pButtonSimple> bTAB2 = new ArrayList<>();

		bTAB2.add(MountGenericButton("TIK",
				cCommon.getLanguageString(R.string.Lista_de_Tickets),
				"a_menu_report", cCommon.InformePagesEnum.ListaTickets));

		bTAB2.add(MountGenericButton("VTM",
				cCommon.getLanguageString(R.string.Ventas_Mensuales),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasMensuales));

		bTAB2.add(MountGenericButton("VAR",
				cCommon.getLanguageString(R.string.Ventas_por_Articulo),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasArticulos));

		bTAB2.add(MountGenericButton("VFA",
				cCommon.getLanguageString(R.string.Ventas_por_Familia),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasFamilias));

		bTAB2.add(MountGenericButton("VME",
				cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasMediosPago));

		bTAB2.add(MountGenericButton("VUS",
				cCommon.getLanguageString(R.string.Ventas_por_Usuario),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasUsuario));

		bTAB2.add(MountGenericButton("VIM",
				cCommon.getLanguageString(R.string.Ventas_por_Impuesto),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasImpuesto));

		bTAB2.add(MountGenericButton("VFI",
				cCommon.getLanguageString(R.string.Ventas_Fiscales),
				"a_menu_chart1", cCommon.InformePagesEnum.VentasFiscales));

		bTAB2.add(MountGenericButton("IDI",
				cCommon.getLanguageString(R.string.Impuestos_Dia),
				"a_menu_chart1", cCommon.InformePagesEnum.ImpuestosDia));

		bTAB2.add(MountGenericButton("TIP",
				cCommon.getLanguageString(R.string.Propinas),
				"a_menu_report", cCommon.InformePagesEnum.Propinas));

		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference()).setButtons(bTAB2);

		((gsAbstractEditGridView) GetEditorByName("GRID2")
				.getComponentReference())
				.setOnControlSelectListener(OECCL);

		ArrayList<pButtonSimple> bTAB3 = new ArrayList<>();

		// When USE_INFORMEZ is "A" and the connection is local, the page offers INX and INZN.
		// Otherwise it offers only INZ. ActivateElements repeats this same test to pick which Z
		// code to disable.
		String USEZ = gsConfigData.GetConfig("CLNT", "USE_INFORMEZ");
		if (pBasics.isEquals("A", USEZ)
				&& (cCore.ConnectionKind == cCore.ConnectionKindEnum.local)) {
			bTAB3.add(MountGenericButton("INX",
					cCommon.getLanguageString(R.string.Informe_X),
					"a_menu_report", cCommon.InformePagesEnum.InformeX_New));
			bTAB3.add(MountGenericButton("INZN",
					cCommon.getLanguageString(R.string.Informe_Z),
					"a_menu_report", cCommon.InformePagesEnum.InformeZ_New));
		} else {
			bTAB3.add(MountGenericButton("INZ",
					cCommon.getLanguageString(R.string.Informe_Z),
					"a_menu_report", cCommon.InformePagesEnum.InformeZ));
		}

		// The Rollo Fiscal button is left out entirely when the internal fiscal engine is Belgium.
		if (cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
			bTAB3.add(MountGenericButton("RFI",
					cCommon.getLanguageString(R.string.Rollo_Fiscal),
					"a_menu_report", cCommon.InformePagesEnum.InformeFiscal));
		}

		((gsAbstractEditGridView) GetEditorByName("GRID3")
				.getComponentReference()).setButtons(bTAB3);

		((gsAbstractEditGridView) GetEditorByName("GRID3")
				.getComponentReference())
				.setOnControlSelectListener(OECCL);

		ArrayList<pButtonSimple> bTAB4 = new ArrayList<>();

		bTAB4.add(MountGenericButton("CAN",
				cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas),
				"a_menu_chart1", cCommon.InformePagesEnum.EvolucionAnual));

		bTAB4.add(MountGenericButton("CME",
				cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas),
				"a_menu_chart1", cCommon.InformePagesEnum.EvolucionMensual));

		bTAB4.add(MountGenericButton("DCL",
				cCommon.getLanguageString(R.string.Deudas_de_Clientes),
				"a_menu_report", cCommon.InformePagesEnum.DeudasClientes));

		bTAB4.add(MountGenericButton("CTA",
				cCommon.getLanguageString(R.string.Comparativa_de_Tarifas),
				"a_menu_report", cCommon.InformePagesEnum.ComparativaTarifas));

		bTAB4.add(MountGenericButton("BEN",
				cCommon.getLanguageString(R.string.Beneficios),
				"a_menu_report", cCommon.InformePagesEnum.Beneficios));

		bTAB4.add(MountGenericButton("VCL",
				cCommon.getLanguageString(R.string.Ventas_por_Cliente),
				"a_menu_report", cCommon.InformePagesEnum.VentasPorCliente));

		bTAB4.add(MountGenericButton("TPC",
				cCommon.getLanguageString(R.string.Tickets_por_Cliente),
				"a_menu_report", cCommon.InformePagesEnum.TicketsPorCliente));

		bTAB4.add(MountGenericButton("TME",
				cCommon.getLanguageString(R.string.Ticket_Medio),
				"a_menu_report", cCommon.InformePagesEnum.TicketMedio));

		bTAB4.add(MountGenericButton("VIN",
				cCommon.getLanguageString(R.string.Invitaciones),
				"a_menu_report", cCommon.InformePagesEnum.VentasInvitaciones));

		bTAB4.add(MountGenericButton("VTR",
				cCommon.getLanguageString(R.string.Ventas_por_tramo_horario),
				"a_menu_report", cCommon.InformePagesEnum.VentasTramo));

		bTAB4.add(MountGenericButton("VAL",
				cCommon.getLanguageString(R.string.Vales_Pendientes),
				"a_menu_report", cCommon.InformePagesEnum.Vales));

		bTAB4.add(MountGenericButton("CLA",
				cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones),
				"a_menu_report", cCommon.InformePagesEnum.VentasClasificaciones));

		bTAB4.add(MountGenericButton("TDE",
				cCommon.getLanguageString(R.string.Tickets_Descartados),
				"a_menu_report", cCommon.InformePagesEnum.TicketsDescartados));

		bTAB4.add(MountGenericButton("LDE",
				cCommon.getLanguageString(R.string.Lineas_Descartadas),
				"a_menu_report", cCommon.InformePagesEnum.LineasTicketsDescartados));

		bTAB4.add(MountGenericButton("WWE",
				cCommon.getLanguageString(R.string.EntradasSalidasEmpleados),
				"a_menu_report", cCommon.InformePagesEnum.EntradasSalidasEmpleados));

		((gsAbstractEditGridView) GetEditorByName("GRID4")
				.getComponentReference()).setButtons(bTAB4);

		((gsAbstractEditGridView) GetEditorByName("GRID4")
				.getComponentReference())
				.setOnControlSelectListener(OECCL);

	}

	/**
	 * Scans every button grid for a button whose code equals the selected value, read as a String.
	 * A match starts the launcher with that button's report page value. Codes are unique, so at
	 * most one launch happens even though the loop does not stop early. isConfirmation and layer
	 * are not used.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {
		@Override
		public void onSelect(Object sender, Object value,
							 boolean isConfirmation, int layer) {

			for (gsEditor ED : Editores) {

				if ((ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
						&& ((gsAbstractEditGridView) ED
								.getComponentReference()) != null) {

					if (((gsAbstractEditGridView) ED.getComponentReference())
							.getButtons() != null) {
						for (pButtonSimple BS : ((gsAbstractEditGridView) ED
								.getComponentReference()).getButtons()) {
							if (pBasics.isEquals(BS.Codigo, (String) value)) {

								Intent pML = new Intent(context,
										pInformesLauncher.class);

								// InfoExtra was set from apage.value() in MountGenericButton. It
								// is cast to Integer and passed as an int extra named "LAUNCH".
								pML.putExtra("LAUNCH", (Integer) BS.InfoExtra);

								startActivityForResult(pML, 40);

							}
						}
					}
				}
			}

		}
	};

	private pButtonSimple MountGenericButton(String codigo, String nombre,
			String imagen, cCommon.InformePagesEnum apage) {

		pButtonSimple BS = new pButtonSimple();

		BS.Codigo = codigo;
		BS.Nombre = nombre;
		BS.Imagen = cInterface.getDrawableElement(
				cMain.currentPragma.PRAGMAKIND, imagen, "");
		BS.Enabled = true;
		BS.InfoExtra = apage.value();

		return BS;

	}

	/**
	 * Only ever disables buttons; nothing here sets Enabled back to true. Buttons that should be
	 * visible but unusable remain in their grids in a disabled state. TDE and LDE can be switched
	 * off twice, by the connection check and by the license check, which has no further effect.
	 */
	private void ActivateElements() {

		if (!cDBUsuarios
				.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_PERMISO_Z)) {
			// The Z button code depends on the same USE_INFORMEZ setting and connection kind used
			// when building GRID3. A code with no matching button is simply ignored by SetElementEstado.
			String USEZ = gsConfigData.GetConfig("CLNT", "USE_INFORMEZ");
			if (pBasics.isEquals("A", USEZ)
					&& (cCore.ConnectionKind == cCore.ConnectionKindEnum.local)) {
				SetElementEstado("INZN", false);
			} else {
				SetElementEstado("INZ", false);
			}
		}

		// There is no default branch, so connection kinds other than siodroid and sioges leave TDE
		// and LDE enabled.
		switch (cCore.ConnectionKind) {
		case siodroid:
		case sioges:
			SetElementEstado("TDE", false);
			SetElementEstado("LDE", false);
			break;
		}

		// The SIODROIDONE license disables seven advanced buttons, all of them on the TAB4 grid.
		if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE)) {

			SetElementEstado("CTA", false);
			SetElementEstado("TME", false);
			SetElementEstado("VTR", false);
			SetElementEstado("VAL", false);
			SetElementEstado("CLA", false);
			SetElementEstado("TDE", false);
			SetElementEstado("LDE", false);

		}

	}

	/**
	 * Sets Enabled on every button in any grid whose code matches elemento, then passes each
	 * grid's list back through setButtons after the flags change. Since codes are unique, at most
	 * one button changes. An unknown code changes nothing, but every grid with buttons still has
	 * setButtons called again.
	 */
	private void SetElementEstado(String elemento, boolean estado) {
		for (gsEditor ED : Editores) {

			if ((ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid)
					&& ((gsAbstractEditGridView) ED.getComponentReference()) != null) {

				if (((gsAbstractEditGridView) ED.getComponentReference())
						.getButtons() != null) {
					for (pButtonSimple BS : ((gsAbstractEditGridView) ED
							.getComponentReference()).getButtons()) {
						if (pBasics.isEquals(BS.Codigo, elemento)) {
							BS.Enabled = estado;
						}
					}
					((gsAbstractEditGridView) ED
							.getComponentReference())
							.setButtons(((gsAbstractEditGridView) ED
									.getComponentReference())
									.getButtons());
				}
			}
		}
	}

	/**
	 * Index 0 is the CONTAINER tab component, because MountMenuComponent always adds it first.
	 */
	protected int getPageActual() {
		gsEditor ED = Editores.get(0);
		return ((gsAbstractEditTabComponent) ED.getComponentReference())
				.GetCurrentPage();
	}

	protected void setPageActual(int value) {
		gsEditor ED = Editores.get(0);
		((gsAbstractEditTabComponent) ED.getComponentReference()).SetCurrentPage(value);
	}

}
