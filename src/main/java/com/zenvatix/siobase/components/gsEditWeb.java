/*
 * Shows HTML in a WebView. CreateVisualComponent creates and configures the view unless one was
 * injected through setWebView, then picks an HTML header and footer from the editor's web class.
 * SetValue wraps the given fragment in that header and footer and loads it as data, ShowUrl loads
 * a URL instead, and Dispose clears the view. The header and footer are set only in
 * CreateVisualComponent, so it must run before SetValue, or the concatenation inserts the text
 * null.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvatix.siobase.common.pBasics;

public class gsEditWeb extends gsEditBaseControl{


	private WebView component = null; 

	private String mimetype;
	private String encoding;

	public WebView getComponent()
	{
		return component;
	}
	
	/**
	 * An injected view is used as is: CreateVisualComponent skips its settings and does not add it
	 * to this control.
	 */
	public void setWebView(WebView webview)
	{
		component = webview;
	}
	
	public gsEditWeb(Context context)
	{
		super(context);
        
        // Passed with every loadDataWithBaseURL call in SetValue.
        this.mimetype = "text/html";
        this.encoding = "utf-8";
	}
	
	@SuppressLint("NewApi")
	public void CreateVisualComponent()
	{
		super.CreateVisualComponent();

		// JavaScript, DOM storage and script-opened windows are enabled only on a view created
		// here.
		if (component==null) {
			component = new WebView(theContext);
			component.setWebChromeClient(new WebChromeClient());
			component.setWebViewClient(new WebViewClient());
			component.clearHistory();
			component.clearCache(true);
			component.getSettings().setJavaScriptEnabled(true);
			component.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			component.getSettings().setDomStorageEnabled(true);
			
			this.addView(component);
		}
		
        // When isPlus30 holds, the view gets a hardware layer. ShowUrl and SetValue later switch
        // it to a software layer on API levels up to KITKAT_WATCH.
        if (pBasics.isPlus30()) 
        {
            if (pBasics.isCHDROID() == false)
                component.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                component.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }	
        
        component.setScrollbarFadingEnabled(false);  
        // Replaces the plain client set above, so every link is loaded inside this same WebView
        // instead of being handed to another app.
        component.setWebViewClient(new WebViewClient() {     
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url);  
                return true;    
            }   
        });  
		
		// Without an editor, or with an empty web class, the header styles the body in italic
		// Times New Roman; only the WhatsNew class drops the italic style. The body background is
		// transparent so the control's own background shows through.
		if (this.getEditor()==null) {
		    htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";	        	
         if (pBasics.IsFullSize())
         {
        	 htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";        	
         }
         else if (this.IsLarge())
         {
        	 htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";        	
         }
         htmlPIE = "</body>";
		} else {
			if (pBasics.isNotNullAndEmpty(getEditor().getWebClass())==false)
			{
			    htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
	         if (pBasics.IsFullSize())
	         {
	        	 htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";        	
	         }
	         else if (this.IsLarge())
	         {
	        	 htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";        	
	         }
	         htmlPIE = "</body>";
			}
			else if (pBasics.isEquals(getEditor().getWebClass(), "WhatsNew"))
			{
			    htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";        	
	         if (pBasics.IsFullSize())
             {
             htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";        	
             }
             else if (this.IsLarge())
             {
             htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";        	
             }
	         htmlPIE = "</body>";
			}
			else
			{
			    htmlCABECERA = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
	         htmlPIE = "</body>";
			}
		}

        // A transparent WebView background pairs with the transparent body in the header.
        component.setBackgroundColor(0x00000000);

		
	}	
	
	public void ShowUrl(String url)
	{
		
		if (component != null)
		{
		    // On API levels up to KITKAT_WATCH, the view is switched to a software layer before
		    // loading.
		    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
		        component.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		    
		    
			// Nothing is loaded unless isNotNullAndEmpty accepts the URL.
			if (pBasics.isNotNullAndEmpty(url)) {
			    if (pBasics.isCHDROID()==false)
			        component.loadUrl(url);	  						
			    else
					component.loadUrl(url);
			}
		}
		
	}
	
	public void SetValue(Object Valor)
	{
		
		if (component != null)
		 {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                component.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		 // A non-String value makes this cast throw ClassCastException.
		 String VAL = (Valor==null ? null : (String)Valor);
		 
		 // A null value shows a fixed sample product description wrapped in the same header and
		 // footer.
		 if (VAL==null)
		 {
			// sample content shown when there is no value
			String temporal = "<p>Esto es un ejemplo de descripci\u00f3n de las las caracter\u00edsticas de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en It\u00e1lica</em> y <u>Textos Subrayados</u>.</p><p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>";
             String htmldata = htmlCABECERA + temporal + htmlPIE;
             
             // The fragment is loaded as data with the mimetype and encoding set in the
             // constructor, and about:blank is recorded as its history URL.
             component.loadDataWithBaseURL(null, htmldata, mimetype, encoding, "about:blank");
			
			
		 } else
		 {
              String htmldata = htmlCABECERA + (String)Valor + htmlPIE;
              
              component.loadDataWithBaseURL(null, htmldata, mimetype, encoding, "about:blank");
		 }
	    
		}
		
	}
	/**
	 * Always null, because the shown HTML is not read back.
	 */
	public Object GetValue()
	{
        return null;
	}
	
	@Override
	public void Dispose()
	{
		super.Dispose();
		
		// Loading about:blank after clearing replaces any page still shown.
		if (component!=null) {
			component.clearHistory();
			component.clearCache(true);
			component.loadUrl("about:blank");
		}
	}
	
    /**
     * Header placed before each fragment; set in CreateVisualComponent.
     */
    private String htmlCABECERA;

    /**
     * Footer placed after each fragment to close the body.
     */
    private String htmlPIE;


}
