/*
 * Multi-line, scrollable text editor bound to a cursor column. CreateVisualComponent builds the
 * EditText, loads the stored string for an existing record and then sets the enabled state. Each
 * later text change marks the cursor column changed and reports the text through
 * ControlChangeValue.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Scroller;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditMemo extends gsEditBaseControl {
	
	private EditText component = null;
	private boolean loadingValue = false;

	// ---------------------------------------------------------

	public gsEditMemo(Context context) {
		super(context);
	}

	// ---------------------------------------------------------

	public gsEditMemo(Context context,int xSize, int ySize) {
		super(context);

	}
	
	// ---------------------------------------------------------
	
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		
		// Multi-line text with its own Scroller and ScrollingMovementMethod lets long content
		// scroll inside the field, starting at the top left.
		component = new EditText(theContext);
		component.setSingleLine(false);
		component.setScroller(new Scroller(theContext));
		component.setVerticalScrollBarEnabled(true);
		component.setMovementMethod(new ScrollingMovementMethod());
		component.setGravity(Gravity.TOP | Gravity.LEFT);
		component.setTypeface(psCommon.tf_Normal);
		component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // When pBasics.isPlus8Inch is false, the text is fixed at 14dp with tight padding;
        // otherwise the EditText defaults stay.
        if (!pBasics.isPlus8Inch()) {
            component.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            component.setPadding(6,-1,6,0);
        }
		innerLayout.addView(component);

		component.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// disparamos el evento de click
				if (onControlClickListener!=null) onControlClickListener.onClick(gsEditMemo.this, getEditor());
			}
		});

		// Returning false leaves every key event to the EditText's normal handling.
		component.setOnKeyListener(new View.OnKeyListener()
		{			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// Registered before the stored value is loaded; while loadingValue is set, the load
		// neither marks the column as changed nor fires ControlChangeValue.
		component.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (loadingValue) return;
				if(getDataCursor()!=null)
				{
					getDataCursor().ColumnChange(getDataCursor(),null);
				}
				ControlChangeValue(GetValue());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		if (getDataCursor() != null && getEditor() != null)
		{
			//Cargamos el valor del campo
			if(getEditor().getNewRecord()==false)
			{
				if ( getEditor().getEditorField() != null)
				{
					// The stored value is read only when the cursor is on a row; otherwise the
					// field stays empty.
					if (getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0)
					{
						loadingValue = true;
						try {
							SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
						} finally {
							// The finally block clears the flag even if reading the column throws,
							// so later typing still reports changes.
							loadingValue = false;
						}
					}
				}
			}
		}
		
		InitializeEnabledStatus();		
	}
		@Override
	public void SetValue(Object Valor) {
		// Valor must be a String or null. Outside the initial load this fires the text watcher, so
		// a caller's SetValue also marks the column changed.
		component.setText((String) Valor);
	}

	@Override
	public Object GetValue() {
		// Returns an empty string rather than null when there is no text.
		return (component.getText()!= null ? component.getText().toString() : "");
	}

	@Override
	protected void _EnableDisable(Boolean isenabled) {
		super._EnableDisable(isenabled);
		if (component!=null) component.setEnabled(isenabled);
	}
}
