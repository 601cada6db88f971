/*
 * Supplies square thumbnails for an adapter view, one per raw SVG resource id in ThumbIds, and
 * returns that id as both the item and the item id so a selection can be handed on as a graphic
 * resource. Views are reused through convertView, and each shown image comes from
 * cCommon.getPuestoDrawableById.
 */
package com.zenvatix.siodroid.plano;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class ImageAdapter extends BaseAdapter {

    /**
     * Holds the same twenty ids as Furnishing.furnishings, in its insertion order; positions index
     * this array.
     */
    private Integer[] ThumbIds = {R.raw.mesa01, R.raw.mesa02, R.raw.mesa03, R.raw.mesa04, R.raw.mesa05, R.raw.mesa06, R.raw.mesa07, R.raw.mesa08, R.raw.mesa09,
    		R.raw.mesa99, R.raw.barra01, R.raw.barra02, R.raw.barra03, R.raw.planta01, R.raw.planta02, R.raw.planta03, R.raw.columna01, R.raw.columna02,
    		R.raw.moto01, R.raw.moto02};

    private Context context;

    public ImageAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return ThumbIds.length;
    }

    public Object getItem(int position) {
        return ThumbIds[position];
    }
    
    /**
     * Parses the SVG afresh on every call, with no caching.
     */
    public Drawable getDrawable(int position){
    	SVG svg = SVGParser.getSVGFromResource(context.getResources(), ThumbIds[position]);
    	return svg.createPictureDrawable();
    }

    public long getItemId(int position) {
        return ThumbIds[position];
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new views are set up here; a reused view already has the 100x100 size, padding and
        // layer type.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(10, 10, 10, 10);
            // On Honeycomb and later the view draws in a software layer, because
            // hardware-accelerated canvases do not render Picture-based drawables on many of those
            // levels.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
            	imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            imageView = (ImageView) convertView;
        }
        Drawable image = cCommon.getPuestoDrawableById(ThumbIds[position],true);
        imageView.setImageDrawable(image);
        return imageView;
    }
}
