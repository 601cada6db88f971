/*
 * Builds a screen that lists the rows of td_CabecerasTicket whose Estado is 'A' and whose ReportZ
 * is null or zero, filters them by a date range, and produces an X report from them. The output
 * can be a printout, a named PDF, an email attachment, a LaunchGooglePrint job or an on-screen
 * preview. The gsGenericData base drives the page: the constructor inflates the layout and
 * registers ODAEL_MODULE, CreateFields, CreateDataConnection and CreateActions define the grid,
 * its query and the filter button, and ManuallyCreateComponents sets the starting range.
 * Command_Generic maps each output kind onto Command_Print, which calls PrintX or renders the
 * report with PreviewX and passes the items to doStuff or a preview form. Before querying or
 * generating, these paths shift the range by the configured hour in AdjustRange unless all dates
 * are selected, and the options dialog stores its choice in the shared incArticulos and incTramos
 * fields.
 */
package com.zenvatix.siodroid.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.forms.fPreview;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads its date range, grid and button through editors looked up by name in the 'main' data view,
 * so those names must match the ones CreateFields registers.
 */
public class aListadoX extends gsGenericData
{
	/**
	 * Holds what inflate returns for the page. Because the parent passed in is non-null, inflate
	 * attaches the layout to it and returns that same parent, so this is the parent container
	 * itself, which Close later empties.
	 */
	private LinearLayout TMP;
	/**
	 * Set by the filter action to whether cZReport found X data for the chosen range; it starts
	 * true before any filter has run.
	 */
	boolean CANPRINT = true;

	/**
	 * Builds the page inside theParent and wires this screen into the activity main: help texts,
	 * menu, form, print options and the data-action listener.
	 */
	public aListadoX(Object theParent, Context theContext,
			cSiodroidActivity main)
	{
		super(null);

		// context must be set before InstantiatePage runs, because InstantiatePage uses it to get
		// the layout inflater.
		context = theContext;

		Claves.add("Codigo");

		// theParent must be a LinearLayout, or this cast fails.
		InstantiatePage((LinearLayout) theParent, R.string.Informe_X);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		main.setHelpCaption(R.string.Ayuda___Informe_Z);
		main.setHelpMessage(R.string.HELPINFORMEZ);

		main.setSHelpCaption("Ayuda___Informe_Z");
		main.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportX));

		this.PageLayout = pEnum.pageLayout.Single;

		this.ActivityMenu = main.ActivityMenu;
		// ActivityForm is cast to pInformesLauncher on the next lines, so main must be one, or a
		// ClassCastException is thrown; all three print_show flags are switched on.
		this.ActivityForm = main;

		((pInformesLauncher) ActivityForm).print_showacrobat = true;
		((pInformesLauncher) ActivityForm).print_showprinter = true;
		((pInformesLauncher) ActivityForm).print_showpreview = true;

		// ODAEL_MODULE is already set here, because field initializers run after super returns and
		// before the rest of the constructor body, so the listener passed is not null.
		setOnDataActionAlternative(ODAEL_MODULE);

	}

	/**
	 * Inflates the assistpage layout into root, points viewRoot at its body, and shows the caption
	 * in bold on the page header and again as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	/**
	 * Runs the base close first, then empties the container held in TMP and drops the reference,
	 * so a second Close skips this step.
	 */
	public void Close()
	{
		super.Close();

		if (TMP != null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	/**
	 * Defines the fields of the main data source and the editors that show them: a date range, a
	 * filter button, and a grid whose columns each bind to one field found by name.
	 */
	public void CreateFields()
	{

		FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
		FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false,
				false, true, "Cliente");
		FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
		FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
		FieldAdd("main", "Importe", "DM_MONEY", false, false);
		FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);

		EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20,
				71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",
				null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"),
				GetDataSourceFindById("main"), false, "", 0);
		GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setbW(true);

		// Each column editor below takes this grid as its parent and a field looked up by name, so
		// the names given to FieldCollectionFindByName must match the FieldAdd calls above.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135,
				-1, -1, cCommon.getLanguageString("Lista de Tickets"),
				GetDataSourceFindById("main"), true, "", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Caja",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				170,
				50,
				cCommon.getLanguageString("Caja"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Caja"),
				"DM_CODIGO_20", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Codigo",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				170,
				70,
				cCommon.getLanguageString("Código"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Codigo"), "DM_NUMERIC_0DEC", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_CodigoFiscal",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				170,
				70,
				cCommon.getLanguageString("Factura"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Fecha",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				120,
				cCommon.getLanguageString("Fecha"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"FechaCobro"), "DM_DATETIME", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Nombre",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				195,
				cCommon.getLanguageString("Cliente"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Base",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString("Base Imp."),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"BaseImponible"), "DM_MONEY", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Impuestos",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString("Impuestos"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Impuestos"), "DM_MONEY", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Importe",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				110,
				cCommon.getLanguageString("Total"),
				GetDataSourceFindById("main").FieldCollectionFindByName(
						"Importe"), "DM_MONEY", 0);
		EditorAdd(
				"main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Tipo",
				GetDataViewFindById("main").EditorCollectionFindByName(
						"Gr_Documentos"),
				50,
				210,
				70,
				cCommon.getLanguageString("Tipo"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),
				"DM_TIPO_TICKET", 0);

		// Footer totals: Ed_Codigo shows a row count and the three money columns show sums, each
		// after its translated literal. For example, three rows with Importe 10, 20 and 5 give a
		// count of 3 and a Total of 35.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo")
				.setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base")
				.setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos")
				.setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")
				.setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe")
				.setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

		// Links the button to the action that CreateActions registers under the same name;
		// ODAEL_MODULE then recognizes it by that code.
		GetDataViewFindById("main")
				.EditorCollectionFindByName("Bt_ButtonTicketsFiltro")
				.setActionOnClick(
						GetDataActionFindById("main")
								.ActionCollectionFindByName(
										"Bt_ButtonTicketsFiltro"));
	}

	public void CreateDataConnection()
	{
		// Both branches run the same statement, newest FechaCobro first; only the connection name
		// differs, main or training, chosen by cCore._TrainingUsuario.
		if (!cCore._TrainingUsuario)
			QueryAdd(
					"main",
					"SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc",
					"main");
		else
			QueryAdd(
					"main",
					"SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc",
					"training");

	}

	/**
	 * Shifts both ends of a range forward by the hour and minute stored in config key
	 * USE_INFORMEZHORA, read as HHmm. For 0630, a range of 00:00:00 to 23:59:59 becomes 06:30:00
	 * to 06:29:59 on the next day. An empty setting, or one that fails to parse, leaves both dates
	 * untouched because parsing happens before any change.
	 */
	private void AdjustRange(Date FromDate, Date ToDate)
	{

		String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");

		if (pBasics.isNotNullAndEmpty(HORA))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			Date dd = new Date();

			try
			{
				// Only the hour and minute of the parsed time are used; its date part is ignored.
				dd = sdf.parse(HORA);

				Calendar cal = Calendar.getInstance();
				cal.setTime(dd);
				int fieldHour = cal.get(Calendar.HOUR_OF_DAY);
				int fieldMinute = cal.get(Calendar.MINUTE);

				// Desplazamos ambas fechas por la hora configurada
				Calendar calFromDate = Calendar.getInstance();
				calFromDate.setTime(FromDate);
				calFromDate.add(Calendar.HOUR_OF_DAY, fieldHour);
				calFromDate.add(Calendar.MINUTE, fieldMinute);

				// setTime changes the passed object rather than reassigning the parameter, which
				// is what makes the shift visible in the caller's range.
				FromDate.setTime(calFromDate.getTime().getTime());

				Calendar calToDate = Calendar.getInstance();
				calToDate.setTime(ToDate);
				calToDate.add(Calendar.HOUR_OF_DAY, fieldHour);
				calToDate.add(Calendar.MINUTE, fieldMinute);

				ToDate.setTime(calToDate.getTime().getTime());

			}
			catch (ParseException e)
			{
			}

		}

	}

	/**
	 * The range starts as today from 00:00:00 to 23:59:59; the configured hour is applied when the
	 * range is used.
	 */
	public void ManuallyCreateComponents()
	{

		pDateRange DR = new pDateRange();

		Date Ahora = new Date();
		// The deprecated Date constructor takes a year counted from 1900, which is what getYear
		// returns, so the two cancel out.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(),
				Ahora.getDate(), 0, 0, 0);
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(),
				Ahora.getDate(), 23, 59, 59);

		gsAbstractEditDateRange VV = ((gsAbstractEditDateRange) GetDataViewFindById(
				"main").EditorCollectionFindByName("Ed_RangoFechas")
				.getComponentReference());
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);
		// Starts in All mode with the all, month, period and year pages enabled; setTabs runs
		// last, after the flags are set.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.All);
		VV.setPage_All_Enabled(true);
		VV.setPage_Month_Enabled(true);
		VV.setPage_Period_Enabled(true);
		VV.setPage_Year_Enabled(true);
		VV.setTabs();

	}

	/**
	 * Handles data actions for this page. Only the Custom action whose code is
	 * Bt_ButtonTicketsFiltro does any work, and every action returns true.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener()
	{

		public Boolean OnDataActionExecute(gsAction current)
		{
			switch (current.getAction())
			{
			case Custom:
				if (pBasics.isEquals(current.getCodigo(),
						"Bt_ButtonTicketsFiltro"))
				{

					// The range is read again from the editor each time the filter runs.
					pDateRange DR = ((pDateRange) (GetDataViewFindById("main")
							.EditorCollectionFindByName("Ed_RangoFechas")
							.GetCurrentValue()));

					// With all dates selected, the date condition is dropped and rows are ordered
					// by FechaCreacion instead of FechaCobro.
					if (DR.AllDates)
					{
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
						dataSource
								.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCreacion desc");
						dataSource.RefreshCursor();

						// The X-data check sets CANPRINT, and shows a message when nothing is
						// found.
						if (!cZReport.IsDataPresent(cZReport.ZKIND.X, DR, 0))
						{
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));

							CANPRINT = false;
						}
						else CANPRINT = true;
					}
					else
					{
						// The hour shift is applied before both the query and the data check, so
						// both use the same shifted range.
						AdjustRange(DR.FromDate, DR.ToDate);
						
						gsGenericDataSource dataSource = GetDataSourceFindById("main");
						// Both bounds are inclusive, so with a shifted range of 06:30:00 to the
						// next day's 06:29:59 a ticket paid at exactly 06:30:00 is kept.
						dataSource
								.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"
										+ pBasics.getFieldFromDate(DR.FromDate)
										+ "' and FechaCobro <= '"
										+ pBasics
												.getFieldFromDate(DR.ToDate)
										+ "' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc");
						dataSource.RefreshCursor();

						if (!cZReport.IsDataPresent(cZReport.ZKIND.X, DR, 0))
						{
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));

							CANPRINT = false;
						}
						else CANPRINT = true;

					}

				}

				break;
			}

			return true;
		}
	};

	/**
	 * incArticulos and incTramos carry the options dialog choice into PrintX, PreviewX and
	 * doStuff, and keep their values from one dialog to the next.
	 */
	boolean															incArticulos			= false;
	boolean															incTramos				= false;

	/**
	 * Registers the custom action that the filter button fires; its name is the code ODAEL_MODULE
	 * compares against.
	 */
	public void CreateActions()
	{

		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro",
				"Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

	}

	/**
	 * Left empty: this page adds no filter bar, footer bar or toolbar of its own.
	 */
	public void CreateFilterBar()
	{
	}

	public void CreateFooterBar()
	{
	}

	public void CreateToolBar()
	{
	}

	/**
	 * Checks for X data in the range as read from the editor, before this method shifts anything,
	 * and shows a message instead of acting when there is none. Otherwise ExportCSV exports the
	 * grid directly, the print actions go to Command_Print with the flags below, and any action
	 * not listed does nothing.
	 */
	public void Command_Generic(pEnum.PrintAction command)
	{

		pDateRange dateRange = ((pDateRange) (GetDataViewFindById("main")
				.EditorCollectionFindByName("Ed_RangoFechas")
				.GetCurrentValue()));

		if (!cZReport.IsDataPresent(cZReport.ZKIND.X, dateRange, 0))
		{
			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
		}
		else
		{
			switch (command)
			{

			case ExportCSV:
				// The grid editor's component is unwrapped to a gsEditGrid for the export.
				gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid) GetDataViewFindById(
						"main").EditorCollectionFindByName("Gr_Documentos")
						.getComponentReference());
				gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();

				pDateRange DR = ((pDateRange) (GetDataViewFindById("main")
						.EditorCollectionFindByName("Ed_RangoFechas")
						.GetCurrentValue()));

				// All dates passes null bounds to getParsedDates; otherwise the bounds are shifted
				// first.
				if (DR.AllDates)
				{
					aListadoFramework.doPrintCommand(
							command,
							eGrid,
							(cSiodroidActivity) ActivityForm,
							cCommon.getLanguageString(R.string.Informe_Z),
							aListadoFramework.getParsedDates(null, null));
				}
				else
				{
					AdjustRange(DR.FromDate, DR.ToDate);
					
					aListadoFramework.doPrintCommand(
							command,
							eGrid,
							(cSiodroidActivity) ActivityForm,
							cCommon.getLanguageString(R.string.Informe_Z),
							aListadoFramework.getParsedDates(DR.FromDate,
									DR.ToDate));
				}

				break;

			// PrintTicket prints, ExportPDF saves a PDF under a name the user gives, SendEmail and
			// PrintTicketEmail attach the PDF to an email, GooglePrint hands the PDF to
			// LaunchGooglePrint, and Preview shows the report on screen.
			case PrintTicket:
				Command_Print(false, false, false, false);
				break;
			case ExportPDF:
				Command_Print(true, false, false, false);
				break;
			case SendEmail:
			case PrintTicketEmail:
				Command_Print(true, true, false, false);
				break;
			case GooglePrint:
				// Forzamos el uso de Google Print
				Command_Print(true, true, true, false);
				break;
			case Preview:
				Command_Print(false, false, false, true);
				break;
			}
		}

	}

	/**
	 * overPDF, sendEMAIL, sendGOOGLEPRINT and ONLYPREVIEW select the output; Command_Generic shows
	 * the combinations. With a fiscal printer and overPDF false, the options dialog is skipped and
	 * PrintX runs with both flags true. Preview is excluded and always shows the options
	 * dialog.
	 */
	public void Command_Print(final boolean overPDF, final boolean sendEMAIL,
			final boolean sendGOOGLEPRINT, final boolean ONLYPREVIEW)
	{

		// A fiscal printer prints straight away with both options on; an IOException from PrintX
		// is only printed.
		if (!overPDF && !ONLYPREVIEW && cPrintParser.IsImpresoraFiscal())
		{

			try
			{

				PrintX(true, true);

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		else
		{

			// The item order fixes the positions read back below: 0 sets neither option, 1 sets
			// incArticulos, 2 sets incTramos, and 3 sets both.
			final CharSequence[] items = {
					cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos),
					cCommon.getLanguageString(R.string.Con_articulos),
					cCommon.getLanguageString(R.string.Con_tramos),
					cCommon.getLanguageString(R.string.Con_articulos_y_tramos) };

			// Item 0 starts checked and there is no item listener, so the choice is read only when
			// Aceptar is pressed.
			new AlertDialog.Builder(context)
					.setSingleChoiceItems(items, 0, null)
					.setPositiveButton(R.string.Aceptar,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									dialog.dismiss();

									// Item 0 starts checked and a single-choice list keeps one
									// item checked, so the position is 0 to 3, and each case sets
									// both flags.
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									switch (selectedPosition)
									{
									case 0:
										incArticulos = false;
										incTramos = false;
										break;
									case 1:
										incArticulos = true;
										incTramos = false;
										break;
									case 2:
										incArticulos = false;
										incTramos = true;
										break;
									case 3:
										incArticulos = true;
										incTramos = true;
										break;
									}

									try
									{

										// Branches are tested in this order: preview first, then
										// direct print when overPDF is false, then the named-file
										// PDF when sendEMAIL is false, and otherwise the email or
										// cloud-print path.
										if (ONLYPREVIEW)
										{

											pDateRange valor1 = ((pDateRange) (GetDataViewFindById(
													"main")
													.EditorCollectionFindByName(
															"Ed_RangoFechas")
													.GetCurrentValue()));
											
											// The range is shifted here because PreviewX uses it
											// as given.
											if (!valor1.AllDates)
												AdjustRange(valor1.FromDate, valor1.ToDate);
											
											PreviewX(incArticulos, incTramos,
													valor1,
													new aListadoZ.PreviewCallback()
													{
														@Override
														public void onFinish(
																final ArrayList<TemplateManager.TemplateCreatedItem> items)
														{
															// The preview form is built inside the callback,
															// which PreviewX delivers on the main thread.
															fPreview preview = new fPreview(
																	cCommon.getLanguageString(R.string.PREVISUALIZACION_X));
															preview.setContext(getContext());
															preview.CreateLayout("main");

															try
															{
																preview.PreviewData(items);
															}
															catch (Exception ex)
															{
															}
														}
													});
										}
										else if (!overPDF)
										{

											PrintX(incArticulos, incTramos);

										}
										else if (!sendEMAIL)
										{

											// Asks for a file name. A non-empty answer such as
											// cierre becomes cierre.pdf in the public Downloads
											// directory; an empty answer does nothing.
											pInputDialog dlg = new pInputDialog(
													cMain.context,
													R.string.Informacion_al_usuario,
													R.string.Nombre_del_archivo__)
											{
												public boolean onOkClicked(
														final String input)
												{

													if (pBasics
															.isNotNullAndEmpty(input))
													{

														File externalStorage = Environment
																.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
														String sdcardPath = externalStorage
																.getAbsolutePath();
														final String PATH = sdcardPath
																+ "/"
																+ input
																+ ".pdf";

														// Si el flag
														// sendGOOGLEPRINT
														// tamoién está a
														// activo, haremos la
														// petición para enviar
														// el mensaje a google
														// print

														doStuff(incArticulos,
																incTramos,
																PATH, false,
																sendGOOGLEPRINT);
													}

													return false;
												}
											};
											dlg.show();

										}
										else
										{

											// Si el flag sendGOOGLEPRINT
											// tamoién está a activo, haremos la
											// petición para enviar el mensaje a
											// google print

											doStuff(incArticulos, incTramos,
													null, true, sendGOOGLEPRINT);

										}
									}
									catch (Exception ex)
									{
										// Any failure while building the output, including one
										// that PreviewX throws before its callback runs, is shown
										// as a message with the exception text.
										pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), ex.toString());
									}
								}
							}).show();

		}

	}

	/**
	 * Renders the report with PreviewX, writes it to a PDF, then emails it, sends it to
	 * LaunchGooglePrint, or offers to open it. A null pdfFileName means a timestamped name in
	 * Downloads, and googlePrint takes precedence over sendEmail. If rendering fails the callback
	 * gets null and nothing more happens; other failures are only printed.
	 */
	private void doStuff(final boolean incArticulos, final boolean incTramos,
			final String pdfFileName, final boolean sendEmail,
			final boolean googlePrint)
	{

		Log.d("cPartePreview", "RegenParte");
		gsConfigData.GetConfig("CLNT", "FORMATO");

		try
		{

			pDateRange valor1 = ((pDateRange) (GetDataViewFindById("main")
					.EditorCollectionFindByName("Ed_RangoFechas")
					.GetCurrentValue()));

			// The shift is applied before PreviewX reads the range.
			if (!valor1.AllDates)
				AdjustRange(valor1.FromDate, valor1.ToDate);

			PreviewX(incArticulos, incTramos, valor1, new aListadoZ.PreviewCallback()
			{
				@Override
				public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> createdItems)
				{

					try
					{
						if (Looper.myLooper() != Looper.getMainLooper())
							Looper.prepare();
					}
					catch (Exception ex)
					{
					}
					// The PDF, the dialogs and the intent run on the main looper, because the
					// callback is not assumed to come on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{

							if (createdItems != null)
							{

								((cSiodroidActivity) ActivityForm)
										.getCacheDir();

								try
								{

									// The file name uses second resolution with the hour of the
									// day, so a time of 14:05:06 contributes 140506.
									String TEMPORAL_VALUE = (String) DateFormat
											.format("yyyyMMddkkmmss",
													new Date());

									String name = "siodroid"
											+ TEMPORAL_VALUE + ".pdf";

									File externalStorage = Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
									String sdcardPath = externalStorage
											.getAbsolutePath();
									String PDFFINALNAME = sdcardPath + "/"
											+ name;

									// A name from the file-name dialog replaces the default.
									if (pdfFileName != null)
										PDFFINALNAME = pdfFileName;

									// GeneratePdfFile throws a RuntimeException when writing
									// fails; the catch below prints it, and the email, print or
									// open step is skipped.
									File outputFile = GeneratePdfFile(
											PDFFINALNAME, createdItems);

									if (!googlePrint)
									{

										if (sendEmail)
										{

											String emadress = "";

											((cSiodroidActivity) ActivityForm)
													.SendEmailFileAttach(
															emadress,
															cCommon.getLanguageString(R.string.InformeEmailSubject),
															cCommon.getLanguageString(R.string.InformeEmailBody),
															outputFile);
										}
										else
										{

											// The file is opened only if the user confirms the
											// question, which shows the full path.
											if (pQuestion
													.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
															cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_")
																	+ "\n\n"
																	+ PDFFINALNAME,
															ActivityForm))
											{

												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);

												File file = new File(
														PDFFINALNAME);
												Uri uri;

												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
												{
													uri = FileProvider
															.getUriForFile(
																	psCommon.context,
																	psCommon.context
																			.getApplicationContext()
																			.getPackageName()
																			+ ".fileProvider",
																	file);
												}
												else
												{
													uri = Uri
															.fromFile(file);
												}

												intent.setDataAndType(uri,
														"application/pdf");

												// Lets the viewer read the content URI; having no
												// PDF viewer shows up as the exception caught below.
												intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

												try
												{
													ActivityForm.startActivity(intent);
												}
												catch (Exception e)
												{
													pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
												}

											}
										}

									}
									else
									{

										((cSiodroidActivity) ActivityForm)
												.LaunchGooglePrint(
														outputFile,
														cCommon.getLanguageString(R.string.Informe_Z));

									}

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

						}
					});

				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Writes the created items into a one-column PDF at PDFFINALNAME, one row per image and per
	 * text, in list order. The page is 226 by 792 points, with 18-point side margins and 36-point
	 * top and bottom margins. Write errors are printed and, once the document is closed, rethrown
	 * as a RuntimeException.
	 */
	public static File GeneratePdfFile(final String PDFFINALNAME,
			ArrayList<TemplateManager.TemplateCreatedItem> items)
	{

		File outputFile = new File(PDFFINALNAME);
		Exception failure = null;
		String fileName = outputFile.getAbsolutePath();

		Document document = new Document(new Rectangle(226, 792), 18, 18, 36,
				36);

		try
		{

			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			document.open();

			PdfPTable datatable;

			int NumColumns = 1;

			datatable = new PdfPTable(NumColumns);

			datatable.getDefaultCell().setPadding(3);
			datatable.getDefaultCell().setBorderWidth(0);
			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);

			int headerwidths[] = new int[NumColumns];
			headerwidths[0] = 100;

			// This empty cell becomes the header row set below, which iText repeats at the top of
			// each page as a blank padded line.
			datatable.addCell("");

			datatable.setWidths(headerwidths);
			datatable.setWidthPercentage(100);
			datatable.setHeaderRows(1);

			datatable.getDefaultCell().setBorderWidth(0);

			datatable.getDefaultCell().setPadding(3);

			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);

			// Unifont from the assets, with Identity-H encoding and embedding, so non-Latin text
			// renders in the PDF.
			BaseFont unicode = BaseFont.createFont(
					"assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H,
					true);

			final Font F_NORMAL = new Font(unicode, 7, Font.NORMAL);
			final Font F_COMPRESS = new Font(unicode, 5, Font.NORMAL);

			// An item with both an image and text gives two rows, image first.
			for (TemplateManager.TemplateCreatedItem item : items)
			{
				if (item._Image != null)
				{

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect on the encoding.
					item._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					Image image = Image.getInstance(stream.toByteArray());

					datatable.addCell(image);

				}

				if (item._AccessText != null)
				{

					// Alignment is set on the default cell and so stays in force for later rows. A
					// gravity that is not exactly CENTER, LEFT or RIGHT, such as LEFT combined
					// with a vertical flag, keeps the previous alignment.
					switch (item._AccessText.getGravity())
					{
					case Gravity.CENTER:
						datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
						break;
					case Gravity.LEFT:
						datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
						break;
					case Gravity.RIGHT:
						datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
						break;
					}

					// Text whose size is exactly 15 gets 7-point type, and any other size gets
					// 5-point. PreviewX sets its templates' normal size to 15 and compressed size
					// to 11.
					if (item._AccessText.getTextSize() == 15)
					{
						Phrase PH = new Phrase(item._AccessText.getText(), F_NORMAL);
						datatable.addCell(PH);
					}
					else
					{
						Phrase PH = new Phrase(item._AccessText.getText(), F_COMPRESS);
						datatable.addCell(PH);
					}

				}
			}

			document.add(datatable);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			failure = e;
		}

		// close runs whether or not the try failed, and only then is a failure rethrown.
		document.close();

		if (failure != null)
			throw new RuntimeException(failure);

		return outputFile;
	}

	/**
	 * Same layout as GeneratePdfFile but with built-in Courier at 7 and 5 points. Errors are only
	 * printed, and the file is returned even when writing failed.
	 */
	public static File GeneratePdfFile_Legacy(final String PDFFINALNAME,
			ArrayList<TemplateManager.TemplateCreatedItem> items)
	{

		File outputFile = new File(PDFFINALNAME);
		String fileName = outputFile.getAbsolutePath();

		Document document = new Document(new Rectangle(226, 792), 18, 18, 36,
				36);

		try
		{

			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			document.open();

			PdfPTable datatable;

			int NumColumns = 1;

			datatable = new PdfPTable(NumColumns);

			datatable.getDefaultCell().setPadding(3);
			datatable.getDefaultCell().setBorderWidth(0);
			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);

			int headerwidths[] = new int[NumColumns];
			headerwidths[0] = 100;

			datatable.addCell("");

			datatable.setWidths(headerwidths);
			datatable.setWidthPercentage(100);
			datatable.setHeaderRows(1);

			datatable.getDefaultCell().setBorderWidth(0);

			datatable.getDefaultCell().setPadding(3);

			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);

			final Font F_NORMAL = new Font(Font.FontFamily.COURIER, 7,
					Font.NORMAL);
			final Font F_COMPRESS = new Font(Font.FontFamily.COURIER, 5,
					Font.NORMAL);

			for (TemplateManager.TemplateCreatedItem item : items)
			{
				if (item._Image != null)
				{

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					item._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					Image image = Image.getInstance(stream.toByteArray());

					datatable.addCell(image);

				}

				if (item._AccessText != null)
				{

					// Here the gravity sets the table's own horizontal alignment, not the default
					// cell's.
					switch (item._AccessText.getGravity())
					{
					case Gravity.CENTER:
						datatable.setHorizontalAlignment(Element.ALIGN_CENTER);
						break;
					case Gravity.LEFT:
						datatable.setHorizontalAlignment(Element.ALIGN_LEFT);
						break;
					case Gravity.RIGHT:
						datatable.setHorizontalAlignment(Element.ALIGN_RIGHT);
						break;
					}

					if (item._AccessText.getTextSize() == 15)
					{
						Phrase PH = new Phrase(item._AccessText.getText(), F_NORMAL);
						datatable.addCell(PH);
					}
					else
					{
						Phrase PH = new Phrase(item._AccessText.getText(), F_COMPRESS);
						datatable.addCell(PH);
					}

				}
			}

			document.add(datatable);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		document.close();

		return outputFile;
	}

	/**
	 * Queries the printer status through gsDevicePRTStatus. On Ok it generates X data for the
	 * shifted range and prints it through cPrintParser on the main thread. For the Belgium fiscal
	 * engine it also renders the X and Xemployee templates to text for pLogger. Any other status
	 * does nothing, and setup errors are posted to the main thread as a message.
	 */
	public void PrintX(boolean Print_Articulos, boolean Print_Tramos)
			throws IOException
	{

		// Copied into finals so the anonymous listener can read them.
		final boolean localPrint_Articulos = Print_Articulos;
		final boolean localPrint_Tramos = Print_Tramos;

		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

		gsDevicePRTStatus.getPrinterStatusAndQuestion(DevicePRT, new gsDevicePRTStatus.PrinterStatusListener()
		{
			@Override
			public void onResult(gsDevicePRTStatus.Status result)
			{

				if (result == gsDevicePRTStatus.Status.Ok)
				{

					try
					{
						pDateRange valor1 = ((pDateRange) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue()));

						if (!valor1.AllDates)
							AdjustRange(valor1.FromDate, valor1.ToDate);

						// GenerateZ takes kind X, the two options and the range, and returns its
						// result through onGenerated.
						cZReport.GenerateZ(cZReport.ZKIND.X, localPrint_Articulos, localPrint_Tramos, valor1, 0, false, new cZReport.ZGeneratedCallback()
						{
							@Override
							public void onGenerated(final ZData receipt)
							{

								try
								{
									if (Looper.myLooper() != Looper.getMainLooper())
										Looper.prepare();
								}
								catch (Exception ex)
								{
								}
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{

									@Override
									public void run()
									{

										// With a null receipt nothing is printed or logged.
										if (receipt != null)
										{

											try
											{
												String PruebaReceipt = "PruebaReceipt";

												// The printout comes before the Belgium log step, so
												// a failure while rendering the log templates cannot
												// stop it.
												cPrintParser.PrintX(receipt);

												float SIZECOMPRESS = 11;
												float SIZENORMAL = 15;

												if (cTicket
														.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
												{
													// BELGICA
													TemplateManager templateManagerLog = new TemplateManager();

													templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;

													double inches = pBasics
															.getScreenInches((Activity) psCommon.context) - 3;
													if (inches < 0)
														inches = 0;
													float fCorrector = (float) (1 + 0.0667f * inches);

													templateManagerLog.sizeCompress = 7.9f * fCorrector;
													templateManagerLog.sizeNormal = 12 * fCorrector;

													templateManagerLog.sizeCompress = SIZECOMPRESS;
													templateManagerLog.sizeNormal = SIZENORMAL;

													gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();

													// Without a printer device the default character map
													// asset is used; otherwise the device names its own.
													if (DevicePRTLog == null)
														templateManagerLog.Init(cCore.context.getAssets().open(
																"xml/InternationalChars.xml"));
													else templateManagerLog.Init(cCore.context.getAssets().open(
															DevicePRTLog
																	.Get_Command_Characters()));
													templateManagerLog.DevicePRT = DevicePRTLog;

													String REGION_PREFIX = cTicket
															.getRegionPrefixForPrinting();

													// A non-empty prefix becomes a subfolder, so prefix
													// AB loads xml/AB/X.xml.
													if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
														REGION_PREFIX = REGION_PREFIX + "/";

													templateManagerLog.LoadTemplate(
															cCore.context.getAssets().open(
																	"xml/" + REGION_PREFIX
																			+ "X.xml"), "ES",
															PruebaReceipt, "xml/X.xml");

													CustomViewEngine engineLog = new CustomViewEngine();

													engineLog.setDataToPrint(receipt);
													try
													{
														// Each template is rendered in its own try, so a
														// failure in the log template still lets the
														// employee template be logged.
														ArrayList<TemplateManager.TemplateCreatedItem> tCIL = engineLog
																.Print(templateManagerLog,
																		"ES", PruebaReceipt);
														pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
													}
													catch (Exception ex)
													{
														ex.printStackTrace();
													}

													TemplateManager templateManagerEmployee = new TemplateManager();

													templateManagerEmployee.PrintLanguage = cCore.LanguageIdPrinter;

													templateManagerEmployee.sizeCompress = 7.9f
															* fCorrector;
													templateManagerEmployee.sizeNormal = 12 * fCorrector;

													templateManagerEmployee.sizeCompress = SIZECOMPRESS;
													templateManagerEmployee.sizeNormal = SIZENORMAL;

													if (DevicePRTLog == null)
														templateManagerEmployee.Init(cCore.context
																.getAssets().open(
																		"xml/InternationalChars.xml"));
													else templateManagerEmployee.Init(cCore.context
															.getAssets().open(
																	DevicePRTLog
																			.Get_Command_Characters()));
													templateManagerEmployee.DevicePRT = DevicePRTLog;

													templateManagerEmployee
															.LoadTemplate(
																	cCore.context.getAssets().open(
																			"xml/" + REGION_PREFIX
																					+ "Xemployee.xml"),
																	"ES", PruebaReceipt,
																	"xml/Xemployee.xml");

													CustomViewEngine engineEmployee = new CustomViewEngine();

													engineEmployee.setDataToPrint(receipt);
													try
													{
														ArrayList<TemplateManager.TemplateCreatedItem> tCILEmployee = engineEmployee
																.Print(templateManagerEmployee,
																		"ES", PruebaReceipt);
														pLogger.AddRawEntry(GetTextFromCreatedItems(tCILEmployee));
													}
													catch (Exception ex)
													{
														ex.printStackTrace();
													}

												}

											}
											catch (Exception ex)
											{
												pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), ex.toString());
											}
										}
									}
								});
							}
						});
					}
					catch (final Exception ex)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), ex.toString());
							}
						});
					}

				}
			}
		}, context);

	}

	/**
	 * Collects the text of created items in order, skipping images, items without text, and text
	 * equal to the word null. For example, an image, a text TOTAL and a text null give just
	 * [TOTAL].
	 */
	protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems)
	{

		ArrayList<String> LIST = new ArrayList<String>();

		for (TemplateManager.TemplateCreatedItem item : tcItems)
		{
			if (item._Image != null)
			{
			}

			if (item._AccessText != null
					&& !pBasics.isEquals(item._AccessText.getText(), "null") )
			{
				LIST.add(item._AccessText.getText());
			}

		}

		return LIST;
	}
	
	/**
	 * Renders the X report for a range as template items. Two TemplateManagers load the printer's
	 * character map and the X.xml and Xemployee.xml templates, GenerateZ supplies the data, and
	 * the employee items are appended after the main ones. The callback, when not null, gets the
	 * list, or null if rendering fails, on the main thread. Exceptions raised before GenerateZ
	 * hands over, such as a missing asset, go to the caller.
	 */
	public static void PreviewX(boolean Print_Articulos, boolean Print_Tramos, pDateRange valor1, final aListadoZ.PreviewCallback callback) throws Exception
	{
		try
		{
			String PruebaReceipt = "PruebaReceipt";

			float SIZECOMPRESS = 11;
			float SIZENORMAL = 15;

			final TemplateManager templateManager = new TemplateManager();

			templateManager.PrintLanguage = cCore.LanguageIdPrinter;

			templateManager.sizeCompress = SIZECOMPRESS;
			templateManager.sizeNormal = SIZENORMAL;

			final TemplateManager templateManagerEmployee = new TemplateManager();

			templateManagerEmployee.PrintLanguage = cCore.LanguageIdPrinter;

			templateManagerEmployee.sizeCompress = SIZECOMPRESS;
			templateManagerEmployee.sizeNormal = SIZENORMAL;

			gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

			if (DevicePRT == null)
				templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			templateManager.DevicePRT = DevicePRT;

			// The same constructed path is used both to open the asset and as LoadTemplate's last
			// argument.
			templateManager.LoadTemplate(
					cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "X.xml",
							cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPath(DevicePRT, "X.xml",
							cTicket.getRegionPrefixForPrinting()));

			if (DevicePRT == null)
				templateManagerEmployee.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else templateManagerEmployee.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			
			templateManagerEmployee.DevicePRT = DevicePRT;
			
			templateManagerEmployee.LoadTemplate(
					cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml",
							cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml",
							cTicket.getRegionPrefixForPrinting()));

			cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, valor1, 0, false, new cZReport.ZGeneratedCallback()
			{
				@Override
				public void onGenerated(final ZData receipt)
				{

					// Each condition is stored as a pair of opposite Yes/No strings; training
					// follows cCore._TrainingUsuario, and the header and footer logos are both
					// turned off.
					if (cCore._TrainingUsuario)
					{
						receipt.ISTRAINING = "Yes";
						receipt.ISNOTTRAINING = "No";
					}
					else
					{
						receipt.ISTRAINING = "No";
						receipt.ISNOTTRAINING = "Yes";
					}

					receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
					receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
					receipt.MUSTPRINTLOGOTIPOPIE = "No";
					receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

					try
					{

						CustomViewEngine Engine = new CustomViewEngine();

						Engine.setDataToPrint(receipt);

						ArrayList<TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager, "ES", "PruebaReceipt");

						CustomViewEngine Engine1 = new CustomViewEngine();

						Engine1.setDataToPrint(receipt);

						ArrayList<TemplateManager.TemplateCreatedItem> tCILEmployee = Engine1.Print(templateManagerEmployee, "ES", "PruebaReceipt");

						// The employee items follow the main report's items in one list.
						tCIL.addAll(tCILEmployee);

						// The list is delivered directly when already on the main thread and
						// posted to it otherwise, so the callback can work with views.
						if (Looper.myLooper() == Looper.getMainLooper())
						{
							if (callback != null)
								callback.onFinish(tCIL);
						}
						else
						{
							try
							{
								if (Looper.myLooper() != Looper.getMainLooper())
									Looper.prepare();
							}
							catch (Exception ex)
							{
							}
							final ArrayList<TemplateManager.TemplateCreatedItem> fTCIL = tCIL;

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if (callback != null)
										callback.onFinish(fTCIL);
								}
							});

						}
					}
					catch (Exception ex)
					{
						// When rendering fails the callback still runs, with null, on the main
						// thread.
						if (Looper.myLooper() == Looper.getMainLooper())
						{
							if (callback != null)
								callback.onFinish(null);
						}
						else
						{
							try
							{
								if (Looper.myLooper() != Looper.getMainLooper())
									Looper.prepare();
							}
							catch (Exception ex2)
							{
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{

									if (callback != null)
										callback.onFinish(null);
								}
							});
						}
					}

				}

			});

		}
		catch (Exception ex)
		{
			// Rethrown so that callers can report setup failures: the options dialog shows them as
			// a message, and doStuff prints them.
			throw ex;
		}

	}

	public interface PreviewCallback
	{
		public void onFinish(final ArrayList<TemplateManager.TemplateCreatedItem> items);
	}


}
