/*
 * Shows the customer table as a grid page inside a report screen and prints it. The constructor
 * inflates the page layout into the given container, registers Codigo as the key, and wires the
 * help texts and the host activity. CreateFields declares the fields of data source "main" and the
 * grid editors bound to them, and CreateDataConnection fills "main" with every customer row.
 * Command_Generic hands the grid and a two-column print layout to aListadoFramework. TMP holds the
 * container from InstantiatePage until Close empties it.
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

public class aListadoClientes extends gsGenericData {
	
    // Cosas de la presentación...
    private LinearLayout TMP = null;

    /**
     * Order matters here: every field must be added before an EditorAdd looks it up by name, and
     * the grid editor must exist before its columns look it up as their parent.
     */
    @Override
    public void CreateFields() {
    	
    	FieldAdd("main","Codigo", "DM_CODIGO_20" ,true, false,true);
    	FieldAdd("main","Nombre", "DM_NOMBRE_60" ,true, false);
    	FieldAdd("main","Direccion", "DM_NOMBRE_60" ,true, false);
    	FieldAdd("main","Poblacion", "DM_NOMBRE_60" ,false, false);
    	FieldAdd("main","CPostal", "DM_CODIGO_20" ,true, false,"N");
    	FieldAdd("main","Provincia", "DM_NOMBRE_60" ,true, false,"1");
    	FieldAdd("main","Telefono", "DM_CODIGO_20" ,true, false);
    	FieldAdd("main","NIF", "DM_CODIGO_20" ,false, false);
    	FieldAdd("main","Email", "DM_NOMBRE_60" ,true, false);
    	
    	//Campos UnBound
     	FieldAdd("main","Unbound_Nombre_Descuento", "DM_DESCUENTOS" ,true, false,true,"Descuento");
     	// Unbound fields name the column they go with (Descuento, Tarifa) in their last argument;
     	// the grid shows these instead of the raw values.
     	FieldAdd("main","Unbound_Nombre_Tarifa", "DM_TARIFAS" ,false, false,true,"Tarifa");
     	
     	FieldAdd("main","Estado", "DM_ESTADO" ,true, false,"A");

        // Rejilla y sus columnas
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, 10, 80, -1, -1, cCommon.getLanguageString("Lista de Clientes"), this.GetDataSourceFindById("main"), true, "", 0);
        // Each column finds Gr_Clientes by name as its parent, so the grid editor added just above
        // must come first.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 225, cCommon.getLanguageString("Nombre"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Direcci\u00f3n"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Poblaci\u00f3n"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"), "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("C.Postal"), this.GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Provincia"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("Tel\u00e9fono"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("NIF"), this.GetDataSourceFindById("main").FieldCollectionFindByName("NIF"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_EMAIL", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 100, cCommon.getLanguageString("e-mail"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Email"), "DM_NOMBRE_60", 0);
        // Ed_Tipo and Ed_Balanza carry the Descuento and Tarifa captions and bind to the unbound
        // name fields, not to the raw columns.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Descuento"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Descuento"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Balanza", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Tarifa"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Tarifa"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("Estado"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

    }
	
	
	/**
	 * theParent is cast to LinearLayout in InstantiatePage, so it must be one or a
	 * ClassCastException is thrown.
	 */
	public aListadoClientes(Object theParent, Context theContext, cSiodroidActivity form) {
    	
		super(null);
		
		// Must be set before InstantiatePage, which reads context to get the LayoutInflater.
		this.context = theContext;
		
        // Codigo is the key column for the rows of this list.
        this.Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string.Lista_de_Clientes);
        
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		// Help is set twice: by resource id here and by caption name and help section below.
		form.setHelpCaption(R.string.Ayuda___Lista_de_Clientes);
		form.setHelpMessage(R.string.HELPLISTACLIENTES);

        form.setSHelpCaption("Ayuda___Lista_de_Clientes");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportClientes));
		
        pEnum.pageLayout templayout = this.PageLayout;
        // Forces a single-page layout for this list.
        this.PageLayout = pEnum.pageLayout.Single;
		
		this.ActivityMenu = form.ActivityMenu;
    	// ActivityForm must be a pInformesLauncher, since the next line casts it and sets its
    	// print_showticketprinter flag to true.
    	this.ActivityForm = form;
		
    	((pInformesLauncher)this.ActivityForm).print_showticketprinter=true;

	}
    
    public void InstantiatePage(LinearLayout root, int idcaption) {

       // With root non-null, inflate adds the assistpage layout as a child of root and returns
       // root itself, not the new page.
       TMP = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

       this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

       ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
       ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

       // The card caption uses the same translated string as the page heading.
       this.setCardCaption(cCommon.getLanguageString(idcaption));

    }
    
    
    @Override
    public void Close() {
    	
    	// Base cleanup runs first; the null check makes a second Close, or one after a failed
    	// InstantiatePage, do nothing here.
    	super.Close();
        
        if (TMP != null) {
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
        	TMP = null;
        }

	}


    @Override
    public void CreateDataConnection() {

        // Reads every column and every row of tm_Clientes, with no filter, sorted by Nombre, into
        // data source "main".
        QueryAdd("main", "SELECT * FROM tm_Clientes "+
        				"order by Nombre", "main");

    }

    /**
     * Empty overrides: this page adds no toolbar, actions, footer or filter bar.
     */
    @Override
    public void CreateToolBar() {
    	
    }
    
    // Metodo de impresion de botones
 	public void Command_Generic(pEnum.PrintAction command) {
 		
 		// Both casts rely on the Gr_Clientes grid editor created in CreateFields.
 		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference();
 		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
 		
  		  		
 		// Print layout reads rows from "main" on one line each, with Codigo passed width 10 and
 		// Nombre passed -1.
 		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();
 		IL.mDataSource = this.GetDataSourceFindById("main");
 		IL.mPrint2Lines=false;
 		
 		IL.AddPrintField("Codigo", "Codigo", 10, false, 1);
 		IL.AddPrintField("Nombre", "Nombre", -1, false, 1);
 		
 		// command picks the print action; the report title is the same string resource as the page
 		// caption.
 		aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Clientes), "",IL);

   		
 	}
    
    @Override
    public void CreateActions() {
    }
 
    
    @Override
    public void CreateFooterBar() {
    	
    }


    @Override
    public void CreateFilterBar() {
    	
    	
    }

}
