/*
 * Holds the display and quantity state for one product entry: its code, name, raw image bytes,
 * decoded bitmap, color flags and linked article. Only setUnidades notifies the optional listener,
 * and only when the unit count changes; the other setters store their value without notifying
 * anyone.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

public class cVentaProductosAdapterItemSimple {
	
	/**
	 * Implemented by whoever needs to react to a unit change on this item; no other field change
	 * triggers it.
	 */
	interface IDataChanged{
		public void UnidadesChanged();
	}
	
	private String codigo;
	private String nombre;
	private byte[] imagen;
	private double unidades=0;
	protected IDataChanged mDataChangedCallback;

	/**
	 * Comparison is exact double equality, so setting 2.0 twice fires the listener once, on the
	 * first call only.
	 */
	public void setUnidades(double uds){
		if(unidades != uds){
			unidades = uds;
			FireUnidadesChanged();
		}
	}
	
	public double getUnidades(){
		return unidades;
	}
	
	private Bitmap BITMAP;
	
	public boolean hasimage;
	public boolean hascolor;
	public int color;
	public cPersistArticulos.cArticulo ARTICULO;
	public boolean imageIsNull=false;
	public int COLORTEXTO=Color.BLACK;
	public LayerDrawable COLORDRAWABLE=null;
	
	public Bitmap getBITMAP(){
		return BITMAP;
	}
	
	public void setBITMAP(Bitmap value){
		BITMAP=value;
	}
	
	public String getCodigo(){
		return this.codigo;
	}
	
	public void setCodigo(String cod){
		this.codigo = cod;
	}
	
	public String getNombre(){
		return this.nombre;
	}
	
	public void setNombre(String nom){
		this.nombre = nom;
	}
	
	public byte[] getImagen(){
		return this.imagen;
	}
	
	public void setImagen(byte[] img){
		this.imagen = img;
	}
	
	public boolean getHasImage(){
		return this.hasimage;
	}
	
	public void setHasImage(boolean has){
		this.hasimage = has;
	}
	
	public boolean getHasColor(){
		return this.hascolor;
	}
	
	public void setHasColor(boolean has){
		this.hascolor = has;
	}
	
	public int getColor(){
		return this.color;
	}
	
	public void setColor(int color){
		this.color = color;
	}
	
	/**
	 * Only one listener is held, and a new one replaces the previous.
	 */
	public void setDataChangedListener(IDataChanged mCallback){
		mDataChangedCallback = mCallback;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	protected void FireUnidadesChanged(){
		if (mDataChangedCallback!=null)
			mDataChangedCallback.UnidadesChanged();
	}
}
