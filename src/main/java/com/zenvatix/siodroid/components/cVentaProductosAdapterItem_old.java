/*
 * Renders one product tile in a sales grid as a LinearLayout: the product name, a themed or
 * colour-filled background, an optional picture and stock-alert icons. ConstructView picks the
 * layout and background from the attached simple object, then either reuses its cached bitmap or
 * starts DoImageStuff. DoImageStuff looks for a prefixed image file on a low-priority thread and
 * otherwise falls back to ItemImageTask, which waits for the first pre-draw to learn the ImageView
 * size. Sized requests either go to a static queue that a single ItemImageThreadPool thread
 * drains, or are built on the UI thread by GenerateImageFromScratch. The pool starts one executor
 * thread per request, and a bounded semaphore caps how many run at once. Each result comes back
 * through the pool's Handler, which stores the bitmap, shows it and returns the permit.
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;

/**
 * ConstructView reads the image and colour flags from the simple object, not from this class's own
 * hasimage and hascolor fields. Those fields are only reachable through their getters and setters.
 */
public class cVentaProductosAdapterItem_old extends LinearLayout {

	private cVentaProductosAdapterItemSimple simple;
	private String codigo;
    /**
     * The single queue-draining thread. It is null whenever no drainer is running, and it clears
     * itself when it finds the queue empty, so the next AddItemImageTaskInfoNEW starts a new one.
     */
    public static ItemImageThreadPool tPool;
    /**
     * Shared by all tiles, it caps the number of ItemImageThreadPoolExecutor threads alive at once
     * at 6. The pool takes a permit before starting each executor, and the Handler gives it back
     * when that executor's result arrives.
     */
    private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
    /**
     * Pending image requests, served first-in first-out from index 0. The list itself is the lock
     * that producers and the pool thread synchronize on.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
	private String nombre;
	private byte[] imagen;
	private int color;
	private boolean hasimage;
	private boolean hascolor;
	/**
	 * When false, ConstructView uses the name-only colour layout even for products that have an
	 * image.
	 */
	private boolean imagesVisibility = true;
	/**
	 * Text colour for coloured tiles. CreateProductDrawable overwrites it with a colour chosen for
	 * contrast with the spot colour, and setUnpressed resets it to black only for tiles without a
	 * colour.
	 */
	int COLORTEXTO = Color.BLACK;

    public void setImagesVisibility(boolean valor){
        imagesVisibility = valor;
    }

    public cVentaProductosAdapterItemSimple getSimple() {
		return simple;
	}

	public void setSimple(cVentaProductosAdapterItemSimple simple) {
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

	public void setHasImage(boolean hasimage) {
		this.hasimage = hasimage;
	}
	
	public boolean getHasColor() {
		return hascolor;
	}

	public void setHasColor(boolean hascolor) {
		this.hascolor = hascolor;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}	
	
	/**
	 * Lock that lets only one executor thread at a time run the database image query.
	 */
	private static Object THEOBJECT = new Object();
	
	protected Context mContext;
	
	public cVentaProductosAdapterItem_old(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	private boolean getFastClick(){
        return cMain.fastClick;
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void setPressed(){
        if(!getSimple().getHasColor()){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				this.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                        "drawableproductoventa_hover","")));
			else
				this.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                        "drawableproductoventa_hover","")));

        }else{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				this.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
						"drawableproductoventa_hover","")));
			else
				this.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
						"drawableproductoventa_hover","")));
        }

        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(Color.BLACK);

    }

    /**
     * Restores the theme's normal drawable. Coloured tiles keep the COLORTEXTO last computed by
     * CreateProductDrawable, so their contrast text colour survives a press.
     */
    public void setUnpressed(){
        if(!getSimple().getHasColor()){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				this.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
                    "drawableproductoventa_normal","")));
			else
				this.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
						"drawableproductoventa_normal","")));

			COLORTEXTO = Color.BLACK;
        }else{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				this.setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
						"drawableproductoventa_normal","")));
			else
				this.setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND,
						"drawableproductoventa_normal","")));
        }
        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(COLORTEXTO );

    }

    /**
     * Finds the child views once and caches them in this view's tag, so later calls skip
     * findViewById. Any non-ViewHolder object stored in the tag by other code would make the cast
     * throw ClassCastException.
     */
    protected ViewHolder GetHolder()
	{
		ViewHolder VH = (ViewHolder)this.getTag();
		if (VH != null)
			return VH;
		VH = new ViewHolder();
		VH.innerHeader = (LinearLayout) this.findViewById(R.id.productos_item_inner_header);
		VH.innerFooter = (LinearLayout) this.findViewById(R.id.productos_item_inner_footer);
		VH.innerLayout = (RelativeLayout) this.findViewById(R.id.productos_item_innerlayout);
		VH.textMain = (TextView) this.findViewById(R.id.productos_item_textmain);
		VH.pictureProduct = (ImageView) this.findViewById(R.id.productos_item_image);
		VH.pictureStockAlert = (ImageView) this.findViewById(R.id.productos_item_stockalert);
		VH.pictureStockAlert1 = (ImageView) this.findViewById(R.id.productos_item_stockalert1);
		VH.commonLayout  = (RelativeLayout) this.findViewById(R.id.productos_item_layer_common);
		VH.colorLayout  = (RelativeLayout) this.findViewById(R.id.productos_item_layer_color);
		VH.textColor = (TextView) this.findViewById(R.id.productos_item_text_color);
		
		
		this.setTag(VH);
		return VH;

	}

    /**
     * Light variant that only refreshes the name in the colour layout's text view. It does nothing
     * when mustremade is false.
     */
    public void ConstructView_(boolean mustremade){

        if(mustremade){

            GetHolder().textColor.setText(this.getNombre());

        }

    }

	/**
	 * Builds the background, picks the image or name-only layout, starts image loading and
	 * refreshes stock display. With mustremade false the call does nothing at all.
	 */
	public void ConstructView(boolean mustremade)
	{
        if(mustremade){

            // Without fast click, pressed and focused states show the selected border. The default
            // state is either the plain border or the product's colour drawable.
            if(!getFastClick()) {

                StateListDrawable states = new StateListDrawable();

                states.addState(new int[]{android.R.attr.state_pressed},
                        getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
                states.addState(new int[]{android.R.attr.state_focused},
                        getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));

                if (!getSimple().getHasColor()) {
                    states.addState(new int[]{}, getResources().getDrawable(R.drawable.gridview_closedborder_3));
                    COLORTEXTO = Color.BLACK;
                } else {
                    // The colour drawable carries its own rounded border, so padding is removed to
                    // let it reach the tile edges. Building it here also sets COLORTEXTO, which
                    // the caption uses further down.
                    states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(),false));
                    setPadding(0,0,0,0);
                }

                setBackgroundDrawable(states);

            }else{

                if (!getSimple().getHasColor()){
                    COLORTEXTO = Color.WHITE;
                }else{
                    // In fast-click mode, coloured tiles get a darker fill while pressed or
                    // focused. Tiles without a colour keep their current background.
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(),true));
                    states.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(),true));
                    states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(),false));
                    setBackgroundDrawable(states);
                }

            }

            if(mustremade){

                // Text sizes go through TextView.setTextSize, which treats them as sp. Screens
                // under 6 inches use 10 for the caption under an image and 13 for the name-only
                // text, instead of 16 and 18.
                float SZ_NOMIMAGE = (float) 18;
                float SZ_IMAGE = (float) 16;

                if(!pBasics.isPlus6Inch()){
                    SZ_IMAGE = (float)10;
                    SZ_NOMIMAGE = (float) 13;
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    GetHolder().pictureProduct.setClipToOutline(true);

                // The image layout is used only when all three hold: the product has an image, has
                // no colour, and images are visible. For example, a product with both an image and
                // a colour gets the five-line colour layout.
                if((getSimple().hasimage) && (!getSimple().hascolor) && imagesVisibility){

                    GetHolder().commonLayout.setVisibility(VISIBLE);
                    GetHolder().colorLayout.setVisibility(GONE);

                    GetHolder().textMain.setText(this.getNombre());
                    GetHolder().textMain.setTypeface(psCommon.tf_Normal);
                    GetHolder().textMain.setTextColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,
                                    "productoventacaptioncolor","")
                    );
                    GetHolder().textMain.setTextSize(SZ_IMAGE);
                    GetHolder().textMain.setLines(2);
                    GetHolder().textMain.setMaxLines(2);

                    try {
                        // A bitmap already cached on the simple object is shown at once. Otherwise
                        // loading starts in the background, and any exception here is swallowed so
                        // the tile still shows its text.
                        if (getSimple().getBITMAP() != null) {
                            GetHolder().pictureProduct.setImageBitmap(getSimple().getBITMAP());
                        } else {
                            DoImageStuff();
                        }
                    } catch (Exception e) {
                    }
                }else{

                    GetHolder().commonLayout.setVisibility(GONE);
                    GetHolder().colorLayout.setVisibility(VISIBLE);

                    GetHolder().textColor.setText(this.getNombre());
                    GetHolder().textColor.setTypeface(psCommon.tf_Normal);
                    // COLORTEXTO is valid here because the background above was built first.
                    // Reordering these steps would show the previous tile's text colour.
                    if(getSimple().hascolor){
                        GetHolder().textColor.setTextColor(COLORTEXTO);
                    }else {
                        GetHolder().textColor.setTextColor(Color.BLACK);
                    }
                    GetHolder().textColor.setTextSize(SZ_NOMIMAGE);
                    GetHolder().textColor.setLines(5);
                    GetHolder().textColor.setMaxLines(5);

                }

                // With config CLNT/STOCKENVENTA set to "S", alerts are shown and kept up to date.
                // Otherwise stock info is only refreshed for articles that control stock, and no
                // alert is wired.
                if(pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))){
                    ShowStockInfo();
                }else if(cCommon.IsStocksAvailable() && getSimple() != null && getSimple().ARTICULO != null) {
                    if (getSimple().ARTICULO.controlastock) {
                        getSimple().ARTICULO.FillStocksInfo();
                    }
                }



        }

        }
    }

    /**
     * Registers a listener so the alert updates when stock info arrives, then either evaluates
     * right away if the info is already upgraded or asks the article to fill it. The alert shows
     * only when stock is controlled and stockactual is below stockminimo.
     */
    private void ShowStockInfo(){
        if(cCommon.IsStocksAvailable() && getSimple() != null && getSimple().ARTICULO != null){
            getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                @Override
                public void onStockInfoUpgraded(cPersistArticulos.cArticulo self) {
                    if(getSimple().ARTICULO.controlastock){
                        if(getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo){
                            ShowStockAlert(getSimple().ARTICULO.stockactual);
                        }else{
                            HideStockAlert();
                        }
                    }else{
                        HideStockAlert();
                    }
                }
            });
            if(getSimple().ARTICULO.isstockinfoupgraded){
                if(getSimple().ARTICULO.controlastock){
                    if(getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo){
                        ShowStockAlert(getSimple().ARTICULO.stockactual);
                    }else{
                        HideStockAlert();
                    }
                }else{
                    HideStockAlert();
                }
            }else{
                getSimple().ARTICULO.FillStocksInfo();
            }
        }
    }


	/**
	 * Runs off the UI thread so file lookup and decoding don't block scrolling. The decoded bitmap
	 * is stored on the simple object before the main-looper post, so the posted Runnable reads it
	 * from there.
	 */
	private void DoImageStuff(){

        Thread thread = new Thread() {
            @Override
            public void run() {

                String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,codigo,"SALES");

                // If there is no prefixed file path, or the file doesn't exist, loading falls back
                // to ItemImageTask. That method only registers a pre-draw listener, so the real
                // sizing happens at the next draw pass.
                if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                    if (new File(IMGFILE).exists()) {
                        getSimple().setBITMAP(pImage.GetImageFromFile(IMGFILE));
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                GetHolder().pictureProduct.setImageBitmap(getSimple().getBITMAP());
                            }
                        });
                    }else{
                        ItemImageTask(GetHolder().pictureProduct);
                    }

                }else{

                    ItemImageTask(GetHolder().pictureProduct);

                }

            }
        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

    /**
     * Picks the "under minimum" icon while stock is still positive and the "under zero" icon
     * otherwise. For example, a stock of 3 against a minimum of 5 gives undermin, while 0 or -2
     * gives underzero. Screens of 8 inches or more get the normal-size icons instead of the pda
     * ones.
     */
    private void ShowStockAlert(Float valor){
        if (valor > 0) {
            if(pBasics.isPlus8Inch()){
                GetHolder().pictureStockAlert.setImageResource(R.drawable.art_stock_alert_undermin_normal);
            }else{
                GetHolder().pictureStockAlert.setImageResource(R.drawable.art_stock_alert_undermin_pda);
            }
        }else {
            if(pBasics.isPlus8Inch()){
                GetHolder().pictureStockAlert.setImageResource(R.drawable.art_stock_alert_underzero_normal);
            }else{
                GetHolder().pictureStockAlert.setImageResource(R.drawable.art_stock_alert_underzero_pda);
            }
        }

        if (valor > 0) {
            if(pBasics.isPlus8Inch()){
                GetHolder().pictureStockAlert1.setImageResource(R.drawable.art_stock_alert_undermin_normal);
            }else{
                GetHolder().pictureStockAlert1.setImageResource(R.drawable.art_stock_alert_undermin_pda);
            }
        }else {
            if(pBasics.isPlus8Inch()){
                GetHolder().pictureStockAlert1.setImageResource(R.drawable.art_stock_alert_underzero_normal);
            }else{
                GetHolder().pictureStockAlert1.setImageResource(R.drawable.art_stock_alert_underzero_pda);
            }
        }
        GetHolder().pictureStockAlert.setVisibility(VISIBLE);
        GetHolder().pictureStockAlert1.setVisibility(VISIBLE);
    }
    private void HideStockAlert(){
        GetHolder().pictureStockAlert.setVisibility(GONE);
        GetHolder().pictureStockAlert1.setVisibility(GONE);
    }

    /**
     * Builds a rounded fill with a 1 px stroke one shade darker, or one more shade darker for the
     * pressed version. It also sets COLORTEXTO for contrast with the original colour.
     */
    public LayerDrawable CreateProductDrawable(int color, boolean darkerversion){

        // The cache is checked before darkerversion is looked at. Once a normal drawable is cached
        // on the simple object, that same drawable and its text colour are returned for either
        // flag.
        if(getSimple() == null || getSimple().COLORDRAWABLE == null) {
            Drawable myDrawables[] = new Drawable[1];
            GradientDrawable gd = new GradientDrawable();

            if (!darkerversion)
                gd.setColor(color);
            else
                gd.setColor(pBasics.GetDarkerColor(color));

            gd.setCornerRadius(pUnits.dpToPx(6));

            if (!darkerversion)
                gd.setStroke(1, pBasics.GetDarkerColor(color));
            else
                gd.setStroke(1, pBasics.GetDarkerColor(pBasics.GetDarkerColor(color)));

            COLORTEXTO = pColors.GetTextColorForSpot(color);

            myDrawables[0] = gd;
            LayerDrawable d = new LayerDrawable(myDrawables);

            // Only the normal version is cached, together with its text colour, so later tiles for
            // the same product reuse it instead of rebuilding it.
            if(!darkerversion && (getSimple() != null)){
                getSimple().COLORTEXTO = COLORTEXTO;
                getSimple().COLORDRAWABLE = d;
            }

            return d;
        }else{
            COLORTEXTO = getSimple().COLORTEXTO;
            return getSimple().COLORDRAWABLE;
        }
    }


    /**
     * Defers work to the first pre-draw, when the ImageView has its measured width and height. The
     * width and height decide the size of the cached file. If the observer rejects the listener
     * with IllegalStateException, no load is started.
     */
    public void ItemImageTask(final ImageView iView)
	{
		if (iView != null)
		{
			ViewTreeObserver vto;
			vto = iView.getViewTreeObserver();
			try{
				final ViewTreeObserver vto_ = vto;
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					public boolean onPreDraw() {

						// The listener removes itself on its first call so it runs once. If the
						// captured observer is no longer alive, removal goes through the view's
						// current observer.
						if(vto_.isAlive())
							vto.removeOnPreDrawListener(this);
						else{
							if (iView != null)
							{
								ViewTreeObserver VT = iView.getViewTreeObserver();
								VT.removeOnPreDrawListener(this);
							}
						}

						// Another path may have filled the bitmap since the listener was
						// registered, and in that case nothing is loaded.
						if (getSimple().getBITMAP() == null) {
							if (cMain.UseThreadsForImages) {
                                Log.d("ItemImageTask", "UseThreadsForImages is TRUE");
                            // A thread is executed, and when its done the image is displayed on the passed ImageView
							ItemImageTaskInfo IITI = new ItemImageTaskInfo();
							IITI.width = iView.getWidth();
							IITI.height = iView.getHeight();
							IITI.image = iView;
							IITI._bitmap = null;
							IITI.codigo = getCodigo();
							IITI.simple=getSimple();
	
							AddItemImageTaskInfoNEW(IITI);
	
						} else {
                            Log.d("ItemImageTask", "UseThreadsForImages is FALSE");
							// Products already marked imageIsNull are not looked up again on the
							// UI thread.
							if (!getSimple().imageIsNull) {

								iView.post(new Runnable() {
									public void run () {
										try {
											GenerateImageFromScratch(iView.getWidth(), iView.getHeight(), iView);
										} catch (Exception e) {
										}
									}
								});
							}
						}
						}

						// Returning true lets the current frame draw. The image appears later,
						// when a load completes.
						return true;
					}
				});
			}catch (IllegalStateException e)
			{
			}
		}
	}

	/**
	 * Runs on whichever thread calls it, which is the UI thread when reached from ItemImageTask.
	 * It tries a size-specific file path first, then the database blob, and saves a resized copy
	 * of the result under that path when one is given.
	 */
	private void GenerateImageFromScratch(int i_width, int i_height,ImageView i_view) {
		Bitmap _bitmap = null;
		String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), i_width, i_height);
		
		if (pBasics.isNotNullAndEmpty(IMGFILE)) 
			if (new File(IMGFILE).exists()) 
				_bitmap = pImage.GetImageFromFile(IMGFILE);
	
		if (_bitmap == null) {
		// no suitable file found, load the image from the database

			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			// Quotes in the code are doubled by escapeSql. For example, code A'B becomes 'A''B'
			// inside the literal.
			VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSql(getCodigo()) + "'");
			try {
				VACT.ActivateDataConnection();
				advCursor THECURSOR = VACT.GetCursor().getCursor();
				if (THECURSOR.getCount() > 0) {
					THECURSOR.moveToFirst();
					if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null) {
						_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
				}
			} finally {
				// The connection is closed and destroyed even when the query throws. The exception
				// still propagates to the caller.
				VACT.CloseDataConnection();
				VACT.Destroy();
			}

			if (pBasics.isNotNullAndEmpty(IMGFILE)){
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);

			}
			

		}
		if(_bitmap != null) {
			getSimple().setBITMAP(_bitmap);
			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		}else{
			// A missing image sets imageIsNull, which stops later pre-draws from repeating the
			// lookup on the UI thread. The view is then given a null bitmap.
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);
			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		}
	}



	/**
	 * The list is created lazily, outside the lock. Adding the item and starting the pool both
	 * happen while holding the list, so the drainer thread sees the new item.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI)
    {
		if(itemsTaskInfo_NEW == null)
			itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();

        synchronized (itemsTaskInfo_NEW) {

            itemsTaskInfo_NEW.add(IITI);
            if (tPool == null)
            {
			    tPool = new ItemImageThreadPool();
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}

        }
    }

    /**
     * Counting semaphore implemented with wait and notify on its own monitor. signals is the
     * number of permits in use, and bound is the maximum.
     */
    public static class BoundedSemaphore
    {

        public BoundedSemaphore(int upperBound)
        {
            signals = 0;
            bound = 0;
            bound = upperBound;
        }

        /**
         * Blocks while all permits are in use. For example, with bound 6 the seventh take waits
         * until a release brings signals back to 5.
         */
        public synchronized void take()
                throws InterruptedException
        {
            for(; signals == bound; wait());
            signals++;
            notify();
        }

        /**
         * Blocks while no permit is in use, so a release without a matching take waits instead of
         * letting signals go negative.
         */
        public synchronized void release()
                throws InterruptedException
        {
            for(; signals == 0; wait());
            signals--;
            notify();
        }

        private int signals;
        private int bound;
    }

    static class ViewHolder {
		LinearLayout innerHeader;
		LinearLayout innerFooter;
		RelativeLayout innerLayout;
		TextView textMain;
		ImageView pictureProduct;
		ImageView pictureStockAlert;
		ImageView pictureStockAlert1;
		RelativeLayout commonLayout;
		RelativeLayout colorLayout;
		TextView textColor;
	}

    /**
     * Drains itemsTaskInfo_NEW on its own thread, starting one executor thread per request. It
     * ends when the queue is empty.
     */
    public static class ItemImageThreadPool extends Thread {

        /**
         * new Handler() binds to the looper of the thread that constructs the pool. When
         * AddItemImageTaskInfoNEW runs from onPreDraw, that is the UI thread, so views are touched
         * there.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ItemImageTaskInfo result = (ItemImageTaskInfo) msg.obj;
                try{
                    // Only what 0 is ever sent. A null bitmap is still stored on the simple object
                    // and set on the view.
                    switch (msg.what) {
                        case 0:
                            if(result != null){
                                if (result != null) {
                                    if (result.simple != null)
                                        result.simple.setBITMAP(result._bitmap);

                                    if (result.image != null)
                                        result.image.setImageBitmap(result._bitmap);
                                }
                            }

                            break;
                    }

                }catch(Exception e){

                }
                finally{
                    // Every message returns exactly one permit, matching the take done before its
                    // executor started.
                    try {
                        BSEF.release();
                    } catch (InterruptedException e) {}
                }
            }
        };

        @Override
        public void run() {
            boolean chek = true;

            try{

                Looper.prepare();

                while (chek) {

                        ItemImageTaskInfo itemCloned = null;

                        // The head item is copied and removed while holding the lock. Blocking on
                        // the semaphore happens after the lock is released, so tiles can keep
                        // queuing requests while the pool waits.
                        synchronized (itemsTaskInfo_NEW) {
                            if (itemsTaskInfo_NEW.size() > 0){

                                ItemImageTaskInfo item = itemsTaskInfo_NEW.get(0);

                                itemCloned = new ItemImageTaskInfo();
                                itemCloned.height = item.height;
                                itemCloned.width = item.width;
                                itemCloned._bitmap = item._bitmap;
                                itemCloned.codigo = item.codigo;
                                itemCloned.image = item.image;
                                itemCloned.simple = item.simple;

                                itemsTaskInfo_NEW.remove(item);

                            }
                            else
                            {
                                chek = false;
                            }
                    }

                        if (itemCloned != null) {

                            try {

                                // Blocks here once 6 executors are outstanding. If interrupted,
                                // the already-removed request is dropped.
                                BSEF.take();

                                ItemImageThreadPoolExecutor TP = new ItemImageThreadPoolExecutor(itemCloned);
                                TP.setPriority(Thread.MIN_PRIORITY);
                                TP.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {

                                    @Override
                                    public void onFinished(ItemImageTaskInfo result) {

                                        Message MM = new Message();
                                        MM.obj = result;
                                        MM.what = 0;
                                        // Hands the result to mHandler's thread, because the
                                        // executor thread must not touch views.
                                        mHandler.sendMessage(MM);

                                    }

                                });
                                TP.start();

                            } catch (InterruptedException e) {}

                        }

                }


            }finally{
                // Clearing tPool in finally lets the next AddItemImageTaskInfoNEW start a fresh
                // drainer, even if the loop exits by an exception.
                tPool = null;
            }

        }

    }

    /**
     * Request and result record passed between queue, executor and Handler. width and height are
     * the ImageView size taken at pre-draw and stay 0 if not set.
     */
    public static class ItemImageTaskInfo {
        public int width = 0;
        public int height = 0;
        public ImageView image;
        public Bitmap _bitmap;
        public String codigo;
        public cVentaProductosAdapterItemSimple simple;
    }

    /**
     * One-shot thread that loads a single product image and reports it to its listener from the
     * thread it runs on.
     */
    public static class ItemImageThreadPoolExecutor extends Thread {

        private ItemImageTaskInfo APTI;
        private OnThreadListener onThreadListener = null;
        private ItemImageTaskInfo result = null;

        public interface OnThreadListener {
            void onFinished(ItemImageTaskInfo result);
        }

        public void setOnThreadListener(OnThreadListener listener) {
            onThreadListener = listener;
        }

        public ItemImageThreadPoolExecutor(ItemImageTaskInfo ti){
            APTI = ti;
        }

        /**
         * Same lookup order as GenerateImageFromScratch, but it starts from the "SALES"-prefixed
         * file path used by DoImageStuff.
         */
        @Override
        public void run() {
            Bitmap _bitmap = null;
            try{
                String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, APTI.codigo, "SALES");
                if (pBasics.isNotNullAndEmpty(IMGFILE))
                    if (new File(IMGFILE).exists())
                        _bitmap = pImage.GetImageFromFile(IMGFILE);

                if (_bitmap == null) {
                    // The database query is serialized across executor threads by THEOBJECT. File
                    // reads and resizing run concurrently.
                    synchronized (THEOBJECT) {
                        gsGenericDataSource VACT = new gsGenericDataSource(null);
                        VACT.setConnectionId("main");
                        VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSql(APTI.codigo) + "'");
                        try {
                            VACT.ActivateDataConnection();
                            advCursor THECURSOR = VACT.GetCursor().getCursor();
                            if (THECURSOR.getCount() > 0) {
                                THECURSOR.moveToFirst();
                                if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null) {
                                    _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                                }
                            }
                        } finally {
                            VACT.CloseDataConnection();
                            VACT.Destroy();
                        }
                    }

                    if (pBasics.isNotNullAndEmpty(IMGFILE)) {
                        _bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, APTI.width, APTI.height);
                    }
                }
            }finally{
                // The result is reported from finally, so even a failed load posts a message and
                // the pool's permit is released. Any exception still escapes the thread
                // afterwards.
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

        private void setProgress (ItemImageTaskInfo IITI) {
            if (onThreadListener != null) {
                onThreadListener.onFinished(IITI);
            }
        }

    }

}
