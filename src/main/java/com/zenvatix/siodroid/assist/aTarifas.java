/*
 * Manages tariffs (tm_Tarifas) and their per-article prices (tm_TarifasArticulos) on an assistant
 * page. The page inflates its layout, seeds default rows through the static CreateTarifas, and
 * declares three data sources; a subscriptor links the article rows to the current tariff. Toolbar
 * actions reach ODAEL_MODULE, which opens one of four inner card classes: insert or edit a tariff,
 * copy prices from another tariff, raise prices by a percentage for chosen families, or move zones
 * and customers to another tariff. Insert and delete hooks on the main data source keep the
 * article rows in step. CanClose refuses to close until EsCorrecto finds both required tariff
 * types.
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
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.common.pEnum.CardKind;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.common.pEnum.gsGenericDataKindEnum;
import com.zenvatix.siobase.common.pEnum.gsGridOrderModeEnum;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pQuestion.DialogResult;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnAfterInsert;
import com.zenvatix.siobase.data.database.gsGenericDataSource.OnBeforeDelete;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction.OnDataActionExecuteListener;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cQuestions.Holder;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aTarifas extends gsGenericData {
	
	/**
	 * Holds the result of inflating R.layout.assistpage into the parent. Android's inflate with a
	 * non-null root attaches the layout and returns that root, so this is the parent layout
	 * itself, which Close later empties.
	 */
	private LinearLayout TMP;
	
    public aTarifas(Object theParent, Context theContext, cSiodroidActivity form) {
    	super(null);

        context = theContext;

        // Codigo is the key column of the main table; the insert and delete hooks read the same
        // name from the row's ContentValues.
        Claves.add("Codigo");

            // Builds the page shell and caption from the Gestion_de_Tarifas string. The cast
            // throws ClassCastException if theParent is not a LinearLayout.
            InstantiatePage((LinearLayout) theParent, R.string.Gestion_de_Tarifas);
            gsGenericDataKind = gsGenericDataKindEnum.Grid;

            // Two help paths are filled. Resource ids go through setHelpCaption and
            // setHelpMessage, and string keys go through the S-prefixed setters, with the message
            // taken from the Prices section of cHelpWrapper.
            form.setHelpCaption(R.string.Ayuda___Gestion_de_Tarifas);
            form.setHelpMessage(R.string.HELPTARIFAS);
    		
            form.setSHelpCaption("Ayuda___Gestion_de_Tarifas");
            form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Prices));
    

            // Two layers are added, with 250 and -1 as their size argument. In CreateFields the
            // tariff list passes 0 as the last EditorAdd argument, and the article grid and its
            // columns pass 1.
            AddLayer(true, 250, false);
            AddLayer(true, -1, false);
            pageLayout layout = PageLayout; // By default
            PageLayout = pageLayout.Manual;
            
            
            
            ActivityMenu = form.ActivityMenu;
            ActivityForm = form;
        
	        // ODAEL_MODULE is already non-null here. Java runs instance field initializers right
	        // after super(null) returns and before the rest of this body, so this listener and
	        // both data source hooks exist by now.
	        setOnDataActionAlternative(ODAEL_MODULE);
	        
            // CreateTarifas is static and opens its own data source, so it does not depend on this
            // page's data sources. It adds rows only when no tariff with Estado 'A' exists.
            CreateTarifas();
    }
    
    /**
     * Inflates the shared assist page layout into root and points viewRoot at its body container.
     * The caption text, bold typeface and card caption all come from the same localized string id.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) 
    { 

        // With a non-null root, LayoutInflater.inflate attaches the layout to root and returns
        // root, so TMP references root rather than the inflated child.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        
        setCardCaption(cCommon.getLanguageString(idcaption));
    }
    
    /**
     * Runs the base close first, then empties the layout held in TMP and drops the reference.
     */
    @Override
    public void Close(){
    	super.Close();
    	
        // TMP is the parent passed to the constructor, so this removes every child of that parent,
        // not only the views added here. Setting it to null makes a repeated Close skip this
        // block.
        if (TMP!=null){
        	TMP.removeAllViews();
        	TMP.removeAllViewsInLayout();
        	TMP=null;
        }    	
    }
    
    /**
     * Dispatches toolbar actions by kind. Insert and Edit on the "main" data source open an
     * aTarifas_Card, and Custom actions are matched by their code. res stays false for any
     * combination not handled here, including Insert or Edit on another data source.
     */
    public OnDataActionExecuteListener ODAEL_MODULE = new OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			Boolean res=false;
			
			switch (action.getAction()) {
			case Insert:{
				if (pBasics.isEquals(action.getDataSourceId(), "main")){
                    // Under the SIODROIDONE license a new tariff is refused once
                    // cCommon.is3SalesTarifasCreated reports true. The action still counts as
                    // handled, so res is true and no card opens.
                    if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDONE && cCommon.is3SalesTarifasCreated()){
                        gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.SIODROIDONE_3TARIFAS), "", context);
                        res=true;
                    }else{
	                    aTarifas_Card cIF_I = null;
	                    
	                    // Each card gets this page's window parent and the list from
	                    // getDataSources(), then CreateLayout("main") builds it against the "main"
	                    // data source.
	                    cIF_I = new aTarifas_Card(getWindowParent(), context);
	                    cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Tarifa)); 
	                    
	                    cIF_I.setCardKind(CardKind.Insert);
	                    
	                    cIF_I.setCardParent(getWindowParent());
	                    
	                    cIF_I.setDataSources(getDataSources());
	                    // Only the Insert and Edit cards receive the page's DataSubscriptors list,
	                    // which holds the "articulos" source added in CreateDataConnection; the
	                    // Duplicate, Cambiar and Incrementa cards are not given it.
	                    cIF_I.DataSubscriptors=DataSubscriptors;
	                    
	                    cIF_I.CreateLayout("main");
	                    res=true;
                    }
				}
				
				break;
			}
			case Edit:{
				if (pBasics.isEquals(action.getDataSourceId(), "main")){
					aTarifas_Card cIF_I = null;
                    
                    cIF_I = new aTarifas_Card(getWindowParent(), context);
                    cIF_I.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Tarifa_existente)); 
                    
                    cIF_I.setCardKind(CardKind.Edit);
                    
                    cIF_I.setCardParent(getWindowParent());
                    
                    cIF_I.setDataSources(getDataSources());
                    cIF_I.DataSubscriptors=DataSubscriptors;

                    // SIODROIDONE licenses open the edit card with candeleterecord set to false,
                    // in line with CreateActions, which registers only Insert and Edit for that
                    // license.
                    if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDONE){
                        cIF_I.candeleterecord = false;
                    }
                    
                    cIF_I.CreateLayout("main");
                    res=true;
				}
				
				break;
			}
			// The codes compared below must match the third argument of the ActionAdd calls in
			// CreateActions (Duplicar, Completa, Inc., Cambiar). If one side is renamed, that
			// button falls through without being handled.
			case Custom:{
				if (pBasics.isEquals(action.getCodigo(),"Duplicar")){
					
                    // Verificar que no tiene una tarifa seleccionada
                    if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
                    	
                    	// A cursor position below zero means no row of "main" is current, as with
                    	// an empty tariff table. The alert is shown and the action still reports
                    	// as handled.
                    	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                        
                        res=true;
                    }else{
                    	aTarifas_CardDuplicate aIF_D = null;
	                    
	                    aIF_D = new aTarifas_CardDuplicate(getWindowParent(), context);
	                    aIF_D.setCardCaption(cCommon.getLanguageString(R.string.Duplicar_Tarifa_existente)); 
	                    
	                    // Unbound cards do their work in Method_Unbound_Ok. The Duplicate and
	                    // Incrementa cards read the selected tariff from the "main" data source
	                    // they were handed.
	                    aIF_D.setCardKind(CardKind.Unbound);
	                    aIF_D.setCardParent(getWindowParent());
	                    aIF_D.setDataSources(getDataSources());
	                    
	                    aIF_D.CreateLayout("main");
	                    
                        res=true;
                    }

				}else if (pBasics.isEquals(action.getCodigo(),"Completa")){
                    // Completa does its own selection check inside ExecCompleta, unlike the other
                    // custom codes, which check here before opening a card.
                    ExecCompleta();
                    res=true;
				}else if (pBasics.isEquals(action.getCodigo(),"Cambiar")){
                    if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
                    	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                        res=true;
                    }else{
                    	aTarifas_CardCambiar aIF_D = null;
	                    
	                    aIF_D = new aTarifas_CardCambiar(getWindowParent(), context);
	                    aIF_D.setCardCaption(cCommon.getLanguageString(R.string.Cambiar));
	                    
	                    aIF_D.setCardKind(CardKind.Unbound);
	                    aIF_D.setCardParent(getWindowParent());
	                    aIF_D.setDataSources(getDataSources());
	                    
	                    aIF_D.CreateLayout("main");
	                    
                        res=true;
                    }
				}else if (pBasics.isEquals(action.getCodigo(),"Inc.")){
                    // Verificar que no tiene una tarifa seleccionada
                    if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
                    	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
                        res=true;
                    }else{
                    	aTarifas_CardIncrementa aIF_D = null;
	                    
	                    aIF_D = new aTarifas_CardIncrementa(getWindowParent(), context);
	                    aIF_D.setCardCaption(cCommon.getLanguageString(R.string.Incrementar_Tarifa)); 
	                    
	                    aIF_D.setCardKind(CardKind.Unbound);
	                    aIF_D.setCardParent(getWindowParent());
	                    aIF_D.setDataSources(getDataSources());
	                    
	                    aIF_D.CreateLayout("main");
	                    
                        res=true;
                    }

				}
				
				break;
			}
			default:
				break;
			}
			
			return res;
		}
	};	
	
	/**
	 * Card for inserting or editing one tm_Tarifas row. The caller sets its kind and caption, and
	 * CreateFields binds six editors to fields that the page's CreateFields defines on "main".
	 */
	public class aTarifas_Card extends gsGenericData {        
        public aTarifas_Card(Object theParent, Context theContext) {
        	super(null);
        
        	// Sets the same table and Codigo key as the page's main data; the three other cards
        	// repeat this setup.
        	DataTable = "tm_Tarifas";
        	Claves.add("Codigo");
        	
            context = theContext;
            setWindowParent(theParent);
        
            gsGenericDataKind = gsGenericDataKindEnum.Grid;
        
            setHelpCaption("");
            setHelpMessage("");
        
            // Cards are sized 620 wide by 360 high. The editor positions in this card's
            // CreateFields, such as ImpuestoIncluido at x 310 with width 230, end within that
            // area.
            setCardHeight(360);
            setCardWidth(620);
            
        }
        

        @Override
        public void CreateActions() {

        }

        /**
         * The card declares no queries of its own; every field it binds comes from the data
         * sources set through setDataSources.
         */
        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {
        	
            // FieldCollectionFindByName looks up names defined for "main" in the page's
            // CreateFields, so a field renamed there must be renamed here too. ImpuestoTarifa is
            // shown under the Impuesto caption.
            EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", EditorKindEnum.Switch, "Ed_Visible", null, 220, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            // This caption goes through the String overload of getLanguageString and is built from
            // a literal rather than a resource id.
            EditorAdd("main", EditorKindEnum.Switch, "Ed_ImpuestoIncluido", null, 310, 86, 230, 65, cCommon.getLanguageString("¿Impuestos "+"incluidos"+"?"), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoIncluido"), "DM_TARIFA_IMPUESTO_INCLUIDO", 0);
            EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Tipo", null, 400, 140, 130, 65, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TARIFA", 0);
            EditorAdd("main", EditorKindEnum.ComboBox, "Ed_TipoIva", null, 400, 200, 130, 65, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("main").FieldCollectionFindByName("ImpuestoTarifa"), "DM_IMPUESTOS", 0);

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
        
        // -----------------
        // Variables 
        // -----------------
        public String WhereCondition;
    }    

	/**
	 * Copies article prices from a chosen reference tariff into the tariff selected on the page.
	 * The unbound combo supplies the reference code, Method_Unbound_Ok validates it, and
	 * ProcesaDuplicado writes the rows.
	 */
	public class aTarifas_CardDuplicate extends gsGenericData {        
        public aTarifas_CardDuplicate(Object theParent, Context theContext) {
        	super(null);
        
        	DataTable = "tm_Tarifas";
        	Claves.add("Codigo");
        	
            context = theContext;
            setWindowParent(theParent);
        
            gsGenericDataKind = gsGenericDataKindEnum.Grid;
        
            setHelpCaption("");
            setHelpMessage("");
        
            setCardHeight(360);
            setCardWidth(620);
            
        }
        

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {
        	
            // Ed_Referencia has no bound field, so Method_Unbound_Ok reads its value straight from
            // the editor with GetCurrentValue.
            EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 80, 160, 65, cCommon.getLanguageString(R.string.Tarifa_Referencia), null, "DM_TARIFAS", 0);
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
        
		
		/**
		 * An empty reference does nothing, not even a message. Otherwise one of three outcomes is
		 * reported: the reference is the selected tariff, ProcesaDuplicado returns false, or the
		 * copy succeeds. Only success reaches the base Method_Unbound_Ok.
		 */
		@Override
		protected void Method_Unbound_Ok(Object sender, gsEditor editor) {
			gsEditor JAD  = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
			String TarifaReferencia=(String) JAD.GetCurrentValue();
			
			if (pBasics.isNotNullAndEmpty(TarifaReferencia)){
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
                	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
				}else{
					// TarifaActual is the Codigo of the current row of "main", the tariff the
					// copied prices are written to.
					String TarifaActual=GetDataSourceFindById("main").GetCursor().getString("Codigo");
					if (pBasics.isEquals(TarifaActual,TarifaReferencia)){
	                	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_duplicar_una_tarifa_sobre_si_misma_), "", context);
					}else if (ProcesaDuplicado(TarifaActual,TarifaReferencia)==false){
						gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_duplicar_la_tarifa_), "", context);
					}else{
						gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_duplicado_correctamente_), "", context);
						super.Method_Unbound_Ok(sender, editor);
					}
				}
			}
		}
		
		/**
		 * Walks the tm_TarifasArticulos rows of the reference tariff. For each article it updates
		 * Importe in the current tariff when a row with the same Codigo_Articulo exists, and
		 * inserts one otherwise. Articles present only in the current tariff keep their prices.
		 * Example: reference A=5.0 and B=7.0, current A=3.0, gives current A=5.0 and a new B=7.0.
		 * Any exception makes it return false.
		 */
		protected boolean ProcesaDuplicado(String TarifaActual, String TarifaReferencia){
			boolean res;
			
			try{
				gsGenericDataSource DGT = GetDataSourceFindById("articulos");
				
				// Compruebo lo que tengo en la tarifa destino
				gsGenericDataSource ARTICULOSDESTINO = new gsGenericDataSource(null);
				ARTICULOSDESTINO.setConnectionId("main");
				ARTICULOSDESTINO.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+pBasics.Normalize(TarifaReferencia)+"'");
				ARTICULOSDESTINO.ActivateDataConnection(false);
				
				gsGenericDataSource ARTICULOSSOURCE = new gsGenericDataSource(null);
				ARTICULOSSOURCE.setConnectionId("main");
				ARTICULOSSOURCE.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+pBasics.Normalize(TarifaReferencia)+"'");
				ARTICULOSSOURCE.ActivateDataConnection(false);
				
				// moveToFirst followed by the isAfterLast test means an empty reference tariff
				// skips the loop and still returns true.
				pCursor ArticulosSource = ARTICULOSSOURCE.GetCursor();
				ArticulosSource.moveToFirst();
	            while(!ArticulosSource.getCursor().isAfterLast()){
	            	
	            	// The destination query is rebuilt for each article, with both codes passed
	            	// through pBasics.Normalize. RefreshCursor reruns it so getCount reflects that
	            	// single pair.
	            	ARTICULOSDESTINO.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+pBasics.Normalize(TarifaActual)+"' and Codigo_Articulo = '"+pBasics.Normalize(ArticulosSource.getString("Codigo_Articulo"))+"'");
	            	ARTICULOSDESTINO.RefreshCursor();
	            	
	            	if (ARTICULOSDESTINO.GetCursor().getCount()>0){
		                ContentValues CV = new ContentValues();
		                CV.put("Importe", ArticulosSource.getFloat("Importe"));
		                
	                	// The where clause uses the composite key Codigo_Tarifa plus
	                	// Codigo_Articulo, the same pair set as auto-edit keys for the article
	                	// grid.
	                	ARTICULOSDESTINO.Modify("tm_TarifasArticulos", CV, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{TarifaActual,ArticulosSource.getString("Codigo_Articulo")});
	            	}else{
	            		ContentValues CV = new ContentValues();
		                CV.put("Codigo_Tarifa", TarifaActual);
		                CV.put("Codigo_Articulo", ArticulosSource.getString("Codigo_Articulo"));
		                CV.put("Importe", ArticulosSource.getFloat("Importe"));
		            	ARTICULOSDESTINO.Insert("tm_TarifasArticulos", CV);
	            	}

	               	ArticulosSource.moveToNext();
	            }

	            // DGT is the page's "articulos" data source, which Gr_Articulos is bound to. It is
	            // refreshed once after all writes.
	            DGT.RefreshCursor();
            
	            // Both temporary data sources are closed and destroyed on the success path only;
	            // an exception goes straight to the catch block, which returns false.
	            ARTICULOSSOURCE.CloseDataConnection();
	            ARTICULOSSOURCE.Destroy();
	            
	            ARTICULOSDESTINO.CloseDataConnection();
	            ARTICULOSDESTINO.Destroy();
	            
	            res=true;
			}catch (Exception ex){
				res=false;
			}
			
			return res;
		}
        
        public String WhereCondition;
    }    
	
	/**
	 * Raises the Importe of the selected tariff's articles by a percentage, limited to articles
	 * whose family is ticked in the families button grid. Method_Unbound_Ok parses the percentage
	 * and ProcesaIncremento applies it.
	 */
	public class aTarifas_CardIncrementa extends gsGenericData {        
        /**
         * Kept from CreateFields so the grid settings are applied to the same editor that
         * ProcesaIncremento later looks up again by name.
         */
        gsEditor jADFamilias;
        
        public aTarifas_CardIncrementa(Object theParent, Context theContext) {
        	super(null);
        
        	DataTable = "tm_Tarifas";
        	Claves.add("Codigo");
        	
            context = theContext;
            setWindowParent(theParent);
        
            gsGenericDataKind = gsGenericDataKindEnum.Grid;
        
            setHelpCaption("");
            setHelpMessage("");
        
            setCardHeight(360);
            setCardWidth(620);
            
            // Unlike the other cards, this one sets PageLayout to Single_Not_Scroll.
            PageLayout = pageLayout.Single_Not_Scroll;
            
        }
        

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {
        	
        	EditorAdd("main", EditorKindEnum.Label, "Ed_Label", null, 320, 80, -1, -2, cCommon.getLanguageString(R.string.INFOINCREMENTARTARIFA), null, null, 0);
        	// Ed_Referencia in this card holds the percentage as text in the DM_PERCENT_2DEC
        	// domain.
        	EditorAdd("main", EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 140, 65, cCommon.getLanguageString(R.string.__Incremento), null, "DM_PERCENT_2DEC", 0);

            // The families grid reads the "familias" source defined on the page, reached through
            // the data sources handed over by setDataSources.
            EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 30, 220, -1, -1, cCommon.getLanguageString(R.string.Familias), GetDataSourceFindById("familias"), true, "", 0);
            
            jADFamilias = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
            
            jADFamilias.setGridOrderMode(gsGridOrderModeEnum.Text);
            // The grid shows six columns (two in the low setting) and eight rows of 220 by 46
            // cells, sorted by text, in Edit mode. ProcesaIncremento reads the ticked entries from
            // MultiSelectedValues.
            jADFamilias.setGridItemsType("Permission");
            jADFamilias.setGridCellsCanDecreaseSize(false);
            jADFamilias.setGridCellsCanIncreaseSize(false);
            jADFamilias.setGridCols(6);
            jADFamilias.setGridColsLow(2);
            jADFamilias.setGridRows(8);
            jADFamilias.setGridItemsWidth(220);
            jADFamilias.setGridItemsHeight(46);
            jADFamilias.setButtonsGridMode(ButtonsGridModeEnum.Edit);
            
            // With Codigo as the code field, the values ticked in the grid are family codes, and
            // ProcesaIncremento compares them with the Familia column of tm_Articulos.
            jADFamilias.setFieldCodigo(GetDataSourceFindById("familias").FieldCollectionFindByName("Codigo"));
            jADFamilias.setFieldImage(null);
            jADFamilias.setFieldOrder(null);
            jADFamilias.setFieldSelected(null);
            jADFamilias.setFieldTexto(GetDataSourceFindById("familias").FieldCollectionFindByName("Nombre"));
            
            jADFamilias.setGridCanChangeValues(false);
        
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
        
		
		/**
		 * An empty percentage does nothing. Otherwise a selected tariff is required, and only a
		 * successful ProcesaIncremento reaches the base Method_Unbound_Ok.
		 */
		@Override
		protected void Method_Unbound_Ok(Object sender, gsEditor editor) {
			gsEditor JAD  = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
			
			if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())){
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
					gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
				}else{
					String TarifaActual=GetDataSourceFindById("main").GetCursor().getString("Codigo");
					// Float.valueOf throws NumberFormatException for text it cannot parse, and
					// this call sits outside ProcesaIncremento's try block.
					Float Incremento=Float.valueOf((String) JAD.GetCurrentValue());
					if (ProcesaIncremento(TarifaActual,Incremento)==false){
						gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_incrementar_la_tarifa_), "", context);
					}else{
						gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_incrementado_correctamente_), "", context);
						super.Method_Unbound_Ok(sender, editor);
					}
				}
			}
		}
		
		
		/**
		 * For each tm_TarifasArticulos row of the tariff, looks up the article in tm_Articulos. If
		 * its Familia equals one of the ticked family codes, a new Importe is written. With no
		 * families ticked nothing is written and the method still returns true. Any exception
		 * returns false.
		 */
		protected boolean ProcesaIncremento(String TarifaOrigen, Float Incremento){
			boolean res;
			
			try{
				gsGenericDataSource ART = new gsGenericDataSource(null);
				ART.setConnectionId("main");
				
				gsGenericDataSource DGT = new gsGenericDataSource(null);
				DGT.setConnectionId("main");
				DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa='"+pBasics.Normalize(TarifaOrigen)+"'");
				DGT.ActivateDataConnection(false);
					
				pCursor Dgt = DGT.GetCursor();
				Dgt.moveToFirst();
				while(!Dgt.getCursor().isAfterLast()){
		    		// The grid component is fetched again for every row through the editor's
		    		// component reference. The casts expect the ButtonsGrid editor to wrap a
		    		// gsAbstractEditGridView whose component is a gsEditGridView.
		    		gsEditor JAD  = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
		        	gsAbstractEditGridView GG = (gsAbstractEditGridView) JAD.getComponentReference();
		        	gsEditGridView GV = (gsEditGridView) GG.getComponent();

		        		// Reads the article by Codigo. When it is not found in tm_Articulos the
		        		// count is zero and the price row is left as it is.
		        		ART.setQuery("SELECT * FROM tm_Articulos where Codigo='"+Dgt.getString("Codigo_Articulo")+"'");
		        		ART.GetCursor().moveToFirst();
		        	
		        		if (ART.GetCursor().getCount()>0){
				        	for (String GVI : GV.MultiSelectedValues){
					    		
				        		if (pBasics.isEquals(ART.GetCursor().getString("Familia"), GVI)){
					    			
				        			Float DD=Dgt.getFloat("Importe");
									// Incremento is a percentage. Example: Importe 12.50 with
									// Incremento 8 gives 12.50 + (12.50 * 8) / 100 = 13.50 before
									// rounding, and a negative Incremento lowers the price the
									// same way.
									DD=DD+((DD*Incremento)/100);
						            // dec is derived from cMain.currencyDecimals through cCore.pow
						            // and passed to cCore.round, tying the stored precision to the
						            // configured currency decimals.
						            double dec = cCore.pow(10, cMain.currencyDecimals);
						            DD = cCore.round(DD, dec);
		
				        			ContentValues CV = new ContentValues();
				                    CV.put("Importe", (float) DD);
				                    
				                    // The update targets the composite key of tariff and article,
				                    // with the two codes passed as bound arguments.
				                    DGT.Modify("tm_TarifasArticulos", CV, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{TarifaOrigen,Dgt.getString("Codigo_Articulo")});
				        		}
				        	}
		        		}
			        
	               	Dgt.moveToNext();
	            }
				// The page's "articulos" source is refreshed once, after every row has been
				// processed.
				GetDataSourceFindByIdNoCreate("articulos").RefreshCursor();
            
	            ART.CloseDataConnection();
	            ART.Destroy();
	            
	            DGT.CloseDataConnection();
	            DGT.Destroy();
	            
	            res=true;
			}catch (Exception ex){
				res=false;
			}
			
			return res;
		}
    }    

	/**
	 * Moves every zone and customer that points at one tariff to another. Method_Unbound_Ok
	 * requires two different non-empty codes from the combos, and ProcesaCambio rewrites the
	 * Tarifa column in tm_Zonas and tm_Clientes. Article prices and the tariff rows themselves are
	 * not touched.
	 */
	public class aTarifas_CardCambiar extends gsGenericData {        
        public aTarifas_CardCambiar(Object theParent, Context theContext) {
        	super(null);
        
        	DataTable = "tm_Tarifas";
        	Claves.add("Codigo");
        	
            context = theContext;
            setWindowParent(theParent);
        
            gsGenericDataKind = gsGenericDataKindEnum.Grid;
        
            setHelpCaption("");
            setHelpMessage("");
        
            setCardHeight(360);
            setCardWidth(620);

            
        }
        

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override
        public void CreateFields() {
        	
        	EditorAdd("main", EditorKindEnum.Label, "Ed_Label", null, 20, 80, 540, 65, cCommon.getLanguageString(R.string.INFOCAMBIARTARIFA), null, "DM_TARIFAS", 0);
        	
        	// Both combos are unbound; their current values are the tariff codes handed to
        	// ProcesaCambio.
        	EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Desde", null, 20, 160, 160, 65, cCommon.getLanguageString(R.string.De_la_Tarifa), null, "DM_TARIFAS", 0);
            EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Hasta", null, 340, 160, 160, 65, cCommon.getLanguageString(R.string.A_la_Tarifa), null, "DM_TARIFAS", 0);
        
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
        
		
		/**
		 * Unlike the Duplicate and Incrementa cards, this one does not read the tariff selected on
		 * the page. Leaving either combo empty does nothing, and equal codes show an alert.
		 */
		@Override
		protected void Method_Unbound_Ok(Object sender, gsEditor editor) {
			gsEditor JAD1  = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Desde");
			gsEditor JAD2  = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Hasta");
			
			String TarifaOrigen = (String) JAD1.GetCurrentValue();
			String TarifaDestino = (String) JAD2.GetCurrentValue();
			
			if (pBasics.isNotNullAndEmpty(TarifaOrigen) && pBasics.isNotNullAndEmpty(TarifaDestino)){
				if (pBasics.isEquals(TarifaOrigen, TarifaDestino)){
					gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.Las_tarifas_tienen_que_ser_diferentes_), "", context);
				}else if (ProcesaCambio(TarifaOrigen,TarifaDestino)==false){
					gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_la_tarifa_), "", context);
				}else{
					gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_cambiado_correctamente_), "", context);
					super.Method_Unbound_Ok(sender, editor);
				}
			}
		}
		
		
		/**
		 * One temporary data source runs both updates. Example: with TarifaOrigen "2" and
		 * TarifaDestino "3", every tm_Zonas and tm_Clientes row with Tarifa "2" gets "3".
		 */
		protected boolean ProcesaCambio(String TarifaOrigen, String TarifaDestino){
			boolean res;
			
			try{
				// 1) Cambio las tarifas en zonas
				gsGenericDataSource ZONAS = new gsGenericDataSource(null);
				ZONAS.setConnectionId("main");

                ContentValues CV = new ContentValues();
                CV.put("Tarifa", TarifaDestino);
                ZONAS.Modify("tm_Zonas", CV, "Tarifa=?", new String[]{TarifaOrigen});
                
             // 2) Cambio las tarifas en clientes
                ContentValues CV1 = new ContentValues();
                CV1.put("Tarifa", TarifaDestino);
                ZONAS.Modify("tm_Clientes", CV1, "Tarifa=?", new String[]{TarifaOrigen});
                
                ZONAS.CloseDataConnection();
	            ZONAS.Destroy();

	            res=true;
			}catch (Exception ex){
				res=false;
			}
			
			return res;
		}
    }    

	/**
	 * Registered on "main" in CreateDataConnection. cQuestions.CanDeleteTarifa decides, filling
	 * mensaje with the reason when it refuses. A refusal shows that text in an alert and returns
	 * false; otherwise the tariff's tm_TarifasArticulos rows are deleted before true is returned.
	 */
	OnBeforeDelete aTarifas_OnBeforeDelete = new OnBeforeDelete() {

	    @Override
	    public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
	    	
            Holder<String> mensaje = new Holder<String>(null);                    
            // values carries the row being deleted; its Codigo is the key for both the check and
            // the deletion of article rows below.
            Boolean puedo = cQuestions.CanDeleteTarifa(values.getAsString("Codigo"), null, mensaje);   
            
            Boolean b=false;
           
			if (puedo==false){
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
	    		b = false;
	    	} else { 
		    	// Borro tb los artículos de la tarifa
		    	gsGenericDataSource DGT = new gsGenericDataSource(null);
		    	DGT.setConnectionId("main");
		    	DGT.Delete("tm_TarifasArticulos", "Codigo_Tarifa = ?", new String[] {values.getAsString("Codigo")});
		        DGT.CloseDataConnection();
		        DGT.Destroy();
		        
		    	b = true;
	    	}
	        
	        return b;
	    }
	};

	/**
	 * Registered on "main" in CreateDataConnection. It gives the new tariff one
	 * tm_TarifasArticulos row per article whose PerteneceA is null or empty, each with Importe 0,
	 * inserted through the page's "articulos" source, which is then refreshed.
	 */
	OnAfterInsert aTarifas_OnAfterInsert = new OnAfterInsert() {

	    @Override
	    public void onAfterInsert(pCursor sender, ContentValues values) {
	    	// Tengo que agregar por defecto todos los articulos para la tarifa (excepción: articulos incluidos en otros (PerteneceA != ''))
	    	gsGenericDataSource DGT = GetDataSourceFindById("articulos");
	    	
	    	gsGenericDataSource ARTICULOSSOURCE = new gsGenericDataSource(null);
			ARTICULOSSOURCE.setConnectionId("main");
			// Articles with a non-empty PerteneceA are left out, the same filter ExecCompleta
			// uses.
			ARTICULOSSOURCE.setQuery("SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')");
			
			pCursor ArticulosSource = ARTICULOSSOURCE.GetCursor();
			ArticulosSource.moveToFirst();
			
            while(!ArticulosSource.getCursor().isAfterLast()){
                ContentValues CV = new ContentValues();
                CV.put("Codigo_Tarifa", values.getAsString("Codigo"));
                CV.put("Codigo_Articulo", ArticulosSource.getString("Codigo"));
                CV.put("Importe", 0);
            	DGT.Insert("tm_TarifasArticulos", CV);
                
               	ArticulosSource.moveToNext();
            }
            
            ARTICULOSSOURCE.CloseDataConnection();
            ARTICULOSSOURCE.Destroy();
            
            DGT.RefreshCursor();
	        
	    }
	};
	
    /**
     * Seeds default tariffs when tm_Tarifas has no row with Estado 'A'. Under SIODROIDONE it
     * inserts codes 1, 2 and 3 with Tipo 1 and code 100 with Tipo 2; otherwise it inserts only
     * code 0 with Tipo 2. If any Estado 'A' row already exists nothing is inserted, so repeated
     * calls add no duplicates.
     */
    public static void CreateTarifas(){
    	
        if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDONE){
	    	gsGenericDataSource GDS = new gsGenericDataSource(null);
	    	GDS.setConnectionId("main");
	    	GDS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A'");
	        GDS.ActivateDataConnection(false);
	        
	        GDS.GetCursor();
	        
	        if (GDS.GetCursor().getCount() < 1){
	        	
	            // Agregar nueva
	            ContentValues ROW = new ContentValues();
	            ROW.put("Codigo", "1");
	            ROW.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_1));
	            ROW.put("Tipo", "1");
	            ROW.put("Estado", "A");
	        	
                // ImpuestoIncluido is N when cCommon.IsRegionUsa is true and S otherwise, repeated
                // for each seeded row in this branch. The other branch sets no ImpuestoIncluido.
                if (cCommon.IsRegionUsa()){
                    ROW.put("ImpuestoIncluido", "N");
                }else{
                    ROW.put("ImpuestoIncluido", "S");
                }
                
	        	GDS.Insert("tm_Tarifas", ROW);

	            // Agregar nueva
	            ROW = new ContentValues();
	            ROW.put("Codigo", "2");
	            ROW.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_2));
	            ROW.put("Tipo", "1");
	            ROW.put("Estado", "A");
	        	
                if (cCommon.IsRegionUsa()){
                    ROW.put("ImpuestoIncluido", "N");
                }else{
                    ROW.put("ImpuestoIncluido", "S");
                }
                
	        	GDS.Insert("tm_Tarifas", ROW);

	            // Agregar nueva
	            ROW = new ContentValues();
	            ROW.put("Codigo", "3");
	            ROW.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_3));
	            ROW.put("Tipo", "1");
	            ROW.put("Estado", "A");
	        	
                if (cCommon.IsRegionUsa()){
                    ROW.put("ImpuestoIncluido", "N");
                }else{
                    ROW.put("ImpuestoIncluido", "S");
                }
	        	
	        	GDS.Insert("tm_Tarifas", ROW);
	
	        	// Agregar nueva de compras
	            ROW = new ContentValues();
	            ROW.put("Codigo", "100");
	            ROW.put("Nombre", cCommon.getLanguageString(R.string.Compra));
	            ROW.put("Tipo", "2");
	            ROW.put("Estado", "A");
	            
                if (cCommon.IsRegionUsa()){
                    ROW.put("ImpuestoIncluido", "N");
                }else{
                    ROW.put("ImpuestoIncluido", "S");
                }
	            
	        	GDS.Insert("tm_Tarifas", ROW);
	
	        	GDS.RefreshCursor();
	        	
	        }
	        
	        // The data source is closed and destroyed in both license branches, whether or not
	        // rows were added.
	        GDS.CloseDataConnection();
	        GDS.Destroy();
	        GDS = null;
        }else{
	    	gsGenericDataSource GDS = new gsGenericDataSource(null);
	    	GDS.setConnectionId("main");
	    	GDS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A'");
	        GDS.ActivateDataConnection(false);
	        
	        GDS.GetCursor();
	        
	        // The single row seeded here has Tipo 2, so EsCorrecto still fails until a Tipo 1 row
	        // with Estado 'A' is added.
	        if (GDS.GetCursor().getCount() < 1){
	        	
	            // Agregar nueva de compras
	            ContentValues ROW = new ContentValues();
	            ROW.put("Codigo", "0");
	            ROW.put("Nombre", cCommon.getLanguageString(R.string.Compra));
	            ROW.put("Tipo", "2");
	            ROW.put("Estado", "A");
	            
	        	GDS.Insert("tm_Tarifas", ROW);
	
	        	GDS.RefreshCursor();
	        	
	        }
	        
	        GDS.CloseDataConnection();
	        GDS.Destroy();
	        GDS = null;
        }
    }
    
    /**
     * Declares three queries on connection main: tariffs ordered by Nombre, all tariff-article
     * rows ordered by article code, and families. The subscriptor maps main.Codigo onto
     * articulos.Codigo_Tarifa, linking the article rows to the current tariff through that pair.
     */
    @Override
    public void CreateDataConnection() {
    	QueryAdd("main", "SELECT * FROM tm_Tarifas order by Nombre", "main");
    	QueryAdd("articulos", "SELECT * FROM tm_TarifasArticulos order by Codigo_Articulo", "main", true);
    	QueryAdd("familias", "SELECT Codigo, Nombre FROM tm_Familias order by Nombre", "main");
    	
    	// Subscriptors
        gsSubscriptor scriptor = new gsSubscriptor();
        scriptor.setSubscriptorName("name");
        scriptor.setSubscriptorDestination(GetDataSourceFindById("articulos"));
        
        gsSubscriptorSource ssource = scriptor.AddSource("tarifa", GetDataSourceFindById("main"));
        ssource.AddFieldMap("Codigo", "Codigo_Tarifa");   
        
        ssource.AttachBinding();

        // The same "articulos" source is added to DataSubscriptors, the list later handed to the
        // insert and edit cards.
        DataSubscriptors.add(GetDataSourceFindById("articulos"));


        // Both hooks attach to the data source created by the first QueryAdd above.
        GetDataSourceFindById("main").addOnAfterInsert(aTarifas_OnAfterInsert);
        GetDataSourceFindById("main").addOnBeforeDelete(aTarifas_OnBeforeDelete);
    }

    /**
     * Defines fields for main, articulos and familias, then builds the tariff button list and the
     * article grid. The order puts each FieldAdd before the editors that look it up by name.
     */
    @Override
    public void CreateFields() {

        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_TARIFA");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        // Estado, Tipo and ImpuestoIncluido get "A", "1" and "S" as their last argument, the same
        // values CreateTarifas writes for its Tipo 1 rows outside the USA region.
        FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
        FieldAdd("main", "Tipo", "DM_TIPO_TARIFA", true, false, "1");
        FieldAdd("main", "ImpuestoTarifa", "DM_IMPUESTOS", false, false);
        FieldAdd("main", "ImpuestoIncluido", "DM_TARIFA_IMPUESTO_INCLUIDO", true, false, "S");
        
        // Tariff list: a ButtonsGrid over "main" showing Nombre, keyed by Codigo, with Estado as
        // its selected field in SelectionONEPLUS mode.
        EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Tarifas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Tarifas), GetDataSourceFindById("main"), true, "", 0);        
        
        gsEditor jADTarifas = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Tarifas");
        
        jADTarifas.setGridOrderMode(gsGridOrderModeEnum.Text);
        jADTarifas.setGridItemsType("Imageless");
        jADTarifas.setGridCellsCanDecreaseSize(false);
        jADTarifas.setGridCellsCanIncreaseSize(false);
        jADTarifas.setGridCols(1);
        jADTarifas.setGridColsLow(2);
        jADTarifas.setGridRows(810);

        jADTarifas.setGridItemsWidth(100);
        jADTarifas.setGridItemsHeight(40);

        jADTarifas.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
        
        jADTarifas.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        jADTarifas.setFieldImage(null);
        jADTarifas.setFieldOrder(null);
        jADTarifas.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        jADTarifas.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        
        jADTarifas.setGridCanChangeValues(false);
        
        FieldAdd("articulos", "Codigo_Tarifa", "DM_CODIGO_20", true, false, true);
        FieldAdd("articulos", "Codigo_Articulo", "DM_CODIGO_20", true, false);
        // Both unbound name columns take Codigo_Articulo as their last argument and resolve
        // through the DM_ARTICULOS and DM_ARTICULOSFAMILIAS domains.
        FieldAdd("articulos", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false, true, "Codigo_Articulo");
        FieldAdd("articulos", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false, true, "Codigo_Articulo");
        
        FieldAdd("articulos", "Impuesto", "DM_IMPUESTOS", false, false);
        FieldAdd("articulos", "Importe", "DM_MONEY", true, false);
        
    
        EditorAdd("main", EditorKindEnum.Grid, "Gr_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), false, "", 1);
        
        EditorAdd("main", EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo_Articulo"), "DM_CODIGO_20", true, 1);
        EditorAdd("main", EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 225, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", true, 1);
        EditorAdd("main", EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, 0, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", true, 1);
        EditorAdd("main", EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 90, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("articulos").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 1);
        EditorAdd("main", EditorKindEnum.ComboBox, "Ed_Impuesto", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 90, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("articulos").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 1);
        
        
        // Auto-edit from the grid targets tm_TarifasArticulos keyed by Codigo_Tarifa and
        // Codigo_Articulo, the same composite key the card classes use in their Modify calls.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditTable("tm_TarifasArticulos");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditClaves(new String[]{"Codigo_Tarifa","Codigo_Articulo"});

        FieldAdd("familias","Codigo","DM_CODIGO_20", true, false);
        FieldAdd("familias","Nombre","DM_NOMBRE_60", true, false);

    }

    /**
     * Registers tariff actions under "maintarifas" and four custom article actions under
     * "mainarticulos". For SIODROIDONE, only Insert and Edit are added instead of the default set.
     */
    @Override
    public void CreateActions() {

    	if (cLicenseManager.getLicenseKind()!=cLicenseManager.LicenseKind.SIODROIDONE){
    		CreateDefaultActions("maintarifas","main");
    	}else{
    	    //Action
            ActionAdd("maintarifas", 0, "Insert", cCommon.getLanguageString(R.string.Insertar), ToolBarAction.Insert, "main");
            ActionAdd("maintarifas", 1, "Edit", cCommon.getLanguageString(R.string.Modificar), ToolBarAction.Edit, "main");
    	}
        
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "CommonActionBarWhiteIcons", "")){
        	ActionAdd("mainarticulos", 0, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), ToolBarAction.Custom, "articulos", "duplicar");
            ActionAdd("mainarticulos", 1, "Completa", cCommon.getLanguageString(R.string.Completa), ToolBarAction.Custom, "articulos", "completar");
            ActionAdd("mainarticulos", 2, "Inc.", cCommon.getLanguageString(R.string.Inc_), ToolBarAction.Custom, "articulos", "incrementar");
            ActionAdd("mainarticulos", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), ToolBarAction.Custom, "articulos", "cambiar1");
        }else{
        	ActionAdd("mainarticulos", 0, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), ToolBarAction.Custom, "articulos", "duplicar_black");
            ActionAdd("mainarticulos", 1, "Completa", cCommon.getLanguageString(R.string.Completa), ToolBarAction.Custom, "articulos", "completar_black");
            ActionAdd("mainarticulos", 2, "Inc.", cCommon.getLanguageString(R.string.Inc_), ToolBarAction.Custom, "articulos", "incrementar_black");
            ActionAdd("mainarticulos", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), ToolBarAction.Custom, "articulos", "cambiar1_black");
        }
        
    }

    @Override
    public void CreateFilterBar() {

    }

    /**
     * Both license branches build the same tariff toolbar at index 0.
     */
    @Override
    public void CreateToolBar() {
    	if (cLicenseManager.getLicenseKind()!=cLicenseManager.LicenseKind.SIODROIDONE){
    		CreateDefaultToolBar("maintarifas", "main", "maintarifas", 0, "main");
    	}else{
            //ToolBar
    		CreateDefaultToolBar("maintarifas", "main", "maintarifas", 0, "main");
    	}
        
        // The article toolbar is built at index 1, then gets the four custom actions looked up by
        // the names registered in CreateActions.
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1, "main");
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));		        
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Completa"));		        
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Inc."));		        
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Cambiar"));		        
    }

    @Override
    public void CreateFooterBar() {

    }

    /**
     * Asks for confirmation and, on OK, adds a tm_TarifasArticulos row with Importe 0 for each
     * article with empty PerteneceA that the selected tariff lacks. Existing rows and prices stay
     * as they are. Example: with articles A, B and C and a tariff holding only A, B and C are
     * added at 0.
     */
    protected void ExecCompleta(){
    	
        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()<0){
        	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_), "", context);
        }else{
	        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Desea_anyadir_a_la_tarifa_los_articulos_nuevos_), context);
	        
	        PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
				
				@Override
				public void onResult(Object sender, DialogResult resultado) {
    				
    				if (resultado == pQuestion.DialogResult.OK){
				    	gsGenericDataSource DGT = new gsGenericDataSource(null);
				    	DGT.setConnectionId("main");
		            	
		            	gsGenericDataSource ARTICULOSSOURCE = new gsGenericDataSource(null);
		    			ARTICULOSSOURCE.setConnectionId("main");
		    			ARTICULOSSOURCE.setQuery("SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')");
		    			
		    			pCursor ArticulosSource = ARTICULOSSOURCE.GetCursor();
	
		    			// The tariff code is read when the dialog is answered, from whatever row
		    			// of "main" is current at that moment.
		    			String TarifaActual=GetDataSourceFindById("main").GetCursor().getString("Codigo");
	
		    			ArticulosSource.moveToFirst();
		    			
		                while(!ArticulosSource.getCursor().isAfterLast()){
	
		                	DGT.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+pBasics.Normalize(TarifaActual)+"' and Codigo_Articulo = '"+pBasics.Normalize(ArticulosSource.getString("Codigo"))+"'");
		                	DGT.GetCursor().moveToFirst();
		                	// A count of zero or less means the tariff and article pair is
		                	// missing, which is the only case that inserts.
		                	if (DGT.GetCursor().getCount() <= 0){
		                		
					            ContentValues DR = new ContentValues();
					            DR.put("Codigo_Tarifa", TarifaActual);
					            DR.put("Codigo_Articulo", ArticulosSource.getString("Codigo"));
					            DR.put("Importe", 0);
					            
					        	DGT.Insert("tm_TarifasArticulos", DR);
		                	}
				        	
		                	ArticulosSource.moveToNext();
		                }
	            
		                ARTICULOSSOURCE.CloseDataConnection();
		                ARTICULOSSOURCE.Destroy();
		                
		                DGT.CloseDataConnection();
		                DGT.Destroy();
		                
		                gsGenericCommon.ShowMessage(MensajeKind.Information, cCommon.getLanguageString(R.string.La_tarifa_se_ha_completado_correctamente_), "", context);
    				}
    			} 
    		});
	
	        PQ.Run();
	        
	        GetDataSourceFindById("articulos").RefreshCursor();
        }
    }
    
    /**
     * Closing is refused with an alert while EsCorrecto fails. When it passes,
     * cCacheTarifa.IntializeCache runs before true is returned.
     */
    @Override
    public Boolean CanClose() {
        Boolean b = false;

        if (!EsCorrecto()) {
        	gsGenericCommon.ShowMessage(MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_crear_como_minimo_una_tarifa_de_venta_y_una_de_compra_), "", context);

        } else {
        	cCacheTarifa.IntializeCache();
            b=true;
        }

        return b;
    }

    /**
     * Requires at least one row with Estado 'A' for Tipo '2' and at least one for Tipo '1',
     * reusing one data source for both queries. Example: three Tipo 1 rows and no Tipo 2 row gives
     * false.
     */
    public boolean EsCorrecto() {
        boolean IsCompraOK = false;
        boolean IsVentaOK = false;

        gsGenericDataSource DGT = new gsGenericDataSource(null);
        DGT.setConnectionId("main");
        DGT.setQuery("SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A'");
        DGT.ActivateDataConnection();
        
        if (DGT.GetCursor().getCount()>0){
        	IsCompraOK=true;
        }
        
        DGT.setQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A'");
        DGT.ActivateDataConnection();
        
        if (DGT.GetCursor().getCount()>0){
        	IsVentaOK=true;
        }
        
        DGT.CloseDataConnection();
        DGT.Destroy();

        if (!IsCompraOK || !IsVentaOK) {
            return false;
        } else
            return true;
    }

	
}
