/*
 * Shows the rows of a pCursor as a scrollable grid. It has a header row of column labels and an
 * optional footer of per-column totals or counts, all built from a list of gsEditor column
 * definitions. Callers add columns with AddColumn, build the views with CreateVisualComponent,
 * then call DoNow to create the header, data and footer adapters; after that, cursor events and
 * row taps keep selectedElement and the cursor position in step through Posiciona. When isSorted
 * and sortEditor are set, iValues maps each displayed row index to a cursor row ordered by the
 * sort column's text, and position translations go through it in both directions. Editable columns
 * get inline gsEditText or gsEditComboBox controls on the selected row in the wide layout, or an
 * edit button that opens an inoutCard dialog in the narrow layout, and edits reach
 * onValueEditedListener as ContentValues. The grid also exports every cursor row to a CSV or PDF
 * file, with values formatted by getDisplayValue.
 */
package com.zenvatix.siobase.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutCard;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class gsEditGrid extends gsEditBaseControl {
	
	/**
	 * For each column whose operation is Sum, its index in columnas; parallel to Sumatorios and
	 * rebuilt by CreateSumatorios, so Columnas[j] tells which column Sumatorios[j] belongs to.
	 */
	protected int[] Columnas;
	/**
	 * Running float totals, one per Sum column, in the same order as Columnas; they start at zero
	 * because each CreateSumatorios call allocates a fresh array.
	 */
	protected float[] Sumatorios;
	/**
	 * Cursor row count captured by the last CreateSumatorios call; the footer prints it under
	 * every column whose operation is Count.
	 */
	protected int NumRegistros;

	/**
	 * The header (cabecera), data (component) and footer (pie) are separate one-column GridViews,
	 * and each item is a whole row built as a horizontal LinearLayout; the header and footer
	 * adapters report a single item.
	 */
	private gsEditGridCabeceraAdapter cabeceraadapter;
	private GridView cabecera;
	private gsEditGridAdapter adapter=null;
	private GridView component;
	private gsEditGridPieAdapter pieadapter;
	private GridView pie;
	/**
	 * Displayed row index, not necessarily a cursor row: in sorted mode it indexes iValues,
	 * otherwise it equals the cursor position; -1 means no row is selected.
	 */
	private int selectedElement = -1;
	
	/**
	 * When true, data cells created from then on use 20dip text, overriding the 12 or 14dip chosen
	 * by screen size; rows already built keep their size.
	 */
	public boolean bigText = false;
	
	/**
	 * Called on each row tap after the cursor has moved to the tapped row and before
	 * ControlChangeValue, with the row's ContentValues and whether the tap repeated the current
	 * selection.
	 */
	public OnControlSelectListener onControlSelectListener=null;
	
	public 	int getSelectedElement()
	{
		return this.selectedElement;
	}
	
	/**
	 * Stores the new display index and asks the data adapter to redraw, so the selected background
	 * and inline editors move to that row; the redraw is posted to the main looper when called
	 * from another thread, because adapter notifications must happen on the UI thread.
	 */
	public void setSelectedElement(int newPos)
	{
		if (component != null)
		{
			component.getFirstVisiblePosition();
			component.getLastVisiblePosition();
		}
		
		this.selectedElement	= newPos;
		
		if (adapter!=null) {
			// On the UI thread the redraw is requested at once; from a worker thread (for example
			// a cursor callback) it is queued instead.
			if (Looper.myLooper() == Looper.getMainLooper()){
				adapter.notifyDataSetChanged();
			} else {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(
						new Runnable() {
							@Override
							public void run() {
			    				adapter.notifyDataSetChanged();
					    	}
				});
			}
		}
		
	}
	
	/**
	 * Variant of setSelectedElement that also scrolls the grid to the row; it notifies the adapter
	 * directly, so it must run on the UI thread, and it dereferences component, so
	 * CreateVisualComponent must have run.
	 */
	public void setSelectedElementNEW(final int newPos)
	{
		if (component != null)
		{
			component.getFirstVisiblePosition();
			component.getLastVisiblePosition();
		}
		
		this.selectedElement	= newPos;
		
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
		// Focus is cleared first so a focused child does not hold the grid at its old position.
		component.clearFocus();
		// setSelection is posted so it runs after the data change queued above has been laid out.
		component.post(new Runnable() {
	        @Override
	        public void run() {
	            component.setSelection(newPos);
	        }
	    });

	}

	/**
	 * Chooses between the wide layout (inline editors) and the narrow one (edit button plus
	 * dialog) by counting editable columns. It returns false when full screen is forced, when the
	 * screen is not full size and more than 2 columns are editable, or when it is full size and
	 * more than 8 are. Example: 3 editable columns on a non-full-size screen give false, so every
	 * adapter uses getView_LowDensity.
	 */
	protected boolean isfullSizeSuitable(){
		int nCOLS=0;
		for (gsEditor ED : columnas) if (!ED.getEditorReadOnly()) nCOLS++;
		if (pBasics.forceFullScreen() || (!pBasics.IsFullSize() && nCOLS>2) || (pBasics.IsFullSize() && nCOLS>8)){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Same as setSelectedElementNEW, but the posted step also smooth-scrolls so the row becomes
	 * visible even when setSelection alone leaves it at the edge.
	 */
	public void setSelectedElementNEWANDPOSITION(final int newPos)
	{
		if (component != null)
		{
			component.getFirstVisiblePosition();
			component.getLastVisiblePosition();
		}
		
		this.selectedElement	= newPos;
		
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
		component.clearFocus();
		component.post(new Runnable() {
	        @Override
	        public void run() {
	            component.setSelection(newPos);
	            component.smoothScrollToPosition(newPos);
	        }
	    });

	}
	
	
	public gsEditGridAdapter getAdapter(){
		return adapter;
	}
	
	/**
	 * True while CreateSumatorios walks the cursor, so CursorPositionChangeEvent ignores the moves
	 * that walk causes instead of re-selecting each visited row.
	 */
	protected boolean isSumarizando=false;

	/**
	 * Column definitions in display and export order; a column's index here is what Columnas
	 * stores and what the row views use to derive child view ids.
	 */
	protected ArrayList<gsEditor> columnas = new ArrayList<gsEditor>();
	
	public gsEditGrid(Context context) {
		super(context);
	}
	
	@Override	
	public void CreateVisualComponent(){
		super.CreateVisualComponent();
		
		RelativeLayout RL	= new RelativeLayout(theContext);
		RL.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RL.setBackgroundColor(0xFFECEFF1);
		RL.setPadding(0, 0, 0, 0);
		
		cabecera 	= new GridView(theContext);
		RelativeLayout.LayoutParams rLy1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rLy1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cabecera.setId(12001);
		cabecera.setLayoutParams(rLy1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			cabecera.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_header",""));
		} else {
			cabecera.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_header",""));
		}
		// With an editor present every grid uses one column and no selector highlight; the row
		// drawables in the adapters show the selection instead.
		if (getEditor() != null){
			cabecera.setSelector(new ColorDrawable(0));
			cabecera.setNumColumns(1);
			cabecera.setHorizontalSpacing( 3 );
			cabecera.setVerticalSpacing(0);
		}
		RL.addView(cabecera);
		// getGridHideHeader hides the header and, below, the footer as well.
		if (getEditor()!=null && getEditor().getGridHideHeader()) cabecera.setVisibility(View.GONE);
		
		pie 	= new GridView(theContext);
		RelativeLayout.LayoutParams rLy2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rLy2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pie.setLayoutParams(rLy2);
		pie.setId(12002);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			pie.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_footer",""));
		} else {
			pie.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_footer",""));
		}
		if (getEditor() != null){
			pie.setSelector(new ColorDrawable(0));
			pie.setNumColumns(1);
			pie.setHorizontalSpacing( 3 );
			pie.setVerticalSpacing(0);
		}
		RL.addView(pie);
		if (getEditor()!=null && getEditor().getGridHideHeader()) pie.setVisibility(View.GONE);
		
		// The footer starts hidden regardless; DoNow makes it visible only when some column has a
		// total or count to show.
		pie.setVisibility(View.GONE);
		
		component = new GridView(theContext);
		RelativeLayout.LayoutParams rLy3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rLy3.addRule(RelativeLayout.BELOW, 12001);						// Poner debajo de la cabecera
		rLy3.addRule(RelativeLayout.ABOVE, 12002);						// Poner encima del pie
		rLy3.setMargins(0, 5, 0, 5);
		component.setLayoutParams(rLy3);

		// Lets the grid take focus before its children, so tapping a row selects it rather than
		// moving straight into an inline editor.
		component.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		if (getEditor() != null)
		{
			component.setSelector(new ColorDrawable(0));
			component.setNumColumns(1);
			component.setHorizontalSpacing( 3 );
			component.setVerticalSpacing(0);
		}
		// On a tap the selection moves first and Posiciona then puts the cursor on the tapped row,
		// so the listener and ControlChangeValue see that row's values. In sorted mode arg2 is a
		// display index, and Posiciona translates it through iValues.
		component.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						
						// isEnforced marks a repeated tap: with row 3 selected, tapping row 3
						// again passes true, tapping row 4 passes false.
						boolean isEnforced = false;
						if (selectedElement == arg2)
						{
							isEnforced = true;
						}
						setSelectedElement(arg2);
						Posiciona();
						
						// getItem itself moves the cursor to the row and returns null if the row
						// cannot be read, so ccc2 may be null.
						ContentValues ccc2 = (ContentValues) adapter.getItem(arg2); 
						if (onControlSelectListener != null) {
							onControlSelectListener.onSelect(component, ccc2, isEnforced, getLayer());
						}

						ControlChangeValue(ccc2);

					}
				}
				);
		RL.addView(component);

		innerLayout.addView(RL);

	}

	public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener) {
		this.onControlSelectListener = onControlSelectListener;
	}
	
	/**
	 * Moves the cursor to the row behind selectedElement and returns selectedElement, or -1 when
	 * there is a cursor but no selection, in which case the cursor is parked before the first row.
	 * With no cursor it just returns the selection. Example in sorted mode: selectedElement 0 and
	 * iValues.get(0).numreg 5 move the cursor to row 5 and return 0.
	 */
	public int Posiciona(){
		
		int retorno=-1;
		
		if (getDataCursor()!=null){
			if (getSelectedElement()>=0){
				if (getSelectedElement()>=0) {
					int posicion;
					try {
						if (isSorted && sortEditor!=null){
							posicion = iValues.get(getSelectedElement()).numreg;
						} else {
							posicion = getSelectedElement();
						}
					} catch (Exception e) {
						posicion = 0;
					}
					// The move is skipped when the cursor already sits on the target row.
					if (posicion!=getDataCursor().getCursor().getPosition()){
						getDataCursor().moveToPosition(posicion);
					}
				}
				retorno	= getSelectedElement();
			} else {
				getDataCursor().moveToPosition(-1);
			}
		} else {
			retorno	= getSelectedElement();
		}
		
		return retorno;

	}

	@Override
	public void CursorRefreshedEvent(pCursor sender) {
		// A sorted grid gets a new adapter, whose constructor rebuilds the sort list from the
		// refreshed rows.
		if (adapter != null && isSorted && sortEditor!=null) { adapter = new gsEditGridAdapter(theContext, getDataCursor()); component.setAdapter(adapter); }
		else if (adapter != null) adapter.notifyDataSetChanged();
		// Totals and the footer redraw are queued on the calling thread's Looper (a Handler with
		// no argument needs one), so they run after the adapter work above; CreateSumatorios
		// leaves the cursor on the first row.
		Handler uiHandler= new Handler();
		uiHandler.post(
			new Runnable() {
				@Override
				public void run() {
					if (HASSUMATORIOS) { CreateSumatorios(); }
					if (pieadapter != null)	pieadapter.notifyDataSetChanged();
		    	}
		});

	}
	
	@Override
	public void CursorChangedEvent(pCursor sender) {
		setSelectedElement(-1);
		Posiciona();
	}
	
	@Override
	public void CursorPositionChangeEvent(pCursor sender) {
		if (!isSumarizando) {
			// A null sender clears the selection like a cursor change does.
			if (sender == null) {
				setSelectedElement(-1);
				Posiciona();
			} else {
				int theposicion = sender.getCursor().getPosition();
				int posicion;
				try {
					if (isSorted && sortEditor!=null){
						boolean esta=false;
						posicion = -1;
						for (innerValue IV : iValues){
							if (IV.numreg == theposicion){
								posicion = iValues.indexOf(IV);
								esta=true;
								break;
							}
						}
						if (!esta) return;
					} else {
						posicion = theposicion;
					}
				} catch (Exception e) {
					posicion = 0;
				}
				setSelectedElement(posicion);
				Posiciona();
			}
		}
	}
	
	/**
	 * Set by DoNow when any column is not read-only, then cleared if the grid's own editor is
	 * read-only; it enables the inline editors, the edit button and the footer and header
	 * placeholders that keep columns aligned with that button.
	 */
	boolean HASEDITFUNCIONALITY=false;
	/**
	 * Set by DoNow when any column has an operation other than None, so Count columns alone are
	 * enough to show the footer.
	 */
	boolean HASSUMATORIOS=false;
	
	/**
	 * Counts the Sum columns to size both arrays, records each one's index in columnas, then walks
	 * every cursor row adding the field's float value into its slot. Example: columns [name, qty
	 * Sum, price Sum] over rows (2, 1.5) and (3, 2) give Columnas {1, 2} and Sumatorios {5, 3.5}.
	 * Count columns take no slot; they use NumRegistros. The cursor is left on the first row, not
	 * where it was.
	 */
	protected void CreateSumatorios(){
		
		isSumarizando=true;
		
		pCursor PC = getDataCursor();
		
		NumRegistros=PC.getCount();
		
		int i=0;
		for (gsEditor ED: columnas) if (ED.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.Sum) i++;
		
		Sumatorios = new float[i];
		Columnas = new int[i];
		
		i=0;
		for (gsEditor ED: columnas) if (ED.getColumnOperationKind() == pEnum.ColumnOperationKindEnum.Sum) {
			// indexOf returns the first match, so a gsEditor object added twice records the first
			// index for both slots.
			Columnas[i] = columnas.indexOf(ED);
			i++;
		}
		
		PC.moveToFirst();
		while (!PC.getCursor().isAfterLast()) {
			for (int ii=0;ii<Columnas.length;ii++){
				String fName = columnas.get(Columnas[ii]).getEditorField().getFieldName();
				Sumatorios[ii]+=PC.getFloat(fName);
			}
			PC.moveToNext();
		}
		PC.moveToFirst();
		
		isSumarizando=false;

	}

	/**
	 * Order of calls defines display and export order; columns must be added before DoNow, which
	 * reads the list once to set the flags and build the adapters.
	 */
	public void AddColumn(gsEditor editor){
		columnas.add(editor);
	}
	
	/**
	 * Orders sort entries by their translated text with String.compareTo, which is case-sensitive;
	 * a null key compares as "", so rows with no value sort first.
	 */
	class innerValuesComparer implements Comparator<innerValue>
	{
        @Override
        public int compare(innerValue o1, innerValue o2)
        {
            return o1.getTranslated().compareTo(o2.getTranslated());
        }
	}
	
	/**
	 * One entry per cursor row in sorted mode: numreg is the row's cursor position and translated
	 * is its sort key, translated through the master language when the sort editor requires it.
	 */
	class innerValue
	{
		public int numreg;
		public String translated;
		
		public String getTranslated(){
			return translated==null ? "" : translated;
		}
	}

	/**
	 * Sorted mode needs both isSorted and a non-null sortEditor in almost every check;
	 * getItemPosition checks isSorted alone.
	 */
	public boolean isSorted=false;
	public gsEditor sortEditor=null;
	
	/**
	 * The list index is the displayed position and numreg the cursor row; it is shared by the grid
	 * and its adapter and rebuilt only by the adapter constructor.
	 */
	List<innerValue> iValues = new ArrayList<innerValue>();
	
	/**
	 * Must run after CreateVisualComponent and after every AddColumn, since it reads columnas and
	 * fills the three GridViews. isSorted and sortEditor must also be set by then, because only
	 * the adapter constructor builds the sort order (again on each cursor refresh).
	 */
	public void DoNow(){
		
		// A single editable column is enough to enable editing, and a single column with an
		// operation is enough to enable the footer.
		for (gsEditor ED: columnas) {
			if (!ED.getEditorReadOnly()) HASEDITFUNCIONALITY=true;
			if (ED.getColumnOperationKind() != pEnum.ColumnOperationKindEnum.None) HASSUMATORIOS=true;
		}
		
		if (getEditor()!=null)
			if (getEditor().getEditorReadOnly())
				HASEDITFUNCIONALITY=false;
		
		// The initial selection is the cursor's current position, taken as a display index even in
		// sorted mode; the sorted adapter constructor below replaces it with display row 0.
		if (getDataCursor()!=null) this.selectedElement=getDataCursor().getCursor().getPosition();
		
		cabeceraadapter = new gsEditGridCabeceraAdapter(theContext);
		cabecera.setAdapter(cabeceraadapter);
		
		// Totals are computed before the footer adapter exists, so its first draw already has
		// Columnas, Sumatorios and NumRegistros.
		if (HASSUMATORIOS) { CreateSumatorios(); }
		
		// In sorted mode this constructor also builds iValues, selects display row 0 and moves the
		// cursor there.
		adapter = new gsEditGridAdapter(theContext, getDataCursor());
		component.setAdapter(adapter);
		
		if (HASSUMATORIOS){
			pie.setVisibility(View.VISIBLE);
			pieadapter = new gsEditGridPieAdapter(theContext);
			pie.setAdapter(pieadapter);
		}
		
	}
	
	/**
	 * Builds a DecimalFormat with grouping and nDec decimals (0 to 4; any other count falls back
	 * to 2), with the currency symbol quoted as literal text after the number when currencyDerecha
	 * is set and before it otherwise. Example: symbol "€", currencyDerecha true and nDec 2 give
	 * the pattern "#,###,##0.00'€'", so 1234.5 prints as 1234.50 with grouping, followed by €,
	 * using the separator characters of siodroidDecimalFormatSymbols.
	 */
	public static DecimalFormat formatMoney(int nDec){
		String CAD;
		if (psCommon.currencyDerecha) { 
			switch (nDec){
				case 0:
					CAD="#,###,##0"+"'"+psCommon.currencySymbol+"'";
					break;
				case 1:
					CAD="#,###,##0.0"+"'"+psCommon.currencySymbol+"'";
					break;
				case 2:
					CAD="#,###,##0.00"+"'"+psCommon.currencySymbol+"'";
					break;
				case 3:
					CAD="#,###,##0.000"+"'"+psCommon.currencySymbol+"'";
					break;
				case 4:
					CAD="#,###,##0.0000"+"'"+psCommon.currencySymbol+"'"; 
					break;
				default:
					CAD="#,###,##0.00"+"'"+psCommon.currencySymbol+"'";
					break;
			}
		} else {
			switch (nDec){
				case 0:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0"; 
					break;
				case 1:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0.0";
					break;
				case 2:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0.00";
					break;
				case 3:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0.000";
					break;
				case 4:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0.0000";
					break;
				default:
					CAD="'"+psCommon.currencySymbol+"'"+"#,###,##0.00";
					break;
			}
		}
		DecimalFormat formatter;
		formatter = new DecimalFormat(CAD, psCommon.siodroidDecimalFormatSymbols);
		return formatter;
	}
	
    /**
     * Formats the named column of the cursor's current row, so the caller must position the cursor
     * first. The raw value goes through DD.ResolveValue, and the result is chosen by the domain's
     * info kind: money, grouped numbers, percentages, dates, or the resolved string for every
     * other kind. Percent kinds append "%" without scaling, so 12.34 with Percent_1_Dec prints as
     * "12.3%". Numeric_2_Dec prints 1234.5 as 1234.50 with grouping.
     */
    public static String getDisplayValue(gsDataDomain DD, String fieldName, pCursor THECURSOR){
    	String CADENA;
    	switch (DD.getDomain_InfoKind())
    	{
			case Money_0_Dec :
				// Numeric kinds read the column as a float, and ResolveValue must hand back a
				// Float here, or the cast throws.
				Float VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = formatMoney(0).format(VALOR);
				break;				
			case Money_1_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = formatMoney(1).format(VALOR);
				break;				
			case Money_2_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = formatMoney(2).format(VALOR);
				break;
			case Money_3_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = formatMoney(3).format(VALOR);
				break;
				
			case Numeric_0_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_1_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("###,###,##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_2_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_3_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("###,###,##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_4_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("###,###,##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
				
			case Percent_0_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_1_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_2_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_3_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_4_Dec :
				VALOR = (Float) DD.ResolveValue(THECURSOR.getCursor().getFloat(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = new DecimalFormat("##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case DateTime :
				String VV = (String) DD.ResolveValue(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldName)));
				// A value that pBasics cannot parse as a date yields "" rather than the raw text;
				// otherwise date and time are joined by a space.
				CADENA = pBasics.getDateFromField(VV) == null ? "" : pBasics.getStringFromDate(pBasics.getDateFromField(VV)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(VV));
				break;
			case Date :
				String VV1 = (String) DD.ResolveValue(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldName)));
				CADENA = pBasics.getDateFromField(VV1) == null ? "" : pBasics.getStringFromDate(pBasics.getDateFromField(VV1)); 
				break;
			default :
				// Text and every kind not listed, including Image, use the column as a string
				// passed through ResolveValue.
				CADENA = (String) DD.ResolveValue(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldName)));
				break;
    	}
    	return CADENA;

    }
	
	/**
	 * Formats an already computed float with the same patterns as the cursor variant; date, text
	 * and other kinds give "", since there is no row to read them from.
	 */
	public static String getDisplayValue(gsDataDomain DD, String fieldName, Float VALOR){
    	String CADENA="";
    	switch (DD.getDomain_InfoKind())
    	{
			case Money_0_Dec :
				CADENA = formatMoney(0).format(VALOR);
				break;				
			case Money_1_Dec :
				CADENA = formatMoney(1).format(VALOR);
				break;				
			case Money_2_Dec :
				CADENA = formatMoney(2).format(VALOR);
				break;
			case Money_3_Dec :
				CADENA = formatMoney(3).format(VALOR);
				break;
				
			case Numeric_0_Dec :
				CADENA = new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_1_Dec :
				CADENA = new DecimalFormat("###,###,##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_2_Dec :
				CADENA = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_3_Dec :
				CADENA = new DecimalFormat("###,###,##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_4_Dec :
				CADENA = new DecimalFormat("###,###,##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
				
			case Percent_0_Dec :
				CADENA = new DecimalFormat("##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_1_Dec :
				CADENA = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_2_Dec :
				CADENA = new DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_3_Dec :
				CADENA = new DecimalFormat("##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_4_Dec :
				CADENA = new DecimalFormat("##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
				
			default :
				CADENA = "";
				break;
    	}
    	return CADENA;
    }	
	
	/**
	 * Same formatting as the previous overload; the footer uses it to print Sumatorios totals.
	 */
	public static String getDisplayValue(gsDataDomain DD, Float VALOR){
    	String CADENA;
    	switch (DD.getDomain_InfoKind())
    	{
			case Money_0_Dec :
				CADENA = formatMoney(0).format(VALOR);
				break;				
			case Money_1_Dec :
				CADENA = formatMoney(1).format(VALOR);
				break;				
			case Money_2_Dec :
				CADENA = formatMoney(2).format(VALOR);
				break;
			case Money_3_Dec :
				CADENA = formatMoney(3).format(VALOR);
				break;
				
			case Numeric_0_Dec :
				CADENA = new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_1_Dec :
				CADENA = new DecimalFormat("###,###,##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;				
			case Numeric_2_Dec :
				CADENA = new DecimalFormat("###,###,##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_3_Dec :
				CADENA = new DecimalFormat("###,###,##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
			case Numeric_4_Dec :
				CADENA = new DecimalFormat("###,###,##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR);
				break;
				
			case Percent_0_Dec :
				CADENA = new DecimalFormat("##0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_1_Dec :
				CADENA = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_2_Dec :
				CADENA = new DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_3_Dec :
				CADENA = new DecimalFormat("##0.000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			case Percent_4_Dec :
				CADENA = new DecimalFormat("##0.0000", psCommon.siodroidDecimalFormatSymbols).format(VALOR)+"%";
				break;
			default :
				CADENA = "";
				break;
    	}
    	return CADENA;
    }		
	
	@Override
	public void SetValue(Object Valor) {
		
		if (adapter != null)
		{
			int xx = adapter.getItemPosition((String) Valor);
			setSelectedElement(xx);
		}
	}
	
	/**
	 * Unlike SetValue, this matches the raw value of column colName and scrolls to the row through
	 * setSelectedElementNEW; when nothing matches, xx stays -1 and the selection is cleared. The
	 * search leaves the cursor on the matched row or past the last one.
	 */
	public void SetValueNEW(Object Valor, String colName) {
		
		if (adapter != null)
		{
			// The position found is a cursor row; a sorted grid shows it at its index in iValues.
			int xx = adapter.getItemPositionNEW((String) Valor, colName);
			if (isSorted && sortEditor!=null){
				for (innerValue IV : iValues){
					if (IV.numreg == xx){ xx = iValues.indexOf(IV); break; }
				}
			}
			setSelectedElementNEW(xx);
		}
	}
	
	
	@Override
	public Object GetValue() {
		return null;
	}

	/**
	 * Receives edits as field-name to value ContentValues: inline edits call
	 * onValueEditedNoRefresh, while the dialog's Accept button calls onValueEdited, whose result
	 * decides whether the dialog closes.
	 */
	public OnValueEditedListener onValueEditedListener = null;
	
	public void setOnValueEditedListener(OnValueEditedListener onValueEditedListener) {
		this.onValueEditedListener = onValueEditedListener;
	}

	@Override
	public void Dispose(){
		
		super.Dispose();
		
		if (adapter!=null){
			adapter.notifyDataSetInvalidated();
		}
		adapter=null;
		
		if (cabeceraadapter!=null){
			cabeceraadapter.notifyDataSetInvalidated();
		}
		cabeceraadapter=null;
			
		component=null;
		cabecera=null;
		
	}
	
	/**
	 * Writes a ';'-separated file with a header line of column labels and one line per cursor row
	 * of display values, translated where the column requires it, then restores the cursor
	 * position and offers to open the file. It returns true on success, and also when the cursor
	 * is empty, in which case no file is written; any exception during writing returns false.
	 */
	public boolean ExportToCsv(String fileName){
		
		boolean esta=false;
		
		if (getDataCursor().getCursor().getCount()<=0) return true;
	
		try {

			// Saved because the row walk below moves the shared cursor; it is put back once the
			// file is closed.
			int aPos = getDataCursor().getCursor().getPosition();  
			
			File file = new File(fileName);
			// createNewFile leaves an existing file in place, and the FileWriter below then
			// truncates and overwrites it.
			file.createNewFile(); 
			CSVWriter csvWrite = new CSVWriter(new FileWriter(file),';');
			
			ArrayList<String> aCab = new ArrayList<String>(); 
			for (gsEditor EDC : columnas) {
				aCab.add(EDC.getEditorLabel());
			}
			csvWrite.writeNext(aCab.toArray(new String [0]));
			
			getDataCursor().getCursor().moveToFirst();
			// One list is reused for every row and cleared after each line is written.
			ArrayList<String> aLin = new ArrayList<String>(); 
			while (!getDataCursor().getCursor().isAfterLast()) {
				
				for (gsEditor ED: columnas) {
			    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
			    	String VALUE;
			    	if (ED.getMustBeTranslated())
			    		VALUE = cComponentsCommon.getMasterLanguageString(getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor()));
			    	else
			    		VALUE = getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor());
			    	aLin.add(VALUE);
				}
				csvWrite.writeNext(aLin.toArray(new String [0]));
				aLin.clear();
				
				getDataCursor().getCursor().moveToNext();
				
			}
			
			csvWrite.close();

			getDataCursor().moveToPosition(aPos);

			Toast.makeText(theContext, fileName +  "\n"+cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();
	
			if (pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n"+ fileName,theContext)){
				
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
			    File file1 = new File(fileName);
			    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
			           	intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file1), "application/csv");
			    } else {
			    	intent.setDataAndType(Uri.fromFile(file1),"application/csv");
			    }
			    // Lets the viewing app read the content URI.
			    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    
			    	try {
			    		theContext.startActivity(intent);
			    	} catch (Exception e) {
				    	pMessage.ShowMessage(theContext, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_csv"));
			    	}
			
			}
	    	
			return true;
		
		} catch(Exception sqlEx) {
		}
		
		return esta;
		
	}

	/**
	 * Exports every cursor row as a table on portrait A4 pages. The header and footer text are
	 * drawn by HeaderFooter, and each file is written in the same steps as ExportToPDF. Nothing is
	 * written when the cursor is empty. The row walk leaves the cursor past the last row.
	 */
	public boolean ExportToPDFGoogle(String fileName, boolean OpenAfter, String title, String subtitle, String empresa, String direccion){

		if (getDataCursor().getCursor().getCount()>0) {

	        try {
	            // The bundled Unicode font is tried first; if it cannot be loaded the standard
	            // Times Roman fonts are used. Both sets are stored in the shared fields because
	            // HeaderFooter draws with them too, so they must be set before any page is
	            // produced.
	            BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
	            fontBigBold = new Font(unicode, 18, Font.BOLD);
	            fontNormal = new Font(unicode, 12, Font.NORMAL);
	            fontBold = new Font(unicode, 12, Font.BOLD);
	        } catch (Exception ex) {
		    	fontBigBold= new Font(Font.FontFamily.TIMES_ROMAN, 18,Font.BOLD);
				fontNormal= FontFactory.getFont(FontFactory.TIMES_ROMAN, 12,Font.NORMAL);
				fontBold= FontFactory.getFont(FontFactory.TIMES_ROMAN, 12,Font.BOLD);
	        }
	        
			System.out.println("document.add(BigTable)");
			
			Document document;
			// Margins in points (left, right, top, bottom); the 60-point top margin keeps table
			// rows clear of the title and subtitle drawn above the art box.
			document = new Document(PageSize.A4,20,20,60,50); 
			
			try {

				PdfWriter PW = PdfWriter.getInstance(document, new FileOutputStream(fileName));
				PW.setPdfVersion(PdfWriter.VERSION_1_6);
				// HeaderFooter reads this art box to place its text: on the 595x842 page the title
				// sits at 820, the subtitle at 805, the company line at 30, and the address, date
				// and page number at 10.
				PW.setBoxSize("art", new Rectangle(20, 20, 540, 800));
				HeaderFooter header = new HeaderFooter(title,subtitle,empresa,direccion);
				PW.setPageEvent(header);

				document.open(); 
				
				String[] cc={"M0065920", "SL", "FR86000P", "PCGOLD", "119000", "96 06", "2001-08-13", "4350", "6011648299", "FLFLMTGP", "153", "119000.00"};
				
				int NumColumns = columnas.size();
				
				//obtenemos el número de col de la tabla pdf
				PdfPTable datatable = new PdfPTable(NumColumns);
				document.addTitle(title);

				datatable.getDefaultCell().setPadding(3);
				datatable.getDefaultCell().setBorderWidth(1);
				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
				
				int iCount=0;
				int wTotal=0;
				
				int[] headerWidths = new int[columnas.size()];
				
				int i=0;
				for (gsEditor editor : columnas) {
					wTotal+=editor.getEditorWidth();
				}
				// Column widths are each editor's share of the total width as an integer
				// percentage. Example: widths 100, 200 and 100 give wTotal 400 and relative widths
				// 25, 50 and 25; setWidths treats them as proportions, so the truncation only
				// shifts columns slightly.
				for (gsEditor EDC : columnas) {
					int w = (int) (EDC.getEditorWidth()*100f/wTotal);
					headerWidths[iCount] = w;
					iCount++;
					datatable.addCell(new Phrase(EDC.getEditorLabel(),fontBold));
				}
				datatable.setWidths(headerWidths);
				datatable.setWidthPercentage(100);
				// The label row is marked as the header so it repeats at the top of every page.
				datatable.setHeaderRows(1);
				
				datatable.getDefaultCell().setBorderWidth(1);
				
				getDataCursor().getCursor().moveToFirst();
				i=0;
				while (!getDataCursor().getCursor().isAfterLast()) {
					// Zebra striping: rows 1, 3, 5... get 0.9 gray and the fill goes back to white
					// after their cells. Only cells added while the default cell is gray take the
					// fill.
					if (i%2==1) datatable.getDefaultCell().setGrayFill(0.9f);
					for (gsEditor ED: columnas) {
				    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				    	String VALUE;
				    	if (ED.getMustBeTranslated())
				    		VALUE = cComponentsCommon.getMasterLanguageString(getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor()));
				    	else
				    		VALUE = getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor());
				    	datatable.addCell(new Phrase(VALUE,fontNormal));
					}
					if (i%2==1) datatable.getDefaultCell().setGrayFill(1f);
					i++;
					getDataCursor().getCursor().moveToNext();
				}
				
				document.add(datatable);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// close sits outside the try, so the document is closed even when building the table
			// failed part way.
			document.close();
			
			Toast.makeText(theContext, fileName +  "\n"+cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();
			
			if (OpenAfter && pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n"+ fileName,theContext)){
				
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
			    File file = new File(fileName);
			    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
		           	intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");			
			    } else {
			    	intent.setDataAndType(Uri.fromFile(file),"application/pdf");			    	
			    }
			    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			    
		    	try {
		    		theContext.startActivity(intent);
		    	} catch (Exception e) {
			    	pMessage.ShowMessage(theContext, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
		    	}
				
			}
		}
		
		return true;
		
	}

	/**
	 * Same export as ExportToPDFGoogle, but on landscape A4 (842x595 points) with 10-point side
	 * margins, an 80-point top margin and an art box sized for the wider page, so the header is
	 * drawn at 560 and 545.
	 */
	public boolean ExportToPDF(String fileName, boolean OpenAfter, String title, String subtitle, String empresa, String direccion){

		if (getDataCursor().getCursor().getCount()>0) {

	        try {
	            BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
	            fontBigBold = new Font(unicode, 18, Font.BOLD);
	            fontNormal = new Font(unicode, 12, Font.NORMAL);
	            fontBold = new Font(unicode, 12, Font.BOLD);
	        } catch (Exception ex) {
		    	fontBigBold= new Font(Font.FontFamily.TIMES_ROMAN, 18,Font.BOLD);
				fontNormal= FontFactory.getFont(FontFactory.TIMES_ROMAN, 12,Font.NORMAL);
				fontBold= FontFactory.getFont(FontFactory.TIMES_ROMAN, 12,Font.BOLD);
	        }
	        
			System.out.println("document.add(BigTable)");
			
			Document document;
			document = new Document(PageSize.A4.rotate(),10,10,80,50); 
			
			try {

				PdfWriter PW = PdfWriter.getInstance(document, new FileOutputStream(fileName));
				PW.setPdfVersion(PdfWriter.VERSION_1_6);
				PW.setBoxSize("art", new Rectangle(20, 20, 800, 540));
				HeaderFooter header = new HeaderFooter(title,subtitle,empresa,direccion);
				PW.setPageEvent(header);

				document.open(); 
				
				String[] cc={"M0065920", "SL", "FR86000P", "PCGOLD", "119000", "96 06", "2001-08-13", "4350", "6011648299", "FLFLMTGP", "153", "119000.00"};
				
				int NumColumns = columnas.size();
				
				//obtenemos el número de col de la tabla pdf
				PdfPTable datatable = new PdfPTable(NumColumns);
				document.addTitle(title);

				datatable.getDefaultCell().setPadding(3);
				datatable.getDefaultCell().setBorderWidth(1);
				datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
				
				int iCount=0;
				int wTotal=0;
				
				int[] headerWidths = new int[columnas.size()];
				
				int i=0;
				for (gsEditor editor : columnas) {
					wTotal+=editor.getEditorWidth();
				}
				for (gsEditor EDC : columnas) {
					int w = (int) (EDC.getEditorWidth()*100f/wTotal);
					headerWidths[iCount] = w;
					iCount++;
					datatable.addCell(new Phrase(EDC.getEditorLabel(),fontBold));
				}
				datatable.setWidths(headerWidths);
				datatable.setWidthPercentage(100);
				datatable.setHeaderRows(1);
				
				datatable.getDefaultCell().setBorderWidth(1);
				
				getDataCursor().getCursor().moveToFirst();
				i=0;
				while (!getDataCursor().getCursor().isAfterLast()) {
					if (i%2==1) datatable.getDefaultCell().setGrayFill(0.9f);
					for (gsEditor ED: columnas) {
				    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				    	String VALUE;
				    	if (ED.getMustBeTranslated())
				    		VALUE = cComponentsCommon.getMasterLanguageString(getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor()));
				    	else
				    		VALUE = getDisplayValue(DD, ED.getEditorField().getFieldName(),getDataCursor());
				    	datatable.addCell(new Phrase(VALUE,fontNormal));
					}
					if (i%2==1) datatable.getDefaultCell().setGrayFill(1f);
					i++;
					getDataCursor().getCursor().moveToNext();
				}
				
				document.add(datatable);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			document.close();
			
			Toast.makeText(theContext, fileName +  "\n"+cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_"), Toast.LENGTH_LONG).show();
			
			if (OpenAfter && pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n"+ fileName,theContext)){
				
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
			    File file = new File(fileName);
			    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) { 
			           	intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");
			    } else {
			    	intent.setDataAndType(Uri.fromFile(file),"application/pdf");
			    }
			    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    
		    	try {
		    		theContext.startActivity(intent);
		    	} catch (Exception e) {
			    	pMessage.ShowMessage(theContext, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
		    	}
				
			}
				
		}
		
		return true;
		
	}
	
	/**
	 * Page event that writes the stored orientation as the Rotate entry of each page's dictionary
	 * when the page starts; it defaults to portrait.
	 */
	public class Rotate extends PdfPageEventHelper {
		
		protected PdfNumber orientation = PdfPage.PORTRAIT;
		
		public void setOrientation(PdfNumber orientation) {
			this.orientation = orientation;
		}
		
		@Override
		public void onStartPage(PdfWriter writer, Document document) {
			writer.addPageDictEntry(PdfName.ROTATE, orientation);
		}
	}
	
	/**
	 * Page event that draws, on each finished page, the title and subtitle centered above the art
	 * box and the company line below it. The address goes centered, the generation date at the
	 * left and "page N" at the right, all on one lower baseline. pagenumber rises in onStartPage
	 * from 0, so the first page prints "page 1".
	 */
	class HeaderFooter extends PdfPageEventHelper {

		Phrase[] header = new Phrase[2]; 
		int pagenumber;
		
		String mTITULO;
		String mSUBTITULO;		
		String mEMPRESA;
		String mDIRECCION;
		String mFECHA;
		
		/**
		 * The timestamp is taken once here, so all pages of one export show the same date and time
		 * in the device's locale format.
		 */
		public HeaderFooter(String TITULO, String SUBTITULO, String EMPRESA, String DIRECCION) {
		   super();
		   mTITULO=TITULO;
		   mSUBTITULO=SUBTITULO;
		   mEMPRESA=EMPRESA;
		   mDIRECCION=DIRECCION;
		   
		   mFECHA= new Date().toLocaleString();
		   
		}
		
		public void onOpenDocument(PdfWriter writer, Document document) { } 

		/**
		 * Resets the page counter when a chapter starts; the exports add only a table, so the
		 * counter simply counts pages.
		 */
		public void onChapter(PdfWriter writer, Document document,float paragraphPosition, Paragraph title) {
			pagenumber = 1;
		}
		
		public void onStartPage(PdfWriter writer, Document document) {
		   pagenumber++;
		}
		
		public void onEndPage(PdfWriter writer, Document document) { 

			PdfContentByte cb = writer.getDirectContent();
			
			Rectangle rect = writer.getBoxSize("art");
		    // Odd and even pages fall through to the same branch, so every page gets the title and
		    // subtitle.
		    switch(writer.getPageNumber() % 2) {
		    case 0:
		    case 1:
		    	Phrase PP = new Phrase(mTITULO);
		    	PP.setFont(fontBigBold);
		    	
		        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
		            new Phrase(mTITULO,fontBigBold),
		            (rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 20, 0);
		        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
			            new Phrase(mSUBTITULO,fontNormal),
			            (rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 5, 0);
		        break;
		    }
		    ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
		            new Phrase(mEMPRESA,fontNormal),
		            (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() + 10, 0);
		    ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
		            new Phrase(mDIRECCION,fontNormal),
		            (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() - 10, 0);

		    ColumnText.showTextAligned(cb, Element.ALIGN_LEFT,
		            new Phrase(mFECHA,fontNormal),
		            rect.getLeft(), rect.getBottom() - 10, 0);
		    
			ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
			            new Phrase(String.format("page %d", pagenumber),fontNormal),
			            rect.getRight(), rect.getBottom() - 10, 0);
		}
	}
	
	/**
	 * Fonts shared by the table cells and HeaderFooter; they are null until an export method sets
	 * them, so HeaderFooter depends on an export having run first.
	 */
	Font fontBigBold;
	Font fontBold;
	Font fontNormal;
	
	/**
	 * Footer adapter with one row of totals. Each column shows nothing for None, the row count for
	 * Count, or its Sum total found through Columnas. A fresh row view is inflated on every call.
	 */
	public class gsEditGridPieAdapter extends BaseAdapter { 
		private Context mContext;
		
		public gsEditGridPieAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public Boolean IsHoneycomb(){
			return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The narrow variant adds a trailing icon placeholder with the same weight as the data
			// rows' edit button, so footer columns stay aligned with data columns in that layout.
			return isfullSizeSuitable() ? getView_HighDensity(position, convertView, parent) : getView_LowDensity(position, convertView, parent);
		}
		
		public View getView_HighDensity(int position, View convertView, ViewGroup parent){
			
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View view = infalInflater.inflate(R.layout.grid_item, parent, false);

			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
			int padH = pBasics.DPtoPixels(6);
			int padV = pBasics.DPtoPixels(1);
			view.setPadding(padH, padV, padH, padV);
			((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
			
			// View ids start at 29000 for the first column, so odd ids, meaning the 2nd, 4th and
			// so on columns, get the translated tint.
			int iCol=28999;
			
			for (gsEditor ED : columnas) {

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				
		    	iCol++;
		    	
				TextView TV = new TextView(mContext);			
				TV.setId(iCol);
				if (iCol % 2 != 0) { TV.setBackgroundColor(0x20778899); }
				double DIV = 1;
				// Below 8 inches the base width is the editor width divided by 1.5 (150 becomes
				// 100 pixels), while the layout weight stays the full editor width, so extra space
				// is shared in proportion to editor widths.
				if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
				TV.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
				TV.setLayoutParams(iLayout);
				TV.setMaxLines(1);
				TV.setEllipsize(TextUtils.TruncateAt.END);
				if (!pBasics.isPlus8Inch())	{ TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); }
				else { TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); }
				TV.setTextColor(0xFFFFFFFF);
				// Falls back to the system bold face when no custom bold typeface is loaded.
				if (psCommon.tf_Bold==null) { TV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); } else { TV.setTypeface(psCommon.tf_Bold); }
				
				switch (ED.getColumnOperationKind()) {
					case None :
						TV.setText("");
						break;
					case Count:
						TV.setText(new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols).format(NumRegistros));
						break;
					// The loop finds the slot whose recorded index equals this column's index; a
					// column with no slot keeps empty text.
					case Sum: 
						for (int j=0 ; j<Columnas.length ; j++)
							if (Columnas[j]== columnas.indexOf(ED)) {
								TV.setText(getDisplayValue(DD, Sumatorios[j]));
							}
						break;
				}
				
			    int iSS = pBasics.DPtoPixels(8);
				TV.setPadding(5, iSS, 5, iSS);

				switch (DD.getDomain_Align()){
				case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					break;
				case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					break;
				case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					break;
				default: break;
				}
				
				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(TV);
				
			} 
			
			return view;

		}

		public View getView_LowDensity(int position, View convertView, ViewGroup parent){
			
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View view = infalInflater.inflate(R.layout.grid_item, parent, false);

			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
			int padH = pBasics.DPtoPixels(6);
			int padV = pBasics.DPtoPixels(1);
			view.setPadding(padH, padV, padH, padV);
			((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
			
			int iCol=28999;
			
			for (gsEditor ED : columnas) {

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				
		    	iCol++;
		    	
				TextView TV = new TextView(mContext);			
				TV.setId(iCol);
				if (iCol % 2 != 0) { TV.setBackgroundColor(0x20778899); }
				double DIV = 1;
				if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
				TV.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
				TV.setLayoutParams(iLayout);
				TV.setMaxLines(1);
				TV.setEllipsize(TextUtils.TruncateAt.END);
				if (!pBasics.isPlus8Inch())	{ TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); }
				else { TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); }
				TV.setTextColor(0xFFFFFFFF);
				if (psCommon.tf_Bold==null) { TV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); } else { TV.setTypeface(psCommon.tf_Bold); }
				
				switch (ED.getColumnOperationKind()) {
					case None :
						TV.setText("");
						break;
					case Count:
						TV.setText(new DecimalFormat("###,###,##0", psCommon.siodroidDecimalFormatSymbols).format(NumRegistros));
						break;
					case Sum: 
						for (int j=0 ; j<Columnas.length ; j++)
							if (Columnas[j]== columnas.indexOf(ED)) {
								TV.setText(getDisplayValue(DD, Sumatorios[j]));
							}
						break;
				}
				
			    int iSS = pBasics.DPtoPixels(8);
				TV.setPadding(5, iSS, 5, iSS);

				switch (DD.getDomain_Align()){
				case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					break;
				case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					break;
				case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					break;
				default: break;
				}
				
				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(TV);
				
			}

			// An inert icon occupies the space the edit button takes in narrow data rows.
			if (HASEDITFUNCIONALITY) {
				
				ImageView EDIT = new ImageView(mContext);
				EDIT.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16);
				EDIT.setLayoutParams(iLayout);
				EDIT.setPadding(5, 0, 5, 0);

				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(EDIT);

			}
			
			return view;

		}		
		
				
	}

	

	/**
	 * Header adapter with one row of column labels, using the same width and weight rules as the
	 * data rows so each label sits above its column. It uses dark text, 2dp vertical padding and a
	 * new view on each call.
	 */
	public class gsEditGridCabeceraAdapter extends BaseAdapter { 
		private Context mContext;		
		public gsEditGridCabeceraAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public Boolean IsHoneycomb(){
			return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The narrow variant differs only by the trailing placeholder that lines the labels up
			// with the edit button column.
			return isfullSizeSuitable() ? getView_HighDensity(position, convertView, parent) : getView_LowDensity(position, convertView, parent);
		}
		
		public View getView_HighDensity(int position, View convertView, ViewGroup parent){
			
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View view = infalInflater.inflate(R.layout.grid_item, parent, false);

			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
			int padH = pBasics.DPtoPixels(6);
			int padV = pBasics.DPtoPixels(2);
			view.setPadding(padH, padV, padH, padV);
			((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
			
			int iCol=28999;
			
			for (gsEditor ED : columnas) {

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				
		    	iCol++;
		    	
				TextView TV = new TextView(mContext);			
				TV.setId(iCol);
				
				double DIV = 1;
				if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
				TV.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
				TV.setLayoutParams(iLayout);
				TV.setMaxLines(1);
				TV.setEllipsize(TextUtils.TruncateAt.END);
				if (!pBasics.isPlus8Inch())	{ TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); }
				else { TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); }
				TV.setTextColor(0xFF263238);
				if (psCommon.tf_Bold==null) { TV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); } else { TV.setTypeface(psCommon.tf_Bold); }
				
				TV.setText(ED.getEditorLabel());
				
			    int iSS = pBasics.DPtoPixels(8);
				TV.setPadding(5, iSS, 5, iSS);

				switch (DD.getDomain_Align()){
				case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					break;
				case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					break;
				case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					break;
				default: break;
				}
				
				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(TV);
				
			} 
			
			return view;

		}

		public View getView_LowDensity(int position, View convertView, ViewGroup parent){
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View view = infalInflater.inflate(R.layout.grid_item, parent, false);

			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
			int padH = pBasics.DPtoPixels(6);
			int padV = pBasics.DPtoPixels(2);
			view.setPadding(padH, padV, padH, padV);
			((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
			
			int iCol=28999;
			
			for (gsEditor ED : columnas) {

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
				
		    	iCol++;
		    	
				TextView TV = new TextView(mContext);			
				TV.setId(iCol);
				
				double DIV = 1;
				if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
				TV.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
				TV.setLayoutParams(iLayout);
				TV.setMaxLines(1);
				TV.setEllipsize(TextUtils.TruncateAt.END);
				if (!pBasics.isPlus8Inch())	{ TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); }
				else { TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); }
				TV.setTextColor(0xFF263238);
				if (psCommon.tf_Bold==null) { TV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); } else { TV.setTypeface(psCommon.tf_Bold); }
				
				TV.setText(ED.getEditorLabel());
				
			    int iSS = pBasics.DPtoPixels(8);
				TV.setPadding(5, iSS, 5, iSS);

				switch (DD.getDomain_Align()){
				case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					break;
				case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					break;
				case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					break;
				default: break;
				}
				
				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(TV);
				
			}

			if (HASEDITFUNCIONALITY) {
				ImageView EDIT = new ImageView(mContext);
				EDIT.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
				LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16);
				EDIT.setLayoutParams(iLayout);
				EDIT.setPadding(5, 0, 5, 0);

				((LinearLayout) view.findViewById(R.id.grid_item_layout)).addView(EDIT);
			}
				
			return view;

		}		
		
				
	}
	
	/**
	 * Edit callbacks receive the grid's own editor and the changed fields; the boolean returned by
	 * onValueEdited decides whether the edit dialog may close, while the result of
	 * onValueEditedNoRefresh is not read here.
	 */
	public interface OnValueEditedListener {
		boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues values);
		boolean onValueEdited(Object sender, gsEditor editor, ContentValues values);
	}
	
	/**
	 * layer is taken from getLayer; isEnforced is true when the tapped row was already selected.
	 */
	public interface OnControlSelectListener {
		void onSelect(Object sender, Object value, boolean isEnforced, int layer);
	}
	
	/**
	 * Serves data rows from THECURSOR, translating display positions to cursor rows through
	 * iValues in sorted mode. Drawing a row moves the shared cursor to it, and both row builders
	 * end by calling Posiciona so the cursor returns to the selected row. Rows are recycled: child
	 * views are created once per row view and found again by id.
	 */
	public class gsEditGridAdapter extends BaseAdapter { 
		
		class InnerValue
		{
			ContentValues values;
			int numreg;
		}
		
		ArrayList<InnerValue> mInnerValues = new ArrayList<InnerValue>();
		
		public int	LAST_SELECTED_POSITION=-1;

		private inoutCard theCard;
		
		private Context mContext;
		
		/**
		 * In sorted mode the constructor records every cursor row with its sort key, sorts them,
		 * selects display row 0 (the smallest key) and moves the cursor there, so a new adapter
		 * always resets the selection to the first sorted row.
		 */
		public gsEditGridAdapter(Context context, pCursor cursor) {
			
			mContext = context;
			THECURSOR	= cursor;
			
			if (isSorted && sortEditor!=null){
				iValues.clear();
				// The pBasics flag is held false while the cursor is walked and restored to true
				// once sorting is done.
				pBasics.autoRefreshImagenes = false;
				THECURSOR.moveToFirst();
				while (!THECURSOR.getCursor().isAfterLast()) {
					innerValue IV = new innerValue(); 
					IV.numreg = THECURSOR.getCursor().getPosition();
			    	if (sortEditor.getMustBeTranslated())
			    		IV.translated = cComponentsCommon.getMasterLanguageString(THECURSOR.getString(sortEditor.getEditorField().getFieldName()));
			    	else
			    		IV.translated = THECURSOR.getString(sortEditor.getEditorField().getFieldName());
			    	iValues.add(IV);
			    	THECURSOR.moveToNext();
				}
				
				Collections.sort(iValues, new innerValuesComparer());
				pBasics.autoRefreshImagenes = true;

				setSelectedElement(0);
				Posiciona();
				
			}
			
		}
		
		/**
		 * Hidden editors used by the inline controls, named after their column plus
		 * "_EDITVALUESNOW" and created while the first row is drawn. EditButtonClick clears and
		 * refills the list with the dialog editors, and the Accept handler and SaveToDatabase_z
		 * match entries to columns by that name.
		 */
		private ArrayList<gsEditor> theEditors = new ArrayList<gsEditor>();
		
		/**
		 * One permit, so at most one edit dialog is open at a time.
		 */
		private Semaphore mutex = new Semaphore(1);
		pCursor THECURSOR;
		
		@Override
		public int getCount() {
			// Zero when there is no cursor, so the grid shows no rows instead of failing.
			return THECURSOR!=null && THECURSOR.getCursor()!=null ? THECURSOR.getCursor().getCount():0;
		}

		@Override
		public Object getItem(int position) {
			ContentValues values=null;
			
			try {
				if (THECURSOR != null) {
					if (isSorted && sortEditor!=null){
						THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
					} else {
						THECURSOR.getCursor().moveToPosition(position);
					}
					values = pBasics.getRecord(THECURSOR.getCursor());
				}
			} catch (Exception e) {
				values=null;
			}
			
			return values;
			
		}
		
		/**
		 * Display index to cursor row. Example: with numregs [4, 1, 7], position 2 gives 7; an
		 * out-of-range index or a null cursor gives 0.
		 */
		public int getNormalizedPosition(int position){
			int aRetorno=0;
			if (THECURSOR!=null) {
				try {
					if (isSorted && sortEditor!=null){
						aRetorno = iValues.get(position).numreg;
					} else {
						aRetorno = position;
					}
				} catch (Exception e) {
					aRetorno=0;
				}
			}
			return aRetorno;
		}
		
		/**
		 * Cursor row to display index, the inverse of getNormalizedPosition: with numregs [4, 1,
		 * 7], row 7 gives 2. A row absent from iValues gives 0 rather than -1.
		 */
		public int getVirtualPosition(int position){
			int aRetorno=0;
			if (THECURSOR!=null) {
				try {
					aRetorno = position;
					if (isSorted && sortEditor!=null){
						aRetorno=0;
						for (innerValue IV : iValues){
							if (IV.numreg == position){
								aRetorno = iValues.indexOf(IV);
								break;
							}
						}
					}
				} catch (Exception e) {
					aRetorno=0;
				}
			}
			return aRetorno;
		}
			
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public Boolean IsHoneycomb(){
			return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB;
		}
		

		/**
		 * Searches sort keys only, so outside sorted mode it returns -1; otherwise it returns the
		 * display index of the first key equal to codigo according to pBasics.isEquals.
		 */
		public int getItemPosition(String codigo) {
			
			if (isSorted){
				for (innerValue IV : iValues) {
					if (pBasics.isEquals(codigo,IV.translated)){
						int aRetorno = iValues.indexOf(IV);
						return aRetorno;
	   		        }
				}
			}
			
			return -1;
		}
		
		/**
		 * Scans cursor rows in cursor order, not sorted order, and returns the first row whose
		 * fieldCodigo column equals codigo; the cursor is left on that row, or past the last row
		 * when the result is -1.
		 */
		public int getItemPositionNEW(String codigo, String fieldCodigo) {
			
			if (THECURSOR!=null){
				THECURSOR.getCursor().moveToFirst();
				while (!THECURSOR.getCursor().isAfterLast()) {
					if (pBasics.isEquals(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)),codigo)){
						int aRetorno = THECURSOR.getCursor().getPosition();
						return aRetorno;
	   		        }
					THECURSOR.getCursor().moveToNext();
				}
			}
			
			return -1;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return isfullSizeSuitable() ? getView_HighDensity(position, convertView, parent) : getView_LowDensity(position, convertView, parent);
		}
		
		/**
		 * Wide layout: each cell TextView has id 30000 plus its column index, and each inline
		 * editor has that id plus 100 (column 0 uses 30000 and 30100). Ids stay distinct while
		 * there are no more than 100 columns. Image-domain columns get no TextView.
		 */
		public View getView_HighDensity(int position, View convertible, ViewGroup parent){

			LinearLayout LLA;
			View view;
			
			TextView TV;
			
			boolean isNew=false;
			
			LLA = (LinearLayout) convertible;

			if (LLA==null) {
				
				isNew=true;

				LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				view = infalInflater.inflate(R.layout.grid_item, parent, false);
	
				view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
				((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
				LLA	= (LinearLayout) view;
			}
			
		    // The selected row uses the selected drawable; other rows alternate odd and even
		    // drawables by display position.
		    if (getSelectedElement() != position) {
		    	if (position % 2 != 0) {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd",""));
		    		} else {
		    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd",""));
		    		}
		    	} else {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even",""));
		    		} else {
		    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even",""));
		    		}
		    	}
		    } else {
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected",""));
	    		} else {
	    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected",""));
	    		}
		    }

			pBasics.autoRefreshImagenes=false;
			
			// Reads the row's values by moving the shared cursor; Posiciona at the end moves it
			// back.
			if (isSorted && sortEditor!=null){
				THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
			} else {
				THECURSOR.getCursor().moveToPosition(position);
			}
			
			pBasics.autoRefreshImagenes=true;
			
			int iCol=29999;
			
			gsEditor ED_NUEVO;
			
			//Los editores en línea solo se crean la primera vez; después se reutilizan
			boolean editcomponentscreated=false;
			// Once theEditors holds anything, later rows reuse the hidden editors by name instead
			// of creating new ones.
			if (theEditors.size()>0) editcomponentscreated=true;
			
			for (gsEditor ED : columnas) {
				
		    	iCol++;
		    	
		    	ED_NUEVO = null;

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
		    			   	
		    	switch (DD.getDomain_InfoKind())
		    	{
		    	case Image:
		    		
		    		break;
		    		
		    	default:
		    		
		    		if (isNew) {
						
		    			TV = new TextView(mContext);
						TV.setId(iCol);
			    		TV.setTextColor(0xFF000000);
						
						double DIV = 1;

						if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
						
						LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
						TV.setLayoutParams(iLayout);
					    int iSS = pBasics.DPtoPixels(7);
						TV.setPadding(5, iSS, 5, iSS);
						TV.setMaxLines(1);
						TV.setEllipsize(TextUtils.TruncateAt.END);
						if (!pBasics.isPlus8Inch())	{
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12); 
						} else { 
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						}
						if (bigText){
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						}
						if (psCommon.tf_Normal !=null) { TV.setTypeface(psCommon.tf_Normal); } 
						
						TV.setGravity(Gravity.CENTER_VERTICAL);

						switch (DD.getDomain_Align()){
		    			case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    				break;
		    			case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    				break;
		    			case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		    				break;
		    			default: break;
						}
						
						((LinearLayout) LLA.findViewById(R.id.grid_item_layout)).addView(TV);

		    		} else {
		    			
		    			TV = (TextView) LLA.findViewById(iCol);
		    			
		    		}

		    		// AsIs domains are formatted with the domain looked up by id; other domain
		    		// kinds use the editor's own domain object, which a combo editor gets from
		    		// gsDataDomainWrapper.InstanciaDomain.
		    		if (DD.getDomain_Kind() == pEnum.DataDomainKind.AsIs) {
				    	if (ED.getMustBeTranslated())
				    		TV.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR)));
				    	else
		    			TV.setText(getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR));
		    		} else {
				    	if (ED.getMustBeTranslated())
				    		TV.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue((gsDataDomain) ED.getEditorDomainObject(), ED.getEditorField().getFieldName(),THECURSOR)));
				    	else
		    			TV.setText(getDisplayValue((gsDataDomain) ED.getEditorDomainObject(), ED.getEditorField().getFieldName(),THECURSOR));
		    		}

					break;
		    	}
		    	
		    	// Inline editors exist only when the grid and this column are both editable.
		    	if (HASEDITFUNCIONALITY && !ED.getEditorReadOnly())	{
			    	switch (ED.getEditorKind()) {
					case Edit:
						
						if (!editcomponentscreated) {
							
							Log.d("gsEditGrid", "CREATING NEW gsEditText");

							ED_NUEVO 	= new gsEditor();
							ED_NUEVO.setEditorKind(ED.getEditorKind());
							ED_NUEVO.setEditorDomain(ED.getEditorDomain());
							ED_NUEVO.setEditorField(ED.getEditorField());
							ED_NUEVO.setEditorHeight(-5);
							ED_NUEVO.setEditorWidth(-5);
							ED_NUEVO.setEditorLabel(null);
							ED_NUEVO.setEditorName(ED.getEditorName() + "_EDITVALUESNOW");
							ED_NUEVO.setEditorReadOnly(ED.getEditorReadOnly());
							ED_NUEVO.setIsEditable(true);
							// A confirmed change from the inline editor is saved at once through
							// SaveToDatabase.
							ED_NUEVO.addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
								@Override
								public void OnCurrentValueChanged(Object sender, Object value) {
									Log.d("gsEditGrid", "OnCurrentValueChanged -> gsEditText gEditor sender="+((gsEditText) sender).getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+((gsEditText) sender).getEditor().LAST_KNOWN_VALUE);
									SaveToDatabase(sender, value);										
								}
							});
					
							theEditors.add(ED_NUEVO);

						} else {
							
							for (gsEditor EDD : theEditors) if (pBasics.isEquals(EDD.getEditorName(), ED.getEditorName() + "_EDITVALUESNOW")) ED_NUEVO=EDD;
							
						}
						
						gsEditText ET;
						if (isNew) {
							ET = new gsEditText(mContext);
							ET.setId(iCol+100);
							double DIV = 1;
							if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
							LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
							ET.setLayoutParams(iLayout);
							pBasics.DPtoPixels(7);
						    int iSS = 0;
							ET.setPadding(5, iSS, 5, iSS);
							ET.setEditor(ED_NUEVO);
							ET.setLayoutParams(iLayout);
							ET.setViewHeight(-5);
							ET.setViewWidth(-5);
							ET.setFocusable(true);
							ET.setClickable(true);
							ET.setEnabled(true);
							ED_NUEVO.setComponentReference(ET);
							// A change is passed on only when it differs from LAST_KNOWN_VALUE, or
							// when none is known. Example: with "5" known, typing "5" again does
							// nothing, while "6" triggers CurrentValueChanged and a save.
							ET.setOnControlChangeValueListener(
								new gsEditBaseControl.OnControlChangeValueListener() {
									@Override
									public void onChangeValue(Object sender, Object value) {
										Log.d("gsEditGrid", "onChangeValue -> gsEditText sender="+((gsEditText) sender).getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+((gsEditText) sender).getEditor().LAST_KNOWN_VALUE);
										if (((gsEditText) sender).getEditor().LAST_KNOWN_VALUE != null){
											if (!pBasics.isEquals((String) ((gsEditText) sender).getEditor().LAST_KNOWN_VALUE, (String)value)){
												((gsEditText) sender).getEditor().CurrentValueChanged(sender, value);
											}
										} else {
											((gsEditText) sender).getEditor().CurrentValueChanged(sender, value);
										}
									}
								}
							);
												
							ET.CreateVisualComponent();
							((LinearLayout) LLA.findViewById(R.id.grid_item_layout)).addView(ET);
						} else {
							ET = (gsEditText) LLA.findViewById(iCol+100);
						}
						
					    // One hidden editor serves a column across all rows and points at one
					    // row's control at a time. If this row's control is already referenced,
					    // only visibility is toggled; otherwise the selected row takes over the
					    // reference and is loaded with the cell value, and other rows show the
					    // plain text.
					    if (ED_NUEVO.getComponentReference() == ET)	{
					    	
					    	if (getSelectedElement() == position) {
					    		
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.GONE);

								if (ET!=null)
									ET.setVisibility(View.VISIBLE);

							} else {
								
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.VISIBLE);
								
								if (ET!=null)
									ET.setVisibility(View.GONE);
							}
					    	
					    } else {
					    	
							if (getSelectedElement() == position) {
									ED_NUEVO.setComponentReference(ET);
									TextView TT = (TextView) LLA.findViewById(iCol);
									if (TT!=null)
										TT.setVisibility(View.GONE);
									if (ET!=null) {
										ET.setVisibility(View.VISIBLE);
										// LAST_KNOWN_VALUE is set to the displayed value before
										// SetValue, so loading the row does not count as an edit
										// and is not saved back.
										ET.getEditor().LAST_KNOWN_VALUE=getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR);
										ET.SetValue(getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR));				    		
									}
							}
							else
							{
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.VISIBLE);
								
								if (ET!=null)
									ET.setVisibility(View.GONE);
							}
					    	
					    }
						
						break;
					case ComboBox:
						
						if (!editcomponentscreated) {
							
							Log.d("gsEditGrid", "CREATING NEW gsEditComboBox");
							
							ED_NUEVO 	= new gsEditor();
							ED_NUEVO.setEditorKind(ED.getEditorKind());
							ED_NUEVO.setEditorDomain(ED.getEditorDomain());
							ED_NUEVO.setEditorField(ED.getEditorField());
							ED_NUEVO.setEditorHeight(-5);
							ED_NUEVO.setEditorWidth(-5);
							ED_NUEVO.setEditorLabel(null);
							ED_NUEVO.setEditorName(ED.getEditorName() + "_EDITVALUESNOW");
							ED_NUEVO.setEditorReadOnly(ED.getEditorReadOnly());
							ED_NUEVO.setIsEditable(true);
							ED_NUEVO.addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
								@Override
								public void OnCurrentValueChanged(Object sender, Object value) {
									Log.d("gsEditGrid", "OnCurrentValueChanged -> gsEditComboBox gEditor sender="+((gsEditComboBox) sender).getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+((gsEditComboBox) sender).getEditor().LAST_KNOWN_VALUE);
									SaveToDatabase(sender, value);										
								}
							});
				    		
				    		// A non-AsIs domain gets its own domain object instance for the
				    		// combo's list values.
				    		gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(ED_NUEVO.getEditorDomain());
				    		if (tDomain!=null && tDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs){
				    			gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(ED_NUEVO.getEditorDomain());
				    			ED_NUEVO.setEditorDomainObject(ee);
				    		}
				    		
							theEditors.add(ED_NUEVO);
							
						} else {
							
							for (gsEditor EDD : theEditors) if (pBasics.isEquals(EDD.getEditorName(), ED.getEditorName() + "_EDITVALUESNOW")) ED_NUEVO=EDD;

						}
						
						gsEditComboBox CB;
						
						if (isNew) {
							
							CB = new gsEditComboBox(mContext);
							CB.setId(iCol+100);
							double DIV = 1;
							if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
							LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
							CB.setLayoutParams(iLayout);
							pBasics.DPtoPixels(7);
						    int iSS = 0;
							CB.setPadding(5, iSS, 5, iSS);
							CB.setEditor(ED_NUEVO);
							if (ED.getValueMandatory())
								CB.ForceNotRequired = false;
							else
								CB.ForceNotRequired = true;
							CB.ForceNotRequired = true;
							
							CB.setLayoutParams(iLayout);
							CB.setViewHeight(-5);
							CB.setViewWidth(-5);
							CB.CreateVisualComponent();
							((LinearLayout) LLA.findViewById(R.id.grid_item_layout)).addView(CB);

						} else {
							
							CB = (gsEditComboBox) LLA.findViewById(iCol+100);
							
						}
						
						// The listener is set on every bind because the combo may be a recycled
						// view; it applies the same LAST_KNOWN_VALUE check as the text editor.
						CB.setOnControlChangeValueListener(
							new gsEditBaseControl.OnControlChangeValueListener() {
								@Override
								public void onChangeValue(Object sender, Object value) {
									Log.d("gsEditGrid", "onChangeValue -> gsEditComboBox sender="+((gsEditComboBox) sender).getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+((gsEditComboBox) sender).getEditor().LAST_KNOWN_VALUE);
									if (((gsEditComboBox) sender).getEditor().LAST_KNOWN_VALUE != null){
										if (!pBasics.isEquals((String) ((gsEditComboBox) sender).getEditor().LAST_KNOWN_VALUE, (String)value)){
											((gsEditComboBox) sender).getEditor().CurrentValueChanged(sender, value);
										}
									} else {
										((gsEditComboBox) sender).getEditor().CurrentValueChanged(sender, value);
									}
								}
							}
						);
						
					    if (ED_NUEVO.getComponentReference() != CB)	{
					    	if (getSelectedElement() == position) {
								ED_NUEVO.setComponentReference(CB);
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.GONE);
								if (CB!=null) {
									CB.setVisibility(View.VISIBLE);
									CB.setEditor(ED_NUEVO);
									// Unlike the text editor, which is loaded with the formatted
									// display value, the combo is loaded with the raw column
									// string, and LAST_KNOWN_VALUE is set to that same string
									// first.
									CB.getEditor().LAST_KNOWN_VALUE=THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ED.getEditorField().getFieldName()));
									Log.d("gsEditGrid", "gsComboBox setting value over="+CB.getEditor().getEditorField().getFieldName()+" for a value="+THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ED.getEditorField().getFieldName()))+" and LAST_KNOWN_VALUE="+CB.getEditor().LAST_KNOWN_VALUE);
									CB.SetValue(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ED.getEditorField().getFieldName())));				    		
								}
							}
							else
							{
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.VISIBLE);
								if (CB!=null)
									CB.setVisibility(View.GONE);
							}
					    	
					    } else {
					    	
							if (getSelectedElement() == position) {
								{
									TextView TT = (TextView) LLA.findViewById(iCol);
									if (TT!=null)
										TT.setVisibility(View.GONE);
									if (CB!=null) {
										CB.setVisibility(View.VISIBLE);
										CB.setEditor(ED_NUEVO);
									}
								}
							}
							else
							{
								TextView TT = (TextView) LLA.findViewById(iCol);
								if (TT!=null)
									TT.setVisibility(View.VISIBLE);
								if (CB!=null)
									CB.setVisibility(View.GONE);
							}
							
					    }
					    
						break;
					}

		    	}
		    	
				if (HASEDITFUNCIONALITY && !ED.getEditorReadOnly())	{
					if (getSelectedElement() == position) {
						
					}
				}
				
			}
			
			// Drawing this row moved the shared cursor, so it is put back on the selected row.
			Posiciona();
			
			return LLA;
			
		}
		
		
		/**
		 * Saves a single field: the new value is stored under the edited column's field name and
		 * recorded as LAST_KNOWN_VALUE, so repeating it later sends nothing. It is then handed to
		 * onValueEditedNoRefresh with the grid's editor, and the listener's result is not read.
		 */
		public void SaveToDatabase(Object sender, Object value) {
			
			ContentValues values = new ContentValues();

			gsEditBaseControl BC = (gsEditBaseControl) sender;  
			gsEditor ED1 = BC.getEditor();
				
    		if (ED1.getEditorKind() != pEnum.EditorKindEnum.ComboBox) {
				values.put(ED1.getEditorField().getFieldName(), (String) value);
				ED1.LAST_KNOWN_VALUE=(String)value;
			}
    		else {
				values.put(ED1.getEditorField().getFieldName(), (String) value);
				ED1.LAST_KNOWN_VALUE=(String)value;
			}
		    
	 	    Log.d("gsEditGrid", "BEFORE onValueEditedListener with values="+values);
		    if (onValueEditedListener!= null) {
		    	onValueEditedListener.onValueEditedNoRefresh(null, getEditor(), values);
		    }
		    
		}
		
		/**
		 * Collects every bound column's current value from the controls referenced by theEditors,
		 * matched by the "_EDITVALUESNOW" name, and passes them together to
		 * onValueEditedNoRefresh. Each matched editor must have a component reference of the
		 * matching control type, or the cast throws.
		 */
		public void SaveToDatabase_z(Object sender, Object value) {
			
			ContentValues values = new ContentValues();

		    for (gsEditor EDD: theEditors) {
				for (gsEditor ED1: columnas) {
					if (!ED1.getEditorField().getIsUnbound() && pBasics.isEquals(EDD.getEditorName(), ED1.getEditorName() + "_EDITVALUESNOW")) { 
						
			    		if (ED1.getEditorKind() != pEnum.EditorKindEnum.ComboBox) {
							values.put(ED1.getEditorField().getFieldName(), (String) ((gsEditText) EDD.getComponentReference()).GetValue());
						}
			    		else {
							values.put(ED1.getEditorField().getFieldName(), (String) ((gsEditComboBox) EDD.getComponentReference()).GetValue());
							ED1.LAST_KNOWN_VALUE=(String) ((gsEditComboBox) EDD.getComponentReference()).GetValue();
						}
											
			    	}
			    }
		    }
		    
		    if (onValueEditedListener!= null) {
		    	onValueEditedListener.onValueEditedNoRefresh(null, getEditor(), values);
		    }
		    
		}
		
		/**
		 * Narrow layout: the same read-only cells as the wide layout, plus a trailing ImageView at
		 * id 30000 plus the column count (30003 for three columns). It acts as the edit button on
		 * the selected row and as an inert placeholder on the others.
		 */
		public View getView_LowDensity(int position, View convertible, ViewGroup parent){

			LinearLayout LLA;
			View view;
			
			TextView TV;
			
			boolean isNew=false;
			
			LLA = (LinearLayout) convertible;

			if (LLA==null) {
				
				isNew=true;

				LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				view = infalInflater.inflate(R.layout.grid_item, parent, false);
	
				view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
				((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
				LLA	= (LinearLayout) view;
			}
			
		    if (getSelectedElement() != position) {
		    	if (position % 2 != 0) {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd",""));
		    		} else {
		    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd",""));
		    		}
		    	} else {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even",""));
		    		} else {
		    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even",""));
		    		}
		    	}
		    } else {
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	    			LLA.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected",""));
	    		} else {
	    			LLA.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected",""));
	    		}
		    }

			pBasics.autoRefreshImagenes=false;
			
			if (isSorted && sortEditor!=null){
				THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
			} else {
				THECURSOR.getCursor().moveToPosition(position);
			}
			
			pBasics.autoRefreshImagenes=true;
			
			int iCol=29999;

			for (gsEditor ED : columnas) {
				
		    	iCol++;

		    	gsDataDomain DD = gsCommonDomains.GetDataDomainFindById(ED.getEditorDomain());
		    			   	
		    	switch (DD.getDomain_InfoKind())
		    	{
		    	case Image:
		    		break;
		    		
		    	default:
		    		
		    		if (isNew) {

		    			TV = new TextView(mContext);
			    		TV.setId(iCol);
			    		TV.setTextColor(0xFF000000);
				
						double DIV = 1;
						if (!pBasics.isPlus8Inch())	{ DIV=1.5; }
						LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams((int)(ED.getEditorWidth()/DIV), LinearLayout.LayoutParams.MATCH_PARENT, ED.getEditorWidth());
						TV.setLayoutParams(iLayout);
					    int iSS = pBasics.DPtoPixels(7);
						TV.setPadding(5, iSS, 5, iSS);
						TV.setMaxLines(1);
						TV.setEllipsize(TextUtils.TruncateAt.END);
						if (!pBasics.isPlus8Inch())	{
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12); 
						} else { 
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						}
						if (bigText){
							TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						}
						if (psCommon.tf_Normal !=null) { TV.setTypeface(psCommon.tf_Normal); } 
						TV.setGravity(Gravity.CENTER_VERTICAL);
						
						switch (DD.getDomain_Align()){
						case Left : TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							break;
						case Center : TV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							break;
						case Right : TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							break;
						default: break;
						}
						
						((LinearLayout) LLA.findViewById(R.id.grid_item_layout)).addView(TV);

		    		} else {
		    			
		    			TV = (TextView) LLA.findViewById(iCol);
		    			
		    		}

		    		if (DD.getDomain_Kind() == pEnum.DataDomainKind.AsIs) {
				    	if (ED.getMustBeTranslated())
		    				TV.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR)));
				    	else
		    			TV.setText(getDisplayValue(DD, ED.getEditorField().getFieldName(),THECURSOR));
		    		} else {
				    	if (ED.getMustBeTranslated())
			    				TV.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue((gsDataDomain) ED.getEditorDomainObject(), ED.getEditorField().getFieldName(),THECURSOR)));
				    	else
		    			TV.setText(getDisplayValue((gsDataDomain) ED.getEditorDomainObject(), ED.getEditorField().getFieldName(),THECURSOR));
		    		}

					break;
		    	}
		    	
			}
			
		    // adiciono el botón final 
			++iCol;
			
			// The button id is one past the last cell id, so it never clashes with the cells' ids.
			if (HASEDITFUNCIONALITY) {

				ImageView EDIT;
				
				if (isNew) {
					
					EDIT = new ImageView(mContext);
					EDIT.setId(iCol);

					LinearLayout.LayoutParams iLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16);
					EDIT.setLayoutParams(iLayout);
					EDIT.setPadding(5, 0, 5, 0);

					((LinearLayout) LLA.findViewById(R.id.grid_item_layout)).addView(EDIT);

				} else {

					EDIT = (ImageView) LLA.findViewById(iCol);
					
				}
				
				// Recycled views may have been the selected row before, so the listener is cleared
				// explicitly on unselected rows.
				if (getSelectedElement() != position) {
					EDIT.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
					EDIT.setOnClickListener(null);
				}
				else
				{
					EDIT.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.edit_grid_row));
					EDIT.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditButtonClick();
						}
					});
				}
				
			}
		    
			Posiciona();
			
			return LLA;
			
		}
		
		
		/**
		 * The semaphore allows one dialog at a time; a second tap while it is open fails
		 * tryAcquire and does nothing. The permit is released by the Accept handler (only when the
		 * listener allows closing), by the Cancel button and when the dialog is cancelled (back).
		 */
		public void EditButtonClick() {
			try {
				
				if (mutex.tryAcquire()) {
					
					// The card shows one editor per column and is filled from the cursor row that
					// Posiciona left current, which is the selected row.
					theCard = new inoutCard(mContext);
					theCard.setCaption(getCaption());
					theCard.setCancelable(true);
					theCard.Scrolling=true;
					theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							theCard.dismiss();
							mutex.release();
						}
						
					});
					theCard.setCardKind(pEnum.CardKind.Edit);
					
					theCard.CreateView();
					theCard.SetFooterDimension(2, 1);
					
					gsEditButtonSimple BTOK = new gsEditButtonSimple(theContext);
					gsEditor EDBTOK = new gsEditor();
					EDBTOK.setWebClass("MODIFY");
					BTOK.setEditor(EDBTOK);
					BTOK.setCaption(cComponentsCommon.getLanguageString(R.string.Aceptar));
					BTOK.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					BTOK.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					BTOK.CreateVisualComponent();
					BTOK.setOnControlClickListener(
						new gsEditBaseControl.OnControlClickListener() {

							@Override
							public void onClick(Object sender, gsEditor editor) {
								
		        			    // Gathers the dialog editors' values for bound columns, matching
		        			    // dialog editors to columns by their "_EDITVALUESNOW" name.
		        			    ContentValues values = new ContentValues();
		        			    
		        			    for (gsEditor EDD: theEditors) 
		        			    	for (gsEditor ED1: columnas) 
		        			    		if (!ED1.getEditorField().getIsUnbound() && pBasics.isEquals(EDD.getEditorName(), ED1.getEditorName() + "_EDITVALUESNOW")) { 
		        			    			
		        			    			if (ED1.getEditorKind() != pEnum.EditorKindEnum.ComboBox) {
		    									values.put(ED1.getEditorField().getFieldName(), (String) ((gsEditText) EDD.getComponentReference()).GetValue());
		        			    			}
		        			    			else {
		        			    				values.put(ED1.getEditorField().getFieldName(), (String) ((gsEditComboBox) EDD.getComponentReference()).GetValue());
		        			    			}
		        			    			
		        			    		}

		        						// With no listener the dialog always closes; otherwise it
		        						// closes and frees the permit only when onValueEdited
		        						// returns true.
		        						boolean puedesalir=true;
    	        			    
		        					    if (onValueEditedListener!= null) {
		        					    	puedesalir = onValueEditedListener.onValueEdited(sender, getEditor(), values);
		        					    }
		        					    
		        					    if (puedesalir) {
		            						theCard.dismiss();
		            						mutex.release();
		                				}
							}
						}
					);
					
					gsEditButtonSimple BTCANCEL = new gsEditButtonSimple(theContext);
					gsEditor EDBTCANCEL = new gsEditor();
					EDBTCANCEL.setWebClass("CANCEL");
					BTCANCEL.setEditor(EDBTCANCEL);
					BTCANCEL.setCaption(cComponentsCommon.getLanguageString(R.string.Cancelar));
					BTCANCEL.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					BTCANCEL.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					BTCANCEL.CreateVisualComponent();
					BTCANCEL.setOnControlClickListener(
						new gsEditBaseControl.OnControlClickListener() {

							@Override
							public void onClick(Object sender, gsEditor editor) {
								theCard.dismiss();
								mutex.release();
							}
						}
					);
					
					theCard.AddFooterComponent(BTOK);
					theCard.AddFooterComponent(BTCANCEL);
					theCard.EndFooter();
					
					// Los editores
					
					theEditors.clear();
					
					// One dialog editor per column, read-only ones included, stacked by column
					// index; replacing theEditors also replaces the hidden inline editors.
					int Columna=0;
					for (gsEditor ED : columnas) {
						
						gsEditor ED_NUEVO = new gsEditor();
						
						ED_NUEVO.setEditorKind(ED.getEditorKind());
						ED_NUEVO.setEditorDomain(ED.getEditorDomain());
						ED_NUEVO.setEditorHeight(65);
						ED_NUEVO.setEditorWidth(ED.getEditorWidth());
						ED_NUEVO.setEditorLabel(ED.getEditorLabel());
						ED_NUEVO.setEditorName(ED.getEditorName() + "_EDITVALUESNOW");
						ED_NUEVO.setEditorReadOnly(ED.getEditorReadOnly());
						
						ED_NUEVO.setEditorXPos(0);
						ED_NUEVO.setEditorYPos(Columna);
						ED_NUEVO.setDataSource(ED.getDataSource());
						ED_NUEVO.setIsEditable(ED_NUEVO.getIsEditable());
						theEditors.add(ED_NUEVO);
						
						Columna++;
						
					}
					
					// Dialog controls get consecutive ids from 70000, and each control is chained
					// to the next through SetNextEditor, so focus moves down the form in column
					// order.
					int idActual=70000;
					
					gsEditor LASTEDITEDITOR=null;
					boolean BB=false;
					for (gsEditor ED : theEditors) {
						
						if (ED.getEditorKind() != pEnum.EditorKindEnum.ComboBox) {
							
							Construct_Edit(ED, theContext, idActual);
							
							if (LASTEDITEDITOR!=null){
								((gsEditBaseControl) LASTEDITEDITOR.getComponentReference()).SetNextEditor(idActual);
								LASTEDITEDITOR.setNextEditor(ED);
					    	}
							
							LASTEDITEDITOR=ED;
							
							theCard.AddBodyComponent((View) ED.getComponentReference());

				    		// Only the first editable control receives focus.
				    		if (!ED.getEditorReadOnly() && !BB){
				    			BB=true;
								((gsEditText) ED.getComponentReference()).SetFocus();
				    		}
							
							// Controls are loaded with the raw column string of the current cursor
							// row, not the formatted display value.
							if (THECURSOR!=null && THECURSOR.getCursor()!=null) {							
								for (gsEditor ED1 : columnas) { 
						    		if (pBasics.isEquals(ED.getEditorName(), ED1.getEditorName() + "_EDITVALUESNOW")) {
						    			if (ED1.getEditorField() != null) {
						    				((gsEditText) ED.getComponentReference()).SetValue( THECURSOR.getString(ED1.getEditorField().getFieldName()));
							    		}
						    		}
								}
							}							
							
						}
						else {

							Construct_ComboBox(ED, theContext, idActual);
							
							if (LASTEDITEDITOR!=null){
								((gsEditBaseControl) LASTEDITEDITOR.getComponentReference()).SetNextEditor(idActual);
								LASTEDITEDITOR.setNextEditor(ED);
					    	}
							
							LASTEDITEDITOR=ED;

							theCard.AddBodyComponent((View) ED.getComponentReference());

							if (!ED.getEditorReadOnly() && !BB){
				    			BB=true;
								((gsEditComboBox) ED.getComponentReference()).SetFocus();
				    		}
							
							if (THECURSOR!=null && THECURSOR.getCursor()!=null) {							
								for (gsEditor ED1 : columnas) { 
						    		if (pBasics.isEquals(ED.getEditorName(), ED1.getEditorName() + "_EDITVALUESNOW")) {
						    			if (ED1.getEditorField() != null) {
						    				((gsEditComboBox) ED.getComponentReference()).SetValue( THECURSOR.getString(ED1.getEditorField().getFieldName()));
							    		}
						    		}
								}
							}
							
						}
						
						idActual++;
						// A spacer view follows every editor in the card body.
						theCard.AddBodyComponent(Construct_Dummy());
						
					}
				    
					theCard.show();
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	    private View Construct_Dummy(){
	    	return gsEditDummy.getComponent(theContext);
	    }

	    /**
	     * Creates a gsEditText with the editor's position, size and label and the given id, then
	     * registers it as the editor's component reference, which the focus chain and the Accept
	     * handler read.
	     */
	    private void Construct_Edit(gsEditor Editor, Context context, int order){
	    	
			gsEditText aEB = new gsEditText(theContext);
			aEB.setViewLeft(Editor.getEditorXPos());
			aEB.setViewTop(Editor.getEditorYPos());
			aEB.setViewHeight(Editor.getEditorHeight());
			aEB.setViewWidth(Editor.getEditorWidth());
			aEB.setEditor(Editor);
			aEB.setCaption(Editor.getEditorLabel());
			aEB.setId(order);
			
			aEB.CreateVisualComponent();
	    	
			Editor.setComponentReference(aEB);
	    	
	    }

	    
	    /**
	     * Like Construct_Edit, but for a combo that is never marked as required; it takes its list
	     * source from the field's data source and, for non-AsIs domains, a fresh domain object.
	     */
	    private void Construct_ComboBox(gsEditor Editor, Context context, int order){
	    	
	    	gsEditComboBox aEB = new gsEditComboBox(theContext);
			aEB.setViewLeft(Editor.getEditorXPos());
			aEB.setViewTop(Editor.getEditorYPos());
			aEB.setViewHeight(Editor.getEditorHeight());
			aEB.setViewWidth(Editor.getEditorWidth());
			aEB.setEditor(Editor);
			aEB.setCaption(Editor.getEditorLabel());
			aEB.setId(order);
			aEB.ForceNotRequired = true;
			
			if (Editor.getEditorField() != null) {
				if (Editor.getEditorField().getDataSource() != null) {
					aEB.setDataSource(Editor.getEditorField().getDataSource());
				}
			}

    		gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
    		if (tDomain!=null && tDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs){
    			gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());
    			Editor.setEditorDomainObject(ee);
    		}
			
			aEB.CreateVisualComponent();

			Editor.setComponentReference(aEB);
	    	
	    }
		
	}
	
}
