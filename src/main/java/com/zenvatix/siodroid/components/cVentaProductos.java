/*
 * Builds and drives a sales screen's family and product pickers. CreateVisualComponent lays out
 * the views in one of two arrangements, depending on pBasics.IsFullSize(). SetNombreFamilia then
 * fills the product table for the family code held in FAMILIA. When IsFullSize() is false, a
 * button toggles a collapsible grid of families backed by the shared cMain.ventaFamiliasAdapter.
 * When it is true, a side table fed by familiasTableAdapter sits beside the product table. Both
 * family click handlers store the chosen code, collapse the family panel if it is open, notify the
 * OnProductoListener and reload the products, so the constructor and CreateVisualComponent must
 * run before any reload.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;

public class cVentaProductos extends cSiodroidComponent {
    /**
     * Code of the family whose products are shown. It stays empty until a family is clicked or
     * ExecuteFamiliaSeleccion runs, and it is passed to the product adapter and to the name lookup
     * in SetNombreFamilia.
     */
    public String FAMILIA = "";
    /**
     * Label restored on bt_familia when the family list collapses. Only SetNombreFamilia
     * overwrites it, and only when IsFullSize() is false.
     */
    public String NOMBREFAMILIA = "1";
    /**
     * Grid size fallbacks; the constructor replaces both with the configured or default counts.
     */
    int TABLECOLUMNS = 4;
    int TABLEROWS = 4;
    Context mContext = null;
    LinearLayout tableProductos;
    GridView gridProductos;
    private cVentaProductosTableAdapter productosTableAdapter = null;
    private cVentaFamiliasTableAdapter familiasTableAdapter = null;
    private boolean imagesVisibility = true;
    Button bt_familia;
    LinearLayout tableFamilias;
    GridView gridFamilias;
    private ViewGroup THEVIEW;
    private RelativeLayout THEVIEWRL;
    RelativeLayout cabeceraTicket;
    private RelativeLayout LFAM;
    /**
     * Both are set from 151 dp in the constructor. WIDTHFAMILIA can later be forced to 0 in
     * CreateVisualComponent, which gives the family column zero width.
     */
    int WIDTHFAMILIA = 0;
    int HEIGHTFAMILIA = 0;
    OnProductoListener onProductoListener = null;
    /**
     * True while LFAM has been enlarged to show the family list. Each family click handler
     * collapses it back and clears this flag.
     */
    private boolean FamiliasExpanded = false;
    private LinearLayout layoutLista;
    /**
     * True while the family table is on the left. SetScreenNormal and SetScreenReverse flip it,
     * and each acts only when the flag is in the opposite state.
     */
    public boolean isScreenNormal = true;
    /**
     * Set to true only by SpinSpan.
     */
    Boolean FirstTime = false;

    /**
     * Needs a Context whose getApplicationContext() is a cMain, because it is cast to cMain here
     * and in the click handlers.
     */
    public cVentaProductos(Context pcontext) {
        super();
        mContext = pcontext;
        // applyDimension converts 151 dp to pixels using the screen density; for example, at a
        // density of 2.0 this gives 302 px.
        WIDTHFAMILIA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 151, mContext.getResources().getDisplayMetrics());
        HEIGHTFAMILIA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 151, mContext.getResources().getDisplayMetrics());
        // A null or empty setting is replaced by cSecuence's default and written back, so later
        // reads find a value. Text that is not an integer, such as "abc", makes parseInt throw,
        // and the default is used while the bad text stays stored.
        String rows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSROWS");
        if (!pBasics.isNotNullAndEmpty(rows)) {
            rows = String.valueOf(cSecuence.getDefaultRows());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSROWS", rows);
        }
        try {
            TABLEROWS = Integer.parseInt(rows);
        } catch (Exception ex) {
            TABLEROWS = cSecuence.getDefaultRows();
        }
        // Same read, store-default and parse fallback as for the row count, applied to the column
        // count.
        String Columns = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSCOLUMNS");
        if (!pBasics.isNotNullAndEmpty(Columns)) {
            Columns = String.valueOf(cSecuence.getDefaultCols());
            gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSCOLUMNS", Columns);
        }
        try {
            TABLECOLUMNS = Integer.parseInt(Columns);
        } catch (Exception ex) {
            TABLECOLUMNS = cSecuence.getDefaultCols();
        }

        cMain g = ((cMain) mContext.getApplicationContext());
        // The adapter lives in a static cMain field, so it is created only once and reused by
        // later instances. Each construction clears its selection and installs this instance's
        // click listener.
        if (cMain.ventaFamiliasAdapter == null) cMain.ventaFamiliasAdapter = new cVentaFamiliasAdapter(mContext);
        cMain.ventaFamiliasAdapter.ResetFamiliaSelected();
        cMain.ventaFamiliasAdapter.setOnElementSelected(new cVentaFamiliasAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object codigo) {
            }

            @Override
            public void onClick(Object sender, Object codigo) {
                // codigo is cast to String, so the adapter must pass a String code.
                FAMILIA = (String) codigo;
                if (pBasics.IsFullSize()) {
                    // Collapsing sets LFAM's height to HEIGHTFAMILIA when IsFullSize() is true, or
                    // to 0 otherwise. Nothing changes when the panel is not expanded.
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HEIGHTFAMILIA);
                        params.setMargins(0, 0, 0, 5);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = false;
                        // The scroll is posted to this thread's Handler so it runs on a later
                        // message, after the new layout params have been applied. It brings the
                        // selected family into view.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain g = ((cMain) mContext.getApplicationContext());
                                gridFamilias.smoothScrollToPosition(g.ventaFamiliasAdapter.getItemPos(FAMILIA));
                            }
                        });
                    }
                } else {
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        params.setMargins(0, 0, 0, 5);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = false;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain g = ((cMain) mContext.getApplicationContext());
                                gridFamilias.smoothScrollToPosition(g.ventaFamiliasAdapter.getItemPos(FAMILIA));
                            }
                        });
                    }

                }
                // The listener hears about the new family before the product table reloads for it.
                if (onProductoListener != null)
                    onProductoListener.onFamiliaSelect(FAMILIA);
                SetNombreFamilia(false);
            }
        });
        // This adapter feeds the side table used when IsFullSize() is true. Its collapse branch
        // restores the width WIDTHFAMILIA rather than a height.
        familiasTableAdapter = new cVentaFamiliasTableAdapter(mContext);
        familiasTableAdapter.setOnElementSelected(new cVentaFamiliasTableAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object codigo, cPersistFamilias.cFamilia FAMILIAOBJ) {
            }

            @Override
            public void onClick(Object sender, Object codigo, cPersistFamilias.cFamilia FAMILIAOBJ) {
                FAMILIA = (String) codigo;

                if (pBasics.IsFullSize()) {
                    if (FamiliasExpanded) {
                        // LFAM is only added to the view hierarchy when IsFullSize() is false, so
                        // in full size these params change a view that is not on screen.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 5);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = false;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain g = ((cMain) mContext.getApplicationContext());
                                gridFamilias.smoothScrollToPosition(g.ventaFamiliasAdapter.getItemPos(FAMILIA));
                            }
                        });
                    }
                } else {
                    if (FamiliasExpanded) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        params.setMargins(0, 0, 0, 5);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = false;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain g = ((cMain) mContext.getApplicationContext());
                                gridFamilias.smoothScrollToPosition(g.ventaFamiliasAdapter.getItemPos(FAMILIA));
                            }
                        });
                    }

                }
                if (onProductoListener != null)
                    onProductoListener.onFamiliaSelect(FAMILIA);
                SetNombreFamilia(false);
            }
        });
    }


    /**
     * Only acts when the value actually changes. It redraws the current page so the new image
     * setting shows without changing page.
     */
    public void setImagesVisibility(boolean valor) {
        if (imagesVisibility != valor) {
            imagesVisibility = valor;
            if (productosTableAdapter != null) {
                productosTableAdapter.setImagesVisibility(imagesVisibility);
                productosTableAdapter.setPage(productosTableAdapter.PAGINA_ACTUAL);
            }
        }
    }

    /**
     * Reads a static flag shared through cMain.
     */
    private boolean getFastClick() {
        return cMain.fastClick;
    }

    public void setOnProductoListener(OnProductoListener value) {
        onProductoListener = value;
    }

    @Override
    public void CreateVisualComponent(ViewGroup theview, Activity parentactivity) {
        THEVIEW = theview;
        if (!pBasics.IsFullSize()) {
            /** NEW FAMILY VIEW **/
            bt_familia = new Button(mContext);
            // The button shows the current family name and opens or closes the family grid below
            // it.
            bt_familia.setBackgroundResource(R.drawable.gridview_closedborder_3_grey_sweet3);
            bt_familia.setTextSize(18);
            bt_familia.setTextColor(Color.DKGRAY);
            bt_familia.setTypeface(bt_familia.getTypeface(), Typeface.BOLD);
            LinearLayout.LayoutParams paramsFam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsFam.setMargins(0, 0, 0, 5);
            bt_familia.setLayoutParams(paramsFam);
            theview.addView(bt_familia);


            // With two or fewer families the button is made INVISIBLE, which hides it but keeps
            // its space in the layout.
            if (cPersistFamilias.getLength() <= 2)
                bt_familia.setVisibility(View.INVISIBLE);

            bt_familia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding gives LFAM MATCH_PARENT height and titles the button with the
                    // family list string. Collapsing restores NOMBREFAMILIA, sets LFAM's height to
                    // 0 and scrolls the grid to the selected family.
                    if (!FamiliasExpanded) {
                        SpannableStringBuilder str = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Familias));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        str.setSpan(boldSpan, 0, cCommon.getLanguageString(R.string.Lista_de_Familias).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bt_familia.setText(str);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = true;
                    } else {
                        SpannableStringBuilder str = new SpannableStringBuilder(NOMBREFAMILIA);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        str.setSpan(boldSpan, 0, NOMBREFAMILIA.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bt_familia.setText(str);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        params.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(params);
                        FamiliasExpanded = false;
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cMain g = ((cMain) mContext.getApplicationContext());
                                gridFamilias.smoothScrollToPosition(g.ventaFamiliasAdapter.getItemPos(FAMILIA));
                            }
                        });
                    }
                }
            });
            // LFAM starts with zero height, so the family grid stays hidden until the button
            // expands it.
            LFAM = new RelativeLayout(mContext);
            LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            paramsL.setMargins(0, 0, 0, 0);
            LFAM.setLayoutParams(paramsL);
            gridFamilias = new GridView(mContext);
            RelativeLayout.LayoutParams paramsGrid = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsGrid.setMargins(0, 0, 0, 10);
            paramsGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsGrid.addRule(RelativeLayout.LEFT_OF, 19900);
            gridFamilias.setLayoutParams(paramsGrid);
            gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorfamiliastickets_v2", ""));


            // Portrait shows 4 family columns and landscape shows 6.
            if (IsDisplayPortrait())
                gridFamilias.setNumColumns(4);
            else
                gridFamilias.setNumColumns(6);

            gridFamilias.setHorizontalSpacing(6);
            gridFamilias.setVerticalSpacing(6);
            LFAM.addView(gridFamilias);
            /** FIN NEW FAMILY VIEW **/

            theview.addView(LFAM);
        } else {
            THEVIEWRL = new RelativeLayout(mContext);
            THEVIEWRL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market && cPersistFamilias.getLength() <= 2)
                WIDTHFAMILIA = 0;

            if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market && cPersistFamilias.getLength() <= 1)
                WIDTHFAMILIA = 0;

            LFAM = new RelativeLayout(mContext);
            LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsL.setMargins(0, 0, 0, 5);
            LFAM.setLayoutParams(paramsL);

            // The family table gets id 9998 so the product table can be placed RIGHT_OF it here,
            // and LEFT_OF it in SetScreenReverse.
            tableFamilias = new LinearLayout(mContext);
            RelativeLayout.LayoutParams paramsGrid = new RelativeLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tableFamilias.setLayoutParams(paramsGrid);
            tableFamilias.setId(9998);
            THEVIEWRL.addView(tableFamilias);

            // Uses the same (columns, rows, container) order as the product adapter, so this is 1
            // column of 9 rows, starting on page 1 with no family selected.
            familiasTableAdapter.setDimensions(1, 9, tableFamilias);
            familiasTableAdapter.setPage(1);
            familiasTableAdapter.ResetFamiliaSelected();

            theview.addView(THEVIEWRL);
        }

        if (!pBasics.IsFullSize()) {
            tableProductos = new LinearLayout(mContext);
            tableProductos.setMotionEventSplittingEnabled(false);//Para que no coja los eventos multitouch

            // The product table fills the rest of the vertical LinearLayout below the button and
            // LFAM, since it is added after them.
            LinearLayout.LayoutParams paramsG = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsG.setMargins(0, 0, 0, 10);
            tableProductos.setLayoutParams(paramsG);
            tableProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos", ""));
            if (theview != null)
                theview.addView(tableProductos);
            cMain g = ((cMain) mContext.getApplicationContext());
            // The shared family adapter is attached to the grid only in this layout, after the
            // grid exists.
            gridFamilias.setAdapter(g.ventaFamiliasAdapter);

        } else {
            tableProductos = new LinearLayout(mContext);
            tableProductos.setMotionEventSplittingEnabled(false);//Para que no coja los eventos multitouch
            // Placing it RIGHT_OF id 9998 puts the products beside the family table; with
            // WIDTHFAMILIA at 0 they take the full width.
            RelativeLayout.LayoutParams paramsG = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsG.setMargins(10, 0, 10, 0);
            paramsG.addRule(RelativeLayout.RIGHT_OF, tableFamilias.getId());
            tableProductos.setLayoutParams(paramsG);
            tableProductos.setId(9999);
            tableProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos", ""));
            if (THEVIEWRL != null)
                THEVIEWRL.addView(tableProductos);
        }
        // Loads products for the current FAMILIA, page 1, and sets the button label.
        SetNombreFamilia(false);
    }

    /**
     * Only applies when IsFullSize() is true and the layout is currently reversed. It needs
     * CreateVisualComponent to have built THEVIEWRL, tableFamilias and tableProductos. Both views
     * are removed and re-added with new params so the RelativeLayout rules take effect.
     */
    public void SetScreenNormal() {
        if (pBasics.IsFullSize()) {
            if (!isScreenNormal) {
                THEVIEWRL.removeAllViews();

                RelativeLayout.LayoutParams paramsGrid = new RelativeLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsGrid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tableFamilias.setLayoutParams(paramsGrid);
                THEVIEWRL.addView(tableFamilias);

                RelativeLayout.LayoutParams paramsG = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsG.setMargins(10, 0, 10, 0);
                paramsG.addRule(RelativeLayout.RIGHT_OF, tableFamilias.getId());
                tableProductos.setLayoutParams(paramsG);
                THEVIEWRL.addView(tableProductos);

                isScreenNormal = true;
            }
        }
    }

    /**
     * Mirror of SetScreenNormal: it puts the family table on the right edge and the products to
     * its left, aligned to the left edge.
     */
    public void SetScreenReverse() {
        if (pBasics.IsFullSize()) {
            if (isScreenNormal) {
                THEVIEWRL.removeAllViews();

                RelativeLayout.LayoutParams paramsGrid = new RelativeLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsGrid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tableFamilias.setLayoutParams(paramsGrid);
                THEVIEWRL.addView(tableFamilias);

                RelativeLayout.LayoutParams paramsG = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsG.setMargins(10, 0, 10, 0);
                paramsG.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramsG.addRule(RelativeLayout.LEFT_OF, tableFamilias.getId());
                tableProductos.setLayoutParams(paramsG);
                THEVIEWRL.addView(tableProductos);

                isScreenNormal = false;
            }
        }
    }

    public void AdjustScrollDesplGridProductos() {

    }


    /**
     * Only sets FirstTime.
     */
    public void SpinSpan() {
        FirstTime = true;
    }

    /**
     * Reloads the product table for the FAMILIA already stored, on page 1.
     */
    protected void ExecuteFamiliaSeleccion() {
        SetNombreFamilia(false);
    }

    public void ExecuteFamiliaSeleccion(String familia) {
        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {
            if (cPersistFamilias.getLength() <= 2) {
                if (cPersistFamilias.getLength() == 2) {
                    try {
                        FAMILIA = cPersistFamilias.getCodigo(1);
                    } catch (Exception ex) {
                        FAMILIA = familia;
                    }

                } else
                    FAMILIA = familia;
            } else
                FAMILIA = familia;
            SetNombreFamilia(false);
        } else {
            if (cPersistFamilias.getLength() <= 1) {
                try {
                    FAMILIA = cPersistFamilias.getCodigo(0);
                } catch (Exception ex) {
                    FAMILIA = familia;
                }
            } else
                FAMILIA = familia;
            SetNombreFamilia(false);
        }
    }

    /**
     * Reloads only when the current code is "*****", the code SetNombreFamilia labels as
     * favorites.
     */
    public void RefreshFavoritos() {
        if (pBasics.isEquals(FAMILIA, "*****"))
            SetNombreFamilia(false);
    }

    /**
     * Reloads while keeping the current page number. SetNombreFamilia falls back to page 1 if that
     * page no longer exists after the reload.
     */
    public void RefreshCurrentSelectionNoMove() {
        int page = 1;
        if (productosTableAdapter != null)
            page = productosTableAdapter.getCurrentPage();
        SetNombreFamilia(false, page);
    }

    public void RefreshCurrentSelection(boolean MOVETOLASTPAGE) {
        SetNombreFamilia(MOVETOLASTPAGE);
    }

    protected void SetNombreFamilia(boolean MOVETOLASTPAGE) {
        SetNombreFamilia(MOVETOLASTPAGE, 1);
    }

    /**
     * Loads FAMILIA's products into the table, picks a page and, when IsFullSize() is false,
     * updates the button label. tableProductos must already exist, because it is passed to
     * setDimensions on the first call.
     */
    protected void SetNombreFamilia(boolean MOVETOLASTPAGE, int npage) {
        // Creating a product from the grid is allowed only when TIPOINSTALACION is "1" and the
        // current user holds UP_CREATE_PRODUCT_SALES.
        boolean CANCREATE = false;
        String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");
        if (pBasics.isEquals("1", resultado))
            CANCREATE = true;
        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_CREATE_PRODUCT_SALES))
            CANCREATE = false;

        // The first call builds the adapter with images and grid size. Later calls reuse it
        // through MoveToNewFamily, so the dimensions set here persist.
        if (productosTableAdapter == null) {
            productosTableAdapter = new cVentaProductosTableAdapter(mContext, FAMILIA, CANCREATE, MOVETOLASTPAGE);
            productosTableAdapter.setImagesVisibility(imagesVisibility);
            productosTableAdapter.setDimensions(TABLECOLUMNS, TABLEROWS, tableProductos);
        } else {
            productosTableAdapter.MoveToNewFamily(FAMILIA, CANCREATE, MOVETOLASTPAGE);
        }

        // The handlers are reinstalled on every reload. They call onProductoListener without a
        // null check, so setOnProductoListener must have been called before a product is clicked.
        productosTableAdapter.setOnElementSelected(new cVentaProductosTableAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {
                // sender is cast to cVentaProductosAdapterItem, so the adapter must pass an item
                // of that type.
                onProductoListener.onArticuloLongSelect((cVentaProductosAdapterItem) sender, ARTICULO);
            }

            @Override
            public void onCreateClick(Object sender) {
                onProductoListener.onCreateArticulo(FAMILIA);
            }

            @Override
            public void onClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {
                pMessage.logDiffTime("SetNombreFamilia", "onClick event", false);
                onProductoListener.onArticuloSelect((String) codigo, ARTICULO);
            }
        });

        // Without MOVETOLASTPAGE the requested page is kept if it exists; for example, npage 3
        // with 2 pages falls back to page 1. With it, the last page is shown.
        if (!MOVETOLASTPAGE) {
            if (npage <= productosTableAdapter.getNumPages())
                productosTableAdapter.setPage(npage);
            else
                productosTableAdapter.setPage(1);
        } else
            productosTableAdapter.setPage(productosTableAdapter.getNumPages());
        // The label is updated only here because bt_familia is created only when IsFullSize() is
        // false.
        if (!pBasics.IsFullSize()) {
            if (pBasics.isEquals(FAMILIA, "*****")) {
                SpannableStringBuilder str = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Favoritos));
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                str.setSpan(boldSpan, 0, cCommon.getLanguageString(R.string.Favoritos).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                bt_familia.setText(str);
                NOMBREFAMILIA = cCommon.getLanguageString(R.string.Favoritos);
            } else {
                // Looks up the family's display name in tm_Familias on the "main" connection.
                // String.valueOf turns a null FAMILIA into the text "null".
                gsGenericDataSource VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                // Single quotes are doubled so the code stays inside the SQL literal
                VACT.setQuery("SELECT * from tm_Familias where Codigo = '" + String.valueOf(FAMILIA).replace("'", "''") + "'");
                VACT.ActivateDataConnection();
                Cursor THECURSOR = VACT.GetCursor().getCursor();

                // If no row matches, the button text and NOMBREFAMILIA keep their previous values.
                if (THECURSOR.getCount() > 0) {
                    THECURSOR.moveToFirst();
                    SpannableStringBuilder str = new SpannableStringBuilder(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    str.setSpan(boldSpan, 0, THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    bt_familia.setText(str);
                    NOMBREFAMILIA = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                }
                // The cursor is closed first, then the connection is closed and the data source
                // destroyed, whether or not a row was found.
                THECURSOR.close();
                VACT.CloseDataConnection();
                VACT.Destroy();
            }
        }
    }

    @Override
    public void SetTicket(final sdTicket pticket) {
    }

    /**
     * Only drops the grid references; the adapters are released separately by CloseView.
     */
    public void Destroy() {
        gridProductos = null;
        gridFamilias = null;
    }

    /**
     * Closes both table adapters and clears them. A later SetNombreFamilia would then build a
     * fresh product adapter, because of its null check.
     */
    public void CloseView() {
        if (familiasTableAdapter != null) {
            familiasTableAdapter.Close();
            familiasTableAdapter = null;
        }

        if (productosTableAdapter != null) {
            productosTableAdapter.Close();
            productosTableAdapter = null;
        }
    }

    /**
     * Callbacks for the screen that owns this component: product click, product long click, family
     * change and a request to create a product in the given family.
     */
    public interface OnProductoListener {

        void onArticuloSelect(String codigo, cPersistArticulos.cArticulo ARTICULO);

        void onArticuloLongSelect(cVentaProductosAdapterItem producto, cPersistArticulos.cArticulo ARTICULO);

        void onFamiliaSelect(String FAMILIA);

        void onCreateArticulo(String FAMILIA);

    }
}
