package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class gsEditButton extends gsEditBaseControl{
			
    private Button component;
    
	public gsEditButton(Context context) {
		super(context);
	}

    @Override
    public void CreateVisualComponent() {
    	if (this.getEditor() != null) {
   		 	// Both flags are set before the base call, so constructUI makes a zero-height caption
   		 	// and displayCaption hides it.
   		 	if (this.getEditor().getNoCaption()) {
   		 		setNoCaption(true);
   		 		setHideCaption(true);
   		 	}
    	}
    	 
    	super.CreateVisualComponent();

        component = new Button(theContext);
        component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  AbsListView.LayoutParams.MATCH_PARENT));
		// The button text comes from the caption, not the editor label.
		component.setText(getCaption());
		
        innerLayout.addView(component);
        
		component.setTypeface(psCommon.tf_Bold);
		
		if (this.getEditor() != null) {
			if (this.getEditor().getbW()) 
	        	component.setBackgroundResource(R.drawable.btn_siodroid_green);
			else
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        	component.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
	            } else {
		        	component.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
	            }
		}else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	component.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
            } else {
            	component.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablebtnsiodroiddefault", ""));
            }
		}

		component.setTextColor(Color.WHITE);
		
		
		component.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (onControlClickListener != null) onControlClickListener.onClick(gsEditButton.this,getEditor());
		    }
		});
		
		// Runs last so that _EnableDisable can reach the button, which exists by now.
		InitializeEnabledStatus();
	}

    @Override
    public void SetValue(Object Valor){

    }
    
    @Override
    public Object GetValue(){
    	return null;
    }
    
    @Override
    protected void _EnableDisable(Boolean value) {
    	super._EnableDisable(value);
        // The button is null until CreateVisualComponent runs, and setEnabled may be called before
        // that.
        if(component!=null) component.setEnabled(value); 
    }
    
    @Override
    public void setCaption(String value) {
        super.setCaption(value);
        if(component!=null) component.setText(value);
    }
    
}
