/*
 * Builds an Android screen for maintaining packs (table t0_Packs) and each pack's values
 * (t0_PacksValores). Two data sources, "main" and "valores", are linked by a subscriptor that maps
 * the pack's Codigo onto the value's Codigo_Pack. Two views show them: "main" uses two button
 * grids, and "grid" swaps the values grid for a table with inline edits; a ChangeView button in
 * each view switches to the other. Insert and Edit actions go through ODAEL_MODULE, which opens
 * one of the two inner card classes on the screen's shared data sources. Before-delete listeners
 * can cancel a deletion and show an alert instead.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;

public class aPacks extends gsGenericData {
	
	/**
	 * context must be assigned before InstantiatePage, which asks it for the layout inflater.
	 * theParent is cast to LinearLayout, so any other parent type throws ClassCastException. Help
	 * is set twice on the form: once by resource id and once as a caption string plus a section
	 * from cHelpWrapper.
	 */
	public aPacks(Object theParent, Context theContext, cSiodroidActivity form) {
        super(null);
        context = theContext;
        Claves.add("Codigo");
        InstantiatePage((LinearLayout)theParent, R.string.Packs);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        
        form.setHelpCaption(R.string.Ayuda___Gestion_de_Tipos_de_Pack);
        form.setHelpMessage(R.string.HELPPACKS);
        
        form.setSHelpCaption("Ayuda___Gestion_de_Tipos_de_Pack");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Packs));
        
        AddLayer(Boolean.valueOf(true), 250, Boolean.valueOf(false));
        AddLayer(Boolean.valueOf(true), -1, Boolean.valueOf(false));
        
        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;
        
        // The form's menu is copied and the form kept, so this screen works with the same menu
        // object as its activity.
        ActivityMenu = form.ActivityMenu;
        
        ActivityForm = form;
        
        // Instance field initializers run after super(null) returns and before the rest of this
        // body, so ODAEL_MODULE is already assigned here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }
	
	/**
	 * Kept only so Close can empty it; null after the first Close.
	 */
	private LinearLayout TMP;
	
	/**
	 * LayoutInflater.inflate(resource, root) with a non-null root attaches the inflated layout to
	 * root and returns root itself. TMP is therefore the parent LinearLayout, and the caption and
	 * body are found by id anywhere inside it. The same localized caption is used for the page
	 * title and the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);	
		
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	/**
	 * Runs the base Close first, then empties TMP. Nulling TMP makes a second Close skip the view
	 * removal.
	 */
	@Override
    public void Close()
    {
		super.Close();
		
		if (TMP != null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			
			TMP = null;
		}
    }
	
	/**
	 * Declares fields for both data sources and the editors of both views. Editors for packs pass
	 * 0 as their last argument and editors for values pass 1; CreateToolBar uses the same 0 and 1
	 * for the matching toolbars.
	 */
	@Override
    public void CreateFields() {

        FieldAdd("main", "Codigo", "DM_CODIGO_20", Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true)).setFieldDomainNext("NEXT_PACK");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", Boolean.valueOf(true), Boolean.valueOf(false));
        
        
        // Packs grid in the "main" view: a one-pick button list showing Nombre and keyed by
        // Codigo, at 50,130, with -1 for width and height.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), GetDataSourceFindById("main"), Boolean.valueOf(true), "", 0);
        
        gsEditor jADZonas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Propiedades");
        jADZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADZonas.setGridItemsType("Imageless");
        jADZonas.setGridCellsCanDecreaseSize(false);
        jADZonas.setGridCellsCanIncreaseSize(false);

        jADZonas.setGridCols(1);
        jADZonas.setGridColsLow(2);
        jADZonas.setGridRows(10);
        jADZonas.setGridItemsWidth(100);
        jADZonas.setGridItemsHeight(40);
        
        // Only one pack can be selected here. The "grid" view's copy of this editor uses
        // SelectionONEPLUS instead.
        jADZonas.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        jADZonas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADZonas.setFieldImage(null);
        jADZonas.setFieldOrder(null);
        jADZonas.setFieldSelected(null);
        jADZonas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADZonas.setGridCanChangeValues(false);

        
        // The value's own Codigo gets a different next-domain name than the pack's Codigo.
        FieldAdd("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PACKS_VALOR");
        
        // Codigo_Pack is the destination of the subscriptor field map in CreateDataConnection,
        // which ties each value to a pack.
        FieldAdd("valores", "Codigo_Pack", "DM_PACKS", Boolean.valueOf(true), Boolean.valueOf(false));
        
        FieldAdd("valores", "Nombre", "DM_NOMBRE_60", Boolean.valueOf(true), Boolean.valueOf(false));

        FieldAdd("valores", "Orden", "DM_NUMERIC_0DEC", true, false);

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), Boolean.valueOf(false), "", 1);
        // Values grid at 300,130, beside the packs grid at x=50, in the same "main" view.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), Boolean.valueOf(true), "", 1);

        gsEditor jADPuestos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Valores");
        jADPuestos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADPuestos.setGridItemsType("Articulo");
        jADPuestos.setGridCellsCanDecreaseSize(true);
        jADPuestos.setGridCellsCanIncreaseSize(true);
        jADPuestos.setGridCols(6);
        jADPuestos.setGridColsLow(3);
        jADPuestos.setGridRows(4);
        
        jADPuestos.setGridRows(5);
        jADPuestos.setGridItemsWidth(75);
        jADPuestos.setGridItemsHeight(75);
        
        jADPuestos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        jADPuestos.setFieldCodigo(GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"));
        jADPuestos.setFieldImage(null);
        jADPuestos.setFieldOrder(null);
        jADPuestos.setFieldSelected(null);
        jADPuestos.setFieldTexto(GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"));
        jADPuestos.setGridCanChangeValues(false);

        // The looked-up action is the one CreateActions registers as "ButtonGrid" under data
        // action "main"; it changes the view to "grid".
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
        
        
        // Same geometry and fields as the "main" view's packs grid, so switching views keeps the
        // packs list in place.
        EditorAdd("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Packs), GetDataSourceFindById("main"), Boolean.valueOf(true), "", 0);

        gsEditor jADZonasGrid = GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Propiedades");
        jADZonasGrid.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        jADZonasGrid.setGridItemsType("Imageless");
        jADZonasGrid.setGridCellsCanDecreaseSize(false);
        jADZonasGrid.setGridCellsCanIncreaseSize(false);
        jADZonasGrid.setGridCols(1);
        jADZonasGrid.setGridColsLow(2);
        jADZonasGrid.setGridRows(10);
        jADZonasGrid.setGridItemsWidth(100);
        jADZonasGrid.setGridItemsHeight(40);
        jADZonasGrid.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        jADZonasGrid.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADZonasGrid.setFieldImage(null);
        jADZonasGrid.setFieldOrder(null);
        jADZonasGrid.setFieldSelected(null);
        jADZonasGrid.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        jADZonasGrid.setGridCanChangeValues(false);

        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), Boolean.valueOf(false), "", 1);
        // In this view the values appear in a plain Grid editor rather than a button grid.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), GetDataSourceFindById("valores"), Boolean.valueOf(true), "", 1);
        
        // Ed_Codigo and Ed_Nombre take Gr_Valores as their parent editor. Both are at x=50, at y
        // 170 and 210, with widths 70 and 315.
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);

        // This is the reverse of the button in the "main" view: ButtonGridView changes the view
        // back to "main".
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
    }

    @Override
    public void CreateFooterBar() {
    }


    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateDataConnection() {

        // Both queries sort by Nombre. The values query also names "main" and passes an extra true
        // flag, unlike the packs query.
        QueryAdd("main", "SELECT * FROM t0_Packs order by Nombre", "main");

        QueryAdd("valores", "SELECT * FROM t0_PacksValores order by Nombre", "main", true);

        // The subscriptor targets "valores" and takes "main" as its source. AttachBinding
        // activates the Codigo to Codigo_Pack mapping between them.
        gsSubscriptor scriptor = new gsSubscriptor();
        scriptor.setSubscriptorName("name");
        scriptor.setSubscriptorDestination(GetDataSourceFindById("valores"));

        gsSubscriptorSource ssource = scriptor.AddSource("propiedad", GetDataSourceFindById("main"));
        ssource.AddFieldMap("Codigo", "Codigo_Pack");
        ssource.AttachBinding();
        
        // Each delete hook returns false to block the row's deletion.
        GetDataSourceFindById("main").addOnBeforeDelete(aPacks_OnBeforeDelete);
        GetDataSourceFindById("valores").addOnBeforeDelete(aPacksValores_OnBeforeDelete);
    }

    @Override
    public void CreateActions() {
        // Creates one default action set per view and data source. These four names must match the
        // lookups below and the toolbars in CreateToolBar.
        CreateDefaultActions("mainpropiedades", "main");
        CreateDefaultActions("mainvalores", "valores");

        CreateDefaultActions("gridpropiedades", "main");
        CreateDefaultActions("gridvalores", "valores");

        // The two ChangeView actions point at each other's view, so each view's button switches to
        // the other.
        ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");

        ActionAdd("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

        // Only the Insert captions are changed: "Pack" for the packs sets and "Valor" for the
        // values sets, in both views.
        GetDataActionFindById("mainpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));
        GetDataActionFindById("gridpropiedades").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Pack));

        GetDataActionFindById("mainvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));
        GetDataActionFindById("gridvalores").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Valor));

    }

    @Override
    public void CreateToolBar() {

        // Each toolbar reuses the action set of the same name. Its data source and 0 or 1 match
        // the editors of that data source, and the last argument names the view.
        CreateDefaultToolBar("mainpropiedades", "main", "mainpropiedades", 0, "main");
        CreateDefaultToolBar("mainvalores", "valores", "mainvalores", 1, "main");
        CreateDefaultToolBar("gridpropiedades", "main", "gridpropiedades", 0, "grid");

        CreateDefaultToolBar("gridvalores", "valores", "gridvalores", 1, "grid");
    }


    /**
     * Card for inserting or editing one t0_Packs row through Codigo and Nombre edits, on a 620 by
     * 350 card. It declares no queries or actions; ODAEL_MODULE gives it the outer screen's data
     * sources.
     */
    public class aPacks_Card extends gsGenericData {
        
    	public aPacks_Card(Object theParent, Context theContext){
            super(null);
            this.DataTable = "t0_Packs";
            Claves.add("Codigo");
            context = theContext;
            setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(350);
            this.setCardWidth(620);
        }

        public void CreateFields() {


            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        }


        @Override
        public void CreateFooterBar() {

        }

        public void CreateFilterBar() {
        }

        public void CreateActions() {
        }

        public void CreateToolBar() {
        }

        public void CreateDataConnection() {
        }
    }

    /**
     * Card for one t0_PacksValores row. Its key is the pair Codigo and Codigo_Pack, so the same
     * Codigo can appear under different packs. OperationID is set to "valores" both before and
     * after the other settings.
     */
    public class aPacksValores_Card extends gsGenericData {
        public aPacksValores_Card(Object theParent, Context theContext) {
            super(null);
            this.DataTable = "t0_PacksValores";
            OperationID = "valores";
            Claves.add("Codigo");
            Claves.add("Codigo_Pack");
            context = theContext;
            setWindowParent(theParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(420);
            this.setCardWidth(520);
            OperationID = "valores";
        }

        public void CreateFields() {
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("valores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // The owning pack is chosen with a combo box on the DM_PACKS domain, not typed in.
            EditorAdd("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.Pack), GetDataSourceFindById("valores").FieldCollectionFindByName("Codigo_Pack"), "DM_PACKS", 0);

            EditorAdd("valores", pEnum.EditorKindEnum.Edit, "Ed_Orden", null, 20, 240 , 350, 65, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("valores").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);

            
        }

        public void CreateActions() {
        }

        public void CreateToolBar() {
        }

        public void CreateDataConnection() {
        }

        @Override
        public void CreateFilterBar() {
        	
        }

		@Override
		public void CreateFooterBar() {
			
		}
    }

    
	/**
	 * Refuses to delete a pack in two cases. First, if the "valores" cursor holds any rows, an
	 * alert asks for the values to be deleted first. Otherwise cQuestions.CanDeletePack is asked
	 * about the pack's Codigo. For example, a pack whose three values are loaded gives a count of
	 * 3, shows the alert and returns false without calling CanDeletePack.
	 */
	gsGenericDataSource.OnBeforeDelete aPacks_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			Boolean b;
			
			// This counts whatever rows the "valores" data source currently holds, not a fresh
			// query by code.
			if (GetDataSourceFindById("valores").GetCursor().getCursor().getCount() > 0)
			{
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
    		    TheMensaje.setKind(pEnum.MensajeKind.Alert);
    		    TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_tipo_de_pack_que_tiene_valores__Elimine_primero_los_valores_));
    		    TheMensaje.setExtendedInfo("");
    		    TheMensaje.Run();
				
    		    b = false;
			}
			else
			{
				// The holder starts empty; its value is the text the alert shows when the check
				// returns false.
				cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
				boolean puedo = cQuestions.CanDeletePack(values.getAsString("Codigo"), null, mensaje);
				
				if(!puedo)
				{
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	    		    TheMensaje.setKind(pEnum.MensajeKind.Alert);
	    		    TheMensaje.setMessage(mensaje.value);
	    		    TheMensaje.setExtendedInfo("");
	    		    TheMensaje.Run();
	    		    
	    		    b = false;
				}
				else
				{
					b = true;
				}
			}
			
			return b;
		}
    	
    };
    
	/**
	 * Asks cQuestions.CanDeletePackValores with both parts of the value's key, the pack code and
	 * the value code. If the check refuses, it shows the returned message in an alert and cancels
	 * the delete.
	 */
	gsGenericDataSource.OnBeforeDelete aPacksValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			
			
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);
			boolean puedo = cQuestions.CanDeletePackValores(values.getAsString("Codigo_Pack"), 
					values.getAsString("Codigo"), null, mensaje);
			
			Boolean b;
			
			if(!puedo)
			{
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	    		TheMensaje.setKind(pEnum.MensajeKind.Alert);
	    		TheMensaje.setMessage(mensaje.value);
	    		TheMensaje.setExtendedInfo("");
	    		TheMensaje.Run();
	    		
	    		b = false;
			}
			else
			{
				b = true;
			}
			
			return b;
		}
    	
    };
    /**
     * Handles only Insert and Edit, choosing a card by the action's data source id: "main" opens a
     * pack card and "valores" opens a value card. It returns true when a card was opened, and
     * false for any other data source id or action kind.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
    	@Override
        public Boolean OnDataActionExecute(gsAction action) {
            Boolean b;
            switch(action.getAction())
            {
            case Insert:
            	
	        	if (pBasics.isEquals(action.getDataSourceId(), "main"))
	        	{
	        		// A new card is built for every action and is not kept by this screen. Insert
	        		// and Edit differ only in caption and CardKind.
	        		aPacks_Card cI_I = new aPacks_Card(getWindowParent(), context);
		            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Tipo_de_Pack));
		            cI_I.setCardKind(pEnum.CardKind.Insert);
		            cI_I.setCardParent(getWindowParent());
		            
		            // The card's CreateDataConnection is empty, so these shared sources are the
		            // only ones its field lookups by data source id can find. They are set before
		            // CreateLayout.
		            cI_I.setDataSources(getDataSources());
		
		            cI_I.CreateLayout("main");
		            b = true;
	        	}
	        	else if (pBasics.isEquals(action.getDataSourceId(), "valores"))
	        	{
		            aPacksValores_Card cI_I = new aPacksValores_Card(getWindowParent(), context);
		            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
		            cI_I.setCardKind(pEnum.CardKind.Insert);
		            cI_I.setCardParent(getWindowParent());
		            
		            cI_I.setDataSources(getDataSources());
		
		            // The view id passed to CreateLayout matches the one the card's editors were
		            // declared under, here "valores".
		            cI_I.CreateLayout("valores");
		            b = true;
	        	}
	        	else
	        	{
	        		b = false;
	        	}
            	break;
            case Edit:
            	if (pBasics.isEquals(action.getDataSourceId(), "main"))
	        	{
	        		aPacks_Card cI_A = new aPacks_Card(getWindowParent(), context);
		            cI_A.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Tipo_de_Pack_existente));
		            cI_A.setCardKind(pEnum.CardKind.Edit);
		            cI_A.setCardParent(getWindowParent());
		            
		            cI_A.setDataSources(getDataSources());

		            cI_A.CreateLayout("main");
		            b = true;
	        	}
	        	else if (pBasics.isEquals(action.getDataSourceId(), "valores"))
	        	{
		            aPacksValores_Card cI_A = new aPacksValores_Card(getWindowParent(), context);
		            cI_A.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
		            cI_A.setCardKind(pEnum.CardKind.Edit);
		            cI_A.setCardParent(getWindowParent());
		
		            cI_A.setDataSources(getDataSources());
		
		            cI_A.CreateLayout("valores");
		            b = true;
	        	}
	            else
	        	{
	        		b = false;
	        	}
                break;
                
            default : 
        		b = false;
        		break;
            }
            
            return b;
        }
    };
}
