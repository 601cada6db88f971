/*
 * Lists active ticket headers (Estado 'A' in td_CabecerasTicket) as a report grid with a count
 * footer and money totals, and lets the user narrow the list by a date range, export or email it,
 * print every listed ticket, or dump the tickets as plain text to a file. The page opens on the
 * current calendar month, built in CreateDataConnection, and the filter button swaps that query
 * for one built from the Ed_RangoFechas editor. The "main" data source and its cursor are shared
 * state: the grid shows it, and the printer and file routines walk that same cursor from first to
 * last row. Each of those routines reloads each full ticket by Caja and Codigo before printing or
 * previewing it. Command_Generic is the single entry that routes each output command to its
 * routine.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoRolloFiscal extends gsGenericData {

    /**
     * Holds the container the page layout was inflated into; Close empties it and drops the
     * reference.
     */
    private LinearLayout TMP;

    /**
     * Receives the page's data actions once the constructor registers it with
     * setOnDataActionAlternative; only the Custom filter button does any work here.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction())
            {
                case Custom:
                    // The code matches the name given to the action in CreateActions and to the
                    // button in CreateFields, so all three strings must stay equal.
                    if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro"))
                    {
                        //Filtrar los tickets por rango de fechas
                        pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, the date condition is dropped entirely; otherwise
                        // both bounds are inclusive and formatted by pBasics.getFieldFromDate, the
                        // same formatting CreateDataConnection uses.
                        if (DR.AllDates)
                        {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            // The query is replaced and RefreshCursor reloads it, so the grid and
                            // the print and file routines all see the new rows.
                            dataSource.setQuery( "SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro desc");
                            dataSource.RefreshCursor();
                        }
                        else
                        {
                            gsGenericDataSource dataSource = GetDataSourceFindById("main");
                            dataSource.setQuery( "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate)+ "' order by FechaCobro desc");
                            dataSource.RefreshCursor();


                        }





                    }

                    break;
            }


            // Returns true for every action, including codes it does not handle.
            return true;
        }
    };

    protected sioFileSelector sFS = null;

    /**
     * The context must be stored before InstantiatePage, since that method uses it to obtain the
     * LayoutInflater.
     */
    public aListadoRolloFiscal(Object theParent, Context theContext, cSiodroidActivity form)
    {
        super(null);
        this.context = theContext;

        // Registers Codigo as the key column of the listing.
        Claves.add("Codigo");

        // The parent must be a LinearLayout; any other type makes this cast throw
        // ClassCastException.
        InstantiatePage(((LinearLayout)theParent),R.string.Rollo_Fiscal);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Rollo_Fiscal);
        form.setHelpMessage(R.string.HELPROLLOFISCAL);
        form.setSHelpCaption("Ayuda___Rollo_Fiscal");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportRolloFiscal));

        pEnum.pageLayout previousLayout = PageLayout;
        // Forces a single-page layout for this report.
        PageLayout = pEnum.pageLayout.Single;

        // The form is cast to pInformesLauncher below, so this page only works when opened from
        // that launcher; the two flags enable its printer and text-file output choices.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
        ((pInformesLauncher)ActivityForm).print_showprinter = true;
        ((pInformesLauncher)ActivityForm).print_showtxt = true;

        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the shared assist page into root, keeps its body as viewRoot and puts the caption
     * on both the header text and the card.
     */
    public void InstantiatePage(LinearLayout root, int idcaption)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because root is non-null, inflate attaches the layout to root and returns root itself,
        // so TMP is the parent container, not a fresh view.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,root);

        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    /**
     * Runs the base close first, then empties the parent container; the null check makes a second
     * Close do nothing.
     */
    @Override
    public void Close() {
        super.Close();
        if (this.TMP != null)
        {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }

    }

    /**
     * Declares the main data source's fields, then the editors: the date range and filter button
     * on the top row, the grid below them, and one grid column per field.
     */
    @Override
    public void CreateFields() {

        FieldAdd("main","Caja",	"DM_CODIGO_20",true,false, true);
        FieldAdd("main","Codigo","DM_NUMERIC_0DEC",true,false, true);
        FieldAdd("main","CodigoFiscal",	"DM_NUMERIC_0DEC",true,false);
        FieldAdd("main","FechaCobro","DM_DATETIME",false,false);
        FieldAdd("main","Unbound_NombreAnalitica","DM_NOMBRECLIENTES",false,false, true,"Cliente");
        FieldAdd("main","BaseImponible","DM_MONEY",false,false);
        FieldAdd("main","Impuestos","DM_MONEY",false,false);
        FieldAdd("main","Importe","DM_MONEY",false,false);
        FieldAdd("main","Tipo",	"DM_TIPO_TICKET",false,false);

        // The date range editor is read later by the filter action and by Command_Generic to build
        // the query and the report header dates.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null, 20,71, 260,66,"",null,"DM_NOMBRE_20",0);
        EditorAdd("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,70,66,cCommon.getLanguageString("Filtrar"),this.GetDataSourceFindById("main"),false,"",0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Width and height of -1 are passed for the grid, unlike the fixed sizes of the editors
        // above it.
        EditorAdd("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1, cCommon.getLanguageString("Lista de Tickets"),GetDataSourceFindById("main"),true,"",0);

        // Each column editor takes the grid editor as its parent and binds to a field by the name
        // declared in FieldAdd, so a renamed field must be renamed in both places.
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Caja",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,50,cCommon.getLanguageString("Caja"),GetDataSourceFindById("main").FieldCollectionFindByName("Caja"),"DM_CODIGO_20",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,70,cCommon.getLanguageString("Código"),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_NUMERIC_0DEC",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_CodigoFiscal",	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,70,cCommon.getLanguageString("Factura"),GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"),"DM_NUMERIC_0DEC",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Fecha",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120,cCommon.getLanguageString("Fecha"),GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"),"DM_DATETIME",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,145,cCommon.getLanguageString("Cliente"),GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"),"DM_NOMBRE_60",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Base",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Base Imp."),GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"),"DM_MONEY",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Impuestos",		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Impuestos"),GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"),"DM_MONEY",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",			GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Total"),GetDataSourceFindById("main").FieldCollectionFindByName("Importe"),"DM_MONEY",0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,70,cCommon.getLanguageString("Tipo"),GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),"DM_TIPO_TICKET",0);


        // Footer row: the Codigo column counts rows, while the base, tax and total columns below
        // sum their values, each with its own label.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the action registered in CreateActions by the button's name and wires it to the
        // click, which then reaches ODAEL_MODULE.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    /**
     * Opens on the whole current month: on 14 March the range is 1 March 00:00:00 to 31 March
     * 23:59:59. The deprecated Date constructor takes years since 1900 and a zero-based month,
     * exactly what getYear and getMonth return, so the values round-trip.
     */
    @Override
    public void CreateDataConnection()
    {
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1, 0,0,0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(DR.FromDate);
        // getActualMaximum on a calendar set to the first of the month gives that month's length,
        // for example 29 for February in a leap year.
        DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),cal.getActualMaximum(cal.DAY_OF_MONTH), 23,59,59);

        // The query text is identical in both branches; only the last argument changes, to
        // "training" when cCore._TrainingUsuario is set.
        if (!cCore._TrainingUsuario)
        {
            QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate)+ "' order by FechaCobro desc" , "main");
        }else
        {
            QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" +  pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" +  pBasics.getFieldFromDate(DR.ToDate)+ "' order by FechaCobro desc" , "training");
        }

    }

    /**
     * Routes each print command. CSV, PDF and cloud printing share one path, email has its own,
     * and PrintTicket and TXT go to the ticket-by-ticket routines; any other command does nothing.
     */
    public void Command_Generic(pEnum.PrintAction command){

        switch (command)
        {
            case ExportCSV:
            case ExportPDF:
            case GooglePrint:

                // The grid editor's component reference is unwrapped twice to reach the gsEditGrid
                // that the framework exports.
                gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
                gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
                pDateRange DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                // When AllDates is set, null dates are passed to getParsedDates in place of the
                // range bounds.
                if (DR.AllDates)
                    aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Rollo_Fiscal), aListadoFramework.getParsedDates(null,null));
                else
		            aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Rollo_Fiscal), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate));
                break;
            // Same grid and date lookup as above, but hands off to doSendEmail with a trailing
            // null argument.
            case SendEmail:
                eAbsGrid = (gsAbstractEditGrid) this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
                eGrid = (gsEditGrid) eAbsGrid.getComponent();
                DR = (pDateRange) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                if (DR.AllDates)
                    aListadoFramework.doSendEmail(eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Rollo_Fiscal), aListadoFramework.getParsedDates(null,null),null);
                else
                    aListadoFramework.doSendEmail(eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Rollo_Fiscal), aListadoFramework.getParsedDates(DR.FromDate,DR.ToDate),null);
                break;

            case PrintTicket:
                Impresora();
                break;
            case TXT:
                Archivo();
                break;

        }

    }

    @Override
    public void CreateActions()
    {
        // Registers the filter as a Custom action under the button's name, which is the code
        // ODAEL_MODULE checks.
        ActionAdd("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
    }

    /**
     * Left empty: this page builds no filter bar.
     */
    @Override
    public void CreateFilterBar() {
    }

    /**
     * Left empty: this page builds no toolbar.
     */
    @Override
    public void CreateToolBar() {

    }

    /**
     * Left empty: this page builds no footer bar.
     */
    @Override
    public void CreateFooterBar() {
    }

    /**
     * Refuses when the fiscal engine is Belgium; otherwise it asks for confirmation, quoting the
     * current cursor's row count, and prints only if question.Run returns true.
     */
    protected void Impresora ()
    {
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
        {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString("No se permite la impresion del rollo fiscal"), "");
        }else
        {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("¿Está realmente seguro que desea imprimir el Rollo Fiscal?\nSe imprimirán") + " " + GetDataSourceFindById("main").GetCursor().getCount() + " " + cCommon.getLanguageString("tickets."), context);
            if (question.Run()) {
                PrintImpresora();
            }
        }
    }

    protected void PrintImpresora() {
        // FORMATO selects the ticket template; when it is empty, format 1 is used.
        String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
        // With no printer configured, nothing is printed and no message is shown.
        if (dDevices.IsDeviceConfiguredPRT()) {
            //Lanzamos la impresión por Impresora

            GetDataSourceFindById("main").GetCursor().moveToFirst();
            int iCount = GetDataSourceFindById("main").GetCursor().getCount();
            int iCountNow = 1;
            // Walks the shared cursor from its first row until it passes the last, advancing once
            // per row whether or not that ticket printed.
            while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) {
                //Cargamos el ticket con la información completa
                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(
                        GetDataSourceFindById("main").GetCursor().getString("Caja"),
                        GetDataSourceFindById("main").GetCursor().getInt("Codigo")
                        );
                // Only the last row cuts the paper: with 3 rows, rows 1 and 2 pass false and row 3
                // passes true. If that last ticket cannot be loaded, no cut is sent.
                boolean CUTPAPER = false;
                if (iCountNow >= iCount)
                    CUTPAPER = true;
                // A ticket not found by Caja and Codigo is skipped; a non-numeric FORMATO makes
                // parseInt throw before printing, so that ticket is skipped as well.
                if (ticket != null)
                    if (cCommon.isNotNullAndEmpty(sFormato)) {
                        try {
                            cTicket.getzTicket().PrintTicket(ticket, Integer.parseInt(sFormato), CUTPAPER);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            cTicket.getzTicket().PrintTicket(ticket, 1, CUTPAPER);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                GetDataSourceFindById("main").GetCursor().moveToNext();
                iCountNow ++;
            }
        }
    }

    /**
     * Opens a directory picker for a file to write; only result -1 goes on to PrintArchivo, and
     * path and file are joined with no separator added.
     */
    protected void Archivo ()
    {
        ((cSiodroidActivity)context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectFileToWrite, new cSiodroidActivity.FileSelectorListener() {
            @Override
            public void FileSelected(int result, String path, String file, String infoextra) {
                if (result == -1)
                {
                    PrintArchivo(path+file);
                }
            }
        });
    }

    /**
     * Writes every listed ticket as plain text to archivo, asking before overwriting an existing
     * file and reporting success or failure in a message.
     */
    protected void PrintArchivo (final String archivo) {

        ArrayList<TemplateManager.TemplateCreatedItem> items = null;

        File file = new File(archivo);
        if (file.exists()) {
            //El archivo existe y tenemos que preguntar

            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_archivo_ya_existe__Si_continua_se_sobreescribira__Desea_continuar_), context);
            // Declining leaves the file untouched and ends with a cancel message; accepting
            // deletes it before the stream is opened.
            if (question.Run()) {
                //Borramos el archivo
                file.delete();
            } else
                //Nos vamos ...
            {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Proceso_de_generacion_del_archivo_cancelado_), "");
                return;
            }
        }

        //Sacamos la info al archivo pedido
        try {
            // Failure to open the file lands in the FileNotFoundException handler at the end.
            FileOutputStream writer = new FileOutputStream(archivo);
            try {
            // Uses the same template setting as printing, with 1 as the default.
            String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");


            GetDataSourceFindById("main").GetCursor().moveToFirst();
            // Walks the same shared cursor as PrintImpresora, from its first row to past its last.
            while (!GetDataSourceFindById("main").GetCursor().getCursor().isAfterLast()) {
                //Cargamos el ticket con la información completa
                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(GetDataSourceFindById("main").GetCursor().getString("Caja"), GetDataSourceFindById("main").GetCursor().getInt("Codigo"));
                // Tickets that cannot be loaded, or whose preview throws (a non-numeric FORMATO
                // included), leave items null and add nothing to the file.
                if (ticket != null)
                {
                    items = null;
                    try {
                        items = cTicket.getzTicket().PreviewTicket(ticket, cCommon.isNotNullAndEmpty(sFormato) ? Integer.parseInt(sFormato) : 1, true, 0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Solo se vuelcan las líneas de texto, sin imágenes
                    if (items != null)
                        try {
                            for (TemplateManager.TemplateCreatedItem item : items) {
                                // Image items are skipped; each text item becomes one line,
                                // encoded by getBytes with the platform default charset.
                                if (item._Image == null)
                                {
                                    writer.write(new String(item._AccessText.getText() + "\n").getBytes());
                                }

                            }
                            // After each ticket: two blank lines, two rows of 40 equals signs,
                            // then two more blank lines.
                            writer.write(new String("\n").getBytes());
                            writer.write(new String("\n").getBytes());
                            writer.write(new String("========================================\n").getBytes());
                            writer.write(new String("========================================\n").getBytes());
                            writer.write(new String("\n").getBytes());
                            writer.write(new String("\n").getBytes());

                        } catch (Exception e) {
                            // A write error is logged and rethrown as IOException; the finally
                            // block still closes the stream, the outer handler shows the failure
                            // message, and the text written so far stays in the file.
                            Log.e("Saving file ...", String.valueOf(e.getMessage()));
                            throw new IOException(e);
                        }
                }

                GetDataSourceFindById("main").GetCursor().moveToNext();
            }
            writer.flush();
            } finally {
                // Closing in finally releases the stream on both the normal and the error path.
                writer.close();
            }
            // Success is reported only after the loop ends and the stream is closed without error.
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_archivo_se_ha_generado_correctamente_), "");


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString("No se ha podido generar el archivo"), "");
        } catch (IOException e) {
            e.printStackTrace();
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString("No se ha podido generar el archivo"), "");
        }

    }

}
