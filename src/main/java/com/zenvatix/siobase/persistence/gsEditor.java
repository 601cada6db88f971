/*
 * Holds the settings of one editor control and links it to listeners that the view layer supplies.
 * Most members are plain accessor pairs over private or protected fields covering layout, data
 * binding, grid, tab page, chart and image options, and each setter stores its argument as given.
 * The constructor installs a default click listener that runs the configured click action, then
 * takes the dominant tab colour from psCommon.currentPragma. The current value is read and written
 * through one platform listener, while change notifications go out to a list of listeners.
 * setDefaultSection also overwrites imageDefaultCategory, so the last of those two calls decides
 * that value.
 */
package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.util.ArrayList;

//TODO defaultSection bt default ""
public class gsEditor {

    /**
     * Boxed Boolean starting at false; setEditorReadOnly accepts null, and a caller that unboxes
     * the getter's result would then get a NullPointerException.
     */
    private Boolean editorReadOnly = false;

    /**
     * Starts at -1 and keeps that value until setTextMaxLength is called; the setter applies no
     * range check, so zero or any negative value is stored as given.
     */
    private int textMaxLenght = -1;

    public int getTextMaxLength() {
        return this.textMaxLenght;
    }

    public void setTextMaxLength(int value) {
        this.textMaxLenght = value;
    }

    /**
     * Unboxes the Boolean field declared further down, which starts at true; the only setter in
     * this class takes a primitive boolean, so the field cannot be made null through it and this
     * unboxing cannot fail that way.
     */
    public boolean getValueMandatory() {
        return this.valueMandatory;
    }

    public void setValueMandatory(boolean value) {
        this.valueMandatory = value;
    }

    /**
     * Plain flag that starts false, like textCameraBarcode below; nothing in this class reads
     * either one, so their effect depends entirely on the code that consumes this editor.
     */
    private boolean textMultiLanguage = false;

    public boolean getTextMultiLanguage() {
        return this.textMultiLanguage;
    }

    public void setTextMultiLanguage(boolean value) {
        this.textMultiLanguage = value;
    }

    private boolean textCameraBarcode = false;

    public boolean getTextCameraBarcode() {
        return this.textCameraBarcode;
    }

    public void setTextCameraBarcode(boolean value) {
        this.textCameraBarcode = value;
    }

    /**
     * GETTERS & SETTERS
     */

    private int layer = 0;
    /**
     * Boxed Boolean starting at false; getNewRecord returns it without unboxing, so a null passed
     * to setNewRecord is handed back to callers unchanged.
     */
    private Boolean newRecord = false;

    /**
     * Reads weight, which is declared after these accessors; Java allows a method body to use a
     * field declared later in the class, and the field starts at 0.
     */
    public float getWeight() {
        return this.weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    private float weight = 0;

    /**
     * Backs getImageSize and setImageSize and starts at Normal; setImageSize accepts null, which
     * the getter then returns.
     */
    private pEnum.imageSize imageSize_2 = pEnum.imageSize.Normal;

    public pEnum.imageSize getImageSize() {
        return imageSize_2;
    }

    public void setImageSize(pEnum.imageSize isize) {
        imageSize_2 = isize;
    }

    private Boolean valueMandatory = true;

    public Boolean getNewRecord() {
        return this.newRecord;
    }

    public void setNewRecord(Boolean newRecord) {
        this.newRecord = newRecord;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int value) {
        layer = value;
    }

    /**
     * Read by the click listener that the constructor installs: it looks up this field only when a
     * click arrives, so an action set after construction still runs, and a null action makes the
     * click do nothing.
     */
    private gsAction actionOnClick;

    public gsAction getActionOnClick() {
        return this.actionOnClick;
    }

    public void setActionOnClick(gsAction actionOnClick) {
        this.actionOnClick = actionOnClick;
    }

    private gsAction actionOnGetFocus;

    public gsAction getActionOnGetFocus() {
        return this.actionOnGetFocus;
    }

    public void setActionOnGetFocus(gsAction actionOnGetFocus) {
        this.actionOnGetFocus = actionOnGetFocus;
    }

    private gsAction actionOnLostFocus;

    public gsAction getActionOnLostFocus() {
        return this.actionOnLostFocus;
    }

    public void setActionOnLostFocus(gsAction actionOnLostFocus) {
        this.actionOnLostFocus = actionOnLostFocus;
    }

    /**
     * Untyped slot for a component object; this class only stores and returns it, so its type and
     * meaning are fixed by whoever calls the setter.
     */
    private Object componentReference;

    public Object getComponentReference() {
        return this.componentReference;
    }

    public void setComponentReference(Object componentReference) {
        this.componentReference = componentReference;
    }

    /**
     * Untyped data source; it is stored and returned as is, and none of this class's methods touch
     * it.
     */
    private Object dataSource;

    public Object getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    private String editorDomain;

    public String getEditorDomain() {
        return this.editorDomain;
    }

    public void setEditorDomain(String editorDomain) {
        this.editorDomain = editorDomain;
    }

    /**
     * Single bound field, kept apart from fieldCollection and from the role fields such as
     * fieldTexto and fieldCodigo; setting one does not change the others.
     */
    private gsField editorField;

    public gsField getEditorField() {
        return this.editorField;
    }

    public void setEditorField(gsField editorField) {
        this.editorField = editorField;
    }

    private int editorHeight;

    public int getEditorHeight() {
        return this.editorHeight;
    }

    public void setEditorHeight(int editorHeight) {
        this.editorHeight = editorHeight;
    }

    private pEnum.EditorKindEnum editorKind;

    public pEnum.EditorKindEnum getEditorKind() {
        return this.editorKind;
    }

    public void setEditorKind(pEnum.EditorKindEnum editorKind) {
        this.editorKind = editorKind;
    }

    private String editorLabel;

    public String getEditorLabel() {
        return this.editorLabel;
    }

    public void setEditorLabel(String editorLabel) {
        this.editorLabel = editorLabel;
    }

    private String editorName;

    public String getEditorName() {
        return this.editorName;
    }

    public void setEditorName(String editorName) {
        this.editorName = editorName;
    }

    /**
     * Parent link; setEditorParent accepts any editor, including this one, and this class performs
     * no cycle check.
     */
    private gsEditor editorParent;

    public gsEditor getEditorParent() {
        return this.editorParent;
    }

    public void setEditorParent(gsEditor editorParent) {
        this.editorParent = editorParent;
    }

    /**
     * Width, height and the X and Y positions are plain ints that start at 0 and are stored
     * unchecked, so negative values pass through.
     */
    private int editorWidth;

    public int getEditorWidth() {
        return this.editorWidth;
    }

    public void setEditorWidth(int editorWidth) {
        this.editorWidth = editorWidth;
    }

    private int editorXPos;

    public int getEditorXPos() {
        return this.editorXPos;
    }

    public void setEditorXPos(int editorXPos) {
        this.editorXPos = editorXPos;
    }

    private int editorYPos;

    public int getEditorYPos() {
        return this.editorYPos;
    }

    public void setEditorYPos(int editorYPos) {
        this.editorYPos = editorYPos;
    }

    public Boolean getEditorReadOnly() {
        return this.editorReadOnly;
    }

    public void setEditorReadOnly(Boolean editorReadOnly) {
        this.editorReadOnly = editorReadOnly;
    }

    /**
     * Object companion to the editorDomain string; the two are set separately and never
     * synchronised by this class.
     */
    private Object editorDomainObject;

    public Object getEditorDomainObject() {
        return this.editorDomainObject;
    }

    public void setEditorDomainObject(Object editorDomainObject) {
        this.editorDomainObject = editorDomainObject;
    }

    // PROPERTIES FOR GRIDVIEW CONTROLS

    private boolean gridAutoEdit = true;

    /**
     * gridAutoEdit starts at true, unlike most of the grid flags that follow, which start at
     * false.
     */
    public void setGridAutoEdit(boolean value) {
        gridAutoEdit = value;
    }

    public boolean getGridAutoEdit() {
        return gridAutoEdit;
    }

    /**
     * Float grid element sizes that start at 0; they are separate from the int gridCellsHeight and
     * gridCellsWidth and from the double gridItems sizes further down.
     */
    private float gridElementoHeight = 0;

    private float gridElementoWidth = 0;

    public void setGridElementoHeight(float value) {
        gridElementoHeight = value;
    }

    public void setGridElementoWidth(float value) {
        gridElementoWidth = value;
    }

    public float getGridElementoHeight() {
        return gridElementoHeight;
    }

    public float getGridElementoWidth() {
        return gridElementoWidth;
    }

    private boolean gridShowScrollbarsAllways = false;

    public boolean getGridShowScrollbarsAllways() {
        return gridShowScrollbarsAllways;
    }

    public void setGridShowScrollbarsAllways(boolean gridShowScrollbarsAllways) {
        this.gridShowScrollbarsAllways = gridShowScrollbarsAllways;
    }

    private boolean gridHideHeader = false;

    public boolean getGridHideHeader() {
        return gridHideHeader;
    }

    public void setGridHideHeader(boolean value) {
        gridHideHeader = value;
    }

    // VARIOS

    private ArrayList<gsField> fieldCollection = new ArrayList<gsField>();

    /**
     * Returns the live list rather than a copy, so a caller that adds to it changes this editor's
     * state; the list starts empty but setFieldCollection can replace it with null.
     */
    public ArrayList<gsField> getFieldCollection() {
        return fieldCollection;
    }

    public void setFieldCollection(ArrayList<gsField> fieldCollection) {
        this.fieldCollection = fieldCollection;
    }

    /**
     * Each of these gsField slots names the data field used for one role (colour, code, image,
     * order, selection, text, extended text, has-children); all start null.
     */
    private gsField fieldColor;

    public gsField getFieldColor() {
        return fieldColor;
    }

    public void setFieldColor(gsField fieldColor) {
        this.fieldColor = fieldColor;
    }

    private gsField fieldCodigo;

    /**
     * Data Field to use as "CODE"
     */
    public gsField getFieldCodigo() {
        return fieldCodigo;
    }

    public void setFieldCodigo(gsField fieldCodigo) {
        this.fieldCodigo = fieldCodigo;
    }

    private gsField fieldImage;

    public gsField getFieldImage() {
        return fieldImage;
    }

    public void setFieldImage(gsField fieldImage) {
        this.fieldImage = fieldImage;
    }

    private gsField fieldOrder;

    public gsField getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(gsField fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    private gsField fieldSelected;

    public gsField getFieldSelected() {
        return fieldSelected;
    }

    public void setFieldSelected(gsField fieldSelected) {
        this.fieldSelected = fieldSelected;
    }

    private gsField fieldTexto;

    public gsField getFieldTexto() {
        return fieldTexto;
    }

    public void setFieldTexto(gsField fieldTexto) {
        this.fieldTexto = fieldTexto;
    }

    private gsField fieldTextoExtended;

    public gsField getFieldTextoExtended() {
        return fieldTextoExtended;
    }

    public void setFieldTextoExtended(gsField fieldTextoExtended) {
        this.fieldTextoExtended = fieldTextoExtended;
    }

    private gsField fieldHasChildren;

    public gsField getFieldHasChildren() {
        return fieldHasChildren;
    }

    public void setFieldHasChildren(gsField fieldHasChildren) {
        this.fieldHasChildren = fieldHasChildren;
    }

    /**
     * Starts at Normal; the setter stores any constant, or null, unchecked.
     */
    private pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;

    public pEnum.ButtonsGridModeEnum getButtonsGridMode() {
        return buttonsGridMode;
    }

    public void setButtonsGridMode(pEnum.ButtonsGridModeEnum buttonsGridMode) {
        this.buttonsGridMode = buttonsGridMode;
    }

    /**
     * Protected so subclasses can read it directly; both grid resize flags start at true and are
     * boxed, so they can be null.
     */
    protected Boolean gridCellsCanDecreaseSize = true;

    public Boolean getGridCellsCanDecreaseSize() {
        return gridCellsCanDecreaseSize;
    }

    public void setGridCellsCanDecreaseSize(Boolean gridCellsCanDecreaseSize) {
        this.gridCellsCanDecreaseSize = gridCellsCanDecreaseSize;
    }

    protected Boolean gridCellsCanIncreaseSize = true;

    public Boolean getGridCellsCanIncreaseSize() {
        return gridCellsCanIncreaseSize;
    }

    public void setGridCellsCanIncreaseSize(Boolean gridCellsCanIncreaseSize) {
        this.gridCellsCanIncreaseSize = gridCellsCanIncreaseSize;
    }

    /**
     * gridCellsHeight, gridCellsWidth, gridCols, gridColsLow and gridRows are protected ints that
     * start at 0 until set.
     */
    protected int gridCellsHeight;

    public int getGridCellsHeight() {
        return gridCellsHeight;
    }

    public void setGridCellsHeight(int gridCellsHeight) {
        this.gridCellsHeight = gridCellsHeight;
    }

    protected int gridCellsWidth;

    public int getGridCellsWidth() {
        return this.gridCellsWidth;
    }

    public void setGridCellsWidth(int gridCellsWidth) {
        this.gridCellsWidth = gridCellsWidth;
    }

    protected int gridCols;

    public int getGridCols() {
        return gridCols;
    }

    public void setGridCols(int gridCols) {
        this.gridCols = gridCols;
    }

    protected int gridColsLow;

    public int getGridColsLow() {
        return gridColsLow;
    }

    /**
     * The parameter is named gridCols, but this writes only gridColsLow and leaves gridCols
     * untouched.
     */
    public void setGridColsLow(int gridCols) {
        this.gridColsLow = gridCols;
    }

    /**
     * Double item sizes that start at 0.0, alongside the gridItemsType string, which starts null.
     */
    private double gridItemsHeight;

    public double getGridItemsHeight() {
        return gridItemsHeight;
    }

    public void setGridItemsHeight(double gridItemsHeight) {
        this.gridItemsHeight = gridItemsHeight;
    }

    private String gridItemsType;

    public String getGridItemsType() {
        return gridItemsType;
    }

    public void setGridItemsType(String gridItemsType) {
        this.gridItemsType = gridItemsType;
    }

    private double gridItemsWidth;

    public double getGridItemsWidth() {
        return gridItemsWidth;
    }

    public void setGridItemsWidth(double gridItemsWidth) {
        this.gridItemsWidth = gridItemsWidth;
    }

    protected int gridRows;

    public int getGridRows() {
        return gridRows;
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    // PROPERTIES FOR GRID DATA CONTROLS

    private pEnum.gsGridOrderModeEnum gridOrderMode = pEnum.gsGridOrderModeEnum.Order;

    /**
     * Starts at Order; the boxed order-by flags below are stored separately, and this class
     * neither derives them from this mode nor ties this mode to them.
     */
    public pEnum.gsGridOrderModeEnum getGridOrderMode() {
        return gridOrderMode;
    }

    public void setGridOrderMode(pEnum.gsGridOrderModeEnum gridOrderMode) {
        this.gridOrderMode = gridOrderMode;
    }

    private Boolean gridCanChangeValues = false;

    public Boolean getGridCanChangeValues() {
        return gridCanChangeValues;
    }

    public void setGridCanChangeValues(Boolean gridCanChangeValues) {
        this.gridCanChangeValues = gridCanChangeValues;
    }

    /**
     * The four order-by flags (order, text, code, count) are independent and all start false;
     * nothing here stops several from being true at once.
     */
    private Boolean gridOrderByOrder = false;

    public Boolean getGridOrderByOrder() {
        return gridOrderByOrder;
    }

    public void setGridOrderByOrder(Boolean gridOrderByOrder) {
        this.gridOrderByOrder = gridOrderByOrder;
    }

    private Boolean gridOrderByText = false;

    public Boolean getGridOrderByText() {
        return gridOrderByText;
    }

    public void setGridOrderByText(Boolean gridOrderByText) {
        this.gridOrderByText = gridOrderByText;
    }

    private Boolean gridOrderByCode = false;

    public Boolean getGridOrderByCode() {
        return gridOrderByCode;
    }

    public void setGridOrderByCode(Boolean gridOrderByCode) {
        this.gridOrderByCode = gridOrderByCode;
    }

    private Boolean gridOrderByCount = false;

    public Boolean getGridOrderByCount() {
        return gridOrderByCount;
    }

    public void setGridOrderByCount(Boolean gridOrderByCount) {
        this.gridOrderByCount = gridOrderByCount;
    }

    /**
     * Starts true, so a grid allows multiple selection unless this is turned off.
     */
    private Boolean gridMultiselect = true;

    public Boolean getGridMultiselect() {
        return gridMultiselect;
    }

    public void setGridMultiselect(Boolean gridMultiselect) {
        this.gridMultiselect = gridMultiselect;
    }

    private String columnClass;

    public String getColumnClass() {
        return columnClass;
    }

    public void setColumnClass(String columnClass) {
        this.columnClass = columnClass;
    }

    /**
     * Boxed flag starting false; it is separate from editorReadOnly, and neither setter updates
     * the other.
     */
    private Boolean isEditable = false;

    public Boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Starts at None, paired with columnOperationLiteral, which starts as an empty string rather
     * than null, unlike columnClass.
     */
    private pEnum.ColumnOperationKindEnum columnOperationKind = pEnum.ColumnOperationKindEnum.None;

    public pEnum.ColumnOperationKindEnum getColumnOperationKind() {
        return columnOperationKind;
    }

    public void setColumnOperationKind(pEnum.ColumnOperationKindEnum columnOperationKind) {
        this.columnOperationKind = columnOperationKind;
    }

    private String columnOperationLiteral = "";

    public String getColumnOperationLiteral() {
        return columnOperationLiteral;
    }

    public void setColumnOperationLiteral(String columnOperationLiteral) {
        this.columnOperationLiteral = columnOperationLiteral;
    }

    private Boolean mustBeTranslated = false;

    public Boolean getMustBeTranslated() {
        return mustBeTranslated;
    }

    public void setMustBeTranslated(Boolean mustBeTranslated) {
        this.mustBeTranslated = mustBeTranslated;
    }

    private Boolean blackAndWhite = false;

    /**
     * Accessors named getbW and setbW read and write the blackAndWhite field, which starts false.
     */
    public Boolean getbW() {
        return blackAndWhite;
    }

    public void setbW(Boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    private String defaultSection = "";

    public String getDefaultSection() {
        return defaultSection;
    }

    /**
     * Writes both defaultSection and imageDefaultCategory. Calling setImageDefaultCategory("a")
     * then setDefaultSection("b") leaves both as "b"; the reverse order leaves defaultSection "b"
     * and imageDefaultCategory "a". Before any call, defaultSection is an empty string while
     * imageDefaultCategory is null.
     */
    public void setDefaultSection(String defaultSection) {
        this.defaultSection = defaultSection;
        imageDefaultCategory = defaultSection;
    }

    /**
     * Starts at 0 and is stored unchecked.
     */
    private int maxImageWidth = 0;

    public int getMaxImageWidth() {
        return maxImageWidth;
    }

    public void setMaxImageWidth(int maxImageWidth) {
        this.maxImageWidth = maxImageWidth;
    }

    private pEnum.GridViewKind gridViewKind = pEnum.GridViewKind.Default;

    public pEnum.GridViewKind getGridViewKind() {
        return gridViewKind;
    }

    public void setGridViewKind(pEnum.GridViewKind gridViewKind) {
        this.gridViewKind = gridViewKind;
    }

    /**
     * Starts null, unlike fieldCollection, so callers must set a list before they add buttons
     * through the getter.
     */
    private ArrayList<pButtonSimple> gridViewButtons;

    /**
     * Array de botones complementarios a un gridview
     */
    public ArrayList<pButtonSimple> getGridViewButtons() {
        return gridViewButtons;
    }

    public void setGridViewButtons(ArrayList<pButtonSimple> gridViewButtons) {
        this.gridViewButtons = gridViewButtons;
    }

    private String labelClass;

    public String getLabelClass() {
        return labelClass;
    }

    public void setLabelClass(String labelClass) {
        this.labelClass = labelClass;
    }

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The array is stored and returned by reference, so changing its elements after the set also
     * changes what this editor reports.
     */
    private String[] keyFields;

    public String[] getKeyFields() {
        return keyFields;
    }

    public void setKeyFields(String[] keyFields) {
        this.keyFields = keyFields;
    }


    // PROPERTIES FOR TABPAGE CONTROLS
    private int labelTopMargin = 0;
    /**
     * Tab page label margins start at 0 and are stored without a range check.
     */
    private int labelBottomMargin = 0;

    public void setLabelTopMargin(int margin) {
        labelTopMargin = margin;
    }

    public void setLabelBottomMargin(int margin) {
        labelBottomMargin = margin;
    }

    public int getLabelTopMargin() {
        return labelTopMargin;
    }

    public int getLabelBottomMargin() {
        return labelBottomMargin;
    }

    /**
     * Starts true; the caption options tabCaptionMaxLines and tabCaptionScroll are kept further
     * down in this class.
     */
    private boolean tabVisible = true;

    public boolean getTabVisible() {
        return tabVisible;
    }

    public void setTabVisible(boolean value) {
        tabVisible = value;
    }

    // OBSERVER PATTERN
    public interface OnCurrentValueChangedListener {
        /**
         * Callback for value-change notifications; it receives the sender and the new value that
         * were passed to CurrentValueChanged.
         */
        public void OnCurrentValueChanged(
                Object sender, Object currentValue);
    }

    /**
     * Public mutable list; duplicates are allowed, so a listener added twice is notified twice,
     * and removeOnCurrentValueChangedListener takes out only the first matching entry.
     */
    public ArrayList<OnCurrentValueChangedListener> onCurrentValueChangedListener = new ArrayList<OnCurrentValueChangedListener>();

    public void addOnCurrentValueChangedListener(OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.add(listener);
    }

    public void removeOnCurrentValueChangedListener(
            OnCurrentValueChangedListener listener) {
        onCurrentValueChangedListener.remove(listener);
    }

    /**
     * Notifies listeners in the order they were added and passes sender and newValue through
     * unchanged. A listener that adds or removes listeners during the loop makes the ArrayList
     * iterator throw ConcurrentModificationException, and an exception from any listener skips the
     * ones after it.
     */
    public void CurrentValueChanged(Object sender, Object newValue) {
        for (OnCurrentValueChangedListener CVC : onCurrentValueChangedListener) {
            CVC.OnCurrentValueChanged(sender, newValue);
        }
    }

    // OBSERVER PATTERN (PLATFORM IMPLEMENTATION)
    public interface OnCurrentValueListener {
        /**
         * Bridge to the platform control: OnSetCurrentValue pushes a value into it and
         * onGetCurrentValue reads the value back.
         */
        public void OnSetCurrentValue(Object value);

        public Object onGetCurrentValue();
    }

    /**
     * Holds one listener; each call to setOnCurrentValueListener replaces the previous one.
     */
    public OnCurrentValueListener onCurrentValueListener;

    public void setOnCurrentValueListener(OnCurrentValueListener listener) {
        this.onCurrentValueListener = listener;
    }

    /**
     * Returns null when no platform listener is attached, so a null result cannot tell an
     * unattached editor apart from a control whose value is null.
     */
    public Object GetCurrentValue() {
        if (onCurrentValueListener != null)
            return onCurrentValueListener.onGetCurrentValue();
        else
            return null;
    }

    /**
     * Does nothing when no platform listener is attached, and it does not call
     * CurrentValueChanged, so the change listeners are not notified by this path.
     */
    public void SetCurrentValue(Object value) {
        if (onCurrentValueListener != null)
            onCurrentValueListener.OnSetCurrentValue(value);
    }

    public Object internalListener;

    /**
     * Evento inicializado por la vista cuando se produce un click sobre el control (p.ej., cuando pulsamos sobre un
     * botón)
     * PROPERTY: onControlClick
     *
     */
    public interface OnEditorControlClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    /**
     * The constructor replaces this null with a listener that runs actionOnClick, so calling
     * setOnControlClickListener later drops that behaviour unless the new listener runs the action
     * itself.
     */
    public OnEditorControlClickListener onEditorControlClickListener = null;

    public void setOnControlClickListener(OnEditorControlClickListener listener) {
        onEditorControlClickListener = listener;
    }

    /**
     * Evento inicializado por la vista cuando se produce un click sobre el control (p.ej., cuando pulsamos sobre un
     * botón) PROPERTY: onControlLanguageClick
     *
     */
    public interface OnEditorControlLanguageClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    public OnEditorControlLanguageClickListener onEditorControlLanguageClickListener = null;

    public void setOnControlLanguageClickListener(
            OnEditorControlLanguageClickListener listener) {
        onEditorControlLanguageClickListener = listener;
    }

    /**
     * Passes this editor as both sender and editor, and does nothing when no language listener is
     * set.
     */
    public void OnControlLanguageClickListener() {
        if (onEditorControlLanguageClickListener != null) {
            onEditorControlLanguageClickListener.onClick(this, this);
        }
    }

    /**
     * Evento inicializado por la vista cuando se produce un click sobre el botón de búsqueda de código de barras
     * PROPERTY: onControlBarcodeClick
     *
     */
    public interface OnEditorControlBarcodeClickListener {
        void onClick(Object sender, gsEditor editor);
    }

    public OnEditorControlBarcodeClickListener onEditorControlBarcodeClickListener = null;

    public void setOnControlBarcodeClickListener(
            OnEditorControlBarcodeClickListener listener) {
        onEditorControlBarcodeClickListener = listener;
    }

    /**
     * Like the language variant: it passes this editor twice and does nothing when no barcode
     * listener is set.
     */
    public void OnControlBarcodeClickListener() {
        if (onEditorControlBarcodeClickListener != null) {
            onEditorControlBarcodeClickListener.onClick(this, this);
        }
    }

    // AUTOEDIT PROPERTIES

    private String[] autoEditClaves;

    /**
     * Array stored by reference; together with autoEditTable it names the table and its key values
     * for auto-editing, and both start null.
     */
    public String[] getAutoEditClaves() {
        return autoEditClaves;
    }

    public void setAutoEditClaves(String[] autoEditClaves) {
        this.autoEditClaves = autoEditClaves;
    }

    private String autoEditTable;

    public String getAutoEditTable() {
        return autoEditTable;
    }

    public void setAutoEditTable(String autoEditTable) {
        this.autoEditTable = autoEditTable;
    }

    // Meta-Control-Functions-Properties

    private boolean tabPageIsScrollable = true;

    /**
     * Starts true; it sits beside the editor links and references that follow.
     */
    public boolean getTabPageIsScrollable() {
        return tabPageIsScrollable;
    }

    public void setTabPageIsScrollable(boolean tabPageIsScrollable) {
        this.tabPageIsScrollable = tabPageIsScrollable;
    }

    /**
     * Link to another editor that starts null; this class never follows it, so any chain or loop
     * of editors is left to callers.
     */
    private gsEditor nextEditor = null;

    public gsEditor getNextEditor() {
        return nextEditor;
    }

    public void setNextEditor(gsEditor nextEditor) {
        this.nextEditor = nextEditor;
    }

    /**
     * Second untyped component slot beside componentReference; the two are stored separately and
     * neither setter updates the other.
     */
    private Object componentFinalReference = null;

    public Object getComponentFinalReference() {
        return componentFinalReference;
    }

    public void setComponentFinalReference(Object componentFinalReference) {
        this.componentFinalReference = componentFinalReference;
    }

    /**
     * Starts as an empty string rather than null, so callers can append to it without a null
     * check.
     */
    private String webClass = "";

    public String getWebClass() {
        return this.webClass;
    }

    public void setWebClass(String webClass) {
        this.webClass = webClass;
    }

    // Chart items properties

    private String chartSeriesTitle;

    /**
     * The chart fields form two series, each with a title, a category field name and a value field
     * name; all six strings start null.
     */
    public String getChartSeriesTitle() {
        return chartSeriesTitle;
    }

    public void setChartSeriesTitle(String chartSeriesTitle) {
        this.chartSeriesTitle = chartSeriesTitle;
    }

    private String chartCategoryField;

    public String getChartCategoryField() {
        return chartCategoryField;
    }

    public void setChartCategoryField(String chartCategoryField) {
        this.chartCategoryField = chartCategoryField;
    }

    private String chartValueField;

    public String getChartValueField() {
        return chartValueField;
    }

    public void setChartValueField(String chartValueField) {
        this.chartValueField = chartValueField;
    }

    private String chartSeries2Title;

    public String getChartSeries2Title() {
        return chartSeries2Title;
    }

    public void setChartSeries2Title(String chartSeries2Title) {
        this.chartSeries2Title = chartSeries2Title;
    }

    private String chartCategory2Field;

    public String getChartCategory2Field() {
        return chartCategory2Field;
    }

    public void setChartCategory2Field(String chartCategory2Field) {
        this.chartCategory2Field = chartCategory2Field;
    }

    private String chartValue2Field;

    public String getChartValue2Field() {
        return chartValue2Field;
    }

    public void setChartValue2Field(String chartValue2Field) {
        this.chartValue2Field = chartValue2Field;
    }

    // Functions-Properties
    private String imageDefaultCategory = null;

    /**
     * Overwritten whenever setDefaultSection runs, so call this after setDefaultSection if the two
     * values must differ.
     */
    public void setImageDefaultCategory(String value) {
        imageDefaultCategory = value;
    }

    public String getImageDefaultCategory() {
        return imageDefaultCategory;
    }

    private boolean noCaption = false;

    public void setNoCaption(boolean value) {
        noCaption = value;
    }

    public boolean getNoCaption() {
        return noCaption;
    }

    /**
     * Starts at 1 and is stored unchecked, so zero or negative values pass through.
     */
    private int tabCaptionMaxLines = 1;

    public void setTabCaptionMaxLines(int value) {
        tabCaptionMaxLines = value;
    }

    public int getTabCaptionMaxLines() {
        return tabCaptionMaxLines;
    }

    private boolean tabCaptionScroll = false;

    public void setTabCaptionScroll(boolean value) {
        tabCaptionScroll = value;
    }

    public boolean getTabCaptionScroll() {
        return tabCaptionScroll;
    }

    /**
     * The blue initialiser is replaced inside the constructor by the value from
     * psCommon.currentPragma, because field initialisers run before the constructor body.
     */
    private pEnum.ColorDominant mTabColorDominant = pEnum.ColorDominant.blue;

    public void setTabColorDominant(pEnum.ColorDominant value) {
        mTabColorDominant = value;
    }

    public pEnum.ColorDominant getTabColorDominant() {
        return mTabColorDominant;
    }

    /**
     * Starts at LineOneAxis; it is set apart from the chart series fields above.
     */
    private pEnum.ChartType mChartType = pEnum.ChartType.LineOneAxis;

    public void setChartType(pEnum.ChartType value) {
        mChartType = value;
    }

    public pEnum.ChartType getChartType() {
        return mChartType;
    }

    // TODO cambiar pragma??
    private boolean mChartInitiallyFreezed = true;

    /**
     * Starts true and is stored as given.
     */
    public void setChartInitiallyFreezed(boolean value) {
        mChartInitiallyFreezed = value;
    }

    public boolean getChartInitiallyFreezed() {
        return mChartInitiallyFreezed;
    }

    /**
     * Runs after all field initialisers, so the listener and colour it sets take precedence over
     * the declared defaults.
     */
    public gsEditor() {
        // The anonymous listener reads actionOnClick from this editor when a click happens rather
        // than at construction, and it ignores the sender and editor arguments it receives.
        this.setOnControlClickListener(new OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // The action is passed to its own DoAction, and a null action makes the click a
                // no-op.
                if (actionOnClick != null)
                    actionOnClick.DoAction(actionOnClick);
            }

        });
        // This reads psCommon.currentPragma at construction, so that value must be in place before
        // any editor is created, or the constructor throws a NullPointerException.
        mTabColorDominant = psCommon.currentPragma.COLORDOMINANT;
    }

    /**
     * Último valor conocido.
     */
    public Object LAST_KNOWN_VALUE = null;

}
