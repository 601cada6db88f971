/*
 * Shows a two-state button whose stored string flips between valueYes and valueNo on each tap.
 * CreateVisualComponent builds the button, wires the tap handler and loads the starting value from
 * the data cursor row or from the field default. SetValue paints the background and label and
 * fires the change listener. The tap path then notifies the click listener and the data cursor.
 * valueYes must be set before any SetValue, since equals is called on it.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.psCommon;

public class gsEditSwitch extends gsEditBaseControl
{

	private Button component;
	
	private String textNo = "Inactivo";
	private String textYes = "Activo";
	
	private String valueNo;
	private String valueYes;
	
	public String getTextNo()
	{
		return textNo;
	}
	public void setTextNo(String textNo)
	{		
		this.textNo = textNo;
	}
	public String getTextYes()
	{
		return textYes;
	}
	public void setTextYes(String textYes)
	{		
		this.textYes = textYes;
	}
	public String getValueNo()
	{
		return valueNo;
	}
	public void setValueNo(String valueNo)
	{		
		this.valueNo = valueNo;
	}
	public String getValueYes()
	{		
		return valueYes;
	}
	public void setValueYes(String valueYes)
	{
		this.valueYes = valueYes;
	}

	
	/**
	 * Current stored string. It stays null until SetValue runs, and null is shown as the no state.
	 */
	private String VAL = null;

	public boolean IsTranslationEnabled = true;
	
	public gsEditSwitch(Context context)
	{
		super(context);
	}
	
	/**
	 * Lets the anonymous click listener hand the outer control to callbacks.
	 */
	private gsEditSwitch THIS = this; 

	public void CreateVisualComponent()
	{
		super.CreateVisualComponent();

		component = new Button(theContext);
		
		LinearLayout.LayoutParams gvP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		gvP.setMargins(3, 3, 3, 6);
		
		component.setLayoutParams(gvP);
		component.setTypeface(psCommon.tf_Bold);
		component.setText(getCaption());

		innerLayout.addView(component);
		
		this.component.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// The value flips first, so the click listener and the cursor's ColumnChange both see
			// the new value.
			SwitchValue();
		
			if (onControlClickListener!=null)
				onControlClickListener.onClick(THIS, THIS.getEditor());
		
			if (getDataCursor()!=null)
				getDataCursor().ColumnChange(THIS.getDataCursor(), null);
			}
		});

		if (getDataCursor()!=null) {
			if (getEditor()!=null) {
				if (getEditor().getNewRecord()==false) {
		         if (this.getEditor()!=null) {
		           if (this.getEditor().getEditorField()!=null) {
		             // A row is read only when the cursor sits on a valid row. An empty cursor, or
		             // one before its first row, falls back to the field default.
		             if (getDataCursor().getCursor().getPosition()>=0 && getDataCursor().getCursor().getCount()>0) {
		               SetValue(this.getDataCursor().getCursor().getString(this.getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
		             } else {
			            if (this.getEditor().getEditorField()!=null) {
			                 String AA = (String)this.getEditor().getEditorField().getFieldDefaultValue();
			                 SetValue(AA);
			            } else {
			                 SetValue(GetValue());
			            }
		             }
		            }
		          }
				} else { 
	                if (this.getEditor().getEditorField()!=null) {
	                     String AA = (String)this.getEditor().getEditorField().getFieldDefaultValue();
                         SetValue(AA);
	                }
				}
			}
		}

		// Runs last so that _EnableDisable finds the button already created.
		this.InitializeEnabledStatus();

	}

	public void SetValue(Object Valor)
	{
		if (component != null)
		{
			VAL = (String)Valor;	
			// Any value other than valueYes, including null or an unknown string, is shown as the
			// no state with the no text.
			if (getValueYes().equals(VAL))
			{
				component.setBackgroundResource(R.drawable.my_closedborderswitch_active);
				if (IsTranslationEnabled)
		            component.setText(cComponentsCommon.getMasterLanguageString(this.getTextYes()));
				else
		            component.setText(this.getTextYes());
			}
			else
			{
				component.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);
				if (IsTranslationEnabled)
	               component.setText(cComponentsCommon.getMasterLanguageString(this.getTextNo()));
				else
 	               component.setText(this.getTextNo());
			}
			
			if (onControlChangeValueListener!=null)
				onControlChangeValueListener.onChangeValue(this, GetValue());
		}
	}

	public Object GetValue()
	{
		return VAL;
	}
	
	private void SwitchValue()
	{
		// With valueYes "1" and valueNo "0", VAL "1" becomes "0", while VAL null or "x" becomes
		// "1".
		if (getValueYes().equals(VAL)) 
		{
			SetValue(getValueNo());
		}
		else
		{
			SetValue(getValueYes());
		}
	}
	
	
	@Override
	protected void _EnableDisable(Boolean isenabled)
	{
		super._EnableDisable(isenabled);
		
		if (component!=null)
			component.setEnabled(isenabled);
	}


}
