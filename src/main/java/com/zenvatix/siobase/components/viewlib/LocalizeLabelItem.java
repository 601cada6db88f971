/*
 * A public key/value string pair; both fields are empty strings unless set.
 */
package com.zenvatix.siobase.components.viewlib;

public class LocalizeLabelItem 
{
	public String key="";
	public String value="";
	
	public LocalizeLabelItem(){}
	
	public LocalizeLabelItem(String k,String v)
	{
		key=k;
		value=v;
	}
}
