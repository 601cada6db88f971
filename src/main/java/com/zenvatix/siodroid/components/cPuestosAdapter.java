/*
 * Loads the consumption points of one zone from the main connection, sorted by their code as a
 * number. It copies each row into a ContentValues and closes the data source before the adapter is
 * used. The list shows each row's Nombre, with an image decoded lazily from its Imagen bytes and
 * cached per position. The other getters read position, size, name, code, graphic resource and the
 * floor and decorator flags straight from the copied rows, so each needs a position from 0 to
 * getCount() minus 1.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cCore;

public class cPuestosAdapter extends BaseAdapter {
	 private Context mContext;
	 private String [] lTextos;
	 /**
	  * Cache of decoded images by position; null means not yet decoded or the row has no image
	  * bytes.
	  */
	 private Drawable [] lImages;
	 private String [] lCodigos;
	 /**
	  * One copied row per cursor row; its length is the item count and stays fixed after the
	  * constructor.
	  */
	 private ContentValues[] CVAL;

	  gsGenericDataSource VACT;
	  advCursor THECURSOR;
	 
	 public cPuestosAdapter(Context c, String ZONA) {
	  mContext = c;
	  
	  
	  VACT=new gsGenericDataSource(null);
	  VACT.setConnectionId("main");
	  // Escape quotes so the zone code stays a single SQL literal
	  String zonaSql = (ZONA == null) ? null : ZONA.replace("'", "''");
	  // CAST makes codes sort as numbers, so 2 comes before 10, where text order would put 10
	  // first.
	  VACT.setQuery("SELECT * from tm_PuestosConsumo where Zona_Codigo = '"+zonaSql+"' order by CAST (Codigo as INTEGER)");
	  VACT.ActivateDataConnection();

	  THECURSOR=VACT.GetCursor().getCursor();

	  // The arrays are sized from the row count before reading, so the loop fills each slot
	  // exactly once; zero rows give an empty adapter.
	  CVAL=new ContentValues[THECURSOR.getCount()];
	  lTextos=new String[CVAL.length];
	  lImages=new Drawable[CVAL.length];
	  
	  int i=0;
	  
	  //RECORREMOS EL CURSOR Y LO TRADUCIMOS A LISTA
	  THECURSOR.moveToFirst();
	  while(!THECURSOR.isAfterLast())
	  {
	  
	     CVAL[i]=pBasics.getRecord(THECURSOR);
	     lTextos[i]=CVAL[i].getAsString("Nombre");
	     i++;
	              
	    //NEXT ROW
	    THECURSOR.moveToNext();
	  }

	  // The rows are already copied into CVAL, so the connection can close here and no getter
	  // touches the database.
	  VACT.CloseDataConnection();
	  VACT.Destroy();
	  VACT=null;

	 }
	 
	 public int getCount() {
	  return CVAL.length;
	 }
	 
	 public Object getItem(int position) {
	  return CVAL[position];
	 }

	 public long getItemId(int position) {
	  // Ids are positions, not row codes; getCodigoPuesto gives the code.
	  return position;
	 }
	 
	 public View getView(int position, View convertView, ViewGroup parent) {
	  LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        View v = inflater.inflate(R.layout.productos_item, parent, false);
	  
	     TextView TVIN=(TextView)v.findViewById(R.id.productos_item_textmain);
	     TVIN.setText(lTextos[position]);
	     // Multi-line so long names wrap instead of being cut to one line.
	     TVIN.setSingleLine(false);
	  
	 ImageView i = (ImageView)v.findViewById(R.id.productos_item_image);
	 // Decoding happens the first time a position is shown, and the result is kept. A row with no
	 // Imagen keeps null, so it is checked again on each display and shows no image.
	 if (lImages[position]==null)
	 {
		byte[] TTT = (byte[]) CVAL[position].getAsByteArray("Imagen");
		if (TTT != null)
			lImages[position] = pImage.GetImagefromBytes(TTT,
					cCore.context);
	 }
	    
	    i.setImageDrawable(lImages[position]); 
	    
	    return v;
	 }

	/**
	 * Positions are stored as reals (dbPuestos writes Doubles into text columns, read back as
	 * "10.0"), so they are read as floats. Any missing position or size column makes the unboxing
	 * throw, which yields an empty 0,0,0,0 rect. Example: XPOS 10, YPOS 20, WIDTH 100, HEIGHT 50 gives left 10, top 20, right 110,
	 * bottom 70.
	 */
	public Rect getCoordinates(int position)
	{
		Rect TT = new Rect();

		try {
			TT.left = CVAL[position].getAsFloat("XPOS").intValue();
			TT.top = CVAL[position].getAsFloat("YPOS").intValue();
			TT.bottom = (TT.top + CVAL[position].getAsFloat("HEIGHT").intValue());
			TT.right = (TT.left + CVAL[position].getAsFloat("WIDTH").intValue());
		}
		catch (Exception e)
		{
			TT.left = 0;
			TT.top = 0;
			TT.bottom = 0;
			TT.right = 0;
		}
		return TT;
	}

	public String getNombrePuesto(int position)
	{
		return CVAL[position].getAsString("Nombre");
	}

	public String getCodigoPuesto(int position)
	{
		return CVAL[position].getAsString("Codigo");
	}

	public int getImage(int position)
	{

		// Defaults to mesa01, so a null code or any unlisted code, such as MESA.10, gives mesa01.
		// The ifs are independent, but the codes all differ, so at most one matches; BARRA.02, for
		// example, yields R.raw.barra02.
		int recurso=R.raw.mesa01;

		if (CVAL[position].getAsString("Codigo_Grafico")==null)
			recurso=R.raw.mesa01;
		else
		{
			if (CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.01"))
				recurso=R.raw.barra01;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.02"))
				recurso=R.raw.barra02;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("BARRA.03"))
				recurso=R.raw.barra03;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.01"))
				recurso=R.raw.mesa01;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.02"))
				recurso=R.raw.mesa02;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.03"))
				recurso=R.raw.mesa03;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.04"))
				recurso=R.raw.mesa04;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.05"))
				recurso=R.raw.mesa05;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.06"))
				recurso=R.raw.mesa06;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.07"))
				recurso=R.raw.mesa07;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.08"))
				recurso=R.raw.mesa08;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.09"))
				recurso=R.raw.mesa09;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MESA.99"))
				recurso=R.raw.mesa99;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("COLUMNA.01"))
				recurso=R.raw.columna01;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("COLUMNA.02"))
				recurso=R.raw.columna02;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.01"))
				recurso=R.raw.planta01;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.02"))
				recurso=R.raw.planta02;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("PLANTA.03"))
				recurso=R.raw.planta03;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MOTO.01"))
				recurso=R.raw.moto01;

			if (CVAL[position].getAsString("Codigo_Grafico").equals("MOTO.02"))
				recurso=R.raw.moto02;

		}

		return recurso;
	}

	public Boolean getIsFloor(int position)
	{
		// equals is called on the column value, so a row without Codigo throws
		// NullPointerException instead of returning false.
		return (CVAL[position].getAsString("Codigo").equals("FLOOR"));
	}

	public Boolean getIsDecorator(int position)
	{
		// The same rule holds for Tipo: a missing value throws rather than giving false.
		return (CVAL[position].getAsString("Tipo").equals("DEC"));
	}




}
