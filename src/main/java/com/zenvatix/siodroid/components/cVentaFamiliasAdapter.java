/*
 * Feeds a list or grid widget with one view per product family from cPersistFamilias, loaded once
 * in the constructor. It remembers the code of the last tapped family, and getView compares each
 * row's code with it to flag the selected row. A view's content is fully rebuilt when either the
 * bound item or that flag has changed. Taps and long taps go to the OnElementSelected listener
 * with the family code. A tap also records the selection and calls notifyDataSetChanged, so every
 * visible row is bound again with the new highlight.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

import java.util.ArrayList;

public class cVentaFamiliasAdapter extends BaseAdapter
{
	public interface OnElementSelected
	{
		void onClick(Object sender, Object Codigo);
		void onLongClick(Object sender, Object Codigo);
	}

	private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();
	private Context mContext;

	private cVentaFamiliasAdapter.OnElementSelected onElementSelected;

	public cVentaFamiliasAdapter(Context context)
	{

		this.mContext = context;

		this.infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items.clear();

		for (cPersistFamilias.cFamilia CF : cPersistFamilias.getFamilias())
		{
			this.items.add(this.AddProducto(CF));
		}

	}
	/**
	 * Holds the code of the last tapped family, which getView compares with each row's code.
	 */
	private String FamiliaSeleccionada = "";

	/**
	 * Replaces the selection with a fixed marker and binds all rows again; a row stays marked only
	 * if its code equals that marker.
	 */
	public void ResetFamiliaSelected()
	{
		FamiliaSeleccionada = "*****";
		this.notifyDataSetChanged();
	}

	/**
	 * Copies the code, name and color settings; the image is always set to null.
	 */
	public cVentaFamiliasAdapterItemSimple AddProducto(cPersistFamilias.cFamilia cPF)
	{
		cVentaFamiliasAdapterItemSimple ITEM = new cVentaFamiliasAdapterItemSimple();
		ITEM.setCodigo(cPF.codigo);
		ITEM.setNombre(cPF.nombre);
		ITEM.setImagen(null);

		ITEM.setHasColor(cPF.hascolor);
		ITEM.setHasImage(cPF.hasimage);
		ITEM.setColor(cPF.color);

		return ITEM;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position).getCodigo();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Returns the index of the first family whose code matches. When none matches it returns 0,
	 * the same as for the first family.
	 */
	public int getItemPos(String codigo)
	{
		for (cVentaFamiliasAdapterItemSimple AIS : this.items)
		{
			if(pBasics.isEquals(codigo, AIS.getCodigo()))
			{
				return this.items.indexOf(AIS);
			}
		}

		return 0;
	}

	LayoutInflater infalInflater;
	View.OnClickListener OCL = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doOnClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
			// The selection is recorded after the listener runs. notifyDataSetChanged then binds
			// the rows again, so the old row loses its highlight and the new one gains it.
			FamiliaSeleccionada = ((cVentaFamiliasAdapterItem)v).getCodigo();
			notifyDataSetChanged();
		}
	};

	View.OnLongClickListener OLCL = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			doOnLongClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
			return true;	// NOT DOING THE CLICK !!!
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		cVentaFamiliasAdapterItem TAI = (cVentaFamiliasAdapterItem) convertView;

		if (TAI == null)
		{
			// When isPlus8Inch is true familias_item is inflated, and otherwise
			// familias_item_8pulgadas.
			if (pBasics.isPlus8Inch())
				TAI = (cVentaFamiliasAdapterItem)this.infalInflater.inflate(R.layout.familias_item, parent, false);
			else
				TAI = (cVentaFamiliasAdapterItem)this.infalInflater.inflate(R.layout.familias_item_8pulgadas, parent, false);
		}

		Boolean isSe = false;
		if (pBasics.isEquals(this.FamiliaSeleccionada, this.items.get(position).getCodigo()))
			isSe = true;

		TAI.setClickable(true);
		TAI.setOnClickListener(this.OCL);
		TAI.setOnLongClickListener(this.OLCL);

		// The content is reused with ConstructView(false) only when the view holds the same item
		// and its selection flag is unchanged; any other case rebuilds it fully.
		if (
				(TAI.getSimple() == this.items.get(position)) &&
				isSe == TAI.isSe)
		{
			TAI.isSe = isSe;
			TAI.setCodigo(this.items.get(position).getCodigo());
			TAI.setNombre(this.items.get(position).getNombre());
			TAI.setImagen(this.items.get(position).getImagen());
			TAI.setSimple(this.items.get(position));

			TAI.ConstructView(false);
		}
		else
		{
			TAI.isSe = isSe;
			TAI.setCodigo(this.items.get(position).getCodigo());
			TAI.setNombre(this.items.get(position).getNombre());
			TAI.setImagen(this.items.get(position).getImagen());
			TAI.setSimple(this.items.get(position));

			TAI.ConstructView(true);
		}

		return TAI;
	}

	public void setOnElementSelected(cVentaFamiliasAdapter.OnElementSelected value)
	{
		this.onElementSelected = value;
	}
	protected void doOnClick(Object sender, Object Codigo)
	{
		if (this.onElementSelected != null)
			this.onElementSelected.onClick(sender, Codigo);
	}
	protected void doOnLongClick(Object sender, Object Codigo)
	{
		if (this.onElementSelected != null)
			this.onElementSelected.onLongClick(sender, Codigo);
	}
}
