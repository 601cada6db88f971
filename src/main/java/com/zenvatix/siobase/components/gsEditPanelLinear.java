/*
 * Hosts a horizontal LinearLayout inside the base control's inner layout and stacks
 * caller-supplied views into it. CreateVisualComponent must run before AddBodyComponent, because
 * views added while the layout is still null are dropped. The panel itself carries no value.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;

public class gsEditPanelLinear extends gsEditBaseControl
{

     private LinearLayout component;
     private boolean FCHILD = true;
     
     public gsEditPanelLinear(Context context) {
          super(context);
     }
     public gsEditPanelLinear(Context context, int xSize, int ySize) {
          super(context);
     }   
     
     public void CreateVisualComponent()
     {
          super.CreateVisualComponent();

          component = new LinearLayout(theContext);
          component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
          // Child weights are read against 1000, so a child with weight 250 takes a quarter of the
          // free width.
          component.setWeightSum(1000);
          component.setPadding(6,6,6,6);
          component.setBackgroundColor(0x00000000);
          
          // Only the BorderlessBlack label class replaces the transparent background with a
          // bordered drawable.
          if (this.getEditor()!=null)
        	  if (pBasics.isEquals(this.getEditor().getLabelClass(), "BorderlessBlack"))
        		  component.setBackgroundResource(R.drawable.my_closedborderdarker);

          innerLayout.addView(component);
     }

     public void SetValue(Object Valor)
     {
                                              
     }
     public Object GetValue()
     {
          return null;
     }     
     
     public void AddBodyComponent(View componentview)
     {
          if (component!=null) {
               // every child after the first gets a left padding unless it already has one
               if (FCHILD==false) {
                    if (componentview.getPaddingLeft()==0) 
                         componentview.setPadding(10, componentview.getPaddingTop(), componentview.getPaddingRight(), componentview.getPaddingBottom());
               }
               
               FCHILD = false;               
               component.addView(componentview);
          }
     }

}
