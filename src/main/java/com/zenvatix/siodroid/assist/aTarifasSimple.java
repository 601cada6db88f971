/*
 * Builds a setup page where the user names up to MAX_TARIFAS price lists and stores them in
 * tm_Tarifas when the page is closed. The constructor inflates the page; CreateFields then builds
 * one editor row per possible tariff, using one of two layouts picked by screen size, and
 * ViewInitialized fills default values and hides every row from CUR_TARIFAS on. CUR_TARIFAS is the
 * state shared across the page: the green plus button raises it to reveal one more row, and
 * SaveInformation writes only that many rows. CanClose asks for confirmation and lets the page
 * close only when saving succeeds. AddPermission and the two CreatePermissions methods insert
 * permission rows into ts_PermisosUsuario.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsImageButton;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aTarifasSimple extends gsGenericData {
	gsDeviceSCN		DeviceSCN; 
		
	/**
	 * Number of tariff rows CreateFields and ViewInitialized always build, whether shown or not.
	 */
	int 			MAX_TARIFAS = 4;
	/**
	 * Count of rows currently visible and to be saved; starts at 2 and is raised one at a time by
	 * the plus button until it equals MAX_TARIFAS.
	 */
	int 			CUR_TARIFAS = 2;

	/**
	 * Keeps the inflated page layout so Close can empty it later.
	 */
	private LinearLayout TMP;
	
	/**
	 * Order matters: the page must be inflated (which sets viewRoot) before the layer and layout
	 * mode are set up, and the form's menu and reference are copied last.
	 */
	public aTarifasSimple(Object theParent, android.content.Context theContext, cSiodroidActivity form) {
		super(null);
		context = theContext;
		
		// Codigo is the same column SaveInformation fills for every record it inserts.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout)theParent, R.string.Tarifas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        ((cSiodroidActivity)form).setHelpCaption(R.string.Ayuda___Tarifas_Fast);
		((cSiodroidActivity)form).setHelpMessage(R.string.HELPUSUARIOSFAST);
		((cSiodroidActivity)form).setSHelpCaption("Ayuda___Tarifas_Fast");
		((cSiodroidActivity)form).setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesFast));

        // The captured layout value is then overwritten so the editors are positioned by the
        // position values given to EditorAdd in CreateFields.
        AddLayer(false,-1,true);
        pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Manual;
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
	}
	
	/**
	 * Inflates the shared assist page into root, points viewRoot at its body and shows the caption
	 * text in bold, both on the page and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption){
		// The service name string is the layout inflater system service.
		LinearLayout inflated = (LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout)inflated.findViewById(R.id.assistpagebody);
		((TextView)inflated.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)inflated.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		TMP = inflated;

		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close(){
		// The base class closes first; only then are the inflated views removed.
		super.Close();
		
		// The null check and the reset to null make a second Close call do nothing here.
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	@Override
	public void CreateDataConnection() {
	}

	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateFields() {
		// Large screens get one position value per tariff row; smaller screens spread each tariff
		// over four consecutive values with extra labels.
		if (pBasics.isPlus8Inch()){
			for (int i=0;i<MAX_TARIFAS;i++){
	    	
				// Every editor in a row is created with the row panel Ed_Panel_i as parent, so
				// hiding that panel hides the whole tariff.
				EditorAdd("main",pEnum.EditorKindEnum.Panel,"Ed_Panel_" + String.valueOf(i),null,19,70 + i,-1,-2,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Label,"Ed_Numero_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),19,70 + i,80,80,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),20,70 + i,250,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_TipoTarifa_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),21,70 + i,250,65,cCommon.getLanguageString(R.string.Tipo_Tarifa),null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox,"Ed_TipoAcceso_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),21,70 + i,200,65,cCommon.getLanguageString("¿Impuestos incluidos?"),null,"DM_TARIFA_IMPUESTO_INCLUIDO",0);
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox,"Ed_Impuesto_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),22,70 + i,120,65,cCommon.getLanguageString(R.string.Impuesto),null,"DM_IMPUESTOS",0);
				
				
				// The tariff type is filled in by ViewInitialized and cannot be edited by the
				// user.
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + String.valueOf(i)).setEditorReadOnly(true);
				
				// The tax combo may be left empty; SaveInformation then stores whatever GetValue
				// returns for it.
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + String.valueOf(i)).setValueMandatory(false);
				
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + String.valueOf(i)).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
				
				
				
				// Even indexes get the RowOdd style and odd indexes RowEven, so the first row (i =
				// 0) is styled RowOdd.
				if (i % 2 == 0){
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)).setLabelClass("RowOdd");			
				}
				else{
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)).setLabelClass("RowEven");			
				}
			}
			// With four rows at values 70 to 73, the add panel and its image go at 80.
			CreateAggregatorForPlus8(80);
		}
		else{
			for (int i=0;i<MAX_TARIFAS;i++){
	    	
				// Each tariff takes values 70 + 5i to 73 + 5i; for example i = 2 uses 80 to 83,
				// and the value 74 + 5i is left free between blocks.
				EditorAdd("main",pEnum.EditorKindEnum.Panel,"Ed_Panel_" + String.valueOf(i),null,19,70 + 5*i,-1,-2,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Label,"Ed_Numero_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),19,70 + 5*i,65,65,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),20,70 + 5*i,250,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_20",0);
				// Ed_Numero1_, Ed_Numero2_ and Ed_Numero3_ exist only in this layout and are never
				// given a value.
				EditorAdd("main",pEnum.EditorKindEnum.Label,"Ed_Numero1_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),19,71 + 5*i,65,65,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_TipoTarifa_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),20,71 + 5*i,250,65,cCommon.getLanguageString(R.string.Tipo_Tarifa),null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.Label,"Ed_Numero2_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),19,72 + 5*i,65,65,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox,"Ed_TipoAcceso_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),22,72 + 5*i,200,65,cCommon.getLanguageString("¿Impuestos incluidos?"),null,"DM_TARIFA_IMPUESTO_INCLUIDO",0);
				EditorAdd("main",pEnum.EditorKindEnum.Label,"Ed_Numero3_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),19,73 + 5*i,65,65,null,null,"DM_NOMBRE_20",0);
				EditorAdd("main",pEnum.EditorKindEnum.ComboBox,"Ed_Impuesto_" + String.valueOf(i),GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)),21,73 + 5*i,120,65,cCommon.getLanguageString(R.string.Impuesto),null,"DM_IMPUESTOS",0);
				
				
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + String.valueOf(i)).setEditorReadOnly(true);
				
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + String.valueOf(i)).setValueMandatory(false);
				
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + String.valueOf(i)).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
				
				
				
				if (i % 2 == 0){
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)).setLabelClass("RowOdd");			
				}
				else{
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)).setLabelClass("RowEven");			
				}
			}
			// With MAX_TARIFAS = 4 the last block ends at 88, and the add panel goes at 70 + 20 =
			// 90.
			CreateAggregatorForMinus8(70 + 5*MAX_TARIFAS);
		}
	}
	
    /**
     * Adds the add-more panel with an image next to it at the same position value; the image is
     * read-only.
     */
    private void CreateAggregatorForPlus8(int yPos){
		EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Image_AAA",null,1,yPos,60,80,null,null,"DM_NOMBRE_20",0);
		EditorAdd("main",pEnum.EditorKindEnum.Panel,"Ed_Panel_AAA",null,2,yPos,-1,-2,null,null,"DM_NOMBRE_20",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
		
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);

    }

    /**
     * Adds only the add-more panel, without the image, so RecalculateAggregatePanel touches
     * Ed_Image_AAA only when isPlus8Inch is true.
     */
    private void CreateAggregatorForMinus8(int yPos){
		EditorAdd("main",pEnum.EditorKindEnum.Panel,"Ed_Panel_AAA",null,2,yPos,-1,-2,null,null,"DM_NOMBRE_20",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }
	
	@Override
	protected void ViewInitialized() {
		
		// Fills every row, including hidden ones, so a row revealed later by the plus button
		// already has its defaults.
		for (int i=0;i<MAX_TARIFAS;i++){
			((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + String.valueOf(i)).getComponentReference()).SetValue(String.valueOf(i + 1));
			
			// Row 0 is the purchase tariff; each later row is a sale tariff named from the
			// language key Tarifa_i, such as Tarifa_1 for i = 1.
			if (i==0){
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + String.valueOf(i)).getComponentReference()).SetValue(cCommon.getLanguageString(R.string.Compra));
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + String.valueOf(i)).getComponentReference()).SetValue(cCommon.getLanguageString("Compra"));
			}
			else{
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + String.valueOf(i)).getComponentReference()).SetValue(cCommon.getLanguageString(R.string.Venta));
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + String.valueOf(i)).getComponentReference()).SetValue(cCommon.getLanguageString("Tarifa_" + String.valueOf(i)));
				
			}

			// The tax-included combo defaults to "N" in the USA region and to "S" everywhere else.
			if (cCommon.IsRegionUsa()){
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + String.valueOf(i)).getComponentReference()).SetValue("N");
			}
			else{ 
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + String.valueOf(i)).getComponentReference()).SetValue("S");
			}
		}
		// With CUR_TARIFAS = 2 and MAX_TARIFAS = 4, rows 2 and 3 start hidden.
		for (int i=CUR_TARIFAS;i<MAX_TARIFAS;i++){

			((gsEditPanel)((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + String.valueOf(i)).getComponentReference()).getComponent()).setVisibility(View.GONE);
				
		}
		
		RecalculateAggregatePanel();
		
	}
	
    /**
     * Numero is 1-based: ShowSection(3) makes Ed_Panel_2 visible.
     */
    protected void ShowSection(int Numero){
    	String sNumero = String.valueOf(Numero - 1);

		((gsEditPanel)((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + sNumero).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);
    }

	/**
	 * Shows the plus button while rows remain hidden, and hides the add-more panel (and on large
	 * screens its image) once every row is visible.
	 */
	protected void RecalculateAggregatePanel(){
		
		gsAbstractEditPanel AEP = ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").getComponentReference());
		gsEditPanel EP = (gsEditPanel)AEP.getComponent();
	
    	if (!isPendingDevices()){
			EP.setVisibility(View.GONE);
			if (pBasics.isPlus8Inch()){
				gsAbstractEditImage AEI = ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference());
				gsEditImage EI = (gsEditImage)AEI.getComponent();
				EI.setVisibility(View.GONE);
			}
    	}
    	else{
			if (pBasics.isPlus8Inch()){
				gsAbstractEditImage AEI = ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference());
				gsEditImage EI = (gsEditImage)AEI.getComponent();
				EI.setVisibility(View.VISIBLE);
			}
    		EP.setVisibility(View.VISIBLE);
    		// The body is emptied before the button is added so that calling this again after each
    		// click leaves exactly one plus button.
    		EP.GetBodyComponent().removeAllViews();
    		
    		LinearLayout LIL = new LinearLayout(context);
    	    FlowLayout.LayoutParams layoutparams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.WRAP_CONTENT);
    	    LIL.setLayoutParams(layoutparams);
    	    LIL.setOrientation(LinearLayout.HORIZONTAL);
    	    LIL.setGravity(Gravity.CENTER);
    	    EP.GetBodyComponent().addView(LIL);

    	    LIL.addView(addIconForPending());
    		
    	}
    }
    
    /**
     * Crear la etiqueta de relleno automatico con el signo mas
     */
    protected View addIconForPending(){
        // Builds a 100 by 140 button, sized through pUnits.getPixelValue, with the create-tariff
        // caption and the green plus image; clicks go to VOCL.
        gsImageButton EI;
        EI = new gsImageButton(context);
        EI.setLayoutParams(new android.widget.LinearLayout.LayoutParams(pUnits.getPixelValue(100),pUnits.getPixelValue(140)));
        EI.CAPTION = cCommon.getLanguageString(R.string.Crear_nueva_Tarifa);
        EI.IMAGE = cCommon.getDrawable(R.drawable.plus_green);
        EI.CreateVisualComponent();
        EI.setOnClickListener(VOCL);
        
        return EI;
    }
    
    /**
     * Ver si hay tarifas por insertar todavia
     */
    protected boolean isPendingDevices(){
    	// With the starting values this is 2 < 4, true; after two confirmed clicks CUR_TARIFAS is
    	// 4 and it becomes false.
    	return (CUR_TARIFAS  < MAX_TARIFAS);
    }

    /**
     * Reveals the next hidden tariff row after the user confirms the question dialog; declining
     * changes nothing.
     */
    View.OnClickListener VOCL = new View.OnClickListener() {  
        @Override
        public void onClick(View v) {
	   		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString("ADDTARIFA"),context);
	   		if (PQ.Run()){
	   			
	   			// The counter is raised before ShowSection so the new value names the row to show,
	   			// and before the recalculation so the button disappears once the counter reaches
	   			// MAX_TARIFAS.
	   			CUR_TARIFAS++;
	   			ShowSection(CUR_TARIFAS );
	   			RecalculateAggregatePanel();
	   		}
        }  
    }; 

	/**
	 * Declining the question returns false, so the page stays open; confirming closes it only if
	 * SaveInformation returns true.
	 */
	@Override
	public Boolean CanClose() {
		
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string.Desea_crear_las_tarifas_introducidas_),context);
		return PQ.Run()?SaveInformation():false;
		
	}
	

	@Override
	public void BeforeClose() {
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
     * Salvar la informacion en la base de datos
     */
    private boolean SaveInformation(){
    	// Replaces the whole contents of tm_Tarifas with the visible rows and returns true only
    	// when every visible row was inserted.
    	int RECORDS_SAVED = 0;
    	
    	boolean result = false;
    	
		gsGenericDataSource dsTarifa1 = new gsGenericDataSource(null);
		dsTarifa1.setConnectionId("main");
		dsTarifa1.setQuery("SELECT * FROM tm_Tarifas");
		dsTarifa1.ActivateDataConnection();
		// An empty condition with no arguments removes every existing tariff before any new one is
		// inserted.
		dsTarifa1.Delete("tm_Tarifas", "", new String[]{});
		dsTarifa1.CloseDataConnection();	        
		dsTarifa1.Destroy();
    	
    	// Only the first CUR_TARIFAS rows are read; hidden rows are never saved, even though
    	// ViewInitialized gave them defaults.
    	for (int i=0;i<CUR_TARIFAS;i++){
    		
    		gsAbstractEditText T_NOMBRE = ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + String.valueOf(i)).getComponentReference());
			gsAbstractEditComboBox T_TIPOIMPUESTO  = ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + String.valueOf(i)).getComponentReference());
    		gsAbstractEditComboBox T_IMPUESTO  = ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + String.valueOf(i)).getComponentReference());
    		
    		String V_NOMBRE = (String)T_NOMBRE.GetValue();
			String V_TIPOIMPUESTO = (String)T_TIPOIMPUESTO.GetValue();
			String V_IMPUESTO  = (String)T_IMPUESTO.GetValue();
			
			// A name that is null, or empty after trimming, skips the row, which later makes
			// RECORDS_SAVED smaller than CUR_TARIFAS.
			if (V_NOMBRE != null){
				V_NOMBRE = V_NOMBRE.trim();
				if (pBasics.isNotNullAndEmpty(V_NOMBRE)){
					ContentValues CV = new ContentValues();
					// Row 0 is stored with code 100 and Tipo 2; rows 1 to 3 use their index as
					// code and Tipo 1, so three visible rows give codes 100, 1 and 2.
					if (i==0){
						CV.put("Codigo",String.valueOf(100));
						CV.put("Tipo","2");
					}
					else{
						CV.put("Codigo",String.valueOf(i));
						CV.put("Tipo","1");
					}
					CV.put("Estado","A");
					CV.put("Nombre",V_NOMBRE);
					CV.put("ImpuestoTarifa",V_IMPUESTO);
					CV.put("ImpuestoIncluido",V_TIPOIMPUESTO);
					
			        // Each insert opens, uses and destroys its own data source.
			        gsGenericDataSource dsTarifa = new gsGenericDataSource(null);
			        dsTarifa.setConnectionId("main");
			        dsTarifa.setQuery("SELECT * FROM tm_Tarifas");
			        dsTarifa.ActivateDataConnection();
			        dsTarifa.Insert("tm_Tarifas", CV);
			        dsTarifa.CloseDataConnection();	        
			        dsTarifa.Destroy();
					
			        RECORDS_SAVED++;

				}
			}

    	}

    	// One skipped row is enough to fail: with CUR_TARIFAS = 3 and a blank name in row 1, two
    	// records are saved, 2 differs from 3, and the table is emptied again.
    	if (RECORDS_SAVED != CUR_TARIFAS){
    		
    		 // Deletes the records just inserted (and everything else in the table) so a partial
    		 // set of tariffs is never kept, then shows the failure alert.
    		 gsGenericDataSource dsTarifa = new gsGenericDataSource(null);
    		 dsTarifa.setConnectionId("main");
    		 dsTarifa.setQuery("SELECT * FROM tm_Tarifas");
    		 dsTarifa.ActivateDataConnection();
    		 dsTarifa.Delete("tm_Tarifas", "", new String[]{});
    		 dsTarifa.CloseDataConnection();	        
    		 dsTarifa.Destroy();
    		
    		gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Tarifas_no_creadas),"",context);
    	}
    	else{

			gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Tarifas_creadas_correctamente),"",context);
	   		result = true;
    	}
    	
    	return result;
    	
    }
    
    /**
     * Inserts 24 permission rows for codigo; permissions 1, 3, 5, 8, 11, 13, 14, 16 and 18 are
     * active and the other 15 inactive.
     */
    protected void CreatePermissionsForUser(int codigo){
    	
    	AddPermission(codigo,1, true);
    	AddPermission(codigo,2, false);
    	AddPermission(codigo,3, true);
    	AddPermission(codigo,4, false);
    	AddPermission(codigo,5, true);
    	AddPermission(codigo,6, false);
    	AddPermission(codigo,7, false);
    	AddPermission(codigo,8, true);
    	AddPermission(codigo,9, false);
    	AddPermission(codigo,10, false);
    	AddPermission(codigo,11, true);
    	AddPermission(codigo,12, false);
    	AddPermission(codigo,13, true);
    	AddPermission(codigo,14, true);
    	AddPermission(codigo,15, false);
    	AddPermission(codigo,16, true);
    	AddPermission(codigo,17, false);
    	AddPermission(codigo,18, true);
    	AddPermission(codigo,19, false);
    	AddPermission(codigo,20, false);
    	AddPermission(codigo,21, false);
    	AddPermission(codigo,22, false);
    	AddPermission(codigo,23, false);
    	AddPermission(codigo,24, false);
    	
    }
    

    /**
     * Inserts the same 24 permission numbers as CreatePermissionsForUser, all active.
     */
    protected void CreatePermissionsForAdmin(int codigo){
    	
    	AddPermission(codigo,1, true);
    	AddPermission(codigo,2, true);
    	AddPermission(codigo,3, true);
    	AddPermission(codigo,4, true);
    	AddPermission(codigo,5, true);
    	AddPermission(codigo,6, true);
    	AddPermission(codigo,7, true);
    	AddPermission(codigo,8, true);
    	AddPermission(codigo,9, true);
    	AddPermission(codigo,10, true);
    	AddPermission(codigo,11, true);
    	AddPermission(codigo,12, true);
    	AddPermission(codigo,13, true);
    	AddPermission(codigo,14, true);
    	AddPermission(codigo,15, true);
    	AddPermission(codigo,16, true);
    	AddPermission(codigo,17, true);
    	AddPermission(codigo,18, true);
    	AddPermission(codigo,19, true);
    	AddPermission(codigo,20, true);
    	AddPermission(codigo,21, true);
    	AddPermission(codigo,22, true);
    	AddPermission(codigo,23, true);
    	AddPermission(codigo,24, true);
    	
    }

    /**
     * Inserts one ts_PermisosUsuario row, with state "A" when enabled and "I" otherwise, through
     * its own data source, so the 24 calls above open 24 connections in turn.
     */
    protected void AddPermission(int codigo,int permiso, boolean enabled){

    	ContentValues CV = new ContentValues();
    	// The user code is stored as a string, while the permission number is put as an integer.
    	CV.put("Codigo_Usuario",String.valueOf(codigo));
    	CV.put("Codigo_Permiso",permiso);
    	if (enabled)
    		CV.put("Estado","A");
    	else
    		CV.put("Estado","I");
    	
    		
        gsGenericDataSource dsUsuario = new gsGenericDataSource(null);
        dsUsuario.setConnectionId("main");
        dsUsuario.setQuery("SELECT * FROM ts_PermisosUsuario");
        dsUsuario.ActivateDataConnection();
        dsUsuario.Insert("ts_PermisosUsuario", CV);
        dsUsuario.CloseDataConnection(); 
        dsUsuario.Destroy();
    	
    }
}
