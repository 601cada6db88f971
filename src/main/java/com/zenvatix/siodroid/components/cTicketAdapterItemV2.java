/*
 * Renders one ticket line as a list row whose look depends on the line's state, type and
 * selection. The list adapter sets `Adapter`, `simple` and the ticket line. `ConstructView` then
 * rebuilds the row only when it was asked to, when the line is marked modified, or when its
 * selection changed. A listener on the line records changes in `isChanged`. Product images load
 * lazily: the row waits for a pre-draw pass, when the image view has a size, and then queues the
 * load through `cTicketAdapterItemSimpleV2`. Discount, supplement and modifier sub-views are
 * rebuilt inside the holder's variable area on every rebuild.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaModificador;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Row view for one ticket line; it must be inflated from a layout that holds the view ids
 * `GetHolder` looks up.
 */
public class cTicketAdapterItemV2 extends LinearLayout {

    /**
     * Caches the child views found by id so each rebuild does not search the view tree again.
     */
    static class ViewHolder {
        ImageView pictureProduct;
        View centralText;
        LinearLayout variableView;
        TextView text;
        TextView timestamp;
        ImageView pictureEstado;
    }
    /**
     * Set to true the first time `ConstructViewInternal` gets past its skip check for a line.
     */
    public boolean isConstructed = false;
    /**
     * Companion object that holds the bitmap and the image loading state; it is read whenever
     * images are shown for a line whose type is not "3".
     */
    public cTicketAdapterItemSimpleV2 simple;

    /**
     * Article code of the last line whose image load was started from this row.
     */
    public String LastArtic = "";
    protected sdTicketLinea ticketLinea;
    /**
     * Cast to `cTicketAdapterV2` during construction to read the selected element, so it must be
     * set before `ConstructView` runs.
     */
    public BaseAdapter Adapter = null;
    private boolean imageCharged = false;
    /**
     * Raised by the line listener and cleared at the start of each full rebuild.
     */
    private boolean isChanged = false;
    protected Context mContext;
    /**
     * Lazily builds the holder and stores it as the view tag; the first call does the
     * `findViewById` lookups and later calls return the cached tag.
     */
    protected ViewHolder GetHolder() {
        ViewHolder VH = (ViewHolder)this.getTag();
        if(VH!=null)
        {
            return VH;
        }
        else
        {
            VH = new ViewHolder();
            VH.pictureProduct = (ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto);
            VH.variableView = (LinearLayout) this.findViewById(R.id.vistaticket_layout_variableticket);
            VH.centralText=  this.findViewById(R.id.vistaticket_item_textos);
            VH.pictureEstado = (ImageView) this.findViewById(R.id.vistaticket_item_estado);
            this.setTag(VH);

            return VH;
        }
    }

    public boolean isSelected=false;

    public cTicketAdapterItemV2(Context context,
                                AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    private String TIPO = "";
    public void setTIPO(String value)
    {
        TIPO =value;
    }
    public String getTIPO()
    {
        return TIPO;
    }

    /**
     * Shared listener instance, so the same object can be removed again later.
     */
    private sdTicketLinea.OnTicketLineaListener OTLL = new sdTicketLinea.OnTicketLineaListener() {
        @Override
        public void onTicketLineaChanged(sdTicketLinea elemento) {
            isChanged = true;
        }
    };
    /**
     * Removes the listener before adding it, so calling this again with the same line does not
     * register it twice.
     */
    public void setTicketLinea(sdTicketLinea value) {
        ticketLinea = value;

        ticketLinea.removeOnTicketLineaListener(OTLL);
        ticketLinea.addOnTicketLineaListener(OTLL);

    }
    public sdTicketLinea getTicketLinea() {
        return ticketLinea;
    }
    cTicketAdapterItemV2 selfRef = this;
    public void ClearSelfRef()
    {
        selfRef=null;
    }

    /**
     * Clears the product bitmap, except on type "3" lines, whose image is the fixed triangle
     * resource and not a loaded bitmap.
     */
    public void ClearImage()
    {
        if((getTicketLinea()==null)||(!"3".equals(getTicketLinea().getTipo())))
        {
            ImageView IMV = (ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto);
            IMV.setImageBitmap(null);
        }
    }

    /**
     * Detaches this row from its current line so the line no longer notifies it.
     */
    public void RemoveTicketListener() {
        if (ticketLinea != null)
            ticketLinea.removeOnTicketLineaListener(OTLL);
    }

    protected boolean isEdicion=false;
    public void setIsEdicion(boolean value)
    {
        isEdicion = value;
    }
    public boolean getIsEdicion()
    {
        return isEdicion;
    }

    /**
     * Entry point for (re)building the row; `mustberecreated` forces a full rebuild even when
     * nothing changed.
     */
    protected void ConstructView(final boolean mustberecreated) {

        ConstructViewInternal(mustberecreated);
    }


    /**
     * Remember what has already been applied to the view, so repeated rebuilds change visibility,
     * layout, backgrounds and icons only on a transition.
     */
    protected Boolean state_deleted = false;
    protected Boolean state_istextolibre = false;
    protected Boolean state_ispack = false;
    protected Boolean state_textococina = false;
    protected Boolean state_imageremoved=false;

    /**
     * Returns without work when there is no line. Otherwise it freezes the line, applies the
     * deleted or visible presentation, fills the texts and images, and rebuilds the extras. It
     * clears `IsModified` and unfreezes the line on each path that returns after the freeze.
     */
    protected void ConstructViewInternal(final boolean mustberecreated) {


        //State check
        if (getTicketLinea()!=null) {
            boolean mustBeSelected = false;
            // Selection is an identity comparison against the adapter's selected element.
            if (((cTicketAdapterV2) Adapter).getSelectedElement() == getTicketLinea()) {
                mustBeSelected = true;
            }
            else
            {
                mustBeSelected =false;
            }

            // Skip rule: with no forced rebuild, the line not modified and the selection state
            // unchanged, the row is left as drawn.
            if ((!mustberecreated) && (!getTicketLinea().IsModified) && (isSelected == mustBeSelected))
                return;

            // Freeze is balanced by `UnFreezeNoMessage` on the deleted path, on the early return
            // for a missing `TicketRef`, and at the end of the visible path.
            isChanged = false;
            isConstructed=true;
            //Lock ticket
            getTicketLinea().Freeze();

            // Images are shown for any config value except "N", as tested by `pBasics.isEquals`
            // below.
            String doIMG=gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");


            // On the listed device identifiers, images are switched off whatever the configuration
            // says.
            switch (pCompliant.getDeviceIdentifier()) {

                case Poslab_EcoPlus:
                case Poslab_EcoPlus_A9:
                case Poslab_Dynamic_A9_10inch:
                case Poslab_Dynamic_A9_15inch:
                case PosLab_EcoPlus_8Core:
                    doIMG="N";
                    break;


                default:

            }



            boolean SHOWTICKETIMAGES = pBasics.isEquals(doIMG, "N") ? false : true;


            // Estado "D" hides the row instead of removing it from the adapter.
            if (getTicketLinea().getEstado().equals("D")) {
                if (!state_deleted) {
                    this.setVisibility(View.GONE);
                    getTicketLinea().IsModified=false;
                    // The layout params are cast to `AbsListView.LayoutParams`, so the row must
                    // live in an `AbsListView`; the height is collapsed to 1.
                    AbsListView.LayoutParams LLVV = (AbsListView.LayoutParams) this.getLayoutParams();
                    LLVV.height = 1;
                    this.setLayoutParams(LLVV);
                    getTicketLinea().IsModified=false;
                    getTicketLinea().UnFreezeNoMessage();
                    state_deleted = true;
                }
                else
                {
                    // Already collapsed on an earlier pass, so only the line's flags are reset.
                    getTicketLinea().IsModified=false;
                    getTicketLinea().UnFreezeNoMessage();
                }
            } else {
                // A line that leaves the deleted state is shown again, and its height goes back to
                // wrap content.
                if (state_deleted) {
                    this.setVisibility(View.VISIBLE);

                    AbsListView.LayoutParams LLVV = (AbsListView.LayoutParams) this.getLayoutParams();
                    LLVV.height =
                            AbsListView.LayoutParams.WRAP_CONTENT;
                    this.setLayoutParams(LLVV);
                    state_deleted = false;
                }
                // Hides the product image once when images are off; type "3" lines are excluded
                // because they always show their triangle.
                if ((!SHOWTICKETIMAGES)&&(!getTicketLinea().getTipo().equals("3")))
                    if (!state_imageremoved) {
                        GetHolder().pictureProduct.setVisibility(View.GONE);
                        state_imageremoved = true;
                    }


                // Stored so the next skip check can tell whether the selection changed.
                if (((cTicketAdapterV2) Adapter).getSelectedElement() == getTicketLinea()) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }

                // Type "3" lines use their own backgrounds, a triangle icon and a simpler one-line
                // text, and skip prices and image loading.
                if (getTicketLinea().getTipo().equals("3")) {
                    if (((cTicketAdapterV2) Adapter).getSelectedElement() == getTicketLinea()) {
                        this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente_popup", "")));
                    } else {
                        this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_componente", "")));
                    }


                    GetHolder().pictureProduct.setVisibility(View.VISIBLE);

                    GetHolder().pictureProduct.setImageResource(R.drawable.triangle);

                    // For example 2 units of an article named "Agua" give "2 x Agua", with the
                    // units formatted by `cMain.uFormat`.
                    String CCAADD = cMain.uFormat.format(getTicketLinea().getUnidades().doubleValue()) + " x ";
                    Boolean RMK = false;
                    // A custom name, when present, replaces the article name and sets the remark
                    // flag passed to the text view.
                    if (!pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
                        CCAADD = CCAADD + getTicketLinea().getNombreArticulo();

                    } else {
                        CCAADD = CCAADD + getTicketLinea().getNombre();
                        RMK = true;
                    }

                    // For type "3" lines the central text view must be a
                    // `cTicketAdapterItemV2ViewItem`, or this cast throws.
                    cTicketAdapterItemV2ViewItem VIEW3 = (cTicketAdapterItemV2ViewItem) GetHolder().centralText;
                    VIEW3.setLine(CCAADD, RMK);
                } else {

                    // The selected row gets the popup variant of the background, and any pack
                    // background is not applied to it.
                    if (((cTicketAdapterV2) Adapter).getSelectedElement() == getTicketLinea()) {
                        this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", "")));
                    } else {
                            this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2", "")));

                        // Type "2" lines get a complete or incomplete pack background, depending
                        // on `getIsPackComplete`.
                        if (getTicketLinea().getTipo().equals("2") && !getTicketLinea().getEstado().equals("D")){
                            if(getTicketLinea().getIsPackComplete()){
                                this.setBackgroundResource(R.drawable.my_closedborderlineaticket_v2_packcompleto);
                            }else{
                                this.setBackgroundResource(R.drawable.my_closedborderlineaticket_v2_packincompleto);
                            }
                            state_ispack=true;
                        } else if (state_ispack){
                            this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2", "")));
                            state_ispack=false;
                        }
                    }

                    //Carga y gestión de imagen

                    if(getTicketLinea().TicketRef==null){
                        // Without a ticket reference there are no header or amounts to show, so
                        // the line is released and the rebuild stops here, before texts and
                        // extras.
                        this.getTicketLinea().IsModified=false;
                    	this.getTicketLinea().UnFreezeNoMessage();
                        return;
                    }


                    // Called on the ticket before `ImporteArticuloBase` and `ImporteTotalBase` are
                    // read below.
                    getTicketLinea().TicketRef.getArticuloSinIva(getTicketLinea());
                    // Produces text such as "2 Ud. x 1.50"; the unit price comes from the
                    // tax-inclusive or the base amount, depending on the header.
                    String CCAADD = cMain.uFormat.format(getTicketLinea().getUnidades().doubleValue()) + " Ud. x ";

                    // A header flag of "S" selects the tax-inclusive amounts; any other value
                    // selects the base amounts.
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                        CCAADD = CCAADD + cMain.nFormat.format(getTicketLinea().getImporteArticulo().doubleValue());
                    } else {
                        CCAADD = CCAADD + cMain.nFormat.format(getTicketLinea().ImporteArticuloBase.doubleValue());
                    }


                    String ARTTEXT = "";
                    Boolean REMARK = false;

                    // Same name rule as for type "3": a non-empty custom name wins and raises
                    // `REMARK`.
                    if (!pBasics.isNotNullAndEmpty(getTicketLinea().getNombre())) {
                        ARTTEXT = getTicketLinea().getNombreArticulo();
                    } else {
                        ARTTEXT = getTicketLinea().getNombre();
                        REMARK = true;
                    }

                    String TOTAL = "";
                    // The line total follows the same tax-inclusive or base choice as the unit
                    // price.
                    if (pBasics.isEquals(getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S")) {
                        TOTAL = cMain.nFormat.format(getTicketLinea().getImporteTotal().doubleValue());
                    } else {
                        TOTAL = cMain.nFormat.format(getTicketLinea().ImporteTotalBase.doubleValue());
                    }

                    // For other line types the central text view must be a
                    // `cTicketAdapterItemV2View`.
                    cTicketAdapterItemV2View VIEW2 = (cTicketAdapterItemV2View) GetHolder().centralText;
                    VIEW2.setLine(CCAADD, ARTTEXT, TOTAL, REMARK);

                    imageCharged = false;
                    // With images on, either start a load or reuse the bitmap that `simple`
                    // already holds.
                    if (SHOWTICKETIMAGES) {
                        // No bitmap yet and not marked as having no image, so the old picture is
                        // cleared and a load is started.
                        if ((simple.getBITMAP() == null) && (!simple.imageIsNull)) {
                            GetHolder().pictureProduct.setImageBitmap(null);
                            // When the bitmap arrives, `simple` calls back and the holder's image
                            // view shows it.
                            simple.setOnBitmapChangedListener(new cTicketAdapterItemSimpleV2.OnBitmapChangedListener() {
                                @Override
                                public void onBitmapChanged(cTicketAdapterItemSimpleV2 sender) {
                                    GetHolder().pictureProduct.setImageBitmap(sender.getBITMAP());
                                }
                            });
                            LastArtic = this.getTicketLinea().getCodigoArticulo();
                            // Packs the companion, the article code and the target view for the
                            // deferred load in `ItemImageTask`.
                            cTicketAdapterItemSimpleV2.ItemImageTaskInfo APT = new cTicketAdapterItemSimpleV2.ItemImageTaskInfo();
                            APT.simple = simple;
                            APT.codigo = simple.getTicketLinea().getCodigoArticulo();
                            APT.image = GetHolder().pictureProduct;
                            ItemImageTask(APT);


                        } else {
                            // Reuses the cached bitmap; when `imageIsNull` is set this may leave
                            // the view empty.
                            GetHolder().pictureProduct.setImageBitmap(simple.getBITMAP());
                        }
                    }
                }

                // Shows the kitchen icon when the line has kitchen text; the flag keeps the
                // drawable from being set again on each rebuild.
                if (pBasics.isNotNullAndEmpty(getTicketLinea().getTextoCocina())) {
                    if (!state_textococina) {
                        GetHolder().pictureEstado.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticketestado_cocina));
                        state_textococina=true;
                    }
                }
                else
                {
                    if (state_textococina) {
                        GetHolder().pictureEstado.setImageDrawable(null);
                        state_textococina=false;
                    }
                }


                LinearLayout ORG = GetHolder().variableView;
                // All extras are removed first, so rebuilds do not stack duplicates; they are
                // added back as discount or invitation, then supplements, then modifiers.
                ORG.removeAllViews();

                LinearLayout LLD = ShowDescuentosInvitaciones(getTicketLinea());
                if (LLD != null) {
                    ORG.addView(LLD);
                }

                LinearLayout LL1 = ShowSuplementos(getTicketLinea());
                if (LL1 != null) {
                    ORG.addView(LL1);
                }

                LinearLayout ll = ShowModificadores(getTicketLinea());
                if (ll != null) {
                    ORG.addView(ll);
                }

                // Marks the line as drawn, so the next non-forced call can take the skip path.
                this.getTicketLinea().IsModified = false;
                this.getTicketLinea().UnFreezeNoMessage();
            }
        }
    }

    /**
     * Returns a right-aligned badge for the line, or null when there is nothing to show.
     */
    private LinearLayout ShowDescuentosInvitaciones(sdTicketLinea TL) {
        LinearLayout layout = null;
        // An invitation flag of "S" takes precedence: the discount badge is built only when the
        // line is not an invitation.
        if (pBasics.isEquals(TL.getInvitacion(), "S"))
        {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 3, 0, 3);
            layout.setGravity(Gravity.RIGHT);
            TextView tl = new TextView(mContext);
            tl.setText(cCommon.getLanguageString(R.string.Invitaciones));
            tl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tl.setBackgroundResource(R.drawable.my_closedborderlineaticketinvitacion);
            tl.setPadding(6, 3, 6, 3);
            if (pBasics.IsFullSize())
                tl.setTextSize(13);
            else
                tl.setTextSize(11);
            tl.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tl.setTextColor(Color.WHITE);
            layout.addView(tl);

        }
        else
        {
            // A zero percentage shows no badge; any non-zero value, negative included, shows one.
            if(TL.getPorcentajeDescuento().floatValue()!=0.0F)
            {
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(0, 3, 0, 3);
                layout.setGravity(Gravity.RIGHT);
                TextView tl = new TextView(mContext);
                // For example a 10 percent discount reads "10% " followed by the localized
                // discount word, with the number formatted by `cMain.iFormat`.
                tl.setText(cMain.iFormat.format(TL.getPorcentajeDescuento())+"% "+cCommon.getLanguageString(R.string.Descuento));
                tl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                tl.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
                tl.setPadding(6, 3, 6, 3);


                if (pBasics.IsFullSize())
                    tl.setTextSize(13);
                else
                    tl.setTextSize(11);
                tl.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tl.setTextColor(Color.WHITE);
                layout.addView(tl);


            }

        }
        return layout;
    }
    /**
     * One text line per modifier, stacked vertically; returns null for an empty list so the caller
     * adds nothing.
     */
    private LinearLayout ShowModificadores(sdTicketLinea TL) {
        LinearLayout lL = null;
        if (TL.getModificadores().size() <= 0)
            return null;
        lL = new LinearLayout(mContext);
        lL.setOrientation(LinearLayout.VERTICAL);
        lL.setPadding(0, 3, 0, 3);

        for (sdTicketLineaModificador TLm : TL.getModificadores()) {
            TextView tl = new TextView(mContext);
            tl.setText(TLm.getNombreModificadorValor());
            tl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The 80 px left padding indents modifiers under the article text.
            tl.setPadding(80, 0, 0, 2);
            if (pBasics.IsFullSize())
                tl.setTextSize(13);
            else
                tl.setTextSize(11);
            tl.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tl.setTextColor(0xFF800000);
            lL.addView(tl);

        }
        return lL;
    }
    /**
     * Builds one row per supplement, with the name on the left and the price on the right; returns
     * null when there are none.
     */
    private LinearLayout ShowSuplementos(sdTicketLinea TL) {
        LinearLayout lL = null;
        if (TL.getSuplementos().size() <= 0)
            return null;
        lL = new LinearLayout(mContext);
        lL.setOrientation(LinearLayout.VERTICAL);
        lL.setPadding(0, 3, 0, 3);

        for (sdTicketLinea TLm : TL.getSuplementos()) {


            RelativeLayout lLh = new RelativeLayout(mContext);
            lLh.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            lLh.setPadding(0, 0, 0, 0);

            TextView t2 = new TextView(mContext);

            // Reads the parent line's `TicketRef` header for the tax mode, so it must be set
            // whenever the line has supplements.
            if (pBasics.isEquals(this.getTicketLinea().TicketRef.GetCabecera().getImpuestoIncluido(), "S"))
                t2.setText(cMain.nFormat.format(TLm.getImporteTotal().doubleValue()));
            else
                t2.setText(cMain.nFormat.format(TLm.ImporteTotalBase.doubleValue()));

            t2.setGravity(Gravity.RIGHT);
            t2.setPadding(0, 0, 10, 0);
            if (pBasics.IsFullSize())
                t2.setTextSize(13);
            else
                t2.setTextSize(11);
            t2.setTypeface(psCommon.tf_Normal);
            t2.setTextColor(0xFF008000);

            // The ids are reused in every row, but each `RelativeLayout` resolves its rules among
            // its own children, so `LEFT_OF` finds the price in the same row.
            t2.setId(3300);

            Paint textPaint = t2.getPaint();
            // The price column width comes from formatting 9999.99 with this text paint, so prices
            // line up across rows whatever their value.
            float priceWidth = textPaint.measureText(cMain.nFormat.format( 9999.99 ));

            // The fixed width plus 20 px of margin keeps the name column from shifting between
            // supplements with short and long prices.
            RelativeLayout.LayoutParams t2p = new RelativeLayout.LayoutParams((int) (20.0F + priceWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);

            t2p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            t2.setLayoutParams(t2p);
            lLh.addView(t2);

            TextView tl = new TextView(mContext);
            RelativeLayout.LayoutParams t1p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchors the name to the left of the price view with id 3300.
            t1p.addRule(RelativeLayout.LEFT_OF, 3300);
            tl.setLayoutParams(t1p);
            tl.setText(TLm.getNombreArticulo());
            tl.setGravity(Gravity.RIGHT);
            tl.setPadding(0, 0, 5, 0);
            if (pBasics.IsFullSize())
                tl.setTextSize(13);
            else
                tl.setTextSize(11);
            tl.setTypeface(psCommon.tf_Normal);
            tl.setTextColor(0xFF008000);
            tl.setId(3301);
            lLh.addView(tl);
            lL.addView(lLh);

        }
        return lL;
    }


    /**
     * Defers the image request until the next pre-draw pass, when the target view has been laid
     * out and reports a real width and height. A null task info does nothing.
     */
    public void ItemImageTask(final cTicketAdapterItemSimpleV2.ItemImageTaskInfo IITI) {

        //SE CARGA ESPERANDO al PRE DRAW
        if( IITI != null) {
            // The observer is captured now, but it may no longer be alive when the callback runs.
            final ViewTreeObserver vto = IITI.image.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so it runs once; an observer that is not alive
                    // cannot be changed, so the view's current observer is fetched instead.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {

                        if (IITI.image != null) {
                            ViewTreeObserver VT = IITI.image.getViewTreeObserver();
                            VT.removeOnPreDrawListener(this);
                        }
                    }

                    // Nothing is requested if a bitmap has arrived in the meantime.
                    if (IITI.simple.getBITMAP() == null) {
                        // The flag is forced to true, so the threaded path is the one taken from
                        // here on.
                        if (!cMain.UseThreadsForImages) {
                            cMain.UseThreadsForImages = true;
                        }

                        if (cMain.UseThreadsForImages) {
                            // Another row already started this companion's load; returning true
                            // lets drawing go ahead without a duplicate request.
                            if (IITI.simple.isChargingImage())
                                return true;

                            IITI.simple.setChargingImage(true);


                            // The measured size is stored so the queued job can build a bitmap
                            // that fits the view.
                            IITI.width = IITI.image.getWidth();
                            IITI.height = IITI.image.getHeight();
                            IITI.image = IITI.image;
                            IITI._bitmap = null;


                            // Hands the request to the shared queue; the bitmap-changed listener
                            // set in `ConstructViewInternal` shows the result.
                            cTicketAdapterItemSimpleV2.AddItemImageTaskInfoNEW(IITI);
                        } else {
                            if (!cTicketAdapterItemV2.this.simple.imageIsNull)
                                IITI.simple.GenerateImageFromScratch(IITI.image.getWidth(), IITI.image.getHeight());
                        }
                        if (vto.isAlive()) {
                            vto.removeOnPreDrawListener(this);
                        }
                    }

                    // Returning true always lets the current frame draw; the image appears later
                    // through the listener.
                    return true;
                }

            });
        }
    }


}
