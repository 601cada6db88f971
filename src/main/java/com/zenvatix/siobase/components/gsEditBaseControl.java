/*
 * Abstract vertical LinearLayout base for data-bound editor controls, holding the gsEditor, an
 * optional pCursor, the caption and style settings. CreateVisualComponent sizes the control with
 * setSize, builds the caption row with constructUI and fills it with displayCaption, then
 * subscribes the OCR, OCC and OCP listener fields to the cursor; Dispose removes them again.
 * Enabled state is derived from the enabled flag plus the editor's new-record, code-field and
 * read-only flags, and always goes through _EnableDisable, which subclasses override to reach
 * their inner widget. Subclasses implement SetValue/GetValue and report changes through
 * ControlChangeValue and BindingValueChanged. Editor, caption, view size and cursor must be set
 * before CreateVisualComponent runs.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;

import java.util.ArrayList;

public abstract class gsEditBaseControl extends LinearLayout {
	/**
	 * Called by subclasses when their inner widget is clicked, with the control as sender and its
	 * editor, which can be null.
	 */
	public interface OnControlClickListener {
        void onClick(Object sender,gsEditor Editor);

    }

    public interface OnControlChangeValueListener {
        void onChangeValue(Object sender, Object newValue);
    }

	/**
	 * BindingValueChanged calls every listener in the onBindingValueChanged list, in the order
	 * they were added.
	 */
	public interface OnBindingValueChanged{
		void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> valuesCollection);
	}
	
	private Point location;
	private Boolean enabled=true;
	private Boolean visible=true;
	protected Float elementFontSize=(float) 14;
	protected Paint elementBackground;
	protected Paint elementBorderBrush;
	protected Float elementBorderThickness;
	protected Float elementBorderCornerRadius;
	protected Float elementBorderPadding;
	protected Color elementFontColor;
	/**
	 * viewWidth and viewHeight drive CreateVisualComponent: 0 means wrap content, and -5 for both
	 * means no sizing and no caption row.
	 */
	private int viewTop;
	private int viewLeft;
	private int viewWidth;
	private int viewHeight;

    protected LinearLayout.LayoutParams rLayout;

	
	private Boolean required;
	private Boolean onlyRead;
	private gsEditor editor;
	private Object dataSource;
	private Object abstractBinding;
	private Camera.Size size;
	
	protected boolean hideCaption = false;
	
	protected int NEXTEDITOR = 0;
	protected int IDENTIFIER = 0;
	
	private pCursor dataCursor=null;
	/**
	 * When true, displayCaption shows the label bold with " (*)" whether or not the field is
	 * required.
	 */
	public boolean CAPTION_REMARK = false;
	
	/**
	 * When true, constructUI gives the caption view a height of 0, so it stays in the layout but
	 * takes no space.
	 */
	private boolean noCaption = false;
	
	
	public void SetNextEditor(int value) {
		
	}
	
	/**
	 * Returns 0 when no editor is attached.
	 */
	protected int getLayer(){
		int res=0;
		if (getEditor()!=null) res=getEditor().getLayer();
		return res;
	}

	public boolean getHideCaption() {
		return hideCaption;
	}
	
	public void setHideCaption(boolean value) {
		hideCaption = value;
	}

	public boolean getNoCaption() {
		return noCaption;
	}
	
	public void setNoCaption(boolean value) {
		noCaption = value;
	}


	public pCursor getDataCursor() {
		return dataCursor;
	}

	public void setDataCursor(pCursor value) {
		this.dataCursor = value;
	}

	private Object parentView;
	public Object getParentView() {
		return parentView;
	}
	public void setParentView(Object parentView) {
		this.parentView=parentView;
	}
	
	protected String caption;
	public String getCaption() {
		return this.caption;
	}
	public void setCaption(String caption) {
		this.caption=caption;
	}
	
	public Boolean getRequired() {
		return required;
	}
	public void setRequired(Boolean required) {
		this.required=required;
	}
	
	public Boolean getOnlyRead() {
		return onlyRead;
	}
	public void setOnlyRead(Boolean onlyRead) {
		this.onlyRead=onlyRead;
	}
	
	public gsEditor getEditor() {
		return editor;
	}
	public void setEditor(gsEditor editor) {
		this.editor=editor;
	}
	public Object getDataSource() {
		return dataSource;
	}
	public void setDataSource(Object dataSource) {
		this.dataSource=dataSource;
	}
	public Object getAbstractBinding() {
		return abstractBinding;
	}
	public void setAbstractBinding(Object abstractBinding) {
		this.abstractBinding=abstractBinding;
	}
	
	public Camera.Size getSize() {
		return size;
	};
	public void setSize(Camera.Size size) {
		this.size=size;
	}
	
	public Boolean getEnabled() {
		return enabled;
	}
	/**
	 * Reapplies the editor's rules through ChangeEnabled, so setting true can still leave a code
	 * field or read-only field disabled.
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled=enabled;
		ChangeEnabled();
	}
	
	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location=location;
	}

	public Boolean getVisible() {
		return visible;
	}
	/**
	 * GONE rather than INVISIBLE, so a hidden control takes no space in its parent layout.
	 */
	public void setVisible(Boolean visible) {
		this.visible=visible;
		if (this.visible){
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
		}
	}
	
	public Float getElementFontSize() {
		return elementFontSize;
	}
	public void setElementFontSize(Float elementFontSize){
		this.elementFontSize=elementFontSize;
	}
	
	public Paint getElementBackground() {
		return elementBackground;
	}
	public void setElementBackground(Paint elementBackground){
		this.elementBackground=elementBackground;
	}
	
	public Paint getElementBorderBrush() {
		return elementBorderBrush;
	}
	public void setElementBorderBrush(Paint elementBorderBrush){
		this.elementBorderBrush=elementBorderBrush;
	}

	public Float getElementBorderThickness() {
		return elementBorderThickness;
	}
	public void setElementBorderThickness(Float elementBorderThickness){
		this.elementBorderThickness=elementBorderThickness;
	}

	public Float getElementBorderCornerRadius() {
		return elementBorderCornerRadius;
	}
	public void setElementBorderCornerRadius(Float elementBorderCornerRadius){
		this.elementBorderCornerRadius=elementBorderCornerRadius;
	}

	public Float getElementBorderPadding() {
		return elementBorderPadding;
	}
	public void setElementBorderPadding(Float elementBorderPadding){
		this.elementBorderPadding=elementBorderPadding;
	}
	public Color getElementFontColor() {
		return elementFontColor;
	}
	public void setElementFontColor(Color elementFontColor){
		this.elementFontColor=elementFontColor;
	}
	


	public int getViewTop() {
		return viewTop;
	}
	public void setViewTop(int viewTop) {
		this.viewTop = viewTop;
	}
	public int getViewLeft() {
		return viewLeft;
	}
	public void setViewLeft(int viewLeft) {
		this.viewLeft = viewLeft;
	}
	public int getViewWidth() {
		return viewWidth;
	}
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}
	public int getViewHeight() {
		return viewHeight;
	}
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	
	protected Context theContext;
	
	/**
	 * No layout params are set here; setSize creates them later from viewWidth and viewHeight.
	 */
	public gsEditBaseControl(Context context) {
		super(context);

		this.setPadding(0, 0, 0, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		
        theContext = context;
        this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public gsEditBaseControl(Context context, int xSize, int ySize) {
		super(context);

		this.setOrientation(LinearLayout.VERTICAL);

		// xSize and ySize are in dp and are converted to pixels before they are stored in rLayout.
		rLayout = new LinearLayout.LayoutParams(pBasics.DPtoPixels(xSize), pBasics.DPtoPixels(ySize));
        if (this.getEditor() != null) {
            if (this.getEditor().getWeight() != 0) {
                rLayout.weight = this.getEditor().getWeight();
            }
        }

        this.setLayoutParams(rLayout);

		theContext = context;
        this.setBackgroundColor(Color.TRANSPARENT);

        InitializeComponentPointer();
	}

	/**
	 * Both are set by constructUI, and innerLayout is the container that subclasses add their
	 * widget to. For classes that constructUI skips, innerCaption stays null.
	 */
	TextView innerCaption;
    LinearLayout innerLayout;
	protected void constructUI(int wid, int hei){

        // Toolbars, labels and date ranges get no caption view.
        if (!(this instanceof gsToolBar) && !(this instanceof gsEditLabel) && !(this instanceof gsEditDateRange)) {
	    	innerCaption = new TextView(theContext);
	    	innerCaption.setTypeface(psCommon.tf_Normal);
	    	innerCaption.setSingleLine();
	    	innerCaption.setTextColor(Color.BLACK);

            if (!pBasics.isPlus8Inch()) {
                innerCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }

            // Altura del caption a partir de un texto de muestra
            int boundedWidth = 1000;
			TextPaint textPaint = innerCaption.getPaint();
			// Measures one line of sample text with the caption's own paint and a wide bound, so
			// it never wraps, and then adds 3 pixels of margin. For example, a measured line
			// height of 16 gives a caption height of 19.
			StaticLayout layout = new StaticLayout("ZZZ",
			      textPaint, boundedWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

			Canvas canvas = new Canvas();
			layout.draw(canvas);
	    	int HHH = layout.getHeight();
            HHH += 3;
	    	// Tab components and noCaption controls keep the caption view but collapse it to
	    	// height 0.
	    	if (this instanceof gsEditTabComponent) HHH = 0;
	    	if (getNoCaption()) HHH = 0;
	    	innerCaption.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, HHH));

	    	if (!(this instanceof gsEditText)) {
	    		this.addView(innerCaption);
	    		innerLayout = this;
		    } else {
		    	this.addView(innerCaption);
            	innerLayout=this;
		    }
        }

        // A date range gets no caption view and uses the control itself as its container.
        if (this instanceof gsEditDateRange) {
            innerLayout=this;
        }

	}

	/**
	 * Buttons get only a single space in the caption row when a label exists, which keeps the
	 * row's height while the text goes on the button itself. Toolbars, labels and date ranges are
	 * left alone. Other controls show the editor label, or the caption when there is no editor,
	 * with a bold " (*)" for remark or required fields.
	 */
	protected void displayCaption() {
        if (
                (this instanceof gsEditButtonSimple) ||
                (this instanceof gsEditButton) ||
                (this instanceof gsToolBar) ||
                (this instanceof gsEditLabel) ||
                (this instanceof gsEditDateRange) 
              ) {
        	if ((this instanceof gsEditButtonSimple) ||
        		    (this instanceof gsEditButton)) {
        		if (!this.hideCaption) {
	            	String Texto = "";
	            	if (this.getEditor() != null) {
	            		Texto = this.getEditor().getEditorLabel();
	        		}else {
	        			Texto = this.getCaption();
	        		}
	            	if (pBasics.isNotNullAndEmpty(Texto)){
	            		innerCaption.setVisibility(View.VISIBLE);
	            		innerCaption.setText(" ");
	            	}else{
	            		innerCaption.setVisibility(View.GONE);
	            	}
        		}else {
        			if (innerCaption != null) innerCaption.setVisibility(View.GONE);
        		}
	        }
        }else{
            // innerCaption must already exist here, so constructUI has to run before this method.
            if (!this.hideCaption) {
            	if (this.CAPTION_REMARK) {
            		innerCaption.setTextColor(Color.BLACK);
                    innerCaption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (this.getEditor() != null) {
                        innerCaption.setText(this.getEditor().getEditorLabel() + " (" + "*" + ")");
                    }else {
                        innerCaption.setText(this.getCaption() + " (" + "*" + ")");
                    }
            	}else {
					if (this.getEditor() != null) {
						if (this.getEditor().getEditorField() != null){
							// The required marker only appears when the editor has a field and
							// that field reports itself as required.
							if (this.getEditor().getEditorField().getFieldRequired()) {
								innerCaption.setTextColor(Color.BLACK);
								innerCaption.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								innerCaption.setText(this.getEditor().getEditorLabel() + " (" + "*" + ")");
							}else {
								innerCaption.setText(this.getEditor().getEditorLabel());
							}
						} else {
							innerCaption.setText(this.getEditor().getEditorLabel());
						}
	            	}else {
	                    this.innerCaption.setText(this.getCaption());
	            	}
            	}
            } else {
                if (this.innerCaption != null) this.innerCaption.setVisibility(GONE);
            }
        }
        //hacemos desaparecer el caption de los editores que no nos interesa tener caption.
        if (this instanceof gsEditGridView) {
            if (this.hideCaption) this.innerCaption.setVisibility(GONE);
        }
    }
	

	/**
	 * Negative sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass through unchanged, and
	 * positive values are treated as dp. For example, (200, -2) gives 200 dp in pixels by wrap
	 * content. Minimum sizes are set only for real pixel sizes of 1 or more, so match and wrap
	 * values never become minimums. gsEditButtonSimple keeps the layout params it already has.
	 */
	public void setSize(int width,int height){
        if (!(this instanceof gsEditButtonSimple)) {
            rLayout = new LinearLayout.LayoutParams(
                    width < 0 ? width : pBasics.DPtoPixels(width),
                    height < 0 ? height : pBasics.DPtoPixels(height));
            if (this.getEditor()!=null) {
                if (this.getEditor().getWeight() != 0) {
                    rLayout.weight = this.getEditor().getWeight();
                }
            }
            this.setLayoutParams(rLayout);

            if (rLayout.width >= 1) {
                this.setMinimumWidth(rLayout.width);
            }
            if (rLayout.height >= 1) {
                this.setMinimumHeight(rLayout.height);
            }
        }
	
	}
	public void toRightOf(int rof){
		if (!(this instanceof gsEditButtonSimple)) {
		}
	}
	public void toBelowOf(int rof){
		if (!(this instanceof gsEditButtonSimple)) {
		}
	}
	public void toTopOf(int rof){
		if (!(this instanceof gsEditButtonSimple)) {
		}
	}
	public void toLeftAlign(){
	}
	
	
	/**
	 * Masks screenLayout with SCREENLAYOUT_SIZE_MASK so that only the size class is compared, not
	 * the other layout bits.
	 */
	public Boolean IsXLarge() {
		int screenSize = theContext.getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK;
		Boolean res = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		return res;
	}
	public Boolean IsLarge() {
		int screenSize = theContext.getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK;
		Boolean res = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return res;
	}
	
	/**
	 * A false enabled flag always wins. Otherwise the control is enabled and then disabled again
	 * for code fields on existing records, read-only fields or read-only editors, as in
	 * InitializeEnabledStatus.
	 */
	public void ChangeEnabled() {
		if (!this.enabled) {
			_EnableDisable(false);
		}else {
			_EnableDisable(true);
			if (this.getEditor() != null) {
				//Los campos código no son editables en modificación; en alta sí.
	            if (this.getEditor().getNewRecord() == false) {
	            	if (this.getEditor().getEditorField() != null) {
	                if (this.getEditor().getEditorField().getFieldIsCode()) {
	                	_EnableDisable(false);
	                }//if (this.getEditor().getEditorField().getFieldIsCode()) 
	            }//if (this.getEditor().getEditorField() != null) 
	            }//if (this.getEditor().getNewRecord() == false)
				
	            // A read-only field disables the control for new and existing records alike.
	            if (this.getEditor().getEditorField() != null) {
	            	if (this.getEditor().getEditorField().getFieldOnlyRead()) _EnableDisable(false);
	            }
	            if (this.getEditor().getEditorReadOnly()) _EnableDisable(false);
			}
		}
	}
	
	/**
	 * All enable logic ends here. It calls View's boolean setEnabled, not the Boolean overload of
	 * this class, so the enabled field is left untouched and ChangeEnabled does not run again.
	 */
	protected void _EnableDisable(Boolean value) {
		super.setEnabled(value);
	}
	
	public void CreateVisualComponent() {
		// With -5 for both sizes, layout and caption are skipped and the control itself serves as
		// the container; only the cursor subscription below still happens.
		if ((this.getViewWidth() == -5) &&(this.getViewHeight() == -5)) {
			innerLayout = this;
		}else {
			
			int wid  = LayoutParams.WRAP_CONTENT;
			if (this.getViewWidth() == 0){
				wid  = LayoutParams.WRAP_CONTENT;
			}else{
				wid  = this.getViewWidth();
			}
			
			int hei  = LayoutParams.WRAP_CONTENT;
	    	// For a simple button with no height, the minimum button height is stored in
	    	// viewHeight after conversion from dp to pixels, while hei stays WRAP_CONTENT for this
	    	// call.
	    	if (this.getViewHeight() == 0) {
				if (this instanceof gsEditButtonSimple) {
					int hei1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) psCommon.GLOBAL_MIN_BUTTON_HEIGHT, getResources().getDisplayMetrics());
					this.setViewHeight(hei1);
				}
			}else{
				hei  = this.getViewHeight();
	    	}
	    	
	    	// The order matters: layout params first, then the caption view is created, then it is
	    	// filled.
	    	this.setSize(wid,hei);

			constructUI(wid,hei);
	    	
	    	displayCaption();
		}
        	
        // The same three listener objects are later removed by Dispose, so the cursor should not
        // be swapped between this call and Dispose.
        if (dataCursor != null) {
        	dataCursor.addOnCursorRefreshed(OCR);
        	dataCursor.addOnCursorChanged(OCC);
        	dataCursor.addOnCursorPositionChange(OCP);
        }
    }
	
	/**
	 * Applies the same rules as ChangeEnabled but checks the enabled flag last, which gives the
	 * same final state. Subclasses call it once their inner widget exists.
	 */
	public void InitializeEnabledStatus() {
		_EnableDisable(true);
		if (this.getEditor() != null) {
			//Los campos código no son editables en modificación; en alta sí.
			if (this.getEditor().getNewRecord() == false) {
				if (this.getEditor().getEditorField() != null) {
				if (this.getEditor().getEditorField().getFieldIsCode()) _EnableDisable(false);
			}//if (this.getEditor().getEditorField() != null) 
			}//if (this.getEditor().getNewRecord() == false)
			
	        if (this.getEditor().getEditorField() != null) {
	        	if (this.getEditor().getEditorField().getFieldOnlyRead()) {
	        		_EnableDisable(false);
	        	}
	        }
	        if (this.getEditor().getEditorReadOnly()) {
	        	_EnableDisable(false);
	        }
    	}
		if (!this.enabled) _EnableDisable(false);
	}
	
	/**
	 * Empty hooks that subclasses override; the listener fields below forward cursor events to
	 * them.
	 */
	public void CursorPositionChangeEvent(pCursor sender) {
	};
	
	public void CursorRefreshedEvent(pCursor sender) {
	};
	
	public void CursorChangedEvent(pCursor sender) {
	};
	
	// on click event
	public OnControlClickListener onControlClickListener = null;

    public void setOnControlClickListener(OnControlClickListener listener) {
        onControlClickListener = listener;
    }

    //OnControlChangeValueListener para avisar del OnChangedValue...
    public OnControlChangeValueListener onControlChangeValueListener = null;

    public void setOnControlChangeValueListener(OnControlChangeValueListener listener) {
        onControlChangeValueListener = listener;
    }

    /**
     * Only one change listener is kept, so setting a new one replaces the earlier one.
     */
    protected void ControlChangeValue(Object newValue) {
        if (onControlChangeValueListener != null)
        	onControlChangeValueListener.onChangeValue(this, newValue);
    }
    
    /**
     * These listeners are stored in fields so that Dispose can remove exactly the instances that
     * were added.
     */
    pCursor.OnCursorPositionChange OCP = new pCursor.OnCursorPositionChange() {
    	@Override
    	public void onPositionChange(pCursor sender) {
    		CursorPositionChangeEvent(sender);
    		
    	};
    };
    
    pCursor.OnCursorRefreshed OCR = new pCursor.OnCursorRefreshed() {
    	@Override
    	public void onRefreshed(pCursor sender) {
    		CursorRefreshedEvent(sender);
    	}
    };
    
    pCursor.OnCursorChanged OCC = new pCursor.OnCursorChanged() {
    	@Override
    	public void onChanged(pCursor sender) {
    		CursorChangedEvent(sender);
    	}
    };	
    
    /**
     * Each subclass defines how a value is shown and read back; button controls ignore SetValue
     * and return null.
     */
    public abstract void SetValue(Object valor);
    public abstract Object GetValue();
    
    /**
     * The list is public; removeOnColumnChange removes one registration of the given listener.
     */
    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<OnBindingValueChanged>();

	public void addOnBindingValueChanged(OnBindingValueChanged listener){ onBindingValueChanged.add(listener); }
	public void removeOnColumnChange(OnBindingValueChanged listener){ onBindingValueChanged.remove(listener); }
	public void clearOnBindingValueChanged(){ onBindingValueChanged.clear(); }
    public void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> valuesCollection){
        if(onBindingValueChanged != null){
        	for(OnBindingValueChanged CC : onBindingValueChanged){ CC.BindingValueChanged(sender,valuesCollection); }
        }
    }
    
    public void InitializeSubscriptorValue() {
    };
    
    /**
     * Unsubscribes from the cursor and, for lookup domains only, destroys the editor's domain
     * object and clears it. The domain object is cast to gsDataDomain, so it must be of that type.
     */
    public void Dispose() {
    	if (dataCursor != null) {
    		dataCursor.removeOnCursorRefreshed(OCR);
    		dataCursor.removeOnCursorChanged(OCC);
    		dataCursor.removeOnCursorPositionChange(OCP);
    	}

    	if (this.getEditor() != null)
    		if (this.getEditor().getEditorDomainObject() != null)
    			if (((gsDataDomain) this.getEditor().getEditorDomainObject()).getDomain_Kind()==pEnum.DataDomainKind.LookupData) { 
    				((gsDataDomain) this.getEditor().getEditorDomainObject()).Destroy();
    				this.getEditor().setEditorDomainObject(null);
    			}
    }
    
    public void setIdentifier(int value){
    	// Uses the View id, so the value should be unique within the layout for lookups to work.
    	this.setId(value);
	}
    
    
    //Al crear el componente se registra como referencia final en su editor.
    private void InitializeComponentPointer() {
    	// This only registers when an editor is already attached at construction time.
    	if (this.getEditor() != null) this.getEditor().setComponentFinalReference(this);
    }
    
    public void SetFocus(){
    	
    }
    
}
