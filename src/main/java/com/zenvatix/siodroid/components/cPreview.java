/*
 * Shows a list of already rendered template items inside a padded paper-style frame.
 * CreateVisualComponent builds the frame and list and must run before ShowPreview. ShowPreview
 * creates the adapter on the first non-null item list and afterwards only swaps that adapter's
 * items and notifies it. Passing null removes the adapter from the list, and the next non-null
 * list creates a new one.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.R;

import java.util.ArrayList;

public class cPreview {

    ListView listTicket;
    
    Context mContext;
    cPreviewAdapter previewAdapter;

    public cPreview(Context c) {
        mContext = c;
    }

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
        LinearLayout.LayoutParams LP;
        
        // On full-size devices the list is fixed at 600 dp wide and centered in the frame; on
        // other devices it fills the frame.
        if (pBasics.IsFullSize())
        	LP = new LinearLayout.LayoutParams(pBasics.dpToPx(mContext, 600),  ViewGroup.LayoutParams.MATCH_PARENT);
        else
        	LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        listTicket.setLayoutParams(LP);
        listTicket.setPadding(16, 0, 16, 0);
        
        lL.addView(listTicket);
        view.addView(lL);
    }
    
	/**
	 * tCIL is handed to the adapter by reference, so later changes the caller makes to it show up
	 * at the adapter's next notify or redraw.
	 */
	public void ShowPreview(ArrayList<TemplateManager.TemplateCreatedItem> tCIL) throws Exception {
		if (tCIL != null)
		{
			if (this.previewAdapter == null)
			{		
	    		this.previewAdapter = new cPreviewAdapter(mContext, tCIL);
		 	    this.listTicket.setAdapter(this.previewAdapter);
		 	   
				DataSetObserver DSO = new DataSetObserver()
				{

					@Override
					public void onChanged() {
					}

					@Override
					public void onInvalidated() {
					}
				};
				previewAdapter.registerDataSetObserver(DSO);				
			}
			else
			{
	      		this.previewAdapter.TC  = tCIL;
	      		this.previewAdapter.notifyDataSetChanged();
			}	        
		}
		else
		{
			// Invalidating first tells the list its old items are gone before the adapter is
			// dropped and detached.
			if (this.previewAdapter != null)
				this.previewAdapter.notifyDataSetInvalidated();
			this.previewAdapter = null;
			this.listTicket.setAdapter(null);
		}
	}


}
