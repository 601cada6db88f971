package com.zenvatix.siodroid.components;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioNombre;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import com.zenvatix.siodroid.helpers.cVentaTextoCocina;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.fiscalization.Transmission;
import android.util.Log;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaDiferenciaciones;
import com.zenvatix.siodroid.helpers.cVentaPacks;
import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import java.text.ParseException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import com.zenvatix.siodroid.pLoginNew;
import android.os.Bundle;
import com.zenvatix.siodroid.helpers.cVentaCambioTarifa;
import com.zenvatix.siodroid.helpers.cVentaComensales;
import com.zenvatix.siodroid.pMantenimientosSelector;
import android.os.Message;
import com.zenvatix.siobase.data.gsRegionData;
import java.util.TimerTask;
import java.util.Iterator;
/**
 * Holds at most one current ticket in TICKET and one cTicketAdapterV2 bound to the list; showing
 * another ticket destroys the old adapter first. Most editing actions first make sure a ticket
 * exists: when TICKET is null they register a one-shot OnInternalNewTicketListener, call
 * CreateNewTicket with the values stored by PreCreateNewTicket, and resume inside that listener
 * once ShowTicket_Internal reports the new ticket.
 */
public class cTicketVista {

	/**
	 * Callbacks to the hosting screen. onTicketReaded is also called with null when a ticket could
	 * not be created or the licence check fails, so implementations must accept null.
	 * onLineClicked returning true tells the line click handlers and ShowClickPopup that the host
	 * has handled the click, and their default keyboard or popup handling is skipped.
	 */
	public interface OnTicketListener {
		public void onTicketReaded(sdTicket TT);
		public void onTicketSaved();
		public void onJornadaClosed();
		public void onTicketChanged(sdTicket TT);
		public boolean onCabeceraClicked();	
		public boolean onLineClicked(sdTicketLinea LineaTicket);
	}
	private OnTicketListener onTicketListener = null;

	public interface OnNewTicketListener {
		public void onNewTicketCreated(sdTicket NT);
	}
	OnNewTicketListener onNewTicketListener = null;

	/**
	 * Used as a one-shot continuation: callers set it just before CreateNewTicket and the handler
	 * sets the field back to null after running. ShowTicket_Internal calls it with the shown
	 * ticket, and the failure paths of ticket creation call it with null. Only one continuation
	 * can be pending, since setting a new one replaces the previous.
	 */
	public interface OnInternalNewTicketListener {
		public void onNewTicketCreated(sdTicket NT);
	}
	OnInternalNewTicketListener onInternalNewTicketListener = null;

	/**
	 * Called from AddProductoThread.run, which runs on its worker thread, when a decrement brings
	 * a line to zero units and the line is marked discarded; implementations that touch views must
	 * post to the main thread.
	 */
	public interface OnLineaDescartadaListener {
		public void LineaDescartada(sdTicketLinea TL);
	}
	OnLineaDescartadaListener onLineaDescartada = null;

    /**
     * WindowClosed(true) follows a customer selection forwarded through onActivityResult;
     * WindowClosed(false) follows either answer to the remove-customer question.
     */
    public interface IShowViewClientesCallback {
        void WindowClosed(boolean seleccion);
    }
    /**
     * Set only by ShowViewClientes with a callback; the wrapper stored here clears this field
     * after its first call, so each customer window reports back at most once.
     */
    private IShowViewClientesCallback mShowViewClientesCallback;

	/**
	 * Loaded once in the constructor; either may be null, and each use in this class checks for
	 * null before sending a command.
	 */
	gsDeviceVFD DeviceVFD;
	gsDeviceSCA DeviceSCA;

	/**
	 * Null while no ticket is shown. It is replaced by the adapter's onTicketReaded and
	 * onTicketChanged callbacks and by ShowTicket_Internal, so references taken from it may refer
	 * to an older ticket after another one is shown.
	 */
	public sdTicket TICKET;
	/**
	 * Rebuilt for each shown ticket and set to null by CloseView, Destroy and ShowEmptyTicket;
	 * callbacks that may run later check it for null.
	 */
	cTicketAdapterV2 ticketAdapter = null;
	private ListView gridTicket;
	/**
	 * While true, header and photo clicks are ignored, the line click handlers do nothing, and
	 * showing a ticket does not overwrite its creation user.
	 */
	public Boolean ReadOnly = true;
	/**
	 * Blocks only the header and photo clicks, leaving line editing available.
	 */
	public Boolean CabeceraReadOnly = false;
	/**
	 * When true, clicking a line of tipo "2" does not switch the keyboard to the line page.
	 */
	public Boolean IsPack = false;
	/**
	 * Line views kept in step with the ticket: they get the line just added or changed, and null
	 * when a ticket is read or a line deleted.
	 */
	public dProductoLinea PRODUCTOLINEA = null;
	public dPadLinea PADLINEA = null;

	/**
	 * Builds no views; CreateVisualComponent must run before the header methods, since
	 * getCabeceraComponent and VFD_Clear use the header layout it creates.
	 */
	public cTicketVista(Context c){
		mContext = c;
		DeviceVFD = dDevices.LoadDeviceVFD();
		DeviceSCA = dDevices.LoadDeviceSCA();
	}

	//region sincroniza botonera seleccion linea
	public cBotoneraTicket cMV; 
	/**
	 * The keyboard reports its key presses to OKP, which acts on the adapter's selected line.
	 */
	public void setBotonera(cBotoneraTicket bt){
		cMV = bt;
		cMV.setOnKeyboardPanelListener2(OKP);
	}
	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {

		@Override
		public void onPageSelected(String oldPage, String newPage) {
			// Leaving the line page clears the selection, so custom keys pressed later on another
			// page find no selected line and are ignored by onKeyPress.
			if (!pBasics.isEquals("line", newPage) && ticketAdapter != null) {
				ticketAdapter.setSelectedElement(null);
				ticketAdapter.setSelectedElementNumber(0);
			}
		}
		@Override
		public void onKeyPress(String textointroducido,
				gsKeyboardPanelKey keypulsada) {
			//Solo se actua sobre teclas personalizadas con una linea seleccionada
			if (keypulsada != null && keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom && ticketAdapter!=null && ticketAdapter.getSelectedElement() !=null){
				// Plus and Minus change units by one through IncProducto, which checks stock and
				// makes the change on an AddProductoThread.
				if (pBasics.isEquals(keypulsada.getCode(), "Plus")){
					IncProducto(ticketAdapter.getSelectedElement(),1F);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Minus")){
					IncProducto(ticketAdapter.getSelectedElement(),-1F);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Delete")){
					DeleteLinea(ticketAdapter.getSelectedElement());
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Suplementos")){

					// The supplements card works on the selected line and uses the line's own
					// tarifa rather than the ticket header's.
					cVentaSuplementos cAMS = new cVentaSuplementos(mContext,mContext);
					cAMS.TicketActual = TICKET;
					cAMS.LineaActual = ticketAdapter.getSelectedElement();
					cAMS.TarifaActual = ticketAdapter.getSelectedElement().getTarifa();
					cAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
					cAMS.setCardKind(pEnum.CardKind.Unbound);
					cAMS.setCardParent(mContext);
					cAMS.CreateLayout("main");

				}
				if (pBasics.isEquals(keypulsada.getCode(), "Modificadores")){

					cVentaModificadores cAMS = new cVentaModificadores(mContext,mContext);
					cAMS.TicketActual = TICKET;
					cAMS.LineaActual = ticketAdapter.getSelectedElement();
					cAMS.Master = ticketAdapter.getSelectedElement().getCodigoArticulo();
					cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
					cAMS.setCardKind(pEnum.CardKind.Unbound);
					cAMS.setCardParent(mContext);
					cAMS.CreateLayout("main");

				}
				// Pack card for the selected line; no completion listener is given, so closing it
				// only rebuilds the adapter data.
				if (pBasics.isEquals(keypulsada.getCode(), "Packs")){
					sdTicketLinea TL = ticketAdapter.getSelectedElement();
					ShowPack(TL,null);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Invitar")){
					// Works as a toggle: a line not yet invited asks for confirmation, an invited
					// line is un-invited at once with no question. Inviting means a 100 percent
					// discount with invitation flag S; removing restores 0 percent and an empty
					// flag.
					if (!pBasics.isEquals(ticketAdapter.getSelectedElement().getInvitacion(), "S")){
						final sdTicketLinea TLI = ticketAdapter.getSelectedElement();
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), mContext,
								new pQuestion.OnDialogResult(){
							@Override
							public void onResult(Object sender,
									pQuestion.DialogResult resultado) {
								// The line selected when the key was pressed is the one invited,
								// whatever is selected when the answer arrives. The null check
								// covers CloseView having run while the question was open.
								if (resultado == pQuestion.DialogResult.OK && ticketAdapter != null){
									sdTicketLinea TL = TLI;
									// Each line edit in this class is made between Freeze and
									// UnFreeze on the line.
									TL.Freeze();
									TL.setInvitacion("S");
									TL.setPorcentajeDescuento(100F);
									TL.UnFreeze();
								}
							}

						});
					}else{
						sdTicketLinea TL = ticketAdapter.getSelectedElement();
						TL.Freeze();
						TL.setInvitacion("");
						TL.setPorcentajeDescuento(0F);
						TL.UnFreeze();
					}
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Nombre")){
					// Also a toggle: with no name on the line a card asks for one, with a name
					// present the name is cleared at once.
					if(!pBasics.isNotNullAndEmpty(ticketAdapter.getSelectedElement().getNombre())){
						cVentaCambioNombre cAMS = new cVentaCambioNombre(mContext,mContext);
						cAMS.NombreActual = ticketAdapter.getSelectedElement().getNombre();
						cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
						cAMS.setCardKind(pEnum.CardKind.Unbound);
						cAMS.setCardParent(mContext);
						cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler () {
							@Override
							public Boolean ValueButtonClick(Object sender,int ButtonId, ArrayList<String> value) 
							{
								// Only button 0 stores the typed text; each button returns true.
								if (ButtonId == 0){
									String TT = cAMS.GetCurrentValue();
									// The line is read from the adapter when the card button is
									// pressed, not when the key was.
									sdTicketLinea TL = ticketAdapter.getSelectedElement();
									TL.Freeze();
									TL.setNombre(TT);
									TL.UnFreeze();
								}
								return true;
							}
						});
						cAMS.CreateLayout("main");
					}else{
						sdTicketLinea TL = ticketAdapter.getSelectedElement();
						TL.Freeze();
						TL.setNombre("");
						TL.UnFreeze();
					}
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Cocina")){
					cVentaTextoCocina cAMS = new cVentaTextoCocina(mContext,mContext);
					// Button 0 stores the typed kitchen text and button 1 asks before clearing it;
					// the two are separate checks, not a chain.
					cAMS.TextoActual = ticketAdapter.getSelectedElement().getTextoCocina();
					cAMS.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
					cAMS.setCardKind(pEnum.CardKind.Unbound);
					cAMS.setCardParent(mContext);
					cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler () {
						@Override
						public Boolean ValueButtonClick(Object sender,int ButtonId, ArrayList<String> value) 
						{
							if (ButtonId == 0){
								String TT = cAMS.GetCurrentValue();
								sdTicketLinea TL = ticketAdapter.getSelectedElement();
								TL.Freeze();
								TL.setTextoCocina(TT);
								TL.UnFreeze();
							}
							if (ButtonId == 1){
								final sdTicketLinea TLC = ticketAdapter.getSelectedElement();
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), mContext,
										new pQuestion.OnDialogResult(){
									@Override
									public void onResult(Object sender,
											pQuestion.DialogResult resultado) {
										if (resultado == pQuestion.DialogResult.OK){
											// The line selected when the button was pressed is
											// the one changed, whatever is selected now.
											sdTicketLinea TL = TLC;
											TL.Freeze();
											TL.setTextoCocina("");
											TL.UnFreeze();
										}
									}

								});

							}
							return true;
						}
					});

					cAMS.CreateLayout("main");
				} 
				if (pBasics.isEquals(keypulsada.getCode(), "Precio")){
					cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext,mContext);
					// Prefills the card with the line's current article price.
					cAMS.PrecioActual = ticketAdapter.getSelectedElement().getImporteArticulo();
					cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
					cAMS.setCardKind(pEnum.CardKind.Unbound);
					cAMS.setCardParent(mContext);
					cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler () {
						@Override
						public Boolean ValueButtonClick(Object sender,
								int ButtonId, ArrayList<String> value) 
						{
							if (ButtonId == 0){
								try {
									String TT = cAMS.GetCurrentValue();
									// Float.parseFloat accepts only a dot as decimal separator, so
									// an entry such as 12,50 throws NumberFormatException and ends
									// in the error message; an exception from the lookups further
									// down lands in the same catch.
									Float FF = Float.parseFloat(TT);
									sdTicketLinea TL = ticketAdapter.getSelectedElement();
									TL.Freeze();

									// With a tax-included tarifa the typed price is stored as is;
									// otherwise it is converted with
									// cCacheImpuestos.getImporteConImpuestos from the ticket's
									// tarifa and tax type, the line's units and the article's
									// UnidadValor.
									if(cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa())){
										TL.setImporteArticulo(FF);
									}else{
										ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
										TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), FF, TICKET.GetCabecera().getTipoImpuesto(),TL.getUnidades(), RArt.getAsFloat("UnidadValor")));
									}

									TL.UnFreeze();
								} catch (Exception e) {
									pMessage.ShowMessage(mContext,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
									// Returns false instead of true when the entry cannot be
									// applied.
									return false;
								}
							}
							return true;
						}
					});

					cAMS.CreateLayout("main");
				} 

			}

		}
	};
	//endregion

	gsActionBar ABAR;
	//region onAccion 
	gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {

		// Each action made by CreateAction carries this listener, so popup taps reach DoAction;
		// enable changes are ignored.
		@Override
		public void onDoAction(gsAction item, String level, String code) {
			DoAction(item);
		}

		@Override
		public void onChangeEnabled(gsAction item) {
		}

	};

	/**
	 * Used only by InitProcLastItemLegacy, which cancels and replaces it on each call.
	 */
	private Timer TIMER;

	/**
	 * When a listener is set through setOnCreatePopupViewListener, the popup methods hand it the
	 * filled action bar and skip creating and showing the bar themselves.
	 */
	public interface CreatePopupViewListener{
		public void OnShow(gsActionBar abar);
	}
	CreatePopupViewListener onCreatePopupViewListener = null;
	//endregion

	public void setOnTicketListener(OnTicketListener listener){
		onTicketListener = listener;
	}

	public void setOnNewTicketListener(OnNewTicketListener listener){
		onNewTicketListener = listener;
	}

	public void setOnInternalNewTicketListener(OnInternalNewTicketListener listener){
		onInternalNewTicketListener = listener;
	}

	public void setOnLineaDescartadaListener(OnLineaDescartadaListener listener){
		onLineaDescartada = listener;
	}

	DataSetObserver DSO = new DataSetObserver() {
		@Override
		public void onChanged() {
		}

		@Override
		public void onInvalidated() {
		}
	};
	/**
	 * Passed to the customer display as its first-line flag: ShowTicket_Internal and
	 * ShowTicket_Internal_1 set it to true, and each full VFD_Display call clears it.
	 */
	boolean FIRSTENTRY = true;

	/**
	 * Posted through the header view, so it needs CreateVisualComponent to have run, and the clear
	 * command is sent on the UI thread.
	 */
	public void VFD_Clear(){
		if (DeviceVFD != null){
			//Se ejecuta en diferido sobre la cabecera
			this.getCabeceraComponent().post(new Runnable() {
				@Override
				public void run() {
					DeviceVFD.Command_SendClear();
				}
			});

		}
	}

	/**
	 * Needs TICKET only when a display is present, because the header total is read inside the
	 * null check; FIRSTENTRY is cleared even without a display.
	 */
	public void VFD_Display(double ticketnum, Float unidades, String articulo,
			Float precio, Float total, String codarticulo) {
		if (DeviceVFD != null)
			DeviceVFD.Command_ShowSaleLine(ticketnum, unidades, articulo, precio,
					total, codarticulo, TICKET.GetCabecera().getImporte(),
					FIRSTENTRY, cMain.uFormat, cMain.nFormatNoSymbol);
		FIRSTENTRY = false;
	}

	/**
	 * Derives the line total from units and price: 3 units at 2.50 give 7.50. Both arguments are
	 * unboxed, so neither may be null.
	 */
	public void VFD_Display(double ticketnum, Float unidades, String articulo,
			Float precio, String codarticulo) {
		VFD_Display(ticketnum, unidades, articulo, precio, unidades * precio,
				codarticulo);
	}

	/**
	 * Shows only an amount; setProgress uses it for the ticket total when the tarifa includes tax.
	 */
	public void VFD_Display(Float total) {
		if (DeviceVFD != null)
			DeviceVFD.Command_ShowSaleLine(total, cMain.uFormat, cMain.nFormatNoSymbol);
	}	

	/**
	 * Whether an added article may be merged into an existing line; read from configuration
	 * CLNT/CONSOLIDARSINO by CreateVisualComponent, true only for S, and true until then.
	 */
	private Boolean CONSOLIDAR = true;

	Object SYNC_ADD_LINEA = new Object();
	/**
	 * One fair permit shared by the AddProductoThread instances of this view. Each thread that
	 * hands over a line takes it before its UI message is sent, and SendFinishSignal gives it back
	 * once the UI work, including any supplements, modifiers or pack card opened for the line, is
	 * done, so handoffs are processed one at a time in the order they asked.
	 */
	private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);
	/**
	 * Static, so the add-line-and-recalculate step in setProgress is serialised across every
	 * instance of this class, not only this one.
	 */
	private static Object sRecalculaLock = new Object(); 

	/**
	 * Null until CreateVisualComponent has run.
	 */
	public View getCabeceraComponent(){
		return layoutCabecera;
	}

	/**
	 * Adds the header first and the line list under it, both into the given group; the list has no
	 * adapter until a ticket is shown.
	 */
	public void CreateVisualComponent(final ViewGroup layoutCabeceraGROUP){
		layoutCabeceraGROUP.setBackgroundColor(Color.WHITE);

		int layoutCabecera_id = R.id.vistaticket_cabecera1;
		layoutCabecera = new LinearLayout(mContext);
		layoutCabecera.setPadding(0, 0, 0, 0);
		int BackgroundDrawable = cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", "");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into layoutCabecera and viewCabecera is its inner view, whose
		// background remarkCabecera and unRemarkCabecera switch.
		viewCabecera = inflater.inflate(R.layout.vistaticket_cabecera, layoutCabecera)
				.findViewById(layoutCabecera_id);
		viewCabecera.setBackgroundResource(BackgroundDrawable);
		layoutCabeceraGROUP.addView(layoutCabecera);
		
		ImageView IV = (ImageView)layoutCabecera.findViewById(R.id.cabecera_fotousuario);
		IV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user photo starts a login only when both the ticket and its header are
				// editable.
				if (!ReadOnly && !CabeceraReadOnly){
					IS_LOGEANDO_NOW = true;
					DoLogin();
				}
			}
		});
		
		layoutCabecera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A header tap opens the header options under the same two conditions.
				if (!ReadOnly && !CabeceraReadOnly){
					ShowPopupCabecera();
				}
			}
		});
		
		((TextView) viewCabecera.findViewById(R.id.cabecera_importe)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_bruto)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_importe_descuento)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_texto_descuento)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_codigo)).setTypeface(psCommon.tf_Bold);
		((TextView) viewCabecera.findViewById(R.id.cabecera_fecha)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_cliente)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_tarifa)).setTypeface(psCommon.tf_Normal);
		((TextView) viewCabecera.findViewById(R.id.cabecera_puesto)).setTypeface(psCommon.tf_Normal);

		gridTicket = new ListView(mContext);
		LinearLayout.LayoutParams LPA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		gridTicket.setLayoutParams(LPA);
		gridTicket.setDivider(cCommon.getDrawable(R.drawable.my_closedborderseparadorlineaticket_v2));
		// The divider drawable is drawn 3 pixels high between lines.
		gridTicket.setDividerHeight(3);
		gridTicket.setPadding(10, 0, 10, 0);
		gridTicket.setBackgroundColor(Color.TRANSPARENT);
		layoutCabeceraGROUP.addView(gridTicket);

		// The consolidation setting is read here, once per component creation, not per added
		// product.
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO"), "S")){
			CONSOLIDAR = true;
		}else{
			CONSOLIDAR = false;
		}
	}
	/**
	 * Parses the 14-digit creation stamp of the ticket header; AddProductoThread formats new line
	 * stamps with the same pattern.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Cache of the last parsed creation stamp, so ShowCabecera reparses only when the header's
	 * stamp changes; fCreacionLocale is the text shown, and empty after a parse failure.
	 */
	Date fCreacion = null;
	String fCreacionString = null; 
	String fCreacionLocale = "";


	/**
	 * After this the adapter is null, which the invitation question checks before applying its
	 * answer.
	 */
	public void CloseView(){
		if (ticketAdapter != null){
			ticketAdapter.notifyDataSetInvalidated();
			ticketAdapter.notifyDataSetInvalidated();
			ticketAdapter.Destroy();
			ticketAdapter = null;
		}
	}

	/**
	 * Code of the user whose photo is shown; the photo is reloaded only when the header's creation
	 * user differs from it.
	 */
	private String Last_Usuario_Codigo = "";
	/**
	 * When set, popup action bars are created on this context instead of mContext.
	 */
	public Context POPUPCONTEXT = null;
	private View viewCabecera;
	RelativeLayout cabeceraTicket;

	Context mContext;
	/**
	 * ShowViewClientes and ShowViewDescuentos do nothing while this is null; their results come
	 * back through onActivityResult, which the host activity must forward.
	 */
	public  Activity PARENTACTIVITY = null;
	private LinearLayout layoutCabecera;

	public boolean IS_LOGEANDO_NOW = false;
	/**
	 * Stores the zone, post and till used whenever this class creates a ticket on its own, such as
	 * adding a product, customer, tarifa or diners with no ticket shown; call it before those
	 * actions or the creation gets nulls.
	 */
	public void PreCreateNewTicket(String Zona, String Puesto, String Caja){
	
		___ZONA = Zona;
		___PUESTO = Puesto;
		___CAJA = Caja;
	}
	private String ___ZONA;
	private String ___PUESTO;
	private String ___CAJA;
	
	/**
	 * Header text views looked up lazily by ShowCabecera and then reused.
	 */
	private TextView tv_cabeceracodigo = null,  
			tv_cabecerafecha = null, 
			tv_cabeceraimporte = null, 
			tv_cabecerabruto = null, 
			tv_cabeceradescuento = null, 
			tv_cabeceratextodescuento = null, 
			tv_cabeceracliente = null,
			tv_cabeceratarifa = null,
			tv_cabecerapuesto = null; 
	private LinearLayout tv_cabeceralcliente = null,
			tv_cabeceraltarifa = null,
			tv_cabeceralpuesto = null;
	
	/**
	 * Continue is posted to the main thread after ShowTicket_Internal has bound the ticket; this
	 * class only passes true.
	 */
	private interface IShowTicketListener {
		public void Continue(boolean IsOK); 	
	}

	public void CreateNewTicket(final String Zona, final String Puesto, final String Caja){
		
		if (cMain.currentPragma.ISCLI) {
			cDBCli.cCommIsValid ISVA = new cDBCli.cCommIsValid();
			ISVA.setOnListener(new cDBCli.cCommIsValid.OnListener()
            {
                @Override
                public void onResult(syClientes.syResult resultado, boolean isvalid)
                {
                    if (isvalid) 
                        CreateNewTicket_Internal_0(Zona, Puesto, Caja);
                    else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));
                                if (onTicketListener != null)
                                    onTicketListener.onTicketReaded(null);
                                if (onInternalNewTicketListener != null)
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        });
                    }

                }
            });
		    ISVA.execute(new pUniqueID(mContext).getHardwareId());
        }else 
            CreateNewTicket_Internal_0(Zona, Puesto, Caja);
	}
	
	public void CreateNewTicket_Internal_0(final String Zona, final String Puesto, final String Caja){

		// With the Belgian fiscal engine a ticket is created only when the fiscal device reports
		// OK or WARNING. The status callback may arrive off the main thread, so each branch checks
		// the looper and posts to the main thread when needed.
		if(cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium){
			

			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				
				@Override
				public void onStatus(Transmission.Status status) {
					if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {

						if (Looper.myLooper() == Looper.getMainLooper()) {
							CreateNewTicket_Internal_1(Zona, Puesto, Caja);
						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									CreateNewTicket_Internal_1(Zona, Puesto, Caja);
								}
							});
						}
					} else {
						// On failure the keyboard returns to its main page before the message and
						// the null notifications.
						if (cMV != null)
							cMV.setPage("*");

						if (Looper.myLooper() == Looper.getMainLooper()) {
							pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
							if (onTicketListener != null)
								onTicketListener.onTicketReaded(null);
							if (onInternalNewTicketListener != null)
								onInternalNewTicketListener.onNewTicketCreated(null);

						} else {
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
									if (onTicketListener != null)
										onTicketListener.onTicketReaded(null);
									if (onInternalNewTicketListener != null)
										onInternalNewTicketListener.onNewTicketCreated(null);
								}
							});
						}
					}
				}
			});
		} else {
			CreateNewTicket_Internal_1(Zona, Puesto, Caja);
		}

	}

	/**
	 * Builds the creation request: training flag, zone, post, till and the zone's tarifa, falling
	 * back to cMain.TARIFAACTUAL when the zone has none.
	 */
	public void CreateNewTicket_Internal_1(final String Zona, final String Puesto, final String Caja){
        cDBTicket.cCommCreateTicket cCommInstance = new cDBTicket.cCommCreateTicket();

        cDBTicket.cCommCreateTicketData DATA = new cDBTicket.cCommCreateTicketData();
        DATA.TRAINING = cMain.TRAINING;
        DATA.ZONA = Zona;
        DATA.PUESTO = Puesto;

        ContentValues CV_TARIFA = cTicket.GetTarifaByZona(Zona);
        if (CV_TARIFA != null)
            DATA.TARIFA = CV_TARIFA.getAsString("Codigo");
        else
            DATA.TARIFA = cMain.TARIFAACTUAL;

        DATA.CAJA = Caja;

		cCommInstance.setOnNewTicketListener(new cDBTicket.cCommCreateTicket.OnNewTicketListener() {

			@Override
			public void onNewTicketCreated(syTickets.syResult resultado, final sdTicket elemento) {

				// On success the header is completed from the zone tarifa and the post lookup,
				// with ImpuestoIncluido set to S or N from the tarifa's tax-included flag, before
				// the ticket is shown.
				if (resultado == syTickets.syResult.syOK) {
					elemento.Freeze();
					ContentValues CV_TARIFA = cTicket.GetTarifaByZona(elemento.GetCabecera().getZona());
					ContentValues CV_PUESTO = cTicket.GetPuestoByCodigo(elemento.GetCabecera().getZona(), elemento.GetCabecera().getPuesto());
					if (CV_TARIFA != null) {
						elemento.GetCabecera().setTarifa(CV_TARIFA.getAsString("Codigo"));
						elemento.GetCabecera().setTarifa_Nombre(CV_TARIFA.getAsString("Nombre"));

						if (cCacheTarifa.GetTarifaIVAINCLUIDO(CV_TARIFA.getAsString("Codigo")))
							elemento.GetCabecera().setImpuestoIncluido("S");
						else
							elemento.GetCabecera().setImpuestoIncluido("N");
					}
					if (CV_PUESTO != null) {
						elemento.GetCabecera().setPuesto_Nombre(CV_PUESTO.getAsString("Nombre"));
					}
					elemento.UnFreeze();

					// ShowTicket runs the one-shot continuation first, inside ShowTicket_Internal,
					// and only then the posted Continue below, so a pending product add is started
					// before the diners card or the automatic article.
					ShowTicket(elemento, new IShowTicketListener() {

						@Override
						public void Continue(boolean IsOK) {


							if (IsOK){
								if (cMV != null)
									cMV.setPage("*");
								pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" + elemento.GetCabecera().getCaja() + "; Receipt=" + elemento.GetCabecera().getNumticket());
								// With CLNT/COMENSALESSINO set to S the diners card is shown, and
								// its accept button adds the automatic article; otherwise the
								// automatic article goes in with 1 unit.
								if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "COMENSALESSINO"), "S"))
									ShowComensales();
								else
									IntroAutoArticulo(new Float(1));
							}
						}
					});

				} else {
					if (cMV != null)
						cMV.setPage("*");
					// A closed business day: the listeners first get null, then the modal message
					// is shown, then onJornadaClosed is called, in that order.
					if (resultado == syTickets.syResult.syLOCKJOURNEY) {
						if (onTicketListener != null)
							onTicketListener.onTicketReaded(null);
						if (onInternalNewTicketListener != null)
							onInternalNewTicketListener.onNewTicketCreated(null);

						pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
						if (onTicketListener != null)
							onTicketListener.onJornadaClosed();
					} else {
						// The error text differs between a server connection and a local one.
						if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
							pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticketserver));
						else
							pMessage.ShowMessageModal(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticket));
						if (onTicketListener != null)
							onTicketListener.onTicketReaded(null);
						if (onInternalNewTicketListener != null)
							onInternalNewTicketListener.onNewTicketCreated(null);
					}
				}
			}
		});

		cCommInstance.execute(DATA);
	}

	/**
	 * Installs a scroll listener with empty bodies, replacing any earlier one.
	 */
	public void LinkGridEvents() {
		if (gridTicket != null){
			gridTicket.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override 
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}           
			});
		}
	}
	
	/**
	 * Loads an existing ticket by till and number, behind the same licence check as
	 * CreateNewTicket.
	 */
	public void ShowTicket(final String CAJA, final Integer CODIGO){

		if (cMain.currentPragma.ISCLI) {
			cDBCli.cCommIsValid ISVA = new cDBCli.cCommIsValid();
			ISVA.setOnListener(new cDBCli.cCommIsValid.OnListener()
            {
                @Override
                public void onResult(syClientes.syResult resultado, boolean isvalid)
                {
                    if (isvalid)
                        ShowTicket_Internal_0(CAJA, CODIGO);
                    else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessageModal(mContext, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("CLI_NOT_LICENSED"));
                                if (onTicketListener != null)
                                    onTicketListener.onTicketReaded(null);
                                if (onInternalNewTicketListener != null)
                                    onInternalNewTicketListener.onNewTicketCreated(null);
                            }
                        });
                    }

                }
            });
		    ISVA.execute(new pUniqueID(mContext).getHardwareId());
        }else				
            ShowTicket_Internal_0(CAJA, CODIGO);

	}
	
	/**
	 * A closed business day stops here with a message and onJornadaClosed; onTicketReaded is not
	 * called on this path.
	 */
	public void ShowTicket_Internal_0(final String CAJA, final Integer CODIGO){
		cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else
					ShowTicket_Internal_1(CAJA, CODIGO);
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Unlike ShowTicket_Internal, the ticket is loaded asynchronously by the adapter's go, and
	 * TICKET is set only when onTicketReaded fires; until then it may be null.
	 */
	public void ShowTicket_Internal_1(final String CAJA, final Integer CODIGO){
		
		FIRSTENTRY = true;
		
		if (ticketAdapter != null) {
			ticketAdapter.Destroy();
			ticketAdapter = null;
			// TICKET is cleared here only when an old adapter existed.
			TICKET = null;
		}
		ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
		if (gridTicket != null)
			gridTicket.setAdapter(ticketAdapter);

		ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {
			
			@Override
			public void onTicketReaded(sdTicket elemento) {
				// A found ticket on an editable view gets the current user as its creation user
				// before the header is drawn.
				if (elemento != null){
					TICKET = elemento;
					if (!ReadOnly)
						TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO); 	            	
					ShowCabecera();
					
					if (onTicketListener != null)
						onTicketListener.onTicketReaded(TICKET);

					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(null);
					if (PADLINEA != null)
						PADLINEA.setLinea(null);
					
	        	}else{
	        		TICKET = elemento;	        		
					
					if (onTicketListener != null)
						onTicketListener.onTicketReaded(TICKET);

					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(null);
					if (PADLINEA != null)
						PADLINEA.setLinea(null);
	        	}
			}
			
			@Override
			public void onTicketChanged(sdTicket elemento) {
				TICKET = elemento;
				ShowCabecera();
				
				if (onTicketListener != null)
					onTicketListener.onTicketChanged(TICKET);
			}
		});

		ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {
			
			@Override
			public boolean onLongClick(cTicketAdapterItemV2 elemento) {

				return false;
			}
			
			@Override
			public boolean onClick(cTicketAdapterItemV2 elemento) {
				// Clicks are ignored on read-only views, on rows without a line and on discarded
				// lines (estado D).
				if (!ReadOnly && elemento != null && elemento.getTicketLinea() != null) {
					
					if (!pBasics.isEquals(elemento.getTicketLinea().getEstado(), "D")) {
				
						//Aquí se capturan los clicks de las líneas... si nos marcan true no se procesa
						boolean IsClickTaken = false;
						// The host gets the first chance; true from it skips the default handling.
						if (onTicketListener != null)
							IsClickTaken = onTicketListener.onLineClicked(elemento.getTicketLinea());
						
						if (!IsClickTaken && cMV != null) {
							
							// Nothing happens while the keyboard holds typed text.
							if (!cMV.isTextEntered()){
								
								if (!IsPack || !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")){
								
									cMV.setPage("line");
									DoAdjustKeyboard(elemento.getTicketLinea());
									
									// Scrolls 400 ms later to the adapter's selected position,
									// checking again for null since CloseView may have run in
									// between.
									gridTicket.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (gridTicket != null && ticketAdapter != null){
												gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
											}														
										}
									}, 400);
									// true reports the click as handled; the other paths return
									// false.
									return true;
									
								}
							}
						}
					}
				}
				return false;
			}
		});
		
		LinkGridEvents();
		ticketAdapter.go(CAJA, CODIGO);
	}

	/**
	 * Shows an already built ticket after checking that the business day is open; a closed day
	 * calls onJornadaClosed and nothing is shown.
	 */
	public void ShowTicket(final sdTicket ticket){

    	cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else
					ShowTicket_Internal(ticket);
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Same as ShowTicket(sdTicket) but then posts listener.Continue(true) to the main thread; on a
	 * closed day the listener is not called.
	 */
	public void ShowTicket(final sdTicket ticket, final IShowTicketListener listener){
		
    	cDBTicket.cCommOpenJourney cCommInstance = new cDBTicket.cCommOpenJourney();
		cCommInstance.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			
			@Override
			public void onResult(syTickets.syResult resultado) {
				if (resultado == syTickets.syResult.syLOCKJOURNEY){
					cZReport.CanEnterNewSalesOnlyMessages(true, false);
					if (onTicketListener != null)
						onTicketListener.onJornadaClosed();
				}else{
					ShowTicket_Internal(ticket);
					
					if (listener != null) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.Continue(true);
							}
						});
					}
				}
			}
		});
		cCommInstance.execute(new Object[]{null});
		
	}
	
	/**
	 * Binds the given ticket synchronously, and a null ticket empties the view. Exceptions while
	 * binding are swallowed, and whatever TICKET ends up as, including null, is reported to
	 * onTicketReaded and then to the one-shot OnInternalNewTicketListener.
	 */
	public void ShowTicket_Internal(final sdTicket ticket){
		
		FIRSTENTRY = true;
		try {

            if (ticketAdapter != null) {
                ticketAdapter.Destroy();
                ticketAdapter = null;
                TICKET = null;
            }
            TICKET = ticket;

            if (TICKET != null) {

                // Same creation-user overwrite as the asynchronous path.
                if (!ReadOnly)
                    TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                ticketAdapter = new cTicketAdapterV2(mContext, ReadOnly);
                if (gridTicket != null)
                    gridTicket.setAdapter(ticketAdapter);
                ticketAdapter.setOnProductoTicketListener(new cTicketAdapterV2.OnProductoTicketListener() {

                    // This path reports the ticket to the host at the end of ShowTicket_Internal,
                    // so the adapter's read callback only redraws the header and resets the line
                    // views.
                    @Override
                    public void onTicketReaded(sdTicket elemento) {

                        ShowCabecera();

                        if (PRODUCTOLINEA != null)
                            PRODUCTOLINEA.setLinea(null);
                        if (PADLINEA != null)
                            PADLINEA.setLinea(null);
                    }

                    @Override
                    public void onTicketChanged(sdTicket elemento) {
                        TICKET = elemento;
                        ShowCabecera();

                        if (onTicketListener != null)
                            onTicketListener.onTicketChanged(TICKET);
                    }
                });

                ticketAdapter.setOnLineSelected(new cTicketAdapterV2.OnLineSelected() {
                    @Override
                    public boolean onLongClick(cTicketAdapterItemV2 elemento) {
                        return false;
                    }

                    @Override
                    public boolean onClick(cTicketAdapterItemV2 elemento) {
                        // This handler does not skip discarded lines or rows without a line,
                        // unlike the one in ShowTicket_Internal_1.
                        if (!ReadOnly) {

                            //Aquí se capturan los clicks de las líneas... si nos marcan true no se procesa
                            boolean IsClickTaken = false;
                            if (onTicketListener != null)
                                IsClickTaken = onTicketListener.onLineClicked(elemento.getTicketLinea());

                            if (!IsClickTaken && cMV != null) {

                                if (!cMV.isTextEntered()) {

                                    if (!IsPack || !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")) {

                                        cMV.setPage("line");
                                        DoAdjustKeyboard(elemento.getTicketLinea());

                                        if (ticketAdapter != null && gridTicket != null) {
                                            gridTicket.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (gridTicket != null && ticketAdapter != null) {
                                                        gridTicket.smoothScrollToPosition(ticketAdapter.getSelectedElementNumber());
                                                    }
                                                }
                                            }, 400);
                                        }
                                        return true;

                                    }
                                }
                            }

                        }
                        return false;
                    }
                });

                LinkGridEvents();
                // go binds the ticket and ShowCabecera draws the header at once from the adapter's
                // header.
                ticketAdapter.go(ticket);
                ShowCabecera();
            } else
                ShowEmptyTicket();

        }catch (Exception e){};
		
		// Both listeners are told even when the ticket is null or binding failed; this call is
		// what resumes continuations registered before CreateNewTicket.
		if (onTicketListener != null)
			onTicketListener.onTicketReaded(TICKET);
		if (onInternalNewTicketListener != null)
			onInternalNewTicketListener.onNewTicketCreated(TICKET) ;
	}

    public interface AddProductoThreadListener {
	void OnFinish();
    }

    public cTicketAdapterV2 GetAdapter() {
	return ticketAdapter;
    }

    /**
     * Task for AddProductoThread. A unit change uses only isIncDec, liIncDec and vaIncDec; an add
     * uses producto, unidades, price, CV and ipc, where a null price matches any existing line
     * price when merging.
     */
    private class AddProductoTaskInfo {
	public String nombre;
	public String producto;
	public Float unidades;
	public cPersistArticulos.cArticulo CV = null;
	public InfoPackChildren ipc = null;
	public sdTicketLinea liIncDec;
	public Float vaIncDec;
	public Float price = null;
	public Boolean isIncDec = false;
    }

    protected interface AvailableStockListener {
	public void resultDelivery(boolean resultado);
    }

    /**
     * Identifies the pack slot an article fills: the added line becomes tipo 3, with PerteneceA
     * set to lineamaster's Linea and the group and pack codes copied.
     */
    public class InfoPackChildren {
	public String codigopack;
	public String grupopack;
	public String grupopacknombre;
	public sdTicketLinea lineamaster;
    }

    public void RefreshTicketView(){

    }

    /**
     * Asks first, then marks rather than removes: the line and each line whose PerteneceA equals
     * its Linea get estado D with the current user and time. Allowed with UP_BORRARLINEAS, or with
     * UP_DELETEIFNOTORDERED when no units were sent to the kitchen; a line with 2 kitchen units
     * needs the first permission. A null line or a missing permission does nothing.
     */
    public void DeleteLinea(final sdTicketLinea TL) {

	if (TL != null && (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS)
		|| (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && TL.getUnidadesCocina() == 0))){

	    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
		    cCommon.getLanguageString(R.string.deseaeliminarlinea),
		    cMain.context,
		    cCommon.getLanguageString("Aceptar"),
		    cCommon.getLanguageString("Cancelar"),
		    new pQuestion.OnDialogResult() {

			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {

				// Si se pulsa el OK
				if (resultado == pQuestion.DialogResult.OK) {

					// Se eliminan las líneas que pertenecen a la línea
				    synchronized (TICKET.lineasLockObject) {

						// Child lines are marked under the ticket's line lock, before the line
						// itself.
						for(sdTicketLinea TL1 : TICKET.GetLineasTicket()){

							if (TL1.getPerteneceA() == TL.getLinea()) {
								TL1.Freeze();

								TL1.setEstado("D");
								TL1.setUsuarioDescarte(cMain.USUARIO);
								TL1.setFechaDescarte(pBasics
										.getFieldFromDate(new Date()));

								TL1.UnFreeze();

							}
						}
				    }

					// Se elimina la linea
				    TL.Freeze();

				    TL.setEstado("D");
				    TL.setUsuarioDescarte(cMain.USUARIO);
				    TL.setFechaDescarte(pBasics.getFieldFromDate(new Date()));

				    TL.UnFreeze();

					// Si la línea que se está eliminando es un packitem
					if (pBasics.isEquals(TL.getTipo(), "3")) {

						// Se va a recorrer todas las líneas del ticket para ver
						// si ya se ha completado el pack en cada una de ellas
						synchronized (TICKET.lineasLockObject) {

							for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {


								// Si es el pack del packitem que se está eliminando
								// se revisa si se ha completado
								if (TL1.getLinea() == TL.getPerteneceA()
										&& (pBasics.isEquals(TL1.getTipo(), "2"))) {

									TL1.Freeze();

									if (cTicket.IsPackComplete(TICKET, TL1))
										TL1.setIsPackComplete(true);
									else
										TL1.setIsPackComplete(false);

									TL1.UnFreeze();
								}
							}
						}
					}

					// Se añade el log del usuario
					pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
							"Ticket line deleted", "Product=" + TL.getCodigoArticulo());


					// Si hay vista de línea de producto
					if (PRODUCTOLINEA != null) {

						// Se pone a null
						PRODUCTOLINEA.setLinea(null);
					}

					// Si hay vista de modificadores
					if (PADLINEA != null) {

						// Se pone a null la línea
						PADLINEA.setLinea(null);
					}

					// Si hay adaptador
					if (ticketAdapter != null) {

						// Se pone a null el elemento seleccionado
						// y el número a 0
					    ticketAdapter.setSelectedElement(null);
					    ticketAdapter.setSelectedElementNumber(0);

					}

					// Si hay botonera
					if (cMV != null) {

						// Se restablece la página
						cMV.setPage("*");

					}
			    }
			}
		    });
	}
    }

    /**
     * Entry point for adding a product from any thread; off the main thread the work is posted to
     * the main looper.
     */
    public void AddProductoGeneric(final String producto, final Float unidades, final String nombre,
				   final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

	if (Looper.myLooper() == Looper.getMainLooper()) {
	    AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO);
	} else {
	    try {
		// Looper.prepare throws when this thread already has a looper; that exception is ignored.
		Looper.prepare();
	    } catch (Exception e) {

	    }

	    Handler mainHandler = new Handler(Looper.getMainLooper());
	    mainHandler.post(new Runnable() {
		@Override
		public void run() {
		    AddProductoGenericMainThread(producto, unidades, nombre, ipc, price, ARTICULO);
		}
	    });
	}

    }

    /**
     * Nothing happens unless cTicket.getzTicket() is set. The age question is asked only while the
     * ticket has no age verification entered, and the add waits for the answer.
     */
    public void AddProductoGenericMainThread(final String producto, final Float unidades, final String nombre,
				 final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

		pMessage.logDiffTime("AddProductoGeneric", "just called", false);

		if (cTicket.getzTicket() != null) {
			if (!cTicket.getzTicket().isAGEVEntered(TICKET)) {

				boolean AGV = false;

				// Se comprueba si el artículo requiere verificación de edad
				if (ARTICULO != null) {

					// Age verification applies when the article's flag is S; without article data
					// the flag is looked up by code.
					if (pBasics.isEquals("S", ARTICULO.ageverification)) {

						AGV = true;  // está habilitado para 'age verification'
					}
				} else {
					// Sin datos del artículo se consulta por su código
					AGV = cTicket.GetArticuloAgeVerificationByCodigo(producto);
				}

				if (AGV) {

					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.AGEV_QUESTION),
							mContext, new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									// OK continues the add, creating the ticket first when there
									// is none; the looper check keeps the work on the main thread
									// whichever thread delivers the answer.
									if (resultado == pQuestion.DialogResult.OK) {
										if (Looper.myLooper() == Looper.getMainLooper()) {
											if (TICKET == null) {
											    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
													@Override
													public void onNewTicketCreated(sdTicket elemento) {
														if (elemento != null)
														    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
														setOnInternalNewTicketListener(null);
													}
												});
											    CreateNewTicket(___ZONA, ___PUESTO,
														___CAJA);
											} else {
												pLogger.AddSimpleEntry(
														pLogger.EntryKind.Receipts,
														"Ticket line add product",
														"Product=" + producto);
											    AddProductoGenericInternal(producto, unidades, nombre,
														ipc, price, ARTICULO);
											}
										} else {
											Handler mainHandler = new Handler(Looper.getMainLooper());
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (TICKET == null) {
													    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
															@Override
															public void onNewTicketCreated(sdTicket elemento) {
																if (elemento != null)
																    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
																setOnInternalNewTicketListener(null);
															}
														});
													    CreateNewTicket(___ZONA, ___PUESTO,
																___CAJA);
													} else {
														pLogger.AddSimpleEntry(
																pLogger.EntryKind.Receipts,
																"Ticket line add product",
																"Product=" + producto);
													    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
													}
												}
											});
										}
									} else {
										// Declining still creates an empty ticket when none
										// exists, with no pending add.
										if (cTicketVista.this.TICKET == null) {
										    setOnInternalNewTicketListener(null);
										    CreateNewTicket(___ZONA, ___PUESTO,
												    ___CAJA);
										}
									}
								}
							});
					// Returns so the product is added only from the answer above.
					return;
				}
			}

			// No ticket yet: the add is parked in the one-shot listener and runs when the created
			// ticket is shown; on failure the listener gets null and only clears itself.
			if (TICKET == null) {
			    setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
					@Override
					public void onNewTicketCreated(sdTicket elemento) {
						if (elemento != null)
						    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					    setOnInternalNewTicketListener(null);
					}
			    });
			    CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
			} else {
				pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
						"Ticket line add product", "Product=" + producto);
			    AddProductoGenericInternal(producto, unidades, nombre, ipc, price, ARTICULO);
			}
		}
    }

    /**
     * Chooses how the article is added: a null article shows a not-found message; a pack child
     * whose group is already complete is refused; an article with children opens the
     * differentiation card; a weighed article takes its units from the scale; any other goes to
     * the price prompt or straight to the stock check.
     */
    private void AddProductoGenericInternal(final String producto, final Float unidades, final String nombre,
					    final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO) {

	if (ARTICULO != null) {

		if (ipc != null
				&& cTicket.IsPackGroupComplete(TICKET, ipc.lineamaster,
						ipc.grupopack)) {
			pMessage.ShowMessage(mContext,
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));

		} else {

			if (ARTICULO.haschildren) {
				cVentaDiferenciaciones cAMS = new cVentaDiferenciaciones(
						mContext, mContext);
				cAMS.TicketActual = TICKET; cAMS.Master = producto;
				cAMS.setCardCaption(cCommon.getLanguageString(R.string.Diferenciaciones));
				cAMS.setCardKind(pEnum.CardKind.Unbound);
				cAMS.setCardParent(mContext);
				cAMS.setOnSetValueButtonClickHandler(new cVentaDiferenciaciones.OnSetValueButtonClickDiferenciacionesHandler() {
							@Override
							public boolean ValueButtonClick(Object sender,
									int ButtonId, ContentValues value) {
								// The chosen child re-enters AddProductoGeneric with its own
								// article data and the same units, pack info and price.
								if (ButtonId == 0
										&& value != null) {

								    AddProductoGeneric(
										value.getAsString("Codigo"),
										unidades,
										nombre,
										ipc,
										price,
										cPersistArticulos.generateArticulo(value
												.getAsString("Codigo")));
								}
								return true;
							}
						});
				cAMS.CreateLayout("main");

			}


			else if (ARTICULO.haspeso) {

				// A scale read succeeds only when OpenPort and Command_ReadValue both return 0 and
				// a non-null, non-zero weight comes back; that weight becomes the line's units.
				// Each failure shows its own retry message.
				if(DeviceSCA != null)
				{
					if(DeviceSCA.OpenPort() == 0) {

						if(DeviceSCA.Command_ReadValue() == 0){

							Float UniD = DeviceSCA.getReadedValueDecimal();
							DeviceSCA.ClosePort();
							DeviceSCA.DisposePort();

							if (UniD != null) {

								if(UniD != 0) {
									final Float unidades_peso = UniD;

									// Articles whose canchangeprice is S ask for a price first
									// when none was given; the price card then re-enters
									// AddProductoGeneric with that price, which skips this branch.
									if (MustChangePrice(producto, ARTICULO) && price == null) {

										ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, ARTICULO);

									} else {

										CheckIfAvailableStock(TICKET, producto, unidades.floatValue(), ARTICULO, new AvailableStockListener() {
											@Override
											public void resultDelivery(boolean resultado) {
												if (resultado) {

													AddProductoTaskInfo APT = new AddProductoTaskInfo();
													APT.nombre = null;
													APT.producto = producto;
													APT.unidades = unidades_peso;
													APT.price = price;
													APT.CV = ARTICULO;
													APT.ipc = ipc;

													// Se añade el producto en un thread aparte
													AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
															new AddProductoThreadListener() {
																@Override
																public void OnFinish() {
																}
															});

													// Priority 5 equals Thread.NORM_PRIORITY.
													cThread.setPriority(5);
													cThread.start();
												}
											}
										});
									}
								}else
									pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
											"Se ha le\u00eddo peso cero. Int\u00e9ntelo de nuevo por favor.");
							} else
								pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
										"El peso le\u00eddo es incorrecto. Int\u00e9ntelo de nuevo por favor.");
						} else
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
									"No se ha podido leer el peso de la balanza. Int\u00e9ntelo de nuevo por favor.");
					} else
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario),
								"Fallo al abrir el puerto de la balanza. Int\u00e9ntelo de nuevo por favor.");
				}else {
					// Without a scale the line goes in with 0 units.
					final Float unidades_peso = 0f;

					if (MustChangePrice(producto, ARTICULO) && price == null) {

						ShowViewChangePriceAuto(producto, unidades_peso, nombre, ipc, price, ARTICULO);

					} else {

						CheckIfAvailableStock(TICKET, producto, unidades.floatValue(), ARTICULO, new AvailableStockListener() {
							@Override
							public void resultDelivery(boolean resultado) {
								if (resultado) {

									AddProductoTaskInfo APT = new AddProductoTaskInfo();
									APT.nombre = null;
									APT.producto = producto;
									APT.unidades = unidades_peso;
									APT.price = price;
									APT.CV = ARTICULO;
									APT.ipc = ipc;

									// Se añade el producto en un thread aparte
									AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
											new AddProductoThreadListener() {
												@Override
												public void OnFinish() {
												}
											});

									cThread.setPriority(5);
									cThread.start();
								}
							}
						});
					}
				}
			}

			else {


				if (MustChangePrice(producto, ARTICULO) && price == null) {

					ShowViewChangePriceAuto(producto, unidades, nombre, ipc, price, ARTICULO);

				} else {


						pMessage.logDiffTime("AddProductoGenericInternal", "before task to add product", false);
						// The thread is started only after a positive stock answer; a refusal adds
						// nothing.
						CheckIfAvailableStock(TICKET, producto,
						unidades.floatValue(), ARTICULO, new AvailableStockListener() {
							@Override
							public void resultDelivery(boolean resultado) {
								if (resultado) {

									AddProductoTaskInfo APT = new AddProductoTaskInfo();
									APT.nombre = null;
									APT.producto = producto;
									APT.unidades = unidades;
									APT.price = price;
									APT.CV = ARTICULO;
									APT.ipc = ipc;

									// Se añade el producto en un thread aparte
									AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE,
											new AddProductoThreadListener() {
												@Override
												public void OnFinish() {
												}
											});

									cThread.setPriority(5);
									cThread.start();

								}

							}
						});
				}
			}
		}
	} else {
		pMessage.ShowMessage(
				mContext,
				cCommon.getLanguageString(R.string.Informacion_al_usuario),
				cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
	}
}

    /**
     * Opens the pack card for a line. When the card closes the adapter data is rebuilt and the
     * listener, if any, is told; AddProductoThread uses that to release the semaphore only after
     * the pack card is closed.
     */
    private void ShowPack(final sdTicketLinea TL, final OnShowPackListener listener) {
	cVentaPacks cAMS = new cVentaPacks(mContext, mContext);
	cAMS.TicketActual = TICKET;
	cAMS.LineaActual = TL;
	cAMS.setCardCaption(cCommon.getLanguageString(R.string.Packs));
	cAMS.setCardKind(pEnum.CardKind.Unbound);
	cAMS.setCardParent(mContext);
	cAMS.CreateLayout("main");

	cAMS.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {

	    @Override
	    public void Listener(boolean result) {
		Log.d("Listener", "LISTENER CALLED!");
	    ticketAdapter.DataReconstruct();
					if (listener != null)
			    listener.Completed();
	    }
	});

    }

    interface OnShowPackListener {

	void Completed();

    }

    /**
     * Checks the stock for a change of units on an existing line, by that line's article code;
     * with no line the answer is true at once.
     */
    protected void CheckIfAvailableStock(final sdTicket THETICKET, float unidades, final sdTicketLinea TL, final AvailableStockListener listener) {

	if (TL != null)
	    CheckIfAvailableStock(THETICKET, TL.getCodigoArticulo(), unidades, null, listener);
	else if (listener != null)
	    listener.resultDelivery(true);
    }

    /**
     * The listener may be answered at once, or later from the article's stock callback, so callers
     * must do the actual add inside resultDelivery. When the summed quantity below comes to zero,
     * no stock is needed and the answer is true.
     */
    protected void CheckIfAvailableStock(final sdTicket THETICKET, final String producto,float unidades, cPersistArticulos.cArticulo CV, final AvailableStockListener listener) {

	// With stock control off, each request is accepted.
	if (!cCommon.IsStocksAvailable()) {
	    if (listener != null)
		listener.resultDelivery(true);
	    return;
	}

	// The quantity checked is the request plus all units of the same article already active
	// (estado A) on the ticket, in lines and their supplements. Adding 1 when a line holds 2 and a
	// supplement 1 checks 4; removing 2 from a line of 2 sums to 0 and is accepted without a
	// check.
	float PLUSMINUSUNITS = unidades;
	if (THETICKET != null) {

	    synchronized (THETICKET.lineasLockObject) {
		for (sdTicketLinea TL : THETICKET.GetLineasTicket()) {
		    if (TL != null) {
			if (pBasics.isEquals("A", TL.getEstado()) && pBasics.isEquals(producto, TL.getCodigoArticulo()))
			    PLUSMINUSUNITS += TL.getUnidades();

			for (sdTicketLinea TLSUP : TL.GetSuplementos())
			    if (TLSUP != null && pBasics.isEquals("A", TLSUP.getEstado()) && pBasics.isEquals(producto, TLSUP.getCodigoArticulo()))
				PLUSMINUSUNITS += TLSUP.getUnidades();

		    }
		}
	    }
	}

	// A zero total skips the check and answers true.
	if (PLUSMINUSUNITS != 0 && cCommon.IsStocksAvailable()) {
	    boolean CONTROLASTOCK = false;
	    boolean VENDERSINSTOCK = true;
	    cPersistArticulos.cArticulo CVA = cPersistArticulos.generateArticulo(producto);

	    if (CV != null)  {
		CONTROLASTOCK = CV.controlastock;
		VENDERSINSTOCK = CV.vendersinstock;
		// Articles of tipo 2 are never stock-controlled.
		if (pBasics.isEquals("2", CV.tipo)) {
		    CONTROLASTOCK = false;
		    VENDERSINSTOCK = true;
		}
	    } else {
		if (CVA != null) {
		    if (pBasics.isEquals("2", CVA.tipo)) {
			CONTROLASTOCK = false;
			VENDERSINSTOCK = true;
		    } else {
			CONTROLASTOCK = CVA.controlastock;
			VENDERSINSTOCK = CVA.vendersinstock;
		    }
		}
	    }

	    // Only articles that are stock-controlled and may not be sold without stock are checked;
	    // the answer then comes from onStockInfoUpgraded after FillStocksInfo, false with an alert
	    // when the resulting stockactual is below zero.
	    if (CONTROLASTOCK && !VENDERSINSTOCK) {

		    CVA.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
			@Override
			public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
				if (self.stockactual < 0) {
					cCore.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.StockInsuficienteParaVenta), null, cCore.context);
				if (listener != null)
				    listener.resultDelivery(false);
				} else {
				if (listener != null)
				    listener.resultDelivery(true);
				}
			}
		    });
		    CVA.FillStocksInfo(PLUSMINUSUNITS);


	    } else {
		if (listener != null)
		    listener.resultDelivery(true);
	    }

	} else if (listener != null)
	    listener.resultDelivery(true);
    }

    public void ChangeOneRow() {
    }

    public interface ISaveTicketListener {
        void OnComplete();
    }

    /**
     * Adds unidades (1 or -1 from the keys and popups) to an existing line after the stock check;
     * the change itself happens in an AddProductoThread. Priority MAX_PRIORITY minus 5 is 10 minus
     * 5, that is 5.
     */
    public void IncProducto(final sdTicketLinea TL, final Float unidades) {
        if (TL != null) {
            CheckIfAvailableStock(TICKET, unidades, TL, new AvailableStockListener() {
                @Override
                public void resultDelivery(boolean isAvailable) {
                    boolean increment = isAvailable;
                    if (increment) {
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add/remove units", "Product=" + TL.getCodigoArticulo());
                        AddProductoTaskInfo APT = new AddProductoTaskInfo();
                        APT.nombre = null;
                        APT.producto = "";
                        APT.unidades = 0F;
                        APT.price = 0F;
                        APT.CV = null;
                        APT.ipc = null;
                        APT.isIncDec = true;
                        APT.vaIncDec = unidades;
                        APT.liIncDec = TL;
                        AddProductoThread cThread = new AddProductoThread(APT, ADD_PRODUCT_THREAD_SEMAPHORE, new AddProductoThreadListener() {
                            @Override
                            public void OnFinish() {
                            }
                        });
                        cThread.setPriority(Thread.MAX_PRIORITY - 5);
                        cThread.start();
                    }
                }
            });
        }
    }

    public void ShowCabecera_PROVES() {
        if (this.layoutCabecera != null && this.layoutCabecera == null) {
            try {
                Log.d("CABECERA", "Show Cabecera");
                if (this.tv_cabeceracodigo == null)
                    this.tv_cabeceracodigo = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);

                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), cMain.context.getResources().getString(R.string.Ticket).concat(": ").concat(this.ticketAdapter.getTicketCabecera().getCaja()).concat("/").concat(cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())))) {
                    }
                } else {
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), "")) {
                    }
                }

                try {
                    sdf.parse(this.ticketAdapter.getTicketCabecera().getFechaCreacion());
                } catch (ParseException e) {

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Redraws the header from the adapter's ticket header, not from TICKET, so it needs a live
     * adapter; any exception, such as a null adapter, ends the update silently. Each view is
     * written only when its text or visibility differs.
     */
    public void ShowCabecera() {
        if (this.layoutCabecera != null) {
            try {
                if (this.tv_cabeceracodigo == null)
                    this.tv_cabeceracodigo = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);

                // The code reads as the localized Ticket word, a colon, the till, a slash and the
                // ticket number formatted with cMain.dFormat; with no till the code is blank.
                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), cMain.context.getResources().getString(R.string.Ticket).concat(": ").concat(this.ticketAdapter.getTicketCabecera().getCaja()).concat("/").concat(cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()))))
                        this.tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket).concat(": ").concat(this.ticketAdapter.getTicketCabecera().getCaja()).concat("/").concat(cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())));
                } else {
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), ""))
                        this.tv_cabeceracodigo.setText("");
                }

                // The stamp is reparsed only when it changed; a stamp that fails to parse shows an
                // empty date.
                if (!pBasics.isEquals(fCreacionString, this.ticketAdapter.getTicketCabecera().getFechaCreacion())) {
                    try {
                        fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                        fCreacion = sdf.parse(fCreacionString);
                        fCreacionLocale = fCreacion.toLocaleString();
                    } catch (Exception e) {
                        fCreacionLocale = "";
                    }
                }

                if (this.tv_cabecerafecha == null)
                    this.tv_cabecerafecha = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
                this.tv_cabecerafecha.setText(fCreacionLocale);

                // The shown amount includes the tip
                if (this.tv_cabeceraimporte == null)
                    this.tv_cabeceraimporte = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
                // The header amount and the tip are summed before formatting: 20.00 plus a 2.00
                // tip shows 22.00 in cMain.nFormat.
                double tip_ammount = cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());

                this.tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + tip_ammount));

                // Gross, discount and discount name appear only when the ticket has footer
                // discounts, and the name is taken from the first one; otherwise all three are
                // blanked.
                if (this.ticketAdapter.getTicket().GetDtosTicket().size() > 0) {
                    if (this.tv_cabecerabruto == null) this.tv_cabecerabruto = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                        this.tv_cabecerabruto.setText(cMain.context.getResources().getString(R.string.Bruto).concat(": ").concat(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Bruto().doubleValue())));
                    if (this.tv_cabeceradescuento == null) this.tv_cabeceradescuento = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                        this.tv_cabeceradescuento.setText(cMain.context.getResources().getString(R.string.Dto).concat(": ").concat(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte_Descuentos().doubleValue())));
                    if (this.tv_cabeceratextodescuento == null) this.tv_cabeceratextodescuento = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                        this.tv_cabeceratextodescuento.setText(((sdTicketDto) this.ticketAdapter.getTicket().GetDtosTicket().get(0)).getDescuento_Nombre());
                } else {
                    if (this.tv_cabecerabruto == null)
                        this.tv_cabecerabruto = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
                    if (!pBasics.isEquals(this.tv_cabecerabruto.getText().toString(), ""))
                        this.tv_cabecerabruto.setText("");
                    if (this.tv_cabeceradescuento == null)
                        this.tv_cabeceradescuento = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
                    if (!pBasics.isEquals(this.tv_cabeceradescuento.getText().toString(), ""))
                        this.tv_cabeceradescuento.setText("");
                    if (this.tv_cabeceratextodescuento == null)
                        this.tv_cabeceratextodescuento = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
                    if (!pBasics.isEquals(this.tv_cabeceratextodescuento.getText().toString(), ""))
                        this.tv_cabeceratextodescuento.setText("");
                }

                //Incluimos la foto del usuario
                String Usuario_Codigo = this.ticketAdapter.getTicketCabecera().getUsuarioCreacion();
                this.ticketAdapter.getTicketCabecera().getUsuarioCreacion_Nombre();
                // The photo is reloaded only when the creation user changes; a failed load leaves
                // the image empty.
                if (!pBasics.isEquals(this.Last_Usuario_Codigo, Usuario_Codigo)) {

                    ImageView iView = (ImageView) this.layoutCabecera.findViewById(R.id.cabecera_fotousuario);
                    this.Last_Usuario_Codigo = Usuario_Codigo;

                    try {
                        Bitmap B = pImage.GetImagefromBytesNew(cDBUsuarios.getImagenUsuario(ticketAdapter.getTicketCabecera().getUsuarioCreacion()));
                        iView.setImageBitmap(B);
                    } catch (Exception ex) {
                        iView.setImageBitmap(null);
                    }
                }

                if (this.tv_cabeceracliente == null)
                    this.tv_cabeceracliente = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente);
                if (this.tv_cabeceralcliente == null)
                    this.tv_cabeceralcliente = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente);
                // Customer, tarifa and post rows become INVISIBLE rather than GONE when their name
                // is empty, so they keep their space in the header.
                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCliente_Nombre()) ){
                    if (!pBasics.isEquals(this.tv_cabeceracliente.getText().toString(), this.ticketAdapter.getTicketCabecera().getCliente_Nombre()))
                        this.tv_cabeceracliente.setText(this.ticketAdapter.getTicketCabecera().getCliente_Nombre());
                    if (this.tv_cabeceralcliente.getVisibility() != LinearLayout.VISIBLE)
                        this.tv_cabeceralcliente.setVisibility(LinearLayout.VISIBLE);
                } else {
                    if (!pBasics.isEquals(this.tv_cabeceracliente.getText().toString(),""))
                        this.tv_cabeceracliente.setText("");
                    if (this.tv_cabeceralcliente.getVisibility() != LinearLayout.INVISIBLE)
                        this.tv_cabeceralcliente.setVisibility(LinearLayout.INVISIBLE);
                }

                if (this.tv_cabeceratarifa == null)
                    this.tv_cabeceratarifa = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa);
                if (this.tv_cabeceraltarifa == null)
                    this.tv_cabeceraltarifa = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa);
                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre())) {
                    if (!pBasics.isEquals(this.tv_cabeceratarifa.getText().toString(), this.ticketAdapter.getTicketCabecera().getTarifa_Nombre()))
                        this.tv_cabeceratarifa.setText(this.ticketAdapter.getTicketCabecera().getTarifa_Nombre());
                    if (this.tv_cabeceraltarifa.getVisibility() != LinearLayout.VISIBLE)
                        this.tv_cabeceraltarifa.setVisibility(LinearLayout.VISIBLE);
                } else {
                    if (!pBasics.isEquals(this.tv_cabeceratarifa.getText().toString(),""))
                        this.tv_cabeceratarifa.setText("");
                    if (this.tv_cabeceraltarifa.getVisibility() != LinearLayout.INVISIBLE)
                        this.tv_cabeceraltarifa.setVisibility(LinearLayout.INVISIBLE);
                }

                if (this.tv_cabecerapuesto == null)
                    this.tv_cabecerapuesto = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto);
                if (this.tv_cabeceralpuesto == null)
                    this.tv_cabeceralpuesto = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto);
                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre())) {
                    if (!pBasics.isEquals(this.tv_cabecerapuesto.getText().toString(), this.ticketAdapter.getTicketCabecera().getPuesto_Nombre()))
                        this.tv_cabecerapuesto.setText(this.ticketAdapter.getTicketCabecera().getPuesto_Nombre());
                    if (this.tv_cabeceralpuesto.getVisibility() != LinearLayout.VISIBLE)
                        this.tv_cabeceralpuesto.setVisibility(LinearLayout.VISIBLE);
                } else {
                    if (!pBasics.isEquals(this.tv_cabecerapuesto.getText().toString(),""))
                        this.tv_cabecerapuesto.setText("");
                    if (this.tv_cabeceralpuesto.getVisibility() != LinearLayout.INVISIBLE)
                        this.tv_cabeceralpuesto.setVisibility(LinearLayout.INVISIBLE);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the view without a ticket: the adapter is destroyed, the list detached, each header
     * text emptied and the three optional rows hidden. TICKET itself is left as it is.
     */
    public void ShowEmptyTicket() {
        if (this.ticketAdapter != null) {
            this.ticketAdapter.Destroy();
            this.ticketAdapter = null;
        }

        if (this.gridTicket != null) {
            this.gridTicket.setAdapter(null);
        }

        if (layoutCabecera != null) {
            TextView tvc;
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_fecha);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_bruto);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_importe_descuento);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_texto_descuento);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_puesto);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_cliente);
            tvc.setText("");
            tvc = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_tarifa);
            tvc.setText("");

            LinearLayout lvc;
            lvc = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_puesto);
            lvc.setVisibility(LinearLayout.INVISIBLE);
            lvc = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_cliente);
            lvc.setVisibility(LinearLayout.INVISIBLE);
            lvc = (LinearLayout) this.layoutCabecera.findViewById(R.id.ly_tarifa);
            lvc.setVisibility(LinearLayout.INVISIBLE);
        }

    }

    /**
     * Fire and forget; nothing happens with no ticket.
     */
    public void SaveTicket() {
        if (this.TICKET != null) {
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;

            cCommInstance.execute(DATA);
        }
    }

    /**
     * The listener is posted to the main thread whatever the save result; with no ticket it is not
     * called.
     */
    public void SaveTicket(final ISaveTicketListener listener) {
        if (this.TICKET != null) {
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;

            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.OnComplete();
                        }
                    });
                }
            });

            cCommInstance.execute(DATA);
        }
    }

    /**
     * Like SaveTicket(listener) but with UNLOCK set; unlike it, a null ticket calls the listener
     * at once.
     */
    public void SaveTicketAndUnLock(final ISaveTicketListener listener) {
        if (this.TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");
            //Este "SaveTicket" desbloquea
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.UNLOCK = true;

            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.OnComplete();
                        }
                    });
                }
            });

            cCommInstance.execute(DATA);
        } else {
            if (listener != null) listener.OnComplete();
        }
    }

    /**
     * Uses the separate save-and-lock command, with no completion callback.
     */
    public void SaveTicketAndLock() {
        if (this.TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");
            cDBTicket.cCommSaveTicketAndLock cCommInstance = new cDBTicket.cCommSaveTicketAndLock();
            cDBTicket.cCommSaveTicketAndLockData DATA = new cDBTicket.cCommSaveTicketAndLockData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;

            cCommInstance.execute(DATA);
        }
    }

    /**
     * No-kitchen save with UNLOCK set and no callback.
     */
    public void SaveTicketAndUnLockNoKitchen() {
        if (this.TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock() called");
            cDBTicket.cCommSaveTicketNoKitchen cCommInstance = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData DATA = new cDBTicket.cCommSaveTicketNoKitchenData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.UNLOCK = true;

            cCommInstance.execute(DATA);
        }
    }

    /**
     * No-kitchen save with UNLOCK; the listener is posted to the main thread after completion and
     * not called when there is no ticket.
     */
    public void SaveTicketAndUnLockNoKitchen(final ISaveTicketListener listener) {
        if (this.TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndUnLock(ISaveTicketListener) called");
            //Este "SaveTicket" desbloquea
            cDBTicket.cCommSaveTicketNoKitchen cCommInstance = new cDBTicket.cCommSaveTicketNoKitchen();
            cDBTicket.cCommSaveTicketNoKitchenData DATA = new cDBTicket.cCommSaveTicketNoKitchenData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.UNLOCK = true;

            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.OnComplete();
                        }
                    });
                }
            });

            cCommInstance.execute(DATA);
        }
    }

    /**
     * No-kitchen form of SaveTicketAndLock.
     */
    public void SaveTicketAndLockNoKitchen() {
        if (this.TICKET != null) {
            Log.d("cTicketVista", "SaveTicketAndLock() called");
            cDBTicket.cCommSaveTicketAndLockNoKitchen cCommInstance = new cDBTicket.cCommSaveTicketAndLockNoKitchen();
            cDBTicket.cCommSaveTicketAndLockNoKitchenData DATA = new cDBTicket.cCommSaveTicketAndLockNoKitchenData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;

            cCommInstance.execute(DATA);
        }
    }

    /**
     * Same teardown as CloseView, with a single invalidation.
     */
    public void Destroy() {
        if (this.ticketAdapter != null) {
            this.ticketAdapter.notifyDataSetInvalidated();
            this.ticketAdapter.Destroy();
            this.ticketAdapter = null;
        }

    }

    /**
     * Builds the long-click action bar for a line. Actions that do not apply are added disabled
     * rather than left out, except the invitation and name actions, which appear only with their
     * permission. The line must not be null, since its article code is read unconditionally below.
     */
    public void ShowLongClickPopup(cTicketAdapterItemV2 elemento) {
        if (POPUPCONTEXT == null)
            ABAR = new gsActionBar(mContext);
        else
            ABAR = new gsActionBar(POPUPCONTEXT);

        ABAR.setParentView(elemento);
        if (elemento.getTicketLinea() != null) {
            // Component lines (tipo 3) get the component popup background.
            if (pBasics.isEquals("3", elemento.getTicketLinea().getTipo())) {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente_popup", ""));
            } else {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
            }
        } else {
            ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
        }

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        if (cTicket.getzTicket().ArticuloHasSuplementos(elemento.getTicketLinea().getCodigoArticulo())) {
            ABAR.AddAction(CreateAction("Suplementos", cCommon.getLanguageString(R.string.Suplementos), cCommon.getDrawable(R.drawable.act_suplementos), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("Suplementos", cCommon.getLanguageString(R.string.Suplementos), cCommon.getDrawable(R.drawable.act_suplementos), elemento.getTicketLinea(), false));
        }

        if (cTicket.getzTicket().ArticuloHasModificadores(elemento.getTicketLinea().getCodigoArticulo())) {
            ABAR.AddAction(CreateAction("Modificadores", cCommon.getLanguageString(R.string.Modificadores), cCommon.getDrawable(R.drawable.act_modificadores), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("Modificadores", cCommon.getLanguageString(R.string.Modificadores), cCommon.getDrawable(R.drawable.act_modificadores), elemento.getTicketLinea(), false));
        }

        //Pack
        if (pBasics.isEquals(elemento.getTicketLinea().getTipo(), "2")) {
            ABAR.AddAction(CreateAction("Packs", cCommon.getLanguageString(R.string.Packs), cCommon.getDrawable(R.drawable.act_packs), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("Packs", cCommon.getLanguageString(R.string.Packs), cCommon.getDrawable(R.drawable.act_packs), elemento.getTicketLinea(), false));
        }

        // Offers Invitar or NoInvitar depending on the current flag; component lines get neither.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "3")) {
            if (!pBasics.isEquals(elemento.getTicketLinea().getInvitacion(), "S")) {
                ABAR.AddAction(CreateAction("Invitar", cCommon.getLanguageString(R.string.Aplicar_Invitacion), cCommon.getDrawable(R.drawable.act_invitacion), elemento.getTicketLinea()));
            } else {
                ABAR.AddAction(CreateAction("NoInvitar", cCommon.getLanguageString(R.string.Eliminar_Invitacion), cCommon.getDrawable(R.drawable.act_invitacion), elemento.getTicketLinea()));
            }
        }

        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
            ABAR.AddAction(CreateAction("CambiarNombre", cCommon.getLanguageString(R.string.Cambiar_Nombre), cCommon.getDrawable(R.drawable.act_name), elemento.getTicketLinea()));

            if (pBasics.isNotNullAndEmpty(elemento.getTicketLinea().getNombre()))
                ABAR.AddAction(CreateAction("EliminarNombre", cCommon.getLanguageString(R.string.Eliminar_Nombre), cCommon.getDrawable(R.drawable.act_name), elemento.getTicketLinea()));
        }

        ABAR.AddAction(CreateAction("TextoCocina", cCommon.getLanguageString(R.string.Texto_Cocina), cCommon.getDrawable(R.drawable.act_cocina), elemento.getTicketLinea()));

        // Price change is enabled by CanChangePrice, without messages, on article data built from
        // the line's code.
        if (CanChangePrice(
                elemento.getTicketLinea().getCodigoArticulo(),
                false,
                cPersistArticulos.generateArticulo(elemento.getTicketLinea().getCodigoArticulo()))) {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), elemento.getTicketLinea(), false));
        }

        // With a host listener the host shows the bar; otherwise it is built and shown here.
        if (onCreatePopupViewListener != null) {
            onCreatePopupViewListener.OnShow(ABAR);
        } else {
            ABAR.CreateVisualComponent();
            ABAR.Show();
        }
    }

    /**
     * Short-click action bar: the host's onLineClicked runs first and can take the click. Inc and
     * Dec are enabled only for tipo 1 lines when the user may modify lines; Borrar follows the
     * same permission rule as DeleteLinea.
     */
    public void ShowClickPopup(cTicketAdapterItemV2 elemento) {
        if (onTicketListener != null) {
            if (onTicketListener.onLineClicked(elemento.getTicketLinea()))
                return;
        }

        if (POPUPCONTEXT == null)
            ABAR = new gsActionBar(mContext);
        else
            ABAR = new gsActionBar(POPUPCONTEXT);

        ABAR.setParentView(elemento);
        if (elemento.getTicketLinea() != null) {
            if (pBasics.isEquals("3", elemento.getTicketLinea().getTipo())) {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente_popup", ""));
            } else {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
            }
        } else {
            ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
        }

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
            if (pBasics.isEquals(elemento.getTicketLinea().getTipo(), "1")) {
                ABAR.AddAction(CreateAction("Inc", cCommon.getLanguageString(R.string._ADD_), cCommon.getDrawable(R.drawable.act_plus), elemento.getTicketLinea()));
            } else {
                ABAR.AddAction(CreateAction("Inc", cCommon.getLanguageString(R.string._ADD_), cCommon.getDrawable(R.drawable.act_plus), elemento.getTicketLinea(), false));
            }

            if (pBasics.isEquals(elemento.getTicketLinea().getTipo(), "1")) {
                ABAR.AddAction(CreateAction("Dec", cCommon.getLanguageString(R.string._REMOVE_), cCommon.getDrawable(R.drawable.act_minus), elemento.getTicketLinea()));
            } else {
                ABAR.AddAction(CreateAction("Dec", cCommon.getLanguageString(R.string._REMOVE_), cCommon.getDrawable(R.drawable.act_minus), elemento.getTicketLinea(), false));
            }
        } else {
            ABAR.AddAction(CreateAction("Inc", cCommon.getLanguageString(R.string._ADD_), cCommon.getDrawable(R.drawable.act_plus), elemento.getTicketLinea(), false));
            ABAR.AddAction(CreateAction("Dec", cCommon.getLanguageString(R.string._REMOVE_), cCommon.getDrawable(R.drawable.act_minus), elemento.getTicketLinea(), false));
        }

        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARLINEAS) || (
                cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && elemento.getTicketLinea().getUnidadesCocina() == 0)
        )

        {
            ABAR.AddAction(CreateAction("Borrar", cCommon.getLanguageString(R.string.Eliminar), cCommon.getDrawable(R.drawable.act_cancel), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("Borrar", cCommon.getLanguageString(R.string.Eliminar), cCommon.getDrawable(R.drawable.act_cancel), elemento.getTicketLinea(), false));
        }

        if (onCreatePopupViewListener != null) {
            onCreatePopupViewListener.OnShow(ABAR);
        } else {
            ABAR.CreateVisualComponent();
            ABAR.Show();
        }
    }

    /**
     * The line travels in InfoExtra, and DoAction reads it back from there.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable image, sdTicketLinea elemento) {
        gsAction gsA = new gsAction();
        gsA.setCodigo(codigo);
        gsA.setCaption(caption);
        gsA.setIsEnabled(true);
        gsA.setBitmapResource(image);
        gsA.setAction(pEnum.ToolBarAction.Custom);

        gsA.addOnActionListener(OALIST);

        gsA.InfoExtra = elemento;

        return gsA;
    }

    /**
     * Same as the four-argument form, with the enabled state given.
     */
    public gsAction CreateAction(String codigo, String caption, Drawable image, sdTicketLinea elemento, boolean enabled) {
        gsAction gsA = new gsAction();
        gsA.setCodigo(codigo);
        gsA.setCaption(caption);
        gsA.setIsEnabled(true);
        gsA.setBitmapResource(image);
        gsA.setAction(pEnum.ToolBarAction.Custom);

        gsA.addOnActionListener(OALIST);
        gsA.setIsEnabled(enabled);

        gsA.InfoExtra = elemento;

        return gsA;
    }

    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        onCreatePopupViewListener = listener;
    }

    //ACCIONES
    public void DoLogin() {
        // Opens the login screen with request code 50; mContext must be an Activity for the cast
        // below.
        Intent login = new Intent(mContext, pLoginNew.class);
        login.putExtra("INSIDEPLANO", true);
        ((Activity) mContext).startActivityForResult(login, 50);
    }

    /**
     * Dispatches a popup action by its code. Inc and Dec leave the action bar open; the other
     * actions hide it after starting their work, and the dialogs they open keep using the line
     * from InfoExtra.
     */
    public void DoAction(final gsAction action) {
        if (pBasics.isEquals(action.getCodigo(), "Inc")) {
            IncProducto(((sdTicketLinea) action.InfoExtra), (float) 1);
        }

        if (pBasics.isEquals(action.getCodigo(), "Dec")) {
            IncProducto(((sdTicketLinea) action.InfoExtra), (float) -1);
        }

        if (pBasics.isEquals(action.getCodigo(), "Borrar")) {
            DeleteLinea(((sdTicketLinea) action.InfoExtra));

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        //MOSTRAR SUPLEMENTOS
        if (pBasics.isEquals(action.getCodigo(), "Suplementos")) {
            cVentaSuplementos cAMS = new cVentaSuplementos(mContext, mContext);
            cAMS.TicketActual = TICKET;
            cAMS.LineaActual = (sdTicketLinea) action.InfoExtra;
            cAMS.TarifaActual = ((sdTicketLinea) action.InfoExtra).getTarifa();
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(mContext);
            cAMS.CreateLayout("main");

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        //MOSTRAR MODIFICADORES
        if (pBasics.isEquals(action.getCodigo(), "Modificadores")) {
            cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext);
            cAMS.TicketActual = TICKET;
            cAMS.LineaActual = (sdTicketLinea) action.InfoExtra;
            cAMS.Master = ((sdTicketLinea) action.InfoExtra).getCodigoArticulo();
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(mContext);
            cAMS.CreateLayout("main");

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "Packs")) {
            ShowPack(((sdTicketLinea) action.InfoExtra), null);

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "Invitar")) {
            //Abrimos un dialogo para marcar que se ha invitado al importe de la linea
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), mContext, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult resultado) {
                    if (resultado == pQuestion.DialogResult.OK) {
                        //Ponemos invitación
                        sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                        TL.Freeze();
                        TL.setInvitacion("S");
                        TL.setPorcentajeDescuento((float) 100);
                        TL.UnFreeze();
                    }
                }
            });

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "NoInvitar")) {
            sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
            TL.Freeze();
            TL.setInvitacion("");
            TL.setPorcentajeDescuento((float) 0);
            TL.UnFreeze();

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "EliminarNombre")) {
            sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
            TL.Freeze();
            TL.setNombre("");
            TL.UnFreeze();

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "CambiarNombre")) {
            final cVentaCambioNombre cAMS = new cVentaCambioNombre(mContext, mContext);
            cAMS.NombreActual = ((sdTicketLinea) action.InfoExtra).getNombre();
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(mContext);
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                    if (ButtonId == 0) {
                        String TT = cAMS.GetCurrentValue();
                        sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                        TL.Freeze();
                        TL.setNombre(TT);
                        TL.UnFreeze();
                    }

                    return true;
                }
            });
            cAMS.CreateLayout("main");

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        // Same price rules as the Precio key: a dot-decimal entry, stored as is for a tax-included
        // tarifa and converted with taxes otherwise.
        if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {
            final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
            cAMS.PrecioActual = ((sdTicketLinea) action.InfoExtra).getImporteArticulo();
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(mContext);
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                    if (ButtonId == 0) {
                        try {
                            String TT = cAMS.GetCurrentValue();
                            Float FF = Float.parseFloat(TT);

                            sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                            TL.Freeze();

                            if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa())) {

                                TL.setImporteArticulo(FF);
                            } else {
                                ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());

                                TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), FF, TICKET.GetCabecera().getTipoImpuesto(), TL.getUnidades(), RArt.getAsFloat("UnidadValor")));
                            }

                            TL.UnFreeze();
                        } catch (Exception E) {
                            pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                            return false;
                        }
                    }

                    return true;
                }
            });
            cAMS.CreateLayout("main");

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "TextoCocina")) {
            final cVentaTextoCocina cAMS = new cVentaTextoCocina(mContext, mContext);
            cAMS.TextoActual = ((sdTicketLinea) action.InfoExtra).getTextoCocina();
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(mContext);
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {

                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                    if (ButtonId == 0) {
                        String TT = cAMS.GetCurrentValue();
                        sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                        TL.Freeze();
                        TL.setTextoCocina(TT);
                        TL.UnFreeze();
                    }

                    if (ButtonId == 1) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), mContext, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK) {
                                    sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                                    TL.Freeze();
                                    TL.setTextoCocina("");
                                    TL.UnFreeze();
                                }
                            }
                        });
                    }

                    return true;
                }
            });
            cAMS.CreateLayout("main");

            if (ABAR != null) {
                ABAR.Hide();
            }
        }

        if (pBasics.isEquals(action.getCodigo(), "Comensales")) {
            ShowComensales();

            if (ABAR != null) {
                ABAR.Hide();
            }
        }
    }
	//endregion
	
	//region CLIENTE [ OPCIONES ]
	
	public void setCliente(final ContentValues CV)
	{
		// With no ticket, one is created first and the customer set from the continuation, on the
		// newly shown TICKET.
		if(TICKET != null) cTicket.Cambiar_Cliente(TICKET , CV.getAsString("Codigo"));
		else
		{
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						cTicket.Cambiar_Cliente(TICKET, CV.getAsString("Codigo"));
					}
					
					setOnInternalNewTicketListener(null);
				}
			});
			
			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}

	}
	
	/**
	 * Must be forwarded by the host activity. Request 100 is the customer selector and 101 the
	 * discount selector; resultCode 1 means a record was chosen, and another code asks whether to
	 * remove the current one.
	 */
	public void onActivityResult ( final int requestCode, final int resultCode, final Intent pResultIntent)
	{
		if(pResultIntent != null)
		{
			pResultIntent.getExtras();
		}
		
		ContentValues CV;
		switch (requestCode)
		{
			case 100:
			{
				if(resultCode == 1) //Se ha seleccionado un cliente
				{
					cCommon.UpdateContext(mContext);
					// The chosen record comes as ContentValues in the CurrentRecord extra.
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					
					this.setCliente(CV);
					
					if(mShowViewClientesCallback != null)
						mShowViewClientesCallback.WindowClosed(true);
				}
				else //Solicitar el borrado del cliente del ticket
				{
					// Removal is asked only with a ticket present; both answers report
					// WindowClosed(false).
					if(TICKET != null)
					{
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_), mContext, new pQuestion.OnDialogResult() {
							
							@Override
							public void onResult(Object sender, pQuestion.DialogResult resultado)
							{
								if(resultado == pQuestion.DialogResult.OK)
								{
									if(TICKET != null)cTicket.Eliminar_Cliente(TICKET);
									if(mShowViewClientesCallback != null) mShowViewClientesCallback.WindowClosed(false);
								}
								else if(mShowViewClientesCallback != null) mShowViewClientesCallback.WindowClosed(false);
							}
						});
					}
				}
				break;
			}
			case 101:
			{

				if(resultCode == 1)
				{
					cCommon.UpdateContext(mContext);
					
					// ShowViewDescuentos opens this selector only when a ticket exists, and this
					// branch reads TICKET directly on that basis.
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					
					//Descuento de tipo 2
					if(pBasics.isEquals("2",CV.getAsString("Tipo")))
					{
						//Obtener el importe del descuento
						float DD = CV.getAsFloat("Importe");
					
						//Si el importe del ticket es 0 -> No aplicar
						if(TICKET.GetCabecera().getImporte() == 0.0f)
						{
							// Tipo 2 is a fixed amount checked against the ticket total: it is
							// refused for a zero or negative total, or when it exceeds a positive
							// total, so a 15.00 discount on a 10.00 ticket gives -5.00 and is
							// refused. break leaves the switch, skipping Cambiar_Descuento_Pie.
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						//Si importe ticket - descuento < 0
						else if(TICKET.GetCabecera().getImporte() > 0 && TICKET.GetCabecera().getImporte() - DD <0.0f)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						else if(TICKET.GetCabecera().getImporte() < 0)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
					}
					//Descuento de tipo 3, sobre la base imponible
					else if(pBasics.isEquals("3",CV.getAsString("Tipo")))
					{
						//Obtener el importe del descuento
						float DD = CV.getAsFloat("Importe");
						
						//Si el importe del ticket es 0 -> No aplicar
						if(TICKET.GetCabecera().getImporte() == 0.0f)
						{
							// Tipo 3 is the same check made against the taxable base instead of
							// the total; a total of zero or below is still refused.
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						
						//Si base imponible - descuento < 0
						else if(TICKET.GetCabecera().getImporte() > 0 && TICKET.GetCabecera().getBaseImponible() - DD <0.0f)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						else if(TICKET.GetCabecera().getImporte() < 0)
						{
							cCommon.ShowAbstractMessage(mContext, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Descuento_No_Aplicable), "");
							break;
						}
						
					}
					
					
					// Other discount types are applied without these checks.
					cTicket.Cambiar_Descuento_Pie(TICKET, CV.getAsString("Codigo"));
				}
				else //Solicitar el borrado del descuento del ticket
				{

					// Removal asks first and only on OK clears the footer discount.
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext, new pQuestion.OnDialogResult() {
						
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado)
						{
							if(resultado == pQuestion.DialogResult.OK)
							{
								if(TICKET != null)cTicket.Eliminar_Descuento_Pie(TICKET);
							}
						}
					});
					
				}
				
				
				break;
			}
		}
	}

	/**
	 * Opens the customer selector for request 100; PARENTACTIVITY must be set.
	 */
	public void ShowViewClientes() 
	{
		if (PARENTACTIVITY != null)
		{
			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			final Bundle INTERNALbUNDLE = new Bundle();
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			pML.putExtra("ALLOWRESIZE", true);

			PARENTACTIVITY.startActivityForResult(pML, 100);
		}
	}
	
	public void ShowViewClientes(final IShowViewClientesCallback callback) 
	{
		if (PARENTACTIVITY != null)
		{
			// The wrapper clears the field after calling the given callback once.
			mShowViewClientesCallback=new IShowViewClientesCallback() {
				
				@Override
				public void WindowClosed(boolean selected) {
					if(callback != null )callback.WindowClosed(selected);
					
					mShowViewClientesCallback=null;
				}
			};

			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			final Bundle INTERNALbUNDLE = new Bundle();
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			pML.putExtra("ALLOWRESIZE", true);

			PARENTACTIVITY.startActivityForResult(pML, 100);
		}
	}
	
	/**
	 * Opens the discount selector for request 101, only for a ticket with a header and a parent
	 * activity.
	 */
	public void ShowViewDescuentos()
	{
		if ((TICKET != null) && (TICKET.GetCabecera() != null) && (PARENTACTIVITY != null))
		{
			final Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));

			PARENTACTIVITY.startActivityForResult(pML, 101);
		}
	}
	
	/**
	 * Tarifa card prefilled with the ticket's tarifa; accepting applies it, creating a ticket
	 * first when none exists.
	 */
	public void ShowViewTarifas()
	{
		final cVentaCambioTarifa cAMS = new cVentaCambioTarifa(mContext, mContext);
		
		if ((TICKET != null) && (TICKET.GetCabecera() != null)) cAMS.TarifaActual = TICKET.GetCabecera().getTarifa();
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						//Asignar nueva tarifa al ticket, creandolo si no existe
						final String TT = cAMS.GetCurrentValue();
						if (TICKET != null) cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
						else {
							cTicketVista.this.setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
								@Override
								public void onNewTicketCreated(sdTicket elemento) {
									if (elemento != null)
									{
										cTicket.Cambiar_Tarifa_Ticket(TICKET, TT, null, false);
									}

									setOnInternalNewTicketListener(null);
								}
							});

							CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	
	/**
	 * Diners card. A ticket with no diners gets 1 written to its header before the card opens.
	 */
	public void ShowComensales()
	{
		final cVentaComensales cAMS = new cVentaComensales(mContext, mContext);
		
		if (TICKET != null) 
		{
			Integer VAL = TICKET.GetCabecera().getComensales();
			if (VAL == null)
			{
				TICKET.GetCabecera().setComensales(1);
			}
			
			cAMS.ComensalesActuales = String.valueOf(TICKET.GetCabecera().getComensales());
		}
		else	cAMS.ComensalesActuales = String.valueOf(1);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Comensales));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						//Si hay ticket...
						final String TT = cAMS.GetCurrentValue();

						if (TICKET != null) 
						{
							try
							{
								// The entry must parse as both an integer and a float: 4 sets 4
								// diners and calls IntroAutoArticulo with 4.0 units, while 2.5
								// fails parseInt, shows the error and returns false.
								Integer II = Integer.parseInt(TT);
								Float FF = Float.parseFloat(TT);
								TICKET.GetCabecera().setComensales(II);
								IntroAutoArticulo(FF);
							}
							catch(Exception e)
							{
								pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
								return false;
							}
							//Asignar comensales al ticket
						}
						else 
						{
							cTicketVista.this.setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
								@Override
								public void onNewTicketCreated(sdTicket elemento) {
									if (elemento != null)
									{
										try
										{
											Integer II = Integer.parseInt(TT);
											Float FF = Float.parseFloat(TT);
											TICKET.GetCabecera().setComensales(II);
											IntroAutoArticulo(FF);
										}
										catch(Exception e)
										{
											pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
											return;
										}
									}
									
									setOnInternalNewTicketListener(null);
								}
							});

							CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	
	}
	
	/**
	 * Puts the diners article, named by configuration CLNT/ARTICULOCOMENSALES, on the ticket with
	 * units equal to the diners count; an empty setting does nothing. TICKET must not be null.
	 */
	public void IntroAutoArticulo(final Float COMENSALES)
	{
		boolean EXI = false;
		
		String ARTCOM = gsConfigData.GetConfig("CLNT", "ARTICULOCOMENSALES");
		if(pBasics.isNotNullAndEmpty(ARTCOM))
		{
			//Verificar si ya existe en el ticket
			synchronized (TICKET.lineasLockObject) {
				final String ARTCOMC = ARTCOM;
				for(sdTicketLinea TL : TICKET.GetLineasTicket())
				{
					// For each active (not D) line of that article a question asks whether to set
					// its units to the diners count; the answer locks the lines again and updates
					// each matching active line.
					if(pBasics.isEquals(TL.getCodigoArticulo(), ARTCOMC) && !pBasics.isEquals(TL.getEstado(), "D"))
					{
						EXI = true;
						pQuestion.RunNoModal(
								cCommon.getLanguageString(R.string.Informacion_al_usuario),
								cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO), 
								mContext, 
								new pQuestion.OnDialogResult() {
							
							@Override
							public void onResult(Object sender, pQuestion.DialogResult resultado) {
								if(resultado == pQuestion.DialogResult.OK)
								{
									//Actualiza las unidades en el ticket
									synchronized (TICKET.lineasLockObject) {
										for(sdTicketLinea TL : TICKET.GetLineasTicket())
										{
											if(pBasics.isEquals(TL.getCodigoArticulo(), ARTCOMC) && !pBasics.isEquals(TL.getEstado(), "D"))
											{
												TL.Freeze();
												TL.setUnidades(COMENSALES);
												TL.UnFreeze();
											}
										}
									}
								}
								
							}
						});
			
						
					}
				}
			}
			
			//Si no existe hay que insertarlo
			if (!EXI) 
			{
				// Only when no active line of it exists is the article added as a new product.
				AddProductoGeneric(ARTCOM, COMENSALES, null, null, null, cPersistArticulos.generateArticulo(ARTCOM));
			}
		}
	}

	/**
	 * Price prompt before adding; creates the ticket first when there is none.
	 */
	public void ShowViewChangePriceAuto(final String producto,final Float unidades,final String nombre,final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		if(TICKET == null)
		{
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						ShowViewChangePriceAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					}

					setOnInternalNewTicketListener(null);
				}
			});

			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}
		else
		{
			ShowViewChangePriceAutoInternal( producto,  unidades,  nombre,  ipc,  price,  ARTICULO);
		}
	}
	
	private void ShowViewChangePriceAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		// The card starts from the tarifa price for these units, found with the ticket's tarifa
		// and tax type and the article's pertenecea and unidadvalor.
		cAMS.PrecioActual = cTicket.GetImporteArticulo(
				TICKET.GetCabecera().getTarifa(), 
				producto,
				TICKET.GetCabecera().getTipoImpuesto(), 
				unidades,
				ARTICULO.pertenecea,
				ARTICULO.unidadvalor
				);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						String TT = "";
						try
						{
							TT = cAMS.GetCurrentValue();
							Float FF = Float.parseFloat(TT);
							// Re-enters AddProductoGeneric with the typed price, so the
							// MustChangePrice prompt no longer applies because price is set.
							AddProductoGeneric(producto, unidades, nombre, ipc, FF, ARTICULO);
						}
						catch(Exception e)
						{
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	
	/**
	 * Like ShowViewChangePriceAuto, but the typed price is also stored in the ticket's tarifa.
	 */
	public void ShowViewChangePriceTarifaAuto(final String producto,final Float unidades,final String nombre,final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		if(TICKET == null)
		{
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket elemento) {
					if (elemento != null)
					{
						ShowViewChangePriceTarifaAutoInternal(producto, unidades, nombre, ipc, price, ARTICULO);
					}

					setOnInternalNewTicketListener(null);
				}
			});

			CreateNewTicket(___ZONA, ___PUESTO, ___CAJA);
		}
		else
		{
			ShowViewChangePriceTarifaAutoInternal( producto,  unidades,  nombre,  ipc,  price,  ARTICULO);
		}
	}
	
	private void ShowViewChangePriceTarifaAutoInternal(final String producto, final Float unidades, final String nombre, final InfoPackChildren ipc, final Float price, final cPersistArticulos.cArticulo ARTICULO)
	{
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		
		cAMS.PrecioActual = cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(), 
				producto,
				TICKET.GetCabecera().getTipoImpuesto(), 
				unidades,
				ARTICULO.pertenecea,
				ARTICULO.unidadvalor
				);
		
		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				
				
				switch(ButtonId)
				{
					case 0: //Aceptar
						String TT = "";
						try
						{
							TT = cAMS.GetCurrentValue();
							Float FF = Float.parseFloat(TT);
							// The add is started first and the tarifa price stored right after; a
							// parse failure does neither.
							AddProductoGeneric(producto, unidades, nombre, ipc, FF, ARTICULO);
							//Guardar el nuevo precio en la tarifa del ticket
							cTicket.SetImporteArticulo(TICKET.GetCabecera().getTarifa(), producto, FF);
						}
						catch(Exception e)
						{
							pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
						break;
						
				}

				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * Determina si se puede cambiar el precio del articulo
	 */
	public boolean CanChangePrice(String articulo, boolean mustnotify, cPersistArticulos.cArticulo ARTICULO)
	{
		// canchangeprice N refuses (with a message when mustnotify), S allows, U allows only users
		// with UP_CAMBIARPRECIOS; any other value, or null arguments, gives false silently.
		boolean result = false;
		if(articulo != null && ARTICULO != null)
		{
			String CAN = ARTICULO.canchangeprice;
			if (pBasics.isEquals(CAN, "N"))
			{
				if(mustnotify)pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			}
			else if (pBasics.isEquals(CAN, "S"))
			{
				result = true;
			}
			else if (pBasics.isEquals(CAN, "U"))
			{
				boolean puede = cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARPRECIOS);
				if(puede)
				{
					result = true;
				}
				else if(mustnotify)pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
			}
			
		}
		
		return result;
	}
	
	public boolean MustChangePrice(String articulo, cPersistArticulos.cArticulo ARTICULO)
	{
		// True only for canchangeprice S, so each article that may freely change price is prompted
		// for one when added without a price. ARTICULO must not be null.
		boolean result = false;
		
		String CAN = ARTICULO.canchangeprice;
		result = pBasics.isEquals(CAN, "S");
		
		return result;
	}
	
	//endregion
	
	//region CABECERA
	public void remarkCabecera()
	{
		// Switches the header to its highlighted background; unRemarkCabecera restores the normal
		// one.
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
		
	}
	public void unRemarkCabecera()
	{
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
		
	}
	
	public void ShowPopupCabecera()
	{
		
		if(onTicketListener != null)
		{
			// The header is highlighted before asking the host, and stays highlighted until
			// unRemarkCabecera is called.
			remarkCabecera();
			if(onTicketListener.onCabeceraClicked())
			{
				
			}
			
			
		}
	}
    //endregion

	//endregion

	public void InitProcLastItem(final Integer i){
            // Selects row i on the main thread, posting when called from elsewhere; i comes from
            // indexOf on the ticket lines, counted from 0.
            if (Looper.getMainLooper().getThread()== Thread.currentThread()){
                gridTicket.setSelection(i);
            }else{
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gridTicket.setSelection(i);
                    }
                });
            }
    }

    public void InitProcLastItemLegacy(final Integer i){
	    // Each call cancels the pending timer, so only the last request within 600 ms selects a
	    // row; a negative index, as indexOf returns for a missing line, is ignored.
	    if (TIMER == null){
		    TIMER = new Timer();
	    }else{
            TIMER.cancel();
            TIMER.purge();
		    TIMER = new Timer();
	    }

        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                gridTicket.post(new Runnable() {
                    @Override
                    public void run() {
		                if (i >= 0){
                            gridTicket.setSelection(i);
		                }
                    }
                });
            }
        }, 600);
    }

	/**
	 * Enables the line page keys for the selected line: Suplementos and Modificadores when the
	 * article has them, Packs for tipo 2, Invitar with permission and not for tipo 3, Nombre when
	 * region setting CAMBIAR_NOMBRE and permission both allow, Precio by CanChangePrice; then the
	 * keyboard is redrawn.
	 */
	protected void DoAdjustKeyboard(sdTicketLinea TicketActual){
		if (TicketActual != null && cMV != null){
			if (cTicket.getzTicket().ArticuloHasSuplementos(TicketActual.getCodigoArticulo())){
				cMV.setKeyState("line", "Suplementos", true);
			}else{
				cMV.setKeyState("line", "Suplementos", false);
			}

			//MODIFICADORES
			if (cTicket.getzTicket().ArticuloHasModificadores(TicketActual.getCodigoArticulo())){
				cMV.setKeyState("line", "Modificadores", true);
			}else{
				cMV.setKeyState("line", "Modificadores", false);
			}

			if (pBasics.isEquals(TicketActual.getTipo(),"2")){
				cMV.setKeyState("line", "Packs", true);
			}else{
				cMV.setKeyState("line", "Packs", false);
			}

			if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(TicketActual.getTipo(),"3")){
				cMV.setKeyState("line", "Invitar", true);
			}else{
				cMV.setKeyState("line", "Invitar", false);
			}

			if (gsRegionData.GetConfigBoolean("CAMBIAR_NOMBRE")){
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)){
					cMV.setKeyState("line", "Nombre", true);
				}else{
					cMV.setKeyState("line", "Nombre", false);
				}
			}else{
				cMV.setKeyState("line","Nombre",false);
			}
			if (CanChangePrice(TicketActual.getCodigoArticulo(),false,cPersistArticulos.generateArticulo(TicketActual.getCodigoArticulo()))){
				cMV.setKeyState("line","Precio",true);
			}else{
				cMV.setKeyState("line","Precio",false);
			}
			cMV.refreshCurrentKeyboard();
		}
	}

    /**
     * Worker that applies one product add or unit change off the main thread, then hands the line
     * to the main thread through mHandler once the shared semaphore is taken.
     */
    private class AddProductoThread extends Thread{
		private AddProductoTaskInfo APTI;
		private Semaphore SEMAPHORE;
		/**
		 * Stays true within this class, so setProgress waits with a blocking acquire; ICOUNTER is
		 * the countdown of the polling alternative.
		 */
		private boolean FULLWAIT = true;
		private int ICOUNTER;

		private sdTicketLinea result = null;
		private AddProductoThreadListener LISTENER=null;

		public AddProductoThread(AddProductoTaskInfo ti, Semaphore semaphore, AddProductoThreadListener listener){
			APTI = ti;
			LISTENER = listener;
			SEMAPHORE = semaphore;
		}

		/**
		 * Returns the sign the lines must keep: 1 or -1 from the first non-discarded line with
		 * non-zero units, and 0 when there is none, when region setting PLUS_MINUS is on, or with
		 * no ticket. A 0 result turns off the sign checks in run.
		 */
		public int checkValues(){
			int onlyvalues = 0;

			if (gsRegionData.GetConfigBoolean("PLUS_MINUS") || TICKET == null){
				return onlyvalues;
			}

			synchronized (TICKET.lineasLockObject){
				for (final sdTicketLinea TL : TICKET.GetLineasTicket()){
					if (!pBasics.isEquals(TL.getEstado(), "D")){
						if (TL.getUnidades() > 0){
							onlyvalues = 1;
						}
						if (TL.getUnidades() < 0){
							onlyvalues = -1;
						}
					}
					if (onlyvalues != 0){
						break;
					}
				}
			}

			return onlyvalues;
		}

		//region > handleMessage
		private Handler mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				try {
					switch (msg.what) {
						case 0:{
							// The ticket is notified of the new line here, on the main thread,
							// after setProgress added it without notification.
							TICKET.notifyTicketLineaAdded(result);

							ShowCabecera();

							if (PRODUCTOLINEA != null) {
								PRODUCTOLINEA.setLinea(result);
							}
							if (PADLINEA != null) {
								PADLINEA.setLinea(result);
							}
							// A new pack item (tipo 3) re-evaluates its parent pack's
							// completeness, as DeleteLinea does on removal.
							if (pBasics.isEquals(result.getTipo(), "3")) {
								synchronized (TICKET.lineasLockObject) {
									for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {
										if (TL1.getLinea() == result.getPerteneceA()) {
											if (pBasics.isEquals(TL1.getTipo(), "2")) {
												TL1.Freeze();
												if (cTicket.IsPackComplete(TICKET, TL1)) {
													TL1.setIsPackComplete(true);
												} else {
													TL1.setIsPackComplete(false);
												}
												TL1.UnFreeze();
											}
										}
									}
								}
							}
							//region | COMPROBAR SI EL PRODUCTO A AÑADIR TIENE SUPLEMENTOS/MODIIFICADORES
							if (pBasics.isEquals(result.getTipo(), "2")) {
								// A new pack line opens the pack card, and the semaphore stays
								// held until the card closes.
								ShowPack(result, new OnShowPackListener() {
									@Override
									public void Completed() {
										SendFinishSignal();
									}
								});

								InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));

							} else {
								// Mandatory supplements come first; when the article also has
								// mandatory modifiers, their card opens from the supplements
								// card's button and releases only when answered. The next queued
								// product waits meanwhile.
								if (APTI.CV.suplementosobligatorios) {
									cVentaSuplementos cAMS = new cVentaSuplementos(mContext, mContext);
									cAMS.TicketActual = TICKET;
									cAMS.LineaActual = result;
									cAMS.TarifaActual = result.getTarifa();
									cAMS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
									cAMS.setCardKind(pEnum.CardKind.Unbound);
									cAMS.setCardParent(mContext);
									cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
										@Override
										public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
											if (APTI.CV.modificadoresobligatorios) {
												cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext);
												cAMS.TicketActual = TICKET;
												cAMS.LineaActual = result;
												cAMS.Master = result.getCodigoArticulo();
												cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
												cAMS.setCardKind(pEnum.CardKind.Unbound);
												cAMS.setCardParent(mContext);
												cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
													@Override
													public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
														InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
														SendFinishSignal();
														return true;
													}
												});
												cAMS.CreateLayout("main");

											} else {
												if (ticketAdapter != null) {
													InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
												}
												SendFinishSignal();
											}
											return true;
										}
									});
									cAMS.CreateLayout("main");

								} else if (APTI.CV.modificadoresobligatorios) {
									cVentaModificadores cAMS = new cVentaModificadores(mContext, mContext);
									cAMS.TicketActual = TICKET;
									cAMS.LineaActual = result;
									cAMS.Master = result.getCodigoArticulo();
									cAMS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
									cAMS.setCardKind(pEnum.CardKind.Unbound);
									cAMS.setCardParent(mContext);
									cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
										@Override
										public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
											InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
											SendFinishSignal();
											return true;
										}
									});
									cAMS.CreateLayout("main");
								} else {
									InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
									SendFinishSignal();
								}
							}
							break;
						}
						case 1:{
							if (result != null) {
								// The merged line was frozen on the worker thread in run and is
								// unfrozen here on the main thread.
								result.UnFreeze();
								if (ticketAdapter != null) {
									InitProcLastItem(TICKET.GetLineasTicket().indexOf(result));
								}
								if (PRODUCTOLINEA != null) {
									PRODUCTOLINEA.setLinea(result);
								}
								if (PADLINEA != null) {
									PADLINEA.setLinea(result);
								}
								if (pBasics.isEquals(result.getTipo(), "3")) {
									synchronized (TICKET.lineasLockObject) {
										for (sdTicketLinea TL1 : TICKET.GetLineasTicket()) {
											if (TL1.getLinea() == result.getPerteneceA()) {
												if (pBasics.isEquals(TL1.getTipo(), "2")) {
													TL1.Freeze();
													if (cTicket.IsPackComplete(TICKET, TL1)) {
														TL1.setIsPackComplete(true);
													} else {
														TL1.setIsPackComplete(false);
													}
													TL1.UnFreeze();
												}
											}
										}
									}
								}
								// A merged pack line reopens the pack card and releases when it
								// closes.
								if (pBasics.isEquals(result.getTipo(), "2")) {
									ShowPack(result, new OnShowPackListener() {
										@Override
										public void Completed() {
											SendFinishSignal();
										}
									});
								} else {
									SendFinishSignal();
								}
							}
							break;
						}
						case 2:{
							// The changed line was frozen in run; unfreezing it here completes the
							// unit change.
							result.UnFreeze();
							SendFinishSignal();
							break;
						}
					}
				}catch (Exception e){
					// Any exception still releases, so one failing line does not hold up later
					// adds.
					SendFinishSignal();
				}
			}
		};
		//endregion

		private void SendFinishSignal(){
			// Tells the listener, then releases the permit; it must run once for each acquire.
			if (LISTENER != null){
				LISTENER.OnFinish();
			}
			SEMAPHORE.release();
			Log.d("cTicketVista", "SEMAPHORE RELEASED");
		}

        @Override
        public void run() {

            // Computed before any line is built, so no add or change may leave a line with the
            // opposite sign to the ticket's lines.
            int onlyValues = checkValues();

            if (APTI.isIncDec) {

                if (onlyValues != 0) {
                    // Sign check on the result: with positive lines, a line of 1 unit at 3.00
                    // decremented by 2 gives (1 - 2) * 3.00 = -3.00 and is refused. Early exits
                    // tell the listener but release nothing, since no permit was taken.
                    if (onlyValues > 0 && (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo()) < 0)) {
                        cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                        if (LISTENER != null) LISTENER.OnFinish();
                        return;
                    }
                    if (onlyValues < 0 && (((APTI.liIncDec.getUnidades() + APTI.vaIncDec) * APTI.liIncDec.getImporteArticulo()) > 0)) {
                        cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                        if (LISTENER != null) LISTENER.OnFinish();
                        return;
                    }
                }

                // Frozen here on the worker thread; message 2 unfreezes it.
                APTI.liIncDec.Freeze();

                // A decrement that leaves units behind records the removed units as a discarded
                // (D) copy of the line, appended with Linea equal to the new line count. From 3
                // units, Minus leaves 2 and adds a D copy holding 1.
                if (APTI.vaIncDec < 0 && (APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0) {

                    sdTicketLinea tNew = new sdTicketLinea();
                    tNew.Freeze();

                    cTicket.getzTicket().DuplicateLinea(APTI.liIncDec, tNew);
                    tNew.setEstado("D");
                    tNew.setUnidades(-1 * APTI.vaIncDec);

                    tNew.Freeze();

                    TICKET.AddTicketLineaNoNotifyCreation(tNew);

                    tNew.setLinea(TICKET.GetLineasTicket().size());
                    tNew.setEstado("D");

                    tNew.UnFreezeNoMessage();
                }

                // With units left, the line is updated and shown on the customer display, with the
                // tax-included price or ImporteArticuloBase depending on the header.
                if ((APTI.liIncDec.getUnidades() + APTI.vaIncDec) != 0) {

                    APTI.liIncDec.setUnidades(APTI.liIncDec.getUnidades() + APTI.vaIncDec);


                    if (APTI.liIncDec.TicketRef != null && APTI.liIncDec.TicketRef.GetCabecera() != null) {
                        if (pBasics.isEquals(APTI.liIncDec.TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                            VFD_Display(APTI.liIncDec.TicketRef.GetCabecera().getNumticket().intValue(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getNombreArticulo(), APTI.liIncDec.getImporteArticulo(), APTI.liIncDec.getCodigoArticulo());
                        } else {
                            VFD_Display(APTI.liIncDec.TicketRef.GetCabecera().getNumticket().intValue(), APTI.liIncDec.getUnidades(), APTI.liIncDec.getNombreArticulo(), APTI.liIncDec.ImporteArticuloBase, APTI.liIncDec.getCodigoArticulo());
                        }
                    }

                } else {

                    // Reaching zero marks the line itself discarded instead: from 1 unit, Minus
                    // gives 0 and estado D with no copy. Negative starting units are set to 0
                    // first.
                    if (APTI.liIncDec.getUnidades() < 0)
                        APTI.liIncDec.setUnidades(0F);
                    APTI.liIncDec.setEstado("D");

                    if (onLineaDescartada != null)
                        onLineaDescartada.LineaDescartada(APTI.liIncDec);


                    // The action bar is hidden on the main thread, posting from this worker.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (ABAR != null)
                            ABAR.Hide();
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ABAR != null)
                                    ABAR.Hide();
                            }
                        };

                        mainHandler.post(myRunnable);
                    }

                }


                // Hands over as a unit change; message 2 follows once the permit is taken.
                setProgress(APTI.liIncDec, false);

            } else {

                Boolean hay = false;
                // Pack child: a new line of tipo 3 tied to the master pack line. FillLinea runs
                // before the sign check, since the price is known only after it.
                if (APTI.ipc != null) {


                    sdTicketLinea tNew = new sdTicketLinea();
                    tNew.Freeze();

                    tNew.setUsuarioCreacion(cMain.USUARIO);
                    tNew.setTarifa(TICKET.GetCabecera().getTarifa());
                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    tNew.setFechaCreacion(postFormater.format(new Date()));
                    tNew.setCodigoArticulo(APTI.producto);
                    tNew.setUnidades(APTI.unidades);

                    cDBTicket.FillLinea(tNew, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                    if (onlyValues != 0) {
                        if (onlyValues > 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) < 0)) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                            if (LISTENER != null) LISTENER.OnFinish();
                            return;
                        }
                        if (onlyValues < 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) > 0)) {
                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                            if (LISTENER != null) LISTENER.OnFinish();
                            return;
                        }
                    }

                    tNew.setInvitacion("");


                    tNew.setGrupoPack(APTI.ipc.grupopack);
                    tNew.setGrupoPackNombre(APTI.ipc.grupopacknombre);
                    tNew.setPerteneceA(APTI.ipc.lineamaster.getLinea());
                    tNew.setTipoPack(APTI.ipc.codigopack);
                    tNew.setTipo("3");


                    cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), tNew, APTI.CV);

                    // With tax included the line is shown on the display now; when setProgress
                    // attaches the line it then shows the ticket total.
                    if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, tNew.getNombreArticulo(), tNew.getImporteArticulo(), tNew.getCodigoArticulo());
                    }

                    setProgress(tNew,true);

                } else {

                    // Only articles of tipo "1" are consolidated into an existing line
                    boolean BB = false;
                    if (APTI.CV != null) {
                        if (pBasics.isEquals(APTI.CV.tipo, "1")) {
                            BB = true;
                        }
                    }

                    // The first active, non-component line with the same article code takes the
                    // units; when a price was given it must also match, and with no price any
                    // price matches. Adding 1 to a line of 2 gives 3.
                    if (CONSOLIDAR && BB) {

                        synchronized (TICKET.lineasLockObject) {
                            Iterator<sdTicketLinea> iterator = TICKET.GetLineasTicket().iterator();

                            sdTicketLinea TL;
                            while (iterator.hasNext()) {

                                TL = iterator.next();

                                if (TL.getEstado().equals("D")) {
                                    continue;
                                }

                                if( pBasics.isEquals( TL.getTipo(),  "3")){
                                    continue;
                                }


                                // We check id + price
                                if (TL.getCodigoArticulo().equals(APTI.producto)) {
                                    if (!TL.getImporteArticulo().equals(APTI.price) && APTI.price != null) {
                                        continue;
                                    }

                                    if (onlyValues != 0) {
                                        if (onlyValues > 0 && ((((TL.getUnidades() + APTI.unidades)) * TL.getImporteArticulo()) < 0)) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                            if (LISTENER != null) LISTENER.OnFinish();
                                            return;
                                        }
                                        if (onlyValues < 0 && ((((TL.getUnidades() + APTI.unidades)) * TL.getImporteArticulo()) > 0)) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                            if (LISTENER != null) LISTENER.OnFinish();
                                            return;
                                        }
                                    }


                                    // CONSOLIDATE AND UPDATE
                                    TL.Freeze();

                                    // The line was frozen just above; message 1 unfreezes it on
                                    // the main thread.
                                    TL.setUnidades(TL.getUnidades() + APTI.unidades);


                                    if (APTI.price != null) {
                                        TL.setImporteArticulo(APTI.price);
                                    }


                                    if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, TL.getNombreArticulo(), TL.getImporteArticulo(), TL.getCodigoArticulo());
                                    }

                                    // Returns inside the loop after the first match, so at most
                                    // one line is merged.
                                    setProgress(TL, false);

                                    return;
                                }
                            }
                        }
                    }

                    // No matching line: a new tipo 1 line is built from the article and the
                    // ticket's tarifa, checked for sign and given its taxes.
                    if (!hay) {
                        Log.d("cTicketVista->AddProductThread()->run()", "Begin inserting procedure");
                        sdTicketLinea tNew = new sdTicketLinea();
                        tNew.Freeze();

                        tNew.setUsuarioCreacion(cMain.USUARIO);
                        tNew.setTarifa(TICKET.GetCabecera().getTarifa());
                        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                        tNew.setFechaCreacion(postFormater.format(new Date()));
                        tNew.setCodigoArticulo(APTI.producto);

                        tNew.setTipo("1");
                        tNew.setUnidades(APTI.unidades);


                        cDBTicket.FillLinea(tNew, TICKET.GetCabecera().getTarifa(), APTI.nombre, APTI.CV, APTI.price, TICKET.GetCabecera());

                        if (onlyValues != 0) {
                            if (onlyValues > 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) < 0)) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                if (LISTENER != null) LISTENER.OnFinish();
                                return;
                            }
                            if (onlyValues < 0 && ((tNew.getUnidades() * tNew.getImporteArticulo()) > 0)) {
                                cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                if (LISTENER != null) LISTENER.OnFinish();
                                return;
                            }
                        }
                        
                        cCacheImpuestos.fillTicketArticuloImpuestos(APTI.producto, TICKET.GetCabecera().getTarifa(), tNew, APTI.CV);

                        if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                            VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, tNew.getNombreArticulo(), tNew.getImporteArticulo(), tNew.getCodigoArticulo());
                        }

                        setProgress(tNew, true);
 
                    } else {

                        setProgress(null, true);
                    }
                }

            }

        }

        /*
        Hands the line over to the UI: an incremented/decremented line (message 2),
        a newly created line that is added to the ticket first (message 0),
        or an existing line that was consolidated (message 1).
        The message is sent once the semaphore has been acquired.
        */
        private void setProgress(final sdTicketLinea lin, Boolean justCreated) {
            // A null line only tells the caller it finished, and sends no UI message. No semaphore
            // was acquired, so none is released.
            if (lin == null) {
                if (LISTENER != null) LISTENER.OnFinish();
            } else {
                // Kept in result for the main-thread handler.
                result = lin;

                //CASE isIncDec 
                if (APTI.isIncDec)
                {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE1");

                    // Polling path: when FULLWAIT is off, up to ten posts about 100 ms apart try
                    // the permit on the main thread, and the one that gets it stops the loop by
                    // setting ICOUNTER to -10 and sends the message.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            if (!FULLWAIT) {
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                                ICOUNTER = -10;
                                                Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                                mHandler.sendEmptyMessage(2);
                                            }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The caller is told it finished only on the last attempt, so
                                    // it hears once if no post has acquired the semaphore by then.
                                    // Nothing was acquired, so nothing is released.
                                    if (ICOUNTER == 1) {
                                        if (LISTENER != null) LISTENER.OnFinish();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                // With FULLWAIT, the wait blocks this helper thread rather than
                                // the caller. An interrupt still tells the caller it finished,
                                // without releasing the semaphore it did not acquire.
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE1 ADQUIRED");
                                    mHandler.sendEmptyMessage(2);
                                } catch (InterruptedException e) {
                                    if (LISTENER != null) LISTENER.OnFinish();
                                }
                            }
                        }
                    };

                    thread.start();
                //CASE new line
                } else if (justCreated) {
                    // A new line is attached only if it has no ticket yet. Under the static lock
                    // it is added without notification and numbered with the new line count, so a
                    // line appended to two others gets Linea 3; taxes are recalculated before
                    // totals.
                    if (lin != null && lin.TicketRef == null) {
                        synchronized (sRecalculaLock) {

                            lin.Freeze();

                            TICKET.AddTicketLineaNoNotifyCreation(lin);
                            lin.setLinea(TICKET.GetLineasTicket().size());

                            lin.UnFreezeNoMessage();

                            TICKET.RecalculaImpuestos();
                            TICKET.RecalculaTotales();

                            // Without tax included the display shows the line's base price; with
                            // it, the new ticket total.
                            if (!pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                                VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, lin.getNombreArticulo(), lin.ImporteArticuloBase, lin.getCodigoArticulo());
                            } else {
                                VFD_Display(TICKET.GetCabecera().getImporte());
                            }
                        }
                    }

                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE2");
                    // Permit wait for a new line; message 0 follows.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {

                            if (!FULLWAIT) {
                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                            ICOUNTER = -10;
                                            Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                            mHandler.sendEmptyMessage(0);
                                        }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ICOUNTER == 1) {
                                        if (LISTENER != null) LISTENER.OnFinish();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE2 ADQUIRED");
                                    mHandler.sendEmptyMessage(0);
                                } catch (InterruptedException e) {
                                    if (LISTENER != null) LISTENER.OnFinish();
                                }
                            }
                        }
                    };
                    thread.start();
                     //CASE consolidated line
                } else {
                    Log.d("cTicketVista", "JUST BEFORE ADQUIRING SEMAPHORE3");

                    // Merged line: same display rule as a new line, then message 1 once the permit
                    // is taken.
                    if (!pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
                        VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), APTI.unidades, lin.getNombreArticulo(), lin.ImporteArticuloBase, lin.getCodigoArticulo());
                    } else {
                        VFD_Display(TICKET.GetCabecera().getImporte());
                    }

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (!FULLWAIT) {

                                ICOUNTER = 10;
                                while (ICOUNTER > 0) {
                                    Handler HDMAIN = new Handler(Looper.getMainLooper());
                                    HDMAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SEMAPHORE.tryAcquire()) {
                                            ICOUNTER = -10;
                                            Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                            mHandler.sendEmptyMessage(1);
                                        }
                                        }
                                    });
                                    if (ICOUNTER > 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (ICOUNTER == 1) {
                                        if (LISTENER != null) LISTENER.OnFinish();
                                    }
                                    ICOUNTER--;
                                }
                            } else {
                                try {
                                    SEMAPHORE.acquire();
                                    Log.d("cTicketVista", "SEMAPHORE3 ADQUIRED");
                                    mHandler.sendEmptyMessage(1);
                                } catch (InterruptedException e) {
                                    if (LISTENER != null) LISTENER.OnFinish();
                                }
                            }
                        }
                    };
                    thread.start();
                }
                
                if (psCommon.isExtendedLog) 
 
                    Log.d("cTicketVista->AddProductThread()->setProgress()", "End inserting procedure");
            }
        }
	}

}
