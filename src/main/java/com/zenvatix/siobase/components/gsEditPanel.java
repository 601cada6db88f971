/*
 * Container editor that holds child views in a FlowLayout and has no value of its own.
 * CreateVisualComponent creates the FlowLayout with a dark grey background and small padding, then
 * applies the editor's label class as a style. Callers then add children through AddBodyComponent
 * or reach the layout with GetBodyComponent.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;

public class gsEditPanel extends gsEditBaseControl{

    /**
     * Null until CreateVisualComponent runs; setLabelClass and AddBodyComponent do nothing before
     * that.
     */
    private FlowLayout component;

    public gsEditPanel(Context context){
        super(context);
    }

    public gsEditPanel(Context context, int xSize, int ySize){
        super(context);
    }

    /**
     * Styles the panel from a class name. The row classes set a background and an inner padding of
     * 6dp, or 10dp for the Padding variants, converted with pBasics.dpToPx. The On classes and
     * BorderlessTransparent add 3 to the control's top padding and 6 to its bottom. Because they
     * add to the current padding, applying one twice grows it: a top padding of 0 becomes 3, then
     * 6.
     */
    public void setLabelClass(String classe){
        if (component != null) {
            if (pBasics.isEquals(classe,"BorderlessBlack")) {
                component.setBackgroundResource(R.drawable.my_closedborderdarker);
            }

            if (pBasics.isEquals(classe,"RowEven")) {
                int V = pBasics.dpToPx(psCommon.context,6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd);
                component.setPadding(V, V, V, V);
            }

            if (pBasics.isEquals(classe,"RowOdd")) {
                int V = pBasics.dpToPx(psCommon.context,6);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even);
                component.setPadding(V, V, V, V);
            }

            if (pBasics.isEquals(classe,"OnInsert")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsert);
                setPadding(getPaddingLeft(),getPaddingTop()+3, getPaddingRight(), getPaddingBottom()+6);
            }
            if (pBasics.isEquals(classe,"OnEdit")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_onedit);
                setPadding(getPaddingLeft(),getPaddingTop()+3, getPaddingRight(), getPaddingBottom()+6);
            }
            if (pBasics.isEquals(classe,"OnInsertMore")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsertmore);
                setPadding(getPaddingLeft(),getPaddingTop()+3, getPaddingRight(), getPaddingBottom()+6);
            }
            if (pBasics.isEquals(classe,"OnEditMore")) {
                component.setBackgroundResource(R.drawable.my_closedborder_panel_oneditmore);
                setPadding(getPaddingLeft(),getPaddingTop()+3, getPaddingRight(), getPaddingBottom()+6);
            }
            if (pBasics.isEquals(classe,"BorderlessTransparent")) {
                component.setBackgroundColor(Color.TRANSPARENT);
                setPadding(getPaddingLeft(),getPaddingTop()+3, getPaddingRight(), getPaddingBottom()+6);
            }
            if (pBasics.isEquals(classe,"InsertMoreElements")) {
                component.setBackgroundColor(Color.TRANSPARENT);
                // Only the background changes; this call writes the current padding back
                // unchanged.
                setPadding(getPaddingLeft(),getPaddingTop(), getPaddingRight(), getPaddingBottom());
            }


            if (pBasics.isEquals(classe,"RowEvenPadding")) {
                int V = pBasics.dpToPx(psCommon.context,10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd);
                component.setPadding(V, V, V, V);
            }

            if (pBasics.isEquals(classe,"RowOddPadding")) {
                int V = pBasics.dpToPx(psCommon.context,10);
                component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even);
                component.setPadding(V, V, V, V);
            }
        }
    }

    @Override
    public void CreateVisualComponent(){
        super.CreateVisualComponent();

        component = new FlowLayout(theContext);

        component.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults that a matching label class may override right after.
        component.setPadding(6,6,6,6);
        component.setBackgroundColor(Color.DKGRAY);

        if (getEditor()!= null) {
            // Configuramos un estilo
            setLabelClass(getEditor().getLabelClass());
        }
        innerLayout.addView(component);

    }

    /**
     * Panels have no value: SetValue ignores its argument and GetValue returns null.
     */
    @Override
    public void SetValue(Object Valor) {
    }

    @Override
    public Object GetValue() {
        return null;
    }

    /**
     * Children go into the FlowLayout, not innerLayout; a view passed in before
     * CreateVisualComponent is not added anywhere.
     */
    public void AddBodyComponent(View componentview){
        if (component!=null) {
            component.addView(componentview);
        }
    }

    public FlowLayout GetBodyComponent(){
        return component;
    }
}
