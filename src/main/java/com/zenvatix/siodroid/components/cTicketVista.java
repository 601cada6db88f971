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

public class cTicketVista {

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

	public interface OnInternalNewTicketListener {
		public void onNewTicketCreated(sdTicket NT);
	}
	OnInternalNewTicketListener onInternalNewTicketListener = null;

	public interface OnLineaDescartadaListener {
		public void LineaDescartada(sdTicketLinea TL);
	}
	OnLineaDescartadaListener onLineaDescartada = null;

    public interface IShowViewClientesCallback {
        void WindowClosed(boolean seleccion);
    }
    private IShowViewClientesCallback mShowViewClientesCallback;

	gsDeviceVFD DeviceVFD;
	gsDeviceSCA DeviceSCA;

	public sdTicket TICKET;
	cTicketAdapterV2 ticketAdapter = null;
	private ListView gridTicket;
	public Boolean ReadOnly = true;
	public Boolean CabeceraReadOnly = false;
	public Boolean IsPack = false;
	public dProductoLinea PRODUCTOLINEA = null;
	public dPadLinea PADLINEA = null;

	/**
	 * Both devices are loaded once, here. The VFD methods allow for a null display.
	 */
	public cTicketVista(Context c){
		mContext = c;
		DeviceVFD = dDevices.LoadDeviceVFD();
		DeviceSCA = dDevices.LoadDeviceSCA();
	}

	//region sincroniza botonera seleccion linea
	public cBotoneraTicket cMV; 
	public void setBotonera(cBotoneraTicket bt){
		cMV = bt;
		cMV.setOnKeyboardPanelListener2(OKP);
	}
	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {

		@Override
		public void onPageSelected(String oldPage, String newPage) {
			// Leaving the "line" page drops the line selection, so the custom keys below do
			// nothing until a line is chosen again.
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

					cVentaSuplementos cAMS = new cVentaSuplementos(mContext,mContext);
					cAMS.TicketActual = TICKET;
					cAMS.LineaActual = ticketAdapter.getSelectedElement();
					// The supplements editor gets the line's own tariff, not the ticket header's.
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
				if (pBasics.isEquals(keypulsada.getCode(), "Packs")){
					sdTicketLinea TL = ticketAdapter.getSelectedElement();
					ShowPack(TL,null);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Invitar")){
					// Invitar toggles. A line not yet marked "S" gets the mark and a 100% discount
					// only after the user confirms. An invited line goes back to no mark and 0%
					// straight away, without asking.
					if (!pBasics.isEquals(ticketAdapter.getSelectedElement().getInvitacion(), "S")){
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), mContext,
								new pQuestion.OnDialogResult(){
							@Override
							public void onResult(Object sender,
									pQuestion.DialogResult resultado) {
								// The selection is read again when the answer arrives, so the
								// discount goes to whatever line is selected at that moment. The
								// null check covers CloseView having run while the question was
								// open.
								if (resultado == pQuestion.DialogResult.OK && ticketAdapter != null){
									sdTicketLinea TL = ticketAdapter.getSelectedElement();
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
					// Nombre also toggles. A line with no name opens the editor, and a line that
					// already has a name has it cleared at once.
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
								if (ButtonId == 0){
									String TT = cAMS.GetCurrentValue();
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
					cAMS.TextoActual = ticketAdapter.getSelectedElement().getTextoCocina();
					cAMS.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
					cAMS.setCardKind(pEnum.CardKind.Unbound);
					cAMS.setCardParent(mContext);
					cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler () {
						@Override
						public Boolean ValueButtonClick(Object sender,int ButtonId, ArrayList<String> value) 
						{
							// Button 0 stores the typed text. Button 1 clears the text only after
							// the user confirms.
							if (ButtonId == 0){
								String TT = cAMS.GetCurrentValue();
								sdTicketLinea TL = ticketAdapter.getSelectedElement();
								TL.Freeze();
								TL.setTextoCocina(TT);
								TL.UnFreeze();
							}
							if (ButtonId == 1){
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), mContext,
										new pQuestion.OnDialogResult(){
									@Override
									public void onResult(Object sender,
											pQuestion.DialogResult resultado) {
										if (resultado == pQuestion.DialogResult.OK){
											// Re-read at answer time, like the other
											// confirmations, so the line selected at that moment
											// is the one changed.
											sdTicketLinea TL = ticketAdapter.getSelectedElement();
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
									Float FF = Float.parseFloat(TT);
									sdTicketLinea TL = ticketAdapter.getSelectedElement();
									TL.Freeze();

									// With a tax-included tariff the typed price is stored as
									// entered. Otherwise it is treated as a net amount and
									// converted using the article's tax, the line units and the
									// article's UnidadValor.
									if(cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa())){
										TL.setImporteArticulo(FF);
									}else{
										ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
										TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), FF, TICKET.GetCabecera().getTipoImpuesto(),TL.getUnidades(), RArt.getAsFloat("UnidadValor")));
									}

									TL.UnFreeze();
								} catch (Exception e) {
									pMessage.ShowMessage(mContext,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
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

		@Override
		public void onDoAction(gsAction item, String level, String code) {
			DoAction(item);
		}

		@Override
		public void onChangeEnabled(gsAction item) {
		}

	};

	private Timer TIMER;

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
	boolean FIRSTENTRY = true;

	/**
	 * Must run after CreateVisualComponent, because the clear is posted on the header view. It
	 * runs later on the UI thread, not during this call.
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

	public void VFD_Display(double ticketnum, Float unidades, String articulo,
			Float precio, Float total, String codarticulo) {
		if (DeviceVFD != null)
			DeviceVFD.Command_ShowSaleLine(ticketnum, unidades, articulo, precio,
					total, codarticulo, TICKET.GetCabecera().getImporte(),
					FIRSTENTRY, cMain.uFormat, cMain.nFormatNoSymbol);
		// Cleared even when no display is attached, so only the first call on this instance ever
		// passes true.
		FIRSTENTRY = false;
	}

	public void VFD_Display(double ticketnum, Float unidades, String articulo,
			Float precio, String codarticulo) {
		// The line total is units times price, for example 3 × 2.50 gives 7.50. Both arguments are
		// unboxed, so neither may be null.
		VFD_Display(ticketnum, unidades, articulo, precio, unidades * precio,
				codarticulo);
	}

	public void VFD_Display(Float total) {
		if (DeviceVFD != null)
			DeviceVFD.Command_ShowSaleLine(total, cMain.uFormat, cMain.nFormatNoSymbol);
	}	

	/**
	 * Stays true until CreateVisualComponent reads the configuration.
	 */
	private Boolean CONSOLIDAR = true;

	Object SYNC_ADD_LINEA = new Object();
	/**
	 * One permit with fair ordering: at most one holder at a time, and waiting threads get the
	 * permit in arrival order.
	 */
	private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);
	/**
	 * Static, so every instance of this class shares this one lock.
	 */
	private static Object sRecalculaLock = new Object(); 

	public View getCabeceraComponent(){
		return layoutCabecera;
	}

	public void CreateVisualComponent(final ViewGroup layoutCabeceraGROUP){
		layoutCabeceraGROUP.setBackgroundColor(Color.WHITE);

		int layoutCabecera_id = R.id.vistaticket_cabecera1;
		layoutCabecera = new LinearLayout(mContext);
		layoutCabecera.setPadding(0, 0, 0, 0);
		int BackgroundDrawable = cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", "");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layoutCabecera as root attaches the layout and returns that root, so
		// findViewById is needed to reach the inner header view.
		viewCabecera = inflater.inflate(R.layout.vistaticket_cabecera, layoutCabecera)
				.findViewById(layoutCabecera_id);
		viewCabecera.setBackgroundResource(BackgroundDrawable);
		layoutCabeceraGROUP.addView(layoutCabecera);
		
		ImageView IV = (ImageView)layoutCabecera.findViewById(R.id.cabecera_fotousuario);
		IV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Header taps are ignored unless both ReadOnly and CabeceraReadOnly are false, and
				// ReadOnly starts as true.
				if (!ReadOnly && !CabeceraReadOnly){
					// The flag is raised before DoLogin runs. The photo has its own click
					// listener, so tapping it does not also open the header popup.
					IS_LOGEANDO_NOW = true;
					DoLogin();
				}
			}
		});
		
		layoutCabecera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		gridTicket.setDividerHeight(3);
		gridTicket.setPadding(10, 0, 10, 0);
		gridTicket.setBackgroundColor(Color.TRANSPARENT);
		// Added after the header, so the group holds the header first and the list second.
		layoutCabeceraGROUP.addView(gridTicket);

		// Only the exact value "S" turns consolidation on. A missing or different value turns it
		// off, replacing the default of true.
		if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO"), "S")){
			CONSOLIDAR = true;
		}else{
			CONSOLIDAR = false;
		}
	}
	/**
	 * Gives 14 digits with no separators. Like any SimpleDateFormat it is not thread-safe, and
	 * this one instance is shared by everything using this object.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	Date fCreacion = null;
	String fCreacionString = null; 
	String fCreacionLocale = "";


	public void CloseView(){
		// Afterwards the adapter is null, so the key handler and the dialog callbacks that check
		// it do nothing.
		if (ticketAdapter != null){
			ticketAdapter.notifyDataSetInvalidated();
			ticketAdapter.notifyDataSetInvalidated();
			ticketAdapter.Destroy();
			ticketAdapter = null;
		}
	}

	private String Last_Usuario_Codigo = "";
	public Context POPUPCONTEXT = null;
	private View viewCabecera;
	RelativeLayout cabeceraTicket;

	Context mContext;
	public  Activity PARENTACTIVITY = null;
	private LinearLayout layoutCabecera;

	public boolean IS_LOGEANDO_NOW = false;
	/**
	 * Only stores zone, position and register for later use. Nothing else happens here.
	 */
	public void PreCreateNewTicket(String Zona, String Puesto, String Caja){
	
		___ZONA = Zona;
		___PUESTO = Puesto;
		___CAJA = Caja;
	}
	private String ___ZONA;
	private String ___PUESTO;
	private String ___CAJA;
	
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

}
