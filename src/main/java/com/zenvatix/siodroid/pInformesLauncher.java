/*
 * Shows one report page inside a single activity. The integer "LAUNCH" extra of the starting
 * intent becomes an InformePagesEnum, and CreateOption builds the matching report object into the
 * main layout. Every later action for that page runs through a switch on the same enum value:
 * RefreshView after a configuration change, Command_Generic when an export or print entry is
 * picked, and CanClose then Close when the user leaves. The print button opens a floating action
 * bar, and each entry carries the page in InfoExtra so the pick is routed back to the right
 * report. The layouts must be found before the footer and the report are built, which fixes the
 * order of calls in onCreate.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.ToolBarAction;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.components.gsActionBar.gsActionBarKindEnum;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsAction.OnActionListener;
import com.zenvatix.siodroid.cCommon.InformePagesEnum;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper.HelpIndex;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.reports.aListadoArticulos;
import com.zenvatix.siodroid.reports.aListadoClientes;
import com.zenvatix.siodroid.reports.aListadoComparativaTarifas;
import com.zenvatix.siodroid.reports.aListadoDeudasClientes;
import com.zenvatix.siodroid.reports.aListadoEvolucionAnual;
import com.zenvatix.siodroid.reports.aListadoEvolucionMensual;
import com.zenvatix.siodroid.reports.aListadoFamilias;
import com.zenvatix.siodroid.reports.aListadoImpuestosDesglosados;
import com.zenvatix.siodroid.reports.aListadoLineasDescartadas;
import com.zenvatix.siodroid.reports.aListadoProveedores;
import com.zenvatix.siodroid.reports.aListadoRolloFiscal;
import com.zenvatix.siodroid.reports.aListadoTarifas;
import com.zenvatix.siodroid.reports.aListadoTicketMedio;
import com.zenvatix.siodroid.reports.aListadoTickets;
import com.zenvatix.siodroid.reports.aListadoTicketsCliente;
import com.zenvatix.siodroid.reports.aListadoTicketsDescartados;
import com.zenvatix.siodroid.reports.aListadoUsuariosWINWOUT;
import com.zenvatix.siodroid.reports.aListadoVales;
import com.zenvatix.siodroid.reports.aListadoVentasArticulos;
import com.zenvatix.siodroid.reports.aListadoVentasBeneficios;
import com.zenvatix.siodroid.reports.aListadoVentasClasificaciones;
import com.zenvatix.siodroid.reports.aListadoVentasClientes;
import com.zenvatix.siodroid.reports.aListadoVentasFamilias;
import com.zenvatix.siodroid.reports.aListadoVentasFiscales;
import com.zenvatix.siodroid.reports.aListadoVentasImpuestos;
import com.zenvatix.siodroid.reports.aListadoVentasInvitaciones;
import com.zenvatix.siodroid.reports.aListadoVentasMediosPago;
import com.zenvatix.siodroid.reports.aListadoVentasMensuales;
import com.zenvatix.siodroid.reports.aListadoVentasTips;
import com.zenvatix.siodroid.reports.aListadoVentasTramos;
import com.zenvatix.siodroid.reports.aListadoVentasUsuarios;
import com.zenvatix.siodroid.reports.aListadoX;
import com.zenvatix.siodroid.reports.aListadoZ;
import com.zenvatix.siodroid.reports.aListadoZClosed;

/**
 * In the shown flow CreateOption runs once, from onCreate, so only the aLI_ field for AssistPage
 * ever holds a report; the other fields stay null.
 */
public class pInformesLauncher extends cSiodroidActivity {

    /**
     * The footer buttons are typed Object because CreateFooter stores a Button in them on screens
     * of eight inches or more and an ImageButton otherwise, so any code using them has to cast to
     * the type CreateFooter picked.
     */
    public Object btAyuda;
    public Object btImprimir;
    public Object btCerrar;

    /**
     * Holds the floating bar from the latest print popup. ShowActionPopup replaces it on each
     * press, and DoPopupAction hides it after handling an entry.
     */
    gsActionBar ABAR;

    /**
     * Set to this activity early in onCreate, because CreateFooter and ShowActionPopup pass it to
     * every view and bar they create.
     */
    protected Context context;
    /**
     * Both containers are looked up by SetScreenView, so they are null until it has run once;
     * CreateFooter and CreateOption depend on that.
     */
    protected LinearLayout mainLayout;
    protected LinearLayout footerLayout;

    /**
     * One field per report page, 34 in all, matching the 34 cases of every switch below.
     * CreateOption fills the field for a page and DestroyOption nulls it after a successful Close.
     * The refresh and print switches call into the field without a null test.
     */
    private aListadoComparativaTarifas aLI_CTA;
    private aListadoTarifas aLI_TAR;
    private aListadoFamilias aLI_FAM;
    private aListadoArticulos aLI_ART;
    private aListadoClientes aLI_CLI;
    private aListadoProveedores aLI_PRO;
    private aListadoVentasMensuales aLI_VME;
    private aListadoTickets aLI_TIK;
    private aListadoVentasArticulos aLI_VAR;
    private aListadoVentasFamilias aLI_VFA;
    private aListadoVentasMediosPago aLI_VMP;
    private aListadoVentasUsuarios aLI_VUS;
    private aListadoVentasImpuestos aLI_VIM;
    private aListadoVentasFiscales aLI_VFI;
    private aListadoTicketsCliente aLI_TCL;
    private aListadoVales aLI_VLE;
    private aListadoTicketMedio aLI_TME;
    private aListadoVentasBeneficios aLI_VBE;
    private aListadoVentasClasificaciones aLI_VEC;
    private aListadoImpuestosDesglosados aLI_IDE;
    private aListadoRolloFiscal aLI_VFE;
    private aListadoZ aLI_INZ;
    private aListadoX aLI_INX;
    private aListadoZClosed aLI_INZC;
    private aListadoDeudasClientes aLI_DCL;
    private aListadoEvolucionAnual aLI_LEA;
    private aListadoEvolucionMensual aLI_LEM;
    private aListadoVentasInvitaciones aLI_VIN;
    private aListadoVentasClientes aLI_VCC;
    private aListadoVentasTramos aLI_VTR;
    private aListadoTicketsDescartados aLI_TDES;
    private aListadoLineasDescartadas aLI_LDES;
    private aListadoVentasTips aLI_VTIP;
    private aListadoUsuariosWINWOUT aLI_WIWO;


    /**
     * Close button handler. It asks the current report to close, then ends the activity with
     * RESULT_CANCELED and the starting intent. finish runs whether or not the report agreed
     * through CanClose, because DestroyOption returns nothing.
     */
    public View.OnClickListener ClickCerrar = new View.OnClickListener() {
        public void onClick(View v) {
            DestroyOption((AssistPage));
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    };

    /**
     * Help button handler; it hands off to the inherited ShowHelp.
     */
    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        public void onClick(View v) {
            ShowHelp();
        }
    };

    /**
     * Print button handler. It does not print directly; it opens the export popup for the current
     * page, and the chosen entry comes back through DoPopupAction.
     */
    public View.OnClickListener ClickPrint = new View.OnClickListener() {
        public void onClick(View v) {
            ShowPrint(AssistPage);
        }
    };

    /**
     * Page shown by this activity. It stays None until the LAUNCH extra is read in onCreate, so
     * the SetScreenView call made earlier in onCreate skips its refresh.
     */
    private InformePagesEnum AssistPage = InformePagesEnum.None;

    /**
     * Builds the screen in a fixed order: content view, then layouts, then footer and action bar,
     * and the report page last. Each step uses fields set by the step before it.
     */
    public void onCreate(Bundle savedInstanceState) {
        // TAG is set before the first Log.d call so the entry carries this screen's tag.
        TAG = "Assist";
        Log.d(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        // context must be set before SetScreenView and CreateFooter, which both pass it on to
        // views.
        context = this;

        SetTitle(R.string.Informes);

        // Help caption and body are set once here, from the reports section of cHelpWrapper.
        sHelpCaption = "AYUDA_REPORTS";
        sHelpBody = cHelpWrapper.getHelpSection(HelpIndex.Reports);


        // The layout has to be set before SetScreenView looks up the header, main and footer
        // containers inside it.
        setContentView(R.layout.assist);

        // SetScreenView assigns footerLayout and CreateFooter adds its row to it, so these two
        // calls cannot swap. At this point AssistPage is still None, so no refresh happens yet.
        SetScreenView();
        CreateFooter();
        SetActionBar();

        // Report page to open, passed in the "LAUNCH" extra
        Intent CallIntent = getIntent();
        // A missing extra reads as index 0. InformePagesEnum.getByIndex turns the number into a
        // page, and a page with no case in CreateOption gets no report built.
        AssistPage = InformePagesEnum.getByIndex(CallIntent.getIntExtra("LAUNCH", 0));

        // The report is built only after AssistPage is set. Every later switch therefore sees the
        // same page value that chose the report.
        CreateOption(AssistPage);


    }

    protected void MenuCreated() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Results from started activities are left to the superclass.
        super.onActivityResult(requestCode, resultCode, i);
    }


    /**
     * Orientation detection support
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change only the background, header and cached layouts are redone and
        // the current report refreshed. The footer and the report object are kept as they are.
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Applies the themed background, mounts the header and caches the main and footer containers.
     * On the first call from onCreate AssistPage is still None, so the refresh runs only on later
     * calls, such as after a rotation.
     */
    private void SetScreenView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        int orientacion = cMain.context.getResources().getConfiguration().orientation;


        RelativeLayout lv = (RelativeLayout) findViewById(R.layout.assist);
        lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "activitybackgroundcolor", ""));

        LinearLayout mCabecera = (LinearLayout) findViewById(R.id.assist_cabecera);
        // The header is mounted again on every call, so a rotation redraws it with the current
        // context.
        MountCabecera(context, mCabecera);


        // Both containers are fetched again on each call, so the fields always point at the views
        // of the current content layout.
        mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
        footerLayout = (LinearLayout) findViewById(R.id.assist_footer);

        // Example: launched for Familias, the first call from onCreate sees None and skips. After
        // a rotation AssistPage is Familias, and aLI_FAM.RefreshView runs.
        if (AssistPage != InformePagesEnum.None)
            ExecuteSequenceRefresh(AssistPage);
    }

    /**
     * Builds the three-button footer row inside footerLayout, so SetScreenView must have set
     * footerLayout first. Screens of eight inches or more get labelled Buttons with the icon above
     * the text; smaller ones get icon-only ImageButtons. Both branches wire the same three click
     * listeners.
     */
    public void CreateFooter() {

        RelativeLayout layout = new RelativeLayout(context);

        // The row fills the footer so that the close button's ALIGN_PARENT_RIGHT rule can reach
        // the footer's right edge.
        RelativeLayout.LayoutParams LP0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(LP0);

        // Horizontal padding is 8 pixels on both screen sizes; only large screens add 4 pixels
        // above and below.
        if (pBasics.isPlus8Inch())
            layout.setPadding(8, 4, 8, 4);
        else
            layout.setPadding(8, 0, 8, 0);

        // The empty row is added to the footer first, and the buttons are added into it
        // afterwards.
        footerLayout.addView(layout);

        // pBasics.isPlus8Inch picks the button type for all three buttons at once, so the three
        // always match.
        if (pBasics.isPlus8Inch()) {

            // Ayuda
            btAyuda = new Button(context);
            ((Button) btAyuda).setOnClickListener(ClickAyuda);
            ((Button) btAyuda).setBackgroundColor(Color.TRANSPARENT);

            ((Button) btAyuda).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.help, 0, 0);
            // Ids 100, 101 and 102 are fixed so RelativeLayout rules can refer to them. The print
            // button is placed with RIGHT_OF 100, so the help button must keep id 100.
            RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((Button) btAyuda).setId(100);

            // The icon sits in the top compound-drawable slot, so this white 12-size label appears
            // beneath it. The text is held to a single line.
            if (pBasics.isPlus8Inch()) {
                ((Button) btAyuda).setTextColor(Color.WHITE);
                ((Button) btAyuda).setText(cCommon.getLanguageString(R.string.Ayuda));
                ((Button) btAyuda).setTextSize(12);
            }
            ((Button) btAyuda).setMaxLines(1);
            ((Button) btAyuda).setLines(1);


            ((Button) btAyuda).setLayoutParams(LP1);
            // The help button has no position rule, so it sits at the start of the row.
            layout.addView((Button) btAyuda);

            // Print
            btImprimir = new Button(context);
            ((Button) btImprimir).setOnClickListener(ClickPrint);
            ((Button) btImprimir).setBackgroundColor(Color.TRANSPARENT);

            ((Button) btImprimir).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imprimir, 0, 0);
            RelativeLayout.LayoutParams LP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the print button right after the view with id 100, which is the help button
            // added just above.
            LP3.addRule(RelativeLayout.RIGHT_OF, 100);
            ((Button) btImprimir).setId(101);

            if (pBasics.isPlus8Inch()) {
                ((Button) btImprimir).setTextColor(Color.WHITE);
                ((Button) btImprimir).setText(cCommon.getLanguageString(R.string.Imprimir));
                ((Button) btImprimir).setTextSize(12);
            }
            ((Button) btImprimir).setMaxLines(1);
            ((Button) btImprimir).setLines(1);


            ((Button) btImprimir).setLayoutParams(LP3);
            // The print button is added after help, which already carries id 100 when the RIGHT_OF
            // rule is used.
            layout.addView((Button) btImprimir);

            // Cerrar
            btCerrar = new Button(context);
            ((Button) btCerrar).setOnClickListener(ClickCerrar);
            ((Button) btCerrar).setBackgroundColor(Color.TRANSPARENT);

            ((Button) btCerrar).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.back, 0, 0);
            RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The close button is pinned to the row's right edge. The row reads help, print, then
            // a gap, then close.
            LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((Button) btCerrar).setId(102);

            if (pBasics.isPlus8Inch()) {
                ((Button) btCerrar).setTextColor(Color.WHITE);
                ((Button) btCerrar).setText(cCommon.getLanguageString(R.string.Menu));
                ((Button) btCerrar).setTextSize(12);
            }
            ((Button) btCerrar).setMaxLines(1);
            ((Button) btCerrar).setLines(1);


            ((Button) btCerrar).setLayoutParams(LP2);
            // The close button is the last of the three; no rule refers to its id 102.
            layout.addView((Button) btCerrar);

        } else {

            // Ayuda
            btAyuda = new ImageButton(context);
            ((ImageButton) btAyuda).setOnClickListener(ClickAyuda);

            // Small screens use the same ids and placement rules as the large branch, with
            // icon-only ImageButtons on a transparent background.
            RelativeLayout.LayoutParams LP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((ImageButton) btAyuda).setId(100);
            ((ImageButton) btAyuda).setImageResource(R.drawable.help);

            ((ImageButton) btAyuda).setLayoutParams(LP1);
            ((ImageButton) btAyuda).setBackgroundColor(Color.TRANSPARENT);
            layout.addView((ImageButton) btAyuda);

            // Imprimir
            btImprimir = new ImageButton(context);
            ((ImageButton) btImprimir).setOnClickListener(ClickPrint);

            RelativeLayout.LayoutParams LP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The same RIGHT_OF 100 rule as the large branch, which relies on the help button
            // above having id 100.
            LP3.addRule(RelativeLayout.RIGHT_OF, 100);
            ((ImageButton) btImprimir).setId(101);
            ((ImageButton) btImprimir).setImageResource(R.drawable.imprimir);

            ((ImageButton) btImprimir).setLayoutParams(LP3);
            ((ImageButton) btImprimir).setBackgroundColor(Color.TRANSPARENT);
            layout.addView((ImageButton) btImprimir);

            // Cerrar
            btCerrar = new ImageButton(context);
            ((ImageButton) btCerrar).setOnClickListener(ClickCerrar);

            RelativeLayout.LayoutParams LP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The close button is pinned right here as well, so both screen sizes keep the same
            // button order.
            LP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((ImageButton) btCerrar).setId(102);
            ((ImageButton) btCerrar).setImageResource(R.drawable.back);

            ((ImageButton) btCerrar).setLayoutParams(LP2);
            ((ImageButton) btCerrar).setBackgroundColor(Color.TRANSPARENT);
            layout.addView((ImageButton) btCerrar);
        }
    }


    /**
     * The back key does the same as the close button. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DestroyOption((AssistPage));
            setResult(RESULT_CANCELED, getIntent());
            finish();
            // Returning true marks the back key as consumed, so the superclass's default back
            // handling does not run as well.
            result = true;
        } else {
            // Keys other than back keep whatever result the superclass reports.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    /**
     * Builds the report object for the page into mainLayout, with this activity in both of the
     * other constructor slots. It hands the report the activity's layoutActionsPDA and then calls
     * CreateLayout. None and any page without a case build nothing, and the other switches have
     * the same case set, so they fall to their default for that page too.
     */
    public void CreateOption(InformePagesEnum pAssistPage) {
        switch (pAssistPage) {
            case Familias:
                // Every case follows the same three steps: construct into mainLayout, assign
                // layoutActionsPDA, then CreateLayout.
                aLI_FAM = new aListadoFamilias(mainLayout, this, this);
                aLI_FAM.layoutActionsPDA = layoutActionsPDA;
                aLI_FAM.CreateLayout("main");
                break;
            case Articulos:
                aLI_ART = new aListadoArticulos(mainLayout, this, this);
                aLI_ART.layoutActionsPDA = layoutActionsPDA;
                aLI_ART.CreateLayout("main");
                break;
            case Clientes:
                aLI_CLI = new aListadoClientes(mainLayout, this, this);
                aLI_CLI.layoutActionsPDA = layoutActionsPDA;
                aLI_CLI.CreateLayout("main");
                break;
            case Proveedores:
                aLI_PRO = new aListadoProveedores(mainLayout, this, this);
                aLI_PRO.layoutActionsPDA = layoutActionsPDA;
                aLI_PRO.CreateLayout("main");
                break;
            case Tarifas:
                aLI_TAR = new aListadoTarifas(mainLayout, this, this);
                aLI_TAR.layoutActionsPDA = layoutActionsPDA;
                aLI_TAR.CreateLayout("main");
                break;
            case VentasMensuales:
                aLI_VME = new aListadoVentasMensuales(mainLayout, this, this);
                aLI_VME.layoutActionsPDA = layoutActionsPDA;
                aLI_VME.CreateLayout("main");
                break;
            case ListaTickets:
                aLI_TIK = new aListadoTickets(mainLayout, this, this);
                aLI_TIK.layoutActionsPDA = layoutActionsPDA;
                aLI_TIK.CreateLayout("main");
                break;
            case VentasArticulos:
                aLI_VAR = new aListadoVentasArticulos(mainLayout, this, this);
                aLI_VAR.layoutActionsPDA = layoutActionsPDA;
                aLI_VAR.CreateLayout("main");
                break;
            case VentasFamilias:
                aLI_VFA = new aListadoVentasFamilias(mainLayout, this, this);
                aLI_VFA.layoutActionsPDA = layoutActionsPDA;
                aLI_VFA.CreateLayout("main");
                break;
            case VentasMediosPago:
                aLI_VMP = new aListadoVentasMediosPago(mainLayout, this, this);
                aLI_VMP.layoutActionsPDA = layoutActionsPDA;
                aLI_VMP.CreateLayout("main");
                break;
            case VentasUsuario:
                aLI_VUS = new aListadoVentasUsuarios(mainLayout, this, this);
                aLI_VUS.layoutActionsPDA = layoutActionsPDA;
                aLI_VUS.CreateLayout("main");
                break;
            case VentasImpuesto:
                aLI_VIM = new aListadoVentasImpuestos(mainLayout, this, this);
                aLI_VIM.layoutActionsPDA = layoutActionsPDA;
                aLI_VIM.CreateLayout("main");
                break;
            case VentasFiscales:
                aLI_VFI = new aListadoVentasFiscales(mainLayout, this, this);
                aLI_VFI.layoutActionsPDA = layoutActionsPDA;
                aLI_VFI.CreateLayout("main");
                break;
            case TicketMedio:
                aLI_TME = new aListadoTicketMedio(mainLayout, this, this);
                aLI_TME.layoutActionsPDA = layoutActionsPDA;
                aLI_TME.CreateLayout("main");
                break;
            case TicketsPorCliente:
                aLI_TCL = new aListadoTicketsCliente(mainLayout, this, this);
                aLI_TCL.layoutActionsPDA = layoutActionsPDA;
                aLI_TCL.CreateLayout("main");
                break;
            case Vales:
                aLI_VLE = new aListadoVales(mainLayout, this, this);
                aLI_VLE.layoutActionsPDA = layoutActionsPDA;
                aLI_VLE.CreateLayout("main");
                break;
            case Beneficios:
                aLI_VBE = new aListadoVentasBeneficios(mainLayout, this, this);
                aLI_VBE.layoutActionsPDA = layoutActionsPDA;
                aLI_VBE.CreateLayout("main");
                break;
            case VentasClasificaciones:
                aLI_VEC = new aListadoVentasClasificaciones(mainLayout, this, this);
                aLI_VEC.layoutActionsPDA = layoutActionsPDA;
                aLI_VEC.CreateLayout("main");
                break;
            case ImpuestosDia:
                aLI_IDE = new aListadoImpuestosDesglosados(mainLayout, this, this);
                aLI_IDE.layoutActionsPDA = layoutActionsPDA;
                aLI_IDE.CreateLayout("main");
                break;
            case InformeZ:
                // InformeZ, InformeX_New and InformeZ_New are three separate pages, each with its
                // own class: aListadoZ, aListadoX and aListadoZClosed.
                aLI_INZ = new aListadoZ(mainLayout, this, this);
                aLI_INZ.layoutActionsPDA = layoutActionsPDA;
                aLI_INZ.CreateLayout("main");
                break;
            case InformeX_New:
                aLI_INX = new aListadoX(mainLayout, this, this);
                aLI_INX.layoutActionsPDA = layoutActionsPDA;
                aLI_INX.CreateLayout("main");
                break;
            case InformeZ_New:
                aLI_INZC = new aListadoZClosed(mainLayout, this, this);
                aLI_INZC.layoutActionsPDA = layoutActionsPDA;
                aLI_INZC.CreateLayout("main");
                break;
            case InformeFiscal:
                aLI_VFE = new aListadoRolloFiscal(mainLayout, this, this);
                aLI_VFE.layoutActionsPDA = layoutActionsPDA;
                aLI_VFE.CreateLayout("main");
                break;
            case EvolucionAnual:
                aLI_LEA = new aListadoEvolucionAnual(mainLayout, this, this);
                aLI_LEA.layoutActionsPDA = layoutActionsPDA;
                // Only the two evolution pages ask CreateLayout for "grid"; every other page
                // passes "main".
                aLI_LEA.CreateLayout("grid");
                break;
            case EvolucionMensual:
                aLI_LEM = new aListadoEvolucionMensual(mainLayout, this, this);
                aLI_LEM.layoutActionsPDA = layoutActionsPDA;
                aLI_LEM.CreateLayout("grid");
                break;
            case DeudasClientes:
                aLI_DCL = new aListadoDeudasClientes(mainLayout, this, this);
                aLI_DCL.layoutActionsPDA = layoutActionsPDA;
                aLI_DCL.CreateLayout("main");
                break;
            case ComparativaTarifas:
                aLI_CTA = new aListadoComparativaTarifas(mainLayout, this, this);
                aLI_CTA.layoutActionsPDA = layoutActionsPDA;
                aLI_CTA.CreateLayout("main");
                break;
            case VentasInvitaciones:
                aLI_VIN = new aListadoVentasInvitaciones(mainLayout, this, this);
                aLI_VIN.layoutActionsPDA = layoutActionsPDA;
                aLI_VIN.CreateLayout("main");
                break;
            case VentasPorCliente:
                aLI_VCC = new aListadoVentasClientes(mainLayout, this, this);
                aLI_VCC.layoutActionsPDA = layoutActionsPDA;
                aLI_VCC.CreateLayout("main");
                break;
            case VentasTramo:
                aLI_VTR = new aListadoVentasTramos(mainLayout, this, this);
                aLI_VTR.layoutActionsPDA = layoutActionsPDA;
                aLI_VTR.CreateLayout("main");
                break;
            case TicketsDescartados:
                aLI_TDES = new aListadoTicketsDescartados(mainLayout, this, this);
                aLI_TDES.layoutActionsPDA = layoutActionsPDA;
                aLI_TDES.CreateLayout("main");
                break;
            case LineasTicketsDescartados:
                aLI_LDES = new aListadoLineasDescartadas(mainLayout, this, this);
                aLI_LDES.layoutActionsPDA = layoutActionsPDA;
                aLI_LDES.CreateLayout("main");
                break;
            case Propinas:
                aLI_VTIP = new aListadoVentasTips(mainLayout, this, this);
                aLI_VTIP.layoutActionsPDA = layoutActionsPDA;
                aLI_VTIP.CreateLayout("main");
                break;
            case EntradasSalidasEmpleados:
                aLI_WIWO = new aListadoUsuariosWINWOUT(mainLayout, this, this);
                aLI_WIWO.layoutActionsPDA = layoutActionsPDA;
                aLI_WIWO.CreateLayout("main");
                break;
            default:
                break;
        }


    }


    /**
     * Closes the report for the page only if it exists and its CanClose allows it, then drops the
     * reference. When CanClose refuses, the field stays set. Once a close has succeeded, a second
     * call does nothing because the field is null.
     */
    public void DestroyOption(InformePagesEnum pAssistPage) {
        switch (pAssistPage) {
            case Familias:
                // The outer null test guards the CanClose call; Close runs only when both checks
                // pass.
                if (aLI_FAM != null)
                    if (aLI_FAM.CanClose()) {
                        aLI_FAM.Close();
                        aLI_FAM = null;
                    }
                break;
            case Articulos:
                if (aLI_ART != null)
                    if (aLI_ART.CanClose()) {
                        aLI_ART.Close();
                        // Nulling the field after Close makes a repeated close request on this
                        // page a no-op.
                        aLI_ART = null;
                    }
                break;
            case Clientes:
                if (aLI_CLI != null)
                    if (aLI_CLI.CanClose()) {
                        aLI_CLI.Close();
                        aLI_CLI = null;
                    }
                break;
            case Proveedores:
                if (aLI_PRO != null)
                    if (aLI_PRO.CanClose()) {
                        aLI_PRO.Close();
                        aLI_PRO = null;
                    }
                break;
            case Tarifas:
                if (aLI_TAR != null)
                    if (aLI_TAR.CanClose()) {
                        aLI_TAR.Close();
                        aLI_TAR = null;
                    }
                break;
            case VentasMensuales:
                if (aLI_VME != null)
                    if (aLI_VME.CanClose()) {
                        aLI_VME.Close();
                        aLI_VME = null;
                    }
                break;
            case ListaTickets:
                if (aLI_TIK != null)
                    if (aLI_TIK.CanClose()) {
                        aLI_TIK.Close();
                        aLI_TIK = null;
                    }
                break;
            case VentasArticulos:
                if (aLI_VAR != null)
                    if (aLI_VAR.CanClose()) {
                        aLI_VAR.Close();
                        aLI_VAR = null;
                    }
                break;
            case VentasFamilias:
                if (aLI_VFA != null)
                    if (aLI_VFA.CanClose()) {
                        aLI_VFA.Close();
                        aLI_VFA = null;
                    }
                break;
            case VentasMediosPago:
                if (aLI_VMP != null)
                    if (aLI_VMP.CanClose()) {
                        aLI_VMP.Close();
                        aLI_VMP = null;
                    }
                break;
            case VentasUsuario:
                if (aLI_VUS != null)
                    if (aLI_VUS.CanClose()) {
                        aLI_VUS.Close();
                        aLI_VUS = null;
                    }
                break;
            case VentasImpuesto:
                if (aLI_VIM != null)
                    if (aLI_VIM.CanClose()) {
                        aLI_VIM.Close();
                        aLI_VIM = null;
                    }
                break;
            case VentasFiscales:
                if (aLI_VFI != null)
                    if (aLI_VFI.CanClose()) {
                        aLI_VFI.Close();
                        aLI_VFI = null;
                    }
                break;
            case TicketMedio:
                if (aLI_TME != null)
                    if (aLI_TME.CanClose()) {
                        aLI_TME.Close();
                        aLI_TME = null;
                    }
                break;
            case TicketsPorCliente:
                if (aLI_TCL != null)
                    if (aLI_TCL.CanClose()) {
                        aLI_TCL.Close();
                        aLI_TCL = null;
                    }
                break;
            case Vales:
                if (aLI_VLE != null)
                    if (aLI_VLE.CanClose()) {
                        aLI_VLE.Close();
                        aLI_VLE = null;
                    }
                break;
            case Beneficios:
                if (aLI_VBE != null)
                    if (aLI_VBE.CanClose()) {
                        aLI_VBE.Close();
                        aLI_VBE = null;
                    }
                break;
            case VentasClasificaciones:
                if (aLI_VEC != null)
                    if (aLI_VEC.CanClose()) {
                        aLI_VEC.Close();
                        aLI_VEC = null;
                    }
                break;
            case ImpuestosDia:
                if (aLI_IDE != null)
                    if (aLI_IDE.CanClose()) {
                        aLI_IDE.Close();
                        aLI_IDE = null;
                    }
                break;
            case InformeZ:
                if (aLI_INZ != null)
                    if (aLI_INZ.CanClose()) {
                        aLI_INZ.Close();
                        aLI_INZ = null;
                    }
                break;
            case InformeX_New:
                if (aLI_INX != null)
                    if (aLI_INX.CanClose()) {
                        aLI_INX.Close();
                        aLI_INX = null;
                    }
                break;
            case InformeZ_New:
                if (aLI_INZC != null)
                    if (aLI_INZC.CanClose()) {
                        aLI_INZC.Close();
                        aLI_INZC = null;
                    }
                break;
            case InformeFiscal:
                if (aLI_VFE != null)
                    if (aLI_VFE.CanClose()) {
                        aLI_VFE.Close();
                        aLI_VFE = null;
                    }
                break;
            case EvolucionAnual:
                if (aLI_LEA != null)
                    if (aLI_LEA.CanClose()) {
                        aLI_LEA.Close();
                        aLI_LEA = null;
                    }
                break;
            case EvolucionMensual:
                if (aLI_LEM != null)
                    if (aLI_LEM.CanClose()) {
                        aLI_LEM.Close();
                        aLI_LEM = null;
                    }
                break;
            case DeudasClientes:
                if (aLI_DCL != null)
                    if (aLI_DCL.CanClose()) {
                        aLI_DCL.Close();
                        aLI_DCL = null;
                    }
                break;
            case ComparativaTarifas:
                if (aLI_CTA != null)
                    if (aLI_CTA.CanClose()) {
                        aLI_CTA.Close();
                        aLI_CTA = null;
                    }
                break;
            case VentasInvitaciones:
                if (aLI_VIN != null)
                    if (aLI_VIN.CanClose()) {
                        aLI_VIN.Close();
                        aLI_VIN = null;
                    }
                break;
            case VentasPorCliente:
                if (aLI_VCC != null)
                    if (aLI_VCC.CanClose()) {
                        aLI_VCC.Close();
                        aLI_VCC = null;
                    }
                break;
            case VentasTramo:
                if (aLI_VTR != null)
                    if (aLI_VTR.CanClose()) {
                        aLI_VTR.Close();
                        aLI_VTR = null;
                    }
                break;
            case TicketsDescartados:
                if (aLI_TDES != null)
                    if (aLI_TDES.CanClose()) {
                        aLI_TDES.Close();
                        aLI_TDES = null;
                    }
                break;
            case LineasTicketsDescartados:
                if (aLI_LDES != null)
                    if (aLI_LDES.CanClose()) {
                        aLI_LDES.Close();
                        aLI_LDES = null;
                    }
                break;
            case Propinas:
                if (aLI_VTIP != null)
                    if (aLI_VTIP.CanClose()) {
                        aLI_VTIP.Close();
                        aLI_VTIP = null;
                    }
                break;
            case EntradasSalidasEmpleados:
                if (aLI_WIWO != null)
                    if (aLI_WIWO.CanClose()) {
                        aLI_WIWO.Close();
                        aLI_WIWO = null;
                    }
                break;
            default:
                break;
        }
    }


    /**
     * Redraws the current report. There is no null test here, so this may only be called for a
     * page whose report CreateOption built and DestroyOption has not yet released.
     */
    public void ExecuteSequenceRefresh(InformePagesEnum pAssistPage) {
        switch (pAssistPage) {
            case Familias:
                // Example: for Familias this calls aLI_FAM.RefreshView; for None the switch falls
                // to default and nothing is redrawn.
                aLI_FAM.RefreshView();
                break;
            case Articulos:
                aLI_ART.RefreshView();
                break;
            case Clientes:
                aLI_CLI.RefreshView();
                break;
            case Proveedores:
                aLI_PRO.RefreshView();
                break;
            case Tarifas:
                aLI_TAR.RefreshView();
                break;
            case VentasMensuales:
                aLI_VME.RefreshView();
                break;
            case ListaTickets:
                aLI_TIK.RefreshView();
                break;
            case VentasArticulos:
                aLI_VAR.RefreshView();
                break;
            case VentasFamilias:
                aLI_VFA.RefreshView();
                break;
            case VentasMediosPago:
                aLI_VMP.RefreshView();
                break;
            case VentasUsuario:
                aLI_VUS.RefreshView();
                break;
            case VentasImpuesto:
                aLI_VIM.RefreshView();
                break;
            case VentasFiscales:
                aLI_VFI.RefreshView();
                break;
            case TicketMedio:
                aLI_TME.RefreshView();
                break;
            case TicketsPorCliente:
                aLI_TCL.RefreshView();
                break;
            case Vales:
                aLI_VLE.RefreshView();
                break;
            case Beneficios:
                aLI_VBE.RefreshView();
                break;
            case VentasClasificaciones:
                aLI_VEC.RefreshView();
                break;
            case ImpuestosDia:
                aLI_IDE.RefreshView();
                break;
            case InformeZ:
                aLI_INZ.RefreshView();
                break;
            case InformeX_New:
                aLI_INX.RefreshView();
                break;
            case InformeZ_New:
                aLI_INZC.RefreshView();
                break;
            case InformeFiscal:
                aLI_VFE.RefreshView();
                break;
            case EvolucionAnual:
                aLI_LEA.RefreshView();
                break;
            case EvolucionMensual:
                aLI_LEM.RefreshView();
                break;
            case DeudasClientes:
                aLI_DCL.RefreshView();
                break;
            case ComparativaTarifas:
                aLI_CTA.RefreshView();
                break;
            case VentasInvitaciones:
                aLI_VIN.RefreshView();
                break;
            case VentasPorCliente:
                aLI_VCC.RefreshView();
                break;
            case VentasTramo:
                aLI_VTR.RefreshView();
                break;
            case TicketsDescartados:
                aLI_TDES.RefreshView();
                break;
            case LineasTicketsDescartados:
                aLI_LDES.RefreshView();
                break;
            case Propinas:
                aLI_VTIP.RefreshView();
                break;
            case EntradasSalidasEmpleados:
                aLI_WIWO.RefreshView();
                break;
            default:
                break;
        }

    }

    /**
     * The one-argument form only opens the export popup for the page. The chosen entry later
     * reaches the two-argument form through DoPopupAction.
     */
    public void ShowPrint(InformePagesEnum pAssistPage) {
        ShowActionPopup(pAssistPage);
    }


    /**
     * Sends one export or print action to the page's report through Command_Generic. As with
     * ExecuteSequenceRefresh, the report for pAssistPage must already exist.
     */
    public void ShowPrint(InformePagesEnum pAssistPage, pEnum.PrintAction pTipo) {

        switch (pAssistPage) {
            case Familias:
                // Example: picking PDF on a Familias page ends here as aLI_FAM.Command_Generic
                // with ExportPDF.
                aLI_FAM.Command_Generic(pTipo);
                break;
            case Articulos:
                aLI_ART.Command_Generic(pTipo);
                break;
            case Clientes:
                aLI_CLI.Command_Generic(pTipo);
                break;
            case Proveedores:
                aLI_PRO.Command_Generic(pTipo);
                break;
            case Tarifas:
                aLI_TAR.Command_Generic(pTipo);
                break;
            case VentasMensuales:
                aLI_VME.Command_Generic(pTipo);
                break;
            case ListaTickets:
                aLI_TIK.Command_Generic(pTipo);
                break;
            case VentasArticulos:
                aLI_VAR.Command_Generic(pTipo);
                break;
            case VentasFamilias:
                aLI_VFA.Command_Generic(pTipo);
                break;
            case VentasMediosPago:
                aLI_VMP.Command_Generic(pTipo);
                break;
            case VentasUsuario:
                aLI_VUS.Command_Generic(pTipo);
                break;
            case VentasImpuesto:
                aLI_VIM.Command_Generic(pTipo);
                break;
            case VentasFiscales:
                aLI_VFI.Command_Generic(pTipo);
                break;
            case TicketMedio:
                aLI_TME.Command_Generic(pTipo);
                break;
            case TicketsPorCliente:
                aLI_TCL.Command_Generic(pTipo);
                break;
            case Vales:
                aLI_VLE.Command_Generic(pTipo);
                break;
            case Beneficios:
                aLI_VBE.Command_Generic(pTipo);
                break;
            case VentasClasificaciones:
                aLI_VEC.Command_Generic(pTipo);
                break;
            case ImpuestosDia:
                aLI_IDE.Command_Generic(pTipo);
                break;
            case InformeZ:
                aLI_INZ.Command_Generic(pTipo);
                break;
            case InformeX_New:
                aLI_INX.Command_Generic(pTipo);
                break;
            case InformeZ_New:
                aLI_INZC.Command_Generic(pTipo);
                break;
            case InformeFiscal:
                aLI_VFE.Command_Generic(pTipo);
                break;
            case EvolucionAnual:
                aLI_LEA.Command_Generic(pTipo);
                break;
            case EvolucionMensual:
                aLI_LEM.Command_Generic(pTipo);
                break;
            case DeudasClientes:
                aLI_DCL.Command_Generic(pTipo);
                break;
            case ComparativaTarifas:
                aLI_CTA.Command_Generic(pTipo);
                break;
            case VentasInvitaciones:
                aLI_VIN.Command_Generic(pTipo);
                break;
            case VentasPorCliente:
                aLI_VCC.Command_Generic(pTipo);
                break;
            case VentasTramo:
                aLI_VTR.Command_Generic(pTipo);
                break;
            case TicketsDescartados:
                aLI_TDES.Command_Generic(pTipo);
                break;
            case LineasTicketsDescartados:
                aLI_LDES.Command_Generic(pTipo);
                break;
            case Propinas:
                aLI_VTIP.Command_Generic(pTipo);
                break;
            case EntradasSalidasEmpleados:
                aLI_WIWO.Command_Generic(pTipo);
                break;
            default:
                break;
        }

    }

    /**
     * These flags decide which entries ShowActionPopup offers, and they are read again on every
     * popup build. By default the CSV, PDF, EMAIL and cloud print entries are on, and the printer,
     * text, printer email, ticket and preview entries are off.
     */
    public boolean print_showexcel = true;
    public boolean print_showacrobat = true;
    public boolean print_showgoogleprint = true;
    public boolean print_showprinter = false;
    public boolean print_showtxt = false;
    public boolean print_showemail = false;
    public boolean print_showticketprinter = false;
    public boolean print_showpreview = false;

    /**
     * Builds a fresh floating action bar anchored to the print button, adds one entry per enabled
     * flag and shows it. Example: with the default flags, on a device at KitKat or later that is
     * not CHDROID, the bar shows four entries: CSV, PDF, EMAIL and GOOGLE.
     */
    public void ShowActionPopup(InformePagesEnum pAssistPage) {

        ABAR = new gsActionBar(context);
        // The anchor is btImprimir, so CreateFooter must have run. The cast to View works for both
        // the Button and the ImageButton form.
        ABAR.setParentView((View) btImprimir);
        ABAR.setActionBarKind(gsActionBarKindEnum.Floating);

        // Cloud print is turned off below KitKat and when pBasics.isCHDROID is true. The field
        // itself is cleared, so the entry stays off for every later popup in this activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            print_showgoogleprint = false;
        if (pBasics.isCHDROID())
            print_showgoogleprint = false;

        // Every entry carries the current page, so the shared handler knows which report should
        // run the chosen action.
        if (print_showexcel)
            ABAR.AddAction(CreateAction("CSV", "CSV", cCommon.getDrawable(R.drawable.act_excel), pAssistPage));
        if (print_showacrobat)
            ABAR.AddAction(CreateAction("PDF", "PDF", cCommon.getDrawable(R.drawable.act_acrobat), pAssistPage));
        if (print_showacrobat)
            ABAR.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email), pAssistPage));
        if (print_showgoogleprint)
            ABAR.AddAction(CreateAction("GOOGLE", "GOOGLE", cCommon.getDrawable(R.drawable.act_gcloud), pAssistPage));
        if (print_showprinter)
            ABAR.AddAction(CreateAction("PRINTER", "PRINTER", cCommon.getDrawable(R.drawable.act_prt), pAssistPage));
        if (print_showtxt)
            ABAR.AddAction(CreateAction("TXT", "TXT", cCommon.getDrawable(R.drawable.act_txt), pAssistPage));
        // This entry has the code EMAILPRINTER but the caption EMAIL. DoPopupAction matches on the
        // code, which keeps it apart from the plain EMAIL entry.
        if (print_showemail)
            ABAR.AddAction(CreateAction("EMAILPRINTER", "EMAIL", cCommon.getDrawable(R.drawable.act_email), pAssistPage));
        if (print_showticketprinter)
            ABAR.AddAction(CreateAction("TICKET", "TICKET", cCommon.getDrawable(R.drawable.act_prt), pAssistPage));
        if (print_showpreview)
            ABAR.AddAction(CreateAction("PREVIEW", "PREVIEW", cCommon.getDrawable(R.drawable.act_preview), pAssistPage));


        // The visual component is created only after all entries have been added, and then shown.
        ABAR.CreateVisualComponent();
        ABAR.Show();

    }

    /**
     * Wraps one popup entry as an enabled custom gsAction whose handler is OALIST. pTipo is stored
     * untyped in InfoExtra; every call in this class passes an InformePagesEnum, which
     * DoPopupAction casts back.
     */
    public gsAction CreateAction(String pCodigo, String pCaption, Drawable pImagen, Object pTipo) {
        gsAction res = null;

        gsAction gsA = new gsAction();
        gsA.setCodigo(pCodigo);
        gsA.setCaption(pCaption);
        gsA.setIsEnabled(true);
        gsA.setBitmapResource(pImagen);
        gsA.setAction(ToolBarAction.Custom);
        // All entries share the single OALIST listener, so DoPopupAction has to tell them apart by
        // code.
        gsA.addOnActionListener(OALIST);
        // InfoExtra is how the page reaches the handler, because the listener receives only the
        // action.
        gsA.InfoExtra = pTipo;
        res = gsA;
        return res;
    }


    /**
     * Shared listener for every popup entry. onDoAction passes the action to DoPopupAction and
     * ignores the datasource id and criteria; onChangeEnabled does nothing.
     */
    OnActionListener OALIST = new OnActionListener() {

        @Override
        public void onDoAction(gsAction action, String pDatasourceid, String Criteria) {

            DoPopupAction(action);
        }

        @Override
        public void onChangeEnabled(gsAction action) {
        }

    };

    /**
     * Turns the entry code into a pEnum.PrintAction, runs it on the page stored in InfoExtra, then
     * hides the bar. CSV maps to ExportCSV, PDF to ExportPDF, EMAIL to SendEmail, GOOGLE to
     * GooglePrint, PRINTER to PrintTicket, EMAILPRINTER to PrintTicketEmail, TXT to TXT, TICKET to
     * DirectPrint and PREVIEW to Preview. A code that matches none of these does nothing and
     * leaves the bar open.
     */
    protected void DoPopupAction(gsAction action) {
        if (pBasics.isEquals(action.getCodigo(), "CSV")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.ExportCSV);
            // Hide acts on ABAR, the bar stored by the most recent ShowActionPopup call.
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "PDF")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.ExportPDF);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "EMAIL")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.SendEmail);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "GOOGLE")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.GooglePrint);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "PRINTER")) {
            // PRINTER maps to PrintTicket, while TICKET further down maps to DirectPrint; the two
            // codes reach different print actions.
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.PrintTicket);
            ABAR.Hide();
        }

        // EMAILPRINTER goes to PrintTicketEmail, while the plain EMAIL code above goes to
        // SendEmail, even though both entries show the same caption.
        if (pBasics.isEquals(action.getCodigo(), "EMAILPRINTER")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.PrintTicketEmail);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "TXT")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.TXT);
            ABAR.Hide();
        }

        if (pBasics.isEquals(action.getCodigo(), "TICKET")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.DirectPrint);
            ABAR.Hide();
        }

        // Preview is reached only when print_showpreview has been set to true before the popup is
        // built, because the entry is off by default.
        if (pBasics.isEquals(action.getCodigo(), "PREVIEW")) {
            ShowPrint(((InformePagesEnum) action.InfoExtra), pEnum.PrintAction.Preview);
            ABAR.Hide();
        }

    }

}
