/*
 * Hosts one of two cash-register subpages, chosen by the LAUNCH extra, inside a shared header,
 * main area and footer. onCreate loads the layout, builds the footer, reads the CAJA and CODIGO
 * extras and the current user from cMain, then CreateOption builds either a cCaja or a
 * cCajaMovimientos helper in mainLayout and hands it those values. Only the helper for AssistPage
 * is kept. DestroyOption asks it whether it can close before the back key or the close button
 * finishes the activity, and ExecuteSequenceRefresh redraws it after a configuration change.
 * Results from child activities with request codes 31 and 33 go to the cCaja helper.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cCaja;
import com.zenvatix.siodroid.helpers.cCajaMovimientos;

public class pCaja extends cSiodroidActivity {

	/**
	 * Set to this activity in onCreate and used as the Context when the footer views and header
	 * are built.
	 */
	protected Context context;
	protected LinearLayout mainLayout, footerLayout;

	private String codigo_Usuario;
	private String nombre_Usuario;
	private byte[] foto_Usuario;
	private boolean training_Usuario;
	/**
	 * Copied from the CAJA extra and passed on only to the Movimientos helper; null when the extra
	 * is absent.
	 */
	public String CajaParte;
	/**
	 * Copied from the CODIGO extra, 0 when absent, and passed on only to the Movimientos helper.
	 */
	public int CodigoParte;

	/**
	 * Helper for the Caja page; non-null only between CreateOption and a successful DestroyOption
	 * for that page, and every use checks it for null first.
	 */
	private cCaja cCAJ;

	private cCajaMovimientos cCMO;

	public String getCodigo_Usuario() {
		return codigo_Usuario;
	}

	public void setCodigo_Usuario(String value) {
		codigo_Usuario = value;
	}

	public String getNombre_Usuario() {
		return nombre_Usuario;
	}

	public void setNombre_Usuario(String value) {
		nombre_Usuario = value;
	}

	public boolean getTraining_Usuario() {
		return training_Usuario;
	}

	public void setTraining_Usuario(boolean value) {
		training_Usuario = value;
	}

	public byte[] getFoto_Usuario() {
		return foto_Usuario;
	}

	public void setFoto_Usuario(byte[] value) {
		foto_Usuario = value;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		TAG="pCaja";
		Log.d(TAG, "Activity State: onCreate()");

		// Establish activity context
		super.onCreate(savedInstanceState);
		context = this;

		// Set title
		SetTitle(R.string.Partes_de_Caja);

		// Set view
		setContentView(R.layout.assist);
		// SetScreenView must run before CreateFooter because it assigns footerLayout, which
		// CreateFooter adds to. AssistPage is still None at this point, so its refresh step is
		// skipped.
		SetScreenView();
		CreateFooter();

		// Asociation of extended action bar to current activity.
		SetActionBar();

		// Get Parameters
		AssistPage = cCommon.CajaPagesEnum.getByIndex(getIntent().getIntExtra(
				"LAUNCH", 0));
		// Both values are read before CreateOption so the Movimientos helper receives them.
		CajaParte = getIntent().getStringExtra("CAJA");
		CodigoParte = getIntent().getIntExtra("CODIGO", 0);

		// Get user params
		setCodigo_Usuario(cMain.USUARIO);
		// User details are copied from cMain's static fields before CreateOption, which hands them
		// to whichever helper it builds.
		setNombre_Usuario(cMain.USUARIO_NOMBRE);
		setFoto_Usuario(cMain.USUARIO_FOTO);
		setTraining_Usuario(cMain.TRAINING);

		// Create subpage
		CreateOption(AssistPage);

	}

	@Override
	protected void MenuCreated() {

	}

	/**
	 * Request 31 with result code 1 passes the returned CAJA and CODIGO extras to
	 * cCAJ.ParteClosed; other result codes are ignored. Request 33 notifies cCAJ.OPC whatever the
	 * result. Both do nothing unless the Caja page is open, since cCAJ is null otherwise.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 31:
			if (resultCode == 1) {
				if ((cCAJ != null) && (data != null)) {
					String CC = data.getStringExtra("CAJA");
					int COD = data.getIntExtra("CODIGO", 0);
					cCAJ.ParteClosed(CC, COD);
				}
			}
			break;
		case 33:
			if (cCAJ != null) {
				cCAJ.OPC.onPositionChange(null);
			}
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the header, layout references and background, and, since AssistPage is set by
		// now, refreshes the open helper.
		SetScreenView();
	};

	private void SetScreenView() {
		WindowManager wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
		Display d = wm.getDefaultDisplay();
		int orientation = cMain.context.getResources().getConfiguration().orientation;
		RelativeLayout lv = (RelativeLayout) findViewById(R.layout.assist);
		lv.setBackgroundColor(cInterface.getColorElement(
				cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));
		LinearLayout mCabecera = (LinearLayout) findViewById(R.id.assist_cabecera);
		MountCabecera(context, mCabecera);
		mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
		footerLayout = (LinearLayout) findViewById(R.id.assist_footer);
		// None means no page has been chosen yet, as during onCreate, when no helper exists.
		if (AssistPage != cCommon.CajaPagesEnum.None)
			ExecuteSequenceRefresh(AssistPage);
	}

	/**
	 * Builds the help and close controls in the footer. On screens reported as over 8 inches they
	 * are text Buttons with the icon above the label; otherwise they are icon-only ImageButtons.
	 * Ids 100 and 101 tell them apart inside the RelativeLayout, and the close control is pinned
	 * to the right edge.
	 */
	public void CreateFooter() {
		RelativeLayout layout = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams LP0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(LP0);
		if (pBasics.isPlus8Inch())
			layout.setPadding(8, 4, 8, 4);
		else
			layout.setPadding(8, 0, 8, 0);

		// footerLayout must already be set by SetScreenView; it is null before that.
		footerLayout.addView(layout);
		if (pBasics.isPlus8Inch()) {
			btAyuda = new Button(this.context);

			((Button) btAyuda).setOnClickListener(ClickAyuda);
			((Button) btAyuda).setBackgroundColor(Color.TRANSPARENT);
			((Button) btAyuda).setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.help, 0, 0);
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((Button) btAyuda).setId(100);
			if (pBasics.isPlus8Inch()) {
				((Button) btAyuda).setTextColor(Color.WHITE);
				((Button) btAyuda).setText(cCommon
						.getLanguageString(R.string.Ayuda));
				((Button) btAyuda).setTextSize(12.0f);
			}
			((Button) btAyuda).setLayoutParams(LP1);

			layout.addView((Button) btAyuda);

			btCerrar = new Button(this.context);

			((Button) btCerrar).setOnClickListener(ClickCerrar);
			((Button) btCerrar).setBackgroundColor(Color.TRANSPARENT);
			((Button) btCerrar).setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.back, 0, 0);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((Button) btCerrar).setId(101);
			if (pBasics.isPlus8Inch()) {
				((Button) btCerrar).setTextColor(Color.WHITE);
				((Button) btCerrar).setText(cCommon
						.getLanguageString(R.string.Menu));
				((Button) btCerrar).setTextSize(12.0f);
			}
			((Button) btCerrar).setLayoutParams(LP2);

			layout.addView((Button) btCerrar);
		} else {
			btAyuda = new ImageButton(this.context);

			((ImageButton) btAyuda).setOnClickListener(ClickAyuda);
			RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			((ImageButton) btAyuda).setId(100);
			((ImageButton) btAyuda).setImageResource(R.drawable.help);
			((ImageButton) btAyuda).setLayoutParams(LP1);
			((ImageButton) btAyuda).setBackgroundColor(Color.TRANSPARENT);
			layout.addView((ImageButton) btAyuda);

			btCerrar = new ImageButton(this.context);

			((ImageButton) btCerrar).setOnClickListener(ClickCerrar);
			RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ImageButton) btCerrar).setId(101);
			((ImageButton) btCerrar).setImageResource(R.drawable.back);
			((ImageButton) btCerrar).setLayoutParams(LP2);
			((ImageButton) btCerrar).setBackgroundColor(Color.TRANSPARENT);
			layout.addView((ImageButton) btCerrar);
		}

	}

	/**
	 * Typed as Object so they can hold either a Button or an ImageButton, depending on the branch
	 * CreateFooter takes; callers must cast.
	 */
	public Object btAyuda, btCerrar;

	/**
	 * Closes only if the helper for the current page agrees; otherwise the activity stays open. A
	 * successful close returns RESULT_CANCELED with the launching intent.
	 */
	public View.OnClickListener ClickCerrar = new View.OnClickListener() {
		public void onClick(View view) {
			boolean RV = DestroyOption(AssistPage);
			if (RV) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	};

	public View.OnClickListener ClickAyuda = new View.OnClickListener() {
		public void onClick(View view) {
			ShowHelp();
		}
	};

	/**
	 * Stays None until onCreate reads the LAUNCH extra, with 0 passed as its default.
	 */
	private cCommon.CajaPagesEnum AssistPage = cCommon.CajaPagesEnum.None;

	/**
	 * The back key follows the same close path as the close button and returns whether the helper
	 * allowed it; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean RV = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RV = DestroyOption(AssistPage);
			if (RV) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		} else
			RV = super.onKeyDown(keyCode, event);
		return RV;
	}

	/**
	 * Builds the helper for the given page inside mainLayout, copying the action area and user
	 * details before CreateLayout. Only the Movimientos helper also gets CajaParte and
	 * CodigoParte. Pages other than Caja and Movimientos build nothing.
	 */
	public void CreateOption(cCommon.CajaPagesEnum page) {
		switch (page) {
		case Caja:
			cCAJ = new cCaja(mainLayout, this, this);
			cCAJ.layoutActionsPDA = this.layoutActionsPDA;
			cCAJ.setCodigo_Usuario(getCodigo_Usuario());
			cCAJ.setNombre_Usuario(getNombre_Usuario());
			cCAJ.setTraining_Usuario(getTraining_Usuario());
			cCAJ.setFoto_Usuario(getFoto_Usuario());
			cCAJ.CreateLayout("main");
			break;
		case Movimientos:
			cCMO = new cCajaMovimientos(mainLayout, this, this);
			cCMO.layoutActionsPDA = this.layoutActionsPDA;
			cCMO.setCodigo_Usuario(getCodigo_Usuario());
			cCMO.setNombre_Usuario(getNombre_Usuario());
			cCMO.setTraining_Usuario(getTraining_Usuario());
			cCMO.setFoto_Usuario(getFoto_Usuario());
			cCMO.CodigoParte=CodigoParte;
			cCMO.CajaParte=CajaParte;
			cCMO.CreateLayout("main");
			break;
		}
	}

	/**
	 * Returns true when there is nothing to close or the helper closed, and false only when the
	 * helper's CanClose refuses. The field is cleared after Close, so a later call finds nothing
	 * to close.
	 */
	public boolean DestroyOption(cCommon.CajaPagesEnum page) {
		boolean RV = true;
		switch (page) {
		case Caja:
			if (cCAJ != null) {
				if (cCAJ.CanClose()) {
					cCAJ.Close();
					cCAJ = null;
				} else
					RV = false;
			}
			break;
		case Movimientos:
			if (cCMO != null) {
				if (cCMO.CanClose()) {
					cCMO.Close();
					cCMO = null;
				} else
					RV = false;
			}
			break;
		}
		return RV;
	}

	/**
	 * Redraws the current helper if one exists; SetScreenView calls it after configuration
	 * changes.
	 */
	public void ExecuteSequenceRefresh(cCommon.CajaPagesEnum page) {
		switch (page) {
		case Caja:
			if (cCAJ != null)
				cCAJ.RefreshView();
			break;
		case Movimientos:
			if (cCMO != null)
				cCMO.RefreshView();
			break;
		}
	}

}
