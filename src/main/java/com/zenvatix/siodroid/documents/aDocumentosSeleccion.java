/*
 * Lists the document headers of one document class from td_CabecerasDocumento in a grid, filtered
 * by creation date, and lets the user create, edit, delete and open or close those documents. The
 * constructor picks help texts and the page caption from the class code, then the overridden
 * gsGenericData hooks define fields, the query, the actions and the toolbar. Every toolbar or grid
 * action goes through the ODAEL_MODULE listener. That listener either launches the pDocumento
 * activity, asking it to refresh the grid when it ends, or changes Estado in the database and
 * refreshes the grid itself. Queries run on connection "main", or on "training" when
 * cCore._TrainingUsuario is set.
 */
package com.zenvatix.siodroid.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.reports.aListadoFramework;

import java.util.Calendar;
import java.util.Date;

public class aDocumentosSeleccion extends gsGenericData {

	/**
	 * Two-letter document class code as passed in. It goes into every query's WHERE clause and
	 * decides which help texts, columns and actions appear.
	 */
	public String Clase;
	/**
	 * Layout returned by the inflate call in InstantiatePage, kept so Close can empty it and drop
	 * the reference.
	 */
	private LinearLayout TMP;


	/**
	 * Only the codes PP, PC, AC and IN set help texts and call InstantiatePage. For any other
	 * code, including AV, which CreateFields still handles, no page is inflated and no caption is
	 * set here.
	 */
	public aDocumentosSeleccion(Object theParent, Context theContext,cSiodroidActivity form,String clase) {
		super(null);

		Clase=clase;
		this.context = theContext;
		// Codigo is registered as the key column; the actions later read it from the selected
		// cursor row to identify a document.
		Claves.add("Codigo");
		
		ActivityMenu=form.ActivityMenu;
		ActivityForm=form;

		if (pBasics.isEquals("PP",Clase))
		{
			form.setHelpCaption(R.string.Ayuda___Lista_Documentos);
			form.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
			form.setSHelpCaption("Ayuda___Lista_Documentos");
			form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PropuestaPedido));
			InstantiatePage((LinearLayout)theParent, R.string.Propuestas_de_Pedido);
		}

		if (pBasics.isEquals("PC",Clase))
		{
			form.setHelpCaption(R.string.Ayuda___Lista_Documentos);
			form.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
			form.setSHelpCaption("Ayuda___Lista_Documentos");
			form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PedidoCompra));
			InstantiatePage((LinearLayout)theParent, R.string.Pedidos_de_Compra);
		}

		if (pBasics.isEquals("AC",Clase))
		{
			form.setHelpCaption(R.string.Ayuda___Lista_Documentos);
			form.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
			form.setSHelpCaption("Ayuda___Lista_Documentos");
			form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AlbaranCompra));
			InstantiatePage((LinearLayout)theParent, R.string.Albaranes_de_Compra);
		}

		if (pBasics.isEquals("IN",Clase))
		{
			form.setHelpCaption(R.string.Ayuda___Lista_Documentos);
			form.setHelpMessage(R.string.HELPLISTADOCUMENTOS);
			form.setSHelpCaption("Ayuda___Lista_Documentos");
			form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Inventario));
			InstantiatePage((LinearLayout)theParent, R.string.Inventarios);
		}


		// ODAEL_MODULE is a field initializer, so it has already run once super(null) returned and
		// is non-null when registered on this line.
		this.gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		PageLayout=pEnum.pageLayout.Single_Actions;

		this.setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Because a non-null root is passed, LayoutInflater.inflate attaches the assistpage layout to
	 * root and returns root itself. TMP therefore refers to the parent layout, and the
	 * findViewById calls search the whole parent for the caption and body views.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
	
		// The assistpagebody region becomes viewRoot for the base class, while the caption text
		// view shows the class-specific title in bold.
		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
	
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	
		((cSiodroidActivity)this.ActivityForm).SetTitle(cCommon.getLanguageString(R.string.Documentos));
	
		// The card caption repeats the page caption, so both show the same localized class title.
		this.setCardCaption(cCommon.getLanguageString(idcaption));
	}

	/**
	 * super.Close runs first, then TMP is emptied. Since TMP is the parent passed to
	 * InstantiatePage, every child of that parent is removed. Setting it to null makes a second
	 * Close call skip this block.
	 */
	@Override
	public void Close()
	{
		super.Close();

		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			this.TMP=null;
		}
	}

	/**
	 * Grid columns are added after Gr_Documentos because each column editor finds its parent grid
	 * by name. The name column is bound to Unbound_NombreAnalitica only for PC and AC (supplier
	 * domain) or AV (client domain), and the Importe column is left out for IN.
	 */
	@Override
	public void CreateFields() {

		// Configure Fields, Viewers and Commands-----------------------------------------------------------------------------

		FieldAdd("main", "Codigo" , "DM_CODIGO_20", true, false, true);
		// FechaCreacion is the column that the date filters and the descending sort use.
		FieldAdd("main", "FechaCreacion" , "DM_DATETIME", false, false);
		if (pBasics.isEquals("PC",Clase) || pBasics.isEquals("AC",Clase)) {
			FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES", false, false, true, "Analitica");
		}
		if (pBasics.isEquals("AV",Clase)) {
			FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Analitica");
		}
		FieldAdd("main", "Importe" , "DM_MONEY", false, false);
		FieldAdd("main", "Estado" , "DM_ESTADO_DOCUMENTO", false, false);

		// The date-range editor starts with no value here. The Filtrar button reads its current
		// value when clicked.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 100, 90, 260, 66, "", null, "DM_NOMBRE_20",0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 410, 90, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setbW(true);

		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 100, 160, -1, -1, cCommon.getLanguageString("Lista de Documentos"), GetDataSourceFindById("main") , true,"",0);

		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20",true,0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 150, 0, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), "DM_DATETIME",true,0);
		if (pBasics.isEquals("PC",Clase) || pBasics.isEquals("AC",Clase)) {
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 200, 0, cCommon.getLanguageString("Proveedor"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60",true,0);
		}
		if (pBasics.isEquals("AV",Clase)) {
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 200, 0, cCommon.getLanguageString("Cliente"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60",true,0);
		}
		if (!pBasics.isEquals("IN",Clase)) {
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, 0, cCommon.getLanguageString("Importe"), GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY",true,0);
		}
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, 0, cCommon.getLanguageString("Estado"), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO_DOCUMENTO",true,0);
		
		//Listeners---------------------------------------------------------------------------------------------------------------

		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));
	}


	/**
	 * The default range spans the whole current month. Day 1 at 00:00:00 is set first, and a
	 * Calendar set to that date gives the month's real length, so for a 30-day month ToDate
	 * becomes day 30 at 23:59:59. February gets 28 or 29. getYear and getMonth are passed back
	 * unchanged, so the year offset used by the Date constructor round-trips.
	 */
	@Override
	public void CreateDataConnection() {
		pDateRange DR=new pDateRange();
		Date Ahora=new Date();

		DR.FromDate=new Date(Ahora.getYear(), Ahora.getMonth(),1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DR.FromDate);
		DR.ToDate=new Date(Ahora.getYear(), Ahora.getMonth(),calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// The two queries differ only in connection id, "main" normally or "training" for a
		// training user. Rows with Estado 'D' are always excluded, which hides deleted documents.
		if (!cCore._TrainingUsuario)
			QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '"+Clase+"' and Estado <> 'D'  and FechaCreacion >= '"+ pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' order by FechaCreacion desc", "main");
		else
			QueryAdd("main", "SELECT * FROM td_CabecerasDocumento where Clase = '"+Clase+"' and Estado <> 'D'  and FechaCreacion >= '"+ pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' order by FechaCreacion desc","training");

	}

	@Override
	public void CreateActions() {
		//Actions ---------------------------------------------------------------------------------------------------------------

		// Create default Actions
		CreateDefaultActions("main","main");

		// Create a custom action
		if (cInterface.getBooleanElement( cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons",""))
		{
			ActionAdd("main", 3, "Eliminar", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Custom, "main", "delete");
			ActionAdd("main", 4, "AbrirCerrar", cCommon.getLanguageString(R.string.Abrir_Cerrar), pEnum.ToolBarAction.Custom, "main", "cambio");
		}
		else
		{
			ActionAdd("main",3,"Eliminar",cCommon.getLanguageString(R.string.Eliminar),pEnum.ToolBarAction.Custom,"main","delete_black");
			ActionAdd("main",4,"AbrirCerrar",cCommon.getLanguageString(R.string.Abrir_Cerrar),pEnum.ToolBarAction.Custom,"main","cambio_black");
		}
		// The filter action gets no icon and is not added to the toolbar; it is reached only
		// through the filter button wired in CreateFields.
		ActionAdd("main", 5,"Bt_ButtonFiltro","Bt_ButtonFiltro",pEnum.ToolBarAction.Custom,"main");

		// Opening or closing a document is enabled only for PP and PC; for every other class the
		// action exists but is disabled.
		if (pBasics.isEquals("PP",Clase) || pBasics.isEquals("PC",Clase))
		{
			GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar").setIsEnabled(true);
		}
		else
		{
			GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar").setIsEnabled(false);
		}
	}

	@Override
	public void CreateFilterBar() {

	}
	
	/**
	 * The toolbar gets the default entries plus Eliminar and AbrirCerrar, looked up by the codes
	 * given in CreateActions.
	 */
	@Override
	public void CreateToolBar() {
		
		CreateDefaultToolBar("main", "main","main",0);
		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Eliminar"));
		ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("AbrirCerrar"));

	}
	
	@Override
	public void CreateFooterBar() {

	}

	/**
	 * Returns true for Insert, Edit, Delete and Custom, even when a Custom code matches none of
	 * the names checked. It returns false for any other action kind, leaving it unhandled here.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener()
	{
		@Override
		public Boolean OnDataActionExecute(gsAction action)
		{
			switch (action.getAction())
			{
    			case Insert:
    				//show the Documento Form
    				((cSiodroidActivity)ActivityForm).setOnDocumentInsertEndAction(new cSiodroidActivity.OnDocumentEndAction() {
						@Override
						public void onEndAction() {
							gsGenericDataSource dataSource = GetDataSourceFindById("main");
							dataSource.RefreshCursor();
						}
					});

    				Intent intent=new Intent(context,pDocumento.class);
    				Bundle bundle = new Bundle();
    				
    				intent.putExtra("CLASE", Clase);
    				// Inserts pass -1 in place of a real Codigo, while Edit passes the selected
    				// row's Codigo. Request code 200 marks an insert and 201 an edit.
    				intent.putExtra("CODIGO", -1);
    				intent.putExtra("AUTOCREATE", true);
    				
    				((cSiodroidActivity)ActivityForm).startActivityForResult(intent,200);

				return true;
			case Edit:
				// A cursor position below zero, for example on an empty result, means no row is
				// selected, so an alert is shown instead.
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0)
				{
					// A document whose Estado is 'C' cannot be edited; only an alert is shown.
					if (pBasics.isEquals("C", GetDataSourceFindById("main").GetCursor().getString("Estado")))
					{
						gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
						TheMensaje.setKind(pEnum.MensajeKind.Alert);
						TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_editar_un_documento_cerrado_));
						TheMensaje.setExtendedInfo("");
						TheMensaje.Run();
					}
					else {

						//show the Documento Form
						((cSiodroidActivity) ActivityForm).setOnDocumentEditEndAction(new cSiodroidActivity.OnDocumentEndAction() {
							@Override
							public void onEndAction() {
								gsGenericDataSource dataSource = GetDataSourceFindById("main");
								dataSource.RefreshCursor();
							}
						});

						// intent and bundle were declared in the Insert case; they remain in scope
						// in this case of the same switch but must be assigned again here.
						intent = new Intent(context, pDocumento.class);
						bundle = new Bundle();

						intent.putExtra("CLASE", Clase);
						intent.putExtra("CODIGO", GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
						intent.putExtra("AUTOCREATE", true);
						
						((cSiodroidActivity) ActivityForm).startActivityForResult(intent, 201);
					}
				}
				else
				{
					gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Alert);
					TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
					TheMensaje.setExtendedInfo("");
					TheMensaje.Run();
				}
				return true;
			// The Delete action and the custom Eliminar action both end in EliminarDocumento, so
			// both follow the same checks.
			case Delete:
				EliminarDocumento();
				return true;

			// The three code checks are independent ifs; each code matches at most one of them.
			case Custom:

				//Eliminar
				if (pBasics.isEquals(action.getCodigo(), "Eliminar")) {

					EliminarDocumento();

	            }

	            //Bt_ButtonFiltro
	            if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")) {

	            	// When the editor's range has AllDates set, the date conditions are dropped
	            	// entirely. Otherwise its From and To dates replace the month chosen in
	            	// CreateDataConnection. setQuery keeps the data source's existing connection.
	            	pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

	            	//Must do a screen refresh
	            	if (DR.AllDates) {
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
						dataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '"+Clase+"' and Estado <> 'D'  order by FechaCreacion desc");
						dataSource.RefreshCursor();
					}
					else {
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
						dataSource.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '"+Clase+"' and Estado <> 'D'  and FechaCreacion >= '"+ pBasics.getFieldFromDate(DR.FromDate)+"' and FechaCreacion <= '"+pBasics.getFieldFromDate(DR.ToDate)+"' order by FechaCreacion desc");
						dataSource.RefreshCursor();

	            	}

	            }

				//AbrirCerrar
				if (pBasics.isEquals("AbrirCerrar", action.getCodigo())) {

					AbrirCerrarDocumento();

				}

    			return true;
    		}
    		return false;
        }
	};
	/**
	 * Performs a soft delete: AccionBorrar runs first, then Estado is set to 'D' and the document
	 * is saved. The row drops out of the grid after the refresh because every query excludes 'D'.
	 * The refresh runs even when no document is found for the Codigo.
	 */
	void EliminarDocumento()
	{
		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
			if (pBasics.isEquals("C", GetDataSourceFindById("main").GetCursor().getString("Estado"))) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_se_puede_eliminar_un_documento_cerrado_));
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
			} else {
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_documento_seleccionado_), context, new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK) {
							// The dialog is non-modal, so Codigo is read from the cursor row
							// selected when the user confirms, not when the dialog opened.
							sdDocumento gDOC = cDocumento.GetDocumentoByCodigo(Clase, GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
							if (gDOC != null) {
								cDocumento.AccionBorrar(Clase, gDOC);
								gDOC.GetCabecera().setEstado("D");
								cDocumento.SaveDocumento(gDOC);
							}
								
							GetDataSourceFindById("main").RefreshCursor();
						}
					}
				});
			}
		}
		else
		{
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
		}


	}

	/**
	 * Toggles Estado. A document in 'A' is set to 'C' after confirmation; any other Estado, 'C'
	 * included, is set back to 'A'. The update bypasses the document layer and writes the header
	 * row directly.
	 */
	void AbrirCerrarDocumento()
	{

		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>=0) {
			if (pBasics.isEquals("A", GetDataSourceFindById("main").GetCursor().getString("Estado"))) {
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_cerrar_el_documento__), context, new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK) {
							ContentValues CV = new ContentValues();
							CV.put("Estado", "C");

							// The temporary data source picks the same connection rule as
							// CreateDataConnection. The WHERE clause binds Clase and Codigo as ?
							// parameters.
							gsGenericDataSource DSTEMP = new gsGenericDataSource(null);
							if (!cCore._TrainingUsuario) {
								DSTEMP.setConnectionId("main");
							}
							else {
								DSTEMP.setConnectionId("training");
							}
							DSTEMP.Modify("td_CabecerasDocumento", CV, "Clase = ? and Codigo = ?", new String[]{Clase, String.valueOf(GetDataSourceFindById("main").GetCursor().getInt("Codigo"))});
							GetDataSourceFindById("main").RefreshCursor();
						}
					}
				});
			} else {
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_reabrir_el_documento__), context, new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK) {
							ContentValues CV = new ContentValues();
							CV.put("Estado", "A");

							gsGenericDataSource DSTEMP = new gsGenericDataSource(null);
							if (!cCore._TrainingUsuario) {
								DSTEMP.setConnectionId("main");
							}
							else {
								DSTEMP.setConnectionId("training");
							}
							DSTEMP.Modify("td_CabecerasDocumento", CV, "Clase = ? and Codigo = ?", new String[]{Clase, String.valueOf(GetDataSourceFindById("main").GetCursor().getInt("Codigo"))});
							GetDataSourceFindById("main").RefreshCursor();
						}
					}
				});
			}
		}
		else
		{
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.No_tiene_ningun_documento_seleccionado_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
		}
	}


	/**
	 * Closing is never blocked; this always returns true.
	 */
	@Override
	public Boolean CanClose() {		
		return true;
	}

    /**
     * Prints or exports what the grid holds through aListadoFramework, titled Lista_de_Tickets.
     * The date range is read from the editor at call time and may differ from the range last
     * applied with Filtrar. With AllDates set, null dates are passed to getParsedDates.
     */
    public void Command_Generic(pEnum.PrintAction command) {
        pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();

        //Send List of dates parsed
        if (DR.AllDates)
            aListadoFramework.doPrintCommand(command,(gsEditGrid)eGrid, (cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Lista_de_Tickets),aListadoFramework.getParsedDates(null,null));
        else {
            aListadoFramework.doPrintCommand(command,(gsEditGrid)eGrid, (cSiodroidActivity)ActivityForm,cCommon.getLanguageString(R.string.Lista_de_Tickets),aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
        }
    }
}
