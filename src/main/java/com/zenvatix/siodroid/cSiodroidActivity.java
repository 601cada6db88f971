package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.forms.fHelp;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base of the program's screens: the action bar (title, flavour background, the action strip
 * that small screens use), the help window, the configuration, print, file selector and e-mail
 * screens it opens for its pages, the results those screens hand back, and the menu of its
 * pages' pictures, with the camera and gallery that its picture picker asks for (pPipes).
 */
public class cSiodroidActivity extends AppCompatActivity implements pPipes.OnActivityBack {

	// Request codes of the screens opened from here (the pages use their own below 10000,
	// except 200/201 documents and 9900 backup, which are answered here).
	public static final int REQUEST_CONFIG = 1;
	public static final int REQUEST_DOCUMENT_INSERT = 200;
	public static final int REQUEST_DOCUMENT_EDIT = 201;
	public static final int REQUEST_BACKUP = 9900;
	public static final int REQUEST_BACKUP_MENU = 9901;
	public static final int REQUEST_FILESELECTOR = 10001;
	public static final int REQUEST_SENDEMAIL = 10002;
	public static final int REQUEST_GOOGLEPRINT = 10003;
	public static final int REQUEST_CAMERA = 10004;
	public static final int REQUEST_GALLERY = 10005;

	protected String TAG = "cSiodroidActivity";

	/** Help window texts: resource ids, or language keys / help-section text (sHelp*). */
	public String sHelpCaption = null;
	public String sHelpBody = null;
	protected int helpCaption = 0;
	protected int helpBody = 0;

	/** The options menu, handed to the pages' action bars (gsActionBar.ActivityMenu). */
	public Menu ActivityMenu = null;

	/** Strip in the action bar where the pages put their actions on small screens. */
	public LinearLayout layoutActionsPDA = null;

	private String mTitle = "";

	/** The window shrinks when the soft keyboard opens (pMantenimientosSelector's ALLOWRESIZE). */
	protected boolean ALLOW_RESIZE_ON_KEYBOARD = false;

	// =========================================================================================
	// Nested listeners
	// =========================================================================================

	/** Result of the file explorer: Result is RESULT_OK or RESULT_CANCELED. */
	public interface FileSelectorListener {
		void FileSelected(int Result, String Path, String File, String InfoExtra);
	}

	/** Told when the document screen opened from a list comes back. */
	public interface OnDocumentEndAction {
		void onEndAction();
	}

	/** Told once the e-mail has been handed to the mail program. */
	public interface OnSendEmailSafeHandler {
		void onSafe();
	}

	public interface OnSwipeAction {
		void onSwipeLeft();
		void onSwipeRight();
	}

	/** Told when the backup screen (request 9900) comes back. */
	public interface onBackupReturn {
		void onCompleted();
	}

	/** Backup asked by a page (request 9900) and by the configuration menu (request 9901). */
	public onBackupReturn OnBackupReturn = null;
	public onBackupReturn OnBackupReturnOnMenu = null;
	private OnDocumentEndAction onDocumentInsertEndAction = null;
	private OnDocumentEndAction onDocumentEditEndAction = null;
	private FileSelectorListener fileSelectorListener = null;
	private String fileSelectorInfoExtra = null;
	private OnSendEmailSafeHandler onSendEmailSafeHandler = null;

	public void setOnDocumentInsertEndAction(OnDocumentEndAction listener) { onDocumentInsertEndAction = listener; }
	public void setOnDocumentEditEndAction(OnDocumentEndAction listener) { onDocumentEditEndAction = listener; }

	// =========================================================================================
	// Life cycle
	// =========================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Activity State: base onCreate()");
		cCommon.UpdateContext(this);
		// Screens set ALLOW_RESIZE_ON_KEYBOARD before calling here: the window then shrinks above
		// the soft keyboard instead of panning.
		getWindow().setSoftInputMode(ALLOW_RESIZE_ON_KEYBOARD
				? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cCommon.UpdateContext(this);
		pPipes.setOnActivityBack(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActivityMenu = menu;
		com.zenvatix.siobase.components.gsToolBarInterface.AddNewMenuItems(menu);
		MenuCreated();
		return super.onCreateOptionsMenu(menu);
	}

	/** Called once the options menu exists (ActivityMenu is set): screens add their actions. */
	protected void MenuCreated() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case REQUEST_FILESELECTOR: {
				FileSelectorListener listener = fileSelectorListener;
				fileSelectorListener = null;
				if (listener != null) {
					String path = intent != null ? intent.getStringExtra("Path") : "";
					String file = intent != null ? intent.getStringExtra("File") : "";
					// the caller's tag: the explorer answers with its own CurrentPath extra instead
					String info = fileSelectorInfoExtra;
					listener.FileSelected(resultCode, path, file, info);
				}
				break;
			}
			case REQUEST_SENDEMAIL: {
				OnSendEmailSafeHandler handler = onSendEmailSafeHandler;
				onSendEmailSafeHandler = null;
				if (handler != null) handler.onSafe();
				break;
			}
			case REQUEST_DOCUMENT_INSERT:
				if (onDocumentInsertEndAction != null) onDocumentInsertEndAction.onEndAction();
				break;
			case REQUEST_DOCUMENT_EDIT:
				if (onDocumentEditEndAction != null) onDocumentEditEndAction.onEndAction();
				break;
			case REQUEST_BACKUP: {
				onBackupReturn listener = OnBackupReturn;
				OnBackupReturn = null;
				if (listener != null) listener.onCompleted();
				break;
			}
			case REQUEST_BACKUP_MENU: {
				onBackupReturn listener = OnBackupReturnOnMenu;
				OnBackupReturnOnMenu = null;
				if (listener != null) listener.onCompleted();
				break;
			}
			case REQUEST_CAMERA:
			case REQUEST_GALLERY:
				if (resultCode == RESULT_OK && intent != null) pPipes.SetPicture(ReadPicture(requestCode, intent));
				break;
			default:
				break;
		}
	}

	// =========================================================================================
	// Action bar
	// =========================================================================================

	public void SetTitle(int resource) {
		SetTitle(cCommon.getLanguageString(resource));
	}

	public void SetTitle(String title) {
		mTitle = title == null ? "" : title;
		setTitle(mTitle);
	}

	/**
	 * Puts the flavour's header behind the action bar, the flavour's icon and the title, and the
	 * strip for the page actions (layoutActionsPDA) at its end.
	 */
	public void SetActionBar() {
		if (!IsHoneycomb()) return;
		ActionBar AB = getSupportActionBar();
		if (AB == null) return;
		try {
			Drawable BCKGRND = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "miniheader", "");
			if (BCKGRND instanceof BitmapDrawable) ((BitmapDrawable) BCKGRND).setTileModeX(Shader.TileMode.REPEAT);
			if (BCKGRND != null) AB.setBackgroundDrawable(BCKGRND);
			Drawable ICON = cInterface.getActionBarIcon(cMain.currentPragma.PRAGMAKIND);
			if (ICON != null) AB.setIcon(ICON);
		} catch (Exception e) {
			Log.e(TAG, "SetActionBar: " + e.getMessage());
		}
		AB.setDisplayShowTitleEnabled(true);
		AB.setDisplayShowHomeEnabled(true);
		AB.setTitle(mTitle);

		if (layoutActionsPDA == null) {
			layoutActionsPDA = new LinearLayout(this);
			layoutActionsPDA.setId(R.id.layoutActionsPDA);
			layoutActionsPDA.setOrientation(LinearLayout.HORIZONTAL);
			layoutActionsPDA.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		}
		if (layoutActionsPDA.getParent() instanceof ViewGroup && layoutActionsPDA.getParent() != null)
			((ViewGroup) layoutActionsPDA.getParent()).removeView(layoutActionsPDA);
		AB.setCustomView(layoutActionsPDA, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
		AB.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Fills the screen's header strip: the flavour's header behind the title, then the logged
	 * user's name and photo.
	 */
	public void MountCabecera(Context ctx, LinearLayout cabecera) {
		if (cabecera == null) return;
		cabecera.removeAllViews();
		cabecera.setOrientation(LinearLayout.HORIZONTAL);
		cabecera.setGravity(Gravity.CENTER_VERTICAL);
		try {
			Drawable BCKGRND = cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "miniheader", "");
			if (BCKGRND instanceof BitmapDrawable) ((BitmapDrawable) BCKGRND).setTileModeX(Shader.TileMode.REPEAT);
			if (BCKGRND != null) cabecera.setBackground(BCKGRND);
		} catch (Exception e) {
			Log.e(TAG, "MountCabecera: " + e.getMessage());
		}
		int pad = pBasics.dpToPx(ctx, 6);

		TextView TITLE = new TextView(ctx);
		TITLE.setText(mTitle);
		TITLE.setTypeface(psCommon.tf_Bold);
		TITLE.setTextSize(TypedValue.COMPLEX_UNIT_SP, pBasics.isPlus8Inch() ? 20 : 16);
		TITLE.setSingleLine(true);
		TITLE.setPadding(pad, pad, pad, pad);
		cabecera.addView(TITLE, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		if (pBasics.isNotNullAndEmpty(cMain.USUARIO_NOMBRE)) {
			TextView USER = new TextView(ctx);
			USER.setText(cMain.USUARIO_NOMBRE);
			USER.setTypeface(psCommon.tf_Normal);
			USER.setSingleLine(true);
			USER.setPadding(pad, pad, pad, pad);
			cabecera.addView(USER, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (cMain.USUARIO_FOTO != null && cMain.USUARIO_FOTO.length > 0) {
			Bitmap photo = BitmapFactory.decodeByteArray(cMain.USUARIO_FOTO, 0, cMain.USUARIO_FOTO.length);
			if (photo != null) {
				ImageView PHOTO = new ImageView(ctx);
				PHOTO.setImageBitmap(photo);
				PHOTO.setAdjustViewBounds(true);
				int size = pBasics.dpToPx(ctx, 36);
				cabecera.addView(PHOTO, new LinearLayout.LayoutParams(size, size));
			}
		}
	}

	/** The view of the activity's action bar (where floating action popups anchor). */
	public static View findActionBar(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int id = activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName());
		View bar = id != 0 ? decor.findViewById(id) : null;
		if (bar == null) {
			id = activity.getResources().getIdentifier("action_bar", "id", "android");
			bar = id != 0 ? decor.findViewById(id) : null;
		}
		if (bar == null && activity instanceof cSiodroidActivity && ((cSiodroidActivity) activity).layoutActionsPDA != null)
			bar = ((cSiodroidActivity) activity).layoutActionsPDA;
		return bar != null ? bar : decor;
	}

	// =========================================================================================
	// Actions
	// =========================================================================================

	/** Hands the actions of the bars built with CreateAction to DoAction. */
	public gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction sender, String dataSourceId, String Action) {
			DoAction(sender);
		}

		@Override
		public void onChangeEnabled(gsAction sender) {
		}
	};

	/** An action of the screen's own bar was chosen. */
	protected void DoAction(gsAction action) {
	}

	/** An action with a picture of the running flavour (drawable name). */
	public gsAction CreateAction(String codigo, String caption, String drawable) {
		gsAction gsA = new gsAction();
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(cCommon.getDrawable(drawable));
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(OALIST);
		return gsA;
	}

	// =========================================================================================
	// Image menu (gsGenericData registers a page's picture here)
	// =========================================================================================

	/** The picture whose menu is open: the chosen item acts on it. */
	private gsEditImage EIDUMMY = null;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		EIDUMMY = (gsEditImage) v;
		getMenuInflater().inflate(R.menu.image_menu, menu);
		menu.findItem(R.id.imagen_catalogo).setTitle(psCommon.getMasterLanguageString("IMAGEN_CATALOGO"));
		menu.findItem(R.id.imagen_colores).setTitle(psCommon.getMasterLanguageString("IMAGEN_COLORES"));
		menu.findItem(R.id.imagen_galeria).setTitle(psCommon.getMasterLanguageString("IMAGEN_GALERIA"));
		menu.findItem(R.id.imagen_camara).setTitle(psCommon.getMasterLanguageString("IMAGEN_CAMARA"));
		menu.findItem(R.id.imagen_eliminar).setTitle(psCommon.getMasterLanguageString("IMAGEN_ELIMINAR"));
		// Without a rear camera the camera item is both disabled and hidden.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.findItem(R.id.imagen_camara).setEnabled(false);
			menu.findItem(R.id.imagen_camara).setVisible(false);
		}
		menu.setHeaderTitle(psCommon.getMasterLanguageString("ASIGNAR_IMAGEN"));
	}

	/** Codes passed to CallDialog: 0 catalogue, 1 colours, 2 gallery, 3 camera. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.imagen_catalogo) {
			if (EIDUMMY != null) EIDUMMY.CallDialog(0);
		} else if (itemId == R.id.imagen_colores) {
			if (EIDUMMY != null) EIDUMMY.CallDialog(1);
		} else if (itemId == R.id.imagen_galeria) {
			if (EIDUMMY != null) EIDUMMY.CallDialog(2);
		} else if (itemId == R.id.imagen_camara) {
			if (EIDUMMY != null) EIDUMMY.CallDialog(3);
		} else if (itemId == R.id.imagen_eliminar) {
			if (EIDUMMY != null) EIDUMMY.DeleteImage();
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/** Longest side, in pixels, of a picture brought from the camera or the gallery. */
	private int pictureSide = 512;

	@Override
	public void TakePhoto(pEnum.imageSize ImageSize) {
		pictureSide = ImageSize == pEnum.imageSize.Big ? 1024 : 512;
		startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	public void GetGalleryPicture(pEnum.imageSize ImageSize) {
		pictureSide = ImageSize == pEnum.imageSize.Big ? 1024 : 512;
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
	}

	/** The camera's picture (its "data" extra) or the gallery's (its Uri), no longer than pictureSide. */
	private Bitmap ReadPicture(int requestCode, Intent intent) {
		try {
			if (requestCode == REQUEST_CAMERA) return (Bitmap) intent.getParcelableExtra("data");
			BitmapFactory.Options O = new BitmapFactory.Options();
			O.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(intent.getData())) { BitmapFactory.decodeStream(in, null, O); }
			O.inSampleSize = 1;
			while (Math.max(O.outWidth, O.outHeight) / O.inSampleSize > pictureSide) O.inSampleSize *= 2;
			O.inJustDecodeBounds = false;
			try (InputStream in = getContentResolver().openInputStream(intent.getData())) { return BitmapFactory.decodeStream(in, null, O); }
		} catch (Exception e) {
			Log.e(TAG, "ReadPicture: " + e.getMessage());
			return null;
		}
	}

	// =========================================================================================
	// Help
	// =========================================================================================

	public void setHelpCaption(int resource) { helpCaption = resource; sHelpCaption = null; }
	public void setHelpMessage(int resource) { helpBody = resource; sHelpBody = null; }
	public void setSHelpCaption(String caption) { sHelpCaption = caption; }
	public void setSHelpMessage(String message) { sHelpBody = message; }

	/** Shows the help of the screen (or of its current page) in the help window (forms/fHelp). */
	public void ShowHelp() {
		fHelp HLP;
		if (pBasics.isNotNullAndEmpty(sHelpCaption) || pBasics.isNotNullAndEmpty(sHelpBody))
			HLP = new fHelp(sHelpCaption, sHelpBody);
		else
			HLP = new fHelp(helpCaption, helpBody);
		HLP.setContext(this);
		HLP.CreateLayout("main");
	}

	// =========================================================================================
	// Screens opened from here
	// =========================================================================================

	/** The program's configuration (pPreferences); its result comes back as request 1. */
	public void StartConfigForResult() {
		Intent intent = new Intent(this, pPreferences.class);
		startActivityForResult(intent, REQUEST_CONFIG);
	}

	/** Prints a PDF through Android's print framework (pGooglePrintWrapper). */
	public void LaunchGooglePrint(File file, String title) {
		pGooglePrintWrapper.PrintParseData data = new pGooglePrintWrapper.PrintParseData();
		data.filename = file;
		data.title = title;
		Intent intent = new Intent(this, pGooglePrintWrapper.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, REQUEST_GOOGLEPRINT);
	}

	/** Opens the file explorer at the storage root. */
	public void LaunchFileSelectorDirectory(String infoExtra, pEnum.sioFileSelectorKind kind, FileSelectorListener listener) {
		LaunchFileSelectorDirectory(infoExtra, kind, null, listener);
	}

	/**
	 * Opens the file explorer at path; the chosen folder (SelectDirectory, SelectFileToWrite) or
	 * file (SelectFileToRead) comes back to the listener.
	 */
	public void LaunchFileSelectorDirectory(String infoExtra, pEnum.sioFileSelectorKind kind, String path, FileSelectorListener listener) {
		fileSelectorListener = listener;
		fileSelectorInfoExtra = infoExtra;
		Intent intent = new Intent(this, SioFile_ExplorerActivity.class);
		intent.putExtra("InfoExtra", infoExtra);
		intent.putExtra("SelectFolderToSave", kind != pEnum.sioFileSelectorKind.SelectFileToRead);
		if (pBasics.isNotNullAndEmpty(path)) intent.putExtra("CurrentPath", path);
		startActivityForResult(intent, REQUEST_FILESELECTOR);
	}

	// =========================================================================================
	// E-mail
	// =========================================================================================

	public void SendEmailFileAttach(String to, String subject, String body, File file) {
		SendEmailFileAttach(to, subject, body, file, false, null);
	}

	public void SendEmailFileAttach(String to, String subject, String body, OnSendEmailSafeHandler handler) {
		SendEmailFileAttach(to, subject, body, new ArrayList<File>(), true, handler);
	}

	public void SendEmailFileAttach(String to, String subject, String body, File file, boolean safe, OnSendEmailSafeHandler handler) {
		ArrayList<File> files = new ArrayList<File>();
		if (file != null) files.add(file);
		SendEmailFileAttach(to, subject, body, files, safe, handler);
	}

	/**
	 * Hands the mail to the device's mail program. safe: the handler is told when the mail
	 * program returns; otherwise at once.
	 */
	public void SendEmailFileAttach(String to, String subject, String body, ArrayList<File> files, boolean safe, OnSendEmailSafeHandler handler) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (files != null) {
			for (File F : files) {
				if (F == null || !F.exists()) continue;
				uris.add(getUriForFile(F));
			}
		}
		Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType(uris.isEmpty() ? "text/plain" : "application/octet-stream");
		if (pBasics.isNotNullAndEmpty(to)) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
		intent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);
		if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else if (uris.size() > 1) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, subject == null ? "" : subject);
		try {
			if (safe) {
				onSendEmailSafeHandler = handler;
				startActivityForResult(chooser, REQUEST_SENDEMAIL);
			} else {
				startActivity(chooser);
				if (handler != null) handler.onSafe();
			}
		} catch (Exception e) {
			Log.e(TAG, "SendEmailFileAttach: " + e.getMessage());
			onSendEmailSafeHandler = null;
			if (handler != null) handler.onSafe();
		}
	}

	private Uri getUriForFile(File F) {
		try {
			return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", F);
		} catch (Exception e) {
			return Uri.fromFile(F);
		}
	}

	// =========================================================================================
	// Device
	// =========================================================================================

	/** What the battery reports (BatteryManager's sticky broadcast). */
	public static class BatteryInfo {
		public boolean BatteryIsPresent = false;
		public int Level = -1;
		public int Scale = -1;
		public int Percent = -1;
		public int Plugged = 0;
		public int Status = BatteryManager.BATTERY_STATUS_UNKNOWN;
		public boolean IsCharging = false;
	}

	public BatteryInfo FillBatteryInfo() {
		BatteryInfo BI = new BatteryInfo();
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			BI.BatteryIsPresent = battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			BI.Level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			BI.Scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (BI.Level >= 0 && BI.Scale > 0) BI.Percent = BI.Level * 100 / BI.Scale;
			BI.Plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			BI.Status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			BI.IsCharging = BI.Status == BatteryManager.BATTERY_STATUS_CHARGING || BI.Status == BatteryManager.BATTERY_STATUS_FULL;
		}
		return BI;
	}

	/** Both checks compare exact size buckets, so an xlarge screen is not "large". */
	public static Boolean IsLarge() {
		return screenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static Boolean IsXLarge() {
		return screenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static int screenLayoutSize() {
		Context ctx = cMain.context != null ? cMain.context : cMain.applicationContext;
		if (ctx == null) return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
		return ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static Boolean IsHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static Boolean IsDisplayPortrait() {
		return pBasics.IsDisplayPortrait();
	}
}
