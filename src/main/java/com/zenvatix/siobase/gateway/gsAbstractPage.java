/*
 * Front for an inoutPage. Caption, card kind and the PDA actions layout are held here until
 * CreateComponent builds the page, and almost every later call forwards to it, doing nothing or
 * returning null or 0 before that. CreateComponent must run first; after it, CreateView and the
 * add calls forward to the page with the layout index given. Extra layers collected with AddLayer
 * are handed to the page only when SetMode is called.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.forms.inoutPage;
import com.zenvatix.siobase.components.gsToolBar;

import java.util.ArrayList;

public class gsAbstractPage {

    public void setKind(pEnum.CardKind value) {
        kind=value;
    }
    public pEnum.CardKind getKind() {
        return kind;
    }

    public void setCaption(String value) {
        caption=value;
    }
    public String getCaption() {
        return caption;
    }

    private pEnum.CardKind kind;
    private String caption;

    /**
     * Holds the Context passed to the constructor, which CreateComponent casts back to Context.
     */
    public Object parent;
    /**
     * The root the page is attached to; it is null when the object is built with the Context-only
     * constructor.
     */
    public RelativeLayout viewRoot;

    protected pEnum.pageLayout PageLayout= pEnum.pageLayout.Single;
    /**
     * Layers added with AddLayer accumulate here and are sent to the page in SetMode; this class
     * never clears the list.
     */
    public ArrayList<inoutPage.MultiLayout> manuallayout=new ArrayList<inoutPage.MultiLayout>();
    private inoutPage thePage;

    public gsAbstractPage(Context context) {
        parent=context;
        viewRoot=null;
    }

    public gsAbstractPage(RelativeLayout cardParent, Context context) {
        parent=context;
        viewRoot=cardParent;
    }

    /**
     * Copies caption, kind and layoutActionsPDA as they are at this moment. Later changes to them
     * do not reach the page, so layoutActionsPDA must be assigned before this call.
     */
    public void CreateComponent() {
        thePage=new inoutPage((Context)parent);
        thePage.setRootView(viewRoot);
        thePage.setCaption(getCaption());
        thePage.setCardKind(getKind());
        thePage.layoutActionsPDA=layoutActionsPDA;
    }

    public Context getDialogContext() {
        if (thePage!=null)
            return thePage.getDialogContext();
        else return null;
    }

    public void CreateView() {
        if (thePage!=null)
            thePage.CreateView();
    }

    public void CreateView(int width, int height) {
        if (thePage!=null)
            thePage.CreateView(width, height);
    }

    public void CreateView(int left, int top, int width, int height) {
        if (thePage!=null)
            thePage.CreateView(left, top, width, height);
    }

    public void Show() {
        if (thePage!=null){
        }
    }

    public void SetFooterDimensions(int cols, int rows) {
        if (thePage!=null)
            thePage.SetFooterDimension(cols, rows);
    }

    public void AddFooterComponent(View component) {
        if (thePage!=null) {
            thePage.AddFooterComponent(component);
        }
    }

    public void EndFooter() {
        if (thePage!=null) {
            thePage.EndFooter();
        }
    }

    public void AddBodyComponent(View component, int lyout) {
        if (thePage!=null) {
            thePage.AddBodyComponent(component, lyout);
        }
    }

    /**
     * The component is cast to gsToolBar, so any other type fails with a ClassCastException.
     */
    public void AddToolbarComponent(Object component, int lyout) {
        if (thePage!=null) {
            thePage.AddToolbarComponent((gsToolBar) component, lyout);
        }
    }

    public void EndToolbarCreation() {

    }

    public void Dismiss() {
        if (thePage!=null) {
        }
    }

    public WebView getWebView() {
        if (thePage!=null) {
            return thePage.getWebView();
        }else return null;
    }

    public FlowLayout getBody(int lyout) {
        if (thePage!=null) {
            return thePage.getBody(lyout);
        }else return null;
    }

    public RelativeLayout getToolbar(int lyout) {
        if (thePage!=null) {
            return thePage.getToolbar(lyout);
        }else return null;
    }

    /**
     * Each call appends one layer description, and the order of calls is the order of the list
     * given to SetMode.
     */
    public void AddLayer(Boolean hasToolbar, int layoutParams, Boolean isScrollable) {
        inoutPage.MultiLayout theLayout=new inoutPage.MultiLayout();
        theLayout.hasToolbar=hasToolbar;
        theLayout.layout_params= layoutParams;
        theLayout.isScrollable=isScrollable;

        manuallayout.add(theLayout);
    }

    public LinearLayout layoutActionsPDA;

    /**
     * Before CreateComponent the mode is not even recorded in PageLayout, since both steps sit
     * inside the null check.
     */
    public void SetMode(pEnum.pageLayout mode) {
        if (thePage!=null) {
            this.PageLayout=mode;
            thePage.SetMode(mode, manuallayout);
        }
    }

    //Dispose
    public void Dispose() {
        thePage.Dispose();
    }

    public int getCurrentPage() {
        if (thePage!=null)
            return thePage.focusedPage;
        else return 0;
    }
    /**
     * The change is posted to viewRoot and runs later on the UI thread, so getCurrentPage may
     * still return the old page right after this call.
     */
    public void setCurrentPage(final int page) {
        if (thePage!=null)
            viewRoot.post(new Runnable() {
                @Override
                public void run() {
                    thePage.setFocusedPage(page);
                }
            });
    }

    public void InvalidateFlow() {
        if (thePage!=null)
            thePage.InvalidateFlow();
    }

}
