/*
 * Shows a dialog card with two stacked buttons for choosing an input or an output event and
 * reports the choice as "I" or "O". The constructor sizes the card and registers
 * TheCard_OnButtonClick. setUsuario must be called before the view is initialized for the user's
 * last stored event to count. ViewInitialized builds the buttons: each records its choice in
 * CURRENT_ACTION and calls Force_Method_Unbound_Ok, and only the button opposite the last event is
 * enabled. On BTOK the exit listener shows an alert and returns false while nothing is chosen;
 * otherwise it sends the code to the handler with id 0 and returns true.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.database.cDBInOut;

public class cInOutSelectEvent extends gsGenericData {
	
	/**
	 * None is the starting state, and BTOK with None shows an alert instead of reporting a choice.
	 */
	public enum ActionKind {
		None,
		Input,
		Output
	}
	
	//ALTURA DE LOS BOTONES
	int btHeight = 0;
	
	/**
	 * Empty by default, which skips the last-event lookup in ViewInitialized.
	 */
	private String mUsuario = "";
	
	gsEditor jADFamilias;
	
	public cInOutSelectEvent(Object theParent, Context theContext) {
		super(null);
		
		//CONECTAMOS CON LA TABLA
		DataTable = "tm_Familias";
		Claves.add("Codigo");
		
		context = theContext;
		setWindowParent(theParent);
		
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		setHelpCaption("");
		setHelpMessage("");
		
		setCardHeight(pBasics.getScreenHeight() / 3);
		setCardWidth (pBasics.getScreenWidth() / 3);
		// A quarter of the card height, and every branch below computes it again: a 1200 px high
		// screen gives 1200 / 2 / 4 = 150 px.
		btHeight = (pBasics.getScreenHeight() / 3) / 4;
		
		// TheCard_OnButtonClick is a field initializer, run before this constructor body, so the
		// listener registered here is non-null.
		setOnUnboundExitListener(TheCard_OnButtonClick);
		
		PageLayout = pEnum.pageLayout.Single_Not_Scroll;
		
		// Both tablet branches are the same, half the height and a third of the width; smaller
		// devices get half the height and the full width.
		if (pBasics.isPlus8Inch()) {
			if (pBasics.screenInches < 9) {
				setCardHeight(pBasics.getScreenHeight() / 2);
				setCardWidth (pBasics.getScreenWidth() / 3);
				btHeight = (pBasics.getScreenHeight() / 2) / 4;
			} else {
				setCardHeight(pBasics.getScreenHeight() / 2);
				setCardWidth (pBasics.getScreenWidth() / 3);
				btHeight = (pBasics.getScreenHeight() / 2) / 4;
			}
			fullScreen = false;
		} else {
			setCardHeight(pBasics.getScreenHeight() / 2);
			setCardWidth (pBasics.getScreenWidth());
			fullScreen = false;
			btHeight = (pBasics.getScreenHeight() / 2) / 4;
		}
		
	}
	
	public void setUsuario(String usuario) {
		mUsuario = usuario;
	}
	
	@Override
	public void CreateFields() {
		
	}
	
	@Override
	public void CreateDataConnection() {}
	
	@Override
	public void DataInitialized() {}
	
	@Override
	public void ViewInitialized() {
		
		// A weight sum of 2, with weight 1 and zero height for each button, splits the body
		// evenly. Each button gets half the height, less its 10 px margins.
		LinearLayout LL = new LinearLayout(TheCardUnbound.getDialogContext());
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setWeightSum(2);
        
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LL.setLayoutParams(LP);
		
		gsEditor ED1 = new gsEditor();
        ED1.setWebClass("MODIFY");
        
        gsEditor ED2 = new gsEditor();
        ED2.setWebClass("SELECT");


        gsEditButtonSimple ebInput = new gsEditButtonSimple(TheCardUnbound.getDialogContext());
        ebInput.setCaption(cCommon.getLanguageString(R.string.USERINPUT));
        LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        LP1.setMargins(10,10,10,10);
        ebInput.setEditor(ED1);
        ebInput.CreateVisualComponent();
        ebInput.setLayoutParams(LP1);
        
        gsEditButtonSimple ebOutput = new gsEditButtonSimple(TheCardUnbound.getDialogContext());
        ebOutput.setCaption(cCommon.getLanguageString(R.string.USEROUTPUT));
        LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        LP2.setMargins(10,10,10,10);
        ebOutput.setEditor(ED2);
        ebOutput.CreateVisualComponent();
        ebOutput.setLayoutParams(LP2);

        LL.addView(ebInput);
        LL.addView(ebOutput);
        TheCardUnbound.AddBodyComponent(LL, 0);

        final gsEditButtonSimple etInput = ebInput;
        final gsEditButtonSimple etOutput = ebOutput;

        etInput.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
        	@Override
        	public void onClick(Object sender, gsEditor editor) {
        		// The choice is stored before the forced OK so the exit listener reads Input; the
        		// Output button does the same with Output.
        		CURRENT_ACTION = ActionKind.Input;
        		Force_Method_Unbound_Ok("main");
        	}
        });
        etOutput.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
        	@Override
        	public void onClick(Object sender, gsEditor editor) {
        		CURRENT_ACTION = ActionKind.Output;
        		Force_Method_Unbound_Ok("main");
        	}
        });
        
        // When a user is set, only one button stays usable. A last event of "O" leaves only Input
        // enabled; any other result, including none, leaves only Output enabled. Without a user,
        // both buttons stay as they were created.
        if (pBasics.isNotNullAndEmpty(mUsuario)) {
        	String lastEvent = cDBInOut.GetLastInOut(mUsuario);
        	if (pBasics.isEquals("O", lastEvent)) {
        		((gsEditButtonSimple)etInput).getButtonComponent().setEnabled(true);
        		((gsEditButtonSimple)etInput).getButtonComponent().setClickable(true);;
        		((gsEditButtonSimple)etOutput).getButtonComponent().setEnabled(false);
        		((gsEditButtonSimple)etOutput).getButtonComponent().setClickable(false);
        	} else {
        		((gsEditButtonSimple)etInput).getButtonComponent().setEnabled(false);
        		((gsEditButtonSimple)etInput).getButtonComponent().setClickable(false);
        		((gsEditButtonSimple)etOutput).getButtonComponent().setEnabled(true);
        		((gsEditButtonSimple)etOutput).getButtonComponent().setClickable(true);
        	}
        }
	}
	
	//ACCION
	private ActionKind CURRENT_ACTION = ActionKind.None;
	
	/**
	 * Returns None until a button has been clicked, then the last choice made.
	 */
	public ActionKind GetCurrentValue() {
		return CURRENT_ACTION;
	}
	
	public interface OnSetValueButtonClickHandler {
		Boolean ValueButtonClick(Object sender, int ButtonId, String value);
	}
	
	public OnSetValueButtonClickHandler onSetValueButtonClickHandler;
	public void setOnSetValueButtonClickHandler(OnSetValueButtonClickHandler listener) {
		onSetValueButtonClickHandler = listener;
	}
	
	/**
	 * Without a handler this returns false, but the BTOK path ignores the result in any case.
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
			
			// Editors other than BTOK and BTCANCEL return false.
			if (pBasics.isEquals(TheEditor.getEditorName(), "BTOK"))
			{
				
				gsAbstractMessage TheMensaje = null;
				
				//MIRAMOS SI ESTA DEBIDAMENTE RELLENADO
				if (CURRENT_ACTION==ActionKind.None) {
					
					// Reached when BTOK is pressed before either button; result stays false after
					// the alert.
					TheMensaje = new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Alert);
					TheMensaje.setMessage(cCommon.getLanguageString(R.string.SELECTACTION));
					TheMensaje.setExtendedInfo("");
					TheMensaje.Run();
					
					result = false;
					
				} else {
					
					// Anything but Input here is Output, since None was handled above. The
					// handler's return value is ignored and the result is true.
					if (CURRENT_ACTION==ActionKind.Input) {
						OnSetValueButtonClick(0, "I");
					} else {
						OnSetValueButtonClick(0, "O");
					}
					
					result = true;
				}
			}
			
			else if (pBasics.isEquals(TheEditor.getEditorName(), "BTCANCEL")) {
				//NECESITAMOS ESTE CERRADO PARA PODER SABER CUANDO SE HA CERRADO EL DIALOGO PERO SIN QUE SE HAYA HECHO ACCION
				result = true;
			}
			
			// BTCANCEL returns true without notifying the handler, unlike BTOK.
			return result;
		}
	};
}
