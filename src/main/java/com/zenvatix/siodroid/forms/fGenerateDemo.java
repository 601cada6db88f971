/*
 * Builds a dialog form that, once shown, asks the user to confirm, lets them pick a target file,
 * and then writes the contents of the "main" database as two SQL script files. ViewInitialized
 * starts GenerateDemoData, whose file-selector callback starts the cCallExportDemo task with the
 * chosen path. The task writes one file with a "siodroid-" prefix and then a second with a
 * "sioges-" prefix, emitting a DELETE and then one INSERT per row for each table. When the task
 * finishes, or the user cancels or presses the exit button, the dialog is dismissed and the
 * optional close listener is notified.
 */
package com.zenvatix.siodroid.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.ViewGroup.LayoutParams;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class fGenerateDemo  extends gsGenericData  {
	
	/**
	 * Optional callback fired when the form is closed; every call in this class checks it for null
	 * first and passes cancelled as false.
	 */
	public OnGenerateDemoCloseListener onGenerateDemoCloseListener = null;
	
	/**
	 * Passes null to the base constructor and keeps the calling activity in ActivityForm, which
	 * LaunchFileExplorer and GenerateDemoData later use to start activities and the file selector.
	 */
	public fGenerateDemo(cSiodroidActivity form) {
		super(null);
		
		ActivityForm=form;
		
		//FORM PROPERTIES
		setDialogKind(pEnum.sioDialogKind.WhatsNew); //Tipo de ventana
		
		//Caption.
		setCaption(cCommon.getLanguageString(R.string.GENDEMOCAPTION));
		
		
	}

	//////////////////////////////////////////
	// CREACION DE DATOS
	//////////////////////////////////////////
	
	@Override
	public void CreateDataConnection(){

		
	}

	//////////////////////////////////////////
	// CREACION DE CAMPOS
	//////////////////////////////////////////
	
	@Override
	public void CreateFields(){

	
	}

	//////////////////////////////////////////
	// CREACION DE ACCIONES
	//////////////////////////////////////////
	
	@Override
	public void CreateActions(){

				
	}	
	

	//////////////////////////////////////////
	// CREAR BARRA DE FILTROS
	//////////////////////////////////////////
	@Override
	public void CreateFilterBar(){
		
	
	}

	@Override
	public void CreateFooterBar(){
		
		//Boton Salir
		FooterAdd("main", pEnum.EditorKindEnum.Button, "BTSALIR", null, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, cCommon.getLanguageString(R.string.Salir),null,null);
		
		// The exit button is looked up again by footer id and editor name, so the ids used here
		// must match the FooterAdd call above.
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setOnControlClickListener(new gsEditor.OnEditorControlClickListener(){
			@Override
			public void onClick(Object sender, gsEditor theEditor) {
				theDialog.Dismiss();
				// Inside the anonymous listener, this refers to the listener object, so that
				// object is what the close listener receives as sender.
				if(onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
			}
		});
		GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTSALIR").setWebClass("CANCEL");

	}
	
	@Override
	public void CreateToolBar(){
		
		
	}

	
	/**
	 * Runs GenerateDemoData as soon as the view exists, so the confirmation question appears when
	 * the form is shown.
	 */
	@Override
	protected void ViewInitialized(){
		GenerateDemoData();
	}	
	
	/**
	 * Starts the file explorer activity from alternativeContext, but with ActivityForm as the
	 * activity that receives the result, under request code 8500. The SelectFolderToSave extra is
	 * added only when mSaveFlag is true.
	 */
	public void LaunchFileExplorer(boolean mSaveFlag, String InfoExtra, Context alternativeContext)
	{
		Intent pFileExplorer = new Intent(alternativeContext, SioFile_ExplorerActivity.class);
		if (mSaveFlag) pFileExplorer.putExtra("SelectFolderToSave", true);
		pFileExplorer.putExtra("InfoExtra", InfoExtra);
		ActivityForm.startActivityForResult(pFileExplorer, 8500);
	}
	
	/**
	 * If the user declines the question, nothing else happens and the dialog stays open until the
	 * exit button is pressed.
	 */
	private void GenerateDemoData()
	{
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_SETQUESTION),this.context); 
		if (PQ.Run())
			{
				//Post-database initialization
				cSecuence.InitializePostDatabaseActions();
				
				//Run
				((cSiodroidActivity) ActivityForm).LaunchFileSelectorDirectory("demofile", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
					
					// Called with the selector's result. Only RESULT_OK starts the export; any
					// other result just dismisses the dialog and notifies the close listener.
					@Override
					public void FileSelected(int nResult, String cCurrentPath,
							String mSelectedFile, String InfoExtra) {
						if (nResult == Activity.RESULT_OK) {
					        // Path and file name are joined with no separator added, so the slash
					        // between them has to come from cCurrentPath.
					        String FILENAME = cCurrentPath+mSelectedFile;
							cCallExportDemo cws = new cCallExportDemo();
					        cws.theContext = fGenerateDemo.this.getContext();
					        // Runs in onPostExecute on the UI thread. Success and failure show
					        // different messages, but both dismiss the dialog and notify the close
					        // listener in the same way.
					        cws.setOnTaskCompleted(new OnTaskCompleted(){
					            @Override
					            public void TaskCompleted(Boolean resultado)
					            {
					            	if (resultado)
					            	{
						            	pMessage.ShowMessageModal(fGenerateDemo.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_DEMO_OK));
						            	theDialog.Dismiss();
						            	if(onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
					            	}
					            	else
					            	{
						            	pMessage.ShowMessageModal(fGenerateDemo.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GEN_DEMO_KO));
						            	theDialog.Dismiss();
						            	if(onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
					            	}
					            }
					        });
					        // Only element 0 of the argument array is read by doInBackground.
					        cws.execute(new String[] {FILENAME});
						}
						else
						{
			            	theDialog.Dismiss();
			            	if(onGenerateDemoCloseListener!=null) onGenerateDemoCloseListener.GenerateDemoClose(this, false);
						}
					}
				});
				
			}
	}	

	

	
	public void setOnGenerateDemoCloseListener(OnGenerateDemoCloseListener l) {
		onGenerateDemoCloseListener = l;
	}
	
	//Evento Close
	public interface OnGenerateDemoCloseListener {
		/**
		 * Receives the object that fired the event and a cancelled flag.
		 */
		void GenerateDemoClose(Object sender, boolean cancelled);	 
	}	

	public interface OnTaskCompleted {
	    /**
	     * Receives the Boolean that doInBackground returned, delivered through onPostExecute.
	     */
	    void TaskCompleted(Boolean resultado);
	}	
	
	
	//TASK
	public class cCallExportDemo extends AsyncTask<String, String, Boolean> {
		/**
		 * Created in onPreExecute, relabelled by onProgressUpdate, and cancelled in onPostExecute,
		 * so it exists only while the task runs.
		 */
		private ProgressDialog dialog;
		/**
		 * Has to be set before execute(), because onPreExecute builds the progress dialog from it.
		 */
		public Context theContext;
		public OnTaskCompleted onTaskCompleted = null;
		/**
		 * Target path for openFile; doInBackground sets it before each of the two files is opened.
		 */
		public String mFilename;
        /**
         * Shared target for every write method. While it is null, the write methods skip writing
         * and return false.
         */
        FileOutputStream outputStream; 
        
        public void setOnTaskCompleted(OnTaskCompleted l) {
            onTaskCompleted = l;
        }
		
		/**
		 * Runs on the UI thread before doInBackground and shows an indeterminate progress dialog.
		 */
		protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, 
            		cCommon.getLanguageString(R.string.Procesando___), 
            		cCommon.getLanguageString(R.string.GENDIALOGMAINMESSAGE), true);
        }

        /**
         * Receives the "Generando ... table" text that doExportTable publishes from the background
         * thread.
         */
        protected void onProgressUpdate(String... progress) {
            dialog.setMessage(progress[0]);
        }
        
        /**
         * Inserts prefix before the last path segment. For example, "/sdcard/demo.sql" with
         * "siodroid-" gives i = 7 and the result "/sdcard/siodroid-demo.sql". With no slash, i is
         * -1, so the prefix goes at the front: "demo.sql" becomes "siodroid-demo.sql". A null or
         * empty filename returns just the prefix.
         */
        protected String addFileNamePrefix(String filename, String prefix)
        {
        	String resultado;
        	
        	if (pBasics.isNotNullAndEmpty(filename))
        	{
        		int i = filename.lastIndexOf("/");
        		if (i <= filename.length()) resultado = filename.substring(0, i + 1) + prefix + filename.substring(i + 1);
        		else resultado = filename.substring(0, i + 1) + prefix;
        	}
        	else resultado = prefix;
        	
        	return resultado;
        }

		/**
		 * Writes the siodroid file first and then the sioges file from the same chosen name. Both
		 * exports always run, because R1 and R2 are computed before they are combined.
		 */
		@Override
		protected Boolean doInBackground(String... arg0) {
			//Abrir el fichero. CADA BD
			mFilename = 	addFileNamePrefix(arg0[0], "siodroid-"); 
			openFile();
			//Insertar todos los datos de todas las tablas.
			boolean R1 = doExport(ExportKind.siodroid);
			closeFile();
			
			// For the example above this targets "/sdcard/sioges-demo.sql", which sits next to the
			// siodroid file.
			mFilename = 	addFileNamePrefix(arg0[0], "sioges-"); 
			openFile();
			//Insertar todos los datos de todas las tablas.
			boolean R2 = doExport(ExportKind.sioges);
			closeFile();
			
			return R1 && R2;
		}
		
		/**
		 * Exports the tables in a fixed order: t0, td, tm, then ts. A failed table does not stop
		 * the rest; it only clears resultado, so the method returns true only if every table
		 * succeeded.
		 */
		protected Boolean doExport(ExportKind exportkind)
		{
			Boolean resultado;
			resultado = true;
			

			//T0

			if(!doExportTable("t0_Configuracion", exportkind)) resultado = false;
			
			if(!doExportTable("t0_Diferenciaciones", exportkind)) resultado = false;
			
			if(!doExportTable("t0_DiferenciacionesValores", exportkind)) resultado = false;
			
			if(!doExportTable("t0_Dispositivos", exportkind)) resultado = false;
			
			if(!doExportTable("t0_Empresa", exportkind)) resultado = false;
			
			// t0_IdiomasTextos appears only in the siodroid file.
			if(	exportkind!=ExportKind.sioges)
			{
				if(!doExportTable("t0_IdiomasTextos", exportkind)) resultado = false;
			}
			
			if(!doExportTable("t0_Modificadores", exportkind)) resultado = false;
			
			if(!doExportTable("t0_ModificadoresValores", exportkind)) resultado = false;
			
			if(!doExportTable("t0_Packs", exportkind)) resultado = false;
			
			if(!doExportTable("t0_PacksValores", exportkind)) resultado = false;
			
			if(!doExportTable("t0_Propiedades", exportkind)) resultado = false;
			
			if(!doExportTable("t0_PropiedadesValores", exportkind)) resultado = false;
			

			//TD
			if(!doExportTable("td_CabecerasDocumento", exportkind)) resultado = false;
			
			if(!doExportTable("td_CabecerasParte", exportkind)) resultado = false;
			
			if(!doExportTable("td_CabecerasTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_CobrosTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_DescuentosDocumento", exportkind)) resultado = false;
			
			if(!doExportTable("td_DescuentosTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_ImpuestosDocumento", exportkind)) resultado = false;
			
			if(!doExportTable("td_ImpuestosTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_InfoExtraTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_InformesZ", exportkind, true)) resultado = false;
			
			if(!doExportTable("td_LineasDocumento", exportkind)) resultado = false;
			
			if(!doExportTable("td_LineasDocumentoImpuestos", exportkind)) resultado = false;
			
			if(!doExportTable("td_LineasParte", exportkind)) resultado = false;
			
			if(!doExportTable("td_LineasTicket", exportkind)) resultado = false;
			
			if(!doExportTable("td_LineasTicketImpuestos", exportkind)) resultado = false;
			
			if(!doExportTable("td_LineasTicketModificadores", exportkind)) resultado = false;
			
			if(!doExportTable("td_MediosParte", exportkind)) resultado = false;
			
			if(!doExportTable("td_PartesCaja", exportkind)) resultado = false;
			
			if(!doExportTable("td_Stocks", exportkind)) resultado = false;
			
			if(!doExportTable("td_StocksMovimientos", exportkind)) resultado = false;
			

			//TM
			if(!doExportTable("tm_Articulos", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosDiferenciaciones", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosModificadores", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosPacks", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosPropiedades", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosSuplementos", exportkind)) resultado = false;
			
			if(!doExportTable("tm_ArticulosPad", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Clientes", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Descuentos", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Divisas", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Familias", exportkind)) resultado = false;
			
			if(!doExportTable("tm_FicheRepas", exportkind)) resultado = false;
			
			if(!doExportTable("tm_GruposProduccion", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Impuestos", exportkind)) resultado = false;
			
			if(!doExportTable("tm_MediosPago", exportkind)) resultado = false;

			if(!doExportTable("tm_Presence", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Proveedores", exportkind)) resultado = false;
			
			if(!doExportTable("tm_PuestosConsumo", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Tarifas", exportkind)) resultado = false;

			if(!doExportTable("tm_TarifasArticulos", exportkind)) resultado = false;
			
			if(!doExportTable("tm_TiposTicket", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Unidades", exportkind)) resultado = false;

			if(!doExportTable("tm_Traducciones", exportkind)) resultado = false;
			
			if(!doExportTable("tm_Zonas", exportkind)) resultado = false;

			
			

			//TS
			if(!doExportTable("ts_PermisosUsuario", exportkind)) resultado = false;
			
			if(!doExportTable("ts_Usuarios", exportkind)) resultado = false;
			
			//Cerrar el fichero.
			closeFile();
				
			//return
			return resultado;
		}

		/**
		 * Convenience overload that always passes true for onlymain.
		 */
		protected boolean doExportTable(String TableName, ExportKind exportkind)
		{
			return doExportTable(TableName, exportkind, true);
		}
		
		/**
		 * Opens a "main" connection with SELECT * on the table, writes one DELETE line, then one
		 * INSERT line per row. Any exception marks the table as failed and still tries to close
		 * and destroy the data source, ignoring errors raised while doing so.
		 */
		protected boolean doExportTable(String TableName, ExportKind exportKind, boolean onlymain)
		{
			boolean resultado;

			resultado = true;
			gsGenericDataSource DS = null;
			try
			{
			
				// publishProgress is forwarded to onProgressUpdate on the UI thread, so the dialog
				// shows which table is being written.
				publishProgress(cCommon.getLanguageString(R.string.Generando) + " ... " + TableName);
				DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM " + TableName);
				DS.ActivateDataConnection();
				
				//DELETE
				if (!doGenerateDeleteLine(TableName)) resultado = false;
				
				//INSERT
				if(!pBasics.isEquals("t0_Dispositivos",TableName))
				{
					// Only reached for tables other than t0_Dispositivos; that table gets its
					// DELETE line but no INSERT lines.
					DS.GetCursor().moveToFirst();
					// The count check stops the loop from reading an empty cursor. Otherwise rows
					// are walked from the first one until isAfterLast.
					if (DS.GetCursor().getCount() > 0)
						while (!DS.GetCursor().getCursor().isAfterLast())
							{
								// The column list is rebuilt for each row, because columns that
								// are null in that row are left out of both the list and the
								// values. As a result, two rows of the same table can name
								// different columns.
								if (!doGenerateTextLine(TableName, DS.GetCursor().getCursor(),getColumnsCaptionString(DS.GetCursor().getCursor(), TableName, exportKind),exportKind)) resultado = false;
								DS.GetCursor().moveToNext();
							}
				}
				
				//Destroy
				DS.CloseDataConnection();
				DS.Destroy();
			}
			catch (Exception e) 
			{
				resultado = false;
				if (DS != null)
				{
					try
					{
						DS.CloseDataConnection();
						DS.Destroy();
					}
					catch (Exception ex)
					{
					}
				}
			}
				
			return resultado;
		}		
		
		/**
		 * Writes "DELETE FROM [table]", a CRLF, "GO" and another CRLF. It returns false when no
		 * stream is open or the write throws.
		 */
		protected boolean doGenerateDeleteLine(String TableName)
		{
			String CAD;
			boolean written = false;
			
			CAD = "";
			CAD += "DELETE FROM [" + TableName + "]";

            if(outputStream != null)
            {   
                    try 
                    {
                            outputStream.write(CAD.getBytes());
                            outputStream.write("\r\n".getBytes());
	                        outputStream.write("GO".getBytes());
	                        outputStream.write("\r\n".getBytes());
                            written=true;
                    } 
                    catch (IOException e) 
                    {
                            e.printStackTrace();
                    }
            }
            
            return written;			
		}
		
		/**
		 * Writes one INSERT for the cursor's current row, followed by the same CRLF, GO, CRLF
		 * terminator as the DELETE line. For example: INSERT INTO [tm_Zonas] ([Id],[Nombre])
		 * values (3,N'Bar').
		 */
		protected boolean doGenerateTextLine(String TableName, advCursor tC, String CAPTIONS, ExportKind exportKind)
		{
			String CAD;
			boolean written = false;
			
			CAD = "";
			// CAPTIONS must list the same columns, in the same order, as getColumnsValuesString
			// yields for this row; both apply the same null and suitability filter.
			CAD += "INSERT INTO [" + TableName + "] (" + CAPTIONS + ") values (";
			CAD += getColumnsValuesString(tC, TableName, exportKind);
			CAD += ")";

            if(outputStream != null)
            {   
                    try 
                    {
                            outputStream.write(CAD.getBytes());
                            outputStream.write("\r\n".getBytes());
	                        outputStream.write("GO".getBytes());
	                        outputStream.write("\r\n".getBytes());
                            written=true;
                    } 
                    catch (IOException e) 
                    {
                            e.printStackTrace();
                    }
            }
            
            return written;
		}		

		/**
		 * Every column is kept for siodroid. For other kinds, the listed columns of
		 * td_CobrosTicket, tm_Articulos and tm_Clientes are dropped. Matching ignores case.
		 */
		protected boolean isColumnSuitable(String column, String TableName, ExportKind exportKind)
		{
			boolean resultado;
			
			resultado = true;
			
			if (exportKind != ExportKind.siodroid)
			{
				if (pBasics.isEqualsIgnoreCase("td_CobrosTicket", TableName))
				{
					if (pBasics.isEqualsIgnoreCase("TransactionOrder", column)) resultado = false;
					else if (pBasics.isEqualsIgnoreCase("TransactionDateTime", column)) resultado = false;
					else if (pBasics.isEqualsIgnoreCase("TransactionSignature", column)) resultado = false;
				}
				
				if (pBasics.isEqualsIgnoreCase("tm_Articulos", TableName))
				{
					if (pBasics.isEqualsIgnoreCase("AgeVerification", column)) resultado = false;
				}

				if (pBasics.isEqualsIgnoreCase("tm_Clientes", TableName))
				{
					if (pBasics.isEqualsIgnoreCase("PrintTicket", column)) resultado = false;
					else if (pBasics.isEqualsIgnoreCase("SendEmail", column)) resultado = false;
				}
				
			}
			return resultado;
		}
		
		/**
		 * Builds a bracketed, comma-separated name list such as "[Id],[Nombre]" for the cursor's
		 * current row. The trailing comma is cut at the end.
		 */
		@SuppressLint("NewApi")
		protected String getColumnsCaptionString(advCursor tC, String TableName, ExportKind exportKind)
		{
			ContentValues VALUES;
			VALUES = new ContentValues();
			String CADENA;
			
			// An empty cursor, or one positioned before the first row, gives an empty list.
			if (tC.getCount()==0) CADENA = "";
			else if (tC.getPosition() <0) CADENA = "";
			else 
				{
					CADENA = "";
					for(int i=0;i<tC.getColumnCount();i++)
					{
						// A column is included only when pBasics.isPlus30() is true, its value in
						// this row is not null, and isColumnSuitable accepts it. All four non-null
						// cursor types add the name in the same way.
						if (pBasics.isPlus30() && !tC.isNull(i) && isColumnSuitable(tC.getColumnName(i),TableName,exportKind))
						{
							switch (tC.getType(i))
							{
							case Cursor.FIELD_TYPE_STRING:
								CADENA+="[" + tC.getColumnName(i) + "],";
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								CADENA+="[" + tC.getColumnName(i) + "],";
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								CADENA+="[" + tC.getColumnName(i) + "],";
								break;
							case Cursor.FIELD_TYPE_BLOB:
								CADENA+="[" + tC.getColumnName(i) + "],";
								break;
							}
						}
					}
					if (CADENA.length()>0) CADENA = CADENA.substring(0,CADENA.length()-1);
				}
			return CADENA;
		}		
		
		/**
		 * For sioges, UVendidas, StMax and StMin of tm_Articulos are always written through
		 * getDouble. A stored integer 5 is therefore written as 5.0.
		 */
		protected int getColumnKind(String column, String TableName, ExportKind exportKind, int currenttype)
		{
			int resultado;
			
			resultado = currenttype;
			
			// For siodroid the cursor's own type is returned unchanged; this value chooses the
			// branch in getColumnsValuesString.
			if (exportKind != ExportKind.siodroid)
			{
				if (pBasics.isEqualsIgnoreCase("tm_Articulos", TableName))
				{
					if (pBasics.isEqualsIgnoreCase("UVendidas", column)) resultado = Cursor.FIELD_TYPE_FLOAT;
					else if (pBasics.isEqualsIgnoreCase("StMax", column)) resultado = Cursor.FIELD_TYPE_FLOAT;
					else if (pBasics.isEqualsIgnoreCase("StMin", column)) resultado = Cursor.FIELD_TYPE_FLOAT;
				}
			}
			return resultado;
		}
		
		/**
		 * Builds the values matching getColumnsCaptionString for the current row. Strings are
		 * quoted, integers and doubles are written through Java's string conversion, and blobs are
		 * written as 0x-prefixed hex.
		 */
		@SuppressLint("NewApi")
		protected String getColumnsValuesString(advCursor tC, String TableName, ExportKind exportKind)
		{
			ContentValues VALUES;
			VALUES = new ContentValues();
			String CADENA;
			
			if (tC.getCount()==0) CADENA = "";
			else if (tC.getPosition() <0) CADENA = "";
			else 
				{
					CADENA = "";
					for(int i=0;i<tC.getColumnCount();i++)
					{
						// Uses the same filter as the caption builder, so each included column
						// adds exactly one value and the two lists stay aligned.
						if (pBasics.isPlus30() && !tC.isNull(i) && isColumnSuitable(tC.getColumnName(i),TableName,exportKind))
						{
							// The type may be overridden by getColumnKind. Because the override
							// only maps to FLOAT, every included column still hits one of the four
							// cases.
							switch (getColumnKind(tC.getColumnName(i),TableName,exportKind,tC.getType(i)))
							{
							case Cursor.FIELD_TYPE_STRING:
								{
							        // siodroid strings use a plain quoted literal. In the sioges
							        // branch, non-date strings get the N prefix used for Unicode
							        // literals in T-SQL.
							        if (exportKind==ExportKind.siodroid) CADENA+="'" + pBasics.NormalizeAndEnter(tC.getString(i), -1) + "'"; 
							        else
							        {
							        	// In sioges output, date columns listed by IsDateField are
							        	// parsed with pBasics.getDateFromField and re-rendered
							        	// with getSiogesFieldFromDate. An empty value stays as ''.
							        	if (IsDateField(TableName,tC.getColumnName(i)))
										{
											String DATA = pBasics.NormalizeAndEnter(tC.getString(i), -1);
											if (!pBasics.isNotNullAndEmpty(DATA)) DATA = "";
											else
											{
												Date date = pBasics.getDateFromField(DATA);
												DATA = pBasics.getSiogesFieldFromDate(date);
											}
											CADENA+="'" + DATA + "'";
										}	
										else 
										{
											// A limit of -1 is passed to NormalizeAndEnter for
											// every column except textococina of td_LineasTicket,
											// which gets 40. The table match ignores case.
											int MAXLEN = -1;
											if (pBasics.isEqualsIgnoreCase("td_lineasticket", TableName))
											{
												if (pBasics.isEqualsIgnoreCase("textococina", tC.getColumnName(i))) MAXLEN = 40; 
											}

											CADENA+="N'" + pBasics.NormalizeAndEnter (tC.getString(i),MAXLEN) + "'";
										}
							        }
								}
								
								CADENA+=",";
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								CADENA+=tC.getInt(i);
								CADENA+=",";
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								// getDouble renders a stored 5 as "5.0", which is how the FLOAT
								// override affects tm_Articulos columns in sioges output.
								CADENA+=tC.getDouble(i);
								CADENA+=",";
								break;
							case Cursor.FIELD_TYPE_BLOB:
								// The value is written as 0x followed by two uppercase hex digits
								// per byte, with nothing inside quotes.
								CADENA+="0x" + bytesToHex(tC.getBlob(i));
								CADENA+=",";
								break;
							}
						}
					}
					if (CADENA.length()>0) CADENA = CADENA.substring(0,CADENA.length()-1);
				}
			return CADENA;
		}	
		
		/**
		 * Lists, for each td_ table, the columns that the sioges export converts as dates; table
		 * and column matching ignore case.
		 */
		protected boolean IsDateField(String TableName, String FieldName)
		{
			return (pBasics.isEqualsIgnoreCase("td_CabecerasDocumento", TableName) && pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName)) 
					|| (pBasics.isEqualsIgnoreCase("td_CabecerasParte", TableName) && (pBasics.isEqualsIgnoreCase("FechaApertura", FieldName) || pBasics.isEqualsIgnoreCase("FechaCierre", FieldName))) 
					|| (pBasics.isEqualsIgnoreCase("td_CabecerasTicket", TableName) && (pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName) || pBasics.isEqualsIgnoreCase("FechaCobro", FieldName) || pBasics.isEqualsIgnoreCase("FechaModificacion", FieldName) || pBasics.isEqualsIgnoreCase("Jornada", FieldName))) 
					|| (pBasics.isEqualsIgnoreCase("td_CobrosTicket", TableName) && (pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName)))
					|| (pBasics.isEqualsIgnoreCase("td_LineasDocumento", TableName) && (pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName)))
					|| (pBasics.isEqualsIgnoreCase("td_LineasParte", TableName) && (pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName)))
					|| (pBasics.isEqualsIgnoreCase("td_LineasTicket", TableName) && (pBasics.isEqualsIgnoreCase("FechaCreacion", FieldName) || pBasics.isEqualsIgnoreCase("FechaDescarte", FieldName)))
					|| (pBasics.isEqualsIgnoreCase("td_PartesCaja", TableName) && (pBasics.isEqualsIgnoreCase("FechaApertura", FieldName) || pBasics.isEqualsIgnoreCase("FechaCierre", FieldName)))
					|| (pBasics.isEqualsIgnoreCase("td_StocksMovimientos", TableName) && (pBasics.isEqualsIgnoreCase("Fecha", FieldName)));		}
		
		protected char[] hexArray = "0123456789ABCDEF".toCharArray();
		
		/**
		 * Maps each byte to two uppercase hex characters, high nibble first, so the output is
		 * twice as long as the input.
		 */
		public String bytesToHex(byte[] bytes) {
		    char[] hexChars = new char[bytes.length * 2];
		    for ( int j = 0; j < bytes.length; j++ ) {
		        // Masking with 0xFF removes sign extension, so byte -81 becomes 175, which gives
		        // "A" from 175 >>> 4 = 10 and "F" from 175 & 0x0F = 15, i.e. "AF".
		        int v = bytes[j] & 0xFF;
		        hexChars[j * 2] = hexArray[v >>> 4];
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		    }
		    return new String(hexChars);
		}
		

		protected String HexStr_(byte[] p)
		{
			int x, y;
			char[] c = new char[2 + p.length * 2];
			c[0]='0';
			c[1]='x';
			x=2;
			y=0;
			while (y<p.length)
			{
				byte b = (byte) (p[y] >> 4);
				c[x] =  (char)(b>9?b+0x37:b+0x30);
				b = (byte) (p[y] & 0xF);
				x++;
				c[x] =  (char) (b>9?b+0x37:b+0x30);
				y++;
				x++;
			}
			return String.valueOf(c);
		}
		
        /**
         * Creates or truncates mFilename. A null or empty name, or a FileNotFoundException, leaves
         * outputStream as it was.
         */
        protected void openFile()
        {
                if (pBasics.isNotNullAndEmpty(mFilename))
                {
                        try {
                                outputStream = new FileOutputStream(mFilename);
                        } catch (FileNotFoundException e) {
                                e.printStackTrace();
                        }
                }
        }  
        
        /**
         * Flushes and closes the stream but keeps the field's reference; the next openFile
         * replaces it.
         */
        protected void closeFile()
        {
                if (outputStream != null)
                {
                        try {
                                outputStream.flush();
                                outputStream.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }

		/**
		 * Runs on the UI thread: it closes the progress dialog and then hands the combined result
		 * to the completion callback, if one is set.
		 */
		@Override
		protected void onPostExecute(Boolean result)
        {
            dialog.cancel();
            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(result);
        }
    }	
	
	/**
	 * Selects the output variant: siodroid writes every column as stored, while sioges drops some
	 * tables and columns and converts dates and some numeric types.
	 */
	enum ExportKind
	{
		siodroid, sioges
		}	
}
