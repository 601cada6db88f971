/*
 * Feeds a list view with the payments of one sdTicket, one row per payment plus a trailing row
 * when the ticket carries the DEVOLUIVA_CUSTOMER extra info. The constructor subscribes OTLISTENER
 * to the ticket, and DataCompleted hooks each payment so that payment changes and newly added
 * cobros trigger notifyDataSetChanged. getCount, getItem and getView share one position mapping:
 * indices below the payment count address GetPagosTicket directly, and the last index is the extra
 * row when present. Row cancel buttons delete nothing here; they hand the item to the caller's
 * OnLineaPagoListener. FormatDivisa builds the amount pattern for payments made in a currency
 * other than the local one.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class cTicketLineasCobroAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays null when the constructor gets no ticket, in which case getCount reports zero rows.
     */
    private sdTicket TICKET = null;

    public boolean mSimple = false;
    public Boolean IsEdicion = false;
    /**
     * Defaults to true and is only replaced by the constructor argument when a non-null ticket is
     * passed.
     */
    public Boolean ReadOnly = true;

    Cursor THECURSOR;
    gsGenericDataSource VACT;

    String _CAJA;
    Integer _CODIGO;

    public ArrayList<View> Vistas = new ArrayList<View>();

    //SE SUBSCRIBE AL PADRE SDTICKET
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
        @Override
        public void onTicketChanged(sdTicket elemento) {
            // Passes the adapter's own TICKET rather than the event argument on to the caller's
            // listener.
            if (onLineaPagoListener != null) onLineaPagoListener.onTicketChanged(TICKET);
        }

        @Override
        public void onLineaAdded(sdTicketLinea linea) {
            //nothing to do
        }
        @Override
        public void onCobroAdded(sdTicketPago linea) {
            // A payment added after construction gets the same change hook that DataCompleted
            // gives the existing ones, so its later edits also refresh the list.
            AddNewCobroListener(linea);
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra linea) {
        }
    };

    /**
     * Callback contract for the screen hosting the list; the adapter only reports events through
     * it and leaves ticket changes to the implementer.
     */
    public interface OnLineaPagoListener {
        void onTicketReaded(sdTicket ticket);

        void onLineaPagoRemove(Object linea);

        void onTicketChanged(sdTicket elemento);

        void onDevoluivaRemote();
    }

    /**
     * Still null while the constructor runs, so the onTicketReaded call made from the
     * constructor's DataCompleted never reaches a listener; call DataCompleted again after
     * setOnProductoTicketListener to get it.
     */
    OnLineaPagoListener onLineaPagoListener = null;

    public cTicketLineasCobroAdapter(Context context, sdTicket ticket, Boolean ROnly) {

        //	Save the context
        mContext = context;

        if (ticket != null) {

            // Caja and ticket number are copied from the header once, at construction time.
            _CAJA = ((sdTicket) ticket).GetCabecera().getCaja();
            _CODIGO = ((sdTicket) ticket).GetCabecera().getNumticket();

            this.ReadOnly = ROnly;

            TICKET = (sdTicket) ticket;
            TICKET.addOnTicketListener(OTLISTENER);

            //ya esta todo el ticket save nos metemos a formatear
            DataCompleted();

        }

    }

    /**
     * Precondition: TICKET must be non-null, because the loop dereferences it directly.
     */
    public void DataCompleted() {

        for (sdTicketPago TL : TICKET.GetPagosTicket()) {
            // Each payment gets a listener that only refreshes the list, so any payment edit
            // redraws every row.
            TL.setOnTicketPagoListener(new sdTicketPago.OnTicketPagoListener() {

                @Override
                public void onTicketPagoChanged(sdTicketPago elemento) {
                    notifyDataSetChanged();
                }

            });
        }

        notifyDataSetChanged();

        if (onLineaPagoListener != null) onLineaPagoListener.onTicketReaded(TICKET);

    }

    public void AddNewCobroListener(sdTicketPago TL) {

        TL.setOnTicketPagoListener(new sdTicketPago.OnTicketPagoListener() {

            @Override
            public void onTicketPagoChanged(sdTicketPago elemento) {
                notifyDataSetChanged();
            }

        });

        notifyDataSetChanged();

    }


    private boolean isDevoluiva() {
        return (mSimple == false && cExporterDevoluiva.isActive());
    }

    /**
     * Example: a ticket with three payments and the DEVOLUIVA_CUSTOMER extra gives 3 + 1 = 4 rows,
     * with position 3 being the extra row.
     */
    public int getCount() {
        if (TICKET == null) return 0;
        else {
            int cc = TICKET.GetPagosTicket().size();
            // The extra row is counted whenever the info exists, independently of mSimple or the
            // exporter state.
            if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {
                cc++;
            }
            return cc;
        }
    }


    /**
     * Returns the string "DEVOLUIVA" for the trailing extra row, the sdTicketPago for a payment
     * index, and null for an index outside the payment list.
     */
    public Object getItem(int position) {

        Object o = null;

        // The extra-row test comes first because its position equals the payment count, which the
        // range check below would reject anyway and return null for.
        if (TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null && position == (getCount() - 1)) {
            o = "DEVOLUIVA";
        } else {

            if (TICKET != null && TICKET.GetPagosTicket() != null) {
                if (position >= 0 && position < TICKET.GetPagosTicket().size()) {
                    try {
                        o = TICKET.GetPagosTicket().get(position);
                    } catch (Exception e) {
                    }
                }
            }

        }

        return o;
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they shift when payments are added or removed.
        return position;
    }

    public sdTicketCabecera getTicketCabecera() {
        return TICKET != null ? TICKET.GetCabecera() : null;
    }

    public sdTicket getTicket() {
        return TICKET;
    }

    public void setOnProductoTicketListener(OnLineaPagoListener listener) {
        onLineaPagoListener = listener;
    }

    //	Create the row view for a payment line (or the DEVOLUIVA row)
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater;
        View convertView1;

        // Any exception while building a row falls through to the catch, which returns an empty
        // inflated row instead of letting the list crash.
        try {

            // Same last-position test as getItem, so the extra row always renders at index
            // getCount() - 1.
            if (position == (getCount() - 1) && TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER") != null) {

                infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh view is inflated on every call; convertView is never reused, so no state
                // can leak between rows.
                convertView1 = infalInflater.inflate(
                        R.layout.vistalineacobro_item, parent, false);

                ((TextView) convertView1.findViewById(R.id.vistaticket_item_texttotal)).setText(TICKET.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor());
                ((TextView) convertView1.findViewById(R.id.vistaticket_item_textlibre)).setText("DEVOLUIVA");

                ImageView i = (ImageView) convertView1.findViewById(R.id.vistaticket_item_imagenproducto);
                i.setImageDrawable(cCommon.getDrawable(R.drawable.a_menu_devoluiva));


                ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");
                ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //nos hemos pulsado por lo que habra que borrar
                        if (onLineaPagoListener != null) {
                            // The DEVOLUIVA row's X button only notifies the listener; the extra
                            // info stays on the ticket unless the listener removes it.
                            onLineaPagoListener.onDevoluivaRemote();
                        }

                    }
                });

            } else {

                //Inflate the layout view for the row
                infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Payments with estado "D" still occupy a slot so positions stay aligned with
                // GetPagosTicket, but the row is hidden with GONE and a zero height so it takes no
                // space.
                if (TICKET.GetPagosTicket().get(position).getEstado().equals("D")) {
                    convertView1 = infalInflater.inflate(R.layout.vistalineacobro_item, parent, false);
                    convertView1.setVisibility(View.GONE);
                    convertView1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0));
                } else {
                    convertView1 = infalInflater.inflate(
                            R.layout.vistalineacobro_item, parent, false);

                    // Example: if the payment's divisa equals the configured CLNT DIVISA,
                    // getImporte is shown through cMain.nFormat; otherwise getImporteDivisa is
                    // shown with the pattern from FormatDivisa for that divisa.
                    if (pBasics.isEquals(TICKET.GetPagosTicket().get(position).getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA"))){
                        // Pago en la divisa del local
                        ((TextView) convertView1.findViewById(R.id.vistaticket_item_texttotal)).setText(cMain.nFormat.format(TICKET.GetPagosTicket().get(position).getImporte().doubleValue()));
                    } else {
                        // Hemos pagado en divisa extranjera y hay que verlo en el registro
                        DecimalFormat mFormat = FormatDivisa(TICKET.GetPagosTicket().get(position).getDivisa());
                        ((TextView) convertView1.findViewById(R.id.vistaticket_item_texttotal)).setText(mFormat.format(TICKET.GetPagosTicket().get(position).getImporteDivisa().doubleValue()));
                    }

                    // The medio name is looked up once and written back onto the payment, so later
                    // redraws skip the cPersistMedios lookup; keep the Freeze and
                    // UnFreezeNoMessage calls paired around the setter.
                    if (TICKET.GetPagosTicket().get(position).getMedioPago_Nombre() == null) {
                        TICKET.GetPagosTicket().get(position).Freeze();
                        TICKET.GetPagosTicket().get(position).setMedioPago_Nombre(cPersistMedios.getNombre(TICKET.GetPagosTicket().get(position).getMedioPago()));
                        TICKET.GetPagosTicket().get(position).UnFreezeNoMessage();
                    }

                    ((TextView) convertView1.findViewById(R.id.vistaticket_item_textlibre)).setText(TICKET.GetPagosTicket().get(position).getMedioPago_Nombre());

                    ImageView i = (ImageView) convertView1.findViewById(R.id.vistaticket_item_imagenproducto);
                    i.setImageDrawable(cPersistMedios.getImagen(TICKET.GetPagosTicket().get(position).getMedioPago()));

                    // For estado "T" the button is INVISIBLE rather than GONE, so the row keeps
                    // the same layout as removable rows while offering no X.
                    if (pBasics.isEquals(TICKET.GetPagosTicket().get(position).getEstado(), "T")) {
                        ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.INVISIBLE);
                    } else {
                        ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setVisibility(View.VISIBLE);
                    }

                    ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setText(" X ");

                    ((Button) convertView1.findViewById(R.id.vistaticket_item_button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //nos hemos pulsado por lo que habra que borrar
                            if (onLineaPagoListener != null) {
                                // getItem(position) is evaluated at click time, so the listener
                                // receives whatever payment sits at that index when the button is
                                // pressed.
                                onLineaPagoListener.onLineaPagoRemove(getItem(position));
                            }

                        }
                    });
                }


            }

            return convertView1;


        } catch (Exception e) {

            //Inflate the layout view for the row
            infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView1 = infalInflater.inflate(
                    R.layout.vistalineacobro_item, parent, false);


        }

        return convertView1;
    }

    /**
     * Call when the list is discarded so the ticket stops calling back into this adapter.
     */
    public void Destroy() {

        if (TICKET != null)
            TICKET.removeOnTicketListener(OTLISTENER);

    }

    /**
     * Returns a DecimalFormat whose pattern carries the currency symbol as quoted literal text and
     * uses the separators from psCommon.siodroidDecimalFormatSymbols.
     */
    protected DecimalFormat FormatDivisa(String DIVISA) {

        DecimalFormat mFormat;
        String DPATTERN;
        gsGenericDataSource dDivisa;

        // An empty or null code falls back to the configured local currency.
        if (!pBasics.isNotNullAndEmpty(DIVISA))
            DIVISA = gsConfigData.GetConfig("CLNT", "DIVISA");

        String localDIVISA = gsConfigData.GetConfig("CLNT", "DIVISA");

        // Only reached when the local currency is also unset; the device's default locale currency
        // then supplies the decimals and the symbol, placed after the number.
        if (!pBasics.isNotNullAndEmpty(DIVISA)) {

            // Decimal counts 0 to 3 map to that many pattern decimals, and any other value falls
            // back to two.
            switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
                case 0:
                    DPATTERN = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                    break;
                case 1:
                    DPATTERN = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                    break;
                case 2:
                    DPATTERN = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                    break;
                case 3:
                    DPATTERN = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                    break;
                default:
                    DPATTERN = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                    break;
            }

            NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
            NumberFormat.getCurrencyInstance().getCurrency().getSymbol();

        } else {

            dDivisa = new gsGenericDataSource(null);
            dDivisa.setConnectionId("main");
            // Single quotes in the code are doubled so that the value stays inside the SQL string
            // literal.
            dDivisa.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + DIVISA.replace("'", "''") + "'");
            try {
            dDivisa.ActivateDataConnection(false);

            // With no matching tm_Divisas row the code uses the same device-currency pattern as
            // when no code is configured.
            if (dDivisa.GetCursor().getCursor().getCount() > 0) {

                // Only the first matching row is read if several share the code.
                dDivisa.GetCursor().moveToFirst();

                // Derecha equal to "S" puts the symbol after the number; any other value,
                // including null, puts it before.
                if (pBasics.isEquals(dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Derecha")), "S")) {

                    // Example: Decimales 2 with Simbolo "$" and Derecha "S" gives
                    // "#,###,##0.00'$'", so 1234.5 prints as 1,234.50$ using the siodroid
                    // separators.
                    switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {
                        case 0:
                            DPATTERN = "#,###,##0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                            break;
                        case 1:
                            DPATTERN = "#,###,##0.0'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                            break;
                        case 2:
                            DPATTERN = "#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                            break;
                        case 3:
                            DPATTERN = "#,###,##0.000'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                            break;
                        default:
                            DPATTERN = "#,###,##0.00'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";
                            break;
                    }

                } else {

                    // Example: Decimales 0 with Simbolo "$" and Derecha not "S" gives
                    // "'$'#,###,##0", so 1234.5 prints with the symbol first and no decimals.
                    switch (dDivisa.GetCursor().getCursor().getInt(dDivisa.GetCursor().getCursor().getColumnIndex("Decimales"))) {
                        case 0:
                            DPATTERN = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";
                            break;
                        case 1:
                            DPATTERN = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";
                            break;
                        case 2:
                            DPATTERN = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
                            break;
                        case 3:
                            DPATTERN = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";
                            break;
                        default:
                            DPATTERN = "'" + dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";
                            break;
                    }

                }

                dDivisa.GetCursor().getCursor().getString(dDivisa.GetCursor().getCursor().getColumnIndex("Simbolo"));
                dDivisa.GetCursor().getCursor().getFloat(dDivisa.GetCursor().getCursor().getColumnIndex("Conversion"));

            } else {

                // Mirrors the no-currency branch above so an unknown code still yields a usable
                // pattern.
                switch (NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits()) {
                    case 0:
                        DPATTERN = "#,###,##0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                        break;
                    case 1:
                        DPATTERN = "#,###,##0.0'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                        break;
                    case 2:
                        DPATTERN = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                        break;
                    case 3:
                        DPATTERN = "#,###,##0.000'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                        break;
                    default:
                        DPATTERN = "#,###,##0.00'" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + "'";
                        break;
                }

                NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
                NumberFormat.getCurrencyInstance().getCurrency().getSymbol();

            }
            } finally {
                // Runs whether the query succeeds or throws, releasing the connection before any
                // exception leaves the method.
                dDivisa.CloseDataConnection();
                dDivisa.Destroy();
            }
        }

        if (pBasics.isEquals(DIVISA, localDIVISA)) {
        }

        // DPATTERN is assigned on every path through the branches above, so a pattern always
        // exists here.
        mFormat = new DecimalFormat(DPATTERN, psCommon.siodroidDecimalFormatSymbols);
        return mFormat;
    }

}
