/*
 * Shows a settings page for tips, loads the tip keys of the "CLNT" config section into its
 * switches, combo boxes and edit fields, and writes them back when the page closes. The
 * constructor inflates the page and registers its action listener, CreateFields adds the editors,
 * and ViewInitialized attaches the switch listeners before calling LoadSelection. LoadSelection
 * also keeps a snapshot of each loaded value in the *_ANTERIOR fields. CanClose compares the
 * editors against that snapshot, blocks closing while automatic tips lack required data, and may
 * call SaveSelection, which writes a fixed set of values that depends on the activation and
 * manual/automatic switches.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.database.cPersistMedios;

/**
 * Page object with no data connection of its own: every value moves between its editors and
 * gsConfigData by hand, in LoadSelection and SaveSelection.
 */
public class aTips extends gsGenericData {
	public aTips(Object theParent, Context theContext,cSiodroidActivity form)
	{
		super(null);
		
		// context must be set before InstantiatePage, which calls context.getSystemService to get
		// the inflater and would fail on a null context.
		context=theContext;
		
		Claves.add("Codigo");
		InstantiatePage((LinearLayout)theParent, R.string.Propinas);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		form.setHelpCaption(R.string.Ayuda___Propinas);
		form.setHelpMessage(R.string.HELPPROPINAS);
		
		form.setSHelpCaption("Ayuda___Propinas");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tips));
		
		super.AddLayer(false, -1, true);
		PageLayout=pEnum.pageLayout.Manual;
		
		ActivityMenu=form.ActivityMenu;
		ActivityForm=form;
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	/**
	 * Holds the layout returned by the inflater, so Close can empty it.
	 */
	private LinearLayout TMP;
	/**
	 * Because inflate is given a non-null root, Android attaches the assist page to root and
	 * returns root itself, so TMP is the parent layout passed in and the two finds search inside
	 * it.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TMP = (LinearLayout)inflater.inflate(R.layout.assistpage,root);
		
		// viewRoot becomes the body container of the page, and the same localized caption is used
		// for the header text and for the card caption.
		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	/**
	 * The parent is closed first, then TMP is emptied and cleared; the null check lets a second
	 * Close pass without touching a released layout.
	 */
	@Override
	public void Close() {
		super.Close();
		if (TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}
	
	protected gsAbstractEditGridView eGV;

	
	/**
	 * Snapshot of the values shown when the page loaded, filled by LoadSelection and compared by
	 * CanClose. ACTIVADO_ANTERIOR keeps the raw stored activation, so an empty value means no
	 * activation was ever stored, and CanClose then saves without asking.
	 */
	protected String ACTIVADO_ANTERIOR="";
	protected String MANUALAUTO_ANTERIOR="";
	protected String CODIGOPAGO_ANTERIOR="";
	protected String PORCENTAJE_ANTERIOR="";
	protected String MESAS_ANTERIOR="";
	protected String COMENSALES_ANTERIOR="";
	protected String IMPUESTOS_ANTERIOR="";
	protected String PORCENTAJEAVISO_ANTERIOR="";

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFilterBar() {
	}

	/**
	 * The editor names given here are the keys that every EditorCollectionFindByName lookup in
	 * this class uses, so renaming one here means renaming it in ViewInitialized, LoadSelection,
	 * SaveSelection and CanClose as well.
	 */
	@Override
	public void CreateFields() {
		
		EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOPROPINAS)+"\n", null, true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.propinas_activado), null, "DM_ACTIVO", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_ManualAuto", null, 50, 92, 250, 65, cCommon.getLanguageString(R.string.propinas_manual_automatico), null, "DM_AUTOMANUAL", 0);
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Edt_CodigoPago", null, 50, 100, 200, 65, cCommon.getLanguageString(R.string.propinas_forma_pago), null, "DM_MEDIOSPAGO_PROPINAS", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Porcentaje", null, 51, 100, 200, 65, cCommon.getLanguageString(R.string.propinas_porcentaje), null, "DM_PERCENT_2DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Impuestos", null, 52, 100, 300, 65, cCommon.getLanguageString(R.string.TIPS_PERCENT_IMPUESTOS), null, "DM_CALCULO_TIPS", 0);
		EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Edt_Mesas_Activado", null, 50, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_solo_mesas), null, "DM_SINOMESAS", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_MinComensales", null, 51, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_comensales), null, "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_PorcentajeAviso", null, 52, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_porcentaje_aviso), null, "DM_PERCENT_2DEC", 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
	}
	
	/**
	 * Reads each tip key, records it in its snapshot field and puts it into the matching editor.
	 * The activation and tables-only values show "N" unless they are exactly "S", but their
	 * snapshots take the raw value before that default, so a stored "X" shows "N" with "X" as the
	 * snapshot.
	 */
	private void LoadSelection()
	{
		
		String Resultado=gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
		ACTIVADO_ANTERIOR=Resultado;
		
		if (!pBasics.isEquals(Resultado, "S"))
			Resultado="N";
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado").SetCurrentValue(Resultado);
		
		// Manual/automatic, payment code, percentage and warning percentage are shown and
		// remembered exactly as stored, with no default.
		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO");
		MANUALAUTO_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").SetCurrentValue(Resultado);

		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
		CODIGOPAGO_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").SetCurrentValue(Resultado);
		
		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
		PORCENTAJE_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").SetCurrentValue(Resultado);
		
		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
		PORCENTAJEAVISO_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").SetCurrentValue(Resultado);

		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
		MESAS_ANTERIOR=Resultado;
		
		if (!pBasics.isEquals(Resultado, "S"))
			Resultado="N";
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado").SetCurrentValue(Resultado);

		// An empty or null diner count becomes "1" before the snapshot is taken, which matches the
		// "1" that SaveSelection writes when tips are off or manual.
		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
		if (!pBasics.isNotNullAndEmpty(Resultado))
			Resultado="1";
		COMENSALES_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales").SetCurrentValue(Resultado);
		
		Resultado=gsConfigData.GetConfig("CLNT", "TIPS_ANTESTAX");
		
		// Any tax-mode value other than "A" is shown as "D", and is remembered as shown, so the
		// empty value saved for off or manual tips does not by itself count as a change.
		if (!pBasics.isEquals(Resultado, "A"))
			Resultado="D";
		IMPUESTOS_ANTERIOR=Resultado;
		GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos").SetCurrentValue(Resultado);		
	}
	
	/**
	 * Wires the two switches that control which fields may be edited, then loads the stored
	 * values; the listeners are registered before LoadSelection sets any value.
	 */
	@Override
	public void ViewInitialized() {
		// The casts require the editor created as a Switch in CreateFields to expose a
		// gsAbstractEditSwitch whose component is a gsEditSwitch; changing that editor's kind
		// would make them throw ClassCastException.
		final gsEditor edt=GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_Activado");		
		gsAbstractEditSwitch edtSw1 = ((gsAbstractEditSwitch)edt.getComponentReference());
		gsEditSwitch control1 = (gsEditSwitch)edtSw1.getComponent();
		control1.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			
			@Override
			public void onChangeValue(Object sender, Object value) {
				String s=(String)value;
				
				// "S" means tips are on. When on, the manual/automatic switch is enabled, and the
				// detail fields follow that switch's current value. Any other value disables every
				// dependent field, the warning percentage included.
				if (pBasics.isEquals("S", s))
				{
					
					gsAbstractEditSwitch compman=((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference());
					compman.setEnabled(true);
					
					// The mode is read from the editor's current value because this event only
					// carries the activation switch's value.
					String resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto")
							.GetCurrentValue();
					// Automatic mode ("A") enables all six detail fields. Any other mode disables
					// five of them and keeps only the warning percentage editable.
					if (pBasics.isEquals("A", resultado))
					{
						((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(true);
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
						((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(true);
						((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(true);
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(true);
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
					}
					else
					{
						((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
						((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
						((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);					
						//Si que está permitido editarlo
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
					}
					
				}
				else
				{
					
					((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference()).setEnabled(false);
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
					((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);	
					//No está permitido editarlo
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(false);
				}
								
			}
		});
		
		
		// Listener for the manual/automatic switch. It applies the same enabling as the activation
		// listener's "S" branch, without reading the activation switch; while tips are off, the
		// activation listener has disabled this switch.
		final gsEditor edt1=GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto");		
		gsAbstractEditSwitch edtSw2 = ((gsAbstractEditSwitch)edt1.getComponentReference());
		gsEditSwitch control2 = (gsEditSwitch)edtSw2.getComponent();
		control2.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			
			@Override
			public void onChangeValue(Object sender, Object value) {
				String s=(String)value;
				
				// Example: switching to "A" enables payment code, percentage, tax, tables-only,
				// diners and warning percentage; switching back disables the first five and leaves
				// the warning percentage enabled.
				if (pBasics.isEquals("A", s))
				{
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
					((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(true);
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
				}
				else
				{
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
					((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
					((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);					
					//Si que está permitido editarlo
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
				}
								
			}
		});
		
		// Runs last so the editors already have their listeners when the stored values are put in.
		LoadSelection();
	}
	
	
	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when the constructor registers it. It has no case labels and returns false for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
		
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
			default:
				break;
			}
			
			return false; 
		}
	};
	
	@Override
	public void CreateActions(){
		
	}	
	
	@Override
	public void CreateDataConnection() {
		
	}
	
	/**
	 * Always writes the activation value, then writes the rest of the keys in one of three fixed
	 * ways: tips on and automatic, tips on and manual, or tips off. The manual and off cases write
	 * fixed values in place of the hidden fields.
	 */
	private Boolean SaveSelection()
	{
		String resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado")
				.GetCurrentValue();
		gsConfigData.SetConfig("CLNT", "TIPS_ACTIVATED", resultado);
				
		if (pBasics.isEquals(resultado, "S"))
		{
			resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto")
					.GetCurrentValue();
			gsConfigData.SetConfig("CLNT", "TIPS_MANUALAUTO", resultado);
			
			// Automatic mode is the only case that copies every detail editor into config.
			if (pBasics.isEquals(resultado, "A"))
			{
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", resultado);
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", resultado);
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", resultado);
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", resultado);
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", resultado);		
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", resultado);		
				
			}
			else
			{
				// Manual mode clears payment code, percentage and tax mode, and sets tables-only
				// to "N" and diners to "1". It still saves the warning percentage, because that
				// field stays editable in manual mode.
				gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", "");
				gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", "");
				gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", "N");
				gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", "1");		
				gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", "");		
				
				resultado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso")
						.GetCurrentValue();
				gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", resultado);
				
			}
			
		}
		else
		{
			// With tips off, every key is reset, the mode is forced to "M" and the warning
			// percentage is cleared, whatever the editors hold.
			gsConfigData.SetConfig("CLNT", "TIPS_MANUALAUTO", "M");
			gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", "");
			gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", "");		
			gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", "N");
			gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", "1");
			gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", "");
			gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", "");
			
		}
		
		// Called once on each of the three paths, after all keys for that path have been written.
		cPersistMedios.Fill();
		
		// Always true, so the ternaries in CanClose always give true after a save.
		return true;
	}
	
	/**
	 * Returns false only when the required-field check fails. Otherwise the page may close, after
	 * saving, or after the user declines the save prompt, or at once when nothing changed.
	 */
	@Override
	public Boolean CanClose() {
		String ACTIVADO_NUEVO;
		String MANUALAUTO_NUEVO;
		String CODIGOPAGO_NUEVO;
		String PORCENTAJE_NUEVO;	
		String MESAS_NUEVO;
		String COMENSALES_NUEVO;
		String IMPUESTOS_NUEVO;
		String PORCENTAJEAVISO_NUEVO;
		Boolean toret;
		
		ACTIVADO_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado")
				.GetCurrentValue();
		MANUALAUTO_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto")
				.GetCurrentValue();
		CODIGOPAGO_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago")
				.GetCurrentValue();
		PORCENTAJE_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje")
				.GetCurrentValue();
		MESAS_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado")
				.GetCurrentValue();
		COMENSALES_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales")
				.GetCurrentValue();
		IMPUESTOS_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos")
				.GetCurrentValue();
		
		PORCENTAJEAVISO_NUEVO=(String)GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso")
				.GetCurrentValue();
		// The check applies only to automatic tips that are on. Payment code, percentage,
		// tables-only, diners and tax mode must all be non-empty, while the warning percentage may
		// stay empty. Example: "S", "A" and an empty percentage show the alert and keep the page
		// open.
		if (pBasics.isEquals("S",ACTIVADO_NUEVO) && pBasics.isEquals("A",MANUALAUTO_NUEVO) && (!pBasics.isNotNullAndEmpty(CODIGOPAGO_NUEVO)
				|| !pBasics.isNotNullAndEmpty(PORCENTAJE_NUEVO)|| !pBasics.isNotNullAndEmpty(MESAS_NUEVO)||
				 !pBasics.isNotNullAndEmpty(COMENSALES_NUEVO) || !pBasics.isNotNullAndEmpty(IMPUESTOS_NUEVO)))
		{
			gsAbstractMessage TheMensaje=new gsAbstractMessage(context);
			TheMensaje.setKind(pEnum.MensajeKind.Alert);
			TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
			TheMensaje.setExtendedInfo("");
			TheMensaje.Run();
			
			toret=false;
		}
		else
		{
			//Si no hay anterior, guarda siempre
			if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR))
			{
				// This also covers the first opening with nothing stored: the shown defaults are
				// written without a prompt, and the page closes.
				toret=(SaveSelection()) ? true:false;
			}
			else
			{
				// All eight values must match their snapshots. One difference, including one that
				// comes only from a default applied in LoadSelection, leads to the save question.
				if (pBasics.isEquals(ACTIVADO_ANTERIOR,ACTIVADO_NUEVO) && pBasics.isEquals(MANUALAUTO_ANTERIOR,MANUALAUTO_NUEVO) && pBasics.isEquals(CODIGOPAGO_ANTERIOR,CODIGOPAGO_NUEVO) && pBasics.isEquals(PORCENTAJE_ANTERIOR,PORCENTAJE_NUEVO) && 
						pBasics.isEquals(PORCENTAJEAVISO_ANTERIOR,PORCENTAJEAVISO_NUEVO) &&
						pBasics.isEquals(MESAS_ANTERIOR,MESAS_NUEVO) && pBasics.isEquals(COMENSALES_ANTERIOR,COMENSALES_NUEVO)
						&& pBasics.isEquals(IMPUESTOS_ANTERIOR,IMPUESTOS_NUEVO))
				{				
					toret=true;
				}
				else
				{
					gsAbstractMessage TheMensaje=new gsAbstractMessage(context);
					TheMensaje.setKind(pEnum.MensajeKind.Question);
					TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
					TheMensaje.setExtendedInfo("");
					// The result of Run decides: true saves the editors, and anything else closes
					// without writing.
					if (TheMensaje.Run())
					{
						toret=(SaveSelection()) ? true:false;
					}
					else
					{
						// Declining still lets the page close, and the edits are dropped.
						toret=true;
					}

				}
			}
			
		}
		
		return toret;
	}

	@Override
	public void CreateFooterBar() {
		
	}
	
}
