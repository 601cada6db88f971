/*
 * Feeds a carousel of family cards from a Cursor that callers assign to THECURSOR; getCount is
 * zero until it is set. Each getView moves the cursor to the position, builds a card with the
 * family image and name, renders the card to a bitmap and returns a plain ImageView showing that
 * bitmap. getItem returns only the position. getItemCodigo moves the same shared cursor to read
 * Codigo, so both it and getView change the cursor's current row.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;

public class cPadFamiliasAdapterImages extends BaseAdapter {
    private Context mContext;
    private int mGalleryItemBackground;
    /**
     * The cursor must contain the columns Codigo, Nombre and Imagen, which getView and
     * getItemCodigo read by name.
     */
    public Cursor THECURSOR;

    public cPadFamiliasAdapterImages(Context c) {
        mContext = c;
	    // Reads the first attribute of the familias_carousel styleable and keeps its resource id,
	    // or 0 if it is absent; recycle then releases the TypedArray.
	    TypedArray styles = mContext.obtainStyledAttributes(R.styleable.familias_carousel);
	    mGalleryItemBackground = styles.getResourceId(0, 0);
	    styles.recycle();
    }

    @Override
    public int getCount() {if (THECURSOR==null) return 0; else return THECURSOR.getCount();}
    
    /**
     * Requires THECURSOR to be set and position to be a valid row.
     */
    public String getItemCodigo(int position){
    	
    	THECURSOR.moveToPosition(position);
        return THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
    }

    /**
     * Returns the position itself, boxed; the family code comes from getItemCodigo instead.
     */
    @Override
    public Object getItem(int position) {
    	return position;
    }


    @Override
    public long getItemId(int position) {return position;}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
 
    	// Builds a new cell for every position. An offered recycled view is not reused, as it
    	// shows another position.
    	{
    		// Any failure returns an empty view for this position.
    		try
    		{
    			// The cursor is moved before Nombre and Imagen are read, because other calls share
    			// it and may have left it on another row.
    			THECURSOR.moveToPosition(position);
    			
    			 // Create the views
    	        TextView tl = new TextView(mContext);
    	        tl.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
    	        
    	        tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	        tl.setPadding(0,0,0,2);
    	        tl.setTextSize(15);
    	        tl.setGravity(Gravity.CENTER);
    	        tl.setSingleLine(false);
    	        tl.setTextColor(Color.BLACK);

    	        tl.setTypeface(cMain.tf_ni);
    	        
    	        ImageView i = new ImageView(mContext);
    	        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	        i.setLayoutParams(LP);

    	        i.setImageDrawable(pImage.GetImagefromBytes(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")), cCore.context)); 
    	        
    	        // The 100-by-100 pixel image box replaces the wrap-content parameters set just
    	        // before.
    	        i.setLayoutParams(new LinearLayout.LayoutParams(100,100));
    	        i.setPadding(0,0,0,0);
    	        
    	        LinearLayout lTexto = new LinearLayout(mContext);
    	        lTexto.setOrientation(LinearLayout.VERTICAL);
    	        lTexto.setPadding(0,0,0,0);
    	        lTexto.addView(tl);
    	        
    	        LinearLayout lL = new LinearLayout(mContext);
    	        lL.setBackgroundResource(R.drawable.my_closedbordergallery_selected);    
    	        
    	        lL.setOrientation(LinearLayout.VERTICAL);
    	        LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	        lL.setLayoutParams(LP1);
    	        
    	        
    	        
    	        lL.addView(i);
    	        lL.addView(lTexto);
    	        // The card is measured with unspecified limits and laid out at its natural size,
    	        // so it can be drawn into the drawing cache without being attached to a window.
    	        lL.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	        lL.layout(0, 0, lL.getMeasuredWidth(), lL.getMeasuredHeight());
    	        
    	        lL.setDrawingCacheEnabled (true);
    	        Bitmap BB = lL.getDrawingCache();
    	        
    	        // A copy is taken because the cache bitmap is recycled just below; the returned
    	        // view shows the copy.
    	        Bitmap viewBitmap = Bitmap.createBitmap(BB);
    	        
    	        ImageView oscar = new ImageView(mContext);
    	        oscar.setBackgroundColor(Color.TRANSPARENT);
    	        oscar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	        oscar.setImageBitmap(viewBitmap);
    	        // The view id is set to the position, so the id equals the cursor row of the card.
    	        oscar.setId(position);
    	        	        
    	        BB.recycle();
    	        convertView = oscar;
    		}
    		catch (Exception ex){
    			// On failure the cell is an empty ImageView that still carries the position as its
    			// id.
    			convertView = new ImageView(mContext);
    			convertView.setId(position);
    		}
    		
    	}
 
        return convertView;
    }
    
  
   
}
