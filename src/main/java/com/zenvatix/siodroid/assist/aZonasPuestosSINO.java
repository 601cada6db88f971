/*
 * Lets the user choose between two options, coded "S" and "N", and keeps the choice in the
 * configuration value "ZONASPUESTOSSINO" of section "CLNT". The constructor inflates the page and
 * sets its help texts, CreateFields declares a label and a button grid, and ViewInitialized looks
 * up the grid, fills botones and preselects the stored code. CanClose then decides whether to
 * save, ask or refuse to close. ValorAnterior holds the code read at load time and is what
 * CanClose compares the current selection against.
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

public class aZonasPuestosSINO extends gsGenericData{

	private LinearLayout TMP;	
	protected gsAbstractEditGridView eGV;
	/**
	 * Stays "" when the stored code matches no button, which CanClose treats as nothing having
	 * been saved yet.
	 */
	protected String ValorAnterior = "";
	
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
  	
	public aZonasPuestosSINO(Object theParent, Context theContext, cSiodroidActivity form) {
		// The base class gets a null parent; theParent is used only as the container the page is
		// inflated into.
		super((Object)null);	
		context = theContext;
		Claves.add("Codigo");
		InstantiatePage((LinearLayout)theParent, R.string._Trabaja_con_Zonas_y_Puestos_);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___ZONAS_SI_NO);
		form.setHelpMessage(R.string.HELPZONASSINO);
		form.setSHelpCaption("Ayuda___ZONAS_SI_NO");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AreasYN));
		
		pEnum.pageLayout c = PageLayout;
		super.PageLayout = pEnum.pageLayout.Single;
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
  		
	  	super.setOnDataActionAlternative(ODAEL_MODULE);
		
	}
	
	public void InstantiatePage(LinearLayout parent, int idcaption){
  		//Create the title and the box
  		LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		// With a non-null root, inflate attaches the layout to parent and returns parent itself,
  		// so TMP is the caller's container and Close empties all of it.
  		TMP = (LinearLayout)Inflater.inflate(R.layout.assistpage, parent);
  		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
  		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
  		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
  		setCardCaption(cCommon.getLanguageString(idcaption));
  	}
  	
	@Override
	public void Close() {
		super.Close();
		if(TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void ViewInitialized() {
			
		// LoadSelection, SaveSelection and CanClose all use eGV, so none of them may run before
		// this method.
		eGV = (gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		
		CreateValores();
		
		LoadSelection();
			
	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateFields() {
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", 
			null, 50, 90, -1, -2, 
			cCommon.getLanguageString(R.string.INFOZONASSINO),
			null, true, "", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", 
				null, 50, 130, -1, -1, 
				"",
				null, true, "", 0);
		
		gsEditor jAL = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		jAL.setLabelClass("CENTER");
		
		gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		// A 2 by 2 grid leaves room for the two buttons that CreateValores builds.
		jAD.setGridCols(2);
		jAD.setGridColsLow(2);
		jAD.setGridRows(2);
		jAD.setGridViewButtons(botones);

	}

	@Override
	public void CreateActions() {
	}
	
	protected void CreateValores() {
		// Clearing first keeps a repeated call from adding the two buttons a second time.
		botones.clear();
		
		pButtonSimple b1 = new pButtonSimple();
		b1.Codigo = "S";
		b1.Nombre = cCommon.getLanguageString(R.string.Hay_Zonas_y_Puestos_de_Consumo);
		b1.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
		botones.add(b1);
		pButtonSimple b = new pButtonSimple();
		b.Codigo = "N";
		b.Nombre = cCommon.getLanguageString(R.string.NO_hay_Zonas_y_Puestos_de_Consumo);
		b.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
		botones.add(b);
		
	}
	
	private void LoadSelection() {
		String resultado = "";
		resultado = gsConfigData.GetConfig("CLNT","ZONASPUESTOSSINO");
		
		// Every button is checked, so if several matched, the last one would stay selected. For
		// example, a stored "N" selects index 1 and sets ValorAnterior to "N".
		for(int i=0;i<eGV.getButtons().size();i++){
			if(pBasics.isEquals(eGV.getButtons().get(i).Codigo, resultado)){
				eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
				ValorAnterior = resultado;
			}
		}
	}

	private Boolean SaveSelection() {
		Boolean resultado = true;
		String nuevovalor = "";
		
		// A negative index means nothing is selected, and then "" is written; CanClose only calls
		// this method after checking that the index is not negative.
		int i = eGV.getSelectedElement();
		if(i >= 0){
			nuevovalor = eGV.getButtons().get(i).Codigo;
		}
		
		// The outcome of SetConfig becomes the result, so a failed write makes CanClose keep the
		// page open.
		resultado = gsConfigData.SetConfig("CLNT", "ZONASPUESTOSSINO", nuevovalor);
		
		return resultado;
	}	

	@Override
	public Boolean CanClose(){
		Boolean result = true;
		
		// Example: with "S" loaded and "N" now selected, the user is asked; yes saves and returns
		// the outcome of the save, no closes without saving.
		int VActual = eGV.getSelectedElement();

		if(VActual >= 0){
			// When nothing was loaded, any selection is saved without asking.
			if(pBasics.isEquals(ValorAnterior, "")){
				result = SaveSelection() == true ? true : false;
			}
			else{
				if(pBasics.isEquals(ValorAnterior, eGV.getButtons().get(VActual).Codigo)){
					result = true;
				}
				else{
				    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
		    		TheMensaje.setKind(pEnum.MensajeKind.Question);
		    		TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
				    TheMensaje.setExtendedInfo("");
				    result = TheMensaje.Run() == true ? (SaveSelection() == true ? true : false) : true; 
				}
			}
		}
		else{
	    	// With no selection the user is alerted and the page refuses to close.
	    	gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
    		TheMensaje.setKind(pEnum.MensajeKind.Alert);
    		TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
		    TheMensaje.setExtendedInfo("");
		    TheMensaje.Run(); 
		    result = false;
		}
		  
		return result;
	}
	
	@Override
	public void CreateFooterBar() {
		
	}

	@Override
	public void CreateToolBar() {
		
	}

	@Override
	public void CreateFilterBar() {
	
	}

  	/**
  	 * The switch has no cases, so every action returns false.
  	 */
  	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean result = false;
			
			switch (action.getAction()){
			}
			
			return result;
		}
  	};
  	
}
