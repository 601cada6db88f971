/*
 * Builds a settings page that shows configuration parameters as button grids on up to six tabs and
 * saves them to the config store. CreateFields lays out the grids and calls FillInfo, which builds
 * six lists of ParametroButton objects and then LoadConfig, which copies the stored values into
 * each button's current and original value. ViewInitialized then hands each list to its grid.
 * CanClose compares current with original values; when something changed it returns false and
 * starts a chain of non-modal dialogs ending in DoComplete. DoComplete saves through SetConfig,
 * may close every open Z report on a worker thread, and finally calls the OnCloseActions listener.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCommonClases.ParametroButton;
import com.zenvatix.siobase.common.pCommonClases.ParametroButtonKind;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pEnum.ButtonsGridModeEnum;
import com.zenvatix.siobase.common.pEnum.EditorKindEnum;
import com.zenvatix.siobase.common.pEnum.GridViewKind;
import com.zenvatix.siobase.common.pEnum.gsGenericDataKindEnum;
import com.zenvatix.siobase.common.pEnum.gsGridOrderModeEnum;
import com.zenvatix.siobase.common.pEnum.pageLayout;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pImageDir.ImageKind;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pQuestion.DialogResult;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.pBackupRestore;

import java.util.ArrayList;

/**
 * Page whose state is six lists of ParametroButton. Each button ties a config class and key
 * (getClase/getClave) to a current value, which the grids edit, and an original value, which is
 * recorded at load time; the difference between the two drives CanClose.
 */
public class aParametros extends gsGenericData {

	/**
	 * Holds what inflate returned in InstantiatePage, which is the caller's container rather than
	 * the inflated page; Close empties it and drops the reference.
	 */
	private LinearLayout TMP;
	/**
	 * Listener that the save/close chain in DoComplete calls when it ends; it may stay null, and
	 * every call site checks for that.
	 */
	private OnCloseActions onCloseActions;
	public void setOnCloseActions(OnCloseActions closeactions) { onCloseActions = closeactions; }

	gsAbstractEditGridView eGV;

	/**
	 * theParent must be a LinearLayout, or the cast in the InstantiatePage call throws. The form
	 * is kept as ActivityForm, which the close dialogs and the backup activity later use.
	 */
	public aParametros(Object theParent, Context theContext, cSiodroidActivity form)
	{
		// context must be assigned before InstantiatePage, which reads it to obtain the layout
		// inflater.
		super(null);

		context = theContext;

		Claves.add("Codigo");

		InstantiatePage((LinearLayout)theParent, R.string.Parametros_adicionales);

		gsGenericDataKind = gsGenericDataKindEnum.Grid;

		// Help is given to the form twice: by resource ids, and by string name together with the
		// parameters section from cHelpWrapper.
		form.setHelpCaption(R.string.Ayuda___Parametros_adicionales);
		form.setHelpMessage(R.string.HELPPARAMETROS);

		form.setSHelpCaption("Ayuda___Parametros_adicionales");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Parameters));

		AddLayer(false, -1, false);

		PageLayout=pageLayout.Manual;

		ActivityMenu=form.ActivityMenu;

		ActivityForm=form;
	}

	/**
	 * One list per tab, in tab order: Ventas, Ventas (1), Impresión, WORK_Z, SEND_EMAIL and
	 * Documentos. Below Honeycomb, FillInfo points lists 2 to 6 at list 1, so every button lands
	 * in the single grid.
	 */
	protected ArrayList<ParametroButton> ParametroButtons1 = new ArrayList<ParametroButton>();
	protected ArrayList<ParametroButton> ParametroButtons2 = new ArrayList<ParametroButton>();
	protected ArrayList<ParametroButton> ParametroButtons3 = new ArrayList<ParametroButton>();
	protected ArrayList<ParametroButton> ParametroButtons4 = new ArrayList<ParametroButton>();
	protected ArrayList<ParametroButton> ParametroButtons5 = new ArrayList<ParametroButton>();
	protected ArrayList<ParametroButton> ParametroButtons6 = new ArrayList<ParametroButton>();

	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because root is non-null, LayoutInflater attaches the inflated views to root and returns
		// root itself, so TMP references the caller's container. assistpagebody is then looked up
		// inside it and must be a RelativeLayout.
		TMP = (LinearLayout)li.inflate(R.layout.assistpage, root);

		viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		// The caption string is shown both in the page's own caption TextView (bold) and as the
		// card caption.
		setCardCaption(cCommon.getLanguageString(idcaption));

	}

	@Override
	public void Close() {

		// super.Close runs first. The container is then emptied and the reference cleared, so a
		// second Close finds TMP null and skips this block.
		super.Close();

		if (TMP!=null) {
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	/**
	 * True below API 11 (Honeycomb). This single test selects the untabbed one-grid layout, the
	 * list aliasing in FillInfo, and the list-1-only paths in SetConfig, LoadConfig,
	 * CurrentConfig2 and CanClose.
	 */
	protected boolean isOlderDevice(){ return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ;}

	@Override
	protected void ManuallyCreateComponents() {

	}

	/**
	 * Looks each grid up by editor name in the "main" view and hands it its list. The conditions
	 * mirror CreateFields exactly, so only names that CreateFields added are ever looked up.
	 * LoadConfig2 runs last, after every grid has its list.
	 */
	@Override
	protected void ViewInitialized() {
		((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1").getComponentReference()).setParametros(ParametroButtons1);
		if (!isOlderDevice()){
			((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros2").getComponentReference()).setParametros(ParametroButtons2);
			((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros3").getComponentReference()).setParametros(ParametroButtons3);
			if (isSuitableForNewParameters()) {
				((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros4").getComponentReference()).setParametros(ParametroButtons4);
				((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros5").getComponentReference()).setParametros(ParametroButtons5);
			}
			if (cCommon.IsDocumentsEnabled())
				((gsAbstractEditGridView)GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros6").getComponentReference()).setParametros(ParametroButtons6);
		}

		LoadConfig2();
	}
	
	@Override
	protected void ManuallyDestroyComponents() {

	}
	
	/**
	 * On API 11 and later, builds a tab component whose captions may wrap to two lines, then one
	 * tab page per list, each holding one buttons grid. Tabs 4 and 5 exist only for a local
	 * connection, and tab 6 only when documents are enabled; these tests must stay in step with
	 * ViewInitialized, SetConfig, LoadConfig and CanClose. FillInfo runs at the end, so the lists
	 * are filled once the editors exist.
	 */
	@Override
	public void CreateFields() {

		if (!isOlderDevice()){
			EditorAdd("main", EditorKindEnum.TabComponent, "Ed_TabComponent",  null, 20, 80, -1, -1, "", null, null, 0);
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionMaxLines(2);
				EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, -1, -1, cCommon.getLanguageString("Ventas"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1").setTabPageIsScrollable(false);
					// Every grid gets the same setup: text order, the Parametros view kind, cells
					// that may shrink or grow, 4 columns (2 in the low setting), 4 rows, 100 by
					// 100 items, SelectionONEPLUS and translated labels. The other five blocks and
					// the older-device block repeat these values, so a change has to be made in
					// each copy.
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 50, 130, -1, -1, null, null, true, "", 0);
						gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1");
						jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
						jAD.setGridViewKind(GridViewKind.Parametros);
						jAD.setGridCellsCanDecreaseSize(true);
						jAD.setGridCellsCanIncreaseSize(true);
						jAD.setGridCols(4);
						jAD.setGridColsLow(2);
						jAD.setGridRows(4);
						jAD.setGridItemsWidth(100);
						jAD.setGridItemsHeight(100);
						jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
						jAD.setFieldOrder(null);
						jAD.setMustBeTranslated(true);
				EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Ventas (1)"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2").setTabPageIsScrollable(false);
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros2", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"), 50, 130, -1, -1, null, null, true, "", 0);
					jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros2");
					jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
					jAD.setGridViewKind(GridViewKind.Parametros);
					jAD.setGridCellsCanDecreaseSize(true);
					jAD.setGridCellsCanIncreaseSize(true);
					jAD.setGridCols(4);
					jAD.setGridColsLow(2);
					jAD.setGridRows(4);
					jAD.setGridItemsWidth(100);
					jAD.setGridItemsHeight(100);
					jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
					jAD.setFieldOrder(null);
					jAD.setMustBeTranslated(true);
				EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Impresi\u00f3n"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros3", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab3"), 50, 130, -1, -1, null, null, true, "", 0);
					jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros3");
					jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
					jAD.setGridViewKind(GridViewKind.Parametros);
					jAD.setGridCellsCanDecreaseSize(true);
					jAD.setGridCellsCanIncreaseSize(true);
					jAD.setGridCols(4);
					jAD.setGridColsLow(2);
					jAD.setGridRows(4);
					jAD.setGridItemsWidth(100);
					jAD.setGridItemsHeight(100);
					jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
					jAD.setFieldOrder(null);
					jAD.setMustBeTranslated(true);
				// Tabs 4 and 5 are added only when isSuitableForNewParameters is true. The same
				// test governs filling, loading, saving and change checking for lists 4 and 5.
				if (isSuitableForNewParameters()) {
					EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("WORK_Z"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros4", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab4"), 50, 130, -1, -1, null, null, true, "", 0);
					jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros4");
					jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
					jAD.setGridViewKind(GridViewKind.Parametros);
					jAD.setGridCellsCanDecreaseSize(true);
					jAD.setGridCellsCanIncreaseSize(true);
					jAD.setGridCols(4);
					jAD.setGridColsLow(2);
					jAD.setGridRows(4);
					jAD.setGridItemsWidth(100);
					jAD.setGridItemsHeight(100);
					jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
					jAD.setFieldOrder(null);
					jAD.setMustBeTranslated(true);
					EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("SEND_EMAIL"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros5", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 130, -1, -1, null, null, true, "", 0);
					jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros5");
					jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
					jAD.setGridViewKind(GridViewKind.Parametros);
					jAD.setGridCellsCanDecreaseSize(true);
					jAD.setGridCellsCanIncreaseSize(true);
					jAD.setGridCols(4);
					jAD.setGridColsLow(2);
					jAD.setGridRows(4);
					jAD.setGridItemsWidth(100);
					jAD.setGridItemsHeight(100);
					jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
					jAD.setFieldOrder(null);
					jAD.setMustBeTranslated(true);
				}
				// The documents tab follows cCommon.IsDocumentsEnabled(), which is checked again
				// wherever list 6 is used.
				if (cCommon.IsDocumentsEnabled()) {
					EditorAdd("main", EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Documentos"), null, null, 0);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
					EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros6", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab6"), 50, 130, -1, -1, null, null, true, "", 0);
					jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros6");
					jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
					jAD.setGridViewKind(GridViewKind.Parametros);
					jAD.setGridCellsCanDecreaseSize(true);
					jAD.setGridCellsCanIncreaseSize(true);
					jAD.setGridCols(4);
					jAD.setGridColsLow(2);
					jAD.setGridRows(4);
					jAD.setGridItemsWidth(100);
					jAD.setGridItemsHeight(100);
					jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
					jAD.setFieldOrder(null);
					jAD.setMustBeTranslated(true);
				}
		}else{
			// Below API 11 the only grid is Grv_Parametros1, added without a tab parent; the
			// aliasing in FillInfo routes every button into its list.
			EditorAdd("main", EditorKindEnum.ButtonsGrid, "Grv_Parametros1", null, 50, 130, -1, -1, null, null, true, "", 0);
			gsEditor jAD = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Parametros1");
			jAD.setGridOrderMode(gsGridOrderModeEnum.Text);
			jAD.setGridViewKind(GridViewKind.Parametros);
			jAD.setGridCellsCanDecreaseSize(true);
			jAD.setGridCellsCanIncreaseSize(true);
			jAD.setGridCols(4);
			jAD.setGridColsLow(2);
			jAD.setGridRows(4);
			jAD.setGridItemsWidth(100);
			jAD.setGridItemsHeight(100);
			jAD.setButtonsGridMode(ButtonsGridModeEnum.SelectionONEPLUS);
			jAD.setFieldOrder(null);
			jAD.setMustBeTranslated(true);
		}
		FillInfo();
	}

	/**
	 * These overrides replace the base class hooks with no-ops, so the page adds no actions, data
	 * connection, filter bar, tool bar or footer bar of its own.
	 */
	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateDataConnection() {
		
	}

	@Override
	public void CreateFilterBar() {

	}
	
	@Override
	public void CreateToolBar() {
		
	}
	
	@Override
	public void CreateFooterBar() {
		
	}

	/**
	 * Rebuilds every list from scratch. Each ParametroButton gets a code, a key, labels and a
	 * kind, and is added to the list of the tab it belongs to; some buttons exist only under a
	 * device, region, connection or documents condition. LoadConfig is called at the end to read
	 * the stored values into the buttons.
	 */
	protected void FillInfo(){

		ParametroButtons1.clear();
		ParametroButtons2.clear();
		ParametroButtons3.clear();
		ParametroButtons4.clear();
		ParametroButtons5.clear();
		ParametroButtons6.clear();

		// Clearing happens first. After the aliasing below, every add in this method goes into
		// list 1, whichever list it names.
		if (isOlderDevice()){
			ParametroButtons2 = ParametroButtons1;
			ParametroButtons3 = ParametroButtons1;
			ParametroButtons4 = ParametroButtons1;
			ParametroButtons5 = ParametroButtons1;
			ParametroButtons6 = ParametroButtons1;
		}
		ParametroButton Button;

		Button = new ParametroButton();
		Button.setCodigo("02");
		// The empty current value is only a placeholder: LoadConfig, called at the end of
		// FillInfo, replaces it from the config store for every button in a list that it loads.
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_pedir_Comensales));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Pedir_Comensales));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOCOMENSALES));
		Button.setClave("COMENSALESSINO");
		Button.setValueDefault("N");
		ParametroButtons1.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("03");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_pedir_Usuario));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Pedir_Usuario));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOUSUARIO));
		Button.setClave("USUARIOSINO");
		Button.setValueDefault("N");
		ParametroButtons1.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("04");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Forzar_Mesa));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Forzar_Mesa));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOFORZARMESA));
		Button.setClave("FORZARMESASINO");
		Button.setValueDefault("N");
		ParametroButtons1.add(Button);

		// ComboBox buttons carry a domain name instead of yes/no labels. LoadConfig copies their
		// stored value unchanged rather than mapping it onto yes or no values.
		Button = new ParametroButton();
		Button.setCodigo("05");
		Button.setCurrentValue("");
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOARTICULOCOMENSALES));
		Button.setClave("ARTICULOCOMENSALES");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setDomain("DM_ARTICULOS_PARAMETROS");
		ParametroButtons1.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("06");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Mostrar));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Mostrar));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOSTOCKENVENTA));
		Button.setClave("STOCKENVENTA");
		Button.setValueDefault("N");
		ParametroButtons1.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("01");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Consolidar));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Consolidar));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOCONSOLIDAR));
		Button.setClave("CONSOLIDARSINO");
		Button.setValueDefault("N");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("07");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOCOCINASINMESA));
		Button.setClave("COCINASINMESA");
		Button.setValueDefault("N");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("08");
		Button.setCurrentValue("");
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOIDIOMATICKET));
		Button.setClave("TICKETLANG");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setDomain("DM_IDIOMAS_PARAMETROS");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("09");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOPRECIO0));
		Button.setClave("PRECIO0");
		Button.setValueDefault("N");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("10");
		Button.setCurrentValue("");
		// In the Belgian region, valueYes and valueNo are both "S" and both labels read Imprimir.
		// Whatever is stored, LoadConfig therefore sets the switch to "S" and SetConfig saves "S",
		// so the time is always printed. Elsewhere the stored value decides, with "N" as the
		// default.
		if (cCommon.IsRegionBelgica()) {
			Button.setLabelNo(cCommon.getLanguageString(R.string.Imprimir));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
			Button.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
			Button.setValueDefault("S");
			Button.setValueYes("S");
			Button.setValueNo("S");
		}else
		{
			Button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
			Button.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
			Button.setValueDefault("N");
		}
		Button.setClave("HORA");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("11");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Bloquear));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Bloquear));
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOBLOQUEO));
		Button.setClave("BLOQUEO");
		Button.setValueDefault("N");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("12");
		Button.setCurrentValue("");
		Button.setClave("TARIFAPORDEFECTO");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOTARIFADEFECTO));
		Button.setDomain("DM_TARIFAS_VENTA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("13");
		Button.setCurrentValue("");
		Button.setClave("ZONAPORDEFECTO");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOZONADEFECTO));
		Button.setDomain("DM_ZONAS");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("14");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
		Button.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
		Button.setLabelText(cCommon.getLanguageString(R.string.SHOWPRODUCTIMAGES));
		Button.setClave("SHOWPRODUCTIMAGES");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		// On the five listed Poslab device identifiers, the ticket-images option gets no button
		// and is set to "N" in CAJA immediately. On every other device it becomes a normal switch
		// in list 2.
		switch (pCompliant.getDeviceIdentifier()) {
			case Poslab_Dynamic_A9_10inch:
			case Poslab_Dynamic_A9_15inch:
			case Poslab_EcoPlus:
			case Poslab_EcoPlus_A9:
			case PosLab_EcoPlus_8Core:
				gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
				break;
			default:
				Button = new ParametroButton();
				Button.setCodigo("15");
				Button.setCurrentValue("");
				Button.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
				Button.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
				Button.setLabelText(cCommon.getLanguageString(R.string.SHOWTICKETIMAGES));
				Button.setClave("SHOWTICKETIMAGES");
				Button.setClase("CAJA");
				ParametroButtons2.add(Button);
		}

		// Edit buttons hold free text, and the empty default leaves the value empty when nothing
		// is stored. A change to GRIDPRODUCTSROWS or GRIDPRODUCTSCOLUMNS sets HACAMBIADOSIZE in
		// CanClose, which makes DoComplete delete the cached SALES article images.
		Button = new ParametroButton();
		Button.setCodigo("16");
		Button.setCurrentValue("");
		Button.setValueDefault("");
		Button.setKind(ParametroButtonKind.Edit);
		Button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSROWS));
		Button.setClave("GRIDPRODUCTSROWS");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("17");
		Button.setCurrentValue("");
		Button.setValueDefault("");
		Button.setKind(ParametroButtonKind.Edit);
		Button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSCOLUMNS));
		Button.setClave("GRIDPRODUCTSCOLUMNS");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("18");
		Button.setCurrentValue("");
		Button.setClave("TIPOCOBRORAPIDO");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.TIPOCOBRORAPIDO));
		Button.setDomain("DM_TIPOCOBRORAPIDO");
		ParametroButtons1.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("29");
		Button.setClave("KEYBOARDSIZE");
		Button.setCurrentValue("");
		Button.setLabelNo(cCommon.getLanguageString(R.string.TecladoMinimo));
		Button.setLabelYes(cCommon.getLanguageString(R.string.TecladoMaximo));
		Button.setLabelText(cCommon.getLanguageString(R.string.SHOWTECLADOMAXIMO));
		Button.setClase("CAJA");
		ParametroButtons1.add(Button);

		// KEYBOARDSIZE is created on every device, but KEYBOARDKEYSIZE only when
		// pBasics.IsFullSize() is true. When the button is absent, this page neither loads nor
		// saves that key.
		if (pBasics.IsFullSize()){
			Button = new ParametroButton();
			Button.setCodigo("30");
			Button.setClave("KEYBOARDKEYSIZE");
			Button.setCurrentValue("");
			Button.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
			Button.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
			Button.setLabelText(cCommon.getLanguageString(R.string.SHOWKEYSIZE));
			Button.setClase("CAJA");
			ParametroButtons1.add(Button);
		}

		Button = new ParametroButton();
		Button.setCodigo("19");
		Button.setCurrentValue("");
		Button.setClave("PROPINASPROFORMA");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
		Button.setValueYes("S");
		Button.setValueNo("N");
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOTIPSONPROFORMA));
		ParametroButtons3.add(Button);

		// The Z report, clock-in and e-mail buttons exist only for a local connection. Their
		// values differ per key: USE_MARCAJES and USE_INFORMEZ use "A"/"I", USE_INFORMEZAUTO uses
		// "A"/"M", and the tickets, till, training and delete-sales keys use "S"/"N".
		if (isSuitableForNewParameters()) {

			Button = new ParametroButton();
			Button.setCodigo("20");
			Button.setCurrentValue("");
			Button.setClave("USE_MARCAJES");
			Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
			Button.setValueYes("A");
			Button.setValueNo("I");
			Button.setLabelText(cCommon.getLanguageString(R.string.MARCAJES_SWITCH));
			ParametroButtons4.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("21");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZ");
			// In Belgium, or once cZReport.AreZReports() is true, both switch positions mean "A"
			// and are labelled Activado, so Z reports cannot be turned off from this page.
			// Otherwise the switch toggles between "A" and "I".
			if (cCommon.IsRegionBelgica()) {
				Button.setLabelNo(cCommon.getLanguageString(R.string.Activado));
				Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
				Button.setValueYes("A");
				Button.setValueNo("A");
				Button.setValueDefault("A");
			}else if (cZReport.AreZReports()) {
				Button.setLabelNo(cCommon.getLanguageString(R.string.Activado));
				Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
				Button.setValueYes("A");
				Button.setValueNo("A");
				Button.setValueDefault("A");
			}else{
				Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
				Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
				Button.setValueYes("A");
				Button.setValueNo("I");
			}
			Button.setLabelText(cCommon.getLanguageString(R.string.INFORMEZ_SWITCH));
			ParametroButtons4.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("22");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZAUTO");
			Button.setLabelNo(cCommon.getLanguageString(R.string.Manual));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Automatico));
			Button.setValueYes("A");
			Button.setValueNo("M");
			Button.setLabelText(cCommon.getLanguageString(R.string.CIERRE_INFORMEZ_SWITCH));
			ParametroButtons4.add(Button);

			// USE_INFORMEZHORA is a Time entry. LoadConfig stores "0600" for it when the key is
			// empty, before reading it into this button, and CanClose refuses to save an active Z
			// closure with an empty hour.
			Button = new ParametroButton();
			Button.setCodigo("23");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZHORA");
			Button.setLabelText(cCommon.getLanguageString(R.string.HORA_INFORMEZ));
			Button.setKind(ParametroButtonKind.Time);
			ParametroButtons4.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("24");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZTICKETS");
			Button.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
			Button.setValueYes("S");
			Button.setValueNo("N");
			Button.setLabelText(cCommon.getLanguageString(R.string.TICKETS_INFORMEZ));
			ParametroButtons4.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("25");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZCAJA");
			Button.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
			Button.setValueYes("S");
			Button.setValueNo("N");
			Button.setLabelText(cCommon.getLanguageString(R.string.CAJA_INFORMEZ));
			ParametroButtons4.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("26");
			Button.setCurrentValue("");
			Button.setClave("USE_INFORMEZTRAINING");
			// As with HORA, Belgium fixes both positions to "S", so training mode stays on;
			// elsewhere it is an ordinary "S"/"N" switch defaulting to "N".
			if (cCommon.IsRegionBelgica()) {
				Button.setLabelNo(cCommon.getLanguageString(R.string.Activado));
				Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
				Button.setValueYes("S");
				Button.setValueNo("S");
				Button.setValueDefault("S");
			}else
			{
				Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
				Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
				Button.setValueYes("S");
				Button.setValueNo("N");
				Button.setValueDefault("N");
			}
			Button.setLabelText(cCommon.getLanguageString(R.string.TRAINING_INFORMEZ));
			ParametroButtons4.add(Button);

			// The delete-sales option appears only when the region config flag Z_DELETESALES is
			// set.
			Boolean ZDELETE = gsRegionData.GetConfigBoolean("Z_DELETESALES");

			if (ZDELETE){

				Button = new ParametroButton();
				Button.setCodigo("42");
				Button.setCurrentValue("N");
				Button.setClave("Z_DELETESALES");
				Button.setLabelNo(cCommon.getLanguageString(R.string.NO_BORRAR));
				Button.setLabelYes(cCommon.getLanguageString(R.string.SI_BORRAR));
				Button.setValueYes("S");
				Button.setValueNo("N");
				Button.setLabelText(cCommon.getLanguageString(R.string.Z_DELETE_SALES));
				ParametroButtons4.add(Button);

			}

			// The e-mail tab labels are looked up by string name rather than by resource id.
			Button = new ParametroButton();
			Button.setCodigo("27");
			Button.setCurrentValue("");
			Button.setClave("INFORMEZ_SENDEMAIL");
			Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
			Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
			Button.setValueYes("S");
			Button.setValueNo("N");
			Button.setValueDefault("N");
			Button.setLabelText(cCommon.getLanguageString("INFORMEZ_SENDEMAIL"));
			ParametroButtons5.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("28");
			Button.setCurrentValue("");
			Button.setValueDefault("");
			Button.setClave("EMAIL_RECIPIENTS");
			Button.setLabelText(cCommon.getLanguageString("SENDEMAIL_RECIPIENTS"));
			Button.setKind(ParametroButtonKind.Edit);
			ParametroButtons5.add(Button);

		};

		// The document grid options mirror the sales grid ones under separate keys; LoadConfig
		// seeds rows, columns and images for them before reading.
		if (cCommon.IsDocumentsEnabled()) {

			Button = new ParametroButton();
			Button.setCodigo("31");
			Button.setCurrentValue("");
			Button.setValueDefault("");
			Button.setKind(ParametroButtonKind.Edit);
			Button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCROWS));
			Button.setClave("GRIDPRODUCTSDOCROWS");
			Button.setClase("CAJA");
			ParametroButtons6.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("32");
			Button.setCurrentValue("");
			Button.setValueDefault("");
			Button.setKind(ParametroButtonKind.Edit);
			Button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCCOLUMNS));
			// The key is spelled GRIDPRODUCTSDOCCOLUM here and in the defaults in LoadConfig; the
			// two spellings must stay identical.
			Button.setClave("GRIDPRODUCTSDOCCOLUM");
			Button.setClase("CAJA");
			ParametroButtons6.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("33");
			Button.setCurrentValue("");
			Button.setLabelNo(cCommon.getLanguageString(R.string.NoMostrarImagenes));
			Button.setLabelYes(cCommon.getLanguageString(R.string.MostrarImagenes));
			Button.setLabelText(cCommon.getLanguageString(R.string.SHOWPRODUCTDOCIMAGES));
			Button.setClave("SHOWPRODUCTDOCIMAGES");
			Button.setClase("CAJA");
			ParametroButtons6.add(Button);

			Button = new ParametroButton();
			Button.setCodigo("34");
			Button.setClave("KEYBOARDDOCKEYSIZE");
			Button.setCurrentValue("");
			Button.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
			Button.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
			Button.setLabelText(cCommon.getLanguageString(R.string.SHOWDOCKEYSIZE));
			Button.setClase("CAJA");
			ParametroButtons6.add(Button);

		}


		Button = new ParametroButton();
		Button.setCodigo("35");
		Button.setCurrentValue("");
		Button.setClave("NUMCOCINAPRTICKET");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
		Button.setValueYes("S");
		Button.setValueNo("N");
		Button.setLabelText(cCommon.getLanguageString(R.string.NUMCOCINAPRTICKET));
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("42");
		// LoadConfig replaces this "F" with the result of GetConfigWithDefault, using valueDefault
		// as the fallback; "F" itself is not that fallback. The same holds for the seeded current
		// values of the ComboBox buttons below.
		Button.setCurrentValue("F");
		Button.setMandatory(true);
		Button.setClave("KITCHENORDERLENGTH");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOKITCHENORDERLENGTH));
		Button.setDomain("DM_KITCHENORDERLENGTH");
		Button.setClase("CAJA");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("36");
		Button.setCurrentValue("");
		Button.setClave("COMENSALESPRCOCINA");
		Button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
		Button.setValueYes("S");
		Button.setValueNo("N");
		Button.setLabelText(cCommon.getLanguageString(R.string.COMENSALESPRCOCINA));
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("37");
		Button.setCurrentValue("N");
		Button.setMandatory(true);
		Button.setClave("CODBARRIMPORTE");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.CODBARRIMPORTE));
		Button.setDomain("DM_CODBARRIMPORTE");
		ParametroButtons3.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("38");
		Button.setCurrentValue("N");
		Button.setMandatory(true);
		Button.setClave("SHOWLASTRECEIPTPAYMENT");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWLASTRECEIPTPAYMENT));
		Button.setDomain("DM_SHOWLASTRECEIPTPAYMENT");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("39");
		Button.setCurrentValue("P");
		Button.setMandatory(true);
		Button.setClave("DALLASBEHAVIOR");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWDALLASBEHAVIOR));
		Button.setDomain("DM_DALLASBEHAVIOR");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("40");
		Button.setCurrentValue("N");
		Button.setMandatory(true);
		Button.setClave("NAMEDTENDEREDRECEIPT");
		Button.setKind(ParametroButtonKind.ComboBox);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFONAMEDTENDEREDRECEIPT));
		Button.setDomain("DM_NAMEDTENDEREDRECEIPT");
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		// No current value is set here; LoadConfig supplies it when it reads this Edit button.
		Button = new ParametroButton();
		Button.setCodigo("41");
		Button.setValueDefault("");
		Button.setClave("FIELDTENDEREDRECEIPT");
		Button.setKind(ParametroButtonKind.Edit);
		Button.setLabelText(cCommon.getLanguageString(R.string.INFOFIELDTENDEREDRECEIPT));
		Button.setClase("CAJA");
		ParametroButtons2.add(Button);

		Button = new ParametroButton();
		Button.setCodigo("44");
		// LoadConfig first normalizes TENDERENABLED to "S" unless it is exactly "N", so an absent
		// key shows as Permitir.
		Button.setCurrentValue("S");
		Button.setClave("TENDERENABLED");
		Button.setLabelNo(cCommon.getLanguageString(R.string.Prohibir));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Permitir));
		Button.setValueYes("S");
		Button.setValueNo("N");
		Button.setLabelText(cCommon.getLanguageString(R.string.TENDERENABLED));
		Button.setClase("CAJA");
		ParametroButtons1.add(Button);

		// FORCEEMAIL lives in list 5, which is loaded, shown and saved only for a local
		// connection, or below API 11, where list 5 is list 1.
		Button = new ParametroButton();
		Button.setCodigo("45");
		Button.setCurrentValue("N");
		Button.setClave("FORCEEMAIL");
		Button.setLabelNo(cCommon.getLanguageString(R.string.Desactivado));
		Button.setLabelYes(cCommon.getLanguageString(R.string.Activado));
		Button.setValueYes("S");
		Button.setValueNo("N");
		Button.setLabelText(cCommon.getLanguageString(R.string.FORCEEMAIL));
		Button.setClase("CAJA");
		ParametroButtons5.add(Button);

		// Called last, so every button exists before values are read into it.
		LoadConfig();

	}

	/**
	 * Writes each button's current value under its class and key, list by list, for the lists this
	 * device and connection show. It then applies rules that override some of those stored values.
	 */
	protected void SetConfig(){

		for (ParametroButton PB : ParametroButtons1) {
			gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
		}

		// Lists 2 to 6 are walked only on API 11 and later. Below that they are the same object as
		// list 1, which was already written above.
		if (!isOlderDevice()) {
			for (ParametroButton PB : ParametroButtons2) {
				gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
			}

			for (ParametroButton PB : ParametroButtons3) {
				gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
			}

			if (isSuitableForNewParameters()) {
				for (ParametroButton PB : ParametroButtons4) {
					gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
				}
				for (ParametroButton PB : ParametroButtons5) {
					gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
				}
			}else{
				// Without a local connection, the Z and clock-in keys are reset in CLNT to their
				// off values: clock-in "I", Z "I", no hour, manual closure "M" and training "N".
				// Below API 11 this reset is not reached.
				gsConfigData.SetConfig("CLNT","USE_MARCAJES", "I");
				gsConfigData.SetConfig("CLNT","USE_INFORMEZ" , "I");
				gsConfigData.SetConfig("CLNT","USE_INFORMEZHORA","");
				gsConfigData.SetConfig("CLNT","USE_INFORMEZAUTO","M");
				gsConfigData.SetConfig("CLNT","USE_INFORMEZTRAINING","N");
			}

			if (cCommon.IsDocumentsEnabled())
				for (ParametroButton PB : ParametroButtons6) {
					gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
				}

		}

		// Runs after the lists are saved, so it sees the new USE_INFORMEZ. Any value other than
		// "A", including "I" or empty, clears the closure hour and sets closure back to manual
		// "M".
		if (!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT","USE_INFORMEZ"))){
			gsConfigData.SetConfig("CLNT","USE_INFORMEZHORA","");
			gsConfigData.SetConfig("CLNT","USE_INFORMEZAUTO","M");
		}

		// Con dispositivo PRX Dallas configurado se pide siempre usuario en la caja
		if (cCommon.IsPRXDeviceConfigured()) if (cCommon.IsPRXDallas()) {
			gsConfigData.SetConfig("CLNT", "USUARIOSINO", "S");
		}

		// Called last, once every value of this save is in the store.
		cSecuence.InitializeRegion();
		cSecuence.InitializeMarcajes();
	}

	/**
	 * Empty hook that DoComplete calls right after SetConfig; a subclass can override it to add
	 * its own saves.
	 */
	protected void SetConfig2(){

	};

	/**
	 * First normalizes some stored keys and seeds defaults, then walks each shown list. A switch
	 * takes valueYes only when GetConfigWithDefault (with valueDefault) equals valueYes, otherwise
	 * valueNo, and the chosen value is written back. Combo, edit and time buttons copy the stored
	 * value unchanged. Both current and original values are set, so right after loading CanClose
	 * sees no change.
	 */
	protected void LoadConfig() {

		// An absent or unexpected value leaves tender enabled ("S") and forced e-mail off ("N"),
		// because only an exact "N" or an exact "S" is kept.
		if (!pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "TENDERENABLED"))){
			gsConfigData.SetConfig("CAJA","TENDERENABLED", "S");
		}
		if (!pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "FORCEEMAIL"))){
			gsConfigData.SetConfig("CAJA","FORCEEMAIL", "N");
		}

		if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT","USE_INFORMEZ"))){
			gsConfigData.SetConfig("CLNT","USE_INFORMEZ","A");
		}
		if (pBasics.isEquals("A", gsConfigData.GetConfig("CLNT","USE_INFORMEZAUTO"))){
			gsConfigData.SetConfig("CLNT","USE_INFORMEZAUTO","A");
		}
		// An empty closure hour is seeded with "0600". CurrentConfig2 then asks for confirmation
		// when Z closure is active with that hour.
		if (!pBasics.isNotNullAndEmpty(gsConfigData.GetConfig("CLNT","USE_INFORMEZHORA"))){
			gsConfigData.SetConfig("CLNT","USE_INFORMEZHORA","0600");
		}

		// While cZReport.AreZReports() is true, USE_INFORMEZ is forced to "A", which matches the
		// locked switch built in FillInfo.
		if (cZReport.AreZReports()){
			gsConfigData.SetConfig("CLNT","USE_INFORMEZ","A");
		}

		// Document grid defaults: rows come from cSecuence.getDefaultRows(), columns are 2, images
		// are "N", and the CLNT key CODBARRIMPORTE is "N". They are written even when the
		// documents tab is hidden.
		String DEFAULTROWS = gsConfigData.GetConfig("CAJA","GRIDPRODUCTSDOCROWS");
		if (!pBasics.isNotNullAndEmpty(DEFAULTROWS))
		{
			DEFAULTROWS = String.valueOf(cSecuence.getDefaultRows());
			gsConfigData.SetConfig("CAJA","GRIDPRODUCTSDOCROWS", DEFAULTROWS);
		}

		String DEFAULTCOLUMNS = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");
		if (!pBasics.isNotNullAndEmpty(DEFAULTCOLUMNS))
		{
			DEFAULTCOLUMNS = String.valueOf(2);
			gsConfigData.SetConfig("CAJA","GRIDPRODUCTSDOCCOLUM", DEFAULTCOLUMNS);
		}

		String DEFPRDIMG = gsConfigData.GetConfig("CAJA","SHOWPRODUCTDOCIMAGES");
		if (!pBasics.isNotNullAndEmpty(DEFPRDIMG)){
			DEFPRDIMG = "N";
			gsConfigData.SetConfig("CAJA","SHOWPRODUCTDOCIMAGES", DEFPRDIMG);
		}

		String DEFCODBARR = gsConfigData.GetConfig("CLNT","CODBARRIMPORTE");
		if (!pBasics.isNotNullAndEmpty(DEFCODBARR)){
			DEFCODBARR = "N";
			gsConfigData.SetConfig("CLNT","CODBARRIMPORTE", DEFCODBARR);
		}

		// List 1 is loaded on every device.
		for (ParametroButton PB : ParametroButtons1) {
			if (PB.getKind() == ParametroButtonKind.Switch) {
				// On the listed Poslab identifiers, SHOWTICKETIMAGES is set to "N" in CAJA before
				// the value is read, the same rule that FillInfo applies.
				if (pBasics.isEquals("SHOWTICKETIMAGES", PB.getClave())) {
					switch (pCompliant.getDeviceIdentifier()) {
						case Poslab_Dynamic_A9_10inch:
						case Poslab_Dynamic_A9_15inch:
						case Poslab_EcoPlus:
						case Poslab_EcoPlus_A9:
						case PosLab_EcoPlus_8Core:
							gsConfigData.SetConfig("CAJA", "SHOWTICKETIMAGES", "N");
							break;
						default:
					}
				}
				// Example with USE_MARCAJES (yes "A", no "I"): stored "A" gives "A". A stored "X"
				// or nothing gives "I", and "I" is written back, so the store always ends up
				// holding one of the two switch values.
				if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
					PB.setCurrentValue(PB.getValueYes());
					PB.setOriginalValue(PB.getValueYes());
					gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
				} else {
					PB.setCurrentValue(PB.getValueNo());
					PB.setOriginalValue(PB.getValueNo());
					gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
				}
			}
			if (PB.getKind() == ParametroButtonKind.ComboBox) {
				PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
			}
			if (PB.getKind() == ParametroButtonKind.Edit) {
				PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
			}
			if (PB.getKind() == ParametroButtonKind.Time) {
				PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
			}
		}

		// Lists 2 to 6 load only on API 11 and later, under the same connection and documents
		// conditions as their grids. Lists 2, 3 and 6 hold no Time buttons, so they have no Time
		// branch.
		if (!isOlderDevice()) {

			for (ParametroButton PB : ParametroButtons2) {
				if (PB.getKind() == ParametroButtonKind.Switch) {
					if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
						PB.setCurrentValue(PB.getValueYes());
						PB.setOriginalValue(PB.getValueYes());
						gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
					} else {
						PB.setCurrentValue(PB.getValueNo());
						PB.setOriginalValue(PB.getValueNo());
						gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
					}
				}
				if (PB.getKind() == ParametroButtonKind.ComboBox) {
					PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				}
				if (PB.getKind() == ParametroButtonKind.Edit) {
					PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				}
			}

			for (ParametroButton PB : ParametroButtons3) {
				if (PB.getKind() == ParametroButtonKind.Switch) {
					if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
						PB.setCurrentValue(PB.getValueYes());
						PB.setOriginalValue(PB.getValueYes());
						gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
					} else {
						PB.setCurrentValue(PB.getValueNo());
						PB.setOriginalValue(PB.getValueNo());
						gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
					}
				}
				if (PB.getKind() == ParametroButtonKind.ComboBox) {
					PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				}
				if (PB.getKind() == ParametroButtonKind.Edit) {
					PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
				}
			}

			if (isSuitableForNewParameters()) {
				for (ParametroButton PB : ParametroButtons4) {
					if (PB.getKind() == ParametroButtonKind.Switch) {
						if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
							PB.setCurrentValue(PB.getValueYes());
							PB.setOriginalValue(PB.getValueYes());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						} else {
							PB.setCurrentValue(PB.getValueNo());
							PB.setOriginalValue(PB.getValueNo());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						}
					}
					if (PB.getKind() == ParametroButtonKind.ComboBox) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
					if (PB.getKind() == ParametroButtonKind.Edit) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
					// Time entries exist only on the Z tab; on older devices they sit in list 1,
					// which handles this kind as well.
					if (PB.getKind() == ParametroButtonKind.Time) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}

				}

				for (ParametroButton PB : ParametroButtons5) {
					if (PB.getKind() == ParametroButtonKind.Switch) {
						if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
							PB.setCurrentValue(PB.getValueYes());
							PB.setOriginalValue(PB.getValueYes());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						} else {
							PB.setCurrentValue(PB.getValueNo());
							PB.setOriginalValue(PB.getValueNo());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						}
					}
					if (PB.getKind() == ParametroButtonKind.ComboBox) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
					if (PB.getKind() == ParametroButtonKind.Edit) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
					if (PB.getKind() == ParametroButtonKind.Time) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
				}
			}

			if (cCommon.IsDocumentsEnabled())
				for (ParametroButton PB : ParametroButtons6) {
					if (PB.getKind() == ParametroButtonKind.Switch) {
						if (pBasics.isEquals(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()), PB.getValueYes())) {
							PB.setCurrentValue(PB.getValueYes());
							PB.setOriginalValue(PB.getValueYes());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						} else {
							PB.setCurrentValue(PB.getValueNo());
							PB.setOriginalValue(PB.getValueNo());
							gsConfigData.SetConfig(PB.getClase(), PB.getClave(), PB.getCurrentValue());
						}
					}
					if (PB.getKind() == ParametroButtonKind.ComboBox) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
					if (PB.getKind() == ParametroButtonKind.Edit) {
						PB.setCurrentValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
						PB.setOriginalValue(gsConfigData.GetConfigWithDefault(PB.getClase(), PB.getClave(), PB.getValueDefault()));
					}
				}
		}
	}

	/**
	 * Empty hook run at the end of ViewInitialized; a subclass can override it to load extra
	 * settings.
	 */
	protected void LoadConfig2(){

	};

	/**
	 * Returns false only when the user declines a confirmation. That happens when no Z reports
	 * exist yet, Z closure is "A" and the hour is still "0600": pQuestion.Run asks, and a negative
	 * answer vetoes the close. The values come from the buttons, not the store, so an unsaved edit
	 * counts. Example: "A" with "0600" shows the question; "I" returns true without asking.
	 */
	protected boolean CurrentConfig2(){
		boolean result=true;

		String INFOZ="";
		String HORAC="";

		// Below API 11 these buttons sit in list 1, otherwise in list 4. On a remote connection
		// neither list holds them, INFOZ stays empty and the check passes.
		if (isOlderDevice()) {
			for (ParametroButton PB : ParametroButtons1) {
				if (pBasics.isEquals("USE_INFORMEZ", PB.getClave())) INFOZ = PB.getCurrentValue();
				if (pBasics.isEquals("USE_INFORMEZHORA", PB.getClave())) HORAC = PB.getCurrentValue();
			}
		}else {
			for (ParametroButton PB : ParametroButtons4) {
				if (pBasics.isEquals("USE_INFORMEZ", PB.getClave())) INFOZ = PB.getCurrentValue();
				if (pBasics.isEquals("USE_INFORMEZHORA", PB.getClave())) HORAC = PB.getCurrentValue();
			}
		}

		if (!cZReport.AreZReports())
			if (pBasics.isEquals("A",INFOZ))
				if (pBasics.isEquals("0600",HORAC))
					if (!pQuestion.Run(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.HORA_IS_600AM),context))
						result=false;

		return result;
	}

	/**
	 * Set by CanClose and read later by DoComplete, which runs from dialog callbacks after
	 * CanClose has returned; CanClose resets both at its start.
	 */
	boolean mMUSTCLOSEALLZREPORTS=false;
	boolean HACAMBIADOSIZE=false;

	/**
	 * Returns true only when no shown button differs from its original value and CurrentConfig2
	 * raises no objection. Otherwise it returns false and lets the dialogs finish, ending in
	 * onCloseActions. The "0600" confirmation runs before the change check, so it can block
	 * closing even when nothing was edited.
	 */
	@Override
	public Boolean CanClose() {

		boolean HACAMBIADO=false;

		HACAMBIADOSIZE=false;
		mMUSTCLOSEALLZREPORTS=false;

		for (ParametroButton PB : ParametroButtons1) {
			if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO=true;
		}

		if (!isOlderDevice()) {
			for (ParametroButton PB : ParametroButtons2) {
				if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO = true;
				// Grid size changes are tracked only in list 2, so they are detected only on API
				// 11 and later.
				if (pBasics.isEquals("GRIDPRODUCTSROWS", PB.getClave()))
					if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADOSIZE = true;
				if (pBasics.isEquals("GRIDPRODUCTSCOLUMNS", PB.getClave()))
					if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADOSIZE = true;
			}

			for (ParametroButton PB : ParametroButtons3) {
				if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO = true;
			}

			if (isSuitableForNewParameters()) {
				for (ParametroButton PB : ParametroButtons4) {
					if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO = true;
				}
				for (ParametroButton PB : ParametroButtons5) {
					if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO = true;
				}
			}

			if (cCommon.IsDocumentsEnabled())
				for (ParametroButton PB : ParametroButtons6) {
					if (!pBasics.isEquals(PB.getCurrentValue(), PB.getOriginalValue())) HACAMBIADO = true;
				}
		}
		
		if (!CurrentConfig2()) return false;
		
		if (!HACAMBIADO) return true;

		// Runs as soon as any change is found, before the user has confirmed the save in
		// DoComplete.
		pImageDir.DeleteAllImages();
		
		String mCIERREZ="",mCIERREZOLD="",mCIERREZHORA="";

		// Gets the new and old Z closure state and the hour. Without a local connection mCIERREZ
		// is "I", so the Z steps below are skipped.
		if (isSuitableForNewParameters()) {
			if (isOlderDevice()) {
				for (ParametroButton PB : ParametroButtons1) {
					if (pBasics.isEquals("USE_INFORMEZ", PB.getClave())) {
						mCIERREZ = PB.getCurrentValue();
						mCIERREZOLD = PB.getOriginalValue();
					}
					if (pBasics.isEquals("USE_INFORMEZHORA", PB.getClave())) {
						mCIERREZHORA = PB.getCurrentValue();
						PB.getOriginalValue();
					}
				}
			} else {
				for (ParametroButton PB : ParametroButtons4) {
					if (pBasics.isEquals("USE_INFORMEZ", PB.getClave())) {
						mCIERREZ = PB.getCurrentValue();
						mCIERREZOLD = PB.getOriginalValue();
					}
					if (pBasics.isEquals("USE_INFORMEZHORA", PB.getClave())) {
						mCIERREZHORA = PB.getCurrentValue();
						PB.getOriginalValue();
					}
				}
			}
		}else{
			mCIERREZ="I";
			mMUSTCLOSEALLZREPORTS=false;
		}

		// An active Z closure with an empty hour stops here with a message; CanClose returns false
		// and nothing is saved.
		if (pBasics.isEquals("A",mCIERREZ)) {
			if (!pBasics.isNotNullAndEmpty(mCIERREZHORA)){
				pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_z_sin_hora"));
				return false;
			}
			// Switching Z closure to "A" from any other value, for example "I" to "A", requires
			// closing all open Z reports after the save, so the save waits behind a backup
			// question. If the value is unchanged, the code goes straight to DoComplete below.
			if (!pBasics.isEquals(mCIERREZ, mCIERREZOLD)) {
				mMUSTCLOSEALLZREPORTS=true;

				// Non-modal, so the answer arrives later in onResult. OK launches the backup
				// activity with request code 9900 and, through OnBackupReturn, shows the
				// irreversible-closure notice. Any other answer shows that notice directly. In
				// both paths DoComplete waits for the notice's message callback.
				pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar), cCommon.getLanguageString(R.string.Recomendamos_Copia), context, new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, DialogResult resultado) {
						if (resultado == DialogResult.OK){
							//Backup
							Intent BCK = new Intent(ActivityForm, pBackupRestore.class);
							BCK.putExtra("PERMISOS", pEnum.BackupRestoreOperations.Backup.value());
							ActivityForm.startActivityForResult(BCK, 9900);
							((cSiodroidActivity)ActivityForm).OnBackupReturn = new cSiodroidActivity.onBackupReturn() {
								@Override
								public void onCompleted() {
									pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Cierre_z_irreversible"));
									// The callback is assigned after ShowMessage and clears itself
									// before calling DoComplete, so a later message does not run
									// DoComplete again.
									pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
										@Override
										public void MessageCallback() {
											pMessage.onMessageCallback=null;
											DoComplete();
										}
									};
								}
							};
						}else {
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Cierre_z_irreversible"));
							pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
								@Override
								public void MessageCallback() {
									pMessage.onMessageCallback=null;
									DoComplete();
								}
							};
						}
					}
				});
			}
		}

		// Without a pending Z closure, the save question appears at once.
		if (!mMUSTCLOSEALLZREPORTS) {
			DoComplete();
		}

		// Returns false even when saving, because the page closes later through onCloseActions in
		// DoComplete.
		return false;
	}

	/**
	 * Asks whether to save. Cancel closes through onCloseActions without calling SetConfig. OK
	 * deletes the cached SALES article images if the grid size changed, saves through SetConfig
	 * and then SetConfig2, and either closes at once or, when mMUSTCLOSEALLZREPORTS is set, first
	 * closes every open Z report.
	 */
	private void DoComplete(){
		pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar), cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_), context, new pQuestion.OnDialogResult(){

			@Override
			public void onResult(Object sender, DialogResult resultado) {

				if (resultado == DialogResult.OK) {

					if (HACAMBIADOSIZE){
						pImageDir.DeleteImageFilesWithPrefix(ImageKind.Articulo, "SALES");
					}

					SetConfig();
					SetConfig2();

					if (mMUSTCLOSEALLZREPORTS) {
						// Posted to the main looper because the ProgressDialog must be built and
						// shown on the UI thread. Its maximum is the number of unclosed Z reports,
						// and each onClosing adds one.
						Handler mainHandlerTotal = new Handler(Looper.getMainLooper());
						mainHandlerTotal.post(new Runnable() {
							@Override
							public void run() {
								final ProgressDialog prDialog = new ProgressDialog(context);
								prDialog.setTitle("Processing...");
								prDialog.setMessage("Please wait.");
								prDialog.setCancelable(false);
								prDialog.setCanceledOnTouchOutside(false);

								prDialog.setIndeterminate(false);
								prDialog.setProgressStyle(prDialog.STYLE_HORIZONTAL);
								prDialog.setMax(cZReport.GetUnclosedZReports(false).size());
								prDialog.setProgress(0);
								prDialog.show();

								// CloseAllZReports runs on a new thread, and its callbacks reach
								// the dialog through mainHandler posts.
								Thread thread = new Thread() {
									@Override
									public void run() {
										final Handler mainHandler = new Handler(Looper.getMainLooper());
										cZReport.CloseAllZReports(false, new cZReport.OnCloseAllReports() {
											@Override
											public void onClosing(final String value) {
												mainHandler.post(new Runnable() {
													@Override
													public void run() {
														// Example: with 3 unclosed reports, three onClosing
														// calls take the bar to 3 of 3, each time showing
														// the value of the report being closed.
														prDialog.setProgress(prDialog.getProgress() + 1);
														prDialog.setMessage(cCommon.getLanguageString("Cerrando_Z") + " " + value);
													}
												});
											}

											@Override
											public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers) {
												prDialog.dismiss();

												mainHandler.post(new Runnable() {
													@Override
													public void run() {

														// Only after the success message is dismissed does
														// onCloseActions close the page.
														pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
															@Override
															public void MessageCallback() {
																pMessage.onMessageCallback = null;
																if (onCloseActions != null)
																	onCloseActions.onClose();
															}
														};

														pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));

													}
												});
											}

											@Override
											public void onPendingTickets() {
												// Pending tickets stop the closure. The message
												// callback only clears itself and onCloseActions is
												// not called, so the page stays open; SetConfig has
												// already saved the settings by this point.
												prDialog.dismiss();
												mainHandler.post(new Runnable() {
													@Override
													public void run() {

														pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
															@Override
															public void MessageCallback() {
																pMessage.onMessageCallback = null;
															}
														};

														pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
													}
												});
											}
										});
									}
								};
								thread.start();
							}
						});
					} else {
						if (onCloseActions != null)
							onCloseActions.onClose();
					}

				}else{
					if (onCloseActions != null)
						onCloseActions.onClose();
				}
			}
		});
	}

	/**
	 * A local cCore connection enables the Z report, clock-in and e-mail parameters; every check
	 * of tabs 4 and 5 goes through here.
	 */
	private boolean isSuitableForNewParameters(){

		return cCore.ConnectionKind==cCore.ConnectionKindEnum.local;

	}

	/**
	 * DoComplete calls onClose at the end of its cancel, plain-save and successful Z-closure
	 * paths. It is not called when pending tickets stop the closure, or when CanClose returns
	 * true.
	 */
	public interface OnCloseActions {
		void onClose();
	}

}
