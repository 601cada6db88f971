/*
 * Wraps an inoutCardUnbound dialog that can hold several body layers, each with an optional
 * toolbar. Settings and layer descriptions are gathered on this object first. CreateComponent then
 * builds the card from caption, kind, DoNotResize and layoutActionsPDA, and SetMode hands the
 * collected layers to the card. Most other methods forward to the card only when it exists, and
 * otherwise do nothing or return null or 0.
 */
package com.zenvatix.siobase.gateway;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.forms.inoutCardUnbound;
import com.zenvatix.siobase.components.gsToolBarLegacy;

import java.util.ArrayList;

public class gsAbstractCardUnbound
{
	public Object parent;
	private String caption;
	private pEnum.CardKind kind;
	/**
	 * Copied into the card by reference during CreateComponent, so it must be assigned before that
	 * call to take effect.
	 */
	public LinearLayout layoutActionsPDA; 
	
	/**
	 * When true, CreateComponent builds the card with the SIODROIDDialogNORESIZE style; the choice
	 * is made once, so later changes do not affect an existing card.
	 */
	public boolean DoNotResize = false;
	
	private inoutCardUnbound.iCallbackDismiss callbackDismiss = null;
	
	protected pEnum.pageLayout PageLayout = pEnum.pageLayout.Single;
	/**
	 * Filled by AddLayer and passed whole to the card by SetMode, so layers added after SetMode
	 * are not sent until SetMode runs again.
	 */
	public ArrayList<inoutCardUnbound.MultiLayout> manuallayout = new ArrayList<inoutCardUnbound.MultiLayout>();
	/**
	 * Set by the two-argument constructor. The Context-only constructor sets it to null, and the
	 * four-argument one leaves it at its default null.
	 */
	public RelativeLayout viewRoot; 
	
	private inoutCardUnbound theCard;

	public gsAbstractCardUnbound(Context context)
	{
		this.parent = context;
		
		viewRoot = null;
	}

	public gsAbstractCardUnbound(RelativeLayout root,Context context)
	{
		this.parent = context;
		viewRoot = root;
	}
	
	
	public gsAbstractCardUnbound(Context el, int Weight, int Height, pEnum.CardKind kind)
	{		
		this.parent = el;
		
		this.setKind(kind);
	}

	public void setKind(pEnum.CardKind value)
	{
		kind = value;
	}
	
	public pEnum.CardKind getKind()
	{
		return kind;
	}
	
	public void setCaption(String value)
	{
		caption = value;
	}

	public String getCaption()
	{
		return caption;
	}
	
	public void setOnCallbackDismiss(inoutCardUnbound.iCallbackDismiss callback)
	{
		callbackDismiss = callback;
	}

	public void CreateComponent()
	{
		if (!DoNotResize) theCard = new inoutCardUnbound((Context)parent); else theCard  = new inoutCardUnbound((Context)parent,R.style.SIODROIDDialogNORESIZE);
		
		theCard.setCaption(getCaption());
		theCard.setCardKind(this.getKind());
		theCard.setCancelable(false);
		
		// The relay reads callbackDismiss when the card fires, so setOnCallbackDismiss may be
		// called before or after CreateComponent. With no callback set, the event is dropped.
		theCard.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
			
			@Override
			public void onDismiss()
			{
				if (callbackDismiss != null) callbackDismiss.onDismiss();
			}
		});
		
		theCard.layoutActionsPDA = this.layoutActionsPDA;

	}

	public Context getDialogContext()
	{
		if (theCard != null)  return theCard.getDialogContext(); else return null;	
	}
	
	/**
	 * Returns the card itself, or null before CreateComponent.
	 */
	public Dialog getDialog()
	{
		return theCard;
	}
	
	public void CreateView()
	{
		if (theCard != null) theCard.CreateView();
	}

	public void CreateView(int Weight, int Height)
	{
		if (theCard != null) theCard.CreateView(Weight, Height);
	}

	public void CreateView(int left, int top, int width, int height)
	{
		if (theCard != null) theCard.CreateView(left, top, width, height);
	}

	public void Show()
	{
		if (theCard != null) theCard.show();
	}

	public void SetFooterDimensions(int weight, int height)
	{
		if (theCard != null) theCard.SetFooterDimension(weight, height);
	}

	public void AddFooterComponent(View el)
	{
		if (theCard != null) theCard.AddFooterComponent(el);
	}

	public void EndFooter()
	{
		if (theCard != null) theCard.EndFooter();
	}

	public void AddBodyComponent(View el,int layer)
	{
		if (theCard != null) theCard.AddBodyComponent(el,layer);
	}

	/**
	 * el must be a gsToolBarLegacy or the cast throws ClassCastException; no cast happens when
	 * there is no card.
	 */
	public void AddToolbarComponent(Object el, int layer)
	{
		if (theCard != null)
		{
			gsToolBarLegacy rt = (gsToolBarLegacy) el; 
			theCard.AddToolbarComponent(rt,layer);
		}
	}
	
	public RelativeLayout getBodyBase(int layer)
	{
		if (theCard != null)  return theCard.getBodyBase(layer);
		return null;
		
	}
	
	public Object getBody(int layer)
	{
		if (theCard != null)  return theCard.getBody(layer); else return null;
		
	}

	public RelativeLayout getToolbar(int layer)
	{
		if (theCard != null)  return theCard.getToolbar(layer); else return null;
		
	}
	
	/**
	 * Only records the description; it takes effect when SetMode passes manuallayout to the card.
	 * For example, two AddLayer calls followed by SetMode give the card a list of two layers, in
	 * call order.
	 */
	public void AddLayer(Boolean hastoolbar, int layout_params, Boolean isScrollable)
	{
		inoutCardUnbound.MultiLayout LL = new inoutCardUnbound.MultiLayout();
		LL.hasToolbar = hastoolbar;
		LL.layout_params = layout_params;
		LL.isScrollable = isScrollable;
		
		this.manuallayout.add(LL);
	}
	
	/**
	 * PageLayout is updated only when a card exists, so before CreateComponent the call leaves the
	 * mode unchanged.
	 */
	public void SetMode(pEnum.pageLayout mode)
	{
		if (theCard != null) 
		{
			this.PageLayout = mode;			
			theCard.SetMode(mode, this.manuallayout);
		}
	}
	
	public void Dispose()
	{
		theCard.Dispose();
	}
		
	/**
	 * Reads the card's focusedPage field directly; returns 0 when no card exists.
	 */
	public int getCurrentPage()
	{
		if (theCard != null) return theCard.focusedPage; else return 0;
	}
	
	public void setCurrentPage(int value)
	{
		if (theCard != null)  theCard.setFocusedPage(value);
		
	}
	
	public void InvalidateFlow()
	{
		if (theCard != null)  theCard.InvalidateFlow();
		
	}
	
	public void Dismiss()
	{
		if (theCard != null) theCard.dismiss();
	}

	public void ClearViews()
	{
		if (theCard != null) theCard.ClearViews();
	}

	public RelativeLayout GetRootView()
	{
		if (theCard != null) return theCard.GetRootView(); else return null;
	}

	public void RegisterForContextMenu(View el) {
		if (theCard != null) theCard.registerForContextMenu(el);
	}
	
	
	public void EndToolbarCreation() {
		if (theCard != null) theCard.EndToolbarCreation();
	}
	
	public interface  iCallbackDismiss
	{
		public void onDismiss();
	}
	
}
