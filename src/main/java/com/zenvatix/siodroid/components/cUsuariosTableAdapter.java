/*
 * Shows the user rows from cDBUsuarios as a fixed grid of cells inside a LinearLayout that the
 * caller supplies, split into pages. The constructor loads and filters the rows into items and
 * puts the last user first. setDimensions must then be called once to build the grid before
 * setPage or constructPage fill it. On each page the first cell holds a previous button from page
 * two on, and the last cell holds a next button while more pages follow. The other cells get item
 * views from getView, or empty placeholders. Clicks on item views go to the OnElementSelected
 * listener with the user's code and database row.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cDBInOut;
import com.zenvatix.siodroid.database.cDBUsuarios;

import java.util.ArrayList;

public class cUsuariosTableAdapter
{
	/**
	 * Callback that receives the tapped item view, the user's code and the user's full database
	 * row.
	 */
	public interface OnElementSelected
	{
		void onClick(Object sender, Object Codigo, ContentValues USUARIO);

		void onLongClick(Object sender, Object Codigo, ContentValues USUARIO);
	}

	/**
	 * The grid size defaults to 5 by 5; setDimensions replaces both values before the grid is
	 * built.
	 */
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;
	LinearLayout TABLE_LAYOUT;
	/**
	 * Passed to each item view in getView.
	 */
	private boolean imagesVisibility = true;

	/**
	 * When true, the constructor applies the login filters, and getView shows the in-out state
	 * only if USE_MARCAJES is "A".
	 */
	private boolean mIsForLogin = true;
	private ArrayList<cUsuariosAdapterItemSimple> items = new ArrayList<cUsuariosAdapterItemSimple>();
	private Context mContext;
	private cUsuariosTableAdapter.OnElementSelected onElementSelected;

	/**
	 * Holds one cell per grid slot in row-major order, at index TABLE_COLUMNS * row + column; it
	 * stays null until contructInternalTable runs.
	 */
	LinearLayout[] cells;
	boolean isConstructed = false;
	/**
	 * Page numbers start at 1.
	 */
	int PAGINA_ACTUAL = 1;

	public cUsuariosTableAdapter(Context context, String LASTUSER, Boolean INSIDEPLANO, Boolean ISFORLOGIN)
	{
		this.mContext = context;

		this.items.clear();
		this.mIsForLogin = ISFORLOGIN;

		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayList<ContentValues> cvAL = cDBUsuarios.getUsuarios();

		for (ContentValues cv : cvAL)
		{
			// The first pass adds only rows whose Codigo matches LASTUSER. That user therefore
			// comes first and skips every filter below.
			if (pBasics.isEquals(cv.getAsString("Codigo"), LASTUSER))
			{
				this.items.add(this.AddUsuario(cv));
			}
		}

		for (ContentValues cv : cvAL)
		{
			// Rows that match LASTUSER were already added in the first pass, so they are skipped
			// here.
			if (pBasics.isEquals(cv.getAsString("Codigo"), LASTUSER))
			{
				// ONLY SHOWING BEFORE
			}
			else
			{
				// When NO_TRAINING is set, rows with TipoAcceso "T" are dropped in every mode.
				if (gsRegionData.GetConfigBoolean("NO_TRAINING") && pBasics.isEquals(cv.getAsString("TipoAcceso"), "T"))
				{
					// NO TRAINING AVAILABLE
				}
				else
				{
					// Outside INSIDEPLANO, every row left after the training check is added.
					if (INSIDEPLANO)
					{
						// Under the Belgium fiscal engine, the ADMIN row is left out; the other
						// rows follow the same login rules as the branch below.
						if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
						{
							// NO ACCESS
							if (!pBasics.isEquals(cv.getAsString("Codigo"), "ADMIN"))
							{
								if (mIsForLogin)
								{
									if (pBasics.isEquals(cv.getAsString("TipoAcceso"), "T") && cMain.TRAINING == true)
										this.items.add(this.AddUsuario(cv));
									if (pBasics.isEquals(cv.getAsString("TipoAcceso"), "N") && cMain.TRAINING == false)
										this.items.add(this.AddUsuario(cv));
								}
								else
								{
									this.items.add(this.AddUsuario(cv));
								}
							}
						}
						else
						{
							if (mIsForLogin)
							{
								// In login mode a row is added only when its TipoAcceso matches
								// the current mode: "T" while cMain.TRAINING is true, "N" while it
								// is false. Rows with any other TipoAcceso are not added.
								if (pBasics.isEquals(cv.getAsString("TipoAcceso"), "T") && cMain.TRAINING == true)
									this.items.add(this.AddUsuario(cv));
								if (pBasics.isEquals(cv.getAsString("TipoAcceso"), "N") && cMain.TRAINING == false)
									this.items.add(this.AddUsuario(cv));
							}
							else
							{
								this.items.add(this.AddUsuario(cv));
							}
						}
					}
					else
					{
						this.items.add(this.AddUsuario(cv));
					}
				}
			}
		}
	}

	public void setImagesVisibility(boolean valor)
	{
		this.imagesVisibility = valor;
	}
	/**
	 * Must run before any paging call, because constructPage indexes into cells.
	 */
	public void setDimensions(int COLS, int ROWS, LinearLayout TABLE_LAYOUT)
	{
		this.TABLE_COLUMNS = COLS;
		this.TABLE_ROWS = ROWS;
		this.TABLE_LAYOUT = TABLE_LAYOUT;

		contructInternalTable();
	}

	private void contructInternalTable()
	{
		// The grid is built only on the first call. Later calls change the size fields but leave
		// the existing cells in place.
		if (!isConstructed)
		{
			cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

			TABLE_LAYOUT.removeAllViews();
			TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);

			for (int i = 0; i < TABLE_ROWS; i++)
			{
				LinearLayout LL = new LinearLayout(mContext);
				// Each row has height 0 and weight 1, so the container height is shared evenly
				// among the rows. The weight sum of TABLE_COLUMNS, with weight 1 per cell, shares
				// the width evenly among the columns.
				LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				LL.setLayoutParams(LP);
				LL.setWeightSum(TABLE_COLUMNS);
				LL.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < TABLE_COLUMNS; j++)
				{
					cells[TABLE_COLUMNS * i + j] = new LinearLayout(mContext);
					cells[TABLE_COLUMNS * i + j].setPadding(2, 2, 2, 2);
					LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					cells[TABLE_COLUMNS * i + j].setLayoutParams(LP2);
					LL.addView(cells[TABLE_COLUMNS * i + j]);
				}

				TABLE_LAYOUT.addView(LL, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}

			isConstructed = true;
		}
	}

	/**
	 * If all items fit in one grid's capacity, there is one page with no buttons; an empty list
	 * also gives 1.
	 */
	public int getNumPages()
	{
		int NUM_MAX = TABLE_COLUMNS * TABLE_ROWS;
		if (items == null)
			return 0;
		else if (items.size() <= NUM_MAX)
			return 1;
		else
		{
			return processNumPages(NUM_MAX, items.size());
		}
	}

	/**
	 * Simulates filling pages, with COUNT_ELEMENTOS as the index reached so far. The first page
	 * adds PAGE_SIZE-1, since one cell goes to the next button, and each later page adds
	 * PAGE_SIZE-2. Example with a 5x5 grid and 30 items: i=29, COUNT goes 0→24 (1 page), then
	 * 24→47 (2 pages), and since 47 ≥ 29 the result is 2.
	 */
	private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS)
	{
		int COUNT_ELEMENTOS = 0, NUM_PAGES = 0;
		for (int i = TOTAL_ELEMENTOS - 1; COUNT_ELEMENTOS < i;)
		{
			if (COUNT_ELEMENTOS == 0)
				COUNT_ELEMENTOS += (PAGE_SIZE - 1);
			else
				COUNT_ELEMENTOS += (PAGE_SIZE - 2);
			NUM_PAGES++;
		}
		return NUM_PAGES;
	}

	/**
	 * Stores nPage as given and rebuilds the grid for it.
	 */
	public void setPage(int nPage)
	{
		PAGINA_ACTUAL = nPage;
		constructPage();
	}

	/**
	 * Moves forward only while getNumPages reports a later page.
	 */
	public void nextPage()
	{
		if (PAGINA_ACTUAL < getNumPages())
		{
			setPage(PAGINA_ACTUAL + 1);
			constructPage();
		}
	}

	public void previousPage()
	{
		if (PAGINA_ACTUAL > 1)
		{
			setPage(PAGINA_ACTUAL - 1);
			constructPage();
		}
	}

	/**
	 * Clears every cell, then refills them for PAGINA_ACTUAL. If there are no items, the cells
	 * stay empty.
	 */
	public void constructPage()
	{
		for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++)
		{
			if (cells[ii] != null)
				cells[ii].removeAllViews();
		}

		if (items != null && items.size() > 0)
		{
			for (int i = 0; i < TABLE_ROWS; i++)
			{
				for (int j = 0; j < TABLE_COLUMNS; j++)
				{
					// The top-left cell shows the previous button from page two on; on page one it
					// holds an item or an empty placeholder.
					if (i == 0 && j == 0)
					{
						if (PAGINA_ACTUAL > 1)
						{
							cells[TABLE_COLUMNS * i + j].addView(getPreviousView());
						}
						else
						{
							if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
							{
								// getView is given a null convertView, so a fresh item view is
								// inflated for each cell.
								cells[TABLE_COLUMNS * i + j].addView(this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
							}
							else
							{
								cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
							}

						}
					}
					else if (i == TABLE_ROWS - 1 && j == TABLE_COLUMNS - 1)
					{
						if (PAGINA_ACTUAL < getNumPages())
						{
							cells[TABLE_COLUMNS * i + j].addView(getNextView());
						}
						else
						{
							if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
							{
								cells[TABLE_COLUMNS * i + j].addView(this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
							}
							else
							{
								cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
							}
						}
					}
					else
					{
						if (getElementPosition(PAGINA_ACTUAL, i, j) < items.size())
						{
							cells[TABLE_COLUMNS * i + j].addView(this.getView(getElementPosition(PAGINA_ACTUAL, i, j), null, null));
						}
						else
						{
							cells[TABLE_COLUMNS * i + j].addView(getEmptyView());
						}

					}
				}
			}
		}

	}

	/**
	 * Maps a page, row and column to an index into items; on page one this is just the cell index.
	 * Example with a 5x5 grid, page 2, row 0, column 1: 24 + 0 + 1 - 1 = 24. That is the first
	 * item not shown on page one, which held items 0–23 in cells 0–23.
	 */
	public int getElementPosition(int _PAGINA, int _ROW, int _COL)
	{
		int POSITION = -1;

		if (_PAGINA == 1)
		{
			POSITION = (TABLE_COLUMNS * _ROW + _COL);
		}
		else
		{
			// The first page loses one cell to the "next" button, later pages lose two (previous and next)
			POSITION = (TABLE_COLUMNS * TABLE_ROWS - 1) + ((_PAGINA - 2) * (TABLE_COLUMNS * TABLE_ROWS - 2)) + (TABLE_COLUMNS * _ROW + _COL) - 1;
		}

		return POSITION;
	}

	/**
	 * After this, constructPage leaves every cell blank and getNumPages returns 1.
	 */
	public void Close()
	{
		items.clear();
	}

	/**
	 * Wraps a database row in an item. The Imagen bytes are decoded into a bitmap only when
	 * present, and the row itself is kept in USUARIO for the click callbacks.
	 */
	public cUsuariosAdapterItemSimple AddUsuario(ContentValues USUARIO)
	{
		cUsuariosAdapterItemSimple ITEM = new cUsuariosAdapterItemSimple();
		ITEM.setCodigo(USUARIO.getAsString("Codigo"));
		ITEM.setNombre(USUARIO.getAsString("Nombre"));
		ITEM.setImagen(USUARIO.getAsByteArray("Imagen"));
		if (USUARIO.getAsByteArray("Imagen") != null)
			ITEM.setBITMAP(pImage.GetImagefromBytesNew(USUARIO.getAsByteArray("Imagen")));

		ITEM.USUARIO = USUARIO;

		return ITEM;
	}

	public int getCount()
	{
		return items.size();
	}

	/**
	 * Returns the user's code, not the item object.
	 */
	public Object getItem(int position)
	{
		return items.get(position).getCodigo();
	}

	/**
	 * Returns the full database row of the user at this position.
	 */
	public ContentValues getItemArticulo(int position)
	{
		return items.get(position).USUARIO;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public static Boolean IsHoneycomb()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return false;
		else
			return true;
	}

	public View getEmptyView()
	{
		return new LinearLayout(mContext);
	}

	/**
	 * Builds the page button that calls previousPage when tapped.
	 */
	public View getPreviousView()
	{
		LinearLayout LL = new LinearLayout(mContext);
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);

		ImageView IV = new ImageView(mContext);
		IV.setImageResource(R.drawable.page_prev);
		LL.addView(IV);
		LL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				previousPage();
			}
		});

		// StateListDrawable uses the first state set that matches, so the empty default set goes
		// last. Pressed and focused both show the selected border.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] { android.R.attr.state_focused },mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] { }, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3));

		LL.setBackgroundDrawable(states);

		return LL;
	}

	/**
	 * Same build as getPreviousView, but with the next icon and a call to nextPage.
	 */
	public View getNextView()
	{
		LinearLayout LL = new LinearLayout(mContext);
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);

		ImageView IV = new ImageView(mContext);
		IV.setImageResource(R.drawable.page_next);
		LL.addView(IV);
		LL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nextPage();
			}
		});

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] { android.R.attr.state_focused },mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
		states.addState(new int[] { }, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3));

		LL.setBackgroundDrawable(states);

		return LL;
	}

	public boolean isFastEnough()
	{
		return true;
	}

	LayoutInflater infalInflater;
	/**
	 * Casts the clicked view to cUsuariosAdapterItem, so this listener is only attached to item
	 * views created in getView.
	 */
	View.OnClickListener OCL = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doOnClick(v, ((cUsuariosAdapterItem) v).getCodigo(), ((cUsuariosAdapterItem) v).getSimple().USUARIO);
		}
	};

	View.OnLongClickListener OLCL = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			doOnLongClick(v, ((cUsuariosAdapterItem) v).getCodigo(), ((cUsuariosAdapterItem) v).getSimple().USUARIO);
			return true; // NOT DOING THE CLICK !!!
		}
	};

	/**
	 * Binds the item at this position to an item view, inflating login_new_item when convertView
	 * is null.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		cUsuariosAdapterItem TAI = (cUsuariosAdapterItem) convertView;

		if (TAI == null)
		{
			TAI = (cUsuariosAdapterItem) this.infalInflater.inflate(R.layout.login_new_item, parent, false);
		}

		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout cell
		// accepts it; MATCH_PARENT fills the cell.
		TableLayout.LayoutParams TL = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		TAI.setLayoutParams(TL);

		// isFastEnough returns true, so the standard click and long-click listeners are attached
		// here.
		if (this.isFastEnough())
		{
			TAI.setClickable(true);
			TAI.setOnClickListener(this.OCL);
			TAI.setOnLongClickListener(this.OLCL);
		}
		else
		{
			// IMPLEMENTAMOS LOS EVENTOS PRIMERO PRESS Y LUEGO UP
			TAI.setClickable(false);
			TAI.setOnTouchListener(new View.OnTouchListener()
			{
				private static final int INVALID_POINTER_ID = -1;

				private float mLastTouchX;
				private float mLastTouchY;
				private float mPosX;
				private float mPosY;

				private int mActivePointerId = INVALID_POINTER_ID;
				private boolean isScrolling = false;
				private boolean longClickFired = false;
				private Thread interruptor;

				private float mPriX;
				private float mPriY;

				@Override
				public boolean onTouch(final View v, MotionEvent ev)
				{
					boolean RetVal = false;
					final int action = ev.getAction();

					if (ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						((cUsuariosAdapterItem) v).setPressed();

						final float x = ev.getX();
						final float y = ev.getY();

						mLastTouchX = x;
						mLastTouchY = y;

						mPriX = x;
						mPriY = y;

						mActivePointerId = ev.getPointerId(0);
						isScrolling = false;

						// Se lanza el thread que dara el evento LongClick
						interruptor = new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(1000, 0);

									if (!isInterrupted())
									{
										Log.d("THREAD", "LAUNCHED");
										longClickFired = true;
										isScrolling = false;
										// If not interrupted, fire the onLongClick

										v.post(new Runnable()
										{
											@Override
											public void run()
											{
												((cUsuariosAdapterItem) v).setUnpressed();
												OLCL.onLongClick(v);
											}
										});

									}
								}
								catch (InterruptedException e)
								{
									// After an interrupt, there is nothing to do
								}
							}
						};

						longClickFired = false;
						interruptor.start();

						RetVal = true;

					}
					else if (ev.getAction() == MotionEvent.ACTION_CANCEL)
					{
						if (interruptor != null)
							interruptor.interrupt();
						((cUsuariosAdapterItem) v).setUnpressed();

						isScrolling = false;
						RetVal = true;
					}
					else if (ev.getAction() == MotionEvent.ACTION_UP)
					{
						if (!longClickFired)
						{
							// If we haven't fired, the we click, so we have to stop the thread
							if (interruptor != null)
								interruptor.interrupt();

							v.post(new Runnable()
							{
								@Override
								public void run()
								{
									OCL.onClick(v);
									((cUsuariosAdapterItem) v).setUnpressed();
								}
							});

							isScrolling = false;
						}
						RetVal = true;
					}
					else if (ev.getAction() == MotionEvent.ACTION_MOVE)
					{
						Log.d("onTouch()", "MOVE EVENT CATCH ... " + action);

						final int pointerIndex = ev.findPointerIndex(mActivePointerId);
						final float x = ev.getX(pointerIndex);
						final float y = ev.getY(pointerIndex);

						float SENS = 25;

						if (mPriX <= x - SENS || mPriY <= y - SENS || mPriX >= x + SENS || mPriY >= y + SENS || isScrolling)
						{
							if (interruptor != null)
								interruptor.interrupt();
							if (!isScrolling)
							{
								isScrolling = true;
								((cUsuariosAdapterItem) v).setUnpressed();
							}
						}
						else
						{
							RetVal = true;
						}
					}
					else
					{
						((cUsuariosAdapterItem) v).setUnpressed();
					}

					return RetVal;
				}
			});
		}

		// ConstructView gets true when the view was bound to a different item and false when the
		// same item is bound again; the field updates are the same in both branches.
		if (TAI.getSimple() != this.items.get(position))
		{
			TAI.setCodigo(this.items.get(position).getCodigo());
			TAI.setNombre(this.items.get(position).getNombre());
			TAI.setImagen(this.items.get(position).getImagen());
			TAI.setSimple(this.items.get(position));
			TAI.setImagesVisibility(imagesVisibility);

			// The state is 1 or 2 from the user's last in-out record when not in login mode or
			// when USE_MARCAJES is "A"; otherwise it is 0.
			if (!mIsForLogin || pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A"))
			{
				TAI.setItemState(getUserInOutState(this.items.get(position).getCodigo()));
			}
			else
			{
				TAI.setItemState(0);
			}

			// This runs after the state is set, so a non-local connection always forces the state
			// to 0.
			if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
			{
				TAI.setItemState(0);
			}

			TAI.ConstructView(true);
		}
		else
		{
			TAI.setCodigo(this.items.get(position).getCodigo());
			TAI.setNombre(this.items.get(position).getNombre());
			TAI.setImagen(this.items.get(position).getImagen());
			TAI.setSimple(this.items.get(position));
			TAI.setImagesVisibility(imagesVisibility);

			if (!mIsForLogin || pBasics.isEquals(gsConfigData.GetConfig("CLNT", "USE_MARCAJES"), "A"))
			{
				TAI.setItemState(getUserInOutState(this.items.get(position).getCodigo()));
			}
			else
			{
				TAI.setItemState(0);
			}

			if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
			{
				TAI.setItemState(0);
			}

			TAI.ConstructView(false);
		}

		return TAI;
	}

	public void setOnElementSelected(cUsuariosTableAdapter.OnElementSelected value)
	{
		this.onElementSelected = value;
	}

	/**
	 * The listener is optional; with none set, clicks are ignored.
	 */
	protected void doOnClick(Object sender, Object Codigo, ContentValues USUARIO)
	{
		if (this.onElementSelected != null)
			this.onElementSelected.onClick(sender, Codigo, USUARIO);
	}

	protected void doOnLongClick(Object sender, Object Codigo, ContentValues USUARIO)
	{
		if (this.onElementSelected != null)
			this.onElementSelected.onLongClick(sender, Codigo, USUARIO);
	}

	/**
	 * Returns 2 when the last in-out record equals "O", and 1 for any other value.
	 */
	private int getUserInOutState(String USUARIO)
	{
		String userState = cDBInOut.GetLastInOut(USUARIO);

		if (pBasics.isEquals("O", userState))
			return 2;
		else
			return 1;

	}
}
