/*
 * Holds a single static menu-creation listener. setOnMenuCreated replaces any previous one, and
 * AddNewMenuItems passes the Menu on only when a listener is set.
 */
package com.zenvatix.siobase.components;

import android.view.Menu;

public class gsToolBarInterface {

    public interface OnMenuCreated{
        void MenuCreatedEvent(Menu MM);
    }
    public static OnMenuCreated onMenuCreated = null;

    public static void AddNewMenuItems(Menu menu) {

        if (onMenuCreated != null) {

            try {
                // Any exception thrown by the listener is silently discarded.
                onMenuCreated.MenuCreatedEvent(menu);
            }
            catch (Exception E){

            }
        }

    }

    public static void setOnMenuCreated(OnMenuCreated listener){
        onMenuCreated = listener;
    }

    public static void removeOnMenuCreated(){
        onMenuCreated = null;
    }


}
