/*
 * Shows one document line as a list row and rebuilds it only when needed. The row rebuilds when
 * asked to, when the line is flagged modified, or when its selected state no longer matches the
 * adapter's selection. A rebuild either collapses a line in state "D" to a hidden 1px row, or
 * fills the custom text view, the optional product picture and a discount badge. Images are
 * requested through the shared cDocumentoAdapterItemSimpleV2 object once the picture view is about
 * to draw. The adapter (expected to be a cDocumentoAdapterV2), `simple` and the document line must
 * be set before ConstructView runs.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.customize.api.cInterface;

public class cDocumentoAdapterItemV2 extends LinearLayout {
    /**
     * Set to true on every rebuild that passes the change check in ConstructViewInternal.
     */
    public boolean isConstructed = false;
    /**
     * Article code recorded each time an image load is started for this row.
     */
    public String LastArtic = "";
    /**
     * Cast to cDocumentoAdapterV2 on every rebuild, so any other adapter type fails there.
     */
    public BaseAdapter Adapter = null;
    /**
     * Holds the cached bitmap and the loading state for this row's product picture; it must be
     * non-null whenever ticket images are shown.
     */
    public cDocumentoAdapterItemSimpleV2 simple;
	protected Context mContext;
	/**
	 * Caches the child views found by id so that repeated rebuilds skip findViewById; GetHolder
	 * stores it as this view's tag.
	 */
	static class ViewHolder{
        ImageView pictureProduct;
        LinearLayout variableView;
        TextView text;
        View centralText;
        ImageView pictureEstado;
        TextView timestamp;
    }
	
	protected sdDocumentoLinea documentoLinea;
	public cDocumentoAdapterItemV2(Context context,AttributeSet attrs) {
		super(context, attrs);

        mContext = context;
    }
	
	/**
	 * Removing OTLL before adding it means a repeated call for the same line leaves one
	 * registration rather than two, as long as removal drops an existing entry.
	 */
	public void setDocumentoLinea(sdDocumentoLinea value) { 
		documentoLinea = (sdDocumentoLinea) value;
        documentoLinea.removeOnDocumentoLineaListener(OTLL);
        documentoLinea.addOnDocumentoLineaListener(OTLL);
	}
	public sdDocumentoLinea getDocumentoLinea() { 
		return documentoLinea;
	}

    public void ClearSelfRef()
    {
        selfRef = null;
    }

    /**
     * Clears the product picture without touching the cached bitmap in `simple`.
     */
    public void ClearImage()
    {
        ImageView pictureProduct = (ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto);
        pictureProduct.setImageBitmap(null);
    }

    private boolean imageCharged = false;
    cDocumentoAdapterItemV2 selfRef = this;

    /**
     * Detaches OTLL from the current line; it does nothing when no line has been set.
     */
    public void RemoveTicketListener(){
        if(documentoLinea != null){
            documentoLinea.removeOnDocumentoLineaListener(OTLL);
        }
    }

    private boolean isChanged = false;

    /**
     * The listener only raises isChanged and never redraws. Whether a rebuild happens rests on
     * IsModified, the selection and the caller's flag.
     */
    private sdDocumentoLinea.OnDocumentoLineaListener OTLL = new sdDocumentoLinea.OnDocumentoLineaListener() {
        @Override
        public void onDocumentoLineaChanged(sdDocumentoLinea elemento) {
            Log.d("onticketlineachanged", "calling construct view1");
            isChanged = true;
        }
    };

    public boolean isSelected = false;

    protected boolean isEdicion = false;

    public void setIsEdicion(boolean value)
    {
        isEdicion = value;
    }

    public boolean getIsEdicion()
    {
        return isEdicion;
    }

    /**
     * Remember what was last applied to the view, so one-off changes such as collapsing the row or
     * hiding the picture are done once and undone only on the matching transition.
     */
    protected Boolean state_deleted = false;
    protected Boolean state_istextolibre = false;
    protected Boolean state_ispack = false;
    protected Boolean state_textococina = false;
    protected Boolean state_imageremoved = false;

    /**
     * Returns the tag as a ViewHolder, so nothing else may be stored as this view's tag. The first
     * call fills the holder by looking up views inside this row.
     */
    protected ViewHolder GetHolder(){
        ViewHolder VH = (ViewHolder)getTag();

        if (VH!=null){
            return VH;
        }
        else
        {
            VH = new ViewHolder();
            VH.pictureProduct= (ImageView) this.findViewById(R.id.vistaticket_item_imagenproducto);
            VH.variableView= (LinearLayout) this.findViewById(R.id.vistaticket_layout_variableticket);
            VH.centralText = (View) this.findViewById(R.id.vistaticket_item_textos);
            VH.pictureEstado= (ImageView) this.findViewById(R.id.vistaticket_item_estado);
        }


        setTag(VH);

        return VH;
    }

    /**
     * Entry point for callers. Passing true forces a full rebuild even when the line is unchanged.
     */
    protected void ConstructView(boolean mustberecreated){
        ConstructViewInternal(mustberecreated);
    }

    /**
     * Example: an unmodified line that was selected, while the adapter now selects another
     * element, has isSelected true and mustBeSelected false, so it is rebuilt to drop the
     * highlight. Freeze is paired with UnFreezeNoMessage on both the deleted and the visible
     * branches.
     */
    protected void ConstructViewInternal(boolean mustberecreated){
        boolean mustBeSelected;

        if(getDocumentoLinea() != null){
            if(((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea()){
                mustBeSelected = true;
            } else {
                mustBeSelected = false;
            }

            if (mustberecreated == true || getDocumentoLinea().IsModified || isSelected != mustBeSelected){
                isChanged = false;
                isConstructed = true;
                getDocumentoLinea().Freeze();

                // Device identifiers in the switch below override the configured value, so those
                // devices never show pictures.
                String doIMG = gsConfigData.GetConfig("CAJA", "SHOWTICKETIMAGES");

                switch (pCompliant.getDeviceIdentifier())
                {
                    case Poslab_Dynamic_A9_10inch:
                    case Poslab_Dynamic_A9_15inch:
                    case Poslab_EcoPlus:
                    case Poslab_EcoPlus_A9:
                    case PosLab_EcoPlus_8Core:
                        doIMG = "N";
                        break;
                    default:
                        break;
                }

                boolean SHOWTICKETIMAGES;
                if (pBasics.isEquals(doIMG, "N"))
                    SHOWTICKETIMAGES = false;
                else
                    SHOWTICKETIMAGES = true;

                // A deleted line is only collapsed on the first pass; later passes just clear the
                // flag and unfreeze.
                if(getDocumentoLinea().getEstado().equals("D")){
                    if(state_deleted == false){
                        // Deleted lines are hidden and collapsed to a 1px row
                        this.setVisibility(View.GONE);

                        getDocumentoLinea().IsModified = false;

                        // Assumes the row sits in an AbsListView, so its layout params are
                        // AbsListView.LayoutParams.
                        AbsListView.LayoutParams LLVV = (AbsListView.LayoutParams)this.getLayoutParams();
                        LLVV.height = 1 ;
                        this.setLayoutParams(LLVV);
                        getDocumentoLinea().IsModified = false;
                        getDocumentoLinea().UnFreezeNoMessage();

                        state_deleted = true;
                    }
                    else
                    {
                        getDocumentoLinea().IsModified = false;
                        getDocumentoLinea().UnFreezeNoMessage();
                    }
                }
                else
                {
                    // Undoes the collapse when a line leaves the deleted state, restoring
                    // wrap-content height.
                    if(state_deleted == true){
                        this.setVisibility(View.VISIBLE);

                        AbsListView.LayoutParams LLVV = (AbsListView.LayoutParams)this.getLayoutParams();
                        LLVV.height = LayoutParams.WRAP_CONTENT;
                        this.setLayoutParams(LLVV);
                        state_deleted = false;
                    }

                    if(SHOWTICKETIMAGES == false)
                    {
                        if (!state_imageremoved) {
                            GetHolder().pictureProduct.setVisibility(View.GONE);

                            state_imageremoved = true;
                        }
                    }

                    // isSelected is refreshed here so that the next change check compares against
                    // what is now drawn.
                    if(((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea()){
                        isSelected = true;
                    } else {
                        isSelected = false;
                    }

                    if(((cDocumentoAdapterV2)Adapter).getSelectedElement() == getDocumentoLinea()){
                        this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2_popup", "")));
                    }
                    else
                    {
                        this.setBackgroundDrawable(cCommon.getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderlineaticket_v2", "")));

                        // A pending pack state swaps the background for a fixed resource and is
                        // then cleared, so it applies to one unselected rebuild.
                        if(state_ispack){
                            this.setBackgroundResource(R.drawable.button_lineaticket_drawable);
                            state_ispack = false;
                        }
                    }

                    String CCAADD = "";
                    String ARTTEXT = "";
                    String TOTAL = "";
                    Boolean REMARK2 = false;

                    CCAADD += cMain.uFormat.format(getDocumentoLinea().getUnidades().doubleValue()) + " Ud. x ";
                    CCAADD += cMain.nFormat.format(getDocumentoLinea().getImporteArticulo().doubleValue());

                    ARTTEXT = getDocumentoLinea().getNombreArticulo();

                    TOTAL = cMain.nFormat.format(getDocumentoLinea().getImporteTotal().doubleValue());

                    // Relies on the R.id.vistaticket_item_textos view being a
                    // cDocumentoAdapterItemV2View.
                    cDocumentoAdapterItemV2View VIEW2 = (cDocumentoAdapterItemV2View) GetHolder().centralText;
                    VIEW2.setLine(CCAADD, ARTTEXT, TOTAL, REMARK2);

                    imageCharged = false;

                    if (SHOWTICKETIMAGES) {
                        // The load is started only when no bitmap is cached and `simple` has not
                        // marked the image as absent. Otherwise the cached bitmap, which may be
                        // null, is shown directly.
                        if (simple.getBITMAP() == null && simple.imageIsNull == false) {
                            GetHolder().pictureProduct.setImageBitmap(null);

                            // The listener pushes the bitmap into this row's picture when `simple`
                            // reports it, which can be after this method has returned.
                            simple.setOnBitmapChangedListener(new cDocumentoAdapterItemSimpleV2.OnBitmapChangedListener() {
                                @Override
                                public void onBitmapChanged(cDocumentoAdapterItemSimpleV2 sender) {
                                    GetHolder().pictureProduct.setImageBitmap(sender.getBITMAP());
                                }
                            });

                            LastArtic = getDocumentoLinea().getCodigoArticulo();

                            cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo APT = new cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo();
                            APT.simple = simple;
                            APT.codigo = simple.getDocumentoLinea().getCodigoArticulo();
                            APT.image = GetHolder().pictureProduct;

                            ItemImageTask(APT);
                        }
                        else
                        {
                            GetHolder().pictureProduct.setImageBitmap(simple.getBITMAP());
                        }
                    }

                    // The variable area is emptied before re-adding the badge, so repeated
                    // rebuilds do not stack badges.
                    LinearLayout ORG = GetHolder().variableView;
                    ORG.removeAllViews();

                    LinearLayout LLD = ShowDescuentosInvitaciones(getDocumentoLinea());
                    if (LLD != null)
                        ORG.addView(LLD);

                    // Clearing IsModified last stops the next ConstructView from rebuilding again
                    // unless the line changes.
                    getDocumentoLinea().IsModified = false;

                    getDocumentoLinea().UnFreezeNoMessage();
                }
            }
        }
    }

    /**
     * Returns null when the discount percentage is exactly zero, so no badge is added. Otherwise
     * it returns a right-aligned vertical layout with one white label. For example, a 10 percent
     * discount gives the iFormat text of 10, then "% ", then the localized Descuento string.
     */
    private LinearLayout ShowDescuentosInvitaciones(sdDocumentoLinea TL)
    {
        LinearLayout org = null;

        float descuento = TL.getPorcentajeDescuento().floatValue();

        boolean con_descuento = !(descuento == 0);

        if (con_descuento)
        {
            TextView tl;

            org = new LinearLayout(mContext);
            org.setOrientation(LinearLayout.VERTICAL);
            org.setPadding(0, 3, 0, 3);
            org.setGravity(Gravity.RIGHT);

            if (con_descuento)
            {
                tl = new TextView(mContext);
                tl.setText(cMain.iFormat.format(TL.getPorcentajeDescuento()) + "% " + cCommon.getLanguageString(R.string.Descuento));

                tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tl.setBackgroundResource(R.drawable.my_closedborderlineaticketdiscount);
                tl.setPadding(6, 3, 6, 3);
                // The label is 13 when pBasics.IsFullSize() is true and 11 otherwise.
                if (pBasics.IsFullSize())
                    tl.setTextSize(13);
                else
                    tl.setTextSize(11);
                tl.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tl.setTextColor(Color.WHITE);
                org.addView(tl);
            }
        }
        return org;
    }

    /**
     * Delays the image request to the picture's first pre-draw, when its width and height have
     * been laid out and can be passed to the loader. A null info object is ignored.
     */
    public void ItemImageTask(final cDocumentoAdapterItemSimpleV2.ItemImageTaskInfo IITI)
    {
        if (IITI != null) {
            final ViewTreeObserver vto = IITI.image.getViewTreeObserver();

            // The image is requested once the view has been measured
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // The listener removes itself on its first call. If the captured observer is
                    // no longer alive, it removes itself from the picture's current observer
                    // instead.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else if (IITI.image != null) {
                        ViewTreeObserver VT = IITI.image.getViewTreeObserver();
                        VT.removeOnPreDrawListener(this);
                    }

                    if (IITI.simple.getBITMAP() == null) {
                        if (cMain.UseThreadsForImages == false) {
                            cMain.UseThreadsForImages = true;
                        }

                        // When `simple` already has a load in progress, the request is dropped and
                        // the draw continues. Otherwise the charging flag is set before the info
                        // is queued, so a second pre-draw cannot enqueue the same row twice.
                        if (cMain.UseThreadsForImages) {
                            if (IITI.simple.isChargingImage()) return true;

                            IITI.simple.setChargingImage(true);

                            IITI.width = IITI.image.getWidth();
                            IITI.height = IITI.image.getHeight();
                            IITI.image = IITI.image;
                            IITI._bitmap = null;

                            Log.d("addOnPreDrawListener", "Cargando imagen ........");
                            cDocumentoAdapterItemSimpleV2.AddItemImageTaskInfoNEW(IITI);
                        } else {
                            if (simple.imageIsNull == false)
                                IITI.simple.GenerateImageFromScratch(IITI.image.getWidth(), IITI.image.getHeight());
                        }

                        if (vto.isAlive()) {
                            vto.removeOnPreDrawListener(this);
                        }
                    }

                    // Returning true lets the current frame draw, with an empty picture until the
                    // bitmap arrives.
                    return true;
                }
            });
        }
    }
}
