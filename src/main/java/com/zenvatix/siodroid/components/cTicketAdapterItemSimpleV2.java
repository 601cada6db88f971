/*
 * Holds one ticket line together with its article picture and loads that picture either through a
 * shared queue, through one thread per request, or on the calling thread. Each loader first
 * decodes a cached file whose path pImageDir derives from the article code and the requested size.
 * If that gives no bitmap, it reads the Imagen blob of tm_Articulos for that code, decodes it and,
 * when a path exists, writes a resized copy there. Results reach the item through setBITMAP, which
 * fires the optional listener, and imageIsNull is updated afterwards. The queue and its single
 * AsyncTask are shared statics, read and changed only under the class lock.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;

import java.io.File;
import java.util.ArrayList;

public class cTicketAdapterItemSimpleV2
{
	/*
	 * **************************************************************************
	 * VARIABLES PRIVADAS
	 * **************************************************************************
	 */
	protected sdTicketLinea ticketLinea;

	/**
	 * Single listener slot; setting a new listener replaces the old one, and null turns
	 * notification off.
	 */
	private OnBitmapChangedListener onBitmapChangedListener = null;
	
	public static interface OnBitmapChangedListener
	{
		/**
		 * Called from setBITMAP on the thread that delivers the bitmap: the UI thread for the
		 * queued task, the Handler's thread for ItemImageThreadPool, or the caller of
		 * GenerateImageFromScratch.
		 */
		void onBitmapChanged(cTicketAdapterItemSimpleV2 input);
	}

	/*
	 * **************************************************************************
	 * VARIABLES PUBLICAS
	 * **************************************************************************
	 */
	public String LastArtic = "";
	private Bitmap BITMAP = null;
	/**
	 * Written only after setBITMAP returns, so a listener reading it during onBitmapChanged sees
	 * the value from the previous load.
	 */
	public boolean imageIsNull = false;
	/**
	 * Changed only through setChargingImage; none of the loaders in this class set it.
	 */
	private boolean chargingImage = false;
	
	
	/*
	 * **************************************************************************
	 * FUNCIONES PUBLICAS
	 * **************************************************************************
	 */
	public cTicketAdapterItemSimpleV2(sdTicketLinea value)
	{
		// value must not be null, because the article code is read from it on the next line to
		// seed LastArtic.
		setTicketLinea(value);
		
		LastArtic = getTicketLinea().getCodigoArticulo();
	}
	
	public void setOnBitmapChangedListener(OnBitmapChangedListener listener)
	{
		onBitmapChangedListener = listener;
	}
	
	public void setBITMAP(Bitmap value)
	{
		// The old bitmap is recycled before the reference is replaced, so any view still holding
		// the previous bitmap must not draw it after this call.
		if(BITMAP != null)
			BITMAP.recycle();

		BITMAP = null;
		BITMAP = value;
		
		// Fires on every call, including when value is null.
		if(onBitmapChangedListener != null)
		{
			onBitmapChangedListener.onBitmapChanged(this);
		}
	}

	public Bitmap getBITMAP()
	{
		return BITMAP;
	}

	public boolean isChargingImage()
	{
		return chargingImage;
	}

	public void setChargingImage(boolean value)
	{
		chargingImage = value;
	}

	public void setTicketLinea(sdTicketLinea value)
	{
		ticketLinea = value;
	}

	public sdTicketLinea getTicketLinea()
	{
		return ticketLinea;
	}

	// Doubles single quotes so the value can be used inside a quoted SQL literal
	private static String escapeSqlString(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	// Returns the first queued item, or null when the list is empty
	private static synchronized ItemImageTaskInfo firstItemImageTaskInfo(ArrayList<ItemImageTaskInfo> list)
	{
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	/**
	 * Passed by reference to the running ItemImageTaskPool, so items added while it runs are
	 * reached by its loop; created lazily on the first add.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo = null;
	/**
	 * Non-null while a task is draining the queue; AddItemImageTaskInfo starts a new task only
	 * when it is null.
	 */
	public static ItemImageTaskPool IITP = null;

	/**
	 * Request and result record: codigo, width and height select the picture, simple receives it,
	 * and _bitmap carries the decoded result back.
	 */
	public static class ItemImageTaskInfo
	{
		public cTicketAdapterItemSimpleV2 simple;
		public String codigo;
		public ImageView image;
		public Bitmap _bitmap;
		public int width = 0;
		public int height = 0;
	}

	public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void>
	{
		@Override
		protected Void doInBackground(ArrayList<ItemImageTaskInfo>... params)
		{
			ItemImageTaskInfo first;
			// The head item is read without removing it and is removed only after its result is
			// published, so it stays in the list during its load; the loop ends once the list is
			// empty.
			while ((first = firstItemImageTaskInfo(params[0])) != null)
			{
				Bitmap _bitmap = null;
				String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, first.codigo, first.width, first.height);

				if ((pBasics.isNotNullAndEmpty(IMGFILE)))
				{
					if ((new File(IMGFILE)).exists())
						_bitmap = pImage.GetImageFromFile(IMGFILE);
				}

				if (_bitmap == null)
				{

					gsGenericDataSource VACT = new gsGenericDataSource(null);
					VACT.setConnectionId("main");
					// The code is passed through escapeSqlString because it is pasted straight
					// into the SQL text.
					VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlString(first.codigo) + "'");

					try
					{
						VACT.ActivateDataConnection();
						advCursor THECURSOR = VACT.GetCursor().getCursor();
						if (THECURSOR.getCount() > 0)
						{
							THECURSOR.moveToFirst();

							if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
								_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
						}
					}
					finally
					{
						// Closing and destroying in finally releases the connection even when the
						// query throws; the exception still leaves the loop.
						VACT.CloseDataConnection();
						VACT.Destroy();
					}

					if ((pBasics.isNotNullAndEmpty(IMGFILE)))
					{
						// When a cache path exists, the bitmap is written there at the requested
						// size, and the bitmap returned by that call replaces the decoded one, so
						// later loads can use the file.
						_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, first.width, first.height);
					}

				}

				// A fresh record carries the result to the UI thread, so the queued item can be
				// removed right after publishing.
				ItemImageTaskInfo IITI = new ItemImageTaskInfo();
				IITI._bitmap = _bitmap;
				IITI.codigo = first.codigo;
				IITI.height = first.height;
				IITI.width = first.width;
				IITI.image = first.image;
				IITI.simple = first.simple;

				publishProgress(IITI);

				RemoveItemImageTaskInfo(first);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(ItemImageTaskInfo... result)
		{
			super.onProgressUpdate(result);
			
			// Runs on the UI thread; only result[0] is read because each publishProgress call
			// passes one record.
			if((result != null) && (result[0].simple != null))
			{
				try
				{
					result[0].simple.setBITMAP(result[0]._bitmap);
					
					if (result[0]._bitmap == null)
					{
						result[0].simple.imageIsNull = true;
					}
					else
					{
						result[0].simple.imageIsNull = false;
					}
				}
				catch (Exception e)
				{

				}
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Clearing the reference lets the next AddItemImageTaskInfo call start a fresh task
			// once this one has drained the list; items queued after the drain start a new task here.
			synchronized (cTicketAdapterItemSimpleV2.class)
			{
				IITP = null;
				// Example: an item added after doInBackground found the list empty but before this
				// runs saw IITP still set, so no task was started for it; this check starts one.
				if (firstItemImageTaskInfo(itemsTaskInfo) != null)
				{
					IITP = new ItemImageTaskPool();
					IITP.execute(itemsTaskInfo);
				}
			}
		}

	}
	
	public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo IITI)
	{
		if (itemsTaskInfo == null)
			itemsTaskInfo = new ArrayList<cTicketAdapterItemSimpleV2.ItemImageTaskInfo>();

		itemsTaskInfo.add(IITI);

		// The item is always appended; a task starts only when none is running, otherwise the
		// running loop reaches the new item.
		if (IITP == null)
		{
			IITP = new ItemImageTaskPool();
			IITP.execute(itemsTaskInfo);
		}
	}
	
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI)
	{
		// Each call starts its own thread with no queue or limit, so five requests load in five
		// concurrent threads, each opening its own database connection.
		ItemImageThreadPool TP = new ItemImageThreadPool(IITI);
		TP.setPriority(Thread.MIN_PRIORITY);
		TP.start();
	}
	
	public static class ItemImageThreadPool extends Thread
	{
		private ItemImageTaskInfo APTI;
		private ItemImageTaskInfo result = null;

		public ItemImageThreadPool(ItemImageTaskInfo ti)
		{
			APTI = ti;
		}

		@Override
		public void run()
		{
			Bitmap _bitmap = null;
			
			String IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);

			if ((pBasics.isNotNullAndEmpty(IMGFILE)))
			{
				if ((new File(IMGFILE)).exists())
					_bitmap = pImage.GetImageFromFile(IMGFILE);
			}

			if (_bitmap == null)
			{

				gsGenericDataSource VACT = new gsGenericDataSource(null);
				VACT.setConnectionId("main");
				VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlString(APTI.codigo) + "'");

				try
				{
					VACT.ActivateDataConnection();
					advCursor THECURSOR = VACT.GetCursor().getCursor();
					if (THECURSOR.getCount() > 0)
					{
						THECURSOR.moveToFirst();

						if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
							_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
					}
				}
				finally
				{
					VACT.CloseDataConnection();
					VACT.Destroy();
				}

				if ((pBasics.isNotNullAndEmpty(IMGFILE)))
				{
					_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, APTI.width, APTI.height);
				}
			}

			ItemImageTaskInfo IITI = new ItemImageTaskInfo();
			IITI._bitmap = _bitmap;
			IITI.codigo = APTI.codigo;
			IITI.height = APTI.height;
			IITI.width = APTI.width;
			IITI.image = APTI.image;
			IITI.simple = APTI.simple;

			setProgress(IITI);
		}

		private void setProgress(ItemImageTaskInfo IITI)
		{
			// result is stored before the message is sent, so handleMessage reads this run's
			// record.
			result = IITI;
			mHandler.sendEmptyMessage(0);
		}
		
		/**
		 * Created when the thread object is constructed, so it binds to the Looper of the thread
		 * that called AddItemImageTaskInfoNEW, which must have one; handleMessage runs on that
		 * thread.
		 */
		private Handler mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{

				try
				{
					switch (msg.what)
					{
					case 0:
						if (result != null && result.simple != null)
						{
							try
							{
								result.simple.setBITMAP(result._bitmap);

								if (result._bitmap == null)
								{
									result.simple.imageIsNull = true;
								}
								else
								{
									result.simple.imageIsNull = false;
								}
							}
							catch (Exception e)
							{

							}
						}
						break;
					}
				}
				catch (Exception e)
				{

				}
			}

		};




	}

	public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo IITI)
	{
		if (itemsTaskInfo != null)
		{
			// Removes the first element equal to IITI; ItemImageTaskInfo does not override equals,
			// so this matches the exact object read from the list head.
			itemsTaskInfo.remove(IITI);
		}
	}
	
	/**
	 * Runs on the calling thread and does the file and database work before returning; ticketLinea
	 * must be set. The result is applied directly through setBITMAP rather than through a queue or
	 * Handler.
	 */
	public void GenerateImageFromScratch(int i_width, int i_height)
	{
		Bitmap _bitmap = null;
		sdTicketLinea _linea = null;
		String IMGFILE = "";

		_linea = this.ticketLinea;
		
		IMGFILE = pImageDir.getImage(pImageDir.ImageKind.Articulo, _linea.getCodigoArticulo(), i_width, i_height);
		if ((pBasics.isNotNullAndEmpty(IMGFILE)))
		{
			if ((new File(IMGFILE)).exists())
				_bitmap = pImage.GetImageFromFile(IMGFILE);
		}
		
		if (_bitmap == null)
		{

			gsGenericDataSource VACT = new gsGenericDataSource(null);
			VACT.setConnectionId("main");
			VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlString(_linea.getCodigoArticulo()) + "'");

			try
			{
				VACT.ActivateDataConnection();
				advCursor THECURSOR = VACT.GetCursor().getCursor();
				if (THECURSOR.getCount() > 0)
				{
					THECURSOR.moveToFirst();

					if (THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null)
						_bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
				}
			}
			finally
			{
				VACT.CloseDataConnection();
				VACT.Destroy();
			}

			if ((pBasics.isNotNullAndEmpty(IMGFILE)))
			{
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMGFILE, i_width, i_height);
			}
		}

		setBITMAP(_bitmap);
		
		// imageIsNull follows whether a bitmap was found.
		imageIsNull = (_bitmap == null);
	}
}
