/*
 * Shows the article table as a grid page inside a report screen and prints it. The constructor
 * inflates the page layout into the given container, registers Codigo as the key, and wires the
 * help texts and the host activity. CreateFields declares the fields of data source "main" and the
 * grid editors bound to them, and CreateDataConnection supplies the query that fills "main".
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

public class aListadoArticulos extends gsGenericData {
	
    // Cosas de la presentación...
    private LinearLayout TMP = null;

    /**
     * Order matters here: every field must be added before an EditorAdd looks it up by name, and
     * the grid editor must exist before its columns look it up as their parent.
     */
    @Override
    public void CreateFields() {
    	
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false,true).setFieldDomainNext("NEXT_ARTICULO");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        FieldAdd("main", "Familia", "DM_CODIGO_20", true, false);
        FieldAdd("main", "CodBarras", "DM_CODIGO_20", false, false);
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "PrecioLibre", "DM_ESTADO", true, false, "N");
        FieldAdd("main", "Tipo", "DM_TIPO_ARTICULO", true, false, "1");
        FieldAdd("main", "Orden", "DM_ORDEN_ARTICULOS", true, false);
        FieldAdd("main", "Imagen", "DM_IMAGEN", false, false, "noimage.png");
        FieldAdd("main", "IVA", "DM_IMPUESTOS", true, false );
    	FieldAdd("main","HasChildren", "DM_NOMBRE_20", true, false );
    	//Campos UnBound
     	FieldAdd("main","Unbound_Nombre_Familia", "DM_NOMBREFAMILIAS" ,false, false,true,"Familia");
     	FieldAdd("main","Unbound_Nombre_Impuestos", "DM_IMPUESTOS" ,false, false,true,"IVA");
     	FieldAdd("main","Balanza", "DM_BALANZA_ARTICULO",true, false,"N");

        // Rejilla y sus columnas
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 10, 80, -1, -1, cCommon.getLanguageString("Lista de Art\u00edculos"), this.GetDataSourceFindById("main"), true, "", 0);
        // Each column finds Gr_Articulos by name as its parent, so the grid editor added just
        // above must come first.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 225, cCommon.getLanguageString("Nombre"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        // This column binds to Unbound_Nombre_Familia rather than Familia; the Impuestos column
        // below does the same with Unbound_Nombre_Impuestos.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Familia"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Barras", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Cod. Barra"), this.GetDataSourceFindById("main").FieldCollectionFindByName("CodBarras"), "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_IVA", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Impuestos"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuestos"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Tipo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Balanza", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Balanza"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Balanza"), "DM_BALANZA_ARTICULO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString("Estado"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

    }
	
	
    /**
     * theParent is cast to LinearLayout in InstantiatePage, so it must be one or a
     * ClassCastException is thrown.
     */
    public aListadoArticulos(Object theParent, Context theContext, cSiodroidActivity form) {
    	
    	super(null);
    	
    	// Must be set before InstantiatePage, which reads context to get the LayoutInflater.
    	this.context = theContext;

        // Codigo is the key column for the rows of this list.
        this.Claves.add("Codigo");

        InstantiatePage((LinearLayout)theParent, R.string.Lista_de_Articulos);
        
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		// Help is set twice: by resource id here and by caption name and help section below.
		form.setHelpCaption(R.string.Ayuda___Lista_de_Articulos);
		form.setHelpMessage(R.string.HELPLISTAARTICULOS);

        form.setSHelpCaption("Ayuda___Lista_de_Articulos");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportArticulos));
	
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

        // Lists only rows whose PerteneceA is null or empty, sorted by Nombre, into data source
        // "main".
        QueryAdd("main", "SELECT Codigo, Nombre, Familia, CodBarras, Estado, IVA, Tipo, Balanza FROM tm_Articulos " +
        				"where (PerteneceA is null or PerteneceA = '') " + 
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
 		
 		// Both casts rely on the Gr_Articulos grid editor created in CreateFields.
 		gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").getComponentReference();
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
 		aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) this.ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Articulos), "",IL);

   		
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
