/*
 * Inflates the template layout with no parent root, so its root layout parameters are not applied.
 * It then gives the resulting LinearLayout a fixed id before returning it.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class gsEditPosicionator{

	public gsEditPosicionator()
	{
	}

	public static LinearLayout getComponent(Context context)
	{
        LayoutInflater 
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
     LinearLayout lst = (LinearLayout)
            inflater.inflate(R.layout.template, null);
            
     lst.setId(77777777);
     
     return lst;
	 
	}


}
