/*
 * Shows one product tile of a sales product grid. It is drawn either as an image tile, with a
 * picture under a caption band, or as a text tile with a plain or coloured rounded background.
 * ConstructView reads the layout choice from the attached cVentaProductosAdapterItemSimple
 * (hasimage, hascolor) and from imagesVisibility. It builds the child views once, then refreshes
 * the caption, picture, stock alert badge and units badge on request. A picture comes from the
 * bitmap cached on the simple object, from a file in the image directory, or from the Imagen blob
 * of tm_Articulos, which is then resized and written back to that file. Loading runs on a
 * light-weight executor, on the image view's post queue, or through a static queue that one
 * dispatcher thread drains into worker threads capped by a shared semaphore of 6.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.DefaultExecutorSupplier;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * RelativeLayout whose child views are created in code, not inflated from XML, so every child's
 * position comes from the layout rules set in the two Create methods.
 */
public class cVentaProductosAdapterItem extends RelativeLayout  {

    /**
     * Kept so the Create methods and the units badge can construct child views with the same
     * context the tile was created with.
     */
    protected Context mContext ;
    /**
     * Data source for layout flags, cached bitmap and drawable, units and article. ConstructView,
     * setPressed, setUnpressed and UpgradeUnidades dereference it without a null check, so it must
     * be set before they run.
     */
    private cVentaProductosAdapterItemSimple simple;

    public cVentaProductosAdapterItem(Context context) {
        super(context);
        this.mContext = context ;
    }

    public cVentaProductosAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * When false, ConstructView picks the text layout even for items that have an image. Set it
     * before the first ConstructView, because the child structure is built only once.
     */
    private boolean imagesVisibility = true;
    public void setImagesVisibility(boolean valor){
        this.imagesVisibility = valor;
    }

    public cVentaProductosAdapterItemSimple getSimple() {
        return simple;
    }

    public void setSimple(cVentaProductosAdapterItemSimple simple) {
        this.simple = simple;
    }

    /**
     * The caption shows nombre and image lookups use codigo. The layout choice reads hasimage,
     * hascolor and color from the simple object, not from these fields.
     */
    private String codigo, nombre;
    private byte[] imagen;
    private boolean hasimage, hascolor;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean hasimage) {
        this.hasimage = hasimage;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean hascolor) {
        this.hascolor = hascolor;
    }


    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Set by either Create method. Once true the children are never rebuilt, so the first
     * ConstructView call fixes whether the tile is an image tile or a text tile.
     */
    boolean InternalStructCreated=false;

    ImageView ProductImage=null;
    ImageView StockAlertImage=null;
    LinearLayout LayoutExternalText=null;
    LinearLayout LayoutInternalTextHeader=null;
    LinearLayout LayoutInternalTextFooter=null;

    TextView ProductText=null;

    /**
     * Caption colour for coloured tiles. CreateProductDrawable sets it to contrast with the spot
     * colour, and setUnpressed resets it to black for tiles without colour.
     */
    int COLORTEXTO = Color.BLACK;

    /**
     * Read when the child structure is built to decide whether the units badge exists.
     * UpgradeUnidades does nothing while it is false.
     */
    private boolean unitsState = false;

    public boolean isUnitsState() {
        return unitsState;
    }

    public void setUnitsState(boolean value) {
        this.unitsState = value;
    }

    /**
     * Created only if unitsState was true when the structure was built, which is why
     * UpgradeUnidades null-checks them.
     */
    LinearLayout UnitsImage=null;
    TextView UnitsText=null;

    /**
     * Builds the image tile in drawing order. The picture fills the tile, the stock alert sits
     * hidden at top right, the optional units badge sits at top left, and a vertical text overlay
     * is added last so it draws above the picture.
     */
    protected void CreateInitialViewWithImage() {
        this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawableproductoventa_normal",""));

        // With elevation on, clipping is disabled so the shadow can draw outside the tile's
        // bounds.
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsWithElevation","")) {
            this.setClipChildren(false);
            this.setClipToPadding(false);

            // View.setElevation exists only from API 21, so older devices get no shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setElevation(cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsElevation",""));
            }
        } else {
            this.setClipChildren(true);
            this.setClipToPadding(true);
        }

        ProductImage = new ImageView(this.mContext);
        RelativeLayout.LayoutParams lparams_ProductImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lparams_ProductImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ProductImage.setLayoutParams(lparams_ProductImage);
        ProductImage.setAdjustViewBounds(true);
        ProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ProductImage.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawableproductoventa_imagebackground",""));
        this.addView(ProductImage);

        StockAlertImage = new ImageView(this.mContext);
        RelativeLayout.LayoutParams lparams_StockAlertImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams_StockAlertImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lparams_StockAlertImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins of -1 on top and right push the badge one pixel past the tile's top-right corner
        // so it sits flush with the edge.
        lparams_StockAlertImage.setMargins(0, -1, -1, 0);
        StockAlertImage.setLayoutParams(lparams_StockAlertImage);
        StockAlertImage.setAdjustViewBounds(true);
        StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        StockAlertImage.setAlpha(0.80f);
        StockAlertImage.setVisibility(View.GONE);
        this.addView(StockAlertImage);

        if (isUnitsState()) {
            UnitsImage = new LinearLayout(mContext);
            RelativeLayout.LayoutParams lparams_UnitsImage = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, 40), pBasics.dpToPx(mContext, 40));
            lparams_UnitsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lparams_UnitsImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparams_UnitsImage.setMargins(pBasics.dpToPx(mContext, 4), pBasics.dpToPx(mContext, 4), 0, 0);
            UnitsImage.setLayoutParams(lparams_UnitsImage);

            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                UnitsImage.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableunitsinpack", "")));
            } else {
                UnitsImage.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableunitsinpack", "")));
            }

            UnitsImage.setAlpha(1);
            // Hidden until UpgradeUnidades finds a non-zero unit count.
            UnitsImage.setVisibility(View.GONE);

            UnitsText = new TextView(mContext);
            LinearLayout.LayoutParams lparams_UnitsText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            UnitsText.setLayoutParams(lparams_UnitsText);

            UnitsText.setGravity(Gravity.CENTER);
            UnitsText.setLines(1);
            UnitsText.setMaxLines(1);
            UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            UnitsText.setLineSpacing(0, (float) 0.80);
            UnitsText.setTextColor(Color.WHITE);

            UnitsImage.addView(UnitsText);
            this.addView(UnitsImage);
        }

        LayoutExternalText = new LinearLayout(this.mContext);
        RelativeLayout.LayoutParams lparams_LayoutExternalText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LayoutExternalText.setLayoutParams(lparams_LayoutExternalText);
        // With a weight sum of 8, the header gets 5 parts and the footer 3. A 160px tall tile
        // gives a 100px header and a 60px caption footer at the bottom.
        LayoutExternalText.setWeightSum(8);
        LayoutExternalText.setOrientation(LinearLayout.VERTICAL);

        LayoutInternalTextHeader = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams lparams_LayoutInternalTextHeader = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
        LayoutInternalTextHeader.setLayoutParams(lparams_LayoutInternalTextHeader);
        LayoutInternalTextHeader.setOrientation(LinearLayout.VERTICAL);
        LayoutInternalTextHeader.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawableproductoventa_header",""));
        LayoutExternalText.addView(LayoutInternalTextHeader);


        LayoutInternalTextFooter = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams lparams_LayoutInternalTextFooter = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 3);
        LayoutInternalTextFooter.setLayoutParams(lparams_LayoutInternalTextFooter);
        LayoutInternalTextFooter.setOrientation(LinearLayout.VERTICAL);
        LayoutInternalTextFooter.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInternalTextFooter.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
        LayoutInternalTextFooter.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawableproductoventa_footer",""));

        ProductText = new TextView(this.mContext);
        LinearLayout.LayoutParams lparams_ProductText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ProductText.setLayoutParams(lparams_ProductText);

        ProductText.setGravity(Gravity.CENTER);
        // Two caption lines at most inside the footer band; ConstructView_WITHIMAGE sets the same
        // limit again when it applies the text.
        ProductText.setLines(2);
        ProductText.setMaxLines(2);
        ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ProductText.setLineSpacing(0, (float) 0.80);

        LayoutInternalTextFooter.addView(ProductText);


        LayoutExternalText.addView(LayoutInternalTextFooter);
        this.addView(LayoutExternalText);

        InternalStructCreated = true;
    }

    /**
     * Builds the text tile: clipping and elevation, the stock alert, the optional units badge,
     * then a caption that fills the whole tile. No background is set here;
     * ConstructView_WITHOUTIMAGE sets it when called with mustremade.
     */
    protected void CreateInitialViewWithoutImage() {
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsWithElevation","")) {
            this.setClipChildren(false);
            this.setClipToPadding(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setElevation(cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsElevation",""));
            }
        } else {
            this.setClipChildren(true);
            this.setClipToPadding(true);
        }

        StockAlertImage = new ImageView(this.mContext);
        RelativeLayout.LayoutParams lparams_StockAlertImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams_StockAlertImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lparams_StockAlertImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lparams_StockAlertImage.setMargins(0, -1, -1, 0);
        StockAlertImage.setLayoutParams(lparams_StockAlertImage);
        StockAlertImage.setAdjustViewBounds(true);
        StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        StockAlertImage.setAlpha(0.80f);
        StockAlertImage.setVisibility(View.GONE);
        this.addView(StockAlertImage);

        if (isUnitsState()) {
            UnitsImage = new LinearLayout(mContext);
            RelativeLayout.LayoutParams lparams_UnitsImage = new RelativeLayout.LayoutParams(
                    pBasics.dpToPx(mContext, 40), pBasics.dpToPx(mContext, 40));
            lparams_UnitsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lparams_UnitsImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparams_UnitsImage.setMargins(pBasics.dpToPx(mContext, 4), pBasics.dpToPx(mContext, 4), 0, 0);
            UnitsImage.setLayoutParams(lparams_UnitsImage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                UnitsImage.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableunitsinpack", "")));
            } else {
                UnitsImage.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableunitsinpack", "")));
            }
            UnitsImage.setAlpha(1);
            UnitsImage.setVisibility(View.GONE);

            UnitsText = new TextView(mContext);
            LinearLayout.LayoutParams lparams_UnitsText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            UnitsText.setLayoutParams(lparams_UnitsText);

            UnitsText.setGravity(Gravity.CENTER);
            UnitsText.setLines(1);
            UnitsText.setMaxLines(1);
            UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            UnitsText.setLineSpacing(0, (float) 0.80);
            UnitsText.setTextColor(Color.WHITE);

            UnitsImage.addView(UnitsText);
            this.addView(UnitsImage);
        }

        ProductText = new TextView(this.mContext);
        LinearLayout.LayoutParams lparams_ProductText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ProductText.setLayoutParams(lparams_ProductText);

        ProductText.setGravity(Gravity.CENTER);
        // Horizontal padding of 2dp keeps the centred caption off the tile's left and right edges.
        ProductText.setPadding(pBasics.dpToPx(mContext, 2),0, pBasics.dpToPx(mContext, 2), 0);
        ProductText.setLines(2);
        ProductText.setMaxLines(2);
        ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ProductText.setLineSpacing(0, (float) 0.80);

        this.addView(ProductText);

        InternalStructCreated = true;
    }

    /**
     * Applies the hover drawable and a black caption. Both branches use the same drawable, so the
     * result does not depend on hascolor. ProductText must already exist, so ConstructView has to
     * run first.
     */
    public void setPressed(){
        if (this.getSimple().getHasColor() == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_hover", "")));
            } else {
                this.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_hover", "")));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_hover", "")));
            } else {
                this.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_hover", "")));
            }
        }

        TextView TT = ProductText;
        TT.setTextColor(Color.BLACK);
    }

    /**
     * Restores the normal drawable resource. For tiles without colour it also resets the caption
     * to black; coloured tiles keep the contrast colour last computed by CreateProductDrawable.
     * For coloured tiles this replaces the state list background set by
     * ConstructView_WITHOUTIMAGE.
     */
    public void setUnpressed(){
        if (this.getSimple().getHasColor() == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_normal", "")));
            } else {
                this.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_normal", "")));
            }
            COLORTEXTO = Color.BLACK;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_normal", "")));
            } else {
                this.setBackgroundDrawable(this.getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawableproductoventa_normal", "")));
            }
        }

        TextView TT = ProductText;
        TT.setTextColor(COLORTEXTO);
    }

    /**
     * Picks the image layout only when the item has an image, has no colour and images are
     * visible. For example, hasimage true with hascolor true falls to the text layout with a
     * coloured background. With mustremade false the call only ensures the child structure exists.
     */
    public void ConstructView(boolean mustremade) {
        if (getSimple().hasimage && !getSimple().hascolor && this.imagesVisibility) {
            ConstructView_WITHIMAGE(mustremade);
        } else {
            ConstructView_WITHOUTIMAGE(mustremade);
        }
    }

    public void ConstructView_WITHIMAGE(boolean mustremade) {
        if (!InternalStructCreated)
            CreateInitialViewWithImage();

        if (mustremade) {
            // Caption size 16 on screens over 6 inches, else 10. setTextSize(float) uses sp, so
            // this overrides the 13dip set when the structure was built.
            float SZ_IMAGE = (pBasics.isPlus6Inch() ? 16 : 10);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clips the picture to its outline, taken from its background drawable, so
                // CENTER_CROP content follows the background's shape. Available from API 21 only.
                ProductImage.setClipToOutline(true);
            }

            ProductText.setText(getNombre());
            ProductText.setTypeface(psCommon.tf_Normal);
            ProductText.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "productoventacaptioncolor", ""));
            ProductText.setTextSize(SZ_IMAGE);

            ProductText.setLines(2);
            ProductText.setMaxLines(2);

            // A bitmap cached on the simple object is shown at once; otherwise DoImageStuff loads
            // it in the background. Any exception is dropped so the tile still shows its caption.
            try {
                if (getSimple().getBITMAP() != null) {
                    ProductImage.setImageBitmap(getSimple().getBITMAP());
                } else {
                    DoImageStuff();
                }
            } catch (Exception e) {

            }

            // Stock and units badges are refreshed on every rebuild, not only when the structure
            // is first created.
            UpgradeStock();
            UpgradeUnidades();

        }
    }

    public void ConstructView_WITHOUTIMAGE(boolean mustremade) {
        if (!InternalStructCreated)
            CreateInitialViewWithoutImage();

        if (mustremade) {
            if (getSimple().getHasColor()) {
                // Pressed and focused states use the darker drawable, and the empty state set
                // matches everything else. StateListDrawable picks the first matching entry, so
                // the catch-all must be added last.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] {android.R.attr.state_pressed},
                        CreateProductDrawable(this.getSimple().getColor(),true));
                states.addState(new int[] { android.R.attr.state_focused},
                        CreateProductDrawable(this.getSimple().getColor(),true));
                states.addState(new int[] { },
                        CreateProductDrawable(this.getSimple().getColor(),false));
                this.setBackgroundDrawable(states);
            } else
                this.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,"drawableproductoventa",""));

            // Text tiles use a larger caption, 18 on screens over 6 inches or else 13, because the
            // caption fills the whole tile.
            float SZ_NOMIMAGE = (pBasics.isPlus6Inch() ? 18 : 13);

            ProductText.setText(getNombre());
            ProductText.setTypeface(psCommon.tf_Normal);

            // By this point the CreateProductDrawable calls above have set COLORTEXTO to contrast
            // with the item's base colour.
            if (getSimple().hascolor)
                ProductText.setTextColor(COLORTEXTO);
            else
                ProductText.setTextColor(Color.BLACK);

            ProductText.setTextSize(SZ_NOMIMAGE);

            // Five lines are allowed because no picture shares the space.
            ProductText.setLines(5);
            ProductText.setMaxLines(5);

            UpgradeStock();
            UpgradeUnidades();
        }
    }

    /**
     * When the STOCKENVENTA client setting equals "S", ShowStockInfo drives the alert badge.
     * Otherwise, if stocks are available and the article controls stock, only FillStocksInfo is
     * triggered and the badge is left as is.
     */
    protected void UpgradeStock() {
        // Si 'Mostrar stock actual del artículo a la hora de la venta' == SI
        if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT","STOCKENVENTA"))) {
            ShowStockInfo();
        } else if (cCommon.IsStocksAvailable()) {
            if ((getSimple() != null) && (getSimple().ARTICULO != null)) {
                if (getSimple().ARTICULO.controlastock)
                    getSimple().ARTICULO.FillStocksInfo();
            }
        }
    }

    /**
     * Shows the item's unit count on the badge, clamped to one character plus sign. For example, 3
     * gives "+3", -4 gives "-4", 12 gives ">9" and -15 gives "-9". Zero hides the badge and clears
     * its text.
     */
    protected void UpgradeUnidades() {
        if (isUnitsState()) {
            String TEXTO = "";

            if (getSimple().getUnidades() == 0) {
                if (UnitsImage != null)
                    UnitsImage.setVisibility(View.GONE);

                if (UnitsText != null)
                    UnitsText.setText(TEXTO);
            } else {
                // The pattern "+0;-0" gives positives a leading plus and negatives a leading
                // minus, with no decimals.
                DecimalFormat DF = new DecimalFormat("+0;-0");

                if (getSimple().getUnidades() > 9)
                    TEXTO = ">9";
                else if (getSimple().getUnidades() < -9)
                    TEXTO = "-9";
                else
                    TEXTO = DF.format(getSimple().getUnidades());

                if (UnitsImage != null)
                    UnitsImage.setVisibility(View.VISIBLE);

                if (UnitsText != null)
                    UnitsText.setText(TEXTO);
            }

            // Registers a listener on each call so that a later change to the units on the simple
            // object runs this method again and updates the badge.
            getSimple().setDataChangedListener(new cVentaProductosAdapterItemSimple.IDataChanged() {
                @Override
                public void UnidadesChanged() {
                    UpgradeUnidades();
                }
            });
        }
    }

    /**
     * On a background executor, looks for the item's "SALES"-prefixed image file. If found, it
     * decodes the file and caches the bitmap on the simple object. The view is then updated
     * through a main-looper Handler, because views may only be touched on the UI thread. If there
     * is no file name or the file is missing, it falls back to ItemImageTask.
     */
    private void DoImageStuff() {
		DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
		        .submit(new Runnable() {
		            @Override
		            public void run() {
						String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, codigo,"SALES");

		            	if (pBasics.isNotNullAndEmpty(IMGFILE)) {
		    				if (new File(IMGFILE).exists()) {
		    					getSimple().setBITMAP(pImage.GetImageFromFile(IMGFILE));
		    	            	android.os.Handler handler=new android.os.Handler(Looper.getMainLooper());
		    	            	handler.post(new Runnable() {
		    	            		@Override
		    	            		public void run() {
		    	            			ProductImage.setImageBitmap(getSimple().getBITMAP());
		    	            		}
		    	            	});
		    	            } else {
		    	            	ItemImageTask(ProductImage);
		    	            }
		    			} else {
		    				ItemImageTask(ProductImage);
		    			}
		            }
		        });
	}

	/**
	 * Decides the stock alert when stocks are available and an article is attached. If stock info
	 * is already loaded it decides at once; otherwise it requests FillStocksInfo and the listener
	 * decides when the info arrives. The alert shows only when the article controls stock and
	 * stockactual is below stockminimo, for example actual 2 with minimum 5.
	 */
	private void ShowStockInfo() {
		if (cCommon.IsStocksAvailable()) {
			if ((getSimple() != null) && (getSimple().ARTICULO != null)) {
				// The listener is registered before FillStocksInfo is requested, so an update
				// delivered during that call is still handled.
				getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
					@Override
					public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
						if (getSimple().ARTICULO.controlastock) {
							if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo)
								ShowStockAlert(getSimple().ARTICULO.stockactual);
							else
								HideStockAlert();
						} else {
							HideStockAlert();
						}
					}
				});

				if (getSimple().ARTICULO.isstockinfoupgraded) {
					if (getSimple().ARTICULO.controlastock) {
						if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo)
							ShowStockAlert(getSimple().ARTICULO.stockactual);
						else
							HideStockAlert();
					} else {
						HideStockAlert();
					}
				} else {
					getSimple().ARTICULO.FillStocksInfo();

				}
			}
		}
	}

	/**
	 * Positive stock under the minimum, such as 2, shows the under-minimum icon; zero or negative
	 * stock shows the under-zero icon. The large or small variant is chosen by whether the screen
	 * exceeds 8 inches.
	 */
	private void ShowStockAlert(Float valor) {
		if (valor > 0) {
			if (pBasics.isPlus8Inch()) {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_normal);
			} else {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_pda);
			}
		} else {
			if (pBasics.isPlus8Inch()) {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_normal);
			} else {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_pda);
			}
		}

		StockAlertImage.setVisibility(View.VISIBLE);
	}

	private void HideStockAlert() {
		StockAlertImage.setVisibility(View.GONE);
	}

	/**
	 * Shared by every tile. It caps running ItemImageThreadPoolExecutor workers at 6. The
	 * dispatcher takes a permit before starting a worker, and the dispatcher's handler releases it
	 * after delivering the result.
	 */
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6);

	/**
	 * Returns a one-layer rounded rectangle in the given colour, or a darker shade of it. As a
	 * side effect it sets COLORTEXTO, which ConstructView_WITHOUTIMAGE then uses for the caption.
	 */
	public LayerDrawable CreateProductDrawable(int color, boolean darkerversion) {
		LayerDrawable composite;

		// Only the normal color is cached on the item. The darker version is always built anew.
		if ((getSimple() == null) || (getSimple().COLORDRAWABLE == null) || (darkerversion)) {
			Drawable[] layers = new Drawable[1];
			GradientDrawable gd = new GradientDrawable();

			// Only the fill is darkened; the text colour below is still computed from the base
			// colour, so pressed and normal states share one caption colour.
			if (!darkerversion)
				gd.setColor(color);
			else
				gd.setColor(pBasics.GetDarkerColor(color));

			// Corners are square when the SalesProductsSquared setting is on, otherwise rounded at
			// 6dp.
			if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"SalesProductsSquared","")) {
				gd.setCornerRadius(pUnits.dpToPx(0));
			} else {
				gd.setCornerRadius(pUnits.dpToPx(6));
			}

			// Text color that contrasts with the spot color
			COLORTEXTO = pColors.GetTextColorForSpot(color);


	        /*
	    	 * Create the drawables instead of using an XML Layout
	    	 */
			layers[0] = gd; // First layer

			composite = new LayerDrawable(layers);

			// Only the normal (non-darker) version is cached
			if ((!darkerversion) && (getSimple() != null)) {
				getSimple().COLORTEXTO = COLORTEXTO;
				getSimple().COLORDRAWABLE = composite;
			}
		} else {
			// Reusing the cached drawable and text colour means repeated rebuilds return the same
			// LayerDrawable instance instead of allocating a new one.
			COLORTEXTO = getSimple().COLORTEXTO;
			composite = getSimple().COLORDRAWABLE;
		}

		return composite;
	}

	// /////////////////////////////////////
	// / SECCION PARA THREAD DE IMAGEN //
	// /////////////////////////////////////

	public static class BoundedSemaphore {
		/**
		 * signals counts permits currently held and bound is the most that may be held at once.
		 * Both are guarded by the object's monitor.
		 */
		private int signals = 0;
		private int bound = 0;

		public BoundedSemaphore(int upperBound) {
			this.bound = upperBound;
		}

		/**
		 * Blocks while all permits are held. notify then wakes one waiter, such as a release
		 * blocked at zero.
		 */
		public synchronized void take() throws InterruptedException {
			while (this.signals == bound) {
				wait();
			}
			this.signals++;
			this.notify();
		}

		/**
		 * Blocks while no permit is held, so a release without a matching take waits until some
		 * take happens.
		 */
		public synchronized void release() throws InterruptedException {
			while (this.signals == 0) {
				wait();
			}
			this.signals--;
			this.notify();
		}
	}

	/**
	 * Defers loading until the image view is about to draw, when its width and height are known
	 * and can size the cached file. The listener removes itself first so it runs only once per
	 * call.
	 */
	public void ItemImageTask(ImageView iView) {
		if (iView != null) {
			final ViewTreeObserver vto = iView.getViewTreeObserver();
			final ImageView FINALIMAGE = iView;

			try {
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						try {
							// The captured observer may no longer be alive once the view is
							// attached, so in that case the listener is removed through the view's
							// current observer.
							if (vto.isAlive()) {
								vto.removeOnPreDrawListener(this);
							} else {
								if (FINALIMAGE != null) {
									ViewTreeObserver VT = FINALIMAGE
											.getViewTreeObserver();
									VT.removeOnPreDrawListener(this);
								}
							}

							// A bitmap cached in the meantime means there is nothing to load.
							if (getSimple().getBITMAP() != null)
								return true;

							// cMain.UseThreadsForImages chooses between the shared background
							// queue and loading on the view's own UI message queue.
							if (cMain.UseThreadsForImages) {
								Log.d("ItemImageTask", "UseThreadsForImages is TRUE");
								ItemImageTaskInfo IITI = new ItemImageTaskInfo();
								IITI.width = FINALIMAGE.getWidth();
								IITI.height = FINALIMAGE.getHeight();
								IITI.image = FINALIMAGE;
								IITI._bitmap = null;
								IITI.codigo = getCodigo();
								IITI.simple = getSimple();

								AddItemImageTaskInfoNEW(IITI);
							} else {
								Log.d("ItemImageTask", "UseThreadsForImages is FALSE");
								// imageIsNull is set by GenerateImageFromScratch when no source
								// produced an image, so this path does not retry such items.
								if (getSimple().imageIsNull == false) {
									FINALIMAGE.post(new Runnable() {
										public void run() {
											try {
												GenerateImageFromScratch(FINALIMAGE.getWidth(), FINALIMAGE.getHeight(), FINALIMAGE);
											} catch (Exception e2) {

											}
										}
									});
								}
							}
						} catch (Exception e1) {

						}

						// Returning true lets the current draw pass go ahead.
						return true;
					}
				});
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Runs on the UI thread through View.post. The file name includes the requested size. When the
	 * file is missing, the blob is read from tm_Articulos, and when a file name exists the image
	 * is resized and saved there so the next lookup finds it.
	 */
	private void GenerateImageFromScratch(int i_width, int i_height,
										  ImageView i_view) {

		Bitmap _bitmap = null;

		String IMGFILE = pImageDir.getImage(
				pImageDir.ImageKind.Articulo, getCodigo(),
				i_width, i_height);

		if (pBasics.isNotNullAndEmpty(IMGFILE)) {
			if (new File(IMGFILE).exists()) {
				_bitmap = pImage.GetImageFromFile(IMGFILE);
			}
		}

		if (_bitmap == null) {
			gsGenericDataSource VACT = new gsGenericDataSource(null);

			VACT.setConnectionId("main");
			// Single quotes in the code are doubled to stay inside the SQL literal; for example
			// A'B becomes 'A''B'.
			VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '"
					+ String.valueOf(getCodigo()).replace("'", "''") + "'");

			try {
				VACT.ActivateDataConnection();

				advCursor THECURSOR = VACT.GetCursor().getCursor();

				if (THECURSOR.getCount() > 0) {
					THECURSOR.moveToFirst();

					if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
						_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
				}
			} finally {
				// The connection is closed and destroyed even when the query throws.
				VACT.CloseDataConnection();
				VACT.Destroy();
			}

			if (pBasics.isNotNullAndEmpty(IMGFILE))
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap,
						IMGFILE, i_width, i_height);
		}

		if (_bitmap != null) {
			getSimple().setBITMAP(_bitmap);

			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		} else {
			// The flag marks the item as having no image, so ItemImageTask's non-threaded path
			// skips it next time.
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);

			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		}
	}

	/**
	 * Job record for the threaded path. It carries size, code, target view and simple object from
	 * the tile to the queue, is copied by the dispatcher, and is rebuilt by the worker with the
	 * loaded bitmap for the handler.
	 */
	public static class ItemImageTaskInfo {
		public int width = 0;
		public int height = 0;
		public Bitmap _bitmap;
		public String codigo;
		public ImageView image;
		public cVentaProductosAdapterItemSimple simple;
	}

	/**
	 * Dispatcher thread that drains the static queue from the front, starting one worker per job
	 * once a permit is free. When the queue is empty it clears tPool and ends, so the next
	 * AddItemImageTaskInfoNEW starts a fresh dispatcher.
	 */
	public static class ItemImageThreadPool extends Thread {
		/**
		 * The no-argument Handler binds to the looper of the thread that creates this dispatcher,
		 * which is AddItemImageTaskInfoNEW's caller. Messages are handled there, where the bitmap
		 * is stored and shown. The permit is released in finally so a failed update still frees a
		 * worker slot.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ItemImageTaskInfo result = (ItemImageTaskInfo) msg.obj;

				try {
					switch (msg.what) {
						case 0:
							// Update UI
							if ((result != null) && (result != null)) {
								if (result.simple != null)
									result.simple.setBITMAP(result._bitmap);

								if (result.image != null)
									result.image
											.setImageBitmap(result._bitmap);
							}
							break;
					}
				} catch (Exception e) {
				} finally {
					try {
						BSEF.release();
					} catch (InterruptedException e) {
					}
				}
			}
		};

		@Override
		public void run() {
			try {
				Looper.prepare();

				boolean found = true;

				while (found) {
					ItemImageTaskInfo itemCloned = null;

					// The queue is locked while taking its head, because AddItemImageTaskInfoNEW
					// appends under the same lock.
					synchronized (itemsTaskInfo_NEW) {
						if (itemsTaskInfo_NEW.size() > 0) {
							ItemImageTaskInfo item = itemsTaskInfo_NEW
									.get(0);

							itemCloned = new ItemImageTaskInfo();
							itemCloned.height = item.height;
							itemCloned.width = item.width;
							itemCloned._bitmap = item._bitmap;
							itemCloned.codigo = item.codigo;
							itemCloned.image = item.image;
							itemCloned.simple = item.simple;

							itemsTaskInfo_NEW.remove(item);
						} else {
							// tPool is cleared inside the queue lock, so an add after this point
							// sees null and starts a new dispatcher instead of relying on one that
							// is about to exit.
							tPool = null;
						}
					}

					if (itemCloned != null) {
						try {
							// Limits the number of image threads running at once
							BSEF.take();

							// One worker thread per job at minimum priority. onFinished runs on
							// the worker thread and only passes the result to mHandler as a
							// message.
							ItemImageThreadPoolExecutor TP = new ItemImageThreadPoolExecutor(
									itemCloned);
							TP.setPriority(Thread.MIN_PRIORITY);
							TP.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
								@Override
								public void onFinished(
										ItemImageTaskInfo result) {
									Message MM = new Message();
									MM.obj = result;
									MM.what = 0;
									mHandler.sendMessage(MM);
								}
							});
							TP.start();
						} catch (InterruptedException e) {
						}
					} else {
						found = false;
					}
				}
			} finally {
				// tPool is cleared only if it still refers to this dispatcher, so a newer one
				// started in the meantime is not dropped.
				if (tPool == this) tPool = null;
			}
		}
	}

	/**
	 * Worker that loads one image. It tries the "SALES"-prefixed file first, then the database
	 * blob, then writes a resized copy to the file.
	 */
	public static class ItemImageThreadPoolExecutor extends Thread {
		private ItemImageTaskInfo APTI;

		public ItemImageThreadPoolExecutor(ItemImageTaskInfo ti) {
			this.APTI = ti;
		}

		private OnThreadListener onThreadListener = null;
		private ItemImageTaskInfo result = null;

		public void setOnThreadListener(OnThreadListener listener) {
			this.onThreadListener = listener;
		}

		@Override
		public void run() {
			Bitmap _bitmap = null;

			try {
				String IMGFILE = pImageDir.getImageWithPrefix(
						pImageDir.ImageKind.Articulo, APTI.codigo,
						"SALES");

				if (pBasics.isNotNullAndEmpty(IMGFILE)) {
					if (new File(IMGFILE).exists()) {
						_bitmap = pImage.GetImageFromFile(IMGFILE);
					}
				}

				if (_bitmap == null) {
					// THEOBJECT makes workers query the database one at a time, even though up to
					// 6 may run at once.
					synchronized (THEOBJECT) {
						gsGenericDataSource VACT = new gsGenericDataSource(
								null);

						VACT.setConnectionId("main");
						VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '"
								+ String.valueOf(APTI.codigo).replace("'", "''") + "'");

						try {
							VACT.ActivateDataConnection();

							advCursor THECURSOR = VACT.GetCursor()
									.getCursor();
							if (THECURSOR.getCount() > 0) {
								THECURSOR.moveToFirst();
								if (THECURSOR.getBlob(THECURSOR
										.getColumnIndex("Imagen")) != null) {
									_bitmap = pImage
											.GetImagefromBytesNew(THECURSOR
													.getBlob(THECURSOR
															.getColumnIndex("Imagen")));
								}
							}
						} finally {
							VACT.CloseDataConnection();
							VACT.Destroy();
						}
					}

					if (pBasics.isNotNullAndEmpty(IMGFILE))
						_bitmap = pImage.SetFileFromBitmapAndResize(
								_bitmap, IMGFILE, APTI.width,
								APTI.height);
				}
			} finally {
				// Built in finally so a result, possibly with a null bitmap, is reported even when
				// loading throws. This lets the handler release the semaphore permit.
				ItemImageTaskInfo IITI = new ItemImageTaskInfo();
				IITI._bitmap = _bitmap;
				IITI.codigo = APTI.codigo;
				IITI.height = APTI.height;
				IITI.width = APTI.width;
				IITI.image = APTI.image;
				IITI.simple = APTI.simple;

				setProgress(IITI);
			}
		}

		private void setProgress(ItemImageTaskInfo IITI) {
			if (onThreadListener != null) {
				onThreadListener.onFinished(IITI);
			}
		}

		public interface OnThreadListener {
			void onFinished(ItemImageTaskInfo result);
		}
	}

	public static ItemImageThreadPool tPool = null;
	/**
	 * Created lazily by AddItemImageTaskInfoNEW and used as its own lock by both producer and
	 * dispatcher.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
	private static Object THEOBJECT = new Object();

	/**
	 * Appends a job and starts a dispatcher if none is running. For example, ten tiles queued in
	 * one pass share one dispatcher, which runs at most 6 workers at a time.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI) {
		if (itemsTaskInfo_NEW == null) {
			itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
		}

		synchronized (itemsTaskInfo_NEW) {
			itemsTaskInfo_NEW.add(IITI);

			if (tPool == null) {
				tPool = new ItemImageThreadPool();
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}
		}
	}

}
