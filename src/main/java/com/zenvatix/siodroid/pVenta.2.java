package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterIPAY;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.Timer;
import java.util.TimerTask;

public class pVenta extends cSiodroidActivity {

    RelativeLayout MAINLAYOUT;

    private cVentaProductos CPRODUCTOS;
    private cTicketVista CTICKET;
    private cBotoneraTicket cMV;

    private sdTicket TICKET;

    private String LAST_KEYBOARD_STATE = "";

    boolean ISKEYBOARDVISIBLE = false;


    Timer countdownIPAYTimer = null;
    /**
     * The delay in milliseconds, used both as the initial delay and as the gap between silent
     * tests.
     */
    long countdownIPAYDelay = 60000;
    boolean isIPAYConfigured = false;
    /**
     * This lock guards ISPAYTRANSMIITING, which both the timer thread and the payment callback
     * write.
     */
    Object SYNCSETSEMAPHORE = new Object();
    boolean ISPAYTRANSMIITING = false;


    // Periodically sends a silent test payment to the configured payment terminal.
    public void resetIPAYTimer() {
        if (isIPAYConfigured) {
            // Any earlier timer is cancelled first, so repeated resumes never leave two timers
            // sending tests.
            if (countdownIPAYTimer != null) {
                countdownIPAYTimer.cancel();
                countdownIPAYTimer.purge();
                countdownIPAYTimer = null;
            }
            countdownIPAYTimer = new Timer();
            // The first run is one countdownIPAYDelay after scheduling, and each later run is one
            // delay after the previous one. With 60000 this gives one test about every 60 s while
            // the screen is resumed.
            countdownIPAYTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                        if (DeviceTEF != null) {
                            cExporterPaymentSkeleton EPS = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                            if (EPS != null) {
                                EPS.startPaymentProcedure(context);
                                EPS.setInvoiceNumber("0001");
                                EPS.setSilenced(true);
                                // The callback is registered before doTest runs, so a result that
                                // arrives at once still clears the busy flag.
                                EPS.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                    @Override
                                    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
                                        synchronized (SYNCSETSEMAPHORE) {
                                            ISPAYTRANSMIITING = false;
                                        }
                                    }
                                });
                                EPS.mCallerActivity = pVenta.this;
                                // ISPAYTRANSMIITING is held true from the doTest call until the
                                // result callback or the catch below clears it. Ticks that find it
                                // set wait here, so two test payments are never started at once.
                                synchronized (SYNCSETSEMAPHORE) {
                                    while (ISPAYTRANSMIITING) {
                                        Thread.sleep(100, 0);
                                    }

                                    ISPAYTRANSMIITING = true;
                                    EPS.doTest(context, 1.0, -1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while loading the terminal or starting the test clears the
                        // flag. Without this, one failed attempt would leave every later tick
                        // waiting.
                        synchronized (SYNCSETSEMAPHORE) {
                            ISPAYTRANSMIITING = false;
                        }
                    }
                }
            }, countdownIPAYDelay, countdownIPAYDelay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // OpenDevices recomputes isIPAYConfigured, so it must run before resetIPAYTimer reads that
        // flag.
        OpenDevices();

        resetIPAYTimer();

        // This re-arms the save-on-pause below for the next time the screen leaves the foreground.
        SAVED = false;
    }

    @Override
    public void onPause() {
        if (this.cMV != null)
            this.LAST_KEYBOARD_STATE = this.cMV.getRegionActual();
        this.CloseDevices();

        Log.d("pVenta", "pVenta: onPause() isFinishing is " + isFinishing());

        if (CTICKET != null && TICKET != null) {
            // The ticket is saved and locked at most once per pause. It is skipped while a ticket
            // is being created, a login is in progress or a customer is being picked. SAVED stops
            // onStop from saving it again.
            if (!SAVED && !IS_CREANDO_NOW && !CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW) {
                CTICKET.SaveTicketAndLockNoKitchen();
                SAVED = true;
            }
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("pVenta", "pVenta: onStop() isFinishing is " + isFinishing());
        super.onStop();

        if (CTICKET != null && TICKET != null) {
            // This only saves when onPause skipped the save. It also stays out of the way while a
            // payment is being collected.
            if (!SAVED && !IS_COBRANDO_NOW && !IS_CREANDO_NOW && !CTICKET.IS_LOGEANDO_NOW && !IS_CLIENTE_NOW) {
                CTICKET.SaveTicketAndLockNoKitchen();
            }
        }
    }

    @Override
    public void onRestart() {
        Log.d("pVenta", "pVenta: onRestart() isFinishing is " + isFinishing());

        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Log.d("pVenta", "pVenta: onDestroy() isFinishing is " + isFinishing());

        disableIPAYTimer();

        ISKEYBOARDVISIBLE = false;

        super.onDestroy();
    }

    private boolean GUARDANDO_TICKET = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        cCommon.ClearSIOTOAST();
        char unicodeKey = (char) event.getUnicodeChar();
        Log.d("pVenta", "Carácter SCANNER leido: " + Integer.valueOf(unicodeKey));

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!GUARDANDO_TICKET) {
                GUARDANDO_TICKET = true;

                if (LOADED) {
                    if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
                        pVenta.this.DoActionExitWithPWD();

                    } else {

                        if (TICKET != null) {
                            if (TICKET.GetLineasTicket().size() == 0) {//Si no tenemos ticket..
                                if (TICKET != null) {

                                    cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();

                                    DATA.TRAINING = cMain.TRAINING;
                                    DATA.CAJA = TICKET.GetCabecera().getCaja();
                                    DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                                    DATA.USUARIO = cMain.USUARIO;
                                    DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                                    cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {

                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callingIntent = new Intent();
                                                    callingIntent.putExtra("CAJA", "");
                                                    callingIntent.putExtra("CODIGO", 0);
                                                    callingIntent.putExtra("LASTACTION", "D");
                                                    TICKET = null;
                                                    if (CTICKET != null) {
                                                        CTICKET.CloseView();
                                                        CTICKET.Destroy();
                                                    }
                                                    CTICKET = null;
                                                    setResult(1, callingIntent);
                                                    finish();
                                                    GUARDANDO_TICKET = false;
                                                }
                                            });
                                        }
                                    });

                                    cCommInstance.execute(DATA);

                                } else {
                                    callingIntent = new Intent();
                                    callingIntent.putExtra("CAJA", "");
                                    callingIntent.putExtra("CODIGO", 0);
                                    callingIntent.putExtra("LASTACTION", "D");
                                    TICKET = null;
                                    if (CTICKET != null) {
                                        CTICKET.CloseView();
                                        CTICKET.Destroy();
                                    }
                                    CTICKET = null;
                                    setResult(1, callingIntent);
                                    finish();
                                    GUARDANDO_TICKET = false;
                                }
                            } else
                                CerrarPantalla("P");
                        } else
                            CerrarPantalla("P");
                    }
                }
            }
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        int iii = event.getKeyCode();
        if (iii == KeyEvent.KEYCODE_MENU) {
            ret = super.dispatchKeyEvent(event);
        } else {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // GUARDANDO_TICKET blocks repeated back presses while an exit is under way. It
                    // is cleared only on the empty-ticket path once the activity finishes.
                    if (!GUARDANDO_TICKET) {
                        GUARDANDO_TICKET = true;

                        if (LOADED) {
                            if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
                                pVenta.this.DoActionExitWithPWD();

                            } else {

                                if (TICKET != null) {
                                    // An empty ticket is deleted from the database instead of
                                    // being kept. A ticket with lines goes through
                                    // CerrarPantalla("P").
                                    if (TICKET.GetLineasTicket().size() == 0) {//Si no tenemos ticket..
                                        if (TICKET != null) {

                                            cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                            cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();

                                            DATA.TRAINING = cMain.TRAINING;
                                            DATA.CAJA = TICKET.GetCabecera().getCaja();
                                            DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                                            DATA.USUARIO = cMain.USUARIO;
                                            DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                                            // The delete completes off the UI thread, so finishing
                                            // is posted to the main looper. The activity closes
                                            // whatever resultado holds.
                                            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {

                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Result code 1 with CAJA "", CODIGO 0 and
                                                            // LASTACTION "D" tells the caller the ticket was
                                                            // discarded, not saved.
                                                            callingIntent = new Intent();
                                                            callingIntent.putExtra("CAJA", "");
                                                            callingIntent.putExtra("CODIGO", 0);
                                                            callingIntent.putExtra("LASTACTION", "D");
                                                            TICKET = null;
                                                            if (CTICKET != null) {
                                                                CTICKET.CloseView();
                                                                CTICKET.Destroy();
                                                            }
                                                            CTICKET = null;
                                                            setResult(1, callingIntent);
                                                            finish();
                                                            GUARDANDO_TICKET = false;
                                                        }
                                                    });
                                                }
                                            });

                                            cCommInstance.execute(DATA);

                                        } else {
                                            callingIntent = new Intent();
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);
                                            callingIntent.putExtra("LASTACTION", "D");
                                            TICKET = null;
                                            if (CTICKET != null) {
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET = null;
                                            setResult(1, callingIntent);
                                            finish();
                                            GUARDANDO_TICKET = false;
                                        }
                                    } else
                                        CerrarPantalla("P");
                                } else
                                    CerrarPantalla("P");
                            }
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The scanner's Enter key is forwarded as a keypad Enter press.
                    Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
                    cMV.SimulateKeyPress("Enter");
                } else {
                    char unicodeChar = (char) event.getUnicodeChar();
                    // Printable characters (not shift/ctrl) are appended to the ticket keypad value
                    if ((unicodeChar > ((char) 13)) && (unicodeChar != '\n') && (unicodeChar != '\r')) {
                        // Shift and Ctrl presses are skipped, and so are Ctrl combinations, so
                        // only the typed character itself reaches the keypad.
                        if ((event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT) && (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT)
                                && (event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT) && (event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT)) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (!event.isCtrlPressed()) {
                                    if (unicodeChar != 0) {
                                        cMV.setValue(cMV.getValueAsString() + unicodeChar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }


    /**
     * The devices are reloaded from configuration on every resume. Each one opened here is
     * released in CloseDevices on pause.
     */
    public void OpenDevices() {
        this.DeviceVFD = dDevices.LoadDeviceVFD();
        this.DeviceDRA = dDevices.LoadDeviceDRA();
        this.DeviceSCN = dDevices.LoadDeviceSCN();
        this.DeviceWAN = dDevices.LoadDeviceWAN();

        if (this.DeviceVFD != null) {
        }

        if (this.DeviceDRA != null) {
            DeviceDRA.OpenPort();
        }

        if (this.DeviceSCN != null) {
            // The listener is attached before InitAsync, so the first barcode read is not lost.
            this.DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String CADENA) {
                    ExternalBarcodeReaded(CADENA);
                }
            });
            this.DeviceSCN.InitAsync();
        }

        if (this.DeviceWAN != null) {
            this.DeviceWAN.OpenPort();
            this.DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
                    // Card reads are ignored until the screen has LOADED. After that the customer
                    // lookup runs on the UI thread, because it changes the ticket view.
                    if (LOADED) {
                        MAINLAYOUT.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues CV = cTicket.GetClienteByTarjeta(CADENA);
                                if (CV != null) {
                                    CTICKET.setCliente(CV);
                                }
                            }
                        });
                    }
                }
            });
            this.DeviceWAN.InitAsync();
        }


        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
        if (DeviceTEF != null)
            isIPAYConfigured = cExporterIPAY.isInstanciable(DeviceTEF.getDeviceModel().getDeviceCode());
        else
            isIPAYConfigured = false;


        {
            // Added here and removed in CloseDevices. The calls must stay paired, or each resume
            // would register the callback again.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.AddPRXDeviceCallback(this.DevicePRX_OnAsyncDataReceived);
        }

    }


    public void CloseDevices() {

        if (this.DeviceVFD != null) {
            this.DeviceVFD.ClosePort();
            this.DeviceVFD.DisposePort();
            this.DeviceVFD = null;
        }

        if (this.DeviceDRA != null) {
            DeviceDRA.ClosePort();
            this.DeviceDRA.DisposePort();
            this.DeviceDRA = null;
        }

        // The scanner reference is kept after CloseAsync. The next OpenDevices replaces it.
        if (this.DeviceSCN != null) {
            this.DeviceSCN.CloseAsync();
        }

        if (this.DeviceWAN != null) {
            this.DeviceWAN.CloseAsync();
            // The listener is detached before the port closes, so no card read arrives after
            // shutdown.
            this.DeviceWAN.setOnSerialReceiverListener(null);
            this.DeviceWAN.ClosePort();
            this.DeviceWAN.DisposePort();
            this.DeviceWAN = null;
        }

        {
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.RemovePRXDeviceCallback(this.DevicePRX_OnAsyncDataReceived);
        }

    }

    gsDeviceVFD DeviceVFD;

    public void VFD_Clear() {
        if (this.DeviceVFD != null) {
            this.DeviceVFD.Command_SendClear();
        }
    }


    gsDeviceDRA DeviceDRA;

    public void DRA_OpenDrawer() {
        if (this.DeviceDRA != null) {
            this.DeviceDRA.Command_OpenDrawer();
        }
    }

    gsDeviceSCN DeviceSCN;

    gsDeviceWAN DeviceWAN;


    boolean isScreenNormal = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void SetScreenNormal() {
        // Reordering happens only on full-size screens. isScreenNormal stops the views from being
        // detached and re-added when the order is already right.
        if (pBasics.IsFullSize()) {
            int DIP = pBasics.DPtoPixels(10);
            if (!isScreenNormal) {
                LinearLayout LMAIN = (LinearLayout) findViewById(R.id.LinearLayout1);
                RelativeLayout LPRODUCTS = (RelativeLayout) findViewById(R.id.venta_lyleft);
                LinearLayout LTICKET = (LinearLayout) findViewById(R.id.venta_lyopticket);

                // The children are detached first so they can be added back in the new order. The
                // ticket panel sits on the right with no left padding, and the other sides get 10
                // dp.
                LMAIN.removeAllViews();
                LTICKET.setPadding(0, DIP, DIP, DIP);

                LMAIN.addView(LPRODUCTS);
                LMAIN.addView(LTICKET);

                isScreenNormal = true;
            }
            // The products component is told the orientation on every call, even when the layout
            // did not change.
            CPRODUCTOS.SetScreenNormal();
        }
    }

    private void SetScreenReverse() {
        if (pBasics.IsFullSize()) {
            int DIP = pBasics.DPtoPixels(10);
            if (isScreenNormal) {
                LinearLayout LMAIN = (LinearLayout) findViewById(R.id.LinearLayout1);
                RelativeLayout LPRODUCTS = (RelativeLayout) findViewById(R.id.venta_lyleft);
                LinearLayout LTICKET = (LinearLayout) findViewById(R.id.venta_lyopticket);
                // The mirror of SetScreenNormal: the ticket panel goes on the left with no right
                // padding.
                LTICKET.setPadding(DIP, DIP, 0, DIP);

                LMAIN.removeAllViews();
                LMAIN.addView(LTICKET);
                LMAIN.addView(LPRODUCTS);
                isScreenNormal = false;
            }
            CPRODUCTOS.SetScreenReverse();
        }
    }

    protected void UpdateScreenOrientation() {
        // The side of the ticket panel follows the current user's setting.
        if (cDBUsuarios.isReverseUsuario()) {
            SetScreenReverse();
        } else {
            SetScreenNormal();
        }
    }

    private Context context;
    protected Intent callingIntent;


    private String CAJA;
    private Integer CODIGO;

    private boolean LOADED = false;

    /**
     * This is set once the ticket has been saved on pause and cleared on resume.
     */
    protected boolean SAVED = false;

    /**
     * While any of these flags is set, the lifecycle methods skip the automatic save.
     */
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;

}
