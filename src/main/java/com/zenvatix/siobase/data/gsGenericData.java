/*
 * Builds and runs data-bound Android screens. A subclass declares data sources, fields, editor
 * views, footers, actions and toolbars through find-or-create lookups, and CreateLayout calls the
 * six abstract Create hooks in a fixed order before Run renders the result. Run picks the
 * container from the dialog kind and the card kind: a full page, an insert or edit card, an
 * unbound card, or a help, what's-new or question dialog. For pages and cards it activates each
 * data source, builds the editor tree recursively through DisplayEditors and the Construct_
 * helpers, and fires the DataInitialized and ViewInitialized hooks. Footer buttons read the
 * editors back through GetValuesSnapshot, write through a data source with a where clause built
 * from Claves, then tear the view down with CleanUpResources and report to onWindowCloseListener.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.forms.inoutCardUnbound;
import com.zenvatix.siobase.components.gsToolBarAgregator;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractCard;
import com.zenvatix.siobase.gateway.gsAbstractCardUnbound;
import com.zenvatix.siobase.gateway.gsAbstractDialog;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditButtonSimple;
import com.zenvatix.siobase.gateway.gsAbstractEditChart;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditDay;
import com.zenvatix.siobase.gateway.gsAbstractEditDummy;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanelLinear;
import com.zenvatix.siobase.gateway.gsAbstractEditPosicionator;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditTabPage;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.gateway.gsAbstractPage;
import com.zenvatix.siobase.gateway.gsAbstractToolBar;
import com.zenvatix.siobase.gateway.gsAbstractToolBarAgregator;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for one screen definition. Subclasses implement the six Create hooks and may
 * override DataInitialized, ViewInitialized, ManuallyCreateComponents, ManuallyDestroyComponents,
 * BeforeClose and gsGenericData_ActionClicked to step into the lifecycle that Run drives. The
 * fields below ActualView, ThePage, TheCard and TheCardUnbound are shared between Run, the footer
 * handlers and the cleanup code, so they must be changed together.
 */
public abstract class gsGenericData {

	

	public ContentValues ActionedRow;
	protected Context context;
	/**
	 * Page built by Run for the None card kind. CleanUpResources dismisses it, disposes it and
	 * sets it to null. A rerun reads its current page index before the teardown so that the new
	 * page can reopen at the same position.
	 */
	protected gsAbstractPage ThePage;
	/**
	 * Card used for the Insert and Edit kinds. Each Run builds a fresh one, and the OK, Cancel and
	 * Delete handlers dismiss it, destroy it and set it back to null.
	 */
	protected gsAbstractCard TheCard;
	/**
	 * Built only on the first Unbound run. Run tests this field for null to choose between
	 * building a new card and rebuilding the body of the existing one, so later runs reuse the
	 * same card.
	 */
	protected gsAbstractCardUnbound TheCardUnbound;
	/**
	 * Dialog shared by RunDialog, RunDialogWhatsNew and RunQuestion. DisplayLayoutDialog adds its
	 * components to whichever dialog was assigned here last, so it must be set before that call.
	 */
	protected gsAbstractDialog theDialog;
	/**
	 * Root layout that pages are built in. This class does not assign it, yet Run passes it to
	 * gsAbstractPage and calls invalidate on it for the None card kind, so a subclass or caller
	 * must set it first. CleanUpResources empties it.
	 */
	protected RelativeLayout viewRoot;
	
	/**
	 * Passed through to the layoutActionsPDA field of each new page in Run.
	 */
	public LinearLayout layoutActionsPDA;
	/**
	 * Table written by Method_Insert_Ok and Method_Edit_Ok. It must be set before those footer
	 * buttons can store anything.
	 */
	protected String DataTable;
	/**
	 * Caption for the dialog kinds. Page and card titles come from cardCaption instead.
	 */
	protected String caption;
	/**
	 * Opaque owner passed to the constructor; it is only stored and returned.
	 */
	private Object parent;
	private Object windowParent;
	private Object cardParent;
	private String helpCaption;
	private String helpMessage;

	/**
	 * When OneRecord, Run moves the data source named main to its first row and CanClose offers to
	 * save. It has no default, and CanClose switches on it, which throws NullPointerException
	 * while it is null.
	 */
	protected pEnum.gsGenericDataKindEnum gsGenericDataKind;
	/**
	 * Layers queued by AddLayer. Run replays them in order into the page or the unbound card, and
	 * editors and toolbars then name a layer by number when they are added.
	 */
	protected ArrayList<gsGenericDataSource.MultiLayout> manualLayout = new ArrayList<gsGenericDataSource.MultiLayout>();

	/**
	 * Data sources looked up by id. The find-or-create lookup appends, so list order is creation
	 * order. That is also the order in which Run activates connections and Close destroys them.
	 */
	protected ArrayList<gsGenericDataSource> dataSources = new ArrayList<gsGenericDataSource>();
	
	public ArrayList<gsGenericDataSource> getDataSources() {
		return dataSources;
	}
	/**
	 * Marks the list as supplied from outside, which makes Close leave its connections open and
	 * its sources undestroyed. The constructor uses setDataSourcesInternal so that the flag stays
	 * false for sources this class creates.
	 */
	public void setDataSources(ArrayList<gsGenericDataSource> dataSources) {
		this.dataSourcesPassed = true;
		this.dataSources = dataSources;
	}
	public void setDataSourcesInternal(ArrayList<gsGenericDataSource> dataSources) {
		this.dataSources = dataSources;
	}
	public ArrayList<gsGenericDataView> getDataViews() {
		return dataViews;
	}
	public void setDataViews(ArrayList<gsGenericDataView> dataViews) {
		this.dataViews = dataViews;
	}
	public ArrayList<gsGenericDataAction> getDataActions() {
		return dataActions;
	}
	public void setDataActions(ArrayList<gsGenericDataAction> dataActions) {
		this.dataActions = dataActions;
	}
	public ArrayList<gsGenericDataToolBar> getDataToolBars() {
		return dataToolBars;
	}
	public void setDataToolBars(ArrayList<gsGenericDataToolBar> dataToolBars) {
		this.dataToolBars = dataToolBars;
	}
	public ArrayList<gsGenericDataView> getDataFooters() {
		return dataFooters;
	}
	public void setDataFooters(ArrayList<gsGenericDataView> dataFooters) {
		this.dataFooters = dataFooters;
	}
	/**
	 * Body views, each holding editors under an id. Run displays the view whose id matches the id
	 * it is given, and ChangeView reruns with a data source id used as that view id.
	 */
	protected ArrayList<gsGenericDataView> dataViews = new ArrayList<gsGenericDataView>();
	protected ArrayList<gsGenericDataAction> dataActions = new ArrayList<gsGenericDataAction>();
	protected ArrayList<gsGenericDataToolBar> dataToolBars = new ArrayList<gsGenericDataToolBar>();
	/**
	 * Footer views use the same ids as the body views. Run adds BTOK, BTCANCEL and, for Edit,
	 * BTDELETE buttons to the footer that shares the body view's id.
	 */
	protected ArrayList<gsGenericDataView> dataFooters = new ArrayList<gsGenericDataView>();
	/**
	 * Any value other than None makes Run build a dialog instead of a page or a card.
	 */
	protected pEnum.sioDialogKind dialogKind = pEnum.sioDialogKind.None;
	
	/**
	 * Mode passed to SetMode on a page or an unbound card, after the layers have been added.
	 */
	protected pEnum.pageLayout PageLayout = pEnum.pageLayout.Single;
	/**
	 * Id of the data source that the insert, edit and delete handlers and CanClose snapshot and
	 * write. It defaults to main, whatever id Run was given.
	 */
	protected String OperationID = "main";
	/**
	 * When true, CanClose saves a OneRecord screen at once, without asking the user.
	 */
	public boolean isOnAsistente = false;
	public boolean dataSourcesPassed = false;
	/**
	 * Decides whether an Edit card gets a BTDELETE footer button wired to Method_Delete.
	 */
	public Boolean candeleterecord = true;

	/**
	 * Stores the owner and gives each collection a fresh empty list. setDataSourcesInternal is
	 * used here so that dataSourcesPassed stays false.
	 */
	public gsGenericData (Object theParent) {
		
		setParent(theParent);
		// DataSubscriptors is declared without an initializer, so this assignment is what makes it
		// non-null.
		DataSubscriptors = new ArrayList<gsGenericDataSource>();
		if (getCardKind()==pEnum.CardKind.None) {
		}
		setDataSourcesInternal(new ArrayList<gsGenericDataSource>());
		setDataViews(new ArrayList<gsGenericDataView>());
		setDataActions(new ArrayList<gsGenericDataAction>());
		setDataToolBars(new ArrayList<gsGenericDataToolBar>());
		setDataFooters(new ArrayList<gsGenericDataView>());
	}
	
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public pEnum.sioDialogKind getDialogKind() {
		return dialogKind;
	}
	public void setDialogKind(pEnum.sioDialogKind dialogKind) {
		this.dialogKind = dialogKind;
	}
	
	/**
	 * Copied to TheCard.Scrolling for Insert and Edit cards; it defaults to true.
	 */
	private boolean cardScrolling = true;
	public void setCardScrolling(boolean value) {
		cardScrolling = value;
	}
	public boolean getCardScrolling() {
		return cardScrolling;
	}
	
	
	/**
	 * Handed to each toolbar that DisplayToolBars builds.
	 */
	protected Menu ActivityMenu = null;
	/**
	 * Also handed to toolbars. On pages, image editors register for the context menu through it,
	 * and that step is skipped while it is null.
	 */
	protected AppCompatActivity ActivityForm = null;
	

	
	public  Object getParent () {
		return parent;
	}   
	public void setParent(Object value) {
		parent = value;
	}  
	
	public  Object getWindowParent () {
		return windowParent;
	}   
	public void setWindowParent(Object value) {
		windowParent = value;
	}  
	
	public  Object getCardParent () {
		return cardParent;
	}   
	public void setCardParent(Object value) {
		cardParent = value;
	}  

	public  String getHelpCaption () {
		return helpCaption;
	}   
	public void setHelpCaption(String value) {
		helpCaption = value;
	}   

	public  String getHelpMessage () {
		return helpMessage;
	}   
	public void setHelpMessage(String value) {
		helpMessage = value;
	}   
	
	/**
	 * When dialogKind is None, this selects the Run branch: None builds a page, Insert and Edit
	 * build a card, and Unbound builds or reuses an unbound card. Any other value returns without
	 * showing anything.
	 */
	private pEnum.CardKind cardKind = pEnum.CardKind.None;
	public pEnum.CardKind getCardKind() {
		return cardKind;
	}
	public void setCardKind(pEnum.CardKind value) {
		cardKind = value;
	}
	
	private String cardCaption;
	public String getCardCaption() {
		return cardCaption;
	}
	public void setCardCaption(String value) {
		cardCaption = value;
	}
	
	/**
	 * Passed with cardHeight to each card constructor. The unbound card also uses both values in
	 * CreateView when fullScreen is false.
	 */
	private int cardWidth;
	public int getCardWidth() {
		return cardWidth;
	}
	public void setCardWidth(int value) {
		cardWidth = value;
	}

	private int cardHeight;
	public int getCardHeight() {
		return cardHeight;
	}
	public void setCardHeight(int value) {
		cardHeight = value;
	}
	

	/**
	 * When true, the unbound card is created with CreateView(). When false, it is created with the
	 * card width and height.
	 */
	protected Boolean fullScreen = true;
	
	
	/**
	 * Queues a layer description that takes effect only at the next Run, which copies each queued
	 * layer into the new container. This overload leaves isScrollable at the MultiLayout default.
	 */
	public void AddLayer(Boolean hasToolbar, int layoutParams) {
		gsGenericDataSource.MultiLayout LL = new gsGenericDataSource.MultiLayout();
		LL.hasToolbar = hasToolbar; LL.layout_params = layoutParams;
		manualLayout.add(LL);
	}
	/**
	 * Same as the two-argument form, but it also sets whether the layer scrolls.
	 */
	public void AddLayer(Boolean hasToolbar, int layoutParams, Boolean isScrollable) {
		gsGenericDataSource.MultiLayout LL = new gsGenericDataSource.MultiLayout();
		LL.hasToolbar = hasToolbar; LL.layout_params = layoutParams; LL.isScrollable = isScrollable;
		manualLayout.add(LL);
	}
	
	/**
	 * Each FieldAdd overload creates the data source on first use, so fields can be declared
	 * before or after QueryAdd. The data source builds the field and returns it.
	 */
	protected gsField FieldAdd(String id, String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead) {
		return GetDataSourceFindById(id).FieldAdd(fieldName, fieldDomain, fieldRequired, fieldOnlyRead);
	}
	protected gsField FieldAdd(String id, String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldISCode) {
		return GetDataSourceFindById(id).FieldAdd(fieldName, fieldDomain, fieldRequired, fieldOnlyRead, fieldISCode);
	}
	protected gsField FieldAdd(String id, String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Object fieldDefaultValue) {
		return GetDataSourceFindById(id).FieldAdd(fieldName, fieldDomain, fieldRequired, fieldOnlyRead, fieldDefaultValue);
	}
	protected gsField FieldAdd(String id, String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldUnbound,String originField) { 
		return GetDataSourceFindById(id).FieldAdd(fieldName, fieldDomain, fieldRequired, fieldOnlyRead, fieldUnbound, originField);
	}
	protected gsField FieldAdd(String id, String fieldName, String fieldDomain, Boolean fieldRequired, Boolean fieldOnlyRead, Boolean fieldUnbound,String originField, Object fieldDefaultValue) { 
		return GetDataSourceFindById(id).FieldAdd(fieldName, fieldDomain, fieldRequired, fieldOnlyRead, fieldUnbound, originField, fieldDefaultValue);
	}
	
	/**
	 * Sets the query and connection on the source and marks it as not subscripted. Nothing opens
	 * here: ActivateDataConnection opens the connection later, and only when the query is not
	 * empty.
	 */
	protected void QueryAdd(String id, String query, String connectionid) {
		gsGenericDataSource gds = GetDataSourceFindById(id);
		gds.setQuery(query);
		gds.setConnectionId(connectionid);
		gds.setIsSubscripted(false);
	}
	/**
	 * Lets the caller flag the source as subscripted. DisplayToolBars checks that flag to hand a
	 * toolbar the cursor of the subscription origin.
	 */
	protected void QueryAdd(String id, String query, String connectionid, Boolean issubscripted) {
		gsGenericDataSource gds = GetDataSourceFindById(id);
		gds.setQuery(query);
		gds.setConnectionId(connectionid);
		gds.setIsSubscripted(issubscripted);
	}

	/**
	 * Ensures the named data source exists, then returns a new gsSubscriptor for the caller to
	 * fill through SubscriptorAddSource.
	 */
	protected gsSubscriptor SubscriptorAdd(String datasourceid, String subscriptorid, Object subscriptororigin) {
		GetDataSourceFindById(datasourceid);
		gsSubscriptor subscriptor = new gsSubscriptor();
		return subscriptor;
	}

	/**
	 * Ensures the data source exists and calls AddSource on the subscriptor with the given id and
	 * origin.
	 */
	protected gsSubscriptorSource SubscriptorAddSource(gsSubscriptor subscriptor, String datasourceid, String subscriptorid, Object subscriptororigin) {
		GetDataSourceFindById(datasourceid);
		gsSubscriptorSource source = new gsSubscriptorSource();
		subscriptor.AddSource(subscriptorid, subscriptororigin);
		
		return source;
	}

	protected gsSubscriptorFieldMap SubscriptorAddFieldMap(gsSubscriptorSource source, String fieldorigen, String fielddestino) {
		return source.AddFieldMap(fieldorigen, fielddestino);
	}

	/**
	 * True only for an Insert card with no dialog kind. Every EditorAdd and FooterAdd passes this
	 * result as its last argument, so the card kind must be set before the editors are declared.
	 */
	protected Boolean isInsert() {
		Boolean isInsert = false;
		if (getDialogKind() == pEnum.sioDialogKind.None) {
			if (getCardKind() == pEnum.CardKind.Insert)
				isInsert = true;
		}
		return isInsert;
	}
	
	/**
	 * Creates the view on first use and adds an editor with a fixed height of 66. Use an overload
	 * that takes editorHeight for any other height.
	 */
	protected void EditorAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, String editorLabel, gsField editorField, String editorDomain, int Layer) {
		GetDataViewFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, 66, editorLabel, editorField, editorDomain, Layer, isInsert()); 
	}
	protected void EditorAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain, int Layer) {
		GetDataViewFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorField, editorDomain, Layer, isInsert()); 
	}
	/**
	 * Also lets the caller force the editor to be read-only, whatever its field says.
	 */
	protected void EditorAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain, Boolean readOnly, int Layer) {
		GetDataViewFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorField, editorDomain, readOnly, Layer, isInsert()); 
	}
	
	/**
	 * Takes a data source object in place of a field and passes it on to the view's EditorAdd.
	 */
	protected void EditorAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object editorDataSource, String editorDomain, int Layer) {
		GetDataViewFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorDataSource, editorDomain, Layer, isInsert());
	}
	protected void EditorAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object editorDataSource, Boolean readOnly, String editorDomain, int Layer) {
		GetDataViewFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorDataSource, readOnly, editorDomain, Layer, isInsert());
	}
	
	/**
	 * Footer editors are always put on layer 0 of the footer view with the given id, which is
	 * created on first use.
	 */
	protected void FooterAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, String editorLabel, gsField editorField, String editorDomain) {
		GetDataFooterFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorLabel, editorField, editorDomain, 0, isInsert()); 
	}
	protected void FooterAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain) {
		GetDataFooterFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorField, editorDomain, 0, isInsert()); 
	}

	protected void FooterAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, gsField editorField, String editorDomain, Boolean readOnly) {
		GetDataFooterFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorField, editorDomain, readOnly, 0, isInsert()); 
	}
	
	
	protected void FooterAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object editorDataSource, String editorDomain) {
		GetDataFooterFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorDataSource, editorDomain, 0, isInsert());
	}
	protected void FooterAdd(String id, pEnum.EditorKindEnum editorKind, String editorName, gsEditor editorParent, int editorXPos, int editorYPos, int editorWidth, int editorHeight, String editorLabel, Object editorDataSource, Boolean readOnly, String editorDomain) {
		GetDataFooterFindById(id).EditorAdd(editorKind, editorName, editorParent, editorXPos, editorYPos, editorWidth, editorHeight, editorLabel, editorDataSource, readOnly, editorDomain, 0, isInsert());
	}
	
	
	/**
	 * Adds the action to its action set, which is created on demand with ODAEL as its execute
	 * listener. Custom actions also get OAL, which forwards clicks to gsGenericData_ActionClicked.
	 * Insert actions are flagged as floating. The action is then found again by codigo, so codes
	 * should be unique within a set.
	 */
	public gsAction ActionAdd(String id, int order,  String codigo, String caption, pEnum.ToolBarAction action, String DataSourceId) {
		GetDataActionFindById(id).ActionAdd(order, codigo, caption, action, DataSourceId);
		if (action== pEnum.ToolBarAction.Custom) GetDataActionFindById(id).ActionCollectionFindByName(codigo).addOnActionListener(OAL);
		if (action== pEnum.ToolBarAction.Insert) GetDataActionFindById(id).ActionCollectionFindByName(codigo).setIsFloating(true);
		return GetDataActionFindById(id).ActionCollectionFindByName(codigo);
	}
	/**
	 * Same as the form above, except that a Custom action also receives the bitmap resource. For
	 * other kinds, the bitmap is not applied.
	 */
	public gsAction ActionAdd(String id, int order,  String codigo, String caption, pEnum.ToolBarAction action, String DataSourceId, String BitmapResource) {
		GetDataActionFindById(id).ActionAdd(order, codigo, caption, action, DataSourceId);
		if (action== pEnum.ToolBarAction.Custom) {
			GetDataActionFindById(id).ActionCollectionFindByName(codigo).addOnActionListener(OAL);
			GetDataActionFindById(id).ActionCollectionFindByName(codigo).setBitmapResource(BitmapResource);
		}
		if (action== pEnum.ToolBarAction.Insert) GetDataActionFindById(id).ActionCollectionFindByName(codigo).setIsFloating(true);
		return GetDataActionFindById(id).ActionCollectionFindByName(codigo);
	}
	public gsAction ActionAdd(String id, int order,  String codigo, String caption, pEnum.ToolBarAction action, String DataSourceId, Object BitmapResource) {
		GetDataActionFindById(id).ActionAdd(order, codigo, caption, action, DataSourceId);
		if (action== pEnum.ToolBarAction.Custom) {
			GetDataActionFindById(id).ActionCollectionFindByName(codigo).addOnActionListener(OAL);
			GetDataActionFindById(id).ActionCollectionFindByName(codigo).setBitmapResource(BitmapResource);
		}
		if (action== pEnum.ToolBarAction.Insert) GetDataActionFindById(id).ActionCollectionFindByName(codigo).setIsFloating(true);
		return GetDataActionFindById(id).ActionCollectionFindByName(codigo);
	}
	/**
	 * Override point for Custom actions. OAL calls it with the action as sender, the data source
	 * id and the action code.
	 */
	public void gsGenericData_ActionClicked(Object sender, String datasourceid, String codigo) {
	}
	/**
	 * Listener shared by every Custom action that ActionAdd registers. Changes to enabled state
	 * are not acted on.
	 */
	gsAction.OnActionListener  OAL = new gsAction.OnActionListener() {
		@Override
		public void onDoAction(gsAction action, String datasourceid, String codigo) {
			gsGenericData_ActionClicked(action, datasourceid, codigo);
		}
		@Override
		public void onChangeEnabled(gsAction action) {
		}
	};
	
	/**
	 * Creates the toolbar on first use, with a view id equal to its own id, and appends the
	 * action.
	 */
	public void ToolBarActionAdd(String id, gsAction gsA) {
		GetDataToolBarFindById(id).ActionAdd(gsA);
	}
	
	/**
	 * Linear search by id. On a miss, a new source with that id is appended and returned, so a
	 * misspelled id yields a new empty source rather than null. Use the NoCreate variant to test
	 * whether a source exists.
	 */
	public gsGenericDataSource GetDataSourceFindById(String id) {
		gsGenericDataSource gds = null;
		int i;
		
		for(i=0; i<getDataSources().size(); i++)
		{
			if (getDataSources().get(i).getId().equals(id)) { gds=getDataSources().get(i); break; }
		}	
		if ( gds==null ) { 
			gds = new gsGenericDataSource(null);
			gds.setId(id);
			getDataSources().add(gds);
		}
		
		return gds;
	}
	/**
	 * Returns null on a miss. areAllValuesFilled and GetValuesSnapshot call this without a null
	 * check, so the ids they receive must already exist.
	 */
	public gsGenericDataSource GetDataSourceFindByIdNoCreate(String id) {
		gsGenericDataSource gds = null;
		int i;
		
		for(i=0; i<getDataSources().size(); i++)
		{
			if (getDataSources().get(i).getId().equals(id)) { gds=getDataSources().get(i); break; }
		}	
		
		return gds;
	}
	
	/**
	 * Unlike the data source lookup, this loop does not break, so with duplicate ids the last
	 * match wins. On a miss, a new empty view is appended.
	 */
	public gsGenericDataView GetDataViewFindById(String id) {
		gsGenericDataView gdv = null;
		
		for (gsGenericDataView DV : getDataViews())
		{
			if ( DV.getId() .equals(id)) gdv = DV; 
		}
		if ( gdv==null ) { 
			gdv = new gsGenericDataView(null);
			gdv.setId(id);
			getDataViews().add(gdv);
		}

		return gdv;
	}
	public gsGenericDataView GetDataViewFindByIdNoCreate(String id) {
		gsGenericDataView gdv = null;
		
		for (gsGenericDataView DV : getDataViews())
		{
			if ( DV.getId() .equals(id)) gdv = DV; 
		}
		return gdv;
	}
	/**
	 * Same find-or-create rule over the footer list. Run relies on it to get a footer whose id
	 * matches the body view id.
	 */
	public gsGenericDataView GetDataFooterFindById(String id) {
		gsGenericDataView gdv = null;
		
		for (gsGenericDataView DV : getDataFooters())
		{
			if ( DV.getId() .equals(id)) gdv = DV; 
		}
		if ( gdv==null ) { 
			gdv = new gsGenericDataView(null);
			gdv.setId(id);
			getDataFooters().add(gdv);
		}

		return gdv;
	}
	
	public gsGenericDataView GetDataFooterFindByIdNoCreate(String id) {
		gsGenericDataView gdv = null;
		
		for (gsGenericDataView DV : getDataFooters())
		{
			if ( DV.getId() .equals(id)) gdv = DV; 
		}

		return gdv;
	}
	
	/**
	 * A newly created action set gets ODAEL as its execute listener. That is how standard toolbar
	 * actions reach their data source.
	 */
	public gsGenericDataAction GetDataActionFindById(String id) {
		gsGenericDataAction gda = null;

		for (gsGenericDataAction DA : getDataActions())
		{
			if ( DA.getId() .equals(id)) gda = DA; 
		}
		if ( gda==null ) { 
			gda = new gsGenericDataAction(null);
			gda.setId(id);
			gda.setOnDataActionExecuteListener(ODAEL);
			getDataActions().add(gda);
		}

		return gda;
	}
	public gsGenericDataAction GetDataActionFindByIdNoCreate(String id) {
		gsGenericDataAction gda = null;

		for (gsGenericDataAction DA : getDataActions())
		{
			if ( DA.getId() .equals(id)) gda = DA; 
		}

		return gda;
	}
	
	/**
	 * A new toolbar starts with a view id equal to its own id. The five-argument
	 * CreateDefaultToolBar can point it at another view.
	 */
	public gsGenericDataToolBar GetDataToolBarFindById(String id) {
		gsGenericDataToolBar gdtb = null;

		for (gsGenericDataToolBar TB : getDataToolBars())
		{
			if ( TB.getId() .equals(id)) gdtb = TB; 
		}
		if ( gdtb==null ) { 
			gdtb = new gsGenericDataToolBar(null);
			gdtb.setId(id);
			gdtb.setViewId(id);
			getDataToolBars().add(gdtb);
		}
		
		return gdtb;
	}
	public gsGenericDataToolBar GetDataToolBarFindByIdNoCreate(String id) {
		gsGenericDataToolBar gdtb = null;

		for (gsGenericDataToolBar TB : getDataToolBars())
		{
			if ( TB.getId() .equals(id)) gdtb = TB; 
		}
		
		return gdtb;
	}
	/**
	 * Optional handler that is tried before the built-in one. If it returns true, the default data
	 * source action is skipped.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_ALTERNATIVE = null;
	public void setOnDataActionAlternative(gsGenericDataAction.OnDataActionExecuteListener value) {
		ODAEL_ALTERNATIVE = value;
	}
	/**
	 * Dispatches a standard action to the data source named in the action, creating that source if
	 * it is missing. Delete passes Claves and the context with no after-delete callback.
	 * ChangeView reruns the screen, using the data source id as the view id. The handler reports
	 * the action as handled even for kinds it does not match.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL = new gsGenericDataAction.OnDataActionExecuteListener() {
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			Boolean EXECUTED = false;
			
			if ( ODAEL_ALTERNATIVE != null ) EXECUTED = ODAEL_ALTERNATIVE.OnDataActionExecute(action);
			if ( !EXECUTED )
			{
				switch (action.getAction()) {
				case First:
					GetDataSourceFindById(action.getDataSourceId()).Action_First();
					break;
				case Prior:
					GetDataSourceFindById(action.getDataSourceId()).Action_Prior();
					break;
				case Next:
					GetDataSourceFindById(action.getDataSourceId()).Action_Next();
					break;
				case Last:
					GetDataSourceFindById(action.getDataSourceId()).Action_Last();
					break;
				case Insert:
					GetDataSourceFindById(action.getDataSourceId()).Action_Insert();
					break;
				case Delete:
					// This path does not tear down any card; the footer BTDELETE path goes through
					// Method_Delete instead.
					GetDataSourceFindById(action.getDataSourceId()).Action_Delete(Claves,context,null);
					break;
				case Edit:
					GetDataSourceFindById(action.getDataSourceId()).Action_Edit();
					break;
				case Ok:
					
					for (gsGenericDataView gGDV : getDataViews())
					{
						for (gsEditor gE : gGDV.EditorCollection) {
							if (gE.getEditorKind()==pEnum.EditorKindEnum.Grid && GetDataSourceFindById(action.getDataSourceId())==gE.getDataSource()) {
							}
						}
					}
					GetDataSourceFindById(action.getDataSourceId()).Action_OK();
					break;
				case Cancel:
					GetDataSourceFindById(action.getDataSourceId()).Action_Cancel();
					break;
				case ChangeView:
					Run(action.getDataSourceId());
					break;
				default:
					break;
				}
				
			}
			return true;
		}
	};
	
	protected boolean DONOTRESIZE = false;
	
	/**
	 * Registers the nine standard navigation and editing actions, all with order 0.
	 * CreateDefaultToolBar and getEditDataAction later look up the codes Insert, Edit and Delete
	 * by name, so those codes must stay as written.
	 */
	public void CreateDefaultActions(String ActionsId, String DataSourcesId) {
		ActionAdd(ActionsId,0,"First","Primero",pEnum.ToolBarAction.First,DataSourcesId);
		ActionAdd(ActionsId,0,"Prior","Anterior",pEnum.ToolBarAction.Prior,DataSourcesId);
		ActionAdd(ActionsId,0,"Next","Siguiente",pEnum.ToolBarAction.Next,DataSourcesId);
		ActionAdd(ActionsId,0,"Last","Último",pEnum.ToolBarAction.Last,DataSourcesId);

		ActionAdd(ActionsId, 0, "Insert","Insertar",pEnum.ToolBarAction.Insert,DataSourcesId);
		ActionAdd(ActionsId, 0, "Delete", "Eliminar",pEnum.ToolBarAction.Delete,DataSourcesId);
		ActionAdd(ActionsId, 0, "Ok", "Aceptar",pEnum.ToolBarAction.Ok,DataSourcesId);
		ActionAdd(ActionsId, 0, "Cancel", "Cancelar",pEnum.ToolBarAction.Cancel,DataSourcesId);
		ActionAdd(ActionsId, 0, "Edit", "Modificar",pEnum.ToolBarAction.Edit,DataSourcesId);
	}
	
	/**
	 * Uses fixed geometry: 80 wide and 300 high at top 100 and left 900, with three rows and one
	 * column. Only Insert, Edit and Delete are placed, each only if the action set has it.
	 * GetDataActionFindById creates sets on demand, so an unknown ActionsId gives an empty set and
	 * an empty toolbar.
	 */
	public void CreateDefaultToolBar(String ToolBarId, String DataSourcesId, String ActionsId) {
		
		GetDataToolBarFindById(ToolBarId).setTop(100);
		GetDataToolBarFindById(ToolBarId).setLeft(900);
		GetDataToolBarFindById(ToolBarId).setWidth(80);
		GetDataToolBarFindById(ToolBarId).setHeight(300);
		GetDataToolBarFindById(ToolBarId).setRows(3);
		
		GetDataToolBarFindById(ToolBarId).setCols(1);
		GetDataToolBarFindById(ToolBarId).setViewId(ToolBarId);
		GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourcesId));
		
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete"));
	}
	/**
	 * This form skips top and left and places the toolbar on the given layer instead. The grid
	 * auto-edit hook later matches toolbars by this layer.
	 */
	public void CreateDefaultToolBar(String ToolBarId, String DataSourcesId, String ActionsId, int Layer) {
		
		GetDataToolBarFindById(ToolBarId).setLayer(Layer);
		GetDataToolBarFindById(ToolBarId).setWidth(80);
		GetDataToolBarFindById(ToolBarId).setHeight(300);
		GetDataToolBarFindById(ToolBarId).setRows(3);
		
		GetDataToolBarFindById(ToolBarId).setCols(1);
		GetDataToolBarFindById(ToolBarId).setViewId(ToolBarId);
		GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourcesId));
		
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete"));
	}
	
	/**
	 * Binds the toolbar to ViewId, so it is shown with that view rather than with a view matching
	 * its own id.
	 */
	public void CreateDefaultToolBar(String ToolBarId, String DataSourcesId, String ActionsId, int Layer, String ViewId) {
		
		GetDataToolBarFindById(ToolBarId).setLayer(Layer);
		GetDataToolBarFindById(ToolBarId).setWidth(80);
		GetDataToolBarFindById(ToolBarId).setHeight(300);
		GetDataToolBarFindById(ToolBarId).setRows(3);
		
		GetDataToolBarFindById(ToolBarId).setCols(1);
		GetDataToolBarFindById(ToolBarId).setViewId(ViewId);
		GetDataToolBarFindById(ToolBarId).setDataSource(GetDataSourceFindById(DataSourcesId));
		
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Insert"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Edit"));
		if ( GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete") != null ) ToolBarActionAdd(ToolBarId, GetDataActionFindById(ActionsId).ActionCollectionFindByName("Delete"));
	}

	/**
	 * Hooks that CreateLayout calls before Run; each subclass declares its part of the screen in
	 * them.
	 */
	public abstract void CreateDataConnection();
	public abstract void CreateFilterBar();
	public abstract void CreateFields();
	public abstract void CreateActions();
	public abstract void CreateToolBar();
	public abstract void CreateFooterBar();

	/**
	 * Calls the hooks in this order: connection, actions, filter bar, fields, toolbar, footer bar.
	 * Then it runs the view with the given id. Toolbars are created after actions, so
	 * CreateDefaultToolBar can find the actions by name.
	 */
	public Boolean CreateLayout(String id) {
		CreateDataConnection();
		CreateActions();
		CreateFilterBar();
		CreateFields();
		CreateToolBar();
		CreateFooterBar();
		Boolean AA = Run(id);
		return AA;
	}
	
	public Boolean RunWindow(String id) {
		return true;
	}
	
	
	/**
	 * Builds and shows the screen for the given view id. The dialog kind is checked first, and
	 * only None goes on to the card kind. Each while(true) block ends in break or return, so it
	 * runs once and only scopes its locals. Every branch returns true.
	 */
	public Boolean Run(String id) {
		switch (getDialogKind()) {
		case WhatsNew:
			RunDialogWhatsNew(id);
			ViewInitialized();
			InternalViewInvalidate();
			break;
		case Help:
			RunDialog(id);
			ViewInitialized();
			InternalViewInvalidate();
			break;
		case Question:
			RunQuestion(id);
			ViewInitialized();
			InternalViewInvalidate();
			break;
		case None:
			switch (getCardKind()) {
			case None:
				while(true){
					// On a rerun with a view already shown, the old page's index is kept before
					// the teardown. Example: if the user was on page 2, APAGE becomes 2 and the
					// rebuilt page is set back to 2; on the first run it stays 0.
					int APAGE = 0;
					if ( ActualView != null ) {
						if ( ThePage != null ) APAGE = ThePage.getCurrentPage();
						CleanUpResources();
					}
					// The page is rebuilt on each run. The order CreateComponent, AddLayer for
					// each queued layer, SetMode, CreateView is kept, so the layers exist before
					// the view is created.
					ThePage = new gsAbstractPage(viewRoot,getContext());
					ThePage.layoutActionsPDA = layoutActionsPDA;
					ThePage.setCaption(getCardCaption());
					ThePage.setKind(pEnum.CardKind.None);
					ThePage.CreateComponent();
					
					for (gsGenericDataSource.MultiLayout ML : manualLayout) {
						ThePage.AddLayer(ML.hasToolbar, ML.layout_params, ML.isScrollable);
					}				
					ThePage.SetMode(PageLayout);
					ThePage.CreateView();
					
					// ActualView must be set before DisplayLayoutPage, because DisplayEditors
					// iterates its editors.
					ActualView = GetDataViewFindById(id);
					// Each registered source is activated, not only the one tied to this view.
					for (gsGenericDataSource gd : getDataSources()) {
						ActivateDataConnection(gd.getId());
					}
					// For OneRecord screens with a source named main, that source's cursor is
					// moved to its first row before DataInitialized and before the display.
					if ( gsGenericDataKind!=pEnum.gsGenericDataKindEnum.OneRecord || GetDataSourceFindByIdNoCreate("main") == null) {}
					else
					{
						GetDataSourceFindById("main").GetCursor().moveToFirst();
					}
					DataInitialized();
					
					// The layout is built first and the saved page index restored afterwards, then
					// the hooks run and the root is invalidated.
					DisplayLayoutPage(id,getContext(), ThePage);
					ThePage.setCurrentPage(APAGE);
					ViewInitialized();
					InternalViewInvalidate();
					viewRoot.invalidate();
					
					pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: "+ getCardCaption(), "");
					break;
				}
				
				return true;
			case Insert:
				while(true){
					// Each Insert run creates a new card at the configured size.
					TheCard = new gsAbstractCard(getContext(), getCardWidth(), getCardHeight(), pEnum.CardKind.Insert);
					TheCard.Scrolling = getCardScrolling();
					TheCard.setCaption(getCardCaption());
					TheCard.setKind(pEnum.CardKind.Insert);
					TheCard.CreateComponent();
					TheCard.CreateView();
					// The footer buttons are named BTOK and BTCANCEL and looked up again by those
					// names to attach click handlers, so the names in FooterAdd and in the lookups
					// must match.
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTOK", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setWebClass("INSERT");
					
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
					
					// Footer dimensions are the number of footer editors in one row, counted after
					// the buttons have been added.
					TheCard.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);
					
					// Run's id is captured, so the handler can find this footer's buttons to
					// dispose them on close.
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {	
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Insert_Ok(sender,editor,id);
						}
					});
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Insert_Cancel(sender,editor,id);
						}
					});
					
					ActualView = GetDataViewFindById(id);
					for (gsGenericDataSource gd : getDataSources()) {
						ActivateDataConnection(gd.getId());
					}
					DataInitialized();
					
					// The card is laid out first. Then Action_Insert puts the data source with the
					// same id as the view into insert mode, CreateInitialRegValues pushes
					// generated codes and defaults into the built editors, and focus moves to the
					// first non-key edit box.
					DisplayLayoutCard(id, TheCard.getDialogContext(), TheCard);
					GetDataSourceFindById(id).Action_Insert();
					
					CreateInitialRegValues(id);	
					SetInitialFocusedFieldForInserting();
					
					ViewInitialized();
					InternalViewInvalidate();
					
					pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open New: "+ getCardCaption(), "");
					TheCard.Show();
					break;
				}
				return true;

			case Edit:
				
				while (true) {
					// Edit follows the Insert path, but tags OK as MODIFY and adds BTDELETE when
					// candeleterecord is true. Its handlers are Method_Edit_Ok, Method_Edit_Cancel
					// and Method_Delete.
					TheCard = new gsAbstractCard(getContext(),getCardWidth(),getCardHeight(),pEnum.CardKind.Edit);
					TheCard.Scrolling = getCardScrolling();
					TheCard.setCaption(getCardCaption());
					TheCard.setKind(pEnum.CardKind.Edit);
					TheCard.CreateComponent();
					TheCard.CreateView();
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTOK", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setWebClass("MODIFY");
					
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
					
					if ( candeleterecord )
					{
						FooterAdd(id, pEnum.EditorKindEnum.Button, "BTDELETE", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Eliminar), null, null);
						GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTDELETE").setWebClass("SELECT");
					}
					
					TheCard.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);
					
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Edit_Ok(sender,editor,id);
						}
					});
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Edit_Cancel(sender,editor,id);
						}
					});
					
					if ( candeleterecord )
					{
						GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTDELETE").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
							@Override
							public void onClick(Object sender, gsEditor editor) {
								Method_Delete(sender,editor,id);
							}
						});
					}
					
					ActualView = GetDataViewFindById(id);
					for (gsGenericDataSource gd : getDataSources()) {
						ActivateDataConnection(gd.getId());
					}
					DataInitialized();

					DisplayLayoutCard(id, TheCard.getDialogContext(), TheCard);
					// Action_Edit is called after the layout, on the data source whose id equals
					// the view id. No initial values are generated for editing.
					GetDataSourceFindById(id).Action_Edit();

					ViewInitialized();
					InternalViewInvalidate();
					
					pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open Edit: "+ getCardCaption(), "");
					TheCard.Show();
					break;
				}
				
				return true;
			case Unbound:
				// The first Unbound run builds and shows the card. DONOTRESIZE is copied before
				// CreateComponent, and the layers are added before SetMode and CreateView, as on
				// the page path.
				if ( TheCardUnbound == null ) {
					TheCardUnbound = new gsAbstractCardUnbound(getContext(),getCardWidth(),getCardHeight(),pEnum.CardKind.Unbound);
					TheCardUnbound.DoNotResize=DONOTRESIZE;
					TheCardUnbound.setCaption(getCardCaption());
					TheCardUnbound.setKind(pEnum.CardKind.Unbound);
					TheCardUnbound.CreateComponent();
					
					for (gsGenericDataSource.MultiLayout ML : manualLayout) {
						TheCardUnbound.AddLayer(ML.hasToolbar, ML.layout_params, ML.isScrollable);
					}				
					TheCardUnbound.SetMode(PageLayout);
					
					if ( fullScreen ) TheCardUnbound.CreateView();
					else TheCardUnbound.CreateView(getCardWidth(), getCardHeight());
					
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTOK", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Aceptar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setWebClass("INSERT");
					
					FooterAdd(id, pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0,0, -2, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, gsGenericCommon.getLanguageString(R.string.Cancelar), null, null);
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");
					
					TheCardUnbound.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);
					
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {	
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Unbound_Ok(sender,editor);
						}
					});
					GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
						@Override
						public void onClick(Object sender, gsEditor editor) {
							Method_Unbound_Cancel(sender,editor);
						}
					});
					// Dismissing the card without the footer buttons is routed to the cancel
					// handler with the BTCANCEL editor, so onUnboundExitListener gets the same
					// editor as when that button is pressed.
					TheCardUnbound.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
						@Override
						public void onDismiss() {
							Method_Unbound_Cancel(null,GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTCANCEL"));
						}
					});
					
					ActualView = GetDataViewFindById(id);
					for (gsGenericDataSource gd : getDataSources()) {
						ActivateDataConnection(gd.getId());
					}
					DataInitialized();
					
					// Passing false makes DisplayLayoutCardUnbound build the footer buttons. The
					// rebuild path below passes true so that they are not added a second time.
					DisplayLayoutCardUnbound(id, TheCardUnbound.getDialogContext(), TheCardUnbound, false);
					
					ViewInitialized();
					InternalViewInvalidate();
					
					TheCardUnbound.Show();
					pLogger.AddSimpleEntry(pLogger.EntryKind.Dummy, "Open: "+ getCardCaption(), "");
					
					return true;
				}
				// Later runs reuse the card: the old editors are destroyed, the view is switched,
				// the keyboard is hidden, and only the body and toolbars are rebuilt. The card is
				// not shown again and the footer stays as it was.
				if ( ActualView != null ) CleanUpResources();
				ActualView = GetDataViewFindById(id);
				for (gsGenericDataSource gd : getDataSources()) {
					ActivateDataConnection(gd.getId());
				}
				
				pBasics.HideKeyboard(TheCardUnbound.getDialog());

				DataInitialized();
				DisplayLayoutCardUnbound(id, TheCardUnbound.getDialogContext(), TheCardUnbound, true);
				ViewInitialized();
				InternalViewInvalidate();
				return true;
			default:
				return true;			
			}
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Told true after a successful insert, edit or unbound OK. Told false after a cancel, a
	 * delete, or an unbound cancel or dismiss.
	 */
	public OnWindowCloseListener onWindowCloseListener;
	public void setOnWindowCloseListener(OnWindowCloseListener listener) {
		this.onWindowCloseListener = listener;	
	}
	public interface OnWindowCloseListener{
		public void Listener(boolean success);
	}
	/**
	 * First fills empty next-value fields, then takes a snapshot of the editors. If a required
	 * field is empty, an error is shown and the card stays open. On a successful insert, the
	 * footer buttons are disposed before the card is dismissed, the cursor is refreshed, the
	 * listener is told true and the card is destroyed. A failed insert leaves the card open
	 * without a message here.
	 */
	protected void Method_Insert_Ok(Object sender,gsEditor editor, String ID) {
		RepairInitialRegValues(ID);
		ContentValues newValues = GetValuesSnapshot(OperationID);
		if ( !areAllValuesFilled(ID,newValues) )
        {
            pMessage.ShowMessageModal(context, gsGenericCommon.getMasterLanguageString("Error guardando cambios."),gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"),pEnum.MensajeKind.Error);
        }
        else
        {
            // The row is written to DataTable through the OperationID source, which need not be
            // the source named by ID.
            if ( GetDataSourceFindById(OperationID).Insert(DataTable, newValues) )
            {
                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "New record: "+ getCardCaption(),pLogger.ConvertContentValues(newValues));
                
                BeforeClose();
                CleanUpResources();
                // The footer button components are disposed before Dismiss, while the card still
                // holds them.
                if ( TheCard != null ) {
                	for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
    					switch (ePie.getEditorKind()) {
    					case Button:
    						((gsAbstractEditButtonSimple)ePie.getComponentReference()).Dispose();
    						break;
    					default:
    						break;
    					}
    				}
                	TheCard.Dismiss();
                }
                // The cursor is refreshed after the dismiss and before the listener runs, so the
                // listener sees a cursor that includes the new row.
                GetDataSourceFindById(OperationID).RefreshCursor();
                
                if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(true);
                
                if ( TheCard != null ) {
                	TheCard.Destroy();
                	TheCard = null;
                 }
                
            }
        }
	}
	/**
	 * Same teardown as a successful insert, but with no write and no refresh, and the listener is
	 * told false.
	 */
	protected void Method_Insert_Cancel(Object sender,gsEditor editor, String ID) {
		BeforeClose();
		CleanUpResources(); 
		if ( TheCard != null ) {
        	for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
				switch (ePie.getEditorKind()) {
				case Button:
					((gsAbstractEditButtonSimple)ePie.getComponentReference()).Dispose();
					break;
				default:
					break;
				}
			}
			TheCard.Dismiss();
        }
		if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(false);
		if ( TheCard != null ) {
        	TheCard.Destroy();
        	TheCard = null;
         }
	}
	/**
	 * Deletion goes through Action_Delete with Claves and the context. The whole teardown runs
	 * inside the after-delete callback, so the card stays open until that callback fires. The
	 * listener is told false even after a delete.
	 */
	protected void Method_Delete(Object sender,gsEditor editor, String ID) {
		GetDataSourceFindById(OperationID).Action_Delete(Claves,context,new gsGenericDataSource.OnAfterDeleteAction() {		
			@Override
			public void onAfterDeleteAction(pCursor sender, ContentValues values) {
				BeforeClose();
				CleanUpResources();
				if (TheCard != null) {
					for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
						switch (ePie.getEditorKind()) {
						case Button:
							((gsAbstractEditButtonSimple) ePie.getComponentReference()).Dispose();
							break;
						default:
							break;
						}
					}
					TheCard.Dismiss();
				}
				if (onWindowCloseListener != null)
					onWindowCloseListener.Listener(false);
				if (TheCard != null) {
					TheCard.Destroy();
					TheCard = null;
				}
				
			}
		});
	}
	/**
	 * Builds a parameterised where clause from Claves, with values read from the current row of
	 * the OperationID cursor. Example: Claves [A, B] gives "A=? and B=?" with that row's A and B
	 * values as arguments. If a key column cannot be read, an error is shown and nothing is
	 * written. An empty Claves gives an empty clause and no arguments.
	 */
	protected void Method_Edit_Ok(Object sender, gsEditor editor, String ID) {
		
		ContentValues newValues = GetValuesSnapshot(OperationID);
		
		if (!areAllValuesFilled(ID, newValues)) {
			
			pMessage.ShowMessageModal(context,
					gsGenericCommon.getMasterLanguageString("Error guardando cambios."),
					gsGenericCommon.getMasterLanguageString("Debe_rellenar_todos_los_campos_antes_de_poder_continuar_"));
		} else {
			int i = 0;
			String[] AL = new String[Claves.size()];
			String CL = "";
			for (String ST : Claves) {
				if ("".equals(CL))
					CL += ST + "=?";
				else
					CL += " and " + ST + "=?";
				// getColumnIndex returns -1 for a missing column, and getString then throws, which
				// leads to this catch and the early return.
				try {
					AL[i] = GetDataSourceFindById(OperationID).GetCursor().getCursor()
							.getString(GetDataSourceFindById(OperationID).GetCursor().getCursor().getColumnIndex(ST));
				} catch (Exception ex) {
					
					pMessage.ShowMessageModal(context,
							gsGenericCommon.getMasterLanguageString("Error guardando cambios."),
							gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
					return;
				}
				i++;
			}
			
			// As with insert, a failed Modify leaves the card open with no message here. The log
			// records both the keys and the modified fields.
			if (GetDataSourceFindById(OperationID).Modify(DataTable, newValues, CL, AL)) {
				
				pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,
						
						"Edit record: " + getCardCaption(),
						
						pLogger.ConvertKeys(CL, AL) + " Modified fields:" + pLogger.ConvertContentValues(newValues));
				BeforeClose();
				CleanUpResources();
				if (TheCard != null) {
					for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
						switch (ePie.getEditorKind()) {
						case Button:
							((gsAbstractEditButtonSimple) ePie.getComponentReference()).Dispose();
							break;
						default:
							break;
						}
					}
					TheCard.Dismiss();
				}
				GetDataSourceFindById(OperationID).RefreshCursor();
				
				if (onWindowCloseListener != null)
					onWindowCloseListener.Listener(true);
				
				if (TheCard != null) {
					TheCard.Destroy();
					TheCard = null;
				}
				
			}
		}
	}
	
	/**
	 * Same teardown as Method_Insert_Cancel.
	 */
	protected void Method_Edit_Cancel(Object sender, gsEditor editor, String ID) {
		BeforeClose();
		CleanUpResources();
		if (TheCard != null) {
			for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
				switch (ePie.getEditorKind()) {
				case Button:
					((gsAbstractEditButtonSimple) ePie.getComponentReference()).Dispose();
					break;
				default:
					break;
				}
			}
			TheCard.Dismiss();
		}
		if (onWindowCloseListener != null)
			onWindowCloseListener.Listener(false);
		
		if (TheCard != null) {
			TheCard.Destroy();
			TheCard = null;
		} 
	}
	
	
	/**
	 * Gate for leaving an unbound card. When set, it receives the pressed footer editor, and the
	 * card closes only if it returns true.
	 */
	public OnUnboundExitListener onUnboundExitListener;
	public void setOnUnboundExitListener(OnUnboundExitListener listener) {
		this.onUnboundExitListener = listener;	
	}
	
	public interface OnUnboundExitListener{
		public Boolean Listener(gsEditor editor);
	}
	
	/**
	 * Runs the OK path as if BTOK had been pressed, with a null sender. The footer for id must
	 * exist, because the no-create lookup returns null otherwise.
	 */
	public void Force_Method_Unbound_Ok(String id) {
		Method_Unbound_Ok(null,GetDataFooterFindByIdNoCreate(id).EditorCollectionFindByName("BTOK"));
	}
	/**
	 * Close runs before Dismiss. It tears down the view and, unless the sources were passed in,
	 * closes and destroys them. After that the listener is told true.
	 */
	protected void Method_Unbound_Ok(Object sender,gsEditor editor) {
		if (onUnboundExitListener != null)
		{
			if ( onUnboundExitListener.Listener(editor) ) {
				BeforeClose();
				Close();
				TheCardUnbound.Dismiss();
				if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(true);
			}
		}
		else
		{
			BeforeClose();
			Close();
			TheCardUnbound.Dismiss();
			if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(true);		
		}
	}
	/**
	 * Mirrors the OK path but tells the listener false. It also runs from the dismiss callback
	 * that Run sets.
	 */
	protected void Method_Unbound_Cancel(Object sender,gsEditor editor) {
		if (onUnboundExitListener != null)
		{
			if ( onUnboundExitListener.Listener(editor) ) {
				BeforeClose();
				Close();
				TheCardUnbound.Dismiss();
				if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(false);
			}
		}
		else
		{
			BeforeClose();
			Close();
			TheCardUnbound.Dismiss();
			if ( onWindowCloseListener != null ) onWindowCloseListener.Listener(false);		
		}
	}
	
	/**
	 * For each field of the data source: a field with a next-value domain takes its external
	 * listener's value if that value is not null, and otherwise gets GetNextCode over the domain's
	 * values, formatted as a whole number. A field without such a domain takes its default value.
	 * The value is stored on the field and pushed to each editor bound to a field of the same
	 * name.
	 */
	protected void CreateInitialRegValues(String id) {
		Object o;
		for (gsField FF : GetDataSourceFindById(id).FieldCollection) {
			o=null;
			if ( pBasics.isNotNullAndEmpty(FF.getFieldDomainNext()) ) {
				
				if ( FF.isNextValueExternalListener() ) {
					o = FF.FielNextValueExternalLaunch();
				}
				if (o==null) {
					Object retorno;
					gsDataDomain GD = gsDataDomainWrapper.InstanciaDomain(FF.getFieldDomainNext());
					
					
					retorno = GD.GetAllValues();

					// With no domain cursor, or with an empty one, numbering starts at 1.
					if ( retorno == null ) { o="1";}
					else {
						pCursor PC = ((pCursor)retorno);
						PC.moveToFirst();
						if (PC.getCursor().getCount()>0) {
							o="1";
							// If GetNextCode or the formatting throws, o keeps "1".
							try {
								double resultado = GetNextCode(PC, GD.getDomain_Lookup().getLookupSourceDisplay());
								// The pattern "#" prints no decimals, so a code of 43.0 is stored
								// as "43".
								DecimalFormat UU = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
								o = UU.format(resultado);
							} catch (Exception ex) {
								
							}
							
						}
						else {
							o="1";
						}
						PC.Destroy();
					}
					if ( GD != null ) GD.Destroy();
				}
			}
			else {
				if (FF.getFieldDefaultValue()!=null) {
					o=FF.getFieldDefaultValue();
				}
			}
			// byte arrays are passed to the editor as they are, and other values as strings.
			// Example: an Integer default of 5 reaches the editor as "5".
			if (o!=null) {
				FF.setValue(o);
				for (gsEditor ED : ActualView.EditorCollection) {
					if ( ED.getEditorField() != null && pBasics.isEquals(FF.getFieldName(),  ED.getEditorField().getFieldName()) ) {
						if ( o instanceof byte [] ) ED.SetCurrentValue(o);
						else ED.SetCurrentValue(String.valueOf(o) );
					}
				}
			}
		}

		
		// The subscripted new-row values are applied after the generated ones, so they win for any
		// editor matched by both.
		ContentValues CV= GetDataSourceFindById(id).BindingSource_OnNewRowSubscriptedValues();
		
		for (Map.Entry<String, Object> TT : CV.valueSet()) {
			for (gsEditor ED : ActualView.EditorCollection) {
				if ( ED.getEditorField() != null && pBasics.isEquals(TT.getKey(),  ED.getEditorField().getFieldName()) ) {
					ED.SetCurrentValue(TT.getValue());
				}
			}
		}
	}
	/**
	 * Runs just before an insert. For each next-value field, the editors bound to it are checked,
	 * and a String value that pBasics.isNotNullAndEmptyTRIM rejects is replaced by a fresh code
	 * computed from the domain, as in CreateInitialRegValues. Non-String editor values are left
	 * alone, and the external next-value listener is not consulted here.
	 */
	protected void RepairInitialRegValues(String id) {
		Object o;
		for (gsField FF : GetDataSourceFindById(id).FieldCollection) {
			if ( pBasics.isNotNullAndEmpty(FF.getFieldDomainNext()) ) {
				for (gsEditor ED : ActualView.EditorCollection) {
					if ( ED.getEditorField() != null && pBasics.isEquals(FF.getFieldName(),  ED.getEditorField().getFieldName()) ) {
						if ( ED.GetCurrentValue() instanceof String ) {
							String ST = (String)ED.GetCurrentValue();
							if  ( !pBasics.isNotNullAndEmptyTRIM(ST) ) {
								o=null;
								Object retorno;
								gsDataDomain GD = gsDataDomainWrapper.InstanciaDomain(FF.getFieldDomainNext());
								retorno = GD.GetAllValues();
								if ( retorno == null ) { o="1";}
								else {
									pCursor PC = (pCursor)retorno;
									PC.moveToFirst();
									if (PC.getCursor().getCount()>0) {
										// This call has no try block around it, so an exception
										// from GetNextCode reaches Method_Insert_Ok.
										o = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols).format(GetNextCode(PC, GD.getDomain_Lookup().getLookupSourceDisplay()));
									}
									else {
										o="1";
									}
									PC.Destroy();
								}
								if ( GD != null ) GD.Destroy();
								if (o!=null) {
									FF.setValue(o);
									if ( o instanceof byte [] ) ED.SetCurrentValue(o);
									else ED.SetCurrentValue(String.valueOf(o) );
								}
							}
						}
						
					}
				}
			}
		}
	}
	
	
	// Highest numeric part found in the column plus one; 1 when there is no cursor.
	public static double GetNextCode(pCursor cursor, String fieldName) {
        // Starts at 0, so a cursor with rows but no digits in the column still returns 1.
        double maximo = 0;
        if ( cursor != null ) {
                String temporal;
                double value;
                String cadena;
                
                // The cursor is rewound no matter where the caller left it, and is left after the
                // last row on return.
                cursor.getCursor().moveToFirst();
                while (!cursor.getCursor().isAfterLast())
                {
                        cadena = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName));
                        
                        if ( pBasics.isNotNullAndEmpty(cadena) ) { 
                			// All non-digits are stripped, and the remaining digits are read as
                			// one number. "A-12b3" gives 123, not 12, and "1.5" gives 15. A value
                			// with no digits is skipped.
                			temporal = cadena.replaceAll("\\D+","");
                		
                            if (pBasics.isNotNullAndEmpty(temporal)) {
                                value = Double.valueOf(temporal);
                                if (value > maximo) {
                                        maximo = value;
                                }
                            }
                        }
                        cursor.getCursor().moveToNext();
                }

                // Example: the values "C7", "C12" and "X" give a maximum of 12, so 13 is returned.
                maximo++;
        }
        else {
            maximo=1;
        }  
        return maximo;
}
	
	
	/**
	 * Only the what's-new dialog forwards its dismiss event here.
	 */
	public OnDialogDismissListener onDialogDismissListener = null;
	
	/**
	 * Help dialog. The body comes from the view with this id and the footer from the footer with
	 * the same id, which is created empty if it is missing. The footer dimensions are set from the
	 * footer count before DisplayLayoutDialog adds the components.
	 */
	public Boolean RunDialog(String id) {
		theDialog = new gsAbstractDialog(getContext());
		theDialog.setDialogKind(pEnum.sioDialogKind.Help);
		
		theDialog.setCaption(getCaption());

		theDialog.CreateComponent();

		theDialog.CreateView();

		theDialog.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);

		DisplayLayoutDialog(id, theDialog.getDialogContext(), theDialog.getWebView());

		theDialog.Show();
		return true;
		
	}
	
	/**
	 * Same build as RunDialog with the WhatsNew kind. In addition, it forwards the dialog's
	 * dismiss to onDialogDismissListener when one is set.
	 */
	public Boolean RunDialogWhatsNew(String id) {
		theDialog = new gsAbstractDialog(getContext());
		theDialog.setDialogKind(pEnum.sioDialogKind.WhatsNew);

		theDialog.setCaption(getCaption());
		
		theDialog.CreateComponent();

		theDialog.CreateView();
		
		theDialog.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);

		DisplayLayoutDialog(id, theDialog.getDialogContext(), theDialog.getWebView());
		
		// The listener field is read when the dismiss happens, not when the dialog is shown, so it
		// can be set after Run.
		theDialog.setOnDialogDismissListener(new gsAbstractDialog.OnDialogDismissListener() {
			
			@Override
			public void DialogDismiss(DialogInterface dialog) {
				if ( onDialogDismissListener != null ) onDialogDismissListener.DialogDismiss(dialog);				
			}
		});
		theDialog.Show(); 
		return true;
	}
	
	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		this.onDialogDismissListener = listener;	
	}
	public interface OnDialogDismissListener{
		public void DialogDismiss(DialogInterface dialog);
	}
	
	/**
	 * Same build as RunDialog with the Question kind. No dismiss forwarding is set.
	 */
	public Boolean RunQuestion(String id) {
		theDialog = new gsAbstractDialog(getContext());

		theDialog.setDialogKind(pEnum.sioDialogKind.Question);
		theDialog.setCaption(getCaption());

		theDialog.CreateComponent();
		
		theDialog.CreateView();

		theDialog.SetFooterDimensions(GetDataFooterFindById(id).EditorCollection.size(), 1);
		
		DisplayLayoutDialog(id, theDialog.getDialogContext(), theDialog.getWebView());
		

		theDialog.Show(); 
		return true;
		
	}
	/**
	 * Resets the id counters, builds the editor tree from the top level, adds the toolbars, then
	 * adds the footer buttons with hidden captions. Only Button footers are shown, and other kinds
	 * are skipped. EndFooter closes the footer after the loop even when no buttons were added.
	 */
	public void DisplayLayoutPage(String ID, Context contexto, gsAbstractPage page) {
		ResetEditors();
		DisplayEditors(null,contexto,page, page);
		DisplayToolBars(ID,contexto,page);
		for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
			switch (ePie.getEditorKind()) {
			case Button:
				Construct_Button_Simple(ePie,contexto,1,true);
				page.AddFooterComponent((View)((gsAbstractEditButtonSimple)ePie.getComponentReference()).getComponent());
				break;
			default:
				break;
			}
		}
		page.EndFooter();
	}
	
	public void RefreshView() {
	}


	/**
	 * Like DisplayLayoutPage, but DisplayToolBars is not called, so toolbars set up for a view are
	 * not shown on Insert and Edit cards.
	 */
	public void DisplayLayoutCard(String ID, Context contexto, gsAbstractCard card) {
		ResetEditors();
		DisplayEditors(null,contexto,card, card);
		
		for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
			switch (ePie.getEditorKind()) {
			case Button:
				Construct_Button_Simple(ePie,contexto,1,true);
				card.AddFooterComponent((View)((gsAbstractEditButtonSimple)ePie.getComponentReference()).getComponent());
				break;
			default:
				break;
			}
		}
		card.EndFooter();
	}
	
	/**
	 * Focuses the first Edit-kind editor, in collection order, that is not bound to a key column
	 * and already has a built component. If none qualifies, nothing is focused.
	 */
	public void SetInitialFocusedFieldForInserting() {
		if ( ActualView == null ) return;
		
		for (gsEditor gsE : ActualView.EditorCollection) {
			if ( gsE.getEditorKind() == pEnum.EditorKindEnum.Edit && !isKeyField(gsE) ) {
				if ( gsE.getComponentReference() != null && ((gsAbstractEditText)gsE.getComponentReference()).getComponent()!=null ) {
					
					((View)((gsAbstractEditText)gsE.getComponentReference()).getComponent()).requestFocus();
					
					return;
				}
			}
		}
		
	}
	
	/**
	 * True when the editor's field name equals any entry of Claves. Editors without a field are
	 * never key fields.
	 */
	private boolean isKeyField(gsEditor gsE) {
		boolean rpta = false;

		for (String CLA : Claves) {
			if (gsE.getEditorField() != null && pBasics.isEquals(CLA, gsE.getEditorField().getFieldName())) {
				rpta = true;
				break;
			}
		}

		return rpta;
		
	}
	/**
	 * already is true when the card is being rebuilt, so the footer buttons from the first build
	 * stay in place. The body and toolbars are rebuilt either way.
	 */
	public void DisplayLayoutCardUnbound(String ID, Context contexto, gsAbstractCardUnbound card, boolean already) {
		ResetEditors();
		DisplayEditors(null,contexto,card, card);
		DisplayToolBars(ID,contexto,card);
		
		if ( !already ) {
			for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
				switch (ePie.getEditorKind()) {
					case Button:
						Construct_Button_Simple(ePie,contexto,1,true);
						card.AddFooterComponent((View)((gsAbstractEditButtonSimple)ePie.getComponentReference()).getComponent());
						
						break;
					default:
						break;
				}
			}
			card.EndFooter();
		}
	}
	

	
	/**
	 * Body views support only Button and Web editors. Other kinds are skipped but still advance
	 * TT. TT numbers the body components and then the footer components from 1, and it is used as
	 * the id for body buttons and web editors.
	 */
	public void DisplayLayoutDialog(String ID, Context contexto, WebView webview) {
		int TT =1;
		
		for (gsEditor eView : GetDataViewFindById(ID).EditorCollection) {
			switch (eView.getEditorKind()) {
			case Button:
				Construct_Button(eView, contexto, TT);
				theDialog.AddBodyComponent((View)((gsAbstractEditButton)eView.getComponentReference()).getComponent());
				break;
			case Web:
				Construct_Web(eView, contexto,  webview, TT);
				// A Web editor uses the dialog's own WebView when there is one, and only otherwise
				// adds its own component to the body.
				if (webview != null ) {
					webview.setVisibility(View.VISIBLE);
				}
				else 
					theDialog.AddBodyComponent((View)((gsAbstractEditWeb)eView.getComponentReference()).getComponent());
				break;
			default:
				break;
			}
			TT++;
		}

		for (gsEditor ePie : GetDataFooterFindById(ID).EditorCollection) {
			switch (ePie.getEditorKind()) {
			case Button:
				Construct_Button_Simple(ePie,contexto,TT,true);
				theDialog.AddFooterComponent((View)((gsAbstractEditButtonSimple)ePie.getComponentReference()).getComponent());
				break;
			default:
				break;
			}
			TT++;
		}
		theDialog.EndFooter();
		
	}
	
	/**
	 * Builds one toolbar component for each toolbar whose view id equals Id, all sharing one
	 * aggregator. Each is added to the container by type: the body of a plain card, or the toolbar
	 * layer of an unbound card or a page. EndToolbarCreation is called afterwards even when no
	 * toolbar matched.
	 */
	private void DisplayToolBars(String Id, Context contexto, Object card) {
		gsAbstractToolBarAgregator ATBA = new gsAbstractToolBarAgregator(contexto);
		
		for (gsGenericDataToolBar gdTB : getDataToolBars()) {
			if ( gdTB.getViewId().equals(Id)) {
		
				gsAbstractToolBar gsAT = new gsAbstractToolBar();
				if ( card instanceof gsAbstractCardUnbound) gsAT.IsCardUnbound = true;
				gsAT.ActivityMenu = ActivityMenu;
				gsAT.ActivityForm = ActivityForm;
				
				gsAT.ToolBarAgregator = (gsToolBarAgregator) ATBA.getComponent();
				gsAT.setTop(gdTB.getTop());
				gsAT.setLeft(gdTB.getLeft());
				gsAT.setWidth(gdTB.getWidth());
				gsAT.setHeight(gdTB.getHeight());
				gsAT.setContext(contexto);
				gsAT.setDataSource(gdTB.getDataSource());
				if ( gdTB.getDataSource() != null ) {
					gsAT.setDataCursor(gdTB.getDataSource().GetCursor());
					// For a subscripted source, the toolbar also gets the cursor of the first
					// subscriptor source's origin when that origin is a gsGenericDataSource. Each
					// step in the chain is null-checked.
					if ( gdTB.getDataSource().getIsSubscripted() && gdTB.getDataSource().Subscriptor != null ){
						if ( gdTB.getDataSource().Subscriptor.getSourceCollection() != null ) {
							if ( gdTB.getDataSource().Subscriptor.getSourceCollection().get(0) != null ) {
								if ( gdTB.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin() != null ) {
									if ( gdTB.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin() instanceof gsGenericDataSource ) {
										gsAT.setDataCursorSubscriptor(((gsGenericDataSource)gdTB.getDataSource().Subscriptor.getSourceCollection().get(0).getSubscriptorOrigin()).GetCursor());
									}
								}
							}
						}
					}
				} 
				gsAT.setOnToolBarActionListener(TBL);
				
				gsAT.CreateVisualComponent();
				
				// Standard and Custom actions are added through different calls, in the order of
				// the toolbar's action collection.
				for (gsAction gsA : gdTB.ActionCollection) {
					if ( gsA.getAction() != pEnum.ToolBarAction.Custom ) gsAT.AddStandardAction(gsA);
					else gsAT.AddCustomAction(gsA);
				}
				
				gdTB.setComponent(gsAT);
				
				if ( card instanceof gsAbstractCard) {
				}
				if ( card instanceof gsAbstractCardUnbound) {
				}
				if ( card instanceof gsAbstractPage) {
					gsAT.setMAIN_LAYOUT(viewRoot);
				}
				
				
				// Pages show the toolbar only when pBasics.isPlus40 is false. Cards and unbound
				// cards always show it.
				if ( !(card instanceof gsAbstractPage)) 
					gsAT.Show();
				else if ( !pBasics.isPlus40() )
					gsAT.Show();
				
				// The container type decides where the toolbar goes, and a page also gets viewRoot
				// as its main layout just above.
				if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)gsAT.getComponent());
				if ( card instanceof gsAbstractCardUnbound)((gsAbstractCardUnbound)card).AddToolbarComponent(gsAT.getComponent(), gdTB.getLayer());
				if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddToolbarComponent(gsAT.getComponent(), gdTB.getLayer());
			}
		}
		
		if ( card instanceof gsAbstractCard) {
			((gsAbstractCard)card).EndToolbarCreation();
		}
		if ( card instanceof gsAbstractCardUnbound) {
			((gsAbstractCardUnbound)card).EndToolbarCreation();
		}
		if ( card instanceof gsAbstractPage) {
			((gsAbstractPage)card).EndToolbarCreation();
		}
		
	}
	

	/**
	 * Returns the current row as ContentValues. It returns null when the cursor is before the
	 * first row, or when anything throws, including for an unknown id.
	 */
	public ContentValues GetCurrentRecordContentValues(String dsId) {
		ContentValues values = null;
		
		try {
			if ( GetDataSourceFindByIdNoCreate(dsId).GetCursor().getCursor().getPosition() >= 0 ) values=pBasics.getRecord(GetDataSourceFindByIdNoCreate(dsId).GetCursor().getCursor());
		}
		catch (Exception e) {
			
		}
		return values;
	}
	
	/**
	 * Column names that identify a record. They build the edit where clause, are passed to
	 * Action_Delete, and decide which edit boxes are skipped for initial focus.
	 */
	protected ArrayList<String> Claves = new ArrayList<String>();
	
	
	/**
	 * Receives toolbar button clicks from every toolbar that DisplayToolBars builds.
	 */
	gsAbstractToolBar.OnToolBarActionListener TBL = new gsAbstractToolBar.OnToolBarActionListener() {
		@Override
		public void onDoButtonClick(Object sender, String itemcodigo) {
		}
	
	};
	
	private Boolean disposed = false;
	/**
	 * Layout state for DisplayEditors. idLastLine is the component id of the first editor in the
	 * current row, and idLastRow is that row's YPos, -1 before any editor.
	 */
	protected int 				idLastLine = -1;
	protected int 				idLastRow = -1;
	/**
	 * ResetEditors puts this back to 59999. DisplayEditors increments it before each editor, so
	 * the first editor gets id 60000.
	 */
	protected int				idActual = 59999;
	
	/**
	 * View being displayed. Run sets it before display, and DisplayEditors, GetValuesSnapshot and
	 * the initial-value code iterate it, so none of them can run while it is null.
	 * CleanUpResources leaves it set.
	 */
	protected gsGenericDataView	ActualView = null;
	private Boolean ModificationsPending = false;
	
	/**
	 * True when both are null, or when source.equals(destination). A null source with a non-null
	 * destination is false.
	 */
	protected boolean Match(gsField source, gsField destination) {
		Boolean x=true;
		if ( source==null && destination==null ) {}
		else
		if ( source==null && destination!=null ) x=false;
		else
			if (!source.equals(destination)) { x=false; }
		return x;
	}
	/**
	 * Same rule for editors. DisplayEditors uses it to pick the children of a container, with null
	 * meaning the top level.
	 */
	protected boolean Match(gsEditor source, gsEditor destination) {
		Boolean x=true;
		if ( source==null && destination==null ) {}
		else
		if ( source==null && destination!=null ) x=false;
		else
			if (!source.equals(destination)) { x=false; }
		return x;
	}
	
	
	/**
	 * Must run before a top-level DisplayEditors, so that ids start again at 60000 and row
	 * tracking starts empty.
	 */
	protected void ResetEditors() {
		idLastLine = -1;
		idLastRow = -1;
		idActual = 59999;
	}
	/**
	 * Recursively builds each editor of ActualView whose parent is gsEContainer, adding its
	 * component to card, which is the container's component in nested calls. Children of a grid
	 * become columns. idActual keeps rising across all levels, so ids stay unique. The row state
	 * is saved on entry and restored on exit, so a nested container does not disturb its parent's
	 * rows. Each call scans the whole collection.
	 */
	protected void DisplayEditors(gsEditor gsEContainer, Context context, Object card, Object rootcard) {
		gsEditor LASTEDITOR=null;
		int idPrevious = -1;
		int savedLastLine = idLastLine;
		int savedLastRow = idLastRow;
		idLastLine = -1;
		idLastRow = -1;
		for (gsEditor gsE : ActualView.EditorCollection) {
			if ( Match(gsE.getEditorParent(),gsEContainer) ) { 
				idActual++;
				Boolean IsGridColumn = false;
				if ( gsEContainer != null ) { 
					if ( gsEContainer.getEditorKind() == pEnum.EditorKindEnum.Grid ) IsGridColumn = true; 
				}
				if ( !IsGridColumn ) { 
					// Each change of row after the first editor at this level first adds a
					// gsAbstractEditDummy component to the container, on the editor's layer where
					// the container has layers.
					if ( gsE.getEditorYPos() != idLastRow && idLastRow != -1) {
						
						gsAbstractEditDummy eDD = new gsAbstractEditDummy();
						eDD.setContext(context);
						eDD.CreateVisualComponent();
						

						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)eDD.getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)eDD.getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)eDD.getComponent(),((gsAbstractEditTabPage)card).codigo);

					}
					
					// Each case builds the component with the current id, then adds it through the
					// call that fits the container type. Panels and tab pages take any component
					// through gsAbstractEditBaseControl.
					switch (gsE.getEditorKind()) {
					case Button:
						Construct_Button(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditButton)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditButton)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditButton)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						break;
					// A tab page has no view of its own. It wraps the parent tab component, and
					// its children are later added to that component under the page's name. The
					// page is registered only when the container is a tab component and the page
					// is visible.
					case TabPage:
						
						Construct_TabComponentPage(gsE,gsEContainer,idActual);
						if ( card instanceof gsAbstractEditTabComponent && gsE.getTabVisible()) {
							if ( gsE.getTabPageIsScrollable()) ((gsAbstractEditTabComponent)card).AddNewPage(gsE.getEditorName(), gsE.getEditorLabel(), true);
							else ((gsAbstractEditTabComponent)card).AddNewPage(gsE.getEditorName(), gsE.getEditorLabel(), true, false);
						}
						
						break;
					case TabComponent:
						
						Construct_TabComponent(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditTabComponent)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditTabComponent)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditTabComponent)gsE.getComponentReference()).getComponent(),gsE.getLayer());

						break;
					// Consecutive Edit editors at this level are chained: the previous one gets
					// this editor's id and editor as its next. Other kinds in between do not break
					// the chain, but nested containers start a chain of their own.
					case Edit:
						Construct_Edit(gsE,context,idActual);
						
						if ( LASTEDITOR!=null ) {
							((gsAbstractEditText)LASTEDITOR.getComponentReference()).SetNextEditor(idActual);
							LASTEDITOR.setNextEditor(gsE);
						}
						LASTEDITOR=gsE;
			
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditText)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditText)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditText)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case Chart:
						Construct_Chart(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditChart)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditChart)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditChart)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case Switch:
						Construct_Switch(gsE,context,idActual);
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditSwitch)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditSwitch)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditSwitch)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case Grid:
						Construct_Grid(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditGrid)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditGrid)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditGrid)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case ButtonsGrid:
						Construct_ButtonsGrid(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditGridView)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditGridView)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditGridView)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case Memo:
						Construct_Memo(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditMemo)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditMemo)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditMemo)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case Label:
						Construct_Label(gsE,context,idActual);
						
						
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditLabel)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditLabel)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditLabel)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						
						break;
					case Lookup:
						Construct_Lookup(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case ComboBox:
						Construct_ComboBox(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditComboBox)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);

						
						break;
					case ComboDate:
						Construct_ComboDate(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditDay)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditDay)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditDay)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						break;
					case Image:
						Construct_Image(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						// Images register for the context menu on the outermost container, even
						// when nested in a panel. On a page this needs ActivityForm.
						if ( rootcard instanceof gsAbstractCard) ((gsAbstractCard)rootcard).RegisterForContextMenu((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent());
						if ( rootcard instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)rootcard).RegisterForContextMenu((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent());
						if ( rootcard instanceof gsAbstractPage) {
							if ( ActivityForm != null ) ActivityForm.registerForContextMenu((View)((gsAbstractEditImage)gsE.getComponentReference()).getComponent());
						}
						break;
					case Panel:
						Construct_Panel(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditPanel)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditPanel)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditPanel)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						break;
					case PanelLinear:
						Construct_PanelLinear(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditPanelLinear)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditPanelLinear)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditPanelLinear)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						break;
					case DateRange:
						Construct_DateRange(gsE,context,idActual);
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)((gsAbstractEditDateRange)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)((gsAbstractEditDateRange)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)((gsAbstractEditDateRange)gsE.getComponentReference()).getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)((gsAbstractEditBaseControl)gsE.getComponentReference()).getComponent(),((gsAbstractEditTabPage)card).codigo);
						
						break;
					// Built inline instead of through a Construct_ helper, with its id set like
					// the other kinds.
					case Posicionator:
						{
						gsAbstractEditPosicionator eDD = new gsAbstractEditPosicionator();
						eDD.setContext(context);
						eDD.setId(idActual);
						eDD.CreateVisualComponent();
						gsE.setComponentReference(eDD);
						
						
						if ( card instanceof gsAbstractCard) ((gsAbstractCard)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractCardUnbound) ((gsAbstractCardUnbound)card).AddBodyComponent((View)eDD.getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditPanel) ((gsAbstractEditPanel)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractEditPanelLinear) ((gsAbstractEditPanelLinear)card).AddBodyComponent((View)eDD.getComponent());
						if ( card instanceof gsAbstractPage) ((gsAbstractPage)card).AddBodyComponent((View)eDD.getComponent(),gsE.getLayer());
						if ( card instanceof gsAbstractEditTabPage) ((gsAbstractEditTabPage)card).tabComponent.AddBodyComponent((View)eDD.getComponent(),((gsAbstractEditTabPage)card).codigo);

						}
						break;
					default:
						break;
					}
					// Editors are laid out in collection order, and a change in EditorYPos starts
					// a new row. A new row goes below idLastLine, the first editor of the previous
					// row, and is left-aligned. An editor on the same row is aligned to the top of
					// the previous editor at this level and placed to its right.
					// Example: YPos 0, 0, 1 gives 60000 on the left, 60001 to the right of 60000,
					// and 60002 below 60000. Editors must therefore be listed row by row, because
					// a row value that comes back later starts another new row.
					if (gsE.getEditorYPos() != idLastRow) {
						if (idLastRow != -1) {
							((gsAbstractEditBaseControl)gsE.getComponentReference()).toBelowOf(idLastLine);
							idLastLine = idActual;
						} else {
							idLastLine = idActual;
						}
						idLastRow = gsE.getEditorYPos();
						idLastLine = idActual;
						((gsAbstractEditBaseControl)gsE.getComponentReference()).toLeftAlign();
					} else {
						((gsAbstractEditBaseControl)gsE.getComponentReference()).toTopOf(idPrevious);
						((gsAbstractEditBaseControl)gsE.getComponentReference()).toRightOf(idPrevious);
					}
					// idPrevious is local to this call, so an editor is never aligned to one
					// outside its own container.
					idPrevious = idActual;
				}
				else {
					// A grid column whose domain is found and is not AsIs gets a fresh domain
					// instance stored on the editor, which DestructEditor later destroys.
					gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(gsE.getEditorDomain());
					if (tDomain==null || tDomain.getDomain_Kind() == pEnum.DataDomainKind.AsIs) { }
					else {
						gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(gsE.getEditorDomain());
						gsE.setEditorDomainObject(ee);
					}
					
					((gsAbstractEditGrid)gsEContainer.getComponentReference()).AddColumn(gsE);	
				}
				
				// Recursing with this editor as the container builds its children. For kinds with
				// no children, the call adds nothing but still scans the collection.
				DisplayEditors(gsE,context,gsE.getComponentReference(),rootcard);
										
				
				
				if ( !IsGridColumn ) {
					// DoNow on a grid and Run on a tab component happen after the recursion, so
					// both see their columns or pages.
					if ( gsE.getEditorKind() == pEnum.EditorKindEnum.Grid && gsE.getComponentReference() != null ) ((gsAbstractEditGrid)gsE.getComponentReference()).DoNow();
				}
				if ( gsE.getEditorKind() == pEnum.EditorKindEnum.TabComponent ) ((gsAbstractEditTabComponent)gsE.getComponentReference()).Run();
			}
		}
		// Restores the caller's row state, so the caller's next editor continues the row it was
		// in.
		idLastLine = savedLastLine;
		idLastRow = savedLastRow;
		if (gsEContainer==null) ManuallyCreateComponents();

	}
	
	
	
	
	/**
	 * Destroys any domain instance held by the editor, then disposes the component by kind and
	 * clears the reference, so a second call finds null and skips. TabPage, Web and Posicionator
	 * components match no case and keep their references.
	 */
	private void DestructEditor(gsEditor gsE) {

		if (gsE.getEditorDomainObject() != null) {
			((gsDataDomain) gsE.getEditorDomainObject()).Destroy();
			gsE.setEditorDomainObject(null);
		}

		switch (gsE.getEditorKind()) {
		case Button:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditButton) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case TabComponent:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditTabComponent) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Edit:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditText) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Chart:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditChart) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Switch:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditSwitch) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Grid:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditGrid) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case ButtonsGrid:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditGridView) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Memo:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditMemo) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Label:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditLabel) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Lookup:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditComboBox) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case ComboBox:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditComboBox) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case ComboDate:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditDay) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Image:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditImage) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case Panel:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditPanel) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case PanelLinear:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditPanelLinear) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		case DateRange:
			if (gsE.getComponentReference() != null) {
				((gsAbstractEditDateRange) gsE.getComponentReference()).Dispose();
				gsE.setComponentReference(null);
			}
			break;
		default:
			break;

		}
	}
	/**
	 * Footer buttons are built without a component id, and their caption can be hidden.
	 */
	private void Construct_Button_Simple(gsEditor Editor, Context contexto, int order, boolean hideCaption) {
		
		
			gsAbstractEditButtonSimple aEB = new gsAbstractEditButtonSimple();
		
		aEB.setEditor(Editor);
		aEB.setContext(contexto);
		aEB.setCaption(Editor.getEditorLabel());
		
		aEB.setHideCaption(hideCaption);
		aEB.SetValuesFromEditor();
		
		aEB.CreateVisualComponent();
		
		
		Editor.setComponentReference(aEB);
	}
	/**
	 * Body buttons get the id that DisplayEditors uses to place neighbouring components relative
	 * to them.
	 */
	private void Construct_Button(gsEditor Editor, Context contexto, int order) {
		
		
		gsAbstractEditButton aEB = new gsAbstractEditButton();
	
	aEB.setEditor(Editor);
	aEB.setContext(contexto);
	aEB.setCaption(Editor.getEditorLabel());
	
	aEB.SetValuesFromEditor();
	aEB.setId(order);
	aEB.CreateVisualComponent();
	
	
	Editor.setComponentReference(aEB);
	}
	/**
	 * The dialog's WebView, which may be null, is handed to the component before it is created.
	 */
	private void Construct_Web(gsEditor Editor, Context contexto, WebView webview, int order) {
		
		
		gsAbstractEditWeb aEB = new gsAbstractEditWeb();
	
	aEB.setEditor(Editor);
	aEB.setContext(contexto);
	aEB.setCaption(Editor.getEditorLabel());
	aEB.setWebView(webview);
	
	aEB.SetValuesFromEditor();
	
	aEB.setId(order);
	aEB.CreateVisualComponent();
	
	
	Editor.setComponentReference(aEB);
	}
	/**
	 * Requires the container's component to already be a gsAbstractEditTabComponent. This holds
	 * because DisplayEditors builds a container before recursing into its children.
	 */
	private void Construct_TabComponentPage(gsEditor Editor, gsEditor EditorContainer, int order) {
		
		gsAbstractEditTabPage aEB = new gsAbstractEditTabPage();
		aEB.codigo=Editor.getEditorName();
		aEB.tabComponent=(gsAbstractEditTabComponent)EditorContainer.getComponentReference();
		
		
		Editor.setComponentReference(aEB);
	}
	
	/**
	 * Builds the tab component. Pages are added later by the TabPage case, and DisplayEditors
	 * calls Run on it after them.
	 */
	private void Construct_TabComponent(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditTabComponent aEB = new gsAbstractEditTabComponent();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}

	/**
	 * When the label's field belongs to a data source, the component is also given that source and
	 * its cursor. The Edit, Memo, ComboBox, ComboDate and Image helpers follow the same rule.
	 */
	private void Construct_Label(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditLabel aEB = new gsAbstractEditLabel();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		if (Editor.getEditorField()!=null) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}
	
	/**
	 * Without a field, the switch is read-only, not required and has no data source.
	 */
	private void Construct_Switch(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditSwitch aEB = new gsAbstractEditSwitch();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		
		
		if ( Editor.getEditorField() != null ) {
			aEB.setRequired(Editor.getEditorField().getFieldRequired());
			aEB.setOnlyRead(Editor.getEditorField().getFieldOnlyRead());
			aEB.setEditor(Editor);
			
		}
		else {
			aEB.setRequired(false);
			aEB.setOnlyRead(true);
			aEB.setDataSource((gsGenericDataSource)null);
		}
		
		// The on and off values and texts come from the lookup of the editor's domain, looked up
		// four times. The domain must exist, or these calls throw.
		aEB.setValueYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.True));
		aEB.setValueNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.False));
		
		aEB.setTextYes(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.True));
		aEB.setTextNo(gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain()).getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.False));
		
		aEB.SetValuesFromEditor();
		
		if (Editor.getEditorField()!=null) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		
		Editor.setComponentReference(aEB);
	}
	
	/**
	 * Text editors receive their id before CreateVisualComponent, which DisplayEditors and the
	 * next-editor chain depend on.
	 */
	private void Construct_Edit(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditText aEB = new gsAbstractEditText();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		if (Editor.getEditorField()!=null) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}
	
	/**
	 * Charts bind to the editor's own data source rather than to a field's.
	 */
	private void Construct_Chart(gsEditor Editor, Context context, int order) {		
		gsAbstractEditChart aEB = new gsAbstractEditChart();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		if (Editor.getDataSource()!=null) { 
			aEB.setDataSource((gsGenericDataSource)Editor.getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		
		// The chart is drawn at once unless getChartInitiallyFreezed is true.
		if ( Editor != null )
			if ( !Editor.getChartInitiallyFreezed() ) aEB.DoNow();
		
		Editor.setComponentReference(aEB);
	}
	
	/**
	 * The value-edited listener writes cell edits straight to the grid's table. It builds the
	 * where clause from the editor's auto-edit key columns, reads their values from the current
	 * row of the grid's data source, and calls Modify on getAutoEditTable.
	 */
	private void Construct_Grid(gsEditor Editor, Context context, final int order) {
		
		final gsAbstractEditGrid aEB = new gsAbstractEditGrid();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		if (Editor.getDataSource()!=null) {
			aEB.setDataSource((gsGenericDataSource)Editor.getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getDataSource()).GetCursor());
		}
		
		aEB.setId(order);
		
		// Refreshes the cursor at once after a successful Modify. It returns false only when a key
		// column cannot be read, and true even if Modify failed.
		aEB.setOnValueEditedListener(new gsAbstractEditGrid.OnValueEditedListener() {
			@Override
			public boolean onValueEdited(Object sender, gsEditor editor, ContentValues values) {
				int i = 0;
				String[] AL = new String[editor.getAutoEditClaves().length];
				String CL = "";
				for (String ST : editor.getAutoEditClaves()) {
					if ("".equals(CL))
						CL += ST + "=?";
					else
						CL += " and " + ST + "=?";
					try {
						AL[i] = GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).GetCursor().getCursor().getString(GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).GetCursor().getCursor().getColumnIndex(ST));
					} catch (Exception ex) {
						
						pMessage.ShowMessageModal(context,
								gsGenericCommon.getMasterLanguageString("Error guardando cambios."),
								gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
						return false;
					}
					i++;
				}
				
				if ( GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).Modify(editor.getAutoEditTable(), values, CL, AL))
					GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).RefreshCursor();
				return true;
			}
			// Same as onValueEdited, but schedules RefreshCursorDelayed instead of refreshing at
			// once.
			@Override
			public boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues values) {
				int i = 0;
				String[] AL = new String[editor.getAutoEditClaves().length];
				String CL = "";
				for (String ST : editor.getAutoEditClaves()) {
					if ("".equals(CL))
						CL += ST + "=?";
					else
						CL += " and " + ST + "=?";
					try {
						AL[i] = GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).GetCursor().getCursor().getString(GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).GetCursor().getCursor().getColumnIndex(ST));
					} catch (Exception ex) {
						
						pMessage.ShowMessageModal(context,
								gsGenericCommon.getMasterLanguageString("Error guardando cambios."),
								gsGenericCommon.getMasterLanguageString("Error guardando cambios."));
						return false;
					}
					i++;
				}
				
				if ( GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).Modify(editor.getAutoEditTable(), values, CL, AL)) {
					Log.d("gsEditGrid", "Before calling RefreshCursorDelayed ... values="+values+" CLAVE="+CL+" and VALUES="+AL[0] );
					GetDataSourceFindById(((gsGenericDataSource)editor.getDataSource()).getId()).RefreshCursorDelayed();
				}
				return true;
			}
		});
		
		
		// With auto-edit on, a confirmed selection runs the Edit action of the toolbar for this
		// view and layer, at most once per 1.5 seconds.
		if (Editor.getGridAutoEdit()) {
			aEB.setOnControlSelectListener(new gsAbstractEditGrid.OnControlSelectListener() {
				@Override
				public void onSelect(Object sender, Object value, boolean isConfirmation, int layer) {
					if ( isConfirmation ) if ( goAheadWithConfirmation() ) {
						gsAction GA = getEditDataAction(ActualView.getId(), layer); 
						if ( GA != null ) GA.DoAction(GA);
					}
				}
			});
		}
		
		aEB.CreateVisualComponent();

		Editor.setComponentReference(aEB);
	}

	/**
	 * The first toolbar matching both the view id and the layer decides. The method returns that
	 * toolbar's action named Edit, or null when none matches.
	 */
	private gsAction getEditDataAction(String view, int layer) {
		 
		for (gsGenericDataToolBar gdtb : getDataToolBars()) {
			if ( pBasics.isEquals(view, gdtb.getViewId()) && gdtb.getLayer() == layer) {
				return gdtb.ActionCollectionFindByName("Edit");
			}
		}
		
		return null;
	}
	
	/**
	 * Time of the last accepted confirmation, shared by all grids and buttons grids of this
	 * screen.
	 */
	private Date LAST_TIME_CONFIRMATION = null;
	// Ignores confirmations arriving within 1.5 seconds of the previous accepted one.
	private boolean goAheadWithConfirmation() {
		boolean rpta = true;
		if ( LAST_TIME_CONFIRMATION == null ) {
			LAST_TIME_CONFIRMATION = new Date();
		}
		else
		{
			Date NOW_TIME_CONFIRMATION = new Date();
			// Example: confirmations at 0 ms and 1200 ms. The second is refused and the stamp
			// stays at 0, so one at 1600 ms is accepted. A gap of exactly 1500 ms is refused.
			if ( NOW_TIME_CONFIRMATION.getTime() - LAST_TIME_CONFIRMATION.getTime() > 1500 ) {
				LAST_TIME_CONFIRMATION = new Date();
			}
			else rpta = false;
		}
		
		return rpta;
	}
	/**
	 * Same auto-edit hook as Construct_Grid, plus a multi-select writer for Edit mode. The
	 * component is stored on the editor before that listener is attached.
	 */
	private void Construct_ButtonsGrid(gsEditor Editor, Context context, int order) {
		
		final gsAbstractEditGridView aEB = new gsAbstractEditGridView();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		
		aEB.SetValuesFromEditor();
		
		if (Editor.getDataSource()!=null) {
			aEB.setDataSource((gsGenericDataSource)Editor.getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getDataSource()).GetCursor());
		}
		
		aEB.setId(order);
		
		if (Editor.getGridAutoEdit()) {
			aEB.setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener() {
				@Override
				public void onSelect(Object sender, Object value, boolean isConfirmation, int layer) {
					if ( isConfirmation ) if ( goAheadWithConfirmation() ) {
						gsAction GA = getEditDataAction(ActualView.getId(), layer); 
						if ( GA != null ) GA.DoAction(GA);
					}
				}
			});
		}
		aEB.CreateVisualComponent();

		Editor.setComponentReference(aEB);
		
		// In Edit mode, each selection change writes "A" when selected and "I" when not to the
		// editor's selected-field column for that row, keyed by the editor's key fields. The
		// cursor is then refreshed.
		if (Editor.getButtonsGridMode()==pEnum.ButtonsGridModeEnum.Edit) {
			aEB.setOnItemMultiSelectChange(new gsAbstractEditGridView.OnItemMultiSelectChange() {
				@Override
				public void onChange(gsEditor editor, int posicion, boolean valor) {
					// Returns without writing when the editor, its data source, its table name or
					// its key fields are missing, or when a key value cannot be read.
					if ( editor == null ) return;
					
					gsGenericDataSource DS = (gsGenericDataSource)editor.getDataSource();
					
					if ( DS==null || !pBasics.isNotNullAndEmpty(editor.getTableName()) || editor.getKeyFields()==null ) return;
					
					
					int i = 0;
					String[] AL = new String[editor.getKeyFields().length];
					String CL = "";
					// The cursor is moved to the changed position before the keys are read, so the
					// changed row's own key values are used.
					DS.GetCursor().moveToPosition(posicion);
					for (String ST : editor.getKeyFields()) {
						if ("".equals(CL))
							CL += ST + "=?";
						else
							CL += " and " + ST + "=?";
						try {
							AL[i] = DS.GetCursor().getString(ST);
						} catch (Exception ex) {
							return;
						}
						i++;
					}
					
					ContentValues newValues = new ContentValues();
					if ( valor ) newValues.put(editor.getFieldSelected().getFieldName(), "A");
					else newValues.put(editor.getFieldSelected().getFieldName(), "I");
					
					if ( DS.Modify(editor.getTableName(), newValues, CL, AL))
						DS.RefreshCursor();
					
				}
			});
			
		}
	}
	
	private void Construct_Memo(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditMemo aEB = new gsAbstractEditMemo();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		
		aEB.SetValuesFromEditor();
		
		if (Editor.getEditorField()!=null) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}
	
	private void Construct_Lookup(gsEditor Editor, Context context, int order) {
	}
	
	/**
	 * For a domain that is found and is not AsIs, the list source, key and display come from a
	 * fresh domain instance kept on the editor, so that DestructEditor can destroy it.
	 */
	private void Construct_ComboBox(gsEditor Editor, Context context, int order) {
		
		
		gsAbstractEditComboBox aEB = new gsAbstractEditComboBox();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		
		aEB.SetValuesFromEditor();
		aEB.setId(order);
		
		if (Editor.getEditorField() != null  ) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
			
			
		}
		gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
		if (tDomain==null || tDomain.getDomain_Kind() == pEnum.DataDomainKind.AsIs) { }
		else {
			gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());
			Editor.setEditorDomainObject(ee);
			aEB.setDataSourceList(ee.getDomain_Lookup().getLookupSourceList());
			aEB.setDataSourceListKey(ee.getDomain_Lookup().getLookupSourceKey());
			aEB.setDataSourceListPath(ee.getDomain_Lookup().getLookupSourceDisplay());
		}
		
		// On refresh, a new domain instance is built first, then the previous one is destroyed and
		// replaced, and the list settings are reapplied.
		aEB.setOnDataDomainRefreshListener(new gsAbstractEditComboBox.OnDataDomainRefreshListener() {
			@Override
			public void onRefresh(gsAbstractEditComboBox self) {
				gsDataDomain tDomain = gsCommonDomains.GetDataDomainFindById(Editor.getEditorDomain());
				if (tDomain==null || tDomain.getDomain_Kind() == pEnum.DataDomainKind.AsIs) { }
				else {
					gsDataDomain ee = gsDataDomainWrapper.InstanciaDomain(Editor.getEditorDomain());
					if (Editor.getEditorDomainObject() != null) ((gsDataDomain) Editor.getEditorDomainObject()).Destroy();
					Editor.setEditorDomainObject(ee);
					self.setDataSourceList(ee.getDomain_Lookup().getLookupSourceList());
					self.setDataSourceListKey(ee.getDomain_Lookup().getLookupSourceKey());
					self.setDataSourceListPath(ee.getDomain_Lookup().getLookupSourceDisplay());
				}
			}
		} );
		
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}

	/**
	 * Panels get no id. The recursive DisplayEditors call adds their children to them.
	 */
	private void Construct_Panel(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditPanel aEB = new gsAbstractEditPanel();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		
		
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}

	private void Construct_PanelLinear(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditPanelLinear aEB = new gsAbstractEditPanelLinear();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		
		
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}

	/**
	 * Also records the built view as the editor's final component reference.
	 */
	private void Construct_DateRange(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditDateRange aEB = new gsAbstractEditDateRange();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		
		
		aEB.setId(order);
		aEB.CreateVisualComponent();
		
		Editor.setComponentReference(aEB);
		Editor.setComponentFinalReference(aEB.getComponent());
	}

	/**
	 * Takes the shared category and image cursors from gsGenericCommonValues before the component
	 * is created.
	 */
	private void Construct_Image(gsEditor Editor, Context context, int order) {
		
		
		gsAbstractEditImage aEB = new gsAbstractEditImage();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		aEB.cursorCategorias=gsGenericCommon.gsGenericCommonValues.cursorCategorias;
		aEB.cursorImagenes=gsGenericCommon.gsGenericCommonValues.cursorImagenes;
		
		if (Editor.getEditorField()!=null) if ( Editor.getEditorField().getDataSource()!=null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		Editor.setComponentReference(aEB);
	}

	/**
	 * Day editors bind to their field's data source and cursor like text editors.
	 */
	private void Construct_ComboDate(gsEditor Editor, Context context, int order) {
		
		gsAbstractEditDay aEB = new gsAbstractEditDay();
		aEB.setEditor(Editor);
		aEB.setContext(context);
		aEB.setCaption(Editor.getEditorLabel());
		aEB.SetValuesFromEditor();
		
		if (Editor.getEditorField() != null ) if ( Editor.getEditorField().getDataSource() != null ) {
			aEB.setDataSource((gsGenericDataSource)Editor.getEditorField().getDataSource());
			aEB.setDataCursor(((gsGenericDataSource)Editor.getEditorField().getDataSource()).GetCursor());
		}
		aEB.setId(order);
		aEB.CreateVisualComponent();
		
		
		Editor.setComponentReference(aEB);
	}

	
	
	


	/**
	 * Hook run once after the top-level editors are built, for components a subclass adds by hand.
	 */
	protected void ManuallyCreateComponents() {

	}
	/**
	 * Hook run after the display in every Run branch, including the dialogs.
	 */
	protected void ViewInitialized() {

	}
	/**
	 * Hook run after the connections are activated and before the display. Dialog runs do not call
	 * it.
	 */
	protected void DataInitialized() {

	}

	/**
	 * Only pages have a flow to invalidate. Cards and dialogs are skipped.
	 */
	private void InternalViewInvalidate() {
		if ( ThePage != null ) ThePage.InvalidateFlow();
	}
	
	/**
	 * Hook called by CleanUpResources after the editors and toolbars are disposed and before the
	 * root layout is cleared.
	 */
	protected void ManuallyDestroyComponents() {

	}

	/**
	 * Hook run before each close path tears down the view.
	 */
	protected void BeforeClose() {

	}
	
	/**
	 * Returns true in every branch. For OneRecord screens, each data source's table is rewritten
	 * with the OperationID snapshot. An assistant screen saves at once; otherwise a question
	 * dialog appears, and the save happens only on OK, after this method has already returned.
	 */
	public Boolean CanClose() {
		Boolean b = null;
		switch (gsGenericDataKind) {
		case OneRecord:
			if ( isOnAsistente ) {
				for (gsGenericDataSource gds : getDataSources()) {
					// Each source calls Delete with an empty where clause and then inserts the
					// same snapshot, so every source receives the OperationID values.
					gds.Delete(gsGenericDataSource.getTableName(gds.getQuery()), "", new String[0]);
					gds.Insert(gsGenericDataSource.getTableName(gds.getQuery()), GetValuesSnapshot(OperationID));
					pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, 
							"Insert record "+getCardCaption(),
							" Modified fields:" + pLogger.ConvertContentValues(GetValuesSnapshot(OperationID)));
				}
				b = true;
			}
			else {
				// The result is reported through the dialog callback, not through the return
				// value, which is already true.
				pQuestion QQ = new pQuestion(gsGenericCommon.getMasterLanguageString("Guardar"),gsGenericCommon.getMasterLanguageString("_Desea_guardar_los_cambios_"),context);
				QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult resultado) {
						if ( resultado == pQuestion.DialogResult.OK ) {
							for (gsGenericDataSource gds : getDataSources()) {
								gds.Delete(gsGenericDataSource.getTableName(gds.getQuery()), "", new String[0]);
								gds.Insert(gsGenericDataSource.getTableName(gds.getQuery()), GetValuesSnapshot(OperationID));
		
								pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, 
										"Edit record "+getCardCaption(),
										" Modified fields:" + pLogger.ConvertContentValues(GetValuesSnapshot(OperationID)));
							}
						}
					}
				});
				QQ.Run();
				b = true;
			}
			break;
		default:
			b = true;
			break;
		}
		
		return b;
	}
	
	/**
	 * Tears down the view first. Then, unless the sources were passed in from outside, it closes
	 * and destroys each data source, together with the lookup sources behind LookupData field
	 * domains.
	 */
	public void Close() {

		CleanUpResources();
		
		// Sources set through setDataSources belong to the caller and stay open.
		if ( !dataSourcesPassed ) {
			for (gsGenericDataSource gds : getDataSources()) {
				for (gsField gsf : gds.FieldCollection) {
					if ( gsf.getFieldDomainObject() != null ) {
						if ( ((gsDataDomain) gsf.getFieldDomainObject()).getDomain_Kind() == pEnum.DataDomainKind.LookupData ) {
							if (((gsDataDomain) gsf.getFieldDomainObject()).getDomain_Lookup() != null) {
								if (((gsDataDomain) gsf.getFieldDomainObject()).getDomain_Lookup().getLookBBDD() !=null ) {
									((gsGenericDataSource)((gsDataDomain) gsf.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).CloseDataConnection();
									((gsGenericDataSource)((gsDataDomain) gsf.getFieldDomainObject()).getDomain_Lookup().getLookBBDD()).Destroy();
								}
							}
						}
					}
				}
				gds.CloseDataConnection();
				gds.Destroy();
			}
		}
	}
		
	

	/**
	 * Does nothing until a view has been shown. Each editor is destroyed in its own try, so one
	 * failure is logged and the rest still run. Toolbars for the current view are disposed next,
	 * then the hook runs and the root layout, the page and the unbound card's views are cleared.
	 */
	protected void CleanUpResources() {
		
		if (ActualView != null) {
			for (gsEditor gsE : ActualView.EditorCollection) {
				try {
					DestructEditor(gsE);
				} catch (Exception ex) {
					Log.e("CleanUpResources() ERROR", ex.getMessage());
				}
			}
			// Only toolbars whose view id equals the current view's id are disposed. Toolbars for
			// other views keep their components.
			for (gsGenericDataToolBar gdTB : getDataToolBars()) {
				if ( gdTB.getViewId().equals(ActualView.getId()) ) {
					try {
						gdTB.getComponent().Dispose();
						gdTB.setComponent(null);
					} catch (Exception ex) { } 
				}
			}
			ManuallyDestroyComponents();
			
			if ( viewRoot != null ) {
				viewRoot.removeAllViews();
				viewRoot.removeAllViewsInLayout();
			}
			
			if ( ThePage != null ) {
				ThePage.Dismiss();
				ThePage.Dispose();
				ThePage=null;
			}
			
			if ( TheCardUnbound != null ) TheCardUnbound.ClearViews();
			
		}
	}

	
	/**
	 * Unknown ids are ignored. Each field with a domain name is checked: a missing domain shows an
	 * error naming the domain, the class and the field, and processing goes on. Autoinc domains
	 * get an instance on the field, once.
	 */
	protected void ActivateDataConnection(String id) {
		
		if ( GetDataSourceFindByIdNoCreate(id) == null ) {}
		else {
			gsGenericDataSource gds = GetDataSourceFindById(id);
			

			for (gsField gsf : gds.FieldCollection) {
				// A null or empty domain name skips the check.
				if ( gsf.getFieldDomain()!=null && !"".equals(gsf.getFieldDomain()) ) {
					gsDataDomain GD = gsCommonDomains.GetDataDomainFindById(gsf.getFieldDomain());
					if ( GD == null ) {
						gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
						TheMensaje.setKind(pEnum.MensajeKind.Error);
						TheMensaje.setMessage(gsGenericCommon.getLanguageString(R.string.eldominio) + " " + gsf.getFieldDomain() + " " + gsGenericCommon.getLanguageString(R.string.noexisteContacteconsudistribuidor));
						TheMensaje.setExtendedInfo("Clase: "+this.getClass().getName()+"\n\nField: "+gsf.getFieldName());
						TheMensaje.Run();
					}
					else {
						if (GD.getDomain_InfoKind() == pEnum.DataDomainInfoKind.Autoinc) {
							if (gsf.getFieldDomainObject()==null) {
								gsf.setFieldDomainObject(gsDataDomainWrapper.InstanciaDomain(gsf.getFieldDomain()));
							}
						}
					}
				}
			}
			
			
			// The connection is opened and the cursor fetched only when there is a query and the
			// connection is not already active, so later runs do not reopen it.
			if ( pBasics.isNotNullAndEmpty(gds.getQuery()) ) {
				if ( !gds.getIsConnectionActivated() ) {
					if ( gsGenericDataKind == pEnum.gsGenericDataKindEnum.OneRecord ) {
						gds.ActivateDataConnection();
						gds.GetCursor();
					}
					else {
						gds.ActivateDataConnection();
						gds.GetCursor();
					}

				}
			}
		}
	}
	

	
	/**
	 * Checks each required field of the source against the snapshot and logs every missing one
	 * instead of stopping at the first. A missing key counts as empty. The fields are looked up
	 * with the no-create form, so dsId must exist.
	 */
	protected boolean areAllValuesFilled(String dsId, ContentValues CV) {
		
		boolean isOK = true;
		for (gsField FField : GetDataSourceFindByIdNoCreate(dsId).FieldCollection) {
			if ( FField.getFieldRequired() ) {
				if ( !pBasics.isNotNullAndEmpty(CV.getAsString(FField.getFieldName())) )
				{
					Log.v("areAllValuesFilled", FField.getFieldName() + " is not filled and is required.");
					isOK = false;
				}
			}
		}
		
		return isOK;
	}
	/**
	 * For each bound field, takes the value from the editor bound to it, or from the field's
	 * stored value when no editor is bound. Edit, Memo, ComboBox, Switch and ButtonsGrid values
	 * are added as strings and Image values as bytes; other editor kinds add nothing. A failed
	 * cast or read is logged, and that field is left out.
	 */
	protected ContentValues GetValuesSnapshot(String dsId) {
		ContentValues newValues = new ContentValues();
		
		for (gsField FField : GetDataSourceFindByIdNoCreate(dsId).FieldCollection) {
	
			if ( !FField.getIsUnbound() ) {
				
				boolean localizado = false;
				// Every editor bound to the field is visited, so when two are bound, the later
				// one's value overwrites the earlier one's.
				for (gsEditor gsE : ActualView.EditorCollection) {
	
					if (Match(FField, gsE.getEditorField())) {
						localizado = true;
						
						try {
							if (gsE.getEditorKind() == pEnum.EditorKindEnum.Edit || gsE.getEditorKind() == pEnum.EditorKindEnum.Memo || gsE.getEditorKind() == pEnum.EditorKindEnum.ComboBox || gsE.getEditorKind() == pEnum.EditorKindEnum.Switch) {
								newValues.put(gsE.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) gsE.getComponentReference()).GetValue());
							}
							
							if (gsE.getEditorKind() == pEnum.EditorKindEnum.Image) {
								newValues.put(gsE.getEditorField().getFieldName(), (byte[]) ((gsAbstractEditBaseControl) gsE.getComponentReference()).GetValue());
							}
							
							if (gsE.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
								newValues.put(gsE.getEditorField().getFieldName(), (String) ((gsAbstractEditBaseControl) gsE.getComponentReference()).GetValue());
							}
						} catch (Exception E) {
							Log.e("gsGenericData.GetValuesSnapShot()", "Error: " + E.getMessage() + " en Editor " + gsE.getEditorName() + " -- " + gsE.getEditorLabel());
						}
					}
				}
	
				if (!localizado) {

					// Fields not on screen keep their stored value. A null value becomes an
					// explicit null, and only String, byte[], Float, Integer and Long values are
					// written, so a Double value, for example, is left out.
					if ( FField.getValue() == null ) newValues.putNull(FField.getFieldName());
					else {
						
						if (FField.getValue() instanceof String) {
							newValues.put(FField.getFieldName(), (String) FField.getValue());
						} 
						if (FField.getValue() instanceof byte[]) {
							newValues.put(FField.getFieldName(), (byte[]) FField.getValue());
						} 
						if (FField.getValue() instanceof Float) {
							newValues.put(FField.getFieldName(), (Float) FField.getValue());
						} 
						if (FField.getValue() instanceof Integer) {
							newValues.put(FField.getFieldName(), (Integer) FField.getValue());
						} 
						if (FField.getValue() instanceof Long) {
							newValues.put(FField.getFieldName(), (Long) FField.getValue());
						} 
					}

				}
			}
		}
		
		return newValues;
	}
	

	/**
	 * Created empty by the constructor.
	 */
	public List<gsGenericDataSource> DataSubscriptors;


}
