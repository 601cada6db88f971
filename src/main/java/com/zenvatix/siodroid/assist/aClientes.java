/*
 * Maintains the customer table tm_Clientes from an assist page. The page shows a filterable grid
 * of customers and opens the inner aClientes_Card form to insert or edit a record. When the
 * connection is not local, the next customer code and card saves also go to the server, and a Sync
 * action runs cSincronizar to download every customer into the local database. The page and the
 * card share the "main" data source: the card gets it through setDataSources and registers its
 * before-post check on it. Remote calls run asynchronously, and the caller polls an
 * OPERATION_IN_PROGRESS flag until the result callback clears it, so each one blocks the calling
 * thread.
 */
package com.zenvatix.siodroid.assist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.dbClientes;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.database.cDBClientes;
import com.zenvatix.siodroid.database.cDBUsuarios;

/**
 * Grid page over tm_Clientes, keyed by Codigo. The Create* hooks declare fields, editors, the
 * query, actions and toolbar on the "main" data source and view, and ODAEL_MODULE decides how
 * Delete, Insert, Edit and the custom actions behave.
 */
public class aClientes extends gsGenericData {		
	/**
	 * Set by the next-code callback: true only when the server answered syOK. It is read once the
	 * wait loop ends.
	 */
	protected boolean IS_LAST_OPERATION_OK = false;	
	/**
	 * Raised before the next-code request starts and cleared by its callback. The wait loop in
	 * OnNextValue polls it.
	 */
	protected boolean OPERATION_IN_PROGRESS = false;
	/**
	 * Last code received from the server, with quotes and line breaks removed. It is returned only
	 * when IS_LAST_OPERATION_OK is true.
	 */
	protected String NEXT_CODE = "";
	
	/**
	 * Layout returned by inflate in InstantiatePage. Close empties it and drops the reference.
	 */
	private LinearLayout TMP;
	
	/**
	 * The page caption, the help texts and the menu all come from the activity form. ODAEL_MODULE
	 * is a field initializer, so it already holds its listener when setOnDataActionAlternative
	 * registers it in this constructor.
	 */
	public aClientes(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		context = theContext;

		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string.Clientes);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Clientes);
		form.setHelpMessage(R.string.HELPCLIENTES);
		
		form.setSHelpCaption("Ayuda___Mantenimiento_de_Clientes");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Customers));

		pEnum.pageLayout layout = PageLayout;
		PageLayout = pEnum.pageLayout.Single_Actions;
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
		setOnDataActionAlternative(ODAEL_MODULE);
		
        // The RECARGO_EQUIVALENCIA config flag chooses between the two tax-type domains.
        // CreateFields reads this value for the TipoImpuesto field, so it has to be set before
        // that hook runs.
        if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
        	DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
        else
        	DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

	}

	/**
	 * A non-null root is passed to inflate. Android then attaches the assistpage layout to root
	 * and returns root itself, so TMP holds the parent layout and the findViewById calls search
	 * inside it.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption){
		TMP = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);		
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		// The card caption uses the same localized string as the on-screen caption text.
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	/**
	 * Releases the base class first, then empties the layout held in TMP.
	 */
	@Override
	public void Close(){
		super.Close();
		if (TMP != null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();		
			// Clearing TMP makes a repeated Close skip the view removal.
			TMP = null;
		}
	}
	
	/**
	 * Declares the customer fields of the "main" data source, then the filter controls and the
	 * grid with its columns. Every editor is looked up by name, so the names used here must match
	 * those used in ODAEL_MODULE and CreateToolBar.
	 */
	@Override
	public void CreateFields() {
		// Codigo is linked to the NEXT_CLIENTE domain to generate new codes. For remote
		// connections, the external listener added at the end of this method also provides the
		// next value.
		FieldAdd("main"
				, "Codigo"
				, "DM_CODIGO_20"
				, true
				, false
				, true).setFieldDomainNext("NEXT_CLIENTE");
		
		FieldAdd("main"
				, "Nombre"
				, "DM_NOMBRE_60"
				, true, false);

		FieldAdd("main"
				, "Direccion"
				, "DM_NOMBRE_60"
				, false, false);

		FieldAdd("main"
				, "Poblacion"
				, "DM_NOMBRE_60"
				, false, false);

		FieldAdd("main"
				, "CPostal"
				, "DM_NOMBRE_60"
				, false, false);

		FieldAdd("main"
				, "Provincia"
				, "DM_NOMBRE_60"
				, false, false);

		FieldAdd("main"
				, "Telefono"
				, "DM_NOMBRE_60"
				, false, false);

		FieldAdd("main"
				, "NIF"
				, "DM_NOMBRE_60"
				, false, false);
		
		FieldAdd("main"
				, "NIF2"
				, "DM_NOMBRE_60"
				, false, false);			
		
		FieldAdd("main"
				, "Email"
				, "DM_NOMBRE_60"
				, false, false);
		
		FieldAdd("main"
				, "Descuento"
				, "DM_DESCUENTOS"
				, false, false);

		// Estado, Recargo, PrintTicket, SendEmail and TipoImpuesto pass a trailing string ("A",
		// "N", "S", "N", "1") along with their domain.
		FieldAdd("main"
				, "Estado"
				, "DM_ESTADO"
				, true
				, false, "A");
		
		FieldAdd("main"
				, "Tarifa"
				, "DM_TARIFAS_VENTA"
				, false
				, false);
		
		FieldAdd("main"
				, "Recargo"
				, "DM_RECARGO"
				, true
				, false, "N");
		
		FieldAdd("main"
				, "CodigoTarjeta"
				, "DM_CODIGO_50"
				, false
				, false
				, false);

		FieldAdd("main"
				, "Observaciones"
				, "DM_MEMO"
				, false
				, false
				, false);
		

		FieldAdd("main"
				, "PrintTicket"
				, "DM_ESTADO"
				, false
				, false, "S");
        
		FieldAdd("main"
				, "SendEmail"
				, "DM_ESTADO"
				, false
				, false, "N");

		
		// The domain comes from the constructor's RECARGO_EQUIVALENCIA choice. The card's
		// Ed_Impuestos combo uses a domain picked by the same rule.
		FieldAdd("main"
				, "TipoImpuesto"
				, DOMINIO_TIPO_IMPUESTO
				, true
				, false, "1");

		// Free-text filter box. Its value is read by the Bt_ButtonFiltro branch of ODAEL_MODULE.
		EditorAdd("main"
				, pEnum.EditorKindEnum.Edit
				, "Ed_Filtro"
				, null
				, 20, 100
				, 200
				, cCommon.getLanguageString("Filtro")
				, null
				, "DM_NOMBRE_20"
				, 0);

		EditorAdd("main"
				, pEnum.EditorKindEnum.Button
				, "Bt_ButtonFiltro"
				, null
				, 230, 100
				, 70
				, 65
				, cCommon.getLanguageString("Filtrar")
				, GetDataSourceFindById("main")
				, false, "", 0);

		// Binds the button to the "Bt_ButtonFiltro" action. That action is created by ActionAdd in
		// CreateActions, so this lookup depends on actions already existing when the fields are
		// built.
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonFiltro"));

		// Each grid column is an Edit editor whose parent is this grid. The grid takes the rows of
		// the "main" data source.
		EditorAdd("main"
				, pEnum.EditorKindEnum.Grid
				, "Gr_Clientes"
				, null
				, 50, 90
				, -1
				, -1
				, cCommon.getLanguageString(R.string.Lista_de_Clientes)
				, GetDataSourceFindById("main")
				, true, "", 0);
		
		EditorAdd("main"
				, pEnum.EditorKindEnum.Edit
				, "Ed_Codigo"
				, GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
				, 50, 170
				, 70
				, cCommon.getLanguageString(R.string.Codigo)
				, GetDataSourceFindById("main").FieldCollectionFindByName("Codigo")
				, "DM_CODIGO_20", 0);

		EditorAdd("main"
				, pEnum.EditorKindEnum.Edit
				, "Ed_Nombre"
				, GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
				, 50, 210
				, 325
				, cCommon.getLanguageString(R.string.Nombre)
				, GetDataSourceFindById("main").FieldCollectionFindByName("Nombre")
				, "DM_NOMBRE_60", 0);

		EditorAdd("main"
				, pEnum.EditorKindEnum.Edit
				, "Ed_NIF"
				, GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
				, 50, 210
				, 120
				, cCommon.getLanguageString(R.string.NIF)
				, GetDataSourceFindById("main").FieldCollectionFindByName("NIF")
				, "DM_NOMBRE_60", 0);

		// Only the Peru region shows the NIF2 column. The NIF2 field itself is always declared.
		if (cCommon.IsRegionPeru()) {
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_NIF2"
					, GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
					, 50, 210
					, 120
					, cCommon.getLanguageString(R.string.NIF2)
					, GetDataSourceFindById("main").FieldCollectionFindByName("NIF2")
					, "DM_NOMBRE_60", 0);
		}
		
		EditorAdd("main"
				, pEnum.EditorKindEnum.Edit
				, "Ed_Estado"
				, GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes")
				, 50, 210
				, 100
				, cCommon.getLanguageString(R.string.ESTADO)
				, GetDataSourceFindById("main").FieldCollectionFindByName("Estado")
				, "DM_ESTADO", 0);

		
		// Remote connections ask the server for the next customer code
		if(cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
			GetDataSourceFindById("main").FieldCollectionFindByName("Codigo").setOnFieldNextValueExternalListener(new gsField.OnFieldNextValueExternalListener() {
				// Starts cCommNextCode and polls the flag every 200 ms until onResult clears it.
				// It returns the cleaned code on syOK and null on any other result. The calling
				// thread stays blocked for the whole round trip.
				@Override
				public String OnNextValue(gsField field) {
					aClientes.this.OPERATION_IN_PROGRESS = true;
					cDBClientes.cCommNextCode CIN = new cDBClientes.cCommNextCode();
					CIN.setOnNextCodeListener(new cDBClientes.cCommNextCode.OnNextCodeListener() {				
						@Override
						public void onResult(syClientes.syResult resultado, String nextcode) {
							aClientes.this.IS_LAST_OPERATION_OK = (resultado == syClientes.syResult.syOK);
							// Removes double quotes, CR and LF from a non-empty reply, so
							// "\"C0042\"\r\n" becomes C0042. A null or empty reply is stored
							// unchanged.
							String s = (pBasics.isNotNullAndEmpty(nextcode)) ?  nextcode.replace("\"", "").replace("\r", "").replace("\n", "") : nextcode;
							aClientes.this.NEXT_CODE = s;
							aClientes.this.OPERATION_IN_PROGRESS = false;
						}
					});
					CIN.execute();
					// Wait until the remote call has answered
					while (aClientes.this.OPERATION_IN_PROGRESS == true){
						try {
							// An interrupt is only logged and polling goes on. The loop ends only
							// when onResult clears the flag.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}	
										
					return ((IS_LAST_OPERATION_OK) ? NEXT_CODE : null);
				}
			});
		
	}

	/**
	 * The default query lists every customer by name. setTableName gives the writes their target
	 * table, and the before-delete hook asks cQuestions whether a customer may be removed.
	 */
	@Override
	public void CreateDataConnection() {
					
			// ODAEL_MODULE and cSincronizar later replace this query text with their own, so any
			// change to the base listing has to be made in those places too.
			QueryAdd("main", "SELECT * FROM tm_Clientes order by Nombre", "main");
			GetDataSourceFindById("main").setTableName("tm_Clientes");		
			GetDataSourceFindById("main").addOnBeforeDelete(cClientes_OnBeforeDelete);
	}

	/**
	 * Adds the default data actions plus the custom filter action. The Sync action is added only
	 * when the connection is not local, and CreateToolBar looks it up by name.
	 */
	@Override
	public void CreateActions() {
		CreateDefaultActions("main", "main");
		ActionAdd("main", 0, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
		if(cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
			ActionAdd("main", 0x03, "Sync", cCommon.getLanguageString(R.string.Sincronizar), pEnum.ToolBarAction.Custom, "main", "cambio");
	}

	/**
	 * Both branches build the same default toolbar. Only the Sync button depends on the connection
	 * kind.
	 */
	@Override
	public void CreateToolBar() {
		if(cCore.ConnectionKind == cCore.ConnectionKindEnum.local)
			CreateDefaultToolBar("main", "main", "main", 0);
		else
			CreateDefaultToolBar("main", "main", "main", 0);
		
		if(cCore.ConnectionKind != cCore.ConnectionKindEnum.local){
			ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Sync"));
		}
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Delete returns false only when the connection is local and the user has
	 * UP_MODIFICARCLIENTES. Insert, Edit, Custom and the refused Delete branches all return true
	 * after showing a message or opening a card. Any other action returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()){
			// With a remote connection a customer is never deleted from here. A message is shown
			// instead.
			case Delete:
				if(cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
					if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)){
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
						return true;
					}
				}
				else{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.noborrarclienteremoto));
					return true;
				}
				return false;
			// Opens a card that shares this page's data sources, so the card posts into the same
			// "main" source the grid shows. The record can be deleted from the card only when the
			// connection is local.
			case Insert:
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)){							
					aClientes_Card cI_I = new aClientes_Card(getWindowParent(), context);
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Cliente));
					cI_I.setCardKind(pEnum.CardKind.Insert);
					cI_I.setCardParent(getWindowParent());
					cI_I.setDataSources(getDataSources());
					if(cCore.ConnectionKind == cCore.ConnectionKindEnum.local)
						cI_I.candeleterecord = true;
					else
						cI_I.candeleterecord = false;
					// The card's caption, kind, parent and data sources must all be set before
					// CreateLayout builds it. Its CreateFields binds to fields of the shared
					// "main" source.
					cI_I.CreateLayout("main");
					return true;
				}
				else
				{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
					return true;
				}
			// Same card setup as Insert, but with CardKind.Edit. The card's before-post check uses
			// that kind to send an update instead of an insert.
			case Edit:
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARCLIENTES)){												
					aClientes_Card cI_E = new aClientes_Card(getWindowParent(), context);
					cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Cliente));
					cI_E.setCardKind(pEnum.CardKind.Edit);
					cI_E.setCardParent(getWindowParent());
					cI_E.setDataSources(getDataSources());
					if(cCore.ConnectionKind == cCore.ConnectionKindEnum.local)
						cI_E.candeleterecord = true;
					else
						cI_E.candeleterecord = false;
					cI_E.CreateLayout("main");
					return true;
				}
				else
				{
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
					return true;
				}
			// Both custom codes are tested in turn. Whichever matches, the action counts as
			// handled.
			case Custom:
				if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonFiltro")){													
					String valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
					if(pBasics.isNotNullAndEmpty(valor)){
						// For a filter of ana the pattern becomes %ana%, which matches any
						// customer whose code or name contains ana. The pattern goes through
						// pBasics.Normalize before it is placed in the query. An empty filter
						// restores the full list.
						valor = "%" + valor + "%";
						gsGenericDataSource tmp = GetDataSourceFindById("main");
						tmp.setQuery("SELECT * FROM tm_Clientes where (Codigo like '" + pBasics.Normalize(valor) + "' or Nombre like '" + pBasics.Normalize(valor) + "') order by Nombre asc");	
						tmp.RefreshCursor();
					}
					else{
						gsGenericDataSource tmp = GetDataSourceFindById("main");
						tmp.setQuery("SELECT * FROM tm_Clientes order by Nombre");					
						tmp.RefreshCursor();
					}
				}
				
				// Asks the user first. Synchronization starts only when the dialog returns OK.
				if(pBasics.isEquals(action.getCodigo(), "Sync")){
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario)
							, cCommon.getLanguageString("Main_Mensaje_Sincronizar_Clientes")
							, context
							, cCommon.getLanguageString("Main_Sincronizar")
							, cCommon.getLanguageString("Main_NoSincronizar")
							, new pQuestion.OnDialogResult() {
								
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									if(resultado == pQuestion.DialogResult.OK){
										cSincronizar CSIN = new cSincronizar();
										CSIN.execute();
									}						
								}
							});	
				}
					
				return true;
			default:
				break;
			}
			// Reached by actions other than Delete, Insert, Edit and Custom.
			return false;
		}
	}; 
	
    /**
     * Tax-type domain chosen in the constructor. The card keeps its own field with the same name.
     */
    protected String DOMINIO_TIPO_IMPUESTO;
	
	/**
	 * Insert/edit form for a single customer. Its editors bind to the page's shared "main" fields.
	 * Codes from the scanner, WAN and PRX devices fill Ed_CodigoTarjeta, and its before-post check
	 * enforces a unique card code and, for sioges or siodroid connections, sends the change to the
	 * server.
	 */
	class aClientes_Card extends gsGenericData {
		/**
		 * Scanner device opened in CreateFields. BeforeClose stops and disposes it.
		 */
		gsDeviceSCN DeviceSCN;
		/**
		 * WAN device opened in CreateFields. BeforeClose detaches its listener and disposes it.
		 */
		gsDeviceWAN DeviceWAN;
		
		public String WhereCondition;
		
		/**
		 * Takes a snapshot of the current "main" values and passes it to PrintLOPD two times. Any
		 * exception is shown in a message titled LOPD instead of being thrown.
		 */
		private gsAbstractEditBaseControl.OnAbstractControlClickListener printLOPD = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				try {
					ContentValues CV = GetValuesSnapshot("main");
					cTicket.getzTicket().PrintLOPD(CV);
					cTicket.getzTicket().PrintLOPD(CV);
				} catch (Exception e) {
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.LOPD), e.toString());
				}
			}
		};
		
		/**
		 * Hides the outer page's field of the same name. It is set in this card's constructor by
		 * the same config rule and used for Ed_Impuestos.
		 */
		protected String DOMINIO_TIPO_IMPUESTO;

		/**
		 * Fixes the target table and the Codigo key, and sets the card size to 620 by 580. The tax
		 * domain follows the RECARGO_EQUIVALENCIA flag, as on the page.
		 */
		public aClientes_Card(Object theParent, Context theContext) {
			super(null);

			DataTable = "tm_Clientes";
			Claves.add("Codigo");

			context = theContext;
			setWindowParent(theParent);

			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(580);
			setCardWidth(620);
			
	        if (gsRegionData.GetConfigBoolean("RECARGO_EQUIVALENCIA"))
	        	DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_CONRECARGO";
	        else
	        	DOMINIO_TIPO_IMPUESTO = "DM_TIPO_IMPUESTO_ENT_SINRECARGO";

		}

		/**
		 * No fields are declared here. Each editor binds to a field of the shared "main" data
		 * source, so setDataSources must have run before this hook. The method also opens the
		 * card-code input devices.
		 */
		@Override
		public void CreateFields() {

			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_Codigo"
					, null
					, 20, 80
					, 100, 65
					, cCommon.getLanguageString(R.string.Codigo)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Codigo")
					, "DM_CODIGO_20", 0);

			EditorAdd("main"
					, pEnum.EditorKindEnum.Switch
					, "Ed_Estado"
					, null
					, 160, 88
					, 130, 65
					, cCommon.getLanguageString(R.string.Estado)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Estado")
					, "DM_ESTADO", 0);
			
			EditorAdd("main"
					, pEnum.EditorKindEnum.ComboBox
					, "Ed_Impuestos"
					, null
					, 330, 80
					, 200, 65
					, cCommon.getLanguageString("Impuestos")
					, GetDataSourceFindById("main").FieldCollectionFindByName("TipoImpuesto")
					, DOMINIO_TIPO_IMPUESTO, 0);

			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_Nombre"
					, null
					, 20, 140
					, 500, 65
					, cCommon.getLanguageString(R.string.Nombre)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Nombre")
					, "DM_NOMBRE_60", 0);

			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_Direccion"
					, null
					, 20, 200
					, 300, 65
					, cCommon.getLanguageString(R.string.Direccion)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Direccion")
					, "DM_NOMBRE_60", 0);
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_CPostal"
					, null
					, 340, 200
					, 180, 65
					, cCommon.getLanguageString(R.string.CPostal)
					, GetDataSourceFindById("main").FieldCollectionFindByName("CPostal")
					, "DM_POSTAL", 0);
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_Poblacion"
					, null
					, 20, 260
					, 300, 65
					, cCommon.getLanguageString(R.string.Poblacion)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion")
					, "DM_NOMBRE_40", 0);
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_Provincia"
					, null
					, 340, 260
					, 180, 65
					, cCommon.getLanguageString(R.string.Provincia)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Provincia")
					, "DM_NOMBRE_30", 0);
			// The row at y 320 differs by region and is laid out in the branch below.
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_NIF"
					, null
					, 20, 320
					, 150, 65
					, cCommon.getLanguageString(R.string.NIF)
					, GetDataSourceFindById("main").FieldCollectionFindByName("NIF")
					, "DM_NOMBRE_20", 0);
			
			// Outside Peru, phone and discount share the NIF row at y 320. In Peru, NIF2 takes
			// that row and phone and discount move down to y 340.
			if (!cCommon.IsRegionPeru()) {

				EditorAdd("main"
						, pEnum.EditorKindEnum.Edit
						, "Ed_Telefono"
						, null
						, 190, 320
						, 150, 65
						, cCommon.getLanguageString(R.string.Telefono)
						, GetDataSourceFindById("main").FieldCollectionFindByName("Telefono")
						, "DM_NOMBRE_20", 0);
				
				EditorAdd("main"
						, pEnum.EditorKindEnum.ComboBox
						, "Ed_Descuento"
						, null
						, 360, 320
						, 200, 65
						, cCommon.getLanguageString(R.string.Descuento)
						, GetDataSourceFindById("main").FieldCollectionFindByName("Descuento")
						, "DM_DESCUENTOS", 0);
				
			} else {

				EditorAdd("main"
						, pEnum.EditorKindEnum.Edit
						, "Ed_NIF2"
						, null
						, 120, 320
						, 150, 65
						, cCommon.getLanguageString(R.string.NIF2)
						, GetDataSourceFindById("main").FieldCollectionFindByName("NIF2")
						, "DM_NOMBRE_20", 0);
				
				EditorAdd("main"
						, pEnum.EditorKindEnum.Edit
						, "Ed_Telefono"
						, null
						, 190, 340
						, 150, 65
						, cCommon.getLanguageString(R.string.Telefono)
						, GetDataSourceFindById("main").FieldCollectionFindByName("Telefono")
						, "DM_NOMBRE_20", 0);
				
				EditorAdd("main"
						, pEnum.EditorKindEnum.ComboBox
						, "Ed_Descuento"
						, null
						, 360, 340
						, 200, 65
						, cCommon.getLanguageString(R.string.Descuento)
						, GetDataSourceFindById("main").FieldCollectionFindByName("Descuento")
						, "DM_DESCUENTOS", 0);

				
			}
			

			
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_EMAIL"
					, null
					, 20, 380
					, 300, 65
					, cCommon.getLanguageString(R.string.e_mail)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Email")
					, "DM_NOMBRE_60", 0);
			
			
			EditorAdd("main"
					, pEnum.EditorKindEnum.ComboBox
					, "Ed_Tarifa"
					, null
					, 340, 380
					, 200, 65
					, cCommon.getLanguageString(R.string.Tarifa_Especial)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Tarifa")
					, "DM_TARIFAS_VENTA", 0);
			
			EditorAdd("main"
					, pEnum.EditorKindEnum.Edit
					, "Ed_CodigoTarjeta"
					, null
					, 20, 440
					, 300, 65
					, cCommon.getLanguageString(R.string.Tarjeta_Cliente)
					, GetDataSourceFindById("main").FieldCollectionFindByName("CodigoTarjeta")
					, "DM_CODIGO_50", 0);

			// When the configured scanner is a camera, the card-code editor also accepts barcodes
			// from the camera.
			gsDeviceSCN TEMPO = dDevices.LoadDeviceSCN();
			if ((TEMPO != null) && (TEMPO.IsCamera()))
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").setTextCameraBarcode(true);		
			

			// The LOPD button exists only with the CLIENTES_LOPD flag. ViewInitialized attaches
			// its click handler, and only for Spain.
			if(gsRegionData.GetConfigBoolean("CLIENTES_LOPD")){				
				EditorAdd("main"
						, pEnum.EditorKindEnum.Button
						, "Ed_LOPD"
						, null
						, 500, 440
						, 100, 65
						, cCommon.getLanguageString(R.string.LOPD)
						, null
						, "DM_CODIGO_50", 0);				
			}
			
			EditorAdd("main"
					, pEnum.EditorKindEnum.Memo
					, "Ed_Observaciones"
					, null
					, 20, 470
					, -1, -2
					, cCommon.getLanguageString(R.string.Observaciones)
					, GetDataSourceFindById("main").FieldCollectionFindByName("Observaciones")
					, "DM_MEMO", false, 0);

			EditorAdd("main"
					, pEnum.EditorKindEnum.Switch
					, "Ed_PrintTicket"
					, null
					, 20, 471
					, 130, 65
					, cCommon.getLanguageString(R.string.ImprimirTicket)
					, GetDataSourceFindById("main").FieldCollectionFindByName("PrintTicket")
					, "DM_ESTADO", 0);

			EditorAdd("main"
					, pEnum.EditorKindEnum.Switch
					, "Ed_SendEmail"
					, null
					, 30, 471
					, 130, 65
					, cCommon.getLanguageString(R.string.EnviarEmail)
					, GetDataSourceFindById("main").FieldCollectionFindByName("SendEmail")
					, "DM_ESTADO", 0);

			// Data from the WAN device goes to DeviceWAN_OnAsyncDataReceived, which writes it into
			// the card-code editor.
			DeviceWAN = dDevices.LoadDeviceWAN(); 
			if (DeviceWAN != null) {
				DeviceWAN.setOnSerialReceiverListener(DeviceWAN_OnAsyncDataReceived);
				DeviceWAN.InitAsync();
			}


			// Registered under the same condition that BeforeClose uses to remove it, so the two
			// calls stay paired.
			if ((cCommon.IsPRXDeviceConfigured()) && (!cCommon.IsPRXDallas())) {
				cCommon.AddPRXDeviceCallback(DevicePRX_OnAsyncDataReceived);
			} 
			
			// Scanner data is applied through DeviceSCN_AsyncDataReceived, which writes the code
			// only when the cursor is on a row.
			DeviceSCN = dDevices.LoadDeviceSCN();
			DeviceSCN = dDevices.LoadDeviceSCN();
			if (DeviceSCN != null) {
				DeviceSCN.setOnSerialReceiverListener(
					new gsBaseDevice.OnSerialReceiverListener(){
						@Override
						public void onSerialReceived(final String CADENA) {
							// View.post queues the write on the edit control's UI thread, because
							// the serial callback can arrive on another thread.
							gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference();
							gsEditText eT = (gsEditText) aET.getComponent();
							eT.post(new Runnable() {														
								@Override
								public void run() {
									DeviceSCN_AsyncDataReceived(CADENA);
								}
							});
						}
			    });
				DeviceSCN.InitAsync();
			}	
			

		}

		@Override
		public void CreateActions() {
			
		}

		@Override
		public void CreateDataConnection() {
			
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
		 * Runs once the editors exist. It attaches the LOPD click handler and, in Peru, the
		 * NIF/NIF2 exclusivity.
		 */
		@Override
		protected void ViewInitialized() {
			
			// Ed_LOPD is null when CLIENTES_LOPD is off, so the null test guards the cast.
			if (cCommon.IsRegionSpain() && GetDataViewFindById("main").EditorCollectionFindByName("Ed_LOPD") != null) {
				((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_LOPD").getComponentReference()).setOnControlClickListener(printLOPD);
			}			
			
			// NIF and NIF2 are mutually exclusive: filling one clears and disables the other
			if (cCommon.IsRegionPeru()) {
				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).setOnControlChangeValueListener(new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {				
					// Typing into NIF clears NIF2 and disables it, and emptying NIF enables NIF2
					// again. The null checks cover a missing NIF2 editor or component.
					@Override
					public void onChangeValue(Object sender, Object value) {
						if (GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2") != null) {
							if (((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()) != null) {
								if (pBasics.isNotNullAndEmpty((String)value)) {
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).SetValue("");
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).setEnabled(false);
								} else {
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).setEnabled(true);
								}
							}
						}
					}
				});
				
				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).setOnControlChangeValueListener(new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {				
					// Mirror of the NIF listener: a non-empty NIF2 clears and disables NIF.
					@Override
					public void onChangeValue(Object sender, Object value) {
						if (GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF") != null) {
							if (((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()) != null) {
								if (pBasics.isNotNullAndEmpty((String)value)) {
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).SetValue("");
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).setEnabled(false);
								} else {
									((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).setEnabled(true);
								}
							}
						}						
					}
				});
				
				// Applies the same rule to the loaded record. NIF is checked first, so when a
				// record holds both values, NIF2 is cleared and NIF2 is read only after that
				// clear.
				String V1 = (String) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).GetValue();
				if (pBasics.isNotNullAndEmpty(V1)) {
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).SetValue("");
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).setEnabled(false);
				} else {
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).setEnabled(true);
				}
				
				String V2 = (String) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF2").getComponentReference()).GetValue();
				if (pBasics.isNotNullAndEmpty(V2)) {
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).SetValue("");
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).setEnabled(false);
				} else {
					((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_NIF").getComponentReference()).setEnabled(true);
				}
				
			}
		}
		
		
		/**
		 * Writes whatever the WAN device sends into Ed_CodigoTarjeta on the UI thread. Unlike the
		 * scanner path, there is no cursor-position check.
		 */
		gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {

			@Override
			public void onSerialReceived(final String CADENA) {
				gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference();
				gsEditText eT = (gsEditText) aET.getComponent();
				eT.post(new Runnable() {													
					@Override
					public void run() {
						((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CADENA);	
					}
				});
				
			}
		}; 
		
		
	    /**
	     * Same handling as the WAN listener, for the PRX callback that cCommon delivers.
	     */
	    cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived = new cCommon.IPRXReceiver() {
			
			@Override
			public void DataReceived(final String CADENA) {
				gsAbstractEditText aET = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference();
				gsEditText eT = (gsEditText) aET.getComponent();
				eT.post(new Runnable() {													
					@Override
					public void run() {
						((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CADENA);	
					}
				});				

			}
		}; 		
		
		/**
		 * The code is written only when the "main" cursor is on a row (position 0 or higher).
		 * Before the first row the position is -1 and the scan is dropped.
		 */
		private void DeviceSCN_AsyncDataReceived(String cadena){
			if (this.GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
				((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(cadena);					
			}
		}

		
		/**
		 * Each device has its async reading stopped before its port is closed and disposed. The
		 * references are then cleared so a second call does nothing. The PRX callback is removed
		 * under the same condition that added it.
		 */
		@Override
		public void BeforeClose() {

			if (DeviceSCN != null) {
				DeviceSCN.CloseAsync();
				DeviceSCN.ClosePort();
				DeviceSCN.DisposePort();
				DeviceSCN = null;
			}
			
			if (DeviceWAN != null) {
				DeviceWAN.CloseAsync();
				DeviceWAN.setOnSerialReceiverListener(null);
				DeviceWAN.ClosePort();
				DeviceWAN.DisposePort();
				DeviceWAN = null;
			}

			if ((cCommon.IsPRXDeviceConfigured()) && (!cCommon.IsPRXDallas())) 
				cCommon.RemovePRXDeviceCallback(DevicePRX_OnAsyncDataReceived);

		}
		

		/**
		 * These card-level flags hide the page's flags with the same names. They serve only the
		 * blocking insert and update calls in the before-post check.
		 */
		protected boolean IS_LAST_OPERATION_OK = false;
		protected boolean OPERATION_IN_PROGRESS = false;
		
		/**
		 * Returns false for null values and for a card code already used by another customer.
		 * Connection kinds other than sioges and siodroid return true right after the check. For
		 * those two kinds the result depends on the server answer to the insert or update.
		 */
		gsGenericDataSource.OnBeforePost cClientes_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues newValues, ContentValues oldValues) {
				
				if(newValues == null)
					return false;

				boolean CAN_FINALIZE = false;
				
				// An empty card code skips the uniqueness check entirely.
				if(!pBasics.isNotNullAndEmpty(newValues.getAsString("CodigoTarjeta")))
					CAN_FINALIZE = true;
				
				// The card code must not be assigned to another customer
				if(!CAN_FINALIZE){

					if ((DeviceWAN != null) && 
						(DeviceWAN.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard)) {
						// For a WAN device in keyboard mode, % and ? are removed from the code and
						// the cleaned value is shown again, so %12345? is saved as 12345.
						String CC = newValues.getAsString("CodigoTarjeta").replace("%", "").replace("?", "");
						newValues.put("CodigoTarjeta", CC);
						((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(CC);	
					}
					
					gsGenericDataSource ArtBar = new gsGenericDataSource(null);
					ArtBar.setConnectionId("main");					
					
					String codigoCliente = newValues.getAsString("Codigo");
					// Single quotes in both values are doubled. Codigo <> excludes the customer
					// being saved, so saving a record again with its own card code passes the
					// check.
					ArtBar.setQuery("SELECT count (*) from tm_Clientes where CodigoTarjeta = '" + newValues.getAsString("CodigoTarjeta").replace("'", "''") + "' and Codigo <> '" + (codigoCliente != null ? codigoCliente.replace("'", "''") : codigoCliente) + "'");
					ArtBar.ActivateDataConnection(false);
					
					// A count of 0 means the code is free. Any higher count shows the alert and
					// refuses the post. If no row comes back at all, the code is treated as free.
					if(ArtBar.GetCursor().getCursor().getCount() > 0){

						ArtBar.GetCursor().moveToFirst();
						if(ArtBar.GetCursor().getCursor().getInt(0) == 0)
							CAN_FINALIZE = true;
						else{
							gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
							TheMensaje.setKind(pEnum.MensajeKind.Alert);
							TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_ya_se_ha_asignado_a_otro_cliente_));
							TheMensaje.setExtendedInfo("");
							TheMensaje.Run();
							CAN_FINALIZE = false;							
						}							
					}
					else CAN_FINALIZE = true;	
					// The cursor of this temporary data source is closed once the count has been
					// read.
					ArtBar.GetCursor().getCursor().close();
				}



				if (CAN_FINALIZE){

					// Only remote connections send the change to the server
					switch (cCore.ConnectionKind) {
					// sioges and siodroid fall through to the server push below. Every other
					// connection kind accepts the post at once.
					case sioges:
					case siodroid:
						break;
					default:
						return true;
					}

					// Sends the new values with cCommInsert and polls the flag every 200 ms until
					// its callback answers. Only syOK lets the post go on. Any other result shows
					// the insert-failure alert and refuses it.
					if(getCardKind() == pEnum.CardKind.Insert){
						OPERATION_IN_PROGRESS = true;
						cDBClientes.cCommInsert CIN = new cDBClientes.cCommInsert();
						CIN.setOnInsertListener(new cDBClientes.cCommInsert.OnInsertListener() {								
							@Override
							public void onResult(syClientes.syResult resultado) {
								IS_LAST_OPERATION_OK = ((resultado == syClientes.syResult.syOK));								
								OPERATION_IN_PROGRESS = false;
							}
						});
						CIN.execute(newValues);
						while (OPERATION_IN_PROGRESS == true){
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						if(IS_LAST_OPERATION_OK){
							return true;
						}else{
							gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
							TheMensaje.setKind(pEnum.MensajeKind.Alert);
							TheMensaje.setMessage(cCommon.getLanguageString(R.string.fallocustomerremoteinsert));				
							TheMensaje.setExtendedInfo("");
							TheMensaje.Run();
							return false;
						}
					}
					else if(getCardKind() == pEnum.CardKind.Edit){
						OPERATION_IN_PROGRESS = true;
						cDBClientes.cCommUpdate CIN = new cDBClientes.cCommUpdate();
						CIN.setOnUpdateListener(new cDBClientes.cCommUpdate.OnUpdateListener() {								
							@Override
							public void onResult(syClientes.syResult resultado) {
								IS_LAST_OPERATION_OK = ((resultado == syClientes.syResult.syOK));								
								OPERATION_IN_PROGRESS = false;
							}
						});
						CIN.execute(newValues);
						while (OPERATION_IN_PROGRESS == true){
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						if(IS_LAST_OPERATION_OK){
							return true;
						}else{
							gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
							TheMensaje.setKind(pEnum.MensajeKind.Alert);
							TheMensaje.setMessage(cCommon.getLanguageString(R.string.fallocustomerremoteupdate));				
							TheMensaje.setExtendedInfo("");
							TheMensaje.Run();
							return false;
						}
					}
					// A card kind other than Insert or Edit refuses the post.
					return false;
				}
				return false;
			}
		};	
		
	 
	    /**
	     * The listener is removed before it is added, so building the components again never
	     * registers it twice. Any exception from the removal is ignored.
	     */
	    @Override
			protected void ManuallyCreateComponents() {
				try{
					GetDataSourceFindById("main").removeOnBeforePost(cClientes_Card_OnBeforePost);
				}catch(Exception E){}
				GetDataSourceFindById("main").addOnBeforePost(cClientes_Card_OnBeforePost);
			}
	    
	    /**
	     * Unhooks the before-post check from the shared data source, so it stops firing once this
	     * card is gone.
	     */
	    @Override
    		protected void ManuallyDestroyComponents() {
    			try{
    				GetDataSourceFindById("main").removeOnBeforePost(cClientes_Card_OnBeforePost);
    			}catch(Exception E){}
    		}
	}
	
	/**
	 * cQuestions.CanDeleteCliente decides from the customer's Codigo and fills the holder with the
	 * reason. On refusal that reason is shown as an alert and false blocks the delete.
	 */
	gsGenericDataSource.OnBeforeDelete cClientes_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {
		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues CV) {
			
			cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);		
			
			Boolean puedo = cQuestions.CanDeleteCliente(CV.getAsString("Codigo"), null, mensaje);	
			if (!puedo) {
				gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
				TheMensaje.setKind(pEnum.MensajeKind.Alert);
				TheMensaje.setMessage(mensaje.value);
				TheMensaje.setExtendedInfo("");
				TheMensaje.Run();
				return false;
			}	
			
	        return true;
		}
	};
	
	/**
	 * Possible outcomes of cSincronizar. onPostExecute shows a different message for each one.
	 */
	protected enum cSincronizarResult{crOK, crCANCELLED, crIOERROR, crOTHERERROR, crSERVERNOTSUPPORTED}
	
	/**
	 * onPreExecute shows a non-cancelable progress dialog. RunThread runs off the UI thread
	 * through doInBackground, and onPostExecute closes the dialog, reports the result and reloads
	 * the full customer list.
	 */
	public class cSincronizar extends AsyncTask<Context, String, cSincronizarResult>{
		private ProgressDialog dialog;
		
		/**
		 * Status keeps an empty string at index 0 followed by the strings for PS1 to PS53. Index n
		 * therefore matches progress step n, up to StatusMax.
		 */
		private int StatusMax = 53;
		private  String[] Status = new String[] {"",
				cCommon.getLanguageString(R.string.PS1),  cCommon.getLanguageString(R.string.PS2),  cCommon.getLanguageString(R.string.PS3),  cCommon.getLanguageString(R.string.PS4),  cCommon.getLanguageString(R.string.PS5),  cCommon.getLanguageString(R.string.PS6),  cCommon.getLanguageString(R.string.PS7),  cCommon.getLanguageString(R.string.PS8),  cCommon.getLanguageString(R.string.PS9),  cCommon.getLanguageString(R.string.PS10),
				cCommon.getLanguageString(R.string.PS11),  cCommon.getLanguageString(R.string.PS12),  cCommon.getLanguageString(R.string.PS13),  cCommon.getLanguageString(R.string.PS14),  cCommon.getLanguageString(R.string.PS15),  cCommon.getLanguageString(R.string.PS16),  cCommon.getLanguageString(R.string.PS17),  cCommon.getLanguageString(R.string.PS18),  cCommon.getLanguageString(R.string.PS19),  cCommon.getLanguageString(R.string.PS20),
				cCommon.getLanguageString(R.string.PS21),  cCommon.getLanguageString(R.string.PS22),  cCommon.getLanguageString(R.string.PS23),  cCommon.getLanguageString(R.string.PS24),  cCommon.getLanguageString(R.string.PS25),  cCommon.getLanguageString(R.string.PS26),  cCommon.getLanguageString(R.string.PS27),  cCommon.getLanguageString(R.string.PS28),  cCommon.getLanguageString(R.string.PS29),  cCommon.getLanguageString(R.string.PS30),
				cCommon.getLanguageString(R.string.PS31),  cCommon.getLanguageString(R.string.PS32),  cCommon.getLanguageString(R.string.PS33),  cCommon.getLanguageString(R.string.PS34),  cCommon.getLanguageString(R.string.PS35),  cCommon.getLanguageString(R.string.PS36),  cCommon.getLanguageString(R.string.PS37),  cCommon.getLanguageString(R.string.PS38),  cCommon.getLanguageString(R.string.PS39),  cCommon.getLanguageString(R.string.PS40),
				cCommon.getLanguageString(R.string.PS41),  cCommon.getLanguageString(R.string.PS42),  cCommon.getLanguageString(R.string.PS43),  cCommon.getLanguageString(R.string.PS44),  cCommon.getLanguageString(R.string.PS45),  cCommon.getLanguageString(R.string.PS46),  cCommon.getLanguageString(R.string.PS47),  cCommon.getLanguageString(R.string.PS48),  cCommon.getLanguageString(R.string.PS49),  cCommon.getLanguageString(R.string.PS50),
				cCommon.getLanguageString(R.string.PS51),  cCommon.getLanguageString(R.string.PS52),  cCommon.getLanguageString(R.string.PS53)
		};
		
		/**
		 * True only for the String "IOERROR". RunThread casts any other result to sdCliente[].
		 */
		private boolean isIOERROR(Object valor) {
			return ((valor != null) && (valor instanceof String) && ("IOERROR".equals((String) valor)));
		}						

		/**
		 * Publishes step markers 34, 35, 36 and 53 and checks for cancellation between steps. An
		 * IOERROR marker from getClientes ends the run with crIOERROR. Any exception is logged,
		 * STEP_-1 is published and crOTHERERROR is returned.
		 */
		private cSincronizarResult RunThread(){
			try {
				sVersion VERSION;

				VERSION = (sVersion) syVersion.getVersion();
				
				publishProgress("STEP_34");

				if(isCancelled())
					return cSincronizarResult.crCANCELLED;
				
				Object sClientesResult = syClientes.getClientes();
				if (isIOERROR(sClientesResult))
					return cSincronizarResult.crIOERROR;
				sdCliente[] sClientes = (sdCliente[]) sClientesResult;				
				publishProgress("STEP_35");
				
				if(isCancelled())
					return cSincronizarResult.crCANCELLED;				

				// Writes the downloaded customers into the local database. The cancellation check
				// after this point cannot undo the write.
				dbClientes.ToDatabase(sClientes);					

				publishProgress("STEP_36");
				
				if(isCancelled())
					return cSincronizarResult.crCANCELLED;

				publishProgress("STEP_53");				
				
			} catch (Exception E) {
				Log.e("SIODROID", "Error al sincronizar: " + E.getMessage());
				E.printStackTrace();
				publishProgress("STEP_-1");
				return cSincronizarResult.crOTHERERROR;
			}			
			
			return cSincronizarResult.crOK;
		}


		@Override
		protected cSincronizarResult doInBackground(Context... arg0) {
			return RunThread();
		}
		
		@Override
		protected void onPreExecute() {
			Log.i("cSincronizar", "onPreExecute()");			
			// getContext comes from the outer page. The dialog cannot be dismissed by the user, so
			// it stays up until onPostExecute.
			dialog = new ProgressDialog (getContext());
			dialog.setMessage(cCommon.getLanguageString(R.string.sincronizandoclientes));
			dialog.setIndeterminate(true); 
			dialog.setCancelable(false);			
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();	
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(cSincronizarResult result) {
			super.onPostExecute(result);
			Log.i("cSincronizar", "onPostExecute()");		
			
			if (dialog != null)
				dialog.dismiss();
				
			// Each result shows its own modal message. crOK reports success with PS200.
			if (result == cSincronizarResult.crOTHERERROR)
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS201));

			if (result == cSincronizarResult.crCANCELLED)			
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sincronizacioncancelada));

			if (result == cSincronizarResult.crIOERROR)
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.falloconexionsincronizacion));

			if (result == cSincronizarResult.crSERVERNOTSUPPORTED)
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_compatible_con_el_servidor_utilizado_));
						
			if (result == cSincronizarResult.crOK)
				pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS200));
			
			// Resets the grid to the full list, dropping any filter set with the filter button.
			gsGenericDataSource tmp = GetDataSourceFindById("main");
			tmp.setQuery("SELECT * FROM tm_Clientes order by Nombre");					
			tmp.RefreshCursor();
			
		}
		
		/**
		 * The text after "STEP_" is parsed as an integer, so STEP_35 gives 35 and STEP_-1 gives
		 * -1. A suffix that is not a number makes Integer.valueOf throw. The switch has only a
		 * default case, so the step value is only logged.
		 */
		@SuppressLint("DefaultLocale")
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			Log.d("cSincronizar", "onProgressUpdate(): " + values[0]);
			
			int STEP = 0;
			
			if ((values[0].toUpperCase()).startsWith("STEP_") == true){				
				STEP = Integer.valueOf(values[0].toUpperCase().substring(5));
				switch (STEP) {
				default:
					break;
				}	
			}		
		}
		
	}		
}
