/*
 * Shows a page with two image buttons, one for items that have modifiers and one for items that
 * don't, and stores the choice under the CLNT configuration key MODIFICADORESSINO. CreateFields
 * hands the botones list to the grid editor, and ViewInitialized then fills that list, reads the
 * buttons back through eGV and preselects the stored code. The value found at load time is kept in
 * ValorAnterior. CanClose compares it with the current selection to decide whether to save
 * silently, ask first, or refuse to close.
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

public class aModificadoresSINO extends gsGenericData{
	
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;
	/**
	 * Code read from the configuration at load time; it stays empty when nothing is stored or the
	 * stored code matches no button.
	 */
	protected String ValorAnterior = "";
	
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();  
	
	//Constructor
	public aModificadoresSINO(Object theParent, Context theContext,cSiodroidActivity form) 
	{
		// Field initializers, including ODAEL_MODULE, run right after this call, so the listener
		// is already set when it is registered at the end of the constructor.
		super(null);
		
		context=theContext;
		
		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout) theParent,R.string._Trabaja_con_Modificadores_por_Articulo_);
		this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		
		form.setHelpCaption(R.string.Ayuda___MODIFICADORES_SI_NO);
		form.setHelpMessage(R.string.HELPMODIFICADORESSINO);
		form.setSHelpCaption("Ayuda___MODIFICADORES_SI_NO");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ModifiersYN));
		
		pEnum.pageLayout DestLayout=	this.PageLayout;
		// The page is always shown in the Single layout, whatever layout it had before.
		this.PageLayout=pEnum.pageLayout.Single;
		
		this.ActivityMenu=form.ActivityMenu;
		this.ActivityForm=form;
		
		this.setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	
	public void InstantiatePage(LinearLayout root,int idcaption)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a non-null root is passed, inflate attaches the layout to it and returns root
		// itself, so TMP is the parent layout that Close later empties.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close() {
		// The base close runs first; the null check then lets a second Close call skip the view
		// cleanup.
		super.Close();
		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}


	@Override
	public void CreateActions() {

	}


	@Override
	public void CreateDataConnection() {

	}


	@Override
	public void CreateFields() {
		
		
		EditorAdd("main",pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90 , -1, -2, cCommon.getLanguageString(R.string.INFOMODIFICADORESSINO),null,true,"",0);
		// The grid is added right below the centered info label; its -1, -1 size differs from the
		// label's -1, -2.
		EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130 , -1, -1, "",null,true,"",0);
		
		gsEditor jAL=this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		jAL.setLabelClass("CENTER");
		
		gsEditor jAD=this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		jAD.setGridCols(2);
		jAD.setGridColsLow(2);
		jAD.setGridRows(2);
		// The list is still empty here; CreateValores fills it later, in ViewInitialized.
		jAD.setGridViewButtons(botones);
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

	@Override
	public void ViewInitialized()
	{
		// eGV must be set before LoadSelection and CanClose, which read buttons and the selection
		// through it.
		this.eGV=(gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		this.CreateValores();
		this.LoadSelection();
	}
	
	protected void CreateValores()
	{
		// Clearing first keeps the list at exactly two entries if this runs more than once.
		this.botones.clear();
		pButtonSimple de ;
		de=new pButtonSimple();
		de.Codigo="S";
		de.Nombre=cCommon.getLanguageString(R.string.Los_articulos_tienen_modificadores);
		de.Imagen=cMain.context.getResources().getDrawable(R.drawable.si);
		this.botones.add(de);
		
		de=new pButtonSimple();
		de.Codigo="N";
		de.Nombre=cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_modificadores);
		de.Imagen=cMain.context.getResources().getDrawable(R.drawable.no);
		this.botones.add(de);
	}

	/**
	 * Selects the button whose Codigo equals the stored value; for example a stored "N" matches
	 * the second button, selects index 1 and sets ValorAnterior to "N". With no match the
	 * selection is left unchanged.
	 */
	private void LoadSelection()
	{
		String resultado=gsConfigData.GetConfig("CLNT", "MODIFICADORESSINO");
		for(int i=0;i<this.eGV.getButtons().size();i++)
		{
			if (pBasics.isEquals(this.eGV.getButtons().get(i).Codigo, resultado))
			{
				this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(this.eGV.getButtons().get(i)));
				this.ValorAnterior=resultado;
			}
		}
	}
	
	private Boolean SaveSelection()
	{
		String resultado="";
		// A negative index means no button is selected, and an empty code is stored in that case.
		int v=this.eGV.getSelectedElement();
		if (v>=0)
		{
			resultado=this.eGV.getButtons().get(v).Codigo;
		}
		// Whatever SetConfig returns is passed on, so CanClose keeps the page open when the save
		// reports failure.
		return gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", resultado);
	}
	
	@Override
	public Boolean CanClose()
	{
		Boolean Can=true;
		
		// Four cases: nothing selected shows an alert and blocks closing; no earlier value saves
		// without asking; a different value asks, then saves on yes or closes unsaved on no; an
		// unchanged value closes without saving.
		int VActual=this.eGV.getSelectedElement();
		if (VActual>=0)
		{
			// With no earlier value, for example on first use, the choice is stored without
			// asking.
			if (pBasics.isEquals(ValorAnterior, ""))
			{
				if (SaveSelection())
				{
					Can=true;
				}
				else
				{
					Can=false;
				}
			}
			else if (!pBasics.isEquals(ValorAnterior, this.eGV.getButtons().get(VActual).Codigo))
			{
				gsAbstractMessage TheMensaje = new gsAbstractMessage(this.context);
		        TheMensaje.setKind(pEnum.MensajeKind.Question);
		        TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
		        TheMensaje.setExtendedInfo("");
		        if (TheMensaje.Run())
				{
					if (SaveSelection())
					{
						Can=true;
					}
					else
					{
						Can=false;
					}
				}
				else
				{
					Can=true;
				}
			}
		}
		else
		{
			gsAbstractMessage TheMensaje = new gsAbstractMessage(this.context);
	        TheMensaje.setKind(pEnum.MensajeKind.Alert);
	        TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
	        TheMensaje.setExtendedInfo("");
	        TheMensaje.Run();
			Can=false;
		}
		return Can;
	}
	
	// No action is handled here; every action falls through to the default handling
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener()
   	{
   	@Override
   	public Boolean OnDataActionExecute(gsAction action) 
   	{
   		
   		switch(action.getAction())
   		{
	   		default:
	       		break;
	       	}
   		
   		return false;
   	}	
   	};
}
