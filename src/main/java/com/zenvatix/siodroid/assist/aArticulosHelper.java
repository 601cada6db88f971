/*
 * Four dialog cards built on gsGenericData let the user choose values for an article. The first
 * picks one property value from a combo box. Two cards toggle supplements or modifiers in a button
 * grid. The last pairs a pack group value with an article picked from a filterable grid. Each card
 * reports through its own callback interface: button id 0 on OK with the chosen data, and 1 on
 * Cancel with empty or null data. The supplements and modifiers cards rebuild a temporary table in
 * CreateFields, mark rows whose code is in a caller-supplied list, and collect the codes still
 * marked "A" when OK is pressed. Callers set public fields such as Propiedad, TipoPack,
 * ValorInicial, Suplementos or Modificadores before the framework runs CreateFields and
 * ViewInitialized, because those methods read them.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

/**
 * The cards are inner, non-static classes, so each one must be created through an instance of this
 * helper, as in helper.new aArticulos_ModificarPropiedad(parent, context).
 */
public class aArticulosHelper {

    /**
     * Receives the card as sender, buttonId 0 for OK or 1 for Cancel, and the chosen value (an
     * empty string on Cancel); the card ignores the returned Boolean.
     */
    public interface OnSetValueButtonClickPropiedadHandler {
 	      Boolean ValueButtonClick(Object sender, int buttonId, String value);
 	   }

    /**
     * Property value picker: a 420x240 card with a single combo box, filled in ViewInitialized
     * from the t0_PropiedadesValores rows whose Codigo_Propiedad equals Propiedad.
     */
    public class aArticulos_ModificarPropiedad
            extends gsGenericData {

        gsEditor jADFamilias;

        public String WhereCondition;
        /**
         * Property code used to filter the combo values; it must be set before ViewInitialized,
         * which passes it through pBasics.Normalize and inlines it into the query.
         */
        public String Propiedad;
        /**
         * Value given to the combo through SetValue once the list is loaded; it is applied only
         * after setComboBoxData, so it can match a loaded entry.
         */
        public String ValorInicial;
        /**
         * Rebuilt on every ViewInitialized; its first entry has an empty code and name and no
         * record, ahead of the database values.
         */
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        // EVENTOS
        public OnSetValueButtonClickPropiedadHandler onSetValueButtonClickHandler;

        // CONSTRUCTOR
        public aArticulos_ModificarPropiedad(Object theParent, Context theContext) {
            super(null);
            // The base class is configured with tm_Familias and key Codigo, while this card's own
            // query reads t0_PropiedadesValores.
            DataTable = "tm_Familias";
            Claves.add("Codigo");

            this.context = theContext;
            this.setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(240);
            this.setCardWidth(420);

            // Routes card button exits to TheCard_OnButtonClick, which tells OK from Cancel by the
            // editor names BTOK and BTCANCEL.
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        @Override
        public void CreateFields() {

            // Both the OK handler and ViewInitialized find this combo by the name Ed_Referencia in
            // view "main", so the name must stay the same in all three places.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 80, 240, 65, cCommon.getLanguageString(R.string.Valor), null, "DM_STRING", 0);

        }

        /**
         * On BTOK, reads the combo's current value; if pBasics.isNotNull accepts it, fires the
         * callback with id 0 and returns true, otherwise shows a "no text" alert and returns
         * false.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            public Boolean Listener(gsEditor editor) {

                Boolean result;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    gsEditor JAD = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

                    if (pBasics.isNotNull((String) JAD.GetCurrentValue())) {
                        // An exception from the cast or from the caller's handler inside this
                        // block shows the "incorrect text" alert and returns false, so a failing
                        // handler does not escape the listener.
                        try {

                            String newvalue = (String) JAD.GetCurrentValue();
                            OnSetValueButtonClick(0, newvalue);

                            result = true;

                        } catch (Exception e) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                            result = false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_texto_), "");
                        result = false;
                    }
                }else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                    // Cancel always notifies with id 1 and an empty string, then returns true.
                    OnSetValueButtonClick(1, "");
                    result = true;
                }else{
                    // Any other editor name fires no callback and returns false.
                    result = false;
                }
                return result;
            }
        };

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

        }

        @Override

        public void ViewInitialized() {
            // A fresh list on each call, so entries from an earlier initialization do not pile up.
            LookupList = new ArrayList<pCommonClases.ComboBoxData>();
            LookupList.add(new pCommonClases.ComboBoxData("", "", null));

            gsGenericDataSource gds_Propiedades_Valores = new gsGenericDataSource(null);
            gds_Propiedades_Valores.setConnectionId("main");
            // Rows are ordered by Nombre, so the combo lists values alphabetically after the empty
            // first entry.
            gds_Propiedades_Valores.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(Propiedad) + "' order by Nombre");
            gds_Propiedades_Valores.ActivateDataConnection(false);
            pCursor CU = gds_Propiedades_Valores.GetCursor();
            // moveToFirst followed by an isAfterLast loop walks every row; on an empty result
            // isAfterLast is already true, so the list keeps only the empty entry.
            CU.moveToFirst();
            while (!CU.getCursor().isAfterLast()) {
                // Each entry carries the value code, its display name and a record built from the
                // current cursor row by pBasics.getRecord.
                LookupList.add(new pCommonClases.ComboBoxData(CU.getString("Codigo"), CU.getString("Nombre"), pBasics.getRecord(CU.getCursor())));
                CU.moveToNext();
            }
            ((gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(LookupList);
            ((gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).SetValue(ValorInicial);


            // The temporary source is closed and destroyed once the list is built; the combo keeps
            // the list entries created above.
            gds_Propiedades_Valores.CloseDataConnection();
            gds_Propiedades_Valores.Destroy();
        }

        /**
         * Registers the single receiver for OK and Cancel; a later call replaces the earlier
         * listener.
         */
        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPropiedadHandler listener) {
            onSetValueButtonClickHandler = listener;
        }

        /**
         * Passes this card as sender; with no handler registered it returns false and nothing is
         * notified.
         */
        protected boolean OnSetValueButtonClick(int ButtonId, String value) {
            return (onSetValueButtonClickHandler != null) ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value) : false;
        }

        @Override
        public void CreateFooterBar() {
        }
    }

    /**
     * Plain holder for a code and a name; AddValue in the supplements and modifiers cards creates
     * these.
     */
    public class aArticulos_ModificarPropiedad_Lookup {

        private String codigo;
        private String nombre;

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

    }

    /**
     * On OK, value is the list of codes marked "A"; on Cancel it is null, so receivers must check
     * buttonId before using it.
     */
    public interface OnSetValueButtonClickSuplementosHandler {
  	      Boolean ValueButtonClick(Object sender, int buttonId, ArrayList<String> value);
  	   }

    /**
     * Supplements picker: a 660x660 non-scrolling card whose button grid shows one toggle per
     * supplement article, backed by the temporary table TMP_SUPLEMENTOS.
     */
    public class aArticulos_ModificarSuplementos
            extends gsGenericData {

        /**
         * Data source "suplementos" over TMP_SUPLEMENTOS; it is null until
         * CreateCustomTableSuplementos assigns it, and the OK handler reads its cursor.
         */
        gsGenericDataSource TTable;
        gsEditor jADFamilias;

        public String WhereCondition;
        public String Propiedad;
        /**
         * Codes to show as selected; the constructor starts it empty, and the caller fills it
         * before CreateFields, where SuplementosToTable reads it.
         */
        public ArrayList<String> Suplementos;
        public String ValorInicial;

        // EVENTOS
        public OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler;

        // CONSTRUCTOR
        public aArticulos_ModificarSuplementos(Object theParent, Context theContext) {
            super(null);
            DataTable = "tm_Familias";
            Claves.add("Codigo");

            this.context = theContext;
            this.setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(660);
            this.setCardWidth(660);

            // OK and Cancel exits go to this card's TheCard_OnButtonClick.
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

            // Starting with an empty list means SuplementosToTable marks every row "I" when the
            // caller adds no codes.
            Suplementos = new ArrayList<String>();
        }

        @Override
        public void CreateFields() {

            // The table is dropped, recreated and filled before the fields and grid bind to it.
            // This relies on the "suplementos" source that CreateDataConnection registers.
            CreateCustomTableSuplementos();
            SuplementosToTable();

            // These fields mirror the temporary table's columns; Estado is the column the grid
            // toggles and the OK handler checks for "A".
            FieldAdd("suplementos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, false);
            FieldAdd("suplementos", "Estado", "DM_ESTADO", true, false, "A");
            FieldAdd("suplementos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            FieldAdd("suplementos", "Color", "", false, false, (Object) null);

            // The button grid is bound to the "suplementos" source, so it shows whatever rows
            // SuplementosToTable inserted.
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Suplementos), GetDataSourceFindById("suplementos"), true, "", 0);

            gsEditor jADArticulos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
            // Layout uses 6 columns (2 when low) and 4 rows of 95x105 items, ordered by text only,
            // because every other order flag below is false.
            jADArticulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jADArticulos.setGridItemsType("Articulo");
            jADArticulos.setGridCellsCanDecreaseSize(true);
            jADArticulos.setGridCellsCanIncreaseSize(true);
            jADArticulos.setGridCols(6);
            jADArticulos.setGridColsLow(2);
            jADArticulos.setGridRows(4);
            jADArticulos.setGridItemsWidth(95);
            jADArticulos.setGridItemsHeight(105);
            // Edit mode with setGridCanChangeValues(true) and Estado as the selected field lets
            // the user's choices reach the column that OK reads.
            jADArticulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            jADArticulos.setFieldCodigo(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Codigo"));
            jADArticulos.setFieldImage(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Imagen"));
            jADArticulos.setFieldSelected(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Estado"));
            jADArticulos.setFieldTexto(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Nombre"));
            jADArticulos.setFieldColor(GetDataSourceFindById("suplementos").FieldCollectionFindByName("Color"));
            // Table name and key Codigo must match the temporary table created in
            // CreateCustomTableSuplementos.
            jADArticulos.setTableName("TMP_SUPLEMENTOS");
            jADArticulos.setKeyFields(new String[]{"Codigo"});
            jADArticulos.setGridOrderByCode(false);
            jADArticulos.setGridOrderByCount(false);
            jADArticulos.setGridOrderByOrder(false);
            jADArticulos.setGridOrderByText(true);
            jADArticulos.setGridCanChangeValues(true);

        }

        /**
         * On BTOK, scans every temporary-table row and collects the Codigo of rows whose Estado is
         * "A". For example, rows (S1,A), (S2,I), (S3,A) yield [S1, S3], sent with id 0. Cancel
         * sends id 1 and null; other names return false.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            public Boolean Listener(gsEditor editor) {

                Boolean result;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    ArrayList<String> SuplementosActivados = new ArrayList<String>();

                    TTable.GetCursor().moveToFirst();
                    while (!TTable.GetCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(TTable.GetCursor().getString("Estado"), "A")){
                            SuplementosActivados.add(TTable.GetCursor().getString("Codigo"));
                        }
                        TTable.GetCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0, SuplementosActivados);
                    result = true;
                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                    OnSetValueButtonClick(1, null);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        };

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

            // Registers "suplementos" on the "internal" connection; CreateCustomTableSuplementos
            // later looks up this id, so it must exist before CreateFields runs.
            QueryAdd("suplementos", "SELECT * FROM TMP_SUPLEMENTOS", "internal");
        }

        @Override

        public void ViewInitialized() {

        }

        /**
         * Wraps a code and a name in a new lookup holder and returns it; nothing is stored in the
         * card.
         */
        protected aArticulos_ModificarPropiedad_Lookup AddValue(String codigo, String nombre){

            aArticulos_ModificarPropiedad_Lookup Temp = new aArticulos_ModificarPropiedad_Lookup();
            Temp.setCodigo(codigo);
            Temp.setNombre(nombre);

            return Temp;
        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickSuplementosHandler listener) {
            onSetValueButtonClickHandler = listener;
        }

        /**
         * Same dispatch as the property card, except that value is a list and is null on Cancel.
         */
        protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
            return (onSetValueButtonClickHandler != null) ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value) : false;
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * Dropping before creating makes each run start from an empty TMP_SUPLEMENTOS with columns
         * matching the fields. Any failure is shown as an error message, and TTable stays assigned
         * even if a later statement fails.
         */
        protected void CreateCustomTableSuplementos() {
            try {

                TTable = GetDataSourceFindById("suplementos");

                String QUERY = "DROP TABLE IF EXISTS [TMP_SUPLEMENTOS]";

                TTable.setQuery(QUERY);
                TTable.ExecuteSQL();

                QUERY = "CREATE TABLE [TMP_SUPLEMENTOS] (\n" +
                        "  [Codigo] nvarchar(20)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Estado] nvarchar(1)\n" +
                        ", [Imagen] image\n" +
                        ", [Color] int);";

                TTable.setQuery(QUERY);
                TTable.ExecuteSQL();

                // Pointing the source back at a SELECT on the new table and opening its cursor
                // prepares it for the Insert and RefreshCursor calls in SuplementosToTable.
                TTable.setQuery("SELECT * FROM TMP_SUPLEMENTOS");
                TTable.GetCursor();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

        /**
         * Copies the supplement catalog into the temporary table, marking rows "A" for codes in
         * Suplementos and "I" otherwise.
         */
        protected void SuplementosToTable() {

            try {
                gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
                gds_Articulos.setConnectionId("main");
                // Only articles with Tipo '3', Estado 'A' and no PerteneceA (null or empty) are
                // loaded, ordered by Nombre.
                gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and (PerteneceA is null or PerteneceA = '') order by Nombre");
                gds_Articulos.ActivateDataConnection(false);
                pCursor CU = gds_Articulos.GetCursor();
                CU.moveToFirst();
                while (!CU.getCursor().isAfterLast()) {

                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo", CU.getString("Codigo"));
                    NEWR.put("Nombre", CU.getString("Nombre"));
                    // indexOf compares with equals, so duplicate codes in Suplementos change
                    // nothing. A preselected code missing from the catalog gets no row and is
                    // absent from the list returned on OK.
                    if (Suplementos.indexOf(CU.getString("Codigo"))>=0) {
                        NEWR.put("Estado", "A");
                    }else{
                        NEWR.put("Estado", "I");
                    }
                    // Image and colour are stored as null for every row.
                    NEWR.putNull("Imagen");
                    NEWR.putNull("Color");
                    TTable.Insert("TMP_SUPLEMENTOS", NEWR);

                    CU.moveToNext();
                }
                // A single refresh after all inserts makes the grid's cursor see the new rows.
                TTable.RefreshCursor();

                // The catalog source is released here only when the loop completes; after an
                // exception, the catch shows the error instead.
                gds_Articulos.CloseDataConnection();
                gds_Articulos.Destroy();
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }

    }

    /**
     * Same contract as the supplements handler: a list of "A" codes with id 0, and null with id 1.
     */
    public interface OnSetValueButtonClickModificadoresHandler {
        Boolean ValueButtonClick(Object sender, int buttonId, ArrayList<String> value);
    }

    /**
     * Modifiers picker that mirrors the supplements card; it fills TMP_MODIFICADORES from
     * t0_Modificadores with no filter.
     */
    public class aArticulos_ModificarModificadores
            extends gsGenericData {

        /**
         * Assigned by CreateCustomTableModificadores; the OK handler needs it set, because
         * CreateFields builds the table first.
         */
        gsGenericDataSource TTable = null;

        public String WhereCondition;
        /**
         * Preselected modifier codes, read by ModificadoresToTable during CreateFields; empty by
         * default, so all rows start "I".
         */
        public ArrayList<String> Modificadores;

        // EVENTOS
        public OnSetValueButtonClickModificadoresHandler onSetValueButtonClickHandler;

        // CONSTRUCTOR
        public aArticulos_ModificarModificadores(Object theParent, Context theContext) {
            super(null);
            DataTable = "tm_Familias";
            Claves.add("Codigo");

            this.context = theContext;
            this.setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(660);
            this.setCardWidth(660);

            this.setOnUnboundExitListener(TheCard_OnButtonClick);
            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

            Modificadores = new ArrayList<String>();
        }

        @Override
        public void CreateFields() {

            // The table must exist and hold rows before the fields and the grid editor are bound
            // to "modificadores".
            CreateCustomTableModificadores();
            ModificadoresToTable();

            FieldAdd("modificadores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, false);
            FieldAdd("modificadores", "Estado", "DM_ESTADO", true, false, "A");
            // Unlike the supplements card, the Imagen field defaults to "noimage.png"; inserted
            // rows still store a null image.
            FieldAdd("modificadores", "Imagen", "DM_IMAGEN", false, false, "noimage.png");
            FieldAdd("modificadores", "Color", "", false, false, null);

            // Button grid over "modificadores", configured exactly like the supplements grid
            // below.
            EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Modificadores), GetDataSourceFindById("modificadores"), true, "", 0);

            gsEditor jADArticulos = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
            jADArticulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            jADArticulos.setGridItemsType("Articulo");
            jADArticulos.setGridCellsCanDecreaseSize(true);
            jADArticulos.setGridCellsCanIncreaseSize(true);
            jADArticulos.setGridCols(6);
            jADArticulos.setGridColsLow(2);
            jADArticulos.setGridRows(4);
            jADArticulos.setGridItemsWidth(95);
            jADArticulos.setGridItemsHeight(105);
            jADArticulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            jADArticulos.setFieldCodigo(GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"));
            jADArticulos.setFieldImage(GetDataSourceFindById("modificadores").FieldCollectionFindByName("Imagen"));
            jADArticulos.setFieldSelected(GetDataSourceFindById("modificadores").FieldCollectionFindByName("Estado"));
            jADArticulos.setFieldTexto(GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"));
            jADArticulos.setFieldColor(GetDataSourceFindById("modificadores").FieldCollectionFindByName("Color"));
            jADArticulos.setTableName("TMP_MODIFICADORES");
            jADArticulos.setKeyFields(new String[] {"Codigo"});
            jADArticulos.setGridOrderByCode(false);
            jADArticulos.setGridOrderByCount(false);
            jADArticulos.setGridOrderByOrder(false);
            jADArticulos.setGridOrderByText(true);
            jADArticulos.setGridCanChangeValues(true);

        }

        /**
         * Collects the Codigo of every row whose Estado is "A" and sends the list with id 0;
         * Cancel sends null with id 1.
         */
        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            public Boolean Listener(gsEditor editor) {

                Boolean result;

                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    ArrayList<String> ModificadoresActivados = new ArrayList<String>();

                    TTable.GetCursor().moveToFirst();
                    while (!TTable.GetCursor().getCursor().isAfterLast()) {
                        if (pBasics.isEquals(TTable.GetCursor().getString("Estado"), "A")){
                            ModificadoresActivados.add(TTable.GetCursor().getString("Codigo"));
                        }
                        TTable.GetCursor().moveToNext();
                    }

                    OnSetValueButtonClick(0, ModificadoresActivados);
                    result = true;
                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                    OnSetValueButtonClick(1, null);
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        };

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {

        }

        @Override
        public void CreateActions() {

        }

        @Override
        public void CreateDataConnection() {

            // The query text is left empty here; CreateCustomTableModificadores later sets the
            // real SELECT on this source.
            QueryAdd("modificadores", "", "internal");
        }

        @Override

        public void ViewInitialized() {

        }

        /**
         * Builds a lookup holder from a code and a name, with the same behaviour as the
         * supplements card's version.
         */
        protected aArticulos_ModificarPropiedad_Lookup AddValue(String codigo, String nombre){

            aArticulos_ModificarPropiedad_Lookup Temp = new aArticulos_ModificarPropiedad_Lookup();
            Temp.setCodigo(codigo);
            Temp.setNombre(nombre);

            return Temp;
        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickModificadoresHandler listener) {
            onSetValueButtonClickHandler = listener;
        }

        /**
         * Returns false when no handler is registered; otherwise it returns the handler's result,
         * with this card as sender.
         */
        protected boolean OnSetValueButtonClick(int ButtonId, ArrayList<String> value) {
            return (onSetValueButtonClickHandler != null) ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, value) : false;
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * Drops and recreates TMP_MODIFICADORES, then sets the source's query to select from it
         * and opens a cursor for the inserts that follow.
         */
        protected void CreateCustomTableModificadores() {
            try {

                TTable = GetDataSourceFindById("modificadores");

                String QUERY = "DROP TABLE IF EXISTS [TMP_MODIFICADORES]";

                TTable.setQuery(QUERY);
                TTable.ExecuteSQL();

                QUERY = "CREATE TABLE [TMP_MODIFICADORES] (\n" +
                        "  [Codigo] nvarchar(20)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [Estado] nvarchar(1)\n" +
                        ", [Imagen] image\n" +
                        ", [Color] int);";

                TTable.setQuery(QUERY);
                TTable.ExecuteSQL();

                TTable.setQuery("SELECT * FROM TMP_MODIFICADORES");
                TTable.GetCursor();

            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }


        /**
         * Loads every t0_Modificadores row by Nombre into the temporary table, with Estado "A"
         * when its code is in Modificadores and "I" otherwise, then refreshes the cursor once.
         */
        protected void ModificadoresToTable() {

            try {
                gsGenericDataSource gds_Modificadores = new gsGenericDataSource(null);
                gds_Modificadores.setConnectionId("main");
                gds_Modificadores.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                gds_Modificadores.ActivateDataConnection(false);
                pCursor CU = gds_Modificadores.GetCursor();
                CU.moveToFirst();
                while (!CU.getCursor().isAfterLast()) {

                    ContentValues NEWR = new ContentValues();
                    NEWR.put("Codigo", CU.getString("Codigo"));
                    NEWR.put("Nombre", CU.getString("Nombre"));
                    if (Modificadores.indexOf(CU.getString("Codigo"))>=0) {
                        NEWR.put("Estado", "A");
                    }else{
                        NEWR.put("Estado", "I");
                    }
                    NEWR.putNull("Imagen");
                    NEWR.putNull("Color");
                    TTable.Insert("TMP_MODIFICADORES", NEWR);

                    CU.moveToNext();
                }
                TTable.RefreshCursor();

                gds_Modificadores.CloseDataConnection();
                gds_Modificadores.Destroy();
            } catch (Exception E) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace());
            }
        }
    }

    /**
     * newvalue is the pack value code chosen in the combo and articulo is the Codigo of the
     * current article row; on Cancel both are empty strings.
     */
    public interface OnSetValueButtonClickPackHandler {
	      Boolean ValueButtonClick(Object sender, int buttonId, String newvalue, String articulo);
	   }
    /**
     * Pack editor: an 800x540 card with a combo of pack values for TipoPack, a filter box and
     * button, and a grid of active top-level articles with Tipo '1'.
     */
    public class aArticulos_ModificarPack
            extends gsGenericData {

        gsEditor jADFamilias;

        public String WhereCondition;
        /**
         * Pack type code used to filter t0_PacksValores in ViewInitialized; it is normalized
         * before being inlined into the query.
         */
        public String TipoPack;
        public String Propiedad;
        public String ValorInicial;
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        // EVENTOS
        public OnSetValueButtonClickPackHandler onSetValueButtonClickHandler;

        // CONSTRUCTOR
        public aArticulos_ModificarPack(Object theParent, Context theContext) {
            super(null);
            DataTable = "tm_Familias";
            Claves.add("Codigo");

            this.context = theContext;
            this.setWindowParent(theParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(540);
            this.setCardWidth(800);
            this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
            
            this.setOnUnboundExitListener(TheCard_OnButtonClick);

            // Custom data actions, here the filter button, are handled by ODAEL_MODULE.
            this.setOnDataActionAlternative(ODAEL_MODULE);            
        }

        @Override
        public void CreateFields() {

            // These fields describe the tm_Articulos columns of the "main" source, which feeds the
            // article grid.
            FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true);
            FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
            FieldAdd("main", "Familia", "DM_CODIGO_20", true, false);
            FieldAdd("main", "CodBarras", "DM_CODIGO_20", false, false);
            FieldAdd("main", "Estado", "DM_ESTADO", true, false, "A");
            FieldAdd("main", "PrecioLibre", "DM_ESTADO", true, false, "N");
            FieldAdd("main", "Tipo", "DM_CODIGO_20", true, false, "1");
            FieldAdd("main", "Orden", "DM_ORDEN_ARTICULOS", true, false);
            FieldAdd("main", "Imagen", "DM_IMAGEN", false, true, "noimage.png");
            FieldAdd("main", "IVA", "DM_IMPUESTOS", true, false);
            FieldAdd("main", "HasChildren", "DM_NOMBRE_20", true, false);
            // An unbound field tied to Familia provides the family name shown in the grid's
            // Ed_Familia column.
            FieldAdd("main", "Unbound_Nombre_Familia", "DM_NOMBREFAMILIAS", false, false, true, "Familia");

            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Referencia", null, 20, 60, 240, 65, cCommon.getLanguageString(R.string.Grupo), null, "DM_STRING", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null, 20, 120, 200, 65, cCommon.getLanguageString(R.string.Filtro), null, "DM_NOMBRE_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosFiltro", null, 230, 120, 70, 65, cCommon.getLanguageString(R.string.Filtrar), GetDataSourceFindById("main"), false, "", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 584, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("main"), true, "", 0);
            // The code, name and family editors use the grid as parent, so they act as the grid's
            // columns.
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50,170,70,cCommon.getLanguageString(R.string.Codigo),this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,325,cCommon.getLanguageString(R.string.Nombre),this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString(R.string.Familia),this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBREFAMILIAS",0);
            
            // Binds the button to the custom action registered in CreateActions, so a click
            // reaches ODAEL_MODULE with the code Bt_ButtonArticulosFiltro.
            GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonArticulosFiltro"));
            // The combo is not editable, so the group can only come from the loaded pack values.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").setIsEditable(false);

        }

        protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
            public Boolean Listener(gsEditor editor) {

                Boolean result;

                // OK needs both a group value that passes pBasics.isNotNullAndEmpty and a current
                // grid row. A cursor position below 0 (before its first row) shows an alert and
                // returns false.
                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {

                    gsEditor JAD = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

                    if (pBasics.isNotNullAndEmpty((String) JAD.GetCurrentValue())) {
                        try {
                            if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0 ){

                                // The article code comes from the grid source's current row, so it
                                // is the row the cursor points to when OK is pressed.
                                String art = GetDataSourceFindById("main").GetCursor().getString("Codigo");
                                String newvalue = (String) JAD.GetCurrentValue();
                                OnSetValueButtonClick(0, newvalue, art);

                                result = true;
                            }else{
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, "No_ha_seleccionado_ningun_articulo_", "");
                                result = false;
                            }
                        } catch (Exception e) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, "El_grupo_introducido_no_es_correcto_", "");
                            result = false;
                        }
                    } else {
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_grupo_), "");
                        result = false;
                    }
                }else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                    // Cancel sends id 1 with two empty strings and returns true.
                    OnSetValueButtonClick(1, "", "");
                    result = true;
                }else{
                    result = false;
                }
                return result;
            }
        };

        @Override
        public void CreateToolBar() {

        }

        @Override
        public void CreateFilterBar() {

        }
        /**
         * Handles the filter action. A non-empty filter such as "cola" becomes "%cola%" and is
         * matched with LIKE against Codigo, Nombre and CodBarras. An empty filter restores the
         * base query from CreateDataConnection. Either way RefreshCursor reloads the grid.
         */
        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
            public Boolean OnDataActionExecute(gsAction action) {

                Boolean result;

                switch (action.getAction()) {
                    case Custom:

                        if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonArticulosFiltro")) {

                            String valor = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();

                            if (pBasics.isNotNullAndEmpty(valor)) {
                                valor = "%" + valor + "%";

                                gsGenericDataSource tmp = GetDataSourceFindById("main");
                                // The filter text is normalized before being inlined, and the base
                                // conditions are repeated so the filter only narrows the default
                                // article set.
                                tmp.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') and (Codigo like '" + pBasics.Normalize(valor) + "' or Nombre like '" + pBasics.Normalize(valor) + "' or CodBarras like '" + pBasics.Normalize(valor) + "') order by Nombre asc");
                                tmp.RefreshCursor();
                            } else {

                                gsGenericDataSource tmp = GetDataSourceFindById("main");
                                tmp.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc");
                                tmp.RefreshCursor();
                            }

                            result = true;

                        } else {
                            // Custom actions with any other code, and all non-custom actions,
                            // return false.
                            result = false;
                        }

                        break;
                    default:
                        result = false;
                        break;
                }

                return result;
            }
        };

        @Override
        public void CreateActions() {

            // The action name must match both the check in ODAEL_MODULE and the lookup that binds
            // the filter button in CreateFields.
            ActionAdd("main",0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom, "main");

        }

        @Override
        public void CreateDataConnection() {

            // Default article set: Tipo '1', Estado 'A', no PerteneceA, ordered by name; the
            // filter action rebuilds this same text.
            QueryAdd("main", "SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and (PerteneceA IS NULL or PerteneceA = '') order by Nombre asc", "main");
            
        }

        @Override
        public void ViewInitialized() {

            // Unlike the property card, no empty entry is added, so the combo offers only pack
            // values, ordered by their Orden column.
            LookupList = new ArrayList<pCommonClases.ComboBoxData>();

            gsGenericDataSource gds_Propiedades_Valores = new gsGenericDataSource(null);
            gds_Propiedades_Valores.setConnectionId("main");
            gds_Propiedades_Valores.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(TipoPack) +"' order by Orden");
            gds_Propiedades_Valores.ActivateDataConnection(false);

            pCursor CURSOR = gds_Propiedades_Valores.GetCursor();

            CURSOR.moveToFirst();
            while (!CURSOR.getCursor().isAfterLast()) {
                // Each entry holds a pack value's Codigo and Nombre only, without a record.
                LookupList.add(new pCommonClases.ComboBoxData(gds_Propiedades_Valores.GetCursor().getString("Codigo"), gds_Propiedades_Valores.GetCursor().getString("Nombre")));
                CURSOR.moveToNext();
            }

            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceList(LookupList);
            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListKey("Codigo");
            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setDataSourceListPath("Nombre");

            // The source is released before the list is handed to the combo; the list itself holds
            // only strings.
            gds_Propiedades_Valores.CloseDataConnection();
            gds_Propiedades_Valores.Destroy();

            ((gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").getComponentReference()).setComboBoxData(LookupList);

            
        }

        public void setOnSetValueButtonClickHandler(OnSetValueButtonClickPackHandler listener) {
            onSetValueButtonClickHandler = listener;
        }

        /**
         * Passes this card as sender together with the group code and the article code; it returns
         * false when no handler is set.
         */
        protected boolean OnSetValueButtonClick(int ButtonId, String newvalue, String articulo) {
            return (onSetValueButtonClickHandler != null) ? onSetValueButtonClickHandler.ValueButtonClick(this, ButtonId, newvalue, articulo) : false;
        }
        @Override
        public void CreateFooterBar() {
        }
    }
}
