/*
 * Renders one user tile in a grid, holding the user's code, name and image and styling the tile
 * from the global cMain.fastClick flag and an item state. When fast-click is off, ConstructView
 * uses a pressed/focused state-list border. When it is on, it picks a solid background: blue for
 * the current user in state 0, green for state 1, orange otherwise. It then fills the name, shows
 * a last in/out timestamp for nonzero states, and sizes the text around whether an image is shown.
 * CreateProductDrawable builds a rounded color layer and caches it, with a matching text color, on
 * the companion object.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cDBInOut;

public class cUsuariosAdapterItem  extends LinearLayout{
	
	protected Context mContext;
	/**
	 * Companion object that supplies the image and bitmap and caches the colored drawable and text
	 * color; ConstructView(true) calls getSimple() without a null check, so it must be set before
	 * then.
	 */
	private cUsuariosAdapterItemSimple simple;
	private String codigo;
	private String nombre;
	private byte[] imagen;
	/**
	 * 0 is the normal state, 1 shows the entry time and any other value shows the exit time; the
	 * green and orange backgrounds apply only in fast-click mode.
	 */
	private int mItemState = 0;
	
	/**
	 * When false, the image is hidden even if image bytes exist, and the larger three-line text
	 * layout is used instead.
	 */
	private boolean imagesVisibility = true;
	
	public cUsuariosAdapterItem(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
	}
	
	public void setItemState(int valor){
		this.mItemState = valor;
	}
	
	public void setImagesVisibility(boolean valor){
		this.imagesVisibility = valor;
	}
	
	public cUsuariosAdapterItemSimple getSimple(){
		return simple;
	}

	public void setSimple(cUsuariosAdapterItemSimple simple) {
		this.simple = simple;
	}

	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public byte[] getImagen() {
		return imagen;
	}
	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}
	
	/**
	 * Reads a static flag shared across the app, so the same tile can render differently if the
	 * flag changes between ConstructView calls.
	 */
	private boolean getFastClick(){
		return cMain.fastClick;
	}

	/**
	 * Applies the selected look by hand, changing only the background and main text color; the
	 * rest of the tile is left as it is.
	 */
	public void setPressed(){
		this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		TextView tv= (TextView) this.findViewById(R.id.productos_item_textmain);
		tv.setTextColor(Color.BLACK);
	}

	public void setUnpressed(){
		this.setBackgroundResource(R.drawable.gridview_closedborder_3);
		COLORTEXTO = Color.BLACK;
		TextView tv= (TextView) this.findViewById(R.id.productos_item_textmain);
		tv.setTextColor(COLORTEXTO);	
	}
	
	/**
	 * Does nothing when mustremade is false. It expects the inflated children
	 * productos_item_textmain, productos_item_textsecond and productos_item_image to exist.
	 */
	public void ConstructView(boolean mustremade) {

		if (mustremade){
			if (!getFastClick()){
				// A StateListDrawable uses the first state set that matches, so pressed and
				// focused go before the empty set, which matches every state.
				StateListDrawable mBackground = new StateListDrawable();
				mBackground.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
				mBackground.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
				mBackground.addState(new int[]{}, getResources().getDrawable(R.drawable.gridview_closedborder_3));
				COLORTEXTO = Color.BLACK;
				TextView tv;
				setBackgroundDrawable(mBackground);
				tv= (TextView) this.findViewById(R.id.productos_item_textmain);
				tv.setTextColor(COLORTEXTO);
			}else{
				if (mItemState == 0){
					// the current user is highlighted in blue
					if (pBasics.isEquals(cMain.USUARIO, getCodigo())){
						setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_blue));
					}else{
						setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable));
					}
				}else if (mItemState == 1){
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_green));
				}else{
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_orange));
				}
	
				COLORTEXTO = Color.BLACK;
				TextView tv= (TextView) this.findViewById(R.id.productos_item_textmain);
				tv.setTextColor(COLORTEXTO);	
			}

			if (mustremade){
				TextView tv = (TextView) this.findViewById(R.id.productos_item_textmain);
				tv.setText(this.getNombre());
				tv.setTypeface(psCommon.tf_Normal);
				
				if (mItemState == 0){
					tv = (TextView) this.findViewById(R.id.productos_item_textsecond);
					// Size 0 hides the second line in the normal state without changing its
					// visibility.
					tv.setTextSize(0);
				}else{
					tv = (TextView) this.findViewById(R.id.productos_item_textsecond);
					tv.setTextSize(12);
					if (mItemState == 1){
						// The translated label and the time are joined with a newline, and the
						// time is queried from the database on each rebuild.
						tv.setText(cCore.getMasterLanguageString("Fecha entrada") + "\n" + cDBInOut.GetLastInOutDateTime(this.codigo));
					}else{
						tv.setText(cCore.getMasterLanguageString("Fecha salida") + "\n" + cDBInOut.GetLastInOutDateTime(this.codigo));
					}
				}
				
				ImageView iv = (ImageView) this.findViewById(R.id.productos_item_image);
				// A null image or imagesVisibility set to false both lead to the text-only layout.
				if ((this.getSimple().getImagen() != null) && (this.imagesVisibility)){
					iv.setVisibility(View.VISIBLE);
					// Screens of 8 inches and above get 16 instead of 14 here, and 22 instead of
					// 18 in the text-only branch.
					if (pBasics.isPlus8Inch()){
						tv = (TextView) this.findViewById(R.id.productos_item_textmain);
						tv.setTextSize(16);
					}else{
						tv = (TextView) this.findViewById(R.id.productos_item_textmain);
						tv.setTextSize(14);
					}
					tv.setMaxLines(1);
					tv.setLines(1);
					tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					// Only a RelativeLayout parent gets its height changed; other layout params
					// keep their height.
					if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
						RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				    	LP.height = LayoutParams.WRAP_CONTENT;
				    	tv.setLayoutParams(LP);
					}
					// Any exception while setting the bitmap is swallowed, leaving the ImageView
					// visible with its previous content.
					try	{iv.setImageBitmap(this.getSimple().getBITMAP());} catch (Exception e) { }
				}else{
					iv.setVisibility(View.GONE);
					if (pBasics.isPlus8Inch()){
						tv = (TextView) this.findViewById(R.id.productos_item_textmain);
						tv.setTextSize(22);
					}else{
						tv = (TextView) this.findViewById(R.id.productos_item_textmain);
						tv.setTextSize(18);
					}
					tv.setMaxLines(3);
					tv.setLines(3);
					tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
						RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				    	LP.height = LayoutParams.MATCH_PARENT;
				    	tv.setLayoutParams(LP);
					}
				}
				
			}
		}
	} 
	
	/**
	 * Last chosen text color; CreateProductDrawable also copies it to the companion's cache.
	 */
	int COLORTEXTO = Color.BLACK;
	 
	/**
	 * If the companion already caches a drawable, colorbg is ignored and the cached one is
	 * returned, so a new color has no effect after the first call.
	 */
	public LayerDrawable CreateProductDrawable(int colorbg){
    	LayerDrawable retorno;
    	
    	// reuse the drawable cached on the item when there is one
    	if ((this.getSimple() != null) && (this.getSimple().COLORDRAWABLE != null)){
    		COLORTEXTO = this.getSimple().COLORTEXTO;
    		retorno = this.getSimple().COLORDRAWABLE;
    	}else{
	    	Drawable[] secondary;
	
	    	secondary = new Drawable[] {new GradientDrawable()};
	
	    	((GradientDrawable)secondary[0]).setColor(colorbg);
	    	((GradientDrawable)secondary[0]).setCornerRadius(4);
	    	((GradientDrawable)secondary[0]).setStroke(0, 0xFF5E6B83);
	    	
	    	// dark backgrounds get white text
	    	float[] hsv = new float[3];
	    	// The HSV value is the brightest channel divided by 255, e.g. 0xFF202040 gives 64/255
	    	// ≈ 0.25, which is below 0.6 and so gets white text. 0xFFE0E0E0 gives about 0.88 and
	    	// gets black text.
	    	Color.RGBToHSV(Color.red(colorbg), Color.green(colorbg), Color.blue(colorbg), hsv);
	    	if (hsv[2]<0.6){
	    		COLORTEXTO = Color.WHITE;
	    	}else{
	    		COLORTEXTO = Color.BLACK;
	    	}
	    	
			retorno = new LayerDrawable(secondary);
	       
	    	// Storing both values makes later calls reuse them; without a companion, a new
	    	// drawable is built on every call.
	    	if (this.getSimple() != null) this.getSimple().COLORTEXTO = COLORTEXTO;
	        if (this.getSimple() != null) this.getSimple().COLORDRAWABLE = retorno;
    	}
        
        return retorno;
    }


}
