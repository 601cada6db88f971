/*
 * Builds and localizes the settings screen and applies changes when it is left. onCreate sets the
 * window's fullscreen mode and title, loads R.xml.preferences and then calls SetScreenView and
 * SetActionBar. SetScreenView finds preferences by key, so it must run after the XML is loaded.
 * onPause reloads the stored values through cPreferences. StartTest checks the server address,
 * saves the preferences and shows the server version in a custom toast, or shows an error message
 * if the check fails.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class pPreferences extends PreferenceActivity {

	public void onCreate(Bundle savedInstanceState) {
		if (pBasics.forceFullScreen())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Language code of the current locale, which decides whether the word "Version" comes
		// before or after the version number.
		final String IDIOMA = getResources().getConfiguration().locale
				.getLanguage();

		String prova = "";
		// When isVersionBeforeBuild is true, the label comes first ("Version" + " " + number);
		// otherwise the number comes first.
		if (cCommon.isVersionBeforeBuild(IDIOMA))
			prova = cCommon.getLanguageString(R.string.Version) + " "
					+ cCommon.GetVersion();
		else
			prova = cCommon.GetVersion() + " "
					+ cCommon.getLanguageString(R.string.Version);

		// Only screens that pBasics reports as larger than 8 inches show the version text in the
		// title; smaller ones show just the settings caption.
		if (pBasics.isPlus8Inch())
			setTitle(prova + " - "
					+ cCommon.getLanguageString(R.string.configuracion));
		else
			setTitle(cCommon.getLanguageString(R.string.configuracion));

		// The preference XML is loaded after super.onCreate, and SetScreenView runs after that,
		// because its findPreference lookups need the loaded hierarchy.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		SetScreenView();
		SetActionBar();
	}

	public void onConfigurationChanged(Configuration newConfig) {

		// refers to onCreate(...), such that it will actually apply the corrent
		// layout resource
		super.onConfigurationChanged(newConfig);

		// call this method that check orientation, then get the corrent layout
		// resource id for the current orientation
		SetScreenView();
	}

	@SuppressLint("NewApi")
	private void SetScreenView() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int Version = Build.VERSION.SDK_INT;

		final int orientation = cMain.context.getResources()
				.getConfiguration().orientation;

		// One decimal digit with grouping, using the system locale's separators; for example,
		// 10.12 inches becomes "10.1" or "10,1".
		final DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0",
				new DecimalFormatSymbols(Resources.getSystem()
						.getConfiguration().locale));

		PreferenceScreen screen = getPreferenceScreen();
		Preference pref1 = null;
		Preference pref2 = null;
		Preference pref3 = null;
		Preference pref4 = null;

		// These three lookups are used without a null check, so the keys ed_autostartapp,
		// ed_startdaydream and ed_daydreamtimeout must exist in the XML, or a NullPointerException
		// is thrown.
		pref2 = getPreferenceManager().findPreference("ed_autostartapp");
		pref2.setTitle(cCore.getMasterLanguageString("AUTOSTARTSIODROIDAPP"));
		pref2.setSummary(cCore.getMasterLanguageString("AUTOSTARTSIODROIDAPPEXPL"));

		pref3 = getPreferenceManager().findPreference("ed_startdaydream");
		pref3.setTitle(cCore.getMasterLanguageString("AUTOFIREDAYDREAMAPP"));
		pref3.setSummary(cCore.getMasterLanguageString("AUTOFIREDAYDREAMEXPL"));

		pref4 = getPreferenceManager().findPreference("ed_daydreamtimeout");
		pref4.setTitle(cCore.getMasterLanguageString("DAYDREAMTIMEROUT"));
		pref4.setSummary(cCore.getMasterLanguageString("DAYDREAMTIMEROUTEXPL"));

		// borra la categoria de imágenes
		pref1 = getPreferenceManager().findPreference("cat_images");
		if (pref1 != null)
			screen.removePreference(pref1);

		// On API 14 and up, sw_dimmension is cast to SwitchPreference; below that it is cast to
		// CheckBoxPreference. The XML must declare the matching type. Both branches set the "off"
		// summary to the auto-detected size, for example "<auto label> 7.0 <inches label>".
		if (Version >= 14) {
			((SwitchPreference) getPreferenceScreen().findPreference(
					"sw_dimmension")).setSummaryOff(cCommon
					.getLanguageString(R.string.pulgadasauto)
					+ " "
					+ oneDecimalFormat.format(pBasics.getScreenInches(this))
					+ " "
					+ cCommon.getLanguageString(R.string.pulgadas));

		} else {
			((CheckBoxPreference) getPreferenceScreen().findPreference(
					"sw_dimmension")).setSummaryOff(cCommon
					.getLanguageString(R.string.pulgadasauto)
					+ " "
					+ oneDecimalFormat.format(pBasics.getScreenInches(this))
					+ " "
					+ cCommon.getLanguageString(R.string.pulgadas));

		}

		((EditTextPreference) getPreferenceScreen().findPreference(
				"ed_dimmension"))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					// The returned boolean decides whether the typed value is stored.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						return numberCheck(newValue);
					}

				});

		((EditTextPreference) getPreferenceScreen().findPreference(
				"ed_dimmension")).getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		((EditTextPreference) getPreferenceScreen().findPreference(
				"ed_daydreamtimeout")).getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER);

		// The server category is optional, so it is retitled only when present.
		pref1 = getPreferenceManager().findPreference("cat_server");
		if (pref1 != null) {
			pref1.setTitle(cCommon.getLanguageString(R.string.SIODROIDSERVER));
		}
	}

	public void onContentChanged() {
		if (PreferenceManager.getDefaultSharedPreferences(cMain.context)
				.getBoolean("sw_dimmension", false)) {
		}
		;

		super.onContentChanged();
	}

	private boolean numberCheck(Object newValue) {
		if (!newValue.toString().equals("")
				&& newValue.toString().matches("\\d*")) {
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Reloads cPreferences from storage after the user leaves the screen, so edits made here take
	 * effect in the rest of the app.
	 */
	public void onPause() {
		super.onPause();
		cPreferences.loadPreferences();
		double inches = pBasics.getScreenInches(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this activity.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Result code 1 is set for the caller before the default back handling closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.test_test:
			StartTest();
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
		}

		return result;
	}

	/**
	 * ed_servidor is null if it was never set, and it is passed to testPreferences as is. On
	 * success the preferences are saved before the server version is requested and shown.
	 */
	private void StartTest() {
		String SERVER = PreferenceManager.getDefaultSharedPreferences(
				cMain.context).getString("ed_servidor", null);

		if (cPreferences.testPreferences(SERVER)) {
			// guarda las preferencias
			cPreferences.savePreferences();
			String DD = syAdmin.getJsonServerVersion();
			ShowToast(this,
					cCommon.getLanguageString(R.string.jsonok) + " " + DD);
		} else
			pMessage.ShowMessage(this, cCommon
					.getLanguageString(R.string.Fallo), cCommon
					.getLanguageString(R.string.jsonko));
	}

	public void ShowToast(Context context, String Message) {

		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflate the layout into a view and configure it the way you like
		View layout = inflater.inflate(R.layout.toaster,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.toaster_image);

		Drawable img = cInterface.getDrawableElement(
				cMain.currentPragma.PRAGMAKIND, "icon", "");

		image.setImageDrawable(img);

		TextView text = (TextView) layout.findViewById(R.id.toaster_text);
		text.setText(Message);

		// Create a toast from the view we just inflated
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		// Show the final toast
		toast.show();
	}

	/**
	 * Runs only when cSiodroidActivity reports Honeycomb or later. The "miniheader" drawable is
	 * cast to BitmapDrawable so it can tile horizontally; if the cast or any other step throws,
	 * the exception is ignored and the bar keeps its default look.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	public void SetActionBar() {
		if (cSiodroidActivity.IsHoneycomb()) {
			ActionBar myActionBar = getActionBar();

			if (myActionBar != null) {
				try {
					Drawable BCKGRND = cInterface.getDrawableElement(
							cMain.currentPragma.PRAGMAKIND, "miniheader", "");
					((BitmapDrawable) BCKGRND).setTileModeX(Shader.TileMode.REPEAT);
					myActionBar.setBackgroundDrawable(BCKGRND);
					myActionBar.setDisplayUseLogoEnabled(true);
				} catch (Exception ignored) {
				}
			}
		}
	}
}
