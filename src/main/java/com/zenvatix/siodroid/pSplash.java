/*
 * Runs the start-up sequence behind a splash screen. The first onResume calls ExecuteSecuence. If
 * the app is not yet configured, a device with an unknown identifier goes through
 * StartConfigForResult, and onActivityResult with request 1 then resumes the sequence; any other
 * device is marked CONFIGURED at once. ExecuteSecuenceExtended checks the battery requirement and
 * then starts the cConfigurar task, whose cSecuence.Initialize steps are appended to the status
 * text. On success, the setup assistant runs (request 2) if it has not finished; otherwise
 * ExecuteMain shows a welcome on the VFD and finishes with RESULT_FIRST_USER. Failure and abort
 * finish with RESULT_CANCELED.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public final class pSplash extends cSiodroidActivity {

	private TextView mVersion;
	private ImageView mLogotipo;
	private Button mEntrar;
	private ImageButton mImagen;
	private TextView mStatus;
	/**
	 * Keeps the accumulated step log, so SetScreenView can show it again when the layout is
	 * rebuilt.
	 */
	private String TEXTO = "";

	protected cConfigurar CSIN;
	inoutBusy IOB;

	private Boolean fTime = true;

	private StateHolder mStateHolder;
	/**
	 * Ensures ExecuteSecuence starts only once per activity instance, even though onResume runs
	 * again after every child activity returns.
	 */
	boolean mIsLaunched = false;

	public void onCreate(Bundle savedInstanceState) {

		TAG = "Splash";
		Log.d(TAG, "Splash State: onCreate()");

		super.onCreate(savedInstanceState);

		SetTitle(R.string.bienvenido_a_siodroid);

		sHelpCaption = "AYUDA_INDICE";
		sHelpBody = cHelpWrapper
				.getHelpSection(cHelpWrapper.HelpIndex.Splash);

		SetScreenView();

		// The enter button stays hidden while the start-up sequence runs.
		mEntrar.setVisibility(View.INVISIBLE);
		mStatus.setText("");

		SetActionBar();

		cCommon.UpdateContext(this);

		// force reconfiguration
		cSecuence.isInitialized = false;

		// Records the physical screen size; the isPlus8Inch checks in this file and in the
		// preferences screen depend on it.
		pBasics.setScreenInches(this);
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The shared context is pointed at this activity before super.onResume.
		cCommon.UpdateContext(this);
		super.onResume();

		Log.d("OnBootReceiver", "onResume()");

		if (!mIsLaunched) {
			mIsLaunched = true;
			Log.d("OnBootReceiver", "onResume(DENTRO)");
			ExecuteSecuence();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only requestCode is examined; resultCode and intent are ignored.
		switch (requestCode) {
		case (1): {
			if (requestCode == 1) {
				Log.d("OnBootReceiver", "onActivityResult()");

				// mark as configured
				SharedPreferences SP = getSharedPreferences("languagedef",
						MODE_PRIVATE);
				SharedPreferences.Editor EDITOR = SP.edit();
				EDITOR.putBoolean(
						"CONFIGURED",
						true);
				// commit writes synchronously, so the flag is stored before the sequence
				// continues.
				EDITOR.commit();

				ExecuteSecuenceExtended();
			}
			break;
		}
		// Request 2 is the setup assistant. If CLNT/ASISTENTEFINALIZADO is still not "S", start-up
		// is cancelled; otherwise the whole app restarts through cMain.RestartApp.
		case 2: {
			if (!pBasics.isEquals(
					gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			} else
				((cMain) getApplicationContext()).RestartApp(this);
			break;
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "Splash State: onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	private void SetScreenView() {
		setContentView(R.layout.splash);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		final int orientation = cMain.context.getResources()
				.getConfiguration().orientation;

		RelativeLayout lv = (RelativeLayout) findViewById(R.id.splash);

		lv.setBackgroundColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "splashbackgroundcolor", ""));

		if (cMain.currentPragma.ISLAUNCHER)
			pBasics.hideLowerBar(this, lv);

		mVersion = (TextView) findViewById(R.id.splash_version);

		mVersion.setLayoutParams(cInterface.adjustSplashLiteralTopMargin(
				cMain.currentPragma.PRAGMAKIND,
				(RelativeLayout.LayoutParams) mVersion.getLayoutParams()));

		mVersion.setTypeface(psCommon.tf_Normal);
		mVersion.setTextColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "splashtextcolor", ""));

		mStatus = (TextView) findViewById(R.id.splash_avance);
		mStatus.setTypeface(psCommon.tf_Bold);

		// Below 8 inches, the status text is fixed at 18sp.
		if (!pBasics.isPlus8Inch())
			mStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// Restores any step text logged so far.
		mStatus.setText(TEXTO);
		mStatus.setTextColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "splashtextcolor", ""));

		mLogotipo = (ImageView) findViewById(R.id.splash_logotipo);
		mLogotipo.setImageDrawable(cInterface.getDrawableElement(
				cMain.currentPragma.PRAGMAKIND, "logosiodroidmenu", ""));

		mEntrar = (Button) findViewById(R.id.splash_entrar);
		mEntrar.setTypeface(psCommon.tf_Bold);

		cMain applicationContext = (cMain) getApplicationContext();

		final String IDIOMA = getResources().getConfiguration().locale
				.getLanguage();

		String prova = "";

		if (cCommon.isVersionBeforeBuild(IDIOMA))
			prova = cCommon.getLanguageString(R.string.Version) + " "
					+ cCommon.GetVersion();
		else
			prova = cCommon.GetVersion() + " "
					+ cCommon.getLanguageString(R.string.Version);

		mVersion.setText(prova);

		mEntrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ExecuteMain();
			}
		});
	}

	/**
	 * Continues to ExecuteMainFinal in one of three ways: from the VFD's welcome-completed
	 * callback, directly when the welcome command throws, or directly when no VFD device is
	 * loaded.
	 */
	protected void ExecuteMain() {

		// show welcome message in the VFD
		gsDeviceVFD DeviceVFD = dDevices.LoadDeviceVFD();
		if (DeviceVFD != null) {
			String ANADIR = "";
			try {
				DeviceVFD.Command_ShowWelcome(ANADIR, pBasics.debrandString("SIODROID", cMain.currentPragma,
						cCommon.GetRegion()), cCommon.GetVersion(), pSplash.this,
						new gsDeviceVFD.IWelcomeCompletedCallback() {

							@Override
							public void completed() {
								ExecuteMainFinal();
							}
						});
			} catch (Exception ignored) {
				ExecuteMainFinal();
			}
		} else {
			ExecuteMainFinal();
		}
	}

	protected void ExecuteMainFinal() {
		// RESULT_FIRST_USER marks the normal exit, distinct from the RESULT_CANCELED used by the
		// failure paths.
		setResult(RESULT_FIRST_USER, getIntent());
		finish();
	}

	/**
	 * Builds an enabled Custom toolbar action wired to OALIST, with the ticket line stored in
	 * InfoExtra.
	 */
	public gsAction CreateAction(String codigo, String caption,
			Drawable image, sdTicketLinea elemento) {

		gsAction gsA = new gsAction();

		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);

		gsA.setBitmapResource(image);

		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);

		gsA.InfoExtra = elemento;

		return gsA;
	}

	public gsAction CreateAction(String codigo, String caption,
			Drawable image, sdTicketLinea elemento, boolean enabled) {

		gsAction gsA = new gsAction();

		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);

		gsA.setBitmapResource(image);

		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);
		// Applied after the earlier setIsEnabled(true), so the enabled argument decides the final
		// state.
		gsA.setIsEnabled(enabled);

		gsA.InfoExtra = elemento;

		return gsA;
	}

	/**
	 * Returns true at once when the assistant has not finished, before the license callback runs;
	 * the caller then skips ExecuteMain. In either callback branch the user becomes "ADMIN" and
	 * pAssist starts with request 2; a successful serial license first shows an information
	 * message.
	 */
	protected boolean ExecuteAsistente() {

		boolean redirect = false;

		if (!pBasics.isEquals(
				gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
			redirect = true;

			cLicenseManager
					.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {

						@Override
						public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
							if (result == cLicenseManager.LicenseAdquiredResult.Successful) {
								pMessage.ShowMessage(
										pSplash.this,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.SIODROID_SERIAL_LICENSED),
										pEnum.MensajeKind.Information,
										new pMessage.OnMessageCallback() {

											@Override
											public void MessageCallback() {
												cMain.USUARIO = "ADMIN";

												Intent asistente = new Intent(
														pSplash.this,
														pAssist.class);
												startActivityForResult(
														asistente, 2);
											}
										});
							} else {
								cMain.USUARIO = "ADMIN";

								Intent asistente = new Intent(pSplash.this,
										pAssist.class);
								startActivityForResult(asistente, 2);
							}
						}
					});

		}

		return redirect;
	}

	private void ExecuteSecuence() {
		ExecuteSecuencePASS01();
	}

	private void ExecuteSecuencePASS01() {
		if (!cCommon.IsConfigured()) {
			Log.d("OnBootReceiver", "ExecuteSecuence()");
			// Devices with an unknown identifier need interactive configuration; any other device
			// is marked configured automatically.
			if (pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown) {
				StartConfigForResult();
			} else {
				SharedPreferences SP = getSharedPreferences(
						"languagedef", MODE_PRIVATE);
				SharedPreferences.Editor EDITOR = SP.edit();
				EDITOR.putBoolean(
						"CONFIGURED",
						true);
				EDITOR.commit();
				ExecuteSecuenceExtended();
			}
		} else {
			ExecuteSecuenceExtended();
		}
	}

	private void ExecuteSecuenceExtended() {
		// On builds limited to battery-powered devices, a device without a battery gets an error
		// message, and the process is killed when the message is dismissed.
		if (cMain.currentPragma.ONLYINBATTERYPOWERED
				&& !FillBatteryInfo().BatteryIsPresent) {
			pMessage.ShowMessage(this,
					cCommon.getLanguageString(R.string.Informacion_al_usuario),
					cCommon.getLanguageString(R.string.equiponovalido),
					pEnum.MensajeKind.Error, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});
		} else {
			// configuracion
			CSIN = new cConfigurar();

			// From Honeycomb on, plain execute() runs AsyncTasks one after another on a serial
			// executor, so the thread-pool executor is requested explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				CSIN.executeOnExecutor(CSIN.THREAD_POOL_EXECUTOR,
						new Context[] { this });
			else
				CSIN.execute(new Context[] { this });
		}
	}

	protected void ExitApplication() {
		finish();
	}

	/**
	 * Shows the server version string in the version label; the request runs on the calling
	 * thread.
	 */
	protected void Ping() {
		syAdmin.RequestCallback RQC = new syAdmin.RequestCallback() {

			public void onResponseReceived(String response) {
				mVersion.setText(response);
			}

			public void onError(Throwable exception) {
				mVersion.setText("error");
			}
		};

		mVersion.setText(syAdmin.getJsonServerVersion());
	}

	private static class StateHolder {
		boolean mIsShowingDialog;
		boolean mIsLaunched = false;

		public StateHolder() {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so the splash cannot be dismissed during start-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs cSecuence.Initialize off the UI thread. The result 0 means success, 1 means error, and
	 * any other value means the sequence was aborted.
	 */
	public class cConfigurar extends AsyncTask<Context, String, Integer> {

		public cConfigurar() {
		}

		/**
		 * Each step name from cSecuence goes through publishProgress, so onProgressUpdate can
		 * display it on the UI thread.
		 */
		private Integer RunThread() {
			cSecuence.RequestCallback RC = new cSecuence.RequestCallback() {

				@Override
				public void onStep(String step) {
					publishProgress(step);
				}
			};

			return cSecuence.Initialize(RC, getResources());
		}

		@Override
		protected Integer doInBackground(Context... params) {
			return RunThread();
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			Log.d("cSincronizar", "onProgressUpdate(): " + values[0]);

			String step = values[0];

			// Appends a newline and the step; for example, "A" followed by step "B" becomes
			// "A\nB".
			mStatus.setText(mStatus.getText().toString() + "\n" + step);

			TEXTO = (String) mStatus.getText();
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background work. If SD card storage is selected but
			// no external path exists, beta builds ask whether to stop using the SD card and, on
			// yes, turn it off in the stored preferences, in cPreferences and in gsGenericCommon.
			// Other builds only show a modal notice.
			if (gsGenericCommon.gsGenericCommonValues.onSDCARD && pExternalStorage.getExternalStoragePath() == null) {
				if (cMain.currentPragma.ISBETA) {
					if (pQuestion
							.Run(cCommon
									.getLanguageString(R.string.Informacion_al_usuario),
									cCommon.getLanguageString(R.string.nosdcardquestion),
									pSplash.this)) {
						// reset SDCARD usage
						SharedPreferences SP = PreferenceManager
								.getDefaultSharedPreferences(cMain.context);
						SharedPreferences.Editor EDITOR = SP.edit();
						EDITOR.putBoolean("ed_sdcard", false);
						EDITOR.commit();

						// set our internal variable
						cPreferences.SDCARD = false;
						cPreferences.setLastBootSDCARD(false);
						gsGenericCommon.gsGenericCommonValues.onSDCARD = false;
					}
				} else
					pMessage.ShowMessageModal(pSplash.this,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.nosdcard));
			}

			// The busy indicator is destroyed when the configuration sequence finishes.
			IOB = inoutBusy.show(pSplash.this, true);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The card reader is initialized and the busy indicator removed before the assistant
			// or main flow opens its own screens.
			if (result == 0) // configuration has been finished with success
			{

				switch (cMain.currentPragma.PRAGMAKIND) {
				case vendingjura_market:
					cSecuence.InitializeBlueCardReader();
					inoutBusy.destroy(IOB);
					// proceed to execute main
					if (!ExecuteAsistente()) {
						ExecuteMain();
					}
					break;
				default:
					cSecuence.InitializeBlueCardReader();
					inoutBusy.destroy(IOB);
					// proceed to execute main
					if (!ExecuteAsistente()) {
						ExecuteMain();
					}
					break;
				}

			} else if (result == 1) // configuration has been finished with error
			{
				// The busy indicator is removed first, then a modal failure notice is shown before
				// the activity finishes cancelled.
				inoutBusy.destroy(IOB);
				pMessage.ShowMessageModal(
						pSplash.this,
						cCommon.getLanguageString(R.string.Informacion_al_usuario),
						cCommon.getLanguageString(R.string.falloaliniciarelprograma));

				setResult(RESULT_CANCELED, getIntent());
				finish();
			} else // configuration has been aborted
			{
				// Abort closes the busy indicator and finishes cancelled without showing a
				// message.
				inoutBusy.destroy(IOB);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	}
}
