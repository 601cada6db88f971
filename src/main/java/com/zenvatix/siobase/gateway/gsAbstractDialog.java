/*
 * Wraps a sioDialogV3, keeping it in a field typed Object and casting it back to sioDialogV3 at
 * each use. Caption and dialog kind are stored first, CreateComponent builds and wires the dialog,
 * and the remaining methods forward only when it exists. Dismissal of the dialog is reported to an
 * optional OnDialogDismissListener.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.sioDialogV3;

public class gsAbstractDialog
{
	public Object parent;
	private String caption;
	private pEnum.sioDialogKind dialogKind;
	
	/**
	 * Only ever assigned a sioDialogV3 in this class, which the casts below depend on.
	 */
	private Object theDialog;

	public void setDialogKind(pEnum.sioDialogKind value)
	{
		dialogKind = value;
	}
	
	public pEnum.sioDialogKind getDialogKind()
	{
		return dialogKind;
	}
	
	public void setCaption(String value)
	{
		caption = value;
	}

	public String getCaption()
	{
		return caption;
	}

	public interface OnDialogDismissListener
	{
		public void DialogDismiss(DialogInterface dialog);
	}
	
	
	/**
	 * Public, so it can be set directly or through setOnDialogDismissListener. It is read when the
	 * dismiss event fires, not when the dialog is built.
	 */
	public OnDialogDismissListener onDialogDismissListener = null;
	
	public gsAbstractDialog(Context context)
	{
		this.parent = context;
	}

	public void CreateComponent()
	{
		// getDialogKind must return non-null here, since switching on a null enum throws
		// NullPointerException. With only a default branch, the switch changes nothing else.
		switch (getDialogKind())
		{
		default:
			break;
		
		}
		
		// Final so the cancel listener can capture it and dismiss this same dialog.
		final sioDialogV3 sdV3 = new sioDialogV3((Context)parent);
		
		sdV3.setCaption(getCaption());
		sdV3.setCancelable(true);

		sdV3.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				sdV3.dismiss();
			}
		});
		
		sdV3.setDialogKind(this.getDialogKind());

		sdV3.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (onDialogDismissListener != null)
					onDialogDismissListener.DialogDismiss(dialog);
			}
		});
		
		// Stored only after all wiring is done; each call replaces any earlier dialog.
		theDialog = sdV3;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener dialogDismissListener)
	{
		onDialogDismissListener = dialogDismissListener;
	}
	
	public Context getDialogContext()
	{
		if (theDialog != null)  return ((sioDialogV3) theDialog).getDialogContext(); else return null;	
	}
	
	public void CreateView()
	{
		if (theDialog != null) ((sioDialogV3) theDialog).CreateView();
	}

	public void CreateView(int Weight, int Height)
	{
		if (theDialog != null) ((sioDialogV3) theDialog).CreateView(Weight, Height);
	}

	public void CreateView(int left, int top, int width, int heigth)
	{
		if (theDialog != null) ((sioDialogV3) theDialog).CreateView(left, top, width, heigth);
	}

	public void Show()
	{
		if (theDialog != null) ((sioDialogV3) theDialog).show();
	}

	public void ShowModal()
	{		
		if (theDialog != null) ((sioDialogV3) theDialog).ShowModal();
	}
	
	public void SetFooterDimensions(int weight, int height)
	{
		if (theDialog != null) ((sioDialogV3) theDialog).SetFooterDimension(weight, height);
	}

	public void AddFooterComponent(View el)
	{
		if (theDialog != null) ((sioDialogV3) theDialog).AddFooterComponent(el);
	}

	public void EndFooter()
	{
		if (theDialog != null) ((sioDialogV3) theDialog).EndFooter();
	}

	public void AddBodyComponent(View el)
	{
		if (theDialog != null) ((sioDialogV3) theDialog).AddBodyComponent(el);
	}

	public void Dismiss()
	{
		if (theDialog != null) ((sioDialogV3) theDialog).dismiss();
	}

	public WebView getWebView()
	{
		if (theDialog != null) return ((sioDialogV3) theDialog).getWebView(); else return null;
	}

	public ViewGroup getBody()
	{
		if (theDialog != null) return ((sioDialogV3) theDialog).getBody(); else return null;
	}
	
}
