/*
 * Adapter behind cPreview that turns rendered template items into list rows. Each row is a new
 * white LinearLayout holding either the item's bitmap at full width or a text view with the item's
 * text and gravity. That text is drawn in black with cMain.tf_pasounico and scaled to the list's
 * width. TC is public and is replaced directly by cPreview before it notifies the adapter.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.cMain;

import java.util.ArrayList;

public class cPreviewAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<TemplateManager.TemplateCreatedItem> TC;

    public cPreviewAdapter(Context c, ArrayList<TemplateManager.TemplateCreatedItem> tCIL) {
        mContext = c;
        this.TC = tCIL;
    }


    @Override
    public int getCount() {
        // A null TC counts as empty, so getView is never asked for a row and can index TC
        // directly.
        return this.TC == null ? 0 : this.TC.size();
    }

    @Override
    public Object getItem(int position) {
        return this.TC != null ? this.TC.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	LinearLayout lL;

        // The image takes precedence; an item's text fields are read only when _Image is null.
        if (this.TC.get(position)._Image != null) {
            ImageView VV = new ImageView(mContext);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            VV.setLayoutParams(LP);
            VV.setImageBitmap(this.TC.get(position)._Image);
            

            lL = new LinearLayout(mContext);
            lL.setPadding(0, 0, 0, 0);
            lL.addView(VV);
            lL.setBackgroundColor(Color.WHITE);
        } else {
            TextView VV = new TextView(mContext);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            VV.setLayoutParams(LP);
            VV.setTypeface(cMain.tf_pasounico);
            VV.setText(this.TC.get(position)._AccessText.getText());
            VV.setGravity(this.TC.get(position)._AccessText.getGravity());
            float ITEMSIZE = this.TC.get(position)._AccessText.getTextSize();
            // Width left after the parent's padding. For example, 600 px minus 16 px on each side
            // leaves 568 px, a factor of 568 / 383 ≈ 1.483, so an 18 px template text becomes
            // about 26.7 px.
            float ACTUALWIDTH = (float)parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();	           
            // scale template text size to the available width (templates are laid out for 383 px)
            float RESULTADO = ACTUALWIDTH / 383f;
            
            VV.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.TC.get(position)._AccessText.getTextSize() * RESULTADO);
            VV.setTextColor(Color.BLACK);
            
            lL = new LinearLayout(mContext);
            lL.setPadding(0, 0, 0, 0);
            lL.addView(VV);
            lL.setBackgroundColor(Color.WHITE);
        }
    	
        // No view is reused, so each scroll or redraw rebuilds the row from TC.
        return lL;
    }
}
