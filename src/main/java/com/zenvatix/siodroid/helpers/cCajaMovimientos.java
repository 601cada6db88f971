/*
 * Shows the active ('A') lines of one cash report, identified by CajaParte and CodigoParte, in a
 * grid page, and opens an inner card to insert or edit a line. The grid checks user permissions on
 * insert, edit and delete. It sends each delete to the server through a before-delete hook,
 * blocking up to ten seconds for the callback. The card numbers new lines, validates the amount,
 * sends the merged row to the server before posting, shows the client's debt and offers a receipt
 * after posting. Both pick the "main" or "training" connection from cCore._TrainingUsuario, and
 * CajaParte and CodigoParte must be set before fields and queries are built.
 */
package com.zenvatix.siodroid.helpers;

import android.content.ContentValues;
import android.content.Context;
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
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.syncro.syCaja;
import com.zenvatix.siodroid.database.cDBCaja;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.io.IOException;
import java.util.Date;

/**
 * Grid over td_LineasParte keyed by CodigoCaja, CodigoParte and Linea. The caller fills CajaParte,
 * CodigoParte and the user fields after construction, and they are copied into every card this
 * grid opens.
 */
public class cCajaMovimientos extends gsGenericData {

	/**
	 * Container inflated by InstantiatePage; kept so Close can strip its children and release it.
	 */
	private LinearLayout TMP;
	
	/**
	 * Cash box code of the report; quoted into the SQL filter and used as the default of the
	 * CodigoCaja field.
	 */
	public String CajaParte;
	/**
	 * Report number; used unquoted in the SQL filter and as the CodigoParte default.
	 */
	public int CodigoParte;
	
	/**
	 * Current user's identity; codigo_Usuario becomes the default UsuarioCreacion, and all four
	 * values are handed on to the cards unchanged.
	 */
	private String codigo_Usuario;
	private String nombre_Usuario;
	private boolean training_Usuario;
	private byte [] foto_Usuario;
	
	
	public String getCodigo_Usuario() {
		return codigo_Usuario;
	}

	public void setCodigo_Usuario(String codigo_Usuario) {
		this.codigo_Usuario = codigo_Usuario;
	}

	public String getNombre_Usuario() {
		return nombre_Usuario;
	}

	public void setNombre_Usuario(String nombre_Usuario) {
		this.nombre_Usuario = nombre_Usuario;
	}

	public boolean isTraining_Usuario() {
		return training_Usuario;
	}

	public void setTraining_Usuario(boolean training_Usuario) {
		this.training_Usuario = training_Usuario;
	}

	public byte[] getFoto_Usuario() {
		return foto_Usuario;
	}

	public void setFoto_Usuario(byte[] foto_Usuario) {
		this.foto_Usuario = foto_Usuario;
	}
	
	
	/**
	 * Sets table and keys, builds the page under theParent and publishes the help texts on the
	 * hosting activity. It also borrows the activity's menu and registers ODAEL_MODULE so that
	 * insert, edit and delete go through the permission checks below. InstantiatePage reads
	 * context, so the assignment just before it must stay first.
	 */
	public cCajaMovimientos(Object theParent,Context theContext,cSiodroidActivity form) {
		super(null);
		
		DataTable = "td_LineasParte";
		Claves.add("CodigoCaja");
		Claves.add("CodigoParte");
		Claves.add("Linea");
		
		context = theContext;
		InstantiatePage((LinearLayout)theParent,R.string.Movimientos_Parte_de_Caja);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___DailyCashMovements);
		form.setHelpMessage(R.string.HELPDAILYCASHMOVEMENTS);
		
		form.setSHelpCaption("Ayuda___DailyCashMovements");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DailyCashMovement));
		
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;
		
		setOnDataActionAlternative(ODAEL_MODULE);
		
		AddLayer(true, -1, false);
		
		PageLayout = pEnum.pageLayout.Manual;
	}

	/**
	 * Inflates the assist page layout into root, which a non-null root attaches, and points
	 * viewRoot at its body so the grid is built there. It then sets the localized caption in the
	 * bold typeface.
	 */
	public void InstantiatePage(LinearLayout root,int idcaption) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage,root);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
			
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
			
	}
	
	/**
	 * Runs the base close first, then empties and drops the inflated container; the null check
	 * makes a second Close do nothing.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	/**
	 * Decides whether this class handles each grid action. Insert and Edit either open a
	 * cCajaMovimientos_Ficha card in the matching mode or show a no-permission message, and both
	 * return true. Delete returns false when the user holds UP_EDITARMOVIMIENTO, leaving the
	 * delete to the caller; without that permission it shows a message and returns true. Any other
	 * action returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean b;
			switch (action.getAction()) {
			case Insert:			
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_NUEVOMOVIMIENTO)) {
					cCajaMovimientos_Ficha cI_I = new cCajaMovimientos_Ficha(getWindowParent(), context);
					cI_I.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
					cI_I.setCardKind(pEnum.CardKind.Insert);
					cI_I.setCardParent(getWindowParent());
					// The card declares no query of its own (its CreateDataConnection is empty),
					// so it works on these shared data sources.
					cI_I.setDataSources(getDataSources());
					cI_I.setCodigo_Usuario(getCodigo_Usuario());
					cI_I.setNombre_Usuario(getNombre_Usuario());
					cI_I.setFoto_Usuario(getFoto_Usuario());
					cI_I.setTraining_Usuario(isTraining_Usuario());
					cI_I.CajaParte = CajaParte;
					cI_I.CodigoParte = CodigoParte;
					
					// Every setter above must run before this call, since the card's fields and
					// hooks read CajaParte, CodigoParte and the user values.
					cI_I.CreateLayout("main");
				} else {
					pMessage.ShowMessage(context, 
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.No_tiene_permisos_para_crear_nuevos_movimientos_));
				}
				
				b = true;
				break;
			case Edit:
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EDITARMOVIMIENTO)) {
					cCajaMovimientos_Ficha cI_E = new cCajaMovimientos_Ficha(getWindowParent(), context);
					cI_E.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Linea_del_Parte_de_Caja));
					cI_E.setCardKind(pEnum.CardKind.Edit);
					cI_E.setCardParent(getWindowParent());
					cI_E.setDataSources(getDataSources());
					cI_E.setCodigo_Usuario(getCodigo_Usuario());
					cI_E.setNombre_Usuario(getNombre_Usuario());
					cI_E.setFoto_Usuario(getFoto_Usuario());
					cI_E.setTraining_Usuario(isTraining_Usuario());
					cI_E.CajaParte = CajaParte;
					cI_E.CodigoParte = CodigoParte;
					
					cI_E.CreateLayout("main");
				} else {
					pMessage.ShowMessage(context, 
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.No_tiene_permisos_para_modificar_movimientos_));
				}
				
				b = true;
				break;
			case Delete:
				// Deletion is checked against the edit-movement permission.
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_EDITARMOVIMIENTO)) {
					b = false;
				} else {
					pMessage.ShowMessage(context, 
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.No_tiene_permisos_para_eliminar_movimientos_));
					b = true;
				}
				break;
			default:
				b = false;
				break;
			}

			return b;
		}
	};
	
	/**
	 * Declares the bound fields with their insert defaults, then the read-only grid columns. The
	 * defaults are: the report's box and number, Linea -1 until OBI replaces it, the current date,
	 * the current user, Tipo "P", Estado "A" and ImporteTotal 0. The two Unbound_ fields take an
	 * extra field name, UsuarioCreacion and Analitica, and feed the Usuario and Cliente columns.
	 */
	@Override
	public void CreateFields() {

		FieldAdd("main", "CodigoCaja", "DM_CODIGO_20", true, false,CajaParte);
		FieldAdd("main", "CodigoParte", "DM_NUMERIC_0DEC", true, false,CodigoParte);
		FieldAdd("main", "Linea", "DM_NUMERIC_0DEC", true, false,-1);
		FieldAdd("main", "FechaCreacion", "DM_DATETIME", true, false,pBasics.getFieldFromDate(new Date()));
		FieldAdd("main", "UsuarioCreacion", "DM_CODIGO_20", true, false,getCodigo_Usuario());
		FieldAdd("main", "Unbound_Usuario_Creacion", "DM_NOMBREUSUARIOS", false,false,true,"UsuarioCreacion");
		FieldAdd("main", "Tipo", "DM_TIPO_LINEA_PARTE", true, false,"P");
		FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		FieldAdd("main", "ImporteTotal", "DM_MONEY", true, false,0f);
		
		FieldAdd("main", "Estado", "DM_ESTADO", true, false,"A");
		FieldAdd("main", "Analitica", "DM_CODIGO_20", false, false);
		
		FieldAdd("main", "MedioPago", "DM_MEDIOSPAGO_NOPROPINAS_NOVALES", false, false);
		
		FieldAdd("main", "Unbound_Nombre_Cliente", "DM_NOMBRECLIENTES", false,false,true,"Analitica");
		
		// The grid editor must be added first, because every column below looks it up by name as
		// its parent.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Lineas", 
				null, 10,95, -1, -1, cCommon.getLanguageString( R.string.Lineas_del_Parte), 
				GetDataSourceFindById("main"), 
				false, "", 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,170, 40, 0, cCommon.getLanguageString( R.string.Caja), 
				GetDataSourceFindById("main").FieldCollectionFindByName("CodigoCaja"), 
				"DM_CODIGO_20", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,170, 70, 0, cCommon.getLanguageString( R.string.Parte), 
				GetDataSourceFindById("main").FieldCollectionFindByName("CodigoParte"), 
				"DM_NUMERIC_0DEC", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_FechaCreacion", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 120, 0, cCommon.getLanguageString( R.string.Fecha), 
				GetDataSourceFindById("main").FieldCollectionFindByName("FechaCreacion"), 
				"DM_DATETIME", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 60, 0, cCommon.getLanguageString( R.string.Usuario), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Usuario_Creacion"), 
				"DM_NOMBRE_60", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tipo", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 60, 0, cCommon.getLanguageString( R.string.Tipo), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), 
				"DM_TIPO_LINEA_PARTE", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cliente", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 120, 0, cCommon.getLanguageString( R.string.Cliente), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Cliente"), 
				"DM_NOMBRE_60", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 200, 0, cCommon.getLanguageString( R.string.Descripcion), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
				"DM_NOMBRE_60", true, 0);
		
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Lineas"), 
				50,210, 100, 0, cCommon.getLanguageString( R.string.Importe), 
				GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), 
				"DM_MONEY", true, 0);
	}

	
	/**
	 * Loads only active lines of the current report, oldest first. It uses the "main" or
	 * "training" connection according to cCore._TrainingUsuario, not the training_Usuario field.
	 * For CajaParte "C01" and CodigoParte 7, the filter reads CodigoCaja = 'C01' and CodigoParte =
	 * 7.
	 */
	@Override
	public void CreateDataConnection() {
	
		if (!cCore._TrainingUsuario) {
			QueryAdd("main","SELECT * FROM td_LineasParte "
					+ "where "
					+ "CodigoCaja = '" + CajaParte + "' "
					+ "and CodigoParte = " + CodigoParte + " "
					+ "and Estado = 'A' "
					+ "order by FechaCreacion asc", "main");
		} else {
			QueryAdd("main","SELECT * FROM td_LineasParte "
					+ "where "
					+ "CodigoCaja = '" + CajaParte + "' "
					+ "and CodigoParte = " + CodigoParte + " "
					+ "and Estado = 'A' "
					+ "order by FechaCreacion asc", "training");
		}
	}
	
	boolean COMM_COMPLETED = false;
	/**
	 * Result of the last server call. It is reset to false before each call, set by the completion
	 * callback and read when the wait ends, so an answer that never arrives leaves it false.
	 */
	boolean COMM_LAST_STATUS = false;
	/**
	 * Before a grid row is deleted, asks the server to delete the same line, identified by box,
	 * report and line taken from the row values. It blocks the calling thread on OBJECT for up to
	 * 10000 ms until the callback notifies. It then shows an error or success toast and returns
	 * COMM_LAST_STATUS as the hook's result.
	 */
	gsGenericDataSource.OnBeforeDelete OBD = new gsGenericDataSource.OnBeforeDelete() {

		@Override
		public Boolean onBeforeDelete(pCursor sender, ContentValues values) {
			// Monitor private to this one call; the callback notifies it to end the wait early.
			Object OBJECT = new Object();
			
			//hagamos el borrado en el servidor
			cDBCaja.cCommMovimientoData DATA = new cDBCaja.cCommMovimientoData();

			DATA.TRAINING = cCore._TrainingUsuario;
			DATA.CAJA = values.getAsString("CodigoCaja");
			DATA.PARTE = values.getAsInteger("CodigoParte");
			DATA.LINEA = values.getAsInteger("Linea");
			
			cDBCaja.cCommDeleteMovimiento PROC = new cDBCaja.cCommDeleteMovimiento();
			
			PROC.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
				
				@Override
				public void onCompleted(syCaja.syResult resultado) {
					switch (resultado) {
					case syOK:
						COMM_LAST_STATUS = true;
						break;
					default:
						COMM_LAST_STATUS = false;
						break;
					}
					
					synchronized(OBJECT) {
						OBJECT.notifyAll();
					}
				}
			});
			
			// Reset before execute so that a missing answer reads as failure.
			COMM_LAST_STATUS = false;
			PROC.execute(DATA);
			
			synchronized(OBJECT) {
				try {
					// An interruption is swallowed, and the code goes on with whatever value the
					// flag holds.
					OBJECT.wait(10000);//Waits for 10sg => 10000 mlgs 
				} catch (Exception e) {
				}
			}	
			
			if (!COMM_LAST_STATUS) {
				gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
			} else {
				gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));
			}
						
			return COMM_LAST_STATUS;
		}
	};
	
	@Override
	public void CreateActions() {
		CreateDefaultActions("main","main");
	}
	
	@Override
	public void CreateToolBar() {
		CreateDefaultToolBar("main","main", "main", 0, "main");
	}

	/**
	 * Offers a receipt for the grid's current row; a negative cursor position means there is no
	 * current row, so nothing happens. ROW is final so the dialog callback can read it after this
	 * method returns. Only lines with Tipo "I" that name a client in Analitica get the question,
	 * and printing runs only on OK. An IOException is printed and otherwise ignored.
	 */
	protected void ImprimirRecibo() {
		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {
			final ContentValues ROW = pBasics.getRecord(GetDataSourceFindById("main").GetCursor().getCursor());
			
			if (pBasics.isEquals(ROW.getAsString("Tipo"), "I")
					&& pBasics.isNotNullAndEmpty(ROW.getAsString("Analitica"))) {
				pQuestion PQ = new pQuestion(cCommon.getLanguageString( R.string.Informacion_al_usuario), cCommon.getLanguageString( R.string._Desea_imprimir_un_recibo_del_cobro_),context);
				PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK) {
							try {
								cParte.PrintRecibo(ROW);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				PQ.Run();
			}
				
		}
	}
	
	@Override
	public void CreateFilterBar() {}

	@Override
	public void CreateFooterBar() {
	}

	/**
	 * When the page opens on the "fastmov" view, goes straight to a new-line card with the same
	 * setup as the Insert action.
	 */
	@Override
	public void ViewInitialized() {
		if (ActualView==GetDataViewFindById("fastmov")) {
			cCajaMovimientos_Ficha cI_I = new cCajaMovimientos_Ficha(getWindowParent(), context);
			cI_I.setCardCaption(cCommon.getLanguageString(R.string.Nueva_Linea_del_Parte_de_Caja));
			cI_I.setCardKind(pEnum.CardKind.Insert);
			cI_I.setCardParent(getWindowParent());
			cI_I.setDataSources(getDataSources());
			cI_I.setCodigo_Usuario(getCodigo_Usuario());
			cI_I.setNombre_Usuario(getNombre_Usuario());
			cI_I.setFoto_Usuario(getFoto_Usuario());
			cI_I.setTraining_Usuario(isTraining_Usuario());
			cI_I.CajaParte = CajaParte;
			cI_I.CodigoParte = CodigoParte;
			
			cI_I.CreateLayout("main");
		}
	}

	/**
	 * Paired with ManuallyDestroyComponents, so the delete hook is added once per creation and
	 * removed on teardown.
	 */
	@Override
	public void ManuallyCreateComponents() {
		GetDataSourceFindById("main").addOnBeforeDelete(OBD);
	}

	@Override
	public void ManuallyDestroyComponents() {
		GetDataSourceFindById("main").removeOnBeforeDelete(OBD);
	}
	
	/**
	 * Insert and edit card for one report line, working on the grid's data sources with no query,
	 * actions or bars of its own. It numbers new lines, validates each post and sends it to the
	 * server before it is stored. It keeps the client and debt editors in step with the line type
	 * and offers a receipt after a post.
	 */
	public class cCajaMovimientos_Ficha extends gsGenericData {

		/**
		 * Copied from the grid before CreateLayout; OBI filters on them to find the highest
		 * existing line number.
		 */
		public String CajaParte;
		public int CodigoParte;
		
		private String codigo_Usuario;
		private String nombre_Usuario;
		private boolean training_Usuario;
		private byte [] foto_Usuario;
		
		
		public String getCodigo_Usuario() {
			return codigo_Usuario;
		}

		public void setCodigo_Usuario(String codigo_Usuario) {
			this.codigo_Usuario = codigo_Usuario;
		}

		public String getNombre_Usuario() {
			return nombre_Usuario;
		}

		public void setNombre_Usuario(String nombre_Usuario) {
			this.nombre_Usuario = nombre_Usuario;
		}

		public boolean isTraining_Usuario() {
			return training_Usuario;
		}

		public void setTraining_Usuario(boolean training_Usuario) {
			this.training_Usuario = training_Usuario;
		}

		public byte[] getFoto_Usuario() {
			return foto_Usuario;
		}

		public void setFoto_Usuario(byte[] foto_Usuario) {
			this.foto_Usuario = foto_Usuario;
		}
		
		
		/**
		 * Mirrors the grid's table and keys so posts address the same rows, clears the help texts
		 * and fixes the card at 620 by 360.
		 */
		public cCajaMovimientos_Ficha(Object theParent, Context theContext) {
			super(null);
			
			DataTable = "td_LineasParte";
			Claves.add("CodigoCaja");
			Claves.add("CodigoParte");
			Claves.add("Linea");
			
			context = theContext;
			setWindowParent(theParent);
			
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			setHelpCaption("");
			setHelpMessage("");
			
			setCardHeight(360);
			setCardWidth(620);
		}

		/**
		 * Reacts to a change of Ed_Tipo. For "P" it disables and clears both Ed_Cliente and the
		 * debt display, so a "P" line never keeps a client; for "I" it enables both. Any other
		 * type leaves them as they are. ViewInitialized repeats this logic for the opening state.
		 */
		gsEditor.OnCurrentValueChangedListener OCVCL = new gsEditor.OnCurrentValueChangedListener() {
			
			@Override
			public void OnCurrentValueChanged(Object sender, Object value) {
				String TIPO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
				if (pBasics.isEquals(TIPO, "P")) {
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
				}
				if (pBasics.isEquals(TIPO, "I")) {
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
				}
			}
		};
		
		/**
		 * Reacts to a change of client. A non-empty client starts an asynchronous balance request;
		 * the callback writes the balance as text into Ed_Cliente_Deuda, or clears it and shows an
		 * error toast. An empty client clears the debt at once. ViewInitialized instead computes
		 * the debt locally and blocks.
		 */
		gsEditor.OnCurrentValueChangedListener OCVCL1 = new gsEditor.OnCurrentValueChangedListener() {
			
			@Override
			public void OnCurrentValueChanged(Object sender, Object value) {
				String CLIENTE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();
				if (pBasics.isNotNullAndEmpty(CLIENTE)) {
					cDBCaja.cCommGetSaldoClienteData DATA = new cDBCaja.cCommGetSaldoClienteData();

					DATA.TRAINING = cCore._TrainingUsuario;
					DATA.ANALITICA = CLIENTE;
					
					cDBCaja.cCommGetSaldoCliente PROC = new cDBCaja.cCommGetSaldoCliente();
					
					PROC.SetOncCommCompleted(new cDBCaja.OncCommCompletedSaldo() {
						
						@Override
						public void onCompleted(syCaja.syResult resultado, Float saldo) {
							if (resultado == syCaja.syResult.syOK) {
								GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(String.valueOf(saldo));
							} else {
								GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
								gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.ERROR_OBTENER_SALDO));
							}
						}
					});
					
					PROC.execute(DATA);
				} else {
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
				}
			}
		};
		
		
	/**
	 * Lays out the card editors on the "main" view. Ed_Nombre takes a different lookup domain in
	 * training mode. Ed_Cliente_Deuda has no bound field, so its value is only displayed and is
	 * not written to the row. The listeners are attached last, once every editor they look up by
	 * name exists.
	 */
	@Override
		public void CreateFields() {

			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 
					20,70, 160, 65, cCommon.getLanguageString( R.string.Tipo), 
					GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), 
					"DM_TIPO_LINEA_PARTE", 0);
			
			if (!cCore._TrainingUsuario) {
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 
						20,140, 300, 65, cCommon.getLanguageString( R.string.Descripcion), 
						GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
						"DM_NOMBRESPARTES", 0);
			} else {
				EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 
						20,140, 300, 65, cCommon.getLanguageString( R.string.Descripcion), 
						GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
						"DM_NOMBRESPARTES_TRAINING", 0);
			}
			
			
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Cliente", null, 
					20,150, 300, 65, cCommon.getLanguageString( R.string.Cliente), 
					GetDataSourceFindById("main").FieldCollectionFindByName("Analitica"), 
					"DM_NOMBRECLIENTES", 0);
			
			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cliente_Deuda", null, 
					340,150, 130, 65, cCommon.getLanguageString( R.string.Deuda), 
					null, "DM_MONEY", true, 0);
			
			EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Medio", null, 
					20,260, 160, 65, cCommon.getLanguageString( R.string.Medio_de_Pago), 
					GetDataSourceFindById("main").FieldCollectionFindByName("MedioPago"), 
					"DM_MEDIOSPAGO_NOPROPINAS_NOVALES", 0);

			EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", null, 
					20,320, 160, 65, cCommon.getLanguageString( R.string.Importe), 
					GetDataSourceFindById("main").FieldCollectionFindByName("ImporteTotal"), 
					"DM_MONEY", 0);
			
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setIsEditable(true);
			
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(OCVCL);
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").addOnCurrentValueChangedListener(OCVCL1);
		}
	
		@Override
		public void CreateDataConnection() {}

		@Override
		public void CreateActions() {}

		@Override
		public void CreateToolBar() {}

		@Override
		public void CreateFilterBar() {}

		@Override
		public void CreateFooterBar() {}

		/**
		 * Sets the opening editor state with the same Tipo rules as OCVCL. For an existing client
		 * it fills the debt from Comp_Any_ToTable, which queries local tables on this thread.
		 */
		@Override
		public void ViewInitialized() {
			String TIPO = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
			if (pBasics.isEquals(TIPO, "P")) {
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(false);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").SetCurrentValue(null);
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(false);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
			}
			if (pBasics.isEquals(TIPO, "I")) {
				((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").getComponentReference()).setEnabled(true);
				((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").getComponentReference()).setEnabled(true);
			}
			
			String CLIENTE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente").GetCurrentValue();
			if (pBasics.isNotNullAndEmpty(CLIENTE)) {
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(Comp_Any_ToTable(CLIENTE));
			} else {
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cliente_Deuda").SetCurrentValue(null);
			}
		}

		/**
		 * Adds numbering, validation and the receipt offer to the shared "main" data source.
		 * ManuallyDestroyComponents removes the same three, because that source is the grid's own
		 * and hooks left attached would keep running for it.
		 */
		@Override
		public void ManuallyCreateComponents() {
			GetDataSourceFindById("main").addOnBeforeInsert(OBI);
			GetDataSourceFindById("main").addOnBeforePost(OBP);
			GetDataSourceFindById("main").addOnAfterPost(OAP);
		}

		@Override
		public void ManuallyDestroyComponents() {
			GetDataSourceFindById("main").removeOnBeforeInsert(OBI);
			GetDataSourceFindById("main").removeOnBeforePost(OBP);
			GetDataSourceFindById("main").removeOnAfterPost(OAP);
		}
		
		/**
		 * Runs before each insert or edit is stored. It stamps FechaCreacion with the current
		 * time, then requires Ed_Importe to parse to a non-zero float. "12.5" passes; "" or "0"
		 * shows the no-value message; "abc" throws and shows the invalid-value message; each
		 * rejection returns false. A valid amount sends the merged row to the server and returns
		 * the server's answer as the hook's result.
		 */
		gsGenericDataSource.OnBeforePost OBP = new gsGenericDataSource.OnBeforePost() {

			@Override
			public Boolean onBeforePost(pCursor sender, ContentValues values, ContentValues oldvalues) {
				if (values != null)
					values.put("FechaCreacion", pBasics.getFieldFromDate(new Date()));
				
				String VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").GetCurrentValue();
				
				Boolean b;
				
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					pMessage.ShowMessage(context, 
	    					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
	    					cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
					b = false;
				} else {
					try {
						if (Float.parseFloat(VALOR) != 0) {
							// Old values go in first and new ones on top, so changed columns win
							// and unchanged ones are still sent. For example, old {Nombre:"A",
							// ImporteTotal:5} plus new {ImporteTotal:8} gives {Nombre:"A",
							// ImporteTotal:8}.
							final ContentValues CV = new ContentValues();
							if (oldvalues != null)
								CV.putAll(oldvalues);
							if (values != null)
								CV.putAll(values);
							
							Object OBJECT = new Object();
							//hagamos la modificacion en el servidor
							cDBCaja.cCommMovimientoData DATA = new cDBCaja.cCommMovimientoData();

							DATA.TRAINING = cCore._TrainingUsuario;
							// The keys are read from values, not from the merged CV.
							DATA.CAJA = values.getAsString("CodigoCaja");
							DATA.PARTE = values.getAsInteger("CodigoParte");
							DATA.LINEA = values.getAsInteger("Linea");
							DATA.MOVIMIENTO = CV;
							
							cDBCaja.cCommSetMovimiento PROC = new cDBCaja.cCommSetMovimiento();
							
							PROC.SetOncCommCompleted(new cDBCaja.OncCommCompleted() {
								
								@Override
								public void onCompleted(syCaja.syResult resultado) {
									switch (resultado) {
									case syOK:
										COMM_LAST_STATUS = true;
										break;
									default:
										COMM_LAST_STATUS = false;
										break;
									}
									
									synchronized(OBJECT) {
										OBJECT.notifyAll();
									}
								}
							});
							
							// Reset before execute so a missing answer counts as failure. The wait
							// below sits inside the try, so an InterruptedException ends in the
							// invalid-value message and false.
							COMM_LAST_STATUS = false;
							PROC.execute(DATA);
							
							synchronized(OBJECT) {
								OBJECT.wait(10000);//Waits for 10sg => 10000 mlgs 
							}	
							
							if (!COMM_LAST_STATUS) {
								gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.error_envio_movimiento_server));
							} else {
								gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.envio_correcto_movimiento_server));
							}
							
							b = COMM_LAST_STATUS;
						} else {
							pMessage.ShowMessage(context, 
			    					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
			    					cCommon.getLanguageString(R.string.No_ha_introducido_ningun_valor_));
							b = false;
						}
					} catch (Exception e) {
						pMessage.ShowMessage(context, 
		    					cCommon.getLanguageString(R.string.Informacion_al_usuario), 
		    					cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						b = false;
					}
				}
				
				return b;
			}
		};
		
		gsGenericDataSource.OnBeforeInsert OBI = new gsGenericDataSource.OnBeforeInsert() {

			@Override
			public Boolean onBeforeInsert(pCursor sender, ContentValues values) {
				int numlin;
				gsGenericDataSource DS = new gsGenericDataSource(null);
				if (!cCore._TrainingUsuario) {
					DS.setConnectionId("main");
				} else {
					DS.setConnectionId("training");
				}
				
		    	DS.setQuery( "SELECT max(Linea) \"Linea\" "
					    	+ "FROM td_LineasParte "
					    	+ "where "
					    	+ "CodigoCaja = '" + CajaParte + "' "
					    	+ "and CodigoParte = " + CodigoParte);
		    	
		    	DS.ActivateDataConnection(false);
		    	DS.GetCursor();
		
		    	if (DS.GetCursor().getCount() > 0) {
		    		DS.GetCursor().moveToFirst();
		    		numlin = DS.GetCursor().getInt("Linea") + 1;
		    	} else 
		    		numlin = 0;
		    	
		    	values.put("Linea", numlin);
				
				DS.CloseDataConnection();
				DS.Destroy();
				
				return true;
			}
		};
		
		/**
		 * After a post, hands the posted values to ImprimirRecibo.
		 */
		gsGenericDataSource.OnAfterPost OAP = new gsGenericDataSource.OnAfterPost() {
			
			@Override
			public void onAfterPost(pCursor sender, ContentValues values, ContentValues oldvalues) {			
				ImprimirRecibo(values);
			}
		};
		
		/**
		 * Same rule as the grid's version, but works from the given values instead of the cursor
		 * row. Only Tipo "I" with a non-empty Analitica triggers the question, and printing runs
		 * only on OK. ROW is final so the dialog callback can still read it.
		 */
		protected void ImprimirRecibo(final ContentValues ROW) {
			if (pBasics.isEquals(ROW.getAsString("Tipo"), "I")
					&& pBasics.isNotNullAndEmpty(ROW.getAsString("Analitica"))) {
				pQuestion PQ = new pQuestion(cCommon.getLanguageString( R.string.Informacion_al_usuario), cCommon.getLanguageString( R.string._Desea_imprimir_un_recibo_del_cobro_),context);
				PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if (resultado == pQuestion.DialogResult.OK) {
							try {
								cParte.PrintRecibo(ROW);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				PQ.Run();
			}
		}
		
		/**
		 * Computes a client's debt as text on the calling thread. It first sums the client's
		 * active payments on active tickets, counting only payment methods whose Tipo is "A" in
		 * cTicket's lookup. It then subtracts the client's total ImporteTotal in td_LineasParte.
		 * For example, 50 on an "A" method, 20 on another and 30 in report lines gives 50 - 30 =
		 * "20.0". Any exception shows an error and returns the amount reached so far, which starts
		 * at "0.0".
		 */
		protected String Comp_Any_ToTable(String cliente) {
			Float deuda = 0f;
			
			try {
				String CONNID;
				if (!cCore._TrainingUsuario) {
					CONNID = "main";
				} else {
					CONNID = "training";
				}
				
				// Grouping by client and payment method yields one row per method, so each
				// method's type is checked once.
				String QUERY = "select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' and CA.Cliente = '" + pBasics.Normalize(cliente) + "' group by CA.Cliente, CO.MedioPago";
			    
			    gsGenericDataSource gdts = new gsGenericDataSource(null);
			    gdts.setConnectionId(CONNID);
			    gdts.setQuery(QUERY);
			    
			    ContentValues FPAGO;
			    
			    gdts.ActivateDataConnection(false);
			    gdts.GetCursor();
			    
			    // On an empty result the cursor is after the last row at once, so the loop adds
			    // nothing.
			    gdts.GetCursor().moveToFirst();
				while (!gdts.GetCursor().getCursor().isAfterLast()) 
				{
					FPAGO = cTicket.GetMedioPagoByCodigo(gdts.GetCursor().getString("MEDIOPAGO"));
					// A method the lookup cannot resolve gives null and is skipped, so its amounts
					// never count toward the debt.
					if (FPAGO != null && pBasics.isEquals(FPAGO.getAsString("Tipo"), "A"))
						deuda += gdts.GetCursor().getFloat("IMPORTE");
					gdts.GetCursor().moveToNext();
				}       
				
				gdts.CloseDataConnection();
				gdts.Destroy();
				
				String QUERY1 = "select Analitica \"ANALITICA\", sum(ImporteTotal) \"IMPORTE\" from td_LineasParte where Analitica = '" + pBasics.Normalize(cliente) + "' group by Analitica";
			    
			    gsGenericDataSource gdts1 = new gsGenericDataSource(null);
			    gdts1.setConnectionId(CONNID);
			    gdts1.setQuery(QUERY1);
			    
				gdts1.ActivateDataConnection(false);
				
			    gdts1.GetCursor().moveToFirst();
				while (!gdts1.GetCursor().getCursor().isAfterLast()) 
				{
					// Rows whose ANALITICA is empty are not subtracted.
					if (pBasics.isNotNullAndEmpty(gdts1.GetCursor().getString("ANALITICA")))
						deuda -= gdts1.GetCursor().getFloat("IMPORTE");
					gdts1.GetCursor().moveToNext();
				}       
				
				gdts1.CloseDataConnection();
				gdts1.Destroy();
				
			} catch (Exception E) {
				cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
			}
	
			return String.valueOf(deuda);		
		}
	}
}
