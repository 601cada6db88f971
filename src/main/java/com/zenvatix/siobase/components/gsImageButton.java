/*
 * Builds a tile with an image above a two-line centered caption. IMAGE and CAPTION must be set
 * before CreateVisualComponent, which reads them once; later changes are not shown.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class gsImageButton extends RelativeLayout
{
    
	public Drawable IMAGE;
	
	public String CAPTION;
	
    public gsImageButton(Context context)
    {
        super(context);
    }

    public void CreateVisualComponent()
    {
        this.setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);
        this.setClickable(true);
        this.setEnabled(true);
        
        TextView TV = new TextView(this.getContext());
        TV.setText(this.CAPTION);
        TV.setTextColor(0xff212121);
        // setLines(2) reserves two lines even for a one-line caption, keeping tiles the same
        // height.
        TV.setLines(2);
        TV.setMaxLines(2);
        // The image's ABOVE rule refers to this id 1, so both must change together.
        TV.setId(1);
        TV.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams TVParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TV.setLayoutParams(TVParams);
        
        this.addView(TV);

        // image fills the space above the caption
        ImageView IV = new ImageView(this.getContext());
        IV.setImageDrawable(this.IMAGE);
        RelativeLayout.LayoutParams IVParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        IVParams.addRule(RelativeLayout.ABOVE, 1);
        IV.setLayoutParams(IVParams);
        
        this.addView(IV);

    }
    
}
