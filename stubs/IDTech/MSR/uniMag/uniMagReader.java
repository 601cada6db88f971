package IDTech.MSR.uniMag;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;

/**
 * Stand-in for the IDTech UniMag audio-jack swipe reader (no registry serves it). It keeps the
 * reader's settings and looks for a reader on the headset jack, but decodes no audio: a swipe
 * started without a reader plugged in fails, with one plugged in it asks for the swipe and times
 * out after the set swipe timeout, as no card data can be decoded.
 */
public class uniMagReader {
    private final uniMagReaderMsg listener;
    private final Context context;
    private boolean listening;
    private boolean verbose;
    private int swipeTimeoutSeconds = 20;
    private String xmlFile;
    private Object toolProxy;
    private boolean released;

    public uniMagReader(uniMagReaderMsg listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void registerListen() {
        listening = true;
    }

    public void unregisterListen() {
        listening = false;
    }

    public void release() {
        listening = false;
        released = true;
    }

    public void setVerboseLoggingEnable(boolean enable) {
        verbose = enable;
    }

    public void setTimeoutOfSwipeCard(int seconds) {
        swipeTimeoutSeconds = seconds;
    }

    public void setXMLFileNameWithPath(String path) {
        xmlFile = path;
    }

    /** True when the configuration file set before exists and can be read. */
    public boolean loadingConfigurationXMLFile(boolean update) {
        return xmlFile != null && new File(xmlFile).canRead();
    }

    public void setSDKToolProxy(Object proxy) {
        toolProxy = proxy;
    }

    @SuppressWarnings("deprecation")
    private boolean readerPlugged() {
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    public boolean startSwipeCard() {
        if (released || !listening || !readerPlugged()) {
            return false;
        }
        listener.onReceiveMsgToSwipeCard();
        final int timeout = swipeTimeoutSeconds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeout * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                if (listening) listener.onReceiveMsgTimeout("Swipe card timeout");
            }
        }, "unimag-swipe").start();
        return true;
    }
}
