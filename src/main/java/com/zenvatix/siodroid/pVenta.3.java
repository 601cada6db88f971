package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.viewpagerindicator.CirclePageIndicator;

public class pVenta extends cSiodroidActivity {

    /**
     * This is the lock object for every access to IOB.
     */
    private static final Object IOBOBJECT = new Object();

    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;

    private sdTicket TICKET;
    private String FAMILIA = "";
    private dProductoLinea LPRODUCTO;
    private cBotoneraTicket cMV;


    cCustomViewPager vPager;
    sliderPagerAdapter vPageAdapter;
    /**
     * There are always two pager pages: index 0 holds the ticket and index 1 holds the products.
     * getCount relies on this length.
     */
    LinearLayout LL[] = new LinearLayout[2];
    private boolean LOADED = false;
    RelativeLayout MAINLAYOUT;
    LinearLayout mCabecera = null;

    LinearLayout rootView;
    LinearLayout keyboardView;
    private Context context;
    inoutBusy IOB = null;
    CirclePageIndicator indicator;

    /**
     * This adapter serves the fixed LL pages. Each page's layout is also its key object, so
     * isViewFromObject is an identity test.
     */
    private class sliderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return LL.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // The page is inserted at child index 0 of the pager, and the same layout is returned
            // as its key.
            LinearLayout theObject = LL[position];
            ((ViewPager) collection).addView((View) theObject, 0);
            return theObject;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it receives, so pages are
            // not restored from saved state.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * This builds the sales screen. Devices of 8 inches or more get side-by-side panes. Other
     * devices get a two-page pager with the ticket and the products. It returns false when the
     * layout does not fit, and the final setup steps are then skipped.
     */
    private boolean SetScreenView() {

        // CREATE LAYOUT
        if (!pBasics.IsFullSize()) {
            setContentView(R.layout.ventasimple);
        } else {
            setContentView(R.layout.venta);
        }

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        if (!pBasics.IsFullSize()) {
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
        } else {
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
        }

        mCabecera = (LinearLayout) findViewById(R.id.venta_cabecera);
        MountCabecera(context, mCabecera);

        //
        // Views
        //
        if (pBasics.isPlus8Inch()) {

            boolean isMaxi = pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S");

            // Both containers must exist before any weights or controls are touched. Otherwise the
            // user is told the resolution is wrong and the method returns false.
            if (findViewById(R.id.venta_lyarticulos) == null || findViewById(R.id.venta_lyopticket) == null) {
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                return false;
            }


            // With the large-key setting "S", the left pane and the ticket pane get weights 6 and
            // 4. A failed lookup or cast shows the same resolution message and returns false.
            if (isMaxi) {
                try {
                    LinearLayout.LayoutParams layoutParam;
                    layoutParam = (LinearLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.venta_lyleft)).getLayoutParams();
                    layoutParam.weight = 6;

                    layoutParam = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyopticket)).getLayoutParams();
                    layoutParam.weight = 4;
                } catch (Exception e) {
                    pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                    return false;
                }
            }

            //
            // Controls
            //
            // PRODUCTOS
            CPRODUCTOS = new cVentaProductos(context);
            CPRODUCTOS.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyarticulos), this);
            CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {

                @Override
                public void onFamiliaSelect(String familia) {
                    cCommon.ClearSIOTOAST();

                    FAMILIA = familia;
                }

                @Override
                public void onArticuloSelect(String articulo, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    // Articles can only be added once a ticket has been read.
                    if (LOADED) AddProducto(articulo, ARTICULO);
                }

                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    if (LOADED)
                        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
                            ShowLongClickPopup(elemento, ARTICULO);
                }

                @Override
                public void onCreateArticulo(String familia) {
                    CreateProducto(familia);
                }
            });
            // In this layout the initial "*****" family selection is posted 300 ms later on the
            // main looper. The pager layout calls it directly.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CPRODUCTOS.ExecuteFamiliaSeleccion("*****");

                }
            }, 300);

            // TICKET
            CTICKET = new cTicketVista(context);
            CTICKET.ReadOnly = false;
            CTICKET.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyticket));
            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                @Override
                public void onJornadaClosed() {
                    ForceCerrarPantalla();
                }

                @Override
                public void onTicketReaded(sdTicket elemento) {
                    // The busy indicator is destroyed and cleared under the shared lock, so other
                    // code taking IOBOBJECT sees either the live indicator or null.
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    // A null ticket from the read closes the screen. Until a ticket arrives,
                    // LOADED stays false and product taps are ignored.
                    if (elemento == null) {
                        ForceCerrarPantalla();
                    } else {
                        TICKET = elemento;
                        LOADED = true;

                        // Stocks are recalculated after each ticket read only when STOCKENVENTA is
                        // "S".
                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                            cPersistFamilias.RecalculateStocks();
                    }
                }

                @Override
                public void onTicketChanged(sdTicket elemento) {
                }

                @Override
                public void onTicketSaved() {

                }

                @Override
                public boolean onLineClicked(sdTicketLinea elemento) {
                    cCommon.ClearSIOTOAST();

                    // With an empty keypad the click is reported as not handled.
                    if (KB_IsEmpty()) return false;

                    if (KB_IsPercent()) {
                        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }

                        // Percentages from 0 to 100 inclusive are accepted. Anything else is
                        // rejected and the keypad is cleared.
                        if (KB_GetPercent() < 0 || KB_GetPercent() > 100) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                            KB_Clear();
                            return true;
                        }


                        // Lines with invitation "S" keep their discount. The typed percent is
                        // dropped silently and the keypad is still cleared below.
                        if (!pBasics.isEquals(elemento.getInvitacion(), "S")) {
                            elemento.Freeze();
                            elemento.setPorcentajeDescuento(KB_GetPercent());
                            elemento.UnFreeze();
                        }
                    } else {
                        if (KB_IsUnits()) {
                            // Being refused here does not return. The price branch below still
                            // runs and the keypad is still cleared.
                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                // Zero units marks the line "D" instead of storing 0 units.
                                if (KB_GetUnits() == 0) {
                                    elemento.Freeze();
                                    elemento.setEstado("D");
                                    elemento.UnFreeze();
                                } else {

                                    // With PLUS_MINUS off, a line must keep the sign of the ticket
                                    // total. For example, a total of 10 with -2 units at 3 gives
                                    // -6 and is rejected. A total of exactly 0 passes both checks.
                                    if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")) {

                                        if (TICKET.GetCabecera().getImporte() > 0
                                                && (KB_GetUnits() * elemento.getImporteArticulo()) < 0) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                            return true;
                                        } else if (TICKET.GetCabecera().getImporte() < 0
                                                && (KB_GetUnits() * elemento.getImporteArticulo()) > 0) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                            return true;
                                        }

                                    }

                                    // Lowering the units splits the line instead of only editing
                                    // it. The copy keeps the old values, takes the difference and
                                    // is marked "D". For example, a 5-unit line with 3 typed gives
                                    // a "D" copy of 2 units, and the original becomes 3. Raising
                                    // the units goes straight to the edit below.
                                    if (KB_GetUnits() < elemento.getUnidades()) {
                                        //Creamos un nuevo con valores anteriores a partir del elemento actual y editamos el actual
                                        sdTicketLinea tNew = new sdTicketLinea();
                                        tNew.Freeze();
                                        cTicket.getzTicket().DuplicateLinea(elemento, tNew);
                                        tNew.setEstado("D");
                                        tNew.setUnidades(elemento.getUnidades() - KB_GetUnits());
                                        tNew.Freeze();
                                        // Añadimos manualmente
                                        TICKET.AddTicketLineaNoNotifyCreation(tNew);
                                        tNew.setLinea(TICKET.GetLineasTicket().size());
                                        tNew.setEstado("D");
                                        tNew.UnFreezeNoMessage();
                                    }
                                    elemento.Freeze();
                                    elemento.setUnidades(KB_GetUnits());
                                    elemento.UnFreeze();
                                }
                            }
                        }
                        // The price check is separate from the units check, so one keypad entry
                        // can change both.
                        if (KB_IsPrice()) {
                            if (CTICKET.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistArticulos.generateArticulo(elemento.getCodigoArticulo()))) {
                                elemento.Freeze();

                                // For VAT-included tariffs the typed price is stored as it is.
                                // Otherwise it goes through cCacheImpuestos together with the
                                // tariff, tax type, line units and the article's UnidadValor.
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    elemento.setImporteArticulo(KB_GetPrice());
                                else {
                                    ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());
                                    elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(),
                                            TICKET.GetCabecera().getTarifa(), KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),
                                            elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
                                }

                                elemento.UnFreeze();
                            }
                        }
                    }
                    KB_Clear();
                    return true;
                }

                @Override
                public boolean onCabeceraClicked() {
                    // A header click switches the action buttons to the "header" page, and only
                    // when they exist.
                    if (cMV != null) cMV.setPage("header");
                    return true;
                }
            });

            final ViewTreeObserver vto = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int HEIGHT = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getHeight();
                    // While the height is still 0 the listener stays registered and tries again on
                    // the next pre-draw. Once a height exists it removes itself, so the split is
                    // applied once.
                    if (HEIGHT != 0) {
                        // A stored observer can die after layout changes. In that case the current
                        // observer of the view is used to remove the listener.
                        if (vto.isAlive())
                            vto.removeOnPreDrawListener(this);
                        else if (findViewById(R.id.venta_lyopticket) != null) {
                            ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getViewTreeObserver();
                            VT.removeOnPreDrawListener(this);
                        }
                        // Reparto de la altura: 2/3 para el ticket y 1/3 para las acciones
                        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyticket)).getLayoutParams();
                        // The measured height is split two thirds to the ticket less 20 dp, and
                        // one third to the actions. For example, 900 px at density 2 gives 600 -
                        // 40 = 560 px for the ticket and 300 px for the actions. Each part is cast
                        // to int separately, so fractions are dropped.
                        LP.height = (int) (HEIGHT / 3f * 2f) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                        ((LinearLayout) findViewById(R.id.venta_lyticket)).setLayoutParams(LP);
                        LinearLayout.LayoutParams LP1 = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyactions)).getLayoutParams();
                        LP1.height = (int) (HEIGHT / 3f);
                        ((LinearLayout) findViewById(R.id.venta_lyactions)).setLayoutParams(LP1);
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });

        } else {


            //
            // Controls
            //
            // TICKET
            indicator = new CirclePageIndicator(context);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            indicator.setPadding(0, 0, 0, 8);
            indicator.setBackgroundColor(Color.TRANSPARENT);
            indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));

            //create view pager
    		vPageAdapter = new sliderPagerAdapter();
            vPager = new cCustomViewPager(context);

            RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            vPager.setLayoutParams(LP);

            vPager.setAdapter(vPageAdapter);
            indicator.setViewPager(vPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageSelected(int position) {
                }
            });

            ((LinearLayout) findViewById(R.id.venta_lyticket)).addView(indicator);

            // rootView stacks the pager above keyboardView, and the indicator sits above both in
            // venta_lyticket.
            rootView = new LinearLayout(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            rootView.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(R.id.venta_lyticket)).addView(rootView);
            rootView.addView(vPager);

            keyboardView = new LinearLayout(context);
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            keyboardView.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(keyboardView);


            LL[0] = new LinearLayout(context);
            LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            LL[0].setOrientation(LinearLayout.VERTICAL);
            LL[0].setPadding(10, 0, 10, 0);
            CTICKET = new cTicketVista(context);
            CTICKET.ReadOnly = false;
            CTICKET.CreateVisualComponent(LL[0]);
            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                @Override
                public void onJornadaClosed() {
                    ForceCerrarPantalla();
                }

                @Override
                public void onTicketReaded(sdTicket elemento) {
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    if (elemento == null) {
                        ForceCerrarPantalla();
                    } else {
                        TICKET = elemento;
                        LOADED = true;
                        // The product line is given the loaded ticket here. CPRODUCTOS received
                        // TICKET when it was built, which may be before this callback.
                        if (LPRODUCTO != null) LPRODUCTO.setTicket(TICKET);

                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                            cPersistFamilias.RecalculateStocks();
                    }
                }

                @Override
                public void onTicketChanged(sdTicket elemento) {
                }

                @Override
                public void onTicketSaved() {

                }

                @Override
                public boolean onLineClicked(sdTicketLinea elemento) {
                    cCommon.ClearSIOTOAST();

                    if (KB_IsEmpty()) return false;

                    if (KB_IsPercent()) {
                        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }

                        if (KB_GetPercent() < 0 || KB_GetPercent() > 100) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                            KB_Clear();
                            return true;
                        }


                        if (!pBasics.isEquals(elemento.getInvitacion(), "S")) {
                            elemento.Freeze();
                            elemento.setPorcentajeDescuento(KB_GetPercent());
                            elemento.UnFreeze();
                        }
                    } else {
                        if (KB_IsUnits()) {
                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                // In this layout the typed units are stored as they are. There is
                                // no zero-to-"D" rule, sign check or line split as in the wide
                                // layout.
                                elemento.Freeze();
                                elemento.setUnidades(KB_GetUnits());
                                elemento.UnFreeze();
                            }
                        }
                        if (KB_IsPrice()) {
                            if (CTICKET.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistArticulos.generateArticulo(elemento.getCodigoArticulo()))) {
                                elemento.Freeze();

                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    elemento.setImporteArticulo(KB_GetPrice());
                                else {
                                    ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());
                                    elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(),
                                            TICKET.GetCabecera().getTarifa(), KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),
                                            elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
                                }

                                elemento.UnFreeze();
                            }
                        }
                    }
                    KB_Clear();
                    return true;
                }

                @Override
                public boolean onCabeceraClicked() {
                    if (cMV != null) cMV.setPage("header");
                    return true;
                }
            });

            final ViewTreeObserver vto = LL[0].getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // This listener removes itself on the first pre-draw, whatever the height is.
                    if (vto.isAlive())
                        vto.removeOnPreDrawListener(this);
                    else if (LL[0]!=null) {
                        ViewTreeObserver VT = LL[0].getViewTreeObserver();
                        VT.removeOnPreDrawListener(this);
                    }
                    LL[0].getHeight();

                    return true;
                }
            });

            LL[1] = new LinearLayout(context);
            LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            LL[1].setOrientation(LinearLayout.VERTICAL);
            LL[1].setPadding(10, 0, 10, 0);

            // PANTALLA DE PRODUCTOS
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with LL[1] as parent but not attached, then added once by
            // hand, so it gets LinearLayout params.
            RelativeLayout RL = (RelativeLayout) infalInflater.inflate(R.layout.productos, LL[1], false);
            LL[1].addView(RL);

            LPRODUCTO = new dProductoLinea(context, (RelativeLayout) RL.findViewById(R.id.productos_linea));
            LPRODUCTO.Initialize();
            CPRODUCTOS = new cVentaProductos(context);
            CPRODUCTOS.SetTicket(TICKET);
            // If the product grid cannot be built, the resolution message is shown and the method
            // returns false before any listeners are attached.
            try {
                CPRODUCTOS.CreateVisualComponent((LinearLayout) RL.findViewById(R.id.productos_grid), this);
            } catch (Exception e) {
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                return false;
            }
            CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String familia) {
                    cCommon.ClearSIOTOAST();

                    FAMILIA = familia;
                }

                @Override
                public void onArticuloSelect(String articulo, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    if (LOADED) AddProducto(articulo, ARTICULO);
                }

                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    if (LOADED)
                        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
                            ShowLongClickPopup(elemento, ARTICULO);
                }

                @Override
                public void onCreateArticulo(String familia) {
                    CreateProducto(familia);
                }
            });

            // This links the ticket view to the product line built above.
            CTICKET.PRODUCTOLINEA = LPRODUCTO;

            // This runs right away, unlike the delayed call in the wide layout.
            CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
        }

        // Both layouts install this empty discard listener, so nothing happens when a line is
        // discarded.
        CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLinea elemento) {
            }
        });

        // These run only when neither branch has returned false.
        CreateVisualComponents();
        SetVentaActions();

        return true;
    }

}
