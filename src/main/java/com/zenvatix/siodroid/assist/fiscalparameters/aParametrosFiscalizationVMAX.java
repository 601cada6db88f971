/*
 * Builds a three-tab settings page: free header and footer texts, a list of tax codes, and a table
 * that maps each active payment medium to a printer sequence. All values live in the CAJA
 * configuration group. The header and footer use FSC_TAX_HEADER and FSC_TAX_FOOTER, taxes use
 * FSC_TAX_00 to FSC_TAX_99, and payment mappings use FSC_PAY_00 to FSC_PAY_99 stored as
 * "medium,sequence". CreateFields declares the editors, recreates two temporary tables and fills
 * them from configuration, and ViewInitialized loads the memo texts. CanClose asks whether to
 * save, copies the tables back to configuration, and can push the header and footer to the
 * printer.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.components.cPrintParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Built with a null parent data object, so the constructor sets context, the Codigo key and the
 * Grid kind itself before inflating anything.
 */
public class aParametrosFiscalizationVMAX extends gsGenericData{

    /**
     * Hook fired by CanClose when the page should go away: after the user agrees to discard, after
     * a save, or after declining to save. CanClose returns false on every path, so this callback
     * is how the owner learns to dismiss the page.
     */
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Holds what inflate returns in InstantiatePage; because a root is passed, that is the parent
     * layout itself, which Close later empties.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    private OnCloseActions onCloseActions;

    public void setOnCloseActions(OnCloseActions onCloseActions){
        this.onCloseActions = onCloseActions;
    }

    /**
     * theParent must be a LinearLayout, since InstantiatePage casts it; form supplies the help
     * texts, the menu and the activity stored in ActivityForm.
     */
    public aParametrosFiscalizationVMAX(Object theParent, Context theContext, cSiodroidActivity form){
        super(null);

        context=theContext;
        Claves.add("Codigo");
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout) theParent, R.string.Configuracion_Fiscalizacion);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion);
        form.setHelpMessage(R.string.HELPFISCALIZACION);

        pEnum.pageLayout layout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu=form.ActivityMenu;
        ActivityForm=form;
        // ODAEL_MODULE is an instance field initializer, which Java runs right after super(null)
        // returns, so it is already set when registered here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout root, int idcaption){
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater attaches assistpage to root and returns root rather
        // than the new view; the cast holds because root is a LinearLayout, and the lookups below
        // search the whole parent.
        TMP = (LinearLayout) vi.inflate(R.layout.assistpage, root);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close(){
        super.Close();
        // The null check makes a second Close do nothing; the remove calls clear the parent that
        // InstantiatePage filled.
        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    public void ViewInitialized(){
        // Only the two memo editors are filled here; the grids were already loaded by
        // CreateFields.
        LoadSelection();
    }

    public void CreateFields() {
        // Each field pair mirrors the Secuencia and Codigo columns of the temporary table that
        // CreateCustomTable builds for that source.
        FieldAdd("main_taxes","Secuencia","DM_CODIGO_20",true, true);
        FieldAdd("main_taxes","Codigo","DM_IMPUESTOS",false, false);

        FieldAdd("main_tendermedia","Codigo","DM_MEDIOSPAGO",true, true);
        FieldAdd("main_tendermedia","Secuencia","DM_MEDIOS_IMPRESORA",false, false);

        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20,80,-1,-1,"",null,null,0);

        //TAB1
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20,80,300,300, cCommon.getLanguageString(R.string.Datos_Basicos),null,null,0);
        // The two memos have no data-source field; their text is moved to and from configuration
        // only by LoadSelection and SaveSelection.
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10,60,350,120, cCommon.getLanguageString("Cabecera libre"),null,"DM_MEMO",0);
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_PieLibre", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10,190,350,120, cCommon.getLanguageString("Pie libre"),null,"DM_MEMO",0);

        //TAB2
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20,80,300,300, cCommon.getLanguageString(R.string.Impuestos),null,null,0);
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Taxes", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 20,305,550,-1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas),GetDataSourceFindById("main_taxes"),false,"",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tax_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50,170,70,0, cCommon.getLanguageString(R.string.Secuencia),GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Secuencia"),"DM_CODIGO_20",true,0);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tax_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes"), 50,210,195,0, cCommon.getLanguageString(R.string.Impuesto),GetDataSourceFindById("main_taxes").FieldCollectionFindByName("Codigo"),"DM_IMPUESTOS",false,0);

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);

        //TAB3
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20,80,300,300, cCommon.getLanguageString(R.string.Medios_de_Pago),null,null,0);
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_TenderMedia", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 20,305,550,-1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas),GetDataSourceFindById("main_tendermedia"),false,"",0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Tender_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50,210,145,0, cCommon.getLanguageString(R.string.Medio_de_Pago),GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Codigo"),"DM_MEDIOSPAGO",true,0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Tender_Secuencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia"), 50,170,120,0, cCommon.getLanguageString(R.string.Pago_Impresora),GetDataSourceFindById("main_tendermedia").FieldCollectionFindByName("Secuencia"),"DM_MEDIOS_IMPRESORA",false,0);

        //gestion de altas bajas
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditTable("TMP_FISCAL_TAXES");
        // Each grid is keyed on the column that is unique at load time: TaxesToTable writes
        // Secuencia 00 to 99 once each, and TenderMediaToTable writes one row per payment medium
        // read.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Taxes").setAutoEditClaves(new String[]{"Secuencia"});
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditTable("TMP_FISCAL_TENDERMEDIA");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_TenderMedia").setAutoEditClaves(new String[]{"Codigo"});
        // Must run before the two fill calls, because it assigns TTable_taxes and
        // TTable_tendermedia and creates the tables they insert into.
        CreateCustomTable();

        //Rellenamos las pestaas
        TaxesToTable();
        TenderMediaToTable();
    }

    public void CreateDataConnection() {
        // Both sources start with an empty query; CreateCustomTable later sets the SELECT each one
        // reads.
        QueryAdd("main_taxes","","internal");
        QueryAdd("main_tendermedia","","internal");
    }

    public void CreateFilterBar() {

    }

    public void CreateToolBar() {

    }

    public void CreateFooterBar(){

    }

    private void LoadSelection()
    {
        // Reads the same two CAJA keys that SaveSelection writes.
        String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_HEADER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").SetCurrentValue(VALOR);
        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_FOOTER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").SetCurrentValue(VALOR);
    }

    private Boolean SaveSelection()
    {
        String VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraLibre").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_HEADER",VALOR);

        VALOR = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PieLibre").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_FOOTER",VALOR);

        // The grids are written after the memos; because this method returns true, CanClose always
        // goes on to the printer prompt after a save.
        TableToTaxes();
        TableToTenderMedia();
        return true;
    }

    @Override
    public Boolean CanClose()
    {
        Boolean DevolverTrue=false;

        // Both flags are set to true here, so the discard prompt is skipped and the save prompt is
        // the one shown.
        Boolean validadesgrid=true;
        Boolean ismodified=true;

        if (!validadesgrid){
            // Discard path: answering yes fires onCloseActions without saving, and answering no
            // keeps the page open.
            gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
            TheMensaje.setKind(pEnum.MensajeKind.Question);
            TheMensaje.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            TheMensaje.setExtendedInfo("");
            if (TheMensaje.Run().booleanValue() == true) {
                DevolverTrue=false;
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }else{
                DevolverTrue=false;
            }
        }else{
            if (ismodified){
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Question);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                TheMensaje.setExtendedInfo("");

                // Answering yes saves, then asks separately whether to send the header and footer
                // through cPrintParser.sendHeaderFooter; onCloseActions fires whichever way that
                // second question is answered.
                if (TheMensaje.Run().booleanValue() == true) {
                    if (SaveSelection()) {
                        gsAbstractMessage TheMensaje1 = new gsAbstractMessage(context);
                        TheMensaje1.setKind(pEnum.MensajeKind.Question);
                        TheMensaje1.setMessage(cCommon.getLanguageString(R.string.ENVIAR_CONFIG_IMPRESORA));
                        TheMensaje1.setExtendedInfo("");

                        if (TheMensaje1.Run().booleanValue() == true)
                            cPrintParser.sendHeaderFooter();

                        DevolverTrue = false;
                        if (onCloseActions != null) {
                            onCloseActions.onClose();
                        }
                    }
                } else {
                    // Declining leaves configuration untouched; the temporary tables are dropped
                    // and rebuilt the next time CreateCustomTable runs.
                    DevolverTrue = false;
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                }
            }else{
                if (SaveSelection()) {
                    DevolverTrue = false;
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                }else{
                    DevolverTrue=false;
                }

            }
        }

        // False on every path; closing is handed to onCloseActions instead.
        return DevolverTrue;
    }

    public void CreateActions() {}

    /**
     * Both fields are null until CreateCustomTable assigns them, and all four copy methods between
     * grid and configuration rely on them.
     */
    gsGenericDataSource TTable_taxes;
    gsGenericDataSource TTable_tendermedia;
    protected void CreateCustomTable(){

        try{
            //TAXES
            TTable_taxes=GetDataSourceFindById("main_taxes");
            // Dropping first clears rows left from an earlier opening, so the grids are filled
            // from configuration alone.
            String QUERY="DROP TABLE [TMP_FISCAL_TAXES]";
            TTable_taxes.setQuery(QUERY);
            TTable_taxes.ExecuteSQL();

            // Two characters hold the zero-padded sequence values 00 to 99.
            QUERY="CREATE TABLE [TMP_FISCAL_TAXES] ("+
                    "\n  [Secuencia] nvarchar(2)"+
                    "\n, [Codigo] nvarchar(20) null";

            QUERY+=");";
            TTable_taxes.setQuery(QUERY);
            TTable_taxes.ExecuteSQL();


            // Because of the zero padding, text order matches numeric order, so 02 sorts before
            // 10.
            TTable_taxes.setQuery("SELECT * FROM TMP_FISCAL_TAXES order by Secuencia");


            //TENDERMEDIA (Los medios de pago y el nmero de secuencia con el que los identifica la impresora)
            TTable_tendermedia=GetDataSourceFindById("main_tendermedia");
            QUERY="DROP TABLE [TMP_FISCAL_TENDERMEDIA]";
            TTable_tendermedia.setQuery(QUERY);
            TTable_tendermedia.ExecuteSQL();

            QUERY="CREATE TABLE [TMP_FISCAL_TENDERMEDIA] ("+
                    "\n  [Secuencia] nvarchar(2)"+ //Secuencia con la que la impresora identifica el medio de pago
                    "\n, [Codigo] nvarchar(20) null"; // Codigo del Medio de Pago

            QUERY+=");";
            TTable_tendermedia.setQuery(QUERY);
            TTable_tendermedia.ExecuteSQL();

            TTable_tendermedia.setQuery("SELECT * FROM TMP_FISCAL_TENDERMEDIA");
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }
    }

    //TAXES
    protected void TaxesToTable()
    {
        int i, ii,number;
        String RR="";
        // The pattern 00 pads to two digits, so 7 becomes 07 and the keys run from FSC_TAX_00 to
        // FSC_TAX_99.
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            //1. BUSCAR LOS IMPUESTOS
            for (i=0,ii=0;ii<=99;ii++)
            {
                // ii visits every slot while i counts only non-empty ones, which closes gaps:
                // FSC_TAX_00=A and FSC_TAX_03=B become rows 00=A and 01=B.
                RR = gsConfigData.GetConfig("CAJA","FSC_TAX_"+dFormat.format(ii));
                if (pBasics.isNotNullAndEmpty(RR)){
                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Secuencia", dFormat.format(i));
                    NEWR.put("Codigo",RR);
                    TTable_taxes.Insert("TMP_FISCAL_TAXES",NEWR);
                    i++;
                }
            }

            // The remaining rows are blank, so the grid always holds exactly 100 rows; with two
            // taxes found, rows 02 to 99 are empty.
            number=i;
            for(i=number;i<=99;i++) {
                ContentValues NEWR = new ContentValues();
                NEWR.put("Secuencia", dFormat.format(i));
                NEWR.put("Codigo", "");
                TTable_taxes.Insert("TMP_FISCAL_TAXES", NEWR);
            }

            // Refresh after the inserts so the grid cursor sees the new rows.
            TTable_taxes.RefreshCursor();
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }
    }

    protected void TableToTaxes()
    {
        int ii,number;
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            ii=0;
            // Rows are read in cursor order and only non-empty codes are written, again numbered
            // from 00 without gaps; the Secuencia shown in the grid is not stored.
            TTable_taxes.GetCursor().moveToFirst();
            while(!TTable_taxes.GetCursor().getCursor().isAfterLast())
            {
                if (pBasics.isNotNullAndEmpty(TTable_taxes.GetCursor().getString("Codigo"))){
                    gsConfigData.SetConfig("CAJA","FSC_TAX_"+dFormat.format(ii),TTable_taxes.GetCursor().getString("Codigo"));
                    ii++;
                }
                TTable_taxes.GetCursor().moveToNext();
            }

            // Slots past the last one written are deleted, so rows 00 empty and 01=B give
            // FSC_TAX_00=B and remove FSC_TAX_01 to FSC_TAX_99.
            number=ii;
            for(ii=number;ii<=99;ii++) {
                gsConfigData.DelConfig("CAJA","FSC_TAX_"+dFormat.format(ii));
            }

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }
    }

    // Funcin para comprobar si en el valor existe el separador ','
    private static boolean isValidValue (String value) {
        // A comma is required because FSC_PAY values are stored as medium,sequence; && keeps
        // contains from running on a value that fails the first test.
        return pBasics.isNotNullAndEmpty(value) && value.contains(",");
    }

    // Funcin para obtener el valor izquierdo del string de configuracion
    private static Integer getLeftValue(String value) {
        Integer values = 0;
        try {
            // Parses the text before the first comma, so 3,12 gives 3. Any failure gives 0,
            // including A,12 and a value with no comma, where indexOf returns -1 and substring
            // throws.
            values = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {
            values = 0;
        }
        return values;
    }

    // Funcin para obtener el valor derecho del string de configuracion
    private static Integer getRightValue(String value){

        Integer values = 0;
        try {
            // Parses everything after the first comma, so 3,12 gives 12; a second comma, as in
            // 3,1,2, makes parsing fail and gives 0.
            values = Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception e) {
            values = 0;
        }
        return values;
    }

    //TENDERMEDIA
    protected void TenderMediaToTable()
    {
        String RR="";
        String MEDIO = "";
        String IMPRESORA = "";
        Boolean exists;
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        gsGenericDataSource gds_Medios=null;

        try{

            //Bucle para colocar todos los medios de pago en el grid y su secuencia impresora
            gds_Medios=new gsGenericDataSource(null);
            gds_Medios.setConnectionId("main");
            // Only media with Estado A are read, sorted by Nombre, and each one gets exactly one
            // grid row below.
            gds_Medios.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
            gds_Medios.ActivateDataConnection(false);


            gds_Medios.GetCursor().moveToFirst();
            while(!gds_Medios.GetCursor().getCursor().isAfterLast()){
                //Recogemos todos los medios de pago
                exists=false;

                //Recorremos los 100 valores posibles que podra tener la config
                for (int i=0;i<=99;i++)
                {

                    //Cogemos una de las lineas de la configuracin (que debera cumplir el formato "x,y"
                    RR = gsConfigData.GetConfig("CAJA","FSC_PAY_"+dFormat.format(i));

                    if (pBasics.isNotNullAndEmpty(RR) && isValidValue(RR)) {
                        //Recojemos el medio de pago
                        MEDIO = String.valueOf(getLeftValue(RR));
                        //Recojemos la secuencia
                        IMPRESORA = String.valueOf(getRightValue(RR));

                        //Si el medio de pago es igual al codigo
                        if(pBasics.isEquals(gds_Medios.GetCursor().getString("Codigo"), MEDIO) ){
                            //Aadimos a la lista el item
                            ContentValues NEWR = new ContentValues();
                            // Both halves went through integer parsing and back to text, so an
                            // entry 03,07 is compared as 3 and shown with Secuencia 7.
                            NEWR.put("Secuencia",IMPRESORA);
                            NEWR.put("Codigo",gds_Medios.GetCursor().getString("Codigo"));
                            TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA",NEWR);
                            exists=true;
                        }
                    }
                    // Stops at the first matching slot, so when two slots name the same medium
                    // only the lower-numbered one is used.
                    if(exists)break;
                }

                //Si ese medio de pago no se encontr en la config, lo aadimos con secuencia en blanco
                if(!exists){
                    ContentValues NEWR = new ContentValues();
                    // A blank Secuencia marks the medium as unmapped, and TableToTenderMedia skips
                    // such rows when saving.
                    NEWR.put("Secuencia","");
                    NEWR.put("Codigo",gds_Medios.GetCursor().getString("Codigo"));
                    TTable_tendermedia.Insert("TMP_FISCAL_TENDERMEDIA",NEWR);
                }
                //Nos movemos al siguiente registro
                gds_Medios.GetCursor().moveToNext();

            }

            TTable_tendermedia.RefreshCursor();
            // This source was opened only for this loop, so it is closed and destroyed here. The
            // exception path closes and destroys it in the catch below.
            gds_Medios.CloseDataConnection();
            gds_Medios.Destroy();

        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
            if (gds_Medios!=null) {
                try {
                    gds_Medios.CloseDataConnection();
                    gds_Medios.Destroy();
                } catch (Exception ignored) {}
            }
        }
    }

    protected void TableToTenderMedia()
    {
        int ii;
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

        try{
            // Only rows with a Secuencia are written, numbered from 00 as Codigo,Secuencia, which
            // is the form getLeftValue and getRightValue read back: rows (3,12), (5,blank) and
            // (7,4) give FSC_PAY_00=3,12 and FSC_PAY_01=7,4.
            ii=0;

            //Bucle en bro para coger todos los medios de pago
            TTable_tendermedia.GetCursor().moveToFirst();
            while(!TTable_tendermedia.GetCursor().getCursor().isAfterLast())
            {
                //Comprobamos si tiene secuencia
                if (pBasics.isNotNullAndEmpty(TTable_tendermedia.GetCursor().getString("Secuencia"))){
                    //Aadimos a la config un nuevo item con su medio de pago y su secuencia
                    gsConfigData.SetConfig("CAJA","FSC_PAY_"+dFormat.format(ii),TTable_tendermedia.GetCursor().getString("Codigo")+","+TTable_tendermedia.GetCursor().getString("Secuencia"));
                    ii++;
                }
                TTable_tendermedia.GetCursor().moveToNext();
            }
            // Deleting the rest of the slots up to 99 removes mappings no longer in the grid,
            // including those for media that were not listed because they are not active.
            for(;ii<=99;ii++) {
                gsConfigData.DelConfig("CAJA","FSC_PAY_"+dFormat.format(ii));
            }
        } catch (Exception E) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error,E.getMessage(),E.getStackTrace());
        }
    }

    protected String ValorAnterior="";
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();


    //region FUNCIONES COMUNES A TODOS LOS TIPOS
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            Boolean result = false;
            // Any Custom action counts as handled and returns true whatever its code; every other
            // action kind leaves result false.
            switch (Action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(Action.getCodigo(), "testButton")) {
                    }
                    result = true;
                    break;
            }
            return result;
        }
    };

    //endregion

}
