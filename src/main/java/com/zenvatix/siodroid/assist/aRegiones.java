/*
 * Runs the region-selection step of an assistant. It shows a grid of buttons for the active,
 * selectable regions read from the "reg" connection. The region that matches the device's country
 * comes first, and the region already stored in CLNT/REGION is preselected. When the page is asked
 * to close, the choice is checked and saved. Saving copies that region's tax, payment-method and
 * currency rows into the "main" database, but only when no articles exist. It then stores the
 * region, derives the ticket language and re-runs the sequence, device and ticket-type
 * initialisers. CreateFields fills the button list, and ViewInitialized later hands that list to
 * the grid.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.database.cPersistTiposTicket;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A grid-kind generic data page keyed on the Codigo column, with no toolbar, filter bar, footer or
 * data connection of its own.
 */
public class aRegiones extends gsGenericData {

	/**
	 * context must be assigned before InstantiatePage, because InstantiatePage takes the layout
	 * inflater from it. The form's menu and help texts are wired to this page, and the layout is
	 * forced to Single.
	 */
	public aRegiones(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);   	
		context = theContext;
		Claves.add("Codigo");
		InstantiatePage((LinearLayout) theParent, R.string.Regiones);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;		
		form.setHelpCaption(R.string.Ayuda___Seleccion_de_la_Region);
		form.setHelpMessage(R.string.HELPREGIONES);
		form.setSHelpCaption("Ayuda___Seleccion_de_la_Region");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Regions));
		pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single;
		this.ActivityMenu = form.ActivityMenu;
		this.ActivityForm = form;
		
        // Instance field initializers run before the rest of the constructor body, so ODAEL_MODULE
        // is already non-null when it is registered here.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);
	}
	
	/**
	 * Holds the container the page was inflated into, so that Close can empty it later.
	 */
	private LinearLayout TMP;
	public void InstantiatePage(LinearLayout root, int idcaption) {
		
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to root and returns root itself, so
		// TMP is the parent container, and the findViewById calls search inside it.
		TMP=(LinearLayout)inflater.inflate(R.layout.assistpage,root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The card caption gets the same translated text as the header label.
		setCardCaption(cCommon.getLanguageString(idcaption));
		
	}

	@Override
	public void Close() {
		// The base class closes first, and then the inflated views are removed. Setting TMP to
		// null makes a second Close call skip this block.
		super.Close();
		if(TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}


	/**
	 * The filter bar, footer bar and toolbar are left empty because this page shows only a label
	 * and the region grid.
	 */
	@Override
	public void CreateFilterBar() {
	}
	
	@Override
	public void CreateFooterBar() {
	}

	@Override
	public void CreateToolBar() {
	}
	
	@Override
	public void ViewInitialized() {
		// Looks up the "Grv_" editor created in CreateFields and hands the grid the button list
		// that CreateRegiones filled. LoadSelection needs eGV, so it must run after this
		// assignment.
		this.eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
		eGV.setButtons(botones);
		LoadSelection();
		
		// When the stored region is "18", the whole grid is disabled, so the user cannot pick
		// another region.
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "REGION"),"18")){
			((gsEditGridView)this.eGV.getComponent()).setEnabled(false);			
		}
	}		
	
	/**
	 * Stays "" until LoadSelection finds the stored region among the buttons. CanClose treats ""
	 * as a first-time selection.
	 */
	protected String ValorAnterior = "";
	@Override
	public void CreateFields() {
		
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2,  cCommon.getLanguageString(R.string.INFOREGIONES),null,true,"",0);
		EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1,  cCommon.getLanguageString(R.string.Regiones),null,true,"",0);

		
		// Centers the informational label above the grid.
		gsEditor jAL = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
		jAL.setLabelClass("CENTER");
		
		
		// The grid shows button items ordered by text, with 5 columns (3 for the low variant) and
		// 4 rows. Cells may shrink or grow, and auto-edit is off.
		gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridViewKind(pEnum.GridViewKind.Buttons);
		jAD.setGridItemsType("Button");
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		jAD.setGridCols(5);		
		jAD.setGridColsLow(3);
		jAD.setGridRows(4);
		jAD.setGridAutoEdit(false);
		
		// Fills botones here, so the list is ready when ViewInitialized attaches it to the grid.
		CreateRegiones();

	}
	

	protected void CreateRegiones(){
		
		// Locale.getCountry returns a two-letter ISO 3166 code, or an empty string when the locale
		// has no country.
		String COUNTRY = Locale.getDefault().getCountry();
		
		String dCommand = "";	
		// Any country not listed below, including the empty string, keeps the default "11". For
		// example, "GB" selects "7" and "DE" selects "22".
		String DEFAULTREGION = "11";
		if (pBasics.isEquals("US", COUNTRY))
			DEFAULTREGION = "11";
		else if (pBasics.isEquals("ES", COUNTRY))
			DEFAULTREGION = "1";
		else if (pBasics.isEquals("GB", COUNTRY))
			DEFAULTREGION = "7";
		else if (pBasics.isEquals("FR", COUNTRY))
			DEFAULTREGION = "4";
		else if (pBasics.isEquals("NL", COUNTRY))
			DEFAULTREGION = "5";
		else if (pBasics.isEquals("IR", COUNTRY))
			DEFAULTREGION = "8";
		else if (pBasics.isEquals("NZ", COUNTRY))
			DEFAULTREGION = "9";
		else if (pBasics.isEquals("AU", COUNTRY))
			DEFAULTREGION = "10";
		else if (pBasics.isEquals("MX", COUNTRY))
			DEFAULTREGION = "12";
		else if (pBasics.isEquals("SG", COUNTRY))
			DEFAULTREGION = "14";
		else if (pBasics.isEquals("NO", COUNTRY))
			DEFAULTREGION = "15";
		else if (pBasics.isEquals("IL", COUNTRY))
			DEFAULTREGION = "16";
		else if (pBasics.isEquals("CH", COUNTRY))
			DEFAULTREGION = "17";
		else if (pBasics.isEquals("JP", COUNTRY))
			DEFAULTREGION = "21";
		else if (pBasics.isEquals("PE", COUNTRY))
			DEFAULTREGION = "23";
		else if (pBasics.isEquals("DE", COUNTRY))
			DEFAULTREGION = "22";		
		
		
		// Two queries give the grid its order. This first one returns only the default region, so
		// its button comes first. The second returns every other active region by Orden. For a
		// device set to FR, region "4" appears first and the rest follow in Orden order.
		dCommand = "SELECT * FROM CatalogoRegiones where Estado = 'A' and Codigo = '" + DEFAULTREGION + "' order by Orden asc";
		 
		gsGenericDataSource gDT = new gsGenericDataSource(null);
		gDT.setConnectionId("reg");
		gDT.setQuery(dCommand);
		gDT.ActivateDataConnection();
		 
		// Clearing the list first keeps repeated calls from adding duplicate buttons.
		botones.clear();
		
		gDT.GetCursor().moveToFirst();
		while (!gDT.GetCursor().getCursor().isAfterLast()) {
			// Only codes accepted by cCommon.IsRegionSelectable become buttons. If the default
			// region is inactive or not selectable, the first query adds nothing and the grid
			// simply starts with the others.
			if (cCommon.IsRegionSelectable(gDT.GetCursor().getCursor().getString(gDT.GetCursor().getCursor().getColumnIndex("Codigo")))){
				pButtonSimple de = new pButtonSimple();
				de.Codigo = gDT.GetCursor().getCursor().getString(gDT.GetCursor().getCursor().getColumnIndex("Codigo"));
				// The Nombre column is passed through getLanguageString before it becomes the
				// button label.
				de.Nombre = cCommon.getLanguageString(gDT.GetCursor().getCursor().getString(gDT.GetCursor().getCursor().getColumnIndex("Nombre")));
				 
				// Rows whose Imagen blob is null leave the button without an image.
				byte[] TTT = gDT.GetCursor().getCursor().getBlob(gDT.GetCursor().getCursor().getColumnIndex("Imagen"));
				if (TTT!=null)
					de.Imagen = pImage.GetImagefromBytes(TTT, cCore.context);
				 
				botones.add(de);			
			}
			gDT.GetCursor().moveToNext();
		 }
		 // The first data source is closed and destroyed before the second one is opened on the
		 // same "reg" connection.
		 gDT.CloseDataConnection();			
		 gDT.Destroy();
		 
		dCommand = "SELECT * FROM CatalogoRegiones where Estado = 'A' and Codigo <> '" + DEFAULTREGION + "' order by Orden asc";
		 
		gsGenericDataSource gDT1 = new gsGenericDataSource(null);
		gDT1.setConnectionId("reg");
		gDT1.setQuery(dCommand);
		gDT1.ActivateDataConnection();
		 	
		gDT1.GetCursor().moveToFirst();
		while (!gDT1.GetCursor().getCursor().isAfterLast()) {
			if (cCommon.IsRegionSelectable(gDT1.GetCursor().getCursor().getString(gDT1.GetCursor().getCursor().getColumnIndex("Codigo")))){
				pButtonSimple de = new pButtonSimple();
				de.Codigo = gDT1.GetCursor().getCursor().getString(gDT1.GetCursor().getCursor().getColumnIndex("Codigo"));
				de.Nombre = cCommon.getLanguageString(gDT1.GetCursor().getCursor().getString(gDT1.GetCursor().getCursor().getColumnIndex("Nombre")));
				 
				byte[] TTT = gDT1.GetCursor().getCursor().getBlob(gDT1.GetCursor().getCursor().getColumnIndex("Imagen"));
				if (TTT!=null)
					de.Imagen = pImage.GetImagefromBytes(TTT, cCore.context);
				 
				botones.add(de);			
			}
			gDT1.GetCursor().moveToNext();
		 }
		 gDT1.CloseDataConnection();			
		 gDT1.Destroy();				
		
	}
	
	@Override
	public void CreateDataConnection() {
	}
	
	@Override
	public void CreateActions() {
	}

	/**
	 * Stays null until ViewInitialized sets it. LoadSelection, CanClose and SaveSelection all
	 * dereference it.
	 */
	protected gsAbstractEditGridView eGV;
	protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
	/**
	 * Compares each button code with the stored CLNT/REGION value. A match selects that index and
	 * records it in ValorAnterior. If the stored value is "18" and cMain.isDemo is false, every
	 * non-matching button is disabled. For example, with stored "18" and buttons "1", "5" and
	 * "18", buttons "1" and "5" are disabled and "18" is selected.
	 */
	private void LoadSelection(){
		String resultado = gsConfigData.GetConfig("CLNT", "REGION");		
		for (int i=0; i<eGV.getButtons().size(); i++){
			if (pBasics.isEquals(eGV.getButtons().get(i).Codigo,resultado)){
				eGV.setSelectedElement(eGV.getButtons().indexOf( eGV.getButtons().get(i)));
				ValorAnterior = resultado;
			}
			else if (pBasics.isEquals(resultado,"18") && !cMain.isDemo){
				((pButtonSimple) eGV.getButtons().get(i)).Enabled=false;				
			}
		}
	}
	
	@Override
	public Boolean CanClose() {
		Boolean b = false;
		
		int VActual = eGV.getSelectedElement();	 
		if (VActual<0){
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	 		TheMensaje.setKind(pEnum.MensajeKind.Alert);
	 		TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_Region)); 
	 		TheMensaje.setExtendedInfo("");
	 		TheMensaje.Run();
			
			b = false;
		}else{
			if (pBasics.isEquals(this.ValorAnterior,"")){
				// se ha seleccionado por primera vez
				if (this.SaveSelection())
					b = true; 
				else
					b = false;
			}else{
				// Hay un valor inicial. Notificamos si hay cambios
				if (!pBasics.isEquals(this.ValorAnterior,eGV.getButtons().get(VActual).Codigo)){
					// Run returns the user's answer to the question, and YES holds that answer.
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			 		TheMensaje.setKind(pEnum.MensajeKind.Question);
			 		TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_Region_del_programa___Desea_guardar_los_cambios_y_generar_de_nuevo_las_tablas_de_impuestos__formas_de_pago_y_divisas_));
			 		TheMensaje.setExtendedInfo("");
					Boolean YES = TheMensaje.Run();
			 	
					if (YES){					
						if (this.SaveSelection())
							b = true; 
						else
							b = false;
					}else
						b = true;
									
				}else
					b = true;
			}
		}
		
		return b;
	}
	
	
	/**
	 * Saves the selected region in a fixed order. It first checks whether articles exist, then
	 * regenerates or skips the region tables, and then stores the region. Next it sets the ticket
	 * language, and last it re-runs the initialisers. It returns true once it reaches the end.
	 */
	private Boolean SaveSelection(){
				
		String resultado = "";
		// CanClose calls this only when the selected index is 0 or greater, so resultado receives
		// a button code.
		int v = eGV.getSelectedElement();
		if (v>=0)
			resultado = eGV.getButtons().get(v).Codigo;
		
		// Comprobar si hay algún artículo creado. Si existe alguno no hacer la carga:
		Boolean HayArticulos = false;		
		gsGenericDataSource Comprueba = new gsGenericDataSource(null);
		Comprueba.setConnectionId("main");
		// Counts the rows in tm_Articulos on "main". Any count above zero blocks regeneration of
		// the tax, payment-method and currency tables.
		Comprueba.setQuery("SELECT count(*) from tm_Articulos");
		Comprueba.ActivateDataConnection(false);
		
		// Checks that the cursor has a row before reading column 0.
		if (Comprueba.GetCursor().getCursor().getCount()>0){
			Comprueba.GetCursor().moveToFirst();
			if (Comprueba.GetCursor().getCursor().getInt(0) > 0){
				HayArticulos = true;	
			}
		}
		Comprueba.CloseDataConnection();
		Comprueba.Destroy();
		
		
		
		if (!HayArticulos){
		
			// 	debemos actualizar las divisas, los impuestos y los medios de pago en tm_Impuestos, tm_MediosPago, tm_Divisas a partir de
			// las tablas de la base de regiones con Region = resultado
			
			String CodigoRegionS = resultado;
			// The parsed value is not kept. This call only makes a non-numeric code throw before
			// any table is deleted.
			Integer.parseInt(resultado);
				
			// definimos el origen de datos para la transmisión: tm_Impuestos de la región
			String RRR = "reg";
			gsGenericDataSource Source;
		    Source = new gsGenericDataSource(null);
		    Source.setConnectionId(RRR);
			// The source rows are filtered by the Region column. That column is not copied into
			// the destination rows.
			Source.setQuery("SELECT * from tm_Impuestos where Region = '" + CodigoRegionS + "'");
			Source.ActivateDataConnection(false);

			// definimos el destino de datos para la transmisión: tm_Impuestos en base de datos principal (tablas generales main)
			gsGenericDataSource Destino;
		    Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
		    Destino.ActivateDataConnection(false);
			// Delete is called on its own connection with an empty where clause and no arguments.
			// That connection is closed before a new one reopens the table for inserts.
			Destino.Delete("tm_Impuestos", "", null);
			Destino.CloseDataConnection();
			Destino.Destroy();
				    
			Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
			Destino.setQuery("SELECT * from tm_Impuestos");
			Destino.ActivateDataConnection(false);

			Source.GetCursor().moveToFirst();
			// Each source row becomes one inserted row. An empty result inserts nothing, leaving
			// the table as the Delete call left it.
			while (!Source.GetCursor().getCursor().isAfterLast()) {
				ContentValues NEWROW = new ContentValues();
				NEWROW.put("Codigo",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Codigo")));
				NEWROW.put("Nombre",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Nombre")));
				NEWROW.put("PorImpuesto",Source.GetCursor().getCursor().getFloat(Source.GetCursor().getCursor().getColumnIndex("PorImpuesto")));
				NEWROW.put("PorRecargo",Source.GetCursor().getCursor().getFloat(Source.GetCursor().getCursor().getColumnIndex("PorRecargo")));
				NEWROW.put("PorFicheRepas",Source.GetCursor().getCursor().getFloat(Source.GetCursor().getCursor().getColumnIndex("PorFicheRepas")));
				Destino.Insert("tm_Impuestos", NEWROW);
				Source.GetCursor().moveToNext();
			}
			// The destination cursor is refreshed after the inserts and then closed. Both sources
			// are released before the next table is processed.
			Destino.RefreshCursor();
			Destino.CloseDataConnection();
			Destino.Destroy();	
			Source.CloseDataConnection();
			Source.Destroy();
			
			// definimos el origen de datos para la transmisión: tm_MediosPago de la región
		    Source = new gsGenericDataSource(null);
		    Source.setConnectionId(RRR);
			Source.setQuery("SELECT * from tm_MediosPago where Region = '" + CodigoRegionS + "'");
			Source.ActivateDataConnection(false);

			// definimos el destino de datos para la transmisión: tm_MediosPago en base de datos principal (tablas generales main)
			Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
		    Destino.ActivateDataConnection(false);
			Destino.Delete("tm_MediosPago", "", null);
			Destino.CloseDataConnection();
			Destino.Destroy();
				    
			Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
			Destino.setQuery("SELECT * from tm_MediosPago");
			Destino.ActivateDataConnection(false);

			Source.GetCursor().moveToFirst();
			while (!Source.GetCursor().getCursor().isAfterLast()) {
				ContentValues NEWROW = new ContentValues();
				NEWROW.put("Codigo",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Codigo")));
				NEWROW.put("Nombre",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Nombre")));
				// Payment methods also carry their image blob, Estado and Tipo into the main
				// table.
				NEWROW.put("Imagen",Source.GetCursor().getCursor().getBlob(Source.GetCursor().getCursor().getColumnIndex("Imagen")));
				NEWROW.put("Estado",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Estado")));
				NEWROW.put("Tipo",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Tipo")));
				Destino.Insert("tm_MediosPago", NEWROW);
				Source.GetCursor().moveToNext();
			}
			Destino.RefreshCursor();
			Destino.CloseDataConnection();
			Destino.Destroy();	
			Source.CloseDataConnection();
			Source.Destroy();
			
			
			// definimos el origen de datos para la transmisión: tm_Divisas de la región
		    Source = new gsGenericDataSource(null);
		    Source.setConnectionId(RRR);
			Source.setQuery("SELECT * from tm_Divisas where Region = '" + CodigoRegionS + "'");
			Source.ActivateDataConnection(false);

			// definimos el destino de datos para la transmisión: tm_Divisas en base de datos principal (tablas generales main)
			Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
		    Destino.ActivateDataConnection(false);
			Destino.Delete("tm_Divisas", "", null);
			Destino.CloseDataConnection();
			Destino.Destroy();
				    
			Destino = new gsGenericDataSource(null);
		    Destino.setConnectionId("main");
			Destino.setQuery("SELECT * from tm_Divisas");
			Destino.ActivateDataConnection(false);

			Source.GetCursor().moveToFirst();
			while (!Source.GetCursor().getCursor().isAfterLast()) {
				ContentValues NEWROW = new ContentValues();
				NEWROW.put("Codigo",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Codigo")));
				NEWROW.put("Nombre",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Nombre")));
				NEWROW.put("Imagen",Source.GetCursor().getCursor().getBlob(Source.GetCursor().getCursor().getColumnIndex("Imagen")));
				NEWROW.put("Estado",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Estado")));
				NEWROW.put("Simbolo",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Simbolo")));
				// Conversion is read as a float and Decimales as an int. The other currency
				// columns are copied as strings.
				NEWROW.put("Conversion",Source.GetCursor().getCursor().getFloat(Source.GetCursor().getCursor().getColumnIndex("Conversion")));
				NEWROW.put("Decimales",Source.GetCursor().getCursor().getInt(Source.GetCursor().getCursor().getColumnIndex("Decimales")));
				NEWROW.put("Derecha",Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Derecha")));
				Destino.Insert("tm_Divisas", NEWROW);
				
				// Ponemos por defecto como última divisa por defecto la que hayamos encontrado
				gsConfigData.SetConfig("CLNT", "DIVISA", Source.GetCursor().getCursor().getString(Source.GetCursor().getCursor().getColumnIndex("Codigo")));
				
				Source.GetCursor().moveToNext();
			}
			Destino.RefreshCursor();
			Destino.CloseDataConnection();
			Destino.Destroy();	
			Source.CloseDataConnection();
			Source.Destroy();
			
			// Gestionamos el caso de Perú: divisa por defecto "1"
			if (pBasics.isEquals(CodigoRegionS, "23"))
				gsConfigData.SetConfig("CLNT", "DIVISA", "1");
						
			// Región 18: asignamos los impuestos fiscales por defecto
			if (pBasics.isEquals(CodigoRegionS, "18")){
				// The "00" pattern pads to two digits, so the keys become FSC_TAX_01 to
				// FSC_TAX_04, with values "1" to "4".
				DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(1L), "1");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(2L), "2");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(3L), "3");
				gsConfigData.SetConfig("CAJA", "FSC_TAX_" + dFormat.format(4L), "4");
			}
					
			
			// Tells the user that the tables were regenerated. Run blocks until the message is
			// dismissed.
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	 		TheMensaje.setKind(pEnum.MensajeKind.Information);
	 		TheMensaje.setMessage(cCommon.getLanguageString(R.string.Se_han_generado_las_tablas_de_impuestos__formas_de_pago_y_divisas)); 
	 		TheMensaje.setExtendedInfo("");
	 		TheMensaje.Run();	 		
	 		
		}else{

			// The region tables stay untouched here, but the region itself is still stored below.
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
	 		TheMensaje.setKind(pEnum.MensajeKind.Alert);
	 		TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_han_creado_los_impuestos__formas_de_pago_y_divisas_porque_existian_articulos_creados__Por_favor__cree_manualmente_los_impuestos__formas_de_pago_y_divisas_que_necesite_)); 
	 		TheMensaje.setExtendedInfo("");
	 		TheMensaje.Run();	 		
	 		
		}
		
		// The region is stored in both branches, whether or not the tables were regenerated.
		gsConfigData.SetConfig("CLNT", "REGION", resultado);
			
		// Aplicar la configuración
		cCommon.ReplicateRegionFromDBToProvider();
			
		// Miramos si tiene Idioma e informamos el idioma basándonos en la traducción
		String RRR = "reg";	
		gsGenericDataSource dRegion;
		dRegion = new gsGenericDataSource(null);
		dRegion.setConnectionId(RRR);
		// The code is compared unquoted, so the match is made against the numeric value of Codigo.
		dRegion.setQuery("SELECT * FROM CatalogoRegiones where Codigo = "+resultado);
		dRegion.ActivateDataConnection(false);
		int REGION_LANG = 0;
		// If the catalog has no row for the region, the language falls back to
		// cCommon.GetIdioma().
		if (dRegion.GetCursor().getCursor().getCount()>0)
		{
			dRegion.GetCursor().moveToFirst();			
			REGION_LANG = dRegion.GetCursor().getCursor().getInt(dRegion.GetCursor().getCursor().getColumnIndex("Idioma"));
		}else{
			REGION_LANG = cCommon.GetIdioma();
		}
		dRegion.CloseDataConnection();	
		dRegion.Destroy();		

		// The ticket language is stored as text and copied into both cMain and cCore. Converting
		// the int to a string and back gives the same value.
		gsConfigData.SetConfig("CLNT", "TICKETLANG", String.valueOf(REGION_LANG));
		cMain.LanguageIdPrinter = Integer.parseInt(String.valueOf(REGION_LANG));
		cCore.LanguageIdPrinter = cMain.LanguageIdPrinter;
		// The region language is taken from the current application language, not from the catalog
		// row.
		cCore.LanguageIdRegion = cCommon.GetIdioma();
		
		
		
		// These initialisers run only after the region, currency and ticket language have been
		// stored.
		cSecuence.InitializeRegion();
		gsDevicesData.LoadDevices();
		
		cPersistTiposTicket.Initialize();		
		
		
		
		
		// There is no path that returns false. An exception thrown along the way leaves the method
		// without a return value.
		return true;
	}	
	
	/**
	 * The switch has only a default case, so this listener returns false for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action)
		{
			switch (action.getAction()) {

			default:
				break;
			}
			return false;

		}

	};
	
}
