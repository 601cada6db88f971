/*
 * Shows a wizard page where the user picks one of two license kinds from a button grid, preselects
 * the stored choice and writes the choice back when the page closes. The constructor inflates the
 * page and sets up help texts, and CreateFields declares a caption label and the button grid.
 * ViewInitialized then takes the grid component, builds the "P" and "M" buttons and selects the
 * stored code. CanClose decides how to close: a first choice is saved silently, a changed choice
 * is saved only after the user confirms, and closing with nothing selected is refused. Saving also
 * sets cCore.LicenseKind to match the code.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.ArrayList;

public class aTipoLicencia extends gsGenericData {

	private LinearLayout TMP;
	/**
	 * Grid component, assigned in ViewInitialized; LoadSelection, SaveSelection and CanClose all
	 * read it, so they depend on ViewInitialized having run first.
	 */
	protected gsAbstractEditGridView eGV;
	/**
	 * Code that LoadSelection found in the configuration; it stays "" when nothing stored matched,
	 * and CanClose uses that to save without asking.
	 */
	protected String ValorAnterior = "";

	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

	public aTipoLicencia(Object theParent, final Context theContext, cSiodroidActivity form) {
		// context is set before InstantiatePage because the inflater is obtained through it.
		super(null);

		context = theContext;
		Claves.add("Codigo");
		InstantiatePage((LinearLayout) theParent, R.string._Tipo_de_licencia_);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		form.setHelpCaption(R.string.Ayuda___TIPOLICENCIA);
		form.setHelpMessage(R.string.HELPTIPOLICENCIA);
		PageLayout = pEnum.pageLayout.Single;
		this.ActivityMenu = form.ActivityMenu;
		this.ActivityForm = form;
		// ODAEL_MODULE is a field initializer, so it has already run after super() and is non-null
		// here.
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Handles no action itself and returns false for every action it receives.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean retr = false;

			switch (action.getAction()) {
				default:
					break;
			}

			return retr;
		}
	};

	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateFields() {
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOTIPOLICENCIA), null, true, "", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);
		gsEditor e = this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		e.setLabelClass("CENTER");
		gsEditor gve = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		gve.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		gve.setGridViewKind(pEnum.GridViewKind.Buttons);
		gve.setGridItemsType("Button");
		gve.setGridCellsCanDecreaseSize(true);
		gve.setGridCellsCanIncreaseSize(true);
		gve.setGridCols(2);
		gve.setGridColsLow(2);
		gve.setGridRows(2);
		// botones is still empty at this point; CreateValores fills it only from ViewInitialized.
		gve.setGridViewButtons(this.botones);
		gve.setGridAutoEdit(false);
	}


	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateToolBar() {
	}

	/**
	 * inflate with a non-null root attaches the layout and returns root itself, so TMP ends up as
	 * the parent passed in, and Close empties that parent.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * The base class is closed first, and the inflated views are detached afterwards.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void ViewInitialized() {
		this.eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		// LoadSelection matches against the grid's buttons, so the buttons are built before it
		// runs.
		CreateValores();
		LoadSelection();
	}

	protected void CreateValores() {
		// Clearing first keeps repeated calls from adding the two buttons twice.
		this.botones.clear();
		pButtonSimple pad = new pButtonSimple();
		pad.Codigo = "P";
		pad.Nombre = cCommon.getLanguageString(R.string.LicensePAD);
		pad.Imagen = cMain.context.getResources().getDrawable(R.drawable.lic_venta);
		this.botones.add(pad);
		pButtonSimple menu = new pButtonSimple();
		menu.Codigo = "M";
		menu.Nombre = cCommon.getLanguageString(R.string.LicenseMENU);
		menu.Imagen = cMain.context.getResources().getDrawable(R.drawable.lic_menu);
		this.botones.add(menu);
	}

	/**
	 * Reads CAJA/TIPOLICENCIA and selects the button whose Codigo equals it, e.g. "M" selects
	 * index 1. If nothing matches, no selection is made and ValorAnterior stays "".
	 */
	private void LoadSelection() {
		String resultado = gsConfigData.GetConfig("CAJA", "TIPOLICENCIA");
		for (int i = 0; i < this.eGV.getButtons().size(); i++) {
			if (pBasics.isEquals(((pButtonSimple) this.eGV.getButtons().get(i)).Codigo, resultado)) {
				this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(this.eGV.getButtons().get(i)));
				this.ValorAnterior = resultado;
			}
		}
	}

	/**
	 * A negative index saves "" and leaves cCore.LicenseKind untouched. Index 1 gives "M", which
	 * sets LicenseKind to menu and stores "M". The result is whatever SetConfig returns.
	 */
	private Boolean SaveSelection() {
		String resultado = "";
		int valor = this.eGV.getSelectedElement();

		if (valor >= 0) {
			resultado = ((pButtonSimple) this.eGV.getButtons().get(valor)).Codigo;
		}
		if (pBasics.isEquals("P",resultado)) {
			cCore.LicenseKind = cCore.LicenseKindEnum.pad;
		}
		if (pBasics.isEquals("M",resultado)) {
			cCore.LicenseKind = cCore.LicenseKindEnum.menu;
		}
		return gsConfigData.SetConfig("CAJA", "TIPOLICENCIA", resultado);
	}

	@Override
	public Boolean CanClose() {
		int VActual = this.eGV.getSelectedElement();
		Boolean b;
		if (VActual >= 0) {
			// No stored value yet, so the current choice is saved without asking.
			if (pBasics.isEquals(this.ValorAnterior, "")) {
				b = SaveSelection() ? true : false;
			} else if (!pBasics.isEquals(this.ValorAnterior, ((pButtonSimple) this.eGV.getButtons().get(VActual)).Codigo)) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Question);
				TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				TheMensaje.setExtendedInfo("");
				// If the user declines, the page still closes (true) without saving.
				if (TheMensaje.Run()) {
					b = SaveSelection() ? true : false;
				} else {
					b = true;
				}
			} else {
				b = true;
			}
		} else {
			// With no selection the user is alerted and the page stays open.
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			b = false;
		}

		return b;
	}
}
