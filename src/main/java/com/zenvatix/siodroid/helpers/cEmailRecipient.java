/*
 * Shows a one-field dialog card that collects an email address and reports the outcome through
 * OnSetValueButtonClickHandler. The constructor sizes the card for the screen and registers
 * TheCard_OnButtonClick as the exit listener. CreateFields adds the "Ed" editor to the "main"
 * view. ViewInitialized focuses that editor, opens the soft keyboard and lets keyboard actions
 * call Force_Method_Unbound_Ok. On BTOK the typed text goes to the handler with id 0, and the
 * keyboard is hidden only if the handler returns true; BTCANCEL reports id 1 with a null value and
 * always returns true.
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
import com.zenvatix.siodroid.cCommon;

public class cEmailRecipient extends gsGenericData {
	
	gsEditor jADFamilias;
	
	/**
	 * Field initializers such as TheCard_OnButtonClick run after super(null) but before this body,
	 * so the listener registered below is already non-null.
	 */
	public cEmailRecipient(Object theParent, Context theContext) {
		super(null);
		
		//CONECTAMOS CON LA TABLA
		DataTable = "tm_Familias";
		Claves.add("Codigo");
		
		context = theContext;
		setWindowParent(theParent);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		setHelpCaption("");
		setHelpMessage("");
		
		// These set a third of the screen each way, but every branch below sets both values again.
		setCardHeight(pBasics.getScreenHeight() / 3);
		setCardWidth (pBasics.getScreenWidth() / 3);
		
		setOnUnboundExitListener(TheCard_OnButtonClick);
		
		PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		
		// Devices over 8 inches get a narrow card, taller below 9 inches: a 1200 px high screen
		// gives 1200 / 2.5 = 480 px, against 1200 / 3 = 400 px from 9 inches up. Smaller devices
		// get half the height and the full screen width.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches < 9) {
				setCardHeight((int)(pBasics.getScreenHeight() / 2.5));
				setCardWidth (pBasics.getScreenWidth() / 3);
			} else {
				setCardHeight(pBasics.getScreenHeight() / 3);
				setCardWidth (pBasics.getScreenWidth() / 3);
			}
			fullScreen = false;
		} else {
			setCardHeight(pBasics.getScreenHeight() / 2);
			setCardWidth (pBasics.getScreenWidth());
			fullScreen = false;
		}
	}
	
	@Override
	public void CreateFields() {
		
		//CAMPO PARA LA DIRECCION DE EMAIL
		EditorAdd("main",
			pEnum.EditorKindEnum.Edit, "Ed", null, 
			20, 60, -1, 66, 
			cCommon.getLanguageString(R.string.DIRECCION_EMAIL), null, "DM_NOMBRE_100", 0);
	}
	
	@Override
	public void CreateDataConnection() {}
	
	@Override
	public void DataInitialized() {}
	
	@Override
	public void ViewInitialized() {
		
		// Both casts assume "Ed" was built as an edit text by CreateFields; another editor kind
		// would throw ClassCastException here.
		gsAbstractEditText TheEditor = (gsAbstractEditText)(GetDataViewFindById("main")).EditorCollectionFindByName("Ed").getComponentReference();
		gsEditText theComponent = (gsEditText)TheEditor.getComponent();
		
		theComponent.requestFocus();
		// DONE, GO, NEXT and SEND all submit. Returning true for them stops the default IME
		// handling, such as moving focus, while other actions return false and keep it.
		theComponent.getComponent().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEND:
                        Force_Method_Unbound_Ok("main");
                        handled = true;
                        break;
                }
                return handled;
            }
        });
		
		theComponent.getComponent().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so the matching key-up does not start a
                // second call.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER))) {
                    Force_Method_Unbound_Ok("main");
                    return true;
               }
               return false;
            }
       });
		
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both exit
		// paths below call hideSoftInputFromWindow.
		InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
 		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Casts the editor's value to String and returns it as typed, which may be empty.
	 */
	public String GetCurrentValue() {
		return (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
	}

	public void ClearCurrentValue() {
		GetDataViewFindById("main").EditorCollectionFindByName("Ed").SetCurrentValue("");
	}
	
	public interface OnSetValueButtonClickHandler {
		Boolean ValueButtonClick(Object sender, int ButtonId, String value);
	}
	
	public OnSetValueButtonClickHandler onSetValueButtonClickHandler;
	public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler listener) {
		onSetValueButtonClickHandler = listener;
	}
	
	/**
	 * With no handler registered this returns false, so BTOK then always leaves the exit
	 * listener's result false.
	 */
	protected boolean OnSetValueButtonClick(int ButtonId, String value) {
		if (onSetValueButtonClickHandler!=null) {
			return onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value);
		}
	
		return false;
	}
	
	@Override
	public void CreateActions() {}
	@Override
	public void CreateToolBar() {}
	@Override
	public void CreateFooterBar() {}
	@Override
	public void CreateFilterBar() {}
	@Override
	public void ManuallyDestroyComponents() {}
	
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener()
	{
		@Override
		public Boolean Listener(gsEditor TheEditor)
		{
			Boolean result = false;
			
			// Editors named neither BTOK nor BTCANCEL fall through and return false.
			if (pBasics.isEquals(TheEditor.getEditorName(), "BTOK"))
			{
				String isActive = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed").GetCurrentValue();
				
				// The handler's answer decides the result. True hides the keyboard and returns
				// true; false returns false and leaves the keyboard open, so the caller can reject
				// the address.
				if (OnSetValueButtonClick(0, isActive)) {
					gsAbstractEditText TheEditor2 = (gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference();
					gsEditText theComponent = (gsEditText)TheEditor2.getComponent();
		            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(theComponent.getWindowToken(), 0);
					result = true;
				} else {
					result = false;
				}
				
			} else if (pBasics.isEquals(TheEditor.getEditorName(), "BTCANCEL")) {
				//NECESITAMOS ESTE CERRADO PARA PODER SABER CUANDO SE HA CERRADO EL DIALOGO PERO SIN QUE SE HAYA HECHO ACCION
				result = true;
				
				// The handler's return value is ignored here, and BTCANCEL yields true whatever it
				// says.
				OnSetValueButtonClick(1, null);
				gsAbstractEditText TheEditor2 = (gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed").getComponentReference();
				gsEditText theComponent = (gsEditText)TheEditor2.getComponent();
	            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(theComponent.getWindowToken(), 0);
				
			}
			
			return result;
		}
	};
}
