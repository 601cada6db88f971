/*
 * Backs a list of product families that is loaded once, at construction, from cPersistDocFamilias,
 * with each family copied into a plain item record. getView reuses or inflates a
 * cDocumentoFamiliasAdapterItem row, marks the row whose code equals the selected family, and
 * attaches click and long-click listeners to it. Both listeners pass the row's family code to an
 * optional OnElementSelected callback. A click also stores that code as the selection and calls
 * notifyDataSetChanged, so every visible row is bound again with its new highlight state.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoFamiliasAdapter extends BaseAdapter {
    private ArrayList<cDocumentoFamiliasAdapterItemSimple> items = new ArrayList<cDocumentoFamiliasAdapterItemSimple>();
    /**
     * Stays empty until the first click or ResetFamiliaSelected. getView compares it with each
     * item's code to decide which row is highlighted.
     */
    private String FamiliaSeleccionada = "";
	public interface OnElementSelected {
		public void onClick(Object sender, Object Codigo);

		public void onLongClick(Object sender, Object Codigo);
	}
	private  OnElementSelected onElementSelected;
	View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			doOnClick(v, ((cDocumentoFamiliasAdapterItem) v).getCodigo());
			// The callback runs before the selection changes, so the adapter still holds the
			// previous selection while the callback executes.
			FamiliaSeleccionada=((cDocumentoFamiliasAdapterItem) v).getCodigo();
			cDocumentoFamiliasAdapter.this.notifyDataSetChanged();
		}
	};

	View.OnLongClickListener OLCL = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			doOnLongClick(v, ((cDocumentoFamiliasAdapterItem) v).getCodigo());
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};
	
	
   private Context mContext;
   LayoutInflater infalInflater;

   public cDocumentoFamiliasAdapter(Context c) {
      mContext = c;
      infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
      items.clear();
      
      for(cPersistDocFamilias.cFamilia CF:cPersistDocFamilias.getFamilias()){
    	  items.add(AddProducto(CF));
      }

   }
   
   /**
    * Selects whatever code cPersistDocFamilias.getFirstFamilia returns and redraws the rows so the
    * highlight moves to that family.
    */
   public void ResetFamiliaSelected(){
      FamiliaSeleccionada = cPersistDocFamilias.getFirstFamilia();
      notifyDataSetChanged();
   }
   
   /**
    * The image bytes stay null here. The row view loads the picture later, from a file or from the
    * database.
    */
   public cDocumentoFamiliasAdapterItemSimple AddProducto(cPersistDocFamilias.cFamilia cPF) {
	  cDocumentoFamiliasAdapterItemSimple ITEM = new cDocumentoFamiliasAdapterItemSimple();
      
      ITEM.setCodigo(cPF.codigo);
      ITEM.setNombre(cPF.nombre);
      ITEM.setImagen(null);
      ITEM.setHasColor(cPF.hascolor);
      ITEM.setHasImage(cPF.hasimage);
      ITEM.setColor(cPF.color);
      
      return ITEM;

   }

   
   public int getCount() {
      return items.size();
   }

   
   /**
    * Returns the family code rather than the item record, so callers of getItem receive codes.
    */
   public Object getItem(int position) {
      return items.get(position).getCodigo();
   }

   
   public long getItemId(int position) {
      return position;
   }

   /**
    * Scans the list in order and returns the first matching position. A code that is not found
    * also returns 0, so a miss cannot be told apart from a match in the first row.
    */
   public int getItemPos(String codigo) {
	   for (cDocumentoFamiliasAdapterItemSimple AIS: items) {
			if(pBasics.isEquals(codigo, AIS.getCodigo())){
				return items.indexOf(AIS);
			}
		}
	   
	   return 0;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      cDocumentoFamiliasAdapterItem TAI;
      
      TAI = (cDocumentoFamiliasAdapterItem) convertView;
      
      if (TAI == null) {
    	  // The layout resource depends on the screen-size check. Both layouts must have a
    	  // cDocumentoFamiliasAdapterItem as their root, or the cast fails.
    	  if(pBasics.isPlus8Inch()){
    		  TAI = (cDocumentoFamiliasAdapterItem) infalInflater.inflate(R.layout.documento_familias_item, parent, false);
    	  }
    	  else{
    		  TAI = (cDocumentoFamiliasAdapterItem) infalInflater.inflate(R.layout.documento_familias_item_8pulgadas, parent, false);
    	  }
      }
      
     Boolean isSe = pBasics.isEquals(FamiliaSeleccionada,items.get(position).getCodigo());
      
      
 	TAI.setClickable(true);
 	TAI.setOnClickListener(OCL);
 	TAI.setOnLongClickListener(OLCL);
      
      
      // The two branches differ only in the ConstructView flag. When a recycled view already shows
      // this same item record with the same selection state, false restyles only the backgrounds
      // and text colour and skips reloading the text and image. After a click, the rows whose
      // selection did not change take this path, while the newly selected row and the previously
      // selected row take the full rebuild.
      if(TAI.getSimple() == items.get(position) && TAI.isSe == isSe){
      	 TAI.isSe =isSe;
	      TAI.setCodigo(items.get(position).getCodigo());
	      TAI.setNombre(items.get(position).getNombre());
	      TAI.setImagen(items.get(position).getImagen());
	      TAI.setSimple(items.get(position));
      	TAI.ConstructView(false);
      }
      else{
      	TAI.isSe =isSe;
	      TAI.setCodigo(items.get(position).getCodigo());
	      TAI.setNombre(items.get(position).getNombre());
	      TAI.setImagen(items.get(position).getImagen());
	      TAI.setSimple(items.get(position));
      	TAI.ConstructView(true);
      }
	   
	   
      return TAI;
   }
   
	public void setOnElementSelected(OnElementSelected value) {
		onElementSelected = value;
	}
   
	protected void doOnClick(Object sender, Object Value) {
		if (onElementSelected != null)
			onElementSelected.onClick(sender, Value);
	}

	protected void doOnLongClick(Object sender, Object Value) {
		if (onElementSelected != null)
			onElementSelected.onLongClick(sender, Value);
	}
   
}
