/*
 * Wraps one document line (sdDocumentoLinea) for list display and holds the article's bitmap. A
 * listener is notified each time the bitmap is replaced. The image lookup first tries a cached
 * file from pImageDir for the article code and size. Failing that, it reads the
 * tm_Articulos.Imagen blob, decodes it and writes a resized copy to that file path. Three routes
 * run the same lookup: GenerateImageFromScratch on the caller's thread, a static queue drained in
 * order by one shared AsyncTask, and one thread per request that reports through a Handler. The
 * background routes apply their result on the Handler or AsyncTask main thread through setBITMAP
 * and imageIsNull.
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
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;

import java.io.File;
import java.util.ArrayList;

public class cDocumentoAdapterItemSimpleV2 {

    protected sdDocumentoLinea documentoLinea;
    private OnBitmapChangedListener onBitmapChangedListener = null;

    /**
     * Article code of the wrapped line, captured at construction.
     */
    public String LastArtic="";
    private Bitmap  BITMAP = null;
    /**
     * True when the last lookup found no image.
     */
    public boolean imageIsNull=false;
    /**
     * Stored and returned only; nothing in these classes reads it.
     */
    private boolean chargingImage=false;


    /**
     * The line is set first because the next statement reads its article code.
     */
    public cDocumentoAdapterItemSimpleV2(sdDocumentoLinea value){
        setDocumentoLinea(value);
        LastArtic = this.getDocumentoLinea().getCodigoArticulo();
    }


    //Interface OnBitmapChangedListener
    public interface OnBitmapChangedListener {
        /**
         * Called from setBITMAP on whichever thread calls it, after the new bitmap is stored.
         */
        void onBitmapChanged( cDocumentoAdapterItemSimpleV2 item);
    }

    public void setOnBitmapChangedListener(OnBitmapChangedListener listener) {
        this.onBitmapChangedListener = listener;
    }

    //Esto intenta liberar memoria si hace falta
    public void setBITMAP(Bitmap value) {
        // The previous bitmap is recycled before the swap, so nothing may still draw the old one
        // after it is replaced.
        if( this.BITMAP!= null) {
            this.BITMAP.recycle();
        }
        this.BITMAP = null;
        this.BITMAP =value;
        if (this.onBitmapChangedListener != null) {
            this.onBitmapChangedListener.onBitmapChanged(this);
        }
    }

    public Bitmap getBITMAP() {
        return this.BITMAP;
    }


    public boolean isChargingImage() {
        return chargingImage;
    }

    public void setChargingImage(boolean chargingImage) {
        this.chargingImage = chargingImage;
    }

    public void setDocumentoLinea(sdDocumentoLinea value){
        documentoLinea = value;
    }

    public sdDocumentoLinea getDocumentoLinea(){
        return documentoLinea;
    }

    //Escapa las comillas simples para usar el valor dentro de un literal SQL
    private static String sqlLiteral(String value) {
        // Doubles single quotes so the code fits inside a quoted SQL literal; for example O'X
        // becomes O''X. A null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Shared request queue and the task draining it. Both are guarded by the class lock that the
     * synchronized static methods and the task's synchronized blocks use.
     */
    public static ArrayList<ItemImageTaskInfo> itemsTaskInfo = null;
    public static ItemImageTaskPool IITP = null;
    /**
     * Appends the request. A new task is started only when none is running; otherwise the running
     * task reaches the new entry in its loop.
     */
    public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo IITI) {
        if( itemsTaskInfo == null ) {
            itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();
        }
        itemsTaskInfo.add(IITI);

        if( IITP ==null ) {
            IITP = new ItemImageTaskPool();
            // IITP is cleared when the task finds the list empty, which lets a later request start a new task.
            IITP.execute(itemsTaskInfo);
        }
    }

    /**
     * Alternative route: one minimum-priority thread per request, with no queue. It must be called
     * on a thread with a Looper, because the thread object creates its Handler when constructed.
     */
    public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo IITI) {
        ItemImageThreadPool TP = new ItemImageThreadPool(IITI);
        TP.setPriority(Thread.MIN_PRIORITY);
        TP.start();


    }

    //Y ahora creamos una función capaz de borrar datos
    public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo IITI) {
        if( itemsTaskInfo ==null ) return;
        itemsTaskInfo.remove(IITI);
    }


    /**
     * Carries a request (code, size, target item) and, once processed, the decoded bitmap. Width
     * and height default to 0.
     */
    public static class ItemImageTaskInfo {
        public Bitmap _bitmap;
        public String codigo;
        public ImageView image;
        public cDocumentoAdapterItemSimpleV2 simple;
        public int width = 0;
        public int height = 0;
    }

    /**
     * Runs the file and database lookup on the calling thread, then stores the result through
     * setBITMAP.
     */
    public void GenerateImageFromScratch(int i_width, int i_height) {
        Bitmap _bitmap = null;
        sdDocumentoLinea _linea = this.documentoLinea;

        // The cache path depends on both the article code and the requested size, so each size has
        // its own file.
        String IMGFILE = pImageDir.getImage( pImageDir.ImageKind.Articulo, _linea.getCodigoArticulo(), i_width, i_height);
        if( pBasics.isNotNullAndEmpty(IMGFILE)&& new File(IMGFILE).exists()) {
            _bitmap = pImage.GetImageFromFile(IMGFILE);
        }

        //Si todavia no tenemos imagen, la leemos de la base de datos y la guardamos en fichero
        if( _bitmap ==null ) {


            //Hacemos solo la lectura de los atributos que sirven
            gsGenericDataSource VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");
            VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + sqlLiteral(_linea.getCodigoArticulo()) + "'");

            try {
                VACT.ActivateDataConnection();
                advCursor THECURSOR = VACT.GetCursor().getCursor();

                if (THECURSOR.getCount() > 0) {
                    THECURSOR.moveToFirst();
                    if( THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null ) {
                        _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                    }
                }

            } finally {
                // In the finally block, so the connection is closed even when the query or
                // decoding throws.
                VACT.CloseDataConnection();
                VACT.Destroy();
            }

            // When a cache path exists, the bitmap is resized, written there, and replaced by the
            // returned bitmap.
            if( pBasics.isNotNullAndEmpty(IMGFILE)) {
                _bitmap = pImage.SetFileFromBitmapAndResize( _bitmap, IMGFILE, i_width, i_height);
            }
        }

        // setBITMAP runs the listener before imageIsNull is assigned, so the listener still reads
        // the previous value.
        this.setBITMAP(_bitmap);
        // imageIsNull follows whether a bitmap was found.
        this.imageIsNull = (_bitmap == null);


    }

    /**
     * Takes the shared list as its parameter and publishes one result per processed request.
     */
    public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> {

        @Override
        protected Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {

            // Each pass looks at the head under the lock but does the file and database work
            // outside it. That way AddItemImageTaskInfo callers are not blocked while an image
            // loads.
            while (true) {
                ItemImageTaskInfo head;
                synchronized (cDocumentoAdapterItemSimpleV2.class) {
                    // The empty check and clearing IITP happen under the same lock as
                    // AddItemImageTaskInfo. A request added just before this keeps the loop going,
                    // and one added after it starts a new task.
                    if (params[0].size() == 0) {
                        // Cleared under the same lock as AddItemImageTaskInfo so a later request starts a new task.
                        cDocumentoAdapterItemSimpleV2.IITP = null;
                        break;
                    }
                    // The head is only read here, not removed. It stays queued until its result
                    // has been published.
                    head = params[0].get(0);
                }
                Bitmap _bitmap = null;
                String IMGFILE = pImageDir.getImage( pImageDir.ImageKind.Articulo, head.codigo, head.width, head.height);
                if( pBasics.isNotNullAndEmpty(IMGFILE)&& new File(IMGFILE).exists()) {
                    _bitmap = pImage.GetImageFromFile(IMGFILE);
                }

                //Si todavia no tenemos imagen, la leemos de la base de datos y la guardamos en fichero
                if( _bitmap ==null ) {

                    //Hacemos solo la lectura de los atributos que sirven
                    gsGenericDataSource VACT = new gsGenericDataSource(null);
                    VACT.setConnectionId("main");
                    VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + sqlLiteral(head.codigo) + "'");

                    try {
                        VACT.ActivateDataConnection();
                        advCursor THECURSOR = VACT.GetCursor().getCursor();

                        if (THECURSOR.getCount() > 0) {
                            THECURSOR.moveToFirst();
                            if( THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null ) {
                                _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                            }
                        }

                    } finally {
                        VACT.CloseDataConnection();
                        VACT.Destroy();
                    }

                    if( pBasics.isNotNullAndEmpty(IMGFILE)) {
                        _bitmap = pImage.SetFileFromBitmapAndResize( _bitmap, IMGFILE, head.width, head.height);
                    }
                }

                //Preparamos los objetos porque vamos a utilizarlos en el OnUpdate
                ItemImageTaskInfo IITI = new ItemImageTaskInfo();
                // A fresh object carries the result, so the queued head can be removed right after
                // publishing.
                IITI._bitmap = _bitmap;
                IITI.codigo = head.codigo;
                IITI.height = head.height;
                IITI.width = head.width;
                IITI.image = head.image;
                IITI.simple = head.simple;
                // publishProgress hands the result to onProgressUpdate on the main thread. The
                // head is then removed so the next pass moves on.
                publishProgress(IITI);

                // The head is removed once it has been handled.
                cDocumentoAdapterItemSimpleV2.RemoveItemImageTaskInfo(head);
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(ItemImageTaskInfo... result) {
            super.onProgressUpdate(result);
            if (result != null && result[0].simple !=null) {
                try {
                    //Asignamos el valor en la clase
                    result[0].simple.setBITMAP(result[0]._bitmap);
                    if( result[0]._bitmap == null ) {
                        result[0].simple.imageIsNull=true;
                    } else {
                        result[0].simple.imageIsNull=false;
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            synchronized (cDocumentoAdapterItemSimpleV2.class) {
                if (cDocumentoAdapterItemSimpleV2.IITP == this) cDocumentoAdapterItemSimpleV2.IITP=null;
            }

        }
    }

    //Carga la imagen en un hilo y la entrega en el hilo principal mediante un Handler
    public static class ItemImageThreadPool extends Thread {

        /**
         * APTI is the request. result passes the finished bitmap from run() to the Handler.
         */
        private ItemImageTaskInfo APTI;
        private ItemImageTaskInfo result = null;



        public ItemImageThreadPool(ItemImageTaskInfo ti) {
            APTI = ti;
        }



        @Override
        public void run() {

            Bitmap _bitmap = null;
            String IMGFILE = pImageDir.getImage( pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);
            if( pBasics.isNotNullAndEmpty(IMGFILE)&& new File(IMGFILE).exists()) {
                _bitmap = pImage.GetImageFromFile(IMGFILE);
            }

            //Si todavia no tenemos imagen, la leemos de la base de datos y la guardamos en fichero
            if( _bitmap ==null ) {

                //Hacemos solo la lectura de los atributos que sirven
                gsGenericDataSource VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                VACT.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + sqlLiteral(APTI.codigo) + "'");

                try {
                    VACT.ActivateDataConnection();
                    advCursor THECURSOR = VACT.GetCursor().getCursor();

                    if (THECURSOR.getCount() > 0) {
                        THECURSOR.moveToFirst();
                        if( THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")) != null ) {
                            _bitmap = pImage.GetImagefromBytesNew(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                        }
                    }

                } finally {
                    VACT.CloseDataConnection();
                    VACT.Destroy();
                }

                if( pBasics.isNotNullAndEmpty(IMGFILE)) {
                    _bitmap = pImage.SetFileFromBitmapAndResize( _bitmap, IMGFILE, APTI.width, APTI.height);
                }
            }

            //Preparamos los objetos porque vamos a utilizarlos en el OnUpdate
            ItemImageTaskInfo IITI = new ItemImageTaskInfo();
            IITI._bitmap = _bitmap;
            IITI.codigo = APTI.codigo;
            IITI.height = APTI.height;
            IITI.width = APTI.width;
            IITI.image = APTI.image;
            IITI.simple = APTI.simple;
            setProgress(IITI);


        }


        /**
         * The result is stored in a field, then message 0 tells the Handler to read it on its own
         * thread.
         */
        private void setProgress(ItemImageTaskInfo IITI) {

            result = IITI;
            mHandler.sendEmptyMessage(0);

        }

        /**
         * The no-arg Handler binds to the Looper of the thread running the constructor, because
         * field initializers run there. On a thread without a Looper, constructing it throws a
         * RuntimeException.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Message 0 is the only message sent, by setProgress.
                        case 0: {
                            if (result != null && result.simple !=null) {
                                try {
                                    //Asignamos el valor en la clase
                                    result.simple.setBITMAP(result._bitmap);
                                    if( result._bitmap == null ) {
                                        result.simple.imageIsNull=true;
                                    } else {
                                        result.simple.imageIsNull=false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };


    }





}
