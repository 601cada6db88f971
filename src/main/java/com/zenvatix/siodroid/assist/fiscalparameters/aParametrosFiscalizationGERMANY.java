/*
 * Provides a settings page for a German fiscal export and for invoice captions. It builds a
 * two-tab form. The first tab has a read-only directory field, a folder-picker button, a date
 * range and an export button. The second tab has an amount field, five caption fields and a
 * switch. ViewInitialized wires the two buttons and calls LoadSelection, which fills the form from
 * "CAJA" config keys and writes missing caption defaults back at once. The export runs on a worker
 * thread behind a spinner, and its result code is mapped to a message on the main thread. CanClose
 * asks whether to save, then SaveSelection writes every field back to the same keys.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.database.cPersistTiposTicket;
import com.zenvatix.siodroid.exporters.cExporterGERMANY;

import java.util.ArrayList;

public class aParametrosFiscalizationGERMANY extends gsGenericData
{
    protected String ValorAnterior = "";

    protected gsAbstractEditGridView eGV;

    protected ArrayList<pButtonSimple> botones= new ArrayList<pButtonSimple>();

    /**
     * Callback that CanClose invokes once the page is finished, after a save succeeds or the user
     * declines to save.
     */
    private OnCloseActions onCloseActions;
    public void setOnCloseActions(OnCloseActions closeactions)
    {
        onCloseActions=closeactions;
    }
    public interface OnCloseActions
    {
        void onClose();
    }

         /**
          * Field initializers such as ODAEL_MODULE and the two click listeners run after
          * super(null) and before this body, so the listener passed at the end is already
          * non-null. The page is inflated into theParent before help texts and menu references are
          * taken from the hosting activity.
          */
         public aParametrosFiscalizationGERMANY(Object theParent,Context theContext,cSiodroidActivity form)
    {
        super(null);

        context=theContext;
        // "Codigo" is registered as the key column before the data kind is set to Grid.
        Claves.add("Codigo");
        this.gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout)theParent, R.string.Configuracion_Fiscalizacion_Germany);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Germany);
        form.setHelpMessage(R.string.HELPFISCALIZACIONGERMANY);
        pEnum.pageLayout Old = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;
        ActivityMenu=form.ActivityMenu;
        ActivityForm=form;
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    private LinearLayout TMP;

    /**
     * Builds the page chrome and sets the caption text, bold typeface and card caption from one
     * language string.
     */
    public void InstantiatePage(LinearLayout root,int idcaption)
    {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, LayoutInflater.inflate attaches the layout to root and returns
        // root itself, so TMP is the parent layout that was passed in, not the inflated page.
        TMP= (LinearLayout) vi.inflate(R.layout.assistpage, root);
        // Editors created later are placed inside this body view of the inflated page.
        this.viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Runs the base close first, then empties the parent layout that holds the page.
     */
    @Override
    public void Close(){
        super.Close();

        // TMP is set to null after clearing, so a second Close skips this block.
        if(TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }


    // START Create Fields ===============================================================================================================

    @Override
    public void CreateFields()
    {
        // Every tab page is added before the editors that name it as parent, because each later
        // call looks its parent up by name in the "main" view, and that lookup needs the parent to
        // exist already.
        this.EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1 , -1,"", null, null, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300 , 300,cCommon.getLanguageString(R.string.GermanFiskalExport), null, null, 0);
        // The directory field sits on the export tab next to Ed_Locate, which is the control that
        // fills it.
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Directory", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 500 , 60,cCommon.getLanguageString("PATH_SELECCIONADO"), null, "DM_NOMBRE_20", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Locate", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 60, 200 , 60,cCommon.getLanguageString("SELECCIONAR_PATH"), null, "DM_CODIGO_20", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 70, 260 , 66,"", null, "DM_NOMBRE_20", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Ed_Export", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 80, 350 , 60, cCommon.getLanguageString("GERMANY_EXPORT_BUTTON"), null, "DM_NOMBRE_50", 0);

        // The second tab holds the values that LoadSelection and SaveSelection move to and from
        // the FSC_TAX_GER_IMPCLI, FSC_TAX_GER_WORK_ACT and FSC_TAX_GER_CAPTION1 to 5 keys.
        this.EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300 , 300,cCommon.getLanguageString(R.string.GermanRechnung), null, null, 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCli", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 290, 350 , 60,cCommon.getLanguageString("GERMANY_PARAM_3"), null, "DM_MONEY", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap1", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 300, 350 , 60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_1"), null, "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap2", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 11, 300, 350 , 60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_2"), null, "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap3", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 301, 350 , 60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_3"), null, "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap4", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 11, 301, 350 , 60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_4"), null, "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap5", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 12, 300, 350 , 60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_5"), null, "DM_NOMBRE_60", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Work", this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 291, 350 , 60,"", null, "DM_GERMANWORKACT", 0);

        // Read-only, so the directory can change only through the picker callback in
        // locateDIRECTORY or through LoadSelection.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").setEditorReadOnly(true);

        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").setWebClass("INSERT");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").setbW(true);
    }

    // END Create Fields =================================================================================================================

    // START Create Toolbar ==============================================================================================================
    @Override
    public void CreateToolBar()
    {
    }

    // END Create Toolbar ================================================================================================================

    // START Create the Filter bar =======================================================================================================
    @Override
    public void CreateFilterBar()
    {

    }

    // END Create the Filter bar =========================================================================================================

    // START Create the Footer bar ==========================================================================================================
    @Override
    public void CreateFooterBar()
    {
    }

    /**
     * Button listeners are attached here rather than in CreateFields because they go on the
     * component behind each editor, fetched with getComponentReference. LoadSelection then fills
     * the editors from config.
     */
    @Override
    public void ViewInitialized(){
        ((gsAbstractEditButton)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference()).setOnControlClickListener(locateDIRECTORY);
        ((gsAbstractEditButton)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").getComponentReference()).setOnControlClickListener(exportINFORMATION);

        LoadSelection();
    }

    // END Create the Footer bar =========================================================================================================

    // START Create The Action List =========================================================================================================
    @Override
    public void CreateActions()
    {
    }
    // END Create The Action List =========================================================================================================

    @Override
    public void CreateDataConnection()
    {
    }

    /**
     * Opens the activity's directory selector and copies the chosen path into Ed_Directory. The
     * result code and file arguments of the callback are not examined.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener locateDIRECTORY = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

        @Override
        public void onClick(Object sender, gsEditor editor) {

            ((cSiodroidActivity)context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory,new cSiodroidActivity.FileSelectorListener() {

                @Override
                public void FileSelected(int result, String path, String file, String infoextra) {

                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(path);

                }

            });


        }
    };

    /**
     * Spinner shared by ShowProcessingDialog, which creates a new one on each export, and
     * HideProcessingDialog, which dismisses it.
     */
    ProgressDialog prDialog=null;

    private gsAbstractEditBaseControl.OnAbstractControlClickListener exportINFORMATION = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

        @Override
        public void onClick(Object sender, gsEditor editor) {
            DoExport();

        }
    };

    /**
     * Builds a non-cancelable, indeterminate spinner dialog and shows it. It is only invoked
     * through a runnable posted to the main looper.
     */
    private void ShowProcessingDialog()
    {
        prDialog = new ProgressDialog(context);
        prDialog.setTitle("Processing...");
        prDialog.setMessage("Please wait.");
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setIndeterminate(true);
        prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prDialog.show();
    }

    /**
     * Posts the dismissal to the main looper instead of doing it inline. When called from the main
     * thread, as ShowFinalMessage does, the spinner therefore closes in a later message, after the
     * current one finishes.
     */
    private void HideProcessingDialog()
    {
        Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // This reads prDialog when the runnable runs, so ShowProcessingDialog must already
                // have run. Posts to one looper run in the order they were queued, which gives
                // that order.
                prDialog.cancel();
                prDialog.hide();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The spinner is queued on the main looper first, then a worker thread reads the form, runs
     * cExporterGERMANY.ExportInformation and posts the outcome back to the main looper. Because
     * the show runnable is queued before any result runnable, the spinner exists before it is
     * hidden.
     */
    private void DoExport()
    {
        Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ShowProcessingDialog();
            }
        };
        mainHandler.post(myRunnable);

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The folder path and the date range are read from the two export-tab editors
                    // before the export starts.
                    String PATH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
                    pDateRange DATES=(pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    // Adds a trailing slash when the last "/" is not the final character. For
                    // "/sdcard/exp", lastIndexOf is 7 and length-1 is 10, so it becomes
                    // "/sdcard/exp/". For "/sdcard/exp/", 11 equals 11 and nothing changes. An
                    // empty path gives -1 < -1, which is false, so it stays empty. A null path
                    // throws here and goes to the catch.
                    if (PATH.lastIndexOf("/")<PATH.length()-1) PATH+="/";

                    cExporterGERMANY EG = new cExporterGERMANY();
                    // The export runs on the worker thread. ERC is final so that the runnable
                    // below can capture it and hand it to ShowFinalMessage on the main thread.
                    final cExporterGERMANY.ExportResultCodes ERC = EG.ExportInformation(PATH,DATES);
                    Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());

                    Runnable myRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShowFinalMessage(ERC);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
                catch (final Exception e)
                {
                    // Any exception thrown in the block above is printed, and its text is shown
                    // once the spinner is hidden.
                    e.printStackTrace();
                    new Handler(cComponentsCommon.context.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            HideProcessingDialog();
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), e.toString());
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Hides the spinner, then shows one information message chosen by the export result. A result
     * value with no case falls through the switch, so only the spinner is hidden.
     */
    private void ShowFinalMessage(cExporterGERMANY.ExportResultCodes ERC)
    {
        HideProcessingDialog();

        switch (ERC)
        {
            // Each failure code has its own language string. For example, LOGERROR shows
            // GERMANY_EXPORT_LOGKO, and only OK shows GERMANY_EXPORT_OK.
            case XMLFAIL:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_XMLKO));
                break;
            case DTDFAIL:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_DTDKO));
                break;
            case RECIPTHEADERSERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_CTIKO));
                break;
            case RECEIPTLINESERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_LTIKO));
                break;
            case RECEIPTTAXESERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_TTIKO));
                break;
            case RECEIPTPAYMENTSERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_PTIKO));
                break;
            case LOGERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_LOGKO));
                break;
            case ZERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_ZKO));
                break;
            case USERERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_USRKO));
                break;
            case OK:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_OK));
                break;
        }
    }


    /**
     * Registered in the constructor as the alternative data-action handler. It returns true, so
     * the action counts as handled, for every Custom action whatever its code. For any other
     * action kind it returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE =new gsGenericDataAction.OnDataActionExecuteListener()
    {
        @Override
        public Boolean OnDataActionExecute(gsAction action)
        {
            boolean intercept_event=true;
            switch (action.getAction()){
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "testButton")){
                    }

                break;
                default:
                    intercept_event=false;
            }

            return intercept_event;
        }
    };

    /**
     * Returns true only when pBasics.isNotNullAndEmpty accepts the value and the value contains a
     * comma. For example, "3,7" gives true and "37" gives false.
     */
    private static boolean isValidValue(String value){
        boolean result=false;

        result=pBasics.isNotNullAndEmpty(value)&&(value.contains(","));

        return result;
    };

    /**
     * Parses the text before the first comma as an integer. Any failure yields 0. For example,
     * "12,5" gives 12, "a,5" gives 0, "12" gives 0 because substring(0, -1) throws, and null also
     * gives 0.
     */
    private static Integer getLeftValue(String value) {
        Integer left = 0;
        try {
            left = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {
        }
        return left;
    }

    /**
     * Parses the text after the first comma, and any failure yields 0. For example, "12,5" gives 5
     * and "12," gives 0. With no comma, indexOf returns -1 and the substring starts at 0, so "12"
     * gives 12.
     */
    private static Integer getRightValue(String value) {
        Integer right = 0;
        try {
            right = Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception e) {
        }
        return right;
    }

    /**
     * Reads each setting from the "CAJA" config section into its editor. Fallbacks differ by key:
     * a missing amount uses "200" only on screen, a missing caption gets a language-string default
     * that is also written to config at once, and the directory and switch take the stored value
     * as-is.
     */
    private void LoadSelection()
    {
        String VALOR="";

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_PATH");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_IMPCLI");
        // This default is not saved here. It reaches config only when SaveSelection runs.
        if (!pBasics.isNotNullAndEmpty(VALOR)) VALOR="200";
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_WORK_ACT");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Work").SetCurrentValue(VALOR);
        // FSC_TAX_GER_WORK is set to "M" on every load, whatever the switch value that was just
        // read.
        gsConfigData.SetConfig("CAJA","FSC_TAX_GER_WORK","M");

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION1");
        // A missing or empty caption is replaced by its default, which is persisted at once so
        // later readers see the same text as this form. The four following captions repeat this
        // pattern with their own keys and defaults.
        if (!pBasics.isNotNullAndEmpty(VALOR))
        {
            VALOR=cCommon.getLanguageString(R.string.BewirtetePersonen);
            gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION1",VALOR);
        }
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap1").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION2");
        if (!pBasics.isNotNullAndEmpty(VALOR))
        {
            VALOR=cCommon.getLanguageString(R.string.AnlassderBewirtung);
            gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION2",VALOR);
        }
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap2").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION3");
        if (!pBasics.isNotNullAndEmpty(VALOR))
        {
            VALOR=cCommon.getLanguageString(R.string.HohederAufwendung);
            gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION3",VALOR);
        }
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap3").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION4");
        if (!pBasics.isNotNullAndEmpty(VALOR))
        {
            VALOR=cCommon.getLanguageString(R.string.bBirtgimRestaurant);
            gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION4",VALOR);
        }
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap4").SetCurrentValue(VALOR);

        VALOR=gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION5");
        if (!pBasics.isNotNullAndEmpty(VALOR))
        {
            VALOR=cCommon.getLanguageString(R.string.inanderenFallen);
            gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION5",VALOR);
        }
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap5").SetCurrentValue(VALOR);

    }

    /**
     * Writes every editor back to the keys LoadSelection reads, then calls
     * cPersistTiposTicket.Initialize after all of them are stored. It returns true on every path.
     */
    private Boolean SaveSelection()
    {
        String VALOR="";

        {
            VALOR=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_PATH", VALOR);

            // The amount is put through Float to normalize it. For example, "200" is stored as
            // "200.0". Text that does not parse stays as typed, because the exception is
            // swallowed.
            String VALOR1=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
            try
            {
                Float F1=Float.valueOf(VALOR1);
                VALOR1=String.valueOf(F1);
            }
            catch (Exception e){};
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_IMPCLI", VALOR1);

            VALOR=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Work").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_WORK_ACT", VALOR);
            // As in LoadSelection, FSC_TAX_GER_WORK is fixed to "M" next to the switch value.
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_WORK", "M");


            String VALOR2=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap1").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", VALOR2);

            String VALOR3=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap2").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", VALOR3);

            String VALOR4=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap3").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", VALOR4);

            String VALOR5=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap4").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", VALOR5);

            String VALOR6=(String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap5").GetCurrentValue();
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", VALOR6);

            cPersistTiposTicket.Initialize();

            return true;
        }
    }

    /**
     * Both flags are set to true locally, so the save question is the path taken. Yes saves, then
     * calls onClose. No calls onClose without saving. Every return is false.
     */
    @Override
    public Boolean CanClose()
    {
        boolean canclose=true;

        {
            boolean ismodified=true;

            if(canclose==false)
            {
                gsAbstractMessage TheMensaje=new gsAbstractMessage(context);

                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
                TheMensaje.setExtendedInfo("");

                if(TheMensaje.Run())
                {
                    if (onCloseActions!=null) onCloseActions.onClose();
                    return false;
                }
                else return false;
            }
            else
            {
                if (ismodified)
                {
                    // Preguntar si desea guardar
                    gsAbstractMessage TheMensaje=new gsAbstractMessage(context);
                    TheMensaje.setKind(pEnum.MensajeKind.Question);
                    TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    TheMensaje.setExtendedInfo("");
                    // Run returns the user's answer to the question. True leads to SaveSelection,
                    // and false closes without saving.
                    if(TheMensaje.Run())
                    {
                        if (SaveSelection())
                        {
                            if (onCloseActions!=null) onCloseActions.onClose();
                            return false;
                        }
                        else return false;
                    }
                    else
                    {
                        if (onCloseActions!=null) onCloseActions.onClose();
                        return false;
                    }
                }
                else
                {
                    if (SaveSelection())
                    {
                        if (onCloseActions!=null) onCloseActions.onClose();
                        return false;
                    }
                    else return false;
                }
            }
        }
    }

}
