/*
 * Supplies a one-entry image menu, the "Cobro" charge button, to the sales grid. The constructor
 * fills parallel code, label and image arrays once, getItem returns the code for a tapped cell,
 * and getView inflates a fresh cell showing the image.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cMenuVentaAdapter extends BaseAdapter {
    private Context mContext;

    private String[] lCodigos;
    private String[] lTextos;
    private Drawable[] lImages;

    public cMenuVentaAdapter(Context c) {
            mContext = c;
            FillMenu();
    }
    
    private void FillMenu(){
    	// One slot only; every AddMenuItem index must stay below this count.
    	int Cantidad = 1;
    	
    	lCodigos = new String[Cantidad];
        lTextos = new String[Cantidad];
        lImages = new Drawable[Cantidad];
        
        AddMenuItem(0, "Cobro", cCommon.getLanguageString(R.string.Cobrar), mContext.getResources().getDrawable(R.drawable.bt_cobrar));
    }
    
    private void AddMenuItem(int posicion, String codigo, String texto, Drawable imagen){
    	lCodigos[posicion]=codigo;
    	lTextos[posicion]=texto; 
    	lImages[posicion]=imagen;
    }

    @Override
    public int getCount() { return lCodigos.length;}
    
    /**
     * Returns "Cobro" for position 0, which cMenuVenta passes on to its listener.
     */
    @Override
    public Object getItem(int position) {return lCodigos[position];}

    @Override
    public long getItemId(int position) {return position;}


    
    /**
     * True from API level 11 on.
     */
    public static Boolean IsHoneycomb() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.actionsmini_item, parent, false);

        
        // On API 11 and later the inflated layout keeps its own parameters. Only older versions
        // get a fixed 120-pixel height that fills the column width.
        if (IsHoneycomb()) {
            GridView TT = (GridView)parent;
            
            int CWIDTH = TT.getWidth()/TT.getNumColumns();
            int CHEIGHT = (int)(CWIDTH/1.4);
        } else {
        	rowView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, 120));
        }
        
        // Exceptions while setting the image are swallowed, so the cell is still returned.
        ImageView i = (ImageView) rowView.findViewById(R.id.actionsmini_item_image);
        try
        {
                i.setImageDrawable(lImages[position]);
        }
        catch (Exception ex){}

        return rowView;
    }
}
