package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.helpers.cVentaCambioImporte;
import com.zenvatix.siodroid.helpers.cVentaCambioNombre;
import com.zenvatix.siodroid.helpers.cVentaModificadores;
import com.zenvatix.siodroid.helpers.cVentaSuplementos;
import com.zenvatix.siodroid.helpers.cVentaTextoCocina;
import com.zenvatix.siodroid.pLoginNew;
import java.util.ArrayList;

public class cTicketVista {
    public interface CreatePopupViewListener {
        void OnShow(gsActionBar actionBar);
    }

    Context mContext;
    public sdTicket TICKET;
    public Context POPUPCONTEXT = null;

    /**
     * Holds the most recently shown popup. DoAction hides this one, not necessarily the one the
     * action came from.
     */
    gsActionBar ABAR;

    //Handlers
    private OnTicketListener onTicketListener = null;

    public void ShowLongClickPopup(cTicketAdapterItemV2 elemento) {
        // POPUPCONTEXT, when set, replaces mContext as the popup's context. A new bar is built on
        // every show and replaces ABAR.
        if (POPUPCONTEXT == null)
            ABAR = new gsActionBar(mContext);
        else
            ABAR = new gsActionBar(POPUPCONTEXT);

        ABAR.setParentView(elemento);
        if (elemento.getTicketLinea() != null) {
            // Tipo "3" lines get the componente background, and every other line the plain one.
            if (pBasics.isEquals("3", elemento.getTicketLinea().getTipo())) {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente_popup", ""));
            } else {
                ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
            }
        } else {
            ABAR.SelectedBackground = cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", ""));
        }

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        // These actions are always added and only disabled when they don't apply, so the popup
        // keeps the same set and order of buttons for every line.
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

        // Invitations are never offered on tipo "3" lines. The button toggles between Invitar and
        // NoInvitar according to whether the flag is already "S".
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_INVITACIONES) && !pBasics.isEquals(elemento.getTicketLinea().getTipo(), "3")) {
            if (!pBasics.isEquals(elemento.getTicketLinea().getInvitacion(), "S")) {
                ABAR.AddAction(CreateAction("Invitar", cCommon.getLanguageString(R.string.Aplicar_Invitacion), cCommon.getDrawable(R.drawable.act_invitacion), elemento.getTicketLinea()));
            } else {
                ABAR.AddAction(CreateAction("NoInvitar", cCommon.getLanguageString(R.string.Eliminar_Invitacion), cCommon.getDrawable(R.drawable.act_invitacion), elemento.getTicketLinea()));
            }
        }

        // Rename and clear-name buttons are left out entirely without the permission, unlike the
        // disabled buttons above. Clear-name only appears when the line already has a name.
        if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
            ABAR.AddAction(CreateAction("CambiarNombre", cCommon.getLanguageString(R.string.Cambiar_Nombre), cCommon.getDrawable(R.drawable.act_name), elemento.getTicketLinea()));

            if (pBasics.isNotNullAndEmpty(elemento.getTicketLinea().getNombre()))
                ABAR.AddAction(CreateAction("EliminarNombre", cCommon.getLanguageString(R.string.Eliminar_Nombre), cCommon.getDrawable(R.drawable.act_name), elemento.getTicketLinea()));
        }

        ABAR.AddAction(CreateAction("TextoCocina", cCommon.getLanguageString(R.string.Texto_Cocina), cCommon.getDrawable(R.drawable.act_cocina), elemento.getTicketLinea()));

        if (CanChangePrice(
                elemento.getTicketLinea().getCodigoArticulo(),
                false,
                cPersistArticulos.generateArticulo(elemento.getTicketLinea().getCodigoArticulo()))) {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), elemento.getTicketLinea()));
        } else {
            ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), elemento.getTicketLinea(), false));
        }

        // A registered listener receives the filled bar and takes over creating and showing it;
        // CreateVisualComponent and Show run only when none is set.
        if (onCreatePopupViewListener != null) {
            onCreatePopupViewListener.OnShow(ABAR);
        } else {
            ABAR.CreateVisualComponent();
            ABAR.Show();
        }
    }

    public void ShowClickPopup(cTicketAdapterItemV2 elemento) {
        if (onTicketListener != null) {
            // A listener returning true consumes the click, so no popup is built; returning false
            // or having no listener falls through to the default popup.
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

        // Without UP_MODIFICARLINEAS both Inc and Dec are disabled. With it, they are enabled only
        // on tipo "1" lines.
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

        // Delete is allowed with UP_BORRARLINEAS, or with UP_DELETEIFNOTORDERED only while the
        // line has zero kitchen units.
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
     * The enabled flag set at the end overrides the earlier setIsEnabled(true), so false yields a
     * visible but disabled button.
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

    /**
     * A single listener is shared by every action, and all dispatch goes through DoAction by the
     * action's codigo.
     */
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        @Override
        public void onChangeEnabled(gsAction action) {
        }

        @Override
        public void onDoAction(gsAction action, String datasourceid, String codigo) {
            DoAction(action);
        }
    };

    CreatePopupViewListener onCreatePopupViewListener = null;

    public void setOnCreatePopupViewListener(CreatePopupViewListener listener) {
        onCreatePopupViewListener = listener;
    }

    //ACCIONES
    public void DoLogin() {
        // mContext must be an Activity for the cast below. The result comes back to that activity
        // with request code 50.
        Intent login = new Intent(mContext, pLoginNew.class);
        login.putExtra("INSIDEPLANO", true);
        ((Activity) mContext).startActivityForResult(login, 50);
    }

    /**
     * Each code is compared against these literals in turn. A code created in CreateAction needs a
     * matching literal here or the tap does nothing.
     */
    public void DoAction(final gsAction action) {
        if (pBasics.isEquals(action.getCodigo(), "Inc")) {
            // Inc and Dec change units by one and don't hide the popup, so it stays open for
            // repeated taps.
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
            // The supplements card gets the line's own tariff, not the header's.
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
            // The modifiers card is keyed by the line's article code.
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
                    // Only OK applies the invitation. The dialog is non-modal, so the popup is
                    // hidden before the answer arrives and the line changes later, inside this
                    // callback.
                    if (resultado == pQuestion.DialogResult.OK) {
                        //Ponemos invitación
                        sdTicketLinea TL = ((sdTicketLinea) action.InfoExtra);
                        // The invitation flag and the 100% discount are set together between
                        // Freeze and UnFreeze, so the line never holds one without the other.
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
            // Removing the invitation clears the flag and puts the discount back to 0 without
            // asking, unlike applying it.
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
                    // Button 0 stores the edited name. Any other button just returns true without
                    // changing the line.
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

                            // When the header's tariff already includes VAT, the typed price is
                            // stored as is. Otherwise it goes through cCacheImpuestos with the
                            // header's tax type, the line units and the article's UnidadValor to
                            // get the stored amount.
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
                    // Button 0 stores the typed kitchen text. Button 1 asks first and clears it
                    // only on OK.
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

                    // Every button returns true here, including button 1 whose confirmation is
                    // still pending.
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
}
