/*
 * Shows the lines of one sdTicket as list rows, leaving out lines whose estado is "D". The ticket
 * is either passed in directly or loaded on a worker thread through syTickets, and the result is
 * applied on the main thread. items holds one cTicketAdapterItemSimpleV2 per shown line and is
 * rebuilt from the ticket under lineasLockObject. The adapter listens to the ticket and to each
 * shown line, so additions, changes and deletions coming from any thread turn into adapter
 * refreshes on the main thread. getView reuses or inflates row views by their TIPO tag, and the
 * click handlers record the selected line and its index.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;

import java.util.ArrayList;

public class cTicketAdapterV2 extends BaseAdapter {
	
	/**
	 * Caja and ticket number from the last go call, taken either from the arguments or from the
	 * ticket header.
	 */
	String _CAJA;
	Integer _CODIGO;
	/**
	 * Ticket being shown. It stays null until go(sdTicket) runs or a load succeeds, and is set
	 * back to null by Destroy and by failed loads; getCount and getItem treat null as an empty
	 * list.
	 */
	private sdTicket TICKET = null;
	public Boolean IsEdicion = false;
	/**
	 * Picks the load mode in the worker: true calls syTickets.getTicket, false calls
	 * getTicketAndLock. The constructor always overwrites this default.
	 */
	public Boolean ReadOnly = true;
	public ArrayList<View> Vistas = new ArrayList();

    /**
     * Ticket line of the last accepted click or long click, or null before any.
     */
    private sdTicketLinea selectedElement=null;
    /**
     * Index into items of the selected row; 0 when no row matched or the lookup threw.
     */
    private int selectedElementNumber=0;
    public sdTicketLinea getSelectedElement(){
        return selectedElement;
    }

    /**
     * Notifies the list so rows are redrawn for the new selection; the number setter below does
     * not notify.
     */
    public void setSelectedElement(sdTicketLinea linea){
        this.selectedElement=linea;
        notifyDataSetChanged();

    }
    public int getSelectedElementNumber(){
        return selectedElementNumber;
    }

    public void setSelectedElementNumber(int value){
        this.selectedElementNumber=value;
    }

    /**
     * Registered on the current TICKET by go(sdTicket) and by the loader, and removed when the
     * ticket is replaced or on Destroy. Ticket changes are forwarded to onProductoTicketListener;
     * payment and extra-info additions do nothing here because rows show only lines.
     */
    sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {

        @Override
        public void onTicketChanged(sdTicket elemento) {
            if(onProductoTicketListener!=null)
                onProductoTicketListener.onTicketChanged(TICKET);
        }

        @Override
        public void onCobroAdded(sdTicketPago linea) {
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra linea) {
        }

        @Override
        public void onLineaAdded(final sdTicketLinea linea) {
            try {
                // items is read by the list on the main thread, so it is changed only there; a
                // call from another thread posts the same work to the main looper.
                if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    //Aquí estamos en el hilo UI
                    AddNewLineListener(linea);
                    notifyDataSetChanged();
                    Log.d("onLineaAdded", "NotifyDataSetChangedCalled");

                    if(TICKET.GetActiveLine(0)!=null)
                        TICKET.GetActiveLine(0).IsModified = false;
                }else{
                    //Estamos en el hilo de fondo, pero notificaremos al UI de las novedades.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AddNewLineListener(linea);
                            notifyDataSetChanged();
                            Log.d("onLineaAdded", "NotifyDataSetChangedCalled1");

                            if (TICKET.GetActiveLine(0) != null)
                                TICKET.GetActiveLine(0).IsModified = false;
                        }
                    });
                }
            }catch (Exception ex){
                // Any failure, such as TICKET being null, is only logged, and the new line gets no
                // row until the next full rebuild.
                Log.e("OTLISTENER","Fallo onLineaAdded");
            }
        }
    };

    /**
     * Attached to every line wrapped by AddNewItem, so each shown line reports its own changes
     * here.
     */
    sdTicketLinea.OnTicketLineaListener OTLLISTENER = new sdTicketLinea.OnTicketLineaListener() {

        @Override
        public void onTicketLineaChanged(sdTicketLinea elemento) {
            try {
                // A line switched to "D" must leave the list. The rows are rebuilt on the main
                // thread from the ticket's non-deleted lines under lineasLockObject and then
                // invalidated, because row count and positions change. Any other change keeps the
                // rows and only needs notifyDataSetChanged.
                if(pBasics.isEquals(elemento.getEstado(), "D")){
                    // On the main thread the rebuild can run at once.
                    if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        DataReconstruct();
                        Log.d("OTLLISTENER","NotifyDataSetChangedCalled");
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The post may run after Destroy, which nulls both TICKET and
                                // items, so it returns before DataReconstruct would dereference
                                // them.
                                if(TICKET == null || items == null)
                                    return;
                                DataReconstruct();
                                Log.d("OTLLISTENER","NotifyDataSetChangedCalled1");
                            }
                        });
                    }

                }else{
					//Si detectamos cambios en cualquiera de las lineas del ticket, refrescamos todo
					if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
						// The row count is unchanged, so a plain change notification is enough.
						notifyDataSetChanged();
						Log.d("OTLLISTENER","NotifyDataSetChangedCalled");

					}else{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
								Log.d("OTLLISTENER","NotifyDataSetChangedCalled1");
							}
						});
					}
                }
             } catch (Exception ex){
                Log.e("OTLLISTENER", "Fallo onTicketLineaChanged");
            }
        }
     };

	private Context mContext;
	
	protected ArrayList<cTicketAdapterItemSimpleV2> items = new ArrayList();

    /**
     * A tap on a row. onLineSelected can veto by returning false, and then the selection stays
     * unchanged.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(onLineSelected!=null) {
                if(!onLineSelected.onClick((cTicketAdapterItemV2) v))
                    return;

            }
            setSelectedElement(((cTicketAdapterItemV2) v).getTicketLinea());
            try {
                // First looks up the row's own simple item. If a rebuild replaced that item,
                // indexOf gives -1 and the loop below finds the new item that wraps the same
                // sdTicketLinea. For example, if it is now the fourth item, the number becomes 3
                // and the method returns.
                setSelectedElementNumber(items.indexOf(((cTicketAdapterItemV2) v).simple));
                for (cTicketAdapterItemSimpleV2 IS : items)
                    if (IS.getTicketLinea() == ((cTicketAdapterItemV2) v).simple.getTicketLinea()) {
                        setSelectedElementNumber(items.indexOf(IS));
                        return;
                    }
            }catch (Exception ex){
                // An exception, for example items being null after Destroy, falls back to index 0.
                setSelectedElementNumber(0);
            }
            // Sin coincidencia por linea de ticket: se selecciona la primera
            setSelectedElementNumber(0);
        }
    };

	/**
	 * Same selection flow as OCL. Every path returns true, so the long press is consumed,
	 * including when onLineSelected vetoes it.
	 */
	View.OnLongClickListener OLCL = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
            if(onLineSelected!=null)
                if(!onLineSelected.onLongClick((cTicketAdapterItemV2) v))
                    return true;

            setSelectedElement(((cTicketAdapterItemV2) v).getTicketLinea());
            try {
                setSelectedElementNumber(items.indexOf(((cTicketAdapterItemV2) v).simple));
                for (cTicketAdapterItemSimpleV2 IS : items)
                    if (IS.getTicketLinea() == ((cTicketAdapterItemV2) v).simple.getTicketLinea()) {
                        setSelectedElementNumber(items.indexOf(IS));
                        return true;
                    }
            }catch (Exception ex){
                setSelectedElementNumber(0);
            }
            // Sin coincidencia por linea de ticket: se selecciona la primera
            setSelectedElementNumber(0);
            return true;
		}
	};

	/**
	 * Both listeners are optional; while null, no callbacks are made.
	 */
	OnProductoTicketListener onProductoTicketListener = null;
    OnLineSelected onLineSelected = null;
	/**
	 * Obtained once in the constructor and used for every row inflation.
	 */
	LayoutInflater infalInflater;
	
	/**
	 * The context is used only to get the LayoutInflater. ROnly decides whether later loads also
	 * lock the ticket.
	 */
	public  cTicketAdapterV2(Context context, Boolean ROnly) {
		mContext = context;
		ReadOnly = ROnly;
		this.infalInflater=(LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Returns at once; the ticket is fetched on a new thread, and TICKET and items change later on
	 * the main thread. The cComm created here gets no OncCommCompleted, so only
	 * onProductoTicketListener hears the outcome.
	 */
	public void go(String CAJA, Integer CODIGO){
		_CAJA = CAJA;
		_CODIGO = CODIGO;
		cComm cCommInstance = new cComm();
		cCommData DATA = new cCommData();
		DATA.CAJA= _CAJA;
		DATA.CODIGO = _CODIGO;
		// Training mode is read from cMain at call time and travels with the request.
		DATA.TRAINING = cMain.TRAINING;
		cCommInstance.execute(DATA);
	}

	/**
	 * Synchronous alternative to the remote load: the given ticket, which must be non-null with a
	 * header, becomes TICKET and the rows are built right away.
	 */
	public void go(sdTicket ticket){
		_CAJA = ticket.GetCabecera().getCaja();
		_CODIGO = ticket.GetCabecera().getNumticket();
		// Unhooks the previous ticket so its events no longer refresh this adapter.
		if (TICKET!=null) TICKET.removeOnTicketListener(OTLISTENER);
		TICKET = ticket;
		TICKET.addOnTicketListener(OTLISTENER);
		DataCompleted();
	}

	/**
	 * Builds the same rows as DataCompleted but calls notifyDataSetInvalidated and does not call
	 * onTicketReaded. TICKET must be non-null.
	 */
	public void DataReconstruct(){
		items.clear();
		// The iteration runs under the lock object the ticket exposes for its line list.
		synchronized(TICKET.lineasLockObject) {
			for(sdTicketLinea TL : TICKET.GetLineasTicket()){
				if(!pBasics.isEquals(TL.getEstado(), "D"))
				{
					AddNewItem(TL);
				}
			}
		}
		notifyDataSetInvalidated();
	}

	/**
	 * Used on every failed load. It empties the rows and reports TICKET, which is null on those
	 * paths, through onTicketReaded.
	 */
	public void DataNotCompleted(){
		items.clear();
		notifyDataSetChanged();
		
		if(onProductoTicketListener != null) {
			onProductoTicketListener.onTicketReaded(TICKET);
		}
	}
	
	/**
	 * Example: lines with estados "A", "D", "A" give two items, so getCount returns 2. The
	 * listener is then told that the ticket was read.
	 */
	public void DataCompleted(){
		items.clear();
		synchronized(TICKET.lineasLockObject) {
			for(sdTicketLinea TL : TICKET.GetLineasTicket()){
				if(!pBasics.isEquals(TL.getEstado(), "D"))
				{
					AddNewItem(TL);
				}
			}
		}
		
		notifyDataSetChanged();
		
		if(onProductoTicketListener != null) {
			onProductoTicketListener.onTicketReaded(TICKET);
		}
	}

	/**
	 * Entry point for lines added after the initial build; "D" lines are skipped as in the full
	 * rebuild.
	 */
	public void AddNewLineListener(final sdTicketLinea TL){
		if(!pBasics.isEquals(TL.getEstado(), "D"))
        {
            AddNewItem(TL);
        }
	}
	
	/**
	 * Each wrapped line also gets OTLLISTENER, so its later changes refresh the list; nothing here
	 * removes that listener.
	 */
	protected void AddNewItem(sdTicketLinea TL){
		cTicketAdapterItemSimpleV2 TAI = new cTicketAdapterItemSimpleV2(TL);
		items.add(TAI);
		TL.addOnTicketLineaListener(OTLLISTENER);
	}
	

	
	@Override
	public int getCount() {
		return TICKET==null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Asks the ticket for its active line at this position instead of reading
		// items.get(position).
		return TICKET==null ? null : TICKET.GetActiveLine(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever rows are rebuilt.
		return position;
	}
	
	public sdTicketCabecera getTicketCabecera(){
		return (TICKET==null) ? null : TICKET.GetCabecera();
	}

	public sdTicket getTicket(){
		return  TICKET;
	}

	public void setOnProductoTicketListener(OnProductoTicketListener listener){
		onProductoTicketListener = listener;
	}

    public void setOnLineSelected(OnLineSelected listener){
        onLineSelected = listener;
    }

	/**
	 * First decides whether convertView's TIPO still fits the line at this position and discards
	 * it if not. It then inflates when needed, otherwise reuses or replaces the view, and finally
	 * binds the row's simple item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cTicketAdapterItemV2 TAI = (cTicketAdapterItemV2) convertView;
        if(TAI!=null){
            // A "NULL" placeholder is kept only while there is still no active line at this
            // position.
            if(pBasics.isEquals("NULL", TAI.getTIPO())) {
                if (TICKET.GetActiveLine(position) != null)
                    TAI=null;
            } else if (TICKET.GetActiveLine(position) == null) {
                TAI=null;
            } else if(pBasics.isEquals("DELETED", TAI.getTIPO())) {
                // A "DELETED" view is reused only while the line's estado is still "D";
                // "COMPONENT" and "NORMAL" views are checked against tipo "3" the same way.
                if(!pBasics.isEquals("D",TICKET.GetActiveLine(position).getEstado()))
                    TAI=null;
            } else if(pBasics.isEquals("COMPONENT", TAI.getTIPO())) {
                if(!pBasics.isEquals("3",TICKET.GetActiveLine(position).getTipo()))
                    TAI=null;
            } else if(pBasics.isEquals("NORMAL", TAI.getTIPO())) {
                if(pBasics.isEquals("3",TICKET.GetActiveLine(position).getTipo()))
                    TAI=null;
            }
        }
        if(TAI == null)
		{
            // With no active line, a placeholder tagged "NULL" is returned at once, with no click
            // listeners and no binding.
            if(TICKET.GetActiveLine(position) == null){
                TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
				TAI.setTIPO("NULL");
				return TAI;
            }else {
                // Layout choice: estado "D" gives the plain item layout tagged DELETED, tipo "3"
                // gives the componente layout tagged COMPONENT, and anything else gives the plain
                // layout tagged NORMAL.
                if (TICKET.GetActiveLine(position).getEstado().equals("D")) {
                    TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
                    TAI.setTIPO("DELETED");
                } else {
                    if (TICKET.GetActiveLine(position).getTipo().equals("3")) {
                        TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_componente_v3, parent, false);
                        TAI.setTIPO("COMPONENT");
                    } else {
                        TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
                        TAI.setTIPO("NORMAL");
                    }
                }
                // Back reference the row view uses to reach this adapter.
                TAI.Adapter = this;
            }
		}else{
            if(TICKET.GetActiveLine(position) == null)
                return TAI;

            // Keeps the view only if its bound line has the same estado and tipo as
            // GetLineasTicket().get(position). Any exception, such as no bound line or an index
            // past the list, forces a new view.
            Boolean createNew=true;
            try {
                if (pBasics.isEquals(TAI.getTicketLinea().getEstado(), TICKET.GetLineasTicket().get(position).getEstado()) && pBasics.isEquals(TAI.getTicketLinea().getTipo(), TICKET.GetLineasTicket().get(position).getTipo()))
                    createNew = false;
            }catch (Exception ex){
                createNew=true;
            }
            // When a new view is needed, the old one first has its image, ticket listener, self
            // reference and adapter link cleared, and then a fresh view is inflated by the same
            // layout rules.
            if (!createNew){
				TAI = (cTicketAdapterItemV2) convertView;
				TAI.Adapter = this;
            } else {
				((cTicketAdapterItemV2) convertView).ClearImage();
				((cTicketAdapterItemV2) convertView).RemoveTicketListener();
				((cTicketAdapterItemV2) convertView).ClearSelfRef();
				((cTicketAdapterItemV2) convertView).Adapter = null;
				if (TICKET.GetActiveLine(position).getEstado().equals("D")) {
					TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
					TAI.setTIPO("DELETED");
				} else {
					if (TICKET.GetActiveLine(position).getTipo().equals("3")) {
						TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_componente_v3, parent, false);
						TAI.setTIPO("COMPONENT");
					} else {
						TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
						TAI.setTIPO("NORMAL");
					}
                }
                TAI.Adapter = this;
            }
        }
		
		// Listeners are set on every call because the view may have just been inflated.
		TAI.setClickable(true);

		TAI.setOnClickListener(OCL);
		
		TAI.setOnLongClickListener(OLCL);

        boolean mustberecreated = false;
        try {
            // A view that shows a different simple item drops its old line listener and is rebound
            // to the line at this position.
            if (!items.get(position).equals(TAI.simple)) {
                mustberecreated = true;
                TAI.RemoveTicketListener();
                TAI.setTicketLinea(TICKET.GetActiveLine(position));
            }

            TAI.simple=items.get(position);

            TAI.LastArtic = items.get(position).LastArtic;

            Boolean EstAnterior=TICKET.GetActiveLine(0).IsModified;

            // Row 0 is always rebuilt in full.
            if(position==0)
                mustberecreated=true;

            // Any exception in this block, such as items being shorter than the ticket after a
            // change, is swallowed, and the view is returned only partly bound.
            TAI.ConstructView(mustberecreated);
            if(position==0)
				TICKET.GetActiveLine(0).IsModified=EstAnterior;
			else
				TICKET.GetActiveLine(0).IsModified=false;

        } catch (Exception ex) {
        }
		return TAI;
	}

	 /**
	  * Earlier form of getView without TIPO tags. It forces a new view at position 0 when that
	  * line's IsModified is set, and logs each path.
	  */
	 public View getView_OLD(int position, View convertView, ViewGroup parent) {
        cTicketAdapterItemV2 TAI = (cTicketAdapterItemV2) convertView;
        if(TAI == null)
        {
            Log.d("getView","position = " + position + " and convertView is null");
            if(TICKET.GetActiveLine(position).getEstado().equals("D")){
                TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
            }else{
                if(TICKET.GetActiveLine(position).getTipo().equals("3")){
                    TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_componente_v3, parent, false);
                }else{
                    TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
                }
            }
			TAI.Adapter = this;
        }else{
            Boolean createNew=true;
            if(pBasics.isEquals(TAI.getTicketLinea().getEstado(),TICKET.GetLineasTicket().get(position).getEstado())
                    && pBasics.isEquals(TAI.getTicketLinea().getTipo(),TICKET.GetLineasTicket().get(position).getTipo()))
                createNew=false;
            if(position == 0 && TICKET.GetLineasTicket().get(position).IsModified)
                createNew=true;
			if(!createNew) {
				Log.d("getView","position = " + position + " and convertView is not null and all is equals");
				TAI = (cTicketAdapterItemV2) convertView;
				TAI.Adapter = this;
			} else {
				Log.d("getView","position = " + position + " and convertView is not null and none is equals");
				((cTicketAdapterItemV2) convertView).ClearImage();
				((cTicketAdapterItemV2) convertView).RemoveTicketListener();
				((cTicketAdapterItemV2) convertView).ClearSelfRef();
				((cTicketAdapterItemV2) convertView).Adapter = null;
				if (TICKET.GetActiveLine(position).getEstado().equals("D")) {
					TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
				} else {
					if (TICKET.GetActiveLine(position).getTipo().equals("3")) {
						TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_componente_v3, parent, false);
					} else {
						TAI = (cTicketAdapterItemV2) infalInflater.inflate(R.layout.vistaticket_item_v3, parent, false);
					}
				}
				TAI.Adapter = this;
			}
        }

        TAI.setClickable(true);

        TAI.setOnClickListener(OCL);

        TAI.setOnLongClickListener(OLCL);

        boolean mustberecreated = false;
        try {
            if (!items.get(position).equals(TAI.simple)) {
                Log.d("cTicketAdapterV2", " mustbecreated = true on position " + position);
                mustberecreated = true;
				TAI.RemoveTicketListener();
                TAI.setTicketLinea(TICKET.GetActiveLine(position));
            }
            TAI.simple=items.get(position);
            TAI.LastArtic = items.get(position).LastArtic;
            TAI.ConstructView(mustberecreated);
        } catch (Exception ex) {
        }

        return TAI;
    }
	 
	 
	 /**
	  * Detaches from the ticket and nulls items and TICKET, after which getCount returns 0. Posted
	  * line callbacks check for this before rebuilding.
	  */
	 public void Destroy(){
		
		 if (TICKET != null){
			TICKET.removeOnTicketListener(OTLISTENER);
			items.clear();
			items = null;
			TICKET = null;
		 }
		 notifyDataSetInvalidated();
	 }
	
	/**
	 * onTicketReaded fires after each load attempt with the ticket or null; onTicketChanged
	 * forwards OTLISTENER's ticket events.
	 */
	public interface OnProductoTicketListener {
		public void onTicketReaded(sdTicket ticket);
		public void onTicketChanged(sdTicket ticket);
	}

    /**
     * Returning false from either method cancels the selection for that click.
     */
    public interface OnLineSelected {
        public boolean onClick(cTicketAdapterItemV2 view);
        public boolean onLongClick(cTicketAdapterItemV2 view);
    }

	// Comunicacion
	private class cCommGetTicket_Inner implements Runnable {

		/**
		 * Completion callback captured when the thread is created; it may be null.
		 */
		private OncCommCompleted oncCommCompleted = null;
		private cCommData DATA = null;
		/**
		 * Holds the loaded sdTicket, a status string from syTickets, or null.
		 */
		private Object RESULT_TMP  = null;
		private boolean OPResult;


		public cCommGetTicket_Inner(cCommData DATA, OncCommCompleted ONCOMMCOMPLETED)
		{
			this.DATA = DATA;
			this.oncCommCompleted = ONCOMMCOMPLETED;
		}
		/**
		 * Runs on the worker thread and blocks on syTickets. The locking call also receives the
		 * caja from config, the CLNT BLOQUEO setting and the current user.
		 */
		private void RunThread() {
			if(ReadOnly)
				RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
			else {

				String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
				String CODIGOUSUARIO = cMain.USUARIO;

				RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
			}
			// Hands the result to the main thread, where all adapter state is changed.
			onPostExecute(OPResult);
		}
		@Override
		public void run() {
			RunThread();
		}
		
		/**
		 * All decisions are made from RESULT_TMP.
		 */
		protected void onPostExecute(final boolean result) {
			
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
				
					// A null result shows the IO_ERROR message, and TICKET is cleared only when
					// the user dismisses it.
					if(RESULT_TMP == null) {
						// Each message callback is set before ShowMessage and removes itself when
						// it fires, so it runs once per message.
						pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

			                @Override
			                public void MessageCallback() {
			                	TICKET = null;
			                	DataNotCompleted();

								if(oncCommCompleted!=null)
									oncCommCompleted.onCompleted(null);

			    				pMessage.removeOnMessageCallback();
			                }});

						pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
					} else {

						// A string result is a status code. USRBLOCK maps to USR_LOCK, TERMBLOCK
						// to TERM_LOCK, NOTEXIST or NOTEXISTS to NOT_EXISTS, and IOERROR or any
						// other text to IO_ERROR. After dismissal every branch empties the rows
						// and reports null.
						if ((RESULT_TMP instanceof String)){
	
							// Cleared before the message shows, so getCount returns 0 while it is
							// up.
							TICKET = null;
	
							if(pBasics.isEquals((String)RESULT_TMP, "USRBLOCK")) {
								pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

					                @Override
					                public void MessageCallback() {
					                	DataNotCompleted();

										if(oncCommCompleted!=null)
											oncCommCompleted.onCompleted(null);

				    					pMessage.removeOnMessageCallback();
				                }});

								pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("USR_LOCK"));
							} else {
								if(pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK")) {
									pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

						                @Override
						                public void MessageCallback() {
						                	DataNotCompleted();

											if(oncCommCompleted!=null)
												oncCommCompleted.onCompleted(null);

					    					pMessage.removeOnMessageCallback();
					                }});
	
									pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("TERM_LOCK"));
								} else {
									// Both spellings lead to the same message.
									if(pBasics.isEquals((String)RESULT_TMP, "NOTEXIST") || pBasics.isEquals((String)RESULT_TMP, "NOTEXISTS")) {
										pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

							                @Override
							                public void MessageCallback() {
							                	DataNotCompleted();

												if(oncCommCompleted!=null)
													oncCommCompleted.onCompleted(null);


						    					pMessage.removeOnMessageCallback();
						                }});
		
										pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("NOT_EXISTS"));
									} else {
										if(pBasics.isEquals((String)RESULT_TMP, "IOERROR")) {
											pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

								                @Override
								                public void MessageCallback() {
								                	DataNotCompleted();

													if(oncCommCompleted!=null)
														oncCommCompleted.onCompleted(null);


							    					pMessage.removeOnMessageCallback();
							                }});
			
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
										} else {
											// Any unrecognised status text falls back to the IO
											// error message.
											pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

							                @Override
							                public void MessageCallback() {
							                	DataNotCompleted();

												if(oncCommCompleted!=null)
													oncCommCompleted.onCompleted(null);


							    				pMessage.removeOnMessageCallback();
							                }});
			
											pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
										}
									}
								}
							}
						} else {
							// Success path: the ticket is initialised and unfrozen before the
							// adapter subscribes to it and builds rows, and only then is
							// onCompleted given the ticket.
							try {
								sdTicket TICKETtmp = (sdTicket) RESULT_TMP;
								
								if (TICKETtmp != null) {
									TICKETtmp.Initialize();
									TICKETtmp.UnFreeze();
									 
									if (TICKET!=null) TICKET.removeOnTicketListener(OTLISTENER);
									TICKET = TICKETtmp;
									
									TICKET.addOnTicketListener(OTLISTENER);
									
									DataCompleted();

									if(oncCommCompleted!=null)
										oncCommCompleted.onCompleted(TICKET);

								}
							} catch (Exception e3) {
								// Any exception here, such as a result of an unexpected type, is
								// reported as null with no message shown.
								if(oncCommCompleted!=null)
									oncCommCompleted.onCompleted(null);
							}
						}
					}
				}

			});
		}
	}
	
	/**
	 * onCompleted receives the loaded ticket, or null for every failure.
	 */
	public interface OncCommCompleted {
		void onCompleted(sdTicket TICKET);
	}
	
	/**
	 * Each execute starts its own thread. Results are applied in the order their main-thread posts
	 * run, so a later-finishing load replaces an earlier one.
	 */
	public class cComm {
		private OncCommCompleted oncCommCompleted = null;
		private cCommData DATA;

		private Object RESULT_TMP  = null;


		public cComm(){

		}
		private Boolean RunThread() {
			if(ReadOnly)
				RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
			else {

				String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
				String CODIGOUSUARIO = cMain.USUARIO;

				RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
			}
			return true;
		}
		/**
		 * Must be called before execute, because the listener is copied into the worker when the
		 * thread is built.
		 */
		public void SetOncCommCompleted(OncCommCompleted onscommcompleted) {
			oncCommCompleted = onscommcompleted;
		}
		public void cCommGetTicket() {
		  }
		public void execute(cCommData DATA) {

			Thread cThread = new Thread(new cCommGetTicket_Inner(DATA, oncCommCompleted));
			cThread.start();
			return;
		}
	}

	/**
	 * Request parameters: CAJA and CODIGO identify the ticket, and TRAINING is passed through to
	 * syTickets.
	 */
	public class cCommData {

		public String CAJA;
		public Integer CODIGO;
		public Boolean TRAINING;

	}
}
