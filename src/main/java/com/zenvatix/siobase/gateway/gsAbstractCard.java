/*
 * Wraps an inoutCard dialog behind a fixed set of calls. Caption, kind and Scrolling are stored
 * first, CreateComponent builds the card from them, and the remaining methods forward to that
 * card. Every forwarding method checks theCard for null, so calls made before CreateComponent do
 * nothing or return null.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.inoutCard;

public class gsAbstractCard
{
	/**
	 * Cast to Context in CreateComponent, so it must hold a Context by then; both constructors set
	 * it from their Context argument.
	 */
	public Object parent;
	private String caption;
	private pEnum.CardKind kind;
	
	/**
	 * Read only inside CreateComponent; changing it later does not reach a card already built.
	 */
	public boolean Scrolling = true;
	
	private inoutCard theCard;

	public gsAbstractCard(Context context)
	{
		this.parent = context;
	}

	public gsAbstractCard(Context el, int Weight, int Height, pEnum.CardKind kind)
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

	/**
	 * Each call builds a fresh inoutCard and replaces the one held before. The caption and kind
	 * are taken as they are at this moment, and cancelling the card dismisses it.
	 */
	public void CreateComponent()
	{
		theCard = new inoutCard((Context)parent);
		
		theCard.setCaption(getCaption());
		theCard.setCancelable(true);
		theCard.Scrolling = Scrolling;

		theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				theCard.dismiss();
			}
		});
		
		theCard.setCardKind(this.getKind());
	}

	public Context getDialogContext()
	{
		if (theCard != null)  return theCard.getDialogContext(); else return null;	
	}
	
	public void CreateView()
	{
		if (theCard != null) theCard.CreateView();
	}

	public void CreateView(int Weight, int Height)
	{
		if (theCard != null) theCard.CreateView(Weight, Height);
	}

	public void CreateView(int left, int top, int width, int heigth)
	{
		if (theCard != null) theCard.CreateView(left, top, width, heigth);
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

	public void AddBodyComponent(View el)
	{
		if (theCard != null) theCard.AddBodyComponent(el);
	}

	public void Dismiss()
	{
		if (theCard != null) theCard.dismiss();
	}

	public void Destroy()
	{
		if (theCard != null) theCard.Destroy();
	}

	public WebView getWebView()
	{
		if (theCard != null) return theCard.getWebView(); else return null;
	}

	public void EndToolbarCreation() {
	}

	public void RegisterForContextMenu(View el) {
		if (theCard != null) theCard.registerForContextMenu(el);
	}
	
}
