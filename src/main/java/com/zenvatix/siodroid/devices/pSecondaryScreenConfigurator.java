/*
 * Lets the user set up what a secondary customer display shows: one of the device's allowed modes,
 * plus the image, video or slide directory and the ticket options that mode uses. The model comes
 * from the launching intent's MODEL extra. The screen is one layout plus a per-mode parameter
 * panel that is rebuilt whenever the mode changes. T1_MODEACTUAL, an index into GetAllowedModes(),
 * is the state that validation, transfer and parameter building all read. Saving and self-check
 * run the same chain on the main looper: confirmation dialog, busy indicator, CanSaveData,
 * PrefetchFiles to pass the chosen files to sendImage or sendImages and collect ids, then
 * FillParams to build parameters from the widgets; only saving writes them to shared preferences
 * and closes the screen.
 */
package com.zenvatix.siodroid.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.compliant.citaq.vfdDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding the configuration screen; every screen-building, transfer and save routine
 * below belongs to the model-specific block further down.
 */
public class pSecondaryScreenConfigurator extends cSiodroidActivity {
    /**
     * Lock for IOB, the busy indicator, which is shown and destroyed from several dialog and
     * transfer callbacks; it is shown only while IOB is null, so repeated confirmations don't
     * stack indicators, and it is set back to null after each destroy.
     */
    private static final Object IOBOBJECT = new Object();

    /**
     * Upper bound on images taken from one slide directory, applied separately to the main and the
     * alternate directory; extra matching files are ignored.
     */
    private static int MAX_SLIDE_FILES = 12;

    gsActionBar ABAR = null;

    private Context context;

    RelativeLayout lv;

    int orientation;
	private vfdDevice SunmiT1_DEVICE;
	/**
	 * Index into GetAllowedModes() of the mode now on screen; it wraps around in SelectNextMode
	 * and SelectPreviousMode and decides what CanSaveData, PrefetchFiles and FillParams do.
	 */
	private int T1_MODEACTUAL = 0;
	private int T1_MAXMODE = 0;
    /**
     * Position of the stored mode found by LoadData; it keeps its previous value (0 at first) when
     * the stored mode is not among the allowed modes.
     */
    private int T1_MODE;
    private TextView tv_Current_Counter;
	private TextView tv_Current_Caption;
	private TextView tv_Current_Text;
	private ImageView iv_Current_Mode;

    /**
     * Busy indicator shown while validating and transferring files; null when none is showing.
     */
    inoutBusy IOB = null;
	
	private enum VfdModel
	{
		SunmiT1_7inches, SunmiT1_14inches, Unknown;
	}
	
	/**
	 * Set in onCreate from the MODEL extra. With Unknown no device layout is built, and both back
	 * and Continue do nothing.
	 */
	private VfdModel mVfdModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pSecondaryScreenConfigurator";
		Log.d(TAG, "Activity State: onCreate()");
		context = this;
		super.onCreate(savedInstanceState);
		context = this;
		
		cCommon.UpdateContext(this);
		SetTitle(R.string.Configuracion_Visor);

        // Only the two exact model codes select a known model; any other value maps to Unknown.
        String MODEL = this.getIntent().getStringExtra("MODEL");
		if (pBasics.isEquals("VFD00015", MODEL))
			mVfdModel = VfdModel.SunmiT1_7inches;
		else if (pBasics.isEquals("VFD00016", MODEL))
			mVfdModel = VfdModel.SunmiT1_14inches;
		else
			mVfdModel = VfdModel.Unknown;

		// inyección de Ayuda
		sHelpCaption = "AYUDA_LOGIN";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Login);

		// Crear la vista de la pantalla
		SetScreenView();

		// Crea la anchored action bar
		SetActionBar();
	}

	
	/**
	 * Back is consumed for every model. For the two known models it opens the leave-without-saving
	 * prompt, and for Unknown it does nothing, so back never closes the screen directly.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean handled = true;
			switch(mVfdModel)
			{
				case SunmiT1_7inches:
					SunmiT1_ExitDiscarding();
					break;
			case SunmiT1_14inches:
				SunmiT1_ExitDiscarding();
				break;
			default:
				break;
			}
			return handled;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the view also creates a new device object and runs FillData again, so a
		// configuration change such as rotation resets the mode to the one LoadData finds and
		// refills the fields from getExtendedParams, dropping edits that were not saved.
		SetScreenView();
	}
	
	/**
	 * Only the two known models get the device layout; the action bar is set up in every case,
	 * Unknown included.
	 */
	private void SetScreenView() {
		switch(mVfdModel)
		{
			case SunmiT1_7inches:
				SunmiT1_SetScreenView();
				break;
			case SunmiT1_14inches:
				SunmiT1_SetScreenView();
				break;
		}
		
		SetSecondaryScreenActions();
	}


	@Override
	public void onPause() {
		// pausar
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// reanudar
		super.onResume();
	}

	@Override
	protected void MenuCreated()
	{

	}
	
	public void SetSecondaryScreenActions() {

        // A fresh ABAR is created and attached on each call, including the call after a
        // configuration change, rather than reusing the earlier one.
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

		gsAction action = CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar");
		ABAR.AddAction(action);

        ABAR.CreateVisualComponent();

        ABAR.Show();
    }

	@Override
	protected void DoAction(gsAction action)
	{
		// Continue does not save anything: for known models it leads to the same
		// leave-without-saving prompt as back. Saving is reached only through the accept button.
		if (action.getCodigo().equalsIgnoreCase("continuar"))
		{
			switch(mVfdModel)
			{
				case SunmiT1_7inches:
					SunmiT1_ExitDiscarding();
					break;
				case SunmiT1_14inches:
					SunmiT1_ExitDiscarding();
					break;
				default:
					break;
			}
		}
	}
	
	
	 /**
	  * Sets result code 1 for success and 0 otherwise, with an empty intent, and finishes only
	  * when forceFinish is true, so a caller can set the result now and close the screen later.
	  */
	 public void finishActivity(boolean isCorrect, boolean forceFinish) {
			Intent callingIntent = new Intent();

			if (isCorrect)
				setResult(1, callingIntent);
			else
				setResult(0, callingIntent);

			if (forceFinish)
				finish();
		}

	
	
	//
	// BEGIN Sunmi T1
	//
	protected void SunmiT1_SetScreenView()
	{
         // Each call inflates the layout afresh, so every listener and field reference set below
         // is bound again to the new views.
         setContentView(R.layout.vfdsunmit1);
		 ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 orientation = getResources().getConfiguration().orientation;
	
		// Recuperar el layout
		lv = (RelativeLayout) findViewById(R.id.vfdsunmit1);
		lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "loginbackgroundcolorforlogin", ""));

		// Add the cabecera
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.vfd_cabecera);
		MountCabecera(context, mCabecera);
		
		// Configurar el botón de Aceptar
		Button button_aceptar = (Button) findViewById(R.id.vfd_button_aceptar);
		button_aceptar.setBackgroundResource(R.drawable.btn_siodroid_green);
		// config OnClick
		button_aceptar.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
			// Accept goes through the save prompt. Cancel and Test below also ask for confirmation
			// before anything is sent or the screen closes.
			SunmiT1_ExitSaving();
		}});

		// Configurar el botón de Cancelar
		Button button_cancelar = (Button) findViewById(R.id.vfd_button_cancelar);
		button_cancelar.setBackgroundResource(R.drawable.btn_siodroid_red);

		// configurar el OnClick
		button_cancelar.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
			SunmiT1_ExitDiscarding();
		}});

		// Configurar el botón de Test
		Button button_test = (Button) findViewById(R.id.vfd_button_test);
		button_test.setBackgroundResource(R.drawable.btn_siodroid_blue);

		// configurar el OnClick
		button_test.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
			// Enviar y comprobar que todo es correcto
			SunmiT1_SelfCheck();
		}});
		
		// The previous and next arrows cycle through the allowed modes with wrap-around at both
		// ends.
		ImageView button_previous = (ImageView) findViewById(R.id.vfd_previous);
		button_previous.setOnClickListener(new ImageView.OnClickListener() { public void onClick(View v) {
			SunmiT1_SelectPreviousMode();
		}});

		ImageView button_next = (ImageView) findViewById(R.id.vfd_next);
		button_next.setOnClickListener(new ImageView.OnClickListener() { public void onClick(View v) {
			SunmiT1_SelectNextMode();
		}});

		// Kept as fields because SelectMode rewrites them on every mode change.
		tv_Current_Counter = (TextView) findViewById(R.id.vfd_current_counter);
		tv_Current_Caption = (TextView) findViewById(R.id.vfd_current_caption);
		tv_Current_Text = (TextView) findViewById(R.id.vfd_current_text);
		// These lookups must happen before FillData below, which calls SelectMode and writes into
		// them; MountDevice must also run first, because FillData reads the new device object.
		iv_Current_Mode = (ImageView) findViewById(R.id.vfd_current_mode);
		
		// montar el objeto de vfdDevice
		SunmiT1_MountDevice();
		
		// Cogerlos datos del vfdDevice
		SunmiT1_FillData();
	}
	
	/**
	 * Sends the current, unsaved choices to the display for a self-check. After OK it validates
	 * with CanSaveData, transfers the media through PrefetchFiles and calls showSelfCheck with the
	 * parameters from FillParams; nothing is written to shared preferences. Every outcome destroys
	 * the busy indicator: success runs the self-check, a failed transfer shows an error, and an
	 * incomplete form shows the fill-in-first alert.
	 */
	private void SunmiT1_SelfCheck()
	{
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_enviar_los_cambios_al_dispositivo_vfd_para_selfcheck_), context);
		PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK)
				{
					// Shown only if none is already up, so an indicator left by an earlier run is
					// reused rather than duplicated.
					synchronized (IOBOBJECT) {
						if (IOB == null)
							IOB = inoutBusy.show(pSecondaryScreenConfigurator.this, true);
					}

					// Posted to the main looper so the work runs after the dialog callback
					// returns, keeping findViewById and the dialogs below on the UI thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							if (SunmiT1_CanSaveData())
							{
								// Prefetch the files
								SunmiT1_PrefetchFiles(new IPrefetchDataListener() {
									@Override
									public void FilesTransferred(boolean result, final long imageid, final long imageidalternate) {
										// The listener can be called synchronously for text modes
										// or from posted transfer callbacks; posting once more
										// keeps showSelfCheck and the messages on the main thread
										// in both cases.
										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable() {
											public void run() {
												if (result)
												{
													// The model code passed matches the one that chose
													// mVfdModel in onCreate. The test button exists only
													// for the two known models, so no other case arises
													// here.
													switch(mVfdModel)
													{
														case SunmiT1_7inches:
															vfdDevice.showSelfCheck(pSecondaryScreenConfigurator.this, "VFD00015", SunmiT1_FillParams(imageid, imageidalternate));
															break;
														case SunmiT1_14inches:
															vfdDevice.showSelfCheck(pSecondaryScreenConfigurator.this, "VFD00016", SunmiT1_FillParams(imageid, imageidalternate));
															break;
													}

													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}
												}
												else
												{
													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}

													pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MensajeKind.Error);
												}
											}
										});

									}
								});
							}
							else
							{
								synchronized (IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
								}

								pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MensajeKind.Alert);
							}
						}});

				}
			}
			
		});
		// Non-modal: this returns at once, and all the work happens later in onResult.
		PQ.RunNoModal();
	}

	/**
	 * Runs the same validation and transfer chain as SelfCheck. On success it saves the parameters
	 * built by FillParams, calls InitializeDevice and, once the user dismisses the confirmation
	 * message, finishes the activity. After a failed transfer or with an incomplete form the
	 * screen stays open with an error or alert, so the user can correct it and try again.
	 */
	private void SunmiT1_ExitSaving()
	{
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_y_cerrar_la_pantalla_), context);
		PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK)
				{
					synchronized (IOBOBJECT) {
						if (IOB == null)
							IOB = inoutBusy.show(pSecondaryScreenConfigurator.this, true);
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							//	Guardar la información
							if (SunmiT1_CanSaveData())
							{
								// Prefetch the files
								SaveLogInformation("Before calling SunmiT1_PrefetchFiles");

								SunmiT1_PrefetchFiles(new IPrefetchDataListener() {
									@Override
									public void FilesTransferred(boolean result, final long imageid, final long imageidalternate) {
										if (result)
										{
											Handler handler = new Handler(Looper.getMainLooper());
											handler.post(new Runnable() {
												public void run() {
													SaveLogInformation("Files transferred OK");

													// FillParams must get the ids from this transfer,
													// since it copies them into SingleImageId and
													// AlternateSingleImageId; text modes arrive with -1,
													// which FillParams does not use.
													SunmiT1_SaveData(SunmiT1_FillParams(imageid, imageidalternate));
													// Both the reload and InitializeDevice run only
													// after SaveData's synchronous commit has written
													// the new JSON.
													SunmiT1_DEVICE.reloadFromDB();
													SunmiT1_DEVICE.InitializeDevice(null);

													synchronized (IOBOBJECT) {
														inoutBusy.destroy(IOB);
														IOB = null;
													}

													pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.ENVIO_VFD_OK), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
														@Override
														public void MessageCallback() {
															// finish is posted rather than called inside the
															// message callback, so it runs after that callback
															// has returned.
															Handler handler = new Handler(Looper.getMainLooper());
															handler.post(new Runnable() {
																public void run() {
																	pSecondaryScreenConfigurator.this.finish();
																}});
														}
													});
												}
											});
										}
										else
										{
											SaveLogInformation("Files transferred OK");

											synchronized (IOBOBJECT) {
												inoutBusy.destroy(IOB);
												IOB = null;
											}

											pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.PROBLEMA_ENVIO_VFD), pEnum.MensajeKind.Error);
										}
									}
								});
							}
							else
							{
								synchronized (IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
								}

								pMessage.ShowMessage(pSecondaryScreenConfigurator.this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.RELLENAR_ANTES_DE_ENVIAR_VFD), pEnum.MensajeKind.Alert);
							}
						}});

				}
			}
			
		});
		PQ.RunNoModal();
	}

	/**
	 * Asks for confirmation, then calls reloadFromDB and finishes. No result is set and nothing is
	 * written, so choices made on this screen are dropped.
	 */
	private void SunmiT1_ExitDiscarding()
	{
		pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_salir_sin_guardar_los_cambios_), context);
		PQ.setOnDialogResult(new pQuestion.OnDialogResult() {
			@Override
			public void onResult(Object sender, pQuestion.DialogResult resultado) {
				if (resultado == pQuestion.DialogResult.OK)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							SunmiT1_DEVICE.reloadFromDB();

							// Salir
							pSecondaryScreenConfigurator.this.finish();
						}});

				}
			}
			
		});
		PQ.RunNoModal();
	}
	
	/**
	 * Creates a new device object each time the view is built and sets its monitor size from the
	 * model; this runs only for the two known models, so the switch needs no other case.
	 */
	private void SunmiT1_MountDevice()
	{
		SunmiT1_DEVICE = new vfdDevice(this);
		
		switch(mVfdModel)
		{
			case SunmiT1_7inches:
				SunmiT1_DEVICE.SetMonitorSize(vfdDevice.MonitorSize.seveninch);
				break;
			case SunmiT1_14inches:
				SunmiT1_DEVICE.SetMonitorSize(vfdDevice.MonitorSize.fourteeninch);
				break;
		}
	}

	/**
	 * The stored mode's position becomes the current index before SelectMode builds the panel for
	 * it.
	 */
	private void SunmiT1_FillData()
	{
		SunmiT1_LoadData();
		T1_MODEACTUAL = T1_MODE;
		SunmiT1_SelectMode(T1_MODEACTUAL);
	}
	
	/**
	 * Finds the position of the stored mode in GetAllowedModes() by comparing each allowed mode
	 * with GetModeForValue(data.Mode). With allowed modes [A, B, C] and a stored value that maps
	 * to C, T1_MODE becomes 2. If no entry matches, T1_MODE keeps its previous value; if a mode
	 * appeared twice, the last match would win.
	 */
	private void SunmiT1_LoadData()
	{
		SunmiT1_DEVICE.reloadFromDB();
		vfdDevice.ExtendedParams data = SunmiT1_DEVICE.getExtendedParams();
		
		// revisar el mode que aterriza
		// y buscar cual es el índice del modo en la colección de modos
		for (int i=0; i<SunmiT1_DEVICE.GetAllowedModes().length; i++)
			if (SunmiT1_DEVICE.GetAllowedModes()[i] == SunmiT1_DEVICE.GetModeForValue(data.Mode))
				T1_MODE = i;
	}

	/**
	 * Text-only modes need no file and always pass; every other mode needs a non-empty
	 * vfd_filename. The alternate field is not checked here; the slide branch of PrefetchFiles
	 * handles an empty alternate directory. The mode is found by converting the allowed mode to
	 * its value and back, the same lookup PrefetchFiles and GetAlternateFilenameIfAplicable use.
	 */
	private boolean SunmiT1_CanSaveData()
	{
		boolean RETORNO = false;
		
		vfdDevice.MonitorMode CurrentMode = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));
		
		switch(CurrentMode)
		{
			case simpletextfullscreen:
			case customtextfullscreen:
				RETORNO = true;
				break;
			default:
				// vfd_filename exists only in the file panels that SelectMode inflates for these
				// non-text modes.
				TextView ET = (TextView) findViewById(R.id.vfd_filename);
				String FILENAME = ET.getText().toString();
				RETORNO = pBasics.isNotNullAndEmpty(FILENAME);
				break;
		}
		
		return RETORNO;
	}

	/**
	 * Returns the alternate path only for full-screen video, single image or slide with the
	 * half-screen ticket option and a non-empty alternate field; every other combination gives
	 * null. For example, slidefullscreen with vfd_showticket_half and alternate "alt" returns
	 * "alt", while the same with vfd_showticket_full returns null.
	 */
	private String GetAlternateFilenameIfAplicable()
	{
		String RETORNO = null;
		
		vfdDevice.MonitorMode CurrentMode = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));
		
		switch(CurrentMode)
		{
			case simpletextfullscreen:
			case customtextfullscreen:
				RETORNO = null;
				break;
			case videofullscreen:
			case singleimagefullscreen:
			case slidefullscreen:
				// mostrar si procede o no el ticket
				RadioGroup rGroup = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);
	        	
	        	// getCheckedRadioButtonId gives -1 when nothing is checked; that matches no case
	        	// and leaves null.
	        	int selectedId = rGroup.getCheckedRadioButtonId();
	        	
	        	switch(selectedId)
	        	{
	        		case R.id.vfd_showticket_no:
	        			RETORNO = null;
	        			break;
	        		case R.id.vfd_showticket_half:
	        			TextView ET = (TextView) findViewById(R.id.vfd_filename_alternate);
	    				String FILENAME_ALTERNATE = ET.getText().toString();
	    				if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE))
	    					RETORNO = FILENAME_ALTERNATE;
	        			break;
	        		case R.id.vfd_showticket_full:
	        			RETORNO = null;
	        			break;
	        	}
				break;
			case bothimageandtext:
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
			case bothslideandcustomtext:
				RETORNO = null;
				break;
		}
		
		return RETORNO;
	}

	/**
	 * Reports the outcome of PrefetchFiles: result is false when a transfer failed or a slide
	 * directory had no images, and each id is -1 for anything that was not sent.
	 */
	interface IPrefetchDataListener
	{
		public void FilesTransferred(boolean result, long imageid, long imageidalternate);
	}

	/**
	 * Transfers the media the current mode needs and reports through the listener: directly for
	 * text modes, otherwise from posted callbacks after sendImage or sendImages finish.
	 * Single-file modes send the main file, then the alternate if GetAlternateFilenameIfAplicable
	 * returns one. Slide modes send the image list of the main directory, then that of the
	 * alternate directory. A failed first transfer skips the second and reports -1 ids.
	 */
	private void SunmiT1_PrefetchFiles(final IPrefetchDataListener listener)
	{
		vfdDevice.MonitorMode CurrentMode = SunmiT1_DEVICE.GetModeForValue(SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]));
		
		switch(CurrentMode)
		{
			case simpletextfullscreen:
			case customtextfullscreen:
				if (listener != null)
					listener.FilesTransferred(true, -1, -1);
				break;
			case videofullscreen:
			case singleimagefullscreen:
			case bothimageandtext:
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
				// Coger el nombre
				final TextView ET = (TextView) findViewById(R.id.vfd_filename);
				
				// Read now and captured as final, so the later callbacks use the values from the
				// moment of the request even if the fields change in the meantime.
				final String FILENAME = ET.getText().toString();
				
				final String FILENAME_ALTERNATE = GetAlternateFilenameIfAplicable();
				
				SunmiT1_DEVICE.sendImage(FILENAME, new vfdDevice.ICurrentOperationCallback()
				{
					@Override
					public void onResult(final boolean arg0, final long imageid, int errorid, String errorexplanation)
					{
				        Handler handler = new Handler(Looper.getMainLooper());
				        handler.post(new Runnable() {
				          @Override
				          public void run() {
				        	  
							// On failure the main id is dropped and both ids are reported as -1.
							if (!arg0)
							{
			        			if (listener != null)
			        				listener.FilesTransferred(arg0, -1, -1);
							}
							else
							{
								// transferir el nombre alternativo
								if (pBasics.isNotNullAndEmpty(FILENAME_ALTERNATE))
								{
									// The alternate is sent only after the main file succeeded;
									// both ids are then reported together, or -1 for both if this
									// second transfer fails.
									SunmiT1_DEVICE.sendImage(FILENAME_ALTERNATE, new vfdDevice.ICurrentOperationCallback()
											{
												@Override
												public void onResult(final boolean arg0, final long imageidalternate, int errorid, String errorexplanation)
												{
											        Handler handler = new Handler(Looper.getMainLooper());
											        handler.post(new Runnable() {
											          @Override
											          public void run() {
											        	  
											    			if (!arg0)
											    			{
											        			if (listener != null)
											        				listener.FilesTransferred(arg0, -1, -1);
											    			}
											    			else
											        		{
											        			if (listener != null)
											        				listener.FilesTransferred(arg0, imageid, imageidalternate);
											        		}
											          }
											        });
										
												}
											});
								}
								else
								{
									// No alternate applies, so only the main id is reported and
									// the alternate id is -1.
									if (listener != null)
        								listener.FilesTransferred(arg0, imageid, -1);
								}
							}
				        	  
				          }
				        });
					}
				});
				break;
			case slidefullscreen:
			case bothslideandcustomtext:
				// Coger el nombre
				final TextView ET1 = (TextView) findViewById(R.id.vfd_filename);
				
				final String FILENAME1 = ET1.getText().toString();
				
				final String FILENAME1_ALTERNATE = GetAlternateFilenameIfAplicable();
				
				// The slide path must be an existing directory; a plain file or a missing path
				// leaves the list empty and leads to the no-images alert below.
				File F = new File(FILENAME1);
				
				final List<String> ListaDeFiles = new ArrayList<String>();

				if (F.exists() && F.isDirectory())
				{
					// Keeps names ending in .bmp, .jpg or .png in any letter case: "A.PNG" passes
					// and "notes.txt" does not. Subfolders are not searched.
					File fList[] = F.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
						   boolean RETORNO = true;

						   if (pBasics.isNotNullAndEmpty(name))
						   {
						      RETORNO = (name.toLowerCase().endsWith(".bmp") ||
						    		     name.toLowerCase().endsWith(".jpg") ||
						    		     name.toLowerCase().endsWith(".png") );
						   }
						   else
						      RETORNO = false;

						   return RETORNO;
						}
						});

					// With 15 matching files only the first 12 returned by listFiles are added,
					// and java.io.File does not specify that order; the loop still visits the rest
					// without adding them.
					for (File fInside : fList)
					{
						
						// El directorio no puede ser mayor que el MAX 
						if (ListaDeFiles.size() < MAX_SLIDE_FILES)
							ListaDeFiles.add(fInside.getAbsolutePath());
						
						
					}

				}
				
				/* AHORA TRATAR LA LISTA DE ALTERNOS */
				
				final List<String> ListaDeFilesAlternate = new ArrayList<String>();

				// The alternate directory is read only when GetAlternateFilenameIfAplicable
				// returned a path, that is, for slidefullscreen with the half-screen ticket
				// option.
				if (pBasics.isNotNullAndEmpty(FILENAME1_ALTERNATE))
				{
					F = new File(FILENAME1_ALTERNATE);
					
					if (F.exists() && F.isDirectory())
					{
						File fList[] = F.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
							   boolean RETORNO = true;

							   if (pBasics.isNotNullAndEmpty(name))
							   {
							      RETORNO = (name.toLowerCase().endsWith(".bmp") ||
							    		     name.toLowerCase().endsWith(".jpg") ||
							    		     name.toLowerCase().endsWith(".png") );
							   }
							   else
							      RETORNO = false;

							   return RETORNO;
							}
							});

						for (File fInside : fList)
						{
							
							// El directorio no puede ser mayor que el MAX 
							if (ListaDeFilesAlternate.size() < MAX_SLIDE_FILES)
								ListaDeFilesAlternate.add(fInside.getAbsolutePath());
							
						}

					}
				}
				
				// Without an alternate, only the main list must be non-empty; the transfer result
				// is passed on as it comes, with the alternate id -1.
				if (!pBasics.isNotNullAndEmpty(FILENAME1_ALTERNATE))
				{
					// No hay FILENAME_ALTERNATE
					if (ListaDeFiles.size() > 0)
		
						SunmiT1_DEVICE.sendImages(ListaDeFiles, new vfdDevice.ICurrentOperationCallback()
						{
							@Override
							public void onResult(final boolean arg0, final long imageid, int errorid, String errorexplanation)
							{
						        Handler handler = new Handler(Looper.getMainLooper());
						        handler.post(new Runnable() {
						          @Override
						          public void run() {
						        	  
										if (listener != null)
											listener.FilesTransferred(arg0, imageid, -1);
						        	  
						          }
						        });
							}
						});
					else
					{
						// The listener hears of the failure only after the user dismisses this
						// alert, so the caller's busy indicator stays up until then.
						pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback()
						{
							@Override
							public void MessageCallback() {
						        Handler handler = new Handler(Looper.getMainLooper());
						        handler.post(new Runnable() {
						          @Override
						          public void run() {
										if (listener != null)
											listener.FilesTransferred(false, -1, -1);
						          }
						        });
							}
						});
					}
				}
				else
				{
					// With an alternate, both directories must contain images; if either list is
					// empty, nothing is sent and the same alert is shown.
					if (ListaDeFiles.size() > 0 && ListaDeFilesAlternate.size() > 0)
					{
		
						SunmiT1_DEVICE.sendImages(ListaDeFiles, new vfdDevice.ICurrentOperationCallback()
						{
							@Override
							public void onResult(final boolean arg0, final long imageid, int errorid, String errorexplanation)
							{
						        Handler handler = new Handler(Looper.getMainLooper());
						        handler.post(new Runnable() {
						          @Override
						          public void run() {
										if (!arg0)
										{
											if (listener != null)
												listener.FilesTransferred(false, -1, -1);
											return;
										}
										// The alternate list is sent only after the main list
										// succeeded, and both ids are then reported together.
										SunmiT1_DEVICE.sendImages(ListaDeFilesAlternate, new vfdDevice.ICurrentOperationCallback()
												{
													@Override
													public void onResult(final boolean arg0, final long imageidalternate, int errorid, String errorexplanation)
													{
												        Handler handler = new Handler(Looper.getMainLooper());
												        handler.post(new Runnable() {
												          @Override
												          public void run() {
																if (listener != null)
																	listener.FilesTransferred(arg0, imageid, imageidalternate);
												        	  
												          }
												        });
											
													}
												});
						        	  
						          }
						        });
							}
						});
					}
					else
					{
						pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.EL_DIRECTORIO_NO_CONTIENE_IMAGENES), pEnum.MensajeKind.Alert, new pMessage.OnMessageCallback()
						{
							@Override
							public void MessageCallback() {
						        Handler handler = new Handler(Looper.getMainLooper());
						        handler.post(new Runnable() {
						          @Override
						          public void run() {
										if (listener != null)
											listener.FilesTransferred(false, -1, -1);
						          }
						        });
							}
						});
					}
				}
				break;
		}
	}

	/**
	 * Builds the parameters for saving or self-check. It starts from getExtendedParams and
	 * overwrites the mode, the title (14-inch only) and the current mode's file paths, ids and
	 * ticket options with values from the widgets. Fields that a mode does not touch keep the
	 * values that were loaded.
	 */
	private vfdDevice.ExtendedParams SunmiT1_FillParams(long imageid, long imageidalternate)
	{
		vfdDevice.ExtendedParams data = SunmiT1_DEVICE.getExtendedParams();
		
		// revisar el mode que aterriza
		data.Mode = SunmiT1_DEVICE.GetValueForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]);
		
		// Coger el título
		if (mVfdModel == VfdModel.SunmiT1_14inches)
		{
			// Read only for the 14-inch model; SelectMode hides and clears this field for the
			// 7-inch model.
			EditText ET = (EditText) findViewById(R.id.vfd_edit_header_ticket);
			data.Title = ET.getText().toString();
		}
		
		vfdDevice.MonitorMode CurrentMode = SunmiT1_DEVICE.GetModeForValue(data.Mode);
		
		switch(CurrentMode)
		{
			case simpletextfullscreen:
			case customtextfullscreen:
				break;
			// Split-screen modes take only the main file and id; the alternate and ticket fields
			// keep their loaded values.
			case bothimageandtext:
			case bothimageandcustomtext:
			case bothvideoandcustomtext:
				data.SingleImageId = imageid;
				
				// Coger el nombre
				TextView ET = (TextView) findViewById(R.id.vfd_filename);
				
				// Guardar el nombre como Imagepath
				data.Imagepath = ET.getText().toString();
				break;
			case bothslideandcustomtext:
				data.SingleImageId = imageid;
				
				// Coger el nombre
				TextView ET1 = (TextView) findViewById(R.id.vfd_filename);
				
				// Guardar el nombre como Imagepath
				data.Imagepath = ET1.getText().toString();
				break;
			// Full-screen video and image modes also record the alternate path and id even when
			// the ticket option makes no use of them; the id is -1 then, because no alternate was
			// sent.
			case videofullscreen:
			case singleimagefullscreen:
				data.SingleImageId = imageid;
				
				// Coger el nombre
				TextView ET2 = (TextView) findViewById(R.id.vfd_filename);
				
				// Guardar el nombre como Imagepath
				data.Imagepath = ET2.getText().toString();
				
				// Coger el ALTERNATE
				data.AlternateSingleImageId = imageidalternate;

				// Coger el nombre
				TextView ET3 = (TextView) findViewById(R.id.vfd_filename_alternate);
				
				// Guardar el nombre como AlternateImagePath
				data.AlternateImagePath = ET3.getText().toString();

				// mostrar si procede o no el ticket
				RadioGroup rGroup = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);
	        	
	        	int selectedId = rGroup.getCheckedRadioButtonId();
	        	
	        	// The ticket options no, half and full map to 0, 1 and 2, and the timeout radios
	        	// 5, 10 and 15 seconds map to 0, 1 and 2. For example, half with 10 seconds gives
	        	// ShowTicket 1 and ShowTimeout 1, while no forces ShowTimeout 0. If no radio in a
	        	// group is checked, the matching field keeps its loaded value.
	        	switch(selectedId)
	        	{
	        		case R.id.vfd_showticket_no:
	        			data.ShowTicket = 0;
	        			// el tiempo necesariamente ha de ser cero
	        			data.ShowTimeout = 0;
	        			break;
	        		case R.id.vfd_showticket_half:
	        			data.ShowTicket = 1;
	        			
	        			// coger el tiempo
	        			RadioGroup rg = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
	        			
	        			switch(rg.getCheckedRadioButtonId())
	        			{
	        				case R.id.vfd_showticket_5seconds:
	        					data.ShowTimeout = 0;
	        					break;
	        				case R.id.vfd_showticket_10seconds:
	        					data.ShowTimeout = 1;
	        					break;
	        				case R.id.vfd_showticket_15seconds:
	        					data.ShowTimeout = 2;
	        					break;
	        			}
	        			break;
	        		case R.id.vfd_showticket_full:
	        			data.ShowTicket = 2;
	        			
	        			// coger el tiempo
	        			RadioGroup rg1 = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
	        			
	        			switch(rg1.getCheckedRadioButtonId())
	        			{
	        				case R.id.vfd_showticket_5seconds:
	        					data.ShowTimeout = 0;
	        					break;
	        				case R.id.vfd_showticket_10seconds:
	        					data.ShowTimeout = 1;
	        					break;
	        				case R.id.vfd_showticket_15seconds:
	        					data.ShowTimeout = 2;
	        					break;
	        			}
	        			break;
	        	}
				
				break;
			// Slide mode records the same fields with the same ticket and timeout mapping as the
			// full-screen video and image branch above.
			case slidefullscreen:
				data.SingleImageId = imageid;
				
				// Coger el nombre
				TextView ET6 = (TextView) findViewById(R.id.vfd_filename);
				
				// Guardar el nombre como Imagepath
				data.Imagepath = ET6.getText().toString();
				
				// Coger el ALTERNATE
				data.AlternateSingleImageId = imageidalternate;

				// Coger el nombre
				TextView ET5 = (TextView) findViewById(R.id.vfd_filename_alternate);
				
				// Guardar el nombre como AlternateImagePath
				data.AlternateImagePath = ET5.getText().toString();

				// mostrar si procede o no el ticket
				RadioGroup rGroup1 = (RadioGroup) findViewById(R.id.vfd_radiogroup_showticket);
	        	
	        	int selectedId1 = rGroup1.getCheckedRadioButtonId();
	        	
	        	switch(selectedId1)
	        	{
	        		case R.id.vfd_showticket_no:
	        			data.ShowTicket = 0;
	        			// el tiempo necesariamente ha de ser cero
	        			data.ShowTimeout = 0;
	        			break;
	        		case R.id.vfd_showticket_half:
	        			data.ShowTicket = 1;
	        			
	        			// coger el tiempo
	        			RadioGroup rg = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
	        			
	        			switch(rg.getCheckedRadioButtonId())
	        			{
	        				case R.id.vfd_showticket_5seconds:
	        					data.ShowTimeout = 0;
	        					break;
	        				case R.id.vfd_showticket_10seconds:
	        					data.ShowTimeout = 1;
	        					break;
	        				case R.id.vfd_showticket_15seconds:
	        					data.ShowTimeout = 2;
	        					break;
	        			}
	        			break;
	        		case R.id.vfd_showticket_full:
	        			data.ShowTicket = 2;
	        			
	        			// coger el tiempo
	        			RadioGroup rg1 = (RadioGroup) findViewById(R.id.vfd_radiogroup_timeout);
	        			
	        			switch(rg1.getCheckedRadioButtonId())
	        			{
	        				case R.id.vfd_showticket_5seconds:
	        					data.ShowTimeout = 0;
	        					break;
	        				case R.id.vfd_showticket_10seconds:
	        					data.ShowTimeout = 1;
	        					break;
	        				case R.id.vfd_showticket_15seconds:
	        					data.ShowTimeout = 2;
	        					break;
	        			}
	        			break;
	        	}
	
			break;
		}
		
		return data;
	}

	/**
	 * Serialises the whole parameter object with Gson and stores it under "extendeddata" in the
	 * private "welcomevfd" preferences, replacing any earlier value. commit writes synchronously,
	 * so the reloadFromDB that follows runs after the write.
	 */
	private void SunmiT1_SaveData(vfdDevice.ExtendedParams data)
	{
		Gson gson; 
	    GsonBuilder gsonb = new GsonBuilder();
	    gson = gsonb.create();
	     
	    String FINAL_VALUE = gson.toJson(data, vfdDevice.ExtendedParams.class);
	    
        SharedPreferences SP = context.getSharedPreferences("welcomevfd", MODE_PRIVATE);
        SharedPreferences.Editor ED = SP.edit();
        ED.putString("extendeddata", FINAL_VALUE);
        ED.commit();
        
        SunmiT1_DEVICE.reloadFromDB();
	}

	/**
	 * Wraps to the first mode: with 6 allowed modes, going next from index 5 gives 0.
	 */
	private void SunmiT1_SelectNextMode()
	{
		T1_MODEACTUAL++;
		if (T1_MODEACTUAL >= SunmiT1_DEVICE.GetAllowedModes().length)
			T1_MODEACTUAL = 0;
		SunmiT1_SelectMode(T1_MODEACTUAL);
	}

	/**
	 * Wraps to the last mode: with 6 allowed modes, going back from index 0 gives 5.
	 */
	private void SunmiT1_SelectPreviousMode()
	{
		T1_MODEACTUAL--;
		if (T1_MODEACTUAL < 0)
			T1_MODEACTUAL = SunmiT1_DEVICE.GetAllowedModes().length - 1;
		SunmiT1_SelectMode(T1_MODEACTUAL);
	}
	
	/**
	 * Shows the mode at the given index and rebuilds its parameter panel. The panel is filled from
	 * getExtendedParams, not from the panel it replaces, so paths chosen in the previous panel are
	 * not carried over to the new mode.
	 */
	private void SunmiT1_SelectMode(int mode) {
		T1_MODEACTUAL = mode;
		// The counter is 1-based: index 2 of 6 shows "3 / 6".
		tv_Current_Counter.setText(((T1_MODEACTUAL + 1) + " / " + SunmiT1_DEVICE.GetAllowedModes().length));
		tv_Current_Caption.setText(cCommon.getLanguageString(SunmiT1_DEVICE.GetCaptionForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])));
		tv_Current_Text.setText(cCommon.getLanguageString(SunmiT1_DEVICE.GetTextForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])));
		// The drawable is looked up by name at run time; getIdentifier returns 0 when no drawable
		// has that name.
		iv_Current_Mode.setImageResource(context.getResources().getIdentifier(SunmiT1_DEVICE.GetImageForMode(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL]), "drawable", cMain.context.getPackageName()));
		vfdDevice.ExtendedParams data = SunmiT1_DEVICE.getExtendedParams();
		
		// Si es t1 7inch no se muestran los títulos
		if (mVfdModel == VfdModel.SunmiT1_7inches)
		{
			// The 7-inch model shows no title, and the field is also cleared so it shows nothing
			// left over from a 14-inch pass.
			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.GONE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.GONE);
			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText("");
		}
		else
		{
			findViewById(R.id.vfd_caption_header_ticket).setVisibility(View.VISIBLE);
			findViewById(R.id.vfd_edit_header_ticket).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.vfd_edit_header_ticket)).setText(data.Title);
		}
		
		LinearLayout layout_frame = (LinearLayout) findViewById(R.id.vfd_parameters_layer);
		// Without a parameter frame the panel is skipped, and only the mode caption, text and
		// image change.
		if (layout_frame != null)
		{
			// Eliminar el elemento
			layout_frame.removeAllViews();
			
			// Montar el elemento correspondiente
			switch(SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL])
			{
				case singleimagefullscreen:
				case videofullscreen:
				case slidefullscreen:
					LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Added to the frame before the findViewById calls below, which search the
					// activity's content view and find these controls only once the panel is
					// attached; the old panel was removed first, so each id occurs once.
					View cabecera = inflater.inflate(R.layout.vfdsunmit1_mode1, null, false);
					layout_frame.addView(cabecera);

					// Cargar elementos extra
					final TextView ET1 = (TextView) findViewById(R.id.vfd_filename);
					final TextView ET2 = (TextView) findViewById(R.id.vfd_filename_alternate);

					// config OnClick
					Button btBrowse = (Button) findViewById(R.id.vfd_button_browse_image_file);
					// An empty field opens the selector at its default place, otherwise at the
					// current path. Slide mode picks a directory and stores only the path; the
					// other modes pick a file and store path and file name joined with no
					// separator added. Only result -1, Android's RESULT_OK value, updates the
					// field.
					btBrowse.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
						if (!pBasics.isNotNullAndEmpty(ET1.getText().toString()))
						{
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET1.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET1.setText(path);
									}
								});
							}
						}
						else
						{
							// el path esta informado
							// se realiza la llamada partiendo del path actual
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET1.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET1.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET1.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET1.setText(path);
									}
								});
							}
						}
					}});

					// Cambiar el caption si procede
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.videofullscreen)
						((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.VIDEO_A_MOSTRAR);
					// Single-image mode keeps the captions from the inflated layout; only video
					// and slide replace them.
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
						((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.SLIDESHOW_A_MOSTRAR);

					// Cambiar el caption si procede
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.videofullscreen)
						((TextView) findViewById(R.id.vfd_caption_filename_alternate)).setText(R.string.VIDEO_A_MOSTRAR_ALTERNATE);
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
						((TextView) findViewById(R.id.vfd_caption_filename_alternate)).setText(R.string.SLIDESHOW_A_MOSTRAR_ALTERNATE);

					// config OnClick
					Button btBrowseAlternate = (Button) findViewById(R.id.vfd_button_browse_image_file_alternate);
					// Same selection rules as the main browse button, but the result goes into the
					// alternate field.
					btBrowseAlternate.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
						if (!pBasics.isNotNullAndEmpty(ET2.getText().toString()))
						{
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET2.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET2.setText(path);
									}
								});
							}
						}
						else
						{
							// el path esta informado
							// se realiza la llamada partiendo del path actual
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET2.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET2.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.slidefullscreen)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET2.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET2.setText(path);
									}
								});
							}
						}
					}});
					
					// Coger el visualizar ticket
					switch(data.ShowTicket)
					{
						// Restores the stored ticket option: 0 disables the timeout radios and
						// hides the alternate file row, 1 enables both, and 2 enables the timeouts
						// but hides the alternate row.
						case 0:
							((RadioButton) findViewById(R.id.vfd_showticket_no)).setChecked(true);
							// todos los timeout deshabilitados y
							for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
								((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(false);

							// alternate image deshabilitado
							findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
							break;
						case 1:
							((RadioButton) findViewById(R.id.vfd_showticket_half)).setChecked(true);
							// todos los timeout habilitados y
							for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
								((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(true);
							
							// alternate image habilitado
							findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
							break;
						case 2:
							((RadioButton) findViewById(R.id.vfd_showticket_full)).setChecked(true);
							// todos los timeout habilitados y
							for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
								((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(true);

							// alternate image deshabilitado
							findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
							break;
					}
					
					// Coger el SHOW timeout
					switch(data.ShowTimeout)
					{
						// The stored timeout 0, 1 or 2 checks 5, 10 or 15 seconds; any other value
						// leaves the layout's default.
						case 0:
							((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);
							break;
						case 1:
							((RadioButton) findViewById(R.id.vfd_showticket_10seconds)).setChecked(true);
							break;
						case 2:
							((RadioButton) findViewById(R.id.vfd_showticket_15seconds)).setChecked(true);
							break;
					}
					
			        // configurar con el listener
			        ((RadioGroup) findViewById(R.id.vfd_radiogroup_showticket)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			        // Registered after the stored state is applied above, so those setChecked
			        // calls from code do not trigger it. Each user change resets the timeout to 5
			        // seconds and applies the same enable and visibility rules as the restore.
			        @Override
			        public void onCheckedChanged(RadioGroup radioGroup, int i) {
					
			        	switch(i)
			        	{
			        		case R.id.vfd_showticket_no:
			        			((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);
			        			// todos los timeout deshabilitados y
			        			for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
			        				((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(false);
			        			
			        			// alternate image deshabilitado
			        			findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
			        			break;
			        		case R.id.vfd_showticket_half:
			        			((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);
			        			// todos los timeout habilitados y
			        			for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
			        				((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(true);

			        			// alternate image habilitado
			        			findViewById(R.id.vfd_alterante_file).setVisibility(View.VISIBLE);
			        			break;
			        		case R.id.vfd_showticket_full:
			        			((RadioButton) findViewById(R.id.vfd_showticket_5seconds)).setChecked(true);
			        			// todos los timeout habilitados y
			        			for (int ii=0; ii<((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildCount();ii++)
			        				((RadioGroup) findViewById(R.id.vfd_radiogroup_timeout)).getChildAt(ii).setEnabled(true);

			        			// alternate image deshabilitado
			        			findViewById(R.id.vfd_alterante_file).setVisibility(View.GONE);
			        			break;
			        	}
			        }});
					
					((TextView) findViewById(R.id.vfd_filename)).setText(data.Imagepath);
					((TextView) findViewById(R.id.vfd_filename_alternate)).setText(data.AlternateImagePath);
					
					break;
				case bothimageandcustomtext:
				case bothimageandtext:
				case bothvideoandcustomtext:
				case bothslideandcustomtext:
					// Split-screen modes get only the main file field, with the same browse rules,
					// except that bothslideandcustomtext picks a directory.
					inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              	cabecera = inflater.inflate(R.layout.vfdsunmit1_mode3, null, false);
	              	layout_frame.addView(cabecera);

					// Cargar elementos extra
	              	final TextView ET = (TextView) findViewById(R.id.vfd_filename);

					// config OnClick
					btBrowse = (Button) findViewById(R.id.vfd_button_browse_image_file);
					btBrowse.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
						
						if (!pBasics.isNotNullAndEmpty(ET.getText().toString()))
						{
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.bothslideandcustomtext)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothslideandcustomtext)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET.setText(path);
									}
								});
							}
						}
						else
						{
							// el path esta informado
							// se realiza la llamada partiendo del path actual
							if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] != vfdDevice.MonitorMode.bothslideandcustomtext)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectFileToRead, ET.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET.setText(path + file);
									}
								});
							}
							else if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothslideandcustomtext)
							{
								LaunchFileSelectorDirectory("id", pEnum.sioFileSelectorKind.SelectDirectory, ET.getText().toString(), new FileSelectorListener()
								{
									@Override
									public void FileSelected(int result, String path, String file, String infoextra)
									{	
										if (result == -1)
											ET.setText(path);
									}
								});
							}
						}
					}});

					// Cambiar el caption si procede
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothvideoandcustomtext)
						((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.VIDEO_A_MOSTRAR);

					// Cambiar el caption si procede
					if (SunmiT1_DEVICE.GetAllowedModes()[T1_MODEACTUAL] == vfdDevice.MonitorMode.bothslideandcustomtext)
						((TextView) findViewById(R.id.vfd_caption_filename)).setText(R.string.SLIDESHOW_A_MOSTRAR);

					((TextView) findViewById(R.id.vfd_filename)).setText(data.Imagepath);

					break;
				case simpletextfullscreen:
				case customtextfullscreen:
					// Text modes need no file, so their panel gets no browse handlers and no
					// stored values.
					inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cabecera = inflater.inflate(R.layout.vfdsunmit1_mode2, null, false);
					layout_frame.addView(cabecera);
					break;
			}
		}
	}


	/**
	 * Writes a system log entry tagged VFDDEVICE, which traces the steps of the save path.
	 */
	private void SaveLogInformation(String data)
	{
		pLogger.AddSimpleEntry(pLogger.EntryKind.System, "VFDDEVICE", data);
	}

	//
	// END Sunmi T1
	//

	

}
