/*
 * Inflates the template layout with no parent, gives its root LinearLayout a fixed id and returns
 * it for the caller to place.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class gsEditDummy {

    public static LinearLayout getComponent(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout b = (LinearLayout) inflater.inflate(R.layout.template, null);
        b.setId(77777777);

        return b;
    }
}
