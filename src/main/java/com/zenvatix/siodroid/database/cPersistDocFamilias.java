package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;

import java.util.ArrayList;

public class cPersistDocFamilias {

	/**
	 * codigo and nombre come straight from the row; color is 0 whenever hascolor is false.
	 */
	public static class cFamilia{
		public String codigo;
		public String nombre;
		public boolean hasimage;
		public int color;
		public boolean hascolor;
		public cPersistDocArticulos articulos;
		public cFamilia(){
			articulos = new cPersistDocArticulos();
		}
	}
	
	/**
	 * Shared by all callers; it stays null until the first Initialize or Fill.
	 */
	static ArrayList<cFamilia> Familias = null;
	static String clase = null;
	static String analitica = null;
	static boolean todos = false;

	public static void Initialize(String CLASE,String ANALITICA,boolean TODOS) {
		clase = CLASE;
		analitica = ANALITICA;
		todos = TODOS;
		if(Familias==null) Familias = new ArrayList<cFamilia>();
		Fill();
	}
	
	public static void Fill() {
		if(Familias==null) Familias = new ArrayList<cFamilia>();
		Familias.clear();
		
		boolean SHOWPRODUCTIMAGES = false;
		// Only a config value of exactly S loads the Imagen column; otherwise hasimage stays false
		// for every family.
		if(pBasics.isEquals(gsConfigData.GetConfig("CAJA", "SHOWPRODUCTDOCIMAGES"),"S")) SHOWPRODUCTIMAGES=true;
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		
		if(SHOWPRODUCTIMAGES) {
			// Takes only rows with Visible 'A', ordered by Orden then Nombre, and this order fixes
			// the indexes that getPosition returns.
			VACT.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias where Visible='A' order by Orden, Nombre");
		}else {
			VACT.setQuery("SELECT Codigo, Nombre, Color from tm_Familias where Visible='A' order by Orden, Nombre");
		}
		
		VACT.ActivateDataConnection();
		
		Cursor THECURSOR = VACT.GetCursor().getCursor();
		THECURSOR.moveToFirst();
		while(!THECURSOR.isAfterLast()) {
			cFamilia cMP = new cFamilia();
			cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
			cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
			if(SHOWPRODUCTIMAGES) {
				if(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"))!=null) cMP.hasimage = true;else cMP.hasimage = false;
			}else cMP.hasimage = false;
			// A NULL Color marks the family as having no colour instead of being read as 0.
			if(THECURSOR.isNull(THECURSOR.getColumnIndex("Color"))) {
				cMP.hascolor = false;
				cMP.color = 0;
			}else {
				cMP.hascolor = true;
				cMP.color = THECURSOR.getInt(THECURSOR.getColumnIndex("Color"));
			}
			
			// Each family runs its own article load here, so a Fill costs one family query plus
			// one article initialization per family.
			cMP.articulos.Initialize(cMP.codigo,clase,analitica,todos);
			
			Familias.add(cMP);
			THECURSOR.moveToNext();
		}
		THECURSOR.close();
		VACT.CloseDataConnection();
		VACT.Destroy();	
	}

	public static ArrayList<cFamilia> getFamilias() {
		if(Familias==null) Initialize(clase,analitica,todos);
		return Familias;
	}

	public static int getLength() {
		if(Familias==null) Initialize(clase,analitica,todos);
		return Familias==null?0:Familias.size();
	}
	
	public static String getFirstFamilia() {
		if(Familias==null) Initialize(clase,analitica,todos);
		return Familias==null?"":getFamilias().size()>0?getFamilias().get(0).codigo:"";
	}
	
	/**
	 * Returns the index of the first family whose code matches according to pBasics.isEquals, or
	 * -1 when none does.
	 */
	public static int getPosition(String CODIGO) {
		if(Familias==null) Initialize(clase,analitica,todos);
		if(Familias != null){
			for(int JJ=0;JJ<Familias.size();JJ++){
				if(pBasics.isEquals(CODIGO, Familias.get(JJ).codigo)){
					return JJ;
				}
			}
			return -1;
		}
		return -1;
	}
	
	public static cFamilia getFamiliaByCodigo(String CODIGO) {
		if(Familias==null) Initialize(clase,analitica,todos);
		if(Familias != null){
			for(int JJ=0;JJ<Familias.size();JJ++){
				if(pBasics.isEquals(CODIGO, Familias.get(JJ).codigo)){
					return Familias.get(JJ);
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * An unknown code gives an empty name here, and null from getArticulos.
	 */
	public static String getNombre(String CODIGO) {
		int pos = getPosition(CODIGO);
		return pos > -1 ? Familias.get(pos).nombre : "";
	}
	
	public static cPersistDocArticulos getArticulos(String CODIGO) {
		int pos = getPosition(CODIGO);
		return pos > -1 ? Familias.get(pos).articulos : null;
	}
	
	/**
	 * Does no lookup or lazy load, so posicion must be a valid index into a list that is already
	 * loaded.
	 */
	public static String getCodigo(int posicion) {
		return Familias.get(posicion).codigo;
	}

}
