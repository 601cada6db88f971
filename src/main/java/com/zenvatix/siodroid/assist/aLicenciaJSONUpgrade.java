/*
 * Runs a license upgrade and activation page inside a gsGenericData grid. The user enters a new
 * license code, and the page validates it against a license server or, when no server is
 * reachable, against a typed activation code. ViewInitialized loads the stored original license,
 * derives a hardware key from the device UUID and copies it to the clipboard, then asks
 * cLicenseManager for the current serial license; when that succeeds, a cJsonIdentity probe sets
 * the shared IsConnected and LOGINCODE fields. The button runs InitiateLicensingProcess, which
 * either chains the asynchronous PreFetchLicense and FetchLicense requests or calls
 * FetchLicenseOffLine. A completed activation writes the "licensedef" preferences, sets the cMain
 * flags, records the activation and ends in OnRegisterComplete, while OACCL recomputes which
 * controls are enabled whenever connection or license state changes.
 */
package com.zenvatix.siodroid.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Builds on gsGenericData's editor collection, page lookup and lifecycle hooks; the empty Create*
 * overrides give this page no toolbar, footer, filter bar, actions or data connection.
 */
public class aLicenciaJSONUpgrade extends gsGenericData{
	
	/**
	 * The inflated page layout, kept so Close can empty it and drop the reference; it is null
	 * after Close.
	 */
	private LinearLayout TMP;
	protected String ValorAnterior="";
	protected gsAbstractEditGridView   eGV;
	/**
	 * Set only by the identity probe callback. When true, InitiateLicensingProcess takes the
	 * online path and OACCL disables the manual activation-code field; it stays false until the
	 * probe reports success.
	 */
	protected boolean IsConnected=false;
	/**
	 * Login code returned by the identity probe and sent with every cJsonAction request; a failed
	 * probe resets it to an empty string.
	 */
	protected String LOGINCODE="";
	
    /**
     * theParent must be a LinearLayout because InstantiatePage casts it. The steps run in a fixed
     * order: the context is stored, the key column is registered, the page is inflated, and then
     * grid kind, help texts, layer, layout mode, activity references and data-action listener are
     * set.
     */
    public aLicenciaJSONUpgrade(Object theParent, Context theContext, cSiodroidActivity form) {
		// No parent object reaches gsGenericData; the context field is assigned directly on the
		// next line instead.
		super(null);

		// This must come before InstantiatePage, which reads context to obtain the LayoutInflater.
		context=theContext;

		// Registers "Codigo" as the key column in the inherited Claves list.
		Claves.add("Codigo");
		
    	InstantiatePage((LinearLayout) theParent,R.string.Actualizacion_de_la_licencia);

        gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
    	
    	form.setHelpCaption(R.string.Ayuda___Actualizacion_de_la_licencia);
    	form.setHelpMessage(R.string.HELPACTUALIZADROID);
    	
    	AddLayer(false,-1,true);
    	
    	// Manual layout means editors are placed by the coordinates given to EditorAdd in
    	// CreateFields.
    	PageLayout=pEnum.pageLayout.Manual;
    	
    	// ActivityForm is used later for clipboard access and for the application restart in
    	// OnRegisterComplete.
    	ActivityMenu=form.ActivityMenu;
    	ActivityForm=form;

    	// Routes data actions to ODAEL_MODULE, which returns false for every action.
    	setOnDataActionAlternative(ODAEL_MODULE);

	}

    /**
     * Inflates the assistpage layout into root and takes its assistpagebody as viewRoot, where
     * editors are placed. The localized caption is set both as bold header text and as the card
     * caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// With a non-null root, LayoutInflater.inflate attaches the layout and returns root
    	// itself, so TMP refers to the parent passed in.
    	TMP = (LinearLayout)factory.inflate(R.layout.assistpage, root);
	
    	viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
	    
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
    	
    	setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
	public void Close() {
		super.Close();

		if (TMP != null) {
			// removeAllViews requests a relayout, while removeAllViewsInLayout does not; both are
			// called before the reference is dropped.
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			
			TMP = null;
		}
		
		
	}

    /**
     * Fills the fields in order: CreateValores, then LoadSelection for the original license and
     * first control state, then the hardware key and clipboard copy. The button is then disabled,
     * and stays that way until the serial-license acquisition returns a result other than Error.
     */
    @SuppressLint("NewApi")
	@Override
    public void ViewInitialized(){
        
    	//Load Values
    	CreateValores();

        //Load Selection
        LoadSelection();

        pUniqueID uni=new pUniqueID(this.getContext());
		uni.getDeviceUuid();
	    
		// The hardware key is the decimal absolute value of the UUID's most significant 64 bits
		// followed by that of its least significant bits, with no separator. For example, halves
		// of -42 and 7 give "42" and "7", so A3 is "427".
		String A1 = String.valueOf(Math.abs(uni.getDeviceUuid().getMostSignificantBits()));
		String A2 = String.valueOf(Math.abs(uni.getDeviceUuid().getLeastSignificantBits()));
		
		
		String A3=A1+A2;
    	// Each licensing step later reads this field back, trims it and sends it as the hardware
    	// key.
    	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(A3);
    	
    	// ClipData and content.ClipboardManager exist only from API 11, so older devices use the
    	// text ClipboardManager; the NewApi suppression on the method covers the newer branch.
    	if (android.os.Build.VERSION.SDK_INT <11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(A3);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY", A3);
			clipboard.setPrimaryClip(clip);
		}
    	
    	((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
        // Asynchronous; the button is re-enabled and the connection state set only inside its
        // callbacks.
        AdquireLicenseIfNecessary();
        
	}

    /**
     * Any result except Error enables the button and starts the identity probe. On Error, a
     * non-modal question appears: OK calls this method again, and any other answer notifies the
     * listener that the action was aborted. Retries therefore continue until acquisition succeeds
     * or the user declines.
     */
    protected void AdquireLicenseIfNecessary() {
    	
    	
    	
    	cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
			
			@Override
			public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
				if (result!=cLicenseManager.LicenseAdquiredResult.Error) {
					// The button's component reference is checked first, so the callback does
					// nothing to it when the component is absent.
					if (GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()!=null){
						((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
					}
				
					// A fresh cJsonIdentity task with an empty cInfo contacts the license server;
					// only its result code and returned data are used.
					cJsonIdentity IDENTITY= new cJsonIdentity();
					IDENTITY.theContext=getContext();
					cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
					
					IDENTITY.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
						
						@Override
						public void TaskCompleted(cJsonIdentity.cInfo oInfo, cJsonIdentity.ResultCode r, Object oResult) {
							
							// Success stores the returned login code and marks the page connected.
							// Every other result code clears the login code and marks it
							// disconnected, so licensing falls back to the offline activation
							// code.
							switch (r) {
								case Successful:
									cStructs.Data DATOS=(cStructs.Data)oResult;
									LOGINCODE=DATOS.loginCode;
									gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
									IsConnected=true;
									break;
									
								default:
									LOGINCODE="";
									gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
									IsConnected=false;
									break;
							}
							
							// Re-evaluates control state with the new IsConnected value; OACCL
							// ignores its sender and editor arguments, so nulls are passed.
							OACCL.onClick(null,null);
							
						}
					});
					
					IDENTITY.execute(IDENTITYINFO);
	    			

				} else {
					
					pQuestion.RunNoModal(
		    				cCommon.getLanguageString(R.string.Informacion_al_usuario),
		    				cCommon.getLanguageString(R.string.ERROR_RETRIEVING_CURRENT_SERIAL_LICENSE), 
		    				getContext(), 
		    				new pQuestion.OnDialogResult() {
								
								@Override
								public void onResult(Object sender, pQuestion.DialogResult Resultado) {
									if (Resultado==pQuestion.DialogResult.OK){
										// Each new failure reopens this dialog, so there is no
										// fixed retry limit.
										AdquireLicenseIfNecessary();
										
									} else {
										if (onLicenseCompletedListener!=null){
											onLicenseCompletedListener.onLicenseActionAborted();
										}
									}
									
								}
							}
		    		);
					
					
				}
				
			}
		});
    	
    	
    }
    
	/**
	 * Declares the editors of the "main" page with EditorAdd: kind, name, position, size and
	 * caption. Other methods find these editors by name string, so renaming one here means
	 * updating every EditorCollectionFindByName call that uses it.
	 */
	public void CreateFields()
	{
    	
    	//Labels
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_",null,50,90,-1,-2,cCommon.getLanguageString(R.string.TextoActualizar),null,true,"",0);

    	//Edits
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia_Original",null,50,95,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_original),null,false,"",0);
    	// The license code the user types; InitiateLicensingProcess reads, trims and validates it.
    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia",null,50,100,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_de_actualizacion),null,false,"",0);
    	// Filled from the device UUID in ViewInitialized rather than typed by the user.
    	EditorAdd("main", pEnum.EditorKindEnum.Edit,"Edit_Hardware",null,50,110,-1,-2,cCommon.getLanguageString(R.string.Clave_del_Equipo_),null,true,"",0);
    	// The offline path reads the typed activation code from here, and FetchLicense writes the
    	// server's activation key back into it.
    	EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave",null,50,120,300,65,cCommon.getLanguageString(R.string.Clave_de_Registro_),null,false,"",0);

    	//Button
    	EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_",null,50,140,-2,65,cCommon.getLanguageString(R.string.Actualizar),null,false,"",0);
    	
    	//Set label class
    	GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

    	//The original license can not be edited
    	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").setEditorReadOnly(true);
    	
    	// The only button handler wired here; a click starts InitiateLicensingProcess.
    	GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
    }
	
	/**
	 * Closing is allowed in every state.
	 */
	public Boolean CanClose () {

		return true;
	}

	@Override
    public void CreateToolBar(){}
    
    @Override
    public void CreateFooterBar() {}
    
    @Override
    public void CreateDataConnection() {}
    
    @Override
    public void CreateActions() {}
    
    @Override
    public void CreateFilterBar() {}
    
	/**
	 * Empty hook, called first by ViewInitialized.
	 */
	protected void CreateValores(){
		
		
		
	}

	gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {

		@Override
		public void onClick(Object sender, gsEditor Editor) {
			
       	 	InitiateLicensingProcess();
       	 	
		}
		
	};
	

    /**
     * Opens an aLicenciasJSONHistorial card under the same window parent, as an unbound card laid
     * out on its "main" page.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {

		@Override
		public void onClick(Object sender, gsEditor Editor) {
			
			aLicenciasJSONHistorial cIF_I = new aLicenciasJSONHistorial(getWindowParent(),context);
			
			cIF_I.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
			cIF_I.setCardKind(pEnum.CardKind.Unbound);
			cIF_I.setCardParent(getWindowParent());
			
			cIF_I.CreateLayout("main");
			
		}
		
	};

	//Enables or disables the controls depending on the current license state
	gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

		@Override
		public void onClick(Object sender, gsEditor Editor) {
			
			try {
				
				// Three states decide the controls. With the demo switch at "D", everything is
				// locked. When not licensed, the license field is editable and the button enabled.
				// When licensed, every field is locked and the button, history button and
				// until-label follow the license persistence. Any exception is caught and ignored,
				// so controls after a failing lookup keep their previous state.
				if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")){
					
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
					((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
					
				} else if (!cMain.isLicensed){
					
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
					
					// When connected, the server supplies the activation key, so the manual
					// activation-code field is disabled; offline it must be typed.
					if (!IsConnected){
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
					} else {
						((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
					}
					
					((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
					
				} else {
					
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
					
					// SAAS and INICIAL relabel the button as a renewal and enable it. EXPIRATION
					// shows the until date but disables the button. Any other persistence disables
					// the button and hides the history button. INICIAL shows the indefinite
					// message instead of a date when the license is perpetual.
					switch (cLicenseManager.getLicensePersistence()) {
						
						case SAAS:
							
							Date UNTIL1=cLicenseManager.getMontlyUntilDate();
							
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
							((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+UNTIL1.toLocaleString());
							
							break;
							
						case INICIAL:
							
							Date UNTIL2=cLicenseManager.getMontlyUntilDate();
							
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
							
							if (cLicenseManager.isLicensePerpetual()){
								((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
							} else {
								((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+UNTIL2.toLocaleString());
							}
							
							break;
							
						case EXPIRATION:
							
							Date UNTIL3=cLicenseManager.getMontlyUntilDate();
							
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
							((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+UNTIL3.toLocaleString());
							
							break;
							
						default:
							
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
							((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
							
							break;
					}
					
				}
				
			} catch (Exception e) {
			}
			
		}
		
	};
    
	/**
	 * Trims the three fields and writes the trimmed values back, so later steps that read the
	 * editors see clean values. A license whose brand is not suitable stops with a toast;
	 * otherwise IsConnected chooses between the online prefetch and the offline activation-code
	 * check.
	 */
	protected void InitiateLicensingProcess() {
		
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String LL=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
        
        if (OO!=null){
        	OO=OO.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);
        }
        
        if (LL!=null){
            LL=LL.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH!=null){
            HH=HH.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }
        
        if (!cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LL))){
			gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
			return;
		}
        

		cJsonAction.getLicenseKindExtended(LL);
        
        if (IsConnected){
	        PreFetchLicense(LL);
        } else {
        	// Offline, the activation code is whatever the user typed into Edit_Contraclave,
        	// passed untrimmed.
        	String ACODE=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
        	FetchLicenseOffLine(ACODE);
        	
        }
		
	}
	
	/**
	 * Asks the server for an activation code without committing it. The three upgrade kinds use
	 * PrefetchUpdate and every other kind uses PrefetchLicense. The request carries the license,
	 * old license, hardware key and login code. On success, the returned code is decrypted and
	 * parsed, checked against the request, and for SAAS or INICIAL checked for freshness before
	 * FetchLicense runs.
	 */
	protected void PreFetchLicense(final String LICENSE) {
		
		cJsonAction cws = new cJsonAction();
		cws.theContext=getContext();
		cJsonAction.cInfo cwsinfo = cws.new cInfo();
		
		switch (cLicenseManager.getLicenseKindExtended(LICENSE)) {
        	case SiodroidOneToPro:
        	case SiodroidOneToServer:
        	case SiodroidProToServer:
        		
        		cwsinfo.operation=cJsonAction.LicenseOperation.PrefetchUpdate;
				
    			break;
    			
        	default:

				cwsinfo.operation=cJsonAction.LicenseOperation.PrefetchLicense;

				break;
			
        }

		
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (OO!=null){
        	OO=OO.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);
        }

        // LICENSE is written back untrimmed; both callers pass an already trimmed value,
        // InitiateLicensingProcess trimming the field and FetchLicense trimming finalLicense.
        if (LICENSE!=null){
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HH!=null){
            HH=HH.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }

		cwsinfo.license=LICENSE;
		cwsinfo.oldLicense=OO;
		cwsinfo.hKey=HH;
		cwsinfo.loginCode=LOGINCODE;
		
		cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
			
			@Override
			public void TaskCompleted(cJsonAction.cInfo oInfo, cJsonAction.ResultCode r, Object oResult) {
				
				// A null result is reported as an invalid code whatever the result code says.
				if (oResult!=null){
					switch (r) {
					case Successful:

						try {

							String ACODE=((cStructs.Data)oResult).activationCode;

							cCrypt crypt=new cCrypt();
							String ACODEUNCRY = crypt.Decrypt(ACODE);

							cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

							if (AD!=null){
								// The decrypted activation must name the same license and hardware
								// key that were sent (oInfo), so a key issued for another license
								// or device is rejected.
								if (pBasics.isEquals(AD.license, oInfo.license) 
										&& pBasics.isEquals(AD.hardwareKey, oInfo.hKey)){
									
									switch (cLicenseManager.getLicensePersistence(AD.license)) {

										case SAAS:
										case INICIAL:

											// An activation already recorded locally with the same
											// license, hardware key, since and until stops the
											// process: with an expired until date because nothing
											// covers today, otherwise because nothing new is
											// pending. A new activation whose until date is
											// earlier than now (compareTo below 0) also stops,
											// pointing at the system clock.
											if (cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)){
												if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
													gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
													return;
												} else {
													gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
													return;
												}	
											} else {
												
												if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
													gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
													return;
												}
												
											}
											
											break;
										
										default:
											break;
									}
									
									// The activation code is passed on still encrypted, exactly as
									// the server returned it.
									FetchLicense(LICENSE,((cStructs.Data)oResult).activationCode);
									
								} else {
									gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
								}
							} else {
								gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
							}

						} catch (NoSuchAlgorithmException e) {
							gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						}

						break;
						
					// Error codes map to three messages: activation-limit and already-licensed
					// share the "already used" text, the two old-license errors have their own
					// texts, and every other failure shows the invalid-code text.
					case Error:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case InvalidUsrPwd:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case Timeout:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case ErrorNoLicense:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
				
					case ErrorLimitActivations:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
				
					case ErrorAlreadyLicensed:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
						
					case ErrorMissOldLicense:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
						break;
	
					case ErrorOldLicenseAlreadyUpgraded:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
						break;
					
					default:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					}
				} else {
					gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				}


			}
		});
		
		cws.execute(new cJsonAction.cInfo[]{cwsinfo});
		
	}

	/**
	 * Commits the activation: FetchUpdate for the three upgrade kinds, FetchLicense otherwise. The
	 * given activation key is shown in Edit_Contraclave and sent with the request, and the
	 * returned code goes through the same decrypt, match and freshness checks as in
	 * PreFetchLicense. Upgrade kinds then restart the cycle on the server's final license; other
	 * kinds persist the license.
	 */
	protected void FetchLicense(final String LICENSE, final String ActivationKey) {
		
		cJsonAction cws = new cJsonAction();
		cws.theContext=getContext();
		cJsonAction.cInfo cwsinfo = cws.new cInfo();
		
		switch (cLicenseManager.getLicenseKindExtended(LICENSE)) {
        	case SiodroidOneToPro:
        	case SiodroidOneToServer:
        	case SiodroidProToServer:
        		
        		cwsinfo.operation=cJsonAction.LicenseOperation.FetchUpdate;
				
        		
    			break;
    			
        	default:
				
        		cwsinfo.operation=cJsonAction.LicenseOperation.FetchLicense;
				
        		
				break;
			
        }
		
				
		
		String OO1=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String HH1=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (OO1!=null){
        	OO1=OO1.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO1);
        }

        if (LICENSE!=null){
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HH1!=null){
            HH1=HH1.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH1);
        }

        // Java requires local variables captured by the anonymous callback below to be final, so
        // the trimmed values are copied into final locals.
        final String OO=OO1;
        final String LL=LICENSE;
        final String HH=HH1;
				
		GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);
		
		cwsinfo.license=LL;
		cwsinfo.oldLicense=OO;
		cwsinfo.hKey=HH;
		cwsinfo.activation=ActivationKey;
		cwsinfo.loginCode=LOGINCODE;
		

		cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
			
			@Override
			public void TaskCompleted(cJsonAction.cInfo oInfo, cJsonAction.ResultCode r, Object oResult) {
				
				String ACODE="";

				if (oResult!=null){
					switch (r) {
						
					case Successful:

						try {
							
							ACODE=((cStructs.Data)oResult).activationCode;
							
							cCrypt crypt=new cCrypt();
							String ACODEUNCRY = crypt.Decrypt(ACODE);
							
							cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

							if (AD==null){
								gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
								return;
							}
							
							if (!(pBasics.isEquals(AD.license, oInfo.license) 
									&& pBasics.isEquals(AD.hardwareKey, oInfo.hKey))){
								gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
								return;
							}
							
							switch (cLicenseManager.getLicensePersistence(AD.license)) {

								case SAAS:
								case INICIAL:
									
									if (cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)){
										if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
											gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
											return;
										} else {
											gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
											return;
										}	
									} else {
										
										if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
											gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
											return;
										}
										
									}
									
									break;
								
								default:
									break;
								
							}
							
						} catch (NoSuchAlgorithmException e) {
							gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
							return;
						}

						
						// The branch depends on the kind of the LICENSE parameter, not on the
						// decrypted activation.
						switch (cLicenseManager.getLicenseKindExtended(LICENSE)) {
			        		case SiodroidOneToPro:
			        		case SiodroidOneToServer:
			        		case SiodroidProToServer:
			        			
			        			// Upgrades continue with the final license the server returns. For
			        			// example, a one-to-pro upgrade code leads to PreFetchLicense and
			        			// then FetchLicense on that final license, which persists it in
			        			// the default branch when its kind is none of the three upgrade
			        			// kinds.
			        			String NEWLICENSE=((cStructs.Data)oResult).finalLicense;
			        			
			        			NEWLICENSE=NEWLICENSE.trim();
			        			
			        			PreFetchLicense(NEWLICENSE);
			    				
			    				break;
			    				
			    			default:
			    				
								// Mode 0 is Context.MODE_PRIVATE; LoadSelection later reads the
								// "LICENSE" entry. commit writes synchronously before the global
								// flags change.
								SharedPreferences SP = context.getSharedPreferences("licensedef", 0);
								SharedPreferences.Editor EDT = SP.edit();
								 
								EDT.putBoolean("LICENSED", true);
								EDT.putString("LICENSE", LL);
								EDT.putString("HARDWAREID", HH);
								EDT.putString("KEY", ActivationKey);
								
								EDT.commit();
								 
								// OACCL reads cMain.isLicensed to choose the licensed control
								// state.
								cMain.isDemo=false;
								cMain.isLicensed=true;
								
								//Add info to local database "licenses"
								cLicenseManager.addActivationInfo(LL,HH,ActivationKey);
								
								// The callback ignores the result value, so the success toast and
								// OnRegisterComplete follow whatever ForceLiceseForSerial reports.
								cLicenseManager.ForceLiceseForSerial(LL, new cLicenseManager.OnLicenseAdquired() {
									
									@Override
									public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
										gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_actualizado_correctamente_));
										// Receives the key passed into FetchLicense, not the ACODE
										// local from this response.
										OnRegisterComplete(ActivationKey);
										
									}
								});
							
			    				break;
								
			        	}
				        	
						break;
	                    
	                
						
					case Error:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case InvalidUsrPwd:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case Timeout:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					case ErrorNoLicense:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
				
					case ErrorLimitActivations:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
					
					case ErrorAlreadyLicensed:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
						
					case ErrorMissOldLicense:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
						break;

					case ErrorOldLicenseAlreadyUpgraded:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
						break;
					
					default:
						gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
						
					}
				} else {
					
					gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				}
				
			}
		});
		
		cws.execute(new cJsonAction.cInfo[]{cwsinfo});
		
	}

	
	
	/**
	 * Validates a typed activation code locally, with no server call. The code is decrypted and
	 * parsed, its license must equal the trimmed license field, and the trimmed hardware field
	 * must start with its hardware key. A mismatch returns without a message. A match persists the
	 * same preferences and flags as the online path, records the activation and calls
	 * OnRegisterComplete, without calling ForceLiceseForSerial.
	 */
	protected void FetchLicenseOffLine(String ActivationKey) {
		
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String LL=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (OO!=null){
        	OO=OO.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);
        }

        if (LL!=null){
        	LL=LL.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);
        }

        if (HH!=null){
            HH=HH.trim();
        	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);
        }
        
		try {
			
			String ACODEUNCRY = new cCrypt().Decrypt(ActivationKey);
			cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
			
			
			if (AD==null) {
				gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				return;
			}
			
			if (!(pBasics.isEquals(AD.license, LL) 
					&& HH.startsWith(AD.hardwareKey))){
				return;
			}
			
			
			SharedPreferences SP = context.getSharedPreferences("licensedef", 0);
			SharedPreferences.Editor EDT = SP.edit();
			 
			EDT.putBoolean("LICENSED", true);
			EDT.putString("LICENSE", LL);
			EDT.putString("HARDWAREID", HH);
			EDT.putString("KEY", ActivationKey);
			
			EDT.commit();
			 
			cMain.isDemo=false;
			cMain.isLicensed=true;
			
			//Add info to local database "licenses"
			cLicenseManager.addActivationInfo(LL,HH,ActivationKey);
			
			gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));
			
			OnRegisterComplete(ActivationKey);
			
		} catch (NoSuchAlgorithmException e) {
			gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		}				
		
            
	}

	/**
	 * Returns true only when the decrypted activation's until string equals the fixed constant
	 * below. A failed decryption or an unparsable activation gives false.
	 */
	private boolean getIndefinida(String ACODE) {
		
		boolean res=false;
		
		try {
			
			String ACODEUNCRY = new cCrypt().Decrypt(ACODE);
			cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
			
			if (AD!=null){
				res=pBasics.isEquals(AD.until, "2999-12-31 23:59:59");
			}
			
		} catch (NoSuchAlgorithmException e) {
		}
		
		return res;
	}

	/**
	 * Converts the decrypted activation's until string to a Date; when cCrypt throws
	 * NoSuchAlgorithmException, a fixed fallback string is converted instead.
	 */
	private Date getUntilDate(String ACODE) {
		
		Date res=null;
		
		try {
			
			String ACODEUNCRY = new cCrypt().Decrypt(ACODE);

			cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
			
			
			res=cLicenseManager.convertToDateTime(AD.until);
			
		} catch (NoSuchAlgorithmException e) { 
			res=cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
		}
		
		return res;
	}
	
	/**
	 * Reads the current persistence from cLicenseManager rather than from ACODE, after the new
	 * license has been stored. SAAS and EXPIRATION report the until date; INICIAL reports either
	 * permanent activation or the until date; other persistences show nothing. The Belgium-region
	 * callback and, for the server license kind, a restart prompt follow.
	 */
	void OnRegisterComplete(String ACODE) {
		
		
		switch (cLicenseManager.getLicensePersistence()) {
			case SAAS:
			case EXPIRATION:
				Date UNTIL=getUntilDate(ACODE);
				
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el")+" "+UNTIL.toLocaleString(),"");

				break;
				
			case INICIAL:
				
				if (getIndefinida(ACODE)){
					
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."),"");
					
				} else {
					
					Date UNTIL1=getUntilDate(ACODE);
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el")+" "+UNTIL1.toLocaleString(),"");

				}
				
				break;

			default:
				break;
        
		}

		// The listener is told only when the region check passes and a listener has been set.
		if (cCommon.IsRegionBelgica() && onLicenseCompletedListener!=null){
			onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
		}

		// For the server license kind, the application restarts through cMain after the user
		// dismisses the message.
		if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDSERVER){
				//Restart the application
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara),pEnum.MensajeKind.Information,new pMessage.OnMessageCallback() {
					
					@Override
					public void MessageCallback() {
						((cMain)context.getApplicationContext()).RestartApp(ActivityForm);
					}
				});
			
		}
		
	}
    
	/**
	 * When licensed, the original license comes from the "licensedef" preferences, defaulting to
	 * an empty string; in either case OACCL then sets the initial control state.
	 */
	private void LoadSelection() {
		
    	if (cMain.isLicensed){
    		
			SharedPreferences SP = context.getSharedPreferences("licensedef", 0);
			String CADE = SP.getString("LICENSE", "");
			
			GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(CADE);
    		
    	}

    	
		OACCL.onClick(null,null);
		
    }
    
    /**
     * Stores nothing and always reports success.
     */
    private Boolean SaveSelection() {

    	return true;
        
    }

	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

		@Override
		public Boolean OnDataActionExecute(gsAction pAction) {

			//This page handles no data actions of its own
			return false;
		}
			
	};
	
	/**
	 * Null until setOnLicenseCompletedListener is called; every call site checks for null before
	 * invoking it.
	 */
	public OnLicenseCompletedListener onLicenseCompletedListener=null;

	/**
	 * Replaces any earlier listener, so only one listener is active at a time.
	 */
	public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener)
	{
		onLicenseCompletedListener=listener;
	}
	
    /**
     * Callbacks for the license upgrade process.
     */
    public interface OnLicenseCompletedListener {
        
    	/**
    	 * Called from OnRegisterComplete with this page as sender when cCommon reports the Belgium
    	 * region.
    	 */
    	public void onLicensedOnBelgiumRegion(Object sender);
    	
    	/**
    	 * Called when the user declines to retry after the serial-license acquisition returns
    	 * Error.
    	 */
    	public void onLicenseActionAborted();
    	
    }

}
