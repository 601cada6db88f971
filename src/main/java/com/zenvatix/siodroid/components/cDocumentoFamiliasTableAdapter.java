/*
 * Shows the families loaded from cPersistDocFamilias as a paged grid of cells inside a
 * LinearLayout that the caller supplies. setDimensions builds the rows × columns cells once.
 * constructPage then fills every cell for the current page, with the top-left cell holding a
 * previous-page button after the first page and the bottom-right cell holding a next-page button
 * before the last. getNumPages, getElementPosition and GetItemPage all use this same cell
 * arithmetic, so changing which cells are reserved means changing all three. Touching an item
 * notifies the registered OnElementSelected listener, stores its code as the selection and
 * rebuilds the page so the highlight follows.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoFamiliasTableAdapter {

	private Context mContext = null;
	/**
	 * Grid size; both stay 5 until setDimensions replaces them, and their product N is the number
	 * of cells per page.
	 */
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;

	/**
	 * Code of the highlighted family; getView compares each item's code against it.
	 */
	private String FamiliaSeleccionada = "";
	private boolean imagesVisibility = true;

	/**
	 * Items in the order cPersistDocFamilias returns them; an item's index is the global position
	 * used by all the paging arithmetic.
	 */
	private ArrayList<cDocumentoFamiliasAdapterItemSimple> items = new ArrayList<cDocumentoFamiliasAdapterItemSimple>();
	LinearLayout TABLE_LAYOUT;
	/**
	 * Flat row-major array holding cell (i, j) at index TABLE_COLUMNS * i + j; it stays null until
	 * contructInternalTable runs, so constructPage must not run before setDimensions.
	 */
	LinearLayout cells[];
	/**
	 * Guards contructInternalTable so the grid views are created only on its first call.
	 */
	boolean isConstructed = false;

	LayoutInflater infalInflater;

	public cDocumentoFamiliasTableAdapter(Context context) {
		this.mContext = context;
		this.items.clear();
		infalInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list from getFamilias leaves the adapter empty, and nothing is drawn until
		// setDimensions and a page build.
		if (cPersistDocFamilias.getFamilias() != null)
			for (cPersistDocFamilias.cFamilia FA : cPersistDocFamilias
					.getFamilias())
				items.add(AddFamilia(FA));
	}

	/**
	 * Does nothing when the code is unchanged, and rebuilds the grid only when the new selection
	 * lies on a different page.
	 */
	public void setFamiliaSeleccionada(String codigo) {
		if (!pBasics.isEquals(FamiliaSeleccionada, codigo)) {
			FamiliaSeleccionada = codigo;
			int NUEVA_PAG = GetItemPage(FamiliaSeleccionada);
			if (PAGINA_ACTUAL != NUEVA_PAG) {
				PAGINA_ACTUAL = NUEVA_PAG;
				constructPage();
			}
		}
	}

	/**
	 * Finds the page that shows the item with this code. Example on 5×5 with 60 items (3 pages):
	 * index 10 gives page 1, index 30 gives page 2 and index 50 gives page 3.
	 */
	private int GetItemPage(String codigo) {
		int ret = 1;
		// Stays 0 when no item has the code, which maps to page 1; if several items share the
		// code, the last match wins.
		int iPos = 0;
		for (cDocumentoFamiliasAdapterItemSimple IS : items) {
			if (pBasics.isEquals(IS.getCodigo(), codigo))
				iPos = items.indexOf(IS);
		}

		if (getNumPages() == 0)
			ret = 0;
		else if (getNumPages() == 1)
			ret = 1;
		else if (getNumPages() == 2) {
			// With two pages, page 1 holds indexes 0..N-2, so every index from N-1 on is on page
			// 2; on 5×5, index 24 is on page 2.
			final int CORTE = TABLE_ROWS * TABLE_COLUMNS - 1;
			if (iPos >= CORTE)
				ret = 2;
		} else if (iPos >= TABLE_ROWS * TABLE_COLUMNS - 1) {
			// Calc las que caen durante las normal pages
			if (iPos >= TABLE_ROWS * TABLE_COLUMNS - 1
					+ (TABLE_ROWS * TABLE_COLUMNS - 2) * (getNumPages() - 2)) {
				// Estamos en la última pagina
				ret = getNumPages();
			} else {
				// Index relative to the first item of page 2. Each middle page covers N-2 items,
				// so on 5×5 the ranges are 0..22, 23..45 and so on.
				iPos -= (TABLE_ROWS * TABLE_COLUMNS - 1);
				if (iPos >= 0) {
					ret = getNumPages() - 1;
					for (int np = 0; np < getNumPages() - 2; np++) {
						int desde = np * (TABLE_ROWS * TABLE_COLUMNS - 2);
						int hasta = (np + 1) * (TABLE_ROWS * TABLE_COLUMNS - 2)
								- 1;
						if (iPos >= desde && iPos <= hasta) {
							// np counts from 0 for page 2, so the page is np + 2.
							ret = np + 1;
							ret++;
							break;
						}
					}
				} else
					ret = 2;
			}
		}

		return ret;
	}

	public String getFamiliaSeleccionada() {
		return FamiliaSeleccionada;
	}

	/**
	 * Selects the family that cPersistDocFamilias reports as first and redraws page 1 without
	 * checking which page that family is on.
	 */
	public void ResetFamiliaSelected() {
		FamiliaSeleccionada = cPersistDocFamilias.getFirstFamilia();
		PAGINA_ACTUAL = 1;
		constructPage();
	}

	public void setImagesVisibility(boolean valor) {
		imagesVisibility = valor;
	}

	/**
	 * Reloads the items and returns to page 1 but does not call constructPage, so the caller must
	 * rebuild the page to show the new list.
	 */
	public void RefreshView() {
		this.items.clear();
		if (cPersistDocFamilias.getFamilias() != null)
			for (cPersistDocFamilias.cFamilia FA : cPersistDocFamilias
					.getFamilias())
				items.add(AddFamilia(FA));
		PAGINA_ACTUAL = 1;
		contructInternalTable();
	}

	/**
	 * Must run before any page is built because it supplies the host layout and creates the cells;
	 * TABLE_LAYOUT must be non-null on the first call.
	 */
	public void setDimensions(int COLS, int ROWS, LinearLayout TABLE_LAYOUT) {
		this.TABLE_COLUMNS = COLS;
		this.TABLE_ROWS = ROWS;
		this.TABLE_LAYOUT = TABLE_LAYOUT;
		contructInternalTable();
	}

	private void contructInternalTable() {
		if (!isConstructed) {
			cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

			// Limpiamos el LinearLayout
			TABLE_LAYOUT.removeAllViews();

			// Construimos la estructura
			TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
			// Each row gets height 0 and weight 1, so the rows share the host height equally. Each
			// cell likewise gets width 0 and weight 1 against a weight sum equal to the column
			// count.
			for (int i = 0; i < TABLE_ROWS; i++) {
				LinearLayout LL = new LinearLayout(mContext);
				LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
				LL.setLayoutParams(LP);
				LL.setWeightSum(TABLE_COLUMNS);
				LL.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < TABLE_COLUMNS; j++) {
					cells[TABLE_COLUMNS * i + j] = new LinearLayout(mContext);
					cells[TABLE_COLUMNS * i + j].setPadding(2, 2, 2, 2);
					LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
					cells[TABLE_COLUMNS * i + j].setLayoutParams(LP2);
					LL.addView(cells[TABLE_COLUMNS * i + j]);
				}

				TABLE_LAYOUT.addView(LL, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
			}

			isConstructed = true;
		}
	}

	/**
	 * A single page needs no navigation cells, so it holds up to N items; larger lists go through
	 * processNumPages.
	 */
	public int getNumPages() {
		final int NUM_MAX = TABLE_COLUMNS * TABLE_ROWS;

		int ret = 0;
		if (items != null) {
			if (items.size() <= NUM_MAX)
				ret = 1;
			else
				ret = processNumPages(NUM_MAX, items.size());
		}

		return ret;
	}

	/**
	 * Simulates filling pages: the first takes N-1 items and each later one N-2, stopping once the
	 * total reaches TOTAL_ELEMENTOS-1, because the last page also uses its bottom-right cell. With
	 * N = 25, 48 items stop at 47 after two pages, while 49 items need a third page.
	 */
	private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS) {
		int COUNT_ELEMENTOS = 0;
		int NUM_PAGES = 0;

		while (!(COUNT_ELEMENTOS >= TOTAL_ELEMENTOS - 1)) {
			if (COUNT_ELEMENTOS == 0)
				COUNT_ELEMENTOS += (PAGE_SIZE - 1);
			else
				COUNT_ELEMENTOS += (PAGE_SIZE - 2);
			NUM_PAGES++;
		}

		return NUM_PAGES;
	}

	/**
	 * 1-based current page; setPage stores any value without a range check.
	 */
	int PAGINA_ACTUAL = 1;

	public void setPage(int nPage) {
		PAGINA_ACTUAL = nPage;
		constructPage();
	}

	/**
	 * Advances only while a later page exists.
	 */
	public void nextPage() {
		if (PAGINA_ACTUAL < getNumPages()) {
			setPage(PAGINA_ACTUAL + 1);
			constructPage();
		}
	}

	/**
	 * Does nothing on page 1.
	 */
	public void previousPage() {
		if (PAGINA_ACTUAL > 1) {
			setPage(PAGINA_ACTUAL - 1);
			constructPage();
		}
	}

	public int getItemPage(String codigo) {
		for (int i = 1; i <= getNumPages(); i++) {

		}

		return 0;
	}

	/**
	 * Clears every cell first so no stale item views remain, then fills the grid row by row; with
	 * no items the grid stays blank. Any cell whose index from getElementPosition passes the end
	 * of the list gets an empty placeholder.
	 */
	public void constructPage() {

		// Limpiamos las celdas
		for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++)
			if (cells[ii] != null)
				cells[ii].removeAllViews();

		if (items != null && items.size() > 0)

			// Añadimos la vistas
			for (int i = 0; i < TABLE_ROWS; i++) {
				for (int j = 0; j < TABLE_COLUMNS; j++) {
					// Top-left cell: the previous button on any page after the first, otherwise an
					// ordinary item slot.
					if (i == 0 && j == 0) {
						if (PAGINA_ACTUAL > 1)
							// Excepción, comprobamos si NO estamos en la
							// primera página, si no estamos, colocar en la 0,0
							// el View PreviousPage
							cells[TABLE_COLUMNS * i + j]
									.addView(getPreviousView());
						else // estamos en la primera página
						if (getElementPosition(PAGINA_ACTUAL, i, j) < items
								.size())
							cells[TABLE_COLUMNS * i + j].addView(this.getView(
									getElementPosition(PAGINA_ACTUAL, i, j),
									null, null));
						else
							cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
					} else if (i == TABLE_ROWS - 1 && j == TABLE_COLUMNS - 1) {
						// Bottom-right cell: the next button unless this is the last page, where
						// it holds an item.
						if (PAGINA_ACTUAL < getNumPages())
							// Excepción, comprobamos si NO estamos en la
							// última página, si no estamos, colocar en la
							// última celda el View NextPage
							cells[TABLE_COLUMNS * i + j].addView(getNextView());
						else // estamos en la última página
						if (getElementPosition(PAGINA_ACTUAL, i, j) < items
								.size())
							cells[TABLE_COLUMNS * i + j].addView(this.getView(
									getElementPosition(PAGINA_ACTUAL, i, j),
									null, null));
						else
							cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
					} else

					if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
						cells[TABLE_COLUMNS * i + j].addView(this.getView(
								getElementPosition(PAGINA_ACTUAL, i, j), null,
								null));
					else
						cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
				}
			}
	}

	/**
	 * Maps a cell to its global item index. Later pages skip the items shown on earlier pages,
	 * then subtract 1 because cell 0 holds the previous button. On 5×5, page 3, row 0, col 1 gives
	 * 24 + 23 + 1 - 1 = 47.
	 */
	public int getElementPosition(int _PAGINA, int _ROW, int _COL) {

		if (_PAGINA == 1)
			return TABLE_COLUMNS * _ROW + _COL;
		else
		// La primera página reserva una celda (siguiente) y las demás
		// reservan dos (anterior y siguiente)
			return TABLE_COLUMNS * TABLE_ROWS
					- 1
					+ (_PAGINA - 2)
					* (TABLE_COLUMNS * TABLE_ROWS - 2)
					+ (TABLE_COLUMNS * _ROW + _COL)
					- 1;
	}

	/**
	 * Empties the list only; views already placed in the cells remain until the next
	 * constructPage.
	 */
	public void Close() {
		this.items.clear();
	}

	/**
	 * Copies the family's fields into a new item, always with a null image, and keeps the family
	 * itself so the click handlers can pass it on.
	 */
	public cDocumentoFamiliasAdapterItemSimple AddFamilia(
			cPersistDocFamilias.cFamilia FAMILIA) {
		cDocumentoFamiliasAdapterItemSimple ITEM = new cDocumentoFamiliasAdapterItemSimple();
		ITEM.setCodigo(FAMILIA.codigo);
		ITEM.setNombre(FAMILIA.nombre);
		ITEM.setImagen(null);
		ITEM.setHasImage(FAMILIA.hasimage);
		ITEM.setHasColor(FAMILIA.hascolor);
		ITEM.setColor(FAMILIA.color);
		ITEM.FAMILIA = FAMILIA;

		return ITEM;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the family code, not the item object.
	 */
	public Object getItem(int position) {
		return items.get(position).getCodigo();
	}

	public cPersistDocFamilias.cFamilia getItemFamilia(int position) {
		return items.get(position).FAMILIA;
	}

	public long getItemId(int position) {
		return position;
	}

	public static Boolean IsHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;
	}

	/**
	 * Blank filler that keeps a cell laid out once the list has run out.
	 */
	public View getEmptyView() {
		return new LinearLayout(mContext);
	}

	/**
	 * Builds the top-left navigation cell, a centred arrow that goes back a page on click. The
	 * empty state set matches every state, so it must be added after the pressed and focused
	 * states.
	 */
	public View getPreviousView() {

		LinearLayout LL = new LinearLayout(mContext);
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);

		ImageView IV = new ImageView(mContext);
		IV.setImageResource(R.drawable.page_prev);

		LL.addView(IV);

		LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousPage();
			}
		});

		StateListDrawable states = new StateListDrawable();
		states.addState(
				new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(
				new int[] { android.R.attr.state_focused },
				mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] {}, mContext.getResources().getDrawable(
				R.drawable.gridview_closedborder_3_dummy));

		LL.setBackgroundDrawable(states);

		return LL;
	}

	/**
	 * Same as getPreviousView, but for the bottom-right cell and advancing a page on click.
	 */
	public View getNextView() {

		LinearLayout LL = new LinearLayout(mContext);
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);

		ImageView IV = new ImageView(mContext);
		IV.setImageResource(R.drawable.page_next);

		LL.addView(IV);

		LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});

		StateListDrawable states = new StateListDrawable();
		states.addState(
				new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(
				new int[] { android.R.attr.state_focused },
				mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] {}, mContext.getResources().getDrawable(
				R.drawable.gridview_closedborder_3_dummy));

		LL.setBackgroundDrawable(states);

		return LL;
	}

	/**
	 * Always false, so getView always installs the touch listener instead of OCL and OLCL.
	 */
	public boolean isFastEnough() {
		return false;
	}

	/**
	 * constructPage always passes null, so a new item view is inflated each time, with the layout
	 * chosen by pBasics.isPlus8Inch.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		cDocumentoFamiliasAdapterItem TAI = (cDocumentoFamiliasAdapterItem) convertView;

		if (TAI == null) {

            if (pBasics.isPlus8Inch())
                TAI = (cDocumentoFamiliasAdapterItem)infalInflater.inflate(R.layout.documento_familias_item,parent, false);
            else
                TAI = (cDocumentoFamiliasAdapterItem)infalInflater.inflate(R.layout.documento_familias_item_8pulgadas,parent, false);
        }
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		TAI.setLayoutParams(TL);
		Boolean isSe = false;
		if (pBasics.isEquals(FamiliaSeleccionada, items.get(position)
				.getCodigo()))
			isSe = true;

		if (isFastEnough()) {
			TAI.setClickable(true);
			TAI.setOnClickListener(OCL);
			TAI.setOnLongClickListener(OLCL);
		} else {
			TAI.setClickable(false);
			TAI.setOnTouchListener(new View.OnTouchListener() {
				private static final int INVALID_POINTER_ID = -1;
				private int mActivePointerId = INVALID_POINTER_ID;
				private float mLastTouchX;
				private float mLastTouchY;
				private float mPosX;
				private float mPosY;
				private float mPriX;
				private float mPriY;
				private Thread interruptor;
				private boolean isScrolling = false;
				private boolean longClickFired = false;

				public boolean onTouch(View v, MotionEvent ev) {
					boolean ret = true;

					// DOWN shows the pressed state, while MOVE and CANCEL clear it. UP clears it
					// after 50 ms and fires OCL at once, even after the finger has moved. Other
					// actions clear it and return false, so they are not consumed.
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						((cDocumentoFamiliasAdapterItem) v).setPressed();
					} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
						((cDocumentoFamiliasAdapterItem) v).setUnpressed();
					} else if (ev.getAction() == MotionEvent.ACTION_UP) {

						v.postDelayed(new Runnable() {
							public void run() {
								((cDocumentoFamiliasAdapterItem) v)
										.setUnpressed();
							}
						}, 50);

						OCL.onClick(v);
					} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
						((cDocumentoFamiliasAdapterItem) v).setUnpressed();
					} else {
						((cDocumentoFamiliasAdapterItem) v).setUnpressed();
						ret = false;
					}

					return ret;
				}
			});
		}

		// Passes false to ConstructView only when the view already holds this same item object
		// with the same selection state; both branches set the same fields.
		if ((TAI.getSimple() == items.get(position)) && (TAI.isSe == isSe)) {
			TAI.isSe = isSe;
			TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			TAI.setSimple(items.get(position));
			TAI.ConstructView(false);
		} else {
			TAI.isSe = isSe;
			TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			TAI.setSimple(items.get(position));
			TAI.ConstructView(true);
		}

		return TAI;
	}

	public interface OnElementSelected {
		void onClick(Object sender, Object codigo,
				cPersistDocFamilias.cFamilia FAMILIA);

		void onLongClick(Object sender, Object codigo,
				cPersistDocFamilias.cFamilia FAMILIA);
	}

	private OnElementSelected onElementSelected;

	public void setOnElementSelected(OnElementSelected value) {
		onElementSelected = value;
	}

	/**
	 * Called directly by the touch listener on release; logs a timing mark and hands the view's
	 * code and family to doOnClick.
	 */
	View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			pMessage.logDiffTime("getView", "Mouse Press", true);
			doOnClick(v,
					((cDocumentoFamiliasAdapterItem) v).getCodigo(),
					((cDocumentoFamiliasAdapterItem) v).getSimple().FAMILIA);
		}
	};

	/**
	 * Consumes the long click; it is attached only when isFastEnough returns true.
	 */
	View.OnLongClickListener OLCL = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			doOnLongClick(v,
					((cDocumentoFamiliasAdapterItem) v).getCodigo(),
					((cDocumentoFamiliasAdapterItem) v).getSimple().FAMILIA);
			return true;
		}
	};

	/**
	 * The listener runs before the selection changes, so it still sees the previous
	 * FamiliaSeleccionada; the page is then rebuilt so the highlight moves. codigo must be a
	 * String.
	 */
	protected void doOnClick(Object sender, Object codigo,
			cPersistDocFamilias.cFamilia FAMILIA) {
		if (onElementSelected != null)
			onElementSelected.onClick(sender, codigo, FAMILIA);

		FamiliaSeleccionada = ((String) codigo);
		constructPage();
	}

	/**
	 * Only notifies; the selection and page stay unchanged.
	 */
	protected void doOnLongClick(Object sender, Object codigo,
			cPersistDocFamilias.cFamilia FAMILIA) {
		if (onElementSelected != null)
			onElementSelected.onLongClick(sender, codigo, FAMILIA);
	}

}
