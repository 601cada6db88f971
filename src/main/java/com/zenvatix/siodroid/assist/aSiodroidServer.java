package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.pSincronizar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class aSiodroidServer extends gsGenericData {

	/**
	 * Set from the inflate call in InstantiatePage; Close empties it and nulls it.
	 */
	private LinearLayout TMP;
	protected gsAbstractEditGridView eGV;
	/**
	 * A fresh BroadcastListener is built on each button press, because an AsyncTask instance can
	 * be executed only once.
	 */
	BroadcastListener Listener;
	
	/**
	 * Stays null until setOnCloseActions is called; ForceExit then does nothing.
	 */
	private OnCloseActions onCloseActions;
	
	public static interface OnCloseActions {
		public void onClose();
	}
	
	/**
	 * Both hold the values loaded by LoadSelection. An empty SERVIDOR_ANTERIOR makes CanClose save
	 * without asking, and both must be non-empty for the sync question after licensing.
	 */
	protected String SERVIDOR_ANTERIOR = "";
	protected String CAJA_ANTERIOR = "";
	
	public aSiodroidServer(Object theParent, Context theContext, cSiodroidActivity form) {
		// context is assigned before InstantiatePage runs, because that method inflates through
		// context's inflater service.
		super(null);

		context = theContext;

		// Las claves.
		Claves.add("Codigo");

		InstantiatePage((LinearLayout) theParent, R.string._SiodroidServer);

		// El esqueleto del grid
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		// La ayuda de la consola
		form.setHelpCaption(R.string.Ayuda___SIODROIDSERVER);
		form.setHelpMessage(R.string.HELPSIODROIDSERVER);
		form.setSHelpCaption("Ayuda___SIODROIDSERVER");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));
		
		// Es una pantalla con todos los campos en una sola página
		pEnum.pageLayout layout = this.PageLayout;
		this.PageLayout = pEnum.pageLayout.Single;

		ActivityMenu = form.ActivityMenu;
		ActivityForm = form;

		// Routes data actions to ODAEL_MODULE, which returns false for all of them.
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	public void setOnCloseActions(OnCloseActions closeactions) {
		this.onCloseActions = closeactions;
	}
	
	/**
	 * The switch has no cases, so every action falls through to return false.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {

			switch (action.getAction()) {
			}

			return false;
		}
	};

	public void InstantiatePage(LinearLayout root, int idcaption) {

		// Inflating with a non-null root attaches the page to root and returns root itself, so TMP
		// is the parent passed to the constructor, and Close later empties that parent.
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.assistpage, root);

		// La vista raiz es la que se corresponde con el body
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	@Override
	public void Close() {
		// The base class closes first; the inflated views are removed from the parent afterwards.
		super.Close();

		if (TMP != null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void ViewInitialized() {
		// Runs once the view exists, since LoadSelection looks up the "main" view without creating
		// it and needs the editors from CreateFields.
		LoadSelection();
	}

	// ------------------------------------------------------------------------------------
	//
	// MODULE EVENTS
	//
	// ------------------------------------------------------------------------------------

	@Override
	public void CreateActions() {

	}

	@Override
	public void CreateDataConnection() {

	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFilterBar() {

	}

	/**
	 * Declares four editors on the "main" view: an info label, the server edit, a button that
	 * starts discovery, and the caja edit. LoadSelection, SaveSelection and CanClose look these up
	 * by name, so renaming one here means renaming it there too.
	 */
	@Override
	public void CreateFields() {

		// Los campos del formulario

		this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50,
				90, -1, -2, cCommon
						.getLanguageString(R.string.INFOSIODROIDSERVER),
				null, true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Servidor", null, 50,
				130, 450, 65,
				cCommon.getLanguageString(R.string.Servidor_de_BBDD_), null,
				"DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Servidor", null, 51,
				130, 450, 65,
				cCommon.getLanguageString(R.string.Servidor_de_BBDD_), null,
				"DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Caja", null, 50,
				150, 200, 65,
				cCommon.getLanguageString(R.string.codigo_de_caja), null,
				"DM_NOMBRE_60", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_")
				.setLabelClass("CENTER");

		GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_Servidor")
				.setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {

					@Override
					public void onClick(Object sender, gsEditor editor) {
						// The listener task opens its own socket and dialog in onPreExecute; its
						// result later lands in Edt_Servidor.
						Listener = new BroadcastListener();
						Listener.execute();						
					}
				});
	}
	
	private void LoadSelection()
	{
		// The stored server fills the field and becomes SERVIDOR_ANTERIOR. The caja is read from
		// config only when a server is already stored; otherwise "02" is written as the default.
		// On a first run, the field shows 02 and CAJA_ANTERIOR is "02".
		String resultado = gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID");
		SERVIDOR_ANTERIOR = resultado;
		this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Servidor")
				.SetCurrentValue(resultado);

		
		if (pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR)) {
			resultado = gsConfigData.GetConfig("CAJA", "CAJA");			
		} else {
			gsConfigData.SetConfig("CAJA", "CAJA", "02");
			resultado = "02";
		}
		CAJA_ANTERIOR = resultado;
		
		this.GetDataViewFindByIdNoCreate("main")
			.EditorCollectionFindByName("Edt_Caja").SetCurrentValue(resultado);
	}
	
	/**
	 * Writes both fields to config and returns whether the page may close. It returns false in CLI
	 * mode, because closing then waits for the license chain to call ForceExit.
	 */
	private Boolean SaveSelection() {
		
		String resultado = (String) this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
		
		if (resultado != null && resultado.length() > 0)
		{
			resultado = resultado.trim();
			if (!("/".equals(resultado.substring(resultado.length()-1))))
				resultado += "/";
		}
		
		gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", resultado);
		
		// Sets the shared sync URL and kind, so later synchronisation uses this server.
		com.zenvatix.siobase.syncro.cCommon.URL = resultado;
		com.zenvatix.siobase.syncro.cCommon.SyncKind = com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIODROID;
		
		resultado = (String) this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
		// The normalised code is written back to the field, so the field and the config hold the
		// same text, e.g. "7" becomes "07".
		resultado = normalizeCaja(resultado);
		this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Caja").SetCurrentValue(resultado);
		gsConfigData.SetConfig("CAJA", "CAJA", resultado);
		
		if (cMain.currentPragma.ISCLI) {
			TryToLicenseCli();
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Chain of three callbacks keyed on the hardware id. IVAL checks whether this device is
	 * already valid; if so, it exits. Otherwise IFREE asks whether a free license exists; if none,
	 * it alerts NO_FREE_LIC. If one exists, ADDC registers the id, then shows OK or KO. Each end
	 * dismisses the busy indicator. Only the valid and licensed-OK paths reach ForceExit, so after
	 * an alert the page stays open.
	 */
	protected void TryToLicenseCli() {
		String HWID;

		pUniqueID UID = new pUniqueID(this.getContext());
		HWID = UID.getHardwareId();
		// final so the nested listeners can dismiss it when their branch ends.
		final inoutBusy IOB = inoutBusy.show(context, true);

		cDBCli.cCommIsValid IVAL = new cDBCli.cCommIsValid();
		IVAL.setOnListener(new cDBCli.cCommIsValid.OnListener() {

			@Override
			public void onResult(syClientes.syResult resultado, boolean isvalid) {
				if (isvalid) {
					if (IOB != null)
						IOB.dismiss();
					ForceExit();
				} else {
					cDBCli.cCommIsFree IFREE = new cDBCli.cCommIsFree();
					IFREE.setOnListener(new cDBCli.cCommIsFree.OnListener() {

						@Override
						public void onResult(syClientes.syResult resultado,
								boolean isvalid) {
							if (!isvalid) {
								if (IOB != null)
									IOB.dismiss();

								gsAbstractMessage TheMensaje = new gsAbstractMessage(
										context);
								TheMensaje.setKind(pEnum.MensajeKind.Alert);
								TheMensaje
										.setMessage(cCommon
												.getLanguageString(R.string.NO_FREE_LIC));
								TheMensaje.setExtendedInfo("");
								TheMensaje.Run();

							} else {
								cDBCli.cCommAddCli ADDC = new cDBCli.cCommAddCli();
								ADDC.setOnListener(new cDBCli.cCommAddCli.OnListener() {
									@Override
									public void onResult(syClientes.syResult resultado,
											boolean isvalid) {
										if (isvalid) {
											if (IOB != null)
												IOB.dismiss();

											gsAbstractMessage TheMensaje = new gsAbstractMessage(
													context);
											TheMensaje.setKind(pEnum.MensajeKind.Information);
											TheMensaje
													.setMessage(cCommon
															.getLanguageString(R.string.CLI_LICENSED_OK));
											TheMensaje.setExtendedInfo("");
											
											TheMensaje.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
												
												@Override
												public void onResult(Object sender, Boolean resultado) {

													// The sync question is offered only when both the
													// previous server and caja were non-empty. Otherwise
													// the page just exits.
													if (pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) &&
														pBasics.isNotNullAndEmpty(CAJA_ANTERIOR))
													{
														// Posting to the main looper runs the dialog and the
														// activity start on the UI thread, whatever thread
														// this callback arrives on.
														Handler mainHandler = new Handler(context
																.getMainLooper());
		
														Runnable myRunnable = new Runnable() {
														    @Override
														    public void run() {
														    	
																pQuestion.RunNoModal(
																		cCommon.getLanguageString(R.string.Informacion_al_usuario),
																			cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
																			context,
																			cCommon.getLanguageString("Main_Sincronizar"),
																			cCommon.getLanguageString("Main_NoSincronizar"),
																			
																			new pQuestion.OnDialogResult(){
																				@Override
																				public void onResult(Object sender,
																						pQuestion.DialogResult resultado) {
																					
																					// Copied into a final local so the posted Runnable
																					// can read the answer.
																					final pQuestion.DialogResult RESULTADO = resultado;
																					
																					Handler mainHandler = new Handler(context
																							.getMainLooper());
	
																					Runnable myRunnable = new Runnable() {
																					    @Override
																					    public void run() {
																					    	if (RESULTADO == pQuestion.DialogResult.OK) {
																					    		Intent PSI = new Intent(ActivityForm,
																					    				pSincronizar.class);
	
																					    		ActivityForm
																					    		.startActivity(PSI);
																					    	}
	
																					    	// Runs whether or not the user chose to sync, after
																					    	// any sync activity has been started.
																					    	ForceExit();
																					    }
																					};
																					mainHandler.post(myRunnable);
																				} // OnResult
																			}); // Question
														    }
														};
													
														mainHandler.post(myRunnable);
													}
													else
													{	
														Handler mainHandler = new Handler(context
																.getMainLooper());
		
														Runnable myRunnable = new Runnable() {
														    @Override
														    public void run() {
														    	ForceExit();
														    }
														};
													
														mainHandler.post(myRunnable);
													}
												}
											});
											TheMensaje.Run();
										} else {
											if (IOB != null)
												IOB.dismiss();

											gsAbstractMessage TheMensaje = new gsAbstractMessage(
													context);
											TheMensaje.setKind(pEnum.MensajeKind.Alert);
											TheMensaje
													.setMessage(cCommon
															.getLanguageString(R.string.CLI_LICENSED_KO));
											TheMensaje.setExtendedInfo("");
											TheMensaje.Run();
										}

									}
								});
								ADDC.execute(HWID);
							}

						}
					});
					IFREE.execute();
				}
			}
		});
		IVAL.execute(HWID);

	}

	/**
	 * Closing is delegated to the callback owner; the page itself takes no action here.
	 */
	protected void ForceExit() {
		if (onCloseActions != null) {
			onCloseActions.onClose();
		}
	}

	/**
	 * Checks run in order: both fields filled, then caja 1..99, then first setup (no previous
	 * server) saves directly. If either value changed, it asks before saving. Only when nothing
	 * changed does it reach the CLI license check or return true.
	 */
	@Override
	public Boolean CanClose() {

		String SERVIDOR = (String) this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
		String CAJA = (String) this.GetDataViewFindByIdNoCreate("main")
				.EditorCollectionFindByName("Edt_Caja").GetCurrentValue();

		if (!(pBasics.isNotNullAndEmpty(SERVIDOR) && pBasics.isNotNullAndEmpty(CAJA)))
		{

			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			return false;
		}

		// Rejects for example "0", "100" or "ab", and keeps the page open.
		if (!isValidCajaValue(CAJA))
		{
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(
							R.string.El_campo_caja_ha_de_contener_un_valor_numerico_entre_01_y_99_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			return false;
		}
		else
		if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR))
		{
			// First setup: saves without asking, since there is nothing to compare against.
			if (SaveSelection())
				return true;
			else
				return false;
		}
		else
		if (!pBasics.isEquals(SERVIDOR_ANTERIOR, SERVIDOR) || !pBasics.isEquals(CAJA_ANTERIOR, CAJA))
		{
			/// Ha cambiado una de las configuraciones, preguntar si se desea guardar.
			gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(
					R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
			TheMensaje.setExtendedInfo("");
			// The boolean returned by Run decides whether to save; otherwise the page stays open
			// with the edits unsaved.
			if (TheMensaje.Run()) {
				if (SaveSelection()) {
					// Non-modal: CanClose returns true at once, and the answer only decides later
					// whether pSincronizar is started.
					pQuestion.RunNoModal(
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
								context,
								cCommon.getLanguageString("Main_Sincronizar"),
								cCommon.getLanguageString("Main_NoSincronizar"),
								new pQuestion.OnDialogResult(){
									@Override
									public void onResult(Object sender,
											pQuestion.DialogResult resultado) {
										if (resultado == pQuestion.DialogResult.OK) {
												Intent PSI = new Intent(ActivityForm,
														pSincronizar.class);

												ActivityForm
												.startActivity(PSI);
										}
									}
								});
					return true;
				}
				else
				{
					return false;
				}
			}
			else {
				return false;
			}
		}

		
		// Reached only when a server was stored and neither value changed.
		if (cMain.currentPragma.ISCLI) {
			TryToLicenseCli();
			return false;
		}
			
		return true;
	}

	// Normaliza el codigo de caja
	protected String normalizeCaja(String CAJA) {

		String result = "02";
		
		try
		{
			int c = Integer.parseInt(CAJA.trim());
			DecimalFormat valeFormat2 = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);			
			result = valeFormat2.format(c);
		}
		catch (Exception ex)
		{
			result = "02";
		}
		
		return result;
	}
	
	// Chequea si el código de caja es valido
	protected boolean isValidCajaValue(String CAJA) {

		boolean result = false;
		
		if (pBasics.isNotNullAndEmpty(CAJA))
		{
			try
			{
				int c = Integer.parseInt(CAJA.trim());
				if ((c >= 1) && (c <= 99))
					result = true;
				else
					result = false;
			}
			catch (Exception ex)
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * onPreExecute, on the UI thread, opens the socket and shows a dialog holding a waiting
	 * placeholder. doInBackground loops on receive until client_running is cleared by cancel, a
	 * real choice or cancelProcess. Matching packets are published as progress and added to the
	 * list. onPostExecute writes the chosen address into the server field.
	 */
	private class BroadcastListener extends AsyncTask<Void, String, String> {
		// Variables
		private String TAG = "BroadcastListener";
		/**
		 * volatile because the dialog's click handlers clear it on the UI thread while the
		 * background loop reads it.
		 */
		private volatile boolean client_running = true;
		private DatagramSocket udpSocket;
		private int BroadcastPort = 55128;
		private int BufferSize = 1024;
		/**
		 * Receive timeout in milliseconds; it makes receive return at least once a second so the
		 * loop can re-check client_running.
		 */
		private int TimeOut = 1000;
		/**
		 * Pause in milliseconds after each matching packet before the next receive.
		 */
		private final long TimeRefresh = 1000;
		private InetAddress LocalIP;
		/**
		 * Written by the dialog click on the UI thread and returned by doInBackground, hence
		 * volatile.
		 */
		private volatile String serverAddress;
		private String BroadcastMessage = "SIODROID/Server"; // Broadcast
																// message
																// received
		private List<String> listIPs;
		private Dialog listServersDialog;
		private ArrayAdapter<String> adapter;
		private View titleDialog;

		/**
		 * Check if client is running
		 * 
		 * @return
		 */
		public boolean isRunning() {
			return client_running;
		}

		/**
		 * Disable broadcast
		 */
		public void stopListener() {
			client_running = false;
		}

		/**
		 * Objects that are executed before doInBackground()
		 */
		@Override
		protected void onPreExecute() {
			// Order matters: LoadListener creates listIPs, which setServerDialog binds to its
			// adapter and initUI fills with the placeholder.
			LoadListener(); // Load socket and data
			listServersDialog = setServerDialog(); // Load the dialog that will
													// show the server list
			initUI(); // Initialize userinterface
		}

		/**
		 * Load data needed
		 */
		private void LoadListener() {
			try {
				listIPs = new ArrayList<String>();
				LocalIP = getLocalAddress(); // Get local IP

				// Set Broadcast variables
				udpSocket = new DatagramSocket(BroadcastPort);
				udpSocket.setBroadcast(true);
				udpSocket.setSoTimeout(TimeOut);

				listIPs = new ArrayList<String>(); // List that will show the
													// server IP
			} catch (SocketException e) {
				Log.e(TAG, "Couldn't set socket timeout", e);
				stopListener();
			} catch (IOException e) {
				Log.e(TAG, "Couldn't create socket", e);
				stopListener();
			}
		}

		/**
		 * Set the dialog interface
		 * 
		 * @return AlertDialog
		 */
		private Dialog setServerDialog() {
			// Set adapter and dialog
			adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, listIPs);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			titleDialog = ((Activity) context).getLayoutInflater().inflate(
					R.layout.select_server_title, null);
			// Not cancelable, so only the cancel button or picking a real server closes it.
			builder.setCustomTitle(titleDialog)
					.setCancelable(false)
					.setNegativeButton(
							cCommon.getLanguageString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									stopListener();
									listServersDialog.dismiss();
								}
							})
					.setSingleChoiceItems(adapter, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									serverAddress = adapter.getItem(item);
									// Clicking the placeholder is ignored; the dialog stays open
									// and listening continues.
									if (!serverAddress
											.equals(cCommon
													.getLanguageString(R.string.waiting_servers))) {
										stopListener();
										listServersDialog.dismiss();
									}
								}
							});

			return builder.create();
		}

		/**
		 * Initiate user interface
		 */
		private void initUI() {
			// Add the waiting placeholder and show the dialog
			listIPs.add(cCommon.getLanguageString(R.string.waiting_servers));
			listServersDialog.show();
		}

		/**
		 * Background executed tasks
		 */
		@Override
		protected String doInBackground(Void... params) {
			// The buffer is reused for every packet; longer datagrams are cut to 1024 bytes.
			byte[] bufferIn = new byte[BufferSize];

			// Keep listening to the port until the listener is stopped
			while (isRunning()) {
				try {
					// Create packet to receive the RemoteIP and Message
					DatagramPacket receivedPacket = new DatagramPacket(
							bufferIn, bufferIn.length);
					// Receive packet
					udpSocket.receive(receivedPacket);
					// Get the Broadcasting IP/Address
					InetAddress remoteIP = receivedPacket.getAddress();

					// Compare broadcasting IP and Local IP
					if (!remoteIP.equals(LocalIP)) {
						// Get Message, compare it with BroadcastMessage, and
						// update the UI
						updateUI(receivedPacket);
					}

					// End connection when cancelled
					if (isCancelled()) {
						// Closes the socket so the task stops after a cancel.
						cancelProcess();
					}
				} catch (SocketTimeoutException e) {
					// No packet within the timeout, keep listening
				} catch (IOException e) {
					// Other receive errors are logged and the loop continues.
					Log.e(TAG, "Couldn't receive packet", e);
				}
			}
			return serverAddress;
		}

		/**
		 * Read the data received and check if it is the expected message
		 * 
		 * @param packet
		 */
		private void updateUI(DatagramPacket packet) {
			try {
				// Get message received
				String receivedData = new String(packet.getData(), 0,
						packet.getLength());
				if (isSiodroidMessage(receivedData)) {
					publishProgress("on", receivedData, packet.getAddress()
							.toString()); // Make the server to be shown in the
										// dialog
					Thread.sleep(TimeRefresh);
					publishProgress("off");
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Couldn't sleep the thread", e);
			}
		}

		/**
		 * Show data retrieved from the background thread in the foreground
		 * (User interface)
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			// Show server data
			if (progress[0].equals("on")) {
				String serverIP = progress[2].substring(1, progress[2].length());
				
				// Duplicate addresses are ignored. The first real server replaces the placeholder
				// at index 0, and later ones are appended.
				if (!listIPs.contains(serverIP)) {
					if (listIPs.get(0).toString()
							.equals(cCommon.getLanguageString(R.string.waiting_servers))) {
						listIPs.set(0, serverIP);
					} else {
						listIPs.add(serverIP);
					}
					// Make the change dynamically
					if (listServersDialog.isShowing()) {						
						updateDialog();
					}
				}
			} 
		}

		/**
		 * Update dialog with the new server
		 */
		private void updateDialog() {
			// The dialog is rebuilt with a new adapter over the same list rather than refreshed in
			// place.
			listServersDialog.dismiss();
			listServersDialog = setServerDialog();
			listServersDialog.show();
		}

		/**
		 * Check if the message received is the signal sent by a SIODROID
		 * server.
		 * 
		 * @param message
		 * @return
		 */
		private boolean isSiodroidMessage(String message) {
			return message.equals(BroadcastMessage);
		}

		/**
		 * Return the result of the background thread
		 */
		@Override
		protected void onPostExecute(String serverAddress) {
			// End Listener
			cancelProcess();

			// The result is null when the dialog was cancelled before any pick, and it equals the
			// placeholder text when only that item was clicked; both cases leave the field
			// untouched.
			if (serverAddress != null && !serverAddress.equals(cCommon.getLanguageString(R.string.waiting_servers))) {
				// Show message
				gsSioToast.ShowInformationToast(serverAddress);
				// Put the selected server into the server field
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Edt_Servidor").SetCurrentValue(serverAddress + "/");
			}
		}

		/**
		 * Close the DatagramSocket and stop the Broadcast
		 */
		private void cancelProcess() {
			// Guarded so that being called both on cancel and in onPostExecute does no harm.
			if (udpSocket != null && !udpSocket.isClosed()) {
				udpSocket.close();
			}
			stopListener();
		}

		/**
		 * Return the client's local IP
		 * 
		 * @return InetAddress
		 * @throws IOException
		 */
		private InetAddress getLocalAddress() throws IOException {
			// Returns the first non-loopback address found on any interface, which may be IPv6. It
			// returns null when there is none, and then no packet is filtered out as local.
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress())
							return inetAddress;
					}
				}
			} catch (SocketException ex) {
				Log.e(TAG, ex.toString());
			}
			return null;
		}
	}

}
