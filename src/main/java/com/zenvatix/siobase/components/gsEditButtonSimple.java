/*
 * Simple button whose colour and text case come from the editor's web class. The base
 * CreateVisualComponent does not call setSize for this class but may record a minimum button
 * height. After that, a full-size Button is added to innerLayout with 15 dp bold text, and clicks
 * are passed on with the editor. _EnableDisable is not overridden here, so enable changes reach
 * the outer layout only. The caption can be changed later through setCaption, and
 * getButtonComponent gives access to the inner Button.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditButtonSimple extends gsEditBaseControl {
	
	private Button component;

	public gsEditButtonSimple(Context context) {
		super(context);
	}

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        component = new Button(theContext);
        component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                 AbsListView.LayoutParams.MATCH_PARENT));

        // Both screen sizes use 15 dp.
        if (!pBasics.isPlus8Inch()) {
            component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            component.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        innerLayout.addView(component);
		
		component.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (onControlClickListener != null) onControlClickListener.onClick(gsEditButtonSimple.this,getEditor());
		    }
		});

		component.setTypeface(psCommon.tf_Bold);

		if (this.getEditor() != null) {
			// INSERT gives blue, MODIFY green, SELECT orange, CANCEL red, DUMMY the dummy drawable
			// and PURPLE purple, and each of these shows the caption in upper case. Any other
			// class gives green with the caption as it is. The uppercase branches need a non-null
			// caption, because toUpperCase is called on it.
			if (pBasics.isEquals(this.getEditor().getWebClass(), "INSERT")) {
	            component.setBackgroundResource(R.drawable.btn_siodroid_blue);
	            component.setText(this.getCaption().toUpperCase());
	            component.setTextColor(Color.WHITE);
			}else {
				if (pBasics.isEquals(this.getEditor().getWebClass(), "MODIFY")) {
					component.setBackgroundResource(R.drawable.btn_siodroid_green);
		            component.setText(this.getCaption().toUpperCase());
		            component.setTextColor(Color.WHITE);
				}else {
					if (pBasics.isEquals(this.getEditor().getWebClass(), "SELECT")) {
						component.setBackgroundResource(R.drawable.btn_siodroid_orange);
			            component.setText(this.getCaption().toUpperCase());
			            component.setTextColor(Color.WHITE);
					}else {
						if (pBasics.isEquals(this.getEditor().getWebClass(), "CANCEL")) {
							component.setBackgroundResource(R.drawable.btn_siodroid_red);
				            component.setText(this.getCaption().toUpperCase());
				            component.setTextColor(Color.WHITE);
						}else {
							if (pBasics.isEquals(this.getEditor().getWebClass(), "DUMMY")) {
								component.setBackgroundResource(R.drawable.btn_siodroid_dummy);
					            component.setText(this.getCaption().toUpperCase());
					            // Transparent text keeps the button sized by its caption while the
					            // text itself cannot be seen.
					            component.setTextColor(Color.TRANSPARENT);
							}else {
								if (pBasics.isEquals(this.getEditor().getWebClass(), "PURPLE")) {
									component.setBackgroundResource(R.drawable.btn_siodroid_purple);
						            component.setText(this.getCaption().toUpperCase());
						            component.setTextColor(Color.WHITE);
								}else {
									component.setBackgroundResource(R.drawable.btn_siodroid_green);
									component.setText(this.getCaption());
									component.setTextColor(Color.WHITE);
								}
							}
						}
					}
				}
			}
        }else{
            // Without an editor, only the background is set: no text and no text colour.
            component.setBackgroundResource(R.drawable.btn_siodroid_green);
        }


    }

    @Override
    public void SetValue(Object Valor){

    }
    
    @Override
    public Object GetValue(){
    	return null;
    }

    @Override
    public void setCaption(String value) {
        super.setCaption(value);
        // The new text is shown as given, not uppercased, even for web classes that uppercased the
        // caption when the button was built.
        if(component!=null) component.setText(value);
    }
    
    /**
     * Null until CreateVisualComponent has run.
     */
    public Button getButtonComponent() { return component; }


}
