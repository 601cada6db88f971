/*
 * Builds a supplier list screen on the shared generic-data base. The constructor inflates a
 * captioned page into the parent layout, sets the help texts and marks the screen as a grid.
 * CreateFields declares the fields of the "main" source and a grid "Gr_Clientes" with one column
 * editor per field, and CreateDataConnection binds "main" to a query on tm_Proveedores.
 * Command_Generic hands the grid and the "main" source to aListadoFramework for printing, and
 * Close clears the inflated views.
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

public class aListadoProveedores extends gsGenericData {
	
	private LinearLayout TMP;

	public aListadoProveedores(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);

		// Must be set before InstantiatePage, which uses context to get the layout inflater.
		context = theContext;

		// Codigo is the only key column registered for this screen.
		Claves.add("Codigo");
		
		// theParent is cast to LinearLayout, so passing any other type throws ClassCastException
		// here.
		InstantiatePage((LinearLayout) theParent, R.string.Lista_de_Proveedores);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___Lista_de_Proveedores);
		form.setHelpMessage(R.string.HELPLISTAPROVEEDORES);
		form.setSHelpCaption("Ayuda___Lista_de_Proveedores");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportProveedores));
		
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
		((pInformesLauncher) ActivityForm).print_showticketprinter = true;
    }
	
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		// Tenemos que crear y asignar un layout
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to root and returns root itself, so
		// TMP refers to the parent layout and the lookups below search all of it.
		TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
		
		// The body area of the inflated page becomes viewRoot.
		viewRoot =  (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		// The card caption gets the same localized text as the page header.
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close()
	{
		// The base class closes first; the null check makes a second Close skip the view cleanup.
		super.Close();
		if (TMP !=null)
		{
			// Because TMP is the parent passed to the constructor, this removes every child of
			// that parent, not only the inflated page.
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	@Override
	public void CreateFields()
	{

		 FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true);
		 FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
		 FieldAdd("main","Direccion","DM_NOMBRE_60",true,false);
		 FieldAdd("main","Poblacion","DM_NOMBRE_60",false,false);
		 FieldAdd("main","CPostal","DM_CODIGO_20",true,false, "N");
		 FieldAdd("main","Provincia","DM_NOMBRE_60",true,false, "1");
		 FieldAdd("main","Telefono","DM_CODIGO_20",true,false);
		 FieldAdd("main","NIF","DM_CODIGO_20",false,false);
		 FieldAdd("main","Email","DM_NOMBRE_60",true,false);
		 // Unlike the other fields, the two Unbound_ fields take a trailing text argument equal to
		 // their column captions, Descuento and Tarifa.
		 FieldAdd("main","Unbound_Nombre_Descuento","DM_DESCUENTOS",true,false,true,"Descuento");
		 FieldAdd("main","Unbound_Nombre_Tarifa","DM_TARIFAS",false,false,true,"Tarifa");
		 FieldAdd("main","Estado","DM_ESTADO",true,false,"A");

		// The grid has to be added before the columns, because each column editor finds its parent
		// with EditorCollectionFindByName("Gr_Clientes"); renaming it means changing every lookup,
		// including the one in Command_Generic.
		EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Clientes",null,10,80
			,-1,-1
			,cCommon.getLanguageString("Lista de Proveedores")
			,GetDataSourceFindById("main")
			,true,"",0);

		 // Each column passes the grid as parent, then three numbers, a localized caption, the
		 // bound field from "main" and a domain name.
		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,170,70
			, cCommon.getLanguageString("C\u00f3digo")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Codigo")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,225
			, cCommon.getLanguageString("Nombre")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Nombre")
			, "DM_NOMBRE_60",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Direccion",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("Direcci\u00f3n")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Direccion")
			, "DM_NOMBRE_60",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Poblacion",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("Poblaci\u00f3n")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion")
			, "DM_NOMBRE_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CPostal",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("C.Postal")
			,GetDataSourceFindById("main").FieldCollectionFindByName("CPostal")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Provincia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("Provincia")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Provincia")
			, "DM_NOMBRE_60",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Telefono",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("Tel\u00e9fono")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Telefono")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_NIF",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("NIF")
			,GetDataSourceFindById("main").FieldCollectionFindByName("NIF")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_EMAIL",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,100
			, cCommon.getLanguageString("e-mail")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Email")
			, "DM_NOMBRE_60",0);

		 // The editor names Ed_Tipo and Ed_Balanza differ from their bound fields, so code that
		 // looks them up must use these names.
		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,80
			, cCommon.getLanguageString("Descuento")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Descuento")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Balanza",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,80
			, cCommon.getLanguageString("Tarifa")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Tarifa")
			, "DM_CODIGO_20",0);

		 EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Estado",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
			,50,210,80
			, cCommon.getLanguageString("Estado")
			,GetDataSourceFindById("main").FieldCollectionFindByName("Estado")
			, "DM_ESTADO",0);
		 
	}

	@Override
	public void CreateDataConnection()
	{
		 // SELECT * returns every column, so each field declared in CreateFields is matched by
		 // name against tm_Proveedores; rows come sorted by Nombre.
		 QueryAdd("main",
		 "SELECT * FROM tm_Proveedores order by Nombre","main");
		 
	}
	
	/**
	 * Left empty: this screen adds no toolbar items of its own.
	 */
	@Override
	public void CreateToolBar()
	{
			
	}

	/**
	 * Sets up a print job that lists only supplier code and name, whatever columns the grid shows.
	 */
	public void Command_Generic(pEnum.PrintAction command)
	{
		// The grid is reached through two unwrapping steps; both casts fail if "Gr_Clientes" is
		// not a grid editor.
		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();		
		
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
		IL.mDataSource = GetDataSourceFindById("main");
		// Each supplier prints on a single line.
		IL.mPrint2Lines = false;

		// Codigo gets width 10, while Nombre passes -1.
		IL.AddPrintField("Codigo", "Codigo", 10, false, 1);
		IL.AddPrintField("Nombre", "Nombre", -1, false, 1);
		
		// The report title uses the same string resource as the page caption, with an empty second
		// text.
		aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Proveedores), "", IL);
		
	}
	
	/**
	 * No actions, filter bar or footer bar are defined for this list.
	 */
	@Override
	public void CreateActions()
	{		
	}
	
	@Override
	public void CreateFilterBar()
	{
    }
	
	@Override
	public void CreateFooterBar()
	{
	}

}
