/*
 * Shows a tabbed menu of document types and launches pDocumentosLauncher for the chosen one.
 * SetScreenView rebuilds everything: it loads the layout and header and describes a tab container
 * with three tab pages, each holding a buttons grid, as gsEditor entries in Editores. It then has
 * gsComponentCreator build them into body and fills each grid with buttons and the shared select
 * listener. Editores is the shared state that the page index helpers, SetElementEstado and the
 * listener all walk. Each button's InfoExtra carries a DocumentosPagesEnum value that becomes the
 * LAUNCH extra, and returning from the launcher (request 41) reapplies the enabled states.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsEditTabComponent;
import com.zenvatix.siobase.data.gsComponentCreator;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

public class pDocumentos extends cSiodroidActivity {
	public static final String TAG = "pDocumentos";

	/**
	 * Rebuilt by SetMantenimientosActions on every SetScreenView call.
	 */
	gsActionBar ABAR = null;
	/**
	 * Editor descriptions in build order; the container must stay at index 0 because getPageActual
	 * and setPageActual read that entry.
	 */
	ArrayList<gsEditor> Editores = new ArrayList<gsEditor>();
	private Context context;
	private LinearLayout body;
	gsEditTabComponent TCOM;
	/**
	 * Read from the CODIGOINFORME extra, falling back to the value of None when the extra is
	 * absent.
	 */
	public cCommon.DocumentosPagesEnum DEFAULT_INFORME;

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Activity State: onCreate()");

		/** Establish activity context */
		super.onCreate(savedInstanceState);
		context = this;

		// Get Parameters
		DEFAULT_INFORME = cCommon.DocumentosPagesEnum.getByIndex(getIntent()
				.getIntExtra("CODIGOINFORME",
						cCommon.DocumentosPagesEnum.None.value()));

		sHelpCaption = "AYUDA_DOCUMENTOS";
		sHelpBody = cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Documents);

		SetTitle(R.string.Documentos);
		SetScreenView();

		SetActionBar();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// SetScreenView recreates the tab component, so the selected tab index is saved first and
		// applied to the new component afterwards.
		int VV = getPageActual();
		SetScreenView();
		setPageActual(VV);
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 41 is the document launcher started from OECCL; the enabled states are reapplied
		// on return whatever the result.
		case 41:
			ActivateElements();
			break;
		}
	}

	private void SetScreenView() {
		// Calls setContentView on every run, so the views, the editors and the action bar are all
		// rebuilt from scratch, including on configuration changes.
		setContentView(R.layout.documentos);
		RelativeLayout lv = (RelativeLayout) findViewById(R.layout.documentos);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int orientation = cMain.context.getResources().getConfiguration().orientation;
		lv.setBackgroundColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.menu_cabecera);
		MountCabecera(context, mCabecera);
		body = (LinearLayout) findViewById(R.id.documentos_body);

		// The menu has to exist before ActivateElements, which changes buttons in the grids this
		// step creates.
		MountMenuComponent();
		ActivateElements();
		SetMantenimientosActions();
	}

	@Override
	protected void MenuCreated() {

	}

	/**
	 * Adds a single Continuar action to an anchored bar placed in layoutActionsPDA; DoAction
	 * handles its click.
	 */
	public void SetMantenimientosActions() {
		ABAR = new gsActionBar(context);
		ABAR.ActivityMenu = ActivityMenu;

		ABAR.setParentView(layoutActionsPDA);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);
		ABAR.AddAction(CreateAction("Continuar",
				cCommon.getLanguageString(R.string.Continuar),
				"aa_continuar"));
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}

	/**
	 * The comparison ignores case; any action whose code is continuar finishes the activity
	 * without setting a result.
	 */
	protected void DoAction(gsAction action) {
		/** Switch action code to manage the click over buttons */
		if (action.getCodigo().equalsIgnoreCase("continuar"))
			finish();
	}

	private void MountMenuComponent() {
		// Cleared first so a rebuild after a configuration change does not keep the previous
		// editors and their component references.
		Editores.clear();

		/** Declare main container component */
		gsEditor MC = new gsEditor();
		MC.setEditorHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabComponent);
		MC.setTabCaptionScroll(false);
		MC.setTabCaptionMaxLines(2);
		MC.setEditorLabel("");
		MC.setEditorName("CONTAINER");
		MC.setEditorParent(null);
		// Added first, which puts the container at index 0 and lets the tab pages find it by name.
		Editores.add(MC);

		/** Mount parts of component */
		MountMenuOptions();

		/** Create component and assign to layout control */
		gsComponentCreator.CreateComponentsFromEditorCollection(Editores, null,
				context, body);
		// Runs after the components are created because the buttons are attached through each
		// grid's component reference.
		MountMenuButtons();
	}

	private void MountMenuOptions() {
		/** Mount tab pages of tabcomponent */
		MountMenuTipo();
	}

	private gsEditor MountTabPage(String editorName, String editorCaption,
			gsEditor editorParent) {
		gsEditor MC = new gsEditor();
		MC.setEditorHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorKind(pEnum.EditorKindEnum.TabPage);
		MC.setEditorLabel(editorCaption);
		MC.setEditorName(editorName);
		MC.setEditorParent(editorParent);
		MC.setTabPageIsScrollable(false);
		return MC;
	}

	/**
	 * Describes a grid of 4 columns and 4 rows (GridColsLow 2) with fixed 100 by 100 items ordered
	 * by text, placed under the given tab page.
	 */
	private gsEditor MountTabPageGrid(String editorName, gsEditor editorParent) {
		gsEditor MC = new gsEditor();
		MC.setEditorHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		MC.setEditorWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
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
		MC.setGridItemsWidth(100);
		MC.setGridItemsHeight(100);
		MC.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		MC.setFieldOrder(null);
		MC.setMustBeTranslated(false);
		return MC;
	}

	/**
	 * Linear search that returns the first editor with that name, or null when none matches; a
	 * parent must be added to Editores before a child looks it up.
	 */
	private gsEditor GetEditorByName(String name) {
		gsEditor RV = null;
		for (gsEditor editor : Editores) {
			if (pBasics.isEquals(editor.getEditorName(), name)) {
				RV = editor;
				break;
			}
		}
		return RV;
	}

	/**
	 * Each tab page is added before its grid so GetEditorByName can find it as the grid's parent;
	 * all three pages hang from CONTAINER.
	 */
	private void MountMenuTipo() {
		Editores.add(MountTabPage("TAB1",
				cCommon.getLanguageString(R.string.Documentos_de_Compra),
				GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID1", GetEditorByName("TAB1")));
		Editores.add(MountTabPage("TAB2",
				cCommon.getLanguageString(R.string.Documentos_de_Venta),
				GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID2", GetEditorByName("TAB2")));
		Editores.add(MountTabPage("TAB3",
				cCommon.getLanguageString(R.string.Documentos_de_Stocks),
				GetEditorByName("CONTAINER")));
		Editores.add(MountTabPageGrid("GRID3", GetEditorByName("TAB3")));
	}

	private void MountMenuButtons() {
		MountButtonsTipo();
	}

	/**
	 * Purchases get three buttons, sales one and stocks four. Codes must be distinct across all
	 * grids, because OECCL launches a document for every button whose code matches the selected
	 * one.
	 */
	private void MountButtonsTipo() {
		ArrayList<pButtonSimple> bTAB1 = new ArrayList<pButtonSimple>();
		bTAB1.add(MountGenericButton("CPP",
				cCommon.getLanguageString(R.string.Propuestas_de_Pedido),
				"a_documentos_propuestacompra",
				cCommon.DocumentosPagesEnum.PropuestasPedido));
		bTAB1.add(MountGenericButton("CPC",
				cCommon.getLanguageString(R.string.Pedidos_de_Compra),
				"a_documentos_pedidocompra",
				cCommon.DocumentosPagesEnum.PedidosCompra));
		bTAB1.add(MountGenericButton(
				"CAC",
				cCommon.getLanguageString(R.string.Albaranes_de_Compra),
				"a_documentos_albarancompra",
				cCommon.DocumentosPagesEnum.AlbaranesCompra));
		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference())
				.setButtons(bTAB1);
		((gsAbstractEditGridView) GetEditorByName("GRID1").getComponentReference())
				.setOnControlSelectListener(OECCL);

		ArrayList<pButtonSimple> bTAB2 = new ArrayList<pButtonSimple>();
		bTAB2.add(MountGenericButton("VAV",
				cCommon.getLanguageString(R.string.Albaranes_de_Venta),
				"a_documentos_albaranventa",
				cCommon.DocumentosPagesEnum.AlbaranesVenta));
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference())
				.setButtons(bTAB2);
		((gsAbstractEditGridView) GetEditorByName("GRID2").getComponentReference())
				.setOnControlSelectListener(OECCL);

		ArrayList<pButtonSimple> bTAB3 = new ArrayList<pButtonSimple>();
		bTAB3.add(MountGenericButton("INV",
				cCommon.getLanguageString(R.string.Inventario),
				"a_documentos_inventario", cCommon.DocumentosPagesEnum.Inventarios));
		bTAB3.add(MountGenericButton("LST",
				cCommon.getLanguageString(R.string.Listado_de_Stock),
				"a_documentos_listadoinventario",
				cCommon.DocumentosPagesEnum.ListadoStocks));
		bTAB3.add(MountGenericButton("MST",
				cCommon.getLanguageString(R.string.Movimientos_Stock),
				"a_documentos_entradassalidas",
				cCommon.DocumentosPagesEnum.MovimientosStocks));
		bTAB3.add(MountGenericButton("SBM",
				cCommon.getLanguageString(R.string.Stock_bajo_Minimos),
				"a_documentos_stockbajominimos",
				cCommon.DocumentosPagesEnum.StockBajoMinimos));
		((gsAbstractEditGridView) GetEditorByName("GRID3").getComponentReference())
				.setButtons(bTAB3);
		((gsAbstractEditGridView) GetEditorByName("GRID3").getComponentReference())
				.setOnControlSelectListener(OECCL);

	}

	private pButtonSimple MountGenericButton(String codigo, String nombre,
			String imagen, cCommon.DocumentosPagesEnum apage) {

		/** Build the button */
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
	 * Disables the VAV button; it runs on every screen build and after returning from the
	 * launcher, so that button starts disabled each time.
	 */
	private void ActivateElements() {
		SetElementEstado("VAV", false);
	}

	/**
	 * Sets Enabled on every button with the given code in every grid, then passes each grid's own
	 * button list back through setButtons so the grid receives the new states. Grids or button
	 * lists that are still null are skipped.
	 */
	private void SetElementEstado(String elemento, boolean estado) {

		// Set the enabled state of the matching button
		for (gsEditor ED : Editores) {
			if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
				if (((gsAbstractEditGridView) ED.getComponentReference()) != null) {
					if (((gsAbstractEditGridView) ED.getComponentReference())
							.getButtons() != null) {
						for (pButtonSimple BS : ((gsAbstractEditGridView) ED
								.getComponentReference()).getButtons()) {
							if (pBasics.isEquals(BS.Codigo, elemento)) {
								BS.Enabled = estado;
							}
						}
						((gsAbstractEditGridView) ED.getComponentReference())
								.setButtons(((gsAbstractEditGridView) ED
										.getComponentReference()).getButtons());
					}
				}
			}
		}
	}

	/**
	 * Reads the selected tab from the container at index 0; valid only after MountMenuComponent
	 * has run.
	 */
	protected int getPageActual() {
		gsEditor ED = Editores.get(0);
		return ((gsAbstractEditTabComponent) ED.getComponentReference())
				.GetCurrentPage();
	}

	protected void setPageActual(int value) {
		gsEditor ED = Editores.get(0);
		((gsAbstractEditTabComponent) ED.getComponentReference())
				.SetCurrentPage(value);
	}

	/**
	 * Matches the selected code against every button in every grid and starts pDocumentosLauncher
	 * with request 41 and the button's page value. For example, selecting CPC sends LAUNCH equal
	 * to the value of PedidosCompra. code must be a String for the cast to succeed.
	 */
	gsAbstractEditGridView.OnControlSelectListener OECCL = new gsAbstractEditGridView.OnControlSelectListener() {
		public void onSelect(Object sender, Object code, boolean doubleclick,
				int position) {
			for (gsEditor ED : Editores) {
				if (ED.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
					if (((gsAbstractEditGridView) ED.getComponentReference()) != null) {
						if (((gsAbstractEditGridView) ED.getComponentReference())
								.getButtons() != null) {
							for (pButtonSimple BS : ((gsAbstractEditGridView) ED
									.getComponentReference()).getButtons()) {
								if (pBasics.isEquals(BS.Codigo, (String) code)) {
									Intent pML = new Intent(context,
											pDocumentosLauncher.class);
									pML.putExtra("LAUNCH", (Integer) BS.InfoExtra);
									startActivityForResult(pML, 41);
								}
							}
						}
					}
				}
			}
		}
	};

}
