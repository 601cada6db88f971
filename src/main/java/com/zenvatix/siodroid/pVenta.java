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

/**
 * Sales screen: shows the current ticket and the product pages, and reacts to card readers by
 * setting the customer or switching the user.
 */
public class pVenta extends cSiodroidActivity {
    CirclePageIndicator indicator;

    /**
     * One permit with fair ordering makes the semaphore a mutex that grants waiters in arrival
     * order.
     */
    private static final int MAX_AVAILABLE = 1;

    private sdTicket TICKET;

    public static final String TAG = "pVenta";

    static Integer ACTIVITY_CREATE = 0;
    /**
     * Static lock, shared by every instance, so that checking and creating IOB happen together and
     * only one busy indicator is shown.
     */
    private static final Object IOBOBJECT = new Object();

    private boolean ASK_USER = false;

    inoutBusy IOB = null;

    boolean ISKEYBOARDVISIBLE = false;

    Timer countdownIPAYTimer = null;
    /**
     * Delay in milliseconds: 60000 ms = 60 s.
     */
    long countdownIPAYDelay = 60000;

    boolean isIPAYConfigured = false;

    protected Intent callingIntent;

    Object SYNCSETSEMAPHORE = new Object();

    boolean ISPAYTRANSMIITING = false;


    /**
     * Does nothing unless IPAY is configured and a timer exists. A cancelled java.util.Timer
     * cannot be scheduled again, so the reference is cleared and a new Timer is needed for the
     * next countdown. Repeated calls are harmless.
     */
    public void disableIPAYTimer() {
        if (isIPAYConfigured && countdownIPAYTimer != null) {
            countdownIPAYTimer.cancel();
            countdownIPAYTimer.purge();
            countdownIPAYTimer = null;
        }
    }

    private String FAMILIA = "";

    private Integer CODIGO;

    private String CAJA;
    private String ZONA;
    private String PUESTO;

    private String RecoverOrCreateTicket_ZONA;

    private Boolean AUTOCREATE = false;
    private String LAST_KEYBOARD_STATE = "";

    private boolean LOADED = false;

    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;

    public boolean IS_CLIENTE_NOW = false;

    private cTicketVista CTICKET;
    private cVentaProductos CPRODUCTOS;
    private cBotoneraTicket cMV;
    private cBotoneraVentaInferior cMI;
    private dProductoLinea LPRODUCTO;

    gsDeviceDRA DeviceDRA;
    gsDeviceSCN DeviceSCN;
    gsDeviceVFD DeviceVFD;
    gsDeviceWAN DeviceWAN;

    RelativeLayout MAINLAYOUT;

    private Context context;

    /**
     * Card data from the serial device. A customer card sets the ticket's customer, a user card
     * switches the signed-in user, and anything else shows an alert.
     */
    gsBaseDevice.OnSerialReceiverListener DeviceWAN_OnAsyncDataReceived = new gsBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String CADENA) {
            // Reads are ignored until LOADED is true. onCreate resets it to false, and only the
            // path that pre-creates a new ticket sets it to true here.
            if (!LOADED) return;
            if (MAINLAYOUT != null) {
                // The handler is posted to the layout so it runs on the UI thread. If the layout
                // does not exist yet, the read is dropped.
                MAINLAYOUT.post(new Runnable() {
                    @Override
                    public void run() {

                        //tarjeta de cliente no debe entrar dentro de analizar tarjeta
                        ContentValues CV1 = cTicket.GetClienteByTarjeta(CADENA);
                        if (CV1 != null) {
                            // A customer card with no open ticket is ignored silently.
                            if (TICKET != null) {
                                CTICKET.setCliente(CV1);
                            }
                        } else {
                            ContentValues CV = cTicket.GetUsuarioByTarjeta(CADENA);
                            if (CV != null) {
                                // A card whose TipoAcceso is "T" is a training user. A login that
                                // would switch between training and live mode is rejected and the
                                // current user stays signed in.
                                boolean _TRAINING = CV.getAsString("TipoAcceso").equals("T");

                                // TRAINING is unboxed here, so it must already be set before any
                                // card is read.
                                if (cMain.TRAINING.booleanValue() != _TRAINING) {
                                    gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

                                    TheMensaje.setKind(pEnum.MensajeKind.Alert);
                                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Tipo_de_usuario_no_compatible));
                                    TheMensaje.setExtendedInfo("");

                                    TheMensaje.Run();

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
                                    // The last user is stored in the default preferences, where it
                                    // outlives this session.
                                    EE.putString("lastuser", CV.getAsString("Codigo"));
                                    EE.commit();

                                    // Permissions are cleared after the user changes so that the
                                    // previous user's rights are not applied to the new one.
                                    cDBUsuarios.ClearPermissions();

                                    // The open ticket is reassigned to the new user as its
                                    // creator; without a ticket only the session user changes.
                                    if (TICKET != null) {
                                        TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                                    }

                                }

                            } else {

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
     * Card data from the proximity reader. Same as the serial handler, plus the empty-sequence
     * behaviour and parking after an unknown card.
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

                            // When the reader reports its empty sequence, the configured
                            // sales-screen behaviour decides what happens: ParkReceipt parks the
                            // ticket and clears the user, TenderReceipt opens fast payment. Any
                            // other setting falls through to the user lookup below with that same
                            // sequence.
                            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), sequence)) {
                                // The ADMIN user is never parked or logged out by the empty
                                // sequence; the read is simply dropped.
                                if (pBasics.isEquals(cMain.USUARIO, "ADMIN")) return;

                                switch (cCommon.GetPRXSalesScreenBehavior()) {
                                    case ParkReceipt:

                                        Action_Park();

                                        cMain.USUARIO = "";
                                        cMain.USUARIO_NOMBRE = "";
                                        cMain.USUARIO_FOTO = null;
                                        return;

                                    case TenderReceipt:

                                        // The IPAY countdown is stopped before fast payment opens.
                                        disableIPAYTimer();

                                        ShowFastCobro(true);

                                        return;
                                }
                            }

                            ContentValues CV = cTicket.GetUsuarioByTarjeta(sequence);
                            if (CV != null) {
                                boolean _TRAINING = CV.getAsString("TipoAcceso").equals("T");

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

                                // Whatever the answer, closing the dialog for an unknown card
                                // parks the ticket and clears the user, so the screen is not left
                                // open under an unrecognised card. The serial-device path does not
                                // do this.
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

    private boolean GUARDANDO_TICKET = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "pVenta: onCreate()");

        super.onCreate(savedInstanceState);
        context = this;

        SetTitle(R.string.tituloventa);

        CAJA = this.getIntent().getStringExtra("CAJA");
        ZONA = this.getIntent().getStringExtra("ZONA");
        PUESTO = this.getIntent().getStringExtra("PUESTO");
        // A missing CODIGO extra reads as 0, not -1.
        CODIGO = this.getIntent().getIntExtra("CODIGO", 0);
        AUTOCREATE = this.getIntent().getBooleanExtra("AUTOCREATE", false);

        ASK_USER = this.getIntent().getBooleanExtra("ASK_USER", false);

        LAST_KEYBOARD_STATE = "";

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);

        if (!SetScreenView()) {
            ForceCerrarPantalla();
        } else {
            UpdateScreenOrientation();
            LOADED = false;

            //LICENCIA TEMPORAL: MAXIMO 20 TICKETS AL DIA
            if (cMain.isDemo) {
                if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                    StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(new Date()));

                    String CAD = nowYYYYMMDD.toString();

                    SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);

                    int VECES = 0;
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

                    if (VECES > 20) {

                        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                pVenta.this.ForceCerrarPantalla();
                            }
                        });

                        pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));

                        // The action bar is still set up before returning, so the screen behind
                        // the message is complete.
                        SetActionBar();

                        return;

                    }
                }
            }

            if (!ASK_USER) {
                // CODIGO -1 means a new ticket. Any other value, including the default 0 when the
                // extra is absent, loads the ticket CODIGO of CAJA.
                if (CODIGO == -1) {
                    // AUTOCREATE creates the ticket at once behind a busy indicator. Otherwise the
                    // ticket is only pre-created, stocks are recalculated when STOCKENVENTA is
                    // "S", and card reads are enabled.
                    if (AUTOCREATE) {
                        synchronized (IOBOBJECT) {
                            if (IOB == null) {
                                IOB = inoutBusy.show(pVenta.this, true);
                            }
                        }
                        CTICKET.CreateNewTicket(ZONA, PUESTO, CAJA);
                    } else {
                        CTICKET.PreCreateNewTicket(ZONA, PUESTO, CAJA);

                        if ("S".equals(gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) cPersistFamilias.RecalculateStocks();

                        LOADED = true;
                    }
                    // Below 8 inches the pager opens on its second page.
                    if (!pBasics.isPlus8Inch() && vPager != null) vPager.setCurrentItem(1);
                } else {
                    // Without a ticket object, the ticket is looked up by CAJA and CODIGO.
                    // Otherwise the ticket already held is shown.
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
                // When the user must be asked first, the login screen is started with request code
                // 55 and no ticket is loaded here.
                Intent login = new Intent(this, pLoginNew.class);

                login.putExtra("INSIDEPLANO", true);

                startActivityForResult(login, 55);
            }

            SetActionBar();

            // The callback removes itself first so it runs only once. Declining to enter a licence
            // code kills the whole process. Accepting opens the licence page with request code 32.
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
    LinearLayout keyboardView;
    /**
     * Serves the two fixed layouts in LL as pager pages. saveState returns null, so no page state
     * is kept across restores.
     */
    private class sliderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return LL.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // LL[position] must be filled before the pager asks for that page.
            LinearLayout theObject = LL[position];
            ((ViewPager) collection).addView(theObject, 0);
            return theObject;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the layout returned from instantiateItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    LinearLayout rootView;
    sliderPagerAdapter vPageAdapter;
    cCustomViewPager vPager;
    /**
     * Exactly two pages. getCount returns this length.
     */
    LinearLayout[] LL = new LinearLayout[2];
    boolean isScreenNormal = true;

    gsActionBar ABAR = null;
    gsActionBar BBAR;

    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);

    public interface CreatePopupViewListener {
        public void OnShow(gsActionBar bar);
    }

    cExporterPaymentSkeleton mEXPY = null;

    protected cCobroRapido.FastCobroKindEnum mFastCobroKind = cCobroRapido.FastCobroKindEnum.NotAnalyzed;

    /**
     * Popup actions go to DoPopupAction; changes in enabled state are ignored.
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
}
