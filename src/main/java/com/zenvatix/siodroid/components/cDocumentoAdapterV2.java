/*
 * Shows the lines of one document in a list view; the document is either loaded in the background
 * by class and number or handed in directly. The items list holds one wrapper per line whose state
 * is not "D", while the row count and row data come from the document's active lines. Listeners on
 * the document and on each line apply added or changed lines on the main thread and refresh the
 * list; a line turning "D" rebuilds the items. Row taps go first to an optional OnLineSelected
 * callback and, when it allows, set the selected line and its index. Callers start with one of the
 * go overloads and detach with Destroy.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.os.AsyncTask;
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
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoCabecera;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;

import java.util.ArrayList;

public class cDocumentoAdapterV2 extends BaseAdapter {
	/**
	 * Class and number of the document on screen, set by both go overloads; the background load in
	 * go(String, Integer) sends them to the server query.
	 */
	String _CLASE;
    Integer _CODIGO;

    private Context mContext;
    
    /**
     * Document whose lines are displayed. It is null before go, after Destroy and after a failed
     * load; getCount then returns 0 and getItem returns null. Before it is replaced, OTLISTENER is
     * removed from the old document so its events stop reaching this adapter.
     */
    private sdDocumento DOCUMENTO = null;
    public Boolean IsEdicion=false;
    public Boolean ReadOnly=true;

	/**
	 * The inflater is fetched once here and reused for every row that getView inflates.
	 */
	public cDocumentoAdapterV2(Context context, Boolean ROnly) {
        mContext = context;
        ReadOnly=ROnly;

		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Returning true from either method lets the adapter record the tapped row as selected;
     * returning false leaves the selection unchanged.
     */
    public interface OnLineSelected {
        public boolean onClick(cDocumentoAdapterItemV2 item);
        public boolean onLongClick(cDocumentoAdapterItemV2 item);

    }

    public sdDocumentoLinea getSelectedElement() {
        return selectedElement;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, so the visible rows can redraw with
     * the new selection.
     */
    public void setSelectedElement(sdDocumentoLinea selectedElement) {
        this.selectedElement = selectedElement;

        notifyDataSetChanged();
    }

    public int getSelectedElementNumber() {
        return selectedElementNumber;
    }

    /**
     * This setter does not refresh the list; OCL and OLCL call it right after setSelectedElement,
     * which has already refreshed it.
     */
    public void setSelectedElementNumber(int selectedElementNumber) {
        this.selectedElementNumber = selectedElementNumber;
    }

    private sdDocumentoLinea selectedElement=null;
    private int selectedElementNumber=0;

	/**
	 * Starts an asynchronous load; the result arrives in cComm.onPostExecute on the UI thread,
	 * which sets DOCUMENTO and then calls DataCompleted or DataNotCompleted. items is recreated
	 * here because Destroy sets it to null. No OncCommCompleted is set on this task, so only
	 * OnProductoDocumentoListener hears the outcome.
	 */
	public void go(String CLASE, Integer CODIGO) {
        if (items==null)
            items = new ArrayList<cDocumentoAdapterItemSimpleV2>();
        _CLASE = CLASE;
        _CODIGO = CODIGO;

        cComm comm = new cComm();
        cCommData DATA = new cCommData();
        DATA.CLASE = _CLASE;
        DATA.CODIGO = _CODIGO;
        DATA.TRAINING = cMain.TRAINING;
        comm.execute(DATA);
    }

    /**
     * Synchronous counterpart of the other go overload: it takes the class and number from the
     * header, moves OTLISTENER to the new document and fills the list at once.
     */
    public void go(sdDocumento documento) {
        if (items==null)
            items = new ArrayList<cDocumentoAdapterItemSimpleV2>();
        _CLASE = documento.GetCabecera().getClase();
        _CODIGO = documento.GetCabecera().getNumDocumento();
        if (DOCUMENTO!=null)
            DOCUMENTO.removeOnDocumentoListener(OTLISTENER);
        DOCUMENTO = documento;
        DOCUMENTO.addOnDocumentoListener(OTLISTENER);

        DataCompleted();
    }

    /**
     * Empties the list but still reports onDocumentoReaded. On the load-failure paths DOCUMENTO
     * has already been set to null, so the listener receives null.
     */
    public  void DataNotCompleted()
    {
        items.clear();
        notifyDataSetChanged();

        if (onProductoDocumentoListener != null)
            onProductoDocumentoListener.onDocumentoReaded(DOCUMENTO);
    }

    /**
     * Rebuilds items from the full line list in document order, skipping lines in state "D".
     * Example: with three lines where the second is "D", items ends up holding wrappers for the
     * first and third lines, at indexes 0 and 1.
     */
    public  void DataCompleted()
    {
        items.clear();
        for (sdDocumentoLinea TL : DOCUMENTO.GetLineasDocumento()) {
            if (!pBasics.isEquals(TL.getEstado(), "D")) {
                AddNewItem(TL);
            }
        }

        notifyDataSetChanged();

        if (onProductoDocumentoListener != null)
            onProductoDocumentoListener.onDocumentoReaded(DOCUMENTO);
    }

    /**
     * Appends a single line unless it is in state "D". It does not refresh the list; the caller in
     * OTLISTENER calls notifyDataSetChanged afterwards.
     */
    public void AddNewLineListener(sdDocumentoLinea TL)
    {
       if (!pBasics.isEquals(TL.getEstado(), "D"))
       {
           AddNewItem(TL);
       }
    }

    /**
     * Used when a line changes to state "D", so that its row disappears. The null guard covers
     * events that arrive after Destroy has cleared the document and items.
     */
    private void rebuildItems()
    {
        if (DOCUMENTO==null || items==null) return;
        items.clear();
        for (sdDocumentoLinea TL : DOCUMENTO.GetLineasDocumento()) {
            if (!pBasics.isEquals(TL.getEstado(), "D"))
                AddNewItem(TL);
        }
    }
    
    /**
     * Attached to whichever document is current; it forwards document changes and appends new
     * lines to the list.
     */
    sdDocumento.OnDocumentoListener OTLISTENER = new sdDocumento.OnDocumentoListener() {
        @Override
        public void onDocumentoChanged(sdDocumento elemento) {
            if (onProductoDocumentoListener != null)
                onProductoDocumentoListener.onDocumentoChanged(DOCUMENTO);
        }

        @Override
        public void onLineaAdded(final sdDocumentoLinea linea) {
            try {
                if (Looper.getMainLooper().getThread() == Thread.currentThread())
                {
                    AddNewLineListener(linea);
                    notifyDataSetChanged();
                    if (DOCUMENTO.GetActiveLine(0)!=null)
                        DOCUMENTO.GetActiveLine(0).IsModified=false;
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AddNewLineListener(linea);
                            notifyDataSetChanged();
                            if (DOCUMENTO.GetActiveLine(0)!=null)
                                DOCUMENTO.GetActiveLine(0).IsModified=false;

                        }
                    });
                }
            } catch (Exception e) {
                // A failure is only logged; the outside listener below is still notified.
                Log.e("OTLISTENER","Fallo onLineaAdded");
            }

            // On the background-thread path this runs before the posted runnable has added the
            // row, so the listener can see a list that does not yet show the new line.
            if (onProductoDocumentoListener != null)
                onProductoDocumentoListener.onDocumentoLineAdded(DOCUMENTO);
        }
    };

    /**
     * Attached to each line in AddNewItem; it refreshes the rows when a line changes and rebuilds
     * the items when the line has become "D".
     */
    sdDocumentoLinea.OnDocumentoLineaListener OTLLISTENER = new sdDocumentoLinea.OnDocumentoLineaListener() {
        @Override
        public void onDocumentoLineaChanged(sdDocumentoLinea elemento) {
            try {
                // The state is read before posting, so the posted runnable acts on the state the
                // line had when the event fired.
                final boolean borrado = pBasics.isEquals(elemento.getEstado(), "D");
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    if (borrado)
                        rebuildItems();
                    notifyDataSetChanged();
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (borrado)
                                rebuildItems();
                            notifyDataSetChanged();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("OTLLISTENER","Fallo onTicketLineaChanged");
            }
        }
    };

    /**
     * Wrappers for the non-deleted lines in display order; getView indexes this list by the same
     * position it uses for the document's active lines, so the two must stay aligned.
     */
    protected ArrayList<cDocumentoAdapterItemSimpleV2> items = new ArrayList<cDocumentoAdapterItemSimpleV2>();
	
	LayoutInflater infalInflater;

	/**
	 * Selection index: indexOf finds the tapped wrapper first, then the scan looks for a wrapper
	 * holding the same line instance and returns with its index. If the scan finds none, or
	 * anything throws, the index ends at 0. Example: the tapped line sits at items index 3, so
	 * indexOf gives 3, the scan matches at 3 and returns.
	 */
	View.OnClickListener OCL = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
		    if (onLineSelected==null || onLineSelected.onClick((cDocumentoAdapterItemV2) v)) {
                setSelectedElement(((cDocumentoAdapterItemV2) v).getDocumentoLinea());

                try {
                    setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) v).simple));

                    for (cDocumentoAdapterItemSimpleV2 IS : items
                            ) {
                        if (IS.getDocumentoLinea() == ((cDocumentoAdapterItemV2) v).simple.getDocumentoLinea()) {
                            setSelectedElementNumber(items.indexOf(IS));
                            return;
                        }
                    }
                } catch (Exception e) {
                    setSelectedElementNumber(0);
                }
                setSelectedElementNumber(0);

            }
		}
	};

    /**
     * Same selection steps as OCL. It returns true on every path, which consumes the long press so
     * that no normal click follows it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() 
    {
        @Override
        public boolean onLongClick(View v) {
            if (onLineSelected==null || onLineSelected.onLongClick((cDocumentoAdapterItemV2) v)) {
                setSelectedElement(((cDocumentoAdapterItemV2) v).getDocumentoLinea());

                try {
                    setSelectedElementNumber(items.indexOf(((cDocumentoAdapterItemV2) v).simple));

                    for (cDocumentoAdapterItemSimpleV2 IS : items
                            ) {
                        if (IS.getDocumentoLinea() == ((cDocumentoAdapterItemV2) v).simple.getDocumentoLinea()) {
                            setSelectedElementNumber(items.indexOf(IS));
                            return true;
                        }
                    }
                } catch (Exception e) {
                    setSelectedElementNumber(0);
                }
                setSelectedElementNumber(0);

            }
            return true;
        }
    };

	/**
	 * Each wrapped line is also subscribed to OTLLISTENER, so later changes to that line refresh
	 * the list.
	 */
	protected void AddNewItem(sdDocumentoLinea TL)
	{
		cDocumentoAdapterItemSimpleV2 TAI = new cDocumentoAdapterItemSimpleV2(TL);
		items.add(TAI);
        TL.addOnDocumentoLineaListener(OTLLISTENER);
	}
	
	/**
	 * The count comes from the document's active lines, not from items.size().
	 */
	@Override
	public int getCount() {
        if (DOCUMENTO==null) return 0;
		return DOCUMENTO.GetActiveLinesCount();
	}

	@Override
	public Object getItem(int position) {
        if (DOCUMENTO!=null)
		    return DOCUMENTO.GetActiveLine(position);
        else
            return null;
	}

	/**
	 * The id is the position, so ids do not follow a line when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    public sdDocumentoCabecera getDocumentoCabecera() {
        if (DOCUMENTO!=null)
            return DOCUMENTO.GetCabecera();
        else
            return null;
    }

    public sdDocumento getDocumento() {
        return DOCUMENTO;
    }

    OnProductoDocumentoListener onProductoDocumentoListener=null;
    OnLineSelected onLineSelected=null;

    /**
     * onDocumentoReaded fires after each DataCompleted or DataNotCompleted, onDocumentoChanged on
     * every document change, and onDocumentoLineAdded once per added line.
     */
    public interface OnProductoDocumentoListener {
        public void onDocumentoReaded(sdDocumento documento);
        public void onDocumentoChanged(sdDocumento documento);
        public void onDocumentoLineAdded(sdDocumento documento);
    }

    public void setOnProductoDocumentoListener(OnProductoDocumentoListener listener) {
        onProductoDocumentoListener = listener;
    }

    public void setOnLineSelected(OnLineSelected listener) {
        onLineSelected = listener;
    }

    /**
     * Row view reuse: a recycled view is kept when its line's state equals the state at this
     * position in the full line list. A comparison that throws forces a new view. A discarded view
     * has its image, line listener, self reference and adapter link cleared first. Both inflate
     * branches use the same layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    cDocumentoAdapterItemV2 TAI = (cDocumentoAdapterItemV2) convertView;
	    if (TAI == null) {

	        if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D")) {
                TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            } else {
                TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            }

            TAI.Adapter = this;
        }
        else {

            Boolean createNew=true;

            try {
                if (pBasics.isEquals(TAI.getDocumentoLinea().getEstado(), DOCUMENTO.GetLineasDocumento().get(position).getEstado()))
                    createNew=false;
            } catch (Exception e) {
                createNew=true;
            }

            if (!createNew) {
                TAI = (cDocumentoAdapterItemV2) convertView;
                TAI.Adapter = this;
            } else {
                ((cDocumentoAdapterItemV2) convertView).ClearImage();
                ((cDocumentoAdapterItemV2) convertView).RemoveTicketListener();
                ((cDocumentoAdapterItemV2) convertView).ClearSelfRef();
                ((cDocumentoAdapterItemV2) convertView).Adapter = null;

                if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D")) {
                    TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                }
                else {
                    TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                }
                TAI.Adapter = this;
            }

        }

        TAI.setClickable(true);
        TAI.setOnClickListener(OCL);
        TAI.setOnLongClickListener(OLCL);

        // A rebuild is needed when the wrapper at this position differs from the one the view last
        // showed; in that case the line listener is moved to the line now at this position.
        boolean mustberecreated=false;

        try {
            if (!items.get(position).equals(TAI.simple))
            {
                mustberecreated=true;
                TAI.RemoveTicketListener();
                TAI.setDocumentoLinea(DOCUMENTO.GetActiveLine(position));
            }

            TAI.simple=items.get(position);
            TAI.LastArtic=items.get(position).LastArtic;

            // IsModified on the first active line is saved before ConstructView and then restored
            // for position 0; drawing any other position clears it. Example: position 0 with
            // IsModified true is drawn and keeps true, while drawing position 2 afterwards sets it
            // to false.
            Boolean EstAnterior = DOCUMENTO.GetActiveLine(0).IsModified;

            if (position==0)
                mustberecreated=true;
            TAI.ConstructView(mustberecreated);

            if (position==0)
                DOCUMENTO.GetActiveLine(0).IsModified=EstAnterior;
            else
                DOCUMENTO.GetActiveLine(0).IsModified=false;

        } catch (Exception E) {
            E.printStackTrace();
        }

        return TAI;
    }

    /**
     * Row builder with debug logging that differs from getView: a modified first line forces a new
     * view, position 0 is not forced to rebuild, IsModified is not touched, and the state
     * comparison is not guarded.
     */
    public View getView_OLD(int position, View convertView, ViewGroup parent) {

	    cDocumentoAdapterItemV2 TAI = (cDocumentoAdapterItemV2) convertView;
	    if (TAI == null) {
            Log.d("getView", "position = " + position + " and convertView is null");

	        if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D")) {
                TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            } else {
                TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
            }

            TAI.Adapter = this;
        }
        else {

            Boolean createNew=true;

            if (pBasics.isEquals(TAI.getDocumentoLinea().getEstado(), DOCUMENTO.GetLineasDocumento().get(position).getEstado()))
                createNew=false;

            if (position==0 && DOCUMENTO.GetLineasDocumento().get(position).IsModified)
                createNew=true;

            if (!createNew) {
                Log.d("getView", "position = " + position + " and convertView is not null and all is equals");
                TAI = (cDocumentoAdapterItemV2) convertView;
                TAI.Adapter = this;
            } else {
                Log.d("getView", "position = " + position + " and convertView is not null and none is equals");
                ((cDocumentoAdapterItemV2) convertView).ClearImage();
                ((cDocumentoAdapterItemV2) convertView).RemoveTicketListener();
                ((cDocumentoAdapterItemV2) convertView).ClearSelfRef();
                ((cDocumentoAdapterItemV2) convertView).Adapter = null;

                if (DOCUMENTO.GetActiveLine(position).getEstado().equals("D")) {
                    TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                }
                else {
                    TAI = (cDocumentoAdapterItemV2) infalInflater.inflate(R.layout.vistadocumento_item_v3, parent, false);
                }
                TAI.Adapter = this;
            }

        }

        TAI.setClickable(true);
        TAI.setOnClickListener(OCL);
        TAI.setOnLongClickListener(OLCL);

        boolean mustberecreated=false;

        try {
            if (!items.get(position).equals(TAI.simple))
            {
                Log.d("cTicketAdapterV2"," mustbecreated = true on position " + position);
                mustberecreated=true;
                TAI.RemoveTicketListener();
                TAI.setDocumentoLinea(DOCUMENTO.GetActiveLine(position));
            }

            TAI.simple=items.get(position);
            TAI.LastArtic=items.get(position).LastArtic;
            TAI.ConstructView(mustberecreated);

        } catch (Exception E) {
        }

        return TAI;
    }

	/**
	 * Acts only when a document is set: it detaches OTLISTENER and sets items to null, so a later
	 * go must recreate the list. notifyDataSetInvalidated tells the list view that the data is
	 * gone.
	 */
	public void Destroy() {
        if (DOCUMENTO!=null)
        {
            DOCUMENTO.removeOnDocumentoListener(OTLISTENER);
            items.clear();
            items=null;
            DOCUMENTO=null;
        }
        notifyDataSetInvalidated();
    }

    /**
     * Receives the loaded document, or null on any failure.
     */
    public interface OncCommCompleted
    {
        void onCompleted(sdDocumento TICKET);
    }

    /**
     * Parameters for one background load; go fills TRAINING from cMain.TRAINING.
     */
    public class cCommData{
        public String CLASE;
        public Integer CODIGO;
        public Boolean TRAINING;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread. RESULT_TMP
     * carries the outcome between them: null, a status string, or an sdDocumento.
     */
    public class cComm extends AsyncTask<cCommData, String, Boolean>{
        private OncCommCompleted oncCommCompleted=null;
        private cCommData DATA;
        private Object RESULT_TMP;

        /**
         * Returns true whatever happens; the real outcome is kept in RESULT_TMP for onPostExecute.
         */
        private Boolean RunThread()
        {
            RESULT_TMP = syDocumentos.getDocumento(DATA.TRAINING, DATA.CLASE, DATA.CODIGO);
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommData... params) {
            DATA=params[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted LISTENER)
        {
            oncCommCompleted=LISTENER;
        }

        /**
         * Null result: an I/O error message is shown, and the list is cleared only after the user
         * closes it. A status string sets DOCUMENTO to null at once; each of the four known codes
         * shows its own message and clears the list from that message's callback. A string
         * matching none of the codes leaves DOCUMENTO null with no message and no refresh.
         */
        @Override
        protected void onPostExecute(final Boolean DATA) {
            super.onPostExecute(DATA);

            //Comprobar que no haya errores
            if (RESULT_TMP==null)
            {
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        DOCUMENTO = null;
                        DataNotCompleted();

                        if (oncCommCompleted != null)
                            oncCommCompleted.onCompleted(null);

                        // The message callback unregisters itself so that a later, unrelated
                        // message does not run it again.
                        pMessage.removeOnMessageCallback();
                    }
                });
                pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
            }
            else if (RESULT_TMP instanceof String)
            {
                DOCUMENTO = null;
                if (pBasics.isEquals((String)RESULT_TMP, "USRBLOCK"))
                {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (oncCommCompleted != null)
                                oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("USR_LOCK"));
                }
                if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK"))
                {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (oncCommCompleted != null)
                                oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("TERM_LOCK"));
                }
                if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST"))
                {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (oncCommCompleted != null)
                                oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("NOT_EXISTS"));
                }
                if (pBasics.isEquals((String)RESULT_TMP, "IOERROR"))
                {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            DataNotCompleted();
                            if (oncCommCompleted != null)
                                oncCommCompleted.onCompleted(null);
                            pMessage.removeOnMessageCallback();
                        }
                    });
                    pMessage.ShowMessage(psCommon.context, psCommon.getMasterLanguageString("Información al usuario"), psCommon.getMasterLanguageString("IO_ERROR"));
                }
            }
            else {
                try {
                    // A result of any other type makes this cast throw, and the catch reports null
                    // to the completion listener.
                    sdDocumento DOCUMENTOtmp=(sdDocumento) RESULT_TMP;
                    if (DOCUMENTOtmp!=null)
                    {
                        // UnFreeze is called on the loaded document before it replaces the current
                        // one and receives OTLISTENER.
                        DOCUMENTOtmp.UnFreeze();
                        if (DOCUMENTO!=null)
                            DOCUMENTO.removeOnDocumentoListener(OTLISTENER);
                        DOCUMENTO = DOCUMENTOtmp;


                        DOCUMENTO.addOnDocumentoListener(OTLISTENER);

                        DataCompleted();
                        if (oncCommCompleted != null)
                            oncCommCompleted.onCompleted(DOCUMENTO);
                    }
                }
                catch (Exception e)
                {
                    if (oncCommCompleted != null)
                        oncCommCompleted.onCompleted(null);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * When the task is cancelled, onPostExecute is not run, so the list keeps its previous
         * contents.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
