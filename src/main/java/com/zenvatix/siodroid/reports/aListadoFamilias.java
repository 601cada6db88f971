/*
 * Shows the records of tm_Familias in a grid sorted by Nombre and prints them through
 * aListadoFramework. The constructor inflates the page at once into theParent and takes help
 * texts, menu and form from the hosting activity. It also tells the form to offer the ticket
 * printer. CreateDataConnection supplies the query for the "main" source, and CreateFields
 * declares five fields but shows only three of them as grid columns. Command_Generic builds a
 * two-field print layout from the same source.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.pInformesLauncher;

public class aListadoFamilias extends gsGenericData {
	private LinearLayout TMP;

	/**
	 * theParent must be a LinearLayout and form must also be a pInformesLauncher, since both are
	 * cast here; the page is inflated before any fields exist.
	 */
	public aListadoFamilias(Object theParent,Context theContext,cSiodroidActivity form) {
		super(null);

		this.context = theContext;

		// La clave primaria de la tabla
		this.Claves.add("Codigo");		
		this.InstantiatePage((LinearLayout)theParent,R.string.Lista_de_Familias);

		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Lista_de_Familias);
		form.setHelpMessage(R.string.HELPLISTAFAMILIAS);
		
		form.setSHelpCaption("Ayuda___Lista_de_Familias");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportFamilias));

		pEnum.pageLayout layout = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Single;

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		((pInformesLauncher)ActivityForm).print_showticketprinter = true;
	}
	

	/**
	 * Inflates the assist page into root and keeps its body as viewRoot for the editors; the
	 * localized caption goes both to the page header and to the card.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption){
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption)); 
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface( psCommon.tf_Bold);

		this.setCardCaption(cCommon.getLanguageString(idcaption));

	}

	@Override
	public void Close(){
		super.Close();
		
		// The null check and reset make a repeated Close do nothing further here.
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}

	}
	
	@Override
	public void CreateFields() {
		
		// Campos de la tabla
		FieldAdd("main","Codigo","DM_CODIGO_20",true, false, true).setFieldDomainNext("NEXT_FAMILIA");
		FieldAdd("main", "Nombre","DM_NOMBRE_60",true, false);
		FieldAdd("main", "Visible","DM_ESTADO",true, false, "A" );
		FieldAdd("main", "Orden","DM_ORDEN_FAMILIAS",true, false);	
		FieldAdd("main", "Imagen","DM_IMAGEN",false, false,"noimage.png");
	
		
		// Editores, para esta implementacion
		this.EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Familias", null, 220, 80, android.view.ViewGroup.LayoutParams.MATCH_PARENT,  android.view.ViewGroup.LayoutParams.MATCH_PARENT, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"), true,"",0);		
		EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo),  GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre),  GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),  "DM_NOMBRE_60",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,  "Ed_Estado", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado),  GetDataSourceFindById("main").FieldCollectionFindByName("Visible"), "DM_ESTADO",0);
	
				
	}	
	
	@Override
	public void CreateDataConnection() {		
		// Ordering by Nombre here sets the row order for the grid and for the printout, because
		// the print layout reads this same source.
		this.QueryAdd("main", "SELECT * FROM tm_Familias order by Nombre", "main");
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateFilterBar() {
	}
	
	@Override
	public void CreateActions() {
	}

	public void Command_Generic(pEnum.PrintAction command){
		
		gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias").getComponentReference());
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		
		// The print layout puts one record per line with two fields, Codigo and Nombre, taken from
		// the source the grid shows.
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		IL.mDataSource = GetDataSourceFindById("main");
	  IL.mPrint2Lines = false;
	  IL.AddPrintField("Codigo", "Codigo", 10, false, 1);
	  IL.AddPrintField("Nombre", "Nombre", -1, false, 1);
	  
	  // An empty subtitle is passed along with the explicit layout IL.
	  aListadoFramework.doPrintCommand(command,eGrid,(cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Lista_de_Familias),"",IL);

	}

}
