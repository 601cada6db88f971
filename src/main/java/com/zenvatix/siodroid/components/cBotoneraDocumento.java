/*
 * Keyboard panel base whose only own behaviour is to report "mini" as the default keyboard; it
 * adds no key regions itself.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;

public class cBotoneraDocumento extends gsKeyboardPanel {
	public cBotoneraDocumento(Context context, String id) {
		super(context, id);
	}
		
	@Override
	public String getDefaultKeyboard()
	{
		return "mini";
	}

}
