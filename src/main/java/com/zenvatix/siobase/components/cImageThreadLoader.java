/*
 * Loads bitmaps from URLs on a background thread and delivers them through listener callbacks on
 * the thread that owns the loader's Handler. loadImage returns a still-live cached bitmap
 * directly; otherwise it queues the request and starts a worker if none is running, returning
 * null. The QueueRunner worker drains the queue, checks the cache again, downloads missing bitmaps
 * with readBitmapFromNetwork, caches them and posts each result to the Handler. The Queue lock
 * guards the queue and the running flag, while the Cache lock guards the map.
 */
package com.zenvatix.siobase.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

//For asynchronous loading pictures from web servers
public class cImageThreadLoader {
    private static final String TAG = "ImageThreadLoader";

    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure; an entry
     * whose bitmap was cleared is removed when loadImage next finds it.
     */
    private final HashMap<String, SoftReference<Bitmap>> Cache = new HashMap<String, SoftReference<Bitmap>>();
    private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
    /**
     * Created with no arguments, the Handler binds to the Looper of the constructing thread, so
     * the loader must be built on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private QueueRunner runner = new QueueRunner();
    private Thread thread = new Thread(runner);
    /**
     * Read and written only while holding the Queue lock, both here and in QueueRunner.
     */
    private boolean running = false;
    /**
     * Defines an interface for callbacks to be invoked
     * when a bitmap has been loaded.
     */
    public interface ImageLoadedListener {
        public void imageLoaded(Bitmap imageBitmap);
    }

    private final class QueueItem {
        public URL url;
        public ImageLoadedListener listener;
    }

    /**
     * Download a bitmap from a URL and add it to the cache.
     *
     * Previously downloaded bitmaps are returned from the cache.
     * Downloading happens asynchronously, on its own thread.
     *
     * @param url The location of the bitmap asset
     * @param listener A callback to be invoked with the bitmap has
     * been loaded.
     * @return the cached bitmap, or null when it has to be downloaded
     * @throws MalformedURLException
     */
    public Bitmap loadImage(String url, ImageLoadedListener listener) throws MalformedURLException {
        Bitmap retValue = null;

        synchronized (this.Cache) {
            SoftReference<Bitmap> rBmp = this.Cache.get(url);
            if (rBmp != null) {
                Bitmap bmp = rBmp.get();
                if (bmp != null)
                    return bmp;
                // The stale entry is dropped so this request falls through to the queue and is
                // downloaded again.
                this.Cache.remove(url);
            }
        }

        QueueItem item = new QueueItem();
        // The string is parsed before anything is queued, so a malformed URL throws without
        // leaving a queue entry.
        item.url = new URL(url);
        item.listener = listener;
        synchronized (this.Queue) {
            this.Queue.add(item);
            // A worker is needed when none is flagged as running or the last one has finished; a
            // Thread can be started only once, so a finished one is replaced with a new Thread on
            // the same runner.
            if (!this.running || this.thread.getState() == Thread.State.TERMINATED) {
                this.running = true;
                if(this.thread.getState() == Thread.State.NEW)
                    this.thread.start();
                else {
                    this.thread = new Thread(runner);
                    this.thread.start();
                }
            }
        }

        // Always null on this path; the bitmap reaches the caller later through the listener.
        return retValue;
    }

    //////////////////////////////////////////////////////////////
    public static Bitmap readBitmapFromNetwork(URL url) {
        Bitmap bmp = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode; network errors are logged and
            // also leave null.
            bmp = BitmapFactory.decodeStream(bis);
        }
        catch (MalformedURLException ex) {
            Log.e(TAG, "Bad ad URL", ex);
        }
        catch (IOException ex) {
            Log.e(TAG, "Could not get remote ad image", ex);
        }
        finally{
            try{
                if(is != null)
                    is.close();

                if(bis != null)
                    bis.close();
            } catch (IOException ex) {
                Log.w(TAG, "Error closing stream.");
            }
        }
        return bmp;
    }

    //////////////////////////////////////////////////////////////
    private class QueueRunner implements Runnable {
        @Override public void run() {
            synchronized (this) {
                while (true) {
                    final QueueItem item;
                    synchronized (Queue) {
                        // Clearing running under the Queue lock before exiting means a concurrent
                        // loadImage either has its item taken by this loop or starts a new worker.
                        if (Queue.size() == 0) {
                            running = false;
                            break;
                        }
                        item = Queue.remove(0);
                    }
                    final Bitmap cached;
                    synchronized (Cache) {
                        // The cache is checked again because the same URL may have been queued
                        // twice; the second request is then served without another download.
                        SoftReference<Bitmap> ref = Cache.get(item.url.toString());
                        cached = (ref != null) ? ref.get() : null;
                    }
                    if (cached != null) {
                        // Posting runs the listener on the Handler's thread rather than on this
                        // worker thread.
                        handler.post(new Runnable() {
                            @Override public void run() {
                                if (item.listener != null) {
                                    item.listener.imageLoaded(cached);
                                }
                            }
                        });
                    }
                    else {
                        final Bitmap bmp = readBitmapFromNetwork(item.url);
                        // When the download or decoding fails, nothing is cached and the listener
                        // is never called.
                        if (bmp != null) {
                            synchronized (Cache) {
                                Cache.put(item.url.toString(), new SoftReference<Bitmap>(bmp));
                            }
                            handler.post(new Runnable(){
                                @Override public void run() { if (item.listener != null) { item.listener.imageLoaded(bmp); } }
                            });
                        }
                    }
                }
            }
        }
    }
}
