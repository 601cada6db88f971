/*
 * Turns a list of rendered template items into list rows. Each item becomes a new white
 * LinearLayout holding either an ImageView, when the item has a bitmap, or a black TextView styled
 * from the item's text view. Text sizes are scaled in proportion to the list's inner width. TC is
 * public: the preview component swaps it and then calls notifyDataSetChanged.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

import java.util.ArrayList;

public class cTicketPreviewAdapter extends BaseAdapter {

 	public interface OnLineaPagoListener {
		public void onLineaPagoRemove(Object item);
		public void onTicketReaded(sdTicket ticket);
		public void onTicketChanged(sdTicket ticket);
    };
    
    /**
     * Items shown, one row each. It may be null after a failed render, which counts as an empty
     * list.
     */
    public ArrayList<TemplateCreatedItem> TC;
    public ArrayList<View> Vistas = new ArrayList<View>();
    OnLineaPagoListener onLineaPagoListener = null;
	private Context mContext;

	
    public cTicketPreviewAdapter (Context context, ArrayList<TemplateCreatedItem> TCIL){
    	 this.mContext = context;
    	 this.TC=TCIL;
    }
    
   
    /**
     * A null list yields zero rows, so the ListView never calls getView in that case.
     */
    public int getCount() {
    	if (TC == null){
    		return 0;
    	}
    	return TC.size();
    }
 
    /**
     * Returns null for a null list. A position outside the list throws from ArrayList.get.
     */
    public Object getItem(int position) {
    	if (TC != null){
    		return TC.get(position);
    	}
        return null;
    }
 
    public long getItemId(int position) {
        return position;
    }
	public void setOnProductoTicketListener(OnLineaPagoListener listener){
        onLineaPagoListener=listener;
    }
    
    /**
     * convertView is ignored, so a new view tree is built on every call. A row takes the image
     * branch whenever the item's _Image is set, even if the item also has text.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (TC.get(position)._Image!=null){
    		ImageView VV = new ImageView(this.mContext);
        	LinearLayout.LayoutParams LP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        	VV.setLayoutParams(LP);
        	VV.setImageBitmap(TC.get(position)._Image);
    		
    		LinearLayout lL = new LinearLayout(mContext);
            lL.setPadding(0, 0, 0, 0);
            lL.setBackgroundColor(Color.WHITE);
            lL.addView(VV);     
            return lL;
    	} else {
    		TextView VV = new TextView(this.mContext);
        	LinearLayout.LayoutParams LP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        	VV.setLayoutParams(LP);
        	VV.setTypeface(cMain.tf_pasounico);
        	VV.setText(TC.get(position)._AccessText.getText());
        	VV.setGravity(TC.get(position)._AccessText.getGravity());
        	float rawsize = TC.get(position)._AccessText.getTextSize();
        	// The scale factor is the parent's width minus its left and right padding, divided by
        	// 383. For example, a 798 px list with 16 px padding on each side gives (798 - 32) /
        	// 383 = 2, so a 10 px template size becomes 20 px.
        	float RESULTADO=(float) (((float)parent.getWidth()-(float) parent.getPaddingLeft()-(float) parent.getPaddingRight())/383f);
        	// Tag "11" scales the template size; "12" does the same in bold. "21" and "22" use a
        	// fixed base of 15 times the factor, in bold. Any other tag leaves the TextView's
        	// default size in the regular face.
        	if (TC.get(position)._AccessText.getTag()!=null){
        		if (pBasics.isEquals(TC.get(position)._AccessText.getTag(),"11")){
        			VV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TC.get(position)._AccessText.getTextSize() * RESULTADO);
        		} else if (pBasics.isEquals(TC.get(position)._AccessText.getTag(),"12")){
        			VV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TC.get(position)._AccessText.getTextSize() * RESULTADO);
        			VV.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
        		} else if (pBasics.isEquals(TC.get(position)._AccessText.getTag(),"21")){
        			VV.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float)15)*RESULTADO);
        			VV.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
        		} else if (pBasics.isEquals(TC.get(position)._AccessText.getTag(),"22")){
        			VV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float)15)*RESULTADO);
        			VV.setTypeface(cMain.tf_pasounico, Typeface.BOLD);
        		}
        	} else {
    			// Untagged items scale the template size and keep the regular face.
    			VV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TC.get(position)._AccessText.getTextSize() * RESULTADO);
        	}
        	VV.setTextColor(Color.BLACK);
    		
    		LinearLayout lL = new LinearLayout(mContext);
            lL.setPadding(0, 0, 0, 0);
            lL.setBackgroundColor(Color.WHITE);
            lL.addView(VV); 
    		return lL;
    	}
     }
    
}
