package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

/**
 * Holds the data for one user tile of the login grid: code, name, picture, the decoded bitmap,
 * the full tm_Usuarios row handed to the selection callbacks, and the tile colours cached by
 * cUsuariosAdapterItem.CreateProductDrawable.
 */
public class cUsuariosAdapterItemSimple {

	private String codigo;
	private String nombre;
	private byte[] imagen;
	private Bitmap BITMAP;

	public ContentValues USUARIO;
	public int COLORTEXTO = Color.BLACK;
	public LayerDrawable COLORDRAWABLE = null;

	public Bitmap getBITMAP() {
		return BITMAP;
	}

	public void setBITMAP(Bitmap value) {
		BITMAP = value;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String cod) {
		this.codigo = cod;
	}

	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nom) {
		this.nombre = nom;
	}

	public byte[] getImagen() {
		return this.imagen;
	}

	public void setImagen(byte[] img) {
		this.imagen = img;
	}
}
