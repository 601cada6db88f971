/*
 * Shows a label whose text is the caption or, for an existing record, the cursor column read as a
 * string. CreateVisualComponent builds the TextView, forwards taps to onControlClickListener,
 * loads the value and then applies the editor's label class through UpdateLayoutClass. SetValue
 * and GetValue just set and read the TextView text.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditLabel extends gsEditBaseControl {
	
	private TextView component = null;

    // ---------------------------------------------------------

	public gsEditLabel(Context context) {
		super(context);
	}

	// ---------------------------------------------------------
	
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		
		// Added with addView straight onto the control, not into innerLayout as the image, memo
		// and panel editors do.
		component = new TextView(theContext);
		component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The caption is the starting text; a loaded column value replaces it.
		component.setText(getCaption());
		component.setTextColor(Color.BLACK);
		component.setTypeface(psCommon.tf_Normal);
		addView(component);

		component.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// disparamos el evento de click
				if (onControlClickListener != null) onControlClickListener.onClick(gsEditLabel.this, getEditor());
			}
		});

		//Metemos el valor de los datos
		if (getDataCursor() != null && getEditor() != null) {
			//Cargamos el valor del campo
			if(getEditor().getNewRecord()==false)
			{
				// When the record is new, the field is missing or the cursor has no row, nothing
				// is set, so the caption stays on screen.
				if ( getEditor().getEditorField() != null)
				{
					if (getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0)
						SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
				}
			}
		}

		// Runs last so label-class styles override the black text and normal typeface set above.
		UpdateLayoutClass();

	}

    /**
     * Applies the editor's label margins and label class. Margins become top and bottom padding
     * only when at least one of them is non-zero; for example top 0 and bottom 8 gives 0 above and
     * 8 below, with left and right kept. Each class name is tested on its own with
     * pBasics.isEquals, and a class that matches none of them leaves the default look. Calling
     * this again does not undo styles set earlier.
     */
    public void UpdateLayoutClass(){
        if (getEditor()!=null) {
            if (getEditor().getLabelTopMargin()!=0 || getEditor().getLabelBottomMargin()!=0)
                setPadding(getPaddingLeft(),getEditor().getLabelTopMargin(), getPaddingRight(), getEditor().getLabelBottomMargin());

            if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER"))
                component.setGravity(Gravity.CENTER_HORIZONTAL);

            if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_BOLD")) {
                component.setGravity(Gravity.CENTER_HORIZONTAL);
                component.setTypeface(psCommon.tf_Bold);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(), "VCENTER_BOLD")) {
                component.setGravity(Gravity.CENTER_VERTICAL);
                component.setTypeface(psCommon.tf_Bold);
                // Horizontal padding of 20 keeps the bold text off the edges; the gravity here
                // only centres vertically.
                component.setPadding(20,0,20,0);
            }


            if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_BIG"))
                component.setGravity(Gravity.CENTER);

            if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_2BIG")) {
                component.setGravity(Gravity.CENTER);
                component.setTextSize(20);
            }
            if (pBasics.isEquals(getEditor().getLabelClass(),"CENTER_CENTER_2BIG_BOLD")) {
                component.setGravity(Gravity.CENTER);
                component.setTextSize(20);
                component.setTypeface(psCommon.tf_Bold);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG"))
                component.setTextSize(20);

            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG_BOLD")) {
                component.setTextSize(20);
                component.setTypeface(psCommon.tf_Bold);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BIG_BOLD_VCENTERED")) {
                component.setGravity(Gravity.CENTER_VERTICAL);
                component.setTextSize(20);
                component.setTypeface(psCommon.tf_Bold);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_2BIG_BOLD_VCENTERED")) {
                component.setGravity(Gravity.CENTER_VERTICAL);
                component.setTextSize(30);
                component.setTypeface(psCommon.tf_Bold);
            }

            // Centres the text both ways, pads the whole control by 15 on every side and draws
            // large white bold text on a blue circle background.
            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE")) {
                setPadding(15,15,15,15);
                component.setGravity(Gravity.CENTER);
                component.setTextSize(30);
                component.setTextColor(Color.WHITE);
                component.setTypeface(psCommon.tf_Bold);
                component.setBackgroundResource(R.drawable.my_closedbordercircle_blue);
            }

            // Pads the text 20 by 8 inside the blue rectangle and leaves 8 below the control,
            // replacing any margin padding set above.
            if (pBasics.isEquals(getEditor().getLabelClass(),"LEFT_BOLD_CENTERED_RECTANGLE_BLUE")) {
                component.setGravity(Gravity.CENTER_VERTICAL);
                component.setTextColor(Color.WHITE);
                component.setTypeface(psCommon.tf_Bold);
                component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_blue);
                component.setPadding(20, 8, 20, 8);
                setPadding(0, 0, 0, 8);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(),"TAG_GREEN")) {
                component.setGravity(Gravity.CENTER);
                component.setTextColor(Color.WHITE);
                component.setTypeface(psCommon.tf_Bold);
                component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_green);
                component.setPadding(20,0,20,0);
            }

            if (pBasics.isEquals(getEditor().getLabelClass(),"TAG_ORANGE")) {
                component.setGravity(Gravity.CENTER);
                component.setTextColor(Color.WHITE);
                component.setTypeface(psCommon.tf_Bold);
                component.setBackgroundResource(R.drawable.my_closedborderbuttonbotonera_orange);
                component.setPadding(20, 0, 20, 0);
            }


        }
    }



	@Override
	public void SetValue(Object Valor) {
		// Valor must be a String or null; any other type fails the cast.
		component.setText((String) Valor);
	}

	@Override
	public Object GetValue() {
		// Returns an empty string rather than null when there is no text.
		return (component.getText()!= null ? component.getText().toString() : "");
	}
}
