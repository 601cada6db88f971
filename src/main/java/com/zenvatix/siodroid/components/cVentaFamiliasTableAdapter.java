/*
 * Lays out product families as a paged grid of tappable cells inside a caller-supplied
 * LinearLayout and reports taps to a listener. The constructor loads the families from
 * cPersistFamilias, setDimensions builds the fixed grid of cell containers once, and constructPage
 * then fills every cell for the current page. On pages with more than one page in total, the
 * top-left cell holds a "previous" button from page 2 on and the bottom-right cell holds a "next"
 * button before the last page, so item positions shift by one or two per page. Clicking an item
 * updates the shared FamiliaSeleccionada code and redraws the highlighted state of the visible
 * cells.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias.cFamilia;

import java.util.ArrayList;

public class cVentaFamiliasTableAdapter
{
	private Context mContext;
	LayoutInflater infalInflater;
	
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;
	LinearLayout[] cells;
	LinearLayout TABLE_LAYOUT;
	private String FamiliaSeleccionada = "";
	private boolean imagesVisibility = true;
	
	/**
	 * Built once in the constructor; Close empties it, after which constructPage leaves every cell
	 * blank.
	 */
	private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();

	public cVentaFamiliasTableAdapter(Context c) 
	{
		mContext = c;
		items.clear();

		infalInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// getFamilias is called again for the loop; when it returns null the list stays empty and
		// no page ever shows items.
		if (cPersistFamilias.getFamilias()!= null)
		{
			
			for (cFamilia FA : cPersistFamilias.getFamilias()) 
			{
				items.add(AddFamilia(FA));
			}
			
		}
	}
	
	public void ResetFamiliaSelected()
	{
		// The rebuild compares every item's code against this placeholder instead of the previous
		// selection.
		FamiliaSeleccionada = "*****";
		
		constructPage();
	}
	
	public void setImagesVisibility(boolean valor)
	{
		imagesVisibility = valor;
	}
	
	/**
	 * Must run before constructPage or any paging call, since those index into cells, which stays
	 * null until the grid is built here.
	 */
	public void setDimensions(int COLS, int ROWS, LinearLayout TABLE_LAYOUT)
	{
		TABLE_COLUMNS = COLS;
		TABLE_ROWS = ROWS;
		
		this.TABLE_LAYOUT = TABLE_LAYOUT;
		
		contructInternalTable();
	}
	
	boolean isConstructed = false;
			
	private void contructInternalTable()
	{
		// The grid is built only on the first call; later calls keep the existing cells and
		// layout.
		if (!isConstructed )
		{
			cells =  new LinearLayout[TABLE_ROWS*TABLE_COLUMNS];
			
			this.TABLE_LAYOUT.removeAllViews();
			
			this.TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
			
			for (int i=0;i<TABLE_ROWS;i++)
			{
		        //Create product category row with one cell per column
		        
				LinearLayout LL = new LinearLayout(this.mContext);
		        // Height 0 with weight 1 makes every row share the parent's height equally; the
		        // column cells below do the same across the width.
		        android.widget.LinearLayout.LayoutParams LP = new  android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, (float) 1.0); 
				LL.setLayoutParams(LP);
				LL.setWeightSum(TABLE_COLUMNS);
				LL.setOrientation(LinearLayout.HORIZONTAL);
				
		        for (int j=0;j<TABLE_COLUMNS;j++)
		        {
		        	
		        	// Cells are stored row-major, so row i, column j sits at TABLE_COLUMNS*i+j;
		        	// constructPage and getElementPosition rely on this order.
		        	cells[(TABLE_COLUMNS*i)+j] = new LinearLayout(this.mContext);
		        	cells[(TABLE_COLUMNS*i)+j].setPadding(2, 2, 2, 2);
		        	
		        	LinearLayout.LayoutParams LP1 = new  android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (float) 1.0); 
		        	cells[(TABLE_COLUMNS*i)+j].setLayoutParams(LP1);
		        	
		        	LL.addView(cells[(TABLE_COLUMNS*i)+j]);
		        }
		        
		        this.TABLE_LAYOUT.addView(LL, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		    }
			
			isConstructed = true;
		}
		
	}
	
	public int getNumPages()
	{
		int NUM_MAX = TABLE_COLUMNS*TABLE_ROWS;
		
		if (items!=null)
		{
			// When everything fits on one page no navigation cells are needed, so all
			// TABLE_COLUMNS*TABLE_ROWS cells hold items.
			if (items.size()<=NUM_MAX)			
				return 1;
			else
			{
				return processNumPages(NUM_MAX, items.size());
			}
		}
		else
			return 0;
	}
	
	private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS)
	{
		int COUNT_ELEMENTOS = 0;
		int NUM_PAGES = 0;
		
		// Counts how many items the pages cover until the last item is reached; for a 5x5 grid
		// with 30 items the count goes 0, 24, 47, giving 2 pages.
		while (COUNT_ELEMENTOS < TOTAL_ELEMENTOS-1)//PAGE BY PAGE
		{
			// First page loses one cell (next), the rest lose two (previous and next)
			if (COUNT_ELEMENTOS == 0)
				COUNT_ELEMENTOS = COUNT_ELEMENTOS + PAGE_SIZE - 1;
			else
				COUNT_ELEMENTOS = COUNT_ELEMENTOS + PAGE_SIZE - 2;
			
			NUM_PAGES++;
		}
		
		return NUM_PAGES;
	}
	
	int PAGINA_ACTUAL = 1;
	
	public void setPage(int nPage)
	{
		PAGINA_ACTUAL = nPage;
		
		constructPage();
		
	}
	

	
	public void nextPage()
	{
		if (PAGINA_ACTUAL<getNumPages())
		{
			setPage(PAGINA_ACTUAL+1);
			constructPage();
		}
	}
	
	public void previousPage()
	{
		if (PAGINA_ACTUAL>1)
		{
			setPage(PAGINA_ACTUAL-1);
			constructPage();
		}
	}
	
	public void constructPage()
	{
		//RECORREMOS LA TABLA E INSERTAMOS LOS ELEMENTOS
		
		for (int ii=0;ii<TABLE_COLUMNS*TABLE_ROWS;ii++)
		{
			// Old content is removed first so a page with fewer items does not keep views from the
			// previous page.
			if (cells[ii]!=null)
			{
				cells[ii].removeAllViews();
			}
		}
		
		if (items!=null)
		{
			if (items.size()>0)
			{
				for (int i = 0; i < TABLE_ROWS; i++)
				{
					for (int j = 0; j < TABLE_COLUMNS; j++)
					{
						// The top-left cell shows the previous button from page 2 on; on page 1 it
						// holds the first item.
						if (i==0 && j==0)
						{//WE HAVE TO WRITE PREVIOUS PAGE
							if (PAGINA_ACTUAL>1)
							{
								cells[(TABLE_COLUMNS*i)+j].addView(getPreviousView());
							}
							else
							{
								if (getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
								{
									cells[(TABLE_COLUMNS*i)+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j), null, null));
								}
								else
								{
									cells[(TABLE_COLUMNS*i)+j].addView(getEmptyView());
								}
							}
							
						}
						else
						{	
							if (i==TABLE_ROWS-1 && j==TABLE_COLUMNS-1)
							{//WE HAVE TO WRITE NEXT PAGE

								// The bottom-right cell shows the next button on every page before
								// the last; on the last page it holds an item or an empty
								// placeholder.
								if (PAGINA_ACTUAL < getNumPages())
								{
									cells[(TABLE_COLUMNS*i)+j].addView(getNextView());
	
								}
								else
								{
									if (getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
									{
										cells[(TABLE_COLUMNS*i)+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j), null, null));
									}
									else
									{
										cells[(TABLE_COLUMNS*i)+j].addView(getEmptyView());
									}
								}
								
							}
							else
							{//FREE POSITION, WRITE INTERNAL ELEMENT
								// Positions past the end of the list get an empty LinearLayout so
								// the cell keeps its share of the grid.
								if (getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
								{
									cells[(TABLE_COLUMNS*i)+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j), null, null));
								}
								else
								{
									cells[(TABLE_COLUMNS*i)+j].addView(getEmptyView());
								}
								
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps a page and cell to an index in items: page 1 is plain row-major, and each later page
	 * starts after the N-1 items of page 1 and N-2 items of every page in between, minus one for
	 * the previous button. For a 5x5 grid, page 3, cell (0,1) gives 24+23+1-1 = 47.
	 */
	public int getElementPosition(int _PAGINA, int _ROW, int _COL)
	{
		
		if (_PAGINA == 1)
		{
			return TABLE_COLUMNS*_ROW+_COL;
		}
		else
		{
			return (((TABLE_COLUMNS*TABLE_ROWS)-1)+((_PAGINA-2)*((TABLE_COLUMNS*TABLE_ROWS)-2)))+(((TABLE_COLUMNS*_ROW)+_COL))-1;
		}
		
	}
	
	public void Close()
	{
		items.clear();
	}

	/**
	 * Copies the family's fields into a list entry and keeps the family itself, so click handlers
	 * can pass it back; the image starts as null.
	 */
	public cVentaFamiliasAdapterItemSimple AddFamilia(final cFamilia FAMILIA)
	{
		cVentaFamiliasAdapterItemSimple ITEM = new cVentaFamiliasAdapterItemSimple();

		ITEM.setCodigo(FAMILIA.codigo);
		ITEM.setNombre(FAMILIA.nombre);
		ITEM.setImagen(null);
		ITEM.setHasImage(FAMILIA.hasimage);
		ITEM.setHasColor(FAMILIA.hascolor);
		ITEM.setColor(FAMILIA.color);

        ITEM.FAMILIA =FAMILIA;
		
		return(ITEM);
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the family code rather than the entry, while getItemId returns just the position.
	 */
	public Object getItem(int position) {
		return items.get(position).getCodigo();
	}
    public cFamilia getItemFamilia(int position) { return items.get(position).FAMILIA; }

	public long getItemId(int position) {
		return position;
	}
	
	public static Boolean IsHoneycomb()
	{
	    // True on API level 11 and later.
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
	    {
	    	return false;
	    }
	    else
	    {
	    	return true;
	    }
	}
	
	
	
	public View getEmptyView()
	{
		return new LinearLayout(cVentaFamiliasTableAdapter.this.mContext);
	}
	
	
	public View getPreviousView()
	{
		LinearLayout LL = new LinearLayout(cVentaFamiliasTableAdapter.this.mContext);
		
		TableLayout.LayoutParams TL =  new  android.widget.TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);   
		
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);
		
		ImageView IV = new ImageView(cVentaFamiliasTableAdapter.this.mContext);
		
		IV.setImageResource(R.drawable.page_prev);
		LL.addView(IV);
		
		LL.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				previousPage();
			}
		});


		// StateListDrawable uses the first state set that matches, so the empty set, which matches
		// every state, has to be added last or the pressed and focused backgrounds would never
		// show.
		StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_pressed}, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	    states.addState(new int[] {android.R.attr.state_focused}, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	    states.addState(new int[] { }, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
	    LL.setBackgroundDrawable(states);

		return LL;
	}
	
	

	
	public View getNextView()
	{
		LinearLayout LL = new LinearLayout(cVentaFamiliasTableAdapter.this.mContext);
		
		TableLayout.LayoutParams TL =  new  android.widget.TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);   
	
		LL.setLayoutParams(TL);
		LL.setGravity(Gravity.CENTER);
		
		ImageView IV = new ImageView(cVentaFamiliasTableAdapter.this.mContext);
		
		IV.setImageResource(R.drawable.page_next);
		LL.addView(IV);
		
		LL.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				nextPage();
			}
		});
		
		StateListDrawable states = new StateListDrawable();
	    states.addState(new int[] {android.R.attr.state_pressed}, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	    states.addState(new int[] {android.R.attr.state_focused}, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	    states.addState(new int[] { }, 
	    mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
	    LL.setBackgroundDrawable(states);
		
		
		return LL;
	}
	
	public boolean isFastEnough()
	{
		return true;
	}

	/**
	 * constructPage always passes null for convertView and parent, so a new item view is inflated
	 * on each call, its layout chosen by pBasics.isPlus8Inch().
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		cVentaFamiliasAdapterItem TAI = (cVentaFamiliasAdapterItem)convertView ;  

		if (TAI == null)
		{
        	if (pBasics.isPlus8Inch())
        	{
	            TAI = (cVentaFamiliasAdapterItem)infalInflater.inflate(R.layout.familias_item, parent,false);  
	            
        	}
        	else
        	{
	            TAI = (cVentaFamiliasAdapterItem)infalInflater.inflate(R.layout.familias_item_8pulgadas, parent,false);  	 
        	}
		}

		
		Boolean isSe = false;
		// An item is drawn as selected when its code equals FamiliaSeleccionada; isSe carries that
		// state to the item view.
		if (pBasics.isEquals(FamiliaSeleccionada,items.get(position).getCodigo()))
		{
			  TableLayout.LayoutParams TL =  new  android.widget.TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			  if (pBasics.isPlus8Inch())
			  {
			  }
		       TAI.setLayoutParams(TL);
		       
		       isSe = true;
		}
		else
		{
			 TableLayout.LayoutParams TL =  new  android.widget.TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			 if (pBasics.isPlus8Inch())
			 {
			 }
		     TAI.setLayoutParams(TL);
		}
		
		//GESTIONAMOS CUALES SON CLICKABLES ¡¡!!
		
		if (isFastEnough())
		{
			TAI.setClickable(true);
			TAI.setOnClickListener(OCL);
			TAI.setOnLongClickListener(OLCL);
		}
		else
		{
			TAI.setClickable(false);
			
			TAI.setOnTouchListener(new View.OnTouchListener()
			{
				 private float mLastTouchX;
				 private float mLastTouchY;
				 private float mPosX;
			     private float mPosY;
			     private float mPriX;
			     private float mPriY;

			     private int mActivePointerId = INVALID_POINTER_ID;
			     
			     private static final int INVALID_POINTER_ID = -1;
			     
			     private boolean isScrolling=false;

			     private boolean longClickFired = false;
			     
			     Thread interruptor;

				@Override
				public boolean onTouch(final View v, MotionEvent ev) {

					final int action = ev.getAction();

					if (action == MotionEvent.ACTION_DOWN) 
					{ 
						((cVentaFamiliasAdapterItem)v).setPressed();
						OCL.onClick(v);

					} 
					else if (action == MotionEvent.ACTION_CANCEL) 
					{
						((cVentaFamiliasAdapterItem)v).setUnpressed();


					}
					else if (action == MotionEvent.ACTION_UP) 
					{
						// Wait a little before changing back, so the press is visible to the user
						v.postDelayed(new Runnable()
						{
							public void run()
							{
								((cVentaFamiliasAdapterItem)v).setUnpressed();
							}
						}, 50);

					}
					else if (action == MotionEvent.ACTION_MOVE)
					{
						 ((cVentaFamiliasAdapterItem)v).setUnpressed();

					}
					else
					{

						((cVentaFamiliasAdapterItem)v).setUnpressed();
						return false;
					}

					return true;
					
				}});

		}
				
		// ConstructView gets false only when the view already shows this same entry with the same
		// selection state; any change asks for a full rebuild with true.
		if (TAI.getSimple()==items.get(position) && TAI.isSe == isSe)
		{
			TAI.isSe = isSe;
			
			TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			
			TAI.setSimple(items.get(position));
			
			TAI.ConstructView(false);
		}
		else
		{
			TAI.isSe = isSe;
			TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			TAI.setSimple(items.get(position));
			TAI.ConstructView(true);
		}
		
		
		return(TAI);
	}
	
    /**
     * The listener is told first, then the clicked code becomes the stored selection, so a page
     * rebuilt later highlights the same family.
     */
    protected void doOnClick(Object sender, Object codigo, cFamilia FAMILIA)
    {
		if (onElementSelected!= null)
			onElementSelected.onClick(sender, codigo, FAMILIA);

		// codigo comes from the item view's getCodigo and is cast to String for the comparison in
		// getView.
		FamiliaSeleccionada = (String)codigo;
		
		//Actualizamos el estado de las viejas
		
		for (LinearLayout LL : cells)
		{
			// Only cells whose first child is an item view are checked; navigation and empty cells
			// are skipped, so at most the previously marked item is redrawn before the sender is
			// marked.
			if (LL.getChildAt(0) instanceof cVentaFamiliasAdapterItem)
			{
				if (((cVentaFamiliasAdapterItem)LL.getChildAt(0)).isSe)
				{
					//SI LA ANTERIOR ESTABA MARCADA LA DESMARCAMOS
					((cVentaFamiliasAdapterItem)LL.getChildAt(0)).isSe = false;
					((cVentaFamiliasAdapterItem)LL.getChildAt(0)).ConstructView(true);
				}
			}
		}

		((cVentaFamiliasAdapterItem)sender).isSe = true;
		((cVentaFamiliasAdapterItem)sender).ConstructView(true);

		
	}
    

    /**
     * Long clicks only notify the listener and leave the stored selection and highlight unchanged.
     */
    protected void doOnLongClick(Object sender, Object codigo, cFamilia FAMILIA)
    {
		if (onElementSelected!= null)
			onElementSelected.onLongClick(sender, codigo, FAMILIA);

	}
 
    
    //CLICK-LONGCLICK
    
    OnClickListener OCL = new OnClickListener ()
    {

		@Override
		public void onClick(View v) 
		{
			pMessage.logDiffTime("getView", "Mouse Press", true);
			
			// The view's entry supplies the family object, so the listener gets the code and the
			// family without searching items.
			doOnClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo(), ((cVentaFamiliasAdapterItem)v).getSimple().FAMILIA);
			
		}	  
    }; 
    
    OnLongClickListener OLCL =new OnLongClickListener ()
    {


		@Override
		public boolean onLongClick(View v) 
		{
		    doOnLongClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo(), ((cVentaFamiliasAdapterItem)v).getSimple().FAMILIA);
		    // Returning true consumes the long press, so no regular click follows it.
		    return true;
			
		}	  
    }; 
    
    
    
    /**
     * Optional; both doOnClick and doOnLongClick skip the callback while it is null.
     */
    private OnElementSelected onElementSelected;
    
    public void setOnElementSelected(OnElementSelected value)
    {
    	onElementSelected =  value;
    }
    
    
    public interface OnElementSelected 
    {
    	public void onClick(Object sender, Object codigo, cFamilia FAMILIA);
    	public void onLongClick(Object sender, Object codigo, cFamilia FAMILIA);
    }
}
