package com.zenvatix.siodroid.components;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketDto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

// Ticket view: header display, saving and locking of the ticket, and adding or removing units of a line.
public class cTicketVista {
    public sdTicket TICKET;
    private ListView gridTicket;
    private LinearLayout layoutCabecera;
    cTicketAdapterV2 ticketAdapter = null;
    /**
     * One permit and fair ordering, shared by every AddProductoThread this view starts. Threads
     * that wait on it take it in the order they asked.
     */
    private Semaphore ADD_PRODUCT_THREAD_SEMAPHORE = new Semaphore(1, true);
    private TextView tv_cabeceracodigo = null;
    private TextView tv_cabecerafecha = null;
    private TextView tv_cabeceraimporte = null;
    private TextView tv_cabecerabruto = null;
    private TextView tv_cabeceradescuento = null;
    private TextView tv_cabeceratextodescuento = null;
    private TextView tv_cabeceracliente = null;
    private TextView tv_cabeceratarifa = null;
    private TextView tv_cabecerapuesto = null;
    private LinearLayout tv_cabeceralcliente = null;
    private LinearLayout tv_cabeceraltarifa = null;
    private LinearLayout tv_cabeceralpuesto = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    Date fCreacion = null;
    String fCreacionString = null;
    String fCreacionLocale = "";
    private String Last_Usuario_Codigo = "";

    public interface ISaveTicketListener {
        void OnComplete();
    }

    public interface AddProductoThreadListener {
        void OnFinish();
    }

    /**
     * Work item handed to AddProductoThread. For a change of units on an existing line, isIncDec
     * is true, liIncDec is the line and vaIncDec the amount. The product fields are then left
     * empty or zero.
     */
    private class AddProductoTaskInfo {
        public sdTicketLinea liIncDec;
        public String nombre;
        public String producto;
        public Float unidades;
        public Float vaIncDec;
        public cPersistArticulos.cArticulo CV = null;
        public InfoPackChildren ipc = null;
        public Float price = null;
        public Boolean isIncDec = false;
    }

    protected interface AvailableStockListener {
        void resultDelivery(boolean isAvailable);
    }

    /**
     * Nothing happens for a null line or when the stock check reports no stock; the units change
     * is queued only inside the callback, after a positive answer.
     */
    public void IncProducto(final sdTicketLinea TL, final Float unidades) {
        if (TL != null) {
            CheckIfAvailableStock(TICKET, unidades, TL, new AvailableStockListener() {
                @Override
                public void resultDelivery(boolean isAvailable) {
                    boolean increment = isAvailable;
                    if (increment) {
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add/remove units", "Product=" + TL.getCodigoArticulo());
                        // The product fields are filled with placeholders. On this path only
                        // isIncDec, vaIncDec and liIncDec carry data.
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
                        // MAX_PRIORITY - 5 is 10 - 5 = 5, the same value as Thread.NORM_PRIORITY.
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
     * Refreshes the header from the adapter's ticket. Any exception, including a null
     * ticketAdapter after ShowEmptyTicket or Destroy, stops the update where it happened and is
     * discarded. That can leave the header partly refreshed.
     */
    public void ShowCabecera() {
        if (this.layoutCabecera != null) {
            try {
                // Views are looked up once and cached in fields. Each text is set only when it
                // differs from what is shown, so refreshing an unchanged header makes no setText
                // call.
                if (this.tv_cabeceracodigo == null)
                    this.tv_cabeceracodigo = (TextView) this.layoutCabecera.findViewById(R.id.cabecera_codigo);

                if (pBasics.isNotNullAndEmpty(this.ticketAdapter.getTicketCabecera().getCaja())) {
                    // The code reads as the Ticket string, ": ", the caja, "/" and numticket
                    // formatted with dFormat. With no caja the field is cleared.
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), cMain.context.getResources().getString(R.string.Ticket).concat(": ").concat(this.ticketAdapter.getTicketCabecera().getCaja()).concat("/").concat(cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue()))))
                        this.tv_cabeceracodigo.setText(cMain.context.getResources().getString(R.string.Ticket).concat(": ").concat(this.ticketAdapter.getTicketCabecera().getCaja()).concat("/").concat(cMain.dFormat.format(this.ticketAdapter.getTicketCabecera().getNumticket().doubleValue())));
                } else {
                    if (!pBasics.isEquals(this.tv_cabeceracodigo.getText().toString(), ""))
                        this.tv_cabeceracodigo.setText("");
                }

                // The creation date is parsed again only when its raw string changes.
                // fCreacionString is updated before parsing, so a string that fails to parse is
                // not retried and shows as an empty date until it changes.
                if (!pBasics.isEquals(fCreacionString, this.ticketAdapter.getTicketCabecera().getFechaCreacion())) {
                    try {
                        fCreacionString = this.ticketAdapter.getTicketCabecera().getFechaCreacion();
                        // sdf expects 14 digits: year, month, day, hour, minute and second. A null
                        // or malformed value throws, and the catch below blanks the date.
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
                double tip_ammount = cTicket.GetPropina(this.ticketAdapter.getTicket().GetCabecera());

                // For example, an importe of 10.00 with a tip of 1.50 shows as 11.50.
                this.tv_cabeceraimporte.setText(cMain.nFormat.format(this.ticketAdapter.getTicketCabecera().getImporte().doubleValue() + tip_ammount));

                // With at least one ticket discount, the gross and discount amounts are always
                // rewritten. Only the name of the first discount in the list is shown.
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
                // The photo is reloaded only when the creating user changes. Last_Usuario_Codigo
                // is set before loading, so a load that fails leaves no image and is not retried
                // for the same user.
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
                // INVISIBLE rather than GONE keeps the row's space, so the header layout does not
                // shift when a client, rate or post appears or disappears. The same rule applies
                // to the two blocks below.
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
     * Releases the adapter and detaches it from the list, then blanks the header fields by looking
     * each view up directly.
     */
    public void ShowEmptyTicket() {
        if (this.ticketAdapter != null) {
            // ticketAdapter is null from here on, so ShowCabecera fails into its catch until a new
            // adapter is set.
            this.ticketAdapter.Destroy();
            this.ticketAdapter = null;
        }

        if (this.gridTicket != null) {
            this.gridTicket.setAdapter(null);
        }

        // The cached date, the cached user code and the photo are not reset here. The last photo
        // stays, and ShowCabecera will not reload it if the same user comes back.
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
     * Starts the save with no completion callback. It does nothing when TICKET is null. TRAINING
     * is read from cMain at call time.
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
     * The listener is called only after the save reports completion. With a null TICKET it is
     * never called.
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
                    // The completion is posted to the main looper, so OnComplete runs on the UI
                    // thread whatever thread reported it.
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
     * Same as SaveTicket(listener) but with UNLOCK set. Unlike the other listener variants, a null
     * TICKET calls the listener at once, synchronously on the caller's thread.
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
     * Uses the save-and-lock command, not the UNLOCK flag. There is no completion callback.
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
     * Uses the NoKitchen save command with UNLOCK set and no completion callback.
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
     * NoKitchen save with UNLOCK set. With a null TICKET the listener is never called, unlike
     * SaveTicketAndUnLock.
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
     * NoKitchen save-and-lock command, with no completion callback.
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

    public void Destroy() {
        if (this.ticketAdapter != null) {
            // The attached list is told the data is no longer valid before the adapter is
            // destroyed and the reference dropped.
            this.ticketAdapter.notifyDataSetInvalidated();
            this.ticketAdapter.Destroy();
            this.ticketAdapter = null;
        }

    }
}
