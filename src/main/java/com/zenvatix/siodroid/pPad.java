/*
 * Runs a point-of-sale pad screen built as a two-page pager. The first page holds a family
 * carousel, a product grid and a line editor, and the second page shows the current ticket.
 * onCreate reads CAJA, ZONA, PUESTO and CODIGO from the intent, builds the views and applies the
 * demo daily limit. It then either creates a ticket (CODIGO -1) or loads an existing one, and the
 * carousel and grid adapters are attached only once the ticket has been read. Data sources are
 * created in onStart and used by onResume, family selection and closing. Closing saves or unlocks
 * the ticket, returns CAJA and CODIGO to the caller with result 1 and finishes.
 */
package com.zenvatix.siodroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cPadFamiliasAdapterImages;
import com.zenvatix.siodroid.components.cPadFamiliasAdapterImagesDB;
import com.zenvatix.siodroid.components.cPadProductosAdapter;
import com.zenvatix.siodroid.components.cPadProductosAdapterDB;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.dPadLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBFamilias;
import com.zenvatix.siodroid.database.cDBProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pPad extends cSiodroidActivity {
	public static final String TAG = "Pad";

    private Context context;

    /**
     * Selected family code: it starts from the intent extra, is replaced on each carousel
     * selection, and becomes empty when the adapter lookup throws.
     */
    public String FAMILIA = "";
    public String NOMBREFAMILIA = "";
    /**
     * The product last shown in the info popup, kept so onConfigurationChanged can reopen the same
     * popup after a rotation.
     */
    private String _PRODUCTO;
    private String _NOMBREPRODUCTO;


    private String CAJA;
    private String ZONA;
    private String PUESTO;
    /**
     * Ticket code from the intent: -1 asks for a new ticket, and 0 is used when the extra is
     * absent. When the screen closes without a loaded ticket, any value above -1 sends an unlock
     * request.
     */
    private Integer CODIGO;
    private dPadLinea PLINEA;
    private cTicketVista CTICKET;

	private cPadProductosAdapter productosAdapter = null;
	private cPadProductosAdapterDB productosAdapterDB = null;
	private cPadFamiliasAdapterImages familiasAdapter = null;
	private cPadFamiliasAdapterImagesDB familiasAdapterDB = null;
    /**
     * Set only by the onTicketReaded callback, so it stays null until the ticket view reports a
     * read ticket. SetNombreFamilia and ShowPopup read its tariff.
     */
    private sdTicket TICKET = null;
    /**
     * Line chosen in the line editor; it is handed back to the new editor each time SetScreenView
     * rebuilds the views.
     */
    private sdTicketLinea LINEA = null;
    LinearLayout rootView;
    cCustomViewPager vPager;
    CirclePageIndicator indicator;
    PopupWindow Popup;
	/**
	 * Set when the back key starts closing, so carousel selection events fired during teardown are
	 * ignored.
	 */
	boolean SALIENDO = false;
    /**
     * The pager's two pages: index 0 holds the carousel, grid and line editor, index 1 holds the
     * ticket view. sliderPagerAdapter serves these directly, so the page count is always 2.
     */
    LinearLayout[] LL = new LinearLayout[2];
    gsActionBar ABAR = null;
    sliderPagerAdapter vPageAdapter;
    private int focusedPage = 0;
    /**
     * Result intent that carries the CAJA and CODIGO values back to the calling screen.
     */
    protected Intent callingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);

        context = this;

        SetTitle(R.string.menupad);
        // FAMILIA must be read before the products adapter is built, because the adapter receives
        // it in its constructor.
        FAMILIA = getIntent().getStringExtra("FAMILIA");
        
        familiasAdapter = new cPadFamiliasAdapterImages(this);
        productosAdapter = new cPadProductosAdapter(context, FAMILIA);
        // SetScreenView creates CTICKET and PLINEA, so it must run before the ticket is created or
        // shown below.
        SetScreenView();
        
        CAJA = getIntent().getStringExtra("CAJA");
        ZONA = getIntent().getStringExtra("ZONA");
        PUESTO = getIntent().getStringExtra("PUESTO");
        CODIGO = getIntent().getIntExtra("CODIGO", 0);

        // The demo limit applies only when cMain.isDemo is set and the connection kind is not
        // local. Openings are counted per day in the "licensedef" preferences, under a key made
        // from today's date as yyyyMMdd.
        if (cMain.isDemo && cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");

            StringBuilder nowYYYYMMDD = new StringBuilder( dateformat.format( new Date() ) );

            String CAD = nowYYYYMMDD.toString();
            int VECES = 0;

            SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);

            // The first opening of the day stores 1; later openings store the previous count plus
            // one. Both branches commit synchronously before the limit is checked.
            if (!SP.contains(CAD)) {
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, 1);
                EDT.commit();
                VECES = 1;
            } else {
                VECES = SP.getInt(CAD, 0) + 1;
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, VECES);
                EDT.commit();
            }

            // Example: the 21st opening on the same day stores 21, which exceeds 20. The message
            // is shown, and closing it calls ForceCerrarPantalla; the ticket is never loaded and
            // the expiry check is skipped.
            if (VECES > 20) {
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        ForceCerrarPantalla();
                    }
                });
                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                SetActionBar();
                return;
            }
        }

        // CODIGO -1 creates a new ticket for ZONA, PUESTO and CAJA. Any other code shows an
        // already held TICKET, or else reads the ticket by CAJA and CODIGO. The ticket view then
        // reports back through onTicketReaded.
        if (CODIGO == -1)
    		CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
    	else {
            if (TICKET == null) {
                Log.i(TAG, "Ticket = null");
                CTICKET.ShowTicket(CAJA, CODIGO);
            } else {
                Log.i(TAG, "Ticket != null");
                CTICKET.ShowTicket(TICKET);
            }
        }

        // The callback unregisters itself first so it acts on one result only. A false result
        // offers license entry: OK opens the maintenance launcher on the license page with request
        // code 32, and any other answer kills the process.
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean resultado) {
                cCommon.removeOnCheckExpiredDemoCallback();

                if (!resultado) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),
                            context, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult resultado) {
                            if (resultado == pQuestion.DialogResult.OK) {
                                Intent pML = new Intent(context, pMantenimientosLauncher.class);
                                Bundle extras = new Bundle();
                                pML.putExtra("LAUNCH",((Integer) cCommon.AssistPagesEnum.Licencia.value()));
                                startActivityForResult(pML, 32);
                            } else
                                android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }

            }
        });

        // Starts the demo expiry check; its outcome arrives in the callback registered above.
        cCommon.CheckExpireDemo(this, false);

    }

    /**
     * Rebuilds the whole layout for the new orientation (1 grid column in portrait, 2 in
     * landscape) while keeping the current page, the carousel selection, any open popup and the
     * loaded ticket.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        familiasAdapterDB.AssignDB();

        // The page is read before SetScreenView, because SetScreenView replaces vPager with a
        // fresh pager that starts on page 0.
        int pActual = vPager.getCurrentItem();

        SetScreenView();

        try {
            vPager.setCurrentItem(pActual, false);
        } catch (Exception ex) {}

        try {
            // Reselects the carousel item whose code equals FAMILIA. Exceptions, such as a null
            // code or an adapter without items yet, are ignored and leave the default selection.
            for (int i = 0; i < familiasAdapter.getCount(); i++) {
                if (familiasAdapter.getItemCodigo(i).equals(FAMILIA)) {
                    ((Gallery) findViewById(R.id.familias_carousel)).setSelection(i);
                    break;
                }
            }
        } catch (Exception ex) {}

        // In either orientation a visible popup is closed and reopened, because its size is taken
        // from the display dimensions when it is created.
        if (IsDisplayPortrait()) {
            if (Popup != null && Popup.isShowing()) {
                Popup.dismiss();
                ShowPopup(_PRODUCTO, _NOMBREPRODUCTO);
            }
        } else {
            if (Popup != null && Popup.isShowing()) {
                Popup.dismiss();
                ShowPopup(_PRODUCTO, _NOMBREPRODUCTO);
            }
        }

        // The CTICKET built by SetScreenView starts empty, so the ticket already held in TICKET is
        // shown in it again.
        CTICKET.ShowTicket(TICKET);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reselecting the carousel item has to wait for the family data source to finish loading,
        // since the adapter has no matching codes before that.
        familiasAdapterDB.AssignDB();
        familiasAdapterDB.setOnPadFamiliasAdapterImagesDBListener(new cPadFamiliasAdapterImagesDB.OnPadFamiliasAdapterImagesDBListener() {
            @Override
            public void onCompleted() {
                try {
                    for (int i = 0; i < familiasAdapter.getCount(); i++) {
                        if (familiasAdapter.getItemCodigo(i).equals(FAMILIA)) {
                            ((Gallery) findViewById(R.id.familias_carousel)).setSelection(i);
                            break;
                        }
                    }
                } catch (Exception ex) {}
            }
        });
        
        // Refreshes the product list for the current family and ticket tariff. Before the ticket
        // has been read this does nothing, because the TICKET access throws and the exception is
        // swallowed.
        SetNombreFamilia();

    }
	
    /**
     * New data sources are made on every start and bound to the adapters made in onCreate. The
     * ones from the previous start are stopped before being replaced, and the last ones are
     * stopped when the screen closes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (familiasAdapterDB != null) familiasAdapterDB.StopDB();
        if (productosAdapterDB != null) productosAdapterDB.StopDB();
        familiasAdapterDB = new cPadFamiliasAdapterImagesDB();
        familiasAdapterDB.StartDB(familiasAdapter, this);

        productosAdapterDB = new cPadProductosAdapterDB();
        productosAdapterDB.StartDB(productosAdapter, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through CerrarPantalla, so the ticket is saved or
        // unlocked instead of the default finish. A failure is only logged.
        boolean procesado = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                SALIENDO = true; 
                CerrarPantalla();
            } catch (Exception ex) {
                Log.e(TAG, "PAD State: onStop(ERROR)");
            }
        } else {
            procesado = super.onKeyDown(keyCode, event);
        }
        return procesado;
    }

    private void SetScreenView(){
        
    	// Every call replaces the whole content view and builds a new indicator, pager, page
    	// layouts, line editor and ticket view; only the field values survive.
    	setContentView(R.layout.pad);

        RelativeLayout rl = (RelativeLayout)findViewById(R.layout.pad);

        rl.setBackgroundColor(-16777088);

    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();

        int orientation = cMain.context.getResources().getConfiguration().orientation;

    	LinearLayout mCabecera = (LinearLayout)findViewById(R.id.pad_cabecera);
        // The header is filled by the inherited MountCabecera.
        MountCabecera(context, mCabecera);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.pad_body);

        // CIRCLE INDICATOR
        indicator = new CirclePageIndicator(context);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        indicator.setPadding(0, 0, 0, 8);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"indicatorfillcolor", ""));

        vPageAdapter = new sliderPagerAdapter();

        vPager = new cCustomViewPager(context);
        RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        vPager.setLayoutParams(LP2);
        vPager.setAdapter(vPageAdapter);
        indicator.setViewPager(vPager);

        // When pBasics.isPlus30() is false, swiping is off on page 0 and on for page 1. The user
        // can swipe back from the ticket, but reaches it only through the line editor's
        // show-ticket action.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            public void onPageSelected(int arg0) {
                if (!pBasics.isPlus30()) {
                    if (arg0 == 0) {
                        vPager.setPagingEnabled(false);
                    } else {
                        vPager.setPagingEnabled(true);
                    }
                }
            }
        });

        // Under the same condition the pager starts on page 0 with swiping disabled, matching what
        // onPageSelected would set.
        if (!pBasics.isPlus30()) {
            // DISABLE PAGING
            vPager.setPagingEnabled(false);
        }

        rootView.addView(indicator);
        rootView.addView(vPager);

        // CAROUSEL TAB
        LL[0] = new LinearLayout(context);
        LL[0].setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT));
        LL[0].setOrientation(LinearLayout.VERTICAL);
        LL[0].setPadding(10, 0, 10, 0);

        // BUILD INFLATED CONTENT
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout supplies the carousel, the product grid and the pad_linea container
        // used below.
        View layout = inflater.inflate(R.layout.pad_slide_products, null);

        // BUILD CAROUSEL INSIDE INFLATED LAYOUT
		Gallery gView = (Gallery)layout.findViewById(R.id.familias_carousel);
		// With callbacks off during a fling, a selection is reported only when the carousel
		// settles. Products then refresh once per selection rather than for every family passed.
		gView.setCallbackDuringFling(false);
        gView.setSpacing(5);
        gView.setHorizontalScrollBarEnabled(true);
        gView.setUnselectedAlpha(1);
        gView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 200));
        // Selection changes FAMILIA and refreshes the products through SelectListener.
        gView.setOnItemSelectedListener(new SelectListener());
        
        GridView grid = (GridView) layout.findViewById(R.id.pad_grid);
        grid.setDrawingCacheEnabled(true);
        grid.setScrollbarFadingEnabled(false);
        grid.setVerticalScrollBarEnabled(true);

        // Portrait shows one product column and landscape two, which is why a rotation rebuilds
        // the view.
        if (IsDisplayPortrait()) {
            grid.setNumColumns(1);
        } else {
            grid.setNumColumns(2);
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The clicked item is cast to String and shown as a short toast.
                Toast.makeText(pPad.this, (String) parent.getItemAtPosition(position), Toast.LENGTH_SHORT).show();
            }
        });
        
        // The line editor's show-ticket action moves the pager to the ticket page with animation.
        // A selected line is stored in LINEA, and setLinea restores the line kept from before a
        // rebuild.
        PLINEA = new dPadLinea(context,(RelativeLayout)layout.findViewById(R.id.pad_linea));
        PLINEA.Initialize();
        PLINEA.setOnPadLineaListener(new dPadLinea.OnPadLineaListener() {
            @Override
            public void onShowTicket() {
                vPager.setCurrentItem(1, true);
            }
            @Override
            public void onSelectLinea(sdTicketLinea linea) {
                LINEA = linea;
            }
        });
        PLINEA.setLinea(LINEA);
        
        LL[0].addView(layout);

        // TICKET TAB
        LL[1] = new LinearLayout(context);
        LL[1].setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT));
        LL[1].setOrientation(LinearLayout.VERTICAL);
        LL[1].setGravity(Gravity.CENTER_HORIZONTAL);
        LL[1].setPadding(10, 0, 10, 0);

        LinearLayout INNER = new LinearLayout(context);
        // The ticket column fills the page on smaller devices. When pBasics.isPlus8Inch() is true,
        // its width comes from setMaxWidthInDP(4f) and LL[1] centres it horizontally.
        if (!pBasics.isPlus8Inch())
            INNER.setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT));
        else
            INNER.setLayoutParams(new LinearLayout.LayoutParams((int)pBasics.setMaxWidthInDP(4f), ViewPager.LayoutParams.FILL_PARENT));
        INNER.setOrientation(LinearLayout.VERTICAL);

        LL[1].addView(INNER);

        // The ticket view is editable, and its line editor is linked below through PADLINEA.
        CTICKET = new cTicketVista(context);
    	CTICKET.ReadOnly = false;
        CTICKET.CreateVisualComponent(INNER);
        CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {
            @Override
            public void onTicketSaved() {
            }
            @Override
            public void onTicketReaded(sdTicket elemento) {
                // Only here does the ticket become known: TICKET and the line editor receive it,
                // and the title reads "<menupad> - <Ticket>: CAJA/number". The adapters are
                // attached afterwards, so family selection, which reads the ticket tariff, cannot
                // run before a ticket exists.
                TICKET = elemento;
                PLINEA.setTicket(elemento);
                SetTitle(getResources().getString(R.string.menupad)
                                + " - "
                                + getResources().getString(R.string.Ticket)
                                + ": "
                                + elemento.GetCabecera().getCaja()
                                + "/"
                                + cMain.dFormat.format(elemento.GetCabecera().getNumticket().doubleValue())
                );
                gView.setAdapter(familiasAdapter);
                grid.setAdapter(productosAdapter);
            }

            @Override
            public void onTicketChanged(sdTicket elemento) {
            }
            @Override
            public boolean onLineClicked(sdTicketLinea elemento) {
                return false;
            }

            @Override
            public boolean onCabeceraClicked() {
                return false;
            }

            @Override
            public void onJornadaClosed() {
            }
        });
        CTICKET.PADLINEA = PLINEA;


        // The action bar is rebuilt along with the views.
        SetPadActions();
    }

    @Override
    protected void MenuCreated() {
    }

    public void SetPadActions(){

        // The anchored action bar holds a single "Continuar" action, placed in layoutActionsPDA.
        ABAR = new gsActionBar(context);

        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);

        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        ABAR.CreateVisualComponent();
        ABAR.Show();
    }

    @Override
    protected void DoAction(gsAction action) {
        // The action code is compared case-insensitively, so "Continuar" closes the screen through
        // the same path as the back key.
        if (action.getCodigo().equalsIgnoreCase("continuar"))
            CerrarPantalla();
    }

    protected void ExecuteFamiliaSeleccion(){
        SetNombreFamilia();
    }

	/**
	 * Reloads the product data source for FAMILIA at the ticket's tariff, reinstalls the product
	 * listener and looks up the family name shown in the popup. Any exception is swallowed and
	 * leaves NOMBREFAMILIA unchanged, for instance when TICKET is still null.
	 */
	protected void SetNombreFamilia(){
		try {
			productosAdapterDB.RefreshDB(FAMILIA, TICKET.GetCabecera().getTarifa());
	        productosAdapter.setOnProductoListener(new cPadProductosAdapter.OnProductoListener() {
				@Override
				public void onProductoAdd(String PRODUCTO, String NOMBRE) {
                    // Each add request puts one unit of the product on the ticket, with an article
                    // generated from the product code.
                    CTICKET.AddProductoGeneric(PRODUCTO, 1F, NOMBRE, null, null,cPersistArticulos.generateArticulo(PRODUCTO));
				}
				@Override
				public void onProductoInfo(String PRODUCTO, String NOMBREPRODUCTO) {
	                // An open popup is closed before the new one is built, so only one is shown at
	                // a time.
	                if ((Popup != null) && (Popup.isShowing())) Popup.dismiss();
					ShowPopup(PRODUCTO, NOMBREPRODUCTO);
				}
	        });
	        NOMBREFAMILIA = cDBFamilias.GetFamiliaName(FAMILIA);
		}
		catch (Exception ex) {}
	}
	
    /**
     * Opens a popup sized from the display, e.g. 800x1280 gives 750x1130, with product details
     * read from tm_ArticulosPad. If no row matches, the fields keep the layout's defaults. Any
     * touch passed to the interceptor or the exit button dismisses the popup and clears Popup.
     */
    @SuppressLint("NewApi")
	protected void ShowPopup(String PRODUCTO,String NOMBREPRODUCTO) {

        // Kept so a configuration change can reopen this product's popup.
        _PRODUCTO = PRODUCTO;
        _NOMBREPRODUCTO = NOMBREPRODUCTO;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the layout of the popup window
        View layout = inflater.inflate(R.layout.infoproducto, null);

        Display POPDISPLAY = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        //create the popup window
        Popup = new PopupWindow(layout, POPDISPLAY.getWidth() - 50, POPDISPLAY.getHeight() - 150);

        Popup.setOutsideTouchable(false);

        // The interceptor consumes each touch and closes the popup, so taps never reach the
        // popup's own content.
        Popup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Popup.dismiss();
                Popup = null;
                return true;
            }
        });

        Button BT = (Button)layout.findViewById(R.id.btsalir);
        BT.setTypeface(cMain.tf_bi);

        BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Popup.dismiss();
                Popup = null;
            }
        });

        // A temporary data source on the "main" connection is opened for this single query and
        // torn down after reading.
        gsGenericDataSource VACT1 = new gsGenericDataSource(null);
        VACT1.setConnectionId("main");
        // Quotes are doubled so the product code cannot break out of the SQL literal
        String CODIGOSQL = (PRODUCTO == null) ? null : PRODUCTO.replace("'", "''");
        VACT1.setQuery("SELECT * from tm_ArticulosPad where Codigo = '" + CODIGOSQL + "'");
        VACT1.ActivateDataConnection();
        Cursor THECURSOR1 = VACT1.GetCursor().getCursor();

        // Only the first row is used when the code matches more than one.
        if (THECURSOR1.getCount() > 0) {
            THECURSOR1.moveToFirst();

            // The image is set only when the Imagen column is not null; otherwise the layout's
            // default image stays.
            if (THECURSOR1.getBlob(THECURSOR1.getColumnIndex("Imagen")) != null) {
                ImageView im = (ImageView) layout.findViewById(R.id.infoproducto_imagen);
                im.setImageDrawable(pImage.GetImagefromBytes(THECURSOR1.getBlob(THECURSOR1.getColumnIndex("Imagen")), cCore.context));
            }

            ((TextView) layout.findViewById(R.id.infoproducto_producto)).setText(NOMBREPRODUCTO);
            ((TextView) layout.findViewById(R.id.infoproducto_producto)).setTypeface(cMain.tf_bi);

            ((TextView) layout.findViewById(R.id.infoproducto_familia)).setText(NOMBREFAMILIA);
            ((TextView) layout.findViewById(R.id.infoproducto_familia)).setTypeface(cMain.tf_ni);

            ((TextView) layout.findViewById(R.id.infoproducto_importe)).setText(cMain.nFormat.format(cDBProductos.GetProductoImporte(PRODUCTO, TICKET.GetCabecera().getTarifa(), null)));
            ((TextView) layout.findViewById(R.id.infoproducto_importe)).setTypeface(cMain.tf_bi);

            WebView AA = ((WebView) layout.findViewById(R.id.infoweb));

            // When pBasics.isPlus30() is true, the WebView draws with a software layer.
            if (pBasics.isPlus30())
                AA.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Links are loaded inside the same WebView instead of leaving the screen.
            AA.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            // Built-in sample HTML, used when the Info column is null.
            String htmldata = "<p>Esto es un ejemplo de descripción de las las características de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en Itálica</em> y <u>Textos Subrayados</u>.</p><p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>";
            if (THECURSOR1.getBlob(THECURSOR1.getColumnIndex("Info")) != null) {
                byte[] BLOB = THECURSOR1.getBlob(THECURSOR1.getColumnIndex("Info"));
                // The blob is decoded with the platform default charset. One trailing NUL
                // character is then removed, e.g. "abc\0" becomes "abc".
                htmldata = new String(BLOB);

                // Takes the last character; for an empty string Math.max gives index 0 and an
                // empty array, so the check below is skipped.
                char[] CAD = htmldata.substring(Math.max(htmldata.length() - 1, 0)).toCharArray();

                if (CAD.length > 0 && CAD[0] == 0) {
                    htmldata = htmldata.substring(0, htmldata.length() - 1);
                }

            }
            // The body font is 12px by default, 24px when pBasics.IsFullSize() is true, and 16px
            // when only IsLarge() is true, checked in that order.
            String htmlCABECERA = "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                    "<title>Untitled Document</title>" +
                    "<style type=\"text/css\">" +
                    "body { font-family: \"Times New Roman\", Times, serif; font-size: 12px; font-style: italic;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body>";

            if (pBasics.IsFullSize())
                htmlCABECERA = "<head>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                        "<title>Untitled Document</title>" +
                        "<style type=\"text/css\">" +
                        "body { font-family: \"Times New Roman\", Times, serif; font-size: 24px; font-style: italic;" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body>";
            else if (IsLarge())
                htmlCABECERA = "<head>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                        "<title>Untitled Document</title>" +
                        "<style type=\"text/css\">" +
                        "body { font-family: \"Times New Roman\", Times, serif; font-size: 16px; font-style: italic;" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body>";

            String htmlPIE = "</body>";
            htmldata = htmlCABECERA + htmldata + htmlPIE;
            AA.setBackgroundColor(Color.TRANSPARENT);
            // Loaded with no base URL and about:blank as the history URL.
            AA.loadDataWithBaseURL(null, htmldata, "text/html", "utf-8", "about:blank");
        }
        // The cursor and data source are released whether or not a row was found.
        THECURSOR1.close();
        VACT1.CloseDataConnection();
        VACT1.Destroy();

        //display the popup window
        Popup.setFocusable(true);
        // Made focusable before showing so the popup takes input focus. It is centred on the
        // window of the header view, shifted 30 pixels on the y axis.
        Popup.showAtLocation((View) findViewById(R.id.pad_cabecera), Gravity.CENTER, 0, 30);
    }

	protected void ShowSincronizarForm() {
		// Opens the synchronisation screen without waiting for a result.
		Intent sincronizar = new Intent(this, pSincronizar.class);
		startActivity(sincronizar);		
	}

	/**
	 * Closes without saving, renaming or unlocking, and returns the CAJA and CODIGO received in
	 * the intent with result 1. It depends on the data sources created in onStart.
	 */
	protected void ForceCerrarPantalla() {
		familiasAdapterDB.StopDB();
		productosAdapterDB.StopDB();
        // The ticket listener is detached first, so no ticket callback touches fields that are
        // being cleared.
        CTICKET.setOnTicketListener(null);
		familiasAdapter = null;
		productosAdapter = null;
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA", CAJA);
        callingIntent.putExtra("CODIGO", CODIGO);
        TICKET = null;
        if (CTICKET != null){
            CTICKET.CloseView();
            CTICKET.Destroy();
        }
        CTICKET = null;
        setResult(1, callingIntent);
        finish();
	}

	/**
	 * Closes the screen. When a ticket is loaded and its zona is empty, a name card is shown first
	 * and the closing waits for its callback; otherwise the screen closes at once. Both paths save
	 * a loaded ticket and return its caja and number. Without a ticket they unlock the code when
	 * above -1 and return an empty CAJA with code 0.
	 */
	protected void CerrarPantalla() {
		familiasAdapterDB.StopDB();
		productosAdapterDB.StopDB();
        CTICKET.setOnTicketListener(null);
		familiasAdapter = null;
		productosAdapter = null;
        if (CTICKET != null){

            // pBasics.isNotNullAndEmpty on the zona decides the path: when it returns false the
            // ticket is named first.
            if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {

                final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
                // The card starts from the ticket's current parking name.
                cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);
                cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int ButtonId,ArrayList<String> value) {

                        // Button 0 freezes the header and stores the chosen name; any other button
                        // skips renaming but still closes the screen.
                        if (ButtonId == 0) {
                            TICKET.GetCabecera().Freeze();
                            TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                        }

                        callingIntent = new Intent();

                        if (TICKET != null) {
                            CTICKET.SaveTicket();
                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                        } else {
                            // The unlock request runs only for CODIGO above -1, i.e. when an
                            // existing ticket code was passed; -1 created a new ticket instead.
                            if (CODIGO > -1) {
                                cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                DATA.TRAINING = cMain.TRAINING;
                                DATA.CAJA = CAJA;
                                DATA.CODIGO = CODIGO;
                                cCommInstance.execute((cDBTicket.cCommUnlockTicketData) DATA);
                            }
                            // Without a ticket the caller receives an empty CAJA and code 0.
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                        }
                        TICKET = null;
                        if (CTICKET != null){
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        setResult(1, callingIntent);
                        finish();
                        return true;
                    }
                });
                // The card is shown here and the activity stays open until one of its buttons runs
                // the callback above.
                cAMS.CreateLayout("main");
            } else {

                callingIntent = new Intent();

                // Same closing as the card callback, done immediately when no name is needed.
                if (TICKET != null) {
                    CTICKET.SaveTicket();
                    callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                    callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                } else {
                    if (CODIGO > -1) {
                        cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                        cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                        DATA.TRAINING = cMain.TRAINING;
                        DATA.CAJA = CAJA;
                        DATA.CODIGO = CODIGO;
                        cCommInstance.execute((cDBTicket.cCommUnlockTicketData) DATA);
                    }
                    callingIntent.putExtra("CAJA", "");
                    callingIntent.putExtra("CODIGO", 0);
                }
                TICKET = null;
                if (CTICKET != null){
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;
                setResult(1, callingIntent);
                finish();
            }
        }
	}


    /**
     * Serves the two prebuilt layouts in LL instead of creating views. instantiateItem adds the
     * stored layout to the pager and destroyItem removes it, so the same view objects are reused.
     * saveState returns null, so onConfigurationChanged restores the page itself.
     */
    private class sliderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return LL.length;
        }
        @Override
        public Object instantiateItem(View collection, int position) {
            LinearLayout theObject = LL[position];
            ((ViewPager)collection).addView(theObject, 0);
            return theObject;
        }
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((LinearLayout) view);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, since each object returned is the layout itself.
            return view == ((LinearLayout)object);
        }
        @Override
        public void finishUpdate(View container) {}
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View container) {}
    }

    //PAGER CLASS
    private class MyPageChangeListener extends
     ViewPager.SimpleOnPageChangeListener {
     @Override
     public void onPageSelected(int position) {

    	focusedPage = position;
     }
    }

	/**
	 * Handles carousel selections. Events are ignored while leaving or before the adapter is
	 * attached, which happens only in onTicketReaded. Otherwise the family code at the position
	 * becomes FAMILIA, the selected view plays the grow animation and the products refresh.
	 */
	private class SelectListener implements AdapterView.OnItemSelectedListener {
		private Animation grow = AnimationUtils.loadAnimation(pPad.this, R.anim.scalegalleryup);
		private Animation ungrow = AnimationUtils.loadAnimation(pPad.this, R.anim.scalegallerydown);
		
		private int last = 0;
		
		public SelectListener() {}

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			if (SALIENDO) return;		
			Gallery gView = (Gallery)findViewById(R.id.familias_carousel);
			if ((gView == null) || (gView.getAdapter()==null)) return;
			
			try {
				// A failed lookup leaves FAMILIA empty rather than keeping the previous family.
				FAMILIA = ((cPadFamiliasAdapterImages)gView.getAdapter()).getItemCodigo(position);
			} catch (Exception ex) {FAMILIA="";}
            View sideView = null;
            // The view found under the previous position as id has its animation cleared, unless
            // the same position was selected again.
            sideView = parent.findViewById(last);
            if ((sideView != null) && (last != position)) sideView.clearAnimation();
            if (v != null) v.startAnimation(grow);
			last = position;
			ExecuteFamiliaSeleccion();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
}
