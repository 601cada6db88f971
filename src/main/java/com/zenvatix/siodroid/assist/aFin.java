/*
 * Shows the last page of the configuration assistant. The constructor inflates the shared assist
 * page into the parent and sets the caption and help texts. CreateFields adds a single centered
 * label with the congratulation text, and Close empties the inflated layout.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

public class aFin extends gsGenericData {

	public aFin(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		
		// Must be assigned before InstantiatePage, which gets the layout inflater from this
		// context.
		context = theContext;
    	
    	Claves.add("Codigo");
		
		InstantiatePage((LinearLayout) theParent, R.string.Fin_del_proceso_de_Configuracion);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___Enhorabuena);
    	form.setHelpMessage(R.string.HELPFIN);
    	
    	pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
    	
    	ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
	}
	
	/**
	 * Inflate with a non-null root returns that root, so this holds the parent layout and lets
	 * Close empty it.
	 */
	private LinearLayout TMP;
	
	
	public void InstantiatePage(LinearLayout root, int idcaption)
    {
    	LayoutInflater mInflater =(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) mInflater.inflate(R.layout.assistpage, root);
		
		// The page body becomes viewRoot, the area where this page's content is placed.
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
	public void Close() {
    	super.Close();
    	// Nulling TMP after clearing means a repeated Close skips this block.
    	if (TMP != null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP = null; 
    	}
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
	public void CreateActions() {

	}
	
	@Override
	public void CreateDataConnection() {

	}
	
	
	@Override
	public void CreateFields() {
		
		// Adds the congratulation text as a label editor in the data view named main.
		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 0, 0, -1, -1, cCommon.getLanguageString(R.string.ENHORABUENA), null, "DM_STRING", 0);
		// Finds the label again by the same name Lbl_ to set its class, so the name here must
		// match the one used in EditorAdd.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER_CENTER_2BIG");
	}
}
