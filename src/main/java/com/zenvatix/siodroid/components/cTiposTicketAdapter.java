/*
 * Supplies the ticket-type rows from cPersistTiposTicket: the count, each type's code as its item,
 * and an inflated row showing the type's name and a check icon. The icon is visible only for the
 * current type. Each row gets a themed background drawable found through cInterface and is set to
 * full opacity and enabled. SetCurrentTipo changes the marked code, and the caller then calls
 * notifyDataSetChanged to redraw.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistTiposTicket;

public class cTiposTicketAdapter extends BaseAdapter {

	/**
	 * Code of the marked type. It holds "1" until SetCurrentTipo sets another value.
	 */
	private String mCurrentTipo="1";
	
    private Context mContext;

    public ContentValues mTipoTicketActual;
	
    public cTiposTicketAdapter (Context context){
    	 this.mContext = context;
    }
    
   
    public int getCount() {

    	return cPersistTiposTicket.getLength();

     }
 
    /**
     * Returns the type's code string, which cTiposTicket casts to String on click.
     */
    public Object getItem(int position) {
        return cPersistTiposTicket.getTiposTicket().get(position).codigo;
    }
 
    public long getItemId(int position) {
        return position;
    }
    

    /**
     * True on API level 11 or higher.
     */
    public static Boolean IsHoneycomb() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? false : true;
    }
    
	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
    	   	
    	// A row is inflated anew on every call; convertView is not reused.
    	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View LL = vi.inflate(R.layout.tipoticket_item, parent, false);		    	

    	// setBackground exists only from API 16, so older devices use the deprecated
    	// setBackgroundDrawable with the same drawable.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
    		LL.setBackground(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawabletipoticket", "")));
    	} else {
			LL.setBackgroundDrawable(mContext.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawabletipoticket", "")));
    	}

    	((TextView) LL.findViewById(R.id.tipoticket_nombre)).setText(cPersistTiposTicket.getTiposTicket().get(position).nombre);
    	// Only the row whose code matches mCurrentTipo shows the check. GONE also removes the
    	// icon's space from the row layout.
    	if (pBasics.isEquals(mCurrentTipo,cPersistTiposTicket.getTiposTicket().get(position).codigo)){
    		((ImageView) LL.findViewById(R.id.tipoticket_check)).setVisibility(View.VISIBLE);
    	} else {
    		((ImageView) LL.findViewById(R.id.tipoticket_check)).setVisibility(View.GONE);
    	}
		
		setState(LL, true);
    	
		
        return LL;
     }

    /**
     * Sets opacity to 1 or 0.3 directly when pBasics.isPlus30 holds. Otherwise it uses a
     * zero-length AlphaAnimation that is kept after it ends. Enabled views are made non-clickable
     * and disabled views clickable; getView always passes true.
     */
    @SuppressLint("NewApi")
	private void setState(View VISTA, boolean ENABLED) {

		if (pBasics.isPlus30()){
			if (ENABLED){
				VISTA.setAlpha(1f);
			} else {
				VISTA.setAlpha(0.3f);
			}
		} else {
			if (ENABLED){
				AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the animation ends
				VISTA.startAnimation(alpha);
			} else {
				final AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the animation ends
				VISTA.startAnimation(alpha);
			}
		}
		
		if (ENABLED){
			VISTA.setEnabled(true);
			VISTA.setClickable(false);
		} else {
			VISTA.setEnabled(false);
			VISTA.setClickable(true);
		}
	}

	/**
	 * The mark on screen changes only after the caller notifies the adapter.
	 */
	public void SetCurrentTipo(String currentTipo) {
		if (!pBasics.isEquals(this.mCurrentTipo, currentTipo)){
			this.mCurrentTipo = currentTipo;
		}
	}

	 
}
