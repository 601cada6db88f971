/*
 * Shows a ticket's rendered preview in a ListView. ShowTicket stores the ticket and its
 * ContentValues, registers a change listener on the ticket, and starts a low-priority background
 * thread that renders the ticket into template items. That thread posts its result to the main
 * looper. There, the first render creates a cTicketPreviewAdapter and attaches it to the list, and
 * later renders replace the adapter's item list. CreateVisualComponent is expected to have created
 * listTicket before a first render is posted, because the posted step calls setAdapter on it.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;

public class cTicketPreview {

	/**
	 * AsyncTask form of the same render. doInBackground renders from the first info's
	 * ContentValues, and onPostExecute runs on the UI thread and either swaps the adapter's items
	 * or builds a new adapter, depending on isNew.
	 */
	public class RegenTicketTask_old extends AsyncTask<RegenTicketTaskInfo, Void, ArrayList<TemplateCreatedItem>> {
		RegenTicketTaskInfo _linea = null;
		
		@Override
		protected ArrayList<TemplateCreatedItem> doInBackground(RegenTicketTaskInfo... urls) {
			ArrayList<TemplateCreatedItem> result = null;
			if (urls[0]!=null){
				this._linea = urls[0];
				try {
					result = RegenTicket(_linea.CV);
				} catch (Exception E){
					E.printStackTrace();
				}
			
			}
			return result;
		}

		@Override
		protected void onPostExecute(final ArrayList<TemplateCreatedItem> result) {
			if (!_linea.isNew){
				ticketAdapter.TC=result;
				ticketAdapter.notifyDataSetChanged();
			} else {
				ticketAdapter = new cTicketPreviewAdapter(mContext,result);
				listTicket.setAdapter(ticketAdapter);
				DataSetObserver DSO=new DataSetObserver() {
					public void onChanged() {
					}

					public void onInvalidated() {
						
					}
				
				};
				ticketAdapter.registerDataSetObserver(DSO);				
			}
			
		}

		
	}

	/**
	 * Runnable run on its own thread by RunRegenAsync. It renders off the UI thread and hands the
	 * item list, or null on failure, to PostExecute.
	 */
	protected class RegenTicketTask implements Runnable {
		RegenTicketTaskInfo _linea = null;
		
		
		public RegenTicketTask(RegenTicketTaskInfo element) {
			this._linea=element;
		}


		/**
		 * Adapters and views may only be touched on the UI thread, so the update is posted through
		 * a Handler on the main looper of the shared component context rather than mContext.
		 */
		public void PostExecute(final ArrayList<TemplateCreatedItem> result){
			Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
			
			Runnable myRunnable = new Runnable() {
			    @Override
			    public void run() {
			    	// For a re-render, the existing adapter's list is replaced and redrawn. If
			    	// ShowTicket(null) dropped the adapter in the meantime, the result is
			    	// discarded.
			    	if (!_linea.isNew){
			    		if (ticketAdapter!=null){
							ticketAdapter.TC=result;
							ticketAdapter.notifyDataSetChanged();
			    		}
					} else {
						// First render: a new adapter wraps the result and is set on the list. The
						// observer registered with it has empty callbacks.
						ticketAdapter = new cTicketPreviewAdapter(mContext,result);
						listTicket.setAdapter(ticketAdapter);
						DataSetObserver DSO=new DataSetObserver() {
							public void onChanged() {
							}

							public void onInvalidated() {
								
							}
						
						};
						ticketAdapter.registerDataSetObserver(DSO);				
					}
			    	
			    	
			    }
			};
			mainHandler.post(myRunnable);
			
		}		
		
		
		@Override
		public void run() {
			ArrayList<TemplateCreatedItem> result = null;
			if (_linea!=null){
				try {
					// RegenTicket reads the TICKET field when it runs, so if ShowTicket has
					// switched tickets since this task started, the newer ticket is the one
					// rendered.
					result = RegenTicket(_linea.CV);
					PostExecute(result);
				} catch (Exception E){
					E.printStackTrace();
					PostExecute(null);
				}
			} else {
				PostExecute(null);
			}
		}
	}

	
	Context mContext;
	ListView listTicket;
	cTicketPreviewAdapter ticketAdapter;
	public Boolean ReadOnly =true;
	
	public sdTicket TICKET;
	/**
	 * ContentValues from the last ShowTicket call, reused by the change listener for every
	 * re-render. It may be null, which selects the render path that takes no ContentValues.
	 */
	protected ContentValues REF;
	/**
	 * While true, ticket change events are ignored. Freeze sets it and UnFreeze clears it.
	 */
	private boolean isFreezed = false;

	/**
	 * Regenerates the preview on every ticket change, reusing the values from the last ShowTicket.
	 * If no adapter exists, it skips the current ticket and removes itself from any other ticket.
	 */
	sdTicket.OnTicketListener OTLISTENER = new sdTicket.OnTicketListener() {
		
		@Override
		public void onLineaAdded(sdTicketLinea linea) {
		}
		
		@Override
		public void onInfoExtraAdded(sdTicketInfoExtra linea) {
			
		}
		
		@Override
		public void onCobroAdded(sdTicketPago linea) {
			
		}
		
		@Override
		public void onTicketChanged(sdTicket elemento) {
			// While frozen, a change neither triggers a render nor removes the listener from
			// another ticket.
			if (!isFreezed){
				Log.d("cTicketPreview", "OTLISTENER TICKET "+elemento.GetCabecera().getNumticket());
				if (ticketAdapter!=null){
					RegenTicketTaskInfo ITIT = new RegenTicketTaskInfo();
					ITIT.CV = REF;
					ITIT.isNew = false;
					RunRegenAsync(ITIT);
				} else {
					if (elemento!=null && elemento!=TICKET){
						elemento.removeOnTicketListener(OTLISTENER);
					}
				}
			}
			
		}
	};

	
	public cTicketPreview(Context context) {
		super();
		this.mContext=context;
	}

	/**
	 * Wraps a full-size white ListView in a padded LinearLayout with a paper background and
	 * appends it to the parent. The ListView's 16 px side padding is later subtracted from its
	 * width when the adapter scales text.
	 */
	public void CreateVisualComponent(ViewGroup view) {
		LinearLayout lL = new LinearLayout(this.mContext);
		lL.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams LP1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lL.setLayoutParams(LP1);
		lL.setPadding(20, 10, 20, 10);
		lL.setBackgroundResource(R.drawable.gridview_closedborder_paper);

				
			listTicket=new ListView(this.mContext);
			listTicket.setBackgroundColor(Color.WHITE);
			listTicket.setDivider(new ColorDrawable(Color.WHITE));
			
			LinearLayout.LayoutParams LP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			listTicket.setLayoutParams(LP);
            
			listTicket.setPadding(16, 0, 16, 0);

			lL.addView(listTicket);
			
		view.addView(lL);
	}
	
	
	public void Freeze(){
		this.isFreezed=true;
	}

	/**
	 * Input for one render: the ContentValues to render with, and whether a new adapter must be
	 * created (true) or the existing one updated (false).
	 */
	public class RegenTicketTaskInfo {
		public ContentValues CV;
		public boolean isNew=true;
	}
	
	public void UnFreeze() {
		this.isFreezed=false;
	}
	

	/**
	 * A null ticket detaches the listener and invalidates and drops the adapter, so the next
	 * non-null call builds a fresh adapter. A non-null ticket replaces TICKET and REF before the
	 * render starts, and the render reads them.
	 */
	public void ShowTicket(sdTicket ticket, ContentValues CV) throws Exception{
		if (ticket!=null){
			Log.d("cTicketPreview", "Show TICKET "+ticket.GetCabecera().getNumticket());
			// Removing from the previous ticket first keeps the listener only on the shown ticket, and
			// registered only once when the same ticket is shown again. A failure to remove is ignored.
			try {
				TICKET.removeOnTicketListener(OTLISTENER);	
			} catch (Exception E){
				
			}
			TICKET = ticket;
			REF = CV;
			TICKET.addOnTicketListener(OTLISTENER);
			// isNew follows whether an adapter exists: without one, the render creates it; with
			// one, the render only swaps its items.
			if (ticketAdapter==null){
				RegenTicketTaskInfo ITIT = new RegenTicketTaskInfo();
				ITIT.CV = CV;
				ITIT.isNew = true;
				this.RunRegenAsync(ITIT);
			} else {
				RegenTicketTaskInfo ITIT = new RegenTicketTaskInfo();
				ITIT.CV = CV;
				ITIT.isNew = false;
				this.RunRegenAsync(ITIT);
			}

		} else {
			if (TICKET!=null){
				TICKET.removeOnTicketListener(OTLISTENER);		
			}
			if (ticketAdapter!=null){
				ticketAdapter.notifyDataSetInvalidated();
				ticketAdapter=null;
			}
		}
		
	}

	/**
	 * Unlike Freeze, this detaches the listener from the current ticket, so only a later
	 * ShowTicket registers it again.
	 */
	public void FreezeView() {
		if (TICKET!=null){
			TICKET.removeOnTicketListener(OTLISTENER);
		}
	}

	
	/**
	 * Renders TICKET with the format number taken from the CLNT/FORMATO setting, or format 1 when
	 * cCommon.isNotNullAndEmpty rejects that value; for example, a configured "3" renders with
	 * format 3. A non-numeric value makes parseInt throw, and the calling task catches it. When CV
	 * is null, the PreviewTicket overload without ContentValues is used.
	 */
	private ArrayList<TemplateCreatedItem> RegenTicket(ContentValues CV) throws Exception {
		Log.d("cTicketPreview", "RegenTicket called for TICKET "+TICKET.GetCabecera().getNumticket());
		ArrayList<TemplateCreatedItem> result = null;
		
		String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
		if (CV==null){
			if (cCommon.isNotNullAndEmpty(sFormato)){
				result = cTicket.getzTicket().PreviewTicket(TICKET, Integer.parseInt(sFormato), false, 0);
			} else {
				result = cTicket.getzTicket().PreviewTicket(TICKET, 1, false, 0);
			}
		} else {
			if (cCommon.isNotNullAndEmpty(sFormato)){
				result = cTicket.getzTicket().PreviewTicket(CV,TICKET, Integer.parseInt(sFormato), 0);
			} else {
				result = cTicket.getzTicket().PreviewTicket(CV,TICKET, 1, 0);
			}
		}
		
		return result;
	}

	public cTicketPreviewAdapter GetAdapter() {
		return this.ticketAdapter;
	}
	
	/**
	 * Only detaches the change listener; the adapter and views are kept.
	 */
	public void Destroy() {
		if (TICKET!=null){
			TICKET.removeOnTicketListener(OTLISTENER);
		}
	}
	
	/**
	 * Each call starts a new minimum-priority thread, and earlier renders are not cancelled.
	 * Results are posted in the order they finish, so the last one to finish is what the list
	 * shows.
	 */
	public void RunRegenAsync(RegenTicketTaskInfo element) {
		Thread THETHREAD = new Thread(new RegenTicketTask(element));
		THETHREAD.setPriority(Thread.MIN_PRIORITY);
		THETHREAD.start();		
	}
	
}
