/*
 * Draws one grid tile: a RelativeLayout holding a text label and an image, rebuilt by
 * ConstructView from the item's name, kind, selection state and the data object held in simple.
 * Images load lazily. ItemImageTask waits for the image view's next pre-draw so its size is known,
 * then starts a low-priority thread or posts work to the view. That work reads a cached file, or
 * else decodes the item's image bytes and passes a file path for a resized copy. The resulting
 * bitmap is stored on the simple object so later rebuilds reuse it, and thread results reach the
 * views through a Handler. A second loader, an AsyncTask draining a shared static list, is also
 * provided.
 */
package com.zenvatix.siobase.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;
import java.util.ArrayList;

public class gsEditGridViewItem extends RelativeLayout {

    /**
     * Chooses the branch ConstructView takes (articulo gets product styling) and whether the
     * loaders look for an image file; only articulo and familia do.
     */
    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.custom;
    /**
     * When true and the kind is not articulo, the label is hidden so the tile shows only its
     * image.
     */
    public boolean isFullImage = false;
    /**
     * When true, the label shows the name passed through cComponentsCommon.getMasterLanguageString
     * instead of the name as is.
     */
    public boolean mustbetranslated = false;

    private gsEditGridViewItemSimple simple;
    private boolean isSelected;
    private String codigo;
    private String nombre;
    private boolean hasimage;
    private boolean hascolor;
    /**
     * Only stored and returned here; the drawing code takes the fill color from the simple object
     * instead.
     */
    private int color;
    private boolean imagesVisibility = true;

    /**
     * Text color for articulo tiles, set as a side effect by the drawable builders below and
     * applied in ConstructView.
     */
    int COLORTEXTO = Color.BLACK;

    /**
     * Cleared by ConstructView on each rebuild; while set, it also makes the rebuild swap the
     * selection background.
     */
    public boolean mustberemade = false;
    /**
     * Flags a rebuild only when the selection actually changes, so setting the same value again
     * leaves ConstructView idle.
     */
    public void setIsSelected (boolean value) {
        if (isSelected!=value) mustberemade=true;
        isSelected = value;
    }

    public gsEditGridViewItemSimple getSimple() {
        return simple;
    }

    public void setSimple(gsEditGridViewItemSimple simple) {
        this.simple = simple;
    }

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

    public boolean getHasImage() {
        return this.hasimage;
    }

    public void setHasImage(boolean hasimage) {
        this.hasimage = hasimage;
    }

    public boolean getHasColor() {
        return this.hascolor;
    }

    public void setHasColor(boolean hascolor) {
        this.hascolor = hascolor;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    protected Context mContext;

    public gsEditGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Rebuilds the tile only when mustberemadewhole is true or a selection change is pending;
     * otherwise it returns without touching any view.
     */
    @SuppressLint("NewApi")
    public void ConstructView(boolean mustberemadewhole) {
        if (mustberemadewhole||mustberemade) {
            // The white or orange background is applied only for a pending selection change; the
            // articulo branch below sets its own background on every rebuild.
            if (mustberemade) {
                if (!isSelected) {
                    setBackgroundResource(R.drawable.btn_siodroid_white);
                } else {
                    setBackgroundResource(R.drawable.btn_siodroid_orange);
                }
            }
            // Cleared before the rebuild, so the next call does nothing unless the selection
            // changes again or a whole rebuild is asked for.
            mustberemade = false;
            if (itemKind != pEnum.enumItemKind.articulo) {
                if (isFullImage) {
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setVisibility(GONE);
                    if (psCommon.tf_Bold!=null) ((TextView) findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                }
                else {
                    if (psCommon.tf_Bold!=null) ((TextView) findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);
                    // The label shows either the raw name or its translated form, on a single
                    // line.
                    if (!mustbetranslated) ((TextView) findViewById(R.id.gridview_item_textmain)).setText(getNombre());
                    else ((TextView) findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.getMasterLanguageString(getNombre()));
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setSingleLine(true);
                }
                // Three layouts follow. With image bytes, the image is shown and the label wraps
                // its text at the bottom. With no bytes or no simple object, the image is cleared
                // and hidden and the label fills the tile. New layout params are set only when the
                // height differs, which avoids a relayout when nothing changes.
                if (getSimple() != null) {
                    if (getSimple().getImagen() != null) {
                        ImageView i = (ImageView) findViewById(R.id.gridview_item_image);

                        if (((ImageView) findViewById(R.id.gridview_item_image)).getVisibility() != VISIBLE)
                            ((ImageView) findViewById(R.id.gridview_item_image)).setVisibility(VISIBLE);

                        if (((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
                            RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams
                                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            rlP.topMargin = 2;
                            rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            ((TextView) findViewById(R.id.gridview_item_textmain)).setLayoutParams(rlP);
                        }

                        // A cached bitmap is reused. A missing or recycled one is dropped and
                        // reloaded asynchronously through ItemImageTask, since a recycled bitmap
                        // cannot be drawn.
                        if (getSimple().getBITMAP() == null) {
                            ItemImageTask(i);
                        } else {
                            if (getSimple().getBITMAP().isRecycled()) {
                                getSimple().setBITMAP(null);
                                ItemImageTask(i);
                            }
                            else i.setImageBitmap(getSimple().getBITMAP());
                        }
                    } else {
                        ((ImageView) findViewById(R.id.gridview_item_image)).setImageDrawable(null);
                        if (((ImageView) findViewById(R.id.gridview_item_image)).getVisibility() != GONE)
                            ((ImageView) findViewById(R.id.gridview_item_image)).setVisibility(GONE);

                        if (((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != RelativeLayout.LayoutParams.MATCH_PARENT) {
                            RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams
                                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                            rlP.topMargin = 2;
                            rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            ((TextView) findViewById(R.id.gridview_item_textmain)).setLayoutParams(rlP);
                        }
                    }
                } else {
                    ((ImageView) findViewById(R.id.gridview_item_image)).setImageDrawable(null);
                    if (((ImageView) findViewById(R.id.gridview_item_image)).getVisibility() != GONE)
                        ((ImageView) findViewById(R.id.gridview_item_image)).setVisibility(GONE);

                    if (((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams().height != RelativeLayout.LayoutParams.MATCH_PARENT) {
                        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams
                                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        rlP.topMargin = 2;
                        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ((TextView) findViewById(R.id.gridview_item_textmain)).setLayoutParams(rlP);
                    }
                }
                ((TextView) findViewById(R.id.gridview_item_textmain)).setHorizontallyScrolling(false);
            } else {

                // Articulo tiles: selected shows orange with black text; otherwise a colored item
                // gets a fill built from the simple object's color, and an uncolored one gets the
                // generic product background with black text. getSimple must be non-null on this
                // path, unlike the branch above.
                if (isSelected) {
                    setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_siodroid_orange));
                    COLORTEXTO = Color.BLACK;
                } else {
                    setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_generic));

                    if (!getSimple().getHasColor()) {
                        setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable_generic));
                        COLORTEXTO = Color.BLACK;
                    } else {
                        // Also sets COLORTEXTO, which is applied to the label on the next line.
                        setBackgroundDrawable(CreateProductDrawableArticulo(getSimple().getColor()));
                    }
                }
                ((TextView) findViewById(R.id.gridview_item_textmain)).setTextColor(COLORTEXTO);


                ((TextView) findViewById(R.id.gridview_item_textmain)).setText(getNombre());
                ((TextView) findViewById(R.id.gridview_item_textmain)).setTypeface(psCommon.tf_Normal);

                // The image shows only for uncolored items that have image bytes; the label then
                // wraps at size 15 over two lines. Otherwise the label fills the tile at size 19
                // over five lines.
                if (getSimple().getImagen() != null && !getSimple().getHasColor()) {
                    ((ImageView) findViewById(R.id.gridview_item_image)).setVisibility(VISIBLE);

                    // The height is changed in place only when the params are RelativeLayout ones;
                    // other params are left as they are.
                    if (((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams();
                        LP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        ((TextView) findViewById(R.id.gridview_item_textmain)).setLayoutParams(LP);
                    }
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setTextSize(15);
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setLines(2);
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setMaxLines(2);

                    ImageView i = (ImageView) findViewById(R.id.gridview_item_image);

                    // Any exception from the bitmap load here is swallowed, leaving the image view
                    // as it was.
                    try {
                        if (getSimple().getBITMAP() == null) ItemImageTask(i);
                        else {
                            if (getSimple().getBITMAP().isRecycled()) {
                                getSimple().setBITMAP(null);
                                ItemImageTask(i);
                            } else i.setImageBitmap(getSimple().getBITMAP());
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    ((ImageView) findViewById(R.id.gridview_item_image)).setVisibility(GONE);

                    if (((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.gridview_item_textmain)).getLayoutParams();
                        LP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        ((TextView) findViewById(R.id.gridview_item_textmain)).setLayoutParams(LP);
                    }
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setTextSize(19);
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setLines(5);
                    ((TextView) findViewById(R.id.gridview_item_textmain)).setMaxLines(5);
                }

            }
        }
    }

    /**
     * Builds a one-layer fill with 5-pixel rounded corners and a 2-pixel border, and picks the
     * text color from the fill's HSV value.
     */
    public LayerDrawable CreateProductDrawable(int color) {
        // Initialize a new Drawable array
        Drawable[] layers = new Drawable[1];

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius( 5 );
        gd.setStroke(2, 0xFF5E6B83);

        float[] hsv = new float[3];

        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Value is max(r, g, b) / 255. For 0xFF202020 that is 32/255 ≈ 0.13, below 0.6, so the
        // text becomes white; for 0xFFFFFF00 it is 1.0, so the text stays black.
        if (hsv[2] < 0.6f)
        {
            COLORTEXTO = Color.WHITE;
        }
        else
        {
            COLORTEXTO = Color.BLACK;
        }

        layers[0] = gd;
        LayerDrawable composite = new LayerDrawable(layers);
        return composite;
    }

    /**
     * Reuses the drawable already cached on the simple object, restoring its matching text color.
     * Otherwise it builds a fill with 6dp corners and a 1-pixel border, takes the text color from
     * pColors.GetTextColorForSpot, and caches both on the simple object. Once a drawable is
     * cached, the color argument is ignored for that simple object.
     */
    public LayerDrawable CreateProductDrawableArticulo(int color) {

        LayerDrawable composite = null;

        if (getSimple() != null && getSimple().COLORDRAWABLE != null) {

            COLORTEXTO = getSimple().COLORTEXTO;
            composite = getSimple().COLORDRAWABLE;
        }
        else{
            // Initialize a new Drawable array
            Drawable[] layers = new Drawable[1];

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            gd.setCornerRadius(pUnits.dpToPx(6));
            gd.setStroke(1, 0xffe0e0e0);

            COLORTEXTO = pColors.GetTextColorForSpot(color);

            layers[0] = gd;
            composite = new LayerDrawable(layers);

            if (getSimple() != null) {
                getSimple().COLORTEXTO = COLORTEXTO;
                getSimple().COLORDRAWABLE = composite;
            }
        }
        return composite;
    }

    /**
     * Defers loading until the image view's next pre-draw, when its width and height are laid out,
     * so the loader can ask for an image sized to the view. Does nothing for a null view.
     */
    public void ItemImageTask(ImageView iView) {
        if (iView != null) {
            Log.d("ItemImageTask", "PRE ARMED");
            final ViewTreeObserver vto = iView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on its first call, so the load starts once. If
                    // the captured observer is no longer alive, the view's current observer is
                    // used instead, because removing from a dead observer throws.
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {
                        if (iView != null) {
                            ViewTreeObserver VT = iView.getViewTreeObserver();
                            VT.removeOnPreDrawListener(this);
                        }
                    }

                    Log.d("ItemImageTask", "PRE CALLED");

                    // Skips the load if a bitmap was stored on the simple object after the
                    // listener was armed.
                    if (getSimple().getBITMAP() == null) {
                        // With UseThreadsForImages, a snapshot of size, view, code, simple object
                        // and kind goes to a new thread. Otherwise the load is posted to run on
                        // the view's thread, and it is skipped once an earlier attempt has marked
                        // the image as absent.
                        if (cComponentsCommon.UseThreadsForImages) {
                            final ItemImageTaskInfo IITI = new ItemImageTaskInfo();
                            IITI.width = iView.getWidth();
                            IITI.height = iView.getHeight();
                            IITI.image = iView;
                            IITI._bitmap = null;
                            IITI.codigo = getCodigo();
                            IITI.simple = getSimple();
                            IITI.itemKind = itemKind;
                            AddItemImageTaskInfoNEW(IITI);
                        } else {
                            if (!getSimple().imageIsNull) iView.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                            );
                        }
                    }

                    // Returning true lets this frame draw; the image appears in a later frame.
                    return true;
                }
            });
        }
    }

    /**
     * Loads the image on the calling thread and stores it on the simple object, which must be
     * non-null when this runs.
     */
    private void GenerateImageFromScratch(int i_width, int i_height, ImageView i_view) {
        Bitmap _bitmap = null;
        String IMGFILE = null;

        Log.d("GenerateImageFromScratch", "CALLED");
        /* Image will be received from file */
        switch (itemKind) {
            // Only articulo and familia tiles read an image file: pImageDir gives a path for this
            // code and size, and the file is loaded only if it exists.
            case articulo:
                IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), i_width, i_height);
                if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                    if ((new File(IMGFILE)).exists())
                        _bitmap = pImage.GetImageFromFile(IMGFILE);
                }
                break;
            case familia:
                IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia, getCodigo(), i_width, i_height);
                if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                    if ((new File(IMGFILE)).exists())
                        _bitmap = pImage.GetImageFromFile(IMGFILE);
                }
                break;
        }
        // Falls back to the stored bytes when no file was loaded or the kind is neither articulo
        // nor familia. When a path exists, the decoded bitmap is passed with it to
        // SetFileFromBitmapAndResize at the view's size.
        if (_bitmap == null && getSimple() != null && getSimple().getImagen() != null) {
            _bitmap = pImage.GetImagefromBytesNew(getSimple().getImagen());
            if (pBasics.isNotNullAndEmpty(IMGFILE))
                _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
        }
        // The result, even a null one, is stored and shown. imageIsNull records a null result so
        // the posted path in ItemImageTask stops retrying.
        if (_bitmap != null) {
            getSimple().imageIsNull = false;
            getSimple().setBITMAP(_bitmap);
            if (i_view != null) i_view.setImageBitmap(getSimple().getBITMAP());
        } else {
            getSimple().imageIsNull = true;
            getSimple().setBITMAP(_bitmap);
            if (i_view != null) i_view.setImageBitmap(getSimple().getBITMAP());
        }
    }

    //-------------POOL-------------
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo = null;
    /**
     * Shared by all tiles. itemsTaskInfo holds pending requests and IITP is the running queue
     * task, or null when none runs; AddItemImageTaskInfo starts a task only in that case.
     */
    public static ItemImageTaskPool IITP = null;

    /**
     * A request passed from a tile to a loader, and the result passed back. It holds the requested
     * size, code, kind, the target view and simple object, and the loaded bitmap.
     */
    public static class ItemImageTaskInfo {
        public Bitmap _bitmap;
        public ImageView image;
        public String codigo;
        public int width;
        public int height;
        public gsEditGridViewItemSimple simple;
        public byte[] TTT;
        public pEnum.enumItemKind itemKind;

        public ItemImageTaskInfo() {
            width = 0;
            height = 0;
            itemKind = pEnum.enumItemKind.custom;
        }
    }

    /**
     * Appends to the shared list and starts the queue task only if none is running. A running task
     * loops over this same list object.
     */
    public static void AddItemImageTaskInfo(ItemImageTaskInfo IITI) {
        if (itemsTaskInfo == null) itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();
        itemsTaskInfo.add(IITI);

        if (IITP == null) {
            IITP = new ItemImageTaskPool();
            IITP.execute(itemsTaskInfo);
        }
    }

    /**
     * Starts one thread per request, at minimum priority so it competes less with the UI thread.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI) {
        ItemImageThreadPool TP = new ItemImageThreadPool(IITI);
        TP.setPriority(Thread.MIN_PRIORITY);
        TP.start();
    }

    /**
     * ItemImageTaskInfo does not override equals, so this removes that exact object.
     */
    public static void RemoveItemImageTaskInfo(ItemImageTaskInfo IITI) {
        if (itemsTaskInfo != null) {
            itemsTaskInfo.remove(IITI);
        }
    }

    /**
     * Drains the shared list from the front. Each pass loads the image for entry 0 in the
     * background with the same file-then-bytes steps as GenerateImageFromScratch, publishes a copy
     * carrying the bitmap, then removes that entry.
     */
    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> {
        //for each one in AL
        @Override
        protected Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {
            // params[0] is the shared itemsTaskInfo list itself, so the loop ends only when that
            // list is empty.
            while (params[0].size() > 0) {
                Bitmap _bitmap = null;
                String IMGFILE = null;
                // Image will be received from file
                switch (params[0].get(0).itemKind) {
                    case articulo:
                        IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, params[0].get(0).codigo, params[0].get(0).width, params[0].get(0).height);
                        if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                            if ((new File(IMGFILE)).exists())
                                _bitmap = pImage.GetImageFromFile(IMGFILE);
                        }
                        break;
                    case familia:
                        IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia, params[0].get(0).codigo, params[0].get(0).width, params[0].get(0).height);
                        if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                            if ((new File(IMGFILE)).exists())
                                _bitmap = pImage.GetImageFromFile(IMGFILE);
                        }
                        break;
                }
                if (_bitmap == null && params[0].get(0).simple != null && params[0].get(0).simple.getImagen() != null) {
                    _bitmap = pImage.GetImagefromBytesNew(params[0].get(0).simple.getImagen());
                    if (pBasics.isNotNullAndEmpty(IMGFILE))
                        _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, params[0].get(0).width, params[0].get(0).height);
                }

                ItemImageTaskInfo IITI = new ItemImageTaskInfo();
                IITI._bitmap = _bitmap;
                IITI.codigo = params[0].get(0).codigo;
                IITI.height = params[0].get(0).height;
                IITI.width = params[0].get(0).width;
                IITI.image = params[0].get(0).image;
                IITI.simple = params[0].get(0).simple;
                publishProgress(IITI);
                // The entry is removed only after publishing, so it stays at index 0 while its
                // image loads.
                RemoveItemImageTaskInfo(params[0].get(0));
            }
            return null;
        }

        /**
         * Runs on the UI thread: it stores the bitmap on the simple object and sets it on the
         * view, so a null bitmap clears the view.
         */
        @Override
        protected void onProgressUpdate(ItemImageTaskInfo... result) {
            super.onProgressUpdate(result);
            if (result != null) {
                if (result[0].simple != null) {
                    result[0].simple.setBITMAP(result[0]._bitmap);
                }
                if (result[0].image != null) {
                    result[0].image.setImageBitmap(result[0]._bitmap);
                }
            }
        }

        /**
         * Clears the shared task reference so the next AddItemImageTaskInfo starts a new task.
         */
        @Override
        protected void onPostExecute(Void result) {
            IITP = null;
        }
    }

    /**
     * Loads one tile's image off the UI thread with the same file-then-bytes steps as
     * GenerateImageFromScratch, then hands the result to its Handler.
     */
    public static class ItemImageThreadPool extends Thread {
        private ItemImageTaskInfo APTI;

        public ItemImageThreadPool(ItemImageTaskInfo ti) {
            APTI = ti;
        }

        @Override
        public void run() {
            Bitmap _bitmap = null;
            String IMGFILE = null;
            // Image will be received from file
            switch (APTI.itemKind) {
                case articulo:
                    IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);
                    if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                        if ((new File(IMGFILE)).exists())
                            _bitmap = pImage.GetImageFromFile(IMGFILE);
                    }
                    break;
                case familia:
                    IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia, APTI.codigo, APTI.width, APTI.height);
                    if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                        if ((new File(IMGFILE)).exists())
                            _bitmap = pImage.GetImageFromFile(IMGFILE);
                    }
                    break;
            }
            if (_bitmap == null && APTI.simple != null && APTI.simple.getImagen() != null) {
                _bitmap = pImage.GetImagefromBytesNew(APTI.simple.getImagen());
                if (pBasics.isNotNullAndEmpty(IMGFILE))
                    _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, APTI.width, APTI.height);
            }

            // The copy passed on holds the bitmap, code, size, view and simple object; its
            // itemKind keeps the default.
            ItemImageTaskInfo IITI = new ItemImageTaskInfo();
            IITI._bitmap = _bitmap;
            IITI.codigo = APTI.codigo;
            IITI.height = APTI.height;
            IITI.width = APTI.width;
            IITI.image = APTI.image;
            IITI.simple = APTI.simple;

            setProgress(IITI);
        }

        private ItemImageTaskInfo result = null;
        /**
         * The Handler is created with the Looper of the thread that builds this object, which is
         * the UI thread for requests from ItemImageTask, so it may touch views. Message 0 applies
         * result to the simple object and the view; exceptions there are swallowed.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0:
                            if (result != null && result != null) {
                                if (result.simple != null) {
                                    result.simple.setBITMAP(result._bitmap);
                                }
                                if (result.image != null) {
                                    result.image.setImageBitmap(result._bitmap);
                                }
                            }
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        };

        /**
         * Stores the result in a field before sending the message, so the handler reads it when
         * the message is handled.
         */
        private void setProgress(ItemImageTaskInfo IITI) {
            result = IITI;
            mHandler.sendEmptyMessage(0);
        }


    }

}
