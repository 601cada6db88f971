/*
 * Grid adapter that draws one pad cell per product row of a cursor set from outside, showing the
 * name, a price looked up for the row's code in the current TARIFA, and two buttons. The plus and
 * info buttons report the row's Codigo and Nombre to the listener, re-positioning the shared
 * cursor from the position stored in each button's tag.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.database.cDBProductos;

public class cPadProductosAdapter extends BaseAdapter 
{
	/**
	 * Filled in by cPadProductosAdapterDB; null means the grid has no items.
	 */
	Cursor THECURSOR;
	public String TARIFA;
	OnProductoListener onProductoListener = null;

	public cPadProductosAdapter(Context c, String familia) {
		this.mContext = c;
	}

	public int getCount() {
		// A null cursor counts as zero rows, so the grid draws nothing while a query is pending or
		// after one failed.
		return THECURSOR == null ? 0 : THECURSOR.getCount();
	}

	public Object getItem(int position) {
		// Returns the shared cursor itself, moved to the row; its values must be read before
		// anything else moves it.
		THECURSOR.moveToPosition(position);
		return THECURSOR;
	}

	public long getItemId(int position) {
		return position;
	}

	public interface OnProductoListener 
	{
		public void onProductoAdd(String codigo, String nombre);
		public void onProductoInfo(String codigo, String nombre);

	}

	private Context mContext;

	public void setOnProductoListener(OnProductoListener onProductoListener) {
		this.onProductoListener = onProductoListener;
	}

	// Inflate a pad item view for each product referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A fresh pad_item view is inflated on every call; convertView is not used.
		View gridView = inflater.inflate(R.layout.pad_item, parent, false);

		// Any failure while filling the cell, such as a missing column, leaves it partly filled
		// but it is still returned.
		try {

			// Move the cursor to the item position / index
			THECURSOR.moveToPosition(position);

			// Set the text ArticleName
			TextView TVNombre = (TextView) gridView.findViewById(R.id.pad_item_textproducto);
			TVNombre.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
			TVNombre.setTypeface(cMain.tf_bi);

			TextView TVSubnombre = (TextView) gridView.findViewById(R.id.pad_item_textextendido);
			TVSubnombre.setText(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
			TVSubnombre.setTypeface(cMain.tf_ni);

			TextView TVTotal = (TextView) gridView.findViewById(R.id.pad_item_texttotal);
			// The price comes from the product's Codigo and the TARIFA set by
			// cPadProductosAdapterDB, formatted with cMain.nFormat.
			TVTotal.setText(cMain.nFormat.format(cDBProductos.GetProductoImporte(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")),TARIFA,null)));
			TVTotal.setTypeface(cMain.tf_bi);

			((Button) gridView.findViewById(R.id.pad_item_btplus)).setTag(position);
			((Button) gridView.findViewById(R.id.pad_item_btplus)).setTypeface(cMain.tf_bi);
			((Button) gridView.findViewById(R.id.pad_item_btplus)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cAnimations.RunAnimation_xplode(mContext, v);
					if (onProductoListener != null) {
						// The cursor may have moved since this cell was built, so it is
						// re-positioned from the tag; for example, a tap on cell 3 after rows 4 to
						// 8 were drawn still reads row 3.
						THECURSOR.moveToPosition((Integer) v.getTag());
						onProductoListener.onProductoAdd(
								THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"))
								, THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
					}
				}
			});

			((Button) gridView.findViewById(R.id.pad_item_btinfo)).setTag(position);
			((Button) gridView.findViewById(R.id.pad_item_btinfo)).setTypeface(cMain.tf_bi);
			((Button) gridView.findViewById(R.id.pad_item_btinfo)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cAnimations.RunAnimation_xplode(mContext, v);
					if (onProductoListener != null) {
						THECURSOR.moveToPosition((Integer) v.getTag());
						onProductoListener.onProductoInfo(
								THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"))
								, THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
					}
				}
			});

		} catch (Exception e) {
		}

		return gridView;
	}

}
