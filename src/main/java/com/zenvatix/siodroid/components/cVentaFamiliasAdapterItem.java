/*
 * Renders one family as a tile and loads its picture. ConstructView styles the tile from its
 * selection flag, the colour and image flags held on the attached cVentaFamiliasAdapterItemSimple,
 * and the bi-state check flag. A picture comes from the holder's cached bitmap, from an image
 * file, or later from ItemImageTask once the view's size is known at pre-draw. Deferred loads
 * either run on the spot or go into a static queue. That queue is drained by one
 * ItemImageThreadPool thread, which starts an executor thread per item, at most six waiting at a
 * time, and hands each bitmap back through a Handler. setSimple and setCodigo must be called
 * before ConstructView, setPressed or setUnpressed.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSquareFrameLayout;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

public class cVentaFamiliasAdapterItem extends LinearLayout {
    /**
     * Selected state: ConstructView picks the selected background, white text and the white check
     * icon when true.
     */
    public boolean isSe;
    /**
     * Shared by all tiles: counts executor threads started by the pool whose results the handler
     * has not yet processed, so at most six loads are outstanding.
     */
    private static BoundedSemaphore BSEF = new BoundedSemaphore(6);

    /**
     * This view's own code, not the holder's, drives the image file name, the database lookup and
     * the "*****" placeholder test.
     */
    private String codigo;
    private String nombre;
    private byte[] imagen;
    private boolean hasimage;
    private boolean hascolor;
    private int color;
    private boolean noImage = false;
    /**
     * When true, ConstructView shows or hides the check icon instead of hiding the image frame.
     */
    private boolean biState = false;

    /**
     * Unselected text colour: set to black when the family has no colour, otherwise overwritten by
     * CreateFamiliaDrawable from the colour's brightness.
     */
    int COLORTEXTO = Color.BLACK;
    /**
     * Holds the flags, colour and cached bitmap that ConstructView reads; this view's own
     * hasimage, hascolor and color fields are not read here.
     */
    private cVentaFamiliasAdapterItemSimple simple;

    public boolean isBiState() {
        return biState;
    }

    public void setIsBiState(boolean biState) {
        this.biState = biState;
    }

    public boolean isNoImage() {
        return noImage;
    }

    public void setNoImage(boolean noImage) {
        this.noImage = noImage;
    }

    public cVentaFamiliasAdapterItemSimple getSimple() {
        return simple;
    }

    public void setSimple(cVentaFamiliasAdapterItemSimple simple) {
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

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean value) {
        hasimage = value;
    }

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean value) {
        hascolor = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int value) {
        color = value;
    }

    protected Context mContext;

    public cVentaFamiliasAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    /**
     * Both branches apply the same selected border, so the result does not depend on the family
     * colour; the text is always black.
     */
    public void setPressed() {
        Log.d("OCL", "setPressed");
        if (!this.getSimple().getHasColor())
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        else
            setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(Color.BLACK);

    }

    /**
     * Text goes back to black only for uncoloured families; coloured ones keep the COLORTEXTO last
     * computed by CreateFamiliaDrawable.
     */
    public void setUnpressed() {
        Log.d("OCL", "setUnpressed");
        if (!this.getSimple().getHasColor()) {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
            COLORTEXTO = Color.BLACK;
        } else {
            setBackgroundResource(R.drawable.gridview_closedborder_3);
        }
        ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(COLORTEXTO);
    }

    private boolean CanShowImages() {
        return cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "ShowFamilyIconOnSalesScreen", "");
    }

    /**
     * Colours and backgrounds are applied on every call; mustremade also sets the text and decides
     * between image, check icon or neither.
     */
    protected void ConstructView(boolean mustremade) {

        if (!isSe) {
            if (!this.getSimple().getHasColor()) {
                COLORTEXTO = Color.BLACK;
            }
            setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliaventa_normal", "")));
        } else
            setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliaventa_selected", "")));

        // CreateFamiliaDrawable sets COLORTEXTO as a side effect, so it has to run before the text
        // colour is applied below.
        if (!this.getSimple().getHasColor())
            ((LinearLayout) findViewById(R.id.familias_item_innerlayout)).setBackgroundColor(Color.TRANSPARENT);
        else
            ((LinearLayout) findViewById(R.id.familias_item_innerlayout)).setBackgroundDrawable(CreateFamiliaDrawable(this.getSimple().getColor()));

        if (!isSe)
            ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(COLORTEXTO);
        else
            ((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(Color.WHITE);

        ((TextView) findViewById(R.id.familias_item_textmain)).setTypeface(psCommon.tf_Normal);

        // Only a rebuild touches text content, gravity, visibility and the image.
        if (mustremade) {

            ((TextView) findViewById(R.id.familias_item_textmain)).setText(this.getNombre());
            ((TextView) findViewById(R.id.familias_item_textmain)).setSingleLine(false);
            RoundedImageView imageView = (RoundedImageView) findViewById(R.id.familias_item_image);
            cSquareFrameLayout imageFrame = (cSquareFrameLayout) findViewById(R.id.familias_item_imageframe);

            ImageView checkImage = (ImageView) findViewById(R.id.familias_item_imagecheck);

            // A colour wins over an image: a coloured family never shows its picture even when it
            // has one.
            if (getSimple().hasimage && !getSimple().hascolor && this.CanShowImages()) {
                imageFrame.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);

                // On full-size layouts the text sits left beside the image; otherwise it is
                // centred.
                if (pBasics.IsFullSize()) {
                    ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                }

                try {
                    // The "*****" code shows the star drawable and skips every image lookup.
                    if (!pBasics.isEquals(this.getCodigo(), "*****")) {
                        // A bitmap already cached on the holder is reused without reading the file
                        // or database.
                        if (getSimple().getBITMAP() != null) {
                            imageView.setImageBitmap(getSimple().getBITMAP());
                        } else {
                            if (getSimple().getHasImage()) {
                                // When the "SALESFAM"-prefixed file exists it is decoded now and
                                // cached on the holder; an empty path or a missing file defers
                                // loading to ItemImageTask.
                                String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, this.codigo, "SALESFAM");
                                if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                                    File f = new File(IMGFILE);
                                    if (f.exists()) {
                                        getSimple().setBITMAP(pImage.GetImageFromFile(IMGFILE));
                                        imageView.setImageBitmap(getSimple().getBITMAP());
                                    } else {
                                        this.ItemImageTask(imageView);
                                    }
                                } else
                                    this.ItemImageTask(imageView);
                            }
                        }
                    } else
                        imageView.setImageDrawable(cCommon.getDrawable(R.drawable.star));
                } catch (Exception ex) {
                    // A failure while loading leaves the image view as it was; the rest of the
                    // styling is already applied.
                    ;
                }
            } else if (isBiState() && (!isBiState() || getSimple().isBiStateChecked())){
                checkImage.setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER);
                ((TextView) findViewById(R.id.familias_item_textmain)).setPaintFlags(((TextView) findViewById(R.id.familias_item_textmain)).getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) findViewById(R.id.familias_item_textmain)).setTypeface(psCommon.tf_Bold);
                if (!isSe)
                    checkImage.setImageResource(R.drawable.aa_actionall_black);
                else
                    checkImage.setImageResource(R.drawable.aa_actionall);
            } else {

                // Plain tiles hide the image frame; bi-state tiles that are not checked hide only
                // the check icon.
                if (!isBiState()) {
                    imageView.setVisibility(View.GONE);
                    imageFrame.setVisibility(View.GONE);
                } else {
                    checkImage.setVisibility(GONE);
                }

                ((TextView) findViewById(R.id.familias_item_textmain)).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Builds a single-layer, solid-colour rounded rectangle with a zero-width stroke, and picks
     * COLORTEXTO by the colour's HSV value.
     */
    public LayerDrawable CreateFamiliaDrawable(int color) {
        Drawable[] layers = new Drawable[1];
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color); // Changes this drawbale to use a single color instead of a gradient

        gd.setCornerRadius(4);
        gd.setStroke(0, 0xFF5E6B83);

        float[] hsv = new float[3];
        // Example: 0xFF204080 has a largest channel of 128, so V≈0.50 < 0.6 and the text is white;
        // 0xFFFFCC00 has V=1.0 and gets black.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

        // Dark backgrounds get white text, light ones black text
        if (hsv[2] < 0.6f) {
            COLORTEXTO = Color.WHITE;
        } else
            COLORTEXTO = Color.BLACK;

        layers[0] = gd;

        LayerDrawable composite = new LayerDrawable(layers);

        return composite;
    }

    /**
     * Defers loading until the view is about to draw, when getWidth and getHeight give the size
     * used to resize the stored file.
     */
    public void ItemImageTask(final RoundedImageView iView) {

        if (iView == null)
            return;

        final ViewTreeObserver vto = iView.getViewTreeObserver();

        // Image loading waits until the view is about to be drawn so its size is known
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener makes it fire once; if the captured observer is no longer
                // alive, it is removed from the view's current observer.
                if (vto.isAlive())
                    vto.removeOnPreDrawListener(this);
                else if (iView != null) {
                    ViewTreeObserver VT = iView.getViewTreeObserver();
                    VT.removeOnPreDrawListener(this);
                }

                // For the placeholder code the star bitmap is cached on the holder but not set on
                // the view here.
                if (pBasics.isEquals(getCodigo(), "*****")) {
                    getSimple().setBITMAP(((BitmapDrawable) (cCommon.getDrawable(R.drawable.star))).getBitmap());
                } else {

                    // Nothing is loaded when a bitmap is already cached.
                    if (getSimple().getBITMAP() == null) {
                        // The UseThreadsForImages flag chooses between the background queue and a
                        // synchronous load; imageIsNull stops a synchronous retry after an earlier
                        // lookup found no image.
                        if (cMain.UseThreadsForImages) {
                            ItemImageTaskInfo IITI = new ItemImageTaskInfo();

                            // The size is captured now, while measured, because the executor
                            // thread has no access to view layout.
                            IITI.width = iView.getWidth();
                            IITI.height = iView.getHeight();
                            IITI.image = iView;
                            IITI._bitmap = null;
                            IITI.codigo = getCodigo();
                            IITI.simple = getSimple();

                            AddItemImageTaskInfoNEW(IITI);
                        } else {
                            if (!getSimple().imageIsNull)
                                GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView);
                        }
                    }
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }

    //region WORKER THREAD (ONLY IMAGES)

    public static class ItemImageThreadPool extends Thread {

        /**
         * A Handler built without a Looper binds to the thread that constructs the pool, which is
         * the one calling AddItemImageTaskInfoNEW from onPreDraw, so the bitmap is set on views
         * from that thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 carries an executor result whose bitmap may be null; the holder is
                // updated even then.
                ItemImageTaskInfo result = (ItemImageTaskInfo) msg.obj;
                try {
                    switch (msg.what) {
                        case 0: {
                            if (result == null)
                                break;

                            if (result != null) {
                                if (result.simple != null)
                                    result.simple.setBITMAP(result._bitmap);
                                if (result.image != null)
                                    result.image.setImageBitmap(result._bitmap);
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ;
                } finally {
                    // Releasing in finally frees one semaphore slot for each delivered message,
                    // even if applying the result throws.
                    try {
                        cVentaFamiliasAdapterItem.BSEF.release();
                    } catch (InterruptedException e) {
                        ;
                    }
                }
            }
        };

        @Override
        public void run() {
            boolean thereAreItems = true;

            try {
                // Prepares a Looper for this worker thread.
                Looper.prepare();

                while (thereAreItems) {

                    ItemImageTaskInfo item = null;
                    // Under the list lock the head item is copied and removed; an empty list
                    // clears tPool inside the same lock, so a concurrent AddItemImageTaskInfoNEW
                    // starts a new pool instead of queueing behind a thread that is exiting.
                    synchronized (cVentaFamiliasAdapterItem.itemsTaskInfo_NEW) {
                        if (cVentaFamiliasAdapterItem.itemsTaskInfo_NEW.size() > 0) {
                            item = cVentaFamiliasAdapterItem.itemsTaskInfo_NEW.get(0);
                            ItemImageTaskInfo itemCloned = new ItemImageTaskInfo();
                            itemCloned.height = item.height;
                            itemCloned.width = item.width;
                            itemCloned._bitmap = item._bitmap;
                            itemCloned.codigo = item.codigo;
                            itemCloned.image = item.image;
                            itemCloned.simple = item.simple;

                            cVentaFamiliasAdapterItem.itemsTaskInfo_NEW.remove(item);
                            item = itemCloned;
                        } else {
                            cVentaFamiliasAdapterItem.tPool = null;
                        }
                    }
                    if (item != null) {
                        try {
                            // Blocks while six results are outstanding; with ten queued items the
                            // first six start and the seventh waits until the handler releases one
                            // slot.
                            cVentaFamiliasAdapterItem.BSEF.take();
                            ItemImageThreadPoolExecutor TP = new ItemImageThreadPoolExecutor(item);
                            TP.setPriority(MIN_PRIORITY);
                            // onFinished runs on the executor thread and only posts the result to
                            // mHandler.
                            TP.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
                                public void onFinished(ItemImageTaskInfo result) {

                                    Message MM = new Message();
                                    MM.obj = result;
                                    MM.what = 0;
                                    mHandler.sendMessage(MM);
                                }
                            }); // specify out callback method
                            TP.start();
                        } catch (InterruptedException e) {
                            // continue
                        }
                    } else {
                        thereAreItems = false;
                    }
                }

            } finally {
                // Clears the shared reference only if a newer pool has not already replaced this
                // one.
                if (cVentaFamiliasAdapterItem.tPool == this) cVentaFamiliasAdapterItem.tPool = null;
            }
        }
    }

    /**
     * One short-lived thread per queued item: it tries the image file first, then the database
     * blob, and always reports a result.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {
        public interface OnThreadListener {
            public void onFinished(ItemImageTaskInfo result);
        }

        private OnThreadListener onThreadListener = null;
        private ItemImageTaskInfo APTI;
        private ItemImageTaskInfo result = null;

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo APTI) {
            this.APTI = APTI;
        }

        public void setOnThreadListener(OnThreadListener listener) {
            this.onThreadListener = listener;
        }

        @Override
        public void run() {
            Bitmap _bitmap = null;

            try {

                String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, this.APTI.codigo, "SALESFAM");

                if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                    File f = new File(IMGFILE);
                    if (f.exists())
                        _bitmap = pImage.GetImageFromFile(IMGFILE);
                }

                if (_bitmap == null) {
                    gsGenericDataSource VACT;
                    advCursor THECURSOR;
                    // Database reads from all executor threads are serialised on THEOBJECT, so
                    // only one of these queries runs at a time.
                    synchronized (THEOBJECT) {
                        VACT = new gsGenericDataSource(null);
                        VACT.setConnectionId("main");
                        // Single quotes in the code are doubled so it can sit inside the SQL
                        // string literal.
                        VACT.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(this.APTI.codigo).replace("'", "''") + "'");
                        try {
                            VACT.ActivateDataConnection();

                            THECURSOR = VACT.GetCursor().getCursor();
                            if (THECURSOR.getCount() > 0) {
                                THECURSOR.moveToFirst();
                                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
                                    _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                            }
                        } finally {
                            VACT.CloseDataConnection();
                            VACT.Destroy();
                        }
                    }

                    // Writes a resized copy to the file path and keeps whatever bitmap
                    // SetFileFromBitmapAndResize returns.
                    if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                        _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, this.APTI.width, this.APTI.height);
                    }
                }
            } finally {
                // The report is built in finally, so a result (possibly a null bitmap) reaches the
                // handler even after an exception, and the semaphore slot is released.
                ItemImageTaskInfo IITI = new ItemImageTaskInfo();
                IITI._bitmap = _bitmap;
                IITI.codigo = this.APTI.codigo;
                IITI.height = this.APTI.height;
                IITI.width = this.APTI.width;
                IITI.image = this.APTI.image;
                IITI.simple = this.APTI.simple;

                setProgress(IITI);
            }
        }

        private void setProgress(ItemImageTaskInfo IITI) {
            if (onThreadListener != null) {
                onThreadListener.onFinished(IITI);
            }
        }
    }

    /**
     * Counting semaphore: signals goes from 0 up to bound; take waits while it is full, release
     * waits while it is zero, and each change wakes one waiter.
     */
    public static class BoundedSemaphore {
        private int signals = 0;
        private int bound = 0;

        public BoundedSemaphore(int upperBound) {
            this.bound = upperBound;
        }

        public synchronized void take() throws InterruptedException {
            while (this.signals == bound) wait();
            this.signals++;
            this.notify();
        }

        public synchronized void release() throws InterruptedException {
            while (this.signals == 0) wait();
            this.signals--;
            this.notify();
        }
    }

    /**
     * Carries the request (code, size, target view, holder) to an executor and the loaded bitmap
     * back.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public Bitmap _bitmap = null;
        public String codigo;
        public RoundedImageView image = null;
        public cVentaFamiliasAdapterItemSimple simple = null;
    }

    /**
     * Shared FIFO of pending loads, created on first use and later used as its own lock.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
    /**
     * The draining thread, or null when none is running; it is read and written under the list
     * lock in AddItemImageTaskInfoNEW and the pool loop.
     */
    public static ItemImageThreadPool tPool = null;
    /**
     * Lock that serialises executor database access.
     */
    private static Object THEOBJECT = new Object();

    /**
     * Queues a request and starts a drain thread if none is running; the pool takes items from the
     * head, so loads start in the order they were added.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI) {
        if (itemsTaskInfo_NEW == null)
            itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
        synchronized (itemsTaskInfo_NEW) {
            itemsTaskInfo_NEW.add(IITI);
            // Start executing the task
            if (tPool == null) {
                tPool = new ItemImageThreadPool();
                tPool.setPriority(Thread.MIN_PRIORITY);
                tPool.start();
            }
        }
    }

    //endregion

    //region Repeated Tool

    private void GenerateImageFromScratch(int i_width, int i_height, RoundedImageView i_view) {
        // Synchronous counterpart of the executor path, run on the caller's thread.
        Bitmap _bitmap = null;

        // Looks the file up by target size rather than by the "SALESFAM" prefix used on the queued
        // path.
        String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia, this.getCodigo(), i_width, i_height);
        if (pBasics.isNotNullAndEmpty(IMGFILE)) {
            if (new File(IMGFILE).exists())
                _bitmap = pImage.GetImageFromFile(IMGFILE);
        }

        if (_bitmap == null) {
            gsGenericDataSource VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");
            VACT.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(this.getCodigo()).replace("'", "''") + "'");
            VACT.ActivateDataConnection();

            advCursor THECURSOR = VACT.GetCursor().getCursor();
            if (THECURSOR.getCount() > 0) {
                THECURSOR.moveToFirst();
                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
                    _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                else
                    _bitmap = null;
            }
            // The cursor is closed before the connection is closed and destroyed.
            THECURSOR.close();

            VACT.CloseDataConnection();
            VACT.Destroy();
            // A resized file is written only when a bitmap was actually loaded.
            if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                if (_bitmap != null) {
                    _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
                }
            }
        }

        // Both branches cache the result on the holder; a null result also sets imageIsNull, so
        // later pre-draw passes skip the synchronous lookup.
        if (_bitmap != null) {
            this.getSimple().setBITMAP(_bitmap);
            if (i_view != null)
                i_view.setImageBitmap(this.getSimple().getBITMAP());
        } else {

            this.getSimple().imageIsNull = true;
            this.getSimple().setBITMAP(_bitmap);
            if (i_view != null) {
                i_view.setImageBitmap(this.getSimple().getBITMAP());
            }
        }
    }
    //endregion
}
