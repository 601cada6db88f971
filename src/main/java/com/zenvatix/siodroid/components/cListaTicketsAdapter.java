/*
 * Backs a ticket list whose row 0 is always a fixed new-ticket entry and whose rows 1..n show the
 * ticket headers in TCAB, shifted by one. Refresh loads the headers on a background thread through
 * syTickets.getTicketTableList, and the result returns on the main looper, where TCAB is replaced,
 * the list redraws and the outside listener hears whether loading succeeded. A one-permit
 * semaphore keeps at most one load in flight and is released only after that main-thread delivery.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cListaTicketsAdapter extends BaseAdapter {

    public interface OnListaTicketsAdapterListener {
        void onDataCompleted(Boolean resultado);
    }

    private Context mContext;
    /**
     * Ticket headers from the last load; null before the first load and after a failed or empty
     * one, when only the new-ticket row exists.
     */
    private sdTicketCabecera[] TCAB;
    private OnListaTicketsAdapterListener onListaTicketsAdapterListener = null;
    private Semaphore semaphoreRefresh  = new Semaphore(1, false);

    public cListaTicketsAdapter(Context c) {
        super();
        this.mContext = c;
    }

    public void setOnListaTicketsAdapterListener(OnListaTicketsAdapterListener listener) {
        this.onListaTicketsAdapterListener = listener;
    }

    /**
     * A call made while a load is running is logged and dropped, not queued.
     */
    public void Refresh(){
        // si no hemos podido adquirir el semaforo
        if (!semaphoreRefresh.tryAcquire()) {
            Log.e("cListaTicketsAdapter", "Refresh() not executed. Concurrence");
            return;
        }

        cCommThread cCommInstance = new cCommThread();
        cCommInstance.setOnCommThreadListener(new OnCommThreadListener() {
            @Override
            public void onRequestCompleted(Boolean resultado, sdTicketCabecera[] TCABtmp) {
                // This callback runs on the main looper, the same thread on which the list calls
                // getCount and getView.
                cListaTicketsAdapter.this.TCAB  = TCABtmp;
                cListaTicketsAdapter.this.DataCompleted(resultado);
                // Because the release comes after DataCompleted, a Refresh issued from inside
                // onDataCompleted is still refused.
                semaphoreRefresh.release();
            }
        });
        cCommInstance.setPriority(Thread.NORM_PRIORITY);
        cCommInstance.start(); //startea una instancia nueva del thread
    }

    public void DataCompleted(Boolean resultado){
        notifyDataSetChanged();
        if (this.onListaTicketsAdapterListener!=null)
            this.onListaTicketsAdapterListener.onDataCompleted(resultado);
    }

    @Override
    public int getCount() {
        // One extra for the new-ticket row: three tickets give a count of 4, and no data gives 1.
        if(TCAB != null){
            return TCAB.length + 1;
        }else{
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position > 0 ? TCAB[position - 1] : null;
    }

    public Object getItemAtPosition(int position){
        return position >0 ? TCAB[position - 1] : null;
    }

    /**
     * Row 0 gets id -1; ticket rows get their TCAB index.
     */
    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    /**
     * Row 0 counts as having no zone; a ticket has none when its zone is null or empty.
     */
    public Boolean isTicketSinZona(int position){
        return position > 0 ? (TCAB[position-1].getZona() == null || TCAB[position-1].getZona().equals("")) ? true : false : true;
    }

    /**
     * Label for a row: the new-ticket string for row 0, the parking name when present, otherwise
     * the caja and the ticket number formatted by cMain.dFormat, joined by a slash.
     */
    public String getTicketZonaCodigo(int position){
        return position > 0 ? pBasics.isNotNullAndEmpty(TCAB[position-1].getNombreParking()) ? TCAB[position-1].getNombreParking()
				: TCAB[position-1].getCaja() + "/" + cMain.dFormat.format(TCAB[position-1].getNumticket().doubleValue()) : cCommon.getLanguageString(R.string.Nuevo_Ticket);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call, without reusing convertView.
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=mInflater.inflate(R.layout.listatickets_item, parent, false);

        if(position>0){

            // Creation dates are stored as yyyyMMddHHmmss text; when the value is null or fails to
            // parse, dd keeps the current time and the row shows that. The total below adds the
            // tip from cTicket.GetPropina to the amount.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dd = new Date();
            try{if (TCAB[position-1].getFechaCreacion()!=null) dd = sdf.parse(TCAB[position-1].getFechaCreacion());}catch(ParseException e){}
            ((TextView)row.findViewById(R.id.listatickets_item_textcaja)).setText(TCAB[position-1].getCaja());
            ((TextView)row.findViewById(R.id.listatickets_item_textcodigo)).setText(cMain.dFormat.format(TCAB[position-1].getNumticket().doubleValue()));
            ((TextView)row.findViewById(R.id.listatickets_item_texttotal)).setText(cMain.nFormat.format(TCAB[position-1].getImporte()+ cTicket.GetPropina(TCAB[position-1])));
            ((TextView)row.findViewById(R.id.listatickets_item_textfecha)).setText(new SimpleDateFormat("dd-MM HH:mm").format(dd));
            // A non-blank owner gets the blocked background; otherwise the ticket gets the
            // occupied one.
            if(TCAB[position-1].getOwner() != null && TCAB[position-1].getOwner().trim().length() != 0)
                ((LinearLayout)row.findViewById(R.id.listatickets_item_estado)).setBackgroundResource(R.drawable.ticketestado_bloqueado);
            else
                ((LinearLayout)row.findViewById(R.id.listatickets_item_estado)).setBackgroundResource(R.drawable.ticketestado_ocupado);
            // Without a zone the free-text field shows the parking name; with one it shows the
            // zone and seat labels.
            if(!pBasics.isNotNullAndEmpty(TCAB[position-1].getZona())){
                ((TextView)row.findViewById(R.id.listatickets_item_textlibre)).setText(TCAB[position-1].getNombreParking());
            }else{
                ((TextView)row.findViewById(R.id.listatickets_item_textlibre)).setText(cCommon.getLanguageString(R.string.Zona) + ": " + TCAB[position-1].getZona() + "  -  " + cCommon.getLanguageString(R.string.Puesto) + ": " + TCAB[position-1].getPuesto_Nombre());
            }
        }else{
            ((TextView)row.findViewById(R.id.listatickets_item_textcaja)).setText(" ");
            ((TextView)row.findViewById(R.id.listatickets_item_textseparador)).setText(" ");
            ((TextView)row.findViewById(R.id.listatickets_item_textcodigo)).setText(" ");
            ((TextView)row.findViewById(R.id.listatickets_item_textlibre)).setText(" ");
            ((TextView)row.findViewById(R.id.listatickets_item_texttotal)).setText(cCommon.getLanguageString(R.string.Nuevo_Ticket));
            ((TextView)row.findViewById(R.id.listatickets_item_textfecha)).setText(" ");
            ((LinearLayout)row.findViewById(R.id.listatickets_item_estado)).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ticketestado_disponible));
        }

        return row;
    }

    public interface OnCommThreadListener {
        void onRequestCompleted(Boolean resultado, sdTicketCabecera[] TCABtmp);
    }

    /**
     * Runs one load per instance; Refresh creates a new thread for each call.
     */
    public class cCommThread extends Thread {

        private OnCommThreadListener onCommThreadListener = null;
        private sdTicketCabecera[] TCABtmp;
        private boolean roperation;
        private Object  resultado;
        /**
         * Bound to the main looper, so the listener runs on the UI thread whichever thread posts
         * the message.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (onCommThreadListener != null)
                    onCommThreadListener.onRequestCompleted(roperation, TCABtmp);
            }
        };

        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (onCommThreadListener != null)
                    onCommThreadListener.onRequestCompleted(roperation, TCABtmp);
            }
        };

        public void setOnCommThreadListener(OnCommThreadListener onCommThreadListener) {
            this.onCommThreadListener = onCommThreadListener;
        }

        public void run() {

            // Three outcomes: null is taken as success with no tickets, a String as failure, and
            // anything else as the header array.
            resultado = syTickets.getTicketTableList(cMain.TRAINING);

            if (resultado == null){
                TCABtmp = null;
                dispatchResult(true);
            }
            else{
                if ((resultado instanceof java.lang.String)) {
                    TCABtmp = null;
                    dispatchResult(false);
                }else{
                    TCABtmp = (sdTicketCabecera[])(sdTicketCabecera[]) resultado;
                    dispatchResult(true);
                }
            }
        }

        /**
         * Stores the flag before posting so that handleMessage, which reads roperation and
         * TCABtmp, sees this result.
         */
        private void dispatchResult(boolean resultado) {
            roperation  = resultado;
            mHandler.sendEmptyMessage(0); //enviamos un mensaje al Handler que se encargara de devolver el resultado
        }
    }
}
