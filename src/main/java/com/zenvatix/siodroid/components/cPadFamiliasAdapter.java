/*
 * Lists product families for a picker. Position 0 is a fixed Favorites row with a star; every
 * other position shows the name, code and image of the family at that index in cPersistFamilias.
 * getCount and getItem read cPersistFamilias on each call, so the list follows what that store
 * holds when the view asks. Images load lazily: ItemImageTask waits for the ImageView's pre-draw,
 * when its size is known, then GenerateImageFromScratch tries a cached file sized to the view and
 * falls back to the family's database image blob, writing a resized cache file when it finds one.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

import java.io.File;

public class cPadFamiliasAdapter extends BaseAdapter {
    private Context mContext;

    public cPadFamiliasAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() { 
    	return cPersistFamilias.getLength(); 
    }

    /**
     * Position 0 yields the sentinel "*****", which pairs with the Favorites row; other positions
     * return the family code at that index.
     */
    @Override
    public Object getItem(int position) {
    	if (position==0)
			return "*****";
		else
			return cPersistFamilias.getCodigo(position);
    }


    @Override
    public long getItemId(int position) {return position;}

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View   lL;

        // The Favorites row is built by hand with the star image and does not read
        // cPersistFamilias.
        if (position == 0) {
        	TextView tl = new TextView(mContext);
    		tl.setText(cCommon.getLanguageString(R.string.Favoritos));
    		tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		tl.setPadding(0,0,0,2);
    		tl.setTextSize(15);
    		tl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tl.setTextColor(0xff000080);
    		
    		TextView t = new TextView(mContext);
    		t.setText(cCommon.getLanguageString(R.string.Codigo_)+" *****");
    		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		t.setPadding(0,0,0,0);
    		t.setTextSize(11);
    		t.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		t.setTextColor(Color.DKGRAY);

    		ImageView i = new ImageView(mContext);
    	    LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		i.setLayoutParams(LP);

    		
    		try
        	{
        		i.setImageDrawable(cCommon.getDrawable(R.drawable.star)); 
        	} 
        	catch (Exception ex){}
        	
    		// Replaces the wrap-content parameters set earlier with a fixed 70-by-70 pixel box.
    		i.setLayoutParams(new LinearLayout.LayoutParams(70,70));
    		i.setPadding(0,0,0,0);

    		LinearLayout lTexto = new LinearLayout(mContext);
    		lTexto.setOrientation(LinearLayout.VERTICAL);
    		lTexto.setPadding(10,0,0,0);
    		lTexto.addView(tl);
    		lTexto.addView(t);
    		
    		lL = new LinearLayout(mContext);
    		((LinearLayout)lL).setPadding(0,3,0,3);
    		((LinearLayout)lL).addView(i);
    		((LinearLayout)lL).addView(lTexto);
    		
    		
    		
        } else {
			// Create the views
    		TextView tl = new TextView(mContext);
    		// Indexes the family list with the adapter position directly, so position n shows
    		// element n of getFamilias().
    		tl.setText(( (cPersistFamilias.cFamilia) cPersistFamilias.getFamilias().get(position)).nombre);
    		
    		tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		tl.setPadding(0,0,0,2);
    		tl.setTextSize(15);
    		tl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		tl.setTextColor(0xff000080);

    		TextView t = new TextView(mContext);
    		t.setText(cCommon.getLanguageString(R.string.Codigo_)+" "+( (cPersistFamilias.cFamilia) cPersistFamilias.getFamilias().get(position)).codigo);
    		
    		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		t.setPadding(0,0,0,0);
    		t.setTextSize(11);
    		t.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    		t.setTextColor(Color.DKGRAY);

    		ImageView i = new ImageView(mContext);
    	    LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		i.setLayoutParams(LP);

    		// Starts lazy loading before the size is fixed; the actual load waits until the view
    		// is about to draw.
    		ItemImageTask(i, ( (cPersistFamilias.cFamilia) cPersistFamilias.getFamilias().get(position)).codigo);
    		
    		i.setLayoutParams(new LinearLayout.LayoutParams(70,70));
    		i.setPadding(0,0,0,0);

    		LinearLayout lTexto = new LinearLayout(mContext);
    		lTexto.setOrientation(LinearLayout.VERTICAL);
    		lTexto.setPadding(10,0,0,0);
    		lTexto.addView(tl);
    		lTexto.addView(t);
    		
    		lL = new LinearLayout(mContext);
    		((LinearLayout)lL).setPadding(0,3,0,3);
    		((LinearLayout)lL).addView(i);
    		((LinearLayout)lL).addView(lTexto);
        	
        }
        
        return lL;
    }
    
    /**
     * Registers a pre-draw listener, since the ImageView has no width or height until it is laid
     * out. For the "*****" code it sets the star on each pre-draw and stays registered. For any
     * other code it builds the bitmap from the measured size once, then removes itself if the
     * observer is still alive. Returning true lets each draw go ahead.
     */
    public void ItemImageTask(final ImageView iView, final String codigo) {
		if (iView != null) {
			// Auto generate images
			final ViewTreeObserver vto = iView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					if (pBasics.isEquals(codigo, "*****")) {
						iView.setImageBitmap(((BitmapDrawable) cCommon.getDrawable(R.drawable.star)).getBitmap());
							return true;						
					} else {

						GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView, codigo);
						// The observer is fetched again because the one captured at registration
						// can be dead once the view is attached elsewhere, and removing a listener
						// from a dead observer throws IllegalStateException.
						ViewTreeObserver liveVto = iView.getViewTreeObserver();
						if (liveVto.isAlive()) {
							liveVto.removeOnPreDrawListener(this);
						}
					}

					return true;
				}
			});
		}
	}

	/**
	 * Looks first for a cached image file for this family and size, then for the Imagen blob in
	 * tm_Familias. For example, a 70x70 view asks pImageDir for that family's 70x70 path; if the
	 * file exists and decodes, the database is not touched.
	 */
	private void GenerateImageFromScratch(int i_width, int i_height, ImageView i_view, String codigo) {
		Bitmap _bitmap = null;

		String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia, codigo, i_width, i_height);
		if (pBasics.isNotNullAndEmpty(IMGFILE) && new File(IMGFILE).exists())
			_bitmap = pImage.GetImageFromFile(IMGFILE);
		if (_bitmap == null) {
			// Con codigo intentar
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			// Escape quotes so the code cannot break out of the SQL literal
			String codigoSql = codigo == null ? null : codigo.replace("'", "''");
			VACT.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + codigoSql + "'");
			VACT.ActivateDataConnection();

			// Only the first matching row is read. No row, or a null blob, leaves _bitmap null.
			advCursor THECURSOR = VACT.GetCursor().getCursor();
			if (THECURSOR.getCount() > 0) {
				THECURSOR.moveToFirst();

				if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
					_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
				else
					_bitmap = null;
			}
			// The cursor and connection are closed and the data source destroyed before any image
			// is applied.
			THECURSOR.close();
			VACT.CloseDataConnection();
			VACT.Destroy();

			// A bitmap found in the database is written to the cache path and resized to the view
			// size, so the next call for the same size reads the file instead.
			if (pBasics.isNotNullAndEmpty(IMGFILE) && _bitmap != null) {
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
			}
		}
		// When nothing is found the view gets a null bitmap, which clears any image it was
		// showing.
		if (_bitmap != null) {
			if (i_view != null) {
				i_view.setImageBitmap(_bitmap);
			}
		} else if (i_view != null) {
			i_view.setImageBitmap(_bitmap);
		}
	}

}
