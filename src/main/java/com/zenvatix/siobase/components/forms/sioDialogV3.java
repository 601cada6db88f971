package com.zenvatix.siobase.components.forms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/* Clase principal que proporciona un sencillo mecanismo de creación de
 * diálogos para interconectar con el usuario, con funcionalidad desigual en
 * función de las clases heredadas y de como se creen las vistas.
 */
@SuppressLint("InlinedApi")
public class sioDialogV3 extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	public ViewGroup getBody() {
		return body;
	}

	public WebView getWebView() {
		return webview;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDialogKind(pEnum.sioDialogKind dialogKind) {
		this.dialogKind = dialogKind;
	}

	public pEnum.sioDialogKind getDialogKind() {
		return dialogKind;
	}

	/**
	 * Set by every constructor, so ShowModal() shows the most recently constructed dialog.
	 */
	static sioDialogV3 dial;
	/**
	 * Recreated at one by each ShowModal() call. The dismissal releases the caller waiting
	 * in ShowModal().
	 */
	static CountDownLatch latch = new CountDownLatch(1);

	// Variables de utilidad típica de un popup
	// ----------------------------------------
	private ArrayList<View> footerComponents = new ArrayList<View>();

	// El grid se utliza para representar el pie
	private GridView footerGrid;

	private FlowLayout body;

	public LinearLayout bodyfix;

	private WebView webview;

	protected String caption;

	protected Context context;

	private pEnum.sioDialogKind dialogKind;

	private int footerCols;

	public sioDialogV3(Context context) {

		super(context, R.style.SIODROIDDialog);

		dial = this;
		this.context = getContext();

		// Window features must be requested before any setContentView(), which only happens later
		// in CreateViewInternal().
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Si el condicional es cierto, definimos como
		// "full-screen" la ventana del diálogo
		if (pBasics.forceFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		psCommon.ApplyForInmersive(getWindow().getDecorView());

	}

	public Context getDialogContext() {
		return getContext();
	}

	@Override
	public void onClick(View v) {

	}

	protected void CreateViewInternal() {

		// Definición del layout del CustomDialog según el
		// tipo de diálogo solicitado
		// ----------------------------------------------

		switch (getDialogKind()) {
		case WhatsNew:
		{
			setContentView(R.layout.lsiowhatsnew);
	
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
		
			if (!pBasics.isPlus8Inch())
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);
	
			body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
			body.setBackgroundColor(Color.TRANSPARENT);
	
			webview = (WebView) findViewById(R.id.lsiopopup_web);
	
			// Configuración de renderizado y caché del webview, si existe
			if (webview != null) {
				// Hardware layer from KITKAT on, software layer on older releases.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
				} else {
					webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				}
	
				webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
	
			// WhatsNew and Plano cannot be closed with the back key; they must be dismissed from
			// code.
			setCancelable(false);
			
		} break;
			case Plano: {
				setContentView(R.layout.lsioplano);
	
				((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
	
				if (!pBasics.isPlus8Inch())
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
	
				((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);
	
				// Plano fills bodyfix instead and leaves body unassigned, so AddBodyComponent()
				// cannot be used for this kind.
				bodyfix = (LinearLayout) findViewById(R.id.lsiopopup_cuerpo);
				bodyfix.setBackgroundColor(Color.TRANSPARENT);
				
				setCancelable(false);
				
			}
			break;
		case DataEntry:
		case Help:
		case MsgAlert:
		case MsgInfo:
		case MsgError: {
			setContentView(R.layout.lsiopopuprect);

			((TextView) findViewById(R.id.lsiopopup_mastercaption)).setText(psCommon.getMasterLanguageString("AYUDA_SIODROID"));

			if (!pBasics.isPlus8Inch())
				((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTextSize(14);

			((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTypeface(psCommon.tf_Bold);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

			if (!pBasics.isPlus8Inch())
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);

			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);

			webview = (WebView) findViewById(R.id.lsiopopup_web);
		}
			break;
		case Question: {
			setContentView(R.layout.lsiopopup);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

			if (!pBasics.isPlus8Inch())
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
			body.setBackgroundColor(Color.TRANSPARENT);

			webview = (WebView) findViewById(R.id.lsiopopup_web);

			// Si el diálogo va a heredar de la clase siodialog , se deben
			// definir previamente los tipos de botones y además sus Handlers
			// -------------------------------------------------------------

			CreateDefaultQuestion();

		}
			break;
		default: {
			setContentView(R.layout.lsiopopup);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

			if (!pBasics.isPlus8Inch())
				((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
			body.setBackgroundColor(Color.TRANSPARENT);

			webview = (WebView) findViewById(R.id.lsiopopup_web);
		}
		}

		if (getDialogKind() == pEnum.sioDialogKind.Help && webview != null) {
			// Nota: Preparamos el webview de ayuda con clientes nuevos,
			// historial y caché limpios y JavaScript habilitado
			if (pBasics.isCHDROID()) {
				webview.setWebChromeClient(new WebChromeClient());
				webview.setWebViewClient(new WebViewClient());

				// Nota: Esto es necesario,estamos ante un caso con secuencia
				// recursiva Help-->Buscar-->Mostrar ayuda,aquí no tendría
				// mucho sentido e incluso se puede liar la pelota
				// si no metemos alguna medida de control
				webview.clearHistory();
				webview.clearCache(true);

				// Ahora ya podemos torear como necesitemos
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webview.getSettings().setDomStorageEnabled(true);

			} else {

				webview.setWebChromeClient(new WebChromeClient());
				webview.setWebViewClient(new WebViewClient());
				webview.clearHistory();
				webview.clearCache(true);

				// Ahora ya podemos torear como necesitemos
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webview.getSettings().setDomStorageEnabled(true);
			}
		}

		int iSize = pBasics.getActionBarHeight();

		// Nota: Hay que coordinarlo con la altura de caption para display
		// portrait si son de tipo "autosize"
		iSize = pBasics.getCaptionNormalizedSize(iSize);

		// Gestionamos el ajuste del logo del cuadro de diálogo
		if (pBasics.IsDisplayPortrait()) {
			// Width 0 lets the weight decide the logo share of the row: 1 in portrait, 3 in
			// landscape. Every layout above must contain imageView1.
			LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(0, iSize, 1f);
			((ImageView) findViewById(R.id.imageView1)).setLayoutParams(LL);
		} else {
			LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(0, iSize, 3f);
			((ImageView) findViewById(R.id.imageView1)).setLayoutParams(LL);
		}

		if (pBasics.isPlus8Inch())
			((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
		else
			((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));

	}

	protected void CreateDefaultQuestion() {

		// Implementación por defecto vacía, implementado para usos
		// especiales con dialog de tipo question

	}

	public void CreateView() {

		// Realiza la mayor parte del proceso general
		CreateViewInternal();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.FILL_PARENT;
			lp.gravity = Gravity.CENTER;
			// Zero leaves the content behind the dialog undimmed.
			lp.dimAmount = (float) 0;

		} else {
			int width = psCommon.context.getResources().getDisplayMetrics().widthPixels;
			// Full display size less 30 pixels in height.
			int height = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;

			new ViewGroup.LayoutParams(width, height);

			// Now set the layout parameters of the dialog
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = width;
			lp.height = height;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = (float) 0;

		}

		// Eliminamos el webView al asociar la desaparición de la ventana con
		// la eliminación del webView
		// -----------------------------------------------------
		setOnDismissListener(this);

	}

	/**
	 * Unlike CreateView(), this does not register the WebView cleanup listener.
	 */
	public void CreateView(int width, int height) {

		// Realiza la mayor parte del proceso general
		CreateViewInternal();

		new ViewGroup.LayoutParams(width, height);

		// Now set the layout parameters of the dialog
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = (float) 0;

	}

	public void CreateView(int left, int top, int width, int height) {

		// Realiza la mayor parte del proceso general
		CreateViewInternal();

		new ViewGroup.LayoutParams(width, height);

		// Now set the layout parameters of the dialog
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = left;
		lp.y = top;
		lp.width = width;
		lp.height = height;
		// TOP | LEFT makes x and y offsets from the top-left corner of the screen. With CENTER
		// they would be offsets from the centre.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.dimAmount = (float) 0;

	}

	// Permte definir las características propias de un grid de pie
	// del popup
	public void SetFooterDimension(int cols, int rows) {

		footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);

		// Nota:Definimos inmediatamente el número de columnas que se
		// requieren implementar
		footerGrid.setNumColumns(cols);
		// Spacing is in pixels, not dp.
		footerGrid.setHorizontalSpacing(20);

		footerCols = cols;

	}

	// Permite añadir cualquier tipo de componente al pie del popup , se pueden
	// ir añadiendo componentes esperando un
	// definición de número de columnas
	public void AddFooterComponent(View component) {

		// Ancho completo y altura mínima global de botón
		if (component != null) {

			// Converts the dp constant to pixels, e.g. 40 dp at density 1.5 gives 60 px. A null
			// component skips this but is still appended to the list.
			AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));

			component.setLayoutParams(rLayout);
		}

		footerComponents.add(component);

	}

	public gsEditButtonSimple CreateDummyFooterComponent() {

		gsEditButtonSimple EBT = new gsEditButtonSimple(context);
		EBT.setViewTop(0);
		EBT.setViewLeft(0);
		EBT.setViewWidth(AbsListView.LayoutParams.WRAP_CONTENT);
		EBT.setViewHeight(AbsListView.LayoutParams.WRAP_CONTENT);
		EBT.setCaption("Dummy");
		EBT.setHideCaption(true);
		EBT.setNoCaption(false);

		gsEditor EDT = new gsEditor();
		EDT.setWebClass("DUMMY");

		EDT.setEditorLabel("Dummy");
		EDT.setEditorHeight(AbsListView.LayoutParams.WRAP_CONTENT);
		EDT.setEditorWidth(AbsListView.LayoutParams.WRAP_CONTENT);
		EBT.setEditor(EDT);

		// Ancho completo y altura mínima global de botón
		AbsListView.LayoutParams rLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()));

		EBT.setLayoutParams(rLayout);

		EBT.CreateVisualComponent();

		return EBT;
	}

	/**
	 * SetFooterDimension() must run first, since footerGrid is only assigned there. Dummy
	 * placeholders pad the real buttons so they sit centred in a wider grid.
	 */
	public void EndFooter() {

		if (pBasics.isPlus6Inch()) {

			if (footerCols <= 2) {
				if (footerCols == 1) {
					footerComponents.add(0, CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
				}

				if (footerCols == 2) {
					// With two columns, [A, B] becomes [D, A, D, B, D] across 5 columns. The
					// insert at index 2 needs at least one real component already added, or it
					// throws IndexOutOfBoundsException.
					footerComponents.add(0, CreateDummyFooterComponent());
					footerComponents.add(2, CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
				}

			} else {
				// With 3 or more columns, only one dummy goes at each end of the whole list, e.g.
				// [D, A, B, C, D] for 3 columns.
				footerComponents.add(0, CreateDummyFooterComponent());
				footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
			}

			// Worked numbers: 1 column gives 3, 2 gives 5, and 3 or more gives cols + 2 (3 gives
			// 5), matching the dummies added above.
			int Cols = footerCols;
			if (Cols >= 3)
				Cols += 2;
			else
				Cols = (Cols * 2) + 1;

			footerGrid.setNumColumns(Cols);
		} else {

			// On smaller screens only a single button is padded, [D, A, D] in 3 columns. Any other
			// count keeps its own column number.
			if (footerCols == 1) {
				footerComponents.add(0, CreateDummyFooterComponent());
				footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
			}

			int Cols = footerCols;
			if (Cols == 1)
				Cols = 3;

			footerGrid.setNumColumns(Cols);
		}

		// Nota: Actualizamos el Footer, hay que definir un adaptador de los
		// componentes
		footerGrid.setAdapter(new ButtonAdapter(getContext()));
	}

	public void AddBodyComponent(View component) {
		body.addView(component);
	}

	// ------------------------------------------------
	// Implementamos el adaptador de los elementos grid
	// ------------------------------------------------
	public class ButtonAdapter extends BaseAdapter {
		private Context mContext;

		public ButtonAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return footerComponents.size();
		}

		@Override
		public Object getItem(int position) {
			return footerComponents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		boolean isOdd(int val) {
			return (val & 0x01) != 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Nota: Lo asociamos al adapter
			View Ret = footerComponents.get(position);

			return Ret != null ? Ret : new View(parent.getContext());
		}

	}

	// Muestra el diálogo desde un hilo con su propio Looper y bloquea el
	// hilo llamante (fuera del hilo principal) hasta que el diálogo se cierra
	public static void ShowModal() {

		latch = new CountDownLatch(1);
		// The dismiss callback comes through the main thread's handler, so waiting there would
		// never end: on the main thread the dialog is shown without waiting.
		if (Looper.myLooper() == Looper.getMainLooper()) { dial.show(); return; }
		new Thread() {
			@Override
			public void run() {

				// The new thread needs its own Looper before show(). loop() then keeps that thread
				// dispatching messages.
				Looper.prepare();
				final Looper looper = Looper.myLooper();

				// This replaces the listener that CreateView() set, so the WebView cleanup in
				// onDismiss() does not run for a dialog shown this way.
				dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						latch.countDown();
						looper.quit();
					}
				});

				dial.show();
				Looper.loop();
			}
		}.start();
		try {
			// Blocks the calling thread until the dialog is dismissed. An interrupt only prints
			// the trace and returns without waiting.
			latch.await();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Blanks and releases the WebView on dismissal. After this, getWebView() returns null.
		if (webview != null) {
			webview.clearHistory();
			webview.clearCache(true);
			webview.loadUrl("about:blank");
			webview = null;
		}

	}
}
