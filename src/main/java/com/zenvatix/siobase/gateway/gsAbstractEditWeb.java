/*
 * Wraps a gsEditWeb: it hands the component an externally supplied WebView when it is created and
 * forwards URLs to it.
 */
package com.zenvatix.siobase.gateway;

import android.webkit.WebView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsEditWeb;

public class gsAbstractEditWeb extends gsAbstractEditBaseControl {

    public void CreateVisualComponent() {
        setComponent( new gsEditWeb(this.getContext()));
        // The WebView must be set through setWebView before this call, because it is passed to the
        // component only once, here.
        SetCommonProperties();
        ((gsEditWeb)this.getComponent()).setWebView(webview);
        ((gsEditWeb)this.getComponent()).CreateVisualComponent();
    }

    private WebView webview=null;
    public void setWebView(WebView webview) {
        this.webview=webview;
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    /**
     * Does nothing without a component, or for a URL that pBasics.isNotNullAndEmpty rejects.
     */
    public void ShowUrl(String url) {
        if (this.component!=null)
            if (pBasics.isNotNullAndEmpty(url)) {
                ((gsEditWeb) this.component).ShowUrl(url);
            }
    }

}
