package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBDocumento;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioTarifa;
import com.zenvatix.siodroid.pMantenimientosSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The document twin of cTicketVista: shows a purchase/stock document (header and lines) of one
 * class (PP, PC, AC, AV, IN), creates, loads and saves it, and adds, prices and removes its lines.
 */
public class cDocumentoVista {

	public interface OnDocumentoListener {
		public void onDocumentoSaved();
		public void onDocumentoReaded(sdDocumento elemento);
		public void onDocumentoChanged(sdDocumento elemento);
		public void onLineAdded(sdDocumento elemento);
		public boolean onLineClicked(sdDocumentoLinea elemento);
		public boolean onCabeceraClicked();
	}

	public interface OnValuesChanged {
		public void onTarifaChanged(String tarifacodigo, String tarifanombre);
		public void onAnaliticaChanged(String analitica);
	}

	public interface OnLineaDescartadaListener {
		public void LineaDescartada(sdDocumentoLinea elemento);
	}

	private interface OnInternalNewDocumentoListener {
		public void onNewDocumentoCreated(sdDocumento elemento);
	}

	Context mContext;
	String CLASE;
	public sdDocumento DOCUMENTO;
	cDocumentoAdapterV2 documentoAdapter = null;
	private ListView gridDocumento;
	private LinearLayout layoutCabecera;
	private View viewCabecera;
	public Boolean ReadOnly = true;
	public Activity PARENTACTIVITY = null;
	public dDocumentoProductoLinea PRODUCTOLINEA = null;
	public cBotoneraDocumento cMV;

	private OnDocumentoListener onDocumentoListener = null;
	private OnValuesChanged onValuesChanged = null;
	private OnLineaDescartadaListener onLineaDescartadaListener = null;
	private OnInternalNewDocumentoListener onInternalNewDocumentoListener = null;

	public cDocumentoVista(Context c, String clase) {
		mContext = c;
		CLASE = clase;
	}

	public void setOnDocumentoListener(OnDocumentoListener listener) {
		onDocumentoListener = listener;
	}

	public void SetOnValuesChanged(OnValuesChanged listener) {
		onValuesChanged = listener;
	}

	public void setOnLineaDescartadaListener(OnLineaDescartadaListener listener) {
		onLineaDescartadaListener = listener;
	}

	//region botonera
	public void setBotonera(cBotoneraDocumento bt) {
		cMV = bt;
		cMV.setOnKeyboardPanelListener2(OKP);
	}

	gsKeyboardPanel.OnKeyboardPanelListener OKP = new gsKeyboardPanel.OnKeyboardPanelListener() {

		@Override
		public void onPageSelected(String oldPage, String newPage) {
			// Leaving the "line" page drops the line selection.
			if (!pBasics.isEquals("line", newPage) && documentoAdapter != null) {
				documentoAdapter.setSelectedElement(null);
				documentoAdapter.setSelectedElementNumber(0);
			}
		}

		@Override
		public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {
			// Only custom keys act, and only on a selected line.
			if (keypulsada != null && keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom && documentoAdapter != null && documentoAdapter.getSelectedElement() != null) {
				if (pBasics.isEquals(keypulsada.getCode(), "Plus")) {
					IncProducto(documentoAdapter.getSelectedElement(), 1F);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Minus")) {
					IncProducto(documentoAdapter.getSelectedElement(), -1F);
				}
				if (pBasics.isEquals(keypulsada.getCode(), "Delete")) {
					DeleteLinea(documentoAdapter.getSelectedElement());
				}
			}
		}
	};
	//endregion

	public void CreateVisualComponent(final ViewGroup layoutCabeceraGROUP) {
		layoutCabeceraGROUP.setBackgroundColor(Color.WHITE);

		layoutCabecera = new LinearLayout(mContext);
		layoutCabecera.setPadding(0, 0, 0, 0);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewCabecera = inflater.inflate(R.layout.vistaticket_cabecera, layoutCabecera).findViewById(R.id.vistaticket_cabecera1);
		viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
		layoutCabeceraGROUP.addView(layoutCabecera);

		layoutCabecera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ReadOnly && onDocumentoListener != null) {
					if (onDocumentoListener.onCabeceraClicked())
						remarkCabecera();
				}
			}
		});

		gridDocumento = new ListView(mContext);
		gridDocumento.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		gridDocumento.setDivider(cCommon.getDrawable(R.drawable.my_closedborderseparadorlineaticket_v2));
		gridDocumento.setDividerHeight(3);
		gridDocumento.setPadding(10, 0, 10, 0);
		gridDocumento.setBackgroundColor(Color.TRANSPARENT);
		layoutCabeceraGROUP.addView(gridDocumento);
	}

	public void CloseView() {
		if (documentoAdapter != null) {
			documentoAdapter.notifyDataSetInvalidated();
			documentoAdapter.Destroy();
			documentoAdapter = null;
		}
	}

	public void Destroy() {
		CloseView();
		DOCUMENTO = null;
		onDocumentoListener = null;
		onValuesChanged = null;
		onLineaDescartadaListener = null;
		PARENTACTIVITY = null;
		PRODUCTOLINEA = null;
		cMV = null;
	}

	//region creación y lectura
	/**
	 * Only stores the class; the document is created on the first line added.
	 */
	public void PreCreateNewDocumento(String clase) {
		CLASE = clase;
	}

	public void CreateNewDocumento(String clase) {
		CLASE = clase;

		cDBDocumento.cCommCreateDocumento comm = new cDBDocumento.cCommCreateDocumento();
		comm.setOnNewDocumentoListener(new cDBDocumento.cCommCreateDocumento.OnNewDocumentoListener() {
			@Override
			public void onNewDocumentoCreated(syDocumentos.syResult Result, sdDocumento NewDocumento) {
				if (Result == syDocumentos.syResult.syOK && NewDocumento != null) {
					ShowDocumento(NewDocumento);
				} else {
					if (onDocumentoListener != null)
						onDocumentoListener.onDocumentoReaded(null);
				}

				if (onInternalNewDocumentoListener != null)
					onInternalNewDocumentoListener.onNewDocumentoCreated(DOCUMENTO);
			}
		});

		cDBDocumento.cCommCreateDocumentoData DATA = new cDBDocumento.cCommCreateDocumentoData();
		DATA.CLASE = CLASE;
		DATA.TRAINING = cMain.TRAINING;
		comm.execute(DATA);
	}

	private void CreateNewAdapter() {
		if (documentoAdapter != null) {
			documentoAdapter.Destroy();
			documentoAdapter = null;
		}
		DOCUMENTO = null;

		documentoAdapter = new cDocumentoAdapterV2(mContext, ReadOnly);
		if (gridDocumento != null)
			gridDocumento.setAdapter(documentoAdapter);

		documentoAdapter.setOnProductoDocumentoListener(new cDocumentoAdapterV2.OnProductoDocumentoListener() {
			@Override
			public void onDocumentoReaded(sdDocumento documento) {
				DOCUMENTO = documento;
				if (DOCUMENTO != null)
					ShowCabecera();

				if (PRODUCTOLINEA != null) {
					PRODUCTOLINEA.setDocumento(DOCUMENTO);
					PRODUCTOLINEA.setLinea(null);
				}

				if (onDocumentoListener != null)
					onDocumentoListener.onDocumentoReaded(DOCUMENTO);
			}

			@Override
			public void onDocumentoChanged(sdDocumento documento) {
				DOCUMENTO = documento;
				ShowCabecera();

				if (onDocumentoListener != null)
					onDocumentoListener.onDocumentoChanged(DOCUMENTO);
			}

			@Override
			public void onDocumentoLineAdded(sdDocumento documento) {
				ShowCabecera();

				if (onDocumentoListener != null)
					onDocumentoListener.onLineAdded(documento);
			}
		});

		documentoAdapter.setOnLineSelected(new cDocumentoAdapterV2.OnLineSelected() {
			@Override
			public boolean onClick(cDocumentoAdapterItemV2 item) {
				if (!ReadOnly && item != null && item.getDocumentoLinea() != null && !pBasics.isEquals(item.getDocumentoLinea().getEstado(), "D")) {
					// Returning true from onLineClicked consumes the click, and the line page is
					// not opened.
					boolean IsClickTaken = false;
					if (onDocumentoListener != null)
						IsClickTaken = onDocumentoListener.onLineClicked(item.getDocumentoLinea());

					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(item.getDocumentoLinea());

					if (!IsClickTaken && cMV != null && !cMV.isTextEntered()) {
						cMV.setPage("line");
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onLongClick(cDocumentoAdapterItemV2 item) {
				return false;
			}
		});
	}

	public void ShowDocumento(String clase, Integer codigo) {
		CLASE = clase;
		CreateNewAdapter();
		documentoAdapter.go(clase, codigo);
	}

	public void ShowDocumento(sdDocumento documento) {
		CLASE = documento.GetCabecera().getClase();
		CreateNewAdapter();
		documentoAdapter.go(documento);
	}
	//endregion

	//region cabecera
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	private void SetCabeceraText(int id, String value) {
		TextView TV = (TextView) layoutCabecera.findViewById(id);
		if (TV != null && !pBasics.isEquals(TV.getText().toString(), value))
			TV.setText(value);
	}

	public void ShowCabecera() {
		if (layoutCabecera == null || DOCUMENTO == null)
			return;

		try {
			SetCabeceraText(R.id.cabecera_codigo, DOCUMENTO.GetCabecera().getClase() + "/" + cMain.dFormat.format(DOCUMENTO.GetCabecera().getNumDocumento().doubleValue()));

			String FECHA = "";
			try {
				FECHA = sdf.parse(DOCUMENTO.GetCabecera().getFechaCreacion()).toLocaleString();
			} catch (Exception e) {
				FECHA = "";
			}
			SetCabeceraText(R.id.cabecera_fecha, FECHA);
			SetCabeceraText(R.id.cabecera_importe, cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte().doubleValue()));

			if (DOCUMENTO.GetDtosDocumento().size() > 0) {
				SetCabeceraText(R.id.cabecera_bruto, cCommon.getLanguageString(R.string.Bruto).concat(": ").concat(cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte_Bruto().doubleValue())));
				SetCabeceraText(R.id.cabecera_importe_descuento, cCommon.getLanguageString(R.string.Dto).concat(": ").concat(cMain.nFormat.format(DOCUMENTO.GetCabecera().getImporte_Descuentos().doubleValue())));
				SetCabeceraText(R.id.cabecera_texto_descuento, DOCUMENTO.GetDtosDocumento().get(0).getDescuento_Nombre());
			} else {
				SetCabeceraText(R.id.cabecera_bruto, "");
				SetCabeceraText(R.id.cabecera_importe_descuento, "");
				SetCabeceraText(R.id.cabecera_texto_descuento, "");
			}

			SetCabeceraText(R.id.cabecera_cliente, pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica_Nombre()) ? DOCUMENTO.GetCabecera().getAnalitica_Nombre() : "");
			SetCabeceraText(R.id.cabecera_tarifa, pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getTarifa_Nombre()) ? DOCUMENTO.GetCabecera().getTarifa_Nombre() : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remarkCabecera() {
		if (viewCabecera != null)
			viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket_popup", ""));
	}

	public void unRemarkCabecera() {
		if (viewCabecera != null)
			viewCabecera.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablecabeceraticket", ""));
	}
	//endregion

	//region líneas
	/**
	 * Adds a line of producto. Without a document one is created first and the line is added
	 * once it exists. price null takes the tariff price (FillLinea); nombre null the article's.
	 * ipc is the pack information of the ticket twin; documents carry no packs.
	 */
	public void AddProductoGeneric(final String producto, final Float unidades, final String nombre, final Object ipc, final Float price, final cPersistDocArticulos.cArticulo ARTICULO) {
		AddProductoGeneric(producto, unidades, nombre, ipc, price, ARTICULO, null);
	}

	/**
	 * As above, with the line's discount percentage (null: none).
	 */
	public void AddProductoGeneric(final String producto, final Float unidades, final String nombre, final Object ipc, final Float price, final cPersistDocArticulos.cArticulo ARTICULO, final Float descuento) {
		if (ReadOnly || producto == null)
			return;

		if (DOCUMENTO == null) {
			onInternalNewDocumentoListener = new OnInternalNewDocumentoListener() {
				@Override
				public void onNewDocumentoCreated(sdDocumento elemento) {
					onInternalNewDocumentoListener = null;
					if (elemento != null)
						AddProductoInternal(producto, unidades, nombre, price, ARTICULO, descuento);
				}
			};
			CreateNewDocumento(CLASE);
		} else {
			AddProductoInternal(producto, unidades, nombre, price, ARTICULO, descuento);
		}
	}

	private void AddProductoInternal(String producto, Float unidades, String nombre, Float price, cPersistDocArticulos.cArticulo ARTICULO, Float descuento) {
		sdDocumentoLinea TL = new sdDocumentoLinea();
		TL.Freeze();

		TL.setCodigoArticulo(producto);
		TL.setUnidades(unidades == null ? 1f : unidades);
		TL.setTarifa(DOCUMENTO.GetCabecera().getTarifa());
		TL.setPorcentajeDescuento(descuento == null ? 0f : descuento);
		TL.setFechaCreacion(sdf.format(new Date()));
		TL.setUsuarioCreacion(cMain.USUARIO);
		cDBDocumento.FillLinea(TL, DOCUMENTO.GetCabecera().getTarifa(), nombre, ARTICULO, price, DOCUMENTO.GetCabecera(), CLASE);

		// Numbered after insertion, so the line number equals the new line count.
		DOCUMENTO.AddDocumentoLineaNoNotifyCreation(TL);
		TL.setLinea(DOCUMENTO.GetLineasDocumento().size());

		TL.UnFreeze();
		DOCUMENTO.notifyDocumentoLineaAdded(TL);

		if (PRODUCTOLINEA != null)
			PRODUCTOLINEA.setLinea(TL);
	}

	/**
	 * Adds unidades to the line; a line that would reach 0 units is discarded instead.
	 */
	public void IncProducto(sdDocumentoLinea TL, Float unidades) {
		if (ReadOnly || TL == null)
			return;

		if (TL.getUnidades() + unidades == 0) {
			DeleteLinea(TL);
		} else {
			TL.Freeze();
			TL.setUnidades(TL.getUnidades() + unidades);
			TL.UnFreeze();
		}
	}

	/**
	 * Discards the line (state "D") after the user confirms.
	 */
	public void DeleteLinea(final sdDocumentoLinea TL) {
		if (ReadOnly || TL == null)
			return;

		if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
			pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
			return;
		}

		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), mContext, new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK) {
					TL.Freeze();
					TL.setEstado("D");
					TL.UnFreeze();

					if (documentoAdapter != null)
						documentoAdapter.setSelectedElement(null);
					if (PRODUCTOLINEA != null)
						PRODUCTOLINEA.setLinea(null);
					if (onLineaDescartadaListener != null)
						onLineaDescartadaListener.LineaDescartada(TL);
				}
			}
		});
	}

	/**
	 * "N" refuses, "S" allows, and "U" allows only users with UP_CAMBIARPRECIOS; messages appear
	 * only when mustnotify is set.
	 */
	public boolean CanChangePrice(String articulo, boolean mustnotify, cPersistDocArticulos.cArticulo ARTICULO) {
		boolean result = false;
		if (articulo != null && ARTICULO != null) {
			String CAN = ARTICULO.canchangeprice;
			if (pBasics.isEquals(CAN, "N")) {
				if (mustnotify) pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
			} else if (pBasics.isEquals(CAN, "S")) {
				result = true;
			} else if (pBasics.isEquals(CAN, "U")) {
				if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARPRECIOS))
					result = true;
				else if (mustnotify) pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
			}
		}
		return result;
	}

	public void ShowViewChangePriceAuto(final String producto, final Float unidades, final String nombre, final Object ipc, final Float price, final cPersistDocArticulos.cArticulo ARTICULO) {
		ShowViewChangePrice(producto, unidades, nombre, ipc, ARTICULO, false);
	}

	public void ShowViewChangePriceTarifaAuto(final String producto, final Float unidades, final String nombre, final Object ipc, final Float price, final cPersistDocArticulos.cArticulo ARTICULO) {
		ShowViewChangePrice(producto, unidades, nombre, ipc, ARTICULO, true);
	}

	/**
	 * Asks a price and adds the line with it; with SAVETARIFA the price is also stored in the
	 * document's tariff.
	 */
	private void ShowViewChangePrice(final String producto, final Float unidades, final String nombre, final Object ipc, final cPersistDocArticulos.cArticulo ARTICULO, final boolean SAVETARIFA) {
		final cVentaCambioImporte cAMS = new cVentaCambioImporte(mContext, mContext);
		final String TARIFA = DOCUMENTO != null ? DOCUMENTO.GetCabecera().getTarifa() : cMain.TARIFAACTUAL;

		cAMS.PrecioActual = cDocumento.GetImporteArticulo(TARIFA, producto, CLASE);
		cAMS.setCardCaption(cCommon.getLanguageString(SAVETARIFA ? R.string.Cambiar_Tarifa : R.string.Cambiar_Precio));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				if (ButtonId == 0) {
					try {
						Float FF = Float.parseFloat(cAMS.GetCurrentValue());
						AddProductoGeneric(producto, unidades, nombre, ipc, FF, ARTICULO);
						if (SAVETARIFA)
							cDocumento.SetImporteArticulo(TARIFA, producto, FF);
					} catch (Exception e) {
						pMessage.ShowMessage(mContext, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
						return false;
					}
				}
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}
	//endregion

	//region analítica, tarifa, descuentos
	/**
	 * Assigns the supplier/customer row (Codigo) to the document, with its tariff and discount.
	 */
	public void setAnalitica(final ContentValues CV) {
		if (CV == null)
			return;

		if (DOCUMENTO == null) {
			onInternalNewDocumentoListener = new OnInternalNewDocumentoListener() {
				@Override
				public void onNewDocumentoCreated(sdDocumento elemento) {
					onInternalNewDocumentoListener = null;
					if (elemento != null)
						setAnalitica(CV);
				}
			};
			CreateNewDocumento(CLASE);
			return;
		}

		cDocumento.Cambiar_Analitica(DOCUMENTO, CV.getAsString("Codigo"));
		ShowCabecera();

		if (onValuesChanged != null) {
			onValuesChanged.onAnaliticaChanged(DOCUMENTO.GetCabecera().getAnalitica());
			onValuesChanged.onTarifaChanged(DOCUMENTO.GetCabecera().getTarifa(), DOCUMENTO.GetCabecera().getTarifa_Nombre());
		}
	}

	/**
	 * Opens the supplier picker (PC, AC) or the customer picker (AV); the answer comes back through
	 * PARENTACTIVITY to onActivityResult.
	 */
	public void ShowViewAnaliticas() {
		if (PARENTACTIVITY == null)
			return;

		Intent pML = new Intent(mContext, pMantenimientosSelector.class);
		if (pBasics.isEquals("AV", CLASE)) {
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
			pML.putExtra("ALLOWRESIZE", true);
			PARENTACTIVITY.startActivityForResult(pML, 100);
		} else if (pBasics.isEquals("PC", CLASE) || pBasics.isEquals("AC", CLASE)) {
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Proveedores.value()));
			pML.putExtra("ALLOWRESIZE", true);
			PARENTACTIVITY.startActivityForResult(pML, 102);
		}
	}

	public void ShowViewDescuentos() {
		if (DOCUMENTO != null && DOCUMENTO.GetCabecera() != null && PARENTACTIVITY != null) {
			Intent pML = new Intent(mContext, pMantenimientosSelector.class);
			pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Descuentos.value()));
			PARENTACTIVITY.startActivityForResult(pML, 101);
		}
	}

	public void ShowViewTarifas() {
		final cVentaCambioTarifa cAMS = new cVentaCambioTarifa(mContext, mContext);
		if (DOCUMENTO != null && DOCUMENTO.GetCabecera() != null)
			cAMS.TarifaActual = DOCUMENTO.GetCabecera().getTarifa();

		cAMS.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
		cAMS.setCardKind(pEnum.CardKind.Unbound);
		cAMS.setCardParent(mContext);
		cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
				if (ButtonId == 0 && DOCUMENTO != null) {
					cDocumento.Cambiar_Tarifa_Documento(DOCUMENTO, cAMS.GetCurrentValue());
					ShowCabecera();
					if (onValuesChanged != null)
						onValuesChanged.onTarifaChanged(DOCUMENTO.GetCabecera().getTarifa(), DOCUMENTO.GetCabecera().getTarifa_Nombre());
				}
				return true;
			}
		});
		cAMS.CreateLayout("main");
	}

	/**
	 * 100 (customer) and 102 (supplier) assign the analitica, 101 the footer discount. Any other
	 * result than 1 asks to remove the current one.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent pResultIntent) {
		ContentValues CV;
		switch (requestCode) {
			case 100:
			case 102: {
				if (resultCode == 1 && pResultIntent != null) {
					cCommon.UpdateContext(mContext);
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					setAnalitica(CV);
				} else if (DOCUMENTO != null && pBasics.isNotNullAndEmpty(DOCUMENTO.GetCabecera().getAnalitica())) {
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string.Informacion_al_usuario), mContext, new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK && DOCUMENTO != null) {
								cDocumento.Eliminar_Analitica(DOCUMENTO);
								ShowCabecera();
								if (onValuesChanged != null)
									onValuesChanged.onAnaliticaChanged(DOCUMENTO.GetCabecera().getAnalitica());
							}
						}
					});
				}
				break;
			}
			case 101: {
				if (resultCode == 1 && pResultIntent != null) {
					cCommon.UpdateContext(mContext);
					CV = pResultIntent.getParcelableExtra("CurrentRecord");
					if (DOCUMENTO != null && CV != null)
						cDocumento.Cambiar_Descuento_Pie(DOCUMENTO, CV.getAsString("Codigo"));
				} else {
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__), mContext, new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK && DOCUMENTO != null)
								cDocumento.Eliminar_Descuento_Pie(DOCUMENTO);
						}
					});
				}
				ShowCabecera();
				break;
			}
		}
	}
	//endregion

	//region guardar
	/**
	 * Saves the document in the background (syDocumentos.saveDocumento) and reports the result.
	 * Without a document the listener is called at once with no document.
	 */
	public void SaveDocumento(final cDBDocumento.OncCommCompleted listener) {
		if (DOCUMENTO == null) {
			if (listener != null)
				listener.onCompleted(syDocumentos.syResult.syERROR, null);
			return;
		}

		cDBDocumento.cCommSaveDocumento comm = new cDBDocumento.cCommSaveDocumento();
		comm.SetOncCommCompleted(new cDBDocumento.OncCommCompleted() {
			@Override
			public void onCompleted(syDocumentos.syResult Result, sdDocumento NewDocumento) {
				if (Result == syDocumentos.syResult.syOK && onDocumentoListener != null)
					onDocumentoListener.onDocumentoSaved();
				if (listener != null)
					listener.onCompleted(Result, NewDocumento);
			}
		});

		cDBDocumento.cCommSaveDocumentoData DATA = new cDBDocumento.cCommSaveDocumentoData();
		DATA.CLASE = DOCUMENTO.GetCabecera().getClase();
		DATA.TRAINING = cMain.TRAINING;
		DATA.DOCUMENTO = DOCUMENTO;
		comm.execute(DATA);
	}
	//endregion
}
