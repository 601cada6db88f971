/*
 * Shows an assistant page that, after the user confirms, erases the application's stored data and
 * resets its in-memory state. The constructor builds the page and help texts, and
 * ManuallyCreateComponents adds a clickable panel that calls onOptionClick. That method asks for
 * confirmation and starts a cCallDelete task. The task clears each listed table in the background,
 * deletes all users and permissions except ADMIN, removes images, recreates default devices and
 * resets caches. On the UI thread, the completion callback then clears parked tickets, reports the
 * outcome and, on success, fires the OnRestartEvent listener.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cDefaultDevices;

public class aBorradoTotal extends gsGenericData {

	/**
	 * Holds the parent layout passed to InstantiatePage, because inflate with a non-null root
	 * returns that root rather than the inflated view, so Close empties the caller's container.
	 */
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;

	protected String ValorAnterior = "";
	public aBorradoTotal(Object theParent, Context theContext,
			cSiodroidActivity form) {
		// context is assigned right after super(null) because InstantiatePage, called next, needs
		// it for the inflater service.
		super(null);
		context = theContext;

		Claves.add("Codigo");
		
		InstantiatePage((LinearLayout) theParent, R.string.Eliminar_todos_los_datos);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda);
		 form.setHelpMessage(R.string.HELPELIMINARTODO);
			
		 form.setSHelpCaption("Ayuda");
		 form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteAll));
		
		pEnum.pageLayout layout = PageLayout;
		// The page is forced to the Single layout; the earlier value read into the local variable
		// is not used afterwards.
		PageLayout = pEnum.pageLayout.Single;
		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		// ODAEL_MODULE is already non-null here, since field initializers run after super() and
		// before the rest of the constructor body.
		setOnDataActionAlternative(ODAEL_MODULE);
	}

	/**
	 * Fired only after a fully successful deletion, once the success message has been shown, so
	 * the listener can restart the application against the emptied database.
	 */
	public interface OnRestartEvent {
		public void OnRestart();
		}
	protected OnRestartEvent onRestartEvent = null;
	public void setOnRestartEvent(OnRestartEvent listener) {
		onRestartEvent = listener;
		}
	
	public void InstantiatePage(LinearLayout root, int idcaption) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates assistpage into root and keeps root itself; the body container and caption text
		// are then looked up inside it.
		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}

	@Override
	public void Close() {
		super.Close();
		if (this.TMP!=null) {
			this.TMP.removeAllViews();
			this.TMP.removeAllViewsInLayout();
			this.TMP=null;
		}
	}

	@Override
	public void RefreshView() {
		// Clearing viewRoot first stops repeated refreshes from stacking copies of the delete
		// panel.
		if (viewRoot!=null) viewRoot.removeAllViews();
		ManuallyCreateComponents();
	}

	@Override
	public void ManuallyCreateComponents() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate attaches deleteall to viewRoot and returns viewRoot, so findViewById searches
		// the newly added content for the clickable panel.
		LinearLayout ll_all = (LinearLayout) inflater.inflate(R.layout.deleteall,viewRoot).findViewById(R.id.ll_delete_all);
		ll_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onOptionClick();
			}
		});
	}

	@Override
	public void CreateActions() {
	}
	
	@Override
	public void CreateDataConnection() {
	}
	
	@Override
	public void CreateFields() {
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
	 * The switch has only a default branch, so every action returns false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(final gsAction action) {
			Boolean result = false;
			switch (action.getAction()) {
			default:
				result = false;
				break;
			
			}
			
			return result;
		}
	};
	
	public void onOptionClick() {
		final pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_borrar_toda_la_informacion_del_programa___Este_paso_no_puede_deshacerse_), context);
		
		// Deletion starts only when PQ.Run() returns true; declining leaves everything untouched.
		if (PQ.Run()){
			final cCallDelete cws=new cCallDelete();
			// theContext must be set before execute, because onPreExecute uses it to build the
			// progress dialog.
			cws.theContext=this.getContext();
			cws.setOnTaskCompleted(new OnTaskCompleted() {
				@Override
				public void TaskCompleted(Boolean resultado) {
					
					if (resultado) {
						// Runs on the UI thread from onPostExecute. The parked tickets of both
						// getzTicket(false) and getzTicket(true) are cleared, each only if its
						// list exists.
						if (cTicket.getzTicket(false).TicketsAparcados!=null) cTicket.getzTicket(false).TicketsAparcados.clear();
						if (cTicket.getzTicket(true).TicketsAparcados!=null) cTicket.getzTicket(true).TicketsAparcados.clear();
						pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESS));
						if (aBorradoTotal.this.onRestartEvent!=null) {
							aBorradoTotal.this.onRestartEvent.OnRestart();
						}					
						
					} else {
						pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));

					}
				
				}
			});
			// The single null argument is ignored by doInBackground.
			cws.execute(new Object[] {null});
		}
		
	}	
	
	@Override
	public Boolean CanClose() {
		// The page never blocks closing.
		return true;
	}

	public interface OnTaskCompleted {
		void TaskCompleted(Boolean resultado);
	}
	
	/**
	 * Runs the deletion off the UI thread, shows progress in a dialog, and returns true only when
	 * every table step reported success.
	 */
	public class cCallDelete extends AsyncTask<Object, String, Boolean> {
		private ProgressDialog dialog;
		public Context theContext;
		
		//Create a callback to know when the task is finished
		public OnTaskCompleted onTaskCompleted = null;
			 
		public void setOnTaskCompleted(OnTaskCompleted listener) {
			this.onTaskCompleted = listener;
		}
		
		/**
		 * Runs on the UI thread before doInBackground and shows an indeterminate dialog whose
		 * message is later replaced by each step's progress text.
		 */
		protected void onPreExecute() {  
			dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.Eliminar_todos_los_datos), true);  
		}  
  
		protected void onProgressUpdate(String... progress  ) {  
			// Receives the single string sent by publishProgress in each delete helper, for
			// example "Eliminando" followed by the table name.
			dialog.setMessage(progress[0]);  
		}  
  
		@Override  
		protected Boolean doInBackground(Object... arg0) {  
			// Starts true and is only ever lowered, so a failed table does not stop the later
			// ones; the result is false if any step fails.
			Boolean resultado = true;
			//delete t0_Configuracion 
			if (!doDeleteTable("t0_Configuracion")) resultado = false;
			
			if (!doDeleteTable("t0_Diferenciaciones")) resultado = false;
			if (!doDeleteTable("t0_DiferenciacionesValores")) resultado = false;
			if (!doDeleteTable("t0_Dispositivos")) resultado = false;
			if (!doDeleteTable("t0_Empresa")) resultado = false;
			if (!doDeleteTable("t0_IdiomasTextos")) resultado = false;
			if (!doDeleteTable("t0_Modificadores")) resultado = false;
			if (!doDeleteTable("t0_ModificadoresValores")) resultado = false;
			if (!doDeleteTable("t0_Packs")) resultado = false;
			if (!doDeleteTable("t0_PacksValores")) resultado = false;
			if (!doDeleteTable("t0_Propiedades")) resultado = false;
			if (!doDeleteTable("t0_PropiedadesValores")) resultado = false;

			if (!doDeleteTable("td_CabecerasDocumento")) resultado = false;
			if (!doDeleteTable("td_CabecerasParte")) resultado = false;
			if (!doDeleteTable("td_CabecerasTicket")) resultado = false;
			if (!doDeleteTable("td_CobrosTicket")) resultado = false;
			if (!doDeleteTable("td_DescuentosDocumento")) resultado = false;
			if (!doDeleteTable("td_DescuentosTicket")) resultado = false;
			if (!doDeleteTable("td_ImpuestosDocumento")) resultado = false;
			if (!doDeleteTable("td_ImpuestosTicket")) resultado = false;
			if (!doDeleteTable("td_InfoExtraTicket")) resultado = false;
			// Passing true limits td_InformesZ to the main connection, although its prefix would
			// otherwise also clear it on training.
			if (!doDeleteTable("td_InformesZ",true)) resultado = false;

			if (!doDeleteTable("ts_ProgrammingLog")) resultado = false;

			if (!doDeleteTable("td_LineasDocumento")) resultado = false;
			if (!doDeleteTable("td_LineasDocumentoImpuestos")) resultado = false;
			if (!doDeleteTable("td_LineasParte")) resultado = false;
			if (!doDeleteTable("td_LineasTicket")) resultado = false;
			if (!doDeleteTable("td_LineasTicketImpuestos")) resultado = false;
			if (!doDeleteTable("td_LineasTicketModificadores")) resultado = false;
			if (!doDeleteTable("td_MediosParte")) resultado = false;
			if (!doDeleteTable("td_PartesCaja")) resultado = false;
			if (!doDeleteTable("td_Stocks")) resultado = false;
			if (!doDeleteTable("td_StocksMovimientos")) resultado = false;

			if (!doDeleteTable("tm_Articulos")) resultado = false;
			if (!doDeleteTable("tm_ArticulosDiferenciaciones")) resultado = false;
			if (!doDeleteTable("tm_ArticulosModificadores")) resultado = false;
			if (!doDeleteTable("tm_ArticulosPacks")) resultado = false;
			if (!doDeleteTable("tm_ArticulosPropiedades")) resultado = false;
			if (!doDeleteTable("tm_ArticulosSuplementos")) resultado = false;
			if (!doDeleteTable("tm_ArticulosPad")) resultado = false;

			if (!doDeleteTable("tm_Clientes")) resultado = false;
			if (!doDeleteTable("tm_Descuentos")) resultado = false;
			if (!doDeleteTable("tm_Divisas")) resultado = false;

			if (!doDeleteTable("tm_Familias")) resultado = false;
			if (!doDeleteTable("tm_FicheRepas")) resultado = false;
			if (!doDeleteTable("tm_GruposProduccion")) resultado = false;
			if (!doDeleteTable("tm_Impuestos")) resultado = false;
			if (!doDeleteTable("tm_MediosPago")) resultado = false;
			if (!doDeleteTable("tm_Presence")) resultado = false;
			if (!doDeleteTable("tm_Proveedores")) resultado = false;
			if (!doDeleteTable("tm_PuestosConsumo")) resultado = false;
			if (!doDeleteTable("tm_Tarifas")) resultado = false;
			if (!doDeleteTable("tm_TarifasArticulos")) resultado = false;
			if (!doDeleteTable("tm_Traducciones")) resultado = false;
			if (!doDeleteTable("tm_Zonas")) resultado = false;
			if (!doDeleteTable("ts_Logger")) resultado = false;
			
			// Users and permissions are handled by separate queries that keep the ADMIN rows,
			// instead of being cleared wholesale like the tables above.
			if (!doDeleteTableUsuarios()) resultado = false;
			if (!doDeleteTablePermisosUsuario()) resultado = false;
			
			//DeleteAllImages
			pImageDir.DeleteAllImages();
			
			//Create the default devices
			cDefaultDevices.createDefaultDevices();
			
			// The in-memory configuration and the rate and tax caches are reset so they do not
			// keep values loaded from the deleted tables.
			gsConfigData.Clear();
			
			cCacheTarifa.IntializeCache();
			cCacheImpuestos.IntializeCache();
			// The connection kind is set back to local.
			cCore.ConnectionKind=cCore.ConnectionKindEnum.local;
			cCommon.ReplicateRegionFromDBToProvider();
			
	        return resultado;
		}  
		
		protected boolean doDeleteTable(String TableName) {
			return doDeleteTable(TableName,false);
		}
		
		/**
		 * Tables starting with "td_", plus ts_Logger, are cleared on the "training" connection as
		 * well as "main", unless onlymain is set. When both are cleared, false is returned if
		 * either call fails.
		 */
		protected boolean doDeleteTable(String TableName,boolean onlymain) {
			boolean resultado;
			
			try {
				// Progress is published before the clear, so the dialog names the table currently
				// being processed.
				publishProgress(new String[] {cCommon.getLanguageString(R.string.Eliminando) + " " + TableName});

				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				DS.setConnectionId("main");
				
				resultado = DS.ClearData(TableName);
				
				DS.Destroy();
				
				// A name shorter than three characters makes substring throw, and the catch below
				// turns that into false. For "td_Stocks" with onlymain false, both connections are
				// cleared.
				if ((pBasics.isEquals(TableName.substring(0, 3), "td_") || pBasics.isEquals(TableName, "ts_Logger")) && !onlymain) {
					gsGenericDataSource DS1 = new gsGenericDataSource(null);
					
					DS1.setConnectionId("training");
					
					// A training failure lowers resultado even when the main clear succeeded.
					if (!DS1.ClearData(TableName)) resultado = false;
					
					DS1.Destroy();
				}
			} catch (Exception e) {
				// Any exception from either connection makes the table count as failed.
				resultado = false;
			}
			return resultado;
		}
		
		protected boolean doDeleteTableUsuarios() {
			boolean resultado = true;
			
			try {
				publishProgress(new String[] {cCommon.getLanguageString(R.string.Eliminando) + " ts_Usuarios"});

				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				DS.setConnectionId("main");
				
				// Deletes every user whose Codigo is not ADMIN, so the ADMIN account stays.
				DS.setQuery("delete from ts_Usuarios where Codigo != 'ADMIN'");
				
				DS.ActivateDataConnection();
				
				// The delete statement is run through GetCursor; the returned cursor is not read.
				DS.GetCursor();

				DS.CloseDataConnection();
				DS.Destroy();
			} catch (Exception e) {
				resultado = false;
			}
			// True unless an exception was thrown; the number of deleted rows is not checked.
			return resultado;
		}
		
		protected boolean doDeleteTablePermisosUsuario() {
			boolean resultado = true;			
			try {
				publishProgress(new String[] {cCommon.getLanguageString(R.string.Eliminando) + " ts_PermisosUsuario"});

				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				DS.setConnectionId("main");
				
				// Keeps the permission rows of the ADMIN user, matching the user that doUsuarios
				// preserves.
				DS.setQuery("delete from ts_PermisosUsuario where Codigo_Usuario != 'ADMIN'");
				
				DS.ActivateDataConnection();
				
				DS.GetCursor();

				DS.CloseDataConnection();
				DS.Destroy();
			} catch (Exception e) {
				resultado = false;
			}
			return resultado;
		}
		
		@Override  
		protected void onPostExecute(Boolean result) {  
			// The dialog is dismissed before the callback runs, so the modal result message is not
			// shown over it.
			dialog.cancel();
			
			if (onTaskCompleted != null) {
				onTaskCompleted.TaskCompleted(result);
			}
		}  
	}

}
