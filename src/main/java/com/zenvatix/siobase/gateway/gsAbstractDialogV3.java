/*
 * Wraps a sioDialogV3 held in a typed field. Caption and dialog kind are set first;
 * CreateComponent then builds the dialog, wires cancel and dismiss handling and applies the kind,
 * and the other methods forward to it only when it exists. Before CreateComponent, forwarding
 * calls do nothing and getters return null. Dismissal is reported to an optional
 * OnDialogDismissListener.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.sioDialogV3;

public class gsAbstractDialogV3
{
	public Object parent;
	private String caption;
	private pEnum.sioDialogKind dialogKind;

	private sioDialogV3 theDialog;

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
	 * Read each time the dismiss event fires, so a listener set after CreateComponent still
	 * receives it.
	 */
	public OnDialogDismissListener onDialogDismissListener = null;

	public gsAbstractDialogV3(Context context)
	{
		this.parent = context;
	}

	public void CreateComponent()
	{
		// Each call creates a new dialog and replaces the previous reference. Caption and kind are
		// read at this point, so set them first.
		theDialog = new sioDialogV3((Context) parent);

		theDialog.setCaption(getCaption());
		// Lets the back key cancel the dialog, which the listener below turns into a dismiss.
		theDialog.setCancelable(true);

		theDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Dismisses the dialog that was cancelled; cancelling also fires the dismiss
				// listener below.
				dialog.dismiss();
			}
		});

		theDialog.setDialogKind(this.getDialogKind());

		theDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if (onDialogDismissListener != null)
					onDialogDismissListener.DialogDismiss(dialog);
			}
		});
	}

	public void setOnDialogDismissListener(OnDialogDismissListener dialogDismissListener)
	{
		onDialogDismissListener = dialogDismissListener;
	}

	public Context getDialogContext()
	{
		if (theDialog != null) return theDialog.getDialogContext();
		else
			return null;
	}

	public void CreateView()
	{
		if (theDialog != null) theDialog.CreateView();
	}

	public void CreateView(int Weight, int Height)
	{
		if (theDialog != null) theDialog.CreateView(Weight, Height);
	}

	public void CreateView(int left, int top, int width, int heigth)
	{
		if (theDialog != null) theDialog.CreateView(left, top, width, heigth);
	}

	public void Show()
	{
		if (theDialog != null) theDialog.show();
	}

	/**
	 * Forwards to the dialog's own ShowModal, whereas Show uses the plain Dialog show.
	 */
	public void ShowModal()
	{
		if (theDialog != null) theDialog.ShowModal();
	}

	public void SetFooterDimensions(int weight, int height)
	{
		if (theDialog != null) theDialog.SetFooterDimension(weight, height);
	}

	public void AddFooterComponent(View el)
	{
		if (theDialog != null) theDialog.AddFooterComponent(el);
	}

	public void EndFooter()
	{
		if (theDialog != null) theDialog.EndFooter();
	}

	public void AddBodyComponent(View el)
	{
		if (theDialog != null) theDialog.AddBodyComponent(el);
	}

	public void Dismiss()
	{
		if (theDialog != null) theDialog.dismiss();
	}

	public WebView getWebView()
	{
		if (theDialog != null) return theDialog.getWebView();
		else
			return null;
	}

}
