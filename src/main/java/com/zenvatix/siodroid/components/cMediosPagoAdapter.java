/*
 * Supplies the cells of the payment-method grid and decides, by position, whether each one is the
 * currency selector, a payment method or the Devoluiva action. The layout depends on isMultiDivisa
 * and isDevoluiva: with several currencies, position 0 is the selector and payment methods are
 * shifted by one, and when Devoluiva is active its cell is always last. getCount, getItem,
 * getItemIsAction, getItemIsDivisa and getView all repeat this same mapping, so they must change
 * together. getView also greys out payment methods that cannot be used in the current currency or,
 * for tips, when tips are hidden. The public fields are set by cMediosPago, which then calls
 * notifyDataSetChanged.
 */
package com.zenvatix.siodroid.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterDevoluiva;

public class cMediosPagoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The current currency row, read by the keys "Nombre" (cell text), "Codigo" (compared with the
	 * client's base currency) and "Imagen" (image bytes).
	 */
	public ContentValues mDivisaActual;
	/**
	 * When true, isMultiDivisa and isDevoluiva both return false, so only the payment methods from
	 * cPersistMedios are shown, starting at position 0.
	 */
	public boolean mSimple = false;
	public boolean mShowPropinas = true;

	/**
	 * A null value means the database has not been queried yet; after the first query the result,
	 * or false after an exception, is reused for the rest of the adapter's life.
	 */
	private Boolean iMD = null;
	/**
	 * Counts the rows of tm_Divisas with Estado 'A' and reports multi-currency only when more than
	 * one is active. In simple mode it returns false without querying and without touching the
	 * cache.
	 */
	private boolean isMultiDivisa() {
		if (!mSimple)
			if (iMD == null) {
				try {
					gsGenericDataSource gds = new gsGenericDataSource(null);
					gds.setConnectionId("main");
					gds.setQuery("SELECT * FROM tm_Divisas where Estado = 'A'");
					gds.setIsReadOnly(true);
					gds.ActivateDataConnection();
					if (gds.GetCursor().getCount() > 1)
						iMD = true;
					else
						iMD = false;
					gds.CloseDataConnection();
					gds.Destroy();
				} catch (Exception e) {
					iMD = false;
				}
				return iMD;
			} else {
				return iMD;
			}
		else
			return false;
	}

	/**
	 * Unlike the currency check, this is evaluated anew on every call, so the Devoluiva cell can
	 * appear or vanish between redraws.
	 */
	private boolean isDevoluiva() {
		if (mSimple) {
			return false;
		} else {
			return cExporterDevoluiva.isActive();
		}
	}

	public cMediosPagoAdapter(Context c) {
		this.mContext = c;
	}

	/**
	 * Gives the number of payment methods plus one cell per extra: for example, 4 methods with
	 * several currencies and Devoluiva active gives 6 cells, with position 0 as the selector,
	 * positions 1 to 4 as methods 0 to 3, and position 5 as Devoluiva.
	 */
	@Override
	public int getCount() {

		// A mayores de los activos, y las divisas
		// tendremos la opcion, en caso de que las haya, o el selector en caso
		// contrario

		int cc = cPersistMedios.getLength();

		if (isDevoluiva())
			cc = cc + 1;

		if (isMultiDivisa())
			cc = cc + 1;

		return cc;
	}

	// Esta funcion nos dice si la opcion seleccionada es una accion (devoluiva)
	public boolean getItemIsAction(int position) {
		// Only the last cell can be an action, and only when Devoluiva is active; with several
		// currencies, position 0 is excluded because it is the selector.
		if (isMultiDivisa()) {
			if (position == 0) {
				return false;
			} else if (position == (this.getCount() - 1)) {
				if (isDevoluiva())
					return true;
				else
					return false;
			} else {
				return false;
			}
		} else {
			return isDevoluiva() && position == (this.getCount() - 1);
		}

	}

	// Esta es para el selector de divisa
	public boolean getItemIsDivisa(int position) {
		// True only for position 0, and only when several currencies are active; every other case
		// returns false.
		if (isMultiDivisa()) {
			if (position == 0) {
				return true;
			} else if (position == (this.getCount() - 1)) {
				if (isDevoluiva())
					return false;
				else
					return false;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Returns "DIVISA", "DEVOLUIVA" or a payment method's codigo; cMediosPago casts the result to
	 * String and hands the codigo to its listener.
	 */
	@Override
	public Object getItem(int position) {
		if (isMultiDivisa()) {
			if (position == 0) {
				return "DIVISA";
			} else if (position == (this.getCount() - 1)) {
				if (isDevoluiva())
					return "DEVOLUIVA";
				else
					return cPersistMedios.getMediosPago()
							.get(position - 1).codigo;
			} else {
				return cPersistMedios.getMediosPago().get(position - 1).codigo;
			}
		} else {
			if (isDevoluiva() && position == (this.getCount() - 1))
				return "DEVOLUIVA";
			return cPersistMedios.getMediosPago().get(position).codigo;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * True from API level 11 (Honeycomb) upwards.
	 */
	public static Boolean IsHoneycomb() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	@SuppressLint({"NewApi", "InlinedApi"})
	public View getView(int position, View convertView, ViewGroup parent) {
		View retorno;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call and convertView is never reused, so each cell
		// starts from the layout's defaults.
		retorno = inflater.inflate(R.layout.mediospago_item, parent, false);

		// Activa o no la tabla de imagenes
		boolean SHOWPRODUCTIMAGES;
		// Any configuration value other than "N" turns images on. With images, the text is cut to
		// one ellipsized line; both screen-size branches do the same thing. Without images, the
		// text may take up to three lines.
		if (pBasics.isEquals(
				gsConfigData.GetConfig("CAJA", "SHOWPRODUCTIMAGES"), "N"))
			SHOWPRODUCTIMAGES = false;
		else
			SHOWPRODUCTIMAGES = true;

		if (SHOWPRODUCTIMAGES)
			if (pBasics.screenInches >= 5.0) {
				((TextView) retorno.findViewById(R.id.productos_item_textmain))
						.setSingleLine(true);
				((TextView) retorno.findViewById(R.id.productos_item_textmain))
						.setEllipsize(TextUtils.TruncateAt.END);
				((TextView) retorno.findViewById(R.id.productos_item_textmain))
						.setMaxLines(1);
			} else {
				((TextView) retorno.findViewById(R.id.productos_item_textmain)).setSingleLine(true);
				((TextView) retorno.findViewById(R.id.productos_item_textmain)).setEllipsize(TextUtils.TruncateAt.END);
				((TextView) retorno.findViewById(R.id.productos_item_textmain)).setMaxLines(1);
			}
		else {
			((TextView) retorno.findViewById(R.id.productos_item_textmain))
					.setSingleLine(false);
			((TextView) retorno.findViewById(R.id.productos_item_textmain))
					.setEllipsize(TextUtils.TruncateAt.END);
			((TextView) retorno.findViewById(R.id.productos_item_textmain))
					.setMaxLines(3);
		}

		// The text follows the same position mapping as getItem but shows the nombre. The selector
		// cell shows the current currency's name, or "DIVISA" while no currency has been set.
		if (isMultiDivisa()) {
			if (position == 0) {
				if (mDivisaActual == null)
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setText("DIVISA");
				else
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setText(mDivisaActual.getAsString("Nombre"));
			} else if (isDevoluiva()) {
				if (position == this.getCount() - 1)
					((TextView) retorno.findViewById(R.id.productos_item_textmain)).setText("DEVOLUIVA");
				else
					((TextView) retorno.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position - 1).nombre);
			} else {
				((TextView) retorno.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position - 1).nombre);
			}
		} else {
			if (isDevoluiva())
				if (position == this.getCount() - 1)
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setText("DEVOLUIVA");
				else
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setText(cPersistMedios.getMediosPago().get(position).nombre);
			else
				((TextView) retorno.findViewById(R.id.productos_item_textmain))
				.setText(cPersistMedios.getMediosPago().get(position).nombre);
		}

		Drawable DD;
		ImageView i = ((ImageView) retorno
				.findViewById(R.id.productos_item_image));
		if (!SHOWPRODUCTIMAGES) {
			((TextView) retorno.findViewById(R.id.productos_item_textmain)).setGravity(android.view.Gravity.CENTER);
			i.setVisibility(View.GONE);
		} else {

			// The drawable comes from the currency's "Imagen" bytes, the Devoluiva menu icon, or
			// the payment method's own image. Any exception here is swallowed, leaving the image
			// view as the layout defines it.
			try {
				byte[] TTT;

				if (isMultiDivisa()) {
					if (position == 0) {
						if (mDivisaActual == null) {
							DD = null;
						} else {
							DD = null;
							TTT = mDivisaActual.getAsByteArray("Imagen");
							if (TTT != null)
								DD = pImage.GetImagefromBytes(TTT, cCore.context);
						}
					} else if (isDevoluiva()) {
						if (position == this.getCount() - 1)
                            DD = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
						else
							DD = cPersistMedios.getMediosPago().get(position - 1).imagen;
					} else {
						DD = cPersistMedios.getMediosPago().get(position - 1).imagen;
					}
				} else {
					if (isDevoluiva())
						if (position == this.getCount() - 1)
							DD = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
						else
							DD = cPersistMedios.getMediosPago().get(position).imagen;
					else
						DD = cPersistMedios.getMediosPago().get(position).imagen;
				}

				// A missing image hides the image view and gives the text three centered lines
				// instead, so the cell is not left with an empty picture.
				if (DD != null) {
					i.setImageDrawable(DD);
					i.setVisibility(View.VISIBLE);
				} else {
					// Sin imagen, pondremos tres lineas en la descripcion
					i.setImageDrawable(DD);
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setSingleLine(false);
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setEllipsize(TextUtils.TruncateAt.END);
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setMaxLines(3);
					((TextView) retorno
							.findViewById(R.id.productos_item_textmain))
							.setGravity(android.view.Gravity.CENTER);
					i.setVisibility(View.GONE);
				}

			} catch (Exception E) {
			}
		}

		// The selector cell and the Devoluiva cell are never greyed. When the current currency's
		// Codigo equals the CLNT/DIVISA configuration, every method is enabled except tip methods
		// (tipo "P"), which follow mShowPropinas. In any other currency, only methods of tipo "C"
		// are enabled.
		if (isMultiDivisa()) {
			if (position > 0) {
				if (isDevoluiva()) {
					if (position != this.getCount() - 1) {

						if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"), gsConfigData.GetConfig("CLNT", "DIVISA")))
							if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position - 1).tipo))
								if (mShowPropinas)
									setState(retorno, true);
								else
									setState(retorno, false);
							else
								setState(retorno, true);
						else if (pBasics.isEquals("C", cPersistMedios.getMediosPago().get(position - 1).tipo))
							setState(retorno, true);
						else
							setState(retorno, false);
					}
				} else {
					if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"),
							gsConfigData.GetConfig("CLNT", "DIVISA")))
						if (pBasics.isEquals("P", cPersistMedios.getMediosPago()
								.get(position - 1).tipo))
							if (mShowPropinas)
								setState(retorno, true);
							else
								setState(retorno, false);
						else
							setState(retorno, true);
					else if (pBasics.isEquals("C", cPersistMedios
							.getMediosPago().get(position - 1).tipo))
						setState(retorno, true);
					else
						setState(retorno, false);
				}
			}
		} else {
			// With a single currency there is no currency rule; only tip methods (tipo "P") depend
			// on mShowPropinas, and every other method is enabled.
			if (isDevoluiva()) {
				if (position != this.getCount() - 1) {
					if (pBasics.isEquals("P", cPersistMedios.getMediosPago()
							.get(position).tipo)) {

						if (mShowPropinas)
							setState(retorno, true);
						else
							setState(retorno, false);
					} else {
						setState(retorno, true);
					}
				}
			} else {
				if (pBasics.isEquals("P", cPersistMedios.getMediosPago()
						.get(position).tipo)) {
					if (mShowPropinas)
						setState(retorno, true);
					else
						setState(retorno, false);
				} else {
					setState(retorno, true);
				}
			}
		}
		return retorno;

	}

	@SuppressLint("NewApi")
	private void setState(View VISTA, boolean ENABLED) {
		// Disabled cells are drawn at 0.3 opacity, either through setAlpha or, on the other
		// branch, through an animation.
		if (pBasics.isPlus30()) {
			if (ENABLED)
				VISTA.setAlpha((float) 1.0);
			else
				VISTA.setAlpha((float) 0.3);
		} else {
			if (ENABLED) {

				// A zero-length animation with fillAfter keeps its end opacity after finishing, so
				// the view stays at that alpha.
				AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the
				// animation ends
				VISTA.startAnimation(alpha);
			} else {

				AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the
				// animation ends
				VISTA.startAnimation(alpha);
			}
		}

		if (ENABLED) {
			VISTA.setEnabled(true);
			VISTA.setClickable(false);
		} else {
			VISTA.setEnabled(false);
			VISTA.setClickable(true);
		}

	}
}
