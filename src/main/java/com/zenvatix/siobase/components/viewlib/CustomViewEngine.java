/*
 * Holds one object to print and passes it, with a language key and a template key, to
 * TemplateManager.GenerateRawData, returning the items that call creates. setDataToPrint must run
 * before Print.
 */
package com.zenvatix.siobase.components.viewlib;

import java.util.ArrayList;

public class CustomViewEngine 
{
	private Object m_DataToPrint = null;
	
	public Object getDataToPrint() {return m_DataToPrint;}

	public void setDataToPrint(Object value)
	{
		m_DataToPrint=value;
	}
	
	
	public ArrayList<TemplateManager.TemplateCreatedItem> Print(TemplateManager templateManager,String languageKey,String templateKey) throws Exception
	{
		// Delegates with a wait of 0.
		return Print(templateManager,languageKey,templateKey,0);
	}
	
	public ArrayList<TemplateManager.TemplateCreatedItem> Print(TemplateManager templateManager, String languageKey, String templateKey, int msPrintWait) throws Exception
	{
		//Comprobamos que se ha establecido algun objeto para imprimir
		if (m_DataToPrint == null) throw new Exception("Nothing to print!");

		return templateManager.GenerateRawData(languageKey, templateKey,m_DataToPrint);
	}
}
