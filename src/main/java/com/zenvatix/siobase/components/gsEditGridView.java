/*
 * Shows one of several kinds of content in an Android GridView and turns taps into selection
 * events: cursor rows, cursor rows with an image, a color palette, simple buttons, a permission
 * toggle list, device tiles or parameter rows. The kind comes from the editor.
 * CreateVisualComponent builds the grid and copies column counts, field names and grid mode from
 * the editor. It then waits for the first pre-draw pass to create the matching inner adapter, so
 * the grid already has a width when item heights are derived. Taps, SetValue and cursor position
 * events feed setSelectedElement, which stores the selected position and redraws whichever adapter
 * matches the current kind. In Edit and EditOne modes taps also toggle a multi-selection, kept in
 * a database column through a listener, in MultiSelectedValues, or in a button's Estado.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioSort;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

/**
 * Overrides the inherited hooks CreateVisualComponent, SetValue, GetValue, Dispose and the three
 * cursor events, and relies on the inherited data cursor, editor, layer and ControlChangeValue
 * notification. The cursor-backed adapters move the same data cursor while drawing, so Posiciona
 * is called after each item is bound to put it back on the selected row.
 */
public class gsEditGridView extends gsEditBaseControl{

	/**
	 * Copied into every item view the Default adapter binds. When it equals articulo and
	 * fieldColor is set, that adapter also reads a per-row color column and marks the cached item
	 * as colored for any non-null, nonzero value.
	 */
	public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;

	/**
	 * The value passed depends on the view kind: a ContentValues row for Default, ListWithImage
	 * and Permission_BBDD, the int color for Colors, and a String code for Buttons, Devices and
	 * Parametros. IsTheSame is true when the tapped position was already the selected one before
	 * the tap, and layer is the control's getLayer().
	 */
	public interface OnControlSelectListener{
		public void onSelect(Object sender, Object value, boolean IsTheSame, int layer);
	}
    /**
     * Built in CreateVisualComponent and set to null by Dispose. The inner adapter is attached to
     * it only at its first pre-draw, so getAdapter() is null until the grid has been laid out
     * once.
     */
    private GridView component;
    
    /**
     * Source list for the Buttons kind. The button adapter holds this same reference, so Estado
     * values written by setItemMultiSelected show up on the adapter's next redraw without copying.
     */
    private ArrayList<pButtonSimple> buttons;
    
    public ArrayList<pButtonSimple> getButtons() {
		return buttons; 
	}

	/**
	 * If the adapter already exists it is repointed at the new list and redrawn. Otherwise the
	 * list is only stored, and the pre-draw step hands it to the button adapter when that adapter
	 * is created.
	 */
	public void setButtons(ArrayList<pButtonSimple> buttons) {
		this.buttons = buttons;
		
		if (buttonadapter!=null){
			buttonadapter.buttons=this.buttons;
			buttonadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Color values for the Colors kind, drawn as swatches and shown as eight hex digits. A tap
	 * passes the chosen int, not its position, to the listeners.
	 */
	private ArrayList<Integer> colores;
    
    public ArrayList<Integer> getColores() {
		return colores;
	}

	/**
	 * Same hand-over as setButtons: redraws the live Colors adapter, or leaves the list for the
	 * pre-draw step to pass in.
	 */
	public void setColores(ArrayList<Integer> colores) {
		this.colores = colores;
		
		if (coloradapter!=null){
			coloradapter.colores=this.colores;
			coloradapter.notifyDataSetChanged();			
		}
			
	}

    /**
     * Tiles for the Devices kind; each entry supplies the code matched against fixed codes for
     * caption and icon, a filled flag and two configuration lines.
     */
    private ArrayList<pCommonClases.DeviceButton> devices;
    
    public ArrayList<pCommonClases.DeviceButton> getDevices() {
		return devices;
	}

	/**
	 * Repoints and redraws an existing device adapter; before the first pre-draw it only stores
	 * the list.
	 */
	public void setDevices(ArrayList<pCommonClases.DeviceButton> devices) {
		this.devices = devices;
		
		if (deviceadapter!=null){
			deviceadapter.devices=this.devices;
			deviceadapter.notifyDataSetChanged();			
		}
			
	}
	
	/**
	 * Rows for the Parametros kind. The parameter adapter writes edited values back into these
	 * entries with setCurrentValue, so after editing, callers read the results from this list.
	 */
	private ArrayList<pCommonClases.ParametroButton> parametros;
    
    public ArrayList<pCommonClases.ParametroButton> getParametros() {
		return parametros;
	}

	/**
	 * Repoints and redraws an existing parameter adapter; before the first pre-draw it only stores
	 * the list.
	 */
	public void setParametros(ArrayList<pCommonClases.ParametroButton> parametros) {
		this.parametros = parametros;
		
		if (parametroadapter!=null){
			parametroadapter.parametros=this.parametros;
			parametroadapter.notifyDataSetChanged();			
		}
			
	}

	/**
	 * Cursor column names copied from the editor's field definitions in CreateVisualComponent. Any
	 * that the editor lacks stay null; adapters look columns up by these names, and fieldCodigo is
	 * also the key stored in MultiSelectedValues.
	 */
	public String fieldCodigo;
    public String fieldNombre;
    public String fieldNombreExtended;
    public String fieldSelected;
    public String fieldColor;
    public String fieldImagen;
    
    /**
     * Only the adapter matching the view kind at the first pre-draw is created, and the rest stay
     * null. That is why each use below is guarded by a null check or sits in the branch of its own
     * kind.
     */
    private gsEditGridViewAdapter adapter=null;
    
    private gsEditGridViewColorAdapter coloradapter=null;
    
    private gsEditGridViewButtonAdapter buttonadapter=null;

    private gsEditGridViewPermissionBBDDAdapter permbbddadapter=null;
    
    private gsEditGridViewDeviceAdapter deviceadapter=null;
    
    private gsEditGridViewParametroAdapter parametroadapter=null;
    
    private gsEditGridViewListWithImageAdapter listwithimageadapter=null;
    
    /**
     * For buttons this hides the caption and switches between two background drawables by
     * selection state; it is also copied into each Default item view.
     */
    private boolean isFullImage=false;
	/**
	 * Read when the adapter is chosen at the first pre-draw and on every click and refresh. The
	 * adapter is built once from the value held at that moment.
	 */
	private pEnum.GridViewKind viewKind=pEnum.GridViewKind.Default;
	
	public void setViewKind(pEnum.GridViewKind viewKind) {
		this.viewKind = viewKind;
	}
	
	public pEnum.GridViewKind getViewKind() {
		return viewKind;
	}

    /**
     * Holds the same column count passed to setNumColumns, because GridView.getNumColumns only
     * exists from API 11 (Honeycomb). The pre-Honeycomb height branches divide the grid width by
     * this field instead.
     */
    private int NUMCOLUMNAS=1;
    /**
     * In Edit and EditOne a tap toggles a multi-selection; in other modes it only sets the single
     * selected position. The Default adapter draws no highlight at all in Normal.
     * CreateVisualComponent overwrites this from the editor when one is set.
     */
    private pEnum.ButtonsGridModeEnum buttonsGridMode=pEnum.ButtonsGridModeEnum.Normal;
    public void setButtonsGridMode(pEnum.ButtonsGridModeEnum valor){
    	buttonsGridMode=valor;
    }
    public pEnum.ButtonsGridModeEnum getButtonsGridMode(){
    	return buttonsGridMode;
    }
    
    /**
     * When true, button captions, device captions and permission names are passed through
     * getMasterLanguageString before display, and Default items receive the flag.
     */
    private boolean mustbetranslated=false;
    
    /**
     * Position of the single selected item, or -1 for none. Posiciona uses it to move the data
     * cursor, and item views compare against it to choose highlighted layouts.
     */
    private int selectedElement=-1;
    
    public void setIsFullImage(boolean value){
    	isFullImage=value;
    }
    public boolean getIsFullImage(){
    	return isFullImage;
    }

    /**
     * Stores the position without range checking and then redraws only the adapter for the current
     * kind. Default uses notifyDataSetChanged(false), which keeps the cached item objects, because
     * only the highlight changes and the rows themselves do not.
     */
    public void setSelectedElement(int selectedElement) {
    	this.selectedElement = selectedElement;
		switch (getViewKind()){
		
			case Default:
				if (adapter!=null)
					adapter.notifyDataSetChanged(false);
				break;
			case ListWithImage:
				if (listwithimageadapter!=null)
					listwithimageadapter.notifyDataSetChanged();
				break;
			case Colors:
				if (coloradapter!=null)
					coloradapter.notifyDataSetChanged();				
				break;
			case Buttons:
				
				if (buttonadapter!=null)
					buttonadapter.notifyDataSetChanged();
				break;
			case Permission_BBDD:
				
				if (permbbddadapter!=null)
					permbbddadapter.notifyDataSetChanged();
				break;
			case Devices:
				
				if (deviceadapter!=null)
					deviceadapter.notifyDataSetChanged();
				break;
			case Parametros:
				
				if (parametroadapter!=null)
					parametroadapter.notifyDataSetChanged();
				break;
				
				default:
				break;
			
		}
	}
    
    public int getSelectedElement() {
		return selectedElement;
	}
    
    public gsEditGridViewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * A null caption turns into both flags that suppress the caption area, so the grid can take
	 * the whole control.
	 */
	@Override
    public void setCaption(String value) {
		this.caption = value;
				
		if (caption == null) {
			setNoCaption(true);
			setHideCaption(true);
		}
	}
	
	/**
	 * Only Default and Buttons map a value to a position, and both cast Valor to String. A code
	 * that is not found gives -1, which clears the selection; other kinds ignore the call. For
	 * Default the lookup walks the data cursor, leaving it on the matching row or past the last
	 * one.
	 */
	@Override
	public void SetValue(Object Valor){
		
		switch (getViewKind()){
		
			case Default:
				if (adapter!=null){
					int xx=adapter.getItemPosition((String) Valor);
					setSelectedElement(xx);
				}				
			break;
		
			case Buttons:
				if (buttonadapter!=null){
					int xx=buttonadapter.getItemPosition((String) Valor);
					setSelectedElement(xx);
				}				
			break;
			
			default:
			break;
		}
		
	}

	public gsEditGridView(Context context) {
		super(context);	
	
	}

	@Override
	public void CreateVisualComponent(){
		
		super.CreateVisualComponent();
		
		component = new GridView(theContext);
		
		component.setFocusable(true);
		component.setFocusableInTouchMode(true);		
		component.setDrawingCacheEnabled(true);
		
		// Fills the parent in both directions; item heights are derived later from the width the
		// grid gets.
		component.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
		
		// Single tap handler for all kinds. It first updates the selection, then builds a
		// kind-specific value and sends it to onControlSelectListener and ControlChangeValue, in
		// that order.
		component.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id){
				
				// Compared before setSelectedElement overwrites the stored position. For example,
				// if position 3 is selected and 3 is tapped again, IsTheSame is true.
				boolean IsTheSame = false;
				
				if (getSelectedElement()==position){
					IsTheSame=true;
				}
					
				// Setting the selection first means the adapter redraw is requested before any
				// listener runs. Listeners that read getSelectedElement therefore already see the
				// tapped position.
				setSelectedElement(position);
				
				switch (getViewKind()){
				
					case Default:
																		
		    			// getItem moves the shared cursor to the tapped row and returns the whole
		    			// record as ContentValues, or null if reading failed.
		    			ContentValues ccc2 = (ContentValues) adapter.getItem(position);
		    							    			
					    // Outside Edit and EditOne the row is reported straight away. In those
					    // modes its multi-selected state is flipped and the grid redrawn first, so
					    // listeners see the new state.
					    if (getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.Edit&&getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.EditOne){
					    	
					    	if (onControlSelectListener != null){ 
					    		onControlSelectListener.onSelect(component, ccc2, IsTheSame, getLayer());
						    }
					    	
					    	ControlChangeValue(ccc2);
					    	
					    }else{
					    	
					    	// The current state is read back and inverted: a row shown as selected
					    	// becomes unselected and the reverse. How the state is stored depends
					    	// on fieldSelected; see setItemMultiSelected.
					    	setItemMultiSelected(position, !isItemMultiSelected(position));
					    	
					    	if (adapter!=null)
					    		adapter.notifyDataSetChanged();
					    	
					    	if (onControlSelectListener != null){ 
					    		onControlSelectListener.onSelect(component, ccc2, IsTheSame, getLayer());
						    }
					    	
					    	ControlChangeValue(ccc2); 
					    	
					    }
					    
					break;
					
					case ListWithImage:
						
		    			// Same flow as Default but reads the row through the list-with-image
		    			// adapter, which also moves the shared cursor to the tapped position.
		    			ContentValues ccc33 = (ContentValues) listwithimageadapter.getItem(position);
		    			
		    			if (getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.Edit&&getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.EditOne){
		    			
				    		if (onControlSelectListener != null){ 
				    			onControlSelectListener.onSelect(component, ccc33, IsTheSame, getLayer());
				    		}
				    		
				    		ControlChangeValue(ccc33);
				    		
		    			}else{
		    				
		    				setItemMultiSelected(position, !isItemMultiSelected(position));
		    				
		    				if (listwithimageadapter!=null){
		    					listwithimageadapter.notifyDataSetChanged();
		    				}

		    				if (onControlSelectListener != null){ 
		    					onControlSelectListener.onSelect(component, ccc33, IsTheSame, getLayer());
		    				}
		    				
		    				ControlChangeValue(ccc33);
		    				
		    			}
		    			
					break;
					
					case Colors:
						
		    			// Unboxes the Integer held in the color list, so listeners receive the int
		    			// color itself.
		    			int ccc = (int) coloradapter.getItem(position);
		    			
			    		if (onControlSelectListener != null){ 
			    			onControlSelectListener.onSelect(component, ccc, IsTheSame, getLayer());
			    		}
			    		ControlChangeValue(ccc);
						
					break;
					
					case Buttons:
						
		    			// Buttons report the tapped button's Codigo rather than its position,
		    			// which lets SetValue map a code back to a position later.
		    			String ccc1 = ((pButtonSimple) buttonadapter.getItem(position)).Codigo;
		    			
			    		if (onControlSelectListener != null){ 
			    			onControlSelectListener.onSelect(component, ccc1, IsTheSame, getLayer());
			    		}
			    		ControlChangeValue(ccc1);
						
			    	break;
					
					case Permission_BBDD:
						
		    			// ccc3 is the full tapped row; ccc4 carries just the one changed column
		    			// for the update.
		    			ContentValues ccc3 = (ContentValues) permbbddadapter.getItem(position);
		    			ContentValues ccc4 = new ContentValues();
		    			
		    			// The adapter was built on getDataCursor(), so getItem has just moved that
		    			// cursor to the tapped row. The row's selected column flips from "A" to
		    			// "I"; any other value, including null, becomes "A".
		    			if (pBasics.isEquals("A", getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))){
		    				ccc4.put(getEditor().getFieldSelected().getFieldName(),"I");
		    			}else{
		    				ccc4.put(getEditor().getFieldSelected().getFieldName(),"A");
		    			}
		    			
		    			// Writes the flipped flag through the data cursor using the tapped row's
		    			// values. Listeners are notified afterwards with the row as it was read,
		    			// before the change.
		    			getDataCursor().UpdateRecord(ccc3,ccc4);
		    			
			    		if (onControlSelectListener != null){ 
			    			onControlSelectListener.onSelect(component, ccc3, IsTheSame, getLayer());
			    		}
			    		ControlChangeValue(ccc3);
			    		// Re-reads the data after the listeners run so the tile background
			    		// reflects the stored flag; that drives CursorRefreshedEvent for this
			    		// kind.
			    		getDataCursor().RefreshCursor();
						
					break;
					
					case Devices:
						
		    			// Devices report the tapped tile's item code as a String.
		    			String ccc5 = ((pCommonClases.DeviceButton) deviceadapter.getItem(position)).getItemCodigo();
		    			
			    		if (onControlSelectListener != null){ 
			    			onControlSelectListener.onSelect(component, ccc5, IsTheSame, getLayer());
			    		}
			    		
			    		ControlChangeValue(ccc5);
						
					break;
					
					case Parametros:
						
		    			// Parameter rows report their code. Value changes inside a row are handled
		    			// by that row's own control, not by this tap.
		    			String ccc6 = ((pCommonClases.ParametroButton) parametroadapter.getItem(position)).getCodigo();
		    			
			    		if (onControlSelectListener != null){ 
			    			onControlSelectListener.onSelect(component, ccc6, IsTheSame, getLayer());
			    		}
			    		
			    		ControlChangeValue(ccc6);
						
					break;
					
					default:
					break;
				}
			}
		});
				
		if (getEditor()!=null){
			
			// Settings are pulled from the editor only when one is attached; without an editor the
			// grid keeps the defaults: Normal mode, one column, no field names.
			buttonsGridMode = getEditor().getButtonsGridMode();
			
			mustbetranslated = getEditor().getMustBeTranslated();
			
			//SI TENEMOS FORZADA LA BARRA DE SCROLL
			if (getEditor().getGridShowScrollbarsAllways())
				component.setScrollbarFadingEnabled(false);
			
			// ColorDrawable(0) is fully transparent, which hides the grid's own press highlight;
			// selection is instead shown by the item layouts and backgrounds.
			component.setSelector(new ColorDrawable(0));
			
			//NUMERO DE COLUMNAS SEGUN TAMAÑO DE PANTALLA
			if (pBasics.isPlus8Inch()){
				NUMCOLUMNAS=getEditor().getGridCols();
				component.setNumColumns(getEditor().getGridCols());
			}else{
				NUMCOLUMNAS=getEditor().getGridColsLow();
				component.setNumColumns(getEditor().getGridColsLow());
			}
			
			// GridView spacing is given in pixels, so 6 px stays the same on every density.
			component.setHorizontalSpacing(6);
			component.setVerticalSpacing(6);
			
			if (getEditor().getFieldCodigo()!=null)
				fieldCodigo = getEditor().getFieldCodigo().getFieldName();

			if (getEditor().getFieldTexto()!=null)
				fieldNombre =  getEditor().getFieldTexto().getFieldName();

			if (getEditor().getFieldTextoExtended()!=null)
				fieldNombreExtended =  getEditor().getFieldTextoExtended().getFieldName();

			if (getEditor().getFieldImage()!=null)
				fieldImagen = getEditor().getFieldImage().getFieldName();
			
			if (getEditor().getFieldSelected()!=null)
				fieldSelected = getEditor().getFieldSelected().getFieldName();
			
			if (getEditor().getFieldColor()!=null)
				fieldColor = getEditor().getFieldColor().getFieldName();
		}
		
		if (getEditor()!=null){
			// The kind is taken from the editor here, after the field names. The button list is
			// then stored for the adapter created at pre-draw.
			setViewKind(getEditor().getGridViewKind());
			setButtons(getEditor().getGridViewButtons());
		}
	
		//SOLO PARA BASE DE DATOS POSICIONAMOS
		if ((getViewKind() == pEnum.GridViewKind.Default)&&(getDataCursor()!=null)&&(getDataCursor().getCursor()!=null)){
			selectedElement = getDataCursor().getCursor().getPosition();
		}
		
		// Captured before the listener is added so the listener can remove itself from the same
		// observer.
		final ViewTreeObserver vto=component.getViewTreeObserver();

		// El adaptador se crea en el primer dibujado, cuando el GridView ya tiene medidas
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		  

			@Override
			public boolean onPreDraw(){
				
				if (component!=null){
					// Once an adapter is set, later pre-draws do nothing, even if the listener
					// removal below failed.
					if (component.getAdapter()==null){
						
						Log.d("gsEditGridView","onPreDraw");
						
						// A ViewTreeObserver can stop being alive after the view tree changes, and
						// calling it then throws IllegalStateException, so a dead one is replaced
						// by the view's current observer.
						if (vto.isAlive()) {
							vto.removeOnPreDrawListener(this);
					    } else {
							if (component!=null) {
								final ViewTreeObserver vt = component.getViewTreeObserver();
								vt.removeOnPreDrawListener(this);
					        }
					    }
						
					    	// Builds the adapter for the current kind with the lists and cursor
					    	// held now. A kind that matches no case gets no adapter and the grid
					    	// stays empty.
					    	switch (getViewKind()){
							
								case Default:
						
									// The Default adapter's constructor sizes its item cache to
									// the cursor's row count and calls Posiciona.
									adapter = new gsEditGridViewAdapter(theContext,getDataCursor());
									component.setAdapter(adapter);
							
								break;
							
								case ListWithImage:
									
									listwithimageadapter = new gsEditGridViewListWithImageAdapter(theContext,getDataCursor());
									component.setAdapter(listwithimageadapter);
							
								break;
							
								case Colors:
								
									coloradapter = new gsEditGridViewColorAdapter(theContext,colores);
									component.setAdapter(coloradapter);
								
								break;
								
								case Buttons:
								
									buttonadapter = new gsEditGridViewButtonAdapter(theContext,buttons);
									component.setAdapter(buttonadapter);
								
								break;
								
								case Permission_BBDD:
								
									permbbddadapter = new gsEditGridViewPermissionBBDDAdapter(theContext,getDataCursor());
									component.setAdapter(permbbddadapter);
								
								break;
								
								case Devices:
								
									deviceadapter = new gsEditGridViewDeviceAdapter(theContext,devices);
									component.setAdapter(deviceadapter);
								
								break;
								
								case Parametros:
									
									parametroadapter = new gsEditGridViewParametroAdapter(theContext,parametros);
									component.setAdapter(parametroadapter);
									
								break;
							
								default:
								break;
							}
					}
				}
				
			    // Returning true lets this frame draw; the grid then asks the new adapter for
			    // views.
			    return true;
			  }
			});
		
		
		
		// Added to innerLayout only after the listener is set up, so the adapter is created at the
		// first draw after attachment.
		innerLayout.addView(component);
		
		// Moves the data cursor to the starting selection taken from the cursor position or left
		// at -1.
		Posiciona();
		
	}
		
	/**
	 * Notified on every tap, before ControlChangeValue; null means no notification.
	 */
	public OnControlSelectListener onControlSelectListener=null;
	
	public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener){
		  this.onControlSelectListener=onControlSelectListener;
	}
	
	/**
	 * Moves the data cursor to the selected position, or to -1 (before the first row) when nothing
	 * is selected, and returns that position. Adapters call it after binding rows so the shared
	 * cursor does not stay wherever drawing left it. Without a cursor it only returns the
	 * selection.
	 */
	public int Posiciona(){
		
		int PosActual = -1;
		
		if (getDataCursor() != null)
		{
			if (getSelectedElement() >= 0)
			{
				getDataCursor().moveToPosition(getSelectedElement());
				PosActual = getSelectedElement();
			}
			else
			{
				getDataCursor().moveToPosition(-1);
				PosActual = -1;
			}
		}
		else
		{
			PosActual = getSelectedElement();
		}
		
		return PosActual;
		
	}
	
	/**
	 * Reacts to reloaded data. Default drops its cached items (redo true) because row contents or
	 * count may differ, then reapplies the stored selection. ListWithImage and Permission_BBDD
	 * just redraw.
	 */
	@Override
	public void CursorRefreshedEvent(pCursor sender){
		
		switch (getViewKind()){
			
			case Default:
				if (adapter!=null)
					adapter.notifyDataSetChanged(true);
				
				try {
					// Any exception from the redraw is ignored, so a failing refresh does not stop
					// the event.
					setSelectedElement(getSelectedElement());	
				}catch(Exception E){}
			
			break;
			
			case ListWithImage:
				if (listwithimageadapter!=null)
					listwithimageadapter.notifyDataSetChanged();
			break;
			
			case Permission_BBDD:
				if (permbbddadapter!=null)
					permbbddadapter.notifyDataSetChanged();
			break;			
			
			default:
			break;
			
		}

		
	}
	
	/**
	 * A new cursor's row positions have no relation to the old ones, so the selection is cleared
	 * and the cursor parked before the first row before the adapters redraw.
	 */
	@Override
	public void CursorChangedEvent(pCursor sender){
		
		setSelectedElement(-1);
		
		Posiciona();
		
		switch (getViewKind()){
			
			case Default:
				if (adapter!=null)
					adapter.notifyDataSetChanged(true);
				
				try {
					// selectedElement is -1 here, so this only triggers another highlight redraw.
					setSelectedElement(getSelectedElement());	
				}catch(Exception E){}
			
			break;
			
			case ListWithImage:
				if (listwithimageadapter!=null)
					listwithimageadapter.notifyDataSetChanged();
			break;		
			
			case Permission_BBDD:
				if (permbbddadapter!=null)
					permbbddadapter.notifyDataSetChanged();
			break;
			
			default:
			break;
			
		}

	}
	
	/**
	 * A null sender clears the selection. Otherwise, outside Edit and EditOne, the grid follows
	 * the cursor's row. In those modes cursor moves, including those made by the adapters and by
	 * isItemMultiSelected, leave the selection alone.
	 */
	@Override
	public void CursorPositionChangeEvent(pCursor sender){
		
		if (sender==null){
			
			setSelectedElement(-1);
			
			Posiciona();
			
		}else{
			
			if (getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.Edit&&getButtonsGridMode()!=pEnum.ButtonsGridModeEnum.EditOne){
				setSelectedElement(sender.getCursor().getPosition());
				Posiciona();
			}
			
		}
		
	}
	
	/**
	 * Stores a multi-selected state; it acts only in Edit and EditOne and only for the Buttons and
	 * Default kinds, and other kinds are ignored. Buttons keep the state in Estado ("A" selected,
	 * "I" not). Default rows use the fieldSelected column through onItemMultiSelectChange, or the
	 * in-memory MultiSelectedValues list when there is no such column.
	 */
	public void setItemMultiSelected(int posicion, boolean valor){
		
		if (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit){
		
			switch (getViewKind()){
				
				case Buttons:
				
					// Only the given button's Estado is written; the list is the one the button
					// adapter shows.
					if (valor){
						buttons.get(posicion).Estado="A";
					}else{
						buttons.get(posicion).Estado="I";
					}
					
				break;
				
				case Default:
				
					// With a selection column the grid does not write the column itself; it passes
					// the editor, position and new state to onItemMultiSelectChange.
					// isItemMultiSelected reads the column back, so the display changes only after
					// the listener's update is visible in the cursor.
					if (pBasics.isNotNullAndEmpty(fieldSelected)){
						if (onItemMultiSelectChange!=null)
							onItemMultiSelectChange.onChange(getEditor(), posicion, valor);
					}else{
			        	//SIN CAMPO DE SELECCION, LA SELECCION SE GUARDA EN UNA LISTA EN RAM
						if (getDataCursor()!=null){
			                // The cursor is moved to the row so its fieldCodigo value can be read
			                // as the key to add or remove.
			                if (getDataCursor().getCursor()!=null){
			                	getDataCursor().moveToPosition(posicion);
				                if (valor){
				                	// The indexOf check keeps codes unique. For example, selecting
				                	// rows with codes "7" and then "9" gives ["7","9"], and
				                	// deselecting "7" leaves ["9"].
				                	if (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo))<0){
					                	MultiSelectedValues.add(getDataCursor().getString(fieldCodigo));
					                }
				                }else{
				                	MultiSelectedValues.remove(getDataCursor().getString(fieldCodigo));
				                }				                
			                }
			                if (adapter!=null)
			                	adapter.notifyDataSetChanged();
			            }
					}
					
				break;
				
			}
			
		}
		
		// EditOne differs from Edit only in the in-memory list, which is emptied before adding, so
		// it holds at most one code.
		if (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne){
			
			switch (getViewKind()){
			
				case Buttons:
				
					if (valor){
						buttons.get(posicion).Estado="A";
					}else{
						buttons.get(posicion).Estado="I";
					}
					
				break;
				
				case Default:
				
					if (pBasics.isNotNullAndEmpty(fieldSelected)){
						if (onItemMultiSelectChange!=null)
							onItemMultiSelectChange.onChange(getEditor(), posicion, valor);
					}else{
			        	//SIN CAMPO DE SELECCION, LA SELECCION SE GUARDA EN UNA LISTA EN RAM
						if (getDataCursor()!=null){
			                if (getDataCursor().getCursor()!=null){
			                	getDataCursor().moveToPosition(posicion);
				                if (valor){
				                	// Clearing first replaces any earlier choice: with ["7"]
				                	// stored, selecting "9" leaves ["9"].
				                	MultiSelectedValues.clear();
				                	if (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo))<0){
					                	MultiSelectedValues.add(getDataCursor().getString(fieldCodigo));
					                }
				                }else{
				                	MultiSelectedValues.remove(getDataCursor().getString(fieldCodigo));
				                }				                
			                }
			                if (adapter!=null)
			                	adapter.notifyDataSetChanged();
			            }
					}
					
				break;
				
			}
			
		}
			
		
	}
	
	/**
	 * Reads the state written by setItemMultiSelected. Default rows move the data cursor to the
	 * position and check whether fieldSelected equals "A", or whether the row's fieldCodigo is in
	 * MultiSelectedValues. Buttons check Estado. Any other kind returns false.
	 */
	public boolean isItemMultiSelected(int posicion){

		boolean ItemSelected=false;
		
		switch (getViewKind()){
		
			case Default:
			
				if (getDataCursor()!=null){
					if (getDataCursor().getCursor()!=null){
						getDataCursor().moveToPosition(posicion);
						if (pBasics.isNotNullAndEmpty(fieldSelected)){
							ItemSelected = pBasics.isEquals(getDataCursor().getString(fieldSelected),"A"); 
						}else{
							ItemSelected = (MultiSelectedValues.indexOf(getDataCursor().getString(fieldCodigo))>=0);
						}
					}
				}
				
			break;
			
			case Buttons:
			
				// Indexes the list directly, so the position must be within the buttons list.
				ItemSelected = pBasics.isEquals(buttons.get(posicion).Estado,"A");
				
			break;
		}
		
		return ItemSelected;
	}
	
	/**
	 * Redraws only the Default adapter and keeps its cached items; other kinds are not touched.
	 */
	public void Refresh() {
		
		switch (getViewKind()){
			case Default:
				if (adapter!=null)
					adapter.notifyDataSetChanged();
			break;
		}
		
	}
	
	/**
	 * Codes (fieldCodigo values) of rows picked in Edit or EditOne when no selection column
	 * exists. It is public so callers can read or preset the selection, and the Default adapter
	 * shows it on its next redraw.
	 */
	public ArrayList<String> MultiSelectedValues=new ArrayList<String>();
	
	private class ViewHolder {
		public TextView nameView;
	}
	
	/**
	 * Receives Default-kind multi-selection changes when fieldSelected is set; without it those
	 * changes are dropped.
	 */
	public OnItemMultiSelectChange onItemMultiSelectChange=null;
	
	public void setOnItemMultiSelectChange(OnItemMultiSelectChange onItemMultiSelectChange){
		this.onItemMultiSelectChange=onItemMultiSelectChange;
	}
	
	public interface OnItemMultiSelectChange{
		  public void onChange(gsEditor theEditor, int posicion, boolean valor);
	}
		
	/**
	 * Returns a value only for the Buttons kind: the Codigo of the GridView's own AdapterView
	 * selection, which is tracked apart from selectedElement. Returns null for other kinds or when
	 * that selection is empty.
	 */
	@Override
	public Object GetValue(){	
		
		String Valor = null;
		
		switch (getViewKind()){

		
			case Buttons:
				
				if (buttonadapter!=null){
					pButtonSimple xx = (pButtonSimple) component.getSelectedItem();
					if (xx!=null){
						Valor = xx.Codigo; 
					}
				}
				
			break;
				
		
		}
					
		return Valor;
	}
	
	
	View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				
		}
	};
	
	/**
	 * Each existing adapter is invalidated before its reference is dropped. For the Default
	 * adapter this also releases cached item bitmaps; then the grid reference is cleared.
	 */
	@Override
	public void Dispose(){
		
		super.Dispose();
		
		if (adapter!=null)
			adapter.notifyDataSetInvalidated();
		adapter=null;
		
		if (coloradapter!=null)
			coloradapter.notifyDataSetInvalidated();
		coloradapter=null;
		
		if (buttonadapter!=null)
			buttonadapter.notifyDataSetInvalidated();
		buttonadapter=null;
		
		if (permbbddadapter!=null)
			permbbddadapter.notifyDataSetInvalidated();
		permbbddadapter=null;
		
		if (deviceadapter!=null)
			deviceadapter.notifyDataSetInvalidated();
		deviceadapter=null;
		
		if (parametroadapter!=null)
			parametroadapter.notifyDataSetInvalidated();
		parametroadapter=null;
		
		if (listwithimageadapter!=null)
			listwithimageadapter.notifyDataSetInvalidated();
		listwithimageadapter=null;
		component=null;
		
	}
	
	
	/**
	 * Opens a sort dialog listing the Default rows as code and name pairs, in the adapter's
	 * current order. Accept reports the reordered codes to onReordenaListener; Cancel, or Accept
	 * with no listener, just closes the dialog.
	 */
	public void Reordena() {
		
		sioSort SS = new sioSort(theContext);
		SS.setCaption(cComponentsCommon.getMasterLanguageString("Orden")); //$NON-NLS
		SS.CreateView();
		
		SS.SetFooterDimension(2, 1);
	
		gsEditButtonSimple btok = new gsEditButtonSimple(theContext);
		btok.setCaption(cComponentsCommon.getMasterLanguageString("Aceptar")); //$NON-NLS$1
		// Each footer button gets its own bare editor whose web class is set before
		// CreateVisualComponent builds the button.
		gsEditor ED1 = new gsEditor();
		ED1.setWebClass("INSERT"); //$NON-NLS$1
		btok.setEditor(ED1);
		btok.CreateVisualComponent();

		btok.setOnControlClickListener(new OnControlClickListener(){

			@Override
			public void onClick(Object sender, gsEditor editor) {
				
				// The codes are read from orderadapter, whose backing list the drop and remove
				// listeners have already reordered. An item at the top after dragging is first in
				// the list.
				if (onReordenaListener!=null){
				
					ArrayList<String> AL = new ArrayList<String>();
					
					for (int i = 0; i < orderadapter.getCount(); i++) {
						AL.add(orderadapter.getItem(i).codigo);
					}
									
					// The dialog is closed before the listener runs, so the listener can open
					// other views without the dialog on top.
					SS.dismiss();
					onReordenaListener.onReordena(AL);
					
				}else{
					
					SS.dismiss();
					
				}
					
			}
			});
		
		SS.AddFooterComponent(btok);
		
		
		gsEditButtonSimple btcancel = new gsEditButtonSimple(theContext);
		btcancel.setCaption(cComponentsCommon.getMasterLanguageString("Cancelar")); //$NON-NLS$1
		gsEditor ED2 = new gsEditor();
		ED2.setWebClass("CANCEL"); //$NON-NLS$1
		btcancel.setEditor(ED2);
		btcancel.CreateVisualComponent();
		
		btcancel.setOnControlClickListener(new OnControlClickListener() {
			
			@Override
			public void onClick(Object sender, gsEditor editor) {
				SS.dismiss();
			}
		});
		
		SS.AddFooterComponent(btcancel);

		SS.EndFooter();
		
		// Drag-and-drop and removal in the dialog's list edit orderadapter through onDrop and
		// onRemove.
		gsEditDragList EDL = SS.getDragView();
		
		EDL.setDropListener(onDrop);
		EDL.setRemoveListener(onRemove);
		
		// Rebuilt on each call from the grid's adapter, so earlier edits are discarded. With no
		// Default adapter the list opens empty.
		arraylist = new ArrayList<itemUnit>();
		
		if (adapter!=null){
	        for (int i = 0; i < adapter.getCount(); i++) { 
	        	itemUnit IU = new itemUnit();
	        	IU.codigo = ((ContentValues)adapter.getItem(i)).getAsString(fieldCodigo);
	        	IU.nombre = ((ContentValues)adapter.getItem(i)).getAsString(fieldNombre);
	        	arraylist.add(IU);
			}
		}
		// Created after arraylist is filled, because the constructor passes arraylist to
		// ArrayAdapter as its backing list.
		orderadapter = new orderAdapter();		
		EDL.setAdapter(orderadapter);
		
		SS.show();
		
	}
	
	public interface OnReordenaListener{
		  public void onReordena(ArrayList<String> codigos);
}
	
	private ArrayList<itemUnit> arraylist;
	private orderAdapter orderadapter=null;
	
	/**
	 * Moves an item by removing it and inserting it at the target index. For example, [a,b,c] with
	 * from 0 to 2 becomes [b,c] and then [b,c,a].
	 */
	private gsEditDragList.DropListener onDrop = new gsEditDragList.DropListener() {
		
		public void drop(int from, int to) {
			
			itemUnit item = orderadapter.getItem(from);
			
			orderadapter.remove(item);
			orderadapter.insert(item, to);
			
		}
	};

	/**
	 * Removing an entry drops its code from the list Accept reports.
	 */
	private gsEditDragList.RemoveListener onRemove = new gsEditDragList.RemoveListener() {
		
		public void remove(int which) {
			orderadapter.remove(orderadapter.getItem(which));
		}
	};
	
	/**
	 * Code and display name of one row in the sort dialog; the code is what onReordena receives.
	 */
	public class itemUnit{
		String codigo; 
		String nombre;
	}
	
	/**
	 * ArrayAdapter over arraylist using the order_item layout. remove and insert therefore change
	 * arraylist itself.
	 */
	public class orderAdapter extends ArrayAdapter<itemUnit> {

	    
	    orderAdapter() {
	        super(theContext, R.layout.order_item, R.id.text, arraylist);
	    }

	    /**
	     * ArrayAdapter would show each item's toString(), so the text is replaced with the row's
	     * nombre and set to bold.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	LinearLayout LV = (LinearLayout) super.getView(position, convertView, parent);
	    	
	    	TextView v = (TextView) LV.findViewById(R.id.text);
	    	
	    	try{
	    		// The size check and the try block keep a failed lookup from breaking the row; the
	    		// text view then keeps ArrayAdapter's own text.
	    		if (arraylist.size()>position)
				v.setText(arraylist.get(position).nombre);
	    	}catch(Exception E){
	    		
	    	}
	    	
	    	v.setTypeface(psCommon.tf_Bold);
	        
	        return(LV);
	    }
	}
	
    public OnReordenaListener onReordenaListener=null;
  	
	public void setOnReordenaListener(OnReordenaListener onReordenaListener){
		this.onReordenaListener=onReordenaListener;
	}
	
	/**
	 * Adapter for the Default kind. It reads rows from the data cursor and caches one
	 * gsEditGridViewItemSimple per position, so images and colors are decoded once. The item view
	 * draws itself from that cached object.
	 */
	public class gsEditGridViewAdapter extends BaseAdapter{
	    
		private Context mContext;
		pCursor THECURSOR;

	    /**
	     * Cache indexed by row position. It is null after ClearItems, and getView then recreates
	     * it sized to the current row count.
	     */
	    private gsEditGridViewItemSimple[] items;
		
	    public gsEditGridViewAdapter(Context context, pCursor cursor) {
	    	
	        mContext = context;
	        THECURSOR= cursor;
	        
	        if (items!=null)
	        	ClearItems();
	         
	        // Sized from the row count at construction; a later row count change requires
	        // notifyDataSetChanged(true) so the array is rebuilt.
	        items = new gsEditGridViewItemSimple[getCount()];
	        
			Posiciona();
	    }
	    
	    @Override
	    public void notifyDataSetChanged() {
	    	
	    	super.notifyDataSetChanged();
	    	
	    }
	    
	    /**
	     * redo true drops every cached item so getView rereads rows from the cursor. The cursor
	     * refresh and change events use it, while selection changes pass false to keep the cache.
	     */
	    public void notifyDataSetChanged(boolean redo) {
	    	
	    	if (redo){
	    		if (items!=null)
		        	ClearItems();
	    	}
	    	
	    	super.notifyDataSetChanged();
	    	
	    }
	    
	    /**
	     * Clears the cache before invalidating, which Dispose relies on to release bitmaps.
	     */
	    @Override
	    public void notifyDataSetInvalidated() {

			if (items!=null)
	        	ClearItems();
	        	 
	    	super.notifyDataSetInvalidated();
	    	
	    	
	    }
	    
	    /**
	     * Clears each cached bitmap reference before dropping the item and then the array; a later
	     * getView recreates the array.
	     */
	    private void ClearItems(){
	    	
	    	for (int i=0;i<items.length;i++){
	    		if (items[i]!=null){
	    			 if (items[i].getBITMAP()!=null){
	    				 items[i].setBITMAP(null);
	    			 }
	    			items[i]=null;
	    		}
	    	}
	    	items=null;
	    }
	
	    /**
	     * Zero when there is no cursor or reading the count throws, so a closed cursor shows an
	     * empty grid.
	     */
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	
	    	try{
	    		if (THECURSOR!=null){
	    			if (THECURSOR.getCursor() != null){
	    				Retorno = THECURSOR.getCursor().getCount();
	    			} 
	    		} 
			}catch(Exception e){
			}

	    	return Retorno;	
	    	
	    }
	
	
	    /**
	     * Moves the shared cursor to the position and copies the row into ContentValues; returns
	     * null if there is no cursor or reading fails.
	     */
	    @Override
	    public Object getItem(int position) {
	    	
	    	ContentValues Retorno = null;
	    	
	    	try{
	    		if (THECURSOR!=null){
	    			if (THECURSOR.getCursor() != null){
	    				THECURSOR.getCursor().moveToPosition(position);
	    				Retorno = pBasics.getRecord(THECURSOR.getCursor());
	    			} 
	    		} 
	    	}catch(Exception e){
			}

	    	return Retorno;
	    	
	    }
	    
	    /**
	     * Linear scan from the first row comparing the fieldCodigo column. It returns the first
	     * matching position or -1, and leaves the cursor on the match or past the last row.
	     */
	    public int getItemPosition(String codigo){
	    	
	    	int retorno = -1;
	    	
	    	if (THECURSOR!=null){
				if (THECURSOR.getCursor() != null){
					THECURSOR.getCursor().moveToFirst();
					while (!THECURSOR.getCursor().isAfterLast()) {
						if (pBasics.isEquals(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)),codigo))
							return THECURSOR.getCursor().getPosition();	
						THECURSOR.getCursor().moveToNext();
					}
				} 
			} 
	    	
			return retorno;
	    	
	    }
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    /**
	     * True from API 11 (Honeycomb), where GridView.getNumColumns exists.
	     */
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	
	    /**
	     * Reuses convertView when given, otherwise inflates the normal or selected layout and sets
	     * its height. It then builds the cached item for the position if missing, copies selection
	     * state and flags onto the view, and lets the view draw itself.
	     */
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {

			// Rebuilt here after ClearItems, sized to the current row count.
			if (items==null)
				items = new gsEditGridViewItemSimple[getCount()];
			
		    gsEditGridViewItem LINLA = (gsEditGridViewItem) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			    	// The selected layout is chosen only when a view is inflated; recycled views
			    	// keep the layout they were made with, and the highlight comes from
			    	// setIsSelected below.
			    	if (getSelectedElement()!=position){
			    		LINLA = (gsEditGridViewItem)infalInflater.inflate(R.layout.gridview_item_bbdd, parent, false);
			    	}else{
			    		LINLA = (gsEditGridViewItem)infalInflater.inflate(R.layout.gridview_item_bbdd_selected, parent, false);
			    	}
			    
			    // Height is the column width divided by 1.4, then passed through NormalizeHeight.
			    // For example, 1200 px and 4 columns give 300 px columns and 214 px before
			    // normalizing.
			    if (IsHoneycomb()){
	        		
		     		   GridView TT = (GridView) parent;
		     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
		     		   int Altura = CWIDTH;
		     		   Altura = (int) ((CWIDTH) / (1.4));
		     		   
		     		   Altura = pBasics.NormalizeHeight(Altura);	     		   
		     		
		     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, Altura));
	     		
	        	}else{
	        		
	        		GridView TT = (GridView) parent;
		     		// Same formula, using the stored column count because getNumColumns is
		     		// unavailable before API 11.
		     		int CWIDTH = TT.getWidth() / NUMCOLUMNAS;
		     		int Altura = CWIDTH;
		     		Altura = (int) ((CWIDTH) / (1.4));
		     		
		     		Altura = pBasics.NormalizeHeight(Altura);
		     		
		     		
		     		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, Altura));
		     		
	     		}
			    
	        }
	        	        
	        //Si aun no se ha generado el item, lo cargamos y lo generamos
		    if (items[position] == null) {
		    	// The row is read once per position, for code, name and optional image blob, then
		    	// kept in the cache until ClearItems.
		    	THECURSOR.getCursor().moveToPosition(position);
		    	gsEditGridViewItemSimple IS = new gsEditGridViewItemSimple();
		    	IS.setCodigo(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldCodigo)));
		    	IS.setNombre(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
		    	if (fieldImagen!=null)
		    		IS.setImagen(THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen)));
		    	else
		    		IS.setImagen(null);
		    	
		    	// The color is kept only when the column is present and not null, and the value is
		    	// nonzero. A stored 0 counts as no color.
		    	if ((itemKind == pEnum.enumItemKind.articulo)&&(pBasics.isNotNullAndEmpty(fieldColor))){
		    		if (!THECURSOR.getCursor().isNull(THECURSOR.getCursor().getColumnIndex(fieldColor))){
			    		int COLOR = THECURSOR.getCursor().getInt(THECURSOR.getCursor().getColumnIndex(fieldColor));
			    		if (COLOR!=0){
			    			IS.setHasColor(true);
			    			IS.setColor(COLOR);
			    		}
			    	}
		    	}
		    	
		    	items[position]=IS;
		    }
		    
		    
		    // A new view, or a view now showing a different cached item, must rebuild its content;
		    // a recycled view showing the same item only updates its state.
		    boolean mustberemade = false;
		    
		    if (convertView == null){
		    	mustberemade=true;
		    }
		    
		    LINLA.setCodigo(items[position].getCodigo());
		    LINLA.setNombre(items[position].getNombre());
		    
		    LINLA.itemKind = itemKind;
		    
		    // Compares object identity; after ClearItems every position gets a new object, forcing
		    // a rebuild.
		    if (LINLA.getSimple()!=items[position])
		    	mustberemade=true;
		    
		    LINLA.setSimple(items[position]);
		    
		    LINLA.isFullImage=isFullImage;
		    
		    LINLA.mustbetranslated=mustbetranslated;
		    
		    // Normal never highlights. Edit and EditOne highlight multi-selected rows, which moves
		    // the data cursor through isItemMultiSelected. Any other mode highlights only the
		    // single selected position.
		    if (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Normal){
			    LINLA.setIsSelected(false);
		    }else{
		    
		    	if (getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit||getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne){
		    		
			    	if (!isItemMultiSelected(position)){
						LINLA.setIsSelected(false);
					}else{
						LINLA.setIsSelected(true);
					}
		    		
		    	
			    	if (isFullImage){
			    		if (!isItemMultiSelected(position)){
			    			LINLA.setIsSelected(false);
			    		}else{
			    			LINLA.setIsSelected(true);
			    		}
			    	}
			    	
		    	}else{
		    		
		    		if (getSelectedElement()!=position){
			    		LINLA.setIsSelected(false);
			    	}else{
			    		LINLA.setIsSelected(true);
			    	}
			    
			      	if (isFullImage){
			      		if (getSelectedElement()!=position)
			      			LINLA.setIsSelected(false);
			      		else
			      			LINLA.setIsSelected(true);
			      	}
			      	
		    	}
		    	
		    }
	        
	        //Construimos la vista
	    	LINLA.ConstructView(mustberemade);
		         
	        //Finalmente devolvemos la composicion
	    	Posiciona();
	    	
	        // The Posiciona call above has already put the shared cursor back on the selected row
	        // (or before the first) after this method moved it to read the row.
	        return LINLA;
	        
	  }
	}
	
	/**
	 * Adapter for the Colors kind; each position is a swatch of colores.get(position) with its hex
	 * text in a contrasting color.
	 */
	public class gsEditGridViewColorAdapter extends BaseAdapter{
	    ArrayList<Integer> colores=new ArrayList<Integer>();
	    private Context mContext;

	    /**
	     * Keeps the caller's list reference, so setColores can swap it and notify.
	     */
	    public gsEditGridViewColorAdapter(Context context, ArrayList<Integer> colors) {
	        
	        mContext = context;
	        colores = colors;
	        
			
	    }
	
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	Retorno=(colores!=null)?colores.size():0;
	    	return Retorno;	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	Object Retorno = null;
	    	Retorno=(colores!=null)?colores.get(position):null;
	    	return Retorno;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		    // A new view takes its layout, background, text and height here. A recycled view only
		    // has its background and text refreshed in the else branch and keeps the layout it was
		    // inflated with.
		    View LINLA = (RelativeLayout) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			    // The layout choice depends on the selection only when the view is first inflated.
			    if (getSelectedElement()!=position){
			    	 LINLA = infalInflater.inflate(R.layout.gridview_item_color, parent, false);
			    }else{
			    	 LINLA = infalInflater.inflate(R.layout.gridview_item_color_selected, parent, false);
			    }
			    
			   
			    // A selected swatch gets the layered drawable with the colored ring; others get
			    // the single rounded shape.
			    if (getSelectedElement()!=position){
			    	LINLA.setBackgroundDrawable(CreateColorDrawable(colores.get(position)));
			    }else{
			    	LINLA.setBackgroundDrawable(CreateColorSelectedDrawable(colores.get(position)));
			    }
			    
			    TextView TTVV = (TextView) LINLA.findViewById(R.id.textViewColorHex);
			    
				TTVV.setTextColor(pColors.GetTextColorForSpot(colores.get(position)));
				// Formats the int as eight uppercase hex digits; for example, 0xFF2196F3 becomes
				// "#FF2196F3".
				TTVV.setText(String.format("#%08X",colores.get(position)));
			    
			    // Same width / columns / 1.4 height as the Default adapter, but the width fills
			    // the column.
			    if (IsHoneycomb()){
	        		
		     		   GridView TT = (GridView) parent;
		     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
		     		   int Altura = CWIDTH;
		     		   Altura = (int) ((CWIDTH) / (1.4));
		     		   
		     		   Altura = pBasics.NormalizeHeight(Altura);
		     		
		     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, Altura));
	     		
	        	}else{
	        		
	        		GridView TT = (GridView) parent;
		     		int CWIDTH = TT.getWidth() / NUMCOLUMNAS;
		     		int Altura = CWIDTH;
		     		Altura = (int) ((CWIDTH) / (1.4));
		     		
		     		Altura = pBasics.NormalizeHeight(Altura);
		     		
		     		
		     		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, Altura));
		     		
	     		}
			    
	    	    
	    	    // Puts the data cursor back on the selected row after binding, as the other
	    	    // adapters do.
	    	    Posiciona();
	        	
	        }else{
							
				// Recycled views still get the selection-dependent background, so a selection
				// change shows after notifyDataSetChanged.
				if (getSelectedElement()!=position){
					convertView.setBackgroundDrawable(CreateColorDrawable(colores.get(position)));
			    }else{
			    	convertView.setBackgroundDrawable(CreateColorSelectedDrawable(colores.get(position)));
				}
				
				TextView TTVV = (TextView) convertView.findViewById(R.id.textViewColorHex);
			    
				TTVV.setTextColor(pColors.GetTextColorForSpot(colores.get(position)));
				TTVV.setText(String.format("#%08X",colores.get(position)));
			    		
	    	    Posiciona();
			
	        }
	        
	        //Finalmente devolvemos la composicion
	        return LINLA;
	        
	  }
	
	
	/**
	 * One rounded rectangle filled with the color, with a 6 dp corner radius and a 1 px light
	 * stroke.
	 */
	public LayerDrawable CreateColorDrawable(int color){
		Drawable[] layers = new Drawable[1];
		
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setCornerRadius(pUnits.dpToPx(6));
		gd.setStroke(1, 0xFFE0E0E0);
		
		layers[0] = gd;
		
		LayerDrawable composite = new LayerDrawable(layers);
		return composite;
		
	}
	
	/**
	 * Two layers: a white rounded base with a 6 px stroke, and the color on top. The color layer
	 * is inset by 10 px on each side so a white frame and the stroke show around it.
	 */
	public LayerDrawable CreateColorSelectedDrawable(int color){
		Drawable[] layers = new Drawable[2];
		
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(pUnits.dpToPx(6));
		gd.setStroke(6, 0xFFF44336);
		
		layers[0] = gd;
		
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(color);
		gd1.setCornerRadius(pUnits.dpToPx(6));
		gd1.setStroke(0, 0xFFF44336);
		layers[1] = gd1;
		
		LayerDrawable composite = new LayerDrawable(layers);
		// setLayerInset takes pixels for left, top, right and bottom of layer 1.
		composite.setLayerInset(1, 10, 10, 10, 10);
		return composite;
		
	}
	
	}
	
	/**
	 * Adapter for the Buttons kind. It shows each pButtonSimple's name or image, highlights it by
	 * selection or Estado depending on the mode, and dims disabled buttons.
	 */
	public class gsEditGridViewButtonAdapter extends BaseAdapter{
	    ArrayList<pButtonSimple> buttons=new ArrayList<pButtonSimple>();
	    private Context mContext;

	    public gsEditGridViewButtonAdapter(Context context, ArrayList<pButtonSimple> colors) {
	        
	        mContext = context;
	        buttons = colors;
	        
			
	    }
	
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	Retorno=(buttons!=null)?buttons.size():0;
	    	return Retorno;	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	Object Retorno = null;
	    	Retorno=(buttons!=null)?buttons.get(position):null;
	    	return Retorno;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	    
	    /**
	     * Returns the position of the first button whose Codigo equals the code, or -1 when none
	     * matches or the code is null and no Codigo is null.
	     */
	    public int getItemPosition(String codigo){
	    	int Posicion = -1;
	    	for(pButtonSimple BT : buttons){
	    		if (pBasics.isEquals(codigo,BT.Codigo)){
	    			Posicion = buttons.indexOf(BT);
	    			break;
	    		}
	    	}
	    	return Posicion;
	    }
	
	    @SuppressLint({"NewApi", "NewApi", "NewApi"})
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		    // New views are inflated with the normal or selected layout; recycled ones only have
		    // their background drawable swapped in the else branch.
		    View LINLA = (RelativeLayout) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    
				// In Edit and EditOne the highlight follows Estado through isItemMultiSelected;
				// otherwise it follows selectedElement.
				if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit)||(getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)){
					
					if (!isItemMultiSelected(position)){
						 LINLA = infalInflater.inflate(R.layout.gridview_item, parent, false);
					}else{
						 LINLA = infalInflater.inflate(R.layout.gridview_item_selected, parent, false);
					}			    	
				
					// Full-image tiles show their state only through the background drawable.
					if (isFullImage){
			    		if (!isItemMultiSelected(position)){
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
			    		}else{
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
			    		}
			    	}
					
				}else{
					if (getSelectedElement()!=position){
				    	 LINLA = infalInflater.inflate(R.layout.gridview_item, parent, false);
				    }else{
				    	 LINLA = infalInflater.inflate(R.layout.gridview_item_selected, parent, false);
				    } 
					
					if (isFullImage){
			    		if (getSelectedElement()!=position){
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
			    		}else{
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
			    		}
			    	}
					
				}
				
				// The final height does not depend on the column width: it is 150 dp, or the
				// editor's getGridElementoHeight in dp when that is nonzero.
				if (IsHoneycomb()){
	        		
		     		   GridView TT = (GridView) parent;
		     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
		     		   int Altura = CWIDTH;
		     		   Altura = (int) (CWIDTH / 1.4);
		     		   
		     		   if (pBasics.NormalizeHeight(Altura)>220&&(!pBasics.isPlus8Inch())){
		     		   }
		     		   
		     		   // applyDimension multiplies by the screen density; for example, 150 dp at
		     		   // density 2.0 is 300 px.
		     		   Altura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
		     		
		     		   if ((getEditor()!=null)&&(getEditor().getGridElementoHeight()!=0)){
		     			   Altura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
		     		   }
		     		   
		     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, Altura));
	     		
	        	}else{
	        		
	        		GridView TT = (GridView) parent;
		     		int CWIDTH = TT.getWidth() / NUMCOLUMNAS;
		     		int Altura = CWIDTH;
		     		Altura = (int) (CWIDTH / 1.4);
		     		
		     		if (pBasics.NormalizeHeight(Altura)>220&&(!pBasics.isPlus8Inch())){
		     		}
		     		
		     		Altura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
		     		
		     		if ((getEditor()!=null)&&(getEditor().getGridElementoHeight()!=0)){
		     			Altura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getEditor().getGridElementoHeight(), getResources().getDisplayMetrics());
		     		}
		     		
		     		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, Altura));
		     		
	     		}
				
				// Full-image tiles hide the caption. Otherwise the name is shown on one line,
				// translated when mustbetranslated is set.
				if (isFullImage){
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setVisibility(View.GONE);
				}else{
					if (!mustbetranslated){
		    			((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(buttons.get(position).Nombre);
		    		}else{
		    			((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(buttons.get(position).Nombre));
		    		}
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);
		    		((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
				}
				 				    
			   
			    // A button without an Imagen keeps whatever image the layout or recycled view
			    // already had.
			    if (buttons.get(position).Imagen!=null){
					ImageView i = (ImageView)LINLA.findViewById(R.id.gridview_item_image);
							
					try{
						i.setImageDrawable(buttons.get(position).Imagen);
					}catch (Exception e){
					}
				}
				
				Posiciona();
				
				// Enabled tiles are not clickable, so the GridView's item click reaches
				// onItemClick. Disabled tiles are made clickable, so the view itself takes the tap
				// and the grid's handler does not run.
				if (buttons.get(position).Enabled){
					LINLA.setEnabled(true);
					LINLA.setClickable(false);
				}else{
					LINLA.setEnabled(false);
					LINLA.setClickable(true);
				}
				
				// Disabled buttons are drawn at 30% opacity. When pBasics.isPlus30() is false, a
				// zero-length AlphaAnimation kept with setFillAfter holds the opacity instead of
				// View.setAlpha.
				if (pBasics.isPlus30()){
					if (buttons.get(position).Enabled){
						LINLA.setAlpha((float) 1.0);
					}else{
						LINLA.setAlpha((float) 0.3);
					}
				}else{
					if (buttons.get(position).Enabled){
						AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						LINLA.startAnimation(alpha);
					}else{
						AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						LINLA.startAnimation(alpha);
					}
				}

				((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);
				
				
	    	
	        }else{
	        	
	        	// A recycled tile keeps its inflated layout, so the highlight is applied by
	        	// replacing the background drawable.
	        	if ((getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit)||(getButtonsGridMode()==pEnum.ButtonsGridModeEnum.EditOne)){
					
	        		if (!isItemMultiSelected(position)){
	        			LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
	        		}else{
	        			LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
	        		}
					
					
					if (isFullImage){
			    		if (!isItemMultiSelected(position)){
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
			    		}else{
			    			LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
			    		}
			    	}
					
				}else{
					
					if (getSelectedElement()!=position){
						LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
					}else{
						LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
					}
				
					if (isFullImage){
				      	if (getSelectedElement()!=position)
				      		LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
				      	else
				      		LINLA.setBackgroundResource(R.drawable.btn_siodroid_orange);
				    }
				      
				}
								
			    if (isFullImage){
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setVisibility(View.GONE);
				}else{
					if (!mustbetranslated){
		    			((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(buttons.get(position).Nombre);
		    		}else{
		    			((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(buttons.get(position).Nombre));
		    		}
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setSingleLine(true);
		    		((TextView)convertView.findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
				}
				 				    
			   
			    if (buttons.get(position).Imagen!=null){
					ImageView i = (ImageView)LINLA.findViewById(R.id.gridview_item_image);
							
					try{
						i.setImageDrawable(buttons.get(position).Imagen);
					}catch (Exception e){
					}
				}
				
				Posiciona();
				
				if (buttons.get(position).Enabled){
					LINLA.setEnabled(true);
					LINLA.setClickable(false);
				}else{
					LINLA.setEnabled(false);
					LINLA.setClickable(true);
				}
				
				if (pBasics.isPlus30()){
					if (buttons.get(position).Enabled){
						LINLA.setAlpha((float) 1.0);
					}else{
						LINLA.setAlpha((float) 0.3);
					}
				}else{
					if (buttons.get(position).Enabled){
						AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						LINLA.startAnimation(alpha);
					}else{
						AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						LINLA.startAnimation(alpha);
					}
				}

				((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);
				
	        }		

		    
	        //Finalmente devolvemos la composicion
	        return LINLA;
	        
	  }
	
	}

	/**
	 * Adapter for the Parametros kind. Each row shows a label and one editor control built for the
	 * parameter's kind: switch, button, time, combo box or text. The control writes changes back
	 * into the ParametroButton and forwards them to that parameter's own listener.
	 */
	public class gsEditGridViewParametroAdapter extends BaseAdapter{
	    ArrayList<pCommonClases.ParametroButton> parametros=new ArrayList<pCommonClases.ParametroButton>();
	    private Context mContext;

	    public gsEditGridViewParametroAdapter(Context context, ArrayList<pCommonClases.ParametroButton> _parametros) {
	        
	        mContext = context;
	        parametros = _parametros;
	        
			
	    }
	
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	Retorno=(parametros!=null)?parametros.size():0;
	    	return Retorno;	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	Object Retorno = null;
	    	Retorno=(parametros!=null)?parametros.get(position):null;
	    	return Retorno;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	    
	    public int getItemPosition(String codigo){
	    	int Posicion = -1;
	    	for(pCommonClases.ParametroButton BT : parametros){
	    		if (pBasics.isEquals(codigo,BT.getCodigo())){
	    			Posicion = parametros.indexOf(BT);
	    			break;
	    		}
	    	}
	    	return Posicion;
	    }
	
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		    // Final copy so the listeners can find the parameter entry after getView returns.
		    final int POSITION = position;
		    
		    //La vista se crea siempre de nuevo
		    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled views are ignored because each row holds a control built for one specific
			// parameter.
			View LINLA = infalInflater.inflate(R.layout.gridview_item_parametro, parent, false);
			((TextView)LINLA.findViewById(R.id.iLabel)).setTypeface(psCommon.tf_Normal);
			
			// Both branches end with full width and wrap-content height, so rows size to their
			// control.
			if (IsHoneycomb()){

	     		   GridView TT = (GridView) parent;
	     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
	     		   int Altura = CWIDTH;
	     		   Altura = (int) (CWIDTH / 1.4);
	     		   
	     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
     		
        	}else{
        		
        		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
						     		
     		}
			
			((TextView)LINLA.findViewById(R.id.iLabel)).setText(parametros.get(position).getLabelText());
			
			// The checks for Switch, Button, Time, ComboBox and Edit are separate ifs; a row whose
			// kind matches none shows only its label.
			if (parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Switch) {

					gsEditSwitch ES = new gsEditSwitch(mContext);
					ES.setCaption("");
					ES.setDataSource(null);
					ES.setDataCursor(null);
					ES.setEditor(null);
					ES.setEnabled(true);
					ES.setOnlyRead(false);
					// Parent view, size and flags are set before CreateVisualComponent, which
					// builds the control from them.
					ES.setParentView((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1));
					ES.setVisible(true);
					ES.setNoCaption(true);
					ES.IsTranslationEnabled=false;
					ES.setTextYes(parametros.get(position).getLabelYes());
					ES.setTextNo(parametros.get(position).getLabelNo());
					
					ES.setValueYes(parametros.get(position).getValueYes());
					ES.setValueNo(parametros.get(position).getValueNo());
					
					ES.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
					ES.setViewHeight(60);
					
					ES.CreateVisualComponent();
					
					// The current value is shown only after the control exists, and the listener
					// is attached after it, so this initial value does not trigger it.
					ES.SetValue(parametros.get(position).getCurrentValue());
					
					// Stores the switch's new value and then calls the parameter's listener with
					// the updated entry.
					ES.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			    		
						
						@Override
						public void onClick(Object sender, gsEditor editor) {
							gsEditSwitch TT = (gsEditSwitch)sender;
							parametros.get(POSITION).setCurrentValue((String)TT.GetValue());
							
							if (parametros.get(POSITION).onControlClickListener != null){
								parametros.get(POSITION).onControlClickListener.onClick(parametros.get(POSITION));
							}
							
						}
					});
					
					((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1)).addView(ES);
								
			}
			
			// A button control; its value after a click is stored and the parameter's listener
			// notified.
			if (parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Button) {

				gsEditButtonSimple ES = new gsEditButtonSimple(mContext);
				
				ES.setCaption("");
				ES.setDataSource(null);
				ES.setDataCursor(null);
				ES.setEditor(null);
				ES.setEnabled(true);
				ES.setOnlyRead(false);
				ES.setParentView((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1));
				ES.setVisible(true);
				ES.setNoCaption(true);
				ES.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				ES.setViewHeight(60);
				
				ES.CreateVisualComponent();
				
				ES.SetValue(parametros.get(position).getCurrentValue());
				ES.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
		    		
					@Override
					public void onClick(Object sender, gsEditor editor) {
						
						gsEditButtonSimple TT = (gsEditButtonSimple)sender;
						parametros.get(POSITION).setCurrentValue((String)TT.GetValue());
						
						
						
						if (parametros.get(POSITION).onControlClickListener != null){
							parametros.get(POSITION).onControlClickListener.onClick(parametros.get(POSITION));
						}
						
						
					}
				
				});
				
				((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1)).addView(ES);
				
				
			}
			
			// Time rows only store the new value; the parameter's listener is not called.
			if (parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Time) {

				gsEditButtonTime ES = new gsEditButtonTime(mContext);
				
				ES.setCaption("");
				ES.setDataSource(null);
				ES.setDataCursor(null);
				ES.setEditor(null);
				ES.setEnabled(true);
				ES.setOnlyRead(false);
				ES.setParentView((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1));
				ES.setVisible(true);
				ES.setNoCaption(true);
				
				// This later call overrides the setOnlyRead(false) above, so a read-only parameter
				// shows its time without letting it change.
				ES.setOnlyRead(parametros.get(position).getReadOnly());
				
				ES.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				ES.setViewHeight(60);
				
				ES.CreateVisualComponent();
				
				ES.SetValue(parametros.get(position).getCurrentValue());
				
				ES.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener(){
					
					@Override
					public void onChangeValue(Object sender, Object value) {
						parametros.get(POSITION).setCurrentValue((String)value);
					}
				});
				
				((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1)).addView(ES);
				
				
			}
			
			// Combo boxes get a fresh editor whose domain id comes from the parameter. A
			// non-mandatory parameter sets ForceNotRequired.
			if (parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.ComboBox) {

				gsEditComboBox cb = new gsEditComboBox(mContext);
				cb.setId(1);
				cb.setBackgroundResource(R.drawable.my_closedborderbuttoninfo);
				cb.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				cb.setViewHeight(60);
				cb.setParentView((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1));
				
				gsEditor  cb_e = new gsEditor();
				
				cb_e.setEditorDomain(parametros.get(position).getDomain());
				cb.setEditor(cb_e);
				
				cb.ForceNotRequired = !parametros.get(position).getMandatory();
				
				cb.setNoCaption(true);
				
				// When the domain id resolves to a domain whose kind is not AsIs, an instantiated
				// domain object is attached to the editor before the control is built.
				gsDataDomain tDomain=gsCommonDomains.GetDataDomainFindById(cb_e.getEditorDomain());
				
				if (tDomain!=null){
					if (tDomain.getDomain_Kind()!=pEnum.DataDomainKind.AsIs){
						
						gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(cb_e.getEditorDomain());
						
						cb_e.setEditorDomainObject(ee);

					}
				}
				
				cb.CreateVisualComponent();
				cb.SetValue(parametros.get(position).getCurrentValue());
				cb.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {	
					@Override
					public void onChangeValue(Object sender, Object value) {
						gsEditComboBox TT = (gsEditComboBox)sender;
						parametros.get(POSITION).setCurrentValue((String)value);
						
						if (parametros.get(POSITION).onControlClickListener != null){
							parametros.get(POSITION).onControlClickListener.onClick(parametros.get(POSITION));
						}
						
						
					}
				});
				
				((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1)).addView(cb);
								
			}
			
			// Text rows use the same domain setup as combo boxes.
			if (parametros.get(position).getKind() == pCommonClases.ParametroButtonKind.Edit) {

				gsEditText cb = new gsEditText(mContext);
				cb.setId(1);
				cb.setBackgroundResource(R.drawable.my_closedborderbuttoninfo);
				cb.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				cb.setViewHeight(60);
				cb.setParentView((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1));
				
				gsEditor  cb_e = new gsEditor();
				
				cb_e.setEditorDomain(parametros.get(position).getDomain());
				cb.setEditor(cb_e);
				
				cb.setNoCaption(true);
				
				gsDataDomain tDomain=gsCommonDomains.GetDataDomainFindById(cb_e.getEditorDomain());
				
				if (tDomain!=null){
					if (tDomain.getDomain_Kind()!=pEnum.DataDomainKind.AsIs){
						
						gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(cb_e.getEditorDomain());
						
						cb_e.setEditorDomainObject(ee);

					}
				}
				
				cb.CreateVisualComponent();
				cb.SetValue(parametros.get(position).getCurrentValue());
				cb.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {	
					@Override
					public void onChangeValue(Object sender, Object value) {
						gsEditText TT = (gsEditText)sender;
						parametros.get(POSITION).setCurrentValue((String)value);
						
						if (parametros.get(POSITION).onControlClickListener != null){
							parametros.get(POSITION).onControlClickListener.onClick(parametros.get(POSITION));
						}
						
						
					}
				});
				
				// Also updates on each keystroke, so for one edit the parameter's listener can run
				// from both this watcher and the change-value listener.
				cb.getComponent().addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						parametros.get(POSITION).setCurrentValue((String)cb.GetValue());
						
						if (parametros.get(POSITION).onControlClickListener != null){
							parametros.get(POSITION).onControlClickListener.onClick(parametros.get(POSITION));
						}
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				
				((LinearLayout)LINLA.findViewById(R.id.RelativeLayout1)).addView(cb);
								
			}
			
			Posiciona();
	    	
	        return LINLA;
	        
	  }
	
	}
	
	
	/**
	 * Adapter for the Devices kind. Each tile's caption and icon come from fixed item codes, and
	 * its background and two detail lines depend on whether the device is filled.
	 */
	public class gsEditGridViewDeviceAdapter extends BaseAdapter{
	    ArrayList<pCommonClases.DeviceButton> devices=new ArrayList<pCommonClases.DeviceButton>();
	    private Context mContext;

	    public gsEditGridViewDeviceAdapter(Context context, ArrayList<pCommonClases.DeviceButton> _devices) {
	        
	        mContext = context;
	        devices = _devices;
	        
			
	    }
	
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	Retorno=(devices!=null)?devices.size():0;
	    	return Retorno;	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	Object Retorno = null;
	    	Retorno=(devices!=null)?devices.get(position):null;
	    	return Retorno;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	    
	    public int getItemPosition(String codigo){
	    	int Posicion = -1;
	    	for(pCommonClases.DeviceButton BT : devices){
	    		if (pBasics.isEquals(codigo,BT.getItemCodigo())){
	    			Posicion = devices.indexOf(BT);
	    			break;
	    		}
	    	}
	    	return Posicion;
	    }
	
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {

		    // Both branches set background, caption, icon and detail lines. Only a newly inflated
		    // view also sets its height.
		    View LINLA = (RelativeLayout) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    
			    LINLA = infalInflater.inflate(R.layout.gridview_item_device, parent, false);

			    
			    // Filled and unfilled devices use different drawables for the tile and its header.
			    if (devices.get(position).getIsFilled()) {
			    	LINLA.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
			    	((LinearLayout)LINLA.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
				}else{
					LINLA.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
					((LinearLayout)LINLA.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
				}
				
				// Height is width / columns / 2.4 from API 11, otherwise a fixed 140 px. For
				// example, 900 px and 3 columns give 125 px.
				if (IsHoneycomb()){
	        		
		     		   GridView TT = (GridView) parent;
		     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
		     		   int Altura = CWIDTH;
		     		   Altura = (int) (CWIDTH / 2.4);
		     		   
		     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, Altura));
	     		
	        	}else{
	        		
		     		int Altura = 140;
		     		
		     		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, Altura));
		     		
	     		}
			    
			    // Codes are compared one by one and the last match wins. An unknown code leaves an
			    // empty caption and a null icon.
			    String CAPTION = "";
			    Drawable IMAGEN = null;
			    
			    if (pBasics.isEquals("PRT",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Tickets";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO1",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 1";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO2",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 2";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO3",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 3";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO4",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 4";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO5",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 5";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO6",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 6";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("DRA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Caj\u00f3n Portamonedas";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
			    }
			    
			    if (pBasics.isEquals("VFD",devices.get(position).getItemCodigo())){
			    	CAPTION = "Visor del Cliente";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
			    }
			    
			    if (pBasics.isEquals("SCN",devices.get(position).getItemCodigo())){
			    	CAPTION = "Esc\u00e1ner de C\u00f3digos de Barra";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
			    }
			    
			    if (pBasics.isEquals("SCA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Balanza";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
			    }
			    
			    if (pBasics.isEquals("WAN",devices.get(position).getItemCodigo())){
			    	CAPTION = "Lector de tarjetas cliente";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
			    }
			    
			    if (pBasics.isEquals("TEF",devices.get(position).getItemCodigo())){
			    	CAPTION = "Terminal de Pago";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
			    }
			    
			    if (pBasics.isEquals("PRX",devices.get(position).getItemCodigo())){
			    	CAPTION = "Lector de Proximidad";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
			    }
			    
			    if (pBasics.isEquals("VMA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Maquina_Vending";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
			    }
			    
			    // The caption is translated through getMasterLanguageString when mustbetranslated
			    // is set.
			    if (!mustbetranslated){
					((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setText(CAPTION);
				}else{
					((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setText(cComponentsCommon.getMasterLanguageString(CAPTION));
				}
						    
				
				((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setSingleLine(true);
			    				
				
				// Only filled devices show the configuration lines; others get empty text so a
				// recycled tile does not show old lines.
				if (devices.get(position).getIsFilled()){
					((TextView)LINLA.findViewById(R.id.gvi_texto1)).setText(devices.get(position).getConfigLine1());
				    ((TextView)LINLA.findViewById(R.id.gvi_texto1)).setSingleLine(true);
				    ((TextView)LINLA.findViewById(R.id.gvi_texto2)).setText(devices.get(position).getConfigLine2());
					((TextView)LINLA.findViewById(R.id.gvi_texto2)).setSingleLine(true);
				}else{
					((TextView)LINLA.findViewById(R.id.gvi_texto1)).setText("");
				    ((TextView)LINLA.findViewById(R.id.gvi_texto1)).setSingleLine(true);
				    ((TextView)LINLA.findViewById(R.id.gvi_texto2)).setText("");
					((TextView)LINLA.findViewById(R.id.gvi_texto2)).setSingleLine(true);					
				}
			    
			    // The drawable lookup result is set as is; a null image clears the icon.
			    ImageView i = (ImageView)LINLA.findViewById(R.id.gvi_imagen);
					
				try{
					i.setImageDrawable(IMAGEN);
				}catch (Exception e){
				}
				
				Posiciona();
				
	    	
	        }else{
	        	
	        	// Same binding as a new tile, because a recycled tile may have shown another
	        	// device.
	        	if (devices.get(position).getIsFilled()) {
		    	LINLA.setBackgroundResource(R.drawable.my_closedborderbutton_device_filled);
		    	((LinearLayout)LINLA.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_filled_darker);
				}else{
					LINLA.setBackgroundResource(R.drawable.my_closedborderbutton_device_notfilled);
					((LinearLayout)LINLA.findViewById(R.id.gvi_layoutcabecera)).setBackgroundResource(R.drawable.my_closedborder_device_notfilled_darker);
				}
								
			    String CAPTION = "";
			    Drawable IMAGEN = null;
			    
			    if (pBasics.isEquals("PRT",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Tickets";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO1",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 1";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO2",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 2";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO3",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 3";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO4",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 4";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO5",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 5";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("CO6",devices.get(position).getItemCodigo())){
			    	CAPTION = "Impresora de Cocina 6";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
			    }
			    
			    if (pBasics.isEquals("DRA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Caj\u00f3n Portamonedas";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
			    }
			    
			    if (pBasics.isEquals("VFD",devices.get(position).getItemCodigo())){
			    	CAPTION = "Visor del Cliente";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
			    }
			    
			    if (pBasics.isEquals("SCN",devices.get(position).getItemCodigo())){
			    	CAPTION = "Esc\u00e1ner de C\u00f3digos de Barra";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
			    }
			    
			    if (pBasics.isEquals("SCA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Balanza";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
			    }
			    
			    if (pBasics.isEquals("WAN",devices.get(position).getItemCodigo())){
			    	CAPTION = "Lector de tarjetas cliente";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
			    }
			    
			    if (pBasics.isEquals("TEF",devices.get(position).getItemCodigo())){
			    	CAPTION = "Terminal de Pago";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
			    }
			    
			    if (pBasics.isEquals("PRX",devices.get(position).getItemCodigo())){
			    	CAPTION = "Lector de Proximidad";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
			    }
			    
			    if (pBasics.isEquals("VMA",devices.get(position).getItemCodigo())){
			    	CAPTION = "Maquina_Vending";
			    	IMAGEN = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
			    }
			    
			    if (!mustbetranslated){
					((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setText(CAPTION);
				}else{
					((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setText(cComponentsCommon.getMasterLanguageString(CAPTION));
				}
						    
				
				((TextView)LINLA.findViewById(R.id.gvi_textocabecera)).setSingleLine(true);
			    				
				
				if (devices.get(position).getIsFilled()){
					((TextView)LINLA.findViewById(R.id.gvi_texto1)).setText(devices.get(position).getConfigLine1());
				    ((TextView)LINLA.findViewById(R.id.gvi_texto1)).setSingleLine(true);
				    ((TextView)LINLA.findViewById(R.id.gvi_texto2)).setText(devices.get(position).getConfigLine2());
					((TextView)LINLA.findViewById(R.id.gvi_texto2)).setSingleLine(true);
				}else{
					((TextView)LINLA.findViewById(R.id.gvi_texto1)).setText("");
				    ((TextView)LINLA.findViewById(R.id.gvi_texto1)).setSingleLine(true);
				    ((TextView)LINLA.findViewById(R.id.gvi_texto2)).setText("");
					((TextView)LINLA.findViewById(R.id.gvi_texto2)).setSingleLine(true);					
				}
			    
			    ImageView i = (ImageView)LINLA.findViewById(R.id.gvi_imagen);
					
				try{
					i.setImageDrawable(IMAGEN);
				}catch (Exception e){
				}
				
				Posiciona();

	        	
	        }

	        return LINLA;
	        
	  }
	
	}

	/**
	 * Adapter for the ListWithImage kind. It reads name, optional second name and optional image
	 * blob from the data cursor on each bind, with no cache.
	 */
	public class gsEditGridViewListWithImageAdapter extends BaseAdapter{
	    
		private Context mContext;
		pCursor THECURSOR;

	    
	    public gsEditGridViewListWithImageAdapter(Context context, pCursor cursor) {
	    	
	        mContext = context;
	        THECURSOR= cursor;
	         
	        
	        
			//-----------------------------------------------
			//Forzar el movimiento del cursor al primer registro tras asignarse al componente
			//-----------------------------------------------
			if (THECURSOR!=null){
				// Moves the cursor to the first row when the adapter is created.
				if (THECURSOR.getCursor() != null){
					THECURSOR.getCursor().moveToFirst();
				} 
			} 

		}
	    
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	
	    	if (THECURSOR!=null){
	    		if (THECURSOR.getCursor() != null){
	    			Retorno = THECURSOR.getCursor().getCount();
	    		} 
	    	} 

	    	return Retorno;	
	    	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	
	    	ContentValues Retorno = null;
	    	
	    	try{
	    		if (THECURSOR!=null){
	    			if (THECURSOR.getCursor() != null){
	    				THECURSOR.getCursor().moveToPosition(position);
	    				Retorno = pBasics.getRecord(THECURSOR.getCursor());
	    			} 
	    		} 
	    	}catch(Exception e){
			}

	    	return Retorno;
	    	
	    }
	
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		    // New views get the white background; both branches then fill text and image from the
		    // row at position.
		    View LINLA = (LinearLayout) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    
			    LINLA = infalInflater.inflate(R.layout.gridview_item_listwithimage, parent, false);

			    // The shared cursor is moved to the row before reading; Posiciona afterwards puts
			    // it back on the selected row.
			    THECURSOR.getCursor().moveToPosition(position);
			    
			    LINLA.setBackgroundResource(R.drawable.btn_siodroid_white);
			    		 
			    ((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
			    ((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setTextSize(22);				
				
				// The second line is shown at size 18 only when fieldNombreExtended is set, and
				// hidden otherwise.
				if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
					((TextView)LINLA.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
					((TextView)LINLA.findViewById(R.id.gridview_item_textsecondary)).setTextSize(18);
					((TextView)LINLA.findViewById(R.id.gridview_item_textsecondary)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombreExtended)));
				}else{
					((TextView)LINLA.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);
				}
			    
			    
			    // The blob is turned into a drawable by pImage.GetImagefromBytes; a decoding
			    // exception leaves the image unchanged.
			    if (fieldImagen!=null){
			    	byte[] TTT = THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen));
					if (TTT!=null){	
						ImageView i = (ImageView)LINLA.findViewById(R.id.gridview_item_image);
								
						try{
							i.setImageDrawable(pImage.GetImagefromBytes(TTT, getContext()));
						}catch (Exception e){
						}
					}
			    }
			    
				Posiciona();
				
	    	
	        }else{
	        	
	        	// A recycled view is re-bound with the same steps.
	        	THECURSOR.getCursor().moveToPosition(position);
	        				    
			    
			    ((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
			    ((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setTextSize(22);				
				
				if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
					((TextView)convertView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.gridview_item_textsecondary)).setTextSize(18);
					((TextView)convertView.findViewById(R.id.gridview_item_textsecondary)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombreExtended)));
				}else{
					((TextView)convertView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);
				}
			    
			    
			    if (fieldImagen!=null){
			    	byte[] TTT = THECURSOR.getCursor().getBlob(THECURSOR.getCursor().getColumnIndex(fieldImagen));
					if (TTT!=null){	
						ImageView i = (ImageView)LINLA.findViewById(R.id.gridview_item_image);
								
						try{
							i.setImageDrawable(pImage.GetImagefromBytes(TTT, getContext()));
						}catch (Exception e){
						}
					}
			    }
			    
				Posiciona();
			
	        }

		    
	        //Finalmente devolvemos la composicion
	        return LINLA;
	        
	  }
	
	}
	
	/**
	 * Adapter for the Permission_BBDD kind. Each tile shows a row's name, with an active or
	 * inactive background depending on whether its selected column holds "A".
	 */
	public class gsEditGridViewPermissionBBDDAdapter extends BaseAdapter{
	    
		private Context mContext;
		pCursor THECURSOR;

	    public gsEditGridViewPermissionBBDDAdapter(Context context, pCursor cursor) {
	    	
	        mContext = context;
	        THECURSOR= cursor;
	         
	        
	        //-----------------------------------------------
			//Forzar el movimiento del cursor al primer registro tras asignarse al componente
			//-----------------------------------------------
			if (THECURSOR!=null){
				if (THECURSOR.getCursor() != null){
					THECURSOR.getCursor().moveToFirst();
				} 
			} 

		}
	    
	
	    @Override
	    public int getCount() {
	    	int Retorno = 0;
	    	
	    	if (THECURSOR!=null){
	    		if (THECURSOR.getCursor() != null){
	    			Retorno = THECURSOR.getCursor().getCount();
	    		} 
	    	} 

	    	return Retorno;	
	    	
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	
	    	ContentValues Retorno = null;
	    	
	    	try{
	    		if (THECURSOR!=null){
	    			if (THECURSOR.getCursor() != null){
	    				THECURSOR.getCursor().moveToPosition(position);
	    				Retorno = pBasics.getRecord(THECURSOR.getCursor());
	    			} 
	    		} 
	    	}catch(Exception e){
			}

	    	return Retorno;
	    	
	    }
	
	
	    @Override
	    public long getItemId(int position) {
	        
	    	return position;
	    }
	
	    public Boolean IsHoneycomb(){
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				return false;
			else
				return true;
		}
	
	    @SuppressLint("NewApi")
		@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		    View LINLA = (RelativeLayout) convertView;
			        
	        //Si el control no esta creado, lo creamos
	        if (LINLA == null) {
	        	
			    LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    
			    // From API 11 both sizes wrap content; before that the width fills the column.
			    LINLA = infalInflater.inflate(R.layout.gridview_item_permission, parent, false);
			    
			    if (IsHoneycomb()){
	        		
		     		   GridView TT = (GridView) parent;
		     		   int CWIDTH = TT.getWidth() / TT.getNumColumns();
		     		   int Altura = CWIDTH;
		     		   Altura = (int) ((CWIDTH) / (1.4));
		     		   
		     		   LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
	     		
	        	}else{
	        		
	        		LINLA.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
						     		
	     		}
			    
			    
			    // Moves the shared cursor to read the flag and name; Posiciona restores it
			    // afterwards.
			    THECURSOR.getCursor().moveToPosition(position);
			    
			    // Needs an editor with a selected field, the same column the tap handler flips
			    // between "A" and "I".
			    if (pBasics.isEquals("A",THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))){
				    	LINLA.setBackgroundResource(R.drawable.my_closedborderswitch_active);
				}else{
					    LINLA.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
				}
			    
			    if (!mustbetranslated){
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
				}else{
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre))));
				}
						    
			    ((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setTextSize(18);				
				
			    Posiciona();
				
	    	
	        }else{
	        	
	        	// A recycled tile is re-bound the same way, so a flipped flag shows after
	        	// RefreshCursor triggers the refresh.
	        	THECURSOR.getCursor().moveToPosition(position);
	        	
	        	if (pBasics.isEquals("A",THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName())))){
		    		LINLA.setBackgroundResource(R.drawable.my_closedborderswitch_active);
				}else{
					LINLA.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
				}
							
		
				if (!mustbetranslated){
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre)));
				}else{
					((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldNombre))));
				}
				
				((TextView)LINLA.findViewById(R.id.gridview_item_textmain)).setTextSize(18);				
	        	
				Posiciona();
	    	
			}

		           
	        //Finalmente devolvemos la composicion
	        return LINLA;
	        
	  }
	
	}
	
}
