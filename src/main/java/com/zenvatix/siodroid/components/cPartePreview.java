/*
 * Shows a rendered preview of a parte in a list that follows the parte's changes.
 * CreateVisualComponent must run first, since ShowParte uses the list it builds. ShowParte moves
 * OTLISTENER from the previous parte to the new one and turns the parte into template items
 * through RegenParte. It then either creates the adapter once or swaps that adapter's item list,
 * and a null parte clears the list. While a parte is shown, each change to it makes OTLISTENER
 * regenerate the items and invalidate the adapter, until FreezeView or Destroy detaches it.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.persistence.sdParte;
import com.zenvatix.siodroid.commons.persistence.sdPartePago;

import java.util.ArrayList;

public class cPartePreview {

    ListView listTicket;
     public sdParte PARTE;
    
    Context mContext;
    cPartePreviewAdapter parteAdapter;
    public Boolean ReadOnly = true;
    protected ContentValues REF;

    sdParte.OnParteListener OTLISTENER = new sdParte.OnParteListener() {
        @Override
        public void onParteChanged(sdParte elemento) {
			 
				// A failure while regenerating is only printed; TC keeps its previous items and
				// the adapter is still invalidated below.
				try
				{
					try {
						parteAdapter.TC = RegenParte(REF);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            if (parteAdapter != null)
                parteAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void onCobroAdded(final sdPartePago linea) {
        }
    };
    
    public cPartePreview(Context c) {
        mContext = c;
    }

    /**
     * Wraps the list in a centered, padded paper-style frame and adds the frame to the given
     * parent.
     */
    public void CreateVisualComponent(ViewGroup view) {
    	
    	LinearLayout lL = new LinearLayout(mContext);
        lL.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lL.setLayoutParams(LP1);
        lL.setPadding(10, 10, 10, 10);            	
        lL.setBackgroundResource(R.drawable.gridview_closedborder_paper);
    	
    	listTicket = new ListView(mContext);
        listTicket.setBackgroundColor(Color.WHITE);
        listTicket.setDivider(new ColorDrawable(Color.WHITE));
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listTicket.setLayoutParams(LP);
        listTicket.setPadding(16, 0, 16, 0);
        
        lL.addView(listTicket);
        view.addView(lL);
    }

    
    public void ShowParte(sdParte parte, ContentValues CV) throws Exception {
    	// Detaching from the previous parte first means a parte that is no longer shown cannot
    	// regenerate this preview.
    	if (this.PARTE != null)
    		this.PARTE.removeOnParteListener(OTLISTENER);
    	this.PARTE = parte;
		REF = CV;
    	if (this.PARTE != null)
        {
			Log.d("cPartePreview","ShowParte");
    		this.PARTE.removeOnParteListener(OTLISTENER);
    		
	        if (parteAdapter == null)
	        {
				parteAdapter = new cPartePreviewAdapter(mContext, RegenParte(CV));
		 	    listTicket.setAdapter(parteAdapter);
		 	   
				DataSetObserver DSO = new DataSetObserver()
			    {
	
					@Override
					public void onChanged() {
					}
	
					@Override
					public void onInvalidated() {
					}
				};
			    parteAdapter.registerDataSetObserver(DSO);
	        }
	        else
	        {
                // Only TC is replaced, so the list keeps the same adapter instance while it shows
                // the new parte.
                parteAdapter.TC = RegenParte(CV);
	      		  	parteAdapter.notifyDataSetChanged();
	        }
	        
	        // The listener is attached only after the adapter has been created or updated; if
	        // RegenParte throws above, the parte is left without it.
	        this.PARTE.addOnParteListener(OTLISTENER);
        }
    	else
    	{
    		if (parteAdapter != null)
				parteAdapter.notifyDataSetInvalidated();
   		 	parteAdapter = null;
   		 	listTicket.setAdapter(null);
    	}
    }
    
    /**
     * Stops following changes to the current parte; the list keeps its last items until ShowParte
     * is called again.
     */
    public void FreezeView() {
    	if (this.PARTE != null)
    	{
    		this.PARTE.removeOnParteListener(OTLISTENER);
    	}
    }

	/**
	 * The print format is the CLNT/FORMATO setting parsed as an integer, or format 1 when
	 * cCommon.isNotNullAndEmpty rejects the setting; for example, a setting of "2" previews with
	 * format 2. A non-numeric setting makes Integer.parseInt throw NumberFormatException, which
	 * ShowParte passes on to its caller.
	 */
	private ArrayList<TemplateManager.TemplateCreatedItem> RegenParte(ContentValues CV) throws Exception {
		Log.d("cPartePreview","RegenParte");
		ArrayList<TemplateManager.TemplateCreatedItem> ReturnValue = null;
		String sFormato="";
		sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
		if (CV== null)
		{
			if (cCommon.isNotNullAndEmpty(sFormato))
			{
				ReturnValue = cParte.PreviewParte(this.PARTE, Integer.parseInt(sFormato));
			}
			else
				ReturnValue = cParte.PreviewParte(this.PARTE, 1);

		}
		else
		{
			if (cCommon.isNotNullAndEmpty(sFormato))
			{
				ReturnValue = cParte.PreviewParte(this.PARTE, Integer.parseInt(sFormato));
			}
			else
				ReturnValue = cParte.PreviewParte(this.PARTE, 1);
		}
		return ReturnValue;
	}

	public cPartePreviewAdapter GetAdapter() {
		return this.parteAdapter;
	}

	/**
	 * Detaches OTLISTENER from the current parte as FreezeView does; the adapter and the list are
	 * left as they are.
	 */
	public void Destroy()
    {
    	if (this.PARTE != null)
    	{
    		this.PARTE.removeOnParteListener(OTLISTENER);
    	}
    }
}
