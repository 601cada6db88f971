/*
 * Runs the sales screen of the point of sale. It lays out a product grid and a ticket view, side
 * by side on large screens or as two swipeable pages on small ones, and builds the keypads. It
 * turns taps, keypad entries, scanner reads and card reads into changes on the ticket held in
 * TICKET. A ticket is loaded or created asynchronously through cTicketVista, and LOADED stays
 * false until onTicketReaded delivers it, which blocks most input meanwhile. Charging goes either
 * to the pCobro screen (request 20) or to a fast charge through cCobroRapido, which a one-permit
 * semaphore and the ISPAYTRANSMIITING flag keep apart from the periodic test payment. Leaving the
 * screen parks, deletes or fiscalizes the ticket, returns CAJA, CODIGO and LASTACTION in the
 * result intent, and uses GUARDANDO_TICKET to ignore a second exit request.
 */
package com.zenvatix.siodroid;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCustomViewPager;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.components.cBotoneraVentaInferior;
import com.zenvatix.siodroid.components.cTicketVista;
import com.zenvatix.siodroid.components.cVentaProductos;
import com.zenvatix.siodroid.components.dProductoLinea;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.exporters.cExporterIPAY;
import java.util.TimerTask;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.helpers.cVentaSelectorZona;
import java.util.ArrayList;
import android.annotation.SuppressLint;
import android.view.ViewGroup;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import android.database.Cursor;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.database.cDBDivisas;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.helpers.cBusqueda;
import com.zenvatix.siodroid.helpers.cVentaSecureExit;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cVentaCambioNombreTicket;
import java.io.IOException;
import android.graphics.drawable.Drawable;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.helpers.cVentaGermanWork;
import android.app.Activity;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.helpers.cEndSaleBox;
/**
 * Sales activity. Devices are opened in onResume and released in onPause, where the ticket is also
 * saved unless a sub-screen is open. Sub-screens report back through onActivityResult, using the
 * request codes set where each one is started.
 */
public class pVenta extends cSiodroidActivity {
    /**
     * Dot indicator under the ticket pane that follows the two-page pager. It is created only on
     * screens smaller than 8 inches, so it stays null on large layouts.
     */
    CirclePageIndicator indicator;

    /**
     * Permit count for the available semaphore. With one permit, only one fast charge can be in
     * progress at a time.
     */
    private static final int MAX_AVAILABLE = 1;

    /**
     * The ticket being edited. It stays null until cTicketVista reports it through onTicketReaded.
     * It is set back to null whenever the screen closes, a sale finishes or another table is
     * recovered, so every use must tolerate null.
     */
    private sdTicket TICKET;

    public static final String TAG = "pVenta";

    static Integer ACTIVITY_CREATE = 0;
    /**
     * Lock for IOB, the busy overlay. Each show first checks that IOB is null, so at most one
     * overlay exists. Each hide destroys it and sets IOB to null under the same lock, because show
     * and hide can come from completion handlers on other threads.
     */
    private static final Object IOBOBJECT = new Object();

    /**
     * Taken from the ASK_USER extra. When true, onCreate opens the login screen (request 55)
     * first, and the ticket is created only after a successful login.
     */
    private boolean ASK_USER = false;

    /**
     * Busy overlay shown while a ticket is loading or being created. It is removed by the
     * completion handlers, and by onTicketReaded when the ticket arrives.
     */
    inoutBusy IOB = null;

    boolean ISKEYBOARDVISIBLE = false;

    /**
     * Timer that sends the periodic silent test payment. resetIPAYTimer replaces it each time, and
     * disableIPAYTimer cancels it and sets it to null.
     */
    Timer countdownIPAYTimer = null;
    /**
     * Used as both the first delay and the period of the test-payment timer, in milliseconds. With
     * 60000 the first test runs one minute after each reset and then once a minute.
     */
    long countdownIPAYDelay = 60000;

    /**
     * Set in OpenDevices from the model of the configured payment terminal. While it is false,
     * both resetIPAYTimer and disableIPAYTimer do nothing.
     */
    boolean isIPAYConfigured = false;

    /**
     * Result intent passed to setResult before finish. Callers read CAJA, CODIGO and LASTACTION
     * from it: D after an empty ticket is deleted, C after a charge that closes the screen, LOCK
     * after a forced close, or the action given to CerrarPantalla.
     */
    protected Intent callingIntent;

    /**
     * Monitor for ISPAYTRANSMIITING. The timer thread, the test-payment result callback and
     * runWhenPayIdle all synchronize on it.
     */
    Object SYNCSETSEMAPHORE = new Object();

    /**
     * True from the moment the timer starts a test payment until that test reports a result or
     * fails. While it is true, the charge screens are held back by runWhenPayIdle.
     */
    boolean ISPAYTRANSMIITING = false;


    /**
     * Stops the test-payment timer. cancel drops any runs still scheduled, purge removes them from
     * the timer queue, and the field is cleared so that resetIPAYTimer builds a new Timer. If
     * isIPAYConfigured is false, nothing is done even when a timer object still exists.
     */
    public void disableIPAYTimer() {
        if (isIPAYConfigured && countdownIPAYTimer != null) {
            countdownIPAYTimer.cancel();
            countdownIPAYTimer.purge();
            countdownIPAYTimer = null;
        }
    }

    /**
     * Runs the action once no test payment is in flight, stopping the IPAY timer first. While a
     * test runs, the check is retried every 100 ms on the main looper without holding the lock.
     */
    private void runWhenPayIdle(final Runnable action) {
        synchronized (SYNCSETSEMAPHORE) {
            if (ISPAYTRANSMIITING) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runWhenPayIdle(action);
                    }
                }, 100);
                return;
            }
            // The timer is stopped while the lock is still held. Once the screen has decided to
            // charge, the timer can schedule no further test runs.
            disableIPAYTimer();
        }
        // The action runs after the lock is released. The result callback of a test payment needs
        // the same monitor to clear the flag, so a slow screen start here never holds it up.
        action.run();
    }

    /**
     * Family last selected in the grid. It is only recorded, by onFamiliaSelect.
     */
    private String FAMILIA = "";

    /**
     * Ticket number from the CODIGO extra. -1 asks for a new ticket. A value above -1 names an
     * existing ticket, which is opened here and unlocked when the screen leaves without it. The
     * value is 0 when the extra is missing.
     */
    private Integer CODIGO;

    /**
     * Terminal code that new tickets belong to. ZONA and PUESTO name the zone and place of a table
     * ticket and are blank for counter tickets. CreateTicket resets all three for the next sale.
     */
    private String CAJA;
    private String ZONA;
    private String PUESTO;

    /**
     * Zone picked while RecoverOrCreateTicket resolves a place code given without a zone. It is
     * kept in a field because the asynchronous callbacks read it after the method has returned.
     */
    private String RecoverOrCreateTicket_ZONA;

    /**
     * Taken from the AUTOCREATE extra. With CODIGO -1, true creates the ticket at once behind the
     * busy overlay. False only calls PreCreateNewTicket and unlocks input immediately.
     */
    private Boolean AUTOCREATE = false;
    /**
     * Keypad page showing when the screen was last paused. The keypad is rebuilt on that page
     * rather than on its default one.
     */
    private String LAST_KEYBOARD_STATE = "";

    /**
     * Input gate. It is false while a ticket loads or is being created, and during that time
     * product taps, scanner reads, card reads, Enter and most action buttons are ignored.
     */
    private boolean LOADED = false;

    /**
     * True once the ticket has been saved in the current pause or close cycle, so onPause does not
     * save it a second time. onResume clears it; CerrarPantalla_Internal sets it before doing its
     * own save.
     */
    protected boolean SAVED = false;
    /**
     * True while pCobro (request 20) is open, and cleared when that request returns. onStop skips
     * its save during that time, but onPause does not check it.
     */
    public boolean IS_COBRANDO_NOW = false;
    /**
     * True while the article editor opened by CreateProducto is showing. Both onPause and onStop
     * skip saving then; request 103 clears it.
     */
    public boolean IS_CREANDO_NOW = false;

    /**
     * True while the client list opened by the Cliente action is showing. It suppresses the pause
     * and stop saves and is cleared when request 100 returns.
     */
    public boolean IS_CLIENTE_NOW = false;

    /**
     * Ticket view component. It loads, creates, shows and saves TICKET and reports back through
     * OnTicketListener.
     */
    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    /**
     * Ticket keypad (the VENTA panel). Its typed value is the keypad buffer that the KB_ helpers
     * read and clear.
     */
    private cBotoneraTicket cMV;
    /**
     * Lower bar with drawer, reprint, proforma, cash and report keys. It exists only on screens of
     * 8 inches or more.
     */
    private cBotoneraVentaInferior cMI;
    /**
     * Product detail strip above the grid on small screens. It receives the ticket once one is
     * loaded.
     */
    private dProductoLinea LPRODUCTO;

    /**
     * Peripheral handles filled by OpenDevices and released by CloseDevices: cash drawer, scanner,
     * customer display and card reader. Each one is null when that device is not configured.
     */
    gsDeviceDRA DeviceDRA;
    gsDeviceSCN DeviceSCN;
    gsDeviceVFD DeviceVFD;
    gsDeviceWAN DeviceWAN;

    /**
     * Layout used to hand device callbacks over to the main thread through post.
     */
    RelativeLayout MAINLAYOUT;

    private Context context;

    /**
     * Card-read handler. A code that matches a customer card assigns the customer to the open
     * ticket. Otherwise the code is tried as an employee card and, if one matches, that employee
     * is logged in.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String CADENA) {
            // Reads that arrive while a ticket is still loading are dropped, not queued.
            if (!LOADED) return;
            if (MAINLAYOUT != null) {
                // Reads arrive on a device thread, so the lookups and any dialogs run inside a
                // post to the main thread.
                MAINLAYOUT.post(new Runnable() {
                    @Override
                    public void run() {

                        //tarjeta de cliente no debe entrar dentro de analizar tarjeta
                        ContentValues CV1 = cTicket.GetClienteByTarjeta(CADENA);
                        // A matching customer is applied only when a ticket is open. The employee
                        // lookup runs only when no customer matches.
                        if (CV1 != null) {
                            if (TICKET != null) {
                                CTICKET.setCliente(CV1);
                            }
                        } else {
                            ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
                            if (CV != null) {
                                // TipoAcceso T marks a training account. A card whose training
                                // mode differs from the current session is refused with an alert,
                                // so the session never switches between training and live use.
                                boolean _TRAINING = CV.getAsString("TipoAcceso").equals("T");

                                if (cMain.TRAINING.booleanValue() != _TRAINING) {
                                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                                    TheMensaje.setExtendedInfo("");

                                    TheMensaje.Run();

                                } else {

                                    // Successful login. The session user, name and photo are
                                    // replaced with the card owner's, and the training flag is set
                                    // from the card.
                                    cMain.USUARIO = CV.getAsString("Codigo");
                                    cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");
                                    cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");

                                    if (CV.getAsString("TipoAcceso").equals("T")) {
                                        cMain.TRAINING = true;
                                    } else {
                                        cMain.TRAINING = false;
                                    }

                                    gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

                                    cCommon.ReplicateUser();

                                    // The card owner is stored as lastuser in the default
                                    // preferences, so the next start remembers this employee.
                                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                                    SharedPreferences.Editor EE = SP.edit();
                                    EE.putString("lastuser", CV.getAsString("Codigo"));
                                    EE.commit();

                                    // Cleared right after the user changes and before any further
                                    // permission check is made.
                                    cDBUsuarios.ClearPermissions();

                                    // The open ticket is recorded as created by the employee who
                                    // just logged in.
                                    if (TICKET != null) {
                                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                                    }

                                }

                            } else {

                                // The code is neither a customer nor an employee card. An alert is
                                // shown and nothing else changes.
                                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida));
                                TheMensaje.setExtendedInfo("");

                                TheMensaje.Run();

                            }


                        }
                    }
                });
            }


        }
    };

    /**
     * Handler for the proximity reader. It treats customer and employee cards like the serial
     * reader does. It also reacts to the reader's empty sequence according to the configured
     * sales-screen behaviour.
     */
    cCommon.IPRXReceiver DevicePRX_OnAsyncDataReceived = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(final String sequence) {
            if (!LOADED) return;
            if (MAINLAYOUT != null) {
                MAINLAYOUT.post(new Runnable() {
                    @Override
                    public void run() {

                        //tarjeta de cliente no debe entrar dentro de analizar tarjeta
                        ContentValues CV1 = cTicket.GetClienteByTarjeta(sequence);
                        if (CV1 != null) {
                            if (TICKET != null) {
                                CTICKET.setCliente(CV1);
                            }
                        } else {

                            // For the empty sequence, ADMIN sessions are left untouched.
                            // ParkReceipt parks the ticket and logs the user out; TenderReceipt
                            // starts a fast charge that closes the screen. Any other behaviour
                            // falls through to the employee lookup below.
                            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), sequence)) {
                                if (pBasics.isEquals(cMain.USUARIO, "ADMIN")) return;

                                switch (cCommon.GetPRXSalesScreenBehavior()) {
                                    case ParkReceipt:

                                        // Parking runs first, and the session user is cleared only
                                        // afterwards, while the park may still be in progress.
                                        Action_Park();

                                        cMain.USUARIO = "";
                                        cMain.USUARIO_NOMBRE = "";
                                        cMain.USUARIO_FOTO = null;
                                        return;

                                    case TenderReceipt:

                                        // This path stops the test-payment timer directly and does
                                        // not wait for a test in flight, unlike the FastCash key,
                                        // which goes through runWhenPayIdle.
                                        disableIPAYTimer();

                                        ShowFastCobro(true);

                                        return;
                                }
                            }

                            ContentValues CV = cTicket.GetUsuarioByTarjeta(sequence);
                            if (CV != null) {
                                boolean _TRAINING = CV.getAsString("TipoAcceso").equals("T");

                                // Same training-mode rule as the serial card reader, but here the
                                // alert is non-modal.
                                if (cMain.TRAINING.booleanValue() != _TRAINING) {
                                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                                    TheMensaje.setExtendedInfo("");

                                    TheMensaje.RunNoModal();
                                } else {

                                    cMain.USUARIO = CV.getAsString("Codigo");
                                    cMain.USUARIO_NOMBRE = CV.getAsString("Nombre");
                                    cMain.USUARIO_FOTO = CV.getAsByteArray("Imagen");

                                    if (CV.getAsString("TipoAcceso").equals("T")) {
                                        cMain.TRAINING = true;
                                    } else {
                                        cMain.TRAINING = false;
                                    }

                                    gsSioToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));

                                    cCommon.ReplicateUser();

                                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                                    SharedPreferences.Editor EE = SP.edit();
                                    EE.putString("lastuser", CV.getAsString("Codigo"));
                                    EE.commit();

                                    cDBUsuarios.ClearPermissions();

                                    if (TICKET != null) {
                                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                                    }

                                }

                            } else {

                                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                TheMensaje.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
                                TheMensaje.setExtendedInfo("");

                                // An unknown card in this reader acts like a logout. When the
                                // alert is dismissed, the ticket is parked and the session user is
                                // cleared.
                                TheMensaje.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, Boolean resultado) {
                                        Action_Park();

                                        cMain.USUARIO = "";
                                        cMain.USUARIO_NOMBRE = "";
                                        cMain.USUARIO_FOTO = null;
                                    }
                                });

                                TheMensaje.RunNoModal();

                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Exit guard. The first back press, Continuar or Park sets it, and the path that finishes or
     * refuses the exit clears it. While it is set, further exit requests are ignored.
     */
    private boolean GUARDANDO_TICKET = false;

    /**
     * Reads the launch extras, builds the screen, applies the demo daily limit, and then opens or
     * creates the ticket or asks for a user first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "pVenta: onCreate()");

        super.onCreate(savedInstanceState);
        context = this;

        SetTitle(R.string.tituloventa);

        // Extras from the calling screen: terminal, zone, place, ticket number (-1 for a new one),
        // AUTOCREATE and ASK_USER.
        CAJA = this.getIntent().getStringExtra("CAJA");
        ZONA = this.getIntent().getStringExtra("ZONA");
        PUESTO = this.getIntent().getStringExtra("PUESTO");
        CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
        AUTOCREATE = this.getIntent().getBooleanExtra("AUTOCREATE", false);

        ASK_USER = this.getIntent().getBooleanExtra("ASK_USER", false);

        LAST_KEYBOARD_STATE = "";

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);

        // If the layout cannot be built, for example because of an unsupported resolution, the
        // screen closes at once with LASTACTION LOCK.
        if (!SetScreenView()) {
            ForceCerrarPantalla();
        } else {
            UpdateScreenOrientation();
            // Input stays locked until a ticket exists. The branches below, or onTicketReaded, set
            // LOADED back to true.
            LOADED = false;

            //LICENCIA TEMPORAL: MAXIMO 20 TICKETS AL DIA
            if (cMain.isDemo) {
                // The daily count applies only to non-local connections. The key is today's date
                // formatted yyyyMMdd in the licensedef preferences, and every opening of this
                // screen adds one to it.
                if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                    StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(new Date()));

                    String CAD = nowYYYYMMDD.toString();

                    SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);

                    int VECES = 0;
                    // The first opening of the day stores 1; later openings read the value and add
                    // one. The twenty-first opening on the same day stores 21 and is refused.
                    if (!SP.contains(CAD)) {
                        SharedPreferences.Editor EDT = SP.edit();
                        EDT.putInt(CAD, 1);

                        EDT.commit();

                        VECES = 1;

                    } else {
                        VECES = SP.getInt(CAD, 0);
                        VECES++;

                        SharedPreferences.Editor EDT = SP.edit();
                        EDT.putInt(CAD, VECES);

                        EDT.commit();
                    }

                    // Above 20, a message is shown and the screen closes when it is dismissed. The
                    // action bar is still set up before returning, and no ticket is loaded.
                    if (VECES > 20) {

                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                pVenta.this.ForceCerrarPantalla();
                            }
                        });

                        pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

                        SetActionBar();

                        return;

                    }
                }
            }

            if (!ASK_USER) {
                // CODIGO -1 means a new ticket.
                if (CODIGO == -1) {
                    // With AUTOCREATE, the busy overlay stays until onTicketReaded delivers the
                    // created ticket and sets LOADED.
                    if (AUTOCREATE) {
                        synchronized (IOBOBJECT) {
                            if (IOB == null) {
                                IOB = inoutBusy.show(pVenta.this, true);
                            }
                        }
                        CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                    } else {
                        // Without AUTOCREATE, the ticket is only pre-created and input is unlocked
                        // right away. Stocks are recalculated when STOCKENVENTA is S.
                        CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);

                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) cPersistFamilias.RecalculateStocks();

                        LOADED = true;
                    }
                    // On small screens the pager moves to page 1, the product grid, so selling can
                    // start immediately.
                    if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
                } else {
                    // An existing ticket. TICKET is normally still null here, so the ticket is
                    // read by terminal and number; the other branch shows an object that is
                    // already held.
                    if (TICKET == null) {
                        Log.d(TAG, "Ticket = null");
                        synchronized (IOBOBJECT) {
                            if (IOB == null) {
                                IOB = inoutBusy.show(pVenta.this, true);
                            }
                        }
                        CTICKET.ShowTicket(CAJA, CODIGO);
                    } else {
                        Log.d(TAG, "Ticket != null");
                        synchronized (IOBOBJECT) {
                            if (IOB == null) {
                                IOB = inoutBusy.show(pVenta.this, true);
                            }
                        }

                        CTICKET.ShowTicket(TICKET);
                    }
                }
            } else {
                // Login comes first. Request 55 creates the ticket on success and closes the
                // screen otherwise.
                Intent login = new Intent(this, pLoginNew.class);

                login.putExtra("INSIDEPLANO", true);

                startActivityForResult(login, 55);
            }

            SetActionBar();

            // Registers a one-shot check of the demo licence; the callback removes itself. A
            // failed check offers to enter the licence (request 32); declining kills the process.
            cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
                @Override
                public void ExpiredDemoChecked(boolean resultado) {
                    cCommon.removeOnCheckExpiredDemoCallback();
                    if (!resultado) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),
                                pVenta.this.context, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                        if (resultado == pQuestion.DialogResult.OK) {
                                            Intent pML = new Intent(context, pMantenimientosLauncher.class);
                                            Bundle b = new Bundle();
                                            pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
                                            startActivityForResult(pML, 32);
                                        } else {
                                            // Declining ends the whole process, not just this
                                            // screen.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    LinearLayout mCabecera;
    /**
     * Small-screen container for the keypad, placed below the pager.
     */
    LinearLayout keyboardView;
    /**
     * Pager adapter over the two fixed pages in LL: page 0 holds the ticket view and page 1 the
     * product grid. Pages are never rebuilt. instantiateItem adds the stored layout and returns
     * that same object, and isViewFromObject matches it by identity.
     */
    private class sliderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always 2, the length of LL.
            return LL.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            LinearLayout theObject = LL[position];
            ((ViewPager) collection).addView(theObject, 0);
            return theObject;
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Only detaches the page view. The layout stays in LL and is added again when the page
         * comes back into range.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * No pager state is saved, so a recreated pager starts again from its default page.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Small-screen container holding the pager above the keypad.
     */
    LinearLayout rootView;
    sliderPagerAdapter vPageAdapter;
    cCustomViewPager vPager;
    /**
     * The two pager pages, filled in SetScreenView. Index 0 is the ticket and index 1 the
     * products.
     */
    LinearLayout[] LL = new LinearLayout[2];
    /**
     * True while products sit left of the ticket. SetScreenNormal and SetScreenReverse check it so
     * that the panes are swapped only when the order actually changes.
     */
    boolean isScreenNormal = true;

    /**
     * Anchored main action bar, also reused for the long-press article popup. BBAR is the floating
     * Acciones popup, and DoPopupAction hides whichever one the clicked item came from.
     */
    gsActionBar ABAR = null;
    gsActionBar BBAR;

    /**
     * Fair one-permit semaphore around fast charges. ShowFastCobroContinue2 takes the permit with
     * tryAcquire, without blocking, and the result paths release it. A second fast charge started
     * while one is open is simply skipped.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);

    /**
     * Lets another component take over showing the long-press popup. When set, ShowLongClickPopup
     * gives it the filled bar instead of showing the bar itself.
     */
    public interface CreatePopupViewListener {
        public void OnShow(gsActionBar bar);
    }

    /**
     * Payment-terminal exporter for the fast card charge in progress. It is null when no terminal
     * is configured and is cleared when cCobroRapido reports the result.
     */
    cExporterPaymentSkeleton mEXPY = null;

    /**
     * Cached result of getFastCobroKind. NotAnalyzed means it has not yet been computed for this
     * activity.
     */
    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;

    /**
     * Shared listener attached to every action built by CreateAction. Clicks go to DoPopupAction;
     * changes to the enabled state are ignored.
     */
    gsAction.OnActionListener OALIST = new gsAction.OnActionListener() {
        @Override
        public void onDoAction(gsAction action, String datasourceid, String codigo) {
            DoPopupAction(action);
        }

        @Override
        public void onChangeEnabled(gsAction action) {

        }
    };

    CreatePopupViewListener onCreatePopupViewListener = null;


    // Periodically sends a silent test payment to the configured payment terminal.
    public void resetIPAYTimer() {
        // Without a payment terminal whose model allows test payments, nothing is scheduled.
        if (isIPAYConfigured) {
            // Any earlier timer is cancelled first, so only one test schedule runs at a time.
            if (countdownIPAYTimer != null) {
                countdownIPAYTimer.cancel();
                countdownIPAYTimer.purge();
                countdownIPAYTimer = null;
            }
            countdownIPAYTimer = new Timer();
            // The task runs on the Timer's own background thread, not on the main thread. It is
            // scheduled for the first time after countdownIPAYDelay and then repeats with the same
            // period.
            countdownIPAYTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The device and the exporter are loaded again on every run, so a change
                        // of terminal configuration takes effect at the next run.
                        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                        if (DeviceTEF != null) {
                            cExporterPaymentSkeleton EPS = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
                            if (EPS != null) {
                                EPS.startPaymentProcedure(context);
                                // The test is silenced and uses a fixed invoice number. Its result
                                // callback does nothing except clear the transmitting flag.
                                EPS.setInvoiceNumber("0001");
                                EPS.setSilenced(true);
                                EPS.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                    @Override
                                    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
                                        synchronized (SYNCSETSEMAPHORE) {
                                            ISPAYTRANSMIITING = false;
                                        }
                                    }
                                });
                                EPS.mCallerActivity = pVenta.this;
                                synchronized (SYNCSETSEMAPHORE) {
                                    // wait(100) releases the monitor while it waits. The result
                                    // callback of an earlier test can therefore get in and clear
                                    // the flag, and the loop checks again every 100 ms.
                                    while (ISPAYTRANSMIITING) {
                                        SYNCSETSEMAPHORE.wait(100);
                                    }

                                    // The flag is set and the test started while the lock is held,
                                    // so runWhenPayIdle can never see a false flag while a test is
                                    // starting.
                                    ISPAYTRANSMIITING = true;
                                    // Test payment for an amount of 1.0.
                                    EPS.doTest(context, 1.0, -1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, an interrupted wait included, clears the flag so that
                        // charges are not held back.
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
        // Devices are reopened on every resume because onPause closed them.
        super.onResume();
        OpenDevices();

        // Restarts the test-payment schedule and replaces any timer that is still scheduled.
        resetIPAYTimer();

        // Clearing SAVED lets the next pause save the ticket again.
        SAVED = false;
    }

    @Override
    public void onPause() {
        // Remembers the keypad page so that the rebuilt keypad opens on it.
        if (this.cMV != null)
            this.LAST_KEYBOARD_STATE = this.cMV.getRegionActual();
        // Releases the serial devices and the proximity-reader callback while the screen is not in
        // front.
        this.CloseDevices();

        Log.d("pVenta", "pVenta: onPause() isFinishing is " + isFinishing());

        if (CTICKET != null && TICKET != null) {
            // The ticket is saved and kept locked unless it was already saved in this cycle or a
            // sub-screen (article editor, login or client list) is open. Setting SAVED stops
            // onStop from saving it again. An open charge screen does not stop this save.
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
            // Same rule as onPause, except that nothing is saved while pCobro is open. SAVED is
            // not set here.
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

        // Stops the test-payment timer so that it does not outlive the screen.
        disableIPAYTimer();

        ISKEYBOARDVISIBLE = false;

        super.onDestroy();
    }

    /**
     * Back key: starts the exit only once, guarded by GUARDANDO_TICKET, and only after a ticket is
     * loaded. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        cCommon.ClearSIOTOAST();
        // The character is only logged here. Typed characters reach the keypad through
        // dispatchKeyEvent.
        char unicodeKey = (char) event.getUnicodeChar();
        Log.d("pVenta", "Carácter SCANNER leido: " + Integer.valueOf(unicodeKey));

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!GUARDANDO_TICKET) {
                GUARDANDO_TICKET = true;

                if (LOADED) {
                    // In vending mode, leaving the screen requires the exit password.
                    if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
                        pVenta.this.DoActionExitWithPWD();

                    } else {

                        if (TICKET != null) {
                            // An empty ticket is deleted rather than parked. The screen then
                            // finishes with LASTACTION D, an empty CAJA and CODIGO 0. The delete
                            // result is not checked before finishing.
                            if (TICKET.GetLineasTicket().size() == 0) {//Si no tenemos ticket..
                                if (TICKET != null) {

                                    // The delete runs asynchronously. Its completion is posted to
                                    // the main thread before any view or activity state is
                                    // touched.
                                    cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();

                                    DATA.TRAINING = cMain.TRAINING;
                                    DATA.CAJA = TICKET.GetCabecera().getCaja();
                                    DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                                    DATA.USUARIO = cMain.USUARIO;
                                    // ONLYOWNER passes the CLNT BLOQUEO setting to the delete
                                    // request together with the current user.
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

    /**
     * Intercepts every key before the views see it. Only MENU reaches the superclass, and all
     * other keys are consumed because the method returns true. Hardware keyboards and
     * keyboard-wedge scanners therefore type straight into the ticket keypad.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ret = super.dispatchKeyEvent(event);
        } else {
            // Apart from MENU, keys act only when released, so each press is handled once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // GUARDANDO_TICKET blocks repeated back presses while an exit is under way. It
                    // is cleared on the empty-ticket path once the activity finishes, and when the
                    // vending password is not accepted.
                    if (!GUARDANDO_TICKET) {
                        // Same back-key exit as onKeyDown. An empty ticket is deleted and finished
                        // with D; a ticket with lines, or none, is parked through
                        // CerrarPantalla(P).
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
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Log.d("pVenta", "Carácter SCANNER dispatchKeyEvent: KEYCODE_ENTER");
                    // Enter acts as the keypad's Enter key, which looks up what was typed. A wedge
                    // scanner sending 8412345678905 and then Enter appends each digit on key
                    // release and then adds the matching article.
                    cMV.SimulateKeyPress("Enter");
                } else {
                    char unicodeChar = (char) event.getUnicodeChar();
                    // Printable characters (not shift/ctrl) are appended to the ticket keypad value
                    if ((unicodeChar > ((char) 13)) && (unicodeChar != '\n') && (unicodeChar != '\r')) {
                        if ((event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT) && (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT)
                                && (event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT) && (event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT)) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                // Ctrl combinations are not typed into the buffer.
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
     * Loads every configured device and starts listening to it; a device that is not configured
     * comes back null and is skipped. Each call must be matched by CloseDevices, which onPause
     * provides.
     */
    public void OpenDevices() {
        this.DeviceVFD = dDevices.LoadDeviceVFD();
        this.DeviceDRA = dDevices.LoadDeviceDRA();
        this.DeviceSCN = dDevices.LoadDeviceSCN();
        this.DeviceWAN = dDevices.LoadDeviceWAN();

        // The customer display is only loaded here. VFD_Clear uses it, and the fast charge
        // receives it.
        if (this.DeviceVFD != null) {
        }

        if (this.DeviceDRA != null) {
            DeviceDRA.OpenPort();
        }

        // Scanner reads are handled by ExternalBarcodeReaded, which itself moves to the main
        // thread.
        if (this.DeviceSCN != null) {
            this.DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String CADENA) {
                    ExternalBarcodeReaded(CADENA);
                }
            });
            this.DeviceSCN.InitAsync();
        }

        // The card reader opened here resolves customer cards only. The customer is applied on the
        // main thread, and reads are ignored while the ticket loads.
        if (this.DeviceWAN != null) {
            this.DeviceWAN.OpenPort();
            this.DeviceWAN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(final String CADENA) {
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


        // Test payments are enabled only when the terminal's model can be instantiated as an IPAY
        // exporter. This flag gates resetIPAYTimer and disableIPAYTimer.
        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
        if (DeviceTEF != null)
            isIPAYConfigured = cExporterIPAY.isInstanciable(DeviceTEF.getDeviceModel().getDeviceCode());
        else
            isIPAYConfigured = false;


        {
            // The proximity reader is shared. This screen adds its callback here and removes the
            // same instance in CloseDevices.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.AddPRXDeviceCallback(this.DevicePRX_OnAsyncDataReceived);
        }

    }


    /**
     * Releases what OpenDevices acquired. The scanner's asynchronous read is stopped but its
     * handle is kept; the other devices are closed, disposed and set to null.
     */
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

        if (this.DeviceSCN != null) {
            this.DeviceSCN.CloseAsync();
        }

        if (this.DeviceWAN != null) {
            this.DeviceWAN.CloseAsync();
            // The listener is detached before the port closes, so a late read cannot reach this
            // screen.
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

    public void VFD_Clear() {
        if (this.DeviceVFD != null) {
            this.DeviceVFD.Command_SendClear();
        }
    }

    /**
     * Opens the drawer only when one is configured. Callers such as Accion_AbrirCajon check the
     * permission first.
     */
    public void DRA_OpenDrawer() {
        if (this.DeviceDRA != null) {
            this.DeviceDRA.Command_OpenDrawer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Puts products on the left and the ticket on the right, on full-size layouts only. Both panes
     * are removed and added again in that order, and the ticket's 10 dp side padding moves to its
     * outer edge (the right). The product grid is told on every call, even when the order was
     * already right.
     */
    private void SetScreenNormal() {
        if (pBasics.IsFullSize()) {
            int DIP = pBasics.DPtoPixels(10);
            if (!isScreenNormal) {
                LinearLayout LMAIN = (LinearLayout) findViewById(R.id.LinearLayout1);
                RelativeLayout LPRODUCTS = (RelativeLayout) findViewById(R.id.venta_lyleft);
                LinearLayout LTICKET = (LinearLayout) findViewById(R.id.venta_lyopticket);

                LMAIN.removeAllViews();
                LTICKET.setPadding(0, DIP, DIP, DIP);

                LMAIN.addView(LPRODUCTS);
                LMAIN.addView(LTICKET);

                isScreenNormal = true;
            }
            CPRODUCTOS.SetScreenNormal();
        }
    }

    /**
     * Mirror of SetScreenNormal: the ticket goes left with its padding on the left, and the
     * products go right.
     */
    private void SetScreenReverse() {
        if (pBasics.IsFullSize()) {
            int DIP = pBasics.DPtoPixels(10);
            if (isScreenNormal) {
                LinearLayout LMAIN = (LinearLayout) findViewById(R.id.LinearLayout1);
                RelativeLayout LPRODUCTS = (RelativeLayout) findViewById(R.id.venta_lyleft);
                LinearLayout LTICKET = (LinearLayout) findViewById(R.id.venta_lyopticket);
                LTICKET.setPadding(DIP, DIP, 0, DIP);

                LMAIN.removeAllViews();
                LMAIN.addView(LTICKET);
                LMAIN.addView(LPRODUCTS);
                isScreenNormal = false;
            }
            CPRODUCTOS.SetScreenReverse();
        }
    }

    /**
     * The side follows the logged-in user's preference. It is called again after each login, so
     * switching users can swap the panes.
     */
    protected void UpdateScreenOrientation() {
        if (cDBUsuarios.isReverseUsuario()) {
            SetScreenReverse();
        } else {
            SetScreenNormal();
        }
    }

    /**
     * Inflates the layout that matches the screen size, creates the product grid, ticket view and
     * keypads, and wires their listeners. It returns false, after a modal message, when the layout
     * lacks the expected panes or the grid cannot be built.
     */
    private boolean SetScreenView() {

        // CREATE LAYOUT
        if (!pBasics.IsFullSize()) {
            // Small devices get ventasimple with a pager; full-size devices get venta with both
            // panes visible.
            setContentView(R.layout.ventasimple);
        } else {
            setContentView(R.layout.venta);
        }

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        if (!pBasics.IsFullSize()) {
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
        } else {
            MAINLAYOUT = (RelativeLayout) findViewById(R.layout.venta);
        }

        mCabecera = (LinearLayout) findViewById(R.id.venta_cabecera);
        MountCabecera(context, mCabecera);

        //
        // Views
        //
        if (pBasics.isPlus8Inch()) {

            // KEYBOARDKEYSIZE S selects large keys. The panes are then weighted 6 to 4 in favour
            // of the products to make room for them.
            boolean isMaxi = pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S");

            // Both panes must exist in the inflated layout; if either is missing, the resolution
            // is reported as unsupported.
            if (findViewById(R.id.venta_lyarticulos) == null || findViewById(R.id.venta_lyopticket) == null) {
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                return false;
            }


            if (isMaxi) {
                try {
                    LinearLayout.LayoutParams layoutParam;
                    layoutParam = (LinearLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.venta_lyleft)).getLayoutParams();
                    layoutParam.weight = 6;

                    layoutParam = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyopticket)).getLayoutParams();
                    layoutParam.weight = 4;
                } catch (Exception e) {
                    pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                    return false;
                }
            }

            //
            // Controls
            //
            // PRODUCTOS
            CPRODUCTOS = new cVentaProductos(context);
            CPRODUCTOS.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyarticulos), this);
            CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {

                @Override
                public void onFamiliaSelect(String familia) {
                    cCommon.ClearSIOTOAST();

                    FAMILIA = familia;
                }

                @Override
                public void onArticuloSelect(String articulo, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    // Article taps are ignored until a ticket is loaded.
                    if (LOADED) AddProducto(articulo, ARTICULO);
                }

                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    // Vending mode gets no long-press popup.
                    if (LOADED)
                        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
                            ShowLongClickPopup(elemento, ARTICULO);
                }

                @Override
                public void onCreateArticulo(String familia) {
                    CreateProducto(familia);
                }
            });
            Handler handler = new Handler(Looper.getMainLooper());
            // The initial family is selected after a 300 ms delay on the main looper, not during
            // onCreate itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CPRODUCTOS.ExecuteFamiliaSeleccion("*****");

                }
            }, 300);

            // TICKET
            CTICKET = new cTicketVista(context);
            CTICKET.ReadOnly = false;
            CTICKET.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyticket));
            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                @Override
                public void onJornadaClosed() {
                    ForceCerrarPantalla();
                }

                // Ticket load finished. The busy overlay is removed; a null ticket closes the
                // screen, otherwise it becomes current, input is unlocked, and stocks are
                // recalculated when STOCKENVENTA is S.
                @Override
                public void onTicketReaded(sdTicket elemento) {
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    if (elemento == null) {
                        ForceCerrarPantalla();
                    } else {
                        TICKET = elemento;
                        LOADED = true;

                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                            cPersistFamilias.RecalculateStocks();
                    }
                }

                @Override
                public void onTicketChanged(sdTicket elemento) {
                }

                @Override
                public void onTicketSaved() {

                }

                // Applies the keypad buffer to the tapped line. With an empty buffer it returns
                // false and the ticket view handles the tap itself. Otherwise the buffer is used
                // and, on most paths, cleared, and true is returned.
                @Override
                public boolean onLineClicked(sdTicketLinea elemento) {
                    cCommon.ClearSIOTOAST();

                    if (KB_IsEmpty()) return false;

                    // A percent entry such as 15% sets a 15 percent line discount. It needs
                    // UP_DESCUENTOS and a value from 0 to 100. Lines marked as an invitation (S)
                    // keep their discount.
                    if (KB_IsPercent()) {
                        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }

                        if (KB_GetPercent() < 0 || KB_GetPercent() > 100) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                            KB_Clear();
                            return true;
                        }


                        if (!pBasics.isEquals(elemento.getInvitacion(), "S")) {
                            elemento.Freeze();
                            elemento.setPorcentajeDescuento(KB_GetPercent());
                            elemento.UnFreeze();
                        }
                    } else {
                        if (KB_IsUnits()) {
                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                // Zero units removes the line by setting its state to D.
                                if (KB_GetUnits() == 0) {
                                    elemento.Freeze();
                                    elemento.setEstado("D");
                                    elemento.UnFreeze();
                                } else {

                                    // Unless PLUS_MINUS allows mixing, a line may not change the
                                    // sign of the ticket: on a positive ticket, units times price
                                    // may not be negative, and on a negative ticket it may not be
                                    // positive. A refusal returns true and leaves the buffer as
                                    // typed.
                                    if (!gsRegionData.GetConfigBoolean("PLUS_MINUS")) {

                                        if (TICKET.GetCabecera().getImporte() > 0
                                                && (KB_GetUnits() * elemento.getImporteArticulo()) < 0) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.context);
                                            return true;
                                        } else if (TICKET.GetCabecera().getImporte() < 0
                                                && (KB_GetUnits() * elemento.getImporteArticulo()) > 0) {
                                            cCore.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.context);
                                            return true;
                                        }

                                    }

                                    if (KB_GetUnits() < elemento.getUnidades()) {
                                        //Creamos un nuevo con valores anteriores a partir del elemento actual y editamos el actual
                                        sdTicketLinea tNew = new sdTicketLinea();
                                        // Lowering the units splits the line. A copy keeps the
                                        // removed units in state D and is numbered after the last
                                        // line, and the original keeps the new count. A 5-unit
                                        // line with keypad 3* gives a discarded line of 2 and
                                        // leaves the original at 3.
                                        tNew.Freeze();
                                        cTicket.getzTicket().DuplicateLinea(elemento, tNew);
                                        tNew.setEstado("D");
                                        tNew.setUnidades(elemento.getUnidades() - KB_GetUnits());
                                        tNew.Freeze();
                                        // Añadimos manualmente
                                        TICKET.AddTicketLineaNoNotifyCreation(tNew);
                                        tNew.setLinea(TICKET.GetLineasTicket().size());
                                        tNew.setEstado("D");
                                        tNew.UnFreezeNoMessage();
                                    }
                                    // Raising the units, or lowering them after the split, only
                                    // changes the tapped line.
                                    elemento.Freeze();
                                    elemento.setUnidades(KB_GetUnits());
                                    elemento.UnFreeze();
                                }
                            }
                        }
                        // A price, either a plain number or the text after *, is applied only when
                        // CanChangePrice allows it for this article.
                        if (KB_IsPrice()) {
                            if (CTICKET.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistArticulos.generateArticulo(elemento.getCodigoArticulo()))) {
                                elemento.Freeze();

                                // For tariffs that include VAT, the typed price is stored as it
                                // is. Otherwise the tax-inclusive amount is computed from the
                                // typed price, tariff, tax type, units and the article's
                                // UnidadValor.
                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    elemento.setImporteArticulo(KB_GetPrice());
                                else {
                                    ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());
                                    elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(),
                                            TICKET.GetCabecera().getTarifa(), KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),
                                            elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
                                }

                                elemento.UnFreeze();
                            }
                        }
                    }
                    KB_Clear();
                    return true;
                }

                @Override
                public boolean onCabeceraClicked() {
                    // Tapping the ticket header switches the keypad to its header page.
                    if (cMV != null) cMV.setPage("header");
                    return true;
                }
            });

            // Sizes the ticket pane once it has a height. While the height is 0 the listener stays
            // registered and tries again at the next pre-draw. After that it removes itself, and
            // 20 dp are taken off the ticket's two thirds. For a 900 px pane at density 2, the
            // ticket gets 600 - 40 = 560 px and the actions 300 px.
            final ViewTreeObserver vto = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int HEIGHT = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getHeight();
                    if (HEIGHT != 0) {
                        // An observer that is no longer alive cannot remove listeners, so the
                        // pane's current observer is used instead.
                        if (vto.isAlive())
                            vto.removeOnPreDrawListener(this);
                        else if (findViewById(R.id.venta_lyopticket) != null) {
                            ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyopticket)).getViewTreeObserver();
                            VT.removeOnPreDrawListener(this);
                        }
                        // Reparto de la altura: 2/3 para el ticket y 1/3 para las acciones
                        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyticket)).getLayoutParams();
                        LP.height = (int) (HEIGHT / 3f * 2f) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                        ((LinearLayout) findViewById(R.id.venta_lyticket)).setLayoutParams(LP);
                        LinearLayout.LayoutParams LP1 = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.venta_lyactions)).getLayoutParams();
                        LP1.height = (int) (HEIGHT / 3f);
                        ((LinearLayout) findViewById(R.id.venta_lyactions)).setLayoutParams(LP1);
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });

        } else {


            //
            // Controls
            //
            // TICKET
            indicator = new CirclePageIndicator(context);
            // Small screens show a dot indicator above a pager whose pages are the ticket and the
            // products, with the keypad below the pager.
            indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            indicator.setPadding(0, 0, 0, 8);
            indicator.setBackgroundColor(Color.TRANSPARENT);
            indicator.setFillColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "indicatorfillcolor", ""));

            //create view pager
    		vPageAdapter = new sliderPagerAdapter();
            vPager = new cCustomViewPager(context);

            RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            vPager.setLayoutParams(LP);

            vPager.setAdapter(vPageAdapter);
            indicator.setViewPager(vPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageSelected(int position) {
                }
            });

            ((LinearLayout) findViewById(R.id.venta_lyticket)).addView(indicator);

            rootView = new LinearLayout(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            rootView.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(R.id.venta_lyticket)).addView(rootView);
            rootView.addView(vPager);

            keyboardView = new LinearLayout(context);
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            keyboardView.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(keyboardView);


            // Page 0: the ticket view.
            LL[0] = new LinearLayout(context);
            LL[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            LL[0].setOrientation(LinearLayout.VERTICAL);
            LL[0].setPadding(10, 0, 10, 0);
            CTICKET = new cTicketVista(context);
            CTICKET.ReadOnly = false;
            CTICKET.CreateVisualComponent(LL[0]);
            CTICKET.setOnTicketListener(new cTicketVista.OnTicketListener() {

                @Override
                public void onJornadaClosed() {
                    ForceCerrarPantalla();
                }

                @Override
                public void onTicketReaded(sdTicket elemento) {
                    synchronized (IOBOBJECT) {
                        inoutBusy.destroy(IOB);
                        IOB = null;
                    }

                    if (elemento == null) {
                        ForceCerrarPantalla();
                    } else {
                        TICKET = elemento;
                        LOADED = true;
                        // The detail strip receives the loaded ticket as well.
                        if (LPRODUCTO != null) LPRODUCTO.setTicket(TICKET);

                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA")))
                            cPersistFamilias.RecalculateStocks();
                    }
                }

                @Override
                public void onTicketChanged(sdTicket elemento) {
                }

                @Override
                public void onTicketSaved() {

                }

                // Small-screen version of the line-tap rule. Percent and price are handled the
                // same way, but units are set directly, without the zero, sign and split handling
                // of the large-screen version.
                @Override
                public boolean onLineClicked(sdTicketLinea elemento) {
                    cCommon.ClearSIOTOAST();

                    if (KB_IsEmpty()) return false;

                    if (KB_IsPercent()) {
                        if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_DESCUENTOS)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            KB_Clear();
                            return true;
                        }

                        if (KB_GetPercent() < 0 || KB_GetPercent() > 100) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                            KB_Clear();
                            return true;
                        }


                        if (!pBasics.isEquals(elemento.getInvitacion(), "S")) {
                            elemento.Freeze();
                            elemento.setPorcentajeDescuento(KB_GetPercent());
                            elemento.UnFreeze();
                        }
                    } else {
                        if (KB_IsUnits()) {
                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                elemento.Freeze();
                                elemento.setUnidades(KB_GetUnits());
                                elemento.UnFreeze();
                            }
                        }
                        if (KB_IsPrice()) {
                            if (CTICKET.CanChangePrice(elemento.getCodigoArticulo(), true, cPersistArticulos.generateArticulo(elemento.getCodigoArticulo()))) {
                                elemento.Freeze();

                                if (cCacheTarifa.GetTarifaIVAINCLUIDO(TICKET.GetCabecera().getTarifa()))
                                    elemento.setImporteArticulo(KB_GetPrice());
                                else {
                                    ContentValues RArt = cTicket.GetArticuloByCodigo(elemento.getCodigoArticulo());
                                    elemento.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(elemento.getCodigoArticulo(),
                                            TICKET.GetCabecera().getTarifa(), KB_GetPrice(), TICKET.GetCabecera().getTipoImpuesto(),
                                            elemento.getUnidades(), RArt.getAsFloat("UnidadValor")));
                                }

                                elemento.UnFreeze();
                            }
                        }
                    }
                    KB_Clear();
                    return true;
                }

                @Override
                public boolean onCabeceraClicked() {
                    if (cMV != null) cMV.setPage("header");
                    return true;
                }
            });

            final ViewTreeObserver vto = LL[0].getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (vto.isAlive())
                        vto.removeOnPreDrawListener(this);
                    else if (LL[0]!=null) {
                        ViewTreeObserver VT = LL[0].getViewTreeObserver();
                        VT.removeOnPreDrawListener(this);
                    }
                    LL[0].getHeight();

                    return true;
                }
            });

            // Page 1: the product detail strip above the grid.
            LL[1] = new LinearLayout(context);
            LL[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            LL[1].setOrientation(LinearLayout.VERTICAL);
            LL[1].setPadding(10, 0, 10, 0);

            // PANTALLA DE PRODUCTOS
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout RL = (RelativeLayout) infalInflater.inflate(R.layout.productos, LL[1], false);
            LL[1].addView(RL);

            LPRODUCTO = new dProductoLinea(context, (RelativeLayout) RL.findViewById(R.id.productos_linea));
            LPRODUCTO.Initialize();
            CPRODUCTOS = new cVentaProductos(context);
            CPRODUCTOS.SetTicket(TICKET);
            // A grid that cannot be built on this display aborts the screen, just like a missing
            // pane.
            try {
                CPRODUCTOS.CreateVisualComponent((LinearLayout) RL.findViewById(R.id.productos_grid), this);
            } catch (Exception e) {
                pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.incorrectresolution));
                return false;
            }
            CPRODUCTOS.setOnProductoListener(new cVentaProductos.OnProductoListener() {
                @Override
                public void onFamiliaSelect(String familia) {
                    cCommon.ClearSIOTOAST();

                    FAMILIA = familia;
                }

                @Override
                public void onArticuloSelect(String articulo, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    if (LOADED) AddProducto(articulo, ARTICULO);
                }

                @Override
                public void onArticuloLongSelect(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {
                    cCommon.ClearSIOTOAST();

                    if (LOADED)
                        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
                            ShowLongClickPopup(elemento, ARTICULO);
                }

                @Override
                public void onCreateArticulo(String familia) {
                    CreateProducto(familia);
                }
            });

            CTICKET.PRODUCTOLINEA = LPRODUCTO;

            // On small screens the initial family is selected at once, without the delay used on
            // large layouts.
            CPRODUCTOS.ExecuteFamiliaSeleccion("*****");
        }

        CTICKET.setOnLineaDescartadaListener(new cTicketVista.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLinea elemento) {
            }
        });

        // The keypads and action bar are built only after both components exist, because their
        // handlers use CTICKET and CPRODUCTOS.
        CreateVisualComponents();
        SetVentaActions();

        return true;
    }
		
	/**
	 * Opens the article editor on the Articulos page, preset to the given family and with
	 * AUTOCREATE. IS_CREANDO_NOW keeps onPause and onStop from saving while the editor is open,
	 * and request 103 refreshes the grid.
	 */
	private void CreateProducto(String familia) {
		this.IS_CREANDO_NOW = true;
        Intent intent = new Intent(pVenta.this, pMantenimientosSelector.class);
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        intent.putExtra("DATAEXTRA", familia);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOCREATE", true);
        pVenta.this.startActivityForResult(intent, 103);
	}

	/**
	 * Switches the screen to the ticket of a table. The argument is either PUESTO*ZONA or a bare
	 * place code, and the current ticket is detached first. An occupied place shows its ticket;
	 * for a free place the user is asked whether to open a new ticket there.
	 */
	protected void RecoverOrCreateTicket(String puesto) {
		final String PUESTOCODIGO = puesto;
		// Empty current ticket showing
		this.CTICKET.ShowEmptyTicket();
		
		// Depopulate current ticket
		if(this.TICKET !=null) {
			// Its listeners are cleared so that the old ticket no longer drives the view.
			this.TICKET.clearAllListeners();
		}
		this.CTICKET.TICKET = null;
		this.TICKET = null;

		// With a null code, only the empty ticket view remains.
		if(PUESTOCODIGO != null){
			// Check if is zone + puesto...
			if(PUESTOCODIGO.contains("*")){
				final String PUESTO, ZONA;
				// The code is split at the first *. For example, 12*TERRAZA gives place 12 and
				// zone TERRAZA.
				PUESTO = PUESTOCODIGO.substring(0, PUESTOCODIGO.indexOf("*"));
				ZONA = PUESTOCODIGO.substring(PUESTOCODIGO.indexOf("*") + 1);
				
				// An unknown zone or place gives a message and an empty pre-created ticket with no
				// zone or place.
				if(!cTicket.isZonaExists(ZONA)){
					pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente));
					this.CTICKET.PreCreateNewTicket(null, null, CAJA);
				} else {
					if(!cTicket.IsPuestoExists(ZONA, PUESTO)){
						pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
						this.CTICKET.PreCreateNewTicket(null, null, CAJA);
					} else {

						// Checks if is free to create auto ticket->ticket puesto...
						cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
						cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
						
						cCommData.TRAINING = cMain.TRAINING;
						cCommData.ZONA = ZONA;
						cCommData.PUESTO = PUESTO;
						
						// The free check runs asynchronously, and its callback first removes the
						// busy overlay.
						cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
							@Override
							public void onGetPuestoIsFreeReceived(Boolean resultado) {
								synchronized(IOBOBJECT) {
									inoutBusy.destroy(IOB);
									IOB = null;
								}
								
								// Occupied place: its ticket is fetched. syOK with a ticket shows
								// that ticket; any other outcome leaves an empty pre-created
								// ticket.
								if (!resultado) {
									
										// Recovers the ticket of the puesto
										cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
										cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
										
										cCommData.TRAINING = cMain.TRAINING;
										cCommData.ZONA = ZONA;
										cCommData.PUESTO = PUESTO;
										
										cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
											@Override
											public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
												synchronized(IOBOBJECT) {
													inoutBusy.destroy(IOB);
													IOB = null;
												}

												if(resultado==syTickets.syResult.syOK) {
													if(elemento != null) {
														pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
													} else {
														pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
													}
												} else {
													pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
												}
											}
										});
									cComm.execute(cCommData);

									// An empty pre-created ticket is shown straight away, while
									// the fetch is still running.
									pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
								} else {
									// Free place: the user is asked first. Accepting pre-creates
									// and then creates the ticket on that zone and place;
									// declining leaves an empty ticket.
									String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
									String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
									pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
										@Override
										public void onResult(Object sender, pQuestion.DialogResult resultado) {
											if(resultado==pQuestion.DialogResult.OK){
												pVenta.this.CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);
												pVenta.this.CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}									
									});
								}
							}							
						});
						// The busy overlay is shown after the request starts. The IOB null check
						// prevents a second overlay.
						cComm.execute(cCommData);
						synchronized(IOBOBJECT) {
							if(IOB == null){
								IOB = inoutBusy.show(this, true);
							}
						}
					}
				}
			} else {
				// Check if exists puesto...
				final String puestoCodigo;
				puestoCodigo = PUESTOCODIGO;
				this.RecoverOrCreateTicket_ZONA= "";
				// Bare place code: the zone is looked up among the zones that have a place with
				// this code.
				if (!cTicket.IsPuestoExists(puestoCodigo)) {
					pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente));
					this.CTICKET.PreCreateNewTicket(null, null, CAJA);
				} else {
					// Recovers ZONA
					ArrayList<ContentValues> CV = cTicket.GetZonasByCodigoPuesto(puestoCodigo);

					// Only one ZONA for this puesto
					if (CV.size() == 1) {
						// Asigns ZONA 
						this.RecoverOrCreateTicket_ZONA = CV.get(0).getAsString("Codigo");
											
						// Checks if is free to create auto ticket...
						cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
						// Exactly one zone has the code, so it is used directly, with the same
						// occupied or free handling as above.
						cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
						
						cCommData.TRAINING = cMain.TRAINING;
						cCommData.ZONA = this.RecoverOrCreateTicket_ZONA;
						cCommData.PUESTO = puestoCodigo;
						
						cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
							@Override
							public void onGetPuestoIsFreeReceived(Boolean resultado) {
								if (!resultado) {
									// Recovers the ticket of the puesto
									cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
									cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
									
									cCommData.TRAINING = cMain.TRAINING;
									cCommData.ZONA = RecoverOrCreateTicket_ZONA;
									cCommData.PUESTO = puestoCodigo;
									
									cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
										@Override
										public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
											synchronized(IOBOBJECT) {
												inoutBusy.destroy(IOB);
												IOB = null;
											}

											if(resultado==syTickets.syResult.syOK) {
												if(elemento != null) {
													pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
												} else {
													pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
												}
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}
									});
									// Here the empty placeholder is set up before the fetch
									// starts.
									CTICKET.PreCreateNewTicket("", "", CAJA);
									cComm.execute(cCommData);
								} else {
									// Free place: the busy overlay is removed before the question
									// is asked.
									synchronized(IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}

									String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
									String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
									pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
										@Override
										public void onResult(Object sender, pQuestion.DialogResult resultado) {
											if(resultado==pQuestion.DialogResult.OK){
												pVenta.this.CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
												pVenta.this.CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
											} else {
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
											}
										}									
									});
								}
							}							
						});
						cComm.execute(cCommData);
						synchronized(IOBOBJECT) {
							if(IOB == null){
								IOB = inoutBusy.show(this, true);
							}
						}
					} else {
						// Generate dialog for select ZONA
						cVentaSelectorZona VSZ = new cVentaSelectorZona(this.context, this.context);
						
						// No zone, or several zones, have the code, so a selector lists them.
						// Button 0 passes the chosen zone code into the occupied or free handling;
						// any other button leaves an empty pre-created ticket.
						VSZ.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
						VSZ.setCardKind(pEnum.CardKind.Unbound);
						VSZ.setCardParent(this.context);
						VSZ.Zonas = CV;
						
						VSZ.setOnSetValueButtonClickZonasHandler(new cVentaSelectorZona.OnSetValueButtonClickZonasHandler(){
							@Override
							public Boolean ValueButtonClick(Object sender, int ButtonId, String value) {
								if (ButtonId == 0) {
									RecoverOrCreateTicket_ZONA = value;
									
									// Checks if is free to create auto ticket...
									cDBTicket.cCommGetPuestoIsFreeData cCommData = new cDBTicket.cCommGetPuestoIsFreeData();			
									cDBTicket.cCommGetPuestoIsFree cComm = new cDBTicket.cCommGetPuestoIsFree();
									
									cCommData.TRAINING = cMain.TRAINING;
									cCommData.ZONA = RecoverOrCreateTicket_ZONA;
									cCommData.PUESTO = puestoCodigo;
									
									cComm.setOnGetPuestoIsFreeListener(new cDBTicket.cCommGetPuestoIsFree.OnGetPuestoIsFreeListener(){
										@Override
										public void onGetPuestoIsFreeReceived(Boolean resultado) {
											if (!resultado) {

												// Recovers the ticket of the puesto
												cDBTicket.cCommGetTicketByPuestoData cCommData = new cDBTicket.cCommGetTicketByPuestoData();			
												cDBTicket.cCommGetTicketByPuesto cComm = new cDBTicket.cCommGetTicketByPuesto();
												
												cCommData.TRAINING = cMain.TRAINING;
												cCommData.ZONA = RecoverOrCreateTicket_ZONA;
												cCommData.PUESTO = puestoCodigo;
												
												cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted(){
													@Override
													public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
														synchronized(IOBOBJECT) {
															inoutBusy.destroy(IOB);
															IOB = null;
														}
														
														if(resultado==syTickets.syResult.syOK) {
															if(elemento != null) {
																pVenta.this.CTICKET.ShowTicket(elemento.GetCabecera().getCaja(), elemento.GetCabecera().getNumticket());
															} else {
																pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);	
															}
														} else {
															pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
														}
													}
												});
												pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
												cComm.execute(cCommData);
												
											} else {
												synchronized(IOBOBJECT) {
													inoutBusy.destroy(IOB);
													IOB = null;
												}

												String mes1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);										
												String mes2 = cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__);
												pQuestion.RunNoModal(mes1, mes2, pVenta.this.context, new pQuestion.OnDialogResult(){
													@Override
													public void onResult(Object sender, pQuestion.DialogResult resultado) {
														if(resultado==pQuestion.DialogResult.OK){
															pVenta.this.CTICKET.PreCreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
															pVenta.this.CTICKET.CreateNewTicket(RecoverOrCreateTicket_ZONA, puestoCodigo, CAJA);
														} else {
															pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
														}
													}									
												});												
											}
										}							
									});
									cComm.execute(cCommData);
									synchronized(IOBOBJECT) {
										if(IOB == null){
											IOB = inoutBusy.show(pVenta.this, true);
										}
									}
								} else {
									pVenta.this.CTICKET.PreCreateNewTicket("", "", CAJA);
								}
								return true;
							}
						});
						
						VSZ.CreateLayout("main");
						
						// An empty pre-created ticket stays behind the selector until a zone is
						// chosen.
						CTICKET.PreCreateNewTicket("", "", CAJA);
					}
				}
			}
		}
	}

    protected void CreateVisualComponents() {

        // CREAMOS LOS BOTONES
        if (pBasics.isPlus8Inch()) {
            // On screens of 8 inches or more, the lower bar is built. Keys that the region or
            // connection does not offer are disabled: reprint, gift ticket, and the user report on
            // non-local connections.
            cMI = new cBotoneraVentaInferior(context, "LOWER");
            cMI.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                cMI.isMaxi = true;

            if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET"))
                cMI.setKeyState("default", "PrintLastSale", false);

            if (!gsRegionData.GetConfigBoolean("TICKET_REGALO"))
                cMI.setKeyState("default", "Regalo", false);

            if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)
                cMI.setKeyState("default", "UserReport", false);


            cMI.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

                @Override
                public void onPageSelected(String oldPage, String newPage) {
                }

                @Override
                public void onKeyPress(String textointroducido, gsKeyboardPanelKey keypulsada) {

                    // Each lower-bar code runs the same handler as the matching item in the
                    // Acciones popup.
                    if (pBasics.isEquals(keypulsada.getCode(), "OpenCashD")) {
                        Accion_AbrirCajon();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "PrintLastSale")) {
                        Accion_Reimprimir();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "EmailLastSale")) {
                        Accion_EmailLastTicket();
                    }


                    if (pBasics.isEquals(keypulsada.getCode(), "PrintLastSaleGer")) {
                        Accion_ReimprimirGermany();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "Proforma")) {
                        Accion_Proforma();
                    }


                    if (pBasics.isEquals(keypulsada.getCode(), "DailyCash")) {
                        Accion_AddMovimientoCaja();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "Regalo")) {
                        Accion_Regalo();
                    }

                    if (pBasics.isEquals(keypulsada.getCode(), "UserReport")) {
                        Accion_PrintX(true, true);
                    }
                }
            });

            final ViewTreeObserver vtokeyb = ((LinearLayout) findViewById(R.id.venta_lyadmob)).getViewTreeObserver();
            // The lower bar is built at the first pre-draw of its container, always on its default
            // page, and the listener removes itself first.
            vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (vtokeyb.isAlive())
                        vtokeyb.removeOnPreDrawListener(this);
                    else
                    if (((LinearLayout) findViewById(R.id.venta_lyadmob)) != null) {
                        ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyadmob)).getViewTreeObserver();
                        VT.removeOnPreDrawListener(this);
                    }

                    try {
                        String NEW_KEYBOARD_STATE = cMI.getDefaultKeyboard();
                        cMI.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyadmob), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyarticulos));
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                    return true;

                }
            });
        }

        // Ticket keypad. Its typed value is the keypad buffer, its Enter key adds articles, and
        // its custom keys run the sales actions.
        cMV = new cBotoneraTicket(context, "VENTA");
        cMV.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
            cMV.isMaxi = true;

        // TENDERENABLED N disables FastCash and Cash on all four pages: default, mini, line and
        // header.
        if (pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "TENDERENABLED"))) {
            cMV.setKeyState("default", "FastCash", false);
            cMV.setKeyState("default", "Cash", false);
            cMV.setKeyState("mini", "FastCash", false);
            cMV.setKeyState("mini", "Cash", false);
            cMV.setKeyState("line", "FastCash", false);
            cMV.setKeyState("line", "Cash", false);
            cMV.setKeyState("header", "FastCash", false);
            cMV.setKeyState("header", "Cash", false);
        }

        cMV.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {

            @Override
            public void onPageSelected(String oldPage, String newPage) {

                // Leaving the header page removes the highlight from the ticket header.
                if (!pBasics.isEquals("header", newPage)) {
                    if (CTICKET != null)
                        CTICKET.unRemarkCabecera();
                }

                // On small screens, the grid shows images only while the mini page is up.
                if (pBasics.isEquals("mini", newPage)) {
                    if (!pBasics.isPlus8Inch())
                        CPRODUCTOS.setImagesVisibility(true);
                } else {
                    if (!pBasics.isPlus8Inch())
                        CPRODUCTOS.setImagesVisibility(false);
                }


            }

            @Override
            public void onKeyPress(String textointroducido,
                                   gsKeyboardPanelKey keypulsada) {

                Log.v("cBotoneraTicket", "TECLA PULSADA id " + this);

                cCommon.ClearSIOTOAST();

                if (keypulsada != null) {

                    // Custom keys carry an action code, and every code is checked in turn. LOADED
                    // gates the keys that change or charge the ticket.
                    if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {

                        // FastCash needs UP_COBRORAPIDO.
                        if (pBasics.isEquals(keypulsada.getCode(), "FastCash") && LOADED) {

                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRORAPIDO)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                return;
                            }

                            // Retries every 100 ms on the main looper while ISPAYTRANSMIITING is
                            // true, then stops the IPAY timer before the payment screen opens. The
                            // flag is checked under SYNCSETSEMAPHORE without blocking the UI
                            // thread.
                            runWhenPayIdle(new Runnable() {
                                @Override
                                public void run() {
                                    ShowFastCobro(false);
                                }
                            });

                        }

                        // Cash needs UP_COBRO. It opens the full charge screen once no test
                        // payment is in flight.
                        if (pBasics.isEquals(keypulsada.getCode(), "Cash") && LOADED) {

                            if (!cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_COBRO)) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                return;
                            }

                            runWhenPayIdle(new Runnable() {
                                @Override
                                public void run() {
                                    ShowCobro();
                                }
                            });

                        }

                        // Park1 and Park2 switch the keypad between its mini and default pages.
                        if (pBasics.isEquals(keypulsada.getCode(), "Park1")) {
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("mini");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Park2")) {
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("default");
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Comensales")) {
                            gsAction gsA = new gsAction();
                            gsA.setCodigo("Comensales");
                            if (CTICKET != null)
                                CTICKET.DoAction(gsA);
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("*");
                        }

                        // IS_LOGEANDO_NOW stops onPause and onStop from saving while the login
                        // screen is open.
                        if (pBasics.isEquals(keypulsada.getCode(), "User")) {
                            if (CTICKET != null) {
                                CTICKET.IS_LOGEANDO_NOW = true;
                                CTICKET.DoLogin();
                            }
                            if (CTICKET != null)
                                CTICKET.unRemarkCabecera();
                            cMV.setPage("*");
                        }

                        // Park stops here only when Action_Park reports the close that needed no
                        // ticket.
                        if (pBasics.isEquals(keypulsada.getCode(), "Park")) {
                            if (Action_Park())
                                return;
                        }

                        // Recover: the buffer holds a table code, PUESTO or PUESTO*ZONA. With no
                        // ticket, RecoverOrCreateTicket runs directly. An empty ticket is deleted
                        // first, and the table is recovered only if the delete succeeds. A ticket
                        // with lines is saved first.
                        if (pBasics.isEquals(keypulsada.getCode(), "Recover") && LOADED) {

                            final String NMESA = cMV.getValueAsString();

                            cMV.clearValue();

                            if (TICKET == null) {

                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }

                                RecoverOrCreateTicket(NMESA);
                                return;
                            }

                            if (TICKET.GetLineasTicket().size() == 0) {

                                if (TICKET != null) {
                                    cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
                                    DATA.TRAINING = cMain.TRAINING;

                                    DATA.CAJA = TICKET.GetCabecera()
                                            .getCaja();
                                    DATA.CODIGO = TICKET.GetCabecera()
                                            .getNumticket();
                                    DATA.USUARIO = cMain.USUARIO;
                                    DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                                    cCommInstance
                                            .SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                @Override
                                                public void onCompleted(syTickets.syResult resultado,
                                                                        sdTicket elemento) {
                                                    // LIBERAMOS MESA ANTERIOR
                                                    if (resultado == syTickets.syResult.syOK) {
                                                        RecoverOrCreateTicket(NMESA);
                                                    }
                                                }
                                            });

                                    cCommInstance
                                            .execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                                }
                            } else {
                                SaveTicketAndRecoverTable(NMESA);
                            }
                        }

                        if (pBasics.isEquals(keypulsada.getCode(), "Descartar") && LOADED) {
                            DescartarTicket();
                        }

                    }

                    // Enter adds whatever the buffer names. If no ticket exists yet, input is
                    // locked until one has been created.
                    if (keypulsada.getButtonKind() == gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter && LOADED) {

                        if (TICKET == null)
                            LOADED = false;

                        if (!KB_IsEmpty()) {

                            // units*code: 3*8410 gives 3 units of article 8410, and a number that
                            // fails to parse keeps 1 unit. A * in the first position is not a
                            // separator, so *8410 is looked up as a whole.
                            float UNIDADES = 1;
                            String producto;

                            //Si hay asterisco las unidades se intrepretan como numero
                            if (cMV.getValueAsString().indexOf("*") > 0) {

                                try {
                                    UNIDADES = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
                                } catch (Exception E) {
                                }

                                //Y el producto a la derecha
                                producto = cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1);
                            }
                            else
                                producto = cMV.getValueAsString();

                            if (pBasics.isNotNullAndEmpty(producto)) {

                                // A value that starts with % and has more than two characters is
                                // taken as a customer card typed through the keyboard. % and ? are
                                // stripped and the customer is looked up, but only when a card
                                // reader is configured. Either way the buffer is cleared and no
                                // article is added.
                                if ((producto.length() > 2) && (pBasics.isEquals(producto.substring(0, 1), "%"))) {

                                    gsDeviceWAN DeviceWAN = dDevices.LoadDeviceWAN();

                                    ContentValues CV = null;
                                    if (DeviceWAN != null) {

                                        String CADENA = producto;
                                        CV = cTicket.GetClienteByTarjeta(CADENA.replace("%", "").replace("?", ""));
                                        if (CV != null) {
                                            KB_Clear();

                                            CTICKET.setCliente(CV);

                                            LOADED = true;
                                            return;
                                        }
                                    }

                                    LOADED = true;

                                    KB_Clear();

                                    return;

                                }

                                //Venta por peso
                                cTicket.CBARPORPESOINFO CC = cTicket
                                        .descomponeCodigoBarras(producto);

                                // Weight or price barcodes are tried first. A valid decode
                                // supplies the article code and may override the units and the
                                // price.
                                if (CC.isValid) {

                                    if (CC.unidades != null)
                                        UNIDADES = CC.unidades;

                                    try {
                                        ContentValues articulo = cTicket.GetArticuloByCodigo(CC.codigo);
                                        if (articulo != null) {

                                            KB_Clear();

                                            // When a ticket still has to be created, input is
                                            // locked behind the busy overlay. LOADED is left false
                                            // here, and onTicketReaded is where it is set back.
                                            if (TICKET == null) {

                                                LOADED = false;

                                                synchronized (IOBOBJECT) {
                                                    if (IOB == null) {
                                                        IOB = inoutBusy.show(pVenta.this, true);
                                                    }
                                                }
                                            }

                                            if (CC.precio == null)
                                                CTICKET.AddProductoGeneric(
                                                        CC.codigo, UNIDADES, null,
                                                        null, null, cPersistArticulos.generateArticulo(CC.codigo));
                                            else
                                                CTICKET.AddProductoGeneric(
                                                        CC.codigo, UNIDADES, null,
                                                        null, CC.precio, cPersistArticulos.generateArticulo(CC.codigo));

                                            return;
                                        }
                                    } catch (Exception E) {
                                    }


                                    // A valid weight code for an unknown article gives a message,
                                    // unlocks input, clears the buffer and stops.
                                    pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                                    if (question.Run()) {

                                    }
                                    LOADED = true;
                                    KB_Clear();

                                    return;

                                }

                                ContentValues articulo = null;

                                //Lectores de codigos de barras
                                try {
                                    // Otherwise the text is tried as an article barcode, then as
                                    // an article code. A lookup error falls through to the next
                                    // attempt.
                                    articulo = cTicket.GetArticuloByCodigoBarras(producto);
                                    if (articulo != null) {
                                        KB_Clear();

                                        producto = articulo.getAsString("Codigo");

                                        if (TICKET == null) {

                                            LOADED = false;

                                            synchronized (IOBOBJECT) {
                                                if (IOB == null) {
                                                    IOB = inoutBusy.show(pVenta.this, true);
                                                }
                                            }
                                        }

                                        CTICKET.AddProductoGeneric(producto, UNIDADES, null, null, null, cPersistArticulos.generateArticulo(producto));

                                        return;
                                    }
                                } catch (Exception E) {
                                }

                                //Si no es ni de peso ni codigo de barras entonces los tratamos como productos normales
                                try {
                                    articulo = cTicket.GetArticuloByCodigo(producto);
                                    if (articulo != null) {
                                        KB_Clear();

                                        if (TICKET == null) {

                                            LOADED = false;

                                            synchronized (IOBOBJECT) {
                                                if (IOB == null) {
                                                    IOB = inoutBusy.show(pVenta.this, true);
                                                }
                                            }
                                        }

                                        CTICKET.AddProductoGeneric(producto, UNIDADES, null, null, null, cPersistArticulos.generateArticulo(producto));

                                        return;
                                    }
                                } catch (Exception E) {
                                }

                                // Nothing matched: a message is shown and input is unlocked.
                                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                                if (question.Run()) {

                                }
                                LOADED = true;
                            }

                        }

                        // The buffer is cleared on every Enter path that has not already returned,
                        // including an empty one.
                        KB_Clear();

                    }

                }

            }
        });


    // The ticket keypad is built at the first pre-draw of its container, venta_lyactions on large
    // screens and keyboardView on small ones. It opens on LAST_KEYBOARD_STATE if one was saved,
    // otherwise on its default page, and is then handed to the ticket view.
    if (pBasics.isPlus8Inch()) {
        final ViewTreeObserver vtokeyb = ((LinearLayout) findViewById(R.id.venta_lyactions)).getViewTreeObserver();
        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                if (vtokeyb.isAlive())
                    vtokeyb.removeOnPreDrawListener(this);
                else
                if (((LinearLayout) findViewById(R.id.venta_lyactions)) != null) {
                    ViewTreeObserver VT = ((LinearLayout) findViewById(R.id.venta_lyactions)).getViewTreeObserver();
                    VT.removeOnPreDrawListener(this);
                }

                try {
                    if (pBasics.isPlus8Inch()) {
                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyticket));
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    } else {

                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent(keyboardView, pVenta.this, NEW_KEYBOARD_STATE, vPager);
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
                return true;
            }
        });
    }
    else {
        final ViewTreeObserver vtokeyb = keyboardView.getViewTreeObserver();
        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                if (vtokeyb.isAlive())
                    vtokeyb.removeOnPreDrawListener(this);
                else
                if (keyboardView != null) {
                    ViewTreeObserver VT = keyboardView.getViewTreeObserver();
                    VT.removeOnPreDrawListener(this);
                }

                try {
                    if (pBasics.isPlus8Inch()) {
                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent((LinearLayout) findViewById(R.id.venta_lyactions), pVenta.this, NEW_KEYBOARD_STATE, (LinearLayout) findViewById(R.id.venta_lyticket));
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    } else {

                        String NEW_KEYBOARD_STATE;
                        if (pBasics.isNotNullAndEmpty(LAST_KEYBOARD_STATE)) {
                            NEW_KEYBOARD_STATE = LAST_KEYBOARD_STATE;
                        } else {
                            NEW_KEYBOARD_STATE = cMV.getDefaultKeyboard();
                        }
                        cMV.CreateVisualComponent(keyboardView, pVenta.this, NEW_KEYBOARD_STATE, vPager);
                        if (CTICKET != null)
                            CTICKET.setBotonera(cMV);
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
                return true;
            }
        });
    }

    }

    @Override
    protected void MenuCreated()
    {
    }

    /**
     * Parks the ticket, provided it is loaded and no exit is under way. A missing ticket closes
     * the screen and returns true. An empty ticket is deleted and the screen finished with D;
     * otherwise CerrarPantalla(P) parks it. Both of those cases return false.
     */
    private boolean Action_Park()
    {
        if (LOADED)
        {
            // The exit guard is set here. It is cleared by the branch that finishes, or by
            // CerrarPantalla's paths.
            if (GUARDANDO_TICKET == false)
            {
                GUARDANDO_TICKET = true;

                if (TICKET == null)
                {
                    ForceCerrarPantalla();
                    GUARDANDO_TICKET = false;
                    return true;
                }

                if (TICKET.GetLineasTicket().size() == 0)
                {
                    if (TICKET != null)
                    {
                        cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();
                        cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
                        DATA.TRAINING = cMain.TRAINING;
                        DATA.CAJA = TICKET.GetCabecera().getCaja();
                        DATA.CODIGO = TICKET.GetCabecera().getNumticket();
                        DATA.USUARIO = cMain.USUARIO;
                        DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()
                        {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
                            {
                                final Handler handler1 = new Handler(Looper.getMainLooper());
                                handler1.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callingIntent = new Intent();
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION", "D");
                                        TICKET = null;
                                        if (CTICKET != null)
                                        {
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
                    }
                    else
                    {
                        callingIntent = new Intent();
                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);
                        callingIntent.putExtra("LASTACTION", "D");
                        TICKET = null;
                        if (CTICKET != null)
                        {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        setResult(1, callingIntent);
                        finish();
                        GUARDANDO_TICKET = false;
                    }
                }
                else
                {
                    CerrarPantalla("P");
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the anchored action bar. Vending mode shows only an exit button, Continuar
     * captioned Salir. Otherwise Continuar and Acciones appear only on small screens, Cod. Barras
     * only with a camera scanner, plus Buscar, Cliente and Tarifa. The button codes are handled in
     * DoAction.
     */
    public void SetVentaActions()
    {
        ABAR = new gsActionBar(context);
        ABAR.ActivityMenu = ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market)
        {
            if (pBasics.isPlus8Inch() == false)
            {
                ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
            }

            gsDeviceSCN SCANNER = dDevices.LoadDeviceSCN();
            if (SCANNER != null && SCANNER.IsCamera())
            {
                ABAR.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setForceShow(gsAction.ForceShowEnum.IconText);
            }

            ABAR.AddAction(CreateAction("Buscar", cCommon.getLanguageString(R.string.Buscar), "aa_buscar")).setForceShow(gsAction.ForceShowEnum.IconText);
            ABAR.AddAction(CreateAction("Cliente", cCommon.getLanguageString(R.string.Cliente), "aa_clientes")).setForceShow(gsAction.ForceShowEnum.IconText);
            
            ABAR.AddAction(CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setForceShow(gsAction.ForceShowEnum.IconText);

            if (pBasics.isPlus8Inch() == false)
                ABAR.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        else
        {
            ABAR.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Salir), "aa_continuar")).setForceShow(gsAction.ForceShowEnum.IconText);
        }
        ABAR.CreateVisualComponent();

        ABAR.Show();
    }

    /**
     * Opens the full charge screen (request 20) for the current ticket; without a ticket it does
     * nothing.
     */
    private void ShowCobro()
    {
        if (TICKET != null)
        {
            // The Belgian fiscal engine requires the employee to have an SSOC of exactly 11
            // characters. Otherwise an alert is shown and charging stops.
            if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
            {
                String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

                boolean isSSOCVALID = true;
                if (!pBasics.isNotNullAndEmpty(SSOC)) isSSOCVALID = false;
                else if (SSOC.length() != 11) isSSOCVALID = false;

                if (!isSSOCVALID)
                {
                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                    TheMensaje.setExtendedInfo("");
                    TheMensaje.Run();

                    return;
                }
            }

            cMain applicationContext = (cMain) context.getApplicationContext();
            Intent pCobro = new Intent(this, pCobro.class);
            pCobro.putExtra("CAJA", CAJA);
            // CODIGO -1 and an empty COBROCAJA are passed; the ticket itself travels in the static
            // cMain.TICKET_COBRO.
            pCobro.putExtra("CODIGO", new Integer(-1));
            pCobro.putExtra("ZONA", ZONA);
            pCobro.putExtra("PUESTO", PUESTO);
            pCobro.putExtra("FAST", false);
            pCobro.putExtra("FASTIMPORTE", 0f);

            pCobro.putExtra("COBROCAJA", "");
            pCobro.putExtra("COBROCODIGO", 0);

            pCobro.putExtra("RECOBRO", false);

            cMain.TICKET_COBRO = TICKET;
            // Marks the charge as in progress so that onStop does not save over it. It is cleared
            // when request 20 returns.
            IS_COBRANDO_NOW = true;
            this.startActivityForResult(pCobro, 20);
        }
    }

    /**
     * Adds an automatic tip when tips are active (TIPS_ACTIVATED S) in automatic mode
     * (TIPS_MANUALAUTO A) and returns its amount; otherwise it returns 0. Every call that
     * qualifies appends another tip payment line.
     */
    private double SetPropina(sdTicket TICKET)
    {
        double lapropina = 0d;
        if (TICKET != null)
        {
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S"))
            {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A"))
                {
                    String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
                    String s = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
                    try
                    {
                        int nCom = Integer.valueOf(s).intValue();
                        // Only tickets with at least TIPS_COMENSALES diners get a tip. A setting
                        // that is not a number throws, and the tip is skipped with 0 returned.
                        if (TICKET.GetCabecera().getComensales() >= nCom)
                        {
                            Float F3;
                            Float F1 = TICKET.GetCabecera().getImporte();
                            Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
                            // Tip = total × percent / 100. A total of 80.00 with TIPS_PORCENTAJE
                            // 10 gives 8.00.
                            F3 = (F1 * F2) / 100.0f;

                            // TIPS_SOLOMESAS N tips every ticket; any other value tips only
                            // tickets that have a place.
                            if (pBasics.isEquals(MESAS_ANTERIOR, "N"))
                            {
                                lapropina = F3;
                                SetPropinaOnTicket(TICKET, CODIGOPAGO_ANTERIOR, F3, null);
                            }
                            else
                            {
                                if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto()))
                                {
                                    lapropina = F3;
                                    SetPropinaOnTicket(TICKET, CODIGOPAGO_ANTERIOR, F3, null);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return lapropina;
    }

    /**
     * Appends an active payment line (state A) for the given method. It is stamped with the
     * current user and a yyyyMMddHHmmss timestamp, and uses the given currency or the default one.
     */
    public void SetPropinaOnTicket(sdTicket TICKET, String medio, Float importe, String Divisa)
    {
        sdTicketPago tNew = TICKET.AddLineaPago();
        tNew.Freeze();

        tNew.setUsuarioCreacion(cMain.USUARIO);
        final SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        String fc = postFormater.format(new Date());
        tNew.setFechaCreacion(fc);
        // The line number is the payment count after the line is added, so the new line comes
        // last.
        tNew.setLinea(TICKET.GetPagosTicket().size());
        tNew.setMedioPago(medio);
        tNew.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        tNew.setEstado("A");

        if (!pBasics.isNotNullAndEmpty(Divisa))
            {tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));}
        else
            {tNew.setDivisa(Divisa);}

        // In the default currency, all three amounts equal the given one. In another currency that
        // has a conversion row, ImporteDivisa keeps the given amount while Importe and
        // TotalRecibido are the amount divided by Conversion: 10 at Conversion 2 gives 5. Without
        // a row, all amounts are taken as given.
        if (pBasics.isEquals(tNew.getDivisa(), gsConfigData.GetConfig("CLNT", "DIVISA")))
        {
            tNew.setImporte(importe);
            tNew.setImporteDivisa(importe);
            tNew.setTotalRecibido(importe);
        }
        else
        {
            ContentValues CV;
            CV = cDBDivisas.GetDivisa(tNew.getDivisa());
            if (CV != null)
            {
                Float VF = importe;
                VF = VF / CV.getAsFloat("Conversion");

                tNew.setImporte(VF);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(VF);
            }
            else
            {
                tNew.setImporte(importe);
                tNew.setImporteDivisa(importe);
                tNew.setTotalRecibido(importe);
            }
        }

        // The charging terminal recorded on the line is this one.
        tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        tNew.UnFreeze();
    }
    /**
     * Decides whether a fast charge goes to card or to cash. It is computed once per activity from
     * the active payment methods, where type T counts as card and C as cash.
     */
    protected cCobroRapido.FastCobroKindEnum getFastCobroKind()
    {
        if (this.mFastCobroKind != cCobroRapido.FastCobroKindEnum.NotAnalyzed) { return this.mFastCobroKind; }

        boolean HASCASH = false;
        boolean HASCREDIT = false;

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        VACT.setQuery("SELECT * from tm_MediosPago where Estado = 'A'");
        VACT.ActivateDataConnection();
        Cursor THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();
        while (THECURSOR.isAfterLast() == false)
        {
            if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
            {
                if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("T"))
                {
                    HASCREDIT = true;
                }
            }

            if ("C".equals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"))))
            {
                HASCASH = true;
            }

            THECURSOR.moveToNext();
        }
        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        // Only card methods: card. Only cash methods: cash. Both or neither: TIPOCOBRORAPIDO T
        // selects card and any other value cash.
        if (HASCASH == false && HASCREDIT == true)
        {
            this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
        }
        else if (HASCASH == true && HASCREDIT == false)
        {
            this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
        }
        else
        {
            String TIPOCOBRORAPIDO = gsConfigData.GetConfig("CLNT", "TIPOCOBRORAPIDO");
            if (pBasics.isEquals("T", TIPOCOBRORAPIDO))
            {
                this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.CreditCard;
            }
            else
            {
                this.mFastCobroKind = cCobroRapido.FastCobroKindEnum.Cash;
            }
        }

        return this.mFastCobroKind;
    }

    /**
     * Starts a fast charge. It needs a ticket, the Belgian SSOC check and a usable printer. With
     * _IS_EXITING true, a successful charge closes the screen instead of starting a new ticket.
     */
    private void ShowFastCobro(Boolean _IS_EXITING)
    {
        Log.v("pVenta", "ShowFastCobro() called!");

        if (TICKET == null) return;

        if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
        {
            String SSOC = cTicket.getSSOCUsuario(cMain.USUARIO);

            boolean isSSOCVALID = true;
            if (!pBasics.isNotNullAndEmpty(SSOC)) isSSOCVALID = false;
            else if (SSOC.length() != 11) isSSOCVALID = false;

            if (!isSSOCVALID)
            {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                return;
            }
        }

        gsDevicePRT PRT = dDevices.LoadDevicePRT();
        // The printer is checked only when printing applies. It is left out (null) unless the
        // region always prints, printing is forced, or IMPRACTIVA is S.
        if (gsRegionData.GetConfigBoolean("ALWAYS_PRINT") == false && cCommon.IsPrintingForced() == false)
        {
            if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "IMPRACTIVA")) == false) { PRT = null; }
        }

        gsDevicePRTStatus.getPrinterStatusAndQuestion(PRT, new gsDevicePRTStatus.PrinterStatusListener()
        {
            @Override
            public void onResult(gsDevicePRTStatus.Status status)
            {
                // Any printer status other than Ok stops the charge here.
                if (status == gsDevicePRTStatus.Status.Ok)
                {
                    ShowFastCobroContinue(_IS_EXITING);
                }
            }
        }, this.context);
    }

    /**
     * Asks pCobro whether the ticket can be finalized. OK goes ahead. AskForCustomer opens the
     * client list and, once a client is picked, runs this check again on the main thread. Any
     * other status stops.
     */
    protected void ShowFastCobroContinue(final boolean _IS_EXITING)
    {
        pCobro.isReadyToFinalize(this, TICKET, new pCobro.IReadyToFinalizeListener()
        {
            @Override
            public void CurrentStatus(pCobro.ReadyToFinalizeListenerEnum status)
            {
                switch(status)
                {
                    default:
                {break;}
                case OK:
                {
                    ShowFastCobroContinue2(_IS_EXITING);
                    break;
                }
                case AskForCustomer:
        {
            CTICKET.PARENTACTIVITY = pVenta.this;
            CTICKET.ShowViewClientes(new cTicketVista.IShowViewClientesCallback()
                {
                    @Override public void WindowClosed(boolean selected)
                    {
                        if (selected)
                        {
                            final Handler handler1 = new Handler(Looper.getMainLooper());
                            handler1.post(new Runnable() { @Override public void run() { ShowFastCobroContinue(_IS_EXITING); } });
                        }
                        else
                        {
                            // Closing the list without picking a client shows a message and the
                            // charge stops.
                            pMessage.ShowMessage(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"), pEnum.MensajeKind.Information);
                        }
                    }
                });
            break;
        }
                }
            }
        });
    }

	/**
	 * Run by showLastTendered when its summary is dismissed with OK, or at once when no summary is
	 * shown.
	 */
	protected interface iLastTenderedCallback {
		void processed();
	}

	/**
	 * Performs the fast charge through cCobroRapido, as card or cash according to
	 * getFastCobroKind. The available semaphore lets only one run; if the permit is taken, nothing
	 * is charged and the test-payment timer is restarted. The result listener decides whether the
	 * screen closes, stays for a new ticket, or asks for a login.
	 */
	protected void ShowFastCobroContinue2(final boolean _IS_EXITING) {
		double valor_propina = 0;
		switch (getFastCobroKind()) {
		case CreditCard:
			if (available.tryAcquire() == true) {
				Log.v("pVenta", "ShowFastCobro() called!");
				String VALOR;
				
				// IMPRACTIVA becomes S when it is empty or printing is forced, and the value is
				// written back to the configuration.
				VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					VALOR = "S";
				}
				if (cCommon.IsPrintingForced())
					VALOR = "S";
				gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
				
				
		
				// Earlier payment lines are set to state D so that only the fast charge counts.
				for (sdTicketPago pago : TICKET.GetPagosTicket()) {
					pago.setEstado("D");
				}
		
				// The tip is added before charging, so the amount due is the total plus the tip.
				valor_propina = SetPropina(TICKET);
		
				cMain applicationContext = (cMain)context.getApplicationContext();
				
				
				gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
				
				// Card charges use the configured payment terminal when there is one; without it,
				// the exporter is null.
				if (DeviceTEF != null) {
					// TEF devices
					mEXPY = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(), DeviceTEF.getPort());
					if (mEXPY != null) {
						mEXPY.startPaymentProcedure(this);
						mEXPY.mCallerActivity = this;
					}
				} else {
					mEXPY = null;
				}
				
				
											
				final cCobroRapido CR = new cCobroRapido();
				
				CR.mEXPY = mEXPY;
				
				CR.CTICKETPREVIEW = null;
				CR.DeviceDRA = DeviceDRA;
				CR.DeviceVFD = DeviceVFD;
				CR.RECOBRO = false;
		
				cMain.TICKET_COBRO = TICKET;
		
				CR.TICKET = TICKET;
				CR.context = context;
		
				CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
					@Override
					public void onResult(Object sender, boolean resultado) {
						pVenta.this.mEXPY = null;
						// Success while exiting: the busy overlay is removed, the permit released
						// and the timer restarted. The summary is shown and the screen then
						// finishes with LASTACTION D.
						if (resultado) {
							if (_IS_EXITING) {
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}								
								} catch (Exception err) {
									
								}
								available.release();
								resetIPAYTimer();
		
								if (TICKET != null) {
									final String _mCaja = TICKET.GetCabecera().getCaja();
									final int _mTicket = TICKET.GetCabecera().getNumticket();
									final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
									final double _mTotal = cTicket.CalcularTotal(TICKET);
									final double _mDevolver = cTicket.CalcularCambio(TICKET);
									final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
									
									showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 
											new iLastTenderedCallback() {
												
												@Override
												public void processed() {
		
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
												}
											});
									
								}
		
								return;
							} else {
								// MODELO 1: after the summary the screen finishes with C. The
								// permit is released in the summary callback, and the return skips
								// the common release at the end.
								if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO"))) {
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 									
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {
															
														callingIntent = new Intent();
														callingIntent.putExtra("CAJA", "");
														callingIntent.putExtra("CODIGO", 0);
														callingIntent.putExtra("LASTACTION", "C");
														TICKET = null;
														if (CTICKET != null) {
															CTICKET.CloseView();
															CTICKET.Destroy();
														}
														CTICKET = null;
														available.release();
				
														setResult(1, callingIntent);
				
														finish();									
													}
												});
										
										synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
										}
										return;
									}
								} else {
									// Otherwise the screen stays and the last-sale text is
									// rebuilt, calling SetPropina again. After the summary the
									// ticket is released and either the login opens (USUARIOSINO
									// S, request 52) or a new ticket is created on this terminal.
									cCommon.LAST_VALUE_COBRADO = cCommon
											.getLanguageString(R.string.Codigo_ultimo_ticket)
											+ " "
											+ cMain.nFormat.format(TICKET.GetCabecera()
													.getImporte()
													.floatValue()
													+ SetPropina(TICKET));
		
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice,										
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {										

														CTICKET.ShowEmptyTicket();
														TICKET.clearAllListeners();										
														CTICKET.TICKET = null;
														TICKET = null;
														if (pBasics
																.isEquals(
																		gsConfigData
																				.GetConfig(
																						"CLNT",
																						"USUARIOSINO"),
																		"S")) {
															if (CTICKET != null) {
																CTICKET.IS_LOGEANDO_NOW = true;
															}
															Intent login = new Intent(
																	pVenta.this,
																	pLoginNew.class);
															login.putExtra("INSIDEPLANO", true);
				
															startActivityForResult(login,
																	52);
														} else {
															if (pBasics
																	.isEquals(
																			gsConfigData
																					.GetConfig(
																							"CLNT",
																							"MODELO"),
																			"1") == false)
																CreateTicket(gsConfigData
																		.GetConfig("CAJA",
																				"CAJA"));
														}									
													}
												});										
									}
								}
		
							}
						}
		
						// Failed charges and the stay-on-screen success end here: the permit is
						// returned and the timer restarted.
						available.release();
						resetIPAYTimer();
					}
				});
		
				// Last-sale text = label plus total plus tip, formatted with cMain.nFormat. A
				// total of 80.00 with a tip of 8.00 shows 88.00.
				cCommon.LAST_VALUE_COBRADO = cCommon
						.getLanguageString(R.string.Codigo_ultimo_ticket)
						+ " "
						+ cMain.nFormat.format(TICKET.GetCabecera().getImporte()
								.floatValue() + valor_propina);
		
				// Card charges pass 0 as the tendered amount.
				CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.CreditCard);
				KB_Clear();
			} else {
				// The permit was taken, so nothing is charged and the timer stopped for this
				// attempt is restarted.
				resetIPAYTimer();
			}
			break;
		// Cash uses the same flow, with a busy overlay for the whole charge and no payment
		// terminal.
		case Cash:
			if (available.tryAcquire() == true) {
				synchronized (IOBOBJECT) {
					if (IOB == null) {
						IOB = inoutBusy.show(context, true);
					}
				}
				
				String VALOR;
				
				VALOR = gsConfigData.GetConfig("CAJA", "IMPRACTIVA");
				if (!pBasics.isNotNullAndEmpty(VALOR)) {
					VALOR = "S";
				}
				if (cCommon.IsPrintingForced())
					VALOR = "S";
				gsConfigData.SetConfig("CAJA", "IMPRACTIVA", VALOR);
		
		
		
				for (sdTicketPago pago : TICKET.GetPagosTicket()) {
					pago.setEstado("D");
				}
		
				valor_propina = SetPropina(TICKET);
		
				cMain applicationContext = (cMain)context.getApplicationContext();
										
		
				final cCobroRapido CR = new cCobroRapido();
		
				CR.CTICKETPREVIEW = null;
				CR.DeviceDRA = DeviceDRA;
				CR.DeviceVFD = DeviceVFD;
				CR.RECOBRO = false;
		
				cMain.TICKET_COBRO = TICKET;
		
				CR.TICKET = TICKET;
				CR.context = context;
		
		
				
		
				CR.setOnCobroRapidoListener(new cCobroRapido.OnCobroRapidoListener() {
					@Override
					public void onResult(Object sender, boolean resultado) {
						if (resultado) {
							if (_IS_EXITING) {
								try {
									synchronized (IOBOBJECT) {
										inoutBusy.destroy(IOB);
										IOB = null;
									}								
								} catch (Exception err) {
									
								}
								available.release();
								resetIPAYTimer();
		
								if (TICKET != null) {
									final String _mCaja = TICKET.GetCabecera().getCaja();
									final int _mTicket = TICKET.GetCabecera().getNumticket();
									final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
									final double _mTotal = cTicket.CalcularTotal(TICKET);
									final double _mDevolver = cTicket.CalcularCambio(TICKET);
									final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
									
									showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 
											new iLastTenderedCallback() {
												
												@Override
												public void processed() {
		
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
												}
											});
									
								}
		
								return;
							} else {
								// Escribimos en el log
								pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,
										"Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() +"; Receipt=" + TICKET.GetCabecera().getNumticket());
								// -----------------------------------------------------------------------------------------
		
								if (pBasics.isEquals("1", gsConfigData.GetConfig("CLNT", "MODELO")) || pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "FORZARMESASINO"))) {
									// This branch applies when MODELO is 1 or FORZARMESASINO is S,
									// after the charge has been logged with terminal and ticket
									// number. The screen finishes with C after the summary, and
									// the busy overlay is removed before returning.
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice, 									
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {
															
														callingIntent = new Intent();
														callingIntent.putExtra("CAJA", "");
														callingIntent.putExtra("CODIGO", 0);
														callingIntent.putExtra("LASTACTION", "C");
														TICKET = null;
														if (CTICKET != null) {
															CTICKET.CloseView();
															CTICKET.Destroy();
														}
														CTICKET = null;
														try {
															synchronized (IOBOBJECT) {
																inoutBusy.destroy(IOB);
																IOB = null;
															}								
														} catch (Exception err) {
															
														}
														available.release();
				
														setResult(1, callingIntent);
				
														finish();									
													}
												});
										
										synchronized (IOBOBJECT) {
											inoutBusy.destroy(IOB);
											IOB = null;
										}
										return;
									}
								} else {
									// Otherwise the screen stays for the next sale, exactly as on
									// the card path.
									cCommon.LAST_VALUE_COBRADO = cCommon
											.getLanguageString(R.string.Codigo_ultimo_ticket)
											+ " "
											+ cMain.nFormat.format(TICKET.GetCabecera()
													.getImporte()
													.floatValue()
													+ SetPropina(TICKET));
		
									if (TICKET != null) {
										final String _mCaja = TICKET.GetCabecera().getCaja();
										final int _mTicket = TICKET.GetCabecera().getNumticket();
										final String _mInvoice = cTicket.ObtenerInvoice(TICKET);
										final double _mTotal = cTicket.CalcularTotal(TICKET);
										final double _mDevolver = cTicket.CalcularCambio(TICKET);
										final double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
										
										showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, true, cCommon.LAST_VALUE_COBRADO, _mInvoice,										
												new iLastTenderedCallback() {
													
													@Override
													public void processed() {										

														CTICKET.ShowEmptyTicket();
														TICKET.clearAllListeners();										
														CTICKET.TICKET = null;
														TICKET = null;
														if (pBasics
																.isEquals(
																		gsConfigData
																				.GetConfig(
																						"CLNT",
																						"USUARIOSINO"),
																		"S")) {
															if (CTICKET != null) {
																CTICKET.IS_LOGEANDO_NOW = true;
															}
															Intent login = new Intent(
																	pVenta.this,
																	pLoginNew.class);
															login.putExtra("INSIDEPLANO", true);
				
															startActivityForResult(login,
																	52);
														} else {
															if (pBasics
																	.isEquals(
																			gsConfigData
																					.GetConfig(
																							"CLNT",
																							"MODELO"),
																			"1") == false)
																CreateTicket(gsConfigData
																		.GetConfig("CAJA",
																				"CAJA"));
														}									
													}
												});										
									}
								}
		
							}
						}
		
						// Reached for failed charges and for successes that keep the screen open,
						// so the busy indicator is always removed and the permit returned. The
						// branches that close the screen returned earlier.
						try {
							synchronized (IOBOBJECT) {
								inoutBusy.destroy(IOB);
								IOB = null;
							}								
						} catch (Exception err) {
							
						}
						available.release();
						resetIPAYTimer();
					}
				});
		
				cCommon.LAST_VALUE_COBRADO = cCommon
						.getLanguageString(R.string.Codigo_ultimo_ticket)
						+ " "
						+ cMain.nFormat.format(TICKET.GetCabecera().getImporte()
								.floatValue() + valor_propina);
				// A typed amount is the cash handed over. Below total plus tip, an error toast
				// appears, the overlay is removed, the permit released and nothing is charged;
				// above it, the change is shown. With a total of 18.50, keypad 20 shows change
				// 1.50 and charges 20, while keypad 10 is refused.
				if (KB_IsEmpty() == false) {
					float impo = 0;
					try {
						final Float value = Float.parseFloat(cMV
								.getValueAsString());
						impo = value.floatValue();
					} catch (Exception err) {
		
					}
					if (impo < TICKET.GetCabecera().getImporte().floatValue()
							+ valor_propina) {
						gsSioToast.ShowErrorToast(cCommon
								.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));
						try {
							synchronized (IOBOBJECT) {
								inoutBusy.destroy(IOB);
								IOB = null;
							}								
						} catch (Exception err) {
							
						}
						available.release();
					} else {
						if (impo > TICKET.GetCabecera().getImporte().floatValue()
								+ valor_propina) {
							gsSioToast
									.ShowSaleLongToast(cCommon
											.getLanguageString(R.string.Cambio_a_devolver_)
											+ " "
											+ cMain.nFormat
													.format(impo
															- (TICKET
																	.GetCabecera()
																	.getImporte()
																	.floatValue() + valor_propina)));
						}
		
						CR.FinalizarFast(impo,
								cCobroRapido.FastCobroKindEnum.Cash);
					}
				} else {
					// An empty keypad charges with 0 tendered. The break skips clearing a buffer
					// that is already empty.
					CR.FinalizarFast(0, cCobroRapido.FastCobroKindEnum.Cash);
					break;
				}
		
				KB_Clear();
			} else {
				resetIPAYTimer();
			}
			break;
		default:
			break;
		}	

	}

    /**
     * Exit for vending mode. A password card is shown, and the screen is left only when button 0
     * is pressed with the fixed code compared in the handler. Any other outcome clears
     * GUARDANDO_TICKET so the exit can be tried again.
     */
    protected void DoActionExitWithPWD() {
        final cVentaSecureExit cAMS = new cVentaSecureExit(this.context, this.context);
        cAMS.NombreActual = "";

        cAMS.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        cAMS.setCardKind(pEnum.CardKind.Unbound);
        cAMS.setCardParent(this.context);
        cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                if (ButtonId != 0 || !pBasics.isEquals(cAMS.GetCurrentValue(), "201020102010")) {
                    GUARDANDO_TICKET = false;
                }
                if (ButtonId == 0) {
                    if (pBasics.isEquals(cAMS.GetCurrentValue(), "201020102010")) {
                        // Accepted: an empty ticket is deleted and the screen finishes with D. A
                        // ticket with lines, or none, goes through CerrarPantalla(P).
                        if (TICKET != null) {
                            if (TICKET.GetLineasTicket().size() == 0) {
                                //Borrar el ticket si la hay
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
                                                    //Resultados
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
                                    cCommInstance.execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                                } else {
                                    callingIntent = new Intent();
                                    //Resultados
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
                            } else {
                                CerrarPantalla("P");
                            }
                        } else {
                            CerrarPantalla("P");
                        }
                    }
                }
                return true;
            }
        });
        //Crear el layout
        cAMS.CreateLayout("main");
    }

    /**
     * Handles action-bar buttons by code, ignoring case. Nothing happens until the ticket is
     * loaded.
     */
    @Override
    protected void DoAction(gsAction action) {
        cCommon.ClearSIOTOAST();

        if (LOADED) {
            if (action.getCodigo().equalsIgnoreCase("continuar")) {
                // Set before any branch so a second "continuar" arriving while the empty-ticket
                // delete is still running is ignored. The delete paths clear it again, after
                // finish(); the vending path clears it only when the password is not accepted.
                if (GUARDANDO_TICKET)
                    return;

                // The guard is set before the second LOADED check and before the vending branch.
                GUARDANDO_TICKET = true;

                if (!LOADED)
                    return;

                if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.vendingjura_market) {
                    DoActionExitWithPWD();
                    return;
                }

                //Antes de cerrar la pantalla, borrar el ticket si es nuevo.
                if (TICKET != null) {
                    // An empty ticket is deleted and the result is D. A ticket with lines, or no
                    // ticket, goes through CerrarPantalla(P).
                    if (TICKET.GetLineasTicket().size() == 0) {
                        //Borrar el ticket si la hay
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
                                            //Resultados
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
                            cCommInstance.execute(new cDBTicket.cCommDeleteTicketData[]{DATA});
                        } else {
                            callingIntent = new Intent();
                            //Resultados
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
                    } else {
                        CerrarPantalla("P");
                    }
                } else {
                    CerrarPantalla("P");
                }
            }

            if (action.getCodigo().equalsIgnoreCase("Cliente")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    // IS_CLIENTE_NOW keeps the pause and stop saves off while the client list is
                    // open.
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    IS_CLIENTE_NOW = true;
                    CTICKET.ShowViewClientes();
                }
            }
            if (action.getCodigo().equalsIgnoreCase("Tarifa")) {
                if (CTICKET != null) {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas();
                } else {
                    CTICKET.PARENTACTIVITY = this;
                    CTICKET.ShowViewTarifas();
                }
            }
            if (action.getCodigo().equalsIgnoreCase("CodBarras")) {
                // Camera barcode: the callback unregisters itself before handling the code, so
                // each TakeBarcode yields exactly one read.
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String barcode) {
                        pPipes.setOnBarcodeReaded(null);
                        ExternalBarcodeReaded(barcode);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (action.getCodigo().equalsIgnoreCase("Buscar")) {
                // Search dialog. An article result is added with the keypad's units and price
                // through AddProducto. Ticket button 0 saves the current ticket and opens the
                // chosen one. Button 3 opens the charge screen with RECOBRO for the chosen ticket
                // and does not wait for a result.
                final cBusqueda cAMS = new cBusqueda(context, context);

                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);
                //Establecer handler al hacer el Ok
                cAMS.setOnArticuloButtonClickListener(new cBusqueda.OnArticuloButtonClickListener() {
                    @Override
                    public Boolean ArticuloButtonClick(int ButtonId, String Codigo, ContentValues Articulo) {
                        AddProducto(Codigo, cPersistArticulos.generateArticulo(Codigo));
                        return true;
                    }
                });
                cAMS.setOnTicketButtonClickListener(new cBusqueda.OnTicketButtonClickListener() {
                    @Override
                    public Boolean TicketButtonClick(int ButtonId, String Caja, int Codigo, String Info) {
                        switch (ButtonId) {
                            case 0:
                                SaveTicketAndRecover(Caja, Codigo);
                                break;
                            case 3:
                                sdTicket TT = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);

                                cMain applicationContext = (cMain) context.getApplicationContext();
                                Intent pCobro = new Intent(pVenta.this, pCobro.class);

                                pCobro.putExtra("CAJA", CAJA);
                                pCobro.putExtra("CODIGO", new Integer(-1));
                                pCobro.putExtra("ZONA", ZONA);
                                pCobro.putExtra("PUESTO", PUESTO);
                                pCobro.putExtra("FAST", false);
                                pCobro.putExtra("FASTIMPORTE", 0.0F);
                                pCobro.putExtra("COBROCAJA", "");
                                pCobro.putExtra("COBROCODIGO", 0);
                                pCobro.putExtra("RECOBRO", true);
                                cMain.TICKET_COBRO = TT;
                                startActivity(pCobro);
                                break;
                        }
                        return true;
                    }
                });
                //Crear el layout
                cAMS.CreateLayout("main");
            }
            if (action.getCodigo().equalsIgnoreCase("Acciones")) {
                ShowActionsPopup();
            }
        }
    }

    /**
     * Adds an article from a scanner or camera read, or assigns the customer for a customer card.
     * Reads are ignored until the ticket is loaded, and the work runs on the main thread.
     */
    public void ExternalBarcodeReaded(final String barcode) {
        if (LOADED) {
            MAINLAYOUT.post(new Runnable() {
                @Override
                public void run() {
                    ContentValues CV = null;
                    ContentValues CV1 = cTicket.GetClienteByTarjeta(barcode);
                    if (CV1 != null) {
                        CTICKET.setCliente(CV1);
                    } else {
                        //Primero, buscar si es un código de balanza
                        cTicket.CBARPORPESOINFO CC = cTicket.descomponeCodigoBarras(barcode);

                        if (CC.isValid) {
                            // Weight or price barcode: units default to 1, and the decoded price
                            // is used when present.
                            Float unidades = (CC.unidades != null) ? CC.unidades : 1;
                            //Buscar el producto
                            try {
                                CV = cTicket.GetArticuloByCodigo(CC.codigo);
                                if (CV != null) {
                                    KB_Clear();
                                    if (TICKET == null) {

                                        LOADED = false;
                                        synchronized (IOBOBJECT) {
                                            if (IOB == null) {
                                                IOB = inoutBusy.show(pVenta.this, true);
                                            }
                                        }
                                    }
                                    if (CC.precio == null)
                                        CTICKET.AddProductoGeneric(CC.codigo, unidades, null, null, null, cPersistArticulos.generateArticulo(CC.codigo));
                                    else
                                        CTICKET.AddProductoGeneric(CC.codigo, unidades, null, null, CC.precio, cPersistArticulos.generateArticulo(CC.codigo));
                                    return;
                                }
                            } catch (Exception ex) {
                            }

                            pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), context);
                            if (PQ.Run()) {

                            }
                            // Unknown article in a valid weight code: after the message, input is
                            // unlocked and the buffer cleared.
                            LOADED = true;
                            KB_Clear();

                        } else {
                            // Plain barcodes go through AddProducto, so units or a price typed in
                            // the keypad apply to the scanned article.
                            CV = cTicket.GetArticuloByCodigoBarras(barcode);
                            if (CV != null) {
                                AddProducto(CV.getAsString("Codigo"), cPersistArticulos.generateArticulo(CV.getAsString("Codigo")));
                            } else {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));

                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Floating popup with the secondary actions, aligned right under the action bar. Optional
     * items follow the settings: reprint, the German work reprint (Germany with
     * FSC_TAX_GER_WORK_ACT A), the gift ticket, and the X report on local connections only. Clicks
     * go to DoPopupAction.
     */
    public void ShowActionsPopup() {
        BBAR = new gsActionBar(pVenta.this);
        BBAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Right);
        BBAR.setParentView(findActionBar(pVenta.this));
        BBAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);

        BBAR.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString(R.string.Abrir_Cajon), cCommon.getDrawable(R.drawable.act_cajon), ""));
        if (gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
            BBAR.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString(R.string.Reimprimir), cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }
        if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
            BBAR.AddAction(CreateAction("REIMPRIMIRWORK", cCommon.getLanguageString(R.string.ReimprimirWork), cCommon.getDrawable(R.drawable.act_reimprimir), ""));
        }
        BBAR.AddAction(CreateAction("EMAIL", cCommon.getLanguageString(R.string.Enviar_last_email), cCommon.getDrawable(R.drawable.act_email1), ""));
        BBAR.AddAction(CreateAction("CAJA", cCommon.getLanguageString(R.string.Movimientos_Parte_de_Caja), cCommon.getDrawable(R.drawable.act_movcaja), ""));
        BBAR.AddAction(CreateAction("PROFORMA", cCommon.getLanguageString(R.string.Proforma), cCommon.getDrawable(R.drawable.act_proforma1), ""));

        if (gsRegionData.GetConfigBoolean("TICKET_REGALO")) {
            BBAR.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString(R.string.Ticket_Regalo), cCommon.getDrawable(R.drawable.act_ticketregalo), ""));
        }
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.local) {
            BBAR.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString(R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));
        }

        //Asegura que las acciones anteriores se han creado, y después...
        BBAR.CreateVisualComponent();
        BBAR.Show();
    }

    /**
     * Dispatches sub-screen results by request code: 32 licence, 20 charge, 55 initial login, 100
     * client list, 50 and 52 logins, 103 article editor. Other codes are passed to the ticket
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle varExtras = null;
        if (data != null) varExtras = data.getExtras();
        switch (requestCode) {

        case 32:
            // Still unlicensed after the licence screen: a message is shown and the process is
            // killed.
            if (!cMain.isLicensed) {
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pMessage.removeOnMessageCallback();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
            }
            break;
        case 20:
            // Request 20 expects the COBRADO extra in its result.
            final Boolean cobrado = varExtras.getBoolean("COBRADO");
            IS_COBRANDO_NOW = false;
            if (cobrado) {

                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());

                final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");

                final String FORZARMESASINO = gsConfigData.GetConfig("CLNT", "FORZARMESASINO");

                Boolean RUNSIMPLIFIED = false;

                // RUNSIMPLIFIED keeps the screen open for the next sale. It is false when MODELO
                // is 1 or FORZARMESASINO is S.
                if (!pBasics.isEquals("1", MODELO) && !pBasics.isEquals("S", FORZARMESASINO)) RUNSIMPLIFIED=true;

                if (RUNSIMPLIFIED) {
                    cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));
                    if (TICKET != null) {
                        String _mCaja = TICKET.GetCabecera().getCaja();
                        int _mTicket = TICKET.GetCabecera().getNumticket();
                        String _mInvoice = cTicket.ObtenerInvoice(TICKET);
                        double _mTotal = cTicket.CalcularTotal(TICKET);
                        double _mDevolver = cTicket.CalcularCambio(TICKET);
                        double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
                        showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {
                            @Override
                            public void processed() {
                                // After the summary the ticket is released. USUARIOSINO S opens
                                // the login (request 52); otherwise a new ticket is created when
                                // MODELO is not 1.
                                CTICKET.ShowEmptyTicket();
                                TICKET.clearAllListeners();
                                CTICKET.TICKET = null;
                                TICKET = null;
                                final String USUARIOSINO = gsConfigData.GetConfig("CLNT", "USUARIOSINO");
                                if (pBasics.isEquals(USUARIOSINO, "S")) {
                                    if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = true;
                                    Intent login = new Intent(pVenta.this, pLoginNew.class);
                                    login.putExtra("INSIDEPLANO", true);
                                    startActivityForResult(login, 52);
                                } else {
                                    final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
                                    if (!pBasics.isEquals(MODELO, "1")) {
                                        CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    }

                                }
                            }
                        });
                    }

                } else {
                    // Otherwise the screen finishes with C after the summary.
                    if (TICKET != null) {
                        String _mCaja = TICKET.GetCabecera().getCaja();
                        int _mTicket = TICKET.GetCabecera().getNumticket();
                        String _mInvoice = cTicket.ObtenerInvoice(TICKET);
                        double _mTotal = cTicket.CalcularTotal(TICKET);
                        double _mDevolver = cTicket.CalcularCambio(TICKET);
                        double _mPropina = cTicket.GetPropina(TICKET.GetCabecera());
                        showLastTendered(_mCaja, _mTicket, _mTotal, _mPropina, _mDevolver, false, cCommon.LAST_VALUE_COBRADO, _mInvoice, new iLastTenderedCallback() {
                            @Override
                            public void processed() {
                                callingIntent = new Intent();
                                callingIntent.putExtra("CAJA", "");
                                callingIntent.putExtra("CODIGO", 0);
                                callingIntent.putExtra("LASTACTION", "C");
                                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.nFormat.format(TICKET.GetCabecera().getImporte().floatValue() + SetPropina(TICKET));
                                TICKET = null;
                                if (CTICKET != null) {
                                    CTICKET.CloseView();
                                    CTICKET.Destroy();
                                }
                                CTICKET = null;
                                setResult(1, callingIntent);
                                finish();
                            }
                        });
                    }

                }


            } else {
                // Not charged: if pCobro left a different object in TICKET_COBRO,
                // DuplicarTicketCompleto is applied from it onto TICKET, as in the proforma
                // refresh, and the ticket is then shown again.
                if (TICKET != null) {
                    cMain applicationContext = (cMain) context.getApplicationContext();
                    if (applicationContext.TICKET_COBRO != TICKET) cTicket.getzTicket().DuplicarTicketCompleto(applicationContext.TICKET_COBRO, TICKET);
                }
                if (CTICKET != null) CTICKET.ShowTicket(TICKET);
            }
            // The timer was stopped before the charge screen opened, so it is restarted for both
            // outcomes.
            resetIPAYTimer();
            break;
        case 55:
            // Successful startup login: busy overlay, new ticket, products page on small screens,
            // and the side and action bar of the new user. A failed login closes the screen.
            if (resultCode == 1) {
                synchronized (IOBOBJECT) {
                    if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                }
                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
                UpdateScreenOrientation();
                SetVentaActions();
            } else {
                TICKET = null;
                if (CTICKET != null) {
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;
                setResult(1, callingIntent);
                finish();
            }
            break;
        case 100:
            IS_CLIENTE_NOW = false;
            if (CTICKET != null) CTICKET.onActivityResult(requestCode, resultCode, data);
            break;
        case 50:
            // Login finished, so saving is allowed again. On success the ticket is credited to the
            // new user, and the screen follows that user's side and grid.
            if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = false;
            if (resultCode == 1) {
                if (TICKET != null) TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                UpdateScreenOrientation();
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelectionNoMove();
            }
            break;
        case 52:
            if (CTICKET != null) CTICKET.IS_LOGEANDO_NOW = false;
            // Login after a sale: a new ticket unless MODELO is 1. A cancelled login closes the
            // screen.
            if (resultCode == 1) {
                final String MODELO = gsConfigData.GetConfig("CLNT", "MODELO");
                if (!pBasics.isEquals(MODELO, "1")) {
                    CreateTicket(gsConfigData.GetConfig("CAJA", "CAJA"));
                }
                UpdateScreenOrientation();
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelectionNoMove();
            } else {
                TICKET = null;
                if (CTICKET != null) {
                    CTICKET.CloseView();
                    CTICKET.Destroy();
                }
                CTICKET = null;
                setResult(1, callingIntent);
                finish();

            }
            break;
        case 103:
            // Article editor closed. The grid reloads when an article was created.
            IS_CREANDO_NOW = false;
            if (resultCode == 1) {
                if (CPRODUCTOS != null) CPRODUCTOS.RefreshCurrentSelection(true);
            }
            break;
        default:
            if (CTICKET != null) CTICKET.onActivityResult(requestCode, resultCode, data);
            break;

        }
    }

    /**
     * Discards the current ticket after confirmation, for users with UP_BORRARTICKET. With no
     * ticket, the screen finishes with D straight away.
     */
    private void DescartarTicket() {

        if (TICKET == null) {
            callingIntent = new Intent();
            callingIntent.putExtra("CAJA", "");
            callingIntent.putExtra("CODIGO", 0);
            callingIntent.putExtra("LASTACTION", "D");
            if (CTICKET != null) {
                CTICKET.CloseView();
                CTICKET.Destroy();
            }
            CTICKET = null;
            setResult(1, callingIntent);
            finish();

        } else {
            boolean isAllowed = cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_BORRARTICKET);
            if (isAllowed) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarticket), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if (resultado != pQuestion.DialogResult.OK) return;
                        // With IMPRIMIR_DESCARTES, the ticket is voided and run through a fast
                        // charge that closes the screen. This follows a printer check and, for
                        // Belgium, a fiscal device check whose callback may run on another thread,
                        // so its work is posted.
                        if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
                            gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
                                @Override
                                public void onResult(gsDevicePRTStatus.Status status) {
                                    if (status == gsDevicePRTStatus.Status.Ok) {
                                        if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
                                            //Check fiscal device
                                            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                @Override
                                                public void onStatus(Transmission.Status STATUS) {
                                                    if (STATUS != Transmission.Status.OK && STATUS != Transmission.Status.WARNING) {
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                                            cTicket.getzTicket().VoidTicket(TICKET);
                                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                            ShowFastCobro(true);
                                                        } else {
                                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    cTicket.getzTicket().VoidTicket(TICKET);
                                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                                                    ShowFastCobro(true);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            cTicket.getzTicket().VoidTicket(TICKET);
                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                                            ShowFastCobro(true);
                                        }
                                    }
                                }
                            }, context);
                        } else if (TICKET != null) {
                            // Otherwise the ticket is saved and deleted in one request. On
                            // success, vending mode starts a new ticket and other modes finish
                            // with D; on failure an error is shown and the screen stays.
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", "Terminal=" + TICKET.GetCabecera().getCaja() + "; Receipt=" + TICKET.GetCabecera().getNumticket());
                            synchronized (IOBOBJECT) {
                                if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                            }
                            cDBTicket.cCommSaveTicketAndDelete cComm = new cDBTicket.cCommSaveTicketAndDelete();
                            cDBTicket.cCommSaveTicketAndDeleteData DATA = new cDBTicket.cCommSaveTicketAndDeleteData();
                            DATA.TRAINING = cMain.TRAINING;
                            DATA.TICKET = TICKET;
                            DATA.USUARIO = cMain.USUARIO;
                            DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
                            cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (IOBOBJECT) {
                                                inoutBusy.destroy(IOB);
                                                IOB = null;
                                            }
                                            if (resultado == syTickets.syResult.syOK) {
                                                final pPragma.pragmaKindEnum pragmaKindEnum = cMain.currentPragma.PRAGMAKIND;
                                                if (pragmaKindEnum == pPragma.pragmaKindEnum.vendingjura_market) {
                                                    synchronized (IOBOBJECT) {
                                                        if (IOB == null) IOB = inoutBusy.show(pVenta.this, true);
                                                    }
                                                    CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                                                    if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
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
                                                }
                                            } else {
                                                pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MensajeKind.Error);
                                            }
                                        }
                                    });
                                }
                            });
                            cComm.execute(DATA);
                        }
                    }
                });
            } else {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
            }
        }
    }

    /**
     * Resets the screen to a new ticket on the given terminal, with no zone or place, applies the
     * demo daily limit, and creates the ticket at once.
     */
    private void CreateTicket(String caja) {
        CAJA = caja;
        ZONA = "";
        PUESTO = "";
        CODIGO = -1;

        AUTOCREATE = true;

        LOADED = false;

        // Demo mode: count the tickets created today and stop after the daily limit
        if (cMain.isDemo && (cCore.ConnectionKind != cCore.ConnectionKindEnum.local)) {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(new Date()));
            String CAD = nowYYYYMMDD.toString();

            SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);

            int VECES = 0;
            if (!SP.contains(CAD)) {
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, 1);
                EDT.commit();
                VECES = 1;
            } else {
                VECES = SP.getInt(CAD, 0);
                ++VECES;
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putInt(CAD, VECES);
                EDT.commit();
            }

            if (VECES > 20) {

                pMessage.setOnMessageCallback(

                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                ForceCerrarPantalla();
                            }
                        }

                );

                pMessage.ShowMessage(this,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("MAX_DAY_TICKETS"));

                this.SetActionBar();

                return;
            }
        }

        // The licence expiry is checked on every 20th ticket of the day, and when there are none
        // yet. A count of 40 checks; 41 does not.
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 == 0) {
            cCommon.CheckExpireLicense(this, true);
        }

        // CODIGO was just set to -1 and AUTOCREATE to true, so the ticket is created at once
        // behind the busy overlay.
        if (CODIGO == -1) {
            if (AUTOCREATE) {
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
            } else {
                CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);

                LOADED = true;
            }
            if (!pBasics.isPlus8Inch() && (vPager != null)) {
                vPager.setCurrentItem(1);
            }
        } else {
            if (TICKET == null) {
                android.util.Log.d("pVenta", "Ticket = null");
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.ShowTicket(CAJA, CODIGO);
            } else {
                android.util.Log.d("pVenta", "Ticket != null");
                synchronized (IOBOBJECT) {
                    if (this.IOB == null) {
                        this.IOB = inoutBusy.show(this, true);
                    }
                }
                CTICKET.ShowTicket(TICKET);
            }
        }

    }

    /**
     * Closes without saving and returns the original CAJA and CODIGO with LASTACTION LOCK. It is
     * used when loading fails, the day is closed, or the demo limit is reached.
     */
    protected void ForceCerrarPantalla(){
        synchronized (IOBOBJECT) {
            inoutBusy.destroy(this.IOB);
            this.IOB = null;
        }
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA", CAJA);
        callingIntent.putExtra("CODIGO", CODIGO);
        callingIntent.putExtra("LASTACTION", "LOCK");
        CTICKET = null;
        if (CPRODUCTOS != null) {
            CPRODUCTOS.CloseView();
            CPRODUCTOS.Destroy();
        }
        CPRODUCTOS = null;
        cMV = null;
        setResult(1,callingIntent);
        finish();
    }
    /**
     * Leaves the screen, saving the ticket under lastAction. With the Belgian fiscal engine, the
     * fiscal device must be online first. If it is not, a modal message appears and
     * GUARDANDO_TICKET is cleared so the user can retry.
     */
    protected void CerrarPantalla(final String lastAction) {
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status status) {
                    if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                        // The status callback may arrive off the main thread, so the work is
                        // posted when needed.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                            GUARDANDO_TICKET = false;
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));
                                    GUARDANDO_TICKET = false;
                                }
                            });
                        }
                    } else {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            CerrarPantalla_Internal(lastAction);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    CerrarPantalla_Internal(lastAction);
                                }
                            });
                        }
                    }
                }
            });
        }else {
            CerrarPantalla_Internal(lastAction);
        }
    }

    /**
     * Cierra la ventana cerrando todo lo referente
     */
    protected void CerrarPantalla_Internal(String __LASTACTION) {
        // SAVED is set first so that onPause and onStop do not save the ticket again while it is
        // being closed.
        SAVED = true;

        // The customer display is cleared and goes back to its slideshow.
        VFD_Clear();
        if (DeviceVFD != null) {
            DeviceVFD.enableSlideShow();
        }

        synchronized (IOBOBJECT) {
            inoutBusy.destroy(IOB);
            IOB = null;
        }

        //Save the ticket
        if (CTICKET != null) {
            // A ticket without a zone is a counter ticket and is named before it is parked; table
            // tickets skip the dialog.
            if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona())) {
                //Muestra la screen para cambiar el nombre del ticket
                cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);
                cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
                cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
                cAMS.setCardKind(pEnum.CardKind.Unbound);
                cAMS.setCardParent(context);

                cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value) {
                        // Button 1 cancels and releases the guard. The exception is when the
                        // proximity reader is configured and its last read was the empty sequence:
                        // then every button goes ahead. Both remaining branches store the typed
                        // name.
                        if ((cCommon.IsPRXDeviceConfigured() && pBasics.isEquals(cCommon.GetPRXLastValueReaded(), cCommon.GetPRXEmptySequence())) || ButtonId != 1) {
                            if (ButtonId == 0) {
                                TICKET.GetCabecera().Freeze();
                                TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                            } else {
                                TICKET.GetCabecera().Freeze();
                                TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
                            }

                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                try {
                                    cPrintParser.FiscalKindEnum KIND;
                                    // Belgium: the parked ticket is first fiscalized as a
                                    // proforma, a sale when the total is zero or more and a refund
                                    // otherwise (a total of -12.40 gives a refund). The fiscal
                                    // header fields are filled for the transmission and blanked
                                    // again afterwards.
                                    if (TICKET.GetCabecera().getImporte() >= 0) {
                                        KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                                    } else {
                                        KIND = cPrintParser.FiscalKindEnum.ProformaRefund;
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                                    cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                                        @Override
                                        public void onFinished(Transmission.Status status) {
                                            // Failed transmission: the fields are reset, a message
                                            // is shown, the guard is released, and the screen
                                            // stays.
                                            if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                Runnable myRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TICKET.GetCabecera().setCajaFiscal("");
                                                        TICKET.GetCabecera().setNumfiscal(null);
                                                        TICKET.GetCabecera().setFechaCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") + " Unit0");
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                };
                                                mainHandler.post(myRunnable);
                                            } else {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                Runnable myRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Success: the park is logged, and the proforma is
                                                        // printed in format CLNT FORMATO, or 1 when empty.
                                                        // The fields are reset, a toast appears for WARNING,
                                                        // and the ticket is saved before the screen
                                                        // finishes.
                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                                        try {
                                                            String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true, cCore.LanguageIdPrinter, false);
                                                            } else {
                                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, false);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }

                                                        TICKET.GetCabecera().setCajaFiscal("");
                                                        TICKET.GetCabecera().setNumfiscal(null);
                                                        TICKET.GetCabecera().setFechaCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro("");
                                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                                        if (status == Transmission.Status.WARNING) {
                                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                        }

                                                        callingIntent = new Intent();

                                                        if (TICKET != null) {
                                                            CTICKET.SaveTicket();
                                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                                        } else {
                                                            //UNLOCK TICKET
                                                            if (CODIGO.intValue() > -1) {
                                                                // No ticket: a ticket opened from outside (CODIGO
                                                                // above -1) is unlocked without waiting for the
                                                                // result.
                                                                cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                                                cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                                                DATA.TRAINING = cMain.TRAINING;
                                                                DATA.CAJA = CAJA;
                                                                DATA.CODIGO = CODIGO;
                                                                cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                                            }
                                                            callingIntent.putExtra("CAJA", "");
                                                            callingIntent.putExtra("CODIGO", 0);

                                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                                        }

                                                        {
                                                            TICKET = null;
                                                            if (CTICKET != null) {
                                                                CTICKET.CloseView();
                                                                CTICKET.Destroy();
                                                            }
                                                            CTICKET = null;
                                                            if (CPRODUCTOS != null) {
                                                                CPRODUCTOS.CloseView();
                                                                CPRODUCTOS.Destroy();
                                                            }
                                                            CPRODUCTOS = null;
                                                            cMV = null;

                                                            setResult(1, callingIntent);
                                                            finish();
                                                        }
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                };
                                                mainHandler.post(myRunnable);
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    GUARDANDO_TICKET = false;
                                }
                            } else {

                                // Other engines: SaveTicket with a completion listener. The screen
                                // finishes with the ticket's terminal and number once saving
                                // completes.
                                callingIntent = new Intent();
                                if (TICKET != null) {
                                    CTICKET.SaveTicket(new cTicketVista.ISaveTicketListener() {
                                        @Override
                                        public void OnComplete() {

                                            Log.v("pVenta", "SAVING COMPLETED");

                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                            TICKET = null;
                                            if (CTICKET != null) {
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET = null;
                                            if (CPRODUCTOS != null) {
                                                CPRODUCTOS.CloseView();
                                                CPRODUCTOS.Destroy();
                                            }
                                            CPRODUCTOS = null;
                                            cMV = null;

                                            setResult(1, callingIntent);
                                            finish();
                                            GUARDANDO_TICKET = false;
                                        }
                                    });
                                } else {
                                    //UNLOCK TICKET
                                    if (CODIGO.intValue() > -1) {
                                        // Without a ticket, the screen finishes only after the
                                        // unlock completes. With CODIGO -1 it finishes at once.
                                        cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                        cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                        DATA.TRAINING = cMain.TRAINING;
                                        DATA.CAJA = CAJA;
                                        DATA.CODIGO = CODIGO;
                                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        callingIntent.putExtra("CAJA", "");
                                                        callingIntent.putExtra("CODIGO", 0);

                                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                                        TICKET = null;
                                                        if (CTICKET != null) {
                                                            CTICKET.CloseView();
                                                            CTICKET.Destroy();
                                                        }
                                                        CTICKET = null;
                                                        if (CPRODUCTOS != null) {
                                                            CPRODUCTOS.CloseView();
                                                            CPRODUCTOS.Destroy();
                                                        }
                                                        CPRODUCTOS = null;
                                                        cMV = null;

                                                        setResult(1, callingIntent);
                                                        finish();
                                                        GUARDANDO_TICKET = false;
                                                    }
                                                });
                                            }
                                        });
                                        cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                    } else {

                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);

                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        TICKET = null;
                                        if (CTICKET != null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        if (CPRODUCTOS != null) {
                                            CPRODUCTOS.CloseView();
                                            CPRODUCTOS.Destroy();
                                        }
                                        CPRODUCTOS = null;
                                        cMV = null;

                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;
                                    }
                                }
                            }
                        } else {
                            GUARDANDO_TICKET = false;
                        }
                        return true;
                    }
                });
                cAMS.CreateLayout("main");
            } else if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && TICKET != null) {
                // Fiscalize the proforma before parking the ticket
                try {
                    // Table ticket under Belgium: the same proforma fiscalization, without the
                    // name dialog.
                    cPrintParser.FiscalKindEnum KIND;
                    if (TICKET.GetCabecera().getImporte() >= 0) {
                        KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                    } else {
                        KIND = cPrintParser.FiscalKindEnum.ProformaRefund;
                    }


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");


                    TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                    TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                    TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                    TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                    TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                    cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                        @Override
                        public void onFinished(Transmission.Status status) {
                            if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL") + " Unit1");
                                        GUARDANDO_TICKET = false;
                                    }
                                };
                                mainHandler.post(myRunnable);
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "RECEIPT", "Receipt parked");

                                        try {
                                            String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                                cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true, cCore.LanguageIdPrinter, false);
                                            } else {
                                                cTicket.getzTicket().PrintProforma(TICKET, 1, true, cCore.LanguageIdPrinter, false);
                                            }
                                        } catch (Exception ignored) {
                                        }

                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                        if (status == Transmission.Status.WARNING) {
                                            gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        }

                                        callingIntent = new Intent();

                                        if (TICKET != null) {
                                            CTICKET.SaveTicket();
                                            callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                            callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        } else {
                                            //UNLOCK TICKET
                                            if (CODIGO.intValue() > -1) {
                                                cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                                                cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                                                DATA.TRAINING = cMain.TRAINING;
                                                DATA.CAJA = CAJA;
                                                DATA.CODIGO = CODIGO;
                                                cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                                            }
                                            callingIntent.putExtra("CAJA", "");
                                            callingIntent.putExtra("CODIGO", 0);

                                            callingIntent.putExtra("LASTACTION", __LASTACTION);
                                        }

                                        {
                                            TICKET = null;
                                            if (CTICKET != null) {
                                                CTICKET.CloseView();
                                                CTICKET.Destroy();
                                            }
                                            CTICKET = null;
                                            if (CPRODUCTOS != null) {
                                                CPRODUCTOS.CloseView();
                                                CPRODUCTOS.Destroy();
                                            }
                                            CPRODUCTOS = null;
                                            cMV = null;

                                            setResult(1, callingIntent);
                                            finish();
                                        }
                                        GUARDANDO_TICKET = false;
                                    }
                                };
                                mainHandler.post(myRunnable);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    GUARDANDO_TICKET = false;
                }
            } else {

                callingIntent = new Intent();
                if (TICKET != null) {
                    // Table tickets on other engines use SaveTicketAndUnLock, and the result
                    // carries the ticket's terminal and number.
                    CTICKET.SaveTicketAndUnLock(new cTicketVista.ISaveTicketListener() {
                        @Override
                        public void OnComplete() {

                            Log.v("pVenta", "SAVING AND UNLOCK COMPLETED");

                            if (TICKET != null) {
                                try {
                                    callingIntent.putExtra("CAJA", TICKET.GetCabecera().getCaja());
                                    callingIntent.putExtra("CODIGO", TICKET.GetCabecera().getNumticket());
                                } catch (Exception ignored) {
                                }
                            }

                            callingIntent.putExtra("LASTACTION", __LASTACTION);

                            TICKET = null;
                            if (CTICKET != null) {
                                CTICKET.CloseView();
                                CTICKET.Destroy();
                            }
                            CTICKET = null;
                            if (CPRODUCTOS != null) {
                                CPRODUCTOS.CloseView();
                                CPRODUCTOS.Destroy();
                            }
                            CPRODUCTOS = null;
                            cMV = null;

                            setResult(1, callingIntent);
                            finish();
                            GUARDANDO_TICKET = false;
                        }
                    });
                } else {
                    //UNLOCK TICKET
                    if (CODIGO.intValue() > -1)
                    {
                        cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();
                        cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
                        DATA.TRAINING = cMain.TRAINING;
                        DATA.CAJA = CAJA;
                        DATA.CODIGO = CODIGO;
                        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);

                                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                                        TICKET = null;
                                        if (CTICKET != null) {
                                            CTICKET.CloseView();
                                            CTICKET.Destroy();
                                        }
                                        CTICKET = null;
                                        if (CPRODUCTOS != null) {
                                            CPRODUCTOS.CloseView();
                                            CPRODUCTOS.Destroy();
                                        }
                                        CPRODUCTOS = null;
                                        cMV = null;

                                        setResult(1, callingIntent);
                                        finish();
                                        GUARDANDO_TICKET = false;
                                    }
                                });
                            }
                        });
                        cCommInstance.execute(new cDBTicket.cCommUnlockTicketData[]{DATA});
                    } else {

                        callingIntent.putExtra("CAJA", "");
                        callingIntent.putExtra("CODIGO", 0);

                        callingIntent.putExtra("LASTACTION", __LASTACTION);

                        TICKET = null;
                        if (CTICKET != null) {
                            CTICKET.CloseView();
                            CTICKET.Destroy();
                        }
                        CTICKET = null;
                        if (CPRODUCTOS != null) {
                            CPRODUCTOS.CloseView();
                            CPRODUCTOS.Destroy();
                        }
                        CPRODUCTOS = null;
                        cMV = null;

                        setResult(1, callingIntent);
                        finish();
                        GUARDANDO_TICKET = false;

                    }
                }
            }
        } else {
            // With no ticket view there is nothing to close, so the guard is released.
            GUARDANDO_TICKET = false;
        }
    }

	/**
	 * Switches to another ticket chosen in the search, saving the current one first. Under Belgium
	 * this happens only when the fiscal device is online.
	 */
	protected void SaveTicketAndRecover(final String _caja, final int _codigo) {
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(Transmission.Status status) {
					if (status!= Transmission.Status.OK && status!= Transmission.Status.WARNING)
						if (Looper.myLooper()==Looper.getMainLooper()){
							pMessage.ShowMessageModal(context,
									cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
							);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(context,
											cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
									);
								}
							});
						}
					else{
						if (Looper.myLooper()==Looper.getMainLooper()){
							SaveTicketAndRecover_Internal(_caja, _codigo);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									SaveTicketAndRecover_Internal(_caja, _codigo);
								}
							});
						}
					}
				}
			});
		}else{
			SaveTicketAndRecover_Internal(_caja, _codigo);
		}
	}

	protected boolean AreLinesEntered(sdTicket THETICKET) {
		// True when the ticket exists and has at least one line.
		return THETICKET!=null && THETICKET.GetLineasTicket() != null && THETICKET.GetLineasTicket().size() > 0;
	}

	/**
	 * A counter ticket with lines is named first, and button 1 cancels the switch. Otherwise a
	 * ticket with lines is saved and an empty one deleted, and the chosen ticket is shown. With no
	 * ticket, one opened from outside is unlocked first.
	 */
	protected void SaveTicketAndRecover_Internal(final String _caja, final int _codigo)
	{
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()) && AreLinesEntered(TICKET))
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);

			cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);

			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler()
			{
				@Override
				public Boolean ValueButtonClick(Object sender, final int ButtonId, ArrayList<String> value)
				{
					if (ButtonId == 1)
					{
						return true;
					}
					else
					{
						if (ButtonId == 0)
						{
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();
						if (TICKET != null)
						{
							CTICKET.SaveTicket();
							CTICKET.ShowTicket(_caja, _codigo);
						}
						else
						{
							if (CODIGO > -1)
							{
								cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

								cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
								DATA.TRAINING = cMain.TRAINING;
								DATA.CAJA = CAJA;
								DATA.CODIGO = CODIGO;

								cCommInstance.execute(DATA);
							}

							CTICKET.ShowTicket(_caja, _codigo);
						}

						return true;
					}

				}
			});

			cAMS.CreateLayout("main");


		}
		else
		{
			if (TICKET != null)
			{
				if (AreLinesEntered(TICKET))
				{
					CTICKET.SaveTicket();
				}
				else
				{
					cDBTicket.cCommDeleteTicket cCommInstance = new cDBTicket.cCommDeleteTicket();

					cDBTicket.cCommDeleteTicketData DATA = new cDBTicket.cCommDeleteTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = TICKET.GetCabecera().getCaja();
					DATA.CODIGO = TICKET.GetCabecera().getNumticket();
					DATA.USUARIO = cMain.USUARIO;
					DATA.ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");

					cCommInstance.execute(DATA);
				}

				CTICKET.ShowTicket(_caja, _codigo);
			}
			else
			{
				if (CODIGO > -1)
				{
					cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

					cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = CAJA;
					DATA.CODIGO = CODIGO;

					cCommInstance.execute(DATA);
				}

				CTICKET.ShowTicket(_caja, _codigo);
			}
		}
	}


	/**
	 * Same as SaveTicketAndRecover, but the target is a table code that RecoverOrCreateTicket
	 * resolves.
	 */
	protected void SaveTicketAndRecoverTable(final String mesa)
	{
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
				@Override
				public void onStatus(Transmission.Status status) {
					if (status!= Transmission.Status.OK && status!= Transmission.Status.WARNING)
						if (Looper.myLooper()==Looper.getMainLooper()){
							pMessage.ShowMessageModal(context,
									cComponentsCommon.getMasterLanguageString("Información al usuario"),
									cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
							);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									pMessage.ShowMessageModal(context,
											cComponentsCommon.getMasterLanguageString("Información al usuario"),
											cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO")
									);
								}
							});
						}
					else{
						if (Looper.myLooper()==Looper.getMainLooper()){
							SaveTicketAndRecoverTable_Internal(mesa);
						}else{
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									SaveTicketAndRecoverTable_Internal(mesa);
								}
							});
						}
					}
				}
			});
		}else{
			SaveTicketAndRecoverTable_Internal(mesa);
		}
	}

	/**
	 * Here the switch waits for the save or unlock to finish: RecoverOrCreateTicket runs only on
	 * syOK. Counter tickets are named first, even when they are empty.
	 */
	protected void SaveTicketAndRecoverTable_Internal(final String mesa)
	{
		if (TICKET != null && !pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getZona()))
		{
			final cVentaCambioNombreTicket cAMS = new cVentaCambioNombreTicket(context, context);

			cAMS.NombreActual = TICKET.GetCabecera().getNombreParking();
			cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			cAMS.setCardKind(pEnum.CardKind.Unbound);
			cAMS.setCardParent(context);

			cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler()
			{
				@Override
				public Boolean ValueButtonClick(Object sender, final int ButtonId, ArrayList<String> value)
				{
					if (ButtonId == 1)
					{
						return true;
					}
					else
					{
						if (ButtonId == 0)
						{
							TICKET.GetCabecera().Freeze();
							TICKET.GetCabecera().setNombreParking(cAMS.GetCurrentValue());
						}

						callingIntent = new Intent();
						if (TICKET != null)
						{
							cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

							cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
							DATA.TRAINING = cMain.TRAINING;
							DATA.TICKET = TICKET;
							cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
								@Override
								public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
								{
									if (resultado == syTickets.syResult.syOK){
										RecoverOrCreateTicket(mesa);
									}
								}
							});

							cCommInstance.execute(DATA);
						}
						else
						{
							if (CODIGO > -1)
							{
								cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

								cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
								DATA.TRAINING = cMain.TRAINING;
								DATA.CAJA = CAJA;
								DATA.CODIGO = CODIGO;

								cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
									@Override
									public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
									{
										if (resultado == syTickets.syResult.syOK){
											RecoverOrCreateTicket(mesa);
										}
									}
								});

								cCommInstance.execute(DATA);
							}
						}

						return true;
					}

				}
			});

			cAMS.CreateLayout("main");


		}
		else
		{
			if (TICKET != null)
			{
				cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

				cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
				DATA.TRAINING = cMain.TRAINING;
				DATA.TICKET = TICKET;
				cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
					@Override
					public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
					{
						if (resultado == syTickets.syResult.syOK){
							RecoverOrCreateTicket(mesa);
						}
					}
				});

				cCommInstance.execute(DATA);
			}
			else
			{
				if (CODIGO > -1)
				{
					cDBTicket.cCommUnlockTicket cCommInstance = new cDBTicket.cCommUnlockTicket();

					cDBTicket.cCommUnlockTicketData DATA = new cDBTicket.cCommUnlockTicketData();
					DATA.TRAINING = cMain.TRAINING;
					DATA.CAJA = CAJA;
					DATA.CODIGO = CODIGO;

					cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted()	{
						@Override
						public void onCompleted(syTickets.syResult resultado, sdTicket elemento)
						{
							if (resultado == syTickets.syResult.syOK){
								RecoverOrCreateTicket(mesa);
							}
						}
					});

					cCommInstance.execute(DATA);
				}
				else
				{
					// Nothing to save or unlock, so the table is recovered directly.
					RecoverOrCreateTicket(mesa);
				}
			}
		}
	}

	/**
	 * Adds an article using the keypad's units and price. Keypad 2*1.5 adds 2 units at 1.5; 4.99
	 * adds 1 unit at 4.99; 3* adds 3 units at the tariff price; an empty keypad adds 1 unit at the
	 * tariff price.
	 */
	protected void AddProducto(String producto, cPersistArticulos.cArticulo ARTICULO)
	{
		cCommon.ClearSIOTOAST();
		Float importe = null;
		float unidades = 1;

		// No ticket yet: input is locked and the busy overlay shown while adding creates one.
		if (TICKET == null)
		{
			LOADED = false;
			synchronized (IOBOBJECT) {
				if (IOB == null)
				{
					IOB = inoutBusy.show(this, true);
				}
			}
		}

		if (!KB_IsEmpty())
		{
			if (KB_IsUnits()) unidades = KB_GetUnits();
			if (KB_IsPrice())
			{
				// If the user may not set this price, the add is cancelled and the lock taken
				// above is undone.
				if (!CTICKET.CanChangePrice(producto,true, ARTICULO))
				{
					KB_Clear();

					if (TICKET == null) LOADED = true;
					synchronized (IOBOBJECT)
					{
						inoutBusy.destroy(IOB);
						IOB = null;
					}

					return;
				}
				importe = KB_GetPrice();
			}
		}

		KB_Clear();
		if (CTICKET != null) CTICKET.AddProductoGeneric(producto, unidades, null, null, importe, ARTICULO);
	}

	/**
	 * Opens the client maintenance screen; its result comes back as request 100.
	 */
	public void ShowViewClientes()	{
		Intent pML = new Intent(context, pMantenimientosLauncher.class);

	    pML.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));

	    startActivityForResult(pML, 100);
	}

	protected void KB_Clear()
	{
		if (cMV != null) cMV.clearValue();
	}

	protected boolean KB_IsEmpty()
	{
		// Empty when there is no keypad or its value is null or empty.
		if (cMV == null) return true;
		if (!pBasics.isNotNullAndEmpty(cMV.getValueAsString()))return true;

		return false;
	}

	protected boolean KB_IsPercent()
	{
		// Percent entries contain % anywhere. The units and price helpers treat them as neither.
		if (cMV == null) return false;
		if (!pBasics.isNotNullAndEmpty(cMV.getValueAsString()))return false;
		if (cMV.getValueAsString().contains("%")) return true;

		return false;
	}

	/**
	 * Returns the number before %: 15% gives 15, and an unreadable number gives 0.
	 */
	protected float KB_GetPercent()
	{
		float f = 0;
		if (KB_IsPercent())
		{
			try {
				String VV = cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("%"));
				f = Float.parseFloat(VV);
			}
			catch (Exception e) {};
		}

		return f;
	}

	// The keypad value is read as "units*price"; a lone "-" becomes "-1*".
	protected boolean KB_IsPrice()
	{
		if (KB_IsEmpty()) return false;
		if (KB_IsPercent()) return false;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		// With a *, there is a price only if something follows it: 3*2 has one, 3* does not.
		// Without a *, the whole value is a price, so 7 means price 7.
		if (cMV.getValueAsString().indexOf("*") != -1)
		{
			if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length() - 1) return true;
		}
		else return true;

		return false;
	}

	/**
	 * The price part: the whole value when there is no *, otherwise the text after *. 3* gives 0,
	 * because the empty text fails to parse.
	 */
	protected float KB_GetPrice()
	{
		float f = 0;
		if (KB_IsEmpty()) return f;
		if (KB_IsPercent()) return f;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		if (cMV.getValueAsString().indexOf("*") == -1)
		{
			try {
				f = Float.parseFloat(cMV.getValueAsString());
			}
			catch (Exception e) {};
		}
		else
			if (cMV.getValueAsString().indexOf("*") < cMV.getValueAsString().length())
				try {
					f = Float.parseFloat(cMV.getValueAsString().substring(cMV.getValueAsString().indexOf("*") + 1));
				}
				catch (Exception e) {};

		return f;
	}

	protected boolean KB_IsUnits()
	{
		// Units need a * after the first character: 3*2 and 3* have units, while *2 and 7 do not.
		if (KB_IsEmpty()) return false;
		if (KB_IsPercent()) return false;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		if (cMV.getValueAsString().indexOf("*") > 0) return true;

		return false;
	}

	/**
	 * Units are the part before *, defaulting to 1. 3*2 gives 3; - is rewritten to -1* and gives
	 * -1; x*2 gives 1.
	 */
	protected float KB_GetUnits()
	{
		float f = 1;
		if (KB_IsEmpty()) return f;
		if (KB_IsPercent()) return f;

		if (pBasics.isEquals(cMV.getValueAsString(), "-")) cMV.setValue("-1*");
		if (cMV.getValueAsString().indexOf("*") > 0)
			try {
				f = Float.parseFloat(cMV.getValueAsString().substring(0, cMV.getValueAsString().indexOf("*")));
			}
			catch (Exception e) {};

		return f;
	}
	/**
	 * Popup over a long-pressed grid item. It offers a favourite toggle, two price-change actions
	 * (shown but disabled when the price may not be changed) and, for stock-controlled articles,
	 * stock figures or a still-calculating note. The DUMMY entries run no action.
	 */
	public void ShowLongClickPopup(cVentaProductosAdapterItem elemento, cPersistArticulos.cArticulo ARTICULO) {

		this.ABAR = new gsActionBar(context);
		this.ABAR.setParentView(elemento);
		this.ABAR.SelectedBackground = cCommon.getDrawable(R.drawable.gridview_closedborder_4_blue);
		this.ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Floating);
		
		if (ARTICULO.isfavorito==true){
			ABAR.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString(R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), ARTICULO));
		}else{
			ABAR.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString(R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), ARTICULO));
		}
		
		if (this.CTICKET.CanChangePrice(elemento.getCodigo(), false, ARTICULO)) 
			ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO));
		else 
			ABAR.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString(R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), ARTICULO, false));			

		if (this.CTICKET.CanChangePrice(elemento.getCodigo(), false, ARTICULO)) 
			ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO));
		else 
			ABAR.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString(R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), ARTICULO, false));			

		if ((ARTICULO!=null)&&(cCommon.IsStocksAvailable())&&ARTICULO.controlastock) {
			if (ARTICULO.isstockinfoupgraded){
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_actual_) + " "+psCommon.uFormat.format(ARTICULO.stockactual), null, ARTICULO));
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.Stock_minimo_)+ " "+psCommon.uFormat.format(ARTICULO.stockminimo), null, ARTICULO));
			}else{
				ABAR.AddAction(CreateAction("DUMMY", cCommon.getLanguageString(R.string.CALCULATING_CHECKLATER), null, ARTICULO));
			}
		}
		// An external listener receives the filled bar and decides how to show it.
		if (this.onCreatePopupViewListener!=null)
			this.onCreatePopupViewListener.OnShow(this.ABAR);
		else {
			this.ABAR.CreateVisualComponent();
			this.ABAR.Show();
		}
		
	}
	
	/**
	 * Builds an enabled Custom action wired to OALIST. elemento travels in InfoExtra, where
	 * DoPopupAction reads the article.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento) {
		
		gsAction gsA = new gsAction(); 
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(this.OALIST);
		gsA.InfoExtra = elemento;
		return gsA;
	}
	
	/**
	 * Same as the other overload, but the enabled state is set from the argument after being set
	 * to true.
	 */
	public gsAction CreateAction(String codigo, String caption, Drawable image, Object elemento, boolean enabled) {
		
		gsAction gsA = new gsAction(); 
		gsA.setCodigo(codigo);
		gsA.setCaption(caption);
		gsA.setIsEnabled(true);
		gsA.setBitmapResource(image);
		gsA.setAction(pEnum.ToolBarAction.Custom);
		gsA.addOnActionListener(this.OALIST);
		gsA.setIsEnabled(enabled);
		gsA.InfoExtra = elemento;
		return gsA;
	}	
	
	public void setOnCreatePopupViewListener(CreatePopupViewListener listener) { 
		this.onCreatePopupViewListener = listener; 
	} 	
	
	/**
	 * Runs popup actions by code. Price changes take the units from the keypad (default 1) and
	 * hide ABAR. Favourite changes update the database and the article object, refill the
	 * favourites list and refresh it in the grid. The remaining codes come from the Acciones popup
	 * and hide BBAR.
	 */
	protected void DoPopupAction(gsAction action) {
		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecio")) {
			float unidades = (float) 1.0;
			if (!this.KB_IsEmpty()) {
				if (this.KB_IsUnits()) unidades = this.KB_GetUnits();
				this.KB_Clear();				
			}
			this.CTICKET.ShowViewChangePriceAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistArticulos.cArticulo)action.InfoExtra);
			this.ABAR.Hide();
		}
		if (pBasics.isEquals(action.getCodigo(), "CambiarPrecioTarifa")) {
			float unidades = (float) 1.0;
			if (!this.KB_IsEmpty()) {
				if (this.KB_IsUnits()) unidades = this.KB_GetUnits();
				this.KB_Clear();				
			}
			this.CTICKET.ShowViewChangePriceTarifaAuto(((cPersistArticulos.cArticulo)action.InfoExtra).codigo, unidades, null, null, null, (cPersistArticulos.cArticulo)action.InfoExtra);
			this.ABAR.Hide();
		}		
		if (pBasics.isEquals(action.getCodigo(), "NOFavorito")) {
			cTicket.SetArticuloDesactivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
			((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito=false;
			cPersistFamilias.getArticulos("*****").Fill();
			this.ABAR.Hide();
			if (this.CPRODUCTOS!=null) this.CPRODUCTOS.RefreshFavoritos();			
		}
		if (pBasics.isEquals(action.getCodigo(), "SIFavorito")) {
			cTicket.SetArticuloActivarFavorito(((cPersistArticulos.cArticulo)action.InfoExtra).codigo);
			((cPersistArticulos.cArticulo)action.InfoExtra).isfavorito=true;
			cPersistFamilias.getArticulos("*****").Fill();
			this.ABAR.Hide();
			if (this.CPRODUCTOS!=null) this.CPRODUCTOS.RefreshFavoritos();
		}
		if (pBasics.isEquals(action.getCodigo(), "ABRIRCAJON")) {
			this.Accion_AbrirCajon();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIR")) {
			this.Accion_Reimprimir();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "REIMPRIMIRWORK")) {
			this.Accion_ReimprimirGermany();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "PROFORMA")) {
			this.Accion_Proforma();
			this.BBAR.Hide();			
		}
		if (pBasics.isEquals(action.getCodigo(), "CAJA")) {
			this.Accion_AddMovimientoCaja();
			this.BBAR.Hide();			
		}
		
		if (pBasics.isEquals(action.getCodigo(), "TICKETREGALO")) {
			this.Accion_Regalo();
			this.BBAR.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
			this.Accion_EmailLastTicket();
			this.BBAR.Hide();
		}
		
		if (pBasics.isEquals(action.getCodigo(), "INFORMEX")) {
			this.Accion_PrintX(true, true);
			this.BBAR.Hide();
		}
	}
	
	void Accion_AbrirCajon() {
		// Needs UP_ABRIRCAJON. The opening is also recorded as a cash-drawer action.
		if (cDBUsuarios.IsUserAllowed(cDBUsuarios.UserPermissionsEnum.UP_ABRIRCAJON)) {
			this.DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else 
			pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));	
		
	}
	
	/**
	 * Reprints the last sale as a German work ticket. It needs a previous sale (LastCobroCodigo
	 * not 0) and REPRINT_TICKET.
	 */
	void Accion_ReimprimirGermany() {
		
			if (cMain.LastCobroCodigo==0){
				pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));	
			}else if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			}else{
				this.GetTicketForEditing(cMain.LastCobroCaja, cMain.LastCobroCodigo, new IGetTicketCompleted() {
					@Override
					public void Completed(final sdTicket ticket) {
						//Posiblemente accedemos a la interfaz pero 
						//estamos en un thread 
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (ticket!=null){
									
									String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK");
									
									// FSC_TAX_GER_WORK A asks for the four work parameters,
									// pre-filled from the ticket's GERMAN_PARAM1 to 4 data, and
									// button 0 stores them. Either way the ticket type becomes
									// GERMW, the ticket is saved and then printed locally in
									// format CLNT FORMATO, or 1 when empty.
									if (pBasics.isEquals("A", VALOR)) {
										
										final cVentaGermanWork cVGW = new cVentaGermanWork(context, context);
										
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!=null){
											cVGW.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!=null){
											cVGW.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!=null){
											cVGW.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
										}
										if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!=null){
											cVGW.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();
										}
									
										cVGW.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
										cVGW.setCardKind(pEnum.CardKind.Unbound);
										cVGW.setCardParent(context);
										
										cVGW.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler(){
											@Override
											public Boolean ValueButtonClick(Object sender, int ButtonId,ArrayList<String> value) {
												if (ButtonId == 0) {
													
													ticket.SetInfoExtraTicket("GERMAN_PARAM1_DATA", cVGW.GetParam1Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", cVGW.GetParam2Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", cVGW.GetParam3Value());
													ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", cVGW.GetParam4Value());
													ticket.GetCabecera().setTipoTicket("GERMW");
													
													SetTicketEdited(ticket, new IGetTicketCompleted() {
														@Override
														public void Completed(
																final sdTicket ticket) {
															//Posiblemente accedemos a la interfaz pero 
															//estamos en un thread 
															Handler handler = new Handler(Looper.getMainLooper());
															handler.post(new Runnable() {
																@Override
																public void run() {
																	if (ticket!=null) {
																		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
																		if (DevicePRT!=null) {
																			try {
																				String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
																				if (!pBasics.isNotNullAndEmpty(sFormato)) 
																				{
																					int iFormato = 1;
																					cPrintParser.PrintTicket(cTicket.getzTicket(), 
																						ticket, iFormato,									
																						true, 
																						false, 
																						true); 
																					DevicePRT.ClosePort();
																					DevicePRT.DisposePort();
																				}
																				else 
																				{
																					int iFormato = Integer.parseInt(sFormato);
																					cPrintParser.PrintTicket(cTicket.getzTicket(), 
																							ticket, iFormato,									
																							true, 
																							false, 
																							true); 
																					DevicePRT.ClosePort();
																					DevicePRT.DisposePort();
																				}						
																			}catch (Exception e){}
																		}
																	}else{
																		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
																	}
																}
															});											
														}});
												}
												return true;
											}});
										
										cVGW.CreateLayout("main");
									}else
									{
										ticket.GetCabecera().setTipoTicket("GERMW");
										 
										SetTicketEdited(ticket, new IGetTicketCompleted() {		
											@Override
											public void Completed(final sdTicket ticket) {
												//Posiblemente accedemos a la interfaz pero 
												//estamos en un thread 
												Handler handler = new Handler(Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (ticket!=null) {
															gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
															if (DevicePRT!=null) {
																try {
																	String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
																	if (!pBasics.isNotNullAndEmpty(sFormato)) 
																	{
																		int iFormato = 1;
																		cPrintParser.PrintTicket(cTicket.getzTicket(), 
																			ticket, iFormato,									
																			true, 
																			false, 
																			true); 
																		DevicePRT.ClosePort();
																		DevicePRT.DisposePort();
																	}
																	else 
																	{
																		int iFormato = Integer.parseInt(sFormato);
																		cPrintParser.PrintTicket(cTicket.getzTicket(), 
																				ticket, iFormato,									
																				true, 
																				false, 
																				true); 
																		DevicePRT.ClosePort();
																		DevicePRT.DisposePort();
																	}						
																}catch (Exception e){}
															}
														}else{
															pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
														}
													}
												});
												
												
											}
										});		
									}
								}else{
									pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MensajeKind.Alert);
								}
							}
						});

					}
				});
			}	
			
	}

	/**
	 * Local connections read the ticket directly and pass it, or null on error, to the callback.
	 * Server connections send a print request for the last sale.
	 */
	void GetTicketForEditing(String Caja, Integer Codigo, IGetTicketCompleted callback) {
		switch (cCore.ConnectionKind) {
		case local:
			try {
				sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo);
				if (callback!=null) callback.Completed(ticket);
			}catch (Exception ex) {
				if (callback!=null) callback.Completed(null);				
			}
			break;
		case sioges:
		case siodroid:
			cDBTicket.cCommPrintTicket cCommInstance = new cDBTicket.cCommPrintTicket();
			
			cDBTicket.cCommPrintTicketData DATA = new cDBTicket.cCommPrintTicketData();
			DATA.CAJA = cMain.LastCobroCaja;
			DATA.CODIGO = cMain.LastCobroCodigo;
			DATA.TRAINING = cMain.TRAINING;
			cCommInstance.execute(DATA);			
			break;
		}
		
	}
	
	interface IGetTicketCompleted { 
		public void Completed(sdTicket ticket);
	} 		

	
	/**
	 * Saves the ticket and passes the saved ticket to the callback, or null when saving fails.
	 * PRINT is requested only when IMPRACTIVA is S and no local printer is configured.
	 */
	void SetTicketEdited(sdTicket ticket, IGetTicketCompleted callback) {
		cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
		
		cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
		
		DATA.TRAINING = cMain.TRAINING;
		DATA.TICKET = ticket;
		if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")
				&& !dDevices.IsDeviceConfiguredPRT()) {
			DATA.PRINT = true;
		}else{
			DATA.PRINT = false;
		}
				
		cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() { 
	        
	        @Override
	        public void onCompleted(syTickets.syResult resultado, sdTicket elemento) { 
	           if (resultado==syTickets.syResult.syOK){
	        	   if (callback!=null) callback.Completed(elemento);
	           }
	           else
	           {
	        	   if (callback!=null) callback.Completed(null);				   
	           }
	       }
	    });
	
		cCommInstance.execute(DATA);			
		
	}

	/**
	 * Reprints the last sale. A configured local printer prints it here in format CLNT FORMATO.
	 * Otherwise a local connection tries the printer and reports when there is none, and server
	 * connections send a reprint request. Print errors are swallowed.
	 */
	void Accion_Reimprimir() {
        if (cMain.LastCobroCodigo==0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
        } else
            if (dDevices.IsDeviceConfiguredPRT()) {
            try {
                sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                        cMain.LastCobroCodigo);

                gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                if (DevicePRT != null) {
                    String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                    int iFormato=1;
                    if (!pBasics.isNotNullAndEmpty(sFormato))
                        iFormato=1;
                    else
                        iFormato= Integer.parseInt(sFormato);
                    cPrintParser.PrintTicket(cTicket.getzTicket(),lastTicket, iFormato, true, false, true);
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                }

            } catch (Exception e) {}

            } else
                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                    cMain.LastCobroCodigo);

                            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                            if (DevicePRT != null) {
                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                int iFormato=1;
                                if (!pBasics.isNotNullAndEmpty(sFormato))
                                    iFormato=1;
                                else
                                    iFormato= Integer.parseInt(sFormato);
                                cPrintParser.PrintTicket(cTicket.getzTicket(),lastTicket, iFormato, true, false, true);
                                DevicePRT.ClosePort();
                                DevicePRT.DisposePort();
                            } else
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),  cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        } catch (Exception e) {}

                    break;
                    case siodroid:
                    case sioges:
                    cDBTicket.cCommPrintTicket cCommInstance = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData DATA=new cDBTicket.cCommPrintTicketData();
                    DATA.CAJA=cMain.LastCobroCaja;
                    DATA.CODIGO=cMain.LastCobroCodigo;
                    DATA.TRAINING=cMain.TRAINING;
                    DATA.REPRINT=true;
                    cCommInstance.execute(DATA);
                    break;
            }
    }

    void Accion_EmailLastTicket() {
        // A sale counter of 0 means no previous sale exists.
        if (cMain.LastCobroCodigo == 0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else {
            sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                    cMain.LastCobroCodigo);
            if (lastTicket != null)
                cCobroRapido.SendTicketEmail(lastTicket,"",null);
        }

    }

    /**
     * Reprints the last sale as a gift ticket after a blocking confirmation. Server connections
     * without a local printer send the request instead.
     */
    void Accion_Regalo() {
        if (cMain.LastCobroCodigo==0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else {
            pQuestion PQ=new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                    ,cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);
            if (PQ.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                cMain.LastCobroCodigo);

                        String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if(dDevices.IsDeviceConfiguredPRT()) {
                            if(cCommon.isNotNullAndEmpty(sFormato))
                                cTicket.getzTicket().PrintTicketRegalo(lastTicket, Integer.parseInt(sFormato), true);
                            else
                                cTicket.getzTicket().PrintTicketRegalo(lastTicket, 1, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (cCore.ConnectionKind) {
                        case local: {
                            try {
                                sdTicket lastTicket = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                        cMain.LastCobroCodigo);

                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(sFormato))
                                        cTicket.getzTicket().PrintTicketRegalo(lastTicket, Integer.parseInt(sFormato), true);
                                    else
                                        cTicket.getzTicket().PrintTicketRegalo(lastTicket, 1, true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case sioges:
                        case siodroid: {
                            cDBTicket.cCommPrintTicketRegalo cCommProformaInstance = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData DATA = new cDBTicket.cCommPrintTicketRegaloData();
                            DATA.TRAINING = cMain.TRAINING;
                            DATA.CAJA = cMain.LastCobroCaja;
                            DATA.CODIGO = cMain.LastCobroCodigo;
                            cCommProformaInstance.execute(DATA);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects the plain text of rendered template items for the log. Image items are skipped, as
     * are null texts and the literal text null.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems) {
        ArrayList<String> LIST=new ArrayList<String>();
        for (TemplateManager.TemplateCreatedItem TCI: tcItems) {
            if(TCI._Image!=null) {
            }
            if(TCI._AccessText!=null && !pBasics.isEquals(TCI._AccessText.getText(),"null"))
                LIST.add(TCI._AccessText.getText());
        }

        return LIST;
    }

    /**
     * Asks whether to print the employee X report. Errors while preparing it are swallowed.
     */
    public void Accion_PrintX(final boolean Print_Articulos, final boolean Print_Tramos) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY), context,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if(resultado == pQuestion.DialogResult.OK) {
                            try {
                                Accion_PrintXInternal(Print_Articulos, Print_Tramos);
                            }catch (Exception ex) {
                            }
                        }
                    }
                }
        );

    }

    /**
     * Prints the X report over all dates for the current employee once the printer is Ok. Under
     * Belgium the report is also rendered from the Xemployee template, with the region prefix
     * applied, and its text written to the log.
     */
    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException{
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status status) {
                        if (status == gsDevicePRTStatus.Status.Ok) {
                            try {
                                pDateRange valor1 = new pDateRange();
                                valor1.AllDates = true;
                                cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, valor1, 0, false,
                                    new cZReport.ZGeneratedCallback() {
                                        @Override
                                        public void onGenerated(final ZData receipt) {

                                            try {
                                                // The generated callback may run on a thread without
                                                // a looper. Looper.prepare throws when the thread
                                                // already has one, and that is ignored.
                                                Looper.prepare();
                                            } catch (Exception ex) {

                                            }

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {

                                                    if (receipt != null) {
                                                            String PruebaReceipt="PruebaReceipt";
                                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);
                                                            String REGION_PREFIX="";
                                                            float fCorrector;


                                                            float SIZECOMPRESS = 11;
                                                            float SIZENORMAL = 15;

                                                            ArrayList<TemplateManager.TemplateCreatedItem> tCIL=null;

                                                            // En Bélgica el contenido del informe X también se registra en el log
                                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                                                TemplateManager TM = null;

                                                                {
                                                                    TemplateManager templateManagerLog;
                                                                    templateManagerLog = new TemplateManager();

                                                                    templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
                                                                    //AA es el tamaño de la pantalla al que se quiere escalar
                                                                    double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3;
                                                                    if (AA < 0)
                                                                        AA = 0;
                                                                    // Scale factor 1 + 0.0667 × (screen inches - 3),
                                                                    // never below 1; a 10-inch screen gives about 1.47.
                                                                    // The sizes that end up in effect are SIZECOMPRESS
                                                                    // 11 and SIZENORMAL 15, which are assigned last.
                                                                    fCorrector = (float) (1f + 0.0667f * AA);
                                                                    templateManagerLog.sizeCompress = 7.9f * fCorrector;
                                                                    templateManagerLog.sizeNormal = 12f * fCorrector;
                                                                    templateManagerLog.sizeCompress = SIZECOMPRESS;
                                                                    templateManagerLog.sizeNormal = SIZENORMAL;

                                                                    gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();

                                                                    if (DevicePRTLog == null)
                                                                        templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                    else
                                                                        templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                                                                    templateManagerLog.DevicePRT = DevicePRTLog;

                                                                    REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
                                                                    if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                                                                        REGION_PREFIX = REGION_PREFIX + "/";

                                                                    {
                                                                        TM = new TemplateManager();
                                                                        TM.PrintLanguage = cCore.LanguageIdPrinter;

                                                                        TM.sizeCompress = 7.9f * fCorrector;
                                                                        TM.sizeNormal = 12f * fCorrector;
                                                                        TM.sizeCompress = SIZECOMPRESS;
                                                                        TM.sizeNormal = SIZENORMAL;

                                                                        if (DevicePRTLog == null)
                                                                            TM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                        else
                                                                            TM.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                                                                        TM.DevicePRT = DevicePRTLog;

                                                                        TM.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Xemployee" + ".xml"), "ES", PruebaReceipt, "xml/"+"Xemployee"+".xml");
                                                                    }

                                                                    CustomViewEngine EngineLog = new CustomViewEngine();
                                                                    EngineLog.setDataToPrint(receipt);

                                                                    try {
                                                                        tCIL = EngineLog.Print(TM, "ES", PruebaReceipt);
                                                                        pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }

                                                                }
                                                            }
                                                    }
                                                }catch (Exception ex) {
                                                }
                                            }
                                        });
                                        }
                                    }
                                );
                            }catch (Exception ex) {}
                        }
                    }
                }, context);
    }

    /**
     * Prints a proforma of the current ticket. The ticket is first saved without unlocking. On
     * remote connections the saved ticket is read back into TICKET before printing continues.
     */
    void Accion_Proforma() {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket cCommInstance = new  cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.UNLOCK = false;
            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {

                    if (cCore.ConnectionKind!=cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket cCommRInstance = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData RDATA = new cDBTicket.cCommGetTicketData();
                        RDATA.TRAINING = cMain.TRAINING;
                        RDATA.CAJA = TICKET.GetCabecera().getCaja();
                        RDATA.CODIGO = TICKET.GetCabecera().getNumticket();
                        cCommRInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                if (resultado == syTickets.syResult.syOK) {
                                    if (elemento != null)
                                        cTicket.getzTicket().DuplicarTicketCompleto(elemento, TICKET);
                                    if (Looper.myLooper()==Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doProformaFase1(TICKET);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        cCommRInstance.execute(RDATA);
                    } else {
                        if (Looper.myLooper()==Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });
            cCommInstance.execute(DATA);
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }

    }

    /**
     * Checks the printer, then, under Belgium, fiscalizes the proforma (sale or refund by the sign
     * of the total) before phase 2. A failed transmission shows a message and blanks the fiscal
     * header fields.
     */
    private void doProformaFase1(final sdTicket TICKET) {
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
            @Override
            public void onResult(gsDevicePRTStatus.Status status) {
                if (status== gsDevicePRTStatus.Status.Ok) {
                    if (cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium) {
                        try {
                            cPrintParser.FiscalKindEnum KIND = cPrintParser.FiscalKindEnum.ProformaSale;
                            if (TICKET.GetCabecera().getImporte()>=0) KIND=cPrintParser.FiscalKindEnum.ProformaSale;
                            else KIND = cPrintParser.FiscalKindEnum.ProformaRefund;

                            new SimpleDateFormat("yyyyMMddHHmmss");
                            TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig("CAJA", "CAJA"));
                            TICKET.GetCabecera().setNumfiscal(TICKET.GetCabecera().getNumticket());
                            TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                            TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
                            TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));

                            cPrintParser.FiscalizeTicket(TICKET, KIND, new cPrintParser.OnFiscalizeListener() {
                                @Override
                                public void onFinished(final Transmission.Status status) {
                                    if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            if (status == Transmission.Status.WARNING)
                                                gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                            pVenta.this.doProformaFase2(TICKET);
                                        } else {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    if (status == Transmission.Status.WARNING)
                                                        gsSioToast.ShowWarningLongToast(cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                    pVenta.this.doProformaFase2(TICKET);
                                                }
                                            });
                                        }
                                    } else {
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
                                            TICKET.GetCabecera().setCajaFiscal("");
                                            TICKET.GetCabecera().setNumfiscal(null);
                                            TICKET.GetCabecera().setFechaCobro("");
                                            TICKET.GetCabecera().setUsuarioCobro("");
                                            TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                        } else {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));
                                                    TICKET.GetCabecera().setCajaFiscal("");
                                                    TICKET.GetCabecera().setNumfiscal(null);
                                                    TICKET.GetCabecera().setFechaCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro("");
                                                    TICKET.GetCabecera().setUsuarioCobro_Nombre("");
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        }catch (IOException e){
                        }
                    } else {
                        pVenta.this.doProformaFase2(TICKET);
                    }
                }
            }
        },context);
    }

    /**
     * With a local printer, the proforma prints directly and the payment lines go to state D.
     * Otherwise the ticket is saved first; local connections then print and server connections
     * request the proforma. Both then set the payments to D, delete the fiscal extra-info keys and
     * blank the fiscal header fields.
     */
    private void doProformaFase2(final sdTicket TICKET) {
        if (dDevices.IsDeviceConfiguredPRT()) {

            try {
                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");

                if (dDevices.IsDeviceConfiguredPRT()) {
                    if (cCommon.isNotNullAndEmpty(sFormato)) {
                        cTicket.getzTicket().PrintProforma(TICKET,Integer.parseInt(sFormato), true);
                    } else {
                        cTicket.getzTicket().PrintProforma(TICKET,1, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                pago.setEstado("D");
            }
        } else {
            cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();

            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.PRINT = false;

            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {

                    if (resultado == syTickets.syResult.syOK) {
                        switch (cCore.ConnectionKind) {
                            case local:
                                try {
                                    String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");

                                    if (dDevices.IsDeviceConfiguredPRT()) {
                                        if (cCommon.isNotNullAndEmpty(sFormato)) {
                                            cTicket.getzTicket().PrintProforma(TICKET, Integer.parseInt(sFormato), true);
                                        } else {
                                            cTicket.getzTicket().PrintProforma(TICKET, 1, true);
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                                    pago.setEstado("D");
                                }

                                TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
                                TICKET.DeleteInfoExtraTicket("PLU_HASH");
                                TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                TICKET.DeleteInfoExtraTicket("BFB_DATE");
                                TICKET.DeleteInfoExtraTicket("BFB_TIME");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                TICKET.GetCabecera().setCajaFiscal("");
                                TICKET.GetCabecera().setNumfiscal(null);
                                TICKET.GetCabecera().setFechaCobro("");
                                TICKET.GetCabecera().setUsuarioCobro("");
                                TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                break;
                          case siodroid:
                          case sioges:
                              cDBTicket.cCommProformaTicket cCommProformaInstance = new cDBTicket.cCommProformaTicket();
                              cDBTicket.cCommProformaTicketData DATA = new cDBTicket.cCommProformaTicketData();
                              DATA.TRAINING = cMain.TRAINING;
                              DATA.CAJA = TICKET.GetCabecera().getCaja();
                              DATA.CODIGO = TICKET.GetCabecera().getNumticket();

                              cCommProformaInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                  @Override
                                  public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                      for (sdTicketPago pago : TICKET.GetPagosTicket()) {
                                          pago.setEstado("D");
                                      }

                                      TICKET.DeleteInfoExtraTicket("FB_SIGNATURE");
                                      TICKET.DeleteInfoExtraTicket("PLU_HASH");
                                      TICKET.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                      TICKET.DeleteInfoExtraTicket("BFB_DATE");
                                      TICKET.DeleteInfoExtraTicket("BFB_TIME");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                      TICKET.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                      TICKET.GetCabecera().setCajaFiscal("");
                                      TICKET.GetCabecera().setNumfiscal(null);
                                      TICKET.GetCabecera().setFechaCobro("");
                                      TICKET.GetCabecera().setUsuarioCobro("");
                                      TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                  }
                              });

                              cCommProformaInstance.execute(DATA);
                              break;
                        }
                    }
                }
            });

            cCommInstance.execute(DATA);
        }
    }

    void Accion_FicheRepas() {
        if (cMain.LastCobroCodigo == 0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
    }

    /**
     * Cash movements screen for this terminal and its open cash report in the current mode.
     * Request 33 ends up with the ticket view, like other codes with no case of their own.
     */
    private void Accion_AddMovimientoCaja() {
        final Intent iCajaMovimientos = new Intent(this, pCaja.class);
        iCajaMovimientos.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        iCajaMovimientos.putExtra("CAJA", cTicket.Get_Caja());
        iCajaMovimientos.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMain.TRAINING));
        startActivityForResult(iCajaMovimientos, 33);
    }

  /**
   * Shows the sale summary or a toast, then continues. SHOWLASTRECEIPTPAYMENT A always shows the
   * box. C shows it only after the full charge screen, so fast charges get the toast.
   */
  protected void showLastTendered(String caja, int ticket, double total, double propina, double devolucion, boolean cobrorapido, String compoundlastcobro, String invoice, final iLastTenderedCallback callback){
    boolean MUSTSHOW = false;
    String VALOR = gsConfigData.GetConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");

    if (pBasics.isEquals("A", VALOR)) MUSTSHOW = true;
    if (pBasics.isEquals("C", VALOR) && !cobrorapido) MUSTSHOW = true;

    if (MUSTSHOW){
      final cEndSaleBox ESB = new cEndSaleBox(context);
      ESB.mTicketCaja = caja;
      ESB.mTicketNumber = ticket;
      ESB.mInvoiceAmount = total;
      ESB.mInvoicePropina = propina;
      ESB.mInvoiceReturn = devolucion;
      ESB.mInvoiceNumber = invoice;
      ESB.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
        @Override
        public void onResult(Object sender, cEndSaleBox.DialogResultEnum resultado) {
          // Only OK runs the callback. The other buttons run their action without continuing.
          switch (resultado) {
            case OK:
              if (callback!=null) callback.processed();
              break;
            case CashDrawer:
              Accion_AbrirCajon();
              break;
            case Reprint:
              Accion_Reimprimir();
              break;
            case SendEmail:
              Accion_EmailLastTicket();
              break;
            case GermanPrint:
              Accion_ReimprimirGermany();
              break;
            case Gift:
              Accion_Regalo();
              break;
          }
        }
      });
      ESB.RunNoModal();
    } else {
      // No box: the last-sale text appears as a toast and the flow continues at once.
      gsSioToast.ShowSaleLongToast(compoundlastcobro);
      if (callback!=null) callback.processed();
    }
  }
}
