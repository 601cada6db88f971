/*
 * Models one item placed on a floor plan. Its position, size, name and graphic fields live in a
 * ContentValues row keyed by column names such as XPOS and Codigo_Grafico, next to a rendered
 * Picture and a visibility flag. The static map turns a graphic code string into a raw resource
 * id, and setImage looks the other way so that Codigo_Grafico, the Picture and the Imagen bytes
 * change together. Eight resize handles sit just outside the bounding box, and isExpander
 * hit-tests a point against one of them.
 */
package com.zenvatix.siodroid.plano;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Picture;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Furnishing {
	private ContentValues values;
	private Picture svg;
	private boolean visible;
	/**
	 * Used both as each handle's offset outside the box and as the half-width of its hit square;
	 * as a final instance field it is 15 for every item.
	 */
	public final int distance = 15;
	private Context context;
	
	/**
	 * Maps a graphic code to a raw resource id and is filled once by the instance initializer of
	 * this anonymous HashMap subclass; ImageAdapter lists the same twenty ids.
	 */
	public static final HashMap<String,Integer> furnishings = new HashMap<String,Integer>() {
		private static final long serialVersionUID = 1L;

	{
		put("MESA.01", R.raw.mesa01);
		put("MESA.02", R.raw.mesa02);
		put("MESA.03", R.raw.mesa03);
		put("MESA.04", R.raw.mesa04);
		put("MESA.05", R.raw.mesa05);
		put("MESA.06", R.raw.mesa06);
		put("MESA.07", R.raw.mesa07);
		put("MESA.08", R.raw.mesa08);
		put("MESA.09", R.raw.mesa09);
		put("MESA.99", R.raw.mesa99);
		put("BARRA.01", R.raw.barra01);
		put("BARRA.02", R.raw.barra02);
		put("BARRA.03", R.raw.barra03);
		put("PLANTA.01", R.raw.planta01);
		put("PLANTA.02", R.raw.planta02);
		put("PLANTA.03", R.raw.planta03);
		put("COLUMNA.01",R.raw.columna01);
		put("COLUMNA.02",R.raw.columna02);
		put("MOTO.01",R.raw.moto01);
		put("MOTO.02",R.raw.moto02);
	}};
	
	public Furnishing(ContentValues values, boolean visible, Context c){
		this.context = c;
		this.values = values;
		this.svg = cCommon.getPuestoById(getImageCode((String) values.get("Codigo_Grafico")), true);
		this.visible = visible;
	}
	
	/**
	 * Takes the resource id directly instead of a graphic code, so Codigo_Grafico and Imagen stay
	 * unset.
	 */
	public Furnishing(String id, int code, float x, float y, float w, float h, Context c){
		this.context = c;
		values = new ContentValues();
		values.put("Codigo", id);
		values.put("XPOS", x);
		values.put("YPOS", y);
		values.put("WIDTH", w);
		values.put("HEIGHT", h);
		this.svg = cCommon.getPuestoById(code, true);
		visible = true;
	}
	
	/**
	 * Leaves svg null, so getPicture returns null for items built this way, and Codigo is never
	 * set, so getId does too.
	 */
	public Furnishing(float x, float y, float width, float height, Context c){
		this.context = c;
		values = new ContentValues();
		values.put("XPOS", x);
		values.put("YPOS", y);
		values.put("WIDTH", width);
		values.put("HEIGHT", height);
		visible = true;
	}
	
	public Furnishing(String Zona_Codigo,
			  String Codigo,
			  String Nombre,
			  String Tipo,
			  float XPos,
			  float YPos,
			  float Width,
			  float Height,
			  int XRESIZE,
			  int YRESIZE,
			  int NUMCOMENSALES,
			  String AGRUPABLE,
			  int COLOR,
			  String TEXTO,
			  int COLORTEXTO,
			  String Codigo_Grafico,
			  byte[] Imagen, Context c)
{
		this.context = c;
		values = new ContentValues();
		values.put("Zona_Codigo", Zona_Codigo);
		values.put("Codigo", Codigo);
		values.put("Nombre", Nombre);
		values.put("Tipo", Tipo);
		values.put("XPOS", XPos);
		values.put("YPOS", YPos);
		values.put("WIDTH", Width);
		values.put("HEIGHT", Height);
		values.put("XRESIZE", XRESIZE);
		values.put("YRESIZE", YRESIZE);
		values.put("NumComensales", NUMCOMENSALES);
		values.put("Agrupable", AGRUPABLE);
		values.put("Color", COLOR);
		values.put("Texto", TEXTO);
		values.put("ColorTexto", COLORTEXTO);
		values.put("Codigo_Grafico", Codigo_Grafico);
		values.put("Imagen", Imagen);
		this.svg = cCommon.getPuestoById(getImageCode((String) values.get("Codigo_Grafico")), true);
		visible = true;
}
	
    /**
     * True when (x, y) lies strictly inside the square of side 2*distance centred on handle pos;
     * for example, a 40x20 box at (100, 50) puts handle 2 at (155, 35), so (150, 40) hits and
     * (170, 35) does not.
     */
    public boolean isExpander(int pos, int x, int y){
		return x > (getXExpander(pos)-distance) && x < (getXExpander(pos)+distance) && y > (getYExpander(pos)-distance) && y < (getYExpander(pos)+distance);
	}
	
	/**
	 * Handles run clockwise from the top-left corner: 0 top-left, 1 top-middle, 2 top-right, 3
	 * right-middle, 4 bottom-right, 5 bottom-middle, 6 bottom-left, 7 left-middle, each pushed
	 * distance outside the box; these x branches and the y branches in getYExpander must keep this
	 * same numbering.
	 */
	public float getXExpander(int pos){
		float expX = values.getAsFloat("XPOS");
		float wth = values.getAsFloat("WIDTH");
		if (pos == 0)
			return expX - distance;
		if (pos < 2)
			return expX + wth/2;
		if (pos < 5)
			return expX + wth + distance;
		else if (pos == 5)
			return expX + wth/2 ;
		else
			return expX - distance;
	}
	
	/**
	 * A negative pos lands on the top edge here and at the centre x in getXExpander, so it acts as
	 * 1; pos 8 and above acts as 7.
	 */
	public float getYExpander(int pos){
		float expY = values.getAsFloat("YPOS");
		float hgt = values.getAsFloat("HEIGHT");
		if (pos < 3)
			return expY - distance;
		if (pos == 3)
			return expY +hgt/2;
		if (pos < 7)
			return expY + hgt + distance;
		else
			return expY + hgt/2 ;
	}
	
	/**
	 * For a null or unknown key the map returns null, and unboxing it to int throws
	 * NullPointerException, which also reaches the constructors that call this.
	 */
	public int getImageCode(String key){
		return furnishings.get(key);
	}
	
	public int getDistance(){
		return distance;
	}
	
	public String getId(){return (String) values.get("Codigo");}
	
	public Picture getPicture(){
		return svg;
	}
	
	/**
	 * getAsFloat returns null for a missing key, so this and the other float getters throw on
	 * unboxing if the row lacks the column, as a ContentValues handed to the first constructor
	 * might.
	 */
	public float getHeight(){
		return values.getAsFloat("HEIGHT");
	}
	
	public String getName(){
		return (String) values.get("Nombre");
	}
	
	public ContentValues getContentValues(){return values;}
	
	public float getWidth(){
		return values.getAsFloat("WIDTH");
	}
	
	public float getX(){
		return values.getAsFloat("XPOS");
	}
	
	public float getY(){
		return values.getAsFloat("YPOS");
	}
	
	public boolean getVisibility(){
		return visible;
	}
	
	public void setHeight(float h){
		values.put("HEIGHT", h);
	}
	
	public void setName(String s){
		values.put("Nombre", s);
	}
	
	/**
	 * Reverse lookup: an id that is not among the map's values changes nothing; otherwise the
	 * first key found with it becomes Codigo_Grafico, and both the Picture and the Imagen byte
	 * copy are rebuilt from that id.
	 */
	public void setImage(int i){
		String key = null;
		if (furnishings.containsValue(i)){
			Set<String> e = furnishings.keySet();
			for (Iterator<String> it = e.iterator(); it.hasNext();){
				String k = it.next();
				// equals boxes i, so this compares numeric values rather than Integer identity.
				if (furnishings.get(k).equals(i)){
					key = k;
					break;
				}
			}
			if (key != null) {values.put("Codigo_Grafico", key);}
			this.svg = cCommon.getPuestoById(i, true);
			values.put("Imagen", pBasics.getBytesFromDrawable(cCommon.getPuestoDrawableById(i, true)));
		}
	}
	
	public void setWidth(float w){
		values.put("WIDTH", w);
	}
	
	public void setX(float x){
		values.put("XPOS", x);
	}
	
	public void setY(float y){
		values.put("YPOS", y);
	}
	
	/**
	 * Unparsable text is logged and the old HEIGHT kept; only NumberFormatException is caught, so
	 * a null string, which parseFloat rejects with NullPointerException, propagates; the other
	 * three String setters follow the same rule.
	 */
	public void setHeight(String h){
		try{
			values.put("HEIGHT", Float.parseFloat(h));
		}
		catch (NumberFormatException e){
			Log.e("NumberFormatException", e.toString());
		}
	}
	
	public void setWidth(String w){
		try{
			values.put("WIDTH", Float.parseFloat(w));
		}
		catch (NumberFormatException e){
			Log.e("NumberFormatException", e.toString());
		}
	}
	
	public void setX(String x){
		try{
			values.put("XPOS", Float.parseFloat(x));
		}
		catch (NumberFormatException e){
			Log.e("NumberFormatException", e.toString());
		}
	}
	
	public void setY(String y){
		try{
			values.put("YPOS", Float.parseFloat(y));
		}
		catch (NumberFormatException e){
			Log.e("NumberFormatException", e.toString());
		}
	}
	
	public void setVisibility(boolean flag){
		visible = flag;
	}
}
