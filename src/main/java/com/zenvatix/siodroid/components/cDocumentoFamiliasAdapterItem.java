/*
 * Draws one family cell: a background chosen from the selection state and the family colour, the
 * family name, and the family image when the configuration allows it. The bitmap is cached on the
 * shared item record, so recycled views reuse it. A missing bitmap is read from a file on disk or
 * from the Imagen blob in tm_Familias, and a resized copy is then written back to the file.
 * Loading waits for the view's first pre-draw so its size is known. It then runs either inline or
 * through a static queue, whose dispatcher thread starts one worker per request, with at most six
 * workers in flight. Each result is posted to a Handler, which applies it to the item record and
 * the ImageView.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

public class cDocumentoFamiliasAdapterItem extends LinearLayout {
	/**
	 * Holds the dispatcher thread that is currently running, or null when there is none.
	 * AddItemImageTaskInfoNEW creates it, and the dispatcher clears it once the queue is empty.
	 */
	public static ItemImageThreadPool tPool;
	/**
	 * Limits image workers to six in flight. The dispatcher takes a permit before starting each
	 * worker, and the Handler releases it after applying the result, so a seventh request waits
	 * until a result has been handled.
	 */
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
	private String codigo;
	private String nombre;
	private byte[] imagen;
	private boolean hasimage;
	private boolean hascolor;
	private int color;
	/**
	 * The adapter sets this selection flag before every ConstructView call.
	 */
	public boolean isSe;

	/**
	 * Holds pending image requests from all cells. It is created on first use and guarded by its
	 * own monitor.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

	private boolean noImage = false;

	/**
	 * Serializes the database reads of all worker threads. File reads happen outside this lock.
	 */
	private static Object THEOBJECT = new Object();

	/**
	 * Text colour applied in ConstructView. CreateFamiliaDrawable recomputes it from the
	 * brightness of the family colour, and cells without a colour set it back to black.
	 */
	int COLORTEXTO = 0xFF000000;

	protected Context mContext;

	public boolean isNoImage() {
		return noImage;
	}

	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
	}

	private cDocumentoFamiliasAdapterItemSimple simple;

	public cDocumentoFamiliasAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public cDocumentoFamiliasAdapterItemSimple getSimple() {
		return simple;
	}

	public void setSimple(cDocumentoFamiliasAdapterItemSimple s) {
		simple = s;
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
		this.hasimage = value;
	}

	public boolean getHasColor() {
		return hascolor;
	}

	public void setHasColor(boolean value) {
		this.hascolor = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int value) {
		this.color = value;
	}

	/**
	 * Shows the selected border and forces black text, whatever the family colour.
	 */
	public void setPressed() {
		if (!getSimple().getHasColor())
			this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		else
			this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);

		TextView tv = ((TextView) findViewById(R.id.familias_item_textmain));
		tv.setTextColor(0XFF000000);
	}

	/**
	 * Only cells without a colour reset the text to black. Coloured cells keep the contrast colour
	 * last computed by CreateFamiliaDrawable.
	 */
	public void setUnpressed() {
		if (!getSimple().getHasColor()) {
			this.setBackgroundResource(R.drawable.gridview_closedborder_3);
			this.COLORTEXTO = 0XFF000000;
		} else {
			this.setBackgroundResource(R.drawable.gridview_closedborder_3);
		}

		TextView tv = ((TextView) findViewById(R.id.familias_item_textmain));
		tv.setTextColor(COLORTEXTO);
	}

	private boolean CanShowImages() {
		return cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "ShowFamilyIconOnSalesScreen", "");
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * When mustremade is false, only the backgrounds and text colour are refreshed. When it is
	 * true, the name is set again and the image is resolved as well.
	 */
	protected void ConstructView(boolean mustremade) {
		// StateListDrawable uses the first state set that matches, so the pressed and focused
		// entries must come before the empty set, which matches every state. A selected cell
		// instead gets a fixed highlighted border.
		if (!isSe) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed},
					getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
			states.addState(new int[]{android.R.attr.state_focused},
					getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
			if (!getSimple().getHasColor()) {
				states.addState(new int[]{}, getResources().getDrawable(
						cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "gridview_closedborder_3_green_sweet", "")));
				COLORTEXTO = 0XFF000000;
			} else {
				states.addState(new int[]{}, getResources().getDrawable(
						cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "gridview_closedborder_3_green_sweet", "")));

			}
			setBackgroundDrawable(states);
		} else {
			setBackgroundResource(R.drawable.gridview_closedborder_3_green);

		}

		// CreateFamiliaDrawable sets COLORTEXTO as a side effect, so it has to run before
		// setTextColor below.
		if (!getSimple().getHasColor()) {
			((LinearLayout) (findViewById(R.id.familias_item_innerlayout))).setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {
			((LinearLayout) (findViewById(R.id.familias_item_innerlayout)))
					.setBackgroundDrawable((CreateFamiliaDrawable(getSimple().getColor())));
		}

		((TextView) findViewById(R.id.familias_item_textmain)).setTextColor(COLORTEXTO);
		((TextView) findViewById(R.id.familias_item_textmain)).setTypeface(psCommon.tf_Normal);

		if (mustremade) {
			((TextView) findViewById(R.id.familias_item_textmain)).setText(getNombre());
			((TextView) findViewById(R.id.familias_item_textmain)).setSingleLine(false);

			ImageView i = (ImageView) findViewById(R.id.familias_item_image);


			// The image is shown only when the family has one, has no colour, and the
			// configuration flag allows it. Otherwise the image is hidden and the text is centred.
			if (getSimple().hasimage && !getSimple().hascolor && CanShowImages()) {
				i.setVisibility(View.VISIBLE);
				if(pBasics.IsFullSize()) {
					((TextView) (findViewById(R.id.familias_item_textmain))).setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				}
				else {
					((TextView) (findViewById(R.id.familias_item_textmain))).setGravity(Gravity.CENTER);
				}

				// Lookup order is the cached bitmap, then the file on disk, then a deferred load
				// through ItemImageTask. An exception is swallowed and leaves the image as it was.
				try {

					// the "*****" code is shown with the star icon
					if (!pBasics.isEquals(getCodigo(), "*****")) {
						if (getSimple().getBITMAP() != null) {
							i.setImageBitmap(getSimple().getBITMAP());
						} else {
							if (getSimple().getHasImage()) {
								String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia ,codigo , "SALESFAM");

								if (pBasics.isNotNullAndEmpty(IMGFILE)) {
									if (new File(IMGFILE).exists()) {
										getSimple().setBITMAP(pImage.GetImageFromFile(IMGFILE));
										i.setImageBitmap(getSimple().getBITMAP());
									} else {
										ItemImageTask(i);
									}
								} else {
									ItemImageTask(i);
								}

							}
						}
					} else {
						// The star code never reads a file or the database; it always shows the
						// star resource.
						i.setImageDrawable(cCommon.getDrawable(R.drawable.star));
					}
				} catch (Exception ex) {

				}
			} else {
				i.setVisibility(View.GONE);
				((TextView) (findViewById(R.id.familias_item_textmain))).setGravity(Gravity.CENTER);
			}
        }
	}

	/**
	 * Builds a single-layer rounded rectangle in the family colour and picks a contrasting text
	 * colour from its HSV value. For example, 0xFF204080 has a largest component of 0x80, so its
	 * value is 128/255, about 0.50, which is below 0.6 and gives white text. 0xFFC0C0C0 gives
	 * 192/255, about 0.75, and so black text.
	 */
	public LayerDrawable CreateFamiliaDrawable(int color) {
		Drawable[] layers = new Drawable[1];

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color); // Changes this drawbale to use a single color instead of a gradient
		gd.setCornerRadius(4);
		gd.setStroke(0, 0xFF5E6B83);

		float[] hsv = new float[3];
		android.graphics.Color.RGBToHSV(android.graphics.Color.red(color),
				android.graphics.Color.green(color), android.graphics.Color.blue(color), hsv);

		// hsv contains hue, satu, and value, in that order
		if (hsv[2] < 0.6)
			COLORTEXTO = 0xFFFFFFFF;
		else
			COLORTEXTO = 0xFF000000;

		layers[0] = gd;

		LayerDrawable composite = new LayerDrawable(layers);


		return composite;
	}

	/**
	 * Waits until just before the first draw, when the ImageView has been laid out and its width
	 * and height are real sizes for the request.
	 */
	public void ItemImageTask(ImageView iView) {
		if (iView != null) {
			final ViewTreeObserver vto = iView.getViewTreeObserver();

			final ImageView iView_2 = iView;

			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					// Removing the listener makes it run only once. If the observer captured at
					// registration is no longer alive, the listener is removed from the view's
					// current observer instead.
					if (vto.isAlive()) {
						vto.removeOnPreDrawListener(this);
					} else {
						if (iView_2 != null) {
							ViewTreeObserver VT = iView_2.getViewTreeObserver();
							VT.removeOnPreDrawListener(this);
						}
					}

					// For the star code, only the cached bitmap is set. ConstructView has already
					// put the star drawable on the view.
					if (pBasics.isEquals(getCodigo(), "*****")) {
						getSimple().setBITMAP(((BitmapDrawable) (cCommon.getDrawable(R.drawable.star))).getBitmap());
					} else {
						if (getSimple().getBITMAP() == null) {
							// The threaded path queues a request. The inline path decodes on the
							// drawing thread, and it is skipped once an earlier inline attempt has
							// marked the item imageIsNull.
							if (cMain.UseThreadsForImages) {
								ItemImageTaskInfo IITI = new ItemImageTaskInfo();
								IITI.width = iView_2.getWidth();
								IITI.height = iView_2.getHeight();
								IITI.image = iView_2;
								IITI._bitmap = null;
								IITI.codigo = getCodigo();
								IITI.simple = getSimple();

								AddItemImageTaskInfoNEW(IITI);
							} else if (!getSimple().imageIsNull) {
								GenerateImageFromScratch(iView_2.getWidth(), iView_2.getHeight(), iView_2);
							}
						}
					}

					return true; // then draw the view
				}

			});
		}
	}

	/**
	 * The queue is added to under its lock, and a dispatcher is started when none exists. The
	 * dispatcher clears tPool under the same lock when it finds the queue empty, so a request
	 * added after that starts a new dispatcher instead of sitting unprocessed.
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

	public static class ItemImageThreadPool extends Thread {
		/**
		 * A Handler built with no arguments binds to the looper of the thread that constructs it.
		 * The dispatcher is constructed in AddItemImageTaskInfoNEW, which is reached from
		 * onPreDraw, so results are handled on that drawing thread, where the ImageView may be
		 * touched.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ItemImageTaskInfo result = (ItemImageTaskInfo) msg.obj;

				try {
					switch (msg.what) {
						case 0:
							// A null result changes nothing, but the finally block below still
							// releases its permit.
							if (result == null) {

							} else if ((result != null)) {
								if (result.simple != null)
									result.simple.setBITMAP(result._bitmap);
								if (result.image != null) {
									result.image.setImageBitmap(result._bitmap);
								}
							}
							break;
					}
				} catch (Exception ex) {
				} finally {
					try {
						// Each handled message releases exactly the permit the dispatcher took
						// before starting that worker.
						BSEF.release();
					} catch (InterruptedException ie) {
					}
				}
			}
		};

		@Override
		public void run() {

			try {
				Looper.prepare();

				boolean hasFound = true;

				// Drains the queue and exits once it is empty. tPool is cleared under the queue lock
				// then, so the next request starts a new dispatcher.
				while (hasFound) {
					ItemImageTaskInfo item = null;
					ItemImageTaskInfo itemCloned = null;

					synchronized (itemsTaskInfo_NEW) {
						if (itemsTaskInfo_NEW.size() > 0) {
							// The worker gets a field-by-field copy of the queued request, and the
							// original is removed while the lock is still held.
							item = itemsTaskInfo_NEW.get(0);

							itemCloned = new ItemImageTaskInfo();
							itemCloned.height = item.height;
							itemCloned.width = item.width;
							itemCloned._bitmap = item._bitmap;
							itemCloned.codigo = item.codigo;
							itemCloned.image = item.image;
							itemCloned.simple = item.simple;

							itemsTaskInfo_NEW.remove(item);
						} else {
							tPool = null;
						}
					}


					if (item != null) {
						try {
							// Blocks the dispatcher while six workers are in flight. An interrupt
							// skips this request, and it has already been removed from the queue.
							BSEF.take();

							ItemImageThreadPoolExecutor TP = new ItemImageThreadPoolExecutor(itemCloned);
							TP.setPriority(MIN_PRIORITY);
							TP.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
								@Override
								public void onFinished(ItemImageTaskInfo result) {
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
						hasFound = false;
					}
				}
			} finally {
				// The normal exit has already cleared tPool under the queue lock. This line covers
				// an exit by exception, and it leaves alone any newer dispatcher that has replaced
				// this one.
				if (tPool == this) tPool = null;
			}
		}
	}

	/**
	 * Carries a request's size, code, target view and item record to a worker, and carries the
	 * decoded bitmap back to the Handler.
	 */
	public static class ItemImageTaskInfo {
		public int width = 0;
		public int height = 0;
		public Bitmap _bitmap;
		public String codigo;
		public ImageView image;
		public cDocumentoFamiliasAdapterItemSimple simple;
	}


	public static class ItemImageThreadPoolExecutor extends Thread {

		private OnThreadListener onThreadListener = null;

		public static interface OnThreadListener {
			public void onFinished(ItemImageTaskInfo result);
		}

		public void setOnThreadListener(OnThreadListener value) {
			onThreadListener = value;
		}

		private ItemImageTaskInfo result = null;
		private ItemImageTaskInfo APTI = null;


		public ItemImageThreadPoolExecutor(ItemImageTaskInfo APTI_IN) {
			APTI = APTI_IN;

		}

		/**
		 * Reads the cached file first. If no bitmap comes from it, the worker queries the blob
		 * under THEOBJECT and then writes a resized file when a path exists. The finally block
		 * reports a result even when an exception occurs, with a null bitmap in that case, so the
		 * Handler still releases the permit.
		 */
		@Override
		public void run() {
			Bitmap _bitmap = null;

			try {
				String IMGFILE = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia, APTI.codigo, "SALESFAM");

				if (pBasics.isNotNullAndEmpty(IMGFILE))
					if (new File(IMGFILE).exists())
						_bitmap = pImage.GetImageFromFile(IMGFILE);

				if (_bitmap == null) {

					synchronized (THEOBJECT) {

						gsGenericDataSource VACT = new gsGenericDataSource(null);
						VACT.setConnectionId("main");
						VACT.setQuery("SELECT Imagen from tm_Familias where Codigo = '"
								+ sqlLiteral(APTI.codigo) + "'");

						try {
							VACT.ActivateDataConnection();

							advCursor THECURSOR = VACT.GetCursor().getCursor();

							if (THECURSOR.getCount() > 0) {
								THECURSOR.moveToFirst();
								if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
									_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
								else
									_bitmap = null;
							}
						} finally {
							VACT.CloseDataConnection();
							VACT.Destroy();
						}
					}

					// This runs even when the query found nothing, and the bitmap becomes whatever
					// the resize call returns.
					if (pBasics.isNotNullAndEmpty(IMGFILE)) {
						_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, APTI.width, APTI.height);
					}
				}

			} finally {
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


	}

	/**
	 * Inline loader that runs on the drawing thread. Its file path comes from getImage with the
	 * view size, unlike the prefixed path used by ConstructView and the worker.
	 */
	private void GenerateImageFromScratch(int i_width, int i_height, ImageView i_view) {
		Bitmap _bitmap = null;

		String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Familia ,getCodigo(), i_width, i_height);

		if (pBasics.isNotNullAndEmpty(IMGFILE)) {
			if (new File(IMGFILE).exists()) {
				_bitmap = pImage.GetImageFromFile(IMGFILE);
			}
		}

		if (_bitmap == null) {
			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			VACT.setQuery("SELECT Imagen from tm_Familias where Codigo = '"
					+ sqlLiteral(getCodigo()) + "'");
			VACT.ActivateDataConnection();

			advCursor THECURSOR = VACT.GetCursor().getCursor();

			if (THECURSOR.getCount() > 0) {
				THECURSOR.moveToFirst();

				if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null) {
					_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
				} else {
					_bitmap = null;
				}
			}

			THECURSOR.close();
			VACT.CloseDataConnection();
			VACT.Destroy();

			// A resized file is written only when the database returned an image.
			if (pBasics.isNotNullAndEmpty(IMGFILE) && _bitmap != null) {
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
			}
		}
		if (_bitmap != null) {
			getSimple().setBITMAP(_bitmap);
			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		} else {
			// Marks the item as having no image, so later pre-draws skip the inline reload for it.
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);
			if (i_view != null)
				i_view.setImageBitmap(getSimple().getBITMAP());
		}
	}


		/**
		 * Counting semaphore with an upper bound. take waits while the count is at the bound,
		 * release waits while it is zero, and each change notifies one waiting thread.
		 */
		public static class BoundedSemaphore {

		private int signals = 0;

		private int bound = 0;

		public BoundedSemaphore(int upperBound) {
			this.bound = upperBound;
		}

		public synchronized void take() throws InterruptedException {
			while (this.signals == this.bound)
				wait();
			this.signals++;
			this.notify();
		}

		public synchronized void release() throws InterruptedException {
			while (this.signals == 0)
				wait();
			this.signals--;
			this.notify();
		}

	}
}
