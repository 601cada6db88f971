/*
 * Edits the single company record in t0_Empresa (names, address, contact data, logo, ticket
 * footers and an optional free header and footer) on an assistant page, next to a live ticket
 * preview drawn from a hard-coded sample ticket. The base class drives the lifecycle: the
 * constructor inflates the page and registers the action listener, CreateFields declares fields
 * and editors, CreateDataConnection binds the "main" query, and ViewInitialized builds the preview
 * and sample ticket and hooks a cursor column-change listener that redraws it. The format grid
 * stores the chosen print format in config CLNT/FORMATO, and the Imprimir action checks the
 * printer, saves the record by delete-then-insert and prints the sample ticket in that format.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.compliant.printdrivers.cDriverCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicCITAQV1;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;
import com.zenvatix.siodroid.components.cTicketPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;


public class aDataInfoEmpresa extends gsGenericData  {
	
	/**
	 * Created in ViewInitialized on page body 1 and redrawn by COLUMNCHANGE1 with the current
	 * editor values.
	 */
	protected cTicketPreview CTICKETPREVIEW;
	/**
	 * Used only to print TicketActual; set up in ViewInitialized with InitializeMini("main").
	 */
	protected cTicket.zTicket TicketDemo;
	
	/**
	 * Integer form of the last non-null format code given to SetFormatoValue, e.g. "3" gives 3.
	 */
	protected int FormatoActual;

	/**
	 * Layout returned by inflate in InstantiatePage, kept so Close can empty it and drop the
	 * reference.
	 */
	private LinearLayout TMP;

	/**
	 * Sample ticket built in ViewInitialized; the preview listener and both print paths read it,
	 * so they depend on ViewInitialized having run first.
	 */
	sdTicket TicketActual;
	
	/**
	 * Format buttons filled by FillFormatos and handed to the Grv_Formatos grid; they are added in
	 * code order, so code "n" sits at index n-1, which GetFormatoValue relies on.
	 */
	protected ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
	
    public aDataInfoEmpresa(Object theParent, Context theContext, final cSiodroidActivity form) {
    	super(null);
		
		// Table that the "main" query reads and that CanClose and the print paths write with
		// Delete and Insert.
		DataTable = "t0_Empresa";
		
		this.context = theContext;

		// Must run before any code that uses viewRoot, which this call sets.
		InstantiatePage((LinearLayout)theParent, R.string.Datos_de_Empresa);
		
    	// Marks the page as editing a single record, matching the one company row in t0_Empresa.
    	this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.OneRecord;

		// The help text is set twice: once by resource ids and once by a string key plus the
		// CompanyData section from cHelpWrapper.
		form.setHelpCaption(R.string.Ayuda___Datos_basicos_de_la_empresa);
		form.setHelpMessage(R.string.HELPINFOEMPRESA);
		form.setSHelpCaption("Ayuda___Datos_basicos_de_la_empresa");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.CompanyData));


		 
	     this.AddLayer(false, 800, true);
	     this.AddLayer(false, -1, false);

	     this.ActivityMenu = form.ActivityMenu;
	     this.ActivityForm = form;

	     this.PageLayout = pEnum.pageLayout.Manual;

		// Sends data actions to ODAEL_MODULE, which handles the floating Imprimir action added in
		// CreateActions.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	
	/**
	 * Because root is not null, inflate attaches the assistpage layout to root and returns root
	 * itself, so TMP is the parent layout; viewRoot becomes the assistpagebody view, and the
	 * caption resource is applied as bold caption text and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
 		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		
		this.viewRoot = (RelativeLayout)this.TMP.findViewById(R.id.assistpagebody);
		
		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	/**
	 * Runs the base close first, then clears every child of TMP, which is the parent layout passed
	 * to InstantiatePage, and drops the reference.
	 */
	@Override
	public void Close(){
		super.Close();
		
		if (this.TMP!=null){
			this.TMP.removeAllViews();
			this.TMP.removeAllViewsInLayout();
			this.TMP = null;
		}
	}
	
	/**
	 * Declares the company fields of the "main" data source, then the editors bound to them, then
	 * the listeners that link the free-header switch to its memo editor.
	 */
	@Override
	public void CreateFields()  {

		this.FieldAdd("main","NombreComercial", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main","NombreFiscal", "DM_NOMBRE_60", false, false,"");

		// NIF is declared with its first flag true only in the Belgium region and false in every
		// other region.
		if (cCommon.IsRegionBelgica())
			this.FieldAdd("main","NIF", "DM_NOMBRE_20", true, false,"");
		else
			this.FieldAdd("main","NIF", "DM_NOMBRE_20", false, false,"");

		this.FieldAdd("main","Direccion", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main","Poblacion", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main","CPostal", "DM_NOMBRE_10", true, false);
		this.FieldAdd("main","Provincia", "DM_NOMBRE_30", true, false);
		this.FieldAdd("main","Telefono", "DM_NOMBRE_30", true, false);
		this.FieldAdd("main","Fax", "DM_NOMBRE_30", false, false,"");
		this.FieldAdd("main","Imagen", "DM_IMAGEN", false, false, "empty.png");
		this.FieldAdd("main","PIE1", "DM_NOMBRE_40",false,false,"Gracias por su Compra");
		this.FieldAdd("main","PIE2", "DM_NOMBRE_40",false,false);
		this.FieldAdd("main","PIE3", "DM_NOMBRE_40",false,false);
		this.FieldAdd("main","UsaCabeceraLibre", "DM_USACABECERALIBRE", true, false,"N");
		this.FieldAdd("main","CabeceraLibre", "DM_MEMO", false, false);
		this.FieldAdd("main","PieLibre", "DM_MEMO", false, false);
		this.FieldAdd("main","Email", "DM_NOMBRE_60", false, false);

		
		// Button grid for the six print formats; a selection change reaches CVAL, which stores it
		// and redraws the preview.
		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Formatos", null, 50, 130, -1, 130,null,null,true,"",1);	
		this.EditorAdd("main", pEnum.EditorKindEnum.Posicionator, "Img_Dummy", null, 50, 131, 1, 1, "", null, true, "", 1);

		// The same buttons list filled by FillFormatos here is handed to the grid by
		// setGridViewButtons further down.
		gsEditor jAD = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Formatos");
		jAD.addOnCurrentValueChangedListener(CVAL);
		jAD.setGridAutoEdit(false);
		FillFormatos();
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true); 
		jAD.setGridCellsCanIncreaseSize(true);
		// Three columns by two rows gives six cells, one for each format from FillFormatos.
		jAD.setGridCols(3);
		jAD.setGridColsLow(3);
		jAD.setGridRows(2); 
		jAD.setGridItemsWidth(100);
		jAD.setGridItemsHeight(80);
		jAD.setGridElementoHeight((float)60);
		
		jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		// Binds the grid's code, image and selected state to the Codigo, Imagen and Estado fields
		// of the "main" data source.
		jAD.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
		jAD.setFieldImage(this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
		jAD.setFieldOrder(null);
		jAD.setFieldSelected(this.GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
		jAD.setFieldTexto(null);
		jAD.setGridViewButtons(buttons);
		
		// Logo editor bound to the Imagen field.
		this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 430, 130, 155, 130,cCommon.getLanguageString(R.string.Logotipo),this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",0);

		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreComercial", null, 50, 195, 350, 65,cCommon.getLanguageString(R.string.Nombre_comercial_de_la_empresa),this.GetDataSourceFindById("main").FieldCollectionFindByName("NombreComercial"),"DM_NOMBRE_60",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NombreFiscal", null, 50, 195, 350, 65,cCommon.getLanguageString(R.string.Nombre_fiscal_de_la_empresa),this.GetDataSourceFindById("main").FieldCollectionFindByName("NombreFiscal"),"DM_NOMBRE_60",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion", null, 50, 315, 350, 65,cCommon.getLanguageString(R.string.Direccion),this.GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"),"DM_NOMBRE_60",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion", null, 50, 315, 350, 65,cCommon.getLanguageString(R.string.Poblacion),this.GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"),"DM_NOMBRE_60",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia", null, 50, 400, 300, 65,cCommon.getLanguageString(R.string.Provincia),this.GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"),"DM_NOMBRE_30",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Postal", null, 50, 400, 200, 65,cCommon.getLanguageString(R.string.Cod_Postal),this.GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"),"DM_NOMBRE_10",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono", null, 50, 405, 170, 65,cCommon.getLanguageString(R.string.Telefono),this.GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"),"DM_NOMBRE_30",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fax", null, 51, 405, 170, 65,cCommon.getLanguageString(R.string.Fax),this.GetDataSourceFindById("main").FieldCollectionFindByName("Fax"),"DM_NOMBRE_30",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Email", null, 52, 405, 340, 65,cCommon.getLanguageString(R.string.EMAIL),this.GetDataSourceFindById("main").FieldCollectionFindByName("Email"),"DM_NOMBRE_60",0);
		// The NIF editor is added only when the region config flag "NIF" is true; the NIF field
		// itself is declared in every case.
		if (gsRegionData.GetConfigBoolean("NIF"))
			this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_NIF", null, 50, 555, 200, 65,cCommon.getLanguageString(R.string.NIF),this.GetDataSourceFindById("main").FieldCollectionFindByName("NIF"),"DM_NOMBRE_20",0);
		// The switch holds "S" or another value for UsaCabeceraLibre and decides whether the
		// Ed_CabeceraLibre memo is editable.
		this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Sw_UsaCabeceraLibre", null, 10, 600, 250, 65,cCommon.getLanguageString("Cabecera libre"),this.GetDataSourceFindById("main").FieldCollectionFindByName("UsaCabeceraLibre"),"DM_USACABECERALIBRE",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", null, 10, 650, 300, 120,cCommon.getLanguageString("Cabecera libre"),this.GetDataSourceFindById("main").FieldCollectionFindByName("CabeceraLibre"),"DM_MEMO",0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", null, 11, 650, 300, 120,cCommon.getLanguageString("Pie libre"),this.GetDataSourceFindById("main").FieldCollectionFindByName("PieLibre"),"DM_MEMO",0);		

		
		
		// The logo uses the BW image size; when the stored printer reports command length "57",
		// the logo width is also capped at 500.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageSize(pEnum.imageSize.BW);		
		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if (DevicePRT!=null && "57".equals(DevicePRT.Get_Command_Length())){
			this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setMaxImageWidth(500);
		}
		
		// On each switch click the memo is enabled for "S" and disabled for any other value, null
		// included; the memo's component reference may be null, so it is checked before use.
		// ViewInitialized applies the same rule for the starting state.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				
				String CURRENTVALUE = (String) aDataInfoEmpresa.this.GetDataViewFindById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").GetCurrentValue();
				
				if (pBasics.isEquals("S", CURRENTVALUE)){
					gsAbstractEditMemo AEM = (gsAbstractEditMemo)aDataInfoEmpresa.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
					if (AEM!=null)
						AEM.setEnabled(true);					
				}
				else{
					gsAbstractEditMemo AEM = (gsAbstractEditMemo)aDataInfoEmpresa.this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
					if (AEM!=null)
						AEM.setEnabled(false);					
				}
				
			}
		});
		
		
	}
	
    /**
     * Runs once the views exist: builds the preview and the sample ticket, selects the saved
     * format, hooks the redraw listener, clears cached logo state and sets the memo's starting
     * enabled state.
     */
    @Override
    protected void ViewInitialized(){
    	
    	cTicket.setPRINTERINITIALIZED(false);
    	
    	String CURRENTVALUE;
    	
    	this.CTICKETPREVIEW = new cTicketPreview(context);
		this.CTICKETPREVIEW.CreateVisualComponent(this.ThePage.getBody(1));
		
		// zTicket is an inner class of cTicket, so it needs an enclosing cTicket instance, hence
		// the qualified new.
		this.TicketDemo = new cTicket().new zTicket();
		this.TicketDemo.InitializeMini("main");
		
		// Casts the grid's component reference and calls it directly, so it must run after the
		// views exist; in CreateFields that reference may not exist yet.
		GetFormatoValue();

		// Sample ticket used for the preview and the test print
		sdTicketLinea TL;		
		sdTicketLineaImpuesto TIL;		
		sdTicketDto TD;		
		
		// Two identical lines (12 units at 112.30, 10% discount, 16% IVA, each with one tax entry
		// at 0%) and one 10% ticket discount; only the preview and test prints use them.
		this.TicketActual = new sdTicket();
		
		this.TicketActual.GetCabecera().setCaja("01");
		this.TicketActual.GetCabecera().setCliente("1");
		this.TicketActual.GetCabecera().setCliente_Nombre("Nombre Cliente");
		this.TicketActual.GetCabecera().setEstado("A");
		this.TicketActual.GetCabecera().setFechaCreacion(cCommon.getFieldFromDate(new Date()));
		this.TicketActual.GetCabecera().setFechaTicket(cCommon.getFieldFromDate(new Date()));
		this.TicketActual.GetCabecera().setFechaCobro(cCommon.getFieldFromDate(new Date()));
		this.TicketActual.GetCabecera().setCajaFiscal("01");
		this.TicketActual.GetCabecera().setNumticket(12000);
		this.TicketActual.GetCabecera().setNumfiscal(12001);
		this.TicketActual.GetCabecera().setTarifa("1");
		this.TicketActual.GetCabecera().setTarifa_Nombre("Nombre Tarifa");
		this.TicketActual.GetCabecera().setUsuarioCreacion("1");
		this.TicketActual.GetCabecera().setUsuarioCreacion_Nombre(cCommon.getLanguageString(R.string.Usuario));
		this.TicketActual.GetCabecera().setUsuarioCobro("1");
		this.TicketActual.GetCabecera().setUsuarioCobro_Nombre(cCommon.getLanguageString(R.string.Usuario));
		this.TicketActual.GetCabecera().setPuesto("01");
		this.TicketActual.GetCabecera().setPuesto_Nombre("PT0001");
		this.TicketActual.GetCabecera().setZona("1");
		
		TL = this.TicketActual.AddLineaTicket();
		TL.setCodigoArticulo("1000");
		TL.setCodigoImpuesto("1");
		TL.setEstado("A");
		TL.setFechaCreacion(cCommon.getStringFromDate(new Date()));
		TL.setImporteArticulo(112.30F);
		TL.setNombreArticulo("Item #1");
		TL.setPorcentajeDescuento(10F);
		TL.setPorcentajeIva(16F);
		TL.setPorcentajeRecargo(0F);		
		TL.setTarifa("1");
		TL.setUnidades(12.0F);
		TL.setUsuarioCreacion("Usuario");
		TIL = TL.AddImpuestoLinea();
		TIL.setPorcentajeIVA(0F);
		
		TL = this.TicketActual.AddLineaTicket();
		TL.setCodigoArticulo("1001");
		TL.setCodigoImpuesto("1");
		TL.setEstado("A");
		TL.setFechaCreacion(cCommon.getStringFromDate(new Date()));
		TL.setImporteArticulo(112.30F);
		TL.setNombreArticulo("Item #2");
		TL.setPorcentajeDescuento(10F);
		TL.setPorcentajeIva(16F);
		TL.setPorcentajeRecargo(0F);		
		TL.setTarifa("1");
		TL.setUnidades(12.0F);
		TL.setUsuarioCreacion("Usuario");
		TIL = TL.AddImpuestoLinea();
		TIL.setPorcentajeIVA(0F);
		
		TD = this.TicketActual.AddLineaDto();
		TD.setDescuento("1");
		TD.setTipo("1");
		TD.setDescuento_Importe(10.0F);
		TD.setDescuento_Nombre(cCommon.getLanguageString(R.string.Dto_) +" 10%");
		TD.setDescuento_Percent(10F);
		
		// COLUMNCHANGE does nothing; COLUMNCHANGE1 on the cursor redraws the preview, and it is
		// called once here with null values to draw the first preview.
		this.GetDataSourceFindById("main").addOnColumnChange(COLUMNCHANGE);
		this.GetDataSourceFindById("main").GetCursor().addOnColumnChange(COLUMNCHANGE1);
		COLUMNCHANGE1.onColumnChange(this.GetDataSourceFindById("main").GetCursor(),null);

		// Static logo state shared with the template manager and both print drivers; it is cleared
		// here and again before each Imprimir print.
		TemplateManager.isLogoLoaded = false;
		cDriverCITAQV1.mBitmap = null;
		cDriverGraphicCITAQV1.mBitmap = null;
        

		// Applies the switch's current value to the memo the same way the switch click listener
		// does, so the starting state matches the stored flag.
		CURRENTVALUE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Sw_UsaCabeceraLibre").GetCurrentValue();
		
		if (pBasics.isEquals("S", CURRENTVALUE)){
			gsAbstractEditMemo AEM = (gsAbstractEditMemo)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
			if (AEM!=null)
				AEM.setEnabled(true);					
		}
		else{
			gsAbstractEditMemo AEM = (gsAbstractEditMemo)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").getComponentReference();
			if (AEM!=null)
				AEM.setEnabled(false);					
		}
		
    }

    /**
     * Stores the selected format code in config and redraws the preview; a null value leaves the
     * config unchanged but the preview is still redrawn.
     */
    protected gsEditor.OnCurrentValueChangedListener CVAL = new gsEditor.OnCurrentValueChangedListener() {
		@Override
		public void OnCurrentValueChanged(Object sender, Object value) {
			SetFormatoValue((String)value);
			COLUMNCHANGE1.onColumnChange(GetDataSourceFindById("main").GetCursor(),null);
		}
	};
    
	protected gsGenericDataSource.OnColumnChange COLUMNCHANGE = new gsGenericDataSource.OnColumnChange(){

		@Override
		public void onColumnChange(pCursor sender, ContentValues values) {
		}
	};
	
	/**
	 * Redraws the preview from TicketActual and a snapshot of the current, not yet saved, "main"
	 * values; any exception is printed and swallowed, so a preview failure does not stop editing.
	 */
	protected pCursor.OnColumnChange COLUMNCHANGE1 = new pCursor.OnColumnChange(){

		@Override
		public void onColumnChange(pCursor sender, ContentValues values) {
			try {
				aDataInfoEmpresa.this.CTICKETPREVIEW.ShowTicket(aDataInfoEmpresa.this.TicketActual, GetValuesSnapshot("main"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Returns false after a modal error while any "main" value is unfilled. Otherwise, when the
     * cursor has no rows, it calls Delete on t0_Empresa with an empty selection and inserts the
     * snapshot before handing the decision to the base class; when a row exists, saving is left to
     * the base class.
     */
    @Override
    public Boolean CanClose(){
    	Boolean b;
    	
    	ContentValues CV = GetValuesSnapshot("main");
    	
    	if (!this.areAllValuesFilled("main",CV)){
    		
    		
    		
    		pMessage.ShowMessageModal(context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."), gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"));
    		
     		b = false;
     	}
     	else{
     		
     		Cursor CUR = this.GetDataSourceFindById("main").GetCursor().getCursor();
     		if (CUR.getCount()<=0){
     			//Insertar algo
     			this.GetDataSourceFindById("main").Delete("t0_Empresa","",null);
     			this.GetDataSourceFindById("main").Insert("t0_Empresa", CV);
             }
     		
     		
     		
        	b = super.CanClose();
     	}
    	
    	return b;
    }
      
    /**
     * Adds one floating custom action with code "Imprimir" and icon "fabprint"; ODAEL_MODULE
     * handles it.
     */
    @Override 	
	public void CreateActions() {

		this.ActionAdd("main",0, "Imprimir", "Imprimir", pEnum.ToolBarAction.Custom,"main","fabprint").setIsFloating(true);
	}
	
	@Override
	public void CreateFilterBar() {
		
	}	
	 
	@Override
	public void CreateToolBar() {
	
		// Puts the same Imprimir action on the toolbar.
		this.ToolBarActionAdd("main",this.GetDataActionFindById("main").ActionCollectionFindByName("Imprimir"));
		
	}	
	
	@Override
   	public void CreateDataConnection() { 
		
		// The "main" data source reads every column of t0_Empresa.
		this.QueryAdd("main", "SELECT * FROM t0_Empresa", "main");

	}
		
	@Override
	public void CreateFooterBar() {
		
		
		
	}	
	
    /**
     * Asks the printer status; only on Ok does it save the company record by delete-then-insert,
     * refresh cTicket's shared company cursor so the print reads the new data, and print the
     * sample ticket in the configured format, or format 1 when none is set. Only IOException is
     * caught, so a non-integer format value makes parseInt throw out of the listener.
     */
    void _ContentButtonFinalizar_OnButtonsGridItemsClick(Object sender, String ButtonCodigo){
    	
    	gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
			@Override public void onResult(gsDevicePRTStatus.Status status) {
		    	if (status == gsDevicePRTStatus.Status.Ok){
					//Primero guardar info empresa
			    	ContentValues CV = GetValuesSnapshot("main");
					GetDataSourceFindById("main").Delete("t0_Empresa","",null);
					GetDataSourceFindById("main").Insert("t0_Empresa", CV);
					cTicket.setPRINTERINITIALIZED(false);
				 	
					if (cTicket.gds_Empresa != null)
						cTicket.gds_Empresa.RefreshCursor();

					//Imprimir
					String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
					try {
						
						if (pBasics.isNotNullAndEmpty(sFormato))
							TicketDemo.PrintTicket(TicketActual,Integer.parseInt(sFormato),true,false);
						else
							TicketDemo.PrintTicket(TicketActual,1,true,false);
					} catch (IOException e) {
						e.printStackTrace();
					}
								
					
		    	}
			}
		}, this.context);
    	
    	
		 
    }
    
	

    
    
    /**
     * Every Custom action returns true, whether or not its code is Imprimir; any other action kind
     * returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			Boolean b = true;

			switch (action.getAction()){
			case Custom:
				if (pBasics.isEquals("Imprimir", action.getCodigo())){

					// Resets the printer-initialized flag, the logo-loaded flag and both drivers'
					// cached bitmaps before checking the printer.
					cTicket.setPRINTERINITIALIZED(false);
			 		cDriverCITAQV1.mBitmap = null;
			 		cDriverGraphicCITAQV1.mBitmap = null;
			 		TemplateManager.isLogoLoaded = false;

                    // The save and print happen only inside the callback and only for Status.Ok;
                    // on any other status nothing is saved or printed.
                    gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
						@Override public void onResult(gsDevicePRTStatus.Status status) {
					    	if (status == gsDevicePRTStatus.Status.Ok){
								//Primero guardar info empresa
						    	ContentValues CV = aDataInfoEmpresa.this.GetValuesSnapshot("main");
								// The snapshot is written by calling Delete on t0_Empresa with an
								// empty selection and then Insert, as CanClose does for an empty
								// cursor.
								gsGenericDataSource DS = aDataInfoEmpresa.this.GetDataSourceFindById("main");
								DS.Delete("t0_Empresa", "", null);
                                DS.Insert("t0_Empresa", CV);
								cTicket.setPRINTERINITIALIZED(false);
							 	
								// gds_Empresa is static in cTicket and may be null; refreshing it
								// lets the print read the company data just written.
								if (cTicket.gds_Empresa != null)
									cTicket.gds_Empresa.RefreshCursor();

								//Imprimir
								String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
								try {
									
									// An empty or null format config prints with format 1; a
									// non-integer value makes parseInt throw, which the
									// IOException catch does not handle.
									if (pBasics.isNotNullAndEmpty(sFormato))
			                            aDataInfoEmpresa.this.TicketDemo.PrintTicket(aDataInfoEmpresa.this.TicketActual,Integer.parseInt(sFormato),true,false);
									else
			                            aDataInfoEmpresa.this.TicketDemo.PrintTicket(aDataInfoEmpresa.this.TicketActual,1,true,false);
									
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								
					    	}
						}
					}, context);


                    // Runs as soon as getPrinterStatusAndQuestion returns, whether or not the
                    // callback has run yet.
                    cTicket.setPRINTERINITIALIZED(false);

					
				}
				break;
			default :

				b = false;


			}
			
			return b;
		}
	};
	
    void gvFormatos_OnButtonsGridItemClick(Object sender, String ButtonCodigo){		 
		
    }
	
	 /**
	  * Adds six buttons with codes "1" to "6" in order, so the button with code "n" ends at index
	  * n-1.
	  */
	 protected void FillFormatos() {

 		InsertFormato(0,"1",cCommon.getLanguageString("Formato 1"));
 		InsertFormato(1,"2",cCommon.getLanguageString("Formato 2"));
 		InsertFormato(2,"3",cCommon.getLanguageString("Formato 3"));
 		InsertFormato(3,"4",cCommon.getLanguageString("Formato 4"));
 		InsertFormato(4,"5",cCommon.getLanguageString("Formato 5"));
 		InsertFormato(5,"6",cCommon.getLanguageString("Formato 6"));
 	}	
	 
	 
	 /**
	  * Codes "1" to "6" each get their own printer drawable; any other code keeps a null image.
	  * Every button is appended to buttons in call order.
	  */
	 protected void InsertFormato(int orden, String codigo, String nombre){
			
			pButtonSimple BT = new pButtonSimple();
			
			 BT.Codigo = codigo;
			 BT.Nombre = nombre;
			 BT.Imagen = null;

			 if (pBasics.isEquals("1", codigo))
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer1);
			 
			 if (pBasics.isEquals("2", codigo))
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer2);
			 
			 if (pBasics.isEquals("3", codigo))
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer3);

			 if (pBasics.isEquals("4", codigo)) 
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer4);

			 if (pBasics.isEquals("5", codigo)) 
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer5);

			 if (pBasics.isEquals("6", codigo))
				 BT.Imagen = this.context.getResources().getDrawable(R.drawable.printer6);
				
			 this.buttons.add(BT);
		}
	
	
	 
	 /**
	  * Selects the grid element at index code-1, e.g. config "4" selects index 3. With no saved
	  * value it selects index 0 and stores "1", so the config holds a value afterwards. A
	  * non-integer value makes parseInt throw.
	  */
	 protected void GetFormatoValue(){

			String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
			
			if (pBasics.isNotNullAndEmpty(sFormato)){
				
			    gsAbstractEditGridView AEG = (gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference();
            	AEG.setSelectedElement(Integer.parseInt(sFormato) - 1);
			}
			else{
				((gsAbstractEditGridView)this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Formatos").getComponentReference()).setSelectedElement(Integer.parseInt("1") - 1);
				SetFormatoValue("1");
			}
			
							
		}
	
	 /**
	  * A null code changes nothing. Otherwise the config is written before parsing, so a
	  * non-integer code is still stored even though the Integer constructor then throws
	  * NumberFormatException.
	  */
	 protected void SetFormatoValue(String COD){			
			
			if (COD!=null){
				gsConfigData.SetConfig("CLNT", "FORMATO", COD);
				this.FormatoActual = new Integer(COD).intValue();
			}		
		}
	 
	 
		
	 void cDataInfoEmpresa_OnCurrentValueChanged(Object sender, Object value) {
		
	}
	 
}
