/*
 * Renders one product cell in a document's product grid: the name, an optional picture, stock
 * figures and an in-use marker, over a background chosen by colour and by the fast-click mode.
 * Most drawing paths read the item set through setSimple, so it must be set before ConstructView
 * runs. A picture is taken first from the bitmap already held by the simple item, then from a
 * cached file, and otherwise from the Imagen blob in the database. That last load happens either
 * in a Runnable posted to the view or through a static queue. A dispatcher thread drains the queue
 * and starts worker threads, with at most six outstanding at a time. Results return through a
 * Handler and are stored on the simple item, so later rebinds reuse them.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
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
import com.zenvatix.siobase.common.pImageDir.ImageKind;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos.cArticulo;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos.cArticulo.OnCacheArticuloListener;

import java.io.File;
import java.util.ArrayList;

public class cDocumentoProductosAdapterItem extends LinearLayout {
	
	/**
	 * Defaults to true and is read only by ConstructView, where false keeps the picture hidden
	 * even when the item has one.
	 */
	private boolean imagesVisibility=true;
	
	public void setImagesVisibility(boolean valor) { imagesVisibility=valor; }

	protected Context mContext;
	
	/**
	 * Per-product state that outlives this view. It holds the colour flags, the cached bitmap, the
	 * cached colour drawable and the stock article. Almost every method dereferences it without a
	 * null check.
	 */
	private cDocumentoProductosAdapterItemSimple simple;
	
	public cDocumentoProductosAdapterItemSimple getSimple() { return simple; }
	public void setSimple(cDocumentoProductosAdapterItemSimple simple) { this.simple = simple; }
	
    /**
     * codigo keys the image file and the database lookup, and nombre is the cell's main text.
     * ConstructView takes the image and colour flags from the simple item, not from these fields.
     */
    private String codigo;
    private String nombre;
    private byte[] imagen;
    private boolean hasimage;
    private boolean hascolor;
    private int color;
	public String getCodigo() { return codigo; }
	public void setCodigo(String codigo) { this.codigo = codigo; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public byte[] getImagen() { return imagen; }
	public void setImagen(byte[] imagen) { this.imagen = imagen; }
	public boolean getHasImage() { return hasimage; }
	public void setHasImage(boolean hasimage) { this.hasimage = hasimage; }
	public boolean getHasColor() { return hascolor; }
	public void setHasColor(boolean hascolor) { this.hascolor = hascolor; }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	
	public cDocumentoProductosAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	private boolean getFastClick() {
		return cMain.fastClick;
	}
	
	/**
	 * Selected look: the highlighted border and black main text are used whatever the colour flag.
	 */
	public void setPressed() {
        if (!getSimple().getHasColor()) {
                setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        } else {
                setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
        }
        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(Color.BLACK);
	}
	
	/**
	 * Unselected look. For an uncoloured item COLORTEXTO is reset to black; for a coloured one it
	 * keeps the value left by the last CreateProductDrawable call.
	 */
	public void setUnpressed() {
	        if (!getSimple().getHasColor()) {
	                setBackgroundResource(R.drawable.gridview_closedborder_3);
	                COLORTEXTO=Color.BLACK;
	        } else {
	                setBackgroundResource(R.drawable.gridview_closedborder_3);
	        }
	        ((TextView)findViewById(R.id.productos_item_textmain)).setTextColor(COLORTEXTO);
	}
	
	/**
	 * Looks the child views up once and keeps them in the view tag, so later calls skip
	 * findViewById. The tag must hold only a ViewHolder or null, because it is cast without a
	 * check.
	 */
	protected ViewHolder GetHolder() {
        ViewHolder VH = (ViewHolder)getTag();

        if (VH == null) {
            VH = new ViewHolder();
            VH.innerLayout=(RelativeLayout)findViewById(R.id.productos_item_innerlayout);
            VH.textMain=(TextView)findViewById(R.id.productos_item_textmain);
            VH.pictureProduct=(ImageView)findViewById(R.id.productos_item_image);
            VH.text_fud=(TextView)findViewById(R.id.tv_fecultdoc);
            VH.text_uve=(TextView)findViewById(R.id.tv_univen);
            VH.text_sto=(TextView)findViewById(R.id.tv_stock);
            VH.pictureProductUsed=(ImageView)findViewById(R.id.productos_item_used);
            
            setTag(VH);
        }
		return VH;
	}
	
	/**
	 * Current text colour for the cell. CreateProductDrawable overwrites it as a side effect, so
	 * text colours must be applied after the background drawable is built.
	 */
	int COLORTEXTO=Color.BLACK;
	
	/**
	 * Does nothing when mustremade is false. Otherwise it rebuilds the background, the name, the
	 * picture and the stock lines from the simple item.
	 */
	public void ConstructView(boolean mustremade) {

		float SZ_IMAGE, SZ_NOMIMAGE;
		
		if (mustremade) {
			// Normal mode uses the selected border while pressed or focused. The resting state is
			// either the plain border or the item's colour drawable, and padding is cleared so the
			// colour fills the cell.
			if (!getFastClick()) {
	        	StateListDrawable states = new StateListDrawable();
	        	states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	        	states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
	        	if (!getSimple().getHasColor())	{
	        		states.addState(new int[] { }, getResources().getDrawable(R.drawable.gridview_closedborder_3));
	        		COLORTEXTO=Color.BLACK;
	        	} else {
	        		states.addState(new int[] { }, CreateProductDrawable(getSimple().getColor(),false));
	        		setPadding(0,0,0,0);
	        	}
	        	setBackgroundDrawable(states);
				// Runs after the drawable is built, so a coloured item's text takes the contrast
				// colour that CreateProductDrawable chose.
				GetHolder().textMain.setTextColor(COLORTEXTO);
				GetHolder().text_sto.setTextColor(COLORTEXTO);
				GetHolder().text_uve.setTextColor(COLORTEXTO);
				GetHolder().text_fud.setTextColor(COLORTEXTO);
			} else {
		      	// Fast-click mode: an uncoloured item uses the button drawable, and a coloured one
		      	// shows a darker, uncached variant while pressed or focused.
		      	if (!getSimple().getHasColor()) {
		        		setBackgroundDrawable(getResources().getDrawable(R.drawable.button_producto_drawable));
		        		COLORTEXTO=Color.BLACK;
		        	} else {
			        	StateListDrawable states = new StateListDrawable();
			        	states.addState(new int[] { android.R.attr.state_pressed }, CreateProductDrawable(getSimple().getColor(),true));
			        	states.addState(new int[] { android.R.attr.state_focused }, CreateProductDrawable(getSimple().getColor(),true));
			        	// The resting drawable is built last, so COLORTEXTO ends up cached on the
			        	// simple item for the base colour.
			        	states.addState(new int[] { }, CreateProductDrawable(getSimple().getColor(),false));
			        	setBackgroundDrawable(states);
		        	}
					GetHolder().textMain.setTextColor(COLORTEXTO);
					GetHolder().text_sto.setTextColor(COLORTEXTO);
					GetHolder().text_uve.setTextColor(COLORTEXTO);
					GetHolder().text_fud.setTextColor(COLORTEXTO);
			}

			if (mustremade) {
				
				// Text sizes are 18 on full-size screens and 13 otherwise. Both cases currently
				// use the same value with or without a picture.
				SZ_IMAGE=18.0f;
				SZ_NOMIMAGE=18.0f;
				
				if (!pBasics.IsFullSize()) {
					SZ_IMAGE=13;
					SZ_NOMIMAGE=13;
				}
				
				GetHolder().textMain.setText(getNombre());
				GetHolder().textMain.setTypeface(psCommon.tf_Normal);
				
				// A picture is shown only when all four hold: the item has an image, it has no
				// colour, pictures are enabled and the screen is full size. For example, a
				// coloured item never shows its picture.
				if ((getSimple().hasimage)&&(!getSimple().hascolor)&&(imagesVisibility)&&(pBasics.IsFullSize())) {
					
					GetHolder().pictureProduct.setVisibility(View.VISIBLE);

					if (GetHolder().textMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
						
						RelativeLayout.LayoutParams LP=(RelativeLayout.LayoutParams)((TextView)findViewById(R.id.productos_item_textmain)).getLayoutParams();
						// Wrapping the text height leaves the rest of the inner layout for the
						// picture. The no-picture branch uses MATCH_PARENT instead, so the name
						// fills the cell.
						LP.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
						GetHolder().textMain.setLayoutParams(LP);
						
					}
					
					GetHolder().textMain.setTextSize(SZ_IMAGE);
					GetHolder().textMain.setLines(1);
					GetHolder().textMain.setMaxLines(1);
					// Any failure while loading the picture is swallowed, so the size settings and
					// ShowStockInfo below still run.
					try {
		       			if (getSimple().getBITMAP()!=null) {
		      					GetHolder().pictureProduct.setImageBitmap(getSimple().getBITMAP());
		      			} else {
		      				
		      				// The SALES-prefixed file is read on this thread. Only when it is
		      				// absent, or no path comes back, is the load deferred to
		      				// ItemImageTask.
		      				String IMGFILE=pImageDir.getImageWithPrefix(ImageKind.Articulo, codigo, "SALES");
		      				
		      				if (pBasics.isNotNullAndEmpty(IMGFILE)) {
		      					if (new File(IMGFILE).exists()) {
		      						getSimple().setBITMAP(pImage.GetImageFromFile(IMGFILE));
		      						GetHolder().pictureProduct.setImageBitmap(getSimple().getBITMAP());
		      					} else {
				      				ItemImageTask(GetHolder().pictureProduct);
		      					}
		      				} else {
		      					ItemImageTask(GetHolder().pictureProduct);
		      				}
		      			}
					} catch (Exception ex) {
					}
				} else {

					GetHolder().pictureProduct.setVisibility(View.GONE);

					if (GetHolder().textMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
						
						RelativeLayout.LayoutParams LP=(RelativeLayout.LayoutParams)((TextView)findViewById(R.id.productos_item_textmain)).getLayoutParams();
						LP.height=RelativeLayout.LayoutParams.MATCH_PARENT;
						GetHolder().textMain.setLayoutParams(LP);
					}
					
					GetHolder().textMain.setTextSize(SZ_NOMIMAGE);
					GetHolder().textMain.setLines(1);
					GetHolder().textMain.setMaxLines(1);
				}
				
				// On smaller screens the three stock lines shrink to 11 to match the reduced name
				// size.
				if (!pBasics.IsFullSize()) {
					GetHolder().text_fud.setTextSize(11);
					GetHolder().text_sto.setTextSize(11);
					GetHolder().text_uve.setTextSize(11);
				}
				
				ShowStockInfo(); 
			}
		}
	}
	
	/**
	 * Fills the stock, units-sold and last-document lines and the in-use marker from the simple
	 * item's article. It returns quietly when the item or its article is missing.
	 */
	private void ShowStockInfo() 
	{
		if (getSimple()==null) return;
		if (getSimple().ARTICULO==null) return;
		
		// The listener is registered before FillStocksInfo is called below, so a result delivered
		// during or after that call still updates this cell.
		getSimple().ARTICULO.setOnCacheArticuloListener(new OnCacheArticuloListener() {
			@Override
			public void onStockInfoUpgraded(cArticulo self) {
				GetHolder().text_sto.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " " + cMain.uFormat.format(getSimple().ARTICULO.stockactual)); 
				GetHolder().text_uve.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " " + cMain.uFormat.format(getSimple().ARTICULO.udvendidas));
		    	// A missing last-document date is shown as the label followed by "---".
		    	if (getSimple().ARTICULO.fechaultimodoc!=null) {
		    		GetHolder().text_fud.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " " + pBasics.getStringFromDate(getSimple().ARTICULO.fechaultimodoc));
		    	} else {
		    		GetHolder().text_fud.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " ---");
		    	}
			}
			
			@Override
			public void onProducUseInfoUpgraded(cArticulo self) {
				
				// The marker's visibility is changed only when it differs from the wanted state.
				if (getSimple().ARTICULO.getProductIsInUse()) {
					if (GetHolder().pictureProductUsed.getVisibility()!=View.VISIBLE) {
						GetHolder().pictureProductUsed.setVisibility(View.VISIBLE);
					}
				} else {
					if (GetHolder().pictureProductUsed.getVisibility()!=View.GONE) {
						GetHolder().pictureProductUsed.setVisibility(View.GONE);
					}
				}
				
			}
		});
		
		// Figures that are already computed are shown at once. Otherwise each line shows the label
		// with "... calculando" and FillStocksInfo is started; the listener's onStockInfoUpgraded
		// later writes the real values.
		if (getSimple().ARTICULO.isstockinfoupgraded) {
		
			GetHolder().text_sto.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " " + cMain.uFormat.format(getSimple().ARTICULO.stockactual)); 
			GetHolder().text_uve.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " " + cMain.uFormat.format(getSimple().ARTICULO.udvendidas));
	    	if (getSimple().ARTICULO.fechaultimodoc!=null) {
	    		GetHolder().text_fud.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " " + pBasics.getStringFromDate(getSimple().ARTICULO.fechaultimodoc));
	    	} else {
	    		GetHolder().text_fud.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " ---");
	    	}
		} else {

			GetHolder().text_sto.setText(cCommon.getLanguageString(R.string.Stock_actual_) + " ..." + " " + cCommon.getLanguageString(R.string.calculando));
			GetHolder().text_fud.setText(cCommon.getLanguageString(R.string.Fecha_Ult__Doc___) + " ..." + " " + cCommon.getLanguageString(R.string.calculando));
			GetHolder().text_uve.setText(cCommon.getLanguageString(R.string.Unid__Vendidas__) + " ..." + " " + cCommon.getLanguageString(R.string.calculando));
			getSimple().ARTICULO.FillStocksInfo();
			
		}
		
		// Sets the marker from the current state as well, in case no use-info callback arrives for
		// this binding.
		if (getSimple().ARTICULO.getProductIsInUse()) {
			if (GetHolder().pictureProductUsed.getVisibility()!=View.VISIBLE) {
				GetHolder().pictureProductUsed.setVisibility(View.VISIBLE);
			}
		} else {
			if (GetHolder().pictureProductUsed.getVisibility()!=View.GONE) {
				GetHolder().pictureProductUsed.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public LayerDrawable CreateProductDrawable(int color, boolean darkerversion) {

		if ((getSimple()==null)||(getSimple().COLORDRAWABLE==null)||(darkerversion)) {
		
			Drawable[] layers = new Drawable[1];
			
			GradientDrawable gd = new GradientDrawable();
			
			if (!darkerversion) {
				gd.setColor(color);
			} else {
				gd.setColor(pBasics.GetDarkerColor(color));
			}
			
			// The corner radius is 6dp converted to pixels. The 1px stroke is one shade darker
			// than the fill for the normal variant, and two shades darker for the pressed variant.
			gd.setCornerRadius(pUnits.dpToPx(6));
			if (!darkerversion) {
				gd.setStroke(1, pBasics.GetDarkerColor(color));
			} else {
				gd.setStroke(1, pBasics.GetDarkerColor(pBasics.GetDarkerColor(color)));			
			}
			
			// The text colour is always derived from the base colour, not the darkened fill, so
			// both variants give the same COLORTEXTO.
			COLORTEXTO=pColors.GetTextColorForSpot(color);

			layers[0]=gd;
			
			LayerDrawable composite = new LayerDrawable(layers);
			
			if ((!darkerversion)&&(getSimple()!=null)) {
				
				getSimple().COLORTEXTO=COLORTEXTO;
				getSimple().COLORDRAWABLE=composite;
			}
			
			return composite;
			
		} else {
			
			// Cache hit: the text colour is restored from the simple item along with its drawable,
			// so callers see the same side effect as on a fresh build.
			COLORTEXTO=getSimple().COLORTEXTO;
			
			return getSimple().COLORDRAWABLE;
		}
		
	}
	
	/**
	 * Counting semaphore on the object's monitor. take blocks while the count equals the bound,
	 * and release blocks while the count is zero. Each one notifies a waiter after changing the
	 * count.
	 */
	public static class BoundedSemaphore{
	    private int signals = 0;
	    private int bound   = 0;
	    public BoundedSemaphore(int upperBound){
	        this.bound = upperBound;
	    }
	    public synchronized void take() throws InterruptedException{
	        while(this.signals == bound) wait();
	        this.signals++;
	        this.notify();
	    }
	    public synchronized void release() throws InterruptedException{
	        while(this.signals == 0) wait();
	        this.signals--;
	        this.notify();
	    }
	}
	
	/**
	 * Shared by every cell. It caps image worker threads at six between BSEF.take in the
	 * dispatcher and the release in the result handler. For example, with seven queued items the
	 * seventh waits until one result has been handled on the UI side.
	 */
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6); 
	
	/**
	 * Defers the image request until the view is about to draw, when its width and height are
	 * known. Does nothing for a null view.
	 */
	public void ItemImageTask(ImageView iView){
		if (iView!=null) {
			final ImageView iView2=iView;
			ViewTreeObserver vto = iView.getViewTreeObserver(); 
			final ViewTreeObserver vto2 = vto;

			vto.addOnPreDrawListener(
		 	      new ViewTreeObserver.OnPreDrawListener() {
		 	      @Override 
		 	      public boolean onPreDraw() {
		 	    	  
		 	          // The listener removes itself so it fires once. If the captured observer is
		 	          // no longer alive, it removes itself from the view's current observer
		 	          // instead.
		 	          if (vto2.isAlive()){
		 	 	           vto2.removeOnPreDrawListener(this);
		 	          } else if (iView2!=null){
		 	        	  ViewTreeObserver VT=iView2.getViewTreeObserver();
		 	        	  VT.removeOnPreDrawListener(this);
		 	          }
		 	          
		 	          // A bitmap set in the meantime by another path cancels the request.
		 	          if (getSimple().getBITMAP()==null) {
		 	        	  // The threaded mode queues a request holding the measured size, the view
		 	        	  // and the simple item. The other mode posts a direct load, skipped once
		 	        	  // an earlier load marked the image as absent.
		 	        	  if (cMain.UseThreadsForImages) {
				        	  ItemImageTaskInfo IITI=new ItemImageTaskInfo();
				        	  IITI.width=iView2.getWidth();
				        	  IITI.height=iView2.getHeight();
				        	  IITI.image=iView2;
				        	  IITI._bitmap=null;
				        	  IITI.codigo=getCodigo();
				        	  IITI.simple=getSimple();
				        	  
				        	  AddItemImageTaskInfoNEW(IITI);
		 	        	  } else {
			 	          		if (!getSimple().imageIsNull) {
			 	          			iView2.post(new Runnable() {
										@Override
										public void run() {
											try {
												GenerateImageFromScratch(iView2.getWidth(), iView2.getHeight(), iView2);
											} catch (Exception ex) {}
										}
									});
			 	          		}			        	  			        	  
		 	        	  }
		 	          }
		 	          // Returning true lets the current frame draw without the picture.
		 	          return true;
		 	      }
			});
		}
	}
	
	/**
	 * Loads the picture on the calling thread. It first tries the size-specific cached file, then
	 * the Imagen blob. When a path was given it writes the resized result back to that file, then
	 * stores it on the simple item and in the view.
	 */
	private void GenerateImageFromScratch(int i_width, int i_height, ImageView i_view) {
		Bitmap _bitmap = null;
		
		String IMGFILE=pImageDir.getImage(ImageKind.Articulo, getCodigo(), i_width, i_height);
		
		if (pBasics.isNotNullAndEmpty(IMGFILE)) {
			if (new File(IMGFILE).exists()) {
				_bitmap = pImage.GetImageFromFile(IMGFILE);
			}
		}
		
		if (_bitmap==null) {
		
			gsGenericDataSource VACT=new gsGenericDataSource(null);
			
			VACT.setConnectionId("main");
			// Single quotes in the code are doubled inside the literal, so O'X is sent as 'O''X'.
			VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + String.valueOf(getCodigo()).replace("'", "''") + "'");
					
			try {
				VACT.ActivateDataConnection();
				advCursor THECURSOR=VACT.GetCursor().getCursor();
				
				if (THECURSOR.getCount()>0) {
					THECURSOR.moveToFirst();
					if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"))!=null)
					{
						_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
				}
			} finally {
				VACT.CloseDataConnection();
				VACT.Destroy();
			}
			
			if (pBasics.isNotNullAndEmpty(IMGFILE)) {
				_bitmap=pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
			}
		}

		if (_bitmap!=null) {
			getSimple().setBITMAP(_bitmap);
			if (i_view!=null) {
				i_view.setImageBitmap(getSimple().getBITMAP());
			}
		} else
		{
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);
			if (i_view!=null) {
				i_view.setImageBitmap(getSimple().getBITMAP());
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	//SINGLE THREAD ITEM IMAGE
	//---------------------------------------------------------------------------------------------------------
	
	public static ItemImageThreadPool tPool=null;
	
    public static class ItemImageThreadPool extends Thread {
    	
    	/**
    	 * Takes queued requests one at a time, copies each and removes it while holding the lock.
    	 * It then waits for a semaphore slot and starts a low-priority worker. When the queue is
    	 * found empty it sets tPool to null under the same lock and exits, so a request added
    	 * afterwards starts a new dispatcher.
    	 */
    	public void run(){
    		boolean COMPLETE=true;
    		try {
    			Looper.prepare();
	    		while (COMPLETE) {
	    			//LOOK FOR TASKS IN THE LIST
	    			ItemImageTaskInfo itemCloned=null;
	    			synchronized (itemsTaskInfo_NEW) {
		    			if (itemsTaskInfo_NEW.size()>0) {
		    				//GET FIRST ITEM
		    				ItemImageTaskInfo item=itemsTaskInfo_NEW.get(0);
		    				itemCloned=new ItemImageTaskInfo();
		    				itemCloned.height=item.height;
		    				itemCloned.width=item.width;
		    				itemCloned._bitmap=item._bitmap;
		    				itemCloned.codigo=item.codigo;
		    				itemCloned.image=item.image;
		    				itemCloned.simple=item.simple;
		    				//REMOVE THE ITEM FROM THE LIST
		    				itemsTaskInfo_NEW.remove(item);
		    			} else {
		    				tPool=null;
		    			}
	    			}
	    			
	    			if (itemCloned!=null) {
	    				try {
							// This blocks the dispatcher, and so all later requests, while six
							// workers are still unanswered.
							BSEF.take();
		    				ItemImageThreadPoolExecutor TP=new ItemImageThreadPoolExecutor(itemCloned);
		    				TP.setPriority(MIN_PRIORITY);
		    				TP.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
								@Override
								public void onFinished(ItemImageTaskInfo result) {
									// The result is sent to mHandler rather than applied here,
									// because the worker thread must not touch views.
									Message MM=new Message();
									MM.obj=result;
									MM.what=0;
									mHandler.sendMessage(MM);
								}
							});
							TP.start();
						} catch (InterruptedException e) {} 
	    			} else {
		    			return;
	    			}
	    		}
    		} finally {
    			// Clears the field only if no newer dispatcher has replaced this one.
    			if (tPool==this) tPool=null;
    		}
    	}
    	/**
    	 * A no-argument Handler binds to the looper of the thread that creates the dispatcher.
    	 * When that is ItemImageTask's pre-draw callback, it is the UI thread, so handleMessage
    	 * can set the bitmap on the view.
    	 */
    	private Handler mHandler=new Handler() {
    	    @Override
    	    public void handleMessage(Message msg) {
    	    	ItemImageTaskInfo result=(ItemImageTaskInfo)msg.obj;
    	    	try {
	    	    	switch (msg.what) {
	    	    	case 0 : { 
	    	    		if (result!=null) {
	    	    			if (result!=null){
	    	    				if (result.simple!=null) {
	    	    					// The bitmap is stored on the simple item even when null, so a
	    	    					// rebind does not queue the same failed load again.
	    	    					result.simple.setBITMAP(result._bitmap);
	    	    				}
	    	    				if (result.image!=null) {
	    	    					result.image.setImageBitmap(result._bitmap);
	    	    				}
	    	    			}
	    	    		}
	    	    		break;
	    	    	}
	    	    	}
    	    	} catch (Exception e2) {
    	    		
    	    	} finally {
	    			// Releasing in finally frees the slot taken by the dispatcher even if applying
	    			// the result throws. Without it the dispatcher would stall after six results.
	    			try {
						BSEF.release();
					} catch (InterruptedException e) {
					}
    	    	}
    	    }
    	}; 
    }
    	
    /**
     * Worker thread for one request. It reads the SALES-prefixed file or the database blob and
     * reports back through OnThreadListener.
     */
    public static class ItemImageThreadPoolExecutor extends Thread{

    	public ItemImageThreadPoolExecutor(ItemImageTaskInfo ti) {
    		this.APTI=ti;
    	}
    	
    	private ItemImageTaskInfo APTI;
    	private OnThreadListener onThreadListener = null;
    	private ItemImageTaskInfo result = null;
    	
    	public void setOnThreadListener(OnThreadListener listener) {onThreadListener = listener;}
    	
    	
    	public interface OnThreadListener {
    		public abstract void onFinished(ItemImageTaskInfo result);
    	}
    	
    	
    	public void run() {
    		Bitmap _bitmap=null;
    		try {
    			
				// The file read runs outside the lock, so several workers can read files at once.
				String IMGFILE=pImageDir.getImageWithPrefix(ImageKind.Articulo, APTI.codigo, "SALES");
				if (pBasics.isNotNullAndEmpty(IMGFILE)) {
					if (new File(IMGFILE).exists()) {
						_bitmap=pImage.GetImageFromFile(IMGFILE);
					}
				}
				
				if (_bitmap==null) {
	        		// THEOBJECT lets only one worker at a time open a connection and query the
	        		// database.
	        		synchronized (THEOBJECT) {
						gsGenericDataSource VACT=new gsGenericDataSource(null);
						
						VACT.setConnectionId("main");
						VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + String.valueOf(APTI.codigo).replace("'", "''") + "'");
						
						try {
							VACT.ActivateDataConnection();
							advCursor THECURSOR=VACT.GetCursor().getCursor();
							if (THECURSOR.getCount()>0) {
								THECURSOR.moveToFirst();
								if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"))!=null)
								{
									_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
								}
							}
						} finally {
							VACT.CloseDataConnection();
							VACT.Destroy();
						}
	        		}
	        		
    				// The decoded blob is written to the cache file at the requested size, so a
    				// later request can take the file path instead.
    				if (pBasics.isNotNullAndEmpty(IMGFILE)) {
						_bitmap=pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, APTI.width, APTI.height);
    				}
				}
    		} finally {
        		ItemImageTaskInfo IITI=new ItemImageTaskInfo();
        		IITI._bitmap=_bitmap;
        		IITI.codigo=APTI.codigo;
        		IITI.height=APTI.height;
        		IITI.width=APTI.width;
        		IITI.image=APTI.image;	
        		IITI.simple=APTI.simple;	
        		
        		setProgress(IITI);
    		}
    	}

    	private void setProgress(final ItemImageTaskInfo result) {
			if (onThreadListener != null) {
				onThreadListener.onFinished(result);
			}
    	}
    }
	
	/**
	 * Creates the queue on first use, appends the request and starts a dispatcher at minimum
	 * priority if none is running. Both steps run under the queue's lock.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI) {
		if (itemsTaskInfo_NEW==null) {itemsTaskInfo_NEW=new ArrayList<ItemImageTaskInfo>(); }
		synchronized(itemsTaskInfo_NEW) {
			itemsTaskInfo_NEW.add(IITI);
			if (tPool==null) {
				tPool=new ItemImageThreadPool();
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}
		}
	}
	
	/**
	 * Pending image requests in arrival order. It is guarded by its own monitor and served from
	 * index 0.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW=null;
    /**
     * Carries one request to a worker and its result back. width and height stay 0 unless the
     * caller sets them.
     */
    public static class ItemImageTaskInfo {
    	public String codigo;
    	public Bitmap _bitmap;
    	public int width=0;
    	public int height=0;
    	public ImageView image;
    	public cDocumentoProductosAdapterItemSimple simple;
    }
    
    /**
     * Cached child views of one cell, kept in its tag by GetHolder.
     */
    static class ViewHolder {
        RelativeLayout innerLayout;                
        TextView textMain;                
        ImageView pictureProduct;
        ImageView pictureProductUsed;
        TextView text_sto;
        TextView text_uve;
        TextView text_fud;
    }
    
    /**
     * Lock shared by every worker to serialize database image queries.
     */
    private static Object THEOBJECT=new Object();
}
