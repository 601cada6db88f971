/*
 * Shows the articles of one product family as a paged grid of tappable cells built from nested
 * LinearLayouts. The constructor loads the family's articles into items, setDimensions builds the
 * empty rows-by-columns grid inside a given layout, and setPage, nextPage or previousPage then
 * fill the cells through constructPage. On later pages the first cell holds a previous arrow, and
 * on any page but the last the final cell holds a next arrow; getElementPosition maps every other
 * cell to an index in items. Taps on an article reach the registered OnElementSelected through
 * doOnClick and doOnLongClick.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

import java.util.ArrayList;

public class cDocumentoProductosTableAdapter {
	
	/**
	 * Grid size used by getNumPages, getElementPosition and constructPage; setDimensions replaces
	 * these defaults, and it must run before any page is built because cells is only created
	 * there.
	 */
	int TABLE_ROWS = 5;
	int TABLE_COLUMNS = 5;
	/**
	 * Passed to each item view in getView; changing it only affects views built afterwards, since
	 * the setter does not rebuild the page.
	 */
	private boolean imagesVisibility = true;
	private Context mContext;
	LinearLayout TABLE_LAYOUT;
	/**
	 * Cell containers in row-major order: the cell at row i, column j sits at index
	 * TABLE_COLUMNS*i+j, the same index constructPage uses.
	 */
	LinearLayout[] cells;
	/**
	 * One entry per article, in the order the family returned them; positions from
	 * getElementPosition index into this list.
	 */
	private ArrayList<cDocumentoProductosAdapterItemSimple> items =  new ArrayList<cDocumentoProductosAdapterItemSimple>();
	LayoutInflater infalInflater ;

	public void setImagesVisibility(boolean valor) { 
		imagesVisibility = valor;
	}

    /**
     * Lets contructInternalTable skip rebuilding; setDimensions clears it so each call produces a
     * fresh grid.
     */
    boolean isConstructed = false;
    /**
     * One-based number of the page shown.
     */
    int PAGINA_ACTUAL = 1;

    /**
     * Click listener para un click nomral... al final dispara el evento detectado en el fragment
     */
	View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            pMessage.logDiffTime("getView", "Mouse Press", true);
            // Casts the tapped view back to the item view built by getView to pass its code and
            // bound article on; doOnClick forwards them only if a listener is set.
            cDocumentoProductosTableAdapter.this.doOnClick(v,((cDocumentoProductosAdapterItem)v).getCodigo(),((cDocumentoProductosAdapterItem)v).getSimple().ARTICULO);
		}

	};

    /**
     * Click listener para un click largo... al final dispara el evento detectado en el fragment
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            cDocumentoProductosTableAdapter.this.doOnLongClick(v,((cDocumentoProductosAdapterItem)v).getCodigo(),((cDocumentoProductosAdapterItem)v).getSimple().ARTICULO);
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for the same touch.
            return true;
        }

    };

    /**
     * Constructor
     * @param context Contexto del adaptador
     * @param FAMILIA Familia en la que se añaden los productos
     */
    public cDocumentoProductosTableAdapter(Context context,String FAMILIA)
	{
		// Del constructor solo se obtiene el context y los elementos del adaptador
		this.mContext = context;
		this.items.clear();
		
		// Kept for getView, which inflates each article cell from this inflater.
		infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When the family has no article list nothing is added, so items stays empty, getNumPages
		// returns 1 and constructPage leaves every cell blank.
		if(cPersistDocFamilias.getArticulos(FAMILIA)!=null) {
			for(cPersistDocArticulos.cArticulo AR : cPersistDocFamilias.getArticulos(FAMILIA).getArticulos())
				this.items.add(AddProducto(AR));
		}
	}

    /**
     * Asigna las dimensiones de la matriz y la genera
     * @param COLS Número de columnas de la matriz
     * @param ROWS Número de filas de la matriz
     * @param TABLE_LAYOUT Linear layout a la que añadir la matriz
     */
    public void setDimensions(int COLS,int ROWS,LinearLayout TABLE_LAYOUT)
    {
        this.TABLE_COLUMNS = COLS;
        this.TABLE_ROWS = ROWS;
        this.TABLE_LAYOUT = TABLE_LAYOUT;
        // Clearing the flag before the build forces a new grid even if one exists, so the cell
        // array always matches the new size and layout.
        this.isConstructed = false;
        contructInternalTable();
    }

    /**
     * Genera la matriz vacia
     */
    private void contructInternalTable() {
        // The grid is built once per setDimensions call, which clears isConstructed so the cells
        // always match TABLE_ROWS/TABLE_COLUMNS and the current layout.
        if(!isConstructed) {
            cells = new LinearLayout[TABLE_ROWS*TABLE_COLUMNS];
            // Discards the previous grid and any page shown in it; constructPage must be called
            // again to show items.
            TABLE_LAYOUT.removeAllViews();
            TABLE_LAYOUT.setOrientation(LinearLayout.VERTICAL);
            for(int i=0;i<TABLE_ROWS;i++){
                LinearLayout LL = new LinearLayout(mContext);

                // Height 0 with weight 1 makes every row share the layout's height equally.
                LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 0,
                        1.0f);
                LL.setLayoutParams(LP);

                // The weight sum equals the column count and each cell has weight 1, so columns
                // get equal widths.
                LL.setWeightSum(TABLE_COLUMNS);
                LL.setOrientation(LinearLayout.HORIZONTAL);
                for(int j=0;j<TABLE_COLUMNS;j++){
                    cells[TABLE_COLUMNS*i+j] = new LinearLayout(mContext);
                    cells[TABLE_COLUMNS*i+j].setPadding(2, 2, 2, 2);;

                    LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(
                            0, TableLayout.LayoutParams.MATCH_PARENT,
                            1.0f);
                    cells[TABLE_COLUMNS*i+j].setLayoutParams(LP1);
                    LL.addView(cells[TABLE_COLUMNS*i+j]);
                }
                TABLE_LAYOUT.addView(LL, new LinearLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 0,
                        1.0f));
            }

            isConstructed = true;
        }
    }

    /**
     * Obtiene el número de páginas que se crean en función de la cantidad de elementos y el tamaño de la matriz
     * @return Número de páginas
     */
    public int getNumPages()
    {
        // Capacity of a full grid, arrow cells included.
        int NUM_MAX = TABLE_COLUMNS*TABLE_ROWS;

        if(items == null)
        {
            return 0;
        }
        else
        {
            // Everything fits on one page with no arrows, which also covers an empty list.
            if(items.size()<=NUM_MAX) return 1;

            return processNumPages(NUM_MAX,items.size());
        }
    }

    /**
     * Se encarga de procesar el número de páginas que se crean dado el número de elementos y el tamaño de matriz
     * @param PAGE_SIZE Tamaño de página (matriz)
     * @param TOTAL_ELEMENTOS Número total de elementos
     * @return Número de páginas
     */
    private int processNumPages(int PAGE_SIZE,int TOTAL_ELEMENTOS)
    {
        // inicializamos el contador de elementos y de páginas
        int COUNT_ELEMENTOS = 0;
        // Looping while the count is below TOTAL_ELEMENTOS-1 rather than TOTAL_ELEMENTOS lets the
        // last page use its final cell for an item instead of a next arrow, so one more item fits
        // there.
        int NUM_PAGES = 0;

        // Bucle que recorre hasta que no queda más de una página por procesar
        while(COUNT_ELEMENTOS<TOTAL_ELEMENTOS-1)
        {
            // La primera página reserva una celda para la flecha de página siguiente;
            // las demás reservan dos (página anterior y página siguiente)
            if(COUNT_ELEMENTOS==0)
            {
                // Example for a 5x5 grid (PAGE_SIZE 25) with 49 items: 0 becomes 24 (page 1), 24
                // is below 48 so it becomes 47 (page 2), 47 is below 48 so it becomes 70 (page 3);
                // with 48 items the loop stops at 47 and returns 2.
                COUNT_ELEMENTOS += (PAGE_SIZE-1);
            }
            else
            {
                COUNT_ELEMENTOS += (PAGE_SIZE-2);
            }

            // Finalmente añadimos una página
            NUM_PAGES++;
        }

        // Devolvemos el número de páginas
        return NUM_PAGES;
    }

    /**
     * Asigna la página actual
     * @param nPage Número de página
     */
    public void setPage(int nPage)
    {
        // Stored without a range check; nextPage and previousPage keep it within 1 to getNumPages.
        this.PAGINA_ACTUAL = nPage;
        constructPage();
    }

    /**
     * Se pasa a la siguiente página
     */
    public void nextPage()
    {
        // The next arrow only appears while a later page exists, so the last page stays put.
        if(PAGINA_ACTUAL<getNumPages())
        {
            setPage(PAGINA_ACTUAL+1);
            constructPage();
        }
    }

    /**
     * Se pasa a la página anterior, si se puede
     */
    public void previousPage()
    {
        if(PAGINA_ACTUAL>1)
        {
            setPage(PAGINA_ACTUAL-1);
            constructPage();
        }
    }

    /**
     * GENERA LA PÁGINA ACTUAL
     * AL INICIO SOLO ESTAN LOS PRIMEROS, CON FLECHAS NEXT O PREV SEGÚN POSICIÓN
     */
    public void constructPage()
    {
        // Clears every cell first so views from the previous page do not remain; cells must
        // already exist, so setDimensions has to run before this.
        for(int ii=0;ii<TABLE_COLUMNS*TABLE_ROWS;ii++)
        {
            if(cells[ii]!=null) cells[ii].removeAllViews();
        }

        // generamos la página
        if((items!=null) && (items.size()>0))
        {

            // recorremos por filas
            for(int i=0;i<TABLE_ROWS;i++){

                // Y por columnas
                for(int j=0;j<TABLE_COLUMNS;j++){

                    // Top-left cell: previous arrow on any page after the first, otherwise an
                    // ordinary item slot.
                    if(i==0 && j==0)
                    {
                        if(PAGINA_ACTUAL>1)
                        {
                            cells[TABLE_COLUMNS*i+j].addView(getPreviousView());
                        }
                        else
                        {
                            // The slot shows an item when its position is inside the list;
                            // otherwise an empty placeholder keeps the grid's shape.
                            if(getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
                            {
                                cells[TABLE_COLUMNS*i+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j),null,null));
                            }
                            else
                            {
                                cells[TABLE_COLUMNS*i+j].addView(getEmptyView());
                            }
                        }
                    }
                    else if(i==TABLE_ROWS-1 && j==TABLE_COLUMNS-1)
                    {
                        // Bottom-right cell: next arrow while later pages exist; on the last page
                        // it holds an item, matching the extra slot processNumPages counts.
                        if(PAGINA_ACTUAL<getNumPages())
                        {
                            cells[TABLE_COLUMNS*i+j].addView(getNextView());
                        }
                        else
                        {
                            if(getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
                            {
                                cells[TABLE_COLUMNS*i+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j),null,null));
                            }
                            else
                            {
                                cells[TABLE_COLUMNS*i+j].addView(getEmptyView());
                            }
                        }
                    }
                    else if(getElementPosition(PAGINA_ACTUAL,i,j)<items.size())
                    {
                        cells[TABLE_COLUMNS*i+j].addView(getView(getElementPosition(PAGINA_ACTUAL,i,j),null,null));
                    }
                    else
                    {
                        cells[TABLE_COLUMNS*i+j].addView(getEmptyView());
                    }
                }
            }
        }
    }

    /**
     * Se encarga de obtener la posición de un elemento de la página
     * @param _PAGINA Página que se esta mostrando
     * @param _ROW Fila del elemento
     * @param _COL Columna del elemento
     * @return posicíón absoluta
     */
    public int getElementPosition(int _PAGINA,int _ROW,int _COL)
    {
        // Page 1 has no previous arrow, so positions run straight through the grid from 0.
        if(_PAGINA==1)
            return _ROW*TABLE_COLUMNS + _COL;
        else
        {
            // Later pages skip the first page's N-1 items and N-2 items for each page in between,
            // N being the grid size; the final -1 steps over the previous-arrow cell. Example, 5x5
            // grid, page 3, row 0, column 1: 24 + 23 + 1 - 1 = 47, the first item after page 2's
            // positions 24 to 46.
            return (TABLE_COLUMNS*TABLE_ROWS -1) + (_PAGINA -2)*(TABLE_COLUMNS*TABLE_ROWS-2) + (_ROW*TABLE_COLUMNS + _COL) - 1;
        }
    }

    /**
     * CIERRE
     */
	public void Close()
	{
		// Afterwards getNumPages returns 1 and constructPage leaves the cells empty; item views
		// already in the grid stay until the next rebuild.
		this.items.clear();
	}

	public cDocumentoProductosAdapterItemSimple AddProducto(cPersistDocArticulos.cArticulo ARTICULO)
	{
		// Copies the article's code, name and colour flags into a new list item and keeps the
		// article itself, which the click callbacks later pass on; the image starts as null.
		cDocumentoProductosAdapterItemSimple ITEM = new cDocumentoProductosAdapterItemSimple();
		ITEM.setCodigo(ARTICULO.codigo);
		ITEM.setNombre(ARTICULO.nombre);
        ITEM.setImagen(null);
		ITEM.setHasImage(ARTICULO.hasimage);
		ITEM.setHasColor(ARTICULO.hascolor);
		ITEM.setColor(ARTICULO.color);
		ITEM.ARTICULO = ARTICULO;
		return ITEM;
	}

    public int getCount(){
        return items.size();
    }

    public Object getItem(int position){
        // Returns the article code at that position, not the item object.
        return items.get(position).getCodigo();
    }

    public cPersistDocArticulos.cArticulo getItemArticulo(int position){
        return items.get(position).ARTICULO;
    }

    public long getItemId(int position){
        // Ids are just positions, so they follow the order of items.
        return (long) position;
    }

    public static Boolean IsHoneycomb() {
        // True from API level Honeycomb upward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return false;
        else
            return true;
    }

    public View getEmptyView()
    {
        // A blank layout fills cells without an item so every cell keeps its weight.
        return new LinearLayout(mContext);
    }

    /**
     * Builds the previous-page cell; its tap calls previousPage, which refills the existing grid
     * in place.
     */
    public View getPreviousView()
    {
        LinearLayout LL = new LinearLayout(mContext);
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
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

        Drawable normal = mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy);

        // StateListDrawable uses the first state set that matches, so the empty set holding the
        // normal border must be added last; pressed or focused cells show the selected border.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[] {android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[0], normal);
        LL.setBackgroundDrawable(states);

        return LL;
    }

    /**
     * Same as getPreviousView but with the next icon and a tap that calls nextPage.
     */
    public View getNextView()
    {
        LinearLayout LL = new LinearLayout(mContext);
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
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

        Drawable normal = mContext.getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[] {android.R.attr.state_focused}, mContext.getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        states.addState(new int[0], normal);
        LL.setBackgroundDrawable(states);

        return LL;
    }

    /**
     * Indica si se usan los listeners de click estándar en lugar del listener de toque propio
     */
    public boolean isFastEnough()
    {
        // As written this returns true, so getView installs OCL and OLCL and the custom touch
        // listener branch is not used.
        return true;
    }

	// create the view object for each item in list
	public View getView(int position, View convertView, ViewGroup parent){
	    	    
	    // If convertView is not a new view, use it
		cDocumentoProductosAdapterItem TAI = (cDocumentoProductosAdapterItem) convertView;
	    // If convertView is a new view, create one
		if(TAI==null)
		{
			// constructPage passes null for both convertView and parent, so each cell gets a
			// freshly inflated view; the layout's root must be a cDocumentoProductosAdapterItem
			// for this cast.
			TAI = (cDocumentoProductosAdapterItem) infalInflater.inflate(R.layout.productos_item_documento, parent, false);        
		}

        // The item view fills the whole cell it is added to.
        TableLayout.LayoutParams TL = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        TAI.setLayoutParams(TL);

        if(isFastEnough())
        {
            TAI.setClickable(true);
            TAI.setOnClickListener(OCL);
            TAI.setOnLongClickListener(OLCL);
        }
        else
        {
            // Custom touch handling: the view is not clickable, and the touch listener below
            // produces clicks and long clicks itself.
            TAI.setClickable(false);
            TAI.setOnTouchListener(new View.OnTouchListener() {

                // Per-view touch state: the press start point, the tracked pointer, the timer
                // thread for long presses, and flags telling whether the finger is scrolling or
                // the long press already fired.
                private static final int INVALID_POINTER_ID = -1;
                private Thread interruptor;
                private int mActivePointerId = INVALID_POINTER_ID;
                private float mLastTouchX;
                private float mLastTouchY;
                private float mPosX;
                private float mPosY;
                private float mPriX;
                private float mPriY;
                private boolean isScrolling = false;
                private boolean longClickFired = false;

                @Override
                public boolean onTouch(final View v, MotionEvent ev) {

                    if (ev.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ((cDocumentoProductosAdapterItem) v).setPressed();

                        final float x = ev.getX();
                        final float y = ev.getY();

                        // Remember where we started
                        mLastTouchX = x;
                        mLastTouchY = y;

                        mPriX = x;
                        mPriY = y;

                        // Only the first pointer is tracked; MOVE events read coordinates for this
                        // id.
                        mActivePointerId = ev.getPointerId(0);

                        isScrolling = false;

                        // The thread waits one second; if no UP, CANCEL or large MOVE interrupts
                        // it first, it marks the long click as fired and posts the long click to
                        // the view, so the view and the listener run on the UI thread.
                        interruptor = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // An interrupt during the sleep raises InterruptedException
                                    // and the empty catch ends the thread; the isInterrupted check
                                    // covers an interrupt arriving just after the sleep.
                                    Thread.sleep(1000);
                                    if (!this.isInterrupted()) {
                                        Log.d("THREAD", "LAUNCHED");
                                        longClickFired = true;
                                        isScrolling = false;
                                        // Force the long click to be launched
                                        v.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((cDocumentoProductosAdapterItem) v).setUnpressed();
                                                OLCL.onLongClick(v);
                                            }
                                        });
                                    }
                                }
                                catch (InterruptedException e) {
                                }
                            }
                        };

                        // Reset before the timer starts so a long press from an earlier touch
                        // cannot suppress this tap's click.
                        longClickFired = false;
                        interruptor.start();
                        return (true);
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_CANCEL){
                        // A cancelled gesture stops the pending long press and fires nothing.
                        if(interruptor!=null) interruptor.interrupt();
                        ((cDocumentoProductosAdapterItem) v).setUnpressed();
                        isScrolling = false;
                        return (true);
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Si ya se lanzó el click largo no se lanza el click normal
                        if(!longClickFired)
                        {
                            // A tap shorter than one second stops the timer and fires the normal
                            // click at once; the pressed look is cleared 50 ms later so the press
                            // stays visible briefly.
                            if(interruptor!=null) interruptor.interrupt();
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((cDocumentoProductosAdapterItem) v).setUnpressed();
                                }
                            }, 50);
                            OCL.onClick(v);
                            isScrolling = false;
                        }

                        // The UP event is consumed whether or not a click fired.
                        return (true);
                    }
                    else if (ev.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        Log.d("onTouch()", "MOVE EVENT CATCH ... " + ev.getAction());

                        // Aqui comprobamos que no estamos comprobando un scroll
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float currentX = ev.getX(pointerIndex);
                        final float currentY = ev.getY(pointerIndex);

                        // Movement of 25 pixels or more along either axis counts as a scroll:
                        // starting at x 100, moving to 126 gives 100 <= 101 and scrolls, while 124
                        // gives 100 <= 99 and does not.
                        final float touchSlop = 25;

                        if((mPriX<=currentX-touchSlop) || (mPriY<=currentY-touchSlop) || (mPriX>=currentX+touchSlop) || (mPriY>=currentY+touchSlop) || (isScrolling))
                        {
                            // Once scrolling, the long press is cancelled and the view unpressed
                            // only the first time; returning false reports the event as not
                            // consumed.
                            if(interruptor!=null) interruptor.interrupt();
                            if(!isScrolling)
                            {
                                isScrolling = true;
                                ((cDocumentoProductosAdapterItem) v).setUnpressed();
                            }
                            return (false);
                        }
                        else
                        {
                            // Small movement: the event is consumed and the long-press timer keeps
                            // running.
                            return (true);
                        }
                    }
                    else
                    {
                        ((cDocumentoProductosAdapterItem) v).setUnpressed();
                        // Any other action, such as a second pointer, clears the pressed state and
                        // is not consumed.
                        return (false);
                    }
                }
            });
        }

		// Compares by reference: when the view is not yet bound to this exact item ConstructView
		// gets true, otherwise false; both branches first copy the code, name, image, item and
		// image visibility from the list.
		if(TAI.getSimple()!=items.get(position))
		{
            TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			TAI.setSimple(items.get(position));
            TAI.setImagesVisibility(imagesVisibility);
            TAI.ConstructView(true);
		}
		else
		{
			TAI.setCodigo(items.get(position).getCodigo());
			TAI.setNombre(items.get(position).getNombre());
			TAI.setImagen(items.get(position).getImagen());
			TAI.setSimple(items.get(position));
            TAI.setImagesVisibility(imagesVisibility);
            TAI.ConstructView(false);
		}
		
	    // Return the view
	    return TAI;
	    
	}
	
    /**
     * INTERFACE
     */
    public static interface OnElementSelected {
        void onClick(Object sender, Object codigo,cPersistDocArticulos.cArticulo ARTICULO);
        void onLongClick(Object sender, Object codigo,cPersistDocArticulos.cArticulo ARTICULO);
    }
	
    /**
     * A single listener; a later call to setOnElementSelected replaces it, and with none set
     * doOnClick and doOnLongClick drop the tap.
     */
    private OnElementSelected onElementSelected;
    public void setOnElementSelected(OnElementSelected value)
    {
    	onElementSelected = value;
    }

    protected void doOnClick(Object sender, Object codigo,cPersistDocArticulos.cArticulo ARTICULO)
    {
        if(onElementSelected!=null)
            onElementSelected.onClick(sender, codigo,ARTICULO);
    }

    protected void doOnLongClick(Object sender, Object codigo,cPersistDocArticulos.cArticulo ARTICULO)
    {
        if(onElementSelected!=null)
            onElementSelected.onLongClick(sender, codigo,ARTICULO);
    }
    
}
