package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;

/**
 * Holds the data for one product cell of the document screen; views bound to the same object
 * share its cached bitmap and colour drawable.
 */
public class cDocumentoProductosAdapterItemSimple {

	private String codigo;
	private String nombre;
	private byte[] imagen;
	private Bitmap BITMAP;

	public boolean hasimage;
	public boolean hascolor;
	public int color;
	public cPersistDocArticulos.cArticulo ARTICULO;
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
}
