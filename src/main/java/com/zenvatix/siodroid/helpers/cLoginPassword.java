/*
 * Shows a one-field password card and passes the user's button choice to an outside handler. The
 * constructor sizes the card from the screen and registers TheCard_OnButtonClick. CreateFields
 * adds the single editor "Ed" on data view "main". ViewInitialized focuses that editor, forces the
 * soft keyboard open and sends keyboard submit actions to Force_Method_Unbound_Ok. When BTOK or
 * BTCANCEL fires, the listener forwards button id 0 or 1 to the handler given to
 * setOnSetValueButtonClickHandler, which can read the typed text with GetCurrentValue or empty it
 * with ClearCurrentValue.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class cLoginPassword extends gsGenericData {

	/**
	 * Receives OK as 0 and Cancel as 1; while it is null every button press is answered with
	 * false.
	 */
	public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

	gsEditor jADFamilias;

	public cLoginPassword(Object theParent, Context theContext) {
		super(null);
		super.DataTable = "tm_Familias";
		super.Claves.add("Codigo");
		super.context = theContext;
		super.setWindowParent(theParent);
		super.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		super.setHelpCaption("");
		super.setHelpMessage("");
		super.setCardHeight(pBasics.getScreenHeight() / 3);
		super.setCardWidth(pBasics.getScreenWidth() / 3);
		// TheCard_OnButtonClick is an instance field initializer, so Java has already assigned it
		// after super(null) and before this line; the listener passed here is not null.
		super.setOnUnboundExitListener(TheCard_OnButtonClick);

		super.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

		// Both branches replace the third-by-third size set above. Under 9 inches the height is
		// the screen height / 2.5, truncated, so 1200 gives 480; at 9 inches or more it stays 1200
		// / 3 = 400. When isPlus8Inch() is false the card takes half the height (600) and the full
		// width.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches < 9) {
				super.setCardHeight((int) (pBasics.getScreenHeight() / 2.5));
				super.setCardWidth(pBasics.getScreenWidth() / 3);
			} else {
				super.setCardHeight(pBasics.getScreenHeight() / 3);
				super.setCardWidth(pBasics.getScreenWidth() / 3);
			}
			super.fullScreen = false;
		} else {
			super.setCardHeight(pBasics.getScreenHeight() / 2);
			super.setCardWidth(pBasics.getScreenWidth());
			super.fullScreen = false;
		}
	}

	@Override
	public void CreateActions() {

	}

	@Override
	public void CreateToolBar() {

	}

	@Override
	public void CreateFilterBar() {

	}

	@Override
	public void CreateFooterBar() {

	}

	@Override
	public void CreateFields() {
		// The names "main" and "Ed" must match the lookups in the listener, ViewInitialized,
		// GetCurrentValue and ClearCurrentValue. The DM_PASSWORD_100 format and the localized
		// access-password label are set here.
		super.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed", null, 20, 60, -1, 66, cCommon.getLanguageString(R.string.Contrasenya_de_Acceso), null, "DM_PASSWORD_100", 0);
	}

	@Override
	public void CreateDataConnection() {

	}

	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {

		// Returns true only for BTOK or BTCANCEL when the handler accepts the press; in those
		// cases the soft keyboard is hidden from the password field's window first. Any other
		// editor name, a missing handler or a handler that returns false gives false and leaves
		// the keyboard as it is.
		@Override
		public Boolean Listener(gsEditor Editor) {
			Boolean res = false;
			if (pBasics.isEquals(Editor.getEditorName(), "BTOK")) {

				// The handler runs before anything else, so the keyboard is hidden only after it
				// has returned true.
				if (OnSetValueButtonClick(0, null)) {
					gsAbstractEditText obj = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference();
					gsEditText editText = (gsEditText) obj.getComponent();

					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					res = true;
				}
			} else {
				if (pBasics.isEquals(Editor.getEditorName(), "BTCANCEL")) {
					if (OnSetValueButtonClick(1, null)) {
						gsAbstractEditText obj = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference();
						gsEditText editText = (gsEditText) obj.getComponent();

						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						res = true;
					}
				}
			}
            return res;
		}
	};

	@Override
	public void DataInitialized() {
	}

	@Override
	public void ViewInitialized() {
        // Focuses the password field and wires two ways of submitting it, IME actions and the
        // Enter key, so the user does not have to tap the OK button.
        gsAbstractEditText obj = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference();
        gsEditText editText = (gsEditText) obj.getComponent();

        editText.requestFocus();
        editText.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // GO, NEXT, DONE and SEND all submit the "main" view in the same way; any other
                // action id returns false and is left to the system.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEND:
                        Force_Method_Unbound_Ok("main");
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        editText.getComponent().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean check = false;
                // Only ACTION_DOWN triggers, so one Enter press submits once rather than on both
                // key down and key up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    Force_Method_Unbound_Ok("main");
                    check = true;
                }
                return check;
            }
        });

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the keyboard without waiting for the user to tap the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public String GetCurrentValue() {
		// Casts the editor value to String; a value of any other type would throw
		// ClassCastException.
		return (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	public void ClearCurrentValue() {
		// Lets the caller drop what was typed, for example after rejecting it in the handler,
		// without closing the card.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue("");
	}

	public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler listener) {
		onSetValueButtonClickHandler = listener;
	}

	/**
	 * Passes this card as the sender so the handler can call GetCurrentValue on it; the value list
	 * is null from every shown caller. Returns false when no handler is set.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
		if (onSetValueButtonClickHandler != null)
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		else
			return false;
	}

	@Override
	public void ManuallyDestroyComponents() {
	}

}
