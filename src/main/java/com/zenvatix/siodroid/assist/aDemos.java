/*
 * Shows a wizard page that lists demo datasets in a button grid, lets the user pick one or a local
 * file, loads it in the background and then rebuilds configuration and caches from it.
 * CreateFields declares the "main" fields, binds the grid to them and creates the TMP_DEMOS table.
 * ViewInitialized starts an asynchronous catalog fetch whose callback rebuilds DEMOS, recreates
 * the table and inserts the active rows. Choosing a row asks for confirmation and runs cLoadDemo.
 * On success, IsDemoLoaded is set once the confirmation message calls back, and CanClose then
 * applies the post-load configuration reset.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.demo.cJsonDemos;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cCreateStruct;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cDefaultDevices;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.util.ArrayList;

/**
 * Grid-kind page whose rows come from the TMP_DEMOS table behind the "main" data source, which is
 * refilled from DEMOS after each fetch.
 */
public class aDemos extends gsGenericData {
	
	/**
	 * Every catalog entry, active ("A") or inactive ("I"). It is replaced by fillDemosList, and
	 * only the "A" entries are copied into the table.
	 */
	protected ArrayList<DatosDemoReg> DEMOS;

	protected gsAbstractEditGridView eGV;
	/**
	 * Root inflated from assistpage, kept so that Close can empty and release it.
	 */
	private LinearLayout TMP;

	protected String ValorAnterior = "";
	/**
	 * When false, CanClose also records the wizard as finished after a demo load.
	 */
	public boolean isAsistente = true;

	/**
	 * context is assigned before InstantiatePage because inflation goes through this.context.
	 * Codigo is registered as the key, and the help texts and menu come from the hosting activity.
	 */
	public aDemos(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		this.context = theContext;
		this.Claves.add("Codigo");

		this.InstantiatePage((LinearLayout) theParent, R.string.CargaDemo);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___CargaDemo);
		form.setHelpMessage(R.string.HELPDEMO);
		form.setSHelpCaption("Ayuda___CargaDemo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Demo));

		pEnum.pageLayout layout = this.PageLayout;
		// Forces a single-page layout for this page.
		this.PageLayout = pEnum.pageLayout.Single;

		this.ActivityMenu = form.ActivityMenu;
		this.ActivityForm = form;

		// ODAEL_MODULE handles no action and returns false, so every data action is left to the
		// default handling.
		this.setOnDataActionAlternative(this.ODAEL_MODULE);
	}

	/**
	 * Inflates assistpage into root, makes its body the page's viewRoot, and shows the caption
	 * both in the header text (bold) and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {

		TMP = (LinearLayout) ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.assistpage, root);

		this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon
				.getLanguageString(idcaption));

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		this.setCardCaption(cCommon.getLanguageString(idcaption));

	}

	/**
	 * Runs the base close first, then detaches every child of the inflated root and drops the
	 * reference, so a later Close finds TMP null and skips this step.
	 */
	@Override
	public void Close() {
		super.Close();

		if (this.TMP != null) {
			this.TMP.removeAllViews();
			this.TMP.removeAllViewsInLayout();
			this.TMP = null;
		}

	}
	
	/**
	 * Starts the catalog fetch and then wires row selection. Rows reach the grid only when the
	 * fetch callback runs, not on return from fillDemosList.
	 */
	@Override
	public void ViewInitialized() {
		fillDemosList();

		gsEditor jAD = this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Grv_Demos");

		((gsAbstractEditGridView) jAD.getComponentReference())
				.setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener() {

					@Override
					public void onSelect(Object sender, Object index, boolean IsManual, int Cols) {
						// A negative cursor position means no current row, so the selection is
						// ignored.
						if (GetDataSourceFindByIdNoCreate("main").GetCursor().getCursor().getPosition()>=0) {
							// "FILE" marks the entry that loads a demo from a local file
							if (pBasics.isEquals("FILE", GetDataSourceFindByIdNoCreate("main").GetCursor().getString("FilePath"))) {
								((cSiodroidActivity) ActivityForm).LaunchFileSelectorDirectory("OPENDEMO", pEnum.sioFileSelectorKind.SelectFileToRead, new cSiodroidActivity.FileSelectorListener() {
									@Override
									public void FileSelected(int Result, String Path, String File, String Info) {
										// Only a result of -1 continues to the confirmation
										// dialog; any other result (for example a cancelled
										// chooser) does nothing.
										if (Result==-1){
											pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemoArchivo), getContext(), new pQuestion.OnDialogResult() {
												@Override
												public void onResult(Object sender, pQuestion.DialogResult result) {
													if (result == pQuestion.DialogResult.OK) {
														try {
															String FF = Path + File;
															Integer FS = -1;
															cLoadDemoInfo LDI = new cLoadDemoInfo();
															LDI.FilePath = "file://" + FF;
															// A local file carries no catalog size, so -1 is
															// passed in place of one.
															LDI.FileSize = FS;
															cLoadDemo CL = new cLoadDemo();
															// The load runs in doInBackground off the UI thread,
															// and onPostExecute reports the outcome on the UI
															// thread.
															CL.execute(LDI);
														} catch (Exception E) {
															// The error message is posted to the main looper so
															// that the dialog is always shown from the UI
															// thread.
															Handler h = new Handler(Looper.getMainLooper());
															h.post(new Runnable() {
																@Override
																public void run() {
																	pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
																}

															});
														}
													}
												}
											});
										}
									}
								});
							}
							else {
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemo), getContext(), new pQuestion.OnDialogResult() {
									@Override
									public void onResult(Object sender, pQuestion.DialogResult result) {
										if (result == pQuestion.DialogResult.OK) {
											try {
												// Catalog rows pass their stored URL and byte size
												// straight to the loader.
												String FF = GetDataSourceFindByIdNoCreate("main").GetCursor().getString("FilePath");
												Integer FS = GetDataSourceFindByIdNoCreate("main").GetCursor().getInt("FileSize");
												cLoadDemoInfo LDI = new cLoadDemoInfo();
												LDI.FilePath = FF;
												LDI.FileSize = FS;
												cLoadDemo CL = new cLoadDemo();
												CL.execute(LDI);
											} catch (Exception E) {
												Handler h = new Handler(Looper.getMainLooper());
												h.post(new Runnable() {
													@Override
													public void run() {
														pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
													}

												});
										    }
										}
									}
								});
							}
						}
					}
					
		});
	}

	@Override
	public void CreateFilterBar() {

	}

	/**
	 * The seven fields match the TMP_DEMOS columns that CreateCustomTable builds, so rows inserted
	 * later map directly onto the grid.
	 */
	@Override
	public void CreateFields() {

		this.FieldAdd("main", "FilePath", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Descripcion", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Estado", "DM_NOMBRE_60", false, false);
		this.FieldAdd("main", "Idioma", "DM_IMAGEN", false, false);
		this.FieldAdd("main", "DescripcionExtendida", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "FileSize", "DM_NUMERIC_0DEC", true, false);
		this.FieldAdd("main", "Orden", "DM_NOMBRE_60", false, false);

		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1,
				-2,
				cCommon
						.getLanguageString(R.string.Demos),
				null, true, "", 0);

		// The Recargar button is wired further down to OECCL, which runs the whole fetch again.
		this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 100, -2,
				65,
				cCommon
						.getLanguageString(R.string.Recargar),
				null, false, "", 0);

		// The grid reads its items from the "main" data source, so every refresh of that cursor
		// redraws the list.
		this.EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Demos", null, 50,
				110, -1, -1,
				cCommon
				.getLanguageString(R.string.Lista_de_demos),
				this.GetDataSourceFindById("main"), true, "", 0);

		gsEditor jAD = this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Grv_Demos");

		jAD.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		jAD.setGridItemsType("Button");
		jAD.setGridViewKind(pEnum.GridViewKind.ListWithImage);
		jAD.setGridCellsCanDecreaseSize(true);
		jAD.setGridCellsCanIncreaseSize(true);
		jAD.setGridCols(2);
		jAD.setGridColsLow(1);
		jAD.setGridRows(4);
		jAD.setGridItemsWidth(100d);
		jAD.setGridItemsHeight(100d);
		jAD.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		
		// FilePath is used as the item code, which is the value onSelect checks for the "FILE"
		// entry. Idioma supplies the image, Estado the selection, and the two description fields
		// the texts.
		jAD.setFieldCodigo(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("FilePath"));
		jAD.setFieldImage(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Idioma"));
		// No order field is set, so with the Text order mode the items are ordered by their text;
		// the Orden column stays unused.
		jAD.setFieldOrder(null);
		jAD.setFieldSelected(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Estado"));
		jAD.setFieldTexto(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("Descripcion"));
		jAD.setFieldTextoExtended(this.GetDataSourceFindById("main")
				.FieldCollectionFindByName("DescripcionExtendida"));	
		jAD.setGridAutoEdit(false);

	   gsEditor jAL = this.GetDataViewFindById("main")
						.EditorCollectionFindByName("Lbl_");

	   jAL.setLabelClass("CENTER");

	   this.GetDataViewFindById("main")
				.EditorCollectionFindByName("Btn_")
				.setOnControlClickListener(this.OECCL);
	   
	   // Builds the empty table once the fields exist. It is built again on every fetch, before
	   // any rows are inserted.
	   CreateCustomTable();
	   
	}

	/**
	 * Only builds the record; callers add it to DEMOS themselves.
	 */
	private DatosDemoReg addDatosDemo (String Descripcion, String DescripcionExtendida, String Estado, String FilePath, int FileSize, int Idioma) {
		DatosDemoReg DDR = new DatosDemoReg();
		DDR.Descripcion = Descripcion;
		DDR.DescripcionExtendida = DescripcionExtendida;
		DDR.Estado = Estado;
		DDR.FilePath = FilePath;
		DDR.FileSize = FileSize;
		DDR.Idioma = Idioma;

		return DDR;
	}

	@Override
	public void CreateActions() {

	}
	
	/**
	 * The "main" data source, assigned in CreateCustomTable. DemosToTable uses it, so it must be
	 * set first.
	 */
	gsGenericDataSource TTable;

	/**
	 * Drops and recreates TMP_DEMOS so that every fill starts from an empty table, then points the
	 * source's query at it. Any failure is shown as an error message and not rethrown.
	 */
	protected void CreateCustomTable() {
		try {
		TTable = this.GetDataSourceFindById("main");

		String QUERY;
   
		QUERY  = "DROP TABLE [TMP_DEMOS]";
		TTable.setQuery(QUERY);
		TTable.ExecuteSQL();

		QUERY  = "CREATE TABLE [TMP_DEMOS] (\n";
		QUERY += "  [FilePath] nvarchar(255)\n";
		QUERY += ", [Descripcion] nvarchar(255)\n";
		QUERY += ", [Estado] nvarchar(1)\n";
		QUERY += ", [Idioma] image\n";
		QUERY += ", [Orden] int\n";
		QUERY += ", [DescripcionExtendida] nvarchar(255)\n";
		QUERY += ", [FileSize] int\n";
		QUERY += ");";
		TTable.setQuery(QUERY);
		TTable.ExecuteSQL();
   
		// The query is reset so that the next cursor refresh reads the new table.
		TTable.setQuery("SELECT * FROM TMP_DEMOS");
		}
		catch (Exception E) { cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace()); }

	}	
	
	/**
	 * Clears the table and inserts one row per active entry, then refreshes the cursor. A null
	 * DEMOS leaves the table untouched.
	 */
	protected void DemosToTable() {
		try {
		if (DEMOS!=null){
		   this.TTable.ClearData("[TMP_DEMOS]");

		   for (DatosDemoReg DD : DEMOS) {
			   // Only active demos are listed
			   if (!pBasics.isEquals(DD.Estado, "A")) {
				   continue;
			   }

			   ContentValues NEWR = new ContentValues();

		       NEWR.put("FilePath", DD.FilePath);
		       NEWR.put("Descripcion", DD.Descripcion);
		       NEWR.put("DescripcionExtendida", DD.DescripcionExtendida);
		       NEWR.put("FileSize", DD.FileSize);
		       NEWR.put("Estado", DD.Estado);

			   // The Idioma code selects the image drawable stored as bytes; a code without a case
			   // leaves the Idioma column unset. The "FILE" entry uses -1.
			   switch (DD.Idioma) {
				   case 12: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_usa_big))); break;
				   case 0: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_esp_big))); break;
				   case 1: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_cat_big))); break;
				   case 4: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_eng_big))); break;
				   case 5: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_fra_big))); break;
				   case 18: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_jpn_big))); break;
				   case -1: NEWR.put("Idioma", cCommon.GetDrawableAsByteArray(cCommon.getDrawable(R.drawable.b_usb_big))); break;

			   }
			   // Every row gets Orden 0, so that column never decides the order.
			   NEWR.put("Orden", 0);

			   this.TTable.Insert("TMP_DEMOS", NEWR);
		   }

		   //Rebind
		   this.TTable.RefreshCursor();

		}
		}
		catch (Exception E) { cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace()); }
	}	


	@Override
	public void CreateDataConnection() {
		// Registers the "main" source on the internal connection with an empty query, which
		// CreateCustomTable replaces.
		this.QueryAdd("main", "", "internal");

	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateToolBar() {

	}

	/**
	 * Always allows closing. Only after a successful load does it delete images, drop the layout
	 * settings, reseed sequences and config defaults, and reinitialise permissions, currency,
	 * region, time records and the tax and rate caches.
	 */
	@Override
	public Boolean CanClose() {

		// After a demo load, reset configuration and caches to the demo's data
		if (this.IsDemoLoaded) {
			pImageDir.DeleteAllImages();
			gsConfigData.DelConfig("CAJA", "KEYBOARDSIZE");
			gsConfigData.DelConfig("CAJA", "SHOWTICKETIMAGES");
			gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSROWS");
			gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
			gsConfigData.DelConfig("CAJA", "KEYBOARDKEYSIZE");
			gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSDOCROWS");
			gsConfigData.DelConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");
			gsConfigData.DelConfig("CAJA", "KEYBOARDDOCKEYSIZE");
			cSecuence.InitializeDefaultValues();
			gsConfigData.SetConfig("CAJA", "TIPOINSTALACION", "1");
			gsConfigData.SetConfig("CLNT", "DIFERENCIACIONESSINO", "S");
			gsConfigData.SetConfig("CLNT", "CLASIFICACIONESSINO", "S");
			gsConfigData.SetConfig("CLNT", "MODIFICADORESSINO", "S");
			gsConfigData.SetConfig("CLNT", "PACKSSINO", "S");
			gsConfigData.SetConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
			gsConfigData.SetConfig("CLNT", "ARTICULOCOMENSALES", "");
			gsConfigData.SetConfig("CLNT", "CODBARRIMPORTE", "N");

			cSecuence.InitializeDevaultValues_New(true);

			cTicket.Create_Parte_Caja(false);
			cTicket.Create_Parte_Caja(true);

			// If the loaded data leaves CAJA empty, it defaults to "01" before the config cache is
			// cleared.
			String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
			if (!pBasics.isNotNullAndEmpty(CAJA)) {
				gsConfigData.SetConfig("CAJA", "CAJA", "01");
			}
			gsConfigData.Clear();

			cDBUsuarios.CheckPermissionTable();

			cSecuence.InitializeDivisa();
			cSecuence.InitializeRegion();

			cSecuence.InitializeMarcajes();

			cCacheImpuestos.IntializeCache();
			cCacheTarifa.IntializeCache();

			cSecuence.ForceDataPerRegion();

			// Pages that are not part of the wizard mark the wizard as finished.
			if (!isAsistente) {
				gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
			}
		}

		return true;
	}

	/**
	 * Every action falls through to the default branch and returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
				default:
					break;
			}
			
			return false;
		}

	};
	
	/**
	 * The reload button handler: it runs the fetch again, and its callback rebuilds the table.
	 */
	protected gsEditor.OnEditorControlClickListener OECCL = new gsEditor.OnEditorControlClickListener() {

		@Override
		public void onClick(Object sender, gsEditor editor) {
			fillDemosList();
		}
	};
	

	/**
	 * Replaces the list before the asynchronous fetch, so the old entries are gone even if the
	 * fetch fails.
	 */
	protected void fillDemosList() {
		DEMOS = new ArrayList<DatosDemoReg>();
		
		fillDemosList_online();
	}
	
	
	/**
	 * Entries count only on a Successful result with a non-null array and only when product is
	 * "siodroid". enabled "true" gives "A"; any other value gives "I".
	 */
	protected void fillDemosList_online() {
		cJsonDemos.cJsonDemosData DATA  = new cJsonDemos.cJsonDemosData();
		cJsonDemos DEMOS_JSON = new cJsonDemos();
		DEMOS_JSON.setOnTaskCompleted(new cJsonDemos.OnTaskCompleted() {
			@Override
			public void TaskCompleted(cJsonDemos.cJsonDemosData Data, cJsonDemos.ResultCode rCode, Object result) {
				if (rCode==cJsonDemos.ResultCode.Successful) {
					if (result!=null){
						for (cJsonDemos.Data DATA : (cJsonDemos.Data[])result ) {
							if (pBasics.isEquals("siodroid", DATA.product)) {
								if (pBasics.isEquals("true", DATA.enabled)) {
									DEMOS.add(addDatosDemo(DATA.shortname, DATA.longname, "A", DATA.url, DATA.size, DATA.language));
								} else {
									DEMOS.add(addDatosDemo(DATA.shortname, DATA.longname, "I", DATA.url, DATA.size, DATA.language));
								}
							}
						}
					}
				}

				// Fall back to the built-in list when nothing came from the server
				if (DEMOS.size() == 0) {
					fillDemosList_offline();
				}

				// The optional file entry is appended after the fallback so that it can never stop
				// the built-in list from being used.
				addUSBDemo();

				// The table is recreated, then filled from DEMOS, within the same callback.
				CreateCustomTable();
				DemosToTable();
			}
		});
		DEMOS_JSON.execute(DATA);
	}


	/**
	 * Adds the fixed built-in entries, all active, only when the list is still empty.
	 */
	protected void fillDemosList_offline() {
		if (DEMOS.size()==0) {
			DEMOS.add(addDatosDemo("Bakery", "Bakery demo in English", "A",  "http://resources.vendor.example/demos/USA/siodroid-BakeryUSA",  12000617 , 12));
			DEMOS.add(addDatosDemo("Fashion", "Fashion demo in English", "A",  "http://resources.vendor.example/demos/USA/siodroid-FashionUSA",  13449568 , 12));
			DEMOS.add(addDatosDemo("Quick Service", "Quick Service demo in English", "A",  "http://resources.vendor.example/demos/USA/siodroid-QuickServiceUSA",  10395689 , 12));
			DEMOS.add(addDatosDemo("Table Service", "Table Service demo in English", "A",  "http://resources.vendor.example/demos/USA/siodroid-TableServiceUSA",  10501445 , 12));

			DEMOS.add(addDatosDemo("Moda", "Demo de Moda en Español", "A",  "http://resources.vendor.example/demos/ESP/siodroid-ModaESP",  13594813 , 0));
			DEMOS.add(addDatosDemo("Panadería", "Demo de Panadería en Español", "A",  "http://resources.vendor.example/demos/ESP/siodroid-PanaderiaESP",  13604156 , 0));
			DEMOS.add(addDatosDemo("Servicio Mesas", "Demo de Servicio de Mesas en Español", "A",  "http://resources.vendor.example/demos/ESP/siodroid-ServicioMesasESP",  13604156 , 0));
			DEMOS.add(addDatosDemo("Servicio Rápido", "Demo de Servicio Rápido en Español", "A",  "http://resources.vendor.example/demos/ESP/siodroid-ServicioRapidoESP",  13644537 , 0));

			DEMOS.add(addDatosDemo("飲食店向け", "飲食店向けデモデータ", "A",  "http://resources.vendor.example/demos/JAP/siodroid-DemoHospitalityJAP",  10688267 , 18));
		}
	}

	/**
	 * The file entry exists only on beta builds. Its "FILE" path is the sentinel checked in
	 * onSelect, with size 0 and Idioma -1.
	 */
	protected void addUSBDemo() {
		if (cMain.currentPragma.ISBETA) {
			DEMOS.add(addDatosDemo(cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), "A", "FILE", 0, -1));
		}
	}


	public class cLoadDemoInfo {
		String FilePath;
		Integer FileSize;
	}

	/**
	 * The background load returns the result of cCreateStruct.LoadDemo, or false when no parameter
	 * object is given.
	 */
	public class cLoadDemo extends AsyncTask<cLoadDemoInfo, String, Boolean> {

		@Override
		protected Boolean doInBackground(cLoadDemoInfo... params) {
			cLoadDemoInfo CC;
			CC = params[0];
			if (CC!=null){
				return cCreateStruct.LoadDemo(CC.FilePath, CC.FileSize);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// After a successful load, the image cache is cleared, the payment-method and family
			// caches are refilled and the config cache is cleared before any settings are read, so
			// the read-backs below see the loaded data.
			if (result) {

				pImageDir.DeleteAllImages();
				cPersistMedios.Fill();
				cPersistFamilias.Fill();
				gsConfigData.Clear();
				cCommon.ReplicateRegionFromDBToProvider();

				// The product grid rows and columns keep the demo's values and fall back to
				// cSecuence defaults only when missing or empty.
				String A1 = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
				if (!pBasics.isNotNullAndEmpty(A1)) {
					A1 = String.valueOf(cSecuence.getDefaultRows());
					gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", A1);
				}

				A1 = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
				if (!pBasics.isNotNullAndEmpty(A1)) {
					A1 = String.valueOf(cSecuence.getDefaultCols());
					gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", A1);
				}

				gsConfigData.SetConfig("CAJA", "SHOWPRODUCTIMAGES", "S");

				// Every device identifier, listed or not, ends with ticket images turned off.
				switch (pCompliant.getDeviceIdentifier()) {
					case Poslab_Dynamic_A9_10inch:
					case Poslab_Dynamic_A9_15inch:
					case Poslab_EcoPlus:
					case Poslab_EcoPlus_A9:
					case PosLab_EcoPlus_8Core:
						gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
						break;
					default:
						gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
						break;
				}


				// The callback is installed before the message is shown and removes itself when
				// run. IsDemoLoaded becomes true, and the listener is told, only when pMessage
				// invokes it.
				pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
					@Override
					public void MessageCallback() {
						pMessage.setOnMessageCallback(null);
						IsDemoLoaded = true;
						if (onDemoLoadedListener!=null) {
							// The sender passed is the callback object, not this page.
							onDemoLoadedListener.onDemoLoaded(this, true);
						}
					}
				});
				// Default devices are created before the success message appears.
				cDefaultDevices.createDefaultDevices();
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Correctamente));
			}
			else {
				// On failure, IsDemoLoaded is left unchanged, so CanClose skips the reset, and the
				// listener receives false.
				pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
					@Override
					public void MessageCallback() {
						pMessage.setOnMessageCallback(null);
						if (onDemoLoadedListener!=null) {
							onDemoLoadedListener.onDemoLoaded(this, false);
						}
					}
				});
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
			}
		}
	}

	
	/**
	 * One catalog entry: Estado is "A" for active or "I" for inactive, and FilePath is a URL or
	 * the "FILE" sentinel.
	 */
	public static class DatosDemoReg {
		public String FilePath;
		public String Descripcion;
		public String Estado;
		public int    Idioma;
		public String DescripcionExtendida;
		public int FileSize;
	}

	private void LoadSelection() {
	}

	private Boolean SaveSelection() {

		return true;

	}

	protected boolean IsConnected = false;
	/**
	 * Optional. It is called once per load attempt after the result message calls back.
	 */
	public OnDemoLoadedListener onDemoLoadedListener = null;
	public void setOnDemoLoadedListener(OnDemoLoadedListener listener){
		onDemoLoadedListener = listener;
	}
	public interface OnDemoLoadedListener {
		void onDemoLoaded(Object sender, boolean result);
	}

	/**
	 * Set by the success callback and read by CanClose to decide whether the post-load reset runs.
	 */
	public boolean IsDemoLoaded = false;

}
