/*
 * Builds an assistant page with one question: whether articles carry classifications. The user
 * answers by picking one of two image buttons, coded "S" and "N", in a button grid. CreateFields
 * lays out a label and the grid. ViewInitialized fills the buttons and preselects the one matching
 * the stored "CLNT"/"CLASIFICACIONESSINO" config value. CanClose decides whether the page may
 * close and writes the choice back, using ValorAnterior to tell a new answer from an unchanged
 * one.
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
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aClasificacionesSINO extends gsGenericData {
	
	/**
	 * With a non-null root, LayoutInflater.inflate attaches the layout and returns root itself, so
	 * this holds the parent layout that Close later empties.
	 */
	private LinearLayout TMP;
	
	protected gsAbstractEditGridView eGV;
	/**
	 * Code loaded from config; it stays empty when nothing is stored or no button matches, and
	 * CanClose then saves without asking.
	 */
	protected String ValorAnterior = "";
	
	/**
	 * The grid receives this list in CreateFields while it is still empty; CreateValores fills it
	 * afterwards.
	 */
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
	
	public aClasificacionesSINO (Object theParent, Context theContext, cSiodroidActivity form){
		super(null);

        context =theContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string._Trabaja_con_Clasificaciones_por_Articulo_);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        form.setHelpCaption(R.string.Ayuda___CLASIFICACIONES_SI_NO);
        form.setHelpMessage(R.string.HELPCLASIFICACIONESSINO);

        form.setSHelpCaption          ("Ayuda___CLASIFICACIONES_SI_NO");
        form.setSHelpMessage          (cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.GroupsYN));

		pEnum.pageLayout p = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = form.ActivityMenu;
        this.ActivityForm = form;

		// ODAEL_MODULE is a field initializer, so it is already assigned when the constructor body
		// reaches this call.
		setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	public void InstantiatePage(LinearLayout root, int idcaption) {
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TMP = (LinearLayout) li.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		setCardCaption(cCommon.getLanguageString(idcaption));
		
	}
	
	@Override
	public void Close() {
		// The parent's Close runs first, before the inflated views are removed.
		super.Close();

		// The null check makes a repeated Close skip the view cleanup.
		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
		
	}
	
	@Override
	public void ViewInitialized() {
		// The lookup depends on CreateFields having registered the "Grv_" editor in the "main"
		// view.
		eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName(
				"Grv_").getComponentReference();

		// The buttons are created before LoadSelection so it has entries to compare against the
		// stored code.
		CreateValores();
		
		LoadSelection();
	}

	@Override
	public void CreateToolBar() {
		
	}

	@Override
	public void CreateFilterBar() {
		
	}

	@Override
	public void CreateFooterBar() {
		
	}

	@Override
	public void CreateFields() {
		
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null,50,90, -1,-2, cCommon.getLanguageString( R.string.INFOCLASIFICACIONESSINO), null, true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null,50,130, -1,-1, "", null, true, "", 0);
		
		gsEditor eLabel = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		eLabel.setLabelClass("CENTER");
		
		gsEditor eGridVertical = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		eGridVertical.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		eGridVertical.setGridViewKind(pEnum.GridViewKind.Buttons);
		eGridVertical.setGridItemsType("Button");
		eGridVertical.setGridCellsCanDecreaseSize(true);
		eGridVertical.setGridCellsCanIncreaseSize(true);
		eGridVertical.setGridCols(2);
		eGridVertical.setGridColsLow(2);
		eGridVertical.setGridRows(2);
		// Hands over the shared botones list.
		eGridVertical.setGridViewButtons(botones);
	}

	/**
	 * Clearing first means repeated calls still leave exactly two entries, "S" at index 0 and "N"
	 * at index 1.
	 */
	protected void CreateValores(){
		
		botones.clear();
		
		pButtonSimple siButton = new pButtonSimple();
		
		siButton.Codigo="S";
		siButton.Nombre = cCommon.getLanguageString( R.string.Los_articulos_tienen_clasficiaciones);
		siButton.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
		
		botones.add(siButton);
		
		pButtonSimple noButton = new pButtonSimple();
		
		noButton.Codigo="N";
		noButton.Nombre = cCommon.getLanguageString( R.string.Los_articulos_NO_tienen_clasificaciones);
		noButton.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
		
		botones.add(noButton);

		
	}
	
	private void LoadSelection(){
		
		String resultado = gsConfigData.GetConfig("CLNT", "CLASIFICACIONESSINO");

		for (int i=0; i < eGV.getButtons().size(); i++) {
			// On a match that index becomes selected and the code is remembered; for example, a
			// stored "N" selects index 1.
			if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado)){
				eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				ValorAnterior = resultado;
			}
		}
		
	}

	private Boolean SaveSelection(){
		
		Boolean bresultado;
		String resultado="";
		
		// A negative index means no selection; resultado then stays "" and the empty code is
		// written.
		int index = eGV.getSelectedElement();
		if (index >= 0)
			resultado = eGV.getButtons().get(index).Codigo;
		
		// The result of SetConfig is returned as is, so CanClose reports a failed write as not
		// closable.
		bresultado = gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", resultado);
		
		return bresultado;
		
	}	
	
	@Override
	public Boolean CanClose(){
		
		Boolean b;
		int VActual = eGV.getSelectedElement();

		// A non-negative index means the user has picked a button.
		if (VActual >= 0) {
			
			// No tenia valor previo, actualizo
			if (pBasics.isEquals(ValorAnterior, ""))
				b = SaveSelection();
			else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo)) {
				// The stored value differs from the pick, for example "S" stored and "N" chosen.
				// If the user confirms, the new choice is saved; if not, the page closes without
				// saving.
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Question);
				TheMensaje.setMessage(cCommon.getLanguageString( R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				TheMensaje.setExtendedInfo("");
				if (TheMensaje.Run())
					b = SaveSelection();
				else
					b = true;
			}
			else
				b = true;

		}
		else {
			
			// With no selection the user is told to choose first, and false keeps the page open.
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString( R.string.Debe_seleccionar_primero_una_de_las_opciones_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			b = false;
			
		}
		
		return b;
		
	}
	
	@Override
	public void CreateActions() {
		
	}    
	
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		
		public Boolean OnDataActionExecute(gsAction owner){
			
			// Only the default branch exists, so every action falls through and the listener
			// returns false.
			switch (owner.getAction()) {
			
			default:
				
				break;
				
			}
			
			return false;
			
		}
		
	};

    @Override
    public void CreateDataConnection() {

    }

}
