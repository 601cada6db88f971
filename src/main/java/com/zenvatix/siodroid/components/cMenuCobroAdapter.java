/*
 * Supplies a fixed three-entry action menu (continue, proforma, finish) to a grid. The constructor
 * fills three parallel arrays once, getItem hands back the internal code string of a cell, and
 * getView inflates a fresh cell with the localized label and icon for that position. Codes, labels
 * and images share an index, so position n in all three arrays describes the same button.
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
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cMenuCobroAdapter extends BaseAdapter {
    private Context mContext;

    private String[] lCodigos;
    private String[] lTextos;
    private Drawable[] lImages;

    public cMenuCobroAdapter(Context c) {
            mContext = c;
            FillMenu();
    }
    
    /**
     * Cantidad sets the size of all three arrays. Adding an entry needs a larger count and another
     * AddMenuItem call with the next index, or the write throws ArrayIndexOutOfBoundsException.
     */
    private void FillMenu(){
        int Cantidad = 3;
        
        lCodigos = new String[Cantidad];
        lTextos = new String[Cantidad];
        lImages = new Drawable[Cantidad];

        AddMenuItem(0, "Continuar", cCommon.getLanguageString(R.string.Continuar), mContext.getResources().getDrawable(R.drawable.bt_continuar));
        AddMenuItem(1, "Proforma", cCommon.getLanguageString(R.string.Proforma), mContext.getResources().getDrawable(R.drawable.bt_proforma));
        AddMenuItem(2, "Finalizar", cCommon.getLanguageString(R.string.Finalizar), mContext.getResources().getDrawable(R.drawable.bt_finalizar));
    }
    
    private void AddMenuItem(int posicion, String codigo, String texto, Drawable imagen){
        lCodigos[posicion]=codigo;
        lTextos[posicion]=texto; 
        lImages[posicion]=imagen;
    }

    @Override
    public int getCount() { return lCodigos.length;}
    
    /**
     * Returns the untranslated code, such as "Proforma", so a click handler compares against a
     * stable value whatever language the label is in.
     */
    @Override
    public Object getItem(int position) {return lCodigos[position];}

    @Override
    public long getItemId(int position) {return position;}


    
    /**
     * True on API level 11 and above; getView uses it to choose the cell layout parameters.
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
        // A new cell is inflated on every call rather than reusing convertView.
        View rowView = inflater.inflate(R.layout.actions_item, parent, false);
         
        if (IsHoneycomb()) {
            // The parent must be a GridView, or this cast throws ClassCastException.
            GridView TT = (GridView)parent;
            
            // Column width in pixels: a 900-pixel grid with 3 columns gives 300, and 300/1.4
            // truncates to 214 for CHEIGHT.
            int CWIDTH = TT.getWidth()/TT.getNumColumns();
            int CHEIGHT = (int)(CWIDTH/1.4);
        	
        	rowView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
        } else {
        	// Below API 11 each cell fills the column width with a fixed height of 60 pixels.
        	rowView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, 60));
        }

        TextView text = (TextView)rowView.findViewById(R.id.actions_item_textmain);
        text.setText(lTextos[position]);
        // Lets long translated labels wrap onto several lines.
        text.setSingleLine(false);
        
        ImageView i = (ImageView) rowView.findViewById(R.id.actions_item_image);
        // An exception while setting the image is swallowed, leaving the cell with its text only.
        try
        {
                i.setImageDrawable(lImages[position]);
        }
        catch (Exception ex){}

        return rowView;
    }

}
