/*
 * Models a toolbar action with a code, id, caption, icon, order, enabled and floating flags, and a
 * list of listeners. DoAction passes the data source id and code to each listener. setIsEnabled
 * notifies listeners through onChangeEnabled only when the flag actually changes. The CreateAction
 * overloads build Custom actions, defaulting to enabled with no listener.
 */
package com.zenvatix.siobase.persistence;

import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pEnum;

import java.util.ArrayList;
import java.util.Iterator;

public class gsAction{
    private String codigo;
    public String getCodigo(){return this.codigo;}
    public void setCodigo(String value){
        this.codigo = value;
    }

    private String caption;
    public String getCaption(){return this.caption;}
    public void setCaption(String value){
        this.caption = value;
    }

    private String id;
    public String getId(){return this.id;}
    public void setId(String value){
        id = value;
    }

    private int order;
    public int getOrder(){return this.order;}
    public void setOrder(int value){
        this.order = value;
    }

    /**
     * Typed as Object; the CreateAction factories store the given Drawable here.
     */
    private Object bitmapResource;
    public Object getBitmapResource(){return this.bitmapResource;}
    public void setBitmapResource(Object value){
        bitmapResource = value;
    }

    private pEnum.ToolBarAction action;
    public pEnum.ToolBarAction getAction(){return this.action;}
    public void setAction(pEnum.ToolBarAction value){
        action = value;
    }

    private String dataSourceId;
    public String getDataSourceId(){return this.dataSourceId;}
    public void setDataSourceId(String value){
        dataSourceId = value;
    }

    private boolean isEnabled=true;
    public boolean getIsEnabled(){return this.isEnabled;}
    public void setIsEnabled(boolean value){
        // Setting the current value is a no-op, so listeners hear only real transitions. Null
        // listener entries are skipped.
        if(isEnabled != value) {
            isEnabled = value;
            if(onActionListener!=null){
                Iterator<OnActionListener> iterator = onActionListener.iterator();
                while (iterator.hasNext()) {
                    OnActionListener currentOnActionListener = iterator.next();
                    if (currentOnActionListener!=null) currentOnActionListener.onChangeEnabled(this);
                }
            }
        }
    }

    private boolean isFloating=false;
    public void setIsFloating(boolean isFloating){this.isFloating = isFloating;}
    public boolean getIsFloating(){return this.isFloating;}


    public enum ForceShowEnum{None,Icon,IconText}
    private ForceShowEnum forceShow = ForceShowEnum.None;
    public void setForceShow(ForceShowEnum forceShow){this.forceShow = forceShow;}
    public ForceShowEnum getForceShow(){return forceShow;}

    public interface OnActionListener{
        public void onDoAction(gsAction sender, String dataSourceId, String Action);
        public void onChangeEnabled(gsAction sender);
    }

    /**
     * The list accepts null entries; for example, CreateAction with a null OALIST adds one. Both
     * notification loops therefore skip nulls.
     */
    public ArrayList<OnActionListener> onActionListener = new ArrayList<OnActionListener>();
    public void addOnActionListener(OnActionListener value) {onActionListener.add(value); }
    public void removeOnActionListener(OnActionListener value) {onActionListener.remove(value); }
    /**
     * sender is cast to gsAction, so any other object throws ClassCastException. Listeners receive
     * getCodigo() as the Action argument.
     */
    public void DoAction(Object sender) {
        if(onActionListener!=null){
            Iterator<OnActionListener> iterator = onActionListener.iterator();
            while (iterator.hasNext()) {
                OnActionListener currentOnActionListener = iterator.next();
                if (currentOnActionListener!=null) currentOnActionListener.onDoAction((gsAction)sender,getDataSourceId(),getCodigo());
            }
        }
    }

    public Object InfoExtra=null;


    /**
     * The overloads chain: this one passes enabled true, and the five-argument one passes a null
     * listener.
     */
    public static gsAction CreateAction(String codigo,String caption, Drawable image, Object elemento) {
        return CreateAction(codigo,caption,image,elemento,true);
    }

    public static gsAction CreateAction(String codigo,String caption, Drawable image, Object elemento, boolean enabled) {
        return CreateAction(codigo,caption,image,elemento,enabled,null);
    }


    /**
     * codigo serves as both code and id. Enabled is set to true before the listener is attached,
     * so the final setIsEnabled(enabled) fires onChangeEnabled on OALIST only when enabled is
     * false: a true-to-false change gives exactly one call.
     */
    public static gsAction CreateAction(String codigo,String caption, Drawable image, Object elemento, boolean enabled, gsAction.OnActionListener OALIST) {
        gsAction gsA = new gsAction();
        gsA.setCodigo(codigo);
        gsA.setId(codigo);
        gsA.setCaption(caption);
        gsA.setIsEnabled(true);
        gsA.setBitmapResource(image);
        gsA.setAction(pEnum.ToolBarAction.Custom);
        gsA.addOnActionListener(OALIST);
        gsA.setIsEnabled(enabled);
        gsA.InfoExtra = elemento;
        return gsA;
    }

}
