/*
 * Shows a ticket's payment lines in a GridView and edits those lines on the ticket held in TICKET.
 * CreateVisualComponent must run before ShowTicket, which uses the grid. ShowTicket must run
 * before the Add methods and SaveTicket, which use TICKET. ShowTicket builds a new
 * cTicketLineasCobroAdapter and wires its callbacks back into this object. Each event is then
 * passed to the optional OnLineasCobroListener: ticket read, ticket changed, and deletions, which
 * the listener can veto. The Add methods stamp user, time, line number, payment medium and amounts
 * onto a new payment line. SaveTicket hands the ticket to an asynchronous save command.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cTicketLineasCobro {
    
	
    private LinearLayout layoutCabecera;
    RelativeLayout cabeceraTicket;
    /**
     * Read only when ShowTicket builds the adapter, so changing it afterwards has no effect until
     * the next ShowTicket.
     */
    public Boolean ReadOnly = true;
    Context mContext;
    
    /**
     * Callbacks to the owning screen. onBeforePagoDeleted returning false cancels a deletion
     * before any dialog is shown.
     */
    public interface OnLineasCobroListener {
        public void onTicketReaded(sdTicket ticket);
        
        public boolean onBeforePagoDeleted(sdTicketPago pago);

        public void onPagoDeleted(sdTicketPago pago);

        public void onTicketSaved();

        public void onTicketChanged(sdTicket ticket);
    }

    OnLineasCobroListener onLineasCobroListener = null;

    public void setOnLineasCobroListener(OnLineasCobroListener listener) {
        onLineasCobroListener = listener;
    }

    public cTicketLineasCobro(Context context) {
        mContext = context;
    }

    GridView gridPagos;

    /**
     * Fills the given container with a new GridView; calling it twice adds a second grid and drops
     * the reference to the first.
     */
    public void CreateVisualComponent(ViewGroup view) {
        gridPagos = new GridView(mContext);
        gridPagos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        view.addView(gridPagos);
    }

    public sdTicket TICKET;

    /**
     * Each call replaces the adapter, so the grid always shows the ticket passed last.
     */
    public void ShowTicket(sdTicket ticket) {
        TICKET = ticket;
        
        // The previous adapter is released before the new one takes its place in the grid.
        Destroy();
        ticketAdapter = new cTicketLineasCobroAdapter(mContext, ticket, ReadOnly);

        gridPagos.setAdapter(ticketAdapter);

        DataSetObserver DSO = new DataSetObserver() {

            @Override
            public void onChanged() {
            }

            @Override
            public void onInvalidated() {
            }

        };

        ticketAdapter.registerDataSetObserver(DSO);

        // Adapter events come back through here: ticket changes update TICKET and go to the
        // listener, and row removal goes to DeleteLinea.
        ticketAdapter.setOnProductoTicketListener(new cTicketLineasCobroAdapter.OnLineaPagoListener() {

            @Override
            public void onTicketReaded(sdTicket ticket) {
            }

            @Override
            public void onTicketChanged(sdTicket ticket) {
                // Keeps TICKET pointing at the ticket object the adapter reports, so later Add and
                // Save calls work on it.
                TICKET = ticket;
                if (onLineasCobroListener != null)
                    onLineasCobroListener.onTicketChanged(TICKET);
            }

            @Override
            public void onLineaPagoRemove(final Object elemento) {
                DeleteLinea((sdTicketPago) elemento);
            }

            @Override
            public void onDevoluivaRemote() {
                // After a confirmed dialog, both DEVOLUIVA info entries are removed from the
                // ticket and the grid is refreshed; cancelling leaves the ticket unchanged.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),
                        cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva),
                        mContext, new pQuestion.OnDialogResult() {

                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                if (resultado == pQuestion.DialogResult.OK) {
                                    TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                    TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                    ticketAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }

        });

        // Fired after the adapter and its callbacks are in place, so the listener can already use
        // GetAdapter.
        if (onLineasCobroListener != null) {
            onLineasCobroListener.onTicketReaded(TICKET);

        }
    }

    cTicketLineasCobroAdapter ticketAdapter;
    
    public cTicketLineasCobroAdapter GetAdapter(){
    	return ticketAdapter;
    }

    /**
     * A null line is ignored. With a listener, its onBeforePagoDeleted decides whether the confirm
     * dialog appears at all; without one, the dialog appears directly. Both dialogs are built on
     * cMain.context rather than mContext.
     */
    public void DeleteLinea(final sdTicketPago TL) {
        if (TL != null) {
            if (onLineasCobroListener != null) {


                if (onLineasCobroListener.onBeforePagoDeleted(TL)) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.deseaeliminarlinea),
                            cMain.context,
                            cCommon.getLanguageString("Aceptar"),
                            cCommon.getLanguageString("Cancelar"),
                            new pQuestion.OnDialogResult() {

                                public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                    if (resultado == pQuestion.DialogResult.OK) {
                                        // On OK the line's state becomes "D" between Freeze and
                                        // UnFreeze, and onPagoDeleted is then sent to the
                                        // listener.
                                        TL.Freeze();
                                        TL.setEstado("D");
                                        TL.UnFreeze();
                                        // The listener is checked again because it may have been
                                        // replaced or cleared while the dialog was open.
                                        if (onLineasCobroListener != null)
                                            onLineasCobroListener.onPagoDeleted(TL);
                                    }
                                }
                            });
                }
            } else {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), cMain.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {

                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado == pQuestion.DialogResult.OK) {
                            TL.Freeze();
                            TL.setEstado("D");
                            TL.UnFreeze();
                            if (onLineasCobroListener != null)
                                onLineasCobroListener.onPagoDeleted(TL);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends a payment line whose creation time is formatted as a 14-digit yyyyMMddHHmmss string.
     * Its line number is the size of GetPagosTicket() read after AddLineaPago.
     */
    public void AddProducto(String medio, Float importe, String Divisa) {
        sdTicketPago tNew = TICKET.AddLineaPago();
        tNew.Freeze();
        tNew.setUsuarioCreacion(cMain.USUARIO);
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        tNew.setFechaCreacion(postFormater.format(new Date()));
        tNew.setLinea(TICKET.GetPagosTicket().size());
        tNew.setMedioPago(medio);
        tNew.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        tNew.setEstado("A");
        
        // A null or empty Divisa falls back to the value configured under CLNT/DIVISA.
        if (!pBasics.isNotNullAndEmpty(Divisa)) {
            tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        } else {
            tNew.setDivisa(Divisa);
        }
        
        // When the line's currency equals the configured one, all three amounts are set to importe
        // unchanged.
        if (pBasics.isEquals(tNew.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA")))
        {
            tNew.setImporte(importe);
            tNew.setImporteDivisa(importe);
            tNew.setTotalRecibido(importe);
        } 
        else 
        {
            // For another currency, Importe and TotalRecibido are importe divided by that
            // currency's Conversion, while ImporteDivisa keeps the entered amount. For example,
            // 100 with Conversion 2 stores 50, 100 and 50.
            ContentValues CV = cDBDivisas.GetDivisa(tNew.getDivisa());
            if (CV != null) 
            {

                float VF = importe / CV.getAsFloat("Conversion");
                tNew.setImporte(VF);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(VF);
            } 
            else 
            {
                // With no stored rate for the currency, the amount is stored unconverted in all
                // three fields.
                tNew.setImporte(importe);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(importe);
            }
        }
        tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        tNew.UnFreeze();
    }

    /**
     * Same stamping as AddProducto, but with state "G", ImporteDivisa 0 and always the configured
     * currency. The new line is returned so the caller can fill in more fields.
     */
    public sdTicketPago AddProductoVale(String medio, Float importe) {
        sdTicketPago tNew = TICKET.AddLineaPago();
        tNew.Freeze();
        tNew.setUsuarioCreacion(cMain.USUARIO);
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        tNew.setFechaCreacion(postFormater.format(new Date()));
        tNew.setLinea(TICKET.GetPagosTicket().size());
        tNew.setMedioPago(medio);
        tNew.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        tNew.setEstado("G");
        tNew.setImporte(importe);
        tNew.setImporteDivisa(0.0f);
        tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        tNew.setTotalRecibido(importe);
        tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        tNew.UnFreeze();

        return tNew;
    }

    /**
     * Like AddProductoVale but with state "A", and it records the given vale code on the line.
     */
    public sdTicketPago AddProductoUsoVale(String medio, Float importe, String vale) {

        sdTicketPago tNew = TICKET.AddLineaPago();
        tNew.Freeze();
        tNew.setUsuarioCreacion(cMain.USUARIO);
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        tNew.setFechaCreacion(postFormater.format(new Date()));
        tNew.setLinea(TICKET.GetPagosTicket().size());
        tNew.setMedioPago(medio);
        tNew.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        tNew.setEstado("A");
        tNew.setVale(vale);
        tNew.setImporte(importe);
        tNew.setImporteDivisa(0.0f);
        tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
        tNew.setTotalRecibido(importe);
        tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
        tNew.UnFreeze();

        return tNew;
    }

    public void ChangeOneRow() {
        gridPagos.getChildAt(0);
    }

    /**
     * Does nothing when no ticket is shown. Otherwise the ticket and the current TRAINING flag are
     * packed into the data object and saved by the command's execute.
     */
    public void SaveTicket() {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            cCommInstance.execute(DATA);
        }
    }

    /**
     * Releases the current adapter and clears the reference; ShowTicket calls it first, and the
     * owner may call it when discarding this object.
     */
    public void Destroy() {

        if (ticketAdapter != null) {
            ticketAdapter.Destroy();
            ticketAdapter = null;
        }
    }

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


}
